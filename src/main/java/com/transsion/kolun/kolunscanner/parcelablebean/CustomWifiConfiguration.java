/*
 * Carries five values (SSID, BSSID, apChannel, FQDN, preSharedKey) between processes by flattening
 * them into an Android Parcel. writeToParcel writes them in a fixed order. The Parcel constructor,
 * reached through CREATOR, and readFromParcel both read them back in that same order, so the three
 * methods share one field layout.
 */
package com.transsion.kolun.kolunscanner.parcelablebean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * $客户端交互数据类，利用Parcelable来实现对数据的序列化$
 */
public class CustomWifiConfiguration implements Parcelable {
    private String SSID;
    private String BSSID;
    private int apChannel;
    private String FQDN;
    private String preSharedKey;

    public CustomWifiConfiguration(String SSID, String BSSID, int apChannel, String FQDN, String preSharedKey) {
        this.SSID = SSID;
        this.BSSID = BSSID;
        this.apChannel = apChannel;
        this.FQDN = FQDN;
        this.preSharedKey = preSharedKey;
    }

    public String getSSID() {
        return SSID;
    }

    public String getBSSID() {
        return BSSID;
    }

    public int getApChannel() {
        return apChannel;
    }

    public String getFQDN() {
        return FQDN;
    }

    public String getPreSharedKey() {
        return preSharedKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.SSID);
        dest.writeString(this.BSSID);
        dest.writeInt(this.apChannel);
        dest.writeString(this.FQDN);
        dest.writeString(this.preSharedKey);
    }

    /**
     * Overwrites this existing instance from the parcel's current position instead of allocating a
     * new one, using the same order as writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.SSID = source.readString();
        this.BSSID = source.readString();
        this.apChannel = source.readInt();
        this.FQDN = source.readString();
        this.preSharedKey = source.readString();
    }

    protected CustomWifiConfiguration(Parcel in) {
        this.SSID = in.readString();
        this.BSSID = in.readString();
        this.apChannel = in.readInt();
        this.FQDN = in.readString();
        this.preSharedKey = in.readString();
    }

    public static final Creator<CustomWifiConfiguration> CREATOR = new Creator<CustomWifiConfiguration>() {
        @Override
        public CustomWifiConfiguration createFromParcel(Parcel source) {
            return new CustomWifiConfiguration(source);
        }

        @Override
        public CustomWifiConfiguration[] newArray(int size) {
            return new CustomWifiConfiguration[size];
        }
    };
}
