/*
 * Plain serializable record for one conversation row with no logic: each private field has a
 * matching getter and setter, and any value, null included, is stored as given.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import java.io.Serializable;

/**
 * 会话（最近聊天列表的一项），保存在本地聊天库中
 */
public class ChatBasic implements Serializable {

    private String id;                      //会话id，单聊为对方云信账号，群聊为云信群id
    private String chatid;                  //对方用户id或工作组id
    private String name;                    //会话名称
    private String iconUrl;                 //头像
    private int type;                       //会话类型 1单聊 2群聊
    /**
     * Kept as a String of milliseconds, unlike ChatMessage's Long time, so it must be parsed
     * before numeric comparison.
     */
    private String time;                    //最后更新时间，毫秒
    /**
     * Not derived from the stored messages here; callers set it directly.
     */
    private int redNum;                     //未读消息数
    private int isIgnoreNotify;             //消息提醒类型，同云信TeamMessageNotifyTypeEnum的值
    private long topTime;                   //置顶时间，0为未置顶
    /**
     * Serialized along with this object, which works because ChatMessage is also Serializable.
     */
    private ChatMessage lastChatMessage;    //最后一条消息
    /**
     * Not transient, so serialization carries this selection flag along with the stored fields.
     */
    private boolean chosen;                 //分享时的选择状态

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatid() {
        return chatid;
    }

    public void setChatid(String chatid) {
        this.chatid = chatid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getRedNum() {
        return redNum;
    }

    public void setRedNum(int redNum) {
        this.redNum = redNum;
    }

    public int getIsIgnoreNotify() {
        return isIgnoreNotify;
    }

    public void setIsIgnoreNotify(int isIgnoreNotify) {
        this.isIgnoreNotify = isIgnoreNotify;
    }

    public long getTopTime() {
        return topTime;
    }

    public void setTopTime(long topTime) {
        this.topTime = topTime;
    }

    public ChatMessage getLastChatMessage() {
        return lastChatMessage;
    }

    public void setLastChatMessage(ChatMessage lastChatMessage) {
        this.lastChatMessage = lastChatMessage;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
