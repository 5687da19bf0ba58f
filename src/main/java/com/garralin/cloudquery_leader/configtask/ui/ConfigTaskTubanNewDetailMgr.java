package com.garralin.cloudquery_leader.configtask.ui;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.ui.fragment.CloudServicesTabFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigChildTaskTubenFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ScreenshotFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.RasterTileLayer;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.styles.MarkerStyle;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;
import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import org.apache.commons.collections4.MapUtils;
import com.alibaba.fastjson.JSON;
import com.amazonaws.util.Base64;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import java.io.File;
import java.util.Iterator;
import java.util.UUID;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.ui.VectorElementClickInfo;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.GroupMediaConfig;
import com.garralin.cloudquery_leader.configtask.db.bean.MediaCondition;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoFragment;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskAutoUiGroupPhotoVerticalFragment;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.JEXLUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.NewConnection;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import java.util.HashSet;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import org.json.JSONArray;
import android.view.Gravity;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.fragment.app.FragmentTransaction;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.video.bean.VideoInfo;
import com.garralin.cloudquery_leader.video.db.VideoDbManager;
import com.vividsolutions.jts.io.WKBReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.mgr.GeometrySplitMgr;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.mobile.core.MapPosVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyle;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.vectorelements.Line;
import com.garralin.mobile.vectorelements.VectorElement;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.Point;
import android.text.Html;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPosVector;
import com.garralin.mobile.datasources.BitmapOverlayRasterTileDataSource;
import com.garralin.mobile.layers.TileSubstitutionPolicy;
import com.garralin.mobile.utils.BitmapUtils;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.view.LogoffDialog3;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.util.checkcodealgorithm.SM3Utils;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.garralin.cloudquery_leader.configtask.databus.RxBus;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import java.text.NumberFormat;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.view.ApproveRecordDetailDialog;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import com.garralin.mobile.vectorelements.Billboard;

