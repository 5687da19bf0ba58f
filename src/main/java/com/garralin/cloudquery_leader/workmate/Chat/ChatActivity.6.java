/*
 * Turns a batch of IM SDK messages into local ChatMessage records, saves them, and refreshes the
 * open chat screen. A message is skipped if its uuid is already stored, if it is outgoing but not
 * sent by the logged-in account, or if its remote extension gives no user id or user name. The
 * remaining records are sorted by time, flagged for timestamp display, and saved one by one. If
 * the batch belongs to the conversation described by m_ChatType, m_personal and m_workGroup and
 * that conversation has no ChatBasic row yet, one is created. Finally initData runs on the UI
 * thread.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.text.TextUtils;
import android.view.View;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Handling of incoming chat messages: converting them into local chat records,
 * saving them, and refreshing the screen afterwards.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Compared with m_ChatType; 1 is also the code written to ChatMessage.type for P2P sessions,
     * so the two codings line up.
     */
    public static final int P2P = 1;

    /**
     * Decides whether onMessageIncoming reads the current conversation's id and name from
     * m_personal or from m_workGroup.
     */
    private int m_ChatType; // 1私聊2群聊
    /**
     * Used only when m_ChatType == P2P; supplies the chat id, name and icon url.
     */
    private Personal m_personal = new Personal();
    private WorkGroup m_workGroup = new WorkGroup();

    /**
     * Error buffer shared by every saveMessage and saveBasic call; nothing here clears it, so text
     * builds up across batches.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Gives the logged-in account, which outgoing messages must match.
     */
    private SurveyApp mApp;

    /**
     * Gap of 60000 ms; a message shows its timestamp only when it follows the previous one by more
     * than this.
     */
    public static int TIME_SHOW = 1000 * 60;

    /**
     * Runs in three phases: filter and convert, then sort and save, then create the conversation
     * row and reload. An empty input or a batch where every message is filtered out saves nothing
     * and does not reload.
     */
    private void onMessageIncoming(List<IMMessage> messages) {
        // 查询数据库来判断是否接受数据是否重复
        List<ChatMessage> list = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            // The uuid serves as the record id, so messages already in the database are skipped
            // and never saved twice.
            if (!ChatDbManager.getInstance(mContext).checkMessageExit(messages.get(i).getUuid())) {
                ChatMessage cm = new ChatMessage();
                // Outgoing branch; the record gets userType 1, while the incoming branch below
                // uses 0.
                if (messages.get(i).getDirect() == MsgDirectionEnum.Out) { // 给自己发
                    // Without a logged-in account id, no outgoing message can be matched, so it is
                    // dropped.
                    if (mApp.getMyAccount() == null || mApp.getMyAccount().accid == null) {
                        continue;
                    }
                    if (!messages.get(i).getFromAccount().equals(mApp.getMyAccount().accid)) {
                        continue;
                    }
                    // 发信人为当前登录人
                    cm.setUserType(1);
                    // The SDK enum's int value is stored and compared against the image, video and
                    // audio values. Each of those branches casts the attachment to the matching
                    // attachment class.
                    cm.setMsgContentType(messages.get(i).getMsgType().getValue());
                    if (cm.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                        // 处理原始图片
                        cm.setImageUrl(((ImageAttachment) messages.get(i).getAttachment()).getUrl());
                        // The media URL goes into imageUrl, and a fixed label becomes the content
                        // so previews show text rather than an empty body.
                        cm.setContent("[图片]");
                    } else if (cm.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                        cm.setImageUrl(((VideoAttachment) messages.get(i).getAttachment()).getUrl());
                        cm.setContent("[视频]");
                    } else if (cm.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
                        // Audio keeps the remote url, the duration and the local path, which
                        // playback needs.
                        AudioAttachment flie = (AudioAttachment) messages.get(i).getAttachment();
                        cm.setImageUrl(flie.getUrl());
                        cm.setTimeLength(flie.getDuration());
                        cm.setLocalPath(flie.getPath());
                        cm.setContent(MsgTypeEnum.audio.getSendMessageTip());
                    } else {
                        cm.setContent(messages.get(i).getContent());
                    }
                    cm.setSessionId(messages.get(i).getSessionId());
                    cm.setTime(messages.get(i).getTime());
                    cm.setId(messages.get(i).getUuid());

                    // 1 for P2P sessions and 2 for any other session type, the same coding as
                    // m_ChatType.
                    cm.setType(messages.get(i).getSessionType() == SessionTypeEnum.P2P ? 1 : 2);

                    // The sender's identity and share data come only from this map. Without userId
                    // and userName the record is dropped further down.
                    Map<String, Object> ext = messages.get(i).getRemoteExtension();
                    if(ext!=null )
                    {
                        for (Map.Entry<String, Object> entry : ext.entrySet()) {
                            if(entry.getKey().equals("userId")){
                                cm.setUserid(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("userName")){
                                cm.setUsername(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("shareJson")){
                                cm.setShareJson(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("shareType")){
                                cm.setShareType(StringUtil.getInt(String.valueOf(entry.getValue()), 0));
                            }else if (entry.getKey().equals("shareId")){
                                cm.setShareId(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("timeLength")){
                                // The entries are applied after the attachment fields, so a
                                // "timeLength" entry replaces the audio duration set above.
                                cm.setTimeLength(StringUtil.getLong(String.valueOf(entry.getValue())));
                            }else if (entry.getKey().equals("fileMD5")){
                                cm.setFileMD5(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("widthHeight")){
                                cm.setWidthHeight(StringUtil.getDouble(String.valueOf(entry.getValue()), 0));
                            }else if (entry.getKey().equals("userIconUrl")){
                                cm.setIconUrl(String.valueOf(entry.getValue()));
                            }
                        }
                    }
                } else { // 收到的信息
                    // Incoming branch: the same mapping with userType 0 and no account check.
                    cm.setUserType(0);
                    cm.setMsgContentType(messages.get(i).getMsgType().getValue());
                    if (cm.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                        // 处理原始图片
                        cm.setImageUrl(((ImageAttachment) messages.get(i).getAttachment()).getUrl());
                        cm.setContent("[图片]");
                    } else if (cm.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                        cm.setImageUrl(((VideoAttachment) messages.get(i).getAttachment()).getUrl());
                        cm.setContent("[视频]");
                    } else if (cm.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
                        AudioAttachment flie = (AudioAttachment) messages.get(i).getAttachment();
                        cm.setImageUrl(flie.getUrl());
                        cm.setTimeLength(flie.getDuration());
                        cm.setLocalPath(flie.getPath());
                        cm.setContent(MsgTypeEnum.audio.getSendMessageTip());
                    } else {
                        cm.setContent(messages.get(i).getContent());
                    }
                    cm.setSessionId(messages.get(i).getSessionId());
                    cm.setTime(messages.get(i).getTime());
                    cm.setType(messages.get(i).getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
                    cm.setId(messages.get(i).getUuid());

                    Map<String, Object> ext = messages.get(i).getRemoteExtension();
                    if(ext!=null )
                    {
                        for (Map.Entry<String, Object> entry : ext.entrySet()) {
                            if(entry.getKey().equals("userId")){
                                cm.setUserid(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("userName")){
                                cm.setUsername(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("shareJson")){
                                cm.setShareJson(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("shareType")){
                                cm.setShareType(StringUtil.getInt(String.valueOf(entry.getValue()), 0));
                            }else if (entry.getKey().equals("shareId")){
                                cm.setShareId(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("timeLength")){
                                cm.setTimeLength(StringUtil.getLong(String.valueOf(entry.getValue())));
                            }else if (entry.getKey().equals("fileMD5")){
                                cm.setFileMD5(String.valueOf(entry.getValue()));
                            }else if (entry.getKey().equals("widthHeight")){
                                cm.setWidthHeight(StringUtil.getDouble(String.valueOf(entry.getValue()), 0));
                            }else if (entry.getKey().equals("userIconUrl")){
                                cm.setIconUrl(String.valueOf(entry.getValue()));
                            }
                        }
                    }
                }
                // The check runs after both branches, so it applies equally to sent and received
                // messages.
                if(TextUtils.isEmpty(cm.getUserid()) || TextUtils.isEmpty(cm.getUsername()))
                    continue;
                list.add(cm);
            }
        }
        if (list.size() > 0) {


            // Sorts by time, oldest first. Equal times compare as 0, so their relative order is
            // whatever the sort leaves it.
            Collections.sort(list, new Comparator<ChatMessage>() {
                @Override
                public int compare(ChatMessage t0, ChatMessage t1) {

                    return Objects.equals(t0.getTime(), t1.getTime()) ? 0 : t0.getTime()<t1.getTime() ? -1 : 1;
                }
            });

            for (int i = 0; i < list.size(); i++) {

                // Example: times 0, 30000, 100000 give true, false (a gap of 30000 is not more
                // than 60000), then true (a gap of 70000). i == 0 short-circuits, so index -1 is
                // never read. Gaps are measured only within this batch, so its first message
                // always shows a time.
                list.get(i).setShowTime(i == 0 || ((list.get(i).getTime() - list.get(i - 1).getTime()) > TIME_SHOW));

                // Saved oldest first, each with its showTime flag already set.
                ChatDbManager.getInstance(mContext).saveMessage(list.get(i), strErr);
            }

            String chatId;
            String chatName;
            // Stays null for group chats; only the P2P branch sets it.
            String iconUrl = null;
            // Gets the id and name of the conversation currently on screen.
            if (m_ChatType == P2P) {
                chatId = m_personal.getAccid();
                chatName = m_personal.getName();
                iconUrl=m_personal.getIconUrl();
            } else {
                chatId = m_workGroup.getAccid();
                chatName = m_workGroup.getName();
            }
            // Only the first record's session is compared, and a ChatBasic row is created only
            // when that session is the open chat and none exists yet.
            if (TextUtils.equals(chatId, list.get(0).getSessionId())
                    && !ChatDbManager.getInstance(mContext).checkBasicExit(chatId)) {
                ChatBasic cb = new ChatBasic();
                cb.setId(list.get(0).getSessionId());
                cb.setChatid(chatId);
                // The last record is the newest after sorting, so its time becomes the
                // conversation time, stored as a string.
                cb.setTime(String.valueOf(list.get(list.size() - 1).getTime()));
                cb.setType(m_ChatType);
                cb.setName(chatName);
                cb.setIconUrl(iconUrl);
                ChatDbManager.getInstance(mContext).saveBasic(cb, strErr);
            }

            // initData is posted through ThreadUtil.runOnUiThread so the reload happens on the UI
            // thread; it runs only when at least one record was saved.
            ThreadUtil.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initData();
                }
            });
        }
    }


}
