/*
 * A lazily created singleton that makes three server calls through request helpers inherited from
 * SurveyLogic. It signs an OBS object URL, fetches the MD5 for such a URL, and posts a hash with
 * cert and check codes to a blockchain order endpoint. Each method first clears the output and
 * error buffers the caller passes in, then fills them, so callers read results from those buffers.
 * The two GET calls put the URL-encoded target into the query string, while the blockchain call
 * sends a JSON body. Every result is read from the response's "data" field.
 */
package com.garralin.cloudquery_leader.app.net.interf;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonInterface extends SurveyLogic {

    /**
     * volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CommonInterface instance;

    /**
     * The first caller's context fixes the instance, and contexts passed on later calls are
     * ignored. Only the application context is kept, so an Activity passed here is not held.
     */
    public static CommonInterface getInstance(Context context) {
        if (instance == null) {
            synchronized (CommonInterface.class) {
                if (instance == null) {
                    instance = new CommonInterface(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private CommonInterface(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * Form-encodes in UTF-8, for example "a b&c" becomes "a+b%26c". The catch falls back to the
     * raw value.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Returns a signed URL. It returns the input unchanged when the URL already has a query
     * string, when the request fails, or when "data" is empty.
     */
    public String getObsSignUrl(String url, StringBuffer strErrorMsg) {
        strErrorMsg.setLength(0);
        // Any URL containing '?' is treated as already signed and returned with no network call,
        // leaving strErrorMsg empty.
        if (url.contains("?")) {
            return url;
        }

        String params = String.format("url=%s", encodeParam(url));

        GwJSONObject responseJO = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);

        config.packageName = "land";
        config.contentType = "json";
        config.strUrl = "/common/getObsSignUrl?" + params;

        String result = url;
        // On failure the unsigned original url comes back, and strErrorMsg carries the reason.
        if (!SendToServer_Get_Thread(config, responseJO, strErrorMsg)) {
            return result;
        }
        String resultNew = responseJO.getString("data");
        if (!TextUtils.isEmpty(resultNew)) {
            result = resultNew;
        }
        return result;
    }

    /**
     * @Description: 获取obs的url md5
     */
    public boolean getObsUrlMd5(String url, StringBuffer str, StringBuffer strErrorMsg) {
        // Both buffers are cleared so that a reused buffer never carries text from an earlier
        // call.
        strErrorMsg.setLength(0);
        str.setLength(0);

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "land";

        GwJSONObject responseJO = new GwJSONObject();
        config.strUrl = "/common/getObsUrlMd5?url=" + encodeParam(url);

        if (!SendToServer_Get_Thread(config, responseJO, strErrorMsg)) {
            return false;
        }

        // Any exception while reading "data" becomes a false return, with its message appended to
        // strErrorMsg.
        try {
            str.append(responseJO.getString("data"));
        } catch (Exception e1) {
            e1.printStackTrace();
            strErrorMsg.append("getObsUrlMd5 error: ");
            strErrorMsg.append(e1.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Sends {"hash","certcode","checkcode"} as JSON. On success orderno holds the returned order
     * number.
     */
    public boolean uploadBlockChain(String hash, String certCode, String checkCode, StringBuilder orderno,
            StringBuffer strErrorMsg) {
        orderno.setLength(0);
        strErrorMsg.setLength(0);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        // Unlike the two GET calls, this endpoint is sent with the package name turned off.
        config.needPackgeName = false;
        config.contentType = "json";
        GwJSONObject responseJO = new GwJSONObject();
        config.strUrl = "/blockchain/order";
        JSONObject requestJson = new JSONObject();

        try {
            requestJson.put("hash", hash);
            requestJson.put("certcode", certCode);
            requestJson.put("checkcode", checkCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!SendToServer_Post_Thread(config, requestJson.toString(), responseJO, strErrorMsg)) {
            return false;
        }
        try {
            String orderNoStr = responseJO.getString("data");
            // An empty order number is not treated as an error: true is returned and orderno stays
            // empty.
            if (!TextUtils.isEmpty(orderNoStr)) {
                orderno.append(orderNoStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
            strErrorMsg.append("uploadBlockChain error: ");
            strErrorMsg.append(e.getMessage());
            return false;
        }
        return true;
    }

}
