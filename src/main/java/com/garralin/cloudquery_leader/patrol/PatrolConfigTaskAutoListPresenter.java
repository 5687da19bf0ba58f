/*
 * Loads patrol task records (ConfigTaskTuban rows) from one task table through
 * ConfigTaskDataManager, twenty at a time, and hands them to PatrolConfigTaskAutoListMgr on the UI
 * thread. The list loads run on a background thread through ThreadUtil and check mgr again before
 * delivering, so clear() stops any result that is still pending. The inner QueryBean turns a
 * FilterBean, the region selections and the search text into a where clause, positional arguments
 * and an order-by. initDatas keeps the last QueryBean in mQueryBean, and getAllData and
 * getAllDataSize reuse it. The other methods count records by region code, claim records, clear
 * split marks, delete by work area and build region trees. Region lookups use the versioned region
 * database file when one exists and fall back to RegionDbManager.
 */
package com.garralin.cloudquery_leader.patrol;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.RegionMultiManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TbGstBean;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListContact;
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
 * Needs a mgr whose mContext is set, because the constructor reads resources through it. After
 * clear(), only the three background loaders expect the null fields; every other method calls
 * taskDataManager or mgr directly.
 */
public class PatrolConfigTaskAutoListPresenter implements ConfigTaskListContact {
    /**
     * Number of rows per page. Each load also compares its result size with this to decide whether
     * another page may exist.
     */
    private final static int PAGESIZE = 20;
    /**
     * One buffer shared by all calls that pass no buffer of their own. Messages from the data
     * manager build up in it across calls and threads. Several methods use a parameter or local
     * buffer of the same name instead.
     */
    private StringBuffer errorMsg = new StringBuffer();
    private PatrolConfigTaskAutoListMgr mgr;
    private ConfigTaskDataManager taskDataManager;

    private String jhid;
    private String xsrwid;

    private boolean showImportant;
    private String tableName;
    private String dbVersion;
    private String dbPath;
    /**
     * The value 2 switches the "my records" conditions to f_ismy. Any other value uses the
     * f_status <> 2 condition.
     */
    private int mode;//任务模式

    /**
     * Columns matched against the search text. Each one's f_filedname gets a LIKE '%text%' term in
     * QueryBean.
     */
    private List<TaskGroupInfo> searchGroupInfos;
    /**
     * These labels are read from string resources in the constructor. parseFilter compares each
     * FilterBean filter entry with them, ignoring case, to choose a status condition.
     */
    private String WDC;
    private String YDC;
    private String BCDC;
    private String WTJ;
    private String YTJ;
    private String YTB;
    private String approvedFilterLabel;
    private String rejectedFilterLabel;
    private String ISMY;
    private String XF;

    /**
     * Last filtered query built by initDatas. It stays null until a filtered initDatas has run, so
     * getAllData returns null and getAllDataSize returns 0 before that.
     */
    private QueryBean mQueryBean;
    /**
     * Column used for region-code prefix matches. The constructor picks f_xzqdmsys when the field
     * list has it, otherwise f_xzqdm.
     */
    private String XZQDM;

