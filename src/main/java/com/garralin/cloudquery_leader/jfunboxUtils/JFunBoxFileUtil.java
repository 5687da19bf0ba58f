/*
 * Wraps the remote file endpoints: copy, delete, metadata, versions, download and thumbnail URLs,
 * move, pre-upload, rename, and the upload itself. Each method except upload builds its request
 * through JFunBoxCommonUtil with the static JFunBoxLoginUtil.token, so a login must have succeeded
 * first. Each of those methods uses a fresh DefaultHttpClient and treats any status of 300 or more
 * as failure. It prints the raw response body to standard output, returns that body as a string
 * and shuts the client down in finally. upload instead posts the file with OkHttp to a URL the
 * caller supplies.
 */
package com.garralin.cloudquery_leader.jfunboxUtils;

import com.garralin.cloudquery_leader.app.SSLSocketClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JFunBoxFileUtil {
    /**
     * PUTs to files/{ownerId}/{fileId}/copy with the destination in a JSON body. The server's
     * reply text is returned unparsed.
     */
    public static String copyFile(long ownerId, long fileId, long destOwnerId, long destParent, String autoRename) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPut httpPut = JFunBoxCommonUtil.buildJFunBoxHttpPut("http://pan.jfunbox.com:8081/ufm/api/v2/files/" + ownerId + "/" + fileId + "/copy",JFunBoxLoginUtil.token);

            // String.format fills %d with the two longs and %s with autoRename inside quotes. For
            // example, 7, 0 and "true" give destOwnerId 7, destParent 0 and autoRename "true". A
            // null autoRename becomes the quoted text null.
            String json = String.format("{\r\n" +
                    "\t\"destOwnerId\":%d,\r\n" +
                    "    \"destParent\":%d,\r\n" +
                    "    \"autoRename\":\"%s\"\r\n" +
                    "}", destOwnerId, destParent, autoRename);

            httpPut.setEntity(new StringEntity(json, "UTF-8"));

            // 发送请求
            HttpResponse response = httpClient.execute(httpPut);

            // 检查响应
            if (response.getStatusLine().getStatusCode() >= 300) {
                // Any status of 300 or more throws. For example, 200 or 204 pass, while 302 or 404
                // raise a RuntimeException carrying the reason phrase, and the body is not read.
                throw new RuntimeException("操作失败: " + response.getStatusLine().getReasonPhrase());
            }

            // The body is read here, before finally shuts down the connection manager that
            // releases the connection the entity streams from.
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            System.out.println(responseBody);
            return responseBody;
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on success and on failure, so each call closes its own client, and no client is
            // shared between calls.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends DELETE to files/{ownerId}/{fileId} with no body. Only a status of 300 or more signals
     * failure.
     */
    public static String deleteFile(long ownerId, long fileId) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpDelete httpDelete = JFunBoxCommonUtil.buildJFunBoxHttpDelete("http://pan.jfunbox.com:8081/ufm/api/v2/files/" + ownerId + "/" + fileId,JFunBoxLoginUtil.token);

            // 发送请求
            HttpResponse response = httpClient.execute(httpDelete);

            // 检查响应
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new RuntimeException("操作失败: " + response.getStatusLine().getReasonPhrase());
            }

            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            System.out.println(responseBody);
            return responseBody;
        } catch (Exception e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * GETs files/{ownerId}/{fileId}/url and returns the whole reply. No field is extracted from it
     * here.
     */
    public static String getDownloadUrl(long ownerId,long fileId) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = JFunBoxCommonUtil.buildJFunBoxHttpGet("http://pan.jfunbox.com:8081/ufm/api/v2/files/"+ownerId+"/"+fileId+"/url", JFunBoxLoginUtil.token);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new RuntimeException("操作失败: " + response.getStatusLine().getReasonPhrase());
            }
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            System.out.println(responseBody);
            return responseBody;
        } catch (Exception e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * GETs the metadata at files/{ownerId}/{fileId}, the same path that deleteFile and renameFile
     * use with other verbs.
     */
    public static String getFile(long ownerId,long fileId) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = JFunBoxCommonUtil.buildJFunBoxHttpGet("http://pan.jfunbox.com:8081/ufm/api/v2/files/" + ownerId+"/"+fileId,JFunBoxLoginUtil.token);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new RuntimeException("操作失败: " + response.getStatusLine().getReasonPhrase());
            }
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            System.out.println(responseBody);
            return responseBody;
        } catch (Exception e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * GETs files/{ownerId}/{fileId}/versions. The reply is returned as text, without paging or
     * parsing.
     */
    public static String getFileVersions(long ownerId,long fileId) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = JFunBoxCommonUtil.buildJFunBoxHttpGet("http://pan.jfunbox.com:8081/ufm/api/v2/files/"+ownerId+"/"+fileId+"/versions", JFunBoxLoginUtil.token);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new RuntimeException("操作失败: " + response.getStatusLine().getReasonPhrase());
            }
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            System.out.println(responseBody);
            return responseBody;
        } catch (Exception e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * width and height go straight into the query string. For example, 120 and 90 give
     * .../thumbUrl?width=120&height=90. No range check is made here, so zero or negative values
     * reach the server.
     */
    public static String getThumbnailUrl(long ownerId,long fileId,int width,int height) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = JFunBoxCommonUtil.buildJFunBoxHttpGet("http://pan.jfunbox.com:8081/ufm/api/v2/files/"+ownerId+"/"+fileId+"/thumbUrl?width=" + width + "&height=" + height,JFunBoxLoginUtil.token);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new RuntimeException("操作失败: " + response.getStatusLine().getReasonPhrase());
            }
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            System.out.println(responseBody);
            return responseBody;
        } catch (Exception e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Same request shape as copyFile, on the /move path, with the same destOwnerId, destParent and
     * autoRename body.
     */
    public static String moveFile(long ownerId, long fileId, long destOwnerId, long destParent, String autoRename) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPut httpPut = JFunBoxCommonUtil.buildJFunBoxHttpPut("http://pan.jfunbox.com:8081/ufm/api/v2/files/"+ownerId+"/"+fileId+"/move",JFunBoxLoginUtil.token);

            String json = String.format("{\r\n" +
                    "\t\"destOwnerId\":%d,\r\n" +
                    "    \"destParent\":%d,\r\n" +
                    "    \"autoRename\":\"%s\"\r\n" +
                    "}", destOwnerId, destParent, autoRename);

            httpPut.setEntity(new StringEntity(json, "UTF-8"));
            // 发送请求
            HttpResponse response = httpClient.execute(httpPut);
            // 检查响应
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new RuntimeException("操作失败: " + response.getStatusLine().getReasonPhrase());
            }
            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            System.out.println(responseBody);
            return responseBody;
        } catch (Exception e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * PUTs to files/{ownerId} with no file id, announcing a file by name and size under parent.
     * The file content itself is not sent here.
     */
    public static String preUpload(long ownerId, long parent, String fileName, long fileLength) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPut httpPut = JFunBoxCommonUtil.buildJFunBoxHttpPut("http://pan.jfunbox.com:8081/ufm/api/v2/files/"+ownerId,JFunBoxLoginUtil.token);

            // 构建上传请求数据
            JSONObject body = new JSONObject();
            // JSONObject quotes and escapes the values. String.valueOf turns a null fileName into
            // the text "null" rather than dropping the key. For example, parent 0, name a.txt and
            // size 12 give a body with exactly those three keys.
            body.put("parent", parent);
            body.put("name", String.valueOf(fileName));
            body.put("size", fileLength);
            String json = body.toString();

            httpPut.setEntity(new StringEntity(json, "UTF-8"));

            // 发送请求
            HttpResponse response = httpClient.execute(httpPut);

            // 检查响应
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new RuntimeException("操作失败: " + response.getStatusLine().getReasonPhrase());
            }

            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            System.out.println(responseBody);
            return responseBody;
        } catch (Exception e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * PUTs to files/{ownerId}/{fileId} a JSON body holding the new name and a syncStatus that is
     * always the empty string. A null name is sent as the text "null".
     */
    public static String renameFile(long ownerId, long fileId, String name) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPut httpPut = JFunBoxCommonUtil.buildJFunBoxHttpPut("http://pan.jfunbox.com:8081/ufm/api/v2/files/"+ownerId+"/"+fileId,JFunBoxLoginUtil.token);

            // 构建请求数据
            JSONObject body = new JSONObject();
            body.put("name", String.valueOf(name));
            body.put("syncStatus", "");
            String json = body.toString();

            httpPut.setEntity(new StringEntity(json, "UTF-8"));

            // 发送请求
            HttpResponse response = httpClient.execute(httpPut);

            // 检查响应
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new RuntimeException("操作失败: " + response.getStatusLine().getReasonPhrase());
            }

            String responseBody = EntityUtils.toString(response.getEntity(), "UTF-8");
            System.out.println(responseBody);
            return responseBody;
        } catch (Exception e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Posts the file as multipart form data with OkHttp. Unlike the other methods here, it adds no
     * access or Authorization headers and uses the caller's uploadUrl as given.
     */
    public static String upload(String uploadUrl,File file) throws Exception{

        // Builds a new OkHttpClient on each call, with 30-second connect, read and write timeouts
        // and the socket factory, trust manager and hostname verifier from SSLSocketClient.
        OkHttpClient httpEngine = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(),SSLSocketClient.getX509TrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .build();


        // The single form part is named file, carries the file's own name and is sent as
        // application/octet-stream.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), fileBody)
                .build();

        // The file length is also passed as objectLength in the query. For example, a 2048-byte
        // file gives uploadUrl?objectLength=2048, with the ? added by this method.
        Request request = new Request.Builder()
                .url(uploadUrl+"?objectLength="+file.length())
                .post(requestBody)
                .build();

        Call call = httpEngine.newCall(request);
        Response response = call.execute();
        // Any reply outside 200–299 closes the response and then throws with its status message.
        // The error body is not read.
        if (!response.isSuccessful()) {
            response.close();
            throw new RuntimeException("操作失败: " + response.message());
        }
        // string() reads the whole reply into memory and closes the body.
        String result = response.body().string();
        System.out.println(result);
        return result;
    }
}
