/*
 * Holds a server reply of status, message and rows, with no total count, unlike the paged variant.
 */
package com.garralin.cloudquery_leader.app;

/**
 * 服务端返回: {"status":"ok","message":"...","rows":[...]}, rows 以JSON文本保存
 */
public class ServerBackRowsInfo {
    private String status;
    private String message;
    /**
     * Kept as raw JSON text; turning it into objects is left to whoever reads it.
     */
    private String rows;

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

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }
}
