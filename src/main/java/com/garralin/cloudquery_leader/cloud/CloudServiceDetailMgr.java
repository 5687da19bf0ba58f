/*
 * Shows one cloud-query result on the main map screen: a picture panel, a pager of per-analysis
 * tables, a bottom bar of related-query states, and the query area drawn as map overlays. setData
 * runs after showLayout. It loads the service, builds analyzeTypeList from its exchange string and
 * the database, draws the overlay and selects the first analysis. The strip, pager, grid popup and
 * a broadcast then move that selection through refreshCloudDetail. Server and file work runs on
 * ThreadUtil or RxJava workers and reports back on the UI thread or through mHandler message codes
 * 1 to 4, with failure text gathered in the shared strErr buffer. showLayout rebuilds the UI,
 * layers and receivers from scratch; hiddenLayout detaches the layers and saves the map view that
 * showLayoutFromStack restores; destroyLayout releases everything.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.ComonCloudDetailTableRecyAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import uk.co.senab.photoview.PhotoView;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.UUID;
import android.graphics.Bitmap;
import android.widget.Toast;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;
import java.io.FileOutputStream;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import java.util.HashMap;
import java.util.Map;
import android.app.Activity;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import android.net.Uri;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import android.os.Looper;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.util.JtsUtil;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTWriter;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import io.reactivex.disposables.Disposable;
import com.garralin.cloudquery_leader.util.ImageUtil;
import android.content.ComponentName;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import android.graphics.Color;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.mobile.renderers.RendererCaptureListener;
import java.util.Timer;
import java.util.TimerTask;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanNewDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import java.util.Collections;
import java.util.Comparator;

/**
 * Screen manager on BaseUIMgr's stack of screens. It keeps the shown service in mBasicCloudService
 * and all services sharing its request id in mCloudServiceRoot. It also keeps one entry per
 * analysis in analyzeTypeList, which the strip, pager and grid popup all index with
 * selAnalyzeTypeIndex. The view is re-inflated on every showLayout, so view fields refer to the
 * current inflation only after addLayout has run initUI.
 */
public class CloudServiceDetailMgr extends BaseUIMgr {
    private static final int Create_Success = 1;
    private static final int Create_Fail = 2;
    /**
     * mHandler matches msg.what against the literals 3 and 4, which have the same values as
     * SERVER_GET_TEMPORAL and REQUEST_ADV_CLOUD_NEW. vipQuery sends 3 and newAddAdvCloudInfo sends
     * 4.
     */
    private static final int REQUEST_ADV_CLOUD_NEW = 4;//开启的请求新的综合查询数据的线程标识
    private static final int SERVER_GET_TEMPORAL = 3;//获取高级查询期数
    private static final int TAKE_MEDIO=10003;
    /**
     * Whenever the selected analysis type changes, the newly selected entry's mjSortType is put
     * back to this value before the table is refreshed. An ascending sort chosen on one page is
     * therefore gone when that page is selected again.
     */
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;
    // 定位点符号大小
    private final float mPointSize = 18;
    /**
     * Values of selAnalyzeModelIndex, which is also the SegmentControl index. 0 and 1 make showPic
     * pick the image with that imageType, and -2 runs showHDImage. Any other index, 2 for the
     * online map, hides the picture area so the map behind shows. showLink and createScreenCapture
     * use a live map capture only for index 2.
     */
    public static final int ANALYZE_MODEL_JT_INDEX = 0;
    public static final int ANALYZE_MODEL_THEMATIC_MAP_INDEX = 1;
    public static final int ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;
    private static final int ANALYZE_MODEL_IMG_INDEX = -2;
    // 初始化分析模型选择下标
    private static final int INIT_ANALYZETYPE_SELINDEX = 0;
    CommonAdapter adapter;
    /**
     * Holds the subscription made by newQuickSnap. showLayout creates a new container when this
     * one is null or already disposed. destroyLayout disposes it, which also cancels a pending
     * gallery-name lookup.
     */
    private CompositeDisposable compositeDisposable;
    // 布局父view。
    private ViewGroup tableView, cloudServiceDetailLayout, titleView;
    /**
     * showPic and refreshPic draw into photoview_layer, and showHDImage and refreshPic draw into
     * photoview_image. Each of these methods leaves at most one of the two VISIBLE.
     */
    private PhotoView photoview_layer;
    // 拍照
    private View photo_frame;
    private View map_cloud_detail_pic_content;
    private PhotoView photoview_image;
    /**
     * view_empty is the placeholder shown when the selected analysis has no picture. view_long
     * takes its place when the service is flagged isLongPolygon, with text that depends on the
     * picture type.
     */
    private LinearLayout view_empty, view_long;
    private RelativeLayout captureView;
    private LinearLayout ll_cloud_detail_table_total;
    /**
     * renameView is inflated once by showRenameView, and popView is inflated on every share tap.
     * view_analyze_type is the analysis-type strip; its height enters the map-area math and its
     * drawing is part of share images.
     */
    private View renameView, shareView, view_analyze_type, popView;
    /**
     * tableAdapter drives the ViewPager with one page per analysis, cloudTypeOpenAdapter feeds the
     * grid popup, and analyseAdapter feeds the horizontal strip. All three were given
     * analyzeTypeList.
     */
    private ComonCloudDetailTableRecyAdapter tableAdapter;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    //返回键
    private View backView;
    // 底部操作栏。
    private View bottom_oper_view;
    private View cloud_detail_total_below_line;
    /**
     * A state view appears when a sibling service of its kind is running (state 0) or finished
     * (state 1). Tapping it opens the finished sibling's result.
     */
    private View ll_base_querystate;
    private View ll_special_querystate;
    private View ll_temporal_querystate;
    /**
     * ll_vip_querystate is the advanced-query state view, and ll_vip_queryother starts vipQuery.
     * ll_vip_twobtn is the container that refreshHighQueryView swaps with ll_adv_query_btn.
     */
    private LinearLayout ll_vip_querystate, ll_vip_queryother;
    private LinearLayout ll_vip_twobtn;
    private TextView cloud_detail_empty_text, cloud_detail_long_text;
    /**
     * Share context set by setData. mShareId and mChatMsgId identify the shared query and its chat
     * message. When mCanAccept or mCanCancel is true the screen is in share mode: btn_share_oper
     * accepts or cancels, and editing, charting and sharing are hidden.
     */
    private String mShareId;
    private String mChatMsgId;
    private String mGalleryName;
    private boolean mCanAccept = false;
    private boolean mCanCancel = false;
    // 隐藏界面时记录的地图中心点及缩放级别
    private MapPos mCenterPos;
    // 当前地图级别
    private float mZoomLevel;
    // 编辑。
    private ImageView iv_edit;
    private ImageView iv_locate,iv_focus;
    // 导航。
    private ImageView iv_nav;
    // 分析
    private ImageView iv_cloud_analyse;
    private ImageView iv_gallery;
    /**
     * Icons and labels for the related-query kinds. refreshNationBottomCloudBtn and
     * refreshSjBottomCloudBtn rewrite them from each sibling service's state.
     */
    private ImageView iv_base_query, iv_special_query,
            iv_high_query, iv_temporal_query;
    private TextView tv_base_query_two, tv_special_query_two,
            tv_high_query_two, tv_temporal_query_two;
    /**
     * Each request button calls reQuery with a tag whose provincial or national form depends on
     * mIsShowSj. The special-topic button always uses "专题".
     */
    private LinearLayout ll_base_query_btn;
    private LinearLayout ll_special_query_btn;
    private LinearLayout ll_temporal_query_btn;
    private LinearLayout ll_adv_query_btn;
    /**
     * Label of the national/provincial switch; refreshCloudDetail sets its text from the shown
     * service's tag.
     */
    private TextView title_cloud_detail_switch_tv;
    /**
     * tv_source shows the selected analysis's data source. tv_cloud_num shows the query number,
     * and its text also names the archive PDF in downloadCloudPdf.
     */
    private TextView tv_source, tv_cloud_num;
    /**
     * tv_cloud_type shows the query kind or a number label. tv_cloud_type_choose replaces the
     * analysis strip while the grid popup is open.
     */
    private TextView tv_cloud_type, tv_cloud_type_choose;
    /**
     * Opens SnapToTaskMgr. setData sets it GONE in every mode.
     */
    private ImageView task_2_task;
    private ImageView iv_cloud_type_open;
    //显示切换
    private View title_cloud_detail_switch;
    //list更多详情图标在recyclerview最右侧
    private ImageView iv_table_top_right;
    //分析类型选择
    private RecyclerView recycleView_analyze_type;
    // 表格头文字标识控件。
    private TextView tv_table_top_left, tv_table_top_right, tv_table_result, tv_table_mj_cal, tv_table_mj_draw, tv_table_top_mid;
    private View table_top_right;
    // 表格上方分割线View。
    private View table_top_divider_first, table_top_divider_second;
    // 表格详情VIEW。
    private ListView lv_table_detail;
    /**
     * One table page per analyzeTypeList entry. refreshCloudDetail keeps the current page equal to
     * selAnalyzeTypeIndex, and a settled swipe changes the selection through onPageScrolled.
     */
    private ViewPager detailViewPager;
    /**
     * The service on screen, set by setData. The overlay, title, total area, HD image and most
     * actions read it, so setData must run before any of them.
     */
    private CloudService mBasicCloudService;
    /**
     * Normal, Wy or Gallery. It decides how refreshCloudDetail and refreshNameTv fill the title
     * and whether a rename is broadcast.
     */
    private CloudMod mCloudMod;
    /**
     * All services sharing one request id. refreshCloudServiceRoot reloads it in place, and it
     * drives the bottom buttons. Many click handlers iterate it, so the second setData overload
     * must have stored it first.
     */
    private CloudServiceRoot mCloudServiceRoot;
    /**
     * Registered in initBroadcast and unregistered in unregistBroadcast. The two receivers
     * declared after this one exist only when mIsNeedVipQuery was true at registration.
     */
    private AnalyzeTypeChangeBroadcastReceiver mAnalyzeTypeChangeBroadcastReceiver;
    private NewCloudResultBroadcast mNewCloudResultBroadcast;
    private NewVipCloudQueryBroadcastReceiver mNewVipCloudQueryBroadcastReceiver;
    /**
     * Index into analyzeTypeList of the selected analysis. The strip, pager, grid popup and
     * broadcast receiver all change it, and each expects it to stay below analyzeTypeList.size().
     */
    private int selAnalyzeTypeIndex;
    /**
     * The value selAnalyzeModelIndex returns to on every analysis-type change and on
     * destroyLayout. Nothing in this class assigns it, so it holds 0 and a type change always
     * comes back to picture type 0.
     */
    private int initAnalyzeModelIndex;
    /**
     * Current picture mode, one of the ANALYZE_MODEL values. preAnalyzeModelIndex keeps the
     * previous mode and is set to -1 whenever the type changes.
     */
    private int selAnalyzeModelIndex;
    private int preAnalyzeModelIndex = -1;
    /**
     * Set by refreshPic: selPicIndex is 0 or 1 for the visible picture and -1 for none.
     * hasLayerPic and hasImagePic record which pictures were decoded.
     */
    private int selPicIndex;
    private boolean hasLayerPic, hasImagePic;
    /**
     * Raw picture bytes read by refreshPic. Index 0 is the layer picture and index 1 the image
     * picture; index 1 is used only when the list has exactly two entries.
     */
    private List<byte[]> picBytes = new ArrayList<>();
    /**
     * One entry per analysis of mBasicCloudService, sorted by item order. This same list object
     * went to the adapters' constructors, so setData clears and refills it in place and then
     * notifies them.
     */
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();
    /**
     * Filled by setXcLocAndImg and setXcUnique; this class stores and logs them.
     */
    protected String dataid_xc, unique_xc, img_Location_xc, img_localpath_xc;
    //地图图表切换
    private SegmentControl map_cloud_detail_segcontrol;
    /**
     * One progress dialog shared by every long operation. initClick creates it, and each operation
     * recreates it when null. An operation sets a message or title, shows the dialog before the
     * work starts and dismisses it on the UI thread when the work reports back.
     */
    private ProgressDialog mProgressDialog;
    /**
     * popupShareWindow and the grid popupWindow are rebuilt on every use. popupWindowRename is
     * built once and reused, and popupWindowChoose holds the multi-select analysis dialog.
     */
    PopupWindow popupShareWindow;
    private PopupWindow popupWindow, popupWindowRename, popupWindowChoose;
    private EditText et_edit;
    private TextView tvTotalAreas;
    private Button btn_share_oper, btn_tochart;//分享功能按钮
    /**
     * Last seen height of photo_frame. The layout listener compares against it, so the frame
     * background is rebuilt only when the height changes. destroyLayout resets it to 0, so the
     * next build draws the frame again.
     */
    private int mPrePhotoFrameHeight = 0;
    /**
     * True when the shown service's tag contains "省级基础", "省级高级" or "省级时序". It chooses the
     * provincial tag set for the bottom buttons, the switch action and the request tags.
     */
    private boolean mIsShowSj = false;
    /**
     * Taken from the application on the first locate call and kept after that.
     */
    private MyLocationOverlay myLocationOverlay;
    /**
     * Projection and vector layers created by initLayer: the polygon layer holds the query shape
     * and the point layer the centre marker. Every element carries a "cloud" metadata entry
     * holding the service id. destroyLayout removes and nulls the layers, while hiddenLayout only
     * detaches them.
     */
    private Projection mProj = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerPoint = null;
    /**
     * initUI sets this to true just before initBroadcast, so the receivers for "vip.cloud.add" and
     * "new.cloud.result" are registered on every build.
     */
    private boolean mIsNeedVipQuery;
    /**
     * Set by AnalyzeTypeChangeBroadcastReceiver when the selection changed while the screen was
     * hidden; showLayoutFromStack applies the change and clears it.
     */
    private boolean mIsAnalyzeTypeChange = false;
    //是否有vipquery的新查询
    private boolean mHasNewVipQuery = false;
    /**
     * Set by NewCloudResultBroadcast when a new result concerns this request. The receiver clears
     * it after refreshCloudServiceRoot when the screen is visible; otherwise showLayoutFromStack
     * clears it.
     */
    private boolean mIsVipStateChange = false;

    /**
     * Handles "vip.cloud.add", which this class itself sends after storing a new advanced query.
     * While the screen is visible it calls refreshHighQuery at once; otherwise mHasNewVipQuery
     * stays set for showLayoutFromStack.
     */
    private class NewVipCloudQueryBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            mHasNewVipQuery = true;
            if(isVisible()){
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    }

    /**
     * Estimated query time summed by newAddAdvCloudInfo from CloudUtil.getQueryTime. It is reset
     * to 0 when that request starts and again in destroyLayout.
     */
    private int mNeedQueryTime = 0;
    /**
     * Filled by vipQuery on a worker thread and read by handler case 3, which passes
     * remoteTemporals and landTemporals to the advanced query screen.
     */
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> farmTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> planTemporals = new ArrayList<>();
    /**
     * When true, newAddAdvCloudInfo adds one advanced item built from three fixed names and adds
     * getQueryTime(4) once to the estimate.
     */
    private boolean mNeedAdvJbntbh = true;

    /**
     * Error buffer shared by database and server calls on the UI thread and on workers; failure
     * toasts show its text. showLink and saveScreenBitmap clear it before use.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Receives the link text from uploadShareCloud; handler case 1 appends it to the share
     * message.
     */
    private StringBuffer strHtml = new StringBuffer();

    /**
     * Result of the last worker call sequence, read by handler cases 3 and 4. Several workers
     * write it, so a reader sees only the most recent writer's value.
     */
    private boolean m_bResult = false;
	/**
	 * acceptCloud clears this buffer and then collects per-service failures in it. A non-empty
	 * buffer produces a toast and stops before afterAcceptShare.
	 */
	private StringBuffer cloudErr = new StringBuffer();

    /**
     * Rebuilds the frame background when photo_frame's height changes while the screen is visible.
     * Example: a first pass at height 0 equals the stored 0, so nothing happens; a later pass at
     * 640 differs, so mPrePhotoFrameHeight becomes 640 and setPhotoFrame draws a 640-pixel-tall
     * frame. initUI and showLayoutFromStack register it, and hiddenLayout and destroyLayout remove
     * it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            int currentPhotoFrameHeight = photo_frame.getHeight();
            Log.i("haha", "onGlobalLayout: " + currentPhotoFrameHeight + ", " + mPrePhotoFrameHeight);
            if (isVisible() && currentPhotoFrameHeight != mPrePhotoFrameHeight) {
                Log.i("haha", "height changed ");
                mPrePhotoFrameHeight = currentPhotoFrameHeight;
                setPhotoFrame();
            }
        }
    };

    /**
     * Time at which showLink started link creation; timeout_Runnable measures elapsed time from
     * it.
     */
    private long startTime = 0L;

