/*
 * Wraps the share-link endpoints under links/{ownerId}/{fileId}: create with POST, update with
 * PUT, delete with DELETE and read with GET, plus a lookup of the node behind a link. Like the
 * file helpers, each method builds its request through JFunBoxCommonUtil and opens a
 * DefaultHttpClient for that call alone. Each one fails on a status of 300 or more and closes its
 * client in finally. All methods but getLinkObject authenticate with the static
 * JFunBoxLoginUtil.token, and getLinkObject uses the link id instead. Replies come back as raw
 * strings, and createLink is the only one that does not print its reply.
 */
package com.garralin.cloudquery_leader.jfunboxUtils;

import android.text.TextUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class JFunBoxLinkUtil {

    /**
     * Builds a format template whose number of %s placeholders depends on plainAccessCode, then
     * fills it with the matching arguments.
     */
    public static String createLink(long ownerId,long fileId,String access,String accessCodeMode,String plainAccessCode,String role) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = JFunBoxCommonUtil.buildJFunBoxHttpPost("http://pan.jfunbox.com:8081/ufm/api/v2/links/"+ownerId+"/"+fileId, JFunBoxLoginUtil.token);
            // 构建请求数据
            StringBuffer jsonBuilder = new StringBuffer();
            jsonBuilder.append("{\n" +
                    "\t\"access\":\"%s\",\n" +
                    "\t\"accessCodeMode\":\"%s\",");
            // A non-empty plainAccessCode gives four placeholders: access, accessCodeMode,
            // plainAccessCode and role. A null or empty one gives three, and its key is left out.
            // For example, access x, mode y and role z give a body with only those three keys.
            if(!TextUtils.isEmpty(plainAccessCode)){
                jsonBuilder.append("\n\t\"plainAccessCode\":\"%s\",");
            }
            jsonBuilder.append("\n" +
                    "\t\"role\":\"%s\"\n" +
                    "}");
            String json;
            // This test must match the one above. If they differed, String.format would get fewer
            // arguments than placeholders and throw, or would leave an argument unused.
            if (!TextUtils.isEmpty(plainAccessCode)) {
                json = String.format(jsonBuilder.toString(), access,accessCodeMode,plainAccessCode,role);
            } else {
                json = String.format(jsonBuilder.toString(), access,accessCodeMode,role);
            }
            httpPost.setEntity(new StringEntity(json, "UTF-8"));

            // 发送请求
            HttpResponse response = httpClient.execute(httpPost);

            // 检查响应
            if (response.getStatusLine().getStatusCode() >= 300) {
                throw new RuntimeException("操作失败: " + response.getStatusLine().getReasonPhrase());
            }

            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (Exception e) {
            throw e;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Unlike createLink, plainAccessCode is always included: a null becomes the quoted text null,
     * and an empty value becomes "". linkCode is appended to the query string as given, without
     * encoding.
     */
    public static String updateLink(long ownerId,long fileId,String linkCode,String access,String accessCodeMode,String plainAccessCode,String role) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPut httpPut = JFunBoxCommonUtil.buildJFunBoxHttpPut("http://pan.jfunbox.com:8081/ufm/api/v2/links/"+ownerId+"/"+fileId+"?linkCode="+linkCode,JFunBoxLoginUtil.token);

            // 构建请求数据
            String json = String.format("{\n" +
                    "\t\"access\":\"%s\",\n" +
                    "\t\"accessCodeMode\":\"%s\",\n" +
                    "\t\"plainAccessCode\":\"%s\",\n" +
                    "\t\"role\":\"%s\"\n" +
                    "}",access,accessCodeMode,plainAccessCode,role);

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
     * Selects the link by the linkCode query parameter. There is no body, so only the status tells
     * success from failure.
     */
    public static String deleteLink(long ownerId,long fileId,String linkCode) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpDelete httpDelete = JFunBoxCommonUtil.buildJFunBoxHttpDelete("http://pan.jfunbox.com:8081/ufm/api/v2/links/"+ownerId+"/"+fileId+"?linkCode="+linkCode, JFunBoxLoginUtil.token);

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
     * Reads one link of the file, picked by the linkCode query parameter, and returns the reply
     * unparsed.
     */
    public static String getLink(long ownerId,long fileId,String linkCode) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = JFunBoxCommonUtil.buildJFunBoxHttpGet("http://pan.jfunbox.com:8081/ufm/api/v2/links/"+ownerId+"/"+fileId+"?linkCode="+linkCode, JFunBoxLoginUtil.token);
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
     * Needs no login: the Authorization header is the text link, followed by linkId. For example,
     * linkId abc gives "link,abc". The header is always sent because that string is never empty,
     * and a null linkId yields "link,null".
     */
    public static String getLinkObject(String linkId) throws Exception{
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpGet httpGet = JFunBoxCommonUtil.buildJFunBoxHttpGet("http://pan.jfunbox.com:8081/ufm/api/v2/links/node", "link,"+linkId);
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

}
