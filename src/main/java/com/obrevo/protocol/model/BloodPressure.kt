/*
 * Holds one blood-pressure reading as a diastolic and systolic pair.
 */
package com.obrevo.protocol.model

data class BloodPressure(val diastolicPressure: Int, val systolicPressure: Int) {
}
