/*
 * Wraps a binder interface from the Kolun system service's BleScanAssistor module so an app can
 * drive BLE scanning, plus Bluetooth, Wi-Fi, hotspot, P2P and phone-state operations, through one
 * process-wide singleton. The interface proxy is fetched once, by initKolunScanner or lazily by
 * getBleAssistorVersion, and kept in mKolunScanner for all later calls. Most calls also send the
 * caller's package name, read from a weakly held context that only getBleAssistorVersion and
 * registerKolunCallback with register true set. Until one of those runs, such calls log a warning
 * and return a default. Remote failures are caught and mapped to fallbacks such as -1, false, null
 * or an empty string, so callers cannot tell a failure from a real result equal to that value.
 */
package com.transsion.kolun.kolunscanner;

import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.net.wifi.SoftApConfiguration;
import android.os.Bundle;
import android.os.RemoteException;

import com.transsion.kolun.Kolun;
import com.transsion.kolun.kolunscanner.parcelablebean.CustomWifiConfiguration;
import com.transsion.kolun.util.KolunLog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 单例
 * 使用系统提供的BLE扫描能力的辅助类
 */
public class KolunScannerManager {
    private final String TAG = "KolunScannerManager";
    /**
     * 插件使用到的 key/值，类名称
     *
     */
    public static final String KEY_TOAST_BUNDLE = "com.transsion.kolun.kolunscanner.key_toast_bundle";

    public static final String KEY_SCAN_RESULT = "com.transsion.kolun.kolunscanner.key_scan_result";

    /**
     * Module name passed to Kolun.getModule wherever the scanner binder is looked up: in
     * initKolunScanner, getBleAssistorVersion and isBleAssistorExist.
     */
    public static final String MODULE_KOLUN_SCANNER_ASSISTOR = "BleScanAssistor";

    /**
     * Only source of the package name sent with most remote calls. It is held weakly so the
     * manager does not keep an Activity alive. When the referent is collected, getPackageName
     * falls back to an empty string and the dependent methods stop early.
     */
    private WeakReference<Context> mContext;

    /**
     * Proxy for the remote scanner module; null until an init path succeeds. Nothing in this class
     * sets it back to null, so after the first success later init attempts are no-ops.
     */
    private IKolunScanner mKolunScanner;

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile KolunScannerManager mInstance = null;

    private KolunScannerManager() {
    }

    public static KolunScannerManager getInstance() {
        // The first, unlocked check keeps the common path lock-free once the instance exists. The
        // second check inside the lock stops two racing threads from each creating an instance.
        if (mInstance == null) {
            synchronized (KolunScannerManager.class) {
                if (mInstance == null) {
                    mInstance = new KolunScannerManager();
                 }
            }
        }
        return mInstance;
    }

    /**
     * 判断当前系统是否有系统服务
     */
    public boolean isKolunExists() {
        return Kolun.isSystemServiceExists();
    }

    /**
     * Returns the empty string when no context was ever stored, after registerKolunCallback
     * cleared it, or after the context was garbage-collected. Callers treat empty as "not ready".
     */
    private String getPackageName() {
        String packageName = "";
        if (mContext !=null && mContext.get() != null) {
            packageName = mContext.get().getPackageName();
        }
        return packageName;
    }

    /**
     * 初始化扫描插件接口，不会保存context
     */
    public void initKolunScanner(Context context) {
        // Without the system service there is no module to fetch, so mKolunScanner stays null and
        // every later call returns its fallback.
        if (!isKolunExists()){
            KolunLog.w(TAG, "Kolun System Service not exists");
            return;
        }
        // A second init is ignored even when a different context is passed; the first proxy is
        // kept.
        if (mKolunScanner != null) {
            KolunLog.w(TAG, "IKolunScanner already init");
            return;
        }
        try{
            Kolun mKolun = new Kolun(context);
            // Standard AIDL asInterface returns null for a null binder, so a missing module leaves
            // mKolunScanner null rather than throwing.
            mKolunScanner = IKolunScanner.Stub.asInterface(mKolun.getModule(MODULE_KOLUN_SCANNER_ASSISTOR));
            KolunLog.w(TAG, "initKolunScanner init IKolunScanner ");
        }catch (Exception e){
            // Any exception is swallowed here. The field keeps its previous null value, and
            // callers only see the effect as fallback results later.
            KolunLog.w(TAG, "initKolunScanner,err:" +e.toString());
        }
    }

