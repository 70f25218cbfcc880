/*
 * Holds one string, firmwareVersionInString, as a Parcelable value compared by its content. The
 * string is written with writeString and read back with readString. It goes either into a new
 * instance through CREATOR or into this instance through readFromParcel.
 */
package com.transsion.kolun.kolunscanner.parcelablebean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * $广播信息中所解析的固件版本$
 */
public class TwsBleScanFirmwareVersion implements Parcelable {
    private String firmwareVersionInString;

    /**
     * The string is stored as given, without parsing or null checks, so callers may see null from
     * the getter.
     */
    public TwsBleScanFirmwareVersion(String firmwareVersionInString) {
        this.firmwareVersionInString = firmwareVersionInString;
    }

    public String getFirmwareVersionInString() {
        return firmwareVersionInString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TwsBleScanFirmwareVersion that = (TwsBleScanFirmwareVersion) o;
        // Objects.equals makes two instances with a null version equal, and hashCode agrees
        // because Objects.hash also accepts null.
        return Objects.equals(firmwareVersionInString, that.firmwareVersionInString);
    }

    @Override
    public int hashCode() {
        return Objects.hash(firmwareVersionInString);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.firmwareVersionInString);
    }

    /**
     * Replaces the current value in place.
     */
    public void readFromParcel(Parcel source) {
        this.firmwareVersionInString = source.readString();
    }

    protected TwsBleScanFirmwareVersion(Parcel in) {
        this.firmwareVersionInString = in.readString();
    }

    public static final Creator<TwsBleScanFirmwareVersion> CREATOR = new Creator<TwsBleScanFirmwareVersion>() {
        @Override
        public TwsBleScanFirmwareVersion createFromParcel(Parcel source) {
            return new TwsBleScanFirmwareVersion(source);
        }

        @Override
        public TwsBleScanFirmwareVersion[] newArray(int size) {
            return new TwsBleScanFirmwareVersion[size];
        }
    };
}
