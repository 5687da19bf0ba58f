/*
 * The three task list tabs: mine, surveyed and not surveyed.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

public enum  TabType {
    /**
     * 我的任务
     */
    MY,
    /**
     * 已举证任务
     */
    YJZ,
    /**
     * 未举证任务
     */
    WJZ
}