    /**
     * 获取当前蓝牙扫描插件的版本
     * @return 版本号，如果插件没有初始化或者不存在返回-1
     */
    public  int getBleAssistorVersion(Context context){
        int version;
        if (!isKolunExists()){
            KolunLog.w(TAG, "kolun is not exists");
            return -1;
        }
        // Unlike initKolunScanner, this stores the context, so after this call the package-name
        // checks in the other methods pass without registering a callback.
        mContext = new WeakReference<>(context);
        try{
            // Lazy init: this method can be the first call, in which case it performs the same
            // module lookup as initKolunScanner.
            if (mKolunScanner == null) {
                Kolun mKolun = new Kolun(context);
                mKolunScanner = IKolunScanner.Stub.asInterface(mKolun.getModule(MODULE_KOLUN_SCANNER_ASSISTOR));
                KolunLog.w(TAG, "getBleAssistorVersion init IKolunScanner ");
            }
            // The module lookup may yield null, for example when the service lacks the
            // BleScanAssistor module; -1 then signals "not available".
            if (mKolunScanner == null){
                return -1;
            }
            version = mKolunScanner.getKolunBleScanAssistorVersion(getPackageName());
        }catch (Exception e){
            // Catches every Exception, including a remote failure, and folds it into the same -1
            // used for "not initialised".
            KolunLog.w(TAG, "getBleAssistorVersion,err:" +e.toString());
            version = -1;
        }
        return version;
    }

