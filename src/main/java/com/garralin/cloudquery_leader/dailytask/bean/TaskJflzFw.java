/*
 * Record that extends Gallery with a long list of String, int, double and boolean fields, each
 * exposed through plain accessors that store or return values unchanged. Area-like fields such as
 * cgbdqfddzjdmj, fwmj, qztdmj, zygdmj and zyyjjbntmj are doubles, while several fields whose names
 * begin with sf are ints rather than booleans, so what each number means depends on what callers
 * agree on. No accessor validates, converts or derives anything, and no field depends on another.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

public class TaskJflzFw extends Gallery {

    private String bcsm;
    private String bmmc;
    /**
     * Doubles default to 0.0, so an unset value and an explicit zero read the same through the
     * getter.
     */
    private double cgbdqfddzjdmj;
    private String dcrymc;
    /**
     * dcsj, kgsj, submittime and updatetime are kept as Strings; any date format is whatever the
     * caller stores, and nothing here parses or compares them.
     */
    private String dcsj;
    private String dwmc;
    private String fhcxghqk;
    private String fhtdlyztghqk;
    private String fwlb;
    private double fwmj;
    private String fwxs;
    private String fwzl;
    /**
     * fysfsl is an int with no range check, so any int, including a negative one, is stored as
     * given.
     */
    private int fysfsl;
    /**
     * grsfzh and grxm are plain Strings, stored and returned verbatim with no format check.
     */
    private String grsfzh;
    private String grxm;
    private String hsjg;
    private String jfyy;
    /**
     * jslx is an int, unlike the String fields around it; unset reads as 0.
     */
    private int jslx;
    /**
     * jszt_sfbccm is an int here, while TaskLzgdTb declares a field of the same name as a boolean,
     * so code moving values between the two types must convert them. The jszt_ accessors carry the
     * underscore in their names as well.
     */
    private int jszt_sfbccm;
    private String jszt_xz;
    private String jszt_zzmm;
    private String jsztmc;
    private String kgsj;
    private String lyqk;
    /**
     * myhfhgydsxyy and the later int fields such as sfbxzcf, sffpxm, sfsjbmymqyq, sfss,
     * ybcncpdscxg, ydsxqk, yhdzyy and zygdlx have no allowed range enforced, and 0 is also their
     * default.
     */
    private int myhfhgydsxyy;
    private double qztdmj;
    private int sfbxzcf;
    /**
     * sfcz and sffhyhyzzc are Strings even though other sf fields here are ints, so they cannot be
     * compared numerically without parsing.
     */
    private String sfcz;
    private String sffhyhyzzc;
    private int sffpxm;
    private int sfsjbmymqyq;
    private int sfss;
    /**
     * shapeB is an opaque String; nothing in this class parses or checks it.
     */
    private String shapeB;
    private String sjbh;
    /**
     * sjbh and sjpc are independent Strings with no link to each other or to any other field.
     */
    private String sjpc;
    /**
     * status is an int that changes only through setStatus; no transition between values is
     * checked, so any int can replace any other.
     */
    private int status;
    private String submittime;
    private String tdqdfs;
    private String updatetime;
    private String xmmc;
    private int ybcncpdscxg;
    private int ydsxqk;
    private int yhdzyy;
    private int zygdlx;
    private double zygdmj;
    private double zyyjjbntmj;
    /**
     * needhc defaults to false and is read through isNeedhc.
     */
    private boolean needhc;
    /**
     * main is read by ismain() and written by setmain().
     */
    private boolean main;
    private boolean ismain;

    public String getBcsm() {
        return bcsm;
    }

    public void setBcsm(String bcsm) {
        this.bcsm = bcsm;
    }

    public String getBmmc() {
        return bmmc;
    }

    public void setBmmc(String bmmc) {
        this.bmmc = bmmc;
    }

    public double getCgbdqfddzjdmj() {
        return cgbdqfddzjdmj;
    }

    public void setCgbdqfddzjdmj(double cgbdqfddzjdmj) {
        this.cgbdqfddzjdmj = cgbdqfddzjdmj;
    }

    public String getDcrymc() {
        return dcrymc;
    }

    public void setDcrymc(String dcrymc) {
        this.dcrymc = dcrymc;
    }

    public String getDcsj() {
        return dcsj;
    }

    public void setDcsj(String dcsj) {
        this.dcsj = dcsj;
    }

    public String getDwmc() {
        return dwmc;
    }

    public void setDwmc(String dwmc) {
        this.dwmc = dwmc;
    }

    public String getFhcxghqk() {
        return fhcxghqk;
    }

    public void setFhcxghqk(String fhcxghqk) {
        this.fhcxghqk = fhcxghqk;
    }

    public String getFhtdlyztghqk() {
        return fhtdlyztghqk;
    }

    public void setFhtdlyztghqk(String fhtdlyztghqk) {
        this.fhtdlyztghqk = fhtdlyztghqk;
    }

    public String getFwlb() {
        return fwlb;
    }

    public void setFwlb(String fwlb) {
        this.fwlb = fwlb;
    }

    public double getFwmj() {
        return fwmj;
    }

    public void setFwmj(double fwmj) {
        this.fwmj = fwmj;
    }

    public String getFwxs() {
        return fwxs;
    }

    public void setFwxs(String fwxs) {
        this.fwxs = fwxs;
    }

    public String getFwzl() {
        return fwzl;
    }

    public void setFwzl(String fwzl) {
        this.fwzl = fwzl;
    }

    public int getFysfsl() {
        return fysfsl;
    }

    public void setFysfsl(int fysfsl) {
        this.fysfsl = fysfsl;
    }

    public String getGrsfzh() {
        return grsfzh;
    }

    public void setGrsfzh(String grsfzh) {
        this.grsfzh = grsfzh;
    }

    public String getGrxm() {
        return grxm;
    }

    public void setGrxm(String grxm) {
        this.grxm = grxm;
    }

    public String getHsjg() {
        return hsjg;
    }

    public void setHsjg(String hsjg) {
        this.hsjg = hsjg;
    }

    public String getJfyy() {
        return jfyy;
    }

    public void setJfyy(String jfyy) {
        this.jfyy = jfyy;
    }

    public int getJslx() {
        return jslx;
    }

    public void setJslx(int jslx) {
        this.jslx = jslx;
    }

    public int getJszt_sfbccm() {
        return jszt_sfbccm;
    }

    public void setJszt_sfbccm(int jszt_sfbccm) {
        this.jszt_sfbccm = jszt_sfbccm;
    }

    public String getJszt_xz() {
        return jszt_xz;
    }

    public void setJszt_xz(String jszt_xz) {
        this.jszt_xz = jszt_xz;
    }

    public String getJszt_zzmm() {
        return jszt_zzmm;
    }

    public void setJszt_zzmm(String jszt_zzmm) {
        this.jszt_zzmm = jszt_zzmm;
    }

    public String getJsztmc() {
        return jsztmc;
    }

    public void setJsztmc(String jsztmc) {
        this.jsztmc = jsztmc;
    }

    public String getKgsj() {
        return kgsj;
    }

    public void setKgsj(String kgsj) {
        this.kgsj = kgsj;
    }

    public String getLyqk() {
        return lyqk;
    }

    public void setLyqk(String lyqk) {
        this.lyqk = lyqk;
    }

    public int getMyhfhgydsxyy() {
        return myhfhgydsxyy;
    }

    public void setMyhfhgydsxyy(int myhfhgydsxyy) {
        this.myhfhgydsxyy = myhfhgydsxyy;
    }

    public double getQztdmj() {
        return qztdmj;
    }

    public void setQztdmj(double qztdmj) {
        this.qztdmj = qztdmj;
    }

    public int getSfbxzcf() {
        return sfbxzcf;
    }

    public void setSfbxzcf(int sfbxzcf) {
        this.sfbxzcf = sfbxzcf;
    }

    public String getSfcz() {
        return sfcz;
    }

    public void setSfcz(String sfcz) {
        this.sfcz = sfcz;
    }

    public String getSffhyhyzzc() {
        return sffhyhyzzc;
    }

    public void setSffhyhyzzc(String sffhyhyzzc) {
        this.sffhyhyzzc = sffhyhyzzc;
    }

    public int getSffpxm() {
        return sffpxm;
    }

    public void setSffpxm(int sffpxm) {
        this.sffpxm = sffpxm;
    }

    public int getSfsjbmymqyq() {
        return sfsjbmymqyq;
    }

    public void setSfsjbmymqyq(int sfsjbmymqyq) {
        this.sfsjbmymqyq = sfsjbmymqyq;
    }

    public int getSfss() {
        return sfss;
    }

    public void setSfss(int sfss) {
        this.sfss = sfss;
    }

    public String getShapeB() {
        return shapeB;
    }

    public void setShapeB(String shapeB) {
        this.shapeB = shapeB;
    }

    public String getSjbh() {
        return sjbh;
    }

    public void setSjbh(String sjbh) {
        this.sjbh = sjbh;
    }

    public String getSjpc() {
        return sjpc;
    }

    public void setSjpc(String sjpc) {
        this.sjpc = sjpc;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSubmittime() {
        return submittime;
    }

    public void setSubmittime(String submittime) {
        this.submittime = submittime;
    }

    public String getTdqdfs() {
        return tdqdfs;
    }

    public void setTdqdfs(String tdqdfs) {
        this.tdqdfs = tdqdfs;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getXmmc() {
        return xmmc;
    }

    public void setXmmc(String xmmc) {
        this.xmmc = xmmc;
    }

    public int getYbcncpdscxg() {
        return ybcncpdscxg;
    }

    public void setYbcncpdscxg(int ybcncpdscxg) {
        this.ybcncpdscxg = ybcncpdscxg;
    }

    public int getYdsxqk() {
        return ydsxqk;
    }

    public void setYdsxqk(int ydsxqk) {
        this.ydsxqk = ydsxqk;
    }

    public int getYhdzyy() {
        return yhdzyy;
    }

    public void setYhdzyy(int yhdzyy) {
        this.yhdzyy = yhdzyy;
    }

    public int getZygdlx() {
        return zygdlx;
    }

    public void setZygdlx(int zygdlx) {
        this.zygdlx = zygdlx;
    }

    public double getZygdmj() {
        return zygdmj;
    }

    public void setZygdmj(double zygdmj) {
        this.zygdmj = zygdmj;
    }

    public double getZyyjjbntmj() {
        return zyyjjbntmj;
    }

    public void setZyyjjbntmj(double zyyjjbntmj) {
        this.zyyjjbntmj = zyyjjbntmj;
    }

    public boolean isNeedhc() {
        return needhc;
    }

    public void setNeedhc(boolean needhc) {
        this.needhc = needhc;
    }

    public boolean ismain() {
        return main;
    }

    public void setmain(boolean main) {
        this.main = main;
    }

    public void setIsmain(boolean ismain) {
        this.ismain = ismain;
    }
}
