/*
 * Handles the back action of a record detail screen bound to one task table. A new record with no
 * location or shape can be deleted before leaving. When edits exist, the record is saved, its
 * f_status is recomputed and it is written to the table. The record is held twice: as TaskField
 * objects in configTaskTuban and as strings in tuBanKeyValue, and most status changes below write
 * to both so later checks agree. Completion is judged in stages: photo files on disk, photo counts
 * against the task's picture config, child-table rows, location or shape, and required fields.
 * After the write, the list is refreshed and the screen either returns or opens a dialog offering
 * upload.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.GroupMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import com.garralin.cloudquery_leader.view.LogoffDialog3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen manager that listens for clicks and keyboard events. Its fields hold the loaded record,
 * its task definition, and the change flags read when back is pressed.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener,BaseFragment.OnKeyBoardLister
{
    /**
     * Key of the split id in tuBanKeyValue. A value that is not blank and not the text null makes
     * back return without the submit dialog.
     */
    private static final String F_SPLITEDID = BaseField.fsplitedid;
    /**
     * Optional child fragment that is given setCheckChange(true) before saving. It may be null, in
     * which case that step is skipped.
     */
    private ConfigChildTaskTubenFragment checkChangeChildTaskTubenFragment;
    /**
     * Child fragment whose checkChange() counts as an edit. It is used without a null check, so it
     * must be set whenever isNeedSave is true.
     */
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    /**
     * Record being edited. Its TaskField list is scanned for f_status, f_sfsy, f_ismy and the
     * BaseField.fxmid field, and it is the object that gets inserted or updated.
     */
    ConfigTaskTuban configTaskTuban;
    /**
     * Data access for the record's own table: delete, media selects and counts, insert and update
     * all go through it.
     */
    ConfigTaskDataManager dataManager;
    /**
     * Database path used to open a ConfigTaskHelper and the child-table data managers during the
     * child completion check.
     */
    private String dbPath;
    /**
     * Read on back as an edit flag, together with plotAreaChange.
     */
    private boolean drawChange;
    /**
     * When false, back skips every check and every save and goes straight to viewBack().
     */
    private boolean isNeedSave;
    /**
     * True for a record created in this session. It enables the delete-on-back prompt and selects
     * insertData over updateData.
     */
    private boolean isNewAdd;
    /**
     * Enables the child-table completion check, which looks at rows sharing this record's
     * BaseField.fxmid value.
     */
    private boolean isParent;
    /**
     * Set by the submit dialog before an upload call: true only for the third button, false for
     * the others.
     */
    private boolean isSubmitApprove;
    /**
     * Optional parent record. When this record moves from 4 to 5, the parent's f_status is set to
     * 5 too, and the parent is then updated by its own f_id.
     */
    private ConfigTaskTuban mParent;
    /**
     * Photo fragment. Its checkChange() starts the edit test, and its resetChange() runs right
     * after saving.
     */
    private BasePhotoFragment photoFragment;
    private boolean plotAreaChange;
    /**
     * Task definition. f_remark picks the location rule and prompt wording, f_pic_config drives
     * the photo checks, and f_mode 2 triggers the f_ismy rewrite.
     */
    ConfigTaskInfo taskInfo;
    /**
     * Error buffer passed to the media select.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Error buffer shared by the counts, the child selects and insertData. Its text is shown in a
     * toast when the insert fails.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * String view of the record's fields, keyed by field name. It is used for lookups such as
     * f_id, f_lon, f_lat, f_shape and f_status.
     */
    Map<String, String> tuBanKeyValue = new HashMap<String, String>();
    /**
     * When true, the submit dialog offers two buttons, and the upload button calls
     * uploadSupplementData instead of uploadData.
     */
    private boolean wpzfIsInApproveOrSubmit = false;


    /**
     * Runs on back: it either offers to delete a new unlocated record, or saves and re-grades a
     * changed one, then returns or asks about upload.
     */
    @Override
    public void backBtnClick()
    {
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the activity window's token before any dialog opens or the
        // screen is left.
        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        //新增且未定位时提示将删除本次新增
        boolean isBlank = true;
        // A zjd or gzlq record is located by a point, any other record by a shape. Example: an
        // f_lon of 0 or a missing f_lon parses to 0d, so the record counts as blank even if f_lat
        // is set.
        if ("zjd".equals(taskInfo.f_remark) || "gzlq".equals(taskInfo.f_remark))
        {
            isBlank = !(StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0d)>0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0d)>0);
        }
        else
        {
            // Blank only when both f_shape and f_shape1 are empty; drawing either one keeps the
            // record.
            isBlank = TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"));
        }
        // Only an unlocated new record is offered deletion. An existing record, or a located new
        // one, falls through to the save logic.
        if(isNewAdd && isBlank)
        {
            // The message depends on f_remark: one wording for zjd, one for gzlq and one for all
            // others.
            final LogoffDialog2 dlg = new LogoffDialog2(mContext,"zjd".equals(taskInfo.f_remark) ? "\u672a\u786e\u5b9a\u3010\u5b97\u5730\u7c7b\u578b\u3011\u548c\u3010\u5b97\u5730\u4f4d\u7f6e\u3011\uff0c\u8fd4\u56de\u5c06\u5220\u9664\u6b64\u6b21\u65b0\u589e\u7684\u5b97\u5730\uff0c\u662f\u5426\u7ee7\u7eed?" : (("gzlq".equals(taskInfo.f_remark) ? "\u672a\u786e\u5b9a\u3010\u6743\u5229\u7c7b\u578b\u3011\u548c\u3010\u5b97\u5730\u4f4d\u7f6e\u3011\uff0c\u8fd4\u56de\u5c06\u5220\u9664\u6b64\u6b21\u65b0\u589e\u7684\u5b97\u5730\uff0c\u662f\u5426\u7ee7\u7eed?" : "\u672a\u52fe\u7ed8\u3010\u5730\u5757\u8303\u56f4\u3011\uff0c\u8fd4\u56de\u5c06\u5220\u9664\u6b64\u6b21\u65b0\u589e\u7684\u5730\u5757\uff0c\u662f\u5426\u7ee7\u7eed?")), null, 2);
            dlg.setOperateStr("\u5426", "\u662f");
            dlg.setOnDialogListener(new LogoffDialog2.OnDialogListener()
            {
                @Override
                public void setcancel(LogoffDialog2 dialog)
                {
                    // Cancel only closes the dialog, leaving the user on this screen with the row
                    // still in the table.
                    dlg.dismiss();
                }

                @Override
                public void setConfirm(LogoffDialog2 dialog)
                {
                    dlg.dismiss();
                    // Deletes the new row by its f_id before leaving, so no empty record remains
                    // in the table.
                    dataManager.deleteData(" f_id  = ? ",new String[]{tuBanKeyValue.get("f_id")});
                    viewBack();
                }
            });
            dlg.show();
            dlg.setWidth(0.8);
            // Returns so that the save logic below never runs for a record that is waiting on the
            // delete prompt.
            return;
        }

        if(isNeedSave)
        {
            // Any single source of change is enough. Because || short-circuits, the tab fragments
            // and the child fragment are checked only when the earlier flags report no change.
            boolean hasChange = photoFragment.checkChange();

            //判断附表是否改变了
            hasChange = hasChange || plotAreaChange || drawChange || checkTabFrgsChange() || childTaskTubenFragment.checkChange();
            // Without changes, nothing is saved or re-graded and back simply returns.
            if(hasChange)
            {
                if(null!=checkChangeChildTaskTubenFragment){
                    checkChangeChildTaskTubenFragment.setCheckChange(true);
                }
                // saveConfigTuBan() runs first, then the photo fragment's change flag is reset,
                // then the completion checks start.
                saveConfigTuBan();
                photoFragment.resetChange();
                //判断照片和子图斑是否完备
                boolean imageChange = false;
                List<Media> mediaList = null;
                // For zjd, only media of typetype 201, 204 or 205 are checked; other tasks check
                // every media item with this record's f_id as gallery id.
                if("zjd".equals(taskInfo.f_remark))
                {
                    mediaList = dataManager.selectMedias("f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)", new String[]{tuBanKeyValue.get("f_id"),String.valueOf(201),String.valueOf(204),String.valueOf(205)}, null, null, error);
                }
                else
                {
                    mediaList = dataManager.selectMedias("f_galleryid=?", new String[]{tuBanKeyValue.get("f_id")}, null, null, error);
                }
                if(CollectionUtil.isNotEmpty(mediaList))
                {
                    //先判断文件是否存在
                    for(Media media : mediaList){

                        // A media item passes if it is applied, or if it has a local path whose
                        // file exists. The first failing item sets imageChange and stops the scan.
                        // An empty or null list leaves imageChange false.
                        if(!(media.isApplied() ||(!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()))){
                            imageChange = true;//文件不存在或已删除
                            break;
                        }
                    }
                }
                //照片文件都存在时，再判断照片数量是否满足
                boolean photoComplete = imageChange == false;
                if(imageChange == false)
                {
                    //判断照片总数量
                    if(taskInfo.f_pic_isdefault == 0 && !TextUtils.isEmpty(taskInfo.f_pic_config) && taskInfo.f_pic_config.contains("totalMin"))
                    {
                        GroupMediaConfig mediaConfigs = JSON.parseObject(taskInfo.f_pic_config,GroupMediaConfig.class);
                        // A totalMin of 0 or less skips the total count. Example: with totalMin 3
                        // and 2 media rows on this f_id, photoComplete becomes false and the
                        // per-type loop is skipped.
                        if(mediaConfigs.getTotalMin()>0)
                        {
                            int photoCount = dataManager.getMediaNum(" f_galleryid=? ",new String[]{tuBanKeyValue.get("f_id")},strErr);
                            photoComplete = photoCount >= mediaConfigs.getTotalMin();
                        }
                        //统一判断类型
                        if(photoComplete)
                        {
                            // Per-type check, where the first configured type below its minimum
                            // fails the record. For gzlq, typetype 2 is skipped when f_sfydjzl is
                            // 0, and configs hidden by isMediaConfigVisiable are skipped.
                            for(AutoMediaConfig config : mediaConfigs.getConfig())
                            {
                                //过滤协议字段控制
                                if("gzlq".equals(taskInfo.f_remark) && config.getTypetype() == 2 && "0".equals(tuBanKeyValue.get("f_sfydjzl"))) continue;
                                //过滤模板控制
                                if(!isMediaConfigVisiable(config)) continue;

                                // amountOnce is comma-separated text, and only its first part is
                                // the minimum, used only when there are at least two parts.
                                // Example: 2,5 requires two media of that typetype; 2 alone is
                                // ignored; 0,5 imposes nothing.
                                if(!TextUtils.isEmpty(config.getAmountOnce()))
                                {
                                    String[] amountArr = config.getAmountOnce().split(",");
                                    if(amountArr.length>1)
                                    {
                                        int amount = StringUtil.getInt(amountArr[0], 0);
                                        if(amount > 0)
                                        {
                                            // Counts this record's media of the config's typetype
                                            // only, unlike the total count, which uses every type.
                                            int typeCount = dataManager.getMediaNum("f_galleryid=? and f_typetype=?",new String[]{tuBanKeyValue.get("f_id"),String.valueOf(config.getTypetype())},strErr);
                                            if(typeCount < amount)
                                            {
                                                photoComplete = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if(!TextUtils.isEmpty(taskInfo.f_remark) && taskInfo.f_remark.startsWith("zjgg"))
                    {
                        photoComplete = true;
                    }
                    else
                    {
                        //默认不为空即可
                        photoComplete = CollectionUtil.isNotEmpty(mediaList);
                    }
                }
                else{
                    // Any missing photo file makes the photos incomplete, regardless of counts.
                    photoComplete = false;
                }
                // isChildComplete carries the photo result forward. The exceptions below can raise
                // it to true even when photos fall short.
                boolean isChildComplete = photoComplete;
                if(!photoComplete)
                {
                    //判断是否盐池
                     if("45".equals(taskInfo.f_classid)){
                         boolean canCompleted = false;
                         for (TaskField field : configTaskTuban.getTaskFields()) {
                             if ("f_sfsy".equals(field.f_fieldname)) {
                                 if ("1".equals(String.valueOf(field.getValue()))) {
                                     //属于盐池
                                     canCompleted = true;
                                 }
                                 break;
                             }
                         }
                         if (canCompleted) {
                             isChildComplete = true;
                         }
                     }
                     // When isShowPhotoSnapDetail() returns false, photos are not required at all.
                     if (isShowPhotoSnapDetail() == false) {
                         isChildComplete = true;
                     }
                }

                // 新增地块时，如果没有地块范围，则永远不可能完成。
                boolean hasLand = true;

                // Same location rule as at the start of the method, now required for completion:
                // zjd and gzlq need positive f_lon and f_lat, others need a non-empty f_shape or
                // f_shape1.
                if ("zjd".equals(taskInfo.f_remark) || "gzlq".equals(taskInfo.f_remark))
                {
                    hasLand = (StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0d)>0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0d)>0);
                }
                else
                {

                    hasLand = !(TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")));

                }
                //地块范围必须有
                isChildComplete = isChildComplete && hasLand && isAllNotNullableFieldHasValue();

                // For a parent record, completion also requires every child-table row that shares
                // its BaseField.fxmid value to have status 3.
                if(isChildComplete && isParent)
                {
                    // parentId comes from the first BaseField.fxmid field. If there is no such
                    // field, it stays null and the child check is skipped.
                    String parentId = null;
                    for(TaskField field : configTaskTuban.getTaskFields()){
                        if(BaseField.fxmid.equals(field.f_fieldname)){
                            parentId=String.valueOf(field.getValue());
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(parentId))
                    {
                        List<ConfigTaskInfo> childTaskInfos = new ArrayList<ConfigTaskInfo>();
                        Map<ConfigTaskInfo,List<TaskField>> taskFieldMap = new HashMap<ConfigTaskInfo,List<TaskField>>();
                        // Task definitions are reloaded from dbPath. Child tables are those whose
                        // f_parentobjid equals this task's f_tableid.
                        ConfigTaskDao dao = new ConfigTaskHelper(dbPath);
                        List<ConfigTaskInfo> taskInfos = dao.getAllConfigTaskInfos(ConfigTaskInfo.class);
                        for(ConfigTaskInfo info : taskInfos)
                        {
                            if(taskInfo.f_tableid.equals(info.f_parentobjid))
                            {
                                childTaskInfos.add(info);
                            }
                        }
                        if(CollectionUtil.isNotEmpty(childTaskInfos))
                        {
                            // Field lists are loaded for every child table first; then each table
                            // gets its own data manager built from them.
                            for(ConfigTaskInfo info : childTaskInfos)
                            {
                                taskFieldMap.put(info, dao.getTaskFieldsByTableName(TaskField.class,info.f_tablename));
                            }
                            for(ConfigTaskInfo info : childTaskInfos)
                            {
                                ConfigTaskDataManager childDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, info.f_tablename,taskFieldMap.get(info));
                                // Selects child rows whose BaseField.fxmid column equals parentId,
                                // with single quotes in the value doubled inside the literal.
                                List<ConfigTaskTuban> childDatas = childDataManager.selectDatas("select * from "+info.f_tablename+" where "+ BaseField.fxmid+" = '"+parentId.replace("'", "''")+"'",strErr);
                                if(CollectionUtil.isNotEmpty(childDatas))
                                {
                                    for(ConfigTaskTuban childData : childDatas)
                                    {
                                        // A child row with no f_status field counts as complete.
                                        // An f_status whose text is not 3 fails the row.
                                        boolean hasComplete = true;
                                        for(TaskField field : childData.getTaskFields())
                                        {
                                            if(field.f_fieldname.equals("f_status"))
                                            {
                                                if(!String.valueOf(3).equals(String.valueOf(field.getValue())))
                                                {
                                                    hasComplete = false;
                                                    break;
                                                }
                                            }
                                        }
                                        // The first incomplete child row ends both the row loop
                                        // and the table loop.
                                        if(!hasComplete)
                                        {
                                            isChildComplete = false;
                                            break;
                                        }
                                    }
                                }
                                if(!isChildComplete)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }

                // On completion, 4 becomes 5 (also on mParent), 3 and 5 are kept, and any other
                // value becomes 3. Example: a record at 2 that now passes becomes 3. When not
                // complete, the status is set to 2 whatever it was.
                if(isChildComplete)
                {
                    //状态为4时改为5，父图斑同步改为5
                    if(String.valueOf(4).equals(tuBanKeyValue.get("f_status"))){
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(5);
                                // The map is updated alongside the field, so the later checks and
                                // the submit dialog read the new value.
                                tuBanKeyValue.put("f_status", String.valueOf(5));
                                break;
                            }
                        }
                        if(null!=mParent){
                            for(TaskField field : mParent.getTaskFields()) {
                                if (field.f_fieldname.equals("f_status")) {
                                    // Only mParent's field changes here. It reaches the table only
                                    // in the update branch below, not when this record is new.
                                    field.setValue(5);
                                    break;
                                }
                            }
                        }
                    }
                    else if(!String.valueOf(5).equals(tuBanKeyValue.get("f_status"))
                    && !String.valueOf(3).equals(tuBanKeyValue.get("f_status"))){
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(3);
                                tuBanKeyValue.put("f_status", String.valueOf(3));
                                break;
                            }
                        }
                    }
                }
                else
                {
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(2);
                            tuBanKeyValue.put("f_status", String.valueOf(2));
                            break;
                        }
                    }
                }
                //判断模板中必填字段是否完备，有必填字段为空时修改状态
                if(isChildComplete)
                {
                    // A second required-field pass that can move a record already judged complete
                    // to status 6.
                    boolean hasNullableFieldNoValue = false;

                    // A field with f_nullable 0 is required if it is an outwork field, or, for a
                    // record with f_ismycreate 1, also a base field. A required text or varchar
                    // field is missing when its text is empty; other types are not checked. An
                    // f_sfydjzl field outside that rule is missing when empty and stops the scan
                    // at once.
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        //模板字段是否我创建的
                        boolean ismycreate = tuBanKeyValue.get("f_ismycreate").equalsIgnoreCase("1");
                        //判断必填项字段是否有值，必填字段 判断标识
                        if(field.f_nullable == 0 && (ismycreate?(field.f_isoutwork ==1|| field.f_isbase ==1):(field.f_isoutwork ==1)))
                        {
                            switch (field.f_fieldtype)
                            {
                                case "text":
                                case "varchar":
                                {
                                    String fValue = StringUtil.getString(String.valueOf(field.getValue()), "null","");
                                    if(TextUtils.isEmpty(fValue))
                                    {
                                        hasNullableFieldNoValue = true;
                                    }
                                    break;
                                }

                            }
                        }
                        else if(field.f_fieldname.equals("f_sfydjzl"))
                        {
                            String fValue = StringUtil.getString(String.valueOf(field.getValue()), "null","");
                            if(TextUtils.isEmpty(fValue))
                            {
                                hasNullableFieldNoValue = true;
                                break;
                            }
                        }
                    }

                    // Missing required values override the earlier result and set 6 in both the
                    // field and the map.
                    if(hasNullableFieldNoValue)
                    {
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(6);
                                tuBanKeyValue.put("f_status", String.valueOf(6));
                                break;
                            }
                        }
                    }
                }

                // In task mode 2, an f_ismy field holding 0 is set to 1 before the write.
                if(taskInfo.f_mode == 2)
                    for (TaskField field : configTaskTuban.getTaskFields())
                        if("f_ismy".equals(field.f_fieldname) && ((Integer)field.getValue())==0)
                            field.setValue(1);

                // A new record is inserted, with a toast of strErr if that fails. An existing
                // record is updated by f_id, and mParent by its own fid.
                if(isNewAdd)
                {
                    if (!dataManager.insertData(configTaskTuban,strErr))
                    {
                        ToastUtil.showMsg(mContext,strErr.toString());
                    }
                }
                else
                {
                    dataManager.updateData(configTaskTuban, "f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
                    if(null!=mParent){
                        dataManager.updateData(mParent, "f_id =? ",new String[]{mParent.getFid()});
                    }
                }
                // The list is refreshed after the write, whether or not the insert succeeded.
                refreshListDatas();
                //提示照片文件是否都存在
                if(imageChange == true)
                {
                    // Missing photo files take priority over the submit prompt. setcancel leaves
                    // the screen, while setConfirm only closes the dialog and keeps the user here.
                    final LogoffDialog dlg=new LogoffDialog(mContext, null,
                            "\u6709\u7167\u7247\u6587\u4ef6\u4e0d\u89c1\u4e86\uff0c\u8bf7\u6e05\u7406\u7834\u788e\u7684\u7167\u7247", 2);
                    dlg.setOperateStr("\u53d6\u6d88", "\u786e\u5b9a");
                    dlg.setOnDialogListener(new LogoffDialog.OnDialogListener()
                    {
                        @Override
                        public void setcancel(LogoffDialog dialog)
                        {
                            dlg.dismiss();
                            viewBack();
                        }
                        @Override
                        public void setConfirm(LogoffDialog dialog)
                        {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                    dlg.setWH(0.91, 0.24);
                }
                else
                {
                    //拆分出的图斑直接返回
                    if(!TextUtils.isEmpty(tuBanKeyValue.get(F_SPLITEDID))&&!"null".equalsIgnoreCase(tuBanKeyValue.get(F_SPLITEDID)))
                    {
                        // A record with a split id returns without any submit prompt.
                        viewBack();
                    }
                    else
                    {
                        // isAllowUnverifiedTB() puts 3 into the map only, not into the TaskField,
                        // so it affects just the dialog choice below.
                        if(isAllowUnverifiedTB()){
                            tuBanKeyValue.put("f_status","3");
                        }
                        // Child records return directly. Only other records whose map status is 5
                        // or 3 get the submit dialog; the rest leave.
                        if(getIsChild()){
                            viewBack();
                        }
                        else if("5".equals(tuBanKeyValue.get("f_status"))
                                ||"3".equals(tuBanKeyValue.get("f_status")) ){
                            final LogoffDialog3 dialog;
                            // In this case the third label is null and setRightClick does nothing;
                            // the center button calls uploadSupplementData(2,false).
                            if(wpzfIsInApproveOrSubmit){
                                //已补充举证时只提供稍后提交和马上提交
                                dialog=new LogoffDialog3(mContext, " \n\u8be5\u56fe\u6591\u5df2\u8865\u5145\u4e3e\u8bc1\uff0c\u662f\u5426\u9a6c\u4e0a\u63d0\u4ea4\uff1f\n ", null, 2);
                                dialog.setOperateStr("\u7a0d\u540e\u63d0\u4ea4", "\u9a6c\u4e0a\u63d0\u4ea4",null);
                                dialog.setOnDialogListener(new LogoffDialog3.OnDialogListener() {
                                    @Override
                                    public void setLeftClick(LogoffDialog3 dialog) {
                                        dialog.dismiss();
                                        isSubmitApprove =false;
                                        viewBack();
                                    }
                                    @Override
                                    public void setCenterClick(LogoffDialog3 dialog) {
                                        dialog.dismiss();
                                        isSubmitApprove=false;
                                        uploadSupplementData(2,false);
                                    }
                                    @Override
                                    public void setRightClick(LogoffDialog3 dialog) {
                                    }
                                });
                            }
                            else{
                            dialog=new LogoffDialog3(mContext, " \n\u8be5\u56fe\u6591\u5df2\u8c03\u67e5\u5b8c\u6bd5\uff0c\u662f\u5426\u9a6c\u4e0a\u63d0\u4ea4\uff1f\n ", null, 2);

                            // The third button is added only when taskInfo.canSubmitApprove() is
                            // true. Both upload buttons call uploadData(2,false) and differ only
                            // in isSubmitApprove.
                            if(taskInfo.canSubmitApprove()){
                                dialog.setOperateStr("\u7a0d\u540e\u63d0\u4ea4", "\u9a6c\u4e0a\u63d0\u4ea4","\u63d0\u62a5\u5ba1\u6838");
                            }
                            else{
                                dialog.setOperateStr("\u7a0d\u540e\u63d0\u4ea4", "\u9a6c\u4e0a\u63d0\u4ea4",null);
                            }
                            dialog.setOnDialogListener(new LogoffDialog3.OnDialogListener() {
                                @Override
                                public void setLeftClick(LogoffDialog3 dialog) {
                                    dialog.dismiss();
                                    isSubmitApprove =false;
                                    viewBack();
                                }
                                @Override
                                public void setCenterClick(LogoffDialog3 dialog) {
                                    dialog.dismiss();
                                    isSubmitApprove=false;
                                    uploadData(2,false);
                                }

                                @Override
                                public void setRightClick(LogoffDialog3 dialog) {
                                    dialog.dismiss();
                                    isSubmitApprove=true;
                                    uploadData(2,false);
                                }
                            });
                            }

                            dialog.show();
                            // Uses the wider 0.95 only when the three-button dialog is shown; the
                            // other dialogs use 0.91.
                            dialog.setWidth(!wpzfIsInApproveOrSubmit && taskInfo.canSubmitApprove() ? 0.95 :0.91);
                        }
                        else
                        {
                            viewBack();
                        }
                    }
                }
            }
            else
            {
                // No edits were detected, so the screen is left without saving.
                viewBack();
            }
        }
        else
        {
            // isNeedSave is false, so the screen is left at once.
            viewBack();
        }
    }

}
