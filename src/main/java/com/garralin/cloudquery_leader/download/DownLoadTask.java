/*
 * Downloads strUrl into dirPath/fileName on its own thread, reporting through an
 * OnProgressListener via ThreadUtil.runOnUiThread. run first calls getLength, a separate GET that
 * records Content-Length in the totalLength field, then opens a second connection that asks for
 * that byte range, streams the body into a .tmp file and renames it over fileName only when the
 * byte count matches or no length was learned. A bad status or a short body becomes an IOException
 * whose message is posted to onError.
 */
package com.garralin.cloudquery_leader.download;

import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadTask extends Thread {

    private String strUrl = null;
    private boolean needChageObs = false;
    private String dirPath = null;
    private String fileName = null;
    private String tempFileName = null;
    /**
     * Stays 0 unless getLength saw a 200 with a positive Content-Length; 0 means the size is
     * unknown to run.
     */
    private long totalLength;
    /**
     * Running count of bytes written, read by the posted progress Runnables.
     */
    private long finishedLength = 0;
    private OnProgressListener listener;
    private StringBuffer strErr = new StringBuffer();
    /**
     * Error text shared with the posted onError Runnables, which read it when they run.
     */
    private String msg;

    public DownLoadTask(String strUrl, boolean needChageObs, String dirpath, String filename, OnProgressListener listener) {
        this.strUrl = strUrl;
        this.needChageObs = needChageObs;
        this.dirPath = dirpath;
        this.fileName = filename;
        this.tempFileName = filename + ".tmp";
        this.listener = listener;
    }
    public DownLoadTask(String strUrl, String dirpath, String filename, OnProgressListener listener) {
        this.strUrl = strUrl;
        this.dirPath = dirpath;
        this.fileName = filename;
        this.tempFileName = filename + ".tmp";
        this.listener = listener;
    }

    /**
     * Probes the server with a GET and stores the length only for a 200 reply with a positive
     * Content-Length; getContentLength() returns -1 for a missing length or one beyond the int
     * range, which leaves totalLength at 0. Every failure here is printed and swallowed so run
     * still proceeds.
     */
    private void getLength() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(3000); // 连接超时时间

            int totalLength = -1;
            int responseCode = -1;
            try {
                responseCode = conn.getResponseCode();
                if (responseCode == 200){
                    totalLength = conn.getContentLength();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (totalLength <= 0){
                return;
            }
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // 将http的长度保存
            this.totalLength = totalLength;
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(conn!=null){
                try {
                    conn.disconnect();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void run() {
        getLength();
        File dir = null;
        File file = null;
        File tFile = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        RandomAccessFile raf = null;
        long startTime;
        int bufLength = 128*1024;
        try {
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

                conn.setConnectTimeout(3000); // 连接超时时间

                dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = new File(dirPath, fileName);

                tFile = new File(dirPath, tempFileName);
                if (tFile.exists()) {
                    tFile.delete();
                }
                raf = new RandomAccessFile(tFile, "rwd");
                if (totalLength > 0) {
                    // With a known length the request asks for a range from byte 0; for 1000 bytes
                    // the header is bytes=0-1000. The header must be set before getResponseCode()
                    // sends the request.
                    conn.setRequestProperty("Range", "bytes=0-" + totalLength);
                }
                long offset = 0;
                raf.seek(offset);
                finishedLength += offset;

                int responseCode = conn.getResponseCode();
                LogUtils.i("haha","responsecode="+responseCode);
                // Both a full (200) and a partial (206) reply are accepted, since the Range header
                // may or may not be honoured.
                if (responseCode == 206 || responseCode == 200) {
                    startTime = System.currentTimeMillis();
                    // 将文件写入对象中
                    is = conn.getInputStream();
                    final int bufferSize = bufLength;

                    byte[] b = new byte[bufferSize];
                    int len = 0;
                    while ((len = is.read(b)) != -1) {
                        raf.write(b, 0, len);
                        finishedLength += len;
                        if (listener != null) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The Runnable reads the finishedLength field when it runs, so
                                    // it shows the count at that moment rather than when it was
                                    // posted.
                                    listener.updateProgress(0,totalLength, finishedLength);
                                }
                            });

                        }
                    }
                    // With an unknown length any size is accepted; otherwise, e.g. 700 of 1000
                    // bytes, the temporary file is deleted and an IOException carrying 700/1000
                    // goes to the catch.
                    if (totalLength <= 0 || finishedLength == totalLength) {
                        if (file.exists()) {
                            file.delete();
                        }
                        tFile.renameTo(file);
                        if (listener != null) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFinished();
                                }
                            });
                        }
                    } else {
                        tFile.delete();
                        throw new IOException("incomplete download: " + finishedLength + "/" + totalLength);
                    }
                } else {
                    // Other status codes surface through onError as responseCode=N.
                    throw new IOException("responseCode=" + responseCode);
                }

        } catch (Exception e) {
            e.printStackTrace();
            msg = e.getMessage();
            if (listener != null) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(msg);
                    }
                });
            }
        }finally{
            // Runs on success and failure: the connection is dropped and the temporary file handle
            // released, and a failure to close is reported through onError as well.
            if (conn!=null){
                conn.disconnect();
            }
            if (raf!=null){
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    msg = e.getMessage();
                    if (listener != null) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(msg);
                            }
                        });
                    }

                }
            }
        }
    }

}
