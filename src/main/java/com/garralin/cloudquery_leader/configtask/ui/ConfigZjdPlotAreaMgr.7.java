/*
 * Lets the user tap out one or more land plot rings on a map, keeps the points, edge lines and
 * edge texts in lists that mirror three vector data sources, and turns the result into WKT task
 * fields. revoke and savePolygon keep the lists and the drawn map in step by clearing the sources
 * and re-adding from the lists, and finished rings are stored under random UUID keys.
 * saveWKTAndSendCloud merges the current ring with the stored ones, writes both a GCJ-02 and a
 * WGS84 text, and then either starts a cloud query or saves locally and advances the step counter.
 * refreshStepView shows the controls for steps 1 to 3, and a broadcast receiver passes signature
 * results to the info popup.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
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
import com.vividsolutions.jts.geom.MultiPolygon;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// Handles the plot-area drawing flow: step views, point and line revocation, saving polygons and WKT shapes.
public class ConfigZjdPlotAreaMgr extends BaseUIMgr {

    /**
     * Vertex markers go into m_vdsPoint; edge lines, edge texts and the per-point texts in m_tps
     * all share m_vdsLine.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Positions of the ring being drawn, in drawing order; the first and last are joined by the
     * closing edge.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * revoke pops the last two entries and then appends a closing edge from the first to the new
     * last point, so after an undo that leaves three or more points the list ends with that
     * closing edge.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    /**
     * One text per point, popped together with its point in revoke.
     */
    private ArrayList<Text> m_tps = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Projection m_proj;
    private PolygonStyle polygonStyle;
    private LineStyle lineStyle;
    private Button plot_area_back_step;
    private Button plot_area_next_step;
    private ImageView new_plot_point_center_iv;
    private ImageView iv_adjust;
    private ImageView plotAreaIvLayer;
    private LinearLayout plotAreaOperate;
    private TextView plotAreaTipTv;
    private View plotAreaTipStep2Tv;
    /**
     * Finished rings keyed by a UUID string; the same UUID is stored as "ID" metadata on each
     * ring's delete marker, so the marker can be matched back to its entry.
     */
    private Map<String, GWMultiPolygon> polygons;

    /**
     * Current step of the flow; refreshStepView reacts only to 1, 2 and 3, and saveWKTAndSendCloud
     * moves it forward until it equals needStep.
     */
    private int step = 1;
    private SignResultReciver signResultReciver;

    /**
     * Region code, region name and system code texts, passed unchanged to the detail manager
     * whenever its layers are refreshed.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();

    /**
     * Picks f_shape1 or f_shape by isShape1, passes it with f_lon and f_lat (0.0 given as the
     * default for each) and the three region buffers to the detail manager, then refreshes its nav
     * and cloud icons.
     */
    private void refreshShape() {
        String shape = tuBanKeyValue.get(isShape1 ? "f_shape1" : "f_shape");
        mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0), shape, xzqdmBuf.toString(),
                xzqmcBuf.toString(), xzqdmSysBuf.toString());
        mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
    }

    /**
     * Pairs with SignResultReciver below, which only acts on intents for the
     * "com.leader.sign_result" action.
     */
    private void registReciver(){
        signResultReciver = new SignResultReciver();
        IntentFilter intentFilter = new IntentFilter("com.leader.sign_result");
        // The receiver is registered as not exported, so only this app's own broadcasts reach
        // it. Below API 33 ContextCompat does this with the app's own signature permission.
        ContextCompat.registerReceiver(mContext, signResultReciver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Undoes the newest point and rebuilds every drawn element from the lists.
     */
    private void revoke() {

        // The position is dropped first so the closing edge built further down already uses the
        // new last point.
        if(m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }
        if(m_points != null && m_points.size() > 0) {
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            changeNormalPointToLast();
        }

        if(m_tps != null && m_tps.size() > 0) {
            m_vdsLine.remove(m_tps.get(m_tps.size() - 1));
            m_tps.remove(m_tps.size() - 1);
        }
        //移除线
        if(m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }

        //移除线
        if(m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }

        //移除边文本
        if(m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }

        //移除边文本
        if(m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }

        // A closing edge only makes sense with three or more points left; with two points only the
        // single edge AB stays drawn.
        if(m_pointList != null && m_pointList.size() > 2) {
            //加闭合线
            MapPos mpShow1 = m_pointList.get(0);
            MapPos mpShow2 = m_pointList.get(m_pointList.size()-1);
            VectorElement line = MapUtil.getLine(m_proj, mpShow1, mpShow2, lineStyle);
            Text t = getText(mpShow1,mpShow2);
            // Map type 3 drapes the new closing line on terrain, otherwise it lies flat.
            if(((MainActivity) mContext).getCurMapType() == 3) {
                line.attachTerrain(true);
            }else {
                line.attachTerrain(false);
            }
            ((ArrayList) m_lines).add(line);
            m_texts.add(t);
        }

        // All three sources are emptied and refilled from the lists, with the saved rings redrawn
        // first, so nothing removed above can stay visible.
        m_vdsPolygon.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();

        refreashGWMultiPolygons(polygons);
        for (Point p : m_points) {
            m_vdsPoint.add(p);
        }
        for(Line line : m_lines) {
            m_vdsLine.add(line);
        }
        for(Text t : m_texts) {
            m_vdsLine.add(t);
        }
        for(Text t : m_tps) {
            m_vdsLine.add(t);
        }

        // A fill polygon and its text overlay are only built for three or more points; with fewer,
        // the polygon source stays empty after the clear above.
        if(m_pointList.size() >= 3) {
            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            if(m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }

            addTextOverlay();
        }
    }
    /**
     * Empties the f_requestid field, then updates the row matched by f_id; returns true only when
     * the update succeeds.
     */
    private boolean saveGalleryAndRefresh(ConfigTaskTuban taskTuban) {
        for(TaskField taskField : taskTuban.getTaskFields()) {
            // Only the first field with this name is changed.
            if(taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        // A failed update is logged and shown, and false is returned.
        if(!dataManager.updateData(taskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
            Log.e("haha", "accept: " + strErr);
            Toast.makeText(mContext, "地块范围保存失败", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }


    StringBuffer strErr = new StringBuffer();

    ConfigTaskDataManager dataManager;

    Map<String, String> tuBanKeyValue = new HashMap<>();

    private boolean hasZs;

    private ConfigTaskTuban configTaskTuban;
    private boolean isShape1;

    private void savePolygon() {
        //保存当前多边形
        List<MapPos> posList = new ArrayList<>();
        // Positions are copied into new MapPos objects because m_pointList is cleared further down
        // and the saved ring must keep its own points.
        for (MapPos pos : m_pointList) {
            posList.add(new MapPos(pos.getX(), pos.getY()));
        }
        Polygon polygon = MapUtil.getPolygon(m_proj, posList, polygonStyle);

        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        // Lines, texts and points are copied into fresh lists for the same reason: the m_ lists
        // are emptied right after the ring is stored.
        List<Line> lines = new ArrayList<>();
        for (Line line : m_lines) {
            lines.add(line);
        }
        List<Text> texts = new ArrayList<>();
        for (Text text : m_texts) {
            texts.add(text);
        }
        List<Point> points = new ArrayList<>();
        for (Point point : m_points) {
            points.add(point);
        }

        Text textOverlay = getTextOverlay(posList);
        // A random UUID is the map key and also tags the delete marker, so each saved ring has its
        // own entry.
        String uuid = UUID.randomUUID().toString();
        Marker iconMarker = addPolygonDeleteIv();
        iconMarker.setMetaDataElement("ID", new Variant(uuid));
        polygons.put(uuid, new GWMultiPolygon(uuid, polygon, lines, texts, points, textOverlay, posList, iconMarker));

        // All working lists and sources are cleared so the next ring starts from no points, and
        // only the saved rings are drawn again.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_tps.clear();

        refreashGWMultiPolygons(polygons);
    }

    private int needStep;

    /**
     * Builds a single polygon from the positions, stores its WKT under f_shape1 or f_shape, and
     * returns to the previous screen after a successful save.
     */
    private void saveWKT(List<MapPos> mapPos){

        Spatialcalculate.toAreaMapPos(mapPos);

        // An empty list returns before any field or view is touched.
        if(mapPos.size()==0){
            return;
        }
        // The ring needs one more coordinate than there are positions, because JTS needs the ring
        // closed. Example: positions A, B, C give the coordinates A, B, C, A. With fewer than
        // three positions the ring has under four coordinates, which JTS rejects.
        Coordinate[] coords =new Coordinate[mapPos.size()+1];
        for(int i=0;i< mapPos.size();i++){
            coords[i]=new Coordinate(mapPos.get(i).getX(),mapPos.get(i).getY());
        }

        coords[coords.length-1]=coords[0];//封闭
        GeometryFactory factory = new GeometryFactory();
        Geometry geo = factory.createPolygon(factory.createLinearRing(coords),null);

        // isShape1 decides both the key in tuBanKeyValue and the task field that receive the WKT.
        if(isShape1) {
            tuBanKeyValue.put("f_shape1",  geo.toText());
            for(TaskField taskField : configTaskTuban.getTaskFields()) {
                if(taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geo.toText());
                    break;
                }
            }
        }else {
            tuBanKeyValue.put("f_shape", geo.toText());
            for(TaskField taskField : configTaskTuban.getTaskFields()) {
                if(taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geo.toText());
                    break;
                }
            }
        }
        // The f_shape1 path only refreshes the detail layers. The f_shape path saves the row first
        // and refreshes the snap view only if that save succeeds.
        if(isShape1) {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(geo.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        }else {
            if (dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                mUiMgr.getSnapDetailMgr().refreshLayerDatas(geo.toText());
                mUiMgr.getSnapDetailMgr().refreshNavIcon();
            } else {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                // Returning here on a failed save keeps the user on this screen, because
                // backBtnClick is not reached.
                return;

            }
        }

        backBtnClick();

    }
    /**
     * 保存地块范围wkt
     * @param mapPos
     */
    private void saveWKTAndSendCloud(List<MapPos> mapPos){
        // Builds WKT from the current ring plus all saved rings, fills the shape fields, then
        // sends or saves and moves the step on.
        String gps_wkt;
        String gcj02_wkt;
        GeometryFactory factory = new GeometryFactory();

        // A non-empty mapPos means the ring being drawn counts as one more polygon next to the
        // saved ones.
        if(mapPos.size()!=0) {
            //保存当前多边形
            com.vividsolutions.jts.geom.Polygon geometry = getWktPolygonByPos(mapPos);
            // gcj02_wkt holds the positions as drawn and gps_wkt the converted ones. The names
            // only match when is_gcj02 is true, and the field assignment further down sorts this
            // out.
            gcj02_wkt = geometry.toString();

            List<MapPos> mapPosGps = new ArrayList<>();
            if(mApp.is_gcj02) {//如果当前是gcj02==true, 保存时要解码成WGS84, 否则保存时要编码成gcj02.
                for (MapPos pos : mapPos) {
                    mapPosGps.add(GCJ02Util.gcj02ToGps84(pos));
                }
            }else {
                for (MapPos pos : mapPos) {
                    mapPosGps.add(GCJ02Util.gps84ToGcj02(pos));
                }
            }
            com.vividsolutions.jts.geom.Polygon geoGps = getWktPolygonByPos(mapPosGps);

            if (polygons != null && polygons.size() != 0) {
                // The current ring takes the last slot. Example: two saved rings give arrays of
                // length 3, with the saved rings at 0 and 1 and the current ring at 2. The saved
                // rings follow the map's key order, not the order they were drawn in.
                int len = polygons.size() + 1;
                com.vividsolutions.jts.geom.Polygon[] geometries = new com.vividsolutions.jts.geom.Polygon[len];
                com.vividsolutions.jts.geom.Polygon[] geometriesGps = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int i = 0;
                for (String key : polygons.keySet()) {

                    GWMultiPolygon gWMultiPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon tmp = getWktPolygonByPos(gWMultiPolygon.getPosList());
                    geometries[i] = tmp;

                    List<MapPos> mapPosgps = new ArrayList<>();
                    if(mApp.is_gcj02) {//如果当前是gcj02==true, 保存时要解码成WGS84, 否则保存时要编码成gcj02.
                        for (MapPos pos : gWMultiPolygon.getPosList()) {
                            mapPosgps.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                    }else {
                        for (MapPos pos : gWMultiPolygon.getPosList()) {
                            mapPosgps.add(GCJ02Util.gps84ToGcj02(pos));
                        }
                    }

                    com.vividsolutions.jts.geom.Polygon tmpGps = getWktPolygonByPos(mapPosgps);
                    geometriesGps[i++] = tmpGps;
                }
                geometries[len - 1] = geometry;
                MultiPolygon multiPolygon = factory.createMultiPolygon(geometries);
                gcj02_wkt = multiPolygon.toString();
                geometriesGps[len - 1] = geoGps;
                MultiPolygon multiPolygonGps = factory.createMultiPolygon(geometriesGps);
                gps_wkt = multiPolygonGps.toString();
            }else {
                // With nothing saved, both outputs stay plain POLYGON texts of the current ring.
                gps_wkt = geoGps.toString();
            }
        }else {
            // With no current ring, a single saved ring gives plain POLYGON texts; otherwise every
            // saved ring goes into a MULTIPOLYGON.
            if(polygons.size() == 1) {
                String key = null;
                for(String k : polygons.keySet()) {
                    key = k;
                    break;
                }
                GWMultiPolygon gwMultiPolygon = polygons.get(key);
                Geometry geometry = getWktPolygonByPos(gwMultiPolygon.getPosList());
                gcj02_wkt = geometry.toString();

                List<MapPos> posListGps = new ArrayList<>();
                if(mApp.is_gcj02) {//如果当前是gcj02==true, 保存时要解码成WGS84, 否则保存时要编码成gcj02.
                    for (MapPos pos : gwMultiPolygon.getPosList()) {
                        posListGps.add(GCJ02Util.gcj02ToGps84(pos));
                    }
                }else {
                    for (MapPos pos : gwMultiPolygon.getPosList()) {
                        posListGps.add(GCJ02Util.gps84ToGcj02(pos));
                    }
                }
                Geometry g = getWktPolygonByPos(posListGps);
                gps_wkt = g.toString();
            }else {
                com.vividsolutions.jts.geom.Polygon[] geometries = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] geometriesGps = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int i = 0;
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gWMultiPolygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(gWMultiPolygon.getPosList());
                    geometries[i] = polygon;

                    List<MapPos> mapPosListGps = new ArrayList<>();
                    if(mApp.is_gcj02) {//如果当前是gcj02==true, 保存时要解码成WGS84, 否则保存时要编码成gcj02.
                        for (MapPos pos : gWMultiPolygon.getPosList()) {
                            mapPosListGps.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                    }else {
                        for (MapPos pos : gWMultiPolygon.getPosList()) {
                            mapPosListGps.add(GCJ02Util.gps84ToGcj02(pos));
                        }
                    }
                    com.vividsolutions.jts.geom.Polygon polygonGps = getWktPolygonByPos(mapPosListGps);
                    geometriesGps[i++] = polygonGps;
                }
                MultiPolygon multiPolygon = factory.createMultiPolygon(geometries);
                gcj02_wkt = multiPolygon.toString();
                MultiPolygon multiPolygonGps = factory.createMultiPolygon(geometriesGps);
                gps_wkt = multiPolygonGps.toString();
            }
        }

        // In both branches f_shape_g receives the GCJ-02 text and f_shape or f_shape1 the WGS84
        // text. The drawn positions are GCJ-02 only when is_gcj02 is true, so the two strings swap
        // roles between the branches.
        if(mApp.is_gcj02) {
            for(TaskField f : configTaskTuban.getTaskFields()){
                if(f.f_fieldname.equals("f_shape_g")){
                    f.setValue(gcj02_wkt);
                    break;
                }
            }
            // In shape1 mode, f_shape in the map is overwritten too, but only the f_shape1 task
            // field is set.
            if(isShape1) {
                tuBanKeyValue.put("f_shape1", gps_wkt);
                tuBanKeyValue.put("f_shape", gps_wkt);
                for(TaskField taskField : configTaskTuban.getTaskFields()) {
                    if(taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(gps_wkt);
                        break;
                    }
                }
            }else {
                tuBanKeyValue.put("f_shape", gps_wkt);
                for(TaskField taskField : configTaskTuban.getTaskFields()) {
                    if(taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(gps_wkt);
                        break;
                    }
                }
            }
        }else {
            for(TaskField f : configTaskTuban.getTaskFields()){
                if(f.f_fieldname.equals("f_shape_g")){
                    f.setValue(gps_wkt);
                    break;
                }
            }
            if(isShape1) {
                tuBanKeyValue.put("f_shape1", gcj02_wkt);
                tuBanKeyValue.put("f_shape", gcj02_wkt);
                for(TaskField taskField : configTaskTuban.getTaskFields()) {
                    if(taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(gcj02_wkt);
                        break;
                    }
                }
            }else {
                tuBanKeyValue.put("f_shape", gcj02_wkt);
                for(TaskField taskField : configTaskTuban.getTaskFields()) {
                    if(taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(gcj02_wkt);
                        break;
                    }
                }
            }
        }

        // Online and connected, the result goes to sendCloudQuery. Otherwise the row is saved
        // locally, and a failed save stops before the step changes.
        if(mApp.isOnlineLogin() && (ConnectUtil.isNetworkConnected(mContext))) {
            sendCloudQuery();
        }else {
            if(!saveGalleryAndRefresh(configTaskTuban)) {
                return;
            }

            // Reaching needStep ends the flow; any earlier step is incremented and its views are
            // shown.
            if(step == needStep) {
                stepFinish();
            }else {
                step++;
                refreshStepView();
            }

        }
    }


    /**
     * Each case sets the text and visibility of all the step controls; any other step value leaves
     * the views as they are.
     */
    private void refreshStepView() {

        switch (step) {
            case 1:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.GONE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plotAreaOperate.setVisibility(View.GONE);
                // Step 1 shows the centre crosshair and the layer button for placing points, and
                // hides the back button.
                new_plot_point_center_iv.setVisibility(View.VISIBLE);
                iv_adjust.setVisibility(View.GONE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                break;
            case 2:
                plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step2));
                plotAreaTipTv.setVisibility(View.GONE);
                plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                // The next button reads "完成" when step 2 is the final step, and "下一步" when more
                // steps follow.
                if(step == needStep) {
                    plot_area_next_step.setText("完成");
                }else {
                    plot_area_next_step.setText("下一步");
                }
                plotAreaOperate.setVisibility(View.VISIBLE);
                new_plot_point_center_iv.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.INVISIBLE);
                break;
            case 3:
                // The step 3 tip depends on hasZs, and this step also opens the info popup.
                if(hasZs){
                    plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_zs));
                }else{
                    plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step3_kz));
                }
                plotAreaTipTv.setVisibility(View.VISIBLE);
                plotAreaTipStep2Tv.setVisibility(View.GONE);
                plot_area_back_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setVisibility(View.VISIBLE);
                plot_area_next_step.setText("下一步");
                plotAreaOperate.setVisibility(View.GONE);
                new_plot_point_center_iv.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.GONE);
                plotAreaIvLayer.setVisibility(View.INVISIBLE);

                showInfoPop();
                break;
            default:
                break;
        }


    }

    /**
     * Passes a signature result to the open info popup, keyed by the request code carried in the
     * intent.
     */
    class SignResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A missing REQUESTCODE gives -1, which is ignored; if no popup is open, the
                // result is dropped. The sign text may be null and is passed on unchanged.
                int requestCode = intent.getIntExtra("REQUESTCODE",-1);
                String sign = intent.getStringExtra("sign");
                if(requestCode != -1) {
                    if (infoPop != null) {
                        // 根据requestCode判断是哪个点的签字
                        infoPop.setSign(requestCode, sign);
                    }
                }
            }
        }
    }


}
