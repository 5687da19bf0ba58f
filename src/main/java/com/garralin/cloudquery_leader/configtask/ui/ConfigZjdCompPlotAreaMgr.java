/*
 * Runs a three-step editor for the outline of one task parcel on the main map, with `step` and
 * `refreshStepView` driving the screens. Step 1 checks online that the map centre lies in the
 * user's work area and drops a star marker. Step 2 collects polygon vertices, and step 3 opens
 * `ConfigZjdMeasurePop` for measurements, signatures and photos. Every vertex passes through
 * `clickMap`, which keeps `m_pointList` and its parallel lists of points, edges, labels and angle
 * texts in step with the vector sources; finished parts move into `polygons`, and adjust tools
 * edit one outline chosen by `POINTIN` and `polygonKey`. Point, length and angle edits go through
 * `updatePos`, while moves and rotations rewrite whole lists and refresh them with `updateAllPos`,
 * and on finishing the parts become WKT in the parcel's TaskFields and `tuBanKeyValue`, saved
 * through `dataManager` and, when online, sent as cloud queries.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.add.NewPolygonOverlay;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.dialog.ConfigZjdMeasurePop;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.BiggerView;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.EPSG4326;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.LineStyle;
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
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;



import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GWMultiPolygon;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PointUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.EditDialog;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.io.WKBReader;
import com.garralin.mobile.core.Variant;
import java.text.DecimalFormat;
import com.garralin.cloudquery_leader.app.PlotConfig;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeoCheckUtil;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog;
import com.garralin.cloudquery_leader.view.InputTwoLengthDialog.InputCallback;
import java.util.Iterator;
import android.util.Log;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;
import java.util.Locale;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.projections.EPSG3857;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PointStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import com.garralin.cloudquery_leader.util.CalculateUtil;
import com.garralin.cloudquery_leader.view.CapMapView;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.ui.ClickType;
import com.garralin.mobile.ui.MapClickInfo;
import com.garralin.mobile.ui.MapEventListener;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_leader.view.InputLengthAndAngleDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.cloud.NewCloudMgr;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.view.InputCoorFragment;
import android.content.IntentFilter;
import com.garralin.mobile.core.MapPosVector;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import java.util.Hashtable;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import java.text.NumberFormat;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import android.view.inputmethod.EditorInfo;
import com.garralin.cloudquery_leader.MediaPicViewActivity;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import android.Manifest;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import androidx.appcompat.app.AlertDialog;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.camera.ConfigTaskSelfCameraActivity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import java.util.Timer;
import java.util.TimerTask;
import android.graphics.BitmapFactory;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.help.QuestionPicSourceDialog;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.vectorelements.Billboard;
import java.io.File;
import java.io.IOException;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ConfigZjdCompPlotAreaMgr extends ConfigZjdPlotAreaMgr {

    /**
     * Receives the signature broadcast registered in `registReciver` and hands it to the
     * measurement popup. REQUESTCODE defaults to -1, so an intent without it is dropped. So is one
     * arriving while `infoPop` is null, which is before `showInfoPop` or after `destroyLayout`.
     * The sign extra is passed on even when it is null.
     */
    class SignResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int requestCode = intent.getIntExtra("REQUESTCODE", -1);
                String sign = intent.getStringExtra("sign");
                if (requestCode != -1 && infoPop != null) {
                    infoPop.setSign(requestCode, sign);
                }
            }
        }
    }

    /**
     * `DEFAULT`, `POINT_IN_POINTLIST` (0x70, that is 112) and `POINT_IN_POLYGONS` (111) are the
     * three values `POINTIN` takes, and they are only ever compared with ==. `DEFAULT` means no
     * vertex or edge is selected. `POINT_IN_POINTLIST` means the selection is in the outline being
     * drawn, and `POINT_IN_POLYGONS` means it is in the saved part named by `polygonKey`.
     */
    private static int DEFAULT = 113;
    private static final String F_ID = "f_id";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_REQUESTID = "f_requestid";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    private static final String F_STATUS = "f_status";
    private static final String F_ZDKZXX = "f_zdkzxx";
    /**
     * Metadata keys set on vector elements. The index keys tie each Point, Line and Text to its
     * slot in the parallel lists. The polygon id key ties an element to its saved part, and the
     * delete id key marks a part's delete marker.
     */
    private static final String KEY_ANGLE_INDEX = "key_angle_index";
    private static final String KEY_ANGLE_STATE = "key_angle_state";
    private static final String KEY_ANGLE_VALUE = "key_angle_value";
    private static final String KEY_DIST_INDEX = "key_dist_index";
    private static final String KEY_LINE_INDEX = "key_line_index";
    private static final String KEY_LINE_LENGTH = "key_line_length";
    private static final String KEY_LINE_STATE = "key_line_state";
    private static final String KEY_POINT_INDEX = "key_point_index";
    private static final String KEY_POLYGON_DELETE_ID = "key_polygon_delete_id";
    private static final String KEY_POLYGON_ID = "key_polygon_id";
    /**
     * Activity request codes: 1112 for the photo picker started in `select`, 1113 for the preview
     * opened from the info popup, and 10003 for the camera in `takeCamera`. The code passes these
     * numbers as literals.
     */
    public static final int PHOTO_PIC_CODE = 1112;
    public static final int PHOTO_PREVIEW_CODE = 1113;
    private static int POINT_IN_POINTLIST = 0x70;
    private static int POINT_IN_POLYGONS = 111;
    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private static final int REQUEST_CLOUD_NEW = 1;
    private static final float ROTATE_ANGLE_IN_DEGREE = 5.1F;
    public static final int TAKE_MEDIO_CODE = 10003;
    /**
     * `TYPE_POINT` and `TYPE_POLYGON` carry the same numbers as `mType`: 1 for point mode, which
     * buffers a circle around the map focus, and 2 for drawing a polygon.
     */
    public static final int TYPE_POINT = 1;
    public static final int TYPE_POLYGON = 2;

    private PopupWindow popupWindowGroup;

    /**
     * 调整自图斑
     */
    private View    closeAdjustView;
    /**
     * Arrow pad shown while adjusting a single vertex. Its four arrows feed `onTouchMove` with a
     * direction number, and the pad itself swallows touches so they do not reach the map
     * underneath.
     */
    private View moveView;
    private View moveUpView;
    private View moveDownView;
    private View moveLeftView;
    private View moveRightView;
    /**
     * Panel with the two rotate buttons, shown only in rotation mode. Each press turns the current
     * outline by 5.1 degrees one way or the other.
     */
    private View rotateView;
    private View rotateClockwiseView;
    private View rotateAntiClockwiseView;
    private View confirmGroup;

    /***
     * 自图斑调整
     */
    private ImageView iv_multipolygon;
	/**
	 * 调整工具 撤回 绘制自身图斑 选图斑绘制
	 */
	private ImageView iv_adjust_whole, iv_adjust_point, iv_adjust_len, iv_adjust_angle, plotAreaIvRevoke,
			drawSelfIv, drawMouldIv, iv_rotate_whole;
    /**
     * Toggle for `canPanMap`. While it is selected, the map view's touch listener returns false,
     * so gestures move the map instead of drawing or adjusting.
     */
    private ImageView iv_map_pan;
    private ImageView iv_redraw;
    private ImageView iv_turn_direction;
    private ImageView iv_input_coord_group;
    private ImageView iv_length_angle;
    private ImageView iv_two_length;
    /**
     * Switches to point mode through `setData(1)` after clearing the drawing.
     */
    private ImageView iv_switch_point;


    /**
     * 底部
     */
    private View stepView;
    /**
     * Back and next buttons of the step bar; their labels and visibility are set per step in
     * `refreshStepView`.
     */
    private Button plot_area_back_step, plot_area_next_step;
    /**
     * Current step, from 1 to 3: centre check, outline drawing, measurement popup. `clickMap` and
     * the map touch listener do nothing outside step 2, and the popup's dismiss listener steps
     * back from 3 to 2.
     */
    private int step = 1;
    /**
     * 标注管理
     */
    private ConfigZjdMeasurePop infoPop;
    /**
     * Chooses which step-3 tip text is shown and is passed on to the info popup.
     */
    private boolean hasZs = false;
	/**
	 * 底部提示view
	 */
	private CardView plotAreaTip;
    //topview
    private View ToolView;
    /**
     * Centre mark shown in step 1 and in point mode, where the map focus position is the point
     * that gets checked or buffered.
     */
    private ImageView new_plot_point_center_iv;
    private ImageView map_iv_locate_work_area;

    private View backGroup;  //回退
    public static final int FROM_MAP = 1;
    public static final int FROM_LIST = 2;
    private int mFromTag;
    /**
     * Which photo list the info popup is working on: 0 maps to media type 202 and any other value
     * to 203. It is set by the popup callbacks and read when photos arrive, are deleted or are
     * retaken.
     */
    private int who;

    /**
     * Shared builder for angle labels. `getAngleText` and `updateAllPos` change its anchor before
     * each `buildStyle`, so each built style keeps the anchor set just before it, and the builder
     * holds no fixed anchor between calls.
     */
    private TextStyleBuilder angleTextStyleBuilder;
    /**
     * Cloud query entries built from the app's node list in `sendCloudQuery`. All of them get one
     * shared request id, and each is then rewritten with the id the server returns for it.
     */
    private List<CloudService> cloudServices;
    /**
     * The parcel record being edited. Its TaskFields are both the source of `tuBanKeyValue` and
     * the object written back through `dataManager.updateData`.
     */
    private ConfigTaskTuban configTaskTuban;
    /**
     * Opened in `setData` on the database file named after the table of the parcel's first
     * TaskField.
     */
    ConfigTaskDataManager dataManager;
    private ImageView deleteShapeIv;
    private EditText et_group;
    /**
     * Set by `clickMap` and `updatePos` when a new or moved vertex would fall inside or cut a
     * saved part. `inputCoor` reads it after each `clickMap` to stop processing, so both methods
     * reset it at the start of every call.
     */
    private boolean isCover;
	//隐藏提示语标识 默认显示
	private boolean isGoneTipView;
    /**
     * `isGoneTipView` and `isGoneTipView2` record that the user closed one of the two bottom tips.
     * `quitAdjust` only shows `plotAreaTip` again while the first flag is false, and `setData`
     * resets both.
     */
    private boolean isGoneTipView2;
    /**
     * Set when `WyjzUtil.checkPolygonLegal` rejects the outline after a vertex is added or moved.
     * Like `isCover`, it is reset on every `clickMap` and `updatePos` call.
     */
    private boolean isIllegal;
	//图斑对象使用的形状类型
	private boolean isShape1;
    private boolean isSuccess;
	//选中点的样式备份
	private PointStyle lastPointStyle;
    /**
     * Edge styles: blue for normal edges, green while an edge is picked in length adjustment.
     */
    private LineStyle lineStyle,selLineStyle;
    /**
     * Map focus saved by `hiddenLayout`, together with `mZoomLevel`, so `showLayoutFromStack` can
     * return the view to the same place.
     */
    private MapPos mCenterPos = null;
    /**
     * Root view inflated in `initUI`. It is null until `addLayout` runs and again after
     * `destroyLayout`, and both `addLayout` and `isVisible` depend on that.
     */
    private ViewGroup mPlotAreaLayout = null;
    /**
     * Created lazily by whichever check needs it first and reused after that.
     */
    ProgressDialog mProgressDialog;
    private float mZoomLevel;
    /**
     * Template buttons; `initMouldClick` maps them to `checkAndNewMould` types 1 (rectangle), 5
     * (square), 3 (convex), 4 (spill) and 2 (corner).
     */
    private View mouldRectangleView, mouldSquareView, mouldConvexView,
            mouldSpillView, mouldCornerView;
    private View mouldView;
    /**
     * Fetched from the app on first use, in `locate` or `setData(1)`.
     */
    private MyLocationOverlay myLocationOverlay;
    /**需要的步骤数*/
    private int needStep;
    private ImageView plotAreaBack, plotAreaIvLayer;
    /**
     * Magnifier image. It is shown while a vertex is dragged, fed by the map view's capture
     * callback, and hidden on ACTION_UP.
     */
    private BiggerView plotAreaBiggerIv;
    private Button plotAreaFinishBtn;
    ImageView plotAreaIvClear;
    private ImageView plotAreaIvMultipolygon;
    private ImageView plotAreaIvOk;
    private LinearLayout plotAreaOperate;
    private View plotAreaTip2;
    private ImageView plotAreaTipCloseIv;
    private ImageView plotAreaTipCloseIv2;
	/**
	 * 第二步文本提示
	 */
	private View plotAreaTipStep2Tv;
	/**
	 * 底部提示文本
	 */
	private TextView plotAreaTipTv;
    private TextView plotAreaTipTv2;
    private ImageView plotToolIv;
	//点样式
	private PointStyle pointStyle;
    // 选中的多边形的id
    private String polygonKey;
    /**
     * Fill styles: blue for outlines, green for the outline picked in move mode. Both use alpha
     * 0x66, so the map stays visible underneath.
     */
    private PolygonStyle polygonStyle,selPolygonStyle;
    /**
     * Saved parts, keyed by a random UUID string. The map is created lazily in `savePolygon` as a
     * Hashtable and emptied by `clear` and `destroyLayout`. Each GWMultiPolygon owns its own copy
     * of the vertex positions and the vector elements drawn for it.
     */
    private Map<String, com.garralin.cloudquery_leader.app.GWMultiPolygon> polygons;
    private View popViewGroup;
    /**
     * 调整状态
     */
    private Line selectLine;
    /**
     * Geographic position of the selected vertex. Together with `selectPosIndex` and
     * `selectPoint`, it only means something while `selectPosIndex` is not -1. The drag code
     * rereads all three after each `updatePos`, because `updatePos` stores a new MapPos in the
     * list.
     */
    private MapPos selectMapPos;
	//map移动的选中点
	private Point selectPoint;
    /**
     * Bitmap style of the vertex picked in vertex mode.
     */
    private PointStyle selectPointStyle;
    // 要选中的多边形
    private com.garralin.mobile.vectorelements.Polygon selectPolygon;
    /**
     * Registered in `registReciver` and unregistered and nulled in `destroyLayout`.
     */
    private ConfigZjdCompPlotAreaMgr.SignResultReciver signResultReciver;
    /**
     * 调查项配置信息
     */
    ConfigTaskInfo taskInfo;
    /**
     * Red style for area labels.
     */
    private TextStyle textStyle;
    //编辑类型
    private int mType = 2;
	//绘制画布图层 Overlay
	private NewPolygonOverlay mNewPolygonOverlay = null;
    /**
     * Four vector data sources and layers, created in `initLayer` on `m_proj`. Points hold vertex
     * dots. Lines hold edges plus distance, vertex-number and angle labels. Polygons hold fills,
     * area labels and delete markers, and the centre source holds only the step-1 star. `clear`
     * empties the first three and leaves the centre marker.
     */
    public LocalVectorDataSource m_vdsPoint = null;
    public LocalVectorDataSource m_vdsLine = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsCenter = null;
    public VectorLayer m_layerPoint = null;
	// 线的图层
	public VectorLayer m_layerLine = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerCenter = null;
    /**
     * Vertices of the outline being drawn, in the geographic coordinates the code calls 84, which
     * are GCJ-02 shifted when `mApp.is_gcj02` is set. They are converted to map coordinates only
     * when elements are built. Vertex i is drawn by `m_points[i]` and labelled by `m_tps_point[i]`
     * as T(i+1).
     */
    private ArrayList<MapPos> m_pointList = null;
    /**
     * Edge i joins vertex i to vertex i+1, and from three vertices on, the last entry is the
     * closing edge back to vertex 0. `m_texts_dist[i]` labels edge i, and `m_texts_angle[i]` is
     * the angle text placed beside vertex i+1. `clickMap`, `revoke` and `savePolygon` keep this
     * layout, and `updatePos` indexes the lists on that basis.
     */
    private ArrayList<Line> m_lines = null;
	// 边线长度点集合,其它集合与他一一对应
	private ArrayList<Text> m_texts_dist = null;
	// tppoint点集合,其它集合与他一一对应
	private ArrayList<Text> m_tps_point = null;
    /**标绘面角度集合*/
    private ArrayList<Text>   m_texts_angle = null;
    /**标绘点集合*/
    private ArrayList<Point>  m_points = null;
    /**
     * Fill of the current outline. It is rebuilt with a fresh random key_polygon_id each time a
     * vertex is added at three or more vertices, and is null below three. `adjustWhole` compares
     * click ids against it to tell the current outline from saved parts.
     */
    private Polygon m_polygon = null;
    private Text m_text_area = null;
    /**
     * Star marker of the checked map centre, kept in `m_vdsCenter`.
     */
    private Marker centerMarker=null;
    /**
     * Step-1 result in geographic coordinates. It also decides label anchors in `getDistTextStyle`
     * and `getTextPointStyle`, which push labels to the side away from it. Going back from step 2
     * clears it together with the marker.
     */
    private MapPos centerPos=null;
	//双长度画点
	private Point twoLengthPoint = null;
    /**新增云查询请求结果*/
    private boolean m_bResult = false;
    /**
     * Shared error buffer filled by data-manager and survey calls, including those made on worker
     * threads. Callers read it right after a failed call to build a toast.
     */
    StringBuffer strErr = new StringBuffer();
    /**云查询返回的区域编码*/
    private StringBuffer strCloudAreaCode = new StringBuffer();
    /**
     * `strCloudAreaCode`, this buffer and `returnId` are out-parameters of `addNewCloudQuery`: the
     * area code, location name and id the server returns. Each call in the request loop overwrites
     * them, so every entry reads them straight after its own call.
     */
    private StringBuffer strLocationName = new StringBuffer();
    /**
     * Id returned for the latest cloud query request; it replaces the locally generated id of the
     * entry that made the request.
     */
    private StringBuffer returnId = new StringBuffer();
    /**
     * True while template mode is on. The overlay is made unclickable, so taps no longer add
     * vertices, and `quitAdjust` keeps it that way. `checkAndNewMould` also checks the current
     * outline against saved parts before saving it.
     */
    private boolean mIsDrawMould = false;
    /**
     * Template of the current outline: 0 free drawing, 1 rectangle or square, 2 corner, 3 convex,
     * 4 spill. It is copied into each saved part and selects the edge-length rule in `adjustLen`.
     * Any vertex move or angle edit sets it back to 0, because the template's edge relations no
     * longer hold.
     */
    private int mShapeType = 0;
    /**
     * -1 means no vertex is selected; otherwise it indexes the list chosen by `POINTIN`.
     */
    private int selectPosIndex = -1;
    /**线编辑模式下，选中的线的序号*/
    private int selectLineIndex = -1;
    /**
     * Tells `updatePos` which outline to change: the saved part under `polygonKey` for
     * `POINT_IN_POLYGONS`, otherwise the current one.
     */
    private int POINTIN = DEFAULT;
    /**
     * 1 shows areas in square metres with two decimals. Any other value shows 亩 with one decimal,
     * that is square metres divided by 666.66.
     */
    private int areaUnit = 1;
    /**是否可以进入地图漫游*/
    private boolean canPanMap = false;
	//触屏方式 pan点 pan整体
	private boolean canPanPoint = false;
    /**
     * `canPanMap`, `canPanPoint` and `canPanWhole` steer the map touch listener. `canPanMap` hands
     * every touch to the map. `canPanPoint` is armed by picking a vertex in `adjustPoint`, and
     * `canPanWhole` by picking an outline in `adjustWhole`. The last two are cleared on ACTION_UP
     * and in `quitAdjust`.
     */
    private boolean canPanWhole = false;
    /**
     * String view of selected parcel fields: f_id, f_shape, f_shape1 and f_status, plus f_lon,
     * f_lat and f_zdkzxx from the full `setData`. Geometry and status changes are written both
     * here and to the matching TaskField, because later steps read this map while `dataManager`
     * saves the TaskFields.
     */
    Map<String, String> tuBanKeyValue = new HashMap<String, String>();
	//第二步 维护行政编码，xzqdmSysBuf是云空间中的行政区代码
	StringBuffer xzqdmBuf = new StringBuffer(), xzqmcBuf = new StringBuffer(), xzqdmSysBuf = new StringBuffer();
    private final int SIZE10M;
    private int count;
    /**
     * Set by every handled ACTION_MOVE. ACTION_UP uses it to tell a tap from a drag and then
     * resets it.
     */
    private boolean isMoved;
    /**
     * Screen position of the last handled touch during a drag. Whole-outline moves use the
     * difference from it and then move it forward. Null means the drag did not start on the
     * selection.
     */
    private ScreenPos mDownScreenPos;
    private Handler mHandler;
    private int mNeedQueryTime;
    /**
     * Map view and projection taken from MainActivity in the constructor. `m_proj` is what PubDef
     * uses to turn the stored geographic coordinates into map coordinates.
     */
    private MapView mMapView = null;
    private Projection m_proj = null;

    /**
     * The context must be the MainActivity: the map view and projection are read from it here, and
     * the rest of the class casts `mContext` to it.
     */
    public ConfigZjdCompPlotAreaMgr(Context context, ViewGroup parent, UIManager uiManager) {
        super(context, parent, uiManager);
        SIZE10M = 10485760;
        count = 0;
        isMoved = false;
        mDownScreenPos = null;
        // `Handler()` binds to the looper of the thread that builds this object. `inputCoor` posts
        // its delayed result toast through it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // 新增云查询请求结果
                if (message.what == 1) {
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        SuccessDialog dialog = new SuccessDialog(mContext);
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long l) throws Exception {
                                        dialog.dismiss();
                                    }
                                });
                        CloudService cloudService = (CloudService) message.obj;
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        if (UserDbManager.getInstance(mContext)
                                .getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr)) {
                            cloudService.regionName = countyInfo.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                            ToastUtil.showMsg(mContext,
                                    "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---"
                                    + String.valueOf(strErr));
                        }
                        mContext.sendBroadcast(new Intent("basic.cloud.add"));
                        backBtnClick();
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext,
                                "\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a"
                                + String.valueOf(strErr), 4000L);
                    }
                }
            }
        };
        mNeedQueryTime = 0;
        // `mMapView` and `m_proj` are fixed for the lifetime of this manager.
        MainActivity mainActivity = (MainActivity) context;
        mMapView = mainActivity.getMapView();
        m_proj = mainActivity.getProjection();

    }

    /**
     * Adds the area label of the current outline at the plain average of its vertices and keeps it
     * in `m_text_area`; `clickMap` removes it before adding a new one.
     */
    private void addAreaTextOverlay() {
        m_text_area = new Text(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos()), textStyle, getAreaTextStr());
        m_vdsPolygon.add(m_text_area);
    }

    /**
     * Lays out the convex template in screen pixels and feeds its 8 vertices through `clickMap`
     * with `isWriteFirst` true, so it is placed without the check against saved parts. The grid is
     * one ninth of the view width and one seventh of its height. For a 1080 x 1400 view, i is 120
     * and j is 200: the base runs from y 700 to 800 between x 360 and 720, and a tab from y 600 to
     * 700 between x 480 and 600.
     */
    private void addNewConvex() {//凸字型
        // `widthDiff` is the measured height. `widthDiff / 14 * 7` uses integer division and comes
        // out at about half the height.
        int widthDiff = mMapView.getMeasuredHeight();
        int i = mMapView.getMeasuredWidth() / 9;
        int j = widthDiff / 7;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(3 * i, widthDiff / 14 * 7));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(3 * i, 4 * j));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(6 * i, 4 * j));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(6 * i, widthDiff / 14 * 7));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(5 * i, widthDiff / 14 * 7));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(5 * i, 3 * j));
        MapPos mapPos7 = mMapView.screenToMap(new ScreenPos(4 * i, 3 * j));
        MapPos mapPos8 = mMapView.screenToMap(new ScreenPos(4 * i, widthDiff / 14 * 7));

        List<MapPos> mapPosList = new ArrayList<>();
        mapPosList.add(mapPos1);
        mapPosList.add(mapPos2);
        mapPosList.add(mapPos3);
        mapPosList.add(mapPos4);
        mapPosList.add(mapPos5);
        mapPosList.add(mapPos6);
        mapPosList.add(mapPos7);
        mapPosList.add(mapPos8);
        for (MapPos mapPos : mapPosList) {
            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
            clickMap(pos84, true);
        }
        // Shape type 3 makes `adjustLen` use `setConvexLine` for this outline.
        mShapeType = 3;
    }

    /**
     * Places a rectangle one fifth of the view wide and one ninth high near the middle of the
     * view. For 1080 x 1800 the corners are (432,800), (432,1000), (648,1000) and (648,800), fed
     * to `clickMap` in that order without the check against saved parts. Shape type 1 selects
     * `setRectAngleLine` for later length edits.
     */
    private void addNewRectangle() {//矩形
        int widthDiff = mMapView.getMeasuredHeight();
        int i = mMapView.getMeasuredWidth() / 5;
        int j = widthDiff / 9;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(2 * i, 4 * j));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(2 * i, 5 * j));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(3 * i, 5 * j));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(3 * i, 4 * j));

        List<MapPos> mapPosList = new ArrayList<>();
        mapPosList.add(mapPos1);
        mapPosList.add(mapPos2);
        mapPosList.add(mapPos3);
        mapPosList.add(mapPos4);
        for (MapPos mapPos : mapPosList) {
            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
            clickMap(pos84, true);
        }
        mShapeType = 1;
    }

    /**
     * Places a rectangle lon metres wide and lat metres high, centred on the view. The visible
     * width and height in metres come from the top-left, bottom-left and top-right screen corners.
     * The pixel half-size is half the view size scaled by the wanted length over the visible
     * length: a 1080 px view showing 540 m with lon 100 gives 100 px either side of x 540, which
     * is 200 px or 100 m.
     */
    private void addNewRectangle(float lon, float lat) {
        int height = mMapView.getMeasuredHeight();
        int width = mMapView.getMeasuredWidth();
        MapPos wl = mMapView.screenToMap(new ScreenPos(0, 0));
        MapPos wn = mMapView.screenToMap(new ScreenPos(0, height));
        MapPos el = mMapView.screenToMap(new ScreenPos(width, 0));

        GeoPoint wlP;
        GeoPoint wnP;
        GeoPoint elP;
        // The screen corners are in map coordinates, so they are read as degrees for an EPSG4326
        // map and through `MapPosMecToGeoPoint` otherwise.
        boolean isWgs84 = (m_proj instanceof EPSG4326);
        if (isWgs84) {
            wlP = PubDef.MapPos84ToGeoPoint(wl);
            wnP = PubDef.MapPos84ToGeoPoint(wn);
            elP = PubDef.MapPos84ToGeoPoint(el);
        } else {
            wlP = PubDef.MapPosMecToGeoPoint(wl);
            wnP = PubDef.MapPosMecToGeoPoint(wn);
            elP = PubDef.MapPosMecToGeoPoint(el);
        }


        //地图宽
        float widthMeter = Spatialcalculate.toMeters(wlP, elP);
        //地图高
        float heightMeter = Spatialcalculate.toMeters(wlP, wnP);

        // `width / 2` and `height / 2` are integer divisions done before the float maths.
        float lonTopX = width / 2;
        float lonTopLeftX = lonTopX - lonTopX * lon / widthMeter;
        float lonTopRightX = lonTopX + lonTopX * lon / widthMeter;

        float lonTopY = height / 2;
        float latTopLeftY = lonTopY - lonTopY * lat / heightMeter;
        float latTopRightY = lonTopY + lonTopY * lat / heightMeter;

        ScreenPos wlS = new ScreenPos(lonTopLeftX, latTopLeftY);
        ScreenPos wnS = new ScreenPos(lonTopRightX, latTopLeftY);

        ScreenPos elS = new ScreenPos(lonTopLeftX, latTopRightY);
        ScreenPos enS = new ScreenPos(lonTopRightX, latTopRightY);

        // The corners are clicked top-left, bottom-left, bottom-right, top-right, and the passed
        // lengths label the edges exactly. lat labels the left edge and lon the bottom edge. For
        // the last vertex, lat labels the right edge and lon the closing top edge.
        MapPos wn1 = mMapView.screenToMap(wlS);
        MapPos ws1 = mMapView.screenToMap(elS);
        MapPos wa1 = mMapView.screenToMap(enS);
        MapPos es1 = mMapView.screenToMap(wnS);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, wn1), true);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, ws1), true, lat, -1, -1);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, wa1), true, lon, -1, -1);
        clickMap(PubDef.getPos84FromPosOnMap(m_proj, es1), true, lat, lon, -1);

        mShapeType = 1;
    }

    /**
     * Builds the spill template: a rectangle with a notch cut down from its top. On a 1080 x 1400
     * view (i 120, j 200), the outer box spans x 360 to 720 and y 600 to 800, and the notch
     * between x 480 and 600 reaches down to y 700.
     */
    private void addNewSpill() {//凹字型
        int widthDiff = mMapView.getMeasuredHeight();
        int i = mMapView.getMeasuredWidth() / 9;
        int j = widthDiff / 7;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(3 * i, 3 * j));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(4 * i, 3 * j));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(4 * i, widthDiff / 14 * 7));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(5 * i, widthDiff / 14 * 7));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(5 * i, 3 * j));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(6 * i, 3 * j));
        MapPos mapPos7 = mMapView.screenToMap(new ScreenPos(6 * i, 4 * j));
        MapPos mapPos8 = mMapView.screenToMap(new ScreenPos(3 * i, 4 * j));

        // The list takes the points as 1, 8, 7, 6, 5, 4, 3, 2. The outline therefore runs
        // top-left, bottom-left, bottom-right, top-right and then round the notch, and the index
        // cases in `setSpillLine` follow this order.
        List<MapPos> mapPosList = new ArrayList<>();
        mapPosList.add(mapPos1);
        mapPosList.add(mapPos8);
        mapPosList.add(mapPos7);
        mapPosList.add(mapPos6);
        mapPosList.add(mapPos5);
        mapPosList.add(mapPos4);
        mapPosList.add(mapPos3);
        mapPosList.add(mapPos2);
        for (MapPos mapPos : mapPosList) {
            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
            clickMap(pos84, true);
        }
        mShapeType = 4;
    }

    /**
     * Builds the corner template on a grid of one eighth of the view width and one seventh of its
     * height. Its six vertices form a lower bar with a narrower upright on its left, e.g.
     * (405,600), (405,800), (675,800), (675,700), (540,700), (540,600) for 1080 x 1400. Shape type
     * 2 routes length edits to `setCornerxLine`.
     */
    private void addNewCorner() {//拐角型
        int widthDiff = mMapView.getMeasuredHeight();
        int i = mMapView.getMeasuredWidth() / 8;
        int j = widthDiff / 7;
        MapPos mapPos1 = mMapView.screenToMap(new ScreenPos(3 * i, 3 * j));
        MapPos mapPos2 = mMapView.screenToMap(new ScreenPos(3 * i, 4 * j));
        MapPos mapPos3 = mMapView.screenToMap(new ScreenPos(5 * i, 4 * j));
        MapPos mapPos4 = mMapView.screenToMap(new ScreenPos(5 * i, widthDiff / 14 * 7));
        MapPos mapPos5 = mMapView.screenToMap(new ScreenPos(mMapView.getMeasuredWidth() / 2 * 1, widthDiff / 14 * 7));
        MapPos mapPos6 = mMapView.screenToMap(new ScreenPos(mMapView.getMeasuredWidth() / 2 * 1, 3 * j));

        List<MapPos> mapPosList = new ArrayList<>();
        mapPosList.add(mapPos1);
        mapPosList.add(mapPos2);
        mapPosList.add(mapPos3);
        mapPosList.add(mapPos4);
        mapPosList.add(mapPos5);
        mapPosList.add(mapPos6);
        for (MapPos mapPos : mapPosList) {
            MapPos pos84 = PubDef.getPos84FromPosOnMap(m_proj, mapPos);
            clickMap(pos84, true);
        }
        mShapeType = 2;
    }

    /**
     * Saves the current outline on its own as f_shape or f_shape1 through `saveWKT`, after
     * checking it in polygon mode. If any photo of this parcel lies 1000 m or more from the
     * outline's centre, the user first chooses between saving anyway and clearing the drawing. The
     * first such photo triggers that dialog and this method returns; the dialog completes the
     * save.
     */
    private void addPlotAreaWKT() {
        ArrayList<MapPos> pointList = new ArrayList<>();
        if (mType == 2) {
            pointList = m_pointList;
            if (pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "绘制多边形至少需要三个点");
                return;
            }
            boolean polygonLegal = WyjzUtil.checkCompletePolygonLegal(m_pointList);
            if (!polygonLegal) {
                ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                return;
            }
        }
        MapPos centerposl = PointUtil.getCenterPosWgs84(m_proj,pointList);
        // Photos are looked up by the parcel's f_id. A null result means the lookup failed; the
        // error is shown and the save still goes ahead.
        List<Media> list = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"),strErr);
        if(list !=null){
            if(list.size() !=0){
                for (Media media : list) {
                    if(Media.TYPE_PHOTO ==  media.getType()){
                        MapPos mapPos = new MapPos(media.getLon(),media.getLat());
                        // Distance in metres from the outline's centre to the photo: a photo 1.2
                        // km away opens the dialog, one at 999 m does not.
                        float v = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerposl), PubDef.MapPos84ToGeoPoint(mapPos));
                        if(v >=1000.0f){
                            final ArrayList<MapPos> finalPointList = pointList;
                            showDialog(new onCheckListener(){
                                @Override
                                public void onOk() {
                                    saveWKT(finalPointList);
                                }

                                @Override
                                public void onReWrite() {
                                    if(plotAreaIvClear !=null){
                                        plotAreaIvClear.callOnClick();
                                    }
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }else {
            Toast.makeText(mContext, strErr.toString(),Toast.LENGTH_SHORT).show();
        }
        saveWKT(pointList);
    }

    /**
     * Builds the close-icon marker of a part being saved at the vertex average of `m_pointList`,
     * so it must run before `savePolygon` clears that list. The 0.000001 added to the latitude sum
     * shifts the marker north by 0.000001 divided by the vertex count, e.g. 0.00000025 degrees for
     * four vertices.
     */
    private Marker addPolygonDeleteIv() {
        double sumlon = 0.0;
        double sumlat = 0.0;
        for (MapPos pos : m_pointList) {
            sumlon += pos.getX();
            sumlat += pos.getY();
        }
        MarkerStyleBuilder markStyleBuilder = new MarkerStyleBuilder();
        markStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.close_multi_icon));
        markStyleBuilder.setScaleWithDPI(true);
        markStyleBuilder.setSize(20f);
        Projection trs0 = m_proj;
        // The average is taken in geographic coordinates and only then projected to map
        // coordinates.
        MapPos centerPos = new MapPos(sumlon / m_pointList.size(),
                (sumlat + 0.000001) / m_pointList.size());
        MapPos pos = PubDef.getPosOnMapFrom84(trs0, centerPos);
        MarkerStyle style = markStyleBuilder.buildStyle();
        return new Marker(pos, style);
    }

    /**
     * Callback of `showDialog`: `onOk` continues with the save, `onReWrite` discards the drawing.
     */
    public interface onCheckListener{
        void onOk();
        void onReWrite();
    }

    /**
     * Toggles angle-edit mode; a second press leaves it. Otherwise any other mode is closed first,
     * the stored shape is loaded when nothing is on the map, and three current vertices or one
     * saved part are required. In the mode the overlay stops taking taps, and tapping an angle
     * label opens a dialog whose value moves one neighbouring vertex.
     */
    private void adjustAngle() {

        if (iv_adjust_angle.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        // The stored shape is loaded only when nothing is drawn or saved, so an outline in
        // progress is edited as it stands rather than replaced.
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0)
        {
            String result = "";
            boolean isGcj02  = false;
            // On a GCJ-02 map, f_shape_g is preferred, and a shape found there is used without
            // conversion. Otherwise f_shape1 or f_shape is read, and on such a map each vertex
            // goes through `GCJ02Util.gps84ToGcj02Geo`.
            if(mApp.is_gcj02){//判断是否是加偏的地图
                for(TaskField taskField : configTaskTuban.getTaskFields()){
                    String fieldName = taskField.f_fieldname;
                    if("f_shape_g".equals(fieldName)){
                        result = taskField.getValue()!=null ? (String)taskField.getValue():null;
                        break;
                    }
                }
                isGcj02 = !TextUtils.isEmpty(result);
            }
            if(!isGcj02){
                if(isShape1){
                    result = tuBanKeyValue.get("f_shape1");
                }else {
                    result = tuBanKeyValue.get("f_shape");
                }
            }
            if(TextUtils.isEmpty(result)){//为空的说明没有绘制
                ToastUtil.showMsgInCenterLong(mContext,"勾绘地块后可进行调整！");
                return;
            }
            // The WKT is turned into WKB by GeometryUtil and parsed by JTS. A parse failure is
            // shown and the mode is not entered.
            byte[] bytes= GeometryUtil.getWkbFromWkt(result);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext,"加载多边形失败！"+e.toString());
                return;
            }
            String geometryType = geometry.getGeometryType();
            if (geometryType.equalsIgnoreCase("Polygon")) {
                ArrayList list = MapUtil.getGeoPointList(geometry);
                ArrayList<GeoPoint> temps = null;
                if (list != null && list.size() > 0) {
                    if (mApp.is_gcj02 && !isGcj02) {
                        temps = new ArrayList<GeoPoint>();
                        for (Object obj : list) {
                            temps.add(GCJ02Util.gps84ToGcj02Geo((GeoPoint) (obj)));
                        }
                    }
                    else
                        temps = list;
                }
                if (temps != null && temps.size() > 0) {
                    // The loop stops one short of the end, leaving out the final point, which in a
                    // closed JTS ring repeats the first. Each vertex goes through `clickMap` with
                    // `isWriteFirst` false, so it lands in `m_pointList` and is checked against
                    // saved parts.
                    for (int i = 0; i < temps.size() - 1; i++) {
                        clickMap(PubDef.GeoPointToMapPos84(temps.get(i)),false);
                    }
                }
            }else if(geometryType.equalsIgnoreCase("MultiPolygon")){
                // Each part of a MultiPolygon is drawn and then moved into `polygons` by
                // `savePolygon`. Afterwards `m_pointList` is empty, and the parts are edited as
                // saved parts.
                MultiPolygon multiPolygon = (MultiPolygon)geometry;
                int i =0;
                int num = multiPolygon.getNumGeometries();
                for(i=0;i<num;++i){
                    Geometry subGeo = multiPolygon.getGeometryN(i);
                    ArrayList<GeoPoint> list =MapUtil.getGeoPointList(subGeo);
                    list = list != null && list.size() > 0 ? list:null;
                    ArrayList<GeoPoint> temps = null;
                    if (list != null && list.size() > 0) {
                        if (mApp.is_gcj02 && !isGcj02) {
                            temps = new ArrayList<GeoPoint>();
                            for (GeoPoint obj : list) {
                                temps.add(GCJ02Util.gps84ToGcj02Geo(obj));
                            }
                        }
                        else
                            temps = list;
                    }
                    if(temps ==null ||temps.size() <=0) continue;
                    for (int c = 0;c < temps.size() - 1; c++) {
                        clickMap(PubDef.GeoPointToMapPos84(temps.get(c)), false);
                    }
                    savePolygon();
                }
            }
        }
        // Three vertices are needed because each angle text uses three consecutive vertices.
        if ((polygons == null || polygons.size() == 0)
                && (m_pointList == null || m_pointList.size() < 3)) {
            ToastUtil.showMsg(mContext, "无可调整的角度");
            return;
        }

        // Entering the mode turns off map panning. It also replaces the line layer's click
        // listener, since angle texts live in the line source; `quitAdjust` later puts back a
        // plain listener.
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(true);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        // 弹出点选监听
        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo arg0) {
                VectorElement ve = arg0.getVectorElement();
                if (ve instanceof Text) {
                //根据ve的ID判断数据来源，从而进入不同的分支
                    String key_text = "key_polygon_id";
                    // Angle texts get key_polygon_id only when `savePolygon` hands them to a part.
                    // An id found in `polygons` therefore points to that part, and anything else
                    // falls back to the current outline. Negative key_angle_index values are
                    // ignored.
                    String polygonId = ve.getMetaDataElement(key_text).getString();
                    long angleIndex = ve.getMetaDataElement("key_angle_index").getLong();
                    int index = (int) angleIndex;
                    if (index < 0)
                        return !arg0.haveMoreSelected();
                    Text varyText = null;
                    final List<MapPos> poses;
                    if (!TextUtils.isEmpty(polygonId)&&polygons!=null && polygons.containsKey(polygonId)) {
                        polygonKey = polygonId;
                        POINTIN = POINT_IN_POLYGONS;
                        List<Text> angleTexts = polygons.get(polygonId).getAngleTexts();
                        poses = polygons.get(polygonId).getPosList();
                        varyText = angleTexts.get(index);
                    } else if (CollectionUtil.isNotEmpty(m_texts_angle)) {
                        polygonKey = null;
                        POINTIN = POINT_IN_POINTLIST;
                        List<Text> angleTexts = m_texts_angle;
                        poses = m_pointList;
                        varyText = angleTexts.get(index);
                    }
                    else{
                        poses = null;
                    }
                    if (varyText != null) {
                        String strAngle = varyText.getText();
                        ThreadUtil.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                final EditDialog editDialog = new EditDialog(mContext, "请输入角度（°）", 2);
                                editDialog.setCanceledOnTouchOutside(false);
                                editDialog.setOperateStr("取消", "确定");
                                editDialog.setOnDialogListener(new EditDialog.OnDialogListener(){

                                    @Override
                                    public void setConfirm(EditDialog dialog, String strVlue) {
                                        editDialog.dismiss();
                                        // `StringUtil.getDouble` with default 0 is used for the
                                        // typed text, and only values of 0 or more change the
                                        // outline.
                                        float newfOrientation = (float) StringUtil.getDouble(strVlue, 0);
                                        if (newfOrientation >= 0) {
                                            // Text i sits beside vertex i+1 (other). The edge from
                                            // other back to vertex i (start) is kept, and vertex
                                            // i+2 (end) is moved to the same distance from other,
                                            // at the start edge's bearing plus the entered angle.
                                            // If other to start points west (270) and 90 is
                                            // entered, the bearing becomes 0 and end is placed
                                            // north of other, as far away as before.
                                            MapPos other = poses.get((index + 1) % poses.size());
                                            MapPos start = poses.get(index);
                                            MapPos end = poses.get((index + 2) % poses.size());
                                            float dis = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(other),
                                                    PubDef.MapPos84ToGeoPoint(end));
                                            double oAngle = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(new EPSG4326(), other, start);
                                            double orientation  = (oAngle + newfOrientation) % 360;
                                            MapPos adjustPos = getAnglePos84(other, (float)orientation, dis);
                                            // 将当前位置和原位置角度相加，然后计算出距离another position距离为dis的坐标点
                                            updatePos((index + 2) % poses.size(), adjustPos);
                                            // The outline no longer keeps its template's corners,
                                            // so its shape type returns to free drawing and later
                                            // length edits use case 0.
                                            if (POINTIN == POINT_IN_POINTLIST) {
                                                mShapeType = 0;
                                            } else if (POINTIN == POINT_IN_POLYGONS) {
                                                polygons.get(polygonId).setShapeType(0);
                                            }
                                        }
                                    }

                                    @Override
                                    public void setcancel(EditDialog dialog) {
                                        editDialog.dismiss();
                                    }
                                });
                                Window win = editDialog.getWindow();
                                WindowManager.LayoutParams lp = win.getAttributes();
                                lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                                win.setAttributes(lp);
                                editDialog.setInputType(InputType.TYPE_CLASS_NUMBER
                                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                editDialog.show();
                                // The current label ends with the degree sign, which is cut off
                                // before the value is offered for editing.
                                editDialog.setContent(strAngle.substring(0, strAngle.length() - 1));
                                editDialog.setWH(0.85, 0.25);

                            }
                        });
                    }

                }
                return !arg0.haveMoreSelected();
            }
        });
        // With the overlay unclickable, taps no longer add vertices while an angle is being
        // picked.
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * 调整边长
     */
    private void adjustLen() {
        // Edge-length mode. Picking an edge of the current outline or of a saved part turns it
        // green and opens a dialog prefilled with its length in metres. The entered length is
        // applied by the rule for that outline's shape type. Stored-shape loading and leaving
        // other modes work as in `adjustAngle`, and two current vertices or one saved part are
        // enough.
        if (iv_adjust_len.isSelected()) {
            //已经在"调整长度"则退出
            quitAdjust(false);
            return;
        }

        if (isAdusting()) {
            quitAdjust(false);//放弃当前调整
        }

        //强制加载多边形
        if ((polygons == null || polygons.size() == 0) && (m_pointList == null || m_pointList.size() == 0)) {
            //获取图斑几何
            String tubanStr = "";
            boolean is_gcj02 = mApp.is_gcj02;
            // `coordSystem` stays 0 unless f_shape_g supplies the shape; only with 0 are the
            // vertices converted below on a GCJ-02 map.
            int coordSystem = 0;//坐标系0,wgs84,1gcj
            if (is_gcj02) {
                List<TaskField> taskFields = configTaskTuban.getTaskFields();
                for (TaskField taskField : taskFields) {
                    if ("f_shape_g".equals(taskField.f_fieldname)) {
                        tubanStr = taskField.getValue() != null ? (String) taskField.getValue() : null;
                        break;
                    }
                }
                // On a GCJ-02 map with an empty f_shape_g, f_shape1 or f_shape is read instead,
                // and its vertices are converted later.
                if (!TextUtils.isEmpty(tubanStr)) {
                    coordSystem = 1;
                } else {
                    if (isShape1) {
                        tubanStr = tuBanKeyValue.get("f_shape1");
                    } else {
                        tubanStr = tuBanKeyValue.get("f_shape");
                    }
                }
            } else {
                if (isShape1) {
                    tubanStr = tuBanKeyValue.get("f_shape1");
                } else {
                    tubanStr = tuBanKeyValue.get("f_shape");
                }
            }

            if (TextUtils.isEmpty(tubanStr)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }

            byte[] tuBanBytes = GeometryUtil.getWkbFromWkt(tubanStr);
            //转换为geometry
            com.vividsolutions.jts.io.WKBReader reader = new com.vividsolutions.jts.io.WKBReader();
            Geometry gemetryTuBan_32649 = null;
            try {
                gemetryTuBan_32649 = reader.read(tuBanBytes);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String gt = gemetryTuBan_32649.getGeometryType();

            if (gt.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> geoList = MapUtil.getGeoPointList(gemetryTuBan_32649);
                if (geoList != null && geoList.size() > 0) {
                    if (mApp.is_gcj02 && coordSystem == 0) {
                        ArrayList<GeoPoint> geoListTemp = new ArrayList<>();
                        for (GeoPoint geoPoint : geoList) {
                            geoListTemp.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                        }
                        geoList = geoListTemp;
                    }
                }
                if (geoList != null && geoList.size() > 0) {
                    for (int i = 0; i < geoList.size() - 1; i++) {
                        GeoPoint geoPoint = geoList.get(i);
                        clickMap(PubDef.GeoPointToMapPos84(geoPoint), false);
                    }
                }
            } else if (gt.equalsIgnoreCase("MultiPolygon")) {
                com.vividsolutions.jts.geom.MultiPolygon multiPolygon = (com.vividsolutions.jts.geom.MultiPolygon) gemetryTuBan_32649;
                int num = multiPolygon.getNumGeometries();
                for (int nn = 0; nn < num; nn++) {
                    Geometry ggg = multiPolygon.getGeometryN(nn);
                    ArrayList<GeoPoint> geoList = MapUtil.getGeoPointList(ggg);
                    if (geoList != null && geoList.size() > 0) {
                        if (mApp.is_gcj02 && coordSystem == 0) {
                            ArrayList<GeoPoint> geoListTemp = new ArrayList<>();
                            for (GeoPoint geoPoint : geoList) {
                                geoListTemp.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
                            }
                            geoList = geoListTemp;
                        }
                    }
                    if (geoList != null && geoList.size() > 0) {
                        for (int i = 0; i < geoList.size() - 1; i++) {
                            GeoPoint geoPoint = geoList.get(i);
                            clickMap(PubDef.GeoPointToMapPos84(geoPoint), false);
                        }
                        savePolygon();
                    }

                }
            }
        }


        // Two vertices are enough here, because even a single edge can be resized.
        if (((polygons == null || polygons.size() == 0) && (this.m_pointList == null || this.m_pointList.size() < 2))) {
            //无可调整目标
            ToastUtil.showMsg(mContext, "无可调整的线段");
            return;
        }
        canPanMap = false;
        iv_map_pan.setSelected(false);

        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(true);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);


        m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                //选中线  变红，弹输入框输入长度
                VectorElement element = vectorElementClickInfo.getVectorElement();
                int finalShapeType = 0;
                if (element instanceof Line) {
                    Line line = (Line) element;
                    // key_line_index is the edge's slot in the list it belongs to. Edges of saved
                    // parts are found through key_polygon_id; edges of the current outline have
                    // none and index `m_lines`.
                    String polygonId = line.getMetaDataElement("key_polygon_id").getString();
                    long index = line.getMetaDataElement("key_line_index").getLong();
                    if (!TextUtils.isEmpty(polygonId) && polygons != null && polygons.containsKey(polygonId)) {
                        //点击的是已保存多边形的边
                        polygonKey = polygonId;
                        POINTIN = POINT_IN_POLYGONS;
                        selectLineIndex = (int) index;
                        selectLine = polygons.get(polygonKey).getLines().get(selectLineIndex);
                        selectLine.setStyle(selLineStyle);
                        finalShapeType = polygons.get(polygonKey).getShapeType();
                    } else if (CollectionUtil.isNotEmpty(m_lines)) {
                        //点击的是当前绘制中的线
                        polygonKey = null;
                        POINTIN = POINT_IN_POINTLIST;
                        selectLineIndex = (int) index;
                        selectLine = m_lines.get(selectLineIndex);
                        selectLine.setStyle(selLineStyle);
                        finalShapeType = mShapeType;
                    }

                    // The shape type is fixed when the edge is picked: the saved part's own type,
                    // or `mShapeType` for the current outline.
                    int finalShapeType1 = finalShapeType;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<MapPos> posList;
                            // `posList` is the live vertex list, not a copy, so changes made by
                            // `updatePos` show through it.
                            if (polygonKey == null) {
                                posList = m_pointList;
                            } else {
                                posList = polygons.get(polygonKey).getPosList();
                            }
                            EditDialog editDialog = new EditDialog(mContext, "请输入长度（米）", 2);
                            editDialog.setCanceledOnTouchOutside(false);
                            editDialog.setOperateStr("取消", "确定");
                            List<MapPos> finalPosList = posList;
                            editDialog.setOnDialogListener(new EditDialog.OnDialogListener() {
                                @Override
                                public void setConfirm(EditDialog dialog, String content) {
                                    editDialog.dismiss();
                                    float floatStr = (float) StringUtil.getDouble(content, 0.0);
                                    //按输入长度调整图形
                                    if (floatStr > 0) {
                                        // Case 0 slides the edge's end vertex along the edge. The
                                        // template cases move neighbouring vertices by the same
                                        // offset as well, so the template keeps its form.
                                        switch (finalShapeType1) {
                                            case 0://沿当前边方向移动下一个点
                                                // `getDistPosByProportion` moves vertex i+1 along
                                                // the line from vertex i. For example, an edge of 20
                                                // m set to 30 m puts the end 1.5 times as far from
                                                // the start.
                                                MapPos mapPos = getDistPosByProportion(finalPosList.get(selectLineIndex), finalPosList.get((selectLineIndex + 1) % finalPosList.size()), floatStr);
                                                updatePos(((selectLineIndex + 1) % finalPosList.size()), mapPos);
                                                break;
                                            case 1:
                                                setRectAngleLine(finalPosList, floatStr, selectLineIndex);
                                                break;
                                            case 2:
                                                setCornerxLine(finalPosList, floatStr, selectLineIndex);
                                                break;
                                            case 3:
                                                setConvexLine(finalPosList, floatStr, selectLineIndex);
                                                break;
                                            case 4:
                                                setSpillLine(finalPosList, floatStr, selectLineIndex);
                                                break;
                                        }
                                    }
                                    // Whatever was typed, the edge returns to the normal style,
                                    // and key_line_length records the typed value.
                                    selectLine.setStyle(lineStyle);
                                    selectLine.setMetaDataElement("key_line_state", new Variant(0L));
                                    selectLine.setMetaDataElement("key_line_length", new Variant(floatStr));
                                }

                                @Override
                                public void setcancel(EditDialog dialog) {
                                    editDialog.dismiss();
                                    selectLine.setStyle(lineStyle);
                                }
                            });

                            Window dialogWindow = editDialog.getWindow();    //得到dialog的窗体
                            WindowManager.LayoutParams lp = dialogWindow.getAttributes();     //获取lp的属性值
                            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//设置位置
                            dialogWindow.setAttributes(lp);//保存属性值
                            editDialog.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            editDialog.show();
                            // The prefill is the current length of edge i, from vertex i to vertex
                            // i+1 (wrapping to 0), with two decimals.
                            float lenght = Spatialcalculate.toMetersComplete(PubDef.MapPos84ToGeoPoint(posList.get(selectLineIndex)), PubDef.MapPos84ToGeoPoint(posList.get((selectLineIndex + 1) % posList.size())));
                            editDialog.setContent(new DecimalFormat("##0.00").format(lenght));
                            editDialog.setWH(0.85,0.25);
                        }
                    });
                }
                return super.onVectorElementClicked(vectorElementClickInfo);
            }
        });
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * Vertex mode. Tapping a vertex selects it in `selectPointStyle`, restores the previous
     * selection's style and arms `canPanPoint`; the map touch listener then drags it and the arrow
     * pad nudges it. Stored-shape loading and mode switching follow `adjustAngle`, but no minimum
     * vertex count is checked here.
     */
    private void adjustPoint() {
        if (iv_adjust_point.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting())
            quitAdjust(false);
        //没有数据，则进行渲染
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            String shape = null;
            boolean isGcjShape = false;//f_shape_g的坐标不再转换
            if (mApp.is_gcj02) {
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if ("f_shape_g".equals(field.f_fieldname)) {
                        if (field.getValue() != null)
                            shape = (String) field.getValue();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(shape))
                    isGcjShape = true;
                else if (isShape1)
                    shape = tuBanKeyValue.get("f_shape1");
                else
                    shape = tuBanKeyValue.get("f_shape");
            } else {
                if (isShape1)
                    shape = tuBanKeyValue.get("f_shape1");
                else
                    shape = tuBanKeyValue.get("f_shape");
            }

            if (TextUtils.isEmpty(shape)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }
            byte[] indata = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(indata);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String type = geometry.getGeometryType();
            if (type.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
                ArrayList<GeoPoint> temp = null;
                if (points != null && points.size() > 0) {
                    if (mApp.is_gcj02 && !isGcjShape) {
                        temp = new ArrayList<GeoPoint>();
                        for (GeoPoint point : points) {
                            GeoPoint tempPoint = GCJ02Util.gps84ToGcj02Geo(point);
                            temp.add(tempPoint);
                        }
                    } else
                        temp = points;
                }
                if (temp != null && temp.size() > 0) {
                    for (int i = 0; i < temp.size() - 1; i++) {
                        clickMap(PubDef.GeoPointToMapPos84(temp.get(i)), false);
                    }
                }
            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                MultiPolygon polygon = (MultiPolygon) geometry;
                int num = polygon.getNumGeometries();
                for (int i = 0; i < num; i++) {
                    ArrayList<GeoPoint> points = MapUtil.getGeoPointList(polygon.getGeometryN(i));
                    ArrayList<GeoPoint> temp = null;
                    if (points != null && points.size() > 0) {
                        if (mApp.is_gcj02 && !isGcjShape) {
                            temp = new ArrayList<GeoPoint>();
                            for (GeoPoint point : points) {
                                GeoPoint tempPoint = GCJ02Util.gps84ToGcj02Geo(point);
                                temp.add(tempPoint);
                            }
                        } else
                            temp = points;
                    }
                    if (temp != null && temp.size() > 0) {
                        for (int j = 0; j < temp.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(temp.get(j)), false);
                        }
                        savePolygon();
                    }
                }
            }
        }
        //选择调整
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(true);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        // The arrow pad for fine moves appears; `quitAdjust` hides it again.
        moveView.setVisibility(View.VISIBLE);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        m_layerPoint.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                VectorElement element = info.getVectorElement();
                if (element instanceof Point) {
                    // The previously selected vertex gets its normal style back before `POINTIN`
                    // is reset for the new pick: green if it is the last vertex of its list, red
                    // otherwise.
                    if (POINTIN == POINT_IN_POINTLIST) {
                        if (selectPosIndex != -1) {
                            if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1)
                                m_points.get(selectPosIndex).setStyle(lastPointStyle);
                            else
                                m_points.get(selectPosIndex).setStyle(pointStyle);
                        }
                    } else if (POINTIN == POINT_IN_POLYGONS) {
                        if (polygons != null && polygons.size() > 0) {
                            GWMultiPolygon polygon = polygons.get(polygonKey);
                            if (selectPosIndex != -1) {
                                if (polygon.getPoints().size() > 0 && selectPosIndex == polygon.getPoints().size() - 1)
                                    polygon.getPoints().get(selectPosIndex).setStyle(lastPointStyle);
                                else
                                    polygon.getPoints().get(selectPosIndex).setStyle(pointStyle);
                            }
                        }
                    }
                    POINTIN = DEFAULT;
                    Point polygonPoint = (Point) element;
                    Variant polygonIdMeta = polygonPoint.getMetaDataElement("key_polygon_id");
                    String findPolyGonId = polygonIdMeta.getString();
                    Variant pointIndexMeta = polygonPoint.getMetaDataElement("key_point_index");
                    long pointIndex = pointIndexMeta.getLong();
                    // A vertex whose key_polygon_id is found in `polygons` belongs to a saved
                    // part. Otherwise its key_point_index must lie inside `m_pointList` for it to
                    // count as a vertex of the current outline; anything else only resets
                    // `POINTIN`.
                    if (!TextUtils.isEmpty(findPolyGonId) && polygons != null && polygons.containsKey(findPolyGonId)) {
                        POINTIN = POINT_IN_POLYGONS;
                        polygonKey = findPolyGonId;
                        selectPosIndex = (int) pointIndex;
                        selectMapPos = polygons.get(polygonKey).getPosList().get(selectPosIndex);
                        selectPoint = polygons.get(polygonKey).getPoints().get(selectPosIndex);
                        selectPoint.setStyle(selectPointStyle);
                    } else if (pointIndex >= 0 && pointIndex < m_pointList.size()) {
                        POINTIN = POINT_IN_POINTLIST;
                        polygonKey = null;
                        selectPosIndex = (int) pointIndex;
                        selectMapPos = m_pointList.get(selectPosIndex);
                        selectPoint = m_points.get(selectPosIndex);
                        selectPoint.setStyle(selectPointStyle);
                    }
                }
                // Dragging is armed only when an index, a position and a Point are all known.
                if (selectPosIndex != -1 && selectMapPos != null && selectPoint != null) {
                    canPanPoint = true;
                }
                return super.onVectorElementClicked(info);
            }
        });
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * Move mode. Tapping the current outline or a saved part selects it in the highlight colour
     * and arms `canPanWhole`, and the map touch listener then shifts it with the finger. A tapped
     * id that matches neither still arms moving with no selection, and a drag then moves every
     * part together.
     */
    private void adjustWhole() {
        if (iv_adjust_whole.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting())
            quitAdjust(false);
        //没有数据，则进行渲染
        if ((polygons == null || polygons.size() == 0) && m_pointList.size() == 0) {
            String shape = null;
            boolean isGcjShape = false;//f_shape_g的坐标不再转换
            if (mApp.is_gcj02) {
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if ("f_shape_g".equals(field.f_fieldname)) {
                        if (field.getValue() != null)
                            shape = (String) field.getValue();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(shape))
                    isGcjShape = true;
                else if (isShape1)
                    shape = tuBanKeyValue.get("f_shape1");
                else
                    shape = tuBanKeyValue.get("f_shape");
            } else {
                if (isShape1)
                    shape = tuBanKeyValue.get("f_shape1");
                else
                    shape = tuBanKeyValue.get("f_shape");
            }

            if (TextUtils.isEmpty(shape)) {
                ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                return;
            }
            byte[] indata = GeometryUtil.getWkbFromWkt(shape);
            WKBReader reader = new WKBReader();
            Geometry geometry;
            try {
                geometry = reader.read(indata);
            } catch (Exception e) {
                ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            String type = geometry.getGeometryType();
            if (type.equalsIgnoreCase("Polygon")) {
                ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);
                ArrayList<GeoPoint> temp = null;
                if (points != null && points.size() > 0) {
                    if (mApp.is_gcj02 && !isGcjShape) {
                        temp = new ArrayList<GeoPoint>();
                        for (GeoPoint point : points) {
                            GeoPoint tempPoint = GCJ02Util.gps84ToGcj02Geo(point);
                            temp.add(tempPoint);
                        }
                    } else
                        temp = points;
                }
                if (temp != null && temp.size() > 0) {
                    for (int i = 0; i < temp.size() - 1; i++) {
                        clickMap(PubDef.GeoPointToMapPos84(temp.get(i)), false);
                    }
                }
            } else if (type.equalsIgnoreCase("MultiPolygon")) {
                MultiPolygon polygon = (MultiPolygon) geometry;
                int num = polygon.getNumGeometries();
                for (int i = 0; i < num; i++) {
                    ArrayList<GeoPoint> points = MapUtil.getGeoPointList(polygon.getGeometryN(i));
                    ArrayList<GeoPoint> temp = null;
                    if (points != null && points.size() > 0) {
                        if (mApp.is_gcj02 && !isGcjShape) {
                            temp = new ArrayList<GeoPoint>();
                            for (GeoPoint point : points) {
                                GeoPoint tempPoint = GCJ02Util.gps84ToGcj02Geo(point);
                                temp.add(tempPoint);
                            }
                        } else
                            temp = points;
                    }
                    if (temp != null && temp.size() > 0) {
                        for (int j = 0; j < temp.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(temp.get(j)), false);
                        }
                        savePolygon();
                    }
                }
            }
        }
        // With no saved parts, the current outline needs three vertices before it can be moved.
        if (polygons == null || polygons.size() == 0) {
            if (m_pointList == null || m_pointList.size() == 0) {
                ToastUtil.showMsg(mContext, "请先勾绘");
                return;
            } else if (m_pointList.size() < 3) {
                ToastUtil.showMsg(mContext, "没有面");
                return;
            }
        }
        //整体调整
        canPanMap = false;
        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(true);
        iv_rotate_whole.setSelected(false);

        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo info) {
                VectorElement element = info.getVectorElement();
                Variant polygonIdMeta = element.getMetaDataElement("key_polygon_id");
                if (polygonIdMeta != null) {
                    String polygonId = polygonIdMeta.getString();
                    if (!TextUtils.isEmpty(polygonId)) {
                        // `m_polygon` gets a new random id on each added vertex, so the id is read
                        // from it at tap time rather than stored.
                        if (m_polygon != null && m_polygon.getMetaDataElement("key_polygon_id").getString().equals(polygonId)) {
                            polygonKey = polygonId;
                            if (selectPolygon != null)
                                selectPolygon.setStyle(polygonStyle);
                            selectPolygon = m_polygon;
                            selectPolygon.setStyle(selPolygonStyle);
                        } else if (polygons != null && polygons.get(polygonId) != null) {
                            polygonKey = polygonId;
                            if (selectPolygon != null)
                                selectPolygon.setStyle(polygonStyle);
                            selectPolygon = polygons.get(polygonId).getPolygon();
                            selectPolygon.setStyle(selPolygonStyle);
                        } else
                            selectPolygon = null;
                        // From here until ACTION_UP, a drag on the map moves the selection, or
                        // everything when `selectPolygon` is null.
                        canPanWhole = true;
                        return true;
                    }
                }
                selectPolygon = null;
                polygonKey = null;
                return super.onVectorElementClicked(info);
            }
        });
        mNewPolygonOverlay.setClickable(false);
    }

    /**
     * Gives the current last vertex the normal red style. `clickMap` calls it before adding a
     * vertex, so only the newest vertex is green.
     */
    private void changeLastPointToNormal() {
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList == null || m_pointList.size() <= 0)
                return;
            int lastIndex = m_points.size() - 1;
            m_points.get(lastIndex).setStyle(pointStyle);
        }
    }

    /**
     * Gives the last vertex the green last-point style again, after `revoke` removes a vertex or
     * `clickMap` rejects one.
     */
    private void changeNormalPointToLast() {
        if (m_points != null && m_points.size() > 0) {
            if (m_pointList == null || m_pointList.size() <= 0)
                return;
            int lastIndex = m_points.size() - 1;
            m_points.get(lastIndex).setStyle(lastPointStyle);
        }
    }

	/**
	 * Adds a template outline: 1 rectangle, 2 corner, 3 convex, 4 spill, 5 square. It is refused
	 * while adjusting and outside polygon mode. A current outline is first validated and saved as
	 * a part.
	 */
	private void checkAndNewMould(int type) {
		if (isAdusting()) {
			ToastUtil.showMsgInCenterShort(this.mContext, "请先退出调整模式");
			return;
		}
		if (mType != 2){
			return;
		}
		if (CollectionUtil.isNotEmpty(m_pointList)) {
			if (!checkIsPolygon()) {
				return;
			}
			// In template mode the current outline is also checked against each saved part before
			// it is saved. Templates are placed without that check and may still overlap one.
			if (mIsDrawMould) {
				if (null != this.polygons && this.polygons.size() > 0) {
					Iterator<String> it = this.polygons.keySet().iterator();
					while (it.hasNext()) {
						GWMultiPolygon gmp = this.polygons.get(it.next());
						if (!GeoCheckUtil.isLegal(gmp, m_pointList)) {
							ToastUtil.showMsg(this.mContext, "新增的固定形状图形，可通过入图形平移放到合适位置");
							return;
						}
						
					}
				}
			}
			savePolygon();
		}

		switch (type) {
		case 1:
			// When the config asks for lengths, the dialog's two values become the rectangle's
			// width and height in metres through `addNewRectangle(a, b)`. Case 5 does the same
			// with the square variant of the dialog.
			if (PlotConfig.need_input_rectangle_length) {
				InputTwoLengthDialog dialog = new InputTwoLengthDialog(this.mContext);
				InputCallback callback = new InputCallback() {
					@Override
					public void getValue(float a, float b) {
						addNewRectangle(a, b);
					}
					
					@Override
					public void onCancel() {
					}
				};
				dialog.setInputCallback(callback);
				dialog.show();
				dialog.setWidth(0.95);
				return;
			}
			break;
		case 2:
			addNewCorner();
			return;
		case 3:
			addNewConvex();
			return;
		case 4:
			addNewSpill();
			return;
		case 5:
			if (PlotConfig.need_input_square_length) {
				InputTwoLengthDialog dialog = new InputTwoLengthDialog(this.mContext,true);
				InputCallback callback = new InputCallback() {
					@Override
					public void getValue(float a, float b) {
						addNewRectangle(a, b);
					}
					
					@Override
					public void onCancel() {
					}
				};
				dialog.setInputCallback(callback);
				dialog.show();
				dialog.setWidth(0.95);
				return;
			}
			break;
		default:
			return;
		}
		// Reached only by cases 1 and 5 when no lengths are asked for; it places the fixed
		// screen-sized rectangle.
		addNewRectangle();
	}

	/**
	 * Step-1 check run by the next button; it needs an online login and a network. The map focus
	 * is read as geographic coordinates, and on a worker thread the survey logic checks it against
	 * the task's area, filling `xzqdmBuf` and `xzqmcBuf`. If that succeeds, the village code is
	 * fetched into `xzqdmSysBuf`. Only when both succeed does the UI thread drop the star marker,
	 * store f_lon and f_lat and move to step 2; otherwise `strErr` is shown.
	 */
	private void checkCenterPointInWorkArea() {
		if (!this.mApp.isOnlineLogin()) {//离线登录状态，不支持使用该功能
			ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
			return ;	//离线填写状态不做区划检查
		}
		if (!ConnectUtil.isNetworkConnected(this.mContext)) {
			ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		
		MapPos posOnMap = this.mMapView.getFocusPos();
		this.centerPos = PubDef.getPos84FromPosOnMap(m_proj, posOnMap);
		if (this.centerPos == null) {
			return;
		}
		// The progress dialog is shared with the other checks and created on first use.
		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(this.mContext);
		mProgressDialog.setTitle("正在检测作业区...");
		mProgressDialog.show();
		
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				final boolean bXzqdm;
				boolean bXzqdmSys = false;
				MapPos pos;
				// The checks take WGS84, so a GCJ-02 focus is converted first. The stored f_lon
				// and f_lat get the same conversion, while `centerPos` and the marker stay in the
				// map's geographic coordinates.
				if (mApp.is_gcj02) {
					pos = GCJ02Util.gcj02ToGps84(centerPos);
				} else {
					pos = centerPos;
				}
				bXzqdm = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf,taskInfo.f_bizid, pos.getX(), pos.getY(), strErr);		//判断区划
				if (bXzqdm) {
					bXzqdmSys = mApp.getSurveyLogic().getVillageCode(xzqdmSysBuf, pos.getX(), pos.getY(), strErr);
				}
				final boolean finalBXzqdmSys = bXzqdmSys;
				ThreadUtil.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mProgressDialog != null && mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						// Both the area check and the village code must succeed; either failure
						// leaves the screen on step 1 with the error text.
						if (bXzqdm && finalBXzqdmSys) {
							centerMarker = new Marker(PubDef.getPosOnMapFrom84(m_proj, centerPos), getCenterMSB().buildStyle());
							m_vdsCenter.add(centerMarker);
							if (mApp.is_gcj02) {
								MapPos pos = GCJ02Util.gcj02ToGps84(centerPos);
								tuBanKeyValue.put("f_lon", String.valueOf(pos.getX()));
								tuBanKeyValue.put("f_lat", String.valueOf(pos.getY()));
							} else {
								tuBanKeyValue.put("f_lon", String.valueOf(centerPos.getX()));
								tuBanKeyValue.put("f_lat", String.valueOf(centerPos.getY()));
							}
							
							step ++;
							refreshStepView();
						} else {
							ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
						}
					}
				});
			}
		});
	}

	/**
	 * Validates the current outline with a centred toast: at least three vertices, then
	 * `WyjzUtil.checkCompletePolygonLegal`.
	 */
	private boolean checkIsPolygon() {
		String err = "";
		if (m_pointList.size() < 3) {
			err = "绘制多边形至少需要三个点";
			ToastUtil.showMsgInCenterLong(this.mContext, err);
			return false;
		}
		
		if (!WyjzUtil.checkCompletePolygonLegal(m_pointList)) {
			err = "绘制的多边形不合法";
			ToastUtil.showMsgInCenterLong(this.mContext, err);
			return false;
		}
		return true;
	}

    private void checkXzqAndSendCloudQuery(){
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        final String wkt;
        if(isShape1){
            wkt =tuBanKeyValue.get("f_shape1");
        }else {
            wkt =tuBanKeyValue.get("f_shape");
        }
        Geometry geo;
        WKTReader w = new WKTReader();
        WKBWriter wwb = new WKBWriter();
        try {
            geo  = w.read(wkt);

            final byte[] geobyte = wwb.write(geo);

            if(geo == null)
            {
                ToastUtil.showMsg(mContext,"获取多边形失败");
                return;
            }

            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geo);
            if (geoPoints==null || geoPoints.size()==0){
                ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
                return;
            }
            long glat = 0;
            long glon = 0;
            for (GeoPoint gp:geoPoints){
                glat = glat +gp.mLat;
                glon = glon +gp.mLon;
            }
            final double centerLat = (double)(glat/geoPoints.size())/1E6;
            final double centerLon = (double)(glon/geoPoints.size())/1E6;
            if (centerLat==0 || centerLon==0){
                ToastUtil.showMsgInCenterLong(mContext,"绘制地块信息丢失，请重绘");
                return;
            }

            //检测作业区
            strErr.setLength(0);
            if(mProgressDialog==null)
            {
                mProgressDialog = new ProgressDialog(mContext);
            }
            mProgressDialog.setTitle("正在检测作业区...");
            mProgressDialog.show();

            com.garralin.cloudquery_leader.util.ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final boolean bXzqdm  = mApp.getSurveyLogic().checkXzqdmByLocation(xzqdmBuf, xzqmcBuf, taskInfo.f_bizid,
                            centerLon, centerLat, strErr);
                    if(bXzqdm){
                        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());


                        if (!CollectionUtil.isEmpty(cloudServices)) {
                            BigDecimal areaBig=	new BigDecimal(MapUtil.getArea(wkt)/666.66);
                            areaBig=areaBig.setScale(2, BigDecimal.ROUND_HALF_UP);
                            String requestid = UUID.randomUUID().toString();
                            String requestTime =  Constant.SDF_REQUESTTIME_DB.format(new Date());
                            for (CloudService cloudService : cloudServices){
                                cloudService.id = UUID.randomUUID().toString();
                                cloudService.requestId = requestid;
                                cloudService.bh = "";
                                if(PhoneUtil.isPad(mContext)){
                                    cloudService.picWidth = 530;
                                    cloudService.picHeight = 426;
                                }
                                cloudService.type = 2;
                                cloudService.isCoorTrans = 0;
                                cloudService.wkt = geo.toText();
                                cloudService.shape = geobyte;
                                cloudService.mj = areaBig.doubleValue();
                                cloudService.radius = (float) Math.sqrt( Float.parseFloat(String.valueOf(areaBig)) /Math.PI);
                                cloudService.centerLat = centerLat*1;
                                cloudService.centerLon = centerLon*1;
                                cloudService.requestTime = requestTime;
                                cloudService.mod = CloudMod.Gallery.getValue();
                                cloudService.typeMark = 0;
                            }


                            for (TaskField taskField:configTaskTuban.getTaskFields()){
                                if (taskField.f_fieldname.equals("f_requestid")){
                                    taskField.setValue(requestid);
                                    break;
                                }
                            }

                            isSuccess = true;
                            for (CloudService cloudService : cloudServices) {
                                String itemJson = CloudUtil.changeNotArrayDateToJson(cloudService);
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh,
                                        itemJson, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);

                                if (!m_bResult) {
                                    isSuccess = false;
                                    break;
                                }

                                PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                                boolean getInfo =UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),countyInfo,strErr);
                                if(getInfo){
                                    cloudService.regionName = countyInfo.name;
                                }
                                cloudService.regionCode = strCloudAreaCode.toString();
                                cloudService.locationName = strLocationName.toString();

                                boolean isExistId = CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr);

                                if (isExistId) {
                                    CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                                }
                                cloudService.id = returnId.toString();
                            }

                        } else {
                            strErr.append(mContext.getResources().getString(R.string.no_cloud_query_item_tips));
                            isSuccess = false;
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                                mProgressDialog.dismiss();
                            }
                            if(bXzqdm){

                                if (isSuccess){
                                    for (CloudService cloudService : cloudServices) {
                                        cloudService.state = 0;
                                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                    }

                                    if(!dataManager.updateData(configTaskTuban," f_id =? ",new String[]{tuBanKeyValue.get("f_id")})){
                                        Log.e("haha", "accept: "+strErr);
                                        ToastUtil.showMsgInCenterLong(mContext,"保存地块信息失败，请重试");
                                        return;
                                    }

                                    //f_status为4时改为5
                                    if(tuBanKeyValue.get("f_status").equals("4")){
                                        tuBanKeyValue.put("f_status","5");
                                        for (TaskField taskField:configTaskTuban.getTaskFields()){
                                            if (taskField.f_fieldname.equals("f_status")){
                                                taskField.setValue(5);
                                                break;
                                            }
                                        }

                                        dataManager.updateData(configTaskTuban," f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
                                    }
                                    if(step==needStep){
                                        stepFinish();
                                        return;
                                    }
                                    //下一步
                                    step++;
                                    refreshStepView();

                                }else {
                                    if(strErr.toString().contains("云查询权限范围")){
                                        ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作",17);
                                    }else {
                                        ToastUtil.showMsgInCenterLong(mContext,"新增云查询请求失败："+strErr.toString());
                                    }

                                    saveGalleryAndRefresh(configTaskTuban);
                                    if(step==needStep){
                                        stepFinish();
                                        return;
                                    }
                                    //下一步
                                    step++;
                                    refreshStepView();
                                }
                            }else {
                                ToastUtil.showMsgInCenterLong(mContext,strErr.toString());
                            }
                        }
                    });
                }
            });

        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext,"获取多边形信息失败："+e.getMessage());
            return;
        }
    }

    /**
     * Wipes all drawing: the current outline, every saved part in `polygons` and everything in the
     * point, line and polygon sources. It also resets every adjust mode, map panning and the
     * selection. Only the step-1 marker survives, because it lives in `m_vdsCenter`.
     */
    private void clear() {

        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_texts_dist.clear();
        m_tps_point.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;

        m_vdsPoint.clear();
        m_vdsLine.clear();
        m_vdsPolygon.clear();

        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        canPanMap = false;
        iv_map_pan.setSelected(false);


        selectPosIndex = -1;
        selectLineIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        selectLine = null;
        selectPolygon = null;

        if (polygons!=null) {
            polygons.clear();
        }
    }

    /**
     * Appends one geographic vertex to the current outline and redraws what depends on it; it does
     * nothing outside step 2. Unless `isWriteFirst` is true, a vertex inside or cutting a saved
     * part is refused and `isCover` is set. A vertex that `WyjzUtil.checkPolygonLegal` rejects is
     * taken out again and `isIllegal` is set, and callers such as `inputCoor` read both flags
     * right after the call.
     */
    private void clickMap(MapPos mapPos, boolean isWriteFirst){
        if (step != 2) {
            return;
        }


        Log.i("haha", "clickMap: x="+mapPos.getX()+", y="+mapPos.getY());
        // Coordinates are rounded to seven decimals by formatting with the default locale and
        // parsing back; 116.123456789 becomes 116.1234568. The unrounded value is passed to
        // `StringUtil.getDouble` as its fallback.
        double newx = StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f", mapPos.getX()), mapPos.getX());
        double newy = StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f", mapPos.getY()), mapPos.getY());
        MapPos newPoint = new MapPos(newx, newy);

        //要检测是否落入其它多边形内
        isCover=false;isIllegal=false;

        if(!isWriteFirst)
        {
            // Each saved part is tested with `isNewPosLegal`, which checks both the point itself
            // and the outline formed with it. The first failure stops the loop.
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


        // The previous last vertex turns red before the new one is added in green.
        changeLastPointToNormal();

        m_pointList.add(newPoint);

        MapPos mapPos2 = PubDef.getPosOnMapFrom84(m_proj,newPoint);
        Point new_p = new Point(mapPos2, lastPointStyle);

        // The legality check runs on the list with the new vertex already in it, so a rejected
        // vertex has to be removed again below.
        boolean isLegal=WyjzUtil.checkPolygonLegal(m_pointList);
        if(isLegal){
            //调整点序号
            new_p.setMetaDataElement("key_point_index",new Variant(m_pointList.size()-1));
            // key_point_index on the Point is the vertex's slot, read by `adjustPoint` when the
            // vertex is tapped.
            m_points.add(new_p);
            m_vdsPoint.add(new_p);

            //绘制点序号
            Text tp = getTextPoint(newPoint,m_pointList.size());
            m_tps_point.add(tp);
            m_vdsLine.add(tp);

            // With three or more edges, the last one is the closing edge to vertex 0. It and its
            // distance label are dropped here and rebuilt from the new vertex below; with two
            // vertices there is only one edge and nothing to drop.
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
                // Edge from the previous vertex to the new one, index n-2, with state 0 and its
                // length from `Spatialcalculate.toMetersComplete` in key_line_length.
                Line line1 = MapUtil.getLine(m_proj,left, right, lineStyle);
                line1.setMetaDataElement("key_line_index",new Variant(m_pointList.size()-2));

                line1.setMetaDataElement("key_line_state",new Variant((long) 0));
                float comDistance=Spatialcalculate.toMetersComplete(
                        PubDef.MapPos84ToGeoPoint(left),
                        PubDef.MapPos84ToGeoPoint(right)
                );
                line1.setMetaDataElement("key_line_length",new Variant(comDistance));

                // `attachTerrain(true)` is used only for map type 3.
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
                // Closing edge from the new last vertex back to vertex 0, index n-1.
                MapPos right = m_pointList.get(0);
                Line line2 = MapUtil.getLine(m_proj,left, right, lineStyle);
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
                    // The old angle texts at slots n-3 and n-2 used the old closing edge, so they
                    // are dropped, and three texts are rebuilt at slots n-3, n-2 and n-1. Going
                    // from 3 to 4 vertices, texts 1 and 2 are removed and texts 1, 2 and 3 added,
                    // leaving 0 to 3; at exactly three vertices nothing is removed.
                    m_vdsLine.remove(m_texts_angle.get(angleCount - 1));
                    m_vdsLine.remove(m_texts_angle.get(angleCount - 2));
                    m_texts_angle.remove(angleCount - 1);
                    m_texts_angle.remove(angleCount - 2);
                }

                //画友角，左角
                MapPos before_left = m_pointList.get((m_pointList.size() - 3 + 1) % m_pointList.size());
                // Text i is built from vertex i+1, vertex i and vertex i+2 (modulo n) and is
                // placed beside vertex i+1.
                MapPos before_mid = m_pointList.get(m_pointList.size() - 3);
                MapPos before_right = m_pointList.get((m_pointList.size() - 3 + 2) % m_pointList.size());
                VectorElement angle1 = getAngleText(new EPSG4326(),before_left, before_mid, before_right, m_pointList.size() - 3);
                angle1.setMetaDataElement("key_angle_index",new Variant(m_pointList.size()-3));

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
                // From three vertices on, the fill and area label are replaced, and the new fill
                // gets a fresh random key_polygon_id.
                if(m_polygon!= null){
                    m_vdsPolygon.remove(m_polygon);
                }
                if(m_text_area!= null){
                    m_vdsPolygon.remove(m_text_area);
                }

                m_polygon = MapUtil.getPolygon(m_proj,m_pointList,polygonStyle);
                m_polygon.setMetaDataElement("key_polygon_id",new Variant(UUID.randomUUID().toString()));

                if(m_polygon!= null){
                    m_vdsPolygon.add(m_polygon);
                }
                addAreaTextOverlay();
            }
        }
        else
        {
            ThreadUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                }
            });
            // The new Point was never added to a source, so only the list entry is removed, and
            // the previous last vertex gets its green style back.
            isIllegal=true;
            m_pointList.remove(m_pointList.size() - 1);
            changeNormalPointToLast();
        }
    }

    /**
     * Same as `clickMap(mapPos, isWriteFirst)`, except that given edge lengths and an angle take
     * the place of measured ones in labels and metadata. `dis_left` is for the edge into the new
     * vertex and `dis_right` for the closing edge. `angle`, when it is 0 or more, goes on the
     * first of the three rebuilt angle texts. Lengths of 0 or less and angles below 0 mean the
     * value is measured; the geometry itself is never moved to match these values.
     */
    private void clickMap(MapPos mapPos, boolean isWriteFirst, float dis_left, float dis_right, float angle){
        if (step != 2) {
            return;
        }

        Log.i("haha", "clickMap: x="+mapPos.getX()+", y="+mapPos.getY());

        double newx = StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f", mapPos.getX()), mapPos.getX());
        double newy = StringUtil.getDouble(String.format(Locale.getDefault(),"%.7f", mapPos.getY()), mapPos.getY());
        MapPos newPoint = new MapPos(newx, newy);

        //要检测是否落入其它多边形内
        isCover=false;isIllegal=false;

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
                Line line1 = MapUtil.getLine(m_proj,left, right, lineStyle);
                line1.setMetaDataElement("key_line_index",new Variant(m_pointList.size()-2));

                line1.setMetaDataElement("key_line_state",new Variant((long) 0));

                //边长：优先使用传入值
                float comDistance;
                // A passed length above 0 is recorded in key_line_length and shown in the label;
                // the measured `dltdis` is only logged.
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
                Line line2 = MapUtil.getLine(m_proj,left, right, lineStyle);
                line2.setMetaDataElement("key_line_index",new Variant(m_pointList.size()-1));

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
                    m_vdsLine.remove(m_texts_angle.get(angleCount - 1));
                    m_vdsLine.remove(m_texts_angle.get(angleCount - 2));
                    m_texts_angle.remove(angleCount - 1);
                    m_texts_angle.remove(angleCount - 2);
                }

                //画友角，左角
                MapPos before_left = m_pointList.get((m_pointList.size() - 3 + 1) % m_pointList.size());
                MapPos before_mid = m_pointList.get(m_pointList.size() - 3);
                MapPos before_right = m_pointList.get((m_pointList.size() - 3 + 2) % m_pointList.size());
                // Only the text at slot n-3 takes the passed angle, and it stores that angle as
                // key_angle_value either way. Slots n-2 and n-1 are always measured.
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
                m_polygon.setMetaDataElement("key_polygon_id",new Variant(UUID.randomUUID().toString()));

                if(m_polygon!= null){
                    m_vdsPolygon.add(m_polygon);
                }
                addAreaTextOverlay();
            }
        }
        else
        {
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

    /**
     * Removes only the outline in progress, element by element, and leaves saved parts and their
     * elements in place. `clear`, by contrast, empties whole sources.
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
     * Takes every element of one saved part out of the sources and drops its entry from
     * `polygons`. It is reached from `PolygonClickListener` and from a tap within 15 dp of the
     * part's delete marker.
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
        // Starts the final save for step 2 and needs an online login and a network. In polygon
        // mode, either the current outline is empty and saved parts exist, or it is a valid
        // outline of three or more vertices. In point mode, a circle of 200 m around the map focus
        // replaces it. The centre of all vertices, as WGS84, is passed with the outline to
        // `CompCheckXzqdmTask` on a worker thread.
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
        if(mType == 2)
        {
            // `wktList` is `m_pointList` itself, not a copy.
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
            // Point mode builds the circle vertex by vertex around the map focus.
            int[] location = new int[2] ;
            new_plot_point_center_iv.getLocationOnScreen(location);
            LogUtils.i("point" , "" + mMapView.getFocusPos().getX() + mMapView.getFocusPos().getY());

            // 每隔9°取一个点。
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.getDistOnMap(PubDef.getGeoPointFromPosOnMap(m_proj, mMapView.getFocusPos()),
                    200f);// 200是圆半径
            // A vertex every π/20 radians. `dx` uses sin and `dy` uses cos, so the angle is
            // measured from north and the vertices follow clockwise.
            double radian = Math.PI / 20;
            MapPos mapPos = mMapView.getFocusPos();
            for (double i = radian; i <= 2 * Math.PI; i += radian) {
                double dx = dist * Math.sin(i);
                double dy = dist * Math.cos(i);
                wktList.add(PubDef.MapPosMecToPos84(new MapPos(mapPos.getX() + dx, mapPos.getY() + dy)));
            }
        }
        ArrayList<MapPos> totalPosList = new ArrayList<>();
        totalPosList.addAll(wktList);
        if(null != polygons && polygons.size() > 0){
            for (String key:polygons.keySet()) {
                totalPosList.addAll(polygons.get(key).getPosList());
            }
        }
        // Centre of all vertices, current and saved, from `PointUtil.getCenterPosWgs84`; on a
        // GCJ-02 map it is converted to WGS84.
        MapPos centerPos84 = PointUtil.getCenterPosWgs84(m_proj,totalPosList);

        if(mApp.is_gcj02){
            centerPos84 = GCJ02Util.gcj02ToGps84(centerPos84);
        }

        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("正在检测作业区...");
        mProgressDialog.show();

        // The dialog shown above is dismissed by CompCheckXzqdmUiTask.
        ThreadUtil.runOnSubThreadC(new CompCheckXzqdmTask(this, centerPos84, wktList));
    }

    /**
     * 将固定格式的坐标字符串转换成坐标的列表
     */
    private boolean formatCoor(String coordStr, List<MapPos> destList){
        // Parses a coordinate string into lon/lat pairs added to `destList`. Every run of digits
        // with an optional decimal part is one number, so any separators work: "116.1,39.9
        // 116.2,39.9 116.2,40.0" gives three vertices. A count of zero or an odd count fails,
        // longitudes must lie in 70 to 140 and latitudes in 0 to 60, and the result must pass
        // `WyjzUtil.checkPolygonLegal`. Each failure toasts and returns false, and pairs already
        // added may stay in `destList`.
        List<Double> list = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher m = pattern.matcher(coordStr);
        while (m.find()){
            list.add(Double.parseDouble(m.group(0)));
        }

        if(list.size() == 0 || list.size() % 2 == 1){
            ToastUtil.showMsgInCenterShort(mContext ,"请输入正确的坐标");
            return false;
        }

        // With more than three numbers, a first pair repeated as the last is dropped: 8 numbers
        // for a closed triangle become 6.
        if(list.size() > 3 && list.get(0).equals(list.get(list.size() - 2)) && list.get(1).equals(list.get(list.size() - 1))){
            list.remove(list.size() - 1);
            list.remove(list.size() - 1);
        }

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

        if(!WyjzUtil.checkPolygonLegal(destList)){
            ToastUtil.showMsgInCenterShort(mContext ,"请输入正确的坐标");
            return false;
        }

        return true;
    }

    /**
     * Returns the point `length` metres from `pointPos84` at bearing `angle`; the x offset uses
     * sin and the y offset cos, so 0 is north and 90 east. The metre length becomes a map distance
     * through `getDistOnMap` for the start point. It is applied in Mercator coordinates and
     * converted back to geographic.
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

    /**
     * Variant that always measures the angle.
     */
    private Text getAngleText(Projection proj,MapPos p1,MapPos p2, MapPos p3, int i){
        return getAngleText(proj, p1,p2,p3,i,-1f);
    }

    /**
     * Builds the label for the corner formed by p1, p2 and p3, using `defaultAngle` when it is 0
     * or more, with two decimals and a degree sign. The shared builder's anchor comes from the
     * bisector bearing, the p1 to p2 bearing plus half the angle, split into eight sectors: 80
     * plus 45 gives 125, in the 105 to 165 sector, anchored at (-1, 1). The text carries i as
     * key_angle_index.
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
        text.setMetaDataElement("key_angle_index",new Variant(i));
        return text;
    }

    /**
     * Position of an angle label: 3 Mercator units from p1 along the bisector bearing. p1 is
     * converted to EPSG3857 only when `proj` is EPSG4326, which every caller passes. With a
     * bisector of 90, the label sits 3 units east of p1.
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

        // Fixed offset of 3 units; the result goes back to geographic coordinates through
        // `MapPosMecToPos84`.
        double dist = 3;
        a = dist * Math.sin(Math.toRadians(hypotAngle));
        b = dist * Math.cos(Math.toRadians(hypotAngle));
        MapPos to = new MapPos(p1.getX() + a, p1.getY() + b);
        return PubDef.MapPosMecToPos84(to);
    }

    /*显示图形绘制面积*/
    private Text getAreaTextOverlay(List<MapPos> pieceList) {
        // Area label for a part being saved. It is placed at `MapUtil.getCenterPos` of its
        // vertices rather than at the plain average used for the current outline, and follows the
        // same unit rule as `getAreaTextStr`.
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
        // Plain average of the vertices, not the area centroid; it returns null for a null or
        // empty list. (0,0), (2,0), (2,1) give (1.33, 0.33).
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
        // For example, 1333.32 m² reads "1333.32平方米" with `areaUnit` 1 and "2.0亩" otherwise.
        DecimalFormat fnum = new DecimalFormat("##0.0");
        DecimalFormat fnum1 = new DecimalFormat("##0.00");
        return areaUnit == 1 ?
                fnum1.format(Spatialcalculate.toAreaMapPos(posList)) +
                        "平方米" :
                fnum.format(Spatialcalculate.toAreaMapPos(posList) / 666.66) +
                        "亩";
    }

    /**
     * Red-star marker style used for the step-1 centre.
     */
    private MarkerStyleBuilder getCenterMSB(){
        MarkerStyleBuilder markerStyleBuilderTemp = new MarkerStyleBuilder();
        markerStyleBuilderTemp.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_red_star));
        markerStyleBuilderTemp.setScaleWithDPI(true);//根据手机dpi 缩放
        markerStyleBuilderTemp.setSize(18f);//尺寸
        markerStyleBuilderTemp.setAnchorPoint(0, 0);//基点在图像的中心
        return markerStyleBuilderTemp;
    }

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
        if(startGeoPoint.getLongitudeE6() > centerGeoPoint.getLongitudeE6()){
            if(startGeoPoint.getLatitudeE6() > centerGeoPoint.getLatitudeE6()){
                angleD += Math.PI;
            }else{
                angleD = -angleD;
            }
        }else if(startGeoPoint.getLatitudeE6() > centerGeoPoint.getLatitudeE6()){
            angleD = Math.PI - angleD;
        }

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
     * Returns the point on the line from `startPos` through `centerPos`, `distance` metres from
     * `startPos`, by scaling the coordinate difference by distance over the current length. A
     * start of (116.0, 40.0), a centre of (116.0, 40.001) about 111 m away and a distance of 55.5
     * give about (116.0, 40.0005).
     */
    private MapPos getDistPosByProportion(MapPos startPos, MapPos centerPos, float distance){
        GeoPoint startGeoPoint = PubDef.MapPos84ToGeoPoint(startPos);
        GeoPoint centerGeoPoint = PubDef.MapPos84ToGeoPoint(centerPos);
        float distA = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(startGeoPoint, centerGeoPoint);
        // When the current length is already within 0.1 m of `distance`, `centerPos` is returned
        // unchanged.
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
    }

    /**
     * Distance label at the midpoint of the two geographic points; a `distDefault` above 0
     * replaces the measured length.
     */
    private Text getDistText(MapPos p1, MapPos p2,float distDefault){

        /*获取文本中点位置*/
        MapPos mapPos = new MapPos((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);

        /*根据距离生成文本 字符串*/
        String distStr = getDistTextStr(p1,p2,distDefault);
        /*生成文本*/
        return new Text(PubDef.getPosOnMapFrom84(m_proj,mapPos), getDistTextStyle(p1,p2), distStr);
    }

    private MapPos getDistTextPos84(MapPos p1,MapPos p2){
        return new MapPos((p1.getX() + p2.getX()) / 2, (p1.getY() + p2.getY()) / 2);
    }

    private String getDistTextStr(MapPos p1,MapPos p2){
        return getDistTextStr(p1,p2,-1);
    }

    /**
     * Lengths above 1000 m are shown in kilometres: 1234.5 m reads "1.23千米", while exactly 1000 m
     * stays "1000.00米".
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

        // Two decimals from DecimalFormat either way, so 999 m reads "999.00米".
        return  (dis > 1000 ? fnum.format(dis/1000) +
                "千米"
                : fnum.format(dis) +
                        "米");
    }

    /**
     * 得到长度注记样式
     */
    private TextStyle getDistTextStyle(MapPos p1,MapPos p2){
        // Green label style whose anchor pushes the text away from `centerPos`. Without
        // `centerPos` the builder's default anchor is kept.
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

            // On each axis the anchor is -1 when the edge midpoint lies beyond `centerPos` and 1
            // otherwise.
            drawTextStyle.setAnchorPoint(centerPos.getX() < mapPos.getX() ? -1 : 1
                    , centerPos.getY() < mapPos.getY()? -1 : 1);
        }
        return drawTextStyle.buildStyle();
    }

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

    private int getNewCloudBh(){
        return CloudDbManager.getInstance(mContext).getLastCloudBh(strErr)+1;
    }

    /**
     * Vertex label "T" plus the 1-based vertex number: the third vertex is T3.
     */
    private Text getTextPoint( MapPos mapPos,int i) {
        return new Text(PubDef.getPosOnMapFrom84(m_proj,mapPos), getTextPointStyle(mapPos),"T"+i);
    }

    /**
     * Orange vertex-label style with the same away-from-centre anchor rule as `getDistTextStyle`.
     */
    private TextStyle getTextPointStyle(MapPos mapPos) {
        TextStyleBuilder builder1 = new TextStyleBuilder();
        builder1.setFontSize(DensityUtil.dip2px(mContext, 6.0f));
        builder1.setStrokeWidth(DensityUtil.dip2px(mContext, 0.01f));
        builder1.setStrokeColor(new Color(0xfff7b51c));
        builder1.setColor(new Color(0xfff7b51c));
        builder1.setHideIfOverlapped(false);
        builder1.buildStyle();
        // 文字放在中心点的外侧
        if (centerPos != null) {
            builder1.setAnchorPoint(centerPos.getX() < mapPos.getX() ? -1 : 1, centerPos.getY() < mapPos.getY() ? -1 : 1);
        }
        return builder1.buildStyle();
    }

    /**
     * Wires all buttons of the layout. Most drawing actions first leave two-length mode and are
     * refused while an adjust mode is on.
     */
    private void initClick(){
        plotAreaBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backBtnClick();
            }
        });
        plotAreaIvLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Layer switching clears the drawing, so it is only allowed in step 1.
                if (step!=1) {
                    ToastUtil.showMsgInCenterLong(mContext,"请在第一步切换图层");
                    return;
                }
                showPopLayer(view);
            }
        });
        plotAreaTip2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_input_coord_group.callOnClick();
            }
        });
        plotAreaTipCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip.setVisibility(View.GONE);
                // Remembered so that `quitAdjust` does not show the tip again.
                isGoneTipView=true;

            }
        });
        plotAreaTipCloseIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                plotAreaTip2.setVisibility(View.GONE);
                isGoneTipView2=true;

            }
        });
        plotAreaIvRevoke.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo runs only outside adjust modes, because adjust modes hold indexes into the
                // lists it shortens.
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                revoke();
            }
        });
        plotAreaIvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear also discards saved parts.
                quitTwoLength();
                clear();
            }
        });
        plotAreaIvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // The tick saves the current outline alone through `addPlotAreaWKT` and leaves the
                // screen; saved parts are not included.
                addPlotAreaWKT();
            }
        });
        plotAreaFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Finish starts the full save of the current outline together with all saved
                // parts.
                finishAndSendCloud();
            }
        });
        iv_input_coord_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Coordinate input starts from an empty drawing.
                clear();
                inputCoor();
            }
        });
        iv_switch_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Point mode starts from an empty drawing and centres the map on the current
                // location.
                clear();
                setData(1);
            }
        });

        // Enters template mode. A valid current outline is saved as a part first, and an invalid
        // one aborts. The template bar and delete button replace the template and undo buttons,
        // and the overlay stops adding vertices on tap.
        drawMouldIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType!=2)return;
                if (CollectionUtil.isNotEmpty(m_pointList)) {
                    if (checkIsPolygon()){
                        savePolygon();
                    }else {
                        return;
                    }
                }
                drawMouldIv.setVisibility(View.GONE);
                plotAreaIvRevoke.setVisibility(View.GONE);
                drawSelfIv.setVisibility(View.VISIBLE);
                deleteShapeIv.setVisibility(View.VISIBLE);
                mouldView.setVisibility(View.VISIBLE);
                mIsDrawMould=true;
                mNewPolygonOverlay.setClickable(false);
            }
        });

        // Back to free drawing, mirroring the template button; the shape type returns to 0.
        drawSelfIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType!=2)return;
                if (CollectionUtil.isNotEmpty(m_pointList)) {
                    if (checkIsPolygon()){
                        savePolygon();
                    }else {
                        return;
                    }
                }
                drawMouldIv.setVisibility(View.VISIBLE);
                plotAreaIvRevoke.setVisibility(View.VISIBLE);
                drawSelfIv.setVisibility(View.GONE);
                deleteShapeIv.setVisibility(View.GONE);
                mouldView.setVisibility(View.GONE);
                mIsDrawMould=false;
                mNewPolygonOverlay.setClickable(true);
                mShapeType=0;
            }
        });

        // Deletes only the outline in progress, through `delCurShape`.
        deleteShapeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                delCurShape();
            }
        });

        iv_multipolygon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                if (mType!=2)return;
                // Saves the current outline as a part so a new one can be drawn. With nothing
                // drawn or saved, a toast asks for a drawing; with saved parts but an invalid or
                // empty current outline, `checkIsPolygon` shows its message.
                if ((polygons==null || polygons.size()==0) && CollectionUtil.isEmpty(m_pointList)) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先勾绘地块");
                    return;
                }else if (checkIsPolygon()){
                    savePolygon();
                }else {
                    return;
                }

            }
        });
        map_iv_locate_work_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                // Asks the parcel detail manager to centre the map on the user's work area.
                if (!mUiMgr.getConfigTaskTubanDetailMgr().locateToMyWorkArea()){
                    ToastUtil.showMsgInCenterLong(mContext, "抱歉，未获取到您的作业区！");
                }
            }
        });

        plot_area_back_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Going back from step 2 discards the drawing and the step-1 marker, so the centre
                // check has to be done again.
                if (step==2){
                    clear();
                    if (centerMarker!=null){
                        m_vdsCenter.remove(centerMarker);
                        centerMarker=null;
                        centerPos=null;
                    }
                }
                if (step>1){
                    step--;
                    refreshStepView();
                }else {
                    // In step 1, back leaves the screen.
                    backBtnClick();
                }

            }
        });

        plot_area_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quitTwoLength();
                if (isAdusting()) {
                    ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                    return;
                }
                // Step 1 moves on only through the asynchronous centre check.
                if (step==1) {
                    checkCenterPointInWorkArea();
                }else if (step==2){


                    // With no valid current outline and no saved parts, step 2 is passed without
                    // saving a shape. Otherwise the full save runs.
                    if ((m_pointList == null || m_pointList.size() < 3 || !WyjzUtil.checkCompletePolygonLegal(m_pointList))
                             && (polygons==null||polygons.size()<=0)) {
                        if (step==needStep) {
                            stepFinish();
                        }else {
                            step++;
                            refreshStepView();
                        }
                    }
                    else{
                        finishAndSendCloud();
                    }
                }else if (step==3){
                    // Step 3 reopens the measurement popup.
                    showInfoPop();
                }
            }
        });

        // Tool, arrow-pad and template buttons are wired last, after the views above.
        initToolClick();
        initMoveClick();
        initMouldClick();
    }

    /**
     * Builds the styles used by every element. Vertices are red, the selected vertex is a size-30
     * bitmap and the last vertex green. Edges are blue and picked edges green, fills are
     * translucent blue or green, and area labels red. Called from each `setData`.
     */
    private void initGeometryStyle() {

        {
            PointStyleBuilder tmp = new PointStyleBuilder();
            tmp.setColor(new Color(0xffbd2828));
            tmp.setSize(10);
            pointStyle = tmp.buildStyle();
        }

        {
            PointStyleBuilder tmp = new PointStyleBuilder();
            tmp.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.point_selected));
            tmp.setSize(30);
            selectPointStyle = tmp.buildStyle();
        }

        {
            PointStyleBuilder tmp = new PointStyleBuilder();
            tmp.setColor(new Color(0xff1afa29));
            tmp.setSize(10);
            lastPointStyle = tmp.buildStyle();
        }

        {
            LineStyleBuilder tmp = new LineStyleBuilder();
            tmp.setWidth(2.0f);
            tmp.setColor(new Color(0xff0000ff));
            lineStyle = tmp.buildStyle();
        }
        {
            LineStyleBuilder tmp = new LineStyleBuilder();
            tmp.setWidth(2.0f);
            tmp.setColor(new Color(0xff00ff00));
            selLineStyle = tmp.buildStyle();
        }

        {
            PolygonStyleBuilder styleBuildertmp = new PolygonStyleBuilder();
            // Colour values are written as 0xAARRGGBB; 0x66 is an alpha of about 40 percent.
            styleBuildertmp.setColor(new Color(0x660066cc));
            polygonStyle = styleBuildertmp.buildStyle();
        }
        {
            PolygonStyleBuilder styleBuildertmp = new PolygonStyleBuilder();
            styleBuildertmp.setColor(new Color(0x66b1d85c));
            selPolygonStyle = styleBuildertmp.buildStyle();
        }

        {
            TextStyleBuilder builder1 = new TextStyleBuilder();
            builder1.setFontSize(DensityUtil.dip2px(mContext, 6.0f));
            builder1.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
            builder1.setStrokeColor(new Color(0xffff0000));
            builder1.setColor(new Color(0xffff0000));
            builder1.setHideIfOverlapped(false);
            textStyle = builder1.buildStyle();
        }
        {
            // Kept as a builder rather than a style, because each angle label sets its own anchor
            // before building.
            angleTextStyleBuilder = new TextStyleBuilder();
            angleTextStyleBuilder.setFontSize(DensityUtil.dip2px(mContext, 4.0f));
            angleTextStyleBuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.1f));
            angleTextStyleBuilder.setStrokeColor(new Color(0xffffffff));
            angleTextStyleBuilder.setColor(new Color(0xffffffff));
            angleTextStyleBuilder.setHideIfOverlapped(false);
        }
    }

    /**
     * Default click handler of the polygon layer, in use whenever no adjust mode has replaced it.
     * A click on a saved part's delete marker, the only element given key_polygon_delete_id,
     * removes that part.
     */
    private class PolygonClickListener extends VectorElementEventListener {

        public boolean onVectorElementClicked(VectorElementClickInfo e) {
            // A recorded vertex or edge selection means an adjust mode owns the clicks, so nothing
            // is deleted.
            if (POINTIN != DEFAULT) {
                return false;
            }
            String polygonDeleteId = e.getVectorElement().getMetaDataElement("key_polygon_delete_id").getString();
            if (polygons != null) {
                com.garralin.cloudquery_leader.app.GWMultiPolygon polygon = polygons.get(polygonDeleteId);
                if (polygon == null) {
                    return false;
                }
                delGwMultiPolygon(polygon);
                return true;
            }
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initLayer() {
        m_vdsPoint = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsLine = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsCenter = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);

        m_layerPoint = new VectorLayer(m_vdsPoint);
        m_layerLine = new VectorLayer(m_vdsLine);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerCenter = new VectorLayer(m_vdsCenter);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);

        ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        m_layerPolygon.setVectorElementEventListener(new ConfigZjdCompPlotAreaMgr.PolygonClickListener());
        m_pointList = new ArrayList();
        m_points = new ArrayList();
        m_lines = new ArrayList();
        m_texts_dist = new ArrayList();
        m_tps_point = new ArrayList();
        m_texts_angle = new ArrayList();
        mNewPolygonOverlay = new NewPolygonOverlay();
        mNewPolygonOverlay.setClickable(true);
        mNewPolygonOverlay.setOnClickedListener(new NewPolygonOverlay.OnClickedListener() {
            public void onClick(final MapPos mapPos) {
                if (mNewPolygonOverlay.isSinglePos()) {
                    if (step != 2) {
                        return;
                    }
                    // 输入两个值
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            twoLengthPoint = new Point(PubDef.getPosOnMapFrom84(m_proj, mapPos), pointStyle);
                            m_vdsPoint.add(twoLengthPoint);   // 添加到可视数据集中
                            InputTwoLengthDialog twoLengthDialog = new InputTwoLengthDialog(mContext);
                            twoLengthDialog.setInputCallback(new InputTwoLengthDialog.InputCallback() {
                                @Override
                                public void getValue(float length, float angle) {
                                    MapPos mapPos1 = CalculateUtil.twoPosAndTwoLengthAndOriention(m_pointList.get(0), m_pointList.get(m_pointList.size() - 1), length, angle,
                                            new EPSG4326(), mapPos);

                                    //更新图层
                                    m_vdsPoint.remove(twoLengthPoint);
                                    if (mapPos1 == null) {
                                        ToastUtil.showMsgInCenterLong(mContext, "未找到中间点");
                                    } else {
                                        clickMap(mapPos1, false, angle, length, -1);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    quitTwoLength();
                                }
                            });
                            twoLengthDialog.show();
                            twoLengthDialog.setWidth(0.95);
                            mNewPolygonOverlay.setSinglePos(false);
                        }
                    });
                } else {
                    clickMap(mapPos, false);
                }
            }
        });
        /**
         * 截屏回调，获取截屏图片并显示到放大镜ImageView中
         */
        ((MainActivity) mContext).getMapView().setOnCaptureCallback(new CapMapView.OnCaptureCallback() {
            @Override
            public void onCaptured(Bitmap bitmap) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        plotAreaBiggerIv.setBitmap(bitmap);
                    }
                });
            }
        });

        /**
         * 地图点击事件处理，主要用来处理新图元绘制
         */
        ((MainActivity) mContext).getMapView().setMapEventListener(new MapEventListener() {
            @Override
            public void onMapClicked(MapClickInfo mapClickInfo) {
                if (mNewPolygonOverlay != null && mapClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE &&
                        mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, mapClickInfo.getClickPos()))) {
                    return;
                }
                super.onMapClicked(mapClickInfo);
            }

            @Override
            public void onMapMoved() {
                super.onMapMoved();
            }
        });

        ((MainActivity) mContext).getTerrainLayer().setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
                Log.i("haha", "onVectorElementClicked: " + vectorElementClickInfo.getClickPos().toString());
                if (((MainActivity) mContext).getCurMapType() == 3) {
                    if (mNewPolygonOverlay != null && vectorElementClickInfo.getClickType() == ClickType.CLICK_TYPE_SINGLE) {
                        MapPos mapPos = PubDef.getPos84FromPosOnMap(m_proj, vectorElementClickInfo.getClickPos());
                        MapPos pos = new MapPos(mapPos.getX(), mapPos.getY());
                        if (mNewPolygonOverlay.onTap(pos)) {
                            return true;
                        }
                    }
                }

                return false;
            }
        });

        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (step != 2) {
                    return false;
                }

                //调整中但既不拖动点也不拖动整体，或允许拖动地图时，交给地图处理
                if (isAdusting() && !canPanPoint && !canPanWhole) {
                    return false;
                } else if (canPanMap) {
                    return false;
                }
                switch (motionEvent.getAction()) {
                    // 只在点上触摸
                    case MotionEvent.ACTION_DOWN:
                        if (!isAdusting()) {
                            break;
                        }
                        ScreenPos pos = new ScreenPos(motionEvent.getX(), motionEvent.getY());
                        if (canPanPoint) {
                            if (selectMapPos == null) {
                                return false;
                            }

                            ((MainActivity) mContext).getMapView().setCapParam((int) motionEvent.getX(), (int) motionEvent.getY());
                            ((MainActivity) mContext).getMapView().setNeedCapture(true);
                            ((MainActivity) mContext).getMapView().requestRender();
                            plotAreaBiggerIv.setVisibility(View.VISIBLE);

                            ScreenPos selectScreenPos = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj, selectMapPos));

                            Log.i("haha", "onTouch: "+pos.toString());
                            Log.i("haha", "onTouch sel: "+selectScreenPos.toString());
                            if (Math.abs(pos.getX() - selectScreenPos.getX()) > DensityUtil.dip2px(mContext, 15) || Math.abs(pos.getY() - selectScreenPos.getY()) > DensityUtil.dip2px(mContext, 15)) {
                                return false;
                            }
                            mDownScreenPos = pos;

                        } else if (canPanWhole) {
                            MapPos mapPos = ((MainActivity) mContext).getMapView().screenToMap(pos);
                            if (selectPolygon != null) {
                                if (!selectPolygon.pointInsidePolygon(mapPos)) {
                                    mDownScreenPos = null;
                                    return false;
                                }
                            }
                            mDownScreenPos = pos;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isAdusting()) {
                            isMoved = true;
                            if (canPanPoint) {
                                if (mDownScreenPos == null) {
                                    return false;
                                }
                                ScreenPos pos1 = new ScreenPos(motionEvent.getX(), motionEvent.getY());
                                MapPos tMapPos = ((MainActivity) mContext).getMapView().screenToMap(pos1);
                                updatePos(selectPosIndex, PubDef.getPos84FromPosOnMap(m_proj, tMapPos));
                                ((MainActivity) mContext).getMapView().setCapParam((int) motionEvent.getX(), (int) motionEvent.getY());
                                ((MainActivity) mContext).getMapView().setNeedCapture(true);
                                ((MainActivity) mContext).getMapView().requestRender();
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                                if (POINTIN == POINT_IN_POINTLIST) {
                                    mShapeType = 0;
                                    selectMapPos = m_pointList.get(selectPosIndex);
                                    selectPoint = m_points.get(selectPosIndex);
                                } else if (POINTIN == POINT_IN_POLYGONS) {
                                    com.garralin.cloudquery_leader.app.GWMultiPolygon polygon = polygons.get(polygonKey);
                                    polygon.setShapeType(0);
                                    selectMapPos = polygon.getPosList().get(selectPosIndex);
                                    selectPoint = polygon.getPoints().get(selectPosIndex);
                                }
                            } else if (canPanWhole && mDownScreenPos != null) {
                                float dx = motionEvent.getX() - mDownScreenPos.getX();
                                float dy = motionEvent.getY() - mDownScreenPos.getY();

                                if (selectPolygon != null) {
                                    List<MapPos> posList = null;
                                    if (selectPolygon.equals(m_polygon)) {
                                        posList = m_pointList;
                                    } else {
                                        posList = polygons.get(polygonKey).getPosList();
                                    }

                                    if (polygons != null && polygons.size() > 0) {
                                        List<MapPos> cloneList = new ArrayList<>();
                                        cloneList.addAll(posList);
                                        movePoses(cloneList, dx, dy);
                                        if (selectPolygon.equals(m_polygon)) {
                                            Iterator<String> iterator = polygons.keySet().iterator();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                com.garralin.cloudquery_leader.app.GWMultiPolygon gwMultiPolygon = polygons.get(key);
                                                if (!GeoCheckUtil.isLegal(gwMultiPolygon, cloneList)) {
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                            }
                                        } else {
                                            if (!GeoCheckUtil.isLegal(cloneList, m_pointList)) {
                                                ToastUtil.showMsg(mContext, "要相交了");
                                                return false;
                                            }
                                            Iterator<String> iterator = polygons.keySet().iterator();
                                            while (iterator.hasNext()) {
                                                String key = iterator.next();
                                                if (key.equals(polygonKey)) {
                                                    continue;
                                                }
                                                com.garralin.cloudquery_leader.app.GWMultiPolygon gwMultiPolygon = polygons.get(key);
                                                if (!GeoCheckUtil.isLegal(gwMultiPolygon, cloneList)) {
                                                    ToastUtil.showMsg(mContext, "要相交了");
                                                    return false;
                                                }
                                            }
                                        }
                                    }

                                    movePoses(posList, dx, dy);
                                    if (!selectPolygon.equals(m_polygon)) {
                                        com.garralin.cloudquery_leader.app.GWMultiPolygon polygon = polygons.get(polygonKey);
                                        updateAllPos(polygon);
                                    } else {
                                        updateCurrentAllPos();
                                    }
                                } else {
                                    if (polygons != null && polygons.size() > 0) {
                                        for (String key : polygons.keySet()) {
                                            com.garralin.cloudquery_leader.app.GWMultiPolygon multiPolygon = polygons.get(key);
                                            movePoses(multiPolygon.getPosList(), dx, dy);
                                            updateAllPos(multiPolygon);
                                        }
                                    }
                                    if (m_pointList != null && m_pointList.size() > 0) {
                                        movePoses(m_pointList, dx, dy);
                                        updateCurrentAllPos();
                                    }
                                }

                                mDownScreenPos = new ScreenPos(motionEvent.getX(), motionEvent.getY());
                            }
                        } else if (mShapeType == 0) {
                            long time = motionEvent.getEventTime() - motionEvent.getDownTime();
                            if (time <= 500) {
                                break;
                            } else {
                                ScreenPos pos1 = new ScreenPos(motionEvent.getX(), motionEvent.getY());
                                MapPos tMapPos = ((MainActivity) mContext).getMapView().screenToMap(pos1);
                                if (!isMoved) {
                                    if (mNewPolygonOverlay != null)
                                        mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, tMapPos));
                                } else {
                                    updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, tMapPos));
                                }
                                isMoved = true;
                                count++;
                                ((MainActivity) mContext).getMapView().setCapParam((int) motionEvent.getX(), (int) motionEvent.getY());
                                ((MainActivity) mContext).getMapView().setNeedCapture(true);
                                ((MainActivity) mContext).getMapView().requestRender();
                                plotAreaBiggerIv.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        ((MainActivity) mContext).getMapView().setNeedCapture(false);
                        plotAreaBiggerIv.setVisibility(View.GONE);

                        pos = new ScreenPos(motionEvent.getX(), motionEvent.getY());
                        MapPos tMapPos = ((MainActivity) mContext).getMapView().screenToMap(pos);
                        if (!isMoved) {
                            if (polygons != null && polygons.size() > 0) {
                                for (String key : polygons.keySet()) {
                                    com.garralin.cloudquery_leader.app.GWMultiPolygon polygon = polygons.get(key);
                                    MapPos centerPos = polygon.getDelelteMarker().getGeometry().getCenterPos();
                                    ScreenPos screenPos = ((MainActivity) mContext).getMapView().mapToScreen(centerPos);
                                    if (Math.abs(pos.getX() - screenPos.getX()) <= DensityUtil.dip2px(mContext, 15) && Math.abs(pos.getY() - screenPos.getY()) <= DensityUtil.dip2px(mContext, 15)) {
                                        delGwMultiPolygon(polygon);
                                        return true;
                                    }
                                }
                            }
                            if (mNewPolygonOverlay != null)
                                mNewPolygonOverlay.onTap(PubDef.getPos84FromPosOnMap(m_proj, tMapPos));
                        } else {
                            if (!isAdusting() && mShapeType == 0) {
                                updatePos(m_pointList.size() - 1, PubDef.getPos84FromPosOnMap(m_proj, tMapPos));
                            }
                        }
                        if (canPanWhole) {
                            if (selectPolygon != null) {
                                selectPolygon.setStyle(polygonStyle);
                            }
                            canPanWhole = false;
                        }
                        isMoved = false;
                        canPanPoint = false;
                        mDownScreenPos = null;
                        count = 0;
                        break;
                }
                return true;
            }
        });
    }

	private void initLayerSwitch(final PopupWindow vPopWindow, View cv) {
		final RelativeLayout rl_vecmap = (RelativeLayout)cv.findViewById(R.id.layerSwitch_vector);
		final RelativeLayout rl_imgmap = (RelativeLayout)cv.findViewById(R.id.layerSwitch_image);
		final RelativeLayout rl_offline_imgmap = (RelativeLayout)cv.findViewById(R.id.layerSwitch_offline_image);
		final RelativeLayout rl_google = (RelativeLayout)cv.findViewById(R.id.layerSwitch_google);
		final RelativeLayout rl_google_street = (RelativeLayout)cv.findViewById(R.id.layerSwitch_google_street);
		ImageView showWpSwitch = (ImageView)cv.findViewById(R.id.user_showwp_switch);

		// map types: 2 online vector, 1 online image, 4 offline Tianditu image, 6 Google image, 7 Google street
		if (((MainActivity)mContext).getCurMapType() == 2){//默认选中在线地图
			rl_vecmap.setSelected(true);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		}else if (((MainActivity)mContext).getCurMapType() == 1){
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(true);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		}else if (((MainActivity)mContext).getCurMapType() == 4){
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(true);
			rl_google.setSelected(false);
			rl_google_street.setSelected(false);
		}else if (((MainActivity)mContext).getCurMapType() == 6){
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(true);
			rl_google_street.setSelected(false);
		}else if (((MainActivity)mContext).getCurMapType() == 7){
			rl_vecmap.setSelected(false);
			rl_imgmap.setSelected(false);
			rl_offline_imgmap.setSelected(false);
			rl_google.setSelected(false);
			rl_google_street.setSelected(true);
		}
		

		rl_vecmap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!rl_vecmap.isSelected()) {
					clear();
				}
				int lastMaptype = 0;
				if (rl_google.isSelected() || rl_google_street.isSelected()) {
					lastMaptype = 1;
				}
				
				rl_vecmap.setSelected(true);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapVec();
				vPopWindow.dismiss();
				if (lastMaptype != 0) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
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
				int lastMaptype = 0;
				if (rl_google.isSelected() || rl_google_street.isSelected()) {
					lastMaptype = 1;
				}
				
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(true);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showOnlineMapImg();
				vPopWindow.dismiss();
				if (lastMaptype != 0) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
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
				int lastMaptype = 0;
				if (rl_google.isSelected() || rl_google_street.isSelected()) {
					lastMaptype = 1;
				}
				
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(true);
				rl_google.setSelected(false);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showTdtOfflineMapImg();
				vPopWindow.dismiss();
				if (lastMaptype != 0) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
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
				int lastMaptype = 0;
				if (!rl_google.isSelected() && !rl_google_street.isSelected()) {// 之前是天地图
					lastMaptype = 1;
				}
				
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(true);
				rl_google_street.setSelected(false);
				((MainActivity) mContext).showGoogleMapImg();
				vPopWindow.dismiss();
				if (lastMaptype != 0) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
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
				int lastMaptype = 0;
				if (!rl_google.isSelected() && !rl_google_street.isSelected()) {// 之前是天地图
					lastMaptype = 1;
				}
				
				rl_vecmap.setSelected(false);
				rl_imgmap.setSelected(false);
				rl_offline_imgmap.setSelected(false);
				rl_google.setSelected(false);
				rl_google_street.setSelected(true);
				((MainActivity) mContext).showGoogleMapStreet();
				vPopWindow.dismiss();
				if (lastMaptype != 0) {
					if (mUiMgr.getConfigTaskTubanDetailMgr().isLayoutInStack()) {
						mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
					}
				}
			}
		});
	}

	private void initMouldClick(){
		mouldRectangleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitTwoLength();
				checkAndNewMould(1);
			}
		});
		mouldSquareView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitTwoLength();
				checkAndNewMould(5);
			}
		});
		mouldConvexView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitTwoLength();
				checkAndNewMould(3);
			}
		});
		mouldSpillView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitTwoLength();
				checkAndNewMould(4);
			}
		});
		mouldCornerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quitTwoLength();
				checkAndNewMould(2);
			}
		});
	}

	private void initMoveClick() {
		moveView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return true;
			}
		});
		moveUpView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchMove(view, event, 1);
			}
		});
		moveDownView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchMove(view, event, 2);
			}
		});
		moveLeftView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchMove(view, event, 3);
			}
		});
		moveRightView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return onTouchMove(view, event, 4);
			}
		});
	}

	private void initPlotConfig() {

		iv_length_angle.setVisibility(PlotConfig.need_length_and_angle ? View.VISIBLE : View.GONE);
		iv_two_length.setVisibility(PlotConfig.need_two_length_and_orientation ? View.VISIBLE : View.GONE);
		iv_turn_direction.setVisibility(PlotConfig.need_turn_direction ? View.VISIBLE : View.GONE);
		iv_redraw.setVisibility(PlotConfig.need_redraw ? View.VISIBLE : View.GONE);
		iv_adjust_len.setVisibility(PlotConfig.need_adjust_length ? View.VISIBLE : View.GONE);
		iv_adjust_angle.setVisibility(PlotConfig.need_adjust_angle ? View.VISIBLE : View.GONE);
		iv_multipolygon.setVisibility(PlotConfig.need_multi ? View.VISIBLE : View.GONE);
		drawMouldIv.setVisibility(PlotConfig.need_mould ? View.VISIBLE : View.GONE);
		mouldRectangleView.setVisibility(PlotConfig.need_mould_rectangle ? View.VISIBLE : View.GONE);
		mouldSquareView.setVisibility(PlotConfig.need_mould_square ? View.VISIBLE : View.GONE);
		mouldConvexView.setVisibility(PlotConfig.need_mould_convex ? View.VISIBLE : View.GONE);
		mouldSpillView.setVisibility(PlotConfig.need_mould_spill ? View.VISIBLE : View.GONE);
		mouldCornerView.setVisibility(PlotConfig.need_mould_corner ? View.VISIBLE : View.GONE);
	}

    private void initToolClick() {
        plotToolIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plotToolIv.setVisibility(View.GONE);
                ToolView.setVisibility(View.VISIBLE);
            }
        });
        closeAdjustView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitAdjust(true);
                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });

        iv_map_pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                canPanMap = !canPanMap;
                iv_map_pan.setSelected(canPanMap);
                Log.i ("haha","canPan: " + canPanMap);
            }
        });

        iv_adjust_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustPoint();

                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });

        iv_adjust_len.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustLen();
                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });

        iv_adjust_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustAngle();

                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });

        iv_adjust_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                adjustWhole();

                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });
        iv_rotate_whole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole();

                stepView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                if (mIsDrawMould){
                    mouldView.setVisibility(isAdusting() ? View.GONE : View.VISIBLE);
                }
            }
        });

        rotateClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole(5.1f);
            }
        });

        rotateAntiClockwiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                rotateWhole(-5.1f);
            }
        });
        iv_redraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                redraw();
            }
        });

        iv_length_angle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (CollectionUtil.isEmpty(m_pointList) || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"请先生成至少两个点");
                    return;
                }
                InputLengthAndAngleDialog inputLengthAndAngleDialog = new InputLengthAndAngleDialog(mContext);
                inputLengthAndAngleDialog.setInputCallback(new InputLengthAndAngleDialog.InputCallback() {
                    @Override
                    public void getValue(float length, float angle) {
                        MapPos lastPos = m_pointList.get(m_pointList.size() - 1);
                        MapPos start = m_pointList.get(m_pointList.size() - 2);
                        MapPos mapPos = CalculateUtil.twoPosAndAngleInDeg(start, lastPos,angle,length,new EPSG4326());
                        if (mapPos!=null){
                            clickMap(mapPos,false,length,-1,angle);
                        }

                    }
                });
                inputLengthAndAngleDialog.show();
                inputLengthAndAngleDialog.setWidth(0.95);
            }
        });

        iv_two_length.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CollectionUtil.isEmpty(m_pointList) || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"请先生成至少两个点");
                    return;
                }

                ToastUtil.showMsgInCenterLong(mContext,"请绘制三点，前后为起始点，中间为方向参考点");
                mNewPolygonOverlay.setSinglePos(true);

            }
        });
        iv_turn_direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitTwoLength();
                if (CollectionUtil.isEmpty(m_pointList) || m_pointList.size()<2){
                    ToastUtil.showMsg(mContext,"请先生成至少两个点");
                    return;
                }
                // redraw the points in reverse order
                List<MapPos> temp = new ArrayList<>();
                for (int i = m_pointList.size()-1; i >= 0; i--) {
                    temp.add(m_pointList.get(i));
                }
                clear();

                for (MapPos mapPos : temp) {
                    clickMap(mapPos,false);
                }


            }
        });

    }

    private void initUI() {
        mPlotAreaLayout = (ViewGroup) mInflater.inflate(R.layout.zjd_comp_plot_area_layout, null);
        plotAreaBack = mPlotAreaLayout.findViewById(R.id.plot_area_back);
        plotAreaBiggerIv =mPlotAreaLayout.findViewById(R.id.plot_area_bigger_iv);
        plotAreaTip = mPlotAreaLayout.findViewById(R.id.plot_area_tip);
        plotAreaTipTv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv);
        plotAreaTipCloseIv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_close_iv);
        plotAreaTipStep2Tv = mPlotAreaLayout.findViewById(R.id.plot_area_tip_step2_tv);
        plotAreaIvLayer = mPlotAreaLayout.findViewById(R.id.plot_area_iv_layer);
        new_plot_point_center_iv = mPlotAreaLayout.findViewById(R.id.new_plot_point_center_iv);
        plotAreaOperate = mPlotAreaLayout.findViewById(R.id.plot_area_operate);
        plotAreaIvMultipolygon = mPlotAreaLayout.findViewById(R.id.plot_area_iv_multipolygon);
        plotAreaIvRevoke = mPlotAreaLayout.findViewById(R.id.plot_area_iv_revoke);
        plotAreaIvOk = mPlotAreaLayout.findViewById(R.id.plot_area_iv_ok);
        plotAreaIvClear = mPlotAreaLayout.findViewById(R.id.plot_area_iv_clear);
        plotAreaFinishBtn = mPlotAreaLayout.findViewById(R.id.plot_area_finish);
        drawMouldIv = mPlotAreaLayout.findViewById(R.id.iv_draw_mould);
        drawSelfIv = mPlotAreaLayout.findViewById(R.id.iv_draw_self);
        deleteShapeIv = mPlotAreaLayout.findViewById(R.id.iv_delete);
        plotAreaTip2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip2);
        plotAreaTipTv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_tv2);
        plotAreaTipCloseIv2 = mPlotAreaLayout.findViewById(R.id.plot_area_tip_iv2);
        iv_switch_point = mPlotAreaLayout.findViewById(R.id.new_plot_switch_point_iv);
        iv_input_coord_group = mPlotAreaLayout.findViewById(R.id.iv_input_coord_group);
        map_iv_locate_work_area =  mPlotAreaLayout.findViewById(R.id.map_iv_locate_work_area);
        map_iv_locate_work_area.setVisibility(View.VISIBLE);
        stepView = mPlotAreaLayout.findViewById(R.id.plot_step);
        plot_area_back_step = mPlotAreaLayout.findViewById(R.id.plot_area_back_step);
        plot_area_next_step = mPlotAreaLayout.findViewById(R.id.plot_area_next_step);
        plotToolIv = mPlotAreaLayout.findViewById(R.id.plot_area_iv_tool);

        iv_map_pan = mPlotAreaLayout.findViewById(R.id.iv_map_pan);
        iv_map_pan.setSelected(canPanMap);

        ToolView = mPlotAreaLayout.findViewById(R.id.plot_tool);
        closeAdjustView = ToolView.findViewById(R.id.iv_close);
        iv_adjust_point = ToolView.findViewById(R.id.iv_pan_point);
        iv_adjust_len = ToolView.findViewById(R.id.iv_adjust_len);
        iv_adjust_angle = ToolView.findViewById(R.id.iv_adjust_angle);
        iv_adjust_whole = ToolView.findViewById(R.id.iv_pan_whole);
        iv_rotate_whole = ToolView.findViewById(R.id.iv_rotate_whole);
        iv_multipolygon = ToolView.findViewById(R.id.iv_multipolygon);
        iv_redraw = ToolView.findViewById(R.id.iv_plot_redraw);
        iv_length_angle = ToolView.findViewById(R.id.iv_length_angle);
        iv_two_length = ToolView.findViewById(R.id.iv_two_length);
        iv_turn_direction = ToolView.findViewById(R.id.iv_turn_direction);

        moveView = mPlotAreaLayout.findViewById(R.id.plot_move);
        moveUpView = mPlotAreaLayout.findViewById(R.id.iv_move_top);
        moveDownView = mPlotAreaLayout.findViewById(R.id.iv_move_bottom);
        moveLeftView = mPlotAreaLayout.findViewById(R.id.iv_move_left);
        moveRightView = mPlotAreaLayout.findViewById(R.id.iv_move_right);
        rotateView = mPlotAreaLayout.findViewById(R.id.plot_rotate);
        rotateClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_clockwise);
        rotateAntiClockwiseView = mPlotAreaLayout.findViewById(R.id.rotate_anti_clockwise);

        mouldView = mPlotAreaLayout.findViewById(R.id.plot_mould);
        mouldRectangleView = mouldView.findViewById(R.id.mould_rectangle);
        mouldSquareView = mouldView.findViewById(R.id.mould_square);
        mouldConvexView = mouldView.findViewById(R.id.mould_convex);
        mouldSpillView = mouldView.findViewById(R.id.mould_spill);
        mouldCornerView = mouldView.findViewById(R.id.mould_L);

        initClick();
        registReciver();
    }

    /**
     * @Description:输入坐标打点
     */
	private void inputCoor() {
		FragmentManager fragmentManager=((FragmentActivity)mContext).getSupportFragmentManager();
		InputCoorFragment fragemnt=new InputCoorFragment();
		fragemnt.setContext(mContext);
		fragemnt.show(fragmentManager,"");
		fragemnt.setOnDrawClickListener(new InputCoorFragment.OnDrawClickListener() {
			@Override
			public void onDrawClicked(String coor) {
				//支持以分号分隔的多地块坐标
				String[] coorArray = coor.split(";|；");
				if (coorArray.length > 1) {
					//多地块地址
					outer:
					for (int k = 0; k < coorArray.length; k++) {
						List<MapPos> posList=new ArrayList<>();
						if (!formatCoor(coorArray[k], posList)) {
							return;
						}
						for(int i=0;i<posList.size();i++) {
							clickMap(posList.get(i), false);
							if(isCover||isIllegal){
								break outer;
							}
						}
						if(m_pointList.size() > 0) {
							zoomToBound(m_pointList);
						}
						//多地块输入，需要数据合法才往下进行
						if (!checkIsPolygon()) {
							if (k == coorArray.length - 1) {
								break;
							}
							return;
						}
						savePolygon();
					}

				} else {
					List<MapPos> posList=new ArrayList<>();
					if (!formatCoor(coor, posList)) {
						return;
					}
					for(int i=0;i<posList.size();i++) {
						clickMap(posList.get(i), false);
						if(isIllegal){
							break;
						}
					}
					if(m_pointList.size() > 0) {
						zoomToBound(m_pointList);
					}
				}
				fragemnt.dismiss();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isCover){
							ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形相交");
						}
						if(isIllegal){
							ToastUtil.showMsgInCenterLong(mContext, "绘制的多边形不合法");
						}
					}
				},500);
			}
		});

	}

	/**
	 * @Description: 微调模式
	 * @Param: []
	 * @return: boolean
	 */
	private boolean isAdusting() {
		return iv_adjust_point.isSelected() || iv_adjust_len.isSelected() || iv_adjust_angle.isSelected() || iv_adjust_whole.isSelected() || iv_rotate_whole.isSelected();
	}

	private boolean isNewPosLegal(MapPos newPos, GWMultiPolygon polygon, List<MapPos> posList) {
		if (newPos != null && polygon != null && polygon.getPolygon() != null) {
			if (polygon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj,newPos))) {
				//点在多边形内部
				return false;
			}
			if(posList != null && posList.size() > 0){
				List<MapPos> targetList = new ArrayList<>();
				targetList.addAll(posList);
				targetList.add(newPos);
				if(!GeoCheckUtil.isLegal(polygon,targetList)){
					return false;
				}
			}
		}
		return true;
	}

	private boolean isUpdatePosLegal(int selectIndex, MapPos newPos,GWMultiPolygon polygon, List<MapPos> posList) {
		if (newPos == null || polygon == null || polygon.getPolygon() == null) {
			return true;
		}
		if (polygon.getPolygon().pointInsidePolygon(PubDef.getPosOnMapFrom84(m_proj,newPos))) {
			//点在多边形内部
			return false;
		}
		if(posList == null || posList.size() <= 0){
			return true;
		}
		List<MapPos> targetList = new ArrayList<>();
		for(int i = 0; i < posList.size(); i++){
			if(i == selectIndex){
				targetList.add(newPos);
			}else{
				targetList.add(posList.get(i));
			}
		}
		return GeoCheckUtil.isLegal(polygon,targetList);
	}

	private boolean isUpdatePosLegal(int selectIndex, MapPos newPos, List<MapPos> outList, List<MapPos> posList) {
		if(newPos == null || CollectionUtil.isEmpty(posList)){
			return true;
		}
		List<MapPos> targetList = new ArrayList<>();
		for(int i = 0; i < posList.size(); i++){
			if(i == selectIndex){
				targetList.add(newPos);
			}else{
				targetList.add(posList.get(i));
			}
		}
		return GeoCheckUtil.isLegal(outList,targetList);
	}

	/**
	 * @Description: 定位
	 * @Param: []
	 * @return: void
	 */
	private void locate(){
		if(myLocationOverlay == null){
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		//有定位信息，有定位时间即可
		GeoPoint geoPoint = myLocationOverlay.getMyLocation();
		if (geoPoint == null || geoPoint.getLatitudeE6() == 0 || geoPoint.getLongitudeE6() == 0) {
			if (mApp.getMyAccount() == null ||
					!(mApp.getMyAccount().dCenterLon > 0.f
							&& mApp.getMyAccount().dCenterLat > 0.f)) {
				return;
			}
			if (!mApp.is_gcj02) {
				geoPoint = new GeoPoint((int)(mApp.getMyAccount().dCenterLat * 1E06), (int)(mApp.getMyAccount().dCenterLon * 1E06));
			}else{
				geoPoint = new GeoPoint((int)(mApp.getMyAccount().dCenterLat * 1E06), (int)(mApp.getMyAccount().dCenterLon * 1E06));
				geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
			}
		} else {
			if (mApp.is_gcj02) {
				geoPoint = GCJ02Util.gps84ToGcj02Geo(geoPoint);
			}
			if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60*1000) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
		}
		((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj,geoPoint), 0.5f);
	}

	/**
	 * @Description: 移动点的位置
	 * @Param: [direction]
	 * @return: void
	 */
	private void movePoint(int direction){
		if(selectPosIndex == -1 || selectMapPos == null || selectPoint == null){
			ThreadUtil.runOnUiThread(()-> ToastUtil.showMsgInCenterLong(mContext,"选中勾绘点进行调整"));
			return;
		}
		double x = selectMapPos.getX();
		double y = selectMapPos.getY();
		double z = selectMapPos.getZ();
		// Directions are 1 up, 2 down, 3 left and 4 right. Any other value leaves the coordinates
		// unchanged but still goes through updatePos. The longitude step also takes the current y.
		switch (direction){
			case 1:{
				//上
				y = selectMapPos.getY() + NewCloudMgr.getMoveLat(0.1);
			}
			break;
			case 2:{
				//下
				y = selectMapPos.getY() - NewCloudMgr.getMoveLat(0.1);
			}
			break;
			case 3:{
				//左
				x = selectMapPos.getX() - NewCloudMgr.getMoveLng(selectMapPos.getY(),0.1);
			}
			break;
			case 4:{
				//右
				x = selectMapPos.getX() + NewCloudMgr.getMoveLng(selectMapPos.getY(),0.1);
			}
			break;
		}
		MapPos mapPos = new MapPos(x,y,z);
		updatePos(selectPosIndex,mapPos);
		selectMapPos = mapPos;
		if(POINTIN == POINT_IN_POLYGONS){
			polygons.get(polygonKey).setShapeType(0);
		}
	}

	private void movePoses(List<MapPos> list, float offsetX, float offsetY){
		for(int i = 0; i < list.size(); i++){
			MapPos pos = list.get(i);
			ScreenPos screenPos = ((MainActivity) mContext).getMapView().mapToScreen(PubDef.getPosOnMapFrom84(m_proj,pos));
			ScreenPos newPos = new ScreenPos(screenPos.getX() + offsetX, screenPos.getY() + offsetY);
			MapPos newMapPos = ((MainActivity) mContext).getMapView().screenToMap(newPos);
			newMapPos = PubDef.getPos84FromPosOnMap(m_proj,newMapPos);
			list.set(i,newMapPos);
		}
	}

	/**
	 * @Description: 新增一个分析请求
	 * @Param: [zjdQueryInfo]
	 * @return: void
	 */
	private void newAddAdvCloudInfo(CloudService zjdQueryInfo){
		CloudService cloudService = new CloudService();
		if(PhoneUtil.isPad(mContext)){
			cloudService.picWidth = 530;
			cloudService.picHeight = 426;
		}
		cloudService.isCoorTrans = 1;
		cloudService.id = UUID.randomUUID().toString();
		cloudService.missionId = zjdQueryInfo.missionId;
		cloudService.parentId = zjdQueryInfo.id;
		cloudService.type = zjdQueryInfo.type;
		cloudService.mj = zjdQueryInfo.mj;
		cloudService.radius = zjdQueryInfo.radius;
		cloudService.shape = zjdQueryInfo.shape;
		cloudService.wkt = zjdQueryInfo.wkt;
		cloudService.centerLat = zjdQueryInfo.centerLat;
		cloudService.centerLon = zjdQueryInfo.centerLon;
		cloudService.regionCode = zjdQueryInfo.regionCode;
		cloudService.regionName =  zjdQueryInfo.regionName;
		ThreadUtil.runOnSubThreadS(() -> {
			List<AnalyzeTypeTemporal> gdfxTitle = new ArrayList<>();
			List<AnalyzeTypeTemporal> dlfxTitle = new ArrayList<>();
			ArrayList<AnalyzeTypeTemporal> rcgtbgTitle = new ArrayList<>();
			ArrayList<AnalyzeTypeTemporal> ghfxTitle = new ArrayList<>();
			m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", gdfxTitle, strErr);
			if (m_bResult) {
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", dlfxTitle, strErr);
				if (m_bResult) {
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", rcgtbgTitle, strErr);
					if (m_bResult) {
						m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", ghfxTitle, strErr);
						if (m_bResult) {
							StringBuilder allString = new StringBuilder().append("审批备案分析").append("、").append("耕地等别分析").append("、").append("自然保护区分析").append("、").append("遥感影像分析");
							mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(2) * 4;
							String gdfxStr = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", gdfxTitle);
							String dlfxStr = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", dlfxTitle);
							String rcgtFxStr = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", rcgtbgTitle);
							String ghfxStr = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", ghfxTitle);
							StringBuilder normalString = new StringBuilder();
							if (!TextUtils.isEmpty(dlfxStr)) {
								normalString.append(dlfxStr).append("、");
							}
							if (!TextUtils.isEmpty(gdfxStr)) {
								normalString.append(gdfxStr).append("、");
							}
							if (!TextUtils.isEmpty(rcgtFxStr)) {
								normalString.append(rcgtFxStr).append("、");
							}
							if (!TextUtils.isEmpty(ghfxStr)) {
								normalString.append(ghfxStr).append("、");
							}
							if (normalString.length() > 0) {
								normalString.deleteCharAt(normalString.length() - 1);
							}
							mNeedQueryTime = mNeedQueryTime + (gdfxTitle.size() + dlfxTitle.size()) * CloudUtil.getQueryTime(3);
							StringBuilder combine = new StringBuilder();
							String combindStr = String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护","基本农田分析","地类分析");
							combine.append(combindStr);
							mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(4);
							cloudService.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, allString.toString(), normalString.toString(), combine.toString());
							StringBuilder queryAfter = new StringBuilder();
							cloudService.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, allString.toString(), normalString.toString(), combine.toString(), queryAfter);
							cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
							cloudService.mod = CloudMod.Gallery.getValue();
							String content = CloudUtil.changeNotArrayDateToJson(cloudService);
							m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, content, cloudService.centerLon, cloudService.centerLat, cloudService.parentId, CloudMod.valueOf(cloudService.mod), true, new StringBuffer(), new StringBuffer(), strErr);
						}
					}
				}
			}
			Message message = new Message();
			message.what = 2;
			message.obj = cloudService;
			mHandler.sendMessage(message);
		});
	}

	private boolean onTouchMove(View v,MotionEvent event,int id){
		long downTime = event.getDownTime();
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				//首次点击操作数据
				movePoint(id);
				if(!v.isSelected()){
					v.setSelected(true);
				}

				break;
			case MotionEvent.ACTION_MOVE://数据改变，会一直连续调用该方法
				// 屏幕长按时间
				long spaceTime = event.getEventTime() - downTime;
				if (spaceTime > 500) {
					movePoint(id);
				}
				break;
			case MotionEvent.ACTION_UP:// 鼠标事件已经结束，传统上为鼠表抬起。
				v.setSelected(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				v.setSelected(false);
				break;
			default:
				break;
		}
		return true;
	}

	/**
	 * 退出调整顶点、面、角度、长度 默认为 非调整状态
	 */
	private void quitAdjust(boolean showToolIv) {
		if (selectPolygon != null) {
			selectPolygon.setStyle(polygonStyle);
		}
		canPanWhole = false;
		canPanPoint = false;
		iv_adjust_point.setSelected(false);
		iv_adjust_len.setSelected(false);
		iv_adjust_angle.setSelected(false);
		iv_adjust_whole.setSelected(false);
		iv_rotate_whole.setSelected(false);
		rotateView.setVisibility(View.GONE);
		moveView.setVisibility(View.GONE);
		if (showToolIv) {
			plotToolIv.setVisibility(View.VISIBLE);
			ToolView.setVisibility(View.GONE);
		}
		if (!isGoneTipView) {
			plotAreaTip.setVisibility(View.VISIBLE);
		}
		if (POINTIN == POINT_IN_POINTLIST) {
			if (selectPosIndex != -1) {
				// 最后一个点使用最后点样式，其余还原为普通点样式
				if (m_points.size() > 0 && selectPosIndex == m_points.size() - 1) {
					selectPoint.setStyle(lastPointStyle);
				} else {
					selectPoint.setStyle(pointStyle);
				}
				selectPosIndex = -1;
				selectMapPos = null;
				selectPoint = null;
				POINTIN = DEFAULT;
			}
		} else if (POINTIN == POINT_IN_POLYGONS) {
			if (selectPosIndex != -1) {
				List<Point> points = polygons.get(polygonKey).getPoints();
				if (points.size() > 0 && selectPosIndex == points.size() - 1) {
					selectPoint.setStyle(lastPointStyle);
				} else {
					selectPoint.setStyle(pointStyle);
				}
				selectPosIndex = -1;
				selectMapPos = null;
				selectPoint = null;
				POINTIN = DEFAULT;
			}
		}
		// 调整边长、角度时只选边不选点，也要还原
		POINTIN = DEFAULT;

		m_layerLine.setVectorElementEventListener(new VectorElementEventListener() {
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {
				return super.onVectorElementClicked(vectorElementClickInfo);
			}
		});
		m_layerPolygon.setVectorElementEventListener(new PolygonClickListener());

		if (mIsDrawMould) {
			mNewPolygonOverlay.setClickable(false);
		} else {
			mNewPolygonOverlay.setClickable(true);
		}

	}

	/**
	 * 退出双长度绘制
	 */
	private void quitTwoLength() {
		if (mNewPolygonOverlay.isSinglePos()) {
			mNewPolygonOverlay.setSinglePos(false);
			if (twoLengthPoint != null) {
				m_vdsPoint.remove(twoLengthPoint);
				twoLengthPoint = null;
			}
		}
	}

	/**
	 * 重绘
	 */
	private void redraw() {
		clear();
	}

	/**
	 * 当边界有变化时，调用该方法，刷新空间信息
	 */
	private void refreshShape() {
		String shape = isShape1 ? tuBanKeyValue.get("f_shape1") : tuBanKeyValue.get("f_shape");
		mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(
				StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0.0),
				StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0.0),
				shape, xzqdmBuf.toString(), xzqmcBuf.toString(), xzqdmSysBuf.toString());
		//更新地块关联的导航button
		mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
		mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();
	}

	private void refreshStepView() {
		switch (step) {
			case 1:
				//执行
				plotAreaTipTv.setText(mContext.getString(R.string.tips_zjd_area_step1));
				plotAreaTipTv.setVisibility(View.VISIBLE);
				plotAreaTipStep2Tv.setVisibility(View.GONE);

				plot_area_back_step.setVisibility(View.GONE);
				plot_area_next_step.setVisibility(View.VISIBLE);
				plot_area_next_step.setText("下一步");

				new_plot_point_center_iv.setVisibility(View.VISIBLE);
				plotAreaIvLayer.setVisibility(View.VISIBLE);
				plotToolIv.setVisibility(View.GONE);
				iv_map_pan.setVisibility(View.GONE);
				ToolView.setVisibility(View.GONE);
				moveView.setVisibility(View.GONE);
				rotateView.setVisibility(View.GONE);

				mouldView.setVisibility(View.GONE);

				plotAreaOperate.setVisibility(View.GONE);
				break;
			case 2:
				//维护矢量数据
				plotAreaTipTv.setVisibility(View.GONE);
				plotAreaTipStep2Tv.setVisibility(View.VISIBLE);
				plot_area_back_step.setVisibility(View.VISIBLE);
				plot_area_next_step.setVisibility(View.VISIBLE);
				plot_area_next_step.setText(step == needStep ? "完成" : "下一步");

				plotAreaIvLayer.setVisibility(View.INVISIBLE);
				new_plot_point_center_iv.setVisibility(View.GONE);
				plotToolIv.setVisibility(View.VISIBLE);
				iv_map_pan.setVisibility(View.VISIBLE);
				ToolView.setVisibility(View.GONE);
				moveView.setVisibility(View.GONE);
				rotateView.setVisibility(View.GONE);

				mouldView.setVisibility(View.GONE);

				plotAreaOperate.setVisibility(View.VISIBLE);
				mIsDrawMould = false;
				mNewPolygonOverlay.setClickable(true);
				drawSelfIv.setVisibility(View.GONE);
				deleteShapeIv.setVisibility(View.GONE);
				drawMouldIv.setVisibility(View.VISIBLE);
				plotAreaIvRevoke.setVisibility(View.VISIBLE);
				break;
			case 3:
				//提示用户签字
				plotAreaTipTv.setText(hasZs ? mContext.getString(R.string.tips_zjd_area_step3_zs) : mContext.getString(R.string.tips_zjd_area_step3_kz));
				plotAreaTipTv.setVisibility(View.VISIBLE);
				plotAreaTipStep2Tv.setVisibility(View.GONE);
				plot_area_back_step.setVisibility(View.VISIBLE);
				plot_area_next_step.setVisibility(View.VISIBLE);
				plot_area_next_step.setText("下一步");
				plotAreaOperate.setVisibility(View.GONE);
				new_plot_point_center_iv.setVisibility(View.GONE);
				plotToolIv.setVisibility(View.GONE);
				iv_map_pan.setVisibility(View.GONE);
				ToolView.setVisibility(View.GONE);
				moveView.setVisibility(View.GONE);
				rotateView.setVisibility(View.GONE);

				mouldView.setVisibility(View.GONE);

				plotAreaIvLayer.setVisibility(View.INVISIBLE);

				showInfoPop();
				break;
			default:
				break;
		}
	}

	private void registReciver() {
		signResultReciver = new SignResultReciver();
		IntentFilter filter = new IntentFilter("com.leader.sign_result");
		// The receiver is registered as not exported, so only this app's own broadcasts reach
		// it. Below API 33 ContextCompat does this with the app's own signature permission.
		ContextCompat.registerReceiver(mContext, signResultReciver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void revoke() {
		// 顶点位置集合
		if (m_pointList != null && m_pointList.size() > 0) {
			m_pointList.remove(m_pointList.size() - 1);
		}
		// 顶点图集合
		if (m_points != null && m_points.size() > 0) {
			m_vdsPoint.remove(m_points.get(m_points.size() - 1));
			m_points.remove(m_points.size() - 1);
			changeNormalPointToLast();
		}
		// tppoint集合
		if (m_tps_point != null && m_tps_point.size() > 0) {
			m_vdsLine.remove(m_tps_point.get(m_tps_point.size() - 1));
			m_tps_point.remove(m_tps_point.size() - 1);
		}
		//线
		if (m_lines != null && m_lines.size() > 0) {
			int size = m_lines.size();
			m_vdsLine.remove(m_lines.get(size - 1));
			m_lines.remove(size - 1);
			if (size >= 2) {
				m_vdsLine.remove(m_lines.get(size - 2));
				m_lines.remove(size - 2);
			}
		}
		// 边线长度集合
		if (m_texts_dist != null && m_texts_dist.size() > 0) {
			m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
			m_texts_dist.remove(m_texts_dist.size() - 1);
		}
		// 边线长度集合
		if (m_texts_dist != null && m_texts_dist.size() > 0) {
			m_vdsLine.remove(m_texts_dist.get(m_texts_dist.size() - 1));
			m_texts_dist.remove(m_texts_dist.size() - 1);
		}
		//移除夹角
		if (m_texts_angle != null && m_texts_angle.size() > 0) {
			int size = m_texts_angle.size();
			m_vdsLine.remove(m_texts_angle.get(size - 1));
			m_vdsLine.remove(m_texts_angle.get(size - 2));
			m_vdsLine.remove(m_texts_angle.get(size - 3));
			m_texts_angle.remove(size - 1);
			m_texts_angle.remove(size - 2);
			m_texts_angle.remove(size - 3);
		}
		//回退之后距离和角度更新，现将撤销了点、角度、边线长度移除，加入点pointList中最后一点与第一点的连线，距离和角度
		if (m_pointList != null && m_pointList.size() > 2) {
			MapPos last = m_pointList.get(m_pointList.size() - 1);
			MapPos newLast = m_pointList.get(0);
			VectorElement newLine = MapUtil.getLine(m_proj, last, newLast, lineStyle);
			Text lineText = getDistText(last, newLast);
			EPSG4326 epsg4326 = new EPSG4326();
			if (((MainActivity) mContext).getCurMapType() == 3) {
				newLine.attachTerrain(true);
			} else {
				newLine.attachTerrain(false);
			}
			((ArrayList) m_lines).add(newLine);
			m_texts_dist.add(lineText);
			m_vdsLine.add(newLine);
			m_vdsLine.add(lineText);

			int index = m_pointList.size() - 2;
			//角度增加
			MapPos pos1 = m_pointList.get((index + 1) % m_pointList.size());
			MapPos pos0 = m_pointList.get(index);
			MapPos pos2 = m_pointList.get((index + 2) % m_pointList.size());
			Text angleText = getAngleText(epsg4326, pos1, pos0, pos2, index);
			m_texts_angle.add(angleText);
			m_vdsLine.add(angleText);

			index = m_pointList.size() - 1;
			pos1 = m_pointList.get((index + 1) % m_pointList.size());
			pos0 = m_pointList.get(index);
			pos2 = m_pointList.get((index + 2) % m_pointList.size());
			angleText = getAngleText(epsg4326, pos1, pos0, pos2, index);
			m_texts_angle.add(angleText);
			m_vdsLine.add(angleText);
		}

		if (m_polygon != null) {
			if (m_pointList.size() >= 3) {
				MapPosVector posVector = new MapPosVector();
				for (MapPos mapPos : m_pointList) {
					posVector.add(PubDef.getPosOnMapFrom84(m_proj, mapPos));
				}
				m_polygon.setPoses(posVector);

				MapPos posArea = getAreaTextPos(m_pointList);
				m_text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, posArea));
				m_text_area.setText(getAreaTextStr(m_pointList));
			} else {
				m_vdsPolygon.remove(m_polygon);
				m_vdsPolygon.remove(m_text_area);
				m_polygon = null;
				m_text_area = null;
			}
		}

	}

    /**
     * 旋转整个地块
     */
    private void rotateWhole() {
        if (iv_rotate_whole.isSelected()) {
            quitAdjust(false);
            return;
        }
        if (isAdusting()) {
            quitAdjust(false);
        }
        if (isAdusting()) {
            quitAdjust(false);
        }


        if (polygons == null || polygons.size() == 0) {
            if (m_pointList.size() == 0) {
                String geoStr = null;
                boolean wgs84 = false;
                if (mApp.is_gcj02) {
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if ("f_shape_g".equals(taskField.f_fieldname)) {
                            String value = null;
                            if (taskField.getValue() != null) {
                                value = (String)taskField.getValue();
                            }
                            if (!TextUtils.isEmpty(value)) {
                                wgs84 = true;
                                geoStr = value;
                            }
                            break;
                        }
                    }
                    if ( !wgs84 ) {
                        if (isShape1) {
                            geoStr = tuBanKeyValue.get("f_shape1");
                        } else {
                            geoStr = tuBanKeyValue.get("f_shape");
                        }
                    }
                } else {
                    if (isShape1) {
                        geoStr = tuBanKeyValue.get("f_shape1");
                    } else {
                        geoStr = tuBanKeyValue.get("f_shape");
                    }
                }
                if (TextUtils.isEmpty(geoStr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "勾绘地块后可进行调整！");
                    return;
                }

                byte[] b = GeometryUtil.getWkbFromWkt(geoStr);
                WKBReader reader = new WKBReader();
                Geometry geom = null;
                try {
                    geom = reader.read(b);
                } catch (Exception e) {
                    ToastUtil.showMsgInCenterLong(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                String shpType = geom.getGeometryType();
                if (shpType.equalsIgnoreCase("Polygon")) {
                    ArrayList<GeoPoint> pnts = MapUtil.getGeoPointList(geom);
                    if (pnts != null && pnts.size() > 0) {
                        if (!mApp.is_gcj02 || wgs84){

                        }else {
                            ArrayList<GeoPoint> gcjLists = new ArrayList<>();
                            for (GeoPoint pnt:pnts) {
                                gcjLists.add(GCJ02Util.gps84ToGcj02Geo(pnt));
                            }
                            pnts = gcjLists;
                        }
                    }else {
                        pnts = null;
                    }
                    if (pnts != null && pnts.size() > 0) {
                        for (int i = 0; i < pnts.size() - 1; i++) {
                            clickMap(PubDef.GeoPointToMapPos84(pnts.get(i)), false);
                        }
                    }
                } else if (shpType.equalsIgnoreCase("MultiPolygon")) {
                    MultiPolygon mp = (MultiPolygon) geom;
                    int count = mp.getNumGeometries();
                    for (int i = 0; i < count; i++) {
                        Geometry geom1 = mp.getGeometryN(i);
                        ArrayList<GeoPoint> pnts = MapUtil.getGeoPointList(geom1);
                        if (pnts != null && pnts.size() > 0) {
                            if (!mApp.is_gcj02 || wgs84){

                            }else {
                                ArrayList<GeoPoint> gcjLists = new ArrayList<>();
                                for (GeoPoint pnt:pnts) {
                                    gcjLists.add(GCJ02Util.gps84ToGcj02Geo(pnt));
                                }
                                pnts = gcjLists;
                            }
                        }else {
                            pnts = null;
                        }
                        if (pnts == null || pnts.size() <= 0) {
                            continue;
                        }

                        for (int j = 0; j < pnts.size() - 1; j++) {
                            clickMap(PubDef.GeoPointToMapPos84(pnts.get(j)), false);
                        }
                        savePolygon();
                    }

                }


            }
        }

        if (m_pointList == null || m_pointList.size() == 0) {
            ToastUtil.showMsg(mContext, "请先勾绘");
            return;
        } else if (m_pointList.size() < 2) {
            ToastUtil.showMsg(mContext, "无需旋转");
            return;
        }

        canPanMap = false;

        iv_map_pan.setSelected(false);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(true);

        rotateView.setVisibility(View.VISIBLE);
        plotAreaTip.setVisibility(View.GONE);
        plotAreaTip2.setVisibility(View.GONE);
        iv_input_coord_group.setVisibility(View.GONE);

        mNewPolygonOverlay.setClickable(false);
    }

    private void rotateWhole(float angle) {
        //是否相交
        MapPos centerPos84 = null; //84中心点
        if (m_polygon != null) {
            centerPos84 = PubDef.getPos84FromPosOnMap(m_proj, m_polygon.getGeometry().getCenterPos());
        } else {
            centerPos84 = MapUtil.getCenterPos(m_pointList);
        }
        GeoPoint centerGeoPoint = PubDef.MapPos84ToGeoPoint(centerPos84);
        List<MapPos> ps = new ArrayList<MapPos>();
        ps.addAll(m_pointList);
        for (int i = 0; i < ps.size(); i++) {
            MapPos pnt84 = ps.get(i);
            GeoPoint pointGeoPoint = PubDef.MapPos84ToGeoPoint(pnt84);
            float dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(centerGeoPoint, pointGeoPoint);
            double alW2 = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(new EPSG4326(), centerPos84, pnt84);
            double nAngw = alW2 + angle;
            nAngw = (nAngw + 360) % 360;
            MapPos pos84 = getAnglePos84(centerPos84, (float) nAngw, dist);
            ps.set(i, pos84);
        }
        if (polygons != null && polygons.size() > 0) {
            for (String key : polygons.keySet()) {
                if (!GeoCheckUtil.isLegal(polygons.get(key), ps)) {
                    ToastUtil.showMsg(mContext, "要相交了");
                    return;
                }
            }
        }
        for (int i = 0; i < m_pointList.size(); i++) {
            m_pointList.set(i, ps.get(i));
        }
        updateCurrentAllPos();

    }

    private boolean saveGalleryAndRefresh(ConfigTaskTuban configTaskTuban) {
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                taskField.setValue("");
                break;
            }
        }
        //1、先保存
        boolean bUpdate = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
        // A failed update is logged and shown; the offline caller then stays on this step.
        if (bUpdate) {
        } else {
            Log.e("haha", "accept: " + strErr);
            Toast.makeText(mContext, "地块范围保存失败", Toast.LENGTH_SHORT).show();
        }
        return bUpdate;
    }

    private void savePolygon() {

        String uid = UUID.randomUUID().toString();

        if (polygons == null) {
            polygons = new Hashtable<>();
        }
        List<MapPos> ps = new ArrayList<>();
        ps.addAll(m_pointList);
        List<Point> points = new ArrayList<>();
        for (Point point : m_points) {
            point.setMetaDataElement("key_polygon_id", new Variant(uid));
        }
        points.addAll(m_points);
        List<Line> lines = new ArrayList<>();
        for (Line line : m_lines) {
            line.setMetaDataElement("key_polygon_id", new Variant(uid));
        }
        lines.addAll(m_lines);
        List<Text> texts_dist = new ArrayList<>();
        for (Text text : m_texts_dist) {
            text.setMetaDataElement("key_polygon_id", new Variant(uid));
        }
        texts_dist.addAll(m_texts_dist);
        List<Text> texts_angle = new ArrayList<>();
        for (Text text : m_texts_angle) {
            text.setMetaDataElement("key_polygon_id", new Variant(uid));
        }
        texts_angle.addAll(m_texts_angle);
        Text textOverlay = getAreaTextOverlay(ps);

        Polygon polygon = MapUtil.getPolygon(m_proj, ps, polygonStyle);

        Marker deleteIv = addPolygonDeleteIv();
        deleteIv.setMetaDataElement("key_polygon_delete_id", new Variant(uid));

        if (polygon != null) {
            polygon.setMetaDataElement("key_polygon_id", new Variant(uid));//绑定删除按钮
        }

        polygons.put(uid, new com.garralin.cloudquery_leader.app.GWMultiPolygon(uid, mShapeType, polygon, lines, texts_dist, texts_angle, points, textOverlay, ps, deleteIv));//记录地块的信息，便于后续修改相关的任意多边形
        if (m_tps_point != null) {
            for (Text tp_point : m_tps_point) {
                m_vdsLine.remove(tp_point); //清除线的端点
            }
        }

        m_vdsPolygon.remove(m_polygon);
        m_vdsPolygon.remove(m_text_area); //清除地块面积

        //绘制当前多边形
        m_vdsPolygon.add(polygon);
        m_vdsPolygon.add(textOverlay);
        m_vdsPolygon.add(deleteIv);//绘制多边形的删除图标
        m_pointList.clear();
        m_points.clear();
        m_lines.clear();
        m_tps_point.clear();
        m_texts_dist.clear();
        m_texts_angle.clear();
        m_polygon = null;
        m_text_area = null;

    }

    private void saveWKT(List<MapPos> ps) {
        Spatialcalculate.toAreaMapPos(ps);
        if (ps.size() == 0) return;
        Coordinate coords[] = new Coordinate[ps.size() + 1];
        for (int i = 0; i < ps.size(); i++) {
            Coordinate coordinate = new Coordinate(ps.get(i).getX(), ps.get(i).getY());
            coords[i] = coordinate;
        }
        coords[ps.size()] = coords[0];
        GeometryFactory factory = new GeometryFactory();
        com.vividsolutions.jts.geom.LinearRing ling = factory.createLinearRing(coords);
        com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(ling,
                null);
        Geometry geom = polygon;
        if (!isShape1) {
            tuBanKeyValue.put("f_shape", geom.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape")) {
                    taskField.setValue(geom.toText());
                    break;
                }
            }
        } else {
            tuBanKeyValue.put("f_shape1", geom.toText());
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape1")) {
                    taskField.setValue(geom.toText());
                    break;
                }
            }
        }
        if (isShape1) {
            mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(geom.toText(), xzqdmBuf.toString(), xzqmcBuf.toString(), "");
            mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        } else {
            //1、先保存
            boolean bUpdate = dataManager.updateData(configTaskTuban, " f_id = ?", new String[]{tuBanKeyValue.get("f_id")});
            if (bUpdate) {
                mUiMgr.getSnapDetailMgr().refreshLayerDatas(geom.toText());
                mUiMgr.getSnapDetailMgr().refreshNavIcon();
            } else {
                Toast.makeText(mContext, "地块范围保存失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        backBtnClick();
    }

    final void saveWKTAndSendCloud(List<MapPos> ps) {
        GeometryFactory factory = new GeometryFactory();
        String jtsPoly = "";
        String gcj02 = null;
        if (ps.size() == 0) {
            if (polygons.size() == 1) {
                for (String key : polygons.keySet()) {
                    com.garralin.cloudquery_leader.app.GWMultiPolygon gwPolygon = polygons.get(key);
                    jtsPoly = MapUtil.getWktPolygonByPos(gwPolygon.getPosList()).toString();
                    List<MapPos> ps2 = new ArrayList<>();
                    if (mApp.is_gcj02){
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gcj02ToGps84(pnt));
                        }
                    }else {
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gps84ToGcj02(pnt));
                        }
                    }
                    gcj02 = MapUtil.getWktPolygonByPos(ps2).toString();
                }
            } else {
                com.vividsolutions.jts.geom.Polygon[] polygonsArray = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                com.vividsolutions.jts.geom.Polygon[] polygonsArray02 = new com.vividsolutions.jts.geom.Polygon[polygons.size()];
                int i = 0;
                for (String key : polygons.keySet()) {
                    com.garralin.cloudquery_leader.app.GWMultiPolygon gwPolygon = polygons.get(key);
                    polygonsArray[i] = MapUtil.getWktPolygonByPos(gwPolygon.getPosList());

                    List<MapPos> ps2 = new ArrayList<>();
                    if (mApp.is_gcj02){
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gcj02ToGps84(pnt));
                        }
                    }else {
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gps84ToGcj02(pnt));
                        }
                    }
                    polygonsArray02[i] = MapUtil.getWktPolygonByPos(ps2);
                    i++;
                }
                MultiPolygon multiPolygon = factory.createMultiPolygon(polygonsArray);
                jtsPoly = multiPolygon.toString();

                MultiPolygon multiPolygon02 = factory.createMultiPolygon(polygonsArray02);
                gcj02 = multiPolygon02.toString();
            }
        } else {
            com.vividsolutions.jts.geom.Polygon polygon = MapUtil.getWktPolygonByPos(ps);

            List<MapPos> ps02 = new ArrayList<>();
            if (mApp.is_gcj02){
                for (MapPos pnt:ps) {
                    ps02.add(GCJ02Util.gcj02ToGps84(pnt));
                }
            }else {
                for (MapPos pnt:ps) {
                    ps02.add(GCJ02Util.gps84ToGcj02(pnt));
                }
            }
            com.vividsolutions.jts.geom.Polygon polygon02 = MapUtil.getWktPolygonByPos(ps02);

            if (polygons != null && polygons.size() != 0) {
                // 已保存的地块在前，当前地块放在最后
                int count = polygons.size() + 1;
                com.vividsolutions.jts.geom.Polygon[] polygonsArray = new com.vividsolutions.jts.geom.Polygon[count];
                com.vividsolutions.jts.geom.Polygon[] polygonsArray02 = new com.vividsolutions.jts.geom.Polygon[count];
                int i = 0;
                for (String key : polygons.keySet()) {
                    com.garralin.cloudquery_leader.app.GWMultiPolygon gwPolygon = polygons.get(key);
                    polygonsArray[i] = MapUtil.getWktPolygonByPos(gwPolygon.getPosList());

                    List<MapPos> ps2 = new ArrayList<>();
                    if (mApp.is_gcj02){
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gcj02ToGps84(pnt));
                        }
                    }else {
                        for (MapPos pnt:gwPolygon.getPosList()) {
                            ps2.add(GCJ02Util.gps84ToGcj02(pnt));
                        }
                    }
                    polygonsArray02[i] = MapUtil.getWktPolygonByPos(ps2);
                    i++;
                }
                polygonsArray[count - 1] = polygon;
                MultiPolygon multiPolygon = factory.createMultiPolygon(polygonsArray);
                jtsPoly = multiPolygon.toString();

                polygonsArray02[count - 1] = polygon02;
                MultiPolygon multiPolygon02 = factory.createMultiPolygon(polygonsArray02);
                gcj02 = multiPolygon02.toString();
            } else {
                jtsPoly = polygon.toString();
                gcj02 = polygon02.toString();
            }
        }
        if (mApp.is_gcj02){
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(jtsPoly);
                    break;
                }
            }
            if (!isShape1) {
                tuBanKeyValue.put("f_shape", gcj02);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(gcj02);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape1", gcj02);
                tuBanKeyValue.put("f_shape", gcj02);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(gcj02);
                        break;
                    }
                }
            }
        }else {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_shape_g")) {
                    taskField.setValue(gcj02);
                    break;
                }
            }
            if (!isShape1) {
                tuBanKeyValue.put("f_shape", jtsPoly);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape")) {
                        taskField.setValue(jtsPoly);
                        break;
                    }
                }
            } else {
                tuBanKeyValue.put("f_shape1", jtsPoly);
                tuBanKeyValue.put("f_shape", jtsPoly);
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_shape1")) {
                        taskField.setValue(jtsPoly);
                        break;
                    }
                }
            }
        }


        if (!mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
            if (!saveGalleryAndRefresh(configTaskTuban)) {
                return;
            }
            if (step == needStep) {
                stepFinish();
            } else {
                step++;
                refreshStepView();
            }
        } else {
            sendCloudQuery();
        }

    }

	private void saveZdkzxx() {
		// 已有控制信息时不重新生成，否则由图斑图形计算面积、点数和各边长
		boolean isKzOld = false;
		String strZdkzxx = this.tuBanKeyValue.get("f_zdkzxx");
		strZdkzxx = StringUtil.getString(strZdkzxx, "null", "");
		if(!TextUtils.isEmpty(strZdkzxx)) {
			try {
				KZInfoBean kzInfoBean = JSON.parseObject(strZdkzxx, KZInfoBean.class);
				if(!(kzInfoBean == null || (TextUtils.isEmpty(kzInfoBean.getMj()) && TextUtils.isEmpty(kzInfoBean.getGs()) && CollectionUtil.isEmpty(kzInfoBean.getBeen())))) {
					isKzOld = true;
				}
			} catch (Exception e) {
				// 解析失败按无已有信息处理
			}
		}

		if(isKzOld) {
			return;
		}

		String mapShape = this.tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");
		if(!TextUtils.isEmpty(mapShape)) {
			NumberFormat mNFormat = new DecimalFormat("##0.00");
			ArrayList<GeoPoint> mGeoPointList = MapUtil.getGeoPointList(mapShape);
			if(CollectionUtil.isNotEmpty(mGeoPointList)) {
				KZInfoBean kzInfoBean = new KZInfoBean();
				kzInfoBean.setMj(mNFormat.format(Spatialcalculate.toArea(mGeoPointList)));
				kzInfoBean.setGs(String.valueOf(mGeoPointList.size() - 1));

				List<JZDMeasuerBean> jzdMeasuerBeens = new ArrayList<>();

				for(int i = 0; i < mGeoPointList.size() - 1; i++) {
					JZDMeasuerBean jzdMeasuerBean = new JZDMeasuerBean();
					int k = i + 1;
					int j = i + 2;
					if(j == mGeoPointList.size()) {
						j = 1;
					}
					jzdMeasuerBean.setName("T" + k + "T" + j + "(米):");
					double dist = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(mGeoPointList.get(i), mGeoPointList.get(i + 1));
					jzdMeasuerBean.setLength(StringUtil.getDouble(mNFormat.format(dist), 0.0));
					jzdMeasuerBeens.add(jzdMeasuerBean);
				}
				kzInfoBean.setBeen(jzdMeasuerBeens);

				String jsonString = JSON.toJSONString(kzInfoBean);
				if(!TextUtils.isEmpty(jsonString)) {
					if (configTaskTuban != null) {
						List<TaskField> fields = configTaskTuban.getTaskFields();
						for (TaskField field : fields) {
							if (field.f_fieldname.equals("f_zdkzxx")) {
								field.setValue(jsonString);
								this.tuBanKeyValue.put("f_zdkzxx",(String)field.getValue());
								break;
							}
						}
					}
				}
			}
		}
	}

	private void sendCloudQuery() {
		// 操作权限
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		List<CloudService> mCloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
		cloudServices = mCloudServices;
		if(CollectionUtil.isEmpty(mCloudServices)) {
			ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
			saveGalleryAndRefresh(configTaskTuban);
			return;
		}


		// 读取地图图形多边形(WKT)
		String szWKT = this.tuBanKeyValue.get(isShape1?"f_shape1":"f_shape");

		// 还原图形信息
		Geometry mGeom = null;
		WKTReader mWktReader = new WKTReader();
		WKBWriter mWkbWriter = new WKBWriter();
		byte[] shapeWkb = null;
		try {
			mGeom =  mWktReader.read(szWKT);
			shapeWkb = mWkbWriter.write(mGeom);
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
			return;
		}

		if (mGeom == null) {
			ToastUtil.showMsg(mContext, "获取多边形失败");
			return;
		}
		ArrayList<GeoPoint> pointArrayList =MapUtil.getGeoPointList(mGeom);
		double dCenterLon = 0;
		double dCenterLat = 0;
		if (pointArrayList != null && pointArrayList.size() !=0) {
			long lLat = 0;
			long lLon = 0;
			for (GeoPoint geoPoint : pointArrayList) {
				lLat += geoPoint.mLat;
				lLon += geoPoint.mLon;
			}
			double dLon = lLon / pointArrayList.size();
			dCenterLon = dLon / 1000000;
			double dLat = lLat / pointArrayList.size();
			dCenterLat = dLat / 1000000;
		}

		double mj = MapUtil.getArea(szWKT);
		double muMj = mj / 666.66;
		BigDecimal bMuArea  = new BigDecimal(muMj).setScale(2, BigDecimal.ROUND_HALF_UP);
		String strRequestId = UUID.randomUUID().toString();
		String strRequestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
		for (CloudService f : cloudServices) {
			f.id = UUID.randomUUID().toString();
			f.requestId = strRequestId;
			f.bh = "";

			if (PhoneUtil.isPad(mContext)) {
				f.picWidth = 530;
				f.picHeight = 426;
			}

			f.type = 2;

			f.isCoorTrans = 0;
			f.wkt = mGeom.toText();
			f.shape = shapeWkb;
			f.mj = bMuArea.doubleValue();
			f.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(bMuArea)) / Math.PI);
			f.centerLat = dCenterLat;
			f.centerLon = dCenterLon;
			f.requestTime = strRequestTime;

			f.mod = CloudMod.Gallery.getValue();
			f.typeMark = 0;
		}
		// 回写图斑的请求id
		List<TaskField> fields = configTaskTuban.getTaskFields();
		for (TaskField field : fields) {
			if (field.f_fieldname.equals("f_requestid")) {
				field.setValue(strRequestId);
				break;
			}
		}

		if (mProgressDialog == null) {
			mProgressDialog =  new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("请稍后...");
		mProgressDialog.show();
		Observable
				.create(new ObservableOnSubscribe<List<CloudService>>() {
					@Override
					public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {

						for (CloudService f : cloudServices) {
							String strSpjson = CloudUtil.changeNotArrayDateToJson(f);
							// 发起新增云查询请求
							m_bResult = mApp.getSurveyLogic().addNewCloudQuery(f.id, f.nodeId, f.requestId, f.tag, f.typeMark, f.bh,
									strSpjson, f.centerLon, f.centerLat,
									CloudMod.valueOf(f.mod), strCloudAreaCode, strLocationName, returnId,
									strErr);
							if (!m_bResult) {
								emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
								break;
							}

							// 获取县级别行政名称信息
							PubDef.CountyInfo stCounty = new PubDef.CountyInfo();
							if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), stCounty, strErr)) {
								f.regionName = stCounty.name;
							}
							f.regionCode = strCloudAreaCode.toString();
							f.locationName = strLocationName.toString();
							if (CloudDbManager.getInstance(mContext).isExistCloudId(f.id, strErr)) {
								CloudDbManager.getInstance(mContext).delCloudServiceFromDb(f.id, strErr);
							}
							f.id = returnId.toString();
						}

						if (m_bResult) {
							emitter.onNext(cloudServices);
							emitter.onComplete();
						}

					}
				})
				.compose(RxJavaUtil.transformerToMain())
				.subscribe(new Consumer<List<CloudService>>() {
					@Override
					public void accept(List<CloudService> cloudServices) throws Exception {
						for (CloudService f : cloudServices) {
							f.state = 0;
							CloudDbManager.getInstance(mContext).addNewCloudToDb(f, strErr);
						}
						mProgressDialog.dismiss();

						boolean bResult = dataManager.updateData(configTaskTuban," f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
						if (!bResult) {
							Log.e("haha", "accept: " +  strErr);
							ToastUtil.showMsg(mContext, "保存图斑数据失败！");
							return;
						}
						String status = tuBanKeyValue.get("f_status");
						if (status.equals("4")) {
							tuBanKeyValue.put("f_status","5");
							List<TaskField> taskFields = configTaskTuban.getTaskFields();
							for (TaskField taskField : taskFields) {
								if (taskField.f_fieldname.equals("f_status")) {
									taskField.setValue(5);
									break;
								}
							}
							dataManager.updateData(configTaskTuban," f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
						}
						if (step == needStep) {
							stepFinish();
						} else {
							step = step + 1;
							refreshStepView();
							refreshShape();
						}

					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {

						mProgressDialog.dismiss();
						if (throwable.getMessage() != null && throwable.getMessage().contains("云查询权限范围")) {
							ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
						} else {
							ToastUtil.showMsgLongTime(mContext, throwable.getMessage());
						}
						saveGalleryAndRefresh(configTaskTuban);
						if (step == needStep) {
							stepFinish();
						} else {
							step = step + 1;
							refreshStepView();
							refreshShape();
						}
					}
				});
	}

	private void setConvexLine(List<MapPos> mapPosList, float dtemp, int changeIndex) {
		if (changeIndex == 0) {
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(0),mapPosList.get(1));
			double cha_x = mapPosList.get(1).getX() - mapPosList.get(0).getX();
			double cha_y = mapPosList.get(1).getY() - mapPosList.get(0).getY();
			MapPos pos0 = new MapPos(mapPosList.get(0).getX() + cha_x * dd,mapPosList.get(0).getY() + cha_y * dd);
			MapPos pos1 = new MapPos(pos0.getX() + (mapPosList.get(2).getX() - mapPosList.get(1).getX()), pos0.getY() + (mapPosList.get(2).getY() - mapPosList.get(1).getY()));

			updatePos(1, pos0);
			updatePos(2, pos1);
		} else if (changeIndex == 2) {
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(2),mapPosList.get(3));
			double cha_x = mapPosList.get(2).getX() - mapPosList.get(3).getX();
			double cha_y = mapPosList.get(2).getY() - mapPosList.get(3).getY();
			MapPos pos2 = new MapPos(mapPosList.get(3).getX() + cha_x * dd,mapPosList.get(3).getY() + cha_y * dd);
			MapPos pos1 = new MapPos(pos2.getX() + (mapPosList.get(1).getX() - mapPosList.get(2).getX()), pos2.getY() + (mapPosList.get(1).getY() - mapPosList.get(2).getY()));

			updatePos(1, pos1);
			updatePos(2, pos2);
		} else if (changeIndex == 3) {
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(4),mapPosList.get(3));
			double cha_x = mapPosList.get(3).getX() - mapPosList.get(4).getX();
			double cha_y = mapPosList.get(3).getY() - mapPosList.get(4).getY();
			MapPos pos3 = new MapPos(mapPosList.get(4).getX() + cha_x * dd,mapPosList.get(4).getY() + cha_y * dd);
			MapPos pos2 = new MapPos(pos3.getX() + (mapPosList.get(2).getX() - mapPosList.get(3).getX()), pos3.getY() + (mapPosList.get(2).getY() - mapPosList.get(3).getY()));

			updatePos(2, pos2);
			updatePos(3, pos3);
		} else if (changeIndex == 4) {
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(5),mapPosList.get(4));
			double cha_x = mapPosList.get(5).getX() - mapPosList.get(4).getX();
			double cha_y = mapPosList.get(5).getY() - mapPosList.get(4).getY();
			MapPos pos4 = new MapPos(mapPosList.get(4).getX() + cha_x * dd,mapPosList.get(4).getY() + cha_y * dd);
			MapPos pos5 = new MapPos(pos4.getX() + (mapPosList.get(6).getX() - mapPosList.get(5).getX()), pos4.getY() + (mapPosList.get(6).getY() - mapPosList.get(5).getY()));

			updatePos(5, pos4);
			updatePos(6, pos5);
		} else if (changeIndex == 5) {
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(6),mapPosList.get(5));
			double cha_x = mapPosList.get(5).getX() - mapPosList.get(6).getX();
			double cha_y = mapPosList.get(5).getY() - mapPosList.get(6).getY();
			MapPos pos5 = new MapPos(mapPosList.get(6).getX() + cha_x * dd,mapPosList.get(6).getY() + cha_y * dd);
			MapPos pos6 = new MapPos(pos5.getX() + (mapPosList.get(4).getX() - mapPosList.get(5).getX()), pos5.getY() + (mapPosList.get(4).getY() - mapPosList.get(5).getY()));
			MapPos pos4 = new MapPos(pos5.getX() + (mapPosList.get(3).getX() - mapPosList.get(5).getX()), pos5.getY() + (mapPosList.get(3).getY() - mapPosList.get(5).getY()));
			MapPos pos3 = new MapPos(pos5.getX() + (mapPosList.get(2).getX() - mapPosList.get(5).getX()), pos5.getY() + (mapPosList.get(2).getY() - mapPosList.get(5).getY()));

			updatePos(2, pos3);
			updatePos(3, pos4);
			updatePos(4, pos6);
			updatePos(5, pos5);

		} else if (changeIndex == 6) {
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(6),mapPosList.get(7));
			double cha_x = mapPosList.get(6).getX() - mapPosList.get(7).getX();
			double cha_y = mapPosList.get(6).getY() - mapPosList.get(7).getY();
			MapPos pos6 = new MapPos(mapPosList.get(7).getX() + cha_x * dd,mapPosList.get(7).getY() + cha_y * dd);
			MapPos pos5 = new MapPos(pos6.getX() + (mapPosList.get(5).getX() - mapPosList.get(6).getX()), pos6.getY() + (mapPosList.get(5).getY() - mapPosList.get(6).getY()));

			updatePos(5, pos5);
			updatePos(6, pos6);
		} else if (changeIndex == 7) {
			double dd = (double) dtemp / Spatialcalculate.toMetersMapPos(mapPosList.get(7),mapPosList.get(0));
			double cha_x = mapPosList.get(7).getX() - mapPosList.get(0).getX();
			double cha_y = mapPosList.get(7).getY() - mapPosList.get(0).getY();
			MapPos pos7 = new MapPos(mapPosList.get(0).getX() + cha_x * dd,mapPosList.get(0).getY() + cha_y * dd);
			MapPos pos6 = new MapPos(pos7.getX() + (mapPosList.get(6).getX() - mapPosList.get(7).getX()), pos7.getY() + (mapPosList.get(6).getY() - mapPosList.get(7).getY()));
			MapPos pos5 = new MapPos(pos7.getX() + (mapPosList.get(5).getX() - mapPosList.get(7).getX()), pos7.getY() + (mapPosList.get(5).getY() - mapPosList.get(7).getY()));
			MapPos pos4 = new MapPos(pos7.getX() + (mapPosList.get(4).getX() - mapPosList.get(7).getX()), pos7.getY() + (mapPosList.get(4).getY() - mapPosList.get(7).getY()));
			MapPos pos3 = new MapPos(pos7.getX() + (mapPosList.get(3).getX() - mapPosList.get(7).getX()), pos7.getY() + (mapPosList.get(3).getY() - mapPosList.get(7).getY()));
			MapPos pos2 = new MapPos(pos7.getX() + (mapPosList.get(2).getX() - mapPosList.get(7).getX()), pos7.getY() + (mapPosList.get(2).getY() - mapPosList.get(7).getY()));

			updatePos(2, pos2);
			updatePos(3, pos3);
			updatePos(4, pos4);
			updatePos(5, pos5);
			updatePos(6, pos6);
			updatePos(7, pos7);
		}

	}

    //修改角点线
    private void setCornerxLine(List<MapPos> pointList, float dist, int pos) {
        MapPos point1;
        if (pos == 2) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(2), pointList.get(3));
            double proport = dist / currDist;
            double changeX = pointList.get(2).getX() - pointList.get(3).getX();
            double changeY = pointList.get(2).getY() - pointList.get(3).getY();
            point1 = new MapPos(pointList.get(3).getX() + changeX * proport,
                    pointList.get(3).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(1).getX() - pointList.get(2).getX()),
                    point1.getY() + (pointList.get(1).getY() - pointList.get(2).getY()));
            updatePos(1, point2);
            updatePos(2, point1);
        } else if (pos == 3) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(3), pointList.get(4));
            double proport = dist / currDist;
            double changeX = pointList.get(3).getX() - pointList.get(4).getX();
            double changeY = pointList.get(3).getY() - pointList.get(4).getY();
            point1 = new MapPos(pointList.get(4).getX() + changeX * proport,
                    pointList.get(4).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(3).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(3).getY()));
            updatePos(2, point2);
            updatePos(3, point1);
        } else if (pos == 4) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(4), pointList.get(5));
            double proport = dist / currDist;
            double changeX = pointList.get(4).getX() - pointList.get(5).getX();
            double changeY = pointList.get(4).getY() - pointList.get(5).getY();
            point1 = new MapPos(pointList.get(5).getX() + changeX * proport,
                    pointList.get(5).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(3).getX() - pointList.get(4).getX()),
                    point1.getY() + (pointList.get(3).getY() - pointList.get(4).getY()));
            MapPos point3 = new MapPos(point2.getX() + (pointList.get(2).getX() - pointList.get(3).getX()),
                    point2.getY() + (pointList.get(2).getY() - pointList.get(3).getY()));
            MapPos point4 = new MapPos(point3.getX() + (pointList.get(1).getX() - pointList.get(2).getX()),
                    point3.getY() + (pointList.get(1).getY() - pointList.get(2).getY()));
            updatePos(1, point4);
            updatePos(2, point3);
            updatePos(3, point2);
            updatePos(4, point1);
        } else if (pos == 5) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(5), pointList.get(0));
            double proport = dist / currDist;
            double changeX = pointList.get(5).getX() - pointList.get(0).getX();
            double changeY = pointList.get(5).getY() - pointList.get(0).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(4).getX() - pointList.get(5).getX()),
                    point1.getY() + (pointList.get(4).getY() - pointList.get(5).getY()));
            MapPos point3 = new MapPos(point2.getX() + (pointList.get(3).getX() - pointList.get(4).getX()),
                    point2.getY() + (pointList.get(3).getY() - pointList.get(4).getY()));
            MapPos point4 = new MapPos(point3.getX() + (pointList.get(2).getX() - pointList.get(3).getX()),
                    point3.getY() + (pointList.get(2).getY() - pointList.get(3).getY()));
            updatePos(2, point4);
            updatePos(3, point3);
            updatePos(4, point2);
            updatePos(5, point1);
        }
    }

    /**
     * 根据类型，设置View的状态
     *
     * @param type 类型
     */
    private void setData(int type) {
        mType = type;
        if (mType == 1) {
            plotAreaOperate.setVisibility(View.GONE);
            ToolView.setVisibility(View.GONE);
            iv_adjust_point.setSelected(false);
            iv_adjust_len.setSelected(false);
            iv_adjust_angle.setSelected(false);
            iv_adjust_whole.setSelected(false);
            iv_rotate_whole.setSelected(false);
            iv_map_pan.setSelected(canPanMap);

            new_plot_point_center_iv.setVisibility(View.VISIBLE);
            if (myLocationOverlay == null) {
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            GeoPoint gp = myLocationOverlay.getMyLocation();
            if (gp == null || gp.getLatitudeE6() == 0 || gp.getLongitudeE6() == 0) {
                if (mApp.getMyAccount() == null || !(mApp.getMyAccount().dCenterLon > 0f) || !(mApp.getMyAccount().dCenterLat > 0)) {
                    return;
                }
                gp = new GeoPoint((int) (mApp.getMyAccount().dCenterLat * 1E6), (int) (mApp.getMyAccount().dCenterLon * 1E6));
                if (mApp.is_gcj02) {
                    gp = GCJ02Util.gps84ToGcj02Geo(gp);
                }
            } else {
                long lastloctime = myLocationOverlay.getLastLocationTime();
                if (System.currentTimeMillis() - lastloctime > 60000) {
                    //提示
                    ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
                }
                if (mApp.is_gcj02) {
                    gp = GCJ02Util.gps84ToGcj02Geo(gp);
                }
            }
            //跳转到当前位置
            MapPos mp = PubDef.getPosOnMapFromGeoPoint(m_proj, gp);
            MainActivity mainActivity = (MainActivity) mContext;
            mainActivity.getMapView().setFocusPos(mp, 0.5f);
        }
    }

    /**
     * 修改长方形的线
     *
     * @param pointList
     */
    private void setRectAngleLine(List<MapPos> pointList, float dist, int pos) {
        MapPos point1;
        if (pos == 0) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(0), pointList.get(1));
            double proport = dist / currDist;
            double changeX = pointList.get(1).getX() - pointList.get(0).getX();
            double changeY = pointList.get(1).getY() - pointList.get(0).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(1).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(1).getY()));
            updatePos(1, point1);
            updatePos(2, point2);
        } else if (pos == 1) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(1), pointList.get(2));
            double proport = dist / currDist;
            double changeX = pointList.get(2).getX() - pointList.get(1).getX();
            double changeY = pointList.get(2).getY() - pointList.get(1).getY();
            point1 = new MapPos(pointList.get(1).getX() + changeX * proport,
                    pointList.get(1).getY() + changeY * proport);
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(3).getX() - pointList.get(2).getX()),
                    point1.getY() + (pointList.get(3).getY() - pointList.get(2).getY()));
            updatePos(2, point1);
            updatePos(3, point2);
        } else if (pos == 2) {
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(2), pointList.get(3));
            double proport = dist / currDist;
            double changeX = pointList.get(2).getX() - pointList.get(3).getX();
            double changeY = pointList.get(2).getY() - pointList.get(3).getY();
            point1 = new MapPos(pointList.get(3).getX() + changeX * proport,
                    pointList.get(3).getY() + changeY * proport);

            MapPos point0 = new MapPos(point1.getX() + (pointList.get(1).getX() - pointList.get(2).getX()),
                    point1.getY() + (pointList.get(1).getY() - pointList.get(2).getY()));

            updatePos(1, point0);
            updatePos(2, point1);
        } else if (pos == 3) {
            //调整边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(3), pointList.get(0));
            double proport = dist / currDist;
            double changeX = pointList.get(3).getX() - pointList.get(0).getX();
            double changeY = pointList.get(3).getY() - pointList.get(0).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            //3
            MapPos point3 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(3).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(3).getY()));
            updatePos(2, point3);
            updatePos(3, point1);
        }
    }

    /**
     * 修改泄洪道的线
     *
     * @param pointList
     * @param dist
     * @param pos
     */
    private void setSpillLine(List<MapPos> pointList, float dist, int pos) {
        MapPos point1;
        if (pos == 0) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(0), pointList.get(1));
            double proport = dist / currDist;
            double changeX = pointList.get(1).getX() - pointList.get(0).getX();
            double changeY = pointList.get(1).getY() - pointList.get(0).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(1).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(1).getY()));
            //修改2
            updatePos(1, point1);
            updatePos(2, point2);

        } else if (pos == 1) {

        } else if (pos == 2) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(2), pointList.get(3));
            double proport = dist / currDist;
            double changeX = pointList.get(2).getX() - pointList.get(3).getX();
            double changeY = pointList.get(2).getY() - pointList.get(3).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(1).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(1).getY()));
            //判断外边长和角线的大小
            double currDistJB = Spatialcalculate.toMetersMapPos(pointList.get(4), pointList.get(5));
            double currDistF = Spatialcalculate.toMetersMapPos(point1, pointList.get(0));
            if (currDistF <= currDistJB) {
                ToastUtil.showMsg(mContext, "外边长不能小于内边长");
                return;
            }
            updatePos(1, point1);
            updatePos(2, point2);
        } else if (pos == 3) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(4), pointList.get(3));
            double proport = dist / currDist;
            double changeX = pointList.get(3).getX() - pointList.get(4).getX();
            double changeY = pointList.get(3).getY() - pointList.get(4).getY();
            point1 = new MapPos(pointList.get(4).getX() + changeX * proport,
                    pointList.get(4).getY() + changeY * proport);

            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(3).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(3).getY()));
            updatePos(2, point2);
            updatePos(3, point1);
        } else if (pos == 4) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(5), pointList.get(4));
            double proport = dist / currDist;
            double changeX = pointList.get(5).getX() - pointList.get(4).getX();
            double changeY = pointList.get(5).getY() - pointList.get(4).getY();
            point1 = new MapPos(pointList.get(4).getX() + changeX * proport,
                    pointList.get(4).getY() + changeY * proport);
            //6
            MapPos point6 = new MapPos(point1.getX() + (pointList.get(6).getX() - pointList.get(5).getX()),
                    point1.getY() + (pointList.get(6).getY() - pointList.get(5).getY()));
            //1
            MapPos point0 = new MapPos(pointList.get(1).getX() + (point1.getX() - pointList.get(5).getX()),
                    pointList.get(1).getY() + (point1.getY() - pointList.get(5).getY()));
            MapPos point2 = new MapPos(pointList.get(2).getX() + (point1.getX() - pointList.get(5).getX()),
                    pointList.get(2).getY() + (point1.getY() - pointList.get(5).getY()));

            updatePos(1, point0);
            updatePos(2, point2);
            updatePos(5, point1);
            updatePos(6, point6);

        } else if (pos == 5) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(6), pointList.get(5));
            double proport = dist / currDist;
            double changeX = pointList.get(5).getX() - pointList.get(6).getX();
            double changeY = pointList.get(5).getY() - pointList.get(6).getY();
            point1 = new MapPos(pointList.get(6).getX() + changeX * proport,
                    pointList.get(6).getY() + changeY * proport);

            //4
            MapPos point4 = new MapPos(point1.getX() + (pointList.get(4).getX() - pointList.get(5).getX()),
                    point1.getY() + (pointList.get(4).getY() - pointList.get(5).getY()));
            //3
            MapPos point3 = new MapPos(point1.getX() + (pointList.get(3).getX() - pointList.get(5).getX()),
                    point1.getY() + (pointList.get(3).getY() - pointList.get(5).getY()));
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(5).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(5).getY()));

            updatePos(2, point2);
            updatePos(3, point3);
            updatePos(4, point4);
            updatePos(5, point1);
        } else if (pos == 6) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(7), pointList.get(6));
            double proport = dist / currDist;
            double changeX = pointList.get(6).getX() - pointList.get(7).getX();
            double changeY = pointList.get(6).getY() - pointList.get(7).getY();
            point1 = new MapPos(pointList.get(7).getX() + changeX * proport,
                    pointList.get(7).getY() + changeY * proport);
            //5
            MapPos point5 = new MapPos(point1.getX() + (pointList.get(5).getX() - pointList.get(6).getX()),
                    point1.getY() + (pointList.get(5).getY() - pointList.get(6).getY()));
            //1
            MapPos point0 = new MapPos(pointList.get(1).getX() + (point5.getX() - pointList.get(5).getX()),
                    pointList.get(1).getY() + (point5.getY() - pointList.get(5).getY()));

            //2
            MapPos point2 = new MapPos(pointList.get(2).getX() + (point5.getX() - pointList.get(5).getX()),
                    pointList.get(2).getY() + (point5.getY() - pointList.get(5).getY()));
            updatePos(1, point0);
            updatePos(2, point2);
            updatePos(5, point5);
            updatePos(6, point1);

        } else if (pos == 7) {
            //修改边长
            double currDist = Spatialcalculate.toMetersMapPos(pointList.get(7), pointList.get(0));
            double proport = dist / currDist;
            double changeX = pointList.get(7).getX() - pointList.get(0).getX();
            double changeY = pointList.get(7).getY() - pointList.get(0).getY();
            point1 = new MapPos(pointList.get(0).getX() + changeX * proport,
                    pointList.get(0).getY() + changeY * proport);
            //6
            MapPos point6 = new MapPos(point1.getX() + (pointList.get(6).getX() - pointList.get(7).getX()),
                    point1.getY() + (pointList.get(6).getY() - pointList.get(7).getY()));
            //5
            MapPos point5 = new MapPos(point1.getX() + (pointList.get(5).getX() - pointList.get(7).getX()),
                    point1.getY() + (pointList.get(5).getY() - pointList.get(7).getY()));
            //4
            MapPos point4 = new MapPos(point1.getX() + (pointList.get(4).getX() - pointList.get(7).getX()),
                    point1.getY() + (pointList.get(4).getY() - pointList.get(7).getY()));
            //3
            MapPos point3 = new MapPos(point1.getX() + (pointList.get(3).getX() - pointList.get(7).getX()),
                    point1.getY() + (pointList.get(3).getY() - pointList.get(7).getY()));
            //2
            MapPos point2 = new MapPos(point1.getX() + (pointList.get(2).getX() - pointList.get(7).getX()),
                    point1.getY() + (pointList.get(2).getY() - pointList.get(7).getY()));

            updatePos(2, point2);
            updatePos(3, point3);
            updatePos(4, point4);
            updatePos(5, point5);
            updatePos(6, point6);
            updatePos(7, point1);
        }
    }

    private void showChangeDistDlg() {
        LogoffDialog dialog = new LogoffDialog(mContext,
                null, "是否需要调整长度？", 2);
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                dialog.dismiss();
                EditDialog editDialog = new EditDialog(mContext, "请输入长度（米）", 2);
                editDialog.setCanceledOnTouchOutside(false);

                editDialog.setOperateStr("取消", "确定");
                editDialog.setOnDialogListener(new EditDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(EditDialog dialog, String value) {
                        editDialog.dismiss();
                        float newDist = (float) StringUtil.getDouble(value, 0);
                        if (newDist > 0) {
                            MapPos pos = getDistPosByProportion(m_pointList.get(m_pointList.size() - 2), m_pointList.get(m_pointList.size() - 1), newDist);
                            revoke();
                            clickMap(pos, false);
                        }
                    }

                    @Override
                    public void setcancel(EditDialog dialog) {
                        editDialog.dismiss();
                    }
                });

                Window window1 = editDialog.getWindow();
                WindowManager.LayoutParams params1 = window1.getAttributes();
                params1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                window1.setAttributes(params1);
                editDialog.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_DECIMAL);
                editDialog.show();
                editDialog.setWH(0.85, 0.25);
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(params);
        dialog.show();
        dialog.setWH(0.85, 0.22);
    }

    private void showInfoPop() {
        saveZdkzxx();
        if (infoPop == null)
            infoPop = new ConfigZjdMeasurePop(mContext, mPlotAreaLayout, 1);

        infoPop.setInfos(configTaskTuban, hasZs, true, dataManager);
        infoPop.showAtLocation(mPlotAreaLayout, Gravity.BOTTOM, 0, 0);
        infoPop.setPopListener(new ConfigZjdMeasurePop.OnPopListener() {
            @Override
            public void onSave() {
                if (infoPop != null) {
                    infoPop.dismiss();
                    Toast.makeText(mContext, "保存成功!", Toast.LENGTH_SHORT).show();
                }
                stepFinish();
            }

            @Override
            public void onSelectScan(int who) {
                ConfigZjdCompPlotAreaMgr.this.who = who;
                //扫一扫
                if (ConfigZjdCompPlotAreaMgr.this.who == 0)
                    takeMedias(202);
                else
                    takeMedias(203);
            }

            @Override
            public void onShowImgs(List<Media> medias, int pos, int who, boolean ownview) {
                ConfigZjdCompPlotAreaMgr.this.who = who;
                //  预览
                MediaPicViewActivity.activityStart((MainActivity) mContext, pos,
                        false, medias, true, who, 1113);
            }
        });

        infoPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                step--;
                refreshStepView();
            }
        });
    }

    private AlertDialog showLengthAndAngleInputDialog(onCheckListener onCheckListener){
        AlertDialog d = new AlertDialog.Builder(mContext).setView(R.layout.plot_area_tip_dialog_layout).create();
        d.show();

        TextView tv_title=(TextView) d.findViewById(R.id.content_tv);
        TextView ok_tv=(TextView) d.findViewById(R.id.ok_tv);
        TextView reset_write_tv=(TextView) d.findViewById(R.id.reset_write_tv);

        tv_title.setText("您勾绘的范围距拍照点已超过"+1+"公里");
        ok_tv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(onCheckListener != null){
                            onCheckListener.onOk();
                            d.dismiss();
                        }
                    }
                }
        );

        reset_write_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onCheckListener != null){
                    onCheckListener.onReWrite();
                    d.dismiss();
                }
            }
        });
        return d;
    }

    private void showPopLayer(View anchor) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layersswitch_layout, null);
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        initLayerSwitch(popupWindow, contentView);

        popupWindow.setTouchable(true);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });

        popupWindow.setAnimationStyle(R.style.AnimationAlpha);
        popupWindow.showAsDropDown(anchor, DensityUtil.dip2px(mContext, -136), 0);
    }

    /**
     * 展示分组输入坐标的弹出视图
     * @param anchor
     */
    private void showPopViewGroup(View anchor) {
        if (popupWindowGroup == null) {
            popViewGroup = LayoutInflater.from(mContext).inflate(R.layout.layout_input_coordinate_group, null);
            backGroup = popViewGroup.findViewById(R.id.back_group);
            confirmGroup = popViewGroup.findViewById(R.id.title_right_group);
            et_group = (EditText)popViewGroup.findViewById(R.id.et_group);

            backGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindowGroup.dismiss();
                }
            });

            confirmGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (et_group.getText() != null && !et_group.getText().toString().trim().equals("")) {
                        List<Double> coordinates = new ArrayList<>();

                        String s1 = et_group.getText().toString().trim();

                        Pattern p = Pattern.compile("\\d+(\\.\\d+)?");  // 正则表达式
                        Matcher m = p.matcher(s1);
                        while (m.find()) {
                            coordinates.add(Double.parseDouble(m.group(0)));
                        }

                        if ((coordinates.size() % 2) == 0 && coordinates.size() != 0) {
                            if(coordinates.size() > 3){
                                if(coordinates.get(0).equals(coordinates.get(coordinates.size() - 2)) &&  coordinates.get(1).equals(coordinates.get(coordinates.size() - 1))){
                                    coordinates.remove(coordinates.size() -1);
                                    coordinates.remove(coordinates.size() -1);
                                }
                            }
                            List<MapPos> list = new ArrayList<>();
                            for (int i = 0; i < coordinates.size(); i+=2) {
                                //经度需在70~140之间，纬度需在0~60之间
                                if (coordinates.get(i) < 70 || coordinates.get(i) > 140) {
                                    ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                    return;
                                } else {
                                    if (coordinates.get(i + 1) < 0 || coordinates.get(i + 1) > 60) {
                                        ToastUtil.showMsgInCenterShort(mContext, "请输入正确范围的坐标串");
                                        return;
                                    } else {
                                        MapPos mapPos1 = new MapPos(coordinates.get(i), coordinates.get(i + 1));
                                        list.add(mapPos1);

                                    }
                                }
                            }

                            //判断是否为多边形
                            if (!WyjzUtil.checkPolygonLegal(list)) {
                                ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                                return;
                            }
                            for (int i = 0; i < list.size(); i++) {
                                clickMap(list.get(i), false);
                            }

                            zoomToBound(m_pointList);

                            popupWindowGroup.dismiss();
                        } else {
                            ToastUtil.showMsgInCenterShort(mContext, "请输入正确的坐标串");
                            return;
                        }
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "请输入坐标串");
                        return;
                    }
                }
            });

            popupWindowGroup = new PopupWindow(popViewGroup, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowGroup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    et_group.getText().clear();
                    InputMethodManager inputMethod = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethod.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            InputMethodManager inputMethod = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethod.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                            timer.cancel();

                        }
                    }, 333);
                }
            });
            popupWindowGroup.setFocusable(true);
            popupWindowGroup.setOutsideTouchable(true);
            // 软键盘弹出时调整布局大小
            popupWindowGroup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        popupWindowGroup.showAtLocation(anchor, Gravity.START | Gravity.TOP, 0, 0);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //延时弹出软键盘
                InputMethodManager inputMethod = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethod.showSoftInput(et_group, 0);
                timer.cancel();

            }
        }, 333);
    }

    private void stepFinish() {
        String shape;
        if(isShape1) {
            shape = tuBanKeyValue.get("f_shape1");
        }
        else {
            shape = tuBanKeyValue.get("f_shape");
        }

        mUiMgr.getConfigTaskTubanDetailMgr().refreshZjdLayerDatas(
                StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0),
                StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0),
                shape,
                xzqdmBuf.toString(),
                xzqmcBuf.toString(),
                xzqdmSysBuf.toString()
        );

        mUiMgr.getConfigTaskTubanDetailMgr().refreshNavIcon();
        mUiMgr.getConfigTaskTubanDetailMgr().resetCloudIcon();

        backBtnClick();
    }

    private void takeCamera(int type) {
        Intent m_cameraIntent = new Intent(mContext, ConfigTaskSelfCameraActivity.class);
        m_cameraIntent.putExtra("gallery_dir", SurveyApp.CONFIG_TASK_PATH);
        m_cameraIntent.putExtra("isRecordMode", false);
        m_cameraIntent.putExtra("gallery_id", tuBanKeyValue.get("f_id"));
        m_cameraIntent.putExtra("map_type", ((MainActivity) mContext).getCurMapType());
        m_cameraIntent.putExtra("taskinfo", taskInfo);
        m_cameraIntent.putExtra("drone_num",  0);
        m_cameraIntent.putExtra("request_code", 10003);
        if(type != 0) {
            m_cameraIntent.putExtra("f_type_type", type);
        }
        ((MainActivity) mContext).startActivityForResult(m_cameraIntent, 10003);
    }

    @Permission(requestCode =122, value ={ Manifest.permission.CAMERA })
    private void takeMedias(int type){
        getAudioPermission(type);

    }

    private void updateAllPos(GWMultiPolygon multiPolygon){
        if(multiPolygon == null){
            return;
        }

        updateAllPos(multiPolygon.getPosList(),multiPolygon.getPoints(), null,multiPolygon.getLines(),
                multiPolygon.getDistTexts(),multiPolygon.getAngleTexts(),multiPolygon.getPolygon(),multiPolygon.getAreaTx(),multiPolygon.getDelelteMarker());
    }

    private void updateAllPos(List<MapPos> pointList,List<Point> mPoints,  List<Text> tps_point,
                              List<Line> mLines, List<Text> texts_dist, List<Text> texts_angle,
                              Polygon polygon, Text text_area, Marker m_delete_marker){
        //更新所有采点
        for (int i = 0; i < pointList.size(); i++) {
            //更新地图矢量点
            mPoints.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, pointList.get(i)));
            //更新地图矢量文本点
            if (tps_point != null) {
                tps_point.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, pointList.get(i)));
                tps_point.get(i).setStyle(getTextPointStyle(pointList.get(i)));
            }
        }

        if (pointList.size() >= 2) {
            //更新距离线以及其距离文字
            for (int i = 0; i < mLines.size(); i++) {
                MapPosVector lineList = mLines.get(i).getPoses();
                lineList.set(0, PubDef.getPosOnMapFrom84(m_proj, pointList.get(i)));
                lineList.set(1, PubDef.getPosOnMapFrom84(m_proj, pointList.get((i + 1) % pointList.size())));
                mLines.get(i).setPoses(lineList);
                if (texts_dist != null) {
                    MapPos distPos = getDistTextPos84(
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(0)),
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(1)));
                    texts_dist.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj, distPos));
                    texts_dist.get(i).setText(getDistTextStr(
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(0)),
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(1))));

                    texts_dist.get(i).setStyle(getDistTextStyle(
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(0)),
                            PubDef.getPos84FromPosOnMap(m_proj, lineList.get(1))
                    ));
                }
            }
        }

        if (pointList.size() >= 3) {
            if (polygon != null) {
                //更新多边形
                MapPosVector polyList = new MapPosVector();
                for (MapPos pos : pointList) {
                    polyList.add(PubDef.getPosOnMapFrom84(m_proj, pos));
                }
                polygon.setPoses(polyList);
            }

            if (text_area != null) {
                //更新面积文字
                text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
                text_area.setText(getAreaTextStr(pointList));
            }

            if (m_delete_marker != null) {
                //更新面积删除按钮
                m_delete_marker.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            }

            if (texts_angle != null) {
                //更新角度文字
                for (int i = 0; i < texts_angle.size(); i++) {
                    MapPos pointLine1 = pointList.get(i);
                    MapPos pointLine2 = pointList.get((i + 1) % pointList.size());
                    MapPos pointLine3 = pointList.get((i + 2) % pointList.size());

                    EPSG4326 projection = new EPSG4326();

                    texts_angle.get(i).setPos(PubDef.getPosOnMapFrom84(m_proj,
                            getAngleTextPos84(projection, pointLine2, pointLine1, pointLine3)));
                    double angle = com.garralin.cloudquery_leader.app.Spatialcalculate.getAngleInDegree(projection, pointLine2,pointLine1, pointLine3);
                    DecimalFormat decimalFormat2=new DecimalFormat("##0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                    String angleStr = decimalFormat2.format(angle)+"°";
                    texts_angle.get(i).setText(angleStr);
                    double jiaodu = com.garralin.cloudquery_leader.app.Spatialcalculate.getOrientationInDegree(projection, pointLine2,pointLine1);
                    double jiaoju = (jiaodu + (angle/2))%360;
                    if(jiaoju > 345 || jiaoju <= 15){
                        angleTextStyleBuilder.setAnchorPointX(0);
                        angleTextStyleBuilder.setAnchorPointY(-1);
                    } else if(jiaoju <= 75){
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(-1);
                    } else if(jiaoju <= 105){
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(0);

                    } else if(jiaoju <= 165){
                        angleTextStyleBuilder.setAnchorPointX(-1);
                        angleTextStyleBuilder.setAnchorPointY(1);

                    }else   if(jiaoju <= 195){
                        angleTextStyleBuilder.setAnchorPointX(0);
                        angleTextStyleBuilder.setAnchorPointY(1);

                    }else   if(jiaoju <= 255){
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(1);

                    }else   if(jiaoju <= 285){
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(0);

                    }else{
                        angleTextStyleBuilder.setAnchorPointX(1);
                        angleTextStyleBuilder.setAnchorPointY(-1);
                    }
                    texts_angle.get(i).setStyle(angleTextStyleBuilder.buildStyle());

                }
            }

        }
    }

    private void updateAngle(int index, List<MapPos> posList,List<Text> texts_angle){
        if(posList == null || texts_angle == null || posList.size() <= index || texts_angle.size() <= index){
            return;
        }

        MapPos pointLine1 = posList.get(index);
        MapPos pointLine2 = posList.get((index + 1) % posList.size());
        MapPos pointLine3 = posList.get((index + 2) % posList.size());

        EPSG4326 projection = new EPSG4326();

        Text text = getAngleText(projection, pointLine2, pointLine1, pointLine3, index);

        text.setMetaDataElement("key_angle_index", texts_angle.get(index).getMetaDataElement("key_angle_index"));
        text.setMetaDataElement("key_polygon_id", texts_angle.get(index).getMetaDataElement("key_polygon_id"));

        m_vdsLine.remove(texts_angle.get(index));
        texts_angle.set(index, text);
        m_vdsLine.add(texts_angle.get(index));
    }

    private void updateCurrentAllPos(){
        updateAllPos(m_pointList,m_points, m_tps_point, m_lines,
                m_texts_dist, m_texts_angle, m_polygon, m_text_area, null);
    }

    private void updateLineAndDist(int index,boolean isFirst,List<MapPos> mapPosList,List<Line> lineList,List<Text> distTexts){
        if(mapPosList ==null || lineList == null || lineList.size() <=index){
            return;
        }

        MapPosVector lineList1 = lineList.get(index).getPoses();
        if (isFirst) {
            if (iv_adjust_len.isSelected()) {
                MapPos mapPos1 = lineList1.get(0);
                MapPos mapPos2 = lineList1.get(1);
                GeoPoint p1 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos1);
                GeoPoint p2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos2);
                float realDist1 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(p1,p2);
                GeoPoint p3 = PubDef.getGeoPointFromPosOnMap(m_proj, PubDef.getPosOnMapFrom84(m_proj, mapPosList.get(index)));
                float realDist2 = com.garralin.cloudquery_leader.app.Spatialcalculate.toMetersComplete(p3,p2);
                Log.i("haha", "updateLineAndDist: "+realDist1+", "+realDist2+", "+(realDist2-realDist1));
            }
            lineList1.set(0, PubDef.getPosOnMapFrom84(m_proj, mapPosList.get(index)));
        } else {
            lineList1.set(1, PubDef.getPosOnMapFrom84(m_proj, mapPosList.get((index + 1) % mapPosList.size())));
        }
        lineList.get(index).setPoses(lineList1);
        if (distTexts != null && distTexts.size() > index) {
            MapPos pos84 = getDistTextPos84(
                    PubDef.getPos84FromPosOnMap(m_proj, lineList1.get(0)),
                    PubDef.getPos84FromPosOnMap(m_proj, lineList1.get(1)));
            distTexts.get(index).setPos(PubDef.getPosOnMapFrom84(m_proj, pos84));

            distTexts.get(index).setText(getDistTextStr(
                    PubDef.getPos84FromPosOnMap(m_proj, lineList1.get(0)),
                    PubDef.getPos84FromPosOnMap(m_proj, lineList1.get(1))));
        }
    }

    private void updatePos(int pIndex, MapPos pMapPos) {
        double x = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pMapPos.getX()), pMapPos.getX());
        double y = StringUtil.getDouble(String.format(Locale.getDefault(), "%.7f", pMapPos.getY()), pMapPos.getY());
        MapPos pMapPos84 = new MapPos(x, y);

        isCover = false;
        isIllegal = false;

        List<Point> points = null;
        List<Line> lineList = null;
        List<Text> texts_dist = null;
        List<Text> texts_point = null;
        List<Text> texts_angle = null;
        List<MapPos> pointList = null;
        Billboard marker = null;
        Polygon polygon = null;
        Text text_area = null;

        if (POINTIN == POINT_IN_POLYGONS) {
            com.garralin.cloudquery_leader.app.GWMultiPolygon multiPolygon = polygons.get(polygonKey);
            pointList = multiPolygon.getPosList();
            points = multiPolygon.getPoints();
            lineList = multiPolygon.getLines();
            texts_dist = multiPolygon.getDistTexts();
            texts_angle = multiPolygon.getAngleTexts();
            polygon = multiPolygon.getPolygon();
            text_area = multiPolygon.getAreaTx();
            marker = multiPolygon.getDelelteMarker();
        } else {
            pointList = m_pointList;
            points = m_points;
            texts_point = m_tps_point;
            lineList = m_lines;
            texts_dist = m_texts_dist;
            texts_angle = m_texts_angle;
            polygon = m_polygon;
            text_area = m_text_area;
        }

        List<MapPos> posList = new ArrayList<>();
        for (int i = 0; i < pointList.size(); i++) {
            if (i == pIndex) {
                posList.add(pMapPos84);
            } else {
                posList.add(pointList.get(i));
            }
        }

        if (POINTIN == POINT_IN_POINTLIST || POINTIN == DEFAULT) {
            if (null != polygons && polygons.size() > 0) {
                //判断每个是否合法
                Iterator<Map.Entry<String, com.garralin.cloudquery_leader.app.GWMultiPolygon>> iterator = polygons.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, com.garralin.cloudquery_leader.app.GWMultiPolygon> next = iterator.next();
                    com.garralin.cloudquery_leader.app.GWMultiPolygon polygon1 = next.getValue();
                    isCover = !isUpdatePosLegal(pIndex, pMapPos84, polygon1, posList);
                    if (isCover) {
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
        } else if (POINTIN == POINT_IN_POLYGONS) {
            if (null != polygons) {
                if (polygons.size() > 1) {
                    for (Map.Entry<String, com.garralin.cloudquery_leader.app.GWMultiPolygon> temp : polygons.entrySet()) {
                        com.garralin.cloudquery_leader.app.GWMultiPolygon variable = temp.getValue();
                        if (!variable.equals(polygons.get(polygonKey))) {
                            isCover = !isUpdatePosLegal(pIndex, pMapPos84, variable, pointList);
                            if (isCover) {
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
                }

                isCover = !GeoCheckUtil.isLegal(m_pointList, posList);
                if (isCover) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形相交");
                        }
                    });
                    return;
                }

                isIllegal = !WyjzUtil.checkPolygonLegal(posList);
                if (isIllegal) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "绘制的多边形不合法");
                        }
                    });
                    isIllegal = true;
                    return;
                }
            }
        }

        pointList.set(pIndex, pMapPos84);
        points.get(pIndex).setPos(PubDef.getPosOnMapFrom84(m_proj, pMapPos84));

        if (CollectionUtil.isNotEmpty(texts_point)) {
            texts_point.get(pIndex).setPos(PubDef.getPosOnMapFrom84(m_proj, pMapPos84));
            //更新点样式
            texts_point.get(pIndex).setStyle(getTextPointStyle(pMapPos84));
        }

        if (pointList.size() >= 2) {
            boolean close = false;
            int index0 = 0;
            if (pointList.size() == 2) {
                if (pIndex == 0) {
                    close = true;
                }
            } else {
                updateLineAndDist(pIndex, true, pointList, lineList, texts_dist);
                close = false;
                index0 = (pIndex - 1 + pointList.size()) % pointList.size();
            }
            updateLineAndDist(index0, close, pointList, lineList, texts_dist);
        }
        if (pointList.size() >= 3) {
            MapPosVector mapPVector = new MapPosVector();
            for (MapPos pos : pointList) {
                MapPos pTempPos = PubDef.getPosOnMapFrom84(m_proj, pos);
                mapPVector.add(pTempPos);
            }
            polygon.setPoses(mapPVector);

            text_area.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            text_area.setText(getAreaTextStr(pointList));
            if (marker != null) {
                marker.setPos(PubDef.getPosOnMapFrom84(m_proj, getAreaTextPos(pointList)));
            }

            if (CollectionUtil.isNotEmpty(texts_angle)) {
                updateAngle((pIndex - 2 + pointList.size()) % pointList.size(), pointList, texts_angle);
                updateAngle((pIndex - 1 + pointList.size()) % pointList.size(), pointList, texts_angle);
                updateAngle(pIndex, pointList, texts_angle);
            }
        }

        mMapView.invalidate();
    }

    private void zoomToBound(List<MapPos> pPointList) {
        ArrayList<GeoPoint> geop = new ArrayList<>();
        for (int i = 0; i < pPointList.size(); i++) {
            geop.add(PubDef.MapPos84ToGeoPoint(pPointList.get(i)));
        }

        MapBounds bd = MapUtil.getMapBounds(m_proj, geop);
        ScreenPos sp1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos sp2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 90));//减去底部高度
        ScreenBounds sb = new ScreenBounds(sp1, sp2);
        mMapView.moveToFitBounds(bd, sb, false, 0.0f);
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, mPlotAreaLayout)) {
            if (mPlotAreaLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mPlotAreaLayout, lp);
        } else {
            mPlotAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hiddenLayout() {
        if (mPlotAreaLayout != null) {
            mPlotAreaLayout.setVisibility(View.GONE);
        }

        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
        }

        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
        super.backBtnClick();

        if (mUiMgr.getUIMgrList().size() == 0) {
            return;
        } else {
            List<BaseUIMgr> uiMgrList = mUiMgr.getUIMgrList();
            BaseUIMgr baseUIMgr = uiMgrList.get(uiMgrList.size() - 1);
            if (baseUIMgr instanceof SnapDetailMgr) {
                ((SnapDetailMgr) baseUIMgr).focusAndZoomToGallery();
            } else if (baseUIMgr instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetailMgr().focusAndZoomToShapeWithoutMedia();
            }

        }
    }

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

        m_pointList = null;
        m_points = null;
        m_lines = null;
        m_texts_dist = null;
        m_tps_point = null;
        m_texts_angle = null;
        m_polygon = null;
        m_text_area = null;
        centerMarker = null;
        centerPos = null;
        iv_adjust_point.setSelected(false);
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos = null;
        POINTIN = DEFAULT;

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }

        if (m_layerLine != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerLine);
            m_layerLine = null;
            m_vdsLine = null;
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        if (m_layerCenter != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerCenter);
            m_layerCenter = null;
            m_vdsCenter = null;
        }

        if (polygons != null) {
            polygons.clear();
        }

        ((MainActivity) mContext).getMapView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        if (signResultReciver != null) {
            mContext.unregisterReceiver(signResultReciver);
            signResultReciver = null;
        }
        infoPop = null;
    }

    @Override
    protected boolean isVisible() {
        return mPlotAreaLayout != null && mPlotAreaLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void getAudioPermission(int typetype) {
        QuestionPicSourceDialog dlg = new QuestionPicSourceDialog(mContext, 0);
        dlg.setOnPicSourceDialogListener(new QuestionPicSourceDialog.OnPicSourceClickListener() {
            @Override
            public void takepic(int button) {
                takeCamera(typetype);
                dlg.dismiss();
            }

            @Override
            public void choose(int button) {
                select();
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    @Override
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    @Override
    public void select() {
        Intent intent = new Intent(mContext, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        ((MainActivity) mContext).startActivityForResult(intent, 1112);
    }

    @Override
    public void pickPhoto(ArrayList<String> photoList) {
        if (photoList != null && photoList.size() > 0) {
            String path = SurveyApp.CONFIG_TASK_PATH + File.separator + "media" + File.separator + tuBanKeyValue.get("f_id");
            for (String photo : photoList) {
                File photof = new File(photo);
                if (!photof.exists()) {
                    continue;
                }
                if (!new File(path).exists()) {
                    new File(path).mkdirs();
                }
                String photoPath = path + File.separator + photof.getName();
                File newPhoto = new File(photoPath);
                if (!newPhoto.exists()) {
                    try {
                        newPhoto.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FileUtil.copyFile(photo, photoPath);
                }

                // Recompresses once at quality 40 if the file is at least 10 MB (10 * 1024
                // * 1024 = 10485760 bytes).
                if (newPhoto.length() >= 10 * 1024 * 1024) {
                    ImgCompressUtil.qualityCompress(BitmapFactory.decodeFile(photoPath), newPhoto, 40);
                }

                Media mediaVo = new Media();
                mediaVo.setId(UUID.randomUUID().toString());
                mediaVo.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));
                mediaVo.setLocalPath(photoPath);
                mediaVo.setTime(String.valueOf(System.currentTimeMillis()));
                mediaVo.setType(Media.TYPE_PHOTO);
                mediaVo.setServerpath(String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                        ((SurveyApp) mContext.getApplicationContext()).getUserID(), tuBanKeyValue.get("f_id"), mediaVo.getTime(), mediaVo.getType(), mediaVo.getId(), "jpg"));
                if (who == 0) {
                    mediaVo.setTypeType(202);
                } else {
                    mediaVo.setTypeType(203);
                }

                dataManager.insertMedia(mediaVo, strErr);
            }
        }

        if (infoPop != null) {
            String[] args;
            if (who == 0) {
                args = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(202)};
            } else {
                args = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(203)};
            }

            List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args, "order by f_time desc", null, strErr);
            if (CollectionUtil.isNotEmpty(medias)) {
                infoPop.setMedias(who, medias);
            }
        }
    }

    @Override
    public void deleteMedia(Media data) {
        if (data != null) {
            dataManager.deleteMedia("f_id = ? and f_galleryid = ?", new String[]{data.getId(), tuBanKeyValue.get("f_id")});

            if (infoPop != null) {
                String[] args;
                if (who == 0) {
                    args = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(202)};
                } else {
                    args = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(203)};
                }

                List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args, "order by f_time desc", null, strErr);
                if (medias == null) {
                    medias = new ArrayList<>();
                }
                infoPop.setMedias(who, medias);
            }
        }
    }

    @Override
    public void changeMedia(Media data) {
        if (data != null) {
            dataManager.updateMediaTypetype(data.getTypeType(), " f_id = ? ", new String[]{data.getId()});

            if (infoPop != null) {

                String[] args0;
                args0 = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(202)};
                List<Media> mediasA = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args0, "order by f_time desc", null, strErr);
                if (mediasA == null) {
                    mediasA = new ArrayList<>();
                }
                infoPop.setMedias(0, mediasA);

                String[] args1;
                args1 = new String[]{tuBanKeyValue.get("f_id"), String.valueOf(203)};
                List<Media> mediasB = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args1, "order by f_time desc", null, strErr);
                if (mediasB == null) {
                    mediasB = new ArrayList<>();
                }
                infoPop.setMedias(1, mediasB);
            }
        }
    }

    @Override
    public void setData(ConfigTaskTuban configTaskTuban){
        isShape1=false;
        this.configTaskTuban = configTaskTuban;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH+File.separator+configTaskTuban.getTaskFields().get(0).f_tablename+".db",configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField fieldValue : configTaskTuban.getTaskFields()) {
            if (fieldValue.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) fieldValue.getValue());
            } else if (fieldValue.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) fieldValue.getValue());
            }else if (fieldValue.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) fieldValue.getValue());
            } else if (fieldValue.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", fieldValue.getValue() + "");
            }

        }

        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);

        initGeometryStyle();
        initLayer();
        ToolView.setVisibility(View.GONE);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        iv_map_pan.setSelected(canPanMap);

        initPlotConfig();
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos= null;

        isGoneTipView = false;
        isGoneTipView2 = false;
    }

    @Override
    public void setData(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isShape1,int areaUnit, int needStep,boolean hasZs) {
        this.isShape1=isShape1;
        this.taskInfo=taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.areaUnit = areaUnit;
        this.needStep = needStep;
        this.hasZs=hasZs;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, SurveyApp.CONFIG_TASK_PATH+File.separator+configTaskTuban.getTaskFields().get(0).f_tablename+".db",configTaskTuban.getTaskFields().get(0).f_tablename, configTaskTuban.getTaskFields());
        tuBanKeyValue.clear();
        for (TaskField fieldValue : configTaskTuban.getTaskFields()) {
            if (fieldValue.f_fieldname.equals("f_id")) {
                tuBanKeyValue.put("f_id", (String) fieldValue.getValue());
            } else if (fieldValue.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", (String) fieldValue.getValue());
            }else if (fieldValue.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", (String) fieldValue.getValue());
            } else if (fieldValue.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", fieldValue.getValue() + "");
            } else if (fieldValue.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", fieldValue.getValue() + "");
            } else if (fieldValue.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", fieldValue.getValue() + "");
            } else if (fieldValue.f_fieldname.equals("f_zdkzxx")) {
                tuBanKeyValue.put("f_zdkzxx", String.valueOf(fieldValue.getValue()));
            }

        }

        plotAreaOperate.setVisibility(View.GONE);
        new_plot_point_center_iv.setVisibility(View.VISIBLE);
        ToolView.setVisibility(View.GONE);
        iv_adjust_point.setSelected(false);
        iv_adjust_len.setSelected(false);
        iv_adjust_angle.setSelected(false);
        iv_adjust_whole.setSelected(false);
        iv_rotate_whole.setSelected(false);

        iv_map_pan.setSelected(canPanMap);

        initPlotConfig();
        initGeometryStyle();
        initLayer();
        selectPosIndex = -1;
        selectPoint = null;
        selectMapPos= null;
        isGoneTipView = false;
        isGoneTipView2 = false;
        locate();
        step = 1;
        refreshStepView();
    }

    public AlertDialog showDialog(final onCheckListener onCheckListener){


        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(R.layout.plot_area_tip_dialog_layout)
                .create();
        dialog.show();
        final TextView contentTv = dialog.findViewById(R.id.content_tv);
        final TextView okTv = dialog.findViewById(R.id.ok_tv);
        final TextView resetWriteTv = dialog.findViewById(R.id.reset_write_tv);
        contentTv.setText("您勾绘的范围距拍照点已超过"+1+"公里");

        okTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null){
                    onCheckListener.onOk();
                    dialog.dismiss();
                }

            }
        });

        resetWriteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onCheckListener != null){
                    onCheckListener.onReWrite();
                    dialog.dismiss();
                }
            }
        });
        return  dialog;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);

        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10),DensityUtil.dip2px(mContext,60)));
    }

    @Override
    public void showLayoutFromStack() {

        addLayout();
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, true, false, false, false);
        if (m_layerPoint!=null){
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }
        if (m_layerLine!=null){
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerLine);
        }
        if (m_layerPolygon!=null){
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerCenter!=null){
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerCenter);
        }

        if (mCenterPos!=null){
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }


        ((MainActivity) mContext).hideLocAreaBtn();
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10),DensityUtil.dip2px(mContext,60)));
    }

    @Override
    public void takeMediaFinish() {
        if (infoPop!=null){
            String[] whereArgs = {tuBanKeyValue.get("f_id"), who == 0 ? String.valueOf(202) : String.valueOf(203)};
            List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", whereArgs, "order by f_time desc", null, strErr);
            if (CollectionUtil.isNotEmpty(medias)){
                infoPop.setMedias(who,medias);
            }
        }
    }

    @Override
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }
}
