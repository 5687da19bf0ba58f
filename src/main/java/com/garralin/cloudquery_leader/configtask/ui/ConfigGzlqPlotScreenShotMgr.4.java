/*
 * Drives two editing modes for a plot drawn on a map: picking single vertices and picking a whole
 * polygon. Each mode turns off when its button is already selected, ends any other active mode,
 * and, when nothing is drawn or saved yet, rebuilds the stored shape. It does this by parsing WKT
 * into JTS geometry and replaying the vertices through clickMap, calling savePolygon after each
 * part of a multipolygon. It then updates the toolbar selection state and installs a click
 * listener on the point or polygon layer. Those listeners write the shared selection fields and
 * set canPanPoint or canPanWhole.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends BaseUIMgr, whose mApp and mContext supply the GCJ-02 flag and the context used for every
 * toast here.
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {

    private NewPolygonOverlay mNewPolygonOverlay = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Vertices of the polygon being drawn, in map coordinates. Index i here and index i of
     * m_points refer to the same vertex, which the point listener relies on when it reads both
     * lists with selectPosIndex.
     */
    private ArrayList<MapPos> m_pointList = null;
    private Polygon m_polygon = null;
    private static int POINT_IN_POINTLIST = 112;// 当前选中的点，在用户绘制的polygon中
    private static int POINT_IN_POLYGONS = 111;// 当前选中的点，在已保存的多边形中
    private PointStyle pointStyle;// 点圆点样式

    private Polygon selectPolygon;
    private Point selectPoint;
    private MapPos selectMapPos;
    /**
     * Index of the selected vertex, or -1 when none is chosen. It indexes m_pointList and m_points
     * when POINTIN is POINT_IN_POINTLIST, and the selected GWMultiPolygon's lists when POINTIN is
     * POINT_IN_POLYGONS.
     */
    private int selectPosIndex = -1;
    /**
     * Reads DEFAULT, which is declared further down. Static fields are set before instance fields,
     * so this starts as 113 even though DEFAULT appears later in the text.
     */
    private int POINTIN = DEFAULT;

    /**
     * Saved polygons keyed by the same string stored in each element's key_polygon_id metadata,
     * which both click listeners use to look them up.
     */
    private Map<String, GWMultiPolygon> polygons;
    private PolygonStyle selPolygonStyle;
    private PointStyle selectPointStyle;
    /**
     * Key of the saved polygon holding the current selection. The point listener sets it to null
     * when the selected vertex belongs to the in-progress list instead.
     */
    private String polygonKey;

    private boolean canPanMap = false;// 是否可以移动地图
    private boolean canPanPoint = false;// 是否可以移动点
    private boolean canPanWhole = false;// 是否可以移动整体

    private View moveView;
    private View plotAreaTip2;

    private static int DEFAULT = 113;
    private PolygonStyle polygonStyle;

    private CardView plotAreaTip;
    private ImageView iv_map_pan;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;
    private ImageView iv_input_coord_group;
    private ArrayList<Point> m_points = null;// points

    /**
     * Style for the final marker in a point list. Restoring a deselected vertex uses it when that
     * vertex is the last one, and pointStyle otherwise.
     */
    private PointStyle lastPointStyle;// 点圆点样式

    /**
     * Chooses whether the stored shape is read from tuBanKeyValue under f_shape1 or under f_shape.
     */
    private boolean isShape1 = false;

    private ConfigTaskTuban configTaskTuban;
    /**
     * Field values of the plot, read here only for the f_shape and f_shape1 WKT strings.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    //调点模式
    private void adjustPoint(){
        // Pressing the button again while it is selected leaves this mode and does nothing else.
        if(iv_adjust_point.isSelected()){
            quitAdjust(false);
            return;
        }

        // When another adjust mode is active, that mode is ended before this one is set up.
        if(isAdusting()){
            quitAdjust(false);
        }

        // The stored shape is loaded only when there are neither saved polygons nor drawn points,
        // so existing drawn or saved geometry is not replaced by it.
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            String shape;
            boolean isGcj02=false;
            // With GCJ-02 enabled, a non-empty f_shape_g task field value is preferred and marks
            // the shape as already GCJ-02. When that value is null or empty, the f_shape or
            // f_shape1 value is used and converted further down.
            if(mApp.is_gcj02){
                shape=null;
                for(TaskField taskField: configTaskTuban.getTaskFields()){
                    if("f_shape_g".equals(taskField.f_fieldname)){
                        if(taskField.getValue()!=null){
                            shape= (String) taskField.getValue();
                        }
                        // Only the first f_shape_g field is looked at, even when its value is
                        // null.
                        break;
                    }
                }
                if(TextUtils.isEmpty(shape)){
                    shape=tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");
                }else {
                    isGcj02=true;
                }
            }else{
                shape=tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");
            }
            if(TextUtils.isEmpty(shape)){
                ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                return;
            }
            // The WKT is turned into WKB and parsed with JTS. A parse exception shows a toast with
            // the error text and returns, so the mode is not entered.
            byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            Geometry g_geometry;
            try {
                g_geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String type = g_geometry.getGeometryType();
            List<GeoPoint> profileConvex = null;
            if (type.equalsIgnoreCase("Polygon")) {
                profileConvex = MapUtil.getGeoPointList(g_geometry);
                if(profileConvex!=null&&profileConvex.size()>0){
                    // Conversion from WGS-84 to GCJ-02 is applied only when GCJ-02 mode is on and
                    // the shape did not come from f_shape_g.
                    if (mApp.is_gcj02&&!isGcj02) {
                        List<GeoPoint> temps = new ArrayList<>();
                        for (GeoPoint geoPoint : profileConvex) {
                            GeoPoint point = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                            temps.add(point);
                        }
                        profileConvex = temps;
                    }
                }
                if (profileConvex != null && profileConvex.size() > 0) {
                    // The loop stops one short of the end, so for a list of 5 points, indexes 0 to
                    // 3 are replayed. When the list is a closed ring whose last point repeats the
                    // first, this avoids adding a duplicate vertex. A single polygon's points stay
                    // in the drawing list, because no savePolygon call follows.
                    for (int j = 0; j < profileConvex.size() - 1; j++) {
                        clickMap(PubDef.GeoPointToMapPos84(profileConvex.get(j)), false, false);
                    }
                }
            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                // Each part of a multipolygon is replayed and passed to savePolygon before the
                // next part's points are replayed, so the parts are saved one at a time.
                MultiPolygon polygon = (MultiPolygon) g_geometry;
                int num = polygon.getNumGeometries();
                for (int k = 0; k < num; k++) {
                    Geometry geo = polygon.getGeometryN(k);
                    List<GeoPoint> pointList = MapUtil.getGeoPointList(geo);
                    List<GeoPoint> temps = null;
                    if (pointList != null && pointList.size() > 0) {
                        if (mApp.is_gcj02&&!isGcj02) {
                            temps = new ArrayList<>();
                            for (GeoPoint geoPoint : pointList) {
                                GeoPoint point = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                                temps.add(point);
                            }
                        } else {
                            temps = pointList;
                        }
                    }
                    if (temps != null && temps.size() > 0) {
                        for (int j = 0; j < temps.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(temps.get(j)), false, false);
                        }
                        savePolygon();
                    }
                }
            }
        }
        // Marks only the adjust-point button as selected and turns map panning off.
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(true);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        moveView.setVisibility(View.VISIBLE);//平移视图显示出来
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);

        iv_input_coord_group.setVisibility(View.GONE);// 隐藏坐标输入按钮
        // Replaces the point layer's click listener. The previously selected vertex is restyled
        // before the new one is chosen.
        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(final VectorElementClickInfo vectorElementClickInfo) {
                Log.i("layerTest", "onVectorElementClicked: ");
                VectorElement vecter = vectorElementClickInfo.getVectorElement();
                if (vecter instanceof Point) {
                    // 地图中选中
                    if (POINTIN == POINT_IN_POINTLIST) {
                        // The vertex being deselected gets lastPointStyle when it is the final one
                        // in its list and pointStyle otherwise, so it goes back to its unselected
                        // look.
                        if (selectPosIndex != -1) {
                            if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1) {
                                m_points.get(selectPosIndex).setStyle(lastPointStyle);
                            } else {
                                m_points.get(selectPosIndex).setStyle(pointStyle);
                            }
                        }
                    } else if (POINTIN == POINT_IN_POLYGONS) {
                        if (polygons != null && polygons.size() > 0) {
                            GWMultiPolygon gwMultiPolygon = polygons.get(polygonKey);
                            if (selectPosIndex != -1) {
                                if (gwMultiPolygon.getPoints().size() > 0
                                        && selectPosIndex == gwMultiPolygon.getPoints().size() - 1) {
                                    gwMultiPolygon.getPoints().get(selectPosIndex).setStyle(lastPointStyle);
                                } else {
                                    gwMultiPolygon.getPoints().get(selectPosIndex).setStyle(pointStyle);
                                }
                            }
                        }
                    }
                    POINTIN = DEFAULT;// 点不在点列表 也不在多边形中
                    // A local polygonKey shadows the field, so the field is written through
                    // ConfigGzlqPlotScreenShotMgr.this below.
                    Point selterCurPoint = (Point) vecter;
                    String polygonKey = selterCurPoint.getMetaDataElement("key_polygon_id").getString();
                    long pointIndex = selterCurPoint.getMetaDataElement("key_point_index").getLong();
                    // Metadata decides which list owns the vertex. A non-empty key_polygon_id
                    // found in polygons means a saved polygon's vertex; otherwise key_point_index
                    // is checked against the in-progress list's bounds.
                    if (!TextUtils.isEmpty(polygonKey) && polygons != null && polygons.containsKey(polygonKey)) {
                        POINTIN = POINT_IN_POLYGONS;// 表示点在多边形中
                        // 当前选中的点的所在的多边形key
                        ConfigGzlqPlotScreenShotMgr.this.polygonKey = polygonKey;
                        // 选中点序号
                        selectPosIndex = (int) pointIndex;
                        // 选中的点的坐标
                        selectMapPos = polygons.get(polygonKey).getPosList().get(selectPosIndex);
                        // 当前选中的点
                        selectPoint = polygons.get(polygonKey).getPoints().get(selectPosIndex);
                        // 选中的点 设置选中样式
                        selectPoint.setStyle(selectPointStyle);
                    } else {
                        // An index outside m_pointList selects nothing and leaves POINTIN at
                        // DEFAULT. For example, index 4 with a 4-point list fails the check.
                        if (pointIndex >= 0 && pointIndex < m_pointList.size()) {
                            POINTIN = POINT_IN_POINTLIST;// 点在点列表中
                            ConfigGzlqPlotScreenShotMgr.this.polygonKey = null;// 当前选中的点所在的数据
                            selectPosIndex = (int) pointIndex;// 选中点在点列表的索引

                            selectMapPos = m_pointList.get(selectPosIndex);// 当前选中点的坐标
                            selectPoint = m_points.get(selectPosIndex);// 当前用户选中的点
                            selectPoint.setStyle(selectPointStyle);// 把当前选中的样式设置为选中样式
                        }
                    }
                }

                // 判断是否可以移动点
                if (selectPosIndex != -1 && selectMapPos != null && selectPoint != null) {
                    canPanPoint = true;
                }
                // Event handling then falls through to the default listener behaviour.
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
        // 禁止地图上移动
        mNewPolygonOverlay.setClickable(false);
    }

    //调整整体模式
    private void adjustWhole(){
        // Pressing the button again while it is selected leaves whole-polygon mode.
        if(iv_adjust_whole.isSelected()){
            quitAdjust(false);
            return;
        }

        if(isAdusting()){
            quitAdjust(false);
        }

        // Same stored-shape loading as in adjustPoint. Under GCJ-02 the f_shape_g value is
        // preferred; otherwise f_shape or f_shape1 is converted. Vertices are replayed through
        // clickMap, and multipolygon parts are saved one at a time.
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            String shape;
            boolean isGcj02=false;
            if(mApp.is_gcj02){
                shape=null;
                for(TaskField taskField: configTaskTuban.getTaskFields()){
                    if("f_shape_g".equals(taskField.f_fieldname)){
                        if(taskField.getValue()!=null){
                            shape= (String) taskField.getValue();
                        }
                        break;
                    }
                }
                if(TextUtils.isEmpty(shape)){
                    shape=tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");
                }else {
                    isGcj02=true;
                }
            }else{
                shape=tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");
            }
            if(TextUtils.isEmpty(shape)){
                ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                return;
            }
            byte[] wkb = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            Geometry g_geometry;
            try {
                g_geometry = reader.read(wkb);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String type = g_geometry.getGeometryType();
            List<GeoPoint> profileConvex = null;
            if (type.equalsIgnoreCase("Polygon")) {
                profileConvex = MapUtil.getGeoPointList(g_geometry);
                if(profileConvex!=null&&profileConvex.size()>0){
                    if (mApp.is_gcj02&&!isGcj02) {
                        List<GeoPoint> temps = new ArrayList<>();
                        for (GeoPoint geoPoint : profileConvex) {
                            GeoPoint point = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                            temps.add(point);
                        }
                        profileConvex = temps;
                    }
                }
                if (profileConvex != null && profileConvex.size() > 0) {
                    for (int j = 0; j < profileConvex.size() - 1; j++) {
                        clickMap(PubDef.GeoPointToMapPos84(profileConvex.get(j)), false, false);
                    }
                }
            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                MultiPolygon polygon = (MultiPolygon) g_geometry;
                int num = polygon.getNumGeometries();
                for (int k = 0; k < num; k++) {
                    Geometry geo = polygon.getGeometryN(k);
                    List<GeoPoint> pointList = MapUtil.getGeoPointList(geo);
                    List<GeoPoint> temps = null;
                    if (pointList != null && pointList.size() > 0) {
                        if (mApp.is_gcj02&&!isGcj02) {
                            temps = new ArrayList<>();
                            for (GeoPoint geoPoint : pointList) {
                                GeoPoint point = GCJ02Util.gps84ToGcj02Geo(geoPoint);
                                temps.add(point);
                            }
                        } else {
                            temps = pointList;
                        }
                    }
                    if (temps != null && temps.size() > 0) {
                        for (int j = 0; j < temps.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(temps.get(j)), false, false);
                        }
                        savePolygon();
                    }
                }
            }
        }


        // 没有数据，提示先勾绘
        if ((polygons == null || polygons.size() == 0)
                && (m_pointList == null || m_pointList.size() == 0)) {
            ToastUtil.showMsg(mContext, "请先勾绘");
            return;
        }

        // 需要的点不够
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() < 3) {
            ToastUtil.showMsg(mContext, "没有面");
            return;
        }

        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(true);
        iv_rotate_whole.setSelected(false);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);

        iv_input_coord_group.setVisibility(View.GONE);// 隐藏坐标输入按钮

        // Installs a polygon-layer listener. The in-progress polygon m_polygon is checked before
        // the saved ones; the previous selection goes back to polygonStyle while the new one gets
        // selPolygonStyle.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(
                    final VectorElementClickInfo vectorElementClickInfo) {
                VectorElement element = vectorElementClickInfo.getVectorElement();
                Variant varKey = element.getMetaDataElement("key_polygon_id");
                if (varKey != null) {
                    String key = varKey.getString();
                    if (!TextUtils.isEmpty(key)) {
                        if (m_polygon != null
                                && m_polygon.getMetaDataElement("key_polygon_id").getString()
                                .equals(key)) {
                            polygonKey = key;
                            if (selectPolygon != null) {
                                selectPolygon.setStyle(polygonStyle);
                            }
                            selectPolygon = m_polygon;
                            selectPolygon.setStyle(selPolygonStyle);
                        } else if (polygons != null && polygons.get(key) != null) {
                            polygonKey = key;
                            if (selectPolygon != null) {
                                selectPolygon.setStyle(polygonStyle);
                            }

                            selectPolygon = polygons.get(key).getPolygon();
                            selectPolygon.setStyle(selPolygonStyle);
                        } else {
                            // A key that matches neither polygon leaves nothing selected and keeps
                            // the previous polygonKey, yet canPanWhole is still set below.
                            selectPolygon = null;
                        }

                        // Any element with a non-empty key consumes the click by returning true.
                        canPanWhole = true;
                        return true;
                    }
                }
                // An element without a key clears both the selection and polygonKey, then lets the
                // default handler run.
                selectPolygon = null;
                polygonKey = null;
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
        // As in adjustPoint, overlay clicks are switched off while this mode is active.
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * Gives the last marker in m_points the ordinary pointStyle in place of lastPointStyle. It
     * does nothing when either m_points or m_pointList is null or empty.
     */
    private void changeLastPointToNormal() {
        if (m_points == null || m_points.size() <= 0) {
            return;
        }
        if (m_pointList == null || m_pointList.size() <= 0) {
            return;
        }

        int lastIndex = m_points.size() - 1;
        m_points.get(lastIndex).setStyle(pointStyle);
    }
}
