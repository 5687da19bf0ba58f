/*
 * Lets the user draw a polygon on the map one tap at a time and shows it with edge-length and area
 * labels. clickMap rejects a tap that falls inside, or would make the shape cross, any polygon in
 * polygons. Otherwise it appends the vertex and rebuilds the edges, the closing edge and their
 * labels. It then clears the point, line and polygon data sources and refills them from the
 * parallel lists m_pointList, m_points, m_lines and m_texts_distance. Other helpers parse typed
 * coordinate text, convert metre offsets into degrees and read the next serial numbers from
 * CloudDbManager.
 */
package com.garralin.cloudquery_leader.cloud;

import android.view.View;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewCloudMgr2 extends BaseUIMgr {


    /**
     * Passed to each CloudDbManager lookup so the database layer can append error text; it is
     * never cleared here.
     */
    private StringBuffer strErr = new StringBuffer();



    /**
     * 圈划或者列表查询的多边形图层
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Vertices the user has drawn, in the coordinates given to PubDef.getPosOnMapFrom84, in tap
     * order; m_points holds one Point per accepted vertex in the same order.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Consecutive edges plus, once there are three or more vertices, the closing edge back to the
     * first vertex as the last entry; m_texts_distance holds the matching length labels in the
     * same order.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;

    private Polygon m_polygon = null;
    private Projection m_proj;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;


    /**
     * 用于引导视图的变量
     */
    private boolean mIsGuideView;
    private View ivGuideViewStep3Query;

    /**
     * Both flags are reset at the start of every clickMap call, so they describe only the latest
     * tap.
     */
    private boolean isCover;//绘制的多边形相交
    private boolean isIllegal;//绘制的多边形不合法
    private Map<String, GWMultiPolygon> polygons;


    private TextStyle textStyle;


    /**
     * 添加点击地图的点到图层上
     */
    private void clickMap(MapPos posOnMap) {
        // 强制保留7位小数
        double x = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", posOnMap.getX()), posOnMap.getX());
        double y = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", posOnMap.getY()), posOnMap.getY());

        posOnMap = new MapPos(x, y);
        isCover = false;
        isIllegal = false;

        //判断点击位置和矢量图层是否重复
        if (polygons == null || polygons.size() == 0) {
        } else
            for (Map.Entry<String, GWMultiPolygon> items : polygons.entrySet()) {
                GWMultiPolygon item = items.getValue();
                int nCount = item.getPosListX().size();
                boolean bInPolygon = MultiPolygonCheackUtil.PositionPnpoly(nCount, item.getPosListX(), item.getPosListY(), posOnMap.getX(), posOnMap.getY());
                if (bInPolygon) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    isCover = true;
                    return;
                } else {
                    // Before the first vertex exists, only the point-in-polygon test above can
                    // reject a tap.
                    if (m_pointList == null || m_pointList.size() <= 0)
                        continue;
                    List<MapPos> lst = new ArrayList<MapPos>();
                    for (MapPos pos : m_pointList) {
                        lst.add(pos);
                    }
                    lst.add(posOnMap);

                    // With one stored vertex, the candidate and that vertex form a closed segment.
                    // The segment is tested against the existing polygon, because a polygon needs
                    // at least three coordinates.
                    if (m_pointList.size() == 1) {
                        LineString line = getWktLineByPos(lst);
                        if (item.getWktPolygon().intersects(line)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            isCover = true;
                            return;
                        }
                    } else if (m_pointList.size() >= 2) {
                        com.vividsolutions.jts.geom.Polygon geoPolygon = getWktPolygonByPos(lst);

                        if (geoPolygon.intersects(item.getWktPolygon())) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            isCover = true;
                            return;
                        }
                    }
                }
            }

        // 圈划逻辑中点的样式会有变
        changeLastPointToNormal();
        // The vertex is added first so checkPolygonLegal judges the shape including it; on failure
        // it is removed again in the else branch.
        m_pointList.add(posOnMap);
        Point point = new Point(PubDef.getPosOnMapFrom84(m_proj, posOnMap), lastPointStyle);
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            m_points.add(point);
            //先移除最后的线段
            if (m_lines.size() > 2) {
                m_lines.remove(m_lines.size() - 1);
            }
            if (m_texts_distance.size() > 2) {
                m_texts_distance.remove(m_texts_distance.size() - 1);
            }
            if (m_pointList.size() >= 2) {
                MapPos p1 = m_pointList.get(m_pointList.size() - 2);
                MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                VectorElement line = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                Text text = getText(p1, p2);
                // Map type 3 drapes the new edge over terrain; other types keep it flat.
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add((Line) line);
                m_texts_distance.add(text);
            }
            // From the third vertex on, also draws the closing edge from the last vertex back to
            // the first.
            if (m_pointList.size() > 2) {
                MapPos p1 = m_pointList.get(0);
                MapPos p2 = m_pointList.get(m_pointList.size() - 1);
                VectorElement line = MapUtil.getLine(m_proj, p1, p2, lineStyle);
                Text text = getText(p1, p2);
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add((Line) line);
                m_texts_distance.add(text);
            }
            // All three sources are cleared and rebuilt from the lists, and the existing polygons
            // are redrawn too, so the display always matches the current lists.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();
            refreashGWMultiPolygons(polygons);
            for (Point lpoint : m_points) {
                m_vdsPoint.add(lpoint);
            }
            for (Line lline : m_lines) {
                m_vdsLine.add(lline);
            }
            for (Text text : m_texts_distance) {
                m_vdsLine.add(text);
            }
            // The filled polygon and its area label appear only once three vertices exist.
            if (m_pointList.size() >= 3) {
                m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                if (m_polygon != null) {
                    m_vdsPolygon.add(m_polygon);
                }
                addTextOverlay();

                //引导视图时，当上面操作结束表示绘图结束，则显示下一步查询按钮
                if (mIsGuideView) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ivGuideViewStep3Query != null) {
                                ivGuideViewStep3Query.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        } else {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            // The rejected vertex is removed only from m_pointList; m_points, lines and labels
            // were not changed in this branch, so the lists stay in step.
            isIllegal = true;
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }
    }

    /**
     * 构造多边形上的面积文本
     */
    private Text getTextOverlay(List<MapPos> listPos) {
        // The label sits at the plain average of the vertices, not at a true area centroid; for a
        // concave shape it can fall outside the polygon.
        double x = 0;
        double y = 0;
        for (MapPos pos : listPos) {
            x += pos.getX();
            y += pos.getY();
        }
        DecimalFormat df = new DecimalFormat("##0.0");
        MapPos center = new MapPos(x / listPos.size(), y / listPos.size());//计算中心点
        MapPos posOnMap = PubDef.getPosOnMapFrom84(m_proj, center);

        double area = Spatialcalculate.toAreaMapPos(listPos);
        // The area is divided by 666.66 and shown with one decimal; for example an area of 1333.32
        // is labelled "2.0亩".
        Text textOverlay = new Text(posOnMap, textStyle, df.format(area / 666.66) + "亩");
        return textOverlay;
    }

    /*
     边上的距离
     */
    private Text getText(MapPos p1, MapPos p2) {
        int colorRes = 0xFF24FF00;
        TextStyleBuilder textStyle = new TextStyleBuilder();
        textStyle.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyle.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyle.setStrokeColor(new Color(colorRes));
        textStyle.setColor(new Color(colorRes));
        textStyle.setHideIfOverlapped(false);
        DecimalFormat df = new DecimalFormat("##0.00");
        float m = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(p1), PubDef.MapPos84ToGeoPoint(p2));
        // Lengths over 1000 switch to kilometres: 1500 gives "1.50千米", while 850.5 gives
        // "850.50米".
        String distance = m > 1000 ? df.format(m / 1000) + "千米" : df.format(m) + "米";
        // The label is placed at the coordinate midpoint of the edge.
        MapPos center = new MapPos((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);//计算中心点
        MapPos posOnMap = PubDef.getPosOnMapFrom84(m_proj, center);
        Text text = new Text(posOnMap, textStyle.buildStyle(), distance);
        return text;
    }

    /**
     * 根据指定坐标构造线
     */
    private LineString getWktLineByPos(List<MapPos> listPos) {
        GeometryFactory factory = new GeometryFactory();
        // One extra slot repeats the first coordinate, so the result is a closed ring. For two
        // positions it is a segment out and back.
        Coordinate coords[] = new Coordinate[listPos.size() + 1];
        for (int i = 0; i < listPos.size(); i++)
            coords[i] = new Coordinate(listPos.get(i).getX(), listPos.get(i).getY());
        coords[listPos.size()] = coords[0];

        return factory.createLineString(coords);
    }

    /**
     * 根据指定坐标构造多边形
     */

    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> listPos) {
        GeometryFactory factory = new GeometryFactory();
        // JTS requires a linear ring to end on its first coordinate, hence the repeated first
        // entry.
        Coordinate coords[] = new Coordinate[listPos.size() + 1];
        for (int i = 0; i < listPos.size(); i++)
            coords[i] = new Coordinate(listPos.get(i).getX(), listPos.get(i).getY());
        coords[listPos.size()] = coords[0];

        return factory.createPolygon(factory.createLinearRing(coords), null);
    }

    /**
     * Parses free text into longitude/latitude pairs and appends them to formatPosArray; it
     * returns false after showing a toast when the input is rejected. For example,
     * "116.3,39.9,116.4,39.9,116.4,40.0,116.3,39.9" gives eight numbers, the repeated closing pair
     * is dropped, and three vertices remain.
     */
    private boolean formatCoor(String txt, List<MapPos> formatPosArray) {
        List<Double> dataList = new ArrayList<Double>();
        // Matches only unsigned decimals; minus signs and any other separators are ignored.
        Pattern         pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher         matcher = pattern.matcher(txt);
        while (matcher.find()) {
            dataList.add(Double.parseDouble(matcher.group(0)));
        }
        // An empty or odd count of numbers cannot form pairs and is rejected.
        if (dataList.size() != 0 && dataList.size() % 2 != 1) {
            if (dataList.size()>3&&dataList.get(0).equals(dataList.get(dataList.size()-2))&&dataList.get(1).equals(dataList.get(dataList.size()-1))){//起始点和结束点一致
                dataList.remove(dataList.size()-1);
                dataList.remove(dataList.size()-1);
            }
            for (int i=0;i<dataList.size();i++){
                // Even indexes are longitudes and must lie in 70–140; the odd index after each
                // must be a latitude in 0–60.
                if (dataList.get(i)<70||dataList.get(i)>140){
                    ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
                    return false;
                }
                if (dataList.get(i+1)<0||dataList.get(i+1)>60){
                    ToastUtil.showMsgInCenterShort(mContext,"请输入正确范围的坐标");
                    return false;
                }
                MapPos formatPos = new MapPos(dataList.get(i),dataList.get(i+1));
                // When the app works in GCJ-02, each typed pair is treated as WGS84 and converted.
                if (mApp.is_gcj02)
                    formatPos = GCJ02Util.gps84ToGcj02(formatPos);
                formatPosArray.add(formatPos);
                i++;//每次取一对经纬度
            }
            // On this failure the already-parsed pairs stay in formatPosArray.
            if (!WyjzUtil.checkPolygonLegal(formatPosArray)){
                ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");
                return false;
            }
        } else {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * 获得经度差
     * @param x 纬度
     * @param dis 需要前移的m数
     * @return 经度之差
     */
    public static double getMoveLng(double x, double dis) {
        // Divides 180 by the cosine of latitude x times the constant, then scales by dis. At x = 0
        // this is about 8.983e-6 degrees per metre, the same factor getMoveLat uses. At x = 60 the
        // cosine is 0.5, so 100 m gives about 0.0017966 degrees.
        return 180.0 / (Math.cos(Math.toRadians(x)) * 2.0037508342789244E07) * dis;
    }

    /**
     * 获得纬度差
     * @param dis 需要前移的m数
     * @return 纬度之差
     */
    public static double getMoveLat(double dis) {
        // A fixed degrees-per-metre factor: 100 m gives about 0.000898 degrees.
        return dis * 8.983152841195214e-06;
    }

    /**
     * 得到云图编号
     */
    private int getNewCloudBh() {
        // The next number is the last stored one plus one; any database error text is written into
        // strErr.
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr) + 1;
    }

    /**
     * 获取新的分析编号
     */
    private int getNewAnalyseBh() {
        return CloudDbManager.getInstance(mContext).getLastAnalyseBh(strErr) + 1;
    }
}
