/*
 * Starts and stops one BLE advertisement from a singleton that remembers the last start
 * parameters. startAdvertisement saves its arguments and checks their lengths. It then blocks
 * until Bluetooth is on, may rename the adapter, builds one of three payload layouts chosen by PID
 * bytes 0 and 1, and issues a start only while no callback is pending. AdvertiseStateCallback sets
 * mIsAdvertising from the system's result. stopAdvertising clears the flag and all saved state,
 * and startAdvertisementContinue replays whatever state is still saved.
 */
package com.obrevo.protocol.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.os.Build
import android.os.ParcelUuid

import com.transsion.kolun.kolunscanner.KolunScannerManager
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil

import com.obrevo.protocol.nfbd.TranNfbdProfile as GattServiceConfig

object AdvertiseTool {
    //单例类，广播
    private val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    private var mAdvertiser: BluetoothLeAdvertiser? = null
    /**
     * A non-null callback marks a start that has been issued and has neither failed nor been
     * stopped; startAdvertisement issues a new start only while this is null.
     */
    private var mAdvertiseCallback: AdvertiseCallback? = null

    /**
     * These fields hold the arguments of the last startAdvertisement call;
     * startAdvertisementContinue replays them and clearBuf resets them.
     */
    var mWholePid: String? = null
    var mEncryptionFlag: Int = 0
    var mIsIncludeDeviceName = false
    var mTimeout = 0
    var mAdvertiseMode = 0
    var mIsConnectable = false

    var mDeviceName = ""//因为发广播而临时修改的tv名称

    /**
     * Only onStartSuccess sets this to true, so it stays false after startAdvertisement returns
     * until the system reports a successful start.
     */
    var mIsAdvertising = false//本地是否正在广播中

    /**
     * This is a minimum: PID strings shorter than 18 characters are rejected, but longer ones are
     * accepted.
     */
    private const val WHOLE_PID_LENGTH = 18
    private const val LOCAL_NAME_MAX_LENGTH = 15//advertise local name max length
    /**
     * This is the limit in whole seconds for both busy-waits in startAdvertisement: Bluetooth
     * turning on and the adapter name changing.
     */
    private const val SET_NAME_TIMEOUT = 6


    fun setDeviceName(deviceName: String) {
        //必须在isAdvertising()为false时调用，并且下次startAdvertisement()时生效
        mDeviceName = deviceName
    }

    /**
     * Only resets fields and drops the advertiser and callback references; it does not stop an
     * advertisement by itself.
     */
    private fun clearBuf() {
        LogUtil.i("resetBuf......")
        mWholePid = null
        mEncryptionFlag = 0
        mIsIncludeDeviceName = false
        mTimeout = 0
        mAdvertiseMode = 0
        mIsConnectable = false

        mDeviceName = ""
        mAdvertiser = null
        mAdvertiseCallback = null
    }

    fun isAdvertising(): Boolean {
        return mIsAdvertising
    }

    /**
     * Does nothing until a start has saved a PID, and again after stopAdvertising, because
     * clearBuf sets mWholePid to null.
     */
    fun startAdvertisementContinue() {
        if (mWholePid != null) {
            startAdvertisement(
                mWholePid!!, mEncryptionFlag, mIsIncludeDeviceName, mTimeout, mAdvertiseMode, mIsConnectable
            )
        }
    }

