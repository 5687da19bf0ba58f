// Stand-in for the NetEase IM SDK message builder: text, picture, voice, video and empty anchor
// messages, addressed to an account or a team.
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MessageBuilder {

    private static IMMessage create(String sessionId, SessionTypeEnum sessionType, MsgTypeEnum type, String content) {
        IMMessage message = new IMMessage();
        message.sessionId = sessionId;
        message.sessionType = sessionType;
        message.msgType = type;
        message.content = content;
        message.time = System.currentTimeMillis();
        return message;
    }

    private static IMMessage withFile(IMMessage message, FileAttachment attachment, File file) {
        attachment.path = file.getAbsolutePath();
        message.attachment = attachment;
        return message;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum sessionType, String text) {
        return create(sessionId, sessionType, MsgTypeEnum.text, text);
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum sessionType, File file, String displayName) {
        return withFile(create(sessionId, sessionType, MsgTypeEnum.image, displayName), new ImageAttachment(), file);
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration) {
        AudioAttachment attachment = new AudioAttachment();
        attachment.duration = duration;
        return withFile(create(sessionId, sessionType, MsgTypeEnum.audio, MsgTypeEnum.audio.getSendMessageTip()), attachment, file);
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum sessionType, File file, long duration,
                                               int width, int height, String displayName) {
        VideoAttachment attachment = new VideoAttachment();
        attachment.duration = duration;
        attachment.width = width;
        attachment.height = height;
        return withFile(create(sessionId, sessionType, MsgTypeEnum.video, displayName), attachment, file);
    }

    /** 仅作历史查询的锚点：不发送 */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum sessionType, long time) {
        IMMessage message = create(sessionId, sessionType, MsgTypeEnum.undef, null);
        message.time = time;
        return message;
    }
}
