/*
 * Holds one land-class entry parsed from JSON by BhdlUtil: a code, an area string mj, and the
 * gdlcqx, gdlcqxtx and nysc strings. hasInfo and hasEmptyInfo grade the entry, and their inverses
 * isAllEmpty and isInfoComplete are what BhdlUtil's list filters call. The gdlcqx and nysc checks
 * defer to BhdlUtil's lookup tables.
 */
package com.garralin.cloudquery_leader.iquery.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.Serializable;

public class BhdlAndMjBean implements Serializable {
    private String code;
    private String mj;
    private String gdlcqx;  //耕地利用等级
    private String gdlcqxtx; //耕地利用等级图斑号
    private String nysc; //农用等别

    @Override
    public String toString() {
        return "BhdlAndMjBean{" +
                "code='" + code + '\'' +
                ", mj='" + mj + '\'' +
                '}';
    }

    /**
     * 是否存在任何一丁点信息，都算只要有就行
     * @return
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean hasInfo(){
        // The literal text "null" is treated the same as a missing code.
        if(!TextUtils.isEmpty(code) && !"null".equals(code)){
            return true;
        }
        // The area is read with 0 as the fallback argument, so a zero or negative area counts as
        // no information. Either a usable code or a positive area is enough.
        double mjValue = StringUtil.getDouble(mj, 0);
        if(mjValue > 0){
            return true;
        }
        return false;
    }

    /**
     * 都是空信息
     * @return
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isAllEmpty(){
        // True only when both the code and the area are missing.
        return !hasInfo();
    }

    /**
     * 是否存在缺失的信息
     * @return
     */
    public boolean hasEmptyInfo(boolean needGdlcqx){
        // Completeness needs both things that hasInfo accepts either of: a real code and a
        // positive area.
        if(TextUtils.isEmpty(code) || "null".equals(code)){
            return true;
        }
        double mjValue = StringUtil.getDouble(mj, 0);
        // The check is a negated comparison, so NaN also counts as missing.
        if(!(mjValue > 0)){
            return true;
        }
        //判断耕地利用等级
        if(needGdlcqx && BhdlUtil.isBhdlNeedGdlcqx(code)){
            //需要判断，有可能不需要
            if(!BhdlUtil.isGdlcqxMatchBhdl(code, gdlcqx)){
                // gdlcqx must be one of the codes listed for this code's group; for example, code
                // 1104 allows 1101, 1102, 1103 or 6666.
                return true;
            }
            //耕地利用等级对应的那一栏必填？
            if(BhdlUtil.isGdlcqxNeedNysc(gdlcqx)){
                // Only gdlcqx values listed in the nysc table get this check. For example, gdlcqx
                // 1101 requires nysc 8 or 9, while 6666 skips the check.
                if(!BhdlUtil.isNyscMatchGdlcqx(gdlcqx, nysc)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 信息是否完整
     * @return
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean isInfoComplete(boolean needGdlcqx){
        return !hasEmptyInfo(needGdlcqx);
    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMj() {
        return mj;
    }

    public void setMj(String mj) {
        this.mj = mj;
    }

    public String getGdlcqx() {
        return gdlcqx;
    }

    public String getGdlcqxtx() {
        return gdlcqxtx;
    }

    public String getNysc() {
        return nysc;
    }

    public void setGdlcqx(String gdlcqx) {
        this.gdlcqx = gdlcqx;
    }

    public void setGdlcqxtx(String gdlcqxtx) {
        this.gdlcqxtx = gdlcqxtx;
    }

    public void setNysc(String nysc) {
        this.nysc = nysc;
    }
}
