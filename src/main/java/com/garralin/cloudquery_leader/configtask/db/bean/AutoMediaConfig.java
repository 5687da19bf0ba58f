/*
 * Describes one configured picture group for automatic media capture, with its required amounts,
 * colour, conditions and upload flag, plus runtime state for the photos already taken. The
 * fastjson annotations separate these two roles: configuration fields are written out when the
 * object is serialized, while the capture count and the media list are skipped.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.List;

public class AutoMediaConfig {
    /**
     * Amounts are kept as strings, so a caller must parse them before comparing them with
     * groupCount, which is an int.
     */
    private String amount ;
    private String amountOnce ;
    private String color ;
    /**
     * Not initialised, so it stays null until it is set or filled by deserialization.
     */
    private List<MediaCondition> condition ;
    /**
     * With serialize = false, fastjson leaves this out of JSON output, so a count recorded here is
     * lost when the config is saved as JSON and read back.
     */
    @JSONField(serialize = false)
    private int groupCount  ; //当前拍照张数
    private String id ;
    private int isUpload ; //是否上传
    /**
     * Also excluded from JSON output. Unlike the lists in ApproveRecordBean, it starts as null, so
     * check it before adding to it.
     */
    @JSONField(serialize = false)
    private List<Media> mediaList ;
    private int pictureGroupCode ;
    private String pictureGroupName ;
    private String type ;//类型1:主体/2：背景
    private int typetype ;

    public String getAmount() {
        return amount;
    }

    public String getAmountOnce() {
        return amountOnce;
    }

    public String getColor() {
        return color;
    }

    public List<MediaCondition> getCondition() {
        return condition;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public String getId() {
        return id;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public List<Media> getMediaList() {
        return mediaList;
    }

    public int getPictureGroupCode() {
        return pictureGroupCode;
    }

    public String getPictureGroupName() {
        return pictureGroupName;
    }

    public String getType() {
        return type;
    }

    public int getTypetype() {
        return typetype;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmountOnce(String amountOnce) {
        this.amountOnce = amountOnce;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCondition(List<MediaCondition> condition) {
        this.condition = condition;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public void setMediaList(List<Media> mediaList) {
        this.mediaList = mediaList;
    }

    public void setPictureGroupCode(int pictureGroupCode) {
        this.pictureGroupCode = pictureGroupCode;
    }

    public void setPictureGroupName(String pictureGroupName) {
        this.pictureGroupName = pictureGroupName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypetype(int typetype) {
        this.typetype = typetype;
    }
}
