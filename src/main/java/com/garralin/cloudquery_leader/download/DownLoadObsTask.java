/*
 * Runs on its own thread to fetch one file into dirPath in two phases. First it sends strUrl as
 * the sourceUrl query parameter to a fixed lookup endpoint and, when the JSON reply has status OK,
 * takes its data field as the address to download; a non-200 reply or a non-OK status ends the
 * task with onError, while any exception in that phase falls back to strUrl itself. The second
 * phase downloads with OkHttp into fileName plus .tmp, posting the running byte count to the
 * listener through ThreadUtil.runOnUiThread. When that count matches Content-Length, or the length
 * is unknown, the temporary file replaces fileName and onFinished is posted.
 */
package com.garralin.cloudquery_leader.download;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class DownLoadObsTask extends Thread {

    private String strUrl;
    private String dirPath;
    private String fileName;
    /**
     * Name of the partial file in dirPath; the body is written here and renamed to fileName only
     * after a complete download.
     */
    private String tempFileName;
    private OnProgressListener listener;

    private String tran = "http://203.0.113.19:8095/landCloudWork/tempUrl/getUrl.action";

    public DownLoadObsTask(String strUrl, String dirpath,  String filename , OnProgressListener listener) {

        this.strUrl = strUrl;
        this.dirPath = dirpath;
        this.fileName = filename;
        this.tempFileName = filename + ".tmp";
        this.listener = listener;
    }

    private String getUrlKey(HttpURLConnection conn) {
        if (null == conn || null == conn.getURL()) {
            return "";
        }

        URL url = conn.getURL();
        String urlStr = url.toString();
        String prefixStr = SurveyLogic.getUrlPrefix();
        if (null != urlStr && null != prefixStr &&urlStr.contains(prefixStr)) {
            return SurveyLogic.getUrlPrefix();
        }

        if (url.getPort() == -1) {
            return (url.getProtocol() + "://" + url.getHost());
        } else {
            return (url.getProtocol() + "://" + url.getHost() + ":" + url.getPort());
        }
    }
    /**
     * Reads the whole stream as UTF-8 and concatenates the lines; readLine drops the line
     * terminators, so a multi-line reply comes back as one line, which still parses as JSON.
     */
    private String is2String(InputStream is ) throws Exception
    {
        BufferedReader in ;
        StringBuffer sb;
        in = new BufferedReader(new InputStreamReader(is, "utf-8"));
        sb = new StringBuffer();
        String str = "";
        while ((str = in.readLine()) != null)
        {
            sb.append(str);
        }
        in.close();
        return sb.toString();
    }
    @Override
    public void run() {
        super.run();

        // 地址为空时直接返回
        if (null == strUrl) {
            return;
        }

        String url = null;
        try {
            // Uri.encode percent-encodes strUrl so its own ?, & and / characters stay inside the
            // single sourceUrl value.
            String newUrl = tran+"?sourceUrl="+android.net.Uri.encode(strUrl);
            URL requestUrl = new URL(newUrl);
            HttpURLConnection conn = (HttpURLConnection) requestUrl.openConnection();
            conn.setRequestMethod("GET");

            conn.setConnectTimeout(3000); // 连接超时时间
            conn.setReadTimeout(3000);
            conn.setDoInput(true);

            conn.connect();
            // A non-200 answer from the lookup ends the task here, after posting the HTTP reason
            // phrase, without trying strUrl directly.
            if (conn.getResponseCode() != 200) {
                // The anonymous Runnable can only capture a final local, hence the copy.
                final HttpURLConnection finalConn = conn;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onError(finalConn.getResponseMessage());

                        } catch (IOException e) {
                            e.printStackTrace();

                        }
                    }
                });
                return ;
            }

            InputStream is = conn.getInputStream();
            String str = is2String(is);
            is.close();
            conn.disconnect();

            final JSONObject jsonObject = new JSONObject(str);
            String jsonarray = jsonObject.getString("status");

            // Status is compared case-insensitively; on OK, data holds the address used in the
            // download phase. If data is missing, getString throws and the catch below leaves url
            // null.
            if ( jsonarray.equalsIgnoreCase("OK")) {
                url = jsonObject.getString("data");
            }
            else
            {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            listener.onError(jsonObject.getString("message"));
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
                return ;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
        try {

            Request request = new Request.Builder()
                    .url(TextUtils.isEmpty( url ) ? strUrl : url)
                    .get()
                    .build();
            // Redirects are turned off, so a 3xx reply is not isSuccessful() and is reported
            // through onError with its status message instead of being followed.
            OkHttpClient client = new OkHttpClient.Builder().followRedirects(false).followSslRedirects(false).cache(null).build();
            final Response response = client.newCall(request).execute();
            try {
            if (response.body() != null) {

                if (response.isSuccessful()) {
                    // 得到文件总长度
                    ResponseBody body = response.body();
                    // contentLength() is -1 when the server sends no length; the completion check
                    // below treats that as accepting any byte count.
                    long totalLength = body.contentLength();
                    InputStream is = body.byteStream();
                    long finishedLength = 0;
                    // 判断目录是否存在，不存在就创建
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // 在目录中创建文件
                    File file = new File(dirPath, fileName);
                    File tmpFile = new File(dirPath, tempFileName);
                    // A leftover .tmp from an earlier run is removed so writing always starts from
                    // an empty file; with offset fixed at 0 nothing is resumed.
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    // Mode rwd makes each write to the file content go synchronously to storage.
                    RandomAccessFile raf = new RandomAccessFile(tmpFile, "rwd");
                    try {
                    long offset = 0;
                    raf.seek(offset);
                    finishedLength += offset;


                    // 256 * 1024 = 262144 bytes read per call at most; read may return fewer.
                    final int bufferSize = 256 * 1024; // 256kb
                    byte[] b = new byte[bufferSize];
                    int len = 0;
                    while ((len = is.read(b)) != -1) {
                        raf.write(b, 0, len);
                        finishedLength += len;
                        // Each chunk posts its own snapshot of the count, so the listener sees
                        // increasing values even if earlier posts run late. The first argument is
                        // always 0.
                        final long finalFinishedLength = finishedLength;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (listener != null) {
                                        listener.updateProgress(0,totalLength, finalFinishedLength);
                                    }
                                }
                                catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    } finally {
                        // The file is closed before the rename below, including when a read or
                        // write throws.
                        raf.close();
                    }
                    // Example: Content-Length 1000 and 1000 bytes written renames; an unknown
                    // length (-1) renames whatever arrived. Any existing fileName is deleted first
                    // so the rename has a free target.
                    if (totalLength < 0 || finishedLength == totalLength) {
                        if (file.exists()) {
                            file.delete();
                        }
                        tmpFile.renameTo(file);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.onFinished();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                listener.onError(response.message());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.onError(response.message());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            } finally {
                // The response is closed on every path once it exists, releasing the connection
                // even when writing fails.
                response.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onError(e.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


}
