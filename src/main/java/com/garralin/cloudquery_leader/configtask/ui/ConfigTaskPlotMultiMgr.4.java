/*
 * Sets up a screen for drawing plot ranges of several polygons over the main activity's map. It
 * builds point, line, polygon and text styles. It creates four local vector data sources on the
 * shared projection m_proj, each with a KD-tree index and each wrapped in a vector layer added to
 * the map view. It routes single map taps to a polygon overlay, which can consume them and pass
 * the tapped position to clickMap. A popup lets the user switch the base map, and the detail
 * layers are refreshed when the switch moves into or out of the two Google base maps. initLayer
 * needs m_proj already set, and the base-map handlers need taskInfo and mUiMgr.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.util.DensityUtil;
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
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;

/**
 * Screen manager built on BaseUIMgr, whose mContext, mInflater and mUiMgr are used below; mContext
 * is always cast to MainActivity to reach the map view.
 */
public class ConfigTaskPlotMultiMgr extends BaseUIMgr {
    //地图绘制
    private ViewGroup mPlotAreaLayout;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaIvLayer;
    private ImageView new_plot_point_center_iv;
    private LinearLayout plotAreaOperate;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvRevoke;
    ImageView plotAreaIvClear;
    private Button plotAreaFinishBtn;
    private ImageView plotAreaBack;
    private View plotAreaTip2;
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;
    private ImageView iv_input_coord_group;
    private ImageView map_iv_locate_work_area;
    private ImageView map_iv_auto_add_point;
    private ImageView iv_adjust;
    private View ly_view_move;
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_switch_point;

    /**
     * Projection passed to every data source in initLayer and used to convert tap positions; it
     * must be non-null before initLayer runs.
     */
    private Projection m_proj;
    /**
     * Point data source; it is null until initLayer creates it, like the other three sources and
     * the four layers below.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsReference = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    private VectorLayer m_layerReference = null;

    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private PointStyle selectPointStyle;

    /**
     * Vertex positions of the shape being drawn; created empty in initLayer, so it stays null if
     * initLayer has not run.
     */
    ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;

    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private TextStyle textStyle;
    /**
     * Read by every base-map click handler; isUseNewDetail() picks which detail manager to
     * refresh, so it must be set before a switch that crosses the Google boundary.
     */
    ConfigTaskInfo taskInfo;

