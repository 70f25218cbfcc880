/*
 * Mutable holder of classic scan criteria, with minRssi starting at -100.
 */
package com.obrevo.protocol.spp

class ClassicBtScanFilter {
    var productSubTypeList: List<Byte>? = null
    var macAddress: String? = null
    var minRssi: Int = -100
}
