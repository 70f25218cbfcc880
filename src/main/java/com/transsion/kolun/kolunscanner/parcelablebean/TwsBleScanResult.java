/*
 * Holds one BLE advertisement scan result for a set of TWS earbuds and carries it between
 * components as a Parcelable. Values are gathered through the chained setters of the nested
 * Builder, and build() passes them to the private all-arguments constructor; the getters only read
 * them back. writeToParcel writes the thirteen fields in a fixed order, and both the Parcel
 * constructor (reached through CREATOR) and readFromParcel read them back in that same order.
 * equals and hashCode each cover all thirteen fields, and readFromParcel is the only member that
 * changes an instance after it is built.
 */
package com.transsion.kolun.kolunscanner.parcelablebean;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * Tws 蓝牙耳机 BLE 广播扫描结果
 */
public class TwsBleScanResult implements Parcelable {
    /**
     * Rssi 数值
     */
    private int rssi;
    /**
     * 蓝牙地址
     */
    private String mac;
    /**
     * 蓝牙耳机机型标识符
     */
    private int productSubType;
    /**
     * 品牌名称
     */
    private int brandName;
    /**
     * productNameCode 产品标识
     */
    private String productNameCode;
    /**
     * 耳机广播激活模式和配对状态
     */
    private TwsBleScanBroadcastAndPairState broadcastAndPairState;
    /**
     * 耳机盒与耳机状态
     */
    private TwsBleScanBoxAndEarbudsStatus boxAndEarbudsStatus;
    /**
     * 耳机电量信息
     * show battery info
     */
    private TwsBleScanBatteryInfo batteryInfo;
    /**
     * 耳机机身颜色信息
     * color information
     */
    private TwsBleScanColorInfo colorInfo;
    /**
     * 耳机是否支持 BLE Audio 信息
     * whether earbuds support ble audio
     */
    private TwsBleScanBLEAudioSupport bLEAudioSupport;
    /**
     * TWS 另一只耳机的蓝牙地址信息
     * tws mac information
     */
    private TwsBleScanOtherEarbudBTMac otherEarbudBTMac;
    /**
     * TWS 耳机软硬件版本号信息
     * tws firmware version information
     */
    private TwsBleScanFirmwareVersion firmwareVersion;
    /**
     * 预留区域
     * reserve area
     */
    private ContentValues reserveMap;

    /**
     *  构造器
     */
    private TwsBleScanResult(){}

    /**
     * 构造器私有化：只能通过 Builder 构造器方法构造 TwsBleScanResult 对象
     * @param rssi                      Rssi 数值
     * @param mac                       耳机MAC
     * @param brandName                 品牌名称
     * @param productSubType            蓝牙耳机机型标识符
     * @param productNameCode           productNameCode 产品标识
     * @param broadcastAndPairState     耳机广播激活模式和配对状态
     * @param boxAndEarbudsStatus       耳机盒与耳机状态
     * @param batteryInfo               耳机电量信息
     * @param colorInfo                 耳机机身颜色信息
     * @param bLEAudioSupport           耳机是否支持 BLE Audio 信息
     * @param otherEarbudBTMac          TWS 另一只耳机的蓝牙地址信息
     * @param firmwareVersion           TWS 耳机软硬件版本号信息
     * @param reserveMap                预留区域
     */
    private TwsBleScanResult(int rssi, String mac, int brandName, int productSubType, String productNameCode,
                             final TwsBleScanBroadcastAndPairState broadcastAndPairState,
                             final TwsBleScanBoxAndEarbudsStatus boxAndEarbudsStatus, final TwsBleScanBatteryInfo batteryInfo,
                             final TwsBleScanColorInfo colorInfo, final TwsBleScanBLEAudioSupport bLEAudioSupport,
                             final TwsBleScanOtherEarbudBTMac otherEarbudBTMac,  final TwsBleScanFirmwareVersion firmwareVersion,
                             final ContentValues reserveMap) {
        // The parameters take brandName before productSubType, while the fields and the parcel use
        // the opposite order. build() passes its arguments in this parameter order. Both values
        // are int, so swapping them in either place would compile and silently mix the two up.
        this.rssi = rssi;
        this.mac = mac;
        this.productSubType = productSubType;
        this.brandName = brandName;
        this.productNameCode = productNameCode;

        this.broadcastAndPairState = broadcastAndPairState;
        this.boxAndEarbudsStatus = boxAndEarbudsStatus;
        this.batteryInfo = batteryInfo;
        this.colorInfo = colorInfo;
        this.bLEAudioSupport = bLEAudioSupport;

        this.otherEarbudBTMac = otherEarbudBTMac;
        this.firmwareVersion = firmwareVersion;

        // The ContentValues reference passed in is kept, not copied. Later changes made through
        // the caller's reference therefore show up in this result, and they also change its equals
        // and hashCode.
        this.reserveMap = reserveMap;
    }

