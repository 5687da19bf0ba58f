/*
 * Drives a map screen where the user chooses cloud-query tags and traces a boundary. initUI
 * inflates the layout, finds its views, then calls initRecycler and initClick. initGeometryStyle
 * builds the drawing styles, and initLayer puts fresh line, polygon and point layers on the map
 * and installs the map click listener. Map clicks, polygon-overlay clicks and location fixes from
 * locateManage all feed boundary points into clickMap. mType, selectIndex, selectPoint and
 * selectMapPos hold the drawing state that these click paths share, and m_pointList, which
 * locateManage reads, is created in initLayer.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTagAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import v6.m_2;

/**
 * Screen manager built on BaseUIMgr; mContext is cast to MainActivity wherever the shared map view
 * is needed.
 */
public class NewCloudMgr3 extends BaseUIMgr {
    /**
     * Root view inflated in initUI; every other view field is looked up inside it.
     */
    private ViewGroup mNewCloudLayout;

    private TextView tv_title;//标题

    private View backView;

    private ImageView iv_layer;

    //Tags
    private RecyclerView recyclerView;
    /**
     * One list instance kept across calls: initRecycler clears and refills it, and a new adapter
     * wraps it each time.
     */
    private List<CloudTag> cloudTagList;
    private CloudTagAdapter cloudTagAdapter;
    private View ly_view_move;
    /**
     * Fetched lazily from the application in locateManage; while it is null, locateManage does
     * nothing.
     */
    private MyLocationOverlay myLocationOverlay;

    private ImageView iv_adjust;

    private ImageView iv_move_close, iv_move_top, iv_move_bottom, iv_move_left, iv_move_right;

    private View operateView;

    //基本图形
    private ImageView iv_auto_add_point, map_iv_auto_add_point, iv_revoke, iv_clear, iv_switch_point, iv_stand_point, iv_input_coord_group, iv_multipolygon;

    /**
     * Styles built once by initGeometryStyle and reused for every element drawn with them.
     */
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    // 面对象图层
    private NewPolygonOverlay mNewPolygonOverlay;
    private Button btn_send, btn_analyse;
    //点对象图层
    public LocalVectorDataSource m_vdsPoint, m_vdsLine;
    private LocalVectorDataSource m_vdsPolygon;
    public VectorLayer m_layerPoint;
    public VectorLayer m_layerLine;
    public VectorLayer m_layerPolygon;


    private ImageView pointView;

    //手动绘制
    private MapPos selectMapPos;
    /**
     * Boundary points in drawing order; locateManage compares a new fix against the last entry.
     */
    private ArrayList<MapPos> m_pointList;  //记录边界点的位置
    private ArrayList<com.garralin.mobile.vectorelements.Line> m_lines;
    private ArrayList<Text> m_texts_distance;
    private ArrayList<Point> m_points;

    /**
     * The map click listener moves this from 1 to 2 on the first single click while drawing.
     */
    private int mType;  //0初始状态，1绘制状态，2调整状态

    /**
     * Passed to getCloudQueryItems to collect error text, which is appended to the failure toast
     * when it is non-null.
     */
    private StringBuffer strErr;

    private Point selectPoint;

    /**
     * Set to -1 together with selectPoint and selectMapPos being nulled when drawing switches to
     * adjusting.
     */
    private int selectIndex; //选中点的索引
    private ProgressDialog mProgressSatelliteDialog;//影像对话框

    /**
     * Bound to the main looper, so view changes made from the map listener run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private MapView mMapView;
    /**
     * Used both to build the data sources and to convert click positions to WGS84 and back.
     */
    private Projection m_proj;

    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();

        pointStyleBuilder.setColor(new Color(-4380632));
        pointStyleBuilder.setSize(10.0f);
        pointStyle = pointStyleBuilder.buildStyle();//红色

        // A fresh builder is used so that the color and size of the previous style are not carried
        // into this one.
        pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        // Three times the size of the plain points, so the selected point stands out.
        pointStyleBuilder.setSize(30.0f);//点的选中样式
        selectPointStyle = pointStyleBuilder.buildStyle();

        pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(-15009239));
        pointStyleBuilder.setSize(10.0f);
        lastPointStyle = pointStyleBuilder.buildStyle();//绿色

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(-16776961));
        lineStyle = lineStyleBuilder.buildStyle();//蓝线

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(1711302348));
        polygonStyle = polygonStyleBuilder.buildStyle();//半透明蓝色

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        // Font size and stroke width are given in dp and converted to pixels, so the text scales
        // with screen density.
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));//设置字体
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(-65536));
        textStyleBuilder.setColor(new Color(-65536));
        // Labels stay drawn even when they overlap one another.
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }


    /**
     * Removes any layers left by an earlier call before building new ones, so repeated calls do
     * not stack duplicate layers on the map.
     */
    private void initLayer() {
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        // Each geometry kind gets its own data source with a KD-tree spatial index in the map
        // projection.
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        // Only the polygon layer gets an element click listener.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());
        // New empty lists discard any boundary drawn before this call.
        m_pointList = new ArrayList<MapPos>();
        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<com.garralin.mobile.vectorelements.Line>();
        m_texts_distance = new ArrayList<Text>();

        mNewPolygonOverlay = new NewPolygonOverlay();  //构造函数
        mNewPolygonOverlay.setClickable(true);
        // A click on the overlay deselects the auto-add button and passes the position on to
        // clickMap.
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            @Override
            public void onClick(MapPos pos) {
                map_iv_auto_add_point.setSelected(false);
                clickMap(pos);
            }
        });

        //地图点击事件
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // Only single clicks are examined here; every other click type goes straight to
                // the default handling at the end.
                if (mNewPolygonOverlay != null &&
                        mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                    // The first single click while drawing (1) switches to adjusting (2) and
                    // clears the selection. The posted runnable shows the operate panel and the
                    // adjust button and hides the center marker.
                    if (mType == 1) {
                        mType = 2;
                        selectIndex = -1;
                        selectPoint = null;
                        selectMapPos = null;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                operateView.setVisibility(View.VISIBLE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                pointView.setVisibility(View.GONE);
                                iv_adjust.setVisibility(View.VISIBLE);
                                // The adjust button starts unselected, so editing is off.
                                iv_adjust.setSelected(false);//未开启可编辑状态
                            }
                        });

                    }
                    //对选中的多边形
                    MapPos mapPosOnMap = mapClickInfo.getClickPos();

                    // The click position is converted from map projection to WGS84 before the
                    // overlay tests it.
                    MapPos posOrigin = PubDef.getPos84FromPosOnMap(m_proj, mapPosOnMap);
                    //单击地图上的一个点
                    boolean isTap = mNewPolygonOverlay.onTap(posOrigin);
                    // When the overlay consumes the tap, default map handling is skipped.
                    if (isTap) {
                        return;
                    }
                }
                super.onMapClicked(mapClickInfo);
            }

        });
    }

    /**
     * Builds the horizontal tag strip. When the application's cloud node list is empty it fetches
     * nodes on a worker thread and fills the strip on the UI thread; otherwise it builds the tags
     * at once. Both paths mark, rank and show the tags the same way.
     */
    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The existing list is reused so any adapter still holding it sees the same object.
        if (cloudTagList == null) {
            cloudTagList = new ArrayList<>();
        } else {
            cloudTagList.clear();
        }

        if (CollectionUtil.isEmpty(mApp.getCloudNodeList())) {
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // 获取标签列表
                    final boolean result = mApp.getSurveyLogic().getCloudQueryItems(mApp.getCloudNodeList(), 0, strErr);

                    // Results are handled on the UI thread because they touch recyclerView and
                    // show toasts.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If the fetch succeeds but the node list stays empty, neither branch
                            // runs, so no adapter is set and no toast is shown.
                            if (result && CollectionUtil.isNotEmpty(mApp.getCloudNodeList())) {
                                List<CloudTag> tags = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
                                if (CollectionUtil.isNotEmpty(tags)) {
                                    for (CloudTag tag :
                                            tags) {
                                        // Tags whose text contains 基础 are preselected and locked;
                                        // all others start unselected and can be toggled.
                                        if (tag.getTag().contains("基础")) {
                                            tag.setSel(true);
                                            tag.setCanChangeSel(false);
                                        } else {
                                            tag.setSel(false);
                                            tag.setCanChangeSel(true);
                                        }
                                    }

                                    //根据标题头部对列表排序
                                    Collections.sort(tags, new Comparator<CloudTag>() {
                                        @Override
                                        public int compare(CloudTag o1, CloudTag o2) {
                                            if(o1.getTag() != null && o1.getTag().contains("基础")) return (o2.getTag() != null && o2.getTag().contains("基础")) ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("基础")) return 1;
                                            if(o1.getTag() != null && o1.getTag().contains("省级高级")) return (o2.getTag() != null && o2.getTag().contains("省级高级")) ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("省级高级")) return 1;
                                            if(o1.getTag() != null && o1.getTag().contains("历年现状")) return (o2.getTag() != null && o2.getTag().contains("历年现状")) ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("历年现状")) return 1;
                                            if(o1.getTag() != null && o1.getTag().contains("时序影像")) return (o2.getTag() != null && o2.getTag().contains("时序影像")) ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("时序影像")) return 1;
                                            if(o1.getTag() != null && o1.getTag().contains("高级查询")) return (o2.getTag() != null && o2.getTag().contains("高级查询")) ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("高级查询")) return 1;
                                            if(o1.getTag() != null && o1.getTag().contains("多年现状")) return (o2.getTag() != null && o2.getTag().contains("多年现状")) ? 0 : -1;
                                            if(o2.getTag() != null && o2.getTag().contains("多年现状")) return 1;
                                            return 0;
                                        }
                                    });
                                    cloudTagList.addAll(tags);
                                }
                                // The adapter is set even when no tags were produced, leaving an
                                // empty strip.
                                cloudTagAdapter = new CloudTagAdapter(cloudTagList);
                                recyclerView.setAdapter(cloudTagAdapter);
                            } else if (!result) {
                                // The error text is appended only when strErr is non-null.
                                ToastUtil.showMsg(mContext, "获取标签列表失败" + (strErr != null ? ":" + strErr : ""));
                            }
                        }
                    });
                }
            });
        } else {
            // Synchronous path: the cached nodes are marked and sorted with the same rules as the
            // fetched ones.
            List<CloudTag> tags = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
            if (CollectionUtil.isNotEmpty(tags)) {
                for (CloudTag tag :
                        tags) {
                    if (tag.getTag().contains("基础")) {
                        tag.setSel(true);
                        tag.setCanChangeSel(false);
                    } else {
                        tag.setSel(false);
                        tag.setCanChangeSel(true);
                    }
                }

                //根据标题头部对列表排序
                Collections.sort(tags, new Comparator<CloudTag>() {
                    @Override
                    public int compare(CloudTag o1, CloudTag o2) {
                        if(o1.getTag() != null && o1.getTag().contains("基础")) return (o2.getTag() != null && o2.getTag().contains("基础")) ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("基础")) return 1;
                        if(o1.getTag() != null && o1.getTag().contains("省级高级")) return (o2.getTag() != null && o2.getTag().contains("省级高级")) ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("省级高级")) return 1;
                        if(o1.getTag() != null && o1.getTag().contains("历年现状")) return (o2.getTag() != null && o2.getTag().contains("历年现状")) ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("历年现状")) return 1;
                        if(o1.getTag() != null && o1.getTag().contains("时序影像")) return (o2.getTag() != null && o2.getTag().contains("时序影像")) ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("时序影像")) return 1;
                        if(o1.getTag() != null && o1.getTag().contains("高级查询")) return (o2.getTag() != null && o2.getTag().contains("高级查询")) ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("高级查询")) return 1;
                        if(o1.getTag() != null && o1.getTag().contains("多年现状")) return (o2.getTag() != null && o2.getTag().contains("多年现状")) ? 0 : -1;
                        if(o2.getTag() != null && o2.getTag().contains("多年现状")) return 1;
                        return 0;
                    }
                });
                // Sorted tags are appended to the retained list that the adapter wraps.
                cloudTagList.addAll(tags);
            }
            cloudTagAdapter = new CloudTagAdapter(cloudTagList);

            recyclerView.setAdapter(cloudTagAdapter);
        }
    }

    /**
     * Inflates the screen and wires it up. The view lookups must come before initRecycler and
     * initClick, which use those fields.
     */
    private void initUI() {
        // Inflated with no parent; the caller attaches mNewCloudLayout.
        mNewCloudLayout = (ViewGroup) mInflater.inflate(R.layout.new_cloud_layout4, null);
        // Created up front so the imagery callbacks can dismiss it.
        mProgressSatelliteDialog = ProgressDilogUtil.getProgressDialog((MainActivity) mContext);

        tv_title = (TextView) mNewCloudLayout.findViewById(R.id.title_tv);
        backView = (View) mNewCloudLayout.findViewById(R.id.title_back);
        iv_layer = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_layer);

        recyclerView = (RecyclerView) mNewCloudLayout.findViewById(R.id.new_cloud_recyclerview);

        //对局部快视的调整
        iv_adjust = (ImageView) mNewCloudLayout.findViewById(R.id.iv_adjust_point);
        ly_view_move = (View) mNewCloudLayout.findViewById(R.id.ly_view_move);
        iv_move_close = (ImageView) mNewCloudLayout.findViewById(R.id.iv_move_close);
        iv_move_top = (ImageView) mNewCloudLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = (ImageView) mNewCloudLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = (ImageView) mNewCloudLayout.findViewById(R.id.iv_move_left);
        iv_move_right = (ImageView) mNewCloudLayout.findViewById(R.id.iv_move_right);

        operateView = (View) mNewCloudLayout.findViewById(R.id.new_cloud_operate);
        //基础图形
        map_iv_auto_add_point = (ImageView) mNewCloudLayout.findViewById(R.id.plot_area_iv_auto_add_point);
        iv_auto_add_point = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_auto_add_point);
        iv_revoke = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_revoke);
        iv_clear = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_clear);
        iv_switch_point = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_switch_point_iv);

        //地图中心标志
        pointView = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_point_center_iv);

        btn_send = (Button) mNewCloudLayout.findViewById(R.id.new_cloud_btn_send);
        btn_analyse = (Button) mNewCloudLayout.findViewById(R.id.new_cloud_btn_analyse);
        //快速站点
        iv_stand_point = (ImageView) mNewCloudLayout.findViewById(R.id.iv_stand_point);
        //输入坐标
        iv_input_coord_group = (ImageView) mNewCloudLayout.findViewById(R.id.iv_input_coord_group);

        iv_multipolygon = (ImageView) mNewCloudLayout.findViewById(R.id.new_cloud_iv_multipolygon);

        // Runs after recyclerView has been found, since it sets that view's layout manager and
        // adapter.
        initRecycler();
        initClick();

        //显示视频指导
        if ((boolean) SharedPrefrencesUtil.getData(mContext, "user", "is_video_tip", true)) {
            showVideoTipsPopView(mNewCloudLayout);
        }
        map_iv_auto_add_point.setVisibility(View.VISIBLE);
    }

    /**
     * Imagery error callback: dismisses the progress dialog and shows the message in a toast. It
     * always returns null.
     */
    private m_2 onSatelliteImageryError(String errMsg){

        mProgressSatelliteDialog.dismiss();
        ToastUtil.showMsg(mContext,"加载最新影像出错:"+errMsg);
        return null;
    }

    /**
     * Imagery success callback: passes layer ID, max date and title to
     * showImageGetSatelliteImagery and always returns null. It does not itself dismiss the
     * progress dialog.
     */
    private m_2 onSatelliteImageryReady(String layerID,String maxdate,String title){
        showImageGetSatelliteImagery(layerID,maxdate,title);
        return null;
    }

    /**
     * Adds the current location as a boundary point and centers the map on it. Each check that
     * fails returns without adding anything.
     */
    private void locateManage() {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        if (myLocationOverlay != null) {
            // Serves as a holder that LocUtil.locate writes its status code into.
            AtomicInteger status = new AtomicInteger();
            LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60 * 1000, mApp.getGaodedLocationTime(), 200, status);
            // Status 3 and status 1 each show their own toast and stop; any other status goes on
            // to read the fix.
            if (status.get() == 3) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                return;
            }
            if (status.get() == 1) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                return;
            }
            GeoPoint mapGeoPoint = myLocationOverlay.getMyLocation();
            // A missing fix, or one with either coordinate exactly 0 in E6 units, is ignored
            // without a message.
            if (mapGeoPoint == null || mapGeoPoint.getLatitudeE6() == 0 || mapGeoPoint.getLongitudeE6() == 0) {
                return;
            }

            // When the app works in GCJ-02, the GPS fix is shifted from WGS84 to GCJ-02 before it
            // is used.
            if (mApp.is_gcj02) {
                mapGeoPoint = GCJ02Util.gps84ToGcj02Geo(mapGeoPoint);
            }

            // The distance check needs at least one earlier point. For example, a fix 0.15 m from
            // the last point is dropped and one 0.3 m away is added. Because the test is written
            // as not-greater-than, a distance of exactly 0.2 m is dropped too.
            if (m_pointList.size() != 0) {//不是第一次点击
                if (!(Spatialcalculate.toMetersMapPos(m_pointList.get(m_pointList.size() - 1), PubDef.GeoPointToMapPos84(mapGeoPoint)) > 0.2)) {//移动距离不超过0.2m，不做处理
                    return;
                }
            }
            // clickMap takes the WGS84-style MapPos, while setFocusPos needs map-projection
            // coordinates, hence the fromWgs84 conversion.
            clickMap(PubDef.GeoPointToMapPos84(mapGeoPoint));
            mMapView.setFocusPos(m_proj.fromWgs84(PubDef.GeoPointToMapPos84(mapGeoPoint)), 0.5f);
        }
    }

}
