/*
 * Wraps the server calls that read, update and delete cloud-side media records and drone flight
 * results, as one process-wide instance built on SurveyLogic. Each call clears the caller's error
 * buffer and fills a NetworkUtil.HttpConfig with a package name and a path. It then passes that
 * config to the inherited SendToServer_Get_Thread or SendToServer_Post_Thread, which fills a
 * GwJSONObject with the reply. On success, the reply's "data" member becomes Media items,
 * FlyResult items, id lists, a time map or a URL, handed back through caller-supplied output
 * arguments. The boolean methods return false as soon as the send fails. The three media list
 * readers share the same field mapping and differ in endpoint, request body and flags.
 */
package com.garralin.cloudquery_leader.app.net.interf;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.NetworkUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton client for media and drone endpoints; every request goes through the send helpers and
 * the mContext inherited from SurveyLogic.
 */
public class MediaInterface extends SurveyLogic {

    /**
     * Private so that instances come only from getInstance; it hands the application context to
     * SurveyLogic, so no Activity is held by the singleton.
     */
    private MediaInterface(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * Volatile so that a thread in getInstance that sees a non-null value also sees a fully built
     * object, which the double-checked locking below relies on.
     */
    private static volatile MediaInterface instance;

    /**
     * Double-checked locking: the unlocked check avoids taking the class lock once the instance
     * exists. The check inside the lock stops two racing threads from each building one. Only the
     * context from the first successful call is used, and that call must pass a non-null context.
     * Later calls never touch their context argument.
     */
    public static MediaInterface getInstance(Context context){
        if(instance == null){
            synchronized (MediaInterface.class){
                if(instance == null)
                    instance = new MediaInterface(context.getApplicationContext());
            }
        }

        return instance;
    }

    /**
     * 删除指定文件在服务器上的存储（作为文件的云端记录被删除了）
     *
     * @param fileId            文件id
     * @param strErrInfo        接口调用信息或者异常返回信息
     * @return true:成功, false:失败
     */
    @Override
    public boolean deleteCloudMediaById(String fileId, StringBuffer strErrInfo) {
        // Cleared first so the buffer only ever holds messages from this call.
        strErrInfo.setLength(0);

        GwJSONObject jsonObject = new GwJSONObject();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        // fileId is concatenated into the query string as given, with no escaping. The GET result
        // is returned directly, so true means only that the send helper reported success.
        config.strUrl = "/appMedia/delMediaById.action?id=" + fileId;
        return this.SendToServer_Get_Thread(config, jsonObject, strErrInfo);
    }

    /**
     * 获得云端某个任务下的附件
     * @param applyId
     * @param gallaryTaskId 云端任务id
     * @param mediaList 用来存放附件
     * @param strErrInfo 接口调用信息或者异常返回信息
     * @return true:成功, false:失败
     */
    public boolean getCloudAttachByTbId(String applyId, String gallaryTaskId, List<Media> mediaList, StringBuffer strErrInfo) {
        strErrInfo.setLength(0);

        // The list the parsed items go into. If mediaList is null, the request and parsing still
        // run, but the items land in a local list that is not returned, so the caller sees only
        // the boolean.
        List<Media> outList;
        if (mediaList == null)
            outList = new ArrayList<>();
        else{
            outList = mediaList;
            // A caller-supplied list is emptied before the request, so it ends up empty, not
            // stale, even when the request then fails.
            outList.clear();
        }

        GwJSONObject jsonObject = new GwJSONObject();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "bizcore";
        // Connect and read timeouts are both raised to 30000 here, unlike the delete and
        // fly-result calls, which keep the HttpConfig defaults.
        config.iConnTimeOut = 30000;
        config.iReadTimeOut = 30000;
        config.contentType = "json";
        config.strUrl = "/media/getCloudAttach?tbId=" + gallaryTaskId + "&bizId=" + applyId;

        JSONObject requestBody = new JSONObject();

        // The body posted is the empty JSON object "{}"; the task and business ids travel only in
        // the query string.
        if (!SendToServer_Post_Thread(config, requestBody.toString(), jsonObject, strErrInfo)) {
            return false;
        }

        try {
            // Each element of "data" is one media record. An empty or absent array leaves the list
            // empty and still returns true.
            JSONArray array = jsonObject.getJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    GwJSONObject iJsonObject = new GwJSONObject(array.getJSONObject(i));
                    Media media = new Media();
                    media.setId(iJsonObject.getString("id", "null", ""));
                    media.setGalleryOrDailyTaskId(iJsonObject.getString("galleryid", "null", ""));
                    media.setType(iJsonObject.getInt("type", 0));
                    media.setTime(iJsonObject.getString("time", "null", ""));
                    media.setLon(iJsonObject.getDouble("lon", 0));
                    media.setLat(iJsonObject.getDouble("lat", 0));
                    media.setAzimuth(iJsonObject.getString("azimuth", "null", ""));
                    media.setFileId(iJsonObject.getString("fileId", "null", ""));
                    media.setPitch(iJsonObject.getString("pitch", "null", ""));
                    media.setShape(iJsonObject.getString("shape", "null", ""));
                    media.setVideorecord(iJsonObject.getString("videorecord", "null", ""));

                    // The raw server path is kept in serverpath and also serves as the fallback
                    // download address.
                    String serverPath =  iJsonObject.getString("serverpath", "null", "");
                    media.setServerpath(serverPath);
                    String downloadUrl = iJsonObject.getString("downloadUrl", "null", "");
                    // Example: with serverpath "p/1.jpg" and downloadUrl "", the download URL
                    // becomes "p/1.jpg". A non-empty downloadUrl wins only when it does not
                    // contain "jfunbox"; otherwise serverpath is used again.
                    if(!TextUtils.isEmpty(downloadUrl) && !downloadUrl.contains("jfunbox"))
                        serverPath = downloadUrl;
                    media.setDownloadUrl(serverPath);

                    media.setMediaSize(iJsonObject.getDouble("mediasize", 0));
                    media.setTimeLength(iJsonObject.getInt("mediatimelength", 0));
                    // mark is set only when the key is present; 1 maps to true and any other
                    // integer to false. A missing key leaves the Media default unchanged.
                    if(iJsonObject.has("mark"))
                        media.setMark(iJsonObject.getInt("mark") == 1);
                    // typetype is likewise touched only when present, so the Media default
                    // survives an absent key.
                    if(iJsonObject.has("typetype"))
                        media.setTypeType(iJsonObject.getInt("typetype", 0));
                    media.setRname(iJsonObject.getString("username", "null", ""));
                    media.setCheckCode(iJsonObject.getString("jym", "null", ""));
                    media.setXdgd(iJsonObject.getString("psgd", "null", ""));
                    media.setTakeOffLon(iJsonObject.getDouble("takeOffLon", 0));
                    media.setTakeOffLat(iJsonObject.getDouble("takeOffLat", 0));
                    media.setTakeOffRelHeight(iJsonObject.getDouble("takeOffHeight", 0));
                    media.setTakeOffAltitude(iJsonObject.getDouble("takeOffAltitude", 0));
                    media.setDeviceSource(iJsonObject.getInt("deviceSource", 0));

                    // 相机姿态信息
                    media.setAm(iJsonObject.getDouble("am", 0));
                    media.setAn(iJsonObject.getDouble("an", 0));
                    media.setFocusLength(iJsonObject.getDouble("focal", 0));
                    media.setHash(iJsonObject.getString("hash", "null", ""));
                    media.setHash_sm3(iJsonObject.getString("sm3", "null", ""));
                    media.setRoll(iJsonObject.getString("roll", "null", ""));
                    media.setDimWidth(iJsonObject.getInt("dimWidth", 0));
                    media.setDimHeight(iJsonObject.getInt("dimHeight", 0));
                    media.setFocusLength_35mm(iJsonObject.getInt("mmFocal", 0));
                    media.setJdgd(iJsonObject.getDouble("jdgd", 0));
                    media.setPsfyj(iJsonObject.getString("psfyj", "null", ""));
                    media.setZsdm(iJsonObject.getString("zsdm", "null", ""));
                    // 行政区划
                    media.setPsxzqdm(iJsonObject.getString("psxzqdm", "null", ""));
                    // 覆盖范围
                    media.setCoverRange(iJsonObject.getString("coverRange", "null", ""));

                    // Every item from this endpoint is flagged as cloud and as applied. The other
                    // two list readers set only the cloud flag.
                    media.setCloud(true);
                    media.setApplied(true);
                    outList.add(media);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            strErrInfo.append("getCloudAttachByTbId error: ");
            strErrInfo.append(ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 获得云端某个巡查任务下的图片video，不包括飞行多媒体
     * @param applyId
     * @param gallaryTaskId 云端巡查任务id
     * @param mediaList 用来存放图片video
     * @param strErrInfo 接口调用信息或者异常返回信息
     * @return true:成功, false:失败
     */
    public boolean getCloudMediaByTbId(String applyId, String gallaryTaskId, List<Media> mediaList, StringBuffer strErrInfo) {
        strErrInfo.setLength(0);

        List<Media> outList;
        // Same output-list rules as getCloudAttachByTbId: a null list means the parsed items are
        // not visible to the caller, and a given list is cleared before the request.
        if (mediaList == null)
            outList = new ArrayList<>();
        else{
            outList = mediaList;
            outList.clear();
        }

        GwJSONObject jsonObject = new GwJSONObject();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.iConnTimeOut = 30000;
        config.iReadTimeOut = 30000;
        config.contentType = "json";
        config.strUrl = "/myDailyTask/getTaskAttahchInfo.action?tbId=" + gallaryTaskId + "&bizId=" + applyId;

        JSONObject requestBody = new JSONObject();
        // The body becomes {"rests":{"x-image-process":"image/resize,m_fixed,h_100,w_100"}}, a
        // resize directive of height 100 and width 100 sent with the query.
        JSONObject rests = new JSONObject();
        try{
            rests.put("x-image-process", "image/resize,m_fixed,h_100,w_100");
            requestBody.put("rests", rests);
        }catch (JSONException ex){
            strErrInfo.append(ex.getMessage());
        }

        if (!SendToServer_Post_Thread(config, requestBody.toString(), jsonObject, strErrInfo)) {
            return false;
        }

        try {
            // Field mapping and the download-URL fallback match getCloudAttachByTbId record for
            // record.
            JSONArray array = jsonObject.getJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    GwJSONObject iJsonObject = new GwJSONObject(array.getJSONObject(i));
                    Media media = new Media();
                    media.setId(iJsonObject.getString("id", "null", ""));
                    media.setGalleryOrDailyTaskId(iJsonObject.getString("galleryid", "null", ""));
                    media.setType(iJsonObject.getInt("type", 0));
                    media.setTime(iJsonObject.getString("time", "null", ""));
                    media.setLon(iJsonObject.getDouble("lon", 0));
                    media.setLat(iJsonObject.getDouble("lat", 0));
                    media.setAzimuth(iJsonObject.getString("azimuth", "null", ""));
                    media.setFileId(iJsonObject.getString("fileId", "null", ""));
                    media.setPitch(iJsonObject.getString("pitch", "null", ""));
                    media.setShape(iJsonObject.getString("shape", "null", ""));
                    media.setVideorecord(iJsonObject.getString("videorecord", "null", ""));

                    String serverPath =  iJsonObject.getString("serverpath", "null", "");
                    media.setServerpath(serverPath);
                    String downloadUrl = iJsonObject.getString("downloadUrl", "null", "");
                    if(!TextUtils.isEmpty(downloadUrl) && !downloadUrl.contains("jfunbox"))
                        serverPath = downloadUrl;
                    media.setDownloadUrl(serverPath);

                    media.setMediaSize(iJsonObject.getDouble("mediasize", 0));
                    media.setTimeLength(iJsonObject.getInt("mediatimelength", 0));
                    if(iJsonObject.has("mark"))
                        media.setMark(iJsonObject.getInt("mark") == 1);
                    if(iJsonObject.has("typetype"))
                        media.setTypeType(iJsonObject.getInt("typetype", 0));
                    media.setRname(iJsonObject.getString("username", "null", ""));
                    media.setCheckCode(iJsonObject.getString("jym", "null", ""));
                    media.setXdgd(iJsonObject.getString("psgd", "null", ""));
                    media.setTakeOffLon(iJsonObject.getDouble("takeOffLon", 0));
                    media.setTakeOffLat(iJsonObject.getDouble("takeOffLat", 0));
                    media.setTakeOffRelHeight(iJsonObject.getDouble("takeOffHeight", 0));
                    media.setTakeOffAltitude(iJsonObject.getDouble("takeOffAltitude", 0));
                    media.setDeviceSource(iJsonObject.getInt("deviceSource", 0));

                    // 相机姿态信息
                    media.setAm(iJsonObject.getDouble("am", 0));
                    media.setAn(iJsonObject.getDouble("an", 0));
                    media.setFocusLength(iJsonObject.getDouble("focal", 0));
                    media.setHash(iJsonObject.getString("hash", "null", ""));
                    media.setHash_sm3(iJsonObject.getString("sm3", "null", ""));
                    media.setRoll(iJsonObject.getString("roll", "null", ""));
                    media.setDimWidth(iJsonObject.getInt("dimWidth", 0));
                    media.setDimHeight(iJsonObject.getInt("dimHeight", 0));
                    media.setFocusLength_35mm(iJsonObject.getInt("mmFocal", 0));
                    media.setJdgd(iJsonObject.getDouble("jdgd", 0));
                    media.setPsfyj(iJsonObject.getString("psfyj", "null", ""));
                    media.setZsdm(iJsonObject.getString("zsdm", "null", ""));
                    // 行政区划
                    media.setPsxzqdm(iJsonObject.getString("psxzqdm", "null", ""));
                    // 覆盖范围
                    media.setCoverRange(iJsonObject.getString("coverRange", "null", ""));

                    // Only the cloud flag is set here; unlike attachments, these items are not
                    // marked applied.
                    media.setCloud(true);
                    outList.add(media);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            strErrInfo.append("getCloudMediaByTbId error: ");
            strErrInfo.append(ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Reads a task's cloud media from the bizcore /media/getCloudMedia endpoint into mediaList. It
     * uses the same 100 by 100 resize directive, output-list rules and field mapping as
     * getCloudMediaByTbId. It returns false on a failed send or on any parse exception, keeping
     * the items already added.
     */
    public boolean getCloudMediaWithPlaneByTbId(String applyId, String gallaryTaskId, List<Media> mediaList, StringBuffer strErrInfo){
        strErrInfo.setLength(0);

        List<Media> mediaS;
        if (mediaList == null)
            mediaS = new ArrayList<>();
        else{
            mediaS = mediaList;
            mediaS.clear();
        }

        GwJSONObject jsonObject = new GwJSONObject();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "bizcore";
        config.iConnTimeOut = 30000;
        config.iReadTimeOut = 30000;
        config.contentType = "json";
        // Both ids go into the query string unescaped; the JSON body carries only the resize
        // directive.
        config.strUrl = "/media/getCloudMedia?tbId=" + gallaryTaskId + "&bizId=" + applyId;

        JSONObject requestBody = new JSONObject();
        JSONObject rests = new JSONObject();
        try{
            String value = "image/resize,m_fixed,h_100,w_100";
            rests.put("x-image-process", value);
            requestBody.put("rests", rests);
        }catch (JSONException ex){
            strErrInfo.append(ex.getMessage());
        }

        if (!SendToServer_Post_Thread(config, requestBody.toString(), jsonObject, strErrInfo)) {
            return false;
        }

        try {
            JSONArray array = jsonObject.getJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    GwJSONObject iJsonObject = new GwJSONObject(array.getJSONObject(i));
                    Media media = new Media();
                    media.setId(iJsonObject.getString("id", "null", ""));
                    media.setGalleryOrDailyTaskId(iJsonObject.getString("galleryid", "null", ""));
                    media.setType(iJsonObject.getInt("type", 0));
                    media.setTime(iJsonObject.getString("time", "null", ""));
                    media.setLon(iJsonObject.getDouble("lon", 0));
                    media.setLat(iJsonObject.getDouble("lat", 0));
                    media.setAzimuth(iJsonObject.getString("azimuth", "null", ""));
                    media.setFileId(iJsonObject.getString("fileId", "null", ""));
                    media.setPitch(iJsonObject.getString("pitch", "null", ""));
                    media.setShape(iJsonObject.getString("shape", "null", ""));
                    media.setVideorecord(iJsonObject.getString("videorecord", "null", ""));

                    String serverPath =  iJsonObject.getString("serverpath", "null", "");
                    media.setServerpath(serverPath);
                    String downloadUrl = iJsonObject.getString("downloadUrl", "null", "");
                    if(!TextUtils.isEmpty(downloadUrl) && !downloadUrl.contains("jfunbox"))
                        serverPath = downloadUrl;
                    media.setDownloadUrl(serverPath);

                    media.setMediaSize(iJsonObject.getDouble("mediasize", 0));
                    media.setTimeLength(iJsonObject.getInt("mediatimelength", 0));
                    if(iJsonObject.has("mark"))
                        media.setMark(iJsonObject.getInt("mark") == 1);
                    if(iJsonObject.has("typetype"))
                        media.setTypeType(iJsonObject.getInt("typetype", 0));
                    media.setRname(iJsonObject.getString("username", "null", ""));
                    media.setCheckCode(iJsonObject.getString("jym", "null", ""));
                    media.setXdgd(iJsonObject.getString("psgd", "null", ""));
                    media.setTakeOffLon(iJsonObject.getDouble("takeOffLon", 0));
                    media.setTakeOffLat(iJsonObject.getDouble("takeOffLat", 0));
                    media.setTakeOffRelHeight(iJsonObject.getDouble("takeOffHeight", 0));
                    media.setTakeOffAltitude(iJsonObject.getDouble("takeOffAltitude", 0));
                    media.setDeviceSource(iJsonObject.getInt("deviceSource", 0));

                    // 相机姿态信息
                    media.setAm(iJsonObject.getDouble("am", 0));
                    media.setAn(iJsonObject.getDouble("an", 0));
                    media.setFocusLength(iJsonObject.getDouble("focal", 0));
                    media.setHash(iJsonObject.getString("hash", "null", ""));
                    media.setHash_sm3(iJsonObject.getString("sm3", "null", ""));
                    media.setRoll(iJsonObject.getString("roll", "null", ""));
                    media.setDimWidth(iJsonObject.getInt("dimWidth", 0));
                    media.setDimHeight(iJsonObject.getInt("dimHeight", 0));
                    media.setFocusLength_35mm(iJsonObject.getInt("mmFocal", 0));
                    media.setJdgd(iJsonObject.getDouble("jdgd", 0));
                    media.setPsfyj(iJsonObject.getString("psfyj", "null", ""));
                    media.setZsdm(iJsonObject.getString("zsdm", "null", ""));
                    // 行政区划
                    media.setPsxzqdm(iJsonObject.getString("psxzqdm", "null", ""));
                    // 覆盖范围
                    media.setCoverRange(iJsonObject.getString("coverRange", "null", ""));

                    // As in getCloudMediaByTbId, only the cloud flag is set; applied stays at the
                    // Media default.
                    media.setCloud(true);

                    mediaS.add(media);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            strErrInfo.append("getCloudMediaWithPlaneByTbId error: ");
            strErrInfo.append(ex.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 获取云端多媒体对应的飞行任务
     * @param galleryId 多媒体对应的任务ID
     * @param strErrorInfo 接口调用信息或者异常返回信息
     * @return true:成功, false:失败
     */
    @Override
    public boolean getFlyResultsByGalleryId(String galleryId, List<FlyResult> flyResultList, StringBuffer strErrorInfo) {
        strErrorInfo.setLength(0);

        // A null output list fails at once with no message and no request.
        if(flyResultList == null)
            return false;

        flyResultList.clear();

        // Sent as a form-style body "jctbid=<galleryId>", not JSON; the default locale does not
        // change a %s substitution.
        String strRequestBody = String.format(Locale.getDefault(), "jctbid=%s", galleryId);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/drone/getResult.action";

        GwJSONObject jsonObject = new GwJSONObject();

        if (!SendToServer_Post_Thread(config, strRequestBody, jsonObject, strErrorInfo)) {
            return false;
        }

        try {
            JSONArray array = jsonObject.getJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    // Each element is taken as text and mapped by fastjson onto FlyResult. Empty
                    // elements and null parse results are skipped rather than failing the call.
                    String iJsonString = array.getString(i);
                    if (TextUtils.isEmpty(iJsonString)) {
                        continue;
                    }
                    FlyResult flyResult = JSON.parseObject(iJsonString, FlyResult.class);
                    if (flyResult != null) {
                        flyResultList.add(flyResult);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse error ends the loop with false; results already added remain in
            // flyResultList.
            strErrorInfo.append("getFlyResultsByGalleryId error: " + e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public boolean getDroneTime(String galleryIds, HashMap<String, Long> dronesTimeList, StringBuffer strErrorInfo){
        strErrorInfo.setLength(0);

        // An empty id string or a null map fails before any request, without writing a message.
        if(TextUtils.isEmpty(galleryIds) || dronesTimeList == null)
            return false;

        // galleryIds is passed through unchanged as the ids form value, so the caller chooses how
        // several ids are joined.
        String strRequestBody = String.format(Locale.getDefault(), "ids=%s", galleryIds);
        //获取无人机飞行时间
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/mywork/getDroneExist.action";

        GwJSONObject jsonObject = new GwJSONObject();

        if (!SendToServer_Post_Thread(config, strRequestBody, jsonObject, strErrorInfo)) {
            return false;
        }

        try {
            JSONArray array = jsonObject.getJSONArray("data");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    String iJsonString = array.getString(i);
                    if (TextUtils.isEmpty(iJsonString)) {
                        continue;
                    }

                    // Each element must itself be a two-item array [id, time]; any other length is
                    // skipped.
                    JSONArray subArray = new JSONArray(iJsonString);
                    if(subArray.length() != 2)
                        continue;

                    String id = subArray.getString(0);
                    String droneTime = subArray.getString(1);
                    // A time that StringUtil.getLong turns into a positive number is kept as is.
                    // Otherwise the text is parsed with pattern yyyy-MM-dd HH:mm:ss.SSS in the
                    // default locale and time zone. If that fails too, the stored time is 0.
                    Long aLong = StringUtil.getLong(droneTime, 0L);
                    if(aLong <= 0){
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
                        try {
                            aLong = dateFormat.parse(droneTime).getTime();
                        } catch (Exception e) {
                            e.printStackTrace();
                            aLong = 0L;
                        }
                    }

                    // The map is not cleared first: entries from earlier calls remain, and a
                    // repeated id keeps the value from the later element.
                    dronesTimeList.put(id, aLong);
                }
            }

            // An empty "data" array still returns true, leaving the map unchanged.
            return true;
        }catch (Exception ex){
            ex.printStackTrace();
            strErrorInfo.append("getDroneTimeByGalleryIds error: ");
            strErrorInfo.append(ex.getMessage());
            return false;
        }
    }

    /**
     * 删除无人机飞行任务
     * @param gallaryTbId 飞行任务对应的id
     * @param error_report 接口调用信息或者异常返回信息
     * @return
     */
    @Override
    public boolean deleteFlyResults(String gallaryTbId, StringBuffer error_report) {
        error_report.setLength(0);

        // Unlike copyFlyResults, an empty id here writes a message before returning false.
        if(TextUtils.isEmpty(gallaryTbId)){
            error_report.append("galleryId 不可以为空");
            return false;
        }

        String strRequestBody = String.format(Locale.getDefault(), "jctbid=%s", gallaryTbId);
        //删除无人机飞行任务
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/drone/deleteDrone.action";

        GwJSONObject jsonObject = new GwJSONObject();

        // The result equals the send helper's outcome; the reply body is not inspected.
        if (SendToServer_Post_Thread(config, strRequestBody, jsonObject, error_report)) {
            return true;
        }

        return false;
    }

    /**
     * 复制无人机飞行任务
     *
     * @param src               	原文件id
     * @param dst               	推过去的文件id
     * @param error_report			返回的错误信息
     * @return
     */
    @Override
    public boolean copyFlyResults(String src, String dst, StringBuffer error_report) {
        error_report.setLength(0);

        // Either id empty returns false without a request and without an error message.
        if(TextUtils.isEmpty(src) || TextUtils.isEmpty(dst))
            return false;

        // The body "ori=<src>&des=<dst>" names the source and destination; the result is the send
        // helper's outcome.
        String strRequestBody = String.format(Locale.getDefault(), "ori=%s&des=%s", src, dst);
        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.strUrl = "/drone/copyDrone.action";

        GwJSONObject jsonObject = new GwJSONObject();

        return this.SendToServer_Post_Thread(config, strRequestBody, jsonObject, error_report);
    }

    /**
     * 更新media属性
     * @param media 要更新属性的媒体
     * @param state 服务器返回的data值
     * @param strErrInfo 接口调用信息或者异常返回信息
     * @return true:成功, false:失败
     */
    public boolean updateMedia(Media media, AtomicInteger state, final StringBuffer strErrInfo){
        // media must be non-null; its id and hash are logged before anything else.
        Log.d("obs", "updateMedia: " + media.getId() + ", " + media.getHash());

        strErrInfo.setLength(0);
        // state is reset to 0 before the request, so a failed send or a non-integer "data" leaves
        // it at 0.
        state.set(0);

        GwJSONObject jsonObject = new GwJSONObject();

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.contentType = "json";
        config.strUrl = "/iSearchCloudQuery/uploadMedia.action";
        // The body is whatever media.getShareJsonString produces, posted as JSON.
        if (!SendToServer_Post_Thread(config, media.getShareJsonString(mContext), jsonObject, strErrInfo)) {
            return false;
        }

        try {
            // A missing or non-integer "data" is only printed. The method still returns true with
            // state 0, so callers must check state, not just the boolean.
            int iRes = jsonObject.getInt("data");
            state.set(iRes);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return true;
    }

    /**
     * 获取缩略图
     * @param sourceUrl  原图在数据库中存储的 serverPath
     * @param width 要缩放的尺寸
     * @param height 要缩放的尺寸
     * @param strErrInfo  接口调用信息或者异常返回信息
     * @return 缩略图地址，失败时返回原地址
     */
    public String getThumbnailUrl(String sourceUrl, int width, int height, StringBuffer strErrInfo) {
        strErrInfo.setLength(0);

        GwJSONObject jsonObject = new GwJSONObject();
        try {
            String baseUrl = sourceUrl;
            if(sourceUrl.indexOf("?") > -1)
                baseUrl = sourceUrl.substring(0, sourceUrl.indexOf("?"));
            // Uri.encode also escapes ":" and "/", so the whole address travels as one query
            // value, e.g. "http%3A%2F%2Fh%2Fa.jpg".
            baseUrl = Uri.encode(baseUrl);

            String params = "";
            // The four branches choose which sizes to send: both zero sends no directive, both
            // non-zero sends h and w, and otherwise only the non-zero one. Example: width 200 with
            // height 0 adds "&x-image-process=image/resize,m_fixed,w_200".
            if(width == 0 && height == 0){
                params = String.format("sourceUrl=%s", baseUrl);
            }else if(width != 0 && height != 0){
                params = String.format("sourceUrl=%s&x-image-process=image/resize,m_fixed,h_%s,w_%s", baseUrl, height, width);
            }else if(width != 0){
                params = String.format("sourceUrl=%s&x-image-process=image/resize,m_fixed,w_%s", baseUrl, width);
            }else {
                params = String.format("sourceUrl=%s&x-image-process=image/resize,m_fixed,h_%s", baseUrl, height);
            }

            NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
            config.packageName = "landCloudWork3";
            config.strUrl = "/tempUrl/getUrl.action?" + params;
            // On success the returned "data" string replaces sourceUrl. On a failed send the
            // original address, including any query, comes back unchanged.
            if (SendToServer_Get_Thread(config, jsonObject, strErrInfo)) {
                sourceUrl = jsonObject.getString("data");
            }
        } catch (Exception ex) {
            strErrInfo.append(ex.getMessage());
        }
        return sourceUrl;
    }

    public boolean getNeedUploadMediaIds(String bizId, List<String> mediaIds, List<String> needUploadMediaIds, StringBuffer strErrInfo){
        strErrInfo.setLength(0);

        // The output list is required and cleared first; null fails with a message before any
        // request.
        if(needUploadMediaIds != null)
            needUploadMediaIds.clear();
        else{
            strErrInfo.append("needUploadIds cannot be null");
            return false;
        }

        // When CollectionUtil.isEmpty reports no ids, the call returns true with an empty result
        // and sends nothing.
        if(CollectionUtil.isEmpty(mediaIds))
            return true;

        // The ids are joined with commas and no spaces, e.g. ["a","b","c"] becomes "a,b,c".
        StringBuilder strIds = new StringBuilder();
        for(String id : mediaIds){
            if(strIds.length() > 0)
                strIds.append(",");
            strIds.append(id);
        }

        NetworkUtil.HttpConfig config = new NetworkUtil.HttpConfig(true, mContext);
        config.packageName = "landCloudWork3";
        config.contentType = "json";
        config.strUrl ="/appMedia/getNonentity.action";

        GwJSONObject jsonObject = new GwJSONObject();

        JSONObject requestJson = new JSONObject();
        try{
            requestJson.put("ids", strIds);
            requestJson.put("bizId", bizId);
        }catch (JSONException e){
            strErrInfo.append(e.getMessage());
            return false;
        }

        if (!SendToServer_Post_Thread(config, requestJson.toString(), jsonObject, strErrInfo)) {
            return false;
        }

        // "data" is read as comma-separated ids; an empty value or the literal text "null" means
        // nothing needs uploading.
        String data = jsonObject.getString("data");
        if(!TextUtils.isEmpty(data) && !"null".equals(data)){
            String[] split = data.split(",");
            if(split != null){
                // Duplicates are dropped while server order is kept. Example: "a,b,a" yields [a,
                // b]. The contains check scans the list, so cost grows with the square of the
                // reply size.
                for(String item : split){
                    if(!needUploadMediaIds.contains(item))
                        needUploadMediaIds.add(item);
                }
            }

        }

        // true means the call completed; the caller's list holds the ids the server reported back.
        return true;
    }
}
