/*
 * Wraps one shared OkHttpClient in a singleton and exposes each backend call as an RxJava
 * Observable that does nothing until subscribed; each subscription sends a fresh request. Each
 * method builds a request (GET, form POST, multipart POST or JSON POST), usually attaches a
 * session Cookie looked up in SurveyLogic.MAP_SESSION by the URL prefix, and enqueues it, so
 * results reach the emitter on OkHttp's dispatcher threads. Most backend wrappers parse the body
 * as a status/message/data envelope, emit the payload re-wrapped as {"data":...} on success or ""
 * when it is empty, and turn connection failures, timeouts and 404s into fixed user-facing
 * messages. The POI search methods and a few others skip the envelope and emit the raw body or
 * bytes. getInstance(Context) stores the context that addHeader later needs to read the login
 * token.
 */
package com.garralin.cloudquery_leader.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import com.garralin.cloudquery_leader.app.ServerBackInfo;
import com.garralin.cloudquery_leader.app.ServerBackPageInfo;
import com.garralin.cloudquery_leader.app.ServerBackRowsInfo;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * okhttp帮助类
 *
 */
public class OkhttpUtils {

    /**
     * Content type given to every file part built by the multipart form POST and by sendMultipart,
     * whatever the file actually contains.
     */
    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Set by getInstance(Context) to the application context, so this static field holds an object
     * that lives as long as the process and not one screen; addHeader reads the stored login token
     * through it.
     */
    private static Context mContext;
    private static final String STR_DATA = "data";
    /**
     * Lazily created single instance shared by both getInstance overloads.
     */
    private static OkhttpUtils okhttpUtils;
    /**
     * One client for every request, so all calls share the same connection pool, dispatcher
     * threads and timeout settings.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Instantiates a new Okhttp utils.
     */
    private OkhttpUtils(){
        // Connect, read and write each get 60 seconds; when one runs out the call ends in
        // onFailure, where the message checks usually map it to the slow-network text.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS);
        mOkHttpClient = builder.build();
    }

    /**
     * 向请求中添加必要的请求头
     *
     * @param addr the addr
     */
    private void addHeader(Request.Builder builder, String addr) {
        // A null builder is ignored, so callers need no null check of their own.
        if (builder == null) {
            return;
        }
        // Session text for this URL prefix, sent below as the Cookie header; SurveyLogic decides
        // how it is looked up.
        String session = SurveyLogic.getSession(addr);
        // header() replaces any value already set under the same name, so calling this twice on
        // one builder does not duplicate these headers.
        builder.header("User-Agent", "gtdcy_app_android")
                .header("Referer", Common.Referer)
                .header("phonemodel",Build.BRAND+"#"+Build.MODEL);
        // The app version header is added only when Common.ISLIB is false.
        if(!Common.ISLIB) {
            builder.header("appv", "3.7");
        }
        builder.header("Cookie", session);

        // The token comes from the "user" preferences under "access_token" with "" as default;
        // loginToken is sent only when that value is non-empty.
        String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
        if(!TextUtils.isEmpty(token)){
            builder.header("loginToken",token);
        }
    }

