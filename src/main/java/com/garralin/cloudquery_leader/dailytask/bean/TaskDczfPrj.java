/*
 * Mutable record that adds address, batch, code, description and further String, int and boolean
 * fields to the shared TaskPrj project fields. Every member here is a plain getter or setter with
 * no checks, so values arrive exactly as callers or a deserializer stored them. Because TaskPrj
 * implements Serializable, this subclass is serializable too, and TaskPrj.getShareJson picks up
 * these getters because it serializes the runtime object.
 */
package com.garralin.cloudquery_leader.dailytask.bean;

public class TaskDczfPrj extends TaskPrj {

    private String address;
    private String batch;
    private String code;
    private String desc;
    private String innerresult;
    private String kgdl;
    private String kgjs;
    /**
     * level and sourceType are ints, so an unset value reads as 0 and cannot be told apart from an
     * explicit 0; no range is enforced on either.
     */
    private int level;
    private int sourceType;
    /**
     * tbAddress is held separately from address; neither setter copies its value into the other
     * field.
     */
    private String tbAddress;
    /**
     * xzqdm and xzqmc are independent Strings; nothing here checks that they agree with each
     * other.
     */
    private String xzqdm;
    private String xzqmc;
    /**
     * Defaults to false until setAddrEdit is called; isAddrEdit only reports the stored flag and
     * nothing else in this class reads or changes it.
     */
    private boolean addrEdit;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInnerresult() {
        return innerresult;
    }

    public void setInnerresult(String innerresult) {
        this.innerresult = innerresult;
    }

    public String getKgdl() {
        return kgdl;
    }

    public void setKgdl(String kgdl) {
        this.kgdl = kgdl;
    }

    public String getKgjs() {
        return kgjs;
    }

    public void setKgjs(String kgjs) {
        this.kgjs = kgjs;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public String getTbAddress() {
        return tbAddress;
    }

    public void setTbAddress(String tbAddress) {
        this.tbAddress = tbAddress;
    }

    public String getXzqdm() {
        return xzqdm;
    }

    public void setXzqdm(String xzqdm) {
        this.xzqdm = xzqdm;
    }

    public String getXzqmc() {
        return xzqmc;
    }

    public void setXzqmc(String xzqmc) {
        this.xzqmc = xzqmc;
    }

    public boolean isAddrEdit() {
        return addrEdit;
    }

    public void setAddrEdit(boolean addrEdit) {
        this.addrEdit = addrEdit;
    }
}
