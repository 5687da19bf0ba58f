/*
 * Base project record shared by the task subclasses. It holds common id, name, number, time, count
 * and state fields, answers whether a given user may edit the project, and exports itself to an
 * org.json JSONObject through fastjson. getShareJson serializes the runtime object, so subclass
 * getters add their own keys, and the @JSONField marker keeps the export method itself out of that
 * serialization. Apart from these and the state-text helper, members are plain accessors.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import android.text.TextUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import java.io.Serializable;
import org.json.JSONObject;

public class TaskPrj implements Serializable {

    private String area;
    private String assignTime;
    private String bizId;
    private String createTime;
    private String fromId;
    private String galleryId;
    private String id;
    private String prjName;
    private String prjNum;
    /**
     * state is an int with no range check; getStateStr turns such a value into text.
     */
    private int state;
    /**
     * tbNum and tbNumWdc are independent counters; nothing here keeps tbNumWdc at or below tbNum.
     */
    private int tbNum;
    private int tbNumWdc;
    private int tjState;
    private String userid;
    private boolean select;
    /**
     * canDelete is read through canDelete() rather than a get or is method, and is written through
     * setCanDelete.
     */
    private boolean canDelete;
    private int changeshape;
    private int droneState;
    /**
     * droneTime is a long that reads 0 until set; this class fixes no unit for it.
     */
    private long droneTime;
    private boolean myTask;
    private int ori;

    /**
     * 项目状态：0未调查 1已调查 2已提交 3补充待提交
     */
    public static String getStateStr(int state) {
        // Static and independent of any instance; the text comes entirely from
        // Gallery.getStrState.
        return Gallery.getStrState(state);
    }

    /**
     * 自己创建的项目才能编辑
     */
    public boolean isEditable(String userId) {
        // TextUtils.isEmpty is true for null or zero-length text. A record with no id, or with no
        // owner userid, counts as editable by any user; otherwise the stored owner must equal
        // userId. The owner is checked for emptiness first, so equals is never called on null.
        // Example: with id "p1" and userid "u1", isEditable("u1") is true, while isEditable("u2")
        // and isEditable(null) are false.
        return TextUtils.isEmpty(id) || TextUtils.isEmpty(this.userid) || this.userid.equals(userId);
    }

    public boolean canDelete() {
        return canDelete;
    }

    /**
     * 分享用的json，键与字段同名
     */
    @JSONField(serialize = false)
    public JSONObject getShareJson() {
        // fastjson builds the JSON text from this object's getters, and org.json then parses that
        // text back into a JSONObject. Without serialize = false on this getter, fastjson would
        // treat it as a shareJson property and call it while serializing, recursing without end.
        try {
            return new JSONObject(JSON.toJSONString(this));
        } catch (Exception e) {
            // A failure in either step is printed and turned into a null return, so callers must
            // check for null before using the result.
            e.printStackTrace();
            return null;
        }
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAssignTime() {
        return assignTime;
    }

    public void setAssignTime(String assignTime) {
        this.assignTime = assignTime;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getGalleryId() {
        return galleryId;
    }

    public void setGalleryId(String galleryId) {
        this.galleryId = galleryId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrjName() {
        return prjName;
    }

    public void setPrjName(String prjName) {
        this.prjName = prjName;
    }

    public String getPrjNum() {
        return prjNum;
    }

    public void setPrjNum(String prjNum) {
        this.prjNum = prjNum;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTbNum() {
        return tbNum;
    }

    public void setTbNum(int tbNum) {
        this.tbNum = tbNum;
    }

    public int getTbNumWdc() {
        return tbNumWdc;
    }

    public void setTbNumWdc(int tbNumWdc) {
        this.tbNumWdc = tbNumWdc;
    }

    public int getTjState() {
        return tjState;
    }

    public void setTjState(int tjState) {
        this.tjState = tjState;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public int getChangeshape() {
        return changeshape;
    }

    public void setChangeshape(int changeshape) {
        this.changeshape = changeshape;
    }

    public int getDroneState() {
        return droneState;
    }

    public void setDroneState(int droneState) {
        this.droneState = droneState;
    }

    public long getDroneTime() {
        return droneTime;
    }

    public void setDroneTime(long droneTime) {
        this.droneTime = droneTime;
    }

    public boolean isMyTask() {
        return myTask;
    }

    public void setMyTask(boolean myTask) {
        this.myTask = myTask;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }
}
