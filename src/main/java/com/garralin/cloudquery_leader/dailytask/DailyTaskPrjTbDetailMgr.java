/*
 * Drives the detail screen for one task gallery and its project (taskPrj). It builds a
 * bottom-sheet layout over the shared map, picks the photo, situation and basic-information
 * fragments by the project's runtime type, draws shapes and media markers into one vector layer,
 * and saves edits through GalleryDbManager. The full showLayout is the entry point; addLayout must
 * run initUI before any view field is used. Network work (cloud queries, upload, sync, region
 * lookup) runs on worker threads or Rx schedulers and returns through mHandler or runOnUiThread,
 * which write the database and call refreshListDatas. backBtnClick saves changed data before
 * viewBack tears the screen down.
 */
package com.garralin.cloudquery_leader.dailytask;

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

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.FlyResult;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.projections.Projection;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.dailytask.bean.ResetDetail;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.ResetDetailDialog;
import java.io.File;
import java.util.Locale;
import java.util.UUID;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.dailytask.fragment.DCZFWyxxFragment;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.mobile.core.MapPos;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.fragment.app.FragmentTransaction;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import java.util.concurrent.atomic.AtomicInteger;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.math.BigDecimal;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.video.bean.VideoInfo;
import com.garralin.cloudquery_leader.video.db.VideoDbManager;
import android.app.Activity;
import android.view.Display;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.vividsolutions.jts.io.WKBReader;
import android.text.Html;
import android.view.Gravity;
import com.garralin.cloudquery_leader.dailytask.fragment.OverseeRealPhotoFragment;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import java.text.DecimalFormat;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.dailytask.fragment.DCZFJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.WjbsExternalSituationFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.WjbsJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XCJGJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XCJGWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XFJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.XFWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.YBYWWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.emptyfrag.EmptyJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import java.text.NumberFormat;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import java.util.Iterator;
import org.json.JSONArray;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Holds one gallery and its project at a time, together with the secondary TaskLzgdTb or
 * TaskJflzFw records for bizId "-7" and "7". Every map redraw goes through m_vdsPolygon and
 * arrowMarkers, which are always cleared together. Many methods share the two error buffers strErr
 * and error and the two progress dialogs, so each caller sets its own title or message before
 * showing one.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister
{
    private boolean isNewAdd = false; // 界面是否是 新增
    private boolean isNeedSave = false; // 详情界面数据是否需要保存
    /**
     * Set when a sub-record (zone or house) was saved, drawn or had its photos changed in a
     * sub-panel, and by getWebJflzFw. backBtnClick counts it as a change, so the main record is
     * saved even when no fragment reports one. It is cleared at the end of the full showLayout and
     * in destroyLayout.
     */
    private boolean isLzgdFwChange = false;
    /**
     * Set by the three-argument refreshLayerDatas after a drawn shape has been applied to the main
     * gallery. backBtnClick and beforeSnapToTaskSave count it as a change. The full showLayout
     * resets it to false, so each opening starts clean.
     */
    private boolean plotAreaChange = false;
    /**
     * When true, the full showLayout switches to the situation fragment after the first fragment
     * is shown, and the flag is also passed to XFWyxxFragment.
     */
    private boolean isWjbsBackXf = false;
    /**
     * Set by refreshLayerDatas when a sub-record's shape was drawn. hideJflzFzFG, hideLzgdFzFG and
     * getWebJflzFw then save the sub-record even when its fragment reports no field change. Both
     * hide methods clear it when the panel closes.
     */
    private boolean isDrawZd = false;
    /**
     * Share id passed to showLayout. The bottom save-share button hands it to saveShareTask and
     * the cancel-share button to cancelMyShareTask. Both methods stop with a toast when it is
     * empty.
     */
    private String mShareId = null;
    /**
     * Chat message id passed to showLayout. saveShareTask uses its chat type to pick the group or
     * personal accept call, and afterSaveGallery and afterCancelShareGallery update that message
     * and broadcast it.
     */
    private String mChatMsgId = null;
    private String mUserTarget = null;

    /**
     * Secondary zones of a bizId "-7" project, filled in the full showLayout by
     * getLzgdTbsNotMainByPrjIdFromDb. The same list object is passed to LZGDWyxxFragment. Entries
     * are added by refreshLayerDatas for new zones and removed by hideLzgdFzFG on delete. The sffz
     * and mpjg listeners clear it after deleting every zone from the database.
     */
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    /**
     * Secondary houses of a bizId "7" project, filled by getJflzFwsNotMainByPrjIdFromDb and passed
     * to JFLZWyxxFragment. refreshLayerDatas inserts new houses at the head. hideJflzFzFG removes
     * a house only after its database delete succeeds, and getWebJflzFw clears the list when the
     * downloaded project no longer has mpjg 1 and sffz 1.
     */
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();

    //记录下上一次定位的位置，用于判断是否回到我的位置
    private GeoPoint lastLoca;
    private List<FlyResult> flyResults = new ArrayList<>();
    /**
     * Shared error buffer that many database and network calls append to, from both worker threads
     * and the UI thread. This class never clears it itself. It is shown in toasts and logs after
     * failures.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Receives the cloud copy of a bizId "6" record in getCloudTaskInfo. Its before/after
     * description and date fields are copied onto gallery only when at least one of them is
     * non-empty.
     */
    private TaskDczfTb taskDczfTb;
    //任务项目实体
    private TaskPrj taskPrj;
    //地块
    private TaskLzgdTb taskLzgdTb;
    /**
     * Set from the p and tb arguments of the full showLayout. When both this and taskXfjbTb are
     * non-null, viewBack reopens this screen for that project and record after leaving the current
     * one.
     */
    private TaskXfjbPrj taskXfjbPrj;
    private TaskXfjbTb taskXfjbTb;
    /**
     * Zone currently shown in the sub-panel. It is set by showLzgdFzFG(TaskLzgdTb), by the
     * add-zone button, or by the three-argument showLayout before the full one runs, in which case
     * the panel opens at the end of setup. destroyLayout clears it.
     */
    private TaskLzgdTb showLzgdTb;
    /**
     * House currently shown in the sub-panel, set like showLzgdTb. While the panel is open,
     * showLayerData draws only this house's media and the reset-detail button fetches this house's
     * reject record.
     */
    private TaskJflzFw showJflzFw;
    /**
     * New house created by the add button for bizId "7". refreshLayerDatas gives it the drawn
     * shape and area, and inserts it at the head of jflzFwList when no list entry has its id yet.
     */
    private TaskJflzFw taskJflzFw;

    /**
     * Vector layer on the shared map view that displays m_vdsPolygon. initLayer removes the
     * previous layer before adding a new one, so only one such layer from this screen is on the
     * map.
     */
    private VectorLayer m_layerPolygon = null;
    private MyLocationOverlay myLocationOverlay;
    /**
     * Marker for the current frame of a playing video, drawn by updateVideoMSEL. It is removed
     * before a new one is drawn, by setArrowMSEL, and by the photo back button.
     */
    private Marker playingVideoMaker;

    /**
     * Created by uploadData for each upload. mHandler cases 11 to 13 update its progress and
     * dismiss it.
     */
    private UploadDialog uploadDialog = null;
    /**
     * Shared progress dialog, created lazily by whichever method needs it first (with different
     * factories), so every user sets the title or message again before show().
     */
    private ProgressDialog mProgressDialog;

    private BaseJbxxFragment jbxxFragment; //基本信息和附件信息
    private BasePhotoFragment photoFragment; //照片信息
    private BaseWithAudioFragment situationFragment; //详情填报信息
    /**
     * Sub-panel fragment for one TaskJflzFw. For projects whose bizId is not "7" the full
     * showLayout still adds an empty JFLZWyxxFzFragment, so the hide(jflzWyxxFzFragment) calls in
     * the show methods always have an added fragment to hide.
     */
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    /**
     * Created in the full showLayout only for TaskLzgdPrj projects; showLzgdFzFG adds it to the
     * frame on first use.
     */
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;

    private GpsUtils.OnSatelliteListener mOnSatelliteListener; // 卫星定位监听器

    //图斑实体
    private Gallery gallery;
    /**
     * Media of the current gallery: the gallery's online list in preview, otherwise rows loaded
     * from the local database. showMediaLayer inserts drawn media or replaces the entry with the
     * same id, and setArrowMSEL and updateVideoMSEL look media up here by id.
     */
    private List<Media> medias = new ArrayList<>();

    private static final int REQUEST_ADV_CLOUD_NEW = 2;
    private static final int REQUEST_GALLERY_SAVE = 3;

    /**
     * Camera view-range polygon drawn for the selected 2D-fly photo or live-video frame. Only one
     * exists at a time; it is removed before the next is drawn.
     */
    private Polygon playingPolygon = null;

    /**
     * Cloud query items built by sendNewCloudQuery from the app's cloud node list. The worker loop
     * and the success callback both read this field rather than a local copy.
     */
    private List<CloudService> cloudServices;

    /**
     * Registered in showLayout for "new.cloud.result" broadcasts and unregistered in destroyLayout
     * or removeLayout. The null checks keep registration to one receiver at a time.
     */
    private CloudResultReciver cloudResultReciver;
    /**
     * Outcome of the video request. The worker in sendVideo writes it and the UI runnable posted
     * afterwards reads it.
     */
    private boolean m_bVideoResult = false;

    // 相册删除广播：当前图斑被删除时打标记
    class GalleryDelReceiver extends BroadcastReceiver
    {
        /**
         * Registered for "task.change" in showLayout. Only an intent whose "isAdd" extra is false
         * and whose "taskIds" list contains this gallery's id sets mIsDeleted. A missing "isAdd"
         * extra defaults to true, so the "task.change" broadcasts this class sends itself are
         * ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd",true);
            if(!isAdd){
                List<String> list = intent.getStringArrayListExtra("taskIds");
                if(list!=null  && gallery != null && gallery.getId() != null){
                    if (list.contains(gallery.getId())){
                        mIsDeleted = true;
                    }
                }

            }
        }
    }

    /**
     * When set, backBtnClick and beforeSnapToTaskSave skip saving, so a gallery deleted on another
     * screen is not written back. destroyLayout and removeLayout clear it.
     */
    private boolean mIsDeleted = false;
    private GalleryDelReceiver mGalleryDelReceiver;

    /**
     * When true, the show methods put the cancel-share button in place of the bottom actions and
     * the draw button.
     */
    private boolean mCanCancel;//是否可以撤销

    /**
     * Preview of a shared gallery that is not stored locally. Media come from the gallery's online
     * list, sync, delete and save actions are hidden, the save-share button is shown, and cloud
     * queries are refused.
     */
    private boolean mIsOnlinePreview;
    /**
     * Data source behind m_layerPolygon. Every draw method adds to it, and showLayerData and
     * refreshLayerDatas clear it first, so a redraw always starts from an empty layer.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Media id to the marker drawn for it in m_vdsPolygon. It is cleared together with the data
     * source so no entry points at a removed marker.
     */
    private Hashtable<String,Marker> arrowMarkers= new Hashtable<>();
    /**
     * Second shared error buffer, used mostly by save and cloud calls. Like strErr it is never
     * cleared here.
     */
    private StringBuffer error = new StringBuffer();
    private boolean isDrawShap = false;
    /**
     * Bottom-sheet maximum offset in pixels, set in initUI to half the real screen height plus 54
     * dp. moveToCenter and zoomToCenter also use it to find the top of the open sheet.
     */
    private int maxOffset;
    private int minOffset;

    private PopupWindow synPopupWindow; // 同步菜单弹窗
    private View popView; // 同步菜单弹窗View
    private View iv_close_reset_detail;
    private View iv_layer_style;
    private View view_reset_detail;
    private FrameLayout frame;
    private View view_audio;
    private View view_bg;
    private View view_fg_fz;
    private View view_fg_detail;
    private View view_add_zd;
    private View view_draw_zd, view_fz_back, view_fz_del;
    private TextView tv_wy_name;
    private View view_fz_top;
    private View view_fz_title;
    private TextView tv_fz_title;
    private TextView tv_fz_sxxx, tv_fz_sdzp;
    private View dikuaiImg;
    private TextView tvDikuai;


    private LinearLayout bottomAction;//底部按钮
    private Button bottomSaveShareBtn;     //底部保存按钮
    private Button bottomCancelShareBtn;     //底部撤销按钮
    private ScrollLayout scrollLayout; //bottomsheet
    private LinearLayout photoSnapDetail; //详情层
    private LinearLayout wySnapDetail;
    private LinearLayout wjbsJbxxDetail;
    private ViewGroup snapDetailLayout;
    private RelativeLayout snapDetailWidgets;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvArchive;
    //底部功能
    private ImageView snapDetailIvLocate; //定位图标
    private ImageView snapDetailIvNav;//导航图标
    private ImageView snapDetailIvCloud;//上传图标
    //语音
    private AudioRecordButton audioRecordBt;
    private LinearLayout backPhotoReal;//返回附件实地核实
    private LinearLayout savePhotoReal;//保存附件实地核实
    private LinearLayout delPhotoReal;//删除附件实地核实

	//判断是否显示基本信息View
	private boolean isShowJbxxFG;
    /**
     * Set true while a zone or house sub-panel is shown and false when it closes.
     */
    private boolean isShowLzgdFzFG;
    /**
     * Records which fragment is shown, so showBaord can restore the matching bottom buttons after
     * the keyboard closes.
     */
    private boolean isShowSituatFG;

    private ImageView backSnapDetail;
    /**
     * Collapsed sheet height, 104 dp, set in initUI and re-applied when the layout height changes
     * or the screen returns from the stack.
     */
    private int exitOffset;
    private ImageView iv_syn_task;
    private ImageView iv_syn_media;
    private TextView tv_syn_confirm;
    private TextView tv_syn_cancel;
    private ImageView iv_satellite;
    private TextView tv_satellite;

    /**
     * Second progress dialog, used while saving a recording, for the basic-info sync and for the
     * name lookup after a shape is drawn.
     */
    ProgressDialog mProgress;
    /**
     * Result flag written on worker threads by newAddAdvCloudInfo and sendNewCloudQuery. mHandler
     * case 2 reads it after the worker posts its message.
     */
    private boolean m_bResult = false;
    // 土地预审
    private LinearLayout task_detail_video_ll;
    private TextView task_detail_video_tv;

    private ImageView task_detail_video_iv;
    private LinearLayout bottomActionLayout;
    private ImageView ivSync;
    /**
     * Set by setSnapSaveBtVisiable to the inverse of its argument. The scroll listener shows
     * bottomActionLayout only while this is true and the photo fragment is visible.
     */
    private boolean showBottomAction = false;


    /**
     * Reacts when the bottom sheet settles. The widgets above the sheet hide only in CLOSED. In
     * EXIT every bottom button is hidden; in other states the buttons for the visible fragment and
     * mode come back. refreshWidgetLoc then moves the widgets, and the last two checks override
     * the branches before them.
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener()
    {
        @Override
        public void onScrollProgressChanged(float progress)
        {

        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus)
        {
            if (currentStatus == ScrollLayout.Status.CLOSED)
            {
                if (snapDetailWidgets != null)
                {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            }
            else
            {

                if (snapDetailWidgets != null)
                {
                    snapDetailWidgets.setVisibility(View.VISIBLE);
                }
            }
            // EXIT collapses the sheet to its smallest height, so every bottom button is hidden
            // whichever fragment is visible.
            if (currentStatus.equals(ScrollLayout.Status.EXIT))
            {
                if (!mIsOnlinePreview)
                {
                    if (bottomAction != null && bottomAction.getVisibility() == View.VISIBLE)
                    {
                        bottomAction.setVisibility(View.GONE);
                    }
                    if (dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE){
                        dikuaiImg.setVisibility(View.GONE);
                    }
                }

                if (mIsOnlinePreview && bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE)
                {
                    bottomSaveShareBtn.setVisibility(View.GONE);

                }

                if (mCanCancel && bottomCancelShareBtn !=null && bottomCancelShareBtn.getVisibility() == View.VISIBLE){
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }


                bottomActionLayout.setVisibility(View.GONE);

            }
            else
            {
                // The bottom actions return for the situation fragment only outside preview and
                // cancel-share mode.
                if (situationFragment != null && situationFragment.isVisible() && !mIsOnlinePreview && !mCanCancel)
                {
                    if(bottomAction.getVisibility() == View.GONE)
                    {
                        bottomAction.setVisibility(View.VISIBLE);
                    }
                }

                if (jbxxFragment != null && jbxxFragment.isVisible()){
                    if (taskPrj != null){
                        // For Lzgd and Jflz projects dikuaiImg stays hidden unless sffz is 2. Any
                        // other project type shows it when not previewing or sharing.
                        if ((taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz() != 2)
                                || (taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz() != 2)){
                            dikuaiImg.setVisibility(View.GONE);
                        } else {
                            if (!mIsOnlinePreview && !mCanCancel){
                                if (dikuaiImg.getVisibility() == View.GONE){
                                    dikuaiImg.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE)
                {
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }

                if(mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE)
                {
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }

                // bottomActionLayout returns only on the photo fragment, outside both share modes,
                // and only after setSnapSaveBtVisiable(false) set showBottomAction.
                if (!isShowSituatFG && !isShowJbxxFG && photoFragment != null && photoFragment.isVisible() &&
                        showBottomAction && !mCanCancel && !mIsOnlinePreview){
                    bottomActionLayout.setVisibility(View.VISIBLE);
                }
            }

            // Widgets are repositioned for the new state and the photo fragment is told about the
            // scroll before the final overrides.
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null)
            {
                photoFragment.onScrollChange();
            }

            // These two checks run last so they win over the branches above: the basic fragment
            // never keeps bottomAction and the situation fragment never keeps dikuaiImg.
            if (jbxxFragment != null && jbxxFragment.isVisible()){
                bottomAction.setVisibility(View.GONE);
            }

            if (situationFragment != null && situationFragment.isVisible()){
                dikuaiImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onChildScroll(int top)
        {

        }
    };

    /**
     * Running total of expected query time, increased by newAddAdvCloudInfo from
     * CloudUtil.getQueryTime units. This class never resets it.
     */
    private int mNeedQueryTime = 0;

    /**
     * Out-buffer passed to addNewCloudQuery for each item in sendNewCloudQuery; read afterwards as
     * that item's region code and used for the county-name lookup.
     */
    private StringBuffer strCloudAreaCode = new StringBuffer();

    /**
     * Out-buffer passed alongside strCloudAreaCode; read afterwards as the item's location name.
     */
    private StringBuffer strLocationName = new StringBuffer();

    /**
     * Map projection from MainActivity, set in the constructor. initLayer and every coordinate
     * conversion need it.
     */
    private Projection m_proj;

    private GpsUtils mGpsUtils;

    /**
     * Field initialisers run after the BaseUIMgr constructor, so mContext is already set here; the
     * constructor assigns the same manager again.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    /**
     * Receives results on the main thread. Case 2 comes from newAddAdvCloudInfo's worker. mHandler
     * is also handed to UptmpDbManager.uploadGallery, and cases 11, 12 and 13 handle upload
     * success, failure with the message text in obj, and progress in arg1 and arg2.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //添加云查询（云查询表和云图斑表）
                case 2:
                    // Case 2: the follow-up query built in newAddAdvCloudInfo has finished;
                    // msg.obj is that CloudService. On success the query is stored with state 0,
                    // its id becomes the gallery's VIP cloud id, and the gallery is re-saved with
                    // the insert method for its runtime type.
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        CloudService cloudService = (CloudService) msg.obj;
                        cloudService.state = 0;

                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error)) {
                            ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + error);
                        }
                        if(gallery != null){
                            gallery.setVipCloudId(cloudService.id);
                            boolean boo = true;
                            if(gallery instanceof TaskXcJgTb){
                                // A TaskXcJgTb is saved as Rcxc for bizId "3" or Xmjg for "4"; any
                                // other bizId counts as a failed save and shows the error toast.
                                if(taskPrj.getBizId().equals("3")){
                                    if (!GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb)gallery, error)) {
                                        boo = false;
                                    }
                                }else  if(taskPrj.getBizId().equals("4")){
                                    if (!GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb)gallery, error)) {
                                        boo = false;
                                    }
                                }else{
                                    boo = false;
                                }
                            }else if(gallery instanceof TaskWjbsTb){
                                if (!GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb)gallery, error)) {
                                    boo = false;
                                }
                            }else if(gallery instanceof TaskXfjbTb){
                                if (!GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb)gallery, error)) {
                                    boo = false;
                                }
                            }else if(gallery instanceof TaskDczfTb){
                                if (!GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb)gallery, true, error)) {
                                    boo = false;
                                }
                            }else if(gallery instanceof TaskLzgdTb){
                                if (!GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb)gallery, true, error)) {
                                    boo = false;
                                }
                            }else if(gallery instanceof TaskJflzFw){
                                if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw)gallery, true, error)) {
                                    boo = false;
                                }
                            }else {
                                if (!GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, error)) {
                                    boo = false;
                                }
                            }

                            if (boo) {
                                // A gallery in task state 2 is moved back with
                                // changeTaskTbStateFromAppliedToBcdtj. On success bizId "6" takes
                                // state 4 with tjState 0, other types state 3, and the list
                                // screens refresh.
                                if(gallery.getTaskState() == 2){
                                    boolean b = GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                                    if (b) {
                                        if("6".equals(gallery.getBizid())){
                                            gallery.setTaskState(4);
                                            gallery.setTjState(0);
                                        }else{
                                            gallery.setTaskState(3);
                                        }
                                        refreshListDatas();
                                    }else{
                                        Log.e("haha", "修改图斑调查状态失败: "+error);
                                    }
                                }

                                //lastModifyTime取云查询的请求时间
                                Date date = new Date();
                                try {
                                    date = Constant.SDF_REQUESTTIME_DB.parse(cloudService.requestTime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                gallery.setLastModifyTime(String.valueOf(date.getTime()));
                                GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);

                            } else {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // A failed query shows only the error toast; the break skips the success
                        // dialog.
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // The success dialog cannot be cancelled by the user; an Rx timer observed on
                    // the main thread closes it after 3.5 seconds.
                    final SuccessDialog successDialog = new SuccessDialog(mContext, String.valueOf(15));
                    successDialog.setCancelable(false);
                    successDialog.setCanceledOnTouchOutside(false);
                    successDialog.show();
                    Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            successDialog.dismiss();
                        }
                    });
                    break;
                //上传成功回调
                case 11:
                    // Case 11: upload succeeded. Server-assigned codes held by UptmpDbManager are
                    // written back for bizId "5", "6", "-7" and "7". The first two are read from
                    // gallery and the last two from taskPrj, so the "-7" and "7" branches run only
                    // when the gallery's bizId is neither "5" nor "6".
                    if("5".equals(gallery.getBizid())){
                        List<XfjbBackEntitiy> xfjbBackEntitiys = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                        if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                            if (!GalleryDbManager.getInstance(mContext).updateXfjbPrjCodes(xfjbBackEntitiys, strErr)) {
                                Toast.makeText(mContext, "更新编号失败："+strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else if("6".equals(gallery.getBizid())){
                        List<XfjbBackEntitiy> xfjbBackEntitiys = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                        if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                            if (!GalleryDbManager.getInstance(mContext).updateDczfPrjCodes(xfjbBackEntitiys, strErr)) {
                                Toast.makeText(mContext, "更新编号失败："+strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else if("-7".equals(taskPrj.getBizId())){
                        List<XfjbBackEntitiy> xfjbBackEntitiys = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                        if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                            if (!GalleryDbManager.getInstance(mContext).updateLzgdPrjCodes(xfjbBackEntitiys, strErr)) {
                                Toast.makeText(mContext, "更新编号失败："+strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }else if("7".equals(taskPrj.getBizId())){
                        List<XfjbBackEntitiy> xfjbBackEntitiys = UptmpDbManager.getInstance(mContext).getXfjbBackEntitiys();
                        if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
                            if (!GalleryDbManager.getInstance(mContext).updateJflzPrjCodes(xfjbBackEntitiys, strErr)) {
                                Toast.makeText(mContext, "更新编号失败："+strErr.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // The survey state is then set to 2 by the update method for the type. Any
                    // failure closes the dialog and returns before the uploaded flag is stored.
                    if("6".equals(gallery.getBizid())){
                        if (!GalleryDbManager.getInstance(mContext).updateDczfTjState(2, gallery.getId(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else if("-7".equals(taskPrj.getBizId())){
                        if (!GalleryDbManager.getInstance(mContext).updateLzgdTjState(2, taskPrj.getId(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else if("7".equals(taskPrj.getBizId())){
                        if (!GalleryDbManager.getInstance(mContext).updateJflzTjState(2, taskPrj.getId(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }else{
                        //修改调查状态
                        if (!GalleryDbManager.getInstance(mContext).updateTaskTbState(2, gallery.getId(),gallery.getBizid(), strErr)) {
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "上传失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    //修改上传状态
                    if (GalleryDbManager.getInstance(mContext).updateTaskTbUploaded(true, gallery.getId(), gallery.getBizid(), strErr)) {
                        GalleryDbManager.getInstance(mContext).updateGalleryMediaApply(gallery.getId(), true, strErr);
                        //修改无人机的上传状态
                        GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneState(
                                gallery.getBizid(), gallery.getId(), 2, strErr);
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传成功！", Toast.LENGTH_SHORT).show();

                        Intent intent = new Intent("task.uploaded");
                        intent.putExtra("bizid", gallery.getBizid());
                        mContext.sendBroadcast(intent);

                        viewBack();
                    } else {
                        uploadDialog.dismiss();
                        Toast.makeText(mContext, "上传失败"+strErr.toString(), Toast.LENGTH_SHORT).show();
                    }

                    break;
                //上传失败回调
                case 12:
                    // Case 12: upload or staging failed; obj carries the message shown in the
                    // toast.
                    String str = (String) msg.obj;
                    uploadDialog.dismiss();
                    Toast.makeText(mContext, "上传失败：" + str, Toast.LENGTH_SHORT).show();
                    break;
                //上传中更新进度
                case 13:
                    // Case 13: arg1 and arg2 carry the progress values passed straight to the
                    // dialog.
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Out-buffer receiving the id the server returns from addNewCloudQuery in sendNewCloudQuery;
     * each item's local id is replaced with it.
     */
    private StringBuffer returnId = new StringBuffer();

    /**
     * Runs on the UI thread after a shared task has been stored. The save button is disabled first
     * so the share cannot be accepted twice. The chat message is then marked with value 1 and the
     * new project id, and a "share.oper" broadcast carries msgId and shareoper 1; a failed update
     * only shows a toast.
     */
    private void afterSaveGallery(String message_id, String sjxm){
        bottomSaveShareBtn.setEnabled(false);

        if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, sjxm, message_id, error)){
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", message_id);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);
        }else{
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }
    }

    /**
     * Counterpart of afterSaveGallery for a cancelled share: disables the cancel button, marks the
     * message with value 2 and no project id, and broadcasts "share.oper" with shareoper 2.
     */
    private void afterCancelShareGallery(String message_id){
        bottomCancelShareBtn.setEnabled(false);

        if(ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, message_id, error)){
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", message_id);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        }else{
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }
    }

    /**
     * Looks up the fragment manager, projection and GPS helper from the hosting activity, so the
     * context must be a MainActivity. No views exist yet; they are built later by initUI.
     */
    public DailyTaskPrjTbDetailMgr(Context context, ViewGroup root, UIManager uiManager) {
        super(context, root, uiManager);
        supportFragmentManager = ((MainActivity)mContext).getSupportFragmentManager();
        m_proj = ((MainActivity) mContext).getProjection();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    /**
     * Wires every click and touch handler. It is called once from initUI after all views are
     * found, because each listener is set on a view field that would otherwise still be null.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);
        view_fz_back.setOnClickListener(this);
        view_fz_del.setOnClickListener(this);
        tv_fz_sxxx.setOnClickListener(this);
        tv_fz_sdzp.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        snapDetailIvArchive.setOnClickListener(this);
        // The sync icon offers the sync-options popup for bizId "6" and a confirm-then-download
        // dialog for "7"; other projects do nothing.
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("6".equals(taskPrj.getBizId())) {
                    showSyncTip(v);
                } else if ("7".equals(taskPrj.getBizId())) {
                    showJflzSyncDlg();
                }

            }
        });
        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        task_detail_video_ll.setOnClickListener(this);

        //语音录制
        audioRecordBt.setMaxRecordTime(180);
        checkAudioRecordPermission();
        // Each press re-checks RECORD_AUDIO and syncs the button's permission flag, showing a
        // toast and asking again when the permission is missing. Returning false lets the button
        // handle the touch itself.
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        if (!audioRecordBt.isHasRecordPromission()) {
                            audioRecordBt.setHasRecordPromission(true);
                        }
                    } else {
                        if (audioRecordBt.isHasRecordPromission()) {
                            audioRecordBt.setHasRecordPromission(false);
                        }
                        Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                        checkAudioRecordPermission();
                    }
                }
                return false;
            }
        });
        // While the record button is held the bottom sheet is disabled, so a drag does not move
        // the sheet during recording.
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onActionDown() {
                scrollLayout.setEnable(false);
            }

            @Override
            public void onActionUp() {
                scrollLayout.setEnable(true);
            }
        });
        // When recording ends, a worker reads the file's duration with MediaPlayer and builds a
        // TYPE_AUDIO Media. The main thread then saves it and adds it to the situation fragment.
        // Nothing happens when there is no situation fragment.
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, final String filePath) {
                if (situationFragment != null) {
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();
                    Observable.create(new ObservableOnSubscribe<Media>() {
                        @Override
                        public void subscribe(ObservableEmitter<Media> e) throws Exception {
                            final MediaPlayer media = MediaPlayer.create(mContext, Uri.parse(filePath));
                            if (null != media) {
                                int duration = media.getDuration();
                                media.release();
                                // Duration is in milliseconds and becomes whole seconds with a
                                // floor of 1: 800 ms gives 1, 2500 ms gives 2.
                                int time = (duration / 1000) == 0 ? 1 : (duration / 1000);
                                Media ap = new Media();
                                ap.setId(UUID.randomUUID().toString());
                                ap.setLocalPath(filePath);
                                ap.setType(Media.TYPE_AUDIO);
                                ap.setTime(System.currentTimeMillis() + "");
                                ap.setTimeLength(time);
                                ap.setGalleryOrDailyTaskId(gallery.getId());
                                File localAudio = new File(filePath);
                                String path = "media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + ap.getTime() + "/3/" + localAudio.getName();
                                ap.setServerpath(path);
                                e.onNext(ap);
                                e.onComplete();
                            } else {
                                e.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).compose(RxJavaUtil.<Media>transformerToMain()).subscribe(new Consumer<Media>() {
                        @Override
                        public void accept(Media venue) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // A check code is computed from the app key before the media is saved.
                            venue.calAndSetCheckCode(mApp.m_AppKey == null ? "" : mApp.m_AppKey.toString());
                            // The third save argument is false only for galleries of type 908,
                            // which the full showLayout assigns to projects of unmatched type.
                            if (GalleryDbManager.getInstance(mContext)
                                    .saveMediaToDb(venue, gallery, gallery.getGalleryType() != 908, error))
                                situationFragment.addAudio(venue);
                            else
                                Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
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
            }
        });
        // Accepting a share passes the project's fromId, so saveShareTask can delete earlier local
        // copies from the same source.
        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveShareTask(taskPrj.getFromId(), mShareId);
            }
        });
        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMyShareTask(mShareId);
            }
        });
        //添加宗地
        view_add_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("-7".equals(taskPrj.getBizId())) {
                    taskLzgdTb = new TaskLzgdTb();
                    taskLzgdTb.setId(UUID.randomUUID().toString());
                    taskLzgdTb.setPrjid(taskPrj.getId());
                    int size = 1;
                    if (lzgdTbList != null)
                        size = lzgdTbList.size() + 1;
                    taskLzgdTb.setTbbh(String.format(Locale.getDefault(), "%04d", size));
                    taskLzgdTb.setBizid(taskPrj.getBizId());
                    taskLzgdTb.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskLzgdTb.setIsmain(false);
                    taskLzgdTb.setMyCreate(true);
                    taskLzgdTb.setJszt_syzt_sfyz(true);
                    taskLzgdTb.setSyzt_bccm(true);
                    taskLzgdTb.setJszt_sfbccm(true);
                    showLzgdTb = taskLzgdTb;
                    hiddenLayout();
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                } else if ("7".equals(taskPrj.getBizId())) {
                    // The map first fits the project shape with zero margin, so drawing starts
                    // over the project area.
                    if (taskPrj instanceof TaskJflzPrj) {
                        zoomToBound(MapUtil.getGeoPointList(((TaskJflzPrj) taskPrj).getShape()), 0f);
                    }
                    taskJflzFw = new TaskJflzFw();
                    taskJflzFw.setId(UUID.randomUUID().toString());
                    taskJflzFw.setSjbh(UUID.randomUUID().toString());
                    taskJflzFw.setPrjid(taskPrj.getId());

                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzFwSize(strErr);
                    if (size != -1) size++;
                    else size = 1;
                    taskJflzFw.setTbbh("FW" + String.format(Locale.getDefault(), "%04d", size));
                    taskJflzFw.setBizid(taskPrj.getBizId());
                    taskJflzFw.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskJflzFw.setIsmain(false);
                    taskJflzFw.setMyCreate(true);
                    taskJflzFw.setJszt_sfbccm(1);
                    //设置选中的图斑，便于绘制的时候位置定义
                    showJflzFw = taskJflzFw;
                    hiddenLayout();
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                } else {
                    return;
                }
            }
        });
        //绘制宗地
        view_draw_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("-7".equals(taskPrj.getBizId())) {
                    if (showLzgdTb == null) {
                        ToastUtil.showMsgInCenterLong(mContext, "请返回后再重新进入");
                        return;
                    }
                    if (!TextUtils.isEmpty(showLzgdTb.getShape()) || !TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        LogoffDialog dialog = new LogoffDialog(mContext, null, "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                        final LogoffDialog dlg = dialog;
                        dlg.setOperateStr("取消", "确认调整");
                        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dlg.dismiss();
                                hiddenLayout();
                                mUiMgr.getPlotAreaMgr().showLayout();
                                mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                            }

                            @Override
                            public void setcancel(LogoffDialog dialog) {
                                dlg.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.setWH(0.91, 0.24d);
                    } else {
                        hiddenLayout();
                        mUiMgr.getPlotAreaMgr().showLayout();
                        mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (showJflzFw == null) {
                        ToastUtil.showMsgInCenterLong(mContext, "请返回后再重新进入");
                        return;
                    }
                    if (!TextUtils.isEmpty(showJflzFw.getShape()) || !TextUtils.isEmpty(showJflzFw.getShape1())) {
                        LogoffDialog dialog = new LogoffDialog(mContext, null, "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                        final LogoffDialog dlg = dialog;
                        dlg.setOperateStr("取消", "确认调整");
                        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dlg.dismiss();
                                hiddenLayout();
                                mUiMgr.getPlotAreaMgr().showLayout();
                                mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                            }

                            @Override
                            public void setcancel(LogoffDialog dialog) {
                                dlg.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.setWH(0.91, 0.24d);
                    } else {
                        hiddenLayout();
                        mUiMgr.getPlotAreaMgr().showLayout();
                        mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                    }
                } else {
                    return;
                }
            }
        });
        // Fetches the reject record on a worker. The house id is used while the sub-panel is open,
        // otherwise the gallery id; the result opens in ResetDetailDialog at 90% width, and a
        // failure shows a toast.
        view_reset_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProgressDialog == null)
                    mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                mProgressDialog.setTitle("数据获取中");
                mProgressDialog.show();
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final ResetDetail detail = new ResetDetail();
                        String galleryId = gallery.getId();
                        if (view_fg_fz.getVisibility() == View.VISIBLE)
                            galleryId = showJflzFw.getId();
                        final boolean b = mApp.getSurveyLogic().getRejectRecord("", galleryId, detail, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                                if(b) {
                                    ResetDetailDialog dialog = new ResetDetailDialog(mContext, detail);
                                    dialog.show();
                                    dialog.setWidth(0.9);
                                }else{
                                    ToastUtil.showMsgInCenterLong(mContext,"获取打回详情失败："+strErr.toString());
                                }
                            }
                        });
                    }
                });
            }
        });
        iv_close_reset_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_reset_detail.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Cancels a share the user made. The server call runs through RxJavaUtil's transformer and
     * reports back on the main thread; success calls afterCancelShareGallery, failure shows the
     * error text. An empty id stops with a toast before anything is shown.
     */
    private void cancelMyShareTask(final String shareIds){
        if (TextUtils.isEmpty(shareIds)) {
            ToastUtil.showMsg(mContext,"任务分享id为空");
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
                boolean success = mApp.getSurveyLogic().cancelMyShareTask(shareIds, error);
                if (success) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        })
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        afterCancelShareGallery(mChatMsgId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 行政区代码/行政区名称为空，地块坐标不为空 通过接口获取行政区代码
     */
    private void checkXzqdmsys() {
        // Does nothing when the network is down or the login is offline. The lookup runs only when
        // xzqdmsys is empty and the gallery has positive lon and lat.
        if(!ConnectUtil.isNetworkConnected(mContext) || !mApp.isOnlineLogin()) return;
        if (taskPrj instanceof TaskLzgdPrj) {
            if (TextUtils.isEmpty(((TaskLzgdPrj) taskPrj).getXzqdmsys())){
                if (gallery.getLon() > 0
                        && gallery.getLat() > 0) {
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer strCode = new StringBuffer();
                            StringBuffer strName = new StringBuffer();
                            if (mApp.getSurveyLogic().getVillageInfo(strCode, strName, gallery.getLon(), gallery.getLat(), strErr)) {
                                // Only a non-empty code replaces the project value in memory; the
                                // database update is given the returned code as it is.
                                if (!TextUtils.isEmpty(strCode.toString())) {
                                    ((TaskLzgdPrj) taskPrj).setXzqdmsys(strCode.toString());
                                }
                                GalleryDbManager.getInstance(mContext.getApplicationContext()).updateLzgdXzqdmsys(taskPrj.getId(), strCode.toString(), strErr);
                            }
                        }
                    });
                }
            }
        } else if (taskPrj instanceof TaskJflzPrj) {
            if(TextUtils.isEmpty(((TaskJflzPrj) taskPrj).getXzqdmsys())) {


                if (gallery.getLon() > 0
                        && gallery.getLat() > 0) {

                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {

                            StringBuffer strCode = new StringBuffer();
                            StringBuffer strFwzl = new StringBuffer();
                            if (mApp.getSurveyLogic().getVillageInfo(strCode, strFwzl, gallery.getLon(), gallery.getLat(), strErr)) {
                                if (!TextUtils.isEmpty(strCode.toString())) {
                                    ((TaskJflzPrj) taskPrj).setXzqdmsys(strCode.toString());
                                }
                                if (!TextUtils.isEmpty(strFwzl.toString())) {
                                    ((TaskJflzPrj) taskPrj).setFwzl(strFwzl.toString());
                                }
                            }

                            // For Jflz the region lookup runs whether or not the village lookup
                            // succeeded. A region is used only when both name and code are
                            // non-empty.
                            RegionEntity regionEntity = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr);
                            if (regionEntity != null
                                    && !TextUtils.isEmpty(regionEntity.getName())
                                    && !TextUtils.isEmpty(regionEntity.getCode())) {
                                ((TaskJflzPrj) taskPrj).setXzqdm(regionEntity.getCode());
                                ((TaskJflzPrj) taskPrj).setXzqmc(regionEntity.getName());
                            }

                            // All four region fields are saved together, and on success the basic
                            // fragment receives the updated project on the UI thread.
                            if (GalleryDbManager.getInstance(mContext.getApplicationContext())
                                    .updateJflzXzqdmAndFwzl(taskPrj.getId(), ((TaskJflzPrj) taskPrj).getXzqdm()
                                            , ((TaskJflzPrj) taskPrj).getXzqmc()
                                            , ((TaskJflzPrj) taskPrj).getXzqdmsys()
                                            , ((TaskJflzPrj) taskPrj).getFwzl()
                                            , strErr)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (jbxxFragment != null) {
                                            jbxxFragment.setOriginPrj(taskPrj);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Confirmation for deleting the house open in the sub-panel. Both answers close the panel;
     * only the confirm button passes true, so only it deletes.
     */
    private void deleteJflzFzDialog() {
        LogoffDialog dialog = new LogoffDialog(mContext, null, "是否确认删除？", 2);
        dialog.setOperateStr("否", "是");
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog logoffDialog) {
                logoffDialog.dismiss();
                hideJflzFzFG(true);
            }

            @Override
            public void setcancel(LogoffDialog logoffDialog) {
                logoffDialog.dismiss();
                hideJflzFzFG(false);
            }
        });
        dialog.show();
        dialog.setWH(0.91, 0.24);
    }

    /**
     * Same confirmation for the zone open in the sub-panel, closing through hideLzgdFzFG.
     */
    private void deleteLzgdFzDialog() {
        LogoffDialog dialog = new LogoffDialog(mContext, null, "是否确认删除？", 2);
        dialog.setOperateStr("否", "是");
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog logoffDialog) {
                logoffDialog.dismiss();
                hideLzgdFzFG(true);
            }

            @Override
            public void setcancel(LogoffDialog logoffDialog) {
                logoffDialog.dismiss();
                hideLzgdFzFG(false);
            }
        });
        dialog.show();
        dialog.setWH(0.91, 0.24);
    }

    /**
     * 定位到图斑范围，如果有图斑附图，显示图斑附图范围
     */
    private boolean focusAndZoomToGalleryShape(Gallery gallery){
        // Fits the map to shape1 when it has points, else to shape, plus every photo position.
        // lastLoca is then set to the new map centre, so a locate() call made before the map moves
        // again returns without recentring.
        ArrayList<GeoPoint> pointsTb = new ArrayList<>();
        ArrayList<GeoPoint> pointsTbfz = MapUtil.getGeoPointList(gallery.getShape1());
        //图斑附图
        if (pointsTbfz != null && pointsTbfz.size() > 0){
            pointsTb.addAll(pointsTbfz);
        }else {
            //图斑自绘图
            ArrayList<GeoPoint> pointsTbzh = MapUtil.getGeoPointList(gallery.getShape());
            if (pointsTbzh != null && pointsTbzh.size() > 0){
                pointsTb.addAll(pointsTbzh);
            }
        }

        for (Media media : medias) {
            if (media.getType() == Media.TYPE_PHOTO) {//经纬度
                // Photo lat and lon in degrees become GeoPoint micro-degrees, truncated by the int
                // cast: 30.5 becomes 30500000.
                GeoPoint point = new GeoPoint((int) (media.getLat() * 1000000), (int) (media.getLon() * 1000000));
                if (CollectionUtil.isNotEmpty(pointsTb)) {
                    // Photo points go in before the last shape point, so the shape's final point
                    // stays at the end of the list.
                    pointsTb.add(pointsTb.size() - 1, point);
                } else {
                    pointsTb.add(point);
                }
            }
        }
        if (CollectionUtil.isNotEmpty(pointsTb)) {
            zoomToBound(pointsTb);
            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);
            return true;
        }
        return false;
    }

    /**
     * 定位到图斑范围，无图斑范围时定位到多媒体点范围
     */
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery){
        // Unlike focusAndZoomToGalleryShape, points from shape and shape1 are combined, photo
        // points are used only when there is no shape at all, and lastLoca is not updated.
        if (gallery == null) return false;
        ArrayList<GeoPoint> pointsTb = new ArrayList<>();
        ArrayList<GeoPoint> pointsTbFz = MapUtil.getGeoPointList(gallery.getShape());
        ArrayList<GeoPoint> pointsTbZh = MapUtil.getGeoPointList(gallery.getShape1());

        if (pointsTbFz != null) pointsTb.addAll(pointsTbFz);
        if (pointsTbZh != null) pointsTb.addAll(pointsTbZh);

        if (CollectionUtil.isNotEmpty(pointsTb)) {
            zoomToBound(pointsTb);
            return true;
        } else {
            ArrayList<GeoPoint> pointsMedia = new ArrayList<>();
            for (Media media : medias) {
                if (media.getType() == Media.TYPE_PHOTO) {//经纬度
                    GeoPoint point = new GeoPoint((int) (media.getLat() * 1000000), (int) (media.getLon() * 1000000));
                    pointsMedia.add(point);
                }
            }
            if(CollectionUtil.isNotEmpty(pointsMedia)){
                zoomToBound(pointsMedia);
                return true;
            }
        }
        return false;
    }

    /**
     * 只定位到图斑范围
     */
    private boolean focusAndZoomToGalleryShapeWithoutMedia(Gallery gallery){
        // Fits the map to the given record's shape1, or shape when shape1 is empty, and updates
        // lastLoca. It returns false when neither gives points, which lets callers try the next
        // record.
        if(this.gallery==null) return false;
        ArrayList<GeoPoint> points = new ArrayList<>();
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            points = MapUtil.getGeoPointList(gallery.getShape1());
        }else if(!TextUtils.isEmpty(gallery.getShape())){
            points = MapUtil.getGeoPointList(gallery.getShape());
        }

        if (CollectionUtil.isNotEmpty(points)) {
            zoomToBound(points);
            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);
            return true;
        }
        return false;
    }

    /**
     * 联动图斑附图范围
     * @return 是否设置了地图范围
     */
    private boolean focusAndZoomToJflzPrj(TaskJflzPrj jflzPrj){
        if(jflzPrj==null){
            return false;
        }
        // Only the project's plain shape is used here; shapeG is ignored.
        ArrayList<GeoPoint> pointsTb = new ArrayList<>();
        //联动图斑附图
        if(!TextUtils.isEmpty(jflzPrj.getShape())){
            pointsTb = MapUtil.getGeoPointList(jflzPrj.getShape());
        }

        if(CollectionUtil.isNotEmpty(pointsTb)){
            zoomToBound(pointsTb);
            MapPos mapPos = ((MainActivity) mContext).getMapView().getFocusPos();
            lastLoca = PubDef.getGeoPointFromPosOnMap(m_proj, mapPos);
            return true;
        }
        return false;

    }

    /**
     * 获取云端图斑数据
     */
    private void getCloudTaskInfo() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        // The worker fetches the bizId "6" record into taskDczfTb. The UI step copies the creation
        // time and the four description/date fields onto gallery when at least one is non-empty,
        // recomputes the state, saves, refreshes lists and re-initialises the situation fragment.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                taskDczfTb = new TaskDczfTb();
                final boolean success = mApp.getSurveyLogic().getCloudTaskInfo("6", gallery.getId(), taskDczfTb, null, error);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        String msg = "外业信息同步成功";
                        if (success) {
                            if (taskDczfTb == null) {
                                msg = "云端无外业信息数据";
                            } else {
                                if (!TextUtils.isEmpty(taskDczfTb.getOutDescBefore())
                                        || !TextUtils.isEmpty(taskDczfTb.getOutDateBefore())
                                        || !TextUtils.isEmpty(taskDczfTb.getOutDescAfter())
                                        || !TextUtils.isEmpty(taskDczfTb.getOutDateAfter())) {

                                    gallery.setCreatTime(taskDczfTb.getCreatTime());
                                    ((TaskDczfTb) gallery).setOutDescBefore(taskDczfTb.getOutDescBefore());
                                    ((TaskDczfTb) gallery).setOutDateBefore(taskDczfTb.getOutDateBefore());
                                    ((TaskDczfTb) gallery).setOutDescAfter(taskDczfTb.getOutDescAfter());
                                    ((TaskDczfTb) gallery).setOutDateAfter(taskDczfTb.getOutDateAfter());

                                    // The state is recomputed from the new fields and medias
                                    // before saving, so the stored state matches the synced
                                    // values.
                                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                                    boolean success = GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery, true, error);
                                    if (success) {
                                        GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                                        refreshListDatas();
                                        ((DCZFWyxxFragment) situationFragment).initDatas((TaskDczfTb) gallery);
                                        msg = "外业信息同步成功";
                                    } else {
                                        msg = "更新本地数据库失败：" + error.toString();
                                    }

                                } else {
                                    msg = "云端无外业信息数据";
                                }
                            }
                        } else {
                            msg = "获取外业信息失败：" + error.toString();
                        }

                        ToastUtil.showMsgInCenterLong(mContext, msg);
                    }
                });
            }
        });
    }

    /**
     * Builds a one-key JSON object whose key is the display name of analyze mode 1 and whose value
     * is the given list: "A、B" gives {"<mode 1 name>":"A、B"}. A JSON error leaves "{}".
     */
    private String getDistplayAnalyzeTypeJson(String value){
        JSONObject object = new JSONObject();
        try {
            object.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 获取采集点中心位置
     */
    private PubDef.GwPoint getGalleryCenter() {
        // Returns 0,0 when there is no gallery or no position at all; navToGallery treats either
        // coordinate being 0 as having no destination.
        PubDef.GwPoint resultPoint = new PubDef.GwPoint();
        resultPoint.dLat = 0;
        resultPoint.dLon = 0;
        if (gallery == null) {
            return resultPoint;
        }
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(gallery);
        if (points != null) {
            GeoBound geoBound = new GeoBound(points);
            // The bound's centre is used when GeoBound provides one. Otherwise vertices are
            // averaged in micro-degrees: latitudes 30000000 and 30000010 give 30000005, returned
            // as 30.000005.
            if (geoBound.mGeoCenter != null) {
                return PubDef.GeoPointToGwPoint(geoBound.mGeoCenter);
            }
            double xCount = 0.0f;
            double yCount = 0.0f;
            for (int i = 0; i < points.size(); i++) {
                xCount = xCount + (points.get(i).getLatitudeE6());
                yCount = yCount + (points.get(i).getLongitudeE6());
            }
            xCount = (int) (xCount / points.size());
            yCount = (int) (yCount / points.size());

            resultPoint.dLat = xCount / 1000000.0d;
            resultPoint.dLon = yCount / 1000000.0d;
        } else {
            // Without shape points, the first photo gives the centre: taken from medias in
            // preview, otherwise from the database.
            Media mediaPoint = null;
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == Media.TYPE_PHOTO) {
                        mediaPoint = media;
                        break;
                    }
                }
            } else {
                List<Media> photoList = new ArrayList<>();
                if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), photoList, error)) {
                    for (Media media : photoList) {
                        if (media.getType() == Media.TYPE_PHOTO) {
                            mediaPoint = media;
                            break;
                        }
                    }
                }
            }
            if (mediaPoint != null) {
                resultPoint.dLat = mediaPoint.getLat();
                resultPoint.dLon = mediaPoint.getLon();
            }
        }
        return resultPoint;
    }

    /**
     * 非指定绘制点marker样式
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder m_markerBuilder = new MarkerStyleBuilder();
        m_markerBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        m_markerBuilder.setScaleWithDPI(true);
        // Normal and selected arrows use size 18; getPlaneMSB uses 26 for the plane icons.
        m_markerBuilder.setSize(18);
        return m_markerBuilder;
    }

    /**
     * 指定绘制点marker样式
     */
    private MarkerStyleBuilder getPlaneMSB(int resId) {
        MarkerStyleBuilder m_markerBuilder = new MarkerStyleBuilder();
        m_markerBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, resId));
        m_markerBuilder.setScaleWithDPI(true);
        m_markerBuilder.setSize(26);
        return m_markerBuilder;
    }

    /**
     * 选中时，marker样式
     */
    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder m_markerBuilder = new MarkerStyleBuilder();
        m_markerBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        m_markerBuilder.setScaleWithDPI(true);
        m_markerBuilder.setSize(18);
        return m_markerBuilder;
    }

    /**
     * 从网络获取下来房屋数据
     */
    private void getWebJflzFw() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        // Pending edits are saved first so the download starts from stored data: the sub-panel
        // house and the project when the panel is open, otherwise the project and the main house.
        // Any save failure closes the dialog and stops before the download.
        if (view_fg_fz.getVisibility() == View.VISIBLE) {
            boolean isGalleryChange = jflzWyxxFzFragment.checkChange() || isDrawZd || jflzWyxxFzFragment.checkPhotoChange();
            if (isGalleryChange) {
                jflzWyxxFzFragment.save(showJflzFw);
                int num = GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(showJflzFw.getId(), strErr);
                com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(showJflzFw, taskPrj, num);
                if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb(showJflzFw, true, strErr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                    mProgressDialog.dismiss();
                    return;
                }
                isLzgdFwChange = true;
            }
            if (jbxxFragment.checkChange()) {
                jbxxFragment.save(taskPrj);
                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
                    mProgressDialog.dismiss();
                    return;
                }
            }
        } else {
            if (jbxxFragment.checkChange()) {
                jbxxFragment.save(taskPrj);
                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
                    mProgressDialog.dismiss();
                    return;
                }
            }
            if (situationFragment.checkChange()) {
                situationFragment.save(gallery);
                if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                    mProgressDialog.dismiss();
                    return;
                }
            }
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isSucc = false;
                // Downloads into the open sub-panel house, else into the main gallery when it is a
                // TaskJflzFw; any other combination leaves isSucc false and shows the failure
                // toast.
                if (view_fg_fz.getVisibility() == View.VISIBLE && taskPrj instanceof TaskJflzPrj) {
                    isSucc = mApp.getSurveyLogic().getWebJflzFwById(showJflzFw, (TaskJflzPrj) taskPrj, strErr);
                } else if ((gallery instanceof TaskJflzFw) && (taskPrj instanceof TaskJflzPrj)) {
                    isSucc = mApp.getSurveyLogic().getWebJflzFwById((TaskJflzFw) gallery, (TaskJflzPrj) taskPrj, strErr);
                }
                final boolean finalIsSucc = isSucc;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        // After a download the updated objects are saved again and handed back to
                        // the fragments with setOriginPrj and setOrginGallery.
                        if (finalIsSucc) {
                            ToastUtil.showMsgInCenterLong(mContext, "同步完成！");
                            if (view_fg_fz.getVisibility() == View.VISIBLE) {
                                if (jflzWyxxFzFragment != null) {
                                    jflzWyxxFzFragment.setOrginGallery(showJflzFw);
                                }
                                if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb(showJflzFw, true, strErr)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                                }
                                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
                                }
                                jbxxFragment.setOriginPrj(taskPrj);
                            } else {
                                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存图斑失败");
                                }
                                jbxxFragment.setOriginPrj(taskPrj);
                                if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, error)) {
                                    ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                                }
                                situationFragment.setOrginGallery(gallery);
                            }
                            // Unless the downloaded project has both mpjg 1 and sffz 1, every
                            // secondary house is deleted from the database and the list; an open
                            // sub-panel is closed first without deleting.
                            if (((TaskJflzPrj) taskPrj).getMpjg() != 1 || ((TaskJflzPrj) taskPrj).getSffz() != 1) {
                                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                                    hideJflzFzFG(false);
                                }
                                for (TaskJflzFw jflzFw : jflzFwList) {
                                    if (!GalleryDbManager.getInstance(mContext).delTbById(jflzFw.getId(), "7", strErr)) {
                                        ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                                    }
                                }
                                jflzFwList.clear();
                            }
                            // Same visibility rules as the full showLayout: mpjg 1 or type FW
                            // shows house controls driven by sffz (1 allows adding only while no
                            // sub-panel is open, 2 shows the draw button, 0 hides the field tab);
                            // mpjg 2 shows only the field tab; other values hide all three.
                            if (((TaskJflzPrj) taskPrj).getMpjg() == 1 || "FW".equals(((TaskJflzPrj) taskPrj).getType())) {
                                if (((TaskJflzPrj) taskPrj).getSffz() == 1 && view_fg_fz.getVisibility() != View.VISIBLE) {
                                    view_add_zd.setVisibility(View.VISIBLE);
                                } else {
                                    view_add_zd.setVisibility(View.GONE);
                                }
                                if (((TaskJflzPrj) taskPrj).getSffz() == 2) {
                                    dikuaiImg.setVisibility(View.VISIBLE);
                                } else {
                                    dikuaiImg.setVisibility(View.GONE);
                                }
                                if (((TaskJflzPrj) taskPrj).getSffz() == 0) {
                                    wySnapDetail.setVisibility(View.GONE);
                                } else {
                                    wySnapDetail.setVisibility(View.VISIBLE);
                                }
                                tv_wy_name.setText("房屋信息");
                            } else if (((TaskJflzPrj) taskPrj).getMpjg() != 2) {
                                view_add_zd.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                wySnapDetail.setVisibility(View.GONE);
                            } else {
                                view_add_zd.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                wySnapDetail.setVisibility(View.VISIBLE);
                                tv_wy_name.setText("外业信息");
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "同步失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 隐藏分支农房审核信息
     */
    private void hideJflzFzFG(boolean needDelete) {
        FragmentTransaction ft = null;
        // Without a sub-panel fragment only the photo and basic fragments are hidden before the
        // situation fragment is shown.
        if (jflzWyxxFzFragment == null) {
            ft = supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment);
        } else {
            jflzWyxxFzFragment.onBackPhotoClick();
            TaskJflzFw jflzFw = jflzWyxxFzFragment.getTaskLzgdTb();
            // Houses flagged isNeedhc are never deleted; the request becomes a plain close with a
            // toast.
            if (needDelete && jflzFw.isNeedhc()) {
                ToastUtil.showMsgInCenterLong(mContext, "不可以删除需要核实的房屋");
                needDelete = false;
            }
            if (needDelete) {
                // The house leaves the list only when the database delete succeeds. The layer is
                // redrawn either way.
                if (!GalleryDbManager.getInstance(mContext).delTbById(jflzFw.getId(), "7", strErr)) {
                    ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                } else {
                    jflzFwList.remove(jflzFw);
                }
                showLayerData();
                isLzgdFwChange = true;
            } else {
                // A plain close saves the house only when its fragment reports changes, a shape
                // was drawn, or its photos changed. Its state is first recomputed from its stored
                // media count.
                boolean isGalleryChange = jflzWyxxFzFragment.checkChange() || isDrawZd || jflzWyxxFzFragment.checkPhotoChange();
                if (isGalleryChange) {
                    jflzWyxxFzFragment.save(jflzFw);
                    int num = GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(jflzFw.getId(), strErr);
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(jflzFw, taskPrj, num);
                    if (!GalleryDbManager.getInstance(mContext).insertJflzTbToDb(jflzFw, true, strErr)) {
                        ToastUtil.showMsgInCenterLong(mContext, "保存房屋失败");
                    }
                    isLzgdFwChange = true;
                }
            }
            if (situationFragment instanceof JFLZWyxxFragment) {
                ((JFLZWyxxFragment) situationFragment).refreshLzgdTbList();// 刷新列表
            }
            ft = supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .hide(jflzWyxxFzFragment);
        }
        // The situation fragment is shown in every case; the rest restores the main panel, its tab
        // selection and the bottom buttons.
        ft.show(situationFragment).commit();

        if (gallery.isReset()) {
            view_reset_detail.setVisibility(View.VISIBLE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }
        if (gallery.getTjState() == 5) {
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }
        // 显示现状面板
        view_fg_detail.setVisibility(View.VISIBLE);
        view_fg_fz.setVisibility(View.GONE);
        view_fz_top.setVisibility(View.GONE);
        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);
        // Buttons are only touched when the sheet is not in EXIT; in EXIT the scroll listener
        // keeps them hidden.
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.VISIBLE);
                view_draw_zd.setVisibility(View.GONE);
            }
        }
        isShowLzgdFzFG = false;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        // isDrawZd is consumed here, so the next sub-panel does not inherit a drawn-shape flag.
        isDrawZd = false;
        // 刷新图层数据
        showLayerData();
    }

    /**
     * Closes the zone sub-panel like hideJflzFzFG closes the house one. Unlike the house version,
     * a zone is saved without recomputing its state, a photo-only change just sets isLzgdFwChange,
     * and the reset view, tab selection and tjState warning are not touched.
     */
    private void hideLzgdFzFG(boolean isDeleted) {
        FragmentTransaction transaction;
        if (lzgdWyxxFzFragment == null) {
            transaction = supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment);
        } else {//在子面板前
            lzgdWyxxFzFragment.onBackPhotoClick();
            final TaskLzgdTb fzTaskLzgdTb = lzgdWyxxFzFragment.getTaskLzgdTb();
            //判断是否需要删除
            if (isDeleted) {
                //不可以删除需要核实的房屋
                if (fzTaskLzgdTb.isNeedhc()) {
                    isDeleted = false;
                    String msg = "不可以删除需要核实的房屋";
                    ToastUtil.showMsgInCenterLong(mContext, msg);
                }
            }
            if (isDeleted) {
                //执行删除操作，更新到数据库
                boolean isSuc = GalleryDbManager.getInstance(mContext).delTbById(fzTaskLzgdTb.getId(), "-7", strErr);
                if (!isSuc) {
                    String msg = "删除宗地失败" + strErr;
                    ToastUtil.showMsgInCenterLong(mContext, msg);
                } else {
                    lzgdTbList.remove(fzTaskLzgdTb);
                }
                showLayerData();
            } else {
                //判断宗地是否是修改状态 若是，则更新到数据库
                boolean isZdChange = lzgdWyxxFzFragment.checkChange();
                if (isZdChange || isDrawZd) {
                    lzgdWyxxFzFragment.save(fzTaskLzgdTb);
                    boolean isSuc = GalleryDbManager.getInstance(mContext).insertLzgdTbToDb(fzTaskLzgdTb, true, strErr);
                    if (!isSuc) {
                        String msg = "保存宗地失败";
                        ToastUtil.showMsgInCenterLong(mContext, msg);
                    }
                    isLzgdFwChange = true;
                } else {
                    //检查照片是否变化
                    boolean isPhotoChange = lzgdWyxxFzFragment.checkPhotoChange();
                    if (isPhotoChange) {
                        isLzgdFwChange = true;
                    }
                }
            }
            if (situationFragment instanceof LZGDWyxxFragment) {
                LZGDWyxxFragment lzgdWyxxFragment = (LZGDWyxxFragment) situationFragment;
                lzgdWyxxFragment.refreshLzgdTbList();
            }
            transaction = supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .hide(lzgdWyxxFzFragment);
        }
        transaction.show(situationFragment).commit();
        view_fg_detail.setVisibility(View.VISIBLE);
        view_fg_fz.setVisibility(View.GONE);
        view_fz_top.setVisibility(View.GONE);
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.VISIBLE);
                view_draw_zd.setVisibility(View.GONE);
            }
        }
        isShowLzgdFzFG = false;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        isDrawZd = false;
        showLayerData();
    }

    /**
     * Every call makes a new data source and layer and adds it to the map view, in place of the
     * layer an earlier call added. m_proj must be set before this runs.
     */
    private void initLayer() {
        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        m_vdsPolygon = new LocalVectorDataSource(m_proj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        m_layerPolygon.setVisible(true);
        // The listener returns false, so clicks on drawn elements are not consumed by this layer.
        m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener() {
            @Override
            public boolean onVectorElementClicked(VectorElementClickInfo vectorElementClickInfo) {//图层点击事件
                return false;
            }
        });
    }

    /**
     * Inflates the layout once, finds every view, sets up the bottom sheet, then calls bindClick
     * and initLayer. addLayout calls it only while snapDetailLayout is null, so each call rebuilds
     * the views and the map layer.
     */
    private void initUI() {
        if (snapDetailLayout == null)
            snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.wjbs_detail_layout, null);
        backSnapDetail = snapDetailLayout.findViewById(R.id.back_snap_detail);
        scrollLayout = snapDetailLayout.findViewById(R.id.scroll_layout);
        view_fg_detail = snapDetailLayout.findViewById(R.id.view_fg_detail);
        photoSnapDetail = snapDetailLayout.findViewById(R.id.photo_snap_detail);
        wySnapDetail = snapDetailLayout.findViewById(R.id.wy_snap_detail);
        tv_wy_name = snapDetailLayout.findViewById(R.id.tv_wy_name);
        wjbsJbxxDetail = snapDetailLayout.findViewById(R.id.wjbs_jbxx_detail);
        view_fg_fz = snapDetailLayout.findViewById(R.id.view_fg_fz);
        view_fz_back = snapDetailLayout.findViewById(R.id.view_fz_back);
        view_fz_title = snapDetailLayout.findViewById(R.id.view_fz_title);
        tv_fz_title = snapDetailLayout.findViewById(R.id.tv_fz_title);
        view_fz_del = snapDetailLayout.findViewById(R.id.view_fz_del);
        view_fz_top = snapDetailLayout.findViewById(R.id.view_fz_top);
        tv_fz_sxxx = snapDetailLayout.findViewById(R.id.tv_fz_sxxx);
        tv_fz_sdzp = snapDetailLayout.findViewById(R.id.tv_fz_sdzp);
        frame = snapDetailLayout.findViewById(R.id.frame);
        // 拦截标题栏点击，避免穿透到下层
        view_fz_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        iv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
        tv_satellite = snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
        // The satellite listener object is created once and kept, but added on every initUI call;
        // destroyLayout and removeLayout remove it.
        if (mOnSatelliteListener == null) {
            mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {

                @Override
                public void onSatelliteChange() {
                    GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
                }
            };
        }
        mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);

        snapDetailWidgets = snapDetailLayout.findViewById(R.id.snap_detail_widgets);
        snapDetailIvFocus = snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
        snapDetailIvLocate = snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
        snapDetailIvCloud = snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
        snapDetailIvNav = snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
        snapDetailIvArchive = snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);
        ivSync = snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
        iv_layer_style = snapDetailLayout.findViewById(R.id.iv_layer_style);
        view_reset_detail = snapDetailLayout.findViewById(R.id.view_reset_detail);
        iv_close_reset_detail = snapDetailLayout.findViewById(R.id.iv_close_reset_detail);
        bottomActionLayout = snapDetailLayout.findViewById(R.id.bottom_action_layout);
        delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
        savePhotoReal = snapDetailLayout.findViewById(R.id.save_photo_real);
        backPhotoReal = snapDetailLayout.findViewById(R.id.back_photo_real);


        // maxOffset is half the real height plus 54 dp: on a 2400 px screen at 3x density, 1200 +
        // 162 = 1362 px. exitOffset, 104 dp, is 312 px there.
        maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5) + DensityUtil.dip2px(mContext, 54);
        scrollLayout.setMaxOffset(maxOffset);
        exitOffset = DensityUtil.dip2px(mContext, 104);
        scrollLayout.setExitOffset(exitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        scrollLayout.setToOpen();

        bottomSaveShareBtn = snapDetailLayout.findViewById(R.id.bottom_save_share);
        bottomCancelShareBtn = snapDetailLayout.findViewById(R.id.bottom_cancel_share);
        bottomAction = snapDetailLayout.findViewById(R.id.bottom_action);
        view_draw_zd = snapDetailLayout.findViewById(R.id.view_draw_zd);
        view_add_zd = snapDetailLayout.findViewById(R.id.view_add_zd);
        view_audio = snapDetailLayout.findViewById(R.id.view_audio);
        audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
        dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
        tvDikuai = snapDetailLayout.findViewById(R.id.tv_dikuai);

        task_detail_video_ll = snapDetailLayout.findViewById(R.id.task_detail_video_ll);
        task_detail_video_iv = snapDetailLayout.findViewById(R.id.task_detail_video_iv);
        task_detail_video_tv = snapDetailLayout.findViewById(R.id.task_detail_video_tv);

        // Widget position is set for the sheet's starting state before handlers are bound and the
        // layer is created.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        bindClick();
        initLayer();
    }

    /**
     * Starts navigation in an external map app through a URI. Type 1 builds a navi URI with
     * "lat,lon"; any other type builds a route URI with dlat and dlon. The matching SurveyLogic
     * check runs first, and its failure is toasted and written to the error log.
     */
    private void intoGuideMap(int type, PubDef.GwPoint gwPoint) {
        final StringBuffer errMsg = new StringBuffer();
        String uriStr;
        Intent intent = new Intent();
        if (type == 1) {
            if (mApp.getSurveyLogic().getBaiDu(gwPoint, errMsg)) {
                uriStr = "baidumap://map/navi?location=" + gwPoint.dLat + "," + gwPoint.dLon;
                intent.setData(Uri.parse(uriStr));
                mContext.startActivity(intent);
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + errMsg.toString());
                LogManager.saveErrLog(mContext, "百度导航失败" + errMsg.toString());
            }
        } else {
            if (mApp.getSurveyLogic().getGaoDe(gwPoint, errMsg)) {
                uriStr = "androidamap://route?sourceApplication=softname" + "&dlat=" + gwPoint.dLat + "&dlon="
                        + gwPoint.dLon + "&dname=目的地" + "&dev=0&m=0&t=2&showType=1";
                intent.setData(Uri.parse(uriStr));
                mContext.startActivity(intent);
            } else {
                ToastUtil.showMsg(mContext, "导航失败" + errMsg.toString());
                LogManager.saveErrLog(mContext, "高德导航失败" + errMsg.toString());
            }

        }
    }

    /**
     * Re-applies the sheet's current state so newly set offsets take effect; other states are left
     * alone.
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
            default:
                break;
        }
    }

    /**
     * LocUtil updates myLocationOverlay using the cached location and its time from mApp. A
     * warning type of 3 shows a toast and returns false; 1 shows a different toast but continues;
     * the toast appears only when showToast is true.
     */
    private boolean locate(boolean showToast) {
        if (myLocationOverlay == null) {
            myLocationOverlay = mApp.getMyLocationOverlay();
        }
        AtomicInteger locWarnType = new AtomicInteger();
        LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(),
                60000L, mApp.getGaodedLocationTime(), 200, locWarnType);
        Log.i("setLocate", "locWarnType:" + locWarnType);
        if (locWarnType.get() == 3) {
            if (showToast)
                ToastUtil.showMsg(mContext, "暂未定位到您的位置");
            return false;
        } else if (locWarnType.get() == 1) {
            if (showToast)
                ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
        }

        MapPos gpsNow = ((MainActivity) mContext).getMapView().getFocusPos();
        GeoPoint g = PubDef.getGeoPointFromPosOnMap(m_proj, gpsNow);
        if (lastLoca != null) {
            // 地图中心仍在上次定位处附近时不再移动
            if (Math.abs(lastLoca.getLongitudeE6() - g.getLongitudeE6()) <= 10 &&
                    Math.abs(lastLoca.getLatitudeE6() - g.getLatitudeE6()) <= 10) {
                return true;
            }
            // Otherwise the map recentres on the user at zoom 16 and lastLoca becomes the centre
            // that results.
            zoomToCenter(myLocationOverlay.getMyLocation(), 16);
            gpsNow = ((MainActivity) mContext).getMapView().getFocusPos();
            g = PubDef.getGeoPointFromPosOnMap(m_proj, gpsNow);
        } else {
            zoomToCenter(myLocationOverlay.getMyLocation(), 16);
        }
        lastLoca = g;
        return true;
    }

    private void moveToCenter(GeoPoint originP) {
        // The point is converted to GCJ02 first when the map uses that datum.
        if (mApp.is_gcj02) {
            originP = GCJ02Util.gps84ToGcj02Geo(originP);
        }
        //分别获取折叠状态下和展开状态下的屏幕中心位置
        //得到折叠状态下的中心屏幕位置（兼容全面屏）
        ScreenPos sp1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos sp2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext));
        MapPos mp1 = ((MainActivity) mContext).getMapView().screenToMap(sp1);
        MapPos mp2 = ((MainActivity) mContext).getMapView().screenToMap(sp2);
        GeoPoint gp1 = PubDef.getGeoPointFromPosOnMap(m_proj, mp1);
        GeoPoint gp2 = PubDef.getGeoPointFromPosOnMap(m_proj, mp2);
        //得到展开状态下的中心屏幕位置（Y偏移）
        ScreenPos sp3 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
        MapPos mp3 = ((MainActivity) mContext).getMapView().screenToMap(sp3);
        GeoPoint gp3 = PubDef.getGeoPointFromPosOnMap(m_proj, mp3);
        //创建一个geopoint,移动地图到点
        int longitudeE6 = originP.getLongitudeE6();
        // Shifts latitude so the point sits in the middle of the area above the open sheet.
        // Example: screen top at 1000, bottom at 0, sheet top at 400. The formula gives point −
        // 500 + 300 = point − 200, so the focus is 200 below the point, putting the point at 700,
        // midway between 1000 and 400.
        int latitudeE6 = (int) (originP.getLatitudeE6() + (gp2.getLatitudeE6() - gp1.getLatitudeE6()) * 1.0f / 2 - (gp3.getLatitudeE6() - gp1.getLatitudeE6()) * 1.0f / 2);
        GeoPoint ap = new GeoPoint(latitudeE6, longitudeE6);
        MapPos map = PubDef.getPosOnMapFromGeoPoint(m_proj, ap);
        ((MainActivity) mContext).getMapView().setFocusPos(map, 0.5f);
    }

    /**
     * Needs online login, network, and a centre from getGalleryCenter with both coordinates
     * non-zero. The user chooses an app when both map packages are installed; otherwise the one
     * installed opens directly, or a toast and log report that neither is present.
     */
    private void navToGallery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //判断网络是否畅通
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        PubDef.GwPoint centerPt = getGalleryCenter();
        if (centerPt.dLat == 0 || centerPt.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }

        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")
                && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            showGuideDialog(centerPt);
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1, centerPt);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2, centerPt);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
        }
    }

    /**
     * Builds a follow-up advanced query that copies id links, geometry, area, centre and region
     * from the query just submitted. A worker fetches temporal lists for four analyze types in
     * sequence and stops at the first failure. Whatever the outcome, a what-2 message carries the
     * query to mHandler.
     */
    private void newAddAdvCloudInfo(final CloudService cloudService) {
        final CloudService info = new CloudService();

        //平板使用更大的底图和报告图尺寸
        if (PhoneUtil.isPad(mContext)) {
            // Tablets get larger base-map and report picture sizes, 530 by 426.
            info.picWidth = 530;
            info.picHeight = 426;
        }
        info.isCoorTrans = 1;

        info.id = UUID.randomUUID().toString();
        info.missionId = cloudService.missionId;
        info.parentId = cloudService.id;
        info.type = cloudService.type;
        info.mj = cloudService.mj;
        info.radius = cloudService.radius;
        info.shape = cloudService.shape;
        info.wkt = cloudService.wkt;
        info.centerLat = cloudService.centerLat;
        info.centerLon = cloudService.centerLon;
        info.regionCode = cloudService.regionCode;
        info.regionName = cloudService.regionName;

        //在子线程获取各分析类型的时相并提交云查询
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> fxTypeSjList = new ArrayList<>();
                List<AnalyzeTypeTemporal> fxTypeDlList = new ArrayList<>();
                List<AnalyzeTypeTemporal> fxTypeJbList = new ArrayList<>();
                List<AnalyzeTypeTemporal> fxTypeGhList = new ArrayList<>();

                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", fxTypeSjList, error);

                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", fxTypeDlList, error);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", fxTypeJbList, error);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", fxTypeGhList, error);
                            if (m_bResult) {
                                StringBuilder fxSb = new StringBuilder();
                                StringBuilder fxSb1 = new StringBuilder();
                                StringBuilder fxSb2 = new StringBuilder();

                                fxSb.append("审批备案分析");
                                fxSb.append("、");
                                fxSb.append("耕地等别分析");
                                fxSb.append("、");
                                fxSb.append("自然保护区分析");
                                fxSb.append("、");
                                fxSb.append("遥感影像分析");

                                //设置需要查询的总时间
                                int gallerySize = 4;
                                mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(2) * gallerySize;

                                String sjStr = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", fxTypeSjList);
                                String djStr = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", fxTypeDlList);
                                String jbStr = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", fxTypeJbList);
                                String ghStr = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", fxTypeGhList);
                                if (!TextUtils.isEmpty(djStr)) {
                                    fxSb1.append(djStr);
                                    fxSb1.append("、");
                                }
                                if (!TextUtils.isEmpty(sjStr)) {
                                    fxSb1.append(sjStr);
                                    fxSb1.append("、");
                                }
                                if (!TextUtils.isEmpty(jbStr)) {
                                    fxSb1.append(jbStr);
                                    fxSb1.append("、");
                                }
                                if (!TextUtils.isEmpty(ghStr)) {
                                    fxSb1.append(ghStr);
                                    fxSb1.append("、");
                                }
                                // The trailing one-character separator is dropped: "A、B、" becomes
                                // "A、B".
                                if (fxSb1.length() > 0) {
                                    fxSb1.deleteCharAt(fxSb1.length() - 1);
                                }

                                //设置需要查询的总时间
                                int conservationSize = fxTypeSjList.size() + fxTypeDlList.size();
                                mNeedQueryTime += conservationSize * CloudUtil.getQueryTime(3);

                                String jbdcFxLayers = String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析");
                                fxSb2.append(jbdcFxLayers);
                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                String displayFx = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, fxSb.toString(), fxSb1.toString(), fxSb2.toString());
                                info.analyzeType_choose = displayFx;
                                String exchangeFx = CloudUtil.getExchangeAnalyzeType(null, fxSb.toString(), fxSb1.toString(), fxSb2.toString(), new StringBuilder());
                                info.analyzeType_exchange = exchangeFx;
                                info.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                info.mod = CloudMod.Gallery.getValue();

                                String arcParam = CloudUtil.changeNotArrayDateToJson(info);
                                //组装数据并插入数据库
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(info.id, info.bh, arcParam, info.centerLon, info.centerLat, info.parentId,
                                        CloudMod.valueOf(info.mod), true, new StringBuffer(), new StringBuffer(), error);
                            }
                        }
                    }
                }
                Message msg = new Message();
                msg.what = 2;
                msg.obj = info;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Marks the draw button selected for gallery type 908, which onClick refuses to draw, and
     * picks its label by bizId and whether a shape exists. Only bizId "2" has different labels for
     * the empty and existing cases.
     */
    private void refreshDikuaiView() {
        dikuaiImg.setSelected(gallery.getGalleryType() == 908);

        //根据边界是否为空及业务类型设置文字
        if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
            if (gallery.getBizid().equals("2")) {
                tvDikuai.setText("勾绘违建别墅边界");
            } else if ("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())) {
                tvDikuai.setText("确定/调整房屋范围");
            } else {
                tvDikuai.setText("确定（调整）地块边界");
            }
        } else {
            if (gallery.getBizid().equals("2")) {
                tvDikuai.setText("调整违建别墅边界");
            } else if ("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())) {
                tvDikuai.setText("确定/调整房屋范围");
            } else {
                tvDikuai.setText("确定（调整）地块边界");
            }
        }
    }

    /**
     * Refreshes each list or map screen still on the UI stack, so they show the saved changes;
     * screens not in the stack are skipped.
     */
    private void refreshListDatas() {
        if (mUiMgr.getDailyTaskTbListMgr().isLayoutInStack()) { //图斑列表页可能打开着
            mUiMgr.getDailyTaskTbListMgr().refreshDatas();
        }

        if (mUiMgr.getDailyTaskTbMapMgr().isLayoutInStack()) { //图斑地图页可能打开着
            mUiMgr.getDailyTaskTbMapMgr().refreshDatas();
        }

        if (mUiMgr.getDailyTaskPrjListMgr().isLayoutInStack()) { //任务页可能打开着
            mUiMgr.getDailyTaskPrjListMgr().refreshData();
        }

        if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) { //任务管理页可能打开着
            mUiMgr.getDailyTaskListMgr().refreshData();
        }
    }

    /**
     * Places the floating widgets above the sheet: bottom margin of half the real height plus 4 dp
     * when OPENED (1212 px on a 2400 px, 3x screen), 54 dp in EXIT. Other states keep the current
     * margin.
     */
    private void refreshWidgetLoc(ScrollLayout.Status status) {

        final FrameLayout.LayoutParams ids = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();

        //计算CurrentScreenHeight*0.5
        switch (status) {
            case OPENED:
                int offset = (int) (DensityUtil.getRealHeight(mContext) * 0.5)
                        + DensityUtil.dip2px(mContext, 4);
                ids.bottomMargin = offset;
                break;
            case EXIT:
                int offsetExit = DensityUtil.dip2px(mContext, 54);
                ids.bottomMargin = offsetExit;
                break;
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(ids);
    }

    /**
     * Accepts a shared Dczf task. A worker calls the group accept API when the message's chat type
     * is 2, else the personal one, deletes earlier local copies from the same source, and
     * downloads any online media. A UI runnable then inserts project, gallery and media and marks
     * the message saved.
     */
    private void saveShareTask(final String taskId, final String shareId) {

        if (TextUtils.isEmpty(shareId)) {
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
                final TaskDczfPrj mTaskPrj = new TaskDczfPrj();
                final TaskDczfTb mTbGallery = new TaskDczfTb();
                boolean result;
                //群聊和个人聊天服务器接口不一样
                if (ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer()) == 2) {
                    result = mApp.getSurveyLogic().acceptShareTaskInWorkgroup(shareId, mTaskPrj, mTbGallery, error);
                } else {
                    result = mApp.getSurveyLogic().acceptShareTask(shareId, mTaskPrj, mTbGallery, error);
                }

                if (!result) {
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mProgressDialog.dismiss();//关闭dialog
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    });
                    return;
                }

                //删除该来源已有的任务和图斑
                if (!GalleryDbManager.getInstance(mContext).delPrjAndTbByFromId(taskId, "6", strErr)) {
                    // A failed delete only shows a toast; the save continues.
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                }

                final Runnable run;
                //如果没有媒体直接保存图斑
                if (CollectionUtil.isEmpty(mTbGallery.getOnlineMediaList())) {
                    run = new Runnable() {

                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if (GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(mTaskPrj, false, strErr)) {
                                if (GalleryDbManager.getInstance(mContext).insertDczfTbToDb(mTbGallery, false, strErr)) {

                                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(mTbGallery.getBizid(), mTbGallery.getId(), mTbGallery.getLastModifyTime(), error)) {
                                        Log.e("haha", "run: " + error);
                                    }

                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, mTaskPrj.getId());
                                } else {
                                    ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                            }
                        }
                    };

                } else {

                    //有媒体的话就先下载之后在保存数据库
                    for (Media media : mTbGallery.getOnlineMediaList()) {

                        // The file name is the URL's last path segment, and the file goes under
                        // GALLERY_DIR_PATH/<gallery id>. A failed download leaves that media's
                        // local path unchanged, but the media is still saved later.
                        if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {

                            //获取下载文件的文件名
                            String downloadUrl = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                            String localPath = SurveyApp.GALLERY_DIR_PATH + File.separator + mTbGallery.getId();
                            boolean isDownload = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), downloadUrl, localPath, error);
                            if (!isDownload) {
                                continue;
                            }
                            //下载成功后更新媒体的本地路径
                            media.setLocalPath(localPath + File.separator + downloadUrl);
                        }
                    }

                    run = new Runnable() {

                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if (GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(mTaskPrj, false, strErr)) {
                                if (GalleryDbManager.getInstance(mContext).insertDczfTbToDb(mTbGallery, false, strErr)) {
                                    boolean isAllSuc = true;//是否所有媒体都保存成功
                                    if (CollectionUtil.isNotEmpty(mTbGallery.getOnlineMediaList())) {
                                        for (Media media : mTbGallery.getOnlineMediaList()) {
                                            if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, mTbGallery, false, error)) {
                                                isAllSuc = false;
                                            }
                                        }
                                    }

                                    ToastUtil.showMsg(mContext, isAllSuc ? "保存成功" : "任务部分保存成功：" + error);
                                    afterSaveGallery(mChatMsgId, mTaskPrj.getId());
                                } else {
                                    ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                            }
                        }
                    };
                }
                ThreadUtil.runOnUiThread(run);
            }
        });

    }

    /**
     * 临时保存项目和图斑，并更新图斑状态
     */
    private void saveTemp(){
        //先保存 项目
        if(taskPrj instanceof TaskXcJgPrj){
            // The project is saved by the insert for its runtime type; an XcJg project with bizId
            // other than "3" or "4" is not written.
            if(taskPrj.getBizId().equals("3")){
                if(!GalleryDbManager.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj,error)){
                    Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
                }
            }else if(taskPrj.getBizId().equals("4")){
                if(!GalleryDbManager.getInstance(mContext).insertXmjgPrjToDb((TaskXcJgPrj) taskPrj,error)){
                    Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
                }
            }

        }else if(taskPrj instanceof TaskWjbsPrj){
            if(!GalleryDbManager.getInstance(mContext).insertWjbsPrjToDb((TaskWjbsPrj) taskPrj,error)){
                Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
            }
        }else if(taskPrj instanceof TaskXfjbPrj){
            if(!GalleryDbManager.getInstance(mContext).insertXfjbPrjToDb((TaskXfjbPrj) taskPrj,error)){
                Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
            }
        }else if(taskPrj instanceof TaskDczfPrj){
            taskPrj.setMyTask(true);
            if(!GalleryDbManager.getInstance(mContext).insertDczfPrjToDb((TaskDczfPrj) taskPrj,true,error)){
                Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
            }
        }else if(taskPrj instanceof TaskLzgdPrj){
            if(!GalleryDbManager.getInstance(mContext).insertLzgdPrjToDb((TaskLzgdPrj) taskPrj,true,error)){
                Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
            }
        }else if(taskPrj instanceof TaskJflzPrj){
            if(!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj,true,error)){
                Toast.makeText(mContext,"基本信息保存失败："+error.toString(),Toast.LENGTH_SHORT).show();
            }
        }
        //更新界面记录原始数据，以便检查是否修改
        jbxxFragment.setOriginPrj(taskPrj);
        // The situation fragment writes its fields into gallery before the gallery insert. Unlike
        // backBtnClick, no state is recomputed here.
        situationFragment.save(gallery);
        //再保存图斑
        boolean tag_tb_save = true;
        if(gallery instanceof TaskXcJgTb){
            if(taskPrj.getBizId().equals("3")){
                if(GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery,error)){
                }else {
                    tag_tb_save =false;
                }
            }else if(taskPrj.getBizId().equals("4")){
                if(GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb) gallery,error)){
                }else {
                    tag_tb_save =false;
                }
            }
        }else if(gallery instanceof TaskWjbsTb){

            if(GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb) gallery,error)){
            }else {
                tag_tb_save =false;
            }
        }else if(gallery instanceof TaskXfjbTb){
            if(GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb) gallery,error)){
            }else {
                tag_tb_save =false;
            }

        }else if(gallery instanceof TaskDczfTb){
            if(GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery,true,error)){
            }else {
                tag_tb_save =false;
            }
        }else if(gallery instanceof TaskLzgdTb){
            if(GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb) gallery,true,error)){
            }else {
                tag_tb_save =false;
            }
        }else if(gallery instanceof TaskJflzFw){
            if(GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery,true,error)){
            }else {
                tag_tb_save =false;
            }
        }else{
            //其他任务图斑
            if(GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery,error)){
            }else {
                tag_tb_save =false;
            }
        }


        // On success the modify time is stamped, and a gallery in state 2 moves back to 3 through
        // the database before list screens refresh.
        if(!tag_tb_save){
            Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
        }else {
            if(!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(), String.valueOf(System.currentTimeMillis()),error)){
                Log.e("haha","backBtnClick: " + error );
            }

            if(gallery.getTaskState() == 2){
                //修改为调查中状态
                if(GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(),gallery.getBizid(),error)){
                    gallery.setTaskState(3);
                    refreshListDatas();
                }else {
                    Log.e("haha","修改图斑调查状态失败: " + error );
                }
            }
        }

        situationFragment.setOrginGallery(gallery);
        photoFragment.resetChange();
    }

    /**
     * 发起云查询请求
     * @param gallery
     */
    private void sendCloudQuery(final  Gallery gallery){
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        if(!ConnectUtil.isNetworkConnected(mContext)){
            //无网络时提示
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        //优先使用 shape1 坐标，为空时使用 shape
        String shapeWkt = "";
        if(TextUtils.isEmpty(gallery.getShape1())){
            shapeWkt = gallery.getShape();
        }else {
            shapeWkt = gallery.getShape1();
        }

        WKTReader wktReader = new WKTReader();
        Geometry jtsGeometry = null;
        WKBWriter wkbWriter = new WKBWriter();

        //构造图斑
        byte[] shapeWkb = null;
        // The WKT is parsed and re-encoded as WKB for the request; a parse error stops with a
        // toast before any dialog appears.
        try {
            jtsGeometry = wktReader.read(shapeWkt);
            shapeWkb = wkbWriter.write(jtsGeometry);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        if (jtsGeometry == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        //构造云查询数据
        final CloudService cloudService = new CloudService();
        cloudService.missionId = gallery.getId();
        cloudService.id = UUID.randomUUID().toString();
        //计算中心点坐标（微度形式）
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(jtsGeometry);
        if(points != null && points.size() != 0){
            long totalLat = 0,totalLon = 0;
            for(GeoPoint point:points){
                totalLat = totalLat + point.mLat;
                totalLon = totalLon + point.mLon;
            }
            cloudService.centerLat = (totalLat/points.size()) / 1e6;
            cloudService.centerLon = (totalLon/points.size()) / 1e6;
        }
        // When the app has no saved analyze types, four defaults are used and saved to mApp for
        // later calls.
        String analyzeTypes = mApp.getAnalyzeTypes();
        if(TextUtils.isEmpty(analyzeTypes)){
            //默认四种分析类型
            analyzeTypes = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(analyzeTypes);
        }
        //分析类型 选项
        cloudService.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypes);
        //分析类型 交换
        cloudService.analyzeType_exchange = analyzeTypes;
        final long time = System.currentTimeMillis();
        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date(time));
        cloudService.wkt = jtsGeometry.toText();
        cloudService.shape = shapeWkb;
        cloudService.type = 2;
        //计算亩
        double mjm = MapUtil.getArea(shapeWkt) / 666.66;

        // Area is rounded half-up to two decimals: 1000 m² / 666.66 = 1.500015 gives 1.5.
        BigDecimal srcDatebd = new BigDecimal(mjm);
        BigDecimal dateNewbd = srcDatebd.setScale(2, BigDecimal.ROUND_HALF_UP);
        cloudService.mj = dateNewbd.doubleValue();

        //计算外包矩形长宽
        ArrayList<GeoPoint> points_for_wkbd = MapUtil.getGeoPointList(gallery);
        GeoBound gb = new GeoBound(points_for_wkbd);
        double width = Spatialcalculate.toMeters(
                new GeoPoint(gb.getTop(), gb.getLeft()),
                new GeoPoint(gb.getTop(), gb.getRight())
        );
        double length = Spatialcalculate.toMeters(
                new GeoPoint(gb.getTop(), gb.getLeft()),
                new GeoPoint(gb.getBottom(), gb.getLeft())
        );


        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();

        cloudService.mod = CloudMod.Gallery.getValue();

        //转换为请求 JSON
        final String finalJson = CloudUtil.changeNotArrayDateToJson(cloudService);

        // The submit runs through RxJavaUtil's transformer. On success the query is stored with
        // state 0, the gallery gets its cloudId and is re-saved, state 2 moves back, the modify
        // time becomes the request time, and newAddAdvCloudInfo starts the follow-up query.
        Observable.create(new ObservableOnSubscribe<CloudService>() {

            @Override
            public void subscribe(ObservableEmitter<CloudService> emitter) throws Exception {

                SurveyLogic surveyLogic = mApp.getSurveyLogic();
                //提交云查询
                if (surveyLogic.addNewCloudQuery(
                        cloudService.id,
                        cloudService.bh,
                        finalJson,
                        cloudService.centerLon,
                        cloudService.centerLat,
                        cloudService.id,
                        CloudMod.valueOf(cloudService.mod),
                        false,
                        new StringBuffer(),
                        new StringBuffer(),
                        error)) {

                    emitter.onNext(cloudService);
                    emitter.onComplete();

                } else {
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        })
                .compose(RxJavaUtil.<CloudService>transformerToMain())
                .subscribe(new Consumer<CloudService>() {
                    @Override
                    public void accept(CloudService service) throws Exception {
                        mProgressDialog.dismiss();
                        final SuccessDialog sd = new SuccessDialog(mContext);
                        sd.setCancelable(false);
                        sd.setCanceledOnTouchOutside(false);
                        sd.show();

                        Observable.timer(3000L, TimeUnit.MILLISECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Exception {
                                        sd.dismiss();
                                    }
                                });
                        service.state = 0 ;
                        if(!CloudDbManager.getInstance(mContext).addNewCloudToDb(service,error)){
                            ToastUtil.showMsg(mContext,"将云查询记录写入数据库失败："+ String.valueOf(error));
                        }

                        gallery.setCloudId(service.id);
                        // Each known type gets its dedicated re-insert here. Any other type
                        // falls through to insertYbrwTbToDb.
                        if(gallery instanceof TaskXcJgTb){
                            if(taskPrj.getBizId().equals("3")){
                                if(!GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery,error)){
                                    Log.e("haha","accept: " + String.valueOf(error));
                                }
                            }else if(taskPrj.getBizId().equals("4")){
                                if(!GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb) gallery,error)){
                                    Log.e("haha","accept: "+ String.valueOf(error));
                                }
                            }else {
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else if(gallery instanceof TaskWjbsTb){
                            if(!GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb) gallery,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else if(gallery instanceof TaskXfjbTb){
                            if(!GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb) gallery,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else if(gallery instanceof TaskDczfTb){
                            if(!GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery,true,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else if(gallery instanceof TaskLzgdTb){
                            if(!GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb) gallery,true,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else if(gallery instanceof TaskJflzFw){
                            if(!GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery,true,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }else {
                            if(!GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery,error)){
                                Log.e("haha","accept: "+ String.valueOf(error));
                            }
                        }

                        if(snapDetailIvCloud!=null){
                            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                        }
                        if(gallery.getTaskState() == 2){
                            //修改为调查中状态
                            if(GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(),gallery.getBizid(),error)){
                                if("6".equals(gallery.getBizid())){
                                    gallery.setTaskState(4);
                                    gallery.setTjState(0);
                                }else {
                                    gallery.setTaskState(3);
                                }
                                refreshListDatas();
                            }else {
                                Log.e("haha","修改图斑调查状态失败: " + error );
                            }
                        }

                        gallery.setLastModifyTime(String.valueOf(time));
                        if(!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(), gallery.getLastModifyTime(),error)){
                            Log.e("haha","accept: "+ String.valueOf(error));
                        }
                        newAddAdvCloudInfo(service);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "云查询请求失败：" + throwable.getMessage());

                    }
                });

    }

    /**
     * Sends one combined cloud query with one item per configured cloud service. All items share a
     * requestId and request time and get the gallery geometry, area in mu, radius and centre. A
     * worker posts them one by one, and the main thread stores them and saves the requestId on the
     * gallery.
     */
    private void sendNewCloudQuery(Gallery gallery) {
        // 离线模式，不支持使用该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        // 判断当前是否有可用网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());
        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
            return;
        }

        String strWKT = null;
        if (TextUtils.isEmpty(gallery.getShape1())) {
            strWKT = gallery.getShape();
        } else {
            strWKT = gallery.getShape1();
        }

        //初始化wkt reader对象用来读取wkt字符串生成Geometry对象
        WKTReader wktReader = new WKTReader();
        //定义wkb writer对象，用来写wkb数据
        WKBWriter wkbWriter = new WKBWriter();
        Geometry geometry = null;
        byte[] bShapeBuffer = null;
        try {
            geometry = wktReader.read(strWKT);
            bShapeBuffer = wkbWriter.write(geometry);
        } catch (com.vividsolutions.jts.io.ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (null == geometry) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        List<GeoPoint> pointList = MapUtil.getGeoPointList(geometry);
        double dLongtiude = 0.0;
        double dLatitude = 0.0;
        // 取各顶点坐标（1E6 倍整数）的平均值作为中心点
        if (pointList != null && pointList.size() != 0) {
            long lat = 0;
            long lng = 0;
            for (GeoPoint gp : pointList) {
                lat += (long) gp.mLat;
                lng += (long) gp.mLon;
            }
            int counts = pointList.size();
            lng /= counts;
            lat /= counts;

            dLongtiude = (double)lng / 1e6;
            dLatitude = (double)lat / 1e6;
        }

        double dArea = MapUtil.getArea(strWKT);
        BigDecimal parea = new BigDecimal(dArea / 666.66d);
        parea = parea.setScale(2, BigDecimal.ROUND_HALF_UP);

        String requestId = UUID.randomUUID().toString();
        String requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

        for (CloudService cloudService : this.cloudServices) {
            cloudService.id = UUID.randomUUID().toString();
            cloudService.requestId = requestId;
            cloudService.bh = "";

            if (PhoneUtil.isPad(mContext)) {
                cloudService.picWidth = 530;
                cloudService.picHeight = 426;
            }
            cloudService.type = 2;
            cloudService.isCoorTrans = 0;
            cloudService.wkt = geometry.toText();
            cloudService.shape = bShapeBuffer;
            cloudService.mj = parea.doubleValue();
            // radius is sqrt(area in mu / π): 3.14 mu gives about 1.0.
            cloudService.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(parea)) / Math.PI);
            cloudService.centerLat = dLatitude;
            cloudService.centerLon = dLongtiude;
            cloudService.requestTime = requestTime;
            cloudService.mod = CloudMod.Gallery.getValue();
            cloudService.typeMark = 0;
        }

        // 展示加载对话框
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();


        Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
            @Override
            public void subscribe(final ObservableEmitter<List<CloudService>> e) throws Exception {
                boolean isSuccess = true;
                for (CloudService cloudService : DailyTaskPrjTbDetailMgr.this.cloudServices) {
                    String realContentJson = CloudUtil.changeNotArrayDateToJson(cloudService);
                    m_bResult = mApp.getSurveyLogic()
                            .addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId,
                                    cloudService.tag, cloudService.typeMark, cloudService.bh, realContentJson,
                                    cloudService.centerLon, cloudService.centerLat,
                                    CloudMod.valueOf(cloudService.mod), strCloudAreaCode,
                                    strLocationName, returnId, strErr);

                    // The first failed item ends the loop with an error, so later items are not
                    // sent and nothing is stored locally.
                    if (!m_bResult) {
                        e.onError(new Throwable("新增云查询请求失败：" + strErr));
                        isSuccess = false;
                        break;
                    }

                    PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                    boolean bOrgNameExit = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), countyInfo, strErr);
                    if (bOrgNameExit) {
                        cloudService.regionName = countyInfo.name;
                    }
                    cloudService.regionCode = strCloudAreaCode.toString();
                    cloudService.locationName = strLocationName.toString();

                    // 新增时如果ID存在，删除已存在的ID
                    if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                        CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);
                    }

                    // 将获得返回的ID号赋给id
                    cloudService.id = returnId.toString();
                }
                if (isSuccess)
                {
                    e.onNext(DailyTaskPrjTbDetailMgr.this.cloudServices);
                    e.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<CloudService>>() {
            @Override
            public void accept(List<CloudService> cloudServices) throws Exception {
                // Items are stored with state 0. The first store failure closes the dialog and
                // returns before the gallery is touched.
                for (CloudService cloudService1 : cloudServices) {
                    cloudService1.state = 0;

                    // 将该次云查询加入到数据库
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService1, strErr)) {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！---" + strErr);
                        return;
                    }
                }

                mProgressDialog.dismiss();
                final SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        successDialog.dismiss();
                    }
                });

                // All items carry the same requestId, so the first non-empty one is copied onto
                // the gallery.
                for (BaseCloudService cloudService : cloudServices) {
                    if (!TextUtils.isEmpty(cloudService.requestId)) {
                        gallery.setRequestId(cloudService.requestId);
                        break;
                    }
                }

                //保存任务图斑信息到本地库
                boolean isSaveSuccess = true;
                if (gallery instanceof TaskXcJgTb) {
                    if (taskPrj.getBizId().equals("3")) {
                        isSaveSuccess = GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                    } else if (taskPrj.getBizId().equals("4")) {
                        isSaveSuccess = GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb) gallery, error);
                    } else {
                        isSaveSuccess = false;
                    }
                } else if (gallery instanceof TaskWjbsTb) {
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb) gallery, error);
                } else if (gallery instanceof TaskXfjbTb) {
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb) gallery, error);
                }else if (gallery instanceof TaskDczfTb) {
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery,true, error);
                }else if (gallery instanceof TaskLzgdTb) {
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb) gallery, true, error);
                }else if (gallery instanceof TaskJflzFw) {
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, error);
                } else {
                    isSaveSuccess = GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, error);
                }
                if (!isSaveSuccess) Log.e("haha", "accept: " + error);
                //任务图斑更新
                if (snapDetailIvCloud != null) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                // isApply is cleared for the gallery once the query is sent, and the list screens
                // refresh only when that update succeeds.
                boolean upIsApply = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(),
                        false, error);
                if (!upIsApply) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    refreshListDatas();
                }
                gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
                boolean timeSave = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(
                        gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);
                if (!timeSave)
                    Log.e("haha", "accept: " + error);
            }

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                // An error mentioning the permission-range text shows a larger centred hint in
                // place of the raw message.
                if (!throwable.getMessage().contains("云查询权限范围")) {
                    ToastUtil.showMsgLongTime(mContext, "云查询请求失败：" + throwable.getMessage());
                } else {
                    ToastUtil.showMsgInCenterLongLager(mContext, "请在您所在的辖区权限范围内操作", 17);
                }
            }
        });

    }

    /**
     * 发送视频请求
     */
    private void sendVideo() {
        // 离线模式，不支持使用该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        // 判断当前是否有可用网络
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // 展示加载对话框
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
                videoInfo.tbId = gallery.getId();
                videoInfo.bizId = taskPrj.getBizId();
                // The number sent with the request is the address for Dczf projects, the project
                // name for XcJg, else the gallery's tbbh.
                if (taskPrj instanceof TaskDczfPrj) {
                    videoInfo.tbbh = ((TaskDczfPrj) taskPrj).getAddress();
                } else if (taskPrj instanceof TaskXcJgPrj) {
                    videoInfo.tbbh = taskPrj.getPrjName();
                } else {
                    videoInfo.tbbh = gallery.getTbbh();
                }
                videoInfo.proId = taskPrj.getId();
                videoInfo.name = GalleryDbManager.getInstance(mContext)
                        .getBizNameByBizId(taskPrj.getBizId(), strErr);
                videoInfo.requestTime = String.valueOf(System.currentTimeMillis());
                videoInfo.state = 1;

                StringBuffer videoId = new StringBuffer();
                // The id returned by the server becomes the local id before saving. Only when both
                // steps succeed does the button switch to its waiting look.
                m_bVideoResult = mApp.getSurveyLogic().addVideoRequest(videoInfo, videoId, strErr);
                if (m_bVideoResult) {
                    videoInfo.id = videoId.toString();
                    m_bVideoResult =
                            VideoDbManager.getInstance(mContext).saveVideoInfoToDb(videoInfo, strErr);
                }

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (m_bVideoResult) {
                            ToastUtil.showMsg(mContext, "1分钟内将收到视频请求回复！");
                            task_detail_video_ll.setBackgroundResource(
                                    R.drawable.selector_audio_record_round_y);
                            task_detail_video_iv.setImageDrawable(
                                    mContext.getResources().getDrawable(R.drawable.video_wait));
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
     * Opens the system share chooser with the text as plain text.
     */
    private void shareLink(String sSelectLink) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");

        intent.putExtra(Intent.EXTRA_TEXT, sSelectLink);
        Intent chooser = Intent.createChooser(intent, "分享");
        mContext.startActivity(chooser);
    }

    /**
     * Draws the open zone's shape in the highlight colour and fits the map to it, only for bizId
     * "-7" with the sub-panel open. Under GCJ02 shapeG is preferred and drawn as it is; a WGS84
     * shape is converted while building polygons. An unparseable shape is skipped silently.
     */
    private void showChosenFzTbShapeLayer() {
        if ("-7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE) {
            if (showLzgdTb != null) {
                int isgcj02 = 0;
                String shape = null;
                if (mApp.is_gcj02) {
                    if (!TextUtils.isEmpty(showLzgdTb.getShapeG())) {
                        isgcj02 = 1;
                        shape = showLzgdTb.getShapeG();
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        shape = showLzgdTb.getShape1();
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                        shape = showLzgdTb.getShape();
                    }
                } else {
                    if (!TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        shape = showLzgdTb.getShape1();
                    } else if (!TextUtils.isEmpty(showLzgdTb.getShape())) {
                        shape = showLzgdTb.getShape();
                    }
                }

                if (!TextUtils.isEmpty(shape)) {
                    zoomToBound(MapUtil.getGeoPointList(shape));

                    WKTReader rd = new WKTReader();
                    Geometry geometry;
                    try {
                        geometry = rd.read(shape);
                    } catch (Exception e) {
                        return;
                    }
                    List<Polygon> polygonList;
                    if (mApp.is_gcj02 && isgcj02 == 0) {
                        polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xFFFF0000);
                    } else {
                        polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, 0xFFFF0000);
                    }
                    if (polygonList != null && polygonList.size() > 0) {
                        for (Polygon polygon : polygonList) {
                            m_vdsPolygon.add(polygon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws each secondary zone in 0xFFE4E4E4, or in 0xFFFF0000 with a map fit when it is the zone
     * open in the sub-panel. Shape choice per zone is shapeG under GCJ02, else shape1, else shape.
     * A parse error shows a toast and returns, so later zones are not drawn.
     */
    private void showGalleryNotMainShapeLayer() {
        String shape = null;
        int isgcj02 = 0;
        for (Gallery gallery : lzgdTbList) {
            shape = null;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(gallery.getShapeG())) {
                    isgcj02 = 1;
                    shape = gallery.getShapeG();
                } else {
                    if (!TextUtils.isEmpty(gallery.getShape1())) {
                        shape = gallery.getShape1();
                    } else if (!TextUtils.isEmpty(gallery.getShape())) {
                        shape = gallery.getShape();
                    }
                    isgcj02 = 0;
                }
            } else {
                if (!TextUtils.isEmpty(gallery.getShape1())) {
                    shape = gallery.getShape1();
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    shape = gallery.getShape();
                }
            }

            if (!TextUtils.isEmpty(shape)) {
                WKTReader rd = new WKTReader();
                Geometry geometry;
                try {
                    geometry = rd.read(shape);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                List<Polygon> polygonList;

                int color = 0xFFE4E4E4;
                if ("-7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE) {
                    if (showLzgdTb != null && showLzgdTb.getId().equals(gallery.getId())) {
                        zoomToBound(MapUtil.getGeoPointList(shape));
                        color = 0xFFFF0000;
                    }
                }
                if (mApp.is_gcj02 && isgcj02 == 0) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
                }
                if (polygonList != null && polygonList.size() > 0) {
                    for (Polygon polygon : polygonList) {
                        m_vdsPolygon.add(polygon);
                    }
                }
            }
        }
    }

    /**
     * 绘制当前照片的范围
     */
    private void showGalleryShapeLayer() {
        String shape = null;
        int isgcj02 = 0;
        if (mApp.is_gcj02) {
            if (!TextUtils.isEmpty(gallery.getShapeG())) {
                isgcj02 = 1;
                shape = gallery.getShapeG();
            } else if (!TextUtils.isEmpty(gallery.getShape1())) {
                shape = gallery.getShape1();
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                shape = gallery.getShape();
            }
        } else {
            if (!TextUtils.isEmpty(gallery.getShape1())) {
                shape = gallery.getShape1();
            } else if (!TextUtils.isEmpty(gallery.getShape())) {
                shape = gallery.getShape();
            }
        }

        if (!TextUtils.isEmpty(shape)) {
            WKTReader rd = new WKTReader();
            Geometry geometry;
            try {
                geometry = rd.read(shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygonList;
            // The main shape is 0xFFFFFF00, switching to 0xFFFF0000 for Lzgd projects of type FW
            // whose sffz is not 1.
            int color = 0xFFFFFF00;
            if (taskPrj instanceof TaskLzgdPrj && "FW".equals(((TaskLzgdPrj) taskPrj).getType())
                    && ((TaskLzgdPrj) taskPrj).getSffz() != 1) {
                color = 0xFFFF0000;
            }
            if (mApp.is_gcj02 && isgcj02 == 0) {
                polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
            } else {
                polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
            }
            if (polygonList != null && polygonList.size() > 0) {
                for (Polygon polygon : polygonList) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
    }

    /**
     * 绘制当前照片的范围
     */
    private void showGalleryShapeLayerBenfen() {
        // Variant that colours by which field holds the shape: shape1 in 0xFF7CFC00, shape in
        // 0xFFFF0000. It reads WKB through GeometryUtil and does no GCJ02 conversion.
        byte[] wkb = null;
        int color;
        if (!TextUtils.isEmpty(gallery.getShape1())) {// 标准化的多边形
            wkb = GeometryUtil.getWkbFromWkt(gallery.getShape1());
            color = 0xFF7CFC00;
        } else if (!TextUtils.isEmpty(gallery.getShape())) {// 不标准的多边形
            wkb = GeometryUtil.getWkbFromWkt(gallery.getShape());
            color = 0xFFFF0000;
        } else {
            return;
        }
        WKBReader rd = new WKBReader();
        Geometry geometry = null;
        try {
            geometry = rd.read(wkb);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
            return;
        }
        List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
        if (polygonList != null && polygonList.size() > 0) {
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
            }
        }
    }

    /**
     * After show(), the dialog's width is set to 85% of the display width; choosing an app calls
     * intoGuideMap with the chosen type.
     */
    private void showGuideDialog(final PubDef.GwPoint gwPoint) {
        GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int type) {
                intoGuideMap(type, gwPoint);
            }
        });
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Activity activity = (Activity) mContext;
        WindowManager m = activity.getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        params.width = (int) (d.getWidth() * 0.85); // 宽度设置为屏幕的0.85
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Same drawing as showGalleryNotMainShapeLayer for the secondary houses, highlighting the
     * house open in the bizId "7" sub-panel.
     */
    private void showJflzFwNotMainShapeLayer() {
        String shape = null;
        int isgcj02 = 0;
        for (TaskJflzFw gallery : jflzFwList) {
            shape = null;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(gallery.getShapeG())) {
                    isgcj02 = 1;
                    shape = gallery.getShapeG();
                } else {
                    if (!TextUtils.isEmpty(gallery.getShape1())) {
                        shape = gallery.getShape1();
                    } else if (!TextUtils.isEmpty(gallery.getShape())) {
                        shape = gallery.getShape();
                    }
                    isgcj02 = 0;
                }
            } else {
                if (!TextUtils.isEmpty(gallery.getShape1())) {
                    shape = gallery.getShape1();
                } else if (!TextUtils.isEmpty(gallery.getShape())) {
                    shape = gallery.getShape();
                }
            }
            if (!TextUtils.isEmpty(shape)) {
                WKTReader rd = new WKTReader();
                Geometry geometry;
                try {
                    geometry = rd.read(shape);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                List<Polygon> polygonList;

                int color = 0xFFE4E4E4;
                if ("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE) {
                    if (showJflzFw != null && showJflzFw.getId().equals(gallery.getId())) {
                        zoomToBound(MapUtil.getGeoPointList(shape));
                        color = 0xFFFF0000;
                    }
                }
                if (mApp.is_gcj02 && isgcj02 == 0) {
                    polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
                } else {
                    polygonList = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0xff0000, color);
                }
                if (polygonList != null && polygonList.size() > 0) {
                    for (Polygon polygon : polygonList) {
                        m_vdsPolygon.add(polygon);
                    }
                }
            }
        }
    }

    /**
     * 显示外业详情Fragment
     */
    private void showJflzFzFG(final TaskJflzFw taskJflzFw) {
        showJflzFw = taskJflzFw;
        // The fragment is created on first use; afterwards it is reused with the new house and
        // switched to its info tab with the tab colours reset.
        if (jflzWyxxFzFragment == null) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout, (TaskJflzPrj) taskPrj, showJflzFw, mIsOnlinePreview);
        } else {
            jflzWyxxFzFragment.setTaskLzgdTb(taskJflzFw);
            jflzWyxxFzFragment.setOrginGallery(showJflzFw);
            jflzWyxxFzFragment.setInfoVisible(true);
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }

        supportFragmentManager.beginTransaction().
                hide(photoFragment).hide(jbxxFragment).hide(situationFragment)
                .show(jflzWyxxFzFragment).commit();
        ivSync.setVisibility(View.VISIBLE);
        if (showJflzFw.isReset()) {
            view_reset_detail.setVisibility(View.VISIBLE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }

        if (showJflzFw.getTjState() == 5) {// 已提交
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);

        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));
        // Houses that need checking (isNeedhc) hide the delete button but keep its space
        // (INVISIBLE).
        if (taskJflzFw.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                    view_add_zd.setVisibility(View.GONE);
                    view_draw_zd.setVisibility(View.VISIBLE);
                }
            }
        }

        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        showLayerData();
    }

    /**
     * Shows the panel for the house already in showJflzFw, as the full showLayout does when opened
     * with a house. true commits with state loss allowed. Unlike the house overload it does not
     * create or update the fragment.
     */
    private void showJflzFzFG(boolean isAddNewTb) {
        if (isAddNewTb) {
            supportFragmentManager.beginTransaction().
                    hide(photoFragment).hide(jbxxFragment).hide(situationFragment)
                    .show(jflzWyxxFzFragment).commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction().
                    hide(photoFragment).hide(jbxxFragment).hide(situationFragment)
                    .show(jflzWyxxFzFragment).commit();
        }

        ivSync.setVisibility(View.VISIBLE);
        if (showJflzFw.isReset()) {
            view_reset_detail.setVisibility(View.VISIBLE);
        } else {
            view_reset_detail.setVisibility(View.GONE);
        }

        if (showJflzFw.getTjState() == 5) {// 已提交
            ToastUtil.showMsgInCenterLong(mContext, "图斑已提报，不支持再次修改提交");
        }

        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);

        view_fz_top.setVisibility(View.VISIBLE);
        tv_fz_title.setText(StringUtil.getString(showJflzFw.getTbbh(), "null", ""));
        if (showJflzFw.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.VISIBLE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                    view_add_zd.setVisibility(View.GONE);
                    view_draw_zd.setVisibility(View.VISIBLE);
                }
            }
        }
        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;
        showLayerData();
    }

    /**
     * 绘制外业核查的多媒体的位置
     */
    private void showJflzFzMediaLayer(TaskJflzFw gallery) {
        // Reads the house's media from the database and draws photos and videos with
        // showMediaLayerNotAdd, so medias keeps the main gallery's list.
        if (gallery != null && !TextUtils.isEmpty(gallery.getId())) {
            List<Media> mediaList = new ArrayList<>();
            if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, error)) {
                for (Media media : mediaList) {
                    if (media.getType() != Media.TYPE_PHOTO && media.getType() != Media.TYPE_VIDEO) {
                        continue;
                    }
                    showMediaLayerNotAdd(media);
                }
            }
        }
    }

    /**
     * Draws the Jflz project shape in 0xFFFFFF00, preferring shapeG under GCJ02. When sffz is 2,
     * the main gallery's own shapeG or shape (never shape1) is drawn on top in 0xFFFF0000.
     */
    private void showJflzPrjShapeLayer() {
        if (taskPrj instanceof TaskJflzPrj) {
            TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
            String shape = null;
            if (!TextUtils.isEmpty(taskJflzPrj.getShape())) {
                shape = taskJflzPrj.getShape();
            }
            boolean isG = false;
            if (mApp.is_gcj02) {
                if (!TextUtils.isEmpty(taskJflzPrj.getShapeG())) {
                    shape = taskJflzPrj.getShapeG();
                    isG = true;
                } else {
                    if (!TextUtils.isEmpty(taskJflzPrj.getShape())) {
                        shape = taskJflzPrj.getShape();
                    }
                }
            } else {
                if (!TextUtils.isEmpty(taskJflzPrj.getShape())) {
                    shape = taskJflzPrj.getShape();
                }
            }
            if (!TextUtils.isEmpty(shape)) {
                WKTReader reader = new WKTReader();
                Geometry geom = null;
                try {
                    geom = reader.read(shape);
                } catch (Exception e) {
                    ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                    return;
                }
                List<Polygon> polygons = null;
                if (mApp.is_gcj02 && !isG) {
                    polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFFFFFF00);
                } else {
                    polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFFFFFF00);
                }
                if (polygons != null && polygons.size() > 0) {
                    for (Polygon polygon : polygons) {
                        m_vdsPolygon.add(polygon);
                    }
                }
            }

            if (taskJflzPrj.getSffz() == 2) {
                String shapeReplace = null;
                boolean isReplaceG = false;
                if (mApp.is_gcj02) {
                    if (!TextUtils.isEmpty(gallery.getShapeG())) {
                        shapeReplace = gallery.getShapeG();
                        isReplaceG = true;
                    } else {
                        if (!TextUtils.isEmpty(gallery.getShape())) {
                            shapeReplace = gallery.getShape();
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(gallery.getShape())) {
                        shapeReplace = gallery.getShape();
                    }
                }
                if (!TextUtils.isEmpty(shapeReplace)) {
                    WKTReader reader = new WKTReader();
                    Geometry geom = null;
                    try {
                        geom = reader.read(shapeReplace);
                    } catch (Exception e) {
                        ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                        return;
                    }
                    List<Polygon> polygons = null;
                    if (mApp.is_gcj02 && !isReplaceG) {
                        polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFFFF0000);
                    } else {
                        polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFFFF0000);
                    }
                    if (polygons != null && polygons.size() > 0) {
                        for (Polygon polygon : polygons) {
                            m_vdsPolygon.add(polygon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Warns that the download overwrites local data; only the confirm button runs getWebJflzFw.
     */
    private void showJflzSyncDlg() {
        LogoffDialog mDialog = new LogoffDialog(mContext, null, "外业信息会覆盖本地信息，是否继续同步", 2);
        mDialog.setOperateStr("否", "是");
        mDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {

            @Override
            public void setConfirm(LogoffDialog dialog) {
                dialog.dismiss();
                getWebJflzFw();
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        mDialog.show();
        mDialog.setWH(0.95, 0.24);
    }

    /**
     * Rebuilds the map layer from scratch: secondary shapes when sffz is 1, then the main shape
     * chosen by project, then media markers. With the bizId "7" sub-panel open only that house's
     * photos and videos are drawn; otherwise photos, videos and both fly types from medias.
     */
    private void showLayerData() {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        if (gallery != null) {
            if (taskPrj instanceof TaskLzgdPrj) {
                if (((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                    showGalleryNotMainShapeLayer();
                }
            }
            if (taskPrj instanceof TaskJflzPrj) {
                if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                    showJflzFwNotMainShapeLayer();
                }
            }

            if ("7".equals(taskPrj.getBizId())) {
                showJflzPrjShapeLayer();
            } else if ("-7".equals(taskPrj.getBizId()) && "TB".equals(((TaskLzgdPrj) taskPrj).getType())) {
                showLzgdTBShapeLayer();
            } else {
                showGalleryShapeLayer();
            }

            if ("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility() == View.VISIBLE && showJflzFw != null) {
                showJflzFzMediaLayer(showJflzFw);
            } else {
                for (Media media : medias) {
                    if (media.getType() != Media.TYPE_PHOTO && media.getType() != Media.TYPE_VIDEO &&
                            media.getType() != Media.TYPE_2DFLY && media.getType() != Media.TYPE_PLANE_VEDIO) {
                        continue;
                    }
                    showMediaLayer(media);
                }
            }
        }
    }

    /**
     * Opens the zone sub-panel for one record. The fragment is created or reused, added to the
     * frame once, and shown in a second transaction that hides the other four. The bottom buttons
     * switch to draw mode when editing is allowed.
     */
    private void showLzgdFzFG(TaskLzgdTb taskLzgdTb) {
        this.showLzgdTb = taskLzgdTb;
        if (lzgdWyxxFzFragment == null) {
            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout, (TaskLzgdPrj) taskPrj, taskLzgdTb, mIsOnlinePreview);
        } else {
            lzgdWyxxFzFragment.setTaskLzgdTb(taskLzgdTb);
            lzgdWyxxFzFragment.setOrginGallery(taskLzgdTb);
            lzgdWyxxFzFragment.setInfoVisible(true);
            tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
            tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
        }
        if (!lzgdWyxxFzFragment.isAdded()) {
            supportFragmentManager.beginTransaction().add(R.id.frame, lzgdWyxxFzFragment).commit();
        }
        supportFragmentManager.beginTransaction()
                .hide(photoFragment)
                .hide(jbxxFragment)
                .hide(situationFragment)
                .hide(jflzWyxxFzFragment)
                .show(lzgdWyxxFzFragment)
                .commit();
        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);

        tv_fz_title.setText(StringUtil.getString(taskLzgdTb.getTbbh(), "null", ""));

        if (taskLzgdTb.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }
        }

        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();
    }

    /**
     * Reads showLzgdTb, which only the TaskLzgdTb overload assigns, so calling this one first
     * throws a NullPointerException at the title line. isSupport only chooses whether the chain
     * ends with commitAllowingStateLoss() or commit().
     */
    private void showLzgdFzFG(boolean isSupport) {
        if (!lzgdWyxxFzFragment.isAdded()) {
            supportFragmentManager.beginTransaction().add(R.id.frame, lzgdWyxxFzFragment).commit();
        }
        if (isSupport) {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .hide(situationFragment)
                    .hide(jflzWyxxFzFragment)
                    .show(lzgdWyxxFzFragment)
                    .commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .hide(situationFragment)
                    .hide(jflzWyxxFzFragment)
                    .show(lzgdWyxxFzFragment)
                    .commit();
        }
        view_fg_detail.setVisibility(View.GONE);
        view_fg_fz.setVisibility(View.VISIBLE);
        view_fz_top.setVisibility(View.VISIBLE);

        tv_fz_title.setText(StringUtil.getString(showLzgdTb.getTbbh(), "null", ""));

        if (showLzgdTb.isNeedhc()) {
            view_fz_del.setVisibility(View.INVISIBLE);
        } else {
            view_fz_del.setVisibility(View.VISIBLE);
        }

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                view_add_zd.setVisibility(View.GONE);
                view_draw_zd.setVisibility(View.VISIBLE);
            }
        }

        isShowLzgdFzFG = true;
        isShowSituatFG = true;
        isShowJbxxFG = false;

        showLayerData();
    }

    /**
     * For Lzgd projects of type TB: shape is drawn in 0xFFFFFF00, since both callers only reach
     * this for TB, and when sffz is 2, shape1 goes on top in 0xFFFF0000. Under GCJ02 both are
     * converted; shapeG is not used.
     */
    private void showLzgdTBShapeLayer() {
        String shapeReplace = null;
        if (!TextUtils.isEmpty(gallery.getShape1())) {
            shapeReplace = gallery.getShape1();
        }
        String shape2 = null;
        if (!TextUtils.isEmpty(gallery.getShape())) {
            shape2 = gallery.getShape();
        }
        if (!TextUtils.isEmpty(shape2)) {
            WKTReader reader = new WKTReader();
            Geometry geom = null;
            try {
                geom = reader.read(shape2);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            List<Polygon> polygons = null;
            int color = 0xFFE4E4E4;
            if (!(taskPrj instanceof TaskLzgdPrj) || !("FW".equals(((TaskLzgdPrj) taskPrj).getType()))
                    || ((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                color = 0xFFFFFF00;
            }
            if (mApp.is_gcj02) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, color);
            } else {
                polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, color);
            }
            if (polygons != null && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }
        }
        if ("TB".equals(((TaskLzgdPrj) taskPrj).getType())) {
            if (((TaskLzgdPrj) taskPrj).getSffz() == 2) {
                if (!TextUtils.isEmpty(shapeReplace)) {
                    WKTReader reader = new WKTReader();
                    Geometry geom = null;
                    try {
                        geom = reader.read(shapeReplace);
                    } catch (Exception e) {
                        ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                        return;
                    }
                    List<Polygon> polygons = null;
                    int color = 0xFFE4E4E4;
                    if (!(taskPrj instanceof TaskLzgdPrj) || !("FW".equals(((TaskLzgdPrj) taskPrj).getType()))
                            || ((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                        color = 0xFFFF0000;
                    }
                    if (mApp.is_gcj02) {
                        polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, color);
                    } else {
                        polygons = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, color);
                    }
                    if (polygons != null && polygons.size() > 0) {
                        for (Polygon polygon : polygons) {
                            m_vdsPolygon.add(polygon);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the photo fragment and selects its tab; isSupport chooses commitAllowingStateLoss.
     * With the sheet not in EXIT, preview shows save-share, cancel mode shows the cancel button
     * and returns early, otherwise bottomAction and dikuaiImg hide; the cancel button is then
     * hidden for the non-cancel cases.
     */
    private void showPhotoFG(boolean isSupport) {
        if (isSupport) {
            supportFragmentManager.beginTransaction()
                    .hide(situationFragment)
                    .hide(jbxxFragment)
                    .show(photoFragment)
                    .hide(jflzWyxxFzFragment)
                    .commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction()
                    .hide(situationFragment)
                    .hide(jbxxFragment)
                    .show(photoFragment)
                    .hide(jflzWyxxFzFragment)
                    .commit();
        }
        photoSnapDetail.setSelected(true);
        wySnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);

        isShowSituatFG = false;
        isShowJbxxFG = false;

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
            } else if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                return;
            } else {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
            }
            bottomCancelShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the situation fragment and its tab; outside preview and cancel mode bottomAction
     * becomes visible. isShowSituatFG is set so showBaord restores these buttons.
     */
    private void showSituationFG(boolean isSupport) {
        if (isSupport) {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .show(situationFragment)
                    .hide(jflzWyxxFzFragment)
                    .commitAllowingStateLoss();
        } else {
            supportFragmentManager.beginTransaction()
                    .hide(photoFragment)
                    .hide(jbxxFragment)
                    .show(situationFragment)
                    .hide(jflzWyxxFzFragment)
                    .commit();
        }
        photoSnapDetail.setSelected(false);
        wjbsJbxxDetail.setSelected(false);
        wySnapDetail.setSelected(true);

        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            } else
            if (mCanCancel) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.VISIBLE);
            } else {
                bottomAction.setVisibility(View.VISIBLE);
                dikuaiImg.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
            }
        }

        isShowSituatFG = true;
        isShowJbxxFG = false;

    }

	/**
	 * 显示同步选项弹窗
	 */
	private void showSyncTip(View anchorView) {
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

		//仅bizId为6时弹出同步选项
		if (!"6".equals(taskPrj.getBizId())) {
			return;
		}

		// The popup is built once and reused, so its two toggles keep their selection between
		// openings.
		if (synPopupWindow == null) {
			popView    = LayoutInflater.from(mContext).
					inflate(R.layout.pop_layout_syn_task, null);
			view_bg    = popView.findViewById(R.id.view_bg);
			iv_syn_task  = popView.findViewById(R.id.iv_syn_task);
			iv_syn_media = popView.findViewById(R.id.iv_syn_media);


			tv_syn_cancel   = popView.findViewById(R.id.tv_syn_cancel);
			tv_syn_confirm  = popView.findViewById(R.id.tv_syn_confirm);

			iv_syn_task.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_syn_task.setSelected(!iv_syn_task.isSelected());
				}
			});

			iv_syn_media.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_syn_media.setSelected(!iv_syn_media.isSelected());
				}
			});
			tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					synPopupWindow.dismiss();
				}
			});
			tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					synPopupWindow.dismiss();

					// Syncing data saves pending edits first while saving is enabled, then fetches
					// the cloud fields. Syncing media casts to OverseeRealPhotoFragment, which the
					// full showLayout creates for Dczf projects.
					if (iv_syn_task.isSelected()) {
						if (isNeedSave) {
							saveTemp();
						}
						getCloudTaskInfo();
					}

					if (iv_syn_media.isSelected()) {
						((OverseeRealPhotoFragment)photoFragment).zoomCloudMedia(true);
					}
				}
			});
			view_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					synPopupWindow.dismiss();
				}
			});

			synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.
					MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			//设置可以获取焦点
			synPopupWindow.setFocusable(true);
			synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.
					SOFT_INPUT_ADJUST_RESIZE);
		}

		synPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, 0, 0);
	}

	/**
	 * 显示基本信息界面的Fragment
	 */
	private void showWjbsJbxxFG(boolean isHidePhoto) {
		if (isHidePhoto)
			supportFragmentManager.beginTransaction().hide(photoFragment).show(
					jbxxFragment).hide(
					situationFragment).hide(jflzWyxxFzFragment).commitAllowingStateLoss();
		else
			supportFragmentManager.beginTransaction().hide(photoFragment).show(
					jbxxFragment).hide(
					situationFragment).hide(jflzWyxxFzFragment).commit();
		photoSnapDetail.setSelected(false);
		wySnapDetail.setSelected(false);
		wjbsJbxxDetail.setSelected(true);
		//更改记录
		isShowSituatFG = false;
		isShowJbxxFG = true;
		//ScrollLayout是收起状态，不显示底部
		if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
			if (mIsOnlinePreview) {
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.VISIBLE);
			} else if (mCanCancel) {
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.GONE);
				bottomCancelShareBtn.setVisibility(View.VISIBLE);
				return;
			} else {
				bottomAction.setVisibility(View.GONE);
				// dikuaiImg shows for Lzgd and Jflz projects only when sffz is 2, and always for
				// other project types.
				if (taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz() != 2) {
					dikuaiImg.setVisibility(View.GONE);
				} else if (taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz() != 2) {
					dikuaiImg.setVisibility(View.GONE);
				} else {
					dikuaiImg.setVisibility(View.VISIBLE);
				}
				bottomSaveShareBtn.setVisibility(View.GONE);
			}
			bottomCancelShareBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null offline, when the gallery is in draw mode, or when the situation fragment has
	 * no change. Otherwise it saves the fragment into gallery, shows mProgress and returns an
	 * Observable that sends the gallery's id, name, type and description, observed on the main
	 * thread; the caller subscribes and dismisses mProgress.
	 */
	private Observable synServiceBasic() {
		if (!mApp.isOnlineLogin() || gallery.isDrawShape()) {
			return null;
		}

		if (situationFragment.checkChange()) {
			situationFragment.save(gallery);

			if (mProgress == null) {
				mProgress = new ProgressDialog(mContext);
			}

			mProgress.setCancelable(false);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setTitle("请稍后...");
			mProgress.show();

			String id = gallery.getId();
			String name = gallery.getGalleryName();
			String type = gallery.getType();
			String desc = gallery.getDesc();

			return OkhttpUtils.getInstance().
					updateGalleryBasic(mApp.getSurveyLogic().getUrlPrefix(), id, name, type, desc).
					compose(RxJavaUtil.transformerToMain());
		} else {
			return null;
		}
	}

	private void syncAll() {
	}

	private void syncMediaOnly() {
	}

	/**
	 * Shows a non-cancelable upload dialog. A plain thread stages the gallery (plus every zone for
	 * "-7") and the project through UptmpDbManager, then uploads with mHandler for progress and
	 * results. A staging failure posts what 12 with the message.
	 */
	private void uploadData(final int type, final boolean addOrg) {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		uploadDialog = new UploadDialog(mContext);
		String uploadDes =
				" " + "<font color=\"#333333\">" + "打包上传至" + "</font>" +
						"<font color=\"#fa5148\">" + "云端" + "</font>";
		uploadDialog.setTitle(Html.fromHtml(uploadDes));
		uploadDialog.isShowSize(true);
		uploadDialog.setCancelable(false);
		uploadDialog.show();
		uploadDialog.setCancelTvVisible(false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Gallery> galleryList = new ArrayList<Gallery>();
				galleryList.add(gallery);
				if ("-7".equals(taskPrj.getBizId())) {
					if (CollectionUtil.isNotEmpty(lzgdTbList)) {
						galleryList.addAll(lzgdTbList);
					}
				}
				List<TaskPrj> taskPrjList = new ArrayList<TaskPrj>();
				taskPrjList.add(taskPrj);
				if (!UptmpDbManager.getInstance(mContext).
						importGalleryListToUptmpDb(strErr, gallery.getBizid(), galleryList, taskPrjList)) {
					Message message = new Message();
					message.what = 12;
					message.obj = strErr.toString();
					mHandler.sendMessage(message);
				} else { // 导入成功，直接进行上传操作
					UptmpDbManager.getInstance(mContext).
							uploadGallery(mApp, gallery.getBizid(), type, addOrg,
									galleryList, null, mHandler, strErr);
				}
			}
		}).start();
	}

	/**
	 * 返回函数
	 */
	private void viewBack() {
		// Tears the layout down, toggles the map and lets BaseUIMgr go back. When opened with a
		// Xfjb project and record, the top screen is hidden and this screen reopens for them with
		// isWjbsBackXf true.
		destroyLayout();
		((MainActivity)mContext).showMap();
		((MainActivity)mContext).hideMap();
		super.backBtnClick();

		if (taskXfjbPrj != null && taskXfjbTb != null) {
			((MainActivity)mContext).showMap(false, false, false,
					false, false, false,
					false, false, false, false);
			if (mUiMgr.getUIMgrList().size() != 0) {// 如果有界面，隐藏最后一个，使切换后的新布局生效
				List<BaseUIMgr> mUIMgr = mUiMgr.getUIMgrList();
				mUIMgr.get(mUIMgr.size() - 1).hiddenLayout();
			}
			mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(taskXfjbPrj, taskXfjbTb, false, false, false, null, null, null, null, null, true);
		}
	}

	/**
	 * 缩放至地图范围
	 */
	private void zoomToBound(ArrayList<GeoPoint> points) {
		// Fits the points into the strip between the status bar and 90 dp above the open sheet,
		// with margin 0.5. On a 2400 px screen at 3x with maxOffset 1362, the strip's bottom is
		// 2400 − 1362 − 270 = 768 px.
		if (mApp.is_gcj02) {
			ArrayList<GeoPoint> newPoints = new ArrayList<>();
			for (GeoPoint eachGeo : points) {
				newPoints.add(GCJ02Util.gps84ToGcj02Geo(eachGeo));
			}
			points = newPoints;
		}

		MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);

		ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext) -
						scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90f));

		ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);

		((MainActivity)mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
	}

	/**
	 * 缩放至地图范围
	 */
	private void zoomToBound(ArrayList<GeoPoint> points, float margin) {
		// Same fit with a caller-chosen margin; the add-house button passes 0.
		if (mApp.is_gcj02) {
			ArrayList<GeoPoint> newPoints = new ArrayList<>();
			for (GeoPoint eachGeo : points) {
				newPoints.add(GCJ02Util.gps84ToGcj02Geo(eachGeo));
			}
			points = newPoints;
		}

		MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);

		ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext) -
						scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90f));

		ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);

		((MainActivity)mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, margin);
	}

	/**
	 * 缩放至地图中心点
	 */
	private void zoomToCenter(GeoPoint point, float zoom) {
		((MainActivity)mContext).getMapView().setZoom(zoom, 0f);
		
		// After zooming, the visible span is measured in micro-degrees and a box of that full size
		// is built around point: spans of 2000 and 1000 give latitudes ±1000 and longitudes ±500.
		// zoomToBound then centres point in the visible area.
		ScreenPos pointTL = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos pointBR = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44f)));

		MapPos mapPosTl = ((MainActivity)mContext).getMapView().screenToMap(pointTL);
		MapPos mapPosBr = ((MainActivity)mContext).getMapView().screenToMap(pointBR);

		GeoPoint geoTl = PubDef.getGeoPointFromPosOnMap(m_proj, mapPosTl);
		GeoPoint geoBr = PubDef.getGeoPointFromPosOnMap(m_proj, mapPosBr);

		GeoPoint geoEast = new GeoPoint(point.getLatitudeE6() + Math.abs((geoBr.getLatitudeE6() - geoTl.getLatitudeE6())) / 2,
				point.getLongitudeE6() - Math.abs((geoBr.getLongitudeE6() - geoTl.getLongitudeE6())) / 2);

		GeoPoint geoWest = new GeoPoint(point.getLatitudeE6() - Math.abs((geoBr.getLatitudeE6() - geoTl.getLatitudeE6())) / 2,
				point.getLongitudeE6() + Math.abs((geoBr.getLongitudeE6() - geoTl.getLongitudeE6())) / 2);

		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		geoPoints.add(geoEast);
		geoPoints.add(geoWest);
		zoomToBound(geoPoints);
	}

	/**
	 * Attaches the layout on first show, building it with initUI when needed; if already attached
	 * it is only made visible. showMap is then called with every flag false.
	 */
	@Override
	protected void addLayout() {
		if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
			if (snapDetailLayout == null) {
				initUI();
			}

			ViewGroup.LayoutParams headParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(snapDetailLayout, headParams);
		} else {
			snapDetailLayout.setVisibility(View.VISIBLE);
		}


		((MainActivity)mContext).showMap(false,  false,  false,
				false,  false,  false,
				false,  false,  false,  false);
	}

    //返回时保存已修改的项目和图斑信息
    @Override
    public void backBtnClick() {
        // Hides the keyboard. An open sub-panel is closed through its back button instead of
        // leaving the screen.
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm. hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if(view_fg_fz.getVisibility() == View.VISIBLE){
            view_fz_back.callOnClick();
            return;
        }
        // Saving happens only when isNeedSave is set, the tile was not deleted elsewhere, and at
        // least one fragment or flag reports a change. Otherwise the screen just goes back.
        if(isNeedSave && !mIsDeleted && (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange
                || isLzgdFwChange)) {
            // For "-7" the situation fragment's result is copied, and the state is recomputed from
            // medias or, when the gallery has none, from the summed media counts of all zones:
            // zones with 2 and 3 media give 5.
            jbxxFragment.save(taskPrj);
            if("-7".equals(taskPrj.getBizId())){
                if(taskPrj instanceof TaskLzgdPrj && situationFragment instanceof LZGDWyxxFragment) {
                    ((TaskLzgdPrj) taskPrj).setResult(String.valueOf(((LZGDWyxxFragment) situationFragment).getResult()));
                }
                if(medias.size() > 0){
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                }else{
                    int size = 0;
                    for (TaskLzgdTb t : lzgdTbList) {
                        size += GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(t.getId(), strErr);
                    }
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, size);
                }
            }else if("7".equals(taskPrj.getBizId())){
                if(taskPrj instanceof TaskJflzPrj && situationFragment instanceof JFLZWyxxFragment){
                    ((TaskJflzPrj) taskPrj).setResult(String.valueOf(((JFLZWyxxFragment) situationFragment).getResult()));
                }
                // With sffz 1 the project state comes from its houses: no houses gives state 0 and
                // tjState 0. Otherwise any house in state 0 gives 0, else any in 2 gives 2, else
                // any in 5 gives 5, else 1 remains. Houses in states 3 and 2 give 2.
                if(((TaskJflzPrj) taskPrj).getSffz() == 1){
                    taskPrj.setState(1);
                    if(CollectionUtil.isEmpty(jflzFwList)){
                        taskPrj.setState(0);
                        taskPrj.setTjState(0);
                    }else{
                        int n=0,y=0,e=0;
                        for(TaskJflzFw f : jflzFwList){
                            int size = GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(f.getId(), strErr);
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(f, taskPrj, size);
                            if(f.getTaskState() ==0 ){
                                taskPrj.setState(0);
                            }
                            if(f.getTaskState() ==0 ){
                                n++;
                            }else if(f.getTaskState() ==2 ){
                                y++;
                            }else if(f.getTaskState() == 5){
                                e++;
                            }
                            if (n > 0) {
                                taskPrj.setState(0);
                            } else if (y > 0) {
                                taskPrj.setState(2);
                            }else if(e>0){
                                taskPrj.setState(5);
                            }
                        }
                    }
                }else{
                    // Otherwise the main house is saved from the fragment, its state recomputed,
                    // and its state and tjState copied onto the project.
                    situationFragment.save(gallery);
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    taskPrj.setState(gallery.getTaskState());
                    taskPrj.setTjState(gallery.getTjState());
                }
            }

            if(taskPrj instanceof TaskXcJgPrj) {
                if (taskPrj.getBizId().equals("3")) {
                    if (!GalleryDbManager.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj, error)) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj.getBizId().equals("4")) {
                    if (!GalleryDbManager.getInstance(mContext).insertXmjgPrjToDb((TaskXcJgPrj) taskPrj, error)) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }else if(taskPrj instanceof TaskWjbsPrj){
                if (!GalleryDbManager.getInstance(mContext).insertWjbsPrjToDb((TaskWjbsPrj) taskPrj, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }else if(taskPrj instanceof TaskXfjbPrj){
                if (!GalleryDbManager.getInstance(mContext).insertXfjbPrjToDb((TaskXfjbPrj) taskPrj, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }else if(taskPrj instanceof TaskDczfPrj) {
                taskPrj.setMyTask(true);
                if (!GalleryDbManager.getInstance(mContext).insertDczfPrjToDb((TaskDczfPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }else if(taskPrj instanceof TaskLzgdPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertLzgdPrjToDb((TaskLzgdPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }else if(taskPrj instanceof TaskJflzPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            // The state is recomputed again after the situation fragment writes into gallery, so
            // the saved row matches its latest fields.
            jbxxFragment.setOriginPrj(taskPrj);
            situationFragment.save(gallery);
            if("-7".equals(taskPrj.getBizId())){
                if(medias.size() > 0){
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                }else{
                    int size = 0;
                    for (TaskLzgdTb t : lzgdTbList) {
                        size += GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(t.getId(), strErr);
                    }
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, size);
                }
            }else{
                com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
            }
            // An XcJg gallery with bizId other than "3" or "4" counts as saved without a database
            // write.
            boolean tbSaved;
            if(gallery instanceof TaskXcJgTb) {
                if (taskPrj.getBizId().equals("3")) {
                    tbSaved = GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                } else if (taskPrj.getBizId().equals("4")) {
                    tbSaved = GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb) gallery, error);
                } else {
                    tbSaved = true;
                }
            }else if(gallery instanceof TaskWjbsTb){
                tbSaved = GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb) gallery, error);
            }else if(gallery instanceof TaskXfjbTb){
                tbSaved = GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb) gallery, error);
            }else if(gallery instanceof TaskDczfTb){
                tbSaved = GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery, true, error);
            }else if(gallery instanceof TaskLzgdTb){
                tbSaved = GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb) gallery, true, error);
            }else if(gallery instanceof TaskJflzFw){
                tbSaved = GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, error);
            }else{
                tbSaved = GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, error);
            }
            if(!tbSaved) {
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            }else{
                if(!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                    Log.e("haha", "backBtnClick: " + error);
                }
                //修改图斑调查状态
                if(gallery.getTaskState() == 2){
                    if(!GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error)){
                        Log.e("haha", "修改图斑调查状态失败: " + error);
                    }else{
                        gallery.setTaskState(3);
                    }
                }
                // The "task.change" broadcast carries the business name in "taskTypes". This
                // screen's GalleryDelReceiver also gets it but ignores it, because it has no
                // "isAdd" extra.
                Intent intent = new Intent("task.change");
                ArrayList<String> bizNmes = new ArrayList<>();
                TaskBiz biz = GalleryDbManager.getInstance(mContext).getBizByBizId(taskPrj.getBizId(), error);
                bizNmes.add(biz == null ? "" : biz.getName());
                intent.putStringArrayListExtra("taskTypes", bizNmes);
                mContext.sendBroadcast(intent);
            }
            situationFragment.setOrginGallery(gallery);
            photoFragment.resetChange();
            refreshListDatas();

            // A Dczf gallery in state 1 or 4 offers an immediate upload with uploadData(2, false),
            // whose success path ends in viewBack; declining leaves right away.
            if(gallery instanceof TaskDczfTb && (gallery.getTaskState() == 1 || gallery.getTaskState() == 4)) {
                LogoffDialog dlg = new LogoffDialog(mContext, null,
                        "该图斑已调查完毕，是否马上提交？", 2);
                dlg.setOperateStr("稍后提交", "马上提交");
                dlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dialog) {
                        dlg.dismiss();
                        uploadData(2, false);
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dlg.dismiss();
                        viewBack();
                    }
                });
                dlg.show();
                dlg.setWH(0.91, 0.24);
            }else{
                viewBack();
            }
        }else{
            viewBack();
        }
    }

    /**
     * Saves project and gallery like backBtnClick without leaving the screen, skipping when the
     * gallery was deleted elsewhere. It ignores isNeedSave and isLzgdFwChange and applies none of
     * the Lzgd or Jflz state rules.
     */
    public void beforeSnapToTaskSave() {
        if (mIsDeleted) {
            return;
        }
        if (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange()
                || plotAreaChange) {

            jbxxFragment.save(taskPrj);
            //空间、属性保存

            if (taskPrj instanceof TaskXcJgPrj) {
                if (taskPrj.getBizId().equals("3")) {
                    if (!GalleryDbManager.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj, error)) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj.getBizId().equals("4")) {
                    if (!GalleryDbManager.getInstance(mContext).insertXmjgPrjToDb((TaskXcJgPrj) taskPrj, error)) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (taskPrj instanceof TaskWjbsPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertWjbsPrjToDb((TaskWjbsPrj) taskPrj, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskXfjbPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertXfjbPrjToDb((TaskXfjbPrj) taskPrj, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskDczfPrj) {
                taskPrj.setMyTask(true);
                if (!GalleryDbManager.getInstance(mContext).insertDczfPrjToDb((TaskDczfPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskLzgdPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertLzgdPrjToDb((TaskLzgdPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskJflzPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            jbxxFragment.setOriginPrj(taskPrj);


            situationFragment.save(gallery);
            //情況說明保存


            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);

            boolean chuanfaResult = true;
            if (gallery instanceof TaskXcJgTb) {
                if (taskPrj.getBizId().equals("3")) {
                    chuanfaResult = GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                } else if (taskPrj.getBizId().equals("4")) {
                    chuanfaResult = GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb) gallery, error);
                }
            } else if (gallery instanceof TaskWjbsTb) {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb) gallery, error);
            } else if (gallery instanceof TaskXfjbTb) {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb) gallery, error);
            } else if (gallery instanceof TaskDczfTb) {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery, true, error);
            } else if (gallery instanceof TaskLzgdTb) {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb) gallery, true, error);
            } else if (gallery instanceof TaskJflzFw) {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, error);
            } else {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, error);
            }

            if (!chuanfaResult) {
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            } else {
                boolean updateResult = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId()
                        , String.valueOf(System.currentTimeMillis()), error);
                if (!updateResult) {
                    Log.e("haha", "backBtnClick: " + error);
                }

                if (gallery.getTaskState() == 2) {//如果为已提交则需切换为待提交
                    updateResult = GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                    if (!updateResult) {
                        Log.e("haha", "修改图斑调查状态失败: " + error);
                    } else {
                        gallery.setTaskState(3);
                    }
                }
                //广播通知更新任务列表界面
                Intent intent = new Intent("task.change");
                ArrayList<String> changeTypesArr = new ArrayList<>();


                TaskBiz bizByBizId = GalleryDbManager.getInstance(mContext).getBizByBizId(taskPrj.getBizId(), error);
                changeTypesArr.add(bizByBizId == null ? "" : bizByBizId.getName());
                intent.putStringArrayListExtra("taskTypes", changeTypesArr);
                mContext.sendBroadcast(intent);
            }


            situationFragment.setOrginGallery(gallery);
            photoFragment.resetChange();
        }
    }

    /**
     * Only sets the button's permission flag. Request code 12 matches permissionCancel.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO,
            requestCode = 12)
    public void checkAudioRecordPermission() {
        //已授予录音权限
        if (!audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(true);
        }
    }

    @Override
    public boolean isVisible() {
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        // Hides without removing, so the layout and fragments survive while the plot-area or cloud
        // screens are on top.
        if (snapDetailLayout != null)
            snapDetailLayout.setVisibility(View.GONE);
    }

    public void focusAndZoomToGallery() {
        if (gallery != null) {
            focusAndZoomToGalleryShape(gallery);
        }
    }

    public String getGalleryId() {
        if (gallery != null) {
            return gallery.getId();
        }
        return null;
    }

    @Override
    public void destroyLayout() {
        // Removes the layout, clears markers and medias, unregisters the GPS, cloud-result and
        // delete receivers, releases MediaManager, drops sub-panel state and fragment references,
        // and resets the scale-bar padding.
        mIsDeleted = false;
        showBottomAction = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }

        if (mGpsUtils != null)
            mGpsUtils.removeSatelliteListener();


        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        medias.clear();
        // Failures while releasing MediaManager are ignored.
        try {
            MediaManager.release();
        } catch (Exception e) {

        }

        showLzgdTb = null;
        isLzgdFwChange = false;
        showJflzFw = null;

        jbxxFragment = null;
        situationFragment = null;
        photoFragment = null;
        jflzWyxxFzFragment = null;
        lzgdWyxxFzFragment = null;

        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10)
                , DensityUtil.dip2px(mContext, 60)));
    }

    @Override
    public void onClick(View view) {
        // Handles the views bound with this in bindClick.
        switch (view.getId()) {
            case R.id.back_snap_detail://关闭当前页面
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.view_fz_del://案由--删除
                if ("-7".equals(taskPrj.getBizId())) {
                    deleteLzgdFzDialog();
                } else if ("7".equals(taskPrj.getBizId())) {
                    deleteJflzFzDialog();
                }
                break;
            // The photo tab hides the draw button, and the info tab below shows it again.
            case R.id.tv_fz_sdzp://案由--实地照片
                if ("-7".equals(taskPrj.getBizId())) {
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(false);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (jflzWyxxFzFragment != null) {
                        jflzWyxxFzFragment.setInfoVisible(false);
                    }
                }
                view_draw_zd.setVisibility(View.GONE);
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
            case R.id.tv_fz_sxxx://案由--显示信息
                if ("-7".equals(taskPrj.getBizId())) {
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(true);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (jflzWyxxFzFragment != null) {
                        jflzWyxxFzFragment.setInfoVisible(true);
                    }

                }

                view_draw_zd.setVisibility(View.VISIBLE);
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
            // Back from the sub-panel closes it without deleting, saving any changes.
            case R.id.view_fz_back://退出当前fragment
                if ("-7".equals(taskPrj.getBizId())) {
                    hideLzgdFzFG(false);
                } else if ("7".equals(taskPrj.getBizId())) {
                    hideJflzFzFG(false);
                }
                break;
            // Photo actions go to the sub-panel fragment while it is open, otherwise to the main
            // photo fragment.
            case R.id.del_photo_real://照片--删除
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onDelPhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onDelPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment == null) {
                        return;
                    }
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.save_photo_real://照片--保存
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onSavePhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onSavePhotoClick();
                        }
                    }
                } else {
                    if (photoFragment == null) {
                        return;
                    }
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.back_photo_real://照片--返回
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onBackPhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onBackPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment == null) {
                        return;
                    }
                    photoFragment.onBackPhotoClick();
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.photo_snap_detail://照片
                showPhotoFG(false);
                break;
            // Switching tabs also fires the photo back button, leaving any open photo view.
            case R.id.wy_snap_detail://情况介绍
                showSituationFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.wjbs_jbxx_detail://外业任务--基本信息
                showWjbsJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            // Type 908 cannot draw. An existing shape asks for confirmation first. setData's third
            // argument is true for "-7" and "7".
            case R.id.dikuai_img://地块信息--绘制地块
                if (gallery.getGalleryType() == 908) {
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                    hiddenLayout();
                    isDrawShap = false;
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(gallery, true, "-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId()), false);
                } else {
                    LogoffDialog dlg = new LogoffDialog(mContext, null, "当前项目区已有图形存在，是否确认重新调整项目区位置范围？", 2);
                    dlg.setOperateStr("取消", "确认调整");
                    dlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dlg.dismiss();
                            hiddenLayout();
                            isDrawShap = false;
                            mUiMgr.getPlotAreaMgr().showLayout();
                            mUiMgr.getPlotAreaMgr().setData(gallery, true, "-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId()), false);
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                    dlg.setWH(0.91, 0.24);
                }
                break;
            // Preview or no shape stops with a toast; without a requestId a new combined query
            // starts. Otherwise, with an item in state 1 the detail screen for the first matching
            // tag group opens, checked as base, topic, advanced, then temporal.
            case R.id.snap_detail_iv_cloud://云查询
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                    return;
                }
                String polygonStr = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();
                if (TextUtils.isEmpty(polygonStr)) {
                    //没有地块
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    return;
                }
                //有地块
                if (TextUtils.isEmpty(gallery.getRequestId())) {
                    //没有配置信息或没有执行过 发起云查询
                    sendNewCloudQuery(gallery);
                    return;
                }
                //有云查询配置项
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)) {
                    List<String> doingTags = new ArrayList<>();
                    List<String> faileTags = new ArrayList<>();
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                        if (service.state == 1) {
                            doingTags.add(service.tag);
                        } else if (service.state == 3) {
                            faileTags.add(service.tag);
                        }
                    }

                    if (doingTags.size() > 0) {
                        //进行云查询页面，并展示详情！
                        m_vdsPolygon.clear();//清掉之前的所有标记
                        arrowMarkers.clear();
                        hiddenLayout();
                        if (doingTags.contains("基础查询")) {
                            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                                if (cloudService.tag.contains("基础查询")) {
                                    CloudService cloudQuery = new CloudService();
                                    cloudQuery.id = cloudService.id;
                                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {

                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        //更新数据库-bh
                                        String bh = "";
                                        if (taskPrj instanceof TaskXfjbPrj) {
                                            bh = ((TaskXfjbPrj) taskPrj).getCode();
                                        } else if (taskPrj instanceof TaskDczfPrj) {
                                            bh = ((TaskDczfPrj) taskPrj).getAddress();
                                        } else {
                                            bh = taskPrj.getPrjName();
                                        }
                                        // The number stored on the query is the project code,
                                        // address or name by type, or the gallery tbbh for bizId
                                        // "1".
                                        if ("1".equals(taskPrj.getBizId())) {
                                            bh = gallery.getTbbh();
                                        }
                                        cloudQuery.bh = bh;
                                        CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudQuery, error);
                                        mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, null, false, false, null,null);
                                    } else {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                }
                            }
                        } else if (doingTags.contains("专题")) {
                            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                                if (cloudService.tag.contains("专题")) {
                                    CloudService cloudQuery = new CloudService();
                                    cloudQuery.id = cloudService.id;
                                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {

                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        //更新数据库-bh
                                        String bh = "";
                                        if (taskPrj instanceof TaskXfjbPrj) {
                                            bh = ((TaskXfjbPrj) taskPrj).getCode();
                                        } else if (taskPrj instanceof TaskDczfPrj) {
                                            bh = ((TaskDczfPrj) taskPrj).getAddress();
                                        } else {
                                            bh = taskPrj.getPrjName();
                                        }
                                        if ("1".equals(taskPrj.getBizId())) {
                                            bh = gallery.getTbbh();
                                        }
                                        cloudQuery.bh = bh;
                                        CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudQuery, error);
                                        mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, null, false, false, null,null);
                                    } else {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                }
                            }
                        } else if (doingTags.contains("高级查询")) {
                            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                                if (cloudService.tag.contains("高级查询")) {
                                    CloudService cloudQuery = new CloudService();
                                    cloudQuery.id = cloudService.id;
                                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                        mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                        //更新数据库-bh
                                        String bh = "";
                                        if (taskPrj instanceof TaskXfjbPrj) {
                                            bh = ((TaskXfjbPrj) taskPrj).getCode();
                                        } else if (taskPrj instanceof TaskDczfPrj) {
                                            bh = ((TaskDczfPrj) taskPrj).getAddress();
                                        } else {
                                            bh = taskPrj.getPrjName();
                                        }
                                        if ("1".equals(taskPrj.getBizId())) {
                                            bh = gallery.getTbbh();
                                        }
                                        cloudQuery.bh = bh;
                                        CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudQuery, error);
                                        /**
                                         * 含多年分析项时展示高级查询详情，否则展示云查询详情
                                         */
                                        List<CloudQueryItem> cloudQueryItem_exchange = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudQuery.analyzeType_exchange, cloudService.tag, mApp.getCloudNodeList());
                                        // Advanced and temporal queries open the VIP detail screen
                                        // when any analyze item's display name contains "多年";
                                        // otherwise the normal detail screen.
                                        if (CollectionUtil.isNotEmpty(cloudQueryItem_exchange)){
                                            for (CloudQueryItem cloudQueryItem : cloudQueryItem_exchange) {
                                                if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                    mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                    mUiMgr.getCloudVipDetailNewMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                                    return;
                                                }
                                            }
                                        }
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);

                                    } else {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                }
                            }
                        } else if (doingTags.contains("时序查询")) {
                            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                                if (cloudService.tag.contains("时序查询")) {
                                    CloudService cloudQuery = new CloudService();
                                    cloudQuery.id = cloudService.id;
                                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                        mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                        //更新数据库-bh
                                        String bh = "";
                                        if (taskPrj instanceof TaskXfjbPrj) {
                                            bh = ((TaskXfjbPrj) taskPrj).getCode();
                                        } else if (taskPrj instanceof TaskDczfPrj) {
                                            bh = ((TaskDczfPrj) taskPrj).getAddress();
                                        } else {
                                            bh = taskPrj.getPrjName();
                                        }
                                        if ("1".equals(taskPrj.getBizId())) {
                                            bh = gallery.getTbbh();
                                        }
                                        cloudQuery.bh = bh;
                                        CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudQuery, error);
                                        /**
                                         * 含多年分析项时展示高级查询详情，否则展示云查询详情
                                         */
                                        List<CloudQueryItem> cloudQueryItem_exchange = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudQuery.analyzeType_exchange, cloudService.tag, mApp.getCloudNodeList());
                                        if (CollectionUtil.isNotEmpty(cloudQueryItem_exchange)){
                                            for (CloudQueryItem cloudQueryItem : cloudQueryItem_exchange) {
                                                if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                    mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                    mUiMgr.getCloudVipDetailNewMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                                    return;
                                                }
                                            }
                                        }
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);

                                    } else {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                }
                            }
                        }

                    } else {
                        // With no item in state 1, the query is sent again only when every item is
                        // in state 3; an empty item list also matches (0 equals 0).
                        if (faileTags.size() == cloudServiceRoot.getCloudServices().size()) {
                            //全部失败，重新发起云查询
                            sendNewCloudQuery(gallery);
                        } else {
                            ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                        }
                    }
                }
                break;
            case R.id.snap_detail_iv_focus:
                // Jflz tries the project shape first, then, when the gallery has no shape, the
                // first house with one. For "-7" the first zone with a shape is used. A gallery
                // with a shape fits to it with photos.
                if ("7".equals(taskPrj.getBizId()) && (taskPrj instanceof TaskJflzPrj)) {
                    if (focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj)) {
                        return;
                    }
                    if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                        for (TaskJflzFw fw : jflzFwList) {
                            if (focusAndZoomToGalleryShapeWithoutMedia(fw)) {
                                return;
                            }
                        }
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                        if ("-7".equals(taskPrj.getBizId())) {
                            for (TaskLzgdTb tb : lzgdTbList) {
                                if (focusAndZoomToGalleryShapeWithoutMedia(tb)) {
                                    return;
                                }
                            }
                        }
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                focusAndZoomToGalleryShape(gallery);
                break;
            case R.id.snap_detail_iv_nav://导航
                // refreshNavIcon selects the icon when there is no point, so a tap then only shows
                // the warning.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(),
                                "无地块边界或照片，无法设置目的地！", 0, 0)
                                .setMinHeight(0, DensityUtil.dip2px(mContext, 50)) // 设置SnackBar距离顶部的距离
                                .setPromptThemBackground(Prompt.WARNING) //显示不同颜色，根据提示类型
                                .show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                    return;
                }
                navToGallery();
                break;
            case R.id.snap_detail_iv_locate://定位
                locate(true);
                break;
            case R.id.task_detail_video_ll:

                // A gallery already applied, or one with a stored video request, is not requested
                // again.
                if (gallery.isApply()) {
                    if (!gallery.isApply()) {

                        ToastUtil.showMsg(mContext, "新增任务未提交，无法发送视频请求！");
                        return;
                    }
                }

                if (gallery.isApply()) {
                    ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                    return;
                }

                if (Boolean.valueOf(VideoDbManager.getInstance(mContext).isRequestVideo(taskPrj.getBizId(), gallery.getId()))) {
                    ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");

                    return;
                }
                sendVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Re-applies sheet offsets and state after the content height changes, then repositions the
     * widgets.
     */
    @Override
    public void onContentLayoutHeightChange(int height) {
        super.onContentLayoutHeightChange(height);
        if (this.scrollLayout != null) {
            this.scrollLayout.setMaxOffset(maxOffset);
            this.scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(this.scrollLayout.getCurrentStatus());
            refreshWidgetLoc(this.scrollLayout.getCurrentStatus());
        }
    }

    /**
     * Clears the button's permission flag and warns; request code 12 matches
     * checkAudioRecordPermission.
     */
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        if(audioRecordBt.isHasRecordPromission()){
            audioRecordBt.setHasRecordPromission(false);
        }
        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    @PermissionDenied
    public void permissionDenied() {
    }

    /**
     * Applies a drawn shape (WGS84 WKT and GCJ02 WKT). With isCreateFlow for "7" or "-7" it goes
     * to the sub-panel record; otherwise to the main gallery, which is then saved with derived
     * centre, area and name.
     */
    public void refreshLayerDatas(String geomWkt, String geomGcj, boolean isCreateFlow) {
        if ("7".equals(taskPrj.getBizId()) && isCreateFlow) {
            if (showJflzFw == null) {
                return;
            }
            // isEdit stays true when the record is not in the list, meaning it is the new one from
            // the add button. It is then added and its panel opened.
            boolean isEdit = true;
            showJflzFw.setShape(geomWkt);
            showJflzFw.setShapeG(geomGcj);
            showJflzFw.setChangeshape(1);
            for (TaskJflzFw layer : jflzFwList) {
                if (layer.getId().equals(showJflzFw.getId())) {
                    isEdit = false;
                    layer.setShape(geomWkt);
                    layer.setShapeG(geomGcj);
                    layer.setChangeshape(1);
                    break;
                }
            }
            if (isEdit) {
                if (taskJflzFw != null) {
                    taskJflzFw.setShape(geomWkt);
                    taskJflzFw.setShapeG(geomGcj);
                    taskJflzFw.setChangeshape(1);
                    jflzFwList.add(0, taskJflzFw);
                    if (situationFragment instanceof JFLZWyxxFragment) {
                        ((JFLZWyxxFragment) situationFragment).refreshLzgdTbList();
                    }
                    showJflzFzFG(showJflzFw);
                }
            }
            isDrawZd = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            showLayerData();
            // Area is formatted to two decimals, 123.456 giving "123.46", stored as the house area
            // and shown by the fragment.
            DecimalFormat nf = new DecimalFormat("##0.00");
            double plotArea = MapUtil.getArea(geomWkt);
            showJflzFw.setFwmj(StringUtil.getDouble(nf.format(plotArea), 0.0));
            if (isEdit) {
                if (taskJflzFw != null) {
                    taskJflzFw.setFwmj(StringUtil.getDouble(nf.format(plotArea), 0.0));
                }
            }
            if (jflzWyxxFzFragment != null) {
                jflzWyxxFzFragment.setMj(nf.format(plotArea));
            }
            focusAndZoomToGalleryShapeWithoutMedia(showJflzFw);
            return;
        }
        if ("-7".equals(taskPrj.getBizId()) && isCreateFlow) {
            if (showLzgdTb == null) {
                return;
            }
            boolean isEdit = true;
            showLzgdTb.setShape1(geomWkt);
            showLzgdTb.setShapeG(geomGcj);
            showLzgdTb.setChangeshape(1);
            for (TaskLzgdTb layer : lzgdTbList) {
                if (layer.getId().equals(showLzgdTb.getId())) {
                    isEdit = false;
                    layer.setShape1(geomWkt);
                    layer.setShapeG(geomGcj);
                    layer.setChangeshape(1);
                    break;
                }
            }
            if (isEdit) {
                if (taskLzgdTb != null) {
                    taskLzgdTb.setShape1(geomWkt);
                    taskLzgdTb.setShapeG(geomGcj);
                    taskLzgdTb.setChangeshape(1);
                    lzgdTbList.add(taskLzgdTb);
                    if (situationFragment instanceof LZGDWyxxFragment) {
                        ((LZGDWyxxFragment) situationFragment).refreshLzgdTbList();
                    }
                    showLzgdFzFG(taskLzgdTb);
                }
            }
            isDrawZd = true;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            showLayerData();
            DecimalFormat nf = new DecimalFormat("##0.00");
            double plotArea = MapUtil.getArea(geomWkt);
            showLzgdTb.setTbmj1(nf.format(plotArea));
            if (isEdit) {
                if (taskLzgdTb != null) {
                    taskLzgdTb.setTbmj1(nf.format(plotArea));
                }
            }
            if (lzgdWyxxFzFragment != null) {
                lzgdWyxxFzFragment.setMj(nf.format(plotArea));
            }
            focusAndZoomToGalleryShapeWithoutMedia(showLzgdTb);
            return;
        }
        // Jflz stores the main shape in shape, other types in shape1.
        if ("7".equals(taskPrj.getBizId())) {
            gallery.setShape(geomWkt);
        } else {
            gallery.setShape1(geomWkt);
        }
        gallery.setChangeshape(1);
        // The state is recomputed like backBtnClick: from medias, or from the summed counts of the
        // secondary records when there are none.
        if (geomWkt != null && !geomWkt.equals("")) {
            int mediaNum = 0;
            if ("-7".equals(taskPrj.getBizId())) {
                if (medias.size() > 0) {
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                } else {
                    for (TaskLzgdTb galleryTemp : lzgdTbList) {
                        mediaNum += GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(galleryTemp.getId(),
                                strErr);
                    }
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaNum);
                }
            } else if ("7".equals(taskPrj.getBizId())) {
                if (medias.size() > 0) {
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                } else {
                    for (TaskJflzFw galleryTemp : jflzFwList) {
                        mediaNum += GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(galleryTemp.getId(),
                                strErr);
                    }
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, mediaNum);
                }
            } else {
                com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
            }

        }
        refreshDikuaiView();
        jbxxFragment.save(taskPrj);
        // The centre is the vertex average in micro-degrees, stored in degrees. "-7" and "7" keep
        // square metres with two decimals, writing the project only when it is self-created;
        // others divide by 666.66 with one decimal, 1333.32 giving "2.0".
        if (geomWkt != null) {
            WKBReader reader = new WKBReader();
            Geometry geom = null;
            byte[] bytes = GeometryUtil.getWkbFromWkt(geomWkt);
            try {
                geom = reader.read(bytes);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }
            ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geom);
            if (geoPoints != null && geoPoints.size() != 0) {
                // Centre of the polygon's vertices, stored as micro-degrees in GeoPoint
                long lat = 0;
                long lon = 0;
                for (GeoPoint gp : geoPoints) {
                    lat += gp.mLat;
                    lon += gp.mLon;
                }
                lat = lat / geoPoints.size();
                lon = lon / geoPoints.size();
                gallery.setLat((double) lat / 1000000);
                gallery.setLon((double) lon / 1000000);
                double area =    com.garralin.cloudquery_leader.app.Spatialcalculate.toArea(geoPoints);
                if (taskPrj != null) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        DecimalFormat nf = new DecimalFormat("##0.00");
                        if (((TaskLzgdPrj) taskPrj).ismycreate()) {
                            taskPrj.setArea(nf.format(area));
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        DecimalFormat nf = new DecimalFormat("##0.00");
                        if (((TaskJflzPrj) taskPrj).ismycreate()) {
                            taskPrj.setArea(nf.format(area));
                            ((TaskJflzPrj) taskPrj).setShape(geomWkt);
                            ((TaskJflzPrj) taskPrj).setShapeG(geomGcj);
                            taskPrj.setChangeshape(1);
                        }
                    } else {
                        DecimalFormat nf = new DecimalFormat("##0.0");
                        taskPrj.setArea(nf.format(area / 666.66) + "");
                    }
                }
                if (gallery != null) {
                    if ("-7".equals(gallery.getBizid())) {
                        DecimalFormat nf = new DecimalFormat("##0.00");
                        gallery.setTbmj1(nf.format(area));
                    } else if ("7".equals(gallery.getBizid())) {
                        DecimalFormat nf = new DecimalFormat("##0.00");
                        ((TaskJflzFw) gallery).setFwmj(StringUtil.getDouble(nf.format(area), 0.0));
                        if (situationFragment instanceof JFLZWyxxFragment) {
                            ((JFLZWyxxFragment) situationFragment).setMj(nf.format(area));
                        }
                    } else {
                        DecimalFormat nf = new DecimalFormat("##0.0");
                        gallery.setMj(nf.format(area / 666.66) + "");
                    }
                }
            }
        }
        // Everything is saved before the layer is redrawn; a second saveTemp runs after the name
        // lookup.
        saveTemp();
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        showLayerData();
        focusAndZoomToGalleryShape(gallery);
        if (taskPrj.getBizId().equals("5")) {
            if (situationFragment != null) {
                situationFragment.setOrginGallery(gallery);
            }
        } else {
            if (jbxxFragment != null) {
                jbxxFragment.setOriginPrj(taskPrj);
            }
        }

        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();
        // The worker fills region and village fields for "-7" and "7" when online, then looks up a
        // default name for the centre. The main thread stores it as zone (XcJg) or tbAddress, and
        // as address too unless it was edited by hand, then saves again.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                if ("-7".equals(taskPrj.getBizId())) {
                    if (taskPrj instanceof TaskLzgdPrj) {
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr
                            );
                        }
                        if (region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                            ((TaskLzgdPrj) taskPrj).setXzqdm(region.getCode());
                            ((TaskLzgdPrj) taskPrj).setXzqmc(region.getName());
                        }
                        boolean getCountry = false;
                        StringBuffer village = new StringBuffer();
                        StringBuffer town = new StringBuffer();
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            getCountry = mApp.getSurveyLogic().getVillageInfo(village, town, gallery.getLon(), gallery.getLat(),
                                    strErr);
                        }
                        if (getCountry) {
                            if (!TextUtils.isEmpty(village.toString())) {
                                ((TaskLzgdPrj) taskPrj).setXzqdmsys(village.toString());
                            }
                            if (!TextUtils.isEmpty(town.toString())) {
                                ((TaskLzgdPrj) taskPrj).setFwzl(town.toString());
                            }
                        }
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (taskPrj instanceof TaskJflzPrj) {
                        RegionEntity region = null;
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            region = mApp.getSurveyLogic().getRegionFromServer(gallery.getLon(), gallery.getLat(), strErr
                            );
                        }
                        if (region != null && !TextUtils.isEmpty(region.getName()) && !TextUtils.isEmpty(region.getCode())) {
                            ((TaskJflzPrj) taskPrj).setXzqdm(region.getCode());
                            ((TaskJflzPrj) taskPrj).setXzqmc(region.getName());
                        }
                        boolean getCountry = false;
                        StringBuffer village = new StringBuffer();
                        StringBuffer town = new StringBuffer();
                        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
                            getCountry = mApp.getSurveyLogic().getVillageInfo(village, town, gallery.getLon(), gallery.getLat(),
                                    strErr);
                        }
                        if (getCountry) {
                            if (!TextUtils.isEmpty(village.toString())) {
                                ((TaskJflzPrj) taskPrj).setXzqdmsys(village.toString());
                            }
                            if (!TextUtils.isEmpty(town.toString())) {
                                ((TaskJflzPrj) taskPrj).setFwzl(town.toString());
                            }
                        }
                    }
                }
                StringBuffer name = new StringBuffer();
                boolean getName = GalleryDbManager.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery
                        .getLat(), name, error);
                if (getName) {
                    e.onNext(name.toString());
                    e.onComplete();
                } else {
                    if (!e.isDisposed()) {
                        e.onError(new Throwable("获取默认名称失败！" + error.toString()));
                    }
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String name) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                if (taskPrj != null) {
                    if (taskPrj instanceof TaskXcJgPrj) {
                        TaskXcJgPrj taskXcJgPrj = (TaskXcJgPrj) taskPrj;
                        taskXcJgPrj.setZone(name == null ? "" : name);
                        if (jbxxFragment != null) {
                            jbxxFragment.setOriginPrj(taskXcJgPrj);
                        }
                    }
                    if (taskPrj instanceof TaskDczfPrj) {
                        TaskDczfPrj taskDczfPrj = (TaskDczfPrj) taskPrj;
                        taskDczfPrj.setTbAddress(name == null ? "" : name);
                        if (!taskDczfPrj.isAddrEdit() || TextUtils.isEmpty(taskDczfPrj.getAddress())) {
                            taskDczfPrj.setAddress(name == null ? "" : name);
                            taskDczfPrj.setAddrEdit(false);
                        }
                        if (jbxxFragment != null) {
                            jbxxFragment.setOriginPrj(taskDczfPrj);
                        }
                    }
                    if (taskPrj instanceof TaskLzgdPrj) {
                        TaskLzgdPrj taskLzgdPrj = (TaskLzgdPrj) taskPrj;
                        if (jbxxFragment != null) {
                            jbxxFragment.setOriginPrj(taskLzgdPrj);
                        }
                    }
                    if (taskPrj instanceof TaskJflzPrj) {
                        TaskJflzPrj taskJflzPrj = (TaskJflzPrj) taskPrj;
                        if (jbxxFragment != null) {
                            jbxxFragment.setOriginPrj(taskJflzPrj);
                        }
                    }
                    saveTemp();
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //全部需要刷新的图层刷新一遍
    public void refreshLayerDatas(boolean needLocate){
        // Same drawing as showLayerData, but outside preview medias is reloaded from the database
        // first, and the map can recentre on the user afterwards.
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        boolean needLc = false;
        boolean isJflz = (taskPrj instanceof TaskJflzPrj);
        boolean isLzgdTb = (taskPrj instanceof TaskLzgdPrj);
        if(isLzgdTb && ((TaskLzgdPrj)taskPrj).getSffz()==1){//需要展示非主-图斑
            showGalleryNotMainShapeLayer();
        }
        if(isJflz && ((TaskJflzPrj)taskPrj).getSffz()==1){//需要展示非主-范围
            showJflzFwNotMainShapeLayer();
        }
        if("7".equals(taskPrj.getBizId())){
            showJflzPrjShapeLayer();
        }else if("-7".equals(taskPrj.getBizId()) && "TB".equals(((TaskLzgdPrj)taskPrj).getType())){
            showLzgdTBShapeLayer();
        }else{
            showGalleryShapeLayer();
        }
        // When a Jflz sub-range panel is visible, only that range's media are drawn. Otherwise,
        // outside online preview, the field medias is reloaded from the local database. In online
        // preview the current list is kept and redrawn, and nothing is located.
        if("7".equals(taskPrj.getBizId()) && view_fg_fz.getVisibility()==View.VISIBLE && showJflzFw!=null){
            showJflzFzMediaLayer(showJflzFw);
            needLc = needLocate;
        }else{
            boolean read = true;
            if(!mIsOnlinePreview){
                medias.clear();
                read = GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(),medias,error);
                needLc = read && needLocate;
            }
            for(Media media : medias){
                // Only these four media types get markers. They match the branches handled in
                // setArrowMSEL. A failed read leaves nothing to draw.
                if(read && (media.getType() == Media.TYPE_PHOTO
                        || media.getType() == Media.TYPE_VIDEO
                        || media.getType() == Media.TYPE_2DFLY
                        || media.getType() == Media.TYPE_PLANE_VEDIO)){
                    showMediaLayer(media);
                }
            }
        }
        // locate(false) runs only when needLocate was asked and media were read, or the sub-panel
        // path was taken.
        if(needLc){
            locate(false);
        }
    }

    //图标点位的导航图标
    public void refreshNavIcon(){
        // Selects the nav icon when the gallery has no geometry points and no photo with non-zero
        // lat and lon. Photos come from medias in preview, else from the database.
        boolean hasPoint = false;
        if(MapUtil.getGeoPointList(gallery)!=null){
            hasPoint = true;
        }else{
            if(mIsOnlinePreview){
                for(Media media : medias){
                    if(media.getType() == Media.TYPE_PHOTO && media.getLat() != 0.0 && media.getLon() != 0.0){
                        hasPoint = true;
                        break;
                    }
                }
            }else{
                List<Media> medias = new ArrayList<>();
                if(GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(),medias,error)){
                    for(Media media : medias){
                        if(media.getType() == Media.TYPE_PHOTO && media.getLat() != 0.0 && media.getLon() != 0.0){
                            hasPoint = true;
                            break;
                        }
                    }
                }
            }
        }
        if(hasPoint){
            snapDetailIvNav.setSelected(false);
        }else{
            snapDetailIvNav.setSelected(true);
        }
    }

    @Override
    public void removeLayout() {
        // Same cleanup as destroyLayout after BaseUIMgr's own, but fragment references, sub-panel
        // state and the scale bar are kept.
        super.removeLayout();
        mIsDeleted = false;
        if(snapDetailLayout!=null){
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }
        if(mGpsUtils!=null && mOnSatelliteListener!=null){
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }
        if(mGpsUtils!=null) {
            mGpsUtils.removeSatelliteListener();
        }
        if(cloudResultReciver!=null){
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if(mGalleryDelReceiver!=null){
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        try{
            MediaManager.release();
        }catch (Exception ex){

        }
    }

    //云服务的图标
    public void resetCloudIcon(){
        // Picks the cloud icon from the stored items of the gallery's requestId: any item in state
        // 1 gives the result icon, all in state 3 the plain icon, a mix the in-progress icon.
        // Preview or no requestId gives the plain icon; a failed lookup leaves it unchanged.
        if(mIsOnlinePreview || TextUtils.isEmpty(gallery.getRequestId())){
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(gallery.getRequestId());
        if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root,strErr)){
            List<String> ings = new ArrayList<>();
            List<String> finish = new ArrayList<>();
            for(BaseCloudService cs:root.getCloudServices()){
                if(cs.state == 1){
                    ings.add(cs.tag);
                }else if(cs.state == 3){
                    finish.add(cs.tag);
                }
            }
            if(ings.size()>0){
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            }else{
                if(finish.size()==root.getCloudServices().size()){
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                }else{
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }
        }
    }

    //视频的图标
    public void resetVideoIcon(){
        // Shows the waiting look when VideoDbManager has a request for this gallery, else the
        // request look.
        Boolean isRequest = VideoDbManager.getInstance(mContext).isRequestVideo(taskPrj.getBizId(),gallery.getId());
        if(isRequest){
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round_y);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_wait));
            task_detail_video_tv.setText("等待呼叫");
        }
        else{
            task_detail_video_ll.setBackgroundResource(R.drawable.selector_audio_record_round);
            task_detail_video_iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_request));
            task_detail_video_tv.setText("视频请求");

        }
    }

    //展示/隐藏箭头
    public void setArrowMSEL(String selectID) {
        // Highlights one media marker and hides the rest; an empty selectID shows every marker in
        // its normal style. The selected photo or video centres the map. A 2D-fly photo also gets
        // its camera-range polygon, with negative azimuths shifted by 360: −30 becomes 330.
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }

        if(playingPolygon!=null){
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }

        for(String id:arrowMarkers.keySet()){
            if(id.equals(selectID)){
                MapPos mapPos = null;
                for(Media media: medias) {
                    if(media.getId().equals(id)){
                        if(media.getType() == Media.TYPE_PHOTO) {
                            arrowMarkers.get(id).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            mapPos = new MapPos( media.getLon(), media.getLat());
                        }else if(media.getType() == Media.TYPE_VIDEO){
                            arrowMarkers.get(id).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            if(media.getVideoLocation()!=null && media.getVideoLocation().itemsList!=null && media.getVideoLocation().itemsList.size()>0){
                                mapPos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }else if(media.getType() == Media.TYPE_2DFLY){
                            arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            if(media.getLon()!=0 && media.getLat()!=0){
                                mapPos = new MapPos( media.getLon(), media.getLat());
                            }
                            double angle = Double.valueOf(media.getAzimuth()) < 0 ? (Double.valueOf(media.getAzimuth()) + 360) : Double.valueOf(media.getAzimuth());
                            MapPosVectorVector outerPoly = new MapPosVectorVector();

                            PolygonStyleBuilder plgStyleBuilder = new PolygonStyleBuilder();
                            plgStyleBuilder.setColor(new Color(0x33FF0000));

                            LineStyleBuilder lineStyleBuilder= new LineStyleBuilder();
                            lineStyleBuilder.setColor(new Color(0xFF0000FF));
                            lineStyleBuilder.setWidth(2);

                            plgStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                            //相机视角范围
                            Polygon outerPoly1 = PhotoRangeCalculate.getPhotoRangePolygon(mContext,m_proj,media.getAltitude(),angle,media.getYuntai(),77,media.getLon(), media.getLat(),plgStyleBuilder.buildStyle());
                            playingPolygon = outerPoly1;
                            if(outerPoly1!=null){
                                m_vdsPolygon.add(outerPoly1);
                            }
                        }else if(media.getType() == Media.TYPE_PLANE_VEDIO){
                            arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(id).setVisible(true);
                            if(media.getVideoLocation()!=null && media.getVideoLocation().itemsList!=null && media.getVideoLocation().itemsList.size()>0){
                                mapPos = new MapPos(media.getVideoLocation().itemsList.get(0).x, media.getVideoLocation().itemsList.get(0).y);
                            }
                        }
                        break;
                    }
                }
                if(mapPos!=null){
                    moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                }
            }else if(selectID.equals("")){
                for(Media media: medias) {
                    if(media.getId().equals(id)) {
                        if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_PLANE_VEDIO) {
                            arrowMarkers.get(id).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                        }else{
                            arrowMarkers.get(id).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                }
                arrowMarkers.get(id).setVisible(true);
            }else {
                arrowMarkers.get(id).setVisible(false);
            }
        }
    }

    //底部录音删除保存等按钮是否可用
    public void setBottomActionVisiable(boolean canDel,boolean canSave){
        if(delPhotoReal!=null){
            delPhotoReal.setVisibility(canDel ? View.VISIBLE : View.GONE);
        }
        if(savePhotoReal!=null){
            savePhotoReal.setVisibility(canSave ? View.VISIBLE : View.GONE);
        }
    }

    //保存按钮是否不可用
    public void setSnapSaveBtVisiable(boolean visible){
        // true hides bottomActionLayout; false shows it unless sharing or previewing.
        // showBottomAction keeps the inverse for the scroll listener.
        showBottomAction = !visible;
        if(visible){
            bottomActionLayout.setVisibility(View.GONE);
        }else{
            if(mCanCancel||mIsOnlinePreview){
                return;
            }
            bottomActionLayout.setVisibility(View.VISIBLE);
        }
    }

    //弹出键盘
    @Override
    public void showBaord(boolean isShow) {
        // Keyboard open: the sheet is closed and locked and the bottom buttons hide. Keyboard
        // closed: it unlocks and, unless in EXIT, restores the buttons of whichever of the
        // situation or basic fragments was last shown.
        if(scrollLayout!=null && scrollLayout.getVisibility() == View.VISIBLE){
            if(isShow){
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                if(!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE){
                    bottomAction.setVisibility(View.GONE);
                }
                if(!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE){
                    dikuaiImg.setVisibility(View.GONE);
                }
                if(mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE){
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if(mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE){
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }else{
                scrollLayout.setEnable(true);
                if(scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT){
                    if(situationFragment!=null && isShowSituatFG){
                        if(mIsOnlinePreview){
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }else{
                            if(!mCanCancel){
                                bottomAction.setVisibility(View.VISIBLE);
                                dikuaiImg.setVisibility(View.GONE);
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.GONE);
                            }else{
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }else if(jbxxFragment!=null && isShowJbxxFG){
                        if(mIsOnlinePreview){
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.GONE);
                            bottomSaveShareBtn.setVisibility(View.VISIBLE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }else{
                            if(!mCanCancel){
                                bottomAction.setVisibility(View.GONE);
                                if((taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj)taskPrj).getSffz()!=2)
                                        || (taskPrj instanceof  TaskJflzPrj && ((TaskJflzPrj)taskPrj).getSffz()!=2)) {
                                    dikuaiImg.setVisibility(View.GONE);
                                }else{
                                    dikuaiImg.setVisibility(View.VISIBLE);
                                }
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.GONE);
                            }else{
                                bottomAction.setVisibility(View.GONE);
                                dikuaiImg.setVisibility(View.GONE);
                                bottomSaveShareBtn.setVisibility(View.GONE);
                                bottomCancelShareBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showLayout() {
        // Registers the cloud-result and delete receivers once, starts satellite updates, attaches
        // the layout, and lifts the scale bar above the half-height sheet: half the real height
        // plus 120 dp.
        super.showLayout();
        if(cloudResultReciver == null){
            cloudResultReciver = new CloudResultReciver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }
        if(mGalleryDelReceiver == null){
            mGalleryDelReceiver = new GalleryDelReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }
        if(mGpsUtils!=null){
            mGpsUtils.addSatelliteListener();
        }
        addLayout();
        ((MainActivity)mContext).hideSobotBtn();
        ((MainActivity)mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext,10f), DensityUtil.getRealHeight(mContext)*0.5f+DensityUtil.dip2px(mContext,120f)));
    }

    public void showLayout(TaskPrj taskPrj,Gallery gallery){
        showLayout(taskPrj,gallery,false,false,false,null,null,null,null,null,false);
    }

    public void showLayout(TaskPrj taskPrj,Gallery gallery,TaskJflzFw taskJflzFw){
        // Presets the house so the full showLayout opens its sub-panel at the end.
        showJflzFw = taskJflzFw;
        showLayout(taskPrj,gallery,false,false,false,null,null,null,null,null,false);
    }

    public void showLayout(TaskPrj taskPrj,Gallery gallery,TaskLzgdTb taskLzgdTb){
        // Presets the zone so the full showLayout opens its sub-panel at the end.
        showLzgdTb = taskLzgdTb;
        showLayout(taskPrj,gallery,false,false,false,null,null,null,null,null,false);
    }

    /**
     * Stores the arguments and ensures three media columns exist. It then loads medias, attaches
     * the layout, builds the fragments for the project type, adds all four, picks the first view,
     * draws and focuses the map, and sets icons and button visibility. Last, it opens any preset
     * sub-panel.
     */
    public void showLayout(TaskPrj taskPrj, Gallery gallery, final boolean isNewAdd,
                           boolean isOnlinePreview, boolean canCancel, String shareId,
                           String userTarget, String chatMsgId, TaskXfjbPrj p,
                           TaskXfjbTb tb, boolean isWjbsBackXf) {
        this.taskPrj = taskPrj;
        this.gallery = gallery;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = isOnlinePreview;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = userTarget;
        this.taskXfjbPrj = p;
        this.taskXfjbTb = tb;
        this.isWjbsBackXf = isWjbsBackXf;

        // Add columns missing from older databases
        if (!GalleryDbManager.getInstance(mContext).isFieldExist("f_altitude", new StringBuffer())) {
            GalleryDbManager.getInstance(mContext).addFieldtoTable("f_altitude", "DOUBLE", new StringBuffer());
        }
        if (!GalleryDbManager.getInstance(mContext).isFieldExist("f_yuntai", new StringBuffer())) {
            GalleryDbManager.getInstance(mContext).addFieldtoTable("f_yuntai", "DOUBLE", new StringBuffer());
        }
        if (!GalleryDbManager.getInstance(mContext).isFieldExist("f_jym", new StringBuffer())) {
            GalleryDbManager.getInstance(mContext).addFieldtoTable("f_jym", "TEXT", new StringBuffer());
        }

        // Preview uses the gallery's online media; otherwise the database list.
        this.medias.clear();
        if (mIsOnlinePreview) {
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                this.medias.addAll(gallery.getOnlineMediaList());
            }
        } else {
            GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(
                    gallery.getId(), medias, error);
        }

        showLayout();
        // Fragments are chosen by the project's runtime type; anything unmatched gets the general
        // fragments and gallery type 908.
        if (taskPrj instanceof TaskWjbsPrj) {
            situationFragment = new WjbsExternalSituationFragment(
                    mContext, scrollLayout, (TaskWjbsTb) gallery, mIsOnlinePreview);
            jbxxFragment = new WjbsJbxxFragment(scrollLayout, mContext, (TaskWjbsPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskXcJgPrj) {
            situationFragment = new XCJGWyxxFragment((TaskXcJgTb) gallery, mIsOnlinePreview);
            jbxxFragment = new XCJGJbxxFragment((TaskXcJgPrj) taskPrj);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskXfjbPrj) {
            situationFragment = new XFWyxxFragment((TaskXfjbPrj) taskPrj, (TaskXfjbTb) gallery,
                    mContext, mUiMgr, mIsOnlinePreview, isWjbsBackXf);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment = new XFJbxxFragment((TaskXfjbPrj) taskPrj);
        } else if (taskPrj instanceof TaskDczfPrj) {
            jbxxFragment = new DCZFJbxxFragment((TaskDczfPrj) taskPrj);
            situationFragment = new DCZFWyxxFragment(taskPrj, (TaskDczfTb) gallery,
                    mIsOnlinePreview);
            photoFragment = new OverseeRealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
        } else if (taskPrj instanceof TaskLzgdPrj) {
            GalleryDbManager.getInstance(mContext.getApplicationContext()).
                    getLzgdTbsNotMainByPrjIdFromDb(taskPrj.getId(), lzgdTbList, strErr);
            jbxxFragment = new LZGDJbxxFragment(taskPrj);

            situationFragment = new LZGDWyxxFragment((TaskLzgdPrj) taskPrj,
                    (TaskLzgdTb) gallery, lzgdTbList, mIsOnlinePreview);

            lzgdWyxxFzFragment = new LZGDWyxxFzFragment(mApp, scrollLayout,
                    (TaskLzgdPrj) taskPrj,
                    showLzgdTb == null ? (TaskLzgdTb) gallery : showLzgdTb,
                    mIsOnlinePreview);

            photoFragment=new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview,PhotoFragFromTag.FROM_LZGD_TASK);

            // mpjg 1 or type FW shows house controls by sffz (1 add, 2 draw, 0 hides the field
            // tab); mpjg 2 shows only the field tab; other values hide all three.
            if(((TaskLzgdPrj) taskPrj).getMpjg()==1||"FW".equals(((TaskLzgdPrj) taskPrj).getType())){
                if (((TaskLzgdPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskLzgdPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            }else if(((TaskLzgdPrj) taskPrj).getMpjg()==2){
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            }else{
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }

            ((LZGDJbxxFragment) jbxxFragment).setChangeFzListener(new LZGDJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeFz(int fz) {
                    // Any sffz other than 1 deletes every zone from the database and clears the
                    // list. Then sffz is stored and controls follow it: 1 add, 2 draw, 3 neither.
                    if (fz != 1) {
                        for (TaskLzgdTb otherTb : lzgdTbList
                        ) {
                            if (!GalleryDbManager.getInstance(mContext).
                                    delTbById(otherTb.getId(),
                                            "-7",
                                            strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + strErr);
                            }
                        }
                        lzgdTbList.clear();
                    }
                    ((TaskLzgdPrj) taskPrj).setSffz(fz);
                    if (fz == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((LZGDWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (fz == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (fz == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((LZGDWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    showLayerData();
                }

                @Override
                public void onChangeFz(boolean fz) {
                    if (fz) {
                        view_add_zd.setVisibility(View.VISIBLE);
                    } else {
                        view_add_zd.setVisibility(View.GONE);
                    }

                    ((LZGDWyxxFragment) situationFragment).setFz(fz);
                    wySnapDetail.setVisibility(View.VISIBLE);
                }

                @Override
                public void onChangeMpjg(boolean isMpjg) {
                    // Turning mpjg off deletes every zone; either way sffz resets to 0 and the add
                    // and draw controls hide.
                    if (!isMpjg) {
                        for (TaskLzgdTb otherTb : lzgdTbList
                        ) {
                            if (!GalleryDbManager.getInstance(mContext).
                                    delTbById(otherTb.getId(),
                                            "-7",
                                            strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除宗地失败" + strErr);
                            }
                        }
                        lzgdTbList.clear();
                    }
                    if (isMpjg) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((LZGDWyxxFragment) situationFragment).setMpjg(isMpjg);
                    ((TaskLzgdPrj) taskPrj).setSffz(0);
                }
            });

            ((LZGDWyxxFragment) situationFragment).setClickFzListener(new LZGDWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskLzgdTb taskLzgdTb) {
                    showLzgdFzFG(taskLzgdTb);
                }
            });

        } else if (taskPrj instanceof TaskJflzPrj) {
            GalleryDbManager.getInstance(mContext.getApplicationContext()).
                    getJflzFwsNotMainByPrjIdFromDb(taskPrj.getId(), jflzFwList, strErr);
            // An empty house tbbh is filled from the project's tbbh.
            if(TextUtils.isEmpty(gallery.getTbbh())){
                gallery.setTbbh(((TaskJflzPrj) taskPrj).getTbbh());
            }
            jbxxFragment = new JFLZJbxxFragment(taskPrj);
            situationFragment = new JFLZWyxxFragment((TaskJflzPrj) taskPrj
                    , (TaskJflzFw) gallery, jflzFwList, mIsOnlinePreview);
            jflzWyxxFzFragment = new JFLZWyxxFzFragment(mApp, scrollLayout,
                    (TaskJflzPrj) taskPrj,
                    showJflzFw == null ? (TaskJflzFw) gallery : showJflzFw,
                    mIsOnlinePreview);

            // The extra flag is true when the house's tjState is 2.
            photoFragment=new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview,PhotoFragFromTag.FROM_LZGD_TASK,((TaskJflzFw)gallery).getTjState()==2);

            if(((TaskJflzPrj) taskPrj).getMpjg()==1||"FW".equals(((TaskJflzPrj) taskPrj).getType())){
                if (((TaskJflzPrj) taskPrj).getSffz() == 1) {
                    view_add_zd.setVisibility(View.VISIBLE);
                } else {
                    view_add_zd.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 2) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                } else {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (((TaskJflzPrj) taskPrj).getSffz() == 0) {
                    wySnapDetail.setVisibility(View.GONE);
                } else {
                    wySnapDetail.setVisibility(View.VISIBLE);
                }
                tv_wy_name.setText("房屋信息");
            }else if(((TaskJflzPrj) taskPrj).getMpjg()==2){
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.VISIBLE);
                tv_wy_name.setText("外业信息");
            }else{
                view_add_zd.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                wySnapDetail.setVisibility(View.GONE);
            }

            ((JFLZJbxxFragment) jbxxFragment).setChangeFzListener(new JFLZJbxxFragment.ChangeFzListener() {
                @Override
                public void onChangeFz(int fz) {
                    if (fz != 1) {
                        for (TaskJflzFw otherTb : jflzFwList
                        ) {
                            if (!GalleryDbManager.getInstance(mContext).
                                    delTbById(otherTb.getId(),
                                            "7",
                                            strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                            }
                        }
                        jflzFwList.clear();
                    }
                    ((TaskJflzPrj) taskPrj).setSffz(fz);
                    if (fz == 1) {
                        view_add_zd.setVisibility(View.VISIBLE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(true);
                        wySnapDetail.setVisibility(View.VISIBLE);
                    } else if (fz == 2) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.VISIBLE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);

                        ivSync.setVisibility(View.VISIBLE);
                    } else if (fz == 3) {
                        view_add_zd.setVisibility(View.GONE);
                        dikuaiImg.setVisibility(View.GONE);
                        ((JFLZWyxxFragment) situationFragment).setFz(false);
                        wySnapDetail.setVisibility(View.VISIBLE);

                        ivSync.setVisibility(View.VISIBLE);

                        gallery.setShape(((TaskJflzPrj) taskPrj).getShape());
                        ((TaskJflzFw) gallery).setFwmj(StringUtil.getDouble(taskPrj.getArea(), 0.0));
                        if (situationFragment instanceof JFLZWyxxFragment) {
                            NumberFormat df = new DecimalFormat("##0.00");//格式化小数
                            ((JFLZWyxxFragment) situationFragment).setMj(df.format(StringUtil.getDouble(taskPrj.getArea(), 0.0)));
                        }
                    }
                    showLayerData();
                }

                @Override
                public void onChangeFz(boolean fz) {
                }

                @Override
                public void onChangeMpjg(boolean isMpjg) {
                    if (!isMpjg) {
                        for (TaskJflzFw otherTb : jflzFwList
                        ) {
                            if (!GalleryDbManager.getInstance(mContext).
                                    delTbById(otherTb.getId(),
                                            "7",
                                            strErr)) {
                                ToastUtil.showMsgInCenterLong(mContext, "删除房屋失败" + strErr);
                            }
                        }
                        jflzFwList.clear();
                    }
                    if (isMpjg) {
                        tv_wy_name.setText("房屋信息");
                        wySnapDetail.setVisibility(View.GONE);
                    } else {
                        tv_wy_name.setText("外业信息");
                        wySnapDetail.setVisibility(View.VISIBLE);
                    }
                    view_add_zd.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    ((JFLZWyxxFragment) situationFragment).setMpjg(isMpjg);
                    ((TaskJflzPrj) taskPrj).setSffz(0);
                }
            });

            ((JFLZWyxxFragment) situationFragment).setClickFzListener(new JFLZWyxxFragment.ClickFzListener() {
                @Override
                public void onClickFz(TaskJflzFw taskJflzFw) {
                    showJflzFzFG(taskJflzFw);
                }
            });
        } else {
            //一般业务
            gallery.setGalleryType(908);
            situationFragment = new YBYWWyxxFragment(scrollLayout, taskPrj, gallery,
                    mIsOnlinePreview);
            photoFragment = new RealPhotoFragment(mApp, scrollLayout,
                    gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_TASK);
            jbxxFragment = new EmptyJbxxFragment();
            wjbsJbxxDetail.setVisibility(View.GONE);
        }
        // Projects other than "7" get an empty house fragment so the four-fragment transaction and
        // every hide call have one to use.
        if (!"7".equals(taskPrj.getBizId())) {
            jflzWyxxFzFragment = new JFLZWyxxFzFragment();
        }
        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);

        supportFragmentManager.beginTransaction()
                .add(R.id.frame, photoFragment)
                .add(R.id.frame, situationFragment)
                .add(R.id.frame, jbxxFragment)
                .add(R.id.frame,jflzWyxxFzFragment)
                .commit();


        // New records open on basic info, others on photos; isWjbsBackXf then switches to the
        // situation fragment.
        if(isNewAdd){
            showWjbsJbxxFG(true);
        }else{
            showPhotoFG(true);
        }

        if (isWjbsBackXf) {
            showSituationFG(true);
        }


        // Saving is enabled from here, and plotAreaChange starts false for this opening.
        this.isNeedSave = true;
        this.plotAreaChange = false;

        showLayerData();

        resetCloudIcon();
        resetVideoIcon();
        refreshNavIcon();
        refreshDikuaiView();

        // Jflz tries the project shape, then the gallery shape, then the first house; "-7" tries
        // the gallery shape then the zones. When nothing applies, the map moves to the user.
        if ("7".equals(taskPrj.getBizId())&&taskPrj instanceof TaskJflzPrj) {
            if (!focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj)) {
                if (!TextUtils.isEmpty(gallery.getShape()) ||
                        !TextUtils.isEmpty(gallery.getShape1())) {
                    focusAndZoomToGalleryShape(gallery);
                } else {
                    boolean foc = false;
                    for (TaskJflzFw item : jflzFwList) {
                        if (focusAndZoomToGalleryShapeWithoutMedia(item)) {
                            foc = true;
                            break;
                        }
                    }
                    if (!foc) {
                        locate(false);
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(gallery.getShape()) ||
                    !TextUtils.isEmpty(gallery.getShape1())) {
                focusAndZoomToGalleryShape(gallery);
            } else if ("-7".equals(taskPrj.getBizId())) {
                boolean foc = false;
                for (TaskLzgdTb item : lzgdTbList) {
                    if (focusAndZoomToGalleryShapeWithoutMedia(item)) {
                        foc = true;
                        break;
                    }
                }
                if (!foc) {
                    locate(false);
                }
            } else {
                locate(false);
            }
        }

        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }

        // The sync icon hides for self-created, not-yet-uploaded galleries and in preview, but
        // Jflz shows it whenever not previewing.
        if((gallery.isMyCreate()&&!gallery.isUploaded())||mIsOnlinePreview){
            ivSync.setVisibility(View.GONE);
        }else{
            ivSync.setVisibility(View.VISIBLE);
        }

        if("7".equals(taskPrj.getBizId())&&!mIsOnlinePreview){
            ivSync.setVisibility(View.VISIBLE);
        }

        if("7".equals(taskPrj.getBizId())){
            view_reset_detail.setVisibility(gallery.isReset()?View.VISIBLE:View.GONE);
        }else{
            view_reset_detail.setVisibility(View.GONE);
        }

        // Audio hides and the layer-style icon shows for "-7" and "7", which also fill empty
        // region codes.
        if("-7".equals(taskPrj.getBizId())||"7".equals(taskPrj.getBizId())){
            view_audio.setVisibility(View.GONE);
            iv_layer_style.setVisibility(View.VISIBLE);

            checkXzqdmsys();
        }else{
            view_audio.setVisibility(View.VISIBLE);
            iv_layer_style.setVisibility(View.GONE);
        }


        if("-7".equals(taskPrj.getBizId())&&showLzgdTb!=null){
            showLzgdFzFG(true);
        }
        if("7".equals(taskPrj.getBizId())&&showJflzFw!=null){
            showJflzFzFG(true);
        }
        // Each opening starts with no pending sub-record change.
        isLzgdFwChange = false;

        if(gallery.getTjState()==5){
            ToastUtil.showMsgInCenterLong(mContext,"图斑已提报，不支持再次修改提交");
        }
    }

    /**
     * Re-attaches the layout on return and restores sheet offsets, state, widget position and
     * scale-bar padding; data and fragments are kept.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity) mContext).hideSobotBtn();
        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10),
                DensityUtil.getRealHeight(mContext) * 0.5f + DensityUtil.dip2px(mContext, 120)));
    }

    /**
     * 显示资源图层
     */
    public void showMediaLayer(Media ms) {
        // Any marker already drawn for this media is removed first, so a repeat call redraws
        // instead of duplicating.
        if (arrowMarkers != null && arrowMarkers.containsKey(ms.getId())) {
            Marker marker = arrowMarkers.get(ms.getId());
            m_vdsPolygon.remove(marker);
            arrowMarkers.remove(ms.getId());
        }

        Marker kuang = null;
        if (ms.getType() == Media.TYPE_PHOTO) {
            MapPos mapPos;
            if (mApp.is_gcj02){
                mapPos = GCJ02Util.gps84ToGcj02(ms.getLat(), ms.getLon());
            }else {
                mapPos = new MapPos(ms.getLon(), ms.getLat());
            }
            kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getNomalMSB().buildStyle());

            // Rotation is (360 − azimuth) mod 360: azimuth 90 gives 270.
            kuang.setRotation((360 - StringUtil.getFloat(ms.getAzimuth(), 0)) % 360);
        } else if (ms.getType() == Media.TYPE_2DFLY) {
            // 2D-fly photos without an azimuth get no marker.
            if (!TextUtils.isEmpty(ms.getAzimuth()) && !"null".equals(ms.getAzimuth())) {
                MapPos mapPos;
                if (mApp.is_gcj02){
                    mapPos = GCJ02Util.gps84ToGcj02(ms.getLat(), ms.getLon());
                }else {
                    mapPos = new MapPos(ms.getLon(), ms.getLat());
                }
                kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                kuang.setRotation((360 - StringUtil.getFloat(ms.getAzimuth(), 0)) % 360);
            }
        } else if (ms.getType() == Media.TYPE_VIDEO || ms.getType() == Media.TYPE_PLANE_VEDIO) {
            // Video records are JSON. "starttime" or "startime", "x" or "lon", and "y" or "lat"
            // are accepted; altitude and yuntai are optional. The first item places the marker,
            // and a JSON error leaves none.
            VideoLocation vl = null;
            try {
                JSONObject object = new JSONObject(ms.getVideorecord());
                vl = new VideoLocation();
                vl.starttime = object.has("starttime") ? object.getDouble("starttime") : object.getDouble("startime");
                vl.endtime = object.getDouble("endtime");
                vl.timeinterval = object.getInt("timeinterval");
                JSONArray array = object.getJSONArray("items");
                vl.itemsList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objItem = (JSONObject) array.get(i);
                    VideoLocation.Item object2 = vl.new Item();
                    object2.position = objItem.getInt("position");

                    object2.x = objItem.has("x") ? objItem.getDouble("x") : objItem.getDouble("lon");
                    object2.y = objItem.has("y") ? objItem.getDouble("y") : objItem.getDouble("lat");

                    object2.angel = objItem.getDouble("angel");

                    //可选属性altitude、yuntai
                    if(objItem.has("altitude"))
                        object2.altitude = objItem.getDouble("altitude");
                    if(objItem.has("yuntai"))
                        object2.yuntai = objItem.getDouble("yuntai");

                    vl.itemsList.add(object2);
                }
                ms.setVideoLocation(vl);
            } catch (JSONException e) {
                e.printStackTrace();
                vl = null;
            }
            if (vl != null) {
                if (vl.itemsList != null && vl.itemsList.size() > 0) {
                    MapPos mapPos = null;
                    if (mApp.is_gcj02){
                        mapPos = GCJ02Util.gps84ToGcj02(vl.itemsList.get(0).y, vl.itemsList.get(0).x);
                    }else {
                        mapPos = new MapPos(vl.itemsList.get(0).x, vl.itemsList.get(0).y);
                    }

                    if(ms.getType() == Media.TYPE_PLANE_VEDIO)//实时视频显示为相机图标
                        kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                    else
                        kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getNomalMSB().buildStyle());

                    kuang.setRotation((float) (360 - vl.itemsList.get(0).angel) % 360);
                }
            }
        }

        if(kuang != null) {
            m_vdsPolygon.add(kuang);
            arrowMarkers.put(ms.getId(), kuang);
        }

        //添加到列表中
        if ((ms.getType() == Media.TYPE_PHOTO) || (ms.getType() == Media.TYPE_VIDEO) || (ms.getType() == Media.TYPE_2DFLY) ||
                ms.getType() == Media.TYPE_PLANE_VEDIO) {
            boolean hadMedia = false;
            for (int i = 0; i < medias.size(); i++) {
                Media m = medias.get(i);
                if (ms.getId().equals(m.getId())) {
                    medias.set(i, ms);
                    hadMedia = true;
                }
            }

            if (!hadMedia) {
                medias.add(ms);
            }
        }
    }

    /**
     * Draws a marker without touching medias. Only types 1 and 2 are handled, and the video record
     * may use the same key spellings that showMediaLayer accepts. Records missing other required
     * keys throw here and draw nothing.
     */
    public void showMediaLayerNotAdd(Media ms) {
        Marker kuang = null;
        if (ms.getType() == Media.TYPE_PHOTO) {
            MapPos mapPos = null;
            if (mApp.is_gcj02){
                mapPos = GCJ02Util.gps84ToGcj02(ms.getLat(), ms.getLon());
            }else {
                mapPos = new MapPos(ms.getLon(), ms.getLat());
            }

            kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getNomalMSB().buildStyle());
            kuang.setRotation((360 - StringUtil.getFloat(ms.getAzimuth(), 0)) % 360);
        } else if (ms.getType() == Media.TYPE_VIDEO) {
            VideoLocation vl = null;
            try {
                JSONObject object = new JSONObject(ms.getVideorecord());
                vl = new VideoLocation();
                vl.starttime = object.has("starttime") ? object.getDouble("starttime") : object.getDouble("startime");
                vl.endtime = object.getDouble("endtime");
                vl.timeinterval = object.getInt("timeinterval");
                JSONArray array = object.getJSONArray("items");
                vl.itemsList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject objItem = (JSONObject) array.get(i);
                    VideoLocation.Item object2 = vl.new Item();
                    object2.position = objItem.getInt("position");
                    object2.x = objItem.has("x") ? objItem.getDouble("x") : objItem.getDouble("lon");
                    object2.y = objItem.has("y") ? objItem.getDouble("y") : objItem.getDouble("lat");
                    object2.angel = objItem.getDouble("angel");
                    vl.itemsList.add(object2);
                }
                ms.setVideoLocation(vl);
            } catch (JSONException e) {
                e.printStackTrace();
                vl = null;
            }
            if (vl != null) {
                if (vl.itemsList != null && vl.itemsList.size() > 0) {
                    MapPos mapPos = null;
                    if (mApp.is_gcj02){
                        mapPos = GCJ02Util.gps84ToGcj02(vl.itemsList.get(0).y, vl.itemsList.get(0).x);
                    }else {
                        mapPos = new MapPos(vl.itemsList.get(0).x, vl.itemsList.get(0).y);
                    }

                    kuang = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getNomalMSB().buildStyle());

                    kuang.setRotation((float) (360 - vl.itemsList.get(0).angel) % 360);
                }
            }
        }

        if (kuang == null) {
            return;
        }
        m_vdsPolygon.add(kuang);
        // put returns the marker it replaced, which is then removed, keeping one marker per id.
        Marker oldMarker = arrowMarkers.put(ms.getId(), kuang);
        if (oldMarker != null) {
            m_vdsPolygon.remove(oldMarker);
        }
    }

    public void snapBackBtnClick() {
        backBtnClick();
    }

    /**
     * Marks frame index of the video with this id: every arrow hides, the previous frame marker
     * and polygon go, and a selected marker is drawn there. Live video also gets the camera-range
     * polygon. An index past the end draws nothing. The media must already carry a VideoLocation,
     * set when its marker was built.
     */
    public void updateVideoMSEL(String id, int index) {
        for (Media ms : medias) {
            if (!id.equals(ms.getId())) {
                continue;
            }

            for (Iterator<String> keys = arrowMarkers.keySet().iterator(); keys.hasNext(); ) {
                String key =  keys.next();
                Marker marker = arrowMarkers.get(key);
                marker.setVisible(false);
            }

            if (playingVideoMaker != null) {
                m_vdsPolygon.remove(playingVideoMaker);
                playingVideoMaker = null;
            }

            if(playingPolygon != null) {
                m_vdsPolygon.remove(playingPolygon);
                playingPolygon = null;
            }

            if (ms.getVideoLocation().itemsList != null && ms.getVideoLocation().itemsList.size() > 0 &&
                    index < ms.getVideoLocation().itemsList.size()) {
                MapPos mapPos = null;
                if (mApp.is_gcj02){
                    mapPos = GCJ02Util.gps84ToGcj02(ms.getVideoLocation().itemsList.get(index).y, ms.getVideoLocation().itemsList.get(index).x);
                }else {
                    mapPos = new MapPos(ms.getVideoLocation().itemsList.get(index).x, ms.getVideoLocation().itemsList.get(index).y);
                }

                if(ms.getType() == Media.TYPE_PLANE_VEDIO){//实时视频视角范围
                    double angel = ms.getVideoLocation().itemsList.get(index).angel;
                    if(angel < 0)
                        angel += 360;
                    MapPosVectorVector mapPosVv = new MapPosVectorVector();
                    //设置视角范围样式，填充红色，半透明
                    PolygonStyleBuilder polygonStyleBuilder = new PolygonStyleBuilder();
                    int color = 0x33FF0000;
                    polygonStyleBuilder.setColor(new Color(color));

                    //设置视角范围边线，蓝色，宽度2像素
                    LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
                    lineStyleBuilder.setColor(new Color(0xFF0000FF));
                    lineStyleBuilder.setWidth(2);
                    polygonStyleBuilder.setLineStyle(lineStyleBuilder.buildStyle());

                    playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext,m_proj,ms.getVideoLocation().itemsList.get(index).altitude,
                            angel, ms.getVideoLocation().itemsList.get(index).yuntai,
                            77.0,
                            ms.getVideoLocation().itemsList.get(index).x, ms.getVideoLocation().itemsList.get(index).y,
                            polygonStyleBuilder.buildStyle());
                    m_vdsPolygon.add(playingPolygon);
                    playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                }else {
                    playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj,mapPos),getSelMSB().buildStyle());
                }

                playingVideoMaker.setRotation((float) (360 - ms.getVideoLocation().itemsList.get(index).angel) % 360);
                m_vdsPolygon.add(playingVideoMaker);
            }
            break;
        }
    }

    /**
     * Refreshes the cloud icon when a broadcast's "ids" list contains the gallery's single
     * cloudId, or the id of any stored item under its requestId.
     */
    class CloudResultReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            if(null == gallery){
                return;
            }

            ArrayList<String> cloudQueryIds = intent.getStringArrayListExtra("ids");
            if(CollectionUtil.isEmpty(cloudQueryIds))
                return;
            if (!TextUtils.isEmpty(gallery.getCloudId())) {//单条云查
                for (String cloudQueryId : cloudQueryIds) {
                    if (gallery.getCloudId().equals(cloudQueryId)) {
                        resetCloudIcon();
                        return;
                    }
                }
            } else if(!TextUtils.isEmpty(gallery.getRequestId())) {//组合云查
                if(!TextUtils.isEmpty(gallery.getRequestId())){
                    CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                    cloudServiceRoot.setRequestId(gallery.getRequestId());
                    if(CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)){
                        if(CollectionUtil.isNotEmpty(cloudServiceRoot.getCloudServices())){
                            for (CloudService cloudQuery : cloudServiceRoot.getCloudServices()) {
                                for (String cloudQueryId : cloudQueryIds) {
                                    if (cloudQuery.id.equals(cloudQueryId)) {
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
