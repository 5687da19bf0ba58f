package com.garralin.cloudquery_leader.patrol;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.adapter.AreaFilterExpandAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter0;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.PopConfigFilterValueAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.wenld.multitypeadapter.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import loadmore.LoadMoreAdapter;
import rx.CompositeDisposable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {
    private static final int PAGE_SIZE = 20;
    ConfigTaskInfo taskInfo;

    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    private PatrolConfigTaskAutoListPresenter presenter;
    private ConfigTaskDataManager dataManager;
    private ViewGroup rootView;

    private TextView titleTv;
    private LinearLayout titleBack;
    private View title_layout;
    private View view_title_right;

    private LinearLayout configTaskSortTime;
    private TextView configTaskSortTimeTv;
    private ImageView configTaskSortTimeIv;

    private LinearLayout configTaskFilter;
    private ImageView configTaskFilterIv;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView configTaskListRecycler;
    private ConfigTuBanAutoListAdapter commomAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    a_2 adapter;

    //管理模式
    private LinearLayout configTaskListManageLayout;
    private LinearLayout configTaskListManageReceive;
    private LinearLayout configTaskListManageUav;
    private LinearLayout configTaskListManageDel;

    private LinearLayout configTaskListBottomLayout;
    private LinearLayout configTaskListBottomAdd;
    private LinearLayout configTaskListBottomUpload;

    private TextView configTaskListBottomAddTv;
    private TextView configTaskListBottomUploadTv;

    private RecyclerView signRecycler;


    private ProgressDialog mProgress;

    private View popView;
    private PopupWindow popupWindow, areaPopupWindow, filterPopupWindow;
    private boolean bAreaSysFilter = false;

    private RecyclerView configFilterRv;
    private ConfigFilterAdapter configFilterAdapter;
    private RecyclerView filterRv;
    private PopConfigFilterValueAdapter filterValueAdapter;

    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();//所有图斑
    private List<TaskField> taskFields;
    private List<TaskGroupInfo> listGroupInfos;
    private List<TaskGroupInfo> filterGroupInfos;
    private List<TaskGroupInfo> searchGroupInfos;
    private PatrolTaskNetBean patrolTaskNetBean;
    private SortType timeSortType = SortType.Desc;
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();
    private boolean hasFilter = false;
    private static final boolean SHOW_AREA_FILTER = false;
    private FilterBean mFilterBean;
    private LinearLayout lyFilter, lyContentStatus, lyContentStatusTj, lyTitleStatus, lyTitleStatusTj;
    private TextView tvFilter, tvAllSelect, tvPatrolSign;
    private View viewBottom, viewAllSelect;
    private LinearLayout bottomLayout;
    private TextView tv_sel_num;
    private RelativeLayout view_task_tb_all;
    private TextView tv_task_tb_all;
    private View tv_cancel_search, tv_start_search;
    private View task_tb_all_divider;
    private RelativeLayout view_task_tb_my;
    private TextView tv_task_tb_my;
    private View task_tb_my_divider;
    private GwEditText configTaskListEtKey;//关键字搜索框
    private TextView configTaskListTvSearch;//搜索按钮
    private View iv_manage;
    private ImageView ivAllSelect;
    private TextView tvBcdc, tvWdc, tvWtj, tvYdc, tvYtj, tvWdh, tvDh, tvYtb;
    private View viewPatrolSign, config_new_msg_tv, tv_rest_state, view_ytb;
    private View view_mangage_tips;
    private ImageView ivLevelStatus, ivLevelStatusTj, iv_filter_area, iv_chosen_area, iv_level_area;
    private TextView tv_filter_area, tv_chosen_area;
    private View ly_title_area, view_filter_area, view_chosen_area, view_filter_area_sys, view_work_area;
    private RecyclerView recycler_filter_area, recycler_filter_area1;
    private File archiveFile;
    private String archiveTemplateId, XZQDM;
    private FrameLayout filterFrame;
    private View view_search;
    PopupWindow popupShareWindow;

    private TextView ok;
    private TextView reset;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private ConfigTaskTuban archiveTuban;

    private a_2 areaSysAdapter;
    private a_2 areaFilterAdapter;
    private AreaFilterExpandAdapter expandAdapter;

    private ConfigFilterAdapter0 configFilterAdapter0;

    private TaskAddBroadcastReceiver mAddBroadcastReceiver;

    private RegionEntity chosenRegion;
    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();

    private CompositeDisposable compositeDisposable;

    private boolean showImportant;

    private Handler mHandler = new Handler();

    private boolean canShareDirect = true;
    /**
     * Error text handed to the archive download and shown in the failure toasts.
     */
    StringBuffer strErr = new StringBuffer();
    private Map<String, String> tuBanKeyValue = new HashMap<>();
    private List<Media> mediaList = new ArrayList<>();
    private boolean isArchiveSharing = false;
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    boolean hasCloud = false;
    boolean hasShape = false;

    /**
     * 图斑档案分享：111 开始生成档案，112 分享失败，GALLERY_ARCHIVE_FAIL 下载失败，GALLERY_ARCHIVE_SUCCESS 下载成功后分享文件
     */
    private Handler shareHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 111) {
                // A 111 that arrives after the share has ended or been cancelled does nothing, so
                // a late trigger cannot start a second archive build.
                if (isArchiveSharing) {
                    // The JSON build and archive download run off the handler thread. The worker
                    // reports back only by posting SUCCESS or FAIL to shareHandler, never by
                    // touching views directly.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject object = new JSONObject();
                                object.put("info", taskInfo.getShareJson());
                                JSONObject shareJson = archiveTuban.getShareJson();
                                JSONArray array = new JSONArray();
                                for (Media media : mediaList) {
                                    // Only media of type 1 go into the archive payload; all other
                                    // types are skipped.
                                    if (media.getType() != 1) {
                                        continue;
                                    }
                                    // 相对路径补全为 OSS 地址
                                    if (!TextUtils.isEmpty(media.getServerpath())
                                            && !media.getServerpath().startsWith("http")
                                            && mApp.getApplyOss() != null
                                            && !TextUtils.isEmpty(mApp.getApplyOss().bucket)
                                            && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                        media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",
                                                mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint,
                                                media.getServerpath()));
                                    }
                                    array.put(media.getShareJson());
                                }
                                shareJson.put("list", array);
                                object.put("tb", shareJson);
                                Log.i("haha", "run: " + shareJson.toString());
                                // A true result means the archive was written to archiveFile.
                                // False or a JSONException both end in GALLERY_ARCHIVE_FAIL, and
                                // the toast shows the text gathered in strErr.
                                if (mApp.getSurveyLogic().downloadConfigTaskArchive(archiveFile, object.toString(),
                                        archiveTemplateId, strErr)) {
                                    Message message = new Message();
                                    message.what = GALLERY_ARCHIVE_SUCCESS;
                                    shareHandler.sendMessage(message);
                                } else {
                                    shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                shareHandler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                            }
                        }
                    });
                }
            } else if (msg.what == 112) {
                // Unlike FAIL and SUCCESS, 112 is ignored once sharing has ended, so no failure
                // toast appears after the progress dialog is gone.
                if (!isArchiveSharing) {
                    return;
                }
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // Clearing the flag lets the next 111 start a new share.
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + strErr.toString());
            } else if (msg.what == GALLERY_ARCHIVE_FAIL) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
            } else if (msg.what == GALLERY_ARCHIVE_SUCCESS) {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                isArchiveSharing = false;
                // A successful download can still leave an empty file. That case gets a toast, and
                // no share dialog is opened for a zero-length file.
                if (archiveFile.length() == 0L) {
                    ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                    return;
                }
                new FileShareDialog(mContext, archiveFile.getPath()).show();
            }
        }
    };

    /**
     * Adds a synthetic "more" option to a filter's value list, in place. Each call adds another
     * entry, so call it once per list. The loop checks only the original entries from index 3
     * onward, before the insert. The "more" option is marked selected if any of those entries is
     * selected or has selected children.
     */
    private void addMoreToFilter(FilterFieldEntity filterFieldEntity) {
        if (filterFieldEntity == null) {
            return;
        }
        List<SelectEnumDomain> entityList = filterFieldEntity.getValues();
        if (entityList == null) {
            return;
        }
        // Dictionary level 0 with maxLevel below 2 behaves like level 1: "more" is added only when
        // there are at least 4 values.
        if (filterFieldEntity.getFieldDicLevel() == 0) {
            if (filterFieldEntity.getMaxLevel() < 2) {
                if (entityList.size() >= 4) {
                    SelectEnumDomain moreSelectEnumDomain = getMoreSelectEnumDomain();
                    boolean isChoice = false;
                    for (int i = 3; i < entityList.size(); i++) {
                        SelectEnumDomain selectEnumDomain = entityList.get(i);
                        if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                            isChoice = true;
                            break;
                        }
                    }
                    moreSelectEnumDomain.setSel(isChoice);
                    // Inserting at index 3 leaves the first three values ahead of "more". For
                    // example, [A,B,C,D,E] with E selected becomes [A,B,C,More(selected),D,E].
                    entityList.add(3, moreSelectEnumDomain);

                }
            } else {
                // A multi-level level-0 field always gets "more", even with fewer than 4 values,
                // so deeper levels stay reachable.
                SelectEnumDomain moreSelectEnumDomain = getMoreSelectEnumDomain();
                boolean isChoice = false;
                if (entityList.size() >= 4) {
                    for (int i = 3; i < entityList.size(); i++) {
                        SelectEnumDomain selectEnumDomain = entityList.get(i);
                        if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                            isChoice = true;
                            break;
                        }
                    }
                    moreSelectEnumDomain.setSel(isChoice);
                    entityList.add(3, moreSelectEnumDomain);
                } else {
                    // With fewer than 4 values, "more" goes at the end and is left unselected.
                    entityList.add(moreSelectEnumDomain);
                }
            }
        } else if (filterFieldEntity.getFieldDicLevel() == 1) {

            if (entityList.size() >= 4) {
                SelectEnumDomain moreSelectEnumDomain = getMoreSelectEnumDomain();
                boolean isChoice = false;
                for (int i = 3; i < entityList.size(); i++) {
                    SelectEnumDomain selectEnumDomain = entityList.get(i);
                    if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                        isChoice = true;
                        break;
                    }
                }
                moreSelectEnumDomain.setSel(isChoice);
                entityList.add(3, moreSelectEnumDomain);
            }
        } else {
            // Any dictionary level other than 0 or 1 always gets "more", following the same rules
            // as the multi-level level-0 case.
            SelectEnumDomain moreSelectEnumDomain = getMoreSelectEnumDomain();
            boolean isChoice = false;
            if (entityList.size() >= 4) {
                for (int i = 3; i < entityList.size(); i++) {
                    SelectEnumDomain selectEnumDomain = entityList.get(i);
                    if (selectEnumDomain.isSel() || (selectEnumDomain.getSeledEnumDomains() != null && selectEnumDomain.getSeledEnumDomains().size() > 0)) {
                        isChoice = true;
                        break;
                    }
                }
                moreSelectEnumDomain.setSel(isChoice);
                entityList.add(3, moreSelectEnumDomain);
            } else {
                entityList.add(moreSelectEnumDomain);
            }
        }
    }

    /**
     * 监听上传成功广播，更新状态
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes only while this layout is still in the UI stack, so a broadcast that
            // arrives after the page is gone does not reload it.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * 监听任务新增广播，bizid 与当前任务一致时更新状态
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                String taskId = intent.getStringExtra("bizid");
                // Only an add for the task currently shown triggers a refresh. A missing bizid
                // extra, or a task with no bizid, leaves the list unchanged.
                if (taskId != null && taskInfo != null && taskInfo.f_bizid != null && taskInfo.f_bizid.equals(taskId)) {
                    refreshData();
                }
            }
        }
    }

    /**
     * 任务新消息广播，刷新列表
     */
    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Same stack guard as the upload receiver: a new-message broadcast refreshes only a
            // page that is still in the stack.
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;
    private View sfdhTitle, sfdh;


    // 签到、巡查
    private long startTime, endTime;
    private a_2<SignInDateBean> signInAdapter;
    private LoadMoreAdapter signLoadMoreWrapper;
    private List<SignInDateBean> signInDateBeans = new ArrayList<>();
    private TextView tvPatrolPhoto;
    private TextView tvPatrolImportant;
    private View signViewRefresh;
    private TextView tv_filter_num;


    public PatrolConfigTaskAutoListMgr(Context context, ViewGroup root, UIManager uiManager) {
        super(context, root, uiManager);
    }
}
