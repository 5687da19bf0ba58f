/*
 * Lets the user plot one or more polygons on a map by tapping points, typing coordinates or
 * loading a stored shape, then nudge single vertices and finish. initClick wires every control,
 * and most editing actions are refused while adjust mode (iv_adjust selected) is on. Entering
 * adjust mode replaces the point layer's click listener with one that selects vertices and
 * silences map taps; the close button puts both back. Pending points sit in m_pointList with their
 * markers in m_points at matching indices, and the entries in polygons pair getPosList with
 * getPoints the same way. POINTIN, selectIndex, selectMapPos, selectPoint and polygonKey hold the
 * selection shared by these handlers.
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
import java.util.Set;

/**
 * 绘制多个多边形
 */
public class ConfigTaskPlotMultiMgr extends BaseUIMgr {
    /**
     * Three tag values for POINTIN: the selected vertex belongs to a saved polygon, belongs to the
     * pending point list, or nothing is selected. They are only compared for equality, so all that
     * matters is that they differ.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    /**
     * Its task fields are searched for f_shape_g when adjust mode loads a stored shape in GCJ-02
     * mode.
     */
    private ConfigTaskTuban configTaskTuban;
    /**
     * Field values by name; adjust mode reads the stored WKT from here under f_shape or f_shape1,
     * chosen by isShape1.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    //每一个图块对应一个多边形
    private Map<String, GWMultiPolygon> polygons;
    //调整模式下选中的点
    private Point selectPoint;
    /**
     * Drawing type. The point-switch button calls switchType(1), and the multi-polygon button acts
     * only when this is 3.
     */
    int mType = 1;
    /**
     * isUseNewDetail on this object picks which detail manager locates the work area.
     */
    ConfigTaskInfo taskInfo;
    /**
     * 判断是否相交
     */
    private boolean isCover;
    /**
     * 是否不合法
     */
    private boolean isIllegal;

    /**
     * Set when the user closes the matching tip, so leaving adjust mode shows a tip again only if
     * it was never closed.
     */
    private boolean isGoneTipView, isGoneTipView2;

    /**
     * Delivers map taps: its listener calls clickMap outside adjust mode and does nothing inside
     * it.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;

    /**
     * Holds the vertex markers drawn on m_layerPoint. A marker changes style by being removed from
     * here and replaced with a new Point.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPoint = null;
    private Projection m_proj;
    /**
     * Positions are WGS84 (drawn through getPosOnMapFrom84), and entry i matches marker i in
     * m_points, so any insert or remove in one list must be mirrored in the other.
     */
    ArrayList<MapPos> m_pointList = null;//未形成多边形的点
    private ArrayList<Point> m_points = null;//点集合

    /**
     * Key into polygons of the polygon that owns the selected vertex; meaningful only while
     * POINTIN is POINT_IN_POLYGONS.
     */
    private String polygonKey;
    /**
     * Which list the current selection came from; DEFAULT means there is no highlighted marker to
     * restore.
     */
    private int POINTIN = DEFAULT;
    /**
     * Index of the selected vertex in its list; -1 before any selection and after adjust mode
     * closes.
     */
    private int selectIndex = -1;
    /**
     * WGS84 position of the selected vertex, used to rebuild its marker in normal style when the
     * selection moves away.
     */
    private MapPos selectMapPos;
    /**
     * pointStyle marks ordinary vertices, selectPointStyle the selected one and lastPointStyle the
     * last vertex of a list.
     */
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private PointStyle lastPointStyle;
    /**
     * When true, the stored shape is read from f_shape1 instead of f_shape.
     */
    private boolean isShape1;

    /**
     * Runs the delayed warning toast after coordinate input and the auto add point task.
     */
    private Handler mHandler;
    /**
     * Non-null only while the auto add point task is posted; reset to null on stop so a later
     * start can post a fresh one.
     */
    private Runnable mRunnable;
    private ImageView plotAreaBack;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvRevoke;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaTipCloseIv2;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvMultipolygon;
    private ImageView iv_input_coord_group;
    private ImageView iv_switch_point;
    private ImageView iv_adjust;
    private ImageView map_iv_locate_work_area;
    private ImageView map_iv_auto_add_point;
    private Button plotAreaFinishBtn;
    /**
     * Arrow panel shown only while adjust mode is on.
     */
    private View ly_view_move;
    private ImageView iv_move_top, iv_move_bottom, iv_move_left, iv_move_right, iv_move_close;