    /**
     * 注册扫描结果回调
     * @param context 上下文context
     * @param register 是否注册
     * @param kolunScannerCallback 回调
     */
    public void registerKolunCallback(Context context, boolean register, IKolunScannerCallback kolunScannerCallback){
        // Requires a prior successful init; this method never creates the proxy itself.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return;
        }
        try{
            if (register) {
                // The context is stored before registering so the scan and Wi-Fi methods that read
                // getPackageName can run afterwards.
                mContext = new WeakReference<>(context);
                mKolunScanner.registerScanClient(context.getPackageName(), kolunScannerCallback);
            }else {
                if (mContext != null) {
                    // Clearing the reference makes every method that checks getPackageName return
                    // its fallback until the next register or version query. stopKolunBleScan and
                    // refreshBleScanState still work because they take a context argument.
                    mContext.clear();
                }
                // Unregistration uses the package of the passed context, not the stored one, so it
                // should be the same context used to register.
                mKolunScanner.unregisterScanClient(context.getPackageName(), kolunScannerCallback);
            }
        }catch (RemoteException e){
            KolunLog.w(TAG, "registerKolunCallback,err:" +e.toString());
        }
    }

    /**
     * 打开蓝牙
     * @param enable 是否打开
     */
    public void enableBluetooth(boolean enable) {
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return;
        }
        // An initialised proxy alone is not enough: without a stored context this returns silently
        // with only a log line.
        if (getPackageName().isEmpty()){
            KolunLog.w(TAG, "mContext is null");
            return;
        }
        try{
            mKolunScanner.enableBluetooth(getPackageName(), enable);
        }catch (RemoteException e){
            KolunLog.w(TAG, "enableBluetooth,err:" +e.toString());
        }
    }

    /**
     * 开始扫描
     */
    public void startKolunBleScan(List<ScanFilter> filterList, ScanSettings scanSettings) {
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return;
        }
        if (getPackageName().isEmpty()){
            KolunLog.w(TAG, "mContext is null");
            return;
        }
        try{
            // Filters and settings are forwarded unchanged. Results arrive through the callback
            // given to registerKolunCallback, so register first if results are wanted.
            mKolunScanner.startBleScan(getPackageName(), filterList, scanSettings);
        }catch (RemoteException e){
            KolunLog.w(TAG, "startKolunBleScan,err:" +e.toString());
        }
    }

    /**
     * 停止扫描不会取消注册回调
     */
    public void stopKolunBleScan(Context context) {
        // No stored-context check here: the package name comes from the argument, so this works
        // even after unregistering.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return;
        }
        try{
            mKolunScanner.stopBleScan(context.getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "stopKolunBleScan,err:" +e.toString());
        }
    }

    /**
     * 刷新扫描状态
     * @param context 上下文context
     * @param startScan true开始扫描， false结束扫描
     */
    public void refreshBleScanState(Context context, boolean startScan) {
        // Like stopKolunBleScan, this reads the package from the given context rather than from
        // mContext.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return;
        }
        try{
            mKolunScanner.refreshBleScanState(context.getPackageName(), startScan);
        }catch (RemoteException e){
            KolunLog.w(TAG, "stopKolunBleScan,err:" +e.toString());
        }
    }

    /**
     * 是否处于扫描状态
     */
    public boolean isKolunBleScanning() {
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return false;
        }
        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return false;
        }
        try{
            // The early returns, remote failures and a real "not scanning" answer all yield false.
            return mKolunScanner.isScanning(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "isKolunBleScanning,err:" +e.toString());
        }
        return false;
    }

    /**
     * 读取系统privatefile下的文件内容
     * @param filepath 需要读取文件的路径，需要先获取读写权限
     */
    public String readFileUserSystemPermission(String filepath){
        // The empty string is both the failure value and a possible real file content.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return "";
        }
        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return "";
        }
        try{
            return mKolunScanner.readFileUserSystemPermission(getPackageName(), filepath);
        }catch (RemoteException e){
            KolunLog.w(TAG, "readFileUserSystemPermission,err:" +e.toString());
            return "";
        }
    }

    /**
     * 添加定制的ssid，pwd，地址，，网关，dns连接wifi
     */
    public boolean setStaticIpAddressAndConnectWifi(String ssid, String pwd, String staticIpAddress, String gateway, String dns) {
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return false;
        }
        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return false;
        }
        try{
            // All five strings are forwarded to the service in this order with the package name
            // first. The boolean is the service's answer, or false on any local failure.
            return mKolunScanner.setStaticIpAddressAndConnectWifi(getPackageName(), ssid, pwd, staticIpAddress, gateway, dns);
        }catch (RemoteException e){
            KolunLog.w(TAG, "setStaticIpAddressAndConnectWifi,err:" +e.toString());
            return false;
        }
    }

    /**
     * Same guards and fallback as setStaticIpAddressAndConnectWifi. The remote call takes only the
     * package name, ssid and password.
     */
    public boolean connectWifi(String ssid, String pwd, String staticIpAddress, String gateway, String dns) {
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return false;
        }
        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return false;
        }
        try{
            return mKolunScanner.connectWifi(getPackageName(), ssid, pwd);
        }catch (RemoteException e){
            KolunLog.w(TAG, "connectWifi,err:" +e.toString());
            return false;
        }
    }

    /**
     * 跳转到指定页面的activity，包含Bundle
     *
     * @param bundle               需要传递给activity的bundle
     * @param startTargetContext   需要转到的activity所在包的context
     * @param startTargetClassName 跳转的activity类名称
     */
    public void startToastActivity(Bundle bundle, Context startTargetContext, String startTargetClassName){
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return;
        }
        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return;
        }
        try{
            // Two package names go to the service: the caller's from the stored context, and the
            // target's from startTargetContext, paired with the class name to open.
            mKolunScanner.startToastActivityInSystem(getPackageName(), bundle, startTargetContext.getPackageName(), startTargetClassName);
        }catch (RemoteException e){
            KolunLog.w(TAG, "startToastActivity,err:" +e.toString());
        }
    }


    /**
     * -1 means the proxy, stored context or remote call was unavailable. Other values are whatever
     * the service returns.
     */
    public int isWifiApOpen(){
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return -1;
        }
        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return -1;
        }
        try{
            return mKolunScanner.isWifiApOpen(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "isWifiApOpen,err:" +e.toString());
            return -1;
        }
    }

    /**
     * Returns null when the proxy or stored context is missing or the remote call fails.
     */
    public CustomWifiConfiguration getCurrentConnectWifiConfiguration(){
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return null;
        }
        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return null;
        }
        try{
            return mKolunScanner.getCurrentConnectWifiConfiguration(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "getCurrentConnectWifiConfiguration,err:" +e.toString());
            return null;
        }
    }

    public boolean isBleAssistorExist(Context context){
        // Needs both the system service and a proxy already initialised, even though it then looks
        // the module up again through a fresh Kolun instance.
        if (isKolunExists() && mKolunScanner != null){
            Kolun mKolun = new Kolun(context);

            // Reports whether the module is present now, independent of the cached proxy.
            if (mKolun.getModule(MODULE_KOLUN_SCANNER_ASSISTOR) != null){
                return true;
            } else {
                return false;
            }
        }else {
            KolunLog.w(TAG, "mKolunScanner is null");
            return false;
        }
    }


    /**
     * 获取当前设备的热点配置
     * @return SoftApConfiguration；未初始化或出错时返回null
     */
    public SoftApConfiguration getCurrentDeviceApInfo(){
        // null stands for both "not initialised" and remote failure.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return null;
        }
        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return null;
        }
        try{
            return mKolunScanner.getCurrentDeviceApInfo(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "getCurrentDeviceApInfo,err:" +e.toString());
            return null;
        }
    }

    /**
     * 开启指定的ap热点
     * @param is5g 是否是5分频热点
     * @param ssid ap的名称
     * @param preSharedKey ap的密码
     */
    public boolean startSoftAp(boolean is5g, String ssid, String preSharedKey){
        // The is5g flag, ssid and key pass through unchanged. false covers both a refusal by the
        // service and any local failure.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return false;
        }
        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return false;
        }
        try{
            return mKolunScanner.startSoftAp(getPackageName(), is5g, ssid, preSharedKey);
        }catch (RemoteException e){
            KolunLog.w(TAG, "startSoftAp,err:" +e.toString());
            return false;
        }
    }

    /**
     * 停止ap使用
     */
    public boolean stopSoftAp(){
        // Same guards as startSoftAp. false is returned when the proxy or stored context is
        // missing or the call fails.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return false;
        }
        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return false;
        }
        try{
            return mKolunScanner.stopSoftAp(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "stopSoftAp,err:" +e.toString());
            return false;
        }
    }


    /**
     * 获取指定类型的IP地址
     */
    public String getIpAddress(String interfaz){
        // The interface name is passed through as given. Any failure yields null rather than an
        // empty string.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return null;
        }

        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return null;
        }
        try{
            return mKolunScanner.getIpAddress(getPackageName(), interfaz);
        }catch (RemoteException e){
            KolunLog.w(TAG, "getIpAddress,err:" +e.toString());
            return null;
        }
    }
    /**
     * 判断设备是否是5分频设备
     */
    public boolean is5GBand(){
        // false is returned both for a device without the 5 GHz band and when the query could not
        // be made.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return false;
        }

        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return false;
        }
        try{
            return mKolunScanner.is5GBand(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "is5GBand,err:" +e.toString());
            return false;
        }
    }


    /**
     * 根据networkId忘记已保存的wifi
     */
    public void forgetWifiByNetworkID(int networkId){
        // Returns nothing, so a skipped or failed forget is visible only in the log.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return ;
        }

        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return;
        }
        try{
            mKolunScanner.forgetWifiByNetworkID(getPackageName(), networkId);
        }catch (RemoteException e){
            KolunLog.w(TAG, "forgetWifiByNetworkID,err:" +e.toString());
        }
    }

    /**
     * 设置wifi是否可用
     */
    public boolean setWifiEnable(boolean enable){
        // The result reports the service's outcome; false also covers the early-return and
        // exception paths.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return false;
        }

        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return false;
        }
        try{
            return mKolunScanner.setWifiEnable(getPackageName(), enable);
        }catch (RemoteException e){
            KolunLog.w(TAG, "setWifiEnable,err:" +e.toString());
            return false;
        }
    }


    /**
     * 判断是否有其他蓝牙设备处于连接状态
     */
    public boolean isBluetoothConnected(){
        // Guarded like the other queries; false when the proxy or stored context is missing or the
        // call fails.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return false;
        }

        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return false;
        }
        try{
            return mKolunScanner.isBluetoothConnected(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "isBluetoothConnected,err:" +e.toString());
            return false;
        }
    }


    /**
     * 判断当前电话的状态，idle,在响铃
     */
    public int getPhoneCallState(){
        // -1 is the local failure value; any other value is the phone state the service reports.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return -1;
        }

        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return -1;
        }
        try{
            return mKolunScanner.getPhoneCallState(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "getPhoneCallState,err:" +e.toString());
            return -1;
        }
    }

    /**
     * 设置p2p的连接双方设备，处于listening，和工作状态的频道
     */
    public void setWifiP2pChannels(int listeningChannel, int operatingChannel){
        // Both channel numbers are forwarded untouched, and failures only reach the log.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return ;
        }

        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return;
        }
        try{
            mKolunScanner.setWifiP2pChannels(getPackageName(), listeningChannel, operatingChannel);
        }catch (RemoteException e){
            KolunLog.w(TAG, "getPhoneCallState,err:" +e.toString());
        }
    }

    /**
     * 获取mac地址和p2pmac地址
     */
    public String[] getFactoryMacAddresses(){
        // Returns the array produced by the service, or null when the proxy or stored context is
        // missing or the call fails.
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return null;
        }

        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return null;
        }
        try{
            return mKolunScanner.getFactoryMacAddresses(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "getFactoryMacAddresses,err:" +e.toString());
            return null;
        }
    }

    /**
     * Returns null when the proxy or stored context is missing or the remote call fails.
     */
    public String getP2pMac(){
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return null;
        }

        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return null;
        }
        try{
            return mKolunScanner.getP2pMac(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "getP2pMac,err:" +e.toString());
            return null;
        }
    }

    /**
     * Same pattern as getP2pMac: null covers every failure path.
     */
    public String getP2pIp(){
        if (mKolunScanner == null) {
            KolunLog.w(TAG, "mKolunScanner is null");
            return null;
        }

        if (getPackageName().isEmpty()) {
            KolunLog.w(TAG, "mContext is null");
            return null;
        }
        try{
            return mKolunScanner.getP2pIp(getPackageName());
        }catch (RemoteException e){
            KolunLog.w(TAG, "getP2pIp,err:" +e.toString());
            return null;
        }
    }
}
