package com.obrevo.protocol.model

/**
 * What a phone offers to a phone-clone peer, in the order that DataBleScanTool reads it.
 */
data class PhoneCloneInfo(
    val oldSystemType: Int,
    val supportHifi: Boolean,
    val lanCodeIndex: Int,
    val regionIndex: Int,
    val phoneModel: String,
    val phoneName: String,
    val hifiName: String,
    val advID: String,
    val softwareVersion: String
)
