package standin

/**
 * Stand-in for a BLE watch (a device, not rebuilt): a Watch reached over GATT through its
 * GattPeripheral, advertising as a watch (sub type 0x00) for the app's scan.
 *
 * powerOn() makes it connectable; goAway() drops the link from its side.
 */
class BleWatch(val address: String = "C0:11:22:33:44:55", val shortPid: ByteArray = byteArrayOf(0x00, 0x02, 0x10, 0x08)) : Watch(3) {
    private val radio = GattPeripheral(address) { receive(it) }
    val device get() = radio.device

    fun powerOn(): BleWatch {
        radio.powerOn()
        return this
    }

    fun advertise(rssi: Int) = radio.advertise(shortPid, rssi)

    fun goAway() = radio.goAway()

    override fun send(function: Int, payload: ByteArray, response: Boolean) = radio.send(function, payload, response)
}
