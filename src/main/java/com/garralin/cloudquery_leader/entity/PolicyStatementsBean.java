/*
 * Two-string holder filled by setters; it is Serializable and both fields are Strings, so the
 * whole object can be written with default Java serialization.
 */
package com.garralin.cloudquery_leader.entity;

import java.io.Serializable;

/**
 * 政策声明：标题和 html 正文
 */
public class PolicyStatementsBean implements Serializable {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
