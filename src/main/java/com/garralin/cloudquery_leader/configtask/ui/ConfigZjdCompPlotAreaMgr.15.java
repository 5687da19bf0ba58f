/*
 * Lets the user draw, rotate and save plot boundary polygons on a map for one config task record,
 * then writes the result back to the record as WKT. The vertices being drawn live in m_pointList
 * with their map elements; savePolygon moves them into the polygons map under a fresh UUID and
 * clears them for the next part. rotateWhole() switches the toolbar into rotate mode, first
 * rebuilding the drawing from the record's stored shape when nothing has been drawn or saved yet;
 * rotateWhole(float) then turns the vertices about their centre and refuses any result that
 * clashes with a saved part. saveWKTAndSendCloud merges saved parts and current vertices into
 * Polygon or MultiPolygon text in both coordinate systems, fills the shape fields, and then either
 * saves locally and moves to the next step or hands off to sendCloudQuery.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    /**
     * Hint views that are hidden when rotate mode opens.
     */
    private CardView plotAreaTip;
    private View plotAreaTip2;

    /**
     * Toolbar icons; the selected icon marks the active editing mode, and rotate mode leaves only
     * iv_rotate_whole selected.
     */
    private ImageView iv_map_pan;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_whole;
    private ImageView iv_rotate_whole;
    private ImageView iv_input_coord_group;
    /**
     * Rotation panel, made visible on entering rotate mode.
     */
    private View rotateView;

    /**
     * Its clicks are switched off while rotate mode is active.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;

    /**
     * Layer that holds the vertex number texts; savePolygon removes them from here.
     */
    public LocalVectorDataSource m_vdsLine = null;
    /**
     * Layer for the in-progress polygon preview and area text, and later for each saved polygon,
     * area text and delete icon.
     */
    private LocalVectorDataSource m_vdsPolygon = null;

    /**
     * Vertices are replaced in place by a rotation and cleared by savePolygon; when the map runs
     * in GCJ-02 mode they hold GCJ-02 positions, otherwise WGS-84.
     */
    private ArrayList<MapPos> m_pointList = null;  //手绘绘制过程中的点列表
    private ArrayList<Line> m_lines = null;  //手绘绘制的裁剪线段，用于隐藏已绘制的线段
    private ArrayList<Text> m_texts_dist = null;  //手绘绘制的文本，用于 隐藏已绘制的文本
    private ArrayList<Text> m_tps_point = null; //手绘绘制的点编号，用于 隐藏已绘制的点编号
    private ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;  //手绘绘制的多边形
    private Text m_text_area = null; //手绘绘制的地块面积文本
    /**
     * Saved polygon parts keyed by UUID. It is created lazily in savePolygon, each entry is tested
     * against a rotated outline, and all entries go into the final WKT. A Hashtable gives no fixed
     * iteration order.
     */
    private Map<String, com.garralin.cloudquery_leader.app.GWMultiPolygon> polygons;

    private PolygonStyle polygonStyle;

    ConfigTaskDataManager dataManager;
    /**
     * Record whose task fields receive the shape WKT and are saved through dataManager.
     */
    private ConfigTaskTuban configTaskTuban;
    /**
     * Text appended to the save-failure log line and toast.
     */
    StringBuffer strErr = new StringBuffer();


    /**
     * Shape type copied into every saved GWMultiPolygon.
     */
    private int mShapeType = 0;
    private boolean canPanMap = false;
    /**
     * Current step, starting at 1; the offline save path increments it until it equals needStep
     * and then calls stepFinish.
     */
    private int step = 1;

    /**
     * String copies of record values: "f_id" selects the database row, and "f_shape"/"f_shape1"
     * hold the stored outline read by rotateWhole and written by the save methods.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Selects whether the outline is read from and written to f_shape1 instead of f_shape.
     */
    private boolean isShape1;
    private int needStep;

    /**
     * These two buffers are passed to the detail manager's refreshLayerDatas only in the f_shape1
     * branch of saveWKT.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    /**
     * Projection used to turn map positions, such as the preview polygon's centre, into
     * longitude/latitude.
     */
    private Projection m_proj;

    /**
     * 旋转整个地块
     */
    private void rotateWhole() {
        // Tapping the rotate icon again while it is selected leaves rotate mode instead of
        // re-entering it.
        if (iv_rotate_whole.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        if (isAdusting()) {
            quitAdjust(false);
        }


        // Stored shapes are replayed only when no parts have been saved and no vertex has been
        // drawn, so existing edits are never overwritten.
        if (polygons == null || polygons.size() == 0) {
            if (m_pointList.size() == 0) {
                String geoStr = null;
                boolean wgs84 = false;
                // In GCJ-02 mode a non-empty f_shape_g task field is taken first and the flag
                // marks it as needing no conversion. Otherwise, and in every other mode, f_shape1
                // or f_shape from tuBanKeyValue is used.
                if (mApp.is_gcj02) {
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if ("f_shape_g".equals(taskField.f_fieldname)) {
                            String value = null;
                            if (taskField.getValue() != null) {
                                value = (String)taskField.getValue();
                            }
                            if (!TextUtils.isEmpty(value)) {
                                wgs84 = true;
                                geoStr = value;
                            }
                            break;
                        }
                    }
                    if ( !wgs84 ) {
                        if (isShape1) {
                            geoStr = (String) tuBanKeyValue.get("f_shape1");
                        } else {
                            geoStr = (String) tuBanKeyValue.get("f_shape");
                        }
                    }
                } else {
                    if (isShape1) {
                        geoStr = (String) tuBanKeyValue.get("f_shape1");
                    } else {
                        geoStr = (String) tuBanKeyValue.get("f_shape");
                    }
                }
                // No stored outline means there is nothing to rotate, so the user is asked to draw
                // a plot first.
                if (TextUtils.isEmpty(geoStr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }

                // The WKT text is turned into WKB and parsed back with JTS; a parse failure shows
                // its message and stops.
                byte[] b = GeometryUtil.getWkbFromWkt(geoStr);
                WKBReader reader = new WKBReader();
                Geometry geom = null;
                try {
                    geom = reader.read(b);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                String shpType = geom.getGeometryType();
                if (shpType.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> pnts = MapUtil.getGeoPointList(geom);
                    if (pnts != null && pnts.size() > 0) {
                        // Points are converted from WGS-84 to GCJ-02 only when the map is in
                        // GCJ-02 mode and the outline came from f_shape or f_shape1. The empty
                        // branch keeps points as they are.
                        if (!mApp.is_gcj02 || wgs84){

                        }else {
                            ArrayList<GeoPoint> gcjLists = new ArrayList<>();
                            for (GeoPoint pnt:pnts) {
                                gcjLists.add(GCJ02Util.gps84ToGcj02Geo(pnt));
                            }
                            pnts = gcjLists;
                        }
                    }else {
                        pnts = null;
                    }
                    if (pnts != null && pnts.size() > 0) {
                        // The last ring point repeats the first, so it is skipped. For example, a
                        // square ring stored as 5 points produces 4 clickMap calls.
                        for (int i = 0; i < pnts.size() - 1; i++) {
                            clickMap(PubDef.GeoPointToMapPos84(pnts.get(i)), false);
                        }
                    }
                } else if (shpType.equalsIgnoreCase("MultiPolygon")) {
                    // Each part of a MultiPolygon is replayed as vertices and then saved as its
                    // own entry in polygons.
                    MultiPolygon mp = (MultiPolygon) geom;
                    int count = mp.getNumGeometries();
                    for (int i = 0; i < count; i++) {
                        Geometry geom1 = mp.getGeometryN(i);
                        ArrayList<GeoPoint> pnts = MapUtil.getGeoPointList(geom1);
                        if (pnts != null && pnts.size() > 0) {
                            if (!mApp.is_gcj02 || wgs84){

                            }else {
                                ArrayList<GeoPoint> gcjLists = new ArrayList<>();
                                for (GeoPoint pnt:pnts) {
                                    gcjLists.add(GCJ02Util.gps84ToGcj02Geo(pnt));
                                }
                                pnts = gcjLists;
                            }
                        }else {
                            pnts = null;
                        }
                        if (pnts == null || pnts.size() <= 0) {
                            continue;
                        }

                        for (int j = 0; j < pnts.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(pnts.get(j)), false);
                        }
                        // savePolygon stores this part and empties m_pointList and the other
                        // working lists before the next part is replayed.
                        savePolygon();
                    }

                }


            }
        }

        // A single vertex has nothing to turn about, so at least two points are needed to enter
        // rotate mode.
        if (m_pointList == null || m_pointList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先勾绘");
            return;
        } else if (m_pointList.size() < 2) {
            ToastUtil.showMsg(mContext, "无需旋转");
            return;
        }

        // Map panning is turned off and every other tool icon is cleared so that only rotation
        // responds.
        canPanMap = false;

        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(true);

        rotateView.setVisibility(View.VISIBLE);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * Turns every current vertex by the given number of degrees about the polygon centre, keeping
     * each vertex's distance from that centre in metres.
     */
    private void rotateWhole(float angle) {
        //是否相交
        MapPos centerPos84 = null; //84中心点
        // The centre comes from the drawn preview polygon, projected to longitude/latitude, when
        // one exists; otherwise it comes from the vertex list itself.
        if (m_polygon != null) {
            centerPos84 = PubDef.getPos84FromPosOnMap(m_proj, m_polygon.getGeometry().getCenterPos());
        } else {
            centerPos84 = MapUtil.getCenterPos(m_pointList);
        }
        GeoPoint centerGeoPoint = PubDef.MapPos84ToGeoPoint(centerPos84);
        List<MapPos> ps = new ArrayList<MapPos>();
        // Rotation is done on a copy so that a rejected result leaves m_pointList unchanged.
        ps.addAll(m_pointList);
        for (int i = 0; i < ps.size(); i++) {
            MapPos pnt84 = ps.get(i);
            GeoPoint pointGeoPoint = PubDef.MapPos84ToGeoPoint(pnt84);
            // Each vertex is described by its metre distance and compass bearing from the centre,
            // and a new point is placed at the same distance on the shifted bearing.
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(centerGeoPoint, pointGeoPoint);
            double alW2 = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(new EPSG4326(), centerPos84, pnt84);
            double nAngw = alW2 + angle;
            // Keeps the bearing in 0–360. For example, 350 + 20 gives 370, and (370 + 360) % 360 =
            // 10; 10 − 30 gives −20, which becomes 340.
            nAngw = (nAngw + 360) % 360;
            MapPos pos84 = getAnglePos84(centerPos84, (float) nAngw, dist);
            ps.set(i, pos84);
        }
        // If the rotated outline is not legal against any saved part, the user is warned that the
        // shapes would intersect and nothing is applied.
        if (polygons != null && polygons.size() > 0) {
            for (String key : polygons.keySet()) {
                if (!GeoCheckUtil.isLegal(polygons.get(key), ps)) {
                    ToastUtil.showMsg(mContext, "要相交了");
                    return;
                }
            }
        }
        // The accepted positions are written back index by index into the same list object.
        for (int i = 0; i < m_pointList.size(); i++) {
            m_pointList.set(i, ps.get(i));
        }
        // Called only after m_pointList has been updated, so it works from the rotated positions.
        updateCurrentAllPos();

    }


    /**
     * Clears f_requestid and writes the whole record to the row whose f_id matches tuBanKeyValue;
     * the return value is the result of that update.
     */
    private boolean saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban) {
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            // Only the first field with this name is blanked.
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        //1、先保存
        boolean bUpdate = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
        // A failed update is logged and shown; the offline caller then stays on this step.
        if (bUpdate) {
        } else {
            Log.e("haha", "accept: " + strErr);
            Toast.makeText(mContext, "地块范围保存失败", Toast.LENGTH_SHORT).show();
        }
        return bUpdate;
    }

    /**
     * Moves the in-progress drawing into polygons as a finished part and puts its final polygon,
     * area label and delete icon on the polygon layer.
     */
    private void savePolygon() {

        // A single UUID is both the map key and the metadata value on every element of this part,
        // which ties the delete icon and the drawn elements together.
        String uid = UUID.randomUUID().toString();

        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        // The positions and element lists are copied because the member lists are cleared at the
        // end of this method.
        List<MapPos> ps = new ArrayList<>();
        ps.addAll(m_pointList);
        List<Point> points = new ArrayList<>();
        for (Point point : m_points) {
            point.setMetaDataElement("key_polygon_id", new Variant(uid));
        }
        points.addAll(m_points);
        List<Line> lines = new ArrayList<>();
        for (Line line : m_lines) {
            line.setMetaDataElement("key_polygon_id", new Variant(uid));
        }
        lines.addAll(m_lines);
        List<Text> texts_dist = new ArrayList<>();
        for (Text text : m_texts_dist) {
            text.setMetaDataElement("key_polygon_id", new Variant(uid));
        }
        texts_dist.addAll(m_texts_dist);
        List<Text> texts_angle = new ArrayList<>();
        for (Text text : m_texts_angle) {
            text.setMetaDataElement("key_polygon_id", new Variant(uid));
        }
        texts_angle.addAll(m_texts_angle);
        // The area label is built from the copied positions.
        Text textOverlay = getAreaTextOverlay(ps);

        Polygon polygon = MapUtil.getPolygon(m_proj, ps, polygonStyle);

        Marker deleteIv = addPolygonDeleteIv();
        // The delete icon carries the id under key_polygon_delete_id, while the other elements use
        // key_polygon_id.
        deleteIv.setMetaDataElement("key_polygon_delete_id", new Variant(uid));

        if (polygon != null) {
            polygon.setMetaDataElement("key_polygon_id", new Variant(uid));//绑定删除按钮
        }

        polygons.put(uid, new com.garralin.cloudquery_leader.app.GWMultiPolygon(uid, mShapeType, polygon, lines, texts_dist, texts_angle, points, textOverlay, ps, deleteIv));//记录地块的信息，便于后续修改相关的任意多边形
        // Vertex number labels are removed from the line layer. The tagged points, lines and
        // distance texts are stored in the saved part instead.
        if (m_tps_point != null) {
            for (Text tp_point : m_tps_point) {
                m_vdsLine.remove(tp_point); //清除线的端点
            }
        }

        // The preview polygon and its area label are replaced by the saved versions added next.
        m_vdsPolygon.remove(m_polygon);
        m_vdsPolygon.remove(m_text_area); //清除地块面积

        //绘制当前多边形
        m_vdsPolygon.add(polygon);
        m_vdsPolygon.add(textOverlay);
        m_vdsPolygon.add(deleteIv);//绘制多边形的删除图标
        // All working state is reset so the next click starts a new part.
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_tps_point.clear();
        m_texts_dist.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;

    }

    /**
     * Writes the given vertices as one closed polygon into f_shape or f_shape1, then saves or
     * refreshes and leaves the page via backBtnClick.
     */
    private void saveWKT(List<MapPos> ps) {
        // toAreaMapPos is called on the list before the empty check; an empty list then returns
        // without writing anything.
        Spatialcalculate.toAreaMapPos(ps);
        if (ps.size() == 0) return;
        // One extra slot closes the ring with a copy of the first point. For example, 3 vertices
        // give 4 coordinates, A B C A.
        Coordinate coords[] = new Coordinate[ps.size() + 1];
        for (int i = 0; i < ps.size(); i++) {
            Coordinate coordinate = new Coordinate(ps.get(i).getX(), ps.get(i).getY());
            coords[i] = coordinate;
        }
        coords[ps.size()] = coords[0];
        GeometryFactory factory = new GeometryFactory();
        // JTS accepts a LinearRing only with at least 4 coordinates, so the list needs at least 3
        // vertices here.
        com.vividsolutions.jts.geom.LinearRing ling = factory.createLinearRing(coords);
        com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(ling,
                null);
        Geometry geom = polygon;
        // The same WKT goes into tuBanKeyValue and into the first task field with the matching
        // name.
        if (!isShape1) {
            tuBanKeyValue.put("f_shape", geom.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geom.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape1", geom.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geom.toText());
                    break;
                }
            }
        }
        // The f_shape1 path only refreshes the tuban detail view; the f_shape path first writes
        // the record to the database.
        if (isShape1) {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(geom.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        } else {
            //1、先保存
            boolean bUpdate = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
            if (bUpdate) {
                mUiMgr.getSnapDetailMgr().refreshLayerDatas(geom.toText());
                mUiMgr.getSnapDetailMgr().refreshNavIcon();
            } else {
                // On a failed update the method returns early, so the page stays open.
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        backBtnClick();
    }

    /**
     * Builds the final outline from the saved parts plus the given vertices. An empty ps means
     * only saved parts are used.
     */
    final void saveWKTAndSendCloud(List<MapPos> ps) {
        GeometryFactory factory = new GeometryFactory();
        // jtsPoly holds positions as they are on the map. The second string holds the same shape
        // converted to the other system: WGS-84 in GCJ-02 mode, GCJ-02 otherwise.
        String jtsPoly = "";
        String gcj02 = null;
        if (ps.size() == 0) {
            // One saved part becomes a plain POLYGON, and more than one becomes a MULTIPOLYGON.
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    com.garralin.cloudquery_leader.app.GWMultiPolygon gwPolygon = polygons.get(key);
                    jtsPoly = MapUtil.getWktPolygonByPos(gwPolygon.getPosList()).toString();
                    List<MapPos> ps2 = new ArrayList<>();
                    // The direction of conversion depends on the map mode, so each part ends up
                    // with both coordinate versions.
                    if (mApp.is_gcj02){
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gcj02ToGps84(pnt));
                        }
                    }else {
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gps84ToGcj02(pnt));
                        }
                    }
                    gcj02 = MapUtil.getWktPolygonByPos(ps2).toString();
                }
            } else {
                // Both arrays are filled in the same loop, so index i refers to the same part in
                // each.
                com.vividsolutions.jts.geom.Polygon[] polygonsArray = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygonsArray02 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int i = 0;
                for (String key : polygons.keySet()) {
                    com.garralin.cloudquery_leader.app.GWMultiPolygon gwPolygon = polygons.get(key);
                    polygonsArray[i] = MapUtil.getWktPolygonByPos(gwPolygon.getPosList());

                    List<MapPos> ps2 = new ArrayList<>();
                    if (mApp.is_gcj02){
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gcj02ToGps84(pnt));
                        }
                    }else {
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gps84ToGcj02(pnt));
                        }
                    }
                    polygonsArray02[i] = MapUtil.getWktPolygonByPos(ps2);
                    i++;
                }
                MultiPolygon multiPolygon = factory.createMultiPolygon(polygonsArray);
                jtsPoly = multiPolygon.toString();

                MultiPolygon multiPolygon02 = factory.createMultiPolygon(polygonsArray02);
                gcj02 = multiPolygon02.toString();
            }
        } else {
            // The current vertices become their own polygon in both systems, and they are appended
            // as the last member when saved parts exist. For example, 2 saved parts plus the
            // current one gives count = 3, with the current part at index 2.
            com.vividsolutions.jts.geom.Polygon polygon = MapUtil.getWktPolygonByPos(ps);

            List<MapPos> ps02 = new ArrayList<>();
            if (mApp.is_gcj02){
                for (MapPos pnt:ps) {
                    ps02.add(GCJ02Util.gcj02ToGps84(pnt));
                }
            }else {
                for (MapPos pnt:ps) {
                    ps02.add(GCJ02Util.gps84ToGcj02(pnt));
                }
            }
            com.vividsolutions.jts.geom.Polygon polygon02 = MapUtil.getWktPolygonByPos(ps02);

            if (polygons != null && polygons.size() != 0) {
                // 已保存的地块在前，当前地块放在最后
                int count = polygons.size() + 1;
                com.vividsolutions.jts.geom.Polygon[] polygonsArray = new com.vividsolutions.jts.geom.Polygon[count];
                com.vividsolutions.jts.geom.Polygon[] polygonsArray02 = new com.vividsolutions.jts.geom.Polygon[count];
                int i = 0;
                for (String key : polygons.keySet()) {
                    com.garralin.cloudquery_leader.app.GWMultiPolygon gwPolygon = polygons.get(key);
                    polygonsArray[i] = MapUtil.getWktPolygonByPos(gwPolygon.getPosList());

                    List<MapPos> ps2 = new ArrayList<>();
                    if (mApp.is_gcj02){
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gcj02ToGps84(pnt));
                        }
                    }else {
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gps84ToGcj02(pnt));
                        }
                    }
                    polygonsArray02[i] = MapUtil.getWktPolygonByPos(ps2);
                    i++;
                }
                polygonsArray[count - 1] = polygon;
                MultiPolygon multiPolygon = factory.createMultiPolygon(polygonsArray);
                jtsPoly = multiPolygon.toString();

                polygonsArray02[count - 1] = polygon02;
                MultiPolygon multiPolygon02 = factory.createMultiPolygon(polygonsArray02);
                gcj02 = multiPolygon02.toString();
            } else {
                jtsPoly = polygon.toString();
                gcj02 = polygon02.toString();
            }
        }
        // In both branches f_shape_g receives the GCJ-02 version and f_shape/f_shape1 receive the
        // WGS-84 version, which matches how rotateWhole reads them back.
        if (mApp.is_gcj02){
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(jtsPoly);
                    break;
                }
            }
            if (!isShape1) {
                tuBanKeyValue.put("f_shape", gcj02);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(gcj02);
                        break;
                    }
                }
            } else {
                // In f_shape1 mode both map keys are set, but only the f_shape1 task field is
                // updated.
                tuBanKeyValue.put("f_shape1", gcj02);
                tuBanKeyValue.put("f_shape", gcj02);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(gcj02);
                        break;
                    }
                }
            }
        }else {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(gcj02);
                    break;
                }
            }
            if (!isShape1) {
                tuBanKeyValue.put("f_shape", jtsPoly);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(jtsPoly);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape1", jtsPoly);
                tuBanKeyValue.put("f_shape", jtsPoly);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(jtsPoly);
                        break;
                    }
                }
            }
        }


        // Without an online login or without network, the record is saved locally; a failed save
        // keeps the user on the current step.
        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            if (!saveGalleryAndRefresh(configTaskTuban)) {
                return;
            }
            // The last step finishes the flow, and any earlier step moves forward by one and
            // redraws the step view.
            if (step == needStep) {
                stepFinish();
            } else {
                step++;
                refreshStepView();
            }
        } else {
            // With an online login and network, the work goes through sendCloudQuery instead of
            // the local save.
            sendCloudQuery();
        }

    }

}
