/*
 * Shows a paged, filterable list of ConfigTaskTuban records from one task database table, and
 * builds region hierarchies that the list can be filtered by. The main constructor gets a
 * ConfigTaskDataManager for the given database path and table and reads the filter labels from
 * string resources. initDatas, searchDatas and loadMoreDatas query on a worker thread through
 * ThreadUtil and pass each page back to ConfigTaskAutoListMgr on the UI thread. The inner
 * QueryBean turns FilterBean choices, region selections and search text into a WHERE clause,
 * arguments and ORDER BY; initDatas keeps its QueryBean so getAllData and getAllDataSize can rerun
 * the same query. getRegionList and getRegionFilterList resolve region names and parents from a
 * versioned region database file when it exists, and fall back to RegionDbManager otherwise.
 */
package com.garralin.cloudquery_leader.configtask.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.RegionMultiManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskAutoListMgr;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * List presenter behind ConfigTaskListContact. An instance built with only a Context has no list
 * manager, data manager, labels or column name. With such an instance, only the static tree
 * helpers and getRegionList with isSystemAdmin false avoid dereferencing them.
 */
public class ConfigTaskAutoListPresenter implements ConfigTaskListContact {
    /**
     * Receives list results and callbacks. clear() sets it to null. Each worker-thread task copies
     * it to a local and checks it again before every UI callback, so a cleared presenter drops
     * late results instead of throwing.
     */
    private ConfigTaskAutoListMgr mgr;
    private ConfigTaskInfo taskInfo;
    /**
     * A value of 2 switches the "my records" criteria to f_ismy or selectMyDatasSize. Any other
     * value uses "f_ismycreate = 1 or f_status <> 2" instead.
     */
    private int mode;
    /**
     * Shared accumulating buffer. It is passed to data-manager calls whose callers don't supply
     * their own buffer, and nothing shown here empties it.
     */
    private StringBuffer errorMsg = new StringBuffer();
    private ConfigTaskDataManager taskDataManager;
    private String dbPath;
    private String tableName;
    private String dbVersion;
    /**
     * Query from the last initDatas call that had a FilterBean. Until such a call, getAllData
     * returns null and getAllDataSize returns 0. It is written on the worker thread.
     */
    private QueryBean mQueryBean;
    /**
     * Fields whose column names are matched with LIKE against the search text in
     * QueryBean.parseFilter.
     */
    private List<TaskGroupInfo> searchGroupInfos;

    /**
     * Rows per page, used in every LIMIT clause. A returned page of this size tells the list
     * manager that more rows may follow.
     */
    private static final int PAGESIZE = 20;
    /**
     * Labels read from resources and compared case-insensitively with the strings in
     * FilterBean.getFilters() to choose status clauses. XZQDM holds the region-code column name
     * picked in the constructor, not a label.
     */
    private String WDC, YDC, BCDC, WTJ, YTJ, YTB, YSH, S, F, ISMY, XF, XZQDM;
    /**
     * First split field of the task. It is passed as the ORDER BY argument when child rows are
     * loaded, and stays null when the task defines no split fields.
     */
    private String splitFiled;
    /**
     * Set only by the single-argument constructor. getRegionList uses it for RegionDbManager when
     * mgr is null.
     */
    private Context mContext;

    public ConfigTaskAutoListPresenter(Context context) {
        mContext = context;
    }

    /**
     * mgr, taskInfo and taskFields must be non-null: mgr.mContext is read at once, taskFields is
     * iterated, and getSplitFields() is called on taskInfo.
     */
    public ConfigTaskAutoListPresenter(ConfigTaskAutoListMgr mgr, ConfigTaskInfo taskInfo, int mode, String dbPath, String tableName, String dbVersion, List<TaskGroupInfo> searchGroupInfos, List<TaskField> taskFields) {
        this.mgr = mgr;
        this.taskInfo = taskInfo;
        this.tableName = tableName;
        this.dbVersion = dbVersion;
        this.dbPath = dbPath;
        this.mode = mode;
        this.searchGroupInfos = searchGroupInfos;
        // Every data access in this class goes through this manager, bound to one database path,
        // table and field list.
        this.taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mgr.mContext, dbPath, tableName, taskFields);

        WDC = mgr.mContext.getResources().getString(R.string.wdc);
        YDC = mgr.mContext.getResources().getString(R.string.ydc);
        BCDC = mgr.mContext.getResources().getString(R.string.bcdc);

        WTJ = mgr.mContext.getResources().getString(R.string.wtj);
        YTJ = mgr.mContext.getResources().getString(R.string.ytj);
        YTB = mgr.mContext.getResources().getString(R.string.ytb);
        YSH = mgr.mContext.getResources().getString(R.string.ysh);

        S = mgr.mContext.getResources().getString(R.string.s);
        F = mgr.mContext.getResources().getString(R.string.f);

        ISMY = mgr.mContext.getResources().getString(R.string.str_task_filter_my);
        XF = mgr.mContext.getResources().getString(R.string.str_task_filter_xf);

        // The region column defaults to f_xzqdm. It switches to f_xzqdmsys only when the table's
        // fields include one with that exact name. Every prefix match and prefix delete below then
        // uses the chosen column.
        XZQDM = "f_xzqdm";
        for (TaskField t : taskFields) {
            if ("f_xzqdmsys".equals(t.f_fieldname)) {
                XZQDM = "f_xzqdmsys";
                break;
            }
        }

