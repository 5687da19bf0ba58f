/*
 * Pairs a result id with the download URL of its database.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 待同步的云查询结果：结果 id 与结果库下载地址
 */
public class SynCloudBean {
    public String id = "";
    public String dbUrl = "";
}
