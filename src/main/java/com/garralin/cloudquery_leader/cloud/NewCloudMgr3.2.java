/*
 * Builds a query region on the map and requests the newest satellite imagery for it, with helpers
 * that parse typed coordinates, label distances and areas, and turn point lists into JTS geometry.
 * getLastSatelliteImagery forms a WGS84 ring, either from drawn points (mType 2) or as a circle
 * around a chosen point (mType 1). It merges that ring with any stored polygons, computes an area
 * in 亩, a WKT string and a centre, and hands them to SatelliteImageryUtil. When mApp.is_gcj02 is
 * set, coordinates are converted to GCJ-02 on entry in formatCoor and back to WGS84 before
 * sending.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.SatelliteImageryUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiPolygon;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewCloudMgr3 extends BaseUIMgr {
    private MapView mMapView;
    private Projection m_proj;
    /**
     * Stored polygons keyed by string. Their point lists are read as GCJ-02 when is_gcj02 is set,
     * and this code only copies them for conversion without changing them.
     */
    private Map<String, GWMultiPolygon> polygons;
    /**
     * Points the user is drawing for mType 2. The imagery query works on a copy, so these stay as
     * drawn.
     */
    private ArrayList<MapPos> m_pointList;
    private ImageView iv_stand_point;
    /**
     * Selects the query shape in getLastSatelliteImagery: 2 uses the drawn polygon and 1 a circle
     * around a point. Any other value leaves the ring empty, so only stored polygons are used.
     */
    private int mType;
    private StringBuffer strErr;
    /**
     * When true, the circle is centred on the device location from myLocationOverlay; otherwise it
     * is centred on the map focus position.
     */
    private boolean mIsSendLocatePoint;
    private MyLocationOverlay myLocationOverlay;
    private ImageView pointView;
    private TextStyle textStyle;
    /**
     * Shown just before the imagery request is sent, so it must already exist when
     * getLastSatelliteImagery gets that far.
     */
    private ProgressDialog mProgressSatelliteDialog;
    /**
     * Parses free text into outList and returns false, after a toast, on any invalid input; points
     * added before a failure stay in outList. Example: "116,39 117,39 117,40 116,39" yields eight
     * numbers, the repeated first pair is dropped, and three points remain.
     */
    private boolean formatCoor(String input, List<MapPos> outList){
        List<Double>  listNum = new ArrayList<Double>();
        // Only unsigned decimal numbers are matched, so separators and minus signs are ignored and
        // "-116.3" reads as 116.3.
        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = p.matcher(input);
        while (m.find()) {
            double temp = Double.parseDouble(m.group(0));
            listNum.add(temp);
        }
        // Numbers are paired as longitude then latitude, so an odd count, or no numbers at all,
        // cannot form points.
        if (listNum.size() == 0 || (listNum.size() %2 == 1)){
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // With at least two pairs, a last pair equal to the first marks a closed ring. Removing it
        // keeps the first vertex from appearing twice.
        if(listNum.size() >3){
            if(listNum.get(0).equals(listNum.get(listNum.size()-2))&&listNum.get(1).equals(listNum.get(listNum.size()-1))){
                listNum.remove(listNum.size()-1);
                listNum.remove(listNum.size()-1);
            }
        }
        // Each point consumes two numbers, through the i++ inside the loop plus the loop's own
        // increment. Because the count is even, i+1 is always in range.
        for (int i=0; i<listNum.size(); i++){
            // Longitude must lie in 70..140 and latitude in 0..60, both inclusive; anything else
            // rejects the whole input.
            if (listNum.get(i) >=70 && listNum.get(i)<=140){
                if (listNum.get(i+1) >=0 && listNum.get(i+1)<=60){
                    MapPos point = new MapPos(listNum.get(i), listNum.get(i+1));
                    if(mApp.is_gcj02) {// 如果是自定义地图 画点就是马厂  加到列表里面就是wgs84  应该按照点的类型处理
                        point = GCJ02Util.gps84ToGcj02(point);
                    }
                    outList.add(point);
                    i++;
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");


                    return false;
                }
            }else {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");


                return false;
            }
        }
        // The final list must also pass WyjzUtil.checkPolygonLegal, whose rules are defined there.
        if(!WyjzUtil.checkPolygonLegal(outList)){
            ToastUtil.showMsgInCenterShort(mContext,"请输入正确的坐标");


            return false;
        }
        return true;
    }

    /**
     * Returns early after a toast when the region cannot be formed. In the mType 2 cases it also
     * re-enables iv_stand_point, so the button can be used again.
     */
    private void getLastSatelliteImagery() {
        ArrayList<MapPos> list = new ArrayList<>();
        float area = 0;
        GeoPoint geoPoint = null;
        String polyVal = null;
        if (mType == 2) {
            // list is a copy of m_pointList, so the GCJ-02 conversion below leaves the drawn
            // points as they are.
            list = new ArrayList<>(m_pointList);
            // An empty drawn list is accepted only when stored polygons exist; the query then uses
            // those polygons alone.
            if (m_pointList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    //切换按钮回到原来的状态
                    iv_stand_point.setEnabled(true);
                    return;
                }
            } else if (m_pointList.size() < 3) {
                // One or two drawn points cannot enclose an area.
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                //切换按钮回到原来的状态
                iv_stand_point.setEnabled(true);
                return;
            } else {
                if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    //切换按钮回到原来的状态
                    iv_stand_point.setEnabled(true);
                    return;
                }
            }
        } else if (mType == 1) {

            if (!mIsSendLocatePoint) {
                int[] location = new int[2];
                pointView.getLocationOnScreen(location);
                String point = mMapView.getFocusPos().getX() + "" + mMapView.getFocusPos().getY();
                LogUtils.i("point",point);
            }

            // The centre comes from the device location or from the map focus, matching the choice
            // made for mapPos below.
            if (mIsSendLocatePoint) {
                geoPoint = myLocationOverlay.getMyLocation();
            } else {
                geoPoint = PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos());
            }
            if (geoPoint == null) {
                ToastUtil.showMsg(mContext, "未获取到当前位置");
                return;
            }
            // The radius returned by getDistOnMap for 200 around geoPoint is added directly to the
            // Mercator centre coordinates below.
            float radius_px = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(geoPoint, 200.0f);
            //圆心
            MapPos mapPos;
            if (mIsSendLocatePoint) {
                mapPos = PubDef.GeoPointToMapPosMec(geoPoint);

            } else {
                mapPos = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            }


            // The circle is sampled every π/20 radians, about 40 vertices. x uses sin and y uses
            // cos, so the first vertex lies just clockwise of north and the ring runs clockwise.
            // Each vertex is converted from Mercator to WGS84.
            double dRad = Math.PI / 20;
            MapPos ptTemp;
            for (double f = dRad; f <= 2 * Math.PI; f += dRad) {
                ptTemp = new MapPos(mapPos.getX() + Math.sin(f) * radius_px, mapPos.getY() + radius_px * Math.cos(f));
                ptTemp = PubDef.MapPosMecToPos84(ptTemp);
                list.add(ptTemp);
            }
        }
        GeometryFactory geometryFactory = new GeometryFactory();
        // A non-empty list means a new ring exists. When is_gcj02 is set it is converted in place,
        // so it matches the converted stored polygons.
        if (list.size() != 0) {
            if (mApp.is_gcj02) {
                List<MapPos> posList2 = new ArrayList<>();
                for (MapPos pos : list) {
                    posList2.add(GCJ02Util.gcj02ToGps84(pos));
                }
                list.clear();
                list.addAll(posList2);
            }

            com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(list);
            // Area of the new ring alone, which is kept only when there are no stored polygons.
            area = (float) Spatialcalculate.toAreaMapPos(list);
            if (polygons == null || polygons.size() == 0) {
                    // The factor 666.66 turns the area into 亩, the same unit getTextOverlay
                    // labels.
                    area = (float) (area / 666.66);
                    polyVal = wktPolygon.toString();
            } else {
                int length = 0;
                // There is one slot per stored polygon plus a last slot for the new ring at index
                // polygons.size(). For example, two stored polygons give a three-member
                // MultiPolygon, whose area and WKT replace the single-ring values.
                com.vividsolutions.jts.geom.Polygon[] polygonArray = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMP = polygons.get(key);
                    List<MapPos> posList = gwMP.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> posList2 = new ArrayList<>();
                        for (MapPos pos : gwMP.getPosList()) {
                            posList2.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        // The stored polygon's list is kept; the WGS84 copy is used here.
                        posList = posList2;
                    }
                    polygonArray[length] = getWktPolygonByPos(posList);
                    length++;
                }
                polygonArray[polygons.size()] = wktPolygon;
                MultiPolygon multiPolygon = geometryFactory.createMultiPolygon(polygonArray);
                area = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                polyVal = multiPolygon.toString();
            }
        } else {
            // Reached with an empty ring, which for mType 2 means only stored polygons exist. A
            // single stored polygon is sent as a Polygon and several as a MultiPolygon.
            int length = 0;
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMP = polygons.get(key);
                    List<MapPos> posList = gwMP.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> posList2 = new ArrayList<>();
                        for (MapPos pos : gwMP.getPosList()) {
                            posList2.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        posList = posList2;
                    }
                    com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(posList);
                    if (length == 0) {
                        area = (float) Spatialcalculate.toAreaMapPos(list);
                    }
                    area = (float) (MapUtil.getArea(wktPolygon) / 666.66);
                    polyVal = wktPolygon.toString();
                    length++;
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygonArray = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                for (String key : polygons.keySet()) {
                    GWMultiPolygon gwMP = polygons.get(key);
                    List<MapPos> posList = gwMP.getPosList();
                    if (mApp.is_gcj02) {
                        List<MapPos> posList2 = new ArrayList<>();
                        for (MapPos pos : gwMP.getPosList()) {
                            posList2.add(GCJ02Util.gcj02ToGps84(pos));
                        }
                        posList = posList2;
                    }
                    com.vividsolutions.jts.geom.Polygon wktPolygon = getWktPolygonByPos(posList);
                    if (length == 0) {
                        area = (float) Spatialcalculate.toAreaMapPos(list);
                    }
                    polygonArray[length] = wktPolygon;
                    length++;
                }
                MultiPolygon multiPolygon = geometryFactory.createMultiPolygon(polygonArray);
                area = (float) (MapUtil.getArea(multiPolygon) / 666.66);
                polyVal = multiPolygon.toString();
            }
        }

        //计算中心点经纬度
         if (list.size() != 0) {
            // The centre is taken from the bounds of the new ring when one exists.
            GeoBound geoBound = new GeoBound(list);
            geoPoint = geoBound.mGeoCenter;
        } else {
            // Without a ring, the centre comes from whichever polygon the map's key iteration
            // yields first, converted to WGS84; the loop breaks after that one.
            for (String key : polygons.keySet()) {
                GWMultiPolygon gwMP = polygons.get(key);
                List<MapPos> centerPosList = new ArrayList<>();
                for (MapPos pos : gwMP.getPosList()) {
                    centerPosList.add(mApp.is_gcj02 ? GCJ02Util.gcj02ToGps84(pos) : pos);
                }
                GeoBound geoBound = new GeoBound(centerPosList);
                geoPoint = geoBound.mGeoCenter;
                break;
            }
        }
        //2.通过接口根据中心点获取最新影像信息
        double latitude = geoPoint.getLatitudeE6() * 1.0 / 1000000;
        // The GeoPoint holds degrees times 1000000, so dividing gives decimal degrees; for
        // example, 39904200 becomes 39.9042.
        double longitude = geoPoint.getLongitudeE6() * 1.0 / 1000000;
        // The success callback receives only data, and the failure callback receives a code, a
        // message and data. Both forward to handleLatestImagery overloads.
        mProgressSatelliteDialog.setTitle("获取最新遥感影像中");
        mProgressSatelliteDialog.show();
        SatelliteImageryUtil.INSTANCE.getTheLatestSatelliteImagery(mContext,false,longitude,latitude,area,polyVal,
                data-> handleLatestImagery(data),
                (code, msg, data) -> handleLatestImagery(code, msg, data));
    }


    /**
     * Scales y by a fixed factor equal to 180 / 20037508.342789244, so the result matches
     * getMoveLng at latitude 0.
     */
    public static double getMoveLat(double y) {
        double angle = 8.983152841195214e-06;
        double moveLat = angle * y;
        return moveLat;
    }

    /**
     * Returns length * 180 / (20037508.342789244 * cos(lat)), with lat in degrees. At lat 60 the
     * cosine is 0.5, so the result is twice the equatorial value, and it grows without bound near
     * 90.
     */
    public static double getMoveLng(double lat, double length) {

        double degreeLength = 20037508.342789244;
        lat = Math.cos(Math.toRadians(lat));
        degreeLength = degreeLength * lat;
        double angle = 180 / degreeLength;
        double moveLng = angle * length;
        return moveLng;
    }


    /**
     * The next analysis number is the last stored one plus 1. strErr is handed to the lookup, and
     * whatever value comes back is still incremented.
     */
    private int getNewAnalyseBh() {
        CloudDbManager manager = CloudDbManager.getInstance(mContext);
        int bh = manager.getLastAnalyseBh(strErr);
        bh = bh + 1;
        return bh;
    }

    /**
     * Same rule as getNewAnalyseBh, applied to the cloud numbering.
     */
    private int getNewCloudBh() {
        CloudDbManager manager = CloudDbManager.getInstance(mContext);
        int bh = manager.getLastCloudBh(strErr);
        bh = bh + 1;
        return bh;
    }

    /**
     * Builds a green label at the midpoint of two WGS84 points, showing their distance. Above 1000
     * it is shown in 千米 with two decimals, otherwise in 米; for example, 1500 gives "1.50千米" and
     * 850 gives "850.00米". The midpoint is averaged in WGS84 and then projected with m_proj.
     */
    private Text getText(MapPos pos, MapPos pos2) {
        TextStyleBuilder textStyleBuilder = new TextStyleBuilder();
        textStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4));
        textStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        textStyleBuilder.setStrokeColor(new Color(0xFF24FF00));
        textStyleBuilder.setColor(new Color(0xFF24FF00));
        textStyleBuilder.setHideIfOverlapped(false);
        String radius;
        NumberFormat ddf1 = new DecimalFormat("##0.00");
        float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(pos), PubDef.MapPos84ToGeoPoint(pos2));
        if (distance > 1000) {
            radius = ddf1.format(distance / 1000.0f) + "千米";
        } else {
            radius = ddf1.format(distance) + "米";
        }
        MapPos doubleMapPos = new MapPos((pos.getX() + pos2.getX()) / 2, (pos.getY() + pos2.getY()) / 2);
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, doubleMapPos);
        return new Text(mapPos, textStyleBuilder.buildStyle(), radius);
    }

    /**
     * Places the area label at the mean of the vertices, not the geometric centroid, and formats
     * the area in 亩 with one decimal. The list must not be empty.
     */
    private Text getTextOverlay(List<MapPos> list) {
        double x = 0;
        double y = 0;
        for (MapPos mapPos : list) {
            x = x + mapPos.getX();
            y = y + mapPos.getY();
        }
        NumberFormat ddf1 = new DecimalFormat("##0.0");
        MapPos doubleMapPos = new MapPos(x / list.size(), y / list.size());
        MapPos mapPos = PubDef.getPosOnMapFrom84(m_proj, doubleMapPos);
        return new Text(mapPos, textStyle, ddf1.format(Spatialcalculate.toAreaMapPos(list) / 666.66) + "亩");
    }

    //坐标转线
    private com.vividsolutions.jts.geom.LineString getWktLineByPos(List<MapPos> posList) {
        // The first coordinate is repeated at the end, so the line is closed; posList must not be
        // empty.
        Coordinate coordinates[] = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            coordinates[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        coordinates[posList.size()] = coordinates[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        com.vividsolutions.jts.geom.LineString line = geometryFactory.createLineString(coordinates);
        return line;
    }

    //  坐标转多边行
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> posList) {
        // JTS needs a closed ring of at least four coordinates, so posList needs at least three
        // points. A list whose last point already equals its first still gets another copy of it.
        Coordinate coordinates[] = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            coordinates[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        coordinates[posList.size()] = coordinates[0];
        GeometryFactory geometryFactory = new GeometryFactory();
        LinearRing linearRing = geometryFactory.createLinearRing(coordinates);
        // The polygon is built with no holes.
        com.vividsolutions.jts.geom.Polygon polygon = geometryFactory.createPolygon(linearRing, null);
        return polygon;
    }
}
