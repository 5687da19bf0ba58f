/*
 * Serializable holder of four String fields, id plus code, code2 and code3, with plain getters and
 * setters and only the implicit default constructor, so every field starts null.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

public class XfjbBackEntitiy implements Serializable {

    private String code;
    private String code2;
    private String code3;
    private String id;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public String getCode3() {
        return code3;
    }

    public void setCode3(String code3) {
        this.code3 = code3;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
