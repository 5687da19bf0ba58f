/*
 * One date bucket of history photos for a timeline: the date label, the photos in it and whether
 * it is the selected bucket. The setter stores the list it is given, and the list stays null until
 * setImgs runs.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.util.List;

/**
 * 按日期分组的历史照片，sel 表示时间轴上选中的一组
 */
public class GroupHistoryImg {
    private String date;
    private List<HistoryImageEntity> imgs;
    private boolean sel;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<HistoryImageEntity> getImgs() {
        return imgs;
    }

    public void setImgs(List<HistoryImageEntity> imgs) {
        this.imgs = imgs;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
