/*
 * Holds one attachment's image address as a plain bean.
 */
package com.garralin.cloudquery_leader.entity;

/**
 * 附件：图片地址
 */
public class AttchBean {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
