/*
 * Column-name strings for well-known task table fields, kept in one place so lookups by field name
 * use shared constants instead of scattered literals. All of them are lowercase with the same f_
 * prefix used by TaskField.f_fieldname, so a constant can be compared directly against a field's
 * column name.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class TaskFieldNameConstant {

    public static final String F_LON = "f_lon";

    public static final String F_LAT = "f_lat";

    public static final String F_JHID = "f_jhid";

    public static final String F_TBBH = "f_tbbh";

    public static final String F_TBMC = "f_tbmc";

    public static final String F_XZQMC = "f_xzqmc";

    public static final String F_TBMJ = "f_tbmj";

    public static final String F_ISMY = "f_ismy";
    public static final String F_ISMYCREATE = "f_ismycreate";

    public static final String F_CJSJ = "f_cjsj";

    public static final String F_SHAPE = "f_shape";

    public static final String F_SHAPE1 = "f_shape1";

    public static final String F_ID = "f_id";

    public static final String F_XSBH = "f_xsbh";

    public static final String F_XZQMC1 = "f_xzqmc1";

    public static final String F_REQUESTID = "f_requestid";
    public static final String F_XSRWID = "f_xsrwid";

    public static final String F_CREATETIME = "f_createtime";
    public static final String F_STATUS = "f_status";
    public static final String F_XZQDM = "f_xzqdm";
    public static final String F_XZQDMSYS = "f_xzqdmsys";

    public static final String F_SFZDSX = "f_sfzdsx";
}
