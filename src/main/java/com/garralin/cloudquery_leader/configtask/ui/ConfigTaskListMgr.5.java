/*
 * Inflates and binds the views of a task list screen (title bar with select-all, keyword search,
 * all/mine tabs, time sort, a filter panel of toggle options, a pull-to-refresh list, and bottom
 * action and manage bars). It also reconciles media files on local storage with the media records
 * kept through the presenter. initUi looks up every view from one root layout and wires the filter
 * options so each click flips its selected state. rebackMediaFile walks a media directory whose
 * subfolders are named by task id and creates records, through the presenter, for files that have
 * none. For tasks that gained records, it moves a status field from 2 to 3 and then calls
 * refreshData once.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.presenter.ConfigTaskListPresenter;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The view fields below are filled by initUi and stay null until it runs, so any code that touches
 * them depends on initUi having been called first.
 */
public class ConfigTaskListMgr extends BaseUIMgr {

    private ViewGroup rootView;
    private View title_layout;
    private LinearLayout titleBack;
    private TextView titleTv;
    private View view_title_right;
    private TextView tv_title_right;
    private ImageView iv_title_right;
    private View viewAllSelect;
    private ImageView ivAllSelect;
    private TextView tvAllSelect;

    private GwEditText configTaskListEtKey;
    private TextView configTaskListTvSearch;
    private View view_search;
    private View tv_cancel_search;
    private View iv_manage;
    private View view_work_area;
    private RelativeLayout view_task_tb_all;
    private TextView tv_task_tb_all;
    private View task_tb_all_divider;
    private RelativeLayout view_task_tb_my;
    private TextView tv_task_tb_my;
    private View task_tb_my_divider;
    private TextView tv_sel_num;
    private View view_chosen_area;
    private TextView tv_chosen_area;
    private ImageView iv_chosen_area;
    private View view_filter_area_sys;
    private TextView tv_filter_area;
    private ImageView iv_filter_area;
    private View tv_start_search;
    private View view_mangage_tips;
    private LinearLayout configTaskSortTime;
    private TextView configTaskSortTimeTv;
    private ImageView configTaskSortTimeIv;

    private LinearLayout configTaskFilter;
    private TextView tvFilter;
    private ImageView configTaskFilterIv;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private FrameLayout filterFrame;

    private View config_new_msg_tv;
    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListBottomAdd;
    private TextView configTaskListBottomAddTv;
    private LinearLayout configTaskListBottomUpload;
    private TextView configTaskListBottomUploadTv;
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageDel;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageReceive;

    private ConfigTaskListPresenter presenter;

    /**
     * Passed to presenter.insertMedia as its error buffer on every inserted record; it is
     * package-private, so code in the same package can set it.
     */
    StringBuffer strErr;

    private TextView tv_filter_num;

    private LinearLayout lyFilterDczf;
    private LinearLayout lyTitleDczfStatus;
    private ImageView ivDczfLevelStatus;
    private LinearLayout lyContentDczfStatus;
    private TextView tvDczfWdc;
    private TextView tvDczfYdc;
    private TextView tvDczfBcdc;
    private LinearLayout lyTitleDczfStatusTj;
    private ImageView ivDczfLevelStatusTj;
    private LinearLayout lyContentDczfStatusTj;
    private TextView tvDczfWtj;
    private TextView tvDczfYtj;
    //集合
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Cleared together with dczfFilterViews each time initUi runs, so both lists start empty on
     * every rebuild.
     */
    private List<String> dczfFilterStr = new ArrayList<>();

    private LinearLayout bottomLayout;
    private TextView reset;
    private TextView ok;

    private View ly_title_zjd_tdyt;
    private ImageView iv_zjd_tdyt;
    private View ly_content_zjd_tdyt;
    private View ly_title_zjd_qlrlx;
    private ImageView iv_zjd_qlrlx;
    private View ly_content_zjd_qlrlx;
    private View view_filter_area;
    private View ly_title_area;
    private ImageView iv_level_area;
    private RecyclerView recycler_filter_area;

    /**
     * Can run more than once: the layout is inflated only on the first call, and the filter list
     * is emptied before it is refilled, so repeated calls rebind the same views without
     * duplicating entries.
     */
    private void initUi() {
        // Reusing rootView keeps the same view instances across calls instead of building a second
        // detached tree with a null parent.
        if(rootView==null){
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.config_task_list_layout,null);
        }

