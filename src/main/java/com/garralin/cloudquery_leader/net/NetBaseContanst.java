package com.garralin.cloudquery_leader.net;

/**
 * 天地图地名搜索地址, 调用处在其后拼接 postStr 的其余部分
 */
public class NetBaseContanst {
    /** 搜索提示(queryType 4), 已带 type=query **/
    public static String TDTIP_S = "https://api.tianditu.gov.cn/v2/search?type=query&tk=YOUR_TIANDITU_KEY&postStr={\"keyWord\":";
    /** 普通搜索, 调用处补 &type=query **/
    public static String TDT_COMF_IP_S = "https://api.tianditu.gov.cn/v2/search?tk=YOUR_TIANDITU_KEY&postStr={\"keyWord\":";
    /** 按行政区搜索, 调用处补 &type=query **/
    public static String TDT_DETAILSEARCH_IP_S = "https://api.tianditu.gov.cn/v2/search?tk=YOUR_TIANDITU_KEY&postStr={\"keyWord\":";
}
