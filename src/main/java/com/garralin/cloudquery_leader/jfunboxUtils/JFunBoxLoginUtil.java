/*
 * Logs in to the remote service and keeps the returned token in a static field that the other
 * helpers read when they build requests. The login request is built with an empty token, so it
 * carries no Authorization header. It gets device headers derived from android.os.Build and sends
 * the login name and password as JSON. Only a 200 reply counts as success. The token field is read
 * from the reply and stored before the raw body is returned.
 */
package com.garralin.cloudquery_leader.jfunboxUtils;

import android.os.Build;

import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.lang.reflect.Field;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JFunBoxLoginUtil {

    /**
     * null until the first successful login and replaced by each later one. Nothing here clears
     * it.
     */
    public static String token;

    public static String login(String accountName,String password) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = JFunBoxCommonUtil.buildJFunBoxHttpPost("http://pan.jfunbox.com:8081/cloudapp/api/v2/login", "");

            String deviceName = "";
            String deviceModel = "";
            // Reads the static fields of Build by reflection and matches MODEL and FINGERPRINT
            // case-insensitively. Any field that cannot be read is skipped, and a name that is not
            // found leaves its value as the empty string.
            Field[] fields = Build.class.getDeclaredFields();
            for (Field entry : fields) {
                try {
                    entry.setAccessible(true);
                    if (entry.getName().equalsIgnoreCase("MODEL")) {
                        deviceName = String.valueOf(entry.get(null));
                    }
                    if (entry.getName().equalsIgnoreCase("FINGERPRINT")) {
                        deviceModel = String.valueOf(entry.get(null));
                    }
                } catch (Exception e) {
                    // 读取失败的字段跳过
                }
            }

            // 设置请求头
            httpPost.addHeader("x-device-sn", "device0123456789");
            httpPost.addHeader("x-device-type", "android");
            httpPost.addHeader("x-device-os", StringUtil.getString(deviceName,""));
            httpPost.addHeader("x-device-name", StringUtil.getString(deviceModel,""));
            httpPost.addHeader("x-client-version", "6.1.11");

            // 构建请求数据
            JSONObject body = new JSONObject();
            body.put("loginName", String.valueOf(accountName));
            body.put("password", String.valueOf(password));
            String json = body.toString();

            httpPost.setEntity(new StringEntity(json, "UTF-8"));


            // 发送请求
            HttpResponse response = httpClient.execute(httpPost);

            // 检查响应
            if (response.getStatusLine().getStatusCode() != 200) {
                // Stricter than the other helpers: any status other than exactly 200, such as 201
                // or 204, counts as failure.
                throw new RuntimeException("登录失败: " + response.getStatusLine().getReasonPhrase());
            }

            String responseBody = EntityUtils.toString(response.getEntity(), "utf-8");
            JSONObject resultObj = new JSONObject(responseBody);
            GwJSONObject tokenObj = new GwJSONObject(resultObj);
            String tokenStr = tokenObj.getString("token");
            // The token is replaced only after the reply has been parsed, so a login that fails
            // earlier leaves the previous token in place.
            token = tokenStr;
            return responseBody;
        } catch (RuntimeException e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }

    }
}
