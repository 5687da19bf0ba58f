/*
 * Extends Gallery with eight String fields, namely assigner and user ids, a build time, and
 * inside, outside and image judge results and descriptions, each stored and returned as given by
 * plain getters and setters.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

public class TaskXfjbTb extends Gallery {

    private String assignerId;
    /**
     * Kept as a raw string; no date format is parsed or enforced here.
     */
    private String buildtime;
    private String judgeDescInside;
    private String judgeDescOutside;
    /**
     * A plain string like the other judge fields; nothing in this class loads or checks an image
     * from it.
     */
    private String judgeResultImage;
    private String judgeResultInside;
    private String judgeResultOutside;
    /**
     * Separate from assignerId; this class does not compare or link the two ids.
     */
    private String userid;

    public String getAssignerId() {
        return assignerId;
    }

    public void setAssignerId(String assignerId) {
        this.assignerId = assignerId;
    }

    public String getBuildtime() {
        return buildtime;
    }

    public void setBuildtime(String buildtime) {
        this.buildtime = buildtime;
    }

    public String getJudgeDescInside() {
        return judgeDescInside;
    }

    public void setJudgeDescInside(String judgeDescInside) {
        this.judgeDescInside = judgeDescInside;
    }

    public String getJudgeDescOutside() {
        return judgeDescOutside;
    }

    public void setJudgeDescOutside(String judgeDescOutside) {
        this.judgeDescOutside = judgeDescOutside;
    }

    public String getJudgeResultImage() {
        return judgeResultImage;
    }

    public void setJudgeResultImage(String judgeResultImage) {
        this.judgeResultImage = judgeResultImage;
    }

    public String getJudgeResultInside() {
        return judgeResultInside;
    }

    public void setJudgeResultInside(String judgeResultInside) {
        this.judgeResultInside = judgeResultInside;
    }

    public String getJudgeResultOutside() {
        return judgeResultOutside;
    }

    public void setJudgeResultOutside(String judgeResultOutside) {
        this.judgeResultOutside = judgeResultOutside;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
