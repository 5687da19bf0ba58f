/*
 * Receives callbacks from a positioning SDK. offerLog decodes log lines and queues them, while
 * rtcm counts correction messages, logs them with a hex dump and forwards each one to the handler
 * registered in RtcmCallbacks. startLogWriter starts a background thread that deletes dated log
 * files seven or more days old and then appends queued lines to today's file. logQueue, rtcmCount
 * and logWriting are static, so every instance shares them.
 */
package com.cmcc.sy.hap.nav;

import android.util.Log;

import com.cmcc.sy.hap.inner.SdkLogger;
import com.cmcc.sy.hap.puzzle.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Queue;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 外部定位SDK回调接口
 *
 */

public class CallBackObj {

    /**
     * 日志标识
     */
    private static final String logTag = CallBackObj.class.getName();

    /**
     * RTCM 消息计数
     */
    private static AtomicLong rtcmCount = new AtomicLong(0);
    /**
     * Set once a writer thread has been started; startLogWriter checks it and returns early on
     * later calls.
     */
    private static AtomicBoolean logWriting = new AtomicBoolean();

    /**
     * 接收侧资料记录 - 日志对象队列
     */
    static Queue<String> logQueue = new LinkedBlockingQueue<>();

    /**
     * int -> hex 查找表
     */
    private static String hexDigits = "0123456789ABCDEF";


    public native static void printLog();

    /**
     * 接收侧 - 资料记录通知
     *
     * @param message 消息
     * @param len     长度
     */
    public void offerLog(byte[] message, int len) {

        // Null or empty arrays are dropped; the whole array is decoded regardless of len.
        if (message != null && message.length > 0) {
            String line = new String(message, Charset.forName("UTF-8"));
            Log.i(logTag, "SdkCLog=>" + line);
            logQueue.add(line);
        }
    }

    /**
     * 字节数据转换HexString
     *
     * @param bytes 数据的内存地址
     * @return 转换后的字符
     */
    static String bytesToHex(byte[] bytes) {
        // Each byte becomes two uppercase hex digits and a space, e.g. {0x1F, (byte) 0xA0} gives
        // "1F A0 " with a trailing space. Masking with 0xf0 before the shift keeps negative bytes
        // from sign-extending, so the index stays in 0..15.
        String str = "";
        if (bytes == null || bytes.length == 0) {
            return str;
        }
        for (int j = 0; j < bytes.length; j++) {
            String t =
                    String.valueOf(hexDigits.charAt((bytes[j] & 0xf0) >> 4)) + String.valueOf(hexDigits.charAt(bytes[j] & 0xf));
            str += t + " ";
        }
        return str;
    }


    /**
     * 差分校正消息回调
     *
     * @param message 差分校正消息
     * @param len     消息长度
     * @param type    类型
     */
    public void rtcm(byte[] message, int len, int type) {

        // Every call is counted, whatever its type, before any branching.
        rtcmCount.incrementAndGet();

        // Type 2001 is only reported as a login when len is under 50; every other type has its
        // bytes logged as text in the platform default charset.
        if (type == 2001) {

            if (len < 50)
                SdkLogger.info(logTag, "Login Success!");

        } else {
            try {
                String strRtcm = new String(message);
                SdkLogger.debug(logTag, strRtcm);
            } catch (Exception ex) {
                SdkLogger.error(logTag, ex.getMessage());
            }
        }

        SdkLogger.log(
                "rtcmReceiveTimes:" + rtcmCount.get() + ", " + "rtcm len:" + len + ", status:" + type);
        SdkLogger.log("rtcmData_hex:" + bytesToHex(message));

        // A registered callback takes precedence; the consumer is used only when no callback is
        // set, so one handler at most receives each message.
        if (RtcmCallbacks.getCallback() != null) {
            RtcmCallbacks.getCallback().rtcmConsumer(message, len, type);
        } else if (RtcmCallbacks.getConsumer() != null) {
            RtcmCallbacks.getConsumer().accept(message, len, type);
        }

    }


    /**
     * Zeroes the shared counter that rtcm reports as rtcmReceiveTimes.
     */
    public static void resetRtcmCount() {
        rtcmCount.set(0);
    }

    /**
     * Never returns: it first prunes old files and opens today's file, then polls the queue,
     * sleeping one second whenever it is empty. If opening the file fails, lines are still polled
     * but nothing is written.
     */
    private static void runLogWriter(String storageDir) {

        FileOutputStream sdkLogWriter = null;
        try {
            // File names carry the date as yyyy-MM-dd in GMT+8, so the day boundary follows that
            // zone, not the device's.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The time zone applies only to this formatter and calendar, not the whole process.
            TimeZone gmt8 = TimeZone.getTimeZone("GMT+8");
            sdf.setTimeZone(gmt8);

            Calendar ca = Calendar.getInstance(gmt8);
            ca.setTimeInMillis(System.currentTimeMillis());
            Date currentDate = ca.getTime();

            //清理7天前的原始log
            File dir = new File(storageDir);
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (File ft : files) {
                    if (ft.isFile() && TextUtil.startsWith(ft.getName(), "cmccAndroidSdkLog_")) {
                        String rawFileName = ft.getName();
                        rawFileName = TextUtil.replace(rawFileName, "cmccAndroidSdkLog_", "");
                        rawFileName = TextUtil.replace(rawFileName, ".txt", "");

                        try {
                            //时间戳移除分秒
                            ca.set(Calendar.MINUTE, 0);
                            ca.set(Calendar.SECOND, 0);
                            ca.set(Calendar.MILLISECOND, 0);
                            Date date1 = ca.getTime();
                            Date date2 = sdf.parse(rawFileName);

                            long diff = date1.getTime() - date2.getTime();
                            if (diff >= 7 * 24 * 60 * 60 * 1000) {
                                ft.delete();
                            }
                        } catch (Exception ex) {
                            // A file whose remaining name does not parse as a date is logged and
                            // left in place.
                            Log.e(logTag, ex.getMessage());
                        }
                    }
                }
            }

            // storageDir already ends with the slash added by startLogWriter.
            String rawLogPath = storageDir + "cmccAndroidSdkLog_" + sdf.format(currentDate) + ".txt";
            File _f = new File(rawLogPath);
            if (!_f.exists()) {
                _f.createNewFile();
            }

            // Append mode keeps lines written earlier on the same day.
            sdkLogWriter = new FileOutputStream(_f, true);

        } catch (Exception ex) {
            Log.e(logTag, ex.getMessage());
        }

        while (true) {

            if (logQueue.isEmpty()) {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception ex) {
                    Log.e(logTag, ex.getMessage());
                }
                continue;
            }
            String lineToAppend = logQueue.poll();

            Log.d(logTag, "lineToAppend=>" + lineToAppend);

            try {

                if (sdkLogWriter != null)
                    sdkLogWriter.write(lineToAppend.getBytes());

            } catch (Exception ex) {
                Log.e(logTag, ex.getMessage());
            }
        }
    }

    static void startLogWriter(String workingDir) {
        // An empty workingDir (as TextUtil.isEmpty judges it) returns before logWriting is set, so
        // a later call with a usable directory can still start the writer.
        if (TextUtil.isEmpty(workingDir))
            return;
        if (logWriting.get())
            return;
        logWriting.set(true);

        String storageDir = workingDir + "/";
        // The executor's only thread stays busy for the life of the process because runLogWriter
        // loops forever.
        Executors.newSingleThreadExecutor().execute(() -> runLogWriter(storageDir));
    }

}
