/*
 * Holds one paged server reply: a status, a message, a total count, and the current page's rows
 * kept as unparsed JSON text.
 */
package com.garralin.cloudquery_leader.app;

/**
 * 服务端分页返回: {"status":"ok","message":"...","total":n,"rows":[...]}
 */
public class ServerBackPageInfo {
    private String status;
    private String message;
    /**
     * An int, so it is 0 when never set, while the String fields stay null.
     */
    private int total;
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

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getRows() {
        return rows;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }
}