        // Only the first split field is kept. An empty or null array leaves splitFiled null, so
        // child rows are then loaded without that ordering argument.
        String[] splitFields = taskInfo.getSplitFields();
        if (splitFields != null && splitFields.length > 0) {
            splitFiled = splitFields[0];
        }
    }

    /**
     * Sorts the passed list in place by numeric code, keeps the entries whose pcode is "-1" as
     * roots, and attaches descendants to them through recursiveTree. Codes must parse as long
     * values, or the sort throws NumberFormatException. Entries whose parent is neither "-1" nor
     * present in the list appear nowhere in the result. For example, codes 32 (pcode -1), 3201
     * (pcode 32) and 4401 (pcode 44) give one root 32 with child 3201, and 4401 is left out.
     */
    public static List<RegionEntity> parseRegionTree(List<RegionEntity> regionEntities) {
        Collections.sort(regionEntities, new Comparator<RegionEntity>() {
            @Override
            public int compare(RegionEntity o1, RegionEntity o2) {
                // Compares parsed values, not strings, so "9" sorts before "10". Each comparison
                // parses both codes again.
                if (Long.parseLong(o1.getCode()) > Long.parseLong(o2.getCode())) {
                    return 1;
                } else if (Long.parseLong(o1.getCode()) == Long.parseLong(o2.getCode())) {
                    return 0;
                } else
                    return -1;
            }
        });
        List<RegionEntity> treeList = new ArrayList<>();
        for (RegionEntity treeNode : regionEntities) {
            if ("-1".equals(treeNode.getPcode())) {
                treeList.add(treeNode);
            }
        }
        for (RegionEntity node : treeList) {
            recursiveTree(node, regionEntities);
        }
        return treeList;
    }

    /**
     * Scans the whole list for entries whose pcode equals the parent's code, builds each one's
     * subtree first, then appends it to the parent's existing child list. The passed entities are
     * therefore modified, and a second run over the same objects adds the children again. The cost
     * is one full scan per visited node.
     */
    public static RegionEntity recursiveTree(RegionEntity parentTree, List<RegionEntity> leafTreeList) {
        for (RegionEntity nextTree : leafTreeList) {
            if (parentTree.getCode().equals(nextTree.getPcode())) {
                RegionEntity node = recursiveTree(nextTree, leafTreeList);
                parentTree.getRegionEntityList().add(node);
            }
        }
        return parentTree;
    }

    public boolean alterFieldXzqdmsys(StringBuffer errorMsg) {
        if (taskDataManager.alterFieldXzqdmsys(errorMsg))
            return true;
        else
            return false;
    }

    /**
     * Builds raw SQL that matches the path anywhere inside f_localpath. sqlString doubles any
     * single quote, but % or _ inside localPath still act as LIKE wildcards.
     */
    public List<Media> checkMediaExistByLocalPath(String localPath) {
        String strWhere = "select * from media where f_localpath like " + sqlString("%" + localPath + "%");
        return taskDataManager.selectMedias(strWhere, errorMsg);
    }

    /**
     * After this, worker-thread tasks return early. The synchronous methods here dereference
     * taskDataManager directly, so they must not be called after clear().
     */
    public void clear() {
        mgr = null;
        taskDataManager = null;
    }

    /**
     * Returns true if at least one row had its split-marker field cleared. Each code in the set is
     * processed only when no row's split column contains that code followed by at least one more
     * character. For example, with code "3201", a row holding "32011" matches "%3201_%", so rows
     * equal to "3201" are left untouched.
     */
    public boolean dealSplitTuban(Set<String> set, String splitFiledName) {
        boolean b = false;
        nextCode:
        for (String splitFiledCode : set) {
            String splitFiledCodeWhere = splitFiledName + " like ? ";
            // The "_" in the pattern needs one character after the code. A row whose value is
            // exactly the code does not count, so a code with no longer variants goes on to the
            // update step.
            int count = taskDataManager.selectDatasSize(splitFiledCodeWhere, new String[]{"%" + splitFiledCode + "_%"});
            if (count == 0) {
                List<ConfigTaskTuban> list = taskDataManager.selectDatas(splitFiledName + " = ? ", new String[]{String.valueOf(splitFiledCode)}, null, null, errorMsg);
                if (CollectionUtil.isNotEmpty(list)) {
                    for (ConfigTaskTuban t : list) {
                        int i = 0;
                        String f_id = "";
                        // Stops scanning fields once both f_id and the marker field are found (i
                        // reaches 2). If the marker field is missing, the loop runs to the end and
                        // the row is still saved with its values unchanged.
                        for (TaskField taskField : t.getTaskFields()) {
                            if ("f_id".equals(taskField.f_fieldname)) {
                                f_id = String.valueOf(taskField.getValue());
                                i++;
                            }
                            if ("已分割".equals(taskField.f_alias)) {
                                String value = String.valueOf(taskField.getValue());
                                if ("1".equals(value)) {
                                    i++;
                                    b = true;
                                    // Clears the marker from "1" to an empty string. The change is
                                    // in memory only until updateData below writes the row back by
                                    // f_id.
                                    taskField.setValue("");
                                } else {
                                    // not yet split: skip the remaining tubans of this code
                                    continue nextCode;
                                }
                            }
                            if (i == 2) {
                                break;
                            }
                        }
                        // Writes back every field of the row, matched by the f_id found above. If
                        // no f_id field existed, the empty string is used as the key.
                        updateData(t, " f_id =? ", new String[]{f_id});
                    }
                }
            }
        }
        return b;
    }

    /**
     * Looks up the row id among the record's fields and deletes by id through the cascading
     * delete, with the flag set to false. It reports failure only when the record, its field list
     * or its f_id field is missing.
     */
    @Override
    public boolean deleteConfigTaskTuban(ConfigTaskTuban tuban, StringBuffer errorMsg) {
        if (tuban == null || tuban.getTaskFields() == null) {
            errorMsg.append("需要删除的图斑为NULL!");
            return false;
        }

        String f_id = null;
        for (TaskField taskField : tuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_id")) {
                // String.valueOf turns a null value into the text "null", so f_id is non-null once
                // an f_id field exists. The error branch below is reached only when there is no
                // such field.
                f_id = String.valueOf(taskField.getValue());
                break;
            }
        }
        if (f_id != null) {
            // The boolean result of the delete call isn't read. The method returns true as soon as
            // an id was found.
            taskDataManager.deleteDataCascadeById(f_id, false);
            return true;
        }

        errorMsg.append("需要删除的图斑id为NULL!");
        return false;
    }

    public void deleteData(String whereCase, String[] selectArgs) {
        taskDataManager.deleteData(whereCase, selectArgs);
    }

    /**
     * Deletes rows by region code in the column chosen in the constructor. It returns true
     * whenever workAreaId is non-null, whatever the delete affected.
     */
    public boolean deleteTubenByWorkAreaId(String workAreaId, StringBuffer errorMsg) {
        if (workAreaId == null) {
            errorMsg.append("需要删除的作业区id为NULL!");
            return false;
        }

        // A full region code (village level) has 12 digits; a shorter work area id is a prefix.
        if (workAreaId.length() < 12) {
            // Prefix match on the region column. For example, "320102" gives "substr(col,1,6) =
            // ?", which deletes every row whose code starts with 320102. An empty id gives a
            // length of 0, and substr(col,1,0) yields '' for every non-null code, so all those
            // rows match.
            taskDataManager.deleteData("substr(" + XZQDM + ",1," + workAreaId.length() + ") = ?", new String[]{workAreaId});
        } else
            taskDataManager.deleteData(XZQDM + " = ?", new String[]{workAreaId});

        return true;
    }

    /**
     * Runs the given SQL text unchanged through the data manager.
     */
    public void execSQL(String sql) {
        taskDataManager.execSQL(sql);
    }

    /**
     * Reruns the last filtered query from initDatas with no LIMIT, passed as an empty string, so
     * it returns every matching row, not just one page.
     */
    public List<ConfigTaskTuban> getAllData() {
        if (mQueryBean != null) {
            return taskDataManager.selectDatas(mQueryBean.whereCaseStr, mQueryBean.whereAgrs, mQueryBean.orderBy, "", errorMsg);
        }
        return null;
    }

    public int getAllDataSize() {
        if (mQueryBean != null) {
            return taskDataManager.selectDatasSize(mQueryBean.whereCaseStr, mQueryBean.whereAgrs);
        }
        return 0;
    }

    /**
     * Raw SQL over the whole table for rows flagged as created locally, with no paging or
     * ordering.
     */
    public List<ConfigTaskTuban> getLocalCreateTuban(StringBuffer errorMsg) {
        String sql = "select * from " + tableName + " where f_ismycreate  = 1 ";
        return taskDataManager.selectDatas(sql, errorMsg);
    }

    /**
     * In mode 2 the data manager decides what counts as "my" rows. Otherwise the count covers rows
     * created locally or with f_status other than 2.
     */
    @Override
    public int getMyTubanSize() {
        int count;
        if (mode == 2)
            count = taskDataManager.selectMyDatasSize();
        else
            count = taskDataManager.selectDatasSize(" f_ismycreate = 1 or f_status <> 2", null);

        return count;
    }

    /**
     * Counts "my" rows under a region prefix, optionally narrowed to the chosen regions of the
     * filter list. For a top-level entry with no children, its own chosen flag decides. For an
     * entry with children, only the chosen children are used and the parent's flag is ignored. The
     * prefix match uses the constructor's column, but the region list always matches f_xzqdmsys
     * exactly.
     */
    public int getMyTubanSizeByXzqdm(String parentCode, List<RegionEntity> regionFilterList) {
        StringBuilder tmp = new StringBuilder();
        if (CollectionUtil.isNotEmpty(regionFilterList)) {
            List<String> existCodes = new ArrayList<>();
            for (RegionEntity p : regionFilterList) {
                if (CollectionUtil.isEmpty(p.getRegionEntityList())) {
                    if (p.isChosen())
                        existCodes.add(p.getCode());
                } else {
                    for (RegionEntity c : p.getRegionEntityList()) {
                        if (c.isChosen())
                            existCodes.add(c.getCode());
                    }
                }
            }

            if (existCodes.size() > 0) {
                for (String s : existCodes) {
                    tmp.append(" f_xzqdmsys = ");
                    tmp.append(sqlString(s));
                    tmp.append(" or");
                }

                // Removes the final two-character "or". For example, codes A and B build "
                // f_xzqdmsys = 'A' or f_xzqdmsys = 'B' ".
                tmp.delete(tmp.length() - 2, tmp.length());
            }
        }

        int count;
        String regionWhere = tmp.length() > 0 ? " and ( " + tmp.toString() + " ) " : "";
        // Prefix argument for LIKE. A null parentCode becomes the text "null%", which matches only
        // codes starting with those letters.
        String[] likeArgs = new String[]{parentCode + "%"};
        String where;
        if (mode == 2) {
            where = " (f_ismycreate = 1 or f_ismy = 1) and " + XZQDM + " like ?" + regionWhere;
            count = taskDataManager.selectDatasSize(where, likeArgs);
            // When the data manager returns -1 for the mode-2 criteria, the count is taken again
            // with the criteria used outside mode 2.
            if (count == -1) {
                where = " (f_ismycreate = 1 or f_status <> 2) and " + XZQDM + " like ?" + regionWhere;
                count = taskDataManager.selectDatasSize(where, likeArgs);
            }
        } else {
            where = " (f_ismycreate = 1 or f_status <> 2) and " + XZQDM + " like ?" + regionWhere;
            count = taskDataManager.selectDatasSize(where, likeArgs);
        }

        return count;
    }

    /**
     * Returns the field list of whichever configuration entry the map's key iterator yields first.
     * For a map with several entries, the result depends on that map's iteration order. The local
     * taskInfo shadows the field of the same name.
     */
    @Override
    public List<TaskField> getNoValueFields() {
        Map<ConfigTaskInfo, List<TaskField>> map = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (map != null && map.size() > 0) {
            Iterator<ConfigTaskInfo> iterator = map.keySet().iterator();
            while (iterator.hasNext()) {
                ConfigTaskInfo taskInfo = iterator.next();
                return map.get(taskInfo);
            }
        }
        return null;
    }

    /**
     * Fills the caller's list in place, so a caller must pass a non-null list to see the result; a
     * null argument creates a local list that is thrown away. Each entry is a parent region whose
     * child list holds code entities, and every entity is created with chosen set to true. mgr
     * must be non-null, because name and parent lookups use mgr.mContext.
     */
    public void getRegionFilterList(List<RegionEntity> regionEntityList, String currentCode, int currentLevel, List<RegionEntity> databaseRegionEntities, boolean loadAll) {
        if (regionEntityList == null)
            regionEntityList = new ArrayList<>();
        else
            regionEntityList.clear();

        Map<String, List<RegionEntity>> tmpPRegionMap = new HashMap<>();
        List<String> xzqdms = new ArrayList<>();
        StringBuffer errorMsg = new StringBuffer();

        int otherVillageCount = 1;
        // Chooses where the codes come from. With loadAll, a level above 5 or a level below 4, the
        // table's distinct codes under currentCode are queried. Level 5 takes codes from
        // databaseRegionEntities that contain currentCode anywhere in the string. Level 4 turns
        // those codes into empty parent groups instead of leaves. At levels 4 and 5 without
        // loadAll, databaseRegionEntities must be non-null.
        if (loadAll || currentLevel > 5) {
            taskDataManager.selectXzqdmSysList(xzqdms, currentCode, errorMsg);
        } else if (currentLevel == 5) {
            for (RegionEntity r : databaseRegionEntities) {
                if (!TextUtils.isEmpty(r.getCode()) && r.getCode().contains(currentCode)) {
                    if (!xzqdms.contains(r.getCode()))
                        xzqdms.add(r.getCode());
                }
            }
        } else if (currentLevel == 4) {
            for (RegionEntity r : databaseRegionEntities) {
                if (!TextUtils.isEmpty(r.getCode()) && r.getCode().contains(currentCode))
                    tmpPRegionMap.put(r.getCode(), new ArrayList<>());
            }
        } else {
            taskDataManager.selectXzqdmSysList(xzqdms, currentCode, errorMsg);
        }

        if (CollectionUtil.isNotEmpty(xzqdms) || !tmpPRegionMap.isEmpty()) {
            // Sorts with codeValue, so empty and "null" codes come first and the rest follow in
            // numeric order. Any other non-numeric code makes the sort throw.
            Collections.sort(xzqdms, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    if (codeValue(o1) > codeValue(o2)) {
                        return 1;
                    } else if (codeValue(o1) == codeValue(o2)) {
                        return 0;
                    } else
                        return -1;
                }
            });
            for (String xzqdm : xzqdms) {
                RegionEntity r = new RegionEntity();
                r.setChosen(true);
                r.setCode(xzqdm);
                // Empty or "null" codes go under parent key "0" with generated names. The first
                // gets the bare literal name, and later ones get the same literal followed by a
                // counter starting at 2, so three such codes give the plain name, then 2, then 3.
                if (TextUtils.isEmpty(xzqdm) || "null".equals(xzqdm)) {
                    r.setName(otherVillageCount > 1 ? "其他村" + otherVillageCount : "其他村");
                    otherVillageCount++;

                    if (tmpPRegionMap.containsKey("0")) {
                        tmpPRegionMap.get("0").add(r);
                    } else {
                        List<RegionEntity> list = new ArrayList<>();
                        list.add(r);
                        tmpPRegionMap.put("0", list);
                    }

                    continue;
                }

                String region = null;
                // The versioned file is checked on every lookup. When dbVersion is empty or the
                // file doesn't exist, lookups go straight to RegionDbManager.
                if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists())
                    region = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionNameByCode(xzqdm, errorMsg);
                if (TextUtils.isEmpty(region)) {
                    String code = xzqdm;
                    // Before the RegionDbManager lookup, a code of 12 or more characters whose
                    // characters 10–12 are "000" is cut to its first 9. For example,
                    // "320102001000" is looked up as "320102001". When no name is found, the raw
                    // code is shown.
                    if (xzqdm.length() > 11) {
                        String checkStr = xzqdm.substring(9, 12);
                        if ("000".equals(checkStr))
                            code = xzqdm.substring(0, 9);
                    }
                    region = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(code, errorMsg);
                }
                if (TextUtils.isEmpty(region)) {
                    r.setName(xzqdm);
                } else {
                    r.setName(region);
                }

                String code = null;
                if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists())
                    code = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getPCode(xzqdm, errorMsg);
                if (TextUtils.isEmpty(code))
                    code = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getPCode(xzqdm, errorMsg);
                // Codes whose parent can't be resolved are grouped under "0", together with the
                // empty codes above.
                if (TextUtils.isEmpty(code))
                    code = "0";

                if (tmpPRegionMap.containsKey(code)) {
                    tmpPRegionMap.get(code).add(r);
                } else {
                    List<RegionEntity> list = new ArrayList<>();
                    list.add(r);
                    tmpPRegionMap.put(code, list);
                }
            }

            // Builds one top-level entity per parent key. Groups follow HashMap order, not code
            // order. Parents without a resolvable name, including key "0" when the lookups find
            // nothing for it, get the generated name with a counter in the same way as the child
            // entities.
            int otherTownCount = 1;
            for (Map.Entry<String, List<RegionEntity>> m : tmpPRegionMap.entrySet()) {
                String code = m.getKey();

                RegionEntity r = new RegionEntity();
                r.setChosen(true);
                r.setCode(code);

                String region = null;
                if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists())
                    region = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionNameByCode(code, errorMsg);
                if (TextUtils.isEmpty(region))
                    region = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(code, errorMsg);
                if (TextUtils.isEmpty(region)) {
                    r.setName(otherTownCount > 1 ? "其他乡镇" + otherTownCount : "其他乡镇");
                    otherTownCount++;
                } else {
                    r.setName(region);
                }

                r.setRegionEntityList(m.getValue());
                regionEntityList.add(r);
            }
        }
    }

    /**
     * Collects region codes, resolves them to entities, adds their missing ancestors, and for
     * levels 1 and 2 adds descendants down two or one levels. It then nests the result through
     * parseRegionTree. It returns null when no codes or no resolvable regions remain. It works
     * with either constructor as long as isSystemAdmin is false.
     */
    public List<RegionEntity> getRegionList(List<String> xzqDmSysList, boolean isSystemAdmin) {
        List<String> codes = new ArrayList<>();
        StringBuffer errorMsg = new StringBuffer();
        if (isSystemAdmin) {
            // For admins, every code in the table's region column is collected in addition to the
            // passed list.
            taskDataManager.selectXzqdmList(codes, XZQDM, errorMsg);
        }
        if (CollectionUtil.isNotEmpty(xzqDmSysList)) {
            // keep only the first six digits of each code
            for (String s : xzqDmSysList) {
                // For example, "320102001000" becomes "320102". Duplicates produced by truncation
                // are added only once.
                if (s.length() > 6)
                    s = s.substring(0, 6);
                if (!codes.contains(s))
                    codes.add(s);
            }
        }

        if (CollectionUtil.isNotEmpty(codes)) {
            List<RegionEntity> tempList = new ArrayList<>();
            List<RegionEntity> retList = new ArrayList<>();
            for (String code : codes) {
                if (TextUtils.isEmpty(code))
                    continue;

                RegionEntity region = null;
                if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists())
                    region = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionByCode(code, errorMsg);
                if (region == null)
                    region = RegionDbManager.getInstance((mgr != null ? mgr.mContext : mContext).getApplicationContext()).getRegionByCode(code, errorMsg);
                // Codes that resolve to nothing are skipped, and so are entities already collected
                // according to RegionEntity's own contains check.
                if (region == null || tempList.contains(region))
                    continue;

                tempList.add(region);
            }

            // Ascending level order makes shallower regions come first, so their descendants are
            // added before the deeper codes reach the duplicate check just below.
            Collections.sort(tempList, (arg0, arg1) -> arg0.getLevel() - arg1.getLevel());

            for (RegionEntity r : tempList) {
                boolean b = false;
                for (RegionEntity r1 : retList) {
                    // Deduplicates by code, not by object. A region already added as an ancestor
                    // or descendant of an earlier entry is skipped entirely, including its own
                    // expansion.
                    if (r1.getCode().equals(r.getCode())) {
                        b = true;
                        break;
                    }
                }
                if (b)
                    continue;

                retList.add(r);

                String pCode = r.getPcode();

                // Walks up the parent chain, adding each ancestor not yet present. When an
                // ancestor is already present, the walk switches to code "0". The loop ends only
                // when a lookup returns null from both sources.
                while (true) {
                    RegionEntity pRegionEntity = null;
                    if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists())
                        pRegionEntity = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionByCode(pCode, errorMsg);
                    if (pRegionEntity == null)
                        pRegionEntity = RegionDbManager.getInstance((mgr != null ? mgr.mContext : mContext).getApplicationContext()).getRegionByCode(pCode, errorMsg);

                    if (pRegionEntity != null) {
                        boolean exist = false;
                        for (RegionEntity r1 : retList) {
                            if (r1.getCode().equals(pRegionEntity.getCode())) {
                                exist = true;
                                break;
                            }
                        }
                        if (!exist) {
                            retList.add(pRegionEntity);

                            pCode = pRegionEntity.getPcode();
                        } else {
                            pCode = "0";
                        }
                        continue;
                    }

                    break;
                }

                // Expands only the two shallowest levels. A level-1 region gains its children plus
                // the children of each newly added level-2 child. A level-2 region gains its
                // direct children. Deeper regions gain nothing.
                if (r.getLevel() < 3) {
                    if (r.getLevel() == 1) {
                        List<RegionEntity> tmp = null;
                        if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists())
                            tmp = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionListByPCode(r.getCode(), errorMsg);
                        if (tmp == null)
                            tmp = RegionDbManager.getInstance((mgr != null ? mgr.mContext : mContext).getApplicationContext()).getRegionListByPCode(r.getCode(), errorMsg);
                        if (CollectionUtil.isNotEmpty(tmp)) {
                            for (RegionEntity r1 : tmp) {
                                if (r1 == null)
                                    continue;
                                boolean exist = false;
                                for (RegionEntity r2 : retList) {
                                    if (r2.getCode().equals(r1.getCode())) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist) {
                                    retList.add(r1);

                                    // Grandchildren are loaded only for children that were not
                                    // already present and whose level is exactly 2.
                                    if (r1.getLevel() == 2) {
                                        List<RegionEntity> tmp1 = null;
                                        if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists())
                                            tmp1 = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionListByPCode(r1.getCode(), errorMsg);
                                        if (tmp1 == null)
                                            tmp1 = RegionDbManager.getInstance((mgr != null ? mgr.mContext : mContext).getApplicationContext()).getRegionListByPCode(r1.getCode(), errorMsg);
                                        if (CollectionUtil.isNotEmpty(tmp1)) {
                                            for (RegionEntity r2 : tmp1) {
                                                if (r2 == null)
                                                    continue;
                                                boolean exist1 = false;
                                                for (RegionEntity r3 : retList) {
                                                    if (r3.getCode().equals(r2.getCode())) {
                                                        exist1 = true;
                                                        break;
                                                    }
                                                }
                                                if (!exist1)
                                                    retList.add(r2);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (r.getLevel() == 2) {
                        List<RegionEntity> tmp = null;
                        if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists())
                            tmp = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionListByPCode(r.getCode(), errorMsg);
                        if (tmp == null)
                            tmp = RegionDbManager.getInstance((mgr != null ? mgr.mContext : mContext).getApplicationContext()).getRegionListByPCode(r.getCode(), errorMsg);
                        if (CollectionUtil.isNotEmpty(tmp)) {
                            for (RegionEntity r1 : tmp) {
                                if (r1 == null)
                                    continue;
                                boolean exist = false;
                                for (RegionEntity r2 : retList) {
                                    if (r2.getCode().equals(r1.getCode())) {
                                        exist = true;
                                        break;
                                    }
                                }
                                if (!exist)
                                    retList.add(r1);
                            }
                        }
                    }
                }
            }

            // The final nesting needs numeric codes, and it drops entries whose ancestor chain
            // does not reach a pcode of "-1".
            if (CollectionUtil.isNotEmpty(retList))
                return parseRegionTree(retList);
            else
                return null;
        } else
            return null;
    }

    @Override
    public int getTubanSize() {
        return taskDataManager.selectDatasSize();
    }

    /**
     * Same region narrowing as getMyTubanSizeByXzqdm, without the "my" criteria. It counts every
     * row under the prefix in the chosen column, ANDed with the exact f_xzqdmsys list when any
     * region is chosen.
     */
    public int getTubanSizeByXzqdm(String parentCode, List<RegionEntity> regionFilterList) {
        StringBuilder tmp = new StringBuilder();
        if (CollectionUtil.isNotEmpty(regionFilterList)) {
            List<String> existCodes = new ArrayList<>();
            for (RegionEntity p : regionFilterList) {
                if (CollectionUtil.isEmpty(p.getRegionEntityList())) {
                    if (p.isChosen())
                        existCodes.add(p.getCode());
                } else {
                    for (RegionEntity c : p.getRegionEntityList()) {
                        if (c.isChosen())
                            existCodes.add(c.getCode());
                    }
                }
            }

            if (existCodes.size() > 0) {
                for (String s : existCodes) {
                    tmp.append(" f_xzqdmsys = ");
                    tmp.append(sqlString(s));
                    tmp.append(" or");
                }

                tmp.delete(tmp.length() - 2, tmp.length());
            }
        }

        String where = XZQDM + " like ?";
        if (tmp.length() > 0)
            where += " and ( " + tmp.toString() + " ) ";
        return taskDataManager.selectDatasSize(where, new String[]{parentCode + "%"});
    }

    @Override
    public int getXfTubanSize() {
        return taskDataManager.selectXfDatasSize();
    }

    /**
     * Counts rows with f_status 4 or 5 under the prefix, optionally narrowed to the chosen regions
     * in the same way as the other count methods.
     */
    public int getsubmitTubanSizeByXzqdm(String parentCode, List<RegionEntity> regionFilterList) {
        StringBuilder tmp = new StringBuilder();
        if (CollectionUtil.isNotEmpty(regionFilterList)) {
            List<String> existCodes = new ArrayList<>();
            for (RegionEntity p : regionFilterList) {
                if (CollectionUtil.isEmpty(p.getRegionEntityList())) {
                    if (p.isChosen())
                        existCodes.add(p.getCode());
                } else {
                    for (RegionEntity c : p.getRegionEntityList()) {
                        if (c.isChosen())
                            existCodes.add(c.getCode());
                    }
                }
            }

            if (existCodes.size() > 0) {
                for (String s : existCodes) {
                    tmp.append(" f_xzqdmsys = ");
                    tmp.append(sqlString(s));
                    tmp.append(" or");
                }

                tmp.delete(tmp.length() - 2, tmp.length());
            }
        }

        String where = (tmp.length() > 0 ? " and ( " + tmp.toString() + " ) " : "");

        where = " (f_status = 4 or f_status = 5) and " + XZQDM + " like ?" + where;
        return taskDataManager.selectDatasSize(where, new String[]{parentCode + "%"});
    }

    /**
     * Loads the first page on a worker thread and delivers it on the UI thread. With a FilterBean,
     * it also stores the query for getAllData and reports the total matching count. Without one,
     * it reads the first 20 rows in table order and reports a count of 0.
     */
    @Override
    public void initDatas(String searchStr, FilterBean filterBean) {

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Local copies guard against clear() running while the task executes. The null
                // check here covers the data calls, and the later checks read the field again
                // before UI work.
                ConfigTaskAutoListMgr listMgr = mgr;
                ConfigTaskDataManager dataManager = taskDataManager;
                if (listMgr == null || dataManager == null)
                    return;

                // An empty region list clears the recycler and reports no more pages, without
                // querying.
                if (CollectionUtil.isEmpty(listMgr.getRegionEntityList())) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mgr == null)
                                return;
                            mgr.setRecyclerDatas(null, true, false);
                        }
                    });
                    return;
                }

                int count = 0;
                String sql = "select * from " + tableName + " Limit " + PAGESIZE + " offset 0";
                List<ConfigTaskTuban> list;
                if (filterBean == null) {
                    list = dataManager.selectDatas(sql, errorMsg);
                } else {
                    QueryBean queryBean;
                    // With empty search text, the three-argument QueryBean is used, which adds no
                    // search clause.
                    if (TextUtils.isEmpty(searchStr))
                        queryBean = new QueryBean(filterBean, listMgr.getRegionEntityList(), listMgr.getRegionFilterList());
                    else
                        queryBean = new QueryBean(filterBean, listMgr.getRegionEntityList(), listMgr.getRegionFilterList(), searchGroupInfos, searchStr);
                    list = dataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy, "Limit " + PAGESIZE + " offset 0", errorMsg);
                    mQueryBean = queryBean;
                    count = dataManager.selectDatasSize(queryBean.whereCaseStr, queryBean.whereAgrs);
                }

                if (mgr == null)
                    return;

                // This local buffer is used only for the media count. The child query names the
                // outer field explicitly because this local shadows it.
                StringBuffer errorMsg = new StringBuffer();
                for (ConfigTaskTuban t : list) {
                    if (t.isChild()) {
                        continue;
                    }

                    // Child rows are those whose split-parent id equals this row's f_id, ordered
                    // by splitFiled. Unlike searchDatas and loadMoreDatas, this runs whatever
                    // allowSplitSpot returns.
                    final List<ConfigTaskTuban> childList = dataManager.selectDatas(BaseField.fsplitedid + " = ? ", new String[]{t.getFid()}, splitFiled, null, ConfigTaskAutoListPresenter.this.errorMsg);
                    t.setChildTaskTubanList(childList);

                    // Flags a split or parent row when any media row has this f_id as its gallery
                    // id.
                    if (t.isSplitted() || CollectionUtil.isNotEmpty(t.getChildTaskTubanList())) {
                        if (dataManager.getMediaNum("f_galleryid=?", new String[]{t.getFid()}, errorMsg) > 0)
                            t.setNotMountOver(true);
                    }
                }

                int finalCount = count;
                List<ConfigTaskTuban> finalTuben = list;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mgr == null)
                            return;

                        mgr.refreshFilterTips(finalCount);
                        // More pages are assumed when this page is full, that is, at least 20
                        // rows.
                        mgr.setRecyclerDatas(finalTuben, true, CollectionUtil.isNotEmpty(finalTuben) && finalTuben.size() >= PAGESIZE);
                    }
                });
            }
        });
    }

    public boolean insertGst(TbGstBean gstBean, StringBuffer errorMsg) {
        return taskDataManager.insertGst(gstBean, errorMsg);
    }

    public boolean insertMedia(Media media, StringBuffer errorMsg) {
        return taskDataManager.insertMedia(media, errorMsg);
    }

    /**
     * Appends the next page after the rows already shown. The offset equals oldDatas.size(), so
     * with 40 rows shown the clause is "Limit 20 offset 40". A null oldDatas or an empty region
     * list reports failure with no rows.
     */
    @Override
    public void loadMoreDatas(ConfigTaskInfo taskInfo, String searchStr, List<ConfigTaskTuban> oldDatas, FilterBean filterBean) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                ConfigTaskAutoListMgr listMgr = mgr;
                ConfigTaskDataManager dataManager = taskDataManager;
                if (listMgr == null || dataManager == null)
                    return;

                if (CollectionUtil.isEmpty(listMgr.getRegionEntityList())) {
                    if (CollectionUtil.isEmpty(listMgr.getRegionEntityList())) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mgr == null)
                                    return;
                                mgr.onLoadMoreResult(false, null);
                            }
                        });
                    }
                    return;
                }

                if (oldDatas == null) {
                    if (mgr != null) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mgr == null)
                                    return;
                                mgr.onLoadMoreResult(false, null);
                            }
                        });
                    }
                    return;
                }

                List<ConfigTaskTuban> list;
                if (filterBean == null) {
                    // Without a FilterBean, null WHERE, arguments and ORDER BY are passed, so
                    // paging runs over the whole table.
                    list = dataManager.selectDatas(null, null, null, "Limit " + PAGESIZE + " offset " + oldDatas.size(), errorMsg);
                } else {
                    // Always uses the search-capable QueryBean. Empty search text adds nothing,
                    // because parseFilter skips the search clause then. This query is not stored
                    // in mQueryBean.
                    QueryBean queryBean = new QueryBean(filterBean, listMgr.getRegionEntityList(), listMgr.getRegionFilterList(), searchGroupInfos, searchStr);

                    list = dataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy,
                            "Limit " + PAGESIZE + " offset " + oldDatas.size(), errorMsg);
                }

                if (mgr == null)
                    return;

                // Child rows are loaded only when the task allows split spots. Unlike initDatas,
                // no media check is made.
                if (taskInfo.allowSplitSpot()) {
                    for (ConfigTaskTuban t : list) {
                        if (t.isChild())
                            continue;

                        final List<ConfigTaskTuban> childList = dataManager.selectDatas(BaseField.fsplitedid + " = ? ", new String[]{t.getFid()}, splitFiled, null, errorMsg);
                        t.setChildTaskTubanList(childList);
                    }
                }

                List<ConfigTaskTuban> finalTuben = list;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mgr == null)
                            return;

                        // Here "more" needs exactly 20 rows, where initDatas and searchDatas test
                        // for at least 20.
                        mgr.onLoadMoreResult(CollectionUtil.isNotEmpty(finalTuben) && finalTuben.size() == PAGESIZE, finalTuben);
                    }
                });
            }
        });
    }

    /**
     * Marks received rows as "my" rows and saves them. A row changes only when it has an f_ismy
     * field and both f_ismy and f_ismycreate are 0. The casts need f_id to hold a String and both
     * flags to hold non-null Integers, or they throw. mgr.receiveFinished() runs on the calling
     * thread afterwards, so mgr must not have been cleared.
     */
    @Override
    public void receiveTubanList(List<ConfigTaskTuban> list) {
        for (ConfigTaskTuban t : list) {
            String f_id = "";
            boolean hasMyField = false;
            int f_ismy = 0;
            int f_ismycreate = 0;
            for (TaskField taskField : t.getTaskFields()) {
                if ("f_id".equals(taskField.f_fieldname)) {
                    f_id = (String) taskField.getValue();
                }

                if ("f_ismy".equals(taskField.f_fieldname)) {
                    hasMyField = true;
                    f_ismy = (int) taskField.getValue();
                }

                if ("f_ismycreate".equals(taskField.f_fieldname)) {
                    f_ismycreate = (int) taskField.getValue();
                }
            }

            if (hasMyField && f_ismy == 0 && f_ismycreate == 0) {
                for (TaskField taskField : t.getTaskFields()) {
                    if ("f_ismy".equals(taskField.f_fieldname)) {
                        taskField.setValue(1);
                    }
                }

                // Saves the row with every field, matched by the f_id read above. Without an f_id
                // field, the empty string is used as the key.
                updateData(t, " f_id =? ", new String[]{f_id});
            }
        }
        mgr.receiveFinished();
    }

    public boolean restUploadState() {
        return taskDataManager.restUploadState();
    }

    /**
     * Like initDatas, it replaces the list with a first page built from the search text and
     * filter. It doesn't store the query or report a count, and it loads child rows only when the
     * task allows split spots.
     */
    @Override
    public void searchDatas(ConfigTaskInfo taskInfo, String searchStr, FilterBean filterBean) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                ConfigTaskAutoListMgr listMgr = mgr;
                ConfigTaskDataManager dataManager = taskDataManager;
                if (listMgr == null || dataManager == null)
                    return;

                if (CollectionUtil.isEmpty(listMgr.getRegionEntityList())) {
                    if (CollectionUtil.isEmpty(listMgr.getRegionEntityList())) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mgr == null)
                                    return;
                                mgr.setRecyclerDatas(null, true, false);
                            }
                        });
                    }
                    return;
                }

                // Without a FilterBean, the search text is ignored and the first 20 rows in table
                // order are returned.
                String sql = "select * from " + tableName + " Limit " + PAGESIZE + " offset 0";
                List<ConfigTaskTuban> list;
                if (filterBean == null) {
                    list = dataManager.selectDatas(sql, errorMsg);
                } else {
                    QueryBean queryBean = new QueryBean(filterBean, listMgr.getRegionEntityList(), listMgr.getRegionFilterList(), searchGroupInfos, searchStr);
                    list = dataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy, "Limit " + PAGESIZE + " offset 0", errorMsg);
                }

                if (mgr == null)
                    return;

                if (taskInfo.allowSplitSpot()) {
                    for (ConfigTaskTuban t : list) {
                        if (t.isChild())
                            continue;

                        final List<ConfigTaskTuban> childList = dataManager.selectDatas(BaseField.fsplitedid + " = ? ", new String[]{t.getFid()}, splitFiled, null, errorMsg);
                        t.setChildTaskTubanList(childList);
                    }
                }

                List<ConfigTaskTuban> finalTuben = list;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mgr == null)
                            return;

                        mgr.setRecyclerDatas(finalTuben, true, CollectionUtil.isNotEmpty(finalTuben) && finalTuben.size() >= PAGESIZE);
                    }
                });
            }
        });
    }

    /**
     * Returns the first row with this f_id, or null when none match. String.valueOf turns a null
     * id into the text "null".
     */
    public ConfigTaskTuban selectDataById(String f_id) {
        List<ConfigTaskTuban> list = taskDataManager.selectDatas(" f_id = ? ", new String[]{String.valueOf(f_id)}, null, null, errorMsg);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }

        return null;
    }

    /**
     * Raw SQL over the whole table that reads only the f_id column.
     */
    public List<String> selectFIds() {
        String sql = "select f_id from " + tableName;
        return taskDataManager.selectFIds(sql, errorMsg);
    }

    public TbGstBean selectGstById(String f_id, StringBuffer errorMsg) {
        return taskDataManager.selectGstById(f_id, errorMsg);
    }

    public Map<String, String> selectRequestIdShape() {
        return taskDataManager.selectRequestIdShape(errorMsg);
    }

    @Override
    public void shareTuban(ConfigTaskTuban tuban) {
    }

    /**
     * Writes the record's fields to the rows matched by the WHERE clause and arguments.
     */
    public boolean updateData(ConfigTaskTuban tuban, String whereCase, String[] selectArgs) {
        return taskDataManager.updateData(tuban, whereCase, selectArgs);
    }

    public boolean updateGst(TbGstBean gstBean, String whereCase, String[] whereArgs) {
        return taskDataManager.updateGst(gstBean, whereCase, whereArgs);
    }

    /**
     * Sets the gallery id of the media rows matched by the WHERE clause and arguments.
     */
    public boolean updateMediaGalleryId(String galleryId, String whereCase, String[] selectArgs) {
        return taskDataManager.updateMediaGalleryId(galleryId, whereCase, selectArgs);
    }

    /**
     * Sets the type of the media rows matched by the WHERE clause and arguments.
     */
    public boolean updateMediaType(int type, String whereCase, String[] selectArgs) {
        return taskDataManager.updateMediaType(type, whereCase, selectArgs);
    }

    public boolean updateXzqdmsys(String old, String source, StringBuffer errorMsg) {
        if (taskDataManager.updateXzqdmsys(old, source, errorMsg))
            return true;
        else
            return false;
    }

    public boolean updateXzqdmsysByTbbh(StringBuffer errorMsg) {
        if (taskDataManager.updateXzqdmsysByTbbh(errorMsg))
            return true;
        else
            return false;
    }

    /**
     * Builds a SQL literal for text concatenated into WHERE clauses. Null becomes the bare keyword
     * null. Otherwise the value is wrapped in single quotes with each inner quote doubled, so a'b
     * becomes 'a''b'.
     */
    private static String sqlString(String value) {
        if (value == null)
            return "null";
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Numeric value of a region code for sorting; empty or "null" codes sort first.
     */
    private static long codeValue(String code) {
        // Empty and "null" codes compare equal to each other and below every number. Any other
        // non-numeric code throws NumberFormatException.
        if (TextUtils.isEmpty(code) || "null".equals(code))
            return Long.MIN_VALUE;
        return Long.parseLong(code);
    }

    /**
     * Holds one compiled query. whereCaseStr stays null when no criterion applies. whereAgrs is
     * null when the FilterBean has no filter strings. orderBy is always set from the sort
     * direction. As an inner class, it reads the outer labels, mode and region column.
     */
    private class QueryBean {
        private String whereCaseStr;
        /**
         * Sized to the number of filter strings. Slots are filled in the same order as the "?"
         * placeholders are written into whereCaseStr.
         */
        private String whereAgrs[];
        private String orderBy;

        public QueryBean(FilterBean filterbean, List<RegionEntity> regionEntityList, List<RegionEntity> regionFilterList, List<TaskGroupInfo> searchGroupInfo, String searchStr) {
            parseFilter(filterbean, regionEntityList, regionFilterList, searchGroupInfo, searchStr);
        }

        public QueryBean(FilterBean filterbean, List<RegionEntity> regionEntityList, List<RegionEntity> regionFilterList) {
            parseFilterBean(filterbean, regionEntityList, regionFilterList);
        }

        /**
         * Turns the selected values of each configured field into a clause, ORing the values
         * within a field and ANDing the fields. Each value matches a column holding it alone or
         * inside an "&"-separated list. For example, code 3 gives "like '3' or like '3&%' or like
         * '%&3' or like '%&3&%'". Returns null when no field has a selected value.
         */
        private String getConfigFilterStr(FilterBean filterBean) {
            if (filterBean == null)
                return null;

            if (filterBean.getFieldEntityList() == null || filterBean.getFieldEntityList().size() == 0)
                return null;

            boolean flag = false;
            List<FilterFieldEntity> fieldEntityList = filterBean.getFieldEntityList();
            if (fieldEntityList != null && fieldEntityList.size() > 0) {
                for (FilterFieldEntity f : fieldEntityList) {
                    if (f.getSelValues() != null && f.getSelValues().size() > 0) {
                        flag = true;
                        break;
                    }
                }
            }

            if (!flag)
                return null;
            else {
                String sqlStr = "";
                for (FilterFieldEntity f : fieldEntityList) {
                    String tmp = "";

                    if (f.getSelValues() != null && f.getSelValues().size() > 0) {
                        for (EnumDomain e : f.getSelValues()) {
                            String s2 = "";
                            if (!TextUtils.isEmpty(tmp))
                                s2 += " or ";
                            else
                                s2 += " (";

                            s2 += " (" + f.getGroupInfo().f_filedname + " like " + sqlString(String.valueOf(e.f_code));
                            s2 += " or " + f.getGroupInfo().f_filedname + " like " + sqlString(e.f_code + "&%");
                            s2 += " or " + f.getGroupInfo().f_filedname + " like " + sqlString("%&" + e.f_code);
                            s2 += " or " + f.getGroupInfo().f_filedname + " like " + sqlString("%&" + e.f_code + "&%") + ") ";
                            tmp += s2;
                        }

                        tmp += " ) ";
                    }

                    // Fields without a selection add an empty string here, so no stray "and"
                    // appears between fields.
                    if (!TextUtils.isEmpty(sqlStr) && !TextUtils.isEmpty(tmp))
                        sqlStr += " and ";
                    sqlStr += tmp;
                }

                return sqlStr;
            }
        }

        /**
         * Builds the full query: three groups of status filters, then the "mine" and XF flags,
         * configured field values, chosen region prefixes, exact region codes, and the search
         * text, each ANDed onto what came before. For example, filters WDC and YTJ give " (
         * f_status = ?  ) and ( f_status = ?  ) " with arguments 2 and 4.
         */
        private void parseFilter(FilterBean filterbean, List<RegionEntity> regionEntityList, List<RegionEntity> regionFilterList, List<TaskGroupInfo> searchGroupInfo, String searchStr) {
            if (filterbean.getSort() == FilterBean.SortInfo.DESC)
                orderBy = " order by f_createtime desc";
            else
                orderBy = " order by f_createtime asc";

            List<String> filters = filterbean.getFilters();
            StringBuffer stringBuffer = new StringBuffer();
            int count = 0;

            if (!CollectionUtil.isEmpty(filters)) {
                whereAgrs = new String[filters.size()];

                // Within each status group, labels are ORed, and each entry ends in "or" until the
                // group is closed. A label outside all the groups adds no clause and fills no
                // slot.
                stringBuffer.append(" (");
                for (int i = 0; i < filters.size(); i++) {
                    String filter = filters.get(i);
                    if (WDC.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "2";
                        count++;
                    } else if (YDC.equalsIgnoreCase(filter)) {
                        // This clause matches status 4 or status 3: the 4 is written into the SQL
                        // and only the 3 is bound.
                        stringBuffer.append(" ( f_status = 4 or f_status = ? ) or");
                        whereAgrs[count] = "3";
                        count++;
                    } else if (BCDC.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "5";
                        count++;
                    }
                }
                // Trims the trailing "or", closes the first group, and opens the second with "and
                // (". With no first-group label, the buffer stays as the bare " (", and the second
                // group is written straight into it.
                if (count > 0) {
                    stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length());
                    stringBuffer.append(" )");
                    stringBuffer.append(" and");
                    stringBuffer.append(" (");
                }

                boolean append = false;
                for (int i = 0; i < filters.size(); i++) {
                    String filter = filters.get(i);
                    if (YTJ.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "4";
                        count++;
                        append = true;
                    } else if (WTJ.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" (f_status <> ? and f_status <> 8 and f_status <> 9) or");
                        whereAgrs[count] = "4";
                        count++;
                        append = true;
                    } else if (YTB.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "8";
                        count++;
                        append = true;
                    } else if (YSH.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "9";
                        count++;
                        append = true;
                    }
                }
                // Closes the second group and opens the third. If the second group stayed empty, the
                // first group's "and (" is kept for the third, which cuts it when it stays empty too.
                if (append) {
                    if (stringBuffer.toString().endsWith("or"))
                        stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length());
                    stringBuffer.append(" ) and (");
                }

                append = false;
                for (int i = 0; i < filters.size(); i++) {
                    String filter = filters.get(i);
                    if (S.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "7";
                        count++;
                        append = true;
                    } else if (F.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status <> ? or");
                        whereAgrs[count] = "7";
                        count++;
                        append = true;
                    }
                }
                // A third group that stayed empty drops the dangling "and (" (five characters)
                // left by an earlier group.
                if (append) {
                    if (stringBuffer.toString().endsWith("or"))
                        stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length());
                    stringBuffer.append(" )");
                } else if (stringBuffer.toString().endsWith("and (")) {
                    stringBuffer.delete(stringBuffer.length() - 5, stringBuffer.length());
                }

                // When no status label matched, only the opening bracket is left. It isn't used,
                // so whereCaseStr stays null for the later steps. For example, filters holding
                // only ISMY produce no status clause at all.
                if (!" ( )".equals(stringBuffer.toString()) && !" (".equals(stringBuffer.toString()))
                    whereCaseStr = stringBuffer.toString();

                // The "mine" clause binds "1" for f_ismycreate. In mode 2, f_ismy = 1 is written
                // directly into the SQL.
                if (!CollectionUtil.isEmpty(filters) && filters.contains(ISMY)) {
                    if (whereCaseStr == null || whereCaseStr.length() == 0)
                        whereCaseStr = (mode == 2 ? " (f_ismy = 1 or f_ismycreate = ?) " : " (f_status <> 2 or f_ismycreate = ?) ");
                    else
                        whereCaseStr += (mode == 2 ? " and (f_ismy = 1  or f_ismycreate = ?)" : " and (f_status <> 2 or f_ismycreate = ?)");
                    whereAgrs[count] = "1";
                    count++;
                }

                if (!CollectionUtil.isEmpty(filters) && filters.contains(XF)) {
                    if (whereCaseStr == null || whereCaseStr.length() == 0)
                        whereCaseStr = " f_ismycreate = ? ";
                    else
                        whereCaseStr += " and f_ismycreate = ?";
                    // The last possible slot, so count isn't advanced.
                    whereAgrs[count] = "0";
                }
            }

            String configFilterStr = getConfigFilterStr(filterbean);
            if (!TextUtils.isEmpty(configFilterStr)) {

                if (whereCaseStr == null)
                    whereCaseStr = "";

                if (!TextUtils.isEmpty(whereCaseStr))
                    whereCaseStr = whereCaseStr + " and ";

                whereCaseStr = whereCaseStr + configFilterStr;
            }

            // Chosen top-level regions are matched by code prefix on the constructor's column and
            // ORed. For example, codes 3201 and 3202 give " col  like '3201%' or col  like
            // '3202%'".
            if (CollectionUtil.isNotEmpty(regionEntityList)) {
                List<RegionEntity> list = new ArrayList<>();
                for (RegionEntity child : regionEntityList) {
                    if (child.isChosen())
                        list.add(child);
                }

                if (list.size() > 0) {
                    boolean addAre = false;
                    if (whereCaseStr != null && whereCaseStr.length() != 0) {
                        // The "and (" is appended without a leading space. It relies on the
                        // previous text ending in a space or a bracket.
                        whereCaseStr += "and (";
                        addAre = true;
                    }
                    StringBuilder tmp = new StringBuilder();
                    for (RegionEntity region : list) {
                        tmp.append(" ");
                        tmp.append(XZQDM);
                        tmp.append("  like ");
                        tmp.append(sqlString(region.getCode() + "%"));
                        tmp.append(" or");
                    }

                    tmp.delete(tmp.length() - 2, tmp.length());
                    if (addAre) {
                        whereCaseStr += tmp.toString();
                        whereCaseStr += ")";
                    } else
                        whereCaseStr = tmp.toString();
                }
            }

            // Region-filter choices are matched exactly on f_xzqdmsys. For a parent with children,
            // only the chosen children are used.
            if (CollectionUtil.isNotEmpty(regionFilterList)) {
                List<String> existCodes = new ArrayList<>();
                for (RegionEntity p : regionFilterList) {
                    if (CollectionUtil.isEmpty(p.getRegionEntityList())) {
                        if (p.isChosen())
                            existCodes.add(p.getCode());
                    } else {
                        for (RegionEntity c : p.getRegionEntityList()) {
                            if (c.isChosen())
                                existCodes.add(c.getCode());
                        }
                    }
                }

                if (existCodes.size() > 0) {
                    boolean addAre = false;
                    if (whereCaseStr != null && whereCaseStr.length() != 0) {
                        whereCaseStr += "and (";
                        addAre = true;
                    }
                    StringBuilder tmp = new StringBuilder();
                    for (String region : existCodes) {
                        tmp.append(" f_xzqdmsys = ");
                        tmp.append(sqlString(region));
                        tmp.append(" or");
                    }

                    tmp.delete(tmp.length() - 2, tmp.length());
                    if (addAre) {
                        whereCaseStr += tmp.toString();
                        whereCaseStr += ")";
                    } else
                        whereCaseStr = tmp.toString();
                }
            }

            // Each search field is matched with a substring LIKE, the fields are ORed, and the
            // group is ANDed onto the query. For example, text "ab" with fields a and b gives " (
            // a like '%ab%'  or b like '%ab%'  )".
            if (!TextUtils.isEmpty(searchStr) && searchGroupInfo != null && searchGroupInfo.size() > 0) {
                // escape single quotes so the search text stays inside the literal
                String escapedSearchStr = searchStr.replace("'", "''");
                String searchWhere = "";
                for (TaskGroupInfo taskGroupInfo : searchGroupInfo) {
                    if (TextUtils.isEmpty(searchWhere))
                        searchWhere += " (";
                    else
                        searchWhere += " or ";
                    // Only single quotes are escaped. A % or _ typed into the search text still
                    // works as a LIKE wildcard.
                    searchWhere += taskGroupInfo.f_filedname + " like '%" + escapedSearchStr + "%' ";
                }

                if (!TextUtils.isEmpty(searchWhere))
                    searchWhere += " )";

                if (whereCaseStr != null && whereCaseStr.length() != 0)
                    whereCaseStr = whereCaseStr + " and " + searchWhere;
                else
                    whereCaseStr = searchWhere;
            }
        }

        /**
         * Same steps and clause layout as parseFilter: status groups, the "mine" and XF flags,
         * configured field values and region clauses. It ends after the region clauses and adds no
         * search clause, so a QueryBean built this way ignores any search text.
         */
        private void parseFilterBean(FilterBean filterbean, List<RegionEntity> regionEntityList, List<RegionEntity> regionFilterList) {
            if (filterbean.getSort() == FilterBean.SortInfo.DESC)
                orderBy = " order by f_createtime desc";
            else
                orderBy = " order by f_createtime asc";

            List<String> filters = filterbean.getFilters();
            StringBuffer stringBuffer = new StringBuffer();
            int count = 0;

            if (!CollectionUtil.isEmpty(filters)) {
                // One slot per filter string. Each recognised label fills the next slot in
                // placeholder order, and labels that match nothing leave their slot unused.
                whereAgrs = new String[filters.size()];

                stringBuffer.append(" (");
                for (int i = 0; i < filters.size(); i++) {
                    String filter = filters.get(i);
                    if (WDC.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "2";
                        count++;
                    } else if (YDC.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" ( f_status = 4 or f_status = ? ) or");
                        whereAgrs[count] = "3";
                        count++;
                    } else if (BCDC.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "5";
                        count++;
                    }
                }
                if (count > 0) {
                    stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length());
                    stringBuffer.append(" )");
                    stringBuffer.append(" and");
                    stringBuffer.append(" (");
                }

                boolean append = false;
                for (int i = 0; i < filters.size(); i++) {
                    String filter = filters.get(i);
                    if (YTJ.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "4";
                        count++;
                        append = true;
                    } else if (WTJ.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" (f_status <> ? and f_status <> 8 and f_status <> 9  ) or");
                        whereAgrs[count] = "4";
                        count++;
                        append = true;
                    } else if (YTB.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "8";
                        count++;
                        append = true;
                    } else if (YSH.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "9";
                        count++;
                        append = true;
                    }
                }
                if (append) {
                    if (stringBuffer.toString().endsWith("or"))
                        stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length());
                    stringBuffer.append(" ) and (");
                }

                append = false;
                for (int i = 0; i < filters.size(); i++) {
                    String filter = filters.get(i);
                    if (S.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status = ? or");
                        whereAgrs[count] = "7";
                        count++;
                        append = true;
                    } else if (F.equalsIgnoreCase(filter)) {
                        stringBuffer.append(" f_status <> ? or");
                        whereAgrs[count] = "7";
                        count++;
                        append = true;
                    }
                }
                if (append) {
                    if (stringBuffer.toString().endsWith("or"))
                        stringBuffer.delete(stringBuffer.length() - 2, stringBuffer.length());
                    stringBuffer.append(" )");
                } else if (stringBuffer.toString().endsWith("and (")) {
                    stringBuffer.delete(stringBuffer.length() - 5, stringBuffer.length());
                }

                // As in parseFilter, a buffer holding only its opening bracket means no status
                // label matched, and it is not used as a clause.
                if (!" ( )".equals(stringBuffer.toString()) && !" (".equals(stringBuffer.toString()))
                    whereCaseStr = stringBuffer.toString();

                if (!CollectionUtil.isEmpty(filters) && filters.contains(ISMY)) {
                    if (whereCaseStr == null || whereCaseStr.length() == 0)
                        whereCaseStr = (mode == 2 ? " (f_ismy = 1 or f_ismycreate = ?) " : " (f_status <> 2 or f_ismycreate = ?) ");
                    else
                        whereCaseStr += (mode == 2 ? " and (f_ismy = 1  or f_ismycreate = ?)" : " and (f_status <> 2 or f_ismycreate = ?)");
                    whereAgrs[count] = "1";
                    count++;
                }

                // XF binds "0" for f_ismycreate and is ANDed after any status or "mine" clause.
                if (!CollectionUtil.isEmpty(filters) && filters.contains(XF)) {
                    if (whereCaseStr == null || whereCaseStr.length() == 0)
                        whereCaseStr = " f_ismycreate = ? ";
                    else
                        whereCaseStr += " and f_ismycreate = ?";
                    whereAgrs[count] = "0";
                }
            }

            String configFilterStr = getConfigFilterStr(filterbean);
            if (!TextUtils.isEmpty(configFilterStr)) {

                if (whereCaseStr == null)
                    whereCaseStr = "";

                if (!TextUtils.isEmpty(whereCaseStr))
                    whereCaseStr = whereCaseStr + " and ";

                whereCaseStr = whereCaseStr + configFilterStr;
            }

            if (CollectionUtil.isNotEmpty(regionEntityList)) {
                List<RegionEntity> list = new ArrayList<>();
                for (RegionEntity child : regionEntityList) {
                    if (child.isChosen())
                        list.add(child);
                }

                // Chosen regions are matched by prefix on the constructor's column. They replace
                // whereCaseStr when nothing came before, and are otherwise appended inside "and (
                // … )".
                if (list.size() > 0) {
                    boolean addAre = false;
                    if (whereCaseStr != null && whereCaseStr.length() != 0) {
                        whereCaseStr += "and (";
                        addAre = true;
                    }
                    StringBuilder tmp = new StringBuilder();
                    for (RegionEntity region : list) {
                        tmp.append(" " + XZQDM + "  like ");
                        tmp.append(sqlString(region.getCode() + "%"));
                        tmp.append(" or");
                    }

                    tmp.delete(tmp.length() - 2, tmp.length());
                    if (addAre) {
                        whereCaseStr += tmp.toString();
                        whereCaseStr += ")";
                    } else
                        whereCaseStr = tmp.toString();
                }
            }

            if (CollectionUtil.isNotEmpty(regionFilterList)) {
                List<String> existCodes = new ArrayList<>();
                for (RegionEntity p : regionFilterList) {
                    if (CollectionUtil.isEmpty(p.getRegionEntityList())) {
                        if (p.isChosen())
                            existCodes.add(p.getCode());
                    } else {
                        for (RegionEntity c : p.getRegionEntityList()) {
                            if (c.isChosen())
                                existCodes.add(c.getCode());
                        }
                    }
                }

                // Exact f_xzqdmsys codes taken from the region filter, using the same leaf-choice
                // rule and the same appending as the prefix clause above.
                if (existCodes.size() > 0) {
                    boolean addAre = false;
                    if (whereCaseStr != null && whereCaseStr.length() != 0) {
                        whereCaseStr += "and (";
                        addAre = true;
                    }
                    StringBuilder tmp = new StringBuilder();
                    for (String region : existCodes) {
                        tmp.append(" f_xzqdmsys = ");
                        tmp.append(sqlString(region));
                        tmp.append(" or");
                    }

                    tmp.delete(tmp.length() - 2, tmp.length());
                    if (addAre) {
                        whereCaseStr += tmp.toString();
                        whereCaseStr += ")";
                    } else
                        whereCaseStr = tmp.toString();
                }
            }
        }
    }
}
