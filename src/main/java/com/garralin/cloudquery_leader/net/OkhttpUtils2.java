/*
 * Wraps one shared OkHttpClient in a lazily built singleton and turns each server call into an
 * RxJava Observable or Single. Nothing is sent until subscription; then the request is built and
 * enqueued, and the OkHttp callback pushes the result or error into the emitter. Most methods send
 * the same headers: User-Agent, Referer, a loginToken from the "user" preferences when non-empty,
 * the app version as appv, and a Cookie looked up in SurveyLogic.MAP_SESSION by URL prefix.
 * Helpers like getObservable unwrap a status envelope into a {"data":...} string. getInstance must
 * run first, because it stores the Context the token and version lookups need.
 */
package com.garralin.cloudquery_leader.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SSLSocketClient;
import com.garralin.cloudquery_leader.app.ServerBackInfo;
import com.garralin.cloudquery_leader.app.ServerBackPageInfo;
import com.garralin.cloudquery_leader.app.ServerBackRowsInfo;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.LogInterceptor;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.UpdateApkUtil;

import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no per-request state. Every method reads the static context and the session map at
 * subscription time, so a token or cookie stored after an Observable is created, but before it is
 * subscribed, is still picked up. Callbacks run on OkHttp's background dispatcher threads, so
 * subscribers that touch views need to switch threads themselves.
 */
public class OkhttpUtils2 {

    /**
     * The single instance handed out by getInstance. Once set, it is never replaced, so the client
     * and its timeouts are fixed for the life of the process.
     */
    private static OkhttpUtils2 okhttpUtils;
    /**
     * Content type used for every file part in the two private multipart helpers and in
     * sendMultipart, whatever the real file format is. A JPEG or PDF passed there is still
     * labelled image/png.
     */
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Built once in the constructor and shared by every call, so all requests reuse one connection
     * pool, one dispatcher queue and the same LogInterceptor.
     */
    private OkHttpClient mOkHttpClient;
    /**
     * Static, and overwritten on each getInstance call with the application context. It is read
     * inside every subscribe body for SharedPrefrencesUtil and UpdateApkUtil, so it is null only
     * if no getInstance call has happened yet.
     */
    private static Context mContext;
    /**
     * Key read by getTheLatestSatelliteImagery and getSimple when they pick the payload out of a
     * parsed response.
     */
    private static final String STR_DATA = "data";

    /**
     * Error raised only by getSimple when the first data record has the wrong state. Code 1 means
     * the record has a "state" field whose value is not 1, and its message reads
     * "errorCode:1,errMsg:". Code 2 means the record has no "state" field at all.
     */
    public static class DataSimpleNotStateException extends Exception {
        private int errorCode;
        private String errorMsg;

        public DataSimpleNotStateException(int errCode, String errorMsg) {
            super("errorCode:" + errCode + ",errMsg:" + errorMsg);
            this.errorCode = errCode;
            this.errorMsg = errorMsg;
        }

        /**
         * Lets a subscriber's onError handler tell the two getSimple cases apart without parsing
         * the message text.
         */
        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Returns the shared instance and, as a side effect, refreshes the stored context on every
     * call. The null check is repeated inside the synchronized block, so two threads racing on
     * first use build only one client.
     */
    public static OkhttpUtils2 getInstance(Context context) {
        // Taking the application context keeps the static field from holding an Activity after it
        // is destroyed, because the application context lives as long as the process.
        mContext = context.getApplicationContext();
        if (okhttpUtils == null) {
            //双重校验锁
            synchronized (OkhttpUtils.class) {
                if (okhttpUtils == null) {
                    okhttpUtils = new OkhttpUtils2();
                }
            }
        }
        return okhttpUtils;
    }

