/*
 * Project record that extends TaskPrj with String fields, the int fields mpjg and sffz, and
 * boolean flags, so it also inherits TaskPrj's serializability, isEditable check and share-JSON
 * export. getShareJson in TaskPrj serializes the runtime object, so the getters declared here add
 * their own keys to that export. Every member here is a plain accessor that stores or returns its
 * value unchanged, with no checks or derived values.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class TaskJflzPrj extends TaskPrj {

    private String fwzl;
    /**
     * mph is text while mpjg is an int; an unset mpjg reads as 0.
     */
    private String mph;
    private int mpjg;
    private String requestid;
    private String result;
    /**
     * sffz is an int, 0 by default, and is stored without any range check.
     */
    private int sffz;
    /**
     * shape and shapeG are separate opaque Strings; setting one does not update the other.
     */
    private String shape;
    private String shapeG;
    private String sjbh;
    private String sjpc;
    private String tbbh;
    /**
     * type here is a String and is separate from the int type held by TaskJflzBean; this class
     * does not keep the two in sync.
     */
    private String type;
    private String updatetime;
    /**
     * xzqdm, xzqdmsys and xzqmc are independent Strings; nothing checks that they agree.
     */
    private String xzqdm;
    private String xzqdmsys;
    private String xzqmc;
    private String zu;
    /**
     * mycreate is read by ismycreate() and written by setmycreate(), and defaults to false.
     */
    private boolean mycreate;
    private boolean ismycreate;

    public String getFwzl() {
        return fwzl;
    }

    public void setFwzl(String fwzl) {
        this.fwzl = fwzl;
    }

    public String getMph() {
        return mph;
    }

    public void setMph(String mph) {
        this.mph = mph;
    }

    public int getMpjg() {
        return mpjg;
    }

    public void setMpjg(int mpjg) {
        this.mpjg = mpjg;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getSffz() {
        return sffz;
    }

    public void setSffz(int sffz) {
        this.sffz = sffz;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getShapeG() {
        return shapeG;
    }

    public void setShapeG(String shapeG) {
        this.shapeG = shapeG;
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

    public String getTbbh() {
        return tbbh;
    }

    public void setTbbh(String tbbh) {
        this.tbbh = tbbh;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public String getXzqdmsys() {
        return xzqdmsys;
    }

    public void setXzqdmsys(String xzqdmsys) {
        this.xzqdmsys = xzqdmsys;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }

    public String getZu() {
        return zu;
    }

    public void setZu(String zu) {
        this.zu = zu;
    }

    public boolean ismycreate() {
        return mycreate;
    }

    public void setmycreate(boolean mycreate) {
        this.mycreate = mycreate;
    }

    public void setIsmycreate(boolean ismycreate) {
        this.ismycreate = ismycreate;
    }
}
