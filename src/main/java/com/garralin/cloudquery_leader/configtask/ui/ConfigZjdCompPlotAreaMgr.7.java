/*
 * Builds a polygon on the map vertex by vertex, keeping vertex coordinates in m_pointList and
 * mirroring them as vector elements: vertex markers in m_vdsPoint; edges plus distance, number and
 * angle labels in m_vdsLine; the filled polygon and its area label in m_vdsPolygon. Both clickMap
 * overloads act only while step is 2. Each may reject a point that isNewPosLegal flags against
 * polygons, then appends it, validates the ring with WyjzUtil.checkPolygonLegal and rolls back on
 * failure. On success the closing edge, the latest angle labels and the polygon are torn down and
 * rebuilt, while earlier edges stay. The five-argument overload lets supplied lengths and one
 * angle override computed ones.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.util.Log;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Each element list below is kept in step with its data source: an element added to a list is also
 * added to the data source, and each trim removes it from both, so the lists act as handles for
 * later removal.
 */
public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
    /**
     * Set only when checkPolygonLegal rejects the latest vertex; cleared at the start of every
     * click handled while step is 2, so it reports just the last attempt.
     */
    private boolean isIllegal;
    /**
     * Set when isNewPosLegal fails against one of polygons; reset together with isIllegal on each
     * handled click.
     */
    private boolean isCover;
    public LocalVectorDataSource m_vdsPoint = null; //点
    /**
     * Receives edges, distance labels, vertex number labels and angle labels, not only lines.
     */
    public LocalVectorDataSource m_vdsLine = null; //线
    /**
     * Holds the current polygon and its area label; both are replaced on every accepted vertex
     * once there are at least three.
     */
    private LocalVectorDataSource m_vdsPolygon = null; //面

    /**
     * Projection used to turn stored vertex positions into map positions for the drawn elements.
     */
    private Projection m_proj;
    /**
     * Accepted vertices in click order, rounded to seven decimals and kept unprojected, the form
     * passed to MapPos84ToGeoPoint and to the EPSG4326 angle calls.
     */
    private ArrayList<MapPos> m_pointList = null; //顶点坐标
    /**
     * Edges in order: entry i runs from vertex i to i+1, and once three vertices exist the last
     * entry is the closing edge from the final vertex back to vertex 0.
     */
    private ArrayList<Line> m_lines = null; //点之间的线
    /**
     * Distance labels, ordered and trimmed exactly like m_lines.
     */
    private ArrayList<Text> m_texts_dist = null; //距离文字
    private ArrayList<Text> m_tps_point = null; //序号文字
    /**
     * Angle labels; after n vertices (n at least 3) it holds n entries, entry i belonging to
     * vertex i.
     */
    private ArrayList<Text> m_texts_angle = null; //角度文字
    private ArrayList<Point> m_points = null; //点

    private Polygon m_polygon = null; //面
    /**
     * Only read and removed in this file, never assigned here.
     */
    private Text m_text_area = null; //面积文字
    private PointStyle lastPointStyle; //点标注
    private LineStyle lineStyle; //线标注
    private PolygonStyle polygonStyle; //面标注
    /**
     * Both clickMap overloads do nothing unless this is 2.
     */
    private int step = 1;
    /**
     * Existing polygons a new vertex is tested against unless isWriteFirst is set; null or empty
     * skips the test.
     */
    private Map<String, GWMultiPolygon> polygons;

    /**
     * Adds one position as the next vertex; isWriteFirst true skips the overlap test. An overlap
     * changes nothing and posts a toast, an invalid ring rolls the vertex back, otherwise edges,
     * labels and the polygon are updated.
     */
    private void clickMap(MapPos mapPos, boolean isWriteFirst){
        if (step != 2) {
            return;
        }


        Log.i("haha", "clickMap: x="+mapPos.getX()+", y="+mapPos.getY());
        // Rounds each coordinate to seven decimals by formatting with the default locale and
        // parsing back, with the raw value passed as the second argument; 113.123456789 becomes
        // 113.1234568.
        double newx = StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f", mapPos.getX()), mapPos.getX());
        double newy = StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f", mapPos.getY()), mapPos.getY());
        MapPos newPoint = new MapPos(newx, newy);

        //要检测是否落入其它多边形内
        isCover=false;isIllegal=false;

        // The overlap test stops at the first polygon that rejects the point, and the early return
        // comes before changeLastPointToNormal, so nothing stored or drawn changes.
        if(!isWriteFirst)
        {
            if (polygons != null && polygons.size()!=0)
            {
                // 遍历查询所有图层
                for ( Map.Entry<String, GWMultiPolygon> entry : polygons.entrySet())
                {
                    GWMultiPolygon mPolygon=entry.getValue();
                    boolean isLegal=isNewPosLegal(newPoint,mPolygon,m_pointList);
                    isCover=!isLegal;
                    if(isCover)break;
                }
                if(isCover)
                {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    return;
                }
            }
        }


        // changeNormalPointToLast on the rejection path below is called after this has already
        // run.
        changeLastPointToNormal();

        // Appended before validation because checkPolygonLegal tests the ring including the new
        // vertex; the rejection branch removes it again.
        m_pointList.add(newPoint);

        // Only the marker uses projected coordinates; m_pointList keeps the rounded unprojected
        // position.
        MapPos mapPos2 = PubDef.getPosOnMapFrom84(m_proj,newPoint);
        Point new_p = new Point(mapPos2, lastPointStyle);

        boolean isLegal=WyjzUtil.checkPolygonLegal(m_pointList);
        if(isLegal){
            //调整点序号
            new_p.setMetaDataElement("key_point_index",new Variant(m_pointList.size()-1));
            m_points.add(new_p);
            m_vdsPoint.add(new_p);

            //绘制点序号
            Text tp = getTextPoint(newPoint,m_pointList.size());
            m_tps_point.add(tp);
            m_vdsLine.add(tp);

            // Once the ring is closed, the last entry is the closing edge to vertex 0; it is
            // dropped here and rebuilt below. Trace: after vertex 3 m_lines is [0-1, 1-2, 2-0]; on
            // vertex 4, 2-0 is removed, then 2-3 and 3-0 are added. With two or fewer entries
            // there is no closing edge yet.
            if (m_lines.size() > 2) //去除右边距离
            {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }

            // Same trimming for the closing edge's distance label, keeping it aligned with
            // m_lines.
            if (m_texts_dist.size() > 2) //去除右边距离文字
            {
                m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
                m_texts_dist.remove(m_texts_dist.size() - 1);
            }

            //绘制左边距离
            if (m_pointList.size() >= 2) {
                //左边线
                MapPos left = m_pointList.get(m_pointList.size() - 2);
                MapPos right = m_pointList.get(m_pointList.size() - 1);
                VectorElement line1 = MapUtil.getLine(m_proj,left, right, lineStyle);
                // The edge index is that of its start vertex, so edge 2-3, added with the fourth
                // vertex, gets index 2.
                line1.setMetaDataElement("key_line_index",new Variant(m_pointList.size()-2));

                line1.setMetaDataElement("key_line_state",new Variant((long) 0));
                // The stored length comes from the two unprojected vertices converted to geo
                // points.
                float comDistance=Spatialcalculate.toMetersComplete(
                        PubDef.MapPos84ToGeoPoint(left),
                        PubDef.MapPos84ToGeoPoint(right)
                );
                line1.setMetaDataElement("key_line_length",new Variant(comDistance));

                // Requires mContext to be a MainActivity; edges are attached to terrain only when
                // its current map type is 3.
                if(((MainActivity)this.mContext).getCurMapType()== 3){
                    line1.attachTerrain(true);
                }
                else{
                    line1.attachTerrain(false);
                }

                //距离文字
                Text distText1 = getDistText(left, right);
                distText1.setMetaDataElement("key_dist_index",new Variant(m_pointList.size()-2));

                m_lines.add(line1);
                m_texts_dist.add(distText1);
                m_vdsLine.add(line1);
                m_vdsLine.add(distText1);
            }

            //1 绘制右边距离
            if (m_pointList.size() > 2) {
                //右边线
                MapPos left = m_pointList.get(m_pointList.size() - 1);
                // The closing edge from the new last vertex back to vertex 0 is indexed by its
                // start vertex, size-1; here it gets no key_line_state or key_line_length.
                MapPos right = m_pointList.get(0);
                VectorElement line2 = MapUtil.getLine(m_proj,left, right, lineStyle);
                line2.setMetaDataElement("key_line_index",new Variant(m_pointList.size()-1));

                if(((MainActivity)this.mContext).getCurMapType()== 3){
                    line2.attachTerrain(true);
                }
                else{
                    line2.attachTerrain(false);
                }

                //距离文字
                Text distText2 = getDistText(left, right);
                distText2.setMetaDataElement("key_dist_index",new Variant(m_pointList.size()-1));

                m_lines.add(line2);
                m_texts_dist.add(distText2);
                m_vdsLine.add(line2);
                m_vdsLine.add(distText2);

                //角度文字
                if (m_pointList.size() > 3) {
                    //去除上一次绘制的末尾两个角度
                    int angleCount = m_texts_angle.size();
                    // Takes the labels at vertices n-3 and n-2 (n being the new vertex count) off
                    // the map; for n=4 those are vertices 1 and 2, which are redrawn below.
                    m_vdsLine.remove(m_texts_angle.get(angleCount - 1));
                    m_vdsLine.remove(m_texts_angle.get(angleCount - 2));
                    // Removing index angleCount-1 before angleCount-2 keeps the second index
                    // pointing at the intended entry.
                    m_texts_angle.remove(angleCount - 1);
                    m_texts_angle.remove(angleCount - 2);
                }

                //画友角，左角
                MapPos before_left = m_pointList.get((m_pointList.size() - 3 + 1) % m_pointList.size());
                // Angles are recomputed at the last three vertices i = n-3, n-2, n-1, passing the
                // points at (i+1)%n and (i+2)%n around vertex i; the modulo wraps past the end, so
                // with n=3 vertex 2 is measured between points 0 and 1. EPSG4326 is passed, not
                // m_proj, matching the unprojected stored points.
                MapPos before_mid = m_pointList.get(m_pointList.size() - 3);
                MapPos before_right = m_pointList.get((m_pointList.size() - 3 + 2) % m_pointList.size());
                VectorElement angle1 = getAngleText(new EPSG4326(),before_left, before_mid, before_right, m_pointList.size() - 3);
                angle1.setMetaDataElement("key_angle_index",new Variant(m_pointList.size()-3));

                // The list holds Text, so getAngleText must return a Text here or the cast fails.
                m_texts_angle.add((Text) angle1);
                m_vdsLine.add(angle1);

                //中角
                before_left = m_pointList.get((m_pointList.size() - 2 + 1) % m_pointList.size());
                before_mid = m_pointList.get(m_pointList.size() - 2);
                before_right = m_pointList.get((m_pointList.size() - 2 + 2) % m_pointList.size());
                angle1 = getAngleText(new EPSG4326(),before_left, before_mid, before_right, (m_pointList.size() - 2));
                angle1.setMetaDataElement("key_angle_index",new Variant(m_pointList.size()-2));

                m_texts_angle.add((Text) angle1);
                m_vdsLine.add(angle1);

                //右角
                before_left = m_pointList.get((m_pointList.size() - 1 + 1) % m_pointList.size());
                before_mid = m_pointList.get(m_pointList.size() - 1);
                before_right = m_pointList.get((m_pointList.size() - 1 + 2) % m_pointList.size());
                angle1 = getAngleText(new EPSG4326(),before_left, before_mid, before_right, (m_pointList.size() - 1));
                angle1.setMetaDataElement("key_angle_index",new Variant(m_pointList.size()-1));

                m_texts_angle.add((Text) angle1);
                m_vdsLine.add(angle1);
            }

            //2 绘制面积
            if (m_pointList.size() >= 3) {
                // The old polygon and area label are removed before rebuilding so the data source
                // never holds two copies.
                if(m_polygon!= null){
                    m_vdsPolygon.remove(m_polygon);
                }
                if(m_text_area!= null){
                    m_vdsPolygon.remove(m_text_area);
                }

                m_polygon = MapUtil.getPolygon(m_proj,m_pointList,polygonStyle);
                // A fresh random id is assigned on every rebuild, so the id changes with each
                // added vertex.
                m_polygon.setMetaDataElement("key_polygon_id",new Variant(UUID.randomUUID().toString()));

                if(m_polygon!= null){
                    m_vdsPolygon.add(m_polygon);
                }
                addAreaTextOverlay();
            }
        }
        else
        {
            // Rejected ring: the toast is posted, isIllegal set and the appended vertex removed;
            // the marker created above is dropped without ever being added.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            isIllegal=true;
            m_pointList.remove(m_pointList.size() - 1);
            // Reverses the changeLastPointToNormal call made earlier in this call.
            changeNormalPointToLast();
        }
    }

    /**
     * Same flow as the two-argument overload, for caller-entered values: a positive dis_left or
     * dis_right replaces the computed length of the new edge or the closing edge, while zero or
     * negative falls back to the computed distance; angle goes to the first of the three
     * recomputed angle labels.
     */
    private void clickMap(MapPos mapPos, boolean isWriteFirst, float dis_left, float dis_right, float angle){
        if (step != 2) {
            return;
        }

        Log.i("haha", "clickMap: x="+mapPos.getX()+", y="+mapPos.getY());

        // Same seven-decimal rounding as the other overload.
        double newx = StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f", mapPos.getX()), mapPos.getX());
        double newy = StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f", mapPos.getY()), mapPos.getY());
        MapPos newPoint = new MapPos(newx, newy);

        //要检测是否落入其它多边形内
        isCover=false;isIllegal=false;

        // An overlap returns before any state changes, as in the other overload.
        if(!isWriteFirst)
        {
            if (polygons != null && polygons.size()!=0)
            {
                // 遍历查询所有图层
                for ( Map.Entry<String, GWMultiPolygon> entry : polygons.entrySet())
                {
                    GWMultiPolygon mPolygon=entry.getValue();
                    boolean isLegal=isNewPosLegal(newPoint,mPolygon,m_pointList);
                    isCover=!isLegal;
                    if(isCover)break;
                }
                if(isCover)
                {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    return;
                }
            }
        }

        changeLastPointToNormal();

        // Appended before validation; removed again if checkPolygonLegal fails.
        m_pointList.add(newPoint);

        MapPos mapPos2 = PubDef.getPosOnMapFrom84(m_proj,newPoint);
        Point new_p = new Point(mapPos2, lastPointStyle);

        boolean isLegal=WyjzUtil.checkPolygonLegal(m_pointList);
        if(isLegal){
            //调整点序号,加入点表
            new_p.setMetaDataElement("key_point_index",new Variant(m_pointList.size()-1));
            m_points.add(new_p);
            m_vdsPoint.add(new_p);

            //绘制点序号
            Text tp = getTextPoint(newPoint,m_pointList.size());
            m_tps_point.add(tp);
            m_vdsLine.add(tp);

            if (m_lines.size() > 2) //去除右边距离
            {
                m_vdsLine.remove(m_lines.get(m_lines.size() - 1));
                m_lines.remove(m_lines.size() - 1);
            }

            if (m_texts_dist.size() > 2) //去除右边距离文字
            {
                m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
                m_texts_dist.remove(m_texts_dist.size() - 1);
            }

            //绘制左边距离
            if (m_pointList.size() >= 2) {
                //左边线
                MapPos left = m_pointList.get(m_pointList.size() - 2);
                MapPos right = m_pointList.get(m_pointList.size() - 1);
                VectorElement line1 = MapUtil.getLine(m_proj,left, right, lineStyle);
                line1.setMetaDataElement("key_line_index",new Variant(m_pointList.size()-2));

                line1.setMetaDataElement("key_line_state",new Variant((long) 0));

                //边长：优先使用传入值
                float comDistance;
                // Example: dis_left 12.5 is stored as key_line_length 12.5 even if the vertices
                // measure 12.3 apart; dis_left 0 stores the measured 12.3.
                if(dis_left>0)
                {
                    comDistance=dis_left;
                }
                else {
                    comDistance=Spatialcalculate.toMetersComplete(
                            PubDef.MapPos84ToGeoPoint(left),
                            PubDef.MapPos84ToGeoPoint(right)
                    );
                }
                // dltdis is computed only for the log line below, to compare the measured distance
                // with the supplied one.
                double dltdis=Spatialcalculate.toMetersComplete(
                        PubDef.MapPos84ToGeoPoint(left),
                        PubDef.MapPos84ToGeoPoint(right)
                );
                Log.i("haha", "边长角度: "+ dltdis+", "+dis_left+", "+comDistance);
                line1.setMetaDataElement("key_line_length",new Variant(comDistance));

                if(((MainActivity)this.mContext).getCurMapType()== 3){
                    line1.attachTerrain(true);
                }
                else{
                    line1.attachTerrain(false);
                }

                //距离文字
                Text distText1 = getDistText(left, right, dis_left);
                distText1.setMetaDataElement("key_dist_index",new Variant(m_pointList.size()-2));

                m_lines.add(line1);
                m_texts_dist.add(distText1);
                m_vdsLine.add(line1);
                m_vdsLine.add(distText1);
            }

            //1 绘制右边距离
            if (m_pointList.size() > 2) {
                //右边线
                MapPos left = m_pointList.get(m_pointList.size() - 1);
                MapPos right = m_pointList.get(0);
                VectorElement line2 = MapUtil.getLine(m_proj,left, right, lineStyle);
                line2.setMetaDataElement("key_line_index",new Variant(m_pointList.size()-1));

                // Unlike the two-argument overload, the closing edge here also gets key_line_state
                // 0 and a key_line_length, taken from dis_right when positive.
                line2.setMetaDataElement("key_line_state",new Variant((long) 0));
                //边长：优先使用传入值
                float comDistance;
                if(dis_right>0)
                {
                    comDistance=dis_right;
                }
                else {
                    comDistance=Spatialcalculate.toMetersComplete(
                            PubDef.MapPos84ToGeoPoint(left),
                            PubDef.MapPos84ToGeoPoint(right)
                    );
                }
                double dltdis=Spatialcalculate.toMetersComplete(
                        PubDef.MapPos84ToGeoPoint(left),
                        PubDef.MapPos84ToGeoPoint(right)
                );
                Log.i("haha", "边长角度2: "+ dltdis+", "+dis_right+", "+comDistance);
                line2.setMetaDataElement("key_line_length",new Variant(comDistance));

                if(((MainActivity)this.mContext).getCurMapType()== 3){
                    line2.attachTerrain(true);
                }
                else{
                    line2.attachTerrain(false);
                }

                //距离文字
                Text distText2 = getDistText(left, right, dis_right);
                distText2.setMetaDataElement("key_dist_index",new Variant(m_pointList.size()-1));

                m_lines.add(line2);
                m_texts_dist.add(distText2);
                m_vdsLine.add(line2);
                m_vdsLine.add(distText2);

                //角度文字
                if (m_pointList.size() > 3) {
                    //去除上一次绘制的末尾两个角度
                    int angleCount = m_texts_angle.size();
                    // Removes the labels at vertices n-3 and n-2 before redrawing; the list
                    // removals below go higher index first.
                    m_vdsLine.remove(m_texts_angle.get(angleCount - 1));
                    m_vdsLine.remove(m_texts_angle.get(angleCount - 2));
                    m_texts_angle.remove(angleCount - 1);
                    m_texts_angle.remove(angleCount - 2);
                }

                //画友角，左角
                MapPos before_left = m_pointList.get((m_pointList.size() - 3 + 1) % m_pointList.size());
                MapPos before_mid = m_pointList.get(m_pointList.size() - 3);
                MapPos before_right = m_pointList.get((m_pointList.size() - 3 + 2) % m_pointList.size());
                // Only the label at vertex n-3 receives angle, both as a getAngleText argument and
                // as key_angle_value; the labels at n-2 and n-1 are computed from the points
                // alone.
                VectorElement angle1 = getAngleText(new EPSG4326(),before_left, before_mid, before_right, m_pointList.size() - 3,angle);
                angle1.setMetaDataElement("key_angle_index",new Variant(m_pointList.size()-3));
                angle1.setMetaDataElement("key_angle_value",new Variant(angle));
                m_texts_angle.add((Text) angle1);
                m_vdsLine.add(angle1);

                //中角
                before_left = m_pointList.get((m_pointList.size() - 2 + 1) % m_pointList.size());
                before_mid = m_pointList.get(m_pointList.size() - 2);
                before_right = m_pointList.get((m_pointList.size() - 2 + 2) % m_pointList.size());
                angle1 = getAngleText(new EPSG4326(),before_left, before_mid, before_right, (m_pointList.size() - 2));
                angle1.setMetaDataElement("key_angle_index",new Variant(m_pointList.size()-2));

                m_texts_angle.add((Text) angle1);
                m_vdsLine.add(angle1);

                //右角
                before_left = m_pointList.get((m_pointList.size() - 1 + 1) % m_pointList.size());
                before_mid = m_pointList.get(m_pointList.size() - 1);
                before_right = m_pointList.get((m_pointList.size() - 1 + 2) % m_pointList.size());
                angle1 = getAngleText(new EPSG4326(),before_left, before_mid, before_right, (m_pointList.size() - 1));
                angle1.setMetaDataElement("key_angle_index",new Variant(m_pointList.size()-1));

                m_texts_angle.add((Text) angle1);
                m_vdsLine.add(angle1);
            }

            //2 绘制面积
            if (m_pointList.size() >= 3) {
                if(m_polygon!= null){
                    m_vdsPolygon.remove(m_polygon);
                }
                if(m_text_area!= null){
                    m_vdsPolygon.remove(m_text_area);
                }

                m_polygon = MapUtil.getPolygon(m_proj,m_pointList,polygonStyle);
                // A new random id on each rebuild, as in the other overload.
                m_polygon.setMetaDataElement("key_polygon_id",new Variant(UUID.randomUUID().toString()));

                if(m_polygon!= null){
                    m_vdsPolygon.add(m_polygon);
                }
                addAreaTextOverlay();
            }
        }
        else
        {
            // The rollback matches the other overload: toast, isIllegal set, vertex removed, then
            // changeNormalPointToLast.
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            isIllegal=true;
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }

    }

}
