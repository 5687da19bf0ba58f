/*
 * Wires the buttons of a map screen for drawing land parcels: the user adds vertices by typed
 * coordinates, by map taps or from the current location, saves finished outlines as polygons, and
 * can select and nudge single vertices. Vertices of the drawing in progress live in m_pointList,
 * with their markers in m_points. Saved outlines live in polygons. All markers of both kinds are
 * drawn through m_vdsPoint. mType switches between a single-point mode (1) and an outline mode
 * (2). Adjust mode swaps the point layer's click listener and blanks the polygon overlay's tap
 * listener until the close button restores the defaults.
 */
package com.garralin.cloudquery_leader.cloud;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.VectorElement;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class NewCloudMgr3 extends BaseUIMgr {
    /**
     * Codes held by POINTIN: 112 when the selected vertex is in the drawing in progress, 111 when
     * it is in a saved polygon, and 113 when nothing is selected.
     */
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private static int DEFAULT = 113;
    private MapView mMapView;
    private MyLocationOverlay myLocationOverlay; // 我的位置图层
    public VectorLayer m_layerPoint;
    /**
     * Holds the markers of both the drawing in progress and the saved polygons. Changing a
     * marker's style always removes the old Point from here and adds a new one, because a Point is
     * rebuilt rather than restyled.
     */
    public LocalVectorDataSource m_vdsPoint;
    /**
     * Positions are in the system that PubDef.getPosOnMapFrom84 converts from. m_points holds the
     * marker for each entry at the same index, so the two lists must keep the same length and
     * order; the adjust listener indexes m_points with an index found in this list.
     */
    private ArrayList<MapPos> m_pointList;
    private ArrayList<Point> m_points;
    private Handler mHandler;
    /**
     * The selected vertex's original position, its highlighted marker, and its index, where -1
     * means no selection. These are read together with POINTIN and polygonKey when the normal
     * marker is restored.
     */
    private MapPos selectMapPos;
    private Point selectPoint;
    private int selectIndex;
    /**
     * Holds one of the three codes above and tells which list selectIndex points into.
     */
    private int POINTIN;
    /**
     * Key into polygons of the polygon holding the selected vertex. It is meaningful only while
     * POINTIN is POINT_IN_POLYGONS.
     */
    private String polygonKey;
    private Map<String, GWMultiPolygon> polygons;
    private ImageView iv_input_coord_group, iv_stand_point, iv_auto_add_point, iv_revoke, iv_clear, iv_adjust,
            iv_multipolygon, iv_layer, map_iv_auto_add_point;
    private Button btn_send, btn_analyse;
    private Projection m_proj;
    /**
     * Set as a side effect of clickMap. The coordinate-input flow reads them after each added
     * vertex, to stop adding and to warn the user.
     */
    private boolean isCover;
    private boolean isIllegal;
    private boolean mIsSendLocatePoint;
    private NewPolygonOverlay mNewPolygonOverlay;
    private View backView, operateView, ly_view_move;
    /**
     * Restored vertices get lastPointStyle when they sit at the last index of their list and
     * pointStyle otherwise. selectPointStyle marks the vertex chosen in adjust mode.
     */
    private PointStyle lastPointStyle;
    private PointStyle pointStyle;
    private PointStyle selectPointStyle;
    private ImageView iv_move_top, iv_move_bottom, iv_move_left, iv_move_right, iv_move_close;
    private ViewGroup mNewCloudLayout;
    /**
     * Chooses what the send button does: getLastSatelliteImagery when true, newAddCloudInfos
     * otherwise.
     */
    private boolean mIsGetLastSatelliteImagery;
    private ImageView pointView;
    /**
     * Drawing mode. The stand-point button sets 1, and map_iv_auto_add_point moves it from 1 to 2.
     * Several controls act only in mode 2.
     */
    private int mType;
    private int mFromTag;

    /**
     * Installs every listener of the screen. It must run after the views and fields it reads are
     * assigned, since each handler dereferences them without null checks, except
     * myLocationOverlay, which is fetched lazily.
     */
    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            // Steps back with onBackPressed and then re-shows the map help document, measure tool
            // and precise-location controls at the given margins.
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).setMapHelpDocMargin(10, 5, 0, 0);
                ((MainActivity) mContext).onBackPressed();
                ((MainActivity) mContext).showMapHelpDoc(View.VISIBLE);
                ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
                ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
            }
        });
        iv_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopLayer(view);
            }
        });

        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This guard appears on most editing buttons. While a vertex may be selected,
                // editing the lists would break the selectIndex bookkeeping that the close button
                // relies on.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Clears the current drawing before the dialog opens, so typed coordinates always
                // start a new drawing.
                clear();
                FragmentManager manager = ((FragmentActivity) mContext).getSupportFragmentManager();
                InputCoorFragment inputCoorFragment = new InputCoorFragment();
                inputCoorFragment.setContext(mContext);
                inputCoorFragment.show(manager, "");
                inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String content) {
                        // Groups are split on either the ASCII or the full-width semicolon. For
                        // example, "a;b；c" gives three groups, each parsed by formatCoor into its
                        // own list of positions.
                        String[] coords = content.split(";|；");
                        if (coords.length > 1) {
                            // Several groups are drawn one after another, and each group that
                            // closes into a valid outline is saved before the next starts. The
                            // label lets an overlap or invalid shape stop every remaining group at
                            // once.
                            out:
                            for (int i = 0; i < coords.length; i++) {
                                List<MapPos> list = new ArrayList<>();
                                // A group that fails to parse returns without dismissing, so the
                                // dialog stays open with the input for correction. Groups drawn
                                // earlier stay on the map.
                                if (formatCoor(coords[i], list)) {
                                    if (mType == 1) {
                                        // Several positions can only form an outline, so a drawing
                                        // in single-point mode is first switched with setData(2,
                                        // ...).
                                        setData(2, mFromTag, false);
                                    }
                                    for (int j = 0; j < list.size(); j++) {
                                        MapPos pos = list.get(j);
                                        clickMap(pos);
                                        if (isCover || isIllegal) {
                                            // Breaking out skips the zoom and save for this group
                                            // but still reaches the dismiss and the delayed
                                            // warning below.
                                            break out;
                                        }
                                    }
                                    if (m_pointList.size() > 0) {
                                        zoomToBound(m_pointList);
                                    }
                                    // A group that does not form a polygon ends input with the
                                    // dialog open, unless it is the last group, whose unfinished
                                    // points are left as the drawing in progress.
                                    if (checkIsPolygon()) {
                                        savePolygon();
                                    } else if (i != coords.length - 1) {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            }
                        } else {
                            List<MapPos> list = new ArrayList<>();
                            if (formatCoor(content, list)) {
                                // A single position adds no vertex. It only switches to
                                // single-point mode if needed, clears the locate-point flag and
                                // centres the map on the position, converted by
                                // PubDef.getPosOnMapFrom84.
                                if (list.size() == 1) {
                                    mIsSendLocatePoint = false;
                                    if (mType == 2) {
                                        setData(1, mFromTag, false);
                                    }
                                    ((MainActivity) mContext).getMapView()
                                            .setFocusPos(PubDef.getPosOnMapFrom84(m_proj, list.get(0)), 0.5f);
                                } else {
                                    if (mType == 1) {
                                        setData(2, mFromTag, false);
                                    }
                                    // Unlike the multi-group path, this loop stops only on
                                    // isIllegal, so an overlap still lets the remaining points be
                                    // added.
                                    for (int i = 0; i < list.size(); i++) {
                                        MapPos pos = list.get(i);
                                        clickMap(pos);
                                        if (isIllegal) {
                                            break;
                                        }
                                    }
                                    if (m_pointList.size() > 0) {
                                        zoomToBound(m_pointList);
                                    }
                                }
                            } else {
                                return;
                            }
                        }
                        inputCoorFragment.dismiss();
                        // The overlap and invalid warnings are shown 500 ms later, after the
                        // dialog has been dismissed.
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
        iv_revoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        iv_stand_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // The button is disabled against repeated taps. Each failure path re-enables it;
                // the success path leaves that to later code.
                iv_stand_point.setEnabled(false);
                clear();
                mIsSendLocatePoint = true;
                if (mIsSendLocatePoint) {
                    mType = 1;
                    operateView.setVisibility(View.GONE);
                    iv_adjust.setVisibility(View.GONE);
                    pointView.setVisibility(View.GONE);
                    if (myLocationOverlay == null) {
                        myLocationOverlay = mApp.getMyLocationOverlay();
                    }
                    GeoPoint gp = myLocationOverlay.getMyLocation();
                    // A zero latitude or longitude in E6 units is treated as no fix yet.
                    if (gp == null || gp.getLatitudeE6() == 0 || gp.getLongitudeE6() == 0) {
                        ToastUtil.showMsg(mContext, "暂未定位到您的位置，请稍后重试！");
                        iv_stand_point.setEnabled(true);
                        return;
                    }
                    // A fix older than 60 * 1000 = 60000 ms is rejected. For example, a last
                    // location time 75 s ago gives time = 75000 and shows the retry message.
                    long time = System.currentTimeMillis() - myLocationOverlay.getLastLocationTime();
                    if (time > 60 * 1000) {
                        ToastUtil.showMsg(mContext,
                                "未获取到最新位置，请在开阔处重新定位！");
                        iv_stand_point.setEnabled(true);
                        return;
                    }
                    // Zooms to level 16 and centres on the current location, both with 1.5f as the
                    // second argument. newAddCloudInfos is then posted 1500 ms later, the same
                    // span, so it runs after the map has moved there.
                    pointView.setVisibility(View.VISIBLE);
                    mMapView.setZoom(16f, 1.5f);
                    mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, gp), 1.5f);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            newAddCloudInfos();
                        }
                    }, 1500);
                } else {
                    setData(1, mFromTag, false);
                    iv_stand_point.setEnabled(true);
                }
            }
        });
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mIsGetLastSatelliteImagery) {
                    getLastSatelliteImagery();
                } else {
                    newAddCloudInfos();
                }
            }
        });
        btn_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                showAnalysePopuoWindow(mNewCloudLayout);
            }
        });
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!iv_adjust.isSelected()) {
                    // Adjust mode needs something to select: either a saved polygon or at least
                    // one vertex of the drawing in progress.
                    if (polygons == null || polygons.size() == 0) {
                        if (m_pointList.size() == 0) {
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }
                    }
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    iv_stand_point.setVisibility(View.GONE);
                    if (mType == 2) {
                        iv_stand_point.setVisibility(View.GONE);
                        iv_input_coord_group.setVisibility(View.GONE);
                    }
                    iv_layer.setVisibility(View.GONE);
                    // While adjusting, taps on markers select vertices instead of adding them. The
                    // empty polygon-overlay listener set below makes map taps do nothing until the
                    // close button restores the normal listeners.
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                            VectorElement vectorElement = clickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry geometry = vectorElement.getGeometry();
                            MapPos geoPosition = geometry.getCenterPos();
                            // The marker's centre is converted back with getPos84FromPosOnMap so
                            // it can be compared with the stored positions by their toString text.
                            // A vertex matches only if the round trip gives the exact same text.
                            MapPos pos = PubDef.getPos84FromPosOnMap(m_proj, geoPosition);

                            // First the previous selection, if any, is given back its normal style
                            // at the same index. So a second tap anywhere always clears the old
                            // highlight, even if the new tap matches nothing.
                            if (POINTIN == POINT_IN_POINTLIST) {
                                if (selectIndex != -1) {
                                    MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                    Point point = null;
                                    if (m_points.size() > 0) {
                                        if (selectIndex == m_points.size() - 1) {
                                            point = new Point(mapPos, lastPointStyle);
                                        } else {
                                            point = new Point(mapPos, pointStyle);
                                        }
                                    } else {
                                        point = new Point(mapPos, pointStyle);
                                    }
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(point);
                                    m_points.add(selectIndex, point);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                if (polygons != null && polygons.size() > 0) {
                                    GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                                        Point point = null;
                                        // This relies on getPoints of a polygon being
                                        // index-aligned with getPosList, which is searched below
                                        // to find selectIndex.
                                        if (multiPolygon.getPoints().size() > 0) {
                                            if (selectIndex == multiPolygon.getPoints().size() - 1) {
                                                point = new Point(mapPos, lastPointStyle);
                                            } else {
                                                point = new Point(mapPos, pointStyle);
                                            }
                                        } else {
                                            point = new Point(mapPos, pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        multiPolygon.getPoints().remove(selectIndex);
                                        m_vdsPoint.add(point);
                                        multiPolygon.getPoints().add(selectIndex, point);
                                    }
                                }
                            }
                            // The search restarts from scratch. When nothing matches, POINTIN
                            // stays DEFAULT while selectIndex and selectMapPos keep their old
                            // values.
                            POINTIN = DEFAULT;
                            for (int i = 0; i < m_pointList.size(); i++) {
                                MapPos end = m_pointList.get(i);
                                // On a match, the vertex's marker is replaced at the same index
                                // with one in selectPointStyle, keeping m_points aligned with
                                // m_pointList.
                                if (pos.toString().equals(end.toString())) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;
                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }
                            // Saved polygons are searched only when the tap did not hit the
                            // drawing in progress and at least one polygon exists.
                            if ((POINTIN == POINT_IN_POINTLIST && selectPoint != null) ||
                                    polygons == null || polygons.size() == 0) {
                            } else {
                                // The first matching vertex ends both loops, so later polygons
                                // are not searched.
                                for (Iterator<String> iterator = polygons.keySet().iterator(); iterator.hasNext(); ) {
                                    String key = iterator.next();
                                    GWMultiPolygon multiPolygon = polygons.get(key);
                                    List<MapPos> polygonPointList = multiPolygon.getPosList();
                                    for (int i = 0; i < polygonPointList.size(); i++) {
                                        MapPos end = polygonPointList.get(i);
                                        if (pos.toString().equals(end.toString())) {
                                            POINTIN = POINT_IN_POLYGONS;
                                            polygonKey = key;
                                            selectIndex = i;
                                            selectMapPos = polygonPointList.get(selectIndex);
                                            selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                            m_vdsPoint.remove(multiPolygon.getPoints().get(selectIndex));
                                            multiPolygon.getPoints().remove(selectIndex);
                                            m_vdsPoint.add(selectPoint);
                                            multiPolygon.getPoints().add(selectIndex, selectPoint);
                                            break;
                                        }
                                    }
                                    if (POINTIN == POINT_IN_POLYGONS) {
                                        break;
                                    }
                                }
                            }
                            return super.onVectorElementClicked(clickInfo);
                        }
                    });
                    mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos mapPos) {
                        }
                    });
                }
            }
        });
        // Returning true consumes every touch on the move panel, so gestures there do not pass
        // through to the map underneath.
        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves adjust mode. It restores the hidden controls first and then puts the
                // selected vertex, if any, back to its normal style.
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                iv_stand_point.setVisibility(View.VISIBLE);
                if (mType == 2) {
                    iv_input_coord_group.setVisibility(View.VISIBLE);
                    iv_stand_point.setVisibility(View.VISIBLE);
                }
                iv_layer.setVisibility(View.VISIBLE);
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        Point point = null;
                        if (m_points.size() > 0) {
                            if (selectIndex == m_points.size() - 1) {
                                point = new Point(mapPos, lastPointStyle);
                            } else {
                                point = new Point(mapPos, pointStyle);
                            }
                        } else {
                            point = new Point(mapPos, pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);
                        m_vdsPoint.add(point);
                        m_points.add(selectIndex, point);
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        GWMultiPolygon multiPolygon = polygons.get(polygonKey);
                        List<Point> points = multiPolygon.getPoints();
                        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                        Point point = null;
                        if (points.size() > 0) {
                            if (selectIndex == points.size() - 1) {
                                point = new Point(mapPos, lastPointStyle);
                            } else {
                                point = new Point(mapPos, pointStyle);
                            }
                        } else {
                            point = new Point(mapPos, pointStyle);
                        }
                        // For a polygon vertex the marker is replaced inside that polygon's own
                        // getPoints list, not in m_points.
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(point);
                        points.remove(selectIndex);
                        points.add(selectIndex, point);
                    }
                }
                // The selection is reset only when a selected point was restored
                if ((POINTIN == POINT_IN_POINTLIST || POINTIN == POINT_IN_POLYGONS) && selectIndex != -1) {
                    selectIndex = -1;
                    selectMapPos = null;
                    selectPoint = null;
                    POINTIN = DEFAULT;
                }
                // Reinstalls the plain point-layer listener, which only defers to the default
                // behaviour, so marker taps no longer select.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo clickInfo) {
                        return super.onVectorElementClicked(clickInfo);
                    }
                });
                // Restores normal drawing: a map tap deselects map_iv_auto_add_point and adds the
                // tapped position as a vertex through clickMap.
                mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                    @Override
                    public void onClick(MapPos mapPos) {
                        map_iv_auto_add_point.setSelected(false);
                        clickMap(mapPos);
                    }
                });
            }
        });
        // Each arrow button moves the selected vertex through movePoint with its own code: top 1,
        // bottom 2, left 3, right 4. Returning true keeps the button receiving the rest of the
        // gesture after ACTION_DOWN.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                long downTime = motionEvent.getDownTime();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press moves once immediately and shows the button as pressed.
                        movePoint(1);
                        long eventTime1 = motionEvent.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = motionEvent.getEventTime();
                        // Repeated moves happen only on move events and only once the press is
                        // older than 500 ms. For example, a finger held still produces no further
                        // moves, while sliding it 700 ms after touching down moves on each event.
                        if ((eventTime - downTime) > 500) {
                            movePoint(1);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Both lifting and cancelling clear the pressed look, so an interrupted
                        // gesture does not leave the button highlighted.
                        iv_move_top.setSelected(false);
                        break;
                }
                return true;
            }
        });
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                long downTime = motionEvent.getDownTime();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long eventTime1 = motionEvent.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = motionEvent.getEventTime();
                        if ((eventTime - downTime) > 500) {
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                }
                return true;
            }
        });
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                long downTime = motionEvent.getDownTime();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long eventTime1 = motionEvent.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = motionEvent.getEventTime();
                        if ((eventTime - downTime) > 500) {
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                }
                return true;
            }
        });
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                long downTime = motionEvent.getDownTime();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long eventTime1 = motionEvent.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        long eventTime = motionEvent.getEventTime();
                        if ((eventTime - downTime) > 500) {
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                }
                return true;
            }
        });
        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Saving an outline applies only in outline mode, and needs either a drawing in
                // progress or an existing saved polygon.
                if (mType != 2) {
                    return;
                }
                if ((polygons == null || polygons.size() == 0) && CollectionUtil.isEmpty(m_pointList)) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    return;
                }
                // savePolygon runs only when checkIsPolygon accepts the current points; otherwise
                // nothing changes.
                if (checkIsPolygon()) {
                    savePolygon();
                } else {
                    return;
                }
            }
        });
        iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay is fetched lazily from the application, and the tap is ignored if it
                // is still unavailable.
                if (myLocationOverlay == null) {
                    myLocationOverlay = mApp.getMyLocationOverlay();
                }
                if (myLocationOverlay == null) {
                    return;
                }
                // LocUtil.locate reports its result through locateState. State 3 means no fix and
                // 1 means a stale fix, and both add nothing. Any other value uses the overlay's
                // current location.
                AtomicInteger locateState = new AtomicInteger();
                LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                        60000, mApp.getGaodedLocationTime(), 200, locateState);
                if (locateState.get() == 3) {
                    ToastUtil.showMsg(mContext, "暂未定位到您的位置");
                    return;
                } else if (locateState.get() == 1) {
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                } else {
                    GeoPoint gp = myLocationOverlay.getMyLocation();
                    if (gp == null || gp.getLatitudeE6() == 0 || gp.getLongitudeE6() == 0) {
                        return;
                    }
                    // When the application's is_gcj02 flag is set, the location is converted with
                    // gps84ToGcj02Geo before use, so it matches the positions already drawn.
                    if (mApp.is_gcj02) {
                        gp = GCJ02Util.gps84ToGcj02Geo(gp);
                    }
                    // A new vertex is added only if the location lies more than 0.5 from the last
                    // vertex, as measured by toMetersMapPos. Standing still and tapping repeatedly
                    // therefore adds no duplicates. The first vertex is always added.
                    if (m_pointList != null && m_pointList.size() != 0) {
                        MapPos mapPos = m_pointList.get(m_pointList.size() - 1);
                        if (Spatialcalculate.toMetersMapPos(mapPos, PubDef.GeoPointToMapPos84(gp)) > .5f) {
                            clickMap(PubDef.GeoPointToMapPos84(gp));
                            mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, gp), 0.5f);
                        }
                    } else {
                        clickMap(PubDef.GeoPointToMapPos84(gp));
                        mMapView.setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, gp), 0.5f);
                    }
                }
            }
        });
        map_iv_auto_add_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap in single-point mode moves to outline mode and clears any
                // selection. The posted runnable then shows the operate controls and the adjust
                // button, and hides the centre marker.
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
                            iv_adjust.setSelected(false);
                        }
                    });
                }
                // The first tap only marks the button as selected; a tap while it is selected
                // calls locateManage. A map tap in normal drawing deselects it again.
                if (map_iv_auto_add_point.isSelected()) {
                    locateManage();
                } else {
                    map_iv_auto_add_point.setSelected(true);
                }
            }
        });
    }
}
