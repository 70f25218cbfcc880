// The kolun service's "BleScanAssistor" module, as KolunScannerManager calls it.
package com.transsion.kolun.kolunscanner;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.net.wifi.SoftApConfiguration;
import android.os.Bundle;
import com.transsion.kolun.kolunscanner.IKolunScannerCallback;
import com.transsion.kolun.kolunscanner.parcelablebean.CustomWifiConfiguration;

interface IKolunScanner {
    int getKolunBleScanAssistorVersion(String pkg);
    void registerScanClient(String pkg, IKolunScannerCallback cb);
    void unregisterScanClient(String pkg, IKolunScannerCallback cb);
    void enableBluetooth(String pkg, boolean enable);
    void startBleScan(String pkg, in List<ScanFilter> filters, in ScanSettings settings);
    void stopBleScan(String pkg);
    void refreshBleScanState(String pkg, boolean startScan);
    boolean isScanning(String pkg);
    String readFileUserSystemPermission(String pkg, String filepath);
    boolean setStaticIpAddressAndConnectWifi(String pkg, String ssid, String pwd, String staticIpAddress, String gateway, String dns);
    boolean connectWifi(String pkg, String ssid, String pwd);
    void startToastActivityInSystem(String pkg, in Bundle bundle, String targetPkg, String targetClassName);
    int isWifiApOpen(String pkg);
    CustomWifiConfiguration getCurrentConnectWifiConfiguration(String pkg);
    SoftApConfiguration getCurrentDeviceApInfo(String pkg);
    boolean startSoftAp(String pkg, boolean is5g, String ssid, String preSharedKey);
    boolean stopSoftAp(String pkg);
    String getIpAddress(String pkg, String interfaz);
    boolean is5GBand(String pkg);
    void forgetWifiByNetworkID(String pkg, int networkId);
    boolean setWifiEnable(String pkg, boolean enable);
    boolean isBluetoothConnected(String pkg);
    int getPhoneCallState(String pkg);
    void setWifiP2pChannels(String pkg, int listeningChannel, int operatingChannel);
    String[] getFactoryMacAddresses(String pkg);
    String getP2pMac(String pkg);
    String getP2pIp(String pkg);
}
