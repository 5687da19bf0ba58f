package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the place-search service (Tianditu search v2) on 127.0.0.1: GET /search?postStr={...}
 * is answered from the app server's poi records (Legacy.search). Its request lines carry raw braces,
 * which the JDK's HttpServer refuses, so this small server reads the request line itself.
 *
 * Tests use start(), url() for the search address to put in net.NetBaseContanst, and stop().
 */
public class PlaceSearch {

    private static ServerSocket server;

    public static synchronized int start() throws IOException {
        stop();
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        final ServerSocket s = server;
        Thread thread = new Thread(() -> {
            while (!s.isClosed()) {
                try {
                    Socket socket = s.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "place-search");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    public static String url() {
        return "http://127.0.0.1:" + server.getLocalPort() + "/search";
    }

    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            server = null;
        }
    }

    /** 依次应答一个连接上的各请求（GET，无请求体） */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                String target = line.split(" ")[1];
                String header;
                while ((header = in.readLine()) != null && !header.isEmpty()) {
                    // 请求头不用
                }
                JSONObject params = new JSONObject();
                String query = target.contains("?") ? target.substring(target.indexOf('?') + 1) : "";
                for (String pair : query.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        params.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
                byte[] body;
                synchronized (AppServer.class) {
                    // Only postStr is read and any other query parameter is ignored, so a request
                    // without the tk key that Tianditu's search requires is still answered here.
                    body = JSON.toJSONBytes(Legacy.search(JSON.parseObject(params.getString("postStr"))));
                }
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json;charset=utf-8\r\nContent-Length: " + body.length
                        + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
