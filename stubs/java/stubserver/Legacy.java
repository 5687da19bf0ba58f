package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKTReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the app server stand-in (see AppServer): the older paths that the app/net interfaces,
 * the OkHttp classes in net and a few screens call, each answered from the same collections in the
 * form its caller reads (the records in "data", or in "rows" with "total").
 */
class Legacy {

    static JSONObject route(String path, JSONObject p, String user, HttpExchange ex) throws Exception {
        if (path.startsWith("/isearch/getWktByXcid/") || path.startsWith("/land/xzgd/queryOneCorrect/")) {
            p.put("id", path.substring(path.lastIndexOf('/') + 1));
            path = path.substring(0, path.lastIndexOf('/'));
        }
        switch (path) {
            // ---------- 云查询 ----------
            case "/cloudQuery/addOne.action": {
                JSONObject row = new JSONObject(p);
                JSONObject param = JSON.parseObject(p.getString("param"));
                row.put("id", param != null && param.containsKey("id") ? param.getString("id") : p.getString("id"));
                row.put("tag", p.getString("cloudTag"));
                row.put("relId", p.getString("requestId"));
                // 0 云查询（结果库），1 云分析（结果为 pdf）
                row.put("mark", p.getString("analyzeType"));
                row.put("querytime", now());
                row.put("userId", user);
                try {
                    JSONObject region = AppServer.locate("region", where("lon", p.get("lon"), "lat", p.get("lat"), "_level", 3));
                    row.put("xzqdm", region.getString("code"));
                    row.put("name", region.getString("fullName"));
                } catch (AppServer.Fail f) {
                    row.put("name", "");
                }
                AppServer.rows("cloudQuery").removeIf(o -> row.getString("id").equals(((JSONObject) o).getString("id")));
                CloudResult.build(row, AppServer.files());
                AppServer.insert("cloudQuery", row);
                return AppServer.ok(row);
            }
            case "/cloudQuery/queryById.action":
                return rows(find("cloudQuery", "id", p.get("cloudId")));
            case "/cloudQuery/getCloudResultById.action":
                return one("cloudQuery", "id", p.get("id"));
            case "/cloudQuery/listByUser.action":
                return rows(find("cloudQuery", "userId", user, "analyzeType", p.get("analyzeType")));
            case "/cloudQuery/list.action": {
                // 已出结果、尚未确认查收（report）的云查询
                List<JSONObject> found = find("cloudQuery", "userId", user);
                found.removeIf(o -> AppServer.isEmpty(o.getString("result")) || o.getIntValue("reported") == 1);
                return rows(found);
            }
            case "/cloudQuery/getCloudQuerysByRequestId.action":
            case "/cloudQuery/getDetailThird.action":
                return data(find("cloudQuery", "requestId", p.get("requestId")));
            case "/cloudQuery/getSimple.action":
                return AppServer.ok(JSON.toJSONString(find("cloudQuery", "requestId", p.get("requestId"))));
            case "/cloudQuery/addCloudQueryByTag.action":
                return AppServer.collection("cloudQuery", "add", p, user);
            case "/cloudQuery/deleteByRequestId.action":
                return AppServer.collection("cloudQuery", "del", where("requestId", p.get("requestId")), user);
            case "/cloudQuery/alterNameByRequestId.action":
                return AppServer.collection("cloudQuery", "update", where("_key", "requestId", "requestId", p.get("requestId"),
                        "num", p.get("name")), user);
            case "/cloudQuery/report.action":
                return AppServer.collection("cloudQuery", "update", where("id", split(p.getString("ids")), "reported", 1), user);
            case "/cloudQuery/queryMyCloudItem.json":
                return AppServer.ok(JSON.toJSONString(find("cloudItem", "analyzeType", p.get("analyzeType"))));
            case "/cloudQuery/getMyCloudArea.json":
                return data(find("area", "userIds", user));
            case "/cloudQuery/getXzqByPont.action":
            case "/cloudQuery/getXzqmcByPont.action": {
                JSONObject region = AppServer.locate("region", where("lon", p.get("lon"), "lat", p.get("lat"), "_level", 3));
                JSONObject data = where("xzqdm", region.getString("code"), "xzqmc", region.getString("name"));
                return AppServer.ok(path.contains("Xzqmc") ? region.getString("fullName") : data.toJSONString());
            }
            case "/cloudQuery/getGDDBDescribe":
                return data(find("landGrade"));
            case "/cloudQuery/getDataSourceList":
                return data(find("imageSource"));
            case "/media/spatial/polygon/buffer/all": {
                // 图形内的历史照片，字段名按应用读取的给出
                List<JSONObject> medias = new ArrayList<>();
                for (JSONObject img : find("historyImage", "_within", p.get("wkt"))) {
                    medias.add(where("bizId", img.get("bizId"), "bizName", img.get("bizName"), "userName", img.get("userName"),
                            "serverPath", img.get("imgPath"), "azimuth", img.get("azimuth"), "longitude", img.get("lon"),
                            "latitude", img.get("lat"), "photoTime", time(img.getLongValue("time"))));
                }
                return AppServer.ok(where("medias", medias));
            }
            case "/feedbackCloudQuery/addCloudQueryErrorDesc.action":
                // 报错记录按报错列表所读的字段保存，未处理（solveStatus 0）
                return AppServer.collection("cloudError", "add", where("cloudids", p.get("cloudIds"), "userId", p.get("userId"),
                        "phonetype", p.get("phoneType"), "version_android", p.get("androidVersion"), "version_app", p.get("version"),
                        "phoneNum", p.get("phone"), "errorType", p.get("errortype"), "content", p.get("content"),
                        "createTime", now(), "solveStatus", 0), user);
            case "/problem/addToCloudLib":
                return AppServer.collection("cloudLib", "add", p, user);

            // ---------- 多媒体与无人机 ----------
            case "/appMedia/delMediaById.action":
                return AppServer.collection("media", "del", where("id", p.get("id")), user);
            case "/myDailyTask/getTaskAttahchInfo.action":
            case "/media/getCloudAttach":
            case "/media/getCloudMedia":
                return data(find("media", "galleryid", p.get("tbId")));
            case "/iSearchCloudQuery/uploadMedia.action":
                AppServer.collection("media", "save", p, user);
                return AppServer.ok(1);
            case "/appMedia/getNonentity.action": {
                List<String> missing = new ArrayList<>();
                for (String id : split(p.getString("ids"))) {
                    if (AppServer.first("media", "id", id) == null) {
                        missing.add(id);
                    }
                }
                return AppServer.ok(String.join(",", missing));
            }
            case "/drone/getResult.action": {
                JSONArray results = new JSONArray();
                for (JSONObject row : find("flyResult", "galleryId", p.get("jctbid"))) {
                    results.add(row.toJSONString());
                }
                return AppServer.ok(results);
            }
            case "/mywork/getDroneExist.action": {
                JSONArray times = new JSONArray();
                for (JSONObject row : find("flyResult", "galleryId", split(p.getString("ids")))) {
                    times.add(JSON.toJSONString(Arrays.asList(row.getString("galleryId"), row.getString("time"))));
                }
                return AppServer.ok(times);
            }
            case "/drone/deleteDrone.action":
                return AppServer.collection("flyResult", "del", where("galleryId", p.get("jctbid")), user);
            case "/drone/copyDrone.action":
                for (JSONObject row : find("flyResult", "galleryId", p.get("ori"))) {
                    JSONObject copy = new JSONObject(row);
                    copy.remove("id");
                    copy.put("galleryId", p.getString("des"));
                    AppServer.insert("flyResult", copy);
                }
                return AppServer.ok(null);
            case "/tempUrl/getUrl.action":
            case "/common/getObsSignUrl":
                return AppServer.ok(AppServer.sign(p.containsKey("sourceUrl") ? p.getString("sourceUrl") : p.getString("url"), ex));
            case "/common/getObsUrlMd5":
                return AppServer.ok(Integer.toHexString(p.getString("url").hashCode()));
            case "/blockchain/order":
                return AppServer.collection("blockchain", "add", p, user);

            // ---------- 随手拍同步 ----------
            case "/sync/uploadSync.action":
                p.put("ids", split(p.getString("ids")));
                return AppServer.collection("gallerySyn", "add", p, user);
            case "/sync/getSync.action":
            case "/sync/getSyncOne.action": {
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject row : find("gallerySyn", "userId", user)) {
                    if (row.getString("time").compareTo(p.containsKey("lastSyncTime") ? p.getString("lastSyncTime") : "") > 0
                            && (!p.containsKey("baseId") || AppServer.matches(row.get("ids"), p.get("baseId")))) {
                        found.add(row);
                    }
                }
                return data(found);
            }
            case "/jctb/getBasicListForApp.action":
                return rows(page(find("gallery", "userId", user), p));
            case "/jctb/updateAppbasic.action":
                return AppServer.collection("gallery", "save", p, user);
            case "/jctb/uploadAttrBySc.action":
                return AppServer.collection("galleryAttr", "add", p, user);
            case "/export/pdf.action": {
                JSONObject res = new JSONObject();
                JSONObject gallery = AppServer.first("gallery", "id", p.get("id"));
                res.put("_raw", AppServer.pdf("archive " + (gallery != null ? gallery : p).toJSONString()));
                return res;
            }

            // ---------- 日常任务 ----------
            case "/mywork/getBizList.action":
                return data(find("taskBiz", "userIds", user));
            case "/mywork/getPrjListByBizId.action":
                return data(find("taskPrj", "bizId", p.get("bizId")));
            case "/mywork/getMyPrjList.action":
                return data(find("taskPrj", "userId", user));
            case "/myDailyTask/findTaskTbInfoNew.json":
                return one("taskTb", "id", p.get("tbId"));
            case "/land/taskData/spatial/query":
                return data(find("taskTb", "bizId", p.get("bizId"), "_within", p.get("wkt")));

            // ---------- 外业核查（智能查询） ----------
            case "/iSearchCloudQuery/addCloudQueryI.action":
                return AppServer.ok(iquery(p.getDoubleValue("lon"), p.getDoubleValue("lat"), user, ex));
            case "/iSearchCloudQuery/getSimpleI.json": {
                // 查询结果的 id，尚无结果时为空
                List<JSONObject> found = find("iquery", "id", p.get("requestId"));
                return AppServer.ok(found.isEmpty() ? "" : found.get(0).getString("id"));
            }
            case "/iSearchCloudQuery/getISearchResultById.json": {
                // 图斑的地类、面积（亩）、范围与缩略图，按图层、图斑编号分组
                JSONObject xc = AppServer.one("iquery", "id", p.get("id"));
                com.vividsolutions.jts.geom.Envelope e = new WKTReader().read(xc.getString("resultShape")).getEnvelopeInternal();
                JSONObject result = where("attributes", Arrays.asList(where("地类名称", xc.get("dlmc"), "地类编码", xc.get("dlbm"), "面积(亩)", xc.get("mj"))),
                        "location", JSON.toJSONString(Arrays.asList(Arrays.asList(e.getMinX(), e.getMinY()), Arrays.asList(e.getMaxX(), e.getMaxY()))),
                        "images", xc.get("thumbnail"));
                return AppServer.ok(where("data", where("DLTB", where(xc.getString("bsm"), result))));
            }
            case "/iSearchCloudQuery/getPageListContent.json": {
                // 本人的 i巡查，按时间先后存放
                List<JSONObject> mine = find("iquery", "userId", user);
                if (!"SORT_queryTime_ASC".equals(p.getString("sortParam"))) {
                    java.util.Collections.reverse(mine);
                }
                return AppServer.ok(where("content", page(mine, p)));
            }
            case "/isearch/getHistoryTbList":
                return AppServer.ok(where("content", find("iquery", "tbbh", p.get("tbbh"))));
            case "/isearch/pushOnePatrolTb":
                // 巡查记录推送到任务：按 xcid 更新该记录，记下所属任务
                p.put("_key", "xcid");
                p.put("bizId", p.get("bizids"));
                AppServer.collection("iquery", "update", p, user);
                return AppServer.ok(find("iquery", "xcid", p.get("xcid")));
            case "/isearch/deletePatrolTb":
                return AppServer.collection("iquery", "del", where("xcid", split(p.getString("xcids"))), user);
            case "/isearch/getLastBhdlByTbbh":
            case "/isearch/getLastOutCome":
            case "/isearch/getTaskDataByXcid":
                return lastOf(find("iquery", "tbbh", p.get("tbbh") != null ? p.get("tbbh") : p.get("bsm"), "xcid", p.get("xcid")));
            case "/isearch/getWktByXcid":
                return one("iquery", "xcid", p.get("id"));
            case "/iSearchCloudQuery/updateTbProperties.action":
                // 外业描述与实地变化后的地类、面积
                p.put("queryParam", p.getIntValue("typeChanged") == 1 ? p.getString("typeChangedInfo") : "");
                return AppServer.collection("iquery", "save", p, user);
            case "/task/getPageList":
                return AppServer.ok(where("content", find("configTask", "type", 11)));

            // ---------- 兴趣点 ----------
            case "/interestPoint/getMyInterestGroups.action": {
                // 默认分组（id 为 default）在前，各分组带其兴趣点
                List<JSONObject> groups = new ArrayList<>();
                groups.add(where("id", "default", "groupName", "", "isDefault", 1, "createTime", 0, "isDeleted", 0));
                groups.addAll(find("interestGroup", "userId", user));
                for (int i = 0; i < groups.size(); i++) {
                    groups.set(i, groups.get(i).clone().fluentPut("interestPoints",
                            find("interestPoint", "userId", user, "groupId", groups.get(i).get("id"))));
                }
                return rows(page(groups, p));
            }
            case "/interestPoint/createInterestGroup.action":
                return AppServer.collection("interestGroup", "add", where("groupName", p.get("groupName"), "isDefault", 0,
                        "createTime", System.currentTimeMillis(), "isDeleted", 0), user);
            case "/interestPoint/renameInterestGroup.action":
                return AppServer.collection("interestGroup", "update", where("id", p.get("groupId"), "groupName", p.get("groupName")), user);
            case "/interestPoint/deleteInterestGroup.action":
                AppServer.rows("interestPoint").removeAll(find("interestPoint", "groupId", p.get("groupId")));
                return AppServer.collection("interestGroup", "del", where("id", p.get("groupId")), user);
            case "/interestPoint/createInterestPoint.action": {
                // 所在的市
                JSONObject city;
                try {
                    city = AppServer.locate("region", where("lon", p.get("lon"), "lat", p.get("lat"), "_level", 2));
                } catch (AppServer.Fail f) {
                    city = where("code", "", "name", "");
                }
                p.putAll(where("city", city.get("code"), "cityName", city.get("name"), "createTime", System.currentTimeMillis(),
                        "isDeleted", 0));
                return AppServer.collection("interestPoint", "add", p, user);
            }
            case "/interestPoint/updateInterestPoint.action":
                return AppServer.collection("interestPoint", "update", p, user);
            case "/interestPoint/deleteInterestPoint.action":
                return AppServer.collection("interestPoint", "del", where("id", split(p.getString("ids"))), user);

            // ---------- 耕地现状（xzgd） ----------
            case "/land/xzgd/getByCenterAndLevel":
                return data(find("xzgd", "_bbox", around(p.getDoubleValue("centerx"), p.getDoubleValue("centery"), 0.05)));
            case "/land/xzgd/getByRange":
                return data(find("xzgd", "_bbox", Arrays.asList(p.getDoubleValue("xmin"), p.getDoubleValue("ymin"),
                        p.getDoubleValue("xmax"), p.getDoubleValue("ymax"))));
            case "/land/xzgd/getOne":
                return one("xzgd", "id", p.get("id"));
            case "/land/xzgd/correct":
                return AppServer.collection("xzgdCorrect", "add", p, user);
            case "/land/xzgd/queryMyCorrects":
                return data(page(find("xzgdCorrect", "userId", user), p));
            case "/land/xzgd/queryOneCorrect":
                return one("xzgdCorrect", "id", p.get("id"));
            case "/land/xzgd/queryCorrectMedias":
                return data(find("media", "galleryid", p.get("correctId")));

            // ---------- 其它 ----------
            case "/appConfig/checkUpdate1.action":
                return lastOf(find("appConfig"));
            case "/security/refreshYxAccount.action": {
                JSONArray accounts = new JSONArray();
                for (String id : split(p.getString("userIds"))) {
                    JSONObject u = AppServer.first("user", "userId", id);
                    if (u != null) {
                        accounts.add(where("userId", id, "accid", u.getString("accid"), "token", u.getString("token")));
                    }
                }
                return AppServer.ok(accounts);
            }
            case "/land/log/item":
            case "/log/item":
                return AppServer.collection("log", "add", p, user);
            case "/feedback/addFeedback": {
                JSONArray attachList = new JSONArray();
                for (Object url : p.containsKey("files") ? p.getJSONArray("files") : new JSONArray()) {
                    attachList.add(where("attachType", AppServer.isImage(url.toString().substring(7)) ? 1 : 2, "attachUrl", url));
                }
                p.keySet().removeAll(Arrays.asList("files", "url", "fileName", "size"));
                p.putAll(where("createtime", now(), "level", p.getIntValue("level"), "status", 0, "answer", "", "replytime", "",
                        "attachList", attachList));
                return AppServer.collection("feedback", "add", p, user);
            }
            case "/feedback/getByCondition": {
                // 附件给出可下载的地址
                List<JSONObject> feedbacks = new ArrayList<>();
                for (JSONObject row : find("feedback", "userId", user)) {
                    JSONArray attachList = new JSONArray();
                    for (Object attach : row.getJSONArray("attachList")) {
                        attachList.add(((JSONObject) attach).clone().fluentPut("attachUrl",
                                AppServer.sign(((JSONObject) attach).getString("attachUrl"), ex)));
                    }
                    feedbacks.add(row.clone().fluentPut("attachList", attachList));
                }
                return data(feedbacks);
            }

            // ---------- 云端作业区 ----------
            case "/manage/checkwork": {
                // 作业区与之相交的云端任务
                Geometry area = shapeOf(p.getString("coorlist"), p.getDoubleValue("x"), p.getDoubleValue("y"));
                List<JSONObject> tasks = new ArrayList<>();
                for (JSONObject task : find("cloudTask")) {
                    if (new WKTReader().read(task.getString("wkt")).intersects(area)) {
                        tasks.add(where("taskId", task.get("taskId"), "name", task.get("name")));
                    }
                }
                return AppServer.ok(where("acceptTaskList", tasks));
            }
            case "/manage/queryAreaZT": {
                // 监测区含该点的终端
                Geometry center = shapeOf(null, p.getDoubleValue("x"), p.getDoubleValue("y"));
                List<JSONObject> terminals = new ArrayList<>();
                for (JSONObject terminal : find("cloudTerminal")) {
                    if (new WKTReader().read(terminal.getString("wkt")).contains(center)) {
                        terminals.add(where("lon", terminal.get("lon"), "lat", terminal.get("lat")));
                    }
                }
                return AppServer.ok(terminals);
            }
            case "/manage/plotconfiginfo":
                return AppServer.collection("plotConfig", "add", p, user);

            // ---------- 地名搜索 ----------
            case "/search":
                return search(JSON.parseObject(p.getString("postStr")));
            case "/organization/getOrgInRegion.action":
                return data(find("organization", "regionCode", p.get("regionCode")));
            default:
                throw new AppServer.Fail("不支持的地址：" + path);
        }
    }

    /** i巡查：查出点所在的地类图斑，记下其编号、地类、面积（亩）、图形和缩略图，返回 id、图斑编号与坐落 */
    private static JSONObject iquery(double lon, double lat, String user, HttpExchange ex) throws Exception {
        Geometry point = new GeometryFactory().createPoint(new Coordinate(lon, lat));
        JSONObject land = null;
        Geometry shape = null;
        for (JSONObject row : find("landType")) {
            shape = new WKTReader().read(row.getString("wkt"));
            if (shape.contains(point)) {
                land = row;
                break;
            }
        }
        if (land == null) {
            throw new AppServer.Fail("该位置没有地类图斑");
        }
        String name;
        try {
            name = AppServer.locate("region", where("lon", lon, "lat", lat, "_level", 3)).getString("fullName");
        } catch (AppServer.Fail f) {
            name = "";
        }
        String id = java.util.UUID.randomUUID().toString();
        double mj = Math.round(CloudResult.metres(shape).getArea() / 666.67 * 100) / 100.0;
        AppServer.insert("iquery", where("id", id, "xcid", id, "userId", user, "queryLon", lon, "queryLat", lat, "bsm", land.get("id"),
                "tbbh", land.get("id"), "dlbm", land.get("dlbm"), "dlmc", land.get("dlmc"), "mj", mj, "name", name, "queryTime", now(),
                "resultShape", shape.toText(), "thumbnail", AppServer.sign("/files/" + thumbnail(id, shape), ex), "description", "",
                "queryParam", where("dlbm", land.get("dlbm"), "mj", mj).toJSONString(), "bizId", "", "mediaList", new JSONArray()));
        return where("id", id, "bsm", land.get("id"), "name", name);
    }

    /** 图斑的缩略图：白底上画出其轮廓，存为文件，返回文件名 */
    private static String thumbnail(String id, Geometry shape) throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(128, 128, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 128, 128);
        g.setColor(new java.awt.Color(0x2E7D32));
        com.vividsolutions.jts.geom.Envelope e = shape.getEnvelopeInternal();
        double k = 120 / Math.max(e.getWidth(), e.getHeight());
        java.awt.Polygon polygon = new java.awt.Polygon();
        for (Coordinate c : shape.getCoordinates()) {
            polygon.addPoint(4 + (int) ((c.x - e.getMinX()) * k), 124 - (int) ((c.y - e.getMinY()) * k));
        }
        g.drawPolygon(polygon);
        g.dispose();
        javax.imageio.ImageIO.write(image, "png", new java.io.File(AppServer.files(), id + ".png"));
        return id + ".png";
    }

    /** 坐标串（依次为经度、纬度，分隔符不限）围成的多边形，不足三点时为点 (x, y) */
    private static Geometry shapeOf(String coorlist, double x, double y) {
        List<Coordinate> coords = new ArrayList<>();
        Matcher m = Pattern.compile("-?\\d+(\\.\\d+)?").matcher(coorlist == null ? "" : coorlist);
        while (m.find()) {
            double lon = Double.parseDouble(m.group());
            if (m.find()) {
                coords.add(new Coordinate(lon, Double.parseDouble(m.group())));
            }
        }
        GeometryFactory factory = new GeometryFactory();
        if (coords.size() < 3) {
            return factory.createPoint(new Coordinate(x, y));
        }
        coords.add(coords.get(0));
        return factory.createPolygon(factory.createLinearRing(coords.toArray(new Coordinate[0])), null);
    }

    /**
     * 地名搜索（postStr）：queryType 4 为输入提示；否则按关键字（可含 *）分页查 poi，未指定行政区且结果分在
     * 多个市时给出各市的数量（resultType 2），否则给出这一页（resultType 1）
     */
    static JSONObject search(JSONObject q) {
        String key = q.getString("keyWord").replace("*", "");
        String admin = AppServer.isEmpty(q.getString("specifyAdminCode")) ? "" : q.getString("specifyAdminCode").replaceAll("(00)+$", "");
        List<JSONObject> found = new ArrayList<>();
        Map<String, JSONObject> citys = new LinkedHashMap<>();
        for (Object o : AppServer.rows("poi")) {
            JSONObject poi = (JSONObject) o;
            if (poi.getString("name").contains(key) && poi.getString("gbCode").startsWith(admin)) {
                found.add(poi);
                String code = poi.getString("gbCode").substring(0, 4) + "00";
                if (!citys.containsKey(code)) {
                    JSONObject region = AppServer.first("region", "code", code);
                    citys.put(code, where("name", region == null ? code : region.get("name"), "count", 0, "adminCode", code));
                }
                citys.get(code).put("count", citys.get(code).getIntValue("count") + 1);
            }
        }
        if (q.getIntValue("queryType") == 4) {
            List<JSONObject> suggests = new ArrayList<>();
            for (JSONObject poi : found) {
                suggests.add(where("name", poi.get("name"), "address", poi.get("address"), "gbCode", poi.get("gbCode")));
            }
            return where("keyWord", key, "count", found.size(), "suggests", suggests);
        }
        if (admin.isEmpty() && citys.size() > 1) {
            return where("count", found.size(), "resultType", 2, "statistics", where("priorityCitys", citys.values()));
        }
        List<JSONObject> pois = new ArrayList<>();
        int start = q.getIntValue("start");
        for (JSONObject poi : found.subList(Math.min(start, found.size()), Math.min(start + 10, found.size()))) {
            pois.add(where("name", poi.get("name"), "address", poi.get("address"), "phone", poi.get("phone"),
                    "lonlat", poi.get("lon") + " " + poi.get("lat")));
        }
        return where("count", found.size(), "resultType", 1, "pois", pois);
    }

    /** 参数依次为名、值 */
    static JSONObject where(Object... kv) {
        JSONObject where = new JSONObject(true);
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                where.put((String) kv[i], kv[i + 1]);
            }
        }
        return where;
    }

    private static List<JSONObject> find(String coll, Object... kv) throws Exception {
        return AppServer.find(coll, where(kv));
    }

    private static List<JSONObject> page(List<JSONObject> rows, JSONObject p) {
        int size = p.containsKey("rows") ? p.getIntValue("rows") : p.getIntValue("pageSize");
        int from = Math.max(p.getIntValue("page") - 1, 0) * size;
        return size <= 0 ? rows : rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size()));
    }

    private static JSONObject data(List<JSONObject> rows) {
        JSONObject res = AppServer.ok(rows);
        res.put("total", rows.size());
        return res;
    }

    private static JSONObject rows(List<JSONObject> rows) {
        JSONObject res = AppServer.ok(null);
        res.put("rows", rows);
        res.put("total", rows.size());
        return res;
    }

    private static JSONObject one(String coll, String key, Object value) {
        return AppServer.ok(AppServer.one(coll, key, value));
    }

    private static JSONObject lastOf(List<JSONObject> rows) {
        return AppServer.ok(rows.isEmpty() ? null : rows.get(rows.size() - 1));
    }

    private static List<String> split(String ids) {
        return ids == null || ids.isEmpty() ? new ArrayList<>() : Arrays.asList(ids.split(","));
    }

    private static List<Double> around(double x, double y, double d) {
        return Arrays.asList(x - d, y - d, x + d, y + d);
    }

    private static String now() {
        return time(System.currentTimeMillis());
    }

    private static String time(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(millis));
    }
}
