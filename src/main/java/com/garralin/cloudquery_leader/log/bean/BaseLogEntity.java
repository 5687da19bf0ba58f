/*
 * Common log entry holding an operation type, an operation time kept as a string, and a success
 * flag that starts as true. The time can be set directly as a string, or from a Date, which is
 * turned into a fixed fourteen-digit yyyyMMddHHmmss string before being stored.
 */
package com.garralin.cloudquery_leader.log.bean;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @brief 日志实体类
 *
 */
public class BaseLogEntity {

    private  static final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    private String operateType = null; //操作类型
    private String operateTime = null;  //操作时间
    private boolean isOperSuccess = true; //操作是否成功

    public String getOperateTime() {
        return operateTime;
    }

    public String getOperateType() {
        return operateType;
    }

    public boolean isOperSuccess() {
        return isOperSuccess;
    }

    public void setOperSuccess(boolean operSuccess) {
        isOperSuccess = operSuccess;
    }

    public void setOperateTime(String operateTime) {
        this.operateTime = operateTime;
    }

    public void setOperateTime(Date date) {
        String formatted;
        // SimpleDateFormat is not thread-safe, and this one static instance is shared by every
        // entity, so formatting is serialized on it.
        synchronized (sdf) {
            formatted = sdf.format(date);
        }
        setOperateTime(formatted);
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }
}
