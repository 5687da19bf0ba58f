/*
 * Lets the user outline a plot on the map for a gallery record, as one or more polygons or, in
 * point mode, a circle around the map focus, then stores the outline as WKT and, when online,
 * files cloud query requests for it. Taps, typed coordinates and loaded shapes all go through
 * clickMap into the current ring (m_pointList with the index-aligned m_points, m_lines and
 * m_texts), and savePolygon moves a valid ring into the polygons map as a finished part. Every
 * change clears the three vector data sources and redraws the finished parts and then the ring. An
 * adjust mode picks one vertex and nudges it with four direction buttons, with selectIndex,
 * selectMapPos, selectPoint and POINTIN holding that selection. showLayout (through addLayout)
 * must run before setData, because setData touches views that initUI creates and builds the layers
 * and lists that every drawing method uses.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.cloud.util.MultiPolygonCheackUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.styles.PointStyle;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyle;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.mobile.styles.TextStyle;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import com.garralin.mobile.ui.MapView;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Point;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * One instance is reused across visits. BaseUIMgr drives it through showLayout, hiddenLayout,
 * showLayoutFromStack and destroyLayout. After destroyLayout nulls the lists and layers, the next
 * setData rebuilds them.
 */
public class PlotAreaMgr extends BaseUIMgr {
    // 定义新增云查询请求常数
    private static final int REQUEST_CLOUD_NEW = 1;
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    /**
     * Point mode draws nothing by hand; at finish the map focus becomes a circle of positions.
     * Polygon mode is the default set by every public setData, and it is the only mode the
     * multipolygon tool accepts.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;
    /**
     * Filled by sendCloudQuery from the app's cloud node list and read again inside its Observable
     * and onNext callback.
     */
    private List<CloudService> cloudServices;
    private int mType = TYPE_POLYGON;
    private Button plotAreaFinishBtn;
    private ViewGroup mPlotAreaLayout;
    private ImageView plotAreaBack;
    private CardView plotAreaTip;
    private TextView plotAreaTipTv;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaIvLayer;
    /**
     * Receives single map taps from the listener set in initLayer. Its click callback points at
     * clickMap normally, becomes a no-op in adjust mode and is set back by iv_move_close.
     * destroyLayout nulls it, after which that map listener passes every tap to the base listener.
     */
    private NewPolygonOverlay mNewPolygonOverlay = null;
    /**
     * One data source per element kind: vertices; edges with their length labels; fills with area
     * labels and delete markers. Redraws clear all three and rebuild them from the lists below and
     * from the finished parts.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    public VectorLayer m_layerPoint = null;
    public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    /**
     * Vertices of the ring being drawn, as longitude-latitude positions rounded to seven decimals
     * by clickMap. m_points holds the displayed Point for each vertex at the same index, and
     * several methods rely on that alignment.
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Edges of the current ring in drawing order, followed by the closing edge from the last
     * vertex back to the first once there are three vertices. m_texts holds one length label per
     * edge at the same index.
     */
    private ArrayList<Line> m_lines = null;
    private ArrayList<Text> m_texts = null;
    private ArrayList<Point> m_points = null;
    /**
     * Fill and area label of the current ring, kept as fields so movePoint can take them off the
     * polygon source without clearing it.
     */
    private Polygon m_polygon = null;
    private Text m_text = null;
    /**
     * Camera saved by hiddenLayout and restored by showLayoutFromStack when the screen returns
     * from the stack.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    /**
     * Result of the latest addNewCloudQuery call inside sendCloudQuery; a false value ends the
     * request loop with onError.
     */
    private boolean m_bResult = false;
    /**
     * Error text out-parameter shared by the database, zone and cloud calls, and shown in toasts
     * or logs when one of them fails.
     */
    private StringBuffer strErr = new StringBuffer();
    private int mFromTag;
    private Gallery gallery;
    /**
     * Out-parameters that addNewCloudQuery fills for each service: area code, location name and
     * the id returned for the new request.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();
    private StringBuffer strLocationName = new StringBuffer();
    private StringBuffer returnId = new StringBuffer();
    /**
     * Set only by the four-argument setData and reset by destroyLayout. isZd skips the cloud query
     * in saveWKTAndSendCloud and is passed to the daily task refresh; isLz makes area labels show
     * square metres instead of mu.
     */
    private boolean isZd;
    private boolean isLz;
    /**
     * Created on first use and reused by checkDrawZone and sendCloudQuery, each of which sets its
     * own title before showing it.
     */
    private ProgressDialog mProgressDialog;
    private ImageView plotAreaIvRevoke;
    private ImageView plotAreaIvClear;
    private ImageView plotAreaIvOk;
    private ImageView plotAreaIvMultipolygon;
    /**
     * Rebuilt on every setData by initGeometryStyle. lastPointStyle marks the most recent vertex
     * of a ring, selectPointStyle the vertex chosen in adjust mode, and pointStyle every other
     * vertex.
     */
    private PointStyle pointStyle;
    private PointStyle lastPointStyle;
    private LineStyle lineStyle;
    private PolygonStyle polygonStyle;
    private View plotAreaTip2;
    private TextView plotAreaTipTv2;
    private ImageView plotAreaTipCloseIv2;
    private MapView mMapView;
    private Projection m_proj;
    private ImageView iv_input_coord_group;
    private ImageView iv_adjust;
    private ImageView iv_move_close;
    private ImageView iv_move_left;
    private ImageView iv_move_right;
    private ImageView iv_move_top;
    private ImageView iv_move_bottom;
    private PointStyle selectPointStyle;
    /**
     * Finished parts keyed by a random UUID, which is also the ID metadata on each part's delete
     * marker. Created as a Hashtable in savePolygon, so the order of parts in the saved
     * multipolygon follows the table's key iteration rather than drawing order.
     */
    private Map<String, GWMultiPolygon> polygons;
    private LinearLayout plotAreaOperate;
    private ImageView new_plot_point_center_iv;
    private Point selectPoint;
    private ImageView iv_switch_point;
    private MyLocationOverlay myLocationOverlay;
    private TextStyle textStyle;
    /**
     * Chooses the target: shape1 together with the daily task detail screen when true, shape
     * together with the snap detail screen when false.
     */
    private boolean isShape1;
    /**
     * Set when the user closes a tip; leaving adjust mode shows again only the tips not closed.
     */
    private boolean isGoneTipView;
    private boolean isGoneTipView2;
    /**
     * Adjust-mode selection. POINTIN says whether selectIndex counts into the current ring or into
     * the part named by polygonKey; selectMapPos is the vertex's stored position and selectPoint
     * its highlighted display point. selectIndex is -1 when nothing is selected.
     */
    private int selectIndex = -1;
    private int POINTIN = DEFAULT;
    private MapPos selectMapPos;
    /**
     * Tags for POINTIN. They are static, so they are set at class load, before the instance
     * initializer copies DEFAULT into POINTIN.
     */
    private static int POINT_IN_POLYGONS = 111;
    private static int POINT_IN_POINTLIST = 112;
    private static int DEFAULT = 113;
    private String polygonKey;
    /**
     * Outcome of the latest clickMap call, reset at its start: isCover when the position lies in a
     * finished part or makes the ring touch one, isIllegal when the extended ring fails
     * checkPolygonLegal. The coordinate input handler reads both after each call.
     */
    private boolean isIllegal;
    private boolean isCover;
    /**
     * Handles no messages; it only posts the delayed toast on the main thread after the coordinate
     * dialog closes.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
    /**
     * Direction pad shown in adjust mode. Its touch listener returns true for every event, so
     * touches on the pad's background do not reach the map below.
     */
    private View ly_view_move;

    /**
     * Reads the map view and projection from the hosting activity, so the context must be a
     * MainActivity; every later cast of mContext relies on this as well.
     */
    public PlotAreaMgr(Context context, ViewGroup layout, UIManager uiMgr) {
        super(context, layout, uiMgr);
        mMapView = ((MainActivity) this.mContext).getMapView();
        this.m_proj = ((MainActivity) mContext).getProjection();
    }

