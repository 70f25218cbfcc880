/*
 * Parses one settings frame from a device byte list: a 4-byte header of counts and flag bits,
 * followed by packed records whose presence and length the header decides. The companion object
 * first turns the header into a body size through setFrameVariableSize and stores it in the shared
 * mVariableSize. The constructor then checks the list against that size and walks a cursor through
 * the repeated records (cycles, alarms, sport targets) and then up to eleven optional fixed-size
 * sections in a fixed order. setFrameVariableSize must run with the same frame's header before
 * getInstance or the constructor, and the sizes it adds must match the cursor steps in init.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.model.base.BaseDataModel
import com.obrevo.protocol.model.base.DynamicLongDataFeature
import com.obrevo.protocol.utils.DataTransformUtil

/**
 * Each parsed value sits in a public mutable property; callers must null-check every list and
 * section, since any of them can be absent.
 */
class SettingDataModel(data: List<Byte>) : BaseDataModel() {

    /**
     * Counts come straight from the header nibbles and byte; each list stays null rather than
     * empty when its count is zero.
     */
    var femalePhysCycNumber = 0
    var femalePhysCycList: MutableList<FemalePhysiologicalCycle>? = null
    var alarmClockNumber = 0
    var alarmClockList: MutableList<AlarmClock>? = null
    var sportTargetNumber = 0
    var sportTargetList: MutableList<SportTarget>? = null
    /**
     * Each setting below is filled only when its header flag bit is set; otherwise it stays null.
     */
    var unitSetting: UnitSetting? = null
    var gestureSetting: GestureSetting? = null
    var remindMode: RemindMode? = null
    var heartRateDetectSetting: HeartRateDetectSetting? = null
    var raiseWristScreenOnSetting: RaiseWristScreenOnSetting? = null
    var bloodPressureDetectSetting: BloodPressureDetectSetting? = null
    var doNotDisturbSetting: DoNotDisturbSetting? = null
    var userInfo: UserInfo? = null
    var drinkRemind: DrinkRemind? = null
    var sedentaryRemind: SedentaryRemind? = null
    var bloodOxygenDetectSetting: BloodOxygenDetectSetting? = null

