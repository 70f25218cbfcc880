/*
 * Holds a weather code and three temperatures, and turns them into a byte payload: min, max and
 * current temperatures are each written through DataTransformUtil.toByteArray with a width of 2,
 * then the weather type byte.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

data class WeatherInfo(val weatherType: Byte,
                       val minTemperature: Int,
                       val maxTemperature: Int,
                       val curTemperature: Int) {
  /**
   * Weather codes run from 0 to 27 and are meant to be passed as weatherType.
   */
  companion object {
    const val SUNNY: Byte = 0
    const val OVERCAST: Byte = 1
    const val RAINY: Byte = 2
    const val SNOWY: Byte = 3
    const val CLOUDY: Byte = 4
    const val SHOWER: Byte = 5
    const val LIGHT_RAIN: Byte = 6
    const val MODERATE_RAIN: Byte = 7
    const val HEAVY_RAIN: Byte = 8
    const val RAINSTORM: Byte = 9
    const val THUNDER_SHOWER: Byte = 10
    const val ICE_RAIN: Byte = 11
    const val SLEET: Byte = 12
    const val LIGHT_SNOW: Byte = 13
    const val MODERATE_SNOW: Byte = 14
    const val HEAVY_SNOW: Byte = 15
    const val SNOWSTORM: Byte = 16
    const val HAIL: Byte = 17
    const val FROST: Byte = 18
    const val FOG: Byte = 19
    const val HAIL_RAIN: Byte = 20
    const val WINDY: Byte = 21
    const val HIGH_WINDY: Byte = 22
    const val STRONG_WINDY: Byte = 23
    const val TYPHOON: Byte = 24
    const val THUNDER: Byte = 25
    const val SAND: Byte = 26
    const val HAZE: Byte = 27
  }

  /**
   * Byte order differs from constructor order: weatherType comes first in the constructor but is
   * appended last here.
   */
  fun toSendCommand(): ByteArray {
    val list = ArrayList<Byte>()
    // Each temperature uses the same width of 2, so the three follow one another at fixed offsets.
    list.addAll(DataTransformUtil.toByteArray(minTemperature, 2).toMutableList())
    list.addAll(DataTransformUtil.toByteArray(maxTemperature, 2).toMutableList())
    list.addAll(DataTransformUtil.toByteArray(curTemperature, 2).toMutableList())
    list.add(weatherType)
    return list.toByteArray()
  }
}
