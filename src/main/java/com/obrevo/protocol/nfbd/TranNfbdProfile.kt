/*
 * Sets up the server side of a Bluetooth LE GATT exchange and builds and parses the byte messages
 * sent over it. createNfbdService returns a new primary service each time it is called, with two
 * characteristics that have the same properties, permissions and descriptor setup. The one-byte
 * ready and busy messages carry no payload. getLocalRequestMsg turns Wi-Fi credentials and two
 * port numbers into a UTF-8 JSON object, and decodeRequestMsg parses an incoming JSON request and
 * returns only its DeviceMac value.
 */
package com.obrevo.protocol.nfbd

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED
import android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY
import com.obrevo.protocol.utils.LogUtil
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

object TranNfbdProfile {
    /**
     * A peer finds the service by this UUID and the two characteristics by the next two, so
     * changing any of them breaks discovery for existing peers.
     */
    val SERVICE_UUID: UUID = UUID.fromString("0000FD35-0000-1000-8000-00805f9b34fb")
    val NOTIFY_REMOTE: UUID = UUID.fromString("00000002-0000-1000-8000-00805f9b34fb");
    val INCOMING_REMOTE: UUID = UUID.fromString("00000003-0000-1000-8000-00805f9b34fb");
    /**
     * Added below as a descriptor on each characteristic, one separate instance per
     * characteristic.
     */
    val CLIENT_DESCRIPTOR: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Both characteristics allow read, write with and without response, and notify, so a peer can
     * use either one in either direction.
     */
    fun createNfbdService(): BluetoothGattService {
        val service = BluetoothGattService(SERVICE_UUID, SERVICE_TYPE_PRIMARY)
        //create characteristics
        val notifyCharacteristic = BluetoothGattCharacteristic(
            NOTIFY_REMOTE,
            PROPERTY_READ or PROPERTY_WRITE_NO_RESPONSE or PROPERTY_WRITE or PROPERTY_NOTIFY,
            PERMISSION_READ_ENCRYPTED or PERMISSION_WRITE_ENCRYPTED
        )
        val incomeCharacteristic = BluetoothGattCharacteristic(
            INCOMING_REMOTE,
            PROPERTY_READ or PROPERTY_WRITE_NO_RESPONSE or PROPERTY_WRITE or PROPERTY_NOTIFY,
            PERMISSION_READ_ENCRYPTED or PERMISSION_WRITE_ENCRYPTED
        )

        // each characteristic has a configuration descriptor of its own; all need an encrypted
        // (paired) link, as the notifications carry Wi-Fi credentials
        for (characteristic in listOf(notifyCharacteristic, incomeCharacteristic)) {
            characteristic.addDescriptor(BluetoothGattDescriptor(
                CLIENT_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED or BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED
            ))
        }
        //add to service
        service.addCharacteristic(notifyCharacteristic)
        service.addCharacteristic(incomeCharacteristic)
        return service
    }

    /**
     * These return a new one-byte array on each call, so callers may change the result freely.
     */
    fun getReadyMsg(): ByteArray {
        return byteArrayOf(0x10.toByte())
    }

    fun getBusyMsg(): ByteArray {
        return byteArrayOf(0xF0.toByte())
    }

    /**
     * Returns null only when building the JSON throws JSONException. Otherwise it returns the
     * UTF-8 bytes of the object.
     */
    fun getLocalRequestMsg(ssid: String, password: String, msgPort: Int, dataPort: Int): ByteArray? {
        try {
            val json = JSONObject()
            // These four values are the same on every call and do not depend on the arguments.
            json.put("DeviceName", "laptop") //device name
            json.put("FileCount", 1) //file count
            json.put("FileName", "Connect Notification")//file name
            json.put("TotalFileSize", 0L)//file size
            json.put("Ssid", ssid)
            json.put("Pwd", password)
            // The parameter order is the reverse of the key order: with msgPort 5000 and dataPort
            // 5001 the object holds "FilePort":5001 and "MessagePort":5000.
            json.put("FilePort", dataPort)
            json.put("MessagePort", msgPort)
            val jsonStr: String = json.toString()
            return jsonStr.toByteArray(charset("utf-8"))
        } catch (e: JSONException) {
            LogUtil.e("JSONException" + e.message)
        }
        return null
    }

    /**
     * Invalid JSON, or a missing key among the six read below, makes the call throw JSONException
     * to the caller, because nothing here catches it. For example, the output of
     * getLocalRequestMsg has no DeviceMac key and would throw.
     */
    fun decodeRequestMsg(value: ByteArray): String? {
        val strResponse = String(value)
        //解析json
        val jsonObject = JSONObject(strResponse)
        LogUtil.i(jsonObject.toString())
        val fileName = jsonObject.getString("FileName") // 获取文件名
        val fileSize: Long = jsonObject.getLong("TotalFileSize") // 获取文件大小，单位字节byte
        val fileCount: Int = jsonObject.getInt("FileCount") // 文件个数
        val filePort: Int = jsonObject.getInt("FilePort") // 文件传输端口
        val deviceName = jsonObject.getString("DeviceName") // 设备名
        val deviceMac = jsonObject.getString("DeviceMac") // 设备MAC地址
        return deviceMac
    }
}