    public int getRssi() {
        return rssi;
    }

    public String getMac() {
        return mac;
    }

    public int getProductSubType() {
        return productSubType;
    }

    public int getBrandName() {
        return brandName;
    }

    public String getProductNameCode() {
        return productNameCode;
    }

    public TwsBleScanBroadcastAndPairState getBroadcastAndPairState() {
        return broadcastAndPairState;
    }

    public TwsBleScanBoxAndEarbudsStatus getBoxAndEarbudsStatus() {
        return boxAndEarbudsStatus;
    }

    public TwsBleScanBatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public TwsBleScanColorInfo getColorInfo() {
        return colorInfo;
    }

    public TwsBleScanBLEAudioSupport getbLEAudioSupport() {
        return bLEAudioSupport;
    }

    public TwsBleScanOtherEarbudBTMac getOtherEarbudBTMac() {
        return otherEarbudBTMac;
    }

    public TwsBleScanFirmwareVersion getFirmwareVersion() {
        return firmwareVersion;
    }

    /**
     * The internal ContentValues is returned directly, so changes made through it alter this
     * result and its hash code.
     */
    public ContentValues getReserveMap() {
        return reserveMap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing getClass() rather than using instanceof means an instance of a subclass never
        // equals a plain TwsBleScanResult, even when every field matches.
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        TwsBleScanResult that = (TwsBleScanResult) o;
        // The int fields are compared first because they are cheap. The other fields go through
        // Objects.equals, which treats two nulls as equal, so two results built without, for
        // example, battery info still match. Equality of the nested fields depends on the equals
        // methods of those nested types.
        return rssi == that.rssi && productSubType == that.productSubType && brandName == that.brandName && Objects.equals(mac, that.mac) && Objects.equals(productNameCode, that.productNameCode) && Objects.equals(broadcastAndPairState, that.broadcastAndPairState) && Objects.equals(boxAndEarbudsStatus, that.boxAndEarbudsStatus) && Objects.equals(batteryInfo, that.batteryInfo) && Objects.equals(colorInfo, that.colorInfo) && Objects.equals(bLEAudioSupport, that.bLEAudioSupport) && Objects.equals(otherEarbudBTMac, that.otherEarbudBTMac) && Objects.equals(firmwareVersion, that.firmwareVersion) && Objects.equals(reserveMap, that.reserveMap);
    }

    @Override
    public int hashCode() {
        // This hashes exactly the fields that equals compares, which keeps equal objects on equal
        // hash codes. Objects.hash boxes the three ints and builds a new array on every call.
        return Objects.hash(rssi, mac, productSubType, brandName, productNameCode, broadcastAndPairState, boxAndEarbudsStatus, batteryInfo, colorInfo, bLEAudioSupport, otherEarbudBTMac, firmwareVersion, reserveMap);
    }

