package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.cardview.widget.CardView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dialog.ConfigGzlqMeasurePop;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;

import garralin.tdtlibrary.util.GeoPoint;
import garralin.tdtlibrary.util.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigGzlqPlotScreenShotMgr extends BaseUIMgr {

    /**
     * This is the answer from the far-photo dialog in addPlotAreaWKT: onOk saves the shape anyway,
     * and onReWrite clears it so it can be drawn again.
     */
    public interface onCheckListener {
        void onOk();

        void onReWrite();
    }

    private static int DEFAULT = 113;
    private static final float DIST_THRESHOLDE = 5.0F;
    private static final String F_ID = "f_id";
    private static final String F_KZXX = "f_kzxx";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";
    private static final String KEY_ANGLE_INDEX = "key_angle_index";
    private static final String KEY_ANGLE_VALUE = "key_angle_value";
    private static final String KEY_CAPTURE_POINT_INDEX = "key_capture_point_index";
    private static final String KEY_DIST_INDEX = "key_dist_index";
    private static final String KEY_LINE_INDEX = "key_line_index";
    private static final String KEY_LINE_LENGTH = "key_line_length";
    private static final String KEY_POINT_INDEX = "key_point_index";
    private static final String KEY_POLYGON_DELETE_ID = "key_polygon_delete_id";
    private static final String KEY_POLYGON_ID = "key_polygon_id";
    private static int POINT_IN_POINTLIST = 112;
    private static int POINT_IN_POLYGONS = 111;
    private static final float ROTATE_ANGLE_IN_DEGREE = 5.1F;
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    private View ToolView;
    private TextStyleBuilder angleTextStyleBuilder;
    private ImageView autoAddPointIv;
    private View closeAdjustView;
    private List<CloudService> cloudServices;
    private ConfigTaskTuban configTaskTuban;
    ConfigTaskDataManager dataManager;
    private ImageView deleteShapeIv;
    private ImageView drawMouldIv;
    private ImageView drawSelfIv;
    private boolean hasZs;
    private ConfigGzlqMeasurePop infoPop;
    private boolean isCover;
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    private boolean isIllegal;
    private boolean isShape1;
    private ImageView iv_adjust_angle;
    private ImageView iv_adjust_len;
    private ImageView iv_adjust_point;
    private ImageView iv_adjust_whole;
    private ImageView iv_input_coord_group;
    private ImageView iv_length_angle;
    private ImageView iv_map_pan;
    private ImageView iv_multipolygon;
    private ImageView iv_redraw;
    private ImageView iv_rotate_whole;
    private ImageView iv_switch_point;
    private ImageView iv_turn_direction;
    private ImageView iv_two_length;
    private String kzxx;
    private LineStyle lastLineStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private MapPos mCenterPos;
    private ViewGroup mPlotAreaLayout;
    ProgressDialog mProgressDialog;
    private float mZoomLevel;
    private ImageView map_iv_locate_work_area;
    private String mj;
    private View mouldConvexView;
    private View mouldCornerView;
    private View mouldRectangleView;
    private View mouldSpillView;
    private View mouldSquareView;
    private View mouldView;
    private View moveDownView;
    private View moveLeftView;
    private View moveRightView;
    private View moveUpView;
    private View moveView;
    private MyLocationOverlay myLocationOverlay;
    private int needStep;
    private ImageView new_plot_point_center_iv;
    private ImageView plotAreaBack;
    private BiggerView plotAreaBiggerIv;
    private Button plotAreaFinishBtn;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvLayer;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvRevoke;
    private LinearLayout plotAreaOperate;
    private CardView plotAreaTip;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaTipCloseIv2;
    private TextView plotAreaTipStep2Line2Tv;
    private View plotAreaTipStep2Tv;
    private TextView plotAreaTipTv;
    private TextView plotAreaTipTv2;
    private ImageView plotToolIv;
    private Button plot_area_back_step;
    private Button plot_area_next_step;
    private Button plot_area_skip;
    private PointStyle pointStyle;
    private String polygonKey;
    private PolygonStyle polygonStyle;
    private Map<String, GWMultiPolygon> polygons;
    private View rotateAntiClockwiseView;
    private View rotateClockwiseView;
    private View rotateView;
    private LineStyle selLineStyle;
    private PolygonStyle selPolygonStyle;
    private Line selectLine;
    private MapPos selectMapPos;
    private Point selectPoint;
    private PointStyle selectPointStyle;
    private Polygon selectPolygon;
    private PointStyle smallSelPointStyle;
    private ImageView startAutoAddPointIv;
    ConfigTaskInfo taskInfo;
    private TextStyle textStyle;
    private PointStyle twoLengthCapturedPointStyle;
    private LineStyle twoLengthLineStyle;
    private PointStyle twoLengthPointStyle;
    private boolean isAngleClockWise = true;
    private int mType = TYPE_POLYGON;
    private NewPolygonOverlay mNewPolygonOverlay = null;
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;

    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;

    /**
     * These are the vertices of the shape being drawn, in WGS84. addPolygonDeleteIv projects their
     * mean onto the map.
     */
    private ArrayList<MapPos> m_pointList = null;
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts_dist = null;
    private ArrayList<Text> m_tps_point = null;
    private ArrayList<Text> m_texts_angle = null;
    private ArrayList<Point> m_points = null;
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    private Marker centerMarker = null;
    private MapPos centerPos = null;
    private List<MapPos> twoLengthPoses = new ArrayList<>();
    private List<Point> twoLengthPoints = new ArrayList<>();
    private List<Line> twoLengthLines = new ArrayList<>();
    private boolean m_bResult = false;
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    private boolean mIsDrawMould = false;
    private int mShapeType = 0;
    private int selectPosIndex = -1;
    private int selectLineIndex = -1;
    /**
     * POINTIN starts at DEFAULT (113). The other codes are POINT_IN_POLYGONS (111) and
     * POINT_IN_POINTLIST (112).
     */
    private int POINTIN = ConfigGzlqPlotScreenShotMgr.DEFAULT;
    private int areaUnit = 1;
    private boolean canPanMap = false;
    private boolean canPanPoint = false;
    private boolean canPanWhole = false;
    private int step = 1;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    StringBuffer xzqdmBuf = new StringBuffer();
    StringBuffer xzqmcBuf = new StringBuffer();
    StringBuffer xzqdmSysBuf = new StringBuffer();
    private boolean isAutoAddPointEnable = false;
    private final float gap;
    private int count;
    private boolean isMoved;
    private ScreenPos mDownScreenPos;
    private MapView mMapView;
    private Projection m_proj;

    public ConfigGzlqPlotScreenShotMgr(Context context, ViewGroup parent, UIManager manager) {
        super(context, parent, manager);
        gap = 0.5F;
        count = 0;
        isMoved = false;
        mDownScreenPos = null;
        // The context must be a MainActivity. The map view and projection are taken from it once,
        // here.
        MainActivity mainActivity = (MainActivity) context;
        mMapView = mainActivity.getMapView();
        m_proj = mainActivity.getProjection();
    }

    // 添加矩形
    private void addNewRectangle() {
        int mapYBottom = mMapView.getMeasuredHeight();
        int mapXRight = mMapView.getMeasuredWidth();
        // The box spans x from 2/5 to 3/5 and y from 4/9 to 5/9 of the view. For example, 1080 x
        // 1920 gives 432 to 648 and 852 to 1065 px.
        int zcx = mapXRight / 5;
        int zcy = mapYBottom / 9;
        MapPos centerMapPos = mMapView.screenToMap(new ScreenPos(zcx * 2, zcy * 4));
        MapPos topLeftMapPos = mMapView.screenToMap(new ScreenPos(zcx * 2, zcy * 5));
        MapPos topRightMapPos = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 5));
        MapPos bottomRightMapPos = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 4));
        List<MapPos> listMapp = new ArrayList<>();
        listMapp.add(centerMapPos);
        listMapp.add(topLeftMapPos);
        listMapp.add(topRightMapPos);
        listMapp.add(bottomRightMapPos);
        // The vertices go in ring order, and each is converted with getPos84FromPosOnMap before
        // clickMap.
        for (MapPos mapPos84 : listMapp) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, mapPos84), true, false);
        }
        // mShapeType records which mould was placed: 1 here, 2 for the corner, 3 for the convex
        // shape and 4 for the spill. It is 0 before any mould is placed.
        mShapeType = 1;
    }


    /**
     * 添加一个指定边长的矩形
     *
     * @param width  宽（米）
     * @param height 高（米）
     */
    private void addNewRectangle(float width, float height) {

        int mapYBottom = mMapView.getMeasuredHeight();
        int mapXRight = mMapView.getMeasuredWidth();


        MapPos leftBottom = mMapView.screenToMap(new ScreenPos(0, 0));
        MapPos leftTop = mMapView.screenToMap(new ScreenPos(0, mapYBottom));
        MapPos rightBottom = mMapView.screenToMap(new ScreenPos(mapXRight, 0));

        GeoPoint leftBottomGeo, leftTopGeo, rightBottomGeo;
        // The corners come back in the map's projection. WGS84 maps are read directly, and every
        // other projection goes through the Mercator converter.
        if (m_proj instanceof EPSG4326) {
            leftBottomGeo = PubDef.MapPos84ToGeoPoint(leftBottom);
            leftTopGeo = PubDef.MapPos84ToGeoPoint(leftTop);
            rightBottomGeo = PubDef.MapPos84ToGeoPoint(rightBottom);

        } else {
            leftBottomGeo = PubDef.MapPosMecToGeoPoint(leftBottom);
            leftTopGeo = PubDef.MapPosMecToGeoPoint(leftTop);
            rightBottomGeo = PubDef.MapPosMecToGeoPoint(rightBottom);
        }

        // These are ground distances in metres along the edge from screen corner (0,0) to the x
        // corner and to the y corner. They turn the requested metres into pixels below.
        float mapWidth = Spatialcalculate.toMeters(leftBottomGeo, rightBottomGeo);
        float mapHeight = Spatialcalculate.toMeters(leftBottomGeo, leftTopGeo);
        int zcx = mapXRight / 2;
        int zcy = mapYBottom / 2;
        // Half the extent in pixels is zcx * width / mapWidth, because zcx / mapWidth is half the
        // view's pixels per metre. Example: a 1000 px wide view spanning 500 m gives zcx 500, so a
        // 100 m width gives 100 px each side (400 to 600), which is 200 px or 100 m. This assumes
        // the scale is the same across the whole view.
        float tlxTemp = zcx - zcx * width / mapWidth;
        float tlyTemp = zcy - zcy * height / mapHeight;
        float rbxTemp = zcx + zcx * width / mapWidth;
        float rbyTemp = zcy + zcy * height / mapHeight;
        ScreenPos topLeftScreenPos = new ScreenPos(tlxTemp, tlyTemp);
        ScreenPos topRightScreenPos = new ScreenPos(rbxTemp, tlyTemp);
        ScreenPos bottomLeftScreenPos = new ScreenPos(tlxTemp, rbyTemp);
        ScreenPos bottomRightScreenPos = new ScreenPos(rbxTemp, rbyTemp);
        MapPos topLeftMapPos = mMapView.screenToMap(topLeftScreenPos);
        MapPos bottomLeftMapPos = mMapView.screenToMap(bottomLeftScreenPos);
        MapPos bottomRightMapPos = mMapView.screenToMap(bottomRightScreenPos);
        MapPos topRightMapPos = mMapView.screenToMap(topRightScreenPos);

        // The four corners go in ring order: top-left, bottom-left, bottom-right, top-right. The
        // later calls also pass the side lengths in metres.
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, topLeftMapPos), true, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, bottomLeftMapPos), true, height, -1, -1, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, bottomRightMapPos), true, width, -1, -1, false);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, topRightMapPos), true, height, width, -1, false);

        mShapeType = 1;

    }

    // 添加凸形
    private void addNewConvex() {
        int mapYBottom = mMapView.getMeasuredHeight();
        int mapXRight = mMapView.getMeasuredWidth();
        int zcx = mapXRight / 9;
        int zcy = mapYBottom / 7;
        // Integer division happens first, so midY is half the height rounded down to a multiple of
        // 7. For example, 1920 gives 137 * 7 = 959.
        int midY = mapYBottom / 14 * 7;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(zcx * 3, midY));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 4));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(zcx * 6, zcy * 4));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(zcx * 6, midY));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(zcx * 5, midY));
        // The tab between 4/9 and 5/9 of the width rises to 3/7 of the height, above midY. This
        // gives the raised part of the outline.
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(zcx * 5, zcy * 3));
        MapPos mapPos7 = mMapView.screenToMap(new ScreenPos(zcx * 4, zcy * 3));
        MapPos mapPos8 = mMapView.screenToMap(new ScreenPos(zcx * 4, midY));
        List<MapPos> listMapp = new ArrayList<>();
        listMapp.add(mapPos1);
        listMapp.add(mapPos2);
        listMapp.add(mapPos3);
        listMapp.add(mapPos4);
        listMapp.add(mapPos5);
        listMapp.add(mapPos6);
        listMapp.add(mapPos7);
        listMapp.add(mapPos8);
        for (MapPos mapPos84 : listMapp) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, mapPos84), true, false);
        }
        mShapeType = 3;
    }

    // 添加拐角形
    private void addNewCorner() {
        int mapYBottom = mMapView.getMeasuredHeight();
        int mapXRight = mMapView.getMeasuredWidth();
        // The x steps are eighths and midX is half the width, so the inner corner sits between the
        // 3/8 and 5/8 edges. The result is an L shape whose notch is the upper right part.
        int zcx = mapXRight / 8;
        int zcy = mapYBottom / 7;
        int midY = mapYBottom / 14 * 7;
        int midX = mapXRight / 2 * 1;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 3));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 4));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(zcx * 5, zcy * 4));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(zcx * 5, midY));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(midX, midY));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(midX, zcy * 3));
        List<MapPos> listMapp = new ArrayList<>();
        listMapp.add(mapPos1);
        listMapp.add(mapPos2);
        listMapp.add(mapPos3);
        listMapp.add(mapPos4);
        listMapp.add(mapPos5);
        listMapp.add(mapPos6);
        for (MapPos mapPos84 : listMapp) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, mapPos84), true, false);
        }
        mShapeType = 2;
    }

    // 添加凹形
    private void addNewSpill() {
        int mapYBottom = mMapView.getMeasuredHeight();
        int mapXRight = mMapView.getMeasuredWidth();
        int zcx = mapXRight / 9;
        int zcy = mapYBottom / 7;
        int midY = mapYBottom / 14 * 7;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 3));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(zcx * 4, zcy * 3));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(zcx * 4, midY));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(zcx * 5, midY));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(zcx * 5, zcy * 3));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(zcx * 6, zcy * 3));
        MapPos mapPos7 = mMapView.screenToMap(new ScreenPos(zcx * 6, zcy * 4));
        MapPos mapPos8 = mMapView.screenToMap(new ScreenPos(zcx * 3, zcy * 4));
        List<MapPos> listMapp = new ArrayList<>();
        // The points are added in reverse of their numbering so that the ring runs the same way as
        // the other moulds: down the left edge first, then along the bottom.
        listMapp.add(mapPos1);
        listMapp.add(mapPos8);
        listMapp.add(mapPos7);
        listMapp.add(mapPos6);
        listMapp.add(mapPos5);
        listMapp.add(mapPos4);
        listMapp.add(mapPos3);
        listMapp.add(mapPos2);
        for (MapPos mapPos84 : listMapp) {
            clickMap(PubDef.getPos84FromPosOnMap(m_proj, mapPos84), true, false);
        }
        mShapeType = 4;
    }

    private void addAreaTextOverlay() {
        // The label position comes in WGS84 and is projected onto the map before the text is made.
        // The text is kept in m_text_area and drawn through the polygon source.
        m_text_area = new Text(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos()), textStyle, getAreaTextStr());
        m_vdsPolygon.add(m_text_area);
    }

    private void addPlotAreaWKT() {
        ArrayList<MapPos> wkmptPointList = new ArrayList<>();
        // Only polygons are checked. For any other mType the list stays empty and goes straight on
        // to the photo check.
        if (mType == TYPE_POLYGON) {
            wkmptPointList = m_pointList;
            // Size is checked before legality, so checkCompletePolygonLegal never sees fewer than
            // three points.
            if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            boolean isLegal = WyjzUtil.checkCompletePolygonLegal(m_pointList);
            if (!isLegal) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }
        final ArrayList<MapPos> finalPointList = wkmptPointList;

        MapPos pointCenterWgs84 = PointUtil.getCenterPosWgs84(m_proj, finalPointList);
        // Media are looked up using the F_ID value of tuBanKeyValue as the gallery id.
        List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get(F_ID), strErr);

        // A failed media lookup shows the error text but still saves, so a lookup error does not
        // block the save.
        if (medias == null) {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
            saveWKT(finalPointList);
            return;
        }
        if (medias.size() == 0) {
            saveWKT(finalPointList);
            return;
        }
        // 有照片距图斑中心 1000 米及以上时，提示用户确认或重绘
        for (Media mediaBean : medias) {
            // Only media of type 1 are measured. The first one that lies 1000 m or more from the
            // shape's centre opens the dialog and ends the method, so on that path the save
            // happens only through onOk.
            if (mediaBean.getType() == 1) {
                MapPos pointTempWgs84 = new MapPos(mediaBean.getLon(), mediaBean.getLat());
                float dis = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(pointCenterWgs84), PubDef.MapPos84ToGeoPoint(pointTempWgs84));
                if (dis >= 1000) {
                    showDialog(new onCheckListener() {
                        @Override
                        public void onOk() {

                            saveWKT(finalPointList);
                        }

                        @Override
                        public void onReWrite() {
                            // Redrawing reuses the clear button's click handler, and nothing is
                            // saved on this path.
                            if (plotAreaIvClear != null) {
                                plotAreaIvClear.callOnClick();
                            }
                        }
                    });
                    return;
                }
            }
        }

        saveWKT(finalPointList);

    }

    // 删除图标放在多边形各顶点的平均位置
    private Marker addPolygonDeleteIv() {
        double xSum = 0;
        double ySum = 0;

        for (MapPos mapPos : m_pointList) {
            xSum += mapPos.getX();
            ySum += mapPos.getY();
        }

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        // The marker size is 20 and is scaled with screen density.
        markerStyleBuilder.setSize(20);
        Projection proj = this.m_proj;
        // m_pointList holds WGS84 positions, so the mean is taken in degrees and then projected
        // onto the map. Adding 0.000001 before the division lifts the latitude by 0.000001 / n
        // degrees, for example 2.5e-7 with four vertices. An empty list gives NaN for both
        // coordinates.
        MapPos mapPos = PubDef.getPosOnMapFrom84(proj, new MapPos(xSum / m_pointList.size(), (ySum + 0.000001) / m_pointList.size()));
        MarkerStyle markerStyle = markerStyleBuilder.buildStyle();
        Marker marker = new Marker(mapPos, markerStyle);
        return marker;
    }

}
