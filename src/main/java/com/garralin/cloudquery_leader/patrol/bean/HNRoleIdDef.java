/*
 * Groups role identifiers as String constants with no state or methods. Values read at run time
 * must be compared against these with equals, not ==, because == only tests reference identity.
 */
package com.garralin.cloudquery_leader.patrol.bean;

public class HNRoleIdDef {
    public static final String ROLE_FIRST = "10031";
    public static final String ROLE_FIRST_VICE = "10032";
    public static final String ROLE_OFFICE = "10033";
    public static final String ROLE_SECOND = "10034";
    public static final String ROLE_SECOND_VICE = "10035";
    public static final String ROLE_THIRD = "10036";
    // 网格员
    public static final String ROLE_GRID = "10037";
    // 市级管理员
    public static final String ROLE_MANAGER_CITY = "10039";
    // 省级管理员
    public static final String ROLE_MANAGER_PROVINCE = "10038";
}
