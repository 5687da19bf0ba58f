/*
 * Downloads files over HTTP with one shared OkHttp client, running each request synchronously on
 * the caller's thread and streaming the body to disk through save. download registers its Call in
 * the static CALLS map under its url, so another thread can test it with callIsExecuted or stop it
 * with cancelCall, and it reports through a DownloadListener. downloadWithoutCheck and
 * downloadTransObs instead return a boolean and write any error text into the caller's
 * StringBuffer; downloadTransObs first passes the url through MediaInterface and downloads the
 * address that comes back.
 */
package com.garralin.cloudquery_leader.net.download;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.net.interf.MediaInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载。下载在调用线程上同步进行，同一地址的下载可用 cancelCall 取消。
 */
public class DownloadManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile DownloadManager instance;
    //正在下载的地址和请求
    private static final Map<String, Call> CALLS = new ConcurrentHashMap<>();

    private final OkHttpClient mClient;
    /**
     * Set by getInstance(Context) from the last non-null context; when it is null,
     * downloadTransObs falls back to SurveyApp.mContext.
     */
    private Context mContext;

    private DownloadManager() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public static DownloadManager getInstance(Context context) {
        DownloadManager manager = getInstance();
        if (context != null) {
            manager.mContext = context.getApplicationContext();
        }
        return manager;
    }

    //该地址是否正在下载
    public static boolean callIsExecuted(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Call call = CALLS.get(url);
        return call != null && call.isExecuted() && !call.isCanceled();
    }

    //取消该地址的下载
    public static void cancelCall(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Call call = CALLS.get(url);
        if (call != null) {
            call.cancel();
        }
    }

    //文件大小，取不到时返回 0
    public long getContentLength(String url) {
        // A HEAD request fetches only the headers; a non-2xx status, a missing header, an
        // unparsable value or a network error all yield 0.
        Request request = new Request.Builder().url(url).head().build();
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return 0;
            }
            String length = response.header("Content-Length");
            return TextUtils.isEmpty(length) ? 0 : Long.parseLong(length);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 下载 url 到 dir/fileName，结束前不返回
     */
    public void download(String url, String dir, String fileName, DownloadListener listener) {
        Call call;
        try {
            // Building the request throws for a malformed url, which is reported through onFail
            // before anything is put in CALLS.
            call = mClient.newCall(new Request.Builder().url(url).build());
        } catch (Exception e) {
            listener.onFail(e);
            return;
        }
        CALLS.put(url, call);
        try {
            save(call, new File(dir, fileName), listener);
            listener.onSuccess();
        } catch (IOException e) {
            // cancelCall makes execute or the stream read throw IOException, so the canceled flag
            // tells a cancel apart from a real failure.
            if (call.isCanceled()) {
                listener.onCancel();
            } else {
                listener.onFail(e);
            }
        } finally {
            // The two-argument remove deletes the entry only if it still maps to this call, so a
            // newer download of the same url keeps its entry.
            CALLS.remove(url, call);
        }
    }

    /**
     * 先向服务器换取云存储文件的临时访问地址，再下载到 dir/fileName
     */
    public boolean downloadTransObs(String url, String dir, String fileName, StringBuffer strErr) {
        Context context = mContext != null ? mContext : SurveyApp.mContext;
        String realUrl = url;
        StringBuffer lookupErr = new StringBuffer();
        // Without a context or with an empty url, the original url is downloaded unchanged.
        if (context != null && !TextUtils.isEmpty(url)) {
            realUrl = MediaInterface.getInstance(context).getThumbnailUrl(url, 0, 0, lookupErr);
        }
        //换取地址失败时仍用原地址下载，下载也失败时报换取地址的错误
        if (downloadWithoutCheck(realUrl, dir, fileName, strErr)) {
            return true;
        }
        if (lookupErr.length() > 0) {
            strErr.setLength(0);
            strErr.append(lookupErr);
        }
        return false;
    }

    /**
     * 直接下载 url 到 dir/fileName
     */
    public boolean downloadWithoutCheck(String url, String dir, String fileName, StringBuffer strErr) {
        // strErr is cleared first, so on true it is empty and on false it holds only this
        // attempt's error.
        strErr.setLength(0);
        if (TextUtils.isEmpty(url)) {
            strErr.append("下载地址为空");
            return false;
        }
        try {
            Call call = mClient.newCall(new Request.Builder().url(url).build());
            // A null listener skips progress reporting, and this call is never put in CALLS, so
            // cancelCall cannot reach it.
            save(call, new File(dir, fileName), null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
    }

    private void save(Call call, File file, DownloadListener listener) throws IOException {
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("下载失败：" + response.code() + " " + response.message());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("下载失败：没有内容");
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // contentLength is -1 when the server sends no length; progress then stays at 0, so
            // onProgress fires only once, after the first chunk.
            long total = body.contentLength();
            long current = 0;
            int lastProgress = -1;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    current += len;
                    if (listener != null) {
                        // Integer percent, reported only when it changes: with total 200000 and
                        // 65536 bytes read, 65536 * 100 / 200000 gives 32.
                        int progress = total > 0 ? (int) (current * 100 / total) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            listener.onProgress(progress, current, total);
                        }
                    }
                }
            } catch (IOException e) {
                // A partly written file is deleted before the error is rethrown; an HTTP error
                // status throws earlier, before any file is opened.
                file.delete();
                throw e;
            }
        }
    }
}
