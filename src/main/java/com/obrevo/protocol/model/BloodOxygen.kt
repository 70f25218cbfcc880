package com.obrevo.protocol.model

/**
 * 血氧
 * veinBloodOxygen 静脉血氧
 * arteryBloodOxygen 动脉血氧
 */
data class BloodOxygen(
    val veinBloodOxygen: Int,
    val arteryBloodOxygen: Int)