    /**
     * Private, so getInstance is the only way in. Connect, read and write each time out after 60
     * seconds. A stalled server therefore takes up to a minute per phase before onFailure fires
     * with a timeout message.
     */
    private OkhttpUtils2() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)//连接超时
                .readTimeout(60, TimeUnit.SECONDS)//读取超时
                .writeTimeout(60, TimeUnit.SECONDS)//写入超时
                .addInterceptor(new LogInterceptor())
                .build();
    }

    /**
     * Fetches raw bytes with a GET and does no envelope parsing. A success emits the whole body
     * once. Failures go through the same message mapping as the string helpers, except that a
     * non-404 HTTP error carries the response body text instead of the code.
     */
    public Observable<byte[]> getObservableBytes(String urlPrefix, String url_subfix) {
        return Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(final ObservableEmitter<byte[]> subscriber) throws Exception {
                String session = "";
                Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
                if (mMapSession.containsKey(urlPrefix)) {
                    session = mMapSession.get(urlPrefix);
                }
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urlPrefix + url_subfix)
                        .header("User-Agent","gtdcy_app_android")
                        .header("Referer", Common.Referer);
                // The token is read anew on every subscription. When the stored value is the
                // default empty string, the loginToken header is left out entirely rather than
                // sent blank.
                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("loginToken", token);
                }
                // appv carries the installed version name, so the server can see the client
                // version on each request.
                requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
                // The Cookie header is added on every path through this helper, with whatever
                // value the session lookup produced.
                requestBuilder.addHeader("Cookie",session);//请求cookie
                // The session value is shown only as *** when present, so the fingerprint written
                // to logcat and to LogManager records which URL ran and whether a cookie was sent,
                // without exposing the cookie.
                String sessionFingerPrint = "url: " + urlPrefix + url_subfix + " , session: " + (TextUtils.isEmpty(session) ? "" : "***");
                Log.i("test",sessionFingerPrint);
                LogManager.saveNetLog(sessionFingerPrint, System.currentTimeMillis());
                final Request request = requestBuilder.build();
                // enqueue returns at once and runs the call on OkHttp's dispatcher. Both callbacks
                // below therefore run on a background thread, not on the thread that subscribed.
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String errorMsg = urlPrefix + url_subfix+" , error: "+ e.getMessage();
                        Log.e("test",errorMsg);
                        LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        // The mapping goes by message text. "Failed to connect to some.host"
                        // becomes the maintenance notice. A null message skips both tests and
                        // reaches the raw exception branch.
                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            subscriber.onError(new Throwable("网络连接较慢"));
                        } else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String resultStrSuccess = urlPrefix + url_subfix;
                            Log.i("test",resultStrSuccess);
                            LogManager.saveNetLog(resultStrSuccess, System.currentTimeMillis());
                            // bytes() reads the entire body into memory and consumes it, so the
                            // body cannot be read again after this line.
                            byte[] bytes = response.body().bytes();
                            subscriber.onNext(bytes);
                        } else {
                            String errorMsg = urlPrefix + url_subfix+" , error: "+response.code() + ", "+response.message();
                            Log.e("test",errorMsg);
                            LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                            // When response.code() is 404, the user sees the same maintenance notice
                            // as for a failed connection, so the two cases look alike to callers.
                            if(response.code()==404){
                                subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                // In this helper only, a non-404 HTTP error uses the response body
                                // as the error message. The string helpers put the status code and
                                // reason there instead.
                                subscriber.onError(new Throwable(response.body().string()));
                            }
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Plain GET that emits the body text unchanged, without envelope parsing. It suits endpoints
     * whose reply is not wrapped in a status object.
     */
    public Observable<String> getObservableString(String urlPrefix, String url_subfix) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                String session = "";
                Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
                if (mMapSession.containsKey(urlPrefix)) {
                    session = mMapSession.get(urlPrefix);
                }
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urlPrefix + url_subfix)
                        .header("User-Agent","gtdcy_app_android")
                        .header("Referer", Common.Referer);
                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("loginToken", token);
                }
                requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
                requestBuilder.addHeader("Cookie",session);//请求cookie
                String sessionFingerPrint = "url: " + urlPrefix + url_subfix + " , session: " + (TextUtils.isEmpty(session) ? "" : "***");
                Log.i("test",sessionFingerPrint);
                LogManager.saveNetLog(sessionFingerPrint, System.currentTimeMillis());
                final Request request = requestBuilder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String errorMsg = urlPrefix + url_subfix+" , error: "+ e.getMessage();
                        Log.e("test",errorMsg);
                        LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            subscriber.onError(new Throwable("网络连接较慢"));
                        } else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            // The body is read once here and reused for both the log line and the
                            // emission, because an OkHttp body cannot be read twice.
                            String resultStr = response.body().string();
                            String resultStrSuccess = urlPrefix + url_subfix + " " + resultStr;
                            Log.i("test",resultStrSuccess);
                            // The full response text goes into LogManager's network log, so large
                            // replies are stored in full there.
                            LogManager.saveNetLog(resultStrSuccess, System.currentTimeMillis());
                            subscriber.onNext(resultStr);
                        } else {
                            String errorMsg = urlPrefix + url_subfix+" , error: "+response.code() + ", "+response.message();
                            Log.e("test",errorMsg);
                            LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                            if(response.code()==404){
                                subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                subscriber.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * GET helper for the common status envelope that most endpoint methods use. For example,
     * {"status":"OK","data":"[{\"id\":1}]"} emits {"data":[{"id":1}]}, and "ok" in any letter case
     * is accepted. {"status":"ERROR","message":"denied"} ends in onError with "denied".
     */
    public Observable<String> getObservable(String urlPrefix, String url_subfix) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                String session = "";
                Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
                if (mMapSession.containsKey(urlPrefix)) {
                    session = mMapSession.get(urlPrefix);
                }
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urlPrefix + url_subfix)
                        .header("User-Agent","gtdcy_app_android")
                        .header("Referer", Common.Referer);
                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("loginToken", token);
                }
                requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
                requestBuilder.addHeader("Cookie",session);//请求cookie
                String sessionFingerPrint = "url: " + urlPrefix + url_subfix + " , session: " + (TextUtils.isEmpty(session) ? "" : "***");
                Log.i("test",sessionFingerPrint);
                LogManager.saveNetLog(sessionFingerPrint, System.currentTimeMillis());
                final Request request = requestBuilder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String errorMsg = urlPrefix + url_subfix+" , error: "+ e.getMessage();
                        Log.e("test",errorMsg);
                        LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            subscriber.onError(new Throwable("网络连接较慢"));
                        } else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String resultStr = response.body().string();
                            String resultStrSuccess = urlPrefix + url_subfix + " " + resultStr;
                            Log.i("test",resultStrSuccess);
                            LogManager.saveNetLog(resultStrSuccess, System.currentTimeMillis());
                            // The body is mapped to ServerBackInfo with fastjson. The decision
                            // below rests only on its status, data and message accessors.
                            ServerBackInfo serverBackInfo = JSON.parseObject(resultStr, ServerBackInfo.class);
                            Log.i("test", "onResponse: " + serverBackInfo.getStatus() + ", " + serverBackInfo.getMessage());
                            if (StringUtil.getString(serverBackInfo.getStatus(), "").equalsIgnoreCase("ok")) {
                                // An absent or blank data value emits the empty string instead of
                                // a wrapper. Only this GET helper also passes the trimmed data
                                // through StringUtil.getStringIgnoreCase with "null" and "" before
                                // the emptiness test. Subscribers must therefore handle "" as a
                                // normal success.
                                if (serverBackInfo.getData() == null || StringUtil.getStringIgnoreCase(serverBackInfo.getData().trim(), "null", "").equals("")) {
                                    subscriber.onNext("");
                                } else {
                                    // The data text is spliced in as raw JSON under a "data" key,
                                    // so callers always parse one object shape. If data holds a
                                    // bare string that is not JSON, the result is not valid JSON
                                    // either.
                                    resultStrSuccess = "{\"data\":" + serverBackInfo.getData() + "}";
                                    subscriber.onNext(resultStrSuccess);
                                }

                            } else {
                                // A non-ok status becomes an error. Its text is the server's
                                // message after StringUtil.getString with the arguments "null" and
                                // "".
                                subscriber.onError(new Throwable(StringUtil.getString(serverBackInfo.getMessage(), "null", "")));
                            }
                        } else {
                            String errorMsg = urlPrefix + url_subfix+" , error: "+response.code() + ", "+response.message();
                            Log.e("test",errorMsg);
                            LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                            if(response.code()==404){
                                subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                subscriber.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Same flow as the envelope GET helper, but it reads the rows field of ServerBackRowsInfo
     * instead of data. Blank or absent rows emit "", and anything else is wrapped as
     * {"data":rows}. getObservableAllintpoints is its caller in this class.
     */
    public Observable<String> getObservableBackRows(String urlPrefix, String url_subfix) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                String session = "";
                Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
                if (mMapSession.containsKey(urlPrefix)) {
                    session = mMapSession.get(urlPrefix);
                }

                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urlPrefix + url_subfix)
                        .header("User-Agent","gtdcy_app_android")
                        .header("Referer", Common.Referer);
                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("loginToken", token);
                }
                requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
                requestBuilder.addHeader("Cookie",session);//请求cookie
                String sessionFingerPrint = "url: " + urlPrefix + url_subfix + " , session: " + (TextUtils.isEmpty(session) ? "" : "***");
                Log.i("test",sessionFingerPrint);
                LogManager.saveNetLog(sessionFingerPrint, System.currentTimeMillis());
                final Request request = requestBuilder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String errorMsg = urlPrefix + url_subfix+" , error: "+ e.getMessage();
                        Log.e("test",errorMsg);
                        LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            subscriber.onError(new Throwable("网络连接较慢"));
                        } else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String resultStr = response.body().string();
                            String resultStrSuccess = urlPrefix + url_subfix + " " + resultStr;
                            Log.i("test", resultStrSuccess);
                            LogManager.saveNetLog(resultStrSuccess, System.currentTimeMillis());
                            ServerBackRowsInfo serverBackRows = JSON.parseObject(resultStr, ServerBackRowsInfo.class);
                            Log.i("test", "onResponse: " + serverBackRows.getStatus() + ", " + serverBackRows.getMessage());
                            if (StringUtil.getString(serverBackRows.getStatus(), "").equalsIgnoreCase("ok")) {
                                // Unlike the data variant above, a literal "null" in rows is not
                                // treated as empty here. It would be wrapped as {"data":null}.
                                if (serverBackRows.getRows() == null || serverBackRows.getRows().trim().equals("")) {
                                    subscriber.onNext("");
                                } else {
                                    resultStrSuccess = "{\"data\":" + serverBackRows.getRows() + "}";
                                    subscriber.onNext(resultStrSuccess);
                                }

                            } else {
                                subscriber.onError(new Throwable(StringUtil.getString(serverBackRows.getMessage(), "null", "")));
                            }
                        } else {
                            String errorMsg = urlPrefix + url_subfix+" , error: "+response.code() + ", "+response.message();
                            Log.e("test",errorMsg);
                            LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                            if(response.code()==404){
                                subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                subscriber.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Multipart POST with form fields and files, parsed with the same envelope rules as the GET
     * helper. It returns a raw Observable, so the String element type is not checked at compile
     * time when sendFeedBack and sendCloudServiceReport return it.
     */
    private Observable getObservable(final String urlPrefix, final String url_subfix, final Map<String, String> params, final List<File> files) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                //Multipart类型
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                // A null params map simply adds no text parts. Map iteration order decides the
                // part order, and for a HashMap that order is not the insertion order.
                if (params != null) {
                    //传入的参数
                    for (String key : params.keySet()) {
                        builder.addFormDataPart(key, params.get(key));
                    }
                }

                // Each file becomes a part whose field name and file name are both the file's
                // name. Two files with the same name give two parts under one field name.
                if (files != null) {
                    //传入的文件
                    for (File file : files) {
                        builder.addFormDataPart(file.getName(), file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
                    }
                }
                String session = "";
                Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
                if (mMapSession.containsKey(urlPrefix)) {
                    session = mMapSession.get(urlPrefix);
                }
                // The body is built before the request. MultipartBody.Builder refuses to build
                // with no parts, so params and files both null or empty throws here.
                // Observable.create turns that into onError.
                MultipartBody multipartBody = builder.build();
                //创建request
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urlPrefix + url_subfix)
                        .header("User-Agent","gtdcy_app_android")
                        .header("Referer", Common.Referer);
                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("loginToken", token);
                }
                requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
                requestBuilder.addHeader("Cookie",session);//请求cookie
                String sessionFingerPrint = "url: " + urlPrefix + url_subfix + " , session: " + (TextUtils.isEmpty(session) ? "" : "***");
                Log.i("test",sessionFingerPrint);
                LogManager.saveNetLog(sessionFingerPrint, System.currentTimeMillis());

                // Setting the body makes this a POST. Without it, the builder would default to GET
                // with the headers above.
                requestBuilder.post(multipartBody);

                Request request = requestBuilder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String errorMsg = urlPrefix + url_subfix+" , error: "+ e.getMessage();
                        Log.e("test",errorMsg);
                        LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            subscriber.onError(new Throwable("网络连接较慢"));
                        } else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String resultStr = response.body().string();
                            String resultStrSuccess = urlPrefix + url_subfix + " " + resultStr;
                            Log.i("test",resultStrSuccess);
                            LogManager.saveNetLog(resultStrSuccess, System.currentTimeMillis());
                            ServerBackInfo serverBackInfo = JSON.parseObject(resultStr, ServerBackInfo.class);
                            Log.i("test", "onResponse: " + serverBackInfo.getStatus() + ", " + serverBackInfo.getMessage());
                            if (StringUtil.getString(serverBackInfo.getStatus(), "").equalsIgnoreCase("ok")) {
                                // This helper, like the form helper and uploadFile, treats only
                                // null or blank data as empty. A literal "null" is wrapped as
                                // {"data":null}.
                                if (serverBackInfo.getData() == null || serverBackInfo.getData().trim().equals("")) {
                                    subscriber.onNext("");
                                } else {
                                    resultStrSuccess = "{\"data\":" + serverBackInfo.getData() + "}";
                                    subscriber.onNext(resultStrSuccess);
                                }

                            } else {
                                subscriber.onError(new Throwable(StringUtil.getString(serverBackInfo.getMessage(), "null", "")));
                            }
                        } else {
                            String errorMsg = urlPrefix + url_subfix+" , error: "+response.code() + ", "+response.message();
                            Log.e("test",errorMsg);
                            LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                            if(response.code()==404){
                                subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                subscriber.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Form-encoded POST with the envelope parsing of the GET helper. params must not be null:
     * keySet on null throws inside subscribe, which reaches the subscriber as onError before any
     * request is sent.
     */
    private Observable<String> getObservable(String urlPrefix, String url_subfix, Map<String, String> params) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                String session = "";
                Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
                if (mMapSession.containsKey(urlPrefix)) {
                    session = mMapSession.get(urlPrefix);
                }

                FormBody.Builder bodyBuilder = new FormBody.Builder();
                // Each map entry becomes one url-encoded form field, so values with spaces or "&"
                // are encoded by FormBody and need no escaping by callers.
                for (String str : params.keySet()) {
                    bodyBuilder.add(str, params.get(str));
                }
                FormBody body = bodyBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urlPrefix + url_subfix)
                        .header("User-Agent","gtdcy_app_android")
                        .header("Referer", Common.Referer);
                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("loginToken", token);
                }
                requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
                requestBuilder.addHeader("Cookie", session);//请求cookie
                // The request is built before the log lines here, while the GET helpers log first.
                // The order changes nothing, since neither step reads the other's result.
                final Request request = requestBuilder.post(body).build();
                String sessionFingerPrint = "url: " + urlPrefix + url_subfix + " , session: " + (TextUtils.isEmpty(session) ? "" : "***");
                Log.i("test",sessionFingerPrint);
                LogManager.saveNetLog(sessionFingerPrint, System.currentTimeMillis());
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String errorMsg = urlPrefix + url_subfix+" , error: "+ e.getMessage();
                        Log.e("test",errorMsg);
                        LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            subscriber.onError(new Throwable("网络连接较慢"));
                        } else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String resultStr = response.body().string();
                            String resultStrSuccess = urlPrefix + url_subfix + " " + resultStr;
                            Log.i("test",resultStrSuccess);
                            LogManager.saveNetLog(resultStrSuccess, System.currentTimeMillis());
                            ServerBackInfo serverBackInfo = JSON.parseObject(resultStr, ServerBackInfo.class);
                            Log.i("test", "onResponse: " + serverBackInfo.getStatus() + ", " + serverBackInfo.getMessage());
                            if (StringUtil.getString(serverBackInfo.getStatus(), "").equalsIgnoreCase("ok")) {
                                if (serverBackInfo.getData() == null || serverBackInfo.getData().trim().equals("")) {
                                    subscriber.onNext("");
                                } else {
                                    resultStrSuccess = "{\"data\":" + serverBackInfo.getData() + "}";
                                    subscriber.onNext(resultStrSuccess);
                                }

                            } else {
                                subscriber.onError(new Throwable(StringUtil.getString(serverBackInfo.getMessage(), "null", "")));
                            }
                        } else {
                            String errorMsg = urlPrefix + url_subfix+" , error: "+response.code() + ", "+response.message();
                            Log.e("test",errorMsg);
                            LogManager.saveNetLog(errorMsg,System.currentTimeMillis());
                            if(response.code()==404){
                                subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                subscriber.onError(new Throwable(response.code() + " " + response.message()));
                            }

                        }
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Paged GET for replies shaped like ServerBackPageInfo. It skips LogManager and logcat for the
     * URL and errors, and logs only the parsed status line.
     */
    private Observable<String> getPageDataObservable(final SurveyApp surveyApp, String urlPrefix, String url_subfix) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                String session = "";
                Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
                if (mMapSession.containsKey(urlPrefix)) {
                    session = mMapSession.get(urlPrefix);
                }
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urlPrefix + url_subfix)
                        .header("User-Agent","gtdcy_app_android")
                        .header("Referer", Common.Referer);
                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("loginToken", token);
                }
                requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
                requestBuilder.addHeader("Cookie", session);//请求cookie
                final Request request = requestBuilder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            subscriber.onError(new Throwable("网络连接较慢"));
                        } else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String resultStr = response.body().string();
                            ServerBackPageInfo backInfo = JSON.parseObject(resultStr, ServerBackPageInfo.class);
                            Log.i("test", "onResponse: " + backInfo.getStatus() + ", " + backInfo.getMessage());
                            if (StringUtil.getString(backInfo.getStatus(), "").equalsIgnoreCase("ok")) {
                                // The empty case is chosen by total, not by the rows text. A reply
                                // with total 0 emits "" even if rows carries something, and any
                                // nonzero total wraps rows as {"data":rows}.
                                if (backInfo.getTotal() == 0)
                                    subscriber.onNext("");
                                else {
                                    resultStr = "{\"data\":" + backInfo.getRows() + "}";
                                    subscriber.onNext(resultStr);
                                }
                            } else {
                                subscriber.onError(new Throwable(StringUtil.getString(backInfo.getMessage(), "null", "")));
                            }
                        } else {
                            if(response.code()==404){
                                subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                subscriber.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                });
            }
        });
    }

    /**
     * 将问答的缩略图片数组转为String格式
     *
     * @param picList 问答对的缩略图片列表
     * @return 问答图片数组的String格式 例如：[{"pic":"...","type":...}]
     */
    private String createQuestionPicJson(List<QuestionAnswerPic> picList) {
        if (picList == null || picList.size() == 0)
            return "";
        try {
            JSONArray array = new JSONArray();
            for (QuestionAnswerPic questionAnswerPic : picList) {
                JSONObject jo = new JSONObject();
                jo.put("pic", questionAnswerPic.getUrlPath());
                jo.put("type", questionAnswerPic.getPicType());
                if (!TextUtils.isEmpty(questionAnswerPic.getUpdateTime()))
                    jo.put("time", questionAnswerPic.getUpdateTime());
                // The strict greater-than test drops a zero coordinate and also any negative one,
                // such as a western longitude or southern latitude.
                if (questionAnswerPic.getLon() > 0)
                    jo.put("lon", questionAnswerPic.getLon());
                if (questionAnswerPic.getLat() > 0)
                    jo.put("lat", questionAnswerPic.getLat());
                if (questionAnswerPic.getAzimuth() >= 0)
                    jo.put("azimuth", questionAnswerPic.getAzimuth());
                array.put(jo);
            }
            // Any exception while building, such as a non-finite number rejected by
            // JSONObject.put, is swallowed and yields "", the same result as an empty or null
            // list. Callers cannot tell the two apart.
            return array.toString();
        } catch (Exception e) {
        }
        return "";
    }

    /************************************************
     * 以下是根据不同url对应的各类型的接口
     ***********************************************/

    /**
     * 获取配置数据
     */
    public Observable<String> getConfigEnum(String urlPrefix,int type){
        // type is sent as the version query parameter. For example, type 3 requests
        // "/appConfig/checkUpdate1.action?version=3", and the reply goes through the envelope GET
        // helper.
        String url = "/appConfig/checkUpdate1.action?version="+type;
        return getObservable(urlPrefix,url);
    }

    /**
     * 云图库 获取所有相册列表
     *
     * @param urlPrefix 服务器地址
     * @param page      页码
     * @param rows      每页数量
     * @return 返回数据的观察者
     */
    public Observable<String> getGalleryBasicList(String urlPrefix, int page, int rows) {
        // With page 2 and rows 20 the suffix is "/jctb/getBasicListForApp.action?page=2&rows=20".
        String url_subfix = String.format(Locale.getDefault(), "/jctb/getBasicListForApp.action?page=%d&rows=%d", page, rows);
        return getObservable(urlPrefix, url_subfix);
    }

    /**
     * 获取相册同步数据
     *
     * @param urlPrefix 服务器地址
     * @param lastTime  上一次同步的时间
     * @return 返回数据的观察者
     */
    public Observable<String> getGallerySync(String urlPrefix, String lastTime, boolean hasPad) {
        // lastTime goes into the query exactly as given, and hasPad does not affect the request.
        String url_subfix = String.format(Locale.getDefault(), "/sync/getSync.action?lastSyncTime=%s", lastTime);
        return getObservable(urlPrefix, url_subfix);
    }

    /**
     * 获取单个相册的同步数据
     *
     * @param urlPrefix 服务器地址
     * @param lastTime  上一次同步的时间，为空时不传
     * @param id        相册id
     * @return 返回数据的观察者
     */
    public Observable<String> getGallerySyncOne(String urlPrefix, String lastTime, String id, boolean hasPad) {
        String url_subfix;
        // An empty or null lastTime leaves the parameter out, so the server receives only baseId.
        // For example, id "7" gives "/sync/getSyncOne.action?baseId=7".
        if (TextUtils.isEmpty(lastTime))
            url_subfix = String.format(Locale.getDefault(), "/sync/getSyncOne.action?baseId=%s", id);
        else
            url_subfix = String.format(Locale.getDefault(), "/sync/getSyncOne.action?lastSyncTime=%s&baseId=%s", lastTime, id);
        return getObservable(urlPrefix, url_subfix);
    }

    /**
     * 刷新用户的云账号
     */
    public Observable<JSONObject> createYxAccount(final String urlPrefix, String userIds) {
        // userIds is appended without encoding, so callers must pass a value that is already
        // URL-safe.
        final String url = urlPrefix + "/security/refreshYxAccount.action?userIds=" + userIds;
        return Observable.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            final Request request = requestBuilder.get().build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            // getString throws when status is absent, so a reply without it ends
                            // in the JSONException branch, not in the message branch.
                            if (json.getString("status").equals("OK")) {
                                JSONArray array = json.getJSONArray("data");
                                if (array.length() > 0) {
                                    JSONObject data = array.getJSONObject(0);
                                    emitter.onNext(data);
                                } else {
                                    emitter.onError(new Throwable("the response body data is empty"));
                                }
                            } else {
                                emitter.onError(new Throwable(json.getString("message")));
                            }
                        } catch (JSONException e) {
                            emitter.onError(new Throwable(e));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    emitter.onComplete();
                    call.cancel();
                }
            });
        });
    }

    /**
     * 获取任务所属图斑的字段信息
     */
    public Observable<String> findTaskTbInfo(final String tburl, String tbId, String bizId){
        // GET that returns the raw body. tbId and bizId are appended as given, so "T1" and "B2"
        // request "/myDailyTask/findTaskTbInfoNew.json?tbId=T1&bizId=B2" on tburl.
        String url_subfix = "/myDailyTask/findTaskTbInfoNew.json?tbId="+tbId+"&bizId="+bizId;
        final String url = tburl + url_subfix;
        return Observable.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(tburl)) {
                session = mMapSession.get(tburl);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "gtdcy_app_android")
                    .get()
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            final Request request = requestBuilder.build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // This method skips the message mapping used elsewhere. Subscribers get
                    // OkHttp's own IOException, and nothing is written to LogManager.
                    emitter.onError(e);
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String resultStrSuccess = response.body().string();
                        // onComplete follows onNext only here. On the error paths onError alone
                        // ends the stream.
                        emitter.onNext(resultStrSuccess);
                        emitter.onComplete();
                    } else {
                        // Only the reason phrase is reported, without the status code. Two HTTP
                        // errors with the same reason look identical to subscribers.
                        emitter.onError(new Throwable(response.message()));
                    }
                    call.cancel();
                }
            });
        });
    }

    /**
     * 内部图片上传
     */
    public Observable<String> uploadPic2YiTu(final String tburl, final String url_subfix, final String filename, final File uploadFile) {
        // Uploads one file as the "photofile" part under the given filename. Unlike most methods
        // here, it sends no Cookie header, so the server relies on loginToken alone.
        final String url = tburl + url_subfix;
        return Observable.create(emitter -> {
            // The part is labelled multipart/form-data whatever the file type. The file is read
            // when OkHttp writes the body, so it must still exist when the call runs, not just
            // when the Observable is created.
            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), uploadFile);
            MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("photofile", filename, fileBody)
                    .build();
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(tburl)) {
                session = mMapSession.get(tburl);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            // Accept-Encoding is set explicitly on this request and on uploadCameraInfo only.
            requestBuilder.addHeader("Accept-Encoding", "gzip, deflate, br");
            Request request = requestBuilder.post(body)
                    .build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("OkhttpUtils", "onFailure,IOException:" + e.getMessage());
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String resultStrSuccess = response.body().string();
                        Log.i("OkhttpUtils", "onResponse,resultStr:" + resultStrSuccess);
                        // A body that passes response.isSuccessful() but starts with "fail" is still turned
                        // into an error carrying that text.
                        if (!resultStrSuccess.startsWith("fail")) {
                            emitter.onNext(resultStrSuccess);
                        } else {
                            emitter.onError(new Throwable(resultStrSuccess));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    emitter.onComplete();
                    call.cancel();
                }
            });
        });
    }


    /**
     * 终端切换相机
     */
    public Observable<String> uploadCameraInfo(final String urlPrefix, final String deviceNo) {

        // Posts one JSON log record to "/land/log/item". deviceNo is the only variable field, and
        // the other fields are fixed strings. JSONObject.put throws a checked exception, which the
        // lambda may do because subscribe is declared to throw Exception, so any failure reaches
        // onError.
        final String url = urlPrefix + "/land/log/item";
        return Observable.create(emitter -> {
            JSONObject json = new JSONObject();
            json.put("name", "切换相机");
            json.put("content", "");
            json.put("param", deviceNo);
            json.put("userid", "");
            json.put("optype", "切换相机");
            json.put("module", "app");
            // The record is sent as a JSON string body with an explicit UTF-8 charset, so the
            // Chinese field values are encoded as UTF-8.
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json.toString());
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent", "gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Accept-Encoding", "gzip, deflate, br");
            Request request = requestBuilder.post(body).build();


            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("OkhttpUtils", "onFailure,IOException:" + e.getMessage());
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String resultStrSuccess = response.body().string();
                        Log.i("OkhttpUtils", "onResponse,resultStr:" + resultStrSuccess);
                        // As in uploadPic2YiTu, a reply beginning with "fail" becomes an error
                        // even with a success status, and any other text is emitted as is.
                        if (!resultStrSuccess.startsWith("fail")) {
                            emitter.onNext(resultStrSuccess);
                        } else {
                            emitter.onError(new Throwable(resultStrSuccess));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    emitter.onComplete();
                    call.cancel();
                }
            });
        });
    }

    /**
     * 修改相册
     *
     * @param urlPrefix 服务器地址
     * @param id        相册id
     * @param title     相册标题
     * @param city      相册类型
     * @param desc      相册描述
     * @return 返回数据的观察者
     */
    public Observable<String> updateGalleryBasic(String urlPrefix, String id, String title, String city, String desc) {
        // All four values are formatted into the query unencoded. A title containing "&" would end
        // the heading parameter at that character, so callers should pass URL-safe text. The reply
        // goes through the envelope GET helper.
        String url_subfix = String.format(Locale.getDefault(), "/jctb/updateAppbasic.action?id=%s&heading=%s&type=%s&desc=%s", id, title, city, desc);
        return getObservable(urlPrefix, url_subfix);
    }

    /**
     * 上传同步数据，有文件时一并上传
     *
     * @param urlPrefix   服务器地址
     * @param jsonObjects 同步的ids
     * @param file        同步图片文件
     * @return 返回数据的观察者
     */
    public Observable<String> uploadGallerySync(String urlPrefix, String jsonObjects, String filename, File file) {
        // With no file, the sync is a plain GET through the envelope helper. With a file, the same
        // URL is posted as multipart through uploadFile. Both paths emit "" or {"data":...}, so
        // subscribers need not know which one ran.
        String url_subfix = String.format(Locale.getDefault(), "/sync/uploadSync.action?ids=%s", jsonObjects);
        if (file == null)
            return getObservable(urlPrefix, url_subfix);
        return uploadFile(urlPrefix, url_subfix, filename, file);
    }

    /**
     * 获取服务器最新的问题库更新记录
     */
    public Observable<String> refreshFeedInfo(SurveyApp surveyApp, int lastId) {
        // The prefix comes from the app's SurveyLogic, and the session cookie is looked up under
        // that same prefix. For lastId 15 the suffix is "/feedback/getByCondition?&index=15".
        String url_subfix = "/feedback/getByCondition?&index=" + lastId;
        return getObservable(surveyApp.getSurveyLogic().getUrlPrefix(), url_subfix);
    }

    /**
     * 发送意见
     *
     * @param files     意见照片
     */
    public Observable<String> sendFeedBack(SurveyApp surveyApp, String name, String username, String content,
                                             String level, String telphone, List<File> files) {
        // name is sent as the id field. Device model and Android release are added from Build, so
        // every report carries the handset details.
        Map<String, String> map = new HashMap<>();
        map.put("id", name);
        map.put("username", username);
        map.put("content", content);
        map.put("level", level);
        map.put("phoneType", Build.MODEL);
        map.put("androidVersion", Build.VERSION.RELEASE);
        // phone is added only when non-empty, so an absent number leaves the field out instead of
        // sending a blank part.
        if (!TextUtils.isEmpty(telphone)) {
            map.put("phone", telphone);
        }
        return getObservable(surveyApp.getSurveyLogic().getUrlPrefix(), "/feedback/addFeedback", map, files);
    }

    /**
     * 提交云查询错误反馈
     */
    public Observable<String> sendCloudServiceReport(SurveyApp surveyApp,
                                                       String cloudId,
                                                       String userId,
                                                       String userName,
                                                       String appVersionCode,
                                                       String telphone,
                                                       String errorType,
                                                       String detailText,
                                                       List<File> files) {
        // Unlike sendFeedBack, phone is put without an emptiness check. Every field here is sent
        // on each report, through the multipart envelope helper.
        Map<String, String> map = new HashMap<>();
        map.put("cloudIds", cloudId);
        map.put("userId", userId);
        map.put("username", userName);
        map.put("phoneType", Build.MODEL);
        map.put("androidVersion", Build.VERSION.RELEASE);
        map.put("version", appVersionCode);
        map.put("phone", telphone);
        map.put("errortype", errorType);
        map.put("content", detailText);
        return getObservable(surveyApp.getSurveyLogic().getUrlPrefix(), "/feedbackCloudQuery/addCloudQueryErrorDesc.action", map, files);
    }

    /**
     * 同步信息
     *
     * @param Url 请求地址（不含服务器地址）
     */
    public Observable<String> synMySnap(String serviceUrlPrexf, String Url) {

        // GET that emits the raw body. Failures are wrapped in a new Throwable without the
        // maintenance or timeout mapping, and HTTP errors carry only the reason phrase.
        final String url = serviceUrlPrexf + Url;
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                String session = "";
                Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
                if (mMapSession.containsKey(serviceUrlPrexf)) {
                    session = mMapSession.get(serviceUrlPrexf);
                }
                Request.Builder requestBuilder = new Request.Builder()
                        .url(url)
                        .header("User-Agent","gtdcy_app_android")
                .header("Referer", Common.Referer);
                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("loginToken", token);
                }
                requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
                requestBuilder.addHeader("Cookie", session);//请求cookie
                final Request request = requestBuilder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On this path the call is cancelled before the error is pushed. The order
                        // has no visible effect, because the call has already failed.
                        call.cancel();
                        subscriber.onError(new Throwable(e));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String resultStrSuccess = response.body().string();
                            subscriber.onNext(resultStrSuccess);
                            subscriber.onComplete();
                        } else {
                            subscriber.onError(new Throwable(response.message()));
                        }
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * 将图片添加到云样本库
     */
    public Observable addSampleDatabase(SurveyApp surveyApp, String attachid, String info, String examineInfo) {
        // Form POST through the envelope helper. attachid, info and examineInfo are sent as
        // attachId, landCode and detail, so a caller that mixes up the order sends the wrong
        // values under those fields.
        Map<String, String> map = new HashMap<>();
        map.put("attachId", attachid);
        map.put("landCode", info);
        map.put("detail", examineInfo);
        return getObservable(surveyApp.getSurveyLogic().getUrlPrefix(), "/problem/addToCloudLib", map);
    }

    /**
     * 以multipart方式提交参数和文件
     */
    public Observable<String> sendMultipart(final String urlPrefix, final String url_subfix, final Map<String, String> params,
                                      String surveyPath, final List<File> files) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                //Multipart类型
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);

                if (params != null) {
                    //传入的参数
                    for (String key : params.keySet()) {
                        builder.addFormDataPart(key, params.get(key));
                    }
                }

                if (files != null) {
                    //传入的文件
                    for (File file : files) {
                        // Each file name is printed to standard output as well as used for the
                        // part name.
                        System.out.println("-文件名称-->" + file.getName());
                        builder.addFormDataPart(file.getName(), file.getName(), RequestBody.create(MEDIA_TYPE_PNG, file));
                    }
                }
                String session = "";
                Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
                if (mMapSession.containsKey(urlPrefix)) {
                    session = mMapSession.get(urlPrefix);
                }
                MultipartBody multipartBody = builder.build();
                //创建request
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(urlPrefix + url_subfix)
                        .header("User-Agent","gtdcy_app_android")
                .header("Referer", Common.Referer);
                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("loginToken", token);
                }
                requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
                requestBuilder.addHeader("Cookie", session);//请求cookie

                requestBuilder.post(multipartBody);

                Request request = requestBuilder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only a message equal to "Connection refused", in any letter case,
                        // becomes the maintenance notice. The "Failed to connect to" and timeout
                        // texts used elsewhere reach subscribers as the raw exception here.
                        if (e.getMessage() != null && e.getMessage().equalsIgnoreCase("Connection refused")) {
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is returned as is, with no status envelope parsing. Every
                        // response where response.isSuccessful() is false is reported as number plus text,
                        // 404 included.
                        if (response.isSuccessful()) {
                            String resultstr = response.body().string();
                            subscriber.onNext(resultstr);
                        } else {
                            subscriber.onError(new Throwable(response.code() + " " + response.message()));
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * 发送手写签名照片
     */
    public Observable<String> sendPaintSign2Server(String serviceUrlPrexf, String reqUrl, String id, String info, String examineInfo, String reason) {
        // Posts a JSON object with dataid, dataUid, datapath and signpath, taken in order from id,
        // info, examineInfo and reason, and emits the raw reply. Failures are not mapped, and HTTP
        // errors carry only the reason phrase.
        final String url = serviceUrlPrexf + reqUrl;
        return Observable.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(serviceUrlPrexf)) {
                session = mMapSession.get(serviceUrlPrexf);
            }
            // Inside this lambda, JSON names this MediaType and hides the fastjson JSON class
            // imported at the top, so fastjson cannot be reached by that short name here.
            final MediaType JSON = MediaType.parse("application/json;charset=utf-8");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dataid", id);
            jsonObject.put("dataUid", info);
            jsonObject.put("datapath", examineInfo);
            jsonObject.put("signpath", reason);
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer",Common.Referer)
                    .post(body);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            Request request = requestBuilder.build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    emitter.onError(e);
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String resultStr = response.body().string();
                        emitter.onNext(resultStr);
                        emitter.onComplete();
                    } else {
                        emitter.onError(new Throwable(response.message()));
                    }
                    call.cancel();
                }
            });
        });
    }

    /**
     * 上传文件
     */
    public Observable<String> uploadFile(final String urlPrefix, final String url_subfix, final String filename, final File uploadFile) {
        // Multipart POST of one file under the field "file", parsed with the envelope rules.
        // uploadGallerySync uses it when a file is present. It writes nothing to LogManager,
        // unlike the other envelope helpers.
        final String url = urlPrefix + url_subfix;
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", filename, RequestBody.create(MediaType.parse("multipart/form-data"), new File(uploadFile.getPath())))
                        .build();
                String session = "";
                Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
                if (mMapSession.containsKey(urlPrefix)) {
                    session = mMapSession.get(urlPrefix);
                }
                Request.Builder requestBuilder = new Request.Builder()
                        .url(url)
                        .header("User-Agent","gtdcy_app_android")
                        .header("Referer", Common.Referer);
                String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
                if (!TextUtils.isEmpty(token)) {
                    requestBuilder.addHeader("loginToken", token);
                }
                requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
                requestBuilder.addHeader("Cookie", session);//请求cookie
                Request request = requestBuilder.post(requestBody).build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The message is logged to logcat only, and then the usual mapping picks
                        // the error text.
                        if (e.getMessage() != null)
                            Log.e("test", "onFailure: " + e.getMessage());
                        if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                            subscriber.onError(new Throwable("网络连接较慢"));
                        } else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String resultStrSuccess = response.body().string();
                            ServerBackInfo serverBackInfo = JSON.parseObject(resultStrSuccess, ServerBackInfo.class);
                            Log.i("test", "onResponse: " + serverBackInfo.getStatus() + ", " + serverBackInfo.getMessage());
                            if (StringUtil.getString(serverBackInfo.getStatus(), "").equalsIgnoreCase("ok")) {
                                if (serverBackInfo.getData() == null || serverBackInfo.getData().trim().equals("")) {
                                    subscriber.onNext("");
                                } else {
                                    resultStrSuccess = "{\"data\":" + serverBackInfo.getData() + "}";
                                    subscriber.onNext(resultStrSuccess);
                                }

                            } else {
                                subscriber.onError(new Throwable(StringUtil.getString(serverBackInfo.getMessage(), "null", "")));
                            }
                        } else {
                            if(response.code()==404){
                                subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                subscriber.onError(new Throwable(response.code() + " " + response.message()));
                            }
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * 获取最新卫星影像
     */
    public Observable<String> getTheLatestSatelliteImagery(final String serverUrl,
                                                             final Boolean isISearch,
                                                             final Double lon,
                                                             final Double lat,
                                                             final Double mianji,
                                                             final String range) {
        // Submits a latest-imagery query as a multipart POST and emits the value of the reply's
        // data field as a string. The fixed width 530 and height 426 go into the param JSON with
        // the area and range, and isISearch chooses between the two tags. The tag is the one
        // getCloudResultById later passes back.
        final String url = serverUrl + "/cloudQuery/addCloudQueryByTag.action";
        return Observable.create(emitter -> {
            JSONObject param = new JSONObject();
            param.put("width", "530");
            param.put("height", "426");
            // A null mianji or range makes put remove that key rather than fail. A null isISearch,
            // however, throws when unboxed below, which reaches subscribers as onError.
            param.put("mj", mianji);
            param.put("range", range);
            param.put("drawYgyxMeta", true);
            String tag = "云查询最新遥感影像";
            // Only the I-search variant asks for drawWkt. The cloud-query variant sends
            // drawYgyxMeta alone.
            if (isISearch) {
                tag = "I查询最新遥感影像";
                param.put("drawWkt", true);
            }
            MultipartBody requestBody =
                    new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("type", "0")
                            .addFormDataPart("tag", tag)
                            .addFormDataPart("lon", lon + "")
                            .addFormDataPart("lat", lat + "")
                            .addFormDataPart("param", param.toString())
                            .build();

            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(serverUrl)) {
                session = mMapSession.get(serverUrl);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer)
                    .header("Content-Type", "application/x-www-form-urlencoded");
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            Request request = requestBuilder.post(requestBody).build();


            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String resultStrSuccess = response.body().string();
                        try {
                            JSONObject resultJson = new JSONObject(resultStrSuccess);
                            // Success is judged only by the presence of data, not by a status
                            // field. getString also turns a nested object or array into its JSON
                            // text. With no data and no message, getString throws, and the catch
                            // below reports that JSONException.
                            if (resultJson.has(STR_DATA)) {
                                String data = resultJson.getString(STR_DATA);
                                emitter.onNext(data);
                            } else {
                                emitter.onError(new Throwable(resultJson.getString("message")));
                            }
                        } catch (JSONException e) {
                            emitter.onError(e);
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    emitter.onComplete();
                    call.cancel();
                }
            });
        });
    }

    /**
     * 根据id获取云查询结果
     */
    public Observable<JSONObject> getCloudResultById(String urlPrefix, String id, boolean fromISearch) {
        // The tag in the query must match the one used when the query was submitted. Here it
        // follows fromISearch, the same choice getTheLatestSatelliteImagery makes from isISearch.
        final String url = urlPrefix + "/cloudQuery/getCloudResultById.action?id=" + id + "&tag=" + (fromISearch ? "I查询最新遥感影像" : "云查询最新遥感影像");
        return Observable.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            final Request request = requestBuilder.get().build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            if (json.has("status") && json.getString("status").equals("OK")) {
                                // Each source keeps its results under its own key in data. A
                                // missing data or key object throws, and the broad catch turns
                                // that into onError.
                                String resultKey = fromISearch ? "IQDLFX" : "Image_Analyze";
                                JSONObject results = json.getJSONObject("data").getJSONObject(resultKey);
                                Iterator<String> keys = results.keys();
                                boolean hasResult = false;
                                // Every child object is emitted in key order, after checking that
                                // its attributes array has a first element. With
                                // {"a":{"attributes":[{}]},"b":{"attributes":[]}}, a is emitted,
                                // then b throws, so the subscriber gets one item and then an
                                // error.
                                while (keys.hasNext()) {
                                    JSONObject result = results.getJSONObject(keys.next());
                                    // 没有attributes时抛出异常
                                    result.getJSONArray("attributes").getJSONObject(0);
                                    emitter.onNext(result);
                                    hasResult = true;
                                }
                                // A results object with no children emits nothing, so this error
                                // is the only signal that no imagery exists.
                                if (!hasResult) {
                                    emitter.onError(new Throwable("暂无最新遥感数据"));
                                }
                            } else {
                                emitter.onError(new Throwable("获取最新影像出错:" + json.getString("message")));
                            }
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    emitter.onComplete();
                    call.cancel();
                }
            });
        });
    }

    /**
     * 根据requestId查询
     */
    public Observable<String> getSimple(String urlPrefix, String requestId) {
        // Checks the state of a submitted query by requestId, with analyzeType fixed at 0, and
        // emits the business id once the first record's state is 1. For data
        // [{"state":1,"param":"{\"id\":\"42\"}"}] the emitted value is "42".
        final String url = urlPrefix + "/cloudQuery/getSimple.action?requestId=" + requestId + "&analyzeType=0";
        return Observable.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            final Request request = requestBuilder.get().build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            if (json.getString("status").equals("OK")) {
                                // If status is OK but data is absent, neither onNext nor onError
                                // runs. The onComplete below then ends the stream empty, so
                                // subscribers must handle completion without an item.
                                if (json.has(STR_DATA)) {
                                    JSONArray array = json.getJSONArray(STR_DATA);
                                    // Only the first record is inspected. An empty array throws
                                    // here and is reported through the JSONException branch.
                                    JSONObject json1 = array.getJSONObject(0);
                                    if (json1.has("state")) {
                                        int state = json1.getInt("state");
                                        if (state == 1) {
                                            String param = json1.getString("param");
                                            // param holds a JSON object serialized as a string, so
                                            // it is parsed a second time to reach its id field.
                                            JSONObject json2 = new JSONObject(param);
                                            String bizId = json2.getString("id");
                                            emitter.onNext(bizId);
                                        } else {
                                            emitter.onError(new DataSimpleNotStateException(1, ""));
                                        }
                                    } else {
                                        emitter.onError(new DataSimpleNotStateException(2, "state 字段不存在"));
                                    }
                                }
                            } else {
                                emitter.onError(new Throwable(json.getString("message")));
                            }
                        } catch (JSONException e) {
                            emitter.onError(new Throwable(e));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    emitter.onComplete();
                    call.cancel();
                }
            });
        });
    }

    /**
     * 根据地块中心与缩放级别获取耕地数据
     */
    public Observable<String> getByCenterAndLevel(String urlPrefix, Double centerX, Double centerY, int level) {
        // POST with an empty JSON body. All inputs travel in the query string, where a Double such
        // as 116.5 becomes "116.5" and a null becomes "null". Success means the reply's code field
        // is 200, and then the whole body is emitted untouched.
        final String url = urlPrefix + "/land/xzgd/getByCenterAndLevel?centerx=" + centerX + "&centery=" + centerY + "&level=" + level;
        return Observable.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie

            RequestBody formBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "");
            final Request request = requestBuilder.post(formBody).build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            // The HTTP status and the code field in the body are checked
                            // separately. A 200 response whose body code is 500 becomes an error
                            // carrying the body's message.
                            if (json.getInt("code") == 200) {
                                emitter.onNext(body);
                            } else {
                                emitter.onError(new Throwable(json.getString("message")));
                            }
                        } catch (JSONException e) {
                            emitter.onError(new Throwable(e));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    emitter.onComplete();
                    call.cancel();
                }
            });
        });
    }


    /**
     * 获取这个范围内的耕地数据
     */
    public Observable<String> getByRange(String urlPrefix, Double minx, Double maxx, Double miny, Double maxy) {
        // The arguments are ordered minx, maxx, miny, maxy, and the query names them xmin, xmax,
        // ymin, ymax in the same order. The reply check is the same code-200 rule as
        // getByCenterAndLevel.
        final String url = urlPrefix + "/land/xzgd/getByRange?xmin=" + minx + "&xmax=" + maxx + "&ymin=" + miny + "&ymax=" + maxy;
        return Observable.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie

            RequestBody formBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "");
            final Request request = requestBuilder.post(formBody).build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            if (json.getInt("code") == 200) {
                                emitter.onNext(body);
                            } else {
                                emitter.onError(new Throwable(json.getString("message")));
                            }
                        } catch (JSONException e) {
                            emitter.onError(new Throwable(e));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    emitter.onComplete();
                    call.cancel();
                }
            });
        });
    }


    /**
     * 查询当前用户提交的纠错
     */
    public Single<String> ploughQueryMyCorrects(String urlPrefix, int page, int pageSize) {
        // Returns a Single, so the result is delivered once with onSuccess and there is no
        // onComplete. The path ends with a slash before the query, as in
        // "/land/xzgd/queryMyCorrects/?page=1&pageSize=10".
        final String url = urlPrefix + "/land/xzgd/queryMyCorrects/?page=" + page + "&pageSize=" + pageSize;
        return Single.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            final Request request = requestBuilder.get().build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    // For a Single, onError alone ends the stream, which is why no completion call
                    // follows on this path.
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            if (json.getInt("code") == 200) {
                                emitter.onSuccess(body);
                            } else {
                                emitter.onError(new Throwable(json.getString("message")));
                            }
                        } catch (JSONException e) {
                            emitter.onError(new Throwable(e));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    call.cancel();
                }
            });
        });
    }


    /**
     * 查询指定的纠错
     */
    public Single<String> ploughQueryOneCorrect(String urlPrefix, String id) {
        // The id is appended as a path segment, not a query parameter, so "c9" requests
        // "/land/xzgd/queryOneCorrect/c9". The reply must carry code 200 in its body to succeed.
        final String url = urlPrefix + "/land/xzgd/queryOneCorrect/" + id;
        return Single.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            final Request request = requestBuilder.get().build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            if (json.getInt("code") == 200) {
                                emitter.onSuccess(body);
                            } else {
                                emitter.onError(new Throwable(json.getString("message")));
                            }
                        } catch (JSONException e) {
                            emitter.onError(new Throwable(e));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    call.cancel();
                }
            });
        });
    }


    /**
     * 查询指定耕地
     */
    public Single<String> ploughQueryOne(String urlPrefix, String id) {
        // Same code-200 rule as the other ploughQuery methods, with the id sent as the query
        // parameter id.
        final String url = urlPrefix + "/land/xzgd/getOne?id=" + id;
        return Single.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            final Request request = requestBuilder.get().build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            if (json.getInt("code") == 200) {
                                emitter.onSuccess(body);
                            } else {
                                emitter.onError(new Throwable(json.getString("message")));
                            }
                        } catch (JSONException e) {
                            emitter.onError(new Throwable(e));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    call.cancel();
                }
            });
        });
    }

    /**
     * 查询纠错的媒体
     */
    public Single<String> ploughQueryOneCorrectMedia(String urlPrefix, String correctId) {
        // Unlike the other plough queries, the correction id travels in a url-encoded POST form
        // field named correctId, so the URL itself has no parameters.
        final String url = urlPrefix + "/land/xzgd/queryCorrectMedias";
        return Single.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            FormBody formBody = new FormBody.Builder()
                    .add("correctId",correctId)
                    .build();

            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            final Request request = requestBuilder.post(formBody).build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            if (json.getInt("code") == 200) {
                                emitter.onSuccess(body);
                            } else {
                                emitter.onError(new Throwable(json.getString("message")));
                            }
                        } catch (JSONException e) {
                            emitter.onError(new Throwable(e));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    call.cancel();
                }
            });
        });
    }



    /**
     * 提交纠错
     */
    public Single<String> ploughCorrect(String urlPrefix, String param) {
        // param is posted as a UTF-8 JSON body exactly as given, with no checking here. A caller
        // passing malformed JSON learns of it only from the server's code and message.
        final String url = urlPrefix + "/land/xzgd/correct";
        return Single.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            requestBuilder.addHeader("Cookie", session);//请求cookie
            final Request request = requestBuilder.post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), param)).build();
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            if (json.getInt("code") == 200) {
                                emitter.onSuccess(body);
                            } else {
                                emitter.onError(new Throwable(json.getString("message")));
                            }
                        } catch (JSONException e) {
                            emitter.onError(new Throwable(e));
                        }
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    call.cancel();
                }
            });
        });
    }

    /**
     * 通过外业任务空间查询业务数据
     */
    public Observable<String> querySpatialTaskData(String urlPrefix, String taskId, String wkt, String xzqdm) {
        // The filter is a single query value holding an equals sign. xzqdm "110000" gives
        // customFilter=Q_f-xzqdm_S_EQ=110000. This method sends no Cookie header and emits the raw
        // body for any success status.
        String customFilter = "Q_f-xzqdm_S_EQ=" + xzqdm;
        // taskId and wkt are concatenated into the URL as given, so the WKT text is passed on by
        // Request.Builder exactly as the caller wrote it.
        String url = urlPrefix + "/land/taskData/spatial/query?bizId=" + taskId + "&wkt=" + wkt + "&customFilter=" + customFilter;
        return Observable.create(emitter -> {
            String session = "";
            Map<String, String> mMapSession = SurveyLogic.MAP_SESSION;
            if (mMapSession.containsKey(urlPrefix)) {
                session = mMapSession.get(urlPrefix);
            }
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .header("User-Agent","gtdcy_app_android")
                    .header("Referer", Common.Referer);
            String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");//token
            if (!TextUtils.isEmpty(token)) {
                requestBuilder.addHeader("loginToken", token);
            }
            requestBuilder.addHeader("appv", UpdateApkUtil.getVersionName(mContext));
            final Request request = requestBuilder.get().build();

            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (e.getMessage() != null && (e.getMessage().startsWith("Failed to connect to") || e.getMessage().startsWith("failed to connect to"))) {
                        emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                    } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                        emitter.onError(new Throwable("网络连接较慢"));
                    } else {
                        emitter.onError(e);
                    }
                    emitter.onComplete();
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String resultStrSuccess = response.body().string();
                        emitter.onNext(resultStrSuccess);
                    } else {
                        if(response.code()==404){
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }
                    }
                    emitter.onComplete();
                    call.cancel();
                }
            });
        });
    }

    /**
     * 获取所有业务模板
     *
     * @param urlPrefix 服务器地址
     * @return 返回数据的观察者
     */
    public Observable<String> getTaskBizList(String urlPrefix) {
        String url_subfix = "/mywork/getBizList.action";
        return getObservable(urlPrefix, url_subfix);
    }

    /**
     * 获取服务器最新的项目信息
     *
     * @param urlPrefix   服务器地址
     * @param businessId  业务id
     * @return 返回数据的观察者
     */
    public Observable<String> getTaskPrjListByBizId(String urlPrefix, String businessId) {
        String url_subfix = String.format(Locale.getDefault(), "/mywork/getPrjListByBizId.action?bizId=%s", businessId);
        return getObservable(urlPrefix, url_subfix);
    }

    /**
     * 获取服务器最新的项目信息
     *
     * @param urlPrefix 服务器地址
     * @return 返回数据的观察者
     */
    public Observable<String> getMyYbrwPrjList(String urlPrefix) {
        String url_subfix = "/mywork/getMyPrjList.action";
        return getObservable(urlPrefix, url_subfix);
    }

    /**
     * 获取所有共享兴趣点列表
     *
     * @param urlPrefix 服务器地址
     * @param page      页码
     * @param rows      分页数量
     * @return 返回数据的观察者
     */
    public Observable<String> getObservableAllintpoints(String urlPrefix, int page, int rows) {
        String url_subfix = String.format(Locale.getDefault(), "/interestPoint/getMyInterestGroups.action?page=%d&rows=%d", page, rows);
        return getObservableBackRows(urlPrefix, url_subfix);
    }

    /**
     * Keyword search against the NetBaseContanst.TDTIP_S endpoint. A JSON-like fragment with fixed
     * level 7, a fixed map bound, queryType "4", count 10 and start 0 is appended to that base. No
     * session, token or version headers are sent.
     */
    public Observable poiSearch(String keyWord) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) {
                // The keyword goes between quotes without escaping, so a keyword holding a double
                // quote changes the structure of the appended fragment.
                Request request = new Request.Builder()
                        .url(NetBaseContanst.TDTIP_S + "\"" + keyWord + "\",\"level\":7,\"mapBound\":\"" + "109.03931,32.88881,124.04663,38.26406" + "\",\"queryType\":\"" + "4" + "\",\"count\":\"10\",\"start\":\"0\"}")
                        .build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is emitted whatever response.isSuccessful() says, so callers must parse
                        // and judge it themselves.
                        final String ress = response.body().string();
                        subscriber.onNext(ress);
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Same search as the fixed-bound overload, but level and bound come from the caller. level is
     * placed without quotes, so it must be numeric text such as "12".
     */
    public Observable poiSearch(String keyWord, String level, String bound) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) {
                Request request = new Request.Builder()
                        .url(NetBaseContanst.TDTIP_S + "\"" + keyWord + "\",\"level\":" + level + ",\"mapBound\":\"" + bound + "\",\"queryType\":\"4\",\"count\":\"10\",\"start\":\"0\"}")
                        .build();
                // The exact URL being requested is logged under the "poi" tag, which helps compare
                // a failing search with what the server received.
                LogUtils.i("poi", NetBaseContanst.TDTIP_S + "\"" + keyWord + "\",\"level\":" + level + ",\"mapBound\":\"" + bound + "\",\"queryType\":\"4\",\"count\":\"10\",\"start\":\"0\"}");
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // As in the fixed-bound overload, the body is emitted whatever
                        // response.isSuccessful() says, and subscribers must judge it themselves.
                        final String ress = response.body().string();
                        subscriber.onNext(ress);
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Detail search on the NetBaseContanst.TDT_DETAILSEARCH_IP_S endpoint, limited to the given
     * admin code, with count 10 and queryTerminal 10000. The emitted body is raw and unchecked.
     */
    public Observable poiSearchDetail(String keyWord, String adminCode) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) {
                Request request = new Request.Builder()
                        .url(NetBaseContanst.TDT_DETAILSEARCH_IP_S + "\"" + keyWord + "\",\"count\":10,\"queryTerminal\":10000,\"specifyAdminCode\":\"" + adminCode + "\"}&type=query\"")
                        .build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String ress = response.body().string();
                        subscriber.onNext(ress);
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Wildcard search: the keyword is wrapped as "*keyword*". index becomes the start offset, so
     * index 20 with count 10 asks for results 20 to 29. The two branches differ only in the
     * specifyAdminCode field.
     */
    public Observable poiConfrimSearch(String keyWord, String level, String bound, String adminCode, int index) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) {
                Request request = null;
                // An empty or null adminCode leaves specifyAdminCode out, so the search covers the
                // whole bound instead of one administrative area.
                if (TextUtils.isEmpty(adminCode)) {
                    request = new Request.Builder()
                            .url(NetBaseContanst.TDT_COMF_IP_S + "\"*" + keyWord + "*\",\"level\":" + level + ",\"mapBound\":\"" + bound + "\",\"queryType\":1,\"start\":" + index + ",\"count\":10,\"queryTerminal\":10000}&type=query")
                            .build();
                } else {
                    request = new Request.Builder()
                            .url(NetBaseContanst.TDT_COMF_IP_S + "\"*" + keyWord + "*\",\"level\":" + level + ",\"mapBound\":\"" + bound + "\",\"specifyAdminCode\":\"" + adminCode + "\",\"queryType\":1,\"start\":" + index + ",\"count\":10,\"queryTerminal\":10000}&type=query")
                            .build();
                }
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String ress = response.body().string();
                        subscriber.onNext(ress);
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Same wildcard query as poiConfrimSearch with an admin code, but specifyAdminCode is always
     * included, even when the caller passes an empty string.
     */
    public Observable poiSearchByCity(String keyWord, String level, String bound, String specifyAdminCode, int index) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) {
                Request request = new Request.Builder()
                        .url(NetBaseContanst.TDT_COMF_IP_S + "\"*" + keyWord + "*\",\"level\":" + level + ",\"mapBound\":\"" + bound + "\",\"specifyAdminCode\":\"" + specifyAdminCode + "\",\"queryType\":1,\"start\":" + index + ",\"count\":10,\"queryTerminal\":10000}&type=query")
                        .build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String ress = response.body().string();
                        subscriber.onNext(ress);
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Paged variant of the detail search. It adds level, bound, queryType 1 and start offset index
     * to the fields of the two-argument poiSearchDetail, and logs the full URL under "poi" before
     * sending.
     */
    public Observable poiSearchDetail(String keyWord, String level, String bound, String gbCode, int index) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) {
                Request request = new Request.Builder()
                        .url(NetBaseContanst.TDT_DETAILSEARCH_IP_S + "\"" + keyWord + "\",\"level\":" + level + ",\"mapBound\":\"" + bound + "\",\"queryType\":1,\"start\":" + index + ",\"count\":10,\"queryTerminal\":10000,\"specifyAdminCode\":\"" + gbCode + "\"}&type=query\"")
                        .build();
                LogUtils.i("poi", NetBaseContanst.TDT_DETAILSEARCH_IP_S + "\"" + keyWord + "\",\"level\":" + level + ",\"mapBound\":\"" + bound + "\",\"queryType\":1,\"start\":" + index + ",\"count\":10,\"queryTerminal\":10000,\"specifyAdminCode\":\"" + gbCode + "\"}&type=query\"");
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The raw body is emitted once, then the stream completes, so each
                        // subscription yields exactly one page.
                        final String ress = response.body().string();
                        subscriber.onNext(ress);
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }
}
