/*
 * Builds and refreshes local per-task SQLite files from a downloaded parent configuration db, and
 * keeps the task registry in AllConfigTaskInfoHelper in step. parserTask reads every config row
 * with its field list and puts parents ahead of children. For each parent it does one of three
 * things: copies the parent db to a new local file, merges downloaded rows into the existing file,
 * or, when the table version rose, migrates old rows and media into a fresh copy kept recoverable
 * by a backup. Child tables live inside their parent's local file but get registry rows of their
 * own. All callers share a static singleton and a static context, which initContext sets before
 * parsing.
 */
package com.garralin.cloudquery_leader.configtask.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.DatabaseIntegrityException;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.DealAndUpateHelper;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ParserConfigTaskManager {

    /**
     * Created lazily by getInstance and never reset, so every caller shares one instance and the
     * instance lock that serialises parserTask.
     */
    private static ParserConfigTaskManager parserConfigTaskManager;
    /**
     * Static, so one context serves every call; initContext must run before parserTask, since each
     * data manager built here receives it.
     */
    private static Context mContext;


    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private ParserConfigTaskManager() {
    }

    /**
     * <pre>
     * 创建一个新的子图斑任务;
     * 子图斑任务复用父任务的本地db文件
     * </pre>
     */
    private void createNewChildTask(ConfigTaskInfo p, LownerConfigInfo parentLownerInfo) {
        // Both the task directory and the parent's local db must already exist; if either is
        // missing, the child is not registered and nothing is reported.
        File file = new File(SurveyApp.CONFIG_TASK_PATH);
        if (!file.exists()) {
            return;
        }
        File file1 = new File(parentLownerInfo.locaDbpath);
        if (!file1.exists()) {
            return;
        }

        LownerConfigInfo info = new LownerConfigInfo();
        // Child ids join business id and table id, e.g. f_bizid "B7" and f_tableid "T2" give
        // "B7-T2", which differs from the parent row keyed by the bare business id.
        info.lowerId = p.f_bizid + "-" + p.f_tableid;
        // No file is copied: the child points at the parent's db and takes the parent's table
        // version rather than its own f_tableversion.
        info.locaDbpath = parentLownerInfo.locaDbpath;
        info.configTaskName = p.f_bizname;
        info.tableVersion = parentLownerInfo.tableVersion;
        info.isShow = 0;
        info.isNewMsg = 0;
        info.mode = p.f_mode;
        info.classId = p.f_classid;
        info.tableId = p.f_tableid;
        info.parentId = p.f_parentobjid;
        AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(info);
    }

    private void createNewTask(ConfigTaskInfo p, String bizId, ConfigTaskDao parentDao, StringBuffer errorBuff) throws IOException {
        // Creates the task directory on first use; the local db is named after the config table,
        // so table "land" becomes CONFIG_TASK_PATH/land.db.
        File file = new File(SurveyApp.CONFIG_TASK_PATH);
        File dbFile;
        if (!file.exists()) {
            file.mkdirs();
        }
        dbFile = new File(file, p.f_tablename + ".db");
        // The target file is created only when absent; an IOException from createNewFile
        // propagates out of parserTask.
        if (!dbFile.exists()) {
            dbFile.createNewFile();
        }
        // The downloaded parent db is copied to the target path; when the copy fails, nothing is
        // registered and the reason is left in errorBuff.
        boolean sucess = parentDao.copyDbFileAndRename(dbFile.getAbsolutePath(), errorBuff);
        if (sucess) { // 拷贝db文件
            // Pruning and the media table are applied to the new copy, leaving the downloaded
            // parent file as it was.
            DealAndUpateHelper helper = new DealAndUpateHelper(dbFile.getAbsolutePath(), p);
            helper.dealOtherTables(errorBuff); // 处理其他表，如果不需要的，就删除
            helper.addMediaTables(errorBuff); // 如果没有媒体库，就新建一个表

            LownerConfigInfo info = new LownerConfigInfo();
            // Parent tasks are registered under the bare business id, which is the key parserTask
            // later uses with getLowerConfigTask(f_bizid).
            info.lowerId = bizId;
            info.locaDbpath = dbFile.getAbsolutePath();
            info.configTaskName = p.f_bizname;
            info.tableVersion = p.f_tableversion;
            info.isShow = 0;
            info.isNewMsg = 0;
            info.mode = p.f_mode;
            info.classId = p.f_classid;
            info.tableId = p.f_tableid;
            info.parentId = p.f_parentobjid;
            AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(info);
        }
    }

    private void createUpdateTask(List<Media> images, ConfigTaskInfo p, String bizId, ConfigTaskDao parentDao, StringBuffer errorBuff) throws IOException {
        File file = new File(SurveyApp.CONFIG_TASK_PATH);
        File dbFile;
        if (!file.exists()) {
            file.mkdirs();
        }
        dbFile = new File(file, p.f_tablename + ".db");
        if (!dbFile.exists()) {
            dbFile.createNewFile();
        }
        boolean sucess = parentDao.copyDbFileAndRename(dbFile.getAbsolutePath(), errorBuff);
        if (sucess) { // 拷贝db文件
            DealAndUpateHelper helper = new DealAndUpateHelper(dbFile.getAbsolutePath(), p);
            helper.dealOtherTables(errorBuff); // 处理其他表，如果不需要的，就删除
            helper.addMediaTables(errorBuff); // 如果没有媒体库，就新建一个表

            LownerConfigInfo info = new LownerConfigInfo();
            info.lowerId = bizId;
            info.locaDbpath = dbFile.getAbsolutePath();
            info.configTaskName = p.f_bizname;
            info.tableVersion = p.f_tableversion;
            info.isShow = 0;
            info.isNewMsg = 0;
            info.mode = p.f_mode;
            info.classId = p.f_classid;
            info.tableId = p.f_tableid;
            info.parentId = p.f_parentobjid;
            AllConfigTaskInfoHelper.getHelper().addLowerConfigTask(info);

            if (CollectionUtil.isNotEmpty(images)) {
                ConfigTaskDataManager taskDataManager = new ConfigTaskDataManager(mContext, dbFile.getAbsolutePath(), p.f_tablename);
                for (Media m : images) {
                    taskDataManager.insertMedia(m, errorBuff); // 插入新媒体数据
                }
            }
        }
    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from both constructing one.
     */
    public static ParserConfigTaskManager getInstance() {
        if (parserConfigTaskManager == null) {
            synchronized (ParserConfigTaskManager.class) {
                if (parserConfigTaskManager == null) {
                    parserConfigTaskManager = new ParserConfigTaskManager();
                }
            }
        }

        return parserConfigTaskManager;
    }

    public static void initContext(Context context) {
        // Replaces the shared context for all later calls on any instance.
        mContext = context;
    }

    /**
     * 获取配置信息
     *
     * @param parentDbFilePath 父db文件路径
     */
    public Map<ConfigTaskInfo, List<TaskField>> getConfigInfos(String parentDbFilePath) {
        // A fresh helper is opened on the given file; one field list is fetched per config row and
        // stored under that row, so the result is an empty map, never null, when the file holds no
        // configs.
        ConfigTaskDao parentDao = new ConfigTaskHelper(parentDbFilePath);
        List<ConfigTaskInfo> configInfos = parentDao.getConfigTaskInfos(ConfigTaskInfo.class);
        Map<ConfigTaskInfo, List<TaskField>> configInfoTaskfields = new HashMap<>();
        if (configInfos != null && configInfos.size() > 0) {
            for (ConfigTaskInfo configTaskInfo : configInfos) {
                List<TaskField> list = parentDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                configInfoTaskfields.put(configTaskInfo, list);
            }
        }

        return configInfoTaskfields;
    }

    /**
     * 解析任务，默认开启本地数据优化
     */
    public synchronized boolean parserTask(String bizId, boolean isCollect, int errorCheckFlag, int random, String parentDbFilePath) throws IOException {
        // Both overloads are synchronized on the singleton, so concurrent parses run one after
        // another; this nested call re-enters the same lock.
        return parserTask(bizId, isCollect, errorCheckFlag, random, true, parentDbFilePath);
    }

    /**
     * <pre>
     *  解析任务;
     *  isLocalOPtimize表示解析父任务时是否开启本地数据优化;
     * </pre>
     *
     * @throws IOException
     */
    public synchronized boolean parserTask(String bizId, boolean isCollect, int errorCheckFlag, int random, boolean isLocalOPtimize, String parentDbFilePath) throws IOException {
        ConfigTaskDao parentDao = new ConfigTaskHelper(parentDbFilePath);
        // Unlike getConfigInfos, config rows are read here through getAllConfigTaskInfos.
        List<ConfigTaskInfo> configInfos = parentDao.getAllConfigTaskInfos(ConfigTaskInfo.class);
        Map<ConfigTaskInfo, List<TaskField>> configInfoTaskfields = new HashMap<>();
        if (configInfos != null && configInfos.size() > 0) {
            // 所有配置须属于同一业务号
            for (ConfigTaskInfo configTaskInfo : configInfos) {
                // One row with another business id makes the whole parse return false before any
                // file or registry change; bizId must be non-null.
                if (!bizId.equals(configTaskInfo.f_bizid)) {
                    return false;
                }
                List<TaskField> list = parentDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                configInfoTaskfields.put(configTaskInfo, list);
            }
        }

        /*
         排序，因为子任务处理需要依靠父任务的字段信息; 因此需要将父任务以及子任务分开，将父任务放在前面
         */
        Set<ConfigTaskInfo> newSet = new TreeSet<>(new Comparator<ConfigTaskInfo>() {
            @Override
            public int compare(ConfigTaskInfo left, ConfigTaskInfo right) {
                if (TextUtils.isEmpty(left.f_parentobjid) || "null".equals(left.f_parentobjid)) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        newSet.addAll(configInfoTaskfields.keySet());

        // One buffer collects messages for the whole loop; it stays local to this call, so callers
        // only see the boolean result.
        StringBuffer error = new StringBuffer();

        for (ConfigTaskInfo configTaskInfo : newSet) {
            // A literal "null" parent id is turned into an empty string after sorting, so it
            // counts as a parent below and is stored as empty in any registry row built from it.
            if ("null".equals(configTaskInfo.f_parentobjid)) {
                configTaskInfo.f_parentobjid = "";
            }

            if (!TextUtils.isEmpty(configTaskInfo.f_parentobjid)) { // 处理子图斑
                // A child is looked up by its own table id and its parent by f_parentobjid;
                // without a parent row carrying a lowerId the child is skipped and nothing is
                // reported.
                LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByTableId(configTaskInfo.f_tableid);
                LownerConfigInfo parentInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByTableId(configTaskInfo.f_parentobjid);
                if (parentInfo != null && !TextUtils.isEmpty(parentInfo.lowerId)) {
                    parseChildTask(configInfoTaskfields, parentDao, configTaskInfo, info, parentInfo, isCollect, errorCheckFlag, random, isLocalOPtimize, parentDbFilePath, error);
                }
            } else { // 处理父图斑
                LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(configTaskInfo.f_bizid);
                // Mode 2 calls updateLqStatus on the downloaded parent file before any local db is
                // touched, whichever branch follows.
                if (configTaskInfo.f_mode == 2) {
                    ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                            mContext, parentDbFilePath, configTaskInfo.f_tablename, configInfoTaskfields.get(configTaskInfo));
                    dataManager.updateLqStatus();
                }
                if (info != null) {
                    // A registry row without a path is dropped, and a fresh db is then built by
                    // createNewTask at the end of this branch.
                    if (info.locaDbpath == null) {
                        AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(info.lowerId);
                    } else {
                        File file = new File(info.locaDbpath);
                        // Only an existing local file is updated; a missing file drops the row and
                        // falls through to createNewTask.
                        if (file.exists()) {
                            // 本地已有任务db，对其做更新
                            ConfigTaskDao childDao = new ConfigTaskHelper(info.locaDbpath);
                            // 取出本地任务的表结构字段
                            List<TaskField> childFieleds = childDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo.f_tablename);
                            // local数据库
                            ConfigTaskDataManager parselocalDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                                    mContext, parentDbFilePath, configTaskInfo.f_tablename, configInfoTaskfields.get(configTaskInfo));
                            // 对应本地数据库的数据库
                            ConfigTaskDataManager parselochileDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                                    mContext, info.locaDbpath, configTaskInfo.f_tablename, childFieleds);

                            // A newer downloaded table version means the schema may differ, so
                            // rows are migrated into a fresh copy; with the same or an older
                            // version, rows are merged into the existing file in place.
                            if (info.tableVersion < configTaskInfo.f_tableversion) { // 表版本有更新
                                long availableSpace = FileUtil.getDirAvailableSpace(PubDef.APP_PATH);
                                long fileSize = FileUtil.getFileSize(info.locaDbpath);
                                Log.d("update_task", "availableSpace: " + availableSpace);
                                Log.d("update_task", "fileSize: " + fileSize);
                                // Requires three times the local db size in free space, e.g. a 120
                                // MB db needs at least 360 MB free; with 300 MB the parse stops
                                // with false before anything is migrated.
                                if (fileSize * 3 > availableSpace) { // 文件空间预留三倍冗余
                                    return false;
                                }
                                // Rows of the existing local db are read page by page, reshaped to
                                // the new field list and inserted through the manager over the
                                // downloaded file; a false result aborts the parse.
                                if (updateTableAndDatas(parselocalDataManager, parselochileDataManager, configTaskInfo, configInfoTaskfields, error)) {
                                    // Other tables sharing this local db are migrated too: the
                                    // loop covers every other entry in newSet with a different
                                    // table id, and is skipped when there is only one config or
                                    // this parent has no table id.
                                    if (newSet.size() > 1 && !TextUtils.isEmpty(configTaskInfo.f_tableid)) {
                                        // 父图斑关联的子图斑也需要处理
                                        for (ConfigTaskInfo configTaskInfo2 : newSet) {
                                            if (configTaskInfo.f_tableid.equals(configTaskInfo2.f_tableid)) {
                                                continue;
                                            }

                                            // Each table's current fields come from the parent's
                                            // local db, since child tables are stored in that same
                                            // file.
                                            List<TaskField> childFieleds2 = childDao.getTaskFieldsByTableName(TaskField.class, configTaskInfo2.f_tablename);

                                            ConfigTaskDataManager localDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, parentDbFilePath, configTaskInfo2.f_tablename, configInfoTaskfields.get(configTaskInfo2));
                                            ConfigTaskDataManager lochileDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, info.locaDbpath, configTaskInfo2.f_tablename, childFieleds2);

                                            if (!updateTableAndDatas(localDataManager, lochileDataManager, configTaskInfo2, configInfoTaskfields, error)) {
                                                return false;
                                            }

                                            // 更新子图斑任务表信息
                                            LownerConfigInfo childTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByTableId(configTaskInfo2.f_tableid);
                                            if (childTask != null) {
                                                AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(childTask.lowerId);
                                            }
                                            createNewChildTask(configTaskInfo2, info);
                                        }
                                    }

                                    if (new File(info.locaDbpath).exists() ) {
                                        // 1.本地更名备份
                                        String back = SurveyApp.CONFIG_TASK_PATH + File.separator + "backup";
                                        FileUtil.mkDirs(back);

                                        File backFile = new File(back, configTaskInfo.f_tablename + ".db");
                                        if (backFile.exists() && !backFile.delete()) {
                                            return false;
                                        }
                                        if (!FileUtil.copyFile(info.locaDbpath, backFile.getAbsolutePath())) {
                                            return false;
                                        }

                                        //2.数据库更新
                                        if (!updateTask(parselochileDataManager, parselocalDataManager, parentDbFilePath, configTaskInfo, bizId, parentDao, error)) { // 更新任务,删除原任务db, 包括其他表的更新
                                            // 更新失败,将备份文件还原
                                            File dbFile = new File(info.locaDbpath);
                                            if (dbFile.exists() && !dbFile.delete()) {
                                                return false;
                                            }
                                            FileUtil.copyFile(backFile.getAbsolutePath(), info.locaDbpath); // 还原
                                            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(info); // 更新任务管理表信息

                                            return false;
                                        }
                                    }
                                } else {
                                    return false;
                                }
                            } else {
                                // Every row of the downloaded table is read and merged into the
                                // local db; isCollect selects updateDatas, which also takes random
                                // and isLocalOPtimize, otherwise insertWithUpadateDatas runs. A
                                // null result skips the merge but isNewMsg is still cleared.
                                List<ConfigTaskTuban> list = parselocalDataManager.selectDatas("select * from " + configTaskInfo.f_tablename, error);
                                if (list != null) {
                                    if (isCollect) {
                                        parselochileDataManager.updateDatas(list, errorCheckFlag, random, isLocalOPtimize, error);
                                    } else {
                                        parselochileDataManager.insertWithUpadateDatas(list, errorCheckFlag, error);
                                    }
                                }
                                info.isNewMsg = 0;
                                AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(info); // 更新任务管理表信息
                            }
                            // An existing local file, whether merged or migrated, ends here, so
                            // createNewTask below is not reached for it.
                            continue;
                        } else {
                            // 文件丢弃, 数据库表任务重置
                            AllConfigTaskInfoHelper.getHelper().deleteLowerConfigTask(info.lowerId);
                        }
                    }

                    // Reached after a null path or a missing file dropped the old row, so a fresh
                    // copy takes its place.
                    createNewTask(configTaskInfo, bizId, parentDao, error);
                } else {
                    // No registry row yet for this business id, so the local db is built from
                    // scratch.
                    createNewTask(configTaskInfo, bizId, parentDao, error);
                }
            }
        }

        // True only means no step returned false; messages gathered in error do not change it.
        return true;
    }

    /**
     * <pre>
     *     解析子任务
     * </pre>
     */
    private void parseChildTask(Map<ConfigTaskInfo, List<TaskField>> configInfoTaskfields, ConfigTaskDao parentDao,
                                ConfigTaskInfo configInfo, LownerConfigInfo childlownInfo, LownerConfigInfo parentLownerInfo,
                                boolean isCollect, int errorCheckFlag, int random, boolean isLocalOPtimize, String parentDbFilePath, StringBuffer errorBuff) {

        // The parent's local db must be on disk, because children read and write their table
        // inside that shared file.
        if (parentLownerInfo == null || parentLownerInfo.locaDbpath == null) {
            return;
        }

        File parentFile = new File(parentLownerInfo.locaDbpath);
        if (!parentFile.exists()) {
            return;
        }

        if (childlownInfo != null) { // 子任务更新
            // The DAO is opened on the parent's local file, since the child table lives there
            // rather than in a file of its own.
            ConfigTaskDao childDao = new ConfigTaskHelper(parentLownerInfo.locaDbpath);

            List<TaskField> list = childDao.getTaskFieldsByTableName(TaskField.class, configInfo.f_tablename);
            // local数据库
            ConfigTaskDataManager parselocalDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                    mContext, parentDbFilePath, configInfo.f_tablename, configInfoTaskfields.get(configInfo));
            // 对应本地数据库的数据库
            ConfigTaskDataManager parselochileDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                    mContext, parentLownerInfo.locaDbpath, configInfo.f_tablename, list);
            // All child rows come from the downloaded file and are merged as in parserTask's
            // same-version path; isNewMsg is cleared even when no rows were read.
            List<ConfigTaskTuban> tubans = parselocalDataManager.selectDatas("select * from " + configInfo.f_tablename, errorBuff);
            if (tubans != null) {
                if (isCollect) {
                    parselochileDataManager.updateDatas(tubans, errorCheckFlag, random, isLocalOPtimize, errorBuff);
                } else {
                    parselochileDataManager.insertWithUpadateDatas(tubans, errorCheckFlag, errorBuff);
                }
            }
            childlownInfo.isNewMsg = 0;
            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(childlownInfo);
        } else {
            // 创建子任务
            createNewChildTask(configInfo, parentLownerInfo);
        }
    }

    /**
     * <pre>
     *     解析子任务
     * </pre>
     */
    private void parseChildTask(Map<ConfigTaskInfo, List<TaskField>> configInfoTaskfields, ConfigTaskDao parentTaskDao,
                                ConfigTaskInfo configInfo, LownerConfigInfo lowerInfo,
                                boolean isCollect, int errorCheckFlag, int random, boolean isLocalOPtimize, String parentDbFilePath, StringBuffer errorBuff) throws DatabaseIntegrityException {

        if (lowerInfo == null || lowerInfo.locaDbpath == null) {
            return;
        }

        File parentFile = new File(lowerInfo.locaDbpath);
        if (!parentFile.exists()) {
            return;
        }

        ConfigTaskDao childDao = new ConfigTaskHelper(lowerInfo.locaDbpath);

        List<TaskField> list = childDao.getTaskFieldsByTableName(TaskField.class, configInfo.f_tablename);
        // local数据库
        ConfigTaskDataManager parselocalDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                mContext, parentDbFilePath, configInfo.f_tablename, configInfoTaskfields.get(configInfo));
        // 对应本地数据库的数据库
        ConfigTaskDataManager parselochileDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
                mContext, lowerInfo.locaDbpath, configInfo.f_tablename, list);
        Log.d("splittest", "parseChildTask tablename: " + configInfo.f_tablename + ", isUpdate=" + isCollect);
        List<ConfigTaskTuban> tubans = parselocalDataManager.selectDatas("select * from " + configInfo.f_tablename, errorBuff);
        Log.d("splittest", "parseChildTask child size: " + (tubans == null ? 0 : tubans.size()));
        if (CollectionUtil.isNotEmpty(tubans)) {
            // 按关联字段分组收集子图斑fid，删除本地不在其中的子图斑
            Map<String, List<String>> fids = new HashMap<>();
            for (ConfigTaskTuban tuban : tubans) {
                String parentId = tuban.getFieldValue(configInfo.f_relfield);
                String fid = tuban.getFid();
                if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(fid)) {
                    continue;
                }
                if (!fids.containsKey(parentId)) {
                    List<String> fidList = new ArrayList<>();
                    fidList.add(fid);
                    fids.put(parentId, fidList);
                } else if (fids.get(parentId) != null && !fids.get(parentId).contains(fid)) {
                    fids.get(parentId).add(fid);
                }
            }
            Set<String> parentIds = fids.keySet();
            for (String parentId : parentIds) {
                List<String> fidList = fids.get(parentId);
                if (CollectionUtil.isEmpty(fidList)) {
                    continue;
                }
                StringBuffer sb = new StringBuffer();
                for (String fid : fidList) {
                    sb.append(sb.length() == 0 ? "(" : ",");
                    sb.append(DatabaseUtils.sqlEscapeString(fid));
                }
                sb.append(")");
                String sql = String.format("delete from %s where %s = %s and %s not in %s",
                        configInfo.f_tablename,
                        configInfo.f_relfield,
                        DatabaseUtils.sqlEscapeString(parentId),
                        "f_id",
                        sb);
                Log.d("splittest", "parseChildTask: " + sql);
                parselochileDataManager.deleteData(sql);
            }
            if (isCollect) {
                parselochileDataManager.updateDatas(tubans, errorCheckFlag, random, isLocalOPtimize, errorBuff);
            } else {
                parselochileDataManager.insertWithUpadateDatas(tubans, errorCheckFlag, errorBuff);
            }
        }
    }

    /**
     * 更新表和数据
     */
    private boolean updateTableAndDatas(ConfigTaskDataManager local, ConfigTaskDataManager child, ConfigTaskInfo info, Map<ConfigTaskInfo, List<TaskField>> configInfoTaskfields, StringBuffer error) {
        // A count of -1 means the count query on child failed; a count of 0 means nothing to
        // migrate, and the method returns true at once.
        int totalSize = child.selectDatasSize();
        if (totalSize == -1) {
            Log.d("update_task", "获取数目失败");
            error.append("获取数目失败");
            return false;
        }

        if (totalSize > 0) {
            // 子任务有更新(新增, 删除)字段信息, 先将新增和删除的字段分出来
            List<TaskField> tempParselocalFieleds = configInfoTaskfields.get(info);
            List<TaskField> childInfoTaskfields = child.copyTaskFiled();
            List<TaskField> addTaskfields = new ArrayList<>();
            for (int i = 0; i < tempParselocalFieleds.size(); i++) {
                TaskField field = tempParselocalFieleds.get(i);
                boolean add = true;
                for (int j = 0; j < childInfoTaskfields.size(); j++) {
                    if (field.f_fieldname.equals(childInfoTaskfields.get(j).f_fieldname)) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    addTaskfields.add(field);
                }
            }

            List<TaskField> deleteTaskfields = new ArrayList<>();
            for (int i = 0; i < childInfoTaskfields.size(); i++) {
                TaskField field = childInfoTaskfields.get(i);

                boolean delete = true;
                for (int j = 0; j < tempParselocalFieleds.size(); j++) {
                    if (field.f_fieldname.equals(tempParselocalFieleds.get(j).f_fieldname)) {
                        delete = false;
                        break;
                    }
                }
                if (delete) {
                    deleteTaskfields.add(field);
                }
            }

            int totalUpdated = 0;
            int currentSize = 0;
            do {
                // The buffer is cleared before each page because its length is the failure signal
                // below; text from earlier steps would otherwise abort the loop.
                error.setLength(0);
                // Pages of 2000 rows are taken by offset, and the loop repeats while a page comes
                // back full: 4500 rows are read as 2000, 2000 and 500, while exactly 4000 rows
                // need a third, empty query to stop.
                String sql = "select * from " + info.f_tablename + " Limit " + "2000" + " offset " + totalUpdated;
                List<ConfigTaskTuban> list = child.selectDatas(sql, error);
                if (error.length() > 0) { // 数据流异常
                    Log.d("update_task", error.toString());
                    return false;
                }

                if (CollectionUtil.isNotEmpty(list)) {
                    currentSize = list.size();
                } else {
                    currentSize = 0;
                }

                totalUpdated += currentSize;
                Log.d("update_task", "totalSize:" + totalUpdated);

                if (currentSize > 0) {
                    /**
                     * <pre>
                     *     新增字段添加到对应的tuban中, 将tuban中的错误字段删除
                     * </pre>
                     */
                    for (ConfigTaskTuban tuban : list) {
                        // 新增字段
                        List<TaskField> fields = tuban.getTaskFields();
                        if (addTaskfields.size() != 0) {
                            for (TaskField field : addTaskfields) {
                                // Added columns get a default by type: the listed numeric names
                                // and values get 0, blob gets an empty byte array, and any other
                                // type an empty string.
                                switch (field.f_fieldtype) {
                                    case "double":
                                    case "3":
                                    case "7":
                                    case "8":
                                    case "decimal":
                                    case "int":
                                    case "int4":
                                        field.setValue(0);
                                        break;
                                    case "blob":
                                        field.setValue(new byte[0]);
                                        break;
                                    default:
                                        field.setValue("");
                                        break;
                                }
                                // The same TaskField objects from addTaskfields are appended to
                                // each row, and their value is set again on every pass.
                                fields.add(field);
                            }
                        }

                        // 错误字段
                        if (deleteTaskfields.size() != 0) {
                            // Removal goes through the iterator so fields can be dropped while
                            // walking the row's own list without a concurrent modification error.
                            Iterator<TaskField> iter = fields.iterator();
                            while (iter.hasNext()) {
                                TaskField field = iter.next();
                                for (TaskField deleteTaskfield : deleteTaskfields) {
                                    if (field.f_fieldname.equals(deleteTaskfield.f_fieldname)) {
                                        iter.remove();
                                        break;
                                    }
                                }
                            }
                        }

                    }

                    // Each page is written before the next is read; a failed insert stops the
                    // migration, and pages already written stay in local.
                    if (!local.insertDatas(list, error)) { // 将子任务表的数据插入到新库
                        return false;
                    }
                }

            } while (currentSize == 2000);
        }

        return true;
    }


    /**
     * <pre>
     * 更新任务;
     * 1. 将本地任务的附件数据插入新库;
     * 2. 删除原有的db任务, 重新拷贝新的db模板;
     * 3. 更新任务队列表
     * </pre>
     *
     * @param local             本地目录的数据管理
     * @param child             子任务下载目录的数据管理
     * @param parentDbFilePath  父db文件的路径
     * @param configInfo        配置任务信息
     * @param bizId             业务号
     * @param parentDao         父数据库
     */
    private boolean updateTask(ConfigTaskDataManager local, ConfigTaskDataManager child, String parentDbFilePath, ConfigTaskInfo configInfo,
                               String bizId, ConfigTaskDao parentDao, StringBuffer error) {

        // Pruning and the media table are applied to the file at parentDbFilePath before it is
        // copied, whereas createNewTask applies them to the copy.
        DealAndUpateHelper helper = new DealAndUpateHelper(parentDbFilePath, configInfo);
        helper.dealOtherTables(error); // 处理其他表，如果不需要的，就删除
        helper.addMediaTables(error); // 如果没有媒体库，就新建一个表

        int totalUpdated = 0;
        int currentSize = 0;

        // 先把本地的媒体数据插入新库
        do {
            // Media rows move from local to child in pages of 2000 with the same stop rule as
            // updateTableAndDatas; parserTask passes the existing task db as local and the
            // downloaded file as child, so attachments carry over into the replacement.
            String sql = "select * from media " + " Limit " + "2000" + " offset " + totalUpdated;
            List<Media> medias = local.selectMedias(sql, error);
            // Any text in error ends the method with false, including messages left by the helper
            // calls above, because the buffer is not cleared here.
            if (error.length() > 0) {
                return false;
            }

            if (CollectionUtil.isNotEmpty(medias)) {
                currentSize = medias.size();
            } else {
                currentSize = 0;
            }

            totalUpdated += currentSize;

            if (currentSize > 0) {
                for (Media media : medias) {
                    // A failed media insert returns before the old db is deleted, so the local
                    // file is still in place.
                    if (!child.insertMedia(media, error)) {
                        return false;
                    }
                }
            }

        } while (currentSize == 2000);

        File file = new File(SurveyApp.CONFIG_TASK_PATH);
        if (!file.exists() && !file.mkdirs()) {
            return false;
        }

        // The old db is deleted only after the media move; the downloaded db, now holding those
        // media, is then copied to the same name.
        File dbFile = new File(file, configInfo.f_tablename + ".db");
        if (dbFile.exists() && !dbFile.delete()) {
            return false;
        }
        boolean sucess = parentDao.copyDbFileAndRename(dbFile.getAbsolutePath(), error);
        if (sucess) { // 拷贝db文件

            LownerConfigInfo info = new LownerConfigInfo();
            info.lowerId = bizId;
            info.locaDbpath = dbFile.getAbsolutePath();
            info.configTaskName = configInfo.f_bizname;
            info.tableVersion = configInfo.f_tableversion;
            info.isShow = 0;
            info.isNewMsg = 0;
            info.mode = configInfo.f_mode;
            info.classId = configInfo.f_classid;
            info.tableId = configInfo.f_tableid;
            info.parentId = configInfo.f_parentobjid;
            // The registry row gets the new table version only when the copy succeeded; the copy
            // result is also the return value.
            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(info); // 更新任务管理表信息
        }

        return sucess;
    }

    @Deprecated
    private boolean updateTask(List<Media> images, ConfigTaskInfo p, String bizId, ConfigTaskDao parentDao, StringBuffer errorBuff) {
        File file = new File(SurveyApp.CONFIG_TASK_PATH);
        if (!file.exists() && !file.mkdirs()) {
            return false;
        }

        File dbFile = new File(file, p.f_tablename + ".db");
        if (dbFile.exists() && !dbFile.delete()) {
            return false;
        }
        boolean sucess = parentDao.copyDbFileAndRename(dbFile.getAbsolutePath(), errorBuff);
        if (sucess) { // 拷贝db文件
            DealAndUpateHelper helper = new DealAndUpateHelper(dbFile.getAbsolutePath(), p);
            helper.dealOtherTables(errorBuff); // 处理其他表，如果不需要的，就删除
            helper.addMediaTables(errorBuff); // 如果没有媒体库，就新建一个表

            LownerConfigInfo info = new LownerConfigInfo();
            info.lowerId = bizId;
            info.locaDbpath = dbFile.getAbsolutePath();
            info.configTaskName = p.f_bizname;
            info.tableVersion = p.f_tableversion;
            info.isShow = 0;
            info.isNewMsg = 0;
            info.mode = p.f_mode;
            info.classId = p.f_classid;
            info.tableId = p.f_tableid;
            info.parentId = p.f_parentobjid;
            AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(info); // 更新任务管理表信息

            if (CollectionUtil.isNotEmpty(images)) {
                ConfigTaskDataManager taskDataManager = new ConfigTaskDataManager(mContext, dbFile.getAbsolutePath(), p.f_tablename);
                for (Media m : images) {
                    taskDataManager.insertMedia(m, errorBuff); // 插入新媒体数据
                }
            }
        }
        return sucess;
    }


    /**
     * Stages that a parse can report through ParserCallback.
     */
    public enum ParserProgress {
        BEFORE,
        UPDATING_FIELD,
        UPDATING_TUBAN,
        UPDATING_MEDIA,
        CREATE_TABLE,
        INSERT,
    }

    public interface ParserCallback {
        /**
         * Receives the current stage together with a position and a total count within that stage.
         */
        void onParsering(ParserProgress p, int current, int total);
    }

}
