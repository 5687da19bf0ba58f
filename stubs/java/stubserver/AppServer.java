/*
 * A request whose path starts with a known package name has that segment stripped. /files/ paths
 * are served from the data directory, with a 404 when no file exists or can be built. Every other
 * path is parsed into one parameter object and routed under the class lock to app() or
 * Legacy.route. The reply is then HTTP 200 with a JSON object whose status is "OK" or "FAIL",
 * where the message is a Fail's message or the exception's text. The exception is a result
 * carrying _raw, whose bytes are sent as-is.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.cloudquery_leader.util.TransformUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app server that SurveyLogic, the app/net interfaces and the OkHttp classes in net
 * talk to (login, users, areas, tasks, cloud queries, shares, messages, uploads). It is a small
 * JSON store on 127.0.0.1: requests go to /{package}/app/{collection}/{op} (and to the older
 * paths the net code names), records are kept in collections loaded from a seed file and saved
 * under a data directory, and uploaded files are kept there too.
 *
 * Tests and the start command use start(port, seed, dataDir) (port 0 picks a free port), url()
 * for the address to put in the app's "user"/"serverurl" setting, rows()/insert() to read and add
 * records, and stop().
 */
public class AppServer {

    private static HttpServer server;
    private static File dataDir;
    private static JSONObject store;
    private static List<String> packages = new ArrayList<>();
    private static final Map<String, String> sessions = Collections.synchronizedMap(new HashMap<>());

    /** 出错时抛出，message 即应答的 message */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    // ======================== 启停与测试接口 ========================

    public static synchronized int start(int port, File seed, File dir) throws Exception {
        stop();
        dataDir = dir;
        new File(dataDir, "files").mkdirs();
        File saved = new File(dataDir, "store.json");
        JSONObject seedJson = JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        packages = seedJson.getJSONArray("packages").toJavaList(String.class);
        store = saved.exists() ? JSON.parseObject(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8))
                : seedJson.getJSONObject("collections");
        JSONObject seedFiles = seedJson.containsKey("files") ? seedJson.getJSONObject("files") : new JSONObject();
        for (String name : seedFiles.keySet()) {
            Files.write(new File(files(), name).toPath(), seedFiles.getString(name).getBytes(StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AppServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    /** 用 stubs/server-seed.json 和一个临时目录启动 */
    public static int start(int port) throws Exception {
        return start(port, new File("stubs/server-seed.json"), Files.createTempDirectory("appserver").toFile());
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        sessions.clear();
    }

    /** 应用设置 serverurl 要填的地址 */
    public static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + packages.get(0);
    }

    public static synchronized JSONArray rows(String coll) {
        JSONArray rows = store.getJSONArray(coll);
        if (rows == null) {
            rows = new JSONArray();
            store.put(coll, rows);
        }
        return rows;
    }

    public static synchronized JSONObject insert(String coll, JSONObject record) {
        if (!record.containsKey("id")) {
            record.put("id", UUID.randomUUID().toString());
        }
        rows(coll).add(record);
        save();
        return record;
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/server-seed.json"),
                args.length > 2 ? new File(args[2]) : Files.createTempDirectory("appserver").toFile());
        System.out.println("app server: " + url() + " (port " + port + ")");
    }

    /** 上传和生成的文件所在目录，其中文件的地址为 /files/文件名 */
    public static File files() {
        return new File(dataDir, "files");
    }

    private static synchronized void save() {
        try {
            Files.write(new File(dataDir, "store.json").toPath(), JSON.toJSONBytes(store, SerializerFeature.DisableCircularReferenceDetect));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ======================== 请求处理 ========================

    private static void handle(HttpExchange ex) {
        JSONObject res;
        try {
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/", 3);
            if (parts.length == 3 && packages.contains(parts[1])) {
                path = "/" + parts[2];
            }
            if (path.startsWith("/files/")) {
                File file = new File(new File(dataDir, "files"), path.substring("/files/".length()));
                if (!file.isFile() && RegionDb.NAME.equals(file.getName())) {
                    // 区划库在首次下载时由 region 记录生成
                    RegionDb.build(file);
                }
                if (!file.isFile()) {
                    // 任务消息所指的数据包在首次下载时生成
                    TaskPackage.build(file.getName(), file);
                }
                if (!file.isFile()) {
                    reply(ex, 404, "no file".getBytes(), "text/plain");
                    return;
                }
                reply(ex, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
                return;
            }
            JSONObject params = params(ex);
            String user = sessions.get(token(ex));
            synchronized (AppServer.class) {
                res = path.startsWith("/app/") ? app(path.substring(5), params, user, ex) : Legacy.route(path, params, user, ex);
            }
        } catch (Fail f) {
            res = new JSONObject();
            res.put("status", "FAIL");
            res.put("message", f.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res = new JSONObject();
            res.put("status", "FAIL");
            res.put("message", String.valueOf(e));
        }
        if (res.containsKey("_raw")) {
            reply(ex, 200, res.getBytes("_raw"), "application/octet-stream");
        } else {
            reply(ex, 200, JSON.toJSONBytes(res, SerializerFeature.DisableCircularReferenceDetect), "application/json;charset=utf-8");
        }
    }

    private static void reply(HttpExchange ex, int code, byte[] body, String type) {
        try {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, body.length);
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static JSONObject ok(Object data) {
        JSONObject res = new JSONObject();
        res.put("status", "OK");
        res.put("message", "OK");
        res.put("data", data);
        return res;
    }

    /** 会话：Cookie 里的 JSESSIONID 或请求头 loginToken */
    private static String token(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("loginToken");
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null && cookie.contains("JSESSIONID=")) {
            token = cookie.substring(cookie.indexOf("JSESSIONID=") + 11).split("[;\\s]")[0];
        }
        return token == null ? "" : token;
    }

    /** 查询串、表单、JSON 或 multipart 请求体的参数合在一起 */
    static JSONObject params(HttpExchange ex) throws Exception {
        JSONObject params = new JSONObject();
        form(ex.getRequestURI().getRawQuery(), params);
        InputStream in = ex.getRequestBody();
        byte[] body = in.readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), params);
        } else if (text.startsWith("{")) {
            params.putAll(JSON.parseObject(text));
        } else if (text.startsWith("[")) {
            params.put("rows", JSON.parseArray(text));
        } else {
            form(text, params);
        }
        return params;
    }

    private static void form(String query, JSONObject params) throws Exception {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                params.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
    }

    /** multipart 的文件存入数据目录，参数里记下其 url（多个文件时 files 为各 url） */
    private static void multipart(byte[] body, String boundary, JSONObject params) throws Exception {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = attr(headers, "name");
            String fileName = attr(headers, "filename");
            if (fileName == null) {
                params.put(name, URLDecoder.decode(new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), "UTF-8"));
            } else {
                String stored = UUID.randomUUID() + "-" + new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                File file = new File(new File(dataDir, "files"), stored);
                Files.write(file.toPath(), value.getBytes(StandardCharsets.ISO_8859_1));
                params.put("fileName", file.getName());
                params.put("url", "/files/" + stored);
                params.put("size", file.length());
                if (!params.containsKey("files")) {
                    params.put("files", new JSONArray());
                }
                params.getJSONArray("files").add(params.get("url"));
            }
        }
    }

