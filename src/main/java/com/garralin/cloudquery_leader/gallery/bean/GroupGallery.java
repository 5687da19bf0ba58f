/*
 * Named group of Gallery items with a selection flag; the list is stored and returned by
 * reference, so changes made to it through the getter affect the group.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.io.Serializable;
import java.util.List;

public class GroupGallery implements Serializable {

    /**
     * Despite its constant-style name, this is an ordinary instance int, 0 until set through
     * setGALLERY_TYPE.
     */
    private int GALLERY_TYPE;
    private List<Gallery> galleries;
    private String groupName;
    private boolean select;

    public int getGALLERY_TYPE() {
        return GALLERY_TYPE;
    }

    public void setGALLERY_TYPE(int GALLERY_TYPE) {
        this.GALLERY_TYPE = GALLERY_TYPE;
    }

    public List<Gallery> getGalleries() {
        return galleries;
    }

    public void setGalleries(List<Gallery> galleries) {
        this.galleries = galleries;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
