/*
 * Three task-management calls each serialise a request with fastjson and send it through post.
 * post builds the full URL from the LANDCLOUDWORK3 prefix plus the action path and reduces every
 * outcome to a CloudRespMsg. A network failure, a non-OK status and an unparsable reply all return
 * ok = false with a message, so callers test isOk instead of catching exceptions.
 */
package com.garralin.cloudquery_leader.cloud.api;

import android.content.Context;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.bean.CloudRespMsg;
import com.garralin.cloudquery_leader.cloud.bean.ConfigCloudTaskRepuest;
import com.garralin.cloudquery_leader.cloud.bean.ConfigTaskRepuest;
import com.garralin.cloudquery_leader.util.NetworkUtil;

/**
 * 云端任务管理接口（作业区检测、监测区查询、作业区上传）。两种登录服务器都以 JSON 提交到服务器设置中的地址，
 * 应答为 {"status":"OK","data":...,"message":...}。同步调用，须在子线程中执行
 */
public class ManageCloudApi {
    //登录的服务器：云服务器、PAS 服务器（与 LoginDialog.CLOUD_SERVER_PAS 一致）
    public static final int LOGIN_SERVER_CLOUD = 0;
    public static final int LOGIN_SERVER_PAS = 1;

    private Context mContext;

    public ManageCloudApi(Context context) {
        mContext = context;
    }

    /*检测作业区内可承接的云端任务*/
    public CloudRespMsg checkwork(Handler handler, ConfigTaskRepuest request) {
        return post("/manage/checkwork", JSON.toJSONString(request), handler);
    }

    /*查询中心点所在监测区已配置的终端*/
    public CloudRespMsg queryAreaZT(Handler handler, ConfigTaskRepuest request) {
        return post("/manage/queryAreaZT", JSON.toJSONString(request), handler);
    }

    /*上传作业区到云端*/
    public CloudRespMsg plotconfiginfo(Handler handler, ConfigCloudTaskRepuest request) {
        return post("/manage/plotconfiginfo", JSON.toJSONString(request), handler);
    }

    /**
     * Posts the body as JSON with the map session, and passes the handler on as the read handler.
     */
    private CloudRespMsg post(String action, String body, Handler handler) {
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.strUrl = SurveyLogic.getUrlPrefix(NetworkUtil.PackageDef.LANDCLOUDWORK3) + action;
        config.isFullUrl = true;
        config.isJsonType = true;
        config.handlerRead = handler;
        StringBuffer strResponse = new StringBuffer();
        StringBuffer strErr = new StringBuffer();
        if (!NetworkUtil.SendToServer_Post_Thread(config, body, strResponse, SurveyLogic.MAP_SESSION, strErr)) {
            // strErr carries the network layer's reason into the message.
            return new CloudRespMsg(false, "网络请求失败：" + strErr, null);
        }
        try {
            JSONObject ret = JSON.parseObject(strResponse.toString());
            // The status is matched case-insensitively, so "ok" also succeeds. Example:
            // {"status":"OK","data":{"n":1}} gives ok true and data text {"n":1}; a missing data
            // field gives null data.
            if (ret != null && "OK".equalsIgnoreCase(ret.getString("status"))) {
                Object data = ret.get("data");
                return new CloudRespMsg(true, "", data == null ? null : JSON.toJSONString(data));
            }
            // A non-OK status returns the server's message field, which is null when the reply has
            // none.
            return new CloudRespMsg(false, ret == null ? "服务器无应答" : ret.getString("message"), null);
        } catch (Exception e) {
            return new CloudRespMsg(false, "应答解析失败：" + e.getMessage(), null);
        }
    }
}
