package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTagAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.datasources.BitmapOverlayRasterTileDataSource;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.TileSubstitutionPolicy;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.utils.BitmapUtils;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds a polygon on the map from tapped points. Points, edge lines, edge-length labels and the
 * area label live in separate vector data sources. It can also overlay a satellite image fitted to
 * given corner positions.
 */
public class NewCloudMgr3 extends BaseUIMgr {
    public static final double MOVE_LENGTH = 1;

    // 移动上下左右的标识

    public static final int MOVE_TOP = 1;

    public static final int MOVE_BOTTOM = 2;

    public static final int MOVE_LEFT = 3;

    public static final int MOVE_RIGHT = 4;

    private final float gap = 0.5f;
    private TextStyle textStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private PointStyle selectPointStyle;

    private String polygonKey;
    private String mShapeWkt = null;

    private boolean mIsSendLocatePoint = false;

    private MapPos mCenterPos;

    private float mZoomLevel;



    private NewPolygonOverlay mNewPolygonOverlay = null;
    private RasterTileLayer satelliteImageryLayer;

    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;

    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_distance = null;
    private ArrayList<Point> m_points = null;

    private Polygon m_polygon = null;
    private Text m_text = null;
    private Map<String,GWMultiPolygon> polygons;


    private boolean m_bResult = false;
    private StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();

    private int selectIndex = -1;

    public static final double EARTH_RADIUS = 6378137.0;

    private Projection m_proj;
    private NiceVideoPlayer videoView;

    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    private static int DEFAULT = 113;
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private int POINTIN = DEFAULT;
    public static final int FROM_MAP=1;
    public static final int FROM_LIST=2;
    private int mFromTag;
    private int mNeedQueryTime = 0;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private int mType;
    private MapView mMapView;
    private MyLocationOverlay myLocationOverlay;




    // ------- 录制坐标-------
    private EditText lonDu,lonFen,lonMiao,latDu,latFen,latMiao;
    private EditText et_group;

    private View back,confirm,ly_view_move;
    private View confirmGroup;
    private boolean mIsGetLastSatelliteImagery = false;

    private CloudTagAdapter cloudTagAdapter;

    private RecyclerView recyclerView;
    private List<CloudTag> cloudTagList;
    private List<CloudService> cloudServices;
    private boolean isCover;
    private Button btn_analyse;
    private boolean isIllegal;

    // ------- 控件-------
    private ImageView iv_layer;
    private ViewGroup mNewCloudLayout;
    private ImageView iv_adjust, iv_multipolygon, iv_input_coord_group, iv_switch_point, map_iv_auto_add_point, iv_auto_add_point,
            iv_stand_point, iv_move_close;
    private ImageView pointView;

    private Button btn_send;

    private ImageView iv_move_top,iv_move_bottom,iv_move_left,iv_move_right,iv_revoke,iv_clear;
    private View addshpOrTxt_group ,operateView;

    private View backView;
    private View popViewPoint, popViewGroup, popViewTips;
    private PopupWindow popupWindowPoint, popupWindowTips;
    // 弹框
    private PopupWindow popupWindowGroup;

    private PopupWindow popupWindowChoose;

    private TextView tv_title;
    private View backGroup;

    private boolean isTiltable = false;

    private ProgressDialog mProgressDialog;

    private ProgressDialog mProgressSatelliteDialog;


    private Point selectPoint;
    private MapPos selectMapPos;


    /**
     * The context is cast to MainActivity, so any other Context throws a ClassCastException here.
     */
    public NewCloudMgr3(Context context, ViewGroup layoutMain, UIManager uiManager) {
        super(context, layoutMain, uiManager);
        MainActivity act = ((MainActivity) context);
        mMapView = act.getMapView();
        m_proj = act.getProjection();

    }


