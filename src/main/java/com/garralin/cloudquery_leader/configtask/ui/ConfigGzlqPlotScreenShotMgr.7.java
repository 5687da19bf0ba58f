/*
 * Turns a parcel outline held as WGS84 points into map annotations and export data: it parses
 * typed coordinate text into points, builds Text labels for vertex names, edge lengths, corner
 * angles and area, builds per-edge length beans, and writes the outline plus any extra polygons as
 * WKT. Label positions are computed in WGS84 and converted through m_proj. Labels are anchored
 * away from the shared centerPos field. Corner labels follow isAngleClockWise, and area text
 * follows areaUnit. getAngleText and getAreaTextOverlay use angleTextStyleBuilder and textStyle as
 * they stand, so those fields need values before these calls.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.util.Log;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.EPSG3857;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 标图管理类
 */
public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {

    //界址点集合
    private ArrayList<MapPos> m_pointList = null;
    //界址线集合
    private ArrayList<Line> m_lines = null;
    //中心点
    private MapPos centerPos = null;
    //地理参数信息
    private Projection m_proj;
    /**
     * Area string with two decimals, written by getJzdBeans from m_pointList, or "0" when that
     * list is empty.
     */
    private String mj;
    /**
     * Shared builder whose anchor point getAngleText overwrites on every call and then builds at
     * once, so each Text keeps the anchor chosen for its own corner.
     */
    private TextStyleBuilder angleTextStyleBuilder;
    //面积单位 1:平方米，其他:亩
    private int areaUnit = 1;
    //标注字体
    private TextStyle textStyle;

    //选择夹角方向
    private boolean isAngleClockWise = true;
    /**
     * Extra outlines merged with the current points by getShapeFromPoints into one MultiPolygon;
     * the iteration order of its keys sets their order in the output.
     */
    private Map<String, GWMultiPolygon> polygons;

    //判断输入坐标是否符合
    private boolean formatCoor(String str, List<MapPos> list){
        // Returns true only when every check passes; each failure shows a toast first. Points are
        // appended to the caller's list as each pair passes the range check, so a later failure
        // leaves the earlier points in it.
        List<Double> numbers = new ArrayList<>();
        // Captures unsigned decimals separated by anything, so a minus sign is dropped ("-116.5"
        // reads as 116.5) and "1e5" reads as 1 and 5.
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(str);
        while(m.find()){
            numbers.add(Double.parseDouble(m.group(0)));
        }
        // Coordinates come in x,y pairs, so an empty or odd count cannot form points.
        if (numbers.size()==0||numbers.size()%2==1){
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // With at least two pairs, a last pair equal to the first is treated as the closing point
        // and removed. For "116.1,39.2 116.3,39.2 116.3,39.4 116.1,39.2", eight numbers become
        // six, giving three points.
        if (numbers.size()>3){
            // Double.equals compares exact values, so 116.1 and 116.10 match, but 116.1 and
            // 116.1000001 do not.
            if (numbers.get(0).equals(numbers.get(numbers.size()-2)) && numbers.get(1).equals(numbers.get(numbers.size() - 1))) {
                numbers.remove(numbers.size()-1);
                numbers.remove(numbers.size()-1);
            }
        }
        for (int i = 0; i < numbers.size(); i += 2) {
            // The first value of each pair must lie in 70–140 and the second in 0–60, inclusive.
            if (numbers.get(i) < 70 || numbers.get(i) > 140 || numbers.get(i + 1) < 0 || numbers.get(i + 1) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            list.add(new MapPos(numbers.get(i),numbers.get(i + 1)));
        }

        // The polygon check runs only after the whole list is built, so it sees every point at
        // once.
        if(!WyjzUtil.checkPolygonLegal(list)){
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * 84系平面投影点，计算另外一个平面投影点
     * @param sourceMapPos84    中心点
     * @param angle             角度
     * @param distInMeters      长度（米）
     * @return
     */
    private MapPos getAnglePos84(MapPos sourceMapPos84, float angle, float distInMeters) {
        // Moves from a WGS84 point by a distance in metres along a bearing and returns the new
        // WGS84 point. The metres are first turned into a map distance at that spot, and the step
        // is taken in Web Mercator.
        GeoPoint geoPoint = PubDef.MapPos84ToGeoPoint(sourceMapPos84);
        double radiansX = Math.toRadians(angle);
        float distPoint = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, distInMeters);
        MapPos mapPos = PubDef.MapPos84ToPosMec(sourceMapPos84);
        // Sin for x and cos for y measures the angle clockwise from +y. For angle 90, x grows by
        // distPoint and y is unchanged; for angle 0, only y grows.
        double xPixToMove = distPoint * Math.sin(radiansX);
        double yPixToMove = distPoint * Math.cos(radiansX);
        MapPos point = new MapPos(mapPos.getX() + xPixToMove, mapPos.getY() + yPixToMove);
        return PubDef.MapPosMecToPos84(point);
    }

    /**
     * 选中的角
     * @param mapProj       地图投影信息
     * @param mapPos84_1    角点1
     * @param mapPos84_2    角点2
     * @param mapPos84_3    角点3
     * @param index         第几个角
     * @return
     */
    private Text getAngleText(Projection mapProj,MapPos mapPos84_1, MapPos mapPos84_2,
                                     MapPos mapPos84_3, int index) {
        // Passing -1 makes the full overload compute the angle from the three points.
        return getAngleText(mapProj, mapPos84_1, mapPos84_2, mapPos84_3, index, -1);
    }

    /**
     * 选中的角
     * @param mapProj       地图投影信息
     * @param mapPos84_1    角点1
     * @param mapPos84_2    角点2
     * @param mapPos84_3    角点3
     * @param index         第几个角
     * @param angle         指定角度，小于0时按角点计算
     * @return
     */
    private Text getAngleText(Projection mapProj, MapPos mapPos84_1, MapPos mapPos84_2,
                              MapPos mapPos84_3, int index, float angle){
        double angleValue = 0;
        // Any negative value means "measure it"; 0 is accepted as an explicit angle.
        if(angle >= 0){
            angleValue = angle;
        }
        else{
            angleValue = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(mapProj, mapPos84_1, mapPos84_2, mapPos84_3, isAngleClockWise);
        }
        // Angle shown with two decimals, e.g. 89.996 becomes "90.00°".
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        String str = decimalFormat.format(angleValue) + "°";

        //按角平分线方向调整文字锚点
        double orien = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(mapProj, mapPos84_1, mapPos84_2);
        // Aims the label along the angle bisector. Example: orientation 30 and angle 90 give 75
        // clockwise, or 30 - 45 + 360 = 345 counter-clockwise; the +360 keeps the
        // counter-clockwise sum positive.
        double textAngle = orien + (isAngleClockWise ? angleValue / 2 : - angleValue / 2 + 360);
        // Java's % keeps the sign of the dividend, so a negative sum would stay negative and take
        // the first branch.
        textAngle = textAngle % 360;
        // Eight 60° or 30° sectors map to anchors where X -1 puts text to the right of the point
        // and Y -1 puts it below. From the example, 75 falls in "右下" (-1,-1), while 345 is not >
        // 345 and falls through to "左下" (1,-1).
        if (textAngle > 345 || textAngle <= 15) { // 正下
            angleTextStyleBuilder.setAnchorPointX(0);
            angleTextStyleBuilder.setAnchorPointY(-1);
        } else if (textAngle <= 75) { // 右下
            angleTextStyleBuilder.setAnchorPointX(-1);
            angleTextStyleBuilder.setAnchorPointY(-1);
        } else if (textAngle <= 105) { // 正右
            angleTextStyleBuilder.setAnchorPointX(-1);
            angleTextStyleBuilder.setAnchorPointY(0);
        } else if (textAngle <= 165) { // 右上
            angleTextStyleBuilder.setAnchorPointX(-1);
            angleTextStyleBuilder.setAnchorPointY(1);
        } else if (textAngle <= 195) { // 正上
            angleTextStyleBuilder.setAnchorPointX(0);
            angleTextStyleBuilder.setAnchorPointY(1);
        } else if (textAngle <= 255) { // 左上
            angleTextStyleBuilder.setAnchorPointX(1);
            angleTextStyleBuilder.setAnchorPointY(1);
        } else if (textAngle <= 285) { // 正左
            angleTextStyleBuilder.setAnchorPointX(1);
            angleTextStyleBuilder.setAnchorPointY(0);
        }
        else{ // 左下
            angleTextStyleBuilder.setAnchorPointX(1);
            angleTextStyleBuilder.setAnchorPointY(-1);
        }
        Log.i("haha", "getAngleText: "+str);
        // The position is recomputed from the three points by getAngleTextPos84, so an explicitly
        // passed angle changes the text but not where it sits.
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj ,getAngleTextPos84(mapProj, mapPos84_1, mapPos84_2, mapPos84_3, isAngleClockWise)), angleTextStyleBuilder.buildStyle(), str);
        // Tags the label with its corner index under "key_angle_index".
        text.setMetaDataElement("key_angle_index", new Variant(index));
        return text;
    }

    /**
     * 根据角平分线获取角度文字标签位置
     *
     * @param mapProj 地图投影坐标系
     * @param mapPos84_1 角度第一个点
     * @param mapPos84_2 角度第二个点
     * @param mapPos84_3 角度第三个点
     * @return
     */
    private MapPos getAngleTextPos84(Projection mapProj, MapPos mapPos84_1, MapPos mapPos84_2, MapPos mapPos84_3, boolean isClockWise){
        //获取夹角角平分线的角度
        MapPos centerPos = null;
        // Repeats the bisector direction formula from getAngleText, but takes the direction flag
        // as a parameter instead of reading the field.
        double orienbasePoint = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(mapProj, mapPos84_1, mapPos84_2);
        double angleValue = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(mapProj, mapPos84_1, mapPos84_2, mapPos84_3, isClockWise);
        double textAngle = orienbasePoint + (isClockWise ? angleValue / 2 : -angleValue / 2 + 360);
        textAngle = textAngle % 360;

        // The label sits 3 units from the vertex mapPos84_1 along the bisector, measured in Web
        // Mercator metres. For textAngle 90 that is x+3, y+0.
        float unitDist = 3;
        double radians = Math.toRadians(textAngle);
        double xPixToMove = unitDist * Math.sin(radians);
        double yPixToMove = unitDist * Math.cos(radians);
        //沿着角平分线，根据投影坐标系增加设置的距离
        if(mapProj instanceof  EPSG4326){
            centerPos = new EPSG3857().fromWgs84(mapPos84_1);
        }
        else {
            centerPos = mapPos84_1;
        }
        MapPos newPos = new MapPos(centerPos.getX() + xPixToMove, centerPos.getY() + yPixToMove);
        return PubDef.MapPosMecToPos84(newPos);
    }

    /**
     * 面积标注文字
     *
     * @return
     */
    private Text getAreaTextOverlay(List<MapPos> pointList) {
        DecimalFormat decimalFormat, decimalFormat2;
        decimalFormat = new DecimalFormat("##0.0");
        decimalFormat2 = new DecimalFormat("##0.00");
        //面积标注
        String strAreaLabel = null;
        //中心点
        MapPos centerPos = MapUtil.getCenterPos(pointList);

        // areaUnit 1 gives square metres with two decimals. Otherwise the value is divided by
        // 666.66 and shown in 亩 with one decimal, e.g. 1333.32 becomes "2.0亩".
        if(areaUnit == 1){
            strAreaLabel = decimalFormat2.format(Spatialcalculate.toAreaMapPos(pointList)) + "平方米";
        }
        else{
            strAreaLabel = decimalFormat.format(Spatialcalculate.toAreaMapPos(pointList) / 666.66) + "亩";
        }

        // Uses the shared textStyle unchanged, so the area label gets no per-label anchor.
        Text areaText = new Text(PubDef.getPosOnMapFrom84(m_proj, centerPos), textStyle, strAreaLabel);
        return areaText;
    }

    /*************************************
     * 判定地图面积位置
     *
     * @return
     */
    private MapPos getAreaTextPos() {
        return getAreaTextPos(m_pointList);
    }

    /**
     * 获取地图必重点位置
     *
     * @param pointList
     * @return
     */
    private MapPos getAreaTextPos(List<MapPos> pointList) {
        // A null or empty list yields null rather than a position.
        if (pointList == null || pointList.size() == 0) {
            return null;
        }
        //坐标累加
        double x = 0f;
        double y = 0f;
        //记录质心
        for (MapPos onePoint : pointList) {
            x += onePoint.getX();
            y += onePoint.getY();
        }
        x = x / pointList.size();
        y = y / pointList.size();
        //组装点
        MapPos pos = new MapPos(x, y);
        return pos;
    }


    /**
     * 获取面积标注文字
     *
     * @return
     */
    private String getAreaTextStr() {
        return getAreaTextStr(m_pointList);
    }

    /**
     * 根据当前配置的单位，识别面积
     *
     * @param pointList
     * @return
     */
    private String getAreaTextStr(List<MapPos> pointList) {
        DecimalFormat decimalFormat, decimalFormat2;
        decimalFormat = new DecimalFormat("##0.0");
        decimalFormat2 = new DecimalFormat("##0.00");
        //面积标注
        String strAreaLabel = null;
        // Same unit rule and formats as getAreaTextOverlay, returned as a string without building
        // a Text.
        if(areaUnit == 1){
            strAreaLabel = decimalFormat2.format(Spatialcalculate.toAreaMapPos(pointList)) + "平方米";
        }
        else{
            strAreaLabel = decimalFormat.format(Spatialcalculate.toAreaMapPos(pointList) / 666.66) + "亩";
        }
        return strAreaLabel;
    }

    /**
     * 中心点配置
     *
     * @return
     */
    private MarkerStyleBuilder getCenterMSB() {
        // Red star marker, 18 units in size, scaled with screen DPI.
        MarkerStyleBuilder msb = new MarkerStyleBuilder();
        msb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        msb.setScaleWithDPI(true);
        msb.setSize(18);
        msb.setAnchorPoint(0, 0);
        return msb;
    }

    /**
     * 获取界址标注点
     *
     * @param centerPoint
     * @param beginPoint
     * @param unitDist 单位长度
     * @return
     */
    private MapPos getDistPosByProportion(MapPos centerPoint, MapPos beginPoint, float unitDist) {
        // Returns the point on the line from centerPoint toward beginPoint whose ground distance
        // is unitDist metres, by scaling the raw coordinate offset linearly.
        GeoPoint sourGePoint = PubDef.MapPos84ToGeoPoint(centerPoint);

        float orgLength = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(sourGePoint, PubDef.MapPos84ToGeoPoint(beginPoint));

        // Within 0.1 m of the wanted length, beginPoint itself is returned and nothing is scaled.
        if (Math.abs(orgLength - unitDist) <= 0.1) {
            return beginPoint;
        }

        // Scales by unitDist/orgLength: with orgLength 20 and unitDist 5, the point sits a quarter
        // of the way. Identical points give orgLength 0, and the division then yields NaN
        // coordinates.
        double posX = centerPoint.getX() + ((unitDist * (beginPoint.getX() - centerPoint.getX())) / orgLength);
        double posY = centerPoint.getY() + ((unitDist * (beginPoint.getY() - centerPoint.getY())) / orgLength);

        MapPos secondPoint = new MapPos(posX, posY);

        float disSecond = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(sourGePoint, PubDef.MapPos84ToGeoPoint(secondPoint));

        return secondPoint;
    }

    /**
     * 两点距离标注文字
     *
     * @param pos84_1
     * @param pos84_2
     * @return
     */
    private Text getDistText(MapPos pos84_1, MapPos pos84_2) {
        return getDistText(pos84_1, pos84_2, -1);
    }

    /**
     * 两点距离标注文字
     * @param pos84_1
     * @param pos84_2
     * @return
     */
    private Text getDistText(MapPos pos84_1, MapPos pos84_2, float dist){
        //获取点击的当前两个点之间的线段中心位置
        MapPos distTextPos84 = new MapPos((pos84_1.getX() + pos84_2.getX()) / 2, (pos84_1.getY() + pos84_2.getY()) / 2);
        // The label sits at the midpoint of the raw WGS84 coordinates, the same position that
        // getDistTextPos84 returns.
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj, distTextPos84), getDistTextStyle(pos84_1, pos84_2), getDistTextStr(pos84_1, pos84_2, dist));
        return text;
    }

    /**
     * 两点的文字标签位置
     * @return
     */
    private MapPos getDistTextPos84(MapPos pos84_1, MapPos pos84_2){
        MapPos distTextPos84 = new MapPos((pos84_1.getX() + pos84_2.getX()) / 2, (pos84_1.getY() + pos84_2.getY()) / 2);
        return distTextPos84;
    }

    /**
     * 两点距离文字
     * @param pos84_1   第一个点
     * @param pos84_2   第二个点
     * @return
     */
    private String getDistTextStr(MapPos pos84_1, MapPos pos84_2) {
        return getDistTextStr(pos84_1, pos84_2, -1);
    }

    /**
     * 两点距离文字
     * @param pos84_1   第一个点
     * @param pos84_2   第二个点
     * @return
     */
    private String getDistTextStr(MapPos pos84_1, MapPos pos84_2, float dist){
        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
        // !(dist > 0) treats 0, negatives and NaN as "not given" and measures the ground distance
        // instead.
        if(!(dist > 0)){
            dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos84_1), PubDef.MapPos84ToGeoPoint(pos84_2));
        }
        String retDistStr = null;
        // Strictly above 1000 m switches to km. 1234.5 gives "1.23千米", while exactly 1000 stays
        // "1000.00米".
        if (dist > 1000.0f) {
            retDistStr = decimalFormat.format(dist / 1000) + "千米";
        } else {
            retDistStr = decimalFormat.format(dist) + "米";
        }
        return retDistStr;
    }

    /**
     * 距离标注样式
     *
     * @return
     */
    private TextStyle getDistTextStyle(MapPos pos84_1, MapPos pos84_2) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(-14352640));
        textStyleBuilder.setColor(new Color(-14352640));
        textStyleBuilder.setHideIfOverlapped(false);
        TextStyle textStyle = textStyleBuilder.buildStyle();

        MapPos distPoint = new MapPos((pos84_1.getX() + pos84_2.getX()) / 2, (pos84_1.getY() + pos84_2.getY()) / 2);
        // Pushes the label outward from centerPos: a midpoint right of or above the centre gets -1
        // on that axis. Without centerPos, the builder's default anchor is used.
        if (centerPos != null) {
            textStyleBuilder.setAnchorPoint(centerPos.getX() < distPoint.getX() ? -1 : 1, centerPos.getY() < distPoint.getY() ? -1 : 1);
        }
        textStyle = textStyleBuilder.buildStyle();
        return textStyle;
    }


    /**
     * 获取界址点list<JZDMeasuerBean>数据
     *
     * @return 界址点长度list
     */
    private List<JZDMeasuerBean> getJzdBeans() {
        // One bean per edge, from vertex i to i+1, wrapping from the last vertex to the first. As
        // a side effect it recomputes mj from the GeoPoint area.
        List<JZDMeasuerBean> list = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(m_pointList)) {
            ArrayList<GeoPoint> entityList = new ArrayList<>();
            for (int i = 0; i < m_pointList.size(); i++) {
                entityList.add(PubDef.MapPos84ToGeoPoint(m_pointList.get(i)));
            }
            double area = Spatialcalculate.toArea(entityList);
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            mj = decimalFormat.format(area);
            for (int i = 0; i < entityList.size(); i++) {
                JZDMeasuerBean bean = new JZDMeasuerBean();
                // For the last edge, p would be size+1, so it wraps to 1. With four points the
                // edges are T1T2, T2T3, T3T4 and T4T1.
                int p = i + 2;
                if (p == entityList.size() + 1) {
                    p = 1;
                }
                bean.setName("T" + (i + 1) + "T" + p + "(米):");
                float disLen = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(entityList.get(i), entityList.get((i + 1) % entityList.size()));
                // The line at the same index overrides the measured length when its
                // "key_line_length" metadata is positive. This relies on m_lines being ordered
                // like m_pointList.
                if(CollectionUtil.isNotEmpty(m_lines) && m_lines.size() > i){
                    double customLen = m_lines.get(i).getMetaDataElement("key_line_length").getDouble();
                    if(customLen > 0){
                        disLen = (float) customLen;
                    }
                }
                // Rounds to two decimals by formatting and parsing back, with 0.0 as the fallback
                // value.
                bean.setLength(StringUtil.getDouble(decimalFormat.format(disLen), 0.0));
                list.add(bean);
            }
        } else {
            // With no points, mj becomes "0" and the list is returned empty.
            mj = "0";
        }

        return list;
    }

    /**
     * 按照当前地图规则生成的界址点集合，生成地理空间数据
     *
     * @return wkt 地理空间数据
     */
    private String getShapeFromPoints(List<MapPos> pointList) {
        String local = null;
        String org = null;
        GeometryFactory geometryFactory = new GeometryFactory();
        // When is_gcj02 is set, every outline is also converted from GCJ-02 to WGS84 and that copy
        // is returned. Otherwise the unconverted geometry is returned.
        boolean isGcj02 = mApp.is_gcj02;
        // pointList must not be null. With points present, the result is a single Polygon, or a
        // MultiPolygon when polygons has entries.
        if (pointList.size() != 0) {
            org = getWktPolygonByPos(pointList).toString();
            List<MapPos> scaleArray = new ArrayList<>();
            // scaleArray holds the converted copy of the points, in the direction that the flag
            // selects.
            if (isGcj02) {
                for (MapPos onePoint : pointList) {
                    scaleArray.add(GCJ02Util.gcj02ToGps84(onePoint));
                }
            } else {
                for (MapPos onePoint : pointList) {
                    scaleArray.add(GCJ02Util.gps84ToGcj02(onePoint));
                }
            }
            local = getWktPolygonByPos(scaleArray).toString();

            int i = 0;
            if (polygons != null && polygons.size() != 0) {
                // One extra slot is kept so the current points go last, after every stored
                // polygon.
                com.vividsolutions.jts.geom.Polygon[] polygonArray = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                com.vividsolutions.jts.geom.Polygon[] polygonLocalArray = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                for (String key : polygons.keySet()) {
                    GWMultiPolygon polygon = polygons.get(key);
                    com.vividsolutions.jts.geom.Polygon p = getWktPolygonByPos(polygon.getPosList());
                    polygonArray[i] = p;
                    List<MapPos> geoPointList = new ArrayList<>();
                    if (isGcj02) {
                        for (MapPos onePoint : polygon.getPosList()) {
                            geoPointList.add(GCJ02Util.gcj02ToGps84(onePoint));
                        }
                    } else {
                        for (MapPos onePoint : polygon.getPosList()) {
                            geoPointList.add(GCJ02Util.gps84ToGcj02(onePoint));
                        }
                    }
                    p = getWktPolygonByPos(geoPointList);
                    polygonLocalArray[i] = p;
                    i++;
                }
                polygonArray[i] = getWktPolygonByPos(pointList);
                polygonLocalArray[i] = getWktPolygonByPos(scaleArray);
                org = geometryFactory.createMultiPolygon(polygonArray).toString();
                local = geometryFactory.createMultiPolygon(polygonLocalArray).toString();
            }
        } else {
            // With no current points, one stored polygon gives a single Polygon, several give a
            // MultiPolygon, and none leaves both strings null.
            if (polygons != null && polygons.size() > 0) {
                if (polygons.size() == 1) {
                    for (String key : polygons.keySet()) {
                        GWMultiPolygon polygon = polygons.get(key);
                        org = getWktPolygonByPos(polygon.getPosList()).toString();
                        List<MapPos> geoPointList = new ArrayList<>();
                        if (isGcj02) {
                            for (MapPos onePoint : polygon.getPosList()) {
                                geoPointList.add(GCJ02Util.gcj02ToGps84(onePoint));
                            }
                        } else {
                            for (MapPos onePoint : polygon.getPosList()) {
                                geoPointList.add(GCJ02Util.gps84ToGcj02(onePoint));
                            }
                        }
                        local = getWktPolygonByPos(geoPointList).toString();
                    }
                } else {
                    com.vividsolutions.jts.geom.Polygon[] polygonArray = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                    com.vividsolutions.jts.geom.Polygon[] polygonLocalArray = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                    int i = 0;
                    for (String key : polygons.keySet()) {
                        GWMultiPolygon polygon = polygons.get(key);
                        com.vividsolutions.jts.geom.Polygon p = getWktPolygonByPos(polygon.getPosList());
                        polygonArray[i] = p;
                        List<MapPos> geoPointList = new ArrayList<>();
                        if (isGcj02) {
                            for (MapPos onePoint : polygon.getPosList()) {
                                geoPointList.add(GCJ02Util.gcj02ToGps84(onePoint));
                            }
                        } else {
                            for (MapPos onePoint : polygon.getPosList()) {
                                geoPointList.add(GCJ02Util.gps84ToGcj02(onePoint));
                            }
                        }
                        p = getWktPolygonByPos(geoPointList);
                        polygonLocalArray[i] = p;
                        i++;
                    }
                    org = geometryFactory.createMultiPolygon(polygonArray).toString();
                    local = geometryFactory.createMultiPolygon(polygonLocalArray).toString();
                }
            }
        }
        // Picks the converted WKT under GCJ-02 and the original otherwise.
        return isGcj02 ? local : org;
    }

    /**
     * 获取文字标签
     *
     * @param pos84     文字标签坐标
     * @param pointNum  界址点序号
     * @return
     */
    private Text getTextPoint(MapPos pos84, int pointNum){
        // Vertex label "T" plus the number, placed at the vertex and anchored away from centerPos.
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj, pos84), getTextPointStyle(pos84), "T" + pointNum);
        return text;
    }

    /**
     * 获取界址点标签
     *
     * @return
     */
    private TextStyle getTextPointStyle(MapPos pos84) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 6));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(-543460));
        textStyleBuilder.setColor(new Color(-543460));
        textStyleBuilder.setHideIfOverlapped(false);
        TextStyle textStyle = textStyleBuilder.buildStyle();

        if (centerPos != null) {
            // Same outward anchoring as the distance labels, applied to the vertex itself.
            textStyleBuilder.setAnchorPoint(centerPos.getX() < pos84.getX() ? -1 : 1, centerPos.getY() < pos84.getY() ? -1 : 1);
        }
        textStyle = textStyleBuilder.buildStyle();

        return textStyle;
    }

    /**
     * 根据定位点集合，生成线数据
     *
     * @param pointList 点集合
     * @return
     */
    private LineString getWktLineByPos(List<MapPos> pointList) {
        // Repeats the first coordinate at the end so the line is closed.
        Coordinate[] coordinates = new Coordinate[pointList.size() + 1];
        for (int i = 0; i < pointList.size(); i++) {
            coordinates[i] = new Coordinate(pointList.get(i).getX(), pointList.get(i).getY());
        }
        coordinates[pointList.size()] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        LineString lineString = factory.createLineString(coordinates);
        return lineString;
    }

    /**
     * 根据定位点集合，生成Polygon数据
     *
     * @param list 点集合
     * @return
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> list) {
        Coordinate[] coordinates = new Coordinate[list.size() + 1];
        for (int i = 0; i < list.size(); i++) {
            coordinates[i] = new Coordinate(list.get(i).getX(), list.get(i).getY());
        }
        coordinates[list.size()] = coordinates[0];
        GeometryFactory factory = new GeometryFactory();
        // JTS LinearRing needs a closed ring of at least four coordinates, so a list of one or two
        // points makes createLinearRing throw IllegalArgumentException.
        return factory.createPolygon(factory.createLinearRing(coordinates), null);
    }

}
