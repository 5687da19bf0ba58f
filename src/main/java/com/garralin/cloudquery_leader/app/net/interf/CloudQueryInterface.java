/*
 * Client for the land cloud-query backend. Each method builds a fresh NetworkUtil.HttpConfig aimed
 * at the "landCloudWork3" package ("artifact" for the media search). It sends a GET or a form POST
 * through the SurveyLogic helpers, or a full-URL download through NetworkUtil, and parses the JSON
 * reply into CloudService, CloudNode, RegionEntity, grade, image-source or media objects. Most
 * methods clear the caller's error buffer and output lists or StringBuffers before filling them,
 * and report failure with false or null. The cloud area and the node lists are cached per user in
 * shared preferences, in a file named from the stored user id, and rewritten only when the server
 * text differs.
 */
package com.garralin.cloudquery_leader.app.net.interf;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.ImageSourceEntity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.HistoryImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.util.CdnUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.NetworkUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request here goes through a new HttpConfig built inside the calling method. The only state
 * kept between calls is the singleton itself and the shared-preference caches.
 */
public class CloudQueryInterface extends SurveyLogic{

    /**
     * volatile lets a thread that skips the lock in getInstance see a fully constructed object,
     * which double-checked locking needs under the Java memory model.
     */
    private static volatile CloudQueryInterface instance = null;
    private CloudQueryInterface(Context context)
    {
        // Only the application context is kept, so the long-lived singleton never holds on to an
        // Activity passed by a caller.
        super(context.getApplicationContext());
    }
    public static CloudQueryInterface getInstance(Context context)
    {
        // The unlocked check avoids synchronizing once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building one. The context
        // given on later calls is ignored.
        if(instance == null)
        {
            synchronized (CloudQueryInterface.class) {
                if (instance == null) {
                    instance = new CloudQueryInterface(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    //增加我的全球云查询
    public String addIQuery(double lon, double lat, String cookie, StringBuffer errors) {
        // Clearing first keeps text from an earlier call out of this call's error report.
        errors.setLength(0);

        GwJSONObject iqueryResult = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/iSearchCloudQuery/addCloudQueryI.action";
        // Connect and read timeouts are raised for this request alone. Because the config object
        // is new per call, no other request is affected.
        config.iConnTimeOut = 100000;
        config.iReadTimeOut = 300000;
        // %s on a double uses Double.toString, so lon 116.4 and lat 39.9 give
        // "lon=116.4&lat=39.9"; the locale does not change the decimal point here.
        String strRequest = String.format(Locale.getDefault(), "lon=%s&lat=%s", lon, lat);
        // On a failed send, null is returned and errors keeps whatever the helper appended.
        if (!SendToServer_Post_Thread(config, strRequest, iqueryResult, errors)) {
            return null;
        }

       try {
            // The reply's "data" member is handed back as a string. Any exception while reading it
            // becomes a null result with a message in errors.
            return iqueryResult.getString("data");
        } catch (Exception e) {
            e.printStackTrace();
            errors.append("addIQuery error: ");
            errors.append(e.getMessage());
            return null;
        }       
    }

    /**
     * Posts a request id and analyze type and returns the reply's "data" member as text, or null
     * on a send or read failure.
     */
    public String getSimple(String requestId, int analyzeType, StringBuffer errors) {
        errors.setLength(0);

        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/iSearchCloudQuery/getSimpleI.json";
        // %d formats analyzeType as a plain integer, while requestId is inserted as given.
        String strRequest = String.format(Locale.getDefault(), "requestId=%s&analyzeType=%d", requestId, analyzeType);
        if (!SendToServer_Post_Thread(config, strRequest, result, errors)) {
            return null;
        }

        try {
            return result.getString("data");
        } catch (Exception e) {
            e.printStackTrace();
            errors.append("getSimple error: ");
            errors.append(e.getMessage());
            return null;
        }
    }

    /**
     * Fetches one result by id and copies its land-type attributes, bounding box, image URL and a
     * rectangle shape into item. Returns false on a send or parse failure.
     */
    public boolean getIQueryById(boolean isSave,IQueryBean item, String cloudId,  StringBuffer errors) {
        errors.setLength(0);

        GwJSONObject iqueryResult = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        // isSave is formatted with %s, so it appears as "true" or "false", for example
        // "?id=abc&isSave=true".
        config.strUrl = String.format(Locale.getDefault(), "/iSearchCloudQuery/getISearchResultById.json?id=%s&isSave=%s", cloudId, isSave);
        if (!SendToServer_Get_Thread(config, iqueryResult, errors)) {
            return false;
        }

        try {
            // The reply nests as data → data → map of one key → map of one key → object carrying
            // "attributes", "location" and "images".
            JSONObject dataObj = iqueryResult.getJSONObject("data");
            if(dataObj == null)
                return false;

            JSONObject resultObj = dataObj.getJSONObject("data");
            Iterator iterator = resultObj.keys();
        	// Only the first key at each map level is read. If either map is empty, item is left
        	// as it was and the method still returns true.
        	if(iterator.hasNext()){
                JSONObject valuesObj= resultObj.getJSONObject(iterator.next().toString());
                Iterator iterator1 = valuesObj.keys();
                if(iterator1.hasNext()){
                    JSONObject valueObj = valuesObj.getJSONObject(iterator1.next().toString());
                    JSONArray attributes = valueObj.getJSONArray("attributes");
                    // Only the first attribute object is read, with its land-type name, land-type
                    // code and area in mu keys, exactly as the server spells them.
                    JSONObject attribute = attributes.getJSONObject(0);
                    String dlmc = attribute.getString("地类名称");
                    String dlbm = attribute.getString("地类编码");
                    Double mj = attribute.getDouble("面积(亩)");
                    String location =  valueObj.getString("location");
                    // location is a string holding a JSON array of two corner points. For example
                    // "[[116.1,39.9],[116.2,40.0]]" gives min (116.1, 39.9) and max (116.2, 40.0).
                    JSONArray boundObj =  new JSONArray(location);
                    JSONArray boundObj1 = boundObj.getJSONArray(0);
                    Double minLon = boundObj1.getDouble(0);
                    Double minLat = boundObj1.getDouble(1);
                    JSONArray boundObj2 = boundObj.getJSONArray(1);
                    Double maxLon = boundObj2.getDouble(0);
                    Double maxLat = boundObj2.getDouble(1);
                    String imageUrl = valueObj.getString("images");

                    GeometryFactory gf = new GeometryFactory();
                    Geometry m_geometry;

                    // The ring walks lower-left, lower-right, upper-right, upper-left and repeats
                    // the first point, because a JTS polygon shell must be a closed ring of at
                    // least four coordinates.
                    Coordinate coords[] = new Coordinate[]{
                            new Coordinate(minLon, minLat),
                            new Coordinate(maxLon, minLat),
                            new Coordinate(maxLon, maxLat),
                            new Coordinate(minLon, maxLat),
                            new Coordinate(minLon, minLat)
                    };
                    m_geometry = gf.createPolygon(coords);

                    // All reads and the geometry are done before any field of item is written. A
                    // missing key therefore throws before item is touched, so it is never left
                    // half-filled.
                    item.location = location;
                    item.imageUrl= imageUrl;
                    item.cloudqueryId = cloudId;
                    item.tbmj = mj;
                    // The land-type label joins code and name with a dash, so code C and name N
                    // give "C-N".
                    item.tbdl = dlbm+"-"+dlmc;
                    // A JTS Geometry's toString is its WKT text, so shape holds a "POLYGON
                    // ((...))" string built from the two corners.
                    item.shape = m_geometry.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errors.append("getIQueryById error: ");
            errors.append(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Looks up one query record by its cloud id and maps the first returned row into a
     * CloudService. Returns null when the id is empty, the send fails, a row field is missing, or
     * no id can be read.
     */
    @Override
    public CloudService getCloudResultById(String cloudId, StringBuffer errors) {
        //=========================================================== 查询后台服务============================================================
        if(errors != null) {
            errors.setLength(0);
        }

	    if(TextUtils.isEmpty(cloudId)){
	    	errors.append("getCloudResultById cloudId cannot be null");  			
    		return null;
    	}

        String strRequest = String.format(Locale.getDefault(), "cloudId=%s", cloudId);
        GwJSONObject result = new GwJSONObject();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/queryById.action";
        // The id goes in a form POST body as "cloudId=<id>".
        if (!SendToServer_Post_Thread(config, strRequest, result, errors)) {
            return null;
        }

        CloudService cloudService = new CloudService();
        // Only the first row is used. When rows is absent or empty nothing is parsed, and the id
        // check at the end decides the result.
        JSONArray rows = result.getJSONArray("rows");
        if (rows != null && rows.length() > 0) {
            JSONObject row = null;
            try{
                row = rows.getJSONObject(0);

                // Each string field passes through StringUtil.getString with "null" and "" as its
                // other arguments, the same treatment used for every field in this class.
                cloudService.url = StringUtil.getString(row.getString("result"), "null", "");

                cloudService.regionCode = StringUtil.getString(row.getString("xzqdm"), "null", "");
                if (!TextUtils.isEmpty(cloudService.regionCode)) {
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    // The county name comes from the local user database. The same errors buffer
                    // is passed along, so a lookup message can remain even when this method
                    // succeeds.
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(cloudService.regionCode, countyInfo, errors)) {
                        cloudService.regionName = countyInfo.name;
                    }
                }

                // param is itself JSON text inside the row, so it is parsed separately, and the
                // service id is taken from param rather than from the row.
                String param = row.getString("param");
                JSONObject paramObj = new JSONObject(param);
                cloudService.id = StringUtil.getString(paramObj.getString("id"), "null", "");
                if(row.has("num"))
                    cloudService.bh = StringUtil.getString(row.getString("num"), "null", "");
                // A relId different from this record's own id marks it as a child query, so
                // parentId is set. When the two are equal, parentId keeps its default.
                String relId = StringUtil.getString(row.getString("relId"), "null", "");
                if (!relId.equals(cloudService.id)) {
                    cloudService.parentId = relId;
                }

                cloudService.nodeId = StringUtil.getString(row.getString("nodeId"), "null", "");
                cloudService.requestId = StringUtil.getString(row.getString("requestId"), "null", "");
                cloudService.tag = StringUtil.getString(row.getString("tag"), "null", "");

                cloudService.mj = StringUtil.getDouble(paramObj.getString("mj"), 0.0);
                cloudService.picWidth = StringUtil.getInt(paramObj.getString("width"), 0);
                cloudService.picHeight = StringUtil.getInt(paramObj.getString("height"), 0);

                cloudService.analyzeType_exchange = StringUtil.getString(paramObj.getString("analyzetype"), "null", "");
                // The geometry text is chosen by priority: sourceRange first, then range2000, then
                // range. The WKB shape below is always derived from whichever was picked.
                if (paramObj.has("sourceRange")) {
                	cloudService.wkt = StringUtil.getString(paramObj.getString("sourceRange"), "null", "");
                } else if (paramObj.has("range2000")) {
                	cloudService.wkt = StringUtil.getString(paramObj.getString("range2000"), "null", "");
                } else {
                	cloudService.wkt = StringUtil.getString(paramObj.getString("range"), "null", "");
                }
                cloudService.shape = GeometryUtil.getWkbFromWkt(cloudService.wkt);
                if (paramObj.has("lat") && paramObj.has("lon")) {
                	cloudService.centerLat = StringUtil.getDouble(paramObj.getString("lat"), 0.0);
                	cloudService.centerLon = StringUtil.getDouble(paramObj.getString("lon"), 0.0);
                }
                
                cloudService.requestTime = StringUtil.getString(row.getString("querytime"), "null", "");
                cloudService.resultTime = StringUtil.getString(row.getString("replyTime"), "null", "");

                // A missing or non-numeric "type" falls back to 0. The mapping is 1 → Wy, 2 →
                // Gallery, anything else → Normal, the reverse of the type number sent by
                // addNewCloudQuery.
                int mod = 0;
                try {
                    mod = row.getInt("type");
                } catch (Exception e) {
                    mod = 0;
                }
               
                if (mod == 1) {
                    cloudService.mod = CloudMod.Wy.getValue();
                } else if (mod == 2) {
                    cloudService.mod = CloudMod.Gallery.getValue();
                } else {
                    cloudService.mod = CloudMod.Normal.getValue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errors.append("解析后台返回数据rows失败：" + e);
                return null;
            }
        }

        // A record without an id is treated as not found, even after a successful request.
        if (TextUtils.isEmpty(cloudService.id)) {
            return null;
        }
        return cloudService;
    }

    /**
     * Downloads the user's cloud area and caches the whole reply JSON text under "cloudArea" in
     * the preference file "user_<userId>", for example "user_42" for user id "42".
     */
    public boolean getCloudArea(StringBuffer errors) {
        errors.setLength(0);

        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/getMyCloudArea.json";
        if (!SendToServer_Get_Thread(config, result, errors)) {
            return false;
        }

        try {
            String data = result.getJson().toString();

            // The user id is read from the "user" preference file, defaulting to "". An unset id
            // therefore shares the file "user_".
            String userId = (String) SharedPrefrencesUtil.getData(mContext, "user","userId", "");
            String tmp = (String) SharedPrefrencesUtil.getData(mContext, "user" + "_" + userId, "cloudArea", "");
            // Writing only on change avoids a preference commit when the server returns the same
            // text as before.
            if (!tmp.equals(data)) {
                SharedPrefrencesUtil.saveData(mContext, "user" + "_" + userId, "cloudArea", data);
            }
            return true;

        } catch (Exception e) {
            e.printStackTrace();
            errors.append("getCloudArea error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Lists the current user's queries for one analyze type, keeping only plain records. The read
     * timeout is shortened for this call only.
     */
    @Override
    public boolean getPureCloudResult(List<CloudService> result, int type, StringBuffer errors) {
        errors.setLength(0);
        result.clear();

        GwJSONObject results = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.iReadTimeOut = 20000;
        // type is concatenated into the query string, for example "?analyzeType=1".
        config.strUrl = "/cloudQuery/listByUser.action?analyzeType=" + type;
        if (!SendToServer_Get_Thread(config, results, errors))
            return false;

        JSONArray rows = results.getJSONArray("rows");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
            	GwJSONObject row = null;
                try {
                    row = new GwJSONObject(rows.getJSONObject(i));

                    // Rows whose "type" is nonzero (the Wy and Gallery kinds in
                    // getCloudResultById's mapping) are skipped. A missing type counts as 0 and is
                    // kept.
                    if (row.getInt("type", 0) != 0) {
                        continue;
                    }

                    int isDeleted = row.getInt("isDeleted", 0);

                    CloudService cloudResult = new CloudService();
                    cloudResult.mod = CloudMod.Normal.getValue();

                    cloudResult.id = StringUtil.getString(row.getString("id"), "null", "");

                    // bh is set only when "num" is non-empty, so a blank number leaves the
                    // CloudService default in place.
                    if (!TextUtils.isEmpty(StringUtil.getString(row.getString("num"), "null", "")))
                        cloudResult.bh = StringUtil.getString(row.getString("num"), "null", "");

                    cloudResult.isDeleted = isDeleted;
                    cloudResult.locationName = StringUtil.getString(row.getString("name"), "null", "");

                    cloudResult.regionCode = StringUtil.getString(row.getString("xzqdm"), "null", "");
                    if (!TextUtils.isEmpty(cloudResult.regionCode)) {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(cloudResult.regionCode, countyInfo, errors)) {
                            cloudResult.regionName = countyInfo.name;
                        }
                    }

                    cloudResult.requestTime = StringUtil.getString(row.getString("querytime"), "null", "");
                    cloudResult.resultTime = StringUtil.getString(row.getString("replyTime"), "null", "");
                    cloudResult.url = StringUtil.getString(row.getString("result"), "null", "");

                    // parentId "-1" marks a root record: one whose relId is empty or equal to its
                    // own id. Any other relId names the parent.
                    String relId = StringUtil.getString(row.getString("relId"), "null", "");
                    if (!TextUtils.isEmpty(relId) && !(relId.equals(cloudResult.id))) {
                        cloudResult.parentId = relId;
                    } else {
                        cloudResult.parentId = "-1";
                    }
                    
                    cloudResult.fromId = row.getString("shareId", "null","");

                    cloudResult.nodeId = StringUtil.getString(row.getString("nodeId"), "null", "");
                    cloudResult.requestId = StringUtil.getString(row.getString("requestId"), "null", "");
                    cloudResult.tag = StringUtil.getString(row.getString("tag"), "null", "");

                    // A missing requestId is filled so that all records of one request share it.
                    // For root A with child B (relId A), both get requestId A.
                    if (TextUtils.isEmpty(cloudResult.requestId)) {
                        if ("-1".equals(cloudResult.parentId)) {
                            cloudResult.requestId = cloudResult.id;
                        } else {
                            cloudResult.requestId = cloudResult.parentId;
                        }
                    }
                    // A blank tag is filled independently of requestId: roots get "基础查询" and
                    // children get "高级查询", the same labels getCloudServicesByRequestId uses.
                    if (TextUtils.isEmpty(cloudResult.tag)) {
                        if ("-1".equals(cloudResult.parentId)) {
                            cloudResult.tag = "基础查询";
                        } else {
                            cloudResult.tag = "高级查询";
                        }
                    }

                    // A malformed param throws JSONException, which returns false. Records already
                    // added to result stay there.
                    String param = row.getString("param");
                    GwJSONObject paramObj = new GwJSONObject(new JSONObject(param));

                    cloudResult.mj = StringUtil.getDouble(paramObj.getString("mj"), 0.0);
                    cloudResult.picWidth = StringUtil.getInt(paramObj.getString("width"), 0);
                    cloudResult.picHeight = StringUtil.getInt(paramObj.getString("height"), 0);

                    cloudResult.analyzeType_exchange = StringUtil.getString(paramObj.getString("analyzetype"), "null", "");

                    // The key "anlysedisplay" is read with the server's spelling.
                    cloudResult.analyzeType_choose = StringUtil.getString(paramObj.getString("anlysedisplay"), "null", "");

                    if (paramObj.has("sourceRange")) {
                        cloudResult.wkt = StringUtil.getString(paramObj.getString("sourceRange"), "null", "");
                    } else if (paramObj.has("range2000")) {
                        cloudResult.wkt = StringUtil.getString(paramObj.getString("range2000"), "null", "");
                    } else {
                        cloudResult.wkt = StringUtil.getString(paramObj.getString("range"), "null", "");
                    }
                    cloudResult.shape = GeometryUtil.getWkbFromWkt(cloudResult.wkt);
                    if (paramObj.has("lat") && paramObj.has("lon")) {
                        cloudResult.centerLat = StringUtil.getDouble(paramObj.getString("lat"), 0.0);
                        cloudResult.centerLon = StringUtil.getDouble(paramObj.getString("lon"), 0.0);
                    }
                    if (paramObj.has("missionId")) {
                        cloudResult.missionId = StringUtil.getString(paramObj.getString("missionId"), "null", "");
                    }
                    // typeMark records the analyze type this list was requested with, not a value
                    // from the row.
                    cloudResult.typeMark = type;

                    result.add(cloudResult);
                } catch (JSONException e) {
                    e.printStackTrace();
                    errors.append("解析后台返回数据rows失败：" + e);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Fetches the query list with a lighter parse than getPureCloudResult: only id, requestId,
     * tag, number, mark and result URL, each read only when present.
     */
    @Override
    public boolean getCloudResult(List<CloudService> result, StringBuffer errors) {
        errors.setLength(0);
        result.clear();

        GwJSONObject results = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/list.action";

        String strRequest = "queryType=0";
        if (!SendToServer_Post_Thread(config, strRequest, results, errors)) {
            return false;
        }

        JSONArray rows = results.getJSONArray("rows");
        if (rows != null) {
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = null;
                try {
                    row = rows.getJSONObject(i);

                    CloudService cloudService = new CloudService();

                    // The id comes from the row's "id" when present. Otherwise it comes from the
                    // "id" inside the param JSON text, and a blank param leaves it unset.
                    if (row.has("id")) {
                        cloudService.id = StringUtil.getString(row.getString("id"), "null", "");
                    } else if (row.has("param")) {
                    	String param = StringUtil.getString(row.getString("param"), "null", "");
                    	if (!TextUtils.isEmpty(param)) {
                    		JSONObject paramJson = new JSONObject(param);
                    		if (paramJson.has("id")) {
                    			cloudService.id = StringUtil.getString(paramJson.getString("id"), "null", "");
                    		}
                    	}
                    }
                    
                    if(row.has("requestId"))
                    	cloudService.requestId = StringUtil.getString(row.getString("requestId"), "null", "");
                    if(row.has("tag"))
                    	cloudService.tag = StringUtil.getString(row.getString("tag"), "null", "");
                    if(row.has("num"))
                        cloudService.bh = StringUtil.getString(row.getString("num"), "null", "");
                    if(row.has("mark"))
                    	cloudService.typeMark = StringUtil.getInt(row.getString("mark"), 0);
                    if(row.has("result"))
                    	cloudService.url = StringUtil.getString(row.getString("result"), "null", "");

                    // Rows that end up with no id are dropped instead of failing the call.
                    if (!TextUtils.isEmpty(cloudService.id)) {
                        result.add(cloudService);
                    }
                } catch (JSONException e) {
                    // A JSONException stops the loop with false. Earlier rows remain in result.
                    errors.append("解析后台返回数据rows失败：" + e);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean getCloudQueryItems(List<CloudNode> nodes, int type, StringBuffer errors) {//type 0:云查询节点查询 1:云分析节点查询
        errors.setLength(0);

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/queryMyCloudItem.json?displaySet=8&analyzeType=" + type;
        GwJSONObject results = new GwJSONObject();

        if (!SendToServer_Get_Thread(config, results, errors)) {
            return false;
        }
        try {
            // The replacements turn string-wrapped objects back into objects. The text
            // ["{\"id\":1}"] becomes [{\"id\":1}"] and then [{\"id\":1}], and finally [{"id":1}].
            // Only the two-character escapes \r, \n and \t are removed, not real control
            // characters.
            String data = results.getString("data", "");
            // 去除转义引号、换行符和制表符
            data = data.replace("\"{", "{")
                    .replace("}\"", "}")
                    .replace("\\\"", "\"")
                    .replace("\\r", "")
                    .replace("\\n", "")
                    .replace("\\t", "");
            String strJson = data;

            // The cache lives in preference file "user_<userId>", under "cloudItems" for type 0
            // and "analyseItems" for type 1.
            String userId = (String) SharedPrefrencesUtil.getData(mContext,"user","userId", "");
            boolean isChanged = false;
            String cacheKey = null;
            // For any other type, cacheKey stays null and isChanged stays false. nodes is not
            // touched, nothing is cached, and the call still returns true.
            if(type == 0) {
                cacheKey = "cloudItems";
                String tmp = (String) SharedPrefrencesUtil.getData(mContext, "user" + "_" + userId, "cloudItems", "");
                isChanged = !strJson.equals(tmp);
            }
            else if(type == 1) {
                cacheKey = "analyseItems";
                String tmp = (String) SharedPrefrencesUtil.getData(mContext, "user" + "_" + userId, "analyseItems", "");
                isChanged = !strJson.equals(tmp);
            }
            
            // When the text matches the cache, nodes is left exactly as the caller passed it. The
            // caller must keep the list from an earlier call, because nothing is reloaded from the
            // cache here.
            if(isChanged) {
                nodes.clear();
                JSONArray json = new JSONArray(strJson);
                // 循环遍历JSONArray
                if (json.length() > 0) {
                    for (int i = 0; i < json.length(); i++) {
                        // 获取每个字符串对象
                        String model = json.getString(i);
                        if (!TextUtils.isEmpty(model)) {
                            CloudNode item = JSON.parseObject(model, CloudNode.class);
                            if (item != null) {
                                nodes.add(item);
                            }
                        }
                    }
                }
                // The cache is written only after every element parsed. A failure part way through
                // leaves the old cache, so the next call sees a change and tries again.
                SharedPrefrencesUtil.saveData(mContext, "user" + "_" + userId, cacheKey, strJson);
            }
            String strLog = "";
            if(type == 0)
                strLog = "getCloudNodeList 云查询";
            else
                strLog = "getCloudNodeList 云分析";
            // The log shows whether the server data changed and how many nodes the list now holds.
            Log.i("haha", strLog + " server isChanged: " + isChanged + ", node size: " + nodes.size());
        } catch (Exception e) {
            e.printStackTrace();
            errors.append("getCloudQueryItems error: " + e.getMessage());
            Log.e("haha", errors.toString());
            return false;
        }

        return true;
    }


    /**
     * Downloads a result database from url and stores it as CLOUD_TEMP_PATH/<cloudId>.db,
     * replacing any older file of that name.
     */
    @Override
    public boolean downloadCloudResult(String cloudId, String url, StringBuffer errors) {
        Log.i("haha", "downloadCloudResult: " + cloudId + ", " + url);
        errors.setLength(0);

        PubDef.GwBytes bytes = new PubDef.GwBytes();
        // A plain config with isFullUrl means strUrl is used as a complete address, not as a path
        // under a server package.
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig();
        config.isFullUrl = true;

        // An address from getObsUrl is used when it is non-empty; otherwise the original url is
        // kept. That call may leave text in errors even when the download later succeeds.
        String obsUrl = getObsUrl(url, errors);
        if(!TextUtils.isEmpty(obsUrl)){
            config.strUrl = obsUrl;
        }else {
            config.strUrl = url;
        }
        // CDN replacement runs last, so it applies to whichever address was chosen.
        config.strUrl = CdnUtil.getCdnReplace(mContext, config.strUrl);

        // This call goes straight to NetworkUtil with the map session and fills bytes.buf with the
        // response body.
        if (!NetworkUtil.SendToServer_Get_Thread(config, bytes, SurveyLogic.MAP_SESSION, errors)) {
            return false;
        }

        try {
            File dir = new File(SurveyApp.CLOUD_TEMP_PATH);
            if (!dir.exists() && !dir.mkdirs()) {
                errors.append("create cloud directory failed: " + cloudId);
                return false;
            }

            File file = new File(SurveyApp.CLOUD_TEMP_PATH, cloudId + ".db");

            // The old file must be removed before writing. If deletion fails the call stops, so a
            // new download is never mixed into an old file.
            if (file.exists()) {
                if (!file.delete()) {
                    errors.append("delete old db failed: " + cloudId);
                    return false;
                }
            }

            FileOutputStream outputStream = new FileOutputStream(file);
            // If write throws, written stays false: the finally block closes the stream and then
            // deletes the partial file, and the outer catch returns false.
            boolean written = false;
            try {
                outputStream.write(bytes.buf);
                written = true;
            } finally {
                outputStream.close();
                if (!written) {
                    file.delete();
                }
            }

        } catch (Exception e) {
            errors.append("downloadCloudResult error: " + e);
            return false;
        }

        return true;
    }


    /**
     * Returns the "result" of the first item in "data" whose "tag" equals tag, or null when the
     * list is empty, nothing matches, or the request fails.
     */
    @Override
    public String getCloudServiceDbUrl(String requestId, String tag, StringBuffer errors) {
        errors.setLength(0);

        GwJSONObject results = new GwJSONObject();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/getDetailThird.action?requestId=" + requestId;
        if (!SendToServer_Get_Thread(config, results, errors)) {
            return null;
        }

        try {
            JSONArray items = results.getJSONArray("data");
            if (items == null || items.length() <= 0) {
                return null;
            }

            for(int i=0; i<items.length(); i++){
                JSONObject item = items.getJSONObject(i);
                // Items without both "tag" and "result" cannot match and are skipped.
                if(!item.has("tag") || !item.has("result")){
                    continue;
                }

                String itemTag = item.getString("tag");
                if(tag.equals(itemTag)){
                    return item.getString("result");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            errors.append("getCloudServiceDbUrl error: ");
            errors.append(e.getMessage());
            return null;
        }

        return null;
    }



    /**
     * Loads every service record of one request into cloudServices. Null arguments return false
     * with no message; an empty "data" returns true with an empty list.
     */
    @Override
    public boolean getCloudServicesByRequestId(String requestId, List<CloudService> cloudServices, StringBuffer errors) {
        errors.setLength(0);

        if(requestId == null || cloudServices == null)
            return false;

        cloudServices.clear();

        String strRequest = String.format(Locale.getDefault(), "requestId=%s", requestId);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/getCloudQuerysByRequestId.action";

        GwJSONObject result = new GwJSONObject();
        if (!SendToServer_Post_Thread(config, strRequest, result, errors)) {
            return false;
        }

        try {
            JSONArray dataArray = result.getJSONArray("data");
            if (dataArray == null || dataArray.length() <= 0) {
                // An absent or empty data array counts as success with no services.
                return true;
            }

            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject row = dataArray.getJSONObject(i);
                if (row == null) {
                    continue;
                }

                GwJSONObject serviceObj = new GwJSONObject(row);

                CloudService cloudService = new CloudService();
                cloudService.id = StringUtil.getString(serviceObj.getString("id"), "null", "");
                if(!TextUtils.isEmpty(StringUtil.getString(serviceObj.getString("num"), "null", "")))
                    cloudService.bh = StringUtil.getString(serviceObj.getString("num"), "null", "");
                cloudService.locationName = StringUtil.getString(serviceObj.getString("name"), "null", "");

                cloudService.regionCode = StringUtil.getString(serviceObj.getString("xzqdm"), "null", "");
                if (!TextUtils.isEmpty(cloudService.regionCode)) {
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(cloudService.regionCode, countyInfo, errors)) {
                        cloudService.regionName = countyInfo.name;
                    }
                }

                cloudService.requestTime = StringUtil.getString(serviceObj.getString("querytime"), "null", "");
                cloudService.resultTime = StringUtil.getString(serviceObj.getString("replyTime"), "null", "");
                cloudService.url = StringUtil.getString(serviceObj.getString("result"), "null", "");
                String relId = StringUtil.getString(serviceObj.getString("relId"), "null", "");
                // As in getPureCloudResult, parentId "-1" marks a root: empty relId or relId equal
                // to the record's own id.
                if (!TextUtils.isEmpty(relId) && !(relId.equals(cloudService.id))) {
                    cloudService.parentId = relId;
                } else {
                    cloudService.parentId = "-1";
                }
                
                cloudService.nodeId = StringUtil.getString(serviceObj.getString("nodeId"), "null", "");
                cloudService.requestId = StringUtil.getString(serviceObj.getString("requestId"), "null", "");
                cloudService.tag = StringUtil.getString(serviceObj.getString("tag"), "null", "");
                // Here the tag is overwritten only when requestId was blank: roots get their own
                // id and "基础查询", children get the parent id and "高级查询". A record with a server
                // requestId keeps the server tag even when it is blank.
                if (TextUtils.isEmpty(cloudService.requestId)) {
                    if ("-1".equals(cloudService.parentId)) {
                        cloudService.requestId = cloudService.id;
                        cloudService.tag = "基础查询";
                    } else {
                        cloudService.requestId = cloudService.parentId;
                        cloudService.tag = "高级查询";
                    }
                }     

                // param must be JSON text. A malformed param ends the loop with false, leaving
                // earlier services in the list.
                String param = serviceObj.getString("param");
                GwJSONObject paramObj = new GwJSONObject(new JSONObject(param));

                cloudService.mj = StringUtil.getDouble(paramObj.getString("mj"), 0.0);
                cloudService.picWidth = StringUtil.getInt(paramObj.getString("width"), 0);
                cloudService.picHeight = StringUtil.getInt(paramObj.getString("height"), 0);

                cloudService.analyzeType_exchange = StringUtil.getString(paramObj.getString("analyzetype"), "null", "");

                cloudService.analyzeType_choose = StringUtil.getString(paramObj.getString("anlysedisplay"), "null", "");

                if (paramObj.has("sourceRange")) {
                	cloudService.wkt = StringUtil.getString(paramObj.getString("sourceRange"), "null", "");
                } else if (paramObj.has("range2000")) {
                	cloudService.wkt = StringUtil.getString(paramObj.getString("range2000"), "null", "");
                } else {
                	cloudService.wkt = StringUtil.getString(paramObj.getString("range"), "null", "");
                }
                cloudService.shape = GeometryUtil.getWkbFromWkt(cloudService.wkt);
                if (paramObj.has("lat") && paramObj.has("lon")) {
                	cloudService.centerLat = StringUtil.getDouble(paramObj.getString("lat"), 0.0);
                	cloudService.centerLon = StringUtil.getDouble(paramObj.getString("lon"), 0.0);
                }
                if (paramObj.has("missionId")) {
                    cloudService.missionId = StringUtil.getString(paramObj.getString("missionId"), "null", "");
                }
                cloudServices.add(cloudService);
            }

        } catch (Exception e) {
            e.printStackTrace();
            errors.append("getFlyResultsByGalleryId error: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Asks the server which administrative region contains a point. The doubles are joined into
     * the URL by string concatenation, for example "lon=116.4&lat=39.9".
     */
    @Override
    public RegionEntity getRegionFromServer(double lon, double lat, StringBuffer strBuf) {
        strBuf.setLength(0);

        GwJSONObject todos = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/getXzqByPont.action?lon=" + lon + "&lat=" + lat;
        if (!SendToServer_Get_Thread(config, todos, strBuf))
            return null;

        try {
            // The reply's data holds JSON text with "xzqdm" (set as the code) and "xzqmc" (set as
            // the name). Empty data gives null.
            String strVal = todos.getString(StringUtil.getString("data", "null", ""));
            if(!TextUtils.isEmpty(strVal)) {
                RegionEntity region = new RegionEntity();
                JSONObject tmp = new JSONObject(strVal);
                if (tmp.has("xzqdm"))
                    region.setCode(StringUtil.getString(tmp.getString("xzqdm"), "null", ""));
                if (tmp.has("xzqmc"))
                    region.setName(StringUtil.getString(tmp.getString("xzqmc"), "null", ""));
                // A region is returned even when neither key is present, with code and name left
                // unset.
                return region;
            }else{
                return null;
            }
        } catch (Exception e) {
            strBuf.append(e.getMessage());
            return null;
        }
    }

    /**
     * Asks for the region name at a point and appends the reply's "data" value to regionName. A
     * successful send always returns true.
     */
    @Override
    public boolean getRegionNameFromServer(double longitude, double latitude, StringBuffer regionName, StringBuffer errors) {
        errors.setLength(0);
        regionName.setLength(0);

        GwJSONObject todos = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/getXzqmcByPont.action?lon=" + longitude + "&lat=" + latitude;
        if (!SendToServer_Get_Thread(config, todos, errors))
            return false;

        regionName.append(todos.getString("data"));
        return true;
    }


    /**
     * Loads land-grade labels, mapping each item's "code" to landGrade and its "name" to lable. A
     * null list fails with a message.
     */
    @Override
    public boolean getLandGradeLabel(List<LandGradeEntity> landGradeList, StringBuffer errors) {
        errors.setLength(0);

        if(landGradeList == null){
            errors.append("getLandGradeLabel landGradeList cannot be null");
            return false;
        }
        landGradeList.clear();

        GwJSONObject results = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/getGDDBDescribe";
        if (!SendToServer_Get_Thread(config, results, errors)) {
            return false;
        }

        try {
            JSONArray dataArr = results.getJSONArray("data");
            if(dataArr != null && dataArr.length() > 0) {
                for (int i = 0; i < dataArr.length(); i++) {
                    LandGradeEntity labelSource = new LandGradeEntity();
                    GwJSONObject data = new GwJSONObject(dataArr.getJSONObject(i));
                    labelSource.landGrade = StringUtil.getString(data.getString("code"), "null", "");
                    labelSource.lable = StringUtil.getString(data.getString("name"), "null", "");
                    landGradeList.add(labelSource);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Loads image sources, mapping each item's "code" and "name" onto an ImageSourceEntity.
     */
    @Override
    public boolean getImageSourceListFromServer(List<ImageSourceEntity> imageSourceEntityList, StringBuffer errors) {
        errors.setLength(0);

        if(imageSourceEntityList == null){
            errors.append("getSourceEnumFromServer imageSourceEntityList cannot be null");
            return false;
        }
        imageSourceEntityList.clear();

        GwJSONObject sourceEnumObj = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/getDataSourceList";
        if (!SendToServer_Get_Thread(config, sourceEnumObj, errors)) {
            return false;
        }

        try {
            JSONArray dataArr = sourceEnumObj.getJSONArray("data");
            if(dataArr != null && dataArr.length() > 0) {
                for (int i = 0; i < dataArr.length(); i++) {
                    ImageSourceEntity labelSource = new ImageSourceEntity();
                    GwJSONObject data = new GwJSONObject(dataArr.getJSONObject(i));
                    labelSource.setCode(StringUtil.getString(data.getString("code"), "null", ""));
                    labelSource.setName(StringUtil.getString(data.getString("name"), "null", ""));
                    imageSourceEntityList.add(labelSource);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 删除指定请求的云服务
     */
    @Override
    public boolean delRootCloudServiceFromServer(String requestId, int typeMark, StringBuffer strErrMsg) {
        // The helper's return value is the result; the reply body in objs is not inspected.
        strErrMsg.setLength(0);

        GwJSONObject objs = new GwJSONObject();
        String strRequest = String.format(Locale.getDefault(), "requestId=%s&analyzeType=%d", requestId, typeMark);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/deleteByRequestId.action";
        return SendToServer_Post_Thread(config, strRequest, objs, strErrMsg);
    }

    /**
     * Renames every record of one request on the server, returning the helper's result directly.
     */
    @Override
    public boolean renameCloudServiceName(String requestId, String newName, StringBuffer strErrMsg) {
        strErrMsg.setLength(0);
        GwJSONObject objs = new GwJSONObject();
        // Uri.encode percent-encodes the new name, so "A&B" is sent as "A%26B" and cannot split
        // the form body. Non-ASCII names are sent as UTF-8 escapes.
        String strRequest = "requestId=" + requestId + "&name=" + Uri.encode(newName);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/alterNameByRequestId.action";
        return SendToServer_Post_Thread(config, strRequest, objs, strErrMsg);
    }

    @Override
    public boolean reportCloud(List<String> ids,  StringBuffer errors) {
        // An empty or null list succeeds at once, with no request and with errors left as the
        // caller passed it.
        if(ids == null || ids.size() == 0) return true;

        errors.setLength(0);

        StringBuffer sbIds = new StringBuffer();
        // The ids are joined with a trailing comma, which is then cut off: ["a","b"] gives "a,b,"
        // and then "a,b". The cut is valid because the list was checked to be non-empty.
        for(int i=0;i<ids.size();i++){
            sbIds.append(ids.get(i));
            sbIds.append(",");
        }
        sbIds.setLength(sbIds.length()-1);
        String strRequest = String.format("ids=%s", sbIds);

        GwJSONObject result = new GwJSONObject();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/cloudQuery/report.action";
        // The helper's result is returned as is; the reply content in result is not read.
        return SendToServer_Post_Thread(config, strRequest,result, errors) ;
    }

    /**
     * 增加全球云查询
     */
    @Override
    public boolean addNewCloudQuery(String devProjectName, String devIconName, String requestId, String cloudTag,
                                    int analyzeType, String modeName, String modeJson, double lng, double lat, CloudMod mark,
                                    StringBuffer regionCode, StringBuffer regionName, StringBuffer serviceName, StringBuffer errText) {
        errText.setLength(0);

        regionCode.setLength(0);
        regionName.setLength(0);
        serviceName.setLength(0);
    	
        // The mode becomes the numeric type sent to the server: Wy → 1, Gallery → 2, anything else
        // → 0. getCloudResultById maps these numbers back.
        int type = 0;
        if(mark == CloudMod.Wy) {
        	type = 1;
        	
        }else if (mark == CloudMod.Gallery) {
        	type = 2;
        	
        }
        // Fields are appended to the form body as given. Only the coordinates are conditional.
        StringBuilder strRequest = new StringBuilder();
        strRequest.append("id=");
        strRequest.append(devProjectName);
        strRequest.append("&param=");
        strRequest.append(modeJson);
        strRequest.append("&type=");
        strRequest.append(type);
        strRequest.append("&queryType=0");
        strRequest.append("&num=");
        strRequest.append(modeName);
        strRequest.append("&nodeId=");
        strRequest.append(devIconName);
        strRequest.append("&requestId=");
        strRequest.append(requestId);
        strRequest.append("&cloudTag=");
        strRequest.append(cloudTag);
        strRequest.append("&analyzeType=");
        strRequest.append(analyzeType);
        // A coordinate is sent only when it is above zero, so a zero or negative longitude or
        // latitude is left out of the request.
        if(lng > 0) {
        	strRequest.append("&lon=");
        	strRequest.append(lng);
        }
        
        if(lat > 0) {
        	strRequest.append("&lat=");
        	strRequest.append(lat);
        }

        GwJSONObject result = new GwJSONObject();
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        Log.i("test","strRequest::"+strRequest);
        config.strUrl = "/cloudQuery/addOne.action";
        if (!SendToServer_Post_Thread(config, strRequest.toString(), result, errText)) {
            return false;
        }

        // The reply's data supplies the region code ("xzqdm"), region name ("name") and service
        // name ("id"), each appended to the buffers cleared at the start.
        GwJSONObject data = new GwJSONObject(result.getJSONObject("data"));
        regionCode.append(StringUtil.getString(data.getString("xzqdm"), "null", ""));
        regionName.append(StringUtil.getString(data.getString("name"), "null", ""));
        serviceName.append(StringUtil.getString(data.getString("id"), "null", ""));

        return true;
    }

    /**
     * Searches the "artifact" service for media around a WKT shape, sending a JSON body and
     * mapping each returned media item into a HistoryImageEntity.
     */
    public boolean queryAllSpatialMedias(String wkt, List<HistoryImageEntity> imageEntityList, StringBuffer errText) {
        errText.setLength(0);

        imageEntityList.clear();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "artifact";
        // contentType "json" makes this call post the JSON text built below instead of a form
        // string.
        config.contentType = "json";
        GwJSONObject result = new GwJSONObject();
        config.strUrl = "/media/spatial/polygon/buffer/all";
        JSONObject object = new JSONObject();
        // If building the body fails, the exception is only printed and the request still goes out
        // with the object as it stands.
        try {
            object.put("wkt",wkt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!SendToServer_Post_Thread(config, object.toString(),result, errText)) {
            return false;
        }

        try
        {
            GwJSONObject jsonData = new GwJSONObject(result.getJSONObject("data"));
            JSONArray jsonMedias = jsonData.getJSONArray("medias");
            // An absent or empty "medias" array succeeds with an empty list.
            if(jsonMedias != null && jsonMedias.length() > 0) {
                for(int i=0; i<jsonMedias.length(); i++){
                    GwJSONObject jsonMedia = new GwJSONObject(jsonMedias.getJSONObject(i));
                    HistoryImageEntity tem = new HistoryImageEntity();
                    tem.bizId = jsonMedia.getString("bizId");
                    tem.bizName = jsonMedia.getString("bizName");
                    tem.userName = jsonMedia.getString("userName");
                    tem.imgPath = jsonMedia.getString("serverPath");
                    tem.azimuth = jsonMedia.getDouble("azimuth");
                    tem.lon = jsonMedia.getDouble("longitude");
                    tem.lat = jsonMedia.getDouble("latitude");
                    String photoTime = jsonMedia.getString("photoTime");
                    // photoTime is parsed with the pattern "yyyy-MM-dd HH:mm:ss" in the device
                    // locale and converted by TimeUtil into the stored time. A new formatter per
                    // item keeps the non-thread-safe SimpleDateFormat unshared.
                    tem.time = TimeUtil.dateToStamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()), photoTime);
                    imageEntityList.add(tem);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            errText.append("querySpatialMedias error: ");
            errText.append(e.getMessage());
            return false;
        }

        return true;
    }
}
