/*
 * Represents one spot record of a configured task as a list of TaskField entries, with child
 * spots, a selection flag and display text kept alongside. Most accessors scan taskFields for a
 * field by name (for isSplitted, by alias) and read or write its value. They return a fallback
 * when the list is null or empty or no field matches, so the record's id, status and split state
 * exist only inside those fields.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskTuban implements Serializable {

    private String tablename;
    private List<TaskField> taskFields;
    private int type; // 1 本体
    private boolean isChose;

    //子图斑链表
    private List<ConfigTaskTuban> childTaskTubanList;
    /**
     * Starts as an empty string rather than null.
     */
    private String nearTubanString = "";
    private boolean notMountOver; //是否挂接结束属性信息

    public List<ConfigTaskTuban> getChildTaskTubanList() {
        return childTaskTubanList;
    }

    /**
     * Returns the first field named BaseField.fid as text. It returns null when the list is empty,
     * no such field exists, or the field's value is null.
     */
    public String getFid(){
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField field : taskFields){
                if(BaseField.fid.equals(field.f_fieldname)){
                    if(field.value == null){
                        return null;
                    } else {
                        return String.valueOf(field.value);
                    }
                }
            }
        }

        return null;
    }

    /**
     * A null or empty name returns null without scanning; otherwise the first matching field's
     * getStrValue is returned.
     */
    public String getFieldValue(String fieldName){
        if(TextUtils.isEmpty(fieldName)) return null;
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField field : taskFields){
                if(fieldName.equals(field.f_fieldname)){
                    return field.getStrValue();
                }
            }
        }

        return null;
    }


    public String getNearTubanString() {
        return nearTubanString;
    }

    /**
     * Returns -1 when the list is empty or has no f_review_stage field, and 0 when the field is
     * present but unset. Otherwise the value is cast to int.
     */
    public int getReviewStage(){
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField field : taskFields){
                if("f_review_stage".equals(field.f_fieldname)){
                    return field.value == null ? 0 : (int)field.value;
                }
            }
        }

        return -1;
    }

    /**
     * Exports the type plus each field's own share JSON in list order. A null or empty field list
     * gives an empty array, and a JSONException makes the whole result null.
     */
    public JSONObject getShareJson() {
        JSONObject json =  new JSONObject();
        try {
            json.put("type",type);
            JSONArray array = new JSONArray();
            if(CollectionUtil.isNotEmpty(taskFields)) for(TaskField field : taskFields){
                array.put(field.getShareJson());
            }
            json.put("taskFields",array);

        } catch (JSONException e) {
            e.printStackTrace();
            return  null;
        }
        return json;
    }

    /**
     * String.valueOf turns a null value into the text "null", which is why that text is treated
     * like an empty value. Both cases, like a missing field, give "".
     */
    public String getSplitedId(){
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField field : taskFields){
                if(BaseField.fsplitedid.equals(field.f_fieldname)){
                    if(TextUtils.isEmpty(String.valueOf(field.getValue())) || "null".equalsIgnoreCase(String.valueOf(field.getValue()))){
                        return "";
                    } else {
                        return String.valueOf(field.getValue());
                    }
                }
            }
        }

        return "";
    }

    /**
     * Uses the same fallbacks as getReviewStage: -1 when there is no status field and 0 when its
     * value is null.
     */
    public int getStatus(){
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField field : taskFields){
                if(BaseField.fstatus.equals(field.f_fieldname)){
                     return field.value == null ? 0 : (int)field.value;
                }
            }
        }

        return -1;
    }

    public String getTablename() {
        return tablename;
    }

    public List<TaskField> getTaskFields() {
        return taskFields;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns true exactly when getSplitedId would return a non-empty id, using the same checks.
     */
    public boolean isChild(){
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField field : taskFields){
                if(BaseField.fsplitedid.equals(field.f_fieldname)){
                    if(TextUtils.isEmpty(String.valueOf(field.getValue())) || "null".equalsIgnoreCase(String.valueOf(field.getValue()))){
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean isChose() {
        return isChose;
    }

    public boolean isNotMountOver() {
        return notMountOver;
    }

    /**
     * 是否是带图形的图斑：字段中有图形字段f_shape（不论是否已绘制）
     */
    public boolean isShapeFile(){
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField field : taskFields){
                if(BaseField.fshape.equals(field.f_fieldname)){
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Matches the field by its alias rather than its name. Thanks to String.valueOf, both the
     * string "1" and the integer 1 count as split.
     */
    public boolean isSplitted(){
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField field : taskFields){
                if("已分割".equals(field.f_alias)){
                    return "1".equals(String.valueOf(field.getValue()));
                }
            }
        }

        return false;
    }

    public void setChildTaskTubanList(List<ConfigTaskTuban> childTaskTubanList) {
        this.childTaskTubanList = childTaskTubanList;
    }

    public void setChose(boolean chose) {
        isChose = chose;
    }

    /**
     * Writes to the first field named literally "f_id", while getFid looks up BaseField.fid. If no
     * such field exists, the call does nothing.
     */
    public void setFid(String newFid) {
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField field : taskFields){
                if("f_id".equals(field.f_fieldname)){
                    field.setValue(newFid);
                    return;
                }
            }
        }
    }

    public void setNearTubanString(String nearTubanString) {
        this.nearTubanString = nearTubanString;
    }

    public void setNotMountOver(boolean notMountOver) {
        this.notMountOver = notMountOver;
    }

    /**
     * Unlike the getters, this keeps scanning and writes every field with the status name. With no
     * such field nothing is stored, and getStatus still returns -1.
     */
    public void setStatus(int status){
        if(CollectionUtil.isNotEmpty(taskFields)){
            for(TaskField field : taskFields){
                if(BaseField.fstatus.equals(field.f_fieldname)){
                    field.value =  status;
                }
            }
        }
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public void setTaskFields(List<TaskField> taskFields) {
        this.taskFields = taskFields;
    }

    public void setType(int type) {
        this.type = type;
    }
}
