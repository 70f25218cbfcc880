package obrevo.sdk.spp.event

import com.obrevo.protocol.model.BloodOxygen
import com.obrevo.protocol.model.BloodPressure
import com.obrevo.protocol.utils.FileTransfer

/**
 * Callbacks from the SPP link: connection status (100 connected, 101 disconnected, 2xx reports),
 * command results, realtime readings, dialling, huge-data progress and received files.
 */
interface OnSppStatusChangeListener {
    fun statusChange(status: Int)

    fun statusCommandExecuteResult(code: Byte, result: Int)

    fun onRealtimeReportBloodPressure(bloodPressure: BloodPressure)

    fun onRealtimeReportHeartRate(heartRate: Int)

    fun onRealtimeReportBloodOxygen(bloodOxygen: BloodOxygen)

    fun onDail(dailNumber: String)

    fun onHugeDataSendPercent(functionCode: Byte, percent: Int)

    fun onFileReceived(filePath: String, fileTransfer: FileTransfer)
}
