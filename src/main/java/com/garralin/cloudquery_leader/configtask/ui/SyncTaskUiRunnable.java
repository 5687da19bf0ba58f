/*
 * Applies a fetched cloud record to the local task item on the UI thread. It first checks whether
 * the record holds any non-empty value the requested sync needs, and if not it reports that the
 * cloud has no information. Otherwise each matching TaskField gets its cloud value converted by
 * field type, and in a two-sided sync a side whose cloud values are all empty keeps its local
 * values. The item is then written back by f_id, and the list, the tabs and, for a base sync, the
 * map are refreshed.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Context;
import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class SyncTaskUiRunnable implements Runnable {

    /**
     * Field name to cloud value, as filled by getCloudTaskInfo; values are read as CharSequence
     * and String.
     */
    final Map synKeyValue;

    /**
     * Return value of getCloudTaskInfo; when false the map is not read.
     */
    final boolean success;

    /**
     * Source of mgr and of the synBase and synOut flags that choose which field sides are applied.
     */
    final SyncTaskRunnable parent;

    SyncTaskUiRunnable(SyncTaskRunnable parent, boolean success, Map synKeyValue) {
        this.parent = parent;
        this.success = success;
        this.synKeyValue = synKeyValue;
    }

    @Override
    public void run() {
        boolean result = true;
        // The dialog is closed before any branching, so it is gone before each toast below.
        if(parent.mgr.mProgressDialog!=null && parent.mgr.mProgressDialog.isShowing()) {
            parent.mgr.mProgressDialog.dismiss();
        }
        Context context = parent.mgr.mContext;

        if(success){
            boolean isEmpty = synKeyValue.isEmpty();
            if(!isEmpty){
                Set<String> set = synKeyValue.keySet();

                // true when every field relevant to the requested sync has no cloud value
                result = set.stream().allMatch(key->{
                    // f_status and f_ismy are never compared against the field list, so they never
                    // count as cloud content.
                    if(key.equals("f_status")||key.equals("f_ismy"))return true;
                    // A key with no matching TaskField keeps 0 and counts as not needed; because
                    // of the break, only the first field with that name decides.
                    int isNeedSetValue=0;
                    for (TaskField field : parent.mgr.configTaskTuban.getTaskFields()) {
                        if(field.f_fieldname.equals(key)){
                            // Side rule: with f_fieldinneroutersys 0 a field is out-side when
                            // f_isoutwork is 1 and base-side otherwise; other codes use 1, 3, 5, 7
                            // for base and 2, 3, 6, 7 for out, so 3 and 7 belong to both sides and
                            // 4 to neither.
                            if(field.f_fieldinneroutersys==0){
                                if(parent.synBase&&parent.synOut){
                                    isNeedSetValue=1;
                                }else {
                                    // Example: with synBase only, f_isoutwork 1 makes the
                                    // condition true and gives 0 (not needed), while f_isoutwork 0
                                    // gives 1. With synOut only the test flips, so only
                                    // f_isoutwork 1 fields are needed.
                                    isNeedSetValue = (parent.synBase ? field.f_isoutwork == 1 : field.f_isoutwork != 1)?0:1;
                                }
                            }else{
                                // In a two-sided sync every listed field is needed, including
                                // codes such as 4 that sit on neither side.
                                isNeedSetValue=((parent.synBase && parent.synOut) || (parent.synBase ?
                                        (field.f_fieldinneroutersys==1||field.f_fieldinneroutersys==3
                                                ||field.f_fieldinneroutersys==5||field.f_fieldinneroutersys==7) :
                                        (field.f_fieldinneroutersys==2||field.f_fieldinneroutersys==3
                                                ||field.f_fieldinneroutersys==6||field.f_fieldinneroutersys==7)
                                        )) ? 1 : 0;
                            }
                            break;
                        }
                    }
                    // A key fails only when it is needed and its cloud value is non-empty, which
                    // turns the whole allMatch false.
                    if(isNeedSetValue==0 || TextUtils.isEmpty((CharSequence)synKeyValue.get(key)))return true;
                    return false;
                });

                // These stay true outside a two-sided sync; they are only read by the skip test
                // below, which itself requires both flags.
                boolean isSynBase = true;
                boolean isSynOut = true;
                if(parent.synBase && parent.synOut){
                    // isSynBase is true when every base-side field has an empty cloud value; it
                    // uses the side rule alone, not the requested flags.
                    isSynBase = set.stream().allMatch(key->{
                        if(key.equals("f_status")||key.equals("f_ismy"))return true;
                        int isNeedSetValue=0;
                        for (TaskField field : parent.mgr.configTaskTuban.getTaskFields()) {
                            if(field.f_fieldname.equals(key)){
                                if(field.f_fieldinneroutersys==0){
                                    isNeedSetValue = field.f_isoutwork == 1?0:1;
                                }else{
                                    isNeedSetValue=(field.f_fieldinneroutersys==1||field.f_fieldinneroutersys==3
                                            ||field.f_fieldinneroutersys==5||field.f_fieldinneroutersys==7
                                    )?1:0;
                                }
                                break;
                            }
                        }
                        if(isNeedSetValue!=0 && !TextUtils.isEmpty((CharSequence)synKeyValue.get(key)))return false;
                        return true;
                    });

                    // isSynOut mirrors isSynBase for out-side fields.
                    isSynOut = set.stream().allMatch(key->{
                        if(key.equals("f_status")||key.equals("f_ismy"))return true;
                        int isNeedSetValue=0;
                        for (TaskField field : parent.mgr.configTaskTuban.getTaskFields()) {
                            if(field.f_fieldname.equals(key)){
                                if(field.f_fieldinneroutersys==0){
                                    isNeedSetValue = field.f_isoutwork == 1?1:0;
                                }else{
                                    isNeedSetValue=(field.f_fieldinneroutersys==2||field.f_fieldinneroutersys==3
                                            ||field.f_fieldinneroutersys==6||field.f_fieldinneroutersys==7
                                    )?1:0;
                                }
                                break;
                            }
                        }
                        if(isNeedSetValue!=0 && !TextUtils.isEmpty((CharSequence)synKeyValue.get(key)))return false;
                        return true;
                    });

                }

                // No needed value in the cloud: local data is left as it is and nothing is written
                // to the database.
                if(result){
                    context = parent.mgr.mContext;
                    ToastUtil.showMsgInCenterLong(context,"云端无信息");
                }
                else{
                    // Walks every returned key again and writes into the first TaskField of that
                    // name; keys with no such field are dropped.
                    for(String key:set){
                        if(key.equals("f_status")||key.equals("f_ismy"))continue;
                        for(TaskField field : parent.mgr.configTaskTuban.getTaskFields()){
                            if(field.f_fieldname.equals(key)){
                                boolean isNeedSetBase;
                                boolean isBaseValue;
                                boolean isOutValue;

                                if(field.f_fieldinneroutersys==0){
                                    // isNeedSetBase repeats the needed test of the pre-check;
                                    // isBaseValue and isOutValue record the field's own sides,
                                    // which for code 0 are never both true.
                                    isNeedSetBase = (parent.synBase&&parent.synOut)?true:parent.synBase?field.f_isoutwork != 1:field.f_isoutwork == 1;
                                    isBaseValue = field.f_isoutwork != 1;
                                    isOutValue = field.f_isoutwork == 1;
                                }else{
                                    isNeedSetBase=(parent.synBase && parent.synOut)||(parent.synBase?(field.f_fieldinneroutersys==1||field.f_fieldinneroutersys==3
                                            ||field.f_fieldinneroutersys==5
                                            ||field.f_fieldinneroutersys==7
                                    ):(field.f_fieldinneroutersys==2||field.f_fieldinneroutersys==3
                                            ||field.f_fieldinneroutersys==6
                                            ||field.f_fieldinneroutersys==7
                                    ));
                                    isBaseValue=(field.f_fieldinneroutersys==1||field.f_fieldinneroutersys==3
                                            ||field.f_fieldinneroutersys==5
                                            ||field.f_fieldinneroutersys==7
                                    );
                                    isOutValue=(field.f_fieldinneroutersys==2||field.f_fieldinneroutersys==3
                                            ||field.f_fieldinneroutersys==6
                                            ||field.f_fieldinneroutersys==7
                                    );
                                }

                                // Example: both flags set and only out-side cloud values non-empty
                                // gives isSynBase true and isSynOut false; a code 1 field is
                                // skipped and keeps its local value, a code 2 field is
                                // overwritten, and a code 3 field is overwritten because only one
                                // of its sides is empty.
                                if(isNeedSetBase){
                                    // when syncing both sides, keep local values of a side whose cloud values are all empty
                                    if((parent.synBase&&parent.synOut) && ((isBaseValue && isOutValue)?(isSynBase&&isSynOut):((isBaseValue&&isSynBase)||(isOutValue&&isSynOut)))){
                                        continue;
                                    }
                                    // The fallback 0 is replaced in every case of the switch.
                                    Object value=0;
                                    // f_fieldtype mixes type names and numeric codes; empty cloud
                                    // values become 0, 0.0 or an empty string by type rather than
                                    // null.
                                    switch (field.f_fieldtype){
                                        case "int":
                                        case "int4":
                                        case "8":
                                            // Integer.parseInt is applied directly, so a non-empty
                                            // value here has to be a plain integer string.
                                            value = TextUtils.isEmpty((CharSequence)synKeyValue.get(key))?0:Integer.parseInt((String)synKeyValue.get(key));
                                            break;
                                        case "2":
                                        case "6":
                                        case "9":
                                        case "10":
                                        case "geometry":
                                        case "varchar":
                                        case "text":
                                            if(TextUtils.isEmpty((CharSequence)synKeyValue.get(key)))value = "";
                                            else value = synKeyValue.get(key);
                                            break;
                                        case "1":
                                            if(TextUtils.isEmpty((CharSequence)synKeyValue.get(key)))value = "";
                                            else value = synKeyValue.get(key);
                                            break;
                                        case "4":
                                            //日期
                                            if(TextUtils.isEmpty((CharSequence)synKeyValue.get(key)))value = "";
                                            else{
                                                value = (String)synKeyValue.get(key);
                                                // Only values StringUtil.isNumeric accepts are
                                                // passed to stampToDate as a timestamp and formatted
                                                // as yyyy-MM-dd in the device locale; other text is
                                                // stored as received.
                                                if(StringUtil.isNumeric((String)value)){
                                                    value = TimeUtil.stampToDate(Long.parseLong((String)value),new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
                                                }
                                            }
                                            break;
                                        case "5":
                                        case "timestamp":
                                            if(TextUtils.isEmpty((CharSequence)synKeyValue.get(key)))value = "";
                                            else{
                                                value = (String)synKeyValue.get(key);
                                                if(StringUtil.isNumeric((String)value)){
                                                    // Same rule, but with stampToDate's own default
                                                    // format.
                                                    value = TimeUtil.stampToDate(Long.parseLong((String)value));
                                                }
                                            }
                                            break;
                                        case "decimal":
                                        case "3":
                                        case "double":
                                        case "7":
                                            value = TextUtils.isEmpty((CharSequence)synKeyValue.get(key))?0.0:Double.parseDouble((String)synKeyValue.get(key));
                                            break;
                                        default:
                                            if(TextUtils.isEmpty((CharSequence)synKeyValue.get(key)))value = "";
                                            else value = synKeyValue.get(key);
                                            break;
                                    }
                                    // All values set here are persisted together by the single
                                    // updateData call after the loop.
                                    field.setValue(value);
                                }
                                break;
                            }
                        }
                    }

                    // Writes configTaskTuban back to the row whose f_id matches the item's; on
                    // failure the toast shows mgr.error and no view is refreshed.
                    if(!parent.mgr.dataManager.updateData(parent.mgr.configTaskTuban,"f_id=?",new String[]{parent.mgr.tuBanKeyValue.get("f_id")})){
                        context = parent.mgr.mContext;
                        ToastUtil.showMsgInCenterLong(context,"更新本地数据库失败："+parent.mgr.error.toString());
                    }else{
                        parent.mgr.refreshListDatas();
                        // Only a base sync clears m_vdsPolygon and redraws the layer, then zooms
                        // to the item's shape or, when that returns false, calls locate(false).
                        if(parent.synBase){
                            parent.mgr.m_vdsPolygon.clear();
                            parent.mgr.showLayerData();
                            if(!parent.mgr.focusAndZoomToGalleryShape()){
                                parent.mgr.locate(false);
                            }
                        }
                        parent.mgr.refreshTabFrg();
                        context = parent.mgr.mContext;
                        ToastUtil.showMsgInCenterLong(context,"信息同步成功");
                    }
                }
            }else{
                // An empty map from a successful fetch gets the same message as a record with only
                // unneeded or blank values.
                context = parent.mgr.mContext;
                ToastUtil.showMsgInCenterLong(context,"云端无信息");
            }

        }else{
            context = parent.mgr.mContext;
            // mgr.error is the object SyncTaskRunnable passed to getCloudTaskInfo; its text is
            // shown here.
            ToastUtil.showMsgInCenterLong(context,"获取信息失败："+parent.mgr.error.toString());
        }
    }
}
