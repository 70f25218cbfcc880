/*
 * Wraps one integer, colorCode, so it can be sent in a Parcel and compared by value; the code is
 * copied as is, with no range check.
 */
package com.transsion.kolun.kolunscanner.parcelablebean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * $耳机颜色$
 */
public class TwsBleScanColorInfo implements Parcelable {
    private int colorCode;

    public TwsBleScanColorInfo(int colorCode) {
        this.colorCode = colorCode;
    }

    public int getColorCode() {
        return colorCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TwsBleScanColorInfo that = (TwsBleScanColorInfo) o;
        // Equality and hashCode depend on colorCode alone, so two objects with code 3 are equal.
        return colorCode == that.colorCode;
    }

    @Override
    public int hashCode() {
        return Objects.hash(colorCode);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Written as one int and read back by both the Parcel constructor used by CREATOR and
     * readFromParcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.colorCode);
    }

    public void readFromParcel(Parcel source) {
        this.colorCode = source.readInt();
    }

    protected TwsBleScanColorInfo(Parcel in) {
        this.colorCode = in.readInt();
    }

    public static final Parcelable.Creator<TwsBleScanColorInfo> CREATOR = new Parcelable.Creator<TwsBleScanColorInfo>() {
        public TwsBleScanColorInfo createFromParcel(Parcel source) {
            return new TwsBleScanColorInfo(source);
        }

        public TwsBleScanColorInfo[] newArray(int size) {
            return new TwsBleScanColorInfo[size];
        }
    };
}
