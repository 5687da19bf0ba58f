/*
 * Holds one region database entry: id, status code, iteration label, default flag, creation
 * timestamp, remark, download URL and local version. Each field is exposed through a getter and
 * setter with no validation.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

public class RegionInfo {
    private String id;   //行政区划
    private int status;  //数据库状态 0 未下载 1 已下载，当前已绑定  2 已禁用 3 已下载，未绑定
    private String iteration;  //迭代编号
    private int isdefault; //是否是迭代为最新的0 否 1 是
    private long createdate; //时间戳
    private String remark;   //地区名
    /**
     * The URL is stored as given and is null until setDburl is called.
     */
    private String dburl;

    /**
     * Reads version, which is declared below; Java lets a method use a field declared later in the
     * class.
     */
    public String getVersion() {
        return version;
    }

    private String version;  //本地版本

    public String getDburl() {
        return dburl;
    }


    public void setDburl(String dburl) {
        this.dburl = dburl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getIteration() {
        return iteration;
    }

    public void setIteration(String iteration) {
        this.iteration = iteration;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public long getCreatedate() {
        return createdate;
    }

    public void setCreatedate(long createdate) {
        this.createdate = createdate;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
