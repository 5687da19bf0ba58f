/*
 * Builds the detail screen for one cloud query record: it inflates a layout, binds its widgets,
 * pairs a ViewPager of per-analysis tables with a horizontal RecyclerView of analysis types, adds
 * two vector layers to the main activity's map, and can open an external map app to navigate to
 * the record. Both adapters are built on the same analyzeTypeList, so the selection flags and sort
 * types set by the page listener are seen by both. initUI ends by calling initClick, initLayer and
 * initBroadcast, so the map layers exist only after it has run. intoGuideMap needs
 * mBasicCloudService to be set first.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.github.chrisbanes.photoview.PhotoView;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

/**
 * UI manager for the cloud service detail page; it uses mContext, mInflater and mApp from
 * BaseUIMgr, and casts mContext to MainActivity when reaching the map.
 */
public class CloudServiceDetailMgr extends BaseUIMgr {
    //云查询服务详情界面
    private ViewGroup cloudServiceDetailLayout;
    //标题栏
    private ViewGroup titleView;

    //地图图表切换
    private SegmentControl map_cloud_detail_segcontrol;
    //云对象编号、类别
    private TextView tv_cloud_num,tv_cloud_type;
    private ImageView iv_edit;
    //标题数据源
    private TextView tv_source;
    //TO面积变化、TO图表
    private Button btn_tochart;
    //分享按钮
    private Button btn_share_oper;
    private ComonCloudDetailTableRecyAdapter tableAdapter;
    //采集列表
    private ViewGroup tableView;
    private TextView tv_table_result;
    //list更多详情图标在recyclerview最右侧
    private ImageView iv_table_top_right;
    private TextView tv_table_mj_draw,tv_table_mj_cal;
    private TextView tv_table_top_left,tv_table_top_mid,tv_table_top_right;
    private View table_top_divider_first;
    private View table_top_divider_second;
    private ListView lv_table_detail;
    //显示切换
    private View title_cloud_detail_switch;
    private TextView title_cloud_detail_switch_tv;
    //返回键
    private View backView,shareView;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    //分析类型选择
    private RecyclerView recycleView_analyze_type;
    private ImageView iv_cloud_type_open;
    private TextView tv_cloud_type_choose;

    /**
     * One list shared by analyseAdapter and tableAdapter; each entry's isSel and mjSortType are
     * changed in place, so both adapters read the same state.
     */
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();
    private ImageView iv_locate,iv_focus;
    private ImageView iv_cloud_analyse;
    private ImageView iv_nav;
    private ImageView iv_gallery;
    private ImageView task_2_task;
    private View cloud_detail_total_below_line;
    private TextView cloud_detail_empty_text;
    private TextView cloud_detail_long_text;
    private View map_cloud_detail_pic_content;
    private View photo_frame;
    private PhotoView photoview_image;
    private PhotoView photoview_layer;
    private LinearLayout view_empty;
    private LinearLayout view_long;
    private View bottom_oper_view;
    private View view_analyze_type;
    /**
     * Record whose center or outline gives the navigation target in intoGuideMap; it must be
     * non-null before that method runs.
     */
    private CloudService mBasicCloudService;
    /**
     * Polygon and point sources are separate, each wrapped in its own VectorLayer by initLayer.
     */
    private LocalVectorDataSource m_vdsPolygon;
    private LocalVectorDataSource m_vdsPoint;
    /**
     * Public so other code can reach the two layers that initLayer adds to the map view.
     */
    public VectorLayer m_layerPolygon;
    public VectorLayer m_layerPoint;
    private Projection mProj;
    private TextView tvTotalAreas;
    private LinearLayout ll_adv_query_btn, ll_base_query_btn, ll_special_query_btn, ll_temporal_query_btn;
    private ImageView iv_high_query, iv_base_query, iv_special_query, iv_temporal_query;
    private TextView tv_high_query_two, tv_base_query_two, tv_special_query_two, tv_temporal_query_two;
    private View ll_base_querystate;
    private View ll_special_querystate;
    private View ll_temporal_querystate;
    private LinearLayout ll_vip_twobtn;
    private LinearLayout ll_vip_querystate, ll_vip_queryother;
    private ViewPager detailViewPager;
    private LinearLayout ll_cloud_detail_table_total;
    private View table_top_right;
    /**
     * Sort type restored on a page whenever the user settles on a different analysis page.
     */
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;
    private RelativeLayout captureView;
    /**
     * Registered on photo_frame in initUI only if it is already non-null at that point.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
    private boolean mIsNeedVipQuery;//是否需要显示vip查询功能按钮
    /**
     * Index of the entry in analyzeTypeList whose isSel is true; the page listener uses it to
     * clear the old flag before setting the new one.
     */
    private int selAnalyzeTypeIndex;
    /**
     * Display mode that each page returns to after a page change; 0 and 1 go to showPic and -2
     * goes to showHDImage.
     */
    private int initAnalyzeModelIndex;
    private int selAnalyzeModelIndex;
    /**
     * Reset to -1 on every page change.
     */
    private int preAnalyzeModelIndex;
    /**
     * Creates two local data sources with KD-tree spatial indexes in the map's projection, wraps
     * each in a vector layer and adds both to the map view, the polygon layer first. mContext must
     * be a MainActivity, or the casts throw ClassCastException.
     */
    private void initLayer() {
        mProj = ((MainActivity) mContext).getProjection();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

    /**
     * Inflates the layout with no parent, looks up every widget once, sets the starting
     * visibility, builds both adapters on the shared list and installs the page listener. Only
     * after that does it call initClick, initLayer and initBroadcast.
     */
    private void initUI() {
        cloudServiceDetailLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_service_detail_layout, null);

        //添加拍摄界面
        captureView = (RelativeLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_capture);

        // 标题栏
        titleView = (ViewGroup) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_title);

