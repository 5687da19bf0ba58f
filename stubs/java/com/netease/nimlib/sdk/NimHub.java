// Stand-in for the NetEase IM cloud, kept in this process: it signs accounts in against the app
// server replacement's user list (accid and token), keeps each session's history, delivers a
// message to the receiving account's observers when that account is signed in here and holds it
// until that account signs in otherwise, and stores attachments under a local directory (system
// property "nim.store", by default "nim" in the app's files dir).
package com.netease.nimlib.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the whole IM cloud as static state of this process, so accounts, history and pending
 * messages last only while it runs, and one account at a time is signed in; unlike the real IM
 * service, a team message goes into history but reaches no member's observers.
 */
public class NimHub {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static String account;
    private static StatusCode status = StatusCode.UNLOGIN;
    /** 会话 -> 发送方手里的消息 */
    private static final Map<String, List<IMMessage>> history = new HashMap<>();
    /** 账号 -> 尚未送达的消息 */
    private static final Map<String, List<IMMessage>> inbox = new HashMap<>();

    public static final List<Observer<List<IMMessage>>> receiveObservers = new ArrayList<>();
    public static final List<Observer<IMMessage>> statusObservers = new ArrayList<>();
    public static final List<Observer<CustomNotification>> customObservers = new ArrayList<>();
    public static final List<Observer<StatusCode>> onlineObservers = new ArrayList<>();

    public static synchronized <T> void observe(List<Observer<T>> list, Observer<T> observer, boolean register) {
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    public static synchronized String account() {
        return account;
    }

    // ======================== 登录 ========================

    public static AbortableFuture<LoginInfo> login(LoginInfo info) {
        AbortableFuture<LoginInfo> future = new AbortableFuture<>();
        int code;
        try {
            // Checks the accid and token against the app server's user rows rather than the IM
            // cloud; a mismatch gives 302, and a server that can't be read gives 408.
            code = checkAccount(info.getAccount(), info.getToken()) ? 200 : 302;
        } catch (RuntimeException e) {
            // 应用服务未启动，无从核对
            code = 408;
        }
        List<IMMessage> pending = null;
        synchronized (NimHub.class) {
            if (code == 200) {
                account = info.getAccount();
                pending = inbox.remove(account);
            }
            // Any failure, a 408 as well, becomes PWD_ERROR, whose wontAutoLogin is true.
            setStatus(code == 200 ? StatusCode.LOGINED : StatusCode.PWD_ERROR);
        }
        future.finish(code, info, null);
        if (pending != null) {
            deliver(pending);
        }
        return future;
    }

    private static boolean checkAccount(String accid, String token) {
        if (accid == null || token == null) {
            return false;
        }
        JSONArray users = stubserver.AppServer.rows("user");
        for (int i = 0; i < users.size(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (accid.equals(user.getString("accid")) && token.equals(user.getString("token"))) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void logout() {
        account = null;
        status = StatusCode.LOGOUT;
    }

    /** 重新开始：登出，忘掉各会话记录、待收消息和观察者（测试之间用） */
    public static synchronized void reset() {
        logout();
        history.clear();
        inbox.clear();
        receiveObservers.clear();
        statusObservers.clear();
        customObservers.clear();
        onlineObservers.clear();
    }

    private static void setStatus(final StatusCode code) {
        status = code;
        for (final Observer<StatusCode> observer : new ArrayList<>(onlineObservers)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(code);
                }
            });
        }
    }

    // ======================== 消息 ========================

    private static String sessionKey(String me, String sessionId, SessionTypeEnum type) {
        if (type == SessionTypeEnum.Team) {
            return "team:" + sessionId;
        }
        return me.compareTo(sessionId) < 0 ? "p2p:" + me + "|" + sessionId : "p2p:" + sessionId + "|" + me;
    }

    public static InvocationFuture<Void> send(IMMessage message) {
        InvocationFuture<Void> future = new InvocationFuture<>();
        String me = account();
        if (me == null) {
            future.finish(1000, null, null);
            return future;
        }
        message.fromAccount = me;
        message.time = System.currentTimeMillis();
        if (message.attachment instanceof FileAttachment) {
            try {
                store((FileAttachment) message.attachment, message.uuid);
                message.attachStatus = AttachStatusEnum.transferred;
            } catch (IOException e) {
                message.attachStatus = AttachStatusEnum.fail;
                future.finish(0, null, e);
                return future;
            }
        }
        IMMessage sent = message.viewFor(me);
        synchronized (NimHub.class) {
            String key = sessionKey(me, message.sessionId, message.sessionType);
            List<IMMessage> list = history.get(key);
            if (list == null) {
                list = new ArrayList<>();
                history.put(key, list);
            }
            list.add(sent);
        }
        future.finish(200, null, null);
        // A P2P message to another account waits in its inbox and reaches that account's observers
        // only when it next logs in through this hub; a message to oneself is delivered at once.
        if (message.sessionType == SessionTypeEnum.P2P) {
            String to = message.sessionId;
            if (to.equals(me)) {
                List<IMMessage> one = new ArrayList<>();
                one.add(sent.viewFor(to));
                deliver(one);
            } else {
                synchronized (NimHub.class) {
                    List<IMMessage> box = inbox.get(to);
                    if (box == null) {
                        box = new ArrayList<>();
                        inbox.put(to, box);
                    }
                    box.add(sent);
                }
            }
        }
        if (message.attachment != null) {
            notifyStatus(message);
        }
        return future;
    }

    /** 附件“上传”：复制到存储目录，地址为复制件的 file 地址 */
    private static void store(FileAttachment attachment, String uuid) throws IOException {
        File dir = new File(System.getProperty("nim.store",
                new File(NIMClient.getContext().getFilesDir(), "nim").getPath()));
        dir.mkdirs();
        File src = new File(attachment.path);
        String name = src.getName();
        File copy = new File(dir, uuid + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
        Files.copy(src.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        attachment.url = Uri.fromFile(copy).toString();
    }

    private static void deliver(final List<IMMessage> messages) {
        final String me = account();
        final List<IMMessage> views = new ArrayList<>();
        for (IMMessage m : messages) {
            views.add(m.viewFor(me));
        }
        for (final Observer<List<IMMessage>> observer : snapshot(receiveObservers)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(views);
                }
            });
        }
        for (IMMessage m : views) {
            if (m.attachment != null) {
                notifyStatus(m);
            }
        }
    }

