/*
 * Builds and edits a parcel outline on a map, and writes the finished outline back to the parcel
 * record. Vertices sit in m_pointList as WGS84 positions, and each one has matching map elements
 * in parallel lists: point markers, edge lines, distance labels, vertex-number labels and angle
 * labels, spread over the point, line and polygon data sources. revoke undoes the last vertex and
 * rebuilds the closing edge. rotateWhole() enters rotation mode, first replaying a stored WKT
 * shape through clickMap when nothing is drawn, and rotateWhole(angle) then turns every vertex
 * about a centre. savePolygon moves the current drawing into the polygons map, and saveWKT stores
 * a ring as WKT and then leaves the screen.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {
    /**
     * rotateWhole() switches this overlay's clickability off when rotation mode starts.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Positions here are WGS84 and go through PubDef.getPosOnMapFrom84 with m_proj before they are
     * drawn, while angle labels are computed in EPSG4326.
     */
    private ArrayList<MapPos> m_pointList = null; //现有绘制的所有点
    /**
     * revoke assumes the last entry is the closing edge from the last vertex back to the first,
     * and the one before it is the edge into the last vertex.
     */
    private ArrayList<Line> m_lines = null; //线边对象
    private ArrayList<Text> m_texts_dist = null; //各线边距离标注对象
    private ArrayList<Text> m_tps_point = null; //各拐点序号标注对象
    /**
     * Each undo removes three entries and adds two back, so the list must hold at least three
     * entries whenever it is non-empty.
     */
    private ArrayList<Text> m_texts_angle = null;//各拐点角度标注对象
    private ArrayList<Point> m_points = null;//绘制的点对象
    /**
     * Set to null by revoke once fewer than three vertices remain, and by savePolygon after the
     * shape is stored.
     */
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    private PolygonStyle polygonStyle;
    private LineStyle lastLineStyle;
    /**
     * Created lazily as a Hashtable in savePolygon and keyed by a random UUID string;
     * rotateWhole(angle) checks every entry before it accepts a rotation.
     */
    private Map<String, GWMultiPolygon> polygons;//已绘制多边形集合
    private Projection m_proj;

    /**
     * Cleared when rotation mode starts.
     */
    private boolean canPanMap = false;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private ImageView iv_map_pan,iv_adjust_point,iv_adjust_len,iv_adjust_angle,iv_adjust_whole,iv_rotate_whole,iv_input_coord_group;
    private View rotateView;

    ConfigTaskDataManager dataManager;
    StringBuffer strErr = new StringBuffer();
    private ConfigTaskTuban configTaskTuban;
    /**
     * Chooses whether f_shape1 or f_shape is read when a shape is loaded and written when one is
     * saved.
     */
    private boolean isShape1;

    /**
     * Parcel values keyed by field name: f_id is the key for database updates, and f_shape or
     * f_shape1 hold the outline as WKT.
     */
    Map<String, String>  tuBanKeyValue = new HashMap<>();

    /**
     * Passed as strings to the detail screen only on the f_shape1 save path.
     */
    StringBuffer xzqdmBuf = new StringBuffer(); StringBuffer xzqmcBuf = new StringBuffer();

    /**
     * Stored with each saved polygon in GWMultiPolygon.
     */
    private int mShapeType = 0;


    //当前步骤：拐点删除
    private void revoke() {
        //步骤一：删除当前点数组中最后一个点的坐标即可
        if (m_pointList != null && m_pointList.size() > 0) {
            // The coordinate goes first, so step five below already sees the shortened list when
            // it rebuilds the closing edge.
            m_pointList.remove(m_pointList.size() - 1);
        }
        //步骤二：删除当前点中最后一个点
        if (m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            changeNormalPointToLast();
        }
        //步骤二附：删除当前点序号标注中最后一个点的序号标注
        if (m_tps_point != null && m_tps_point.size() > 0) {
            m_vdsLine.remove(m_tps_point.get(m_tps_point.size() - 1));
            m_tps_point.remove(m_tps_point.size() - 1);
        }
        //步骤三：删除最后一条或两条线
        if (m_lines != null && m_lines.size() > 0) {
            int m_lines_cnt = m_lines.size();
            m_vdsLine.remove(m_lines.get(m_lines_cnt - 1));
            m_lines.remove(m_lines_cnt - 1);
            if (m_lines_cnt >= 2) {
                m_vdsLine.remove(m_lines.get(m_lines_cnt - 2));
                m_lines.remove(m_lines_cnt - 2);
            }
        }
        //步骤三附：删除最后一个距离标注
        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            // Two distance labels are removed, one for each of the two lines removed above; each
            // removal checks the size on its own.
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        //步骤三附：再删除一个距离标注
        if (m_texts_dist != null && m_texts_dist.size() > 0) {
            m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
            m_texts_dist.remove(m_texts_dist.size() - 1);
        }
        //步骤四：删除倒数三个角度标注
        if (m_texts_angle != null && m_texts_angle.size() > 0) {
            // Requires at least three labels whenever the list is non-empty, or the get calls
            // throw IndexOutOfBoundsException.
            int m_texts_angle_cnt = m_texts_angle.size();

            m_vdsLine.remove(m_texts_angle.get(m_texts_angle_cnt - 1));
            m_vdsLine.remove(m_texts_angle.get(m_texts_angle_cnt - 2));
            m_vdsLine.remove(m_texts_angle.get(m_texts_angle_cnt - 3));
            // Removing from the highest index down keeps the lower indices valid.
            m_texts_angle.remove(m_texts_angle_cnt - 1);
            m_texts_angle.remove(m_texts_angle_cnt - 2);
            m_texts_angle.remove(m_texts_angle_cnt - 3);
        }
        //步骤五：生成一个新点到首节点的线 和距离等标注
        if (m_pointList != null && m_pointList.size() > 2) {
            MapPos point_end = m_pointList.get(m_pointList.size() - 1);
            MapPos theBigPoint = m_pointList.get(0);
            VectorElement theBigLine = MapUtil.getLine(m_proj, point_end, theBigPoint, lastLineStyle);
            Text text_dist = getDistText(point_end, theBigPoint);
            if (((MainActivity) mContext).getCurMapType() == 3)//地形图下贴地
            {
                theBigLine.attachTerrain(true);
            }
            else theBigLine.attachTerrain(false);
            ((ArrayList) m_lines).add(theBigLine);
            m_texts_dist.add(text_dist);
            m_vdsLine.add(theBigLine);
            m_vdsLine.add(text_dist);


            // 首节点角
            int j = m_pointList.size() - 2;
            MapPos p_s0 = m_pointList.get((j + 1) % m_pointList.size());
            MapPos p_s1 = m_pointList.get((j) % m_pointList.size());
            MapPos p_s2 = m_pointList.get((j + 2) % m_pointList.size());
            Text text_angle_small = getAngleText(new EPSG4326(), p_s0, p_s1, p_s2, j);
            m_texts_angle.add(text_angle_small);
            m_vdsLine.add(text_angle_small);

            // With 4 vertices, k = 3, giving indices 0, 3 and 1, which is the triplet centred on
            // the first vertex.
            int k = m_pointList.size() - 1;
            // 首节点角（大）
            MapPos p_b0 = m_pointList.get((k + 1) % m_pointList.size());
            MapPos p_b1 = m_pointList.get((k) % m_pointList.size());
            MapPos p_b2 = m_pointList.get((k + 2) % m_pointList.size());
            Text text_angle_big = getAngleText(new EPSG4326(), p_b0, p_b1, p_b2, k);
            m_texts_angle.add(text_angle_big);
            m_vdsLine.add(text_angle_big);

        }
        // 步骤六：重绘多边形与面积
        if (m_polygon != null) {
            if (m_pointList.size() >= 3) {
                // The polygon is redrawn in map coordinates, so each WGS84 vertex is converted
                // before it is added.
                MapPosVector m_vct = new MapPosVector();
                //加入Pos数据
                for (MapPos pos : m_pointList) {
                    m_vct.add(PubDef.getPosOnMapFrom84(m_proj, pos));
                }
                //重绘多边形与面积

                m_polygon.setPoses(m_vct);
                m_text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(m_pointList)));
                m_text_area.setText(getAreaTextStr(m_pointList));

            }
            //点少于三个则清空
            else {
                // With fewer than three vertices there is no area to show, so the polygon and its
                // area text leave the data source and both references become null.
                m_vdsPolygon.remove(m_polygon);
                m_vdsPolygon.remove(m_text_area);
                m_polygon = null;
                m_text_area = null;
            }
        }


        // 刷新下一步提示文字
        refreshNextStepText();

    }

    private void rotateWhole() {
        // A second tap on the rotate button leaves the mode, and any other adjust mode is left
        // before rotation begins.
        if(iv_rotate_whole.isSelected()){quitAdjust(false);return;}
        if(isAdusting()) quitAdjust(false);

        // 倘若之前没有绘制多边形，加载图斑范围
        if (polygons == null || polygons.size() == 0) {
            if (m_pointList.size() == 0 ) {
                String wktStr = null;
                boolean simplief = false;
                // In GCJ-02 mode the f_shape_g task field is preferred. When it has a value,
                // simplief is set and its coordinates are used without conversion.
                if(mApp.is_gcj02){
                    for(TaskField field:configTaskTuban.getTaskFields()){
                        if("f_shape_g".equals(field.f_fieldname)){
                            wktStr = field.getValue()!=null?(String) field.getValue():null;
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(wktStr)) simplief = true;
                    else {
                        if(isShape1) wktStr= (String) tuBanKeyValue.get("f_shape1");
                        else wktStr = (String) tuBanKeyValue.get("f_shape");
                    }
                }else if(isShape1){
                    wktStr= (String) tuBanKeyValue.get("f_shape1");
                } else {
                    wktStr = (String) tuBanKeyValue.get("f_shape");
                }

                // With no stored outline there is nothing to rotate, so the user is told to draw a
                // parcel first.
                if(TextUtils.isEmpty(wktStr)) {
                    ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                    return;
                }
                WKTReader reader = new WKTReader();
                Geometry geom = null;
                try {
                    geom = reader.read(wktStr);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！" + e.toString());
                    return;
                }
                String type = geom.getGeometryType();
                if (type.equalsIgnoreCase("Polygon")) {//单多边形
                    ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geom);

                    ArrayList<GeoPoint> list = null;
                    if(geoPoints !=null && geoPoints.size()>0){
                        // WGS84 points are converted to GCJ-02 only in GCJ-02 mode and only when
                        // they did not come from f_shape_g.
                        if(mApp.is_gcj02&&!simplief){
                            list = new ArrayList<>();
                            for (GeoPoint pt:geoPoints) {
                                list.add(GCJ02Util.gps84ToGcj02Geo(pt));
                            }
                        }else{
                            list= geoPoints;
                        }
                    }
                    if (list != null&&list.size()>0) {
                        // The WKT ring repeats its first point at the end, so stopping at size-1
                        // keeps a duplicate vertex out of the drawing.
                        for (int i = 0; i < list.size() - 1; i++) {//最后一个点与第一个相同了
                            GeoPoint p = list.get(i);
                            // Each vertex is replayed through clickMap, the same entry point that
                            // builds vertices, so all the parallel element lists get filled.
                            clickMap(PubDef.GeoPointToMapPos84(p), false, false);
                        }
                    }

                } else if (type.equalsIgnoreCase("MultiPolygon")) {//多多边形
                    // Each part is replayed and then stored with savePolygon. That call empties
                    // m_pointList before the next part is loaded.
                    MultiPolygon mp = (MultiPolygon) geom;
                    int num = mp.getNumGeometries();
                    for (int i = 0; i < num; i++) {
                        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(mp.getGeometryN(i));
                        ArrayList<GeoPoint> list = null;
                        if(geoPoints !=null && geoPoints.size()>0){
                            if(mApp.is_gcj02&&!simplief){
                                list = new ArrayList<>();
                                for (GeoPoint pt:geoPoints) {
                                    list.add(GCJ02Util.gps84ToGcj02Geo(pt));
                                }
                            }else{
                                list= geoPoints;
                            }
                        }
                        if (list != null) {
                            for (int j = 0; j < list.size() - 1; j++) {
                                GeoPoint p = list.get(j);
                                clickMap(PubDef.GeoPointToMapPos84(p), false, false);
                            }
                            savePolygon();
                        }
                    }
                }


            }

        }

        // Rotation needs at least two vertices.
        if (m_pointList == null || m_pointList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先勾绘");
            return;
        } else if (m_pointList.size() < 2) {
            ToastUtil.showMsg(mContext, "无需旋转");
            return;
        }

        // Only the rotate icon stays selected, the rotate control is shown and the area tips and
        // coordinate-input button are hidden.
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);iv_adjust_angle.setSelected(false);iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(true);
        rotateView.setVisibility(View.VISIBLE);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);
        mNewPolygonOverlay.setClickable(false);
    }

    // 绕多边形中心将当前所有点整体旋转指定角度
    private void rotateWhole(float angle) {
        // Prefers the centre of the drawn polygon's geometry, converted back to WGS84, and falls
        // back to MapUtil.getCenterPos over the vertices when no polygon exists.
        MapPos center = null;
        if (m_polygon != null) {
            MapPos tcenter = m_polygon.getGeometry().getCenterPos();
            center = PubDef.getPos84FromPosOnMap(m_proj, tcenter);
        } else {
            center = MapUtil.getCenterPos(m_pointList);
        }
        GeoPoint centergeo = PubDef.MapPos84ToGeoPoint(center);
        MapPos b;
        double dist;
        // Works on a copy, so a rejected rotation leaves m_pointList unchanged.
        List<MapPos> tail = new ArrayList<>();
        tail.addAll(m_pointList);
        for (int i = 0; i < tail.size(); i++) {
            b = tail.get(i);
            //顶点到中心的距离保持不变
            dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(centergeo, PubDef.MapPos84ToGeoPoint(b));
            // The distance in metres from the centre is passed with the vertex and the centre.
            // (angle + 360) % 360 maps -30 to 330 and 400 to 40, but -400 still gives -40.
            tail.set(i, CalculateUtil.twoPosAndAngleInDeg(b, center, (angle + 360) % 360, dist, new EPSG4326()));
        }
        if(polygons!=null&&polygons.size()>0) {
            for (String key : polygons.keySet()) {
                // If any saved polygon fails GeoCheckUtil.isLegal against the rotated vertices,
                // the user is shown a toast and nothing is applied.
                if (!GeoCheckUtil.isLegal(polygons.get(key), tail)) {
                    ToastUtil.showMsg(mContext, "要相交了");
                    return;
                }
            }
        }
        // The vertices are copied back in place into the same list object, then
        // updateCurrentAllPos redraws them.
        for (int i = 0; i< m_pointList.size(); i++)
        {
            m_pointList.set(i, tail.get(i));
        }
        updateCurrentAllPos();
    }


    /**
     * Clears the f_requestid field to an empty string and then updates the row matching f_id; a
     * failed update is only logged.
     */
    private void saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban){
        for (TaskField item : configTaskTuban.getTaskFields()) {
            if(item.f_fieldname.equals("f_requestid")){
                item.setValue("") ;
                break;
            }
        }
        if(!dataManager.updateData(configTaskTuban," f_id = ?", new String[]{tuBanKeyValue.get("f_id")}))
            Log.e("haha", "accept: "+strErr);

    }

    /** 以随机生成的id为key封装多边形*/
    private void savePolygon() {
            // Every point, line, distance label, angle label and the polygon is tagged with this
            // id under key_polygon_id, and the delete marker under key_polygon_delete_id.
            final String id = UUID.randomUUID().toString();
            if (polygons == null) {
                polygons = new Hashtable<>();
            }
            //压入点列表
            List<MapPos> posList = new ArrayList<>();
            posList.addAll(m_pointList);
            //压入点vector
            List<Point> points = new ArrayList<>();
            for (Point p : m_points) {
                p.setMetaDataElement("key_polygon_id", new Variant(id));
            }

            points.addAll(m_points);
            //压入line集合
            List<Line> ls = new ArrayList<>();
            for (Line l : m_lines) {
                l.setMetaDataElement("key_polygon_id", new Variant(id));

            }
            ls.addAll(m_lines);
            //压入距离标注集合
            List<Text> texts_dist = new ArrayList<>();
            for (Text t : m_texts_dist) {
                t.setMetaDataElement("key_polygon_id", new Variant(id));

            }
            texts_dist.addAll(m_texts_dist);
            List<Text> texts_angle = new ArrayList<>();
            for (Text t : m_texts_angle) {
                t.setMetaDataElement("key_polygon_id", new Variant(id));
            }
            texts_angle.addAll(m_texts_angle);
            Text area_text = getAreaTextOverlay(posList);

            //压入面
            Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);
            Marker delIcon = addPolygonDeleteIv();
            delIcon.setMetaDataElement("key_polygon_delete_id", new Variant(id));
            //压入面，生成对象
            if (polygon != null) {
                polygon.setMetaDataElement("key_polygon_id", new Variant(id));//id不可随意修改
            }
            GWMultiPolygon polygon1 = new GWMultiPolygon(id, mShapeType, polygon, ls, texts_dist, texts_angle, points, area_text, posList, delIcon);
            polygons.put(id, polygon1);

            //删除之前的矢量信息
            if (m_tps_point != null) {
                for (Text point : m_tps_point) {
                    m_vdsLine.remove(point);
                }
            }
            // The in-progress polygon and area text are replaced by the saved polygon, its area
            // text and its delete marker.
            m_vdsPolygon.remove(m_polygon);
            m_vdsPolygon.remove(m_text_area);
            m_vdsPolygon.add(polygon);
            m_vdsPolygon.add(area_text);
            m_vdsPolygon.add(delIcon);
            // Every working list is emptied and the current polygon references are nulled, so the
            // next drawing starts from zero.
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
     * 将图斑范围转为WKT保存，并刷新上一级界面
     */
    private void saveWKT(List<MapPos> posList) {
        // listResult is the caller's list itself, not a copy, so the size check reads the list
        // after toAreaMapPos has run.
        List<MapPos> listResult = posList;
        Spatialcalculate.toAreaMapPos(listResult);
        // A result with fewer than three points saves nothing and leaves the screen open.
        if (listResult.size() < 3) return;


        //构造坐标数组
        Coordinate[] cd;
        // One extra slot closes the ring: 4 vertices give 5 coordinates, with cd[4] set to cd[0],
        // because JTS rejects an open LinearRing.
        int nPointCount = listResult.size() + 1;
        cd = new Coordinate[nPointCount];
        //填入坐标点，地理系点的xy值
        for (int i = 0; i < listResult.size(); i++) {
            cd[i] = new Coordinate(listResult.get(i).getX(), listResult.get(i).getY());
        }
        //收尾回环（最后一个点等于第一个点）
        cd[cd.length - 1] = cd[0];

        //构造多边形
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing ls = geometryFactory.createLinearRing(cd);
        Geometry polygon = geometryFactory.createPolygon(ls, null);
        // The WKT goes both into tuBanKeyValue and into the task field with the same name, either
        // f_shape1 or f_shape.
        if (isShape1) {
            //转换为WKT形式
            tuBanKeyValue.put("f_shape1", polygon.toText());
            for (TaskField item :configTaskTuban.getTaskFields()) {
                if(item.f_fieldname.equals("f_shape1")){
                    item.setValue(polygon.toText()) ;
                    break;
                }
            }
        }else{
            tuBanKeyValue.put("f_shape", polygon.toText());
            for (TaskField item :configTaskTuban.getTaskFields()) {
                if(item.f_fieldname.equals("f_shape")){
                    item.setValue(polygon.toText()) ;
                    break;
                }
            }
        }



        // The f_shape1 path only refreshes the new-detail screen and writes nothing to the
        // database here.
        if (isShape1) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(polygon.toText(),xzqdmBuf.toString(),xzqmcBuf.toString(),"");
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
        } else {
            // A failed update shows a toast and returns before the detail refresh and
            // backBtnClick, so the user stays on this screen.
            if (!dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                Toast.makeText(mContext, "地块范围保存失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
            mUiMgr.getSnapDetailMgr().refreshLayerDatas(polygon.toText());
            mUiMgr.getSnapDetailMgr().refreshNavIcon();
        }

        // Runs only after a successful save or on the f_shape1 path.
        backBtnClick();


    }

}
