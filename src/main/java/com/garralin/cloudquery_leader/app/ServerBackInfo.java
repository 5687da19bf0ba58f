/*
 * Holds one server reply: a status, a message, and a data payload kept as unparsed JSON text, set
 * and read through plain accessors.
 */
package com.garralin.cloudquery_leader.app;

/**
 * 服务端返回: {"status":"ok","message":"...","data":...}, data 以JSON文本保存
 */
public class ServerBackInfo {
    private String status;
    private String message;
    private String data;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