    fun startAdvertisement(
        wholePid: String, encryptionFlag: Int, isIncludeDeviceName: Boolean, timeout: Int, advertiseMode: Int, isConnectable: Boolean
    ) {
        LogUtil.i("startAdvertisement......")

        // Parameters are saved before they are checked, so a call rejected below still becomes
        // what startAdvertisementContinue replays.
        mWholePid = wholePid
        mEncryptionFlag = encryptionFlag
        mIsIncludeDeviceName = isIncludeDeviceName
        mTimeout = timeout
        mAdvertiseMode = advertiseMode
        mIsConnectable = isConnectable
        //本机名称
        var localName: String? = Build.DEVICE
        LogUtil.i("localName is $localName")

        //参数长度限制
        if (wholePid.length < WHOLE_PID_LENGTH || (isIncludeDeviceName && localName != null && localName.length > LOCAL_NAME_MAX_LENGTH)) {
            LogUtil.e("startAdvertisement's param is wrong, wholePid.length:${wholePid.length} should be $WHOLE_PID_LENGTH,localName.length:${localName!!.length} should <= ${LOCAL_NAME_MAX_LENGTH}")
            return
        }

        // An advertiser needs Bluetooth on. When the adapter is off, it is switched on through
        // KolunScannerManager if isKolunLegal() is true, and otherwise through the adapter's own
        // enable().
        val bleIsOpened: Boolean = run {
            BluetoothAdapter.getDefaultAdapter().run {
                if (this == null) {
                    LogUtil.e("mBluetoothAdapter为null，本机可能不支持蓝牙")
                    return@run false
                }
                var startMillis = System.currentTimeMillis()
                var waitTime = 0
                if (!isEnabled) {
                    LogUtil.i("蓝牙没打开，现在开启蓝牙......")
                    if (CommonConstant.isKolunLegal()) {
                        KolunScannerManager.getInstance().enableBluetooth(true)
                    } else {
                        enable()
                    }
                }
                //阻塞等待蓝牙开启，最多等待6s
                while (!isEnabled && waitTime < SET_NAME_TIMEOUT) waitTime = ((System.currentTimeMillis() - startMillis) / 1000).toInt()
                if (!isEnabled && waitTime >= SET_NAME_TIMEOUT) {
                    LogUtil.e("蓝牙开启超过6s，开启超时，退出！")
                    return@run false
                } else {
                    LogUtil.i("蓝牙已开启！")
                    return@run true
                }
            }
        }
        if (!bleIsOpened) {
            LogUtil.e("startGattServer: 蓝牙开启超时，退出！")
            return
        }

        //generate manufacturerSpecificData
        val companyCodeByte = 66.toUByte() // company id : 0XFF & 66 =  0x42,此manufactureData长度为6
        // The company id has 9 as its high byte and 66 as its low byte: (9 shl 8) or 66 = 2304 +
        // 66 = 2370 = 0x0942.
        val companyCodeWord: Int = (((9.toUByte().toInt()) and 0xFF) shl 8) or ((companyCodeByte.toInt() and 0xFF) shl 0)

        //PID+加密方式(1个字节)
        val pidBytes = DataTransformUtil.stringToByteArrayInHexInDouble(wholePid)//由字符串转换成字节
        // The payload is six bytes: four picked PID bytes, the constant 16, and encryptionFlag cut
        // down to its low byte.
        val manufacturerSpecificData = ArrayList<Byte>()
        manufacturerSpecificData.add(pidBytes[1])//增加产品子类型, 第一个字节
        manufacturerSpecificData.add(pidBytes[3])//增加oem和表代的标识
        manufacturerSpecificData.add(pidBytes[7])//增加tv的平台型号
        manufacturerSpecificData.add(pidBytes[8])//增加tv的版本号
        manufacturerSpecificData.add(16)//增加 金运载的是phone，所以需要显示为mobile型号
        manufacturerSpecificData.add(encryptionFlag.toByte())//加密方式
        LogUtil.i("manufacturerSpecificData is")
        DataTransformUtil.print(manufacturerSpecificData.toByteArray())

        //发送本地名称
        if (isIncludeDeviceName) {
            // A true return only means the rename request was accepted. The loop waits up to 6 s
            // for adapter.name to match, and a timeout is only logged, so advertising still goes
            // ahead.
            val setNameFlag = mBluetoothAdapter.setName(mDeviceName) //临时设置蓝牙名称
            var startMillis = System.currentTimeMillis()
            var waitTime = 0
            LogUtil.i("设置TV 蓝牙名称为：$mDeviceName，执行返回(为true不代表真正设置下去了)：$setNameFlag")
            while (setNameFlag && mBluetoothAdapter.name != mDeviceName && waitTime < SET_NAME_TIMEOUT) {
                waitTime = ((System.currentTimeMillis() - startMillis) / 1000).toInt()
                LogUtil.i("等待蓝牙名称设置完成......waitTime is $waitTime")
            }
            if (mBluetoothAdapter.name != mDeviceName && waitTime >= SET_NAME_TIMEOUT) {
                LogUtil.i("设置蓝牙名称超时，waitTime is $waitTime")
            } else {
                LogUtil.i("set name successs, TV 蓝牙名称为：${mBluetoothAdapter.name}")
            }
        }

        //发送pid模式 madvertiseData
        if (mBluetoothAdapter.name.length > 12 && isIncludeDeviceName) {
            mIsIncludeDeviceName = false
            LogUtil.e("蓝牙名称长度过长，advertise data放不下，现去掉名称。")
        }
        // The layout depends on PID bytes 0 and 1. 0x06,0x0D gives manufacturer data plus service
        // data holding the local MAC bytes. 0x06,0x0A gives service data only. Any other pair
        // gives manufacturer data plus the bare service UUID.
        val madvertiseData = if (pidBytes[0] == 0x06.toByte() && pidBytes[1] == 0x0D.toByte()) {
            //run phone app mode, phone is pc mode and pid[1] is 0x0D
            LogUtil.e("RUN PHONE MODE, BT MAC" + mBluetoothAdapter.address)
            val localBtmac = mBluetoothAdapter.address
            val serviceBytes = DataTransformUtil.macStringToByteArray(localBtmac)
            DataTransformUtil.print(serviceBytes)

            AdvertiseData.Builder().setIncludeTxPowerLevel(false).setIncludeDeviceName(mIsIncludeDeviceName).addManufacturerData(
                companyCodeWord, manufacturerSpecificData.toByteArray()
            ).addServiceData(ParcelUuid(GattServiceConfig.SERVICE_UUID), serviceBytes).build()
        } else if (pidBytes[0] == 0x06.toByte() && pidBytes[1] == 0x0A.toByte()) {
            //run windows app mode,phone is pc mode and pid[1] is 0x0A
            LogUtil.e("RUN PC MODE")

            //this array of bytes starts with the mac address
            val serviceData = ArrayList<Byte>()
            val localBtmac = mBluetoothAdapter.address
            val tempByte = DataTransformUtil.macStringToByteArray(localBtmac)
            serviceData.add(tempByte[0])
            serviceData.add(tempByte[1])
            serviceData.add(tempByte[2])
            serviceData.add(tempByte[3])
            serviceData.add(tempByte[4])
            serviceData.add(tempByte[5])

            // The service data starts with 6 MAC bytes. PID bytes 9 to 15 follow when the PID has
            // at least 16 bytes, and 5 more bytes follow when byte 15 is 0x0F, so the length is 6,
            // 13 or 18.
            if (pidBytes.size >= 16) {
                serviceData.add(pidBytes[9])
                serviceData.add(pidBytes[10])
                serviceData.add(pidBytes[11])
                serviceData.add(pidBytes[12])
                serviceData.add(pidBytes[13])
                serviceData.add(pidBytes[14])
                serviceData.add(pidBytes[15])
                //TYPE=0X0F
                if (pidBytes[15] == 0x0F.toByte()) {
                    serviceData.add(pidBytes[1])//增加产品子类型, 第一个字节
                    serviceData.add(pidBytes[3])//增加oem和表代的标识
                    serviceData.add(pidBytes[7])//增加tv的平台型号
                    serviceData.add(pidBytes[8])//增加tv的版本号
                    serviceData.add(16)//增加 金运载的是phone，所以需要显示为mobile型号
                }
            }

            AdvertiseData.Builder().setIncludeTxPowerLevel(false).setIncludeDeviceName(mIsIncludeDeviceName).addServiceData(
                ParcelUuid(GattServiceConfig.SERVICE_UUID), serviceData.toByteArray()
            ).build()
        } else {
            //run frame app mode
            AdvertiseData.Builder().setIncludeTxPowerLevel(false).setIncludeDeviceName(mIsIncludeDeviceName).addManufacturerData(
                companyCodeWord, manufacturerSpecificData.toByteArray()
            ).addServiceUuid(
                ParcelUuid(GattServiceConfig.SERVICE_UUID)
            ).build()
        }

        //ad settings
        val settings = AdvertiseSettings.Builder().setAdvertiseMode(advertiseMode).setTimeout(timeout).setConnectable(mIsConnectable)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).build()

