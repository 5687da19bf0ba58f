package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskAutoListPresenter;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ConfigTaskAutoListMgr extends BaseUIMgr {
    ConfigTaskInfo taskInfo;
    private ConfigTaskAutoListPresenter presenter;

    /**
     * Fills the fields of a new parcel with generated or default values,
     * prepares its photo folder and opens the detail view.
     */
    private void addTuban(String tubanno){

        ConfigTaskTuban info=new ConfigTaskTuban();

        List<TaskField> taskFields = presenter.getNoValueFields();

        // An empty field list stops here, before any folder is made or view opened.
        if(taskFields==null||taskFields.size()==0){
            ToastUtil.showMsg(mContext,"获取字段数据出错,无法新增数据!");
            return;
        }
        String bmFile=null;//图斑附件编码

        for (TaskField field:taskFields){



            if(field.f_fieldname.equals("f_id")){
                String id=UUID.randomUUID().toString();
                // The record id also names the photo folder below. If no f_id field is present,
                // bmFile stays null and the folder path ends in "null".
                bmFile=id;
                field.setValue(id);
            }else if(field.f_fieldname.equals("f_ismycreate")){
                field.setValue(1);
            }else if(field.f_fieldname.equals("f_status")){
                field.setValue(2);
            }else if(field.f_fieldname.equals("f_createtime")){
                // f_createtime holds epoch milliseconds as text, while f_cjsj below holds local
                // time with a 24-hour clock.
                field.setValue(System.currentTimeMillis()+"");
            }else if(field.f_fieldname.equals("f_cjsj")){
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyy/MM/dd HH:mm:ss");
                String s = format.format(new Date(System.currentTimeMillis()));
                field.setValue(s);
            }else if(field.f_fieldname.equals("f_tbbh")){

                field.setValue(tubanno);
            }else if(field.f_fieldname.equals("f_tbmc")){

                // The name counts on from the existing parcels; with 4 parcels it becomes "5号".
                field.setValue((presenter.getTubanSize()+1)+"号");
            }
            else if(field.f_fieldname.equals("f_lon")){
                field.setValue(0d);
            }else if(field.f_fieldname.equals("f_lat")){
                field.setValue(0d);
            }else if(Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(field.f_fieldtype)||Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(field.f_fieldtype)){
                DefaultValueBean valueBean=field.getDefaultValue();
                if(valueBean!=null){
                    String fields=valueBean.getFields();
                    // A default that names other fields is not applied here; the loop moves on and
                    // leaves this field's value as the presenter returned it.
                    if(!TextUtils.isEmpty(fields))
                        continue;
                    field.value=valueBean.getValue();
                }else{
                    field.setValue(0);
                }

            }else if(Arrays.asList(TaskFieldTypeEnum.STRINGTYPES).contains(field.f_fieldtype)){
                DefaultValueBean valueBean=field.getDefaultValue();
                if(valueBean==null){
                    field.setValue("");
                }else {
                    String fields=valueBean.getFields();
                    if(!TextUtils.isEmpty(fields))
                        continue;
                    field.value=valueBean.getValue();
                }

            }

        }
        if("gzlq".equals(taskInfo.f_remark)){
            // only the first f_ywbh field gets a generated id
            for(TaskField field:taskFields){
                if("f_ywbh".equals(field.f_fieldname)){
                    String id = UUID.randomUUID().toString();
                    field.setValue(id);
                    break;
                }
            }
        }


        info.setTaskFields(taskFields);
        File zlpath = new File(SurveyApp.CONFIG_TASK_PATH);
        // Photos go under CONFIG_TASK_PATH/f_bizid/<record id>, so each new parcel gets its own
        // folder.
        File fileSnap = new File(zlpath.getAbsolutePath() + File.separator + taskInfo.f_bizid+File.separator+bmFile);
        if(!fileSnap.exists()){
            fileSnap.mkdirs();
        }
        //设置拍照路径
        FileUtils.setSnap_Path(fileSnap.getAbsolutePath());

        //这里直接跳转
        hiddenLayout();
        String dbFile=SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename +".db";
        if (taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo,info,dbFile,true,false);
        }else{
            mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo,info,dbFile,true,false);
        }


    }


}
