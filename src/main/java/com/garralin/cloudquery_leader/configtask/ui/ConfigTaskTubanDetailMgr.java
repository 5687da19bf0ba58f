/*
 * Forwards to ConfigTaskTubanNewDetailMgr, which is looked up through mUiMgr on every call, so
 * this class declares no state beyond three fragment references. Most calls pass through
 * unchanged. refreshZjdLayerDatas and refreshGdzldjLayerDatas go through refreshGzlqLayerDatas,
 * and the latter first writes four looked-up values into the current tuban. synCloudInfo shows a
 * progress dialog and fetches the cloud record on a worker thread. Then, on the UI thread, it
 * copies the in-scope values into the task fields, saves them with updateData and re-initialises
 * the matching fragments. backAfterSyn leaves the screen once a given sync stream succeeds or
 * fails.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdhcJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdhcTrxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjSwdyxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigGdzldjTrxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoWyxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdJbxxFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigZjdWy3Fragment;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import com.garralin.cloudquery_leader.gallery.bean.Media;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * 没有分组配置的自定义任务（以及耕地质量等级任务）的图斑详情。
 * 与有分组配置的任务共用ConfigTaskTubanNewDetailMgr的界面（没有分组配置时按字段的内外业属性分页），
 * 本类把调用交给它，另有宅基地、耕地质量等级勾绘后的刷新和从云端同步信息。
 */
public class ConfigTaskTubanDetailMgr extends BaseUIMgr {

    /**
     * 基本信息、外业信息页（固定表单）
     */
    Fragment jbxxFragment;
    /**
     * Null until assigned. While a fragment is null or of a type not listed in synCloudInfo, every
     * instanceof check there fails and that form keeps its old values after a sync.
     */
    Fragment situationFragment;
    /**
     * Second outer-work page. synCloudInfo re-initialises it only when it is a
     * ConfigGdzldjTrxxFragment and synOut is set.
     */
    Fragment situation2Fragment;

    /**
     * Only passes its arguments to BaseUIMgr. The detail screen is not looked up here but on each
     * later call through detail().
     */
    public ConfigTaskTubanDetailMgr(Context context, ViewGroup viewGroup, UIManager uiManager) {
        super(context, viewGroup, uiManager);
    }