    init {
        // The required size uses the companion's mVariableSize as last set by
        // setFrameVariableSize, so that call must have been made with this frame's header;
        // otherwise the check measures against another frame's layout.
        if ((data.size < getFrameConstantSize() + mVariableSize)) {
            throw IndexOutOfBoundsException("SettingData need ${getFrameConstantSize() + mVariableSize} Byte")
        }
        // pos is the cursor into the body; each block below reads from it and then advances it by
        // the block's width, so blocks must stay in this order to match the byte layout.
        var pos: Int = getFrameConstantSize()

        // Header: data[0] holds the cycle (low nibble) and alarm (high nibble) counts,
        // data[1] the sport target count, data[2] and data[3] the optional section flags
        femalePhysCycNumber = data[0].toInt() and 0x0F
        if (femalePhysCycNumber > 0){
            femalePhysCycList = mutableListOf()
            // subList both bounds-checks the whole block and sets the loop range: with two cycles
            // the sublist has 14 bytes, so i takes 0 and 7, each the start of one 7-byte record.
            for (i in 0 .. data.subList(pos, pos + femalePhysCycNumber * 7).size - 1 step 7) {
                femalePhysCycList?.add(FemalePhysiologicalCycle(
                    data[pos + i ],
                    data[pos + i + 1].toUByte().toInt(),
                    data[pos + i + 2].toUByte().toInt(),
                    data[pos + i + 3].toUByte().toInt(),
                    data[pos + i + 4].toUByte().toInt(),
                    data[pos + i + 5].toUByte().toInt(),
                    data[pos + i + 6].toUByte().toInt()
                ))
            }

            // The 7 must match the per-cycle size added in setFrameVariableSize, or every later
            // block is read from the wrong offset.
            pos += femalePhysCycNumber * 7
        }

        // The high nibble shifted down gives 0..15; header byte 0x21 yields 2 alarms and 1 cycle.
        alarmClockNumber = (data[0].toInt() and 0xF0) shr 4
        if (alarmClockNumber > 0){
            alarmClockList = mutableListOf()
            // Each alarm is 9 bytes: one unsigned byte, a repeat byte, two unsigned bytes, an
            // on/off byte, a reminder bit byte and a 3-byte value at offsets 6..8 decoded by
            // DataTransformUtil.toLong.
            for (i in 0 .. data.subList(pos, pos + alarmClockNumber * 9).size - 1 step 9) {
                // The first CircleMode argument is true only when the repeat byte is zero; the
                // next seven take bits 0 through 6 in turn, and bit 7 is not read. For 0x05 the
                // first is false and bits 0 and 2 are set.
                alarmClockList?.add(AlarmClock(
                    data[pos + i ].toUByte().toInt(),
                    CircleMode(data[pos + i + 1].toInt() == 0,
                            (data[pos + i + 1].toInt() and 0x01) shr 0 == 1,
                            (data[pos + i + 1].toInt() and 0x02) shr 1 == 1,
                            (data[pos + i + 1].toInt() and 0x04) shr 2 == 1,
                            (data[pos + i + 1].toInt() and 0x08) shr 3 == 1,
                            (data[pos + i + 1].toInt() and 0x10) shr 4 == 1,
                            (data[pos + i + 1].toInt() and 0x20) shr 5 == 1,
                            (data[pos + i + 1].toInt() and 0x40) shr 6 == 1
                    ),
                    data[pos + i + 2].toUByte().toInt(),
                    data[pos + i + 3].toUByte().toInt(),
                    data[pos + i + 4].toInt() == 1,
                    RemindMode((data[pos + i + 5].toInt() and 0x01) shr 0 == 1,
                            (data[pos + i + 5].toInt() and 0x02) shr 1 ==1,
                            (data[pos + i + 5].toInt() and 0x04) shr 2 == 1,
                            (data[pos + i + 5].toInt() and 0x08) shr 3 == 1
                    ),
                    DataTransformUtil.toLong(data.subList(pos + i + 6, pos + i + 9).toByteArray())
                ))
            }

            pos += alarmClockNumber * 9
        }

        // Masking with 0xFF undoes sign extension: byte 0x80 gives 128 sport targets rather than
        // -128.
        sportTargetNumber = data[1].toInt() and 0xFF
        if (sportTargetNumber > 0){
            sportTargetList = mutableListOf()
            // Each target is one unsigned byte followed by a 4-byte value decoded by
            // DataTransformUtil.toLong.
            for (i in 0 .. data.subList(pos, pos + sportTargetNumber * 5).size - 1 step 5){
                sportTargetList?.add(SportTarget(data[pos + i].toUByte().toInt(),
                    DataTransformUtil.toLong((data.subList(pos + i + 1, pos + i + 5).toByteArray())))
                )
            }

            pos += sportTargetNumber * 5
        }

        // Bits of data[2], from bit 0 upward, select the optional sections in the same order they
        // are read; a set bit means that section's bytes follow at pos.
        if ((data[2].toInt() and 0x01) shr 0 == 1){
            // The six unit bytes are passed as raw signed Byte values, unlike most fields below,
            // which are widened to 0..255 with toUByte.
            unitSetting = UnitSetting(data[pos],
                data[pos + 1],
                data[pos + 2],
                data[pos + 3],
                data[pos + 4],
                data[pos + 5]
            )

            pos += 6
        }

        if ((data[2].toInt() and 0x02) shr 1 == 1){
            gestureSetting = GestureSetting(data[pos],
                data[pos + 1]
            )

            pos += 2
        }

        // One byte whose bits 0 to 3 become four booleans, the same packing used inside each
        // alarm.
        if ((data[2].toInt() and 0x04) shr 2 == 1){
            remindMode = RemindMode(
                (data[pos].toInt() and 0x01) shr 0 == 1,
                (data[pos].toInt() and 0x02) shr 1 ==1,
                (data[pos].toInt() and 0x04) shr 2 == 1,
                (data[pos].toInt() and 0x08) shr 3 == 1
            )

            pos += 1
        }

        if ((data[2].toInt() and 0x08) shr 3 == 1){
            // Nine bytes: an enable byte that is true only when exactly 1, four unsigned bytes, a
            // 3-byte value at offsets 5..7 decoded by DataTransformUtil.toInt, and a final byte
            // also compared with 1. The bloodPressureDetectSetting and bloodOxygenDetectSetting
            // sections share this layout.
            heartRateDetectSetting = HeartRateDetectSetting(
                data[pos].toInt() == 1,
                data[pos + 1].toUByte().toInt(),
                data[pos + 2].toUByte().toInt(),
                data[pos + 3].toUByte().toInt(),
                data[pos + 4].toUByte().toInt(),
                DataTransformUtil.toInt(data.subList(pos + 5, pos + 8).toByteArray()),
                data[pos + 8].toInt() == 1
            )

            pos += 9
        }

        if ((data[2].toInt() and 0x10) shr 4 == 1){
            // Five bytes: an enable byte compared with 1, then four unsigned bytes; the
            // do-not-disturb section uses the same layout.
            raiseWristScreenOnSetting = RaiseWristScreenOnSetting(data[pos].toInt() == 1,
                data[pos + 1].toUByte().toInt(), data[pos + 2].toUByte().toInt(),
                data[pos + 3].toUByte().toInt(), data[pos + 4].toUByte().toInt()
            )

            pos += 5
        }

        if ((data[2].toInt() and 0x20) shr 5 == 1){
            bloodPressureDetectSetting = BloodPressureDetectSetting(data[pos].toInt() == 1,
                data[pos + 1].toUByte().toInt(), data[pos + 2].toUByte().toInt(), data[pos + 3].toUByte().toInt(), data[pos + 4].toUByte().toInt(),
                DataTransformUtil.toInt(data.subList(pos + 5, pos + 8).toByteArray()),
                data[pos + 8].toInt() == 1
            )

            pos += 9
        }

        if ((data[2].toInt() and 0x40) shr 6 == 1){
            doNotDisturbSetting = DoNotDisturbSetting(data[pos].toInt() == 1,
                data[pos + 1].toUByte().toInt(),
                data[pos + 2].toUByte().toInt(),
                data[pos + 3].toUByte().toInt(),
                data[pos + 4].toUByte().toInt()
            )

            pos += 5
        }

        // toInt sign-extends a set top bit into a negative number, but masking with 0x80 still
        // leaves 0x80, so the shift yields 1.
        if ((data[2].toInt() and 0x80) shr 7 == 1){
            // The first byte is passed raw; the remaining three are unsigned.
            userInfo = UserInfo(data[pos],
                data[pos + 1].toUByte().toInt(),
                data[pos + 2].toUByte().toInt(),
                data[pos + 3].toUByte().toInt()
            )

            pos += 4
        }

        // data[3] uses only bits 0 to 2; higher bits are ignored here and in setFrameVariableSize.
        if ((data[3].toInt() and 0x01) shr 0 == 1){
            // Ten bytes: an enable byte, five unsigned bytes, a 3-byte value at offsets 6..8 via
            // toLong, and one more unsigned byte; the sedentary section has the same layout.
            drinkRemind = DrinkRemind(data[pos].toInt() == 1, data[pos + 1].toUByte().toInt(), data[pos + 2].toUByte().toInt(), data[pos + 3].toUByte().toInt(),
                data[pos + 4].toUByte().toInt(), data[pos + 5].toUByte().toInt(), DataTransformUtil.toLong((data.subList(pos + 6, pos + 9).toByteArray())),
                data[pos + 9].toUByte().toInt()
            )

            pos += 10
        }

        if ((data[3].toInt() and 0x02) shr 1 == 1){
            sedentaryRemind = SedentaryRemind(data[pos].toInt() == 1, data[pos + 1].toUByte().toInt(), data[pos + 2].toUByte().toInt(), data[pos + 3].toUByte().toInt(),
                data[pos + 4].toUByte().toInt(), data[pos + 5].toUByte().toInt(), DataTransformUtil.toLong((data.subList(pos + 6, pos + 9).toByteArray())),
                data[pos + 9].toUByte().toInt()
            )

            pos += 10
        }

        // Last section, so pos is not advanced after it.
        if ((data[3].toInt() and 0x04) shr 2 == 1){
            bloodOxygenDetectSetting = BloodOxygenDetectSetting(
                data[pos].toInt() == 1,
                data[pos + 1].toUByte().toInt(), data[pos + 2].toUByte().toInt(), data[pos + 3].toUByte().toInt(), data[pos + 4].toUByte().toInt(),
                DataTransformUtil.toInt((data.subList(pos + 5, pos + 8).toByteArray())),
                data[pos + 8].toInt() == 1
            )
        }
    }

