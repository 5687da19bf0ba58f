/*
 * Each public column field carries a TableField annotation naming its column, so
 * ConfigTaskHelper.query can fill it by reflection; int columns are also marked FieldType.INT.
 * childEnumDomains has no annotation and is left for tree building. copy makes a new object with
 * the same values. toSelectBean recurses through the children to build a SelectEnumDomain tree of
 * the same shape.
 */
package com.garralin.cloudquery_leader.configtask.db.enumtb;

import com.garralin.cloudquery_leader.configtask.db.annotation.FieldType;
import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 枚举字典项（tbdm_enumeratordomain表的一行），f_pid为-1时是根节点
 */
public class EnumDomain implements Serializable {

    @TableField(fieldName = "f_id", fieldType = FieldType.INT)
    public int f_id;

    @TableField(fieldName = "f_pid", fieldType = FieldType.INT)
    public int f_pid = -1;

    @TableField(fieldName = "f_dicno", fieldType = FieldType.INT)
    public int f_dicno;

    @TableField(fieldName = "f_code")
    public String f_code;

    @TableField(fieldName = "f_name")
    public String f_name;

    @TableField(fieldName = "f_level", fieldType = FieldType.INT)
    public int f_level;

    /**
     * 下级字典项，由EnumDataManager组成树时填入
     */
    public List<EnumDomain> childEnumDomains;

    public EnumDomain copy() {
        EnumDomain domain = new EnumDomain();
        domain.f_id = f_id;
        domain.f_pid = f_pid;
        domain.f_dicno = f_dicno;
        domain.f_code = f_code;
        domain.f_name = f_name;
        domain.f_level = f_level;
        // This is a shallow copy: both objects share one child list, so a child added through
        // either object appears in both.
        domain.childEnumDomains = childEnumDomains;
        return domain;
    }

    /**
     * 转为未选中的选择树节点，下级一并转换
     */
    public SelectEnumDomain toSelectBean() {
        // A null or empty list is the base case of the recursion and is built with the
        // one-argument constructor.
        if (childEnumDomains == null || childEnumDomains.isEmpty()) {
            return new SelectEnumDomain(this);
        }
        List<SelectEnumDomain> children = new ArrayList<>();
        for (EnumDomain child : childEnumDomains) {
            children.add(child.toSelectBean());
        }
        return new SelectEnumDomain(this, false, children);
    }

    @Override
    public String toString() {
        return "EnumDomain{f_id=" + f_id + ", f_pid=" + f_pid + ", f_dicno=" + f_dicno
                + ", f_code='" + f_code + "', f_name='" + f_name + "', f_level=" + f_level + "}";
    }
}
