/*
 * Plain serializable record for one chat message as kept in the local chat database, with no
 * logic: each private field has a getter and setter, and nothing is validated or defaulted beyond
 * Java's zero, false and null.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import java.io.Serializable;

/**
 * 聊天消息，保存在本地聊天库中
 */
public class ChatMessage implements Serializable {

    private String id;              //消息id（云信uuid）
    private String sessionId;       //会话id，单聊为对方云信账号，群聊为云信群id
    /**
     * Describes the session and is set independently of msgContentType, which describes the
     * payload.
     */
    private int type;               //会话类型 1单聊 2群聊
    /**
     * Only 0 and 1 are documented; an unset message defaults to 0, the other party.
     */
    private int userType;           //0对方发送 1我发送
    private String userid;          //发送人id
    private String username;        //发送人姓名
    private String iconUrl;         //发送人头像
    private int msgContentType;     //消息内容类型，云信消息类型或101图片、102视频、103语音
    private String content;         //文本内容
    private String imageUrl;        //图片、视频、语音的网络地址
    private String localPath;       //图片、视频、语音的本地路径
    /**
     * A boxed Long, unlike the primitive timeLength, so it can be null; unboxing getTime() into a
     * long then throws NullPointerException.
     */
    private Long time;              //发送时间，毫秒
    private long timeLength;        //语音、视频时长，毫秒
    private String fileMD5;         //文件MD5
    /**
     * Width divided by height; an unset message carries 0.
     */
    private double widthHeight;     //图片、视频宽高比
    /**
     * The same codes are named as constants in ShareType.
     */
    private int shareType;          //分享类型 1快拍 2云查询 5工单 7图斑 8公告
    private String shareJson;       //分享内容
    private String shareId;         //分享id
    private String shareAcceptedId; //接收后的id
    private int isSaveShare;        //分享状态 0未处理 1已接收 2已取消 3已删除 4已预览
    /**
     * The default 0 is neither of the documented values 1 and 2.
     */
    private int isRead;             //语音已读状态 1已读 2未读
    /**
     * showTime and start are display state, yet not transient, so they are serialized with the
     * stored fields.
     */
    private boolean showTime;       //是否显示时间
    private boolean start;          //语音正在播放

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getMsgContentType() {
        return msgContentType;
    }

    public void setMsgContentType(int msgContentType) {
        this.msgContentType = msgContentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public long getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(long timeLength) {
        this.timeLength = timeLength;
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public double getWidthHeight() {
        return widthHeight;
    }

    public void setWidthHeight(double widthHeight) {
        this.widthHeight = widthHeight;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getShareJson() {
        return shareJson;
    }

    public void setShareJson(String shareJson) {
        this.shareJson = shareJson;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareAcceptedId() {
        return shareAcceptedId;
    }

    public void setShareAcceptedId(String shareAcceptedId) {
        this.shareAcceptedId = shareAcceptedId;
    }

    public int getIsSaveShare() {
        return isSaveShare;
    }

    public void setIsSaveShare(int isSaveShare) {
        this.isSaveShare = isSaveShare;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public boolean isStart() {
        return start;
    }

    public void setStart(boolean start) {
        this.start = start;
    }
}
