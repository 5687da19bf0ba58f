/*
 * Sends HTTP POST and GET requests through HttpURLConnection and hands results back through
 * out-parameters (GwBytes, StringBuffer) plus a boolean, with failures turned into message text in
 * strErr. The String and text POST overloads convert their input and output and delegate to the
 * byte POST, which does the real connection work. The _Thread variants run one of those calls on a
 * new thread and wait for it with join. Requests share a caller-owned sessionMap keyed by
 * getUrlKey: the stored cookie is sent before each request and setCookie records a new SESSION or
 * JSESSIONID cookie afterwards. Unless isFullUrl is set, the URL is assembled from SurveyLogic
 * settings and the config's host, port and path, then written back into config.strUrl.
 * createFileBytes builds a multipart body in memory that can then be sent through the byte POST.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.PubDef.GwBytes;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.log.LogManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Request state that lasts between calls lives in the caller's sessionMap and HttpConfig; the
 * methods here read and update those objects.
 */
public class NetworkUtil {
    /**
     * Message.what codes for progress updates: MSG_HTTP_WRITE goes to config.handlerWrite while a
     * POST body is written, and MSG_HTTP_READ goes to config.handlerRead while a response is read;
     * arg1 carries the bytes so far and arg2 the total.
     */
    public static final int MSG_HTTP_WRITE = 1;
    public static final int MSG_HTTP_READ = 2;
    public static String ACCESS_TOKEN;
    public static final String UserAgent = "gtdcy_app_android";

    private static final String CHARSET_ENCODING = "UTF-8";
    private static final String LINE_FEED = "\r\n";
    /**
     * Characters used to build multipart boundaries.
     */
    public static char[] MULTIPART_CHARS;
    static {
        // The alphabet has 2 + 10 + 26 + 26 = 64 characters, and each of them is allowed in a
        // multipart boundary, so the random picks below need no escaping.
        StringBuilder tmp = new StringBuilder();
        tmp.append("-_1234567890");
        tmp.append("abcdefghijklmnopqrstuvwxyz");
        tmp.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        MULTIPART_CHARS = tmp.toString().toCharArray();
    }

