/*
 * Holds one field configuration row, with each column named by its @TableField annotation and int
 * columns marked FieldType.INT. The methods classify the field by comparing f_controltype with
 * AutoUICommom constants. They also read the f_connection JSON text into NewConnection lists or,
 * through the deprecated getConnection, TaskGroupConnection lists, parsing anew on every call.
 * copy gives a separate instance with the same values.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.Serializable;
import java.util.List;

public class TaskGroupInfo implements Serializable {
    @TableField(fieldName = "f_id")
    public String fid;

    /**
     * The Java name f_filedname differs from the column f_fieldname; the annotation, not the field
     * name, carries the column.
     */
    @TableField(fieldName = "f_fieldname")
    public String f_filedname;

    @TableField(fieldName = "f_tablename")
    public String f_tablename;

    @TableField(fieldName = "f_fieldid")
    public String f_fieldid;

    @TableField(fieldName = "f_fieldtype")
    public String f_fieldtype;

    @TableField(fieldName = "f_syscode")
    public String f_syscode;

    @TableField(fieldName = "f_code")
    public String f_code;//编码

    @TableField(fieldName = "f_groupcode")
    public String f_groupcode;//主分组code

    @TableField(fieldName = "f_subgroupname")
    public String f_subgroupname;//字段分组名称

    /**
     * Compared against AutoUICommom control-type constants by the is...Type methods below.
     */
    @TableField(fieldName = "f_controltype", fieldType = FieldType.INT)
    public int f_controltype;//控件类型

    @TableField(fieldName = "f_tip")
    public String f_tip;

    @TableField(fieldName = "f_regexp")
    public String f_regexp;

    @TableField(fieldName = "f_grouporder", fieldType = FieldType.INT)
    public int f_grouporder;

    @TableField(fieldName = "f_visible", fieldType = FieldType.INT)
    public int f_visible;

    @TableField(fieldName = "f_casevalue")
    public String f_casevalue;

    @TableField(fieldName = "f_biztype", fieldType = FieldType.INT)
    public int f_biztype;

    @TableField(fieldName = "f_allowsort", fieldType = FieldType.INT)
    public int f_allowsort;

    @TableField(fieldName = "f_fieldorder", fieldType = FieldType.INT)
    public int f_fieldorder;

    @TableField(fieldName = "f_alias")
    public String f_alias;

    @TableField(fieldName = "f_subgroupcode")
    public String f_subgroupcode; //分组编号

    @TableField(fieldName = "f_connection")
    public String f_connection; //关联关系

    @TableField(fieldName = "f_notnull", fieldType = FieldType.INT)
    public int f_notnull;

    public String domain;

    /**
     * Copies every field one by one. Strings are shared, which is harmless since they are
     * immutable. A field added to the class must also be added here, or copies will lose it.
     */
    public TaskGroupInfo copy() {
        TaskGroupInfo info = new TaskGroupInfo();
        info.fid = fid;
        info.f_filedname = f_filedname;
        info.f_tablename = f_tablename;
        info.f_fieldid = f_fieldid;
        info.f_fieldtype = f_fieldtype;
        info.f_syscode = f_syscode;
        info.f_code = f_code;
        info.f_groupcode = f_groupcode;
        info.f_subgroupname = f_subgroupname;
        info.f_controltype = f_controltype;
        info.f_tip = f_tip;
        info.f_regexp = f_regexp;
        info.f_grouporder = f_grouporder;
        info.f_visible = f_visible;
        info.f_casevalue = f_casevalue;
        info.f_biztype = f_biztype;
        info.f_allowsort = f_allowsort;
        info.f_fieldorder = f_fieldorder;
        info.f_alias = f_alias;
        info.f_subgroupcode = f_subgroupcode;
        info.f_connection = f_connection;
        info.f_notnull = f_notnull;
        info.domain = domain;
        return info;
    }

    /**
     * 判断当前字段是否为编辑框类型
     */
    public boolean isEditType() {
        return f_controltype == AutoUICommom.EDITE_TYPE;
    }

    /**
     * 判断当前字段是否为文本类型
     */
    public boolean isTextType() {
        return f_controltype == AutoUICommom.TEXT_TYPE;
    }

    /**
     * 判断当前字段是否为选择类型
     */
    public boolean isChooseType() {
        // Eight control types count as choices, TIME_TYPE among them, so a time field is treated
        // like the selection controls.
        return f_controltype == AutoUICommom.MULTI_ONE_LEVEL
                || f_controltype == AutoUICommom.SING_ONE_LEVEL
                || f_controltype == AutoUICommom.SING_TWO_LEVEL
                || f_controltype == AutoUICommom.MULTI_TWO_LEVEL
                || f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE
                || f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL
                || f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE
                || f_controltype == AutoUICommom.TIME_TYPE;

    }

    /**
     * 判断当前字段是否为单选按钮类型
     */
    public boolean isRadioType() {
        return f_controltype == AutoUICommom.RADIO_TYPE;
    }

    /**
     * 判断当前字段是否可编辑（编码为"1"时可编辑）
     */
    public boolean isEditable() {
        // Depends on f_code, not on f_controltype: only the exact string "1" returns true, while
        // null or "01" return false.
        if ("1".equals(f_code)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取该字段的连接关系
     */
    @Deprecated
    public List<TaskGroupConnection> getConnection() {
        // Parses the same f_connection text in the TaskGroupConnection shape. Each call parses
        // again and returns new objects, so edits to them are not written back to f_connection.
        return JSON.parseArray(f_connection, TaskGroupConnection.class);
    }

    /**
     * 获取该字段的连接关系
     */
    public List<NewConnection> getNewConnection() {
        return JSON.parseArray(f_connection, NewConnection.class);
    }

    /**
     * 是否存在带有效果项的关联关系（目标字段非空且条件含效果项）
     */
    public boolean hasNotnullConnection() {
        // getNewConnection is called here and again for the loop, so the JSON is parsed twice;
        // both parses see the same text because this method does not change f_connection.
        if (!CollectionUtil.isNotEmpty(getNewConnection())) {
            return false;
        }
        for (NewConnection newConnection : getNewConnection()) {
            String targetFiled = newConnection.getTargetFiled();
            List<NewConnection.ConditionsBean> conditions = newConnection.getConditions();
            // Connections with an empty targetFiled or no conditions are skipped. The first effect
            // found anywhere returns true whatever its required value. For example, conditions
            // [{effects:[]},{effects:[{required:0}]}] under targetFiled "a" give true at the
            // second condition.
            if (!TextUtils.isEmpty(targetFiled) && CollectionUtil.isNotEmpty(conditions)) {
                for (NewConnection.ConditionsBean condition : conditions) {
                    List<NewConnection.ConditionsBean.EffectsBean> effects = condition.getEffects();
                    if (CollectionUtil.isNotEmpty(effects)) {
                        for (NewConnection.ConditionsBean.EffectsBean effectsBean : effects) {
                            effectsBean.getRequired();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Like the other is...Type checks, a plain int equality against one constant.
     */
    public boolean isSignType() {
        return f_controltype == AutoUICommom.SIGN_TYPE;
    }
}
