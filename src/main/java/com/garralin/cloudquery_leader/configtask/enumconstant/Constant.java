/*
 * Groups task-level lookups. getConfigTaskInfo reads the first task record from a task database
 * file. The offline work-area methods read a JSON array stored in SharedPreferences and turn each
 * element into a RegionEntity. The result can then be reduced to a list of distinct region codes.
 */
package com.garralin.cloudquery_leader.configtask.enumconstant;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.DatabaseIntegrityException;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Constant {

    public final static String ZDLX_GB = "GB";
    public final static String ZDLX_JB = "JB";
    public final static String ZDLX_JC = "JC";

    /**
     * 地籍主线
     */
    public final static String DJZL_S = "1";
    /**
     * 地籍分线
     */
    public final static String DJZL_F = "2";

    /**
     * Returns null for an empty path, a missing file or no task rows; otherwise only the first row
     * is used. The declared exceptions are not caught here and reach the caller.
     */
    public static ConfigTaskInfo getConfigTaskInfo(String taskDBPath) throws DatabaseIntegrityException, SQLiteDatabaseCorruptException {
        if (TextUtils.isEmpty(taskDBPath)) return null;
        if (!new File(taskDBPath).exists()) {
            return null;
        }
        ConfigTaskHelper helper = new ConfigTaskHelper(taskDBPath);
        List<ConfigTaskInfo> taskInfos = helper.getConfigTaskInfos(ConfigTaskInfo.class);
        if (CollectionUtil.isEmpty(taskInfos)) {
            return null;
        }
        return taskInfos.get(0);
    }

    public static List<RegionEntity> getOfflineWorkAreaFromSp(Context context,String taskId, String spKey) {
        List<RegionEntity> offlineWorkAreaList = new ArrayList<>();
        // The preference file name embeds the task id, so task 12 reads file_task_region12 under
        // spKey. An absent value gives the empty default, and the literal text null also counts as
        // nothing stored.
        String areaStrs = (String) SharedPrefrencesUtil.getData(context, "file_task_region" + taskId, spKey, "");
        if (!TextUtils.isEmpty(areaStrs) && !"null".equals(areaStrs)) {
            try {
                JSONArray areaArrays = new JSONArray(areaStrs);
                if (areaArrays.length() > 0) {
                    for (int i = 0; i < areaArrays.length(); i++) {
                        RegionEntity entity = new RegionEntity();
                        // Each element must be a JSON object; only JSONException is caught below.
                        JSONObject object = (JSONObject) areaArrays.get(i);
                        // A key absent from an object leaves the matching entity field at its
                        // default.
                        if (object.has("code")) {
                            entity.setCode(object.getString("code"));
                        }
                        if (object.has("name")) {
                            entity.setName(object.getString("name"));
                        }
                        if (object.has("pcode")) {
                            entity.setPcode(object.getString("pcode"));
                        }
                        if (object.has("level")) {
                            entity.setLevel(object.getInt("level"));
                        }
                        if (object.has("x")) {
                            // org.json getString coerces numbers to text, so x may be stored as
                            // either a number or a string; it is then parsed with 0 as the
                            // fallback.
                            entity.setLon(StringUtil.getDouble(object.getString("x"), 0));
                        }
                        if (object.has("y")) {
                            entity.setLat(StringUtil.getDouble(object.getString("y"), 0));
                        }
                        if (object.has("xmin")) {
                            entity.setXmin(StringUtil.getDouble(object.getString("xmin"), 0));
                        }
                        if (object.has("ymin")) {
                            entity.setYmin(StringUtil.getDouble(object.getString("ymin"), 0));
                        }
                        if (object.has("xmax")) {
                            entity.setXmax(StringUtil.getDouble(object.getString("xmax"), 0));
                        }
                        if (object.has("ymax")) {
                            entity.setYmax(StringUtil.getDouble(object.getString("ymax"), 0));
                        }
                        if (object.has("straightcity")) {
                            entity.setStraightcity(StringUtil.getInt(object.getString("straightcity"), 0));
                        }
                        // && binds before ||, so an entity is kept when both its code and name are
                        // non-empty, or when its region list is non-empty. An object with a code
                        // but no name fails the first arm.
                        if (!TextUtils.isEmpty(entity.getCode()) && !TextUtils.isEmpty(entity.getName()) || CollectionUtil.isNotEmpty(entity.getRegionEntityList())) {
                            offlineWorkAreaList.add(entity);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON error drops every entry read so far, so the result is all or nothing.
                offlineWorkAreaList.clear();
            }
        }
        return offlineWorkAreaList;
    }


    /**
     * Returns the codes of the stored regions, deduplicated by getStringListFromRegionList.
     */
    public static List<String> getOfflineWorkAreaStrsFromSp(Context context, String taskId, String spKey) {
        List<String> offlineWorkAreaList = new ArrayList<>();
        List<RegionEntity> entities = getOfflineWorkAreaFromSp(context, taskId, spKey);
        offlineWorkAreaList = getStringListFromRegionList(entities);
        return offlineWorkAreaList;
    }

    /**
     * Collects distinct non-empty codes in first-seen order, skipping null entities; for example,
     * codes 11, 12, 11 give [11, 12]. A null or empty input gives an empty list.
     */
    public static List<String> getStringListFromRegionList(List<RegionEntity> offlineWorkAreaList) {
        List<String> strings = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(offlineWorkAreaList)) {
            RegionEntity[] array = offlineWorkAreaList.toArray(new RegionEntity[offlineWorkAreaList.size()]);
            for (RegionEntity entity : array) {
                if (entity != null && !TextUtils.isEmpty(entity.getCode()) && !strings.contains(entity.getCode())) {
                    strings.add(entity.getCode());
                }
            }
        }
        return strings;
    }

}
