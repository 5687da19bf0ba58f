/*
 * Serializable record of one gallery item, made of many plain fields with getter and setter pairs,
 * plus static helpers that turn state codes into labels and back, and three builders of JSON
 * views. The label helpers index fixed String arrays, where each code is an array index.
 * getShareJson runs fastjson over the getters, and every helper getter is marked serialize = false
 * so it stays out of that output; getOperJsonString builds an org.json object by hand with fixed
 * keys. The media list, upload type list and center point sit beside the serialized fields but
 * neither JSON method writes them, and the center point is also transient.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import android.text.TextUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.garralin.cloudquery_leader.util.StringUtil;
import garralin.tdtlibrary.util.GeoPoint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class Gallery implements Serializable {

    private String assigntime;
    private String bizid;
    private String cloudId;
    private String creatTime;
    private String deleteTime;
    private String desc;
    private int droneState;
    private long droneTime;
    private String fromId;
    private String galleryName;
    /** 909 本人随手拍（新建时的类型），907 分享的随手拍，908 问题表任务 */
    private int galleryType = 909;
    private String id;
    private String lastModifyTime;
    private String lastPicPath;
    /**
     * lat and lon are primitive doubles, so an item never given a position reads as 0.0, and
     * getOperJsonString writes that 0.0 as f_lat and f_lon.
     */
    private double lat;
    private double lon;
    private String mj;
    private String name;
    private String oriId;
    private String oriType;
    private String prjid;
    private String requestId;
    private String serverId;
    private String shape;
    private String shape1;
    private String shapeG;
    private String sign;
    /**
     * statu, stepIndex, taskState and tjState are plain ints stored without range checks; the
     * static label helpers accept any int and return an empty string for codes outside their
     * arrays.
     */
    private int statu;
    private int stepIndex;
    private String synTime;
    private int task2TaskfromType;
    private String task2Taskorgid;
    private String taskName;
    private int taskState;
    private String taskType;
    private String tbbh;
    private String tblx;
    private String tbmj;
    private int tjState;
    private String type;
    private String vipCloudId;
    private String webCloudId;
    private String xzqdm;
    private String xzqmc;
    private boolean apply;
    private boolean collect;
    private boolean del;
    private boolean drawShape;
    private boolean enableDrawShape;
    private boolean myCreate;
    private boolean reset;
    private boolean selected;
    private boolean syn;
    private boolean uploaded;
    private int changeshape;
    private String tbmj1;

    /**
     * 图斑调查状态：0未调查 1已调查 2已提交 3补充待提交
     */
    private static final String[] STATE_STRS = {"未调查", "已调查", "已提交", "补充待提交"};
    /**
     * 调查状态：0未调查 1已调查 4补充调查
     */
    private static final String[] DC_STATE_STRS = {"未调查", "已调查", "", "", "补充调查"};
    /**
     * 提交状态：0未提交 2已提交（房屋类任务提交后为5）
     */
    private static final String[] TJ_STATE_STRS = {"未提交", "", "已提交", "", "", "已提交"};

    /**
     * 上传列表中是否勾选
     */
    public boolean isChoice = false;

    /**
     * Both lists start empty rather than null and have no setters, so callers fill them through
     * the getters; their getters are kept out of the fastjson output.
     */
    private List<Media> onlineMediaList = new ArrayList<>();
    private List<Integer> uploadTypeList = new ArrayList<>();
    /**
     * transient, so Java serialization skips it, and a deserialized Gallery has a null center
     * point until setTaskCenterPoint runs again.
     */
    private transient GeoPoint taskCenterPoint;

    /**
     * Maps a code to its label by array index, with a bounds check so that negative or too-large
     * codes give an empty string instead of an exception; for example, 3 gives the fourth label
     * and 4 gives an empty string.
     */
    public static String getStrState(int state) {
        if (state >= 0 && state < STATE_STRS.length) {
            return STATE_STRS[state];
        }
        return "";
    }

    /**
     * Indexes 2 and 3 of the dc array hold empty strings, so codes 2 and 3 return empty, just like
     * codes outside 0 to 4; only 0, 1 and 4 give a visible label.
     */
    public static String getStrDcState(int state) {
        if (state >= 0 && state < DC_STATE_STRS.length) {
            return DC_STATE_STRS[state];
        }
        return "";
    }

    /**
     * Index 5 holds the same label as index 2, so both submitted codes render identically, while
     * 1, 3 and 4 render as empty strings.
     */
    public static String getStrTjState(int state) {
        if (state >= 0 && state < TJ_STATE_STRS.length) {
            return TJ_STATE_STRS[state];
        }
        return "";
    }

    /**
     * Reverse lookup through indexOf, so it returns the first matching index, or -1 when the label
     * is unknown, null or empty.
     */
    public static int getStateCode(String str) {
        return indexOf(STATE_STRS, str);
    }

    /**
     * An empty string returns -1 here even though empty fills indexes 2 and 3, because indexOf
     * rejects empty input before scanning.
     */
    public static int getDcStateCode(String str) {
        return indexOf(DC_STATE_STRS, str);
    }

    /**
     * Not a round trip for code 5: the submitted label is found first at index 2, so
     * getStrTjState(5) followed by this method yields 2.
     */
    public static int getTjStateCode(String str) {
        return indexOf(TJ_STATE_STRS, str);
    }

    /**
     * Linear scan returning the first index whose entry equals str; the isEmpty guard also ensures
     * str is non-null before str.equals is called.
     */
    private static int indexOf(String[] strs, String str) {
        if (TextUtils.isEmpty(str)) {
            return -1;
        }
        for (int i = 0; i < strs.length; i++) {
            if (str.equals(strs[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * serialize = false keeps this list out of JSON.toJSONString(this), so getShareJson never
     * includes media entries.
     */
    @JSONField(serialize = false)
    public List<Media> getOnlineMediaList() {
        return onlineMediaList;
    }

    /**
     * Same exclusion for the upload type list.
     */
    @JSONField(serialize = false)
    public List<Integer> getUploadTypeList() {
        return uploadTypeList;
    }

    /**
     * Excluded from fastjson output and transient on the field, so the center point survives
     * neither JSON sharing nor Java serialization.
     */
    @JSONField(serialize = false)
    public GeoPoint getTaskCenterPoint() {
        return taskCenterPoint;
    }

    public void setTaskCenterPoint(GeoPoint taskCenterPoint) {
        this.taskCenterPoint = taskCenterPoint;
    }

    /**
     * 最后一次拍照或录像的时间（毫秒字符串）：拍照、录像都会更新图斑的最后修改时间
     */
    @JSONField(serialize = false)
    public String getLastPhotoOrVideoTime() {
        // Reads lastModifyTime rather than a separate photo time, through StringUtil.getString
        // with an empty-string default; the serialize = false above keeps this derived value out
        // of the share JSON, so the time is not written twice.
        return StringUtil.getString(lastModifyTime, "");
    }

    /**
     * 分享用的json，键与字段同名
     */
    @JSONField(serialize = false)
    public JSONObject getShareJson() {
        // fastjson builds the text from the getters and org.json reparses it; getShareJson itself
        // is excluded from serialization, because otherwise toJSONString would call it again and
        // recurse without end.
        try {
            return new JSONObject(JSON.toJSONString(this));
        } catch (Exception e) {
            // Any failure is printed and turned into null, so callers must check the result before
            // use.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 操作记录里保存的随手拍数据，键与basic表列名相同
     */
    @JSONField(serialize = false)
    public String getOperJsonString() {
        // Built by hand with fixed keys instead of through fastjson, so keys can differ from field
        // names: creatTime is written as f_createtime and galleryName as f_GalleryName.
        JSONObject object = new JSONObject();
        try {
            // Each String field goes through StringUtil.getString with an empty default before
            // put.
            object.put("f_id", StringUtil.getString(id, ""));
            object.put("f_name", StringUtil.getString(name, ""));
            object.put("f_createtime", StringUtil.getString(creatTime, ""));
            object.put("f_lastmodifytime", StringUtil.getString(lastModifyTime, ""));
            object.put("f_type", StringUtil.getString(type, ""));
            object.put("f_desc", StringUtil.getString(desc, ""));
            object.put("f_shape", StringUtil.getString(shape, ""));
            object.put("f_cloudId", StringUtil.getString(cloudId, ""));
            object.put("f_vipCloudId", StringUtil.getString(vipCloudId, ""));
            object.put("f_webCloudId", StringUtil.getString(webCloudId, ""));
            object.put("f_requestid", StringUtil.getString(requestId, ""));
            // put with a double throws JSONException for NaN or infinite values, which sends
            // control to the catch below and makes the whole method return null.
            object.put("f_lon", lon);
            object.put("f_lat", lat);
            object.put("f_mj", StringUtil.getString(mj, ""));
            object.put("f_GalleryName", StringUtil.getString(galleryName, ""));
            // Written as a number: 909 unless setGalleryType changed it.
            object.put("f_gallery_type", galleryType);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Serialized with toString, so the result is compact JSON text, not pretty-printed.
        return object.toString();
    }

    public String getAssigntime() {
        return assigntime;
    }

    public void setAssigntime(String assigntime) {
        this.assigntime = assigntime;
    }

    public String getBizid() {
        return bizid;
    }

    public void setBizid(String bizid) {
        this.bizid = bizid;
    }

    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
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

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getGalleryName() {
        return galleryName;
    }

    public void setGalleryName(String galleryName) {
        this.galleryName = galleryName;
    }

    public int getGalleryType() {
        return galleryType;
    }

    public void setGalleryType(int galleryType) {
        this.galleryType = galleryType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getLastPicPath() {
        return lastPicPath;
    }

    public void setLastPicPath(String lastPicPath) {
        this.lastPicPath = lastPicPath;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getMj() {
        return mj;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOriId() {
        return oriId;
    }

    public void setOriId(String oriId) {
        this.oriId = oriId;
    }

    public String getOriType() {
        return oriType;
    }

    public void setOriType(String oriType) {
        this.oriType = oriType;
    }

    public String getPrjid() {
        return prjid;
    }

    public void setPrjid(String prjid) {
        this.prjid = prjid;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    /**
     * shape, shape1 and shapeG are three independent Strings; only shape is written by
     * getOperJsonString, as f_shape, while the fastjson share JSON carries all three when they are
     * non-null, since fastjson omits null values by default.
     */
    public String getShape1() {
        return shape1;
    }

    public void setShape1(String shape1) {
        this.shape1 = shape1;
    }

    public String getShapeG() {
        return shapeG;
    }

    public void setShapeG(String shapeG) {
        this.shapeG = shapeG;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getStatu() {
        return statu;
    }

    public void setStatu(int statu) {
        this.statu = statu;
    }

    public int getStepIndex() {
        return stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public String getSynTime() {
        return synTime;
    }

    public void setSynTime(String synTime) {
        this.synTime = synTime;
    }

    public int getTask2TaskfromType() {
        return task2TaskfromType;
    }

    public void setTask2TaskfromType(int task2TaskfromType) {
        this.task2TaskfromType = task2TaskfromType;
    }

    public String getTask2Taskorgid() {
        return task2Taskorgid;
    }

    public void setTask2Taskorgid(String task2Taskorgid) {
        this.task2Taskorgid = task2Taskorgid;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTbbh() {
        return tbbh;
    }

    public void setTbbh(String tbbh) {
        this.tbbh = tbbh;
    }

    public String getTblx() {
        return tblx;
    }

    public void setTblx(String tblx) {
        this.tblx = tblx;
    }

    public String getTbmj() {
        return tbmj;
    }

    public void setTbmj(String tbmj) {
        this.tbmj = tbmj;
    }

    public int getTjState() {
        return tjState;
    }

    public void setTjState(int tjState) {
        this.tjState = tjState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVipCloudId() {
        return vipCloudId;
    }

    public void setVipCloudId(String vipCloudId) {
        this.vipCloudId = vipCloudId;
    }

    public String getWebCloudId() {
        return webCloudId;
    }

    public void setWebCloudId(String webCloudId) {
        this.webCloudId = webCloudId;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }

    /**
     * Boolean flags all default to false; fastjson writes them under property names taken from the
     * is-getters, such as apply and collect.
     */
    public boolean isApply() {
        return apply;
    }

    public void setApply(boolean apply) {
        this.apply = apply;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public boolean isDel() {
        return del;
    }

    public void setDel(boolean del) {
        this.del = del;
    }

    public boolean isDrawShape() {
        return drawShape;
    }

    public void setDrawShape(boolean drawShape) {
        this.drawShape = drawShape;
    }

    public boolean isEnableDrawShape() {
        return enableDrawShape;
    }

    public void setEnableDrawShape(boolean enableDrawShape) {
        this.enableDrawShape = enableDrawShape;
    }

    public boolean isMyCreate() {
        return myCreate;
    }

    public void setMyCreate(boolean myCreate) {
        this.myCreate = myCreate;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSyn() {
        return syn;
    }

    public void setSyn(boolean syn) {
        this.syn = syn;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * changeshape is an int stored without a range check and is 0 when unset.
     */
    public int getChangeshape() {
        return changeshape;
    }

    public void setChangeshape(int changeshape) {
        this.changeshape = changeshape;
    }

    /**
     * tbmj1 is a separate String from tbmj; setting one does not touch the other.
     */
    public String getTbmj1() {
        return tbmj1;
    }

    public void setTbmj1(String tbmj1) {
        this.tbmj1 = tbmj1;
    }
}
