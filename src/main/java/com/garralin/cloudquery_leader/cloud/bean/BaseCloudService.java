/*
 * Mutable record of one cloud query request and its result, kept in public fields; CloudService
 * extends it. Every reference field has a non-null default except shape and pdfPath. The two
 * helpers read the analysis text fields: isRequestFromApp checks which modes were chosen, and
 * removeDuplicate rewrites the exchange text in place.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseCloudService {
    public String id = "";//唯一标识id
    public String parentId = "-1";

    public byte[] shape = null;
    public String wkt = "";//连接坐标串
    public double mj = 0;
    public int type = 0;//1:点 2：面

    public String analyzeType_choose = "";//分析任务
    public String analyzeType_exchange = "";//格式融合后的查询内容
    public int picWidth = 530;
    public int picHeight = 426;

    public String resultTime = "";//结果生成时间
    public String requestTime = "";//请求时间

    public String regionCode = "";
    public String regionName = "";
    public String locationName = "";

    public float radius;
    public double centerLat;
    public double centerLon;

    public String url = "";
    /**
     * Defaults to CloudServiceState.Analyse_None, the code 4.
     */
    public int state = CloudServiceState.Analyse_None;

    public List<CloudAnalyseEntity> analyseEntityList = new ArrayList<>();

    public String pdfPath;
    public String fromId = "";//来源id
    public String shareId = "";//共享id

    public boolean isPreview = false;
    public int isDeleted = 0;//是否已经删除
    public int mod;
    public int typeMark;

    public String nodeId = "";//属于哪一个云服务
    public String requestId = "";//任务id

    public String tag = "";

    public boolean isLongPolygon = false;

    /**
     * Returns false only when analyzeType_choose holds both the Basic and the MultiTemporal names,
     * as localized by getCloudAnalyzeModeName. A null choice, or one holding at most one of them,
     * gives true. Matching is by substring, so the names can sit anywhere in a joined list.
     */
    public boolean isRequestFromApp(Context context) {

        return !(null != analyzeType_choose && analyzeType_choose.contains(CloudAnalyzeMode.getCloudAnalyzeModeName(context, CloudAnalyzeMode.Basic))
                && analyzeType_choose.contains(CloudAnalyzeMode.getCloudAnalyzeModeName(context, CloudAnalyzeMode.MultiTemporal)));
    }

    /**
     * Splits analyzeType_exchange on the 、 separator, keeps the first occurrence of each non-empty
     * piece in order and joins them back. For example, A、B、A、、C becomes A、B、C. Null or empty text
     * is left as it was, and so is text made only of separators, which split turns into an empty
     * array.
     */
    public void removeDuplicate() {
        String text = analyzeType_exchange;
        if (TextUtils.isEmpty(text)) {
            analyzeType_exchange = text;
            return;
        }
        String[] textArray = text.split("、");
        if (textArray.length == 0) {
            analyzeType_exchange = text;
            return;
        }

        List<String> textList = new ArrayList<>();
        for (int i = 0; i < textArray.length; i++) {
            String str = textArray[i];
            if (TextUtils.isEmpty(str)) continue;
            // List.contains keeps the pieces in first-seen order, so the output order follows the
            // input.
            if (!textList.contains(str)) {
                textList.add(str);
            }
        }
        if (CollectionUtil.isEmpty(textList)) {
            analyzeType_exchange = text;
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (String str : textList) {
            // The separator is added only between pieces, so the result has no leading or trailing
            // 、.
            if (sb.length() > 0) sb.append("、");
            sb.append(str);
        }
        analyzeType_exchange = sb.toString();
    }
}