    /**
     * 清空图层
     */
    private void clear() {
        // Every list and data source must already exist, or this throws. Also drops the stored
        // multipolygons and the current point selection.
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_distance.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons!=null) polygons.clear();
    }

    /**
     * 上一个点变为普通点
     */
    private void changeLastPointToNormal() {
        // The style is swapped by replacing the last Point with a new one at the same index, since
        // a Point takes its look from the style it was created with. Assumes the last entry of
        // m_points matches the last entry of m_pointList.
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList != null && m_pointList.size() > 0) {
                int last_point_index = m_points.size() - 1;
                Point lastPoint = m_points.get(last_point_index);
                MapPos lastMapPos = m_pointList.get(m_pointList.size() - 1);
                Point point1 = new Point(PubDef.getPosOnMapFrom84(m_proj, lastMapPos), pointStyle);

                m_vdsPoint.remove(lastPoint);
                m_points.remove(last_point_index);

                m_vdsPoint.add(point1);
                m_points.add(last_point_index, point1);
            }
        }
    }

    /**
     * 普通点变为上一个点
     */
    private void changeNormalPointToLast() {
        // Undoes changeLastPointToNormal when a newly added point is rejected, so the previous
        // last point gets its highlight style back.
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList != null && m_pointList.size() > 0) {
                int last_point_index = m_points.size() - 1;
                Point lastPoint = m_points.get(last_point_index);
                MapPos lastMapPos = m_pointList.get(m_pointList.size() - 1);
                Point point1 = new Point(PubDef.getPosOnMapFrom84(m_proj, lastMapPos), lastPointStyle);
                m_vdsPoint.remove(lastPoint);
                m_points.remove(last_point_index);
                m_vdsPoint.add(point1);
                m_points.add(last_point_index, point1);
            }
        }
    }

    /**
     * 判断绘制的是否是多边形，目前多边形最少3个点
     */
    private boolean checkIsPolygon() {
        // Fewer than three points enclose no area, so checkCompletePolygonLegal is only reached
        // with three or more.
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        }
        if(!WyjzUtil.checkCompletePolygonLegal(m_pointList)){
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
        return true;
    }

    /**
     * Adds a tapped WGS84 position as the next vertex. When stored polygons exist, the tap is
     * refused if it lies inside one of them, or if it intersects one. With one earlier point the
     * new segment is tested; with two or more the resulting polygon is tested. A refused tap sets
     * isCover and changes nothing. If the enlarged list fails checkPolygonLegal, the point is
     * taken back out and isIllegal is set.
     */
    private void clickMap(MapPos mapPos) {
        // Rounds both coordinates to seven decimals, 0.0000001 degrees, before they are stored or
        // tested.
        MapPos pos = new MapPos(StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapPos.getX()), mapPos.getX()), StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", mapPos.getY()), mapPos.getY()));
        // Both flags are reset on every tap, so they describe only the outcome of this tap.
        isCover = false;
        isIllegal = false;
        if(polygons==null||polygons.size()==0){
            changeLastPointToNormal();
            m_pointList.add(pos);
            final Point point1 = new Point(PubDef.getPosOnMapFrom84(m_proj, pos), lastPointStyle);
            if (WyjzUtil.checkPolygonLegal(m_pointList)){
                m_points.add(point1);
                // Rule: with n >= 3 points, the last entry of m_lines is the closing edge back to
                // point 0. It is dropped here and re-added after the new edge. Going from 3 to 4
                // points, 0-1, 1-2, 0-2 becomes 0-1, 1-2, 2-3, 0-3. m_texts_distance keeps the
                // same order.
                if (m_lines.size() > 2) {
                    m_lines.remove(m_lines.size() - 1);
                }
                if (m_texts_distance.size() > 2) {
                    m_texts_distance.remove(m_texts_distance.size() - 1);
                }
                if (m_pointList.size() >= 2) {
                    MapPos mapPos1 = m_pointList.get(m_pointList.size() - 2);
                    MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
                    Text m_text = getText(mapPos1, mapPos2);
                    m_lines.add(line);
                    m_texts_distance.add(m_text);
                }
                // From the third point on, the closing edge from the first point to the newest one
                // is drawn as well.
                if (m_pointList.size() > 2) {
                    MapPos mapPos1 = m_pointList.get(0);
                    MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
                    Text m_text = getText(mapPos1, mapPos2);
                    m_lines.add(line);
                    m_texts_distance.add(m_text);
                }
                //绘制点图层
                m_vdsPolygon.clear();
                m_vdsLine.clear();
                m_vdsPoint.clear();
                refreashGWMultiPolygons(polygons);
                Iterator<Point> iterator = m_points.iterator();
                while (iterator.hasNext()) {
                    Point next = iterator.next();
                    m_vdsPoint.add(next);
                }

                //绘制点之间连接的线图层
                for (Line line : m_lines) {
                    m_vdsLine.add(line);
                }
                for (Text text : m_texts_distance) {
                    m_vdsLine.add(text);
                }
                if (m_pointList.size() >= 3) {
                    m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    if (m_polygon != null) {
                        m_vdsPolygon.add(m_polygon);
                    }
                    addTextOverlay();
                }
            } else {
                // The toast goes through the UI thread, so this works whatever thread clickMap is
                // called on.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                isIllegal = true;
                // The rejected point was never added to m_points, so only m_pointList has to drop
                // it before the previous point regains its highlight.
                m_pointList.remove(pos);
                changeNormalPointToLast();
            }
        } else {

            // Each stored polygon is tested in turn, and the first hit ends the loop.
            for (Map.Entry<String, GWMultiPolygon> entry:polygons.entrySet()) {
                GWMultiPolygon polygon = entry.getValue();
                // The tapped point itself lies inside an existing polygon.
                if (MultiPolygonCheackUtil.PositionPnpoly(polygon.getPosListX().size(),polygon.getPosListX(),polygon.getPosListY(), pos.getX(),pos.getY())){
                    isCover = true;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });

                    break;
                } else {
                    if (m_pointList!=null&&m_pointList.size()>0){
                        // Works on a copy, so the current vertices stay unchanged while the
                        // candidate shape is tested.
                        List<MapPos> mapPosList = new ArrayList<>();
                        for (MapPos mapPos1:m_pointList) {
                            mapPosList.add(mapPos1);
                        }
                        mapPosList.add(pos);
                        if (m_pointList.size()==1){
                           LineString polygonWKT = getWktLineByPos(mapPosList);
                            Geometry geometry1 = polygon.getWktPolygon();
                            if (geometry1.intersects(polygonWKT)){
                                isCover = true;
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                break;
                            }
                        } else if (m_pointList.size()>=2){
                            // 绘制的多边形
                            Geometry polygonWKT = getWktPolygonByPos(mapPosList);
                            Geometry geometry1 = polygon.getWktPolygon();
                            if (polygonWKT.intersects(geometry1)){
                                isCover = true;
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                    }
                                });
                                break;
                            }
                        }
                    }
                }
            }
            // A refused tap leaves points, lines and layers exactly as they were.
            if (isCover){
                return;
            }
            // Same add-and-redraw steps as the branch without stored polygons above; the two must
            // stay in step.
            changeLastPointToNormal();
            m_pointList.add(pos);
            final Point point1 = new Point(PubDef.getPosOnMapFrom84(m_proj, pos), lastPointStyle);
            if (WyjzUtil.checkPolygonLegal(m_pointList)){
                m_points.add(point1);
                if (m_lines.size() > 2) {
                    m_lines.remove(m_lines.size() - 1);
                }
                if (m_texts_distance.size() > 2) {
                    m_texts_distance.remove(m_texts_distance.size() - 1);
                }
                if (m_pointList.size() >= 2) {
                    MapPos mapPos1 = m_pointList.get(m_pointList.size() - 2);
                    MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
                    Text m_text = getText(mapPos1, mapPos2);
                    m_lines.add(line);
                    m_texts_distance.add(m_text);
                }
                if (m_pointList.size() > 2) {
                    MapPos mapPos1 = m_pointList.get(0);
                    MapPos mapPos2 = m_pointList.get(m_pointList.size() - 1);
                    Line line = MapUtil.getLine(m_proj, mapPos1, mapPos2, lineStyle);
                    Text m_text = getText(mapPos1, mapPos2);
                    m_lines.add(line);
                    m_texts_distance.add(m_text);
                }
                //绘制点图层
                m_vdsPolygon.clear();
                m_vdsLine.clear();
                m_vdsPoint.clear();
                refreashGWMultiPolygons(polygons);
                Iterator<Point> iterator = m_points.iterator();
                while (iterator.hasNext()) {
                    Point next = iterator.next();
                    m_vdsPoint.add(next);
                }

                //绘制点之间连接的线图层
                for (Line line : m_lines) {
                    m_vdsLine.add(line);
                }
                for (Text text : m_texts_distance) {
                    m_vdsLine.add(text);
                }
                if (m_pointList.size() >= 3) {
                    m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
                    if (m_polygon != null) {
                        m_vdsPolygon.add(m_polygon);
                    }
                    addTextOverlay();
                }
            } else {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    }
                });
                isIllegal = true;
                m_pointList.remove(pos);
                changeNormalPointToLast();
            }


        }
    }

    //添加删除图标
    private Marker addPolygonDeleteIv() {
        // Places the delete marker at the plain average of the vertices, not the area centroid. An
        // empty point list gives NaN coordinates.
        double siumx = 0;
        double siumy = 0;
        for (MapPos mapPos : m_pointList) {
            siumx = siumx + mapPos.getX();
            siumy = siumy + mapPos.getY();
        }
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20);

        double centerX = (siumx / m_pointList.size());
        // The small offset keeps the marker off the exact spot of the area label, which
        // addTextOverlay places at the unshifted average. With 4 points the shift is 0.00000025.
        double CenterY = (siumy + 0.000001) / m_pointList.size();

        MapPos mapPos = new MapPos(centerX, CenterY);
        MapPos positionOnMap = PubDef.getPosOnMapFrom84(m_proj, mapPos);
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        Marker deletePointMarker = new Marker(positionOnMap, markerStyle);
        return  deletePointMarker;
    }

    /**
     * Labels the polygon with its area at the vertex average. The label goes into the polygon
     * source, so clearing that source removes it too.
     */
    private void addTextOverlay() {
        double siumx = 0;
        double siumy = 0;
        for (MapPos mapPos : m_pointList) {
            siumx = siumx + mapPos.getX();
            siumy = siumy + mapPos.getY();
        }
        NumberFormat n = new DecimalFormat("##0.0");
        double centerX = (siumx / m_pointList.size());
        double CenterY = siumy / m_pointList.size();

        MapPos mapPos = new MapPos(centerX, CenterY);
        MapPos positionOnMap = PubDef.getPosOnMapFrom84(m_proj, mapPos);
        // The area is divided by 666.66 and shown as 亩 with one decimal. For example, a result of
        // 2000 shows as "3.0亩".
        m_text = new Text(positionOnMap, textStyle, n.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩");
        m_vdsPolygon.add(m_text);
    }

    /**
     * 展示卫星图
     *
     * @param mBitmap  卫星图
     * @param mPosList 卫星图四角坐标
     */
    private void addBitmapOnMapBySatellite(final Bitmap mBitmap, List<MapPos> mPosList) {
        // Any previous overlay is removed first, so an empty corner list simply clears it.
        if (satelliteImageryLayer != null) {
            mMapView.getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }

        if (CollectionUtil.isEmpty(mPosList)) {
            return;
        }
        // From here on, at least four corners are required and mBitmap must be non-null.
        com.garralin.mobile.graphics.Bitmap bitmap = BitmapUtils.createBitmapFromAndroidBitmap(mBitmap);
        MapPosVector p2D = new MapPosVector();
        ScreenPosVector s2D = new ScreenPosVector();

        // Bitmap pixel positions that pair in order with p4sNew, p3sNew and p2sNew below. Only
        // these three pairs are passed to the data source, so corner 3 in pixels is never given.
        ScreenPos p1s = new ScreenPos(0,mBitmap.getHeight());
        ScreenPos p2s = new ScreenPos(mBitmap.getWidth(),mBitmap.getHeight());
        ScreenPos p4s = new ScreenPos(mBitmap.getWidth(),0);
        s2D.add(p1s);
        s2D.add(p2s);
        s2D.add(p4s);

        List<MapPos> pList = new ArrayList<>();
        // pointList keeps the WGS84 corners for zooming; pList holds the same corners in the base
        // projection.
        ArrayList<GeoPoint> pointList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(mPosList)) {
            for (MapPos pos : mPosList) {
                MapPos mapPos = PubDef.getPosOnMapFrom84(mMapView.getOptions().getBaseProjection(), pos);
                pList.add(mapPos);
                pointList.add(PubDef.MapPos84ToGeoPoint(pos));
            }
        }

        // width is the length of edge 0-1 and high the length of edge 0-3, both in projected
        // units. high must not be zero, and the bitmap width must not be zero.
        double width = Math.sqrt(Math.pow(pList.get(1).getX() - pList.get(0).getX(), 2)
                + Math.pow(pList.get(1).getY() - pList.get(0).getY(), 2));
        double high = Math.sqrt(Math.pow(pList.get(0).getX() - pList.get(3).getX(), 2)
                + Math.pow(pList.get(0).getY() - pList.get(3).getY(), 2));
        // calcuY is the map height the image needs to keep its pixel aspect ratio at this width.
        // For example, a 400x200 bitmap over a width of 1000 gives 500.
        double calcuY = mBitmap.getHeight()*width/mBitmap.getWidth();

        MapPos p1 = pList.get(0);
        MapPos p2 = pList.get(1);
        MapPos p3 = pList.get(2);
        MapPos p4 = pList.get(3);


        // The new points lie on edges 0-3 and 1-2, calcuY/2 either side of each edge's midpoint,
        // so the image spans calcuY along them. When calcuY equals high, p4sNew, p3sNew and p2sNew
        // reduce to p1, p2 and p3. With high 100 and calcuY 80, p4sNew sits 40 units from the
        // midpoint toward p1.
        double newP4X =  ((p1.getX()) + (p4.getX()))/2 + (((p1.getX())-(p4.getX()))*calcuY/high)/2;
        double newP4Y =  ((p1.getY()) + (p4.getY()))/2 + (((p1.getY())-(p4.getY()))*calcuY/high)/2;
        MapPos p4sNew = new MapPos(newP4X, newP4Y);

        double newP3X =  ((p2.getX()) + (p3.getX()))/2 + (((p2.getX())-(p3.getX()))*calcuY/high)/2;
        double newP3Y =  ((p2.getY()) + (p3.getY()))/2 + (((p2.getY())-(p3.getY()))*calcuY/high)/2;
        MapPos p3sNew = new MapPos(newP3X, newP3Y);

        double p2X =  ((p2.getX()) + (p3.getX()))/2-(((p2.getX())-(p3.getX()))*calcuY/high)/2;
        double p2Y =  ((p2.getY()) + (p3.getY()))/2-(((p2.getY())-(p3.getY()))*calcuY/high)/2;
        MapPos p2sNew = new MapPos(p2X, p2Y);

        p2D.add(p4sNew);
        p2D.add(p3sNew);
        p2D.add(p2sNew);

        // The overlay is offered for zoom levels 1 to 18.
        BitmapOverlayRasterTileDataSource tileDataSource = new BitmapOverlayRasterTileDataSource(1,18,bitmap,
                mMapView.getOptions().getBaseProjection(),p2D,s2D);

        satelliteImageryLayer = new RasterTileLayer(tileDataSource);
        satelliteImageryLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        mMapView.getLayers().add(satelliteImageryLayer);
        zoomToBound(pointList);
    }

    /**
     * Does nothing when no overlay is shown.
     */
    private void dismissSatelliteImagery() {
        if (satelliteImageryLayer != null) {
            mMapView.getLayers().remove(satelliteImageryLayer);
            satelliteImageryLayer = null;
        }
    }

}
