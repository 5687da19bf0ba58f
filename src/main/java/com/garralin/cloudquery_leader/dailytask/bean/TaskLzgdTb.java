/*
 * Record extending Gallery with many String fields, the ints cs and jslx, the double fwjzmj and
 * several boolean flags, each behind a plain accessor that stores or returns it unchanged. Fields
 * are grouped by prefix: the jszt_ and syzt_ fields sit beside jszt and syzt themselves, and the
 * prefixes carry into accessor names such as getJszt_frdb. Nothing validates, converts or links
 * fields, so every consistency rule between them lives with the callers.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

import com.garralin.cloudquery_leader.gallery.bean.Gallery;

public class TaskLzgdTb extends Gallery {

    /**
     * cs is an int with no range check; unset reads as 0.
     */
    private int cs;
    private String fwjsyj;
    private String fwjtyt;
    /**
     * fwjzmj is a double, 0.0 when unset, so zero and missing read the same.
     */
    private double fwjzmj;
    private String fwlb;
    private String fwsyqk;
    private String jfyy;
    /**
     * jgsj and kgsj are kept as Strings; this class never parses or orders them.
     */
    private String jgsj;
    /**
     * jslx is an int, unlike its String neighbours.
     */
    private int jslx;
    private String jszk;
    /**
     * jszt holds a String of its own; the jszt_ fields beside it are not derived from it.
     */
    private String jszt;
    private String jszt_frdb;
    /**
     * The jszt_ and syzt_ text values, such as jszt_frdbsfzh, jszt_sfzh and syzt_sjh, are stored
     * verbatim with no format checks.
     */
    private String jszt_frdbsfzh;
    private String jszt_jszjly;
    private String jszt_mz;
    private String jszt_sfzh;
    private String jszt_sjh;
    private String jszt_tyshxydm;
    private String jszt_xz;
    private String jszt_zy;
    private String jszt_zzmm;
    private String kgsj;
    /**
     * shapeB is an opaque String that this class never parses.
     */
    private String shapeB;
    /**
     * syzt and the syzt_ fields form a separate group; nothing copies values between it and the
     * jszt group.
     */
    private String syzt;
    private String syzt_jszt_gx;
    private String syzt_mz;
    private String syzt_qdfwfs;
    private String syzt_sfzh;
    private String syzt_sjh;
    private String syzt_zy;
    private String syzt_zzmm;
    /**
     * tdly and xmjszgbm are independent Strings with no link to the other fields.
     */
    private String tdly;
    private String xmjszgbm;
    /**
     * jszt_sfbccm is a boolean here but an int in TaskJflzFw, so moving values between the two
     * types needs a conversion.
     */
    private boolean jszt_sfbccm;
    /**
     * These boolean flags default to false, and each is read through an is-prefixed getter.
     */
    private boolean jszt_syzt_sfyz;
    private boolean needhc;
    private boolean sfjyfw;
    private boolean syzt_bccm;
    /**
     * main is read by ismain() and written by setmain().
     */
    private boolean main;
    private boolean ismain;
    private String wysm;

    public int getCs() {
        return cs;
    }

    public void setCs(int cs) {
        this.cs = cs;
    }

    public String getFwjsyj() {
        return fwjsyj;
    }

    public void setFwjsyj(String fwjsyj) {
        this.fwjsyj = fwjsyj;
    }

    public String getFwjtyt() {
        return fwjtyt;
    }

    public void setFwjtyt(String fwjtyt) {
        this.fwjtyt = fwjtyt;
    }

    public double getFwjzmj() {
        return fwjzmj;
    }

    public void setFwjzmj(double fwjzmj) {
        this.fwjzmj = fwjzmj;
    }

    public String getFwlb() {
        return fwlb;
    }

    public void setFwlb(String fwlb) {
        this.fwlb = fwlb;
    }

    public String getFwsyqk() {
        return fwsyqk;
    }

    public void setFwsyqk(String fwsyqk) {
        this.fwsyqk = fwsyqk;
    }

    public String getJfyy() {
        return jfyy;
    }

    public void setJfyy(String jfyy) {
        this.jfyy = jfyy;
    }

    public String getJgsj() {
        return jgsj;
    }

    public void setJgsj(String jgsj) {
        this.jgsj = jgsj;
    }

    public int getJslx() {
        return jslx;
    }

    public void setJslx(int jslx) {
        this.jslx = jslx;
    }

    public String getJszk() {
        return jszk;
    }

    public void setJszk(String jszk) {
        this.jszk = jszk;
    }

    public String getJszt() {
        return jszt;
    }

    public void setJszt(String jszt) {
        this.jszt = jszt;
    }

    public String getJszt_frdb() {
        return jszt_frdb;
    }

    public void setJszt_frdb(String jszt_frdb) {
        this.jszt_frdb = jszt_frdb;
    }

    public String getJszt_frdbsfzh() {
        return jszt_frdbsfzh;
    }

    public void setJszt_frdbsfzh(String jszt_frdbsfzh) {
        this.jszt_frdbsfzh = jszt_frdbsfzh;
    }

    public String getJszt_jszjly() {
        return jszt_jszjly;
    }

    public void setJszt_jszjly(String jszt_jszjly) {
        this.jszt_jszjly = jszt_jszjly;
    }

    public String getJszt_mz() {
        return jszt_mz;
    }

    public void setJszt_mz(String jszt_mz) {
        this.jszt_mz = jszt_mz;
    }

    public String getJszt_sfzh() {
        return jszt_sfzh;
    }

    public void setJszt_sfzh(String jszt_sfzh) {
        this.jszt_sfzh = jszt_sfzh;
    }

    public String getJszt_sjh() {
        return jszt_sjh;
    }

    public void setJszt_sjh(String jszt_sjh) {
        this.jszt_sjh = jszt_sjh;
    }

    public String getJszt_tyshxydm() {
        return jszt_tyshxydm;
    }

    public void setJszt_tyshxydm(String jszt_tyshxydm) {
        this.jszt_tyshxydm = jszt_tyshxydm;
    }

    public String getJszt_xz() {
        return jszt_xz;
    }

    public void setJszt_xz(String jszt_xz) {
        this.jszt_xz = jszt_xz;
    }

    public String getJszt_zy() {
        return jszt_zy;
    }

    public void setJszt_zy(String jszt_zy) {
        this.jszt_zy = jszt_zy;
    }

    public String getJszt_zzmm() {
        return jszt_zzmm;
    }

    public void setJszt_zzmm(String jszt_zzmm) {
        this.jszt_zzmm = jszt_zzmm;
    }

    public String getKgsj() {
        return kgsj;
    }

    public void setKgsj(String kgsj) {
        this.kgsj = kgsj;
    }

    public String getShapeB() {
        return shapeB;
    }

    public void setShapeB(String shapeB) {
        this.shapeB = shapeB;
    }

    public String getSyzt() {
        return syzt;
    }

    public void setSyzt(String syzt) {
        this.syzt = syzt;
    }

    public String getSyzt_jszt_gx() {
        return syzt_jszt_gx;
    }

    public void setSyzt_jszt_gx(String syzt_jszt_gx) {
        this.syzt_jszt_gx = syzt_jszt_gx;
    }

    public String getSyzt_mz() {
        return syzt_mz;
    }

    public void setSyzt_mz(String syzt_mz) {
        this.syzt_mz = syzt_mz;
    }

    public String getSyzt_qdfwfs() {
        return syzt_qdfwfs;
    }

    public void setSyzt_qdfwfs(String syzt_qdfwfs) {
        this.syzt_qdfwfs = syzt_qdfwfs;
    }

    public String getSyzt_sfzh() {
        return syzt_sfzh;
    }

    public void setSyzt_sfzh(String syzt_sfzh) {
        this.syzt_sfzh = syzt_sfzh;
    }

    public String getSyzt_sjh() {
        return syzt_sjh;
    }

    public void setSyzt_sjh(String syzt_sjh) {
        this.syzt_sjh = syzt_sjh;
    }

    public String getSyzt_zy() {
        return syzt_zy;
    }

    public void setSyzt_zy(String syzt_zy) {
        this.syzt_zy = syzt_zy;
    }

    public String getSyzt_zzmm() {
        return syzt_zzmm;
    }

    public void setSyzt_zzmm(String syzt_zzmm) {
        this.syzt_zzmm = syzt_zzmm;
    }

    public String getTdly() {
        return tdly;
    }

    public void setTdly(String tdly) {
        this.tdly = tdly;
    }

    public String getXmjszgbm() {
        return xmjszgbm;
    }

    public void setXmjszgbm(String xmjszgbm) {
        this.xmjszgbm = xmjszgbm;
    }

    public boolean isJszt_sfbccm() {
        return jszt_sfbccm;
    }

    public void setJszt_sfbccm(boolean jszt_sfbccm) {
        this.jszt_sfbccm = jszt_sfbccm;
    }

    public boolean isJszt_syzt_sfyz() {
        return jszt_syzt_sfyz;
    }

    public void setJszt_syzt_sfyz(boolean jszt_syzt_sfyz) {
        this.jszt_syzt_sfyz = jszt_syzt_sfyz;
    }

    public boolean isNeedhc() {
        return needhc;
    }

    public void setNeedhc(boolean needhc) {
        this.needhc = needhc;
    }

    public boolean isSfjyfw() {
        return sfjyfw;
    }

    public void setSfjyfw(boolean sfjyfw) {
        this.sfjyfw = sfjyfw;
    }

    public boolean isSyzt_bccm() {
        return syzt_bccm;
    }

    public void setSyzt_bccm(boolean syzt_bccm) {
        this.syzt_bccm = syzt_bccm;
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

    public void setWysm(String wysm) {
        this.wysm = wysm;
    }
}
