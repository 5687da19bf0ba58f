/*
 * Records one finished upload: the item's id, an int upload type, the upload time as a string and
 * the id the server returned; it is Serializable and stores every value exactly as given.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import java.io.Serializable;

public class UploadRecordBean implements Serializable {

    private String f_id;
    private String serviceCloudId;
    private int type;
    private String upTime;

    /**
     * @param f_id 随手拍id
     * @param type 上传类型
     * @param upTime 上传时间
     * @param serviceCloudId 服务器返回的id
     */
    public UploadRecordBean(String f_id, int type, String upTime, String serviceCloudId) {
        // The server id is the last argument, after the time, so callers must follow this order
        // and not the field order.
        this.f_id = f_id;
        this.type = type;
        this.upTime = upTime;
        this.serviceCloudId = serviceCloudId;
    }

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getServiceCloudId() {
        return serviceCloudId;
    }

    public void setServiceCloudId(String serviceCloudId) {
        this.serviceCloudId = serviceCloudId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUpTime() {
        return upTime;
    }

    public void setUpTime(String upTime) {
        this.upTime = upTime;
    }
}
