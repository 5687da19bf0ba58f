/*
 * Holds one appeal entry: a dictionary reason, its description, whether it is confirmed true, the
 * reporting user and attached media. It is Serializable, so it can travel whole in intents or
 * bundles. medias starts as an empty list, so callers can add to it without a null check unless
 * setMedias replaces it with null.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 申诉（举报）项：一个查封原因及其说明、是否属实和图片
 */
public class AppealBean implements Serializable {

    private DicBean dicBean;                        //查封原因
    private String desc;                            //说明
    private boolean isTrue;                         //是否属实
    private String userName;                        //举报人
    private List<Media> medias = new ArrayList<>(); //图片

    public DicBean getDicBean() {
        return dicBean;
    }

    public void setDicBean(DicBean dicBean) {
        this.dicBean = dicBean;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isTrue() {
        return isTrue;
    }

    public void setTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public List<Media> getMedias() {
        return medias;
    }

    public void setMedias(List<Media> medias) {
        this.medias = medias;
    }
}
