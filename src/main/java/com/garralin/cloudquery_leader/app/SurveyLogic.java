/*
 * Wraps every exchange with the application server behind synchronous methods that return true on
 * success and leave the reason in strErr. Most requests follow post then send. In send, the
 * relative path /app/{collection}/{operation} is prefixed from the static protocol, host and
 * package fields that getIpInfoFromServerUrl sets, and the stored login token and headers are
 * added; only a reply whose status is OK counts as success. Helpers such as call, exec, list, get,
 * add, upload and export turn that reply into lists, beans or buffers. Some cloud-query and media
 * calls are handed to CloudQueryInterface and MediaInterface, and shares are also pushed as NIM
 * chat messages.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.app.net.interf.CloudQueryInterface;
import com.garralin.cloudquery_leader.app.net.interf.MediaInterface;
import com.garralin.cloudquery_leader.check.bean.CheckTaskBean;
import com.garralin.cloudquery_leader.check.bean.CheckTuBanBean;
import com.garralin.cloudquery_leader.check.bean.CheckedItemBean;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.HistoryImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.SynCloudBean;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.dailytask.bean.ResetDetail;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.entity.ConfigLayer;
import com.garralin.cloudquery_leader.entity.GridInspectionBean;
import com.garralin.cloudquery_leader.entity.GridManagerBean;
import com.garralin.cloudquery_leader.entity.JobRank;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OrgNetBackEntity;
import com.garralin.cloudquery_leader.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxEntity;
import com.garralin.cloudquery_leader.offlinembtiles.bean.MbTilesInfoBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseInfoBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveItemBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveResultBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolCaseNetBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolPlanDescNetBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolPlanNetBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolStatisticsNumBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.punch.bean.Clock;
import com.garralin.cloudquery_leader.punch.bean.TimeBean;
import com.garralin.cloudquery_leader.regist.DepBean;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.repository.RepositoryEntity;
import com.garralin.cloudquery_leader.util.NetworkUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.video.bean.VideoInfo;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_leader.workmate.bean.Notice;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.Chat.ShareType;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import garralin.tdtlibrary.util.GeoPoint;

/**
 * 与应用服务器通讯的逻辑层。
 * 服务器地址来自设置 "user"/"serverurl"（形如 http://host:port/包名），由 getIpInfoFromServerUrl 解析。
 * 请求以 JSON 提交到 {前缀}/app/{数据集}/{操作}，应答为 {"status":"OK","message":"","data":...}，
 * status 不为 OK 时 message 写入 strErr。所有方法同步执行，由调用者放在工作线程里。
 */
public class SurveyLogic {

    /**
     * PROTOCAL, PACKAGENAME and SERVER_HOST are static, so all instances share them.
     * getIpInfoFromServerUrl overwrites all three, which redirects every later request from any
     * instance.
     */
    public static String PROTOCAL = "http";
    public static String PACKAGENAME = "";
    /** 服务器主机（含端口） */
    private static String SERVER_HOST = "";
    /** 会话，按地址前缀保存 */
    public static Map<String, String> MAP_SESSION = new HashMap<String, String>();

    /**
     * The only per-instance state. It is used to read and write the "user" preferences and to
     * reach the database, chat and interface singletons.
     */
    protected Context mContext;

    /**
     * The parse error goes into a throwaway buffer. An empty or malformed saved URL therefore
     * fails silently and leaves the static fields as they were.
     */
    public SurveyLogic(Context context) {
        mContext = context;
        // 一开始就用设置中保存的服务器地址，启动的首个请求（版本检查）在 getAppServerUrl 之前发出
        getIpInfoFromServerUrl((String) SharedPrefrencesUtil.getData(context, "user", "serverurl", ""), new StringBuffer());
    }

    public static String getUrlPrefixWithoutPackage() {
        return PROTOCAL + "://" + SERVER_HOST;
    }

    public static String getUrlPrefix() {
        return getUrlPrefix(PACKAGENAME);
    }

    public static String getUrlPrefix(String packageName) {
        return TextUtils.isEmpty(packageName) ? getUrlPrefixWithoutPackage() : getUrlPrefixWithoutPackage() + "/" + packageName;
    }

    public static String getSession(String urlPrefix) {
        // Looked up by URL prefix. A missing entry yields "" rather than null, so callers can
        // append the result without a null check.
        String session = MAP_SESSION.get(urlPrefix);
        return session == null ? "" : session;
    }

    public String getSession() {
        return getSession(getUrlPrefix());
    }

    public void clearSessions() {
        // Clears the shared static map, so the sessions of every instance are dropped, not just
        // this one's.
        MAP_SESSION.clear();
    }

    // ======================== 通讯 ========================

    /**
     * 按 config 发送请求（strRequest 为 null 时用 GET），应答 status 为 OK 时返回 true，应答文本写入 strResponse
     */
    private boolean send(NetworkUtil.HttpConfig config, Object request, StringBuffer strResponse, StringBuffer strErr) {
        // A relative URL is completed only once. isFullUrl is set afterwards so a reused config is
        // not prefixed twice. A package name on the config overrides the global one, and
        // needPackgeName decides whether any package goes in.
        if (!config.isFullUrl) {
            String packageName = TextUtils.isEmpty(config.packageName) ? PACKAGENAME : config.packageName;
            config.strUrl = (config.needPackgeName ? getUrlPrefix(packageName) : getUrlPrefixWithoutPackage()) + config.strUrl;
            config.isFullUrl = true;
        }
        // An explicit config.token, even an empty one, takes precedence over the stored
        // access_token. An empty token adds no loginToken header at all.
        String token = config.token != null ? config.token
                : (String) SharedPrefrencesUtil.getData(mContext, "user", "access_token", "");
        if (!TextUtils.isEmpty(token)) {
            config.header.put("loginToken", token);
        }
        config.header.put("User-Agent", NetworkUtil.UserAgent);
        // Referer is added only when the config asks for it and Common.Referer has been set, which
        // getIpInfoFromServerUrl does.
        if (config.needReferer && Common.Referer != null) {
            config.header.put("Referer", Common.Referer);
        }
        // A JSON content type forces the JSON flag on; nothing here ever turns the flag off.
        if (NetworkUtil.ConfigContentType.TYPE_JSON.equals(config.contentType)) {
            config.isJsonType = true;
        }
        boolean ok;
        // The branch is chosen by request type. null means a GET; GwBytes is posted as raw bytes,
        // which is how multipart uploads arrive; anything else is posted as its toString text.
        if (request == null) {
            ok = NetworkUtil.SendToServer_Get_Thread(config, strResponse, MAP_SESSION, strErr);
        } else if (request instanceof PubDef.GwBytes) {
            ok = NetworkUtil.SendToServer_Post_Thread(config, (PubDef.GwBytes) request, strResponse, MAP_SESSION, strErr);
        } else {
            ok = NetworkUtil.SendToServer_Post_Thread(config, request.toString(), strResponse, MAP_SESSION, strErr);
        }
        // A transport failure returns here before the status check, with whatever NetworkUtil put
        // into strErr.
        if (!ok) {
            return false;
        }
        try {
            JSONObject ret = JSON.parseObject(strResponse.toString());
            // The status must equal OK, ignoring case, so "ok" also passes. A body that parses to
            // null is reported as no answer. Any other status appends the server's own message.
            if (ret != null && "OK".equalsIgnoreCase(ret.getString("status"))) {
                return true;
            }
            strErr.append(ret == null ? "服务器无应答" : ret.getString("message"));
        } catch (Exception e) {
            // A body that is not JSON ends up here. strResponse still holds the raw text for
            // callers that want to look at it.
            strErr.append("应答解析失败：" + e.getMessage());
        }
        return false;
    }

    protected boolean SendToServer_Post_Thread(NetworkUtil.HttpConfig config, String strRequest, GwJSONObject result, StringBuffer strErr) {
        // A null body becomes "" so the request stays a POST; send treats a null request as a GET.
        return SendToServer(config, strRequest == null ? "" : strRequest, result, strErr);
    }

    protected boolean SendToServer_Get_Thread(NetworkUtil.HttpConfig config, GwJSONObject result, StringBuffer strErr) {
        // Passing null makes send issue a GET instead of a POST.
        return SendToServer(config, null, result, strErr);
    }

    private boolean SendToServer(NetworkUtil.HttpConfig config, String strRequest, GwJSONObject result, StringBuffer strErr) {
        // strErr is cleared first so a stale message from an earlier call cannot be mistaken for
        // this call's error.
        strErr.setLength(0);
        StringBuffer strResponse = new StringBuffer();
        if (!send(config, strRequest, strResponse, strErr)) {
            return false;
        }
        try {
            // The reply is parsed again with org.json for GwJSONObject. This is separate from the
            // fastjson parse send already did for the status check.
            result.setJson(new org.json.JSONObject(strResponse.toString()));
            return true;
        } catch (Exception e) {
            strErr.append(e.getMessage());
            return false;
        }
    }

    /**
     * 以 JSON 提交请求，params 依次为参数名、参数值
     *
     * @return 成功时返回应答，失败返回 null
     */
    private JSONObject post(String url, StringBuffer strErr, Object... params) {
        strErr.setLength(0);
        // true makes the object keep insertion order, so parameters reach the server in the order
        // they were given.
        JSONObject request = new JSONObject(true);
        // Parameters are read as key/value pairs. A trailing key without a value is dropped, e.g.
        // ("a", 1, "b") sends only a. A repeated key keeps its last value. Every key must be a
        // String or the cast throws.
        for (int i = 0; i + 1 < params.length; i += 2) {
            request.put((String) params[i], params[i + 1]);
        }
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.strUrl = url;
        config.isJsonType = true;
        StringBuffer strResponse = new StringBuffer();
        if (!send(config, JSON.toJSONString(request), strResponse, strErr)) {
            return null;
        }
        // send has already parsed this same text and checked that it is a non-null OK reply, so a
        // non-null result here always means success.
        return JSON.parseObject(strResponse.toString());
    }

    /** 对数据集 coll 执行操作 op，返回应答的 data */
    private Object call(String coll, String op, StringBuffer strErr, Object... params) {
        // Returns the reply's data field. null means either failure or an OK reply without data;
        // callers that need to tell these apart must look at strErr.
        JSONObject ret = post("/app/" + coll + "/" + op, strErr, params);
        return ret == null ? null : ret.get("data");
    }

    /** 执行操作，只关心成功与否 */
    private boolean exec(String coll, String op, StringBuffer strErr, Object... params) {
        // Success means the transport worked and the status was OK; data is not looked at.
        return post("/app/" + coll + "/" + op, strErr, params) != null;
    }

    /** 查询数据集 coll 中与参数相符的记录，放入 list（可带 page、rows 分页） */
    @SuppressWarnings("unchecked")
    private boolean list(String coll, List list, Class<?> cls, StringBuffer strErr, Object... filters) {
        // Rows are read from data as a JSON array. Paging keys (page, rows) are sent as ordinary
        // parameters like any filter.
        JSONObject ret = post("/app/" + coll + "/list", strErr, filters);
        if (ret == null) {
            return false;
        }
        // A null list only tests for success. The list is cleared only after a successful reply,
        // so on failure it keeps its previous contents; a reply without data leaves it empty.
        if (list != null) {
            list.clear();
            JSONArray rows = ret.getJSONArray("data");
            if (rows != null) {
                list.addAll(rows.toJavaList(cls));
            }
        }
        return true;
    }

    /** 查询记录，只取每条的一个字段 */
    private boolean listField(String coll, String field, List<String> list, StringBuffer strErr, Object... filters) {
        // Rows are fetched as raw JSONObjects and reduced to one field's string value. A row
        // lacking that field adds null.
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (!list(coll, rows, JSONObject.class, strErr, filters)) {
            return false;
        }
        if (list != null) {
            list.clear();
            for (JSONObject row : rows) {
                list.add(row.getString(field));
            }
        }
        return true;
    }

    /** 取数据集 coll 中与参数相符的一条记录，填入 obj */
    private boolean get(String coll, Object obj, StringBuffer strErr, Object... filters) {
        // Only fields present in the reply are copied into obj (see fill), so absent keys keep
        // obj's current values. Data that is not an object counts as failure.
        JSONObject data = getJson(coll, strErr, filters);
        if (data != null && obj != null) {
            fill(obj, data);
        }
        return data != null;
    }

    private JSONObject getJson(String coll, StringBuffer strErr, Object... filters) {
        Object data = call(coll, "get", strErr, filters);
        // Data that is not a JSON object, such as null, an array or a string, is treated as not
        // found.
        return data instanceof JSONObject ? (JSONObject) data : null;
    }

    private <T> T getBean(String coll, Class<T> cls, StringBuffer strErr, Object... filters) {
        JSONObject data = getJson(coll, strErr, filters);
        // Unlike get, this creates a new bean instead of updating one the caller already holds.
        return data == null ? null : data.toJavaObject(cls);
    }

    /** 新增一条记录，返回服务器给的 id */
    private String add(String coll, StringBuffer strErr, Object... params) {
        Object data = call(coll, "add", strErr, params);
        // The new record's id is read from data.id. If data is not an object the result is null,
        // and callers treat that as failure even though the server said OK.
        return data instanceof JSONObject ? ((JSONObject) data).getString("id") : null;
    }

    /** 以 multipart 上传文件到数据集 coll，params 为表单参数 */
    private JSONObject upload(String coll, Map<String, String> params, File file, Handler handlerWrite, Handler handlerRead, StringBuffer strErr) {
        strErr.setLength(0);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.strUrl = "/app/" + coll + "/upload";
        // A fresh boundary is made for each upload. The same value must appear both in the
        // Content-Type header and in the body that createFileBytes builds.
        config.multipartBoundary = NetworkUtil.generateMultipartBoundary();
        config.header.put("Content-Type", "multipart/form-data; boundary=" + config.multipartBoundary);
        config.handlerWrite = handlerWrite;
        config.handlerRead = handlerRead;
        // The file is always sent under the form field name "file"; other form fields come from
        // params.
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        PubDef.GwBytes bytes = new PubDef.GwBytes();
        if (!NetworkUtil.createFileBytes(params, config, files, bytes, strErr)) {
            // When createFileBytes fails without a message of its own, the error is reported as a
            // missing file.
            if (strErr.length() == 0) {
                strErr.append("文件不存在：" + file);
            }
            return null;
        }
        StringBuffer strResponse = new StringBuffer();
        if (!send(config, bytes, strResponse, strErr)) {
            return null;
        }
        // The whole reply is returned so callers can read either data or message; null means
        // failure.
        return JSON.parseObject(strResponse.toString());
    }

