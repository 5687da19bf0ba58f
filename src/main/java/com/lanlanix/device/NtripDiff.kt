/*
 * Streams NTRIP correction bytes to dataListener, connecting lazily from the GGA sentences given
 * to onMessage. With no live connection and all credentials set, a sentence launches connectJob,
 * which sends a Basic-auth GET, relays the newest GGA at most once a second, checks the first
 * reply chunk, then reads bytes indefinitely while updating stationLocation. Errors report 3102
 * and cancel the job so the next onMessage reconnects; stop2 empties host, blocking reconnects.
 */
package com.lanlanix.device

import android.util.Base64
import com.lanlanix.device.uitl.LogUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import java.io.EOFException
import java.net.Socket

class NtripDiff(
    ip: String,
    private val port: Int,
    private val account: String,
    private val password: String,
    private val mountPoint: String,
    private val mode: Int,
    sn: String?,
    listener: (Int, String) -> Unit,
) : DiffBase(sn, mode, listener) {

    /**
     * Mutable so stop2 can clear it; an empty host fails the check in onMessage and prevents
     * reconnecting.
     */
    private var host = ip
    private var connectJob: Job? = null

    /**
     * Conflated: only the newest GGA waits, so sentences at 0.2, 0.5 and 0.8 s during the sender's
     * 1 s pause leave just the 0.8 s one to send.
     */
    private val ggaChannel = Channel<String>(Channel.CONFLATED)


    override fun stop2() {
        super.stop2()
        host = ""
        connectJob?.cancel()
        connectJob = null
    }

    override fun onMessage(gga: String) {
        // Sentences with two empty fields in a row are dropped before they can start a connection
        // or be queued.
        if (gga.contains(",,,")) return
        if (connectJob == null || connectJob?.isCancelled == true) {
            if (host.isNotEmpty() && mountPoint.isNotEmpty() && account.isNotEmpty() && password.isNotEmpty()) {
                connectJob = CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {
                    try {
                        val auth = account.plus(":").plus(password)
                        val encode: String =
                            Base64.encodeToString(auth.toByteArray(), Base64.NO_WRAP)
                        val socket2 =
                            Socket(host, port)
                        // Closing the socket when the job completes or is cancelled also breaks a
                        // blocking read, which does not itself respond to coroutine cancellation.
                        coroutineContext[Job]?.invokeOnCompletion { runCatching { socket2.close() } }
                        // A read blocking longer than 10 s throws, landing in the catch below and
                        // reporting 3102.
                        socket2.soTimeout = 10000
                        if (socket2.isConnected) {
                            var request2 = ""
                            request2 += "GET /$mountPoint HTTP/1.0\r\n"
                            request2 += "User-Agent: NTRIP GNSSInternetRadio/1.4.10\r\n"
                            request2 += "Accept: */*\r\n"
                            request2 += "Connection: close\r\n"
                            request2 += "Authorization: Basic $encode\r\n"
                            request2 += "\r\n"
                            val output =
                                socket2.getOutputStream()
                            output.write(
                                request2.plus("\r\n").toByteArray()
                            )
                            output.flush()
                            // Child of connectJob, so it ends with it; a failed write cancels the
                            // parent, whose completion handler then closes the socket.
                            launch(Dispatchers.IO) {
                                for (item in ggaChannel) {
                                    ensureActive()
                                    try {
                                        output.write(item.plus("\r\n").toByteArray())
                                        output.flush()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        connectJob?.cancel()
                                    }
                                    //1秒发一条 gga
                                    delay(1000)
                                }
                            }

                            //获得socket返回结果
                            var until = ByteArray(0)
                            // Gathers the first reply chunk: one blocking byte plus whatever is
                            // already buffered, e.g. 15 available bytes give a 16-byte array. A
                            // zero-length read returns 0, so this usually ends after one pass.
                            while (true) {
                                ensureActive()
                                val stream =
                                    socket2.getInputStream()
                                val first = stream.read()
                                if (first < 0) {
                                    throw EOFException()
                                }
                                val ret = stream.available()
                                until = ByteArray(ret + 1)
                                until[0] = first.toByte()
                                val read = stream.read(until, 1, ret)
                                if (read >= 0) {
                                    break;
                                }
                            }

                            val result = String(until)
                            if (result.contains("200")) {
                                LogUtil.i("ntrip login 200")
                            }
                            // stop2 cancels this very job and empties host, so no reconnect
                            // follows the 401 reply reported as 3101.
                            if (result.contains("401")) {
                                listener.invoke(3101, "账号或密码错误")
                                this@NtripDiff.stop2()
                                return@launch
                            }
                            while (true) {
                                ensureActive()
                                val stream =
                                    socket2.getInputStream()
                                // Asks for at least one byte so the call blocks when nothing is
                                // buffered; with 512 bytes available it asks for 512.
                                val ret = maxOf(stream.available(), 1)
                                val buffer = ByteArray(ret)
                                val run = stream.read(buffer, 0, ret)
                                if (run < 0) {
                                    throw EOFException()
                                }
                                val data = buffer.copyOf(run)
                                if (run > 0) {
                                    val location = JniImp.INSTANCE.parseStationLocation(data)
                                    if (location != null) {
                                        stationLocation = location
                                    }
                                    dataListener?.invoke(data)
                                    if (LogUtil.isShowLog()) {
                                        LogUtil.i("Ntrip result ${String(data)}")
                                    }
                                }

                            }
                        }
                    } catch (e: Exception) {
                        // If the exception came from cancellation, e.g. stop2 closing the socket,
                        // this rethrows, so 3102 is reported only for a still-active job.
                        ensureActive()
                        e.printStackTrace()
                        listener.invoke(3102, "连接断开")
                        connectJob?.cancel()
                    }
                }
            }
        }

        // Queued even while connecting; on the conflated channel this replaces any unsent
        // sentence.
        ggaChannel.trySend(gga)
    }


    override fun getType(): Int {
        return mode
    }
}
