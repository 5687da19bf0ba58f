/*
 * Drives the map screen for drawing a task's plot area as one or more polygons. Taps, typed
 * coordinates, a stored shape or timed auto-adding feed vertices through clickMap into m_pointList
 * and m_points. A closed ring is moved by savePolygon into the polygons map. An adjust mode,
 * marked by iv_adjust being selected, lets the user pick one vertex of the open ring or of a saved
 * polygon and nudge it with four arrow buttons. The selection lives in POINTIN, selectIndex,
 * selectMapPos and selectPoint, which the vertex-click handler and the adjust close button both
 * read and reset. initClick must run after every view field is assigned, because it dereferences
 * them all.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTaskPlotAreaMgr extends BaseUIMgr {

    /**
     * Toolbar buttons. Revoke and OK refuse to act while adjust mode is on and show a toast
     * instead.
     */
    private ImageView plotAreaBack,plotAreaIvLayer,plotAreaTipCloseIv, plotAreaIvRevoke,
            plotAreaIvOk,plotAreaTipCloseIv2;
    /**
     * Its click runs clear() with no adjust-mode check, unlike revoke and OK.
     */
    ImageView plotAreaIvClear;
    /**
     * Both buttons reset the drawing with clear() before doing their own work.
     */
    private ImageView iv_input_coord_group, iv_switch_point;
    private ImageView map_iv_locate_work_area, map_iv_auto_add_point;
    /**
     * Its selected state is the adjust-mode flag. While it is set, revoke, OK, finish, coordinate
     * input, switch and merge each refuse with a toast. The button itself is hidden while adjust
     * mode is on.
     */
    private ImageView iv_adjust;
    private Button plotAreaFinishBtn;
    /**
     * The two tips are hidden on close and remembered in isGoneTipView and isGoneTipView2, so
     * leaving adjust mode does not show them again.
     */
    private CardView plotAreaTip;
    private View plotAreaTip2;
    /**
     * Move panel shown only in adjust mode. Its touch listener returns true, so touches on the
     * panel do not pass through to the map behind it.
     */
    private View ly_view_move;
    /**
     * The close button leaves adjust mode; the four arrow buttons below call movePoint with
     * direction codes 1 to 4.
     */
    private ImageView iv_move_close;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    /**
     * Merges the current ring into the saved polygons, and only when mType is 2.
     */
    private ImageView plotAreaIvMultipolygon;
    /**
     * isCover and isIllegal are read straight after each clickMap call during coordinate input,
     * both to stop adding points and to pick the delayed toast.
     */
    private boolean isCover,isGoneTipView,isGoneTipView2,isIllegal;


    /**
     * Drawing type. It starts at 2, which the merge button requires, and the switch-point button
     * calls setData(1).
     */
    private int mType = 2;
    private Projection m_proj;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    /**
     * Every drawn vertex Point is added to and removed from this data source; the layer's click
     * listener is swapped on entering and leaving adjust mode.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPoint = null;
    /**
     * Vertices of the ring still being drawn, stored as WGS84 positions; each is converted with
     * getPosOnMapFrom84 before drawing.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Drawn Points for m_pointList, index for index.
     */
    private ArrayList<Point> m_points = null;
    /**
     * Index of the selected vertex, or -1 for none. It indexes m_points or the chosen polygon's
     * getPoints(), depending on POINTIN.
     */
    private int selectIndex = -1;
    /**
     * WGS84 position of the selected vertex; it is used to rebuild the vertex's normal-styled
     * Point when the selection is dropped.
     */
    private MapPos selectMapPos;
    private Point  selectPoint;
    /**
     * Styles: pointStyle for ordinary vertices, selectPointStyle for the picked vertex, and
     * lastPointStyle for the vertex at the last index when a selection is restored.
     */
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    /**
     * Shared handler for the delayed result toasts and for the auto-add runnable. mRunnable is
     * non-null only while auto-adding is on.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Values for POINTIN; DEFAULT means no vertex is selected.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    private int POINTIN = DEFAULT;      // 所选中的点是否在多边形里面，是否在集合的点里面
    /**
     * Only meaningful while POINTIN is POINT_IN_POLYGONS.
     */
    private String polygonKey;          // 所选中的点所在多边形的key

    ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    /**
     * Task field values by field name; f_shape or f_shape1 is read from here as WKT when adjust
     * mode loads a stored shape.
     */
    Map<String,String> tuBanKeyValue = new HashMap<>();
    /**
     * Picks f_shape1 over f_shape as the stored shape when no GCJ-02 shape is used.
     */
    private boolean isShape1;// 包括f_shape1
    /**
     * Saved polygons by key. Each keeps getPosList() of WGS84 positions and getPoints() of drawn
     * Points at matching indexes; the selection code relies on that.
     */
    private Map<String, GWMultiPolygon> polygons;


    /**
     * Registers every click and touch listener on the screen's views. The handlers share the
     * drawing and selection fields, so adjust mode gates most other actions.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopLayer(view);
            }
        });

        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });

        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                }else{
                    revoke();
                }
            }
        });

        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });

        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                }else{
                    addPlotAreaWKT();
                }
            }
        });

        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                }else{
                    finishAndSendCloud();
                }
            }
        });

        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });

        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // The drawing is cleared before the dialog opens, so typed coordinates always
                // start a fresh set of rings.
                clear();
                // The cast requires mContext to be a FragmentActivity, or it throws
                // ClassCastException.
                FragmentManager supportFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                InputCoorFragment inputCoorFragment = new InputCoorFragment();
                inputCoorFragment.setContext(mContext);
                inputCoorFragment.show(supportFragmentManager,"");

                inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String text) {
                        // Splits on an ASCII or full-width semicolon, and each part is one ring.
                        // For example, "ringA;ringB" gives two parts and takes the multi-ring
                        // branch.
                        String[] split = text.split(";|；");
                        List<MapPos> tmpList;
                        if(split.length > 1){
                            // The label lets an intersecting or illegal point stop both the point
                            // loop and the ring loop at once.
                            outer:
                            for (int i = 0; i < split.length; i++) {
                                tmpList = new ArrayList<>();
                                // When formatCoor fails it returns at once. The dialog stays open,
                                // no toast is queued, and points already added from earlier rings
                                // remain.
                                boolean f = formatCoor(split[i],tmpList);
                                if(!f) {
                                    //格式转换失败
                                    return;
                                }
                                for (int t = 0; t < tmpList.size(); t++) {
                                    // Each typed coordinate goes through clickMap exactly as a map
                                    // tap would.
                                    clickMap(tmpList.get(t));
                                    if(isCover||isIllegal){
                                        break outer;
                                    }
                                }

                                if (m_pointList.size() > 0) {
                                    zoomToBound(m_pointList);
                                }
                                // A ring that closes is saved, so the next part starts a new ring.
                                // If a part that is not the last fails to close, the handler
                                // returns without dismissing the dialog, and later parts are never
                                // read. For "A;B;C" where B does not close, A is saved and C is
                                // skipped.
                                if (checkIsPolygon()) {
                                    savePolygon();
                                } else {
                                    if(i != split.length-1){
                                        return;
                                    }
                                }
                            }


                        }else {
                            // A single ring has its points added but is not saved here. Only
                            // isIllegal stops the loop; an intersection is reported by the toast
                            // alone.
                            tmpList = new ArrayList<>();
                            boolean f = formatCoor(text,tmpList);
                            if(!f) {
                                //格式转换失败
                                return;
                            }
                            for (int t = 0; t < tmpList.size(); t++) {
                                clickMap(tmpList.get(t));
                                if(isIllegal){
                                    break;
                                }
                            }
                            if (m_pointList.size() > 0) {
                                zoomToBound(m_pointList);
                            }
                        }

                        // 转换结束
                        inputCoorFragment.dismiss();
                        // The result toasts appear 500 ms after the dialog is dismissed, and the
                        // flags are read when the runnable fires.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(isCover){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形相交");
                                }

                                if(isIllegal){
                                    ToastUtil.showMsgInCenterLong(mContext,"绘制的多边形不合法");
                                }


                            }
                        },500);



                    }
                });
            }
        });

        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the second tip acts as the coordinate-input button, adjust-mode guard
                // included.
                iv_input_coord_group.callOnClick();
            }
        });

        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }

                clear();
                setData(1);
            }
        });

        iv_adjust.setOnClickListener(new View.OnClickListener() {  // 调整按钮
            @Override
            public void onClick(View v) {

                // Only entering adjust mode does anything. There is no branch for a selected
                // button, and the button is hidden once adjust mode is on; the move panel's close
                // button leaves the mode.
                if(!iv_adjust.isSelected()){

                    // Anything already drawn, saved polygons or open points, is adjusted as is.
                    // Otherwise the stored shape is loaded onto the map first.
                    if((polygons != null && polygons.size() != 0) || m_pointList.size() != 0){
                        // 已经绘制了多边形
                    }else{
                        String shape = null;
                        boolean isGCJ02 = false;
                        // In GCJ-02 mode, a non-empty f_shape_g task field is used first and
                        // isGCJ02 is set, so no conversion is done later.
                        if(mApp.is_gcj02){
                            List<TaskField> fields = configTaskTuban.getTaskFields();
                            for (TaskField field : fields) {
                                if("f_shape_g".equals(field.f_fieldname)){
                                    if(field.getValue() != null){
                                        shape = (String)field.getValue();
                                    }
                                    break;
                                }
                            }
                            // f_shape_g 已是GCJ02坐标，无需再转换
                            if(!TextUtils.isEmpty(shape)){
                                isGCJ02 = true;
                            }
                        }
                        // Without a GCJ-02 shape, the WKT comes from f_shape1 or f_shape according
                        // to isShape1. If it is empty, a toast asks the user to draw first and
                        // adjust mode is not entered.
                        if(!isGCJ02){
                            if(isShape1){
                                shape = tuBanKeyValue.get("f_shape1");
                            }else {
                                shape = tuBanKeyValue.get("f_shape");
                            }
                        }
                        if(TextUtils.isEmpty(shape)){
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }
                        // WKT is converted to WKB and then read by JTS. A read failure shows the
                        // exception text in a toast and leaves adjust mode off.
                        byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
                        WKBReader reader = new WKBReader();
                        Geometry jtsGeom;
                        try {
                            jtsGeom = reader.read(wkb);
                        }catch (Exception e){
                            ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！"+e.toString());
                            return;
                        }
                        // 绘制到地图上
                        String geometryType = jtsGeom.getGeometryType();
                        // A single polygon is replayed through clickMap and left as the open ring,
                        // not saved.
                        if(geometryType.equalsIgnoreCase("Polygon")){

                            List<GeoPoint> pointList = MapUtil.getGeoPointList(jtsGeom);
                            List<GeoPoint> geopoints = null;
                            if (pointList != null && pointList.size() > 0) {
                                // Converts WGS84 to GCJ-02 only when the app shows GCJ-02 and the
                                // shape did not come from f_shape_g.
                                if(mApp.is_gcj02 && !isGCJ02){
                                    geopoints = new ArrayList<>();
                                    for (GeoPoint geoPoint : pointList) {
                                        geopoints.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                                    }
                                }else{
                                    geopoints = pointList;
                                }
                            }
                            if (geopoints != null && geopoints.size() > 0) {
                                // Stops one short of the list's end. For a closed JTS ring the
                                // last point repeats the first, so a square ring of 5 coordinates
                                // gives 4 clicks.
                                for (int i = 0; i < geopoints.size() - 1; i++) {
                                    GeoPoint geoPoint = geopoints.get(i);
                                    MapPos mapPos = PubDef.GeoPointToMapPos84(geoPoint);
                                    clickMap(mapPos);
                                }
                            }
                        }else if(geometryType.equalsIgnoreCase("MultiPolygon")){
                            // Each part of a MultiPolygon is replayed and saved in turn, so every
                            // part ends up in polygons. Other geometry types draw nothing, but
                            // adjust mode is still entered below.
                            MultiPolygon multiPolygon = (MultiPolygon) jtsGeom;
                            int geoCount = multiPolygon.getNumGeometries();
                            for (int index = 0; index < geoCount; index++) {
                                Geometry geometry = multiPolygon.getGeometryN(index);
                                List<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);
                                List<GeoPoint> geopoints = null;
                                if (pointList != null && pointList.size() > 0) {
                                    if(mApp.is_gcj02 && !isGCJ02){
                                        geopoints = new ArrayList<>();
                                        for (GeoPoint geoPoint : pointList) {
                                            geopoints.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                                        }
                                    }else{
                                        geopoints = pointList;
                                    }
                                }
                                if (geopoints != null && geopoints.size() > 0) {
                                    for (int i = 0; i < geopoints.size() - 1; i++) {
                                        GeoPoint geoPoint = geopoints.get(i);
                                        MapPos mapPos = PubDef.GeoPointToMapPos84(geoPoint);
                                        clickMap(mapPos);
                                    }
                                    savePolygon();
                                }
                            }
                        }



                    }




                    // Switches the UI into adjust mode: the move panel is shown, and the adjust,
                    // tip, coordinate-input and layer controls are hidden.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);
                    plotAreaIvLayer.setVisibility(View.GONE);

                    // While adjusting, tapping a drawn vertex selects it instead of adding one.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            VectorElement vectorElement = vectorElementClickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry geometry = vectorElement.getGeometry();
                            // The tapped element's centre is converted back to WGS84 so that it
                            // can be compared with the stored positions.
                            MapPos pos84FromPosOnMap = PubDef.getPos84FromPosOnMap(m_proj, geometry.getCenterPos());
                                              /*
                                            先经纬度判断是否在m_pointList中,如果在并且数值大于0，即为点集合被选中
                                            否则，再判断多边形集合中
                                             */
                            if (POINTIN == POINT_IN_POINTLIST) {
                                // 已经记录选择的是一个点，再次点击同一个点或者一下点击另一个点则更改该点
                                // 恢复元素地图点坐标
                                if (selectIndex != -1) {
                                    // Before a new pick, the previously selected open-ring vertex
                                    // gets its normal Point back, with lastPointStyle if it sits
                                    // at the last index.
                                    Point beforePoint;
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                        beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                    } else {
                                        beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(beforePoint);
                                    m_points.add(selectIndex, beforePoint);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                // 	先判断多边形集合里面是否有值，有则遍历判断
                                if (polygons != null && polygons.size() > 0) {
                                    // Same restore for a vertex of a saved polygon, found again
                                    // through polygonKey.
                                    GWMultiPolygon beforePolygons = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        Point beforePoint;
                                        if(beforePolygons.getPoints().size() > 0 && selectIndex == beforePolygons.getPoints().size() - 1){
                                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        }else{
                                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        beforePolygons.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(beforePoint);
                                        beforePolygons.getPoints().add(selectIndex, beforePoint);
                                    }
                                }
                            }
                            // Selection is reset, then searched for again from scratch.
                            POINTIN = DEFAULT;

                            // Positions are matched by their toString text, so only exact equal
                            // coordinates select. The open ring is searched first and wins over a
                            // polygon vertex at the same spot.
                            for (int i = 0; i < m_pointList.size(); i++) {
                                if (pos84FromPosOnMap.toString().equals(m_pointList.get(i).toString())) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    // The point at this index is swapped for a selectPointStyle
                                    // copy. m_vdsPoint and m_points change together, so the drawn
                                    // points and the list stay in step.
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex,selectPoint);
                                    break;
                                }
                            }
                            // A hit in the open ring ends the handler here.
                            if (POINTIN == POINT_IN_POINTLIST && selectPoint != null) {
                                return super.onVectorElementClicked(vectorElementClickInfo);
                            }
                            // With no saved polygons there is nothing more to search.
                            if (polygons == null || polygons.size() == 0) {
                                return super.onVectorElementClicked(vectorElementClickInfo);
                            }
                            // The first matching vertex ends both loops, so later polygons are
                            // not scanned.
                            for (String key : polygons.keySet()) {
                                // Same swap as for the open ring, applied to this polygon's
                                // getPoints().
                                GWMultiPolygon polygon = polygons.get(key);
                                List<MapPos> posList = polygon.getPosList();
                                for (int i = 0; i < posList.size(); i++) {
                                    if (pos84FromPosOnMap.toString().equals(posList.get(i).toString())) {
                                        POINTIN = POINT_IN_POLYGONS;
                                        polygonKey = key;
                                        selectIndex = i;
                                        selectMapPos = posList.get(selectIndex);
                                        selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);

                                        m_vdsPoint.remove(polygon.getPoints().get(selectIndex));
                                        polygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(selectPoint);
                                        polygon.getPoints().add(selectIndex,selectPoint);
                                        break;
                                    }
                                }
                                if (POINTIN == POINT_IN_POLYGONS) {
                                    break;
                                }
                            }
                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }
                    });
                    // A no-op listener, so taps on the map add no vertices while adjusting.
                    mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos mapPos) {

                        }
                    });
                }
            }
        });

        // Consumes every touch on the panel.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });


        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves adjust mode and shows the hidden controls again. Tips come back only if
                // the user had not closed them.
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if(!isGoneTipView){
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if(!isGoneTipView2){
                    plotAreaTip2.setVisibility(View.VISIBLE);
                }
                iv_input_coord_group.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                // Restores the selected vertex to its normal or last-point style, using the same
                // rule as the vertex-click handler.
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        Point beforePoint;
                        if(m_points.size() > 0 && selectIndex == m_points.size() - 1){
                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        }else{
                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(beforePoint);
                        m_points.add(selectIndex, beforePoint);
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        List<Point> points = polygons.get(polygonKey).getPoints();
                        Point beforePoint;
                        if(points.size() > 0 && selectIndex == points.size() - 1){
                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        }else{
                            beforePoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        // Data source and list are updated in a different order than above, with
                        // the same end state.
                        m_vdsPoint.add(beforePoint);
                        points.remove(selectIndex);
                        points.add(selectIndex, beforePoint);
                    }
                }
                // 仅在已恢复选中点时清除选中状态
                if (selectIndex != -1 && (POINTIN == POINT_IN_POINTLIST || POINTIN == POINT_IN_POLYGONS)) {
                    selectIndex = -1;
                    selectMapPos = null;
                    selectPoint = null;
                    POINTIN = DEFAULT;
                }

                // 调整结束
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {

                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }
                });

                // Map taps add vertices again.
                mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                    @Override
                    public void onClick(MapPos mapPos) {
                        clickMap(mapPos);
                    }
                });

            }
        });

        // 向上移动
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN moves the vertex once. Each ACTION_MOVE more than 500 ms after the
                // down moves it again, so a held, sliding finger repeats the step. UP and CANCEL
                // clear the pressed look. Returning true keeps the rest of the gesture coming
                // here. For example, a down at 0 ms with move events at 300 and 600 ms gives moves
                // at 0 and 600 ms. Direction code 1 is up.
                int i = event.getAction();
                long downTime = event.getDownTime();
                switch (i) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
                        long downTimeMils = event.getEventTime();
                        if(!iv_move_top.isSelected()){
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_top.setSelected(false);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = event.getEventTime();
                        long timeMils = eventTime - downTime;
                        if(timeMils > 500){
                            movePoint(1);
                        }
                        break;
                }
                return true;
            }
        });

        // 向下移动
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int i = event.getAction();
                long downTime = event.getDownTime();
                switch (i) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long downTimeMils = event.getEventTime();
                        if(!iv_move_bottom.isSelected()){
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_bottom.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = event.getEventTime();
                        long timeMils = eventTime - downTime;
                        if(timeMils > 500){
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;

                }
                return true;
            }
        });

        // Same touch handling, with direction code 3 for left.
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int i = event.getAction();
                long downTime = event.getDownTime();
                switch (i) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long downTimeMils = event.getEventTime();
                        if(!iv_move_left.isSelected()){
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = event.getEventTime();
                        long timeMils = eventTime - downTime;
                        if(timeMils > 500){
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_left.setSelected(false);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                }
                return true;
            }
        });

        // Same touch handling, with direction code 4 for right.
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int i = event.getAction();
                long downTime = event.getDownTime();
                switch (i) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long downTimeMils = event.getEventTime();
                        if(!iv_move_right.isSelected()){
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        iv_move_right.setSelected(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = event.getEventTime();
                        long timeMils = eventTime - downTime;
                        if(timeMils > 500){
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                }
                return true;
            }
        });

        // 合成多边形,只有绘制多边形才能合成多边形
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iv_adjust.isSelected()){
                    ToastUtil.showMsgInCenterShort(mContext,"请先退出调整模式");
                    return;
                }
                // Merging is only available in drawing type 2.
                if (mType != 2) {
                    return;
                }
                // With no saved polygons, an empty open ring gets a "draw a plot first" toast.
                // Otherwise the ring is saved if it closes and left alone if it does not.
                if (polygons == null || polygons.size() == 0) {
                    if (!CollectionUtil.isEmpty(m_pointList)) {
                        if (checkIsPolygon()) {
                            savePolygon();
                        } else {
                            // 返回false，点集合没有绘制完
                            return;
                        }
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    }
                } else {
                    // With saved polygons, the open ring is added to them if checkIsPolygon
                    // accepts it.
                    if (checkIsPolygon()) {
                        savePolygon();
                    } else {
                        // 返回false，点集合没有绘制完
                        return;
                    }
                }
            }
        });

        // 定位我的作业区
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean res = false;
                // The task picks which detail manager locates the work area; a false result shows
                // a toast.
                if (taskInfo.isUseNewDetail()) {
                    res = mUiMgr.getConfigTaskTubanNewDetailMgr().locateToMyWorkArea();
                } else {
                    res = mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea();
                }
                if (!res) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        // 自动采集地块点
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles auto-adding. Stopping removes the pending callback and drops the
                // runnable. Starting clears the drawing and posts a new MyRunnable, and the null
                // check keeps a second one from being posted.
                if (map_iv_auto_add_point.isSelected()) {
                    map_iv_auto_add_point.setSelected(false);
                    // 停止定时添加
                    if (mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                        mRunnable = null;
                    }
                } else {
                    map_iv_auto_add_point.setSelected(true);
                    clear();
                    // 开始定时添加
                    if (mRunnable == null) {
                        mRunnable = new MyRunnable();
                        mHandler.post(mRunnable);
                    }
                }
            }
        });
    }

}