    private static void notifyStatus(final IMMessage message) {
        for (final Observer<IMMessage> observer : snapshot(statusObservers)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    observer.onEvent(message);
                }
            });
        }
    }

    private static synchronized <T> List<T> snapshot(List<T> list) {
        return new ArrayList<>(list);
    }

    /** 从锚点时间往前（或往后）到 toTime 的会话消息，至多 limit 条，新的在前 */
    public static InvocationFuture<List<IMMessage>> history(IMMessage anchor, long toTime, int limit, QueryDirectionEnum direction) {
        InvocationFuture<List<IMMessage>> future = new InvocationFuture<>();
        String me = account();
        if (me == null) {
            future.finish(1000, null, null);
            return future;
        }
        List<IMMessage> result = new ArrayList<>();
        synchronized (NimHub.class) {
            List<IMMessage> list = history.get(sessionKey(me, anchor.getSessionId(), anchor.getSessionType()));
            if (list != null) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    IMMessage m = list.get(i);
                    boolean in = direction == QueryDirectionEnum.QUERY_OLD
                            ? m.time <= anchor.time && (toTime <= 0 || m.time >= toTime)
                            : m.time >= anchor.time && (toTime <= 0 || m.time <= toTime);
                    if (in) {
                        result.add(m.viewFor(me));
                    }
                }
            }
        }
        if (direction == QueryDirectionEnum.QUERY_NEW) {
            java.util.Collections.reverse(result);
        }
        future.finish(200, new ArrayList<>(result.subList(0, Math.min(limit, result.size()))), null);
        return future;
    }

    public static synchronized void clearHistory(String sessionId, SessionTypeEnum type) {
        if (account != null) {
            history.remove(sessionKey(account, sessionId, type));
        }
    }
}
