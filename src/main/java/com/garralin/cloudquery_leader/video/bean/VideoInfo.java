/*
 * Plain mutable record of one video request row, with the three state codes a row moves through;
 * string fields start empty except the three time fields, which start null.
 */
package com.garralin.cloudquery_leader.video.bean;

public class VideoInfo {

    public static final int unasked = 0; //未邀请
    public static final int requested = 1;//已邀请
    public static final int accepted = 2;//已通话

    public String id;
    public String tbId;
    public String tbbh;
    public String bizId;
    public String proId;
    public String name;
    public String requestTime;
    public String startTime;
    public String endTime;
    public String userId;
    public int  state;

    public VideoInfo(){
        id = "";
        tbId = "";
        tbbh = "";
        bizId = "";
        proId = "";
        name = "";
        userId = "";
    }

}
