/*
 * Wraps one flag, surportBLEAudio, so it can travel in a Parcel and be compared by value. The flag
 * is written as a single byte and rebuilt either as a new object through CREATOR or in place
 * through readFromParcel.
 */
package com.transsion.kolun.kolunscanner.parcelablebean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * $BLE Audio 是否能支持$
 */
public class TwsBleScanBLEAudioSupport implements Parcelable {
    private boolean surportBLEAudio;

    public TwsBleScanBLEAudioSupport(boolean surportBLEAudio) {
        this.surportBLEAudio = surportBLEAudio;
    }

    public boolean isSurportBLEAudio() {
        return surportBLEAudio;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TwsBleScanBLEAudioSupport that = (TwsBleScanBLEAudioSupport) o;
        // Equality rests on the flag alone, matching hashCode, so two instances carrying true are
        // interchangeable as map keys.
        return surportBLEAudio == that.surportBLEAudio;
    }

    @Override
    public int hashCode() {
        return Objects.hash(surportBLEAudio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Encodes true as 1 and false as 0; the readers treat any nonzero byte as true.
        dest.writeByte(this.surportBLEAudio ? (byte) 1 : (byte) 0);
    }

    public void readFromParcel(Parcel source) {
        this.surportBLEAudio = source.readByte() != 0;
    }

    protected TwsBleScanBLEAudioSupport(Parcel in) {
        this.surportBLEAudio = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<TwsBleScanBLEAudioSupport> CREATOR = new Creator<TwsBleScanBLEAudioSupport>() {
        @Override
        public TwsBleScanBLEAudioSupport createFromParcel(Parcel source) {
            return new TwsBleScanBLEAudioSupport(source);
        }

        @Override
        public TwsBleScanBLEAudioSupport[] newArray(int size) {
            return new TwsBleScanBLEAudioSupport[size];
        }
    };
}
