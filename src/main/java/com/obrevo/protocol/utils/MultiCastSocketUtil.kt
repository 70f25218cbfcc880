/*
 * Runs one-shot UDP multicast exchanges on new background threads. startServer joins MULTICAST_IP
 * on PORT, waits for one datagram, logs it as UTF-8 and closes the socket. startSend sends the
 * text hello to the given group address three times, opening and closing a new socket for each
 * send. Errors are only logged, so callers get no result back.
 */
package com.obrevo.protocol.utils

import android.util.Log
import java.io.IOException
import java.net.DatagramPacket
import java.net.InetAddress
import java.net.MulticastSocket
import java.nio.charset.StandardCharsets

/**
 * 功能：<br>
 *
 * 描述：
 * 1、socket通信<br>
 *
 */
object MultiCastSocketUtil {

    var TAG = "MultiCastSocketUtil"

    var MULTICAST_IP = "239.0.0.155"
    var PORT = 8121

    fun startServer() {
        //组播接收
        Thread {
            val data = ByteArray(512)
            try {
                val multicastSocket = MulticastSocket(PORT)
                val address = InetAddress.getByName(MULTICAST_IP)
                multicastSocket.joinGroup(address)
                // Only the first 100 bytes of the 512-byte buffer are given to the packet, so a
                // longer datagram is cut to 100 bytes.
                val packet = DatagramPacket(data, 100)
                // receive blocks this thread until a packet arrives.
                multicastSocket.receive(packet)
                // All 512 buffer bytes are decoded, including any trailing zero bytes after the
                // received data.
                val s = String(data, StandardCharsets.UTF_8)
                Log.d(TAG, "rev: $s")
                multicastSocket.close()
            } catch (e: Exception) {
                Log.i(TAG, "rev error:$e")
                e.printStackTrace()
            }
        }.start()
    }

    fun startSend(ip : String?) {
        //组播发送
        Thread {
            for (i in 0..2){
                try {
                    val multicastSocket = MulticastSocket(PORT)
                    val address = InetAddress.getByName(ip)
                    val str = "hello"
                    val bytes = str.toByteArray(charset("utf-8"))
                    multicastSocket.joinGroup(address)
                    // A time-to-live of 4 limits the packet to four router hops.
                    multicastSocket.timeToLive = 4
                    val packet = DatagramPacket(bytes, bytes.size, address, PORT)
                    multicastSocket.send(packet)
                    Log.i(TAG, "startSend success")
                    multicastSocket.close()
                } catch (e: IOException) {
                    Log.i(TAG, "startSend error:$e")
                    e.printStackTrace()
                }
            }
        }.start()
    }
}