    /**
     * Wires every control of a newly inflated layout. initUI calls it once per inflation, so after
     * destroyLayout and a new inflation the listeners are bound again to the new views.
     */
    private void initClick() {
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopLayer(v);
            }
        });

        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip.setVisibility(View.GONE);
                isGoneTipView = true;
            }
        });

        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tools that change the vertex lists are refused while adjust mode is on, because
                // the selection holds an index into one of those lists and a changed list would
                // shift it.
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });

        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the finished parts as well as the current ring, and drops any adjust
                // selection.
                clear();
            }
        });

        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Saves only the current ring as the shape, with no cloud query; finished parts
                // are not included by addPlotAreaWKT.
                addPlotAreaWKT();
            }
        });

        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Unlike the tick button, this path includes the finished parts, or builds a
                // circle in point mode, before saving and querying.
                finishAndSendCloud();
            }
        });
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2 = true;
            }
        });
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Typed coordinates replace everything drawn so far, finished parts included.
                clear();
                // The dialog hands back the raw text in onDrawClicked; this handler alone decides
                // whether the dialog closes.
                FragmentManager manager = ((FragmentActivity) mContext).getSupportFragmentManager();
                InputCoorFragment inputCoorFragment = new InputCoorFragment();
                inputCoorFragment.setContext(mContext);
                inputCoorFragment.show(manager, "");
                inputCoorFragment.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String coorStr) {
                        // Rings are separated by an ASCII or a full-width semicolon. Inside a ring
                        // any non-numeric text separates the numbers, because formatCoor only
                        // picks out the numbers.
                        String[] strs = coorStr.split(";|；");
                        if (strs.length > 1) {
                            // With several rings, each valid ring is drawn through clickMap and
                            // then saved as a finished part, so every later ring is tested for
                            // overlap against the earlier ones.
                            drawLoop:
                            for (int j = 0; j < strs.length; j++) {
                                List<MapPos> posList = new ArrayList<>();
                                // A ring that fails parsing returns with the dialog still open,
                                // while rings saved before it stay on the map.
                                if (!formatCoor(strs[j], posList)) {
                                    return;
                                }
                                for (int i = 0; i < posList.size(); i++) {
                                    clickMap(posList.get(i));
                                    // An overlap or an illegal vertex stops all remaining rings.
                                    // The dialog then closes and the delayed toast below repeats
                                    // the reason.
                                    if (isCover || isIllegal) {
                                        break drawLoop;
                                    }
                                }
                                // Zooms to the ring just drawn, before it is saved and the ring
                                // list emptied.
                                if (m_pointList.size() > 0) {
                                    zoomToBound(m_pointList);
                                }

                                // A ring other than the last that is not a valid polygon returns
                                // with the dialog open and that ring left as the current ring. For
                                // the last ring the loop just ends, the invalid ring stays current
                                // and the dialog closes.
                                if (!checkIsPolygon()) {
                                    if (j == strs.length - 1) {
                                        break;
                                    }
                                    return;
                                } else {
                                    savePolygon();
                                }
                            }

                        } else {
                            // A single ring stays as the current ring instead of becoming a
                            // finished part. Only isIllegal is checked, because clear() above
                            // emptied polygons, so clickMap has nothing to overlap.
                            List<MapPos> posList = new ArrayList<>();
                            if (!formatCoor(coorStr, posList)) {
                                return;
                            }
                            for (int i = 0; i < posList.size(); i++) {
                                clickMap(posList.get(i));
                                if (isIllegal) {
                                    break;
                                }
                            }
                            if (m_pointList.size() > 0) {
                                zoomToBound(m_pointList);
                            }
                        }

                        // Reached after all rings, after the last ring fails checkIsPolygon, or
                        // after an overlap or illegal vertex stopped the drawing.
                        inputCoorFragment.dismiss();
                        // isCover and isIllegal describe only the last clickMap call, so these
                        // toasts report the final position processed. They run 500 ms after the
                        // dismiss call.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isCover) {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
                                }
                                if (isIllegal) {
                                    ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
                                }
                            }
                        }, 500);
                    }
                });
            }
        });
        // Tapping the second tip acts exactly like the coordinate input button, including its
        // adjust-mode guard.
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_input_coord_group.callOnClick();
            }
        });
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Switching to point mode discards any drawing first.
                clear();
                setData(TYPE_POINT);
            }
        });
        iv_adjust.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while already selected does nothing; the button is hidden while adjust
                // mode is on, and iv_move_close leaves the mode.
                if (iv_adjust.isSelected()) {

                } else {
                    // With nothing drawn, the gallery's stored shape is loaded so it can be
                    // adjusted. With is_gcj02 on and ShapeG empty, shape or shape1 is read and
                    // each vertex converted to GCJ-02. With ShapeG present, that text is used as
                    // it is and isG = 1 skips the conversion.
                    if ((polygons == null || polygons.size()==0) && m_pointList.size()==0){
                        int isG=0;
                        String shape="";
                        if (mApp.is_gcj02){
                            if (TextUtils.isEmpty(gallery.getShapeG())){
                                if (!isShape1){
                                    shape=gallery.getShape();
                                } else {
                                    shape=gallery.getShape1();
                                }
                            } else {
                                shape=gallery.getShapeG();
                                isG=1;
                            }
                        } else {
                            if (!isShape1){
                                shape=gallery.getShape();
                            } else {
                                shape=gallery.getShape1();
                            }
                        }
                        if (!TextUtils.isEmpty(shape)) {
                            // The WKT is turned into WKB and read back to get a JTS geometry; a
                            // read failure shows a toast and adjust mode is not entered.
                            byte[] binarys = GeometryUtil.getWkbFromWkt(shape);
                            WKBReader wr = new WKBReader();
                            Geometry geometry;
                            try {
                                geometry = wr.read(binarys);
                            } catch (Exception ex) {
                                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + ex.toString());
                                return;
                            }
                            String type = geometry.getGeometryType();
                            // A single polygon becomes the current ring. Each part of a
                            // multipolygon is drawn and saved as a finished part; other geometry
                            // types load nothing but adjust mode is still entered.
                            if (type.equalsIgnoreCase("Polygon")) {
                                ArrayList<GeoPoint> point = MapUtil.getGeoPointList(geometry);
                                List<GeoPoint> list_corrds = null;
                                if (point != null && point.size() > 0) {
                                    //转换坐标系
                                    if (mApp.is_gcj02 && isG == 0) {
                                        list_corrds = new ArrayList<GeoPoint>();
                                        for (GeoPoint gppt : point)
                                            list_corrds.add(GCJ02Util.gps84ToGcj02Geo(gppt));
                                    } else
                                        list_corrds = point;
                                }
                                if (list_corrds != null && list_corrds.size() > 0) {
                                    // Stops one short of the list's end, where a closed WKT ring
                                    // repeats its first vertex.
                                    for (int i = 0; i < list_corrds.size() - 1; i++) {
                                        clickMap(PubDef.GeoPointToMapPos84(list_corrds.get(i)));
                                    }
                                }
                            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                                MultiPolygon multiPolygon = (MultiPolygon) geometry;
                                int size = multiPolygon.getNumGeometries();
                                for (int k = 0; k < size; k++) {
                                    Geometry g = multiPolygon.getGeometryN(k);
                                    ArrayList<GeoPoint> point = MapUtil.getGeoPointList(g);
                                    //转换坐标系
                                    List<GeoPoint> list_corrds;
                                    if (point != null && point.size() > 0) {
                                        if (mApp.is_gcj02 && isG == 0) {
                                            list_corrds = new ArrayList<GeoPoint>();
                                            for (GeoPoint gppt : point)
                                                list_corrds.add(GCJ02Util.gps84ToGcj02Geo(gppt));
                                        } else
                                            list_corrds = point;
                                    } else {
                                        list_corrds = null;
                                    }
                                    if (list_corrds != null && list_corrds.size() > 0) {
                                        for (int i = 0; i < list_corrds.size() - 1; i++) {
                                            clickMap(PubDef.GeoPointToMapPos84(list_corrds.get(i)));
                                        }
                                        // Each part is saved as soon as it is drawn, so later
                                        // parts are tested for overlap against it in clickMap.
                                        savePolygon();
                                    }
                                }
                            }
                        } else {
                            // Nothing drawn and no stored shape, so adjust mode is not entered.
                            ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                            return;
                        }
                    }

                    // Entering adjust mode hides the other tools and swaps both tap handlers:
                    // vertex taps now select a vertex, and map taps no longer add one.
                    iv_adjust.setSelected(true);
                    ly_view_move.setVisibility(View.VISIBLE);
                    iv_adjust.setVisibility(View.GONE);
                    plotAreaTip.setVisibility(View.GONE);
                    plotAreaTip2.setVisibility(View.GONE);
                    iv_input_coord_group.setVisibility(View.GONE);
                    plotAreaIvLayer.setVisibility(View.GONE);
                    m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                        @Override
                        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                            VectorElement vectorElement = vectorElementClickInfo.getVectorElement();
                            com.garralin.mobile.geometry.Geometry g = vectorElement.getGeometry();
                            MapPos mapPos = g.getCenterPos();
                            // Before a new selection is made, the previously selected vertex gets
                            // its normal style back, or lastPointStyle if it is the last vertex of
                            // its list.
                            if (POINTIN == POINT_IN_POINTLIST) {
                                if (selectIndex != -1) {
                                    Point style;
                                    if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                                        style = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                    } else {
                                        style = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                    }
                                    // The display point is swapped at the same index, so the
                                    // points list stays aligned with its position list.
                                    m_vdsPoint.remove(selectPoint);
                                    m_points.remove(selectIndex);

                                    m_vdsPoint.add(style);
                                    m_points.add(selectIndex, style);
                                }
                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                if (polygons != null && polygons.size() > 0) {
                                    GWMultiPolygon polygon = polygons.get(polygonKey);
                                    if (selectIndex != -1) {
                                        Point style;
                                        if (polygon.getPoints().size() > 0 && selectIndex == polygon.getPoints().size() - 1) {
                                            style = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                                        } else {
                                            style = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                                        }
                                        m_vdsPoint.remove(selectPoint);
                                        polygon.getPoints().remove(selectIndex);

                                        m_vdsPoint.add(style);
                                        polygon.getPoints().add(selectIndex, style);
                                    }
                                }
                            }

                            // Reset before searching, so a tap that matches no stored vertex
                            // leaves POINTIN at DEFAULT and movePoint then does nothing.
                            POINTIN = DEFAULT;

                            // The tapped vertex is matched by the map position each stored vertex
                            // was drawn at. The current ring is searched before the finished
                            // polygons.
                            for (int i = 0; i < m_pointList.size(); i++) {
                                MapPos pos1 = PubDef.getPosOnMapFrom84(m_proj, m_pointList.get(i));
                                if (mapPos.getX() == pos1.getX() && mapPos.getY() == pos1.getY()) {
                                    POINTIN = POINT_IN_POINTLIST;
                                    selectIndex = i;

                                    selectMapPos = m_pointList.get(selectIndex);
                                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                    m_vdsPoint.remove(m_points.get(selectIndex));
                                    m_points.remove(selectIndex);
                                    m_vdsPoint.add(selectPoint);
                                    m_points.add(selectIndex, selectPoint);
                                    break;
                                }
                            }
                            // Finished parts are searched only when the current ring had no match.
                            // The match swaps the part's Point at that index for a highlighted
                            // one, keeping the part's points list aligned with its posList.
                            if (POINTIN != POINT_IN_POINTLIST || selectPoint == null) {
                                if (polygons != null && polygons.size() != 0) {
                                    for (String polygonKey : polygons.keySet()) {
                                        GWMultiPolygon polygon = polygons.get(polygonKey);
                                        List<MapPos> posList = polygon.getPosList();
                                        for (int i = 0; i < posList.size(); i++) {
                                            MapPos pos1 = PubDef.getPosOnMapFrom84(m_proj, posList.get(i));
                                            if (mapPos.getX() == pos1.getX() && mapPos.getY() == pos1.getY()) {
                                                POINTIN = POINT_IN_POLYGONS;
                                                PlotAreaMgr.this.polygonKey = polygonKey;

                                                selectIndex = i;

                                                selectMapPos = posList.get(selectIndex);
                                                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                                                m_vdsPoint.remove(polygon.getPoints().get(selectIndex));
                                                polygon.getPoints().remove(selectIndex);
                                                m_vdsPoint.add(selectPoint);
                                                polygon.getPoints().add(selectIndex, selectPoint);
                                                break;
                                            }
                                        }
                                        if (POINTIN == POINT_IN_POLYGONS) {
                                            break;
                                        }
                                    }
                                }
                            }
                            return super.onVectorElementClicked(vectorElementClickInfo);
                        }
                    });
                    // A no-op handler, so map taps add no vertices while adjust mode is on.
                    mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                        @Override
                        public void onClick(MapPos mapPos) {
                        }
                    });
                }
            }
        });

        ly_view_move.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        iv_move_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_adjust.setSelected(false);
                ly_view_move.setVisibility(View.GONE);
                iv_adjust.setVisibility(View.VISIBLE);
                // Tips come back only if the user had not closed them before.
                if (!isGoneTipView) {
                    plotAreaTip.setVisibility(View.VISIBLE);
                }
                if (!isGoneTipView2) {
                    plotAreaTip2.setVisibility(View.VISIBLE);
                }
                iv_input_coord_group.setVisibility(View.VISIBLE);
                plotAreaIvLayer.setVisibility(View.VISIBLE);
                // The selected vertex is restored to its normal or last-vertex style before the
                // selection is cleared and POINTIN set back to DEFAULT.
                if (POINTIN == POINT_IN_POINTLIST) {
                    if (selectIndex != -1) {
                        Point style;
                        if (m_points.size() > 0 && selectIndex == m_points.size() - 1) {
                            style = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            style = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_points.remove(selectIndex);

                        m_vdsPoint.add(style);
                        m_points.add(selectIndex, style);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                } else if (POINTIN == POINT_IN_POLYGONS) {
                    if (selectIndex != -1) {
                        List<Point> points = polygons.get(polygonKey).getPoints();
                        Point style;
                        if (points.size() > 0 && selectIndex == points.size() - 1) {
                            style = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), lastPointStyle);
                        } else {
                            style = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), pointStyle);
                        }
                        m_vdsPoint.remove(selectPoint);
                        m_vdsPoint.add(style);
                        points.remove(selectIndex);
                        points.add(selectIndex, style);
                        selectIndex = -1;
                        selectMapPos = null;
                        selectPoint = null;
                        POINTIN = DEFAULT;
                    }
                }
                // Vertex taps become pass-through again and map taps add vertices again, undoing
                // the two handlers set when adjust mode was entered.
                m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
                    @Override
                    public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                        return super.onVectorElementClicked(vectorElementClickInfo);
                    }
                });
                mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
                    @Override
                    public void onClick(MapPos mapPos) {
                        clickMap(mapPos);
                    }
                });
            }
        });
        // ACTION_DOWN moves one step at once. Each ACTION_MOVE arriving more than 500 ms after the
        // press moves another step, so holding repeats only while the touch keeps producing move
        // events. Returning true keeps the whole gesture on this view. Code 1 moves the vertex up.
        iv_move_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long time = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(1);
                        long mTime = event.getEventTime();
                        if (!iv_move_top.isSelected()) {
                            iv_move_top.setSelected(true);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - time > 500) {
                            movePoint(1);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_top.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling as the up button, with code 2, which moves the vertex down.
        iv_move_bottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long time = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(2);
                        long mTime = event.getEventTime();
                        if (!iv_move_bottom.isSelected()) {
                            iv_move_bottom.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - time > 500) {
                            movePoint(2);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_bottom.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling as the up button, with code 3, which moves the vertex left.
        iv_move_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long time = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(3);
                        long mTime = event.getEventTime();
                        if (!iv_move_left.isSelected()) {
                            iv_move_left.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - time > 500) {
                            movePoint(3);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_left.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Same press-and-hold handling as the up button, with code 4, which moves the vertex
        // right.
        iv_move_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                long time = event.getDownTime();
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        movePoint(4);
                        long mTime = event.getEventTime();
                        if (!iv_move_right.isSelected()) {
                            iv_move_right.setSelected(true);
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getEventTime() - time > 500) {
                            movePoint(4);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        iv_move_right.setSelected(false);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        // Closes the current ring into a finished part so another ring can be started; ignored in
        // point mode.
        plotAreaIvMultipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_adjust.isSelected()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType != TYPE_POLYGON) {
                    return;
                }
                // When only finished parts exist, checkIsPolygon fails on the empty ring and shows
                // its three-vertex message.
                if ((polygons != null && polygons.size() != 0) || !CollectionUtil.isEmpty(m_pointList)) {
                    if (!checkIsPolygon()) {
                        return;
                    }
                    savePolygon();
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                }
            }
        });
    }

    // 检测绘制区域是否在责任区内，通过后保存并发起云查询
    private void checkDrawZone(final List<MapPos> pointList, final MapPos cenwgs84) {
        // The zone check runs on a worker thread and its result is handled on the UI thread, where
        // the dialog is dismissed. Only a result of 1 goes on to saving and querying; any other
        // value shows the zone message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测绘制区域");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final int checkInt = mApp.getSurveyLogic().checkZoneByLoc(cenwgs84.getX(), cenwgs84.getY(), strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (checkInt == 1) {
                            saveWKTAndSendCloud(pointList);
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "请在责任区内绘制");
                        }
                    }
                });
            }
        });
    }

    /**
     * Validates the current ring before it becomes a finished part: at least three vertices, then
     * WyjzUtil.checkCompletePolygonLegal, where the drawing code uses checkPolygonLegal. Each
     * failure shows its own toast and returns false.
     */
    private boolean checkIsPolygon() {
        if (m_pointList.size() < 3) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制多边形至少需要三个点");
            return false;
        }
        if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
            return false;
        }
        return true;
    }

    /**
     * Moves the selected vertex one step. Type 1 raises y, 2 lowers y, 3 lowers x (left), 4 raises
     * x (right). The longitude step takes the current latitude y as input. The list is edited first
     * and checked with checkPolygonLegal. If the check fails, the old position, still held in
     * selectMapPos, is put back.
     */
    private void movePoint(int type) {
        // With no vertex selected the user is asked to pick one. The toast goes through
        // runOnUiThread, as every toast in this method does.
        if (selectIndex == -1 || selectMapPos == null || selectPoint == null) {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsgInCenterLong(mContext, "选中勾绘点进行调整");
                }
            });
            return;
        }
        // Z is carried over unchanged. An unknown type leaves x and y as they were, so the vertex
        // is rewritten in place.
        double x = selectMapPos.getX();
        double y = selectMapPos.getY();
        double z = selectMapPos.getZ();
        switch (type) {
            case 1:
                y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
                break;
            case 2:
                y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
                break;
            case 3:
                x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
            case 4:
                x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(), 0.1);
                break;
            default:
                break;
        }
        // The list is edited before the check so checkPolygonLegal sees the moved ring.
        if (POINTIN == POINT_IN_POINTLIST) {
            MapPos pos1 = new MapPos(x, y, z);
            m_pointList.remove(selectIndex);
            m_pointList.add(selectIndex, pos1);
            if (WyjzUtil.checkPolygonLegal(m_pointList)) {

                selectMapPos = pos1;
                // Every element of the current ring is taken off its source so it can be rebuilt
                // from the edited positions; finished parts are left alone.
                if (m_polygon != null) {
                    m_vdsPolygon.remove(m_polygon);
                }
                if (m_text != null) {
                    m_vdsPolygon.remove(m_text);
                }
                if (m_lines != null && m_lines.size() > 0) {
                    for (Line line :
                            m_lines) {
                        m_vdsLine.remove(line);
                    }
                }
                if (m_texts != null && m_texts.size() > 0) {
                    for (Text text :
                            m_texts) {
                        m_vdsLine.remove(text);
                    }
                }
                m_vdsPoint.remove(selectPoint);
                m_points.remove(selectIndex);
                // A new highlighted Point replaces the old one at the same index, keeping m_points
                // aligned with m_pointList.
                selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                m_vdsPoint.add(selectPoint);
                m_points.add(selectIndex, selectPoint);

                // Edges are rebuilt from scratch: for four vertices this loop adds 0-1, 1-2 and
                // 2-3, and the block below adds the closing edge 0-3.
                if (m_pointList.size() >= 2) {
                    m_lines.clear();
                    m_texts.clear();
                    for (int j = 0; j < m_pointList.size() - 1; j++) {
                        VectorElement line = MapUtil.getLine(m_proj, m_pointList.get(j), m_pointList.get(j + 1), lineStyle);
                        Text textLine = getText(m_pointList.get(j), m_pointList.get(j + 1));
                        if (((MainActivity) mContext).getCurMapType() == 3) {
                            line.attachTerrain(true);
                        } else {
                            line.attachTerrain(false);
                        }
                        m_lines.add((Line) line);
                        m_texts.add(textLine);
                        m_vdsLine.add(line);
                        m_vdsLine.add(textLine);
                    }
                }

                if (m_pointList.size() >= 3) {
                    VectorElement line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                    Text textLine = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                    if (((MainActivity) mContext).getCurMapType() == 3) {
                        line.attachTerrain(true);
                    } else {
                        line.attachTerrain(false);
                    }
                    m_lines.add((Line) line);
                    m_texts.add(textLine);
                    m_vdsLine.add(line);
                    m_vdsLine.add(textLine);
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
                // The old position is still in selectMapPos, because that field is only updated on
                // success.
                m_pointList.remove(selectIndex);
                m_pointList.add(selectIndex, selectMapPos);
            }
        } else if (POINTIN == POINT_IN_POLYGONS) {
            MapPos pos1 = new MapPos(x, y, z);
            // posList is the part's own list, so editing it changes the part directly and its
            // later overlap tests see the new position.
            GWMultiPolygon polygon = polygons.get(polygonKey);
            if (polygon != null) {
                List<MapPos> posList = polygon.getPosList();
                posList.remove(selectIndex);
                posList.add(selectIndex, pos1);
                if (WyjzUtil.checkPolygonLegal(posList)) {
                    // The part's marker, fill and area label come off and are added back rebuilt;
                    // its vertex points other than the selected one stay on the source.
                    m_vdsPolygon.remove(polygon.getDelelteMarker());
                    m_vdsPolygon.remove(polygon.getPolygon());
                    m_vdsPolygon.remove(polygon.getAreaTx());
                    for (Line line : polygon.getLines()) {
                        m_vdsLine.remove(line);
                    }
                    for (Text text : polygon.getTexts()) {
                        m_vdsLine.remove(text);
                    }
                    selectMapPos = pos1;
                    m_vdsPoint.remove(selectPoint);
                    polygon.getPoints().remove(selectIndex);
                    selectPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, selectMapPos), selectPointStyle);
                    m_vdsPoint.add(selectPoint);
                    polygon.getPoints().add(selectIndex, selectPoint);

                    polygon.polygon = MapUtil.getPolygon(m_proj, polygon.getPosList(), polygonStyle);
                    polygon.areaTx = getTextOverlay(polygon.getPosList());
                    m_vdsPolygon.add(polygon.getPolygon());
                    m_vdsPolygon.add(polygon.getAreaTx());
                    m_vdsPolygon.add(polygon.getDelelteMarker());

                    // Edges and labels are rebuilt as refreashGWMultiPolgyon draws them, closing edge included.
                    addEdges(polygon);
                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    posList.remove(selectIndex);
                    posList.add(selectIndex, selectMapPos);
                }
            }
        }
    }

    /**
     * Parses one ring of typed text into posList. The regex takes unsigned decimals only, so a
     * minus sign is dropped and all other text is ignored; numbers pair up as x then y. Example:
     * '116.1,39.9 116.2,39.9 116.2,40.0 116.1,39.9' gives eight numbers, the last pair repeats the
     * first and is dropped, leaving three positions. Returns false with a toast on a zero or odd
     * count, an out-of-range value or a ring that fails checkPolygonLegal.
     */
    private boolean formatCoor(String coorStr, List<MapPos> posList) {
        List<Double> coorStrs = new ArrayList<>();
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(coorStr);
        while (m.find()) {
            coorStrs.add(Double.parseDouble(m.group(0)));
        }
        if (coorStrs.size() == 0 || coorStrs.size() % 2 == 1) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        // A repeated closing pair is dropped whenever there are at least two pairs, so two equal
        // pairs shrink to a single position.
        if (coorStrs.size() > 3 && coorStrs.get(0).equals(coorStrs.get(coorStrs.size() - 2)) && coorStrs.get(1).equals(coorStrs.get(coorStrs.size() - 1))) {
            coorStrs.remove(coorStrs.size() - 1);
            coorStrs.remove(coorStrs.size() - 1);
        }
        for (int i = 0; i < coorStrs.size(); ) {
            // x must lie within 70 to 140 and y within 0 to 60, bounds included; the first value
            // out of range stops parsing. Positions added before it stay in posList.
            if (coorStrs.get(i) < 70 || coorStrs.get(i) > 140) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            i++;
            if (coorStrs.get(i) < 0 || coorStrs.get(i) > 60) {
                ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标");
                return false;
            }
            MapPos mapPos = new MapPos(coorStrs.get(i - 1), coorStrs.get(i));
            // Typed values are converted with gps84ToGcj02 when is_gcj02 is set, before any check
            // of the ring.
            if (mApp.is_gcj02) {
                mapPos = GCJ02Util.gps84ToGcj02(mapPos);
            }
            posList.add(mapPos);
            i++;
        }
        // Only the open-ring check is applied here, so a ring that parses may still fail
        // checkIsPolygon later.
        if (!WyjzUtil.checkPolygonLegal(posList)) {
            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标");
            return false;
        }
        return true;
    }

    /**
     * Adds one vertex to the current ring after two gates: no overlap with any finished part, then
     * checkPolygonLegal on the extended ring. On success it redraws every source; on failure it
     * sets isCover or isIllegal, shows a toast and leaves the ring as it was. Map taps, typed
     * coordinates and loaded shapes all come through here.
     */
    private void clickMap(MapPos mapPos) {
        double x = mapPos.getX();
        // Each coordinate is rounded to seven decimals through a Locale.US string, which always
        // uses a dot as decimal separator. Example: 116.123456789 becomes 116.1234568.
        x = StringUtil.getDouble(String.format(Locale.US, "%.7f", x), x);
        double y = mapPos.getY();
        y = StringUtil.getDouble(String.format(Locale.US, "%.7f", y), y);
        MapPos pos = new MapPos(x, y);

        isCover = false;
        isIllegal = false;
        if (polygons != null && polygons.size() != 0) {
            for (String polygonKey : polygons.keySet()) {
                GWMultiPolygon polygon = polygons.get(polygonKey);
                // First test against each part: the new position lies inside it.
                boolean inPolygon = MultiPolygonCheackUtil.PositionPnpoly(
                        polygon.getPosListX().size(),
                        polygon.getPosListX(),
                        polygon.getPosListY(),
                        pos.getX(),
                        pos.getY());
                if (inPolygon) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    isCover = true;
                    return;
                } else {
                    // With an empty ring only the point-in-part test applies, so the loop goes on
                    // to the next part.
                    if (m_pointList == null || m_pointList.size() <= 0)
                        continue;
                    List<MapPos> posList = new ArrayList<>();
                    for (MapPos poi :
                            m_pointList) {
                        posList.add(poi);
                    }
                    posList.add(pos);

                    // With one vertex so far the new edge is tested as a line. getWktLineByPos
                    // closes the list back to its start, so [a, b] becomes a-b-a.
                    if (m_pointList.size() == 1) {
                        LineString lineString = getWktLineByPos(posList);
                        if (polygon.getWktPolygon().intersects(lineString)) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMsg(mContext, "绘制的多边形相交");
                                }
                            });
                            isCover = true;
                            return;
                        }
                        continue;
                    } else if (m_pointList.size() >= 2) {
                        com.vividsolutions.jts.geom.Polygon polygon1 = getWktPolygonByPos(posList);
                        if (polygon1.intersects(polygon.getWktPolygon())) {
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

        }

        // The previous last vertex goes back to pointStyle before the new one is appended with
        // lastPointStyle; the reject branch below undoes this.
        changeLastPointToNormal();
        m_pointList.add(pos);
        // Built before the legality check, but added to m_points only on success.
        Point style = new Point(PubDef.getPosOnMapFrom84(m_proj, pos), lastPointStyle);
        if (WyjzUtil.checkPolygonLegal(m_pointList)) {
            m_points.add(style);
            if (m_lines.size() > 2) {
                m_lines.remove(m_lines.size() - 1);
            }
            if (m_texts.size() > 2) {
                m_texts.remove(m_texts.size() - 1);
            }
            // Edge from the previous vertex to the new one.
            if (m_pointList.size() >= 2) {
                VectorElement line = MapUtil.getLine(m_proj, m_pointList.get(m_pointList.size() - 2),
                        m_pointList.get(m_pointList.size() - 1), lineStyle);
                Text textLine = getText(m_pointList.get(m_pointList.size() - 2),
                        m_pointList.get(m_pointList.size() - 1));
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add((Line) line);
                m_texts.add(textLine);
            }

            // New closing edge from the first vertex to the new last one.
            if (m_pointList.size() > 2) {
                VectorElement line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
                Text textLine = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                m_lines.add((Line) line);
                m_texts.add(textLine);
            }
            // Full redraw: finished parts first, then the ring's points, edges and labels, and the
            // fill with its area label from three vertices on.
            m_vdsPolygon.clear();
            m_vdsLine.clear();
            m_vdsPoint.clear();
            refreashGWMultiPolygons(polygons);
            for (Point point :
                    m_points) {
                m_vdsPoint.add(point);
            }
            for (Line line :
                    m_lines) {
                m_vdsLine.add(line);
            }
            for (Text text :
                    m_texts) {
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
            // The rejected position, appended last, is removed by index and the previous vertex
            // gets lastPointStyle back.
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }
    }

    /**
     * Builds a JTS polygon without holes from an open position list by repeating the first
     * coordinate at the end. JTS needs a ring of at least four coordinates, so the list needs at
     * least three positions.
     */
    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> posList) {
        Coordinate[] coords = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            coords[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        coords[posList.size()] = coords[0];
        GeometryFactory geoFactory = new GeometryFactory();
        return geoFactory.createPolygon(geoFactory.createLinearRing(coords), null);
    }

    /**
     * Closes the list the same way as getWktPolygonByPos but as a line string, which also works
     * for two positions: [a, b] gives a-b-a.
     */
    private LineString getWktLineByPos(List<MapPos> posList) {
        Coordinate[] coords = new Coordinate[posList.size() + 1];
        for (int i = 0; i < posList.size(); i++) {
            coords[i] = new Coordinate(posList.get(i).getX(), posList.get(i).getY());
        }
        coords[posList.size()] = coords[0];
        GeometryFactory geoFactory = new GeometryFactory();
        return geoFactory.createLineString(coords);
    }

    /**
     * Fits the positions into the screen area between the status bar and 90 dp above the bottom
     * edge, with no animation.
     */
    private void zoomToBound(List<MapPos> posList) {
        ArrayList<GeoPoint> geoPoints = new ArrayList<>();
        for (int i = 0; i < posList.size(); i++) {
            geoPoints.add(PubDef.MapPos84ToGeoPoint(posList.get(i)));
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, geoPoints);
        ScreenPos minPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos maxPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(minPos, maxPos);
        mMapView.moveToFitBounds(mapBounds, screenBounds, false, 0);
    }

    /**
     * Shows the map type switcher as a dropdown shifted 136 dp left of the anchor. The popup is
     * focusable and touchable outside, so a tap outside closes it.
     */
    private void showPopLayer(View v) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.layersswitch_layout, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, view);
        //设置popupwindow的属性
        popupWindow.setTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        popupWindow.showAsDropDown(v, DensityUtil.dip2px(mContext, -136), 0);

    }

    /**
     * Marks the row of the current map type (2, 1, 4, 6 or 7) and switches type on tap. Choosing a
     * row other than the selected one clears the whole drawing first. Detail screens in the stack
     * refresh their layers only when the switch crosses between the two rows for types 6 and 7 and
     * the other three rows.
     */
    private void initLayerSwitch(final PopupWindow popupWindow, View switchView) {
        final RelativeLayout rl_vecmap = (RelativeLayout) switchView.findViewById(R.id.layerSwitch_vector);
        final RelativeLayout rl_imgmap = (RelativeLayout) switchView.findViewById(R.id.layerSwitch_image);
        final RelativeLayout rl_offline_imgmap = (RelativeLayout) switchView.findViewById(R.id.layerSwitch_offline_image);
        final RelativeLayout rl_google = (RelativeLayout) switchView.findViewById(R.id.layerSwitch_google);
        final RelativeLayout rl_google_street = (RelativeLayout) switchView.findViewById(R.id.layerSwitch_google_street);
        ImageView user_showwp_switch = (ImageView) switchView.findViewById(R.id.user_showwp_switch);

        if (((MainActivity) mContext).getCurMapType() == 2) {
            rl_vecmap.setSelected(true);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 1) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(true);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 4) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(true);
            rl_google.setSelected(false);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 6) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(true);
            rl_google_street.setSelected(false);
        } else if (((MainActivity) mContext).getCurMapType() == 7) {
            rl_vecmap.setSelected(false);
            rl_imgmap.setSelected(false);
            rl_offline_imgmap.setSelected(false);
            rl_google.setSelected(false);
            rl_google_street.setSelected(true);
        }

        // 点击事件监听
        rl_vecmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_vecmap.isSelected()) {
                    clear();
                }
                // is4Type is true here only when coming from one of the rows for map types 6 and
                // 7.
                boolean is4Type = false;
                if (rl_google.isSelected() || rl_google_street.isSelected()) {
                    is4Type = true;
                }
                rl_vecmap.setSelected(true);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapVec();
                popupWindow.dismiss();
                if (is4Type) {
                    if (mUiMgr.getDailyTaskPrjTbDetailMgr().isLayoutInStack()) {
                        mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
                    }
                    if (mUiMgr.getSnapDetailMgr().isLayoutInStack()) {
                        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });
        rl_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_imgmap.isSelected()) {
                    clear();
                }
                boolean is4Type = false;
                if (rl_google.isSelected() || rl_google_street.isSelected()) {
                    is4Type = true;
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(true);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showOnlineMapImg();
                popupWindow.dismiss();
                if (is4Type) {
                    if (mUiMgr.getDailyTaskPrjTbDetailMgr().isLayoutInStack()) {
                        mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
                    }
                    if (mUiMgr.getSnapDetailMgr().isLayoutInStack()) {
                        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });
        rl_offline_imgmap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_offline_imgmap.isSelected()) {
                    clear();
                }
                boolean is4Type = false;
                if (rl_google.isSelected() || rl_google_street.isSelected()) {
                    is4Type = true;
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(true);
                rl_google.setSelected(false);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showTdtOfflineMapImg();
                popupWindow.dismiss();
                if (is4Type) {
                    if (mUiMgr.getDailyTaskPrjTbDetailMgr().isLayoutInStack()) {
                        mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
                    }
                    if (mUiMgr.getSnapDetailMgr().isLayoutInStack()) {
                        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });

        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_google.isSelected()) {
                    clear();
                }
                // Inverted test: is4Type is true only when coming from a row outside types 6 and
                // 7.
                boolean is4Type = false;
                if (!(rl_google.isSelected() || rl_google_street.isSelected())) {
                    is4Type = true;
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(true);
                rl_google_street.setSelected(false);
                ((MainActivity) mContext).showGoogleMapImg();
                popupWindow.dismiss();
                if (is4Type) {
                    if (mUiMgr.getDailyTaskPrjTbDetailMgr().isLayoutInStack()) {
                        mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
                    }
                    if (mUiMgr.getSnapDetailMgr().isLayoutInStack()) {
                        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });

        rl_google_street.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rl_google_street.isSelected()) {
                    clear();
                }
                boolean is4Type = false;
                if (!(rl_google.isSelected() || rl_google_street.isSelected())) {
                    is4Type = true;
                }
                rl_vecmap.setSelected(false);
                rl_imgmap.setSelected(false);
                rl_offline_imgmap.setSelected(false);
                rl_google.setSelected(false);
                rl_google_street.setSelected(true);
                ((MainActivity) mContext).showGoogleMapStreet();
                popupWindow.dismiss();
                if (is4Type) {
                    if (mUiMgr.getDailyTaskPrjTbDetailMgr().isLayoutInStack()) {
                        mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
                    }
                    if (mUiMgr.getSnapDetailMgr().isLayoutInStack()) {
                        mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                    }
                }
            }
        });
    }

    /**
     * Starts polygon mode for the gallery's shape field. Each call builds fresh styles and three
     * new layers with empty ring lists, and clears any adjust selection and closed-tip flags.
     */
    public void setData(Gallery gallery) {
        isShape1 = false;
        this.gallery = gallery;
        mType = TYPE_POLYGON;
        plotAreaOperate.setVisibility(View.VISIBLE);
        new_plot_point_center_iv.setVisibility(View.GONE);
        initGeometryStyle();
        initLayer();
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * Same as setData(Gallery), but isShape1 chooses whether shape1 or shape is loaded and saved.
     */
    public void setData(Gallery gallery,boolean isShape1) {
        this.isShape1 = isShape1;
        this.gallery = gallery;
        mType = TYPE_POLYGON;
        plotAreaOperate.setVisibility(View.VISIBLE);
        initGeometryStyle();
        initLayer();
        new_plot_point_center_iv.setVisibility(View.GONE);
        iv_adjust.setVisibility(View.VISIBLE);
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    /**
     * Sets the two flags first, because the delegate leaves them as they are.
     */
    public void setData(Gallery gallery, boolean isShape1, boolean isLz, boolean isZd) {
        this.isLz = isLz;
        this.isZd = isZd;
        setData(gallery, isShape1);
    }

    /**
     * Point mode: hides the ring tools and the adjust button, shows the centre marker and focuses
     * the map on the device location or on the account's centre.
     */
    private void setData(int type) {
        mType = type;
        if (mType == TYPE_POINT) {
            plotAreaOperate.setVisibility(View.GONE);
            iv_adjust.setVisibility(View.GONE);
            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            if (!(myLocationOverlay != null)) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint geoPoint = myLocationOverlay.getMyLocation();
            // A missing fix or a zero coordinate counts as unknown. The account centre is then
            // used if both of its values are positive, otherwise the map is not moved. Degrees
            // become microdegrees, e.g. 39.9 becomes 39900000.
            if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
                if (mApp.getMyAccount() == null)
                    return;
                if (!(mApp.getMyAccount().dCenterLon > 0 && mApp.getMyAccount().dCenterLat > 0))
                    return;
                geoPoint = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1e6),
                        (int) (mApp.getMyAccount().dCenterLon * 1e6));
            } else {
                // A fix older than 60000 ms still centres the map, but a toast asks for a new fix.
                if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60000) {
                    ToastUtil.showMsg(mContext,"未获取到最新位置，请在开阔处重新定位！");
                }
            }
            MapPos mapPos = PubDef.getPosOnMapFromGeoPoint(m_proj, geoPoint);
            ((MainActivity) mContext).getMapView().setFocusPos(mapPos, 0.5f);
        }
    }

    /**
     * Adds every finished part to the sources. Callers clear the sources first, because each part
     * is drawn anew with new elements.
     */
    private void refreashGWMultiPolygons(Map<String, GWMultiPolygon> polygons) {
        if (polygons != null) {
            for (String key : polygons.keySet()) {
                refreashGWMultiPolgyon(polygons.get(key));
            }
        }
    }

    /**
     * Rebuilds one part's fill, area label, edges and vertex points from posList and adds them
     * together with its existing delete marker. Replacing polygon.points leaves the old Point
     * objects unreferenced, so they must already be off m_vdsPoint.
     */
    private void refreashGWMultiPolgyon(GWMultiPolygon polygon) {
        if (polygon == null)
            return;
        polygon.polygon = MapUtil.getPolygon(m_proj, polygon.getPosList(), polygonStyle);
        polygon.areaTx = getTextOverlay(polygon.getPosList());
        m_vdsPolygon.add(polygon.getPolygon());
        m_vdsPolygon.add(polygon.getAreaTx());
        m_vdsPolygon.add(polygon.getDelelteMarker());

        addEdges(polygon);
        List<MapPos> posList = polygon.getPosList();
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < posList.size(); i++) {
            Point pointT;
            // Identity comparison, so only the part holding the selection draws the selected
            // vertex highlighted; its last vertex still gets lastPointStyle, the rest pointStyle.
            if (POINTIN == POINT_IN_POLYGONS && polygons.get(polygonKey) == polygon) {
                if (selectIndex == i) {
                    pointT = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), selectPointStyle);
                } else {
                    pointT = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), i == posList.size() - 1 ? lastPointStyle : pointStyle);
                }
            } else {
                pointT = new Point(PubDef.getPosOnMapFrom84(m_proj, posList.get(i)), i == posList.size() - 1 ? lastPointStyle : pointStyle);
            }
            points.add(pointT);
        }
        polygon.points = points;
        for (Point point : polygon.getPoints()) {
            m_vdsPoint.add(point);
        }
    }

    /**
     * Builds the polygon's edges, with the closing edge from three vertices on, and their length
     * labels, stores them on it and adds them to m_vdsLine.
     */
    private void addEdges(GWMultiPolygon polygon) {
        List<Line> lines = new ArrayList<>();
        List<Text> texts = new ArrayList<>();
        List<MapPos> posList = polygon.getPosList();
        if (posList.size() >= 2) {
            // The bound is size for three or more vertices, adding the wrap-around edge through
            // the modulo, and size - 1 for two. Example: three vertices give 0-1, 1-2, 2-0; two
            // give only 0-1.
            for (int j = 0; j < posList.size() - (posList.size() >= 3 ? 0 : 1); j++) {
                VectorElement line = MapUtil.getLine(m_proj, posList.get(j), posList.get((j + 1) % posList.size()), lineStyle);
                Text textLine = getText(posList.get(j), posList.get((j + 1) % posList.size()));
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    line.attachTerrain(true);
                } else {
                    line.attachTerrain(false);
                }
                lines.add((Line) line);
                texts.add(textLine);
            }
        }
        polygon.lines = lines;
        polygon.texts = texts;
        for (Line line : polygon.getLines()) {
            m_vdsLine.add(line);
        }
        for (Text text : polygon.getTexts()) {
            m_vdsLine.add(text);
        }
    }

    /**
     * Inflates the layout, binds every view and wires the listeners. addLayout calls it whenever
     * the layout is null, including after destroyLayout.
     */
    private void initUI() {
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.plot_area_layout, null);
        plotAreaBack = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaIvLayer = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = (Button) mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        plotAreaTipTv.setText("请点击地图绘制地块范围");

        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = (TextView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = (ImageView) mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        iv_adjust = mPlotAreaLayout.findViewById(R.id.iv_adjust_point);
        ly_view_move = mPlotAreaLayout.findViewById(R.id.ly_view_move);
        iv_move_close = mPlotAreaLayout.findViewById(R.id.iv_move_close);
        iv_move_top = mPlotAreaLayout.findViewById(R.id.iv_move_top);
        iv_move_bottom = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        iv_move_left = mPlotAreaLayout.findViewById(R.id.iv_move_left);
        iv_move_right = mPlotAreaLayout.findViewById(R.id.iv_move_right);
        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);

        initClick();
    }

    /**
     * Length label for one edge, placed at the midpoint of its two positions. Lengths over 1000 m
     * show in kilometres with two decimals: 1534.2 m gives 1.53 km, while 834.2 m stays 834.20 m.
     * A new text style is built for each label.
     */
    private Text getText(MapPos startPos, MapPos endPos) {
        TextStyleBuilder textstyleBuilder = new TextStyleBuilder();
        textstyleBuilder.setFontSize(DensityUtil.dip2px(mContext,4));//字体大小
        textstyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.01f));//描边宽度
        int color_thema_text = 0xFF24FF00;
        textstyleBuilder.setStrokeColor(new Color(color_thema_text));
        textstyleBuilder.setColor(new Color(color_thema_text));
        textstyleBuilder.setHideIfOverlapped(false);
        TextStyle textStyle = textstyleBuilder.buildStyle();
        NumberFormat numberFormat = new DecimalFormat(
                "##0.00");
        float distance = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(startPos), PubDef.MapPos84ToGeoPoint(endPos));
        String distanceStr;
        if (distance > 1000) {
            distanceStr = numberFormat.format(distance / 1000) + "千米";
        } else {
            distanceStr = numberFormat.format(distance) + "米";
        }
        MapPos ptTxt = new MapPos((startPos.getX() + endPos.getX()) / 2, (startPos.getY() + endPos.getY()) / 2);
        return new Text(PubDef.getPosOnMapFrom84(m_proj, ptTxt), textStyle, distanceStr);
    }

    /**
     * Creates the three vertex styles, the edge and fill styles and the area label style used by
     * every redraw.
     */
    private void initGeometryStyle() {
        PointStyleBuilder pointStyleBuilder = new PointStyleBuilder();

        pointStyleBuilder.setColor(new Color(0xFFBD2828));
        pointStyleBuilder.setSize(10);
        pointStyle = pointStyleBuilder.buildStyle();

        pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.point_selected));
        pointStyleBuilder.setSize(30);
        selectPointStyle = pointStyleBuilder.buildStyle();

        pointStyleBuilder = new PointStyleBuilder();
        pointStyleBuilder.setColor(new Color(0xFF1AFA29));
        pointStyleBuilder.setSize(10);
        lastPointStyle = pointStyleBuilder.buildStyle();

        LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
        lineStyleBuilder.setWidth(2);		//线宽
        lineStyleBuilder.setColor(new Color(0xFF0000FF));	//线色
        lineStyle = lineStyleBuilder.buildStyle();

        PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
	    polygonStyleBuilder.setColor(new Color(0x660066CC));
        polygonStyle =polygonStyleBuilder.buildStyle();

        TextStyleBuilder textstyleBuilder = new TextStyleBuilder();
        textstyleBuilder.setFontSize(DensityUtil.dip2px(mContext,6));//字体大小
        textstyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext,0.1f));//描边宽度
        int color_thema_text = 0xFFFF0000;
        textstyleBuilder.setStrokeColor(new Color(color_thema_text));
        textstyleBuilder.setColor(new Color(color_thema_text));
        textstyleBuilder.setHideIfOverlapped(false);
        textStyle = textstyleBuilder.buildStyle();
    }

    /**
     * Creates the three data sources with their layers and adds them to the map in the order line,
     * polygon, point. It resets the ring lists and routes single map taps through
     * NewPolygonOverlay to clickMap.
     */
    private void initLayer(){		//初始化图层

        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

        // Only delete markers carry the ID metadata this listener looks up.
        m_layerPolygon.setVectorElementEventListener(new PlotAreaMgr.PolygonClickListener());
        m_pointList = new ArrayList<>();
        m_points = new ArrayList<>();

        m_lines = new ArrayList<>();
        m_texts = new ArrayList<>();
        // The overlay's click callback is replaced when adjust mode starts and restored by
        // iv_move_close.
        mNewPolygonOverlay = new NewPolygonOverlay();
        mNewPolygonOverlay.setClickable(true);
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            @Override
            public void onClick(MapPos mapPos) {
                clickMap(mapPos);
            }
        });
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener(){
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                // After destroyLayout nulls the overlay, every tap goes to the base listener.
                if (mNewPolygonOverlay != null) {
                    ClickType clickType = mapClickInfo.getClickType();
                    if (clickType == ClickType.CLICK_TYPE_SINGLE) {
                        MapPos mapPos = PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos());
                        // The overlay gets a longitude-latitude position; when it handles the tap,
                        // the base listener is skipped.
                        if (mNewPolygonOverlay.onTap(mapPos)) {
                            return;
                        } else {
                            super.onMapClicked(mapClickInfo);
                            return;
                        }
                    }
                }
                super.onMapClicked(mapClickInfo);
            }
        });
    }

    /**
     * Saves the current ring alone, with no cloud query. Before saving, each photo of the gallery
     * is measured against the ring's centre; the first photo 1000 m or more away opens the confirm
     * dialog, whose OK saves and whose other button clears the drawing.
     */
    private void addPlotAreaWKT() {
        List<MapPos> finalPointList = new ArrayList<>();

        if (mType == TYPE_POLYGON) {
            finalPointList = m_pointList;
            if (finalPointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }
        MapPos netCentermapPos =
                PointUtil.getCenterPosWgs84(m_proj, finalPointList);
        List<Media> list = new ArrayList<>();
        GalleryDbManager galleryDbManager = GalleryDbManager.getInstance(mContext);
        // Only photo media are compared, using their stored longitude and latitude.
        if (galleryDbManager.getMediaListByGalleryIdFromDb(gallery.getId(), list, strErr)) {
            if (list.size() != 0) {
                for (Media media :
                        list) {
                    if (media.getType() == Media.TYPE_PHOTO){
                        MapPos mapPos = new MapPos(media.getLon(),media.getLat());
                        float average = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(netCentermapPos), PubDef.MapPos84ToGeoPoint(mapPos));
                        if (average >= 1000){
                            List<MapPos> finalPointList1 = finalPointList;
                            showDialog(new onCheckListener() {
                                @Override
                                public void onOk() {
                                    saveWKT(finalPointList1);
                                }

                                @Override
                                public void onReWrite() {
                                    if (plotAreaIvClear != null) {
                                        plotAreaIvClear.callOnClick();
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
            }
        } else {
            // A media lookup failure is shown, and the save still goes ahead.
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        saveWKT(finalPointList);
    }

    /**
     * Shows the distance warning with two actions; each calls the listener and then dismisses. The
     * text names the 1 km limit that both callers test.
     */
    public AlertDialog showDialog(onCheckListener onCheckListener){
        AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout)
                .create();
        dialog.show();
        TextView content_tv = dialog.findViewById(R.id.content_tv);
        TextView ok_tv = dialog.findViewById(R.id.ok_tv);
        TextView reset_write_tv = dialog.findViewById(R.id.reset_write_tv);
        content_tv.setText("您勾绘的范围距拍照点已超过"+1+"公里");
        ok_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    onCheckListener.onOk();
                    dialog.dismiss();
                }
            }
        });
        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    onCheckListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * Writes the ring as polygon WKT into shape1 or shape, refreshes the matching detail screen
     * and closes this one. Only the shape path saves the gallery record itself; a failure there
     * shows a toast and keeps the screen open.
     */
    private void saveWKT(List<MapPos> finalPointList) {
        float areaWKT = Spatialcalculate.toAreaMapPos(finalPointList);
        // An empty list returns here, after the area is computed but before the gallery is
        // touched.
        if (finalPointList.size() == 0)
            return;
        Coordinate[] coords = new Coordinate[finalPointList.size() + 1];
        for (int i = 0; i < finalPointList.size(); i++) {
            coords[i] = new Coordinate(finalPointList.get(i).getX(), finalPointList.get(i).getY());
        }
        coords[finalPointList.size()] = coords[0];
        GeometryFactory geoFactory = new GeometryFactory();
        Geometry polygon = geoFactory.createPolygon(geoFactory.createLinearRing(coords), null);
        if (isShape1) {
            gallery.setShape1(polygon.toText());
        } else {
            gallery.setShape(polygon.toText());
            // Gallery type 908 also has its task state set to 1 when shape is written.
            if (gallery.getGalleryType() == 908) {
                gallery.setTaskState(1);
            }
        }
        if (isShape1) {
            gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
            GalleryDbManager.getInstance(mContext)
                    .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
            mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(polygon.toText(), "", isZd);
            mUiMgr.getDailyTaskPrjTbDetailMgr().refreshNavIcon();
        } else {
            if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, strErr)) {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
            GalleryDbManager.getInstance(mContext)
                    .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
            mUiMgr.getSnapDetailMgr().refreshLayerDatas(polygon.toText());
            mUiMgr.getSnapDetailMgr().refreshNavIcon();
        }
        backBtnClick();
    }

    /**
     * Collects the final positions and passes them on. In polygon mode the ring may be empty only
     * if finished parts exist; otherwise it needs three vertices and must pass
     * checkCompletePolygonLegal.
     */
    private void finishAndSendCloud() {
        List<MapPos> finalPointList = new ArrayList<>();
        if (mType == TYPE_POLYGON) {
            finalPointList = m_pointList;
            if (finalPointList.size() == 0) {
                if (polygons == null || polygons.size() == 0) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
            } else {
                if (finalPointList.size() < 3) {
                    ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                    return;
                }
                if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                    return;
                }
            }
        } else if (mType == TYPE_POINT) {
            //获取中心点像素点
            int[] out_location = new int[2];
            new_plot_point_center_iv.getLocationOnScreen(out_location);
            LogUtils.i("point",""+mMapView.getFocusPos().getX()+mMapView.getFocusPos().getY());
            // r is what getDistOnMap returns for 200 at the map focus. Positions are placed on a
            // circle of that radius around the focus in Mercator space, at angles stepping by π/20
            // from π/20 up to 2π, then converted back to longitude-latitude.
            float r = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.MapPos84ToGeoPoint(PubDef.getPos84FromPosOnMap(m_proj,mMapView.getFocusPos())), 200);
            MapPos mapPosMecFromPosOnMap = PubDef.getPosMecFromPosOnMap(mMapView.getFocusPos());
            for (double a = Math.PI/20; a <= Math.PI*2; a+=Math.PI/20) {
                finalPointList.add(PubDef.MapPosMecToPos84(new MapPos(mapPosMecFromPosOnMap.getX()+r* Math.sin(a),mapPosMecFromPosOnMap.getY()+r*Math.cos(a))));
            }
        }
        // The centre for the photo distance check covers the ring and every finished part.
        ArrayList<MapPos> netPointList = new ArrayList<>();
        netPointList.addAll(finalPointList);
        if (polygons != null && polygons.size() > 0) {
            for (String s :
                    polygons.keySet()) {
                GWMultiPolygon gwMultiPolygon = polygons.get(s);
                netPointList.addAll(gwMultiPolygon.getPosList());
            }
        }
        MapPos Cenwgs84;
        Cenwgs84 = PointUtil.getCenterPosWgs84(
                        m_proj, netPointList);
        // The centre is converted to GCJ-02 when is_gcj02 is set, before it is measured against
        // photo positions.
        if (mApp.is_gcj02) {
            Cenwgs84 = GCJ02Util.gps84ToGcj02(Cenwgs84);
        }
        List<Media> list = new ArrayList<>();
        GalleryDbManager galleryDbManager = GalleryDbManager.getInstance(mContext);
        if (galleryDbManager.getMediaListByGalleryIdFromDb(gallery.getId(), list, strErr)) {
            if (list.size() != 0) {
                for (Media media :
                        list) {
                    if (media.getType() == Media.TYPE_PHOTO){
                        MapPos mapPos = new MapPos(media.getLon(),media.getLat());
                        float dist = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(Cenwgs84), PubDef.MapPos84ToGeoPoint(mapPos));
                        if (dist>= 1000){
                            MapPos finalCenwgs84 = Cenwgs84;
                            List<MapPos> finalPointList1 = finalPointList;
                            showDialog(new onCheckListener() {
                                @Override
                                public void onOk() {
                                    saveWKTAndSendCloud(finalPointList1);
                                }
                                @Override
                                public void onReWrite() {
                                    if (plotAreaIvClear != null) {
                                        plotAreaIvClear.callOnClick();
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
            }
        } else {
            Toast.makeText(mContext, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        saveWKTAndSendCloud(finalPointList);
    }

    public interface onCheckListener {
        void onOk();

        void onReWrite();
    }

    /**
     * Builds two WKT texts of one outline: wkt from the drawn positions and wkt_84 from the same
     * positions passed through GCJ02Util in the other direction. With is_gcj02 set, ShapeG gets
     * wkt and shape or shape1 gets wkt_84; otherwise the other way round. Either way shape and
     * shape1 get the text converted from GCJ-02 or drawn without is_gcj02, and ShapeG the GCJ-02
     * one.
     */
    private void saveWKTAndSendCloud(List<MapPos> finalPointList) {
        String wkt_84 = null;
        String wkt = null;
        GeometryFactory geometryFactory = new GeometryFactory();
        // Three cases: a non-empty ring, alone or appended after every finished part; an empty
        // ring with one finished part, saved as a plain polygon; an empty ring with several parts,
        // saved as a multipolygon.
        if (finalPointList.size() != 0) {
            com.vividsolutions.jts.geom.Polygon onePolygon;
            onePolygon = getWktPolygonByPos(finalPointList);
            List<MapPos> finalPointList_80 = new ArrayList<>();
            Iterator<MapPos> iterator;
            if (mApp.is_gcj02) {
                iterator = finalPointList.iterator();
                while (iterator.hasNext()) {
                    MapPos next = iterator.next();
                    MapPos g84 = GCJ02Util.gcj02ToGps84(next);
                    finalPointList_80.add(g84);
                }
            } else {
                iterator = finalPointList.iterator();
                while (iterator.hasNext()) {
                    MapPos next = iterator.next();
                    MapPos g80 = GCJ02Util.gps84ToGcj02(next);
                    finalPointList_80.add(g80);
                }
            }
            com.vividsolutions.jts.geom.Polygon onePolygon80 = getWktPolygonByPos(finalPointList_80);
            com.vividsolutions.jts.geom.Polygon[] polygons1;
            com.vividsolutions.jts.geom.Polygon[] polygons80;
            Geometry pt_84 = onePolygon80;
            if (polygons != null && polygons.size() != 0) {
                polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                polygons80 = new com.vividsolutions.jts.geom.Polygon[polygons.size() + 1];
                int g = 0;
                for (String s :
                        polygons.keySet()) {
                    GWMultiPolygon gwMultiPolygon = polygons.get(s);
                    polygons1[g] = getWktPolygonByPos(gwMultiPolygon.getPosList());

                    List<MapPos> posList = new ArrayList<>();
                    Iterator<MapPos> g80iterator;
                    if (mApp.is_gcj02) {
                        g80iterator = gwMultiPolygon.getPosList().iterator();
                        while (g80iterator.hasNext()) {
                            MapPos next = g80iterator.next();
                            MapPos g84 = GCJ02Util.gcj02ToGps84(next);
                            posList.add(g84);
                        }
                    } else {
                        g80iterator = gwMultiPolygon.getPosList().iterator();
                        while (g80iterator.hasNext()) {
                            MapPos next = g80iterator.next();
                            MapPos g80 = GCJ02Util.gps84ToGcj02(next);
                            posList.add(g80);
                        }
                    }
                    polygons80[g] = getWktPolygonByPos(posList);
                    g++;
                }
                // The current ring fills the extra last slot reserved by the size + 1 arrays, in
                // both frames.
                polygons1[polygons1.length - 1] = onePolygon;
                MultiPolygon multiPolygon = geometryFactory.createMultiPolygon(polygons1);
                wkt = multiPolygon.toString();
                polygons80[polygons80.length - 1] = onePolygon80;
                pt_84 = geometryFactory.createMultiPolygon(polygons80);
            } else {
                wkt = onePolygon.toString();
            }
            wkt_84 = pt_84.toString();
        } else if (polygons.size() == 1){
            for (String s :
                    polygons.keySet()) {
                GWMultiPolygon gwMultiPolygon = polygons.get(s);
                wkt= getWktPolygonByPos(gwMultiPolygon.getPosList()).toString();
                List<MapPos> gwMPList = new ArrayList<>();
                Iterator<MapPos> g80iterator;
                if (mApp.is_gcj02) {
                    g80iterator = gwMultiPolygon.getPosList().iterator();
                    while (g80iterator.hasNext()) {
                        MapPos next = g80iterator.next();
                        MapPos g84 = GCJ02Util.gcj02ToGps84(next);
                        gwMPList.add(g84);
                    }
                } else {
                    g80iterator = gwMultiPolygon.getPosList().iterator();
                    while (g80iterator.hasNext()) {
                        MapPos next = g80iterator.next();
                        MapPos g80 = GCJ02Util.gps84ToGcj02(next);
                        gwMPList.add(g80);
                    }
                }
                wkt_84 = getWktPolygonByPos(gwMPList).toString();
            }
        } else {
            com.vividsolutions.jts.geom.Polygon[] polygons1 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
            com.vividsolutions.jts.geom.Polygon[] polygons80 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
            int g = 0;
            for (String s :
                    polygons.keySet()) {
                GWMultiPolygon gwMultiPolygon = polygons.get(s);
                polygons1[g] = getWktPolygonByPos(gwMultiPolygon.getPosList());

                List<MapPos> posList = new ArrayList<>();
                Iterator<MapPos> g80iterator;
                if (mApp.is_gcj02) {
                    g80iterator = gwMultiPolygon.getPosList().iterator();
                    while (g80iterator.hasNext()) {
                        MapPos next = g80iterator.next();
                        MapPos g84 = GCJ02Util.gcj02ToGps84(next);
                        posList.add(g84);
                    }
                } else {
                    g80iterator = gwMultiPolygon.getPosList().iterator();
                    while (g80iterator.hasNext()) {
                        MapPos next = g80iterator.next();
                        MapPos g80 = GCJ02Util.gps84ToGcj02(next);
                        posList.add(g80);
                    }
                }
                polygons80[g] = getWktPolygonByPos(posList);
                g++;
            }
            MultiPolygon multiPolygon =  geometryFactory.createMultiPolygon(polygons1);
            wkt = multiPolygon.toString();
            MultiPolygon multiPolygon_84 =  geometryFactory.createMultiPolygon(polygons80);
            wkt_84 = multiPolygon_84.toString();
        }
        if (mApp.is_gcj02) {
            gallery.setShapeG(wkt);
            if (isShape1) {
                gallery.setShape1(wkt_84);
            } else {
                gallery.setShape(wkt_84);
                if (gallery.getGalleryType() == 908) {
                    gallery.setTaskState(1);
                }
            }
        } else {
            if (isShape1) {
                gallery.setShape1(wkt);
            } else {
                gallery.setShape(wkt);
                if (gallery.getGalleryType() == 908) {
                    gallery.setTaskState(1);
                }
            }
            gallery.setShapeG(wkt_84);
        }
       // The cloud query needs an online login, a network connection and isZd off; otherwise the
       // record is only stored locally.
       if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)
        && !isZd) {
            sendCloudQuery(gallery);
        } else {
            saveGalleryAndRefresh(gallery);
        }
    }

    /**
     * Saves without a cloud query, so the cloud and request ids are cleared. The shape for the
     * refresh is picked by whether bizid is empty, not by isShape1. An insert failure is logged;
     * for shape1 it is also shown and the screen stays open.
     */
    private void saveGalleryAndRefresh(Gallery gallery) {
        gallery.setCloudId("");
        gallery.setVipCloudId("");
        gallery.setRequestId("");
        String shape;
        if (TextUtils.isEmpty(gallery.getBizid())) {
            shape = gallery.getShape();
        } else {
            shape = gallery.getShape1();
        }
        GalleryDbManager galleryDbManager;
        boolean saved = true;
        // Inserts the record into the table for its kind: TaskXcJgTb by bizid 3 or 4, then
        // TaskWjbsTb, TaskXfjbTb and any other gallery. A TaskXcJgTb with another bizid is only
        // logged and still counts as saved.
        if (gallery instanceof TaskXcJgTb) {
            if (gallery.getBizid().equals("3")) {
                galleryDbManager = GalleryDbManager.getInstance(mContext);
                if (!galleryDbManager.insertRcxcTbToDb(((TaskXcJgTb)
                        gallery), strErr)) {
                    Log.e("haha", "accept: " + strErr);
                    saved = false;
                }
            } else if (gallery.getBizid().equals("4")) {
                galleryDbManager = GalleryDbManager.getInstance(mContext);
                if (!galleryDbManager.insertXmjgTbToDb(((TaskXcJgTb)
                        gallery), strErr)) {
                    Log.e("haha", "accept: " + strErr);
                    saved = false;
                }
            } else {
                Log.e("haha", "accept: " + strErr);
            }
        } else if (gallery instanceof TaskWjbsTb) {
            galleryDbManager = GalleryDbManager.getInstance(mContext);
            if (!galleryDbManager.insertWjbsTbToDb(((TaskWjbsTb)
                    gallery), strErr)) {
                Log.e("haha", "accept: " + strErr);
                saved = false;
            }
        } else if (gallery instanceof TaskXfjbTb) {
            galleryDbManager = GalleryDbManager.getInstance(mContext);
            if (!galleryDbManager.insertXfjbTbToDb(((TaskXfjbTb)
                    gallery), strErr)) {
                Log.e("haha", "accept: " + strErr);
                saved = false;
            }
        } else {
            galleryDbManager = GalleryDbManager.getInstance(mContext);
            if (!galleryDbManager.insertYbrwTbToDb(gallery, strErr)) {
                Log.e("haha", "accept: " + strErr);
                saved = false;
            }
        }
        if (isShape1) {
            if (!saved) {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
            GalleryDbManager.getInstance(mContext)
                    .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
            mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(shape, gallery.getShapeG(), isZd);
            mUiMgr.getDailyTaskPrjTbDetailMgr().refreshNavIcon();
            mUiMgr.getDailyTaskPrjTbDetailMgr().resetCloudIcon();
        } else {
            // The shape path also saves the gallery record itself, and only this failure is shown
            // on that path.
            if (!GalleryDbManager.getInstance(mContext)
                    .saveAndUpdateGalleryFromDb(gallery, true, strErr)) {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
            GalleryDbManager.getInstance(mContext)
                    .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
            mUiMgr.getSnapDetailMgr().refreshLayerDatas(shape);
            mUiMgr.getSnapDetailMgr().refreshNavIcon();
            mUiMgr.getSnapDetailMgr().resetCloudIcon();
        }
        backBtnClick();
    }

    /**
     * Files one cloud query per configured service for the saved shape, then stores the services
     * and the record. Login and network are checked again here; with no services configured it
     * falls back to saveGalleryAndRefresh.
     */
    private void sendCloudQuery(final Gallery gallery) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext,
                    "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        cloudServices =
                CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            saveGalleryAndRefresh(gallery);
            return;
        }
        String shape;
        if (isShape1) {
            shape = gallery.getShape1();
        } else {
            shape = gallery.getShape();
        }
        // The shape is read from WKT and also written as WKB for each service's shape field. A
        // parse failure stops with a toast, and nothing is saved.
        WKTReader reader = new WKTReader();
        Geometry geometry;
        WKBWriter writer = new WKBWriter();
        byte[] polygon;
        try {
            geometry = reader.read(shape);
            polygon = writer.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        // The centre is the plain average of all vertex coordinates in microdegrees, summed in
        // longs. The division is integer, so the fraction is cut before scaling: latitudes
        // 39900000 and 39900001 give 39900000, then 39.9.
        ArrayList<GeoPoint> georeturn = MapUtil.getGeoPointList(geometry);
        double latMiddle = 0;
        double lonMiddle = 0;
        if (georeturn != null && georeturn.size() != 0) {
            long totalLat = 0;
            long totalLon = 0;
            for (GeoPoint geoP :
                    georeturn) {
                totalLat += geoP.mLat;
                totalLon += geoP.mLon;
            }
            latMiddle = totalLat / georeturn.size();
            latMiddle = latMiddle / 1E6;
            lonMiddle = totalLon / georeturn.size();
            lonMiddle = lonMiddle / 1E6;
        }
        // Area in mu rounded half-up to two decimals. The radius passed to the services is
        // sqrt(area / π) in the same unit, e.g. 3.14 mu gives about 1.0.
        BigDecimal area = new BigDecimal(MapUtil.getArea(shape) / 666.66).setScale(
                2, BigDecimal.ROUND_HALF_UP);
        // All services share one requestId and requestTime, and the requestId is also stored on
        // the gallery. Each service gets its own random id, replaced later by the id the server
        // returns.
        String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        for (CloudService cloudService : cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";
            // Tablets get a fixed 530 by 426 picture size; on other devices the service keeps its
            // own.
            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = polygon;
            cloudService.mj = area.doubleValue();
            cloudService.radius =
                    (float) Math.sqrt(Float.parseFloat(String.valueOf(area)) / Math.PI);
            cloudService.centerLat = latMiddle * 1.0;
            cloudService.centerLon = lonMiddle * 1.0;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }
        gallery.setRequestId(requestId);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // The body sends the requests one by one. A failure raises onError at once, so services
        // sent before it are not stored locally by the success callback.
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter)
                    throws Exception {
                boolean allSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    // Services on this fixed node id are not sent; they are stored locally at once
                    // with state -1 and skipped again in the success callback.
                    if ("dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloudService.nodeId)) {
                        cloudService.state = -1;
                        CloudDbManager.getInstance(mContext)
                                .addNewCloudToDb(cloudService, strErr);
                        continue;
                    }
                    // Each service is turned into JSON by CloudUtil and sent with its ids, tag,
                    // centre and mod; the three StringBuffers receive area code, location name and
                    // the new id.
                    String shapeObj = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                            cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark,
                            cloudService.bh, shapeObj, cloudService.centerLon, cloudService.centerLat,
                            CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName,
                            returnId, strErr);
                    if (!m_bResult) {
                        emitter.onError(new Throwable("新增云查询请求失败："
                                + strErr));
                        return;
                    }
                    // The region name comes from the local county table when the code is found;
                    // the code and the location name are copied as returned.
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext)
                            .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();
                    // Any local row under the temporary id is removed before the id is replaced
                    // with the server's.
                    if (CloudDbManager.getInstance(mContext)
                            .isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext)
                                .delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    cloudService.id = returnId.toString();
                }
                if (allSuccess) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<List<CloudService>>() {
                    @Override
                    public void accept(List<CloudService> cloudServiceList)
                            throws Exception {
                        // Stores each sent service with state 0, then shows a success dialog that
                        // a timer closes after 3000 ms.
                        for (CloudService cloudService : cloudServiceList) {
                            if ("dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloudService.nodeId)) {
                                continue;
                            }
                            cloudService.state = 0;
                            CloudDbManager.getInstance(mContext)
                                    .addNewCloudToDb(cloudService, strErr);
                        }
                        mProgressDialog.dismiss();
                        final SuccessDialog sDialog = new SuccessDialog(mContext);
                        sDialog.setCancelable(false);
                        sDialog.setCanceledOnTouchOutside(false);
                        sDialog.show();
                        Observable.timer(3000, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong)
                                            throws Exception {
                                        sDialog.dismiss();
                                    }
                                });
                        boolean result = true;
                        // Inserts the record by kind as saveGalleryAndRefresh does, except that a
                        // TaskXcJgTb with another bizid counts as failed here. A failure stops the
                        // flow only for shape1.
                        if (gallery instanceof TaskXcJgTb) {
                            if (gallery.getBizid().equals("3")) {
                                result = GalleryDbManager.getInstance(mContext)
                                        .insertRcxcTbToDb(((TaskXcJgTb) gallery),
                                                strErr);
                            } else if (gallery.getBizid().equals("4")) {
                                result = GalleryDbManager.getInstance(mContext)
                                        .insertXmjgTbToDb(((TaskXcJgTb) gallery),
                                                strErr);
                            } else {
                                result = false;
                            }
                        } else if (gallery instanceof TaskWjbsTb) {
                            result = GalleryDbManager.getInstance(mContext)
                                    .insertWjbsTbToDb(((TaskWjbsTb) gallery),
                                            strErr);
                        } else if (gallery instanceof TaskXfjbTb) {
                            result = GalleryDbManager.getInstance(mContext)
                                    .insertXfjbTbToDb(((TaskXfjbTb) gallery),
                                            strErr);
                        } else {
                            result = GalleryDbManager.getInstance(mContext)
                                    .insertYbrwTbToDb(gallery, strErr);
                        }
                        if (!result) {
                            Log.e("haha", "accept: " + strErr);
                            if (isShape1) {
                                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Task state 2 moves to 3 in the database first, and in memory only when
                        // that succeeds.
                        if (gallery.getTaskState() == 2) {
                            if (!GalleryDbManager.getInstance(mContext)
                                    .changeTaskTbStateFromAppliedToBcdtj(gallery.getId(),
                                            gallery.getBizid(), strErr)) {
                                Log.e("haha", "修改图斑调查状态失败: " + strErr);
                            } else {
                                gallery.setTaskState(3);
                            }
                        }
                        gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                        if (!GalleryDbManager.getInstance(mContext)
                                .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr)) {
                            Log.e("haha", "accept: " + strErr);
                        }
                        // A second dialog, given the text 15, closes after 3500 ms; the same timer
                        // then refreshes the detail screen and closes this one.
                        String time = "15";
                        final SuccessDialog successDialog = new SuccessDialog(mContext, time);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        Observable
                                .timer(3500, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong)
                                            throws Exception {
                                        successDialog.dismiss();
                                        String shape;
                                        // The refresh shape is picked by whether bizid is empty,
                                        // as in saveGalleryAndRefresh.
                                        if (TextUtils.isEmpty(gallery.getBizid())) {
                                            shape = gallery.getShape();
                                        } else {
                                            shape = gallery.getShape1();
                                        }
                                        if (isShape1) {
                                            gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                                            GalleryDbManager.getInstance(mContext)
                                                    .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
                                            mUiMgr
                                                    .getDailyTaskPrjTbDetailMgr()
                                                    .refreshLayerDatas(shape, gallery.getShapeG(), isZd);
                                            mUiMgr.getDailyTaskPrjTbDetailMgr().refreshNavIcon();
                                            mUiMgr.getDailyTaskPrjTbDetailMgr().resetCloudIcon();
                                        } else {
                                            if (!GalleryDbManager.getInstance(mContext)
                                                    .saveAndUpdateGalleryFromDb(gallery, true, strErr)) {
                                                Toast.makeText(mContext,
                                                        "地块范围保存失败" + strErr.toString(),
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                                            GalleryDbManager.getInstance(mContext)
                                                    .updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), strErr);
                                            mUiMgr.getSnapDetailMgr().refreshLayerDatas(shape);
                                            mUiMgr.getSnapDetailMgr().refreshNavIcon();
                                            mUiMgr.getSnapDetailMgr().resetCloudIcon();
                                        }
                                        backBtnClick();
                                    }
                                });

                    }
                }, new Consumer<Throwable>() {
                    // On any request failure the record is still stored, without cloud ids, by
                    // saveGalleryAndRefresh. A message containing the permission-range text gets a
                    // centred hint about the user's area; any other message is shown as it is.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mProgressDialog.dismiss();
                        if (throwable.getMessage() != null && throwable.getMessage().contains("云查询权限范围")) {
                            ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        } else {
                            ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
                        }
                        saveGalleryAndRefresh(gallery);
                    }
                });
    }

    /**
     * Inflates on first use or after destroyLayout. If the layout is already in the container it
     * is only made visible again.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * False before the first inflation and after destroyLayout, because the layout is then null.
     */
    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null
                && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the map with this screen's overlay flags and sets the scale bar padding to 10 by 60
     * dp.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        ((MainActivity)mContext).hideSobotBtn();
        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10), DensityUtil.dip2px(mContext,60)));
    }

    /**
     * Returning to this screen re-adds the three layers that hiddenLayout removed and restores the
     * saved camera.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .add(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .add(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .add(m_layerPolygon);
        }
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
        ((MainActivity)mContext).hideSobotBtn();
        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10), DensityUtil.dip2px(mContext,60)));
    }

    /**
     * Removes the layers and saves the camera, but keeps all drawing data for showLayoutFromStack.
     * iv_adjust is used here, so initUI must already have run.
     */
    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPoint);
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPolygon);
        }
        // Saved here so showLayoutFromStack can return to the same view.
        mCenterPos = ((MainActivity) mContext).getMapView()
                .getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    /**
     * Tears everything down: the view, the overlay, the layers, all ring lists, the selection, the
     * finished parts and the isZd and isLz flags. setData must run again before any drawing,
     * because clear and clickMap use the lists nulled here.
     */
    @Override
    public void destroyLayout() {
        if (mPlotAreaLayout != null) {
            mUiContainer.removeView(mPlotAreaLayout);
            mPlotAreaLayout = null;
        }
        if (mNewPolygonOverlay != null) {
            mNewPolygonOverlay.setClickable(false);
            mNewPolygonOverlay = null;
        }
        // The lists are set to null, not cleared; initLayer creates new ones.
        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts = null;
        m_polygon = null;
        m_text = null;
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        POINTIN = DEFAULT;
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers()
                    .remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (polygons != null) {
            polygons.clear();
        }
        isZd = false;
        isLz = false;
    }

    /**
     * Destroys this screen, hides the map overlays and sets the map manager state to 6, then lets
     * the base class pop the screen.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        super.backBtnClick();
        // If a snap detail screen is now on top of the stack, it re-focuses the map on its
        // gallery.
        if (mUiMgr.getUIMgrList().size() != 0) {
            List<BaseUIMgr> list = mUiMgr.getUIMgrList();
            BaseUIMgr baseUIMgr = list.get(list.size() - 1);
            if (baseUIMgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) baseUIMgr).focusAndZoomToGallery();
            }
        }
    }

    /**
     * Empties the ring, the finished parts and all three sources and drops the adjust selection.
     * Used before typed input, point mode and map type changes, and by the clear button.
     */
    private void clear() {//清除
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        m_polygon = null;
        m_text = null;
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();
        iv_adjust.setSelected(false);
        selectIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        if (polygons != null) {
            polygons.clear();
        }
    }

    /**
     * Turns the current ring into a finished part. Positions are copied without z, the ring's
     * lines, labels and points are copied to new lists, and a delete marker tagged with the part's
     * UUID is made. addPolygonDeleteIv reads m_pointList, so it must run before the ring is
     * cleared. The final redraw rebuilds every part's edges and points, replacing the copied ones.
     */
    private void savePolygon() {
        List<MapPos> finalPointList = new ArrayList<>();
        for (MapPos pos :
                m_pointList) {
            finalPointList.add(new MapPos(pos.getX(), pos.getY()));
        }
        Polygon polygon = MapUtil.getPolygon(m_proj, finalPointList, polygonStyle);
        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        List<Line> lines = new ArrayList<>();
        for (Line line :
                m_lines) {
            lines.add(line);
        }
        List<Text> texts = new ArrayList<>();
        for (Text text :
                m_texts) {
            texts.add(text);
        }
        List<Point> points = new ArrayList<>();
        for (Point point :
                m_points) {
            points.add(point);
        }
        Text textOverlay = getTextOverlay(finalPointList);
        String uuid = UUID.randomUUID().toString();
        Marker marker = addPolygonDeleteIv();
        marker.setMetaDataElement("ID",new Variant(uuid));
        polygons.put(uuid, new GWMultiPolygon(uuid, polygon, lines, texts, points,
                textOverlay, finalPointList, marker));
        m_vdsPolygon.clear();
        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts.clear();
        refreashGWMultiPolygons(polygons);
    }

    /**
     * Places the marker at the vertex average of the current ring, nudged north by 0.000001
     * divided by the vertex count: with four vertices that is 0.00000025 degrees. The vertex count
     * is the divisor, so the ring must not be empty.
     */
    private Marker addPolygonDeleteIv() {
        double lon = 0;
        double lat = 0;
        for (MapPos pos :
                m_pointList) {
            lon+=pos.getX();
            lat+=pos.getY();
        }
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(20);
        MapPos gp = PubDef.getPosOnMapFrom84(m_proj, new MapPos(lon / m_pointList.size(), (lat+0.000001) / m_pointList.size()));
        MarkerStyle markerStyle = markerStyleBuilder
                .buildStyle();
        return new Marker(gp, markerStyle);
    }

    /**
     * Undoes the last vertex of the current ring; finished parts are untouched. It removes the
     * vertex, its point and the last two edges and labels, then adds a closing edge again if three
     * vertices remain. Example: four vertices with edges 0-1, 1-2, 2-3, 3-0 keep 0-1, 1-2 and gain
     * 2-0. With two vertices only 0-1 exists, so the two removals together clear it.
     */
    private void revoke() {
        if ((m_pointList != null && m_pointList.size() > 0)) {
            m_pointList
                    .remove(m_pointList.size() - 1);
        }
        if ((m_points != null && m_points.size() > 0)) {
            m_vdsPoint.remove(m_points.get(m_points
                    .size() - 1));
            m_points.remove(m_points.size() - 1);
            changeNormalPointToLast();
        }

        if ((m_lines != null && m_lines.size() > 0)) {
            m_vdsLine.remove(m_lines.get(m_lines
                    .size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }

        if ((m_lines != null && m_lines.size() > 0)) {
            m_vdsLine.remove(m_lines.get(m_lines
                    .size() - 1));
            m_lines.remove(m_lines.size() - 1);
        }
        if ((m_texts != null && m_texts.size() > 0)) {
            m_vdsLine.remove(m_texts.get(m_texts
                    .size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }

        if ((m_texts != null && m_texts.size() > 0)) {
            m_vdsLine.remove(m_texts.get(m_texts
                    .size() - 1));
            m_texts.remove(m_texts.size() - 1);
        }

        if (m_pointList != null && m_pointList.size() > 2) {
            VectorElement line = MapUtil.getLine(m_proj, m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), lineStyle);
            Text textLine = getText(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1));
            if (((MainActivity) mContext).getCurMapType() == 3) {
                line.attachTerrain(true);
            } else {
                line.attachTerrain(false);
            }
            m_lines.add((Line) line);
            m_texts.add(textLine);
        }
        m_vdsPolygon.clear();
        m_vdsLine.clear();
        m_vdsPoint.clear();
        refreashGWMultiPolygons(polygons);
        for (Point style :
                m_points) {
            m_vdsPoint.add(style);
        }
        for (Line line :
                m_lines) {
            m_vdsLine.add(line);
        }
        for (Text text :
                m_texts) {
            m_vdsLine.add(text);
        }
        if (m_pointList.size() >= 3) {
            m_polygon = MapUtil.getPolygon(m_proj, m_pointList, polygonStyle);
            if (m_polygon != null) {
                m_vdsPolygon.add(m_polygon);
            }
            addTextOverlay();
        }
    }

    /**
     * Area label at the vertex average of the list: square metres with one decimal when isLz is
     * set, else the area divided by 666.66 as mu, so 1333.32 gives 2.0.
     */
    private Text getTextOverlay(List<MapPos> finalPointList) {
        double lon = 0;
        double lat = 0;
        for (MapPos pos :
                finalPointList) {
            lon += pos.getX();
            lat += pos.getY();
        }
        NumberFormat numberFormat = new DecimalFormat(
                "##0.0");
        String area;
        if (isLz){
            area = numberFormat.format(Spatialcalculate.toAreaMapPos(finalPointList)
                    ) + "平方米";
        } else {
            area = numberFormat.format(Spatialcalculate.toAreaMapPos(finalPointList) / 666.66) + "亩";
        }
        return new Text(PubDef.getPosOnMapFrom84(m_proj, new MapPos(lon / finalPointList.size(), lat / finalPointList.size())), textStyle, area);
    }

    /**
     * Same area label for the current ring, kept in m_text so movePoint can take it off the
     * source.
     */
    private void addTextOverlay() {
        double lon = 0;
        double lat = 0;
        for (MapPos pos :
                m_pointList) {
            lon += pos.getX();
            lat += pos.getY();
        }
        NumberFormat numberFormat = new DecimalFormat(
                "##0.0");
        String area;
        if (isLz) {
            area = numberFormat.format(Spatialcalculate.toAreaMapPos(m_pointList)
                    ) + "平方米";
        } else {
            area = numberFormat.format(Spatialcalculate.toAreaMapPos(m_pointList) / 666.66) + "亩";
        }
        MapPos pos = new MapPos(lon / m_pointList.size(), lat / m_pointList.size());
        m_text = new Text(PubDef.getPosOnMapFrom84(m_proj, pos), textStyle, area);
        m_vdsPolygon.add(m_text);
    }

    /**
     * Restyles the last vertex with lastPointStyle. It indexes m_pointList with the last index of
     * m_points, so both lists must have the same length when it runs, as they do after a rejected
     * vertex or a revoke.
     */
    private void changeNormalPointToLast() {
        if ((m_points != null && m_points.size() > 0) && (m_pointList != null && m_pointList.size() > 0)) {
            int size = m_points.size() - 1;
            Point point = m_points.get(size);
            MapPos mapPos = m_pointList.get(size);
            Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), lastPointStyle);
            m_vdsPoint.remove(point);
            m_points.remove(size);

            m_vdsPoint.add(newPoint);
            m_points.add(size, newPoint);
        }
    }

    /**
     * Reverse of changeNormalPointToLast; clickMap calls it before appending, while both lists
     * still have the same length.
     */
    private void changeLastPointToNormal() {
        if ((m_points != null && m_points.size() > 0) && (m_pointList != null && m_pointList.size() > 0)) {
            int size = m_points.size() - 1;
            Point point = m_points.get(size);
            MapPos mapPos = m_pointList.get(size);
            Point newPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), pointStyle);
            m_vdsPoint.remove(point);
            m_points.remove(size);

            m_vdsPoint.add(newPoint);
            m_points.add(size, newPoint);
        }
    }

    /**
     * One finished polygon with its display elements and positions. getPosListX, getPosListY and
     * getWktPolygon are computed from posList on each call, for the overlap tests in clickMap, so
     * a vertex moved in place is seen.
     */
    class GWMultiPolygon {
        /**
         * polygon, lines, texts, points and areaTx are reassigned by the outer class on every
         * redraw or move; uuid, posList and delelteMarker stay for the part's whole life.
         */
        private String uuid;
        private Polygon polygon;
        private List<Line> lines;
        private List<Text> texts;
        private List<Point> points;
        private Text areaTx;
        private List<MapPos> posList;
        private Marker delelteMarker;

        public GWMultiPolygon(String uuid, Polygon polygon, List<Line> lines, List<Text> texts, List<Point> points, Text areaTx, List<MapPos> posList,Marker delelteMarker) {
            this.uuid = uuid;
            this.polygon = polygon;
            this.lines = lines;
            this.texts = texts;
            this.points = points;
            this.areaTx = areaTx;
            this.posList = posList;
            this.delelteMarker = delelteMarker;
        }

        public String getUuid() {
            return uuid;
        }

        public Polygon getPolygon() {
            return polygon;
        }

        public List<Line> getLines() {
            return lines;
        }

        public List<Text> getTexts() {
            return texts;
        }

        public List<Point> getPoints() {
            return points;
        }

        public Text getAreaTx() {
            return areaTx;
        }

        public List<MapPos> getPosList() {
            return posList;
        }

        public List<Double> getPosListX() {
            List<Double> xs = new ArrayList<>();
            for (MapPos p : posList) {
                xs.add(p.getX());
            }
            return xs;
        }

        public List<Double> getPosListY() {
            List<Double> ys = new ArrayList<>();
            for (MapPos p : posList) {
                ys.add(p.getY());
            }
            return ys;
        }

        public com.vividsolutions.jts.geom.Polygon getWktPolygon() {
            return getWktPolygonByPos(posList);
        }

        public Marker getDelelteMarker() {
            return delelteMarker;
        }
    }

    /**
     * Removes a finished part when its delete marker is tapped, found through the ID metadata that
     * savePolygon sets. Returning true reports the tap as handled.
     */
    private class PolygonClickListener
            extends VectorElementEventListener{
        @Override
        public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
            // Deletion is ignored while a vertex selection is tracked; POINTIN goes back to
            // DEFAULT when adjust mode is closed with a selection.
            if (POINTIN != DEFAULT) {
                return false;
            }
            VectorElement vectorElement = vectorElementClickInfo.getVectorElement();
            String id = vectorElement.getMetaDataElement("ID").getString();
            if (polygons != null) {
                GWMultiPolygon gwMultiPolygon = polygons.get(id);
                if (gwMultiPolygon != null) {
                    m_vdsPolygon.remove(gwMultiPolygon.getDelelteMarker());
                    m_vdsPolygon.remove(gwMultiPolygon.getPolygon());
                    m_vdsPolygon.remove(gwMultiPolygon.getAreaTx());
                    List<Line> lines = gwMultiPolygon.getLines();
                    List<Text> texts = gwMultiPolygon.getTexts();
                    for (Line line :
                            lines) {
                        m_vdsLine.remove(line);
                    }
                    for (Text text :
                            texts) {
                        m_vdsLine.remove(text);
                    }
                    for (Point point :
                            gwMultiPolygon.getPoints()) {
                        m_vdsPoint.remove(point);
                    }
                    // The map entry is removed last, after every element of the part is off its
                    // source.
                    polygons.remove(id);
                    return true;
                }
            }
            return false;
        }

    }
}
