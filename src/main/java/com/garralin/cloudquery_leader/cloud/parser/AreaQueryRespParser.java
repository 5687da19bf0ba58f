/*
 * Turns the data string of a cloud response into coordinate pairs and writes them into a list that
 * the caller supplies.
 */
package com.garralin.cloudquery_leader.cloud.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.cloudquery_leader.bean.GeoCoord;
import com.garralin.cloudquery_leader.cloud.bean.CloudRespMsg;

import java.util.List;

/**
 * 解析监测区查询的应答：data 为已配置终端的位置 [{"lon":..,"lat":..}]
 */
public class AreaQueryRespParser {
    private CloudRespMsg respMsg;

    public AreaQueryRespParser(CloudRespMsg respMsg) {
        this.respMsg = respMsg;
    }

    /**
     * The caller's list is cleared first, so a null response or empty data leaves it empty. A
     * missing lon or lat reads as 0. Any parse error is rethrown as CloudRespParseException, and
     * items added before the failure stay in the list.
     */
    public void getDistriBh(List<GeoCoord> list) throws CloudRespParseException {
        list.clear();
        if (respMsg == null || TextUtils.isEmpty(respMsg.getData())) {
            return;
        }
        try {
            JSONArray array = JSON.parseArray(respMsg.getData());
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                GeoCoord coord = new GeoCoord();
                coord.lon = item.getDoubleValue("lon");
                coord.lat = item.getDoubleValue("lat");
                list.add(coord);
            }
        } catch (Exception e) {
            throw new CloudRespParseException("应答内容无法解析：" + e.getMessage());
        }
    }
}
