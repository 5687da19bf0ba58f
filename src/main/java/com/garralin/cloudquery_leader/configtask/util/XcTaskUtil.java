/*
 * Static helpers for a land-use survey workflow. Three predicates test where a parcel class and
 * one or more on-site codes fall within the first two lists of a field group. Two loaders open a
 * task SQLite database and hand one parcel record to a callback. The predicates cut the parcel
 * class down to its second hyphen-separated segment before any lookup. Both loaders follow the
 * same order: check the path and file, read the task infos, map each info to its table's fields,
 * query the first info's table, then report once through the callback, while database corruption
 * is rethrown.
 */
package com.garralin.cloudquery_leader.configtask.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.app.DatabaseIntegrityException;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.iquery.bean.BhdlAndMjBean;
import com.garralin.cloudquery_leader.iquery.bean.BhdlUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XcTaskUtil {

    /**
     * 图斑地类与现地编码分属两组时返回 true；f_gdyt 为 "0" 时返回 false
     */
    private static boolean isGdjcphCanNrsbqd(List<List<String>> fieldGroup, String tname, String sysGroup, String f_gdyt, String bhdl) {
        // A "0" f_gdyt returns false before any other argument is read.
        if ("0".equals(f_gdyt)) {
            return false;
        }
        boolean result = false;
        // Both g1 and g2 are needed below, so fewer than two groups gives false.
        if (CollectionUtil.isEmpty(fieldGroup)
                || fieldGroup.size() < 2) {
            return result;
        }
        //获取多个地类编码
        List<BhdlAndMjBean> bhdlList = BhdlUtil.getBhdlListFromStr(bhdl);
        // BhdlUtil parses the bhdl string into code entries; if none come out, there is nothing to
        // compare and the result is false.
        if (CollectionUtil.isEmpty(bhdlList)) {
            return result;
        }
        // Only the second segment is kept: "A-B" and "A-B-C" both become "B". "A-" splits to a
        // single element because split drops trailing empty strings, so it returns false.
        if (tname.contains("-")) {
            String[] strs = tname.split("-");
            if (strs.length < 2) {
                return result;
            }
            tname = strs[1];
        }
        // Reached with an empty tname when the input is empty or has adjacent hyphens, e.g. "A--B"
        // yields "".
        if (TextUtils.isEmpty(tname)) {
            return result;
        }
        List<String> g1 = fieldGroup.get(0);
        List<String> g2 = fieldGroup.get(1);
        // Both directions are checked: class in group 1 with any code in group 2, or class in
        // group 2 with any code in group 1. A class listed in both groups gets both checks.
        if (g1.contains(tname)) {
            for (BhdlAndMjBean bhdlAndMjBean : bhdlList) {
                if (g2.contains(bhdlAndMjBean.getCode())) {
                    return true;
                }
            }
        }
        if (g2.contains(tname)) {
            for (BhdlAndMjBean bhdlAndMjBean : bhdlList) {
                if (g1.contains(bhdlAndMjBean.getCode())) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * 图斑地类（取 "-" 之后的部分）在第一组中，且 bm 在第二组中时返回 true
     */
    public static boolean isGdlc(List<List<String>> fieldGroup, String tname, String sysGroup, String bm) {
        boolean result = false;

        // All three preconditions must hold, otherwise the result stays false. bm is a single code
        // rather than a parsed list, and only the direction from group 1 to group 2 is tested: g1
        // = [01], g2 = [02], tname "x-01", bm "02" gives true, while bm "01" gives false.
        if (!CollectionUtil.isEmpty(fieldGroup)
                && fieldGroup.size() >= 2
                && !TextUtils.isEmpty(bm)) {
            // Same segment rule as the private predicate: "x-01" is looked up as "01".
            if (tname.contains("-")) {
                String[] strs = tname.split("-");
                if (strs.length < 2) {
                    return false;
                }
                tname = strs[1];
            }

            if (TextUtils.isEmpty(tname)) {
                return false;
            }

            List<String> g1 = fieldGroup.get(0);
            List<String> g2 = fieldGroup.get(1);
            if (g1.contains(tname)) {
                if (g2.contains(bm)) {
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * Returns true when the parcel class and at least one on-site code lie on opposite sides of
     * group 1. With g1 = [A], tname "x-A" and codes [A, B], B is outside g1, so the result is
     * true. Codes [A] alone give false, and tname "x-C" with codes [A] gives true.
     */
    public static boolean isMatchGdjcph(List<List<String>> fieldGroup, String tname, String sysGroup, String f_gdyt, String bhdl) {
        // Here "0" means a match (true), the opposite of the private predicate's early false.
        if ("0".equals(f_gdyt)) {
            //无需判断地类编码
            return true;
        }
        boolean result = false;
        // Only group 1 is consulted below, yet a second group is still required.
        if (CollectionUtil.isEmpty(fieldGroup)
                || fieldGroup.size() < 2) {
            return result;
        }
        //获取多个地类编码
        List<BhdlAndMjBean> bhdlList = BhdlUtil.getBhdlListFromStr(bhdl);
        if (CollectionUtil.isEmpty(bhdlList)) {
            return result;
        }
        if (tname.contains("-")) {
            String[] strs = tname.split("-");
            if (strs.length < 2) {
                return result;
            }
            tname = strs[1];
        }
        if (TextUtils.isEmpty(tname)) {
            return result;
        }
        List<String> g1 = fieldGroup.get(0);

        // The two branches are mutually exclusive, so the code list is scanned at most once.
        if (g1.contains(tname)) {
            //图斑地类在第一组中，有现地编码不在第一组中
            for (BhdlAndMjBean bhdlAndMjBean : bhdlList) {
                if (!g1.contains(bhdlAndMjBean.getCode())) {
                    return true;
                }
            }
        }
        if (!g1.contains(tname)) {
            //图斑地类不在第一组中，有现地编码在第一组中
            for (BhdlAndMjBean bhdlAndMjBean : bhdlList) {
                if (g1.contains(bhdlAndMjBean.getCode())) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Ignores every argument and always returns true.
     */
    public static boolean needNrsbqd(SurveyApp app, ConfigTaskInfo taskInfo, ConfigTaskTuban taskTuban) {
        return true;
    }

    /**
     * Each failure before or after the query goes to onError and ends the call; with a null
     * callback the method just returns. On success only the first row of the first task's table is
     * delivered.
     */
    public static void toXcTbDetail(Context context, String dbpath, OnGetXcTbCallback callback) throws DatabaseIntegrityException, SQLiteDatabaseCorruptException {
        if (TextUtils.isEmpty(dbpath)) {
            //数据库路径为空
            if (callback != null) {
                callback.onError("db path is null");
            }
            return;
        }
        File dbFile = new File(dbpath);
        if (!dbFile.exists()) {
            //数据库文件不存在
            if (callback != null) {
                callback.onError("db file not exist");
            }
            return;
        }
        // One helper instance serves both the task-info read and the per-table field lookups.
        ConfigTaskDao cfgTaskDb = new ConfigTaskHelper(dbpath);
        // sb collects error text from selectDatas; any content after the query is treated as a
        // failure.
        StringBuffer sb = new StringBuffer();
        List<ConfigTaskInfo> configInfos = null;
        // Corruption here is printed and then propagated to the caller without any callback.
        try {
            configInfos = cfgTaskDb.getConfigTaskInfos(ConfigTaskInfo.class);
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            throw e;
        }
        if (sb.length() > 0) {
            if (callback != null) {
                callback.onError(sb.toString());
            }
            return;
        }
        if (CollectionUtil.isEmpty(configInfos)) {
            //任务信息为空
            if (callback != null) {
                callback.onError("获取的任务信息为空");
            }
            return;
        }
        // Fields are fetched for every task info, though only the first task's list is used below.
        Map<ConfigTaskInfo, List<TaskField>> infoFieldList = new HashMap<>();
        if (configInfos.size() > 0) {
            for (ConfigTaskInfo info : configInfos) {
                infoFieldList.put(info, cfgTaskDb.getTaskFieldsByTableName(TaskField.class, info.f_tablename));
            }
        }
        //获取配置—第一个任务
        ConfigTaskInfo firstInfo = configInfos.get(0);
        // Runs a full-table select on the first task's table with that task's field list; the
        // error buffer is checked before the row list.
        List<ConfigTaskTuban> taskTubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, dbpath, firstInfo.f_tablename, infoFieldList.get(firstInfo))
                .selectDatas("select * from " + firstInfo.f_tablename, sb);
        if (sb.length() > 0) {
            //获取不到图斑数据
            if (callback != null) {
                callback.onError(sb.toString());
            }
            return;
        }
        if (CollectionUtil.isEmpty(taskTubans)) {
            //获取不到图斑数据
            if (callback != null) {
                callback.onError("no tuban data");
            }
            return;
        }
        if (callback != null) {
            callback.getXcTb(firstInfo, taskTubans.get(0));
        }
    }

    /**
     * Same flow as toXcTbDetail, but the query keeps only rows whose f_id equals xcId, and the
     * field list is also passed to selectDatas.
     */
    public static void toXcTbDetailOne(Context context, String dbpath, String xcId, OnGetXcTbCallback callback) throws DatabaseIntegrityException, SQLiteDatabaseCorruptException {
        if (TextUtils.isEmpty(dbpath)) {
            //数据库路径为空
            if (callback != null) {
                callback.onError("db path is null");
            }
            return;
        }
        File dbFile = new File(dbpath);
        if (!dbFile.exists()) {
            //数据库文件不存在
            if (callback != null) {
                callback.onError("db file not exist");
            }
            return;
        }
        ConfigTaskDao cfgTaskDb = new ConfigTaskHelper(dbpath);
        StringBuffer sb = new StringBuffer();
        List<ConfigTaskInfo> configInfos = null;
        try {
            configInfos = cfgTaskDb.getConfigTaskInfos(ConfigTaskInfo.class);
        } catch (SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            throw e;
        }
        if (sb.length() > 0) {
            if (callback != null) {
                callback.onError(sb.toString());
            }
            return;
        }
        if (CollectionUtil.isEmpty(configInfos)) {
            //任务信息为空
            if (callback != null) {
                callback.onError("获取的任务信息为空");
            }
            return;
        }

        Map<ConfigTaskInfo, List<TaskField>> infoFieldList = new HashMap<>();
        if (configInfos != null && configInfos.size() > 0) {
            for (ConfigTaskInfo info : configInfos) {
                infoFieldList.put(info, cfgTaskDb.getTaskFieldsByTableName(TaskField.class, info.f_tablename));
            }
        }
        //获取配置—第一个任务
        ConfigTaskInfo firstInfo = configInfos.get(0);
        //转义双引号，避免拼接进 SQL 的 id 破坏语句
        String safeId = xcId == null ? null : xcId.replace("\"", "\"\"");
        // With the quote doubling above, an id of a"b is embedded as "a""b"; a null xcId is
        // concatenated as the letters null.
        List<ConfigTaskTuban> taskTubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(context, dbpath, firstInfo.f_tablename, infoFieldList.get(firstInfo))
                .selectDatas("select * from " + firstInfo.f_tablename + " where f_id= \"" + safeId + "\"", infoFieldList.get(firstInfo), sb);
        if (sb.length() > 0) {
            //获取不到图斑数据
            if (callback != null) {
                callback.onError(sb.toString());
            }
            return;
        }
        if (CollectionUtil.isEmpty(taskTubans)) {
            //获取不到图斑数据
            if (callback != null) {
                callback.onError("no tuban data");
            }
            return;
        }
        if (callback != null) {
            // Only the first matching row is handed over, even if several rows share the id.
            callback.getXcTb(firstInfo, taskTubans.get(0));
        }
    }

    /**
     * Receives the loaders' outcome: getXcTb with the first task info and the chosen row on
     * success, or onError with a message.
     */
    public interface OnGetXcTbCallback {
        void getXcTb(ConfigTaskInfo info, ConfigTaskTuban tuban);

        void onError(String msg);
    }
}