    public PatrolConfigTaskAutoListPresenter(PatrolConfigTaskAutoListMgr mgr, String jhid, String xsrwid, boolean showImportant, int mode, String dbPath, String patrolTableName, String patrolDBVersion, List<TaskGroupInfo> searchGroupInfos, List<TaskField> fields) {
        this.mgr = mgr;
        this.jhid = jhid;
        this.xsrwid = xsrwid;
        this.showImportant = showImportant;
        this.tableName = patrolTableName;
        this.dbVersion = patrolDBVersion;
        this.dbPath = dbPath;
        this.mode = mode;
        this.searchGroupInfos = searchGroupInfos;
        // The data manager is bound to this database path, table and field list, and every query
        // in this class goes through it.
        taskDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mgr.mContext, dbPath, patrolTableName, fields);
        WDC = mgr.mContext.getResources().getString(R.string.wdc);
        YDC = mgr.mContext.getResources().getString(R.string.ydc);
        BCDC = mgr.mContext.getResources().getString(R.string.bcdc);
        WTJ = mgr.mContext.getResources().getString(R.string.wtj);
        YTJ = mgr.mContext.getResources().getString(R.string.ytj);
        YTB = mgr.mContext.getResources().getString(R.string.ytb);
        approvedFilterLabel = mgr.mContext.getResources().getString(R.string.s);
        rejectedFilterLabel = mgr.mContext.getResources().getString(R.string.f);
        ISMY = mgr.mContext.getResources().getString(R.string.str_task_filter_my);
        XF = mgr.mContext.getResources().getString(R.string.str_task_filter_xf);
        // Default column name. The loop below replaces it as soon as it finds an f_xzqdmsys field,
        // and the break stops the scan there.
        XZQDM = "f_xzqdm";
        for(TaskField field : fields){
            if("f_xzqdmsys".equals(field.f_fieldname)){
                XZQDM = "f_xzqdmsys";
                break;
            }
        }
    }

    /**
     * Drops both collaborators. The background runnables copy these into locals and quit when they
     * find null; synchronous methods must not be called after this.
     */
    public void clear() {
        mgr =null;
        taskDataManager = null;
    }

    /**
     * Runs the stored query again with an empty limit clause, so it returns every matching row
     * rather than one page.
     */
    public List<ConfigTaskTuban> getAllData() {
        if(mQueryBean!=null)
        {
            return taskDataManager.selectDatas(mQueryBean.whereCaseStr, mQueryBean.whereAgrs,mQueryBean.orderBy,"", errorMsg);
        }
        return null;
    }

    /**
     * Counts rows with the same where clause and arguments as getAllData, without the order-by.
     */
    public int getAllDataSize() {
        if(mQueryBean!=null)
        {
            return taskDataManager.selectDatasSize(mQueryBean.whereCaseStr, mQueryBean.whereAgrs);
        }
        return 0;
    }

    @Override
    public void initDatas(final String searchStr, final FilterBean filterBean) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Raw SQL used only on the unfiltered path. For a table named T it reads "select *
                // from T Limit 20 offset 0".
                String d = "select * from " + tableName + " Limit " + PAGESIZE + " offset " + 0;
                List<ConfigTaskTuban> tubans = null;
                int size = 0;
                // Copies the fields into locals so that a clear() on another thread during the
                // queries cannot null them halfway through this run.
                final PatrolConfigTaskAutoListMgr listMgr = mgr;
                final ConfigTaskDataManager dataManager = taskDataManager;
                if (listMgr == null || dataManager == null) {
                    return;
                }
                QueryBean queryBean = null;
                if (filterBean == null) {
                    tubans = dataManager.selectDatas(d, errorMsg);
                } else {
                    if (android.text.TextUtils.isEmpty(searchStr)) {
                        // The three-argument constructor passes null groups and search text, so
                        // parseFilter adds no search clause.
                        queryBean = new QueryBean(filterBean, listMgr.getRegionEntityList(), listMgr.getRegionFilterList());
                    } else {
                        queryBean = new QueryBean(filterBean, listMgr.getRegionEntityList(), listMgr.getRegionFilterList(), searchGroupInfos, searchStr);
                    }
                    tubans = dataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy, "Limit " + PAGESIZE + " offset " + 0, errorMsg);
                    // Stored only after the page query, so getAllData keeps using the previous
                    // query until this load reaches this point.
                    mQueryBean = queryBean;
                    size = dataManager.selectDatasSize(queryBean.whereCaseStr, queryBean.whereAgrs);
                }
                // Checked again after the queries, which can take a while, so no UI work is posted
                // once clear() has run.
                if (mgr == null) {
                    return;
                }
                final int finalSize = size;
                final List<ConfigTaskTuban> finalTuben = tubans;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked a third time on the UI thread, because clear() may run between
                        // the post and its execution.
                        if (mgr == null) {
                            return;
                        }

                        mgr.refreshFilterTips(finalSize);
                        // The third argument says whether more pages may follow, and it is true
                        // only for a full page. For example, 20 rows give true and 19 give false;
                        // a table with exactly 20 matches still gives true, and the next loadMore
                        // returns empty.
                        mgr.setRecyclerDatas(finalTuben, true, CollectionUtil.isNotEmpty(finalTuben) && finalTuben.size() >= PAGESIZE);
                    }
                });
            }
        });
    }

    @Override
    public void loadMoreDatas(final ConfigTaskInfo configTaskInfo, final String searchStr, final List<ConfigTaskTuban> oldDatas, final FilterBean filterBean) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final PatrolConfigTaskAutoListMgr listMgr = mgr;
                final ConfigTaskDataManager dataManager = taskDataManager;
                if (listMgr == null || dataManager == null) {
                    return;
                }
                // With no old list there is nothing to offset from. A "no more" result with null
                // data is posted only when the region list is empty; otherwise the method returns
                // with no callback.
                if (oldDatas == null) {
                    if (CollectionUtil.isEmpty(listMgr.getRegionEntityList())) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mgr == null) {
                                    return;
                                }
                                mgr.onLoadMoreResult(false, null);
                            }
                        });
                    }
                    return;
                }
                List<ConfigTaskTuban> tubans = null;
                if (filterBean == null) {
                    // The unfiltered path passes null where, arguments and order-by, so only the
                    // limit clause comes from here.
                    tubans = dataManager.selectDatas(null, null, null, "Limit " + PAGESIZE + " offset " + oldDatas.size(), errorMsg);
                } else {
                    QueryBean queryBean = new QueryBean(filterBean, listMgr.getRegionEntityList(), listMgr.getRegionFilterList(), searchGroupInfos, searchStr);
                    tubans = dataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy, "Limit " + PAGESIZE + " offset " + oldDatas.size(), errorMsg);
                }
                if (mgr == null) {
                    return;
                }
                final List<ConfigTaskTuban> finalTuben = tubans;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mgr == null) {
                            return;
                        }
                        // Unlike the first-page loads, this uses == PAGESIZE, so more pages are
                        // expected only when exactly 20 rows came back.
                        mgr.onLoadMoreResult(CollectionUtil.isNotEmpty(finalTuben) && finalTuben.size() == PAGESIZE, finalTuben);
                    }
                });
            }
        });
    }

    @Override
    public void searchDatas(ConfigTaskInfo configTaskInfo, final String searchStr, final FilterBean filterBean) {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Same unfiltered first-page SQL as initDatas, used only when filterBean is null.
                String d = "select * from " + tableName + " Limit " + PAGESIZE + " offset " + 0;
                List<ConfigTaskTuban> tubans = null;
                final PatrolConfigTaskAutoListMgr listMgr = mgr;
                final ConfigTaskDataManager dataManager = taskDataManager;
                if (listMgr == null || dataManager == null) {
                    return;
                }
                QueryBean queryBean = null;
                if (filterBean == null) {
                    tubans = dataManager.selectDatas(d, errorMsg);
                } else {
                    queryBean = new QueryBean(filterBean,listMgr.getRegionEntityList(), listMgr.getRegionFilterList(), searchGroupInfos, searchStr);
                    tubans = dataManager.selectDatas(queryBean.whereCaseStr, queryBean.whereAgrs, queryBean.orderBy, "Limit " + PAGESIZE + " offset " + 0, errorMsg);
                }
                if (mgr == null) {
                    return;
                }
                final List<ConfigTaskTuban> finalTuben = tubans;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mgr == null) {
                            return;
                        }
                        mgr.setRecyclerDatas(finalTuben, true, CollectionUtil.isNotEmpty(finalTuben) && finalTuben.size() >= PAGESIZE);
                    }
                });
            }
        });
    }

    @Override
    public void receiveTubanList(List<ConfigTaskTuban> tubans) {
        for (ConfigTaskTuban tuban : tubans) {
            String id = "";
            boolean hasIsMy = false;
            int isMy = 0;
            int isMyCreate = 0;
            // When a name appears more than once, the last matching field wins for id, isMy and
            // isMyCreate.
            for (TaskField field : tuban.getTaskFields()) {
                if ("f_id".equals(field.f_fieldname)) {
                    id = (String) field.getValue();
                }
                if ("f_ismy".equals(field.f_fieldname)) {
                    isMy = (Integer) field.getValue();
                    hasIsMy = true;
                }
                if ("f_ismycreate".equals(field.f_fieldname)) {
                    isMyCreate = (Integer) field.getValue();
                }
            }
            //既不是我的也不是本人创建的图斑，领取后标记为我的
            if (hasIsMy && isMy == 0 && isMyCreate == 0) {
                for (TaskField field : tuban.getTaskFields()) {
                    if ("f_ismy".equals(field.f_fieldname)) {
                        field.setValue(1);
                    }
                }
                // Updates by f_id. If the record had no f_id field, id stays "" and the update is
                // keyed on an empty id.
                taskDataManager.updateData(tuban, " f_id =? ", new String[]{id});
            }
        }
        // Called on the caller's thread once every record is processed, including when the list is
        // empty.
        mgr.receiveFinished();
    }


    public List<String> selectFIds() {
        // Reads only the f_id column of every row in the task table.
        return taskDataManager.selectFIds("select f_id from " + tableName, errorMsg);
    }

    /**
     * For each parent id with no remaining child rows, clears the split mark on the parent rows
     * whose column xzqdmfName equals that id. Returns true if at least one mark was cleared.
     */
    public boolean dealSplitTuban(Set<String> splitParentId, String xzqdmfName) {
        boolean needChangeDstatus = false;
        parentLoop:
        for (String parentid : splitParentId) {
            // In LIKE, '_' matches exactly one character, so this finds values longer than the
            // parent id that start with it. For example, parent "A1" matches "A12" and "A1-3" but
            // not "A1" itself.
            String str = xzqdmfName + " like '" + parentid + "_%'";
            int size = taskDataManager.selectDatasSize(str, null);
            if (size == 0) {
                //子图斑已经不存在，清除父图斑的已分割标记
                String sql = "select * from " + tableName + " where " + xzqdmfName + " = '" + parentid + "'";
                List<ConfigTaskTuban> tubans = taskDataManager.selectDatas(sql, errorMsg);
                if (CollectionUtil.isNotEmpty(tubans)) {
                    for (ConfigTaskTuban tuban : tubans) {
                        int count = 0;
                        String id = "";
                        List<TaskField> fields = tuban.getTaskFields();
                        // The scan stops once both f_id and the split-mark field have been seen,
                        // in either order.
                        for (TaskField field : fields) {
                            if ("f_id".equals(field.f_fieldname)) {
                                id = String.valueOf(field.getValue());
                                count++;
                            }
                            // Fields are found by alias here, not by column name.
                            if ("已分割".equals(field.f_alias)) {
                                // A mark other than "1" jumps to the next parent id. That skips
                                // this row's update and any later rows with the same parent value.
                                if (!"1".equals(String.valueOf(field.getValue()))) {
                                    //未分割，跳过该父图斑编号
                                    continue parentLoop;
                                }
                                field.setValue("");
                                count++;
                                needChangeDstatus = true;
                            }
                            // count reaches 2 only after both f_id and the mark are found;
                            // otherwise the scan runs to the end of the field list.
                            if (count == 2) {
                                break;
                            }
                        }
                        // Writes the cleared mark back, keyed on the f_id string read above.
                        taskDataManager.updateData(tuban, " f_id =? ", new String[]{id});
                    }
                }
            }
        }
        return needChangeDstatus;
    }

    @Override
    public boolean deleteConfigTaskTuban(ConfigTaskTuban configTaskTuban,StringBuffer errorMsg) {
        String id = null;
        if (configTaskTuban != null && configTaskTuban.getTaskFields() != null) {
            for (TaskField field : configTaskTuban.getTaskFields()) {
                if (field.f_fieldname.equals("f_id")) {
                    id = String.valueOf(field.getValue());
                    break;
                }
            }
        } else {
            errorMsg.append("需要删除的图斑为NULL!");
            return false;
        }
        if (id != null) {
            // The false flag is passed through to the data manager unchanged.
            taskDataManager.deleteDataCascadeById(id, false);
            return true;
        }
        errorMsg.append("需要删除的图斑id为NULL!");
        return false;
    }

    /**
     * Deletes every record whose region column belongs to the given work area. It returns false
     * only for a null id and true after any delete.
     */
    public boolean deleteTubenByWorkAreaId(String workAreaId,StringBuffer  errorMsg) {
        if (workAreaId == null) {
            errorMsg.append("需要删除的作业区id为NULL!");
            return false;
        }
        //删除图斑，完整行政区代码（村级）为12位，较短的作业区id按前缀匹配
        if (workAreaId.length() < 12) {
            // Prefix match through SQLite substr, which starts at 1. For example, "110105" (6
            // characters) compares the first 6 characters of the region column with '110105'.
            taskDataManager.deleteData("substr("+XZQDM+",1," + workAreaId.length() + ") = ?", new String[]{workAreaId});
        } else {
            // An id of 12 characters or more must equal the whole column value.
            taskDataManager.deleteData(XZQDM+" = ?", new String[]{workAreaId});
        }
        return true;
    }

    /**
     * Builds a region tree. It gathers codes from the table (when fromSys is true) and from
     * workAreaList, resolves each code to a RegionEntity, adds all ancestors and, for levels 1 and
     * 2, descendants, then links them through parseRegionTree. Returns null when no code or no
     * region was found.
     */
    public List<RegionEntity> getRegionList(List<String> workAreaList, boolean fromSys) {

        List<String> codeList = new ArrayList<>();
        StringBuffer errorMsg = new StringBuffer();
        if (fromSys) {
            // Fills codeList with the distinct values of the region column from the task table;
            // the manager does the filtering.
            taskDataManager.selectXzqdmList(codeList, XZQDM, errorMsg);
        }

        if (CollectionUtil.isNotEmpty(workAreaList)) {
            for (String code : workAreaList) {
                if (code.length() > 6) {
                    // Work-area codes are cut to their first 6 characters, so "110105001" becomes
                    // "110105" and is added only if not already present.
                    code = code.substring(0, 6);
                }
                if (!codeList.contains(code)) {
                    codeList.add(code);
                }

            }
        }

        if (CollectionUtil.isNotEmpty(codeList)) {
            List<RegionEntity> regionEntityList = new ArrayList<>();
            List<RegionEntity> regionTree = new ArrayList<>();
            for (String code : codeList) {
                if(TextUtils.isEmpty(code))
                {
                    continue;
                }
                //根据代码查询行政区
                RegionEntity region = null;
                // Prefers the region database for dbVersion, but only when that file exists under
                // PubDef.REGION_DIR_NAME. The same test comes before every lookup in this method.
                if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists()) {
                    region = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionByCode(code, errorMsg);
                }
                if (region == null) {
                    region = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(code, errorMsg);
                }

                // Uses List.contains, so duplicates are removed according to RegionEntity.equals.
                if (region != null&&!regionEntityList.contains(region)) {
                    regionEntityList.add(region);
                }
            }
            //按照地区级别大小，从小到大排序
            Collections.sort(regionEntityList, new Comparator<RegionEntity>() {
                @Override
                public int compare(RegionEntity o1, RegionEntity o2) {
                    // Subtracting levels is enough because levels are small non-negative ints that
                    // cannot overflow.
                    return o1.getLevel() - o2.getLevel();
                }
            });
            // Membership in regionTree is tested by code, because the same region can come back
            // from different lookups as different objects.
            for (RegionEntity regionEntity : regionEntityList) {
                boolean hasExist = false;
                for (RegionEntity r : regionTree) {
                    if (r.getCode().equals(regionEntity.getCode())) {
                        hasExist = true;
                        break;
                    }
                }
                if (hasExist) {
                    continue;
                }

                regionTree.add(regionEntity);
                String pcode = regionEntity.getPcode();
                RegionEntity region;
                //逐级查找所有父级
                do {
                    region = null;
                    if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists()) {
                        region = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionByCode(pcode, errorMsg);
                    }
                    if (region == null) {
                        region = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionByCode(pcode, errorMsg);
                    }
                    if (region != null) {
                        boolean hasExist1 = false;
                        for (RegionEntity r : regionTree) {
                            if (r.getCode().equals(region.getCode())) {
                                hasExist1 = true;
                                break;
                            }
                        }
                        if (!hasExist1) {
                            regionTree.add(region);
                            pcode = region.getPcode();
                        } else {
                            // Once a parent is already in the tree, its own ancestors were added
                            // earlier. Setting pcode to "0" makes the next lookup ask for code "0"
                            // instead of climbing again.
                            pcode = "0";
                        }
                    }
                } while (region != null);
                //查询所有子级,省级:查询省级以及子级以及子子级, 市级:查询市级的子级
                if (regionEntity.getLevel() < 3) {
                    if (regionEntity.getLevel() == 1) {
                        List<RegionEntity> regionChildren = null;
                        if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists()) {
                            regionChildren = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionListByPCode(regionEntity.getCode(), errorMsg);
                        }
                        if (regionChildren == null) {
                            regionChildren = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionListByPCode(regionEntity.getCode(), errorMsg);
                        }

                        if (CollectionUtil.isNotEmpty(regionChildren)) {
                            for (RegionEntity child : regionChildren) {
                                if (child != null) {
                                    boolean hasExist2 = false;
                                    for (RegionEntity r : regionTree) {
                                        if (r.getCode().equals(child.getCode())) {
                                            hasExist2 = true;
                                            break;
                                        }
                                    }
                                    if (!hasExist2) {
                                        regionTree.add(child);
                                        // Grandchildren are fetched only for children that were
                                        // newly added here and are at level 2.
                                        if (child.getLevel() == 2) {
                                            //查询子子级，即县级
                                            List<RegionEntity> regionChildren2 = null;
                                            if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists()) {
                                                regionChildren2 = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionListByPCode(child.getCode(), errorMsg);
                                            }
                                            if (regionChildren2 == null) {
                                                regionChildren2 = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionListByPCode(child.getCode(), errorMsg);
                                            }

                                            if (CollectionUtil.isNotEmpty(regionChildren2)) {
                                                for (RegionEntity r : regionChildren2) {
                                                    if (r != null) {
                                                        boolean hasExist3 = false;
                                                        for (RegionEntity c : regionTree) {
                                                            if (c.getCode().equals(r.getCode())) {
                                                                hasExist3 = true;
                                                                break;
                                                            }
                                                        }
                                                        if (!hasExist3) {
                                                            regionTree.add(r);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else if (regionEntity.getLevel() == 2) {
                        //查询对应的子级
                        List<RegionEntity> regionChildren = null;
                        if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME + File.separator + dbVersion + ".db").exists()) {
                            regionChildren = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionListByPCode(regionEntity.getCode(), errorMsg);
                        }
                        if (regionChildren == null) {
                            regionChildren = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionListByPCode(regionEntity.getCode(), errorMsg);
                        }

                        if (CollectionUtil.isNotEmpty(regionChildren)) {
                            for (RegionEntity child : regionChildren) {
                                if (child != null) {
                                    boolean hasExist2 = false;
                                    for (RegionEntity r : regionTree) {
                                        if (r.getCode().equals(child.getCode())) {
                                            hasExist2 = true;
                                            break;
                                        }
                                    }
                                    if (!hasExist2) {
                                        regionTree.add(child);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Only entries whose code links back to a root with pcode "-1" end up in the result;
            // see parseRegionTree.
            if (CollectionUtil.isNotEmpty(regionTree)) {
                return parseRegionTree(regionTree);
            }
        }
        return null;
    }

    @Override
    public int getMyTubanSize(){
        if(mode == 2){
            return taskDataManager.selectMyDatasSize();
        }else {
            return taskDataManager.selectDatasSize(" f_ismycreate = 1 or f_status <> 2", null);
        }
    }

    @Override
    public List<TaskField> getNoValueFields() {
        Map<ConfigTaskInfo, List<TaskField>> configInfos = ParserConfigTaskManager.getInstance().getConfigInfos(dbPath);
        if (configInfos != null && configInfos.size() > 0) {
            Iterator<ConfigTaskInfo> iterator = configInfos.keySet().iterator();
            if (iterator.hasNext()) {
                return configInfos.get(iterator.next());
            }
        }
        return null;
    }

    /**
     * Counts "my" records under a region-code prefix, narrowed to the chosen region codes. An
     * entity with no children adds its own code if chosen. An entity with children adds only its
     * chosen children and ignores its own flag.
     */
    public int getMyTubanSizeByXzqdm(String xzqdm, List<RegionEntity> regionEntityList){
        StringBuilder sb = new StringBuilder();
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            List<String> chooseCodes = new ArrayList<>();
            for (RegionEntity entity : regionEntityList) {
                if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if (entity.isChosen()) chooseCodes.add(entity.getCode());
                } else {
                    for (RegionEntity child : entity.getRegionEntityList()) {
                        if (child.isChosen()) chooseCodes.add(child.getCode());
                    }
                }
            }

            // Builds a list such as " f_xzqdmsys = 110105 or f_xzqdmsys = 110106 or" and deletes
            // the last two characters, which leaves a trailing space. Codes go in unquoted.
            if (chooseCodes.size() > 0) {
                for (String s : chooseCodes) {
                    sb.append(" f_xzqdmsys = ");
                    sb.append(s);
                    sb.append(" or");
                }
                sb.delete(sb.length() - 2, sb.length());
            }

        }
        String whereCaseStr = "";
        String andCaseStr = "";
        if(sb.length()>0){
            andCaseStr = " and";
            andCaseStr += " ( " + sb.toString() + " ) ";
            sb.delete(0, sb.length());
        }
        int total=-1;
        // In mode 2 the count uses f_ismy. total stays -1, and the second query runs, when mode is
        // not 2 or when the first count itself came back as -1.
        if(mode == 2){
            // 我的
            whereCaseStr = " (f_ismycreate = 1 or f_ismy = 1) and " + XZQDM + " like '" + xzqdm + "%'" + andCaseStr;
            total = taskDataManager.selectDatasSize(whereCaseStr, null);
        }
        if(total==-1){
            // The xzqdm prefix is quoted into the LIKE, so "4401" matches every value that starts
            // with 4401.
            whereCaseStr = " (f_ismycreate = 1 or f_status <> 2) and " + XZQDM + " like '" + xzqdm + "%'" + andCaseStr;
            total = taskDataManager.selectDatasSize(whereCaseStr, null);
        }
        return total;
    }

    @Override
    public int getXfTubanSize() {
        // Delegates to the data manager's own XF count.
        return taskDataManager.selectXfDatasSize();
    }

    @Override
    public int getTubanSize() {
        // Count with no condition from this class.
        return taskDataManager.selectDatasSize();
    }

    public int getTubanSizeByJhxs(boolean important) {
        // Counts records of this plan and patrol task, split by the important flag passed in
        // rather than by showImportant.
        String whereCaseStr = " (f_jhid = '" + jhid + "' and f_xsrwid = '" + xsrwid + "' and " + (important ? "f_sfzdsx = 1" : "f_sfzdsx <> 1") + ")";
        return taskDataManager.selectDatasSize(whereCaseStr, null);
    }

    /**
     * Counts all records under the prefix. When region entities are chosen, it ANDs an f_xzqdmsys
     * equality list built the same way as in getMyTubanSizeByXzqdm. That list always uses
     * f_xzqdmsys, even when XZQDM is f_xzqdm.
     */
    public int getTubanSizeByXzqdm(String xzqdm, List<RegionEntity> regionEntityList) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            List<String> chooseCodes = new ArrayList<>();
            for (RegionEntity entity : regionEntityList) {
                if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if (entity.isChosen()) chooseCodes.add(entity.getCode());
                } else {
                    for (RegionEntity child : entity.getRegionEntityList()) {
                        if (child.isChosen()) chooseCodes.add(child.getCode());
                    }
                }
            }

            if (chooseCodes.size() > 0) {
                for (String s : chooseCodes) {
                    sb.append(" f_xzqdmsys = ");
                    sb.append(s);
                    sb.append(" or");
                }
                sb.delete(sb.length() - 2, sb.length());
            }

        }
        String whereCaseStr = XZQDM + " like '" + xzqdm + "%'";
        if(sb.length() > 0){
            whereCaseStr += " and ( " + sb.toString() + " ) ";
        }
        return taskDataManager.selectDatasSize(whereCaseStr, null);
    }

    /**
     * Same region narrowing as getTubanSizeByXzqdm, restricted to f_status 4 or 5.
     */
    public int getsubmitTubanSizeByXzqdm(String xzqdm, List<RegionEntity> regionEntityList) {
        StringBuilder sb = new StringBuilder();
        if (CollectionUtil.isNotEmpty(regionEntityList)) {
            List<String> chooseCodes = new ArrayList<>();
            for (RegionEntity entity : regionEntityList) {
                if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                    if (entity.isChosen()) chooseCodes.add(entity.getCode());
                } else {
                    for (RegionEntity child : entity.getRegionEntityList()) {
                        if (child.isChosen()) chooseCodes.add(child.getCode());
                    }
                }
            }

            if (chooseCodes.size() > 0) {
                for (String s : chooseCodes) {
                    sb.append(" f_xzqdmsys = ");
                    sb.append(s);
                    sb.append(" or");
                }
                sb.delete(sb.length() - 2, sb.length());
            }

        }
        String whereCaseStr = "";
        String andCaseStr = "";
        if (sb.length() > 0) {
            andCaseStr = " and";
            andCaseStr += " ( " + sb.toString() + " ) ";
            sb.delete(0, sb.length());
        }

        whereCaseStr += " (f_status = 4 or f_status = 5) and " + XZQDM + " like '" + xzqdm + "%'" + andCaseStr;
        return taskDataManager.selectDatasSize(whereCaseStr, null);
    }

    public List<ConfigTaskTuban> getLocalCreateTuban(StringBuffer errorMsg) {
        // Raw select of every locally created row, with no paging.
        String sql = "select * from " + tableName + " where f_ismycreate  = 1 ";
        return taskDataManager.selectDatas(sql, errorMsg);
    }

    public boolean alterFieldXzqdmsys(StringBuffer errorMsg) {
        // Passes the data manager's result straight through; the if adds no other behaviour.
        if (!taskDataManager.alterFieldXzqdmsys(errorMsg)) {
            return false;
        }
        return true;
    }

    public boolean updateXzqdmsys(String f_id, String f_xzqdm, StringBuffer errorMsg) {
        // Returns whatever the data manager reports for this single-record update.
        if (!taskDataManager.updateXzqdmsys(f_id, f_xzqdm, errorMsg)) {
            return false;
        }
        return true;
    }

    public boolean updateXzqdmsysByTbbh(StringBuffer errorMsg) {
        // Returns whatever the data manager reports for this bulk update.
        if (!taskDataManager.updateXzqdmsysByTbbh(errorMsg)) {
            return false;
        }
        return true;
    }

    /**
     * Fills regionFilters in place with a two-level filter tree: parent district nodes whose
     * children are chosen leaf codes. The caller must pass a non-null list to see the result,
     * because a new list made here for null never reaches the caller.
     */
    public void getRegionFilterList(List<RegionEntity> regionFilters,String codebbh,int tbbhlevel,List<RegionEntity> regionEntityList){
        if(regionFilters==null)
        {
            regionFilters = new ArrayList<>();
        }else {
            regionFilters.clear();
        }
        //查询所有要过滤的所有行政区
        Map<String, List<RegionEntity>> districts = new HashMap<>();
        List<String> codeList = new ArrayList<>();
        StringBuffer errorMsg = new StringBuffer();
        // Level 5 keeps codes from regionEntityList that contain codebbh anywhere, not only as a
        // prefix, with duplicates removed.
        if(tbbhlevel==5){
            for(RegionEntity r : regionEntityList){
                if(!TextUtils.isEmpty(r.getCode())&&r.getCode().contains(codebbh)) {
                    if (!codeList.contains(r.getCode())) {
                        codeList.add(r.getCode());
                    }
                }
            }
        }else if(tbbhlevel==4){
            for(RegionEntity r : regionEntityList){
                if(!TextUtils.isEmpty(r.getCode())&&r.getCode().contains(codebbh))
                {
                    List<RegionEntity> datas = new ArrayList<>();
                    districts.put(r.getCode(), datas);
                }
            }
        }else{
            // Other levels ask the data manager for f_xzqdmsys values selected by codebbh.
            taskDataManager.selectXzqdmSysList(codeList,codebbh,errorMsg);
        }

        if(CollectionUtil.isNotEmpty(codeList) || !districts.isEmpty()) {
            // Numbers placeholder village names. The first empty code gets no suffix, the second
            // gets "2", the third "3", and so on.
            int otherVillageCount = 1;
            for (String dbcode : codeList) {
                RegionEntity dbRegionEntity = new RegionEntity();
                dbRegionEntity.setChosen(true);
                dbRegionEntity.setCode(dbcode);

                String pcode =null;
                String dbname = null;

                //1.获取当前行政区的名称
                if (TextUtils.isEmpty(dbcode) || "null".equals(dbcode)) {
                    dbname = "其他村";
                    pcode = "0";
                    if (otherVillageCount > 1) {
                        dbname += otherVillageCount;
                    }
                    otherVillageCount++;
                }else{
                    //如果有设置行政区版本, 则从目录下查询
                    if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME+File.separator+dbVersion + ".db").exists()) {
                        dbname = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionNameByCode(dbcode, errorMsg);
                    }
                    if (TextUtils.isEmpty(dbname)) {
                        dbname = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(dbcode, errorMsg);
                    }
                    // If neither region database knows the code, the code itself is used as the
                    // display name.
                    if (TextUtils.isEmpty(dbname)) {
                        dbname = dbcode;
                    }
                    //2.查询当前行政区的上级PCode
                    if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME+File.separator+dbVersion + ".db").exists()) {
                        pcode = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getPCode(dbcode, errorMsg);
                    }
                    if (TextUtils.isEmpty(pcode)) {
                        pcode = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getPCode(dbcode, errorMsg);
                    }

                }
                dbRegionEntity.setName(dbname);
                // Codes with no known parent are grouped under "0".
                if (TextUtils.isEmpty(pcode)) {
                    pcode = "0";
                }
                if(districts.containsKey(pcode))
                {
                    districts.get(pcode).add(dbRegionEntity);
                }else{
                    List<RegionEntity> datas = new ArrayList<>();
                    datas.add(dbRegionEntity);
                    districts.put(pcode, datas);
                }
            }
            //生成上级区域节点及其名称
            int otherTownCount = 1;
            Set<Map.Entry<String,List<RegionEntity>>> set = districts.entrySet();
            Iterator<Map.Entry<String,List<RegionEntity>>> it = set.iterator();
            // districts is a HashMap, so district nodes come out in hash order, not in code or
            // name order.
            while(it.hasNext())
            {
                Map.Entry<String,List<RegionEntity>> entry = it.next();
                String name = "";
                RegionEntity districtEntity = new RegionEntity();
                districtEntity.setChosen(true);
                districtEntity.setCode(entry.getKey());
                if (!TextUtils.isEmpty(dbVersion) && new File(PubDef.REGION_DIR_NAME+File.separator+dbVersion + ".db").exists()) {
                    name = RegionMultiManagerFactory.getRegionMultiManagerByVersion(dbVersion).getRegionNameByCode(entry.getKey(), errorMsg);
                }
                if (TextUtils.isEmpty(name)) {
                    name = RegionDbManager.getInstance(mgr.mContext.getApplicationContext()).getRegionNameByCode(entry.getKey(), errorMsg);
                }
                // Any group key with no name in either database gets a numbered placeholder,
                // including "0" and level-4 keys that are unknown.
                if(TextUtils.isEmpty(name)){
                    name = "其他乡镇";
                    if(otherTownCount>1)
                    {
                        name+=otherTownCount;
                    }
                    otherTownCount++;
                }
                districtEntity.setName(name);
                districtEntity.setRegionEntityList(entry.getValue());
                regionFilters.add(districtEntity);
            }
        }
    }

    /**
     * Holds one query: a where fragment with ? placeholders, the values for those placeholders in
     * order, and an order-by on f_createtime. The constructor fills all three once through
     * parseFilter and they are not changed afterwards.
     */
    private class QueryBean{
        private String whereCaseStr;
        private String[] whereAgrs;
        private String orderBy;
        public QueryBean(FilterBean filterBean,List<RegionEntity> regionEntityList,List<RegionEntity> chosedRegions){
            parseFilter(filterBean,regionEntityList,chosedRegions,null,null);
        }
        public QueryBean(FilterBean filterBean,List<RegionEntity> regionEntityList,List<RegionEntity> chosedRegions,List<TaskGroupInfo> groupInfos,String searchStr){
            parseFilter(filterBean,regionEntityList,chosedRegions,groupInfos,searchStr);
        }

        /**
         * 获取配置任务的过滤条件
         */
        private String getConfigFilterStr(FilterBean filterBean){
            // Builds the condition for the configured field filters. Values chosen within one
            // field are ORed, separate fields are ANDed. Returns null when no entity has a
            // selection.
            if(filterBean==null)
            {
                return null;
            }

            if(filterBean.getFieldEntityList()==null||filterBean.getFieldEntityList().size()==0)
            {
                return null;
            }
            List<FilterFieldEntity> list = filterBean.getFieldEntityList();
            boolean needFilter = false;
            if(list!=null&&list.size()>0){
                for(FilterFieldEntity entity : list) {
                    if (entity.getSelValues() != null && entity.getSelValues().size() > 0) {
                        needFilter = true;
                    }
                }
            }

            if(!needFilter)
            {
                return null;
            }

            String str = "";
            for(FilterFieldEntity entity : list){
                String field = "";
                if(entity.getSelValues()!=null&&entity.getSelValues().size()>0){
                    String valueStr = "";
                    for(EnumDomain domain : entity.getSelValues()){
                        if(TextUtils.isEmpty(valueStr)){
                            valueStr += " (";
                        }else{
                            valueStr += " or ";
                        }
                        String fieldName = entity.getGroupInfo().f_filedname;
                        String value = domain.f_code;
                        // Matches the code as the whole value or as one item of an '&'-joined
                        // list. For example, "03" matches "03", "03&05", "01&03" and "01&03&05",
                        // but not "030".
                        valueStr += " ("+fieldName+" like '"+value+"' or "+fieldName+" like '"+value+"&%' or "+fieldName+" like '%&"+value+"' or "+fieldName+" like '%&"+value+"&%') ";
                    }
                    valueStr+= " ) ";
                    field = valueStr;
                }
                // "and" goes only between non-empty parts, so entities with no selection leave no
                // dangling operator.
                if(!TextUtils.isEmpty(str)&&!TextUtils.isEmpty(field))
                {
                    str+=" and ";
                }
                str+=field;
            }
            return str;
        }

        /**
         * Puts the where clause together in a fixed order: status groups, "my"/XF flags,
         * configured field filters, region prefixes, chosen region codes, search text, and finally
         * the plan and task restriction, which is always added.
         */
        private void parseFilter(FilterBean filterBean,List<RegionEntity> regionEntityList,List<RegionEntity> chosedRegions,List<TaskGroupInfo> groupInfos,String searchStr){
            //排序
            orderBy = " order by f_createtime"+(filterBean.getSort() == FilterBean.SortInfo.DESC ? " desc"
                    : " asc");
            // Status labels fall into three groups. Labels within a group are ORed and the groups
            // are ANDed. For example, [WDC, YTJ] gives " ( f_status = ?  ) and ( f_status = ?  ) "
            // with arguments ["2","4"].
            List<String> filters = filterBean.getFilters();
            StringBuffer sb = new StringBuffer();
            if (!CollectionUtil.isEmpty(filters)) {
                // One argument slot per filter entry. Each matched label, plus ISMY, fills the
                // next slot in order, and XF takes the slot after those. Without filters whereAgrs
                // stays null, which fits because every later condition puts its values straight
                // into the SQL.
                whereAgrs = new String[filters.size()];
                int index = 0;
                sb.append(" (");
                for (int i = 0; i < filters.size(); i++) {
                    String s = filters.get(i);
                    if (WDC.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        whereAgrs[index] = "2";
                        index++;
                    } else if (YDC.equalsIgnoreCase(s)) {
                        sb.append(" ( f_status = 4 or f_status = ? ) or");
                        whereAgrs[index] = "3";
                        index++;
                    } else if (BCDC.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        whereAgrs[index] = "5";
                        index++;
                    }
                }
                if (index > 0) {
                    // Removes the last "or", closes the first group and opens the next one.
                    sb.delete(sb.length() - 2, sb.length());
                    sb.append(" )");
                    sb.append(" and");
                    sb.append(" (");
                }

                boolean isAddCaseStr = false;
                for (int i = 0; i < filters.size(); i++) {
                    String s = filters.get(i);
                    if (YTJ.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        whereAgrs[index] = "4";
                        index++;
                        isAddCaseStr = true;
                    } else if (WTJ.equalsIgnoreCase(s)) {
                        sb.append(" (f_status <> ? and f_status <> 8) or");
                        whereAgrs[index] = "4";
                        index++;
                        isAddCaseStr = true;
                    }else if (YTB.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        whereAgrs[index] = "8";
                        index++;
                        isAddCaseStr = true;
                    }
                }
                if (isAddCaseStr) {
                    // The endsWith test guards against trimming text that is not a trailing "or".
                    if (sb.toString().endsWith("or")) {
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" ) and (");
                }
                isAddCaseStr = false;
                for (int i = 0; i < filters.size(); i++) {
                    String s = filters.get(i);
                    if (approvedFilterLabel.equalsIgnoreCase(s)) {
                        sb.append(" f_status = ? or");
                        whereAgrs[index] = "7";
                        index++;
                        isAddCaseStr = true;
                    } else if (rejectedFilterLabel.equalsIgnoreCase(s)) {
                        sb.append(" f_status <> ? or");
                        whereAgrs[index] = "7";
                        index++;
                        isAddCaseStr = true;
                    }
                }
                if (isAddCaseStr) {
                    if (sb.toString().endsWith("or")) {
                        sb.delete(sb.length() - 2, sb.length());
                    }
                    sb.append(" )");
                } else {
                    // No label from the third group matched, so the "and (" opened for it is
                    // removed.
                    if (sb.toString().endsWith("and (")) {
                        sb.delete(sb.length() - 5, sb.length());
                    }
                }
                // These strings are what remain when no status label matched, and they are not
                // used as a clause.
                if (!" ( )".equals(sb.toString())&&!" (".equals(sb.toString())) {
                    whereCaseStr = sb.toString();
                }

                // 我的
                if (!CollectionUtil.isEmpty(filters)&&filters.contains(ISMY)) {
                    if(whereCaseStr==null||whereCaseStr.length()==0){
                        // The same ? placeholder gets "1" below. In mode 2 this matches f_ismy or
                        // locally created rows; in other modes, f_status other than 2 or locally
                        // created rows.
                        whereCaseStr = mode == 2 ? " (f_ismy = 1 or f_ismycreate = ?) " : " (f_status <> 2 or f_ismycreate = ?) ";
                    }else {
                        whereCaseStr += mode == 2 ? " and (f_ismy = 1  or f_ismycreate = ?)" : " and (f_status <> 2 or f_ismycreate = ?)";
                    }
                    whereAgrs[index] = "1";
                    index++;
                }
                if (!CollectionUtil.isEmpty(filters)&&filters.contains(XF)) {
                    if(whereCaseStr==null||whereCaseStr.length()==0){
                        whereCaseStr = " f_ismycreate = ? ";
                    }else {
                        whereCaseStr += " and f_ismycreate = ?";
                    }
                    // index is not advanced because this is the last placeholder parseFilter adds.
                    whereAgrs[index] = "0";
                }
            }


            //配置任务的过滤条件
            String taskFilterStr = getConfigFilterStr(filterBean);
            // Appended with "and" when a clause already exists, otherwise used on its own.
            if(!TextUtils.isEmpty(taskFilterStr)){
                if(whereCaseStr==null)
                {
                    whereCaseStr = "";
                }
                if(!TextUtils.isEmpty(whereCaseStr)){
                    whereCaseStr+=" and ";
                }
                whereCaseStr += taskFilterStr;
            }

            //行政区过滤,增加行政区（包括子级行政区）过滤条件
            if (CollectionUtil.isNotEmpty(regionEntityList)) {
                List<RegionEntity> chosenRegionList = new ArrayList<>();
                for (RegionEntity entity : regionEntityList) {
                    if (entity.isChosen()) chosenRegionList.add(entity);
                }
                if (chosenRegionList.size() > 0) {
                    boolean needRP = false;
                    if(whereCaseStr!=null&&whereCaseStr.length()>0) {
                        whereCaseStr += "and (";
                        needRP = true;
                    }
                    sb.delete(0,sb.length());
                    for (RegionEntity entity : chosenRegionList) {
                        sb.append(" ").append(XZQDM).append("  like '").append(entity.getCode()).append("%' or");
                    }
                    sb.delete(sb.length() - 2, sb.length());
                    if(needRP) {
                        whereCaseStr += sb.toString();
                        whereCaseStr += ")";
                    }else{
                        whereCaseStr = sb.toString();
                    }
                }
            }
            // Chosen codes are collected the same way as in getTubanSizeByXzqdm (leaves, or the
            // chosen children of parents) and ORed as unquoted f_xzqdmsys equalities.
            if (CollectionUtil.isNotEmpty(chosedRegions)) {
                List<String> chosenRegionList = new ArrayList<>();
                for (RegionEntity entity : chosedRegions) {
                    if (CollectionUtil.isEmpty(entity.getRegionEntityList())) {
                        if (entity.isChosen()) chosenRegionList.add(entity.getCode());
                    } else {
                        for (RegionEntity child : entity.getRegionEntityList()) {
                            if (child.isChosen()) chosenRegionList.add(child.getCode());
                        }
                    }
                }
                if (chosenRegionList.size() > 0) {
                    boolean needRP = false;
                    if(whereCaseStr!=null&&whereCaseStr.length()>0) {
                        whereCaseStr += "and (";
                        needRP = true;
                    }
                    sb.delete(0,sb.length());
                    for (String s : chosenRegionList) {
                        sb.append(" f_xzqdmsys = ");
                        sb.append(s);
                        sb.append(" or");
                    }
                    sb.delete(sb.length() - 2, sb.length());
                    if(needRP) {
                        whereCaseStr += sb.toString();
                        whereCaseStr += ")";
                    }else{
                        whereCaseStr = sb.toString();
                    }
                }
            }
            if (!TextUtils.isEmpty(searchStr)&&groupInfos!=null && groupInfos.size() > 0) {
                String str = "";
                // Doubles single quotes so the text stays inside the SQL literal. For example,
                // ab'c becomes 'ab''c'.
                String searchLiteral = searchStr.replace("'", "''");
                for (TaskGroupInfo group : groupInfos) {
                    if (TextUtils.isEmpty(str)) {
                        str += " (";
                    } else {
                        str += " or ";
                    }
                    str += group.f_filedname + " like '%" + searchLiteral + "%' ";
                }
                if (!TextUtils.isEmpty(str)) {
                    str += " )";
                }
                if (whereCaseStr == null || whereCaseStr.length() == 0) {
                    whereCaseStr = str;
                } else {
                    whereCaseStr += " and " + str;
                }
            }
            // Every QueryBean ends with the plan, patrol task and important-flag condition, using
            // showImportant as it is when the QueryBean is built.
            if(whereCaseStr==null||whereCaseStr.length()==0){
                whereCaseStr = " (f_jhid = '"+jhid+"' and f_xsrwid = '"+xsrwid+"'";
                whereCaseStr += " and f_sfzdsx" + (showImportant?" = 1":" <> 1") + ")";
            }else{
                whereCaseStr += " and ( f_jhid = '"+jhid+"' and f_xsrwid = '"+xsrwid+"'";
                whereCaseStr += " and f_sfzdsx" + (showImportant?" = 1":" <> 1") + ")";
            }


        }
    }
    @Override
    public void shareTuban(ConfigTaskTuban configTaskTuban){
    }

    /**
     * 构建所有 “已过滤的行政区” 树形结构
     */
    public static List<RegionEntity> parseRegionTree(List<RegionEntity> allRegionEntity) {
        //先找到所有树形结构的根节点，即父级code为-1的节点
        List<RegionEntity> rootRegion = new ArrayList<>();
        for (RegionEntity regionEntity : allRegionEntity) {
            if ("-1".equals(regionEntity.getPcode())) {
                rootRegion.add(regionEntity);
            }
        }
        for (RegionEntity root : rootRegion) {
            //递归挂载所有子级
            recursiveTree(root, allRegionEntity);
        }
        return rootRegion;
    }

    /**
     * 对所有结构进行递归分析
     */
    public static RegionEntity recursiveTree(RegionEntity rootRegion, List<RegionEntity> allRegionEntity) {
        for (RegionEntity region : allRegionEntity) {
            //如果发现父级code和根节点code相同，则为子节点
            if (rootRegion.getCode().equals(region.getPcode())) {
                RegionEntity leafNode = recursiveTree(region, allRegionEntity);
                //添加地区对象到根节点的集合中
                rootRegion.getRegionEntityList().add(leafNode);
            }
        }
        return rootRegion;
    }

    public boolean restUploadState(){
        // Delegates the upload-state reset to the data manager and returns its result.
        return taskDataManager.restUploadState();
    }
    public Map<String,String> selectRequestIdShape(){
        // The result comes from the data manager; errors go into the shared buffer.
        return taskDataManager.selectRequestIdShape(errorMsg);
    }
    public ConfigTaskTuban selectDataById(String f_id){
        // Selects by exact f_id and returns the first row, or null when none matches.
        String sql = "select * from " + tableName + " where f_id = '"+f_id+"'";
        List<ConfigTaskTuban> list = taskDataManager.selectDatas(sql, errorMsg);
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }
    public boolean insertMedia(Media media, StringBuffer errorMsg) {
        // insertMedia, updateMediaType, insertGst, updateGst and selectGstById pass straight
        // through to the data manager.
        return taskDataManager.insertMedia(media,errorMsg);
    }
    public boolean updateMediaType(int type, String whereClause, String[] whereArgs) {
        return taskDataManager.updateMediaType(type,whereClause,whereArgs);
    }

    public boolean insertGst(TbGstBean tbGstBean,StringBuffer errorMsg){
        return taskDataManager.insertGst(tbGstBean,errorMsg);
    }
    public boolean updateGst(TbGstBean tbGstBean,String whereClause,String[] whereArgs){
        return taskDataManager.updateGst(tbGstBean,whereClause,whereArgs);
    }
    public TbGstBean selectGstById(String f_id, StringBuffer errorMsg){
        return taskDataManager.selectGstById(f_id,errorMsg);
    }
    public List<Media> checkMediaExistByLocalPath(String queryLocalPath){
        // Substring match on f_localpath in the media table, so any stored path containing the
        // given text is returned.
        String sql = "select * from media where f_localpath" + " like '%" + queryLocalPath + "%'";
        return taskDataManager.selectMedias(sql, errorMsg);
    }

    public void execSQL(String sql){
        // Runs the given SQL on the data manager unchanged.
        taskDataManager.execSQL(sql);
    }

    /**
     * Affects only QueryBeans built after this call. An existing mQueryBean keeps the value it was
     * built with.
     */
    public void setShowImportant(boolean showImportant) {
        this.showImportant = showImportant;
    }
}
