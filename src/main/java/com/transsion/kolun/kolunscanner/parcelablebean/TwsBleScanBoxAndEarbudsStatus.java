/*
 * Packs five flags, boxEnabled plus in-box and in-ear flags for the left and right earbuds, into a
 * Parcelable value object. writeToParcel turns each flag into one byte, in declaration order. The
 * Parcel constructor behind CREATOR and readFromParcel both decode the bytes in that order, so the
 * three methods must change together. equals and hashCode cover all five flags, so objects compare
 * by state.
 */
package com.transsion.kolun.kolunscanner.parcelablebean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * $充电盒耳机在盒内信息$
 */
public class TwsBleScanBoxAndEarbudsStatus implements Parcelable {
    private boolean boxEnabled;
    private boolean leftEarbudInBox;
    private boolean leftEarbudInEar;
    private boolean rightEarbudInBox;
    private boolean rightEarbudInEar;

    /**
     * No combination of flags is rejected; for example, leftEarbudInBox and leftEarbudInEar may
     * both be true.
     */
    public TwsBleScanBoxAndEarbudsStatus(boolean boxEnabled, boolean leftEarbudInBox, boolean leftEarbudInEar, boolean rightEarbudInBox, boolean rightEarbudInEar) {
        this.boxEnabled = boxEnabled;
        this.leftEarbudInBox = leftEarbudInBox;
        this.leftEarbudInEar = leftEarbudInEar;
        this.rightEarbudInBox = rightEarbudInBox;
        this.rightEarbudInEar = rightEarbudInEar;
    }

    public boolean isBoxEnabled() {
        return boxEnabled;
    }

    public boolean isLeftEarbudInBox() {
        return leftEarbudInBox;
    }

    public boolean isLeftEarbudInEar() {
        return leftEarbudInEar;
    }

    public boolean isRightEarbudInBox() {
        return rightEarbudInBox;
    }

    public boolean isRightEarbudInEar() {
        return rightEarbudInEar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TwsBleScanBoxAndEarbudsStatus that = (TwsBleScanBoxAndEarbudsStatus) o;
        // Compares every flag; a difference in any one, such as rightEarbudInEar, makes the
        // objects unequal.
        return boxEnabled == that.boxEnabled && leftEarbudInBox == that.leftEarbudInBox && leftEarbudInEar == that.leftEarbudInEar && rightEarbudInBox == that.rightEarbudInBox && rightEarbudInEar == that.rightEarbudInEar;
    }

    @Override
    public int hashCode() {
        return Objects.hash(boxEnabled, leftEarbudInBox, leftEarbudInEar, rightEarbudInBox, rightEarbudInEar);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Example: boxEnabled true, leftEarbudInBox true and the other three false gives the byte
     * sequence 1, 1, 0, 0, 0.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.boxEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.leftEarbudInBox ? (byte) 1 : (byte) 0);
        dest.writeByte(this.leftEarbudInEar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rightEarbudInBox ? (byte) 1 : (byte) 0);
        dest.writeByte(this.rightEarbudInEar ? (byte) 1 : (byte) 0);
    }

    /**
     * Any nonzero byte decodes as true, so a byte of 2 reads back as true; five bytes are consumed
     * from the current position.
     */
    public void readFromParcel(Parcel source) {
        this.boxEnabled = source.readByte() != 0;
        this.leftEarbudInBox = source.readByte() != 0;
        this.leftEarbudInEar = source.readByte() != 0;
        this.rightEarbudInBox = source.readByte() != 0;
        this.rightEarbudInEar = source.readByte() != 0;
    }

    /**
     * Decodes the same way as readFromParcel but builds a fresh instance. It is protected, so
     * outside code reaches it through CREATOR.
     */
    protected TwsBleScanBoxAndEarbudsStatus(Parcel in) {
        this.boxEnabled = in.readByte() != 0;
        this.leftEarbudInBox = in.readByte() != 0;
        this.leftEarbudInEar = in.readByte() != 0;
        this.rightEarbudInBox = in.readByte() != 0;
        this.rightEarbudInEar = in.readByte() != 0;
    }

    public static final Parcelable.Creator<TwsBleScanBoxAndEarbudsStatus> CREATOR = new Parcelable.Creator<TwsBleScanBoxAndEarbudsStatus>() {
        public TwsBleScanBoxAndEarbudsStatus createFromParcel(Parcel source) {
            return new TwsBleScanBoxAndEarbudsStatus(source);
        }

        public TwsBleScanBoxAndEarbudsStatus[] newArray(int size) {
            return new TwsBleScanBoxAndEarbudsStatus[size];
        }
    };
}