    private static String attr(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + name + "=\"");
        }
        return i < 0 ? null : headers.substring(i + name.length() + 3, headers.indexOf('"', i + name.length() + 3));
    }

    // ======================== /app/{数据集}/{操作} ========================

    private static JSONObject app(String path, JSONObject p, String user, HttpExchange ex) throws Exception {
        String coll = path.substring(0, path.indexOf('/'));
        String op = path.substring(path.indexOf('/') + 1);
        switch (coll + "/" + op) {
            case "user/login":
                return login(p, ex);
            case "user/register":
                return register(p.getJSONObject("info"));
            case "verifyCode/send":
                if (isEmpty(p.getString("tel"))) {
                    throw new Fail("手机号不能为空");
                }
                p.put("code", String.format("%06d", new Random().nextInt(1000000)));
                p.put("time", System.currentTimeMillis());
                insert("verifyCode", p);
                return ok(null);
            case "product/get": {
                JSONObject product = one("product", "productId", p.getString("productId"));
                JSONObject data = product.clone();
                data.put("serverUrl", "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + product.getString("package"));
                return ok(data);
            }
            case "qrcode/get":
                return ok(qrcode(p.getString("content")));
            case "coord/convert": {
                double[] pos = "bd09".equals(p.getString("to")) ? TransformUtil.wgs2Bd(p.getDoubleValue("lat"), p.getDoubleValue("lon"))
                        : TransformUtil.gps84ToGcj02(p.getDoubleValue("lat"), p.getDoubleValue("lon"));
                JSONObject data = new JSONObject();
                data.put("lat", pos[0]);
                data.put("lon", pos[1]);
                return ok(data);
            }
            case "obs/sign":
                return ok(sign(p.getString("url"), ex));
            case "clockTime/check":
                return ok(clockTime(p.getLongValue("time")));
            case "message/send":
                return ok(send(p, user));
            case "contacts/list":
                return ok(contacts(user));
            case "workGroup/create": {
                JSONObject group = Legacy.where("workId", UUID.randomUUID().toString(), "name", p.getString("name"), "type", 3,
                        "ownerId", user);
                group.put("accid", "team" + group.getString("workId"));
                addTo(group, "members", user);
                p.put("workId", group.getString("workId"));
                insert("workGroup", group);
            }
            // fall through: 加入选中的人
            case "workGroup/join":
            case "workGroup/addMembers": {
                JSONObject group = one("workGroup", "workId", p.getString("workId"));
                for (Object id : p.containsKey("userIds") ? p.getJSONArray("userIds") : Collections.singletonList(user)) {
                    addTo(group, "members", String.valueOf(id));
                }
                save();
                return ok(shape("workGroup", group, ex));
            }
            case "workGroup/removeMembers": {
                JSONObject group = one("workGroup", "workId", p.getString("workId"));
                group.getJSONArray("members").removeAll(p.getJSONArray("userIds"));
                if (group.containsKey("admins")) {
                    group.getJSONArray("admins").removeAll(p.getJSONArray("userIds"));
                }
                save();
                return ok(null);
            }
            case "workGroup/setAdmin": {
                JSONObject group = one("workGroup", "workId", p.getString("workId"));
                addTo(group, "admins", p.getString("userId"));
                if (!p.getBooleanValue("admin")) {
                    group.getJSONArray("admins").remove(p.getString("userId"));
                }
                save();
                return ok(null);
            }
            case "workGroup/get":
                return ok(shape(coll, (JSONObject) collection(coll, op, p, user).get("data"), ex));
            case "workGroup/list":
            case "friend/list":
            case "message/list":
            case "repository/list": {
                JSONObject res = collection(coll, op, p, user);
                List<JSONObject> shaped = new ArrayList<>();
                for (Object row : (List<?>) res.get("data")) {
                    shaped.add(shape(coll, (JSONObject) row, ex));
                }
                res.put("data", shaped);
                return res;
            }
            case "workGroup/quit": {
                JSONObject group = one("workGroup", "workId", p.getString("workId"));
                group.getJSONArray("members").remove(user);
                if (!isEmpty(p.getString("newOwnerId"))) {
                    group.put("ownerId", p.getString("newOwnerId"));
                }
                save();
                return ok(null);
            }
            case "share/accept": {
                JSONObject share = one("share", "id", p.getString("id"));
                addTo(share, "acceptedBy", user);
                save();
                return ok(null);
            }
            case "patrolPlan/list":
            case "patrolTask/list": {
                // 年份：起止时间（毫秒）跨过该年的
                String year = p.getString("year");
                p.remove("year");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject row : find(coll, p)) {
                    if (isEmpty(year) || yearOf(row.getLongValue("fStarttime")) <= Integer.parseInt(year)
                            && Integer.parseInt(year) <= yearOf(row.getLongValue("fEndtime"))) {
                        found.add(row);
                    }
                    // 巡查任务带其工作日报数、签到数
                    if (coll.equals("patrolTask")) {
                        row.put("workReportCount", find("patrolCase", Legacy.where("fXsrwid", row.get("fId"))).size());
                        row.put("signCount", find("signIn", Legacy.where("taskId", row.get("fId"))).size());
                    }
                }
                JSONObject res = ok(page(found, p));
                res.put("total", found.size());
                return res;
            }
            case "cloudQuery/addAll":
                return ok(cloudQueryAll(p, user));
            case "historyImage/list": {
                // 拍摄点在该次云查询图形内的历史照片；third 为 1 时只取三方实况
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject query : find("cloudQuery", Legacy.where("requestId", p.getString("requestId")))) {
                    String range = JSON.parseObject(query.getString("param")).getString("range");
                    for (JSONObject img : find(coll, Legacy.where("_within", range, "third", p.get("third")))) {
                        if (!found.contains(img)) {
                            found.add(img);
                        }
                    }
                }
                JSONObject res = ok(page(found, p));
                res.put("total", found.size());
                return res;
            }
            case "gallery/preUpload": {
                JSONObject data = new JSONObject();
                data.put("galleryIds", p.getJSONArray("galleryIds"));
                data.put("prjIds", p.getJSONArray("prjIds"));
                return ok(data);
            }
            default:
        }
        if (coll.equals("user")) {
            return user(op, p, user);
        }
        return collection(coll, op, p, user);
    }

    /** 各数据集通用的操作 */
    static JSONObject collection(String coll, String op, JSONObject p, String user) throws Exception {
        switch (op) {
            case "list": {
                List<JSONObject> found = find(coll, p);
                if (p.getBooleanValue("_desc")) {
                    Collections.reverse(found);
                }
                JSONObject res = ok(page(found, p));
                res.put("total", found.size());
                return res;
            }
            case "get": {
                List<JSONObject> found = find(coll, p);
                if (found.isEmpty()) {
                    throw new Fail("记录不存在");
                }
                return ok(found.get(found.size() - 1));
            }
            case "add":
                return ok(add(coll, p, user));
            case "upload": {
                JSONObject row = add(coll, p, user);
                return ok(row.containsKey("result") ? row.get("result") : row);
            }
            case "addAll":
                for (Object row : p.getJSONArray("rows")) {
                    add(coll, (JSONObject) row, user);
                }
                return ok(null);
            case "save": {
                JSONObject old = first(coll, "id", p.getString("id"));
                if (old != null) {
                    old.putAll(p);
                    save();
                    return ok(old);
                }
                return ok(add(coll, p, user));
            }
            case "update": {
                List<String> keys = java.util.Arrays.asList((p.containsKey("_key") ? p.getString("_key") : "id").split(","));
                JSONObject where = new JSONObject();
                for (String key : keys) {
                    if (p.get(key) == null) {
                        throw new Fail("缺少" + key);
                    }
                    where.put(key, p.get(key));
                }
                List<JSONObject> found = find(coll, where);
                if (found.isEmpty()) {
                    throw new Fail("记录不存在");
                }
                for (JSONObject row : found) {
                    for (Map.Entry<String, Object> e : p.entrySet()) {
                        if (!keys.contains(e.getKey()) && !e.getKey().startsWith("_")) {
                            row.put(e.getKey(), e.getValue());
                        }
                    }
                }
                save();
                return ok(found.size());
            }
            case "del": {
                if (p.isEmpty()) {
                    throw new Fail("缺少删除条件");
                }
                List<JSONObject> found = find(coll, p);
                rows(coll).removeAll(found);
                save();
                return ok(found.size());
            }
            case "count": {
                JSONObject counts = new JSONObject();
                for (JSONObject row : find(coll, new JSONObject())) {
                    String value = row.getString(p.getString("field"));
                    counts.put(value, counts.getIntValue(value) + 1);
                }
                return ok(counts);
            }
            case "locate":
                return ok(locate(coll, p));
            case "next": {
                JSONObject row = add(coll, p, user);
                String prefix = isEmpty(p.getString("xzqdm")) ? "" : p.getString("xzqdm");
                row.put("number", prefix + String.format("%04d", rows(coll).size()));
                save();
                return ok(row.getString("number"));
            }
            case "export": {
                // 云分析（type 1）的报告为该次请求中该分析项算出的结果，其它导出列出所请求的内容
                if ("cloudQuery".equals(coll) && p.getIntValue("type") == 1) {
                    List<JSONObject> found = find(coll, Legacy.where("requestId", p.get("requestId"), "tag", p.get("tag"), "mark", 1));
                    if (found.isEmpty() || isEmpty(found.get(0).getString("report"))) {
                        throw new Fail("分析结果不存在");
                    }
                    return ok(Base64.getEncoder().encodeToString(pdf(found.get(0).getString("report"))));
                }
                return ok(Base64.getEncoder().encodeToString(pdf(coll + " " + p.toJSONString())));
            }
            default:
                throw new Fail("不支持的操作：" + coll + "/" + op);
        }
    }

    /** 新增记录：无 id 时给一个，记下提交人和时间 */
    static JSONObject add(String coll, JSONObject p, String user) {
        JSONObject row = new JSONObject(p);
        row.keySet().removeIf(k -> k.startsWith("_"));
        if (!row.containsKey("userId") && user != null) {
            row.put("userId", user);
        }
        if (!row.containsKey("time")) {
            row.put("time", String.valueOf(System.currentTimeMillis()));
        }
        if ("liveness".equals(coll) || "faceCompare".equals(coll)) {
            boolean image = isImage(row.getString("fileName"));
            boolean registered = first("face", "userId", user) != null;
            row.put("result", image && ("liveness".equals(coll) || registered) ? "1" : "0");
        }
        return insert(coll, row);
    }

    // ======================== 查询 ========================

    /** 参数里非 _ 开头、非分页的项按值匹配；_like 任一字段含有，_prefix 任一字段以之开头，_bbox、_within 按 lon、lat */
    static List<JSONObject> find(String coll, JSONObject p) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        Geometry within = isEmpty(p.getString("_within")) ? null : new WKTReader().read(p.getString("_within"));
        for (Object o : rows(coll)) {
            JSONObject row = (JSONObject) o;
            boolean match = true;
            for (Map.Entry<String, Object> e : p.entrySet()) {
                String k = e.getKey();
                Object v = e.getValue();
                if (v == null || k.equals("page") || k.equals("rows") || (k.startsWith("_") && !k.equals("_like") && !k.equals("_prefix")
                        && !k.equals("_bbox"))) {
                    continue;
                }
                if (k.equals("_like") || k.equals("_prefix")) {
                    match = v.toString().isEmpty() || anyField(row, v.toString(), k.equals("_prefix"));
                } else if (k.equals("_bbox")) {
                    JSONArray b = (JSONArray) v;
                    double lon = row.getDoubleValue("lon"), lat = row.getDoubleValue("lat");
                    match = lon >= b.getDoubleValue(0) && lat >= b.getDoubleValue(1) && lon <= b.getDoubleValue(2) && lat <= b.getDoubleValue(3);
                } else {
                    match = matches(row.get(k), v);
                }
                if (!match) {
                    break;
                }
            }
            if (match && within != null) {
                match = within.contains(new GeometryFactory().createPoint(new Coordinate(row.getDoubleValue("lon"), row.getDoubleValue("lat"))));
            }
            if (match) {
                found.add("user".equals(coll) ? withoutPassword(row) : row);
            }
        }
        return found;
    }

    /** 记录值与参数值相符：参数为数组时取其一，记录值为数组时含有即可 */
    static boolean matches(Object value, Object want) {
        if (value == null) {
            return false;
        }
        if (want instanceof List) {
            for (Object w : (List<?>) want) {
                if (matches(value, w)) {
                    return true;
                }
            }
            return false;
        }
        if (value instanceof JSONArray) {
            for (Object v : (JSONArray) value) {
                if (matches(v, want)) {
                    return true;
                }
            }
            return false;
        }
        if (value instanceof Number || want instanceof Number) {
            try {
                return new BigDecimal(value.toString()).compareTo(new BigDecimal(want.toString())) == 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return value.toString().equals(want.toString());
    }

    private static boolean anyField(JSONObject row, String text, boolean prefix) {
        for (Object v : row.values()) {
            if (v instanceof String && (prefix ? ((String) v).startsWith(text) : ((String) v).contains(text))) {
                return true;
            }
        }
        return false;
    }

    private static List<JSONObject> page(List<JSONObject> rows, JSONObject p) {
        int size = p.getIntValue("rows");
        if (size <= 0) {
            return rows;
        }
        int from = Math.max(p.getIntValue("page") - 1, 0) * size;
        return rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    static JSONObject first(String coll, String key, Object value) {
        for (Object o : rows(coll)) {
            if (value != null && matches(((JSONObject) o).get(key), value)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static JSONObject one(String coll, String key, Object value) {
        JSONObject row = first(coll, key, value);
        if (row == null) {
            throw new Fail("记录不存在");
        }
        return row;
    }

    /** 点所在的记录（bbox 含该点且最小的；有 _level 时取其上到该级的），行政区另给出全称 */
    static JSONObject locate(String coll, JSONObject p) throws Exception {
        double lon = p.getDoubleValue("lon"), lat = p.getDoubleValue("lat");
        JSONObject where = new JSONObject(p);
        where.remove("lon");
        where.remove("lat");
        JSONObject best = null;
        double bestArea = Double.MAX_VALUE;
        for (JSONObject row : find(coll, where)) {
            JSONArray b = row.getJSONArray("bbox");
            if (b != null && lon >= b.getDoubleValue(0) && lat >= b.getDoubleValue(1) && lon <= b.getDoubleValue(2) && lat <= b.getDoubleValue(3)) {
                double area = (b.getDoubleValue(2) - b.getDoubleValue(0)) * (b.getDoubleValue(3) - b.getDoubleValue(1));
                if (area < bestArea) {
                    best = row;
                    bestArea = area;
                }
            }
        }
        if (best == null) {
            throw new Fail("该位置不在已知的区域内");
        }
        while (p.containsKey("_level") && best.getIntValue("level") > p.getIntValue("_level")
                && first(coll, "code", best.getString("pid")) != null) {
            best = first(coll, "code", best.getString("pid"));
        }
        JSONObject data = best.clone();
        StringBuilder fullName = new StringBuilder();
        for (JSONObject r = best; r != null; r = first(coll, "code", r.getString("pid"))) {
            fullName.insert(0, r.getString("name"));
        }
        data.put("fullName", fullName.toString());
        return data;
    }

    // ======================== 用户 ========================

    private static JSONObject login(JSONObject p, HttpExchange ex) {
        JSONObject user;
        if (p.getIntValue("loginMode") == 1) {
            user = first("user", "phone_num", p.getString("tel"));
            if (user == null) {
                throw new Fail("2");
            }
            checkCode(p.getString("tel"), "login", p.getString("token"));
        } else {
            user = first("user", "loginname", p.getString("loginName"));
            if (user == null) {
                user = first("user", "username", p.getString("loginName"));
            }
            if (user == null || !user.getString("password").equals(p.getString("password"))) {
                throw new Fail("2");
            }
        }
        if ("pending".equals(user.getString("state"))) {
            throw new Fail("6");
        }
        if ("disabled".equals(user.getString("state"))) {
            throw new Fail("7-账号已停用");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.getString("userId"));
        user.put("lastImei", p.getString("imei"));
        save();
        JSONObject data = withoutPassword(user);
        JSONArray areas = new JSONArray();
        for (Object area : rows("area")) {
            if (matches(((JSONObject) area).get("userIds"), user.getString("userId"))) {
                areas.add(area);
            }
        }
        data.put("areas", areas);
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
        JSONObject res = ok(data);
        res.put("token", token);
        return res;
    }

    private static JSONObject register(JSONObject info) {
        checkCode(info.getString("phonemobile"), "register", info.getString("vertify"));
        // 未填用户名时以手机号为账号
        String loginName = isEmpty(info.getString("loginName")) ? info.getString("phonemobile") : info.getString("loginName");
        if (first("user", "loginname", loginName) != null) {
            throw new Fail("用户名已存在");
        }
        JSONObject user = new JSONObject();
        user.put("userId", String.valueOf(1000 + rows("user").size() + 1));
        user.put("username", loginName);
        user.put("loginname", loginName);
        user.put("password", info.getString("password"));
        user.put("rname", info.getString("rname"));
        user.put("phone_num", info.getString("phonemobile"));
        user.put("roleId", info.getString("roleId"));
        user.put("regionCode", info.getString("regionCode"));
        user.put("institution", info.getString("institution"));
        user.put("bizRegion", info.getString("bizRegion"));
        user.put("accid", user.getString("userId"));
        insert("user", user);
        return ok(null);
    }

    private static JSONObject user(String op, JSONObject p, String userId) throws Exception {
        switch (op) {
            case "changePassword": {
                JSONObject user = first("user", "loginname", p.getString("loginName"));
                if (user == null || !user.getString("password").equals(p.getString("oldPassword"))) {
                    throw new Fail("原密码错误");
                }
                user.put("password", p.getString("password"));
                user.put("pwdTip", p.getString("pwdTip"));
                break;
            }
            case "resetPassword": {
                checkCode(p.getString("tel"), "resetPassword", p.getString("verifyCode"));
                JSONObject user = one("user", "phone_num", p.getString("tel"));
                // 新密码为空时只核对验证码
                if (isEmpty(p.getString("password"))) {
                    break;
                }
                user.put("password", p.getString("password"));
                user.put("pwdTip", p.getString("pwdTip"));
                break;
            }
            case "update": {
                JSONObject user = one("user", "userId", userId);
                if (p.containsKey("verifyCode")) {
                    checkCode(p.getString("phone_num"), "changePhone", p.getString("verifyCode"));
                    p.remove("verifyCode");
                }
                p.remove("password");
                user.putAll(p);
                break;
            }
            case "logoff": {
                JSONObject user = one("user", "userId", userId);
                if (!user.getString("password").equals(p.getString("password"))) {
                    throw new Fail("密码错误");
                }
                checkCode(user.getString("phone_num"), "logoff", p.getString("verifyCode"));
                rows("user").remove(user);
                sessions.values().removeIf(userId::equals);
                break;
            }
            case "search": {
                String key = p.getString("key");
                JSONObject user = first("user", "userId", key);
                user = user != null ? user : first("user", "loginname", key);
                user = user != null ? user : first("user", "phone_num", key);
                if (user == null) {
                    return ok(null);
                }
                JSONObject person = person(user);
                boolean friend = false;
                for (Object o : rows("friend")) {
                    JSONObject f = (JSONObject) o;
                    friend |= f.getIntValue("friendApplyStatus") == 1 && (userId + key).equals(f.getString("userId") + f.getString("friendId"))
                            || f.getIntValue("friendApplyStatus") == 1 && (key + userId).equals(f.getString("userId") + f.getString("friendId"));
                }
                person.put("myFriend", friend);
                return ok(person);
            }
            default:
                return collection("user", op, p, userId);
        }
        save();
        return ok(null);
    }

    private static JSONObject withoutPassword(JSONObject user) {
        JSONObject copy = user.clone();
        copy.remove("password");
        return copy;
    }

    /** 用户记录在同事列表中的样子（Personal） */
    static JSONObject person(JSONObject user) {
        return Legacy.where("id", user.get("userId"), "name", user.get("rname"), "accid", user.get("accid"), "iconUrl", user.get("user_imgurl"),
                "phone", user.get("phone_num"), "institution", user.get("institution"));
    }

    /** 记录在应答中的样子：工作组带成员及其角色，好友申请为申请人，资料的地址可直接下载 */
    private static JSONObject shape(String coll, JSONObject row, HttpExchange ex) {
        JSONObject data = new JSONObject(true);
        if (coll.equals("workGroup")) {
            List<JSONObject> personals = new ArrayList<>();
            for (Object id : row.getJSONArray("members")) {
                JSONObject u = first("user", "userId", id);
                if (u != null) {
                    JSONObject personal = person(u);
                    personal.put("admin", matches(row.get("admins"), id));
                    personal.put("workGroupRole", id.equals(row.get("ownerId")) ? 2 : personal.getBooleanValue("admin") ? 1 : 0);
                    personals.add(personal);
                }
            }
            data.putAll(Legacy.where("workId", row.get("workId"), "accid", row.get("accid"), "name", row.get("name"), "type", 3,
                    "personals", personals));
        } else if (coll.equals("friend")) {
            data.putAll(person(one("user", "userId", row.get("userId"))));
            data.putAll(Legacy.where("friendConnectId", row.get("id"), "friendApplyStatus", row.get("friendApplyStatus"),
                    "applyReason", row.get("applyReason"), "createTime", row.get("createTime")));
        } else if (coll.equals("message")) {
            // 任务消息的数据包给出下载地址
            data.putAll(row);
            if (row.getString("data") != null && row.getString("data").startsWith("/files/")) {
                data.put("data", sign(row.getString("data"), ex));
            }
        } else {
            data.putAll(row);
            data.put("url", sign(row.getString("url"), ex));
        }
        return data;
    }

    /** 通讯录：与本人同单位的人一组（type 1），已同意的好友一组（type 2） */
    private static List<JSONObject> contacts(String userId) {
        JSONObject me = one("user", "userId", userId);
        List<JSONObject> dept = new ArrayList<>();
        List<JSONObject> friends = new ArrayList<>();
        for (Object o : rows("user")) {
            if (matches(((JSONObject) o).get("institution"), me.get("institution"))) {
                dept.add(person((JSONObject) o));
            }
        }
        for (Object o : rows("friend")) {
            JSONObject f = (JSONObject) o;
            String other = userId.equals(f.getString("userId")) ? f.getString("friendId")
                    : userId.equals(f.getString("friendId")) ? f.getString("userId") : null;
            JSONObject u = f.getIntValue("friendApplyStatus") == 1 && other != null ? first("user", "userId", other) : null;
            if (u != null) {
                friends.add(person(u).fluentPut("myFriend", true));
            }
        }
        return java.util.Arrays.asList(Legacy.where("workId", "dept", "name", me.getString("institution"), "type", 1, "personals", dept),
                Legacy.where("workId", "friend", "name", "我的好友", "type", 2, "personals", friends));
    }

    /** 核对最近发给该号码、该用途的验证码 */
    private static void checkCode(String tel, String type, String code) {
        JSONObject last = null;
        for (Object o : rows("verifyCode")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("tel").equals(tel) && c.getString("type").equals(type)) {
                last = c;
            }
        }
        if (code == null || code.length() != 6) {
            throw new Fail("验证码不能为空,且长度必须是6位！");
        }
        if (last == null || !last.getString("code").equals(code)) {
            throw new Fail("验证码错误");
        }
    }

    // ======================== 其它操作 ========================

    /** 给各接收人（含工作组成员）发消息 */
    private static int send(JSONObject p, String from) {
        List<String> targets = new ArrayList<>(p.getJSONArray("userIds").toJavaList(String.class));
        for (Object workId : p.getJSONArray("workIds")) {
            JSONObject group = first("workGroup", "workId", workId);
            if (group != null && group.getJSONArray("members") != null) {
                targets.addAll(group.getJSONArray("members").toJavaList(String.class));
            }
        }
        for (String target : targets) {
            JSONObject message = new JSONObject(p);
            message.remove("userIds");
            message.remove("workIds");
            message.put("userId", target);
            message.put("from", from);
            message.put("received", 0);
            insert("message", message);
        }
        return targets.size();
    }

    /** 对一个图形做各云查询项目（cloudItem），每项记一条云查询，返回各项的查询 */
    private static JSONArray cloudQueryAll(JSONObject p, String user) throws Exception {
        JSONArray services = new JSONArray();
        String requestId = UUID.randomUUID().toString();
        JSONObject region;
        try {
            region = locate("region", Legacy.where("lon", p.get("lon"), "lat", p.get("lat"), "_level", 3));
        } catch (Fail f) {
            region = new JSONObject();
        }
        JSONObject where = new JSONObject();
        where.put("analyzeType", p.getIntValue("analyzeType"));
        for (JSONObject item : find("cloudItem", where)) {
            JSONObject param = Legacy.where("range", p.get("wkt"), "mj", p.get("area"), "width", p.get("width"), "height", p.get("height"),
                    "lon", p.get("lon"), "lat", p.get("lat"));
            JSONObject row = Legacy.where("param", param.toJSONString(), "type", 0, "num", p.get("bh"), "nodeId", item.getString("id"),
                    "requestId", requestId, "relId", requestId, "tag", item.getString("name"), "analyzeType", p.get("analyzeType"),
                    "bizId", p.get("bizId"), "shape", p.get("shape"), "xzqdm", region.getString("code"), "name", region.getString("fullName"),
                    "userId", user, "querytime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            param.put("id", insert("cloudQuery", row).getString("id"));
            row.put("param", param.toJSONString());
            CloudResult.build(row, files());
            services.add(Legacy.where("id", row.getString("id"), "requestId", requestId, "tag", row.getString("tag"), "nodeId", row.getString("nodeId"),
                    "bh", p.get("bh"), "wkt", p.get("wkt"), "mj", p.get("area"), "centerLon", p.get("lon"), "centerLat", p.get("lat"),
                    "regionCode", row.getString("xzqdm"), "locationName", row.getString("name"), "typeMark", p.get("analyzeType"),
                    "url", row.getString("result")));
        }
        save();
        return services;
    }

    private static int yearOf(long millis) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(java.util.Calendar.YEAR);
    }

    /** 现在（一天中的毫秒）是否落在某个打卡时段内："1" 是，"2" 否 */
    private static String clockTime(long now) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(now);
        String hm = String.format("%02d:%02d", c.get(java.util.Calendar.HOUR_OF_DAY), c.get(java.util.Calendar.MINUTE));
        for (Object o : rows("clockTime")) {
            JSONObject t = (JSONObject) o;
            if (hm.compareTo(t.getString("startTime")) >= 0 && hm.compareTo(t.getString("endTime")) <= 0) {
                return "1";
            }
        }
        return "2";
    }

    /** 文件的访问地址：已是完整地址的不变，本服务器存的文件给出下载地址，其它按对象存储拼出 */
    static String sign(String url, HttpExchange ex) {
        if (isEmpty(url) || url.startsWith("http")) {
            return url;
        }
        if (url.startsWith("/files/")) {
            return "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + packages.get(0) + url;
        }
        JSONObject oss = rows("oss").isEmpty() ? new JSONObject() : rows("oss").getJSONObject(0);
        return "http://" + oss.getString("bucket") + "." + oss.getString("endpoint") + "/" + url;
    }

    private static void addTo(JSONObject row, String key, String value) {
        JSONArray list = row.getJSONArray(key);
        if (list == null) {
            list = new JSONArray();
            row.put(key, list);
        }
        if (!list.contains(value)) {
            list.add(value);
        }
    }

    private static String qrcode(String content) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static boolean isImage(String fileName) {
        try {
            return fileName != null && ImageIO.read(new File(new File(dataDir, "files"), fileName)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** 一页的 PDF，逐行写出 text（换行处及每 90 来个字符换行，非 ASCII 字符以 \\uXXXX 表示） */
    static byte[] pdf(String text) {
        StringBuilder lines = new StringBuilder("BT /F1 9 Tf 40 800 Td 11 TL");
        StringBuilder line = new StringBuilder();
        for (char ch : text.toCharArray()) {
            if (ch != '\n') {
                line.append(ch < 128 ? (ch == '(' || ch == ')' || ch == '\\' ? "\\" + ch : String.valueOf(ch)) : String.format("\\\\u%04x", (int) ch));
            }
            if (ch == '\n' || line.length() > 90) {
                lines.append(" (").append(line).append(") '");
                line.setLength(0);
            }
        }
        lines.append(" (").append(line).append(") ' ET");
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + lines.length() + " >>\nstream\n" + lines + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objs.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
