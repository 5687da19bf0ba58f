/*
 * Extends Gallery with three String fields, wyjg, wyjl and wylx, each a plain getter and setter
 * pair that stores the value unchanged, null included.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

public class TaskXcJgTb extends Gallery {

    private String wyjg;
    private String wyjl;
    private String wylx;

    public String getWyjg() {
        return wyjg;
    }

    public void setWyjg(String wyjg) {
        this.wyjg = wyjg;
    }

    public String getWyjl() {
        return wyjl;
    }

    public void setWyjl(String wyjl) {
        this.wyjl = wyjl;
    }

    public String getWylx() {
        return wylx;
    }

    public void setWylx(String wylx) {
        this.wylx = wylx;
    }
}
