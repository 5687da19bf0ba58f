/*
 * Reply holder set only in the constructor. ManageCloudApi fills err on failure, and on success
 * fills data with JSON text or null.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 云端任务管理接口的一次应答：是否成功、失败原因与应答的 data（JSON 文本）
 */
public class CloudRespMsg {
    private boolean ok;
    private String err = "";
    private String data;

    public CloudRespMsg(boolean ok, String err, String data) {
        this.ok = ok;
        this.err = err;
        this.data = data;
    }

    public boolean isOk() {
        return ok;
    }

    public String getErr() {
        return err;
    }

    public String getData() {
        return data;
    }
}
