/*
 * Project record that extends TaskPrj with String and int fields and boolean flags, so it inherits
 * TaskPrj's fields, isEditable check and getShareJson export. That export serializes the runtime
 * object, so the getters added here contribute their own keys. Every member declared here is a
 * plain accessor with no checks.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class TaskLzgdPrj extends TaskPrj {

    private String fwzl;
    /**
     * mpjg, sffz and yhlevel are ints, 0 when unset, and are stored without range checks.
     */
    private int mpjg;
    private String result;
    private int sffz;
    private String sjpc;
    private String tbbh;
    /**
     * type is a String and is separate from the int type on TaskLzgdBean.
     */
    private String type;
    private String xzqdm;
    private String xzqdmsys;
    private String xzqmc;
    /**
     * yhlevel and yhxzqdm are kept apart from xzqdm and from the inherited fields; nothing copies
     * values between them.
     */
    private int yhlevel;
    private String yhxzqdm;
    /**
     * mycreate is read by ismycreate() and written by setmycreate().
     */
    private boolean mycreate;
    private boolean ismycreate;

    public String getFwzl() {
        return fwzl;
    }

    public void setFwzl(String fwzl) {
        this.fwzl = fwzl;
    }

    public int getMpjg() {
        return mpjg;
    }

    public void setMpjg(int mpjg) {
        this.mpjg = mpjg;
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

    public int getYhlevel() {
        return yhlevel;
    }

    public void setYhlevel(int yhlevel) {
        this.yhlevel = yhlevel;
    }

    public String getYhxzqdm() {
        return yhxzqdm;
    }

    public void setYhxzqdm(String yhxzqdm) {
        this.yhxzqdm = yhxzqdm;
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
