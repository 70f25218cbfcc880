package com.obrevo.protocol.event

import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.model.PhoneCloneInfo
import com.obrevo.protocol.model.Support5GAndMac
import com.obrevo.protocol.model.WifiInfo

/**
 * Callbacks from the BLE link; codes passed to statusChange are grouped by hundreds in the
 * companion object.
 */
interface OnStatusChangeListener {
    /**
     * Notify connection status.
     *
     * @param statusCode one of the STATUS_ codes
     */
    fun statusChange(statusCode: Int)

    /**
     * Notify the result code of a command executed for the given function.
     *
     * @param function
     * @param resultCode
     */
    fun statusCommandExecuteResult(function: Byte, resultCode: Int)

    /**
     * Notify realtime blood pressure.
     *
     * @param bloodPressure
     */
    fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure)

    /**
     * Notify realtime heart rate.
     *
     * @param heartRate
     */
    fun onRealtimeReportHeartRate(heartRate: Int)

    /**
     * Notify realtime blood oxygen.
     *
     * @param bloodOxygen
     */
    fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen)

    /**
     * Spelling of dail is kept as declared; implementations must override this exact name.
     */
    fun onDail(dailNumber: String)

    /**
     * Reports send progress of a large transfer for the given function code.
     */
    fun onHugeDataSendPercent(function: Byte, percent: Int)

    /**
     * Notify remote whether support 5G wifi connection as well as current mac address.
     *
     * @param support5GAndMac
     */
    fun onWifiInfoAndSupport5GAndMac(support5GAndMac: Support5GAndMac, wifiInfo: WifiInfo)

    /**
     * Notify remote wifi event change as well as some details include current wifi that connected
     * to, current SSID info.
     *
     * @param wifiInfo
     */
    fun onWifiEventChange(wifiInfo: WifiInfo)

    /**
     * get phone clone info
     *
     * @param phoneCloneInfo
     */
    fun onPhoneCloneInfo(phoneCloneInfo: PhoneCloneInfo)

    /**
     * get tcp server port number
     *
     * @param portNumber
     */
    fun onPortNumber(portNumber: Int)

    /**
     * Request watch to tell us which port and remote IP address it want to use for the tcp
     * connection.
     */
    fun onRequestPortInfo(callback: (port: Int, function: Int) -> Unit)

    /**
     * Codes grouped by range: 1xx link state, 2xx remote actions, 3xx remote requests, 5xx remote
     * events.
     */
    companion object {

        /**
         * Notify connection status code.
         */

        const val STATUS_CONNECT = 100
        // Values must stay distinct across groups since all travel through one Int status code.
        const val STATUS_DISCONNECT = 101
        const val STATUS_SERVICES_DISCOVERED_SUCCESS = 102
        const val STATUS_DESCRIPTOR_WRITE_SUCCESS = 103

        /**
         * Remote's operation status.
         */

        const val STATUS_CALL_IN_REJECT = 200
        const val STATUS_PHONE_SCREEN_ON = 201
        const val STATUS_PHONE_SCREEN_OFF = 202
        const val STATUS_CLOSE_FIND_PHONE = 203
        const val STATUS_TAKE_PHOTO = 204
        const val STATUS_EXIT_TAKE_PHOTO = 205
        const val STATUS_FIND_PHONE = 206

        // Sits outside the contiguous 200..206 range, so range checks on remote actions would miss
        // it.
        const val STATUS_COMMAND_EXECUTE_FAIL = 218

        /**
         * Remote asks us some wifi related information.
         */

        const val REMOTE_ASK_US_CURRENT_WIFI_CONNECT_INFO = 300
        // Values 300..311 are sequential; appending new requests should keep them unique.
        const val REMOTE_ASK_US_THE_FOLLOWING_WIFI_CONNECT_TYPE = 301
        const val REMOTE_ASK_US_MAC_ADDRESS = 302
        const val REMOTE_ASK_US_IP_ADDRESS = 303
        const val REMOTE_ASK_US_IS_SUPPORT_5G = 304
        const val REMOTE_ASK_US_FREQUENCY = 305
        const val REMOTE_ASK_US_SSID_INFO = 306
        const val REMOTE_ASK_US_SUPPORT5G_AND_MAC = 307
        const val REMOTE_ASK_US_P2P_INFO = 308
        const val REMOTE_ASK_US_WIFI_INFO_AND_SUPPORT5G_AND_MAC = 309
        const val REMOTE_ASK_US_PHONE_CLONE_INFO = 310

        /**
         * Remote asks us the port number.
         */

        const val REMOTE_ASK_US_PORT_NUMBER = 311


        /**
         * Remote event notifying.
         */

        const val REMOTE_NOTIFY_EVENT = 500
        // The 5xx event codes form one consecutive block starting at REMOTE_NOTIFY_EVENT.
        const val REMOTE_ACCEPT_EVENT = 501
        const val REMOTE_REJECT_EVENT = 502
        const val REMOTE_CANCEL_EVENT = 503
        const val REMOTE_DISCONNECT_EVENT = 504
        const val REMOTE_REQCON_EVENT = 505

    }
}
