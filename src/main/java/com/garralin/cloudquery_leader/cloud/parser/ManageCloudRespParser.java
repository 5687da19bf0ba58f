/*
 * Reads the accepted task ids from a cloud response and wraps them, with a type supplied by the
 * caller, in a CloudTaskInfo.
 */
package com.garralin.cloudquery_leader.cloud.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.cloud.bean.CloudRespMsg;
import com.garralin.cloudquery_leader.cloud.bean.CloudTaskInfo;
import com.garralin.cloudquery_leader.cloud.bean.ManageCloudTaskInfo;

/**
 * 解析作业区检测的应答：data 为 {"acceptTaskList":[{"taskId":...}]}
 */
public class ManageCloudRespParser {
    private CloudRespMsg respMsg;

    public ManageCloudRespParser(CloudRespMsg respMsg) {
        this.respMsg = respMsg;
    }

    /**
     * Throws when the response or its data is empty, but returns null when the data parses and
     * acceptTaskList is missing or empty, so callers must handle both outcomes.
     */
    public CloudTaskInfo getTaskInfo(int type) throws CloudRespParseException {
        if (respMsg == null || TextUtils.isEmpty(respMsg.getData())) {
            throw new CloudRespParseException("应答内容为空");
        }
        try {
            JSONObject data = JSON.parseObject(respMsg.getData());
            JSONArray tasks = data.getJSONArray("acceptTaskList");
            if (tasks == null || tasks.isEmpty()) {
                return null;
            }
            CloudTaskInfo info = new CloudTaskInfo();
            info.type = type;
            info.acceptTaskList.addAll(tasks.toJavaList(ManageCloudTaskInfo.class));
            return info;
        } catch (Exception e) {
            // JSON and mapping errors, such as data that is not an object, surface as the declared
            // checked exception.
            throw new CloudRespParseException("应答内容无法解析：" + e.getMessage());
        }
    }
}