    /**
     * TwsBleScanResultBuilder
     */
    public static class Builder {
        /**
         * Rssi 数值
         */
        private int rssi;
        /**
         * 耳机MAC
         */
        private String mac;
        /**
         * 品牌名称
         */
        private int brandName;
        /**
         * 蓝牙耳机机型标识符
         */
        private int productSubType;
        /**
         * productNameCode 产品标识
         */
        private String productNameCode;
        /**
         * 耳机广播激活模式和配对状态
         */
        private TwsBleScanBroadcastAndPairState broadcastAndPairState;
        /**
         * 耳机盒与耳机状态
         */
        private TwsBleScanBoxAndEarbudsStatus boxAndEarbudsStatus;
        /**
         * 耳机电量信息
         * show battery info
         */
        private TwsBleScanBatteryInfo batteryInfo;
        /**
         * 耳机机身颜色信息
         * color information
         */
        private TwsBleScanColorInfo colorInfo;
        /**
         * 耳机是否支持 BLE Audio 信息
         * whether earbuds support ble audio
         */
        private TwsBleScanBLEAudioSupport bLEAudioSupport;
        /**
         * TWS 另一只耳机的蓝牙地址信息
         * tws mac information
         */
        private TwsBleScanOtherEarbudBTMac otherEarbudBTMac;
        /**
         * TWS 耳机软硬件版本号信息
         * tws firmware version information
         */
        private TwsBleScanFirmwareVersion firmwareVersion;
        /**
         * 预留区域
         * reserve area
         */
        private ContentValues reserveMap;

        /**
         * Any field never set keeps the Java default, which is 0 for the int fields and null for
         * the others. build() does no checks, so a result can be created with a null mac or
         * all-null nested info.
         */
        public Builder() {
        }

        public Builder rssi(final int rssi) {
            this.rssi = rssi;
            return this;
        }

        public Builder mac(final String mac) {
            this.mac = mac;
            return this;
        }

        public Builder productSubType(final int productSubType) {
            this.productSubType = productSubType;
            return this;
        }

        public Builder brandName(final int brandName) {
            this.brandName = brandName;
            return this;
        }

        public Builder productNameCode(final String productNameCode) {
            this.productNameCode = productNameCode;
            return this;
        }

        public Builder broadcastAndPairState(final TwsBleScanBroadcastAndPairState broadcastAndPairState) {
            this.broadcastAndPairState = broadcastAndPairState;
            return this;
        }

        public Builder boxAndEarbudsStatus(final TwsBleScanBoxAndEarbudsStatus boxAndEarbudsStatus) {
            this.boxAndEarbudsStatus = boxAndEarbudsStatus;
            return this;
        }

        public Builder batteryInfo(final TwsBleScanBatteryInfo batteryInfo) {
            this.batteryInfo = batteryInfo;
            return this;
        }

        public Builder colorInfo(final TwsBleScanColorInfo colorInfo) {
            this.colorInfo = colorInfo;
            return this;
        }

        public Builder bLEAudioSupport(final TwsBleScanBLEAudioSupport bLEAudioSupport) {
            this.bLEAudioSupport = bLEAudioSupport;
            return this;
        }

        public Builder otherEarbudBTMac(final TwsBleScanOtherEarbudBTMac otherEarbudBTMac) {
            this.otherEarbudBTMac = otherEarbudBTMac;
            return this;
        }

        public Builder firmwareVersion(final TwsBleScanFirmwareVersion firmwareVersion) {
            this.firmwareVersion = firmwareVersion;
            return this;
        }

        public Builder reserveMap(final ContentValues reserveMap) {
            this.reserveMap = reserveMap;
            return this;
        }

        /**
         * Each call creates a new result from the builder's current values, so one builder can
         * produce several results. Results built from the same builder share the same reserveMap
         * and nested objects by reference.
         */
        public  TwsBleScanResult build () {
            return new TwsBleScanResult(rssi, mac, brandName, productSubType, productNameCode, broadcastAndPairState,
                    boxAndEarbudsStatus, batteryInfo, colorInfo, bLEAudioSupport, otherEarbudBTMac, firmwareVersion, reserveMap);
        }
    }

