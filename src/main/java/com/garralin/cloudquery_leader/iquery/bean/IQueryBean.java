/*
 * Holds one inspection record and moves it between storage forms. The stored forms are a database
 * row, read by getInfoFromCursor and written by putInfoContentValues with the same column names,
 * and the fields of a configured task plot, read by getInfoFromTuban. It also builds the outgoing
 * JSON in getPushJsonString. The bhdl and zghfxx fields hold JSON text that BhdlUtil parses into
 * BhdlAndMjBean lists on each call. The upload checks and the history line work from those lists.
 * bizids is kept as a comma-joined set of ids, which getBizIdList parses and addBizId rewrites.
 */
package com.garralin.cloudquery_leader.iquery.bean;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.geometry.PolygonGeometry;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

public class IQueryBean implements Serializable {
    public String xcId = "";
    public String requestId = "";
    public String cloudqueryId = "";

    /**
     * A single static formatter is shared by every instance. getHistoryDesc uses it to print
     * createTime as epoch milliseconds to minute precision, in the default locale.
     */
    private static final SimpleDateFormat HISTORY_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    public String tbbh = "";
    public String zlwz = "";
    public String tbdl = "";
    public double tbmj = 0;
    public long createTime = 0;
    public String shape = "";
    public double queryLon = 0;
    public double queryLat = 0;
    public String location = "";
    public String imageUrl = "";
    public String imageLocal = "";
    public String zxsjkdl = "";//最新数据库地类 例：11-旱地  只取编码
    public String zghfxx = "";//整改恢复信息只取编码
    public String zghfsj = "";// 整改恢复时间
    public String dlbhsj = "";// 地类变化时间
    public int state = 0;

    //实地情况
    public static final String SDQK_NO_CHANGE = "0";
    /**
     * sdqk holds "1" for a changed field state and "0" for no change. Any other value, including
     * empty, counts as not filled in, so canUpload rejects it and getHistoryDesc adds no state
     * text for it.
     */
    public static final String SDQK_CHANGED = "1";
    public String sdqk = "";
    //变化地类，可能有多个，格式：[{"code":"10153","name":"种植园用地","mj":"0.02"}]
    public String bhdl = "";
    //描述说明
    public String mssm = "";
    //业务id，逗号分隔
    public String bizids = "";
    //历史描述中显示的巡查名称
    public String rname = "";
    public String dataid = "";
    public String theone = "";
    /**
     * 普通巡查(任务编号id)
     */
    public String requestId_normal = "";

    //地图上是否被选中
    public boolean isSel = false;

    //=========临时存储逻辑字段=========
    public List<Media> mediaList = new ArrayList<>();


    /**
     * Rebuilds the id list from bizids, returns early if id is already present, then appends it
     * and joins the list again. For example, bizids " a,b " plus "c" becomes "a,b,c", because
     * getBizIdList trims each part.
     */
    public void addBizId(String id){
        List<String> ids = getBizIdList();
        // getBizIdList returns null rather than an empty list when bizids is empty, so a fresh
        // list is started here.
        if (ids == null) {
            ids = new ArrayList<>();
        }
        if (ids.contains(id)) {
            return;
        }

        ids.add(id);

        bizids = getBizids(ids);
    }

