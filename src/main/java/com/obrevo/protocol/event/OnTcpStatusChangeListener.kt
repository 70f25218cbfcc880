package com.obrevo.protocol.event

import com.obrevo.protocol.utils.FileTransfer

/**
 * TCP-side listener; its status codes reuse the same numbers as OnStatusChangeListener.
 */
interface OnTcpStatusChangeListener {

    fun statusChange(statusCode: Int)
    fun onHugeDataSendPercent(function: Byte, percent: Int)

    /**
     * Notify remote sent to us one file, focus on it when we finish receiving the file.
     *
     * @param filePath
     * @param fileTranser
     */

    fun onFileReceived(filePath: String, fileTranser: FileTransfer)

    companion object {
        // Kept equal to OnStatusChangeListener.STATUS_CONNECT and STATUS_DISCONNECT so one handler
        // can read either.
        const val STATUS_CONNECT = 100
        const val STATUS_DISCONNECT = 101

        /**
         * Remote's operation status.
         */

        const val STATUS_PHONE_SCREEN_ON = 201
        // Matches OnStatusChangeListener.STATUS_PHONE_SCREEN_OFF.
        const val STATUS_PHONE_SCREEN_OFF = 202
    }
}
