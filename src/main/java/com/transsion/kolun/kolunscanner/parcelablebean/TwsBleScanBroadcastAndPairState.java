/*
 * Carries three flags, broadcasting, connectState and pairState, as a Parcelable value.
 * writeToParcel emits one byte per flag in that order. The Parcel constructor invoked by CREATOR
 * and readFromParcel read three bytes back in the same order. equals and hashCode both use all
 * three flags.
 */
package com.transsion.kolun.kolunscanner.parcelablebean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * $广播和配对状态$
 */
public class TwsBleScanBroadcastAndPairState implements Parcelable {
    private boolean broadcasting;
    private boolean connectState;
    private boolean pairState;

    public TwsBleScanBroadcastAndPairState(boolean broadcasting, boolean connectState, boolean pairState) {
        this.broadcasting = broadcasting;
        this.connectState = connectState;
        this.pairState = pairState;
    }

    public boolean isBroadcasting() {
        return broadcasting;
    }

    public boolean isConnectState() {
        return connectState;
    }

    public boolean isPairState() {
        return pairState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TwsBleScanBroadcastAndPairState that = (TwsBleScanBroadcastAndPairState) o;
        return broadcasting == that.broadcasting && connectState == that.connectState && pairState == that.pairState;
    }

    @Override
    public int hashCode() {
        return Objects.hash(broadcasting, connectState, pairState);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Example: broadcasting false, connectState true, pairState true is written as 0, 1, 1.
     * Because every slot is a byte, swapping any two reads would swap those flags without any
     * error.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.broadcasting ? (byte) 1 : (byte) 0);
        dest.writeByte(this.connectState ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pairState ? (byte) 1 : (byte) 0);
    }

    /**
     * Refills this instance in place, consuming three bytes from the parcel's current position;
     * nonzero means true.
     */
    public void readFromParcel(Parcel source) {
        this.broadcasting = source.readByte() != 0;
        this.connectState = source.readByte() != 0;
        this.pairState = source.readByte() != 0;
    }

    protected TwsBleScanBroadcastAndPairState(Parcel in) {
        this.broadcasting = in.readByte() != 0;
        this.connectState = in.readByte() != 0;
        this.pairState = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract: newArray sizes typed arrays and createFromParcel
     * delegates to the protected constructor.
     */
    public static final Parcelable.Creator<TwsBleScanBroadcastAndPairState> CREATOR = new Parcelable.Creator<TwsBleScanBroadcastAndPairState>() {
        public TwsBleScanBroadcastAndPairState createFromParcel(Parcel source) {
            return new TwsBleScanBroadcastAndPairState(source);
        }

        public TwsBleScanBroadcastAndPairState[] newArray(int size) {
            return new TwsBleScanBroadcastAndPairState[size];
        }
    };
}
