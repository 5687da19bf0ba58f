// Stand-in for the NetEase IM SDK message service, answered by the in-process NimHub.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimHub;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.List;

public class MsgService {

    public static final String MSG_CHATTING_ACCOUNT_NONE = "";

    /**
     * resend is ignored: a resent message is stored and delivered again as new, unlike the real
     * SDK's retry.
     */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        return NimHub.send(message);
    }

    public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
                                                                  QueryDirectionEnum direction, boolean persist) {
        return NimHub.history(anchor, toTime, limit, direction);
    }

    public void clearServerHistory(String sessionId, SessionTypeEnum sessionType, boolean sync) {
        NimHub.clearHistory(sessionId, sessionType);
    }

    /** 只影响通知栏提醒，这里不发提醒 */
    public void setChattingAccount(String account, SessionTypeEnum sessionType) {
    }
}
