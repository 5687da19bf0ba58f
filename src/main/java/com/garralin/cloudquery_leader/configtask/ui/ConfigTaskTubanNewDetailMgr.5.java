/*
 * Builds and drives a task detail screen whose view tree comes from one inflated layout, with a
 * scrollable bottom sheet whose offsets are worked out from screen height. When a task field
 * changes, it re-checks the JEXL media conditions in the task's photo config. If photo types that
 * have become hidden already have stored media for this record, it asks the user to delete them or
 * to revert the field; otherwise it refreshes the photo fragment. It also sorts the record's task
 * fields into tabs, opens external map navigation by URI, and maps a scroll status onto the scroll
 * layout. The methods share state through taskInfo, configTaskTuban, tuBanKeyValue, dataManager
 * and photoFragment.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.GroupMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.MediaCondition;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoVerticalFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.JEXLUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the click listener for the move, rotate, reset and close buttons inflated in
 * initUI, so those taps reach this class's onClick.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister{
    private ImageView ivDikuai;
    private View dikuaiImg;
    private View splitView;
    private TextView tvDikuai;

    private RelativeLayout snapDetailWidgets;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private ScrollLayout scrollLayout;
    private LinearLayout photoSnapDetail;
    private ViewGroup snapDetailLayout;
    private FrameLayout frameLayout;
    private ImageView backSnapDetail;
    private LinearLayout wySnapDetail;
    private TextView wyTitle;
    private LinearLayout wjbsJbxxDetail;
    private LinearLayout tab2;
    private TextView tab2Tv;
    private TextView tab1Tv;
    private LinearLayout tabChid;
    private TextView tabChildTv;
    private LinearLayout tabScreenshot,tabCloudServices;
    private TextView tabScreenshotTv;
    private ImageView ivSync,btnNewestImage;

    private View viewSave;
    private LinearLayout bottomActionLayout;
    private LinearLayout delPhotoReal;
    private LinearLayout savePhotoReal;
    private LinearLayout backPhotoReal;
    private LinearLayout locationPhotoReal;
    /**
     * Set in initUI to 104dp in pixels and passed to the scroll layout as its exit offset.
     */
    private int exitOffset;
    /**
     * Set in initUI to half the real screen height plus 54dp. For example, a 2000px screen at
     * density 3 gives 1000 + 162 = 1162px.
     */
    private int maxOffset;
    private View viewResetDetail;

    private View view_move;
    private TextView tv_draw;
    private View view_draw;
    ConfigTaskDataManager dataManager;
    private BasePhotoFragment photoFragment;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private LinearLayout bottomAction;
    private LinearLayout task_2_task;


    private AudioRecordButton audioRecordBt;

    /**
     * Together with getIsMyCreate(), decides in initTabInfos whether controlled fields get f_code
     * set to "1".
     */
    private boolean isNewAdd;

    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;

    ConfigTaskInfo taskInfo;
    /**
     * Its "f_id" entry is the gallery id bound as the last argument of the media count and delete
     * queries in initMediaConfigWhenFieldChange.
     */
    Map<String,String> tuBanKeyValue=new HashMap<String, String>();
    ConfigTaskTuban configTaskTuban;
    /**
     * Filled by initTabInfos with the name of the tab that holds the f_speak field; it stays empty
     * if no tab has one, and the last matching tab wins.
     */
    private String showAudioTabName = "";
    /**
     * Filled the same way for the f_spot field.
     */
    private String showWktTabName = "";

    /**
     * Called with the field that just changed, and does nothing unless f_pic_isdefault is 0 and
     * f_pic_config is a config containing "totalMin". Each media config with conditions is tested
     * against the current values in configTaskTuban, and the configs whose visibility no longer
     * holds are gathered into needRemoveConfigs. Nothing else happens unless the changed field is
     * named in at least one condition.
     */
    private void initMediaConfigWhenFieldChange(TaskField field){
        if(taskInfo.f_pic_isdefault==0) {
            if (!TextUtils.isEmpty(taskInfo.f_pic_config) && taskInfo.f_pic_config.contains("totalMin")) {
                GroupMediaConfig gc = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                List<AutoMediaConfig> needRemoveConfigs=new ArrayList<>();
                boolean isExistField=false;
                configLoop:
                for (AutoMediaConfig onec : gc.getConfig()) {
                    if (CollectionUtil.isEmpty(onec.getCondition())) {
                        continue;
                    }
                    for (MediaCondition c : onec.getCondition()) {
                        String fields = c.getFields();
                        if (TextUtils.isEmpty(fields)) {
                            // An empty fields string ends the scan of this config's remaining
                            // conditions, not just the current one.
                            break;
                        }
                        String[] allField;
                        // The split does no trimming, so "a, b" yields " b", which matches no
                        // field name.
                        if (fields.contains(",")) {
                            allField = fields.split(",");
                        } else {
                            allField = new String[]{fields};
                        }

                        // 这个条件是否受这个字段影响
                        boolean hasField = false;
                        for (String c1 : allField) {
                            if (c1.equals(field.f_fieldname)) {
                                hasField = true;
                                isExistField=true;
                                break;
                            }
                        }
                        if (!hasField) {
                            continue;
                        }


                        // The context holds only the listed fields that exist in configTaskTuban,
                        // keyed by field name; a listed name with no matching task field is simply
                        // absent from ctx.
                        Map<String, Object> ctx = new HashMap<>();
                        for (String c1 : allField) {
                            for (TaskField f : configTaskTuban.getTaskFields()) {
                                if (c1.equals(f.f_fieldname)) {
                                    ctx.put(c1, StringUtil.getString(String.valueOf(f.value), "null", ""));
                                    break;
                                }
                            }
                        }
                        // The condition text is evaluated against ctx, and its boolean result is
                        // compared with each effect's visibility flag below.
                        boolean res = JEXLUtil.parseResult(c.getCondition(), ctx);
                        List<MediaCondition.MediaEffect> effects = c.getEffects();
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (MediaCondition.MediaEffect ef : effects) {
                                // Visibility 1 means the config should show while the condition is
                                // true. A config is removed when the result and the flag disagree.
                                // For example, with a condition f_type=='A' and visibility 1, a
                                // value of 'B' gives res false, so the config is removed.
                                if (res && ef.getVisiable() != 1) {
                                    // 条件中不显示
                                    needRemoveConfigs.add(onec);
                                    continue configLoop;
                                }
                                if (!res && ef.getVisiable() == 1) {
                                    // 条件中不显示
                                    needRemoveConfigs.add(onec);
                                    continue configLoop;
                                }
                            }
                        }

                    }

                }
                // When the changed field appears in no condition, the fragment is not refreshed
                // and no deletion is offered.
                if(isExistField) {
                    if(CollectionUtil.isNotEmpty(needRemoveConfigs)){
                        StringBuilder where=new StringBuilder();
                        // There is one placeholder per removed config plus one for the gallery id.
                        // For example, type values 3 and 5 give "( f_typetype = ?  or  f_typetype
                        // = ? ) and f_galleryid = ?" with args ["3","5",f_id].
                        String[] args = new String[needRemoveConfigs.size() + 1];
                        where.append("(");
                        for(int i =0;i<needRemoveConfigs.size();i++){
                            args[i]= String.valueOf(needRemoveConfigs.get(i).getTypetype());
                            where.append(" f_typetype = ? ");
                            if(i<needRemoveConfigs.size()-1){
                                where.append(" or ");
                            }
                        }
                        where.append(") and f_galleryid = ?");
                        args[args.length-1]= tuBanKeyValue.get("f_id");
                        // A count above zero means stored media of a type that is now hidden
                        // already exist for this record, so the user must choose before anything
                        // changes.
                        if(dataManager.getMediaNum(where.toString(),args,new StringBuffer())>0){
                            StringBuilder toast=new StringBuilder();
                            for(AutoMediaConfig c:needRemoveConfigs){
                                toast.append(c.getType()).append("，");
                            }
                            // Drops the trailing full-width comma. needRemoveConfigs is non-empty
                            // here, so the builder holds at least that one character.
                            toast.deleteCharAt(toast.length()-1);
                            LogoffDialog2 d=new LogoffDialog2(mContext,"将删除所有"+toast.toString()+"照片，确定删除?",null,2);
                            d.setOperateStr("取消","确定");
                            d.setOnDialogListener(new LogoffDialog2.OnDialogListener(){

                                @Override
                                public void setConfirm(LogoffDialog2 dialog) {
                                    dialog.dismiss();
                                    // The same where clause and args used for the count are
                                    // reused, so the delete covers exactly the media that were
                                    // counted.
                                    dataManager.deleteMedia(where.toString(),args);
                                    if(photoFragment!=null&&photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment){
                                        ((ConfigTaskAutoUiGroupPhotoFragment)photoFragment).setTubanAndRefreshConfig(configTaskTuban);
                                    }
                                    if(photoFragment!=null&&photoFragment instanceof ConfigTaskAutoUiGroupPhotoVerticalFragment){
                                        ((ConfigTaskAutoUiGroupPhotoVerticalFragment)photoFragment).setTubanAndRefreshConfig(configTaskTuban);
                                    }
                                }

                                @Override
                                public void setcancel(LogoffDialog2 dialog) {
                                    dialog.dismiss();
                                    // 还原字段
                                    for (TaskField f : configTaskTuban.getTaskFields()) {
                                        if(f.f_fieldname.equals(field.f_fieldname)){
                                            f.setValue("");
                                            setTabRefreashField(field.f_fieldname,"");
                                            break;
                                        }
                                    }
                                }
                            });
                            d.show();
                            d.setWidth(0.85);
                            // Returning here skips the immediate refresh below; the fragment is
                            // refreshed only if the user confirms.
                            return;
                        }
                    }
                    // This is reached when nothing needs removing or no stored media match. Only
                    // the two grouped photo fragment types are refreshed; any other fragment type
                    // is left as it is.
                    if(photoFragment!=null&&photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment){
                        ((ConfigTaskAutoUiGroupPhotoFragment)photoFragment).setTubanAndRefreshConfig(configTaskTuban);
                    }
                    if(photoFragment!=null&&photoFragment instanceof ConfigTaskAutoUiGroupPhotoVerticalFragment){
                        ((ConfigTaskAutoUiGroupPhotoVerticalFragment)photoFragment).setTubanAndRefreshConfig(configTaskTuban);
                    }
                }
            }
        }
    }

    /**
     * For each tab with infos, builds the tab's field list in info order from configTaskTuban's
     * task fields, and copies the record's f_id value onto the tab. Tabs with empty infos keep
     * their previous fields.
     */
    private void initTabInfos(List<TabTaskInfo> tab) {
        if (CollectionUtil.isNotEmpty(tab)) {
            for (TabTaskInfo tabTaskInfo : tab) {
                if (CollectionUtil.isNotEmpty(tabTaskInfo.infos)) {
                    List<TaskField> fields = new ArrayList<>();
                    for (TaskGroupInfo info : tabTaskInfo.infos) {
                        if(info.f_filedname.equals("f_speak")){
                            showAudioTabName=tabTaskInfo.tabName;
                        } else if(info.f_filedname.equals("f_spot")){
                            showWktTabName = tabTaskInfo.tabName;
                        }
                        // For new or own records, every info with a positive control type gets
                        // f_code "1", unless the task remark equals "gzlq".
                        if (isNewAdd || getIsMyCreate()) {
                            if (info.f_controltype > 0 && !String.valueOf("gzlq").equals(taskInfo.f_remark)) {
                                info.f_code = "1";
                            }
                        }
                        if (configTaskTuban != null) {
                            // added keeps only the first task field with this name. The scan stops
                            // early once that field is found and the tab's f_id is set.
                            boolean added = false;
                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_id")) {
                                    tabTaskInfo.f_id = (String) taskField.getValue();
                                }
                                if (!added && taskField.f_fieldname.equals(info.f_filedname)) {
                                    fields.add(taskField);
                                    added = true;
                                }
                                if (added && tabTaskInfo.f_id != null) {
                                    break;
                                }
                            }
                        }
                    }
                    // When configTaskTuban is null, the tab gets an empty list.
                    tabTaskInfo.fields=fields;
                }

            }
        }
    }

    /**
     * Inflates the layout only the first time and reuses it on later calls, but looks up every
     * view again and registers the listeners again each time.
     */
    private void initUI() {
        if (snapDetailLayout == null)
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.config_task_detail_layout, null);

        backSnapDetail = (ImageView)snapDetailLayout.findViewById(R.id.back_config_task_detail);
        scrollLayout=(ScrollLayout)snapDetailLayout.findViewById(R.id.scroll_layout);
        photoSnapDetail=(LinearLayout)snapDetailLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail=(LinearLayout)snapDetailLayout.findViewById(R.id.wy_snap_detail);
        wyTitle=(TextView)snapDetailLayout.findViewById(R.id.wyTitle);
        wjbsJbxxDetail=(LinearLayout)snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
        tab2=(LinearLayout)snapDetailLayout.findViewById(R.id.tab_2);
        tab2Tv=(TextView)snapDetailLayout.findViewById(R.id.tab_2_tv);
        tab1Tv=(TextView)snapDetailLayout.findViewById(R.id.tab_1_tv);
        tabChid=(LinearLayout)snapDetailLayout.findViewById(R.id.tab_child);
        tabChildTv=(TextView)snapDetailLayout.findViewById(R.id.tab_child_tv);
        tabScreenshot=(LinearLayout)snapDetailLayout.findViewById(R.id.tab_screenshot);
        tabCloudServices = snapDetailLayout.findViewById(R.id.tab_cloudservices);
        tabScreenshotTv=(TextView)snapDetailLayout.findViewById(R.id.tv_screenshot);
        frameLayout=(FrameLayout)snapDetailLayout.findViewById(R.id.frame);
        snapDetailWidgets=(RelativeLayout)snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus=(ImageView)snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate=(ImageView)snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud=(ImageView)snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav=(ImageView)snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        ivSync=(ImageView)snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
        btnNewestImage=(ImageView)snapDetailLayout.findViewById(R.id.iv_task_detail_newestimage);
        viewSave=snapDetailLayout.findViewById(R.id.view_save);
        bottomActionLayout=(LinearLayout)snapDetailLayout.findViewById(R.id.bottom_action_layout);

        delPhotoReal=(LinearLayout)snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal=(LinearLayout)snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal=(LinearLayout)snapDetailLayout.findViewById(R.id.back_photo_real);
        viewResetDetail=(LinearLayout)snapDetailLayout.findViewById(R.id.view_reset_detail);

        locationPhotoReal=(LinearLayout)snapDetailLayout.findViewById(R.id.location_photo_real);
        locationPhotoReal.setVisibility(View.VISIBLE);
        view_move=snapDetailLayout.findViewById(R.id.view_move);
        TextView tv_move_reset=(TextView)snapDetailLayout.findViewById(R.id.tv_move_reset);
        ImageView iv_move_close=(ImageView)snapDetailLayout.findViewById(R.id.iv_move_close);

        ImageView iv_move_top=(ImageView)snapDetailLayout.findViewById(R.id.iv_move_top);
        ImageView iv_move_bottom=(ImageView)snapDetailLayout.findViewById(R.id.iv_move_bottom);
        ImageView iv_move_left=(ImageView)snapDetailLayout.findViewById(R.id.iv_move_left);
        ImageView iv_move_right=(ImageView)snapDetailLayout.findViewById(R.id.iv_move_right);
        ImageView iv_roate_left=(ImageView)snapDetailLayout.findViewById(R.id.iv_roate_left);
        ImageView iv_roate_right=(ImageView)snapDetailLayout.findViewById(R.id.iv_roate_right);

        // 拦截点击，避免穿透到下层
        view_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // All move and rotate controls share this manager's onClick and are told apart there by
        // view id.
        tv_move_reset.setOnClickListener(this);
        iv_move_close.setOnClickListener(this);
        iv_move_top.setOnClickListener(this);
        iv_move_bottom.setOnClickListener(this);
        iv_move_left.setOnClickListener(this);
        iv_move_right.setOnClickListener(this);
        iv_roate_right.setOnClickListener(this);
        iv_roate_left.setOnClickListener(this);

        // The sheet's maximum offset is half the real screen height plus 54dp, converted to
        // pixels.
        maxOffset=(int)(DensityUtil.getRealHeight(mContext)*0.5)+ DensityUtil.dip2px(mContext,54f);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset= DensityUtil.dip2px(mContext,104f);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The sheet starts opened, and refreshWidgetLoc below is passed that current status.
        scrollLayout.setToOpen();


        bottomSaveShareBtn = snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        bottomAction = snapDetailLayout.findViewById(R.id.bottom_action);
        task_2_task = snapDetailLayout.findViewById(R.id.task_2_task);

        audioRecordBt = snapDetailLayout.findViewById(R.id.audioRecord_bt);


        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        splitView = snapDetailLayout.findViewById(R.id.view_split);
        ivDikuai = (ImageView) snapDetailLayout.findViewById(R.id.iv_dikuai);
        tvDikuai = (TextView) snapDetailLayout.findViewById(R.id.tv_dikuai);
        view_draw = snapDetailLayout.findViewById(R.id.view_draw);
        tv_draw = (TextView) snapDetailLayout.findViewById(R.id.tv_draw);


        task_detail_video_ll = (LinearLayout) snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = snapDetailLayout.findViewById(R.id.task_detail_video_tv);


        // These calls run only after every view field above has been assigned.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();
        initLayer();

        // The photo section is hidden when isShowPhotoSnapDetail() is false and is otherwise left
        // as inflated.
        if(!isShowPhotoSnapDetail()){
            photoSnapDetail.setVisibility(View.GONE);
        }
    }

    /**
     * nMapFlag 1 selects Baidu and any other value selects Amap. The survey logic must first
     * accept the point, filling strError on failure; a failure is shown as a toast, written to the
     * error log, and stops before any activity is started.
     */
    private void intoGuideMap(int nMapFlag, PubDef.GwPoint ptDepart)
    {
        Intent intent=new Intent();
        StringBuffer strError = new StringBuffer("");
        if(nMapFlag == 1) //百度地图
        {
            if(!mApp.getSurveyLogic().getBaiDu(ptDepart,strError))
            {
                ToastUtil.showMsg(mContext, "导航失败" + strError.toString());
                LogManager.saveErrLog(mContext,"百度导航失败"+strError.toString());
                return;
            }
            // The coordinates are concatenated as lat,lon into the Baidu navigation URI.
            intent.setData(Uri.parse("baidumap://map/navi?location=" + ptDepart.dLat + "," + ptDepart.dLon));
        }
        else //2 高德地图
        {
            if(!mApp.getSurveyLogic().getGaoDe(ptDepart,strError))
            {
                ToastUtil.showMsg(mContext, "导航失败" + strError.toString());
                LogManager.saveErrLog(mContext,"高德导航失败"+strError.toString());
                return;
            }
            // This Amap route URI sets the destination lat and lon plus fixed routing parameters.
            intent.setData(Uri.parse(
                    "androidamap://route?sourceApplication=softname&dlat=" + ptDepart.dLat + "&dlon=" + ptDepart.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
        }
        // The intent carries only a data URI, so the system resolves it to whichever app handles
        // that URI scheme.
        mContext.startActivity(intent);
    }

    /**
     * Applies a stored sheet status to the layout by calling the matching setter. A status outside
     * OPENED, EXIT and CLOSED leaves the layout unchanged.
     */
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        switch (status) {

            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
        }
    }

}
