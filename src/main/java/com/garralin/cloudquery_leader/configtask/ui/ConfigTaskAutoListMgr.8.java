package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.config.GwTubanListDealBottomDialog;
import com.netease.yunxin.lite.util.StringUtils;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.TopologyException;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import loadmore.LoadMoreAdapter;

public class ConfigTaskAutoListMgr extends BaseUIMgr {

    private RecyclerView configTaskListRecycler;

    private List<TaskGroupInfo> listGroupInfos;

    private LoadMoreAdapter loadMoreAdapter;

    private ConfigTaskAutoListPresenter presenter;

    /**
     * Supplies f_tablename, which names both the task database file and its table, and f_bizid,
     * which is used for revoke requests.
     */
    ConfigTaskInfo taskInfo;


    /**
     * Merges the selected child tubans of a parent tuban. If every child is selected, the children
     * are dissolved back into the parent. Otherwise their shapes are fused into the first selected
     * child and the rest are removed. Nothing happens on a null parent, an empty selection or a
     * parent without children.
     */
    private void mergeTuaben(ConfigTaskTuban tuban, List<ConfigTaskTuban> taskTubans, double extendSize) {
        if (CollectionUtil.isEmpty(taskTubans) || tuban == null) {
            return;
        }
        if (CollectionUtil.isEmpty(tuban.getChildTaskTubanList())) {
            return;
        }
        // A selection the same size as the child list is treated as "all children", so the parent
        // becomes the surviving record and no geometry is computed.
        if (taskTubans.size() == tuban.getChildTaskTubanList().size()) {
            String mergeId = "";
            for (TaskField taskField : tuban.getTaskFields()) {
                if (BaseField.fid.equals(taskField.f_fieldname)) {
                    mergeId = String.valueOf(taskField.value);
                    break;
                }
            }
            if (TextUtils.isEmpty(mergeId)) {
                ToastUtil.showMsgInCenterLong(mContext, "获取图斑id为空，请重试");
                return;
            }
            //将各图斑的附件迁移到当前图斑，并删除这些图斑
            List<String> taskTubanIds = new ArrayList<>();
            for (int i = 0; i < taskTubans.size(); i++) {
                String fid = "";
                for (TaskField taskField : taskTubans.get(i).getTaskFields()) {
                    if (BaseField.fid.equals(taskField.f_fieldname)) {
                        fid = String.valueOf(taskField.value);
                        taskTubanIds.add(fid);
                        break;
                    }
                }
                // Media is moved before the record is deleted, so a failed move returns before
                // this child is deleted. Children handled in earlier passes stay deleted.
                boolean moveMedia = presenter.updateMediaGalleryId(mergeId, " f_galleryid =? ", new String[]{fid});
                if (!moveMedia) {
                    ToastUtil.showMsgInCenterLong(mContext, "迁移附件失败");
                    return;
                }
                presenter.deleteData("f_id =? ", new String[]{fid});
            }
            String tubanIds = String.join(",", taskTubanIds); //图斑ID
            // 改变合并后的图斑分组状态/分组id
            int sum = 0;
            for (TaskField taskField : tuban.getTaskFields()) {
                if (BaseField.fstatus.equals(taskField.f_fieldname)) {
                    // The four fields below are status, split flag, merge id and create time. The
                    // loop stops once all four are set.
                    taskField.setValue(2);
                    sum = sum + 1;
                } else if ("已分割".equals(taskField.f_alias) || BaseField.fissplitted.equals(taskField.f_fieldname)) {
                    taskField.setValue("0");//将已分割状态改为未分割
                    sum = sum + 1;
                } else if (BaseField.fmergeid.equals(taskField.f_fieldname)) {
                    // New ids are added after any existing merge ids, for example "a,b" plus "c,d"
                    // gives "a,b,c,d".
                    if (taskField.getValue() != null && StringUtils.isNotEmpty(taskField.getValue().toString())) {
                        tubanIds = taskField.getValue().toString() + "," + tubanIds;
                    }
                    taskField.setValue(tubanIds);//合并图斑ID
                    sum = sum + 1;
                } else if (BaseField.fcreatetime.equals(taskField.f_fieldname)) {
                    taskField.setValue(System.currentTimeMillis() + "");
                    sum = sum + 1;
                }
                if (sum == 4) {
                    break;
                }
            }


            // The group helper is looked up by the task's own database file,
            // CONFIG_TASK_PATH/<f_tablename>.db.
            ConfigTaskGroupHelper taskGroupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
            if (taskGroupHelper == null) {
                ToastUtil.showMsgInCenterLong(mContext, "获取分组信息的helper为空！");
                return;
            }
            List<TabTaskInfo> tabTaskInfos = taskGroupHelper.getTabInfos();
            List<String> activeTubanFacuality = new ArrayList<>();
            // For the "外业信息" tab, parent fields whose alias matches a group alias in that tab take
            // the value from the first selected child. Every pass also stamps the parent's update
            // time.
            for (TabTaskInfo taskTabInfo : tabTaskInfos) {
                if (taskTabInfo.tabName.equals("外业信息")) {
                    for (TaskGroupInfo taskGroupInfo : taskTabInfo.infos) {
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (BaseField.fupdatetime.equalsIgnoreCase(taskField.f_fieldname)) {
                                taskField.value = "" + System.currentTimeMillis();
                            }
                            for (TaskField mergeField : taskTubans.get(0).getTaskFields()) {
                                if (taskField.f_alias.equals(mergeField.f_alias) && taskGroupInfo.f_alias.equals(taskField.f_alias))  {
                                    taskField.value = mergeField.value;
                                }
                            }
                        }
                    }
                }
            }


            // A failed update only shows a message. The child list is still cleared and the list
            // refreshed.
            boolean update = presenter.updateData(tuban, "f_id =? ", new String[]{mergeId});
            if (!update) {
                ToastUtil.showMsgInCenterLong(mContext, "更新图斑状态失败");
            }

            tuban.getChildTaskTubanList().clear();

            refreshData();
            if (loadMoreAdapter == null) {
                return;
            }
            // RecyclerView throws if the adapter is notified during a layout pass, so the
            // notification is posted to run after it.
            if (configTaskListRecycler.isComputingLayout()) {
                configTaskListRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                loadMoreAdapter.notifyDataSetChanged();
            }
        } else {
            Map extra = new HashMap<>();
            String newFshape = mergeShape(taskTubans, extendSize, extra);
            if (TextUtils.isEmpty(newFshape)) {
                ToastUtil.showMsgInCenterLong(mContext, "合并失败，请重试");
                return;
            }
            //合并后的图形保存到第一个图斑
            ConfigTaskTuban firstTuban = taskTubans.get(0);
            String fid1 = "";
            int sum = 0;
            for (TaskField taskField : firstTuban.getTaskFields()) {
                // The loop ends early only when fshape, fshape1 and fid are all present. Otherwise
                // it scans every field.
                if (BaseField.fshape.equals(taskField.f_fieldname) || BaseField.fshape1.equals(taskField.f_fieldname)) {
                    taskField.setValue(newFshape);
                    sum = sum + 1;
                } else if (BaseField.fid.equals(taskField.f_fieldname)) {
                    fid1 = String.valueOf(taskField.value);
                    sum = sum + 1;
                }
                if (sum == 3) {
                    break;
                }
            }
            for (TaskField taskField : firstTuban.getTaskFields()) {
                if (!"f_tbmj".equals(taskField.f_fieldname)) {
                    continue;
                }
                //合并图斑面积
                Double tbmj = (Double) extra.get("tbmj");
                // f_tbmj is replaced only by a positive area from the merged shape. Otherwise the
                // first tuban keeps its old value.
                double a = getTubanArea(newFshape);
                if (a > 0) {
                    taskField.setValue(a);
                }
                break;
            }
            // The shape is saved before any other tuban is deleted, so a failed save leaves all
            // selected tubans in place.
            boolean update = presenter.updateData(firstTuban, "f_id =? ", new String[]{fid1});
            if (!update) {
                ToastUtil.showMsgInCenterLong(mContext, "更新图形失败，请重试");
                return;
            }
            //其余图斑的附件迁移到第一个图斑，并删除这些图斑
            List<String> fids = new ArrayList<>();
            // Starts at 1 because index 0 is the surviving tuban.
            for (int i = 1; i < taskTubans.size(); i++) {
                String fid = "";
                for (TaskField taskField : taskTubans.get(i).getTaskFields()) {
                    if (BaseField.fid.equals(taskField.f_fieldname)) {
                        fid = String.valueOf(taskField.value);
                        fids.add(fid);
                        break;
                    }
                }
                boolean moveMedia = presenter.updateMediaGalleryId(fid1, " f_galleryid =? ", new String[]{fid});
                if (!moveMedia) {
                    ToastUtil.showMsgInCenterLong(mContext, "迁移附件失败");
                    return;
                }
                presenter.deleteData("f_id =? ", new String[]{fid});
            }

            //更新第一个图斑的合并id
            String mergeId = String.join(",", fids);
            int count = 0;
            for (TaskField taskField : firstTuban.getTaskFields()) {
                if (BaseField.fcreatetime.equals(taskField.f_fieldname)) {
                    count = count + 1;
                } else if (BaseField.fmergeid.equals(taskField.f_fieldname)) {
                    if (taskField.getValue() != null && StringUtils.isNotEmpty(taskField.getValue().toString())) {
                        mergeId = taskField.getValue().toString() + "," + mergeId;
                    }
                    taskField.setValue(mergeId);//合并图斑ID
                    count = count + 1;
                }
                if (count == 2) {
                    break;
                }
            }
            // A second save writes the merge ids gathered after the deletions.
            boolean isUpdate = presenter.updateData(firstTuban, "f_id =? ", new String[]{fid1});
            if (!isUpdate) {
                ToastUtil.showMsgInCenterLong(mContext, "更新信息，请重试");
                return;
            }

            for (TaskField taskField : tuban.getTaskFields()) {
                if (BaseField.fupdatetime.equals(taskField.f_fieldname)) {
                    taskField.setValue(System.currentTimeMillis() + "");
                    break;
                }
            }
            // The parent is saved under its own fid with a fresh update time.
            boolean isUpdateStatus = presenter.updateData(tuban, "f_id =? ", new String[]{tuban.getFid()});
            if (!isUpdateStatus) {
                ToastUtil.showMsgInCenterLong(mContext, "更新图斑状态失败");
            }

            ToastUtil.showMsgInCenterLong(mContext, "合并成功");
            // The iterator's remove is used so the parent's child list can shrink while it is
            // being walked. Only the deleted tubans are dropped, and the surviving first one stays
            // listed.
            Iterator<ConfigTaskTuban> iterator = tuban.getChildTaskTubanList().iterator();
            while (iterator.hasNext()) {
                ConfigTaskTuban childTuban = iterator.next();
                for (int i = 1; i < taskTubans.size(); i++) {
                    ConfigTaskTuban taskTuban = taskTubans.get(i);
                    if (childTuban.getFid().equals(taskTuban.getFid())) {
                        iterator.remove();
                    }
                }
            }
            refreshData();
            if (loadMoreAdapter == null) {
                return;
            }
            if (configTaskListRecycler.isComputingLayout()) {
                configTaskListRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                loadMoreAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds one outline from the given tubans: every shape is buffered outward by extendSize, the
     * pieces are unioned, and the union is buffered back inward by the same amount, so polygons
     * that only nearly touch still fuse. The rounded sum of the f_tbmj values goes into result
     * under "tbmj". Returns null when no shape could be read, when the pieces stay apart, or on a
     * topology error.
     */
    private String mergeShape(List<ConfigTaskTuban> taskTubans, double extendSize, Map result) {
        Double area = 0d;
        // A zero buffer would not close hairline gaps, so a tiny non-zero distance is used
        // instead.
        if (extendSize == 0d) {
            extendSize = 0.000000000001d;
        }

        WKTReader wktReader = new WKTReader();
        GeometryFactory margefactory = new GeometryFactory();
        List<Geometry> geos = new ArrayList<>();
        try {
            for (ConfigTaskTuban taskTuban : taskTubans) {
                String fshape = null;
                Double fmj = 0d;
                for (TaskField taskField : taskTuban.getTaskFields()) {
                    if (BaseField.fshape.equals(taskField.f_fieldname)) {
                        fshape = String.valueOf(taskField.getValue());
                        // Empty values and the literal text "null" are skipped, so a tuban without
                        // a shape adds nothing to the union.
                        if (!TextUtils.isEmpty(fshape) && !"null".equalsIgnoreCase(fshape)) {
                            Geometry g = wktReader.read(fshape);
                            g = g.buffer(extendSize);
                            geos.add(g);
                        }
                    }
                    if (BaseField.ftbmj.equals(taskField.f_fieldname)) {
                        fmj = Double.valueOf(taskField.getValue().toString());
                        area += fmj;
                    }
                    // Stops scanning this tuban's fields once both the shape and a non-zero area
                    // are found. An area of 0 keeps the scan running to the end of the field list.
                    if (!TextUtils.isEmpty(fshape) && fmj != 0) {
                        break;
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Rounds to two decimals, for example 1.234 + 2.345 = 3.579 becomes 3.58.
        DecimalFormat format = new DecimalFormat("#0.00");
        result.put("tbmj", Double.parseDouble(format.format(area)));
        if (CollectionUtil.isNotEmpty(geos)) {
            try {
                GeometryCollection gc = (GeometryCollection) margefactory.buildGeometry(geos);
                Geometry outp = gc.union();
                outp = outp.buffer(-extendSize);
                // A MultiPolygon means at least one piece did not touch the rest even after
                // buffering, so no merged shape is produced.
                String newFshape = outp.getGeometryType().equals("MultiPolygon") ? null : outp.toString();
                if (newFshape == null) {
                    ToastUtil.showMsg(mContext, "合并失败，有未相邻的图斑");
                }
                return newFshape;
            } catch (TopologyException e) {
                ToastUtil.showMsg(mContext, "图形切割的时候存在自相交,请全选合并后重新切割");
                return null;
            }

        } else {
            return null;
        }
    }

    /**
     * Scans the top level of PubDef.APP_PATH for mp4, jpg and png files. Each one is matched to a
     * media record by the name part before its first dot, and it is copied to the record's local
     * path when that file is missing. Outcomes are only logged.
     */
    private void moveMediaFile() {
        String filePath = PubDef.APP_PATH;
        File file = new File(filePath);
        if (file.exists() && file.isDirectory()) {
            String[] fileNames = file.list();
            if (fileNames == null || fileNames.length == 0) {
                return;
            }
            for (String name : fileNames) {
                if (!name.endsWith("mp4") && !name.endsWith("jpg") && !name.endsWith("png")) {
                    continue;
                }
                File mediaFile = new File(filePath + File.separator + name);
                if (mediaFile.exists() && mediaFile.isFile() && presenter != null) {
                    Log.d("reback", name);
                    String result = null;
                    // Only the first matching record's path is used when several match.
                    List<Media> mediaList = presenter.checkMediaExistByLocalPath(name.substring(0, name.indexOf(".")));
                    if (CollectionUtil.isEmpty(mediaList)) {
                        result = name + " not found";
                    } else {
                        String path = mediaList.get(0).getLocalPath();
                        Log.d("reback", path);
                        File file2 = new File(path);
                        if (file2.exists()) {
                            result = "exists";
                        } else {
                            Log.d("reback", "not exists");
                            // The target directory is created first because the copy goes to a
                            // path whose folders may not exist. If it cannot be created, the copy
                            // is skipped.
                            File dirFile = file2.getParentFile();
                            if (!dirFile.exists()) {
                                Log.d("reback", dirFile.getAbsolutePath());
                                boolean crateDir = dirFile.mkdirs();
                                if (!crateDir) {
                                    result = "dir not create";
                                }
                            }
                            if (result == null) {
                                boolean copy = FileUtil.copyFile(PubDef.APP_PATH + File.separator + name, path);
                                result = "copy " + (copy ? "true" : "false");
                            }
                        }
                    }
                    Log.d("reback", result);
                }
            }
        }
    }

    /**
     * Opens the action sheet for one tuban in the list and wires its actions.
     */
    private void onTubanSettingClick(ConfigTaskTuban data, int position) {
        GwTubanListDealBottomDialog dlg = new GwTubanListDealBottomDialog(mContext, data);
        dlg.show();
        dlg.setOnGwBottomDgListener(new GwTubanListDealBottomDialog.OnGwBottomDgListener() {
            @Override
            public void onDelClick(ConfigTaskTuban taskTuban) {
            }

            @Override
            public void onMergeChildClick(ConfigTaskTuban taskTuban) {
                dlg.dismiss();
                showTubanChoosePop(taskTuban);
            }

            @Override
            public void onRevokeAdditionalProofClick(ConfigTaskTuban tuban) {
                dlg.dismiss();
                String f_bizid = taskInfo.f_bizid;
                String tbId = tuban.getFid();
                // The progress dialog is created once and reused on later calls.
                if (mProgress == null) {
                    mProgress = ProgressDilogUtil.getProgressDialog(mContext);
                }
                mProgress.setTitle("补充举证撤回中");
                mProgress.show();
                // The revoke call runs on the calling thread. Only the UI changes that follow are
                // posted to the UI thread.
                if (!mApp.getSurveyLogic().taskRevokeAdditionalProof(f_bizid, tbId, strErr)) {

                    // On failure the local status is left unchanged, and the message asks the user
                    // to sync tuban status.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "撤回失败，请同步图斑状态");
                        }
                    });
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            try {
                                // On success the status is set to 4 and saved to the task database
                                // before the list reloads. A failed save is only logged, and
                                // "撤回成功" is still shown.
                                tuban.setStatus(4);
                                dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename, tuban.getTaskFields());
                                dataManager.updateData(tuban, "f_id = ?", new String[]{tbId});
                                refreshData();
                            } catch (Exception e) {
                                Log.e("撤回成功更新图斑状态报错", e.getLocalizedMessage());
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "撤回成功");

                        }
                    });

                }

            }

            @Override

            public void onMountMediaClick(ConfigTaskTuban taskTuban) {
                dlg.dismiss();
                hiddenLayout();
                mUiMgr.getMountMediaMgr().showLayout(taskInfo.f_tablename, data, listGroupInfos);
            }

            @Override
            public void onRecoverSplit(ConfigTaskTuban taskTuban) {
            }
        });
    }

    private ConfigTaskDataManager dataManager;

    private ProgressDialog mProgress;
    /**
     * Passed to the revoke call, which receives it as its error buffer.
     */
    StringBuffer strErr;
}
