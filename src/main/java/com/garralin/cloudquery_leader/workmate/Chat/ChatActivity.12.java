/*
 * Sends text and video chat messages through the NIM SDK, either to one person (chat type 1, P2P)
 * or to a work group (chat type 2, Team), and shows them in a list. Both send paths follow the
 * same steps: pick the recipient and session type from m_ChatType, build the message and attach a
 * remote-extension map with sender and recipient details, then send. On success they add a
 * ChatMessage to chatList, hand the list to chatAdapter, and save a ChatBasic session summary
 * through ChatDbManager. The video path first shows a placeholder entry and copies the file into a
 * video folder under CHAT_DB_DIR_PATH, named by the message UUID. The placeholder is swapped for
 * the sent entry on success and dropped on failure. start and startFrom open the activity with the
 * chat type, person and group as intent extras.
 */
package com.garralin.cloudquery_leader.workmate.Chat;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Activity for one conversation; m_ChatType, m_personal and m_workGroup select the target for
 * every send below.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {


    private Button bt_send;
    private EditText et_send;
    /**
     * Same value as chat type 1, which the send paths map to SessionTypeEnum.P2P; type 2 maps to
     * Team.
     */
    public static final int P2P = 1;
    private ChatAdapter chatAdapter;

    private String username;
    private String userId;
    private String userIconUrl;

    /**
     * 60000 ms. A new entry shows its timestamp when chatList is empty or the last entry is more
     * than this much older. For example, if the last entry is at t=0 and the new one is at
     * t=45000, then 45000 ≤ 60000 and no time is shown.
     */
    public static int TIME_SHOW = 1 * 60 * 1000;  //1分钟

    /**
     * Backing list for chatAdapter, passed again with setChatList after each add or remove in the
     * send callbacks.
     */
    private List<ChatMessage> chatList = new ArrayList<>();
    /**
     * Shared buffer that collects error text from both ChatDbManager calls in each success
     * callback; nothing here clears or reads it.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * 1 means a single chat and 2 a group chat; any other value leaves toId and the session type
     * null when a message is built.
     */
    private int m_ChatType;
    private Personal m_personal = new Personal();
    private WorkGroup m_workGroup = new WorkGroup();

    /**
     * Sends the text box content as a text message. The entry joins chatList only after the SDK
     * reports success, so a failed send leaves the list unchanged.
     */
    private void sendMessage() {

        // Whitespace-only input is ignored, but the text that is sent is the untrimmed content
        // read on the next line.
        if (et_send.getText().toString().trim().length() == 0) return;

        // Final so the async callback can compare it with the box and store it after the user may
        // have typed more.
        final String content = et_send.getText().toString();
        String toId = null;
        SessionTypeEnum SessionType = null;
        if (m_ChatType == 1) {
            toId = m_personal.getAccid();
            SessionType = SessionTypeEnum.P2P;
        } else if (m_ChatType == 2) {
            toId = m_workGroup.getAccid();
            SessionType = SessionTypeEnum.Team;

            //发送“解除禁言”时取消全员禁言
            if ("解除禁言".equals(content)) {
                // This team mute change is issued before the text is sent and its result is not
                // awaited; the text itself is still sent afterwards.
                NIMClient.getService(TeamService.class).muteAllTeamMember(m_workGroup.getAccid(), false);
            }
        }
        //创建文本消息
        IMMessage message = MessageBuilder.createTextMessage(
                toId,
                SessionType, // 聊天类型，单聊或群组
                content // 文本内容
        );

        // For a single chat the extension carries both sides (userIdTo, userNameTo, userIconUrlTo)
        // so the session row can be named after the recipient. For a group it carries the group
        // name and workId instead.
        if (m_ChatType == 1) {
            Map<String, Object> content2 = new HashMap<>();
            content2.put("userId", userId);
            content2.put("userName", username);
            content2.put("userIconUrl", userIconUrl);
            content2.put("name", username);
            content2.put("userIdTo", m_personal.getId());
            content2.put("userNameTo", m_personal.getName());
            content2.put("userIconUrlTo", m_personal.getIconUrl());
            message.setRemoteExtension(content2);
        } else if (m_ChatType == 2) {
            Map<String, Object> content2 = new HashMap<>();
            content2.put("userId", userId);
            content2.put("userName", username);
            content2.put("userIconUrl", userIconUrl);
            content2.put("name", m_workGroup.getName());
            content2.put("workId", m_workGroup.getWorkId());
            message.setRemoteExtension(content2);
        }
        // 发送消息，并注册回调
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onException(Throwable exception) {
                bt_send.setEnabled(true);
                Toast.makeText(ChatActivity.this, "发送失败！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(int code) {
                bt_send.setEnabled(true);
                // Only team sends single out code 802 for the group-dissolved hint; every other
                // code, and 802 in a single chat, is shown raw in a toast.
                if (m_ChatType == 2 && code == 802)
                    ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                else
                    Toast.makeText(ChatActivity.this, "发送失败！code_" + code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Void param) {

                ChatMessage chatMessage = new ChatMessage();
                // Both send paths use userType 1 for outgoing entries, and this value is passed on
                // to updateAllMessageIconByUserId below.
                chatMessage.setUserType(1);
                chatMessage.setTime(System.currentTimeMillis());
                // The stored text is the content that was sent, whatever the box holds now.
                chatMessage.setContent(content);
                // Compares with the last entry already in the list, so the TIME_SHOW rule runs
                // before this entry is added.
                if (chatList.size() == 0 || System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW) {
                    chatMessage.setShowTime(true);
                } else {
                    chatMessage.setShowTime(false);
                }
                chatList.add(chatMessage);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                scrollMyListViewToBottom();
                // Clears the box only if it still holds the sent text, so text typed while the
                // send was pending is kept.
                if (content.equals(et_send.getText().toString()))
                    et_send.setText("");

                // Ids are set after the entry is added; the list holds the same object, so the
                // entry sees them too.
                chatMessage.setId(message.getUuid());
                chatMessage.setSessionId(message.getSessionId());
                // Turns the SDK session type back into the 1 or 2 code that m_ChatType uses.
                chatMessage.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);

                ChatBasic basic = new ChatBasic();
                basic.setId(message.getSessionId());
                basic.setTime(String.valueOf(System.currentTimeMillis()));
                basic.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);

                //remoteExtension
                Map<String, Object> remoteExtension = message.getRemoteExtension();
                if (remoteExtension != null) {
                    // Key order in the map doesn't matter for most fields, because each key writes
                    // its own fields. In a single chat, userIdTo sets the entry's user id and the
                    // chat id, and userNameTo names both entry and session. In a group, userId and
                    // userName set the entry's sender, name sets the session name, and workId sets
                    // the chat id.
                    for (Map.Entry<String, Object> entry : remoteExtension.entrySet()) {
                        // Separate if, outside the chain below, so a userId key also goes on to
                        // the final else and skips the chat id assignment.
                        if (entry.getKey().equals("userId") && message.getSessionType() == SessionTypeEnum.Team)
                            chatMessage.setUserid((String) entry.getValue());

                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                chatMessage.setUserid((String) entry.getValue());
                            else continue;
                        } else if (entry.getKey().equals("userName")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                chatMessage.setUsername((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userNameTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                chatMessage.setUsername((String) entry.getValue());
                                basic.setName((String) entry.getValue());
                            }
                            continue;
                        } else if (entry.getKey().equals("name")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                basic.setName((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("workId")) {
                            //workId 只用于设置 chatid
                        } else if (entry.getKey().equals("userIconUrl")) {
                            chatMessage.setIconUrl((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userIconUrlTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setIconUrl((String) entry.getValue());
                            continue;
                        } else {
                            continue;
                        }

                        // Only two cases reach this line: userIdTo in a single chat and workId in
                        // any chat; every other key ends in continue.
                        basic.setChatid((String) entry.getValue());
                    }
                }
                basic.setLastChatMessage(chatMessage);
                // Saves or updates the session summary row, with this entry as its last message.
                ChatDbManager.getInstance(ChatActivity.this.getApplicationContext()).saveAndUpdateBasicFromDb(basic, strErr);
                // Updates every stored message from this user to the current icon URL.
                ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl, chatMessage.getUserType(), userId, strErr);
            }
        });
    }

    /**
     * Sends a video file. A placeholder is shown at once, the file is copied and sent, and on
     * success the placeholder is replaced by an entry that holds the uploaded URL and local path.
     */
    private void sendVideoMsg(String sourceFilePath) {
        // Final so the three callbacks can remove this exact object from chatList.
        final ChatMessage chatMessageTmp = new ChatMessage();
        chatMessageTmp.setUserType(1);
        chatMessageTmp.setTime(System.currentTimeMillis());
        //视频消息类型
        chatMessageTmp.setMsgContentType(102);
        chatMessageTmp.setContent("[视频]");
        if (chatList.size() == 0 || System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW) {
            chatMessageTmp.setShowTime(true);
        } else {
            chatMessageTmp.setShowTime(false);
        }

        // Random id for the placeholder only; the sent entry uses message.getUuid().
        chatMessageTmp.setId(UUID.randomUUID().toString());
        chatMessageTmp.setSessionId(m_personal.getAccid());
        chatMessageTmp.setType(m_ChatType);
        chatMessageTmp.setUserid(m_personal.getId());
        chatMessageTmp.setUsername(m_personal.getName());
        chatMessageTmp.setIconUrl(userIconUrl);

        chatList.add(chatMessageTmp);
        if (chatAdapter != null)
            chatAdapter.setChatList(chatList);
        scrollMyListViewToBottom();

        String toId = null;
        SessionTypeEnum SessionType = null;

        if (m_ChatType == 1) {
            toId = m_personal.getAccid();
            SessionType = SessionTypeEnum.P2P;
        } else if (m_ChatType == 2) {
            toId = m_workGroup.getAccid();
            SessionType = SessionTypeEnum.Team;
        }
        //创建视频消息 --1.计算视频文件参数，宽、高、时长 2.复制文件到 video 目录
        File file = new File(sourceFilePath);
        // MediaPlayer.create can return null when the file can't be opened. Together with the
        // catch, this means duration, width and height fall back to 0 instead of stopping the
        // send.
        MediaPlayer mp = null;
        try {
            mp = MediaPlayer.create(mContext, Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Duration in milliseconds as reported by MediaPlayer; it is sent both in the message and
        // as timeLength in the extension.
        long duration = mp == null ? 0 : mp.getDuration();
        int height = (mp == null ? 0 : mp.getVideoHeight());
        int weight = (mp == null ? 0 : mp.getVideoWidth());
        // Released right after the metadata is read, so the player is not held while the file is
        // copied and uploaded.
        if (mp != null) {
            mp.release();
        }

        IMMessage message = MessageBuilder.createVideoMessage(
                toId,
                SessionType, // 聊天类型，单聊或群组
                file,
                duration,
                weight,
                height,
                "【视频】"
        );
        //复制文件到固定文件夹
        String dirPath = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator;
        File dirFile = new File(dirPath);
        // Creates the video folder, with any parent folders, on first use.
        if (!dirFile.exists()) dirFile.mkdirs();
        // The copy is named by the message UUID so onSuccess can rebuild the same path from the
        // message alone.
        String root_path = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator + message.getUuid() + ".mp4";
        // If the copy fails, the placeholder is removed and the method returns without sending
        // anything.
        if (!FileUtil.copyFile(sourceFilePath, root_path)) {
            ToastUtil.showMsgInCenterLong(mContext, "抱歉，复制视频文件失败，请重试");
            chatList.remove(chatMessageTmp);
            if (chatAdapter != null)
                chatAdapter.setChatList(chatList);
            return;
        }
        // The hash is taken from the copied file, not the source, and goes into the extension as
        // fileMD5.
        String md5 = FileUtil.getMD5Three(root_path);
        // Width divided by height; for example, 1280×720 gives 1.777…. A zero dimension gives 0
        // rather than the Infinity or NaN that double division would produce.
        double widthHeight = weight == 0 || height == 0 ? 0 : (double) weight / (double) height;
        //拓展消息
        if (m_ChatType == 1) {
            Map<String, Object> content2 = new HashMap<>();
            content2.put("userId", userId);
            content2.put("userName", username);
            content2.put("userIconUrl", userIconUrl);
            content2.put("name", username);
            content2.put("timeLength", duration);
            content2.put("fileMD5", md5);
            content2.put("widthHeight", widthHeight);
            content2.put("userIdTo", m_personal.getId());
            content2.put("userNameTo", m_personal.getName());
            content2.put("userIconUrlTo", m_personal.getIconUrl());
            message.setRemoteExtension(content2);
        } else if (m_ChatType == 2) {
            Map<String, Object> content2 = new HashMap<>();
            content2.put("userId", userId);
            content2.put("userName", username);
            content2.put("userIconUrl", userIconUrl);
            content2.put("name", m_workGroup.getName());
            content2.put("workId", m_workGroup.getWorkId());
            content2.put("timeLength", duration);
            content2.put("fileMD5", md5);
            content2.put("widthHeight", widthHeight);
            message.setRemoteExtension(content2);
        }
        // 发送消息，并注册回调
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onException(Throwable exception) {
                // Both failure callbacks undo the placeholder so that only sent videos stay in the
                // list.
                chatList.remove(chatMessageTmp);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                bt_send.setEnabled(true);
                Toast.makeText(ChatActivity.this, "发送失败！exception_" + exception.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(int code) {
                chatList.remove(chatMessageTmp);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                bt_send.setEnabled(true);
                if (m_ChatType == 2 && code == 802)
                    ToastUtil.showMsgInCenterLong(ChatActivity.this, "发送失败！工作组可能已经被解散");
                else
                    Toast.makeText(ChatActivity.this, "发送失败！code_" + code, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Void param) {

                // The placeholder is removed before the TIME_SHOW check, so the new entry is
                // compared with the entry before it.
                chatList.remove(chatMessageTmp);

                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setUserType(1);
                chatMessage.setTime(System.currentTimeMillis());
                chatMessage.setMsgContentType(message.getMsgType().getValue());
                // The cast holds because the message was built by createVideoMessage; the URL is
                // read here, after sending has completed.
                chatMessage.setImageUrl(((VideoAttachment) message.getAttachment()).getUrl());
                chatMessage.setContent("[视频]");
                if (chatList.size() == 0 || System.currentTimeMillis() - chatList.get(chatList.size() - 1).getTime() > TIME_SHOW) {
                    chatMessage.setShowTime(true);
                } else {
                    chatMessage.setShowTime(false);
                }
                chatList.add(chatMessage);
                if (chatAdapter != null)
                    chatAdapter.setChatList(chatList);
                scrollMyListViewToBottom();

                chatMessage.setId(message.getUuid());
                chatMessage.setSessionId(message.getSessionId());
                chatMessage.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);

                ChatBasic basic = new ChatBasic();
                basic.setId(message.getSessionId());
                basic.setTime(String.valueOf(System.currentTimeMillis()));
                basic.setType(message.getSessionType() == SessionTypeEnum.P2P ? 1 : 2);
                //localPath: CHAT_DB_DIR_PATH/video/uuid.mp4
                String root_path = SurveyApp.CHAT_DB_DIR_PATH + File.separator + "video" + File.separator + message.getUuid() + ".mp4";
                chatMessage.setLocalPath(root_path);
                //remoteExtension
                Map<String, Object> remoteExtension = message.getRemoteExtension();
                if (remoteExtension != null) {
                    for (Map.Entry<String, Object> entry : remoteExtension.entrySet()) {

                        if (entry.getKey().equals("timeLength")) {
                            // Values are turned into text and then parsed, so any boxed number in
                            // the map gives a long; for example, 5000L becomes "5000" and then
                            // 5000.
                            chatMessage.setTimeLength(Long.parseLong(entry.getValue() + ""));
                        } else if (entry.getKey().equals("fileMD5")) {
                            chatMessage.setFileMD5((String) entry.getValue());
                        } else if (entry.getKey().equals("widthHeight")) {
                            chatMessage.setWidthHeight(Double.parseDouble(entry.getValue() + ""));
                        } else if (entry.getKey().equals("userId") && message.getSessionType() == SessionTypeEnum.Team)
                            chatMessage.setUserid((String) entry.getValue());

                        // Second chain, run for every key after the first one. The video-only keys
                        // (timeLength, fileMD5, widthHeight) and userId all go to its final else
                        // and continue, so only userIdTo and workId reach setChatid.
                        if (entry.getKey().equals("userIdTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                chatMessage.setUserid((String) entry.getValue());
                            else continue;
                        } else if (entry.getKey().equals("userName")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                chatMessage.setUsername((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userNameTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P) {
                                chatMessage.setUsername((String) entry.getValue());
                                basic.setName((String) entry.getValue());
                            }
                            continue;
                        } else if (entry.getKey().equals("name")) {
                            if (message.getSessionType() == SessionTypeEnum.Team)
                                basic.setName((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("workId")) {
                            //workId 只用于设置 chatid
                        } else if (entry.getKey().equals("userIconUrl")) {
                            chatMessage.setIconUrl((String) entry.getValue());
                            continue;
                        } else if (entry.getKey().equals("userIconUrlTo")) {
                            if (message.getSessionType() == SessionTypeEnum.P2P)
                                basic.setIconUrl((String) entry.getValue());
                            continue;
                        } else {
                            continue;
                        }

                        basic.setChatid((String) entry.getValue());
                    }
                }
                basic.setLastChatMessage(chatMessage);
                ChatDbManager.getInstance(ChatActivity.this.getApplicationContext()).saveAndUpdateBasicFromDb(basic, strErr);
                ChatDbManager.getInstance(mContext).updateAllMessageIconByUserId(userIconUrl, chatMessage.getUserType(), userId, strErr);
            }
        });
    }

    /**
     * Always passes "from" as false; use startFrom to choose its value.
     */
    public static void start(Context context, int chatType, Personal mPerson, WorkGroup workGroup) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle data = new Bundle();
        data.putInt("chatType", chatType);
        data.putSerializable("personal", mPerson);
        data.putSerializable("workGroup", workGroup);
        intent.putExtras(data);
        intent.putExtra("from", false);
        context.startActivity(intent);
    }

    /**
     * Same extras as start, with the caller choosing the boolean "from" extra.
     */
    public static void startFrom(Context context, int chatType, Personal mPerson, WorkGroup workGroup, boolean from) {
        Intent intent = new Intent(context, ChatActivity.class);
        Bundle data = new Bundle();
        data.putInt("chatType", chatType);
        data.putSerializable("personal", mPerson);
        data.putSerializable("workGroup", workGroup);
        intent.putExtras(data);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

}
