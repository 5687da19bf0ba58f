/*
 * Drives a mission detail screen built from the views found inside mMissionDetailLayout: a header
 * row that switches between basic, jz and attachment tabs, a basic-info form, an attachment panel
 * with photo, scan and video lists, and a bottom bar for delete, navigate, clear and save. The
 * init methods look up their views under mMissionDetailLayout, and several listeners use
 * scrollLayout and dialog, so those fields must be assigned before the init methods run or the
 * listeners fire. Broadcast receivers registered on mContext react to deleted missions or tasks by
 * leaving the screen through backBtnClick when it is visible. Cloud query state is reloaded from
 * CloudDbManager into the current mission. Unsaved edits are detected by comparing mMission with
 * mSaveMission.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dialog.ShowTextDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MissionDetailMgr extends BaseUIMgr {
    private ViewGroup mMissionDetailLayout;
    private ScrollLayout scrollLayout;
    /**
     * Tab selected by initHeaderLayout before the user picks one, so the basic-info tab is shown
     * first.
     */
    private static final DetailType DETAIL_TYPE_DEFAULT = DetailType.BASIC;
    private ShowTextDialog dialog;

    private ViewGroup head_basic;
    private ViewGroup head_jz;
    private ViewGroup head_attach;
    private ViewGroup mBasicLayout;
    private ViewGroup mAttachLayout;

    private ImageView widget_cloud;

    private View info_jbxx_top;//基本信息
    private View info_jbxx_top_divider;//基本信息头视图分割线
    private View info_jbxx_detail;//基本信息详情
    private ImageView iv_info_jbxx_top;//基本信息头图标
    private EditText tv_info_bianhao;
    private TextView tv_info_bianhao_name;
    private View ll_info_xzqdm;
    private View info_xzqdm_divider;
    private View ll_info_xzqmc;
    private View info_xzqmc_divider;
    private LinearLayout ll_info_new_bianhao;
    private View v_info_new_bianhao_divider;
    private EditText et_info_new_bianhao;
    private TextView tv_info_taskName;
    private TextView tv_info_tblx;
    private TextView tv_info_xzqdm;
    private TextView tv_info_xzqmc;
    private TextView tv_info_mianji;
    private EditText et_info_mianji;
    private TextView btn_info_modifyBj;
    private TextView tv_info_tz;
    private TextView tv_info_nydldm;
    private TextView tv_info_sx;
    private TextView tv_info_bzsm;
    private TextView tv_info_bzsm_look;
    private TextView tv_info_xzb;
    private TextView tv_info_yzb;
    private View info_glxx_top_view;
    private ImageView iv_info_glxx_top;
    private View info_glxx_detail_view;
    private TextView tv_info_villagecode;
    private TextView tv_info_villagename;
    private TextView tv_info_sfzyjbnt;
    private TextView tv_info_sfba;
    private TextView tv_info_gzqlxdm;
    private ImageView iv_info_tbjt;
    private TextView btn_info_tbjt_load;
    private RelativeLayout rl_attach_pic;//照片
    private RelativeLayout rl_attach_scan;
    private RelativeLayout rl_attach_video;//视频

    private View attach_photoView;//近景远景特写

    private TextView tv_attach_photo_far_num;
    private TextView tv_attach_photo_near_num;
    private TextView tv_attach_photo_feature_num;
    private RecyclerView recyclerView_attach_photo_far;
    private RecyclerView recyclerView_attach_photo_near;
    private RecyclerView recyclerView_attach_photo_feature;


    private View attach_scanView;
    private RecyclerView recyclerView_attach_scan;

    private View attach_videoView;//视频View
    private RecyclerView recyclerView_attach_video;

    /**
     * Attachment category in use: 1 for photos, 2 for scans and 3 for video, matching the values
     * passed by the three attachment click listeners.
     */
    private int mSelMediaType = 1;

    /**
     * mMission is the mission shown on screen; mSaveMission is the copy that hasUnSavedInfo fills
     * from the form and compares against it.
     */
    private Mission mMission = null;
    private Mission mSaveMission = null;

    /**
     * Once true, hasUnSavedInfo reports unsaved data without looking at the form.
     */
    private boolean isTakePicture = false;

    /**
     * Sticky change flag: hasUnSavedInfo only ORs new differences into it, so once true it stays
     * true until another assignment resets it.
     */
    private boolean isChangeMission = false;

    private ViewGroup bottom_nav;
    private ViewGroup bottom_del;
    private ViewGroup bottom_clear;
    private ViewGroup bottom_save;

    /**
     * Error text buffer handed to CloudDbManager; one instance is reused for every query.
     */
    private StringBuffer mStrErr = new StringBuffer();

    /**
     * Reads this mission's cloud query record from the database into a new CloudService. The
     * mission's cloudService is replaced only when the lookup returns true, so on failure the
     * value already held is kept and drawn. A non-null service has its state passed to
     * refreshCloudStateView; with none the cloud widget shows the no-query icon. Requires mMission
     * and its id to be set.
     */
    private void getAndRefreshCloudView() {
        CloudService cloudService = new CloudService();
        CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
        if (cloudDbManager.getBasicMissionCloudQueryFromDb(mMission.id, cloudService, mStrErr)) {
            mMission.cloudService = cloudService;
        }

        BaseCloudService baseCloudService = mMission.cloudService;
        if (baseCloudService != null) {
            refreshCloudStateView(baseCloudService.state);
        } else {
            widget_cloud.setImageResource(R.drawable.cloud_no_query);
        }
    }

    /**
     * Handles the "source.mission.del" broadcast, whose "missionIds" extra lists the ids of
     * removed missions.
     */
    private class MissionSourceDelBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MissionDetailMgr", "onReceive: mission source del");

            List<String> ids = intent.getStringArrayListExtra("missionIds");

            // Each part is null-checked because the list extra or the current mission may be
            // absent; only an exact id match in the list triggers handling.
            if (ids != null && mMission != null && mMission.id != null && ids.contains(mMission.id)) {
                // The flag records the deletion first, so it stays true when the screen is not
                // visible and backBtnClick is not called.
                mIsCurMissionSourceDel = true;

                if (isVisible()) {
                    Log.i("MissionDetailMgr", "onReceive: mission source del handle");
                    backBtnClick();
                    // Cleared only after backBtnClick has run for the visible screen.
                    mIsCurMissionSourceDel = false;
                }
            }
        }
    }
    private MissionSourceDelBroadcast mMissionSourceDelBroadcast;

    /**
     * Handles the "source.task.del" broadcast; it reacts only when the "taskcode" extra equals the
     * current mission's taskCode.
     */
    private class TaskSourceDelBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String taskCode = intent.getStringExtra("taskcode");

            if (mMission != null && mMission.taskCode != null && taskCode != null && mMission.taskCode.equals(taskCode)) {
                // Same pattern as the mission receiver: the flag stays set while hidden and is
                // cleared after backBtnClick when visible.
                mIsCurTaskSourceDel = true;

                if (isVisible()) {
                    backBtnClick();
                    mIsCurTaskSourceDel = false;
                }
            }
        }
    }
    private TaskSourceDelBroadcast mTaskSourceDelBroadcast;

    private NewCloudResultBroadcast mNewCloudResultBroadcast;

    private GpsStatusBroadcast mGpsStatusBroadcast;

    /**
     * Registers one receiver per action: mission deleted, task deleted, new cloud result and gps
     * count. The fields keep the registered instances, and each call creates and registers a new
     * set.
     */
    private void initBroadcast() {
        mMissionSourceDelBroadcast = new MissionSourceDelBroadcast();
        mContext.registerReceiver(mMissionSourceDelBroadcast, new IntentFilter("source.mission.del"));
        mTaskSourceDelBroadcast = new TaskSourceDelBroadcast();
        mContext.registerReceiver(mTaskSourceDelBroadcast, new IntentFilter("source.task.del"));
        mNewCloudResultBroadcast = new NewCloudResultBroadcast();
        mContext.registerReceiver(mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"));
        mGpsStatusBroadcast = new GpsStatusBroadcast();
        mContext.registerReceiver(mGpsStatusBroadcast, new IntentFilter("gps.count"));
    }

    /**
     * Builds a one-entry JSON object whose key is the display name of cloud analyze mode 1 and
     * whose value is the given text. For input "A" the result is {"<mode 1 name>":"A"}. If put
     * throws, the stack trace is printed and "{}" is returned.
     */
    private String getDistplayAnalyzeTypeJson(String distplayAnalyzeType) {
        JSONObject jo = new JSONObject();

        String name = CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1);

        try {
            jo.put(name, distplayAnalyzeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    /**
     * Decides whether leaving the screen would lose data. Checks run in order: a mission the user
     * created that still has state 0 is always unsaved, then a pending photo, then the form
     * comparison.
     */
    private boolean hasUnSavedInfo() {
        if (mMission.isMyCreate && mMission.state == 0) {
            return true;
        }

        if (isTakePicture) {
            return isTakePicture;
        }

        // Copies the trimmed wylx and wyjl inputs into mSaveMission, then asks
        // contrastJzinfoWithAnother whether it still matches mMission. A false result marks a
        // change, and the OR keeps any earlier change.
        if (mMission != null && mSaveMission != null) {
            mSaveMission.wylx = et_info_wylx.getText().toString().trim();
            mSaveMission.wyjl = et_info_wyjl.getText().toString().trim();

            isChangeMission = isChangeMission || !mMission.contrastJzinfoWithAnother(mSaveMission);
        }

        return isChangeMission;
    }

    /**
     * Input fields for wylx and wyjl, read by hasUnSavedInfo.
     */
    private EditText et_info_wylx;
    private EditText et_info_wyjl;

    /**
     * 初始化附件
     */
    private void initAttachLayout() {
        // Every attachment view is looked up inside the sv_attach container, so that container
        // must exist in mMissionDetailLayout.
        mAttachLayout = mMissionDetailLayout.findViewById(R.id.sv_attach);
        rl_attach_pic = mAttachLayout.findViewById(R.id.tb_attachInfo_pic);
        rl_attach_scan = mAttachLayout.findViewById(R.id.tb_attachInfo_scan);
        rl_attach_video = mAttachLayout.findViewById(R.id.tb_attachInfo_video);
        //近景远景特写View
        attach_photoView = mAttachLayout.findViewById(R.id.photo_content);
        tv_attach_photo_far_num = mAttachLayout.findViewById(R.id.tv_photo_far_number);//远景
        tv_attach_photo_near_num = mAttachLayout.findViewById(R.id.tv_photo_near_number);//近景
        tv_attach_photo_feature_num = mAttachLayout.findViewById(R.id.tv_photo_feature_number);//特写

        recyclerView_attach_photo_far = mAttachLayout.findViewById(R.id.photo_far_recyclerview);
        recyclerView_attach_photo_near = mAttachLayout.findViewById(R.id.photo_near_recyclerview);
        recyclerView_attach_photo_feature = mAttachLayout.findViewById(R.id.photo_feature_recyclerview);

        attach_scanView = mAttachLayout.findViewById(R.id.scan_content);
        recyclerView_attach_scan = mAttachLayout.findViewById(R.id.scan_recyclerview);

        //视频View
        attach_videoView = mAttachLayout.findViewById(R.id.video_content);
        recyclerView_attach_video = mAttachLayout.findViewById(R.id.video_recyclerview);

        // Photos are the default category; the view is refreshed once here and again at the end,
        // after the hint texts are set.
        mSelMediaType = 1;//默认拍照选中
        refreshAttachView(1);

        // Each of the three rows passes its fixed category number (1, 2 or 3) to switchMediaType.
        rl_attach_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMediaType(1);
            }
        });
        rl_attach_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMediaType(2);
            }
        });
        rl_attach_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMediaType(3);
            }
        });

        // Suggested photo counts shown next to the far, near and close-up lists.
        tv_attach_photo_far_num.setText("（建议1-6张）");
        tv_attach_photo_near_num.setText("（建议1-9张）");
        tv_attach_photo_feature_num.setText("（建议1-5张）");
        refreshAttachView(mSelMediaType);
    }

    /**
     * 初始化基本信息界面
     */
    private void initBasicLayout() {
        // All basic-info views are looked up inside the sv_info container.
        mBasicLayout = mMissionDetailLayout.findViewById(R.id.sv_info);

        //第一个top布局
        info_jbxx_top = mBasicLayout.findViewById(R.id.ll_info_jbxx_top);//头视图
        iv_info_jbxx_top = mBasicLayout.findViewById(R.id.iv_info_jbxx_top);//图标
        info_jbxx_top_divider = mBasicLayout.findViewById(R.id.info_jbxx_top_divider);//分割线
        //第一个detail布局
        info_jbxx_detail = mBasicLayout.findViewById(R.id.ll_info_jbxx_detail);//详情

        tv_info_taskName = mBasicLayout.findViewById(R.id.tv_info_taskName);//任务名称
        tv_info_tblx = mBasicLayout.findViewById(R.id.tv_info_tblx);
        tv_info_bzsm = mBasicLayout.findViewById(R.id.tv_info_bzsm);
        tv_info_bzsm_look = mBasicLayout.findViewById(R.id.tv_info_bzsm_look);//查看
        tv_info_bianhao_name = mBasicLayout.findViewById(R.id.tv_info_bianhao_name);
        tv_info_bianhao = mBasicLayout.findViewById(R.id.tv_info_bianhao);

        ll_info_new_bianhao = mBasicLayout.findViewById(R.id.ll_info_new_bianhao);
        v_info_new_bianhao_divider = mBasicLayout.findViewById(R.id.ll_info_new_view);
        et_info_new_bianhao = mBasicLayout.findViewById(R.id.tv_info_new_bianhao);

        ll_info_xzqdm = mBasicLayout.findViewById(R.id.ll_info_xzqdm);
        tv_info_xzqdm = mBasicLayout.findViewById(R.id.tv_info_xzqdm);//行政区代码
        info_xzqdm_divider = mBasicLayout.findViewById(R.id.info_xzqdm_divider);
        ll_info_xzqmc = mBasicLayout.findViewById(R.id.ll_info_xzqmc);
        tv_info_xzqmc = mBasicLayout.findViewById(R.id.tv_info_xzqmc);//行政区名称
        info_xzqmc_divider = mBasicLayout.findViewById(R.id.info_xzqmc_divider);

        tv_info_mianji = mBasicLayout.findViewById(R.id.tv_info_mianji);//面积
        et_info_mianji = mBasicLayout.findViewById(R.id.et_info_mianji);

        btn_info_modifyBj = mBasicLayout.findViewById(R.id.tv_info_mianji_modify);

        tv_info_tz = mBasicLayout.findViewById(R.id.tv_info_tz);
        tv_info_nydldm = mBasicLayout.findViewById(R.id.tv_info_nyypdl);
        tv_info_sx = mBasicLayout.findViewById(R.id.tv_info_sx);

        tv_info_xzb = mBasicLayout.findViewById(R.id.tv_info_xzb);
        tv_info_yzb = mBasicLayout.findViewById(R.id.tv_info_yzb);

        // Hides the basic-info header and its divider, so its collapse toggle below cannot be
        // tapped while they stay hidden, and forces the administrative-district code and name rows
        // visible.
        info_jbxx_top.setVisibility(View.GONE);//头部视图隐藏
        info_jbxx_top_divider.setVisibility(View.GONE);
        ll_info_xzqdm.setVisibility(View.VISIBLE);//行政区代码显示
        info_xzqdm_divider.setVisibility(View.VISIBLE);
        ll_info_xzqmc.setVisibility(View.VISIBLE);//行政区名称显示
        info_xzqmc_divider.setVisibility(View.VISIBLE);
        info_glxx_top_view = mBasicLayout.findViewById(R.id.ll_info_glxx_top);
        iv_info_glxx_top = mBasicLayout.findViewById(R.id.iv_info_glxx_top);//图标
        info_glxx_detail_view = mBasicLayout.findViewById(R.id.ll_info_glxx_detail);
        tv_info_villagecode = mBasicLayout.findViewById(R.id.tv_info_villagecode);
        tv_info_villagename = mBasicLayout.findViewById(R.id.tv_info_villagename);
        tv_info_sfzyjbnt = mBasicLayout.findViewById(R.id.tv_info_sfzyjbnt);
        tv_info_sfba = mBasicLayout.findViewById(R.id.tv_info_sfba);
        tv_info_gzqlxdm = mBasicLayout.findViewById(R.id.tv_info_gzqlxdm);

        // These row and divider views are local because they are only hidden here and never used
        // again.
        ViewGroup ll_info_tz = mBasicLayout.findViewById(R.id.ll_info_tz);
        View info_tz_divider = mBasicLayout.findViewById(R.id.info_tz_divider);
        ViewGroup ll_info_sfzyjbnt = mBasicLayout.findViewById(R.id.ll_info_sfzyjbnt);
        View info_sfzyjbnt_divider = mBasicLayout.findViewById(R.id.info_sfzyjbnt_divider);
        ViewGroup ll_info_sfba = mBasicLayout.findViewById(R.id.ll_info_sfba);
        View info_sfba_divider = mBasicLayout.findViewById(R.id.info_sfba_divider);
        ViewGroup ll_info_gzqlxdm = mBasicLayout.findViewById(R.id.ll_info_gzqlxdm);
        View info_gzqlxdm_divider = mBasicLayout.findViewById(R.id.info_gzqlxdm_divider);

        ll_info_tz.setVisibility(View.GONE);
        info_tz_divider.setVisibility(View.GONE);
        ll_info_sfzyjbnt.setVisibility(View.GONE);
        info_sfzyjbnt_divider.setVisibility(View.GONE);
        ll_info_sfba.setVisibility(View.GONE);
        info_sfba_divider.setVisibility(View.GONE);
        ll_info_gzqlxdm.setVisibility(View.GONE);
        info_gzqlxdm_divider.setVisibility(View.GONE);
        //图斑截图
        iv_info_tbjt = mBasicLayout.findViewById(R.id.iv_info_tbjt);//显示图片
        btn_info_tbjt_load = mBasicLayout.findViewById(R.id.tv_info_tbjt_load);//加载按钮
        // Hides the editable area field and its modify button, so only the read-only area text
        // shows.
        et_info_mianji.setVisibility(View.GONE);
        btn_info_modifyBj.setVisibility(View.GONE);

        // Collapse toggle: a visible detail section is hidden with a down arrow; otherwise it is
        // shown with a blue up arrow. The icon always matches the new state.
        info_jbxx_top.setOnClickListener(new View.OnClickListener() {//第一个头布局的点击事件
            @Override
            public void onClick(View v) {
                if (info_jbxx_detail.getVisibility() == View.VISIBLE) {
                    iv_info_jbxx_top.setImageResource(R.drawable.v_arrow_down);
                    info_jbxx_detail.setVisibility(View.GONE);
                } else {
                    iv_info_jbxx_top.setImageResource(R.drawable.v_arrow_up_blue);
                    info_jbxx_detail.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same toggle logic for the glxx section, with its own icon and detail view.
        info_glxx_top_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info_glxx_detail_view.getVisibility() == View.VISIBLE) {
                    iv_info_glxx_top.setImageResource(R.drawable.v_arrow_down);
                    info_glxx_detail_view.setVisibility(View.GONE);
                } else {
                    iv_info_glxx_top.setImageResource(R.drawable.v_arrow_up_blue);
                    info_glxx_detail_view.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_info_tbjt_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Closes the scroll layout when the new-number field gains focus. The click listener below
        // covers taps on a field that already has focus, since those produce no focus change.
        et_info_new_bianhao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollLayout.setToClosed();
                }
            }
        });

        et_info_new_bianhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToClosed();
            }
        });

        // Opens the description dialog; tapping outside closes it. The dialog field must be
        // assigned before this link is tapped.
        tv_info_bzsm_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });


    }

    /**
     * 初始化底部操作布局
     */
    private void initBottomLayout() {
        // Looks up the four bottom actions under mMissionDetailLayout and wires each to its
        // handler: delete and clear go through confirmation dialogs, navigate and save act
        // directly.
        bottom_del = mMissionDetailLayout.findViewById(R.id.ll_info_del);
        bottom_nav = mMissionDetailLayout.findViewById(R.id.ll_info_guide);
        bottom_clear = mMissionDetailLayout.findViewById(R.id.ll_info_clean);
        bottom_save = mMissionDetailLayout.findViewById(R.id.ll_info_keep);

        bottom_del.setOnClickListener(new View.OnClickListener() {//删除点击事件
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        bottom_nav.setOnClickListener(new View.OnClickListener() {//导航点击事件
            @Override
            public void onClick(View v) {
                navToMission();
            }
        });
        bottom_clear.setOnClickListener(new View.OnClickListener() {//清除所有点击事件
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        bottom_save.setOnClickListener(new View.OnClickListener() {//保存点击事件
            @Override
            public void onClick(View v) {
                saveTuban();
            }
        });
    }

    /**
     * 初始化头布局
     */
    private void initHeaderLayout() {
        // Sets up the tab headers and the pull handle. The default tab is applied through
        // refreshHeaderView before any listener is attached.
        iv_pull = mMissionDetailLayout.findViewById(R.id.map_iv_pull);

        head_basic = mMissionDetailLayout.findViewById(R.id.tb_detail_header_info);//基本信息头布局
        head_jz = mMissionDetailLayout.findViewById(R.id.tb_detail_header_juzheng);//举证头布局
        head_attach = mMissionDetailLayout.findViewById(R.id.tb_detail_header_attach);//附件头布局

        //默认显示基本信息布局
        mSelDetailType = DETAIL_TYPE_DEFAULT;
        refreshHeaderView(mSelDetailType);
        iv_pull.setOnClickListener(new View.OnClickListener() {//切换image样式
            @Override
            public void onClick(View v) {
                // Flips the scroll layout between opened and closed and updates the handle icon to
                // match. Any other status falls through both cases and changes nothing.
                switch (scrollLayout.getCurrentStatus()) {
                    case OPENED:
                        scrollLayout.setToClosed();
                        iv_pull.setImageResource(R.drawable.pull_down);
                        break;
                    case CLOSED:
                        scrollLayout.setToOpen();
                        iv_pull.setImageResource(R.drawable.pull_up);
                        break;
                }
            }
        });
        // Each header passes its own DetailType to switchDetailType: BASIC, JZ or ATTACH.
        head_basic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDetailType(DetailType.BASIC);
            }
        });
        head_jz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDetailType(DetailType.JZ);
            }
        });
        head_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDetailType(DetailType.ATTACH);
            }
        });
    }

}