    /**
     * Creates a random multipart boundary string.
     * @return the boundary
     */
    public static String generateMultipartBoundary() {
        // A new Random is created on each call, and the result is the fixed prefix followed by a
        // random suffix of 12 to 20 characters.
        Random rand = new Random();
        // nextInt(9) yields 0..8, so the suffix length is 12..20. With the 20-character prefix a
        // boundary is 32 to 40 characters long; for example, nextInt returning 3 gives 15 random
        // characters and 35 in total.
        char[] chars = new char[rand.nextInt(9) + 12];
        int len = chars.length;

        for (int i = 0; i < len; i++) {
            chars[i] = MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)];
        }

        return "===GwAndroidBoundary" + new String(chars);
    }

    /**
     * Builds a multipart/form-data body from form fields and files.
     * @param params form fields, may be null
     * @param files files to upload; nothing is built when null or empty
     * @param bytes receives the body
     * @param strErr receives the error message
     * @return true if the body was built
     */
    public static boolean createFileBytes(Map<String, String> params, HttpConfig config, Map<String, File> files, PubDef.GwBytes bytes, StringBuffer strErr) {
        // The body holds one part per form field, then one part per file, then the closing
        // delimiter, each group in its map's iteration order. config must be non-null whenever
        // files is non-empty, because every delimiter reads config.multipartBoundary.
        if (files == null || files.isEmpty()) {
            return false;
        }
        // The whole body, file contents included, is held in memory before it is copied into
        // bytes.buf.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            /* form fields */
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each part opens with "--" plus the boundary and a CRLF. The receiver splits
                    // parts on this string, so it has to match the boundary announced in the
                    // request's Content-Type header.
                    baos.write(("--" + config.multipartBoundary).getBytes());
                    baos.write(LINE_FEED.getBytes());
                    // The double CRLF at the end of this header line is the blank line that ends
                    // the part headers.
                    baos.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n").getBytes());
                    // Field values are URL-encoded before they go into the part, so the receiver
                    // gets the encoded form; for example, the value "b c" is written as "b+c".
                    // This one-argument encode uses the platform default charset.
                    baos.write(URLEncoder.encode(entry.getValue()).getBytes());
                    baos.write(LINE_FEED.getBytes());
                }
            }

            /* file parts */
            for (Map.Entry<String, File> entry : files.entrySet()) {
                // getName returns only the last path element, so the server never sees the local
                // directory.
                String fileName = entry.getValue().getName();
                baos.write(("--" + config.multipartBoundary).getBytes());
                baos.write(LINE_FEED.getBytes());
                baos.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + fileName + "\"").getBytes());
                baos.write(LINE_FEED.getBytes());
                // Every file is declared as generic binary, whatever its actual type.
                baos.write("Content-Type: application/octet-stream".getBytes());
                baos.write(LINE_FEED.getBytes());
                baos.write(LINE_FEED.getBytes());

                // File contents are copied in reads of up to 262144 bytes (256 KiB). A 600000-byte
                // file, for example, is copied in three reads of 262144, 262144 and 75712 bytes.
                final int BUFFER_LEN = 256 * 1024;
                byte[] buffer = new byte[BUFFER_LEN];
                InputStream fis = new FileInputStream(entry.getValue());
                int readLen = 0;
                while ((readLen = fis.read(buffer)) != -1) {
                    baos.write(buffer, 0, readLen);
                }
                fis.close();
                // This CRLF ends the file data and separates it from the next delimiter line.
                baos.write(LINE_FEED.getBytes());
            }

            // The closing delimiter adds "--" after the boundary and has no trailing CRLF.
            baos.write(("--" + config.multipartBoundary + "--").getBytes());
            // bytes.buf is set only on success; if an exception occurs, it keeps whatever it held
            // before.
            bytes.buf = baos.toByteArray();
            baos.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            // strErr is appended to and not cleared first, so any earlier text in it stays in
            // front of this message.
            strErr.append(ex.getMessage());
            return false;
        }
    }

    /**
     * Runs the bytes-in, text-out POST on a new thread and waits for it with join. The HTTP work
     * therefore happens off the calling thread, which matters on Android because network calls on
     * the main thread throw NetworkOnMainThreadException, but the caller still blocks until the
     * request ends.
     */
    public static boolean SendToServer_Post_Thread(final HttpConfig config,
                                                   final GwBytes byteRequest, final StringBuffer strResponse, final Map<String, String> sessionMap,
                                                   StringBuffer strErr) {
        // Only strErr is cleared here; the delegated overload clears strResponse itself before
        // sending.
        strErr.setLength(0);
        class PostThread extends Thread {
            /**
             * bResult is read only after join returns, and a thread's termination happens-before
             * join returns, so the worker's write is visible to the caller.
             */
            boolean bResult = true;
            @Override
            public void run() {
                bResult = SendToServer_Post(config, byteRequest, strResponse, sessionMap, strErr);
            }
        }
        PostThread thread = new PostThread();
        thread.start();
        try {
            // If the waiting thread is interrupted, join throws and the method returns false at
            // once, while the worker keeps running and can still write into strResponse and
            // strErr.
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
        return thread.bResult;
    }


    /**
     * Same pattern for a String body. The worker calls the String-in, text-out overload, which
     * encodes the request as UTF-8.
     */
    public static boolean SendToServer_Post_Thread(final HttpConfig config,
                                                   final String strRequest, final StringBuffer strResponse, final Map<String, String> sessionMap,
                                                   StringBuffer strErr) {
        strErr.setLength(0);
        strResponse.setLength(0);
        class PostThread extends Thread {
            boolean bResult = true;
            @Override
            public void run() {
                bResult = SendToServer_Post(config, strRequest, strResponse, sessionMap, strErr);
            }
        }
        PostThread thread = new PostThread();
        thread.start();
        try {
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
        return thread.bResult;
    }

    /**
     * Posts raw bytes and reads the raw response.
     * @param config request settings
     * @param byteRequest request body
     * @param byteResponse receives the response body
     * @param sessionMap session cookies keyed by server
     * @param strErr receives the error message
     * @return true on success
     */
    public static boolean SendToServer_Post(final HttpConfig config,
                                            final GwBytes byteRequest, final GwBytes byteResponse, final Map<String, String> sessionMap,
                                            StringBuffer strErr) {
        // Each request keeps its own status starting at 0, so the catch block can tell "no response
        // yet" (0) from a real status such as 404.
        int code = 0;
        // Does the actual POST. It builds the URL, sets timeouts and headers, attaches the stored
        // session cookie, writes the body in chunks and reads the whole response into
        // byteResponse.buf, then records any new session cookie. Every other POST overload ends up
        // here.
        strErr.setLength(0);
        try {

            // Unless isFullUrl is set, strUrl is treated as a path and prefixed with
            // SurveyLogic.PROTOCAL, "://", strIp, ":" plus the port when it is not -1, and "/"
            // plus SurveyLogic.PACKAGENAME when that is non-empty. For example, path "/login" with
            // port -1 and an empty package name becomes PROTOCAL + "://" + strIp + "/login".
            if(!config.isFullUrl ){
                String url = SurveyLogic.PROTOCAL +"://"+config.strIp;
                if(config.iPort != -1 ){
                    url += ":"+config.iPort;
                }
                if(!TextUtils.isEmpty(SurveyLogic.PACKAGENAME)){
                    url += "/"+ SurveyLogic.PACKAGENAME;
                }
                url += config.strUrl;
                // The full URL is written back into config.strUrl, so the log and error lines
                // below show it. After the call the config holds the full address while isFullUrl
                // is still false.
                config.strUrl = url;
            }

            URL url = new URL(config.strUrl);
            HttpURLConnection conn;
            conn = (HttpURLConnection) url.openConnection();
            // The request is configured and sent only when setNonce returns true for this
            // connection.
            if (setNonce(conn, sessionMap, strErr)) {
                conn.setConnectTimeout(config.iConnTimeOut);
                conn.setReadTimeout(config.iReadTimeOut);
                conn.setDoOutput(true);
                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                // The session key comes from the connection's URL through getUrlKey, so requests
                // to the same server or prefix share one cookie entry.
                String SessKey = getUrlKey(conn);

                // When no cookie is stored for the key, an empty Cookie header is still set.
                String set_cookie = "";
                if (sessionMap.containsKey(SessKey)) {
                    set_cookie = sessionMap.get(SessKey);
                }

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Cookie", set_cookie.toString());
                String msgRequest = "";
                // The body text goes into the network log only when it is 1 to 999 bytes long;
                // larger or empty bodies are logged without body text.
                if(byteRequest != null && byteRequest.buf != null && byteRequest.buf.length > 0 && byteRequest.buf.length < 1000 ){
                    msgRequest = new String(byteRequest.buf, "utf-8");
                    // only log the first parameter of a login request
                    if(config.strUrl.contains("loginMobile")){
                        // For example, "user=a&pwd=b" is logged as "user=a"; a body with no '&' is
                        // logged whole.
                        int nIndex  = msgRequest.indexOf("&");
                        if(nIndex != -1){
                            msgRequest = msgRequest.substring(0,nIndex);
                        }
                    }

                }
                Log.i("test", "post url "+config.strUrl +" ,  session: " + set_cookie);
                String msg =  "post url "+config.strUrl + " , " + msgRequest +" ,  session: " + set_cookie;
                // The same line, this time with the body text, goes to LogManager.saveNetLog
                // together with the current time in milliseconds.
                LogManager.saveNetLog(msg, System.currentTimeMillis());
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                // Content-Type defaults to form-urlencoded UTF-8 and switches to JSON when
                // isJsonType is set. setHeader runs afterwards, and setRequestProperty replaces an
                // existing value, so a Content-Type entry in config.header overrides both.
                String header = "application/x-www-form-urlencoded; charset=utf-8" ;
                if(config.isJsonType){
                    header = "application/json; charset=utf-8" ;
                }
                conn.setRequestProperty("Content-Type", header);
                setHeader(conn, config.header);
                // write the body in chunks of config.count bytes
                DataOutputStream wr = new DataOutputStream(
                        conn.getOutputStream());

                // byteRequest and its buf must be non-null here, since the checks above only
                // control logging. Each write is at most config.count bytes: with the default
                // 262144 and a 600000-byte body the writes are 262144, 262144 and 75712 bytes, and
                // handlerWrite receives arg1 values 262144, 524288 and 600000, each with arg2
                // 600000.
                int nWriteCount = 0;
                while (nWriteCount < byteRequest.buf.length) {
                    int nRemain = byteRequest.buf.length - nWriteCount;
                    if(nRemain > config.count ){
                        nRemain = config.count;
                    }
                    wr.write(byteRequest.buf, nWriteCount, nRemain);
                    nWriteCount += nRemain;

                    if(config.handlerWrite != null ){

                        // A new Message is created for each chunk. sendMessage queues it on the
                        // handler's own thread, so progress updates arrive asynchronously,
                        // possibly after this method has returned.
                        Message write = new Message();
                        write.what = MSG_HTTP_WRITE;
                        write.arg1 = nWriteCount;
                        write.arg2 = byteRequest.buf.length;
                        config.handlerWrite.sendMessage(write);

                    }
                }
                wr.flush();
                wr.close();

                // Responses are read with a buffer of config.count bytes; each read may return
                // fewer bytes than that.
                byte[] buffer = new byte[config.count];
                int count;
                int nRecvCount = 0;
                // The status is stored in code before getInputStream runs, because getInputStream
                // throws for error statuses such as 404 and the catch block still needs the
                // status.
                code = conn.getResponseCode();
                BufferedInputStream bisZip = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                // read returns -1 at end of stream. arg2 comes from getContentLength, which is -1
                // when the server sends no length, so a progress handler can receive an unknown
                // total.
                while ((count = bisZip.read(buffer)) >= 0) {
                    baos.write(buffer, 0, count);
                    nRecvCount +=count;
                    if(config.handlerRead != null ){

                        Message write = new Message();
                        write.what = MSG_HTTP_READ;
                        write.arg1 = nRecvCount;
                        write.arg2 = conn.getContentLength();
                        config.handlerRead.sendMessage(write);

                    }
                }
                } finally {
                // finally closes the stream even when a read fails; the exception still reaches
                // the outer catch.
                bisZip.close();
                }
                byteResponse.buf = baos.toByteArray();
                baos.close();
                // The session cookie is stored only after the full response has been read, so a
                // failed request leaves sessionMap unchanged.
                setCookie(conn, sessionMap);
                return true;
            }
        } catch (Exception e) {
            // After logging the URL and the error, the failure is turned into a message. Status
            // 404 and refused or failed connections give one fixed message, timeouts give a second
            // one, and any other failure gives the status (when one was received) followed by the
            // exception message, or a fixed fallback when that message is null.
            String msg =  "post url "+config.strUrl + ", error: " + e.getMessage();
            LogManager.saveNetLog(msg, System.currentTimeMillis());
            e.printStackTrace();
            // The status is checked before the message text, so a 404 always gets this message
            // whatever the exception says.
            if(code == 404 ){
                strErr.append("\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff0c\u90e8\u5206\u529f\u80fd\u6682\u505c\u4f7f\u7528");
            }else if(e.getMessage() !=null && (e.getMessage().equalsIgnoreCase("Connection refused")
                    || e.getMessage().startsWith("failed to connect to") || e.getMessage().startsWith("Failed to connect to") )){
                strErr.append("\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff0c\u90e8\u5206\u529f\u80fd\u6682\u505c\u4f7f\u7528");
            }else {
                // Timeout text is matched loosely: the exact phrase "connect timed out" in any
                // case, or any message containing "timeout" or "time out", which is
                // case-sensitive.
                if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                    strErr.append("\u7f51\u7edc\u8fde\u63a5\u8f83\u6162");
                }else{
                    // For example, status 500 with exception message M gives "500  M"; when no
                    // status has arrived yet (code 0), only M is appended.
                    if(code != 0){
                        strErr.append(code + "  ");
                    }
                    if(e.getMessage() != null ){
                        strErr.append(e.getMessage());
                    }else {
                        strErr.append("\u8fde\u63a5\u8d85\u65f6");
                    }
                }
            }

            return false;
        }
        return true;
    }

    /**
     * Posts a string and reads the raw response.
     * @param config request settings
     * @param strRequest request body
     * @param byteResponse receives the response body
     * @param sessionMap session cookies keyed by server
     * @param strErr receives the error message
     * @return true on success
     */
    public static boolean SendToServer_Post(final HttpConfig config,
                                            final String strRequest, final GwBytes byteResponse, final Map<String, String> sessionMap,
                                            StringBuffer strErr) {
        // Encodes the String as UTF-8 and delegates to the byte overload. strErr is cleared here
        // and again by the called method.
        strErr.setLength(0);
        GwBytes byteRequest = new GwBytes();
        boolean bResult;
        try {
            // A null strRequest throws here; the exception is reported through strErr and false is
            // returned instead of the exception propagating.
            byteRequest.buf = strRequest.getBytes("utf-8");
            bResult = SendToServer_Post(config, byteRequest, byteResponse, sessionMap, strErr);
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
        if (!bResult) {
            return false;
        }
        return true;
    }

    /**
     * Posts raw bytes and reads the response as text.
     * @param config request settings
     * @param byteRequest request body
     * @param strResponse receives the response text
     * @param sessionMap session cookies keyed by server
     * @param strErr receives the error message
     * @return true on success
     */
    public static boolean SendToServer_Post(final HttpConfig config,
                                            final GwBytes byteRequest, final StringBuffer strResponse,final Map<String, String> sessionMap,
                                            StringBuffer strErr) {
        // Delegates to the byte POST and decodes the response as UTF-8. On failure strResponse
        // stays empty, because it was cleared first.
        strErr.setLength(0);
        strResponse.setLength(0);
        GwBytes byteResponse = new GwBytes();
        try {
            if (!SendToServer_Post(config, byteRequest, byteResponse, sessionMap, strErr)) {
                return false;
            }
            strResponse.append(new String(byteResponse.buf, "utf-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
    }

    /**
     * Posts a string and reads the response as text.
     * @param config request settings
     * @param strRequest request body
     * @param strResponse receives the response text
     * @param sessionMap session cookies keyed by server
     * @param strErr receives the error message
     * @return true on success
     */
    public static boolean SendToServer_Post(final HttpConfig config,
                                            final String strRequest, final StringBuffer strResponse, final Map<String, String> sessionMap, StringBuffer strErr) {
        // Combines both conversions: the request is encoded as UTF-8 before the byte POST and the
        // response is decoded as UTF-8 after it.
        strResponse.setLength(0);
        strErr.setLength(0);
        GwBytes byteRequest = new GwBytes();
        GwBytes byteResponse = new GwBytes();
        try {
            byteRequest.buf = strRequest.getBytes("utf-8");
            if (!SendToServer_Post(config, byteRequest, byteResponse, sessionMap, strErr)) {
                return false;
            }
            strResponse.append(new String(byteResponse.buf, "utf-8"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
    }

    /**
     * Sends a GET request and reads the raw response; an empty response counts as failure.
     */
    public static boolean SendToServer_Get(final HttpConfig config, GwBytes byteResponse, Map<String, String> sessionMap, StringBuffer strErr){
        // Uses the same URL building, session cookie handling and error mapping as the byte POST,
        // but sends no body. The only headers besides Cookie come from config.header, and the
        // connection is opened with an explicit connect.
        int code = 0;
        strErr.setLength(0);
        try {
            if(!config.isFullUrl ){
                String url = SurveyLogic.PROTOCAL +"://"+config.strIp;
                if(config.iPort != -1 ){
                    url += ":"+config.iPort;
                }
                if(!TextUtils.isEmpty(SurveyLogic.PACKAGENAME)){
                    url += "/"+ SurveyLogic.PACKAGENAME;
                }
                url += config.strUrl;
                config.strUrl = url;
            }
            URL url = new URL(config.strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if(setNonce(conn, sessionMap, strErr)){
                conn.setConnectTimeout(config.iConnTimeOut);
                conn.setReadTimeout(config.iReadTimeOut);

                conn.setDoInput(true);

                String SessKey = getUrlKey(conn);

                String set_cookie = "";
                if(sessionMap.containsKey(SessKey)){
                    set_cookie=sessionMap.get(SessKey);
                }
                conn.setRequestMethod("GET");

                conn.setRequestProperty("Cookie", set_cookie.toString());
                Log.i("test", "get url "+config.strUrl +" ,  session: " + set_cookie);
                String msg =  "get url "+config.strUrl + " ,  session: " + set_cookie;
                LogManager.saveNetLog(msg, System.currentTimeMillis());

                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                setHeader(conn, config.header);
                // connect runs after every request property has been set, because properties can
                // no longer be changed once the connection is open.
                conn.connect();

                // The status is stored before getInputStream, which throws on error statuses, so a
                // 404 reaches the catch with code already set.
                code = conn.getResponseCode();
                byte[] buffer = new byte[config.count];
                int count;
                int nRecvCount = 0;
                BufferedInputStream bisZip = new BufferedInputStream(conn.getInputStream());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                while ((count = bisZip.read(buffer)) >= 0) {
                    baos.write(buffer, 0, count);
                    nRecvCount +=count;
                    if(config.handlerRead != null ){

                        Message write = new Message();
                        write.what = MSG_HTTP_READ ;
                        write.arg1 = nRecvCount;
                        write.arg2 = conn.getContentLength();
                        config.handlerRead.sendMessage(write);

                    }
                }
                } finally {
                bisZip.close();
                }

                byteResponse.buf = baos.toByteArray();

                baos.close();
                // A zero-length body returns false with a fixed message and stores no session
                // cookie, even though the HTTP exchange itself completed.
                if (byteResponse.buf.length > 0) {
                    setCookie(conn, sessionMap);
                    return true;
                }else {
                    strErr.append("\u4e0b\u8f7d\u5931\u8d25");
                    return false;
                }
            }

        } catch (Exception e) {
            // Failures are mapped to messages exactly as in the byte POST, with the same message
            // texts.
            String msg =  "get url "+config.strUrl + ",  error: " + e.getMessage();
            LogManager.saveNetLog(msg, System.currentTimeMillis());
            e.printStackTrace();

            if(code == 404 ){
                strErr.append("\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff0c\u90e8\u5206\u529f\u80fd\u6682\u505c\u4f7f\u7528");
            }else if(e.getMessage() !=null && (e.getMessage().equalsIgnoreCase("Connection refused")
                    || e.getMessage().startsWith("failed to connect to") || e.getMessage().startsWith("Failed to connect to") )){
                strErr.append("\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff0c\u90e8\u5206\u529f\u80fd\u6682\u505c\u4f7f\u7528");
            }else {
                if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                    strErr.append("\u7f51\u7edc\u8fde\u63a5\u8f83\u6162");
                }else {
                    if (code != 0) {
                        strErr.append(code + "  ");
                    }
                    if (e.getMessage() != null) {
                        strErr.append(e.getMessage());
                    } else {
                        strErr.append("\u8fde\u63a5\u8d85\u65f6");
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Text variant of GET that reads the body line by line as UTF-8 into strResponse. It sends a
     * fixed form-urlencoded Content-Type, does not apply config.header and reports no read
     * progress.
     */
    public static boolean SendToServer_Get(final HttpConfig config, StringBuffer strResponse, Map<String, String> sessionMap, StringBuffer strErr){
        int code = 0;
        strErr.setLength(0);
        strResponse.setLength(0);
        try {
            if(!config.isFullUrl ){
                String url = SurveyLogic.PROTOCAL +"://"+config.strIp;
                if(config.iPort != -1 ){
                    url += ":"+config.iPort;
                }
                if(!TextUtils.isEmpty(SurveyLogic.PACKAGENAME)){
                    url += "/"+ SurveyLogic.PACKAGENAME;
                }
                url += config.strUrl;
                config.strUrl = url;
            }
            URL url = new URL(config.strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            if(setNonce(conn, sessionMap, strErr)){
                conn.setConnectTimeout(config.iConnTimeOut);
                conn.setReadTimeout(config.iReadTimeOut);

                conn.setDoInput(true);
                conn.setRequestMethod("POST");

                String SessKey = getUrlKey(conn);

                String set_cookie = "";
                if(sessionMap.containsKey(SessKey)){
                    set_cookie=sessionMap.get(SessKey);
                }
                // The last setRequestMethod call wins, so the request goes out as GET.
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Cookie", set_cookie.toString());
                Log.i("test", "get url "+config.strUrl +" ,  session: " + set_cookie);
                String msg =  "get url "+config.strUrl + " ,  session: " + set_cookie;
                LogManager.saveNetLog(msg, System.currentTimeMillis());

                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded; charset=utf-8");
                conn.connect();

                code = conn.getResponseCode();
                BufferedReader read = new BufferedReader(new InputStreamReader(conn
                        .getInputStream(),"utf-8"));
                String tmp = "";
                String strText = "";
                try {
                // readLine drops line terminators, so a body of "a\r\nb" ends up as "ab" in
                // strResponse.
                while ((tmp = read.readLine()) != null) {
                    strResponse.append(tmp);
                    strText +=tmp;
                }
                } finally {
                read.close();
                }

                // Unlike the byte GET, an empty body still counts as success and still stores the
                // session cookie.
                setCookie(conn, sessionMap);
                return true;
            }

        } catch (Exception e) {
            String msg =  "get url "+config.strUrl + ",  error: " + e.getMessage();
            LogManager.saveNetLog(msg, System.currentTimeMillis());
            e.printStackTrace();

            if(code == 404 ){
                strErr.append("\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff0c\u90e8\u5206\u529f\u80fd\u6682\u505c\u4f7f\u7528");
            }else if(e.getMessage() !=null && (e.getMessage().equalsIgnoreCase("Connection refused")
                    || e.getMessage().startsWith("failed to connect to") || e.getMessage().startsWith("Failed to connect to") )){
                strErr.append("\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff0c\u90e8\u5206\u529f\u80fd\u6682\u505c\u4f7f\u7528");
            }else {
                if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                    strErr.append("\u7f51\u7edc\u8fde\u63a5\u8f83\u6162");
                }else {
                    if (code != 0) {
                        strErr.append(code + "  ");
                    }
                    if (e.getMessage() != null) {
                        strErr.append(e.getMessage());
                    } else {
                        strErr.append("\u8fde\u63a5\u8d85\u65f6");
                    }
                }
            }
            return false;
        }
        return true;
    }
    /**
     * This GET skips setNonce, the Cookie header and config.header, and sends a fixed token
     * request header instead. It still stores any returned session cookie in sessionMap. Reading
     * the response and mapping errors work as in the text GET.
     */
    public static boolean SendToServer_Get_Custom(final HttpConfig config, StringBuffer strResponse, Map<String, String> sessionMap, StringBuffer strErr)
    {
        int code = 0;
        strErr.setLength(0);
        strResponse.setLength(0);
        try {
            if(!config.isFullUrl ){
                String url = SurveyLogic.PROTOCAL +"://"+config.strIp;
                if(config.iPort != -1 ){
                    url += ":"+config.iPort;
                }
                if(!TextUtils.isEmpty(SurveyLogic.PACKAGENAME)){
                    url += "/"+ SurveyLogic.PACKAGENAME;
                }
                url += config.strUrl;
                config.strUrl = url;
            }
            URL url = new URL(config.strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(config.iConnTimeOut);
            conn.setReadTimeout(config.iReadTimeOut);

            conn.setRequestProperty("token", "YOUR_API_TOKEN");
            Log.i("test", "get url "+config.strUrl);
            String msg =  "get url "+config.strUrl;
            LogManager.saveNetLog(msg, System.currentTimeMillis());

            // The status is taken before getInputStream so that the 404 branch in the catch can
            // see it.
            code = conn.getResponseCode();
            BufferedReader read = new BufferedReader(new InputStreamReader(conn
                    .getInputStream(),"utf-8"));
            String tmp = "";
            String strText = "";
            try {
            while ((tmp = read.readLine()) != null) {
                strResponse.append(tmp);
                strText +=tmp;
            }
            } finally {
            read.close();
            }

            setCookie(conn, sessionMap);
            return true;

        } catch (Exception e) {
            String msg =  "get url "+config.strUrl + ",  error: " + e.getMessage();
            LogManager.saveNetLog(msg, System.currentTimeMillis());
            e.printStackTrace();

            if(code == 404 ){
                strErr.append("\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff0c\u90e8\u5206\u529f\u80fd\u6682\u505c\u4f7f\u7528");
            }else if(e.getMessage() !=null && (e.getMessage().equalsIgnoreCase("Connection refused")
                    || e.getMessage().startsWith("failed to connect to") || e.getMessage().startsWith("Failed to connect to") )){
                strErr.append("\u7cfb\u7edf\u7ef4\u62a4\u4e2d\uff0c\u90e8\u5206\u529f\u80fd\u6682\u505c\u4f7f\u7528");
            }else {
                if (e.getMessage() != null && (e.getMessage().equalsIgnoreCase("connect timed out") || e.getMessage().contains("timeout") || e.getMessage().contains("time out"))) {
                    strErr.append("\u7f51\u7edc\u8fde\u63a5\u8f83\u6162");
                }else {
                    if (code != 0) {
                        strErr.append(code + "  ");
                    }
                    if (e.getMessage() != null) {
                        strErr.append(e.getMessage());
                    } else {
                        strErr.append("\u8fde\u63a5\u8d85\u65f6");
                    }
                }
            }
            return false;
        }
    }
    /**
     * Thread wrapper around the byte GET. It blocks in join until the worker finishes and returns
     * false if that wait is interrupted.
     */
    public static boolean SendToServer_Get_Thread(final HttpConfig config, final GwBytes byteResponse, final Map<String, String> sessionMap, StringBuffer strErr)
    {
        strErr.setLength(0);
        class  PostThread extends Thread
        {
            boolean bResult = true;
            @Override
            public void run() {

                bResult = SendToServer_Get(config, byteResponse, sessionMap, strErr);
            }
        }
        PostThread thread = new PostThread();
        thread.start();
        try {
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
        return thread.bResult;
    }

    /**
     * Thread wrapper around the text GET. strResponse is cleared before the worker starts.
     */
    public static boolean SendToServer_Get_Thread(final HttpConfig config, final  StringBuffer strResponse, final Map<String, String> sessionMap, StringBuffer strErr)
    {
        strErr.setLength(0);
        strResponse.setLength(0);
        class  PostThread extends Thread
        {
            boolean bResult = true;
            @Override
            public void run() {

                bResult = SendToServer_Get(config,strResponse, sessionMap, strErr);
            }
        }
        PostThread thread = new PostThread();
        thread.start();
        try {
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
        return thread.bResult;
    }
    /**
     * Thread wrapper around SendToServer_Get_Custom, with the same join and interruption behavior
     * as the other wrappers.
     */
    public static boolean SendToServer_Get_Thread_Custom(final HttpConfig config, final  StringBuffer strResponse, final Map<String, String> sessionMap, StringBuffer strErr)
    {
        strErr.setLength(0);
        strResponse.setLength(0);
        class  PostThread extends Thread
        {
            boolean bResult = true;
            @Override
            public void run() {

                bResult = SendToServer_Get_Custom(config,strResponse, sessionMap, strErr);
            }
        }
        PostThread thread = new PostThread();
        thread.start();
        try {
            thread.join();
        } catch (Exception e) {
            e.printStackTrace();
            strErr.append(e.getMessage());
            return false;
        }
        return thread.bResult;
    }

    /**
     * Stores the session cookie returned by the server under the server's key.
     * @param conn
     * @param strSession
     */
    private static void setCookie(HttpURLConnection conn, Map<String, String> strSession) {
        // Reads the Set-Cookie header and stores it under the same key getUrlKey gave the request,
        // so the next request to that server sends it back. The whole header value is stored,
        // attributes included, and later sent verbatim as the Cookie header; for example,
        // "JSESSIONID=x; Path=/" is sent back exactly like that. A new value replaces the old one
        // for that key.
        String Cookie = conn
                .getHeaderField("Set-Cookie");
        String sessKey = getUrlKey(conn);

        // A missing header or an empty key leaves the map unchanged. Cookies whose value does not
        // start with SESSION or JSESSIONID are ignored.
        if (Cookie != null && !TextUtils.isEmpty(sessKey)) {
            if(Cookie.startsWith("SESSION") || Cookie.startsWith("JSESSIONID")){
                strSession.put(sessKey, Cookie);
                Log.i("test", conn.getURL()+" ,   getCookie: " + Cookie);
                String msg =  conn.getURL()+" ,   getCookie: " + Cookie;
                LogManager.saveNetLog(msg, System.currentTimeMillis());
            }

        }

    }

    /**
     * Adds the configured request headers.
     * @param conn
     * @param header
     */
    private static void setHeader(HttpURLConnection conn, Map<String, String> header) {
        // Each entry becomes a request property, and setRequestProperty replaces an earlier value
        // with the same name, so these entries win over headers set before this call. A null map
        // adds nothing.
        if(header != null ){
            Set<String> keyList = header.keySet();
            for(String key : keyList ){
                conn.setRequestProperty(key, header.get(key));
            }
        }

    }

    /**
     * Request signing hook; currently does nothing.
     *
     * @param conn
     * @return always true
     */
    public static boolean setNonce(HttpURLConnection conn, Map<String, String> sessionMap, StringBuffer strErr) {
        // Every request method except SendToServer_Get_Custom calls this right after opening the
        // connection, before timeouts or the request method are set, and continues only when it
        // returns true.
        return true;
    }

    /**
     * Builds the sessionMap key for a connection. When the URL contains
     * SurveyLogic.getUrlPrefix(), the prefix itself is the key, so every URL under it shares one
     * session. Otherwise the key is the protocol and host, plus the port when the URL names one. A
     * null connection or URL gives an empty key, and setCookie then stores nothing.
     */
    private static String getUrlKey(HttpURLConnection conn){
        String strSessKey = "";
        if(conn != null && conn.getURL() != null ){
            URL url = conn.getURL();
            String urlPath = url.toString();
            if(urlPath != null && SurveyLogic.getUrlPrefix() != null && urlPath.contains(SurveyLogic.getUrlPrefix())){

                strSessKey = SurveyLogic.getUrlPrefix();
            }else {
                if (url.getPort() == -1) {
                    strSessKey = url.getProtocol() + "://" + url.getHost();
                } else {
                    strSessKey = url.getProtocol() + "://" + url.getHost() + ":" + url.getPort();
                }
            }
        }
        return strSessKey;
    }


    /**
     * Per-request settings that every send method reads. When isFullUrl is false, the send methods
     * also overwrite strUrl with the full URL.
     */
    public static class HttpConfig {
        public boolean isFullUrl = false;
        public boolean needReferer = true;
        public boolean needPackgeName = true;
        public String protocal = "";
        public String packageName = "";
        public String strIp = "";
        /**
         * The value -1 leaves the port out of the built URL.
         */
        public int iPort = -1;
        /**
         * Holds a path when isFullUrl is false and a complete URL when it is true.
         */
        public String strUrl = "";
        /**
         * Timeouts in milliseconds for connecting and for each read, passed straight to
         * HttpURLConnection.
         */
        public int iConnTimeOut = 10000;
        public int iReadTimeOut = 10000;
        /**
         * Sets both the chunk size for POST body writes and the buffer size for response reads.
         * With the default 262144, handlerWrite gets one message per chunk of up to 262144 bytes.
         */
        public int count = 256 * 1024;
        /**
         * Extra request headers applied by setHeader; the map starts empty rather than null.
         */
        public Map<String, String> header = new HashMap<String, String>();
        public Handler handlerRead = null;
        public Handler handlerWrite = null;
        /**
         * createFileBytes writes this value as the part delimiter, so it has to be set, for
         * example with generateMultipartBoundary, before that call.
         */
        public String multipartBoundary = "";
        /**
         * Switches the POST Content-Type from form-urlencoded to JSON.
         */
        public boolean isJsonType = false;
        public String contentType = null;
        public String token = null;
        public HttpConfig(){}
        /**
         * With canUseSession, token is loaded through SharedPrefrencesUtil from "user" /
         * "access_token" with an empty default; otherwise it stays null.
         */
        public HttpConfig(boolean canUseSession, Context context){
            if(canUseSession){
                token = (String) SharedPrefrencesUtil.getData(context, "user", "access_token", "");
            }else {
                token = null;
            }
        }
    }

    /**
     * Names for body formats; the POST code above chooses its Content-Type from isJsonType, not
     * from these constants.
     */
    public static class ConfigContentType{
        public static final String TYPE_FORM = "form";
        public static final String TYPE_JSON = "json";
        public static final String TYPE_TEXT = "text";
    }

    /**
     * Fixed path names kept as constants; the URL building above takes its path segment from
     * SurveyLogic.PACKAGENAME.
     */
    public static class PackageDef {
        public static final String APIWORKRING = "apiworkring";
        public static final String BIZCORE = "bizcore";
        public static final String BIZMCORE = "bizmcore";
        public static final String LAND = "land";
        public static final String LANDCLOUDWORK3 = "landCloudWork3";
        public static final String ARTIFACT = "artifact";
        public static final String SYSCONF = "sysconf";


    }


}