    /**
     * Joins the ids with bare commas and no spaces; a null or empty list gives "".
     */
    private String getBizids(List<String> ids){
        if(CollectionUtil.isEmpty(ids)){
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for(String id : ids){
            if(sb.length() > 0){
                sb.append(",");
            }

            sb.append(id);
        }

        return sb.toString();
    }

    private List<BhdlAndMjBean> getBhdlMj(){
        // The list is parsed from bhdl on every call and never cached, so any change to bhdl is
        // seen at once by every check that calls this.
        return BhdlUtil.getBhdlListFromStr(bhdl);
    }

    private List<BhdlAndMjBean> getZghfDlMj(){
        return BhdlUtil.getBhdlListFromStr(zghfxx);
    }

    /**
     * Splits bizids on commas, trims each part, and drops blanks and repeats while keeping the
     * order in which ids first appear. For example, " a,,b,a " gives [a, b]. Empty bizids, or
     * bizids made only of commas, gives null. Text such as " , " gives an empty list, so callers
     * test for both.
     */
    public List<String> getBizIdList(){
        if (TextUtils.isEmpty(bizids)) {
            return null;
        }
        String[] ids = bizids.split(",");
        // String.split drops trailing empty parts, so text made only of commas produces zero parts
        // here.
        if (ids.length == 0) {
            return null;
        }

        List<String> list = new ArrayList<>();
        for(String id : ids){
            if (TextUtils.isEmpty(id.trim())) {
                continue;
            }
            if (list.contains(id.trim())) {
                continue;
            }
            list.add(id.trim());
        }
        return list;
    }

    public boolean isTbdlMatchGdjcph(List<List<String>> cphs){
        return true;
    }

    /**
     * Returns true when sdqk is "0", or when the changed land types cross the group in cphs.get(0)
     * compared with the original type tbdl. cphs must hold at least two lists, but only the first
     * is read. For example, with the group [A, B] and dlm A, a bhdl code C gives true. With dlm D
     * instead, the code B gives true.
     */
    public boolean isDlMatchGdjcph(List<List<String>> cphs){
        if(SDQK_NO_CHANGE.equals(sdqk)){
            return true;
        }

        if(cphs == null || cphs.size() < 2 || TextUtils.isEmpty(tbdl)){
            return false;
        }

        List<BhdlAndMjBean> list = getBhdlMj();
        if(CollectionUtil.isEmpty(list)){
            return false;
        }

        String dlm = tbdl;
        // For tbdl "X-Y-Z" the part after the first hyphen, "Y", becomes dlm. Text with no hyphen
        // is compared whole.
        if (tbdl.contains("-")) {
            String[] tmp = tbdl.split("-");
            if (tmp.length < 2) {
                return false;
            }

            dlm = tmp[1];
        }

        List<String> gdcps = cphs.get(0);
        // The two branches cover complementary cases, so at most one of them runs. If it finds no
        // crossing entry, the method falls through to false.
        if(gdcps.contains(dlm)){
            //原先地类在耕地里
            for(BhdlAndMjBean bmb : list){
                if(!gdcps.contains(bmb.getCode())){
                    //变化地类出现非耕地
                    return true;
                }
            }
        }

        if(!gdcps.contains(dlm)){
            //原先地类不在耕地里
            for(BhdlAndMjBean bmb : list){
                if(gdcps.contains(bmb.getCode())){
                    //变化地类出现耕地
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 判断巡查结果能否上传，并且变化地类与原地类的耕地归属不同
     */
    public boolean canUploadToGdjc(List<List<String>> cphs) {
        // The no-change shortcut runs before canUpload. A record with sdqk "0" therefore passes
        // here even without an imageUrl.
        if(SDQK_NO_CHANGE.equals(sdqk)){
            //实地地类无变化的时候，可以上传
            return true;
        }

        // From here on the method applies the same crossing rule as isDlMatchGdjcph, after the
        // completeness check has passed.
        if(!canUpload()){
            //上传所需信息不完整
            return false;
        }

        if(cphs == null || cphs.size() < 2 || TextUtils.isEmpty(tbdl)){
            return false;
        }

        List<BhdlAndMjBean> list = getBhdlMj();
        if(CollectionUtil.isEmpty(list)){
            return false;
        }

        String dlm = tbdl;
        if (tbdl.contains("-")) {
            String[] tmp = tbdl.split("-");
            if (tmp.length < 2) {
                return false;
            }

            dlm = tmp[1];
        }

        List<String> gdcps = cphs.get(0);
        if(gdcps.contains(dlm)){
            //原先地类在耕地里
            for(BhdlAndMjBean bmb : list){
                if(!gdcps.contains(bmb.getCode())){
                    //变化地类出现非耕地
                    return true;
                }
            }
        }

        if(!gdcps.contains(dlm)){
            //原先地类不在耕地里
            for(BhdlAndMjBean bmb : list){
                if(gdcps.contains(bmb.getCode())){
                    //变化地类出现耕地
                    return true;
                }
            }
        }


        return false;

    }

    /**
     * Builds one history line: the time, then rname (or defRn when rname is empty) followed by
     * "巡查", then the state text, the lists, and mssm last if present. For example, it yields
     * "<time>  R巡查，实地地类有变化，最终变化地类：N(0.02亩)".
     */
    public String getHistoryDesc(String defRn){
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(HISTORY_SDF.format(new Date(createTime)));
        stringBuilder.append("  ");
        stringBuilder.append(TextUtils.isEmpty(rname) ? defRn : rname);
        stringBuilder.append("巡查");

        // Both the changed-type list and the rectification list are printed only when sdqk is "1".
        if(SDQK_CHANGED.equals(sdqk)){
            stringBuilder.append("，实地地类有变化");

            List<BhdlAndMjBean> list = getBhdlMj();
            if(CollectionUtil.isNotEmpty(list)){
                int validCount = 0;
                stringBuilder.append("，最终变化地类：");

                for(BhdlAndMjBean bean : list){
                    // Entries that fail isInfoComplete(false) are skipped. validCount then places
                    // separators only between entries that are actually printed.
                    if(!bean.isInfoComplete(false)){
                        continue;
                    }
                    validCount++;
                    // The name is looked up by code in dictionary 10146. If no entry is found, the
                    // name is empty but the "(area亩)" part is still appended.
                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(StringUtil.getLong("10146"), bean.getCode());
                    String bhdlName = enumDomain != null ? enumDomain.f_name : "";
                    if(validCount > 1){
                        stringBuilder.append("，");
                    }
                    stringBuilder.append(bhdlName).append("(").append(bean.getMj()).append("亩)");
                }
            }
            // 整改恢复地类
            if (!TextUtils.isEmpty(zghfxx)) {
                List<BhdlAndMjBean> zgList = getZghfDlMj();
                if(CollectionUtil.isNotEmpty(zgList)){
                    int validCount = 0;
                    stringBuilder.append("，本次整改恢复：");

                    for(BhdlAndMjBean bean : zgList){
                        if(!bean.isInfoComplete(false)){
                            continue;
                        }
                        validCount++;
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Long.parseLong("10146"), bean.getCode());
                        String bhdlName = enumDomain != null ? enumDomain.f_name : "";
                        if(validCount > 1){
                            stringBuilder.append("，");
                        }
                        stringBuilder.append(bhdlName).append("(").append(bean.getMj()).append("亩)");
                    }
                }
            }

        }else if(SDQK_NO_CHANGE.equals(sdqk)){
            stringBuilder.append("，实地地类无变化");
        }

        if(!TextUtils.isEmpty(mssm)){
            stringBuilder.append("，").append(mssm);
        }

        return stringBuilder.toString();
    }

    /**
     * The annotation suppresses the lint warning that getColumnIndex may return -1 for an unknown
     * column.
     */
    @SuppressLint("Range")
    public boolean getInfoFromCursor(Cursor cursor){
        if(cursor == null){
            return false;
        }

        // Any exception stops the copy and makes the method return false. Fields assigned before
        // the failure keep their new values. Note that column "id" fills requestId, "returnId"
        // fills cloudqueryId and "jl" fills mssm.
        try{
            requestId = cursor.getString(cursor.getColumnIndex("id"));
            xcId = cursor.getString(cursor.getColumnIndex("xcId"));
            cloudqueryId = cursor.getString(cursor.getColumnIndex("returnId"));
            tbbh = cursor.getString(cursor.getColumnIndex("tbbh"));
            zlwz = cursor.getString(cursor.getColumnIndex("zlwz"));
            tbdl = cursor.getString(cursor.getColumnIndex("tbdl"));
            tbmj = cursor.getDouble(cursor.getColumnIndex("tbmj"));
            bhdl = cursor.getString(cursor.getColumnIndex("bhdl"));
            mssm = cursor.getString(cursor.getColumnIndex("jl"));
            createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
            shape = cursor.getString(cursor.getColumnIndex("shape"));
            queryLon = cursor.getDouble(cursor.getColumnIndex("queryLon"));
            queryLat = cursor.getDouble(cursor.getColumnIndex("queryLat"));
            location = cursor.getString(cursor.getColumnIndex("location"));
            imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
            imageLocal = cursor.getString(cursor.getColumnIndex("imageLocal"));
            bizids = cursor.getString(cursor.getColumnIndex("bizids"));
            sdqk = cursor.getString(cursor.getColumnIndex("sdqk"));
            requestId_normal = cursor.getString(cursor.getColumnIndex("requestId_normal"));
            zxsjkdl = cursor.getString(cursor.getColumnIndex("zxsjkdl"));
            state = cursor.getInt(cursor.getColumnIndex("state"));
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Copies the matching task fields by f_fieldname; fields not present keep their current
     * values. A null field value sets the target to null rather than "". If a name appears twice,
     * the later entry wins.
     */
    public void getInfoFromTuban(ConfigTaskTuban tuban){
        if(tuban == null){
            return;
        }
        List<TaskField> fields = tuban.getTaskFields();
        if(CollectionUtil.isEmpty(fields)){
            return;
        }

        for(TaskField field : fields){
            if("f_xcid".equals(field.f_fieldname)){
                // 巡查id
                xcId = field.value == null ? null : String.valueOf(field.value);
            }else if("f_sdqk".equals(field.f_fieldname)){
                // 实地地类有无变化
                sdqk = field.value == null ? null : String.valueOf(field.value);
            }else if("f_bhdl".equals(field.f_fieldname)){
                // 变化地类
                bhdl = field.value == null ? null : String.valueOf(field.value);
            }else if("f_mssm".equals(field.f_fieldname)){
                // 描述说明
                mssm = field.value == null ? null : String.valueOf(field.value);
            }else if("f_zxsjkdl".equals(field.f_fieldname)){
                // 最新数据库地类
                zxsjkdl = field.value == null ? null : String.valueOf(field.value);
            } else if ("f_zghfxx".equals(field.f_fieldname)) {
                // 整改恢复信息
                zghfxx = field.value == null ? null : String.valueOf(field.value);
            } else if ("f_dlbhsj".equals(field.f_fieldname)) {
                // 地类变化时间
                dlbhsj = field.value == null ? null : String.valueOf(field.value);
            } else if ("f_zghfsj".equals(field.f_fieldname)) {
                // 整改恢复时间
                zghfsj = field.value == null ? null : String.valueOf(field.value);
            }
        }
    }

    /**
     * Uses the same column names as getInfoFromCursor, so a key renamed in one method must be
     * renamed in the other. A null values argument does nothing.
     */
    public void putInfoContentValues(ContentValues values){
        if(values == null){
            return;
        }

        values.put("id", requestId);
        values.put("xcId", xcId);
        values.put("returnId", cloudqueryId);
        values.put("tbbh", tbbh);
        values.put("zlwz", zlwz);
        values.put("tbdl", tbdl);
        values.put("tbmj", tbmj);
        values.put("bhdl", bhdl);
        values.put("jl", mssm);
        values.put("createTime", createTime);
        values.put("shape", shape);
        values.put("queryLon", queryLon);
        values.put("queryLat", queryLat);
        values.put("location", location);
        values.put("imageUrl", imageUrl);
        values.put("imageLocal", imageLocal);
        values.put("state", state);
        values.put("bizids", bizids);
        values.put("sdqk", sdqk);
        values.put("requestId_normal", requestId_normal);
        values.put("zxsjkdl", zxsjkdl);
    }

    /**
     * 去掉key参数的后的图片链接
     */
    private String getUrlWithoutKey(String iu){
        if(TextUtils.isEmpty(iu)){
            return iu;
        }

        // Cuts the text at the first "?", so "a.jpg?k=1" becomes "a.jpg". Text with no "?" is
        // returned unchanged.
        int index = iu.indexOf("?");
        if(index < 0){
            return iu;
        }

        return iu.substring(0, index);
    }

    /**
     * Compares the two URLs with their query parts removed. For example, "a.jpg?x=1" against a
     * stored "a.jpg?x=2" gives false. An empty iu gives false. An empty stored imageUrl with a
     * non-empty iu gives true.
     */
    public boolean isImgUrlChanged(String iu){
        if(TextUtils.isEmpty(iu)){
            return false;
        }

        String url1 = getUrlWithoutKey(iu);
        String url2 = getUrlWithoutKey(imageUrl);

        return !url1.equals(url2);
    }

    public String getImageShape(){
        return GeometryUtil.wktShapeReplaceSRID(shape);
    }

    /**
     * 是否关联了除self以外的业务
     */
    public boolean isApplied(){
        if(TextUtils.isEmpty(bizids)){
            return false;
        }
        List<String> list = getBizIdList();
        if(CollectionUtil.isEmpty(list)){
            return false;
        }

        if(list.contains("self") && list.size() == 1){
            return false;
        }else{
            return true;
        }
    }

    /**
     * 是否存在编辑信息
     */
    public boolean isEdited(){
        // The cheap in-memory checks on mssm and the bhdl entries run first. The media lookup, a
        // database read by xcId, runs only if both of them fail.
        if(!TextUtils.isEmpty(mssm)){
            return true;
        }

        List<BhdlAndMjBean> list = getBhdlMj();
        if(CollectionUtil.isNotEmpty(list)){
            for(BhdlAndMjBean bmb : list){
                if(bmb.hasInfo()){
                    return true;
                }
            }
        }

        List<Media> medias = IQueryDbManager.getInstance().selectMediasByIQueryId(xcId, new StringBuffer());
        if(CollectionUtil.isNotEmpty(medias)){
            return true;
        }

        return false;
    }

    /**
     * 是否存在图片
     */
    public boolean hasPhoto(){
        // Each call reads photos from the database by xcId; nothing is cached on the bean.
        List<Media> medias = IQueryDbManager.getInstance().getPhotos(xcId, new StringBuffer());
        if(CollectionUtil.isNotEmpty(medias)){
            return true;
        }

        return false;
    }

    /**
     * 判断图片链接、实地情况是否已有，有变化时变化地类是否都填写完整
     */
    public boolean canUpload() {
        if(TextUtils.isEmpty(imageUrl)){
            return false;
        }

        //实地情况是否已填写
        if(TextUtils.isEmpty(sdqk)){
            return false;
        }

        if(SDQK_CHANGED.equals(sdqk)) {
            List<BhdlAndMjBean> list = getBhdlMj();
            if (CollectionUtil.isEmpty(list)) {
                return false;
            }
            for (BhdlAndMjBean bmb : list) {
                // The local variable holds the result of hasEmptyInfo, so a true value blocks the
                // upload.
                boolean isInfoComplete = bmb.hasEmptyInfo(false);
                if (isInfoComplete) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * The bhdl key is always present. It carries the parsed bhdl only when sdqk is "1" and bhdl is
     * non-empty, and is null otherwise. WriteMapNullValue keeps such null values, including a null
     * mssm, in the output. The tbbh parameter shadows the field, and only the parameter is
     * written. The keys come from a HashMap, so their order in the JSON is not fixed.
     */
    public String getPushJsonString(String oldBizid, String tbbh){
        Map<String, Object> map = new HashMap<>();
        map.put("xcid", xcId);
        if(SDQK_CHANGED.equals(sdqk) && !TextUtils.isEmpty(bhdl)){
            map.put("bhdl", toJsonValue(bhdl));
        }else{
            map.put("bhdl", null);
        }
        map.put("mssm", mssm);

        if (!TextUtils.isEmpty(dlbhsj)) {
            map.put("dlbhsj", StringUtil.getString(dlbhsj, ""));
        }
        if (!TextUtils.isEmpty(zghfxx)) {
            map.put("zghfxx", toJsonValue(StringUtil.getString(zghfxx, "")));
        }
        if (!TextUtils.isEmpty(zghfsj)) {
            map.put("zghfsj", StringUtil.getString(zghfsj, ""));
        }

        if(!TextUtils.isEmpty(oldBizid)){
            map.put("bizids", oldBizid);
        }

        if(!TextUtils.isEmpty(tbbh)){
            map.put("tbbh", tbbh);
        }

        // The serialised text goes through StringUtil.delZy before it is returned.
        String json = JSON.toJSONString(map, SerializerFeature.WriteMapNullValue);
        json = StringUtil.delZy(json);

        return json;
    }

    /**
     * Array text such as bhdl is put into the map as a JSON array, so it goes out as an array
     * rather than a string; any other text stays a string.
     */
    private static Object toJsonValue(String text){
        // Text that fails to parse, or that parses to a JSON object or scalar, is returned
        // unchanged. For example, "[{...}]" becomes a JSONArray, while "x" stays a string.
        try{
            Object o = JSON.parse(text);
            if(o instanceof com.alibaba.fastjson.JSONArray){
                return o;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return text;
    }

    /**
     * 判断图斑变化信息是否和巡查信息一致
     */
    public boolean isXcInfoEqual(IQueryBean o){
        if(o == null){
            return false;
        }

        if(!StringUtil.isStringEqual(sdqk, o.sdqk)){
            return false;
        }
        if(!StringUtil.isStringEqual(bhdl, o.bhdl)){
            return false;
        }
        if(!StringUtil.isStringEqual(mssm, o.mssm)){
            return false;
        }

        return true;
    }

    /**
     * Builds a new instance and assigns the listed fields. Any field not assigned here keeps its
     * default value in the copy.
     */
    public IQueryBean copy(){
        IQueryBean o = new IQueryBean();
        o.xcId = xcId;
        o.requestId = requestId;
        o.cloudqueryId = cloudqueryId;
        o.tbbh = tbbh;
        o.zlwz = zlwz;
        o.tbdl = tbdl;
        o.tbmj =tbmj;
        o.createTime = createTime;
        o.shape = shape;
        o.queryLon = queryLon;
        o.queryLat = queryLat;
        o.location = location;
        o.imageUrl = imageUrl;
        o.imageLocal = imageLocal;
        o.state = state;
        o.sdqk = sdqk;
        o.bhdl = bhdl;
        o.mssm = mssm;
        o.bizids = bizids;
        o.isSel = isSel;
        o.requestId_normal = requestId_normal;
        o.zxsjkdl = zxsjkdl;

        return o;
    }

    /**
     * Reads a JSON array of [x, y] pairs and skips pairs with fewer than two numbers. The first
     * two points are used as opposite corners of an axis-aligned rectangle, and any further points
     * are ignored. For example, [[1,5],[3,2]] gives the ring (1,2), (3,2), (3,5), (1,5). A single
     * point, empty input or a parse error gives null.
     */
    public static String getImgLocWkt(String imgLoc){
        if(TextUtils.isEmpty(imgLoc)){
            return null;
        }
        try{
            JSONArray ja = new JSONArray(imgLoc);
            if(ja.length() == 0){
                return null;
            }

            List<MapPos> list = new ArrayList<>();
            for(int i = 0 ; i < ja.length(); i++){
                JSONArray ja2 = ja.getJSONArray(i);
                if(ja2.length() > 1){
                    list.add(new MapPos(ja2.getDouble(0), ja2.getDouble(1)));
                }
            }

            if(CollectionUtil.isEmpty(list)){
                return null;
            }
            if(list.size() >= 2){
                MapPos pos1 = list.get(0);
                MapPos pos3 = list.get(1);
                MapPosVector posVector = new MapPosVector();
                // The vertices run corner (x1, y3), pos3, corner (x3, y1), then pos1, which walks
                // the rectangle in order without crossing.
                posVector.add(new MapPos(pos1.getX(), pos3.getY()));
                posVector.add(pos3);
                posVector.add(new MapPos(pos3.getX(), pos1.getY()));
                posVector.add(pos1);
                return GeometryUtil.getGwGeoWkt(new PolygonGeometry(posVector));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Applies the static conversion to this record's location.
     */
    public String getImgLocWkt(){
        return getImgLocWkt(location);
    }

    @Override
    public String toString() {
        return "IQueryBean{" +
                "xcId='" + xcId + '\'' +
                ", requestId='" + requestId + '\'' +
                ", cloudqueryId='" + cloudqueryId + '\'' +
                ", requestId_normal='" + requestId_normal + '\'' +
                ", tbbh='" + tbbh + '\'' +
                ", zlwz='" + zlwz + '\'' +
                ", tbdl='" + tbdl + '\'' +
                ", tbmj=" + tbmj +
                ", createTime=" + createTime +
                ", queryLon=" + queryLon +
                ", queryLat=" + queryLat +
                ", location='" + location + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", imageLocal='" + imageLocal + '\'' +
                ", state=" + state +
                ", sdqk='" + sdqk + '\'' +
                ", bhdl='" + bhdl + '\'' +
                ", mssm='" + mssm + '\'' +
                ", bizids='" + bizids + '\'' +
                ", zxshkdl='" + zxsjkdl + '\'' +
                ", isSel=" + isSel +
                ", shape='" + shape + '\'' +
                '}';
    }
}