        //advertiser
        mAdvertiser = mBluetoothAdapter.bluetoothLeAdvertiser
        LogUtil.i("startAdvertisement: with advertiser $mAdvertiser")

        //call back
        if (mAdvertiseCallback == null) {
            // A new callback is created only when none exists, so a start is skipped while an
            // earlier one is pending or running. onStartFailure and stopAdvertising set it back to
            // null so that a later call can start again.
            mAdvertiseCallback = AdvertiseStateCallback()
            mAdvertiser?.startAdvertising(settings, madvertiseData, mAdvertiseCallback)
        }
    }

    /**
     * With Bluetooth off this skips the stop call but still resets the flag and the saved state,
     * so a later start advertises again.
     */
    fun stopAdvertising() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled) {
            LogUtil.e("stopBtDiscoverable: 蓝牙已关闭！")
            mIsAdvertising = false
            clearBuf()
            return
        }

        //stop all
        LogUtil.i("Stopping Advertising with advertiser $mAdvertiser")
        // The stop call needs both references, because the same callback object identifies this
        // advertisement to the system.
        if (mAdvertiser != null && mAdvertiseCallback != null) {
            mAdvertiser!!.stopAdvertising(mAdvertiseCallback)
            mAdvertiseCallback = null
        }
        mIsAdvertising = false

        //reset buf
        clearBuf()
    }

    /**
     * On failure, mAdvertiseCallback is cleared so the next startAdvertisement can issue a fresh
     * start. On success, only the flag changes and the callback stays stored until
     * stopAdvertising.
     */
    internal class AdvertiseStateCallback : AdvertiseCallback() {
        override fun onStartFailure(errorCode: Int) {
            super.onStartFailure(errorCode)
            // Turns the error code into a readable name for the log; any unmatched code is logged
            // as unknown.
            val description: String = when (errorCode) {
                ADVERTISE_FAILED_ALREADY_STARTED -> "ADVERTISE_Failed_ALREADY_STARTED"
                ADVERTISE_FAILED_DATA_TOO_LARGE -> "ADVERTISE_Failed_DATA_TOO_LARGE"
                ADVERTISE_FAILED_FEATURE_UNSUPPORTED -> "ADVERTISE_Failed_FEATURE_UNSUPPORTED"
                ADVERTISE_FAILED_INTERNAL_ERROR -> "ADVERTISE_Failed_INTERNAL_ERROR"
                ADVERTISE_FAILED_TOO_MANY_ADVERTISERS -> "ADVERTISE_Failed_TOO_MANY_ADVERTISERS"
                else -> "unkNown"
            }
            LogUtil.e("Advertising start failed, reason = $description")
            mIsAdvertising = false
            mAdvertiseCallback = null
        }

        override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
            super.onStartSuccess(settingsInEffect)
            LogUtil.i("Advertising start successfully")
            mIsAdvertising = true
        }
    }
}
