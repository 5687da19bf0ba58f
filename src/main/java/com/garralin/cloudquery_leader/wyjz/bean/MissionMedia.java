/*
 * Plain holder for one photo or video attached to a parcel, with its codes, position, raw and
 * thumbnail bytes, file paths, map marker and edit flags; it has no logic of its own.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.mobile.vectorelements.Marker;

public class MissionMedia {

    public String id = "";
    public String jcbh = "";
    public String jctbid = "";
    public String areaCode = "";
    public int type;//(媒体类型 1-图片，2-视频)
    /**
     * The values 1 to 3 here match PhotoTypeDef.PHOTO_FAR, PHOTO_NEAR and PHOTO_FEATURE.
     */
    public int subType;//1-远景，2-近景，3-特征
    public String checkCode = "";
    public PubDef.GwPoint pos = new PubDef.GwPoint();
    public String updateTime = "";
    public byte[] data;
    public byte[] dataMini;
    public byte[] videoFlag;
    public String videoPath;
    public String photoPath = "";
    public Marker markerOverlay = null;
    /**
     * The codes 1 to 3 match MediaOperateState NEW, CHANGE and DEL, and the int default of 0
     * equals MediaOperateState.DEFAULT.
     */
    public int operateState;//1 新增   2 修改  3删除
    public boolean hasMedia = false;//判断是否有视频或照片
    public boolean isSel = false;
    public String videoInfo;
    public float angle;

    public int IsSuccess;
    public int index;
}
