/*
 * Serializable record describing one stored file. The identifiers id, tbId, bizId and userId tie
 * it to other records, and localPath and url give two locations for it. md5, fileSize, order, two
 * timestamps and a del flag describe its state.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.io.Serializable;

public class TbGstBean implements Serializable {

    private String bizId;
    private long createTime;
    /**
     * The size is a String rather than a number, so it is carried as given and may be null.
     */
    private String fileSize;
    private String id;
    private String localPath;
    private String md5;
    private String name;
    /**
     * Defaults to 0, so records that never receive an order all share position 0.
     */
    private int order;
    private String tbId;
    private long updateTime;
    private String url;
    private String userId;
    /**
     * False by default. Setting it only changes this object and removes nothing by itself.
     */
    private boolean del;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTbId() {
        return tbId;
    }

    public void setTbId(String tbId) {
        this.tbId = tbId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }
}
