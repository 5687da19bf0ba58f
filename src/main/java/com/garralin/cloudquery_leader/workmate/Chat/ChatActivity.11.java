/*
 * Sends voice and image messages from a chat screen through the NIM SDK's MsgService, and shows
 * each one in the list before the send completes. Each send method adds a temporary ChatMessage to
 * chatList, refreshes chatAdapter and scrolls down. It then builds an IMMessage for a P2P or Team
 * session, chosen by m_ChatType, and attaches a remote extension map with sender and recipient
 * fields. When the send succeeds, the callback swaps the temporary entry for one rebuilt from the
 * sent IMMessage and stores a ChatBasic session summary and the current avatar through
 * ChatDbManager. On failure or exception it removes the temporary entry and shows a toast.
 * m_ChatType, the sender fields, m_personal and m_workGroup must be set before either method runs.
 */
package com.garralin.cloudquery_leader.workmate.Chat;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat screen whose message list is drawn by chatAdapter from chatList; both send methods read and
 * change that list from the calling thread and again from the SDK callbacks.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * May be null, so every refresh in this class checks it before calling setChatList.
     */
    private ChatAdapter chatAdapter;
    /**
     * 消息体
     */
    private List<ChatMessage> chatList = new ArrayList<>();

    /**
     * The sender's own identity; it goes into every remote extension as userId, and
     * updateAllMessageIconByUserId uses it as the key after a successful send.
     */
    private String userId;
    private String username;
    /**
     * Sent as userIconUrl in the extension and set on each temporary message; after a send
     * succeeds it is also written onto this user's stored messages.
     */
    private String userIconUrl;

    // 相差1分钟以内的消息在界面上不显示时间戳
    public static int TIME_SHOW = 1 * 60 * 1000;

    /**
     * 聊天类型，1代表p2p，2代表群聊
     */
    private int m_ChatType;
    /**
     * Matches m_ChatType value 1 and the ChatBasic type for single chats; team chats use the
     * literal 2 throughout.
     */
    public static final int P2P = 1;

    /**
     * Re-enabled in both failure callbacks so the user can try again.
     */
    private Button bt_send;

    /**
     * The peer in a single chat; its accid is the session id when m_ChatType is 1, and its id,
     * name and icon fill the userIdTo, userNameTo and userIconUrlTo keys.
     */
    private Personal m_personal = new Personal();
    /**
     * The group in a team chat; its accid is the session id when m_ChatType is 2, and its name and
     * workId fill the name and workId keys.
     */
    private WorkGroup m_workGroup = new WorkGroup();

    /**
     * 发送语音
     */
    private void sendAudioMsg(final String path) {
        // A temporary entry is shown at once so the user sees the message while it is still
        // sending; every exit path below removes this same object from chatList.
        final ChatMessage chatMessageTmp = new ChatMessage();
        chatMessageTmp.setUserType(1);
        chatMessageTmp.setTime(System.currentTimeMillis());
        // 103 marks only this temporary entry; after a successful send the entry takes its content
        // type from the SDK message type value instead.
        chatMessageTmp.setMsgContentType(103);
        chatMessageTmp.setContent("[图片]");

        //是否显示时间
        if (chatList.size() != 0) {
            // The gap test is strict. If the last message is at time t and now is t+90000 ms, then
            // 90000 > 60000 and the timestamp shows. At exactly t+60000 it stays hidden.
            if (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() >
                    TIME_SHOW) {
                chatMessageTmp.setShowTime(true);
            } else {
                chatMessageTmp.setShowTime(false);
            }
        } else {
            // With an empty list there is nothing to compare against, so the first message always
            // shows its time.
            chatMessageTmp.setShowTime(true);
        }
        // The random UUID is only for the temporary entry; the message built in onSuccess uses the
        // SDK message's own uuid instead.
        chatMessageTmp.setId(UUID.randomUUID().toString());
        chatMessageTmp.setSessionId(m_personal.getAccid());
        chatMessageTmp.setType(m_ChatType);
        chatMessageTmp.setUserid(m_personal.getId());
        chatMessageTmp.setUsername(m_personal.getName());
        chatMessageTmp.setIconUrl(userIconUrl);
        chatList.add(chatMessageTmp);
        if (chatAdapter != null) {
            chatAdapter.setChatList(chatList);
        }
        scrollMyListViewToBottom();

        // If m_ChatType is neither 1 nor 2, both stay null and are passed to MessageBuilder as
        // they are.
        SessionTypeEnum ste = null;
        String sessionId = null;
        if (m_ChatType == 1) {
            ste = SessionTypeEnum.P2P;
            sessionId = m_personal.getAccid();
        } else if (m_ChatType == 2) {
            ste = SessionTypeEnum.Team;
            sessionId = m_workGroup.getAccid();
        }

        long timeLength;
        String md5 = null;

        File file = new File(path);
        // MediaPlayer.create returns null when it cannot prepare the file. In that case the
        // temporary entry is taken out again, a toast tells the user to retry, and nothing is
        // sent.
        MediaPlayer player = MediaPlayer.create(mContext, Uri.parse(path));
        if (player == null) {
            chatList.remove(chatMessageTmp);
            if (chatAdapter != null) {
                chatAdapter.setChatList(chatList);
            }
            ToastUtil.showMsgInCenterLong(mContext, "初始化音频文件失败，请重试");
            return;
        }
        // getDuration gives milliseconds. The player is released straight after, because it is
        // needed only to read the length.
        timeLength = player.getDuration();
        player.release();

        // MD5 of the recorded file itself; it travels in the extension as fileMD5, and the success
        // callback copies it onto the stored message.
        md5 = FileUtil.getMD5Three(path);
        //创建消息
        final IMMessage message = MessageBuilder.createAudioMessage(
                sessionId, // 聊天对象的 ID，如果是单聊，为用户帐号，如果是群聊，为群组 ID
                ste, // 聊天类型，单聊或群组
                file, // 音频文件
                timeLength// 录音时长
        );
        // The two maps differ by session type. A P2P map carries recipient keys (userIdTo,
        // userNameTo, userIconUrlTo), sets name to the sender's own name and adds timeLength. A
        // team map sets name to the group name and adds workId. For any other type no extension is
        // set.
        Map<String, Object> map = null;
        if (m_ChatType == 1) {
            map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", username);
            map.put("name", username);
            map.put("userIconUrl", userIconUrl);
            map.put("timeLength", timeLength);
            map.put("fileMD5", md5);

            map.put("userIdTo", m_personal.getId());
            map.put("userNameTo", m_personal.getName());
            map.put("userIconUrlTo", m_personal.getIconUrl());
            message.setRemoteExtension(map);
        } else if (m_ChatType == 2) {
            map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", username);
            map.put("userIconUrl", userIconUrl);
            map.put("name", m_workGroup.getName());
            map.put("workId", m_workGroup.getWorkId());
            map.put("fileMD5", md5);
            message.setRemoteExtension(map);   //消息拓展字段

        }

        // 发送消息
        NIMClient.getService(MsgService.class).sendMessage(message, false /*是否重新发送*/).setCallback(new RequestCallback<Void>() {
            // Runs when the SDK reports the send as done. The temporary entry is replaced by a new
            // ChatMessage whose URL, duration and local path come from the audio attachment the
            // SDK filled.
            @Override
            public void onSuccess(Void param) {
                chatList.remove(chatMessageTmp);
                ChatMessage msgContent = new ChatMessage();
                msgContent.setUserType(1);
                msgContent.setTime(System.currentTimeMillis());

                msgContent.setMsgContentType(message.getMsgType().getValue());

                // The cast holds because this message was built with createAudioMessage.
                AudioAttachment attachment = (AudioAttachment) message.getAttachment();
                msgContent.setImageUrl(attachment.getUrl());
                msgContent.setTimeLength(attachment.getDuration());
                msgContent.setLocalPath(attachment.getPath());
                msgContent.setContent(message.getMsgType().getSendMessageTip());
                // The placeholder has already been removed, so the gap is measured against the
                // message that came before it, not against the placeholder.
                if (chatList.size() != 0) {
                    // 判断该条消息是否设置是否显示时间
                    if (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() >
                            TIME_SHOW) {
                        msgContent.setShowTime(true);
                    } else {
                        msgContent.setShowTime(false);
                    }
                } else {
                    msgContent.setShowTime(true);
                }
                chatList.add(msgContent);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                scrollMyListViewToBottom();
                msgContent.setId(message.getUuid());
                msgContent.setSessionId(message.getSessionId());
                // Maps the SDK session type back to this screen's numbering: P2P becomes 1, and
                // anything else becomes 2.
                msgContent.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);

                // Session summary row for the chat list. Its id is the SDK session id, its time is
                // the send time in milliseconds as a string, and its type is 1 or 2.
                ChatBasic basic = new ChatBasic();
                basic.setId(message.getSessionId());
                basic.setTime(String.valueOf(System.currentTimeMillis()));
                basic.setType(message.getSessionType() == SessionTypeEnum.P2P ? P2P : 2);

                // The loop reads back the extension map built above. For audio, both fileMD5 and
                // timeLength are present, but only fileMD5 is read; the map has no widthHeight, so
                // that branch is not reached here.
                Map<String, Object> map = message.getRemoteExtension();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equals("fileMD5")) {
                            msgContent.setFileMD5((String) entry.getValue());
                        } else if (entry.getKey().equals("widthHeight")) {
                            // Goes through a string so that a Double, or any other value with a
                            // numeric text form, parses the same way.
                            msgContent.setWidthHeight(Double.parseDouble("" + entry.getValue()));
                        } else if (entry.getKey().equals("userId") && message.getSessionType() ==
                                SessionTypeEnum.Team) {
                            msgContent.setUserid((String) entry.getValue());
                        }

                        // This chain picks the fields that depend on session type, and continue
                        // skips the rest of the loop for keys that don't apply. For example, in
                        // P2P the key userNameTo with a name sets both the message's username and
                        // the session name, then reaches the final check below and moves on.
                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                msgContent.setUserid((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("userName")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                msgContent.setUsername((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("userNameTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                msgContent.setUsername((String) entry.getValue());
                                basic.setName((String) entry.getValue());
                            } else
                                continue;
                        } else if (entry.getKey().equals("name")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                basic.setName((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("workId")) {
                            // For team chats the session's chat id is the group's workId; for P2P
                            // it comes from userIdTo further down.
                            basic.setChatid((String) entry.getValue());
                        } else if (entry.getKey().equals("userIconUrl")) {
                            msgContent.setIconUrl((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userIconUrlTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setIconUrl((String) entry.getValue());
                            else
                                continue;
                        }

                        // Only a userIdTo key in a P2P chat gets this far with an effect: it
                        // becomes the session's chat id. Every other key simply moves to the next
                        // entry.
                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setChatid((String) entry.getValue());
                        } else {
                            continue;
                        }
                    }
                }
                // The rebuilt message becomes the session's last message before the row is saved.
                // After that, the sender's current avatar URL is applied to all stored messages
                // matching userId and user type 1. The shared strErr buffer is passed to both
                // database calls.
                basic.setLastChatMessage(msgContent);
                //更新数据库
                ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(basic, strErr);

                //将最新头像更新到数据库
                ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                        msgContent.getUserType(), userId, strErr);
            }

            // Takes the temporary entry out and refreshes the list. A group chat failing with code
            // 802 gets a message saying the group may have been dissolved; any other failure shows
            // its numeric code.
            @Override
            public void onFailed(int errcode) {
                chatList.remove(chatMessageTmp);
                if (chatAdapter != null) {
                    chatAdapter.setChatList(chatList);
                }
                bt_send.setEnabled(true);
                if (m_ChatType == 2 && errcode == 802) {
                    ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                } else {
                    Toast.makeText(ChatActivity.this, "发送失败！code_" + errcode, Toast.LENGTH_LONG).show();
                }
            }

            // Same rollback as onFailed, but the toast shows the exception's text instead of a
            // code.
            @Override
            public void onException(Throwable exception) {
                chatList.remove(chatMessageTmp);
                if (chatAdapter != null) {
                    chatAdapter.setChatList(chatList);
                }
                bt_send.setEnabled(true);

                Toast.makeText(ChatActivity.this, "发送失败！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 发送图片消息
     */
    private void sendImgMsg(final String path) {
        //消息体设置
        final ChatMessage chatMessageTmp = new ChatMessage();
        // Same temporary-entry pattern as the voice send, with content type 101 and the same
        // timestamp gap rule.
        chatMessageTmp.setUserType(1);
        chatMessageTmp.setTime(System.currentTimeMillis());
        chatMessageTmp.setMsgContentType(101);
        chatMessageTmp.setContent("[图片]");

        //是否显示时间
        if (chatList.size() != 0) {
            if (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() >
                    TIME_SHOW) {
                chatMessageTmp.setShowTime(true);
            } else {
                chatMessageTmp.setShowTime(false);
            }
        } else {
            chatMessageTmp.setShowTime(true);
        }
        // Temporary id and fields for the temporary entry only; the entry shown after success is a
        // new object.
        chatMessageTmp.setId(UUID.randomUUID().toString());
        chatMessageTmp.setSessionId(m_personal.getAccid());
        chatMessageTmp.setType(m_ChatType);
        chatMessageTmp.setUserid(m_personal.getId());
        chatMessageTmp.setUsername(m_personal.getName());
        chatMessageTmp.setIconUrl(userIconUrl);
        chatList.add(chatMessageTmp);
        if (chatAdapter != null) {
            chatAdapter.setChatList(chatList);
        }
        scrollMyListViewToBottom();

        // The session type and id are chosen just as in sendAudioMsg; both stay null for any other
        // m_ChatType.
        SessionTypeEnum ste = null;
        String sessionId = null;
        if (m_ChatType == 1) {
            ste = SessionTypeEnum.P2P;
            sessionId = m_personal.getAccid();
        } else if (m_ChatType == 2) {
            ste = SessionTypeEnum.Team;
            sessionId = m_workGroup.getAccid();
        }

        // The message is built from the original file, but its uuid also names the local copy
        // below, so the copy and the message can be matched later.
        IMMessage message = MessageBuilder.createImageMessage(sessionId, ste, new File(path), "【图片】");
        // 创建本地消息存储文件夹
        String dir = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator;
        // Creates the pic folder under the chat data directory when it is missing. The result of
        // mkdirs is not checked here; the copy step right after is the check that counts.
        File file = new File(dir);
        if (!file.exists())
            file.mkdirs();
        // 复制图片到本地
        String newpath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator + message.getUuid() + ".jpg";
        // The copy goes to CHAT_DB_DIR_PATH/pic/<uuid>.jpg. If copyFile returns false, the
        // temporary entry is removed, a toast asks the user to retry, and the message is never
        // sent.
        if (!FileUtil.copyFile(path, newpath)) {
            chatList.remove(chatMessageTmp);
            if (chatAdapter != null) {
                chatAdapter.setChatList(chatList);
            }
            ToastUtil.showMsgInCenterLong(mContext, "抱歉，复制图片文件失败，请重试");
            return;
        }
        // 计算newpath的MD5值
        String md5 = FileUtil.getMD5Three(newpath);

        // 获取图片的宽高
        double widthHeight = 0.0;
        // With inJustDecodeBounds set, decodeFile only reads the image size into options and keeps
        // no pixels. The MD5 above is also taken from the copy, not from the original file.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(newpath, options);
        int height = options.outHeight;
        int width = options.outWidth;
        // The ratio is width over height. A 1920×1080 image gives about 1.778, and a 1080×1920 one
        // gives 0.5625. If either side is 0, the value stays 0.0.
        if (width != 0 && height != 0) {
            widthHeight = 1.0 * width / height;
        }

        // Same keys as the voice map, except there is no timeLength and widthHeight is added, so
        // the receiving side can size the image before it loads.
        Map<String, Object> map = null;
        if (m_ChatType == 1) {
            map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", username);
            map.put("name", username);
            map.put("userIconUrl", userIconUrl);
            map.put("fileMD5", md5);
            map.put("widthHeight", widthHeight);

            map.put("userIdTo", m_personal.getId());
            map.put("userNameTo", m_personal.getName());
            map.put("userIconUrlTo", m_personal.getIconUrl());
            message.setRemoteExtension(map);
        } else if (m_ChatType == 2) {
            map = new HashMap<>();
            map.put("userId", userId);
            map.put("userName", username);
            map.put("userIconUrl", userIconUrl);
            map.put("name", m_workGroup.getName());
            map.put("workId", m_workGroup.getWorkId());

            map.put("fileMD5", md5);
            map.put("widthHeight", widthHeight);
            message.setRemoteExtension(map);   //消息拓展字段

        }
        NIMClient.getService(MsgService.class).sendMessage(message, false /*是否重新发送*/).setCallback(new RequestCallback<Void>() {
            // Rebuilds the entry using the remote URL from ImageAttachment and a fixed image
            // label; the local path it gets is the copy made before sending.
            @Override
            public void onSuccess(Void param) {
                chatList.remove(chatMessageTmp);
                ChatMessage msgContent = new ChatMessage();
                msgContent.setUserType(1);
                msgContent.setTime(System.currentTimeMillis());
                msgContent.setMsgContentType(message.getMsgType().getValue());
                msgContent.setImageUrl(((ImageAttachment) message.getAttachment()).getUrl());
                msgContent.setContent("[图片]");
                // The timestamp decision is made again after the temporary entry is gone, with the
                // same 60-second rule.
                if (chatList.size() != 0) {
                    // 判断该条消息是否设置是否显示时间
                    if (System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() >
                            TIME_SHOW) {
                        msgContent.setShowTime(true);
                    } else {
                        msgContent.setShowTime(false);
                    }
                } else {
                    msgContent.setShowTime(true);
                }

                chatList.add(msgContent);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                scrollMyListViewToBottom();

                msgContent.setId(message.getUuid());
                msgContent.setSessionId(message.getSessionId());
                // P2P maps to 1 and anything else to 2, as in the voice callback.
                msgContent.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
                ChatBasic basic = new ChatBasic();
                basic.setId(message.getSessionId());
                basic.setTime(String.valueOf(System.currentTimeMillis()));
                basic.setType(message.getSessionType() == SessionTypeEnum.P2P ? P2P : 2);

                // Rebuilds the same uuid-based path used for the copy, so it points to the file
                // made before sending as long as CHAT_DB_DIR_PATH has not changed.
                msgContent.setLocalPath(SurveyApp.CHAT_DB_DIR_PATH + File.separator + "pic" + File.separator + message.getUuid() + ".jpg");

                // The same parsing as in the voice callback. Here the widthHeight branch does run,
                // turning the stored Double back into the message's aspect ratio.
                Map<String, Object> map = message.getRemoteExtension();
                if (map != null) {
                    for (Map.Entry<String, Object> entry : map.entrySet()) {
                        if (entry.getKey().equals("fileMD5")) {
                            msgContent.setFileMD5((String) entry.getValue());
                        } else if (entry.getKey().equals("widthHeight")) {
                            msgContent.setWidthHeight(Double.parseDouble("" + entry.getValue()));
                        } else

                        if (entry.getKey().equals("userId") && message.getSessionType() ==
                                SessionTypeEnum.Team) {
                            msgContent.setUserid((String) entry.getValue());
                        }

                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                msgContent.setUserid((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("userName")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                msgContent.setUsername((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("userNameTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                msgContent.setUsername((String) entry.getValue());
                                basic.setName((String) entry.getValue());
                            } else
                                continue;
                        } else if (entry.getKey().equals("name")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                basic.setName((String) entry.getValue());
                            else
                                continue;
                        } else if (entry.getKey().equals("workId")) {
                            basic.setChatid((String) entry.getValue());
                        } else if (entry.getKey().equals("userIconUrl")) {
                            msgContent.setIconUrl((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userIconUrlTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setIconUrl((String) entry.getValue());
                            else
                                continue;
                        }

                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setChatid((String) entry.getValue());
                        } else {
                            continue;
                        }
                    }
                }

                // Saves the session summary with this image as its last message, then updates the
                // sender's avatar on stored messages, both through ChatDbManager.
                basic.setLastChatMessage(msgContent);
                //更新数据库
                ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(basic, strErr);
                //将最新头像更新到数据库
                ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl,
                        msgContent.getUserType(), userId, strErr);
            }

            // Rollback on a failed send: the temporary entry is removed, the send button is
            // re-enabled, and a toast shows either the dissolved-group message for code 802 in a
            // team chat or the raw code.
            @Override
            public void onFailed(int errcode) {
                chatList.remove(chatMessageTmp);
                if (chatAdapter != null) {
                    chatAdapter.setChatList(chatList);
                }
                bt_send.setEnabled(true);

                if (m_ChatType == 2 && errcode == 802) {
                    ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                } else {
                    Toast.makeText(ChatActivity.this, "发送失败！code_" + errcode, Toast.LENGTH_LONG).show();
                }
            }

            // Rollback on an exception during sending, with the exception's text shown to the
            // user.
            @Override
            public void onException(Throwable exception) {
                chatList.remove(chatMessageTmp);
                if (chatAdapter != null) {
                    chatAdapter.setChatList(chatList);
                }
                bt_send.setEnabled(true);

                Toast.makeText(ChatActivity.this, "发送失败！exception_" + exception.toString(), Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * One buffer shared by both success callbacks and passed into every ChatDbManager call in this
     * class.
     */
    StringBuffer strErr = new StringBuffer();

}