    // 生成链接超过10秒即判定为超时，否则每秒检查一次
    Runnable timeout_Runnable = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() - startTime > 10000L) {
                strErr.append("\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\uff01");
                mHandler.sendEmptyMessage(2);
                return;
            }
            mHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Message codes: 1 link created, 2 link failed, 3 temporal lists fetched, 4 new advanced query
     * sent. The no-argument Handler constructor binds it to the looper of the thread that builds
     * this manager, and the cases that touch views assume that thread is the UI thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 1) {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                // The share text is a fixed prefix from the literal followed by the link text in
                // strHtml; it goes to the system share chooser.
                String text = "\u6211\u53d1\u8d77\u4e86\u4e00\u6b21\u667a\u80fd\u4e91\u67e5\u8be2\uff0c\u56fe\u8868\u6e05\u6670\uff0c\u8fd8\u6709\u622a\u56fe\uff01\u590d\u5236\u6574\u6bb5\u4fe1\u606f\uff0c\u6253\u5f00\u3010\u667a\u80fd\u7ba1\u7406\u3011\u770b\u7ed3\u679c\u3002\u8fd8\u6ca1\u5b89\u88c5\u667a\u80fd\u7ba1\u7406\uff1f\u70b9\u6b64\u67e5\u770b\u622a\u56fe\u6216\u4e0b\u8f7dApp\uff0c"
                        + strHtml.toString();
                shareLink(text);
            } else if (what == 2) {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "\u94fe\u63a5\u751f\u6210\u5931\u8d25\uff01--" + strErr.toString());
            } else if (what == 3) {
                mProgressDialog.dismiss();
                if (m_bResult) {
                    hiddenLayout();
                    mUiMgr.getCloudAdvQueryMgr().showLayout();
                    mUiMgr.getCloudAdvQueryMgr().setData(mBasicCloudService, mCloudMod, remoteTemporals, landTemporals);
                    return;
                }
                ToastUtil.showMsg(mContext, "\u6570\u636e\u521d\u59cb\u5316\u5931\u8d25\uff1a" + strErr);
            } else if (what == 4) {
                mProgressDialog.dismiss();
                if (m_bResult) {
                    final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    // 3.5秒后自动关闭提示框
                    Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            dialog.dismiss();
                        }
                    });
                    CloudService cloudService = (CloudService) msg.obj;
                    // State 0 is the running state, the value the bottom buttons show as in
                    // progress.
                    cloudService.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---" + String.valueOf(strErr));
                    }
                    mContext.sendBroadcast(new Intent("vip.cloud.add"));
                    return;
                }
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "\u53d1\u9001\u8bf7\u6c42\u5931\u8d25\uff1a" + String.valueOf(strErr), 4000L);
            }
        }
    };

    List<ArchiveTemplateBean> beanList = new ArrayList<>();

    public CloudServiceDetailMgr(Context context, ViewGroup parent,
                                 UIManager uiManager) {
        super(context, parent, uiManager);
    }

	/**
	 * Accepts a shared query. The id, online login and network are checked on the UI thread; then
	 * a worker accepts the share on the server, stores every returned service and downloads its
	 * result. Failures are collected in cloudErr, and only a run with no failures reaches
	 * afterAcceptShare, which marks the chat message accepted.
	 */
	private void acceptCloud(String shareId, String msgId) {
		if (TextUtils.isEmpty(shareId)) {
			ToastUtil.showMsg(mContext, "云查询分享id为空");
			return;
		}
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		// Creates the shared dialog only if initClick has not done so already.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();

		final List<CloudService> cloudServices = new ArrayList<CloudService>();
		// Filled by the server call on the worker and read afterwards by the UI runnables; no
		// other thread writes it.
		ThreadUtil.runOnSubThreadC(new Runnable() {

			@Override
			public void run() {
				// 接收分享
				boolean isAccept = false;
				// A chat type of 2 for mChatMsgId sends the accept through the work-group call;
				// any other type uses the direct call. Both fill cloudServices and strErr.
				if (ChatDbManager.getInstance(mContext).getChatTypeByMsgId(
						mChatMsgId, new StringBuffer()) == 2) {
					isAccept = mApp.getSurveyLogic()
							.acceptShareCloudInWorkGroup(shareId,
									cloudServices, strErr);
				} else {
					isAccept = mApp.getSurveyLogic().acceptShareCloud(shareId,
							cloudServices, strErr);
				}
				// A returned service without id or requestId fails the whole accept, since the
				// file paths below use the id and afterAcceptShare uses the requestId.
				boolean isHasIncompleteInfo = false;
				for (CloudService cloudService : cloudServices) {
					if (TextUtils.isEmpty(cloudService.id)
							|| TextUtils.isEmpty(cloudService.requestId)) {
						isHasIncompleteInfo = true;
					}

				}
				// Three failures share one message: the call failed, nothing came back, or an
				// entry was incomplete. If the server text contains "分享已被取消", the chat message is
				// also marked cancelled.
				if (!isAccept || cloudServices.size() == 0 || isHasIncompleteInfo) {
					Runnable runnable = new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							ToastUtil.showMsg(mContext, "接收分享失败：" + strErr.toString());
							if (strErr.toString().contains("分享已被取消")) {
								afterCancelShare(msgId);
							}
						}
					};
					ThreadUtil.runOnUiThread(runnable);
					return;
				}
				cloudErr.setLength(0);

				for (CloudService cloud : cloudServices) {
					// Before the insert, type is forced to 2 (the polygon case in
					// addCloudOverlay), state to 0 and isPreview to false.
					cloud.type = 2;
					cloud.state = 0;
					cloud.isPreview = false;
					// 添加入库
					if (!CloudDbManager
							.getInstance(mContext)
							.addNewCloudToDb(cloud, strErr)) {
						// A failed insert skips this service's download but the loop goes on, so
						// one bad entry does not stop the others.
						cloudErr.append("数据加载失败：").append(strErr);
						continue;
					}
					// 是分析云查询，则本地下载云概查的pdf到本地
					if (cloud.typeMark == 1) {
						// 加载云分析的pdf显示在图上
						String showMapPdfPath = SurveyApp.USER_PATH
								+ File.separator + "cloud" + File.separator
								+ "pdf" + File.separator + cloud.requestId
								+ File.separator + cloud.id + File.separator;
						// Analysis results (typeMark 1) arrive as PDFs saved under
						// USER_PATH/cloud/pdf/<requestId>/<id>/.
						String bh;
						// The file name gets "NO." when bh is numeric and below the last analysis
						// number plus 2. Example: with last number 7, bh "8" gives "NO.8" because
						// 8 < 9, while bh "12" stays "12". The name is then bh + tag + "p.pdf".
						if (StringUtil.isNumeric(cloud.bh)
								&& Integer.valueOf(cloud.bh) < CloudDbManager
										.getInstance(
												mContext.getApplicationContext())
										.getLastAnalyseBh(strErr) + 2) {
							bh = "NO." + cloud.bh;
						} else {
							bh = cloud.bh;
						}
						String imgName = bh + cloud.tag + "p.pdf";//云分析添加图片后缀p
						// The else-if below assigns cloud.pdfPath inside its condition, so the
						// existence check and the later size and state updates all use the same
						// path.
						if (!mApp
								.getSurveyLogic()
								.downloadCloudAnalysePdf(
										showMapPdfPath,
										imgName,
										1,
										cloud.fromId, cloud.tag, strErr)) {
							cloudErr.append("数据下载失败：").append(strErr);
						} else if (!FileUtil
								.isFileExist(cloud.pdfPath = showMapPdfPath
										+ imgName)) {
							cloudErr.append("数据下载失败：").append(strErr);
						} else {
							// An empty file marks the analysis failed (state 3). A file with
							// content and a non-empty path marks it finished (state 1), and
							// updateCloudAnalyze saves the path.
							long len = 0;
							try {
								len = FileUtil.getFileSize(cloud.pdfPath);
							} catch (IOException e) {
								cloudErr.append("数据读取失败：").append(strErr);
								continue;
							}
							if (len == 0) {
								cloud.state = 3;
								Log.e("haha", " 获取到的pdf文件大小为0");
								if (!CloudDbManager
										.getInstance(mContext)
										.updateCloudAnalyzeState(cloud, strErr)) {
									Log.e("haha", "run: " + strErr);
								}
								cloudErr.append("云分析失败：").append(strErr);
								continue;
							}
							if (!TextUtils.isEmpty(StringUtil.getString(
									cloud.pdfPath, "null", ""))) {
								cloud.state = 1;
								if (!CloudDbManager
										.getInstance(mContext)
										.updateCloudAnalyze(cloud, strErr)) {
									Log.e("haha", "run: " + strErr);
								}
							} else {
								cloud.state = 3;
								if (!CloudDbManager
										.getInstance(mContext)
										.updateCloudAnalyzeState(cloud, strErr)) {
									Log.e("haha", "run: " + strErr);
								}
								cloudErr.append("云分析失败：").append(strErr);
							}
						}
					} else {
						// Ordinary results arrive as a database file. The url is fetched when it
						// is empty or the text "null"; the file is downloaded to
						// CLOUD_TEMP_PATH/<id>.db, checked for existence and size, and imported.
						// isSuccess gates each step, so the first failure skips the rest for this
						// service.
						boolean isSuccess = true;
						// 先解析其中的url
						if (TextUtils.isEmpty(cloud.url)
								|| "null".equals(cloud.url)) {
							cloud.url = mApp.getSurveyLogic()
									.getCloudServiceDbUrl(cloud.fromId,
											cloud.tag, strErr);
							if (TextUtils.isEmpty(cloud.url)) {
								cloudErr.append("数据加载失败：").append(strErr);
								isSuccess = false;
							}
						}
						// 下载db到云概查临时文件夹
						if (isSuccess) {
							if (!mApp.getSurveyLogic().downloadCloudResult(
									cloud.id, cloud.url, strErr)) {
								isSuccess = false;
								cloudErr.append("数据加载失败：").append(strErr);
							} else if (!FileUtil
									.isFileExist(SurveyApp.CLOUD_TEMP_PATH
											+ File.separator + cloud.id + ".db")) {
								isSuccess = false;
								cloudErr.append("数据下载失败：").append(strErr);
							} else {
								long len = 0;
								try {
									len = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH
											+ File.separator + cloud.id + ".db");
								} catch (IOException e) {
									isSuccess = false;
									cloudErr.append("数据读取失败：");
								}

								if (isSuccess) {
									// A zero-length file marks the query failed (state 3) instead
									// of being imported.
									if (len == 0) {
										cloud.state = 3;
										if (!CloudDbManager
												.getInstance(mContext)
												.updateCloudAnalyzeState(cloud,
														strErr)) {
											Log.e("haha", "run: " + strErr);
										}
										cloudErr.append("云查询分析失败：");
									} else if (!CloudDbManager
											.getInstance(mContext)
											.importCloudFromDownload(
													mApp.getCloudNodeList(),
													SurveyApp.CLOUD_TEMP_PATH
															+ File.separator
															+ cloud.id + ".db",
													strErr)){
										cloudErr.append("数据获取失败：").append(strErr);
									}
								}
							}
						} 
					}
				}

				// Always posted, so the dialog closes and any collected errors are shown. The
				// success path below posts again and checks isShowing before dismissing.
				ThreadUtil.runOnUiThread(new Runnable() {
					public void run() {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						if (cloudErr.length() > 0) {
							ToastUtil
									.showMsgInCenterLong(mContext,
											cloudErr.toString());
						}
					}
				});

				// Any collected error stops here, leaving the chat message unmarked even though
				// some services may already be stored.
				if (cloudErr.length() > 0) {
					return;
				}

				Runnable runnable = new Runnable() {
					public void run() {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						// The first returned service's requestId is recorded on the chat message
						// as the accepted id.
						afterAcceptShare(msgId, cloudServices.get(0).requestId);
					}
				};
				ThreadUtil.runOnUiThread(runnable);
			}
		});
	}

	/**
	 * 增加云查询分析
	 *
	 * @param mobCloudServiceRoot 已有的云查询
	 * @param lsCheckedCode 选中的分析编码
	 */
	private void addCloudAnalyses(CloudServiceRoot mobCloudServiceRoot, List<String> lsCheckedCode) {
		// Builds one CloudService per checked analysis code and passes them to the list overload.
		// An existing entry whose tag contains the code is reloaded and re-tagged; otherwise a new
		// entry is built from the code's CloudTag and filled from the first service of
		// mCloudServiceRoot. A database or tag failure breaks the loop, so only codes handled
		// before it are sent. Example: codes [A, B] where B's lookup fails send only A.
		if (mobCloudServiceRoot == null || CollectionUtil.isEmpty(lsCheckedCode)
				|| CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
			ToastUtil.showMsg(mContext, "无法请求！");
			return;
		}
		List<CloudService> addCloudServices = new ArrayList<CloudService>();
		for (String code : lsCheckedCode) {
			CloudService addCloudService = null;
			for (CloudService cloudService : mobCloudServiceRoot.getCloudServices()) {
				// The match is by substring, so a code that occurs inside a longer tag also
				// matches, and the first match wins.
				if (cloudService.tag.contains(code)) {
					addCloudService = cloudService;
					break;
				}
			}
			if (addCloudService == null) {
				// 新的云查询分析
				addCloudService = new CloudService();
				// 获取本地已有云查询的信息
				addCloudService.id = mCloudServiceRoot.getCloudServices().get(0).id;
				// The template is reloaded by id so its stored request, number, geometry and
				// sharing fields can be copied; the new analysis joins the same request.
				if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(addCloudService, strErr)) {
					break;
				}
				//获取本地的云查询分类信息
				CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(code, mApp.getAnalyseNodeList());
				CloudService id_cs = CloudUtil.getCloudServiceFromTag(cloudTag);
				if(id_cs!=null){
					// A random local id is used here; the list overload replaces it with the id
					// the server returns.
					id_cs.id = UUID.randomUUID().toString();
					id_cs.requestId = addCloudService.requestId;
					id_cs.bh = addCloudService.bh;
					// Tablets get fixed picture dimensions; other devices keep whatever
					// getCloudServiceFromTag set.
					if (PhoneUtil.isPad(mContext)){
						id_cs.picWidth = 530;
						id_cs.picHeight = 426;
					}
					id_cs.type = addCloudService.type;
					id_cs.isCoorTrans = addCloudService.isCoorTrans;
					id_cs.shape = addCloudService.shape;
					// wkt is derived from the copied WKB shape, because the send path only
					// rebuilds wkt when it is empty.
					id_cs.wkt = GeometryUtil.getWktFromWkb(id_cs.shape);
					id_cs.mj = addCloudService.mj;
					id_cs.radius = addCloudService.radius;

					id_cs.centerLat = addCloudService.centerLat;
					id_cs.centerLon = addCloudService.centerLon;

					id_cs.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

					id_cs.mod = addCloudService.mod;
					id_cs.fromId = addCloudService.fromId;
					id_cs.shareId = addCloudService.shareId;
					id_cs.isFavorite = addCloudService.isFavorite;

					addCloudService = id_cs;
					// 增加完成分析类型便于添加pdf图片
					addCloudService.typeMark = 1;
				}else{
					break;
				}
				
			} else {
				if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(addCloudService, strErr)) {
					break;
				}

                //获取本地的云查询分类信息
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(code, mApp.getAnalyseNodeList());
                // Tag and exchange string are taken from the node list, so the resend uses the
                // current definition of that analysis.
                addCloudService.tag = cloudTag.getTag();
                addCloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
			}
			addCloudServices.add(addCloudService);
		}

		if (addCloudServices.size() > 0) {
			addCloudAnalyses(addCloudServices);
		} else {
			ToastUtil.showMsg(mContext, "无法请求：" + strErr);
		}

	}

	/**
	 * Validates services, sends them and stores those the server accepted. Entries without a query
	 * range are dropped. Each remaining one is posted on a worker with addNewCloudQuery, and on
	 * success its region, location and server id are taken from the reply before the UI thread
	 * stores it.
	 */
	private void addCloudAnalyses(final List<CloudService> cloudServices) {

		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, "无法请求！");
			return;
		}

		// 校验
		for (int i = 0; i < cloudServices.size(); i++) {
			//wkt为null时从db获取ploygon再转为wkt，要是wkt为空则表明既没有wkt也没有ploygon，故删除这个请求
			if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
				// A missing wkt is rebuilt from the shape stored in the database for that id.
				if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(
						cloudServices.get(i), strErr)) {
					cloudServices.get(i).wkt = GeometryUtil.getWktFromWkb(cloudServices.get(i).shape);
				}
				if (TextUtils.isEmpty(cloudServices.get(i).wkt)) {
					// Stepping i back after a removal makes the element shifted into slot i get
					// checked. Example: in [a, b] with a invalid, a is removed, i goes from 0 to
					// -1 and then to 0, and b is checked at index 0.
					cloudServices.remove(i);
					i--;
				}
			}
		}

		if (CollectionUtil.isEmpty(cloudServices)) {
			ToastUtil.showMsg(mContext, "未获取到查询范围，无法请求！");
			return;
		}

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.show();

		ThreadUtil.runOnSubThreadS(new Runnable() {
			
			@Override
			public void run() {
				final List<CloudService> sentServices = new ArrayList<CloudService>();
				StringBuffer regionCodeBuf = new StringBuffer();
				StringBuffer vLocationNote = new StringBuffer();
				StringBuffer cloudId = new StringBuffer();
				// The three reply buffers are created once and passed to every send in the loop.
				for(final CloudService cs:cloudServices){
					String strJson = CloudUtil.changeNotArrayDateToJson(cs);
					if (!mApp.getSurveyLogic().addNewCloudQuery(cs.id, cs.nodeId, cs.requestId, cs.tag, cs.typeMark, cs.bh, strJson, 
							cs.centerLon, cs.centerLat, CloudMod.valueOf(cs.mod), regionCodeBuf, vLocationNote, cloudId, strErr)){
						ThreadUtil.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								mProgressDialog.dismiss();
								ToastUtil.showMsg(mContext,
										"请求失败：" + strErr, 4000L);
							}
						});
						// The first failed send ends the loop; services already in sentServices
						// are still stored by the UI runnable below.
						break;
					}
					// 保存信息到数据库
					// 设置区域名称
					PubDef.CountyInfo houseInfoData = new PubDef.CountyInfo();
					if (UserDbManager.getInstance(mContext)
							.getCountyNameByCode(regionCodeBuf.toString(),
									houseInfoData, strErr)) {
						cs.regionName = houseInfoData.name;
					}
					cs.regionCode = regionCodeBuf.toString();
					cs.locationName = vLocationNote.toString();

					// The row under the local id is deleted, because the service is re-inserted
					// under the server id later; without this the old row would stay.
					if (CloudDbManager.getInstance(mContext).isExistCloudId(
							cs.id, strErr)) {
						// 先删除然后添加新的
						CloudDbManager.getInstance(mContext)
								.delCloudServiceFromDb(cs.id, strErr);
					}

					// 修改id为后台返回的id
					cs.id = cloudId.toString();
					sentServices.add(cs);

				}
					// Each sent service is reset to state 0 with a new request time and cleared result
					// fields, inserted, and then the view is refreshed.
					ThreadUtil.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mProgressDialog.dismiss();
							for(CloudService cs:sentServices){
								cs.state = 0;
								cs.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
								cs.resultTime = "";
								cs.analyzeType_choose = "";
								CloudDbManager.getInstance(mContext)
								.addNewCloudToDb(cs, strErr);								
							}
							// 刷新云概查界面
							refreshCloudServiceRoot();
						}
					});
			}
		});
		
	}

	/**
	 * 地图上添加矩形框或者圆
	 */
	private void addCloudOverlay() {
		// 矩形框或者圆
		if (mBasicCloudService.type == 1) {
			// Type 1 services get a centre marker plus a polygon, type 2 services only a polygon,
			// and other types draw nothing.
			int colorFill = 0xFF0000;
			int colorStroke = 0xFFFFA500;
			addPointOverlay(mBasicCloudService);
			addPolygonOverlay(mBasicCloudService, colorFill, colorStroke);
		} else if (mBasicCloudService.type == 2) {
			int colorFill = 0xFF0000;
			int colorStroke = 0xFFFF0000;
			addPolygonOverlay(mBasicCloudService, colorFill, colorStroke);
		}
	}

    /**
     * Draws the shown service's area into m_vdsPolygon, which is cleared first so each call
     * replaces the previous drawing. Type 2, and type 1 with isCoorTrans 0, are read from the WKB
     * shape; type 1 with isCoorTrans 1 becomes a circle polygon around the centre. Each element
     * carries the service id under "cloud", and the first polygon is kept in overlay.
     */
    private void addPolygonOverlay(CloudService mBasicCloudService, int lineColor, int lineWidth) {
        List<Polygon> polygonlist = null;
        m_vdsPolygon.clear();
        VectorElement ve;

        // This null check applies only to the branches that read shape; the circle branch does not.
        if (mBasicCloudService.shape == null && !(mBasicCloudService.type == 1 && mBasicCloudService.isCoorTrans == 1)) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }

        if (mBasicCloudService.type == 2
                || (mBasicCloudService.type == 1
                && mBasicCloudService.isCoorTrans == 0)) {//作为多边形处理

            // A WKB parse failure ends drawing with a toast and leaves the data source empty.
            WKBReader wkbReader = new WKBReader();
            Geometry geom;
            try {
                geom = wkbReader.read(mBasicCloudService.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            // When the map uses GCJ-02, the GCJ variant of the MapUtil conversion builds the map
            // polygons.
            if (mApp.is_gcj02) {
                polygonlist = MapUtil.getGcj02PolygonListFromGeom(mProj, geom, null, lineColor, lineWidth);
            } else {
                polygonlist = MapUtil.getPolygonListFromGeom(mProj, geom, null, lineColor, lineWidth);
            }

            if (polygonlist == null || polygonlist.size() <= 0) {
                return;
            }
            for (Polygon polygon : polygonlist) {
                ve = polygon;
                m_vdsPolygon.add(ve);
                ve.setMetaDataElement("cloud", new Variant(mBasicCloudService.id));

            }

        } else if (mBasicCloudService.type == 1
                && mBasicCloudService.isCoorTrans == 1) {//以中心点生成圆形多边形

            // The centre becomes integer micro-degrees, cutting off digits past the sixth decimal.
            // Example: 30.12345678 becomes 30123456.
            GeoPoint center = new GeoPoint((int) (mBasicCloudService.centerLat * 1e6), (int) (mBasicCloudService.centerLon * 1e6));
            MapPos centerMec = PubDef.GeoPointToMapPosMec(center);
            // Vertices are placed in centerMec's projected coordinates around the centre, at steps
            // of π/20 (9 degrees), with the radius from getDistOnMap(center, 200). Each vertex is
            // converted back to WGS84, which gives up to 40 points.
            float length = Spatialcalculate.getDistOnMap(center, 200);

            List<MapPos> pts = new ArrayList<MapPos>();

            double angle = Math.PI / 20;
            for (double now = angle; now <= 2 * Math.PI; now += angle) {
                double ra = (double) length;
                MapPos mapPos = new MapPos(centerMec.getX() + ra * Math.sin(now),
                        centerMec.getY() + ra * Math.cos(now));

                mapPos = PubDef.MapPosMecToPos84(mapPos);
                pts.add(mapPos);
            }

            // The last coordinate repeats the first, because JTS builds a LinearRing only from a
            // closed sequence.
            Coordinate[] co = new Coordinate[pts.size() + 1];
            for (int i = 0; i < pts.size(); ++i) {
                co[i] = new Coordinate(pts.get(i).getX(), pts.get(i).getY());
            }
            co[pts.size()] = co[0]; //封闭出来

            GeometryFactory gf = new GeometryFactory();
            LinearRing linearRing = gf.createLinearRing(co);
            com.vividsolutions.jts.geom.Polygon polygon = gf.createPolygon(linearRing, null);

            String polyWKT = polygon.toText();
            WKTReader wKTReader = new WKTReader();
            Geometry geometry;
            try {
                geometry = wKTReader.read(polyWKT);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            if (mApp.is_gcj02) {
                polygonlist = MapUtil.getGcj02PolygonListFromGeom(mProj, geometry, null, lineColor, lineWidth);
            } else {
                polygonlist = MapUtil.getPolygonListFromGeom(mProj, geometry, null, lineColor, lineWidth);
            }

            if (polygonlist == null || polygonlist.size() <= 0) {
                return;
            }
            for (Polygon polygon_geo : polygonlist) {
                ve = polygon_geo;
                m_vdsPolygon.add(ve);
                ve.setMetaDataElement("cloud", new Variant(mBasicCloudService.id));
            }

        } else
            return;

        // Only the first polygon of a multi-part shape is kept on the service.
        mBasicCloudService.overlay = polygonlist.get(0);

        return;
    }

    /**
     * Replaces the point layer's content with one marker at the service centre. The centre is
     * converted to GCJ-02 first when the map uses it, and the marker is sized 18, scaled with
     * screen density and tagged with the service id.
     */
    private void addPointOverlay(CloudService service) {
        m_vdsPoint.clear();

        VectorElement ve;
        GeoPoint center = new GeoPoint((int) (service.centerLat * 1e6), ((int) (service.centerLon * 1e6)));
        if (mApp.is_gcj02) {
            center = GCJ02Util.gps84ToGcj02Geo(center);
        }

        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);

        MapPos mapPos = PubDef.getPosOnMapFromGeoPoint(mProj, center);
        ve = new Marker(mapPos, markerStyleBuilder.buildStyle());
        m_vdsPoint.add(ve);
        ve.setMetaDataElement("cloud", new Variant(service.id));

    }

    /*
     * 取消我的分享：请求服务端取消分享，成功后更新对应消息的状态
     */
    private void cancelMyShareCloud(final String shareId, final String msgId) {
        // Asks the server to cancel the user's share, with results delivered through
        // RxJavaUtil.transformerToMain. Success runs afterCancelShare and failure shows the server
        // message; both callbacks dismiss the dialog only if it is showing.
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                boolean res = mApp.getSurveyLogic().cancelShareCloud(shareId, strErr);
                if (res) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (null != mProgressDialog && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        afterCancelShare(msgId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (null != mProgressDialog && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();

                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /*
     * 取消分享后更新消息状态并发送广播
     */
    private void afterCancelShare(String msgId) {

        // Disabling the button first prevents a second tap. The chat message gets status 2 and a
        // "share.oper" broadcast with shareoper 2, then the root is reloaded. acceptCloud also
        // reaches this when the server reports the share as withdrawn.
        btn_share_oper.setEnabled(false);

        boolean bRet = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr);
        if (bRet) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);//2：取消
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }

        // notify
        refreshCloudServiceRoot();
    }

    /**
     * 接收分享后更新消息状态并发送广播
     *
     * @param subMsgId 消息id
     * @param oriMsgId 已接收的分享id
     */
    private void afterAcceptShare(String subMsgId, String oriMsgId) {

        // Acceptance counterpart of afterCancelShare: status 1 and the accepted request id are
        // written to the chat message, and the broadcast adds the extra "shareAcceptedId".
        btn_share_oper.setEnabled(false);

        boolean bRet = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, oriMsgId, subMsgId, strErr);
        if (bRet) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", subMsgId);
            intent.putExtra("shareoper", 1);//1：接收
            intent.putExtra("shareAcceptedId", oriMsgId);

            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }

        // notify
        refreshCloudServiceRoot();
    }

    /**
     * Handler of the analysis icon. After the network, login and permission checks, it loads every
     * analysis stored for this request. None opens the chooser, and any finished one (state 1)
     * opens the analysis detail screen. If all failed (state 3) the chooser opens again; otherwise
     * a wait message shows. Example: states [3, 3] open the chooser, while [0, 3] show the wait
     * message.
     */
    private void cloudAnalyseBtnClick() {
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // 如果登录状态是离线，则弹出提示，不支持使用该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        List<CloudTag> analyseTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
        if (analyseTags == null) {
            ToastUtil.showMsgInCenterLong(mContext, "没有云分析权限，无法进行云分析");
            return;
        }
        // A share still waiting to be accepted only gets a hint, since analyses need the accepted
        // local copy.
        if (mCanAccept) {
            ToastUtil.showMsgInCenterLong(mContext, "接收下载后，才能支持云分析！");

        } else {
            CloudServiceRoot cloudServices = new CloudServiceRoot();
            cloudServices.setRequestId(mCloudServiceRoot.getRequestId());
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudServices, strErr);
            if (cloudServices.getCloudServices().size() == 0) {
                showAnalysePopupWindow(cloudServices, analyseTags, cloudServiceDetailLayout);
                return;
            }
            List<String> procingTag = new ArrayList<>();//状态为1的标签
            List<String> failedTag = new ArrayList<>();//分析失败的标签
            for (CloudService cloud : cloudServices.getCloudServices()) {
                if (cloud.state == 1) {
                    procingTag.add(cloud.tag);
                } else if (cloud.state == 3) {
                    failedTag.add(cloud.tag);
                }
            }
            if (procingTag.size() > 0) {
                mUiMgr.getCloudAnalyseDetailMgr().showLayout();
                mUiMgr.getCloudAnalyseDetailMgr().setData(cloudServices, false, false, null, null);
            } else {
                if (failedTag.size() == cloudServices.getCloudServices().size()) {
                    showAnalysePopupWindow(cloudServices, analyseTags, cloudServiceDetailLayout);
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "正在分析中，请等待……");
                }
            }
        }
    }

    /**
     * Downloads the archive PDF for the chosen template. The file name is the number shown in the
     * title, or a default name when it is empty. The folder CLOUD_PATH/archive/<requestId>/ is
     * cleaned and gets a new subfolder named by the current millisecond time, and the download
     * runs on a worker. A zero-length result is reported as empty; otherwise FileShareDialog opens
     * the file.
     */
    final void downloadCloudPdf(final ArchiveTemplateBean bean) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        mProgressDialog.show();
        final String filename = (TextUtils.isEmpty(tv_cloud_num.getText().toString()) ? "国土调查云云查询结果"
                : tv_cloud_num.getText().toString()) + ".pdf";
        final String fileDir = SurveyApp.CLOUD_PATH + File.separator + "archive" +
                File.separator + mBasicCloudService.requestId + File.separator;
        final File file1 = new File(fileDir);
        FileUtil.deleteAllFilesOfDir(file1, false);
        if (!file1.exists()) {
            file1.mkdirs();
        }
        final String dirName = fileDir + new Date().getTime() + File.separator;
        final File file2 = new File(dirName);
        if (!file2.exists()) {
            file2.mkdirs();
        }
        final File file = new File(dirName + filename);
        if (file.exists()) {
            file.delete();
        }

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean downRes = mApp.getSurveyLogic().downloadCloudArchiveByRequestId(file, mBasicCloudService.requestId, bean.getId(), strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (downRes) {
                            if (file.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }
                            new FileShareDialog(mContext, dirName + filename).show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /*
     * 创建截图保存目录
     */
    private void creatSnapDir(String mSnapPath) {
        // Creates GALLERY_DIR_PATH/media/<id> and sets FileUtils' global snap path to it;
        // seeQuickSnap builds the same path for an existing gallery.
        File destDir = new File(new File(SurveyApp.GALLERY_DIR_PATH).getAbsolutePath() + File.separator + "media" + File.separator + mSnapPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        FileUtils.setSnap_Path(destDir.getAbsolutePath());
    }

    /**
     * 生成截图并获取分享链接
     *
     * @param screenshot 地图截图
     */
    private void createLink(Bitmap screenshot) {

        // Builds the share image from the optional map capture and saves it as
        // SHARE_PATH/<id>.png. It then checks login and network and starts the upload in getLink.
        // Every failure goes through createLinkFailed, which restores the segment control, closes
        // the dialog and stops the timeout.
        String errMsg = null;

        Bitmap screenBitmap = createScreenBitmap(screenshot);

        /*
         * 创建结果截屏图片
         */
        if (null == screenBitmap) {
            errMsg = "图片生成失败";
            createLinkFailed(errMsg);
            return;
        }

        File destDir = new File(SurveyApp.SHARE_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        String destImgPath = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
        boolean saveRet = CloudServiceDetailMgr.this.saveScreenBitmap(screenBitmap, destImgPath, strErr);
        if (!saveRet) {
            errMsg = "图片保存失败：" + strErr;
            createLinkFailed(errMsg);
            return;
        }
        File destFile = new File(destImgPath);
        if (!destFile.exists()) {
            errMsg = "图片保存失败";
            createLinkFailed(errMsg);
            return;
        }

        // 判断登录状态，如果离线登录，不允许进行分享操作
        if (!mApp.isOnlineLogin()) {
            errMsg = "离线登录状态，不支持使用该功能!";
            createLinkFailed(errMsg);
            return;
        }

        // 判断网络连接状态
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            errMsg = "当前网络连接不可用，请打开网络后再重试！";
            createLinkFailed(errMsg);
            return;
        }

        getLink(destImgPath);

    }

    /**
     * Common exit for link failures. It touches views and the dialog, so it has to run on the UI
     * thread.
     */
    private void createLinkFailed(String errMsg) {
        map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
        mProgressDialog.dismiss();
        mHandler.removeCallbacks(timeout_Runnable);
        ToastUtil.showMsg(mContext, errMsg);
        Log.i("haha", "createLinkFailed: " );
    }

    /**
     * Writes the bitmap to SHARE_PATH/<id>.png at quality 70. It returns false for a null bitmap,
     * or on any exception with the exception text appended to strErr.
     */
    private Boolean createPicture(Bitmap contentLoadBitmap, StringBuffer strErr) {
        if (null != contentLoadBitmap) {
            String destPath = SurveyApp.SHARE_PATH;
            String capturePath = "";
            try {
                capturePath = destPath + File.separator + mBasicCloudService.id + ".png";
                File file = new File(capturePath);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                contentLoadBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e) {
                strErr.append(e.toString());
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    // 一图、表格、底部操作按钮三个截屏合成一张大图
    private Bitmap createScreenBitmap(Bitmap imgBitmap) {
        // With a map capture, the result stacks top to bottom: the capture, the analysis-type
        // strip, the pager and the bottom bar. Without one, the whole captureView is drawn
        // instead.
        if (null != imgBitmap) {
            // 合成一张大图（一图、分析类型、详情、底部操作按钮）
            Bitmap imgBitmap2Analyse = loadBitmapFromView(this.view_analyze_type); // 分析类型
            Bitmap imgBitmap2ViewPager = loadBitmapFromView(this.detailViewPager); // 详情部分
            Bitmap imgBitmap2Oper = loadBitmapFromView(this.bottom_oper_view); // 底部操作按钮
            Bitmap imgBitmap2AnalyseViewPager = BitmapUtils.mergeBitmap_TB(imgBitmap2Analyse,
                    imgBitmap2ViewPager, true); // 分析类型、详情部分合成
            Bitmap imgBitmap2AnalyseViewPagerOper = BitmapUtils.mergeBitmap_TB(imgBitmap2AnalyseViewPager,
                    imgBitmap2Oper, true); // 分析类型、详情部分、底部操作按钮
            // 合成三部分图片
            return BitmapUtils.mergeBitmap_TB(imgBitmap,
                    imgBitmap2AnalyseViewPagerOper, true);
        } else {
            //一图、表格、操作按钮
            return loadBitmapFromView(this.captureView);
        }
    }

    /**
     * Same composition as createScreenBitmap, but chosen by selAnalyzeModelIndex: 2 stacks the
     * given capture and any other value draws captureView. The result is written through
     * createPicture.
     */
    private Boolean createScreenCapture(Bitmap imgBitmap, StringBuffer strErr) {

        File destDir = new File(SurveyApp.SHARE_PATH);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        Boolean bRet = false;

        /*
         * selAnalyzeModelIndex 为 2 时，将传入的截图与分析类型、详情、底部操作按钮合成
         */
        Bitmap contentLoadBitmap = null;
        if (selAnalyzeModelIndex == 2) {
            contentLoadBitmap = BitmapUtils.mergeBitmap_TB(imgBitmap,
                    BitmapUtils.mergeBitmap_TB(BitmapUtils.mergeBitmap_TB(loadBitmapFromView(view_analyze_type),
                            loadBitmapFromView(detailViewPager), true), loadBitmapFromView(bottom_oper_view), true), true);
            bRet = createPicture(contentLoadBitmap, strErr);
        } else {
            contentLoadBitmap = loadBitmapFromView(captureView);
            bRet = createPicture(contentLoadBitmap, strErr);
        }

        return bRet;
    }

	/**
	 * Fits the map to the service's boundary points when MapUtil can list them. Otherwise it
	 * centres on the stored centre, converted to GCJ-02 when the map uses it.
	 */
	private void focusAndZoomToCloud() {
		// 以云的边框作为可视范围
		ArrayList<GeoPoint> geoPointList = MapUtil.getGeoPointList(mBasicCloudService);
		if (geoPointList != null) {
			zoomToBound(geoPointList);
		} else if (mBasicCloudService != null) {
			// 没有边框时，使用MapView的setFocusPos定位到中心点
			if (mApp.is_gcj02) {
				((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(mProj,
						GCJ02Util.gps84ToGcj02(mBasicCloudService.centerLat, mBasicCloudService.centerLon)), 0);
			} else {
				PubDef.GwPoint ptCenter84 = new PubDef.GwPoint();
				ptCenter84.dLat = mBasicCloudService.centerLat;
				ptCenter84.dLon = mBasicCloudService.centerLon;
				((MainActivity)mContext).getMapView().setFocusPos(PubDef.getPosOnMapFrom84(mProj, PubDef.GwPointToMapPos84(ptCenter84)), 0);
			}
		}
	}

	/**
	 * Returns the first image with the given imageType, or null when the entry is null or its list
	 * is empty.
	 */
	private ImageEntity getAnalyzeImg(CloudAnalyseEntity item, int imageType) {
		ImageEntity entity = null;
		if (item != null && !CollectionUtil.isEmpty(item.imageList)) {
			for (ImageEntity img : item.imageList) {
				if (img.imageType == imageType) {
					entity = img;
					break;
				}
			}
		}
		return entity;
	}

	/**
	 * Splits on "、" and drops empty pieces; str must not be null. Example: "A、、B" gives ["A",
	 * "B"].
	 */
	private String[] getAnalyzeType(String str) {
		List<String> list = new ArrayList<String>();
		String[] arr = str.split("、");
		if (arr != null && arr.length > 0) {
			for (int j = 0; j < arr.length; j++) {
				if(!TextUtils.isEmpty(arr[j])){
					list.add(arr[j]);
				}
			}
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * Synchronous form: it saves the capture, uploads it and leaves the link text in strHtml. It
	 * blocks on the network, so it belongs on a worker thread.
	 */
	private Boolean getLink(Bitmap bmp) {
		if (!createScreenCapture(bmp, strErr)) {
			return false;
		}

		Map<String, String> param = new HashMap<>();
		// 上传分享
		param.put("cloudId", mBasicCloudService.id);
		if (!mApp.getSurveyLogic().uploadShareCloud(param,
				new File(SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png"),
				null, strHtml, strErr)) {
			return false;
		}

		return true;
	}

	/**
	 * Uploads the saved image on a worker and reports through mHandler: 1 on success, with strHtml
	 * holding the link, and 2 on failure.
	 */
	private void getLink(final String picPath) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				Map<String, String> param = new HashMap<>();
				// 上传分享
				param.put("cloudId", mBasicCloudService.id);
				if (!mApp.getSurveyLogic().uploadShareCloud(param,
						new File(picPath),
						null, strHtml, strErr)) {
					mHandler.sendEmptyMessage(2);
				} else {
					mHandler.sendEmptyMessage(1);
				}
			}
		};

		ThreadUtil.runOnSubThreadC(runnable);
	}

	/**
	 * Must be paired with unregistBroadcast. The two later receivers depend on mIsNeedVipQuery,
	 * which initUI sets just before calling this.
	 */
	private void initBroadcast() {
		mAnalyzeTypeChangeBroadcastReceiver = new AnalyzeTypeChangeBroadcastReceiver();
		mContext.registerReceiver(mAnalyzeTypeChangeBroadcastReceiver, new IntentFilter("analyze.type.change"));

		// 如果不需要高质量查询数据则不注册
		if (mIsNeedVipQuery) {
			mNewVipCloudQueryBroadcastReceiver = new NewVipCloudQueryBroadcastReceiver();
			mContext.registerReceiver(mNewVipCloudQueryBroadcastReceiver, new IntentFilter("vip.cloud.add"));

			mNewCloudResultBroadcast = new NewCloudResultBroadcast();
			mContext.registerReceiver(mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"));
		}
	}

    /**
     * 初始化点击控件的点击事件
     */
    private void initClick() {
        // Created here unconditionally, so the null checks elsewhere only matter for calls made
        // before the UI is built.
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow(cloudServiceDetailLayout);
            }
        });
        // Jumps to the other level's basic query. When provincial it looks for the national "基础查询"
        // entry, otherwise for "省级基础", and Common.CLOUD_TAG is set first because
        // refreshBottomCloudBtn reads it. State 0 shows a wait message, 1 reopens the detail
        // screen with that entry, and 3 resends the query.
        title_cloud_detail_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsShowSj) {
                    BaseCloudService cloudService = null;
                    for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                        if (service.tag.equals("基础查询")) {
                            cloudService = service;
                            break;
                        }
                    }
                    if (cloudService == null) {
                        return;
                    }
                    Common.CLOUD_TAG = "基础查询";
                    switch (cloudService.state) {
                        case -1:
                            // Only the provincial-to-national path handles -1, the state of
                            // queries that exist locally but were never sent.
                            ToastUtil.showMsg(mContext, "正在发送云查询请求，请稍后……");
                            sendGJCloudQuery(mCloudServiceRoot);
                            break;
                        case 0://查询中状态
                            ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                            break;
                        case 1://查询完成状态
                            CloudService cloudServiceSup = new CloudService();
                            cloudServiceSup.id = cloudService.id;
                            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {
                                // hiddenLayout runs before the detail manager is shown with the
                                // sibling entry, so this map view is saved for the way back.
                                hiddenLayout();
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                            } else {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                            }
                            break;
                        case 3://查询失败状态
                            ToastUtil.showMsg(mContext, "查询失败，重新请求中……");
                            reQuery(mCloudServiceRoot, "基础查询");
                            break;
                        default:
                            break;
                    }
                } else {
                    BaseCloudService cloudService = null;
                    for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                        if (service.tag.equals("省级基础")) {
                            cloudService = service;
                            break;
                        }
                    }
                    if (cloudService == null) {
                        return;
                    }
                    Common.CLOUD_TAG = "省级基础";
                    switch (cloudService.state) {
                        case 0://查询中状态
                            ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                            break;
                        case 1://查询完成状态
                            CloudService cloudServiceSup = new CloudService();
                            cloudServiceSup.id = cloudService.id;
                            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {
                                hiddenLayout();
                                mUiMgr.getCloudServiceDetailMgr().showLayout();
                                mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                            } else {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());

                            }
                            break;
                        case 3://查询失败状态
                            ToastUtil.showMsg(mContext, "查询失败，重新请求中……");
                            reQuery(mCloudServiceRoot, "省级基础");
                            break;
                    }
                }

            }
        });
        // Opens the chart screen for the selected analysis with its sort order; analyzeTypeList
        // must have an entry at selAnalyzeTypeIndex.
        btn_tochart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenLayout();
                mUiMgr.getCloudServiceDetailChartMgr().setData(mBasicCloudService, selAnalyzeTypeIndex,analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType);
                mUiMgr.getCloudServiceDetailChartMgr().showLayout();
            }
        });
        // Each request button sends a new query for its tag through reQuery(root, tag).
        ll_base_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cloudTag = mIsShowSj ? "省级基础" : "基础查询";
                Common.CLOUD_TAG = cloudTag;
                reQuery(mCloudServiceRoot, cloudTag);
            }
        });
        ll_special_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reQuery(mCloudServiceRoot, "专题");
            }
        });
        ll_temporal_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cloudTag = mIsShowSj ? "省级时序" : "时序查询";
                Common.CLOUD_TAG = cloudTag;
                reQuery(mCloudServiceRoot, cloudTag);
            }
        });
        ll_adv_query_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cloudTag = mIsShowSj ? "省级高级" : "高级查询";
                Common.CLOUD_TAG = cloudTag;
                reQuery(mCloudServiceRoot, cloudTag);
            }
        });
        // Opens the finished sibling (state 1) after reloading it from the database, or shows a
        // wait message while it is running (state 0).
        ll_base_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                    if ((mIsShowSj && service.tag.contains("省级基础")) || (!mIsShowSj && service.tag.contains("基础查询"))) {
                        Common.CLOUD_TAG = service.tag;
                        switch (service.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                hiddenLayout();
                                CloudService cloudServiceSup = new CloudService();
                                cloudServiceSup.id = service.id;
                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                } else {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }

                }
            }
        });
        ll_special_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                    if (service.tag.contains("专题")) {
                        switch (service.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                hiddenLayout();
                                CloudService cloudServiceSup = new CloudService();
                                cloudServiceSup.id = service.id;
                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {
                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                } else {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // A finished advanced query opens CloudVipDetailNewMgr when any query item's display name
        // contains "多年", otherwise the ordinary detail screen.
        ll_vip_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                    if ((mIsShowSj && service.tag.contains("省级高级")) || (!mIsShowSj && service.tag.contains("高级查询"))) {
                        Common.CLOUD_TAG = service.tag;
                        switch (service.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                CloudService cloudServiceSup = new CloudService();
                                cloudServiceSup.id = service.id;
                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {

                                    // The stored exchange string is resolved into query items
                                    // through the node list; the items decide which detail screen
                                    // fits.
                                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudServiceSup.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                    hiddenLayout();
                                    if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                        boolean isMoreYearQuery = false;
                                        for (CloudQueryItem cloudQueryItem : cloudQueryItems) {
                                            if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                isMoreYearQuery = true;
                                                break;
                                            }
                                        }
                                        if (isMoreYearQuery) {
                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, mGalleryName, false, false, null,null);
                                            return;
                                        } else {
                                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                                            mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                        }
                                    } else {
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                    }
                                } else {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        ll_temporal_querystate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                    if ((mIsShowSj && service.tag.contains("省级时序")) || (!mIsShowSj && service.tag.contains("时序查询"))) {
                        Common.CLOUD_TAG = service.tag;
                        switch (service.state) {
                            case 0:
                                ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                                break;
                            case 1:
                                CloudService cloudServiceSup = new CloudService();
                                cloudServiceSup.id = service.id;
                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudServiceSup, strErr)) {

                                    List<CloudQueryItem> cloudQueryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudServiceSup.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                    hiddenLayout();
                                    if (CollectionUtil.isNotEmpty(cloudQueryItems)) {
                                        boolean isMoreYearQuery = false;
                                        for (CloudQueryItem cloudQueryItem : cloudQueryItems) {
                                            if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                isMoreYearQuery = true;
                                                break;
                                            }
                                        }
                                        if (isMoreYearQuery) {
                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, mGalleryName, false, false, null,null);
                                            return;
                                        } else {
                                            mUiMgr.getCloudServiceDetailMgr().showLayout();
                                            mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                        }
                                    } else {
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudServiceSup, mCloudMod, null, false, false, null,null);
                                    }
                                } else {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
        // The same button accepts or cancels, depending on mCanAccept.
        btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCanAccept) {
                    //接受
                    acceptCloud(mShareId,mChatMsgId);
                } else {
                    //取消
                    cancelMyShareCloud(mShareId,mChatMsgId);
                }
            }
        });
        ll_vip_queryother.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vipQuery();
            }
        });
        // Opening the grid hides the strip and shows the label; the popup's dismiss listener
        // restores them.
        iv_cloud_type_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_up);
                recycleView_analyze_type.setVisibility(View.GONE);
                tv_cloud_type_choose.setVisibility(View.VISIBLE);
                showPopupWindow(iv_cloud_type_open);
            }
        });
        // Same selection sequence as the pager swipe and the grid popup: move isSel, reset the new
        // entry's sort, refresh the detail, and return the picture mode to initAnalyzeModelIndex.
        analyseAdapter.setOnItemClickListener(new CloudServiceDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CloudAnalyseEntity entity, int position) {
                if (position != selAnalyzeTypeIndex) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;

                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);

                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        showHDImage();
                    }
                }
            }
        });

        // Tapping the current segment again does nothing. Modes other than 0, 1 and -2 hide the
        // picture area and the analysis icon so the map shows.
        map_cloud_detail_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                if (selAnalyzeModelIndex == index) {
                    return;
                }
                preAnalyzeModelIndex = selAnalyzeModelIndex;
                selAnalyzeModelIndex = index;
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    showPic(selAnalyzeModelIndex);
                } else if (selAnalyzeModelIndex == -2) {
                    showHDImage();
                } else {
                    iv_cloud_analyse.setVisibility(View.GONE);
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }

            }
        });

        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBasicCloudService != null) {
                    focusAndZoomToCloud();
                }
            }
        });
        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locate(true);
            }
        });
        iv_cloud_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cloudAnalyseBtnClick();
            }
        });
        iv_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navToMission();
            }
        });
        // A gallery already linked to this request is opened; otherwise a new one is created
        // first. An empty gallery id means the lookup found none.
        iv_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gallery gallery = new Gallery();
                boolean result = GalleryDbManager.getInstance(mContext).getGalleryByRequestId(mBasicCloudService.requestId, gallery, strErr);
                if (result) {
                    if (TextUtils.isEmpty(gallery.getId())) {
                        newQuickSnap();
                    } else {
                        seeQuickSnap(gallery);
                    }
                } else {
                    ToastUtil.showMsg(mContext, strErr.toString());
                }
            }
        });
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRenameView(cloudServiceDetailLayout);
            }
        });
        // Tapping the type or number label starts a rename, but only while the edit icon is
        // visible; it is hidden in share and gallery mode.
        tv_cloud_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_edit.getVisibility() == View.VISIBLE) {
                    iv_edit.callOnClick();
                }
            }
        });
        tv_cloud_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iv_edit.getVisibility() == View.VISIBLE) {
                    iv_edit.callOnClick();
                }
            }
        });
        // Turns the first root service into a task. The shape must exist, because its WKT is built
        // before SnapToTaskMgr opens.
        task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloudServiceRoot != null && mCloudServiceRoot.getCloudServices() != null && mCloudServiceRoot.getCloudServices().size() > 0) {
                    CloudService cloudService = mCloudServiceRoot.getCloudServices().get(0);
                    if (CloudDbManager.getInstance(mContext).
                            getCloudQuerysFromDbById(cloudService, strErr)) {
                        if (cloudService.shape != null) {
                            cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                            mUiMgr.getSnapToTaskMgr().showLayout(mCloudServiceRoot);
                        } else {
                            ToastUtil.showMsg(mContext, "获取云查询SHAPE图形失败！" + strErr.toString());
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());

                    }

                } else {
                    ToastUtil.showMsg(mContext, "云查询内容为空,不可转换任务！" + strErr.toString());
                }
            }
        });

    }

    /**
     * Creates two data sources with a KD-tree index and adds their layers to the main map.
     * destroyLayout removes and discards them, while hiddenLayout only detaches them.
     */
    private void initLayer() {
        mProj = ((MainActivity) mContext).getProjection();
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

    /**
     * Inflates the screen and binds its views, then wires listeners, layers and receivers in that
     * order. initClick needs analyseAdapter, created above, and initBroadcast needs
     * mIsNeedVipQuery, set above.
     */
    private void initUI() {
        cloudServiceDetailLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_service_detail_layout, null);

        //添加拍摄界面
        captureView = (RelativeLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_capture);

        // 标题栏
        titleView = (ViewGroup) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_title);

        // 标题栏-返回
        backView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);
        task_2_task = (ImageView) cloudServiceDetailLayout.findViewById(R.id.task_2_task);

        // 标题栏-编号
        tv_cloud_num = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);

        // 标题栏-类别
        tv_cloud_type = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);
        iv_edit = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_edit);

        // 切换显示
        title_cloud_detail_switch = cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_switch);
        title_cloud_detail_switch_tv = (TextView) cloudServiceDetailLayout.findViewById(R.id.title_cloud_detail_switch_tv);

        title_cloud_detail_switch.setVisibility(View.GONE);
        title_cloud_detail_switch_tv.setVisibility(View.GONE);

        //编辑按钮与分享按钮
        iv_edit.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);

        map_cloud_detail_segcontrol = (SegmentControl) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_map_pic_segcontrol);

        map_cloud_detail_pic_content = cloudServiceDetailLayout.findViewById(R.id.cloudservice_detail_pic_content);
        photo_frame = cloudServiceDetailLayout.findViewById(R.id.cloudservice_detail_photo_frame);
        photoview_layer = (PhotoView) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_layer_pic);
        photoview_image = (PhotoView) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_image_pic);
        view_empty = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_empty_pic);
        view_long = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.activity_cloudservice_detail_long_pic);
        cloud_detail_empty_text = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_empty_text);
        cloud_detail_long_text = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_long_text);

        //图切换
        view_analyze_type = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_analyze_type);
        recycleView_analyze_type = (RecyclerView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_recycle_view);
        iv_cloud_type_open = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_type_open);
        tv_cloud_type_choose = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_analysetype_choose_tv);

        //图表控制
        tableView = (ViewGroup) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_layout);
        tv_table_result = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_result);
        tv_table_mj_draw = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_mj_draw);
        tv_table_mj_draw.setVisibility(View.GONE);
        tv_table_mj_cal = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_mj_cal);

        tv_table_top_left = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_left);
        tv_table_top_mid = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_mid);
        table_top_right = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right);
        tv_table_top_right = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right_tv);
        iv_table_top_right = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_right_iv);

        table_top_divider_first = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
        table_top_divider_second = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);
        ll_cloud_detail_table_total = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.ll_cloud_detail_table_total);
        ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        cloud_detail_total_below_line = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_total_below_line);
        cloud_detail_total_below_line.setVisibility(View.VISIBLE);
        tvTotalAreas = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_areas);
        lv_table_detail = (ListView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_table_content_lv);
        detailViewPager = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_viewpager);

        //底部操作栏
        bottom_oper_view = cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper);
        tv_source = (TextView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_source_tv);
        btn_tochart = (Button) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_tochart_btn);
        ll_base_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_base_button);
        ll_special_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_special_button);
        ll_temporal_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_temporal_button);
        ll_adv_query_btn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_query_high_button);

        iv_high_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_high_state_pic);
        tv_high_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_high_state);

        ll_vip_twobtn = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_twobtn);
        ll_vip_querystate = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_querystate);
        ll_vip_queryother = (LinearLayout) cloudServiceDetailLayout.findViewById(R.id.cloud_vip_query_queryother);

        btn_share_oper = (Button) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);

        ll_base_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_base_query_querystate);
        ll_special_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_special_query_querystate);
        ll_temporal_querystate = cloudServiceDetailLayout.findViewById(R.id.cloud_temporal_query_querystate);

        iv_base_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_base_state_pic);
        iv_special_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_special_state_pic);
        iv_temporal_query = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_detail_query_temporal_state_pic);
        tv_base_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_base_state);
        tv_special_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_query_special_state);
        tv_temporal_query_two = (TextView) cloudServiceDetailLayout.findViewById(R.id.tv_cloud_detail_temporal_special_state);

        iv_focus = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_focus);
        iv_locate = (ImageView) cloudServiceDetailLayout.findViewById(R.id.cloud_detail_iv_locate);
        //云分析
        iv_cloud_analyse = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_cloud_analyse);
        //快速拍照
        iv_gallery = (ImageView) cloudServiceDetailLayout.findViewById(R.id.iv_quick_snap);
        iv_nav = cloudServiceDetailLayout.findViewById(R.id.iv_nav);
        // The segment control starts on the reset mode.
        map_cloud_detail_segcontrol.setSelectedIndex(initAnalyzeModelIndex);

        // Cleared before the adapters receive the list, so a new build shows no entries until
        // setData refills it.
        analyzeTypeList.clear();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false);
        recycleView_analyze_type.setLayoutManager(linearLayoutManager);
        analyseAdapter = new CloudServiceDetailAnalyseRecyclerAdapter(analyzeTypeList);
        recycleView_analyze_type.setAdapter(analyseAdapter);
        // ViewPager raises any limit below 1 to its default of 1.
        detailViewPager.setOffscreenPageLimit(-1);
        // The table adapter starts empty; setData later supplies the entries, id and area through
        // updateData.
        tableAdapter = new ComonCloudDetailTableRecyAdapter(analyzeTypeList,"",0,mApp.getCloudNodeList());
        detailViewPager.setAdapter(tableAdapter);
        mIsNeedVipQuery = true;

        // Registered here and removed in hiddenLayout and destroyLayout; showLayoutFromStack adds
        // it again.
        photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        detailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // A scroll that has settled exactly (offset 0) on a different page counts as a
                // selection. Example: swiping from page 0 to 1 ends with onPageScrolled(1, 0, 0),
                // so entry 1 becomes selected and the picture mode resets.
                if (selAnalyzeTypeIndex != position && positionOffset==0&&positionOffsetPixels==0){
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel=false;
                    analyzeTypeList.get(position).isSel=true;
                    selAnalyzeTypeIndex = position;

                    if (analyzeTypeList.get(position).mjSortType != DEFAULT_SORT_TYPE) {
                        analyzeTypeList.get(position).mjSortType = DEFAULT_SORT_TYPE;
                        tableAdapter.notifyDataSetChanged();
                    }
                    refreshCloudDetail(selAnalyzeTypeIndex);
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1)
                        showPic(selAnalyzeModelIndex);
                    else if (selAnalyzeModelIndex == -2)
                        showHDImage();
                    Log.i("haha","onPageScrolled: "+position+", "+positionOffset +", "+positionOffsetPixels);

                }

            }

            @Override
            public void onPageSelected(int position) {
                Log.i("haha","onPageSelected: "+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.i("haha","onPageScrollStateChanged: "+state);
            }
        });
        initClick();
        initLayer();
        initBroadcast();
    }

    /**
     * Starts an external navigation app at the service centre. When the stored centre has a zero
     * coordinate, the mean of the boundary points is used instead. maptype 1 and other values each
     * use their own survey-logic conversion and URI; a failed conversion is shown and logged, and
     * nothing starts.
     */
    private void intoGuideMap(int maptype) {
        StringBuffer info = new StringBuffer();
        Intent intent = new Intent();
        PubDef.GwPoint navipos = new PubDef.GwPoint();
        // A zero latitude or longitude counts as having no stored centre.
        if (mBasicCloudService.centerLat != 0 && mBasicCloudService.centerLon != 0) {
            navipos.dLat = mBasicCloudService.centerLat;
            navipos.dLon = mBasicCloudService.centerLon;
        } else {
            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(mBasicCloudService);
            if (geoPoints == null) {
                ToastUtil.showMsg(mContext, "图斑为空");
                return;

            }
            // The mean is taken in micro-degrees and cast to an integer before dividing by 1e6.
            // Example: latitudes 30000000 and 30000003 average 30000001.5, which becomes 30000001
            // and then 30.000001.
            double sumx = 0, sumy = 0;
            for (int i = 0; i < geoPoints.size(); i++) {
                sumx += geoPoints.get(i).getLatitudeE6();
                sumy += geoPoints.get(i).getLongitudeE6();
            }
            sumx /= geoPoints.size();
            sumy /= geoPoints.size();
            sumx = (int) sumx / 1e6;
            sumy = (int) sumy / 1e6;
            navipos.dLat = sumx;
            navipos.dLon = sumy;
        }
        if (maptype == 1) {
            boolean getpos = mApp.getSurveyLogic().getBaiDu(navipos, info);
            if (getpos) {
                intent.setData(Uri.parse("baidumap://map/navi" + "?location=" + navipos.dLat + "," + navipos.dLon));
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + info.toString());
                LogManager.saveErrLog(mContext, "百度导航失败" + info.toString());
                return;
            }
        } else {
            boolean getpos = mApp.getSurveyLogic().getGaoDe(navipos, info);
            if (getpos) {
                intent.setData(Uri.parse("androidamap://route?sourceApplication=softname" + "&dlat=" + navipos.dLat + "&dlon=" + navipos.dLon + "&dname=" + "目的地" + "&dev=" + 0 + "&m=" + 0 + "&t=" + 2 + "&showType=1"));
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + info.toString());
                LogManager.saveErrLog(mContext, "高德导航失败" + info.toString());
                return;
            }
        }
        mContext.startActivity(intent);
    }

    /**
     * 将一个控件转换为Bitmap
     */
    private Bitmap loadBitmapFromView(View v) {
        // Copies the view's drawing cache into a new bitmap; a null view gives null.
        if (v == null) {
            return null;
        }
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        return Bitmap.createBitmap(v.getDrawingCache());
    }

	/** 定位 */
	private boolean locate(boolean showLocationMsg) {
		// LocUtil reports through locWarnType. 3 means no position: nothing moves and false is
		// returned. 1 means a stale position: the map still zooms there, with a warning. The move
		// uses zoom level 16.
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}

		AtomicInteger locWarnType = new AtomicInteger();

		LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60 * 1000,
				mApp.getGaodedLocationTime(), 200, locWarnType);
		Log.i("setLocate", "locWarnType:" + locWarnType);
		if (locWarnType.get() == 3) {
			if (showLocationMsg) {
				ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			}
			return false;
		} else if (locWarnType.get() == 1) {
			if (showLocationMsg) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
		}

		zoomToCenter(myLocationOverlay.getMyLocation(), 16);
		return true;
	}

	/**
	 * 导航
	 */
	private void navToMission() {
		// If both navigation apps are installed a choice dialog opens; if one is installed,
		// intoGuideMap starts it directly with 1 or 2. When neither is installed an error is shown
		// and logged.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		boolean bd = MapUtil.isInstalled(mContext, "com.baidu.BaiduMap");
		boolean gd = MapUtil.isInstalled(mContext, "com.autonavi.minimap");

		if (bd && gd) {
			showGuideDialog();
		} else if (bd) {
			intoGuideMap(1);
		} else if (gd) {
			intoGuideMap(2);
		} else {
			String error = "没有安装百度地图或高德地图";
			ToastUtil.showMsg(mContext, error);
			LogManager.saveErrLog(mContext, error);
		}
	}

	/**
	 * 进行高级和一般分析
	 */
	private void newAddAdvCloudInfo() {
		// Sends an advanced query as a child of the shown service. The child copies the geometry,
		// area and region, gets a new id with parentId set, and takes its centre from the service
		// or from the shape's centroid. A worker fetches four temporal lists in sequence and
		// builds the analysis strings. It always posts message 4 with the child, and the handler
		// stores it only when m_bResult is true.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		// The dialog is shown only when this runs on the main looper, the only thread where it can
		// be shown.
		if (Looper.getMainLooper() == Looper.myLooper()) {
			mProgressDialog.setTitle("请稍后...");
			mProgressDialog.show();
		}

		final CloudService cloud = new CloudService();
		if(PhoneUtil.isPad(mContext)){
			cloud.picWidth = 530;
			cloud.picHeight = 426;
		}
		cloud.isCoorTrans = mBasicCloudService.isCoorTrans;
		cloud.id = UUID.randomUUID().toString();
		cloud.parentId = mBasicCloudService.id;
		cloud.type = mBasicCloudService.type;
		cloud.mj = mBasicCloudService.mj;
		cloud.radius = mBasicCloudService.radius;
		cloud.shape = mBasicCloudService.shape;
		cloud.regionCode = mBasicCloudService.regionCode;
		cloud.regionName = mBasicCloudService.regionName;
		// A parse failure only prints the stack trace. wkt stays unset and geometry stays null, so
		// the centroid fallback is skipped as well.
		WKBReader reader = new WKBReader();
		Geometry geometry = null;
		try {
			geometry = reader.read(cloud.shape);
			WKTWriter writer = new WKTWriter();
			cloud.wkt = writer.write(geometry);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The stored centre is used only when both coordinates are positive; otherwise the
		// centroid's y and x become latitude and longitude.
		if (mBasicCloudService.centerLon > 0 && mBasicCloudService.centerLat > 0) {/* 如果本身含有中心点 */
			cloud.centerLat = mBasicCloudService.centerLat;
			cloud.centerLon = mBasicCloudService.centerLon;
		} else if (geometry != null) {
			Point centerPoint = geometry.getCentroid();
			cloud.centerLat = centerPoint.getY();
			cloud.centerLon = centerPoint.getX();
		}

		mNeedQueryTime = 0;
		ThreadUtil.runOnSubThreadS(new Runnable() {

			@Override
			public void run() {
				List<AnalyzeTypeTemporal> list_ysgh = new ArrayList<>();
				List<AnalyzeTypeTemporal> list_dl = new ArrayList<>();
				List<AnalyzeTypeTemporal> list_nt = new ArrayList<>();
				List<AnalyzeTypeTemporal> list_gh = new ArrayList<>();
				// Each fetch runs only if the previous one succeeded. m_bResult ends false at the
				// first failure, and then the request is never built.
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析",
						list_ysgh, strErr);
				if (m_bResult) {
					m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析",
							list_dl, strErr);
					if (m_bResult) {
						m_bResult = mApp.getSurveyLogic()
								.getCloudAnalyzeTemporal("基本农田分析", list_nt, strErr);
						if (m_bResult) {
							m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析",
									list_gh, strErr);
							if (m_bResult) {
								StringBuilder analyze_choose = new StringBuilder();
								StringBuilder analyze_option = new StringBuilder();
								StringBuilder analyze_advance = new StringBuilder();

								analyze_choose.append("审批备案分析");
								analyze_choose.append("、");
								analyze_choose.append("耕地等别分析");
								analyze_choose.append("、");
								analyze_choose.append("自然保护区分析");
								analyze_choose.append("、");
								analyze_choose.append("遥感影像分析");
								// Four fixed choices, each weighted by getQueryTime(2).
								mNeedQueryTime += (CloudUtil.getQueryTime(2) * 4);

								String valueysgh = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", list_ysgh);
								String valuedl = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", list_dl);
								String valuent = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", list_nt);
								String valuegh = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", list_gh);

								// Non-empty temporal strings are joined with "、" in the order
								// valuedl, valueysgh, valuent, valuegh, and the trailing separator
								// is then dropped. Example: "X", "", "Y", "" give "X、Y".
								if (!TextUtils.isEmpty(valuedl)) {
									analyze_option.append(valuedl);
									analyze_option.append("、");
								}
								if (!TextUtils.isEmpty(valueysgh)) {
									analyze_option.append(valueysgh);
									analyze_option.append("、");
								}
								if (!TextUtils.isEmpty(valuent)) {
									analyze_option.append(valuent);
									analyze_option.append("、");
								}
								if (!TextUtils.isEmpty(valuegh)) {
									analyze_option.append(valuegh);
									analyze_option.append("、");
								}

								if (analyze_option.length() > 0) {
									analyze_option.deleteCharAt(analyze_option.length() - 1);
								}

								// Example: with list sizes 2 and 3 the estimate becomes 4 ×
								// getQueryTime(2) + 5 × getQueryTime(3), plus getQueryTime(4) when
								// mNeedAdvJbntbh is set.
								mNeedQueryTime += ((list_ysgh.size() + list_dl.size())
										* CloudUtil.getQueryTime(3));

								if (mNeedAdvJbntbh) {
									analyze_advance
											.append(String.format(Locale.getDefault(), "%s|%s|%s",
													"基本农田保护",
													"基本农田分析",
													"地类分析"));
									mNeedQueryTime += (CloudUtil.getQueryTime(4)
											* 1);
								}

								cloud.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null,
										analyze_choose.toString(), analyze_option.toString(), analyze_advance.toString());

								StringBuilder mText = new StringBuilder();
								cloud.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null,
										analyze_choose.toString(), analyze_option.toString(),
										analyze_advance.toString(), mText);
								cloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
								// mCloudMod must already be set, so setData has to have run.
								cloud.mod = mCloudMod.getValue();
								String mjson = CloudUtil.changeNotArrayDateToJson(cloud);
								m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.bh, mjson,
										cloud.centerLon, cloud.centerLat, cloud.parentId, mCloudMod, true,
										new StringBuffer(), new StringBuffer(), strErr);
							}
						}
					}
				}
				Message msg = new Message();
				msg.what = 4;
				msg.obj = cloud;
				mHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Creates a gallery tied to this request and opens the camera. The gallery gets a new id, the
	 * service centre, the shape as WKT and the request id; its media folder and timestamps are
	 * prepared. A default name is then looked up from the location through Rx. On success the
	 * gallery is saved and its id stored as the service's missionId, then takeMedia starts.
	 */
	private void newQuickSnap() {
		final Gallery galleryNew = new Gallery();
		galleryNew.setId(UUID.randomUUID().toString());
		galleryNew.setLon(mBasicCloudService.centerLon);
		galleryNew.setLat(mBasicCloudService.centerLat);

		galleryNew.setShape(JtsUtil.wkbToWkt(mBasicCloudService.shape));
		if (!TextUtils.isEmpty(mBasicCloudService.requestId)) {

		}
		galleryNew.setRequestId(mBasicCloudService.requestId);
		galleryNew.setEnableDrawShape(false);

		creatSnapDir(galleryNew.getId());
		long curTime = System.currentTimeMillis();
		galleryNew.setCreatTime(String.valueOf(curTime));
		galleryNew.setLastModifyTime(String.valueOf(curTime));
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("请稍后...");
		mProgressDialog.show();
		Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {

			@Override
			public void subscribe(ObservableEmitter<String> e) throws Exception {
				StringBuffer galleryName = new StringBuffer();
				if (GalleryDbManager.getInstance(mContext).getGalleryName(mApp, galleryNew.getLon(),
						galleryNew.getLat(), galleryName, strErr)) {
					e.onNext(galleryName.toString());
					e.onComplete();
				} else {
					if (!e.isDisposed()) {
						e.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
					}
				}
			}
		}).compose(RxJavaUtil.<String>transformerToMain()).subscribe(new Consumer<String>() {

			@Override
			public void accept(String galleryName) throws Exception {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				galleryNew.setName(galleryName);
				galleryNew.setGalleryName(mBasicCloudService.bh);
				if (GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(galleryNew, true, strErr)) {
					mBasicCloudService.missionId = galleryNew.getId();
					CloudDbManager.getInstance(mContext).updateCloud(mBasicCloudService, strErr);

					GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(galleryNew.getBizid(),
							galleryNew.getId(), galleryNew.getLastModifyTime(), strErr);

					takeMedia(galleryNew);
				} else {
					ToastUtil.showMsg(mContext, "生成随手拍失败：" + strErr);
				}
			}
		}, new Consumer<Throwable>() {

			@Override
			public void accept(Throwable throwable) throws Exception {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
			}
		});
		// Tracked so that destroyLayout disposes it. compositeDisposable is created in showLayout,
		// so this needs the screen to have been shown.
		compositeDisposable.add(disposable);
	}

    /**
     * 重新请求
     */
    private void reQuery(final CloudService cloudService) {
        // Resends one service. A missing wkt is rebuilt from the stored shape. The worker then
        // reloads the service, fills nodeId from its tag if empty, and calls addNewCloudQuery. On
        // success the old row is deleted and the service takes the server id. The UI thread then
        // stores it with state 0, broadcasts "basic.cloud.add" and refreshes the buttons.
        if (cloudService == null) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }
        if (TextUtils.isEmpty(cloudService.wkt)) {
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
            }
            if (TextUtils.isEmpty(cloudService.wkt)) {
                ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                return;
            }
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                    // nodeId is filled from the tag only when the reload succeeded and nodeId is
                    // empty.
                    if (TextUtils.isEmpty(cloudService.nodeId)) {
                        cloudService.nodeId = CloudUtil.getNodeIdByTag(cloudService.tag, mApp.getCloudNodeList());
                    }
                }
                final StringBuffer regionCode = new StringBuffer();
                final StringBuffer locationName = new StringBuffer();
                final StringBuffer requestId = new StringBuffer();
                String jsonConditions = CloudUtil.changeNotArrayDateToJson(cloudService);

                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark,
                        cloudService.bh, jsonConditions, cloudService.centerLon, cloudService.centerLat,
                        CloudMod.valueOf(cloudService.mod), regionCode, locationName, requestId, strErr);

                Runnable runnable;
                if (!m_bResult) {
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "重新请求失败：" + strErr, 4000L);
                        }
                    };
                } else {
                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    if (UserDbManager.getInstance(mContext).getCountyNameByCode(regionCode.toString(), countyInfo, strErr)) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = regionCode.toString();
                    cloudService.locationName = locationName.toString();
                    // Same old-id delete as in addCloudAnalyses, done on the worker before the id
                    // switch.
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }
                    // The buffer named requestId holds the id the server returned for the query,
                    // which replaces the local id.
                    cloudService.id = requestId.toString();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            cloudService.state = 0;
                            cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cloudService.resultTime = "";
                            cloudService.analyzeType_choose = "";

                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);

                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            //刷新当前页面
                            refreshCloudServiceRoot();
                        }
                    };
                }
                ThreadUtil.runOnUiThread(runnable);
            }
        });
    }

    /**
     * 重新请求分析属性
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot, String analyzeTypeTag) {
        // Resends the query for a tag. The first service whose tag contains analyzeTypeTag is
        // re-tagged from the node list and resent; "专题", for example, matches any tag containing
        // it. If none exists, a new typeMark 0 service is built from the tag, filled from the
        // first root service, and sent.
        if (cloudServiceRoot == null || TextUtils.isEmpty(analyzeTypeTag) || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        CloudService tempCloudService = null;
        for (CloudService cs : cloudServiceRoot.getCloudServices()) {
            if (cs.tag.contains(analyzeTypeTag)) {
                tempCloudService = cs;
                break;
            }
        }
        if (tempCloudService != null) {
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(analyzeTypeTag, mApp.getCloudNodeList());
            tempCloudService.tag = cloudTag.getTag();
            tempCloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
            reQuery(tempCloudService);
        } else {
            CloudService cloudService = new CloudService();
            cloudService.id = cloudServiceRoot.getCloudServices().get(0).id;
            // The template is reloaded by id to get its stored fields before they are copied.
            if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(analyzeTypeTag, mApp.getCloudNodeList());
                CloudService newCloudService = CloudUtil.getCloudServiceFromTag(cloudTag);
                newCloudService.id = UUID.randomUUID().toString();
                newCloudService.requestId = cloudService.requestId;
                newCloudService.bh = cloudService.bh;
                if (PhoneUtil.isPad(mContext)) {
                    newCloudService.picWidth = 530;
                    newCloudService.picHeight = 426;
                }
                newCloudService.type = cloudService.type;
                newCloudService.isCoorTrans = cloudService.isCoorTrans;
                newCloudService.shape = cloudService.shape;
                newCloudService.wkt = GeometryUtil.getWktFromWkb(newCloudService.shape);
                newCloudService.mj = cloudService.mj;
                newCloudService.radius = cloudService.radius;
                newCloudService.centerLat = cloudService.centerLat;
                newCloudService.centerLon = cloudService.centerLon;
                newCloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                newCloudService.mod = cloudService.mod;
                newCloudService.fromId = cloudService.fromId;
                newCloudService.shareId = cloudService.shareId;
                newCloudService.isFavorite = cloudService.isFavorite;
                newCloudService.typeMark = 0;
                reQuery(newCloudService);
            } else {
                ToastUtil.showMsg(mContext, "无法重新请求：" + strErr);
            }
        }
    }

    /**
     * 刷新底部按钮
     */
    private void refreshBottomCloudBtn() {
        // Refreshes only when Common.CLOUD_TAG is one of the six listed tags; any other value,
        // such as a special-topic tag, leaves the buttons as they are. mIsShowSj picks the
        // provincial or the national version.
        if ("基础查询".equals(Common.CLOUD_TAG) || "高级查询".equals(Common.CLOUD_TAG) || "时序查询".equals(Common.CLOUD_TAG) ||
                "省级基础".equals(Common.CLOUD_TAG) || "省级高级".equals(Common.CLOUD_TAG) || "省级时序".equals(Common.CLOUD_TAG)) {
            if (mIsShowSj) {
                refreshSjBottomCloudBtn();
            } else {
                refreshNationBottomCloudBtn();
            }
        }
    }

    /**
     * Reloads the root's services by request id into the same object, then redraws the bottom
     * buttons and the analysis icon.
     */
    private void refreshCloudServiceRoot() {
        CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr);
        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    /**
     * In Normal mode, numeric text below the last stored number plus 2 is shown as "NO." plus the
     * number, with a kind label whose provincial tags are checked first. Other text is shown plain
     * and the label is hidden; empty text hides the number. Example: with last number 40, "41"
     * gives "NO.41" and "45" gives "45". Gallery mode falls back to the gallery name for empty
     * text.
     */
    private void refreshNameTv(String tvText) {
        if (mCloudMod == CloudMod.Normal) {
            if (TextUtils.isEmpty(tvText)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(tvText)) {
                    tv_cloud_num.setVisibility(View.GONE);
                } else {
                    if (StringUtil.isNumeric(tvText)) {
                        if (Integer.valueOf(tvText) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2) {
                            tv_cloud_num.setText("NO." + tvText);
                            tv_cloud_type.setVisibility(View.VISIBLE);
                            if (mBasicCloudService.tag.contains("省级基础")) {
                                tv_cloud_type.setText("省级基础");
                            } else if (mBasicCloudService.tag.contains("省级高级")) {
                                tv_cloud_type.setText("省级高级");
                            } else if (mBasicCloudService.tag.contains("高级查询")) {
                                tv_cloud_type.setText("高级查询");
                            } else if (mBasicCloudService.tag.contains("基础查询")) {
                                tv_cloud_type.setText("基础查询");
                            } else if (mBasicCloudService.tag.contains("专题")) {
                                tv_cloud_type.setText("专题查询");
                            } else {
                                tv_cloud_type.setText("");
                            }
                            return;
                        }
                    }
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(tvText);
                }
            }
        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(tvText)) {
                tvText = StringUtil.getString(mGalleryName, "");
                tv_cloud_num.setText(tvText);

            } else {
                tv_cloud_num.setText(tvText);
            }
        }
    }

    /**
     * 刷新数据来源
     */
    private void refreshCloudSource() {
        // Shows "数据来源：" with the selected item's data source. The line is hidden when there is no
        // entry, no item or no source.
        if (!CollectionUtil.isEmpty(analyzeTypeList)&&selAnalyzeTypeIndex<analyzeTypeList.size() ) {
            CloudQueryItem cloudQueryItem = analyzeTypeList.get(selAnalyzeTypeIndex).cloudQueryItem;
            String datasource="";
            if(cloudQueryItem!=null){
                datasource=cloudQueryItem.getDatasource();
            }
            if(TextUtils.isEmpty(datasource)){
                tv_source.setVisibility(View.GONE);
            }else {
                tv_source.setVisibility(View.VISIBLE);
                tv_source.setText("数据来源：" + datasource);
            }

        } else {
            tv_source.setVisibility(View.GONE);
        }
    }

    private void refreshHighQuery() {
    }

    /**
     * 刷新高级查询显示
     */
    private void refreshHighQueryView(int StateOrderType) {
        // 0 shows the running advanced state, 1 the finished state, and any other value the
        // request button.
        switch (StateOrderType) {
            case 0:
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                tv_high_query_two.setText("高级查询中");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
                break;
            case 1:
                ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                tv_high_query_two.setText("高级查询结果");
                ll_adv_query_btn.setVisibility(View.GONE);
                ll_vip_twobtn.setVisibility(View.VISIBLE);
                break;
            default:
                ll_adv_query_btn.setVisibility(View.VISIBLE);
                ll_vip_twobtn.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 刷新面积排序控件图标
     */
    private void refreshMjSortTypeView(SortType sortType) {
        // Maps the sort order to its icon.
        switch (sortType) {
            case Asc:
                iv_table_top_right.setImageResource(R.mipmap.rise);
                break;
            case Desc:
                iv_table_top_right.setImageResource(R.mipmap.drop);
                break;
            case None:
                iv_table_top_right.setImageResource(R.mipmap.sort);
                break;
        }
    }

    /**
     * The same values as ANALYZE_MODEL_JT_INDEX and ANALYZE_MODEL_IMG_INDEX; refreshPic accepts
     * these two.
     */
    private final static int SHOW_LAYER_PIC = 0;

    private final static int SHOW_IMAGE_PIC = -2;

    /**
     * Rebuilds the national bottom bar. All eight views are hidden first. Each permitted tag then
     * shows its request button unless it matches the shown service's tag. Finally each sibling
     * service other than the shown one replaces its kind's button with a running (state 0) or
     * finished (state 1) view, or shows the button for other states. With no permitted tag
     * everything stays hidden.
     */
    private void refreshNationBottomCloudBtn() {
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> list = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());

        if (CollectionUtil.isEmpty(list)) {
            return;
        }

        for (CloudTag tag : list) {
            // Only the advanced tag is checked in both directions, so a permitted tag that is part
            // of the shown tag is skipped too.
            if (tag.getTag().contains("基础查询") && !tag.getTag().contains(mBasicCloudService.tag)) {
                //如果包含基础查询，显示基础待查询按钮
                ll_base_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("专题") && !tag.getTag().contains(mBasicCloudService.tag)) {
                //如果包含专题查询，显示专题查询待查询按钮
                ll_special_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("高级查询") && !tag.getTag().contains(mBasicCloudService.tag)
                    && !mBasicCloudService.tag.contains(tag.getTag())) {
                //如果包含高级查询，显示高级查询待查询按钮
                ll_adv_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("时序查询") && !tag.getTag().contains(mBasicCloudService.tag)) {
                //如果包含时序查询，显示时序查询待查询按钮
                ll_temporal_query_btn.setVisibility(View.VISIBLE);
            }
        }

        List<CloudService> services = mCloudServiceRoot.getCloudServices();
        // When several siblings share a kind, the last one in the list decides that kind's views.
        for (CloudService service : services) {
            if (service.tag.contains("基础查询")) {//基础查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办基础查询跳过
                    continue;
                }

                //等于0显示查询中状态，等于1显示查询结果，其余显示待查询按钮
                switch (service.state) {
                    case 0:
                        ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_base_query_two.setText("基础查询中");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                        iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                        tv_base_query_two.setText("基础查询结果");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_base_querystate.setVisibility(View.GONE);
                        ll_base_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (service.tag.contains("专题")) {//专题查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办专题查询跳过
                    continue;
                }

                switch (service.state) {
                    case 0:
                        ll_special_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_special_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_special_query_two.setText("专题查询中");
                        ll_special_querystate.setVisibility(View.VISIBLE);
                        ll_special_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_special_querystate.setBackgroundResource(R.drawable.query_special_fillet_finish);
                        iv_special_query.setImageResource(R.drawable.icon_special_query_done);
                        tv_special_query_two.setText("专题查询结果");
                        ll_special_querystate.setVisibility(View.VISIBLE);
                        ll_special_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_special_querystate.setVisibility(View.GONE);
                        ll_special_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (service.tag.contains("高级查询")) {//高级查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办高级查询跳过
                    continue;
                }

                switch (service.state) {
                    case 0:
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_high_query_two.setText("高级查询中");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                        tv_high_query_two.setText("高级查询结果");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_vip_querystate.setVisibility(View.GONE);
                        ll_adv_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (service.tag.contains("时序查询")) {//时序查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办时序查询跳过
                    continue;
                }
                switch (service.state) {
                    case 0://已受理
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_temporal_query_two.setText("时序查询中");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                        iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                        tv_temporal_query_two.setText("时序查询结果");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_temporal_querystate.setVisibility(View.GONE);
                        ll_temporal_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * Decodes picture bytes: index 0 into photoview_layer, and index 1 into photoview_image when
     * there are exactly two entries. SHOW_LAYER_PIC shows the layer if one was decoded and
     * SHOW_IMAGE_PIC the image; otherwise both are hidden and selPicIndex becomes -1.
     */
    private void refreshPic(int showPic) {
        if (picBytes == null || picBytes.size() < 1) {
            return;
        }

        //显示两张图片
        //显示影像，阈值图片
        if (picBytes.get(0) != null && picBytes.get(0).length > 0) {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
            hasLayerPic = true;
            Bitmap layerBitmap = ImageUtil.decodeByteArray(picBytes.get(0));
            photoview_layer.setImageBitmap(layerBitmap);
        }

        if (picBytes.size() == 2 && picBytes.get(1) != null && picBytes.get(1).length > 0) {
            hasImagePic = true;
            Bitmap imageBitmap = ImageUtil.decodeByteArray(picBytes.get(1));
            photoview_image.setImageBitmap(imageBitmap);
        }
        if (showPic == SHOW_LAYER_PIC && hasLayerPic) {
            photoview_layer.setVisibility(View.VISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = 0;
        } else if (showPic == SHOW_IMAGE_PIC && hasImagePic) {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);
            selPicIndex = 1;
        } else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            selPicIndex = -1;
        }
    }

    /**
     * Provincial form of refreshNationBottomCloudBtn, covering the "省级" basic, advanced and
     * temporal tags; it has no special-topic group.
     */
    private void refreshSjBottomCloudBtn() {
        ll_base_querystate.setVisibility(View.GONE);
        ll_base_query_btn.setVisibility(View.GONE);
        ll_special_querystate.setVisibility(View.GONE);
        ll_special_query_btn.setVisibility(View.GONE);
        ll_vip_querystate.setVisibility(View.GONE);
        ll_adv_query_btn.setVisibility(View.GONE);
        ll_temporal_querystate.setVisibility(View.GONE);
        ll_temporal_query_btn.setVisibility(View.GONE);

        List<CloudTag> list = CloudUtil.getCloudTagsFromNodes(mApp.getCloudNodeList());

        if (CollectionUtil.isEmpty(list)) {
            return;
        }

        for (CloudTag tag : list) {
            if (tag.getTag().contains("省级基础") && !tag.getTag().contains(mBasicCloudService.tag)) {
                //如果包含基础查询
                ll_base_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("省级高级") && !tag.getTag().contains(mBasicCloudService.tag)
                    && !mBasicCloudService.tag.contains(tag.getTag())) {
                //如果包含高级查询
                ll_adv_query_btn.setVisibility(View.VISIBLE);
            } else if (tag.getTag().contains("省级时序") && !tag.getTag().contains(mBasicCloudService.tag)) {
                //如果包含时序查询
                ll_temporal_query_btn.setVisibility(View.VISIBLE);
            }
        }

        List<CloudService> services = mCloudServiceRoot.getCloudServices();
        for (CloudService service : services) {
            if (service.tag.contains("省级基础")) {//基础查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办基础查询跳过
                    continue;
                }

                //等于0显示查询中状态，等于1显示查询结果，其余显示待查询按钮
                switch (service.state) {
                    case 0:
                        ll_base_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_base_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_base_query_two.setText("基础查询中");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_base_querystate.setBackgroundResource(R.drawable.query_base_fillet_finish);
                        iv_base_query.setImageResource(R.drawable.icon_base_query_done);
                        tv_base_query_two.setText("基础查询结果");
                        ll_base_querystate.setVisibility(View.VISIBLE);
                        ll_base_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_base_querystate.setVisibility(View.GONE);
                        ll_base_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (service.tag.contains("省级高级")) {//高级查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办高级查询跳过
                    continue;
                }

                switch (service.state) {
                    case 0:
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_high_query_two.setText("高级查询中");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_vip_querystate.setBackgroundResource(R.drawable.query_vip_fillet_orange);
                        iv_high_query.setImageResource(R.drawable.icon_vip_query_done);
                        tv_high_query_two.setText("高级查询结果");
                        ll_vip_querystate.setVisibility(View.VISIBLE);
                        ll_adv_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_vip_querystate.setVisibility(View.GONE);
                        ll_adv_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            } else if (service.tag.contains("省级时序")) {//时序查询
                if (service.tag.equals(mBasicCloudService.tag)) {
                    //待办时序查询跳过
                    continue;
                }
                switch (service.state) {
                    case 0:
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_vip_fillet_blue);
                        iv_temporal_query.setImageResource(R.drawable.icon_vip_query_ing);
                        tv_temporal_query_two.setText("时序查询中");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    case 1://已完成
                        ll_temporal_querystate.setBackgroundResource(R.drawable.query_temporal_fillet_finish);
                        iv_temporal_query.setImageResource(R.drawable.icon_temporal_query_done);
                        tv_temporal_query_two.setText("时序查询结果");
                        ll_temporal_querystate.setVisibility(View.VISIBLE);
                        ll_temporal_query_btn.setVisibility(View.GONE);
                        break;
                    default://未开始
                        ll_temporal_querystate.setVisibility(View.GONE);
                        ll_temporal_query_btn.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * 重命名云查询
     *
     * @param name 新名称
     */
    private void renameCloudService(final String name) {
        // Renames the request. The title changes at once; the server call runs on a worker and the
        // local rename on the UI thread. Only when both succeed is bh updated, with a
        // "cloud.rename" broadcast in Normal mode; otherwise the title goes back to the old bh.
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        refreshNameTv(name);
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean result = mApp.getSurveyLogic().renameCloudServiceName(mBasicCloudService.requestId, name, strErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result && CloudDbManager.getInstance(mContext.getApplicationContext()).renameCloudServiceNameByRequestId(mBasicCloudService.requestId, name, strErr)) {
                            mBasicCloudService.bh = name;
                            if (mCloudMod == CloudMod.Normal) {
                                Intent intent = new Intent("cloud.rename");
                                intent.putExtra("id", mBasicCloudService.id);
                                intent.putExtra("requestId", mBasicCloudService.requestId);
                                intent.putExtra("bh", name);
                                mContext.sendBroadcast(intent);
                            }
                        } else {
                            refreshNameTv(mBasicCloudService.bh);
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置图标
     */
    private void resetCloudAnalyseIcon() {
        // Share mode always shows the plain icon. Otherwise the stored analyses decide: none gives
        // the plain icon, and any finished one (state 1) gives the result icon. All failed (state
        // 3) gives the plain icon, and any other mix the in-progress icon. This follows the same
        // rules as cloudAnalyseBtnClick.
        if (mCanCancel || mCanAccept) {
            iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
        } else {
            //去读db中所有数据
            CloudServiceRoot root = new CloudServiceRoot();
            root.setRequestId(mCloudServiceRoot.getRequestId());
            CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(root, strErr);

            if (root.getCloudServices().size() == 0) {
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
                return;
            }

            //是否都完毕了
            List<String> listIng = new ArrayList<>();
            List<String> listFinished = new ArrayList<>();
            for (CloudService cloudService : root.getCloudServices()) {
                if (cloudService.state == 1) {
                    //已有结果的
                    listIng.add(cloudService.tag);
                } else if (cloudService.state == 3) {
                    listFinished.add(cloudService.tag);
                }
            }
            if (listIng.size() > 0) {
                //展示有内容的图标
                iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_result);
            } else {
                if (listFinished.size() == root.getCloudServices().size()) {
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse);
                } else {
                    iv_cloud_analyse.setImageResource(R.drawable.icon_cloud_analyse_ing);
                }
            }
        }
    }

    /**
     * 保存某个View的截屏
     *
     * @param bitmap   需要保存为文件的图片
     * @param fullName 路径和文件名 需自行添加.jpg后缀
     * @param strErr   错误信息
     * @return 是否保存成功
     */
    private boolean saveScreenBitmap(Bitmap bitmap, String fullName, StringBuffer strErr) {
        // Writes JPEG at quality 70 over any existing file, whatever its extension. A flush or
        // close failure in finally also returns false.
        FileOutputStream out = null;
        try {
            if (strErr != null)
                strErr.setLength(0);
            if (null == bitmap || TextUtils.isEmpty(fullName)) {
                return false;
            }
            File bitmapFile = new File(fullName);
            if (bitmapFile.exists()) {
                bitmapFile.delete();
            }
            out = new FileOutputStream(bitmapFile);
            /**
             * 第二参数Quality是数据压缩的质量，0-100。0 代表高度压缩(文件小到最小),100 表示不压缩(文件最大)
             */
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (Exception e) {
            e.printStackTrace();
            if (strErr != null)
                strErr.append(e.toString());
            return false;
        } finally {
            try {
                if (null != out) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (strErr != null)
                    strErr.append(e.toString());
                return false;
            }
        }
        return true;
    }

    //启动快拍相机
    private void seeQuickSnap(Gallery gallery) {
        // Points the snap path at an existing gallery's media folder, creating the folder if
        // needed, then opens the camera.
        File mediaDir = new File(SurveyApp.GALLERY_DIR_PATH);
        //存放媒体的目录
        File dir = new File(mediaDir.getAbsolutePath() + File.separator + "media" + File.separator + gallery.getId());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        //配置快拍路径
        FileUtils.setSnap_Path(dir.getAbsolutePath());
        takeMedia(gallery);
    }

    /**
     * Sends every service of mCloudServiceRoot still at state -1. A missing range stops with a
     * toast, and a failed send stores the services already sent with state 0 and stops. When every
     * send succeeds, the state -1 services are set to 0 and stored under their new ids. A success
     * dialog is then shown, "basic.cloud.add" is broadcast and backBtnClick closes the screen.
     */
    private void sendGJCloudQuery(CloudServiceRoot root) {
        final StringBuffer strCloudAreaCode = new StringBuffer();
        final StringBuffer strLocationName = new StringBuffer();
        final StringBuffer returnId = new StringBuffer();
        final List<CloudService> sentServices = new ArrayList<>();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //遍历未上传的在线分析项
                boolean send_success = true;//是否发送成功标志
                for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                    if (cloudService.state == -1) {
                        // A missing range is rebuilt from the WKB shape stored for the id.
                        if (TextUtils.isEmpty(cloudService.wkt)) {//分析项的范围是空，重新获取一波。根据id在数据库中找
                            boolean result = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                            //获取到wkb后将其转换成wkt
                            if (result) {
                                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                            }
                            if (TextUtils.isEmpty(cloudService.wkt)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                                    }
                                });
                                return;
                            }
                        }
                        String tag = CloudUtil.changeNotArrayDateToJson(cloudService);
                        // m_bResult is shared with other workers; here it only decides this
                        // iteration.
                        m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, tag, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                        if (!m_bResult) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    ToastUtil.showMsg(mContext, "新增国家云查询请求失败：" + strErr, 4000L);
                                    for (CloudService sent : sentServices) {
                                        sent.state = 0;
                                        sent.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                        sent.resultTime = "";
                                        sent.analyzeType_choose = "";
                                        CloudDbManager.getInstance(mContext).addNewCloudToDb(sent, strErr);
                                    }
                                }
                            });
                            send_success = false;
                            // The first failed send stops the loop. Items handled before it
                            // already carry their new id in memory and are written to the
                            // database above. The write-back below runs only when every send succeeded.
                            break;
                        } else {
                            PubDef.CountyInfo cInfo = new PubDef.CountyInfo();
                            boolean result = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), cInfo, strErr);
                            if (result) {
                                cloudService.regionName = cInfo.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();
                            //数据库中已有旧id的分析项则删除，再换用新返回的id
                            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);//则删除数据库中的对应分析项
                            }
                            // The service keeps state -1 in memory after a successful send; the
                            // success runnable below relies on that to find and store it.
                            cloudService.id = returnId.toString();
                            sentServices.add(cloudService);
                        }
                    }
                }
                if (send_success) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                                if (cloudService.state == -1) {
                                    cloudService.state = 0;
                                    cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                    cloudService.resultTime = "";
                                    cloudService.analyzeType_choose = "";
                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                }
                            }
                            mProgressDialog.dismiss();
                            SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
                            dialog.show();
                            // The dialog closes itself after 3500 ms.
                            Observable.timer(3500, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    dialog.dismiss();
                                }
                            });
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            backBtnClick();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds the frame from two drawables at screen width by the last recorded height. A zero
     * width or height skips it, so nothing is drawn before a layout pass has measured the frame.
     */
    private void setPhotoFrame() {
        int frameWidth = DensityUtil.getScreenWidth(mContext);
        int frameHeight = mPrePhotoFrameHeight;
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        Bitmap frameBitmap = BitmapUtils.combinateFrame(mContext, frameWidth, frameHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        Drawable drawable = new BitmapDrawable(frameBitmap);
        photo_frame.setBackground(drawable);
    }

    /**
     * Sends the text through the system share chooser.
     */
    private void shareLink(String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f" + "分享");//添加分享内容标题
        intent.putExtra(Intent.EXTRA_TEXT, link);//添加分享内容
        //创建分享的Dialog
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    /**
     * Passes the file through FileProvider with a read grant, because newer Android releases
     * reject raw file URIs handed to other apps.
     */
    private void sharePdf(String pdfPath) {
        File newFile = new File(pdfPath);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        //指定一个url
        Uri u = FileProvider.getUriForFile(mContext, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, newFile);
        //设置START
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //设置分享内容的类型
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_STREAM, u);
        i.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        i.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        //创建分享的Dialog
        i = Intent.createChooser(i, "分享");
        mContext.startActivity(i);
    }

    /**
     * Shares the given string itself as plain text, not the file it may name.
     */
    private void shareWord(String file2) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f" + "分享");//添加分享内容标题
        intent.putExtra(Intent.EXTRA_TEXT, file2);//添加分享内容
        //创建分享的Dialog
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    //显示在线分析多选框
    private void showAnalysePopupWindow(final CloudServiceRoot mCloudServiceRoot, List<CloudTag> mCloudTags, View focusView) {
        // Turns the permitted analysis tags into selectable services. No usable tag shows a hint,
        // exactly one is sent at once, and several open a full-screen multi-select list. The
        // parameter hides the field of the same name, so addCloudAnalyses receives the analysis
        // root loaded by the caller.
        CommonAdapter<CloudService> adapter;
        //cloudtag直接转成cloudservice
        final List<CloudService> cloudServices = new ArrayList<>();
        for (CloudTag tag : mCloudTags) {
            CloudService cloudService = CloudUtil.getCloudServiceFromTag(tag);//子项
            if (cloudService != null) {
                cloudServices.add(cloudService);
            }
        }

        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }
        if (cloudServices.size() == 1) {//只有一项
            List<String> addCloudAnalyseList = new ArrayList<>();
            addCloudAnalyseList.add(cloudServices.get(0).tag);
            addCloudAnalyses(mCloudServiceRoot, addCloudAnalyseList);
            return;
        }

        //其他情况正常走流程
        View choose_analysetype_dialog_layout = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
        final RecyclerView recyclerView = (RecyclerView) choose_analysetype_dialog_layout.findViewById(R.id.recycler_analyse_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));//纵向排列


        View btnCancel = choose_analysetype_dialog_layout.findViewById(R.id.dialog_back);
        final ImageView iv_select_all = (ImageView) choose_analysetype_dialog_layout.findViewById(R.id.iv_choose_analyse_type_all);
        //确定按钮
        TextView btnConfirm = (TextView) choose_analysetype_dialog_layout.findViewById(R.id.tv_analyse_type_send);

        final CommonAdapter 
        commonAdapter = adapter = new CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final CloudService cloudservice, int position) {
                View layout = holder.getView(R.id.list_item_layout);
                ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                iv_select.setImageResource(cloudservice.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                tv_name.setText(cloudservice.tag + "");
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling a row refreshes the list and recomputes the select-all icon,
                        // which ends up checked only if no service is left unselected.
                        cloudservice.isSelected = !cloudservice.isSelected;
                        notifyDataSetChanged();
                        iv_select_all.setImageResource(R.drawable.icon_select_yes);
                        for (CloudService service : cloudServices) {
                            if (!service.isSelected) {
                                iv_select_all.setImageResource(R.drawable.icon_select_no);
                            }
                        }
                    }
                });
            }
        };
        adapter.setItems(cloudServices);
        recyclerView.setAdapter(adapter);

