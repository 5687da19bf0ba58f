/*
 * Pairs one batch string with its selected flag for a batch filter; both are set in the
 * constructor and changed through setters, with no checks.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import java.io.Serializable;

public class BatchFilterBean implements Serializable {

    private String batch;
    private boolean select;

    public BatchFilterBean(String batch, boolean select) {
        this.batch = batch;
        this.select = select;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