    /**
     * Attaches listeners to every control; all view fields must already be bound, since each call
     * here dereferences them.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the close so exiting adjust mode does not bring this tip back.
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo, like most editing buttons here, is refused while adjust mode is on;
                // iv_adjust's selected flag is that mode switch.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing is refused in adjust mode too, so no highlighted marker is left in the
                // saved result.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                finishAndSendCloud();
            }
        });
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Wipes everything drawn before the dialog opens, so typed coordinates start from
                // an empty map.
                clear();
                FragmentManager supportFragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                InputCoorFragment inputCoorFragment = new InputCoorFragment();
                inputCoorFragment.setContext(mContext);
                inputCoorFragment.show(supportFragmentManager, "");
                inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String data) {
                        // Groups are split on an ASCII or a full-width semicolon; "g1;g2" gives
                        // two groups, each drawn and saved as its own polygon.
                        String[] split = data.split(";|；");
                        if (split.length > 1) {
                            // The label lets a cover or illegal result inside the point loop leave
                            // both loops at once and go straight to dismissing the dialog.
                            groups:
                            for (int b = 0; b < split.length; b++) {
                                List<MapPos> list = new ArrayList<>();
                                // formatCoor fills list from the group text. On false the callback
                                // returns before dismiss, so the dialog stays open and groups
                                // already saved stay on the map.
                                boolean isCorr = formatCoor(split[b], list);
                                if (!isCorr) {//格式错误则不画了
                                    return;
                                }

                                for (int i = 0; i < list.size(); i++) {
                                    // Each coordinate takes the same clickMap path as a tap;
                                    // feeding stops at the first one that leaves isCover or
                                    // isIllegal set.
                                    clickMap(list.get(i));
                                    if (isCover || isIllegal) {
                                        break groups;
                                    }
                                }
                                if (m_pointList.size() > 0) {
                                    // Zooms to the points still pending for this group.
                                    zoomToBound(m_pointList);
                                }
                                // A group that forms a polygon is saved before the next one
                                // starts. A failing group that is not the last returns with the
                                // dialog open; a failing last group falls through and leaves its
                                // points pending. With three groups, group 2 failing stops there,
                                // while group 3 failing still dismisses.
                                if (checkIsPolygon()) {
                                    //保存多边形
                                    savePolygon();
                                } else {
                                    //如果多组有一个不是多边形,那就不画了
                                    if(b != split.length - 1) {
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Single group: points stay pending and are not saved here. Only
                            // isIllegal stops the feed; isCover shows up only in the delayed
                            // toast.
                            List<MapPos> list = new ArrayList<>();
                            boolean isCorr = formatCoor(data, list);
                            if (!isCorr) {//格式错误则不画了
                                return;
                            }

                            for (int i = 0; i < list.size(); i++) {
                                clickMap(list.get(i));
                                if (isIllegal) {
                                    break;
                                }
                            }
                            if (m_pointList.size() > 0) {
                                zoomToBound(m_pointList);
                            }
                        }
                        inputCoorFragment.dismiss();
                        // Warnings appear 500 ms after dismissal, reading both flags as they stand
                        // then.
                        mHandler.postDelayed(new Runnable() {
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
        });
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the second tip runs the coordinate input flow, including its adjust-mode
                // check.
                iv_input_coord_group.callOnClick();
            }
        });

        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Clears the map before switching to type 1, so no points from the old type
                // remain.
                clear();
                switchType(1);
            }
        });

        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only entering is handled here; leaving adjust mode goes through iv_move_close,
                // and this button is hidden while the mode is on.
                if (!iv_adjust.isSelected()) {
                    // A stored shape is loaded only when nothing is saved and nothing is pending;
                    // otherwise the vertices already drawn are the ones to adjust.
                    if (polygons == null || polygons.size() == 0) {
                        if (m_pointList.size() == 0) {
                            //当前已经没有正在绘制的点
                            String wkt = null;
                            boolean bGcj02 = false;
                            // In GCJ-02 mode a non-empty f_shape_g task field is taken as already
                            // converted (bGcj02); otherwise the WKT comes from tuBanKeyValue and
                            // is converted point by point below.
                            if (mApp.is_gcj02) {
                                for (TaskField field : configTaskTuban.getTaskFields()) {
                                    if ("f_shape_g".equals(field.f_fieldname)) {
                                        if (field.getValue() != null) {
                                            wkt = (String) field.getValue();
                                        }
                                        break;
                                    }
                                }
                                if (!TextUtils.isEmpty(wkt)) {
                                    bGcj02 = true;
                                } else if (!isShape1) {
                                    wkt = tuBanKeyValue.get("f_shape");
                                } else {
                                    wkt = tuBanKeyValue.get("f_shape1");
                                }
                            } else if (!isShape1) {
                                wkt = tuBanKeyValue.get("f_shape");
                            } else {
                                wkt = tuBanKeyValue.get("f_shape1");
                            }
                            // With no stored shape the user is told to draw first, and adjust mode
                            // is not entered.
                            if (TextUtils.isEmpty(wkt)) {
                                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                                return;
                            } else {
                                ArrayList<GeoPoint> geoPoints = null;
                                // WKT is turned into WKB and parsed with JTS; a parse failure
                                // shows the exception text and aborts before the mode switch.
                                byte[] wkbFromWkt = GeometryUtil.getWkbFromWkt(wkt);
                                WKBReader wkbReader = new WKBReader();
                                Geometry geometry = null;
                                try {
                                    geometry = wkbReader.read(wkbFromWkt);
                                } catch (Exception e) {
                                    ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + e.toString());
                                    return;
                                }
                                // Only Polygon and MultiPolygon load points; any other type enters
                                // adjust mode with nothing loaded.
                                String type = geometry.getGeometryType();
                                if (type.equalsIgnoreCase("Polygon")) {
                                    ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);
                                    if (pointList != null && pointList.size() > 0) {
                                        // Converts WGS84 points to GCJ-02 when the app works in
                                        // GCJ-02 and the shape did not come from f_shape_g.
                                        if (mApp.is_gcj02 && !bGcj02) {
                                            ArrayList<GeoPoint> list = new ArrayList<>();
                                            for (GeoPoint point : pointList) {
                                                GeoPoint gcj02Point = GCJ02Util.gps84ToGcj02Geo(point);
                                                list.add(gcj02Point);
                                            }
                                            geoPoints = list;
                                        } else {
                                            geoPoints = pointList;
                                        }
                                    }
                                    //再保存点到多边形叠加图层中
                                    if (geoPoints != null && geoPoints.size() > 0) {
                                        // Skips the last point, which in a closed ring repeats the
                                        // first; a square ring of 5 points feeds 4 to clickMap.
                                        // The points stay pending rather than saved.
                                        for (int k = 0; k < geoPoints.size() - 1; k++) {
                                            GeoPoint geoPoint = geoPoints.get(k);
                                            clickMap(PubDef.GeoPointToMapPos84(geoPoint));
                                        }
                                    }
                                } else if (type.equalsIgnoreCase("MultiPolygon")) {
                                    MultiPolygon polygon = (MultiPolygon) geometry;
                                    int num = polygon.getNumGeometries();
                                    for (int i = 0; i < num; i++) {
                                        Geometry ptGeo = polygon.getGeometryN(i);
                                        ArrayList<GeoPoint> pointList = MapUtil.getGeoPointList(ptGeo);
                                        if (pointList != null && pointList.size() > 0) {
                                            if (mApp.is_gcj02 && !bGcj02) {
                                                ArrayList<GeoPoint> list = new ArrayList<>();
                                                for (GeoPoint point : pointList) {
                                                    GeoPoint gcj02Point = GCJ02Util.gps84ToGcj02Geo(point);
                                                    list.add(gcj02Point);
                                                }
                                                pointList = list;
                                            }
                                            geoPoints = pointList;
                                        } else {
                                            // Reset so an empty part does not feed the previous
                                            // part's points a second time.
                                            geoPoints = null;
                                        }
                                        //再保存点到多边形叠加图层中
                                        if (geoPoints != null && geoPoints.size() > 0) {
                                            for (int k = 0; k < geoPoints.size() - 1; k++) {
                                                GeoPoint geoPoint = geoPoints.get(k);
                                                clickMap(PubDef.GeoPointToMapPos84(geoPoint));
                                            }
                                            // Each part is saved as it is fed, so the parts become
                                            // separate entries in polygons.
                                            savePolygon();
                                        }

                                    }
                                }
                            }
                        }
                    }
                    // Switches the screen to adjust mode: shows the arrow panel and hides the
                    // adjust button, both tips, coordinate input and layer button.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);
                    plotAreaIvLayer.setVisibility(View.GONE);
                    // While adjusting, each tapped marker first restores the previous selection's
                    // style, then searches for the tapped vertex and highlights it.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            VectorElement element = vectorElementClickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry geometry = element.getGeometry();
                            MapPos posOnMap = geometry.getCenterPos();
                            //如果上一步选中了点，则恢复其原来的样式
                            MapPos actPos84 = PubDef.getPos84FromPosOnMap(m_proj, posOnMap);
                            // Rebuilds the old selection at selectMapPos in normal or last style
                            // and swaps it in at the same index. With 4 pending points, index 3
                            // gets lastPointStyle and index 1 gets pointStyle.
                            if (POINTIN == POINT_IN_POINTLIST) {
                                if (selectIndex != -1) {//上一步选中了点
                                    Point selpoint;
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {//最后一个点使用lastPointStyle
                                        selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                    } else {
                                        selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selpoint);
                                    m_points.add(selectIndex, selpoint);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {//如果上一步选中的是多边形中的点
                                // Same restore for a vertex of the saved polygon under polygonKey.
                                if (polygons != null && polygons.size() > 0) {
                                    GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                    if (selectIndex != -1) {//上一步选中了点
                                        Point selpoint;
                                        if (multiPolygon.getPoints().size() > 0 && selectIndex == multiPolygon.getPoints().size() - 1) {//最后一个点使用lastPointStyle
                                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        } else {
                                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        multiPolygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(selpoint);
                                        multiPolygon.getPoints().add(selectIndex, selpoint);
                                    }
                                }
                            }
                            // Cleared before searching; if nothing matches it stays DEFAULT, so
                            // the next tap restores nothing even though selectIndex keeps its old
                            // value.
                            POINTIN = DEFAULT;
                            // Pending points are searched first, and the first exact match wins.
                            for (int i = 0; i < m_pointList.size(); i++) {
                                // A hit is detected by comparing the clicked map position with the
                                // map position that the stored MapPos was drawn at, so no
                                // projection round trip is involved.
                                MapPos drawnPos = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
                                if (posOnMap.getX() == drawnPos.getX() && posOnMap.getY() == drawnPos.getY()) {//当前点在上一次的点击列表中
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    // The marker is swapped for a highlighted one at the same
                                    // index, keeping m_points aligned with m_pointList.
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }
                            // Saved polygons are searched only when no pending point matched, so a
                            // pending point lying on a polygon vertex takes the selection.
                            if (POINTIN == POINT_IN_POINTLIST && selectPoint != null) {
                                //如果当前点击点在已经绘画的点内
                            } else {
                                if (polygons != null && polygons.size() != 0) {
                                    Set<String> keySet = polygons.keySet();
                                    for (String key : keySet) {
                                        GWMultiPolygon multiPolygon = polygons.get(key);
                                        List<MapPos> list = multiPolygon.getPosList();
                                        for (int i = 0; i < list.size(); i++) {
                                            MapPos drawnPos = PubDef.getPosOnMapFrom84(m_proj, list.get(i));
                                            if (posOnMap.getX() == drawnPos.getX() && posOnMap.getY() == drawnPos.getY()) {//当前点在上一次的点集合列表中
                                                POINTIN = POINT_IN_POLYGONS;
                                                polygonKey = key;
                                                selectIndex = i;
                                                selectMapPos = list.get(selectIndex);
                                                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                                // Same swap inside the polygon, keeping getPoints
                                                // aligned with getPosList.
                                                m_vdsPoint.remove(multiPolygon.getPoints().get(selectIndex));
                                                multiPolygon.getPoints().remove(selectIndex);
                                                m_vdsPoint.add(selectPoint);
                                                multiPolygon.getPoints().add(selectIndex, selectPoint);
                                                break;
                                            }
                                        }
                                        // Stops at the first polygon containing the tapped vertex.
                                        if (POINTIN == POINT_IN_POLYGONS) {
                                            break;
                                        }
                                    }
                                }
                            }
                            // Hands the click to the default handling, whose return value becomes
                            // this listener's result.
                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }
                    });
                    // An empty overlay listener means taps on the map add no points while
                    // adjusting.
                    mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos mapPos) {

                        }
                    });
                }
            }
        });
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the arrow panel so touches there do not fall through to
                // the views behind it.
                return true;
            }
        });
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves adjust mode and restores the controls; each tip comes back only if the
                // user never closed it.
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                if (!isGoneTipView) {
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if (!isGoneTipView2) {
                    plotAreaTip2.setVisibility(View.VISIBLE);
                }
                iv_input_coord_group.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                //如果选中过点，则需要变换回原来的样式
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        Point selpoint;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {//最后一个点使用lastPointStyle
                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(selpoint);
                        m_points.add(selectIndex, selpoint);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        // polygonKey still names the polygon the selection came from, since it is
                        // only changed when a new polygon vertex is selected.
                        GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                        List<Point> points = multiPolygon.getPoints();
                        Point selpoint;
                        if (points.size() > 0 && selectIndex == points.size() - 1) {//最后一个点使用lastPointStyle
                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            selpoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(selpoint);
                        points.remove(selectIndex);
                        points.add(selectIndex, selpoint);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }

                // A pass-through listener, so tapping markers no longer selects them.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }
                });
                // Map taps add points through clickMap again.
                mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                    @Override
                    public void onClick(MapPos mapPos) {
                        clickMap(mapPos);
                    }
                });
            }
        });
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // lastTime is the gesture's down time, not the last move's. Once 500 ms have
                // passed since the finger went down, every move event moves the point: down at 0
                // ms moves once, a move at 300 ms does nothing, moves at 600 and 650 ms each move
                // again.
                long lastTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开启移动
                        movePoint(1);
                        long time = event.getEventTime();
                        // The selected state highlights the arrow while pressed and is cleared on
                        // up or cancel.
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iv_move_top.isSelected()) {
                            iv_move_top.setSelected(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        time = event.getEventTime();
                        if (time - lastTime > 500) {
                            movePoint(1);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (iv_move_top.isSelected()) {
                            iv_move_top.setSelected(false);
                        }
                        break;
                }
                // Returning true, including for ACTION_DOWN, keeps the later move and up events of
                // the gesture coming to this listener.
                return true;
            }
        });
        // Same press-and-hold handling as the top arrow, with direction code 2.
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long lastTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开启移动
                        movePoint(2);
                        long time = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        time = event.getEventTime();
                        if (time - lastTime > 500) {
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(false);
                        }
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling, with direction code 3.
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long lastTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开启移动
                        movePoint(3);
                        long time = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iv_move_left.isSelected()) {
                            iv_move_left.setSelected(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        time = event.getEventTime();
                        if (time - lastTime > 500) {
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (iv_move_left.isSelected()) {
                            iv_move_left.setSelected(false);
                        }
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling, with direction code 4.
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long lastTime = event.getDownTime();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //开启移动
                        movePoint(4);
                        long time = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (iv_move_right.isSelected()) {
                            iv_move_right.setSelected(false);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        time = event.getEventTime();
                        if (time - lastTime > 500) {
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (iv_move_right.isSelected()) {
                            iv_move_right.setSelected(false);
                        }
                        break;
                }
                return true;
            }
        });
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Saving a polygon mid-drawing is only possible in type 3.
                if (mType != 3)
                    return;
                //保存正在绘制的多边形
                if (polygons == null || polygons.size() == 0) {
                    if (CollectionUtil.isEmpty(m_pointList)) {
                        ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                        return;
                    }
                }
                // Pending points are saved as a new polygon only if they form one; otherwise
                // nothing happens.
                if (checkIsPolygon()) {
                    //保存多边形
                    savePolygon();
                }
            }
        });
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag;
                // Asks whichever detail manager the task uses to move to the work area; false
                // means none was found.
                if (taskInfo.isUseNewDetail()) {
                    flag = mUiMgr.getConfigTaskTubanNewDetailMgr().locateToMyWorkArea();
                } else {
                    flag = mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea();
                }
                if (!flag) {
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the auto add point task; stopping removes the pending callback so it
                // does not run again.
                if (map_iv_auto_add_point.isSelected()) {
                    map_iv_auto_add_point.setSelected(false);
                    if (mRunnable != null) {
                        mHandler.removeCallbacks(mRunnable);
                        mRunnable = null;
                    }
                } else {
                    map_iv_auto_add_point.setSelected(true);
                    // Starting clears the map and posts one MyRunnable; the null check stops a
                    // second task from being posted alongside it.
                    clear();
                    if (mRunnable == null) {
                        mRunnable = new MyRunnable();
                        mHandler.post(mRunnable);
                    }
                }

            }
        });

    }

}
