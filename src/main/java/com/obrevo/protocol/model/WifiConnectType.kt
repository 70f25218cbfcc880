package com.obrevo.protocol.model

data class WifiConnectType(val connectType : Byte, val role : Byte) {
  companion object {
    const val WIFI_CONNECT_MODE_AP_STA :Byte = 0    //AP模式 和 STA模式
    /**
     * Mode and role values overlap, so the byte's meaning depends on which field holds it.
     */
    const val WIFI_CONNECT_ROLE_AP_OR_GO :Byte = 0    //AP 或者 GO角色
    const val WIFI_CONNECT_MODE_P2P :Byte = 1    //P2P模式
    const val WIFI_CONNECT_ROLE_STA_OR_GC :Byte = 1    //STA 或者 GC角色
  }

  /**
   * Two bytes, connect type first, then role.
   */
  fun toSendCommand(): ByteArray {
    val list = ArrayList<Byte>()
    list.add(connectType)
    list.add(role)
    return list.toByteArray()
  }
}