    /**
     * Overlay that is offered single map taps first; it is created in initLayer with a click
     * callback into clickMap.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;

    //绘制样式
    private void initGeometryStyle(){
        // Default vertex style, a plain coloured point of size 10; the other point styles differ
        // only where set below.
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xffbd2828));
        pointStyleBuilder.setSize(10);
        pointStyle  = pointStyleBuilder.buildStyle();

        PointStyleBuilder selectPointStyleBuilder = new PointStyleBuilder();
        // The selected-point style draws a drawable bitmap at size 30 rather than a plain colour,
        // so a selected vertex stands out from the size-10 points.
        selectPointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
        selectPointStyleBuilder.setSize(30);
        selectPointStyle = selectPointStyleBuilder.buildStyle();

        PointStyleBuilder lastPointStyleBuilder = new PointStyleBuilder();
        // Same size as the default point but a different colour, kept for the most recent vertex.
        lastPointStyleBuilder.setColor(new Color(0xff1afa29));
        lastPointStyleBuilder.setSize(10);
        lastPointStyle  = lastPointStyleBuilder.buildStyle();

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);
        lineStyleBuilder.setColor(new Color(0xff0000ff));
        lineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
        polygonStyleBuilder.setColor(new Color(0x660066cc));
        polygonStyle = polygonStyleBuilder.buildStyle();

        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        // Font size and stroke width are given in dp and converted to pixels with DensityUtil, so
        // 6 dp gives a larger pixel size on a denser screen.
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext,6 ));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
        textStyleBuilder.setStrokeColor(new Color(0xffff0000));
        textStyleBuilder.setColor(new Color(0xffff0000));
        // Labels are kept visible even when they overlap each other or other elements.
        textStyleBuilder.setHideIfOverlapped(false);
        textStyle = textStyleBuilder.buildStyle();
    }

    /**
     * Suppresses the lint warning about touch listeners lacking click accessibility handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initLayer() {
        // 投影坐标系，本地索引方式
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // All four sources share the same projection and KD-tree index type, so coordinates added
        // to any of them are read the same way.
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsReference = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        // One layer per source. The four layers are added to the map view in the order line,
        // polygon, point, reference.
        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerReference = new VectorLayer(m_vdsReference);

        ((MainActivity)mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerPoint);
        ((MainActivity)mContext).getMapView().getLayers().add(m_layerReference);

        // Only the polygon layer gets an element event listener; the point, line and reference
        // layers get none here.
        m_layerPolygon.setVectorElementEventListener(new PolygonClickListener()); //设置点击事件监听

        // Working lists are replaced with new empty ones each time initLayer runs, dropping any
        // earlier contents.
        m_pointList = new ArrayList<MapPos>();
        m_points = new ArrayList<Point>();
        m_lines = new ArrayList<Line>();
        m_texts = new ArrayList<Text>();

        // 多边形覆盖物
        mNewPolygonOverlay = new NewPolygonOverlay();
        // The overlay must be clickable for its listener to be used; its callback forwards the
        // tapped MapPos straight to clickMap.
        mNewPolygonOverlay.setClickable(true);
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            @Override
            public void onClick(MapPos mapPos) {
                clickMap(mapPos);
            }
        });

        //地图事件监听
        ((MainActivity)mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // The conditions short-circuit in order: null check, then single clicks only, then
                // onTap with the click position converted by PubDef.getPos84FromPosOnMap using
                // m_proj. A double or long click never reaches the overlay.
                if (
                    mNewPolygonOverlay != null &&
                    mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE &&
                    mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj,mapClickInfo.getClickPos()))
                ) {
                    // The overlay accepted the tap, so the default map click handling is skipped.
                    return;
                }
                // Taps the overlay rejects, and all non-single clicks, fall through to the
                // listener's default handling.
                super.onMapClicked(mapClickInfo);
            }

            @Override
            public void onMapMoved() {
                // Map moves get no extra handling and only pass to the default.
                super.onMapMoved();
            }
        });
    }
    /**
     * Wires the base-map popup menu: it marks the current base map and sets a click handler on
     * each of the five options. Each handler clears drawing on a real change, switches the map,
     * closes the popup and may refresh the detail layers.
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View menuView) {

        final RelativeLayout rl_vecmap = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = (RelativeLayout) menuView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = (RelativeLayout)menuView.findViewById(R.id.layerSwitch_google_street);
        ImageView imageViewIsShowWp = (ImageView)menuView.findViewById(R.id.user_showwp_switch);

        //设置地图图层按钮是否被选中
        if (((MainActivity)mContext).getCurMapType() ==2){
            // Pre-selects the option matching getCurMapType(): 2 vector, 1 online image, 4 offline
            // image, 6 Google, 7 Google street. Any other value leaves every option as inflated.
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);

        }else if (((MainActivity)mContext).getCurMapType() == 1){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);

        }else if (((MainActivity)mContext).getCurMapType() ==4){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);

        }else if (((MainActivity)mContext).getCurMapType() ==6){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(true);
            rl_google_street.setSelected(false);
        }else if(((MainActivity)mContext).getCurMapType() ==7){
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(true);
        }

        //前台的在线底图
        //在线地图点击事件
        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear() runs only when a different base map is picked; tapping the already
                // selected option keeps the drawing.
                if(!rl_vecmap.isSelected()){
                    clear();
                }
                //判断在切换底图之前是否是gcj-02坐标情况
                boolean isOLdGCj= (rl_google.isSelected()||rl_google_street.isSelected())?true:false;
                // The flags are reset only after isOLdGCj has been read, since reading after the
                // reset would lose the previous choice. Example: Google selected, user taps
                // vector, isOLdGCj is true and the layers refresh; image selected, user taps
                // vector, it is false and nothing refreshes.
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);

                //切换到在线矢量地图
                ((MainActivity)mContext).showOnlineMapVec();
                // The popup is dismissed after the map switch call has returned.
                popupWindow.dismiss();
                //判断在切换底图之后是否是原始的wgs84坐标
                if(isOLdGCj){
                    //同线程刷新图层缓存
                    if(taskInfo.isUseNewDetail()) {
                        // A refresh happens only if the matching detail layout is in the stack;
                        // isUseNewDetail() decides between the new and old detail manager, and
                        // both get refreshLayerDatas(false).
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else{
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        //前台的在线底图
        //在线地图点击事件
        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the vector option, but the online image map is shown.
                if(!rl_imgmap.isSelected()){
                    clear();
                }
                //判断在切换底图之前是否是gcj-02坐标情况
                boolean isOLdGCj= (rl_google.isSelected()||rl_google_street.isSelected())?true:false;
                //设置状态
                rl_vecmap.setSelected(false);
                // Selection flags are set after isOLdGCj is read, for the same reason as in the
                // vector handler.
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);

                //切换到在线影像地图
                ((MainActivity)mContext).showOnlineMapImg();
                popupWindow.dismiss();
                //判断在切换底图之后是否是原始的wgs84坐标
                if(isOLdGCj){
                    //同线程刷新图层缓存
                    if(taskInfo.isUseNewDetail()) {
                        // Refreshes the detail layers only when leaving a Google base map and the
                        // chosen detail layout is in the stack.
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else{
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        //离线影像地图点击事件
        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow again, switching to the offline image map through
                // showTdtOfflineMapImg.
                if(!rl_offline_imgmap.isSelected()){
                    clear();
                }
                //判断在切换底图之前是否是gcj-02坐标情况
                boolean isOLdGCj= (rl_google.isSelected()||rl_google_street.isSelected())?true:false;
                //设置状态
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                // Only the offline option ends selected, so exactly one option is marked after the
                // switch.
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                //切换到离线影像地图
                ((MainActivity)mContext).showTdtOfflineMapImg();
                popupWindow.dismiss();
                //判断在切换底图之后是否是原始的wgs84坐标
                if(isOLdGCj){
                    //同线程刷新图层缓存
                    if(taskInfo.isUseNewDetail()) {
                        // Same refresh rule: it runs only when the previous base map was one of
                        // the two Google options.
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else{
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        //前台的在线底图
        //在线地图点击事件
        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Google handlers reverse the test: isOLdWGs84 is true when neither Google
                // option was selected before. Example: tapping Google while Google street is
                // current gives false, so no refresh, since both share one coordinate group.
                if(!rl_google.isSelected()){
                    clear();
                }
                //判断在切换底图之前是否是wgs84坐标情况
                boolean isOLdWGs84= (!rl_google.isSelected()&&!rl_google_street.isSelected())?true:false;
                //设置状态
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                // Flags are set after isOLdWGs84 is read, so the check sees the previous
                // selection.
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);
                //切换到在线影像地图
                ((MainActivity)mContext).showGoogleMapImg();
                popupWindow.dismiss();
                //判断在切换底图之后是gcj-02坐标情况
                if(isOLdWGs84){
                    //同线程刷新图层缓存
                    if(taskInfo.isUseNewDetail()) {
                        // Layers refresh only when coming from a non-Google base map and the
                        // chosen detail layout is in the stack.
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else{
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });

        //前台的在线底图
        //在线地图点击事件
        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear() is skipped when Google street is already the current base map.
                if(!rl_google_street.isSelected()){
                    clear();
                }
                //判断在切换底图之前是否是wgs84坐标情况
                boolean isOLdWGs84= (!rl_google.isSelected()&&!rl_google_street.isSelected())?true:false;
                //设置状态
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                // Only Google street ends selected; the test above has already captured the
                // previous state.
                rl_google_street.setSelected(true);
                //切换到在线街道地图
                ((MainActivity)mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                //判断在切换底图之后是gcj-02坐标情况
                if(isOLdWGs84){

                    // Same refresh rule as the Google option: it runs only when switching in from
                    // a non-Google base map.
                    if(taskInfo.isUseNewDetail()) {
                        if (mUiMgr.getConfigTaskTubanNewDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
                        }
                    }else{
                        if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
                            //若调图详情在显示则刷新一次图层
                            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Inflates the plot layout with no parent and looks up every view field from it; the layout is
     * not attached anywhere by this method.
     */
    private void initUI() {
        // 地块范围绘制界面
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.plot_area_layout, null);
        plotAreaBack = mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaIvLayer = mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvClear = mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        // Initial prompt text asking the user to tap the map to draw the plot range.
        plotAreaTipTv.setText("请点击地图绘制地块范围");

        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);//输入坐标
        map_iv_locate_work_area = mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);//定位到工作区
        // The locate-work-area button is forced visible and the auto-add-point button is hidden,
        // whatever the layout declares.
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        map_iv_auto_add_point = mPlotAreaLayout.findViewById(R.id.plot_area_iv_auto_add_point);//自动点整饰
        map_iv_auto_add_point.setVisibility(View.GONE);
        iv_adjust = mPlotAreaLayout.findViewById(R.id.iv_adjust_point); // 点调整按钮

        // Views for the move panel: a close button and four buttons for moving up, down, left and
        // right.
        ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);//移动布局
        iv_move_close = mPlotAreaLayout.findViewById(R.id.iv_move_close);//关闭移动布局按钮
        iv_move_top = mPlotAreaLayout.findViewById(R.id.iv_move_top);//上移
        iv_move_bottom = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);//下移
        iv_move_left = mPlotAreaLayout.findViewById(R.id.iv_move_left);//左移
        iv_move_right = mPlotAreaLayout.findViewById(R.id.iv_move_right);//右移
        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        // initClick is called last, once every view field above has been assigned.
        initClick();
    }

}
