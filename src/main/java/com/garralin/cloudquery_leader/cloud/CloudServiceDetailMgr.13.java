/*
 * Shows the detail screen for one cloud analysis result and keeps it in sync with broadcasts.
 * setData loads the HD base image and each analysis type's screenshots through CloudDbManager,
 * sorts them, feeds both adapters from one shared list and sets button visibility for accept,
 * cancel, shared or normal mode. The broadcast receivers record changes in flags (analysis type
 * switch, new VIP query, VIP state change) and apply them at once only while the layout is
 * visible. Otherwise showLayoutFromStack replays the pending flags when the screen comes back, and
 * also re-adds the map layers and restores the saved center and zoom.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.layers.VectorLayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CloudServiceDetailMgr extends BaseUIMgr {
    private ViewGroup cloudServiceDetailLayout;
    /**
     * Shared error buffer passed to every CloudDbManager call here; the screenshot failure toast
     * in setData appends its contents.
     */
    StringBuffer strErr = new StringBuffer();

    private CloudService mBasicCloudService;


    private CloudServiceRoot mCloudServiceRoot;

    private CloudMod mCloudMod;

    private String mGalleryName;

    private boolean mCanAccept;

    private boolean mCanCancel;

    private String mShareId;

    private String mChatMsgId;


    private View shareView;

    private r5.a_2 compositeDisposable;

    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;

    private ComonCloudDetailTableRecyAdapter tableAdapter;

    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();

    private Button btn_share_oper;

    private Button btn_tochart;

    private ImageView iv_edit;

    private ImageView iv_gallery;

    private View photo_frame;

    private View title_cloud_detail_switch;

    private MapPos mCenterPos;

    private float mZoomLevel;

    public VectorLayer m_layerPolygon;

    public VectorLayer m_layerPoint;

    /**
     * Dereferences the views and adapters directly, so the layout must already be built. Called
     * through the eight-argument overload, mCloudServiceRoot is set first; called directly, the
     * root from an earlier call is kept.
     */
    public void setData(CloudService cloudService, CloudMod cloudMod, String newGalleryName, boolean canAccept,
                        boolean canCancel, String shareId, String chatMsgId) {

        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = newGalleryName;
        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;
        mChatMsgId = chatMsgId;

        //获取高清底图：
        mBasicCloudService.imageHDByte = CloudDbManager.getInstance(mContext).getCloudHDImageFromCloud(mBasicCloudService.id, strErr);
        Common.CLOUD_TAG = mBasicCloudService.tag;


        // mIsShowSj is true when the tag contains any of the three listed substrings, otherwise
        // false.
        if(mBasicCloudService.tag.contains("省级基础")  || mBasicCloudService.tag.contains("省级高级") ||
                mBasicCloudService.tag.contains("省级时序")){
            mIsShowSj = true;
        }else {
            mIsShowSj = false;
        }


        // Shows the switch if any service in the root has one of those tags; this method never
        // hides it, so a VISIBLE state set by an earlier call stays.
        if (mCloudServiceRoot != null) {
            for (CloudService c:mCloudServiceRoot.getCloudServices() ) {

                if(c.tag.contains("省级基础")  || c.tag.contains("省级高级") || c.tag.contains("省级时序")){
                    title_cloud_detail_switch.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }




        // The list is rebuilt on each call. Types that do not resolve against mApp's node list are
        // dropped, while a failed screenshot load still adds the entity after showing a toast.
        analyzeTypeList.clear();
        String analyzeType = mBasicCloudService.analyzeType_exchange;
        String[] analyseTypeArr = getAnalyzeType(analyzeType);
        for (int i = 0; i < analyseTypeArr.length; i++) {
            // 获取类型在树杈里的全部信息：
            CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyseTypeArr[i], mApp.getCloudNodeList());
            if (cloudQueryItem != null) {
                CloudAnalyseEntity cloudAnalyseEntity = new CloudAnalyseEntity(cloudQueryItem);
                String tableName = CloudUtil.getImgTableName(cloudQueryItem);
                boolean result = CloudDbManager.getInstance(mContext).getCloudImageFromCloud(mBasicCloudService.id, tableName, cloudAnalyseEntity.imageList, strErr);
                if (!result) {
                    ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果截图失败：" + strErr);
                }
                analyzeTypeList.add(cloudAnalyseEntity);
            }
        }

        //按照序号排序：
        Collections.sort(analyzeTypeList, new Comparator<CloudAnalyseEntity>(){
            @Override
            public int compare(CloudAnalyseEntity o1, CloudAnalyseEntity o2) {
                int o1Order =
                        o1.cloudQueryItem != null ?  o1.cloudQueryItem.getOrder() :  99;
                int o2Order =
                        o2.cloudQueryItem != null ?  o2.cloudQueryItem.getOrder() :  99;

                return o1Order - o2Order;
            }
        });
        // Notified only after sorting, so the adapter draws the final order; tableAdapter receives
        // the same list instance.
        analyseAdapter.notifyDataSetChanged();

        tableAdapter.updateData(analyzeTypeList, mBasicCloudService.id, mBasicCloudService.mj);



        // Accept or cancel mode shows only the share operation button, and its label depends on
        // which of the two flags is set (accept wins if both are).
        if (mCanCancel || mCanAccept) {
            //隐藏分享按钮
            shareView.setVisibility(View.INVISIBLE);
            btn_share_oper.setVisibility(View.VISIBLE);
            btn_tochart.setVisibility(View.GONE);
            ll_adv_query_btn.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);

            if (mCanAccept) {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            } else {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
            }

        } else {
            //如果是分享的云图，则进行隐藏：
            if(TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)){
                shareView.setVisibility(View.VISIBLE);
            }else {
                shareView.setVisibility(View.INVISIBLE);
            }

            btn_share_oper.setVisibility(View.GONE);
            //更新查询中高清 或者 整饰进行处理:

            refreshHighQuery();
        }

        // Gallery mode hides gallery, task and edit. In other modes edit appears only outside
        // accept/cancel mode, and task_2_task is hidden in both branches.
        if(mCloudMod == CloudMod.Gallery){
            iv_gallery.setVisibility(View.GONE);
            task_2_task.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);
        }else {
            iv_gallery.setVisibility(View.VISIBLE);
            task_2_task.setVisibility(View.GONE);

            if (!mCanCancel && !mCanAccept) {
                iv_edit.setVisibility(View.VISIBLE);
            }
        }

        showOverlay();
        // Draws the overlay, then shows the detail for the entry at index 0, which after sorting
        // has the lowest order.
        refreshCloudDetail(0);
    }

    private boolean mIsShowSj;
    
    /**
     * Sets the root before delegating so the tag scan in setData can see it, then refreshes the
     * bottom buttons and analysis icons against the new data.
     */
    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService, CloudMod cloudMod, String newGalleryName,
                        boolean canAccept, boolean  canCancel, String shareId, String chatMsgId) {
        mCloudServiceRoot = cloudServiceRoot;
        setData(cloudService, cloudMod, newGalleryName, canAccept,  canCancel,  shareId, chatMsgId);
        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    protected String img_localpath_xc;
    protected String img_Location_xc;

    /**
     * Only stores and logs both values; nothing in this class reads them.
     */
    public void setXcLocAndImg(String img_Location, String imgLocalPath) {
        img_localpath_xc = imgLocalPath;
        img_Location_xc = img_Location;
        Log.d("iquery","setXcLocAndImg: xclocation: " + img_Location + ", imgLocalPath: " +  imgLocalPath);
    }


    protected String dataid_xc;
    protected String unique_xc;

    public void setXcUnique(String dataid,  String unique) {
        dataid_xc = dataid;
        unique_xc = unique;
        Log.d("iquery","setXcUnique: dataid: " + dataid + ", unique: " +  unique);
    }


    /**
     * Hides the topmost manager in the UI manager list before showing this one, and destroys any
     * existing layout before adding a fresh one. The r5.a_2 field is recreated when it is null or
     * isDisposed() returns true.
     */
    @Override
    public void showLayout() {
        List<BaseUIMgr> uiMgrList = mUiMgr.getUIMgrList();
        if(uiMgrList.size() > 0){
            uiMgrList.get(uiMgrList.size() - 1).hiddenLayout();
        }
        super.showLayout();
        if (cloudServiceDetailLayout != null) {
            destroyLayout();
        }
        addLayout();
        if(compositeDisposable == null || compositeDisposable.isDisposed()){
            compositeDisposable = new r5.a_2();
        }
    }

    /**
     * Unlike showLayout, this re-adds the layout without destroying it first and re-attaches the
     * saved global layout listener to photo_frame.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if(photo_frame != null && mOnGlobalLayoutListener != null){
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        // Replays an analysis type switch that arrived while hidden: resets that entry's area sort
        // to Desc and redraws the detail.
        if (mIsAnalyzeTypeChange) {
            analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
            tableAdapter.notifyDataSetChanged();
            refreshCloudDetail(selAnalyzeTypeIndex);
            //判断是截图还是高清图：
            if(selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1){
                showPic(selAnalyzeModelIndex);
            }else if(selAnalyzeModelIndex == -2){
                showHDImage();
            }
            mIsAnalyzeTypeChange = false;
        }
        // Pending VIP changes are handled here with refreshHighQuery, even though the visible path
        // in NewCloudResultBroadcast calls refreshCloudServiceRoot.
        if (mHasNewVipQuery || mIsVipStateChange) {
            refreshHighQuery();
            mHasNewVipQuery = false;
            mIsVipStateChange = false;
        }
        // The map layers and the saved center and zoom are applied with a duration argument of 0.
        if (m_layerPolygon != null) {
            (   (MainActivity) mContext ).getMapView().getLayers().add(m_layerPolygon);
        }
        if(m_layerPoint != null){
            (   (MainActivity) mContext ).getMapView().getLayers().add(m_layerPoint);
        }
        if(mCenterPos != null){
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    private ImageView task_2_task;

    /**
     * The overlay is added before focusing, so the focus and zoom step runs after the overlay has
     * been added.
     */
    public void showOverlay() {
        addCloudOverlay();
        focusAndZoomToCloud();
    }

    /**
     * 拍照上报
     */
    @Permission(requestCode = 122,value = "android.permission.CAMERA")
    public void takeMedia(Gallery gallery) {
        // The activity is started with request code 71, and the same value is passed as the
        // request_code extra. The gallery fields identify which record the captured media belongs
        // to.
        Intent intent = new Intent(mContext, SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("from_tag", 1);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", gallery.getId());
        intent.putExtra("map_type", ((MainActivity) mContext).getCurMapType());
        intent.putExtra("biz_id", gallery.getBizid());
        intent.putExtra("task_state", gallery.getTaskState());
        intent.putExtra("request_code", 71);

        ((Activity) mContext).startActivityForResult(intent, 71);
    }

    private int selAnalyzeTypeIndex;

    private LinearLayout ll_adv_query_btn;   // 高级查询菜单按钮容器

    private boolean mHasNewVipQuery;

    private boolean mIsVipStateChange;

    /**
     * Marks a new VIP query. If visible, it refreshes right away and clears the flag; otherwise
     * showLayoutFromStack handles it later.
     */
    private class NewVipCloudQueryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mHasNewVipQuery = true;
            if (isVisible()) {
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    }

    /**
     * Sets mIsVipStateChange when any incoming id matches a service id in the current root. If
     * none match, it reloads the root from the database by request id and checks again. The root
     * is refreshed only while visible, and the flag is left set otherwise.
     */
    private class NewCloudResultBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
                return;
            }

            ArrayList<String> newCloudResultIds = intent.getStringArrayListExtra("ids");

            // The inner loops never exit the outer loop, so every service is checked, but any
            // single match is enough to set the flag.
            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                for (String newCloudResultId : newCloudResultIds) {
                    if (cloudService.id != null && newCloudResultId != null && cloudService.id.equals(newCloudResultId)) {
                        mIsVipStateChange = true;
                    }
                }
            }

            if (!mIsVipStateChange) {
                // A separate root object is filled from the database so that mCloudServiceRoot is
                // not changed by this check.
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudServiceRoot, strErr);

                if (cloudServiceRoot.getCloudServices().size() > 0) {
                    for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                        for (String newCloudResultId : newCloudResultIds) {
                            if (cloudService.id != null && newCloudResultId != null && cloudService.id.equals(newCloudResultId)) {
                                mIsVipStateChange = true;
                                break;
                            }
                        }
                    }
                }
            }
            
            if (isVisible()) {
            	if (mIsVipStateChange) {
            		refreshCloudServiceRoot();
            		mIsVipStateChange = false;
            	}
            }
        }
    }

    private int selAnalyzeModelIndex;

    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    
	/**
	 * Moves the selection mark from the old entry to the new one and stores the new index. Visible
	 * work is done at once; otherwise mIsAnalyzeTypeChange stays set for showLayoutFromStack.
	 */
	private class AnalyzeTypeChangeBroadcastReceiver extends BroadcastReceiver {
	
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        mIsAnalyzeTypeChange = true;
	        // The index defaults to 0 when the extra is missing, and both list lookups assume it
	        // is within analyzeTypeList.
	        int analyzeTypeIndex = intent.getIntExtra("index", 0);
            analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
            analyzeTypeList.get(analyzeTypeIndex).isSel = true;
	        selAnalyzeTypeIndex = analyzeTypeIndex;
	        if (isVisible()) {
                analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                tableAdapter.notifyDataSetChanged();
                refreshCloudDetail(selAnalyzeTypeIndex);
                //判断是截图还是高清图：
                if(selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1){
                    showPic(selAnalyzeModelIndex);
                }else if(selAnalyzeModelIndex == -2){
                    showHDImage();
                }
                
                mIsAnalyzeTypeChange = false;
	        }
	    }
	}
	
	/**
	 * Set by the receiver and cleared once the change has been applied, either in the receiver or
	 * in showLayoutFromStack.
	 */
	private boolean mIsAnalyzeTypeChange;

}
