package com.obrevo.protocol.ble.spec

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.event.OnStatusChangeListener
import com.obrevo.protocol.model.P2pInfo
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.model.PhoneCloneModel
import com.obrevo.protocol.model.SsidInfo
import com.obrevo.protocol.model.SsidInfoModel
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.WifiConnectType
import com.obrevo.protocol.model.WifiInfo
import com.obrevo.protocol.model.WifiInfoAndSupport5GAndMac
import com.obrevo.protocol.model.WifiInfoAndSupport5GAndMacModel
import com.obrevo.protocol.model.WifiInfoModel
import com.obrevo.protocol.nfbd.TranNfbdProfile
import com.obrevo.protocol.utils.DataTransformUtil
import com.obrevo.protocol.utils.LogUtil
import sdk.core.ble.device.base.BaseBleDevice

/**
 * The BLE link between a TV and a phone, for putting both on one network: each side asks the
 * other for its Wi-Fi details and answers what it is asked.
 *
 * A question is a frame of the detail's function code with no data; the other side hears it as
 * status 300 + function code and answers with send*, a frame of the same code with the data. As
 * a central it connects to the other side (connect); as a peripheral it serves the FD35 service
 * for the other side to connect to (startGattServer). With auto connect Wi-Fi on, the central
 * asks for the other side's Wi-Fi, 5G support and MAC as soon as the link is ready and hands the
 * answer to onWifiInfoAndSupport5GAndMac.
 */
class DeviceWifiWithBle(address: String, mContext: Context) : BaseBleDevice(address, mContext) {

    companion object {
        // status = 300 + function code (OnStatusChangeListener.REMOTE_ASK_US_*)
        private const val CURRENT_WIFI_INFO: Byte = 0x00
        private const val FOLLOWING_CONNECT_TYPE: Byte = 0x01
        private const val MAC_ADDRESS: Byte = 0x02
        private const val IP_ADDRESS: Byte = 0x03
        private const val IS_SUPPORT_5G: Byte = 0x04
        private const val FREQUENCY: Byte = 0x05
        private const val SSID_INFO: Byte = 0x06
        private const val SUPPORT_5G_AND_MAC: Byte = 0x07
        private const val P2P_INFO: Byte = 0x08
        private const val WIFI_INFO_AND_SUPPORT_5G_AND_MAC: Byte = 0x09
        private const val PHONE_CLONE_INFO: Byte = 0x0A
        private const val PORT_NUMBER: Byte = 0x0B
    }

    private var mIsAutoConnectWifi = false
    private var mGattServer: BluetoothGattServer? = null
    private var mCentral: BluetoothDevice? = null
    private var mAttMtu = DEFAULT_ATT_MTU

    // one-shot answers, cleared once they come
    private var mConnectTypeMethod: ((WifiConnectType) -> Unit)? = null
    private var mMacMethod: ((String) -> Unit)? = null
    private var mIpMethod: ((String) -> Unit)? = null
    private var mSupport5GMethod: ((Boolean) -> Unit)? = null
    private var mFrequencyMethod: ((Int) -> Unit)? = null
    private var mSupport5GAndMacMethod: ((Support5GAndMac) -> Unit)? = null
    private var mP2pInfoMethod: ((P2pInfo) -> Unit)? = null

    fun setAttMTU(attMtu: Int) {
        setAttMTUSize(attMtu)
    }

    fun setOnStatusChangeListener(onStatusChangeListener: OnStatusChangeListener) {
        setOnStatusBLEChangeListener(onStatusChangeListener)
    }

    fun connect(): Boolean {
        return connectBleDevice()
    }

    fun setAutoConnectWifi(isAutoConnectWifi: Boolean) {
        mIsAutoConnectWifi = isAutoConnectWifi
    }

    /** As the central with auto connect Wi-Fi on, it asks at once what auto group net needs. */
    override fun onReadyToSend() {
        if (mIsAutoConnectWifi && mGattServer == null) ask(WIFI_INFO_AND_SUPPORT_5G_AND_MAC)
    }

    /** The peripheral role: serves FD35 for the other side to connect to and write to. */
    fun startGattServer(): Boolean {
        val manager = mContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val server = manager.openGattServer(mContext, mServerCallback) ?: return false
        mGattServer = server
        return server.addService(TranNfbdProfile.createNfbdService())
    }

