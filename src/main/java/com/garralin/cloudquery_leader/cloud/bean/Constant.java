/*
 * Shared constants for cloud queries: the ordered analysis names, the result number format, paired
 * storage and display date formats, and the column name that ties local result rows to a query.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 云查询常量：可配置的分析类型、结果数值与时间的格式
 */
public class Constant {

    //查询配置中可选的分析类型，按此顺序列出
    public static final String[] CLOUD_ANALYZE_TYPE = {"地类分析", "权属分析", "基本农田分析", "规划分析",
            "审批备案分析", "自然保护区分析", "耕地等别分析", "生态红线分析", "遥感影像分析"};

    //面积等结果的显示格式，零显示为"0.0"
    public static final DecimalFormat DF_CLOUD_RESULT_DISPLAY = new DecimalFormat("##0.0");

    //请求时间：库中保存格式与界面显示格式
    public static final SimpleDateFormat SDF_REQUESTTIME_DB = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * These SimpleDateFormat objects are static and shared, and SimpleDateFormat keeps mutable
     * state, so parsing or formatting from several threads at once needs outside synchronization.
     */
    public static final SimpleDateFormat SDF_REQUESTTIME_DISPLAY = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    //时相：服务端返回格式与拼接分析类型（分析名_时相）、结果表 date 列所用格式
    public static final SimpleDateFormat SDF_TEMPORAL_SERVER = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * The pattern has no separators, so its output is eight digits that sort in date order as
     * plain text.
     */
    public static final SimpleDateFormat SDF_TEMPORAL_EXCHANGE = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

    //云查询纠错：服务端时间格式与显示格式
    public static final SimpleDateFormat SDF_CLOUD_ERROR_SERVER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat SDF_CLOUD_ERROR_DISPLAY = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * 本地结果表中区分各次查询结果的列：导入时每张结果表都带有 cloudId 列（见 TableUtil.importCloudDatas）
     */
    public static String getLocalIdFieldName(CloudQueryItem cloudQueryItem) {
        // The item argument is ignored, so every query item maps to the same column.
        return "cloudId";
    }
}
