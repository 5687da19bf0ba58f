/*
 * Static helpers that turn cloud query configuration (nodes holding query items, each item
 * carrying a tag) into services, request JSON and display text. Analysis types travel as strings
 * joined with "、"; lookups split such strings and resolve each part through
 * getCloudQueryItemFromAnalyzeType, which scans every node's items in order and returns the first
 * match, so node and item order decide which item wins. Tags are built by grouping items by
 * getTag() across nodes, and services are built from tags by joining the items' exchange text.
 * Lookups called with tag "-1" read the shared static Common.CLOUD_TAG on every item, so its
 * current value changes their results.
 */
package com.garralin.cloudquery_leader.cloud.util;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAdvFuncViewEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.IntToSmallChineseNumber;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; every method is static and works only on its arguments, apart from
 * the reads of Common.CLOUD_TAG during item lookup.
 */
public class CloudUtil {

    /**
     * 传入时间只有一个的解析类型转换成json字符串
     *
     * @return
     */
    public static String changeNotArrayDateToJson(CloudService bean) {
        // The keys id, anlysedisplay, analyzetype, width and height are always put, missionId and
        // range only when non-empty, and mj only when above zero, as a string. A JSONException is
        // only printed, and the object built up to that point is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", bean.id);
            if (!TextUtils.isEmpty(bean.missionId)) {
                jsonObject.put("missionId", bean.missionId);

            }
            jsonObject.put("anlysedisplay", bean.analyzeType_choose);
            jsonObject.put("analyzetype", bean.analyzeType_exchange);

            if (!TextUtils.isEmpty(bean.wkt)) {
                jsonObject.put("range", bean.wkt);
            }
            if (bean.mj > 0) {
                jsonObject.put("mj", String.valueOf(bean.mj));
            }

            jsonObject.put("width", bean.picWidth);
            jsonObject.put("height", bean.picHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * 传入时间只有一个的解析类型转换成json字符串，附带dataid和unique
     *
     * @return
     */
    public static String changeNotArrayDateToJson(CloudService bean, String dataid, String unique) {
        // Same key rules as the single-argument version, plus dataid and unique, each put only
        // when the argument is non-empty.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", bean.id);
            if (!TextUtils.isEmpty(bean.missionId)) {
                jsonObject.put("missionId", bean.missionId);
            }
            jsonObject.put("anlysedisplay", bean.analyzeType_choose);
            jsonObject.put("analyzetype", bean.analyzeType_exchange);
            if (bean.mj > 0) {
                jsonObject.put("mj", String.valueOf(bean.mj));
            }
            if (!TextUtils.isEmpty(bean.wkt)) {
                jsonObject.put("range", bean.wkt);
            }
            if (!TextUtils.isEmpty(dataid)){
                jsonObject.put("dataid", dataid);
            }
            if (!TextUtils.isEmpty(unique)){
                jsonObject.put("unique", unique);
            }
            jsonObject.put("width", bean.picWidth);
            jsonObject.put("height", bean.picHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Returns true when an element has an equal nodeId, an equal tag and an analysis-type string
     * equal to the argument's as an unordered set. For example, "A、B" matches "B、A". It returns
     * false for an empty or null list or a null service. Elements with a null nodeId or tag are
     * skipped.
     */
    public static boolean containCloudService(List<CloudService> cloudServices, CloudService cloudService) {
        if (!CollectionUtil.isEmpty(cloudServices) && cloudService != null) {
            for (CloudService c : cloudServices) {
                if (c.nodeId == null) {
                    continue;
                }
                // The comparison is called on the list element, so a service argument whose nodeId
                // or tag is null never matches.
                if (c.nodeId.equals(cloudService.nodeId)) {
                    if (c.tag == null) {
                        continue;
                    }
                    if (c.tag.equals(cloudService.tag)) {
                        if (CloudUtil.isAnalyzeTypeEqual(c.analyzeType_exchange, cloudService.analyzeType_exchange)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * [有时态类型，（解析项，时间）参数转成字符串]
     *
     * @return
     */
    public static String getAnalyzeTypeTemporalStr(String analyse, List<AnalyzeTypeTemporal> temporals) {
        // For each temporal entry it emits analyse + "_" + reformatted time and joins the entries
        // with "、". With analyse "X" and two times it yields "X_t1、X_t2"; an empty list yields "".
        StringBuffer sb = new StringBuffer();
        String text = null;
        for (AnalyzeTypeTemporal temp : temporals) {
            try {
                // The time is parsed with the server pattern and re-formatted with the exchange
                // pattern. Both formatters come from Constant.
                Date date = Constant.SDF_TEMPORAL_SERVER.parse(temp.time);
                text = Constant.SDF_TEMPORAL_EXCHANGE.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
                // The text is kept unchanged on a parse failure, so a malformed time still shows
                // up in the output.
                text = temp.time;// 解析失败时使用原文本
            }

            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(analyse);
            sb.append("_");
            sb.append(text);
        }
        return sb.toString();
    }

    /**
     * [转换cloudtag到分析类型字符串]
     *
     * @param cloudTag
     * @return
     */
    public static String getCloudAnalyzeTypeStrFromTag(CloudTag cloudTag) {
        // Joins the exchange text of the tag's items with "、" and returns null only for a null
        // tag. setExchangetext is called on each item before getExchangeText is read, the same
        // order used wherever this class reads exchange text.
        if (cloudTag == null) {
            return null;
        }
        List<CloudQueryItem> cloudQueryItems = cloudTag.getItems();
        StringBuffer sb = new StringBuffer();
        for (CloudQueryItem item : cloudQueryItems) {
            item.setExchangetext();
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(item.getExchangeText());
        }
        return sb.toString();
    }

    /**
     * 根据分析项名称转换成cloudqueryitem
     *
     * @param analyzeType
     * @param cloudNodes
     * @return
     */
    public static CloudQueryItem getCloudQueryItemFromAnalyzeType(String analyzeType, String tag, List<CloudNode> cloudNodes) {
        // Matches on an item's exchange text and returns the first match across all nodes, or null
        // when there is none. Null or empty nodes, or an empty analyzeType, return null at once,
        // and nodes whose item list is null are skipped.
        if (CollectionUtil.isEmpty(cloudNodes) || TextUtils.isEmpty(analyzeType)) {
            return null;
        }
        String analyzeTypeCopy = tag; //用于在后面的逻辑区分标签
        for (CloudNode node : cloudNodes) {
            if (node.getItems() == null) {
                continue;
            }
            for (CloudQueryItem item : node.getItems()) {
                item.setExchangetext();
                //tag为"-1"时，若当前标签服务是已知的标签，则按当前标签服务去匹配
                if ("-1".equalsIgnoreCase(tag)){
                    if ("基础查询".equals(Common.CLOUD_TAG) || "高级查询".equals(Common.CLOUD_TAG) || "时序查询".equals(Common.CLOUD_TAG)
                            || "省级基础".equals(Common.CLOUD_TAG) || "省级高级".equals(Common.CLOUD_TAG) || "省级时序".equals(Common.CLOUD_TAG)) {
                        analyzeTypeCopy = Common.CLOUD_TAG;
                    } else analyzeTypeCopy = null;
                    //用户当前的标签服务
                    if (analyzeTypeCopy != null && !TextUtils.isEmpty(analyzeTypeCopy)) {
                        if (analyzeTypeCopy.equals(item.getTag()) && analyzeType.equals(item.getExchangeText())) {
                            return item;
                        }
                    }else if (analyzeType.equals(item.getExchangeText()) ){
                        return item;
                    }

                }else {
                    // With an explicit tag, an empty tag accepts items of any tag. A non-empty tag
                    // must equal item.getTag() exactly.
                    if (analyzeType.equals(item.getExchangeText()) && (TextUtils.isEmpty(analyzeTypeCopy) || analyzeTypeCopy.equals(item.getTag()))) {
                        return item;
                    }
                }

            }
        }
        return null;
    }

    /**
     * Passes "-1", so the match follows the current Common.CLOUD_TAG rather than a caller-given
     * tag.
     */
    public static CloudQueryItem getCloudQueryItemFromAnalyzeType(String analyzeType, List<CloudNode> cloudNodes) {
        return getCloudQueryItemFromAnalyzeType(analyzeType, "-1", cloudNodes);
    }

    /**
     * 从cloudnodes中读取指定tag的分析项
     *
     * @param cloudNodes
     * @param tag
     * @return
     */
    public static List<CloudQueryItem> getCloudQueryItemsByTag(String tag, List<CloudNode> cloudNodes) {
        // Returns every item carrying the tag across all nodes, in node order. Returns null when
        // no item carries it.
        CloudTag cloudTag = getCloudTagFromNodes(tag, cloudNodes);
        if (cloudTag == null) {
            return null;
        }
        return cloudTag.getItems();
    }

    /**
     * 根据字符串转换成cloudqueryitem
     *
     * @param analyzeType
     * @param cloudNodes
     * @return
     */
    public static List<CloudQueryItem> getCloudQueryItemsFromAnalyzeTypes(String analyzeType, String tag, List<CloudNode> cloudNodes) {
        // An empty tag falls back to the untagged overload, which matches through the
        // Common.CLOUD_TAG rule.
        if (TextUtils.isEmpty(tag)) {
            return getCloudQueryItemsFromAnalyzeTypes(analyzeType, cloudNodes);
        }
        if (CollectionUtil.isEmpty(cloudNodes) || TextUtils.isEmpty(analyzeType)) {
            return null;
        }
        CloudTag cloudTag = getCloudTagFromNodes(tag, cloudNodes);
        if (cloudTag == null) {
            return null;
        }
        List<CloudQueryItem> cloudQueryItems = null;
        // analyzetype示例 分析项1、分析项2、分析项3
        String[] analyzeTypes = analyzeType.split("、");
        // split drops trailing empty strings, so an input of only "、" yields a length-0 array, and
        // null is returned. Names that match nothing are left out silently, so the result can be
        // an empty list rather than null.
        if (analyzeTypes == null || analyzeTypes.length == 0) {
            return null;
        }
        cloudQueryItems = new ArrayList<>();
        CloudQueryItem queryItem;
        for (int i = 0; i < analyzeTypes.length; i++) {
            // Lookups keep the order of the names in the string. A name given twice adds the same
            // item twice.
            queryItem = getCloudQueryItemFromAnalyzeType(analyzeTypes[i], tag, cloudNodes);
            if (queryItem != null) {
                // Items whose tag differs from the grouped tag's name are dropped, so the result
                // holds only items of that tag.
                if (!queryItem.getTag().equals(cloudTag.getTag())) {
                    continue;
                }
                cloudQueryItems.add(queryItem);
            }
        }
        return cloudQueryItems;
    }

    public static List<CloudQueryItem> getCloudQueryItemsFromAnalyzeTypes(String analyzeType, List<CloudNode> cloudNodes) {
        // Each "、"-separated name is resolved with the "-1" rule and unmatched names are skipped.
        // For example, "A、B" where only A exists yields a one-element list.
        if (CollectionUtil.isEmpty(cloudNodes) || TextUtils.isEmpty(analyzeType)) {
            return null;
        }
        List<CloudQueryItem> cloudQueryItems = null;
        // analyzetype示例 分析项1、分析项2、分析项3
        String[] analyzeTypes = analyzeType.split("、");
        if (analyzeTypes == null || analyzeTypes.length == 0) {
            return null;
        }
        cloudQueryItems = new ArrayList<>();
        CloudQueryItem queryItem;
        for (int i = 0; i < analyzeTypes.length; i++) {
            queryItem = getCloudQueryItemFromAnalyzeType(analyzeTypes[i], cloudNodes);
            if (queryItem != null) {
                cloudQueryItems.add(queryItem);
            }

        }
        return cloudQueryItems;
    }

    /**
     * cloudtag转cloudservice
     *
     * @param tag
     * @return
     */
    public static CloudService getCloudServiceFromTag(CloudTag tag) {
        // Copies the tag's nodeId and name and joins its items' exchange text into
        // analyzeType_exchange. All other service fields keep their defaults. Returns null only
        // for a null tag.
        if (tag == null) {
            return null;
        }
        CloudService service = new CloudService();
        service.nodeId = (tag.getNodeId());
        service.tag = tag.getTag();

        StringBuffer sb = new StringBuffer();
        for (CloudQueryItem item : tag.getItems()) {
            item.setExchangetext();
            if (sb.length() > 0) {
                sb.append("、");
            }
            sb.append(item.getExchangeText());
        }
        service.analyzeType_exchange = sb.toString();

        return service;
    }

    /**
     * 将节点上的全部标签转成服务
     *
     * @param cloudNodes
     * @return
     */
    public static List<CloudService> getCloudServicesFromNodes(List<CloudNode> cloudNodes) {
        // Makes one service for each distinct tag found across the nodes, in the order the tags
        // first appear. Returns null when there are no tags.
        List<CloudTag> cloudTags = getCloudTagsFromNodes(cloudNodes);
        if (CollectionUtil.isEmpty(cloudTags)) {
            return null;
        }
        List<CloudService> services = new ArrayList<>();
        CloudService service ;
        for (CloudTag tag : cloudTags) {
            service = getCloudServiceFromTag(tag);
            if (service != null) {
                services.add(service);
            }
        }

        return services;
    }

    /**
     * 将标签形式转成标准服务形式
     *
     * @param tags
     * @return
     */
    public static List<CloudService> getCloudServicesFromTags(List<CloudTag> tags) {
        // Only tags whose isSel() is true become services, so the result can be an empty list.
        // Returns null only for a null or empty input.
        if (CollectionUtil.isEmpty(tags)) {
            return null;
        }
        List<CloudService> services = new ArrayList<>();
        CloudService service ;
        for (CloudTag tag : tags) {
            if (!tag.isSel()) {
                continue;
            }
            service = getCloudServiceFromTag(tag);
            if (service != null) {
                services.add(service);
            }
        }

        return services;
    }

    /**
     * Delegates unchanged to getCloudServiceFromTag.
     */
    public static CloudService getNationCloudServiceFromTag(CloudTag tag) {
        return getCloudServiceFromTag(tag);
    }

    /**
     * Same selection and conversion as getCloudServicesFromTags: unselected tags are skipped, and
     * null is returned for an empty input.
     */
    public static List<CloudService> getNationCloudServicesFromTags(List<CloudTag> tags) {
        if (CollectionUtil.isEmpty(tags)) {
            return null;
        }
        List<CloudService> services = new ArrayList<>();
        CloudService service ;
        for (CloudTag tag : tags) {
            if (!tag.isSel()) {
                continue;
            }
            service = getCloudServiceFromTag(tag);
            if (service != null) {
                services.add(service);
            }
        }

        return services;
    }

    /**
     * 根据标签名称从列表<code>tags</code>获取标签
     */
    public static CloudTag getCloudTagByName(List<CloudTag> tags, String tagName) {
        // Returns the first tag whose name equals tagName exactly (case-sensitive), or null.
        if (CollectionUtil.isEmpty(tags) || TextUtils.isEmpty(tagName)) {
            return null;
        }
        for (CloudTag tag : tags) {
            if (tag.getTag().equals(tagName)) {
                return tag;
            }
        }
        return null;
    }

    /**
     * 获取节点上的某一单一通过标签名获取其全部cloudtag的方法
     *
     * @param tagName
     * @param cloudNodes
     * @return
     */
    public static CloudTag getCloudTagFromNodes(String tagName, List<CloudNode> cloudNodes) {
        // Builds a single tag holding every item named tagName from all nodes. Its nodeId is the
        // id of the first node where the name appears, even when later nodes add items. For
        // example, if nodes A and B both hold items tagged T, the result has A's id and items from
        // both. Returns null when no item matches.
        if (TextUtils.isEmpty(tagName) || CollectionUtil.isEmpty(cloudNodes)) {
            return null;
        }
        CloudTag tag = null;
        List<CloudQueryItem> items;
        for (CloudNode node : cloudNodes) {
            CloudQueryItem itemtag = null;
            items = node.getItems();
            for (CloudQueryItem item : items) {
                String itag = item.getTag();
                if (itag.equals(tagName)) {
                    itemtag = item;
                    if (tag == null) {
                        tag = new CloudTag();
                        tag.setNodeId(node.getId());
                        tag.setTag(itag);
                        // Makes sure the new tag has a list before items are added to it.
                        if (tag.getItems() == null) {
                            tag.setItems(new ArrayList<CloudQueryItem>());
                        }
                    }
                    tag.getItems().add(itemtag);
                }
            }

        }
        return tag;
    }

    /**
     * 获取各节点所有的标签
     *
     * @param cloudNodes
     * @return
     */
    public static List<CloudTag> getCloudTagsFromNodes(List<CloudNode> cloudNodes) {
        // Groups all items by tag name across nodes, in first-seen order. Each group takes the id
        // of the node where its name first appears. For example, node A has T1 and node B has T1
        // and T2, which gives [T1 (A, two items), T2 (B, one item)].
        if (CollectionUtil.isEmpty(cloudNodes)) {
            return null;
        }
        List<CloudTag> tags = new ArrayList<>();
        CloudTag itemtag;
        List<CloudQueryItem> items;
        for (CloudNode node : cloudNodes) {
            items = node.getItems();
            for (CloudQueryItem item : items) {
                String itag = item.getTag();
                itemtag = null;
                // A tag is only appended when no existing entry has its name, so each name appears
                // at most once and this loop finds at most one match.
                for (CloudTag ct : tags) {
                    if (itag.equals(ct.getTag())) {
                        itemtag = ct;
                    }
                }
                if (itemtag == null) {
                    itemtag = new CloudTag();
                    itemtag.setNodeId(node.getId());
                    itemtag.setTag(itag);
                    if (itemtag.getItems() == null) {
                        itemtag.setItems(new ArrayList<CloudQueryItem>());
                    }
                    tags.add(itemtag);
                }
                itemtag.getItems().add(item);
            }
        }
        return tags;
    }

    /**
     * Delegates unchanged to getCloudTagsFromNodes.
     */
    public static List<CloudTag> getNationCloudTagsFromNodes(List<CloudNode> cloudNodes) {
        return getCloudTagsFromNodes(cloudNodes);
    }


    /**
     * [根据分析项名称获取数据源名称]
     *
     * @param analyzetype
     * @param cloudNodes
     * @return
     */
    public static String getDataSourceStr(String analyzetype, List<CloudNode> cloudNodes) {
        // Resolves the item with the "-1" rule and returns "" when none is found. Otherwise it
        // returns the item's datasource passed through StringUtil.getString with "" as the second
        // argument.
        CloudQueryItem queryItem = getCloudQueryItemFromAnalyzeType(analyzetype, cloudNodes);
        if (queryItem == null) {
            return "";
        }
        return StringUtil.getString(queryItem.getDatasource(), "");
    }



    /**
     * 根据tag获取datasource
     * @param analyzetype
     * @param tag
     * @param cloudNodes
     * @return
     */
    public static String getDataSourceStr(String analyzetype, String tag, List<CloudNode> cloudNodes) {
        // Same as the untagged version, but matches with the given tag. An empty tag accepts items
        // of any tag.
        CloudQueryItem queryItem = getCloudQueryItemFromAnalyzeType(analyzetype, tag,cloudNodes);
        if (queryItem == null) {
            return "";
        }
        return StringUtil.getString(queryItem.getDatasource(), "");
    }

    /**
     * [根据分析项名称获取展示名称]
     *
     * @param analyzetype
     * @param cloudNodes
     * @return
     */
    public static String getShowAnalyseTypeStr(String analyzetype, List<CloudNode> cloudNodes) {
        // Resolves the item with the "-1" rule and returns its display name, or "" when no item is
        // found.
        CloudQueryItem queryItem = getCloudQueryItemFromAnalyzeType(analyzetype, cloudNodes);
        if (queryItem == null) {
            return "";
        }
        return StringUtil.getString(queryItem.getDisplayname(), "");
    }

    /**
     * 根据tag获取 displayname
     * @param analyzetype
     * @param tag
     * @param cloudNodes
     * @return
     */
    public static String getShowAnalyseTypeStr(String analyzetype,String tag , List<CloudNode> cloudNodes) {
        // Tagged variant of the display-name lookup. It returns "" when no item is found.
        CloudQueryItem queryItem = getCloudQueryItemFromAnalyzeType(analyzetype, tag,cloudNodes);
        if (queryItem == null) {
            return "";
        }
        return StringUtil.getString(queryItem.getDisplayname(), "");
    }

    /**
     * [获得分析项展示结果名称]
     *
     * @param analyzetype
     * @param cloudNodes
     * @return
     */
    public static String getShowAnalyseResultStr(String analyzetype, List<CloudNode> cloudNodes) {
        // Resolves the item with the "-1" rule and returns its display text, or "" when no item is
        // found.
        CloudQueryItem queryItem = getCloudQueryItemFromAnalyzeType(analyzetype, cloudNodes);
        if (queryItem == null) {
            return "";
        }
        return StringUtil.getString(queryItem.getDisplaytext(), "");
    }

    /**
     * 根据分析项 获取图片表名称
     * @param analyzetype
     * @param cloudNodes
     * @return
     */
    public static String getImageTableName(String analyzetype, List<CloudNode> cloudNodes) {
        // Returns null unless the item, its table content and that content's image table all
        // exist.
        CloudQueryItem queryItem = getCloudQueryItemFromAnalyzeType(analyzetype, cloudNodes);

        if (queryItem != null && queryItem.getTableContentApp() != null
                && queryItem.getTableContentApp().getImageTable() != null) {
            return queryItem.getTableContentApp().getImageTable().getName();
        } else {
            return null;
        }
    }

    /**
     * 根据tag 获取展示结果名称
     * @param analyzetype
     * @param tag
     * @param cloudNodes
     * @return
     */
    public static String getShowAnalyseResultStr(String analyzetype,String tag , List<CloudNode> cloudNodes) {
        // Tagged variant of the display-text lookup. It returns "" when no item is found.
        CloudQueryItem queryItem = getCloudQueryItemFromAnalyzeType(analyzetype, tag,cloudNodes);
        if (queryItem == null) {
            return "";
        }
        return StringUtil.getString(queryItem.getDisplaytext(), "");
    }

    /**
     * [根据标签获得节点ID]
     *
     * @param analyzype
     * @param cloudNodes
     * @return
     */
    public static String getNodeIdByTag(String analyzype, List<CloudNode> cloudNodes) {
        // The argument is tested as a substring of each item's tag, not for equality. For example,
        // "省级" matches an item tagged "省级基础". The id returned is the item's own nodeId, taken from
        // the first matching item in node order.
        if (TextUtils.isEmpty(analyzype) || CollectionUtil.isEmpty(cloudNodes)) {
            return null;
        }
        for (CloudNode node : cloudNodes) {
            if (CollectionUtil.isEmpty(node.getItems())) {
                continue;
            }
            for (CloudQueryItem item : node.getItems()) {
                if (item.getTag().contains(analyzype)) {
                    return item.getNodeId();
                }
            }
        }
        return null;
    }

    /**
     * Returns null for a null service or empty nodes. Otherwise both branches add the same
     * service, so the list holds exactly that one element.
     */
    public static List<CloudService> splitShixuCloudService(CloudService service, List<CloudNode> cloudNodes) {

        if (service == null  || CollectionUtil.isEmpty(cloudNodes)) {
            return null;
        }
        List<CloudService> services = new ArrayList<>();
        if (!TextUtils.isEmpty(service.tag) && !TextUtils.isEmpty(service.analyzeType_exchange)) {
            services.add(service);
            return services;
        }
        services.add(service);


        return services;
    }



    /**
     * [转文字类型的表现级别]
     *
     * @param t
     * @return
     */
    public static String getFormatTemporal(String t, String type) {
        // t must be three "-"-separated integers, and any other shape or a parse error returns
        // null. "YYYY-J" gives the year and a Chinese quarter numeral, "YYYY" gives only the year,
        // and "YYYY-MM-DD" gives year, month and day. Any other type returns null.
        if (TextUtils.isEmpty(t) || TextUtils.isEmpty(type)) {
            return null;
        }
        String[] result = t.split("-");
        if (result == null || result.length != 3) {
            return null;
        }
        String temp = null;
        try {
            int year = Integer.parseInt(result[0]);
            int month = Integer.parseInt(result[1]);
            int day = Integer.parseInt(result[2]);
            if (type.equals("YYYY-J")) {
                // Integer division maps months to quarters. For example, month 1 gives (1+2)/3 =
                // 1, month 5 gives 7/3 = 2, and month 12 gives 14/3 = 4.
                int jidu = (month + 2) / 3;
                temp = String.format(Locale.getDefault(), "%d年第%s季度", year, IntToSmallChineseNumber.ToCH(jidu));
            } else if (type.equals("YYYY")) {
                temp = String.format(Locale.getDefault(), "%d年", year);
            } else if (type.equals("YYYY-MM-DD")) {
                // Parsed ints are printed with %d, so a month written "05" appears as 5.
                temp = String.format(Locale.getDefault(), "%d年%d月%d日", year, month, day);
            }
        } catch (Exception e) {
            return null;
        }
        return temp;
    }

    /**
     * Same quarter text as the "YYYY-J" case. The third part must exist but is never parsed, so a
     * non-numeric day is accepted.
     */
    public static String getQuarterTemporal(String t) {
        if (TextUtils.isEmpty(t)) {
            return null;
        }
        String[] result = t.split("-");
        if (result == null || result.length != 3) {
            return null;
        }
        String temp = null;
        try {
            int year = Integer.parseInt(result[0]);
            int month = Integer.parseInt(result[1]);

            int jidu = (month + 2) / 3;
            temp = String.format(Locale.getDefault(), "%d年第%s季度", year, IntToSmallChineseNumber.ToCH(jidu));

        } catch (Exception e) {
            return null;
        }
        return temp;
    }

    /**
     * Exact names are checked first. Then substrings are checked in the listed order, so a name
     * holding two keys gets the earlier message; for example, "XX生态红线分析" gets the ecological red
     * line text. The last fallback wraps the name as "查询范围内无" + name + "信息". An empty name returns
     * null.
     */
    public static String getEmptyImgText(String analyzeName) {

        String emptyImgText = null;

        if (TextUtils.isEmpty(analyzeName)) {
            return emptyImgText;
        }

        switch (analyzeName) {
            case "审批备案分析":
                emptyImgText = "查询范围内无审批备案信息";
                break;
            case "基本农田分析":
                emptyImgText = "查询范围内不涉及永久基本农田";
                break;
            case "自然保护区分析":
                emptyImgText = "查询范围内不涉及自然保护地";
                break;
            case "国情自然保护区分析":
                emptyImgText = "查询范围内无保护区(国情)信息";
                break;
            case "自然保护地(地方报备)分析":
                emptyImgText = "查询范围内无自然保护地(地方报备)信息";
                break;
            case "自然保护地_水(涉密)分析":
                emptyImgText = "查询范围内无自然保护地_水(涉密)信息";
                break;
            case "地类分析":
                emptyImgText = "查询范围内无土地分类信息";
                break;
            case "规划分析":
                emptyImgText = "查询范围内无土地规划信息";
                break;
            case "耕地等别分析":
                emptyImgText = "查询范围内无耕地等别信息";
                break;
            case "权属分析":
                emptyImgText = "查询范围内无土地权属信息";
                break;
            default:
                if (analyzeName.contains("地灾隐患分析")) {
                    emptyImgText = "查询范围内无地灾隐患点信息";
                } else if (analyzeName.contains("地灾风险等级分析")) {
                    emptyImgText = "查询范围内无地灾风险等级信息";
                } else if (analyzeName.contains("生态红线分析")) {
                    emptyImgText = "查询范围内无生态红线信息";
                } else if (analyzeName.contains("国家风景区分析")) {
                    emptyImgText = "查询范围内无国家风景区信息";
                } else if (analyzeName.contains("国家公园分析")) {
                    emptyImgText = "查询范围内无国家公园信息";
                } else if (analyzeName.contains("国家自然保护区分析")) {
                    emptyImgText = "查询范围内无国家自然保护区信息";
                } else if (analyzeName.contains("国情自然保护区分析")) {
                    emptyImgText = "查询范围内无保护区(国情)信息";
                } else if (analyzeName.contains("建设用地供应")) {
                    emptyImgText = "查询范围内无建设用地供应信息";
                } else if (analyzeName.contains("建设用地批准")) {
                    emptyImgText = "查询范围内无建设用地批准信息";
                } else if (analyzeName.contains("土地储备分析")) {
                    emptyImgText = "查询范围内无土地储备信息";
                } else {
                    emptyImgText = "查询范围内无" + analyzeName + "信息";
                }
        }
        return emptyImgText;
    }

    /**
     * Maps type 1 to 15, types 2 and 3 to 2 and type 4 to 5. Any other value gives 0.
     */
    public static int getQueryTime(int type) {
        int time = 0;
        switch (type) {
            case 1:
                time = 15;
                break;
            case 2:
                time = 2;
                break;
            case 4:
                time = 5;
                break;
            case 3:
                time = 2;
                break;
        }

        return time;
    }

    /**
     * Uses the same mapping as getQueryTime(int), applied to the entity's analyzeMode.
     */
    public static int getQueryTime(CloudAdvFuncViewEntity e) {

        int time = 0;
        switch (e.analyzeMode) {
            case 1:
                time = 15;
                break;
            case 2:
                time = 2;
                break;
            case 4:
                time = 5;
                break;
            case 3:
                time = 2;
                break;
        }

        return time;
    }

    /**
     * 根据tag和分析项获取图片表名称
     * @param analyzetype
     * @param tag
     * @param cloudNodes
     * @return
     */
    public static String getImageTableName(String analyzetype , String tag, List<CloudNode> cloudNodes) {
        // Tagged variant: it returns null unless the item, its table content and its image table
        // all exist.
        CloudQueryItem queryItem = getCloudQueryItemFromAnalyzeType(analyzetype, tag,cloudNodes);

        if (queryItem != null && queryItem.getTableContentApp() != null
                && queryItem.getTableContentApp().getImageTable() != null) {
            return queryItem.getTableContentApp().getImageTable().getName();
        } else {
            return null;
        }
    }

    /**
     * 根据分析项 获取 order
     * @param analyzetype
     * @param cloudNodes
     * @return order
     */
    public static int getOrder(String analyzetype, List<CloudNode> cloudNodes) {
        // Returns 99 when no item matches with the "-1" rule, and the item's own order otherwise.
        int order = 99;
        CloudQueryItem queryItem = getCloudQueryItemFromAnalyzeType(analyzetype, cloudNodes);
        if (queryItem ==null){
            return order;
        }
        return queryItem.getOrder();
    }

    /**
     * 根据tag 和分析项 获取 order
     * @param analyzetype
     * @param tag
     * @param cloudNodes
     * @return
     */
    public static int getOrder(String analyzetype, String tag, List<CloudNode> cloudNodes) {
        // Tagged variant that also falls back to 99 when no item matches.
        int order = 99;
        CloudQueryItem queryItem = getCloudQueryItemFromAnalyzeType(analyzetype, tag,cloudNodes);
        if (queryItem ==null){
            return order;
        }
        return queryItem.getOrder();
    }

    /**
     * 根据结果表名获取图片表名
     * @param queryItem
     * @return
     */
    public static String getImgTableName(CloudQueryItem queryItem){
        // A table name already containing "Image" (case-sensitive) is returned unchanged;
        // otherwise "_Image" is appended, so "T" becomes "T_Image". A null item or an empty name
        // returns null.
        if (queryItem != null && !TextUtils.isEmpty(queryItem.getTablename())){
            String resultTableName;
            if (queryItem.getTablename().contains("Image")){
                resultTableName = queryItem.getTablename();
            }else {
                resultTableName = queryItem.getTablename() + "_Image";
            }
            return resultTableName;
        }else return null;
    }

    /**
     * 判断分析项是否相同 同级相同 同时判断无序内容是否一致
     * @param analyType1
     * @param analyType2
     * @return
     */
    public static boolean isAnalyzeTypeEqual(String analyType1, String analyType2){
        // Two nulls are equal and a single null is not. Otherwise both strings are split on "、",
        // must give the same count, and every part of each must appear in the other, so order is
        // ignored. Repeat counts are not compared: "A、A、B" and "A、B、B" both have three parts that
        // are each found, which yields true.
        if (analyType1 == null && analyType2 == null){
            return true;
        }
        if (analyType1 == null || analyType2 == null){
            return false;
        }
        String[] split1 = analyType1.split("、");
        String[] split2 = analyType2.split("、");
        if (split1.length != split2.length){
            return false;
        }

        boolean isContain;
        //判断1实例集合是否在2中全部包含
        for (int i = 0; i < split1.length; i++){
            isContain = false;
            for (int j = 0; j < split2.length; j++) {
                if (split2[j].equals(split1[i])){
                    isContain = true;
                    break;
                }
            }
            //只要一个没含有就返回false
            if (!isContain){
                return false;
            }
        }
        //判断2在1中是否全部包含的集合
        for (int i = 0; i < split2.length; i++){
            isContain = false;
            for (int j = 0; j < split1.length; j++) {
                if (split1[j].equals(split2[i])){
                    isContain = true;
                    break;
                }
            }
            //只要一个没含有就返回false
            if (!isContain){
                return false;
            }
        }


        return true;
    }

    /**
     * 解析类型合并，重复的解析项个数写入strMoreNum
     */
    public static String getExchangeAnalyzeType(String analyzeTypeChoose, String analyzeTypeFix,
                                                String analyzeTypeTurnLocal, String analyzeTypeHD, StringBuilder strMoreNum) {
        // Merges the four groups in the order choose, fixed, local, HD, each followed by "、", and
        // strips the final separator. Local parts are checked for duplicates only when fixed is
        // non-empty, and HD is never checked. For example, choose "A", fixed "B", local "A、C"
        // gives "A、B、C" with strMoreNum "1".
        int moreNum = 0;
        // Clears the caller's builder so that only this call's duplicate count is left in it.
        strMoreNum.setLength(0);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(analyzeTypeChoose)) {
            sb.append(analyzeTypeChoose);
            sb.append("、");
        }

        if (!TextUtils.isEmpty(analyzeTypeFix)) {
            sb.append(analyzeTypeFix);
            sb.append("、");

            if (!TextUtils.isEmpty(analyzeTypeTurnLocal)) {
                //只加入尚未包含的解析项
                String [] analyzeArr = analyzeTypeTurnLocal.split("、");
                if (analyzeArr !=null && analyzeArr.length > 0){
                    for (int i = 0; i < analyzeArr.length; i++) {
                        //如果尚不含此项，则加入
                        if (!("、" + sb.toString()).contains("、" + analyzeArr[i] + "、")){
                            sb.append(analyzeArr[i]);
                            sb.append("、");
                        }else moreNum++;
                    }
                }
            }

        } else {
            if (!TextUtils.isEmpty(analyzeTypeTurnLocal)) {
                sb.append(analyzeTypeTurnLocal);
                sb.append("、");
            }
        }

        if (!TextUtils.isEmpty(analyzeTypeHD)) {
            sb.append(analyzeTypeHD);
            sb.append("、");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        strMoreNum.append(moreNum);

        return sb.toString();
    }

    /**
     * analyzeTypeDisplay 不同模式 不同对应的名称
     * @param context
     * @param analyzeChoose
     * @param analyzeFixed
     * @param analyzeLocal
     * @param analyzeHD
     * @return
     */
    public static String getDisplayAnalyzeTypeJson(Context context,String analyzeChoose, String analyzeFixed, String analyzeLocal, String analyzeHD) {
        // Each non-empty group is stored under the mode name that CloudAnalyzeMode gives for modes
        // 1 to 4 (choose, fixed, local, HD). getModeAnalyzeTypeFromDisplay reads values back by
        // the same names, so both must use matching mode numbers.
        JSONObject rootJsonObject = new JSONObject();
        try{
            if (!TextUtils.isEmpty(analyzeChoose)){
                rootJsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context,1),analyzeChoose);
            }
            if (!TextUtils.isEmpty(analyzeFixed)){
                rootJsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context,2),analyzeFixed);
            }
            if (!TextUtils.isEmpty(analyzeLocal)){
                rootJsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context,3),analyzeLocal);
            }
            if (!TextUtils.isEmpty(analyzeHD)){
                rootJsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(context,4),analyzeHD);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        return rootJsonObject.toString();
    }

    /**
     * 从analyzeTypeDisplay里面获取 指定模式名称显示的解析项
     * @param context
     * @param analyzeType
     * @param analyzeMode
     * @return
     */
    public static String getModeAnalyzeTypeFromDisplay(Context context,String analyzeType, int analyzeMode) {
        if (TextUtils.isEmpty(analyzeType)){
            return "";
        }

        try {
            // Text that is not a valid JSON object throws JSONException here, and "" is returned.
            // Otherwise the value stored under the mode's name is read through GwJSONObject.
            JSONObject mJsonObject = new JSONObject(analyzeType);
            GwJSONObject gwJSONObject = new GwJSONObject(mJsonObject);
            return gwJSONObject.getString(CloudAnalyzeMode.getCloudAnalyzeModeName(context,analyzeMode),"null","");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }


    }

    /**
     * Builds every tag from the nodes before checking its arguments, then returns the first tag
     * whose name equals tagname. Returns null for an empty name, no tags or no match.
     */
    public static CloudTag getNationCloudTagFromNodes(String tagname, List<CloudNode> cloudNodes) {

        List<CloudTag> tags = getNationCloudTagsFromNodes(cloudNodes);
        CloudTag cloudTag = null;

        if (TextUtils.isEmpty(tagname) || CollectionUtil.isEmpty(tags)) {
            return cloudTag;
        }

        for (CloudTag tag : tags) {

            if (tagname.equals(tag.getTag())) {
                cloudTag = tag;
                break;
            }
        }
        return cloudTag;
    }




}