        title_layout = rootView.findViewById(R.id.title_layout);
        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);

        view_title_right = rootView.findViewById(R.id.title_right);
        tv_title_right = rootView.findViewById(R.id.title_tv_map_list);
        iv_title_right = rootView.findViewById(R.id.title_iv_map_list);
        // The right-hand title text and icon are forced visible whatever their layout default is.
        tv_title_right.setVisibility(View.VISIBLE);
        iv_title_right.setVisibility(View.VISIBLE);

        viewAllSelect = rootView.findViewById(R.id.title_all_select);
        ivAllSelect = rootView.findViewById(R.id.title_iv_all_select);
        tvAllSelect = rootView.findViewById(R.id.title_tv_all_select);
        // Select-all starts hidden, with its icon deselected.
        viewAllSelect.setVisibility(View.GONE);
        ivAllSelect.setSelected(false);

        configTaskListEtKey = rootView.findViewById(R.id.config_task_list_et_key);
        configTaskListTvSearch = rootView.findViewById(R.id.config_task_list_tv_search);
        iv_manage = rootView.findViewById(R.id.iv_manage);

        view_search = rootView.findViewById(R.id.view_search);
        tv_cancel_search = rootView.findViewById(R.id.tv_cancel_search);
        view_work_area = rootView.findViewById(R.id.view_work_area);
        view_chosen_area = rootView.findViewById(R.id.view_chosen_area);
        tv_chosen_area = rootView.findViewById(R.id.tv_chosen_area);
        iv_chosen_area = rootView.findViewById(R.id.iv_chosen_area);
        view_filter_area_sys = rootView.findViewById(R.id.view_filter_area_sys);
        tv_filter_area = rootView.findViewById(R.id.tv_filter_area);
        iv_filter_area = rootView.findViewById(R.id.iv_filter_area);
        tv_start_search = rootView.findViewById(R.id.tv_start_search);
        view_mangage_tips = rootView.findViewById(R.id.view_mangage_tips);
        tv_sel_num = rootView.findViewById(R.id.tv_sel_num);
        configTaskSortTime = rootView.findViewById(R.id.config_task_sort_time);
        configTaskSortTimeTv = rootView.findViewById(R.id.config_task_sort_time_tv);
        configTaskSortTimeIv = rootView.findViewById(R.id.config_task_sort_time_iv);

        view_task_tb_all = rootView.findViewById(R.id.view_task_tb_all);
        tv_task_tb_all = rootView.findViewById(R.id.tv_task_tb_all);
        task_tb_all_divider = rootView.findViewById(R.id.task_tb_all_divider);
        view_task_tb_my = rootView.findViewById(R.id.view_task_tb_my);
        tv_task_tb_my = rootView.findViewById(R.id.tv_task_tb_my);
        task_tb_my_divider = rootView.findViewById(R.id.task_tb_my_divider);

        configTaskFilter = rootView.findViewById(R.id.config_task_filter);
        tvFilter = rootView.findViewById(R.id.tv_filter);
        configTaskFilterIv = rootView.findViewById(R.id.config_task_filter_iv);

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        configTaskListRecycler = rootView.findViewById(R.id.config_task_list_recycler);
        configTaskListBottomLayout = rootView.findViewById(R.id.config_task_list_bottom_layout);
        configTaskListBottomAdd = rootView.findViewById(R.id.config_task_list_bottom_add);
        configTaskListBottomAddTv = rootView.findViewById(R.id.config_task_list_bottom_add_tv);
        configTaskListBottomUpload = rootView.findViewById(R.id.config_task_list_bottom_upload);
        configTaskListBottomUploadTv = rootView.findViewById(R.id.config_task_list_bottom_upload_tv);
        config_new_msg_tv = rootView.findViewById(R.id.config_new_msg_tv);
        configTaskListManageLayout = rootView.findViewById(R.id.config_task_list_manage_layout);
        configTaskListManageDel = rootView.findViewById(R.id.config_task_list_manage_del);
        configTaskListManageUav = rootView.findViewById(R.id.config_task_list_manage_uav);
        configTaskListManageReceive = rootView.findViewById(R.id.config_task_list_manage_receive);

        // The task list scrolls vertically in a single column and is not reversed.
        configTaskListRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));

        tv_filter_num = rootView.findViewById(R.id.tv_filter_num);

        // Without this clearing, a second initUi call would append the same twelve option views
        // again and leave duplicates in dczfFilterViews.
        dczfFilterStr.clear();
        dczfFilterViews.clear();
        filterFrame = rootView.findViewById(R.id.filter_frame);

        lyFilterDczf = rootView.findViewById(R.id.ly_filter_dczf);
        lyTitleDczfStatus = rootView.findViewById(R.id.ly_title_dczf_status);
        ivDczfLevelStatus = rootView.findViewById(R.id.iv_dczf_level_status);
        lyContentDczfStatus = rootView.findViewById(R.id.ly_content_dczf_status);
        // Each option is stored in its field and also appended to dczfFilterViews. The list order
        // (three here, two below, then seven with no field) is the order that later loops over the
        // list see.
        dczfFilterViews.add(tvDczfWdc = rootView.findViewById(R.id.tv_dczf_wdc));
        dczfFilterViews.add(tvDczfYdc = rootView.findViewById(R.id.tv_dczf_ydc));
        dczfFilterViews.add(tvDczfBcdc = rootView.findViewById(R.id.tv_dczf_bcdc));

        lyTitleDczfStatusTj = rootView.findViewById(R.id.ly_title_dczf_status_tj);
        ivDczfLevelStatusTj = rootView.findViewById(R.id.iv_dczf_level_status_tj);
        lyContentDczfStatusTj = rootView.findViewById(R.id.ly_content_dczf_status_tj);
        dczfFilterViews.add(tvDczfWtj = rootView.findViewById(R.id.tv_dczf_wtj));
        dczfFilterViews.add(tvDczfYtj = rootView.findViewById(R.id.tv_dczf_ytj));

        ly_title_zjd_tdyt = rootView.findViewById(R.id.ly_title_zjd_tdyt);
        iv_zjd_tdyt = rootView.findViewById(R.id.iv_zjd_tdyt);
        ly_content_zjd_tdyt = rootView.findViewById(R.id.ly_content_zjd_tdyt);

        ly_title_zjd_qlrlx = rootView.findViewById(R.id.ly_title_zjd_qlrlx);
        iv_zjd_qlrlx = rootView.findViewById(R.id.iv_zjd_qlrlx);
        ly_content_zjd_qlrlx = rootView.findViewById(R.id.ly_content_zjd_qlrlx);
        // These seven options are kept only in the list, with no field of their own, so they can
        // be reached only by iterating dczfFilterViews.
        dczfFilterViews.add(rootView.findViewById(R.id.tv_nczjd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ggssnyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_ywcsyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_kjyd));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_qt));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_gr));
        dczfFilterViews.add(rootView.findViewById(R.id.tv_dw));

        bottomLayout = rootView.findViewById(R.id.bottom_layout);
        reset = rootView.findViewById(R.id.reset);
        ok = rootView.findViewById(R.id.ok);

        //点击切换筛选项的选中状态
        for(View view:dczfFilterViews){
            // Each option toggles on its own, so any number can be selected at once. For example,
            // tapping tv_dczf_wdc and then tv_dczf_ydc leaves both selected, and tapping
            // tv_dczf_wdc again deselects only that one.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(!v.isSelected());
                }
            });
        }

        view_filter_area = rootView.findViewById(R.id.view_filter_area);
        ly_title_area = rootView.findViewById(R.id.ly_title_area);
        iv_level_area = rootView.findViewById(R.id.iv_level_area);
        recycler_filter_area = rootView.findViewById(R.id.recycler_filter_area);
        // Area filter choices are laid out in a two-column grid.
        recycler_filter_area.setLayoutManager(new GridLayoutManager(mContext,2));
    }

    /**
     * 扫描本地媒体目录，为缺少记录的文件补建媒体记录，
     * 有新增记录且状态为 2 的图斑状态改为 3
     */
    private void rebackMediaFile() {

        // The expected layout is CONFIG_TASK_PATH/media/taskId/file, and each subfolder name is
        // taken as a task id.
        String rootFullPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File rootDirFile = new File(rootFullPath);
        if(rootDirFile.exists() && rootDirFile.isDirectory()) {
            String[] taskIds = rootDirFile.list();
            // File.list returns null on an I/O error or when the path is not a directory. Both
            // that case and an empty media folder end the scan with no refresh.
            if(taskIds==null ||taskIds.length==0){
                return;
            }
            boolean hasUpdate = false;
            // hasUpdate is collected across all tasks, so refreshData runs at most once, after the
            // whole scan.
            for (String taskId : taskIds) {
                File taskIdDir = new File(rootFullPath + File.separator + taskId);
                if(taskIdDir.exists() && taskIdDir.isDirectory()){
                    String[] videoNames = taskIdDir.list();
                    // A task folder with no files cannot add records, so it is skipped.
                    if(videoNames==null||videoNames.length==0){
                        continue;
                    }
                    // With no presenter, every task folder is skipped and nothing is written.
                    if(presenter!=null){
                        ConfigTaskTuban curTask = presenter.selectDataById(taskId);
                        // A folder whose name matches no stored task is ignored, so stray
                        // directories produce no records.
                        if(curTask==null){
                            continue;
                        }
                        boolean hasInsertMedia = false;
                        for (String videoName : videoNames) {
                            List<Media> existMedios = presenter.checkMediaExistByLocalPath(videoName);
                            // An empty result means the file has no record yet; otherwise only the
                            // first match is examined in the else branch.
                            if(CollectionUtil.isEmpty(existMedios)){
                                long nowMill = System.currentTimeMillis();
                                Media newMedia=new Media();
                                // A fresh UUID and the current epoch millis identify the record,
                                // and the same millis string is reused in the server path so both
                                // fields agree.
                                newMedia.setId(UUID.randomUUID().toString());
                                newMedia.setGalleryOrDailyTaskId(taskId);
                                newMedia.setLocalPath(rootFullPath + File.separator + taskId + File.separator + videoName);
                                newMedia.setTime(String.valueOf(nowMill));
                                // The suffix test is case-sensitive and includes no dot. "a.mp4"
                                // gives type 2, while "a.MP4" or "a.jpg" give type 1, so anything
                                // not ending in lowercase mp4 is treated as an image.
                                if (videoName.endsWith("mp4")){
                                    newMedia.setType(2);
                                }else {
                                    newMedia.setType(1);
                                }
                                String serverExtType;
                                if(newMedia.getType()==2){
                                    serverExtType = "mp4";
                                }else {
                                    serverExtType = "jpg";
                                }
                                // Worked example: user id u1, task t9, time 12345, type 2 and id
                                // abc give media/u1/t9/12345/2/abc.mp4. Every type 1 file gets the
                                // jpg extension, whatever its real suffix is.
                                newMedia.setServerpath(String.format(Locale.getDefault(),"media/%s/%s/%s/%s/%s.%s",
                                        mApp.getUserID(),taskId,newMedia.getTime(),newMedia.getType(),
                                        newMedia.getId(),serverExtType));
                                presenter.insertMedia(newMedia,strErr);
                                // Set once any file in this folder needed a new record, which
                                // makes the task eligible for the status change below.
                                hasInsertMedia = true;
                            }else {
                                Media currentMedia = existMedios.get(0);
                                // Existing records are only ever promoted to video: a record for
                                // an mp4 file with another type becomes 2, and nothing here turns
                                // a type 2 record back to 1.
                                if(videoName.endsWith("mp4")&&currentMedia.getType()!=2){
                                    presenter.updateMediaType(2," f_id = ? ", new String[]{currentMedia.getId()});
                                }
                            }
                        }
                        // A task whose files all had records already is left unchanged.
                        if(hasInsertMedia){
                            String fstatus = null;
                            String fshape = null;
                            String fid = null;
                            // Reads the three fields in one pass. If a field name occurs more than
                            // once, the last occurrence wins; a missing field leaves its variable
                            // null.
                            for (TaskField taskField : curTask.getTaskFields()){
                                if("f_status".equals(taskField.f_fieldname)){
                                    fstatus = String.valueOf(taskField.getValue());
                                }
                                if("f_id".equals(taskField.f_fieldname)){
                                    fid = String.valueOf(taskField.getValue());
                                }
                                if("f_shape".equals(taskField.f_fieldname)){
                                    fshape = String.valueOf(taskField.getValue());
                                }
                            }
                            // Only status "2" is promoted, and any other value, including a
                            // missing f_status, skips the task. This continue moves on to the next
                            // task folder.
                            if(!"2".equals(fstatus)){
                                continue;
                            }
                            // f_id is needed for the update's where clause; without it, or without
                            // f_shape, the task is left as it is.
                            if(TextUtils.isEmpty(fshape) || TextUtils.isEmpty(fid)){
                                continue;
                            }
                            //状态改为 3，并标记为我的图斑
                            for (TaskField taskField : curTask.getTaskFields()){
                                if("f_status".equals(taskField.f_fieldname)){
                                    // The new values are written into the in-memory task fields
                                    // before the save. If f_ismy is absent, only the status
                                    // changes.
                                    taskField.setValue(3);
                                }
                                if("f_ismy".equals(taskField.f_fieldname)){
                                    taskField.setValue(1);
                                }
                            }

                            // Saves the whole task, matched by its f_id. Only a true result counts
                            // toward the refresh, so a failed save leaves hasUpdate unchanged for
                            // this task.
                            if(presenter.updateTuban(curTask,"f_id =? ",new String[]{fid})){
                                hasUpdate = true;
                            }
                        }
                    }
                }
            }
            // The list is reloaded once for all promoted tasks; media inserts alone do not trigger
            // a reload.
            if(hasUpdate){
                refreshData();
            }
        }
    }
}