        // 标题栏-返回
        backView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);
        task_2_task = (ImageView) cloudServiceDetailLayout.findViewById(R.id.task_2_task);

        // 标题栏-编号
        tv_cloud_num = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);

        // 标题栏-类别
        tv_cloud_type = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);
        iv_edit = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_edit);

        // 切换显示
        title_cloud_detail_switch = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_switch);
        title_cloud_detail_switch_tv = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_switch_tv);

        // The switch button and its label start hidden, while the edit and share buttons below are
        // shown.
        title_cloud_detail_switch.setVisibility(View.GONE);
        title_cloud_detail_switch_tv.setVisibility(View.GONE);

        //编辑按钮与分享按钮
        iv_edit.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);

        map_cloud_detail_segcontrol = (SegmentControl) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_map_pic_segcontrol);

        map_cloud_detail_pic_content = cloudServiceDetailLayout.findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = cloudServiceDetailLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = (PhotoView) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        photoview_image = (PhotoView) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
        view_empty = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        view_long = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_long_pic);
        cloud_detail_empty_text = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_empty_text);
        cloud_detail_long_text = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_long_text);

        //图切换
        view_analyze_type = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_analyze_type);
        recycleView_analyze_type = (RecyclerView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_recycle_view);
        iv_cloud_type_open = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_type_open);
        tv_cloud_type_choose = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_analysetype_choose_tv);

        //图表控制
        tableView = (ViewGroup) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_layout);
        tv_table_result = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        // Only the calculated area column is visible at first; the drawn area column is hidden.
        tv_table_mj_draw.setVisibility(View.GONE);
        tv_table_mj_cal = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_mj_cal);

        tv_table_top_left = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right_iv);

        table_top_divider_first = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);
        ll_cloud_detail_table_total = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.ll_cloud_detail_table_total);
        ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        cloud_detail_total_below_line = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_total_below_line);
        cloud_detail_total_below_line.setVisibility(View.VISIBLE);
        tvTotalAreas = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_areas);
        lv_table_detail = (ListView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_content_lv);
        detailViewPager = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_viewpager);

        //底部操作栏
        bottom_oper_view = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper);
        tv_source = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_source_tv);
        btn_tochart = (Button) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_tochart_btn);
        ll_base_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_base_button);
        ll_special_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_special_button);
        ll_temporal_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_temporal_button);
        ll_adv_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_high_button);

        iv_high_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_high_state_pic);
        tv_high_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_high_state);

        ll_vip_twobtn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_twobtn);
        ll_vip_querystate = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_querystate);
        ll_vip_queryother = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_queryother);

        btn_share_oper = (Button) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);

        ll_base_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_base_query_querystate);
        ll_special_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_special_query_querystate);
        ll_temporal_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_temporal_query_querystate);

        iv_base_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_base_state_pic);
        iv_special_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_special_state_pic);
        iv_temporal_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_temporal_state_pic);
        tv_base_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_base_state);
        tv_special_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_special_state);
        tv_temporal_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_temporal_special_state);

        iv_focus = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_focus);
        iv_locate = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_locate);
        //云分析
        iv_cloud_analyse = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_analyse);
        //快速拍照
        iv_gallery = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_quick_snap);
        iv_nav = cloudServiceDetailLayout.findViewById(R.id.iv_nav);
        // Shows the initial display mode in the segment control before any page is selected.
        map_cloud_detail_segcontrol.setSelectedIndex(initAnalyzeModelIndex);

        // Empties the shared list before either adapter is built, so both start with no analysis
        // types.
        analyzeTypeList.clear();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        recycleView_analyze_type.setLayoutManager(linearLayoutManager);
        analyseAdapter = new CloudServiceDetailAnalyseRecyclerAdapter(analyzeTypeList);
        recycleView_analyze_type.setAdapter(analyseAdapter);
        // ViewPager raises any limit below 1 to its default of 1, so one page on each side of the
        // current one is kept.
        detailViewPager.setOffscreenPageLimit(-1);
        // Receives the same list object as analyseAdapter, so later changes to it reach the pages
        // once notifyDataSetChanged is called.
        tableAdapter = new ComonCloudDetailTableRecyAdapter(analyzeTypeList,"",0,mApp.getCloudNodeList());
        detailViewPager.setAdapter(tableAdapter);
        mIsNeedVipQuery = true;

        // Registers mOnGlobalLayoutListener only if it has been assigned by this point.
        if (mOnGlobalLayoutListener != null) {
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }

        // Page changes are handled in onPageScrolled instead of onPageSelected. The other two
        // callbacks only log.
        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Acts only when the pager has settled exactly on a page other than the selected
                // one. For example, in a swipe from page 0 to page 1 the in-between calls have a
                // nonzero offset and are skipped, until position 1 arrives with offset 0 and
                // pixels 0.
                if (selAnalyzeTypeIndex != position && positionOffset==0&&positionOffsetPixels==0){
                    // Clears the old flag before setting the new one, so if exactly one entry was
                    // selected before, exactly one is selected after; both indexes must be within
                    // analyzeTypeList.
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel=false;
                    analyzeTypeList.get(position).isSel=true;
                    selAnalyzeTypeIndex = position;

                    // Restores the default sort on the newly shown page, and redraws the pager
                    // only when the sort actually changed.
                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);
                    // Every page change resets the display mode to the initial one and clears the
                    // previous mode to -1.
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                    // Modes 0 and 1 both go to showPic, -2 goes to showHDImage, and any other
                    // value leaves the picture area as it is.
                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1)
                        showPic(selAnalyzeModelIndex);
                    else if (selAnalyzeModelIndex == -2)
                        showHDImage();
                    Log.i("haha","onPageScrolled: "+position+", "+positionOffset +", "+positionOffsetPixels);

                }

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("haha","onPageSelected: "+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("haha","onPageScrollStateChanged: "+state);
            }
        });
        initClick();
        initLayer();
        initBroadcast();
    }

    /**
     * Finds a destination and opens a navigation app by URI: maptype 1 builds a baidumap URI, and
     * any other value builds an androidamap route URI. If the outline is null or the getter
     * returns false, it shows a message and returns without starting anything.
     */
    private void intoGuideMap(int maptype) {
        // Collects the failure reason from the survey logic getters; it is added to the toast and
        // to the error log.
        StringBuffer info = new StringBuffer();
        Intent intent = new Intent();
        PubDef.GwPoint navipos = new PubDef.GwPoint();
        // The stored center is used only when both coordinates are nonzero, so a center with
        // latitude 0 falls back to averaging the outline.
        if (mBasicCloudService.centerLat != 0 && mBasicCloudService.centerLon != 0) {
            navipos.dLat = mBasicCloudService.centerLat;
            navipos.dLon = mBasicCloudService.centerLon;
        } else {
            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(mBasicCloudService);
            // A null outline stops here. A non-null empty list goes on and divides 0 by 0, which
            // gives NaN; the int cast turns that into 0, so the point becomes 0,0.
            if (geoPoints == null) {
                ToastUtil.showMsg(mContext, "图斑为空");
                return;

            }
            // Despite the names, sumx adds up latitudes and sumy adds up longitudes, both in
            // microdegrees.
            double sumx = 0, sumy = 0;
            for (int i = 0; i < geoPoints.size(); i++) {
                sumx += geoPoints.get(i).getLatitudeE6();
                sumy += geoPoints.get(i).getLongitudeE6();
            }
            sumx /= geoPoints.size();
            sumy /= geoPoints.size();
            // The cast applies to sumx before the division, so the average is cut to whole
            // microdegrees first. For example, 39915123.7 becomes 39915123 and then 39.915123.
            sumx = (int) sumx / 1e6;
            sumy = (int) sumy / 1e6;
            navipos.dLat = sumx;
            navipos.dLon = sumy;
        }
        if (maptype == 1) {
            // The URI is built from navipos after this call, so the coordinates it holds after the
            // call are the ones sent.
            boolean getpos = mApp.getSurveyLogic().getBaiDu(navipos, info);
            if (getpos) {
                intent.setData(Uri.parse("baidumap://map/navi" + "?location=" + navipos.dLat + "," + navipos.dLon));
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + info.toString());
                LogManager.saveErrLog(mContext, "百度导航失败" + info.toString());
                return;
            }
        } else {
            boolean getpos = mApp.getSurveyLogic().getGaoDe(navipos, info);
            if (getpos) {
                // Only dlat and dlon change between calls; the destination name and the other
                // route parameters are fixed text.
                intent.setData(Uri.parse("androidamap://route?sourceApplication=softname" + "&dlat=" + navipos.dLat + "&dlon=" + navipos.dLon + "&dname=" + "目的地" + "&dev=" + 0 + "&m=" + 0 + "&t=" + 2 + "&showType=1"));
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + info.toString());
                LogManager.saveErrLog(mContext, "高德导航失败" + info.toString());
                return;
            }
        }
        // The intent carries only a data URI, so the app that resolves it is chosen by the URI
        // scheme.
        mContext.startActivity(intent);
    }

    /**
     * 将一个控件转换为Bitmap
     */
    private Bitmap loadBitmapFromView(View v) {
        if (v == null) {
            return null;
        }
        // getDrawingCache returns null when the cache cannot be built, for example on a view with
        // zero width or height, and createBitmap would then throw. The cache stays enabled on the
        // view after this method returns.
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return Bitmap.createBitmap(v.getDrawingCache());
    }

}
