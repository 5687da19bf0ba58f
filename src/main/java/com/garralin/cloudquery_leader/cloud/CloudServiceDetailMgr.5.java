/*
 * Wires up every click handler for a cloud-query detail screen: initClick creates the progress
 * dialog and attaches listeners to the back, share, switch, query, query-state, analysis-type,
 * segment, map and edit controls held in the fields. Several handlers scan mCloudServiceRoot for a
 * CloudService by tag, picking the provincial or ordinary tag from mIsShowSj, then branch on its
 * state: 0 shows a wait toast, 1 loads the full record by id from CloudDbManager and feeds a
 * detail manager obtained through mUiMgr, and 3 re-requests with reQuery. The analysis list and
 * the segment control share the selection indexes that decide which picture is shown. initClick
 * dereferences the view fields and analyseAdapter directly, so they must all be assigned before it
 * runs.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import java.util.List;

public class CloudServiceDetailMgr  extends BaseUIMgr {

    /**
     * Sort order put back on an analysis type when it becomes the selected one and its mjSortType
     * differs.
     */
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;

    /**
     * Adapter for the analysis-type list; initClick registers its item listener, which moves
     * selAnalyzeTypeIndex, so it must exist before initClick.
     */
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;

    /**
     * Notified only when a newly selected analysis type has its sort reset to DEFAULT_SORT_TYPE.
     */
    private ComonCloudDetailTableRecyAdapter tableAdapter;

    /**
     * Root view used as the anchor for the share popup and the rename view.
     */
    private ViewGroup cloudServiceDetailLayout;
    private LinearLayout ll_base_query_btn;
    private LinearLayout ll_special_query_btn;
    private LinearLayout ll_temporal_query_btn;
    private LinearLayout ll_adv_query_btn;
    private LinearLayout ll_vip_queryother;
    private Button btn_share_oper;
    /**
     * Error buffer passed to the CloudDbManager and GalleryDbManager lookups; its text is appended
     * to the failure toasts.
     */
    StringBuffer strErr = new StringBuffer();
    private ImageView iv_locate;
    private ImageView iv_gallery;
    private ImageView iv_cloud_analyse;
    private ImageView iv_focus;
    private View ll_base_querystate;
    private View ll_special_querystate;
    private LinearLayout ll_vip_querystate;
    private View ll_temporal_querystate;
    private Button btn_tochart;
    private ImageView iv_cloud_type_open;
    private TextView tv_cloud_type_choose;
    private RecyclerView recycleView_analyze_type;
    private SegmentControl map_cloud_detail_segcontrol;
    /**
     * Holds the CloudService list that the switch and query-state handlers scan by tag, and whose
     * first entry the task button converts.
     */
    private CloudServiceRoot mCloudServiceRoot;
    /**
     * Service read by the chart and gallery buttons; the focus button only acts when it is
     * non-null.
     */
    private CloudService mBasicCloudService;
    /**
     * Forwarded only to the multi-year detail manager; the other setData calls pass null in this
     * slot.
     */
    private String mGalleryName;
    /**
     * Decides whether the share button accepts or cancels the share identified by mShareId and
     * mChatMsgId.
     */
    private boolean mCanAccept;
    private String mShareId;
    private String mChatMsgId;
    private View shareView;
    private View backView;
    private View title_cloud_detail_switch;
    private View map_cloud_detail_pic_content;
    private ImageView task_2_task;
    private ImageView iv_nav;
    private ImageView iv_edit;
    private TextView tv_cloud_type;
    private TextView tv_cloud_num;

    /**
     * Passed unchanged to every setData call made from these handlers.
     */
    private CloudMod mCloudMod;
    /**
     * Analysis types shown in the list; the entry at selAnalyzeTypeIndex carries isSel true, and
     * its mjSortType goes to the chart manager.
     */
    private List<CloudAnalyseEntity> analyzeTypeList;
    /**
     * Segment index that a change of analysis type resets the selection to.
     */
    private int initAnalyzeModelIndex;
    /**
     * Segment index selected before the latest segment click; set to -1 when the analysis type
     * changes.
     */
    private int preAnalyzeModelIndex;
    /**
     * Selected segment: 0 or 1 calls showPic, -2 calls showHDImage, and in the segment listener
     * any other value hides the analyse button and picture area.
     */
    private int selAnalyzeModelIndex;
    /**
     * Index into analyzeTypeList of the selected type; the chart button reads the entry at this
     * index.
     */
    private int selAnalyzeTypeIndex;
    /**
     * When true, handlers use the provincial tags ("省级基础", "省级时序", "省级高级") instead of "基础查询",
     * "时序查询", "高级查询".
     */
    private boolean mIsShowSj;
    private ProgressDialog mProgressDialog;

    /**
     * 初始化点击控件的点击事件
     */
    private void initClick() {
        // The dialog is only created here, so it is null until initClick has run.
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
        // Delegates to the host Activity's back handling; the cast throws ClassCastException if
        // mContext is not an Activity.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow(cloudServiceDetailLayout);
            }
        });
        // Switches to the basic query of the other mode: with mIsShowSj true it looks for "基础查询",
        // otherwise for "省级基础", matching the tag exactly and taking the first hit.
        title_cloud_detail_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State codes seen here: -1 sends a new query, 0 is in progress, 1 is finished, 3
                // has failed; other values do nothing.
                if (mIsShowSj) {
                    BaseCloudService cloudService = null;
                    for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                        if (service.tag.equals("基础查询")) {
                            cloudService = service;
                            break;
                        }
                    }
                    // With no entry for the tag the click does nothing and CLOUD_TAG keeps its old
                    // value.
                    if (cloudService == null) {
                        return;
                    }
                    // CLOUD_TAG is set before the state switch, so every branch below, including
                    // the re-query, runs with the tag of the switched-to mode.
                    Common.CLOUD_TAG = "基础查询";
                    switch (cloudService.state) {
                        case -1:
                            ToastUtil.showMsg(mContext, "正在发送云查询请求，请稍后……");
                            sendGJCloudQuery(mCloudServiceRoot);
                            break;
                        case 0://查询中状态
                            ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                            break;
                        case 1://查询完成状态
                            // A new CloudService carrying only the id is filled by the id lookup
                            // and, when that returns true, passed to setData; the entry in the
                            // root list is left as it was.
                            CloudService cloudServiceSup = new CloudService();
                            cloudServiceSup.id = cloudService.id;
                            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {
                                // The current layout is hidden only after the lookup succeeds; on
                                // failure this screen stays and a toast shows strErr.
                                hiddenLayout();
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                // Arguments: root, loaded service, mCloudMod, null gallery name,
                                // two false flags and two nulls.
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                            } else {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                            }
                            break;
                        case 3://查询失败状态
                            // A failed query is re-sent with reQuery under the same tag.
                            ToastUtil.showMsg(mContext, "查询失败，重新请求中……");
                            reQuery(mCloudServiceRoot, "基础查询");
                            break;
                        default:
                            break;
                    }
                } else {
                    BaseCloudService cloudService = null;
                    for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                        if (service.tag.equals("省级基础")) {
                            cloudService = service;
                            break;
                        }
                    }
                    if (cloudService == null) {
                        return;
                    }
                    Common.CLOUD_TAG = "省级基础";
                    // This provincial branch has no -1 case and no default, so states -1 and any
                    // unlisted value do nothing.
                    switch (cloudService.state) {
                        case 0://查询中状态
                            ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                            break;
                        case 1://查询完成状态
                            CloudService cloudServiceSup = new CloudService();
                            cloudServiceSup.id = cloudService.id;
                            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {
                                hiddenLayout();
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                            } else {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());

                            }
                            break;
                        case 3://查询失败状态
                            ToastUtil.showMsg(mContext, "查询失败，重新请求中……");
                            reQuery(mCloudServiceRoot, "省级基础");
                            break;
                    }
                }

            }
        });
        // Opens the chart for mBasicCloudService with the selected type index and its sort;
        // analyzeTypeList must have an entry at selAnalyzeTypeIndex or get throws.
        btn_tochart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getCloudServiceDetailChartMgr().setData(mBasicCloudService, selAnalyzeTypeIndex,analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType);
                mUiMgr.getCloudServiceDetailChartMgr().showLayout();
            }
        });
        // Example: mIsShowSj true gives "省级基础", false gives "基础查询"; the tag is stored in CLOUD_TAG
        // before reQuery.
        ll_base_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cloudTag = mIsShowSj ? "省级基础" : "基础查询";
                Common.CLOUD_TAG = cloudTag;
                reQuery(mCloudServiceRoot, cloudTag);
            }
        });
        // Unlike the other query buttons this one leaves CLOUD_TAG unchanged and has no provincial
        // variant.
        ll_special_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reQuery(mCloudServiceRoot, "专题");
            }
        });
        ll_temporal_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cloudTag = mIsShowSj ? "省级时序" : "时序查询";
                Common.CLOUD_TAG = cloudTag;
                reQuery(mCloudServiceRoot, cloudTag);
            }
        });
        ll_adv_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cloudTag = mIsShowSj ? "省级高级" : "高级查询";
                Common.CLOUD_TAG = cloudTag;
                reQuery(mCloudServiceRoot, cloudTag);
            }
        });
        // Matches with contains rather than equals and does not break after a hit, so every
        // service whose tag holds the substring is handled in list order.
        ll_base_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                    if ((mIsShowSj && service.tag.contains("省级基础")) || (!mIsShowSj && service.tag.contains("基础查询"))) {
                        Common.CLOUD_TAG = service.tag;
                        switch (service.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            // Here the layout is hidden before the database lookup, unlike in the
                            // switch handler.
                            case 1:
                                hiddenLayout();
                                CloudService cloudServiceSup = new CloudService();
                                cloudServiceSup.id = service.id;
                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                } else {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    // A failed lookup returns, so the remaining services are not
                                    // scanned.
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }
            }
        });
        // Matches any tag containing "专题" in both modes and does not touch CLOUD_TAG.
        ll_special_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                    if (service.tag.contains("专题")) {
                        switch (service.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                hiddenLayout();
                                CloudService cloudServiceSup = new CloudService();
                                cloudServiceSup.id = service.id;
                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                } else {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // For advanced queries the loaded service's analyzeType_exchange, the tag and the app's
        // cloud node list are mapped to CloudQueryItems to pick the target screen.
        ll_vip_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                    if ((mIsShowSj && service.tag.contains("省级高级")) || (!mIsShowSj && service.tag.contains("高级查询"))) {
                        Common.CLOUD_TAG = service.tag;
                        switch (service.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                CloudService cloudServiceSup = new CloudService();
                                cloudServiceSup.id = service.id;
                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {

                                    // The items only decide routing; they are not passed on to
                                    // either detail manager.
                                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudServiceSup.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                    hiddenLayout();
                                    if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                        // Example: display names "A" and "多年B" set the flag at the
                                        // second item and stop the scan, routing to the multi-year
                                        // manager.
                                        boolean isMoreYearQuery = false;
                                        for (CloudQueryItem cloudQueryItem : cloudQueryItems) {
                                            if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                isMoreYearQuery = true;
                                                break;
                                            }
                                        }
                                        if (isMoreYearQuery) {
                                            // Only this route receives mGalleryName; the other
                                            // routes pass null.
                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, mGalleryName, false, false, null,null);
                                            // Returning ends the service scan once the multi-year
                                            // screen has been opened.
                                            return;
                                        } else {
                                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                                            mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                        }
                                    } else {
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                    }
                                } else {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // Same routing as the advanced-query handler, for "省级时序" or "时序查询" depending on mIsShowSj.
        ll_temporal_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                    if ((mIsShowSj && service.tag.contains("省级时序")) || (!mIsShowSj && service.tag.contains("时序查询"))) {
                        Common.CLOUD_TAG = service.tag;
                        switch (service.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                CloudService cloudServiceSup = new CloudService();
                                cloudServiceSup.id = service.id;
                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {

                                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudServiceSup.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                    hiddenLayout();
                                    if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                        boolean isMoreYearQuery = false;
                                        for (CloudQueryItem cloudQueryItem : cloudQueryItems) {
                                            if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                isMoreYearQuery = true;
                                                break;
                                            }
                                        }
                                        if (isMoreYearQuery) {
                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, mGalleryName, false, false, null,null);
                                            return;
                                        } else {
                                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                                            mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                        }
                                    } else {
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                    }
                                } else {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // mCanAccept picks accepting the share or cancelling one's own share; both take mShareId
        // and mChatMsgId.
        btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanAccept) {
                    //接受
                    acceptCloud(mShareId,mChatMsgId);
                } else {
                    //取消
                    cancelMyShareCloud(mShareId,mChatMsgId);
                }
            }
        });
        ll_vip_queryother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipQuery();
            }
        });
        // Swaps the arrow icon, hides the inline type list, shows the choice label, then opens the
        // popup anchored on the arrow.
        iv_cloud_type_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_up);
                recycleView_analyze_type.setVisibility(View.GONE);
                tv_cloud_type_choose.setVisibility(View.VISIBLE);
                showPopupWindow(iv_cloud_type_open);
            }
        });
        analyseAdapter.setOnItemClickListener(new CloudServiceDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudAnalyseEntity entity, int position) {
                // Tapping the already selected type does nothing.
                if (position != selAnalyzeTypeIndex) {
                    // The old entry's isSel is cleared before the new one is set so that only one
                    // entry is marked.
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;

                    // The new selection's sort returns to Desc, and the table adapter is refreshed
                    // only if the sort actually changed.
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    // The detail is refreshed for the new type before the segment selection is
                    // reset.
                    refreshCloudDetail(selAnalyzeTypeIndex);

                    // Example: initAnalyzeModelIndex 1 selects segment 1, sets the previous index
                    // to -1 and calls showPic(1); with -2 showHDImage runs, and other values leave
                    // the picture views as they are.
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    }
                }
            }
        });

        map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Re-clicking the selected segment is ignored, so preAnalyzeModelIndex keeps the
                // older value.
                if (selAnalyzeModelIndex == index) {
                    return;
                }
                // The previous index is saved before being overwritten; saving it afterwards would
                // copy the new index.
                preAnalyzeModelIndex = selAnalyzeModelIndex;
                selAnalyzeModelIndex = index;
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    showPic(selAnalyzeModelIndex);
                } else if (selAnalyzeModelIndex == -2) {
                    showHDImage();
                } else {
                    // Any segment other than 0, 1 or -2 hides both the analyse button and the
                    // picture area.
                    iv_cloud_analyse.setVisibility(View.GONE);
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }

            }
        });

        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focusing needs mBasicCloudService; with it null the click is ignored.
                if (mBasicCloudService != null) {
                    focusAndZoomToCloud();
                }
            }
        });
        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls locate with true.
                locate(true);
            }
        });
        iv_cloud_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cloudAnalyseBtnClick();
            }
        });
        iv_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navToMission();
            }
        });
        iv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gallery gallery = new Gallery();
                // Looks up the gallery by mBasicCloudService.requestId, so this click needs
                // mBasicCloudService to be set.
                boolean result = GalleryDbManager.getInstance(mContext).getGalleryByRequestId(mBasicCloudService.requestId, gallery, strErr);
                if (result) {
                    // A successful lookup that leaves the id empty means no snapshot exists yet,
                    // so a new one is started; otherwise the found gallery is opened.
                    if (TextUtils.isEmpty(gallery.getId())) {
                        newQuickSnap();
                    } else {
                        seeQuickSnap(gallery);
                    }
                } else {
                    // A failed lookup shows only the error text.
                    ToastUtil.showMsg(mContext, strErr.toString());
                }
            }
        });
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameView(cloudServiceDetailLayout);
            }
        });
        tv_cloud_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the type label renames only while the edit icon is visible, by firing
                // the icon's own handler.
                if (iv_edit.getVisibility() == View.VISIBLE) {
                    iv_edit.callOnClick();
                }
            }
        });
        tv_cloud_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule for the number label: it forwards to the edit icon only when that icon
                // is visible.
                if (iv_edit.getVisibility() == View.VISIBLE) {
                    iv_edit.callOnClick();
                }
            }
        });
        task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a non-null root with at least one service; otherwise a toast says the
                // query is empty.
                if (mCloudServiceRoot != null && mCloudServiceRoot.getCloudServices() != null && mCloudServiceRoot.getCloudServices().size() > 0) {
                    // Only the first service in the list is loaded and converted for the task
                    // screen.
                    CloudService cloudService = mCloudServiceRoot.getCloudServices().get(0);
                    if (CloudDbManager.getInstance(mContext).
                            getCloudQuerysFromDbById(cloudService, strErr)) {
                        // The record's WKB shape must be present; it is turned into WKT on the
                        // service before the task layout is shown with the root.
                        if (cloudService.shape != null) {
                            cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                            mUiMgr.getSnapToTaskMgr().showLayout(mCloudServiceRoot);
                        } else {
                            // A record without a shape shows the shape error toast and does not
                            // open the task screen.
                            ToastUtil.showMsg(mContext, "获取云查询SHAPE图形失败！" + strErr.toString());
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());

                    }

                } else {
                    ToastUtil.showMsg(mContext, "云查询内容为空,不可转换任务！" + strErr.toString());
                }
            }
        });

    }
}
