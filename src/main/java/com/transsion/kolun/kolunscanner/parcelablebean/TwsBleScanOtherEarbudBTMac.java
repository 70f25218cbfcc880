/*
 * Holds one string, otherEarbudBTMac, that travels in a Parcel and compares by value. Instances
 * come from the one-argument constructor, from CREATOR via the Parcel constructor, or from the
 * no-argument constructor. The no-argument constructor leaves the field null until readFromParcel
 * fills it.
 */
package com.transsion.kolun.kolunscanner.parcelablebean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * $耳机另外一只的BT mac$
 */
public class TwsBleScanOtherEarbudBTMac implements Parcelable {
    private String otherEarbudBTMac;

    public TwsBleScanOtherEarbudBTMac(String otherEarbudBTMac) {
        this.otherEarbudBTMac = otherEarbudBTMac;
    }

    public String getOtherEarbudBTMac() {
        return otherEarbudBTMac;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TwsBleScanOtherEarbudBTMac that = (TwsBleScanOtherEarbudBTMac) o;
        // Null-tolerant comparison: two instances whose value is null are equal, and hashCode
        // matches for them.
        return Objects.equals(otherEarbudBTMac, that.otherEarbudBTMac);
    }

    @Override
    public int hashCode() {
        return Objects.hash(otherEarbudBTMac);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns it as null, so an unset value survives a
        // round trip.
        dest.writeString(this.otherEarbudBTMac);
    }

    public void readFromParcel(Parcel source) {
        this.otherEarbudBTMac = source.readString();
    }

    /**
     * Leaves otherEarbudBTMac null; pair it with readFromParcel to load a value into the instance.
     */
    public TwsBleScanOtherEarbudBTMac() {
    }

    protected TwsBleScanOtherEarbudBTMac(Parcel in) {
        this.otherEarbudBTMac = in.readString();
    }

    public static final Parcelable.Creator<TwsBleScanOtherEarbudBTMac> CREATOR = new Parcelable.Creator<TwsBleScanOtherEarbudBTMac>() {
        @Override
        public TwsBleScanOtherEarbudBTMac createFromParcel(Parcel source) {
            return new TwsBleScanOtherEarbudBTMac(source);
        }

        @Override
        public TwsBleScanOtherEarbudBTMac[] newArray(int size) {
            return new TwsBleScanOtherEarbudBTMac[size];
        }
    };
}
