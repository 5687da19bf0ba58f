/*
 * Int codes saying where a field is shown and who may edit it: the field-work side, the office
 * side, both, or the system.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class FieldInnerOuterSysDef {

    /**
     * 字段显示在内业，用户可以编辑
     I_EDIT         1
     **/
    public static final int FIELD_INNER = 1;
    /**
     * 字段显示在外业，用户可以编辑
     O_EDIT         2
     */
    public static final int FIELD_OUTER = 2;
    /**
     * 字段内外业都显示
     INNER_OUTER    3
     */
    public static final int FIELD_INNER_OUTER = 3;
    /**
     * 系统字段
     SYSTEM         4
     * 内业字段设置为系统字段
     SYSTEMI        5
     */
    public static final int FIELD_SYS = 4;
    /**
     * Shares the value 4 with FIELD_SYS, so the two cannot both be case labels in one switch, and
     * a field with code 4 matches either name.
     */
    public static final int FIELD_SYS_OUTER = 4;
    public static final int FIELD_SYS_INNER = 5;
}
