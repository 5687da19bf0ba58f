/*
 * Serializable holder for one work group notice: its own id, the group id, title, content, author,
 * creation time and a pin flag. It only carries data and has no behavior of its own.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import java.io.Serializable;

/**
 * 工作组公告
 */
public class Notice implements Serializable {

    private String id;          //公告id
    private String workId;      //工作组id
    private String title;       //标题
    private String content;     //内容
    private String author;      //发布人
    /**
     * Milliseconds, as the field note says; stays 0 if never set.
     */
    private long createTime;    //发布时间，毫秒
    /**
     * Defaults to false, which means not pinned.
     */
    private boolean top;        //是否置顶

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }
}
