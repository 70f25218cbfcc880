/*
 * Models an app notification or call event to push to the device and turns it into a frame with
 * one type byte, a three-byte length and then the content bytes. The type comes from the companion
 * constants. Call events sit at the top of the byte range and apps count upward from 0x01.
 * toSendCommand builds the frame from the two properties.
 */
package com.obrevo.protocol.model

import com.obrevo.protocol.utils.DataTransformUtil

/**
 * 终端下发的APP消息提醒信息
 * infoType 1字节，参考消息类型，[APP_REMIND_INFO_TYPE_xxx]
 * infoContent 变长，消息内容
 */
data class APPRemindInfo(val infoType: Byte,
                         val infoContent: String)
{
    /**
     * Call events use 0xfd to 0xff, which are -3, -2 and -1 as signed Kotlin bytes, so they never
     * overlap the app types counting up from 0x01.
     */
    companion object
    {
        /**
         * 来电事件
         */
        const val APP_REMIND_INFO_TYPE_CALL_REJECTED: Byte = 0xfd.toByte()
        const val APP_REMIND_INFO_TYPE_CALL_ANSWERED: Byte = 0xfe.toByte()
        const val APP_REMIND_INFO_TYPE_CALL_IN: Byte = 0xff.toByte()

        const val APP_REMIND_INFO_TYPE_QQ: Byte = 0x01
        const val APP_REMIND_INFO_TYPE_WECHAT: Byte = 0x02
        const val APP_REMIND_INFO_TYPE_SHORT_MESSAGE: Byte = 0x03
        const val APP_REMIND_INFO_TYPE_OTHER_MESSAGE: Byte = 0x04
        const val APP_REMIND_INFO_TYPE_FACEBOOK: Byte = 0x05
        const val APP_REMIND_INFO_TYPE_TWITTER: Byte = 0x06
        const val APP_REMIND_INFO_TYPE_WHATSAPP: Byte = 0x07
        const val APP_REMIND_INFO_TYPE_SKYPE: Byte = 0x08
        const val APP_REMIND_INFO_TYPE_FACEBOOK_MESSENGER: Byte = 0x09
        const val APP_REMIND_INFO_TYPE_HANGOUTS: Byte = 0x0a
        const val APP_REMIND_INFO_TYPE_LINE: Byte = 0x0b
        const val APP_REMIND_INFO_TYPE_LINKED_IN: Byte = 0x0c
        const val APP_REMIND_INFO_TYPE_INSTAGRAM: Byte = 0x0d
        const val APP_REMIND_INFO_TYPE_VIBER: Byte = 0x0e
        const val APP_REMIND_INFO_TYPE_KAKAOTALK: Byte = 0x0f
        const val APP_REMIND_INFO_TYPE_VKONTAKE: Byte = 0x10
        const val APP_REMIND_INFO_TYPE_SNAPCHAT: Byte = 0x11
        const val APP_REMIND_INFO_TYPE_GOOGLE_PLUS: Byte = 0x12
        const val APP_REMIND_INFO_TYPE_GMAIL: Byte = 0x13
        const val APP_REMIND_INFO_TYPE_FLICKR: Byte = 0x14
        const val APP_REMIND_INFO_TYPE_TUMBLR: Byte = 0x15
        const val APP_REMIND_INFO_TYPE_PINTEREST: Byte = 0x16
        const val APP_REMIND_INFO_TYPE_YOUTUBE: Byte = 0x17
    }

    /**
     * 转为下发的指令
     */
    fun toSendCommand(): ByteArray
    {
        // String.toByteArray defaults to UTF-8, so the length field counts encoded bytes rather
        // than characters: "你好" gives 6, not 2.
        val bytes = infoContent.toByteArray()
        val commandList = mutableListOf<Byte>()
        //type 1字节
        commandList.add(infoType)
        //length 3字节
        commandList += DataTransformUtil.toByteArray(bytes.size, 3).toList()
        //content
        commandList += infoContent.toByteArray().toList()
        // For "你好" the frame is 1 + 3 + 6 = 10 bytes, because the content is encoded again with
        // the same default charset.
        return commandList.toByteArray()
    }

}