//全选按钮
        iv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService service : cloudServices) {
                    service.isSelected = true;
                }
                iv_select_all.setImageResource(R.drawable.icon_select_yes);
                commonAdapter.notifyDataSetChanged();
            }
        });
//确定按钮
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sends the tags of all selected services and closes the dialog. With none
                // selected the dialog stays open and shows a hint.
                List<CloudService> checkList = new ArrayList<>();
                for (CloudService service : cloudServices) {
                    if (service.isSelected) {
                        checkList.add(service);
                    }
                }
                if (checkList.size() > 0) {
                    List<String> addCloudAnalyseList = new ArrayList<>();
                    for (CloudService service : checkList) {
                        addCloudAnalyseList.add(service.tag);
                    }
                    addCloudAnalyses(mCloudServiceRoot, addCloudAnalyseList);
                    popupWindowChoose.dismiss();
                } else {
                    ToastUtil.showMsgInCenterLong(CloudServiceDetailMgr.this.mContext, "至少选择一个云分析项");
                }
            }
        });

//取消按钮
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowChoose.dismiss();
            }
        });


        popupWindowChoose = new PopupWindow(choose_analysetype_dialog_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //PopupWindow消失监听方法
        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupWindowChoose.setFocusable(true);
        popupWindowChoose.setOutsideTouchable(true);
        popupWindowChoose.showAtLocation(focusView, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * 导航选择Dialog
     */
    private void showGuideDialog() {
        // The window width is set to 85% of the display width after show().
        GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int mapType) {
                intoGuideMap(mapType);
            }
        });
        dialog.show();


        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Activity activity = (Activity) mContext;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        params.width = (int) (width * 0.85);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 显示高清图
     */
    private void showHDImage() {
        // Shows the HD image loaded in setData in photoview_image, or the empty placeholder when
        // there are no bytes. The long-shape view is always hidden.
        iv_cloud_analyse.setVisibility(View.VISIBLE);
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        byte[] hdBytes = mBasicCloudService.imageHDByte;
        if (hdBytes != null && hdBytes.length > 0) {
            Bitmap bmp = ImageUtil.decodeByteArray(hdBytes);
            photoview_image.setImageBitmap(bmp);
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);
            view_empty.setVisibility(View.INVISIBLE);
        } else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
        }
        view_long.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts link creation. It removes an old share image, hides the segment control until an
     * outcome restores it, starts the timeout and clears strErr. In map mode (index 2) the
     * renderer is captured and cropped to the visible map area, and createLink then runs on the UI
     * thread; other modes call createLink with no capture.
     */
    private void showLink() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
        } else {
            if (ConnectUtil.isNetworkConnected(mContext)) {
                String path = SurveyApp.SHARE_PATH + File.separator + mBasicCloudService.id + ".png";
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
                map_cloud_detail_segcontrol.setVisibility(View.GONE);
                startTime = System.currentTimeMillis();
                // The first timeout check runs on this new thread; later checks are posted to
                // mHandler once a second.
                new Thread(timeout_Runnable).start();
                strErr.setLength(0);
                mProgressDialog.setTitle("链接生成中…");
                mProgressDialog.show();

                if(selAnalyzeModelIndex == 2){
                    ((MainActivity) mContext).getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {

                        @Override
                        public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                            Log.i("haha","onMapRendered: "+(Looper.getMainLooper()==Looper.myLooper()));

                            super.onMapRendered(bitmap);
                            // Crop example: screen 2000, status bar 60, table 600, type strip 100
                            // and bottom bar 150 give height 1090. With a 120-pixel title, the
                            // crop starts at y = 120 and is 970 rows tall.
                            int t_head = titleView.getLayoutParams().height;
                            int height = (DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height
                                    - view_analyze_type.getLayoutParams().height - bottom_oper_view.getLayoutParams().height);
                            int width = DensityUtil.getScreenWidth(mContext);

                            Bitmap tmp = com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap);
                            Bitmap mapBitmap = Bitmap.createBitmap(tmp, 0,
                                    t_head, width, height-t_head);

                            if (mapBitmap == null) {
                                createLinkFailed("获取地图截屏失败！");
                                return;
                            }
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    createLink(mapBitmap);
                                }
                            });

                        }
                    }, false);

                }else{
                    createLink(null);
                }
            } else {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
        }
    }

    /**
     * Shows the selected analysis's picture of the given type. Bytes in layerPic are decoded
     * directly; otherwise Glide loads imgPath. With no picture, isLongPolygon shows the long-shape
     * message for type 0 or 1; otherwise the tip from CloudUtil.getEmptyImgText for the analysis
     * name is shown. An empty list or an out-of-range index shows the plain empty view.
     */
    private void showPic(int type) {

        iv_cloud_analyse.setVisibility(View.VISIBLE);

        if (!CollectionUtil.isEmpty(analyzeTypeList)
                && selAnalyzeTypeIndex < analyzeTypeList.size()) {

            String analyzeName = analyzeTypeList.get(selAnalyzeTypeIndex).analyseName;
            ImageEntity imgObj = null;
            if (type == 0) {
                imgObj = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 0);
            } else if (type == 1) {
                imgObj = getAnalyzeImg(analyzeTypeList.get(selAnalyzeTypeIndex), 1);
            }

            // A picture counts as present when it has a path or non-empty bytes.
            if (imgObj != null && (!TextUtils.isEmpty(imgObj.imgPath)
                    || (imgObj.layerPic != null && imgObj.layerPic.length > 0))) {
                map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

                photoview_layer.setVisibility(View.VISIBLE);
                photoview_image.setVisibility(View.INVISIBLE);
                view_empty.setVisibility(View.INVISIBLE);
                view_long.setVisibility(View.INVISIBLE);

                if (imgObj.layerPic != null
                        && imgObj.layerPic.length > 0) {
                    Bitmap bm = ImageUtil.decodeByteArray(imgObj.layerPic);

                    photoview_layer.setImageBitmap(bm);

                } else {
                    Glide.with(mContext)
                            .asBitmap()
                            .load(imgObj.imgPath)
                            .into(photoview_layer);
                }
            } else {
                map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

                photoview_layer.setVisibility(View.INVISIBLE);
                photoview_image.setVisibility(View.INVISIBLE);

                if (mBasicCloudService.isLongPolygon) {
                    view_long.setVisibility(View.VISIBLE);
                    view_empty.setVisibility(View.INVISIBLE);
                    if (type == 0) {
                        cloud_detail_long_text.setText("狭长图形，暂不提供截图！");
                    } else if (type == 1) {
                        cloud_detail_long_text.setText("狭长图形，暂不提供专题图！");
                    }
                } else {
                    view_long.setVisibility(View.INVISIBLE);
                    view_empty.setVisibility(View.VISIBLE);
                    String strTips = CloudUtil.getEmptyImgText(analyzeName);
                    cloud_detail_empty_text.setText(strTips);
                }
            }

        } else {
            map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
            view_long.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows all analysis types as a four-column grid below the given view, as tall as the table. A
     * pick runs the same selection sequence as the strip, but always resets the sort and notifies
     * the table. The popup closes on any pick, and its dismiss listener restores the strip.
     */
    private void showPopupWindow(View view) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(4);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                recycleView_analyze_type.scrollToPosition(position);
                if (position != selAnalyzeTypeIndex) {
                    analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
                    analyzeTypeList.get(position).isSel = true;
                    selAnalyzeTypeIndex = position;
                    analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                    tableAdapter.notifyDataSetChanged();
                    refreshCloudDetail(selAnalyzeTypeIndex);
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    preAnalyzeModelIndex = -1;
                    map_cloud_detail_segcontrol.setSelectedIndex(selAnalyzeModelIndex);

                    if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                        showPic(selAnalyzeModelIndex);
                    } else if (selAnalyzeModelIndex == -2) {
                        // -2 is the HD image mode
                        showHDImage();
                    }
                }
                popupWindow.dismiss();
            }
        };
        gridView.setOnItemClickListener(listener);

        popupWindow = new PopupWindow(gridView, android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                tableView.getHeight(), true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);

        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeTypeList);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                recycleView_analyze_type.setVisibility(View.VISIBLE);
                tv_cloud_type_choose.setVisibility(View.GONE);
                iv_cloud_type_open.setImageResource(R.drawable.v_arrow_round_down);
            }
        });
        gridView.setAdapter(cloudTypeOpenAdapter);

        PopupWindowUtil.showAsDropDown(popupWindow, view);

    }

    private TextView tv_cancel;

    private TextView tv_confirm;

    /**
     * Built once and reused; later calls only show it again. On dismiss the text is cleared and
     * the keyboard is hidden twice, the second time 333 ms later. On show the keyboard is
     * requested after 333 ms.
     */
    private void showRenameView(View view) {
        if (popupWindowRename == null) {
            renameView = LayoutInflater.from(mContext).inflate(R.layout.layout_rename_cloud_name, null);

            tv_cancel = (TextView) renameView.findViewById(R.id.tv_cancel);
            tv_confirm = (TextView) renameView.findViewById(R.id.tv_confirm);
            et_edit = (EditText) renameView.findViewById(R.id.et_edit);
            et_edit.setFocusable(true);
            et_edit.setFocusableInTouchMode(true);
            et_edit.requestFocus();

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindowRename.dismiss();
                }
            });
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // bh holds the current name, so entering it again is rejected like empty or
                    // blank text.
                    if (et_edit.getText() == null
                            || et_edit.getText().toString().trim().equals("")
                            || et_edit.getText().toString().equals(mBasicCloudService.bh)) {

                        ToastUtil.showMsgInCenterLong(mContext, "请输入新的名称！");
                        return;
                    }
                    String serviceName = et_edit.getText().toString();
                    renameCloudService(serviceName);
                    popupWindowRename.dismiss();
                }
            });
            popupWindowRename = new PopupWindow(renameView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindowRename.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing here means every opening starts with an empty field.
                    et_edit.getText().clear();
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); ///强制隐藏键盘
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0); ///强制隐藏键盘
                            timer.cancel();
                        }
                    }, 333);
                }
            });

            popupWindowRename.setFocusable(true);
            popupWindowRename.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
        popupWindowRename.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_edit, 0);  //强制显示键盘
                timer.cancel();
            }
        }, 333);
    }

    /**
     * Rebuilt on every tap. The archive row toggles the refresh, template and confirm controls.
     * The gallery row closes the popup and opens ShareActivity for this request, and a tap on the
     * backdrop closes the popup.
     */
    private void showSharePopupWindow(View view) {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView iv_share_archive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        ImageView iv_share_gallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_refresh = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        RecyclerView recycler_view_share = (RecyclerView)popView.findViewById(R.id.recycler_view_share);
        recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);
        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ly_share_archive.isSelected()) {
                    ly_share_archive.setSelected(false);
                    ly_refresh.setVisibility(View.GONE);
                    ly_template.setVisibility(View.GONE);
                    btn_confirm.setVisibility(View.GONE);
                } else {
                    ly_share_archive.setSelected(true);
                    ly_refresh.setVisibility(View.VISIBLE);
                    ly_template.setVisibility(View.VISIBLE);
                    btn_confirm.setVisibility(View.VISIBLE);
                }
            }
        });

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext,2, mBasicCloudService.requestId,0,mBasicCloudService.requestTime,mBasicCloudService.bh);
            }
        });
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupShareWindow.dismiss();
            }
        });
        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);

    }

    /**
     * Each receiver is unregistered only if present and is then nulled, so a repeat call, or a
     * call after a build that skipped a receiver, does not unregister it twice.
     */
    private void unregistBroadcast(){
        if(mAnalyzeTypeChangeBroadcastReceiver != null){
            mContext.unregisterReceiver(mAnalyzeTypeChangeBroadcastReceiver);
            mAnalyzeTypeChangeBroadcastReceiver = null;
        }
        if(mNewVipCloudQueryBroadcastReceiver != null){
            mContext.unregisterReceiver(mNewVipCloudQueryBroadcastReceiver);
            mNewVipCloudQueryBroadcastReceiver = null;
        }

        if(mNewCloudResultBroadcast != null){
            mContext.unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }
    }

    /**
     * Fetches four temporal lists into the fields on a worker, stopping at the first failure, and
     * always posts message 3. The handler opens the advanced query screen only when m_bResult is
     * true.
     */
    private void vipQuery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (ConnectUtil.isNetworkConnected(mContext) == false) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", remoteTemporals, strErr);
                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", landTemporals, strErr);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", farmTemporals, strErr);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", planTemporals, strErr);
                        }
                    }
                }

                Message message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Fits the map to points. They are converted to GCJ-02 if needed, their bounds are widened on
     * each side by a tenth of the span, and the result is fitted between the title and the bottom
     * panels. Example: x from 1000 to 2000 gives kx 100 and bounds from 900 to 2100.
     */
    private void zoomToBound(ArrayList<GeoPoint> pnts) {
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> gcjPnts = new ArrayList<GeoPoint>();
            for(GeoPoint pnt:pnts){
                gcjPnts.add(GCJ02Util.gps84ToGcj02Geo(pnt));
            }
            pnts = gcjPnts;
        }

        MapBounds mapBounds = MapUtil.getMapBounds(mProj, pnts);
        MapPos minPos = mapBounds.getMin();
        MapPos maxPos = mapBounds.getMax();
        // 基于范围更新视野
        double kx = (maxPos.getX() - minPos.getX()) / 10;
        double ky = (maxPos.getY() - minPos.getY()) / 10;
        minPos = new MapPos(minPos.getX() - kx, minPos.getY() - ky);
        maxPos = new MapPos(maxPos.getX() + kx, maxPos.getY() + ky);
        MapBounds newMapBounds = new MapBounds(minPos, maxPos);

        ScreenPos minLeftScreenPos = new ScreenPos(0, titleView.getLayoutParams().height);
        ScreenPos maxRightScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height - view_analyze_type.getLayoutParams().height - bottom_oper_view.getLayoutParams().height);
        ScreenBounds screenBounds = new ScreenBounds(minLeftScreenPos, maxRightScreenPos);

        // Update map view
        ((MainActivity) mContext).getMapView().moveToFitBounds(newMapBounds, screenBounds, false, 0);
    }

    /**
     * Zooms to the given level and measures the geographic span of the visible map area. It then
     * builds a box of that span centred on center and fits it with zoomToBound. Example: a visible
     * latitude span of 20000 micro-degrees puts the corners 10000 above and below the centre.
     */
    private void zoomToCenter(GeoPoint center, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);

        ScreenPos minLeftScreenPos = new ScreenPos(0, titleView.getLayoutParams().height);
        ScreenPos maxRightScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - tableView.getLayoutParams().height - recycleView_analyze_type.getLayoutParams().height);

        MapPos minPos = ((MainActivity) mContext).getMapView().screenToMap(minLeftScreenPos);
        MapPos maxPos = ((MainActivity) mContext).getMapView().screenToMap(maxRightScreenPos);

        GeoPoint minGpsPnt = PubDef.getGeoPointFromPosOnMap(mProj, minPos);
        GeoPoint maxGpsPnt = PubDef.getGeoPointFromPosOnMap(mProj, maxPos);

        GeoPoint maxRightGpsPnt = new GeoPoint(center.getLatitudeE6()
                + Math.abs(maxGpsPnt.getLatitudeE6() - minGpsPnt.getLatitudeE6()) / 2,
                center.getLongitudeE6()
                        - Math.abs(maxGpsPnt.getLongitudeE6() - minGpsPnt.getLongitudeE6()) / 2);
        GeoPoint minLeftGpsPnt = new GeoPoint(center.getLatitudeE6()
                - Math.abs(maxGpsPnt.getLatitudeE6() - minGpsPnt.getLatitudeE6()) / 2,
                center.getLongitudeE6()
                        + Math.abs(maxGpsPnt.getLongitudeE6() - minGpsPnt.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> pnts = new ArrayList<>();
        pnts.add(maxRightGpsPnt);
        pnts.add(minLeftGpsPnt);

        zoomToBound(pnts);
    }

    /**
     * Builds the UI on first use and attaches it full size, or makes an attached layout visible
     * again. Then it calls MainActivity.showMap with all flags false.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudServiceDetailLayout)) {
            if (cloudServiceDetailLayout == null)
                initUI();

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudServiceDetailLayout, params);
        } else
            cloudServiceDetailLayout.setVisibility(View.VISIBLE);

        ((MainActivity) mContext).showMap(false,
                false, false, false, false, false, false, false, false, false);
    }

    /**
     * Tears this screen down, restores the main map and calls super.backBtnClick. If no screen is
     * left, the map is shown with state 6. Otherwise the screen now on top gets its map flags
     * reset or its layers refreshed, depending on its type.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        ((MainActivity) mContext).showMap();
        // 隐藏全屏
        ((MainActivity) mContext).hideMap();

        super.backBtnClick();

        if (mUiMgr.getUIMgrList().size() == 0) {
            ((MainActivity) mContext).showMap();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else if (mUiMgr.getUIMgrList().size() != 0) {
            List<BaseUIMgr> mgrs = mUiMgr.getUIMgrList();
            BaseUIMgr curMgr = mgrs.get(mgrs.size() - 1);
            if (curMgr instanceof SnapDetailMgr ||
                    curMgr instanceof CloudVipDetailNewMgr ||
                    curMgr instanceof DailyTaskPrjTbDetailMgr) {
                ((MainActivity) mContext).showMap(false,
                        false, false, false, false, false, false, false, false, false);
            }

            if (curMgr instanceof SnapDetailMgr){
                mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
            }
            else if (curMgr instanceof DailyTaskPrjTbDetailMgr){
                mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
            } else if (curMgr instanceof ConfigTaskTubanDetailMgr) {
                mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
            } else if (curMgr instanceof ConfigTaskTubanNewDetailMgr) {
                mUiMgr.getConfigTaskTubanNewDetailMgr().refreshLayerDatas(false);
            }
        }
    }

    /**
     * Undoes addLayout and initUI: removes the layout listener and the view, and resets
     * picture-mode and size state. It also removes and nulls both layers, unregisters the
     * receivers and disposes Rx work. showLayout calls it before every rebuild, and backBtnClick
     * calls it on exit.
     */
    @Override
    public void destroyLayout() {
        if(photo_frame != null) {
            if (mOnGlobalLayoutListener != null) {
                photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }

        if (cloudServiceDetailLayout != null) {
            mUiContainer.removeView(cloudServiceDetailLayout);
            cloudServiceDetailLayout = null;
            selAnalyzeModelIndex = initAnalyzeModelIndex;
            preAnalyzeModelIndex = -1;
            mPrePhotoFrameHeight = 0;
            mNeedQueryTime = 0;
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }

        unregistBroadcast();
        if (compositeDisposable != null)
            compositeDisposable.dispose();
    }

    /**
     * The receivers use this to decide whether to act now or leave a flag for later.
     */
    @Override
    protected boolean isVisible() {
        return cloudServiceDetailLayout != null && cloudServiceDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps the UI and layer objects but hides the view and detaches the layers. It saves map
     * focus and zoom for showLayoutFromStack.
     */
    @Override
    public void hiddenLayout() {
        if(photo_frame != null) {
            if (mOnGlobalLayoutListener != null) {
                photo_frame.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
        }
        if (cloudServiceDetailLayout != null)
            cloudServiceDetailLayout.setVisibility(View.GONE);

        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPoint);
        }
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }

        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();
    }

    @PermissionDenied
    public void onDenied() {

    }

    /**
     * Matches the request code on takeMedia's permission annotation.
     */
    @PermissionCancel(rquestCode = 122)
    public void onTakeMediaPermissionCancel() {
        ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
    }

    /**
     * Makes the given index the selected analysis and redraws everything that depends on it: isSel
     * flags, strip, pager page, data source, picture, title and total area. Normal mode follows
     * the same "NO." rule as refreshNameTv, Wy mode shows "编号：" with bh, and Gallery mode shows bh
     * or the gallery name. The switch reads "切换国家" for provincial tags and "切换省级" otherwise.
     */
    public void refreshCloudDetail(int selAnalyzeTypeIndex) {
        this.selAnalyzeTypeIndex = selAnalyzeTypeIndex;
        for (int i = 0; i < analyzeTypeList.size(); i++) {
            CloudAnalyseEntity analyzeTypeEntity = analyzeTypeList.get(i);
            if (i == selAnalyzeTypeIndex) {
                analyzeTypeEntity.isSel = true;
            } else {
                analyzeTypeEntity.isSel = false;
            }
        }
        analyseAdapter.notifyDataSetChanged();
        detailViewPager.setCurrentItem(selAnalyzeTypeIndex);
        recycleView_analyze_type.scrollToPosition(selAnalyzeTypeIndex);
        refreshCloudSource();

        // 按分析地类显示图片或高分影像
        if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
            showPic(selAnalyzeModelIndex);
        } else if (selAnalyzeModelIndex == -2) {
            showHDImage();
        }

        if (mCloudMod == CloudMod.Normal) {
            tv_cloud_type.setVisibility(View.VISIBLE);
            // 单独处理云服务编号
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setVisibility(View.GONE);
            } else {
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (StringUtil.isNumeric(mBasicCloudService.bh)
                        && (Integer.valueOf(mBasicCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(strErr) + 2)) {
                    tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }

            // 智能判断应该使用"切换国家"还是"切换省级"
            if (mBasicCloudService.tag.contains("省级基础")
                    || mBasicCloudService.tag.contains("省级高级")
                    || mBasicCloudService.tag.contains("省级时序")) {
                title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                title_cloud_detail_switch_tv.setText("切换省级");
            }

            // 智能设置云服务类型
            if (mBasicCloudService.tag.contains("基础查询")
                    || mBasicCloudService.tag.contains("省级基础")) {
                tv_cloud_type.setText("基础查询");
            } else if (mBasicCloudService.tag.contains("高级查询")
                    || mBasicCloudService.tag.contains("省级高级")) {
                tv_cloud_type.setText("高级查询");
            } else if (mBasicCloudService.tag.contains("专题")) {
                tv_cloud_type.setText("专题查询");
            } else {
                tv_cloud_type.setText("");
            }

        } else if (mCloudMod == CloudMod.Wy) {
            tv_cloud_num.setVisibility(View.GONE);
            tv_cloud_type.setVisibility(View.VISIBLE);
            tv_cloud_type.setText("编号：" + mBasicCloudService.bh);

            // 智能判断应该使用"切换国家"还是"切换省级"
            if (mBasicCloudService.tag.contains("省级基础")
                    || mBasicCloudService.tag.contains("省级高级")
                    || mBasicCloudService.tag.contains("省级时序")) {
                title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                title_cloud_detail_switch_tv.setText("切换省级");
            }
        } else if (mCloudMod == CloudMod.Gallery) {
            tv_cloud_type.setVisibility(View.GONE);
            tv_cloud_num.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                tv_cloud_num.setText(StringUtil.getString(mGalleryName, ""));
            } else {
                tv_cloud_num.setText(mBasicCloudService.bh);
            }

            // 智能判断应该使用"切换国家"还是"切换省级"
            if (mBasicCloudService.tag.contains("省级基础")
                    || mBasicCloudService.tag.contains("省级高级")
                    || mBasicCloudService.tag.contains("省级时序")) {
                title_cloud_detail_switch_tv.setText("切换国家");
            } else {
                title_cloud_detail_switch_tv.setText("切换省级");
            }
        }

        // Total area of the shown service, formatted with DF_CLOUD_RESULT_DISPLAY.
        tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
    }

    /**
     * Loads a service into the screen; showLayout must have run first so the views, adapters and
     * layers exist. It stores the mode and share context, reads the HD image, and sets
     * Common.CLOUD_TAG and mIsShowSj. It then rebuilds analyzeTypeList and adjusts buttons for
     * share and gallery modes. Finally it draws the overlay and selects the first analysis.
     */
    public void setData(CloudService cloudService, CloudMod cloudMod, String newGalleryName, boolean canAccept,
                        boolean canCancel, String shareId, String chatMsgId) {

        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = newGalleryName;
        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;
        mChatMsgId = chatMsgId;

        //获取高清底图：
        mBasicCloudService.imageHDByte = CloudDbManager.getInstance(mContext).getCloudHDImageFromCloud(mBasicCloudService.id, strErr);
        Common.CLOUD_TAG = mBasicCloudService.tag;


        if(mBasicCloudService.tag.contains("省级基础")  || mBasicCloudService.tag.contains("省级高级") ||
                mBasicCloudService.tag.contains("省级时序")){
            mIsShowSj = true;
        }else {
            mIsShowSj = false;
        }


        // Uses whatever root is stored at this point, and the other overload stores the new root
        // first. The switch is only ever turned on here; it starts hidden because every showLayout
        // re-inflates the view.
        if (mCloudServiceRoot != null) {
            for (CloudService c:mCloudServiceRoot.getCloudServices() ) {

                if(c.tag.contains("省级基础")  || c.tag.contains("省级高级") || c.tag.contains("省级时序")){
                    title_cloud_detail_switch.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }




        analyzeTypeList.clear();
        String analyzeType = mBasicCloudService.analyzeType_exchange;
        // Only analysis names found in the node list get an entry. A failed image read still adds
        // the entry and shows a toast.
        String[] analyseTypeArr = getAnalyzeType(analyzeType);
        for (int i = 0; i < analyseTypeArr.length; i++) {
            // 获取类型在树杈里的全部信息：
            CloudQueryItem cloudQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyseTypeArr[i], mApp.getCloudNodeList());
            if (cloudQueryItem != null) {
                CloudAnalyseEntity cloudAnalyseEntity = new CloudAnalyseEntity(cloudQueryItem);
                String tableName = CloudUtil.getImgTableName(cloudQueryItem);
                boolean result = CloudDbManager.getInstance(mContext).getCloudImageFromCloud(mBasicCloudService.id, tableName, cloudAnalyseEntity.imageList, strErr);
                if (!result) {
                    ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果截图失败：" + strErr);
                }
                analyzeTypeList.add(cloudAnalyseEntity);
            }
        }

        //按照序号排序：
        Collections.sort(analyzeTypeList, new Comparator<CloudAnalyseEntity>(){
            @Override
            public int compare(CloudAnalyseEntity o1, CloudAnalyseEntity o2) {
                int o1Order =
                        o1.cloudQueryItem != null ?  o1.cloudQueryItem.getOrder() :  99;
                int o2Order =
                        o2.cloudQueryItem != null ?  o2.cloudQueryItem.getOrder() :  99;

                return o1Order - o2Order;
            }
        });
        analyseAdapter.notifyDataSetChanged();

        tableAdapter.updateData(analyzeTypeList, mBasicCloudService.id, mBasicCloudService.mj);



        // Share mode replaces sharing, editing, charting and the advanced request button with the
        // accept/cancel button.
        if (mCanCancel || mCanAccept) {
            //隐藏分享按钮
            shareView.setVisibility(View.INVISIBLE);
            btn_share_oper.setVisibility(View.VISIBLE);
            btn_tochart.setVisibility(View.GONE);
            ll_adv_query_btn.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);

            if (mCanAccept) {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            } else {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
            }

        } else {
            //如果是分享的云图，则进行隐藏：
            if(TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)){
                shareView.setVisibility(View.VISIBLE);
            }else {
                shareView.setVisibility(View.INVISIBLE);
            }

            btn_share_oper.setVisibility(View.GONE);
            //更新查询中高清 或者 整饰进行处理:

            refreshHighQuery();
        }

        if(mCloudMod == CloudMod.Gallery){
            iv_gallery.setVisibility(View.GONE);
            task_2_task.setVisibility(View.GONE);
            iv_edit.setVisibility(View.GONE);
        }else {
            iv_gallery.setVisibility(View.VISIBLE);
            task_2_task.setVisibility(View.GONE);

            if (!mCanCancel && !mCanAccept) {
                iv_edit.setVisibility(View.VISIBLE);
            }
        }

        // Overlay and selection come last because they read the fields and the list set above.
        showOverlay();
        refreshCloudDetail(0);
    }

    /**
     * Stores the root first, so setData and the button and icon refreshes see the current sibling
     * services.
     */
    public void setData(CloudServiceRoot cloudServiceRoot, CloudService cloudService, CloudMod cloudMod, String newGalleryName,
                        boolean canAccept, boolean  canCancel, String shareId, String chatMsgId) {
        mCloudServiceRoot = cloudServiceRoot;
        setData(cloudService, cloudMod, newGalleryName, canAccept,  canCancel,  shareId, chatMsgId);
        refreshBottomCloudBtn();
        resetCloudAnalyseIcon();
    }

    /**
     * Stores the values and logs them.
     */
    public void setXcLocAndImg(String img_Location, String imgLocalPath) {
        img_localpath_xc = imgLocalPath;
        img_Location_xc = img_Location;
        Log.d("iquery","setXcLocAndImg: xclocation: " + img_Location + ", imgLocalPath: " +  imgLocalPath);
    }

    public void setXcUnique(String dataid,  String unique) {
        dataid_xc = dataid;
        unique_xc = unique;
        Log.d("iquery","setXcUnique: dataid: " + dataid + ", unique: " +  unique);
    }

    /**
     * Hides the screen on top and calls super.showLayout. An existing layout is then destroyed, so
     * addLayout inflates a new one with fresh layers and receivers. A disposed container is
     * replaced, since destroyLayout disposes it.
     */
    @Override
    public void showLayout() {
        List<BaseUIMgr> uiMgrList = mUiMgr.getUIMgrList();
        if(uiMgrList.size() > 0){
            uiMgrList.get(uiMgrList.size() - 1).hiddenLayout();
        }
        super.showLayout();
        if (cloudServiceDetailLayout != null) {
            destroyLayout();
        }
        addLayout();
        if(compositeDisposable == null || compositeDisposable.isDisposed()){
            compositeDisposable = new CompositeDisposable();
        }
    }

    /**
     * Returns from a screen opened on top. It reattaches the view, the listener and the layers,
     * and applies an analysis selection or result that arrived while hidden. It then restores the
     * saved map focus and zoom.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if(photo_frame != null && mOnGlobalLayoutListener != null){
            photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
        }
        if (mIsAnalyzeTypeChange) {
            // Same reset as the receiver's visible path, applied on return.
            analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
            tableAdapter.notifyDataSetChanged();
            refreshCloudDetail(selAnalyzeTypeIndex);
            //判断是截图还是高清图：
            if(selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1){
                showPic(selAnalyzeModelIndex);
            }else if(selAnalyzeModelIndex == -2){
                showHDImage();
            }
            mIsAnalyzeTypeChange = false;
        }
        if (mHasNewVipQuery || mIsVipStateChange) {
            refreshHighQuery();
            mHasNewVipQuery = false;
            mIsVipStateChange = false;
        }
        // The layers survived hiddenLayout and are added back; after destroyLayout they are null
        // and skipped.
        if (m_layerPolygon != null) {
            (   (MainActivity) mContext ).getMapView().getLayers().add(m_layerPolygon);
        }
        if(m_layerPoint != null){
            (   (MainActivity) mContext ).getMapView().getLayers().add(m_layerPoint);
        }
        // mCenterPos stays null until the first hiddenLayout, so the first show leaves the map
        // where setData moved it.
        if(mCenterPos != null){
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    /**
     * Draws the shape, then moves the map to it.
     */
    public void showOverlay() {
        addCloudOverlay();
        focusAndZoomToCloud();
    }

    /**
     * 拍照上报
     */
    @Permission(requestCode = 122,value = "android.permission.CAMERA")
    public void takeMedia(Gallery gallery) {
        // Opens the in-app camera for the gallery with request code 71; the Activity behind
        // mContext receives the result. The @Permission annotation asks for the camera first, and
        // its code 122 matches onTakeMediaPermissionCancel.
        Intent intent = new Intent(mContext, SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("from_tag", 1);
        intent.putExtra("isRecordMode", false);
        intent.putExtra("gallery_id", gallery.getId());
        intent.putExtra("map_type", ((MainActivity) mContext).getCurMapType());
        intent.putExtra("biz_id", gallery.getBizid());
        intent.putExtra("task_state", gallery.getTaskState());
        intent.putExtra("request_code", 71);

        ((Activity) mContext).startActivityForResult(intent, 71);
    }

    /**
     * Handles "new.cloud.result", which carries an "ids" list. A match against any root service,
     * or failing that any stored analysis of this request, marks the state changed. While visible
     * the root is reloaded at once and the flag cleared; otherwise the flag waits for
     * showLayoutFromStack.
     */
    private class NewCloudResultBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
                return;
            }

            ArrayList<String> newCloudResultIds = intent.getStringArrayListExtra("ids");

            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                for (String newCloudResultId : newCloudResultIds) {
                    if (cloudService.id != null && newCloudResultId != null && cloudService.id.equals(newCloudResultId)) {
                        mIsVipStateChange = true;
                    }
                }
            }

            // Analyses of this request are looked up in the database only when no root service
            // matched.
            if (!mIsVipStateChange) {
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(mCloudServiceRoot.getRequestId());
                CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(cloudServiceRoot, strErr);

                if (cloudServiceRoot.getCloudServices().size() > 0) {
                    for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                        for (String newCloudResultId : newCloudResultIds) {
                            if (cloudService.id != null && newCloudResultId != null && cloudService.id.equals(newCloudResultId)) {
                                mIsVipStateChange = true;
                                break;
                            }
                        }
                    }
                }
            }
            
            if (isVisible()) {
            	if (mIsVipStateChange) {
            		refreshCloudServiceRoot();
            		mIsVipStateChange = false;
            	}
            }
        }
    }

	/**
	 * Handles "analyze.type.change" with an "index" extra, default 0. The selection moves even
	 * while hidden. When visible, the sort is reset and the detail redrawn now; otherwise
	 * mIsAnalyzeTypeChange stays set for showLayoutFromStack. The index must lie within
	 * analyzeTypeList.
	 */
	private class AnalyzeTypeChangeBroadcastReceiver extends BroadcastReceiver {
	
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        mIsAnalyzeTypeChange = true;
	        int analyzeTypeIndex = intent.getIntExtra("index", 0);
            // The old selection is cleared before the index changes, so at most one entry keeps
            // isSel true.
            analyzeTypeList.get(selAnalyzeTypeIndex).isSel = false;
            analyzeTypeList.get(analyzeTypeIndex).isSel = true;
	        selAnalyzeTypeIndex = analyzeTypeIndex;
	        if (isVisible()) {
                analyzeTypeList.get(selAnalyzeTypeIndex).mjSortType = DEFAULT_SORT_TYPE;
                tableAdapter.notifyDataSetChanged();
                refreshCloudDetail(selAnalyzeTypeIndex);
                //判断是截图还是高清图：
                if(selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1){
                    showPic(selAnalyzeModelIndex);
                }else if(selAnalyzeModelIndex == -2){
                    showHDImage();
                }
                
                mIsAnalyzeTypeChange = false;
	        }
	    }
	}
}
