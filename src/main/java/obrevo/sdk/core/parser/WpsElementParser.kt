package obrevo.sdk.core.parser

/**
 * Reads the attributes of a WPS vendor element (after its OUI 00 50 F2 04): each one a 2-byte
 * type, a 2-byte length and the value, big-endian, kept by type as 4 hex digits (e.g. "1021" for
 * the manufacturer).
 */
class WpsElementParser {
    val attributes: MutableMap<String, ByteArray> = HashMap()

    /** Reads the attribute at index and returns where the next one starts; data.size when cut short. */
    fun parseAttribute(data: ByteArray, index: Int): Int {
        if (index + 4 > data.size) return data.size
        val type = ((data[index].toInt() and 0xFF) shl 8) or (data[index + 1].toInt() and 0xFF)
        val length = ((data[index + 2].toInt() and 0xFF) shl 8) or (data[index + 3].toInt() and 0xFF)
        val end = index + 4 + length
        if (end > data.size) return data.size
        attributes["%04X".format(type)] = data.copyOfRange(index + 4, end)
        return end
    }
}
