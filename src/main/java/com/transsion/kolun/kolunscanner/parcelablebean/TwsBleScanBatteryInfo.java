/*
 * Holds three integer readings, boxBattery, leftBattery and rightBattery, passed between processes
 * as a Parcel and compared by value. writeToParcel, the Parcel constructor used by CREATOR, and
 * readFromParcel all use the order box, left, right.
 */
package com.transsion.kolun.kolunscanner.parcelablebean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * $电量详情$
 */
public class TwsBleScanBatteryInfo implements Parcelable {
    private int boxBattery;
    private int leftBattery;
    private int rightBattery;

    public TwsBleScanBatteryInfo(int boxBattery, int leftBattery, int rightBattery) {
        this.boxBattery = boxBattery;
        this.leftBattery = leftBattery;
        this.rightBattery = rightBattery;
    }

    public int getBoxBattery() {
        return boxBattery;
    }

    public int getLeftBattery() {
        return leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TwsBleScanBatteryInfo that = (TwsBleScanBatteryInfo) o;
        // All three readings must match; hashCode hashes the same three fields, so equal objects
        // give equal hashes.
        return boxBattery == that.boxBattery && leftBattery == that.leftBattery && rightBattery == that.rightBattery;
    }

    @Override
    public int hashCode() {
        return Objects.hash(boxBattery, leftBattery, rightBattery);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Example: box 80, left 50, right 60 is written as the ints 80, 50, 60. A reader that took
     * left first would report left as 80 and box as 50.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.boxBattery);
        dest.writeInt(this.leftBattery);
        dest.writeInt(this.rightBattery);
    }

    /**
     * Refills this instance in place from the parcel's current position; each readInt advances
     * that position by one int.
     */
    public void readFromParcel(Parcel source) {
        this.boxBattery = source.readInt();
        this.leftBattery = source.readInt();
        this.rightBattery = source.readInt();
    }

    protected TwsBleScanBatteryInfo(Parcel in) {
        this.boxBattery = in.readInt();
        this.leftBattery = in.readInt();
        this.rightBattery = in.readInt();
    }

    public static final Parcelable.Creator<TwsBleScanBatteryInfo> CREATOR = new Parcelable.Creator<TwsBleScanBatteryInfo>() {
        public TwsBleScanBatteryInfo createFromParcel(Parcel source) {
            return new TwsBleScanBatteryInfo(source);
        }

        public TwsBleScanBatteryInfo[] newArray(int size) {
            return new TwsBleScanBatteryInfo[size];
        }
    };
}
