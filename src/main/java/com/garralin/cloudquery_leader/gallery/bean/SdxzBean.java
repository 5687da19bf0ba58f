/*
 * Name and selection flag are set together through the only constructor, so every instance is
 * created with both values; setters can change them later.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.io.Serializable;

public class SdxzBean implements Serializable {

    private String name;
    private boolean sel;

    public SdxzBean(String name, boolean sel) {
        this.name = name;
        this.sel = sel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
