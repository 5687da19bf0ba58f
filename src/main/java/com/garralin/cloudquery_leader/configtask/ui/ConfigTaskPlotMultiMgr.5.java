/*
 * Runs an interactive polygon-sketching tool on a map. The vertices being drawn live in
 * m_pointList as longitude/latitude positions and are mirrored by Point, Line and Text elements
 * spread over three vector data sources: vertices, edges with their labels, and the fill with its
 * area label. savePolygon freezes the current sketch into the polygons map under a random UUID,
 * and refreashGWMultiPolygons repaints every saved shape after the data sources are cleared.
 * movePoint nudges one selected vertex, either in the sketch or in a saved shape, and puts the old
 * position back when WyjzUtil rejects the new shape; revoke drops the last vertex.
 * saveGalleryAndRefresh writes the edited record by f_id and refreshes a detail screen.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.util.Log;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ConfigTaskPlotMultiMgr extends BaseUIMgr {

    //绘制面
    private Polygon m_polygon = null;
    //绘制的标号
    private Text m_text = null;

    //记录鼠标触摸的点位置
    private MapPos selectMapPos;
    /**
     * Map element that highlights the selected vertex; each nudge replaces it with a new Point
     * rather than moving it.
     */
    private Point selectPoint;

    /**
     * Style given only to the selected vertex, both in movePoint and when a saved polygon is
     * repainted.
     */
    private PointStyle selectPointStyle;

    /**
     * Index into whichever vertex list POINTIN names; -1 means nothing is selected, which makes
     * movePoint show a hint and return.
     */
    private int selectIndex = -1;

    /**
     * POINTIN holds one of these two codes to say where the selected vertex lives: in a saved
     * polygon found through polygonKey, or in the sketch list m_pointList.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private int POINTIN = DEFAULT;

    /**
     * Saved shapes keyed by the UUID string made in savePolygon; created lazily as a Hashtable, so
     * null keys or values would throw.
     */
    private Map<String, GWMultiPolygon> polygons;

    /**
     * Key of the saved polygon whose vertex is selected; refreashGWMultiPolgyon compares the map
     * entry for it by reference to decide which shape gets the selected style.
     */
    private String polygonKey;

    /**
     * Chooses whether the old geometry read in saveGalleryAndRefresh comes from f_shape1 or from
     * f_shape.
     */
    private boolean isShape1;

    ConfigTaskDataManager dataManager;
    ConfigTaskInfo taskInfo;
    /**
     * Only the value 3 matters here: revoke then treats the sketch as a closed polygon with a
     * closing edge, a fill and the saved shapes.
     */
    int mType = 1;
    //用于显示各种点
    public LocalVectorDataSource m_vdsPoint = null;
    /**
     * Edges and their length labels for both the sketch and saved shapes.
     */
    public LocalVectorDataSource m_vdsLine = null;
    /**
     * Fills, area labels and delete markers; revoke clears it only when mType is 3.
     */
    private LocalVectorDataSource m_vdsPolygon = null;


    /**
     * Sketch vertices in drawing order, kept index-aligned with m_points, since movePoint replaces
     * the entry at selectIndex in both.
     */
    ArrayList<MapPos> m_pointList = null;//记录触摸的各个点

    //绘制多边形
    private ArrayList<Line> m_lines = null;
    /**
     * Edge labels, added alongside m_lines so each label sits at the same index as its edge.
     */
    private ArrayList<Text> m_texts = null;


    private ArrayList<Point> m_points = null;

    /**
     * pointStyle marks ordinary vertices and lastPointStyle marks the final vertex of a list.
     */
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;

    /**
     * Written to the log when the database update in saveGalleryAndRefresh fails.
     */
    StringBuffer strErr = new StringBuffer();

    private Projection m_proj;

    /**
     * Field values of the record being edited: f_id selects the row to update, and f_shape or
     * f_shape1 supplies the geometry from before the edit.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    /**
     * These three buffers are passed as strings to refreshLayerDatas after a successful save.
     */
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();




    /**
     * Nudges the selected vertex one fixed step; type 1 to 4 is up, down, left, right, and any
     * other type leaves the position unchanged. Needs a vertex to be selected first.
     */
    private void movePoint(int type){
        if(selectIndex==-1||selectMapPos==null||selectPoint==null){
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext,"选中勾绘点进行调整");
                }
            });
            return;
        }

        // z is kept so the rebuilt position keeps the vertex's third coordinate; only x or y
        // changes.
        double x = selectMapPos.getX();
        double y = selectMapPos.getY();
        double z = selectMapPos.getZ();
        // Step size handed to the NewCloudMgr helpers, which turn it into a latitude or longitude
        // offset.
        double distance = 0.1;
        switch (type){
            case 1://上
                // The longitude step is computed from the current latitude, while the latitude step
                // uses only the distance.
                y = selectMapPos.getY() + NewCloudMgr.getMoveLat(distance);
                break;
            case 2://下
                y = selectMapPos.getY() - NewCloudMgr.getMoveLat(distance);
                break;
            case 3://左
                x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY() , distance);
                break;
            case 4://右
                x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY() , distance);
                break;
        }


        // Sketch branch: the new position is swapped in at the same index so order and size stay
        // the same, and the shape is checked before anything on the map changes.
        if(POINTIN==POINT_IN_POINTLIST){
            MapPos mapPos = new MapPos(x, y, z);
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex,mapPos);
            if(WyjzUtil.checkPolygonLegal(m_pointList)){
                selectMapPos = mapPos;
            }else{
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                    }
                });
                // The rejected position is replaced by the saved selectMapPos, and the method
                // returns with the map untouched.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex,selectMapPos);
                return;
            }

            // The fill and area label are taken off the polygon source so they can be rebuilt from
            // the edited list below.
            if (m_polygon != null) {
                m_vdsPolygon.remove(m_polygon);
            }

            if(m_text!=null){
                m_vdsPolygon.remove(m_text);
            }


            // Every edge and label is removed, not just the two touching the moved vertex, because
            // all of them are rebuilt from scratch.
            if (m_lines != null && m_lines.size() > 0) {
                for (Line l : m_lines) {
                    m_vdsLine.remove(l);
                }
            }

            if (m_texts != null && m_texts.size() > 0) {
                for (Text t : m_texts) {
                    m_vdsLine.remove(t);
                }
            }

            // The highlighted Point is replaced at the same index of m_points, so it stays aligned
            // with m_pointList.
            m_vdsPoint.remove(selectPoint);
            m_points.remove(selectIndex);
            MapPos pos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
            selectPoint = new Point(pos, selectPointStyle);
            m_vdsPoint.add(selectPoint);
            m_points.add(selectIndex,selectPoint);

            // Open edges join neighbours in order. With 4 vertices this makes edges 0-1, 1-2 and
            // 2-3, and the block below adds the closing edge 0-3, giving 4 lines and 4 labels.
            if (m_pointList.size() >= 2) {
                m_lines.clear();
                m_texts.clear();
                for (int i = 0; i < m_pointList.size() - 1; i++) {
                    Line line = MapUtil.getLine(m_proj, m_pointList.get(i), m_pointList.get(i + 1), lineStyle);
                    Text text = getText(m_pointList.get(i), m_pointList.get(i + 1));
                    // When the current map type equals 3, edges are attached to the terrain;
                    // otherwise they are not.
                    if (((MainActivity) mContext).getCurMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    m_lines.add(line);
                    m_texts.add(text);
                    m_vdsLine.add(line);
                    m_vdsLine.add(text);
                }
            }
            if (m_pointList.size() >= 3) {
                Line line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                Text text = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
                m_vdsLine.add(line);
                m_vdsLine.add(text);
            }
            // A fill needs at least three vertices; with fewer, only points and edges are shown.
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                this.addTextOverlay();
            }

        }else if(POINTIN == POINT_IN_POLYGONS){

            // Saved-polygon branch: the list returned by getPosList is edited in place at
            // selectIndex and checked the same way as the sketch.
            MapPos mapPos = new MapPos(x, y, z);
            GWMultiPolygon gwMultiPolygon = polygons.get(polygonKey);
            if(gwMultiPolygon==null)return;
            List<MapPos> polygonMapPoints = gwMultiPolygon.getPosList();
            polygonMapPoints.remove(selectIndex);
            polygonMapPoints.add(selectIndex,mapPos);
            if(WyjzUtil.checkPolygonLegal(polygonMapPoints)){
                // Every display element of this shape is taken off the map before the rebuild. The
                // delete marker is put back unchanged, after the new fill and area label.
                m_vdsPolygon.remove(gwMultiPolygon.getDelelteMarker());

                m_vdsPolygon.remove(gwMultiPolygon.getPolygon());
                m_vdsPolygon.remove(gwMultiPolygon.getAreaTx());

                List<Line> lines = gwMultiPolygon.getLines();
                for(Line l : lines){
                    m_vdsLine.remove(l);
                }
                for(Text t : gwMultiPolygon.getTexts()){
                    m_vdsLine.remove(t);
                }

                selectMapPos = mapPos;

                m_vdsPoint.remove(selectPoint);
                List<Point> polygonPoints = gwMultiPolygon.getPoints();
                polygonPoints.remove(selectIndex);
                MapPos pos = PubDef.getPosOnMapFrom84(m_proj, selectMapPos);
                selectPoint = new Point(pos, selectPointStyle);
                m_vdsPoint.add(selectPoint);
                polygonPoints.add(selectIndex,selectPoint);


                // The fill and area label are rebuilt from the edited positions and written back
                // into the shape's public fields so later repaints use them.
                gwMultiPolygon.polygon = MapUtil.getPolygon(m_proj, gwMultiPolygon.getPosList(), polygonStyle);
                gwMultiPolygon.areaTx = this.getTextOverlay(gwMultiPolygon.getPosList());

                m_vdsPolygon.add(gwMultiPolygon.getPolygon());
                m_vdsPolygon.add(gwMultiPolygon.getAreaTx());
                m_vdsPolygon.add(gwMultiPolygon.getDelelteMarker());

                List<Line> polygonLines = new ArrayList<>();
                List<Text> polygonTexts = new ArrayList<>();
                // When a saved polygon is moved, its edges are rebuilt without a closing edge.
                if (gwMultiPolygon.getPosList().size() >= 2) {
                    for (int i = 0; i < gwMultiPolygon.getPosList().size() - 1; i++) {
                        Line line = MapUtil.getLine(m_proj, gwMultiPolygon.getPosList().get(i), gwMultiPolygon.getPosList().get(i + 1), lineStyle);
                        polygonTexts.add(getText(gwMultiPolygon.getPosList().get(i), gwMultiPolygon.getPosList().get(i + 1)));
                        if (((MainActivity) mContext).getCurMapType() == 3) {
                            line.attachTerrain(true);
                        } else {
                            line.attachTerrain(false);
                        }
                        polygonLines.add(line);
                    }
                }
                gwMultiPolygon.lines = polygonLines;
                gwMultiPolygon.texts = polygonTexts;
                for (Line l : gwMultiPolygon.getLines()) {
                    m_vdsLine.add(l);
                }
                for (Text t : gwMultiPolygon.getTexts()) {
                    m_vdsLine.add(t);
                }

            }else{
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext,"绘制的多边形不合法");
                    }
                });
                // On rejection the old position is restored in the shape's own list; no element
                // has been removed yet, so the display stays as it was.
                polygonMapPoints.remove(selectIndex);
                polygonMapPoints.add(selectIndex,selectMapPos);
                return;
            }

        }
    }



    //重绘多边形
    private void refreashGWMultiPolgyon(GWMultiPolygon gwMultiPolygon) {
        // Builds a fresh fill, area label, edges, labels and vertex points from the shape's
        // positions, stores them in its fields and adds them to the data sources. Old elements are
        // not removed, so callers clear the sources first. This shape is drawn without a closing
        // edge.
        if(gwMultiPolygon==null)return;
        gwMultiPolygon.polygon = MapUtil.getPolygon(m_proj, gwMultiPolygon.getPosList(), polygonStyle);
        gwMultiPolygon.areaTx = this.getTextOverlay(gwMultiPolygon.getPosList());

        m_vdsPolygon.add(gwMultiPolygon.getPolygon());
        m_vdsPolygon.add(gwMultiPolygon.getAreaTx());
        m_vdsPolygon.add(gwMultiPolygon.getDelelteMarker());

        List<Line> lines = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        List<MapPos> posList = gwMultiPolygon.getPosList();
        if (posList.size() >= 2) {
            for (int i = 0; i < posList.size() - 1; i++) {
                Line line = MapUtil.getLine(m_proj, posList.get(i), posList.get(i + 1), lineStyle);
                Text text = getText(posList.get(i), posList.get(i + 1));
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                lines.add(line);
                texts.add(text);
            }
        }
        gwMultiPolygon.lines = lines;
        gwMultiPolygon.texts = texts;

        for (Line l : gwMultiPolygon.getLines()) {
            m_vdsLine.add(l);
        }

        for (Text t : gwMultiPolygon.getTexts()) {
            m_vdsLine.add(t);
        }

        // Vertex styles: the selected vertex gets selectPointStyle only when this shape is the
        // selected one, the final vertex gets lastPointStyle, and the rest get pointStyle. With 4
        // vertices and selectIndex 1 in this shape, the styles are normal, selected, normal, last.
        // If selectIndex is 3, the selected style wins over the last.
        List<Point> points = new ArrayList<>();
        for (int i =0;i< posList.size();i++) {
            if (POINTIN==POINT_IN_POLYGONS&&polygons.get(polygonKey)==gwMultiPolygon){
                if(selectIndex==i){
                    Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), selectPointStyle);
                    points.add(point);
                }else {
                    Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), i == posList.size() - 1 ? lastPointStyle : pointStyle);
                    points.add(point);
                }
            }else{
                Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), i == posList.size() - 1 ? lastPointStyle : pointStyle);
                points.add(point);
            }

        }
        gwMultiPolygon.points = points;
        for (Point p : gwMultiPolygon.getPoints()) {
            m_vdsPoint.add(p);
        }
    }


    /**
     * Repaints every saved shape in key order, which a Hashtable leaves unspecified; a null map is
     * ignored.
     */
    private void refreashGWMultiPolygons(Map<String,GWMultiPolygon> polygonMap) {
        if(polygonMap==null)return;
        Set<String> polygonKeys = polygonMap.keySet();
        for (String key : polygonKeys) {
            GWMultiPolygon gwMultiPolygon = polygonMap.get(key);
            refreashGWMultiPolgyon(gwMultiPolygon);
        }
    }




    //撤回绘制点
    private void revoke() {
        // Drops the last vertex, then its Point, and changeNormalPointToLast restyles what is now
        // the final vertex.
        if (m_pointList != null && m_pointList.size() > 0) {
            m_pointList.remove(m_pointList.size() - 1);
        }

        if(m_points!=null&&m_points.size()>0){
            m_vdsPoint.remove(m_points.get(m_points.size() - 1));
            m_points.remove(m_points.size() - 1);
            changeNormalPointToLast();
        }

        if (m_lines != null && m_lines.size() > 0) {
            m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        // For a closed polygon, a second line is removed, taking out both the closing edge and the
        // last open edge when the closing edge is last, as movePoint builds it. With 5 vertices
        // and 5 lines, undo leaves 4 vertices and 3 lines, and the block below adds closing edge
        // 0-3 for 4 lines.
        if (mType == 3) {
            if (m_lines != null && m_lines.size() > 0) {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }
        }

        if (m_texts != null && m_texts.size() > 0) {
            m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }
        if (mType == 3) {
            if (m_texts != null && m_texts.size() > 0) {
                m_vdsLine.remove(m_texts.get(m_texts.size() - 1));
                m_texts.remove(m_texts.size() - 1);
            }
        }


        if (mType == 3) {
            //首尾两点重新连线
            if (m_pointList != null && m_pointList.size() > 2) {
                MapPos start = m_pointList.get(0);
                MapPos end = m_pointList.get(m_pointList.size() - 1);
                Line line = MapUtil.getLine(m_proj, start, end, lineStyle);
                Text text = getText(start, end);
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add(line);
                m_texts.add(text);
            }
            m_vdsPolygon.clear();
        }
        // Both sources are cleared and repainted from the working lists. When mType is 3, the
        // saved shapes are repainted too, since clearing erased them.
        m_vdsLine.clear();
        m_vdsPoint.clear();
        if (mType == 3) {
            refreashGWMultiPolygons(polygons);
        }
        for (Point p : m_points) {
            m_vdsPoint.add(p);
        }
        for (Line l : m_lines) {
            m_vdsLine.add(l);
        }

        for (Text t : m_texts) {
            m_vdsLine.add(t);
        }
        if (mType == 3) {
            //绘制多边形
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                this.addTextOverlay();
            }
        }
    }

    private void saveGalleryAndRefresh(ConfigTaskTuban tuban){
        List<TaskField> taskFields = tuban.getTaskFields();
        String[] whereArgs;
        String oldWKT;
        // Only the first field named f_requestid is blanked before the record is written.
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        // The geometry from before the edit is read from tuBanKeyValue before the update, so the
        // layer refresh can locate the old shape.
        oldWKT = isShape1?tuBanKeyValue.get("f_shape1"):tuBanKeyValue.get("f_shape");
        whereArgs = new String[]{tuBanKeyValue.get("f_id")};
        // A failed update is logged and shown, and the screen stays open without refreshing.
        if(!dataManager.updateData(tuban, " f_id = ?", whereArgs)){
            Log.e("haha", "accept: " + strErr);
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext,"保存失败");
                }
            });
            return;
        }
        // On success, whichever detail screen taskInfo.isUseNewDetail selects reloads its layer,
        // navigation icon and cloud icon, and backBtnClick then closes this screen.
        if(taskInfo.isUseNewDetail()) {
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(oldWKT,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanNewDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskTubanNewDetailMgr().resetCloudIcon();
        }
        else {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(oldWKT,xzqdmBuf.toString(),xzqmcBuf.toString(),xzqdmSysBuf.toString());
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
            mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
        }
        backBtnClick();
    }




    //保存绘制的多边形
    private void savePolygon() {
        // Positions are copied with only x and y, so the saved shape does not depend on
        // m_pointList, which is cleared below, and drops any z value.
        List<MapPos> copyMapPos = new ArrayList<>();
        for(MapPos mapPos : m_pointList){
            MapPos mapPoss = new MapPos(mapPos.getX(), mapPos.getY());
            copyMapPos.add(mapPoss);
        }

        Polygon polygon = MapUtil.getPolygon(m_proj, copyMapPos, polygonStyle);

        if (polygons == null) {
            polygons = new Hashtable<>();
        }

        // The element lists are copied into new lists so that clearing m_lines, m_texts and
        // m_points below does not empty the saved shape; the elements themselves are shared.
        List<Line> lines = new ArrayList<>();
        for (Line l : m_lines) {
            lines.add(l);
        }

        List<Text> texts = new ArrayList<>();
        for (Text text : m_texts) {
            texts.add(text);
        }

        List<Point> points = new ArrayList<>();
        for (Point p : m_points) {
            points.add(p);
        }
        Text areaTx = this.getTextOverlay(copyMapPos);
        // The same UUID is both the map key and the delete marker's ID metadata, which links a
        // marker back to its entry in polygons.
        String guid = UUID.randomUUID().toString();
        Marker delelteMarker = this.addPolygonDeleteIv();
        delelteMarker.setMetaDataElement("ID",new Variant(guid));
        GWMultiPolygon gwMultiPolygon = new GWMultiPolygon(guid,polygon, lines, texts, points,areaTx,copyMapPos,delelteMarker);

        polygons.put(guid, gwMultiPolygon);
        // All sources and working lists are emptied, and the saved shapes, including the new one,
        // are repainted. The repaint replaces the copied edges and points with freshly built ones.
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        refreashGWMultiPolygons(polygons);
    }


}