    /**
     * 实际显示图斑详情的界面
     */
    private ConfigTaskTubanNewDetailMgr detail() {
        // Not cached, so each call acts on whatever instance mUiMgr returns at that moment. Every
        // forwarding method below dereferences the result, so it must not be null.
        return mUiMgr.getConfigTaskTubanNewDetailMgr();
    }

    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban layerObject, String taskdbPath, boolean needIniteMedia, boolean isOnlinePreview) {
        // All five arguments go through unchanged, and nothing is prepared here before the detail
        // screen loads the task and tuban.
        detail().showLayout(taskInfo, layerObject, taskdbPath, needIniteMedia, isOnlinePreview);
    }

    @Override
    public void showLayout() {
        detail().showLayout();
    }

    @Override
    protected void addLayout() {
        // Even the protected overrides forward, so lifecycle calls made on this object act on the
        // shared detail screen rather than on a layout of its own.
        detail().addLayout();
    }

    @Override
    protected boolean isVisible() {
        // Reports the shared screen's visibility, which may be true because that screen was opened
        // through another manager.
        return detail().isVisible();
    }

    @Override
    public void hiddenLayout() {
        // Hides the shared screen, so it also hides a detail view that was opened through
        // ConfigTaskTubanNewDetailMgr directly.
        detail().hiddenLayout();
    }

    @Override
    public void destroyLayout() {
        detail().destroyLayout();
    }

    @Override
    public void backBtnClick() {
        // Back handling lives entirely on the detail screen; backAfterSyn reaches the same method
        // on it directly.
        detail().backBtnClick();
    }

    @Override
    public boolean isLayoutInStack() {
        return detail().isLayoutInStack();
    }

    public boolean focusAndZoomToShapeWithoutMedia() {
        // A false result passes straight back with no fallback here, unlike synCloudInfo, which
        // calls locate(false) after a failed zoom.
        return detail().focusAndZoomToShapeWithoutMedia();
    }

    public List<RegionEntity> getWorkAreaList() {
        return detail().getWorkAreaList();
    }

    public boolean locateToMyWorkArea() {
        return detail().locateToMyWorkArea();
    }

    public void refreshLayerDatas(boolean showAll) {
        detail().refreshLayerDatas(showAll);
    }

    public void refreshLayerDatas(String shape, String defaultXZQDM, String defaultXZQMC, String defaultXZQDMSys) {
        // The shape and the three default XZQ strings pass through untouched to the matching
        // overload.
        detail().refreshLayerDatas(shape, defaultXZQDM, defaultXZQMC, defaultXZQDMSys);
    }

    public void refreshNavIcon() {
        detail().refreshNavIcon();
    }

    public void resetCloudIcon() {
        detail().resetCloudIcon();
    }

    public void setArrowMSEL(String selId) {
        detail().setArrowMSEL(selId);
    }

    public void setBottomActionVisiable(boolean show, boolean isSave) {
        detail().setBottomActionVisiable(show, isSave);
    }

    public void setScanMedias(List<Media> medias) {
        detail().setScanMedias(medias);
    }

    public void setSnapSaveBtVisiable(boolean b) {
        detail().setSnapSaveBtVisiable(b);
    }

    public void showMediaLayer(Media media) {
        detail().showMediaLayer(media);
    }

    public void updateVideoMSEL(String id, int index) {
        detail().updateVideoMSEL(id, index);
    }

    /**
     * 宅基地勾绘后刷新图斑：位置用勾绘时的点
     */
    public void refreshZjdLayerDatas(double dbLon, double dbLat, String shape, String defaultXZQDM,
                                     String defaultXZQMC, String defaultXZQDMSys) {
        // Reuses the Gzlq refresh with its last two arguments null. Unlike
        // refreshGdzldjLayerDatas, no task field is written and refreshTabFrg is not called.
        detail().refreshGzlqLayerDatas(dbLon, dbLat, shape, defaultXZQDM, defaultXZQMC, defaultXZQDMSys, null, null);
    }

    /**
     * 耕地质量等级勾绘后刷新图斑，并写入查询到的样点编号、坐落位置、所在自然区和省
     */
    public void refreshGdzldjLayerDatas(double dbLon, double dbLat, String shape, String defaultXZQDM,
                                        String defaultXZQMC, String defaultXZQDMSys, String ydbh,
                                        String zlwz, String szzrq, String sz) {
        // Fetched once, so the field writes, the layer refresh and the tab refresh all act on one
        // instance.
        ConfigTaskTubanNewDetailMgr mgr = detail();
        // The keys are column names. Only task fields whose f_fieldname equals one of these four
        // are touched; all other fields keep their values.
        Map<String, String> values = new HashMap<>();
        values.put("f_ydbh", ydbh);
        values.put("f_zlwz", zlwz);
        values.put("f_szzrq", szzrq);
        values.put("f_sz", sz);
        // Without a current tuban the field writes are skipped, but the layer refresh and the tab
        // refresh below still run.
        if (mgr.configTaskTuban != null) {
            for (TaskField taskField : mgr.configTaskTuban.getTaskFields()) {
                String value = values.get(taskField.f_fieldname);
                // Empty or null lookups are skipped and leave the old value. For example, ydbh
                // null and zlwz "A" change only f_zlwz, if such a field exists, in both the field
                // and tuBanKeyValue.
                if (!TextUtils.isEmpty(value)) {
                    taskField.setValue(value);
                    mgr.tuBanKeyValue.put(taskField.f_fieldname, value);
                }
            }
        }
        mgr.refreshGzlqLayerDatas(dbLon, dbLat, shape, defaultXZQDM, defaultXZQMC, defaultXZQDMSys, null, null);
        // Runs after the layer refresh, so the tab forms redraw with the values just written.
        mgr.refreshTabFrg();
    }

    /**
     * 从云端同步图斑信息到本地：synBase同步基础信息，synOut同步外业信息
     */
    void synCloudInfo(final boolean synBase, final boolean synOut) {
        // Fetched once and made final, so the worker runnable and the UI runnable share the same
        // instance, its error buffer and its dialog.
        final ConfigTaskTubanNewDetailMgr mgr = detail();
        // Alias for this, needed inside the anonymous runnables, where a bare this would mean the
        // runnable.
        final ConfigTaskTubanDetailMgr self = this;
        // The dialog is created once and stored on the detail screen, so later syncs reuse it.
        // SetProgressDialog runs only when the dialog is created.
        if (mgr.mProgressDialog == null) {
            mgr.mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mgr.mProgressDialog, 0);
        }
        // The message is set on every sync, so a dialog reused from another operation still shows
        // this text.
        mgr.mProgressDialog.setMessage("正在同步云端信息...");
        // Shown before the worker starts; the UI runnable dismisses it as its first step.
        mgr.mProgressDialog.show();
        // Fetches the cloud record for the current tuban off the UI thread, then hands the result
        // to the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // A fresh map for each sync. Its keys are later compared with each TaskField's
                // f_fieldname, so they must be column names to have any effect.
                HashMap<String, String> map = new HashMap<>();
                // The map is passed along even when ret is false. The UI side then reports
                // mgr.error instead of reading it.
                final boolean success = self.mApp.getSurveyLogic().getCloudTaskInfo(mgr.taskInfo.f_bizid, mgr.tuBanKeyValue.get("f_id"), null, map, mgr.error);
                // Final alias so the nested UI runnable can read the map.
                final Map<String, String> synKeyValue = map;
                // Runs on the UI thread with the cloud fetch result and copies cloud values into
                // the local task fields, limited to the part or parts chosen by synBase and synOut.
                // synKeyValue is read only when success is true.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is closed before any branch, so every exit path hides it,
                        // including the early return on an empty map.
                        if (mgr.mProgressDialog != null && mgr.mProgressDialog.isShowing())
                            mgr.mProgressDialog.dismiss();
                        if (success) {
                            // An empty cloud map writes nothing to the local database.
                            if (synKeyValue.isEmpty()) {
                                ToastUtil.showMsgInCenterLong(self.mContext, "云端无信息");
                                return;
                            }
                            // isNull stays true unless the scan finds at least one in-scope
                            // non-empty value. The two cloudHas flags also start true and mean
                            // that part had no non-empty value.
                            boolean isNull = true;
                            boolean cloudHasBaseNull = true;
                            boolean cloudHasOutNull = true;
                            // HashMap key order is unspecified. Which qualifying key ends a scan
                            // can vary, but the result of each scan cannot.
                            Set<String> srcKeys = synKeyValue.keySet();
                            //f_fieldinneroutersys 为 1、3、5、7 时属基础信息，为 2、3、6、7 时属外业信息；为 0 时按 f_isoutwork 区分
                            //云端数据是否全部为空值
                            for (String key : srcKeys) {
                                // f_status and f_ismy are skipped in every pass, so cloud values
                                // never overwrite them.
                                if (key.equals("f_status") || key.equals("f_ismy"))
                                    continue;
                                // Despite its name, this flag means "in the chosen sync scope",
                                // which is the base part when only synBase is set.
                                boolean isOutField = false;
                                // A key with no matching task field leaves isOutField false and
                                // is ignored.
                                for (TaskField field : mgr.configTaskTuban.getTaskFields()) {
                                    if (field.f_fieldname.equals(key)) {
                                        // For example, with synBase false, synOut true and
                                        // innerout 5, the ternary takes the out test. 5 is not 2,
                                        // 3, 6 or 7, so the field is out of scope.
                                        int innerout = field.f_fieldinneroutersys;
                                        if (innerout != 0) {
                                            // Values 1, 3, 5 and 7 count as base, and 2, 3, 6 and
                                            // 7 count as out. So 3 belongs to both and 4 to
                                            // neither. When both parts are synced, every matched
                                            // field counts.
                                            isOutField = (synBase && synOut) || (synBase ? (innerout == 1 || innerout == 3 || innerout == 5 || innerout == 7) : (innerout == 2 || innerout == 3 || innerout == 6 || innerout == 7));
                                        } else {
                                            // With innerout 0, f_isoutwork decides: 1 is out and
                                            // any other value is base. For example, a base-only
                                            // sync with f_isoutwork 0 puts the field in scope.
                                            isOutField = (synBase && synOut) || (synBase ? (field.f_isoutwork != 1) : (field.f_isoutwork == 1));
                                        }
                                        // This break ends the field search for this key, so a
                                        // later field with the same name is never consulted in the
                                        // scans.
                                        break;
                                    }
                                }
                                // One non-empty value in scope is enough to go ahead. If there is
                                // none, the user sees "no cloud info" and nothing is written.
                                if (isOutField && !TextUtils.isEmpty(synKeyValue.get(key))) {
                                    isNull = false;
                                    break;
                                }
                            }
                            // The per-part emptiness flags are computed only when both parts are
                            // synced. Otherwise they stay true, but they are read only under that
                            // same condition.
                            if (synBase && synOut) {
                                // Same scan as the first, but it tests base membership alone to
                                // learn whether the cloud has any non-empty base value.
                                for (String key : srcKeys) {
                                    if (key.equals("f_status") || key.equals("f_ismy"))
                                        continue;
                                    boolean isBaseField = false;
                                    for (TaskField field : mgr.configTaskTuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(key)) {
                                            int innerout = field.f_fieldinneroutersys;
                                            if (innerout != 0) {
                                                isBaseField = (innerout == 1 || innerout == 3 || innerout == 5 || innerout == 7);
                                            } else {
                                                isBaseField = (field.f_isoutwork != 1);
                                            }
                                            break;
                                        }
                                    }
                                    // One non-empty base value is enough to clear
                                    // cloudHasBaseNull, even among ten empty ones.
                                    if (isBaseField && !TextUtils.isEmpty(synKeyValue.get(key))) {
                                        cloudHasBaseNull = false;
                                        break;
                                    }
                                }

                                // Mirror scan for outer-work membership. A field with innerout 3
                                // or 7 can clear both flags, because it belongs to both parts.
                                for (String key : srcKeys) {
                                    if (key.equals("f_status") || key.equals("f_ismy"))
                                        continue;
                                    boolean isOutField = false;
                                    for (TaskField field : mgr.configTaskTuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(key)) {
                                            int innerout = field.f_fieldinneroutersys;
                                            if (innerout != 0) {
                                                isOutField = (innerout == 2 || innerout == 3 || innerout == 6 || innerout == 7);
                                            } else {
                                                isOutField = (field.f_isoutwork == 1);
                                            }
                                            break;
                                        }
                                    }
                                    if (isOutField && !TextUtils.isEmpty(synKeyValue.get(key))) {
                                        cloudHasOutNull = false;
                                        break;
                                    }
                                }
                            }

                            if (!isNull) {
                                // Write pass: each in-scope key with a matching field has its
                                // cloud value converted according to the field's type and set in
                                // memory.
                                for (String key : srcKeys) {
                                    if (key.equals("f_status") || key.equals("f_ismy"))
                                        continue;

                                    for (TaskField field : mgr.configTaskTuban.getTaskFields()) {
                                        if (field.f_fieldname.equals(key)) {
                                            int innerout = field.f_fieldinneroutersys;
                                            boolean isField = false;
                                            boolean isBaseField = false;
                                            boolean isOutField = false;
                                            // isField repeats the scope test of the first scan.
                                            // isBaseField and isOutField are the raw memberships
                                            // and are used only by the both-parts rule below.
                                            if (innerout != 0) {
                                                isField = (synBase && synOut) || (synBase ? (innerout == 1 || innerout == 3 || innerout == 5 || innerout == 7) : (innerout == 2 || innerout == 3 || innerout == 6 || innerout == 7));
                                                isBaseField = (innerout == 1 || innerout == 3 || innerout == 5 || innerout == 7);
                                                isOutField = (innerout == 2 || innerout == 3 || innerout == 6 || innerout == 7);
                                            } else {
                                                isField = (synBase && synOut) || (synBase ? (field.f_isoutwork != 1) : (field.f_isoutwork == 1));
                                                isBaseField = (field.f_isoutwork != 1);
                                                isOutField = (field.f_isoutwork == 1);
                                            }
                                            // Break, not continue: the field for this key was
                                            // found but is out of scope, so the scan moves to the
                                            // next key.
                                            if (!isField)
                                                break;
                                            // True by default, so a single-part sync never
                                            // consults the emptiness flags.
                                            boolean isEnable = true;
                                            //同时同步基础与外业时，云端对应部分全为空则不覆盖本地值
                                            if (synBase && synOut) {
                                                if (isBaseField && isOutField) {
                                                    // A field in both parts is kept only when the
                                                    // cloud has nothing for either part.
                                                    isEnable = !(cloudHasBaseNull && cloudHasOutNull);
                                                } else if (isBaseField) {
                                                    // For example, take a full sync where every cloud
                                                    // base value is empty but one out value is not.
                                                    // Base-only fields are skipped and keep their local
                                                    // values, while out-only and both-part fields are
                                                    // overwritten.
                                                    isEnable = !cloudHasBaseNull;
                                                } else if (isOutField) {
                                                    // A field in neither part, for example innerout
                                                    // 4, keeps isEnable true and is overwritten.
                                                    isEnable = !cloudHasOutNull;
                                                }
                                            }
                                            // This continues the task-field loop for the same key,
                                            // not the key loop.
                                            if (!isEnable)
                                                continue;
                                            // Type names are matched case-sensitively, and any
                                            // type other than the six listed is treated as text.
                                            String fieldType = field.f_fieldtype;
                                            Object value = null;
                                            // An empty cloud value becomes "" for text and 0 for
                                            // numbers. A value that does not parse for a double or
                                            // int field leaves that field with its local value.
                                            try {
                                            switch (fieldType) {
                                                case "text":
                                                case "varchar":
                                                    // Null and empty cloud values both become the empty
                                                    // string.
                                                    value = TextUtils.isEmpty(synKeyValue.get(key)) ? "" : synKeyValue.get(key);
                                                    break;
                                                case "double":
                                                case "decimal":
                                                    // Ternary numeric promotion makes the empty
                                                    // case 0.0, a Double, not an Integer.
                                                    value = TextUtils.isEmpty(synKeyValue.get(key)) ? 0 : Double.parseDouble(synKeyValue.get(key));
                                                    break;
                                                case "int":
                                                case "int4":
                                                    // For example, "12" gives Integer 12, while "12.0"
                                                    // does not parse as an int, so that field keeps its
                                                    // local value.
                                                    value = TextUtils.isEmpty(synKeyValue.get(key)) ? 0 : Integer.parseInt(synKeyValue.get(key));
                                                    break;
                                                default:
                                                    // Any unlisted type stores the raw cloud text, so
                                                    // this branch cannot throw NumberFormatException.
                                                    value = TextUtils.isEmpty(synKeyValue.get(key)) ? "" : synKeyValue.get(key);
                                                    break;
                                            }
                                            } catch (NumberFormatException e) {
                                                // This break leaves the task-field loop, so
                                                // processing moves on to the next cloud key.
                                                break;
                                            }
                                            // Only the in-memory field changes here. Nothing is
                                            // stored until updateData runs below.
                                            field.setValue(value);
                                            // Stops at the first field that is written, so a key
                                            // is written at most once. A field skipped by isEnable
                                            // lets the search go on to later fields with the same
                                            // name.
                                            break;
                                        }
                                    }
                                }
                                //更新本地数据库
                                boolean ret = mgr.dataManager.updateData(mgr.configTaskTuban, "f_id=?", new String[]{mgr.tuBanKeyValue.get("f_id")});
                                // On success the list is refreshed. A base sync also redraws the
                                // polygon layer and zooms to the shape, falling back to
                                // locate(false) when focusing fails.
                                if (ret) {
                                    mgr.refreshListDatas();
                                    if (synBase) {
                                        // Emptied first, so showLayerData starts from an empty
                                        // m_vdsPolygon instead of adding to what was drawn before.
                                        mgr.m_vdsPolygon.clear();
                                        mgr.showLayerData();
                                        if (!mgr.focusAndZoomToGalleryShape()) {
                                            mgr.locate(false);
                                        }
                                        // Only these fragment types are re-initialised. Any other
                                        // type keeps showing the old values.
                                        if (self.jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                                            ((ConfigTaskAutoJbxxFragment) self.jbxxFragment).initDatas(mgr.configTaskTuban);
                                        } else if (self.jbxxFragment instanceof ConfigZjdJbxxFragment) {
                                            ((ConfigZjdJbxxFragment) self.jbxxFragment).initDatas(mgr.configTaskTuban);
                                        } else if (self.jbxxFragment instanceof ConfigGdzldjJbxxFragment) {
                                            ((ConfigGdzldjJbxxFragment) self.jbxxFragment).initDatas(mgr.configTaskTuban);
                                        } else if (self.jbxxFragment instanceof ConfigGdhcJbxxFragment) {
                                            ((ConfigGdhcJbxxFragment) self.jbxxFragment).initDatas(mgr.configTaskTuban);
                                        }
                                    }
                                    // Checked independently of synBase, so a full sync refreshes
                                    // both sets of forms.
                                    if (synOut) {
                                        if (self.situationFragment instanceof ConfigTaskAutoWyxxFragment) {
                                            ((ConfigTaskAutoWyxxFragment) self.situationFragment).initDatas(mgr.configTaskTuban);
                                        } else if (self.situationFragment instanceof ConfigZjdWy3Fragment) {
                                            ((ConfigZjdWy3Fragment) self.situationFragment).initDatas(mgr.configTaskTuban);
                                            // This fragment also needs setZs from f_sfydjzl. "1"
                                            // gives true and any other non-empty text gives false.
                                            // A null value becomes "null", which is non-empty, so
                                            // it also gives false.
                                            for (TaskField field : mgr.configTaskTuban.getTaskFields()) {
                                                if ("f_sfydjzl".equals(field.f_fieldname)) {
                                                    if (!TextUtils.isEmpty(String.valueOf(field.getValue()))) {
                                                        String value = String.valueOf(field.getValue());
                                                        ((ConfigZjdWy3Fragment) self.situationFragment).setZs(value.equals("1"));
                                                    }
                                                    break;
                                                }
                                            }
                                        } else if (self.situationFragment instanceof ConfigGdzldjSwdyxFragment) {
                                            ((ConfigGdzldjSwdyxFragment) self.situationFragment).initDatas(mgr.configTaskTuban);
                                        } else if (self.situationFragment instanceof ConfigGdhcTrxxFragment) {
                                            ((ConfigGdhcTrxxFragment) self.situationFragment).initDatas(mgr.configTaskTuban);
                                        }
                                        // Checked separately from situationFragment, so both
                                        // outer-work pages can be refreshed in the same sync.
                                        if (self.situation2Fragment != null && self.situation2Fragment instanceof ConfigGdzldjTrxxFragment) {
                                            ((ConfigGdzldjTrxxFragment) self.situation2Fragment).initDatas(mgr.configTaskTuban);
                                        }
                                    }
                                    // 标签页的表单按同步后的值重新显示
                                    mgr.refreshTabFrg();
                                    // Reached only after updateData returned true and every
                                    // refresh above has run.
                                    ToastUtil.showMsgInCenterLong(self.mContext, "信息同步成功");
                                } else {
                                    ToastUtil.showMsgInCenterLong(self.mContext, "更新本地数据库失败：" + mgr.error.toString());
                                }
                            } else {
                                ToastUtil.showMsgInCenterLong(self.mContext, "云端无信息");
                            }
                        } else {
                            // The message shows mgr.error as it stands, including any text it
                            // already held before this sync began.
                            ToastUtil.showMsgInCenterLong(self.mContext, "获取信息失败：" + mgr.error.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 等同步任务完成后退出详情：成功与失败都关闭进度框并返回
     */
    void backAfterSyn(Observable<String> synObservable) {
        // Fetched once, so both callbacks act on this instance even if mUiMgr later returns a
        // different one.
        final ConfigTaskTubanNewDetailMgr mgr = detail();
        // Both callbacks run on whatever thread synObservable delivers on, and backBtnClick then
        // runs on that thread too. The Disposable returned by subscribe is not kept.
        synObservable.subscribe(new Consumer<String>() {
            // Success handler: logs the result, closes the progress dialog if it is showing, then
            // leaves through backBtnClick.
            @Override
            public void accept(String result) throws Exception {
                // Each emitted item runs this handler, so a stream that emits twice calls
                // backBtnClick twice.
                LogUtils.i("syn", result);
                // Dismisses mProgress, which is a different field from the mProgressDialog that
                // synCloudInfo shows.
                if (mgr.mProgress != null && mgr.mProgress.isShowing())
                    mgr.mProgress.dismiss();
                // Called after the dismiss, so the dialog is closed before the screen changes.
                mgr.backBtnClick();
            }
        }, new Consumer<Throwable>() {
            // Error handler: the Throwable is ignored, but the dialog is still closed and the
            // screen is left.
            @Override
            public void accept(Throwable result) throws Exception {
                if (mgr.mProgress != null && mgr.mProgress.isShowing())
                    mgr.mProgress.dismiss();
                mgr.backBtnClick();
            }
        });
    }
}
