/*
 * Runs a full-screen detail page for one cloud-query result, drawn over a map whose controls it
 * hides. addLayout attaches the layout or shows it again. refreshCloudDetail keeps the selected
 * analysis tab in step across the adapter list, pager and tab strip, and fills the header text
 * according to CloudMod. The zoom helpers fit the map into the screen area left between the title
 * bar and the bottom panels. hiddenLayout takes the vector layers off the map and records the
 * map's focus and zoom, while destroyLayout also drops the view, resets the selection state and
 * disposes subscriptions. vipQuery loads four temporal lists on a worker thread and reports back
 * through mHandler.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailMgr extends BaseUIMgr {
    private ViewGroup cloudServiceDetailLayout;
    private TextView tv_cloud_type;
    private TextView tv_cloud_num;
    private TextView tvTotalAreas;
    private TextView title_cloud_detail_switch_tv;
    private View bottom_oper_view;
    // 拍照
    private View photo_frame;
    private ViewPager detailViewPager;
    private ViewGroup tableView;
    private ViewGroup titleView;

    private View view_analyze_type;
    /**
     * Index into analyzeTypeList of the selected tab; the same number is used as the ViewPager
     * page and the tab-strip scroll position, so all three must list the analysis types in the
     * same order.
     */
    private int selAnalyzeTypeIndex;
    private CloudMod mCloudMod;
    private String mGalleryName;
    private CloudService mBasicCloudService;
    // 隐藏界面时记录的地图中心点及缩放级别
    private MapPos mCenterPos;
    private float mZoomLevel;

    private RecyclerView recycleView_analyze_type;
    /**
     * refreshCloudDetail rewrites every entry's isSel flag, so at most one entry is marked
     * selected at a time.
     */
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    private r5.a_2 compositeDisposable;
    private ProgressDialog mProgressDialog;
    /**
     * The same buffer is passed to all four temporal queries and to getLastCloudBh; nothing in
     * this class clears it between calls.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Written on the worker thread in vipQuery; it stays true only if every query in the chain
     * succeeded.
     */
    private boolean m_bResult;

    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;
    private Projection mProj;

    private List<AnalyzeTypeTemporal> remoteTemporals;
    private List<AnalyzeTypeTemporal> landTemporals;
    private List<AnalyzeTypeTemporal> farmTemporals;
    private List<AnalyzeTypeTemporal> planTemporals;

    /**
     * The value selAnalyzeModelIndex returns to when destroyLayout runs.
     */
    private int initAnalyzeModelIndex;
    // 当前要展示的分析地类
    private int selAnalyzeModelIndex;
    /**
     * Reset to -1 by destroyLayout.
     */
    private int preAnalyzeModelIndex;
    private int mPrePhotoFrameHeight;

    /**
     * Reset to 0 whenever destroyLayout removes the layout.
     */
    private int mNeedQueryTime;

    /**
     * Receives what = 3 when vipQuery's worker finishes; it must be assigned before vipQuery runs,
     * because the worker calls sendMessage on it.
     */
    Handler mHandler;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

    private void vipQuery() {
        // Each guard shows a toast and returns before the progress dialog appears, so no dialog is
        // left open on these paths.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (ConnectUtil.isNetworkConnected(mContext) == false) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The dialog is created once and then reused by later calls.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        // The four analysis categories are fetched in a fixed order, each only if the one before
        // succeeded; after the first failure m_bResult stays false and the remaining lists are not
        // requested.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", remoteTemporals, strErr);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", landTemporals, strErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", farmTemporals, strErr);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", planTemporals, strErr);
                        }
                    }
                }

                // The message is sent on both success and failure, so its receiver has to read
                // m_bResult to tell them apart.
                Message message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);
            }
        });
    }

    private void zoomToBound(ArrayList<GeoPoint> pnts) {
        // In GCJ-02 mode each point is converted from WGS-84 into a new list before projection;
        // the caller's list is left as it was.
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> gcjPnts = new ArrayList<GeoPoint>();
            for(GeoPoint pnt:pnts){
                gcjPnts.add(GCJ02Util.gps84ToGcj02Geo(pnt));
            }
            pnts = gcjPnts;
        }

        MapBounds mapBounds = MapUtil.getMapBounds(mProj, pnts);
        MapPos minPos = mapBounds.getMin();
        MapPos maxPos = mapBounds.getMax();
        // 基于范围更新视野
        double kx = (maxPos.getX() - minPos.getX()) / 10;
        double ky = (maxPos.getY() - minPos.getY()) / 10;
        minPos = new MapPos(minPos.getX() - kx, minPos.getY() - ky);
        maxPos = new MapPos(maxPos.getX() + kx, maxPos.getY() + ky);
        MapBounds newMapBounds = new MapBounds(minPos, maxPos);

        // The target screen rectangle starts below the title bar. Its bottom is the screen height
        // minus the status bar, table, analysis-type strip and bottom-operation heights; for
        // example, 2000 − 60 − 500 − 100 − 120 gives 1220.
        ScreenPos minLeftScreenPos = new ScreenPos(0, titleView.getLayoutParams().height);
        ScreenPos maxRightScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height - view_analyze_type.getLayoutParams().height - bottom_oper_view.getLayoutParams().height);
        ScreenBounds screenBounds = new ScreenBounds(minLeftScreenPos, maxRightScreenPos);

        // Update map view
        ((MainActivity) mContext).getMapView().moveToFitBounds(newMapBounds, screenBounds, false, 0);
    }

    /**
     * The zoom is set first with no animation, so screenToMap measures the visible span at the
     * target zoom. Two corners are built one half-span either side of center and passed to
     * zoomToBound, which adds 10% padding before fitting. Unlike zoomToBound, this screen
     * rectangle subtracts only the analysis-type strip, not the bottom operation bar.
     */
    private void zoomToCenter(GeoPoint center, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);

        ScreenPos minLeftScreenPos = new ScreenPos(0, titleView.getLayoutParams().height);
        ScreenPos maxRightScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height - recycleView_analyze_type.getLayoutParams().height);

        MapPos minPos = ((MainActivity) mContext).getMapView().screenToMap(minLeftScreenPos);
        MapPos maxPos = ((MainActivity) mContext).getMapView().screenToMap(maxRightScreenPos);

        GeoPoint minGpsPnt = PubDef.getGeoPointFromPosOnMap(mProj, minPos);
        GeoPoint maxGpsPnt = PubDef.getGeoPointFromPosOnMap(mProj, maxPos);

        // Math.abs makes the span positive whatever the screen-to-map axis direction; for example,
        // a latitude span of 2000 puts the corners at center ± 1000.
        GeoPoint maxRightGpsPnt = new GeoPoint(center.getLatitudeE6()
                + Math.abs(maxGpsPnt.getLatitudeE6() - minGpsPnt.getLatitudeE6()) / 2,
                center.getLongitudeE6()
                        - Math.abs(maxGpsPnt.getLongitudeE6() - minGpsPnt.getLongitudeE6()) / 2);
        GeoPoint minLeftGpsPnt = new GeoPoint(center.getLatitudeE6()
                - Math.abs(maxGpsPnt.getLatitudeE6() - minGpsPnt.getLatitudeE6()) / 2,
                center.getLongitudeE6()
                        + Math.abs(maxGpsPnt.getLongitudeE6() - minGpsPnt.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> pnts = new ArrayList<>();
        pnts.add(maxRightGpsPnt);
        pnts.add(minLeftGpsPnt);

        zoomToBound(pnts);
    }

    @Override
    protected void addLayout() {
        // On first use, or after destroyLayout has set the layout to null, initUI builds it and it
        // is added at full size; after hiddenLayout it is only made visible again. In both cases
        // the map's controls are then hidden.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailLayout)) {
            if (cloudServiceDetailLayout == null)
                initUI();

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudServiceDetailLayout, params);
        } else
            cloudServiceDetailLayout.setVisibility(View.VISIBLE);

        ((MainActivity) mContext).showMap(false,
                false, false, false, false, false, false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        // Tearing down first removes this page's layers before the map is shown again.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        // 隐藏全屏
        ((MainActivity) mContext).hideMap();

        // After the base handling, the size of the manager stack decides what the map shows: an
        // empty stack brings back the full map in state 6.
        super.backBtnClick();

        if (mUiMgr.getUIMgrList().size() == 0) {
            ((MainActivity) mContext).showMap();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else if (mUiMgr.getUIMgrList().size() != 0) {
            // The last element is the manager now on top.
            List<BaseUIMgr> mgrs = mUiMgr.getUIMgrList();
            BaseUIMgr curMgr = mgrs.get(mgrs.size() - 1);
            // These managers use the same reduced map controls as this page, so the controls are
            // hidden again for them.
            if (curMgr instanceof SnapDetailMgr ||
                    curMgr instanceof CloudVipDetailNewMgr ||
                    curMgr instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).showMap(false,
                        false, false, false, false, false, false, false, false, false);
            }

            // The uncovered manager redraws its own layer data, because this page's layers have
            // just been removed.
            if (curMgr instanceof SnapDetailMgr){
                mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
            }
            else if (curMgr instanceof DailyTaskPrjTbDetailMgr){
                mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
            } else if (curMgr instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
            } else if (curMgr instanceof ConfigTaskTubanNewDetailMgr) {
                mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
            }
        }
    }

    @Override
    public void destroyLayout() {
        // The layout listener is removed before the view is dropped, so it cannot fire on a
        // detached frame.
        if(photo_frame != null) {
            if (mOnGlobalLayoutListener != null) {
                photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }

        // The layout is set to null so the next addLayout rebuilds it through initUI, and the
        // selection state is reset for that rebuild.
        if (cloudServiceDetailLayout != null) {
            mUiContainer.removeView(cloudServiceDetailLayout);
            cloudServiceDetailLayout = null;
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            preAnalyzeModelIndex = -1;
            mPrePhotoFrameHeight = 0;
            mNeedQueryTime = 0;
        }

        // Both layers are taken off the map, and their data-source references are cleared together
        // with them.
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }

        // Runs even when the layout was already null, so unregistering and disposing can happen
        // more than once.
        unregistBroadcast();
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }

    @Override
    protected boolean isVisible() {
        // Returns false both after hiddenLayout (GONE) and after destroyLayout (null).
        return cloudServiceDetailLayout != null && cloudServiceDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        // Unlike destroyLayout, this keeps the view and the layer objects, so addLayout can show
        // them again without rebuilding.
        if(photo_frame != null) {
            if (mOnGlobalLayoutListener != null) {
                photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }
        if (cloudServiceDetailLayout != null)
            cloudServiceDetailLayout.setVisibility(View.GONE);

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        // The focus and zoom are read after the layers are removed, and are held in the fields for
        // restoring later.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @PermissionDenied
    public void onDenied() {

    }

    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        // Runs only when the permission request with code 122 is cancelled.
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    public void refreshCloudDetail(int selAnalyzeTypeIndex) {
        this.selAnalyzeTypeIndex = selAnalyzeTypeIndex;
        // Only the entry whose index matches is marked; an index outside the list leaves every
        // entry unselected.
        for (int i = 0; i < analyzeTypeList.size(); i++) {
            CloudAnalyseEntity analyzeTypeEntity = analyzeTypeList.get(i);
            if (i == selAnalyzeTypeIndex) {
                analyzeTypeEntity.isSel = true;
            } else {
                analyzeTypeEntity.isSel = false;
            }
        }
        // The adapter is notified before the pager and strip move, so the highlighted tab matches
        // the page shown.
        analyseAdapter.notifyDataSetChanged();
        detailViewPager.setCurrentItem(selAnalyzeTypeIndex);
        recycleView_analyze_type.scrollToPosition(selAnalyzeTypeIndex);
        refreshCloudSource();

        // 按分析地类显示图片或高分影像
        if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
            showPic(selAnalyzeModelIndex);
        } else if (selAnalyzeModelIndex == -2) {
            showHDImage();
        }

        // The header text depends on the mode. Normal shows the type label and number, Wy puts the
        // number inside the type label, and Gallery shows only the number, falling back to the
        // gallery name.
        if (mCloudMod == CloudMod.Normal) {
            tv_cloud_type.setVisibility(View.VISIBLE);
            // 单独处理云服务编号
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                // A numeric number below the last stored number plus 2 gets the "NO." prefix. For
                // example, if the last number is 40, "41" shows as "NO.41" while "42" shows as it
                // is and hides the type label.
                if (StringUtil.isNumeric(mBasicCloudService.bh)
                        && (Integer.valueOf(mBasicCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2)) {
                    tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }

            // 智能判断应该使用"切换国家"还是"切换省级"
            if (mBasicCloudService.tag.contains("省级基础")
                    || mBasicCloudService.tag.contains("省级高级")
                    || mBasicCloudService.tag.contains("省级时序")) {
                // A tag containing any provincial marker offers switching to national, and every
                // other tag offers provincial; tag must not be null here.
                title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                title_cloud_detail_switch_tv.setText("切换省级");
            }

            // 智能设置云服务类型
            if (mBasicCloudService.tag.contains("基础查询")
                    || mBasicCloudService.tag.contains("省级基础")) {
                // Basic markers are checked before advanced ones, so a tag containing both shows
                // the basic label; a tag with no match clears the label.
                tv_cloud_type.setText("基础查询");
            } else if (mBasicCloudService.tag.contains("高级查询")
                    || mBasicCloudService.tag.contains("省级高级")) {
                tv_cloud_type.setText("高级查询");
            } else if (mBasicCloudService.tag.contains("专题")) {
                tv_cloud_type.setText("专题查询");
            } else {
                tv_cloud_type.setText("");
            }

        } else if (mCloudMod == CloudMod.Wy) {
            // In this mode the number view is hidden and the number goes into the type label after
            // the prefix, so an empty number shows only the prefix.
            tv_cloud_num.setVisibility(View.GONE);
            tv_cloud_type.setVisibility(View.VISIBLE);
            tv_cloud_type.setText("编号：" + mBasicCloudService.bh);

            // 智能判断应该使用"切换国家"还是"切换省级"
            if (mBasicCloudService.tag.contains("省级基础")
                    || mBasicCloudService.tag.contains("省级高级")
                    || mBasicCloudService.tag.contains("省级时序")) {
                title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                title_cloud_detail_switch_tv.setText("切换省级");
            }
        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            // An empty number falls back to the gallery name, with "" passed to getString as its
            // default.
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                tv_cloud_num.setText(mBasicCloudService.bh);
            }

            // 智能判断应该使用"切换国家"还是"切换省级"
            if (mBasicCloudService.tag.contains("省级基础")
                    || mBasicCloudService.tag.contains("省级高级")
                    || mBasicCloudService.tag.contains("省级时序")) {
                title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                title_cloud_detail_switch_tv.setText("切换省级");
            }
        }

        // The area is formatted in every mode, including modes that none of the branches above
        // handle.
        tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }
}
