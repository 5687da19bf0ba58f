// Stand-in for the NetEase IM SDK message: one record as the in-process hub keeps it, seen from
// the side that holds it (sessionId is the other account in a P2P chat, the team id in a team).
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.Map;
import java.util.UUID;

/**
 * A concrete class with public fields that NimHub writes directly, where the real SDK gives
 * IMMessage as an interface built only through MessageBuilder.
 */
public class IMMessage implements Cloneable {

    public String uuid = UUID.randomUUID().toString().replace("-", "");
    public String sessionId;
    public SessionTypeEnum sessionType;
    public String fromAccount;
    public MsgTypeEnum msgType;
    public String content;
    public long time;
    public MsgDirectionEnum direct = MsgDirectionEnum.Out;
    public MsgAttachment attachment;
    public AttachStatusEnum attachStatus = AttachStatusEnum.def;
    public Map<String, Object> remoteExtension;

    public String getUuid() {
        return uuid;
    }

    public String getSessionId() {
        return sessionId;
    }

    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    public String getContent() {
        return content;
    }

    public long getTime() {
        return time;
    }

    public MsgDirectionEnum getDirect() {
        return direct;
    }

    public MsgAttachment getAttachment() {
        return attachment;
    }

    public AttachStatusEnum getAttachStatus() {
        return attachStatus;
    }

    public Map<String, Object> getRemoteExtension() {
        return remoteExtension;
    }

    public void setRemoteExtension(Map<String, Object> remoteExtension) {
        this.remoteExtension = remoteExtension;
    }

    /** 给持有方 account 看的副本：方向与会话对象按他来定 */
    public IMMessage viewFor(String account) {
        try {
            IMMessage m = (IMMessage) clone();
            m.direct = account != null && account.equals(fromAccount) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
            if (sessionType == SessionTypeEnum.P2P && m.direct == MsgDirectionEnum.In) {
                m.sessionId = fromAccount;
            }
            return m;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
