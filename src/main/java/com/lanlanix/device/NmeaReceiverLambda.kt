/*
 * Runnable forwarding one stored NMEA sentence, with CRLF appended, to the device's NMEA listener
 * if set.
 */
package com.lanlanix.device

class NmeaReceiverLambda(private val device: CompatBluetoothDevice, private val sentence: String) : Runnable {
    override fun run() {
        device.nmeaListener?.onReceiveNMEA(sentence + "\r\n")
    }
}