    /**
     * Shows the three counts but not the list contents; sections whose flags were clear print as
     * null.
     */
    override fun toString(): String {
        return "settingDataInfo(\n" +
                "femalePhysCycNumber = $femalePhysCycNumber\n" +
                "alarmClockNumber = $alarmClockNumber\n" +
                "sportTargetNumber = $sportTargetNumber\n" +
                "unitSetting = $unitSetting\n" +
                "gestureSetting = $gestureSetting\n" +
                "remindMode = $remindMode\n" +
                "heartRateDetectSetting = $heartRateDetectSetting\n" +
                "raiseWristScreenOnSetting = $raiseWristScreenOnSetting\n" +
                "bloodPressureDetectSetting = $bloodPressureDetectSetting\n" +
                "doNotDisturbSetting = $doNotDisturbSetting\n" +
                "userInfo = $userInfo\n" +
                "drinkRemind = $drinkRemind\n" +
                "sedentaryRemind = $sedentaryRemind\n" +
                "bloodOxygenDetectSetting = $bloodOxygenDetectSetting)"
    }

    /**
     * The companion supplies the frame-size hooks and holds mVariableSize, which is shared by
     * every SettingDataModel rather than kept per instance.
     */
    companion object:DynamicLongDataFeature<SettingDataModel>() {
        override fun getInstance(data: List<Byte>): SettingDataModel {
            return SettingDataModel(data)
        }

        override fun getFrameConstantSize(): Int {
            return 4
        }

        override fun getVariableFlagLen(): Int = 4

        /**
         * Body length in bytes after the 4-byte header, for the latest header passed to
         * setFrameVariableSize; the constructor reads it.
         */
        var mVariableSize = 0

        override fun setFrameVariableSize(byteList: List<Byte>) {
            // Reset first so a flag list of the wrong length leaves the size at 0 instead of
            // keeping the previous frame's total.
            mVariableSize = 0
            if (byteList.size == variableFlagLen){
                // Example: header 0x21, 0x03, 0x09, 0x01 gives 1×7 + 2×9 + 3×5 = 40 for the
                // records, 6 + 9 for bits 0 and 3 of byte 2, and 10 for bit 0 of byte 3, so
                // mVariableSize is 65 and getFrameSize returns 69.
                mVariableSize += (byteList[0].toInt() and 0x0F) * 7
                mVariableSize += ((byteList[0].toInt() and 0xF0) shr 4) * 9

                mVariableSize += (byteList[1].toInt() and 0xFF) * 5

                // Each addition here must equal the cursor step of the matching section in init; a
                // mismatch shifts every later section.
                if ((byteList[2].toInt() and 0x01) shr 0 == 1){
                    mVariableSize += 6
                }

                if ((byteList[2].toInt() and 0x02) shr 1 == 1){
                    mVariableSize += 2
                }

                if ((byteList[2].toInt() and 0x04) shr 2 == 1){
                    mVariableSize += 1
                }

                if ((byteList[2].toInt() and 0x08) shr 3 == 1){
                    mVariableSize += 9
                }

                if ((byteList[2].toInt() and 0x10) shr 4 == 1){
                    mVariableSize += 5
                }

                if ((byteList[2].toInt() and 0x20) shr 5 == 1){
                    mVariableSize += 9
                }

                if ((byteList[2].toInt() and 0x40) shr 6 == 1){
                    mVariableSize += 5
                }

                if ((byteList[2].toInt() and 0x80) shr 7 == 1){
                    mVariableSize += 4
                }

                if ((byteList[3].toInt() and 0x01) shr 0 == 1){
                    mVariableSize += 10
                }

                if ((byteList[3].toInt() and 0x02) shr 1 == 1){
                    mVariableSize += 10
                }

                // Counted even though init does not advance pos after this section, since its
                // bytes are still part of the frame.
                if ((byteList[3].toInt() and 0x04) shr 2 == 1){
                    mVariableSize += 9
                }
            }
        }

        /**
         * Total frame length including the header; it reflects only the header last given to
         * setFrameVariableSize.
         */
        override fun getFrameSize(): Int = getFrameConstantSize() + mVariableSize
    }
}
