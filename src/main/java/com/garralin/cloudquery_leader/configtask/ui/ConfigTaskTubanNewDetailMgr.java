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
import java.util.Map;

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
    ConfigTaskInfo taskInfo;
    private GeoPoint lastLoca;
    private ScrollLayout scrollLayout;
    private RelativeLayout snapDetailWidgets;
    private ViewGroup snapDetailLayout;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private LinearLayout locationPhotoReal;
    private LinearLayout backPhotoReal;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView btnNewestImage;
    ProgressDialog mProgressDialog;
    private TextView wyTitle;
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private ImageView backSnapDetail;
    private View view_draw;
    private View view_move;
    private View view_bg;
    private View splitView;
    private View dikuaiImg;
    private ImageView ivDikuai;
    private TextView tvDikuai;
    private View divider_base;
    private TextView tv_draw;
    private ConfigTaskTuban mParent;
    private TextView tv_syn_cancel;
    private TextView tv_syn_confirm;
    ConfigTaskTuban configTaskTuban;
    private ImageView iv_syn_task_base;
    private View view_task_base;
    private ImageView iv_syn_media;
    private View popView;
    LocalVectorDataSource m_vdsPolygon = null;
    private VectorLayer m_layerPolygon = null;
    /**
     * Hashtable is synchronized and accepts neither null keys nor null markers.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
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
    private ImageView iv_syn_task_out;
    private boolean drawChange;
    private ImageView ivSync;
    private LinearLayout task_detail_video_ll;
    private ImageView task_detail_video_iv;
    private TextView task_detail_video_tv;
    private LinearLayout task_2_task;
    private View viewSave;
    private boolean plotAreaChange;
    private boolean isNeedSave;
    private Polygon playingPolygon;
    private LinearLayout tab2;
    private AudioRecordButton audioRecordBt;
    private LinearLayout bottomAction;
    private LinearLayout bottomActionLayout;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private TextView tab1Tv;
    private LinearLayout tabChid;
    private TextView tabChildTv;
    private LinearLayout tabScreenshot;
    private TextView tabScreenshotTv;
    private LinearLayout tabCloudServices;
    private TextView tab2Tv;
    private Marker playingVideoMaker;
    private FrameLayout frameLayout;
    private MyLocationOverlay myLocationOverlay;
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private boolean isDrawShap = false;
    private boolean isChild;
    private boolean isParent;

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
    private boolean isSubmitApprove;
    private ConfigTaskGroupHelper groupHelper;

    private ScreenshotFragment screenshotFragment;


    /**
     * These run during field initialization, after the BaseUIMgr constructor and before this
     * class's constructor body. The style builders can only rely on state the superclass has
     * already set up. Each style is built once per manager.
     */
    MarkerStyle selMSBStyle = getSelMSB().buildStyle();
    MarkerStyle nomalMSBStyle = getNomalMSB().buildStyle();
    MarkerStyle planeMSBNormalStyle = getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle();


    private BasePhotoFragment photoFragment;

    private GalleryDelReceiver mGalleryDelReceiver;
    private boolean mIsDeleted = false;
    private boolean mIsOnlinePreview;
    private List<Media> onlineMedias;
    private String mChatMsgId;
    private StringBuffer strErr = new StringBuffer();
    private LogoffDialog attachementMoveDialog = null;
    Map<String, String> tuBanKeyValue = new HashMap<>();
    private Map<String, View> nameTabView = new HashMap<>();//tab的名字  tab的View
    /**
     * Both default to an empty name rather than null, which keeps the Hashtable lookups valid
     * before any tab is registered.
     */
    private String showAudioTabName = "";
    private String showWktTabName = "";
    private String mUserTarget;
    private String mShareId;
    private boolean mCanCancel;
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
    private int disTOP;
    private int disRIGHT;
    private int disBOTTOM;
    private int roateRIGHT;
    private int roateLEFT;
    private int maxOffset;
    private int minOffset;
    private int exitOffset;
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
}
