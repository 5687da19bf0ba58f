/*
 * Manages a polygon plot-area sketch on a map, and several stored multipolygons. The current
 * shape's vertices are WGS84 positions in m_pointList. Its markers, edges and labels are spread
 * over three vector data sources and are removed from the same sources. Before a cloud work-area
 * check, finishAndSendCloud validates the login, the network and the shape, then computes one
 * WGS84 center. In polygon mode (mType 2) that center covers the sketch plus every stored polygon;
 * in circle mode (mType 1) it covers a generated ring around the map focus. The other helpers
 * parse typed coordinates and build distance, angle and area labels, whose text depends on
 * areaUnit and whose anchors depend on centerPos.
 */
package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.util.Log;
import android.widget.ImageView;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.EPSG3857;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {
	
    /*数据图层*///绘图图层
    public LocalVectorDataSource m_vdsPoint = null;//点 图层
    /**
     * Holds edge lines, vertex labels, distance labels and angle labels; delCurShape and
     * delGwMultiPolygon remove each of those kinds from here.
     */
    public LocalVectorDataSource m_vdsLine = null;//线 图层
    /**
     * Holds the main polygon, its area label and each stored polygon's delete marker, polygon and
     * area text.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Vertices of the shape being drawn, as longitude/latitude pairs; formatCoor fills such lists
     * in that order.
     */
    private ArrayList<MapPos> m_pointList = null;//所有顶点
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;//长度 注记
    private ArrayList<Text> m_tps_point = null;//点 注记
    private ArrayList<Text> m_texts_angle = null;//角度 注记
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;//主多边形
    private Text m_text_area = null;//面积 注记
    private MapView mMapView;
    private TextStyle textStyle;
    private TextStyleBuilder angleTextStyleBuilder;
    private Projection m_proj;
    /**
     * When non-null, getDistTextStyle anchors each length label by which side of this position the
     * edge midpoint lies on; when null, the builder's default anchor stays.
     */
    private MapPos centerPos = null;

    /**
     * Keyed by GWMultiPolygon uuid, because delGwMultiPolygon removes entries by getUuid().
     */
    private Map<String , GWMultiPolygon> polygons;
    /**
     * A value of 1 gives square meters with two decimals; any other value divides by 666.66 and
     * gives mu with one decimal.
     */
    private int areaUnit = 1;
	ProgressDialog mProgressDialog;
    /**
     * A value of 2 sends the drawn polygon and a value of 1 sends a circle around the focus; for
     * any other value the shape list stays empty and only stored polygons reach the center
     * computation.
     */
    private int mType = 2;
    private ImageView new_plot_point_center_iv;//绘制中心 点的图标

    /**
     * Null and empty checks let this run before the lists exist. When a list has entries, the data
     * source it is removed from must be non-null. m_pointList is cleared in place, so code that
     * shares that list also sees it empty.
     */
    private void delCurShape(){
        if(null != m_pointList && m_pointList.size() > 0)
        {
            m_pointList.clear();
        }
        if(null != m_points && m_points.size() > 0)
        {
            for (Point pt : m_points) {
                m_vdsPoint.remove(pt);
            }
            m_points.clear();
        }
        if(null != m_tps_point && m_tps_point.size() > 0)
        {
            for (Text tp : m_tps_point) {
                m_vdsLine.remove(tp);
            }
            m_tps_point.clear();
        }
        if((null != m_lines) && (m_lines.size() > 0))
        {
            for (Line line : m_lines) {
                m_vdsLine.remove(line);
            }
            m_lines.clear();
        }
        if(null != m_texts_dist && m_texts_dist.size() > 0)
        {
            for (Text text : m_texts_dist) {
                m_vdsLine.remove(text);
            }
            m_texts_dist.clear();
        }
        if(null != m_texts_angle && m_texts_angle.size() > 0)
        {
            for (Text text : m_texts_angle) {
                m_vdsLine.remove(text);
            }
            m_texts_angle.clear();
        }
        if(null != m_polygon)
        {
            m_vdsPolygon.remove(m_polygon);
            m_polygon = null;
        }
        if(null != m_text_area)
        {
            m_vdsPolygon.remove(m_text_area);
            m_text_area = null;
        }
    }

    /**
     * Removes a stored polygon from the map and then from polygons. It needs polygons and each of
     * the polygon's element lists to be non-null, because they are iterated without checks.
     */
    private void delGwMultiPolygon(GWMultiPolygon gwMultiPolygon){
        m_vdsPolygon.remove(gwMultiPolygon.getDelelteMarker());
        m_vdsPolygon.remove(gwMultiPolygon.getPolygon());
        m_vdsPolygon.remove(gwMultiPolygon.getAreaTx());
        List<Line> lines = gwMultiPolygon.getLines();
        List<Text> distTexts = gwMultiPolygon.getDistTexts();
        List<Text> angleTexts = gwMultiPolygon.getAngleTexts();
        for (Line line:lines) {
            m_vdsLine.remove(line);
        }

        for (Text distTx:distTexts) {
            m_vdsLine.remove(distTx);
        }

        for (Text angleTx:angleTexts) {
            m_vdsLine.remove(angleTx);
        }
        List<Point> points = gwMultiPolygon.getPoints();
        for (Point pMapPos : points) {
            m_vdsPoint.remove(pMapPos);
        }
        polygons.remove(gwMultiPolygon.getUuid());
    }
    /**
     * 完成并发送到云端 分析是否获取到工作区
     */
    private void finishAndSendCloud(){
        // The login state is checked before connectivity, so an offline login gets its own message
        // even when a network is present.
        if(!mApp.isOnlineLogin())
        {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        /*完整的多边形*/
        ArrayList<MapPos> wktList = new ArrayList<>();//shape 顶点数据(所有顶点才组成了地理范围)
        // wktList now refers to m_pointList itself, not a copy. An empty sketch passes only when
        // at least one stored polygon exists. A non-empty sketch needs three or more vertices and
        // must pass the complete-polygon check.
        if(mType == 2)
        {
            wktList = m_pointList;
            if(wktList.size() == 0){
                if(null == polygons || polygons.size() == 0){
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            }else{
                if(wktList.size() < 3)
                {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                if(!WyjzUtil.checkCompletePolygonLegal(m_pointList)){
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }

        }else if(mType == 1){
            int[] location = new int[2] ;
            new_plot_point_center_iv.getLocationOnScreen(location);
            LogUtils.i("point" , "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());

            // 每隔9°取一个点。
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos()),
                    200f);// 200是圆半径
            // A step of PI/20 is 9 degrees, so the loop from 9 degrees up to 360 gives about 40
            // ring points. The exact last point depends on floating-point accumulation. Offsets
            // use sin for x and cos for y, so angles run clockwise from north; each offset is
            // applied in Mercator units and then converted to WGS84.
            double radian = Math.PI / 20;
            MapPos mapPos = mMapView.getFocusPos();
            for (double i = radian; i <= 2 * Math.PI; i += radian) {
                double dx = dist * Math.sin(i);
                double dy = dist * Math.cos(i);
                wktList.add(PubDef.MapPosMecToPos84(new MapPos(mapPos.getX() + dx, mapPos.getY() + dy)));
            }
        }
        // The sketch and every stored polygon's positions are merged here, so the center reflects
        // all shapes together.
        ArrayList<MapPos> totalPosList = new ArrayList<>();
        totalPosList.addAll(wktList);
        if(null != polygons && polygons.size() > 0){
            for (String key:polygons.keySet()) {
                totalPosList.addAll(polygons.get(key).getPosList());
            }
        }
        MapPos centerPos84 = PointUtil.getCenterPosWgs84(m_proj,totalPosList);

        // The center is converted from GCJ-02 back to GPS84 when the app works in GCJ-02.
        if(mApp.is_gcj02){
            centerPos84 = GCJ02Util.gcj02ToGps84(centerPos84);
        }

        // The dialog is created once and reused by later calls.
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 将固定格式的坐标字符串转换成坐标的列表
     */
    private boolean formatCoor(String coordStr, List<MapPos> destList){
        // Every unsigned decimal number in the text is collected in order. Minus signs and any
        // separators are ignored, so "116.3,39.9 116.4,39.9" yields four numbers.
        List<Double> list = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = pattern.matcher(coordStr);
        while (m.find()){
            list.add(Double.parseDouble(m.group(0)));
        }

        // An empty list or an odd count cannot form longitude/latitude pairs.
        if(list.size() == 0 || list.size() % 2 == 1){
            ToastUtil.showMsgInCenterShort(mContext ,"请输入正确的坐标");
            return false;
        }

        // When the input has more than three numbers and its last pair exactly equals its first
        // pair, the closing pair is dropped. For example, 8 numbers that close a triangle become 3
        // vertices.
        if(list.size() > 3 && list.get(0).equals(list.get(list.size() - 2)) && list.get(1).equals(list.get(list.size() - 1))){
            list.remove(list.size() - 1);
            list.remove(list.size() - 1);
        }

        // The numbers are read as (longitude, latitude) pairs: longitude must be in [70, 140] and
        // latitude in [0, 60]. Positions added before a rejected pair stay in destList.
        for (int i = 0; i < list.size();) {
            //  经度范围校验
            if(list.get(i) < 70 || list.get(i) > 140){
                ToastUtil.showMsgInCenterShort(mContext ,"请输入正确范围的坐标");
                return false;
            }

            //  纬度范围校验
            if(list.get(i +1) < 0 || list.get(i +1) > 60){
                ToastUtil.showMsgInCenterShort(mContext ,"请输入正确范围的坐标");
                return false;
            }

            MapPos mapPos = new MapPos(list.get(i),list.get(i + 1));
            destList.add(mapPos);
            i = i + 2;
        }

        // The shape check runs only after every pair has passed the range checks.
        if(!WyjzUtil.checkPolygonLegal(destList)){
            ToastUtil.showMsgInCenterShort(mContext ,"请输入正确的坐标");
            return false;
        }

        return true;
    }

    /**
     * Returns the point reached by moving length from pointPos84 along a bearing in degrees
     * clockwise from north. For example, angle 90 gives sin 1 and cos 0, a pure eastward step.
     * getDistOnMap converts length into Mercator units at that location.
     */
    private MapPos getAnglePos84(MapPos pointPos84,float angle,float length){
        GeoPoint geoPointFrom84 = PubDef.MapPos84ToGeoPoint(pointPos84);
        /*角度换算为弧度*/
        double hudu = Math.toRadians(angle);
        /*长度换算为地图显示上的长度*/
        float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPointFrom84, length);
        /*根据现在地图转换后的长度和角度解算新的坐标*/
        MapPos mapPosFrom84 = PubDef.MapPos84ToPosMec(pointPos84);
        double a = dist * Math.sin(hudu);
        double b = dist * Math.cos(hudu);
        MapPos to = new MapPos(mapPosFrom84.getX() + a, mapPosFrom84.getY() + b);
        return PubDef.MapPosMecToPos84(to);
    }

    private Text getAngleText(Projection proj,MapPos p1,MapPos p2, MapPos p3, int i){
        return getAngleText(proj, p1,p2,p3,i,-1f);
    }

    /**
     * A defaultAngle of 0 or more replaces the computed angle in the text; the overload passes -1
     * to force computation. The label position still comes from getAngleTextPos84, which always
     * uses the computed angle.
     */
    private Text getAngleText(Projection proj,MapPos p1,MapPos p2, MapPos p3, int i,float defaultAngle){
        double angle;
        if(defaultAngle >= 0){
            angle = defaultAngle;
        }else{
            angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(proj,p1,p2,p3);
        }
        DecimalFormat fnum = new DecimalFormat("##0.00");
        String angleStr = fnum.format(angle) + "°";
        double x = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(proj,p1, p2);
        //斜边 所在角度
        double hypotAngle = (x + angle / 2) % 360;
        if(hypotAngle > 345 || hypotAngle <= 15)
        {

            // The shared angleTextStyleBuilder is mutated here. Each branch sets both anchor
            // coordinates, so no anchor carries over from a previous call.
            angleTextStyleBuilder.setAnchorPointX(0);
            angleTextStyleBuilder.setAnchorPointY(-1);
        }else if(hypotAngle <= 75){
            angleTextStyleBuilder.setAnchorPointX(-1);
            angleTextStyleBuilder.setAnchorPointY(-1);

        } else if(hypotAngle <= 105){

            angleTextStyleBuilder.setAnchorPointX(-1);
            angleTextStyleBuilder.setAnchorPointY(0);
        } else if(hypotAngle <= 165){
            angleTextStyleBuilder.setAnchorPointX(-1);
            angleTextStyleBuilder.setAnchorPointY(1);
        }else if(hypotAngle <= 195){
            angleTextStyleBuilder.setAnchorPointX(0);
            angleTextStyleBuilder.setAnchorPointY(1);
        } else if(hypotAngle <= 255){
            angleTextStyleBuilder.setAnchorPointX(1);
            angleTextStyleBuilder.setAnchorPointY(1);
        }else if(hypotAngle <= 285){
            angleTextStyleBuilder.setAnchorPointX(1);
            angleTextStyleBuilder.setAnchorPointY(0);
        } else {
            angleTextStyleBuilder.setAnchorPointX(1);
            angleTextStyleBuilder.setAnchorPointY(-1);
        }

        Log.i("haha", "getAngleText: "+ angleStr);
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj,getAngleTextPos84(proj,p1,p2,p3)), angleTextStyleBuilder.buildStyle(),angleStr);
        // The vertex index is stored as metadata so the label can be matched back to its vertex.
        text.setMetaDataElement("key_angle_index",new Variant(i));
        return text;
    }

    /**
     * Returns a point 3 EPSG3857 units from p1 along the angle bisector. For example, a bisector
     * of 90 gives an offset of (+3, 0). Under EPSG4326, p1 is converted to Mercator first;
     * otherwise p1 is used as is before the Mercator-to-WGS84 conversion.
     */
    private MapPos getAngleTextPos84(Projection proj,MapPos p1,MapPos p2, MapPos p3){
        double x = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(proj,p1, p2);
        double y = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(proj,p1, p2, p3) / 2;
        //斜边 所在角度
        double hypotAngle = (x + y) % 360;
        double a;
        double b;
        /*把84转换成3857*/
        if(proj instanceof EPSG4326){
            p1 = new EPSG3857().fromWgs84(p1);
        }

        double dist = 3;
        a = dist * Math.sin(Math.toRadians(hypotAngle));
        b = dist * Math.cos(Math.toRadians(hypotAngle));
        MapPos to = new MapPos(p1.getX() + a, p1.getY() + b);
        return PubDef.MapPosMecToPos84(to);
    }

    /*显示图形绘制面积*/
    private Text getAreaTextOverlay(List<MapPos> pieceList) {
        DecimalFormat fnum = new DecimalFormat("##0.0");
        DecimalFormat fnum1 = new DecimalFormat("##0.00");
        return new Text(PubDef.getPosOnMapFrom84(m_proj,MapUtil.getCenterPos(pieceList)), textStyle,
                (areaUnit == 1 ?
                        fnum1.format(Spatialcalculate.toAreaMapPos(pieceList)) +
                                "平方米" :
                        fnum.format(Spatialcalculate.toAreaMapPos(pieceList) / 666.66) +
                                "亩"));
    }

    /*获得面积注记文本的位置*/
    private MapPos getAreaTextPos(){
        return getAreaTextPos(m_pointList);
    }

    /*获得面积注记文本的位置*/
    private MapPos getAreaTextPos(List<MapPos> pieceList){
        if(null == pieceList || pieceList.size() == 0){
            return null;
        }
        double xSum = 0;
        double ySum = 0;
        for (MapPos pos :
                pieceList) {
            xSum += pos.getX();
            ySum += pos.getY();
        }
        return new MapPos(xSum/ pieceList.size(),ySum/ pieceList.size());
    }

    /**
     * 获得面积注记文本
     */
    private String getAreaTextStr(){
        return getAreaTextStr(m_pointList);
    }

    /**
     * 获得面积注记文本
     */
    private String getAreaTextStr(List<MapPos> posList){
        DecimalFormat fnum = new DecimalFormat("##0.0");
        DecimalFormat fnum1 = new DecimalFormat("##0.00");
        return areaUnit == 1 ?
                fnum1.format(Spatialcalculate.toAreaMapPos(posList)) +
                        "平方米" :
                fnum.format(Spatialcalculate.toAreaMapPos(posList) / 666.66) +
                        "亩";
    }

    private MarkerStyleBuilder getCenterMSB(){
        MarkerStyleBuilder markerStyleBuilderTemp = new MarkerStyleBuilder();
        markerStyleBuilderTemp.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        markerStyleBuilderTemp.setScaleWithDPI(true);//根据手机dpi 缩放
        markerStyleBuilderTemp.setSize(18f);//尺寸
        markerStyleBuilderTemp.setAnchorPoint(0, 0);//基点在图像的中心
        return markerStyleBuilderTemp;
    }

    /**
     * Returns the point that lies distance meters from startPos toward centerPos. When the two
     * points are already within 0.1 m of that distance, centerPos is returned unchanged. The
     * bearing comes from atan2 of the east-west and north-south distances between the two points.
     */
    private MapPos getDistPos(MapPos startPos, MapPos centerPos, float distance){
        GeoPoint startGeoPoint = PubDef.MapPos84ToGeoPoint(startPos);
        GeoPoint centerGeoPoint = PubDef.MapPos84ToGeoPoint(centerPos);
        float distA = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(startGeoPoint, centerGeoPoint);
        if(Math.abs(distA - distance) <= 0.1){
            return centerPos;
        }
        /*由东西向、南北向的距离求方位角*/
        double angleD = Math.atan2(
                Spatialcalculate.toMeters(centerGeoPoint,
                        new GeoPoint(centerGeoPoint.getLatitudeE6(), startGeoPoint.getLongitudeE6())),
                Spatialcalculate.toMeters(centerGeoPoint,
                        new GeoPoint(startGeoPoint.getLatitudeE6(), centerGeoPoint.getLongitudeE6())));
        // Starting from a first-quadrant angle, these cases turn the step toward the center. A
        // start east and north of the center adds PI and steps south-west. East and south negates
        // the angle and steps north-west. West and north gives PI minus the angle and steps
        // south-east. West and south keeps the angle and steps north-east.
        if(startGeoPoint.getLongitudeE6() > centerGeoPoint.getLongitudeE6()){
            if(startGeoPoint.getLatitudeE6() > centerGeoPoint.getLatitudeE6()){
                angleD += Math.PI;
            }else{
                angleD = -angleD;
            }
        }else if(startGeoPoint.getLatitudeE6() > centerGeoPoint.getLatitudeE6()){
            angleD = Math.PI - angleD;
        }

        // The step is taken in Mercator units scaled at the start point, and the result is
        // converted back to WGS84.
        float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(startGeoPoint, distance);
        /*根据现在地图转换后的长度和角度解算新的坐标*/
        MapPos mapPosFrom84 = PubDef.MapPos84ToPosMec(startPos);
        double aD = dist * Math.sin(angleD);
        double bD = dist * Math.cos(angleD);
        MapPos to = new MapPos(mapPosFrom84.getX() + aD, mapPosFrom84.getY() + bD);
        Log.i("haha","getDistPos: before="+distA + ", after="
                + Spatialcalculate.toMeters(startGeoPoint, PubDef.MapPosMecToGeoPoint(to)));
        return PubDef.MapPosMecToPos84(to);
    }

    /**
     * Interpolates linearly in longitude/latitude by distance/distA. For example, distA 100 with
     * distance 25 puts the point a quarter of the way from start to center. The early return
     * mirrors getDistPos.
     */
    private MapPos getDistPosByProportion(MapPos startPos, MapPos centerPos, float distance){
        GeoPoint startGeoPoint = PubDef.MapPos84ToGeoPoint(startPos);
        GeoPoint centerGeoPoint = PubDef.MapPos84ToGeoPoint(centerPos);
        float distA = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(startGeoPoint, centerGeoPoint);
        if(Math.abs(distA - distance) <= 0.1){
            return centerPos;
        }

        double xResult = (centerPos.getX() - startPos.getX()) * distance / distA + startPos.getX() ;
        double yResult = (centerPos.getY() - startPos.getY()) * distance / distA + startPos.getY() ;

        MapPos mapPos = new MapPos(xResult,yResult);
        com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(startGeoPoint,PubDef.MapPos84ToGeoPoint(mapPos));
        return mapPos;
    }

    private Text getDistText(MapPos p1, MapPos p2){
        return getDistText(p1,p2,-1);
    };

    /**
     * The label sits at the WGS84 midpoint of the edge. A distDefault above 0 replaces the
     * measured length; the two-argument overload passes -1.
     */
    private Text getDistText(MapPos p1, MapPos p2,float distDefault){

        /*获取文本中点位置*/
        MapPos mapPos = new MapPos((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);

        /*根据距离生成文本 字符串*/
        String distStr = getDistTextStr(p1,p2,distDefault);
        /*生成文本*/
        Text text = new Text(PubDef.getPosOnMapFrom84(m_proj,mapPos), getDistTextStyle(p1,p2), distStr);
        return text;
    }

    private MapPos getDistTextPos84(MapPos p1,MapPos p2){
        return new MapPos((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);
    }
    
    private String getDistTextStr(MapPos p1,MapPos p2){
        return getDistTextStr(p1,p2,-1);
    }

    /**
     * Only a positive distDefault is used, so 0 falls back to the measured length (unlike the
     * angle label, which accepts 0). Values above 1000 m switch to kilometers. For example, 1500
     * shows as "1.50千米" and 1000 as "1000.00米".
     */
    private String getDistTextStr(MapPos p1, MapPos p2,float distDefault){
        DecimalFormat fnum = new DecimalFormat("##0.00");
        //距离（米）
         float dis;
        /*判断是否是指定长度*/
        if(distDefault > 0){
            dis = distDefault;
        }else{
            dis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(p1),PubDef.MapPos84ToGeoPoint(p2));
        }

        return  (dis > 1000 ? fnum.format(dis/1000) +
                "千米"
                : fnum.format(dis) +
                        "米");
    }

    /**
     * 得到长度注记样式
     */
    private TextStyle getDistTextStyle(MapPos p1,MapPos p2){
        TextStyleBuilder drawTextStyle = new TextStyleBuilder();
        drawTextStyle.setFontSize(DensityUtil.dip2px(mContext, 4));//字号
        drawTextStyle.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        drawTextStyle.setStrokeColor(new Color(0xFF24FF00));
        drawTextStyle.setColor(new Color(0xFF24FF00));
        drawTextStyle.setHideIfOverlapped(false);
        drawTextStyle.buildStyle();

        MapPos mapPos = new MapPos((p1.getX() + p2.getX()) / 2,
                (p1.getY() + p2.getY()) / 2);


        /*设置文字锚点*/
        if(null != centerPos){

            // Each axis gets -1 when centerPos is below the edge midpoint on that axis and 1
            // otherwise. Labels on opposite sides of the center therefore get opposite anchors.
            drawTextStyle.setAnchorPoint(centerPos.getX() < mapPos.getX() ? -1 : 1
                    , centerPos.getY() < mapPos.getY()? -1 : 1);
        }
        return drawTextStyle.buildStyle();
    }

    /**
     * Builds a one-entry JSON object keyed by the analysis-mode name for mode 1. If put throws,
     * the exception is printed and the object is serialized as it stands.
     */
    private String getDistplayAnalyzeTypeJson(String value){
        JSONObject typeJsonObject = new JSONObject();
        try {
            typeJsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext,
                    1),value);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return typeJsonObject.toString();
    }
}