    /**
     * Same headers as the overload above, except the Cookie is added only when isadd is true.
     */
    private void addHeader(Request.Builder builder, String addr,boolean isadd) {
        if (builder == null) {
            return;
        }
        String session = SurveyLogic.getSession(addr);
        builder.header("User-Agent", "gtdcy_app_android")
                .header("Referer", Common.Referer)
                .header("phonemodel",Build.BRAND+"#"+Build.MODEL);
        if(!Common.ISLIB) {
            builder.header("appv", "3.7");
        }
        if(isadd) {
            builder.header("Cookie", session);
        }
        String token = (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
        if(!TextUtils.isEmpty(token)){
            builder.header("loginToken",token);
        }
    }

    /**
     * 将图斑拍摄照解析为 Json
     *
     * @param picInfos 图片信息列表
     * @return the string 解析后json
     */
    private String createQuestionPicJson(List<QuestionAnswerPic> picInfos) {
        // A null or empty list gives "" and no array, so callers cannot tell "no pictures" from a
        // failed conversion, which also gives "".
        if (picInfos == null || picInfos.size() == 0) return "";
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject nObject;
            // Each picture becomes one object with pic (URL path) and type, plus the optional
            // fields below when they hold usable values.
            for (QuestionAnswerPic picInfo : picInfos) {
                nObject = new JSONObject();
                nObject.put("pic", picInfo.getUrlPath());
                nObject.put("type", picInfo.getPicType());
                // time is written only when the update time is non-empty.
                if (!TextUtils.isEmpty(picInfo.getUpdateTime())) {
                    nObject.put("time", picInfo.getUpdateTime());
                }
                // Longitude and latitude are written only when greater than zero, so a value of 0
                // is left out; lon 116.4 with lat 0 yields only "lon":116.4.
                if (picInfo.getLon() > 0) {
                    nObject.put("lon", picInfo.getLon());
                }
                if (picInfo.getLat() > 0) {
                    nObject.put("lat", picInfo.getLat());
                }
                // Azimuth uses >= 0, so unlike the coordinates a value of 0 is kept and only
                // negative values are dropped.
                if (picInfo.getAzimuth() >= 0) {
                    nObject.put("azimuth", picInfo.getAzimuth());
                }

                jsonArray.put(nObject);
            }
            // For one picture with only url and type set the result looks like
            // [{"pic":"a.jpg","type":1}].
            return jsonArray.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * ok Http Utils 类唯一实例
     *
     * @return the okhttpUtils
     */
    public static OkhttpUtils getInstance() {
        // Double-checked creation: the outer check skips the lock once the instance exists, and
        // the inner check stops two threads that both passed the outer one from each building a
        // client. This overload leaves mContext unchanged.
        if (okhttpUtils == null) {
            synchronized (OkhttpUtils.class) {
                if (okhttpUtils == null) {
                    okhttpUtils = new OkhttpUtils();
                }
            }
        }
        return okhttpUtils;
    }

    /**
     * Gets instance.
     *
     * @return the okhttpUtils
     */
    public static OkhttpUtils getInstance(Context mContext) {
        // The context is overwritten on every call, even when the instance already exists, so the
        // latest caller's application context is the one used.
        OkhttpUtils.mContext = mContext.getApplicationContext();
        if (okhttpUtils == null) {
            synchronized (OkhttpUtils.class) {
                if (okhttpUtils == null) {
                    okhttpUtils = new OkhttpUtils();
                }
            }
        }
        return okhttpUtils;
    }

    /**
     * 网络请求包装
     *
     * @param addr             the addr
     * @param appendParameters the append parameters
     * @return the observable
     */
    private Observable<String> getObservable(final String addr, final String appendParameters, final Map<String,String> params) {
        // Form-encoded POST to addr + appendParameters that answers with the standard envelope;
        // the work runs in subscribe, once for each subscriber.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {

                // The session is keyed by the exact addr string; with no entry the Cookie header
                // is sent with an empty value.
                String session = "";
                if(SurveyLogic.MAP_SESSION.containsKey(addr)){
                    session = SurveyLogic.MAP_SESSION.get(addr);
                }

                FormBody.Builder builder = new FormBody.Builder();
                // params is iterated without a null check, so a null map throws inside subscribe,
                // and Observable.create turns that into onError.
                for(String key : params.keySet()){
                    builder.add(key,params.get(key));
                }
                RequestBody body = builder.build();
                Request.Builder rbuilder = new Request.Builder();
                // The URL is plain concatenation, so appendParameters must begin with "/" and may
                // carry its own query string, for example "/x/y.action?a=1".
                rbuilder.url(addr+appendParameters)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie", session)
                        .post(body);

                Map<String, String> timeMap = getTime(session);
                if (timeMap != null) {
                    rbuilder.addHeader("nonce", timeMap.get("nonce"))
                            .addHeader("timestamp", timeMap.get("timestamp"))
                            .addHeader("token", timeMap.get("token"))
                            .addHeader("sign", timeMap.get("sign"));
                }
                Request request = rbuilder.build();
                // The URL is written to logcat and to the persistent net log before the request is
                // queued.
                String msg = "url: " + addr+appendParameters;
                Log.i("test", msg);
                LogManager.saveNetLog(msg, System.currentTimeMillis());

                // enqueue returns at once; both callbacks run on OkHttp worker threads, so
                // subscribers that touch the UI need to switch threads with observeOn.
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String msg = addr + appendParameters + " , error: " + e.getMessage();
                        Log.e("test", msg);
                        LogManager.saveNetLog(msg, System.currentTimeMillis());
                        if (e.getMessage() != null) {
                            Log.e("test", "onFailure: " + e.getMessage());
                        }
                        // Failure messages are mapped in order: one starting with "Failed to
                        // connect to" or "failed to connect to" becomes the maintenance message;
                        // "connect timed out" (any case) or any message containing "timeout" or
                        // "time out" becomes the slow-network message; anything else, including a
                        // null message, is passed on as the original exception.
                        if(e.getMessage() != null &&
                                (e.getMessage().startsWith("Failed to connect to") ||
                                        e.getMessage().startsWith("failed to connect to"))){
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        }else if(e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") ||
                                e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            subscriber.onError(new Throwable("网络连接较慢"));
                        }else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();

                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // isSuccessful covers status codes 200 to 299; redirects OkHttp follows
                        // itself are resolved before this point.
                        if (response.isSuccessful()) {
                            // string() reads the whole body and closes it, so the body cannot be
                            // read a second time.
                            String ret = response.body().string();
                            String msg = addr + appendParameters + " " + ret;
                            Log.i("test", msg);
                            LogManager.saveNetLog(msg, System.currentTimeMillis());
                            // The body is parsed with fastjson into the status/message/data
                            // envelope; data is held as a String, so a JSON array or object
                            // payload is kept as its JSON text.
                            ServerBackInfo info = JSON.parseObject(ret, ServerBackInfo.class);
                            Log.i("test", "onResponse: " + info.getStatus() + ", " + info.getMessage());
                            // A status of "ok" or "200", compared without case, counts as success;
                            // any other status goes to the error branch with the server's message.
                            if (StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("ok")
                                    ||
                                    StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("200") ) {
                                if (info.getData() != null) {
                                    if (!info.getData().trim().equals("")) {
                                        // The payload is re-wrapped under a "data" key, so a data
                                        // value of [1,2] is emitted as {"data":[1,2]} and
                                        // consumers always read from that key.
                                        subscriber.onNext("{\"data\":" + info.getData() + "}");
                                    } else {
                                        // Data that is blank after trim produces "", so
                                        // subscribers must treat an empty string as "nothing
                                        // returned" and not try to parse it.
                                        subscriber.onNext("");
                                    }
                                } else {
                                    subscriber.onNext("");
                                }
                            } else {
                                // The server's message becomes the error text that subscribers
                                // show.
                                subscriber.onError(new Throwable(StringUtil.getString(info.getMessage(), "null", "")));
                            }
                        } else {
                            String msg = addr + appendParameters + " , error: " + response.code() + ", "
                                    + response.message();
                            Log.e("test", msg);
                            LogManager.saveNetLog(msg, System.currentTimeMillis());

                            // A 404 gets the maintenance message; any other non-2xx code gets
                            // "code message", for example "500 Internal Server Error".
                            if (response.code() == 404) {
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
     * Multipart POST variant that carries form fields plus files and reads the same envelope;
     * params and files may each be null and are then skipped.
     */
    private Observable getObservable(final String addr, final String appendParameters,
                                       final Map<String,String> params,final List<File> files) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                if (params != null) {
                    for (String key : params.keySet()) {
                        multipartBuilder.addFormDataPart(key, params.get(key));
                    }
                }
                if (files != null) {
                    for (File file : files) {
                        // Each file uses its own name as both the form field name and the
                        // filename, so the server sees one field per file; two files with the same
                        // name produce two parts under the same field.
                        multipartBuilder.addFormDataPart(file.getName(), file.getName(),
                                RequestBody.create(MEDIA_TYPE_PNG, file));
                    }
                }

                // The session is looked up after the body is built; the order does not matter
                // because nothing is sent until enqueue.
                String session = "";
                if(SurveyLogic.MAP_SESSION.containsKey(addr)){
                    session = SurveyLogic.MAP_SESSION.get(addr);
                }
                RequestBody requestBody = multipartBuilder.build();
                Request.Builder builder = new Request.Builder();
                builder.url(addr+appendParameters)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie", session);

                Map<String, String> timeMap = getTime(session);
                if (timeMap != null) {
                    builder.addHeader("nonce", timeMap.get("nonce"))
                            .addHeader("timestamp", timeMap.get("timestamp"))
                            .addHeader("token", timeMap.get("token"))
                            .addHeader("sign", timeMap.get("sign"));
                }

                String msg = "url: " + addr + appendParameters;
                Log.i("test", msg);
                LogManager.saveNetLog(msg, System.currentTimeMillis());

                // The method and body are set last; Request.Builder keeps whatever was set before
                // build().
                builder.post(requestBody);
                Request request = builder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String msg = addr + appendParameters + " , error: " + e.getMessage();
                        Log.e("test", msg);
                        LogManager.saveNetLog(msg, System.currentTimeMillis());
                        if (e.getMessage() != null) {
                            Log.e("test", "onFailure: " + e.getMessage());
                        }
                        if(e.getMessage() != null &&
                                (e.getMessage().startsWith("Failed to connect to") ||
                                        e.getMessage().startsWith("failed to connect to"))){
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        }else if(e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") ||
                                e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            subscriber.onError(new Throwable("网络连接较慢"));
                        }else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();

                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String ret = response.body().string();
                            String msg = addr + appendParameters + " " + ret;
                            Log.i("test", msg);
                            LogManager.saveNetLog(msg, System.currentTimeMillis());
                            ServerBackInfo info = JSON.parseObject(ret, ServerBackInfo.class);
                            Log.i("test", "onResponse: " + info.getStatus() + ", " + info.getMessage());

                            if (StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("ok") ||
                                    StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("200") ) {
                                if (info.getData() != null) {
                                    if (!info.getData().trim().equals("")) {
                                        subscriber.onNext("{\"data\":" + info.getData() + "}");
                                    } else {
                                        subscriber.onNext("");
                                    }
                                } else {
                                    subscriber.onNext("");
                                }
                            } else {
                                subscriber.onError(new Throwable(StringUtil.getString(info.getMessage(), "null", "")));
                            }
                        } else {
                            String msg = addr + appendParameters + " , error: " + response.code() + ", "
                                    + response.message();
                            Log.e("test", msg);
                            LogManager.saveNetLog(msg, System.currentTimeMillis());

                            if (response.code() == 404) {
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

    /*
     * 反馈接口
     */
    public Observable<String> refreshFeedInfo(SurveyApp surveyApp, int page) {
        // Page 3 gives "/feedback/getByCondition?&index=3", sent as a GET through the public
        // two-argument getObservable and read as a standard envelope.
        String strUrl = "/feedback/getByCondition?" + "&index=" + page;
        return getObservable(surveyApp.getSurveyLogic().getUrlPrefix(), strUrl);
    }

    /**
     * 反馈信息
     */
    public Observable<String> sendFeedBack(SurveyApp surveyApp, String userId, String username, String content
            , String level, String phone, List<File> lstfiles) {
        // The fields are sent as multipart form fields together with the attached files.
        Map<String,String> params = new HashMap<>();
        params.put("id",userId);
        params.put("username",username);
        params.put("content",content);
        params.put("level",level);
        // Device model and Android release are filled in here, so callers pass only user-entered
        // data.
        params.put("phoneType",Build.MODEL);
        params.put("androidVersion",Build.VERSION.RELEASE);
        // phone is sent only when non-empty, unlike sendCloudServiceReport, which always puts it.
        if(!TextUtils.isEmpty(phone)){
            params.put("phone",phone);
        }
        String strUrl = "/feedback/addFeedback";
        return getObservable(surveyApp.getSurveyLogic().getUrlPrefix(), strUrl, params, lstfiles);
    }

    public Observable<String> sendCloudServiceReport(SurveyApp surveyApp, String cloudId, String userId, String username, String programVersion,
                                                       String phone, String feedackTitle, String content, List<File> lstfiles) {
        // Multipart report to the prefix from SurveyLogic; the caller's title is sent under
        // "errortype" and the cloud id under "cloudIds".
        Map<String,String> params = new HashMap<>();
        params.put("cloudIds", cloudId);
        params.put("userId", userId);
        params.put("username", username);
        params.put("phoneType",Build.MODEL);
        params.put("androidVersion",Build.VERSION.RELEASE);
        params.put("version",programVersion);
        params.put("phone",phone);
        params.put("errortype",feedackTitle);
        params.put("content",content);

        String strUrl = "/feedbackCloudQuery/addCloudQueryErrorDesc.action";
        return getObservable(surveyApp.getSurveyLogic().getUrlPrefix(), strUrl, params, lstfiles);
    }

    public Observable addSampleDatabase(SurveyApp surveyApp, String questionid, String surveyCode, String imgcode) {
        // Form-encoded POST whose three values go out as attachId, landCode and detail; the raw
        // Observable type leaves the element type to the caller's cast.
        Map<String,String> params = new HashMap<>();
        params.put("attachId",questionid);
        params.put("landCode",surveyCode);
        params.put("detail",imgcode);

        String strUrl = "/problem/addToCloudLib";
        return getObservable(surveyApp.getSurveyLogic().getUrlPrefix(), strUrl, params);
    }

    public Observable<String> findTaskTbInfo(String tbId, String bizId) {
        // The prefix comes from SurveyLogic for the "landCloudWork3" key, and the same prefix is
        // used below to pick the session for addHeader.
        String urlPrefix = SurveyLogic.getUrlPrefix("landCloudWork3");
        // tbId and bizId are appended to the query as they are.
        String strUrl = urlPrefix + "/myDailyTask/findTaskTbInfoNew.json?tbId=" + tbId + "&bizId=" + bizId;
        // Unlike the envelope wrappers, this GET goes through requestToEmitDirect with error
        // translation off: the raw body is emitted as is and failures reach the subscriber without
        // being mapped.
        return Observable.create(emitter -> {
            Request.Builder builder = new Request.Builder()
                    .url(strUrl);
            addHeader(builder, urlPrefix);
            requestToEmitDirect(builder.build(), emitter, false);
        });
    }

    /**
     * GET whose reply is read as a paging envelope with total and rows.
     */
    private Observable<String> getPageDataObservable(final SurveyApp surveyApp, final String addr, final String appendParameters) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {

                String session = "";
                if(SurveyLogic.MAP_SESSION.containsKey(addr)){
                    session = SurveyLogic.MAP_SESSION.get(addr);
                }

                Request.Builder builder = new Request.Builder();
                builder.url(addr + appendParameters)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie", session);
                Map<String, String> timeMap = getTime(session);
                if (timeMap != null) {
                    builder.addHeader("nonce", timeMap.get("nonce"))
                            .addHeader("timestamp", timeMap.get("timestamp"))
                            .addHeader("token", timeMap.get("token"))
                            .addHeader("sign", timeMap.get("sign"));
                }
                Request request = builder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(e.getMessage() != null &&
                                (e.getMessage().startsWith("Failed to connect to") ||
                                        e.getMessage().startsWith("failed to connect to"))){
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        }else if(e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") ||
                                e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            subscriber.onError(new Throwable("网络连接较慢"));
                        }else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String ret = response.body().string();
                            ServerBackPageInfo info = JSON.parseObject(ret, ServerBackPageInfo.class);
                            Log.i("test", "onResponse: " + info.getStatus() + ", " + info.getMessage());
                            if (StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("ok") ||
                                    StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("200")) {
                                // Only total decides the result: total 0 gives "", otherwise rows
                                // is wrapped as {"data":rows} without checking whether rows is
                                // blank.
                                if (info.getTotal() == 0) {
                                    subscriber.onNext("");
                                } else {
                                    subscriber.onNext("{\"data\":" + info.getRows() + "}");
                                }
                            } else {
                                subscriber.onError(new Throwable(StringUtil.getString(info.getMessage(), "null", "")));
                            }
                        } else {
                            if (response.code() == 404) {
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
     * 最新同步数据包网络请求  一次，返回一个数据
     *
     * @param lastTime 上次更新时间--为空表示第一次同步
     */
    public Observable<String> getGallerySync(String articleId, String lastTime, final boolean haveFile) {
        String strUrl;
        // lastTime is put in with %s, so "" gives "lastSyncTime=" and null gives the text
        // "lastSyncTime=null".
        strUrl = String.format(Locale.getDefault(), "/sync/getSync.action?lastSyncTime=%s", lastTime);
        return getObservable(articleId, strUrl);
    }

    /**
     * 最新同步数据包网络请求  一次，返回一个数据
     *
     * @param lastTime 同步点，为空时，表示从头同步一个案例
     */
    public Observable<String> getGallerySyncOne(String articleId, String lastTime, String baseId, final boolean haveFile) {
        String strUrl;
        // With no sync point the parameter is left out: baseId 42 gives
        // "/sync/getSyncOne.action?baseId=42", and lastTime T gives
        // "...?lastSyncTime=T&baseId=42".
        if (TextUtils.isEmpty(lastTime)) {
            strUrl = String.format(Locale.getDefault(), "/sync/getSyncOne.action?baseId=%s", baseId);
        } else {
            strUrl = String.format(Locale.getDefault(), "/sync/getSyncOne.action?lastSyncTime=%s&baseId=%s", lastTime, baseId);
        }
        return getObservable(articleId, strUrl);
    }

    /**
     * 同步样本数据   附件上传 地址
     *
     * @param Id 同步  cloudId
     */

    public Observable<String> uploadGallerySync(String articleId, String Id, String filename, File file) {
        String strUrl;
        strUrl = String.format(Locale.getDefault(), "/sync/uploadSync.action?ids=%s", Id);
        // With no file this is a plain GET to the same URL; otherwise the file is posted through
        // uploadFile, with filename as the part's file name.
        if (file == null) {
            return getObservable(articleId, strUrl);
        } else {
            return uploadFile(articleId, strUrl, filename, file);
        }
    }

    /**
     * 修改基础信息
     */
    public Observable<String> updateGalleryBasic(String articleId, String id,
                                                   String name, String type, String heading) {
        // The four values are put into the query as given, so the caller is responsible for any
        // characters that need escaping.
        String strUrl = String.format(Locale.getDefault(),
                "/jctb/updateAppbasic.action?id=%s&heading=%s&type=%s&desc=%s", id, name, type, heading);
        return getObservable(articleId, strUrl);
    }


    /**
     * 上传图库附件
     */
    public Observable<String> uploadScPublicGalleryFile(String articleId, String baseId, File fileId) {
        String strUrl;
        // No format arguments are used; the path is fixed, and baseId is passed on to uploadFile
        // as the file name of the "file" part.
        strUrl = String.format(Locale.getDefault(), "/jctb/uploadAttrBySc.action?source=sc");
        return uploadFile(articleId, strUrl, baseId, fileId);
    }

    /**
     * 关注地图刷新
     *
     * @param index 页码
     * @return 关注信息
     */

    public Observable<String> getObservableAllintpoints(String articleId, int index, int pageSize) {
        // index 2 and pageSize 20 give "/interestPoint/getMyInterestGroups.action?page=2&rows=20",
        // read by the rows-envelope wrapper.
        String param = String.format(Locale.getDefault(), "/interestPoint/getMyInterestGroups.action?page=%d&rows=%d",
                index, pageSize);
        return getObservableBackRows(articleId, param);
    }

    public Observable<String> getMyYbrwPrjList(final String articleid) {
        // Fixed-path GET through the public envelope wrapper; articleid is the URL prefix and also
        // the session key.
        String strUrl = "/mywork/getMyPrjList.action";
        return getObservable(articleid, strUrl);
    }

    public Observable<String> getTaskBizList(final String articleid) {
        // Fixed-path GET through the public envelope wrapper.
        String strUrl = "/mywork/getBizList.action";
        return getObservable(articleid, strUrl);
    }

    public Observable<String> getTaskPrjListByBizId(final String articleid, String bizId) {
        // bizId 7 gives "/mywork/getPrjListByBizId.action?bizId=7".
        String strUrl = String.format(Locale.getDefault(), "/mywork/getPrjListByBizId.action?bizId=%s", bizId);
        return getObservable(articleid, strUrl);
    }

    public Observable<String> getConfigEnum(final String articleid, int version) {
        // The version number is appended as decimal text, for example
        // "...checkUpdate1.action?version=12".
        String strUrl = "/appConfig/checkUpdate1.action?version=" + version;
        return getObservable(articleid, strUrl);
    }

    /**
     * GET like the public getObservable, but the reply is read as a rows envelope and the payload
     * is taken from rows instead of data.
     */
    public Observable<String> getObservableBackRows(String articleId, String strUrl) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {

                String session = "";
                if(SurveyLogic.MAP_SESSION.containsKey(articleId)){
                    session = SurveyLogic.MAP_SESSION.get(articleId);
                }

                Request.Builder builder = new Request.Builder()
                        .url(articleId + strUrl)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie", session);

                Map<String, String> timeMap = getTime(session);
                if (timeMap != null) {
                    builder.addHeader("nonce", timeMap.get("nonce"))
                            .addHeader("timestamp", timeMap.get("timestamp"))
                            .addHeader("token", timeMap.get("token"))
                            .addHeader("sign", timeMap.get("sign"));
                }
                String msg = "url: " + articleId + strUrl;
                Log.i("test", msg);
                LogManager.saveNetLog(msg, System.currentTimeMillis());

                Request request = builder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String msg = articleId + strUrl + " , error: " + e.getMessage();
                        Log.e("test", msg);
                        LogManager.saveNetLog(msg, System.currentTimeMillis());
                        if (e.getMessage() != null) {
                            Log.e("test", "onFailure: " + e.getMessage());
                        }
                        if(e.getMessage() != null &&
                                (e.getMessage().startsWith("Failed to connect to") ||
                                        e.getMessage().startsWith("failed to connect to"))){
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        }else if(e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") ||
                                e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            subscriber.onError(new Throwable("网络连接较慢"));
                        }else {
                            subscriber.onError(e);
                        }
                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String ret = response.body().string();
                            String msg = articleId + strUrl + " " + ret;
                            Log.i("test", msg);
                            LogManager.saveNetLog(msg, System.currentTimeMillis());
                            ServerBackRowsInfo info = JSON.parseObject(ret, ServerBackRowsInfo.class);
                            Log.i("test", "onResponse: " + info.getStatus() + ", " + info.getMessage());

                            if (StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("ok") ||
                                    StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("200")) {
                                // Null or blank rows give "", otherwise {"data":rows}, with the
                                // same success rule on status as the other wrappers.
                                if (info.getRows() != null) {
                                    if (!info.getRows().trim().equals("")) {
                                        subscriber.onNext("{\"data\":" + info.getRows() + "}");
                                    } else {
                                        subscriber.onNext("");
                                    }
                                } else {
                                    subscriber.onNext("");
                                }
                            } else {
                                subscriber.onError(new Throwable(StringUtil.getString(info.getMessage(), "null", "")));
                            }
                        } else {
                            String msg = articleId + strUrl + " , error: " + response.code() + ", "
                                    + response.message();
                            Log.e("test", msg);
                            LogManager.saveNetLog(msg, System.currentTimeMillis());

                            if (response.code() == 404) {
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
     * 网络请求包装
     *
     * @param articleId 路径名称
     * @return the Observable<String>
     */
    public Observable<String> getObservable(final String articleId, final String path) {
        // Main GET wrapper used by most public calls: articleId is the URL prefix and also the key
        // for the session cookie, and path is appended directly.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {

                String session = "";
                if(SurveyLogic.MAP_SESSION.containsKey(articleId)){
                    session = SurveyLogic.MAP_SESSION.get(articleId);
                }

                Request.Builder builder = new Request.Builder()
                        .url(articleId + path)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie", session);

                Map<String, String> timeMap = getTime(session);
                if (timeMap != null) {
                    builder.addHeader("nonce", timeMap.get("nonce"))
                            .addHeader("timestamp", timeMap.get("timestamp"))
                            .addHeader("token", timeMap.get("token"))
                            .addHeader("sign", timeMap.get("sign"));
                }

                String msg = "url: " + articleId + path;
                Log.i("test", msg);
                LogManager.saveNetLog(msg, System.currentTimeMillis());

                Request request = builder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String msg = articleId + path + " , error: " + e.getMessage();
                        Log.e("test", msg);
                        LogManager.saveNetLog(msg, System.currentTimeMillis());
                        if (e.getMessage() != null) {
                            Log.e("test", "onFailure: " + e.getMessage());
                        }
                        if(e.getMessage() != null &&
                                (e.getMessage().startsWith("Failed to connect to") ||
                                        e.getMessage().startsWith("failed to connect to"))){
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        }else if(e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") ||
                                e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            subscriber.onError(new Throwable("网络连接较慢"));
                        }else {
                            subscriber.onError(e);
                        }

                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String ret = response.body().string();
                            String msg = articleId + path + " " + ret;
                            Log.i("test", msg);
                            LogManager.saveNetLog(msg, System.currentTimeMillis());
                            ServerBackInfo info = JSON.parseObject(ret, ServerBackInfo.class);
                            Log.i("test", "onResponse: " + info.getStatus() + ", " + info.getMessage());

                            if (StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("ok") ||
                                    StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("200")) {
                                if (info.getData() != null) {
                                    // Unlike the other envelope readers, the trimmed data goes
                                    // through StringUtil.getStringIgnoreCase with "null" and ""
                                    // before the empty test, so that helper decides which extra
                                    // values count as empty.
                                    if (!StringUtil.getStringIgnoreCase(info.getData().trim(), "null", "").equals("")) {
                                        subscriber.onNext("{\"data\":" + info.getData() + "}");
                                    } else {
                                        subscriber.onNext("");
                                    }
                                } else {
                                    subscriber.onNext("");
                                }
                            } else {
                                subscriber.onError(new Throwable(StringUtil.getString(info.getMessage(), "null", "")));
                            }
                        } else {
                            String msg = articleId + path + " , error: " + response.code() + ", "
                                    + response.message();
                            Log.e("test", msg);
                            LogManager.saveNetLog(msg, System.currentTimeMillis());

                            if (response.code() == 404) {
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
     * 网络请求包装
     *
     * @param articleId 路径名称
     * @return the Observable<byte[]>
     */
    public Observable<byte[]> getObservableBytes(final String articleId, final String path) {
        // GET that emits the raw response bytes with no envelope parsing, for binary downloads.
        return Observable.create(new ObservableOnSubscribe<byte[]>() {
            @Override
            public void subscribe(final ObservableEmitter<byte[]> subscriber) throws Exception {

                String session = "";
                if(SurveyLogic.MAP_SESSION.containsKey(articleId)){
                    session = SurveyLogic.MAP_SESSION.get(articleId);
                }

                Request.Builder builder = new Request.Builder()
                        .url(articleId + path)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie", session);

                Map<String, String> timeMap = getTime(session);
                if (timeMap != null) {
                    builder.addHeader("nonce", timeMap.get("nonce"))
                            .addHeader("timestamp", timeMap.get("timestamp"))
                            .addHeader("token", timeMap.get("token"))
                            .addHeader("sign", timeMap.get("sign"));
                }

                String msg = "url: " + articleId + path;
                Log.i("test", msg);
                LogManager.saveNetLog(msg, System.currentTimeMillis());

                Request request = builder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        String msg = articleId + path + " , error: " + e.getMessage();
                        Log.e("test", msg);
                        LogManager.saveNetLog(msg, System.currentTimeMillis());
                        if (e.getMessage() != null) {
                            Log.e("test", "onFailure: " + e.getMessage());
                        }
                        if(e.getMessage() != null &&
                                (e.getMessage().startsWith("Failed to connect to") ||
                                        e.getMessage().startsWith("failed to connect to"))){
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        }else if(e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") ||
                                e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            subscriber.onError(new Throwable("网络连接较慢"));
                        }else {
                            subscriber.onError(e);
                        }

                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String msg = articleId + path;
                            Log.i("test", msg);
                            LogManager.saveNetLog(msg, System.currentTimeMillis());
                            // bytes() loads the whole body into memory at once, so very large
                            // downloads all land in one array.
                            byte[] ret = response.body().bytes();
                            subscriber.onNext(ret);
                        } else {
                            String msg = articleId + path + " , error: " + response.code() + ", "
                                    + response.message();
                            Log.e("test", msg);
                            LogManager.saveNetLog(msg, System.currentTimeMillis());

                            if (response.code() == 404) {
                                subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                            } else {
                                // For errors other than 404 the error text is the response body
                                // rather than the status code and message used elsewhere.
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
     * Builds the query by appending JSON-like text to NetBaseContanst.TDT_COMF_IP_S, wrapping name
     * in asterisks and placing level unquoted, so level must be numeric text; name "park", level
     * "12", index 0 gives
     * ..."*park*","level":12,"mapBound":"<bound>","queryType":1,"start":0,"count":10,"queryTerminal":10000}&type=query.
     */
    public Observable poiConfrimSearch(final String name, final String level, final String bound,
                                       final String specifyAdminCode, final int index) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                Request.Builder builder;
                // specifyAdminCode is included only when non-empty; both branches otherwise build
                // the same text, with 10 results per page starting at index.
                if (TextUtils.isEmpty(specifyAdminCode)) {
                    builder = new Request.Builder()
                            .url(NetBaseContanst.TDT_COMF_IP_S + "\"*" + name + "*\",\"level\":" + level
                                    + ",\"mapBound\":\"" + bound + "\",\"queryType\":1,\"start\":" + index
                                    + ",\"count\":10,\"queryTerminal\":10000}&type=query");
                } else {
                    builder = new Request.Builder()
                            .url(NetBaseContanst.TDT_COMF_IP_S + "\"*" + name + "*\",\"level\":" + level
                                    + ",\"mapBound\":\"" + bound + "\",\"specifyAdminCode\":\"" + specifyAdminCode
                                    + "\",\"queryType\":1,\"start\":" + index
                                    + ",\"count\":10,\"queryTerminal\":10000}&type=query");
                }
                Request request = builder.build();
                // No session cookie or app headers are sent, and the body is emitted whatever the
                // status code, so the caller must check the returned text itself.
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure the exception is passed on unchanged; no message mapping is
                        // done here.
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        subscriber.onNext(response.body().string());
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    public Observable poiSearch(final String name) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                // Uses fixed values: level 7, the constant map bound, queryType "4", count "10"
                // and start "0", all but level sent as quoted strings.
                Request request = new Request.Builder()
                        .url(NetBaseContanst.TDTIP_S + "\"" + name
                                + "\",\"level\":7,\"mapBound\":\"109.03931,32.88881,124.04663,38.26406\",\"queryType\":\"4\",\"count\":\"10\",\"start\":\"0\"}")
                        .build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        subscriber.onNext(response.body().string());
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    public Observable poiSearch(final String name, final String level, final String bound) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                // Same request as the one-argument poiSearch, but level and bound come from the
                // caller; the full URL is logged under the "poi" tag.
                String strUrl = NetBaseContanst.TDTIP_S + "\"" + name + "\",\"level\":" + level + ",\"mapBound\":\""
                        + bound + "\",\"queryType\":\"4\",\"count\":\"10\",\"start\":\"0\"}";
                Request request = new Request.Builder()
                        .url(strUrl)
                        .build();
                LogUtils.i("poi", strUrl);
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        subscriber.onNext(response.body().string());
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    public Observable poiSearchByCity(final String name, final String level, final String bound,
                                      final String specifyAdminCode, final int index) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                // Like the else branch of poiConfrimSearch, but specifyAdminCode is always
                // included, even when empty.
                Request request = new Request.Builder()
                        .url(NetBaseContanst.TDT_COMF_IP_S + "\"*" + name + "*\",\"level\":" + level
                                + ",\"mapBound\":\"" + bound + "\",\"specifyAdminCode\":\"" + specifyAdminCode
                                + "\",\"queryType\":1,\"start\":" + index
                                + ",\"count\":10,\"queryTerminal\":10000}&type=query")
                        .build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        subscriber.onNext(response.body().string());
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    public Observable poiSearchDetail(final String keyWord, final String gbCode) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                // Detail search by keyword within the given admin code, with count 10 and no
                // paging or bound.
                Request request = new Request.Builder()
                        .url(NetBaseContanst.TDT_DETAILSEARCH_IP_S + "\"" + keyWord
                                + "\",\"count\":10,\"queryTerminal\":10000,\"specifyAdminCode\":\"" + gbCode
                                + "\"}&type=query\"")
                        .build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        subscriber.onNext(response.body().string());
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    public Observable poiSearchDetail(final String keyWord, final String level, final String bound,
                                      final String gbCode, final int index) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                // Paged detail search: index sets start, 10 results per page, and the URL is
                // logged under the "poi" tag before sending.
                String strUrl = NetBaseContanst.TDT_DETAILSEARCH_IP_S + "\"" + keyWord + "\",\"level\":" + level
                        + ",\"mapBound\":\"" + bound + "\",\"queryType\":1,\"start\":" + index
                        + ",\"count\":10,\"queryTerminal\":10000,\"specifyAdminCode\":\"" + gbCode + "\"}&type=query\"";
                Request request = new Request.Builder()
                        .url(strUrl)
                        .build();
                LogUtils.i("poi", strUrl);
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        subscriber.onError(e);
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        subscriber.onNext(response.body().string());
                        subscriber.onComplete();
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * Multipart POST to urlPrefix + urlWithoutPrefix that emits the raw body on success without
     * parsing any envelope; urlPrefix is also the session key.
     */
    public Observable<String> sendMultipart(final String urlPrefix, final String urlWithoutPrefix,
                                            final Map<String,String> params, final String remark, final List<File> files) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                multipartBuilder.setType(MultipartBody.FORM);
                if (params != null) {
                    for (String key : params.keySet()) {
                        multipartBuilder.addFormDataPart(key, params.get(key));
                    }
                }
                if (files != null) {
                    for (File file : files) {
                        // Each file name is printed to standard output as well as becoming the
                        // field name and filename of its part.
                        System.out.println("-文件名称-->" + file.getName());
                        multipartBuilder.addFormDataPart(file.getName(), file.getName(),
                                RequestBody.create(MEDIA_TYPE_PNG, file));
                    }
                }

                String session = "";
                if(SurveyLogic.MAP_SESSION.containsKey(urlPrefix)){
                    session = SurveyLogic.MAP_SESSION.get(urlPrefix);
                }
                RequestBody requestBody = multipartBuilder.build();
                Request.Builder builder = new Request.Builder();
                builder.url(urlPrefix + urlWithoutPrefix)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie", session);

                Map<String, String> timeMap = getTime(session);
                if (timeMap != null) {
                    builder.addHeader("nonce", timeMap.get("nonce"))
                            .addHeader("timestamp", timeMap.get("timestamp"))
                            .addHeader("token", timeMap.get("token"))
                            .addHeader("sign", timeMap.get("sign"));
                }

                builder.post(requestBody);
                Request request = builder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Only a failure whose message is exactly "Connection refused" (any case)
                        // becomes the maintenance message; timeouts and other failures pass
                        // through unchanged.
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
                        if (response.isSuccessful()) {
                            String ret = response.body().string();
                            subscriber.onNext(ret);
                        } else {
                            // Non-2xx replies become "code message" errors, with no special
                            // handling for 404.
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
     * GET to urlPrefix + path that emits the raw body; urlPrefix alone is the session key.
     */
    public Observable<String> synMySnap(final String urlPrefix, final String path) {
        String strUrl = urlPrefix + path;
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {

                String session = "";
                if(SurveyLogic.MAP_SESSION.containsKey(urlPrefix)){
                    session = SurveyLogic.MAP_SESSION.get(urlPrefix);
                }

                Request.Builder builder = new Request.Builder()
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie", session)
                        .url(strUrl);

                Map<String, String> timeMap = getTime(session);
                if (timeMap != null) {
                    builder.addHeader("nonce", timeMap.get("nonce"))
                            .addHeader("timestamp", timeMap.get("timestamp"))
                            .addHeader("token", timeMap.get("token"))
                            .addHeader("sign", timeMap.get("sign"));
                }

                Request request = builder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        call.cancel();
                        // new Throwable(e) makes e the cause, so the error message is
                        // e.toString(), the exception class name followed by its message.
                        subscriber.onError(new Throwable(e));
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String ret = response.body().string();
                            subscriber.onNext(ret);
                            subscriber.onComplete();
                        } else {
                            // On an HTTP error only the status message is used, without the code,
                            // so an empty reason phrase gives an empty error text.
                            subscriber.onError(new Throwable(response.message()));
                        }
                        call.cancel();
                    }
                });
            }
        });
    }

    /**
     * 上传文件
     *
     * @param articleId 参数
     * @param path      动态参数
     * @param file      文件
     * @return the Observable<String>
     */

    public Observable<String> uploadFile(final String articleId, final String path, final String type, final File file) {
        // Multipart POST with a single part named "file" whose filename is the type argument, then
        // the reply is read with the standard envelope rules.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {

                RequestBody fileBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("file", type, RequestBody.create(MediaType.parse("multipart/form-data"),
                                new File(file.getPath())))
                        .build();

                String session = "";
                if(SurveyLogic.MAP_SESSION.containsKey(articleId)){
                    session = SurveyLogic.MAP_SESSION.get(articleId);
                }

                Request.Builder builder = new Request.Builder()
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("Cookie", session)
                        .url(articleId + path)
                        .post(fileBody);


                Map<String, String> timeMap = getTime(session);
                if (timeMap != null) {
                    builder.addHeader("nonce", timeMap.get("nonce"))
                            .addHeader("timestamp", timeMap.get("timestamp"))
                            .addHeader("token", timeMap.get("token"))
                            .addHeader("sign", timeMap.get("sign"));
                }

                Request request = builder.build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (e.getMessage() != null) {
                            Log.e("test", "onFailure: " + e.getMessage());
                        }
                        if(e.getMessage() != null &&
                                (e.getMessage().startsWith("Failed to connect to") ||
                                e.getMessage().startsWith("failed to connect to"))){
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        }else if(e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") ||
                                e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            subscriber.onError(new Throwable("网络连接较慢"));
                        }else {
                            subscriber.onError(e);
                        }

                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String ret = response.body().string();
                            ServerBackInfo info = JSON.parseObject(ret, ServerBackInfo.class);
                            Log.i("test", "onResponse: " + info.getStatus() + ", " + info.getMessage());
                            if (StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("ok") ||
                                    StringUtil.getString(info.getStatus(), "").equalsIgnoreCase("200")) {
                                if (info.getData() != null) {
                                    if (!info.getData().trim().equals("")) {
                                        subscriber.onNext("{\"data\":" + info.getData() + "}");
                                    } else {
                                        subscriber.onNext("");
                                    }
                                } else {
                                    subscriber.onNext("");
                                }
                            } else {
                                subscriber.onError(new Throwable(StringUtil.getString(info.getMessage(), "null", "")));
                            }
                        } else {
                            if (response.code() == 404) {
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

    public Observable<String> uploadExternalLocDeviceInfo(String type, int connect, boolean isConnect) {
        // The prefix comes from SurveyLogic without the package segment and is used both for the
        // URL and for addHeader's session lookup.
        String urlPrefix = SurveyLogic.getUrlPrefixWithoutPackage();
        String strUrl = urlPrefix + "/land/log/item";
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> subscriber) throws Exception {
                // JSON body with name = type, content set by isConnect, param holding a nested
                // object serialized to text, an empty userid, and fixed optype and module; connect
                // 1 gives "param":"{\"type\":1}", a string field and not a nested object.
                JSONObject requestBody = new JSONObject();
                requestBody.put("name",type);
                requestBody.put("content", isConnect?"接入" : "移除");
                JSONObject param = new JSONObject();
                param.put("type",connect);
                requestBody.put("param",param.toString());
                requestBody.put("userid","");
                requestBody.put("optype","外接定位设备");
                requestBody.put("module","app");

                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), requestBody.toString());
                Request.Builder builder = new Request.Builder()
                        .url(strUrl);
                // Unlike the other backend calls, this request gets the app headers from
                // addHeader, including the phone model, the app version when not in library mode
                // and the login token when present.
                addHeader(builder, urlPrefix);

                builder.header("Accept-Encoding", "gzip, deflate, br");

                Request request = builder.post(body)
                        .build();
                mOkHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("OkhttpUtils","onFailure,IOException:"+e.getMessage());
                        if(e.getMessage() != null &&
                                (e.getMessage().startsWith("Failed to connect to") ||
                                        e.getMessage().startsWith("failed to connect to"))){
                            subscriber.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        }else if(e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") ||
                                e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))){
                            subscriber.onError(new Throwable("网络连接较慢"));
                        }else {
                            subscriber.onError(e);
                        }

                        subscriber.onComplete();
                        call.cancel();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            String resultStr = response.body().string();
                            Log.i("OkhttpUtils","onResponse,resultStr:"+resultStr);
                            // A 2xx reply whose body starts with "fail" is turned into an error
                            // with the body as its message; any other body is emitted as is.
                            if(!resultStr.startsWith("fail")){
                                subscriber.onNext(resultStr);
                            }else{
                                subscriber.onError(new Throwable(resultStr));
                            }
                        } else {
                            if (response.code() == 404) {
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
     * Emits the successful body unchanged as onNext; requestToEmit then completes the emitter.
     */
    private void requestToEmitDirect(Request request, Emitter<String> emitter, boolean needTransErr) {
        requestToEmit(request, emitter, needTransErr, new ResponseCallback() {
            @Override
            public void onResponseStr(String response) {
                emitter.onNext(response);
            }
        });
    }

    /**
     * Shared sender: logs the URL, enqueues the request and hands a 2xx body to callback;
     * needTransErr chooses whether failures and 404s are turned into the fixed user-facing
     * messages.
     */
    private void requestToEmit(Request request,Emitter<String> emitter,boolean needTransErr,ResponseCallback callback) {
        {
            String msg = "request url: " + request.url().toString();
            Log.e("test", msg);
            LogManager.saveNetLog(msg, System.currentTimeMillis());
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // With translation on, failures use the same connection and timeout message
                    // mapping as the wrappers above; with it off, the original IOException is
                    // passed on.
                    if(needTransErr) {
                        String msg = "error: " + e.getMessage();
                        Log.e("test", msg);
                        LogManager.saveNetLog(msg, System.currentTimeMillis());
                        if (e.getMessage() != null) {
                            Log.e("test", "onFailure: " + e.getMessage());
                        }
                        if (e.getMessage() != null &&
                                (e.getMessage().startsWith("Failed to connect to") ||
                                        e.getMessage().startsWith("failed to connect to"))) {
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        } else if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") ||
                                e.getMessage().contains("timeout") ||
                                e.getMessage().contains("time out"))) {
                            emitter.onError(new Throwable("网络连接较慢"));
                        } else {
                            emitter.onError(e);
                        }
                    }else{
                        // No onComplete is sent after a failure on this path; the error alone ends
                        // the stream.
                        emitter.onError(e);
                    }
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String ret = response.body().string();
                        String msg = "response success: " + ret;
                        Log.i("test", msg);
                        LogManager.saveNetLog(msg, System.currentTimeMillis());
                        // The callback runs on the OkHttp thread and must emit synchronously,
                        // because onComplete is sent as soon as it returns.
                        callback.onResponseStr(ret);
                    } else {
                        String msg = "response fail: " + response.code() + ", "
                                + response.message();
                        Log.e("test", msg);
                        LogManager.saveNetLog(msg, System.currentTimeMillis());
                        // The maintenance message is used only for a 404 with translation on;
                        // every other non-2xx case gives "code message".
                        if(!needTransErr || response.code() != 404) {
                            emitter.onError(new Throwable(response.code() + " " + response.message()));
                        }else{
                            emitter.onError(new Throwable("系统维护中，部分功能暂停使用"));
                        }
                    }

                    emitter.onComplete();
                    call.cancel();
                }
            });
        }
    }

    private Map<String, String> getTime(String session) {
        return null;
    }

    /**
     * Hook that requestToEmit calls with the body of a successful reply, so each caller decides
     * what to emit from it.
     */
    interface ResponseCallback {
        void onResponseStr(String response);
    }
}
