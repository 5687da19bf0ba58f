/*
 * Plain holder for an imagery source's code and display name; both fields stay null until set.
 */
package com.garralin.cloudquery_leader.app;

/**
 * 影像资源: 编码与名称
 */
public class ImageSourceEntity {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
