/*
 * Reads the field grouping rows of one named table from a task database and builds the tabs a
 * detail screen shows. Each query opens the file read-only and closes it afterwards, returning an
 * empty list or false when the group table is missing or anything fails. getTabInfos joins group
 * rows with the table's field definitions and falls back to two default tabs built from the
 * fields' inner/outer flags.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.helper;

import android.database.sqlite.SQLiteDatabase;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取自定义任务库中某图斑表的字段分组配置（tbtsk_group）
 */
public class ConfigTaskGroupHelper {
    private static final String TABLE_TASK_GROUP = "tbtsk_group";

    /**
     * 不在表单中显示的系统字段
     */
    private static final List<String> SYSTEM_FIELDS = Arrays.asList("f_id", "f_xmid", "f_status", "f_shape", "f_shape1",
            "f_ismy", "f_ismycreate", "f_splitedid", "f_requestid", "f_sign", "f_mergeid", "f_issplitted",
            "f_createtime", "f_updatetime", "f_lon", "f_lat", "f_changeshape");

    private String dbPath;
    private String tableName;

    public ConfigTaskGroupHelper(String dbPath, String tableName) {
        this.dbPath = dbPath;
        this.tableName = tableName;
    }

    /**
     * 库中是否有该图斑表的分组配置
     */
    public boolean checkGroupExist() {
        SQLiteDatabase db = null;
        try {
            db = open();
            if (!ConfigTaskHelper.tableExists(db, TABLE_TASK_GROUP)) {
                return false;
            }
            // limit 1 stops at the first matching row, which is enough to answer whether any
            // exist.
            List<TaskGroupInfo> infos = ConfigTaskHelper.query(db, TaskGroupInfo.class,
                    String.format("select * from %s where f_tablename = ? limit 1", TABLE_TASK_GROUP), new String[]{tableName});
            return !infos.isEmpty();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) db.close();
        }
    }

    public List<TaskGroupInfo> getTaskGroupInfosByGroupCode(String groupCode) {
        return queryGroups("select * from %s where f_tablename = ? and f_groupcode = ?", new String[]{tableName, groupCode});
    }

    /**
     * 按分组顺序、组内字段顺序升序
     */
    public List<TaskGroupInfo> getTaskGroupInfosByGroupCodeWithOrderAsc(String groupCode) {
        return queryGroups("select * from %s where f_tablename = ? and f_groupcode = ? order by f_grouporder asc, f_fieldorder asc",
                new String[]{tableName, groupCode});
    }

    public TaskGroupInfo getGroupInfoById(String id) {
        // f_id is matched without the table-name filter, so a row of any table can be returned;
        // the result is null when none match.
        List<TaskGroupInfo> infos = queryGroups("select * from %s where f_id = ?", new String[]{id});
        return infos.isEmpty() ? null : infos.get(0);
    }

    /**
     * 详情页的标签页：按子分组名称分组，每页带上分组配置和对应字段
     */
    public List<TabTaskInfo> getTabInfos() {
        List<TabTaskInfo> tabInfos = new ArrayList<>();
        List<TaskField> fields = new ConfigTaskHelper(dbPath).getTaskFieldsByTableName(TaskField.class, tableName);
        List<TaskGroupInfo> groups = getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.TAB);
        if (groups.isEmpty()) {
            // 没有分组配置时按字段的内外业属性分成基本信息、外业信息两页
            groups = getDefaultTabGroups(fields);
        }
        // A LinkedHashMap keeps tabs in the order their names first appear, which follows the
        // sorted query or the default base-then-field-work order. Rows that share a subgroup name
        // merge into one tab.
        Map<String, TabTaskInfo> tabMap = new LinkedHashMap<>();
        for (TaskGroupInfo group : groups) {
            TabTaskInfo tab = tabMap.get(group.f_subgroupname);
            if (tab == null) {
                tab = new TabTaskInfo();
                tab.tabName = group.f_subgroupname;
                // The tab takes the code of the first row with its name; later rows with the same
                // name but another code do not change it.
                tab.subCode = group.f_subgroupcode;
                tab.infos = new ArrayList<>();
                tab.fields = new ArrayList<>();
                tabMap.put(group.f_subgroupname, tab);
            }
            tab.infos.add(group);
            // Field names match case-insensitively and only the first match is taken. A group row
            // with no matching field still lands in infos, so infos and fields can differ in
            // length.
            for (TaskField field : fields) {
                if (field.f_fieldname != null && field.f_fieldname.equalsIgnoreCase(group.f_filedname)) {
                    tab.fields.add(field);
                    break;
                }
            }
        }
        tabInfos.addAll(tabMap.values());
        return tabInfos;
    }

    /**
     * f_fieldinneroutersys 为 1、3、5、7 时属基础信息，为 2、3、6、7 时属外业信息；为 0 时按 f_isoutwork 区分。
     * 系统字段和二进制字段不显示，可编辑的字段为输入框，其余为文本。
     */
    private List<TaskGroupInfo> getDefaultTabGroups(List<TaskField> fields) {
        List<TaskGroupInfo> baseGroups = new ArrayList<>();
        List<TaskGroupInfo> outGroups = new ArrayList<>();
        for (TaskField field : fields) {
            // System field names are compared in lower case, so F_ID is skipped just like f_id.
            if (field.f_fieldname == null || SYSTEM_FIELDS.contains(field.f_fieldname.toLowerCase()) || field.isBlob()) {
                continue;
            }
            int innerout = field.f_fieldinneroutersys;
            // Worked values: 3 and 7 put a field in both tabs, 1 and 5 in the basic tab only, 2
            // and 6 in the field-work tab only, and 4 in neither, so it is dropped. For 0,
            // f_isoutwork of 1 means field-work only, and anything else means basic only.
            boolean isBase = innerout != 0 ? (innerout == 1 || innerout == 3 || innerout == 5 || innerout == 7) : field.f_isoutwork != 1;
            boolean isOut = innerout != 0 ? (innerout == 2 || innerout == 3 || innerout == 6 || innerout == 7) : field.f_isoutwork == 1;
            if (isBase) {
                // The current size of each list gives the field's order within its own tab,
                // counting from 0.
                baseGroups.add(getDefaultGroup(field, "基本信息", baseGroups.size()));
            }
            if (isOut) {
                outGroups.add(getDefaultGroup(field, "外业信息", outGroups.size()));
            }
        }
        // All basic rows come before field-work rows, so the basic tab is created first.
        List<TaskGroupInfo> groups = new ArrayList<>(baseGroups);
        groups.addAll(outGroups);
        return groups;
    }

    private TaskGroupInfo getDefaultGroup(TaskField field, String tabName, int order) {
        TaskGroupInfo info = new TaskGroupInfo();
        // The synthetic id joins table and field name, so table t with field mc gives t_mc.
        // f_subgroupcode is left unset, so default tabs have a null subCode.
        info.fid = tableName + "_" + field.f_fieldname;
        info.f_filedname = field.f_fieldname;
        info.f_tablename = tableName;
        info.f_fieldtype = field.f_fieldtype;
        info.f_groupcode = GroupCode.TAB;
        info.f_subgroupname = tabName;
        info.f_alias = field.f_alias;
        info.f_controltype = field.f_isedit == 1 ? AutoUICommom.EDITE_TYPE : AutoUICommom.TEXT_TYPE;
        info.f_code = field.f_isedit == 1 ? "1" : "0";
        info.f_visible = 1;
        info.f_fieldorder = order;
        return info;
    }

    private List<TaskGroupInfo> queryGroups(String sql, String[] args) {
        SQLiteDatabase db = null;
        try {
            db = open();
            if (!ConfigTaskHelper.tableExists(db, TABLE_TASK_GROUP)) {
                return new ArrayList<>();
            }
            // String.format fills only the table name into %s; the caller's values stay bound as ?
            // arguments.
            return ConfigTaskHelper.query(db, TaskGroupInfo.class, String.format(sql, TABLE_TASK_GROUP), args);
        } catch (Exception e) {
            // Errors are printed and turned into an empty list, so an unreadable file looks the
            // same as a table without groups.
            e.printStackTrace();
            return new ArrayList<>();
        } finally {
            if (db != null) db.close();
        }
    }

    private SQLiteDatabase open() {
        // The file is opened read-only and without setting up the localized collator.
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }
}