/**
 * This manages the task plot detail screen: tabs, scroll panel state, map layers and the share or
 * preview modes.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private List<Media> medias = new ArrayList<>();
    public static final String TASK_XSJB = "xsjb";
    public static final String TASK_GZLQ = "gzlq";
    public static final String TASK_ZJD = "zjd";
    public static final String TASK_ZJGG = "zjgg";
    public static final String TASK_ZJGG_FK = "zjgg_fkxzfgd";

    /**
     * Each direction has its own code. ROATE_RIGHT is 5 and ROATE_LEFT is 6, so any handler keyed
     * on these must not assume the rotate codes follow the same left/right order as the move
     * codes.
     */
    public static final int MOVE_LEFT = 3;
    public static final int MOVE_RIGHT = 4;
    public static final int ROATE_LEFT = 6;
    public static final int ROATE_RIGHT = 5;
    public static final int MOVE_TOP = 1;
    public static final int MOVE_BOTTOM = 2;
    public static final double MOVE_LENGTH_ABOUT = 0.5;
    public static final double MOVE_MAX = 20;
    public static final double MOVE_LENGTH = 1;
    //进度框
    ProgressDialog mProgress;

    /**
     * These submit result codes (8, 9) do not overlap the direction codes 1 to 6, so both sets can
     * share one handler.
     */
    public static final int SUBMIT_APPROVE_SUCCESS = 8;
    public static final int SUBMIT_APPROVE_FAIL = 9;

    private static final String F_ID = "f_id";
    private static final String F_TBBH = "f_tbbh";
    private static final String F_ZL = "f_zl";
    private static final String F_ZDDM = "f_zddm";
    private static final String F_ZDWZ = "f_zdwz";
    private static final String F_SHAPE = "f_shape";
    private static final String F_SHAPE1 = "f_shape1";
    /**
     * The stored key is "f_spot", not "f_wkt". Keep the string, since saved data is read by this
     * key.
     */
    private static final String F_WKT = "f_spot";
    /**
     * The key comes from BaseField, so it always matches the generated field name.
     */
    private static final String F_SPLITEDID = BaseField.fsplitedid;
    private static final String F_DJID = "f_djid";
    private static final String F_ZDKZXX = "f_zdkzxx";
    private static final String F_QLR = "f_qlr";
    private static final String F_QLLX = "f_qllx";
    private static final String F_SFYDJZL = "f_sfydjzl";
    private static final String F_LAT = "f_lat";
    private static final String F_LON = "f_lon";
    private static final String F_ISMYCREATE = "f_ismycreate";
    private static final String F_AUDIO = "f_speak";
    private static final String F_STATUS = "f_status";
    private static final String F_REQUESTID = "f_requestid";

    /**
     * This is the WGS84 equatorial radius in metres. One degree of longitude at the equator is 2π
     * × 6378137 / 360 ≈ 111319.5 m.
     */
    public static final double EARTH_RADIUS = 6378137.0;
	ConfigTaskDataManager dataManager;
    /*****
     * 任务信息
     */
    ConfigTaskInfo taskInfo;
    private GeoPoint lastLoca;
    private ScrollLayout scrollLayout;
	private RelativeLayout snapDetailWidgets;
    private ViewGroup snapDetailLayout;
    /***保存*/
    private LinearLayout savePhotoReal;
    /***删除工作底稿按钮*/
    private LinearLayout delPhotoReal;
    private LinearLayout locationPhotoReal;
    private LinearLayout backPhotoReal;
    private ImageView snapDetailIvFocus, // 专注
            snapDetailIvLocate, // 定位
            snapDetailIvCloud, // 云服务
            snapDetailIvNav, // 导航
            ivSync;
    private ImageView btnNewestImage;
    ProgressDialog mProgressDialog;
    private TextView wyTitle;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail, wjbsJbxxDetail, tab2, tabChid, tabScreenshot, tabCloudServices;
    private ImageView backSnapDetail;
    private View view_draw;
    private View view_move;
    private View view_bg;
    private View splitView, dikuaiImg;
    private ImageView ivDikuai;
    private TextView tvDikuai;
    private View divider_base;
    private TextView tv_draw;
    private ConfigTaskTuban mParent;
    private TextView tv_syn_cancel, tv_syn_confirm;
    ConfigTaskTuban configTaskTuban;
    private ImageView iv_syn_task_base, iv_syn_task_out, iv_syn_media;
    private View view_task_base;
    private View popView;
    //多边形矢量图层相关接口
    LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    /**
     * Hashtable is synchronized and accepts neither null keys nor null markers.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * Receives error text from dataManager.insertMedia and the cancel-share server call; both read
     * it back after a failure.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Hashtable rejects null keys, so showAudioTabName and showWktTabName must never be set to
     * null. The scroll listener calls get() with them, and a null key throws NullPointerException.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<>();
    private double resetX;
    private double resetY;
    private double resetRoate;
    private View viewResetDetail;
    private boolean drawChange;
    private LinearLayout task_detail_video_ll, task_2_task;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    private View viewSave;
    private boolean plotAreaChange;
    private boolean isNeedSave;
    /*****
     * 上一次照片范围的引用
     */
    private Polygon playingPolygon;
    private AudioRecordButton audioRecordBt;
    private LinearLayout bottomAction;
    private LinearLayout bottomActionLayout;
    private Button bottomSaveShareBtn,bottomCancelShareBtn;
    private TextView tab1Tv;
    private TextView tabChildTv;
    private TextView tabScreenshotTv;
    private TextView tab2Tv;
    /******
     * 上一次视频请求的引用
     */
    private Marker playingVideoMaker;
    private FrameLayout frameLayout;
    private MyLocationOverlay myLocationOverlay;
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private boolean isDrawShap = false;
    private boolean isChild;
    private boolean isParent, mCanCancel, mIsOnlinePreview;

    /**
     * 选中的区域
     */
    private RegionEntity chosenRegion;
    private String dbPath;
    private boolean showChild;
    private ConfigChildTaskTubenFragment childTaskTubenFragment;
    private ConfigChildTaskTubenFragment checkChangeChildTaskTubenFragment;
    private CloudServicesTabFragment cloudServicesTabFragment;
    private CloudResultReciver cloudResultReciver;
    //判断是否提报
    private boolean isSubmitApprove;
    private ConfigTaskGroupHelper groupHelper;

    private ScreenshotFragment screenshotFragment;


    /**
     * These run during field initialization, after the BaseUIMgr constructor and before this
     * class's constructor body. The style builders can only rely on state the superclass has
     * already set up. Each style is built once per manager.
     */
    MarkerStyle selMSBStyle = getSelMSB().buildStyle();
    /**
     * Built once and shared by every arrow that is reset to normal, rather than built per arrow.
     */
    MarkerStyle nomalMSBStyle = getNomalMSB().buildStyle();
    /**
     * The style is built once per instance and shared by every type 5 and type 7 marker.
     */
    MarkerStyle planeMSBNormalStyle = getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle();


    private BasePhotoFragment photoFragment;

    private GalleryDelReceiver mGalleryDelReceiver;
    private boolean mIsDeleted = false;
    private List<Media> onlineMedias;
    private String mChatMsgId, mShareId, mUserTarget;
    /**
     * Shared error buffer that the database and request calls fill when they fail.
     */
    private StringBuffer strErr = new StringBuffer();
    private LogoffDialog attachementMoveDialog = null;
    /**
     * Field values of the shown record, keyed by field name ("f_status", "f_shape", "f_id" and so
     * on). get() returns null for a key that is absent.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private Map<String, View> nameTabView = new HashMap<>();//tab的名字  tab的View
    /**
     * Both default to an empty name rather than null, which keeps the Hashtable lookups valid
     * before any tab is registered.
     */
    private String showAudioTabName = "";
    /**
     * Stays empty until initTabInfos finds a tab holding f_spot.
     */
    private String showWktTabName = "";
    /**
     * Non-null while the newest-image overlay is on the map; the newest-image button uses this to
     * decide between removing and loading.
     */
    private RasterTileLayer bitmapLayer = null;

    private PopupWindow synPopupWindow;
    private UploadDialog uploadDialog;
    private Media drawMedia;
    private boolean isNewAdd;
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. Change the ids here, not at runtime.
     */
    private final List<String> wpzfBizIdList = Arrays.asList(
            "ac65a6c0-7596-4ac4-bae8-7f3754824adc",
            "e4f9e5b0-b058-463a-b920-8888640fb762",
            "96cda86f-e4b6-42da-8b7c-f67d7a0f0656"
    );
    private boolean wpzfIsInApproveOrSubmit = false;
    private boolean m_bVideoResult = false;

    private List<CloudService> cloudServices;

    /**
     * 影像图斑详情滑动
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {

        @Override
        public void onScrollProgressChanged(float progress) {

        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // Only CLOSED hides the widgets. Every other status, EXIT included, makes them
            // visible.
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }

            // EXIT hides every bottom control. The guarded views are only touched when their mode
            // allows them. bottomActionLayout has no null check, so it must already be inflated
            // before the panel can exit.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                if (!mIsOnlinePreview && bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                //关闭 划分图斑的处理
                if (!mIsOnlinePreview && splitView != null && splitView.getVisibility() == View.VISIBLE) {
                    splitView.setVisibility(View.GONE);
                }
                //隐藏图斑操作
                if (!mIsOnlinePreview && view_draw != null && view_draw.getVisibility() == View.VISIBLE) {
                    view_draw.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);

                }
                if (mCanCancel && bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
                bottomActionLayout.setVisibility(View.GONE);
            } else {
                // 语音Fragment 是否显示的
                ConfigTaskTab3Fragment fr = tabFragments.get(showAudioTabName);
                if (fr != null && fr.isVisible()) {
                    if (mIsOnlinePreview || mCanCancel) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        splitView.setVisibility(View.GONE);
                        //隐藏图斑操作
                        view_draw.setVisibility(View.GONE);
                    } else {
                        if (taskInfo != null) {
                            bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);
                            //隐藏图斑操作
                            view_draw.setVisibility(View.GONE);
                        }
                    }

                }

                //图斑的Fragment
                // 是否显示图斑处理 的
                if (null != tabFragments && tabFragments.size() > 0) {
                    Fragment wktFr = tabFragments.get(showWktTabName);
                    if (wktFr != null && wktFr.isVisible()) {
                        // Plot and split controls need a loaded task and an editable, non-preview
                        // screen. Split is also shown only when the task allows splitting.
                        if (mIsOnlinePreview || taskInfo == null) {
                            dikuaiImg.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);
                        } else {
                            dikuaiImg.setVisibility(View.VISIBLE);
                            //划分图斑 仅在任务允许划分时才显示
                            if (taskInfo != null && taskInfo.allowSplitSpot()) {
                                splitView.setVisibility(View.VISIBLE);
                            } else {
                                splitView.setVisibility(View.GONE);
                            }
                        }
                    }

                }
                // Unlike the EXIT branch, this uses the share buttons without null checks. They
                // must exist whenever preview or cancel mode is on.
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE) { // 显示保存图斑 取消操作
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE) { // 显示保存图斑 取消操作
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }
                // The photo action bar needs all four conditions: the photo fragment is visible,
                // showBottomAction is set, and neither cancel nor preview mode is on.
                if (photoFragment != null && photoFragment.isVisible() && showBottomAction && !mCanCancel && !mIsOnlinePreview) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }

            // This runs for every status, after the visibility changes above, so the widget
            // position matches the views just shown or hidden.
            refreshWidgetLoc(currentStatus);

            //通知fragment位置调整
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }

            if (screenshotFragment != null) {
                screenshotFragment.onScrollChange();
            }
        }

        @Override
        public void onChildScroll(int top) {
        }
    };

    /**
     * The scroll listener reads this flag at callback time, not when it is created, so later
     * changes take effect.
     */
    private boolean showBottomAction = false;
    private Media moveMedia;
    private int disLEFT;
    /**
     * Paired step counters for the arrow nudge. A step in one direction adds 1 here and subtracts
     * 1 from the opposite counter, so each holds a net offset. moveReset zeroes them all.
     */
    private int disTOP;
    private int disRIGHT;
    private int disBOTTOM;
    private int roateRIGHT;
    private int roateLEFT;
    private int maxOffset, exitOffset;
    private int minOffset;
    /**
     * 返回结果
     **/
    private boolean m_bResult = false;

    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "isAdd" counts as an addition. Only an explicit false takes the
            // deletion path.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> delIds = intent.getStringArrayListExtra("taskIds");

            }
        }
    }
    private Projection m_proj;

    /**
     * 用于保存目标区域代码
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();

    /**
     * 用于保存区域名称
     **/
    private StringBuffer strLocationName = new StringBuffer();

    /**
     * Receives the id that addNewCloudQuery returns for each service.
     */
    private StringBuffer returnId = new StringBuffer();

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Created without a looper argument, so messages run on the thread that built this
            // manager. The dialog and toast calls below need that to be the main thread.
            switch (msg.what) {
                // Cases that end in break fall through to viewBack() after the switch. Cases that
                // return keep this view open.
                case 221: {
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "数据已经提报！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent("task.uploaded");
                    intent.putExtra("bizid", taskInfo.f_bizid);
                    mContext.sendBroadcast(intent);
                }
                break;
                case 220: {
                    String msgStr = String.valueOf(msg.obj);
                    uploadDialog.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "预处理数据失败：" + msgStr);
                }
                return;
                // Progress only, so the view stays open.
                case 113:
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                    return;
                case 112:
                    String str = (String) msg.obj;
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传失败：" + str, Toast.LENGTH_SHORT).show();
                    return;
                case 111:
                    List<TaskField> taskFields = configTaskTuban.getTaskFields();
                    String id = null;
                    int findfieldCount = 0;
                    // Sets f_status to 4 and reads f_id. The loop stops once both fields are seen.
                    // Without an f_id field, id stays null and the upload is reported as failed.
                    for (TaskField field : taskFields) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(4);
                            findfieldCount++;
                        } else if (field.f_fieldname.equals("f_id")) {
                            id = (String) field.getValue();
                            findfieldCount++;
                        }
                        if (findfieldCount == 2) {
                            break;
                        }
                    }

                    if (id == null) {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Only for tasks marked "gzlq": codes from the first returned entity whose id
                    // matches go into f_djid, f_zddm and f_fff. An empty code leaves its field's
                    // current value unchanged.
                    if ("gzlq".equals(taskInfo.f_remark)) {
                        List<XfjbBackEntitiy> xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
                        if (CollectionUtil.isNotEmpty(xfjbBackEntitiys)) {
                            for (XfjbBackEntitiy xfjbBackEntitiy : xfjbBackEntitiys) {
                                if (id.equals(xfjbBackEntitiy.getId())) {
                                    int count = 0;
                                    for (TaskField field : taskFields) {
                                        if ("f_djid".equals(field.f_fieldname)) {
                                            if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                    .getCode())) {
                                                field.setValue(xfjbBackEntitiy
                                                        .getCode());
                                            }
                                            count++;

                                        } else if ("f_zddm".equals(field.f_fieldname)) {
                                            if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                    .getCode2())) {
                                                field.setValue(xfjbBackEntitiy
                                                        .getCode2());
                                            }
                                            count++;
                                        } else if ("f_fff".equals(field.f_fieldname)) {
                                            if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                    .getCode3())) {
                                                field.setValue(xfjbBackEntitiy
                                                        .getCode3());
                                            }
                                            count++;
                                        }
                                        // Stops after three matching fields. If a field name
                                        // appeared twice, a later field would be left unset.
                                        if (count == 3) {
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    // Runs for every task, including "gzlq" ones. The same three codes go into
                    // f_tbbh, f_xzb and f_yzb, with the same empty-code rule.
                    List<XfjbBackEntitiy> xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
                    if (CollectionUtil.isNotEmpty(xfjbBackEntitiys)) {
                        for (XfjbBackEntitiy xfjbBackEntitiy : xfjbBackEntitiys) {
                            if (id.equals(xfjbBackEntitiy.getId())) {
                                int count = 0;
                                for (TaskField field : taskFields) {
                                    if ("f_tbbh".equals(field.f_fieldname)) {
                                        if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                .getCode())) {
                                            field.setValue(xfjbBackEntitiy
                                                    .getCode());
                                        }
                                        count++;

                                    } else if ("f_xzb".equals(field.f_fieldname)) {
                                        if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                .getCode2())) {
                                            field.setValue(xfjbBackEntitiy
                                                    .getCode2());
                                        }
                                        count++;
                                    } else if ("f_yzb".equals(field.f_fieldname)) {
                                        if (!TextUtils.isEmpty(xfjbBackEntitiy
                                                .getCode3())) {
                                            field.setValue(xfjbBackEntitiy
                                                    .getCode3());
                                        }
                                        count++;
                                    }
                                    if (count == 3) {
                                        break;
                                    }
                                }
                                break;
                            }
                        }
                    }
                    //更新主要信息
                    boolean xfjb = dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{id});
                    if (xfjb) {
                        // Marks media of types 1, 2 and 3 in this gallery. A failure here only
                        // shows a toast; the upload is still reported as successful.
                        boolean isStatus = dataManager.updateMediaStatus(true, " f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )", new String[]{id, String.valueOf(1), String.valueOf(2), String.valueOf(3)});
                        if (!isStatus) {
                            ToastUtil.showMsg(mContext, "更新媒体信息错误!");
                        }
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("task.uploaded");
                        intent.putExtra("bizid", taskInfo.f_bizid);
                        mContext.sendBroadcast(intent);
                        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();
                        // Returns without viewBack(). The view stays open while submitApprove()
                        // runs off the main thread.
                        if (isSubmitApprove) {
                            // Built once and reused on later submissions. Setup only happens on
                            // first use.
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                                Common.SetProgressDialog(mProgress, 0);
                                mProgress.setCanceledOnTouchOutside(false);
                            }
                            mProgress.setMessage("正在提报");
                            mProgress.show();

                            ThreadUtil.runOnSubThreadC(
                                    new Runnable() {
                                @Override
                                public void run() {
                                    submitApprove();
                                }
                            });
                            return;
                        }
                    } else {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                case 9:
                    //提报失败
                    if (mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "提报失败，请稍候在提交界面提报");
                    return;
                case 8: {
                    if (mProgress != null && mProgress.isShowing())
                        mProgress.dismiss();
                    ToastUtil.showMsgInCenterLong(mContext, "提报成功");
                    // Approval succeeded: refreshes the list, then leaves the view through the
                    // break.
                    refreshListDatas();
                }
                break;
                default:
                    return;
            }

            viewBack();
        }
    };

    /**
     * This initializer runs after super(...) returns, so mContext must already hold a
     * MainActivity. Any other context fails the cast when the object is built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext)
            .getSupportFragmentManager();

    public ConfigTaskTubanNewDetailMgr(Context context, ViewGroup viewGroup,
                                       UIManager uiManager) {
        super(context, viewGroup, uiManager);

        // The context must be a MainActivity; the map projection is taken from it.
        this.m_proj = ((MainActivity) context).getProjection();
    }

    //保存分享消息
    private void afterSaveGallery(String id, String create) {
        // Disabled before the database write and not re-enabled in this method, whatever the
        // result.
        bottomSaveShareBtn.setEnabled(false);
        boolean ret = ChatDbManager.getInstance(mContext)
                .updateMessageIsSaveShareByID(1, create, id, error);
        if (ret) {
            Intent broadcastIntent = new Intent("share.oper");
            broadcastIntent.putExtra("msgId", id);
            broadcastIntent.putExtra("shareoper", 1);
            mContext.sendBroadcast(broadcastIntent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }

    /**
     * Clears the save flag (2) and passes no create value. The broadcast carries shareoper 2 for
     * the same message id.
     */
    private void afterCancelShareGallery(String id) {
        bottomCancelShareBtn.setEnabled(false);
        boolean ret = ChatDbManager.getInstance(mContext)
                .updateMessageIsSaveShareByID(2, null, id, error);
        if (ret) {
            Intent broadcastIntent = new Intent("share.oper");
            broadcastIntent.putExtra("msgId", id);
            broadcastIntent.putExtra("shareoper", 2);
            mContext.sendBroadcast(broadcastIntent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

    /**
     * Every view used here must already be bound, or the first setOnClickListener on a null view
     * throws.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);

        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tabChid.setOnClickListener(this);
        tabScreenshot.setOnClickListener(this);
        tabCloudServices.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);

        this.splitView.setOnClickListener(this);
        view_draw.setOnClickListener(this);

        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);

        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard and drops focus from any text field before the sync tip
                // is shown.
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),
                        0);
                if (((Activity) mContext).getCurrentFocus() != null) {
                    if (((Activity) mContext).getCurrentFocus() instanceof EditText)
                        ((Activity) mContext).getCurrentFocus().clearFocus();
                }
                showSyncTip(v);
            }
        });

        viewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTemp();
                ToastUtil.showMsgInCenterLong(mContext, "保存成功！");
            }
        });// 本地保存点击事件

        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        locationPhotoReal.setOnClickListener(this);
        task_detail_video_ll.setOnClickListener(this);
        audioRecordBt.setMaxRecordTime(180);
        checkAudioRecordPermission();
        // Permission is checked on every touch because it can be granted or revoked while this
        // screen is open.
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean hac = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if(hac){
                    if(!audioRecordBt.isHasRecordPromission()){
                        audioRecordBt.setHasRecordPromission(true);
                    }
                }else{
                    if(audioRecordBt.isHasRecordPromission()){
                        audioRecordBt.setHasRecordPromission(false);
                    }
                    Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();

                    // 请求录音权限
                    checkAudioRecordPermission();
                }
                // Returning false lets the button's own touch handling still run, so recording
                // starts when permission is granted.
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onActionDown() {
                // Scrolling is disabled while the record button is held, so finger movement does
                // not scroll the layout and cut the press short.
                scrollLayout.setEnable(false);
            }

            @Override
            public void onActionUp() {
                scrollLayout.setEnable(true);
            }
        });
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, final String filePath) {
                // With no audio tab selected, or no fragment under that name, the recording is not
                // stored or shown.
                if (TextUtils.isEmpty(showAudioTabName)) {
                    return;
                }
                final ConfigTaskTab3Fragment tabAudioFrg = tabFragments.get(showAudioTabName);
                if (tabAudioFrg == null) {
                    return;
                }

                // The dialog is created once and reused for later recordings.
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setCanceledOnTouchOutside(false);
                }
                mProgress.setMessage("loading...");
                mProgress.show();

                Observable.create(new ObservableOnSubscribe<Media>() {
                    @Override
                    public void subscribe(ObservableEmitter<Media> emitter) throws Exception {
                        // create returns null when the file cannot be opened, which leads to the
                        // error branch below.
                        MediaPlayer player = MediaPlayer.create(mContext, Uri.parse(filePath));
                        if (player != null) {
                            int duration = player.getDuration();
                            // The player is only needed for the duration, so it is released at
                            // once.
                            player.release();
                            int timeLength = duration / 1000;
                            // Integer division truncates, so a recording shorter than one second
                            // would be 0; it is raised to 1. For example, 800 ms gives 1 and 2500
                            // ms gives 2.
                            timeLength = timeLength == 0 ? 1 : timeLength;

                            Media audio = new Media();
                            audio.setId(UUID.randomUUID().toString());
                            audio.setLocalPath(filePath);
                            audio.setType(Media.TYPE_AUDIO);
                            audio.setTime(System.currentTimeMillis() + "");
                            audio.setTimeLength(timeLength);
                            // Links the audio to this tuban through its f_id.
                            audio.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));

                            File file = new File(filePath);
                            String serverPath = "media/" + mApp.getUserID() + "/" + tuBanKeyValue.get("f_id")
                                    + "/" + audio.getTime() + "/3/" + file.getName();
                            audio.setServerpath(serverPath);

                            emitter.onNext(audio);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable("录音文件获取失败！"));
                        }
                    }

                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        // The check code is computed before insertion; a null app key is passed as
                        // an empty string.
                        media.calAndSetCheckCode(mApp.m_AppKey == null ? "" : mApp.m_AppKey.toString());
                        // The audio is added to the tab only after the database insert succeeds,
                        // so the tab never lists an audio that was not saved.
                        if(!dataManager.insertMedia(media, error)){
                            Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }else{
                            tabAudioFrg.addAudio(media);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both share buttons act on mShareId as it is when clicked.
                saveShareTask(mShareId);
            }
        });

        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelMyShareTask(mShareId);
            }
        });

        task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This layout is hidden before the snap-to-task screen is shown for the same task
                // and tuban.
                hiddenLayout();

                mUiMgr.getSnapToTaskMgr().showLayout(taskInfo,configTaskTuban);
            }
        });

        btnNewestImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("","最新影像按钮点击事件");

                // A second press removes the overlay instead of loading it again.
                if(ConfigTaskTubanNewDetailMgr.this.bitmapLayer != null){//移除
                    ConfigTaskTubanNewDetailMgr.this.clearBitMapLayer();
                    return;
                }
                //图片加载到地图上
                if(mProgressDialog == null){
                    mProgressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(mProgressDialog,0);
                }
                mProgressDialog.setMessage("正在加载最新影像...");
                mProgressDialog.show();


                // The server request runs on a worker thread; the dialog, toasts and map are
                // touched only inside runOnUiThread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String taskId = taskInfo.f_bizid;
                        String tubanId = configTaskTuban.getFid();
                        Map<String,Object> dataMap = new HashMap<>();

                        // On success dataMap holds "image" (Base64) and "location"; on failure
                        // strErr holds the reason.
                        final boolean flag = mApp.getSurveyLogic().getNewestImageData(taskId,tubanId,dataMap,strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if(!flag) {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取最新影像失败：" + strErr.toString());
                                }else{
                                    try {
                                        String imjBase64 = MapUtils.getString(dataMap,"image","");
                                        byte[] m_BitmapData = Base64.decode(imjBase64);
                                        Bitmap m_FullSizeBitmap = ImageUtil.decodeByteArray(m_BitmapData);
                                        // A decode failure is thrown so the catch below reports it
                                        // like any other failure to place the image.
                                        if (m_FullSizeBitmap == null)
                                        {
                                            throw new RuntimeException("图片解码失败");
                                        }
                                        // location: [[minx, miny], [maxx, maxy]]
                                        String pointStr = MapUtils.getString(dataMap,"location","");
                                        com.alibaba.fastjson.JSONArray array = JSON.parseArray(pointStr);
                                        com.alibaba.fastjson.JSONArray leftBottom = array.getJSONArray(0);
                                        com.alibaba.fastjson.JSONArray rightTop = array.getJSONArray(1);
                                        double minx = leftBottom.getDoubleValue(0);
                                        double miny = leftBottom.getDoubleValue(1);
                                        double maxx = rightTop.getDoubleValue(0);
                                        double maxy = rightTop.getDoubleValue(1);

                                        // Corners run clockwise from the top left, built from the
                                        // two corners in "location". For example [[1, 2], [3, 4]]
                                        // gives (1, 4), (3, 4), (3, 2), (1, 2).
                                        List<MapPos> list = new ArrayList<MapPos>();
                                        list.add(new MapPos(minx, maxy));// left top
                                        list.add(new MapPos(maxx, maxy));// right top
                                        list.add(new MapPos(maxx, miny));// right bottom
                                        list.add(new MapPos(minx, miny));// left bottom

                                        addBitmapOnMap(m_FullSizeBitmap, list);
                                        // 微移地图以刷新显示
                                        ((MainActivity) mContext).getMapView().pan(new MapVec(0.000000001, 0, 0), .001f);

                                    }catch (Exception e){
                                        Log.e("error",e.getMessage());
                                        ToastUtil.showMsgInCenterLong(mContext, "最新影像上图失败：" + e.getMessage());
                                    }

                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * True as soon as any tab fragment reports a change; false when there are no tabs.
     */
    private boolean checkTabFrgsChange() {
        if (tabFragments.size() == 0) {
            return false;
        }

        Iterator<String> keys = tabFragments.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            ConfigTaskTab3Fragment fragment = tabFragments.get(key);
            if (fragment.checkChange()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 删除分享任务通知服务器
     * @param shareId
     */
    private void cancelMyShareTask(final String shareId){
        // Rejects an empty id before the dialog is shown, so no dialog is left open.
        if(TextUtils.isEmpty(shareId)){
            ToastUtil.showMsg(mContext, "任务分享id为空");
            return;
        }
        // This dialog is shared with the newest-image loading.
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog,0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> observableEmitter) throws Exception {

                // The server's error text becomes the Throwable message shown in the toast.
                if(!mApp.getSurveyLogic().cancelMyShareTask(shareId,error)){
                    observableEmitter.onError(new Throwable(error.toString()));
                    return;
                }
                observableEmitter.onNext("取消成功！");
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // After a successful cancel, the follow-up uses mChatMsgId, not the share id.
                afterCancelShareGallery(mChatMsgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void chooseWorkArea() {
        if (workAreaList == null || workAreaList.size() == 0) return;
        String f_xzqdm = "";
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if (field.f_fieldname.equals("f_xzqdm")) {
                // String.valueOf turns a null value into the text "null", which is why "null" is
                // handed to StringUtil.getString here.
                f_xzqdm = StringUtil.getString(String.valueOf(field.getValue()), "null", "");
                break;
            }
        }
        if(!TextUtils.isEmpty(f_xzqdm)) {
            for (RegionEntity entity : workAreaList) {
                if (f_xzqdm.equals(entity.getCode())) {
                    chosenRegion = entity;
                    break;
                }
            }
        } else {
            // 判断定位坐标是在那个工作区域
            if(myLocationOverlay == null){
                myLocationOverlay = mApp.getMyLocationOverlay();
            }
            double gpslon = 0, gpslat = 0;
            if(myLocationOverlay != null) {
                // 取GPS位置，先定位到GPS，否则定位到基站
                AtomicInteger iErrorCode = new AtomicInteger();
                LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60000,
                        mApp.getGaodedLocationTime(), 200, iErrorCode);
                // Error codes 1 and 3 mean the fix is not used, so gpslon and gpslat stay 0.
                if (iErrorCode.get() != 3 && iErrorCode.get() != 1) {
                    GeoPoint geoPoint = myLocationOverlay.getMyLocation();
                    // A zero latitude or longitude in E6 units counts as no fix.
                    if (geoPoint != null && geoPoint.getLatitudeE6() != 0 && geoPoint.getLongitudeE6() != 0) {
                        // Converts to GCJ-02 only when the app runs in that datum, so the position
                        // matches the region bounds.
                        GeoPoint tmpPoint = mApp.is_gcj02 ? GCJ02Util.gps84ToGcj02Geo(geoPoint) : geoPoint;
                        MapPos mp = PubDef.GeoPointToMapPos84(tmpPoint);
                        gpslon = mp.getX();
                        gpslat = mp.getY();
                    }
                }
            }
            // Only positive coordinates are tested. A point in the western or southern hemisphere
            // never selects a region by location.
            if (gpslon > 0 && gpslat > 0) {
                for (RegionEntity entity : workAreaList) {
                    // The bounds test uses strict inequalities, so a point lying exactly on a
                    // region edge matches no region. The first region that contains the point
                    // wins.
                    if (gpslon < entity.getXmax() && gpslon > entity.getXmin() && gpslat < entity.getYmax() && gpslat > entity.getYmin()) {
                        chosenRegion = entity;
                        break;
                    }
                }
            }
            if (chosenRegion == null) {
                chosenRegion = workAreaList.get(0);
            }
        }
        // Also covers an f_xzqdm that matches no region code, so chosenRegion is never left null
        // while workAreaList has entries.
        if (chosenRegion == null) {
            chosenRegion = workAreaList.get(0);
        }
    }

    private void deleteDrawScreenShot() {
        // Removes this gallery's media rows whose f_type is 6.
        String[] args = {tuBanKeyValue.get("f_id"), String.valueOf(6)};
        dataManager.deleteMedia("f_galleryid=? and f_type = ?", args);
    }

    private void exit() {
        destroyLayout();
        ((MainActivity) mContext).setMeasureVisible(0);
        ((MainActivity) mContext).setMapPreciseLocation(0);
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();
        super.backBtnClick();
        if (tabFragments.size() != 0) {
            for (String tab : tabFragments.keySet()) {
                ConfigTaskTab3Fragment fragment = tabFragments.get(tab);
            }
        }
    }

    private void getCloudTaskInfo(boolean needRefresh, boolean needShow) {
        // The dialog is created once and reused on later calls.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dismiss is posted to the UI thread, because the background runnable
                        // cannot touch the dialog directly.
                        mProgressDialog.dismiss();
                    }
                });
            }
        });
    }

    private String getDistplayAnalyzeTypeJson(String value) {
        JSONObject object = new JSONObject();
        try {
            object.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Returns the first non-null value found in any tab. Hashtable iteration order is unspecified,
     * so if several tabs hold the key, which one wins is not fixed.
     */
    private Object getTabField(String key) {
        if (tabFragments.size() != 0) {
            Set<String> tabs = tabFragments.keySet();
            for (String tab : tabs) {
                ConfigTaskTab3Fragment fragment = tabFragments.get(tab);
                Object obj = fragment.getFieldValue(key);
                if (obj != null) return obj;
            }
        }
        return null;
    }

    private void getZddmAndRefresh(double lon, double lat, String xzqdm) {
        // The lookup runs only with a positive position and a real region code. The text "null"
        // comes from String.valueOf on a missing value.
        if (lon > 0 && lat > 0 && !TextUtils.isEmpty(xzqdm) && !"null".equals(xzqdm)) {
            String dlbm = StringUtil.getString(String.valueOf(getTabField("f_zddm")), "null", "");
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    StringBuffer tbbhBuf=new StringBuffer();
                    boolean bTbbh = mApp.getSurveyLogic().getTbbhByLocation(tbbhBuf, taskInfo.f_bizid, lon, lat,
                            xzqdm, dlbm, strErr);
                    // An empty result counts as failure even when getTbbhByLocation returns true.
                    if(tbbhBuf.length()==0) {
                        strErr.append("没有获取到宗地代码");
                        bTbbh=false;
                    }
                    // Copied into a final local so the UI-thread runnable can read it.
                    boolean finalBTbbh = bTbbh;
                    // The field update and the toast run on the UI thread, because they touch
                    // views. The location lookup runs on the background thread.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(finalBTbbh){
                                for (TaskField field : configTaskTuban.getTaskFields()) {
                                    if (field.f_fieldname.equals("f_zddm")) {
                                        field.setValue(tbbhBuf.toString());
                                        setTabRefreashField(field.f_fieldname, field.getValue());
                                        break;
                                    }
                                }
                            }else{
                                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                            }
                        }
                    });
                }
            });
        }
    }

    private PubDef.GwPoint getGalleryCenter(){
        PubDef.GwPoint galleryCenter=new PubDef.GwPoint();
        GeoPoint gp = null;
        // Uses f_shape1 when it is non-empty, otherwise f_shape.
        ArrayList<GeoPoint> pntList = MapUtil.getGeoPointList(tuBanKeyValue.get(TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")) ? "f_shape" : "f_shape1"));
        if (pntList != null) {
            GeoBound bound = new GeoBound(pntList);
            gp=bound.mGeoCenter == null?gp:bound.mGeoCenter;
            if (gp != null) {
                galleryCenter=PubDef.GeoPointToGwPoint(gp);
            }else{
                double lat = 0;
                double lon = 0;
                for (int i = 0; i < pntList.size(); i++) {
                    lat += pntList.get(i).getLatitudeE6();
                    lon += pntList.get(i).getLongitudeE6();
                }
                lat /= pntList.size();
                lon /= pntList.size();
                // The cast applies to lat before the division. The averaged micro-degree value is
                // truncated to a whole number and then scaled to degrees. For example, E6 values
                // 39900000 and 39900001 average to 39900000.5, which truncates to 39900000 and
                // gives 39.9.
                lat = (int) lat / 1E6;
                lon = (int) lon / 1E6;
                galleryCenter.dLat=lat;
                galleryCenter.dLon=lon;
            }
        } else {
            // With no shape, the centre comes from the first media of type 1. If there is none,
            // the default GwPoint is returned unchanged.
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == Media.TYPE_PHOTO) {
                        galleryCenter.dLat=media.getLat();
                        galleryCenter.dLon=media.getLon();
                        break;
                    }
                }
            } else {
                List<Media> localMedias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media media : localMedias) {
                    if (media.getType() == Media.TYPE_PHOTO) {
                        galleryCenter.dLat=media.getLat();
                        galleryCenter.dLon=media.getLon();
                        break;
                    }
                }
            }
        }
        return galleryCenter;
    }

    private com.vividsolutions.jts.geom.Polygon getWktPolygonByPos(List<MapPos> polyPoss){
        Coordinate[] coords = new Coordinate[polyPoss.size() + 1];
        for (int i = 0; i < polyPoss.size(); i++) {
            coords[i] = new Coordinate(polyPoss.get(i).getX(), polyPoss.get(i).getY());
        }
        // Repeats the first coordinate to close the ring, because JTS rejects an unclosed
        // LinearRing. JTS also needs at least four ring points, so polyPoss needs at least three
        // positions.
        coords[polyPoss.size()] = coords[0];

        GeometryFactory fac = new GeometryFactory();
        LinearRing linearRing = fac.createLinearRing(coords);
        return fac.createPolygon(linearRing, null);
    }

    /**
     * Zooms to the combined points of shape and shape1 when either has any. Otherwise it zooms to
     * the type-1 media positions, converted to E6 units by truncation. Returns false when neither
     * source has points.
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        if(gallery == null) return false;
        ArrayList<GeoPoint> pntList = new ArrayList<>();
        ArrayList<GeoPoint> spointList = MapUtil.getGeoPointList(gallery.getShape());
        ArrayList<GeoPoint> lpointList = MapUtil.getGeoPointList(gallery.getShape1());
        if(spointList != null) {
            pntList.addAll(spointList);
        }
        if(lpointList != null) {
            pntList.addAll(lpointList);
        }
        if(CollectionUtil.isNotEmpty(pntList)) {
            zoomToBound(pntList);
            return true;
        }
        pntList.clear();
        for(Media media: medias) {
            if(media.getType() == Media.TYPE_PHOTO) {
                GeoPoint pnt = new GeoPoint((int) (media.getLat() * 1E6), (int) (media.getLon() * 1E6));
                pntList.add(pnt);
            }
        }

        if(CollectionUtil.isNotEmpty(pntList)) {
            zoomToBound(pntList);
            return true;
        }
        return false;
    }

    private MarkerStyleBuilder getPlaneMSB(int res) {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,res));
        markerStyleBuilder.setScaleWithDPI(true);
        // Plane markers are drawn at 26, larger than the 18 used by the arrow and star styles. All
        // sizes scale with screen density.
        markerStyleBuilder.setSize(26f);
        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18f);
        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.sel_picture_arrow_0));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18f);
        return markerStyleBuilder;
    }

    private MarkerStyleBuilder getCenterMSB(){
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext,R.drawable.icon_red_star));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18f);
        // The star anchor is set explicitly to 0,0. The other styles keep the builder's default
        // anchor.
        markerStyleBuilder.setAnchorPoint(0f, 0f);
        return markerStyleBuilder;
    }

    private void initLayer(){
        // m_proj must already be set before this runs, because the data source is built with it.
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // create layer and add object to the layer
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);

        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {

                // Returning false leaves the click event unhandled.
                return false;
            }
        });


        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10), DensityUtil.getRealHeight(mContext)*0.5f + DensityUtil.dip2px(mContext,120)));

    }

    public static  double getMoveLng(double lat,double distance){
        // Converts an east-west distance in metres to degrees of longitude. 2.0037508342789244E07
        // is half the Web Mercator world width in metres, so 180 divided by it is degrees per
        // metre at the equator. Dividing by cos(lat) widens the step toward the poles: 1000 m
        // gives about 0.00898° at lat 0 and about 0.01797° at lat 60. lat is in degrees, and it
        // must stay away from ±90, where the cosine reaches zero.
        return 180.0 / (Math.cos(Math.toRadians(lat)) * 2.0037508342789244E07) * distance;
    }

    // 按距离换算纬度偏移量
    public static double getMoveLat(double distance){
        // 8.983152841195214e-06 equals 180 / 2.0037508342789244E07, the same degrees-per-metre
        // factor as getMoveLng at the equator. It has no latitude term, so 1000 m always gives
        // about 0.00898°.
        return distance * 8.983152841195214e-06;
    }

    /**
     * Re-evaluates the media display conditions after one field changes. It runs only for a
     * non-default picture config (f_pic_isdefault == 0) whose JSON has "totalMin". Configs whose
     * conditions now hide them lose their stored media for this record, after the user confirms.
     */
    private void initMediaConfigWhenFieldChange(TaskField field){
        if(taskInfo.f_pic_isdefault==0) {
            if (!TextUtils.isEmpty(taskInfo.f_pic_config) && taskInfo.f_pic_config.contains("totalMin")) {
                GroupMediaConfig gc = JSON.parseObject(taskInfo.f_pic_config, GroupMediaConfig.class);
                List<AutoMediaConfig> needRemoveConfigs=new ArrayList<>();
                boolean isExistField=false;
                configLoop:
                for (AutoMediaConfig onec : gc.getConfig()) {
                    if (CollectionUtil.isEmpty(onec.getCondition())) {
                        continue;
                    }
                    for (MediaCondition c : onec.getCondition()) {
                        String fields = c.getFields();
                        if (TextUtils.isEmpty(fields)) {
                            // An empty fields string stops checking the remaining conditions of
                            // this config, not just this one condition.
                            break;
                        }
                        String[] allField;
                        if (fields.contains(",")) {
                            allField = fields.split(",");
                        } else {
                            allField = new String[]{fields};
                        }

                        // 这个条件是否受这个字段影响
                        boolean hasField = false;
                        for (String c1 : allField) {
                            if (c1.equals(field.f_fieldname)) {
                                hasField = true;
                                isExistField=true;
                                break;
                            }
                        }
                        if (!hasField) {
                            continue;
                        }


                        // Only fields listed in the condition and present on the record go into
                        // the expression context; a listed name with no matching field is left
                        // out.
                        Map<String, Object> ctx = new HashMap<>();
                        for (String c1 : allField) {
                            for (TaskField f : configTaskTuban.getTaskFields()) {
                                if (c1.equals(f.f_fieldname)) {
                                    // String.valueOf turns a null value into the text "null"
                                    // before it is handed to StringUtil.getString with "null" and
                                    // "".
                                    ctx.put(c1, StringUtil.getString(String.valueOf(f.value), "null", ""));
                                    break;
                                }
                            }
                        }
                        boolean res = JEXLUtil.parseResult(c.getCondition(), ctx);
                        List<MediaCondition.MediaEffect> effects = c.getEffects();
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (MediaCondition.MediaEffect ef : effects) {
                                // A config is hidden when the condition result and the effect
                                // disagree: true with visiable other than 1, or false with
                                // visiable 1. Jumping to configLoop adds each config to the
                                // removal list at most once.
                                if (res && ef.getVisiable() != 1) {
                                    // 条件中不显示
                                    needRemoveConfigs.add(onec);
                                    continue configLoop;
                                }
                                if (!res && ef.getVisiable() == 1) {
                                    // 条件中不显示
                                    needRemoveConfigs.add(onec);
                                    continue configLoop;
                                }
                            }
                        }

                    }

                }
                // Nothing is deleted or refreshed unless at least one condition names the changed
                // field.
                if(isExistField) {
                    if(CollectionUtil.isNotEmpty(needRemoveConfigs)){
                        StringBuilder where=new StringBuilder();
                        // The last slot holds the f_galleryid argument, so args has one more entry
                        // than there are configs, e.g. typetypes 3 and 5 give {"3", "5", f_id}.
                        String[] args = new String[needRemoveConfigs.size() + 1];
                        where.append("(");
                        // Builds "( f_typetype = ?  or  f_typetype = ? ) and f_galleryid = ?" with
                        // one placeholder per hidden config.
                        for(int i =0;i<needRemoveConfigs.size();i++){
                            args[i]= String.valueOf(needRemoveConfigs.get(i).getTypetype());
                            where.append(" f_typetype = ? ");
                            if(i<needRemoveConfigs.size()-1){
                                where.append(" or ");
                            }
                        }
                        where.append(") and f_galleryid = ?");
                        // The record's f_id is used as the gallery id of its media.
                        args[args.length-1]= tuBanKeyValue.get("f_id");
                        // If no stored media match, there is nothing to confirm and the photo view
                        // is refreshed directly below. When some exist, the refresh waits for the
                        // dialog and this branch returns.
                        if(dataManager.getMediaNum(where.toString(),args,new StringBuffer())>0){
                            StringBuilder toast=new StringBuilder();
                            for(AutoMediaConfig c:needRemoveConfigs){
                                toast.append(c.getType()).append("，");
                            }
                            // needRemoveConfigs is not empty here, so there is always a trailing
                            // full-width comma to strip.
                            toast.deleteCharAt(toast.length()-1);
                            LogoffDialog2 d=new LogoffDialog2(mContext,"将删除所有"+toast.toString()+"照片，确定删除?",null,2);
                            d.setOperateStr("取消","确定");
                            d.setOnDialogListener(new LogoffDialog2.OnDialogListener(){

                                @Override
                                public void setConfirm(LogoffDialog2 dialog) {
                                    dialog.dismiss();
                                    dataManager.deleteMedia(where.toString(),args);
                                    // Only these two group photo fragment types are told to reload
                                    // their config from the updated record.
                                    if(photoFragment!=null&&photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment){
                                        ((ConfigTaskAutoUiGroupPhotoFragment)photoFragment).setTubanAndRefreshConfig(configTaskTuban);
                                    }
                                    if(photoFragment!=null&&photoFragment instanceof ConfigTaskAutoUiGroupPhotoVerticalFragment){
                                        ((ConfigTaskAutoUiGroupPhotoVerticalFragment)photoFragment).setTubanAndRefreshConfig(configTaskTuban);
                                    }
                                }

                                @Override
                                public void setcancel(LogoffDialog2 dialog) {
                                    dialog.dismiss();
                                    // 还原字段
                                    for (TaskField f : configTaskTuban.getTaskFields()) {
                                        if(f.f_fieldname.equals(field.f_fieldname)){
                                            f.setValue("");
                                            setTabRefreashField(field.f_fieldname,"");
                                            break;
                                        }
                                    }
                                }
                            });
                            d.show();
                            d.setWidth(0.85);
                            // Returning here keeps the refresh below from running before the user
                            // answers; only the confirm path refreshes.
                            return;
                        }
                    }
                    if(photoFragment!=null&&photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment){
                        ((ConfigTaskAutoUiGroupPhotoFragment)photoFragment).setTubanAndRefreshConfig(configTaskTuban);
                    }
                    if(photoFragment!=null&&photoFragment instanceof ConfigTaskAutoUiGroupPhotoVerticalFragment){
                        ((ConfigTaskAutoUiGroupPhotoVerticalFragment)photoFragment).setTubanAndRefreshConfig(configTaskTuban);
                    }
                }
            }
        }
    }

    /**
     * Attaches each tab's matching record fields, in the order of the tab's infos. It also records
     * which tab holds f_speak and which holds f_spot. A later tab overwrites an earlier one.
     */
    private void initTabInfos(List<TabTaskInfo> tab) {
        if (CollectionUtil.isNotEmpty(tab)) {
            for (TabTaskInfo tabTaskInfo : tab) {
                if (CollectionUtil.isNotEmpty(tabTaskInfo.infos)) {
                    List<TaskField> fields = new ArrayList<>();
                    for (TaskGroupInfo info : tabTaskInfo.infos) {
                        if(info.f_filedname.equals("f_speak")){
                            showAudioTabName=tabTaskInfo.tabName;
                        } else if(info.f_filedname.equals("f_spot")){
                            showWktTabName = tabTaskInfo.tabName;
                        }
                        // For a new record or one created by the current user, every info with
                        // f_controltype above 0 gets f_code "1", unless the task remark is "gzlq".
                        if (isNewAdd || getIsMyCreate()) {
                            if (info.f_controltype > 0 && !String.valueOf("gzlq").equals(taskInfo.f_remark)) {
                                info.f_code = "1";
                            }
                        }
                        // Without a record the tab still gets an empty field list.
                        if (configTaskTuban != null) {
                            boolean matched = false;
                            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_id")) {
                                    tabTaskInfo.f_id = (String) taskField.getValue();
                                }
                                if (!matched && taskField.f_fieldname.equals(info.f_filedname)) {
                                    fields.add(taskField);
                                    matched = true;
                                }
                            }
                        }
                    }
                    tabTaskInfo.fields=fields;
                }

            }
        }
    }

    private void initUI() {
        // The layout is inflated only once and then reused; the views are looked up again on every
        // call.
        if (snapDetailLayout == null)
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(
                    R.layout.config_task_detail_layout, null);

        backSnapDetail = (ImageView)snapDetailLayout.findViewById(R.id.back_config_task_detail);
        scrollLayout=(ScrollLayout)snapDetailLayout.findViewById(R.id.scroll_layout);
        photoSnapDetail=(LinearLayout)snapDetailLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail=(LinearLayout)snapDetailLayout.findViewById(R.id.wy_snap_detail);
        wyTitle=(TextView)snapDetailLayout.findViewById(R.id.wyTitle);
        wjbsJbxxDetail=(LinearLayout)snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
        tab2=(LinearLayout)snapDetailLayout.findViewById(R.id.tab_2);
        tab2Tv=(TextView)snapDetailLayout.findViewById(R.id.tab_2_tv);
        tab1Tv=(TextView)snapDetailLayout.findViewById(R.id.tab_1_tv);
        tabChid=(LinearLayout)snapDetailLayout.findViewById(R.id.tab_child);
        tabChildTv=(TextView)snapDetailLayout.findViewById(R.id.tab_child_tv);
        tabScreenshot=(LinearLayout)snapDetailLayout.findViewById(R.id.tab_screenshot);
        tabCloudServices = snapDetailLayout.findViewById(R.id.tab_cloudservices);
        tabScreenshotTv=(TextView)snapDetailLayout.findViewById(R.id.tv_screenshot);
        frameLayout=(FrameLayout)snapDetailLayout.findViewById(R.id.frame);
        snapDetailWidgets=(RelativeLayout)snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus=(ImageView)snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate=(ImageView)snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud=(ImageView)snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav=(ImageView)snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        ivSync=(ImageView)snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
        btnNewestImage=(ImageView)snapDetailLayout.findViewById(R.id.iv_task_detail_newestimage);
        viewSave=snapDetailLayout.findViewById(R.id.view_save);
        bottomActionLayout=(LinearLayout)snapDetailLayout.findViewById(R.id.bottom_action_layout);

        delPhotoReal=(LinearLayout)snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal=(LinearLayout)snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal=(LinearLayout)snapDetailLayout.findViewById(R.id.back_photo_real);
        viewResetDetail=(LinearLayout)snapDetailLayout.findViewById(R.id.view_reset_detail);

        locationPhotoReal=(LinearLayout)snapDetailLayout.findViewById(R.id.location_photo_real);
        locationPhotoReal.setVisibility(View.VISIBLE);
        view_move=snapDetailLayout.findViewById(R.id.view_move);
        TextView tv_move_reset=(TextView)snapDetailLayout.findViewById(R.id.tv_move_reset);
        ImageView iv_move_close=(ImageView)snapDetailLayout.findViewById(R.id.iv_move_close);

        ImageView iv_move_top=(ImageView)snapDetailLayout.findViewById(R.id.iv_move_top);
        ImageView iv_move_bottom=(ImageView)snapDetailLayout.findViewById(R.id.iv_move_bottom);
        ImageView iv_move_left=(ImageView)snapDetailLayout.findViewById(R.id.iv_move_left);
        ImageView iv_move_right=(ImageView)snapDetailLayout.findViewById(R.id.iv_move_right);
        ImageView iv_roate_left=(ImageView)snapDetailLayout.findViewById(R.id.iv_roate_left);
        ImageView iv_roate_right=(ImageView)snapDetailLayout.findViewById(R.id.iv_roate_right);

        // 拦截点击，避免穿透到下层
        view_move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tv_move_reset.setOnClickListener(this);
        iv_move_close.setOnClickListener(this);
        iv_move_top.setOnClickListener(this);
        iv_move_bottom.setOnClickListener(this);
        iv_move_left.setOnClickListener(this);
        iv_move_right.setOnClickListener(this);
        iv_roate_right.setOnClickListener(this);
        iv_roate_left.setOnClickListener(this);

        // The scroll layout opens to half the real screen height plus 54dp, e.g. 2000px with
        // density 3 gives 1000 + 162 = 1162px.
        maxOffset=(int)(DensityUtil.getRealHeight(mContext)*0.5)+ DensityUtil.dip2px(mContext,54f);
        scrollLayout.setMaxOffset(maxOffset);
        // 104dp, e.g. 312px at density 3.
        exitOffset= DensityUtil.dip2px(mContext,104f);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        // The layout is set open before refreshWidgetLoc reads its current status below.
        scrollLayout.setToOpen();


        bottomSaveShareBtn = snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        bottomAction = snapDetailLayout.findViewById(R.id.bottom_action);
        task_2_task = snapDetailLayout.findViewById(R.id.task_2_task);

        audioRecordBt = snapDetailLayout.findViewById(R.id.audioRecord_bt);


        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        splitView = snapDetailLayout.findViewById(R.id.view_split);
        ivDikuai = (ImageView) snapDetailLayout.findViewById(R.id.iv_dikuai);
        tvDikuai = (TextView) snapDetailLayout.findViewById(R.id.tv_dikuai);
        view_draw = snapDetailLayout.findViewById(R.id.view_draw);
        tv_draw = (TextView) snapDetailLayout.findViewById(R.id.tv_draw);


        task_detail_video_ll = (LinearLayout) snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = snapDetailLayout.findViewById(R.id.task_detail_video_tv);


        // Runs after every view is looked up, since the click binding and layer setup use these
        // fields.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();
        initLayer();

        if(!isShowPhotoSnapDetail()){
            photoSnapDetail.setVisibility(View.GONE);
        }
    }

    private void intoGuideMap(int nMapFlag, PubDef.GwPoint ptDepart)
    {
        Intent intent=new Intent();
        StringBuffer strError = new StringBuffer("");
        // Flag 1 goes to Baidu; any other value takes the Gaode branch, not just 2.
        if(nMapFlag == 1) //百度地图
        {
            // The check fills strError on failure; nothing is started then, only a toast and an
            // error log.
            if(!mApp.getSurveyLogic().getBaiDu(ptDepart,strError))
            {
                ToastUtil.showMsg(mContext, "导航失败" + strError.toString());
                LogManager.saveErrLog(mContext,"百度导航失败"+strError.toString());
                return;
            }
            // Latitude comes before longitude in this URI.
            intent.setData(Uri.parse("baidumap://map/navi?location=" + ptDepart.dLat + "," + ptDepart.dLon));
        }
        else //2 高德地图
        {
            if(!mApp.getSurveyLogic().getGaoDe(ptDepart,strError))
            {
                ToastUtil.showMsg(mContext, "导航失败" + strError.toString());
                LogManager.saveErrLog(mContext,"高德导航失败"+strError.toString());
                return;
            }
            intent.setData(Uri.parse(
                    "androidamap://route?sourceApplication=softname&dlat=" + ptDepart.dLat + "&dlon=" + ptDepart.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
        }
        mContext.startActivity(intent);
    }

    /**
     * Any status other than these three leaves the layout unchanged.
     */
    private void invalidateScrollLayout(ScrollLayout.Status status) {
        switch (status) {

            case OPENED:
                scrollLayout.setToOpen();
                break;
            case EXIT:
                scrollLayout.setToExit();
                break;
            case CLOSED:
                scrollLayout.setToClosed();
                break;
        }
    }

    /**
     * 图斑必录的字段是否都有值
     */
    private boolean isAllNotNullableFieldHasValue() {
        if (this.configTaskTuban == null) {
            return true;
        }
        List list = this.configTaskTuban.getTaskFields();
        if (list == null) {
            return true;
        }
        // Resets each field's f_nullable from the TAB group settings. Fields already set by a
        // matched linkage in this pass are recorded in taskFiledSet and skipped, so a later group
        // cannot overwrite that result.
        List<TaskGroupInfo> groupInfoList = groupHelper.getTaskGroupInfosByGroupCode(GroupCode.TAB);
        if (CollectionUtil.isNotEmpty(groupInfoList)) {// 处理联动的情况
            Set<String> taskFiledSet = new HashSet<>();// 已处理的联动字段
            for (TaskGroupInfo filed : groupInfoList) {
                for (TaskField taskField : ((List<TaskField>) list)) {
                    if (!taskFiledSet.contains(taskField.f_fieldname)) {
                        if (filed.f_filedname.equals(taskField.f_fieldname)) {
                            taskField.f_nullable = filed.f_notnull;
                            break;
                        }
                    }
                }
                if (filed.hasNotnullConnection()) {
                    List<NewConnection> connections = filed.getNewConnection();// 联动结果
                    for (NewConnection connection : connections) {// 每一个联动关系
                        String targetFiled = connection.getTargetFiled();
                        List<NewConnection.ConditionsBean> conditions = connection.getConditions();
                        if (!TextUtils.isEmpty(targetFiled) && CollectionUtil.isNotEmpty(conditions)) {//没有关联字段 不处理
                            boolean parseResultTmp = false;
                            // Ends up holding the effects of the first condition that matched. If
                            // none matched, it holds the last condition visited, and those effects
                            // are not applied because parseResultTmp stays false.
                            List<NewConnection.ConditionsBean.EffectsBean> mselectFiledsShowPropertysFinal = null;
                            for (NewConnection.ConditionsBean obj : conditions) {
                                mselectFiledsShowPropertysFinal = obj.getEffects();
                                if (CollectionUtil.isNotEmpty(mselectFiledsShowPropertysFinal)) {//没有效果（visible，required）不处理
                                    String fields = obj.getFields();
                                    if (TextUtils.isEmpty(fields)) {
                                        // An empty fields string stops checking the remaining
                                        // conditions of this connection.
                                        break;
                                    }
                                    String[] fieldArr;
                                    // Names are not trimmed: "a,b" gives ["a","b"], but "a, b"
                                    // looks up " b".
                                    if (fields.contains(",")) {
                                        fieldArr = fields.split(",");
                                    } else {
                                        fieldArr = new String[]{fields};
                                    }
                                    // Fields named in the condition but absent from the tuban are
                                    // left out of the map. Found fields pass their raw value,
                                    // which may be null.
                                    Map<String, Object> conditionVars = new HashMap<>();// 判断条件变量
                                    for (String field : fieldArr) {
                                        for (TaskField f : this.configTaskTuban.getTaskFields()) {
                                            if (field.equals(f.f_fieldname)) {
                                                conditionVars.put(field, f.value);
                                                break;
                                            }
                                        }
                                    }
                                    if (JEXLUtil.parseResult(obj.getCondition(), conditionVars)) {// 判断条件是否满足
                                        parseResultTmp = true;
                                        break;
                                    }
                                }
                            }
                            //执行effect visible:required
                            if (mselectFiledsShowPropertysFinal != null) {
                                for (NewConnection.ConditionsBean.EffectsBean effect : mselectFiledsShowPropertysFinal) {
                                    if (parseResultTmp) {//属性并不是真正的必须输，是否为必须输取决于条件是否满足
                                        int required = effect.getRequired();
                                        String ftr = effect.getTargetFiled();
                                        for (TaskField taskField : ((List<TaskField>) list)) {
                                            if (ftr.equals(taskField.f_fieldname)) {
                                                // required 1 makes the field mandatory (f_nullable
                                                // 0). Any other value makes it optional (1).
                                                taskField.f_nullable = required == 1 ? 0 : 1;
                                                taskFiledSet.add(taskField.f_fieldname);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Only mandatory text-in-db fields are checked, shape fields excluded. A null value or an
        // empty rendering fails. On the first failure f_status is set to 6 in both the field list
        // and tuBanKeyValue before returning false.
        for (TaskField taskField : ((List<TaskField>) list)) {
            if (taskField.f_nullable == 0 && !"f_shape".equals(taskField.f_fieldname)
                    && !"f_shape1".equals(taskField.f_fieldname)
                    && taskField.isTextInDb() && TextUtils.isEmpty(taskField.getValue() == null ? "" : String.valueOf(taskField.getValue()))) {
                for (TaskField taskField1 : this.configTaskTuban.getTaskFields()) {
                    if (taskField1.f_fieldname.equals("f_status")) {
                        taskField1.setValue(6);
                        tuBanKeyValue.put("f_status", String.valueOf(6));
                        break;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * 配置参数中 submitType 为 0 时允许提交未验证的图斑
     */
    private boolean isAllowUnverifiedTB() {
        // Empty args, a missing key, malformed JSON or a non-numeric value all give false. A
        // numeric string "0" also passes, since getInt coerces it.
        if (!TextUtils.isEmpty(taskInfo.f_configargs)) {
            try {
                JSONObject jo = new JSONObject(taskInfo.f_configargs);
                if (jo.has("submitType")) {
                    int submitType = jo.getInt("submitType");
                    if (submitType == 0) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 是否现实多媒体种类
     */
    private boolean isMediaConfigVisiable(AutoMediaConfig mediaConfig) {
        boolean disp = false;
        // A media config with no conditions is always visible.
        if (CollectionUtil.isEmpty(mediaConfig.getCondition())) {
            return true;
        }
        boolean parseResult = false;
        // The first hit in any effect loop ends all loops. An empty fields string stops evaluation
        // and leaves the result false unless a hit came earlier.
        STOP:
        for (MediaCondition condition : mediaConfig.getCondition()) {
            String field = condition.getFields();
            if (TextUtils.isEmpty(field)) {
                break;
            }
            String[] fieldArr;
            if (field.contains(",")) {
                fieldArr = field.split(",");
            } else {
                fieldArr = new String[]{field};
            }
            Map<String, Object> conditionVars = new HashMap<>();// 判断条件变量
            for (String s : fieldArr) {
                for (TaskField f : configTaskTuban.getTaskFields()) {
                    if (s.equals(f.f_fieldname)) {
                        //给变量赋值时过滤特殊字符
                        conditionVars.put(s, StringUtil.getString(String.valueOf(f.value),"null",""));
                        break;
                    }
                }
            }
            parseResult = JEXLUtil.parseResult(condition.getCondition(), conditionVars);// 判断条件是否满足
            //执行effect visible:required
            List<MediaCondition.MediaEffect> mediaEffects = condition.getEffects();
            if (CollectionUtil.isNotEmpty(mediaEffects)) {
                for (MediaCondition.MediaEffect effect : mediaEffects) {
                    // Visible when the condition matches and an effect has visiable 1, or when it
                    // does not match and an effect has any other visiable value.
                    if (parseResult && effect.getVisiable() == 1) {
                        disp = true;
                        break STOP;
                    } else if (!parseResult && effect.getVisiable() != 1) {
                        disp = true;
                        break STOP;
                    }

                }
            }
        }
        return disp;
    }

    /**
     * 配置参数中 projectPhoto 为 1 时不显示拍照详情
     */
    private boolean isShowPhotoSnapDetail() {
        boolean show = true;
        // Missing or unparsable args leave the detail shown.
        if (!TextUtils.isEmpty(taskInfo.f_configargs)) {
            try {
                JSONObject jo = new JSONObject(taskInfo.f_configargs);
                if (jo.has("projectPhoto")) {
                    int isshow = jo.getInt("projectPhoto");
                    if (isshow == 1) {
                        show = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return show;
    }

    final boolean locate(boolean tipAlreadyLocationed) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        LocUtil.locate(
                myLocationOverlay,
                Common.IS_LOCATE_BY_CELL,
                mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        // Only warning type 3 returns false. Type 1 still recenters, using the stale fix.
        // tipAlreadyLocationed only controls the toasts.
        if (locWarnType.get() == 3) {
            if (tipAlreadyLocationed) {
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            }
            return false;
        }
        // 未获取到最新位置时进行提醒
        else if (locWarnType.get() == 1) {
            if (tipAlreadyLocationed) {
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
            }
        }

        MapPos centerPos = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint currentMapCenter = PubDef.getGeoPointFromPosOnMap(m_proj, centerPos);
        // The tolerance is in E6 units. 10 means 0.00001°, roughly 1 m of latitude.
        if (lastLoca != null && Math.abs(lastLoca.getLongitudeE6() - currentMapCenter.getLongitudeE6()) <= 10 && Math.abs(lastLoca.getLatitudeE6() - currentMapCenter.getLatitudeE6()) <= 10) {
            // 上次定位点与地图中心偏差不超过10，则视作相同，此时不做任何操作
            return true;
        }
        zoomToCenter(myLocationOverlay.getMyLocation(), 16f);
        // Re-reads the focus after zooming so lastLoca holds the recentered point.
        MapPos centerPos2 = ((MainActivity) mContext).getMapView().getFocusPos();
        lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, centerPos2);
        return true;
    }

    /**
     * move codes: 1 adds latitude, 2 subtracts it, 3 subtracts longitude, 4 adds it, 5 turns the
     * azimuth by -1°, 6 by +1°. Other codes only rewrite the current values.
     */
    private void moveArrowPoint(int move) {
        if (moveMedia == null) {
            return;
        }

        double lon = moveMedia.getLon();
        double lat = moveMedia.getLat();
        String az = moveMedia.getAzimuth();

        // The start point is the previously saved modify info, so nudges accumulate. Malformed
        // JSON falls back to the media's own position and azimuth.
        JSONObject moveInfo = new JSONObject();
        if (!TextUtils.isEmpty(moveMedia.getF_modify_info())) {
            try {
                JSONObject jo = new JSONObject(moveMedia.getF_modify_info());
                lon = jo.optDouble("Longitude", moveMedia.getLon());
                lat = jo.optDouble("Latitude", moveMedia.getLat());
                az = jo.optString("PSJD", moveMedia.getAzimuth());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        switch (move) {
            case 1:
                // The cap applies to the net offset. After 20 steps up (disTOP 20, disBOTTOM -20),
                // 40 steps down are allowed, ending 20 steps below the start.
                if (disTOP + 1 > 20) {
                    ToastUtil.showMsg(mContext, "已调整到最大范围！");
                    return;
                }
                lat += getMoveLat(1);
                disTOP += 1;
                disBOTTOM -= 1;
                break;
            case 2:
                if (disBOTTOM + 1 > 20) {
                    ToastUtil.showMsg(mContext, "已调整到最大范围！");
                    return;
                }
                lat -= getMoveLat(1);
                disBOTTOM += 1;
                disTOP -= 1;
                break;
            case 3:
                if (disLEFT + 1 > 20) {
                    ToastUtil.showMsg(mContext, "已调整到最大范围！");
                    return;
                }
                lon -= getMoveLng(lat, .5);
                disLEFT += 1;
                disRIGHT -= 1;
                break;
            case 4:
                if (disRIGHT + 1 > 20) {
                    ToastUtil.showMsg(mContext, "已调整到最大范围！");
                    return;
                }
                lon += getMoveLng(lat, .5);
                disRIGHT += 1;
                disLEFT -= 1;
                break;
            case 5:
                if (!TextUtils.isEmpty(az)) {
                    double azimuth = StringUtil.getDouble(az, 0.0);
                    // Rotation is capped at a net 10° each way from the original azimuth.
                    if (roateLEFT >= 10) {
                        ToastUtil.showMsg(mContext, "已调整到最大范围！");
                        return;
                    }
                    roateRIGHT -= 1;
                    roateLEFT += 1;
                    azimuth -= 1;
                    // Wraps to 0..360: 0.5 - 1 = -0.5 becomes 359.5.
                    if (azimuth < 0) {
                        azimuth += 360;
                    }
                    az = String.format(Locale.US, "%.2f", azimuth);
                }
                break;
            case 6:
                if (!TextUtils.isEmpty(az)) {
                    double azimuth = StringUtil.getDouble(az, 0.0);
                    if (roateRIGHT >= 10) {
                        ToastUtil.showMsg(mContext, "已调整到最大范围！");
                        return;
                    }
                    roateRIGHT += 1;
                    roateLEFT -= 1;
                    azimuth += 1;
                    // 359.5 + 1 = 360.5 becomes 0.5. Exactly 360 is kept as 360.
                    if (azimuth > 360) {
                        azimuth -= 360;
                    }
                    az = String.format(Locale.US, "%.2f", azimuth);
                }
                break;
        }
        try {
            moveInfo.put("Latitude", lat);
            moveInfo.put("Longitude", lon);
            if (!TextUtils.isEmpty(az)) {
                // Stored truncated to an int. "359.50" is saved as 359, so the next nudge starts
                // from 359.
                moveInfo.put("PSJD", (int) Double.parseDouble(az));
            }
            // These two values are copied unchanged from the media.
            moveInfo.put("PSFYJ", moveMedia.getF_psfyj());
            moveInfo.put("PSHGJ", moveMedia.getF_pshgj());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only the modify info changes. The media's own lon, lat and azimuth stay as they were,
        // which lets moveReset restore them.
        moveMedia.setF_modify_info(moveInfo.toString());
        Marker marker = null;
        // 删掉之前的marker
        if (arrowMarkers != null && arrowMarkers.containsKey(moveMedia.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(moveMedia.getId()));
            arrowMarkers.remove(moveMedia.getId());
        }
        // The arrow is redrawn only when the media has its own azimuth. Otherwise the old marker
        // is removed and none is added.
        if (!TextUtils.isEmpty(moveMedia.getAzimuth())) {
            MapPos mapPos = null;
            if (mApp.is_gcj02) {
                // Stored positions are WGS-84 and are converted when the map uses GCJ-02. This
                // call takes lat before lon, while MapPos takes lon first.
                mapPos = GCJ02Util.gps84ToGcj02(lat, lon);
            } else {
                mapPos = new MapPos(lon, lat);
            }
            if (mapPos != null) {
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), selMSBStyle);
                // Marker rotation is 360 minus the azimuth, mod 360. Azimuth 90 gives 270, and 0
                // gives 0.
                marker.setRotation((360 - StringUtil.getFloat(az, 0)) % 360);
            }
        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(moveMedia.getId(), marker);
        }
    }

    /**
     * Requires moveMedia to be set. Discards all nudges, redraws the arrow at the original
     * position and zeroes the counters so the limits start over.
     */
    private void moveReset() {
        moveMedia.setF_modify_info("");
        Marker marker = null;
        // 删掉之前的marker
        if (arrowMarkers != null && arrowMarkers.containsKey(moveMedia.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(moveMedia.getId()));
            arrowMarkers.remove(moveMedia.getId());
        }
        if (!TextUtils.isEmpty(moveMedia.getAzimuth())) {
            MapPos mapPos = null;
            if (mApp.is_gcj02) {
                mapPos = GCJ02Util.gps84ToGcj02(moveMedia.getLat(), moveMedia.getLon());
            } else {
                mapPos = new MapPos(moveMedia.getLon(), moveMedia.getLat());
            }
            if (mapPos != null) {
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPos), selMSBStyle);
                marker.setRotation((360 - StringUtil.getFloat(moveMedia.getAzimuth(), 0)) % 360);
            }
        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(moveMedia.getId(), marker);
        }
        disTOP = 0;
        disBOTTOM = 0;
        disLEFT = 0;
        disRIGHT = 0;
        roateRIGHT = 0;
        roateLEFT = 0;
    }

    /**
     * 移动地图使其中心到指定点
     */
    private void moveToCenter(GeoPoint position) {
        if (mApp.is_gcj02) {
            position = GCJ02Util.gps84ToGcj02Geo(position);
        }
        // Samples the latitude at the top of the map (below the status bar), at the bottom of the
        // screen, and at maxOffset minus 44dp above the bottom.
        ScreenPos screenPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenBottemPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
        MapPos centerPos = ((MainActivity) mContext).getMapView().screenToMap(screenPos);
        MapPos bottemPos = ((MainActivity) mContext).getMapView().screenToMap(screenBottemPos);

        GeoPoint gtop = PubDef.getGeoPointFromPosOnMap(m_proj, centerPos);
        GeoPoint gbuttom = PubDef.getGeoPointFromPosOnMap(m_proj, bottemPos);
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), (DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44))));
        MapPos bottemPos2 = ((MainActivity) mContext).getMapView().screenToMap(screenPos2);
        GeoPoint gbuttom2 = PubDef.getGeoPointFromPosOnMap(m_proj, bottemPos2);

        int lon = position.getLongitudeE6();
        // Net shift is (gbuttom - gbuttom2) / 2 in latitude. With top 40000000, bottom 39990000
        // and bottom2 39994000, the target moves down by 2000. The point then sits 0.002° above
        // the screen center, midway in the area above the offset. Longitude is unchanged, and the
        // cast truncates.
        int lat = (int) (position.getLatitudeE6() + (gbuttom.getLatitudeE6() - gtop.getLatitudeE6()) * 1f / 2 - (gbuttom2.getLatitudeE6() - gtop.getLatitudeE6()) * 1f / 2);
        GeoPoint newCenter = new GeoPoint(lat, lon);
        ((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, newCenter), 0.5f);
    }

	/**
	 * 导航到照片所在位置
	 */
	private void navToGallery() {
		// Navigation needs both an online login and a working network connection.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		} else {
			if (!ConnectUtil.isNetworkConnected(mContext)) {
				ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
				return;
			}
		}
		PubDef.GwPoint point = getGalleryCenter();
		// A latitude or longitude of 0 is treated as having no location.
		if (point.dLat != 0 && point.dLon != 0) {
			// If both map apps are installed, the user chooses between them. Otherwise whichever
			// one is installed is opened, passing 1 for the com.baidu.BaiduMap package and 2 for
			// com.autonavi.minimap.
			if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")
					&& MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
				showGuideDialog(point);
			} else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
				intoGuideMap(1, point);
			} else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
				intoGuideMap(2, point);
			} else {
				ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
				LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
			}
		} else {
			ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
		}
	}

	/**
	 * 刷新作业区并且选择作业区
	 */
	private void refreshAndChooseWorkArea(){
		// State is reset before loading so a previous selection does not survive a load that finds
		// nothing.
		chosenRegion = null;
		workAreaList.clear();
		if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
			//如果网络可用，则在线获取作业区
			ThreadUtil.runOnSubThreadC(new Runnable() {
				@Override
				public void run() {
					StringBuffer reason = new StringBuffer();
					// Results are collected in a temporary list and copied only on success. A
					// failure leaves workAreaList empty and no work area is chosen.
					List<RegionEntity> workAreaListTemp = new ArrayList<>();
					if (mApp.getSurveyLogic().getRegionesByTaskId(taskInfo.f_bizid,
							workAreaListTemp, reason)) {
						ThreadUtil.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								workAreaList.addAll(workAreaListTemp);
								chooseWorkArea();
							}
						});
					}
				}
			});
		} else {
			//如果网络不可用，则查看本地缓存
			String regonontent = (String) SharedPrefrencesUtil.getData(mContext,
					"file_task_region" + mApp.getUserID(),
					taskInfo.f_bizid, "");
			// The cache is stored per user and keyed by task bizid. The stored text "null" is
			// treated the same as no cache.
			if (!TextUtils.isEmpty(regonontent) && !regonontent.equals("null")) {// 如果缓存的有数据
				try {
					JSONArray jsonArray = new JSONArray(regonontent);
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							RegionEntity regionEntity = new RegionEntity();
							JSONObject jsonContent = (JSONObject) jsonArray.get(i);
							if (jsonContent.has("code")) {
								regionEntity.setCode(jsonContent.getString("code"));
							}
							if (jsonContent.has("name")) {
								regionEntity.setName(jsonContent.getString("name"));
							}
							// x and y are cached as strings, and an unparsable value becomes 0.
							if (jsonContent.has("x")) {
								regionEntity.setLon(StringUtil.getDouble(
										jsonContent.getString("x"), 0));
							}
							if (jsonContent.has("y")) {
								regionEntity.setLat(StringUtil.getDouble(
										jsonContent.getString("y"), 0));
							}
							if (jsonContent.has("xmin")) {
								regionEntity
										.setXmin(jsonContent.getDouble("xmin"));
							}
							if (jsonContent.has("ymin")) {
								regionEntity
										.setYmin(jsonContent.getDouble("ymin"));
							}
							if (jsonContent.has("xmax")) {
								regionEntity
										.setXmax(jsonContent.getDouble("xmax"));
							}
							if (jsonContent.has("ymax")) {
								regionEntity
										.setYmax(jsonContent.getDouble("ymax"));
							}
							// && binds tighter than ||, so an entry is kept if it has both a code
							// and a name, or if it has sub-regions.
							if (!TextUtils.isEmpty(regionEntity.getCode())
									&& !TextUtils.isEmpty(regionEntity.getName())
									|| CollectionUtil.isNotEmpty(regionEntity.getRegionEntityList())) {
								workAreaList.add(regionEntity);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					workAreaList.clear();
				}
				if (CollectionUtil.isNotEmpty(workAreaList)) {
					chooseWorkArea();
				}
			}
		}
	}

	private void refreshDikuaiView() {
		// Editing is allowed when the task permits edits or the tuban was created by this user.
		// The selected state marks that a shape already exists.
		if (taskInfo.f_allownedit == 1 || "1".equals(tuBanKeyValue.get("f_ismycreate"))) {
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))
					&& TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");// 确定宗地的位置
				} else {
					tvDikuai.setText("勾绘地块范围");
				}
				dikuaiImg.setSelected(false);
			} else {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");// 确定宗地的位置
				} else {
					tvDikuai.setText("调整地块范围");
				}
				dikuaiImg.setSelected(true);
			}
			dikuaiImg.setEnabled(true);
		} else {
			dikuaiImg.setBackgroundResource(R.drawable.selector_audio_record_round);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))
					&& TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");// 确定宗地的位置
				} else {
					tvDikuai.setText("勾绘地块范围");
				}
			} else {
				if ("zjd".equals(taskInfo.f_remark)) {
					tvDikuai.setText("确定宗地位置");// 确定宗地的位置
				} else {
					tvDikuai.setText("调整地块范围");
				}
			}
			dikuaiImg.setSelected(true);
			dikuaiImg.setEnabled(false);
		}
		// This remark-specific block runs last and overrides the text, background and state chosen
		// above. For zjd the button counts as done when a shape exists or both f_lon and f_lat are
		// positive. For gzlq only a positive lon and lat count. Both are enabled whatever the edit
		// permission is.
		if ("zjd".equals(taskInfo.f_remark)) {
			ivDikuai.setImageResource(R.drawable.icon_red_star);
			tvDikuai.setText("确定宗地位置");// 确定宗地的位置
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))
					&& TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
				if(StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0) >0){
					dikuaiImg.setSelected(true);
				}else{
					dikuaiImg.setSelected(false);
				}

			} else {
				dikuaiImg.setSelected(true);
			}
			dikuaiImg.setEnabled(true);
		} else if ("gzlq".equals(taskInfo.f_remark)) {
			ivDikuai.setImageResource(R.drawable.icon_red_star);
			tvDikuai.setText("确定宗地位置");// 确定宗地的位置
			dikuaiImg.setBackgroundResource(R.drawable.selector_blue_to_green);
			dikuaiImg.setSelected(StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0) > 0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0) >0);
			dikuaiImg.setEnabled(true);
		} else {
			ivDikuai.setImageResource(R.drawable.plot_dk_icon);
		}

	}

	final void refreshListDatas() {
		// Only lists whose layouts are currently in the stack are refreshed.
		if (mUiMgr.getConfigTaskListMgr().isLayoutInStack()) {
			mUiMgr.getConfigTaskListMgr().refreshData();
		}
		if (mUiMgr.getConfigTaskAutoListMgr().isLayoutInStack()) {
			mUiMgr.getConfigTaskAutoListMgr().refreshData();
		}
		if (mUiMgr.getConfigTaskTubanMapMgr().isLayoutInStack()) {
			mUiMgr.getConfigTaskTubanMapMgr().refreshDatas();
		}
	}

	final void refreshTabFrg() {
		if (groupHelper != null) {
			List<TabTaskInfo> tabInfos = groupHelper.getTabInfos();
			// Tab infos are initialised before being pushed to the fragments. Tabs without a
			// fragment are skipped.
			initTabInfos(tabInfos);
			for (TabTaskInfo tabTaskInfo : tabInfos) {
				ConfigTaskTab3Fragment fragment = tabFragments.get(tabTaskInfo.tabName);
				if (null != fragment) {
					fragment.initDatas(tabTaskInfo);
				}
			}
		}
	}

	private void refreshWidgetLoc(ScrollLayout.Status status) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snapDetailWidgets
				.getLayoutParams();
		switch (status) {
			case OPENED:
				// When opened, the widgets sit above half the real screen height plus 4dp. For
				// example, a 1920 px screen gives 960 px + dip2px(4). Other statuses leave the
				// margin unchanged.
				params.bottomMargin = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 4);
				break;
			case EXIT:
				params.bottomMargin = DensityUtil.dip2px(mContext, 54);
				break;
		}
		snapDetailWidgets.setLayoutParams(params);
	}

	private void saveConfigTuBan() {
		if (tabFragments.size() != 0) {
			Set<String> keySet1 = tabFragments.keySet();
			for (String tabName : keySet1) {
				ConfigTaskTab3Fragment fragment = tabFragments.get(tabName);
				// Each fragment first commits its edits, then its field values are copied into
				// configTaskTuban.
				fragment.save(null);
				fragment.setOrginGallery(null);

				TabTaskInfo tabTaskInfo1 = fragment.getTabInfo();
				saveConfigTuBan(tabTaskInfo1);
			}
		}
	}

	/**
	 * Fields are matched by f_fieldname and only the first match is updated. Fields that have no
	 * counterpart in the tuban are ignored.
	 */
	private void saveConfigTuBan(TabTaskInfo tabTaskInfo1) {
		if (tabTaskInfo1 != null) {
			List<TaskField> fields = tabTaskInfo1.fields;
			for (TaskField taskField : fields) {
				if (configTaskTuban != null) {
					List<TaskField> taskFields = configTaskTuban.getTaskFields();
					for (TaskField task : taskFields) {
						if (taskField.f_fieldname.equals(task.f_fieldname)) {
							task.setValue(taskField.getValue());
							break;
						}
					}
				}
			}

		}
	}

	private void saveShareTask(final String shareTaskId) {
		if (TextUtils.isEmpty(shareTaskId)) {
			ToastUtil.showMsg(mContext, "任务id为空");
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog, 0);
		}
		mProgressDialog.setMessage("数据获取中...");
		mProgressDialog.show();
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {
				strErr.setLength(0);
				error.setLength(0);
				boolean fzqbAllow = true;
				// Receiving is allowed by default and is restricted only when the task configures
				// a work area. In that case the tuban's f_xzqdm must equal a region code. A region
				// that has sub-regions is checked only against its sub-regions' codes, and a
				// region without them is checked against its own code. An empty f_xzqdm, a failed
				// lookup or an empty list all refuse receiving.
				if (taskInfo.configWorkArea()) {// 如果配置了行政区域
					// 判断图斑的行政区代码是否在该任务的作业区内
					List<TaskField> taskFields = configTaskTuban.getTaskFields();
					String xzqdm = null;
					for (TaskField taskField: taskFields){
						if("f_xzqdm".equals(taskField.f_fieldname)){
							xzqdm =  String.valueOf(taskField.getValue());
							break;
						}
					}
					boolean isMyCreate = false;

					if(!TextUtils.isEmpty(xzqdm)) {
						List<RegionEntity> workArea = new ArrayList<>();
						boolean ret = mApp.getSurveyLogic().getRegionesByTaskId(
								taskInfo.f_bizid, workArea, strErr);
						if (ret && CollectionUtil.isNotEmpty(workArea)) {
							for (RegionEntity r : workArea) {
								if (!CollectionUtil.isEmpty(r
										.getRegionEntityList())) {
									for (RegionEntity re : r
											.getRegionEntityList()) {
										if (xzqdm.equals(
												re.getCode())) {
											isMyCreate = true;
											// This break leaves only the inner loop. The outer
											// loop keeps scanning, but isMyCreate stays true.
											break;
										}
									}
								} else {
									if (xzqdm.equals(r.getCode())) {
										isMyCreate = true;
										break;
									}
								}
							}

						}
					}
					fzqbAllow = isMyCreate;
				}
				final boolean allowReceive = fzqbAllow;

				Runnable runnable;
				if(allowReceive) {
					if(CollectionUtil.isEmpty(onlineMedias)){
						runnable =  new Runnable() {
							@Override
							public void run() {
								if (mProgressDialog != null
										&& mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								boolean flag = dataManager.insertData(configTaskTuban, strErr);
								if (flag) {
									ToastUtil.showMsgInCenterLong(mContext, "保存成功");
									afterSaveGallery(mChatMsgId,tuBanKeyValue.get("f_id"));
								}else{
									ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
								}
							}
						};
					}else {
						/**
						 * 将online的媒体下载下来，并保存数据到本地
						 */
						final List<Media> failedMedias = new ArrayList<>();
						for(Media media:onlineMedias){
							if(media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
								final String nName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
								final String localPath = SurveyApp.GALLERY_DIR_PATH
										+ File.separator
										+ tuBanKeyValue.get("f_id");
								boolean downInfoOk = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(),
										nName, localPath, error);
								if (downInfoOk) {
									media.setLocalPath(localPath + File.separator + nName);
								} else {
									failedMedias.add(media);
								}
							}
						}
						runnable = new Runnable() {
							@Override
							public void run() {
								mProgressDialog.dismiss();
								// The tuban row is inserted first, and media rows are written only
								// if that insert succeeds. Any media failure turns the result into
								// a partial-success message carrying the collected error text.
								boolean flag = dataManager.insertData(configTaskTuban, strErr);
								if (!flag) {
									ToastUtil.showMsgInCenterLong(mContext, "保存任务失败：" + strErr);
									return;
								}
								// 保存到本地
								boolean downMediaAllOk = true;
								if(CollectionUtil.isNotEmpty(onlineMedias)) {
									for (Media media : onlineMedias) {
										if (failedMedias.contains(media)) {
											downMediaAllOk = false;
											continue;
										}
										boolean saveLocalMediaOk = dataManager.insertMedia(media, error);

										if (!saveLocalMediaOk) {
											downMediaAllOk = false;
										}
									}
								}
								ToastUtil.showMsg(mContext, downMediaAllOk ? "保存成功" : "任务部分保存成功：" + String.valueOf(error));

								afterSaveGallery(mChatMsgId,tuBanKeyValue.get("f_id"));
							}
						};
					}
				}else{
					runnable = new Runnable() {
						@Override
						public void run() {
							if (mProgressDialog != null
									&& mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							ToastUtil.showMsgInCenterLong(mContext, "无此图斑作业区权限，无法接收");
						}
					};
				}
				// The dialog, the toast and the database inserts all run on the UI thread. The
				// region check and the downloads stay on the worker thread.
				ThreadUtil.runOnUiThread(runnable);
			}
		});
	}

    /**
     * 临时保存
     */
    private void saveTemp() {
        Iterator temp = tabFragments.keySet().iterator();//迭代器
        if (tabFragments.size() != 0) {
            while (temp.hasNext()) {
                String key = (String) temp.next();
                ConfigTaskTab3Fragment fragment = tabFragments.get(key);
                fragment.save(null);
                fragment.setOrginGallery(null);
                TabTaskInfo info = fragment.getTabInfo();
                saveConfigTuBan(info);
            }
        }
        photoFragment.resetChange();
        // A new record is inserted; if the insert fails, the error text is shown. An existing
        // record is updated by f_id.
        if (isNewAdd) {
            if(!dataManager.insertData(configTaskTuban,strErr)){
                ToastUtil.showMsg(mContext,strErr.toString());
            }
        } else {
            //图斑状态为4时改为5，父级图斑同步修改
            if(String.valueOf(4).equals(tuBanKeyValue.get("f_status"))){
                tuBanKeyValue.put("f_status",String.valueOf(5));

                for (TaskField taskField:configTaskTuban.getTaskFields()){
                    if(taskField.f_fieldname.equals("f_status")){
                        taskField.setValue(5);
                        break;
                    }
                }
                ConfigTaskTuban temptuban = mParent;
                if (temptuban != null) {
                    for (TaskField taskField : temptuban.getTaskFields()) {
                        if (taskField.f_fieldname.equals("f_status")) {
                            taskField.setValue(5);
                            break;
                        }
                    }
                }
            }
            dataManager.updateData(configTaskTuban,"f_id=?",new String[]{tuBanKeyValue.get("f_id")});
            // The parent is saved separately, keyed by its own f_id.
            if(mParent!=null){
                dataManager.updateData(mParent,"f_id=?",new String[]{mParent.getFid()});
            }
            refreshListDatas();
        }
    }

    /**
     * @param tuban 多边形生成各服务的wkt
     **/
    private void sendNewCloudQuery(final ConfigTaskTuban tuban)
    {
        sendNewCloudQuery1(tuban);
    }

    /**
     * Builds one request per nation cloud service from the record's shape. Each request is sent in
     * the background, and on success the record's f_requestid is updated.
     */
    private void sendNewCloudQuery1( final ConfigTaskTuban tuban){
        // The offline-login check comes before the network check, so offline users see that
        // message even when a network is available.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(this.mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断网络是否可用
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(this.mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        List<CloudTag> tags = new ArrayList<>();
        List<CloudTag> nationTags = CloudUtil.getNationCloudTagsFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isNotEmpty(nationTags)) {
            // 默认只勾选基础影像
            for (CloudTag tag : nationTags) {
                if (tag.getTag().contains("基础")) {
                    tag.setSel(true);
                    tag.setCanChangeSel(false); // 选中状态不能改
                } else {
                    tag.setSel(false);
                    tag.setCanChangeSel(true); // 非选中状态可以改
                }
            }
            //设置指定标签排序
            Collections.sort(nationTags, new Comparator<CloudTag>() {
                @Override
                public int compare(CloudTag tag1, CloudTag tag2) {
                    // 指定顺序的标签优先排序
                    if (tag1.getTag()!=null&&tag1.getTag().contains("基础")) {
                        return tag2.getTag()!=null&&tag2.getTag().contains("基础") ? 0 : -1;
                    }
                    if (tag2.getTag()!=null&&tag2.getTag().contains("基础")) {
                        return 1;
                    }
                    if (tag1.getTag()!=null&&tag1.getTag().contains("时序影像")) {
                        return tag2.getTag()!=null&&tag2.getTag().contains("时序影像") ? 0 : -1;
                    }
                    if (tag2.getTag()!=null&&tag2.getTag().contains("时序影像")) {
                        return 1;
                    }
                    if (tag1.getTag()!=null&&tag1.getTag().contains("高级查询")) {
                        return tag2.getTag()!=null&&tag2.getTag().contains("高级查询") ? 0 : -1;
                    }
                    if (tag2.getTag()!=null&&tag2.getTag().contains("高级查询")) {
                        return 1;
                    }
                    if (tag1.getTag()!=null&&tag1.getTag().contains("多年现状")) {
                        return tag2.getTag()!=null&&tag2.getTag().contains("多年现状") ? 0 : -1;
                    }
                    if (tag2.getTag()!=null&&tag2.getTag().contains("多年现状")) {
                        return 1;
                    }
                    return 0;
                }
            });
            tags.addAll(nationTags);
        }
        // 获取云查询服务列表
        cloudServices = CloudUtil.getNationCloudServicesFromTags(tags);
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        // f_shape1 is preferred, and f_shape is used when it is empty.
        String wktInfo = tuBanKeyValue.get("f_shape1");
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            wktInfo = tuBanKeyValue.get("f_shape");
        }
        //获取多边形信息
        double mj = 0;
        double lat = 0;
        double lon = 0;

        WKTReader reader = new WKTReader();
        Geometry pointGeometry = null;
        WKBWriter writer = new WKBWriter();

        byte[] shapeInfo;
        try {
            pointGeometry = reader.read(wktInfo);
            shapeInfo = writer.write(pointGeometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        // The same geometry is sent as text in wkt and as WKB in shape.
        if (pointGeometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        //坐标点的经纬度为扩大1000000倍的整数
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(pointGeometry);
        //多边形面积
        double area = 0.0;
        if (points != null && points.size() != 0) {
            // Points hold degrees scaled by 1000000. The sums are averaged with long division
            // before scaling back, e.g. 39900000 and 40100000 give 80000000 / 2 = 40000000, which
            // is 40.0.
            long latSum = 0;
            long lonSum = 0;
            for (GeoPoint geoPoint : points) {
                latSum += (long) geoPoint.mLat;
                lonSum += (long) geoPoint.mLon;
            }
            lat = latSum / points.size() / 1000000.0;
            lon = lonSum / points.size() / 1000000.0;
            // 以平米为单位的面积
            area = MapUtil.getArea(wktInfo);
        }

        //点状图形扩展为圆形多边形
        if (wktInfo.contains("POINT")) {
            // 点扩大200米
            double pointRadius = 200;

            GeoPoint geoPoint = new GeoPoint((int) (lat * 1000000), (int) (lon * 1000000));
            // 以点为中心、200米为半径的圆形数据
            float radius = Spatialcalculate.getDistOnMap(geoPoint, (float) pointRadius);
            double deltaAngle = Math.PI / 20;
            MapPos centerPoint = PubDef.GeoPointToMapPosMec(geoPoint);
            ArrayList<MapPos> pointsArray = new ArrayList<MapPos>();
            // Vertices are placed every π/20 around the centre in Mercator coordinates and
            // converted back to longitude/latitude, which gives about 40 vertices.
            for (double angle = deltaAngle; angle <= Math.PI * 2; angle += deltaAngle) {
                MapPos mapPos = new MapPos(centerPoint.getX() + radius * Math.sin(angle), centerPoint.getY() + radius * Math.cos(angle));
                pointsArray.add(PubDef.MapPosMecToPos84(mapPos));
            }
            com.vividsolutions.jts.geom.Polygon polygon = getWktPolygonByPos(pointsArray);
            area = com.garralin.cloudquery_leader.app.Spatialcalculate.toAreaMapPos(pointsArray);

            wktInfo = polygon.toString();
            try {
                pointGeometry = reader.read(wktInfo);
                shapeInfo = writer.write(pointGeometry);
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }
        }
        mj = area;
        // Divides the square-metre area by 666.66 and rounds half-up to two places, e.g. 1000 m²
        // gives 1.50.
        BigDecimal b = new BigDecimal(mj / 666.66);
        // 保留两位小数
        mj = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        // 请求id
        String requestId = UUID.randomUUID().toString();
        // 请求时间
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
        /** 设置各服务的请求参数 **/
        for (CloudService service : cloudServices) {
            // 生成服务id
            service.id = UUID.randomUUID().toString();
            // 设置请求id
            service.requestId = requestId;

            //编号置空
            service.bh = "";
            // 设置平板上的图片宽高
            if (PhoneUtil.isPad(this.mContext)) {
                service.picWidth = 530;
                service.picHeight = 426;
            }
            // 设置查询类型
            service.type = 2;
            // 设置坐标转换标志
            service.isCoorTrans = 0;

            // 设置入参信息
            service.wkt = pointGeometry.toText();
            service.shape = shapeInfo;
            // 设置面积
            service.mj = mj;
            // 设置半径
            service.radius = (float) Math.sqrt((Float.parseFloat(String.valueOf(mj))) / Math.PI);
            // 设置中心点
            service.centerLat = lat * 1;
            service.centerLon = lon * 1;
            //设置请求时间
            service.requestTime = requestTime;
            // 设置来源
            service.mod = CloudMod.Gallery.getValue();

            service.typeMark = 0;
        }


        // The dialog is created once and reused by later submissions.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                boolean isSuccess = true;
                for (CloudService cloudService : cloudServices) {
                    // Services on the node with this fixed id are only written to the local
                    // database with state -1 and are never sent through addNewCloudQuery; the
                    // success handler skips them for the same reason, so they are not stored
                    // twice.
                    if ("dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloudService.nodeId)) {
                        // 该节点直接写入数据库
                        cloudService.state = -1;
                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                    } else {
                        String wkt = CloudUtil.changeNotArrayDateToJson(cloudService);
                        m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id,
                                cloudService.nodeId,
                                cloudService.requestId,
                                cloudService.tag,
                                cloudService.typeMark,
                                cloudService.bh,
                                wkt,
                                cloudService.centerLon,
                                cloudService.centerLat,
                                CloudMod.valueOf(cloudService.mod),
                                strCloudAreaCode,
                                strLocationName,
                                returnId,
                                strErr);
                        // The first failed request emits an error and stops the loop, so later
                        // services are never sent, while earlier ones have already been sent. The
                        // success path only runs when every request succeeded.
                        if (!m_bResult) {
                            isSuccess = false;
                            emitter.onError(new Throwable("新增云查询请求失败：" + strErr));
                            break;
                        }

                        // 赋值区域信息
                        PubDef.CountyInfo info = new PubDef.CountyInfo();
                        // 获取数据库区域名称
                        if (UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), info, strErr)) {
                            cloudService.regionName = info.name;
                        }
                        cloudService.regionCode = strCloudAreaCode.toString();
                        cloudService.locationName = strLocationName.toString();

                        // 本地数据库已存在该id时先删除
                        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                            // Any local row under the generated id is removed before the id is
                            // replaced by the one returned in returnId, so the success handler
                            // writes the service under the returned id.
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                        }

                        cloudService.id = returnId.toString();
                    }
                }
                if (isSuccess) {
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.<List<CloudService>>transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                for (CloudService cloudService : cloudServices) {
                    // 更新状态后写入数据库
                    if (!"dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloudService.nodeId)) {
                        // State 0 marks the request as sent. This write runs on the main thread
                        // after every request succeeded.
                        cloudService.state = 0;
                        CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                    }
                }

                mProgressDialog.dismiss();

                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();

                // The dialog cannot be cancelled by the user, so this timer is what closes it
                // after 3 seconds.
                Observable.timer(3000, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        successDialog.dismiss();
                    }
                });

                // All services carry the same request id, so the first non-empty one is stored on
                // the record and the loop stops.
                for (CloudService cloudService : cloudServices) {
                    if (!TextUtils.isEmpty(cloudService.requestId)) {
                        tuBanKeyValue.put("f_requestid", cloudService.requestId);
                        for (TaskField taskField : tuban.getTaskFields()) {
                            if (taskField.f_fieldname.equals("f_requestid")) {
                                taskField.setValue(cloudService.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }
                boolean isSuccess = dataManager.updateData(configTaskTuban,"f_id = ?",new String[]{tuBanKeyValue.get("f_id")});
                if (!isSuccess) {
                    ToastUtil.showMsg(mContext, "更新云查询错误!");
                }
                // 修改图标
                if (snapDetailIvCloud != null) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                refreshListDatas();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable aLong) throws Exception {
                mProgressDialog.dismiss();
                // A message about the query permission range gets a centred jurisdiction hint
                // instead of the raw error.
                if (!aLong.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + aLong.getMessage());
                } else {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", Gravity.CENTER);
                }
            }
        });

    }

    /**
     * Sends a cloud query for the tuban's shape to every service built from the cloud node list.
     * The checks for online login, network and a non-empty service list come first, so no dialog
     * is shown when any of them fails.
     */
    private void sendNewCloudQuery2(final ConfigTaskTuban tuban) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        //优先取 f_shape1，为空时取 f_shape
        String wkt;
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            wkt = tuBanKeyValue.get("f_shape");
        } else {
            wkt = tuBanKeyValue.get("f_shape1");
        }
        WKTReader wktReader = new WKTReader();
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geometry;
        try {
            geometry = wktReader.read(wkt);
            wkbWriter.write(geometry);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        // A parse that returns null without throwing is rejected here.
        if (geometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        //取中心点及面积
        ArrayList<GeoPoint> polyPts = MapUtil.getGeoPointList(geometry);
        double dTBMJ;
        double centerLon;
        double centerLat;
        // With no vertices the centre stays at 0,0 and the area at 0, and the request is still
        // sent with those values.
        if (polyPts != null && polyPts.size() != 0) {
            long latSum = 0, lonSum = 0;
            for (GeoPoint pt : polyPts) {
                latSum += pt.mLat;
                lonSum += pt.mLon;
            }
            // latSum / polyPts.size() is long division, so the mean is cut to whole micro-units
            // before scaling. For example, a sum of 233000005 over 2 points gives 116500002, which
            // becomes 116.500002.
            centerLat = latSum / polyPts.size() / 1E06;
            centerLon = lonSum / polyPts.size() / 1E06;
            dTBMJ = MapUtil.getArea(wkt);
        } else {
            dTBMJ = 0.0;
            centerLon = 0.0;
            centerLat = 0.0;
        }

        // Any WKT that contains "POINT", MULTIPOINT included, is replaced by a circle polygon, and
        // its area and WKT are recomputed from that ring.
        if (wkt.contains("POINT")) {
            //点图斑：以中心点画半径 200 的圆形面
            GeoPoint centerPt = new GeoPoint((int) (centerLat * 1E06), (int) (centerLon * 1E06));
            float radius = Spatialcalculate.getDistOnMap(centerPt, 200.0f);
            MapPos centerPos = PubDef.GeoPointToMapPosMec(centerPt);
            ArrayList<MapPos> circlePos = new ArrayList<>();
            // One vertex every π/20 (9°), from π/20 up to about 2π, so roughly 40 points. Sin
            // drives x and cos drives y, so the ring starts just past north and runs clockwise in
            // Mercator space before each vertex is turned back into a lon/lat position.
            for (double angle = 0.15707963267948966; angle <= 6.283185307179586; angle += 0.15707963267948966) {
                double x = centerPos.getX() + Math.sin(angle) * radius;
                double y = radius * Math.cos(angle) + centerPos.getY();
                circlePos.add(PubDef.MapPosMecToPos84(new MapPos(x, y)));
            }
            Geometry polygon = getWktPolygonByPos(circlePos);
            dTBMJ = com.garralin.cloudquery_leader.app.Spatialcalculate.toAreaMapPos(circlePos);
            wkt = polygon.toString();
            try {
                wkbWriter.write(wktReader.read(wkt));
            } catch (ParseException e) {
                e.printStackTrace();
                ToastUtil.showMsg(mContext, "绘制点云查询失败：" + e.getMessage());
                return;
            }
        }

        final String finalWkt = wkt;
        // The area is divided by 666.66 and rounded half-up to 2 decimals. For example, 1000.0 /
        // 666.66 = 1.50002, which becomes 1.50.
        BigDecimal mu = new BigDecimal(dTBMJ / 666.66).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        final byte[] shape = GeometryUtil.getWkbFromWkt(finalWkt);
        // The area in mu is sent as a float, so it loses precision beyond the 2 rounded decimals.
        final float tbmj = (float) mu.doubleValue();
        final double finalCenterLon = centerLon;
        final double finalCenterLat = centerLat;
        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(ObservableEmitter<List<CloudService>> emitter) throws Exception {
                m_bResult = mApp.getSurveyLogic().addNewCloudQueryAll(cloudServices, 2, shape, tbmj,
                        finalWkt, 530, 426, finalCenterLon, finalCenterLat, CloudMod.Normal, "", 0,
                        taskInfo.f_bizid, strErr);
                if (!m_bResult) {
                    emitter.onError(new Throwable("新增云查询请求失败：" + strErr.toString()));
                } else {
                    boolean saved = true;
                    for (CloudService service : cloudServices) {
                        service.state = 0;
                        // saved turns false if any write fails, and every service is still
                        // written.
                        saved &= CloudDbManager.getInstance(mContext).addNewCloudToDb(service, strErr);
                    }
                    if (!saved) {
                        emitter.onError(new Throwable("数据写入本地数据库失败：" + String.valueOf(strErr)));
                        return;
                    }
                    emitter.onNext(cloudServices);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> services) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                //3 秒后自动关闭
                Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        successDialog.dismiss();
                    }
                });
                //取第一个有请求号的服务回写到图斑
                for (CloudService service : services) {
                    // Only the first service that has a non-empty requestId is written back.
                    // Services without one are skipped.
                    if (!TextUtils.isEmpty(service.requestId)) {
                        tuBanKeyValue.put("f_requestid", service.requestId);
                        for (TaskField field : tuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_requestid")) {
                                field.setValue(service.requestId);
                                break;
                            }
                        }
                        break;
                    }
                }
                // The row is matched on the f_id held in tuBanKeyValue. A failed update only
                // raises a toast, and the list is refreshed anyway.
                if (!dataManager.updateData(configTaskTuban, "f_id = ?", new String[]{tuBanKeyValue.get("f_id")})) {
                    ToastUtil.showMsg(mContext, "更新云查询错误!");
                }
                if (snapDetailIvCloud != null) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                refreshListDatas();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // A failure whose message mentions the jurisdiction range gets its own centred
                // notice. Every other failure shows the raw message.
                if (!throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
                    return;
                }
                ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
            }
        });
    }

    /**
     * Requests a video for the tuban. It runs on a worker thread and posts the result back to the
     * UI thread.
     */
    private void sendVideo() {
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
        mProgressDialog.setTitle("请求中...");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.tbId = tuBanKeyValue.get("f_id");
                for (TaskField taskField : configTaskTuban.getTaskFields()) {
                    if (taskField.f_fieldname.equals("f_tbbh")) {
                        // The first f_tbbh field wins. A null value becomes the text "null"
                        // through string concatenation.
                        videoInfo.tbbh = taskField.getValue() + "";
                        break;
                    }
                }
                videoInfo.proId = taskInfo.f_bizid;
                videoInfo.name = taskInfo.f_bizname;

                videoInfo.requestTime = String.valueOf(System.currentTimeMillis());
                videoInfo.state = 1;
                StringBuffer requestId = new StringBuffer();
                m_bVideoResult = mApp.getSurveyLogic()
                        .addVideoRequest(videoInfo, requestId, strErr);
                if (m_bVideoResult) {
                    videoInfo.id = requestId.toString();
                    //视频请求成功 保存到视频记录数据库
                    m_bVideoResult = VideoDbManager.getInstance(mContext).saveVideoInfoToDb(videoInfo, strErr);
                }
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog can be reused from an earlier cloud query.
                        // Common.SetProgressDialog is applied only when this method creates it.
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
                            task_detail_video_tv.setText("等待呼叫");
                        } else {
                            ToastUtil.showMsg(mContext, "请求失败！" + strErr.toString());
                        }
                    }
                });

            }
        });

    }

    /**
     * Pushes one field value to every open tab fragment. With no tabs it does nothing.
     */
    private void setTabRefreashField(String fieldName, Object value) {
        if (tabFragments.size() == 0)
            return;
        for (String key : tabFragments.keySet()) {
            ConfigTaskTab3Fragment subFG = tabFragments.get(key);
            subFG.setFieldValueAndRefresh(fieldName, value);

        }
    }

    /**
     * The WKT goes through WKB and back into a Geometry. Any read error is swallowed and leaves
     * objGeometry null.
     */
    private void setTubanArea(String tbwh) {
        byte[] wkb = GeometryUtil.getWkbFromWkt(tbwh);
        WKBReader wkbReader = new WKBReader();
        Geometry objGeometry = null;
        try {
            objGeometry = wkbReader.read(wkb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        double dTBMJ = 0.0f;
        if (objGeometry != null) {
            //取中心点
            ArrayList<GeoPoint> polyPts = MapUtil
                    .getGeoPointList(objGeometry);
            if (CollectionUtil.isNotEmpty(polyPts)) {
                long xMin = 0, yMin = 0;
                for (GeoPoint pt : polyPts) {
                    xMin += pt.mLat;
                    yMin += pt.mLon;
                }
                xMin = xMin / polyPts.size();
                yMin = yMin / polyPts.size();
            }

            dTBMJ = Spatialcalculate.toArea(tbwh);
        }
        // There is no break, so every field named f_tbmj gets the same value. When parsing fails,
        // dTBMJ stays 0 and the field is set to 0.0.
        for (TaskField field : configTaskTuban.getTaskFields()) {
            if ("f_tbmj".equals(field.f_fieldname)) {
                DecimalFormat decimalFormat = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                // DecimalFormat rounds to two decimals before the parse. For example, 500 / 666.66
                // = 0.75001, which becomes "0.75" and then 0.75.
                double mj = Double.parseDouble(decimalFormat.format(dTBMJ / 666.66));
                field.setValue(mj);
            }
        }
    }

    /**
     * Hides every fragment the manager holds, then shows only the child-task fragment.
     */
    private void showChildFG() {
        FragmentTransaction transaction = this.supportFragmentManager
                .beginTransaction();
        List<Fragment> fragments = supportFragmentManager
                .getFragments();
        for (Fragment fragment : fragments) {
            transaction.hide(fragment);
        }
        transaction.show(childTaskTubenFragment)
                .commit();
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        // Exactly one tab is marked selected, the child-task tab.
        tabChid.setSelected(true);
        tabScreenshot.setSelected(false);
        tabCloudServices.setSelected(false);
        // The bottom action bar and its buttons are hidden only when the scroll layout exists and
        // is not in EXIT state.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);

            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing while the fragment is absent, so the tab selection stays unchanged.
     */
    private void showCloudServicesTabFragment(){
        if(cloudServicesTabFragment == null){
            return;
        }
        FragmentTransaction transaction =  supportFragmentManager.beginTransaction();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for(Fragment fragment:fragments){
            transaction.hide(fragment);
        }
        transaction.show(cloudServicesTabFragment)
                .commit();
        //切换标识
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(false);
        tabCloudServices.setSelected(true);
        // The bottom controls are hidden only while the scroll layout exists and is not in its
        // EXIT state. Otherwise their visibility is left as it was.
        if(scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT){
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    //显示地块矢量图轮廓
    private void showGalleryShapeLayer() {
        //绘制地块中心点标注
        if (taskInfo != null && ("zjd".equals(taskInfo.f_remark) || "gzlq".equals(taskInfo.f_remark))) {
            double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
            double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
            // Missing or unparseable f_lon/f_lat fall back to 0 and suppress the marker. Zero or
            // negative coordinates are skipped as well.
            if (lon > 0 && lat > 0) {
                MapPos mapPosNew;
                if (mApp.is_gcj02) {
                    //84--->02
                    mapPosNew = GCJ02Util.gps84ToGcj02(lat, lon);
                } else {
                    mapPosNew = new MapPos(lon, lat);

                }
                Marker marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, mapPosNew), this.getCenterMSB().buildStyle());
                m_vdsPolygon.add(marker);
            }
        }
        // Shape source order: on a GCJ-02 map it is f_shape_g, then f_shape1, then f_shape.
        // Otherwise it is f_shape1, then f_shape. The first non-empty one wins.
        String wellKnownTest = null;
        boolean is_xz = false;
        if(mApp.is_gcj02){
            //优先使用f_shape_g的范围
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if ("f_shape_g".equals(taskField.f_fieldname)) {
                    // A non-null value must be a String, otherwise the cast throws.
                    wellKnownTest = taskField.getValue() != null ? (String) taskField.getValue() : null;
                    break;
                }
            }
            if(!TextUtils.isEmpty(wellKnownTest)){
                is_xz = true;
            }
            if(TextUtils.isEmpty(wellKnownTest) && !TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                wellKnownTest = tuBanKeyValue.get("f_shape1");
            }else if(TextUtils.isEmpty(wellKnownTest) && !TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))){
                wellKnownTest = tuBanKeyValue.get("f_shape");
            }
        }else{
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                wellKnownTest = tuBanKeyValue.get("f_shape1");
            } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                wellKnownTest = tuBanKeyValue.get("f_shape");
            }
        }
        if (!TextUtils.isEmpty(wellKnownTest)) {
            // Plain substring tests, so MULTILINESTRING also takes this branch. Any text without
            // these keywords is parsed as a polygon-type geometry.
            if (wellKnownTest.contains("LINESTRING") || wellKnownTest.contains("POINT")) {
                showLineAndPoint(wellKnownTest);
            } else {
                WKTReader reader = new WKTReader();
                Geometry geometry = null;
                try {
                    geometry = reader.read(wellKnownTest);
                } catch (Exception ex) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                    // A WKT parse failure returns here, so the photo fragment below never receives
                    // the tuban on that call.
                    return;
                }

                List<Polygon> polyList;
                // Shapes read from f_shape_g skip the GCJ-02 conversion that f_shape1 and f_shape
                // get on a GCJ-02 map. is_xz records which source won.
                if(mApp.is_gcj02 && !is_xz) {
                    polyList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xff7cfc00);
                }else{
                    polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xff7cfc00);
                }
                if (polyList != null && polyList.size() > 0) {
                    for (Polygon poly : polyList) {
                        m_vdsPolygon.add(poly);
                    }
                }
            }
        }
        // Both fragment types receive the same tuban. The instanceof checks pick whichever one is
        // present.
        ConfigTaskAutoUiGroupPhotoFragment f1;
        ConfigTaskAutoUiGroupPhotoVerticalFragment f2;
        if(photoFragment != null){
            if(photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment){
                f1 = (ConfigTaskAutoUiGroupPhotoFragment) photoFragment;
                f1.setTuban(configTaskTuban);
            }
            if(photoFragment instanceof ConfigTaskAutoUiGroupPhotoVerticalFragment){
                f2 = (ConfigTaskAutoUiGroupPhotoVerticalFragment) photoFragment;
                f2.setTuban(configTaskTuban);
            }
        }
    }

    /**
     * Older WKB-based variant. f_shape1 wins over f_shape, only the first non-empty one is drawn,
     * and an f_shape polygon uses a different fill color.
     */
    private void showGalleryShapeLayerBeifen() {
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
            // The WKT is converted to WKB before parsing, so a bad string surfaces as a read error
            // and a toast.
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape1"));
            WKBReader reader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = reader.read(wkb);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }

            List<Polygon> polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xff7cfc00);
            if (polyList != null && polyList.size() > 0) {
                for (Polygon poly : polyList) {
                    m_vdsPolygon.add(poly);
                }
            }
            return;
        }
        if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
            byte[] wkb = GeometryUtil.getWkbFromWkt(tuBanKeyValue.get("f_shape"));
            WKBReader reader = new WKBReader();
            Geometry geometry = null;
            try {
                geometry = reader.read(wkb);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + ex.toString());
                return;
            }

            List<Polygon> polyList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xffff0000);
            if (polyList != null && polyList.size() > 0) {
                for (Polygon poly : polyList) {
                    m_vdsPolygon.add(poly);
                }
            }
            return;
        }
    }

    /**
     * Same switching rule as the cloud-services tab, with the screenshot tab selected instead.
     */
    private void showScreenshotFragment(){
        if(screenshotFragment == null){
            return;
        }
        FragmentTransaction transaction =  supportFragmentManager.beginTransaction();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for(Fragment fragment:fragments){
            transaction.hide(fragment);
        }
        transaction.show(screenshotFragment)
                .commit();
        //切换标识
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        tab2.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(true);
        tabCloudServices.setSelected(false);
        // Hidden under the same scroll-layout condition as for the cloud-services tab.
        if(scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT){
            bottomAction.setVisibility(View.GONE);
            dikuaiImg.setVisibility(View.GONE);
            splitView.setVisibility(View.GONE);
            view_draw.setVisibility(View.GONE);
            bottomSaveShareBtn.setVisibility(View.GONE);
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    //绘制坐标点或者线
    private void showLineAndPoint(String wellKnownTest) {
        if (wellKnownTest.contains("LINESTRING")) {
            List<LineString> lineList = new ArrayList<>();
            byte[] bytes = null;
            if (TextUtils.isEmpty(wellKnownTest)) {
                ToastUtil.showMsg(mContext, "加载线形失败！");
                return;
            }
            bytes = GeometryUtil.getWkbFromWkt(wellKnownTest);
            WKBReader reader = new WKBReader();

            Geometry geometry = null;
            try {
                if (wellKnownTest.contains("MULTILINESTRING")) {
                    geometry = (MultiLineString) reader.read(bytes);
                    int count = geometry.getNumGeometries();
                    for (int m = 0; m < count; m++) {
                        lineList.add((LineString) geometry.getGeometryN(m));
                    }
                } else {
                    lineList.add((LineString) reader.read(bytes));
                }
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载线形失败！" + ex.toString());
                return;
            }

            // Each part of a MULTILINESTRING becomes its own Line, so separate parts are never
            // joined end to end.
            for(int j = 0; j < lineList.size(); j++) {
                //每条线单独取点
                MapPosVector mapLinePoints = new MapPosVector();
                Coordinate[] coords = lineList.get(j).getCoordinates();
                for (int i = 0; i < coords.length; i++) {
                    // Coordinates are taken as WGS84 x=lon, y=lat. No GCJ-02 conversion is applied
                    // here, whatever mApp.is_gcj02 says.
                    mapLinePoints.add(m_proj.fromWgs84(new MapPos(coords[i].x, coords[i].y)));
                }

                LineStyleBuilder builder = new LineStyleBuilder();
                builder.setWidth(3.0f);
                builder.setColor(new Color(0xff7cfc00));
                LineStyle lineStyle = builder.buildStyle();
                Line gwLine = new Line(mapLinePoints, lineStyle);
                gwLine.autoNotifyElementChanged(false);
                m_vdsPolygon.add((VectorElement) gwLine);
            }
        } else {
            MapPosVector mapLinePoints = new MapPosVector();
            byte[] bytes = null;
            if (TextUtils.isEmpty(wellKnownTest)) {
                ToastUtil.showMsg(mContext, "加载点失败！");
                return;
            }
            bytes = GeometryUtil.getWkbFromWkt(wellKnownTest);
            WKBReader reader = new WKBReader();

            Point point = null;
            try {
                point = (Point) reader.read(bytes);
            } catch (Exception ex) {
                ToastUtil.showMsg(mContext, "加载点失败！" + ex.toString());
                return;
            }
            mapLinePoints.add(m_proj.fromWgs84(new MapPos(point.getX(), point.getY())));
            // A single point gives no segment to stroke, so a second position 0.0000001 degrees
            // east makes a near-zero-length line that the 10-wide style draws as a dot.
            mapLinePoints.add(m_proj.fromWgs84(new MapPos(point.getX() + 0.0000001, point.getY())));
            LineStyleBuilder builder = new LineStyleBuilder();
            builder.setWidth(10f);
            builder.setColor(new Color(0xff7cfc00));
            LineStyle lineStyle = builder.buildStyle();
            Line gwLine = new Line(mapLinePoints, lineStyle);
            gwLine.autoNotifyElementChanged(false);
            m_vdsPolygon.add((VectorElement) gwLine);
        }
    }

    //弹出导航选择窗口
    private void showGuideDialog(final PubDef.GwPoint center) {
        final GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int i) {
                // The choice index from the dialog is passed through unchanged, together with the
                // target center.
                intoGuideMap(i, center);
            }
        });
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        int width = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth();
        // The width is set after show() to 85% of the display width, e.g. 1080 px gives 918 px.
        params.width = (int) (width * 0.85);//设置dialog框的宽

        dialog.getWindow().setAttributes(params);
    }

    /**
     * Markers and drawn elements are cleared first, so repeated calls redraw rather than stack
     * duplicates.
     */
    final void showLayerData() {
        if (arrowMarkers != null) {
            arrowMarkers.clear();
        }
        if (m_vdsPolygon != null) {
            m_vdsPolygon.clear();
        }
        showGalleryShapeLayer();
        for (final Media m : medias) {
            // Only media of type 1, 2, 5 or 7 are passed to showMediaLayer. Other types get
            // nothing drawn.
            if (m.getType() == Media.TYPE_PHOTO || m.getType() == Media.TYPE_VIDEO || m.getType() == Media.TYPE_2DFLY || m.getType() == Media.TYPE_PLANE_VEDIO) {
                showMediaLayer(m);
            }
        }
    }

    private void showSplitMgr(String wkt) {
        // The 已分割 flag is cleared and saved before the split view opens, so an abandoned split
        // does not leave the tuban marked as split.
        for (final TaskField taskField : configTaskTuban.getTaskFields()) {
            if ("已分割".equals(taskField.f_alias)) {
                //分割前先清空已分割标识
                taskField.setValue("");
                break;
            }
        }
        // Pending edits are saved and the list refreshed before this screen hides, because the
        // split manager takes over the layout.
        saveTemp();
        refreshListDatas();
        hiddenLayout();
        mUiMgr.getGeometrySplitMgr().showLayout(wkt, new GeometrySplitMgr.OnSplitFinishListener() {
            @Override
            public void onSplitFinish(List<String> wkts) {
                StringBuffer stringBuffer = new StringBuffer();
                // splitTuban writes its failure reason into stringBuffer, which is shown in the
                // failure toast.
                boolean result = splitTuban(wkts, stringBuffer);
                if (result) {
                    //父图班成功分割，修改状态f_status
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if ("f_status".equals(taskField.f_fieldname)) {
                            // Status 2 is saved first. A parent tuban is then moved on to 3 below,
                            // while a child keeps 2.
                            taskField.setValue(2);
                            break;
                        }
                    }
                    saveTemp();
                    //判断当前图斑是否为拆分后的子图班
                    boolean isSplit = !TextUtils.isEmpty(tuBanKeyValue.get(F_SPLITEDID))
                            && !"null".equalsIgnoreCase(tuBanKeyValue.get(F_SPLITEDID));
                    int canEmpCount = 0;
                    // The three updates below touch the field aliased 已分割, f_status and f_shape.
                    // canEmpCount counts how many of them have been seen so the scan can stop
                    // early. If one is missing, the loop runs to the end.
                    for (TaskField taskField : configTaskTuban.getTaskFields()) {
                        if ("已分割".equals(taskField.f_alias)) {
                            //分割后把标识改为已分割
                            taskField.setValue("1");
                            canEmpCount++;
                        }else if ("f_status".equals(taskField.f_fieldname)) {
                            if(!isSplit) {
                                //非拆分子图班的状态改为3
                                taskField.setValue(3);
                                // tuBanKeyValue is kept in step with the field value so later
                                // reads of f_status see the new state.
                                tuBanKeyValue.put("f_status", String.valueOf(3));
                            }
                            canEmpCount++;
                        }else if("f_shape".equals(taskField.f_fieldname)){
                            if(isSplit) {
                                //子图班多边形矢量f_shape改为分割后的第一个矢量
                                taskField.setValue(wkts.get(0));
                                tuBanKeyValue.put("f_shape", wkts.get(0));
                            }
                            canEmpCount++;
                        }
                        if(canEmpCount == 3){
                            break;
                        }
                    }
                    if(isSplit) {
                        setTubanArea(wkts.get(0));
                    }
                    saveTemp();
                    refreshListDatas();
                    // The flag tells later code that the plot geometry or area changed during this
                    // visit.
                    plotAreaChange = true;
                    ToastUtil.showMsgInCenterLong(mContext, "分割成功！");
                    viewBack();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "分割失败：" + stringBuffer);
                }
            }
        });
    }

    /**
     * @param income 是否为拉取基本信息,true拉取基本信息，false拉取外业编辑
     * @param change 为true时先弹窗确认再同步
     */
    private void showSynDialog(final boolean income,boolean change) {
        // With change set, syncing waits for confirmation because cloud field data overwrite local
        // data. Cancelling does nothing.
        if(change){
            final LogoffDialog dialogLog = new LogoffDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步",2);
            dialogLog.setOperateStr("否", "是");
            dialogLog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog dialog) {
                    dialog.dismiss();
                    // The second argument records whether the user confirmed an overwrite. It is
                    // false when no prompt was needed.
                    getCloudTaskInfo(income,true);
                }

                @Override
                public void setcancel(LogoffDialog dialog) {
                    dialog.dismiss();
                }
            });
            dialogLog.show();
            dialogLog.setWH(0.95, 0.24);
        }else{
            getCloudTaskInfo(income,false );
        }
    }

    /**
     * Sync is refused when logged in offline, when there is no network, or in online preview; each
     * case shows a toast and opens no popup.
     */
    private void showSyncTip(View view) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (mIsOnlinePreview) {
            ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
            return;
        }
        // The popup is built once and reused, so the three check states stay as the user left them
        // when it is shown again.
        if (synPopupWindow == null) {
            popView = LayoutInflater.from(mContext).inflate(
                    R.layout.pop_layout_syn_task, null);

            view_bg = popView.findViewById(R.id.view_bg);
            view_task_base = popView.findViewById(R.id.view_task_base);
            iv_syn_task_base = popView.findViewById(R.id.iv_syn_task_base);
            divider_base = popView.findViewById(R.id.divider_base);
            iv_syn_task_out = popView.findViewById(R.id.iv_syn_task);
            iv_syn_media = popView.findViewById(R.id.iv_syn_media);
            tv_syn_cancel = popView.findViewById(R.id.tv_syn_cancel);
            tv_syn_confirm = popView.findViewById(R.id.tv_syn_confirm);
            view_task_base.setVisibility(View.VISIBLE);
            divider_base.setVisibility(View.VISIBLE);
            iv_syn_task_base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_syn_task_base.setSelected(!iv_syn_task_base.isSelected());
                }
            });
            iv_syn_task_out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_syn_task_out.setSelected(!iv_syn_task_out.isSelected());
                }
            });
            iv_syn_media.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    iv_syn_media.setSelected(!iv_syn_media.isSelected());
                }
            });

            tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });

            // The popup is dismissed before any work starts. The task-data path and the media path
            // are independent, so both can run from one confirm.
            tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                    if (iv_syn_task_base.isSelected() || iv_syn_task_out.isSelected()) {
                        if (isNeedSave) {
                            // Saving happens only when isNeedSave is set and at least one source
                            // reports a change, so an unchanged record is not rewritten before
                            // syncing.
                            if (checkTabFrgsChange() || photoFragment.checkChange() || plotAreaChange || drawChange) {
                                saveTemp(); // 只在数据修改后保存
                            }
                        }
                        showSynDialog(iv_syn_task_base.isSelected(),
                                iv_syn_task_out.isSelected());
                    }
                    if (iv_syn_media.isSelected()) {
                        // Only the two known photo fragment types can open cloud media; any other
                        // photo fragment makes this choice do nothing.
                        if (photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
                            ((ConfigTaskAutoUiGroupPhotoFragment) photoFragment).zoomCloudMedia(true);
                        }
                        if (photoFragment instanceof ConfigTaskAutoUiGroupPhotoVerticalFragment) {
                            ((ConfigTaskAutoUiGroupPhotoVerticalFragment) photoFragment).zoomCloudMedia(true);
                        }

                    }
                }
            });

            view_bg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    synPopupWindow.dismiss();
                }
            });

            // The window is MATCH_PARENT in both directions, so view_bg covers the screen and a
            // tap outside the dialog body reaches its dismiss listener.
            synPopupWindow = new PopupWindow(popView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            synPopupWindow.setFocusable(true); // 设置允许在外点击消失
            synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        synPopupWindow.showAtLocation(view, Gravity.TOP | Gravity.START, 0, 0);
    }

    private void showTabFragment(String flag) {
        FragmentTransaction fragmentTransaction = supportFragmentManager
                .beginTransaction();
        List<Fragment> fragments = supportFragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            fragmentTransaction.hide(fragment);
        }

        // The loop stops at the first key equal to flag, so at most one fragment from tabFragments
        // is affected for a given flag.
        for (String s : tabFragments.keySet()) {
            Fragment fragment = tabFragments.get(s);
            if (s.equals(flag)) {
                fragmentTransaction.show(fragment);
                break;
            }
        }
        fragmentTransaction.commitAllowingStateLoss();

        // Exactly the view whose key equals flag is selected and all others are cleared, so only
        // one named tab shows as selected.
        if (nameTabView.size() != 0) {
            for (String s : nameTabView
                    .keySet()) {
                View view = nameTabView.get(s);
                if (s.equals(flag)) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }

        // The fixed tabs are always deselected here, so switching to a named tab never leaves one
        // of them highlighted.
        photoSnapDetail.setSelected(false);
        tabChid.setSelected(false);
        tabScreenshot.setSelected(false);
        tabCloudServices.setSelected(false);


        // Bottom controls change only while the scroll layout exists and is not in EXIT state;
        // otherwise their visibility is left unchanged.
        if (scrollLayout != null
                && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);

                dikuaiImg.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);

                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);

                dikuaiImg.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);

                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                // The early return keeps the cancel button visible; the shared step below would
                // hide it.
                return;
            } else {


                // showWktTabName and showAudioTabName default to empty strings, so until they are
                // set, only an empty flag can match them.
                if (flag.equals(showWktTabName)) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                    if (taskInfo != null && taskInfo.allowSplitSpot()) {
                        splitView.setVisibility(View.VISIBLE);
                    } else {
                        splitView.setVisibility(View.GONE);
                    }
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                    splitView.setVisibility(View.GONE);
                }

                if (flag.equals(showAudioTabName)) {
                    // tap2音频
                    bottomAction.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                }

                view_draw.setVisibility(View.GONE);

                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            // This runs for both the preview branch and the normal branch, so the cancel button is
            // shown only in the mCanCancel case.
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 根据地块拆成多个加入数据
     */
    private boolean splitTuban(List<String> splits, StringBuffer errMsg) {
        // A null errMsg gives false with no message, since there is nowhere to report the reason.
        if (null == errMsg) {
            return false;
        }
        errMsg.setLength(0);
        if (null == taskInfo) {
            errMsg.append("任务为空");
            return false;
        }
        if (CollectionUtil.isEmpty(splits)) {
            errMsg.append("分割的数据为空");
            return false;
        }
        List<ConfigTaskTuban> configs = new ArrayList<>();
        List<String> nums = new ArrayList<>();
        String[] splitFields = taskInfo.getSplitFields();
        int index = 0;
        String splitedid = tuBanKeyValue.get(F_SPLITEDID);
        // With no split id, or the literal text "null" in any case, index stays 0 and every entry
        // in splits becomes a new record. Otherwise index becomes 1 and the first entry gets no
        // new record.
        if (TextUtils.isEmpty(splitedid)
                || "null".equalsIgnoreCase(splitedid)) {
        } else {
            if (splitFields != null && splitFields.length > 0
                    && !TextUtils.isEmpty(splitFields[0])) {
                // 原图斑与衍生图斑的后缀为数字时，按该后缀顺序累加生成
                List<ConfigTaskTuban> srcTubans = dataManager.selectDatas(F_SPLITEDID + " = ? ",
                        new String[]{splitedid}, null, null, errMsg);
                if (CollectionUtil.isNotEmpty(srcTubans)) {
                    for (ConfigTaskTuban bean : srcTubans) {
                        List<TaskField> fields = bean.getTaskFields();
                        for (TaskField field : fields) {
                            // Only the value of the first split field is examined, and only its
                            // first matching field per record. A null value becomes "null", has no
                            // underscore, and is ignored.
                            if (splitFields[0].equals(field.f_fieldname)) {
                                String val = String.valueOf(field.value);
                                String endNum = "";
                                if (val.contains("_")) {
                                    int lastIndex = val.lastIndexOf("_");
                                    // The text after the last underscore is kept only when that
                                    // underscore is not at position 0 and something follows it.
                                    // For example, "A_3" yields "3", while "_3" and "A_" yield
                                    // nothing.
                                    if (lastIndex > 0) {
                                        endNum = val.substring(lastIndex + 1);
                                        if (!TextUtils.isEmpty(endNum)) {
                                            nums.add(endNum);
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            index++;
        }
        // Each new record takes the smallest positive number not already used. For example, with
        // existing suffixes "1" and "3", two new splits get 2 and then 4, and they are passed on
        // as 1 and 3. Suffixes are compared as text, so "01" does not reserve 1.
        for (int i = index; i < splits.size(); i++) {
            // 取未被占用的最小序号
            int num = 1;
            while (true) {
                if (nums.contains(String.valueOf(num))) {
                    num++;
                } else {
                    break;
                }
            }
            nums.add(String.valueOf(num));
            configs.add(copyTaskFiled(splits.get(i), splitFields, (num - 1)));
        }
        // A single entry in splits combined with an existing split id yields no records and is
        // reported as an error.
        if (CollectionUtil.isEmpty(configs)) {
            errMsg.append("得到的分割图斑为空");
            return false;
        }
        return dataManager.insertDatas(configs, errMsg);
    }

    /**
     * 提交审批
     */
    private void submitApprove() {
        Message message = new Message();
        // On success the local upload status is updated and message 8 is posted. On failure
        // message 9 is posted, and strErr is the buffer handed to the approval call.
        if (mApp.getSurveyLogic().taskSubmitApprove(taskInfo.f_bizid,
                tuBanKeyValue.get("f_id"), strErr)) {
            // 更新本地上传状态
            dataManager.updateYtbStatus(tuBanKeyValue.get("f_id"), taskInfo.f_tablename);
            message.what = 8;
        } else {
            message.what = 9;
        }
        mHandler.sendMessage(message);
    }

    /**
     * 设置 f_sfydjzl 的值，并据此切换界面与照片标示
     *
     * @param flag f_sfydjzl 的值
     */
    private void switchGzlqZs(String flag) {
        tuBanKeyValue.put("f_sfydjzl", flag);
        // Only "1" and "2" show wySnapDetail; any other value, including null, shows tab2 instead.
        if ("1".equals(flag) || "2".equals(flag)) {
            tab2.setVisibility(View.GONE);
            wySnapDetail.setVisibility(View.VISIBLE);

        } else {
            tab2.setVisibility(View.VISIBLE);
            wySnapDetail.setVisibility(View.GONE);
        }

        // 设置照片标示
        if (null != photoFragment && photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
            if ("1".equals(flag) || "2".equals(flag)) {
                ((ConfigTaskAutoUiGroupPhotoFragment) photoFragment).setHasZs(true);
            } else {
                // 删除该图斑下类型为 2 的媒体数据
                dataManager.deleteMedia("f_typetype = ? and f_galleryid = ?",
                        new String[]{"2", tuBanKeyValue.get("f_id")});
                // 更新图片界面
                refreshLayerDatas(true);
                refreshNavIcon();
                ((ConfigTaskAutoUiGroupPhotoFragment) photoFragment)
                        .setHasZs(false);
            }
        }
    }

    /**
     * 上传
     */
    private void uploadData(int layerIndex, boolean upMedia) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        uploadDialog = new UploadDialog(mContext);
        String title = " <font color=\"#333333\">打包上传至</font>"
                + "<font color=\"#fa5148\">" + "云端" + "</font>";
        uploadDialog.setTitle(Html.fromHtml(title));
        // The dialog cannot be cancelled and its close control is hidden, so it stays open until
        // handler messages from the upload close it.
        uploadDialog.isShowSize(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        // 关闭按钮不可见
        uploadDialog.setCancelTvVisible(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // 上传前处理
                if (taskInfo.f_isapprove == 1 && !"c4d62b7b-06e4-4bef-9f91-f11b043d3af6".equals(taskInfo.f_bizid)) {
                    List<String> fids = new ArrayList<>();
                    // Message 220 reports a pre-upload failure with the text from strErr.
                    if (!mApp.getSurveyLogic().preUploadConfig(taskInfo.f_bizid, tuBanKeyValue.get("f_id"), fids, strErr)) {
                        Message m = new Message();
                        m.what = 220;
                        m.obj = strErr.toString();
                        mHandler.sendMessage(m);
                        return;
                    } else {
                        if (fids.size() > 0) {
                            // Statuses are updated in list order. When the current record's own id
                            // is reached, message 221 is posted and nothing is uploaded, and ids
                            // later in fids are not updated here.
                            for (String fid : fids) {
                                dataManager.updateYtbStatus(fid, taskInfo.f_tablename);
                                if (fid.equals(tuBanKeyValue.get("f_id"))) {
                                    Message m = new Message();
                                    m.what = 221;
                                    mHandler.sendMessage(m);
                                    return;
                                }
                            }
                        }
                    }
                }

                List datas = new ArrayList<>();
                datas.add(configTaskTuban);
                boolean success = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext())
                        .initUploadDb(dbPath, SurveyApp.CONFIG_TASK_PATH, strErr);
                // Both upload database steps report failure as message 112 with the text from
                // strErr, and the gallery upload is not started.
                if (!success) {
                    Message message = new Message();
                    message.what = 112;
                    message.obj = strErr.toString();
                    mHandler.sendMessage(message);
                    return;
                }
                success = ConfigTaskUploadManager.getInstance(mContext)
                        .initUploadDbDatas(datas, strErr);
                if (!success) {
                    Message message = new Message();
                    message.what = 112;
                    message.obj = strErr.toString();
                    mHandler.sendMessage(message);
                    return;
                }
                // The upload receives mHandler, so progress and results reach the UI through the
                // same handler.
                ConfigTaskUploadManager
                        .getInstance(mContext.getApplicationContext())
                        .uploadGallery(mApp, taskInfo.f_bizid, layerIndex, upMedia,
                                datas, mHandler, strErr);

            }
        }).start();
    }

    private void uploadSupplementData(int uploadtype, boolean is_Contain_Gis) {
        // The online-login and network checks run before the dialog opens, so a refused upload
        // shows only a toast.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        uploadDialog = new UploadDialog(mContext);
        String format2 = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">%s</font>";
        String desc = String.format(format2, "云端");
        uploadDialog.setTitle(Html.fromHtml(desc));
        uploadDialog.isShowSize(true);
        // The dialog cannot be cancelled and has no cancel button, so it stays up until mHandler
        // reacts.
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelTvVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ConfigTaskTuban> tasks = new ArrayList<>();
                tasks.add(configTaskTuban);
                boolean b = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).initUploadDb(dbPath, SurveyApp.CONFIG_TASK_PATH, strErr);
                // Each failed setup step posts what=112 with the strErr text and stops before
                // uploadGallery.
                if (!b) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                boolean d = ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(tasks, strErr);
                if (!d) {
                    Message msg = new Message();
                    msg.what = 112;
                    msg.obj = strErr.toString();
                    mHandler.sendMessage(msg);
                    return;
                }
                ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).uploadGallery(mApp, taskInfo.f_bizid, uploadtype, is_Contain_Gis, tasks, mHandler, strErr);
            }
        }).start();

    }

    //返回时，若子图斑均已调查完成且父图斑有附件，提示进行附件挂接
    private void viewBack() {
        boolean isMount = false;
        if (mParent != null && CollectionUtil.isNotEmpty(mParent.getChildTaskTubanList())) {
            isMount = true;
        }
        if (isMount) {
            // Children of mParent are matched by F_SPLITEDID holding the parent's fid; the dialog
            // is offered only when none of them has fstatus 2 or 7.
            String where1 = String.format("(%s == %s or %s == %s) and %s = '%s'", BaseField.fstatus, 2, BaseField.fstatus, 7, F_SPLITEDID, mParent.getFid());
            int dcount = dataManager.countQuery(where1, taskInfo.f_tablename);
            isMount = dcount == 0;

            if (isMount) {
                String where2 = String.format("f_galleryid = '%s'", mParent.getFid());
                int acount = dataManager.countQuery(where2, "media");

                isMount = acount > 0;
                if (isMount) {
                    // The dialog and its listener are built once and reused on later back presses.
                    if (attachementMoveDialog == null) {
                        attachementMoveDialog = new LogoffDialog(mContext, null, "当前所有子图斑已调查完成，请进行附件挂接", 2);
                        attachementMoveDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog logoffDialog) {
                                attachementMoveDialog.dismiss();
                                // Confirm opens media mounting for the parent instead of leaving;
                                // cancel leaves.
                                mUiMgr.getMountMediaMgr().showLayout(taskInfo.f_tablename, mParent, mUiMgr.getConfigTaskAutoListMgr().getListGroupInfos());
                            }

                            @Override
                            public void setcancel(LogoffDialog logoffDialog) {
                                attachementMoveDialog.dismiss();
                                exit();
                            }
                        });
                        attachementMoveDialog.setOperateStr("暂不挂接", "开始挂接");
                    }

                    attachementMoveDialog.show();
                    // The size is applied after show().
                    attachementMoveDialog.setWH(0.85, 0.22);
                    return;
                }
            }
        }
        // This is reached when there is no parent, no children, an unfinished child, or no parent
        // media.
        exit();
    }

    //放大并居中
    private void zoomToBound(ArrayList<GeoPoint> points) {
        // Input points are WGS84; they are converted only when the map runs in GCJ-02.
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> geoPoints = new ArrayList<>();
            for (GeoPoint geoPoint : points) {
                geoPoints.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
            }
            points = geoPoints;
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The fit area leaves out the status bar at the top, and the scroll panel plus a 90dp
        // strip at the bottom.
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    //根据中心点放大
    private void zoomToCenter(GeoPoint geoPoint, float scale) {
        ((MainActivity) mContext).getMapView().setZoom(scale, 0);
        ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));


        MapPos mapPos1 = ((MainActivity) mContext).getMapView().screenToMap(screenPos1);
        MapPos mapPos2 = ((MainActivity) mContext).getMapView().screenToMap(screenPos2);
        GeoPoint geoPoint1 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos1);
        GeoPoint geoPoint2 = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos2);
        // center1 and center2 are the upper-left and lower-right corners of a box the size of the
        // visible area, centred on geoPoint, so the fit below keeps this zoom.
        GeoPoint center1 = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) / 2, geoPoint.getLongitudeE6() - Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6()) / 2);
        GeoPoint center2 = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(geoPoint2.getLatitudeE6() - geoPoint1.getLatitudeE6()) / 2, geoPoint.getLongitudeE6() + Math.abs(geoPoint2.getLongitudeE6() - geoPoint1.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> points = new ArrayList<>();
        points.add(center1);
        points.add(center2);
        zoomToBound(points);
    }

    protected void addBitmapOnMap(Bitmap bitmap, List<MapPos> nodesPos) {
        Projection proj = ((MainActivity) mContext).getProjection();
        // The previous overlay is removed before the range check, so an empty range still clears
        // it and at most one overlay is on the map.
        if (bitmapLayer != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
            bitmapLayer = null;
        }
        if (CollectionUtil.isEmpty(nodesPos)) {
            ToastUtil.showMsg(mContext, "图片范围为空");
            return;
        }
        com.garralin.mobile.graphics.Bitmap bmp = BitmapUtils.createBitmapFromAndroidBitmap(bitmap);
        MapPosVector clientPoss = new MapPosVector();
        ScreenPosVector screenPoss = new ScreenPosVector();//左下，右下、右上
        ScreenPos one = new ScreenPos(0, bitmap.getHeight());
        ScreenPos two = new ScreenPos(bitmap.getWidth(), bitmap.getHeight());
        ScreenPos three = new ScreenPos(bitmap.getWidth(), 0);
        screenPoss.add(one);
        screenPoss.add(two);
        screenPoss.add(three);
        List<MapPos> pos = new ArrayList<>();
        List<GeoPoint> geoPointList = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(nodesPos)) {
            for (MapPos mapPos : nodesPos) {
                pos.add(PubDef.getPosOnMapFrom84(proj, mapPos));
                geoPointList.add(PubDef.MapPos84ToGeoPoint(mapPos));
            }
        }
        // nodesPos must hold at least four corners in order; only the empty case is caught above.
        // one_two is the p0→p1 edge length in map units, and one_four is the p0→p3 edge length.
        double one_two = Math.sqrt(Math.pow((pos.get(1).getX()-pos.get(0).getX()),2)+Math.pow((pos.get(1).getY()-pos.get(0).getY()),2));
        double one_four = Math.sqrt(Math.pow((pos.get(0).getX()-pos.get(3).getX()),2)+Math.pow((pos.get(0).getY()-pos.get(3).getY()),2));
        // scale is the map length that the bitmap height covers when its width is stretched over
        // p0→p1, so the aspect ratio is kept. For example, a 200×100 bitmap with a 400-unit p0→p1
        // edge gives 200.
        double scale = bitmap.getHeight()*one_two/bitmap.getWidth();

        MapPos p0 = pos.get(0);
        MapPos p1 = pos.get(1);
        MapPos p2 = pos.get(2);
        MapPos p3 = pos.get(3);

        // Each point sits on an edge's midpoint, shifted by scale/2 along the p3→p0 direction.
        // With the example above and a 300-unit p0→p3 edge, the side shrinks to 200 around its
        // centre.
        double px0 = (p0.getX() + p3.getX()) / 2 + (p0.getX() - p3.getX()) * (scale/one_four) / 2;
        double py0 = (p0.getY() + p3.getY()) / 2 + (p0.getY() - p3.getY()) * (scale/one_four) / 2;
        MapPos mapPos0 = new MapPos(px0, py0);

        // mapPos0, mapPos1 and mapPos2 pair in order with the bitmap's bottom-left, bottom-right
        // and top-right pixels in screenPoss.
        double px1 = (p1.getX() + p2.getX()) / 2 + (p1.getX() - p2.getX()) * (scale/one_four) / 2;
        double py1 = (p1.getY() + p2.getY()) / 2 + (p1.getY() - p2.getY()) * (scale/one_four) / 2;
        MapPos mapPos1 = new MapPos(px1, py1);

        double px2 = (p1.getX() + p2.getX()) / 2 - (p1.getX() - p2.getX()) * (scale/one_four) / 2;
        double py2 = (p1.getY() + p2.getY()) / 2 - (p1.getY() - p2.getY()) * (scale/one_four) / 2;
        MapPos mapPos2 = new MapPos(px2, py2);
        clientPoss.add(mapPos0);
        clientPoss.add(mapPos1);
        clientPoss.add(mapPos2);
        BitmapOverlayRasterTileDataSource dataSource =
                new BitmapOverlayRasterTileDataSource(1, 18, bmp, proj,clientPoss, screenPoss);
        bitmapLayer = new RasterTileLayer(dataSource);
        bitmapLayer.setTileSubstitutionPolicy(TileSubstitutionPolicy.TILE_SUBSTITUTION_POLICY_VISIBLE);
        bitmapLayer.setLayerOpacity(1);
        ((MainActivity) mContext).getMapView().getLayers().add(bitmapLayer);
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
            // initUI runs only on first display; after that the same view is re-added or made
            // visible again.
            if (snapDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, layoutParams);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
    }

    /**
     * The order matters. The keyboard is hidden first, then a blank new record is offered for
     * deletion before anything is saved. The status is only computed after saveConfigTuBan has
     * run.
     */
    @Override
    public void backBtnClick()
    {
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity)mContext).getWindow().getDecorView().getWindowToken(), 0);
        //新增且未定位时提示将删除本次新增
        boolean isBlank = true;
        // For "zjd" and "gzlq" the location is a lon/lat pair. It counts as blank unless both
        // values parse above zero; a missing or unparsable value reads as 0, so an f_lon of "0" is
        // blank.
        if ("zjd".equals(taskInfo.f_remark) || "gzlq".equals(taskInfo.f_remark))
        {
            isBlank = !(StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0d)>0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0d)>0);
        }
        else
        {
            // Other remarks are blank only when both f_shape and f_shape1 are empty.
            isBlank = TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"));
        }
        // Only a new record that is still blank gets this prompt. It returns before any save, so
        // nothing is written unless the user confirms.
        if(isNewAdd && isBlank)
        {
            final LogoffDialog2 dlg = new LogoffDialog2(mContext,"zjd".equals(taskInfo.f_remark) ? "\u672a\u786e\u5b9a\u3010\u5b97\u5730\u7c7b\u578b\u3011\u548c\u3010\u5b97\u5730\u4f4d\u7f6e\u3011\uff0c\u8fd4\u56de\u5c06\u5220\u9664\u6b64\u6b21\u65b0\u589e\u7684\u5b97\u5730\uff0c\u662f\u5426\u7ee7\u7eed?" : (("gzlq".equals(taskInfo.f_remark) ? "\u672a\u786e\u5b9a\u3010\u6743\u5229\u7c7b\u578b\u3011\u548c\u3010\u5b97\u5730\u4f4d\u7f6e\u3011\uff0c\u8fd4\u56de\u5c06\u5220\u9664\u6b64\u6b21\u65b0\u589e\u7684\u5b97\u5730\uff0c\u662f\u5426\u7ee7\u7eed?" : "\u672a\u52fe\u7ed8\u3010\u5730\u5757\u8303\u56f4\u3011\uff0c\u8fd4\u56de\u5c06\u5220\u9664\u6b64\u6b21\u65b0\u589e\u7684\u5730\u5757\uff0c\u662f\u5426\u7ee7\u7eed?")), null, 2);
            dlg.setOperateStr("\u5426", "\u662f");
            dlg.setOnDialogListener(new LogoffDialog2.OnDialogListener()
            {
                @Override
                public void setcancel(LogoffDialog2 dialog)
                {
                    dlg.dismiss();
                }

                @Override
                public void setConfirm(LogoffDialog2 dialog)
                {
                    dlg.dismiss();
                    // Confirming deletes the row by f_id and leaves the screen. Cancelling only
                    // closes the dialog and keeps the user here.
                    dataManager.deleteData(" f_id  = ? ",new String[]{tuBanKeyValue.get("f_id")});
                    viewBack();
                }
            });
            dlg.show();
            dlg.setWidth(0.8);
            return;
        }

        // When isNeedSave is false the screen is left without saving or changing the status.
        if(isNeedSave)
        {
            // The || chain short-circuits. Once one source reports a change, checkTabFrgsChange
            // and the child fragment's checkChange are not called.
            boolean hasChange = photoFragment.checkChange();

            //判断附表是否改变了
            hasChange = hasChange || plotAreaChange || drawChange || checkTabFrgsChange() || childTaskTubenFragment.checkChange();
            if(hasChange)
            {
                if(null!=checkChangeChildTaskTubenFragment){
                    checkChangeChildTaskTubenFragment.setCheckChange(true);
                }
                // The record is saved before the media and field checks below, so those checks see
                // the current values. The photo change flag is cleared after the save.
                saveConfigTuBan();
                photoFragment.resetChange();
                //判断照片和子图斑是否完备
                boolean imageChange = false;
                List<Media> mediaList = null;
                if("zjd".equals(taskInfo.f_remark))
                {
                    // For "zjd" only media of typetype 201, 204 or 205 are checked for existing
                    // files. The count checks further down still count every media of the record.
                    mediaList = dataManager.selectMedias("f_galleryid=? and (f_typetype=? or f_typetype=? or f_typetype=?)", new String[]{tuBanKeyValue.get("f_id"),String.valueOf(201),String.valueOf(204),String.valueOf(205)}, null, null, error);
                }
                else
                {
                    mediaList = dataManager.selectMedias("f_galleryid=?", new String[]{tuBanKeyValue.get("f_id")}, null, null, error);
                }
                if(CollectionUtil.isNotEmpty(mediaList))
                {
                    //先判断文件是否存在
                    for(Media media : mediaList){

                        // A media item counts as missing when it is not applied and has no
                        // existing local file. The first missing one ends the scan.
                        if(!(media.isApplied() ||(!TextUtils.isEmpty(media.getLocalPath()) && new File(media.getLocalPath()).exists()))){
                            imageChange = true;//文件不存在或已删除
                            break;
                        }
                    }
                }
                //照片文件都存在时，再判断照片数量是否满足
                boolean photoComplete = imageChange == false;
                // Photo completeness rule: if any file is missing, photos are incomplete. The
                // total and per-type minimums apply only when f_pic_isdefault is 0 and
                // f_pic_config mentions totalMin. Remarks starting with "zjgg" are always
                // complete, and all other remarks just need at least one selected media.
                if(imageChange == false)
                {
                    //判断照片总数量
                    if(taskInfo.f_pic_isdefault == 0 && !TextUtils.isEmpty(taskInfo.f_pic_config) && taskInfo.f_pic_config.contains("totalMin"))
                    {
                        GroupMediaConfig mediaConfigs = JSON.parseObject(taskInfo.f_pic_config,GroupMediaConfig.class);
                        if(mediaConfigs.getTotalMin()>0)
                        {
                            int photoCount = dataManager.getMediaNum(" f_galleryid=? ",new String[]{tuBanKeyValue.get("f_id")},strErr);
                            // Example: totalMin 3 with 2 photos for this f_galleryid is
                            // incomplete. A totalMin of 0 or less skips the total check.
                            photoComplete = photoCount >= mediaConfigs.getTotalMin();
                        }
                        //统一判断类型
                        if(photoComplete)
                        {
                            // Per-type minimum comes from the first part of amountOnce, and only
                            // when it has at least two comma parts. Example: "2,5" needs 2 photos
                            // of that typetype, while "2" alone is ignored. For "gzlq", typetype 2
                            // is skipped when f_sfydjzl is "0", and types hidden by the template
                            // are skipped.
                            for(AutoMediaConfig config : mediaConfigs.getConfig())
                            {
                                //过滤协议字段控制
                                if("gzlq".equals(taskInfo.f_remark) && config.getTypetype() == 2 && "0".equals(tuBanKeyValue.get("f_sfydjzl"))) continue;
                                //过滤模板控制
                                if(!isMediaConfigVisiable(config)) continue;

                                if(!TextUtils.isEmpty(config.getAmountOnce()))
                                {
                                    String[] amountArr = config.getAmountOnce().split(",");
                                    if(amountArr.length>1)
                                    {
                                        int amount = StringUtil.getInt(amountArr[0], 0);
                                        if(amount > 0)
                                        {
                                            int typeCount = dataManager.getMediaNum("f_galleryid=? and f_typetype=?",new String[]{tuBanKeyValue.get("f_id"),String.valueOf(config.getTypetype())},strErr);
                                            if(typeCount < amount)
                                            {
                                                photoComplete = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if(!TextUtils.isEmpty(taskInfo.f_remark) && taskInfo.f_remark.startsWith("zjgg"))
                    {
                        // Existing files are enough here; no count is checked.
                        photoComplete = true;
                    }
                    else
                    {
                        //默认不为空即可
                        photoComplete = CollectionUtil.isNotEmpty(mediaList);
                    }
                }
                else{
                    photoComplete = false;
                }
                boolean isChildComplete = photoComplete;
                // Missing photos can still be treated as complete. This happens for f_classid "45"
                // when the first f_sfsy field is 1, or whenever isShowPhotoSnapDetail is false.
                if(!photoComplete)
                {
                    //判断是否盐池
                     if("45".equals(taskInfo.f_classid)){
                         boolean canCompleted = false;
                         for (TaskField field : configTaskTuban.getTaskFields()) {
                             if ("f_sfsy".equals(field.f_fieldname)) {
                                 if ("1".equals(String.valueOf(field.getValue()))) {
                                     //属于盐池
                                     canCompleted = true;
                                 }
                                 break;
                             }
                         }
                         if (canCompleted) {
                             isChildComplete = true;
                         }
                     }
                     if (isShowPhotoSnapDetail() == false) {
                         isChildComplete = true;
                     }
                }

                // 新增地块时，如果没有地块范围，则永远不可能完成。
                boolean hasLand = true;

                // These overrides never skip the location check or isAllNotNullableFieldHasValue;
                // both must pass for the record to be complete.
                if ("zjd".equals(taskInfo.f_remark) || "gzlq".equals(taskInfo.f_remark))
                {
                    hasLand = (StringUtil.getDouble(tuBanKeyValue.get("f_lon"),0d)>0 && StringUtil.getDouble(tuBanKeyValue.get("f_lat"),0d)>0);
                }
                else
                {

                    hasLand = !(TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1")));

                }
                //地块范围必须有
                isChildComplete = isChildComplete && hasLand && isAllNotNullableFieldHasValue();

                // A parent record is complete only when every child row has f_status 3. Child rows
                // come from tasks whose f_parentobjid equals this task's f_tableid, filtered by
                // the same fxmid value. A child row with no f_status field counts as complete. The
                // first incomplete row stops all loops.
                if(isChildComplete && isParent)
                {
                    String parentId = null;
                    for(TaskField field : configTaskTuban.getTaskFields()){
                        if(BaseField.fxmid.equals(field.f_fieldname)){
                            parentId=String.valueOf(field.getValue());
                            break;
                        }
                    }
                    if(!TextUtils.isEmpty(parentId))
                    {
                        List<ConfigTaskInfo> childTaskInfos = new ArrayList<ConfigTaskInfo>();
                        Map<ConfigTaskInfo,List<TaskField>> taskFieldMap = new HashMap<ConfigTaskInfo,List<TaskField>>();
                        ConfigTaskDao dao = new ConfigTaskHelper(dbPath);
                        List<ConfigTaskInfo> taskInfos = dao.getAllConfigTaskInfos(ConfigTaskInfo.class);
                        for(ConfigTaskInfo info : taskInfos)
                        {
                            if(taskInfo.f_tableid.equals(info.f_parentobjid))
                            {
                                childTaskInfos.add(info);
                            }
                        }
                        if(CollectionUtil.isNotEmpty(childTaskInfos))
                        {
                            for(ConfigTaskInfo info : childTaskInfos)
                            {
                                taskFieldMap.put(info, dao.getTaskFieldsByTableName(TaskField.class,info.f_tablename));
                            }
                            for(ConfigTaskInfo info : childTaskInfos)
                            {
                                ConfigTaskDataManager childDataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, dbPath, info.f_tablename,taskFieldMap.get(info));
                                // parentId is concatenated into the SQL, so single quotes are
                                // doubled to keep it one literal.
                                List<ConfigTaskTuban> childDatas = childDataManager.selectDatas("select * from "+info.f_tablename+" where "+ BaseField.fxmid+" = '"+parentId.replace("'", "''")+"'",strErr);
                                if(CollectionUtil.isNotEmpty(childDatas))
                                {
                                    for(ConfigTaskTuban childData : childDatas)
                                    {
                                        boolean hasComplete = true;
                                        for(TaskField field : childData.getTaskFields())
                                        {
                                            if(field.f_fieldname.equals("f_status"))
                                            {
                                                if(!String.valueOf(3).equals(String.valueOf(field.getValue())))
                                                {
                                                    hasComplete = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if(!hasComplete)
                                        {
                                            isChildComplete = false;
                                            break;
                                        }
                                    }
                                }
                                if(!isChildComplete)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }

                // Status transitions when complete: 4 becomes 5, while 5 and 3 are left as they
                // are. Any other value becomes 3. An incomplete record always becomes 2.
                if(isChildComplete)
                {
                    //状态为4时改为5，父图斑同步改为5
                    if(String.valueOf(4).equals(tuBanKeyValue.get("f_status"))){
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(5);
                                tuBanKeyValue.put("f_status", String.valueOf(5));
                                break;
                            }
                        }
                        // Only the parent's in-memory field is changed here. It is written by the
                        // update further down, and only when the record is not new.
                        if(null!=mParent){
                            for(TaskField field : mParent.getTaskFields()) {
                                if (field.f_fieldname.equals("f_status")) {
                                    field.setValue(5);
                                    break;
                                }
                            }
                        }
                    }
                    else if(!String.valueOf(5).equals(tuBanKeyValue.get("f_status"))
                    && !String.valueOf(3).equals(tuBanKeyValue.get("f_status"))){
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(3);
                                tuBanKeyValue.put("f_status", String.valueOf(3));
                                break;
                            }
                        }
                    }
                }
                else
                {
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if (field.f_fieldname.equals("f_status")) {
                            field.setValue(2);
                            tuBanKeyValue.put("f_status", String.valueOf(2));
                            break;
                        }
                    }
                }
                //判断模板中必填字段是否完备，有必填字段为空时修改状态
                if(isChildComplete)
                {
                    // A complete record whose required field is empty is moved to 6, which
                    // overrides the 5 or 3 set above.
                    boolean hasNullableFieldNoValue = false;

                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        //模板字段是否我创建的
                        boolean ismycreate = "1".equalsIgnoreCase(tuBanKeyValue.get("f_ismycreate"));
                        //判断必填项字段是否有值，必填字段 判断标识
                        if(field.f_nullable == 0 && (ismycreate?(field.f_isoutwork ==1|| field.f_isbase ==1):(field.f_isoutwork ==1)))
                        {
                            // Required means f_nullable 0 plus f_isoutwork 1, or also f_isbase 1
                            // when f_ismycreate is "1". Only text and varchar fields are checked,
                            // and the string "null" counts as empty.
                            switch (field.f_fieldtype)
                            {
                                case "text":
                                case "varchar":
                                {
                                    String fValue = StringUtil.getString(String.valueOf(field.getValue()), "null","");
                                    if(TextUtils.isEmpty(fValue))
                                    {
                                        hasNullableFieldNoValue = true;
                                    }
                                    break;
                                }

                            }
                        }
                        else if(field.f_fieldname.equals("f_sfydjzl"))
                        {
                            // An empty f_sfydjzl also moves the status to 6, even when the field
                            // is not marked required, and ends the scan.
                            String fValue = StringUtil.getString(String.valueOf(field.getValue()), "null","");
                            if(TextUtils.isEmpty(fValue))
                            {
                                hasNullableFieldNoValue = true;
                                break;
                            }
                        }
                    }

                    if(hasNullableFieldNoValue)
                    {
                        for (TaskField field : configTaskTuban.getTaskFields()) {
                            if (field.f_fieldname.equals("f_status")) {
                                field.setValue(6);
                                tuBanKeyValue.put("f_status", String.valueOf(6));
                                break;
                            }
                        }
                    }
                }

                // In mode 2, f_ismy 0 is set to 1 before the record is written.
                if(taskInfo.f_mode == 2)
                    for (TaskField field : configTaskTuban.getTaskFields())
                        if("f_ismy".equals(field.f_fieldname) && ((Integer)field.getValue())==0)
                            field.setValue(1);

                // A new record is inserted, and a failed insert is reported with a toast. An
                // existing record is updated by f_id, together with its parent when one is set.
                if(isNewAdd)
                {
                    if (!dataManager.insertData(configTaskTuban,strErr))
                    {
                        ToastUtil.showMsg(mContext,strErr.toString());
                    }
                }
                else
                {
                    dataManager.updateData(configTaskTuban, "f_id =? ",new String[]{tuBanKeyValue.get("f_id")});
                    if(null!=mParent){
                        dataManager.updateData(mParent, "f_id =? ",new String[]{mParent.getFid()});
                    }
                }
                // Lists are refreshed after the write and before any dialog, so they show the new
                // status even if the user stays on the screen.
                refreshListDatas();
                //提示照片文件是否都存在
                if(imageChange == true)
                {
                    // Shown when any checked media file is missing. Cancel leaves the screen and
                    // confirm stays, so the user can clean up the photos.
                    final LogoffDialog dlg=new LogoffDialog(mContext, null,
                            "\u6709\u7167\u7247\u6587\u4ef6\u4e0d\u89c1\u4e86\uff0c\u8bf7\u6e05\u7406\u7834\u788e\u7684\u7167\u7247", 2);
                    dlg.setOperateStr("\u53d6\u6d88", "\u786e\u5b9a");
                    dlg.setOnDialogListener(new LogoffDialog.OnDialogListener()
                    {
                        @Override
                        public void setcancel(LogoffDialog dialog)
                        {
                            dlg.dismiss();
                            viewBack();
                        }
                        @Override
                        public void setConfirm(LogoffDialog dialog)
                        {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                    dlg.setWH(0.91, 0.24);
                }
                else
                {
                    //拆分出的图斑直接返回
                    if(!TextUtils.isEmpty(tuBanKeyValue.get(F_SPLITEDID))&&!"null".equalsIgnoreCase(tuBanKeyValue.get(F_SPLITEDID)))
                    {
                        // A record split from another one, where F_SPLITEDID is non-empty and not
                        // "null", returns without the submit prompt.
                        viewBack();
                    }
                    else
                    {
                        // This sets f_status only in the map after the write, so it only affects
                        // which prompt is shown below.
                        if(isAllowUnverifiedTB()){
                            tuBanKeyValue.put("f_status","3");
                        }
                        // Child records never get the submit prompt.
                        if(getIsChild()){
                            viewBack();
                        }
                        else if("5".equals(tuBanKeyValue.get("f_status"))
                                ||"3".equals(tuBanKeyValue.get("f_status")) ){
                            // The submit prompt appears only for status 5 or 3.
                            final LogoffDialog3 dialog;
                            if(wpzfIsInApproveOrSubmit){
                                //已补充举证时只提供稍后提交和马上提交
                                dialog=new LogoffDialog3(mContext, " \n\u8be5\u56fe\u6591\u5df2\u8865\u5145\u4e3e\u8bc1\uff0c\u662f\u5426\u9a6c\u4e0a\u63d0\u4ea4\uff1f\n ", null, 2);
                                // In this state the dialog has two buttons, and submitting goes
                                // through uploadSupplementData instead of uploadData.
                                dialog.setOperateStr("\u7a0d\u540e\u63d0\u4ea4", "\u9a6c\u4e0a\u63d0\u4ea4",null);
                                dialog.setOnDialogListener(new LogoffDialog3.OnDialogListener() {
                                    @Override
                                    public void setLeftClick(LogoffDialog3 dialog) {
                                        dialog.dismiss();
                                        isSubmitApprove =false;
                                        viewBack();
                                    }
                                    @Override
                                    public void setCenterClick(LogoffDialog3 dialog) {
                                        dialog.dismiss();
                                        isSubmitApprove=false;
                                        uploadSupplementData(2,false);
                                    }
                                    @Override
                                    public void setRightClick(LogoffDialog3 dialog) {
                                    }
                                });
                            }
                            else{
                            dialog=new LogoffDialog3(mContext, " \n\u8be5\u56fe\u6591\u5df2\u8c03\u67e5\u5b8c\u6bd5\uff0c\u662f\u5426\u9a6c\u4e0a\u63d0\u4ea4\uff1f\n ", null, 2);

                            // The third button appears only when the task allows submitting for
                            // approval. That path calls uploadData with isSubmitApprove set to
                            // true, while the centre button calls it with false.
                            if(taskInfo.canSubmitApprove()){
                                dialog.setOperateStr("\u7a0d\u540e\u63d0\u4ea4", "\u9a6c\u4e0a\u63d0\u4ea4","\u63d0\u62a5\u5ba1\u6838");
                            }
                            else{
                                dialog.setOperateStr("\u7a0d\u540e\u63d0\u4ea4", "\u9a6c\u4e0a\u63d0\u4ea4",null);
                            }
                            dialog.setOnDialogListener(new LogoffDialog3.OnDialogListener() {
                                @Override
                                public void setLeftClick(LogoffDialog3 dialog) {
                                    dialog.dismiss();
                                    isSubmitApprove =false;
                                    viewBack();
                                }
                                @Override
                                public void setCenterClick(LogoffDialog3 dialog) {
                                    dialog.dismiss();
                                    isSubmitApprove=false;
                                    uploadData(2,false);
                                }

                                @Override
                                public void setRightClick(LogoffDialog3 dialog) {
                                    dialog.dismiss();
                                    isSubmitApprove=true;
                                    uploadData(2,false);
                                }
                            });
                            }

                            dialog.show();
                            // The wider dialog fits the three-button layout.
                            dialog.setWidth(!wpzfIsInApproveOrSubmit && taskInfo.canSubmitApprove() ? 0.95 :0.91);
                        }
                        else
                        {
                            viewBack();
                        }
                    }
                }
            }
            else
            {
                viewBack();
            }
        }
        else
        {
            viewBack();
        }
    }

    /**
     * 获取权限
     */
    @Permission(requestCode = 12, value = Manifest.permission.RECORD_AUDIO)
    public void checkAudioRecordPermission() {
        // The flag is set only when it is not already set.
        if(!audioRecordBt.isHasRecordPromission())
            audioRecordBt.setHasRecordPromission(true);
    }

    public boolean getIsChild() {
        return isChild;
    }

    public List<RegionEntity> getWorkAreaList() {
        return workAreaList;
    }

    public String getBizId() {
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    /**
     * Returns null when the spot has no f_id entry.
     */
    public String getTubanId() {
        return tuBanKeyValue.get("f_id");
    }

    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isVisible() {
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    protected void clearBitMapLayer() {
        if (bitmapLayer == null) {
            return;
        }
        ((MainActivity) mContext).getMapView().getLayers().remove(bitmapLayer);
        bitmapLayer = null;
    }

    /**
     * Resets all per-spot state so the same manager can show another spot.
     */
    @Override
    public void destroyLayout() {
        mIsDeleted = false;
        showBottomAction = false;
        if(null != snapDetailLayout) {
            // m_vdsPolygon is cleared only while the layout exists, so it must be set whenever
            // snapDetailLayout is.
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        // A child detail drops its registration with mUiMgr so the parent no longer points at it.
        if(isChild){
            isChild = false;
            mUiMgr.setChildConfigTaskTubanNewDetailMgr(null);
        }

        if(null != cloudResultReciver) {
            // Receivers are nulled after unregistering. unregisterReceiver throws for a receiver
            // that is not registered, so a second destroy must skip them.
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        medias.clear();
        mIsOnlinePreview = false;
        if (onlineMedias != null) {
            onlineMedias.clear();
        }

        mChatMsgId = null;
        mParent = null;
        mCanCancel = false;
        mShareId = null;
        mUserTarget = null;

        FragmentTransaction removeTx = supportFragmentManager.beginTransaction();
        if(null != screenshotFragment) {
            removeTx.remove(screenshotFragment);
            screenshotFragment = null;
        }



        if(null != cloudServicesTabFragment) {
            removeTx.remove(cloudServicesTabFragment);
            cloudServicesTabFragment = null;
        }


        if(null != photoFragment) {
            removeTx.remove(photoFragment);
        }
        if(null != childTaskTubenFragment) {
            removeTx.remove(childTaskTubenFragment);
        }


        for(String key : tabFragments.keySet()) {
            removeTx.remove(tabFragments.get(key));
        }
        removeTx.commitAllowingStateLoss();

        tabFragments.clear();

        showChild = false;
        isSubmitApprove = false;

        // The stored padding values return to zero for the next spot.
        disTOP = 0;
        disBOTTOM = 0;
        disLEFT = 0;
        disRIGHT = 0;
        roateRIGHT = 0;
        roateLEFT = 0;

        // A failure while releasing the player must not stop the teardown.
        try {
            MediaManager.release();
        } catch (Exception e) {

        }
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 60)));
    }

    public ConfigTaskTuban copyTaskFiled(String wkt, String[] fileds1, int index) {

        //如果是拆分图斑的还需要把对应的字段记下来
        boolean bfrom_split = (!TextUtils.isEmpty(tuBanKeyValue.get(F_SPLITEDID)))&&(!"null".equalsIgnoreCase(tuBanKeyValue.get(F_SPLITEDID)));

        ConfigTaskTuban tuban = new ConfigTaskTuban();
        byte[] wk_bytes = GeometryUtil.getWkbFromWkt(wkt);
        WKBReader  reader = new WKBReader();
        Geometry geometry = null;
        try {
            geometry = reader.read(wk_bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the WKT cannot be read, the centre stays 0,0 and the area stays 0.
        double center_lon = 0,center_lat = 0;
        double area = 0.0;
        if(geometry != null) {
            ArrayList<GeoPoint> points = MapUtil.getGeoPointList(geometry);

            if(CollectionUtil.isNotEmpty(points)) {
                // GeoPoint holds degrees times 1e6. The long division truncates to whole
                // micro-degrees before scaling, e.g. 116000001 and 116000002 average to
                // 116.000001.
                long sum_lon = 0,sum_lat = 0;
                for (GeoPoint p : points){
                    sum_lon += p.mLon;
                    sum_lat += p.mLat;
                }
                center_lon = sum_lon/points.size()/1e6;
                center_lat = sum_lat/points.size()/1e6;

            }

             area = Spatialcalculate.toArea(wkt);
        }

        List<TaskField> taskfields = new ArrayList<>();
        for (TaskField taskField:  configTaskTuban.getTaskFields()) {
            TaskField new_task_field = taskField.copy();

            // The checks are an else-if chain, so a field matched by an earlier name (such as
            // f_id) is never given a suffix, even if it is listed in fileds1.
            if("f_shape".equals(new_task_field.f_fieldname)||"f_shape1".equals(new_task_field.f_fieldname))
            {
                new_task_field.setValue(wkt);
            }
            else if("f_lon".equals(new_task_field.f_fieldname))
                new_task_field.setValue(center_lon);
            else if("f_lat".equals(new_task_field.f_fieldname))
                new_task_field.setValue(center_lat);
            else if("f_shape_g".equals(new_task_field.f_fieldname)||"f_shape_b".equals(new_task_field.f_fieldname)) {
                // These geometry values belong to the source spot and would not match the new
                // shape, so they are cleared.
                new_task_field.setValue("");
            }
            else if("f_lon_g".equals(new_task_field.f_fieldname)||"f_lat_g".equals(new_task_field.f_fieldname)||
                    "f_lon_b".equals(new_task_field.f_fieldname)||"f_lat_b".equals(new_task_field.f_fieldname)) {
                new_task_field.setValue("0");
            }
            else if("f_tbmj".equals(new_task_field.f_fieldname)){
                DecimalFormat df=new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
                // The area is divided by 666.66, rounded to two decimals, then parsed back to a
                // double, e.g. 1333.32 becomes 2.00.
                double new_area = Double.parseDouble(df.format(area/666.66));

                new_task_field.setValue(new_area);
            }
            else if("f_id".equals(new_task_field.f_fieldname)){
                new_task_field.setValue(UUID.randomUUID().toString());
            }
            else if("f_status".equals(new_task_field.f_fieldname)){
                new_task_field.setValue(2);
            }
            else if("已分割".equals(new_task_field.f_alias)){
                new_task_field.setValue("");
            }
            else if(BaseField.fsplitedid.equals(new_task_field.f_fieldname)){
                // Every piece points to the same root. A piece of an already split spot keeps the
                // inherited split id; otherwise the source f_id is used.
                new_task_field.setValue(bfrom_split?tuBanKeyValue.get(F_SPLITEDID):tuBanKeyValue.get("f_id"));
            }
            else if(fileds1!=null&&fileds1.length>0){
                for (String f1:fileds1) {
                    if(f1.equals(new_task_field.f_fieldname))
                    {
                        // Only an already split spot has its existing suffix replaced. Otherwise a
                        // new suffix is appended.
                        String f_application_id  =  (bfrom_split)?String.valueOf(new_task_field.getValue()):null;
                        if(!TextUtils.isEmpty(f_application_id)) {
                            int pos = f_application_id.lastIndexOf("_");
                            if (pos > 0) {
                                // Replaces the text after the last "_", e.g. "A12_3" with index 0
                                // becomes "A12_1". Without a "_" past the first character, "_1" is
                                // appended instead.
                                f_application_id = f_application_id.substring(0, pos + 1) + (index + 1);

                            } else {
                                f_application_id = new_task_field.getValue() + "_" + (index + 1);
                            }
                        }else{
                            f_application_id = new_task_field.getValue() + "_" + (index + 1);
                        }
                        new_task_field.setValue(f_application_id);
                    }
                }
            }
            taskfields.add(new_task_field);
        }

        tuban.setTaskFields(taskfields);
        tuban.setType(configTaskTuban.getType());
        tuban.setTablename(configTaskTuban.getTablename());
        return tuban;
    }

    /**
     * 定位到图斑形状（不包含周边拍照）
     */
    public boolean focusAndZoomToShapeWithoutMedia() {
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        GeoPoint shapePoint = null;
        // Zero or negative values are treated as no centre, so the centre is left out of the zoom
        // bounds.
        if (lon > 0 && lat > 0) {
            // GeoPoint takes latitude first, in micro-degrees, e.g. 39.9 becomes 39900000.
            shapePoint = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
        }
        ArrayList<GeoPoint> shapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
        if (shapePoint != null) {
            if (shapePoints == null) {
                shapePoints = new ArrayList<>();
            }
            shapePoints.add(shapePoint);
        }

        if (CollectionUtil.isNotEmpty(shapePoints)) {
            zoomToBound(shapePoints);
            return true;
        }
        return false;
    }

    /**
     * 定位到图斑形状（包含周边拍照）
     */
    public boolean focusAndZoomToGalleryShape() {
        ArrayList<GeoPoint> geoPointList = new ArrayList<>();
        // 图斑中心点
        double lon = StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0);
        double lat = StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0);
        GeoPoint shapePoint = null;
        if (lon > 0 && lat > 0) {
            shapePoint = new GeoPoint((int)(lat * 1E6), (int)(lon * 1E6));
        }
        if (shapePoint != null) {
            geoPointList.add(shapePoint);
        }
        // 图斑点位
        ArrayList<GeoPoint> shapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape1"));
        if (shapePoints != null && shapePoints.size() > 0) {
            geoPointList.addAll(shapePoints);
        } else {
            shapePoints = MapUtil.getGeoPointList(tuBanKeyValue.get("f_shape"));
            if (shapePoints != null && shapePoints.size() > 0) {
                geoPointList.addAll(shapePoints);
            }
        }
        // 周边媒体点位
        for (Media media : medias) {
            // Only type 1 media with both coordinates non-zero are included in the bounds.
            if (media.getType() == Media.TYPE_PHOTO && media.getLat() != 0 && media.getLon() != 0) {
                GeoPoint point = new GeoPoint((int)(media.getLat() * 1E6), (int)(media.getLon() * 1E6));
                if (CollectionUtil.isNotEmpty(geoPointList)) {
                    // Each media point is inserted before the last element, so the point that was
                    // last stays last.
                    geoPointList.add(geoPointList.size() - 1, point);
                } else {
                    geoPointList.add(point);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(geoPointList)) {
            zoomToBound(geoPointList);
            return true;
        }
        return false;
    }

    /**
     * 定位到我的作业范围
     */
    public boolean locateToMyWorkArea() {
        // 如果有作业范围则定位到作业范围
        if (chosenRegion != null) {
            // Bounds are used only when all four extents are non-zero. Otherwise the region centre
            // is shown at zoom 14, and if that is zero too nothing moves.
            if (chosenRegion.getXmin() != 0 && chosenRegion.getXmax() != 0
                    && chosenRegion.getYmin() != 0 && chosenRegion.getYmax() != 0) {
                // 转为mappos,再转为屏幕pos
                MapPos min, max;
                // Region extents are WGS84. They are shifted to GCJ-02 first when the map runs in
                // that system.
                if (mApp.is_gcj02) {
                    min = PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin())));
                    max = PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax())));
                } else {
                    min = PubDef.getPosOnMapFrom84(m_proj, new MapPos(chosenRegion.getXmin(), chosenRegion.getYmin()));
                    max = PubDef.getPosOnMapFrom84(m_proj, new MapPos(chosenRegion.getXmax(), chosenRegion.getYmax()));
                }
                MapBounds mb = new MapBounds(min, max);
                // The fitted area starts below the status bar so the region is not hidden behind
                // it.
                ScreenPos lt = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
                ScreenPos rb = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
                ScreenBounds sb = new ScreenBounds(lt, rb);
                ((MainActivity) mContext).getMapView().moveToFitBounds(mb, sb, false, 0.5f);
                return true;
            } else if (chosenRegion.getLat() != 0 && chosenRegion.getLon() != 0) {
                ((MainActivity) mContext).getMapView().setZoom(14, 0.5f);
                MapPos mapPos;
                if (mApp.is_gcj02) {
                    mapPos = PubDef.getPosOnMapFrom84(m_proj, GCJ02Util.gps84ToGcj02(chosenRegion.getLat(), chosenRegion.getLon()));
                } else {
                    GeoPoint myPoint = new GeoPoint((int) (chosenRegion.getLat() * 1E6), (int) (chosenRegion.getLon() * 1E6));
                    mapPos = PubDef.getPosOnMapFromGeoPoint(m_proj, myPoint);
                }
                ((MainActivity) mContext).getMapView().setFocusPos(mapPos, 0.5f);
                return true;
            }

        }
        return false;
    }

    /**
     * The first f_ismycreate field decides. Only a value that parses to 1 counts; a missing or
     * unparsable value counts as not mine.
     */
    public boolean getIsMyCreate(){
        boolean is_my_create = false;
        if(configTaskTuban != null){
            List<TaskField> taskFields = configTaskTuban.getTaskFields();
            if(CollectionUtil.isNotEmpty(taskFields)) {
                for (TaskField taskField : taskFields) {
                    if(taskField.f_fieldname.equals("f_ismycreate")){
                        int  ismycreate = StringUtil.getInt(String.valueOf(taskField.getValue()), 0);
                        if (ismycreate == 1) {
                            is_my_create = true;
                        }
                        break;
                    }
                }
            }
        }
        return is_my_create;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.photo_snap_detail) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            showPhotoFG(false);
        } else if (id == R.id.del_photo_real) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            if (photoFragment != null) {
                photoFragment.onDelPhotoClick();
            }
        } else if (id == R.id.save_photo_real) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            if (photoFragment != null) {
                photoFragment.onSavePhotoClick();
            }
        } else if (id == R.id.back_photo_real) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            if (photoFragment != null) {
                photoFragment.onBackPhotoClick();
                // The playing-video marker is removed only when a photo fragment exists and has
                // handled the back action.
                if (this.playingVideoMaker != null) {
                    m_vdsPolygon.remove(this.playingVideoMaker);
                    this.playingVideoMaker = null;
                }
            }
        } else if (id == R.id.task_detail_video_ll) {
            // A status of "1" means the record is not yet submitted, so no video request may be
            // sent for it.
            if (tuBanKeyValue.get("f_status").equals("1")) {
                ToastUtil.showMsg(mContext, "任务未提交，无法发送视频请求！");
                return;
            }
            // Requests are tracked per task f_bizid and record f_id, so each record is asked for
            // at most once.
            if (Boolean.valueOf(VideoDbManager.getInstance(mContext).isRequestVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id")))) {
                ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                return;
            }
            sendVideo();
        } else if (id == R.id.back_config_task_detail) {
            ((Activity) mContext).onBackPressed();
        } else if (id == R.id.tab_child) {
            // Tab switches go through the back_photo_real handler to close any open photo view.
            // That handler does nothing while adjustment mode is on.
            showChildFG();
            backPhotoReal.callOnClick();
        } else if (id == R.id.tab_cloudservices) {
            showCloudServicesTabFragment();
            backPhotoReal.callOnClick();
        } else if (id == R.id.tab_screenshot) {
            showScreenshotFragment();
            backPhotoReal.callOnClick();
        } else if (id == R.id.wjbs_jbxx_detail) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            showTabFragment(tab1Tv.getText().toString());
            backPhotoReal.callOnClick();
        } else if (id == R.id.tab_2) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                return;
            }
            showTabFragment(tab2Tv.getText().toString());
            backPhotoReal.callOnClick();
        } else if (id == R.id.wy_snap_detail) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            showTabFragment(wyTitle.getText().toString());
            backPhotoReal.callOnClick();
        } else if (id == R.id.dikuai_img) {
            if ("gzlq".equals(taskInfo.f_remark)) {
                // String.valueOf turns a null field value into the text "null", which is why that
                // literal counts as empty.
                String changeAddress = String.valueOf(getTabField("f_qllx"));
                if (TextUtils.isEmpty(changeAddress) || "null".equals(changeAddress)) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先选择权利类型");
                    return;
                }
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_sfydjzl"))) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先选择是否有登记资料");
                    return;
                }
            }
            // Tasks that allow offline work skip both the login check and the network check.
            if (!taskInfo.allowOfflineWork()) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
            }
            // Drawing is allowed when the task permits editing or the record was created on this
            // side (f_ismycreate "1").
            if (taskInfo.f_allownedit == 1 || "1".equals(tuBanKeyValue.get("f_ismycreate"))) {
                // With no shape in either f_shape or f_shape1, the drawing screen opens directly.
                // Otherwise the user confirms first, and both paths open the same screen with the
                // same arguments.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    hiddenLayout();
                    isDrawShap = false;
                    if ("gzlq".equals(taskInfo.f_remark)) {
                        mUiMgr.getConfigGzlqPlotScreenShotMgr().showLayout();
                        // The last argument is true only when f_sfydjzl is "1" or "2".
                        mUiMgr.getConfigGzlqPlotScreenShotMgr().setData(taskInfo, configTaskTuban, false, 1, 3, "1".equals(tuBanKeyValue.get("f_sfydjzl")) || "2".equals(tuBanKeyValue.get("f_sfydjzl")));
                    } else {
                        mUiMgr.getConfigTaskPlotMultiMgr().showLayout();
                        mUiMgr.getConfigTaskPlotMultiMgr().setData(taskInfo, configTaskTuban, false, 0);
                    }
                } else {
                    final LogoffDialog dlg = new LogoffDialog(mContext, null, "当前项目区已有图形存在，是否确认重新调整项目区位置范围？", 2);
                    dlg.setOperateStr("取消", "确认调整");
                    dlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dlg.dismiss();
                            hiddenLayout();
                            isDrawShap = false;
                            if ("gzlq".equals(taskInfo.f_remark)) {
                                mUiMgr.getConfigGzlqPlotScreenShotMgr().showLayout();
                                mUiMgr.getConfigGzlqPlotScreenShotMgr().setData(taskInfo, configTaskTuban, false, 1, 3, "1".equals(tuBanKeyValue.get("f_sfydjzl")) || "2".equals(tuBanKeyValue.get("f_sfydjzl")));
                            } else {
                                mUiMgr.getConfigTaskPlotMultiMgr().showLayout();
                                mUiMgr.getConfigTaskPlotMultiMgr().setData(taskInfo, configTaskTuban, false, 0);
                            }
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                    dlg.setWH(0.91, 0.24);
                }
            } else {
                Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.snap_detail_iv_locate) {
            // 定位
            locate(true);
        } else if (id == R.id.snap_detail_iv_focus) {
            //重新定位到图斑或标记。
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                // Without a shape, focusing falls back to the f_lon/f_lat point. A missing or
                // unparseable value reads as 0, and anything not above 0 counts as no position.
                if (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0
                        && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0) {
                    focusAndZoomToShapeWithoutMedia();
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }
            } else {
                focusAndZoomToShapeWithoutMedia();
            }
        } else if (id == R.id.snap_detail_iv_cloud) {

            if (mIsOnlinePreview) {
                ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                return;
            }
            String strWkt = null;
            // The same shape preference is used for splitting: f_shape1 wins over f_shape.
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                strWkt = tuBanKeyValue.get("f_shape1");
            } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                strWkt = tuBanKeyValue.get("f_shape");
            }
            if (!TextUtils.isEmpty(strWkt)) {
                // With no stored request id, a new cloud query is sent. Otherwise the saved result
                // for that id is loaded from the local database.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                    sendNewCloudQuery(configTaskTuban);
                } else {
                    CloudServiceRoot root = new CloudServiceRoot();
                    root.setRequestId(tuBanKeyValue.get("f_requestid"));
                    if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                        List<String> state_1 = new ArrayList<String>();
                        List<String> state_3 = new ArrayList<String>();
                        // Services in state 1 can be opened. State 3 counts as failed, and any
                        // other state counts as still analysing.
                        for (CloudService service : root.getCloudServices()) {
                            if (service.state == 1) {
                                state_1.add(service.tag);
                            } else if (service.state == 3) {
                                state_3.add(service.tag);
                            }
                        }
                        if (state_1.size() > 0) {
                            // Priority order for choosing which finished service to open, lowest
                            // index first.
                            final String[] tags = {"基础查询", "专题", "高级查询", "省级基础", "省级高级", "时序查询", "省级时序"};
                            // Ranks each tag by the index of the priority name it contains. For
                            // example, "专题" (index 1) sorts before "时序查询" (index 5).
                            Collections.sort(state_1, new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    int pos1 = 0;
                                    int pos2 = 0;
                                    for (int i = 0; i < tags.length; i++) {
                                        if (s1.contains(tags[i])) {
                                            pos1 = i;
                                        }
                                        if (s2.contains(tags[i])) {
                                            pos2 = i;
                                        }
                                    }
                                    return pos1 - pos2;
                                }
                            });
                            // List.sort is stable, so this pass only pulls an exact "省级基础" tag to
                            // the front. It keeps the order from the first sort for the rest.
                            state_1.sort(new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    if (s1.equals("省级基础") && !s2.equals("省级基础")) {
                                        return -1;
                                    } else if (!s1.equals("省级基础") && s2.equals("省级基础")) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            //跳转
                            for (CloudService service : root.getCloudServices()) {
                                // Matching uses contains, so the first service whose tag includes
                                // the top-ranked tag is the one opened.
                                if (service.tag.contains(state_1.get(0))) {
                                    CloudService tmp = new CloudService();
                                    tmp.id = service.id;
                                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(tmp, strErr)) {
                                        String bh = "";
                                        // The f_tbmc field value is stored on the query as bh
                                        // before the detail view shows it.
                                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                            if (taskField.f_fieldname.equals("f_tbmc")) {
                                                bh = (String) taskField.getValue();
                                                break;
                                            }
                                        }
                                        tmp.bh = bh;
                                        CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(tmp, error);

                                        CloudUtil.getCloudQueryItemsFromAnalyzeTypes(tmp.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                        // Map overlays and arrow markers are cleared before
                                        // switching to the cloud service detail view.
                                        m_vdsPolygon.clear();
                                        arrowMarkers.clear();

                                        hiddenLayout();
                                        mUiMgr.getCloudServiceDetailMgr2().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr2().setData(root, tmp, CloudMod.Gallery, null, false, false, null, null);
                                    } else {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    }
                                    break;
                                }
                            }
                        } else {
                            // If every service failed, the query is sent again. This is also the
                            // case when the root holds no services at all, since 0 == 0.
                            if (state_3.size() == root.getCloudServices().size()) {
                                //全部失败
                                sendNewCloudQuery(configTaskTuban);
                            }else {
                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                            }
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                    }
                }
            } else {
                Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.snap_detail_iv_nav) {
            // The nav icon's selected state marks "no boundary or photo to navigate to", so a
            // selected icon blocks navigation.
            if (snapDetailIvNav.isSelected()) {
                if (mApp.getContentView() != null) {
                    TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0)
                            .setMinHeight(0, DensityUtil.dip2px(mContext, 50))
                            .setPromptThemBackground(Prompt.WARNING).show();
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                }
                return;
            }
            navToGallery();
        } else if (id == R.id.iv_move_close) {
            view_move.setVisibility(View.INVISIBLE);
            // Closing with all offsets and rotations at zero leaves the photo unchanged and writes
            // nothing.
            if (disTOP == 0 && disBOTTOM == 0 && disLEFT == 0 && disRIGHT == 0 && roateRIGHT == 0 && roateLEFT == 0) {
                return;
            }
            // The adjustment count is what location_photo_real checks, so a photo can be adjusted
            // only once.
            moveMedia.setAdjustment(moveMedia.getAdjustment() + 1);
            // The order matters. EXIF is rewritten first so the SM3 hash covers the updated file,
            // and the check code is computed after the hash is set.
            moveMedia.writeIntoExif(mContext, Long.parseLong(moveMedia.getTime()));
            try {
                moveMedia.setF_sm3(SM3Utils.getFileSM3(moveMedia.getLocalPath()));
            } catch (Exception e) {
                // If hashing fails, an empty hash is stored and the save continues.
                moveMedia.setF_sm3("");
            }
            moveMedia.calAndSetCheckCode(mContext);
            if (dataManager.updateMedia(moveMedia, " f_id = ? ", new String[]{
                    moveMedia.getId()
            })) {
                ToastUtil.showMsg(mContext, "调整成功！");
            } else {
                ToastUtil.showMsg(mContext, "调整失败！");
            }
            // Offsets are reset whether or not the database update succeeded.
            disTOP = 0;
            disBOTTOM = 0;
            disLEFT = 0;
            disRIGHT = 0;
            roateRIGHT = 0;
            roateLEFT = 0;
        } else if (id == R.id.iv_move_left) {
            // 1 上, 2 下, 3 左, 4 右, 5 右旋, 6 左旋
            moveArrowPoint(3);
        } else if (id == R.id.iv_move_right) {
            moveArrowPoint(4);
        } else if (id == R.id.iv_move_bottom) {
            moveArrowPoint(2);
        } else if (id == R.id.iv_move_top) {
            moveArrowPoint(1);
        } else if (id == R.id.iv_roate_left) {
            moveArrowPoint(6);
        } else if (id == R.id.iv_roate_right) {
            moveArrowPoint(5);
        } else if (id == R.id.tv_move_reset) {
            moveReset();
        } else if (id == R.id.location_photo_real) {
            if (moveMedia != null) {
                // Submitted photos, photos already adjusted and synced cloud photos cannot enter
                // adjustment mode.
                if (moveMedia.isApplied()) {
                    ToastUtil.showMsg(mContext, "该照片已经提交，无法进行调整！", 3000);
                    return;
                }
                if (moveMedia.getAdjustment() != 0) {
                    ToastUtil.showMsg(mContext, "该照片已经调整，无法再次调整！", 3000);
                    return;
                }
                if (moveMedia.isCloud()){
                    ToastUtil.showMsg(mContext, "同步的照片无法调整！", 3000);
                    return;
                }
                view_move.setVisibility(View.VISIBLE);
                if (moveMedia != null) {
                    // The current position and azimuth are kept as the baseline that moveReset
                    // returns to. An unparseable azimuth becomes 0.
                    resetX = moveMedia.getLon();
                    resetY = moveMedia.getLat();
                    resetRoate = StringUtil.getDouble(moveMedia.getAzimuth(), 0);
                }
            }
        } else if (id == R.id.view_split) {
            String strWkt = null;
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                strWkt = tuBanKeyValue.get("f_shape1");
            } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                strWkt = tuBanKeyValue.get("f_shape");
            }
            if (TextUtils.isEmpty(strWkt)) {
                ToastUtil.showMsgInCenterLong(mContext, "没有图斑可以分割");
                return;
            }
            // Splitting needs both a shape and at least one configured split field.
            String[] splitFields = taskInfo.getSplitFields();
            if (splitFields == null || splitFields.length == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "未配置分割字段，不可以分割");
                return;
            }
            String tag = null;
            // Every split field present on the record must have a value. Only the first field's
            // value becomes the tag used to find earlier pieces.
            for (int i = 0; i < splitFields.length; i++) {
                //按内容匹配
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (splitFields[i].equals(field.f_fieldname)) {
                        if (i == 0) {
                            tag = field.value == null ? null : String.valueOf(field.value);
                        }
                        if (field.value == null || TextUtils.isEmpty(String.valueOf(field.value))) {
                            ToastUtil.showMsgInCenterLong(mContext, "分割字段没有值，不可以分割");
                            return;
                        }
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(tag)) {
                ToastUtil.showMsgInCenterLong(mContext, "分割字段值为空，不可以分割");
                return;
            }
            // Finds earlier split pieces: rows whose first split field contains the tag followed
            // by an underscore. Wildcard characters are escaped and single quotes are doubled for
            // the SQL literal. For example, tag "A1" matches "A1_1" but not "A12" or "A1" itself.
            String sql = "select * from " + taskInfo.f_tablename +" where "+splitFields[0]+" like '%" + tag.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("'", "''") + "\\_%' escape '\\'";
            List<ConfigTaskTuban> configTaskTubans = dataManager.selectDatas(sql, strErr);
            // With no earlier pieces, splitting starts at once with no dialog.
            if (CollectionUtil.isEmpty(configTaskTubans)) {
                showSplitMgr(strWkt);
            } else {
                // Re-splitting is allowed only when every earlier piece has f_status 2 or 7. The
                // first piece with any other status stops the scan.
                boolean canReSplit = true;
                AAA:
                for (ConfigTaskTuban configTaskTuban : configTaskTubans) {
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if ("f_status".equals(field.f_fieldname)) {
                            int status = Integer.parseInt(String.valueOf(field.value));
                            if (status == 2 || status == 7) {
                                continue AAA;
                            } else {
                                canReSplit = false;
                                break AAA;
                            }
                        }
                    }
                }
                String content = "";
                if (canReSplit) {
                    content = "再次分割会删除您之前分割的图斑，是否继续？";
                } else {
                    content = "您之前分割的图斑已提交，不可再次分割";
                }
                LogoffDialog2 dialog = new LogoffDialog2(mContext, content, null, 2);
                if (canReSplit) {
                    dialog.setOperateStr("否", "是");
                } else {
                    dialog.setOperateStr("知道了", null);
                }
                String finalStrWkt = strWkt;
                dialog.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog2 dialog) {
                        dialog.dismiss();
                        // Confirming deletes every earlier piece by f_id, with cascade, before the
                        // split screen reopens on the same shape.
                        for (ConfigTaskTuban configTask : configTaskTubans) {
                            for (TaskField field : configTask.getTaskFields()) {
                                if ("f_id".equals(field.f_fieldname)) {
                                    String id = String.valueOf(field.value);
                                    if (!TextUtils.isEmpty(id)) {
                                        dataManager.deleteDataCascadeById(id, false);
                                    }
                                    break;
                                }
                            }
                        }
                        showSplitMgr(finalStrWkt);
                    }

                    @Override
                    public void setcancel(LogoffDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.setWidth(0.95);
            }
        }
    }

    /**
     * Runs when permission request 12 is denied. The toast appears only while the record button
     * still believes it has permission, and that belief is then cleared.
     */
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        if (audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
        }
    }

    @Override
    public void onContentLayoutHeightChange(int height) {
        // Offsets are applied again after a height change, and the layout and widgets are redrawn
        // at the current scroll status instead of being reset.
        super.onContentLayoutHeightChange(height);

        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    public void refreshDrawView() {
        // Without task info, the sketch button keeps its current state.
        if (taskInfo == null)
            return;
        // Type 6 media under this parcel's f_id are the sketches. Newest first by f_time, so the
        // first one is the latest sketch.
        String[] strWhereArgs = new String[2];
        strWhereArgs[0] = tuBanKeyValue.get("f_id");
        strWhereArgs[1] = String.valueOf(6);

        List<Media> drawMedias = dataManager.selectMedias("f_galleryid=? and f_type = ?",
                strWhereArgs, "order by f_time desc", null, error);
        if (CollectionUtil.isNotEmpty(drawMedias)) {
            drawMedia = drawMedias.get(0);
            tv_draw.setText("查看调查草图");
            view_draw.setSelected(true);
        } else {
            drawMedia = null;
            tv_draw.setText("生成调查草图");
            view_draw.setSelected(false);
        }
    }

    public void refreshLayerDatas(String shape, String defaultXZQDM,
                                  String defaultXZQMC, String defaultXZQDMSys) {
        if (shape == null) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }
        byte[] wkbBuffer = GeometryUtil.getWkbFromWkt(shape);
        WKBReader wkbRead = new WKBReader();
        Geometry geo = null;
        try {
            geo = wkbRead.read(wkbBuffer);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }

        ArrayList<GeoPoint> geos = MapUtil.getGeoPointList(geo);
        if (geos == null || geos.size() == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }

        // Centroid is the plain average of the boundary vertices, summed as longs so the fractions
        // of each coordinate are dropped. For example, mLat values 39900000 and 39910000 sum to
        // 79810000, giving 39905000, and dbLat becomes 39.905.
        long lat = 0;
        long lon = 0;
        for (GeoPoint geo1 : geos) {
            lat = lat + (long) geo1.mLat;
            lon = lon + (long) geo1.mLon;
        }
        lat = lat / geos.size();
        lon = lon / geos.size();

        double dbLat = lat * 1.0 / 1000000.0d;
        double dbLon = lon * 1.0 / 1000000.0d;

        // A zero average latitude or longitude is treated the same as a lost shape, so nothing is
        // written and the user is asked to redraw.
        if (dbLat == 0.0 || dbLon == 0.0) {
            ToastUtil.showMsgInCenterLong(mContext, "绘制地块信息丢失，请重绘");
            return;
        }

        // The request id is copied from the fields only when the map has none, so an id already
        // held in the map is kept.
        if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_requestid")) {
                    tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                    break;
                }
            }
        }

        tuBanKeyValue.put("f_shape", shape);
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_shape")) {
                taskField.setValue(shape);
                break;
            }
        }
        tuBanKeyValue.put("f_shape1", shape);
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_shape1")) {
                taskField.setValue(shape);
                break;
            }
        }

        if (!TextUtils.isEmpty(defaultXZQDMSys)) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                    taskField.setValue(defaultXZQDMSys);
                    break;
                }
            }
        }

        // The old sketch is deleted before refreshDrawView runs, so the sketch label falls back to
        // "generate" when no other sketch remains for this parcel.
        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();//刷新草图
        isDrawShap = true;
        // The old polygon and arrow markers are cleared before showLayerData, so the previous
        // boundary does not stay drawn next to the new one.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        saveConfigTuBan();//刷新多边形时 保存本地缓存


        double mJ = 0.0;
        DecimalFormat df = new DecimalFormat("##0.0");
        NumberFormat ddf1 = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
        mJ = com.garralin.cloudquery_leader.app.Spatialcalculate.toArea(geos);

        int mXZQ = 0;
        int mPoint = 0;

        // Stops as soon as both f_lat and f_lon have been written. A task without one of them
        // scans every field.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_lat")) {
                taskField.setValue(dbLat);
                tuBanKeyValue.put("f_lat", String.valueOf(dbLat));
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_lon")) {
                taskField.setValue(dbLon);
                tuBanKeyValue.put("f_lon", String.valueOf(dbLon));
                mPoint++;
            }

            if (mPoint == 2){
                break;
            }
        }

        if (configTaskTuban != null) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_tbmj")) {
                    //平方米换算为亩
                    taskField.setValue(Double.parseDouble(ddf1.format(mJ / 666.66)));
                    setTabRefreashField("f_tbmj", taskField.getValue());
                } else if (taskField.f_fieldname.equals("f_xzqdm")) {
                    if (!TextUtils.isEmpty(defaultXZQDM)) {
                        taskField.setValue(defaultXZQDM);
                        setTabRefreashField("f_xzqdm", taskField.getValue());
                    }
                } else if (taskField.f_fieldname.equals("f_xzqmc")) {
                    if (!TextUtils.isEmpty(defaultXZQMC)) {
                        taskField.setValue(defaultXZQMC);
                        setTabRefreashField("f_xzqmc", taskField.getValue());
                    }
                } else if (taskField.f_fieldname.equals("f_xzqmc1")) {
                    if (!TextUtils.isEmpty(defaultXZQMC)) {
                        taskField.setValue(defaultXZQMC);
                        setTabRefreashField("f_xzqmc1", taskField.getValue());
                    }
                } else {
                    // Fields other than the four below are skipped without counting. A matched
                    // district field counts even when its default is empty, so the loop can still
                    // stop after four matches.
                    continue;
                }
                mXZQ++;
                if (mXZQ == 4) {
                    break;
                }
            }
        }


        RxBus.getInstance().sendDataActoin("刷新数据", "refreshAdapter");
        // saveTemp runs after the coordinate, area and district fields are set, so the saved copy
        // includes them.
        saveTemp();

        //刷新小图标
        resetCloudIcon();

        //刷新范围
        focusAndZoomToShapeWithoutMedia();
    }

    public void refreshGzlqLayerDatas(double dbLon, double dbLat,
                                      String shape, String defaultXZQDM,
                                      String defaultXZQMC, String defaultXZQDMSys, String zdmj, String kzxx) {
        int mPoint = 0;

        // Unlike the drawn-shape path, the request id here is always reloaded from the fields,
        // even when the map already has one.
        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
                break;
            }
        }

        for (TaskField taskField : configTaskTuban.getTaskFields()) {
            if (taskField.f_fieldname.equals("f_lat")) {
                taskField.setValue(dbLat);
                tuBanKeyValue.put("f_lat", String.valueOf(dbLat));
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_lon")) {
                taskField.setValue(dbLon);
                tuBanKeyValue.put("f_lon", String.valueOf(dbLon));
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                taskField.setValue(shape);
                tuBanKeyValue.put("f_shape1", shape);
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_shape")) {
                taskField.setValue(shape);
                tuBanKeyValue.put("f_shape", shape);
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_xzqdmsys")) {
                if (!TextUtils.isEmpty(defaultXZQDMSys)) {
                    taskField.setValue(defaultXZQDMSys);
                }
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_zdmj")) {
                if (!TextUtils.isEmpty(zdmj)) {
                    taskField.setValue(zdmj);
                }
                mPoint++;
            } else if (taskField.f_fieldname.equals("f_kzxx")) {
                if (!TextUtils.isEmpty(kzxx)) {
                    taskField.setValue(kzxx);
                }
                mPoint++;
            }

            // Seven matches means all seven fields were found: lat, lon, both shapes, xzqdmsys,
            // zdmj and kzxx.
            if (mPoint == 7){
                break;
            }
        }

        refreshDikuaiView();
        deleteDrawScreenShot();
        refreshDrawView();//刷新草图
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        saveConfigTuBan();//刷新多边形时 保存本地缓存

        int mXZQ = 0;
        if (configTaskTuban != null) {
            for (TaskField taskField : configTaskTuban.getTaskFields()) {
                if (taskField.f_fieldname.equals("f_xzqdm")) {
                    if (!TextUtils.isEmpty(defaultXZQDM)) {
                        taskField.setValue(defaultXZQDM);
                        setTabRefreashField("f_xzqdm", taskField.getValue());
                    }
                    mXZQ++;
                } else if (taskField.f_fieldname.equals("f_xzqmc")) {
                    if (!TextUtils.isEmpty(defaultXZQMC)) {
                        taskField.setValue(defaultXZQMC);
                        setTabRefreashField("f_xzqmc", taskField.getValue());
                    }
                    mXZQ++;
                } else if (taskField.f_fieldname.equals("f_zl")) {
                    // The location is filled from the district name only while it is empty, so a
                    // value already entered is not overwritten.
                    if (taskField.getValue() == null
                            || TextUtils.isEmpty(String.valueOf(taskField.getValue()))) {
                        if (!TextUtils.isEmpty(defaultXZQMC)) {
                            taskField.setValue(defaultXZQMC);
                            setTabRefreashField("f_zl", taskField.getValue());
                        }
                    }
                    mXZQ++;
                }
                if (mXZQ == 3) {
                    break;
                }
            }
            // When f_qllx is missing, String.valueOf turns it into the text "null" before it is
            // passed on.
            Object qllx = getTabField("f_qllx");
            getZddmAndRefresh(dbLon, dbLat, String.valueOf(qllx));
        }

        RxBus.getInstance().sendDataActoin("刷新数据", "refreshAdapter");
        saveTemp();

        //刷新小图标
        resetCloudIcon();

        //刷新范围
        focusAndZoomToShapeWithoutMedia();
    }

    //刷新云查询小图标
    public void resetCloudIcon() {
        // Preview mode, or a parcel with no request id, always shows the plain cloud icon.
        if (mIsOnlinePreview || TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }

        CloudServiceRoot rootCloudService = new CloudServiceRoot();
        rootCloudService.setRequestId(tuBanKeyValue.get("f_requestid"));
        // If the query record cannot be read from the database, the icon keeps its current image.
        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(rootCloudService, strErr)) {
            List<String> taggingTags = new ArrayList<String>();
            List<String> finishTags = new ArrayList<String>();
            for (CloudService cs : rootCloudService.getCloudServices()) {
                if (cs.state == 1) {
                    taggingTags.add(cs.tag);
                } else if (cs.state == 3) {
                    finishTags.add(cs.tag);
                }
            }

            // Any service in state 1 shows the result icon. All services in state 3 show the plain
            // icon, and an empty service list also counts as all finished. Any other mix shows the
            // in-progress icon.
            if (taggingTags.size() > 0) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else {
                if (finishTags.size() == rootCloudService.getCloudServices().size()) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                } else {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }
        }
    }

    /**
     * Rebuilds the map layers from scratch. Media points are loaded from the database only outside
     * preview mode.
     */
    public void refreshLayerDatas(boolean showAll) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();

        initLayer();
        showGalleryShapeLayer();


        if (!mIsOnlinePreview) {
            medias.clear();
            String galleryId = tuBanKeyValue.get("f_id");

            // This local list hides the field of the same name. The field is cleared above and
            // refilled from it.
            List<Media> medias = dataManager.selectMediasByGalleryId(galleryId, error);
            this.medias.addAll(medias);

            for (Media media : this.medias) {
                // Only media of types 1, 2 and 5 are drawn as map points.
                if (media.getType() == Media.TYPE_PHOTO ||
                        media.getType() == Media.TYPE_VIDEO ||
                        media.getType() == Media.TYPE_2DFLY) {
                    showMediaLayer(media);
                }
            }
            //是否定位当前视线在所有摄录点包容的区域
            if (showAll) {
                locate(false);
            }
        }
    }

    //刷新导航图标
    public void refreshNavIcon() {
        boolean exsitLatLon = false;
        String shape1 = tuBanKeyValue.get("f_shape1");
        // f_shape1 takes priority, and f_shape is used only when f_shape1 is empty.
        if (TextUtils.isEmpty(shape1)) {
            shape1 = tuBanKeyValue.get("f_shape");
        }
        List<GeoPoint> geoPoints = MapUtil.getGeoPointList(shape1);
        // With no boundary, navigation is possible only if some type-1 media has both a non-zero
        // latitude and a non-zero longitude. Preview mode checks the in-memory list, and other
        // modes query the database.
        if (geoPoints == null) {
            //判断有没有包含摄录点坐标的
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == Media.TYPE_PHOTO) {
                        if (media.getLat() != 0.0 && media.getLon() != 0.0) {
                            exsitLatLon = true;
                            break;
                        }
                    }
                }
            } else {
                List<Media> medias = dataManager.selectMediasByGalleryId(tuBanKeyValue.get("f_id"), error);
                for (Media media : medias) {
                    if (media.getType() == Media.TYPE_PHOTO) {
                        if (media.getLat() != 0.0 && media.getLon() != 0.0) {
                            exsitLatLon = true;
                            break;
                        }
                    }
                }
            }
        } else {
            exsitLatLon = true;
        }

        if (exsitLatLon) {
            snapDetailIvNav.setSelected(false);//高亮
        } else {
            snapDetailIvNav.setSelected(true);//未高亮
        }
    }

    //刷新照片数量
    public void refreshPhotoNum() {
        // Both photo fragment types reload their data before recounting, so the count matches the
        // current media.
        if (photoFragment != null) {
            if (photoFragment instanceof ConfigTaskAutoUiGroupPhotoFragment) {
                ((ConfigTaskAutoUiGroupPhotoFragment) photoFragment).initData(false);
                ((ConfigTaskAutoUiGroupPhotoFragment) photoFragment).setGroupCount();
            }
            if (photoFragment instanceof ConfigTaskAutoUiGroupPhotoVerticalFragment) {
                ((ConfigTaskAutoUiGroupPhotoVerticalFragment) photoFragment).initData(false);
                ((ConfigTaskAutoUiGroupPhotoVerticalFragment) photoFragment).setGroupCount();
            }
        }
    }

    @Override
    public void removeLayout() {
        super.removeLayout();
        // Reset on every removal, whether or not the layout was shown.
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);

            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        // Each receiver is set to null after unregistering, so a second removeLayout does not
        // unregister it again. Android throws on unregistering a receiver that is not registered.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        // Errors from releasing the media player are ignored so that teardown always completes.
        try {
            MediaManager.release();
        } catch (Exception ex) {
        }
    }

    public void setScanMedias(List<Media> medias) {
    }

    public void resetVideoIcon() {
        // The icon shows the waiting state while a video request is pending for this task's bizid
        // and the spot's f_id. taskInfo must be set before this is called.
        if (VideoDbManager.getInstance(mContext).isRequestVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id"))) {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");
        } else {
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");
        }
    }

    /******
     * 选中指定id的箭头并移到中心，其余箭头恢复默认样式
     *
     * @param selId
     */
    public void setArrowMSEL(String selId) {
        // Drop the previous video marker and photo range polygon first, so at most one range
        // footprint is on the map at a time.
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if (playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }
        // Restyle every arrow. The selected id gets a type-specific selected style. An empty selId
        // resets all arrows to their normal style. Any other id gives the rest the shared normal
        // style.
        Iterator<String> iterator = arrowMarkers.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.equals(selId)) {
                MapPos mapPos = null;
                for (Media pub : medias) {
                    if (pub.getId().equals(key)) {
                        // Only the first media whose id matches is used, because of the break
                        // below. Its type picks the style and where the map is centred.
                        moveMedia = pub;
                        if (pub.getType() == Media.TYPE_PHOTO) {
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            double lon = 0;
                            double lat = 0;
                            // Coordinates in the modify-info JSON override the stored ones. A
                            // missing key or unparsable JSON falls back to the media's own
                            // lon/lat.
                            if (!TextUtils.isEmpty(pub.getF_modify_info())) {
                                try {
                                    JSONObject obj = new JSONObject(pub.getF_modify_info());
                                    lon = obj.optDouble("Longitude", pub.getLon());
                                    lat = obj.optDouble("Latitude", pub.getLat());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    lon = pub.getLon();
                                    lat = pub.getLat();
                                }
                            } else {
                                lon = pub.getLon();
                                lat = pub.getLat();
                            }
                            // A zero longitude or latitude counts as no position, so the map is
                            // not moved for it.
                            if (lon != 0 && lat != 0) {
                                mapPos = new MapPos(lon, lat);
                            }
                        } else if (pub.getType() == Media.TYPE_VIDEO) {
                            arrowMarkers.get(key).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (pub.getVideoLocation() != null && pub.getVideoLocation().itemsList != null
                                    && pub.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(pub.getVideoLocation().itemsList.get(0).x, pub.getVideoLocation().itemsList.get(0).y);
                            }
                        } else if (pub.getType() == Media.TYPE_2DFLY) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (pub.getLon() != 0 && pub.getLat() != 0) {
                                mapPos = new MapPos(pub.getLon(), pub.getLat());
                            }

                            // Negative azimuths are moved into 0..360, for example -30 becomes
                            // 330. Non-negative values pass through unchanged, and azimuth text
                            // that does not parse as a number counts as 0.
                            double azimuth = StringUtil.getDouble(pub.getAzimuth(), 0);
                            double angle = azimuth < 0 ? (360.0 + azimuth) : azimuth;
                            MapPosVectorVector m_lastMapPosList = new MapPosVectorVector();

                            PolygonStyleBuilder m_lastPolygonStyleBuilder = new PolygonStyleBuilder();
                            m_lastPolygonStyleBuilder.setColor(new Color(0x33ff0000));
                            Polygon m_lastPolygon;

                            LineStyleBuilder lsb = new LineStyleBuilder();
                            lsb.setColor(new Color(0xFF0000FF));
                            lsb.setWidth(2);
                            m_lastPolygonStyleBuilder.setLineStyle(lsb.buildStyle());
                            // The range polygon is built from altitude, azimuth, gimbal value and
                            // position, with the projection used to place it on the map.
                            m_lastPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext,m_proj,pub.getAltitude(), angle, pub.getYuntai(),
                                    77, pub.getLon(),pub.getLat(), m_lastPolygonStyleBuilder.buildStyle());
                            // The field is set even when no polygon was built, so the next call
                            // only removes a polygon that was actually added.
                            playingPolygon = m_lastPolygon;
                            if (m_lastPolygon != null) {
                                m_vdsPolygon.add(m_lastPolygon);
                            }




                        } else if (pub.getType() == Media.TYPE_PLANE_VEDIO) {
                            arrowMarkers.get(key).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(key).setVisible(true);
                            if (pub.getVideoLocation() != null && pub.getVideoLocation().itemsList != null
                                    && pub.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(pub.getVideoLocation().itemsList.get(0).x, pub.getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        if (mapPos != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                        }
                        break;
                    }
                }
                // Skips the shared setVisible below. The selected arrow is only made visible
                // inside the type branches above.
                continue;
            } else if (selId.equals("")) {
                for (Media pub : medias) {
                    if (pub.getId().equals(key)) {
                        // Types 5 and 7 use the plane icon style, and every other type uses the
                        // normal arrow style.
                        if(pub.getType() == Media.TYPE_PLANE_VEDIO || pub.getType() == Media.TYPE_2DFLY) {
                            arrowMarkers.get(key).setStyle(planeMSBNormalStyle);
                        } else {
                            arrowMarkers.get(key).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
            } else {
                MarkerStyle style = nomalMSBStyle;
                for (Media pub : medias) {
                    if (pub.getId().equals(key) && (pub.getType() == Media.TYPE_PLANE_VEDIO || pub.getType() == Media.TYPE_2DFLY)) {
                        style = planeMSBNormalStyle;
                    }
                }
                arrowMarkers.get(key).setStyle(style);
            }
            arrowMarkers.get(key).setVisible(true);
        }
    }

    /*****
     * 设置是否显示保存 删除按钮
     *
     * @param show
     * @param isSave
     */
    public void setBottomActionVisiable(boolean show, boolean isSave) {
        // Each button is null-checked because it may not be assigned yet. show controls only
        // delete, and isSave controls only save.
        if (delPhotoReal != null) {
            delPhotoReal.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (savePhotoReal != null) {
            savePhotoReal.setVisibility(isSave ? View.VISIBLE : View.GONE);
        }
    }

    public void setSnapSaveBtVisiable(boolean b) {
        // true means shooting is in progress, so the layout is hidden. On false it stays hidden in
        // cancel mode or online preview.
        showBottomAction = !b;
        if (b) {
            bottomActionLayout.setVisibility(View.GONE);
        } else {
            if (mCanCancel || mIsOnlinePreview) {
                return;
            }
            //快照正常显示
            bottomActionLayout.setVisibility(View.VISIBLE);

        }

    }

    public void setDrawChange(boolean drawChange) {
        this.drawChange = drawChange;
    }

    public void setFragment(ConfigChildTaskTubenFragment checkChangeChildTaskTubenFragment) {
        this.checkChangeChildTaskTubenFragment = checkChangeChildTaskTubenFragment;
    }

    @Override
    public void showBaord(boolean isShow) {
        // Only adjusts buttons while the sliding panel is showing.
        if (scrollLayout != null && scrollLayout.getVisibility() == View.VISIBLE) {
            if (isShow) {
                // While the keyboard is up the panel is collapsed and cannot be dragged, and the
                // bottom buttons for the current mode are hidden.
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                //键盘弹出时隐藏快照、地块标注、保存、取消等底部按钮
                if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && splitView.getVisibility() == View.VISIBLE) {
                    splitView.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && view_draw.getVisibility() == View.VISIBLE) {
                    view_draw.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            } else {
                scrollLayout.setEnable(true);
                //面板已退出时不调整底部按钮
                if ((scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT)) {
                    return;
                }
                // An empty audio tab name looks up the fragment stored under the empty key.
                ConfigTaskTab3Fragment fragment = tabFragments.get(TextUtils.isEmpty(showAudioTabName) ? "" : showAudioTabName);
                if (fragment != null && fragment.isVisible()) {
                    if (mIsOnlinePreview) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        splitView.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    } else if (mCanCancel) {
                        bottomAction.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        splitView.setVisibility(View.GONE);
                        view_draw.setVisibility(View.GONE);
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.VISIBLE);
                    } else {
                        // On the audio tab a "zjd" task shows parcel marking, split (if allowed)
                        // and draw instead of the snapshot action. The target-info tab below does
                        // the reverse.
                        if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            if (taskInfo != null && taskInfo.allowSplitSpot()) {
                                splitView.setVisibility(View.VISIBLE);
                            } else {
                                splitView.setVisibility(View.GONE);
                            }
                            view_draw.setVisibility(View.VISIBLE);
                        } else {
                            bottomAction.setVisibility(View.VISIBLE);
                            dikuaiImg.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                        }
                        bottomSaveShareBtn.setVisibility(View.GONE);
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }
                // The WKT tab is checked after the audio tab, so its settings win if both report
                // visible.
                if (tabFragments != null && tabFragments.size() > 0) {
                    fragment = tabFragments.get(showWktTabName);
                    if (fragment != null && fragment.isVisible()) {
                        if (mIsOnlinePreview) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                        } else if (mCanCancel) {
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            splitView.setVisibility(View.GONE);
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.VISIBLE);
                            // Returns early so the cancel button is not hidden again by the shared
                            // line after this branch.
                            return;
                        } else {
                            //目标信息不显示快照
                            bottomAction.setVisibility(View.GONE);
                            // On this tab a "zjd" task hides parcel marking and split. Other tasks
                            // show parcel marking, and split only when the task allows it.
                            if (taskInfo != null && "zjd".equals(taskInfo.f_remark)) {
                                dikuaiImg.setVisibility(View.GONE);
                                splitView.setVisibility(View.GONE);
                            } else {
                                dikuaiImg.setVisibility(View.VISIBLE);
                                if (taskInfo != null && taskInfo.allowSplitSpot()) {
                                    splitView.setVisibility(View.VISIBLE);
                                } else {
                                    splitView.setVisibility(View.GONE);
                                }
                            }
                            view_draw.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                        }
                        bottomCancelShareBtn.setVisibility(View.GONE);
                    }
                }
            }
        }


    }

    @Override
    public void showLayout() {
        super.showLayout();
        // The null checks keep repeated showLayout calls from registering the same receivers
        // twice.
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReciver();
            IntentFilter newCloudResultFilter = new IntentFilter("new.cloud.result");
            mContext.registerReceiver(cloudResultReciver, newCloudResultFilter);
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDelReceiver();
            IntentFilter gdelFilter = new IntentFilter("task.change");
            mContext.registerReceiver(mGalleryDelReceiver, gdelFilter);
        }
        // The layout is added before the MainActivity controls are hidden. mContext must be a
        // MainActivity or these casts throw.
        addLayout();
        ((MainActivity) mContext).setMeasureVisible(View.GONE);
        ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
        ((MainActivity) mContext).hideSobotBtn();
    }

    /**
     * Fills the detail panel for one tuban: it ensures extra columns exist, caches key field
     * values, loads media, builds the tab, photo, child, screenshot and cloud fragments, then
     * applies visibility and edit locks. needIniteMedia marks a newly added tuban.
     */
    public void showLayout(ConfigTaskInfo taskInfo, ConfigTaskTuban layerObject, String taskdbPath, boolean needIniteMedia, boolean isOnlinePreview) {
        this.taskInfo = taskInfo;
        configTaskTuban = layerObject;
        this.isNewAdd = needIniteMedia;
        mIsOnlinePreview = isOnlinePreview;
        showAudioTabName = "";
        showWktTabName = "";
        dbPath = taskdbPath;
        String mTableName = taskInfo.f_tablename;

        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager
                (mContext, dbPath, mTableName, layerObject.getTaskFields());

        //缺少的字段补充到表中
        boolean existsf_altitude = dataManager.isFieldExist("f_altitude", new StringBuffer());
        if (!existsf_altitude) {
            dataManager.addFieldtoTable("f_altitude", "DOUBLE", new StringBuffer());
        }

        boolean existsf_yuntai = dataManager.isFieldExist("f_yuntai", new StringBuffer());
        if (!existsf_yuntai) {
            dataManager.addFieldtoTable("f_yuntai", "DOUBLE", new StringBuffer());
        }
        boolean existsf_jym = dataManager.isFieldExist("f_jym", new StringBuffer());
        if (!existsf_jym) {
            dataManager.addFieldtoTable("f_jym", "TEXT", new StringBuffer());
        }


        //读取地块字段值
        List<TaskField> taskFields = layerObject.getTaskFields();

        // Cleared first so values from a previously shown tuban do not remain for fields this one
        // lacks.
        tuBanKeyValue.clear();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_id")) {
                // This cast throws if the stored value is not a String; the status and numeric
                // fields below go through String.valueOf instead.
                tuBanKeyValue.put("f_id", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape")) {
                tuBanKeyValue.put("f_shape", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_shape1")) {
                tuBanKeyValue.put("f_shape1", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_requestid")) {
                tuBanKeyValue.put("f_requestid", taskField.getValue() == null ? null : (String) taskField.getValue());
            } else if (taskField.f_fieldname.equals("f_status")) {
                tuBanKeyValue.put("f_status", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals("f_lat")) {
                tuBanKeyValue.put("f_lat", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_lon")) {
                tuBanKeyValue.put("f_lon", String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_ismycreate")) {
                // String.valueOf turns a null value into the text "null", so this key is never
                // null when the field exists. The same holds for f_lon.
                tuBanKeyValue.put("f_ismycreate", String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_tbbh")) {
                tuBanKeyValue.put("f_tbbh", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_qlr")) {
                tuBanKeyValue.put("f_qlr", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_sfydjzl")) {
                tuBanKeyValue.put("f_sfydjzl", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));

            } else if (taskField.f_fieldname.equals("f_zdwz")) {
                tuBanKeyValue.put("f_zdwz", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }  else if (taskField.f_fieldname.equals("f_djid")) {
                tuBanKeyValue.put("f_djid", taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (taskField.f_fieldname.equals(F_SPLITEDID)) {
                tuBanKeyValue.put(F_SPLITEDID, taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            }
        }
        // Offline, media come from the task database by f_galleryid matching the tuban's f_id.
        // Online preview uses onlineMedias, which may be null or empty.
        medias.clear();
        if (!mIsOnlinePreview) {
            List<Media> mediasDetailDaily = dataManager.selectMedias("f_galleryid = ?",
                    new String[]{tuBanKeyValue.get("f_id")}, null, null, error);
            medias.addAll(mediasDetailDaily);
        } else {
            if(CollectionUtil.isNotEmpty(onlineMedias)) {
                medias.addAll(onlineMedias);
            }
        }
        //根据地块信息填写数据
        showLayout();

        //刷新tab布局
        groupHelper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(dbPath, taskInfo.f_tablename);
        List<TabTaskInfo> tabTaskInfos = groupHelper.getTabInfos();
        initTabInfos(tabTaskInfos);
        if (!tabFragments.isEmpty()) {
            FragmentTransaction oldTx = supportFragmentManager.beginTransaction();
            for (ConfigTaskTab3Fragment oldFragment : tabFragments.values()) {
                if (oldFragment.isAdded()) {
                    oldTx.remove(oldFragment);
                }
            }
            oldTx.commit();
        }
        tabFragments.clear();
        if (CollectionUtil.isNotEmpty(tabTaskInfos)) {
            for (int i = 0; i < tabTaskInfos.size(); i++) {
                TabTaskInfo tab = tabTaskInfos.get(i);
                final ConfigTaskTab3Fragment fragment = new ConfigTaskTab3Fragment(dbPath, this.taskInfo, tab, layerObject, needIniteMedia, scrollLayout, mIsOnlinePreview);
                fragment.setConfigClickListener(new ConfigTaskTab3Fragment.ConfigClickListener() {
                    @Override
                    public void onValueChange(TaskField taskField) {
                        initMediaConfigWhenFieldChange(taskField);
                    }
                });
                // Tabs are keyed by name, so a duplicate tab name replaces the earlier fragment.
                tabFragments.put(tab.tabName, fragment);
                // Only the first three tabs get a header view and a nameTabView entry. Any further
                // tabs still get a fragment in tabFragments but have no header.
                if (i == 0) {
                    nameTabView.put(tab.tabName,wjbsJbxxDetail);
                    tab1Tv.setText(tab.tabName);
                    wjbsJbxxDetail.setVisibility(View.VISIBLE);
                    tab2.setVisibility(View.GONE);
                    wySnapDetail.setVisibility(View.GONE);
                } else if (i == 1) {
                    nameTabView.put(tab.tabName,tab2);
                    tab2Tv.setText(tab.tabName);
                    tab2.setVisibility(View.VISIBLE);
                    wySnapDetail.setVisibility(View.GONE);
                }else if(i==2){
                    nameTabView.put(tab.tabName,wySnapDetail);
                    wyTitle.setText(tab.tabName);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
            }
        }

        //判断是否显示子地块信息
        isChild = !TextUtils.isEmpty(taskInfo.f_parentobjid);
        isParent = false;
        // Tasks with remark "gzlq" use the translucent focus-locate icon.
        if ("gzlq".equals(this.taskInfo.f_remark)){
            snapDetailIvFocus.setImageResource(R.mipmap.icon_focus_locate_translucent);
        }
        // The task decides between the vertical and horizontal photo layout.
        photoFragment = this.taskInfo.isMediaVerticalLayout() ?
                new ConfigTaskAutoUiGroupPhotoVerticalFragment(mApp, scrollLayout, this.taskInfo, configTaskTuban, dbPath, mIsOnlinePreview, onlineMedias) :
                new ConfigTaskAutoUiGroupPhotoFragment(mApp, scrollLayout, this.taskInfo, configTaskTuban, dbPath, mIsOnlinePreview, onlineMedias);

        FragmentTransaction tx = supportFragmentManager.beginTransaction();
        tx.add(R.id.frame, photoFragment);
        if (tabFragments.size() != 0) {
            Set<String> keySet = tabFragments.keySet();
            for (String key : keySet) {
                if (tabFragments.get(key).isAdded()) {
                    tx.remove(tabFragments.get(key));
                }
                tx.add(R.id.frame, tabFragments.get(key));
                tabFragments.get(key).setOnKeyBoardLister(this);
            }
        }
        tabChid.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(taskInfo.f_tableid)) {
            List<LownerConfigInfo> lowerConfigTaskByParentId = AllConfigTaskInfoHelper.getHelper().getLowerConfigTaskByParentId(taskInfo.f_tableid);
            if (!CollectionUtil.isEmpty(lowerConfigTaskByParentId)) {
                tabChid.setVisibility(View.VISIBLE);
                isParent = true;
                // A single lower task lends its own name to the tab; several share the generic
                // label.
                if (lowerConfigTaskByParentId.size()==1) {
                    tabChildTv.setText(lowerConfigTaskByParentId.get(0).configTaskName);
                } else {
                    tabChildTv.setText("地块信息");


                }
            }

        }
        // isParent must be settled above, because the child fragment receives its value at
        // construction.
        childTaskTubenFragment = new ConfigChildTaskTubenFragment(taskInfo, configTaskTuban,isParent);
        childTaskTubenFragment.setOnKeyBoardLister(this);
        childTaskTubenFragment.setOnChildTubanClickListener(new ConfigChildTaskTubenFragment.OnChildTubanClickListener() {
            @Override
            public void onTubanClick(ConfigTaskInfo childTaskInfo, ConfigTaskTuban childTuban) {

                // m_vdsPolygon starts as null, so it must be assigned before a child tuban can be
                // clicked. The child manager always opens the tuban as an existing, offline one
                // and reuses this child fragment.
                showChild = true;
                hiddenLayout();
                // This view is taken out of the container and the polygon and arrow markers are
                // cleared before the child layout is shown, so the two detail views are not both
                // on screen.
                mUiContainer.removeView(snapDetailLayout);
                m_vdsPolygon.clear();
                arrowMarkers.clear();
                playingVideoMaker = null;
               mUiMgr.getChildConfigTaskTubanNewDetailMgr().showLayout(childTaskInfo, childTuban, taskdbPath, false, false);
                mUiMgr.getChildConfigTaskTubanNewDetailMgr().setFragment(childTaskTubenFragment);
            }
        });

        tx.add(R.id.frame, childTaskTubenFragment);
        if(taskInfo.showScreenshotTab()) {
            tabScreenshot.setVisibility(View.VISIBLE);
            screenshotFragment = new ScreenshotFragment(scrollLayout, taskInfo.f_bizid, tuBanKeyValue.get("f_id"), dbPath, taskInfo.f_tablename, layerObject.getTaskFields());
            tx.add(R.id.frame, screenshotFragment);
        } else {
            tabScreenshot.setVisibility(View.GONE);
        }

        if(taskInfo.showCloudQueryTab()) {
            tabCloudServices.setVisibility(View.VISIBLE);
            cloudServicesTabFragment = new CloudServicesTabFragment(mContext, scrollLayout, tuBanKeyValue.get("f_requestid"));
            tx.add(R.id.frame, cloudServicesTabFragment);
        }else {
            tabCloudServices.setVisibility(View.GONE);
        }

        tx.commit();
        supportFragmentManager.executePendingTransactions();
        // An existing tuban with a photo detail opens on the photo page. A new one opens on the
        // first tab, whose title was set in the loop above.
        if (!isNewAdd && isShowPhotoSnapDetail()) {
            showPhotoFG(true);
        } else {
            showTabFragment(tab1Tv.getText().toString());
        }

        isNeedSave = true;

        // Change flags are reset before showLayerData so a fresh display starts unchanged.
        plotAreaChange = false;
        drawChange = false;
        showLayerData();

        resetCloudIcon();

        resetVideoIcon();

        refreshNavIcon();

        refreshDikuaiView();

        refreshDrawView();

        // Locating is the fallback only when focusing on the gallery shape fails, and it is
        // skipped for a newly added tuban.
        if (!focusAndZoomToGalleryShape() && !isNewAdd) {
            locate(false);
        }
        // The sync icon is hidden for a self-created tuban unless its status is 4 or 5. The
        // constant-first equals tolerates a null f_status or f_ismycreate.
        if("1".equals(tuBanKeyValue.get("f_ismycreate")) && (!String.valueOf(4).equals(tuBanKeyValue.get("f_status")))&& (!String.valueOf(5).equals(tuBanKeyValue.get("f_status")))){
            ivSync.setVisibility(View.GONE);
        }else{
            ivSync.setVisibility(View.VISIBLE);
        }

        // Tasks with remark "zjd" or "xsjb" hide task_2_task.
        if(this.taskInfo != null && ("zjd".equals(this.taskInfo.f_remark) || "xsjb".equals(this.taskInfo.f_remark))){
            task_2_task.setVisibility(View.GONE);
        }

        if(this.taskInfo != null && this.taskInfo.configWorkArea()){
            refreshAndChooseWorkArea();
        }

        //控制是否可编辑
        String businessCode = this.taskInfo.f_bizid;
        boolean inRange =  wpzfBizIdList.contains(businessCode);
        // Reset on every call so the flag never carries over from a previously shown tuban.
        wpzfIsInApproveOrSubmit = false;
        // Under approval (f_isapprove == 1), status 8 or 9 locks editing. f_status must be present
        // then, since equals is called on it directly. The cast requires frameLayout to be an
        // OnInterceptFramLayout.
        if(this.taskInfo.f_isapprove == 1 &&
                (tuBanKeyValue.get("f_status").equals(String.valueOf(8)) ||
                        tuBanKeyValue.get("f_status").equals(String.valueOf(9)))) {
            ((OnInterceptFramLayout) frameLayout).setIntercept(true);
            dikuaiImg.setEnabled(false);
            audioRecordBt.setEnabled(false);
            task_2_task.setEnabled(false);
            scrollLayout.needIntercepted=true;
            // For business ids in wpzfBizIdList, the frame and scroll layout stay interactive, but
            // the plot image, audio button and task_2_task stay disabled.
            if (inRange) {
                wpzfIsInApproveOrSubmit = true;
                ((OnInterceptFramLayout) frameLayout).setIntercept(false);
                scrollLayout.needIntercepted=false;
            }
        } else {
            ((OnInterceptFramLayout) frameLayout).setIntercept(false);
            dikuaiImg.setEnabled(true);
            audioRecordBt.setEnabled(true);
            task_2_task.setEnabled(true);
            scrollLayout.needIntercepted=false;
        }
        //控制审批记录入口是否显示
        if(this.taskInfo.f_isapprove == 1 &&
                tuBanKeyValue.get("f_status").equals(String.valueOf(7))){
            viewResetDetail.setVisibility(View.VISIBLE);
        } else {
            viewResetDetail.setVisibility(View.GONE);
        }
        //查看审批记录
        viewResetDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created once and reused on later clicks.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                }
                mProgressDialog.setTitle("数据获取中");
                mProgressDialog.show();

                // The record request runs off the UI thread; the dialog and the result are handled
                // back on the UI thread.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {

                        final List recordBeans = new ArrayList<>();
                        String fid = tuBanKeyValue.get("f_id");

                        // recordBeans is passed to getApproveRecord2 and then handed to the dialog
                        // on success. strErr carries the failure text for the toast.
                        final boolean getApprove = mApp.getSurveyLogic().getApproveRecord2(taskInfo.f_bizid, fid, recordBeans, strErr);

                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Guarded because the progress dialog may already be gone by the
                                // time the request returns.
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if (getApprove) {
                                    ApproveRecordDetailDialog dialog = new ApproveRecordDetailDialog(mContext, recordBeans);
                                    dialog.show();
                                    dialog.setWidth(0.9);
                                } else {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取详情失败：" + strErr.toString());
                                }
                            }
                        });

                    }
                });

            }
        });



    }

    public void showLayout(ConfigTaskInfo configTaskInfoTemp, ConfigTaskTuban configTaskTubanTemp,
                           String dbPath, boolean isShowBottoAction, boolean isOnline, List<Media> listMedias,
                           boolean canShare, String shareId, String userTarget, String chatMsgId) {
        // The share state is stored before delegating, so the inner showLayout already sees it.
        this.onlineMedias = listMedias;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canShare;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;

        showLayout(configTaskInfoTemp, configTaskTubanTemp, dbPath, isShowBottoAction, isOnline);
    }

    @Override
    public void showLayoutFromStack() {
        if (isParent && showChild) {
            showChild = false;
            showChildFG();
            showLayerData();
            // A View can have only one parent, so it is detached before being re-added; addView on
            // an attached view throws.
            if (null != snapDetailLayout) {
                //滑动视图还原
                if (snapDetailLayout.getParent() != null) {
                    ((ViewGroup) snapDetailLayout.getParent()).removeView(snapDetailLayout);
                }

                ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                mUiContainer.addView(snapDetailLayout, layoutParam);
            }
        }
        this.addLayout();
        // The offsets are reapplied because the scroll layout may have been changed by another
        // screen while this one was on the stack.
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }

        ((MainActivity) mContext).setMeasureVisible(View.GONE);
        ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
        ((MainActivity) mContext).hideSobotBtn();
    }

    public void showMediaLayer(Media media) {
        // Any marker already drawn for this media id is removed first, so calling this again for
        // the same media replaces its marker instead of stacking a second one.
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            m_vdsPolygon.remove(arrowMarkers.get(media.getId()));
            arrowMarkers.remove(media.getId());
        }

        Billboard marker = null;
        // Only non-attachment photos that have an azimuth get a direction arrow.
        if (media.getType() == Media.TYPE_PHOTO && !TextUtils.isEmpty(media.getAzimuth()) && !media.isAttachments()) {

            double marker_lon = 0;
            double marker_lat = 0;
            String azimuth = "";
            // Each key in the modify info JSON overrides the stored value on its own and falls
            // back to the media field when absent. If the JSON cannot be parsed, all three stored
            // values are used.
            if (!TextUtils.isEmpty(media.getF_modify_info())) {
                try {
                    JSONObject modifyInfo = new JSONObject(media.getF_modify_info());
                    marker_lon = modifyInfo.optDouble("Longitude", media.getLon());
                    marker_lat = modifyInfo.optDouble("Latitude", media.getLat());
                    azimuth = modifyInfo.optString("PSJD", media.getAzimuth());
                } catch (JSONException e) {
                    e.printStackTrace();
                    marker_lon = media.getLon();
                    marker_lat = media.getLat();
                    azimuth = media.getAzimuth();
                }
            } else {
                marker_lon = media.getLon();
                marker_lat = media.getLat();
                azimuth = media.getAzimuth();
            }

            MapPos lonLat;
            if (mApp.is_gcj02) {
                // gps84ToGcj02 takes latitude first, while MapPos takes longitude first; swapping
                // either order puts the marker at the wrong place.
                lonLat = GCJ02Util.gps84ToGcj02(marker_lat, marker_lon);
            } else {
                lonLat = new MapPos(marker_lon, marker_lat);
            }
            if (lonLat != null) {
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                        getNomalMSB().buildStyle());
                // Turns the azimuth into the map's counter-clockwise rotation. For example,
                // azimuth 90 gives 270 and azimuth 0 gives 360 % 360 = 0. If the string does not
                // parse, StringUtil.getFloat is given 0 as the fallback.
                marker.setRotation((((float) (360.0 - (StringUtil.getFloat(azimuth, 0)))) % 360));
            }
        } else if (media.getType() == Media.TYPE_2DFLY) {
            // The literal string "null" is treated the same as a missing azimuth.
            if (!TextUtils.isEmpty(media.getAzimuth()) && !"null".equals(media.getAzimuth())) {
                MapPos lonLat;
                if (mApp.is_gcj02) {
                    lonLat = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                } else {
                    lonLat = new MapPos(media.getLon(), media.getLat());
                }

                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                        planeMSBNormalStyle);
                marker.setRotation((((float) (360.0 - (StringUtil.getFloat(media.getAzimuth(), 0)))) % 360));
            }
        } else if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
            JSONObject objectVR;
            VideoLocation videoLocation = null;
            // A missing required key (endtime, timeinterval, items, position, angel, or both
            // spellings of a coordinate) throws a JSONException. videoLocation then ends up null,
            // no marker is drawn and setVideoLocation is never called, so one bad item drops the
            // whole track.
            if (!TextUtils.isEmpty(media.getVideorecord())) {
                try {
                    objectVR = new JSONObject(media.getVideorecord());
                    videoLocation = new VideoLocation();
                    double starttime;
                    // Both the "starttime" and "startime" spellings are accepted.
                    if (objectVR.has("starttime")) {
                        starttime = objectVR.getDouble("starttime");
                    } else {
                        starttime = objectVR.getDouble("startime");
                    }
                    videoLocation.starttime = starttime;
                    videoLocation.endtime = objectVR.getDouble("endtime");
                    videoLocation.timeinterval = objectVR.getInt("timeinterval");

                    JSONArray itemArray = objectVR.getJSONArray("items");
                    videoLocation.itemsList = new ArrayList<VideoLocation.Item>();
                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject tmp = (JSONObject) itemArray.get(i);
                        VideoLocation.Item tmpVL = videoLocation.new Item();
                        tmpVL.position = tmp.getInt("position");
                        // Coordinates may come as x/y or as lon/lat; x and y win when both are
                        // present.
                        if (tmp.has("x")) {
                            tmpVL.x = tmp.getDouble("x");
                        } else {
                            tmpVL.x = tmp.getDouble("lon");

                        }

                        if (tmp.has("y")) {
                            tmpVL.y = tmp.getDouble("y");
                        } else {
                            tmpVL.y = tmp.getDouble("lat");

                        }
                        tmpVL.angel = tmp.getDouble("angel");
                        // altitude and yuntai are optional and keep the Item defaults when absent.
                        if (tmp.has("altitude")) {
                            tmpVL.altitude = tmp.getDouble("altitude");
                        }
                        if (tmp.has("yuntai")) {
                            tmpVL.yuntai = tmp.getDouble("yuntai");
                        }

                        videoLocation.itemsList.add(tmpVL);
                    }
                    media.setVideoLocation(videoLocation);
                } catch (JSONException e) {
                    e.printStackTrace();
                    videoLocation = null;
                }
            }
            // The marker for a video sits at the first track item and is rotated by that item's
            // angel.
            if (videoLocation != null && videoLocation.itemsList != null
                    && videoLocation.itemsList.size() > 0) {
                MapPos lonLat;
                if (mApp.is_gcj02) {
                    lonLat = GCJ02Util.gps84ToGcj02(
                            videoLocation.itemsList.get(0).y,
                            videoLocation.itemsList.get(0).x);
                } else {
                    lonLat = new MapPos(videoLocation.itemsList.get(0).x,
                            videoLocation.itemsList.get(0).y);
                }

                // Type 7 uses the shared plane style, and type 2 uses a freshly built normal arrow
                // style.
                if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                            planeMSBNormalStyle);
                } else {
                    marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                            getNomalMSB().buildStyle());
                }
                marker.setRotation(((float) (360.0 - videoLocation.itemsList
                        .get(0).angel)) % 360);
            }
        }

        if (marker != null) {
            m_vdsPolygon.add(marker);
            // The cast holds because every branch above only ever assigns a Marker.
            arrowMarkers.put(media.getId(), (Marker) marker);
        }

        // Only types 1, 2, 5 and 7 are kept in medias. Entries are matched by id and every match is
        // replaced in place; unmatched media are appended.
        if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_PLANE_VEDIO) {
            boolean found = false;
            for (int i = 0; i < medias.size(); i++) {
                Media m = medias.get(i);
                if (media.getId().equals(m.getId())) {
                    medias.set(i, media);
                    found = true;
                }
            }
            if (!found) {
                medias.add(media);
            }
        }
    }

    public void showParentTuBan(ConfigTaskTuban tuban, boolean canResetPhoto) {
        if (tuban == null) {
            return;
        }
        mParent = tuban;
        // Only a non-null tuban replaces mParent.
    }

    /**
     * 显示照片页签，隐藏其他 Fragment
     **/
    public void showPhotoFG(boolean needShare) {
        // All fragments are hidden and the photo fragment shown in a single transaction, so no two
        // tab pages are visible together.
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        for (Fragment f : supportFragmentManager.getFragments()) {

            transaction.hide(f);
        }
        transaction.show(photoFragment).commit();
        /**选中属性统统设置为false 然后mark为true**/
        {
            photoSnapDetail.setSelected(true);

            wySnapDetail.setSelected(false);

            wjbsJbxxDetail.setSelected(false);

            tab2.setSelected(false);

            tabChid.setSelected(false);

            tabScreenshot.setSelected(false);

            tabCloudServices.setSelected(false);
        }

        // Bottom buttons are only adjusted while the panel is not exited. Online preview takes
        // precedence over the cancel-share state, and when neither applies both share buttons are
        // hidden.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {

            if (mIsOnlinePreview) {
                //在线预览
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                splitView.setVisibility(View.GONE);
                view_draw.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    //取消分享
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    splitView.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    //不在线预览
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    splitView.setVisibility(View.GONE);
                    view_draw.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    public void snapBackBtnClick() {
        backBtnClick();
    }

    public void updateVideoMSEL(String id, int index) {
        for (Media media : medias) {
            if (id.equals(media.getId())) {
                // 隐藏之前的标注
                for (String key : arrowMarkers.keySet()) {
                    arrowMarkers.get(key).setVisible(false);
                }

                int newIndex = index;
                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }

                if (playingPolygon != null) {
                    m_vdsPolygon.remove(playingPolygon);
                    playingPolygon = null;
                }

                if (media.getVideoLocation() != null && media.getVideoLocation().itemsList != null
                        && media.getVideoLocation().itemsList.size() > 0) {

                    // An index past the end of the track draws nothing, but the previous playing
                    // marker and polygon have already been removed and all arrow markers hidden.
                    if (newIndex < media.getVideoLocation().itemsList.size()) {
                        MapPos lonLat;
                        if (mApp.is_gcj02) {
                            lonLat = GCJ02Util.gps84ToGcj02(
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).y,
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).x);
                        } else {
                            lonLat = new MapPos(media.getVideoLocation().itemsList.get(newIndex).x,
                                    media.getVideoLocation().itemsList.get(newIndex).y);
                        }

                        if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                            double angel = media.getVideoLocation().itemsList
                                    .get(newIndex).angel;
                            // The polygon needs a non-negative heading, for example -45 becomes
                            // 315. The marker below still rotates by the raw angel, which the
                            // modulo handles.
                            if (media.getVideoLocation().itemsList.get(newIndex).angel < 0) {
                                angel += 360;
                            }
                            MapPosVectorVector pos = new MapPosVectorVector();

                            PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                            polygonStyleBuilder.setColor(new Color(872349696));
                            LineStyleBuilder lsb = new LineStyleBuilder();
                            lsb.setColor(new Color(-16776961));
                            lsb.setWidth(2);
                            polygonStyleBuilder.setLineStyle(lsb
                                    .buildStyle());

                            // The range polygon is built from the raw x/y track values, not the
                            // GCJ-02 converted lonLat used for the marker.
                            playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj,
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).altitude,
                                    angel,
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).yuntai, 77,
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).x,
                                    media.getVideoLocation().itemsList
                                            .get(newIndex).y,
                                    polygonStyleBuilder.buildStyle());
                            m_vdsPolygon.add(playingPolygon);

                            playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                                    getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                        } else {
                            playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, lonLat),
                                    getSelMSB().buildStyle());
                        }

                        playingVideoMaker.setRotation(((float) (360.0 - media
                                .getVideoLocation().itemsList.get(newIndex).angel)) % 360);
                        m_vdsPolygon.add(playingVideoMaker);
                    }
                }
                // Only the first media with a matching id is handled.
                break;
            }
        }
    }

    class CloudResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast is ignored until a tuban is shown, when no ids are given, or when the
            // tuban has no f_requestid.
            if (null != intent && null != configTaskTuban) {
                ArrayList<String> ids = intent
                        .getStringArrayListExtra("ids");
                if (CollectionUtil.isEmpty(ids)) return;
                if (!TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                    CloudServiceRoot mRoot = new CloudServiceRoot();
                    mRoot.setRequestId(tuBanKeyValue.get("f_requestid"));
                    // 查找任务对应的requestId
                    boolean isFind = CloudDbManager.getInstance(mContext)
                            .getRootCloudQueryFromDbByRequestId(mRoot,
                                    strErr);

                    if (isFind) {
                        if (CollectionUtil.isNotEmpty(mRoot.getCloudServices())) {
                            // The inner break only leaves the id loop, so resetCloudIcon runs once
                            // for each matching cloud service, not once overall.
                            for (CloudService item : mRoot.getCloudServices()) {
                                for (String id : ids
                                ) {
                                    if (item.id.equals(id)) {
                                        resetCloudIcon();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
