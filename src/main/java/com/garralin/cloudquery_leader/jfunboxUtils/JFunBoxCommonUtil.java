/*
 * Builds the Apache HTTP requests that the file, link and login helpers send, and logs in on
 * demand. Each builder creates a request for the given URL and adds the access id, the access code
 * and a JSON content type from JFunBoxProperty. It then adds an Authorization header only when the
 * token is non-empty, which lets the login request go out without one. init must run before the
 * file and link helpers, because they read the static JFunBoxLoginUtil.token that login fills in.
 */
package com.garralin.cloudquery_leader.jfunboxUtils;

import android.text.TextUtils;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;

public class JFunBoxCommonUtil {
    /**
     * Logs in only when no token is held yet. Once a token is set, later calls do nothing, even
     * with other credentials. Exceptions from login reach the caller.
     */
    public static void init(String loginName,String password) throws Exception {
        if (TextUtils.isEmpty(JFunBoxLoginUtil.token)) {
            JFunBoxLoginUtil.login(loginName, password);
        }
    }

    public static HttpDelete buildJFunBoxHttpDelete(String url,String token) {
        HttpDelete httpDelete = new HttpDelete(url);
        httpDelete.addHeader("ACCESS_ID", JFunBoxProperty.accessId);
        httpDelete.addHeader("ACCESS_CODE", JFunBoxProperty.secretKey);
        httpDelete.addHeader("Content-Type", "application/json");
        // TextUtils.isEmpty treats both null and "" as empty, so either one leaves the
        // Authorization header out. A non-empty token is sent as is, with no scheme prefix.
        if (!TextUtils.isEmpty(token)) {
            httpDelete.addHeader("Authorization", token);
        }
        return httpDelete;
    }

    public static HttpGet buildJFunBoxHttpGet(String url, String token) {
        HttpGet httpGet = new HttpGet(url);
        httpGet.addHeader("ACCESS_ID", JFunBoxProperty.accessId);
        httpGet.addHeader("ACCESS_CODE", JFunBoxProperty.secretKey);
        httpGet.addHeader("Content-Type", "application/json");
        if(!TextUtils.isEmpty(token)) {
            httpGet.addHeader("Authorization", token );
        }
        return httpGet;
    }

    public static HttpPost buildJFunBoxHttpPost(String url,String token) {
        HttpPost httpPost = new HttpPost(url);
        httpPost.addHeader("ACCESS_ID", JFunBoxProperty.accessId);
        httpPost.addHeader("ACCESS_CODE", JFunBoxProperty.secretKey);
        httpPost.addHeader("Content-Type", "application/json");
        if (!TextUtils.isEmpty(token)) {
            httpPost.addHeader("Authorization", token);
        }
        return httpPost;
    }

    public static HttpPut buildJFunBoxHttpPut(String url,String token) {
        HttpPut httpPut = new HttpPut(url);
        httpPut.addHeader("ACCESS_ID", JFunBoxProperty.accessId);
        httpPut.addHeader("ACCESS_CODE", JFunBoxProperty.secretKey);
        httpPut.addHeader("Content-Type", "application/json");
        if (!TextUtils.isEmpty(token)) {
            httpPut.addHeader("Authorization", token);
        }
        return httpPut;
    }

}