    fun stopGattServer() {
        mGattServer?.close()
        mGattServer = null
    }

    private val mServerCallback = object : BluetoothGattServerCallback() {
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mCentral = device
                onLinkConnected()
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mCentral = null
                onLinkLost()
            }
        }

        override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
            mAttMtu = mtu
        }

        // the central turns notifications on: the link is ready
        override fun onDescriptorWriteRequest(device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor,
                                              preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray) {
            if (responseNeeded) mGattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
            onReady(mAttMtu)
        }

        override fun onCharacteristicWriteRequest(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic,
                                                  preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray) {
            if (responseNeeded) mGattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
            onReceive(value)
        }
    }

    /** As the peripheral, frames go to the central as NOTIFY_REMOTE notifications. */
    override fun writeFrame(frame: ByteArray): Boolean {
        val server = mGattServer ?: return super.writeFrame(frame)
        val central = mCentral ?: return false
        val notify = server.getService(TranNfbdProfile.SERVICE_UUID)?.getCharacteristic(TranNfbdProfile.NOTIFY_REMOTE) ?: return false
        return server.notifyCharacteristicChanged(central, notify, false, frame) == android.bluetooth.BluetoothStatusCodes.SUCCESS
    }

    private fun ask(functionCode: Byte): Boolean {
        if (!mIsGattConnect || !mIsMTURequested) {
            LogUtil.e("ask $functionCode Error: GattConnect is $mIsGattConnect, DescriptorWriteStatus is $mIsMTURequested")
            return false
        }
        sendData(functionCode, false, false, byteArrayOf())
        return true
    }

    private fun answer(functionCode: Byte, data: ByteArray): Boolean {
        if (!mIsGattConnect || !mIsMTURequested) {
            LogUtil.e("answer $functionCode Error: GattConnect is $mIsGattConnect, DescriptorWriteStatus is $mIsMTURequested")
            return false
        }
        sendData(functionCode, false, false, data)
        return true
    }

    fun getCurrentWifiInfo(method: (WifiInfoModel, Boolean) -> Unit): Boolean {
        WifiInfoModel.mMethod = method
        WifiInfoModel.mByteArrayBuff = null
        WifiInfoModel.mPacketIndex = -1
        return ask(CURRENT_WIFI_INFO)
    }

    fun getTheFollowingWifiConnectType(method: (WifiConnectType) -> Unit): Boolean {
        mConnectTypeMethod = method
        return ask(FOLLOWING_CONNECT_TYPE)
    }

    fun getMacAddress(method: (String) -> Unit): Boolean {
        mMacMethod = method
        return ask(MAC_ADDRESS)
    }

    fun getIpAddress(method: (String) -> Unit): Boolean {
        mIpMethod = method
        return ask(IP_ADDRESS)
    }

    fun getIsSupport5G(method: (Boolean) -> Unit): Boolean {
        mSupport5GMethod = method
        return ask(IS_SUPPORT_5G)
    }

    fun getFrequency(method: (Int) -> Unit): Boolean {
        mFrequencyMethod = method
        return ask(FREQUENCY)
    }

    fun getSsidInfo(method: (SsidInfoModel, Boolean) -> Unit): Boolean {
        SsidInfoModel.mMethod = method
        SsidInfoModel.mByteArrayBuff = null
        SsidInfoModel.mPacketIndex = -1
        return ask(SSID_INFO)
    }

    fun getSupport5GAndMac(method: (Support5GAndMac) -> Unit): Boolean {
        mSupport5GAndMacMethod = method
        return ask(SUPPORT_5G_AND_MAC)
    }

    fun getP2pInfo(method: (P2pInfo) -> Unit): Boolean {
        mP2pInfoMethod = method
        return ask(P2P_INFO)
    }

    fun getCurrentWifiInfoAndSupport5GAndMac(method: (WifiInfoAndSupport5GAndMacModel, Boolean) -> Unit): Boolean {
        WifiInfoAndSupport5GAndMacModel.mMethod = method
        WifiInfoAndSupport5GAndMacModel.mByteArrayBuff = null
        WifiInfoAndSupport5GAndMacModel.mPacketIndex = -1
        return ask(WIFI_INFO_AND_SUPPORT_5G_AND_MAC)
    }

    fun getPhoneCloneInfo(method: (PhoneCloneModel, Boolean) -> Unit): Boolean {
        PhoneCloneModel.mMethod = method
        PhoneCloneModel.mByteArrayBuff = null
        PhoneCloneModel.mPacketIndex = -1
        return ask(PHONE_CLONE_INFO)
    }

    /** WifiInfoModel's layout: WifiInfoAndSupport5GAndMac's, less its 5G flag and MAC. */
    fun sendCurrentWifiInfo(wifiInfo: WifiInfo) =
        answer(CURRENT_WIFI_INFO, WifiInfoAndSupport5GAndMac(Support5GAndMac(false, ""), wifiInfo).toSendCommand().let { it.copyOfRange(7, it.size) })

    fun sendTheFollowingConnectType(wifiConnectType: WifiConnectType) = answer(FOLLOWING_CONNECT_TYPE, wifiConnectType.toSendCommand())

    fun sendMacAddress(macAddress: String) = answer(MAC_ADDRESS, DataTransformUtil.macStringToByteArray(macAddress))

    fun sendIpAddress(ipAddress: String) = answer(IP_ADDRESS, DataTransformUtil.ipStringToByteArray(ipAddress))

    fun sendIsSupport5G(isSupport5G: Boolean) = answer(IS_SUPPORT_5G, byteArrayOf(if (isSupport5G) 1 else 0))

    fun sendFrequency(frequency: Int) = answer(FREQUENCY, DataTransformUtil.toByteArray(frequency, 2))

    fun sendSsidInfo(ssidInfo: SsidInfo) = answer(SSID_INFO, ssidInfo.toSendCommand())

    fun sendSupport5GAndMac(support5GAndMac: Support5GAndMac) = answer(SUPPORT_5G_AND_MAC, support5GAndMac.toSendCommand())

    fun sendP2pInfo(p2pInfo: P2pInfo) = answer(P2P_INFO, p2pInfo.toSendCommand())

    fun sendWifiInfoAndSupport5GAndMac(support5GAndMac: Support5GAndMac, wifiInfo: WifiInfo) =
        answer(WIFI_INFO_AND_SUPPORT_5G_AND_MAC, WifiInfoAndSupport5GAndMac(support5GAndMac, wifiInfo).toSendCommand())

    /** PhoneCloneModel's layout: four values, the five texts' lengths, then the texts. */
    fun sendPhoneCloneInfo(phoneCloneInfo: PhoneCloneInfo): Boolean {
        val texts = with(phoneCloneInfo) { listOf(phoneModel, phoneName, hifiName, advID, softwareVersion) }.map { it.toByteArray() }
        val head = with(phoneCloneInfo) {
            byteArrayOf(oldSystemType.toByte(), if (supportHifi) 1 else 0, lanCodeIndex.toByte(), regionIndex.toByte())
        }
        return answer(PHONE_CLONE_INFO, head + texts.map { it.size.toByte() } + texts.flatMap { it.toList() })
    }

    fun sendPortNumber(port: Int) = answer(PORT_NUMBER, DataTransformUtil.toByteArray(port, 2))

    override fun workReceiveData(functionCode: Byte, dataPacketIndex: Int, isSubPacket: Boolean, isNeedResponse: Boolean, data: List<Byte>) {
        val listener = mOnStatusChangeListener
        if (data.isEmpty() && !isSubPacket) {
            // the other side asks: whoever listens answers with send*
            if (functionCode in CURRENT_WIFI_INFO..PORT_NUMBER) listener?.statusChange(300 + functionCode)
            return
        }
        var isSuccess = true
        when (functionCode) {
            CURRENT_WIFI_INFO -> {
                val asked = WifiInfoModel.mMethod
                // unasked, it tells of a change of its Wi-Fi
                WifiInfoModel.mMethod = { model, isEnd ->
                    if (asked != null) asked(model, isEnd) else model.wifiInfo?.let { listener?.onWifiEventChange(it) }
                }
                isSuccess = workLongData(dataPacketIndex, isSubPacket, data, WifiInfoModel)
                // the last frame clears the wrapper, and so the asker with it
                WifiInfoModel.mMethod = WifiInfoModel.mMethod?.let { asked }
            }
            FOLLOWING_CONNECT_TYPE -> if (data.size == 2) take(::mConnectTypeMethod) { it(WifiConnectType(data[0], data[1])) }
            MAC_ADDRESS -> if (data.size == 6) {
                val mac = data.joinToString(":") { String.format("%02X", it) }
                CommonConstant.mRemoteMacAddress = mac
                take(::mMacMethod) { it(mac) }
            }
            IP_ADDRESS -> if (data.size == 4) {
                val ip = data.joinToString(".") { (it.toInt() and 0xFF).toString() }
                CommonConstant.mRemoteIpAddress = ip
                take(::mIpMethod) { it(ip) }
            }
            IS_SUPPORT_5G -> if (data.size == 1) take(::mSupport5GMethod) { it(data[0].toInt() == 1) }
            FREQUENCY -> if (data.size == 2) take(::mFrequencyMethod) { it(DataTransformUtil.toInt(data)) }
            SSID_INFO -> isSuccess = workLongData(dataPacketIndex, isSubPacket, data, SsidInfoModel)
            SUPPORT_5G_AND_MAC -> if (data.size == 7) {
                val mac = data.drop(1).joinToString(":") { String.format("%02X", it) }
                CommonConstant.mRemoteMacAddress = mac
                take(::mSupport5GAndMacMethod) { it(Support5GAndMac(data[0].toInt() == 1, mac)) }
            }
            P2P_INFO -> if (data.size == 13) take(::mP2pInfoMethod) {
                it(P2pInfo(data[0].toInt() == 1, data.subList(1, 7).joinToString(":") { b -> String.format("%02x", b) },
                    data.subList(7, 11).joinToString(".") { b -> (b.toInt() and 0xFF).toString() }, DataTransformUtil.toInt(data.subList(11, 13))))
            }
            WIFI_INFO_AND_SUPPORT_5G_AND_MAC -> {
                val asked = WifiInfoAndSupport5GAndMacModel.mMethod
                WifiInfoAndSupport5GAndMacModel.mMethod = { model, isEnd ->
                    asked?.invoke(model, isEnd)
                    val support5GAndMac = model.support5GAndMac
                    val wifiInfo = model.wifiInfo
                    if (isEnd && support5GAndMac != null && wifiInfo != null) {
                        CommonConstant.mRemoteMacAddress = support5GAndMac.macAddress
                        if (wifiInfo.isWifiConnected) CommonConstant.mRemoteIpAddress = wifiInfo.ipInString
                        if (mIsAutoConnectWifi) listener?.onWifiInfoAndSupport5GAndMac(support5GAndMac, wifiInfo)
                    }
                }
                isSuccess = workLongData(dataPacketIndex, isSubPacket, data, WifiInfoAndSupport5GAndMacModel)
                WifiInfoAndSupport5GAndMacModel.mMethod = WifiInfoAndSupport5GAndMacModel.mMethod?.let { asked }
            }
            PHONE_CLONE_INFO -> {
                val asked = PhoneCloneModel.mMethod
                PhoneCloneModel.mMethod = { model, isEnd ->
                    asked?.invoke(model, isEnd)
                    if (asked == null) model.phoneCloneInfo?.let { listener?.onPhoneCloneInfo(it) }
                }
                isSuccess = workLongData(dataPacketIndex, isSubPacket, data, PhoneCloneModel)
                PhoneCloneModel.mMethod = PhoneCloneModel.mMethod?.let { asked }
            }
            PORT_NUMBER -> if (data.size == 2) listener?.onPortNumber(DataTransformUtil.toInt(data))
        }
        if (isNeedResponse) {
            if (isSuccess) responseReceivedSuccess(functionCode, dataPacketIndex) else responseReceivedError(functionCode, dataPacketIndex)
        }
    }

    private fun <T> take(method: kotlin.reflect.KMutableProperty0<T?>, use: (T) -> Unit) {
        val it = method.get() ?: return
        method.set(null)
        use(it)
    }
}