    /** 对象的各字段加上 extra，作为请求参数 */
    private static Object[] fields(Object bean, Object... extra) {
        List<Object> params = new ArrayList<Object>();
        // Serialises the bean with fastjson and flattens it into alternating keys and values, then
        // appends extra, which must also be in key/value order. For example, a bean {id:1} with
        // extra ("userId", "u") gives [id, 1, userId, u]. When post builds the request, a key in
        // extra that repeats a bean field overwrites it, since later keys win.
        for (Map.Entry<String, Object> entry : ((JSONObject) JSON.toJSON(bean)).entrySet()) {
            params.add(entry.getKey());
            params.add(entry.getValue());
        }
        params.addAll(Arrays.asList(extra));
        return params.toArray();
    }

    private static Map<String, String> form(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        // Pairs whose value is null are left out of the form. A trailing key without a value is
        // ignored.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                map.put(kv[i], kv[i + 1]);
            }
        }
        return map;
    }

    /** 下载 url（可为相对服务器的路径）到文件 */
    private boolean download(String url, File file, StringBuffer strErr) {
        strErr.setLength(0);
        if (TextUtils.isEmpty(url)) {
            strErr.append("下载地址为空");
            return false;
        }
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.isFullUrl = url.startsWith("http");
        config.strUrl = url.startsWith("http") || url.startsWith("/") ? url : "/" + url;
        if (!config.isFullUrl) {
            config.strUrl = getUrlPrefix() + config.strUrl;
            config.isFullUrl = true;
        }
        PubDef.GwBytes bytes = new PubDef.GwBytes();
        // The GET goes straight to NetworkUtil into a byte buffer, bypassing send. The token,
        // User-Agent and Referer headers that send adds are therefore not added here, and no JSON
        // status is checked.
        if (!NetworkUtil.SendToServer_Get_Thread(config, bytes, MAP_SESSION, strErr)) {
            return false;
        }
        return save(bytes.buf, file, strErr);
    }

    /** 提交请求，应答 data 为 base64 的文件内容，存入 file */
    private boolean export(String coll, File file, StringBuffer strErr, Object... params) {
        Object data = call(coll, "export", strErr, params);
        // The file body arrives Base64-encoded in data. If data is missing the call fails and
        // nothing is written.
        return data != null && save(Base64.decode(data.toString(), Base64.DEFAULT), file, strErr);
    }

    private static boolean save(byte[] buf, File file, StringBuffer strErr) {
        try {
            // Parent directories are created first; an existing file at the path is overwritten.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream out = new FileOutputStream(file);
            out.write(buf);
            out.close();
            return true;
        } catch (Exception e) {
            strErr.append("保存文件失败：" + e.getMessage());
            return false;
        }
    }

    /** 把 json 里有的字段写入已有对象 */
    private static void fill(Object obj, JSONObject json) {
        // Converts the JSON into a fresh instance of obj's class, then copies only the fields
        // whose names appear as keys in the JSON, walking superclasses up to Object. Static and
        // final fields are skipped. This lets a partial reply update a bean without wiping the
        // fields the reply does not mention.
        Object src = json.toJavaObject(obj.getClass());
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers()) || !json.containsKey(f.getName())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    f.set(obj, f.get(src));
                } catch (Exception e) {
                    // A field that cannot be set is logged and skipped; the remaining fields are
                    // still copied.
                    e.printStackTrace();
                }
            }
        }
    }

    private static void setText(StringBuffer sb, Object value) {
        // Replaces the buffer's contents. A null value leaves the buffer empty, and a null buffer
        // is ignored. Other types are appended in their string form, e.g. Integer 3 becomes "3".
        if (sb != null) {
            sb.setLength(0);
            if (value != null) {
                sb.append(value);
            }
        }
    }

    /** "a,b,c" 拆成列表，供服务器按多个值匹配 */
    private static List<String> ids(String ids) {
        // An empty or null string gives an empty modifiable list. Otherwise Arrays.asList returns
        // a fixed-size list, e.g. "a,b" gives [a, b]. Parts are not trimmed, so "a, b" keeps the
        // space in " b".
        return TextUtils.isEmpty(ids) ? new ArrayList<String>() : Arrays.asList(ids.split(","));
    }

    private static String join(Collection<?> list) {
        // null gives "", and [1, 2] gives "1,2".
        return list == null ? "" : TextUtils.join(",", list);
    }

    private String getUserId() {
        return (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
    }

    private String getPhone() {
        return (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
    }

    // ======================== 启动与登录 ========================

    /**
     * 解析服务器地址，如 http://127.0.0.1:8080/landCloudWork3
     */
    public boolean getIpInfoFromServerUrl(String serverUrl, StringBuffer strErr) {
        strErr.setLength(0);
        try {
            URL url = new URL(serverUrl);
            PROTOCAL = url.getProtocol();
            SERVER_HOST = url.getPort() == -1 ? url.getHost() : url.getHost() + ":" + url.getPort();
            // Strips leading and trailing slashes and keeps only the first path segment:
            // /landCloudWork3/app/ gives landCloudWork3, and a root URL gives an empty package
            // name.
            String path = url.getPath().replaceAll("^/+|/+$", "");
            PACKAGENAME = path.contains("/") ? path.substring(0, path.indexOf('/')) : path;
            Common.Referer = getUrlPrefixWithoutPackage();
            // The static fields are already updated at this point, even when the host is empty and
            // false is returned.
            return !TextUtils.isEmpty(url.getHost());
        } catch (Exception e) {
            strErr.append("服务器地址无效：" + serverUrl);
            return false;
        }
    }

    /**
     * 向设置中的服务器查询本产品所用的服务器地址，结果存入设置
     */
    public boolean getAppServerUrl(String areaCode, String productId, StringBuffer strErr) {
        // This is a two-step bootstrap. The saved URL is parsed so the product lookup goes to that
        // server. The server's reply then names this product's own server URL, which replaces the
        // saved one and is parsed, so all later requests go there.
        String serverUrl = (String) SharedPrefrencesUtil.getData(mContext, "user", "serverurl", "");
        if (TextUtils.isEmpty(serverUrl)) {
            strErr.setLength(0);
            strErr.append("未设置服务器地址");
            return false;
        }
        if (!getIpInfoFromServerUrl(serverUrl, strErr)) {
            return false;
        }
        JSONObject product = getJson("product", strErr, "productId", productId, "areaCode", areaCode);
        if (product == null) {
            return false;
        }
        serverUrl = product.getString("serverUrl");
        // The new URL is saved before it is parsed, so a URL from the server that fails to parse
        // still replaces the saved one.
        SharedPrefrencesUtil.saveData(mContext, "user", "serverurl", serverUrl);
        SharedPrefrencesUtil.saveData(mContext, "user", "productid", productId);
        return getIpInfoFromServerUrl(serverUrl, strErr);
    }

    /** 最新安装包信息，存入 app 和本地 */
    public boolean getApkVersionFromServer(SurveyApp app, String versionName, String productId, StringBuffer strErr) {
        JSONObject apk = getJson("apk", strErr, "productId", productId);
        if (apk == null) {
            return false;
        }
        // The same reply is both converted to ApkInfo for the app and stored as raw JSON text
        // through UserDbManager.
        PubDef.ApkInfo apkInfo = apk.toJavaObject(PubDef.ApkInfo.class);
        app.setApkInfo(apkInfo);
        UserDbManager.getInstance(mContext).UpdateApkVersion(apk.toJSONString());
        return true;
    }

    /** 行政区划库的版本和下载地址 */
    public boolean getRegionDbVersion(StringBuffer version, StringBuffer url, StringBuffer strErr) {
        JSONObject regionDb = getJson("regionDb", strErr);
        setText(version, regionDb == null ? null : regionDb.getString("version"));
        setText(url, regionDb == null ? null : getUrlPrefix() + regionDb.getString("path"));
        return regionDb != null;
    }

    /** 虚拟定位软件名单 */
    public boolean getInventedLocationAppList(List<AppInfo> appList, StringBuffer strErr) {
        return list("inventedLocationApp", appList, AppInfo.class, strErr);
    }

    /**
     * 登录。失败时 strErr 为服务器给的代码：1 用户不存在，2 用户名或密码错误，6 审核中，"7-提示" 为服务器的提示。
     * 成功后保存用户信息、打开用户数据库，并把任务区写入数据库。
     */
    public boolean login(String version, SurveyApp app, PubDef.GwLoginInfo loginInfo, String imei, String uuid,
                         String verifyCode, List<PubDef.AreaEntity> areaList, PubDef.UserAccount account,
                         boolean bindDevice, StringBuffer strErr) {
        // All login modes share one request: fields that do not apply to a mode may be null, and
        // fastjson leaves null values out of the serialised JSON by default.
        JSONObject ret = post("/app/user/login", strErr, "loginMode", loginInfo.longMode, "loginName", loginInfo.loginName,
                "password", loginInfo.passWord, "tel", loginInfo.tel, "token", loginInfo.token, "imei", imei,
                "uuid", uuid, "verifyCode", verifyCode, "bindDevice", bindDevice, "version", version);
        if (ret == null) {
            return false;
        }
        // data is the user record. Each scalar field is copied into the "user" preferences under
        // its own key; nested arrays and objects, such as areas, are skipped. Later calls read
        // userId, phone_num, rname, dept and user_imgurl from there.
        JSONObject user = ret.getJSONObject("data");
        for (Map.Entry<String, Object> entry : user.entrySet()) {
            if (!(entry.getValue() instanceof JSONArray) && !(entry.getValue() instanceof JSONObject)) {
                SharedPrefrencesUtil.saveData(mContext, "user", entry.getKey(), entry.getValue());
            }
        }
        // The token is read from the top level of the reply, not from data, and it becomes the
        // loginToken header of every later request.
        SharedPrefrencesUtil.saveData(mContext, "user", "access_token", ret.getString("token"));
        if (account != null) {
            fill(account, user);
        }
        app.setUserID(user.getString("userId"));
        app.setUserName(user.getString("username"));
        app.setRoleId(user.getString("roleId"));
        List<Long> roles = new ArrayList<Long>();
        // roleids is a comma-separated string, and each entry must parse as a long or Long.valueOf
        // throws. For example, "3,7" gives [3, 7], and an empty value gives no roles.
        for (String roleId : ids(user.getString("roleids"))) {
            roles.add(Long.valueOf(roleId));
        }
        app.setUserRoles(roles);
        // The user database must be open before the local area list below is read and rewritten.
        if (!app.initDbManager(strErr)) {
            return false;
        }
        // A missing areas array yields an empty list, and later steps then store no areas.
        List<PubDef.AreaEntity> areas = user.getJSONArray("areas") == null ? new ArrayList<PubDef.AreaEntity>()
                : user.getJSONArray("areas").toJavaList(PubDef.AreaEntity.class);
        // 保留本地的当前任务区
        List<PubDef.AreaEntity> localAreas = new ArrayList<PubDef.AreaEntity>();
        UserDbManager.getInstance(mContext).getPersonAreasFromDb(localAreas, new StringBuffer());
        // The current area defaults to the server's first area. If the local database marks an
        // area as current, that county wins; when several are marked, the last one wins.
        String current = areas.isEmpty() ? "" : areas.get(0).countyCode;
        for (PubDef.AreaEntity area : localAreas) {
            if (area.isCurrent == 1) {
                current = area.countyCode;
            }
        }
        for (PubDef.AreaEntity area : areas) {
            // Every server area gets a flag. For example, server areas [A, B] with B current
            // locally gives B=1 and A=0. If the local current county is no longer on the server
            // list, no area is flagged.
            area.isCurrent = area.countyCode.equals(current) ? 1 : 0;
        }
        // The caller's list is replaced only if one was passed; the app always receives the areas.
        if (areaList != null) {
            areaList.clear();
            areaList.addAll(areas);
        }
        app.setAreaList(areas);
        // Local areas are cleared and then rewritten. The && skips the write if clearing fails.
        return UserDbManager.getInstance(mContext).clearPersonAreaFromDb(strErr)
                && UserDbManager.getInstance(mContext).addPersonAreasToDb(areas, strErr);
    }

    // ======================== 注册、密码与个人信息 ========================

    /** 发送短信验证码，type 为用途 */
    private boolean sendVerifyCode(String tel, String type, StringBuffer strErr) {
        // Every verify-code request shares this call; only the type differs: login, register,
        // resetPassword, changePhone or logoff.
        return exec("verifyCode", "send", strErr, "tel", tel, "type", type);
    }

    public boolean getLoginVerifyCode(String tel, StringBuffer strErr) {
        return sendVerifyCode(tel, "login", strErr);
    }

    public boolean getRegisterVerifyCode(String tel, StringBuffer strErr) {
        return sendVerifyCode(tel, "register", strErr);
    }

    /** 找回密码的验证码 */
    public boolean getCardFromServerNew(String tel, StringBuffer strErr) {
        return sendVerifyCode(tel, "resetPassword", strErr);
    }

    public boolean getChangeNumVerifyCode(String tel, StringBuffer strErr) {
        return sendVerifyCode(tel, "changePhone", strErr);
    }

    /** 注销账号的验证码，发到本人手机 */
    public boolean getLogoffCode(StringBuffer strErr) {
        // Uses the phone number saved in preferences at login. Before a login that value is "",
        // and it is sent as it is.
        return sendVerifyCode(getPhone(), "logoff", strErr);
    }

    public boolean register(PubDef.RegisterInfo info, StringBuffer strErr) {
        return exec("user", "register", strErr, "info", info);
    }

    public boolean resetPasswordFromServerNew(String newPassword, String verifyCode, String tel, String pwdTip, StringBuffer strErr) {
        return exec("user", "resetPassword", strErr, "tel", tel, "verifyCode", verifyCode, "password", newPassword, "pwdTip", pwdTip);
    }

    public boolean changePassword(String loginName, String newPassword, String oldPassword, String pwdTip, StringBuffer strErr) {
        return exec("user", "changePassword", strErr, "loginName", loginName, "oldPassword", oldPassword,
                "password", newPassword, "pwdTip", pwdTip);
    }

    /** 注销本账号 */
    public boolean logoffBySms(String password, String verifyCode, StringBuffer strErr) {
        return exec("user", "logoff", strErr, "password", password, "verifyCode", verifyCode, "tel", getPhone());
    }

    /** 修改本人信息，为 null 的项不变 */
    public boolean updateUserInfo(String phoneNum, String qq, String institution, String zwzc, String ywly, String bz,
                                  String xqfw, StringBuffer strErr) {
        // fastjson leaves null values out when serialising by default, so a null argument is
        // simply absent from the request, and the field is not part of the update.
        return exec("user", "update", strErr, "phone_num", phoneNum, "qq", qq, "institution", institution,
                "zwzc", zwzc, "ywly", ywly, "bz", bz, "xqfw", xqfw);
    }

    public boolean updateRname(String userId, String rname, StringBuffer strErr) {
        return exec("user", "update", strErr, "userId", userId, "rname", rname);
    }

    /** 修改手机号，需新号码收到的验证码 */
    public boolean updatePhoneNum(String phoneNum, String verifyCode, StringBuffer strErr) {
        return exec("user", "update", strErr, "phone_num", phoneNum, "verifyCode", verifyCode);
    }

    /** 头像上传到对象存储后，记下其路径 */
    public boolean uploadHeadImgUrl(String serverPath, StringBuffer strErr) {
        return exec("user", "update", strErr, "user_imgurl", serverPath);
    }

    public boolean bindWeChat(PubDef.WeChatBind bind, StringBuffer strBind, StringBuffer strErr) {
        boolean ok = exec("user", "update", strErr, "wx", bind.wxuser, "wxOpenid", bind.openid, "wxcode", bind.wxcode);
        // On success strBind gets the WeChat user name; on failure it is emptied.
        setText(strBind, ok ? bind.wxuser : "");
        return ok;
    }

    /** 微信授权码换取 "token#openid" */
    public boolean getWxAccessToken(String appId, String appSecret, String code, StringBuffer strToken, StringBuffer strErr) {
        JSONObject data = getJson("wxToken", strErr, "appId", appId, "code", code);
        // On success the buffer holds access_token and openid joined by #, e.g. "abc#o123"; on
        // failure it is emptied.
        setText(strToken, data == null ? "" : data.getString("access_token") + "#" + data.getString("openid"));
        return data != null;
    }

    /** 微信用户信息 "昵称#unionid" */
    public boolean getWxUser(String accessToken, String openid, StringBuffer strWxUser, StringBuffer strErr) {
        JSONObject data = getJson("wxUser", strErr, "access_token", accessToken, "openid", openid);
        setText(strWxUser, data == null ? "" : data.getString("nickname") + "#" + data.getString("unionid"));
        return data != null;
    }

    public boolean getJobRank(List<JobRank> jobRanks, StringBuffer strErr) {
        return list("jobRank", jobRanks, JobRank.class, strErr);
    }

    /** 个人二维码（内容为用户id，扫码后按此搜索） */
    public boolean getPersonalCode(PubDef.GwBytes bytes, String userId, StringBuffer strErr) {
        // data is the image as Base64. bytes.buf changes only on success.
        Object data = call("qrcode", "get", strErr, "content", userId);
        if (data != null) {
            bytes.buf = Base64.decode(data.toString(), Base64.DEFAULT);
        }
        return data != null;
    }

    /** 应用下载二维码 */
    public boolean getAppQRCode(PubDef.GwBytes bytes, StringBuffer strErr) {
        JSONObject apk = getJson("apk", strErr);
        if (apk == null) {
            return false;
        }
        // This is the second of two requests: the package path comes from the apk lookup and is
        // encoded as the QR content. post clears strErr again, so only this request's error
        // remains.
        Object data = call("qrcode", "get", strErr, "content", apk.getString("path"));
        if (data != null) {
            bytes.buf = Base64.decode(data.toString(), Base64.DEFAULT);
        }
        return data != null;
    }

    /** 第三方应用授权，codeBuf 得到授权码 */
    public boolean oauthApp(StringBuffer codeBuf, String appKey, String machineCode, StringBuffer strErr) {
        // The authorization code is the id that add returns.
        String code = add("oauth", strErr, "appKey", appKey, "machineCode", machineCode);
        setText(codeBuf, code);
        return code != null;
    }

    public boolean getapplyOSS(PubDef.ApplyOss applyOss, StringBuffer strErr) {
        // No filter is sent; whatever fields the reply carries are filled into applyOss.
        return get("oss", applyOss, strErr);
    }

    // ======================== 行政区与单位 ========================

    public boolean getRegionByPid(String pid, List<RegionBean> regions, StringBuffer strErr) {
        return list("region", regions, RegionBean.class, strErr, "pid", pid);
    }

    /** 某业务下的下级区域 */
    public boolean getRegionByPid(String pid, String bizId, List<RegionBean> regions, StringBuffer strErr) {
        // bizIds narrows the child regions to those linked to the given business id.
        return list("region", regions, RegionBean.class, strErr, "pid", pid, "bizIds", bizId);
    }

    public boolean getOrganizationType(List<String> types, StringBuffer strErr) {
        // Only each type's name field is kept.
        return listField("organizationType", "name", types, strErr);
    }

    public boolean getOrganizationByKeyWord(String keyWord, List<DepBean> deps, StringBuffer strErr) {
        // Parameters that start with an underscore, here _like, are sent like any other key; how
        // they match is decided by the server.
        return list("organization", deps, DepBean.class, strErr, "_like", keyWord);
    }

    public boolean getOrganizationByRegionCode(String orgType, String regionCode, int page, int rows, String keyWord,
                                               ArrayList<DepBean> deps, StringBuffer strErr) {
        return list("organization", deps, DepBean.class, strErr, "orgType", orgType, "regionCode", regionCode,
                "_like", keyWord, "page", page, "rows", rows);
    }

    /** 可作为上级单位的单位 */
    public boolean getLikelyParentOrg(String orgType, String regionCode, int page, int rows, String keyWord,
                                      ArrayList<DepBean> deps, StringBuffer strErr) {
        // Unlike getOrganizationByRegionCode, the region code goes out as _prefix rather than as
        // regionCode.
        return list("organization", deps, DepBean.class, strErr, "orgType", orgType, "_prefix", regionCode,
                "_like", keyWord, "page", page, "rows", rows);
    }

    /** 数据集 coll 中点所在的记录（取范围最小的），行政区另有全称 fullName */
    private JSONObject locate(String coll, double lon, double lat, StringBuffer strErr, Object... filters) {
        // Builds [lon, x, lat, y, filters...] so the coordinates always come first. For example,
        // filters ("bizIds", "b1") give [lon, x, lat, y, bizIds, b1].
        Object[] params = new Object[filters.length + 4];
        params[0] = "lon";
        params[1] = lon;
        params[2] = "lat";
        params[3] = lat;
        System.arraycopy(filters, 0, params, 4, filters.length);
        Object data = call(coll, "locate", strErr, params);
        // Data that is not an object counts as not located.
        return data instanceof JSONObject ? (JSONObject) data : null;
    }

    public boolean getRegionNameFromServer(Clock clock, StringBuffer strErr) {
        JSONObject region = locate("region", clock.getdLon(), clock.getdLat(), strErr);
        if (region != null) {
            clock.setXzqdm(region.getString("code"));
            clock.setXzqmc(region.getString("name"));
        }
        return region != null;
    }

    /** 村级代码与所在位置名称 */
    public boolean getVillageInfo(StringBuffer villageCode, StringBuffer locationName, double lon, double lat, StringBuffer strErr) {
        JSONObject region = locate("region", lon, lat, strErr);
        setText(villageCode, region == null ? "" : region.getString("code"));
        setText(locationName, region == null ? "" : region.getString("fullName"));
        return region != null;
    }

    public boolean getVillageCode(StringBuffer villageCode, double lon, double lat, StringBuffer strErr) {
        JSONObject region = locate("region", lon, lat, strErr);
        setText(villageCode, region == null ? "" : region.getString("code"));
        return region != null;
    }

    /** 点所在的、属于该任务作业区的行政区 */
    public boolean checkXzqdmByLocation(StringBuffer xzqdm, StringBuffer xzqmc, String bizId, double lon, double lat, StringBuffer strErr) {
        JSONObject region = locate("region", lon, lat, strErr, "bizIds", bizId);
        setText(xzqdm, region == null ? "" : region.getString("code"));
        setText(xzqmc, region == null ? "" : region.getString("name"));
        // If strErr is still empty, the failure is reported as the point lying outside the task's
        // work area; an error message already set is kept.
        if (region == null && strErr.length() == 0) {
            strErr.append("该位置不在任务作业区内");
        }
        return region != null;
    }

    public RegionEntity checkWorkAreaByLocation(String bizId, double lon, double lat, StringBuffer strErr) {
        JSONObject region = locate("region", lon, lat, strErr, "bizIds", bizId);
        return region == null ? null : region.toJavaObject(RegionEntity.class);
    }

    /** 点所在的巡查区域，返回区域数，0 表示不在任何区域内 */
    public int checkZoneByLoc(double lon, double lat, StringBuffer strErr) {
        JSONObject zone = locate("zone", lon, lat, strErr);
        // At most 1, because locate returns a single record.
        return zone == null ? 0 : 1;
    }

    /** 耕地占用登记：按宗地编号或位置查地块信息 */
    public boolean getGdzldjInfo(boolean isGdhc, double lon, double lat, boolean byLocation, StringBuffer ydbh, StringBuffer xzqdm,
                                 StringBuffer xzqmc, StringBuffer zlwz, StringBuffer szzrq, StringBuffer sz, StringBuffer strErr) {
        // byLocation chooses a spatial lookup; otherwise the current text of ydbh is the key.
        // Either way, ydbh is overwritten with the parcel's number on success, so it is both input
        // and output.
        JSONObject land = byLocation ? locate("landParcel", lon, lat, strErr, "isGdhc", isGdhc)
                : getJson("landParcel", strErr, "ydbh", ydbh.toString(), "isGdhc", isGdhc);
        if (land == null) {
            return false;
        }
        setText(ydbh, land.getString("ydbh"));
        setText(xzqdm, land.getString("xzqdm"));
        setText(xzqmc, land.getString("xzqmc"));
        setText(zlwz, land.getString("zlwz"));
        setText(szzrq, land.getString("szzrq"));
        setText(sz, land.getString("sz"));
        return true;
    }

    /** 按位置取新的图斑编号 */
    public boolean getTbbhByLocation(StringBuffer tbbh, String bizId, Double lon, Double lat, String xzqdm, String dlbm, StringBuffer strErr) {
        // setText writes data in its string form, so a numeric reply becomes its digits. Null data
        // leaves tbbh empty and returns false.
        Object data = call("tbbh", "next", strErr, "bizId", bizId, "lon", lon, "lat", lat, "xzqdm", xzqdm, "dlbm", dlbm);
        setText(tbbh, data);
        return data != null;
    }

    /** 按 GCJ-02（高德）坐标改写点 */
    public boolean getGaoDe(PubDef.GwPoint point, StringBuffer strErr) {
        return convert(point, "gcj02", strErr);
    }

    /** 按 BD-09（百度）坐标改写点 */
    public boolean getBaiDu(PubDef.GwPoint point, StringBuffer strErr) {
        return convert(point, "bd09", strErr);
    }

    private boolean convert(PubDef.GwPoint point, String to, StringBuffer strErr) {
        // The point is changed in place only when data is an object. getDoubleValue turns a
        // missing lon or lat into 0.
        Object data = call("coord", "convert", strErr, "lon", point.dLon, "lat", point.dLat, "to", to);
        if (data instanceof JSONObject) {
            point.dLon = ((JSONObject) data).getDoubleValue("lon");
            point.dLat = ((JSONObject) data).getDoubleValue("lat");
        }
        return data instanceof JSONObject;
    }

    /** 多边形内的路径点 */
    public boolean getPointsInPolygon(String layerUrl, String wkt, List<GeoPoint> points, StringBuffer strErr) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (!list("pathPoint", rows, JSONObject.class, strErr, "layerUrl", layerUrl, "_within", wkt)) {
            return false;
        }
        // The output list is cleared only after the query succeeds.
        points.clear();
        for (JSONObject row : rows) {
            // Latitude is passed first, in micro-degrees. Rounding avoids truncation, e.g.
            // 30.1234567° gives 30123457 rather than 30123456.
            points.add(new GeoPoint((int) Math.round(row.getDoubleValue("lat") * 1E6), (int) Math.round(row.getDoubleValue("lon") * 1E6)));
        }
        return true;
    }

    // ======================== 任务区与任务 ========================

    /** 申请任务的作业区 */
    public boolean regTaskZyq(String bizId, String zyqIds, StringBuffer strErr) {
        // The application is created with state 0, the same state that queryPendingTask looks for.
        return add("zyqApply", strErr, "bizId", bizId, "zyqIds", ids(zyqIds), "userId", getUserId(), "state", 0) != null;
    }

    /** 任务的级别名称 */
    public boolean queryTaskLevel(String taskId, StringBuffer taskLevel, StringBuffer strErr) {
        JSONObject task = getJson("configTask", strErr, "lowerId", taskId);
        setText(taskLevel, task == null ? "" : task.getString("taskLevel"));
        return task != null;
    }

    /** 可申请作业区的配置任务 */
    public boolean getConfigWorkAreaTaskList(List<LownerConfigInfo> tasks, StringBuffer strErr) {
        return list("configTask", tasks, LownerConfigInfo.class, strErr, "hasWorkArea", 1);
    }

    /** 作业区申请尚在审核的任务 */
    public boolean queryPendingTask(List<LownerConfigInfo> tasks, StringBuffer strErr) {
        List<JSONObject> applies = new ArrayList<JSONObject>();
        if (!list("zyqApply", applies, JSONObject.class, strErr, "userId", getUserId(), "state", 0)) {
            return false;
        }
        List<String> bizIds = new ArrayList<String>();
        for (JSONObject apply : applies) {
            bizIds.add(apply.getString("bizId"));
        }
        // Tasks are looked up by the collected bizIds. With no pending applications this still
        // sends the request, with an empty id array.
        return list("configTask", tasks, LownerConfigInfo.class, strErr, "lowerId", bizIds);
    }

    /** 本人的配置任务 */
    public boolean getConfigTaskList(List<LownerConfigInfo> tasks, StringBuffer strErr) {
        return list("configTask", tasks, LownerConfigInfo.class, strErr, "userIds", getUserId());
    }

    public boolean getRegionesByTaskId(String bizId, List<RegionEntity> regions, StringBuffer strErr) {
        return list("region", regions, RegionEntity.class, strErr, "bizIds", bizId);
    }

    public boolean getCheckRegionesByTaskId(String taskId, List<RegionEntity> regions, StringBuffer strErr) {
        return list("region", regions, RegionEntity.class, strErr, "bizIds", taskId);
    }

    /** 配置任务数据库的下载地址与版本 */
    public boolean getConfigTaskDbUrlById(String bizId, StringBuffer dbUrl, StringBuffer version, StringBuffer strErr) {
        JSONObject task = getJson("configTask", strErr, "lowerId", bizId);
        setText(dbUrl, task == null ? "" : task.getString("dbUrl"));
        setText(version, task == null ? "" : task.getString("version"));
        return task != null;
    }

    // ======================== 云查询 ========================

    public boolean addNewCloudQuery(String devProjectName, String devIconName, String requestId, String cloudTag,
                                    int analyzeType, String modeName, String modeJson, double lng, double lat, CloudMod mark,
                                    StringBuffer regionCode, StringBuffer regionName, StringBuffer serviceName, StringBuffer errText) {
        // Passes every argument unchanged to the CloudQueryInterface singleton, as the other
        // one-line cloud-query methods here also do.
        return CloudQueryInterface.getInstance(mContext).addNewCloudQuery(devProjectName, devIconName, requestId, cloudTag,
                analyzeType, modeName, modeJson, lng, lat, mark, regionCode, regionName, serviceName, errText);
    }

    /** 新增云查询；高级查询归入父请求 parentId */
    public boolean addNewCloudQuery(String id, String bh, String modeJson, double lng, double lat, String parentId, CloudMod mark,
                                    boolean isAdvanced, StringBuffer regionCode, StringBuffer regionName, StringBuffer errText) {
        // id fills the project name and, unless the query is advanced, the request id. An advanced
        // query uses parentId as its request id so it groups under the parent request. bh becomes
        // the mode name, and the service-name output is discarded.
        return addNewCloudQuery(id, "", isAdvanced ? parentId : id, "", 0, bh, modeJson, lng, lat, mark,
                regionCode, regionName, new StringBuffer(), errText);
    }

    /**
     * 对一个图形做所有云查询项目，cloudServices 得到各项目的查询
     */
    public boolean addNewCloudQueryAll(List<CloudService> cloudServices, int type, byte[] shape, float area, String wkt,
                                       int width, int height, double lon, double lat, CloudMod mark, String bh, int analyzeType,
                                       String bizId, StringBuffer strErr) {
        // The shape bytes travel inside the JSON as Base64 without line breaks (NO_WRAP), and the
        // mode travels as its enum name. A null shape or mode becomes "".
        Object data = call("cloudQuery", "addAll", strErr, "type", type, "shape", shape == null ? "" : Base64.encodeToString(shape, Base64.NO_WRAP),
                "area", area, "wkt", wkt, "width", width, "height", height, "lon", lon, "lat", lat, "mod", mark == null ? "" : mark.name(),
                "bh", bh, "analyzeType", analyzeType, "bizId", bizId);
        // Data that is not an array fails and leaves cloudServices unchanged.
        if (!(data instanceof JSONArray)) {
            return false;
        }
        cloudServices.clear();
        cloudServices.addAll(((JSONArray) data).toJavaList(CloudService.class));
        return true;
    }

    public CloudService getCloudResultById(String cloudId, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).getCloudResultById(cloudId, errors);
    }

    public boolean getPureCloudResult(List<CloudService> result, int type, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).getPureCloudResult(result, type, errors);
    }

    public boolean getCloudResult(List<CloudService> result, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).getCloudResult(result, errors);
    }

    /** 云查询与云分析的全部结果 */
    public boolean getAllCloudResult(List<CloudService> result, StringBuffer errors) {
        List<CloudService> analyse = new ArrayList<CloudService>();
        // Query results (type 0) fill result and analysis results (type 1) are then appended. If
        // the second request fails, result keeps the query results but false is returned.
        if (!getPureCloudResult(result, 0, errors) || !getPureCloudResult(analyse, 1, errors)) {
            return false;
        }
        result.addAll(analyse);
        return true;
    }

    public boolean getCloudQueryItems(List<CloudNode> nodes, int type, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).getCloudQueryItems(nodes, type, errors);
    }

    public boolean downloadCloudResult(String cloudId, String url, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).downloadCloudResult(cloudId, url, errors);
    }

    public String getCloudServiceDbUrl(String requestId, String tag, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).getCloudServiceDbUrl(requestId, tag, errors);
    }

    /** 一次请求下各云查询的结果库地址，按云查询 id */
    public Map<String, String> getCloudServiceDbUrl(String requestId, StringBuffer errors) {
        List<CloudService> services = new ArrayList<CloudService>();
        if (!getCloudServicesByRequestId(requestId, services, errors)) {
            return null;
        }
        Map<String, String> urls = new HashMap<String, String>();
        for (CloudService service : services) {
            // If two services share an id, the later one's url wins.
            urls.put(service.id, service.url);
        }
        return urls;
    }

    public boolean getCloudServicesByRequestId(String requestId, List<CloudService> cloudServices, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).getCloudServicesByRequestId(requestId, cloudServices, errors);
    }

    /** 按云查询 id 取结果库地址 */
    public boolean getCloudDbUrlbyCloudIds(String cloudIds, List<SynCloudBean> beans, StringBuffer strErr) {
        // The comma string is split so the server receives an array of ids.
        return list("cloudQuery", beans, SynCloudBean.class, strErr, "id", ids(cloudIds));
    }

    public RegionEntity getRegionFromServer(double lon, double lat, StringBuffer strBuf) {
        return CloudQueryInterface.getInstance(mContext).getRegionFromServer(lon, lat, strBuf);
    }

    public boolean getRegionNameFromServer(double longitude, double latitude, StringBuffer regionName, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).getRegionNameFromServer(longitude, latitude, regionName, errors);
    }

    public boolean getLandGradeLabel(List<LandGradeEntity> landGradeList, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).getLandGradeLabel(landGradeList, errors);
    }

    public boolean getImageSourceListFromServer(List<ImageSourceEntity> imageSourceEntityList, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).getImageSourceListFromServer(imageSourceEntityList, errors);
    }

    public boolean delRootCloudServiceFromServer(String requestId, int typeMark, StringBuffer strErrMsg) {
        return CloudQueryInterface.getInstance(mContext).delRootCloudServiceFromServer(requestId, typeMark, strErrMsg);
    }

    public boolean delCloudServiceFromServer(String cloudId, StringBuffer strErr) {
        // Deleting a single cloud query goes through the generic exec path rather than
        // CloudQueryInterface.
        return exec("cloudQuery", "del", strErr, "id", cloudId);
    }

    public boolean renameCloudServiceName(String requestId, String newName, StringBuffer strErrMsg) {
        return CloudQueryInterface.getInstance(mContext).renameCloudServiceName(requestId, newName, strErrMsg);
    }

    public boolean reportCloud(List<String> ids, StringBuffer errors) {
        return CloudQueryInterface.getInstance(mContext).reportCloud(ids, errors);
    }

    /** 分析类型（如"遥感影像分析"）下各时相 */
    public boolean getCloudAnalyzeTemporal(String analyzeTypeName, List<AnalyzeTypeTemporal> temporals, StringBuffer strErr) {
        return list("analyzeTemporal", temporals, AnalyzeTypeTemporal.class, strErr, "analyzeTypeName", analyzeTypeName);
    }

    /** 云查询报错记录 */
    public boolean getCloudErrorList(int page, List<CloudErrorEntity> errors, StringBuffer strErr) {
        // Uses a fixed page size of 1000 rows.
        return list("cloudError", errors, CloudErrorEntity.class, strErr, "userId", getUserId(), "page", page, "rows", 1000);
    }

    /** 云分析报告 pdf */
    public boolean downloadCloudAnalysePdf(String dir, String fileName, int type, String requestId, String tag, StringBuffer strErr) {
        // The PDF report and the archive both use the export operation; only the parameters sent
        // differ.
        return export("cloudQuery", new File(dir, fileName), strErr, "type", type, "requestId", requestId, "tag", tag);
    }

    /** 云查询档案 */
    public boolean downloadCloudArchiveByRequestId(File file, String requestId, String templateId, StringBuffer strErr) {
        return export("cloudQuery", file, strErr, "requestId", requestId, "templateId", templateId);
    }

    /** 分页取与云查询图形相交的历史影像，outTotalPage 得到总页数 */
    public boolean querySpatialMediasByRequestId(int page, int rows, String requestId, List<HistoryImageEntity> images,
                                                 AtomicInteger outTotalPage, StringBuffer strErr) {
        // Calls post directly instead of list because the reply's total is needed as well as data.
        JSONObject ret = post("/app/historyImage/list", strErr, "requestId", requestId, "page", page, "rows", rows);
        if (ret == null) {
            return false;
        }
        images.clear();
        images.addAll(ret.getJSONArray("data").toJavaList(HistoryImageEntity.class));
        // Ceiling division, e.g. a total of 45 with 20 rows gives (45 + 19) / 20 = 3 pages.
        // Math.max keeps the divisor from being zero.
        outTotalPage.set((ret.getIntValue("total") + rows - 1) / Math.max(rows, 1));
        return true;
    }

    /** 第三方相交影像 */
    public boolean queryThirdIntesectMediasByrequestId(String requestId, List<HistoryImageEntity> images, StringBuffer strErr) {
        return list("historyImage", images, HistoryImageEntity.class, strErr, "requestId", requestId, "third", 1);
    }

    // ======================== 多媒体与无人机 ========================

    public boolean deleteCloudMediaById(String fileId, StringBuffer strErrInfo) {
        return MediaInterface.getInstance(mContext).deleteCloudMediaById(fileId, strErrInfo);
    }

    /** 云端某任务图斑下的照片和视频 */
    public boolean getCloudMediaByTbId(String tbId, List<Media> mediaList, StringBuffer strErr) {
        // An empty first argument goes to the media interface together with the spot id.
        return MediaInterface.getInstance(mContext).getCloudMediaByTbId("", tbId, mediaList, strErr);
    }

    public boolean getGalleryMediaList(String galleryId, List<Media> mediaList, StringBuffer strErr) {
        // A gallery id is looked up exactly like a task-spot id.
        return getCloudMediaByTbId(galleryId, mediaList, strErr);
    }

    public boolean getFlyResultsByGalleryId(String galleryId, List<FlyResult> flyResultList, StringBuffer strErrorInfo) {
        return MediaInterface.getInstance(mContext).getFlyResultsByGalleryId(galleryId, flyResultList, strErrorInfo);
    }

    public boolean getDroneTime(String galleryIds, HashMap<String, Long> dronesTimeList, StringBuffer strErrorInfo) {
        return MediaInterface.getInstance(mContext).getDroneTime(galleryIds, dronesTimeList, strErrorInfo);
    }

    public boolean deleteFlyResults(String gallaryTbId, StringBuffer error_report) {
        return MediaInterface.getInstance(mContext).deleteFlyResults(gallaryTbId, error_report);
    }

    public boolean copyFlyResults(String src, String dst, StringBuffer error_report) {
        return MediaInterface.getInstance(mContext).copyFlyResults(src, dst, error_report);
    }

    /** 对象存储中文件的访问地址 */
    public String getObsUrl(String url, StringBuffer strErr) {
        // The server returns a signed access URL for the stored object; the result is data in
        // string form, or null.
        Object data = call("obs", "sign", strErr, "url", url);
        return data == null ? null : data.toString();
    }

    public boolean downloadFile(String url, String fileName, String dir, StringBuffer strErr) {
        return download(url, new File(dir, fileName), strErr);
    }

    public boolean downloadSamllFile(File file, StringBuffer strErr, String url) {
        return download(url, file, strErr);
    }

    /** 预约视频，videoId 得到预约号 */
    public boolean addVideoRequest(VideoInfo videoInfo, StringBuffer videoId, StringBuffer strErr) {
        // The whole VideoInfo bean is flattened into parameters, and the reservation number is the
        // id that add returns.
        String id = add("video", strErr, fields(videoInfo));
        setText(videoId, id);
        return id != null;
    }

    /** 个人网盘信息 */
    public boolean getPersonJFunBoxInfo(JFunBoxEntity entity, StringBuffer strErr) {
        return get("jfunbox", entity, strErr, "owner", getUserId());
    }

    /** 单位网盘信息 */
    public boolean getOrganJFunBoxInfo(JFunBoxEntity entity, StringBuffer strErr) {
        // The department id saved in preferences identifies the unit's drive; an empty value is
        // still sent.
        return get("jfunbox", entity, strErr, "owner", SharedPrefrencesUtil.getData(mContext, "user", "dept", ""));
    }

    // ======================== 随手拍与日常任务 ========================

    /** 上传随手拍数据库 */
    public boolean uploadGallery(Handler handlerWrite, boolean isJudge, File dbFile, Handler handlerRead, StringBuffer strErr) {
        // isJudge travels as the text "true" or "false" in the multipart form.
        return upload("gallery", form("isJudge", String.valueOf(isJudge)), dbFile, handlerWrite, handlerRead, strErr) != null;
    }

    /** 上传单位任务数据库，entities 得到服务器登记的结果 */
    public boolean uploadOrgGallery(Handler handlerWrite, boolean isJudge, File dbFile, Handler handlerRead,
                                    List<OrgNetBackEntity> entities, StringBuffer strErr) {
        JSONObject ret = upload("orgGallery", form("isJudge", String.valueOf(isJudge)), dbFile, handlerWrite, handlerRead, strErr);
        if (ret != null && entities != null) {
            entities.clear();
            // entities is cleared even when data is not an array, and in that case it stays empty.
            if (ret.get("data") instanceof JSONArray) {
                entities.addAll(ret.getJSONArray("data").toJavaList(OrgNetBackEntity.class));
            }
        }
        return ret != null;
    }

    /** 上传任务外业数据库 */
    public boolean uploadTaskGallery(Handler handlerWrite, String taskType, File dbFile, Handler handlerRead,
                                     List<OrgNetBackEntity> entities, List<XfjbBackEntitiy> xfjbEntities, StringBuffer strErr) {
        JSONObject ret = upload("taskGallery", form("taskType", taskType), dbFile, handlerWrite, handlerRead, strErr);
        if (ret != null) {
            entities.clear();
            xfjbEntities.clear();
        }
        return ret != null;
    }

    /** 同步上传随手拍，strSyntime 得到服务器的同步时间 */
    public boolean uploadGallerySyn(Handler handlerWrite, String galleryIds, File dbFile, Handler handlerRead,
                                    StringBuffer strSyntime, StringBuffer strErr) {
        JSONObject ret = upload("gallerySyn", form("ids", galleryIds), dbFile, handlerWrite, handlerRead, strErr);
        // The sync time is data.time from the upload reply; on failure the buffer is emptied.
        setText(strSyntime, ret == null ? "" : ret.getJSONObject("data").getString("time"));
        return ret != null;
    }

    public boolean delGalleryFromServer(String galleryId, StringBuffer strErr) {
        return exec("gallery", "del", strErr, "id", galleryId);
    }

    /** 删除调查取证任务的分享 */
    public boolean delDczfSharedFromServer(String galleryId, StringBuffer strErr) {
        return exec("share", "del", strErr, "dataId", galleryId);
    }

    public boolean saveOrUpdatePrj(TaskPrj taskPrj, StringBuffer strErr) {
        // Saving sends every field of the bean through fields.
        return exec("taskPrj", "save", strErr, fields(taskPrj));
    }

    /** 云端的任务图斑：taskTb 或 keyValue 得到图斑数据 */
    public boolean getCloudTaskInfo(String bizId, String tbId, TaskDczfTb taskTb, HashMap<String, String> keyValue, StringBuffer strErr) {
        JSONObject tb = getJson("taskTb", strErr, "bizId", bizId, "id", tbId);
        if (tb == null) {
            return false;
        }
        if (taskTb != null) {
            fill(taskTb, tb);
        }
        if (keyValue != null) {
            // keyValue receives every field of the reply as a string. Nested objects and arrays
            // arrive as their JSON text, and null values stay null.
            for (Map.Entry<String, Object> entry : tb.entrySet()) {
                keyValue.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().toString());
            }
        }
        return true;
    }

    /** 交付流转服务 */
    public boolean getWebJflzFwById(TaskJflzFw fw, TaskJflzPrj prj, StringBuffer strErr) {
        // Two lookups, each keyed by the id already held in the bean. The second runs only if the
        // first succeeds, so prj is untouched when fw fails.
        return get("jflzFw", fw, strErr, "id", fw.getId()) && get("taskPrj", prj, strErr, "id", prj.getId());
    }

    /** 退回记录 */
    public boolean getRejectRecord(String bizId, String galleryId, ResetDetail detail, StringBuffer strErr) {
        // The record is looked up by galleryId alone.
        return get("rejectRecord", detail, strErr, "galleryId", galleryId);
    }

    /** 已上传过的图斑，galleryIds、prjIds 得到需要重新上传的 */
    public boolean preUpload(String bizId, String galleryIds, String prjIds, List<String> needGalleryIds, List<String> needPrjIds,
                             StringBuffer strErr) {
        // Both comma strings go out as arrays, and the reply's two arrays replace the two output
        // lists.
        Object data = call("gallery", "preUpload", strErr, "bizId", bizId, "galleryIds", ids(galleryIds), "prjIds", ids(prjIds));
        if (!(data instanceof JSONObject)) {
            return false;
        }
        needGalleryIds.clear();
        needGalleryIds.addAll(((JSONObject) data).getJSONArray("galleryIds").toJavaList(String.class));
        needPrjIds.clear();
        needPrjIds.addAll(((JSONObject) data).getJSONArray("prjIds").toJavaList(String.class));
        return true;
    }

    /** 档案模板，type 1 随手拍、3 任务 */
    public boolean getArchiveTemplate(int type, String bizId, List<ArchiveTemplateBean> templates, StringBuffer strErr) {
        // With a null bizId the bizId key is not sent at all; otherwise it is added as a filter.
        return bizId == null ? list("archiveTemplate", templates, ArchiveTemplateBean.class, strErr, "type", type)
                : list("archiveTemplate", templates, ArchiveTemplateBean.class, strErr, "type", type, "bizId", bizId);
    }

    public boolean downloadGalleryArchive(File file, String json, String templateId, StringBuffer strErr) {
        // The three archive downloads are identical: the content JSON and the template id go to
        // one export operation.
        return export("archive", file, strErr, "content", json, "templateId", templateId);
    }

    public boolean downloadTaskArchive(File file, String json, String templateId, StringBuffer strErr) {
        return export("archive", file, strErr, "content", json, "templateId", templateId);
    }

    public boolean downloadConfigTaskArchive(File file, String json, String templateId, StringBuffer strErr) {
        return export("archive", file, strErr, "content", json, "templateId", templateId);
    }

    /** 任务消息：bizId 下在 [startTime, endTime] 的 */
    public boolean getBizTaskMessages(String bizId, long startTime, long endTime, List<PubDef.GwMessage> messages, StringBuffer strErr) {
        // Fetches all of the user's messages for bizId, then filters them by time on the device.
        if (!list("message", messages, PubDef.GwMessage.class, strErr, "userId", getUserId(), "bizId", bizId)) {
            return false;
        }
        // Iterates backwards so removing an element does not shift entries that are still to be
        // checked.
        for (int i = messages.size() - 1; i >= 0; i--) {
            // An empty time counts as 0, and the bounds are inclusive: with start 100 and end 200,
            // times 100 and 200 are kept and 99 is dropped. A time that is not numeric throws
            // NumberFormatException.
            long time = Long.parseLong(TextUtils.isEmpty(messages.get(i).time) ? "0" : messages.get(i).time);
            if (time < startTime || time > endTime) {
                messages.remove(i);
            }
        }
        return true;
    }

    public boolean getTaskMessageByBizIdAndTime(String bizId, long startTime, List<PubDef.GwMessage> messages, StringBuffer strErr) {
        // Long.MAX_VALUE leaves the range open at the top.
        return getBizTaskMessages(bizId, startTime, Long.MAX_VALUE, messages, strErr);
    }

    /** 作业区 areaCode 内的任务消息 */
    public boolean getTaskMessageByWorkArae(String bizId, long startTime, String areaCode, List<PubDef.GwMessage> messages, StringBuffer strErr) {
        if (!getBizTaskMessages(bizId, startTime, Long.MAX_VALUE, messages, strErr)) {
            return false;
        }
        for (int i = messages.size() - 1; i >= 0; i--) {
            // TextUtils.equals treats two nulls as equal, so a null areaCode keeps exactly the
            // messages that have no area code.
            if (!TextUtils.equals(areaCode, messages.get(i).areaCode)) {
                messages.remove(i);
            }
        }
        return true;
    }

    /** 被撤销的任务图斑 */
    public boolean getRevokeTask(List<String> missionIds, StringBuffer strErr) {
        return listField("revokedTask", "missionId", missionIds, strErr, "userId", getUserId());
    }

    // ======================== 配置任务 ========================

    /** 认领图斑 */
    public boolean receivedTask(String bizId, String tbIds, StringBuffer strErr) {
        // One update sets the current user as the receiver of all listed spots.
        return exec("configTuban", "update", strErr, "id", ids(tbIds), "bizId", bizId, "receiver", getUserId());
    }

    /** 图斑是否已被他人认领，已认领时返回 true */
    public boolean checkReceivedTask(String bizId, String tbIds, StringBuffer strErr) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (!list("configTuban", rows, JSONObject.class, strErr, "id", ids(tbIds), "bizId", bizId)) {
            return false;
        }
        for (JSONObject row : rows) {
            // A spot counts as taken only when its receiver is someone other than the current
            // user. Spots with no receiver, or received by this user, do not count. A failed query
            // also returns false, so false does not prove the spots are free.
            if (!TextUtils.isEmpty(row.getString("receiver")) && !getUserId().equals(row.getString("receiver"))) {
                return true;
            }
        }
        return false;
    }

    /** 删除图斑，deletedBh 得到删除了的图斑编号 */
    public boolean deleteTubanByIds(String bizId, String tbIds, List<String> deletedBh, StringBuffer strErr) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // The spots are read before they are deleted so their numbers can be reported. If the read
        // fails nothing is deleted; if the delete fails, deletedBh is left unchanged.
        if (!list("configTuban", rows, JSONObject.class, strErr, "id", ids(tbIds), "bizId", bizId)
                || !exec("configTuban", "del", strErr, "id", ids(tbIds), "bizId", bizId)) {
            return false;
        }
        deletedBh.clear();
        for (JSONObject row : rows) {
            deletedBh.add(row.getString("f_tbbh"));
        }
        return true;
    }

    private String tubanIds(String bizId, String status, StringBuffer strErr) {
        List<String> ids = new ArrayList<String>();
        // Returns the matching ids as a comma string: "" when none match and null on failure.
        return listField("configTuban", "id", ids, strErr, "bizId", bizId, "status", status) ? join(ids) : null;
    }

    /** 已提交的图斑 id */
    public String getSubmitTubanIds(String bizId, StringBuffer strErr) {
        return tubanIds(bizId, "submit", strErr);
    }

    /** 已审核的图斑 id */
    public String getShTubanIds(String bizId, StringBuffer strErr) {
        return tubanIds(bizId, "approved", strErr);
    }

    /** 被退回的图斑 id */
    public String getTbTubanIds(String bizId, StringBuffer strErr) {
        return tubanIds(bizId, "rejected", strErr);
    }

    /** 提交审核 */
    public boolean taskSubmitApprove(String bizId, String tbIds, StringBuffer strErr) {
        return exec("configTuban", "update", strErr, "id", ids(tbIds), "bizId", bizId, "status", "submit");
    }

    /** 撤回补充举证 */
    public boolean taskRevokeAdditionalProof(String bizId, String tbId, StringBuffer strErr) {
        // A single id is sent as it is, without splitting.
        return exec("configTuban", "update", strErr, "id", tbId, "bizId", bizId, "status", "revoked");
    }

    /** 上传前检查，fids 得到已在审核中、不能再上传的图斑 */
    public boolean preUploadConfig(String bizId, String tbIds, List<String> fids, StringBuffer strErr) {
        // The id filter is combined with status submit, so fids gets the subset of the given spots
        // that are already under review.
        return listField("configTuban", "id", fids, strErr, "id", ids(tbIds), "bizId", bizId, "status", "submit");
    }

    /** 图斑对应的国土调查图片 */
    public boolean getGstByTbIds(String bizId, String tbIds, List<TbGstBean> beans, StringBuffer strErr) {
        return list("gst", beans, TbGstBean.class, strErr, "bizId", bizId, "tbId", ids(tbIds));
    }

    /** 图斑最新影像信息 */
    public boolean getNewestImageData(String taskId, String tubanId, Map<String, Object> dataMap, StringBuffer strErr) {
        JSONObject image = getJson("newestImage", strErr, "taskId", taskId, "tubanId", tubanId);
        if (image != null) {
            // The reply's fields are added to dataMap and overwrite any equal keys.
            dataMap.putAll(image);
        }
        return image != null;
    }

    /** 下载配置任务的图斑更新，写入本地任务库 */
    public boolean downloadConfigTaskTuban2(String dbPath, String bizId, List<TaskField> taskFields, StringBuffer strErr) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // Updates existing rows of the local SQLite task database from the server's spots,
        // matching on f_id against the server's id. Rows whose id is not found are not changed,
        // and no rows are inserted.
        if (!list("configTuban", rows, JSONObject.class, strErr, "bizId", bizId)) {
            return false;
        }
        android.database.sqlite.SQLiteDatabase db = null;
        try {
            db = android.database.sqlite.SQLiteDatabase.openDatabase(dbPath, null, android.database.sqlite.SQLiteDatabase.OPEN_READWRITE);
            // The table name is the file name without .db, e.g. /x/task_123.db gives task_123.
            String table = new File(dbPath).getName().replace(".db", "");
            for (JSONObject row : rows) {
                android.content.ContentValues values = new android.content.ContentValues();
                for (TaskField field : taskFields) {
                    // Only columns that appear in taskFields and in the reply are written. f_id is
                    // excluded so the key itself never changes.
                    if (row.containsKey(field.f_fieldname) && !"f_id".equals(field.f_fieldname)) {
                        values.put(field.f_fieldname, row.getString(field.f_fieldname));
                    }
                }
                // A row with no matching columns is skipped, because SQLiteDatabase.update rejects
                // empty ContentValues.
                if (values.size() > 0) {
                    db.update(table, values, "f_id = ?", new String[]{row.getString("id")});
                }
            }
            return true;
        } catch (Exception e) {
            strErr.append("更新图斑失败：" + e.getMessage());
            return false;
        } finally {
            // Closed in finally so the database is released on success and on failure alike.
            if (db != null) {
                db.close();
            }
        }
    }

    /** 分享的配置任务图斑预览 */
    public boolean previewShareConfigTask(String shareId, ConfigTaskInfo info, ConfigTaskTuban tuban, List<Media> medias, StringBuffer strErr) {
        JSONObject content = shareContent(shareId, strErr);
        if (content == null) {
            return false;
        }
        // The content holds an info object and a tb object, and the tb object's list array carries
        // the media.
        fill(info, content.getJSONObject("info"));
        fill(tuban, content.getJSONObject("tb"));
        medias.clear();
        if (content.getJSONObject("tb").getJSONArray("list") != null) {
            medias.addAll(content.getJSONObject("tb").getJSONArray("list").toJavaList(Media.class));
        }
        return true;
    }

    // ======================== 分享 ========================

    /**
     * 分享：把内容存到服务器，targets 为接收的人或工作组，shareId 得到分享号
     */
    private boolean share(StringBuffer shareId, String type, String dataId, Object content, List<String> targets,
                          String targetType, StringBuffer strErr) {
        // A share is created with state 0. cancelShare later sets state 1, and shareContent
        // reports a share in that state as cancelled.
        String id = add("share", strErr, "type", type, "dataId", dataId, "content", content, "targets", targets,
                "targetType", targetType, "state", 0);
        setText(shareId, id);
        return id != null;
    }

    /** 取分享内容，已取消的分享报"分享已被取消" */
    private JSONObject shareContent(String shareId, StringBuffer strErr) {
        JSONObject share = getJson("share", strErr, "id", shareId);
        if (share == null) {
            return null;
        }
        // The lookup itself succeeded, so strErr is empty here and ends up holding only the
        // cancellation message.
        if (share.getIntValue("state") == 1) {
            strErr.append("分享已被取消");
            return null;
        }
        Object content = share.get("content");
        // The content may arrive as an object or as JSON text; gallery shares store their json
        // string. Both forms become a JSONObject.
        return content instanceof JSONObject ? (JSONObject) content : JSON.parseObject(String.valueOf(content));
    }

    private boolean cancelShare(String shareIds, StringBuffer strErr) {
        // The ids are split so several shares are cancelled in one update.
        return exec("share", "update", strErr, "id", ids(shareIds), "state", 1);
    }

    public boolean shareGallery(StringBuffer shareId, String galleryId, String json, int type, List<String> userIds,
                                StringBuffer imageUrl, StringBuffer strErr) {
        // imageUrl is read from the share JSON itself, so json must be a JSON object text or
        // parsing fails before anything is sent.
        setText(imageUrl, JSON.parseObject(json).getString("imageUrl"));
        // The type number is folded into the share type, e.g. type 2 gives "gallery2".
        return share(shareId, "gallery" + type, galleryId, json, userIds, "user", strErr);
    }

    public boolean shareGalleryByWorkGroupIds(StringBuffer shareId, String galleryId, String json, int type, List<String> workGroupIds,
                                              StringBuffer imageUrl, StringBuffer strErr) {
        setText(imageUrl, JSON.parseObject(json).getString("imageUrl"));
        return share(shareId, "gallery" + type, galleryId, json, workGroupIds, "workGroup", strErr);
    }

    /** 分享一次云查询请求下的全部云查询 */
    public boolean shareCloud(StringBuffer shareId, String requestId, List<String> userIds, StringBuffer imageUrl, StringBuffer strErr) {
        return shareCloud(shareId, requestId, userIds, "user", imageUrl, strErr);
    }

    public boolean shareCloudByWorkGroupIds(StringBuffer shareId, String requestId, List<String> workGroupIds, StringBuffer imageUrl,
                                            StringBuffer strErr) {
        return shareCloud(shareId, requestId, workGroupIds, "workGroup", imageUrl, strErr);
    }

    private boolean shareCloud(StringBuffer shareId, String requestId, List<String> targets, String targetType, StringBuffer imageUrl,
                               StringBuffer strErr) {
        List<CloudService> services = new ArrayList<CloudService>();
        if (!getCloudServicesByRequestId(requestId, services, strErr)) {
            return false;
        }
        JSONObject content = new JSONObject();
        // The full CloudService list is embedded, so the receiver can rebuild the services from
        // the share alone.
        content.put("clouds", services);
        // The first service's url serves as the preview image; with no services it is "".
        setText(imageUrl, services.isEmpty() ? "" : services.get(0).url);
        return share(shareId, "cloud", requestId, content, targets, targetType, strErr);
    }

    public boolean acceptShareCloud(String shareId, List<CloudService> cloudServices, StringBuffer strErr) {
        JSONObject content = shareContent(shareId, strErr);
        if (content == null) {
            return false;
        }
        cloudServices.clear();
        // The list is filled before the accept request, so if accepting fails the caller still
        // holds the services but gets false.
        cloudServices.addAll(content.getJSONArray("clouds").toJavaList(CloudService.class));
        return exec("share", "accept", strErr, "id", shareId);
    }

    public boolean previewShareCloud(String shareId, List<CloudService> cloudServices, StringBuffer strErr) {
        JSONObject content = shareContent(shareId, strErr);
        if (content != null) {
            cloudServices.clear();
            cloudServices.addAll(content.getJSONArray("clouds").toJavaList(CloudService.class));
        }
        return content != null;
    }

    public boolean acceptShareCloudInWorkGroup(String shareId, List<CloudService> cloudServices, StringBuffer strErr) {
        return acceptShareCloud(shareId, cloudServices, strErr);
    }

    public boolean cancelShareCloud(String shareId, StringBuffer strErr) {
        return cancelShare(shareId, strErr);
    }

    /** 上传云查询的分享图片，strHtml 得到分享页地址 */
    public boolean uploadShareCloud(Map<String, String> params, File image, Handler handler, StringBuffer strHtml, StringBuffer strErr) {
        JSONObject ret = upload("shareImage", params, image, handler, null, strErr);
        // data.url is relative and is prefixed with the current server URL prefix.
        setText(strHtml, ret == null ? "" : getUrlPrefix() + ret.getJSONObject("data").getString("url"));
        return ret != null;
    }

    public boolean previewShareGallery(String shareId, Gallery gallery, StringBuffer strErr) {
        JSONObject content = shareContent(shareId, strErr);
        if (content != null) {
            // The content either holds the gallery under a gallery key or is the gallery itself.
            fill(gallery, content.containsKey("gallery") ? content.getJSONObject("gallery") : content);
        }
        return content != null;
    }

    public boolean previewShareNewGallery(String shareId, Gallery gallery, StringBuffer strErr) {
        return previewShareGallery(shareId, gallery, strErr);
    }

    public boolean acceptSharedGallery(String shareId, Gallery gallery, StringBuffer strErr) {
        // Accept is sent only after the preview has filled the gallery.
        return previewShareGallery(shareId, gallery, strErr) && exec("share", "accept", strErr, "id", shareId);
    }

    public boolean acceptSharedNewGallery(String shareId, Gallery gallery, StringBuffer strErr) {
        return acceptSharedGallery(shareId, gallery, strErr);
    }

    public boolean acceptSharedGalleryInWorkgroup(String shareId, Gallery gallery, StringBuffer strErr) {
        return acceptSharedGallery(shareId, gallery, strErr);
    }

    public boolean cancelMyShareGallery(String shareIds, StringBuffer strErr) {
        return cancelShare(shareIds, strErr);
    }

    /** 取消对某人的旧式随手拍分享 */
    public boolean cancelMyShareOldGallery(String galleryId, String userTarget, StringBuffer strErr) {
        // _key is sent as "dataId,targets" together with both values, and the update sets state 1
        // as cancelShare does.
        return exec("share", "update", strErr, "_key", "dataId,targets", "dataId", galleryId, "targets", userTarget, "state", 1);
    }

    public boolean previewShareTask(String shareId, TaskDczfPrj taskPrj, TaskDczfTb taskTb, StringBuffer strErr) {
        JSONObject content = shareContent(shareId, strErr);
        if (content != null) {
            fill(taskPrj, content.getJSONObject("prj"));
            // The spot is nested inside the project object under tb.
            fill(taskTb, content.getJSONObject("prj").getJSONObject("tb"));
        }
        return content != null;
    }

    public boolean acceptShareTask(String shareId, TaskDczfPrj taskPrj, TaskDczfTb taskTb, StringBuffer strErr) {
        return previewShareTask(shareId, taskPrj, taskTb, strErr) && exec("share", "accept", strErr, "id", shareId);
    }

    public boolean acceptShareTaskInWorkgroup(String shareId, TaskDczfPrj taskPrj, TaskDczfTb taskTb, StringBuffer strErr) {
        return acceptShareTask(shareId, taskPrj, taskTb, strErr);
    }

    public boolean cancelMyShareTask(String shareIds, StringBuffer strErr) {
        return cancelShare(shareIds, strErr);
    }

    /**
     * 分享后给接收的人和工作组发消息，type 为分享的类别；另经云信发到各会话（带 shareType、shareJson、shareId），
     * 发出的存入本地聊天记录。handler（可为 null）得到结果：QuickSnapSelectActivity.SEND_SUCCESS 全部发出，
     * SEND_FAIL 失败（"INT" 为错误码），SEND_SAVE_FAIL 存本地失败、SEND_EXCEPTION 发送异常（"STR" 为说明）
     */
    public boolean sendShareMessage(final Handler handler, List<Personal> personals, List<WorkGroup> workGroups, String content, int type,
                                    String shareId, String extra, StringBuffer strErr) {
        // 分享给个人时工作组列表为空（null），反之亦然
        personals = personals == null ? new ArrayList<Personal>() : personals;
        workGroups = workGroups == null ? new ArrayList<WorkGroup>() : workGroups;
        List<String> userIds = new ArrayList<String>();
        for (Personal personal : personals) {
            userIds.add(personal.getId());
        }
        List<String> workIds = new ArrayList<String>();
        for (WorkGroup workGroup : workGroups) {
            workIds.add(workGroup.getWorkId());
        }
        // The server records the share message first. If that fails, nothing is sent through NIM.
        if (!exec("message", "send", strErr, "userIds", userIds, "workIds", workIds, "kind", "share", "content", content,
                "type", type, "data", shareId, "extra", extra)) {
            return false;
        }
        // 推荐应用（4）只发文字，其余显示分享的名称
        String text = type == 4 ? content : ShareType.getShareName(type);
        List<ChatBasic> basics = new ArrayList<ChatBasic>();
        List<IMMessage> messages = new ArrayList<IMMessage>();
        for (Personal personal : personals) {
            // A recipient without a NIM account id gets only the server-side message.
            if (!TextUtils.isEmpty(personal.getAccid())) {
                // Each message gets its own map. name is the sender's display name for a person,
                // but the group's name for a team.
                Map<String, Object> ext = shareExtension(content, type, shareId);
                ext.put("name", ext.get("userName"));
                ext.put("userIdTo", personal.getId());
                ext.put("userNameTo", personal.getName());
                ext.put("userIconUrlTo", personal.getIconUrl());
                messages.add(shareMessage(personal.getAccid(), SessionTypeEnum.P2P, text, ext));
                // basics stays index-aligned with messages, so the callback for message i saves
                // basic i.
                basics.add(chatBasic(messages.get(messages.size() - 1), personal.getId(), personal.getName(), personal.getIconUrl()));
            }
        }
        for (WorkGroup workGroup : workGroups) {
            if (!TextUtils.isEmpty(workGroup.getAccid())) {
                Map<String, Object> ext = shareExtension(content, type, shareId);
                ext.put("name", workGroup.getName());
                ext.put("workId", workGroup.getWorkId());
                messages.add(shareMessage(workGroup.getAccid(), SessionTypeEnum.Team, text, ext));
                basics.add(chatBasic(messages.get(messages.size() - 1), workGroup.getWorkId(), workGroup.getName(), null));
            }
        }
        // left counts messages still waiting to be confirmed, and the success notice (what 5) goes
        // out when it reaches zero.
        final AtomicInteger left = new AtomicInteger(messages.size());
        if (messages.isEmpty()) {
            // With nothing to send through NIM, success is reported at once; the loop below then
            // does not run.
            notifyShare(handler, 5, null, null);
        }
        for (int i = 0; i < messages.size(); i++) {
            final ChatBasic basic = basics.get(i);
            // false marks the message as not being a resend. Callbacks arrive asynchronously, so
            // this method returns true before any message is confirmed.
            NIMClient.getService(MsgService.class).sendMessage(messages.get(i), false).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    StringBuffer err = new StringBuffer();
                    // A failed local save reports 7 without counting down, and a failure (6) or
                    // exception (8) does not count down either. The success notice 5 therefore
                    // arrives only when every message was both sent and saved.
                    if (!ChatDbManager.getInstance(mContext).saveAndUpdateBasicFromDb(basic, err)) {
                        notifyShare(handler, 7, "STR", err.toString());
                    } else if (left.decrementAndGet() == 0) {
                        notifyShare(handler, 5, null, null);
                    }
                }

                @Override
                public void onFailed(int code) {
                    notifyShare(handler, 6, "INT", code);
                }

                @Override
                public void onException(Throwable exception) {
                    notifyShare(handler, 8, "STR", exception.toString());
                }
            });
        }
        return true;
    }

    /** 分享消息的扩展字段：发送人与分享内容 */
    private Map<String, Object> shareExtension(String content, int type, String shareId) {
        Map<String, Object> ext = new HashMap<String, Object>();
        // Sender fields come from the stored preferences; chatBasic reads the same keys back out
        // of the extension.
        ext.put("userId", getUserId());
        ext.put("userName", SharedPrefrencesUtil.getData(mContext, "user", "rname", ""));
        ext.put("userIconUrl", SharedPrefrencesUtil.getData(mContext, "user", "user_imgurl", ""));
        ext.put("shareJson", content);
        ext.put("shareType", type);
        ext.put("shareId", shareId);
        return ext;
    }

    private static IMMessage shareMessage(String accid, SessionTypeEnum sessionType, String text, Map<String, Object> ext) {
        IMMessage message = MessageBuilder.createTextMessage(accid, sessionType, text);
        // The extension travels with the NIM text message and carries the share fields alongside
        // the visible text.
        message.setRemoteExtension(ext);
        return message;
    }

    /** 发出的分享消息在本地的会话，chatid 为对方 id 或工作组 id */
    private static ChatBasic chatBasic(IMMessage message, String chatId, String name, String iconUrl) {
        Map<String, Object> ext = message.getRemoteExtension();
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setId(message.getUuid());
        chatMessage.setSessionId(message.getSessionId());
        // Type 1 is a person-to-person session; anything else, here a team, is 2.
        chatMessage.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
        chatMessage.setUserType(1);
        chatMessage.setUserid(String.valueOf(ext.get("userId")));
        chatMessage.setUsername(String.valueOf(ext.get("userName")));
        chatMessage.setIconUrl(String.valueOf(ext.get("userIconUrl")));
        chatMessage.setContent(message.getContent());
        chatMessage.setTime(System.currentTimeMillis());
        // The cast holds because shareExtension stores shareType as an Integer.
        chatMessage.setShareType((Integer) ext.get("shareType"));
        chatMessage.setShareJson(String.valueOf(ext.get("shareJson")));
        chatMessage.setShareId(String.valueOf(ext.get("shareId")));
        ChatBasic basic = new ChatBasic();
        // The local conversation id is the NIM session id, while chatid is the app's own person or
        // group id.
        basic.setId(message.getSessionId());
        basic.setChatid(chatId);
        basic.setName(name);
        basic.setIconUrl(iconUrl);
        basic.setType(chatMessage.getType());
        basic.setTime(String.valueOf(System.currentTimeMillis()));
        basic.setLastChatMessage(chatMessage);
        return basic;
    }

    private static void notifyShare(Handler handler, int what, String key, Object value) {
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        // An Integer goes in as an int extra and any other non-null value as a string; null adds
        // no extra, so the handler sees only what.
        if (value instanceof Integer) {
            msg.getData().putInt(key, (Integer) value);
        } else if (value != null) {
            msg.getData().putString(key, value.toString());
        }
        handler.sendMessage(msg);
    }

    // ======================== 同事、工作组与消息 ========================

    /** 通讯录：本单位的人（type 1）和好友（type 2）各为一组 */
    public boolean getContactsFromServer(List<WorkGroup> contacts, StringBuffer strErr) {
        return list("contacts", contacts, WorkGroup.class, strErr);
    }

    /** 本人所在的工作组（type 3），带成员 */
    public boolean getWorkGroupListFromServer(List<WorkGroup> workGroups, StringBuffer strErr) {
        return list("workGroup", workGroups, WorkGroup.class, strErr, "members", getUserId());
    }

    /** 新建工作组，本人为群主，workGroup 得到新的工作组 */
    public boolean createWorkGroupToServer(String name, List<String> userIds, WorkGroup workGroup, StringBuffer strErr) {
        // Only an object in data counts as created, and it is filled into workGroup.
        Object data = call("workGroup", "create", strErr, "name", name, "userIds", userIds);
        if (data instanceof JSONObject) {
            fill(workGroup, (JSONObject) data);
        }
        return data instanceof JSONObject;
    }

    public boolean addWorkGroupPersonToServer(String workId, List<String> userIds, StringBuffer strErr) {
        return exec("workGroup", "addMembers", strErr, "workId", workId, "userIds", userIds);
    }

    public boolean removeWorkGroupPersonToServer(String workId, List<String> userIds, StringBuffer strErr) {
        return exec("workGroup", "removeMembers", strErr, "workId", workId, "userIds", userIds);
    }

    /** 设为或取消工作组管理员 */
    public boolean setWorkGroupAdminToServer(String workId, String userId, boolean isAdmin, StringBuffer strErr) {
        return exec("workGroup", "setAdmin", strErr, "workId", workId, "userId", userId, "admin", isAdmin);
    }

    /** 申请加好友 */
    public boolean applyFriendToServer(String friendId, String applyReason, StringBuffer strErr) {
        // The application is created with status 0 and the device's current time.
        // isAgreeFriendApplyToServer later sets 1 for agreed or 2 for refused.
        return add("friend", strErr, "userId", getUserId(), "friendId", friendId, "applyReason", applyReason,
                "friendApplyStatus", 0, "createTime", System.currentTimeMillis()) != null;
    }

    /** 加我为好友的申请 */
    public boolean getWaitApplyFriendListFromServer(List<Personal> personals, StringBuffer strErr) {
        return list("friend", personals, Personal.class, strErr, "friendId", getUserId());
    }

    public boolean isAgreeFriendApplyToServer(String connectId, String remark, boolean agree, StringBuffer strErr) {
        // Maps agree to status 1 and refuse to status 2.
        return exec("friend", "update", strErr, "id", connectId, "remark", remark, "friendApplyStatus", agree ? 1 : 2);
    }

    public boolean ignoreAppleFriend(String connectId, StringBuffer strErr) {
        return exec("friend", "del", strErr, "id", connectId);
    }

    /** 按 id、账号或手机号找人；找不到时 personal 不变，仍返回 true */
    public boolean searchWorkGroupInfoToServer(String key, Personal personal, StringBuffer strErr) {
        // Calls post directly because a search with no match still succeeds. In that case data is
        // not an object and personal is left as it was.
        JSONObject ret = post("/app/user/search", strErr, "key", key);
        if (ret != null && ret.get("data") instanceof JSONObject) {
            fill(personal, ret.getJSONObject("data"));
        }
        return ret != null;
    }

    public boolean getWorkGroupById(WorkGroup workGroup, String workId, StringBuffer strErr) {
        return get("workGroup", workGroup, strErr, "workId", workId);
    }

    public boolean deleteWorkGroup(String workId, StringBuffer strErr) {
        return exec("workGroup", "del", strErr, "workId", workId);
    }

    /** 退出工作组，群主退出时 newOwnerId 接任 */
    public boolean quitWorkGroupFromServer(String workId, String newOwnerId, StringBuffer strErr) {
        return exec("workGroup", "quit", strErr, "workId", workId, "newOwnerId", newOwnerId);
    }

    /** 扫工作组二维码加入 */
    public boolean applyWorkGroupByQRCode(String qrContent, StringBuffer strErr) {
        // The QR text carries a "workGroup:" prefix before the id. replace removes every
        // occurrence, e.g. "workGroup:42" gives "42".
        return exec("workGroup", "join", strErr, "workId", qrContent.replace("workGroup:", ""));
    }

    /** 发布公告，notice 得到服务器给的 id */
    public boolean createNoticeToServer(Notice notice, StringBuffer strErr) {
        String id = add("notice", strErr, fields(notice));
        // The returned id is written into notice even on failure, when it is null.
        notice.setId(id);
        return id != null;
    }

    public boolean getNoticeList(String workId, List<Notice> notices, int page, int rows, StringBuffer strErr) {
        return list("notice", notices, Notice.class, strErr, "workId", workId, "page", page, "rows", rows);
    }

    public boolean getNoticeById(Notice notice, StringBuffer strErr) {
        return get("notice", notice, strErr, "id", notice.getId());
    }

    public boolean deleteNoticeById(String noticeId, StringBuffer strErr) {
        return exec("notice", "del", strErr, "id", noticeId);
    }

    /**
     * 取未收的消息并存入本地库；replyId 得到这些消息的 id（逗号分隔），strReceive 得到条数，
     * messageDataList 得到各消息附带的数据
     */
    public boolean getMessageFromServer(StringBuffer replyId, StringBuffer strReceive, ArrayList<String> messageDataList, StringBuffer strErr) {
        List<PubDef.GwMessage> messages = new ArrayList<PubDef.GwMessage>();
        // received 0 selects messages not yet confirmed. confirmMessage later sets received 1 for
        // the ids collected here.
        if (!list("message", messages, PubDef.GwMessage.class, strErr, "userId", getUserId(), "received", 0)) {
            return false;
        }
        List<String> ids = new ArrayList<String>();
        messageDataList.clear();
        for (PubDef.GwMessage message : messages) {
            // Each message is flagged isNew before it is saved locally.
            message.isNew = true;
            ids.add(message.id);
            messageDataList.add(message.data);
        }
        // The ids are comma-joined, which is the format confirmMessage splits.
        setText(replyId, join(ids));
        setText(strReceive, messages.size());
        // An empty batch skips the database write and still counts as success.
        return messages.isEmpty() || UserDbManager.getInstance(mContext).saveTextMessage(messages, strErr);
    }

    /** 标记消息已收 */
    public boolean confirmMessage(String messageIds, StringBuffer strErr) {
        return exec("message", "update", strErr, "id", ids(messageIds), "received", 1);
    }

    public boolean getSystemMessageFromServer(List<PubDef.GwMessage> messages, StringBuffer strErr) {
        return list("message", messages, PubDef.GwMessage.class, strErr, "userId", getUserId(), "kind", "system");
    }

    public boolean getWorkGroupMessageFromServer(List<PubDef.GwMessage> messages, StringBuffer strErr) {
        return list("message", messages, PubDef.GwMessage.class, strErr, "userId", getUserId(), "kind", "workGroup");
    }

    /** 举报受理通知 */
    public boolean getProsecuteNotices(List<PubDef.GwMessage> messages, StringBuffer strErr) {
        return list("message", messages, PubDef.GwMessage.class, strErr, "userId", getUserId(), "kind", "prosecute");
    }

    public boolean getProsecuteInfo(String id, AppealBean bean, StringBuffer strErr) {
        return get("appeal", bean, strErr, "id", id);
    }

    /** 提交申诉，paramsJson 为申诉项的 JSON 数组 */
    public boolean submitAppealApply(String paramsJson, StringBuffer strErr) {
        // paramsJson must be JSON array text. It is parsed so the server receives an array rather
        // than a string.
        return exec("appeal", "addAll", strErr, "rows", JSON.parseArray(paramsJson));
    }

    // ======================== 外业任务（网上监察） ========================

    /** 本人有外业任务的任务编码 */
    public boolean getMyTaskFromServer(List<String> taskCodes, StringBuffer strErr) {
        List<Mission> missions = new ArrayList<Mission>();
        if (!syncMyTask(missions, strErr)) {
            return false;
        }
        taskCodes.clear();
        for (Mission mission : missions) {
            // The contains check drops repeated codes while keeping first-seen order, e.g.
            // missions A, B, A give [A, B].
            if (!taskCodes.contains(mission.taskCode)) {
                taskCodes.add(mission.taskCode);
            }
        }
        return true;
    }

    public boolean syncMyTask(List<Mission> missions, StringBuffer strErr) {
        return list("mission", missions, Mission.class, strErr, "userId", getUserId());
    }

    /** 任务 taskCode 下本人的外业任务数，出错时为 -1 */
    public int hasMyTaskMissionFromServer(String taskCode, StringBuffer strErr) {
        List<String> ids = new ArrayList<String>();
        // -1 keeps a failed request distinct from having zero missions.
        return getMyTaskMissionIdList(taskCode, ids, strErr) ? ids.size() : -1;
    }

    public boolean getMyTaskMissionIdList(String taskCode, List<String> missionIds, StringBuffer strErr) {
        return listField("mission", "id", missionIds, strErr, "userId", getUserId(), "taskCode", taskCode);
    }

    /** 尚未下载过的外业任务 */
    public boolean getMyTaskNewMissionIdList(String taskCode, List<String> missionIds, StringBuffer strErr) {
        return listField("mission", "id", missionIds, strErr, "userId", getUserId(), "taskCode", taskCode, "downloaded", 0);
    }

    public boolean getMissionInfoById(List<String> missionIds, List<Mission> missions, StringBuffer strErr) {
        return list("mission", missions, Mission.class, strErr, "id", missionIds);
    }

    /** 告知服务器已下载的外业任务 */
    public boolean feedbackDownloadedTask(List<String> missionIds, StringBuffer strErr) {
        // An empty list succeeds without sending a request.
        return missionIds.isEmpty() || exec("mission", "update", strErr, "id", missionIds, "downloaded", 1);
    }

    /** 已上传过的外业任务，uploadedIds 得到其中已在服务器的 */
    public boolean findUploadMission(String missionIds, List<String> uploadedIds, Context context, StringBuffer strErr) {
        // Returns the subset of the comma-separated mission ids that the server already holds.
        return listField("missionUpload", "missionId", uploadedIds, strErr, "missionId", ids(missionIds));
    }

    public boolean uploadMission(Handler handlerWrite, File dbFile, Handler handlerRead, StringBuffer strErr) {
        return upload("missionUpload", form("userId", getUserId()), dbFile, handlerWrite, handlerRead, strErr) != null;
    }

    // ======================== 巡查 ========================

    /** 巡查任务签到，返回签到记录数（大于 0 为成功） */
    public int patrolSignIn(String planId, String taskId, double lon, double lat, StringBuffer strErr) {
        String id = add("signIn", strErr, "planId", planId, "taskId", taskId, "lon", lon, "lat", lat,
                "userId", getUserId(), "time", System.currentTimeMillis());
        List<String> ids = new ArrayList<String>();
        // After the new record is added, every sign-in for taskId is counted, not only this
        // user's. A result of 0 means one of the two steps failed.
        return id == null || !listField("signIn", "id", ids, strErr, "taskId", taskId) ? 0 : ids.size();
    }

    public boolean getPatrolSignInList(List<SignInDateBean> beans, String taskId, int page, int rows, StringBuffer strErr) {
        return list("signIn", beans, SignInDateBean.class, strErr, "taskId", taskId, "page", page, "rows", rows);
    }

    /** 位置附近的线索编号 */
    public String getClueNum(double lon, double lat, StringBuffer strErr) {
        Object data = call("clue", "next", strErr, "lon", lon, "lat", lat);
        return data == null ? null : data.toString();
    }

    public boolean getPatrolPlanList(List<PatrolPlanNetBean> plans, int page, int rows, String year, StringBuffer strErr) {
        return list("patrolPlan", plans, PatrolPlanNetBean.class, strErr, "year", year, "page", page, "rows", rows);
    }

    /** 巡查计划详情：计划及其巡查内容、巡查范围、所在区域和所属方案 */
    public PatrolPlanDescNetBean getPlanDetails(String planId, StringBuffer strErr) {
        JSONObject plan = getJson("patrolPlan", strErr, "fId", planId);
        List<JSONObject> contents = new ArrayList<JSONObject>();
        List<JSONObject> scopes = new ArrayList<JSONObject>();
        List<JSONObject> regions = new ArrayList<JSONObject>();
        // Four requests must all succeed, in this order; the first failure stops the rest and
        // returns null.
        if (plan == null || !list("patrolPlanContent", contents, JSONObject.class, strErr, "fPlanid", planId)
                || !list("patrolPlanScope", scopes, JSONObject.class, strErr, "fPlanid", planId)
                || !list("patrolRegionScope", regions, JSONObject.class, strErr, "planid", planId)) {
            return null;
        }
        JSONObject desc = new JSONObject();
        desc.put("patrolPlan", plan);
        desc.put("patrolPlanContents", contents);
        desc.put("patrolPlanScopes", scopes);
        desc.put("regionScopes", regions);
        // Uses its own error buffer, so a missing program neither fails the call nor changes
        // strErr; patrolProgram is then null.
        desc.put("patrolProgram", getJson("patrolProgram", new StringBuffer(), "fId", plan.getString("fRelProgram")));
        // The pieces are assembled into one JSON object and converted with fastjson, so the bean's
        // field names must match these keys.
        return desc.toJavaObject(PatrolPlanDescNetBean.class);
    }

    public boolean getPatrolTaskList(List<PatrolTaskNetBean> tasks, String planId, int page, int rows, String year, StringBuffer strErr) {
        return list("patrolTask", tasks, PatrolTaskNetBean.class, strErr, "fPlanid", planId, "year", year, "page", page, "rows", rows);
    }

    public PatrolCaseNetBean getPatrolCase(String planId, String taskId, StringBuffer strErr) {
        return getBean("patrolCase", PatrolCaseNetBean.class, strErr, "fPlanid", planId, "fXsrwid", taskId);
    }

    public boolean patrolCaseSubmit(PatrolCaseNetBean bean, StringBuffer strErr) {
        return exec("patrolCase", "save", strErr, fields(bean));
    }

    public PatrolStatisticsNumBean getOverallData(String regionCode, StringBuffer strErr) {
        return getBean("patrolStatistics", PatrolStatisticsNumBean.class, strErr, "regionCode", regionCode);
    }

    /** 上传本次巡查轨迹库 */
    public boolean uploadTrackDb(File dbFile, StringBuffer strErr) {
        return upload("track", form("userId", getUserId()), dbFile, null, null, strErr) != null;
    }

    /** 上传全部轨迹库 */
    public boolean uploadTrackDbAll(File dbFile, StringBuffer strErr) {
        // Identical to the single upload except for the extra form field all = "1".
        return upload("track", form("userId", getUserId(), "all", "1"), dbFile, null, null, strErr) != null;
    }

    /** 随手拍的审核步骤，按随手拍 id */
    public boolean getSnapStepsByIds(String galleryIds, HashMap<String, Integer> stepMap, StringBuffer strErr) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (!list("approveItem", rows, JSONObject.class, strErr, "f_id", ids(galleryIds))) {
            return false;
        }
        for (JSONObject row : rows) {
            // Rows are keyed by f_id, and a missing step reads as 0.
            stepMap.put(row.getString("f_id"), row.getIntValue("step"));
        }
        return true;
    }

    // ======================== 审核 ========================

    /** 列表页签 pageType：1 全部，2 待办（state 0），3 已办（state 1） */
    private static Integer state(int pageType) {
        // null for pageType 1 or any other value. fastjson leaves null values out of the request,
        // so no state filter is sent and items in every state come back.
        return pageType == 2 ? Integer.valueOf(0) : pageType == 3 ? Integer.valueOf(1) : null;
    }

    public boolean getPatrolNotApproveList(List<ApproveItemBean> items, int page, int rows, int userRole, int pageType, String regionCode,
                                           String keyWord, StringBuffer strErr) {
        return list("approveItem", items, ApproveItemBean.class, strErr, "state", state(pageType), "_prefix", regionCode,
                "_like", keyWord, "page", page, "rows", rows);
    }

    /** 全部、待办、已办的数量（JSON） */
    public String queryTaskDataForListCount(StringBuffer strErr) {
        Object data = call("approveItem", "count", strErr, "field", "state");
        if (!(data instanceof JSONObject)) {
            return null;
        }
        JSONObject counts = (JSONObject) data;
        JSONObject ret = new JSONObject();
        // Counts come back keyed by state value as strings. For example, {"0":4,"1":6} gives
        // waitCount 4, overCount 6 and allCount 10; items in any other state are not counted.
        ret.put("waitCount", counts.getIntValue("0"));
        ret.put("overCount", counts.getIntValue("1"));
        ret.put("allCount", counts.getIntValue("0") + counts.getIntValue("1"));
        return ret.toJSONString();
    }

    public boolean findAppTbInfo(String tbId, ApproveBaseInfoBean baseInfo, StringBuffer strErr) {
        return get("approveItem", baseInfo, strErr, "f_id", tbId);
    }

    /** 核查图斑的基本信息 */
    public boolean findAppTbInfo(String tbId, String taskId, ApproveBaseInfoBean baseInfo, StringBuffer strErr) {
        return get("checkItem", baseInfo, strErr, "f_id", tbId, "f_taskid", taskId);
    }

    public boolean findAppDkTbInfo(String tbId, String taskId, ApproveBaseInfoBean baseInfo, StringBuffer strErr) {
        return findAppTbInfo(tbId, taskId, baseInfo, strErr);
    }

    public boolean getApproveRecord2(String bizId, String tbId, List<ApproveRecordBean> records, StringBuffer strErr) {
        return list("approveRecord", records, ApproveRecordBean.class, strErr, "bizId", bizId, "tbid", tbId);
    }

    public boolean getCheckApproveRecord2(String taskId, String tbId, List<ApproveRecordBean> records, int sjlx, StringBuffer strErr) {
        return list("approveRecord", records, ApproveRecordBean.class, strErr, "bizId", taskId, "tbid", tbId, "sjlx", sjlx);
    }

    public boolean getApproveResultList(String bizId, String tbId, List<ApproveResultBean> results, StringBuffer strErr) {
        return list("approveResult", results, ApproveResultBean.class, strErr, "bizId", bizId, "tbid", tbId);
    }

    /** 督察意见记录 */
    public boolean getSupervisionApproveRecord(String taskId, String tbId, List<ApproveRecordBean> records, StringBuffer strErr) {
        return list("supervisionRecord", records, ApproveRecordBean.class, strErr, "bizId", taskId, "tbid", tbId);
    }

    public boolean getSupervisionDkApproveRecord(String taskId, String tbId, List<ApproveRecordBean> records, StringBuffer strErr) {
        return getSupervisionApproveRecord(taskId, tbId, records, strErr);
    }

    /** 提交督察意见 */
    public boolean appSubmitRecord(CheckedItemBean item, List<Media> medias, int option, String content, StringBuffer strErr) {
        return add("supervisionRecord", strErr, "bizId", item.f_taskid, "tbid", item.f_id, "option", option, "remark", content,
                "mediaList", medias, "approveUser", SharedPrefrencesUtil.getData(mContext, "user", "rname", ""),
                "approveTime", String.valueOf(System.currentTimeMillis())) != null;
    }

    /** 记一条审核记录，图斑转为已办 */
    public boolean submitApproveRecord(String bizId, String tbId, String approveUser, String description, int type, int option,
                                       String remark, int sjlx, int nextStep, String stepName, int stepIndex, StringBuffer strErr) {
        // The record is written first. Only if it is created is the item marked done with state 1.
        boolean ok = add("approveRecord", strErr, "bizId", bizId, "tbid", tbId, "approveUser", approveUser, "description", description,
                "type", type, "option", option, "remark", remark, "sjlx", sjlx, "nextstep", nextStep, "stepname", stepName,
                "stepindex", stepIndex, "approveTime", String.valueOf(System.currentTimeMillis())) != null;
        if (ok) {
            // This follow-up uses a throwaway error buffer, so its failure does not change the
            // result or strErr.
            exec("approveItem", "update", new StringBuffer(), "_key", "f_id", "f_id", tbId, "state", 1);
        }
        return ok;
    }

    /** 退回 */
    public boolean rejectTask(String bizId, String tbId, String remark, String approveUser, String stepName, StringBuffer strErr) {
        // A rejection is recorded with type 0, option 0, sjlx 1, next step 0 and step index 0.
        return submitApproveRecord(bizId, tbId, approveUser, "", 0, 0, remark, 1, 0, stepName, 0, strErr);
    }

    /** 审核通过后推送到下一级 */
    public boolean pushApprove(String bizId, String tbId, StringBuffer strErr) {
        return exec("approveItem", "update", strErr, "_key", "f_id", "f_id", tbId, "pushed", 1);
    }

    /** 下一步的审核人 */
    public GridManagerBean.LandUser checkAuditUser(String tbId, int step, StringBuffer strErr) {
        return getBean("auditUser", GridManagerBean.LandUser.class, strErr, "tbId", tbId, "step", step);
    }

    /** 本人对图斑的审核权限（JSON） */
    public boolean checkApprovePermission(String tbId, String taskId, StringBuffer jsonStr, StringBuffer strErr) {
        JSONObject permission = getJson("approvePermission", strErr, "tbId", tbId, "taskId", taskId, "userId", getUserId());
        setText(jsonStr, permission == null ? "" : permission.toJSONString());
        return permission != null;
    }

    public boolean checkApproveDkPermission(String tbId, String taskId, StringBuffer jsonStr, StringBuffer strErr) {
        return checkApprovePermission(tbId, taskId, jsonStr, strErr);
    }

    public boolean taskSubmitApproveRecord(String taskId, String tbId, int stepIndex, String stepName, int option, int cxjc, String remark,
                                           StringBuffer strErr) {
        // The approver name is the stored rname, and cxjc is sent as the type. sjlx is 2 and next
        // step is stepIndex + 1, e.g. step index 2 records nextstep 3.
        boolean ok = submitApproveRecord(taskId, tbId, String.valueOf(SharedPrefrencesUtil.getData(mContext, "user", "rname", "")), "",
                cxjc, option, remark, 2, stepIndex + 1, stepName, stepIndex, strErr);
        if (ok) {
            // submitApproveRecord has already marked the approveItem done; the check item is
            // marked done as well, again ignoring any error.
            exec("checkItem", "update", new StringBuffer(), "_key", "f_id", "f_id", tbId, "state", 1);
        }
        return ok;
    }

    public boolean taskRejectApproveRecord(String taskId, String tbId, String stepName, String remark, StringBuffer strErr) {
        // A rejection reuses the submit path with step index 0, option 0 and cxjc 0, so it records
        // nextstep 1.
        return taskSubmitApproveRecord(taskId, tbId, 0, stepName, 0, 0, remark, strErr);
    }

    /** 本人的核查任务 */
    public boolean taskGetMyApprovalTask(List<CheckTaskBean> tasks, int page, String keyWord, StringBuffer strErr) {
        // Uses a fixed page size of 1000 rows.
        return list("checkTask", tasks, CheckTaskBean.class, strErr, "userIds", getUserId(), "_like", keyWord, "page", page, "rows", 1000);
    }

    public boolean taskQueryTaskDataForListDisplay(String taskId, int args, ArrayList<CheckedItemBean> items, int page, int rows, int pageType,
                                                   String regionCode, String keyWord, StringBuffer strErr) {
        return list("checkItem", items, CheckedItemBean.class, strErr, "f_taskid", taskId, "state", state(pageType), "_prefix", regionCode,
                "_like", keyWord, "page", page, "rows", rows);
    }

    public boolean taskQueryTaskTuBanData(String taskId, String tbId, int args, ArrayList<CheckedItemBean> items, int page, int rows, int pageType,
                                          String regionCode, String keyWord, StringBuffer strErr) {
        return list("checkItem", items, CheckedItemBean.class, strErr, "f_taskid", taskId, "f_id", tbId, "page", page, "rows", rows);
    }

    /** 项目下的地块 */
    public boolean queryProjectSpotsYNBH(String taskId, String projectId, int args, ArrayList<CheckedItemBean> items, int page, int rows,
                                         int pageType, String regionCode, String keyWord, StringBuffer strErr) {
        return list("checkItem", items, CheckedItemBean.class, strErr, "f_taskid", taskId, "f_xmid", projectId, "state", state(pageType),
                "_prefix", regionCode, "_like", keyWord, "page", page, "rows", rows);
    }

    /** 范围内的核查图斑 */
    public List<CheckTuBanBean> getCheckTuBans(String taskId, double minLon, double maxLon, double minLat, double maxLat, StringBuffer strErr) {
        List<CheckTuBanBean> tubans = new ArrayList<CheckTuBanBean>();
        // _bbox is sent as [minLon, minLat, maxLon, maxLat], an order different from the method's
        // parameters. Returns null on failure and an empty list when nothing matches.
        return list("checkTuban", tubans, CheckTuBanBean.class, strErr, "taskId", taskId,
                "_bbox", Arrays.asList(minLon, minLat, maxLon, maxLat)) ? tubans : null;
    }

    /** 网格巡查 */
    public List<GridInspectionBean> findGridInspectionByCode(String regionCode, StringBuffer strErr) {
        List<GridInspectionBean> beans = new ArrayList<GridInspectionBean>();
        // Returns null on failure and an empty list when nothing matches.
        return list("gridInspection", beans, GridInspectionBean.class, strErr, "_prefix", regionCode) ? beans : null;
    }

    // ======================== 图层 ========================

    /** 本人可用的在线图层 */
    public boolean getMyMapServer(List<ConfigLayer> layers, StringBuffer strErr) {
        return list("mapServer", layers, ConfigLayer.class, strErr, "userIds", getUserId());
    }

    /** 可申请的图层 */
    public boolean getApplyMapServer(List<ConfigLayer> layers, String regionCode, String keyWord, int page, int rows, StringBuffer strErr) {
        return list("mapServer", layers, ConfigLayer.class, strErr, "_prefix", regionCode, "_like", keyWord, "page", page, "rows", rows);
    }

    public boolean applyMapServer(String layerIds, StringBuffer strErr) {
        return add("mapServerApply", strErr, "layerIds", ids(layerIds), "userId", getUserId(), "state", 0) != null;
    }

    /** 可下载的离线影像 */
    public List<MbTilesInfoBean> getOfflineMbTiles(StringBuffer strErr) {
        List<MbTilesInfoBean> beans = new ArrayList<MbTilesInfoBean>();
        return list("mbtiles", beans, MbTilesInfoBean.class, strErr) ? beans : null;
    }

    /** H5 应用 tag 的地址 */
    public boolean getWebUrl(String tag, StringBuilder url, StringBuffer strErr) {
        JSONObject web = getJson("webApp", strErr, "tag", tag);
        if (web != null) {
            // url changes only on success.
            url.setLength(0);
            url.append(web.getString("url"));
        }
        return web != null;
    }

    /** 资料库的资料 */
    public boolean getRepositoryListFromServer(List<RepositoryEntity> repositories, StringBuffer strErr) {
        return list("repository", repositories, RepositoryEntity.class, strErr);
    }

    // ======================== 打卡 ========================

    /** 打卡时间段设置 */
    public boolean getTimeListFromServer(List<TimeBean> times, StringBuffer strErr) {
        return list("clockTime", times, TimeBean.class, strErr);
    }

    /** 本人的打卡记录，新的在前，每页 30 条；year、month 不为 null 时只取该月的 */
    public boolean getClockListFromServer(ArrayList<Clock> clocks, String year, String month, int page, StringBuffer strErr) {
        // Builds a year-month prefix and pads the month to two digits, e.g. year "yyyy" and month
        // "3" give "yyyy-03". A null year gives "" and month is not read; with a year, month must
        // not be null.
        String prefix = year == null ? "" : year + "-" + (month.length() < 2 ? "0" + month : month);
        return list("clock", clocks, Clock.class, strErr, "userId", getUserId(), "_prefix", prefix, "_desc", true,
                "page", page, "rows", 30);
    }

    public boolean uploadClockToServer(Clock clock, String deviceId, String areaCode, StringBuffer strErr) {
        // The clock bean's fields are followed by the device, area and user fields. Later keys win
        // in post, so the stored user id replaces any userId field in the bean.
        return add("clock", strErr, fields(clock, "deviceId", deviceId, "areaCode", areaCode, "userId", getUserId())) != null;
    }

    /** 现在是否在打卡时间内，validCert 得到 "1" 是、"2" 否 */
    public boolean isClockTime(StringBuffer validCert, StringBuffer strErr) {
        // The server decides using the device's current time in milliseconds.
        Object data = call("clockTime", "check", strErr, "time", System.currentTimeMillis());
        setText(validCert, data);
        return data != null;
    }

    /** 是否还未注册人脸，isFirst 得到 "1" 已注册 */
    public boolean isFirstFace(StringBuffer isFirst, StringBuffer strErr) {
        JSONObject face = getJson("face", strErr, "userId", getUserId());
        setText(isFirst, face == null ? "0" : "1");
        // A missing record is not treated as an error: if strErr is exactly the server message
        // "记录不存在" (record does not exist), the call succeeds with isFirst "0". Any other failure
        // returns false.
        return face != null || strErr.toString().equals("记录不存在");
    }

    public boolean uploadRegisterPhoto(File photo, StringBuffer result, StringBuffer strErr) {
        JSONObject ret = upload("face", form("userId", getUserId()), photo, null, null, strErr);
        // result gets the reply's message, not its data.
        setText(result, ret == null ? "" : ret.getString("message"));
        return ret != null;
    }

    /** 打卡照片与注册的人脸比对，result 得到 "1" 为同一人 */
    public boolean uploadClockComparisonPhotos(File photo, StringBuffer result, StringBuffer strErr) {
        JSONObject ret = upload("faceCompare", form("userId", getUserId()), photo, null, null, strErr);
        // result gets the reply's data in string form.
        setText(result, ret == null ? "" : ret.getString("data"));
        return ret != null;
    }

    /** 活体检测，isLiveness 得到 "1" 为活体，strErr 得到服务器的说明 */
    public boolean liveCheck(File photo, StringBuffer isLiveness, StringBuffer strErr) {
        JSONObject ret = upload("liveness", form("userId", getUserId()), photo, null, null, strErr);
        setText(isLiveness, ret == null ? "" : ret.getString("data"));
        if (ret != null) {
            // On success strErr is overwritten with the server's message, so a non-empty strErr
            // does not mean failure here.
            setText(strErr, ret.getString("message"));
        }
        return ret != null;
    }

    /** 上报虚拟定位软件 */
    public boolean reportInventedLocation(int type, String appNames, StringBuffer strErr) {
        // The app names go out as a single string, and time is the device's current time in
        // milliseconds.
        return add("inventedLocationReport", strErr, "type", type, "apps", appNames, "userId", getUserId(),
                "time", System.currentTimeMillis()) != null;
    }
}
