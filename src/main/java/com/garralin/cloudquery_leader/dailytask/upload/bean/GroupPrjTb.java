/*
 * Pairs one TaskPrj with its list of Gallery items and a flag for whether that project is
 * selected; setGalleryList stores the given list reference, and every field stays null or false
 * until set.
 */
package com.garralin.cloudquery_leader.dailytask.upload.bean;

import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;

import java.util.List;

public class GroupPrjTb {
    private TaskPrj prj;
    private boolean isPrjSel;
    private List<Gallery> galleryList;

    public List<Gallery> getGalleryList() {
        return galleryList;
    }

    public TaskPrj getPrj() {
        return prj;
    }

    public boolean isPrjSel() {
        return isPrjSel;
    }

    public void setGalleryList(List<Gallery> jflzFwList) {
        this.galleryList = jflzFwList;
    }

    public void setPrj(TaskPrj prj) {
        this.prj = prj;
    }

    public void setPrjSel(boolean prjSel) {
        isPrjSel = prjSel;
    }
}