    @Override
    public int describeContents() {
        // Returns 0, meaning this object declares no special contents flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format. The Parcel constructor and readFromParcel must read
        // the same types in the same sequence, or every later field will be read from the wrong
        // position.
        dest.writeInt(this.rssi);
        dest.writeString(this.mac);
        dest.writeInt(this.productSubType);
        dest.writeInt(this.brandName);
        dest.writeString(this.productNameCode);
        // writeParcelable records the class name of each nested object, or a null marker when the
        // field is null. Null fields left unset by the Builder therefore survive the round trip
        // and come back as null.
        dest.writeParcelable(this.broadcastAndPairState,flags);
        dest.writeParcelable(this.boxAndEarbudsStatus,flags);
        dest.writeParcelable(this.batteryInfo,flags);
        dest.writeParcelable(this.colorInfo,flags);
        dest.writeParcelable(this.bLEAudioSupport,flags);
        dest.writeParcelable(this.otherEarbudBTMac,flags);
        dest.writeParcelable(this.firmwareVersion,flags);
        // ContentValues is itself Parcelable, so the reserve map travels as one nested parcelable
        // rather than as separate key/value writes.
        dest.writeParcelable(this.reserveMap,flags);
    }

    /**
     * This overwrites the current instance in place, repeating the read sequence of the Parcel
     * constructor. Any field added to writeToParcel has to be added here and in the constructor,
     * at the same position.
     */
    public void readFromParcel(Parcel source) {
        this.rssi = source.readInt();
        this.mac = source.readString();
        this.productSubType = source.readInt();
        this.brandName = source.readInt();
        this.productNameCode = source.readString();
        // Each nested read passes the class loader of the expected type, which readParcelable uses
        // to resolve the class name written by writeParcelable.
        this.broadcastAndPairState = source.readParcelable(TwsBleScanBroadcastAndPairState.class.getClassLoader());
        this.boxAndEarbudsStatus = source.readParcelable(TwsBleScanBoxAndEarbudsStatus.class.getClassLoader());
        this.batteryInfo = source.readParcelable(TwsBleScanBatteryInfo.class.getClassLoader());
        this.colorInfo = source.readParcelable(TwsBleScanColorInfo.class.getClassLoader());
        this.bLEAudioSupport = source.readParcelable(TwsBleScanBLEAudioSupport.class.getClassLoader());
        this.otherEarbudBTMac = source.readParcelable(TwsBleScanOtherEarbudBTMac.class.getClassLoader());
        this.firmwareVersion = source.readParcelable(TwsBleScanFirmwareVersion.class.getClassLoader());
        this.reserveMap = source.readParcelable(ContentValues.class.getClassLoader());
    }

    /**
     * Used by CREATOR.createFromParcel. It is protected, unlike the Builder path, so subclasses
     * can also restore from a Parcel.
     */
    protected TwsBleScanResult(Parcel in) {
        this.rssi = in.readInt();
        this.mac = in.readString();
        this.productSubType = in.readInt();
        this.brandName = in.readInt();
        this.productNameCode = in.readString();
        this.broadcastAndPairState = in.readParcelable(TwsBleScanBroadcastAndPairState.class.getClassLoader());
        this.boxAndEarbudsStatus = in.readParcelable(TwsBleScanBoxAndEarbudsStatus.class.getClassLoader());
        this.batteryInfo = in.readParcelable(TwsBleScanBatteryInfo.class.getClassLoader());
        this.colorInfo = in.readParcelable(TwsBleScanColorInfo.class.getClassLoader());
        this.bLEAudioSupport = in.readParcelable(TwsBleScanBLEAudioSupport.class.getClassLoader());
        this.otherEarbudBTMac = in.readParcelable(TwsBleScanOtherEarbudBTMac.class.getClassLoader());
        this.firmwareVersion = in.readParcelable(TwsBleScanFirmwareVersion.class.getClassLoader());
        this.reserveMap = in.readParcelable(ContentValues.class.getClassLoader());
    }

    /**
     *  Parcelable 使用：CREATOR
     */
    public static final Creator<TwsBleScanResult> CREATOR = new Creator<TwsBleScanResult>() {
        @Override
        public TwsBleScanResult createFromParcel(Parcel source) {
            // Each createFromParcel call builds a fresh instance that consumes the next thirteen
            // entries from the source.
            return new TwsBleScanResult(source);
        }

        @Override
        public TwsBleScanResult[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Parcelable array contract
            // expects.
            return new TwsBleScanResult[size];
        }
    };
}
