package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;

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
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.Map;
import java.util.Set;

/**
 * Runs on the UI thread with the cloud fetch result and copies cloud values into the local task
 * fields, limited to the part or parts chosen by synBase and synOut.
 */
class ConfigTaskTubanDetailMgr$37$1 implements Runnable{
    final ConfigTaskTubanDetailMgr$37 syncTask;

    private final boolean success;

    private final Map<String, String> synKeyValue;

    @Override
    public void run() {
        // The dialog is closed before any branch, so every exit path hides it, including the early
        // return on an empty map.
        if (syncTask.mgr.mProgressDialog != null && syncTask.mgr.mProgressDialog.isShowing())
            syncTask.mgr.mProgressDialog.dismiss();
        if (success) {
            // An empty cloud map writes nothing to the local database.
            if (synKeyValue.isEmpty()) {
                ToastUtil.showMsgInCenterLong(syncTask.mgr.mContext, "云端无信息");
                return;
            }
            boolean isNull = true;
            boolean cloudHasBaseNull = true;
            boolean cloudHasOutNull = true;
            Set<String> srcKeys = synKeyValue.keySet();
            //f_fieldinneroutersys 为 1、3、5、7 时属基础信息，为 2、3、6、7 时属外业信息；为 0 时按 f_isoutwork 区分
            //云端数据是否全部为空值
            for (String key : srcKeys) {
                // f_status and f_ismy are skipped in every pass, so cloud values never overwrite
                // them.
                if (key.equals("f_status") || key.equals("f_ismy"))
                    continue;
                boolean isOutField = false;
                // A key with no matching task field leaves isOutField false and is ignored.
                for (TaskField field : syncTask.mgr.configTaskTuban.getTaskFields()) {
                    if (field.f_fieldname.equals(key)) {
                        int innerout = field.f_fieldinneroutersys;
                        if (innerout != 0) {
                            // Values 1, 3, 5 and 7 count as base, and 2, 3, 6 and 7 count as out.
                            // So 3 belongs to both and 4 to neither. When both parts are synced,
                            // every matched field counts.
                            isOutField = (syncTask.synBase && syncTask.synOut) || (syncTask.synBase ? (innerout == 1 || innerout == 3 || innerout == 5 || innerout == 7) : (innerout == 2 || innerout == 3 || innerout == 6 || innerout == 7));
                        } else {
                            isOutField = (syncTask.synBase && syncTask.synOut) || (syncTask.synBase ? (field.f_isoutwork != 1) : (field.f_isoutwork == 1));
                        }
                        break;
                    }
                }
                // One non-empty value in scope is enough to go ahead. If there is none, the user
                // sees "no cloud info" and nothing is written.
                if (isOutField && !TextUtils.isEmpty(synKeyValue.get(key))) {
                    isNull = false;
                    break;
                }
            }
            // The per-part emptiness flags are computed only when both parts are synced. Otherwise
            // they stay true, but they are read only under that same condition.
            if (syncTask.synBase && syncTask.synOut) {
                for (String key : srcKeys) {
                    if (key.equals("f_status") || key.equals("f_ismy"))
                        continue;
                    boolean isBaseField = false;
                    for (TaskField field : syncTask.mgr.configTaskTuban.getTaskFields()) {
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
                    if (isBaseField && !TextUtils.isEmpty(synKeyValue.get(key))) {
                        cloudHasBaseNull = false;
                        break;
                    }
                }

                for (String key : srcKeys) {
                    if (key.equals("f_status") || key.equals("f_ismy"))
                        continue;
                    boolean isOutField = false;
                    for (TaskField field : syncTask.mgr.configTaskTuban.getTaskFields()) {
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
                for (String key : srcKeys) {
                    if (key.equals("f_status") || key.equals("f_ismy"))
                        continue;

                    for (TaskField field : syncTask.mgr.configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals(key)) {
                            int innerout = field.f_fieldinneroutersys;
                            boolean isField = false;
                            boolean isBaseField = false;
                            boolean isOutField = false;
                            if (innerout != 0) {
                                isField = (syncTask.synBase && syncTask.synOut) || (syncTask.synBase ? (innerout == 1 || innerout == 3 || innerout == 5 || innerout == 7) : (innerout == 2 || innerout == 3 || innerout == 6 || innerout == 7));
                                isBaseField = (innerout == 1 || innerout == 3 || innerout == 5 || innerout == 7);
                                isOutField = (innerout == 2 || innerout == 3 || innerout == 6 || innerout == 7);
                            } else {
                                isField = (syncTask.synBase && syncTask.synOut) || (syncTask.synBase ? (field.f_isoutwork != 1) : (field.f_isoutwork == 1));
                                isBaseField = (field.f_isoutwork != 1);
                                isOutField = (field.f_isoutwork == 1);
                            }
                            // Break, not continue: the field for this key was found but is out of
                            // scope, so the scan moves to the next key.
                            if (!isField)
                                break;
                            boolean isEnable = true;
                            //同时同步基础与外业时，云端对应部分全为空则不覆盖本地值
                            if (syncTask.synBase && syncTask.synOut) {
                                if (isBaseField && isOutField) {
                                    // A field in both parts is kept only when the cloud has
                                    // nothing for either part.
                                    isEnable = !(cloudHasBaseNull && cloudHasOutNull);
                                } else if (isBaseField) {
                                    isEnable = !cloudHasBaseNull;
                                } else if (isOutField){
                                    // A field in neither part, for example innerout 4, keeps
                                    // isEnable true and is overwritten.
                                    isEnable = !cloudHasOutNull;
                                }
                            }
                            // This continues the task-field loop for the same key, not the key
                            // loop.
                            if (!isEnable)
                                continue;
                            String fieldType = field.f_fieldtype;
                            Object value = null;
                            // An empty cloud value becomes "" for text and 0 for numbers. A
                            // non-numeric string in a double or int field makes parseDouble or
                            // parseInt throw NumberFormatException, which is not caught here.
                            switch (fieldType) {
                                case "text":
                                case "varchar":
                                    value = TextUtils.isEmpty(synKeyValue.get(key)) ? "" : synKeyValue.get(key);
                                    break;
                                case "double":
                                case "decimal":
                                    // Ternary numeric promotion makes the empty case 0.0, a
                                    // Double, not an Integer.
                                    value = TextUtils.isEmpty(synKeyValue.get(key)) ? 0 : Double.parseDouble(synKeyValue.get(key));
                                    break;
                                case "int":
                                case "int4":
                                    value = TextUtils.isEmpty(synKeyValue.get(key)) ? 0 : Integer.parseInt(synKeyValue.get(key));
                                    break;
                                default:
                                    value = TextUtils.isEmpty(synKeyValue.get(key)) ? "" : synKeyValue.get(key);
                                    break;
                            }
                            // Only the in-memory field changes here. Nothing is stored until
                            // updateData runs below.
                            field.setValue(value);
                            break;
                        }
                    }
                }
                //更新本地数据库
                boolean ret = syncTask.mgr.dataManager.updateData(syncTask.mgr.configTaskTuban, "f_id=?", new String[]{(String) syncTask.mgr.tuBanKeyValue.get("f_id")});
                // On success the list is refreshed. A base sync also redraws the polygon layer and
                // zooms to the shape, falling back to locate(false) when focusing fails.
                if (ret) {
                    syncTask.mgr.refreshListDatas();
                    if (syncTask.synBase) {
                        syncTask.mgr.m_vdsPolygon.clear();
                        syncTask.mgr.showLayerData();
                        if (!syncTask.mgr.focusAndZoomToGalleryShape()) {
                            syncTask.mgr.locate(false);
                        }
                        // Only these fragment types are re-initialised. Any other type keeps
                        // showing the old values.
                        if (syncTask.mgr.jbxxFragment instanceof ConfigTaskAutoJbxxFragment) {
                            ((ConfigTaskAutoJbxxFragment) syncTask.mgr.jbxxFragment).initDatas(syncTask.mgr.configTaskTuban);
                        } else if (syncTask.mgr.jbxxFragment instanceof ConfigZjdJbxxFragment) {
                            ((ConfigZjdJbxxFragment) syncTask.mgr.jbxxFragment).initDatas(syncTask.mgr.configTaskTuban);
                        } else if (syncTask.mgr.jbxxFragment instanceof ConfigGdzldjJbxxFragment) {
                            ((ConfigGdzldjJbxxFragment) syncTask.mgr.jbxxFragment).initDatas(syncTask.mgr.configTaskTuban);
                        } else if (syncTask.mgr.jbxxFragment instanceof ConfigGdhcJbxxFragment) {
                            ((ConfigGdhcJbxxFragment) syncTask.mgr.jbxxFragment).initDatas(syncTask.mgr.configTaskTuban);
                        }
                    }
                    if (syncTask.synOut) {
                        if (syncTask.mgr.situationFragment instanceof ConfigTaskAutoWyxxFragment) {
                            ((ConfigTaskAutoWyxxFragment) syncTask.mgr.situationFragment).initDatas(syncTask.mgr.configTaskTuban);
                        } else if (syncTask.mgr.situationFragment instanceof ConfigZjdWy3Fragment) {
                            ((ConfigZjdWy3Fragment) syncTask.mgr.situationFragment).initDatas(syncTask.mgr.configTaskTuban);
                            // This fragment also needs setZs from f_sfydjzl. "1" gives true and
                            // any other non-empty text gives false. A null value becomes "null",
                            // which is non-empty, so it also gives false.
                            for (TaskField field : syncTask.mgr.configTaskTuban.getTaskFields()) {
                                if ("f_sfydjzl".equals(field.f_fieldname)) {
                                    if (!TextUtils.isEmpty(String.valueOf(field.getValue()))) {
                                        String value = String.valueOf(field.getValue());
                                        ((ConfigZjdWy3Fragment) syncTask.mgr.situationFragment).setZs(value.equals("1"));
                                    }
                                    break;
                                }
                            }
                        } else if (syncTask.mgr.situationFragment instanceof ConfigGdzldjSwdyxFragment) {
                            ((ConfigGdzldjSwdyxFragment) syncTask.mgr.situationFragment).initDatas(syncTask.mgr.configTaskTuban);
                        } else if (syncTask.mgr.situationFragment instanceof ConfigGdhcTrxxFragment) {
                            ((ConfigGdhcTrxxFragment) syncTask.mgr.situationFragment).initDatas(syncTask.mgr.configTaskTuban);
                        }
                        if (syncTask.mgr.situation2Fragment != null && syncTask.mgr.situation2Fragment instanceof ConfigGdzldjTrxxFragment) {
                            ((ConfigGdzldjTrxxFragment) syncTask.mgr.situation2Fragment).initDatas(syncTask.mgr.configTaskTuban);
                        }
                    }
                    ToastUtil.showMsgInCenterLong(syncTask.mgr.mContext, "信息同步成功");
                } else {
                    ToastUtil.showMsgInCenterLong(syncTask.mgr.mContext, "更新本地数据库失败：" + syncTask.mgr.error.toString());
                }
            } else {
                ToastUtil.showMsgInCenterLong(syncTask.mgr.mContext, "云端无信息");
            }
        } else {
            ToastUtil.showMsgInCenterLong(syncTask.mgr.mContext, "获取信息失败：" + syncTask.mgr.error.toString());
        }
    }

    /**
     * synKeyValue is read only when success is true.
     */
    ConfigTaskTubanDetailMgr$37$1(ConfigTaskTubanDetailMgr$37 syncTask, boolean success, Map synKeyValue) { super(); this.syncTask = syncTask; this.success = success; this.synKeyValue = synKeyValue; }
}
