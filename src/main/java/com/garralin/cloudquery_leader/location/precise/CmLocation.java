/*
 * Extends the platform Location with the sentence type, the fix-quality code and HDOP, which
 * ChinaMobileLocUtil.getLocFromCmInfo fills. fix and hdop stay 0 until they are set.
 */
package com.garralin.cloudquery_leader.location.precise;

import android.location.Location;

public class CmLocation extends Location {
    private String dataType;
    /**
     * 定位质量 0：未定位，1：单点定位，2：伪距差分，4：RTK 固定解，5：RTK 浮点解
     * */
    private int fix;
    /**
     * 精度衰减因子，一般来说这个值越小越好，（小于）1 最好， 1-2 较优， 2-5 尚可， 5-10 较差， 大于10 不好
     * */
    private float hdop;

    public CmLocation(String provider) {
        super(provider);
    }

    public int getFix() {
        return fix;
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Delegates to CmFixStatus, so a fix of 0 or 3 gives null.
     */
    public String getFixStr() {
        return CmFixStatus.getFixStatusDesc(fix);
    }

    public float getHdop() {
        return hdop;
    }

    public void setFix(int fix) {
        this.fix = fix;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setHdop(float hdop) {
        this.hdop = hdop;
    }
}
