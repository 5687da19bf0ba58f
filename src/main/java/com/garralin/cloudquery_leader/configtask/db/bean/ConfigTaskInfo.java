/*
 * Holds the configuration of one survey task type as loaded from a table row, with each annotated
 * public field mapped to a column. The boolean helpers reparse the JSON in f_configargs on every
 * call and look up a single key. isMediaVerticalLayout parses f_pic_config, and isUseNewDetail
 * asks the group helper about the task's own database file. getShareJson exports a subset of the
 * fields as JSON.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigTaskInfo implements Serializable{

    /**
     * 挂接核查的配置参数
     * */
    public static final String REMARK_GDHC = "gdzlhc";
    /**
     * 挂接检查评核的配置参数
     * */
    public static final String REMARK_GDJCPH = "gdjcph";
    /**
     * 挂接质量等级评定的配置参数
     * */
    public static final String REMARK_GDZLDJ = "gdzlpd";
    /**
     * 宅基地的配置参数
     * */
    public static final String REMARK_ZJD = "zjd";

    @TableField(fieldName = "f_allownedit",fieldType = FieldType.INT)
    public int f_allownedit;

    /**
     * 1：禁止 2：允许
     * */
    @TableField(fieldName = "f_allownew",fieldType = FieldType.INT)
    public int f_allownew;

    @TableField(fieldName = "f_bizid",fieldType = FieldType.VARCHAR)
    public String f_bizid;

    @TableField(fieldName = "f_bizname",fieldType = FieldType.VARCHAR)
    public String f_bizname;

    @TableField(fieldName = "f_classid",fieldType = FieldType.VARCHAR)
    public String f_classid;

    @TableField(fieldName = "f_configinfo",fieldType = FieldType.VARCHAR)
    public String f_configinfo;

    @TableField(fieldName = "f_granularity",fieldType = FieldType.INT)
    public int f_granularity;

    @TableField(fieldName = "f_mode",fieldType = FieldType.INT)
    public int f_mode;

    @TableField(fieldName = "f_needsign",fieldType = FieldType.INT)
    public int f_needsign;

    @TableField(fieldName = "f_parentobjid",fieldType = FieldType.VARCHAR)
    public String f_parentobjid;

    @TableField(fieldName = "f_relfield",fieldType = FieldType.VARCHAR)
    public String f_relfield;

    @TableField(fieldName = "f_remark",fieldType = FieldType.VARCHAR)
    public String f_remark;

    @TableField(fieldName = "f_tableid",fieldType = FieldType.VARCHAR)
    public String f_tableid;

    @TableField(fieldName = "f_tablename",fieldType = FieldType.VARCHAR)
    public String f_tablename;

    @TableField(fieldName = "f_tableversion",fieldType = FieldType.INT)
    public int f_tableversion;

    @TableField(fieldName = "f_configargs",fieldType = FieldType.VARCHAR)
    public String f_configargs;

    @TableField(fieldName = "f_version",fieldType = FieldType.VARCHAR)
    public String f_version;
    @TableField(fieldName = "f_pic_config", fieldType = FieldType.VARCHAR)
    public String f_pic_config;
    /**
     * Defaults to 1. isMediaVerticalLayout only looks at f_pic_config when this is 0, so a row
     * must set it to 0 for a custom picture layout to take effect.
     */
    @TableField(fieldName = "f_pic_isdefault", fieldType = FieldType.INT)
    public int f_pic_isdefault = 1;

    /**
     * Defaults to 0. canSubmitApprove is true only for exactly 1, so any other value, including
     * the default, means approval cannot be submitted.
     */
    @TableField(fieldName = "f_isapprove",fieldType = FieldType.INT)
    public int f_isapprove = 0;

    @TableField(fieldName = "f_isspatial",fieldType = FieldType.INT)
    public int f_isspatial = 1;

    @TableField(fieldName = "f_spatialtype",fieldType = FieldType.INT)
    public int f_spatialtype = 3;

    /**
     * Has no TableField annotation, so it is not mapped to a column. Because it is not transient,
     * it still travels with Java serialization.
     */
    private boolean isChosen ;//是否选中列表展示

    /**
     * Only 2 means allowed. The value 1, and any other value including an unset 0, means not
     * allowed.
     */
    public boolean allowNewQuery(){
        return f_allownew == 2;
    }

    /**
     * Parses f_configargs afresh on each call and returns true only when allowOfflineNew is
     * present and reads as the int 1. An empty string, malformed JSON or a value that cannot be
     * read as an int all end in false, with the exception printed.
     */
    public boolean allowOfflineWork(){
        if(!TextUtils.isEmpty(f_configargs)){
            try {
                JSONObject argsJson =  new JSONObject(f_configargs);
                if(argsJson.has("allowOfflineNew") && argsJson.getInt("allowOfflineNew") == 1){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 是否允许拆图斑 1允许 
     * */
    public boolean allowSplitSpot(){
        // Follows the same pattern as allowOfflineWork, keyed on allowSplitSpot.
        if(!TextUtils.isEmpty(f_configargs)){
            try {
                JSONObject argsJson =  new JSONObject(f_configargs);
                if(argsJson.has("allowSplitSpot") && argsJson.getInt("allowSplitSpot") == 1){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean canSubmitApprove() {
        return f_isapprove == 1;
    }


    /**
     * 是否配置了作业区域
     * */
    public boolean configWorkArea(){

        // Has the opposite default from the other config-args helpers: the work area counts as
        // configured unless isCancelOperArea is 1, so empty or malformed f_configargs yields true.
        if(!TextUtils.isEmpty(f_configargs)){
            try {
                JSONObject argsJson =  new JSONObject(f_configargs);
                if(argsJson.has("isCancelOperArea") && argsJson.getInt("isCancelOperArea") == 1){
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Leaves out f_relfield, f_granularity and the picture and spatial settings. If any put fails,
     * the result is null rather than partial, so callers must check for null. org.json omits a key
     * whose value is null, so unset strings are simply absent.
     */
    public JSONObject getShareJson()
    {
        JSONObject json =  new JSONObject();
        try {
            json.put("f_bizname",f_bizname);
            json.put("f_bizid",f_bizid);
            json.put("f_tablename",f_tablename);
            json.put("f_needsign",f_needsign);
            json.put("f_allownew",f_allownew);
            json.put("f_allownedit",f_allownedit);
            json.put("f_tableversion",f_tableversion);
            json.put("f_mode",f_mode);

            json.put("f_remark",f_remark);
            json.put("f_configinfo",f_configinfo);
            json.put("f_isapprove",f_isapprove);
            json.put("f_classid",f_classid);
            json.put("f_tableid",f_tableid);
            json.put("f_parentobjid",f_parentobjid);
            json.put("f_version",f_version);
            json.put("f_configargs",f_configargs);
        } catch (JSONException e) {
            e.printStackTrace();
            return  null;
        }
        return json;
    }

    /**
     * Returns null when the key is missing or f_configargs is empty or unparseable. Parts are not
     * trimmed, and String.split drops trailing empties, so "a, b," gives ["a", " b"].
     */
    public String[] getSplitFields(){
        if(!TextUtils.isEmpty(f_configargs)){
            try {
                JSONObject argsJson =  new JSONObject(f_configargs);
                if(argsJson.has("splitFields")){
                    return argsJson.getString("splitFields").split(",");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public boolean isChosen() {
        return isChosen;
    }

    /**
     * The remark checks, and isZjd, call equals on the constant, so a null f_remark simply yields
     * false.
     */
    public boolean isGdhc(){
        return REMARK_GDHC.equals(f_remark);
    }

    public boolean isGdjcph(){
        return REMARK_GDJCPH.equals(f_remark);
    }

    public boolean isGdzldj(){
        return REMARK_GDZLDJ.equals(f_remark);
    }


    /**
     * The contains test skips the fastjson parse when the key text is absent; the parse then
     * decides whether the flag is actually set.
     */
    public boolean isMediaVerticalLayout() {
        if (f_pic_isdefault == 0 && !TextUtils.isEmpty(f_pic_config) && f_pic_config.contains("subGroupVerticalLayout")) {
            GroupMediaConfig mediaConfig = JSON.parseObject(f_pic_config, GroupMediaConfig.class);
            if (mediaConfig != null && mediaConfig.isSubGroupVerticalLayout()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-empty parent object id alone selects the new detail view. Otherwise, for f_tablename
     * abc, the helper is looked up for abc.db under SurveyApp.CONFIG_TASK_PATH. It must exist and
     * report a group, and the remark must not be REMARK_GDZLDJ.
     */
    public boolean isUseNewDetail() {
        if (!TextUtils.isEmpty(f_parentobjid)) return true;
        // 有分组表字段配置时使用新的详情界面，REMARK_GDZLDJ 除外
        ConfigTaskGroupHelper groupFieldHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + f_tablename + ".db", f_tablename);
        if (groupFieldHelper != null && groupFieldHelper.checkGroupExist() && !REMARK_GDZLDJ.equals(f_remark)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the same result as allowNewQuery, so it is true only when f_allownew is 2.
     */
    public boolean isXc(){
        return allowNewQuery();
    }


    public boolean isZjd(){
        return REMARK_ZJD.equals(f_remark);
    }

    public void setChosen(boolean chosen) {
        isChosen = chosen;
    }


    /**
     * Returns false whatever the fields hold.
     */
    public boolean showCloudQueryTab(){
        return false;
    }

    /**
     * Follows the same pattern as allowOfflineWork, keyed on showSpotScreenshot.
     */
    public boolean showScreenshotTab(){
        if(!TextUtils.isEmpty(f_configargs)){
            try {
                JSONObject argsJson =  new JSONObject(f_configargs);
                if(argsJson.has("showSpotScreenshot") && argsJson.getInt("showSpotScreenshot") == 1){
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
