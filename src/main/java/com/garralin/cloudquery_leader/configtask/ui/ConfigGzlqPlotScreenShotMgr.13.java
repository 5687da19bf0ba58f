/*
 * Runs the map plot-drawing screen. It inflates the drawing layout and binds its controls, then
 * handles point work on the in-progress outline: coordinate entry through a dialog,
 * length-and-angle entry for the last vertex, nudging a selected vertex, and shifting vertices by
 * screen offsets. It also checks candidate vertices against an existing polygon, centers the map
 * on the current or account location, and hit-tests taps against vertices. Points in m_pointList
 * are kept as WGS84 (EPSG4326) positions and converted to and from the map projection through
 * m_proj and PubDef whenever they meet the map view. initUI must run before the other methods,
 * because they read the view fields it assigns.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.cloudquery_leader.view.InputLengthAndAngleDialog;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*****
 * 标会管理类
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {

    /**
     * Marker value compared with POINTIN in movePoint; when they match, a moved vertex also resets
     * the selected polygon's shape type to 0.
     */
    private static int POINT_IN_POLYGONS = 111;

    /**
     * Projection passed to every PubDef conversion between WGS84 positions and map-view positions.
     */
    private Projection m_proj;
    /**
     * 勾绘面板UI控件
     */
    private ViewGroup mPlotAreaLayout;

    private BiggerView plotAreaBiggerIv;

    private ImageView plotAreaBack;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv;

    private View plotAreaTipStep2Tv;
    private TextView plotAreaTipStep2Line2Tv;
    private View plotAreaTip2;
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;
    private ImageView iv_switch_point;
    private ImageView plotAreaIvLayer;
    private ImageView plotToolIv;
    private ImageView new_plot_point_center_iv;


    private LinearLayout plotAreaOperate;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvRevoke;
    private ImageView plotAreaIvOk;
    private Button plotAreaFinishBtn;
    private Button plot_area_skip;
    private Button plot_area_back_step;
    private Button plot_area_next_step;

    private ImageView startAutoAddPointIv;
    private ImageView autoAddPointIv;
    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private ImageView deleteShapeIv;
    private ImageView iv_map_pan;
    private ImageView iv_input_coord_group;
    ImageView plotAreaIvClear;
    private ImageView map_iv_locate_work_area;

    private MyLocationOverlay myLocationOverlay;

    private View ToolView;
    private View closeAdjustView;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_whole;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_two_length;
    private ImageView iv_turn_direction;
    private ImageView iv_rotate_whole;
    private ImageView iv_multipolygon;
    private ImageView iv_length_angle;
    private ImageView iv_redraw;
    /**
     * Chooses the direction in which vertex angles are read. When it is false, an entered angle is
     * turned into 360 minus the angle before the new point is computed, so an entry of 90 becomes
     * 270.
     */
    private boolean isAngleClockWise = true;


    private View moveView;
    private View moveUpView;
    private View moveDownView;
    private View moveLeftView;
    private View moveRightView;

    private View rotateView;
    private View rotateClockwiseView;
    private View rotateAntiClockwiseView;

    private View mouldView;
    private View mouldRectangleView;
    private View mouldSquareView;
    private View mouldConvexView;
    private View mouldSpillView;
    private View mouldCornerView;



    /**
     * Held as WGS84 positions: they are measured with EPSG4326 and converted with
     * MapPos84ToGeoPoint and getPosOnMapFrom84.
     */
    private ArrayList<MapPos> m_pointList = null; //勾绘小地图临时点串
    private ArrayList<Line> m_lines = null;

    /**
     * movePoint needs selectMapPos, selectPosIndex and selectPoint all set; an index of -1 means
     * no vertex is selected.
     */
    private MapPos selectMapPos; //选中的点
    private int selectPosIndex = -1; //选中点的索引
    private Point selectPoint;

    /**
     * Mode flag that starts at the inherited DEFAULT and is compared with POINT_IN_POLYGONS.
     */
    private int POINTIN = DEFAULT;

    /**
     * inputCoor reads this flag and isIllegal after each clickMap call to stop feeding points, and
     * shows a matching toast afterwards.
     */
    private boolean isCover;
    private boolean isIllegal;
    /**
     * Key of the polygon in the polygons map that movePoint updates in POINT_IN_POLYGONS mode.
     */
    private String polygonKey;
    private Map<String, GWMultiPolygon> polygons;

    /**
     * Starts false, so the pan button starts unselected.
     */
    private boolean canPanMap = false;


    /**
     * Looks up every control from one inflated layout. Adjust-panel and mould controls are
     * searched inside their own containers. The step-2 second tip line and both auto-add buttons
     * start hidden, and the work-area locate button starts visible.
     */
    private void initUI() {
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_comp_plot_area_layout, null);

        plotAreaBack = mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaBiggerIv = mPlotAreaLayout.findViewById(R.id.plot_area_bigger_iv);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);


        plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);
        plotAreaTipStep2Line2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_line2_tv);
        plotAreaTipStep2Line2Tv.setVisibility(View.GONE);
        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        plotAreaIvLayer = mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);


        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        startAutoAddPointIv = mPlotAreaLayout.findViewById(R.id.iv_auto_add_point_start);
        autoAddPointIv = mPlotAreaLayout.findViewById(R.id.iv_auto_add_point);

        drawMouldIv = mPlotAreaLayout.findViewById(R.id.iv_draw_mould);
        drawSelfIv = mPlotAreaLayout.findViewById(R.id.iv_draw_self);
        deleteShapeIv = mPlotAreaLayout.findViewById(R.id.iv_delete);
        startAutoAddPointIv.setVisibility(View.GONE);
        autoAddPointIv.setVisibility(View.GONE);
        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);

        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area = mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);

        plot_area_back_step = mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        plot_area_skip = mPlotAreaLayout.findViewById(R.id.plot_area_skip);

        plotToolIv = mPlotAreaLayout.findViewById(R.id.plot_area_iv_tool);

        iv_map_pan = mPlotAreaLayout.findViewById(R.id.iv_map_pan);
        iv_map_pan.setSelected(canPanMap);


        //调整面板相关
        ToolView = mPlotAreaLayout.findViewById(R.id.plot_tool);
        // Looked up inside ToolView rather than the whole layout, so ids are resolved within the
        // adjust panel only.
        closeAdjustView = ToolView.findViewById(R.id.iv_close);
        iv_adjust_point = ToolView.findViewById(R.id.iv_pan_point);
        iv_adjust_len = ToolView.findViewById(R.id.iv_adjust_len);
        iv_adjust_angle = ToolView.findViewById(R.id.iv_adjust_angle);
        iv_adjust_whole = ToolView.findViewById(R.id.iv_pan_whole);
        iv_rotate_whole = ToolView.findViewById(R.id.iv_rotate_whole);
        iv_multipolygon = ToolView.findViewById(R.id.iv_multipolygon);
        iv_redraw = ToolView.findViewById(R.id.iv_plot_redraw);
        iv_length_angle = ToolView.findViewById(R.id.iv_length_angle);
        iv_two_length = ToolView.findViewById(R.id.iv_two_length);
        iv_turn_direction = ToolView.findViewById(R.id.iv_turn_direction);



        //移动界面
        moveView = mPlotAreaLayout.findViewById(R.id.plot_move);
        moveUpView = mPlotAreaLayout.findViewById(R.id.iv_move_top);
        moveDownView = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        moveLeftView= mPlotAreaLayout.findViewById(R.id.iv_move_left);
        moveRightView = mPlotAreaLayout.findViewById(R.id.iv_move_right);

        //旋转界面
        rotateView = mPlotAreaLayout.findViewById(R.id.plot_rotate);
        rotateClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_clockwise);
        rotateAntiClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_anti_clockwise);

        //模板界面
        mouldView = mPlotAreaLayout.findViewById(R.id.plot_mould);
        // Mould buttons are found under mouldView, the same way as the adjust panel.
        mouldRectangleView= mouldView.findViewById(R.id.mould_rectangle);
        mouldSquareView = mouldView.findViewById(R.id.mould_square);
        mouldConvexView = mouldView.findViewById(R.id.mould_convex);
        mouldSpillView = mouldView.findViewById(R.id.mould_spill);
        mouldCornerView = mouldView.findViewById(R.id.mould_L);

        // Called last, so every field above is assigned before listeners can use it.
        initClick();
    }


    /**
     * Opens the coordinate-entry fragment. Its callback turns the typed text into points, passes
     * each one through clickMap as if it were a map tap, and zooms the map to the resulting
     * points.
     */
    private void inputCoor() {
        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
        InputCoorFragment inputCoor = new InputCoorFragment();
        inputCoor.setContext(mContext);
        inputCoor.show(fragmentManager, "");
        inputCoor.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
            @Override
            public void onDrawClicked(String coor) {
                // Splits on either the ASCII or the full-width semicolon, so "A;B" and "A；B" both
                // give two groups, each drawn as a separate polygon.
                String[] coors = coor.split(";|；");
                if (coors.length > 1) {
                    // The label lets a covering or illegal point stop all remaining groups, not
                    // just the current one.
                    EXIT_POL:
                    for (int i = 0; i < coors.length; i++) {
                        List<MapPos> pointInputs = new ArrayList<>();
                        boolean ok = formatCoor(coors[i], pointInputs);
                        // On a parse failure the callback returns before dismiss, so the fragment
                        // stays open and no delayed toast is posted.
                        if (!ok) {
                            return;
                        }
                        for (int y = 0; y < pointInputs.size(); y++) {
                            MapPos pos = pointInputs.get(y);
                            clickMap(pos, false, false);
                            // The multi-group path stops on either flag, while the single-group
                            // path below stops only on isIllegal.
                            if (isCover || isIllegal) {
                                break EXIT_POL;
                            }
                        }
                        if (m_pointList.size() > 0) {
                            zoomToBound(m_pointList);
                        }
                        // A group that does not close into a polygon ends input early with the
                        // fragment still open, unless it is the last group. The last group's
                        // points are left in the list as the outline still being drawn.
                        if (!checkIsPolygon()) {
                          if (i != coors.length - 1) {
                              return;
                          }
                        } else {
                            savePolygon();
                        }
                    }
                } else {
                    List<MapPos> pointInputs = new ArrayList<>();
                    boolean ok = formatCoor(coor, pointInputs);
                    if (!ok) {
                        return;
                    }
                    for (int i = 0; i < pointInputs.size(); i++) {
                        MapPos pos = pointInputs.get(i);
                        clickMap(pos, false, false);
                        if (isIllegal) {
                            break;
                        }
                    }
                    if (m_pointList.size() > 0) {
                        zoomToBound(m_pointList);
                    }
                }
                // The fragment is dismissed first, and any warning toast appears 500 ms later on
                // the main looper.
                inputCoor.dismiss();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isCover) {
                            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
                        }
                        if (isIllegal) {
                            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                        }

                    }
                }, 500);
            }
        });
    }

    /**
     * 调整最后的点
     */
    private void inputToAdjustLastPos() {
        // Two points means a single segment, so only the length of m_lines.get(0) is offered.
        // Three or more opens a dialog for the final segment. Fewer than two does nothing.
        if (m_pointList.size() == 2) {
            adjustLineLength(m_lines.get(0), false);
        } else if (m_pointList.size() > 2) {
            InputLengthAndAngleDialog inputLengthAndAngleDialog = new InputLengthAndAngleDialog(mContext);
            // The angle is measured at the second-to-last vertex, between the third-to-last and
            // last points. The length runs from that vertex to the last point, in meters.
            MapPos center = m_pointList.get(m_pointList.size() - 2);
            MapPos first = m_pointList.get(m_pointList.size() - 3);
            MapPos last = m_pointList.get(m_pointList.size() - 1);
            double angleInDegree = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(new EPSG4326(), center, first, last, isAngleClockWise);
            double lengthInMeters = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(center), PubDef.MapPos84ToGeoPoint(last));
            // The current values fill the dialog, so accepting it unchanged recomputes roughly the
            // same last point.
            inputLengthAndAngleDialog.setOldValue(lengthInMeters, angleInDegree);
            inputLengthAndAngleDialog.setInputCallback(new InputLengthAndAngleDialog.InputCallback() {
                @Override
                public void getValue(float length, float angle) {
                    // Positions are read again inside the callback instead of reusing the outer
                    // ones, so the list as it stands when the user confirms is used.
                    MapPos center = m_pointList.get(m_pointList.size() - 2);
                    MapPos first = m_pointList.get(m_pointList.size() - 3);
                    MapPos newLast = CalculateUtil.twoPosAndAngleInDeg(first,center,isAngleClockWise?angle:(360-angle),length,new EPSG4326());
                    // When no position can be computed, the outline is left unchanged. Otherwise
                    // revoke runs first, then the computed point is added through clickMap with
                    // the entered length and angle.
                    if (newLast!=null) {
                        revoke();
                        clickMap(newLast,false,length,-1,angle,false);
                    }

                }
            });
            inputLengthAndAngleDialog.show();
            inputLengthAndAngleDialog.setWidth(0.95d);
        }
    }


    /**
     * 是否正在调整中
     */
    private boolean isAdusting(){
        // Only these five adjust modes count; two-length, turn-direction, length-angle and redraw
        // selection do not.
        return iv_adjust_point.isSelected() || iv_adjust_len.isSelected()
                || iv_adjust_angle.isSelected() || iv_adjust_whole.isSelected() || iv_rotate_whole.isSelected();
    }

    private void movePoint(final int direction) {
        if (selectPosIndex == -1 || selectMapPos == null || selectPoint == null) {
            // The toast is posted through ThreadUtil.runOnUiThread, so movePoint may be called off
            // the UI thread.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }
        double newX, newY;
        newX = selectMapPos.getX();
        newY = selectMapPos.getY();
        double newZ = selectMapPos.getZ();
        // Direction 1 moves north (+Y), 2 south, 3 west and 4 east, each by the 0.1 step passed to
        // NewCloudMgr. Any other value keeps the position but still calls updatePos.
        switch (direction) {
            case 1:
                newY = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
                break;
            case 2:
                newY = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
                break;
            case 3:
                // The longitude step is computed from the point's current latitude (its Y), unlike
                // the latitude step.
                newX = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
            case 4:
                newX = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
            default:
                break;
        }
        MapPos newMapPos = new MapPos(newX, newY, newZ);
        // selectMapPos takes the new position after updatePos, so repeated presses add up. Two
        // presses of direction 1 add getMoveLat(0.1) twice.
        updatePos(selectPosIndex,newMapPos);
        selectMapPos = newMapPos;
        // In this mode polygons and polygonKey must already be set, or the lookup fails with a
        // null pointer.
        if (POINTIN == POINT_IN_POLYGONS){
            polygons.get(polygonKey).setShapeType(0);
        }
    }



    /**
     * Returns true without checking when the position, polygon or its geometry is null. Returns
     * false when the position, converted to the map projection, lies inside the polygon, or when
     * appending it to posList fails GeoCheckUtil.isLegal. A null or empty posList skips that
     * second test. The test list is a new ArrayList, so posList itself is not changed.
     */
    private boolean isNewPosLegal(MapPos mapPos,GWMultiPolygon selectPolygon,List<MapPos> posList){
        if (mapPos == null || selectPolygon == null || selectPolygon.getPolygon() == null)
            return true;
        if(selectPolygon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj,mapPos))){
            return false;
        }

        if(posList!=null&&posList.size()>0){
            List<MapPos> newPoses=new ArrayList<>();
            newPoses.addAll(posList);
            newPoses.add(mapPos);
            if(!GeoCheckUtil.isLegal(selectPolygon,newPoses)){
                return false;
            }
        }
        return true;
    }

    /** 判断更新后的点位是否合法，不能落在已有面内，不能与已有面相交
     */
    private boolean isUpdatePosLegal(int index,MapPos mapPos,GWMultiPolygon selectPolygon,List<MapPos> posList){
        // Same checks as isNewPosLegal, except the test list swaps the entry at index for mapPos
        // instead of appending it. If index is outside the list, the copy has no new point and
        // only the inside-polygon test depends on mapPos.
        if (mapPos == null || selectPolygon == null || selectPolygon.getPolygon() == null)
            return true;
        if(selectPolygon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj,mapPos))){
            return false;
        }

        if(posList!=null&&posList.size()>0){
            List<MapPos> newPoses=new ArrayList<>();
            for (int i = 0; i < posList.size(); i++) {
                if (i==index){
                    newPoses.add(mapPos);
                }else {
                    newPoses.add(posList.get(i));
                }
            }
            if(!GeoCheckUtil.isLegal(selectPolygon,newPoses)){
                return false;
            }
        }
        return true;
    }



    /**
     * Shifts each WGS84 position by a pixel offset on screen and stores the result back into the
     * same list. startX and startY act as deltas: an offset of (10, -5) moves every vertex 10 px
     * right and 5 px up at the current zoom. mContext must be a MainActivity.
     */
    private void movePoses(List<MapPos> poses, float startX, float startY){
        for (int i = 0; i < poses.size(); i++) {
            MapPos pos = poses.get(i);
            ScreenPos screenPos = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj,pos));
            ScreenPos newScreenPos = new ScreenPos(screenPos.getX() + startX, screenPos.getY() + startY);
            MapPos newMapPos = ((MainActivity) mContext).getMapView().screenToMap(newScreenPos);
            MapPos newPos = PubDef.getPos84FromPosOnMap(m_proj, newMapPos);
            poses.set(i,newPos);
        }
    }


    private void locate() {
        // The overlay is fetched from the app only on first use and then reused.
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        GeoPoint loc = myLocationOverlay.getMyLocation();
        // A null fix, or a zero latitude or longitude, counts as no fix. The map then centers on
        // the account's center point, and if none is usable it returns without moving.
        if (loc == null || loc.getLatitudeE6() == 0 || loc.getLongitudeE6() == 0) { //如果定位不上，则对中到账号中心点
            // Both center values must be greater than zero, so an account center with a negative
            // latitude or longitude is never used.
            if (mApp.getMyAccount() != null && mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0) {
                // Degrees are scaled to E6 integers with truncation, so 30.1234567 becomes
                // 30123456.
                loc = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6), (int) (mApp.getMyAccount().dCenterLon * 1e6));
                if (mApp.is_gcj02) {
                    loc = GCJ02Util.gps84ToGcj02Geo(loc);
                }
            } else {
                return;
            }
        } else {
            // A fix older than 60000 ms is still used, but the user is told to relocate.
            if (System.currentTimeMillis()-myLocationOverlay.getLastLocationTime()>60000L) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }

            // Both branches convert to GCJ-02 when is_gcj02 is set, so the focus position matches
            // the map's coordinate system.
            if (mApp.is_gcj02) {
                loc = GCJ02Util.gps84ToGcj02Geo(loc);
            }
        }
        MapPos pos = PubDef.getPosOnMapFromGeoPoint(m_proj, loc);
        ((MainActivity)mContext).getMapView().setFocusPos(pos,0.5f);
    }


    /**
     * mapX and mapY are compared with screen coordinates, so they must be tap positions in pixels.
     * A hit is any vertex within 10 dp on both axes, a square box; at density 2 that is 20 px. The
     * first hit returns true, and an empty list returns false.
     */
    private boolean isClickedOnExistedPos(float mapX, float mapY,List<MapPos> posList) {
        if (CollectionUtil.isEmpty(posList)){
            return false;
        }
        for (MapPos oldPos : posList) {
            ScreenPos screenPos = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj,oldPos));
            if (Math.abs(mapX - screenPos.getX()) <= DensityUtil.dip2px(mContext, 10.0F) && Math.abs(mapY - screenPos.getY()) <= DensityUtil.dip2px(mContext, 10.0F)) {
                return true;
            }
        }
        return false;
    }
}
