/*
 * Role ids are kept as decimal strings, so they must be compared with equals rather than with ==
 * or as numbers.
 */
package com.garralin.cloudquery_leader.app;

public class RoleIdDef {
    //角色ID定义
    public static final String ROLE_ADMIN = "10022";//管理员
    public static final String ROLE_PROVINCE = "10003";//省级调查角色
    public static final String ROLE_CITY = "10018";//市级调查角色
    public static final String ROLE_COUNTY = "10019";//县级调查角色
    public static final String ROLE_LIANLUOYUAN = "10020";//联络员
    public static final String ROLE_PUBLIC = "10007";//社会公众（举报）
    public static final String ROLE_NATION = "10012";//国家级调查角色
}
