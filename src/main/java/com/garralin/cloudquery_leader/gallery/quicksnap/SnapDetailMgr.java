package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UploadOperRecordDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;



import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import java.util.UUID;
import androidx.core.content.ContextCompat;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import org.json.JSONException;
import android.view.LayoutInflater;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import com.garralin.mobile.layers.VectorElementEventListener;
import com.garralin.mobile.ui.VectorElementClickInfo;
import java.util.concurrent.atomic.AtomicInteger;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import java.util.Locale;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import io.reactivex.android.schedulers.AndroidSchedulers;
import android.app.Activity;
import android.view.Gravity;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.vividsolutions.jts.io.WKBReader;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxEntity;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import java.text.DecimalFormat;
import java.util.Iterator;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import com.garralin.cloudquery_leader.app.PhotoRangeCalculate;
import com.garralin.mobile.core.MapPosVectorVector;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import java.text.NumberFormat;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.dailytask.bean.PhotoFragFromTag;
import com.garralin.cloudquery_leader.wyjz.bean.VideoLocation;
import org.json.JSONArray;

public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Java runs field initializers after the superclass constructor returns, so this cast relies
     * on mContext already holding the MainActivity at that point. A context of any other type
     * fails the cast as soon as the object is built.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

    /**
     * The sliding bottom panel. Its OPENED, CLOSED and EXIT states decide which action buttons and
     * map widgets are visible and how far above the bottom the map widgets sit, through
     * mOnScrollChangedListener and refreshWidgetLoc.
     */
    private ScrollLayout scrollLayout;
	//实况照片Fragment
	private RealPhotoFragment photoFragment;
	//基本信息Fragment
	private GalleryJbxxFragment jbxxFragment;
	//外业情况Fragment
	private ExternalSituationFragment situationFragment;
    /**
     * The container that showLayout() adds all three fragments into. initUI switches its touch
     * interception off each time the views are looked up.
     */
    private OnInterceptFramLayout frame;
    /**
     * Taken from the app object on the first locate call and reused afterwards, so each locate
     * reads the same overlay's current position.
     */
    private MyLocationOverlay myLocationOverlay;

    /**
     * Root view. initUI inflates it only while it is null, and destroyLayout and removeLayout set
     * it back to null. The next addLayout therefore inflates a fresh layout and runs the whole
     * initUI setup again.
     */
    private ViewGroup snapDetailLayout;
    private ImageView snapDetailBack;
    private ImageView backSnapDetail;
    private TextView tv_satellite;
    private ImageView iv_satellite;
    private ImageView iv_sync;
    private View iv_upload;
    private ImageView snapDetailSave;
    private ImageView snapToTask;
	// 实况照片布局
	private LinearLayout photoSnapDetail;
	// 外业情况布局
	private LinearLayout wySnapDetail;
	// 基本信息布局
	private LinearLayout wyJbxxDetail;
    private FrameLayout bdsActionLayout;
    private LinearLayout bottomActionLayout;
    private RelativeLayout snapDetailWidgets;
    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;
    private LinearLayout savePhotoReal;
    private LinearLayout delPhotoReal;
    private LinearLayout backPhotoReal;
    //视频播放矢量点
    private Marker playingVideoMaker;
    /**
     * Footprint polygon of the flight media being shown. setArrowMSEL and updateVideoMSEL remove
     * the previous one from m_vdsPolygon before drawing a new one, so at most one footprint is on
     * the map at a time.
     */
    private Polygon playingPolygon;
	//案卷目的地图面要素
	private LocalVectorDataSource m_vdsPolygon =  null;
    /**
     * Kept alongside its data source so initLayer can take the old layer off the map view before
     * adding a replacement.
     */
    private VectorLayer m_layerPolygon = null;
    /**
     * The record being shown. Most methods dereference it without a null check, so
     * showLayout(Gallery, ...) must have set it before any view callback or public method runs.
     */
    private Gallery gallery;
    // 删除照片
    private ImageView snapDetailDel;
    /**
     * Opens the plot-area drawing screen. It is made visible only with the basic-information
     * fragment in normal edit mode, and refreshDikuaiView marks it selected for gallery type 908,
     * which onClick refuses to draw for.
     */
    private View dikuaiImg;

    /**
     * Projection read from the activity in the constructor. Every conversion between geographic
     * points and map positions in this class goes through it, and initLayer needs it for the data
     * source.
     */
    private Projection m_proj;
    /**
     * isShowJbxxFG and isShowSituatFG record which fragment the show methods last selected.
     * showBaord and the scroll listener restore the bottom buttons from these flags when the
     * keyboard closes or the panel reopens. When both flags are false, the photo fragment is the
     * one shown.
     */
    private boolean isShowJbxxFG;
    private boolean isShowSituatFG;

    private int minOffset;
    /**
     * Panel height limit computed in initUI. moveToCenter and zoomToCenter also subtract it from
     * the screen height, so a centred point lands above the open panel rather than under it.
     */
    private int maxOffset;
    /**
     * Gate for writing pending fragment edits to the database. It is set on every showLayout() and
     * after a manual save, and cleared after a successful submit or delete. The back, sync, upload
     * and before-task paths save only while it is true.
     */
    private boolean isNeedSave;
    /**
     * Distance, in pixels, at which the panel switches to its EXIT state. It is kept so
     * onContentLayoutHeightChange and showLayoutFromStack can reapply it after a layout change.
     */
    private int exitOffset;
    private AudioRecordButton audioRecordBt;
    /**
     * True when the record was received from the server and is viewed without a local copy. In
     * this mode medias come from gallery.getOnlineMediaList(), sync and photo delete/save are
     * hidden, the save-share button replaces the edit actions, and cloud queries are refused.
     */
    private boolean mIsOnlinePreview = false;
    private String mUserTarget;
    /**
     * When mShareId is non-empty and not the text "null", the save and cancel buttons use the
     * share-id APIs. Otherwise they fall back to the record id, together with mUserTarget for
     * cancelling.
     */
    private String mShareId;
    private GpsUtils mGpsUtils;
    /**
     * Final upload of a running sync. It is kept so the cancel button of the sync dialog can
     * dispose it together with the fetch stream.
     */
    private Disposable synDisposable;
	// 记录上次定位位置
	private GeoPoint lastLoca;
    //联网结果接收
    private CloudResultReciver cloudResultReciver;


    /**
     * Maps a media id to its marker in m_vdsPolygon. It is used to restyle, hide or replace that
     * media's marker. Clearing the map does not remove markers from the data source, which is why
     * callers clear both.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

    /**
     * Equals the what value that mHandler checks, and the value newAddAdvCloudInfo puts on the
     * message it posts.
     */
    private static final int REQUEST_ADV_CLOUD_NEW = 2;//添加顾问云查询
    private static final int REQUEST_GALLERY_SAVE = 3;

    /**
     * Shared out-parameter that many database and network helpers write error text into. Worker
     * threads and the main thread pass the same buffer, so the text in it is whatever the helpers
     * have appended so far.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Set by refreshLayerDatas(String) when a new shape arrives, so the save button writes the
     * record even when no fragment reports a change. Cleared by a successful save and when the
     * plot-area screen is opened.
     */
    private boolean isDrawShap = false;
    /**
     * Set by GalleryDelReceiver when a broadcast lists this record as removed. backBtnClick then
     * deletes the local copy instead of saving it. destroyLayout and removeLayout reset it for the
     * next session.
     */
    private boolean mIsDeleted = false;

    /**
     * Id of the chat message a shared record was opened from. The save and cancel-share paths
     * update that message's state and broadcast its id.
     */
    private String mChatMsgId;
    /**
     * Estimate that newAddAdvCloudInfo adds to, from CloudUtil.getQueryTime for each group of
     * analysis types it requests.
     */
    private int mNeedQueryTime = 0;//需要查询的次数

    //云查询
    ProgressDialog mProgress;
    /**
     * Second error buffer, used by the cloud-query, upload, media-listing and some state-update
     * calls so their messages stay apart from those in error.
     */
    private StringBuffer strErr = new StringBuffer();
	// 区域代码
	private StringBuffer strCloudAreaCode = new StringBuffer();
	// 区域名称
	private StringBuffer strLocationName = new StringBuffer();
	// 返回结果
	private StringBuffer returnId = new StringBuffer();

	//案卷对应的云服务列表
	private List<CloudService> cloudServices;
    // 用于标记是否是新加的
    private boolean isNewAdd;
    /**
     * Its selected state means no navigation destination is known; refreshNavIcon sets it. onClick
     * then shows a warning instead of starting navigation.
     */
    private ImageView snapDetailIvNav;
	private ImageView snapDetailIvCloud, snapDetailIvFocus, snapDetailIvLocate, snapDetailIvArchive;

    /**
     * True when the viewer may cancel an earlier share. The cancel-share button then replaces the
     * edit actions in every fragment and panel state.
     */
    private boolean mCanCancel = false;
    // 用于标记详情是否来自照片
    private boolean fromPhoto;

    // Shows or hides the detail widgets and bottom actions as the panel settles
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        // Visibility rules applied when the panel settles. A CLOSED panel hides the map widgets,
        // and any other state shows them. EXIT hides whichever bottom buttons the current mode
        // uses; other states bring back the ones that suit the visible fragment and mode.
        // Afterwards the widgets are repositioned and the photo fragment is told about the scroll.
        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            if (currentStatus == ScrollLayout.Status.CLOSED) {
                if (snapDetailWidgets != null) {
                    snapDetailWidgets.setVisibility(View.GONE);
                }
            } else if (snapDetailWidgets != null) {
                snapDetailWidgets.setVisibility(View.VISIBLE);
            }
            // The checks test the current visibility first, so a settle that changes nothing
            // leaves the views alone.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                if (!mIsOnlinePreview && bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && dikuaiImg != null && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn != null && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (mCanCancel && bottomCancelShareBtn != null && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
                // The outer action bar is hidden in EXIT only while the alternative bds layout is
                // hidden too. The reopening branch below uses the same guard and also requires
                // that neither the situation nor the basic-information flag is set.
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE) {
                    bottomActionLayout.setVisibility(View.GONE);
                }
            } else {
                // Reopening shows the audio/edit bar only for the situation fragment, and the plot
                // button only for basic information. Both are shown only in normal edit mode,
                // meaning neither online preview nor cancellable share.
                if (situationFragment.isVisible() && !mIsOnlinePreview && !mCanCancel
                        && bottomAction.getVisibility() == View.GONE) {
                    bottomAction.setVisibility(View.VISIBLE);
                    if (gallery.getGalleryType() != 909) {
                        gallery.getGalleryType();
                    }
                }
                if (jbxxFragment.isVisible() && !mIsOnlinePreview && !mCanCancel
                        && dikuaiImg.getVisibility() == View.GONE) {
                    dikuaiImg.setVisibility(View.VISIBLE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.GONE) {
                    bottomSaveShareBtn.setVisibility(View.VISIBLE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.GONE) {
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                }
                if (bdsActionLayout != null && bdsActionLayout.getVisibility() == View.GONE
                        && !isShowSituatFG && !isShowJbxxFG) {
                    if (!mIsOnlinePreview && !mCanCancel) {
                        bottomActionLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomActionLayout.setVisibility(View.GONE);
                    }
                }
            }
            // Runs for every status, including CLOSED. For CLOSED refreshWidgetLoc keeps the old
            // margin, since the widgets are hidden anyway.
            refreshWidgetLoc(currentStatus);
            if (photoFragment != null) {
                photoFragment.onScrollChange();
            }
            // These last two checks run after all the branches above. Whatever they set, the edit
            // bar never stays visible with basic information, and the plot button never stays
            // visible with the situation fragment.
            if (jbxxFragment.isVisible()) {
                bottomAction.setVisibility(View.GONE);
            }
            if (situationFragment.isVisible()) {
                dikuaiImg.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollProgressChanged(float currentProgress) {
        }
    };

    private ProgressDialog mProgressDialog;
    private boolean m_bResult = false;
    /**
     * Main-thread handler for the follow-up cloud query that newAddAdvCloudInfo builds on a worker
     * thread. It dismisses mProgressDialog without a null check, so it relies on sendCloudQuery
     * having created that dialog before the chain began.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {//添加顾问云查询
                mProgressDialog.dismiss();
                // On success the new query is stored with state 0 and linked to the record as its
                // VIP cloud id. Gallery type 908 also gets task state 1. The record is then saved,
                // and its last modify time is set from the query's request time.
                if (m_bResult) {
                    final CloudService ser = (CloudService) msg.obj;
                    ser.state = 0;
                    boolean result = CloudDbManager.getInstance(mContext).addNewCloudToDb(ser, error);
                    if (!result) {
                        ToastUtil.showMsg(mContext, "将新增云查询写入数据库失败！" + "---" + error);
                    }
                    if (gallery != null) {
                        gallery.setVipCloudId(ser.id);
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(1);
                        }
                        boolean result2 = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error);
                        if (!result2) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Date date = new Date();
                            try {
                                // If the stored request time does not parse, date keeps the value
                                // from new Date(), so the record is stamped with the current time
                                // instead.
                                date = Constant.SDF_REQUESTTIME_DB.parse(ser.requestTime);
                            } catch (java.text.ParseException e) {
                                e.printStackTrace();
                            }
                            gallery.setLastModifyTime(String.valueOf(date.getTime()));
                            GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);
                        }
                    }
                }
                // Shown whether or not the query was created, because this part sits outside the
                // m_bResult check. Observable.timer closes it after 3500 ms on the main thread.
                final SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                Observable.timer(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        dialog.dismiss();
                    }
                });
            }

        }
    };
    /**
     * Created once in initUI and reused, so destroyLayout and removeLayout can remove the same
     * instance that was added.
     */
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    /**
     * The four shares add up to 1.0 of SYN_PROCESS_MAX (0.4 + 0.1 + 0.1 + 0.4). The sync and
     * submit progress formulas use the same 0.1 and 0.4 factors as literals: server records move
     * the bar from 10 to 50, and local records or media from 50 to 90.
     */
    private static final int SYN_PROCESS_MAX = 100;
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;
    private static final float PERCENT_SYN_GET_NET = 0.1f;
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;
    /**
     * Kept so the cancel button set up in upload() can stop the media and record uploads that are
     * still running.
     */
    private Disposable mediaUploadDisposable;
    private Disposable galleryUploadDisposable;
    /**
     * Count of local operation records that uploadSync has processed, against the total it set.
     * afterHandleLocalRecords continues only when the two are equal, so only the last emission
     * triggers the final upload.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;
    /**
     * Media of the current record, loaded from the database or, in preview, from the online list.
     * Drawing, focusing, navigation and marker selection all iterate it. It is cleared at the
     * start of showLayout(Gallery, ...) and on teardown.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Set when a new shape has been drawn. The save paths treat it as a change even when no
     * fragment reports one. refreshGallery and showLayout(Gallery, ...) reset it.
     */
    private boolean plotAreaChange;
    private UploadDialog uploadDialog;
    /**
     * Number of media uploaded in the current submit. It is reset to 0 before each run, and
     * uploadGallery starts once it reaches the size of the pending list.
     */
    private int uploadedNum;

    /**
     * Listens for "task.change" broadcasts. When the intent has isAdd false and its taskIds list
     * contains this record's id, the record is marked deleted. A missing isAdd extra defaults to
     * true, so such intents are ignored.
     */
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                ArrayList<String> arrayList = intent.getStringArrayListExtra("taskIds");
                if (arrayList != null && gallery != null && gallery.getId() != null && arrayList.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }

    private GalleryDelReceiver mGalleryDelReceiver;

    /**
     * Caches the map projection and the shared GPS helper. The cast needs the context to be a
     * MainActivity.
     */
    public SnapDetailMgr(Context context, ViewGroup parent, UIManager uiManager) {
        super(context, parent, uiManager);
        m_proj = ((MainActivity) context).getProjection();
        mGpsUtils = GpsUtils.getInstance(mContext);
    }

    /**
     * Disables the cancel button first, so it stays disabled even if the database update below
     * fails. On success the chat message gets share state 2 and a "share.oper" broadcast carries
     * its id, letting the chat screen update. Both cancel paths pass mChatMsgId here, not the
     * share id.
     */
    private void afterCancelShareGallery(String strGalleryId) {
        bottomCancelShareBtn.setEnabled(false);
        boolean result = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, strGalleryId, error);//取消收藏
        if (result) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", strGalleryId);
            intent.putExtra("shareoper", 2);//取消收藏
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + error);
        }

    }


    /**
     * Last step of a sync. The count check at the top makes calls from uploadSync's per-record
     * subscriber return until every local record has been counted. With no local records left,
     * only the ids of the handled server records are sent, and the returned "data" field becomes
     * the new sync time. Otherwise the records are first written into a separate operation-record
     * database file, which is uploaded on a worker thread.
     */
    private void afterHandleLocalRecords(final StringBuffer sbIds, final List<OperRecord> operRecords) {
        if (handledLocalRecordNum != totalLocalRecordNum) {
            return;
        }
        // Example: two handled server records and no local ones send "id1,id2". The "data" field
        // defaults to "" if absent, and that value is stored as the sync time.
        if (CollectionUtil.isEmpty(operRecords)) {
            synDisposable = OkhttpUtils.getInstance()
                                       .uploadGallerySync(mApp.getSurveyLogic().getUrlPrefix(), sbIds.toString(), null, null)
                                       .subscribeOn(Schedulers.io())
                                       .observeOn(AndroidSchedulers.mainThread())
                                       .subscribe(new Consumer<String>() {
                                           @Override
                                           public void accept(String s) throws Exception {
                                               JSONObject jsonObject = new JSONObject(s);
                                               GwJSONObject job = new GwJSONObject(jsonObject);
                                               String syntime = job.getString("data", "");
                                               boolean result = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntimeByGalleryId(syntime, gallery.getId(), error);
                                               if (!result) {
                                                   Log.e("haha", "run: " + error);
                                               }
                                               if (uploadDialog != null) {
                                                   uploadDialog.dismiss();
                                               }
                                               ToastUtil.showMsg(mContext, "同步成功");
                                               refreshGallery();
                                           }
                                       }, new Consumer<Throwable>() {
                                           @Override
                                           public void accept(Throwable throwable) throws Exception {
                                               Log.e("haha", "accept: " + throwable.getMessage());
                                               synFailed("上传失败：" + throwable.getMessage());
                                           }
                                       });
        } else {
            // The records are written into Gallery_OperRecord.db, and the upload below sends that
            // file. The existence check therefore stops the sync before a request is made without
            // it.
            boolean result = UploadOperRecordDbManager.getInstance(mContext).importOperRecordToDb(operRecords, error);
            if (!result) {
                synFailed("数据导入db失败：" + error);
                return;
            }
            final File operRecordFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
            if (!operRecordFile.exists()) {
                Log.e("haha", "uploadSync: db文件不存在");
                synFailed("uploadSync: db文件不存在");
                return;
            }
            // uploadGallerySyn is a blocking call that returns a boolean and fills syntime. It
            // runs on a sub thread, and its result is handled back on the UI thread, where dialogs
            // and toasts are touched.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    final boolean result;
                    final StringBuffer syntime = new StringBuffer();
                    result = mApp.getSurveyLogic().uploadGallerySyn(null, sbIds.toString(), operRecordFile,
                            null, syntime, error);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!result) {
                                Log.e("haha", "run: " + error);
                                synFailed("上传失败：" + error);
                            } else {
                                // Every record referenced by the uploaded operation records is
                                // marked applied, not in drawing, and given drone state 2 with the
                                // current time. A failed update is only logged and does not stop
                                // the others.
                                List<String> galleryIds = new ArrayList<>();
                                UploadOperRecordDbManager.getGalleryIdsByOperRecords(operRecords, galleryIds, error);
                                for (String galleryId : galleryIds) {
                                    boolean updated = GalleryDbManager.getInstance(mContext).updateIsApplyByID(galleryId, true, error);
                                    if (!updated) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    updated = GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(galleryId, false, error);
                                    if (!updated) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    updated = GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime("", galleryId, 2, System.currentTimeMillis(), error);//同步成功
                                    if (!updated) {
                                        Log.e("haha", "run: " + error);
                                    }
                                }
                                // Operation records are cleared and the new sync time stored only
                                // for the record being shown. refreshGallery then reloads it from
                                // the database.
                                boolean cleared = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntimeByGalleryId(syntime.toString(), gallery.getId(), error);
                                if (!cleared) {
                                    Log.e("haha", "run: " + error);
                                }
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "同步成功");
                                refreshGallery();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Disables the save button, then marks the chat message as saved (state 1) and links it to the
     * local record id. A "share.oper" broadcast with shareoper 1 tells the chat screen. A database
     * failure only shows a toast and leaves the button disabled.
     */
    private void afterSaveGallery(String msgId, String galleryId) {
        bottomSaveShareBtn.setEnabled(false);
        boolean isSave = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(
                1, galleryId, msgId, error);
        if (isSave) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);// 推送到聊天界面
        }else{
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }

    }

    /**
     * Runs after a successful submit. The record is marked applied in memory and in the database,
     * given drone state 2 with the current time, and its drawing flag is cleared. Gallery type 908
     * also gets task state 1. isNeedSave is then cleared, and the list screen is refreshed unless
     * the detail was opened from a photo.
     */
    private void afterUploadGallery() {
        gallery.setApply(true);
        boolean updateGalleryApplySuc = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), true, error);
        if(!updateGalleryApplySuc){
            ToastUtil.showMsgInCenterLong(mContext, error.toString());
        }

        boolean updatePublishStateSuc = GalleryDbManager.getInstance(mContext.getApplicationContext())
                .updateDroneStateAndTime("", gallery.getId(), 2,
                        System.currentTimeMillis(), error);
        if(!updatePublishStateSuc){
            ToastUtil.showMsgInCenterLong(mContext, error.toString());

        }

        boolean updateGalleryIsDrawShapeSuc = GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(gallery.getId(), false, strErr);
        if(!updateGalleryIsDrawShapeSuc){
            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            // A failure to clear the drawing flag stops here. The task state, isNeedSave and the
            // list refresh below are then skipped, while the earlier updates stay in place.
            return;
        }

        if(gallery.getGalleryType() == 908){
            boolean updateTaskStatusSuc = GalleryDbManager.getInstance(mContext).updateGalleryTaskState(
                    gallery.getId(), 1, strErr );


            if(!updateTaskStatusSuc){

                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            }
        }

        // With isNeedSave false, a following back press does not write the just-submitted record
        // again or mark it as not applied.
        isNeedSave = false;//改变状态

        //更改列表状态
        if(!fromPhoto){
            refreshListDatas();
        }
    }

    /**
     * Routes every view button to onClick and wires the audio record button and the two share
     * buttons, which have their own listeners. initUI calls it each time the views are looked up,
     * so the listeners land on the current view instances.
     */
    private void bindClick() {

        backSnapDetail.setOnClickListener(this);

        photoSnapDetail.setOnClickListener(this);

        wySnapDetail.setOnClickListener(this);

        wyJbxxDetail.setOnClickListener(this);

        snapDetailDel.setOnClickListener(this);

        snapDetailSave.setOnClickListener(this);

        snapDetailBack.setOnClickListener(this);

        dikuaiImg.setOnClickListener(this);


        snapDetailIvFocus.setOnClickListener(this);

        snapDetailIvLocate.setOnClickListener(this);

        snapDetailIvCloud.setOnClickListener(this);

        snapDetailIvNav.setOnClickListener(this);//导航

        snapDetailIvArchive.setOnClickListener(this);//归档

        delPhotoReal.setOnClickListener(this);//删除照片


        savePhotoReal.setOnClickListener(this);

        backPhotoReal.setOnClickListener(this);//返回

        snapToTask.setOnClickListener(this);//加入任务


        iv_sync.setOnClickListener(this);

        iv_upload.setOnClickListener(this);

        //设置audiorecordbutton的最大录音时间
        audioRecordBt.setMaxRecordTime(180);

        // checkAudioRecordPermission carries the @Permission annotation for RECORD_AUDIO with
        // request code 12, which is the code permissionCancel handles. Its own body only marks the
        // button as allowed to record.
        checkAudioRecordPermission();

        //设置监听以检测录音权限变化
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each press the RECORD_AUDIO grant is read again and copied to the button's
                // flag. Without the grant a toast is shown and checkAudioRecordPermission is
                // called again. Returning false leaves the event unconsumed, so the button's own
                // touch handling still runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Boolean checkAudioPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    if (checkAudioPermission) {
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

        // 启用或禁用外层区域中的拖动事件
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            // Panel dragging is switched off while the record button is held, so a vertical finger
            // movement is not taken as a panel drag. It is switched back on at release.
            @Override
            public void onActionDown() {
                scrollLayout.setEnable(false);
            }

            @Override
            public void onActionUp() {
                scrollLayout.setEnable(true);
            }
        });

        //录音监听
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            // A finished recording becomes a Media on a worker thread, then is saved to the
            // database and added to the situation fragment on the main thread. Nothing happens
            // when situationFragment is null. mProgress is created once and reused for each
            // recording.
            @Override
            public void onFinished(final float seconds, final String filePath) {
                if (situationFragment != null) {
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();
                    Observable.create(new ObservableOnSubscribe<Media>() {
                        @Override
                        public void subscribe(ObservableEmitter<Media> emitter) throws Exception {
                            // MediaPlayer.create returns null when it cannot open the file. That
                            // case becomes the error branch below, which closes the dialog and
                            // shows the message.
                            MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(filePath));
                            if(mp != null){
                                int currSeconds = mp.getDuration();
                                mp.release();
                                // The duration is converted from milliseconds to whole seconds,
                                // rounding down, with a floor of 1. For example, 800 ms gives 0
                                // and then 1; 2500 ms gives 2.
                                currSeconds = currSeconds / 1000;
                                if (currSeconds == 0) {
                                    currSeconds = 1;
                                }
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(filePath);
                                media.setType(Media.TYPE_AUDIO);
                                media.setTime(System.currentTimeMillis() + "");
                                media.setTimeLength(currSeconds);
                                media.setGalleryOrDailyTaskId(gallery.getId());

                                File file = new File(filePath);
                                String serverPath = "media/" + mApp.getUserID() + "/" + gallery.getId() +
                                        "/" + media.getTime() + "/3/" + file.getName();
                                media.setServerpath(serverPath);

                                emitter.onNext(media);
                                emitter.onComplete();
                            }else{
                                emitter.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain())
                    .subscribe(new Consumer<Media>() {
                        @Override
                        public void accept(Media media) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // The check code is computed before the save, with an empty key when
                            // the app key is null.
                            media.calAndSetCheckCode(mApp.m_AppKey == null ? "" : mApp.m_AppKey.toString());
                            // The third argument is false only for gallery type 908. When the save
                            // fails, the audio is not added to the fragment.
                            boolean isSave = GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, gallery.getGalleryType() != 908, error);
                            if (!isSave) {
                                Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                                return;

                            }
                            situationFragment.addAudio(media);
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

        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mShareId counts as present only when it is non-null, non-empty and not the text
                // "null" in any letter case. The share-id API is used then; otherwise the record
                // id is used.
                if(mShareId!=null&&!mShareId.equals("")&&!mShareId.equalsIgnoreCase("null")){
                    saveNewGallery(mShareId);
                }else{
                    saveShareGallery(gallery.getId());
                }
            }
        });

        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(mShareId!=null&&!mShareId.equals("")&&!mShareId.equalsIgnoreCase("null")){
                    cancelMyShareGallery(mShareId);
                }else{
                    cancelMyShareOldGallery(gallery.getId(),mUserTarget);
                }

            }
        });
    }

    /**
     * Cancels a share by share id. The server call runs inside Observable.create composed with
     * RxJavaUtil.transformerToMain. Success dismisses the dialog and updates the chat message
     * through afterCancelShareGallery; failure shows the error text collected in the shared
     * buffer. An empty id is refused before any dialog is shown.
     */
    private void cancelMyShareGallery(final String shareIds) {
        if(TextUtils.isEmpty(shareIds)){
            ToastUtil.showMsg(mContext, "随手拍分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // The emitter sends only onNext on success, without onComplete, so the subscriber's
        // success consumer runs exactly once.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                boolean isSave = mApp.getSurveyLogic().cancelMyShareGallery(shareIds,error);
                if(isSave){
                    emitter.onNext("取消成功！");
                }else{
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        })
        .compose(RxJavaUtil.transformerToMain())
        .subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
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

    /**
     * Older cancel path, keyed by record id plus the target user, used when no share id is
     * present. It has the same dialog handling and result handling as cancelMyShareGallery.
     */
    private void cancelMyShareOldGallery(final String galleryId,final String userTaget) {
        if(TextUtils.isEmpty(galleryId)){
            ToastUtil.showMsg(mContext, "随手拍id为空");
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
                boolean isSave = mApp.getSurveyLogic().cancelMyShareOldGallery(galleryId,userTaget,error);
                if(isSave){
                    emitter.onNext("取消成功！");
                }else{
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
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

    //按照图斑和轨迹点范围聚焦
    private boolean focusAndZoomToGalleryShape(Gallery gallery) {
        // Merges the photo positions into the shape's point list and fits the map to all of them.
        // Photos go in before the last shape point: [A,B,C,A] plus photo P gives [A,B,C,P,A].
        // Without a shape list, the photos alone are used. It returns false only when there is no
        // shape list and no photo; an empty shape list with no photos still reaches zoomToBound.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
        for(Media m : medias){
            if(m.getType() == Media.TYPE_PHOTO){
                // Degrees become E6 integers by multiplying by 1,000,000 and truncating:
                // 30.1234567 becomes 30123456.
                GeoPoint geoPoint = new GeoPoint((int)(m.getLat()*1000000), (int)(m.getLon()*1000000));
                if(geoPoints == null || geoPoints.size() == 0){
                    if(geoPoints == null){
                        geoPoints = new ArrayList<>();
                    }
                    geoPoints.add(geoPoint);
                }else{
                    int index = geoPoints.size() - 1;
                    geoPoints.add(index, geoPoint);
                }
            }
        }
        if(geoPoints != null){
            zoomToBound(geoPoints);
            return true;
        }else{
            return false;
        }
    }

    //按照图斑范围聚焦，没有图斑时按照照片点范围聚焦
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        // Fits the map to the shape alone when it has points. Only without shape points does it
        // fit to the photo positions. It returns false when neither exists, and callers then fall
        // back to locate(false).
        if(gallery == null){
            return false;
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);

        if(CollectionUtil.isNotEmpty(geoPoints)){
            zoomToBound(geoPoints);
            return true;
        }
        ArrayList<GeoPoint> media_geoPoints = new ArrayList<>();
        for(Media m : medias){
            if(m.getType() == Media.TYPE_PHOTO){
                media_geoPoints.add(new GeoPoint((int)(m.getLat()*1000000), (int)(m.getLon()*1000000)));
            }
        }

        if(CollectionUtil.isNotEmpty(media_geoPoints)){
            zoomToBound(media_geoPoints);
            return true;
        }
        return false;
    }

    /**
     * Wraps the analysis-type text in a one-key JSON object whose key is the name of
     * CloudAnalyzeMode 1. Input "t" gives {"<mode 1 name>":"t"}. If put throws, the empty object
     * "{}" is returned.
     */
    private String getDistplayAnalyzeTypeJson(String jsonTag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), jsonTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Chooses the navigation target. With shape points it takes the GeoBound centre, or the E6
     * mean of the points when that centre is null. Without a shape it takes the first photo, from
     * medias in preview or from the database otherwise. When nothing is found the point stays 0,0,
     * which navToGallery treats as no destination.
     */
    private PubDef.GwPoint getGalleryCenter(){
        PubDef.GwPoint gwPoint = new PubDef.GwPoint();
        if(gallery == null){
            return gwPoint;
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
        if(geoPoints != null){
            GeoBound bound = new GeoBound(geoPoints);
            if(bound.mGeoCenter != null){
                gwPoint = PubDef.GeoPointToGwPoint(bound.mGeoCenter);
                return gwPoint;
            }else{
                double allLatitude = 0d;
                double allLongitude = 0d;
                for (int i = 0; i < geoPoints.size(); i++) {
                    allLatitude = allLatitude +
                            (geoPoints.get(i).getLatitudeE6());
                    allLongitude = allLongitude +
                            (geoPoints.get(i).getLongitudeE6());
                }
                // E6 mean cast to int before scaling. For example, latitudes 30000000 and 30000003
                // average 30000001.5, which becomes 30000001 and then 30.000001.
                gwPoint.dLat = (int)(allLatitude / geoPoints.size()) / 1000000.0;
                gwPoint.dLon = (int)(allLongitude / geoPoints.size()) / 1000000.0;
                return gwPoint;
            }

        }else{
            // In preview the record is not in the local database, so the online media list already
            // held in medias is searched instead.
            if(mIsOnlinePreview){
                for(Media m : medias){
                    if(m.getType() == Media.TYPE_PHOTO){
                        gwPoint.dLat = m.getLat();
                        gwPoint.dLon = m.getLon();
                        return gwPoint;
                    }
                }
            }else{
                List<Media> list = new ArrayList<>();
                boolean isGetSuc = GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(
                        gallery.getId(), list, error);
                if (isGetSuc) {
                    for(Media m : list){
                        if(m.getType() == Media.TYPE_PHOTO){
                            gwPoint.dLat = m.getLat();
                            gwPoint.dLon = m.getLon();
                            return gwPoint;
                        }
                    }
                }
            }
            return gwPoint;

        }
    }

    /**
     * Normal arrow style, built fresh on each call: the plain arrow drawable at size 18, scaled
     * with screen density. getSelMSB uses the same size, so selecting a marker changes only its
     * picture.
     */
    private MarkerStyleBuilder getNomalMSB(){
        MarkerStyleBuilder nomalMarkerStyleBulider = new MarkerStyleBuilder();
        nomalMarkerStyleBulider.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));

        nomalMarkerStyleBulider.setScaleWithDPI(true);
        nomalMarkerStyleBulider.setSize(18);
        return nomalMarkerStyleBulider;
    }

    /**
     * Style for flight media markers: the given drawable at size 26, larger than the arrow
     * markers. Callers pass the normal or the selected photopoint drawable.
     */
    private MarkerStyleBuilder getPlaneMSB(int resId){
        MarkerStyleBuilder nomalMarkerStyleBulider = new MarkerStyleBuilder();
        nomalMarkerStyleBulider.setBitmap(PubDef.resIdToGwBitmap(mContext, resId));

        nomalMarkerStyleBulider.setScaleWithDPI(true);
        nomalMarkerStyleBulider.setSize(26);
        return nomalMarkerStyleBulider;
    }

    private MarkerStyleBuilder getSelMSB(){
        MarkerStyleBuilder selMarkerStyleBulider = new MarkerStyleBuilder();

        selMarkerStyleBulider.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        selMarkerStyleBulider.setScaleWithDPI(true);
        selMarkerStyleBulider.setSize(18);
        return selMarkerStyleBulider;
    }

	private void initLayer()
	{
		if (m_layerPolygon != null) {
			((MainActivity) mContext).getMapView().getLayers().remove(m_layerPolygon);
		}
		// A new data source starts empty. Anything drawn before this call has to be drawn again,
		// which showLayout(Gallery, ...) does after showLayout() has run initUI.
		m_vdsPolygon =  new LocalVectorDataSource(m_proj,LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
		m_layerPolygon = new VectorLayer(m_vdsPolygon);
		((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
		m_layerPolygon.setVisible(true);
		// Returning false reports clicks on the shape and markers as not handled by this layer.
		m_layerPolygon.setVectorElementEventListener(new VectorElementEventListener(){
			@Override
			public boolean onVectorElementClicked(VectorElementClickInfo clickInfo){	
				return false;
			}
		});
	}

	/**
	 * Looks up the views, sets up the panel, binds clicks and creates the map layer. Only the
	 * inflation is guarded; the view lookups, the satellite listener registration and the layer
	 * creation run on every call. addLayout calls this only while snapDetailLayout is null.
	 */
	private void initUI() {
		if (snapDetailLayout == null) { // 避免重复加载布局
			snapDetailLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.snap_detail_layout, null);
		}
		// 初始化
		backSnapDetail = (ImageView) snapDetailLayout.findViewById(R.id.back_snap_detail);
		this.scrollLayout = (ScrollLayout) snapDetailLayout.findViewById(R.id.scroll_layout);
		photoSnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.photo_snap_detail);
		wySnapDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_snap_detail);
		wyJbxxDetail = (LinearLayout) snapDetailLayout.findViewById(R.id.wy_jbxx_detail);
		frame = (OnInterceptFramLayout) snapDetailLayout.findViewById(R.id.frame);
		iv_sync = (ImageView) snapDetailLayout.findViewById(R.id.iv_task_detail_sync);
		iv_upload = snapDetailLayout.findViewById(R.id.iv_task_detail_upload);
		bdsActionLayout = (FrameLayout) snapDetailLayout.findViewById(R.id.bds_action_layout);
		snapDetailDel = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_del);
		snapDetailSave = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_save);
		snapDetailBack = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_back);
		iv_satellite = (ImageView) snapDetailLayout.findViewById(R.id.activity_selfcamera_iv_satellite);
		tv_satellite = (TextView) snapDetailLayout.findViewById(R.id.activity_selfcamera_tv_satellite);
		// Created once, but added on every call. destroyLayout and removeLayout remove this same
		// instance.
		if (mOnSatelliteListener == null) {
			mOnSatelliteListener = new GpsUtils.OnSatelliteListener() {
				@Override
				public void onSatelliteChange() {
					GpsUtils.refreshSatellite(iv_satellite, tv_satellite);
				}
			};
		}
		mGpsUtils.addOnSatelliteListener(mOnSatelliteListener);


		snapDetailWidgets = (RelativeLayout) snapDetailLayout.findViewById(R.id.snap_detail_widgets);
		snapDetailIvFocus = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_focus);
		snapDetailIvLocate = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_locate);
		snapDetailIvCloud = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_cloud);
		snapDetailIvNav = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_nav);
		snapDetailIvArchive = (ImageView) snapDetailLayout.findViewById(R.id.snap_detail_iv_archive);
	
		
		bottomActionLayout = snapDetailLayout.findViewById(R.id.bottom_action_layout);
		delPhotoReal = snapDetailLayout.findViewById(R.id.del_photo_real);
		savePhotoReal = snapDetailLayout.findViewById(R.id.save_photo_real);
		backPhotoReal = snapDetailLayout.findViewById(R.id.back_photo_real);
		// 设置最大的偏移：屏幕高度的一半加上54dp
		int maxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.5)
				+ DensityUtil.dip2px(mContext, 54.0F);
		// Worked example: with a real height of 2000 px and density 3, 54 dp is 162 px, so the
		// offset is 1000 + 162 = 1162. The value is also stored in the field for moveToCenter,
		// zoomToCenter and later height changes.
		this.maxOffset = maxOffset;
		scrollLayout.setMaxOffset(maxOffset);
		// 设置打开退出状态的offset临界点
		int exitOffset = DensityUtil.dip2px(mContext, 104.0F);
		// 104 dp is 312 px at density 3. Both offsets are kept in fields so
		// onContentLayoutHeightChange and showLayoutFromStack can set them again.
		this.exitOffset = exitOffset;
		scrollLayout.setExitOffset(exitOffset);
		// 设置是否支持滑动退出
		scrollLayout.setIsSupportExit(true);
		// 设置是否支持水平滑动
		scrollLayout.setAllowHorizontalScroll(false);
		scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);

		// The listener is attached before the panel is opened. refreshWidgetLoc is also called
		// explicitly below with the current status, so the widgets are placed even if the listener
		// does not fire.
		scrollLayout.setToOpen();

		bottomSaveShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_save_share);
		bottomCancelShareBtn = (Button) snapDetailLayout.findViewById(R.id.bottom_cancel_share);
		bottomAction = (LinearLayout) snapDetailLayout.findViewById(R.id.bottom_action);
		audioRecordBt = (AudioRecordButton) snapDetailLayout.findViewById(R.id.audioRecord_bt);
		dikuaiImg = snapDetailLayout.findViewById(R.id.dikuai_img);
		snapToTask = snapDetailLayout.findViewById(R.id.snap_to_task);
		String roleids = (String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "");



		snapDetailIvCloud.setVisibility(View.VISIBLE);

		// Interception, enabled states and the panel's needIntercepted flag are reset on every
		// call, so a new session starts with the controls usable.
		frame.setIntercept(false);
		
		dikuaiImg.setEnabled(true);
		audioRecordBt.setEnabled(true);
		iv_upload.setEnabled(true);
		scrollLayout.needIntercepted = false;
		refreshWidgetLoc(scrollLayout.getCurrentStatus());
		bindClick();
		// Each call replaces the polygon layer on the map view. It needs m_proj to be set
		// beforehand.
		initLayer();
	}

	/**
	 * 跳转到指定地图
	 * @param oType 地图类型 1：百度地图，其他：高德地图
	 */
	private void intoGuideMap(int oType) {
		// 坐标转为百度坐标或高德坐标后跳转
		Intent intent = new Intent();
		// The destination is the record's own latitude and longitude when both are non-zero;
		// otherwise it is the first photo in medias. With no media at all the method returns
		// without navigating. If media exist but none is a photo, pnt stays 0,0 and still goes to
		// the conversion call.
		PubDef.GwPoint pnt = new PubDef.GwPoint();

		if (gallery == null) {
			return;
		}
		if(gallery.getLon() == 0|| gallery.getLat() == 0){ //没有设置照片位置 照片位置为0
			if(medias.size() == 0){
				return;
			}
			List<Media> _medias = new ArrayList<>();
			for (Media media : medias) {
				if(media.getType()==Media.TYPE_PHOTO){ //类型区分 录音还是拍照
					_medias.add(media);
				}
			}
			if(_medias.size() != 0){
				Media media = _medias.get(0);
				pnt.dLon = media.getLon();
				pnt.dLat = media.getLat();
			}

		}else{  //设置了照片位置
			pnt.dLat = gallery.getLat();
			pnt.dLon = gallery.getLon();
		}

		String uri = null;

		// The URI is built from pnt after the conversion call, so any change that call makes to
		// pnt is what the target app receives. Type 1 uses the first scheme; any other type uses
		// the route scheme with its fixed extra parameters. A failed conversion shows a toast,
		// saves an error log and returns.
		if(oType == 1){
			if (!mApp.getSurveyLogic().getBaiDu(pnt, error)) {//转坐标
				ToastUtil.showMsg(mContext, "导航失败" + error.toString());
				LogManager.saveErrLog(mContext, "百度导航失败" + error.toString());
				return;
			}
			uri = "baidumap://map/navi?location=" + pnt.dLat
					+ "," + pnt.dLon;
		}else{
			if (!mApp.getSurveyLogic().getGaoDe(pnt, error)) {//转坐标
				ToastUtil.showMsg(mContext, "导航失败" + error.toString());
				LogManager.saveErrLog(mContext, "高德导航失败" + error.toString());
				return;
			}
			uri = "androidamap://route?sourceApplication=softname&dlat="
					+ pnt.dLat + "&dlon="
					+ pnt.dLon
					+ "&dname=目的地&dev=0&m=0&t=2&showType=1";
		}

		intent.setData(Uri.parse(uri));

		mContext.startActivity(intent);
	}

	/**
	 * @description 跳转地图
	 * @param oType 地图类型 1：百度，其他：高德
	 */
	private void intoGuideMap(int oType,PubDef.GwPoint pnt) {
		// Same URI building for a given point. It uses a local error buffer, so the shared field
		// is not written. navToGallery and the choice callback in showGuideDialog call it.
		StringBuffer error = new StringBuffer();
		String uri = null;
		Intent intent = new Intent();
		if(oType == 1){
			if (!mApp.getSurveyLogic().getBaiDu(pnt, error)) {//转坐标
				ToastUtil.showMsg(mContext, "导航失败" + error.toString());
				LogManager.saveErrLog(mContext, "百度导航失败" + error.toString());
				return;
			}
			uri = "baidumap://map/navi?location=" + pnt.dLat
					+ "," + pnt.dLon;
		}else{
			if (!mApp.getSurveyLogic().getGaoDe(pnt, error)) {//转坐标
				ToastUtil.showMsg(mContext, "导航失败" + error.toString());
				LogManager.saveErrLog(mContext, "高德导航失败" + error.toString());
				return;
			}
			uri = "androidamap://route?sourceApplication=softname&dlat="
					+ pnt.dLat + "&dlon="
					+ pnt.dLon
					+ "&dname=目的地&dev=0&m=0&t=2&showType=1";
		}
		intent.setData(Uri.parse(uri));
		mContext.startActivity(intent);
	}

	/**
	 * Re-applies the current status after the offsets are reset, so the panel moves to the
	 * position that matches the new limits. Statuses other than the three listed are left as they
	 * are.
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

	private boolean locate(boolean isShowLoc) {
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		// LocUtil.locate fills loctype. The method returns false only when it comes back 3; a 1
		// only warns, when asked to, and then continues.
		AtomicInteger loctype = new AtomicInteger(); // 1-未获取到最新位置，3-定位失败
		LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL, mApp.getGaodeLocation(), 60 * 1000L,
				mApp.getGaodedLocationTime(), 200, loctype);
		Log.i("setLocate", "locWarnType:" + loctype);
		// 定位失败
		if (loctype.get() == 3) {
			if (isShowLoc) {
				ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			}
			return false;
		} else if (loctype.get() == 1) {
			if (isShowLoc) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
		}

		// 取当前地图中心点
		MapPos pixel = ((MainActivity) mContext).getMapView().getFocusPos();
		// The point compared below is the map's current focus, read before any zoom, and not the
		// device position.
		GeoPoint geoP = PubDef.getGeoPointFromPosOnMap(m_proj, pixel);

		// The first locate zooms just as a locate away from the last stored point does.
		// 多次定位不在一个位置
		if (lastLoca == null
				|| Math.abs(lastLoca.getLongitudeE6() - geoP.getLongitudeE6()) > 10
				|| Math.abs(lastLoca.getLatitudeE6() - geoP.getLatitudeE6()) > 10) {
			// Example: lastLoca longitude 120000000 and focus 120000015 differ by 15 E6 units,
			// which is more than 10. The map therefore zooms to the device position at level 16,
			// and the focus is read again, so lastLoca stores where the map actually ended up.
			zoomToCenter(myLocationOverlay.getMyLocation(), 16);
			
			MapPos pixel2 = ((MainActivity) mContext).getMapView().getFocusPos();
			geoP = PubDef.getGeoPointFromPosOnMap(m_proj, pixel2);
		} else {// 什么也不干
			return true;
		}

		lastLoca = geoP;
		return true;
	}

	/**
	 * 调整偏移
	 *
	 * @param geoP
	 */
	private void moveToCenter(GeoPoint geoP) {
		// Centres the map on geoP, shifted in latitude so the point sits in the area above the
		// bottom panel instead of the middle of the whole screen. In GCJ-02 mode the point is
		// converted first, matching the coordinates the map draws in.
		if (mApp.is_gcj02) {
			geoP = GCJ02Util.gps84ToGcj02Geo(geoP);
		}

		// 获得在地图上显示的地理包围盒的左上角和右下角的屏幕坐标
		ScreenPos screenLT = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos screenRB = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext));
		MapPos left = ((MainActivity) mContext).getMapView().screenToMap(screenLT);
		MapPos right = ((MainActivity) mContext).getMapView().screenToMap(screenRB);
		GeoPoint leftG = PubDef.getGeoPointFromPosOnMap(m_proj, left);
		GeoPoint rightG = PubDef.getGeoPointFromPosOnMap(m_proj, right);

		// 按底部面板的高度调整中心点纬度
		ScreenPos screenCenter = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));
		MapPos mapCenter = ((MainActivity) mContext).getMapView().screenToMap(screenCenter);

		GeoPoint centerG = PubDef.getGeoPointFromPosOnMap(m_proj, mapCenter);

		int posL = geoP.getLongitudeE6();
		// Worked example: top latitude 30010000, bottom latitude 30000000 and panel-adjusted
		// latitude 30004000. Then (bottom - top) / 2 = -5000 and (adjusted - top) / 2 = -3000, so
		// the new centre is geoP - 5000 + 3000, that is 2000 E6 units south of geoP.
		int posI = (int) (geoP.getLatitudeE6() + (rightG.getLatitudeE6() - leftG.getLatitudeE6()) * 1.0f / 2
				- (centerG.getLatitudeE6() - leftG.getLatitudeE6()) * 1.0f / 2);

		GeoPoint newPoint = new GeoPoint(posI, posL);
		((MainActivity) mContext).getMapView().setFocusPos(PubDef.getPosOnMapFromGeoPoint(m_proj, newPoint), 0.5f);
	}

	/**
	 * 导航到目的地
	 * @return void
	 */
	private void navToGallery() {
		// 检验网络
		if (!mApp.isOnlineLogin()) { // 是否处于离线登录状态
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		// Navigation needs an online login and a working network; each missing condition gets its
		// own toast and stops here.
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}


		PubDef.GwPoint pnt = getGalleryCenter();

		// A zero in either coordinate means getGalleryCenter found neither shape points nor a
		// photo.
		if(pnt.dLat == 0 || pnt.dLon == 0){
			ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
			return;
		}


		// The two navigation apps are detected by package name. With both installed, the user
		// picks one in a dialog. With one installed, it is used directly, type 1 for the first
		// package and type 2 for the second. With neither, a toast is shown and an error log
		// saved.
		if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
			showGuideDialog(pnt);
		} else {
			if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
				intoGuideMap(1,pnt);
				return;
			}
			if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
				intoGuideMap(2,pnt);
				return;
			}
			ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
			LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
		}
	}

    /**
     * Builds a follow-up cloud query that copies the shape, area, centre and region from
     * originCloud and takes originCloud's id as its parent. On a sub thread it reads the temporal
     * analysis options, composes the analysis-type texts and submits the query. The result is
     * always handed to mHandler as a what-2 message carrying newCloud.
     */
    private void newAddAdvCloudInfo(final CloudService originCloud){

        final CloudService newCloud = new CloudService();

        // Only pads set a picture size (530 x 426). On other devices those fields keep the
        // CloudService defaults.
        if(PhoneUtil.isPad(mContext)){
            newCloud.picWidth = 530;
            newCloud.picHeight = 426;
        }

        newCloud.isCoorTrans = 1;
        newCloud.id = UUID.randomUUID().toString();
        newCloud.missionId = originCloud.missionId;
        newCloud.parentId = originCloud.id;

        newCloud.type = originCloud.type;
        newCloud.mj = originCloud.mj;
        newCloud.radius = originCloud.radius;
        newCloud.shape = originCloud.shape;

        newCloud.wkt = originCloud.wkt;
        newCloud.centerLat = originCloud.centerLat;
        newCloud.centerLon = originCloud.centerLon;
        newCloud.regionCode = originCloud.regionCode;
        newCloud.regionName = originCloud.regionName;

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {

                List<AnalyzeTypeTemporal> yingXiangFenXi = new ArrayList<>();
                List<AnalyzeTypeTemporal> diLeiFenXi = new ArrayList<>();
                List<AnalyzeTypeTemporal> jiBenNongTian = new ArrayList<>();
                List<AnalyzeTypeTemporal> guiHua = new ArrayList<>();

                SurveyLogic surveyLogic = mApp.getSurveyLogic();
                // The four temporal lookups are chained: each one runs only if the previous
                // succeeded. At the first failure m_bResult stays false, the rest are skipped, and
                // mHandler later skips storing the query.
                m_bResult = surveyLogic.getCloudAnalyzeTemporal("遥感影像分析", yingXiangFenXi, error);
                if (m_bResult) {
                    m_bResult = surveyLogic.getCloudAnalyzeTemporal("地类分析", diLeiFenXi, error);
                }

                if (m_bResult) {
                    m_bResult = surveyLogic.getCloudAnalyzeTemporal("基本农田分析", jiBenNongTian, error);
                }

                if (m_bResult) {
                    m_bResult = surveyLogic.getCloudAnalyzeTemporal("规划分析", guiHua, error);
                }

                if (m_bResult) {

                    StringBuilder yingXiangTypes = new StringBuilder();
                    StringBuilder diLeiTypes = new StringBuilder();
                    StringBuilder jiBenNongTianTypes = new StringBuilder();

                    // A fixed list of four analysis names joined by the separator character.
                    yingXiangTypes.append("审批备案分析")
                            .append("、")
                            .append("耕地等别分析")
                            .append("、")
                            .append("自然保护区分析")
                            .append("、")
                            .append("遥感影像分析");

                    // The estimate grows in three steps: getQueryTime(2) times 4 here, then
                    // getQueryTime(3) times the count of remote-sensing and ground-type options,
                    // then getQueryTime(4) once.
                    mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                    String zrbhq_yingxiang = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", yingXiangFenXi);
                    String dixing_yingxiang = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", diLeiFenXi);
                    String jiben_nongtian_yingxiang = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jiBenNongTian);
                    String guihua_yingxiang = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", guiHua);

                    // Non-empty temporal strings are joined in the order ground-type,
                    // remote-sensing, basic-farmland, planning, each followed by the separator.
                    // The trailing separator is removed below, so "a、b、" becomes "a、b", and an
                    // empty result stays empty.
                    if (!TextUtils.isEmpty(dixing_yingxiang)) {
                        diLeiTypes.append(dixing_yingxiang).append("、");
                    }

                    if (!TextUtils.isEmpty(zrbhq_yingxiang)) {
                        diLeiTypes.append(zrbhq_yingxiang).append("、");
                    }

                    if (!TextUtils.isEmpty(jiben_nongtian_yingxiang)) {
                        diLeiTypes.append(jiben_nongtian_yingxiang).append("、");
                    }

                    if (!TextUtils.isEmpty(guihua_yingxiang)) {
                        diLeiTypes.append(guihua_yingxiang).append("、");
                    }

                    if (diLeiTypes.length() > 0) {
                        diLeiTypes.deleteCharAt(diLeiTypes.length() - 1);
                    }

                    mNeedQueryTime += (yingXiangFenXi.size() + diLeiFenXi.size()) * CloudUtil.getQueryTime(3);

                    // Three fixed names joined with "|", the format this group uses in place of
                    // the separator character.
                    jiBenNongTianTypes.append(String.format(Locale.getDefault(), "%s|%s|%s"
                            , "基本农田保护"
                            , "基本农田分析", "地类分析"));
                    mNeedQueryTime += CloudUtil.getQueryTime(4);

                    newCloud.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, yingXiangTypes.toString(), diLeiTypes.toString(), jiBenNongTianTypes.toString());

                    StringBuilder sSelectedTypes = new StringBuilder();
                    newCloud.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, yingXiangTypes.toString(), diLeiTypes.toString(), jiBenNongTianTypes.toString(), sSelectedTypes);

                    newCloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    newCloud.mod = CloudMod.Gallery.getValue();

                    String json = CloudUtil.changeNotArrayDateToJson(newCloud);
                    // The flag argument is true here and false in sendCloudQuery. The region code,
                    // location name and returned id buffers are fresh and discarded.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(newCloud.id, newCloud.bh, json, newCloud.centerLon, newCloud.centerLat, newCloud.parentId, CloudMod.valueOf(newCloud.mod), true, new StringBuffer(), new StringBuffer(), error);
                }

                // Posted at the end of every run, including after a failed lookup, so the handler
                // always dismisses the progress dialog and shows the result dialog.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = newCloud;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The plot button is shown as selected exactly for gallery type 908, the type onClick refuses
     * to draw for.
     */
    private void refreshDikuaiView() {
        dikuaiImg.setSelected(gallery.getGalleryType()==908);
    }

    /**
     * Reloads the record after a sync. If the record no longer exists locally, it reports a
     * deletion on the web side, refreshes the list unless opened from a photo, and leaves the
     * screen. Otherwise it reloads the record fields and media from the database, resets the
     * fragments' change tracking, redraws the map and icons, and fits the map after a delay.
     */
    private void refreshGallery() {
        if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).isGalleryExistInDb(gallery.getId(), error)) {
            ToastUtil.showMsgInCenterLong(mContext, "随手拍已被web端删除！");
            if(!fromPhoto){
                refreshListDatas();
            }
            destroyLayout();
            super.backBtnClick();
            return;
        }
        // The lookup fills the existing gallery object, so the fragments that hold this object see
        // the reloaded values.
        if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).getGalleryByIDFromDb(gallery, error)) {
            ToastUtil.showMsgInCenterLong(mContext, error.toString());
            return;
        }
        GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);
        photoFragment.refreshData();
        photoFragment.resetChange();
        situationFragment.setOrginGallery(gallery);
        situationFragment.saveOk();
        plotAreaChange=false;
        showLayerData();
        resetCloudIcon();
        refreshNavIcon();
        refreshDikuaiView();
        // The fit runs 500 ms later on mHandler. It falls back to locate(false) when there is
        // neither shape nor photo to fit to.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (snapDetailIvLocate != null) {
                    if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
                        locate(false);
                    }
                }
            }
        }, 500);
        // Sets the same applied flag and drone state 2 with the current time that
        // afterUploadGallery sets after a submit.
        if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), true, error)) {
            ToastUtil.showMsgInCenterLong(mContext, error.toString());
        }
        if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime("", gallery.getId(), 2, System.currentTimeMillis(), error)) {
            ToastUtil.showMsgInCenterLong(mContext, error.toString());
        }
        if (!fromPhoto) {
            refreshListDatas();
        }
    }

    private void refreshListDatas() {
        if(gallery!=null){
            // Gallery type 908 refreshes the daily-task list. Other types refresh the snapshot
            // list, and only while that screen is in the stack.
            if(gallery.getGalleryType()==908){
                mUiMgr.getDailyTaskTbListMgr().refreshDatas();
            }else if(mUiMgr.getQuickSnapMgr().isLayoutInStack()){
                mUiMgr.getQuickSnapMgr().refrashDatas();
            }
        }
    }

    private void refreshWidgetLoc(ScrollLayout.Status currentStatus) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        // OPENED puts the widgets half the real height plus 4 dp above the bottom: 1000 + 12 =
        // 1012 px for a 2000 px screen at density 3. EXIT puts them 54 dp (162 px) above. CLOSED
        // keeps the previous margin, since the scroll listener hides the widgets in that state.
        switch (currentStatus) {
            case OPENED:
                layoutParams.bottomMargin = ((int) (DensityUtil.getRealHeight(mContext) * 0.5)) + DensityUtil.dip2px(mContext, 4.0F);
                break;
            case EXIT:
                layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 54.0F);
                break;
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(layoutParams);
    }

    /**
     * Accepts a record shared by share id. The record is fetched and its media downloaded on a sub
     * thread, then the record is saved locally on the UI thread as gallery type 907 and the chat
     * message is marked saved. The fetched record is a new local object, not the one being shown.
     */
    private void saveNewGallery(final String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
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
                final Gallery gallery = new Gallery();
                // Which accept call is used depends on the type of the chat the message belongs
                // to, looked up by mChatMsgId.
                int chatType = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                // chat type 2 is a workgroup chat
                if (chatType == 2) {
                    if (!mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(shareId, gallery, error)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, error.toString());
                            }
                        });
                        return;
                    }
                } else if (!mApp.getSurveyLogic().acceptSharedNewGallery(shareId, gallery, error)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    });
                    return;
                }
                // Without online media the record is saved straight away and stamped with the last
                // modify time it came with.
                if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            gallery.setGalleryType(907);
                            if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error)) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + error);
                                return;
                            }
                            if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                                Log.e("haha", "run: " + error);
                            }
                            ToastUtil.showMsg(mContext, "保存成功");
                            afterSaveGallery(mChatMsgId, gallery.getId());
                        }
                    });
                } else {
                    // Each media with a URL is downloaded into GALLERY_DIR_PATH/media/<record id>.
                    // The file name is the last URL segment plus a suffix for its type unless it
                    // already ends with it: ".../ab12" as a photo gives "ab12.jpg", while
                    // ".../v.mp4" as a video stays "v.mp4". A failed download is skipped, which
                    // leaves that media without a local path, but it is still saved below.
                    for (Media media : gallery.getOnlineMediaList()) {
                        if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
                            String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                            String suffix;
                            switch (media.getType()) {
                                case Media.TYPE_VIDEO:
                                    suffix = ".mp4";
                                    break;
                                case Media.TYPE_AUDIO:
                                    suffix = ".mp3";
                                    break;
                                default:
                                    suffix = ".jpg";
                                    break;
                            }
                            if (!fileName.endsWith(suffix)) {
                                fileName += suffix;
                            }
                            String savePath = SurveyApp.GALLERY_DIR_PATH +
                                    File.separator +
                                    "media" +
                                    File.separator +
                                    gallery.getId();
                            if (!mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, savePath, error)) {
                                continue;
                            }
                            media.setLocalPath(savePath + File.separator + fileName);
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            gallery.setGalleryType(907);
                            if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error)) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + error);
                                return;
                            }
                            // A failed media save does not stop the loop. The toast then reports a
                            // partial save together with the shared error text.
                            boolean allSuccess = true;
                            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                                for (Media media : gallery.getOnlineMediaList()) {
                                    if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, true, error)) {
                                        allSuccess = false;
                                    }
                                }
                            }
                            ToastUtil.showMsg(mContext, allSuccess ? "保存成功" : ("随手拍部分保存成功：" + error));
                            afterSaveGallery(mChatMsgId, gallery.getId());
                        }
                    });
                }
            }
        });
    }

    /*** 获取并保存分享的随手拍 ***/
    private void saveShareGallery(final String galleryId) {
        // Older accept path keyed by the record id. It has the same fetch, download and save steps
        // as saveNewGallery, but builds one Runnable for either case and posts it to the UI
        // thread. Downloads go into a folder named after the passed galleryId.
        if (TextUtils.isEmpty(galleryId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final Gallery gallery = new Gallery();
                if (!mApp.getSurveyLogic().acceptSharedGallery(galleryId, gallery, error)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "获取随手拍失败：" + String.valueOf(error));
                        }
                    });
                    return;
                }
                Runnable myRunnable = null;
                if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
                    myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            gallery.setGalleryType(907);
                            boolean saveGallery = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error);
                            if (!saveGallery) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + String.valueOf(error));
                                return;
                            }
                            boolean isUpdateLastTime = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);
                            if (!isUpdateLastTime) {
                                Log.e("haha", "run: " + String.valueOf(error));
                            }
                            ToastUtil.showMsg(mContext, "保存成功");
                            afterSaveGallery(mChatMsgId, gallery.getId());
                        }
                    };
                } else {
                    for (Media media : gallery.getOnlineMediaList()) {
                        if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                            continue;
                        }
                        String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                        String temp = ".jpg";
                        switch (media.getType()) {
                            case Media.TYPE_VIDEO:
                                temp = ".mp4";
                                break;
                            case Media.TYPE_AUDIO:
                                temp = ".mp3";
                                break;
                            default:
                                break;
                        }
                        if (!fileName.endsWith(temp)) {
                            fileName = fileName + temp;
                        }
                        // Save location for this media: the folder under GALLERY_DIR_PATH named
                        // after the passed galleryId.
                        String localPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + galleryId;
                        //下载多媒体
                        if (!mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, localPath, error)) {
                            continue;
                        }
                        media.setLocalPath(localPath + File.separator + fileName);
                    }
                    //这里判断随手拍是否保存成功，成功则保存多媒体
                    myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            gallery.setGalleryType(907);
                            boolean saveGallery = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error);
                            if (!saveGallery) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + String.valueOf(error));
                                return;
                            }
                            boolean isMediaSaveSuccess = true;
                            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                                for (Media media : gallery.getOnlineMediaList()) {
                                    boolean isSave = GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, true, error);
                                    if (!isSave) {
                                        isMediaSaveSuccess = false;
                                    }
                                }
                            }
                            ToastUtil.showMsg(mContext, isMediaSaveSuccess ? "保存成功" : ("随手拍部分保存成功：" + String.valueOf(error)));
                            afterSaveGallery(mChatMsgId, gallery.getId());
                        }
                    };
                }
                ThreadUtil.runOnUiThread(myRunnable);
            }
        });
    }

    /**
     * 发送云查询
     */
    private void sendCloudQuery(Gallery gallery) {
        // Submits one cloud query for the record's drawn shape. It needs an online login, a
        // network and a shape that parses as WKT. The query gets the vertex-mean centre, the
        // chosen analysis types and the area. On success it is stored, linked to the record as its
        // cloud id, and followed by newAddAdvCloudInfo.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        /** 拼接数据 **/
        WKTReader wktR = new WKTReader();
        Geometry geom = null;
        WKBWriter wkbw = new WKBWriter();
        byte[] wkb = null;
        // The shape is parsed from WKT and also encoded as WKB for the query's shape field. A
        // parse error shows a toast and stops.
        try {
            geom = wktR.read(gallery.getShape());
            wkb = wkbw.write(geom);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geom == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        CloudService bulletinCloud = new CloudService();
        bulletinCloud.missionId = gallery.getId();
        bulletinCloud.id = UUID.randomUUID().toString();
        //根据图形获取图斑中心点
        ArrayList<GeoPoint> polygonPointArray = MapUtil.getGeoPointList(geom);
        // The centre is a plain vertex mean, using integer division of the E6 sums before scaling.
        // Two points with latitudes 30000000 and 30000001 sum to 60000001, divide to 30000000 and
        // give 30.0.
        if (polygonPointArray != null && polygonPointArray.size() != 0) {
            //这里求中心点的方式是直接求和平均
            long lonSum = 0;
            long latSum = 0;
            for (GeoPoint geoPoint : polygonPointArray) {
                latSum += geoPoint.mLat;
                lonSum += geoPoint.mLon;
            }
            bulletinCloud.centerLat = ((latSum / polygonPointArray.size()) / 1E6);
            bulletinCloud.centerLon = ((lonSum / polygonPointArray.size()) / 1E6);
        }
        //分析类型
        String analyzeTypeDisplay = mApp.getAnalyzeTypes();
        // When the app has no chosen analysis types, a fixed default list is used and stored back
        // into the app, so later queries start from it.
        if (TextUtils.isEmpty(analyzeTypeDisplay)) {
            analyzeTypeDisplay = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(analyzeTypeDisplay);
        }
        bulletinCloud.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypeDisplay);
        bulletinCloud.analyzeType_exchange = analyzeTypeDisplay;
        //请求时间
        long time = System.currentTimeMillis();
        bulletinCloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date(time));
        bulletinCloud.wkt = geom.toText();
        bulletinCloud.shape = wkb;
        bulletinCloud.type = 2;
        // The area divided by 666.66 is rounded half-up to two decimals. For example, 1000 gives
        // 1.500015, stored as 1.5.
        bulletinCloud.mj = new BigDecimal(MapUtil.getArea(gallery.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP).doubleValue();
        //获取云查询图斑范围
        ArrayList<GeoPoint> mPointList = MapUtil.getGeoPointList(gallery);
        GeoBound bound = new GeoBound(mPointList);
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(),
                bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(),
                bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));
        //进度框
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // The mode is set before the JSON is built, so the JSON carries the gallery mode that
        // CloudMod.valueOf reads back.
        bulletinCloud.mod = CloudMod.Gallery.getValue();
        final String finalJson = CloudUtil.changeNotArrayDateToJson(bulletinCloud);
        final CloudService cloudService = bulletinCloud;
        Observable.create(new ObservableOnSubscribe<CloudService>() {
            @Override
            public void subscribe(ObservableEmitter<CloudService> emitter) throws Exception {
                // The query's own id is also passed in the parent-id position, and the flag is
                // false.
                boolean isSucc = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, finalJson,
                        cloudService.centerLon, cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod),
                        false, new StringBuffer(), new StringBuffer(), error);
                if (!isSucc) {
                    emitter.onError(new Throwable(error.toString()));
                } else {
                    emitter.onNext(cloudService);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<CloudService>() {

            @Override
            public void accept(final CloudService cloudService) throws Exception {
                mProgressDialog.dismiss();
                SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                // 定时3秒
                Observable.timer(3000, TimeUnit.MILLISECONDS)
                        // 返回主线程处理
                        .observeOn(AndroidSchedulers.mainThread())
                        // 订阅 事件监听
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                //这里3秒后隐藏对话框
                                successDialog.dismiss();
                            }
                        });
                // The stored query gets state 0. Gallery type 908 also gets task state 1. The
                // cloud icon switches to the in-progress picture, and the applied flag is cleared,
                // since the record has changed.
                cloudService.state = 0;
                boolean isSaveSuc = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error);
                if (!isSaveSuc) {
                    ToastUtil.showMsg(mContext, "将云查询记录写入数据库失败：" + String.valueOf(error));
                }
                gallery.setCloudId(cloudService.id);
                if (gallery.getGalleryType() == 908) {
                    gallery.setTaskState(1);
                }
                isSaveSuc = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error);
                if (!isSaveSuc) {
                    Log.e("haha", "accept: " + String.valueOf(error));
                }
                if(snapDetailIvCloud!=null){
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                //这里需要刷新一下列表
                boolean isUpdateSucc = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error);
                if (!isUpdateSucc) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    refreshListDatas();
                }
                // The last modify time is the same millisecond value used for requestTime above.
                gallery.setLastModifyTime(String.valueOf(time));
                isSaveSuc = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);
                if (!isSaveSuc) {
                    Log.e("haha", "accept: " + String.valueOf(error));
                }

                newAddAdvCloudInfo(cloudService);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "云查询请求失败：" + throwable.getMessage());
            }
        });
    }

	private void sendNewCloudQuery(Gallery gallery){
		if (!mApp.isOnlineLogin()){
			ToastUtil.showMsg(mContext,"\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
			return;
		}

		// One CloudService per configured cloud node. All of them get the same requestId below,
		// and onClick and resetCloudIcon later read them back as one group through
		// getRootCloudQueryFromDbByRequestId.
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

		if(CollectionUtil.isEmpty(cloudServices)){
			ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
			return;
		}
		String strShape = gallery.getShape();


		WKTReader wktReader = new WKTReader();
		Geometry geometry = null;
		WKBWriter writer = new WKBWriter();
		byte[] bytesShape = null;
		try {
			geometry = wktReader.read(strShape);
			bytesShape = writer.write(geometry);
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext,"\u83b7\u53d6\u591a\u8fb9\u5f62\u4fe1\u606f\u5931\u8d25\uff1a"+e.getMessage());
			return;
		}
		if(geometry == null){
			ToastUtil.showMsg(mContext,"\u83b7\u53d6\u591a\u8fb9\u5f62\u5931\u8d25");
			return;
		}


		double xc=0;//多边形顶点平均纬度
		double yc=0;//多边形顶点平均经度
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
		if(geoPoints!=null&&geoPoints.size()!=0){
			long xsum =0,ysum =0;
			for(GeoPoint geoPoint:geoPoints){

				xsum=xsum+(long)geoPoint.mLat;
				ysum=ysum+(long)geoPoint.mLon;
			}
			xc= (xsum/geoPoints.size())/1e6;
			yc=(ysum/geoPoints.size())/1e6;
		}
		double dblArea = MapUtil.getArea(strShape);

		// Area in the same units as in sendCloudQuery, rounded half-up to two decimals.
		BigDecimal bg = new BigDecimal(dblArea / 666.66);
		BigDecimal mj = bg.setScale(2, BigDecimal.ROUND_HALF_UP);//mj为面积（亩）
		String requestId = UUID.randomUUID().toString();
		String strRequestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

		for(CloudService service:cloudServices){
			service.id = UUID.randomUUID().toString();
			service.requestId = requestId;
			service.bh = "";

			if(PhoneUtil.isPad(mContext)) {
				service.picWidth = 530;
				service.picHeight = 426;
			}
			service.type = 2; //多边形
			service.isCoorTrans = 0;
			service.wkt = geometry.toText();

			service.shape = bytesShape;

			service.mj = mj.doubleValue();
			// The radius is the square root of the rounded area over pi. For example, mj 3.14
			// gives about 1.0, and mj 12.57 gives about 2.0.
			service.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
			service.centerLat = xc; //默认使用中心点作为锚点
			service.centerLon = yc;
			service.requestTime = strRequestTime;
			service.mod = CloudMod.Gallery.getValue();
			service.typeMark = 0;
		}
		// The requestId is stored on the record before the request, but the record is written to
		// the database only in the success consumer.
		gallery.setRequestId(requestId);
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("\u8bf7\u7a0d\u540e...");
		mProgressDialog.show();
		//提交云查询请求
		Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
			@Override
			public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
				// A failure has already been reported through onError inside the loop, so the list
				// is not emitted afterwards.
				boolean allSucceeded = true;
				for (CloudService cloud:cloudServices){
					// Services whose nodeId equals this fixed identifier are not sent to the
					// server. They are stored directly with state -1.
					if("dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloud.nodeId)){
						cloud.state=-1;
						CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud,strErr);
					}else{
						//调用接口申请云查询
						String str = CloudUtil.changeNotArrayDateToJson(cloud);
						// Each other service is submitted in turn. On success it gets the region
						// code, county name and location name, any row stored under its local id
						// is deleted, and it takes the id the server returned. On failure the
						// error is emitted and the loop stops, leaving the later services unsent.
						m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId, cloud.requestId,cloud.tag,cloud.typeMark,
								cloud.bh, str, cloud.centerLon, cloud.centerLat, CloudMod.valueOf(cloud.mod),
								strCloudAreaCode,strLocationName, returnId,strErr);
						if(m_bResult){
							PubDef.CountyInfo info = new PubDef.CountyInfo();
							if(UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),info,strErr)){
								cloud.regionName = info.name;
							}
							cloud.regionCode = strCloudAreaCode.toString();
							cloud.locationName = strLocationName.toString();

							if(CloudDbManager.getInstance(mContext).isExistCloudId(cloud.id,strErr)){
								CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloud.id,strErr);
							}
							//获取返回的TaskID
							cloud.id = returnId.toString();
						}else{
							e.onError(new Throwable("\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a"+strErr));
							allSucceeded = false;
							break;
						}
					}
				}
				// The list is emitted only if every service was handled without failure.
				// A failure has already been signalled inside the loop.
				if(allSucceeded){
					e.onNext(cloudServices);
					e.onComplete();
				}
			}
		}).compose(RxJavaUtil.<List<CloudService>>transformerToMain())
				.subscribe(new Consumer<List<CloudService>>() {
					@Override
					public void accept(List<CloudService> cloudServices) throws Exception {
						// Only the services that were sent are stored here, with state 0; the
						// fixed-node ones were already stored by the worker.
						for (CloudService cloud:cloudServices){
							if("dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloud.nodeId)){
								continue;
							}
							cloud.state=0;
							CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud,strErr);
						}
						mProgressDialog.dismiss();

						final SuccessDialog dialog = new SuccessDialog(mContext);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						Observable.timer(3000, TimeUnit.MILLISECONDS)
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Consumer<Long>() {
									@Override
									public void accept(Long aLong) throws Exception {
										dialog.dismiss();
									}
								});
						boolean result =  GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery,true, error);
						if(!result){
							Log.e("haha", "accept: "+error);
						}
						if(null!=snapDetailIvCloud){
							snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
						}
						boolean updateresult =  GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(),false,error);
						if(updateresult){
							refreshListDatas();
						}else {
							Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
						}
						gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));//更新案卷修改时间
						boolean updateLastModifyTimeresult =   GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(),gallery.getLastModifyTime(),error);
						if(!updateLastModifyTimeresult){
							Log.e("haha", "accept: "+error);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						mProgressDialog.dismiss();
						// Error text containing one specific phrase gets a centred long message;
						// any other failure shows the general failure text followed by the error.
						if(throwable.getMessage().contains("\u4e91\u67e5\u8be2\u6743\u9650\u8303\u56f4")){
							ToastUtil.showMsgInCenterLongLager(mContext,"\u8bf7\u5728\u60a8\u6240\u5728\u7684\u8f96\u533a\u6743\u9650\u8303\u56f4\u5185\u64cd\u4f5c",Gravity.CENTER);
						}else{
							ToastUtil.showMsgLongTime(mContext,"\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a"+throwable.getMessage());
						}
					}
				});
	}

	/**
	 * Yes/no dialog with the given message. setWH is called after show, with 0.85 and 0.22.
	 */
	private void showComfrimDlg(String msg, LogoffDialog.OnDialogListener dlgListener) {
		//提示框
		LogoffDialog mDialog = new LogoffDialog(mContext, null, msg, 2);

		mDialog.setOnDialogListener(dlgListener);
		mDialog.setOperateStr("\u5426","\u662f");
		mDialog.show();
		mDialog.setWH(0.85,0.22);
	}

	//显示案卷面要素
	private void showGalleryShapeLayer(){;
		//显示图斑
		String shape = null;
		// Chooses the shape text to draw. In GCJ-02 mode it prefers shapeG, which is drawn as it
		// is (isShapeG 1), and otherwise falls back to shape. Outside that mode only shape is
		// used. The polygons are added to m_vdsPolygon without clearing it first.
		int isShapeG = 0;
		if(mApp.is_gcj02) {
			if (!TextUtils.isEmpty(gallery.getShapeG())) {
				shape = gallery.getShapeG();
				isShapeG = 1;
			} else if (!TextUtils.isEmpty(gallery.getShape())) {
				shape = gallery.getShape();
			}
		}else{
			if (!TextUtils.isEmpty(gallery.getShape())) {
				shape = gallery.getShape();
			}
		}



		if(!TextUtils.isEmpty(shape)) {
			WKTReader wktReader = new WKTReader();
			Geometry geom = null;
			try {
				geom = wktReader.read(shape);
			}catch (Exception e) {
				ToastUtil.showMsg(mContext, "\u52a0\u8f7d\u591a\u8fb9\u5f62\u5931\u8d25\uff01" + e.toString());
				return;
			}
			List<Polygon> polygonList = null;
			// Only a shape given in WGS84 is converted while drawing in GCJ-02 mode; shapeG is
			// already in the map's coordinates.
			if(mApp.is_gcj02 && isShapeG == 0){
				polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFF7CFC00);
			}else{
				polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFF7CFC00);
			}


			if (polygonList != null && polygonList.size() > 0) {
				for (Polygon polygon : polygonList) {
					m_vdsPolygon.add(polygon);
				}
			}
		}
	}

	/**
	 * Alternative drawing path that decodes the shape through WKB and draws it without GCJ-02
	 * handling, using a different outline colour from showGalleryShapeLayer.
	 */
	private void showGalleryShapeLayerBeifen(){;
		//显示图斑
		if (gallery.getShape() != null && !gallery.getShape().equals("")) {
			byte[] shape = GeometryUtil.getWkbFromWkt(gallery.getShape());
			WKBReader wkbReader = new WKBReader();
			Geometry geom = null;
			try {
				geom = wkbReader.read(shape);
			}catch (Exception e) {
				ToastUtil.showMsg(mContext, "\u52a0\u8f7d\u591a\u8fb9\u5f62\u5931\u8d25\uff01" + e.toString());
				return;
			}
			List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFFFF0000);
			if (polygonList != null && polygonList.size() > 0) {
				for (Polygon polygon : polygonList) {
					m_vdsPolygon.add(polygon);
				}
			}
		}
	}

	//选择导航地图
	private void showGuideDialog(final PubDef.GwPoint center){
		// Lets the user pick a navigation app for the given point. The dialog's width is set to
		// 85% of the display width after it is shown.
		GuideDialog guideDialog = new GuideDialog(mContext);
		guideDialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
			@Override
			public void choiceMap(int type) {
				intoGuideMap(type, center);
			}
		});
		guideDialog.show();
		WindowManager.LayoutParams params = guideDialog.getWindow().getAttributes();
		params.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
		guideDialog.getWindow().setAttributes(params);
	}

	private void showLayerData(){
		// Only the marker index is cleared here, not m_vdsPolygon. After that the shape is drawn,
		// followed by markers for photo, video, 2D-flight and plane-video media; audio media get
		// no marker.
		arrowMarkers.clear();
		if(gallery != null){
			showGalleryShapeLayer();
			//多媒体(控制点)
			for (Media media : medias) {
				//情况照片和实况照片
				if ((media.getType() == Media.TYPE_PHOTO)
						|| (media.getType() == Media.TYPE_VIDEO)
						|| (media.getType() == Media.TYPE_2DFLY)
						|| (media.getType() == Media.TYPE_PLANE_VEDIO)){
					showMediaLayer(media);
				}
			}
		}
	}

	private void showPhotoFG(boolean isShowFG){
		// true uses commitAllowingStateLoss, as showLayout() does at start-up; false uses commit,
		// as the tab click does. Both hide the other two fragments and show the photo fragment.
		if (isShowFG){

			supportFragmentManager.beginTransaction()
					.hide(jbxxFragment)//隐藏基本信息界面
					.hide(situationFragment)//隐藏外业情况界面
					.show(photoFragment)//显示下载照片界面
					.commitAllowingStateLoss();

		}else {
			supportFragmentManager.beginTransaction()
					.hide(jbxxFragment)//隐藏基本信息界面
					.hide(situationFragment)//隐藏外业情况界面
					.show(photoFragment)
					.commit();
		}

		photoSnapDetail.setSelected(true);
		wySnapDetail.setSelected(false);
		wyJbxxDetail.setSelected(false);
		isShowSituatFG=false;
		isShowJbxxFG=false;

		// The buttons change only while the panel is not in EXIT; in EXIT the scroll listener
		// decides at the next settle. With the photo fragment, the edit bar and the plot button
		// are hidden in every mode. The cancel branch returns early, skipping the line that hides
		// the cancel button.
		if (scrollLayout!=null&&scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT){
			if (mIsOnlinePreview){//本班
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.VISIBLE);
			}else if (mCanCancel){
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.GONE);
				bottomCancelShareBtn.setVisibility(View.VISIBLE);
				return;
			}else {
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.GONE);
			}
			bottomCancelShareBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the situation fragment; isShowFG picks the commit style as in showPhotoFG. Only in
	 * normal edit mode is the audio/edit bar shown here. Preview shows the save-share button, and
	 * a cancellable share shows the cancel button.
	 */
	private void showSituationFG(boolean isShowFG){
		if (isShowFG){
			supportFragmentManager.beginTransaction()
					.hide(jbxxFragment)//隐藏基本信息界面
					.hide(photoFragment)//隐藏照片下载界面
					.show(situationFragment)//显示外业情况界面
					.commitAllowingStateLoss();
		}else {
			supportFragmentManager.beginTransaction()
					.hide(jbxxFragment)//隐藏基本信息界面
					.hide(photoFragment)//隐藏照片下载界面
					.show(situationFragment)//显示外业情况界面
					.commit();
		}

		photoSnapDetail.setSelected(false);
		wySnapDetail.setSelected(true);
		wyJbxxDetail.setSelected(false);

		if (scrollLayout!=null&&scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT){
			if (mIsOnlinePreview){
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.VISIBLE);
				bottomCancelShareBtn.setVisibility(View.GONE);
			}else if(mCanCancel){
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.GONE);
				bottomCancelShareBtn.setVisibility(View.VISIBLE);
			}else{
				bottomAction.setVisibility(View.VISIBLE);
				dikuaiImg.setVisibility(View.GONE);
				gallery.getGalleryType();
				bottomSaveShareBtn.setVisibility(View.GONE);
				bottomCancelShareBtn.setVisibility(View.GONE);
			}
		}
		isShowSituatFG=true;
		isShowJbxxFG=false;
	}

    private void showWyJbxxFG(boolean isInitJbxx) {
        // Here true means commit and false means commitAllowingStateLoss, the reverse of the other
        // two show methods; onClick passes false. In normal edit mode the plot button is shown and
        // the edit bar hidden.
        if (isInitJbxx) {
            supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).commit();
        } else {
            supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).commitAllowingStateLoss();
        }
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(true);
        isShowSituatFG = false;
        isShowJbxxFG = true;
        //底部按钮
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.VISIBLE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    private void snapToTask() {
        // Hides this screen without destroying it, so it stays in the stack, and opens the
        // add-to-task screen for the same record object.
        hiddenLayout();
        mUiMgr.getSnapToTaskMgr().showLayout(gallery);
    }

    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean operRecordNetBean, List<OperRecord> allOperRecords) throws Exception {
        // Applies one server operation record to the local database. It runs on the io thread
        // inside synIncrement2. A database failure throws, which ends the whole stream in its
        // error consumer. Every path that does not throw returns true.
        if (operRecordNetBean.getObjtype() == 1) {//图集
            switch (operRecordNetBean.getOpttype()) {
                case 3://删除
                    if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(operRecordNetBean.getObjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    return true;
                case 1://添加;
                    // After an added or modified record is written, its cloud results are fetched
                    // too. A request id with empty cloud and web ids fetches the whole request
                    // group. Otherwise the cloud and VIP ids are fetched, and the web id only when
                    // both of those are empty.
                    if (!GalleryDbManager.getInstance(mContext).insertGalleryToDbByOperRecord(operRecordNetBean, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }

                    Gallery gallery = operRecordNetBean.getGallery();
                    if (gallery != null) {
                        if (!TextUtils.isEmpty(gallery.getRequestId()) && TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getWebCloudId())) {
                            synGalleryCloudByRequestId(gallery.getRequestId(), gallery.getId());
                        } else {
                            synGalleryCloud(gallery.getCloudId(), gallery.getId());
                            synGalleryCloud(gallery.getVipCloudId(), gallery.getId());
                            if (TextUtils.isEmpty(gallery.getCloudId()) && TextUtils.isEmpty(gallery.getVipCloudId())) {
                                synGalleryCloud(gallery.getWebCloudId(), gallery.getId());
                            }
                        }
                    }
                    return true;
                case 2://修改
                    // With no local operation records at all, the server version simply overwrites
                    // the local record.
                    if (!CollectionUtil.isNotEmpty(allOperRecords)) {//没有本地操作操作记录，则更新最新图集
                        if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                        Gallery gallery2 = operRecordNetBean.getGallery();
                        if (gallery2 != null) {
                            if (!TextUtils.isEmpty(gallery2.getRequestId()) && TextUtils.isEmpty(gallery2.getCloudId()) && TextUtils.isEmpty(gallery2.getWebCloudId())) {
                                synGalleryCloudByRequestId(gallery2.getRequestId(), gallery2.getId());
                            } else {
                                synGalleryCloud(gallery2.getCloudId(), gallery2.getId());
                                synGalleryCloud(gallery2.getVipCloudId(), gallery2.getId());
                                if (TextUtils.isEmpty(gallery2.getCloudId()) && TextUtils.isEmpty(gallery2.getVipCloudId())) {
                                    synGalleryCloud(gallery2.getWebCloudId(), gallery2.getId());
                                }
                            }
                        }
                        return true;
                    }
                    // Conflict rules for a server modify: a local delete of the same record wins,
                    // and the server change is dropped. For a local modify, the newer time wins;
                    // local 1700 against server 1600 keeps the local copy, otherwise the server
                    // version is applied with the local record's id. Any other local operation on
                    // the record also drops the server change.
                    boolean hasOtherLocalRecord = false;
                    for (OperRecord record : allOperRecords) {
                        if (record.getObjType() == 1 && record.getObjId().equals(operRecordNetBean.getObjid())) {
                            //本地记录操作
                            if (record.getOperType() == 3) {//本地有删除该图集——不处理
                                return true;
                            } else if (record.getOperType() == 2) {//本地有更新该图集
                                if (StringUtil.getLong(record.getOperTime()) > StringUtil.getLong(operRecordNetBean.getOpttime())) {//本地较新——不处理
                                    return true;
                                } else {//更新本地
                                    if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, record.getId(), error)) {
                                        Log.e("haha", "synIncrement: " + error);
                                        throw new Exception(error.toString());
                                    }
                                    Gallery gallery3 = operRecordNetBean.getGallery();
                                    if (gallery3 != null) {
                                        if (!TextUtils.isEmpty(gallery3.getRequestId()) && TextUtils.isEmpty(gallery3.getCloudId()) && TextUtils.isEmpty(gallery3.getWebCloudId())) {
                                            synGalleryCloudByRequestId(gallery3.getRequestId(), gallery3.getId());
                                        } else {
                                            synGalleryCloud(gallery3.getCloudId(), gallery3.getId());
                                            synGalleryCloud(gallery3.getVipCloudId(), gallery3.getId());
                                            if (TextUtils.isEmpty(gallery3.getCloudId()) && TextUtils.isEmpty(gallery3.getVipCloudId())) {
                                                synGalleryCloud(gallery3.getWebCloudId(), gallery3.getId());
                                            }
                                        }
                                    }
                                    return true;
                                }
                            } else {
                                hasOtherLocalRecord = true;
                            }
                        }
                    }
                    //本地有该图集的其他操作记录——不处理
                    if (!hasOtherLocalRecord) {
                        // Reached when no local record refers to this record, or only records of
                        // other kinds do.
                        if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                        Gallery gallery4 = operRecordNetBean.getGallery();
                        if (gallery4 != null) {
                            if (!TextUtils.isEmpty(gallery4.getRequestId()) && TextUtils.isEmpty(gallery4.getCloudId()) && TextUtils.isEmpty(gallery4.getWebCloudId())) {
                                synGalleryCloudByRequestId(gallery4.getRequestId(), gallery4.getId());
                            } else {
                                synGalleryCloud(gallery4.getCloudId(), gallery4.getId());
                                synGalleryCloud(gallery4.getVipCloudId(), gallery4.getId());
                                if (TextUtils.isEmpty(gallery4.getCloudId()) && TextUtils.isEmpty(gallery4.getVipCloudId())) {
                                    synGalleryCloud(gallery4.getWebCloudId(), gallery4.getId());
                                }
                            }
                        }
                    }
                    return true;
            }
        } else if (operRecordNetBean.getObjtype() == 3) {//图片
            switch (operRecordNetBean.getOpttype()) {
                case 3://删除
                    // The parent object id is passed along with the media id, so the delete finds
                    // the media under its record.
                    if (!GalleryDbManager.getInstance(mContext).deleteMediaAndOperRecord(operRecordNetBean.getObjid(), operRecordNetBean.getParentobjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    return true;
                case 1://添加;
                    Media media = operRecordNetBean.getMedia();
                    if (media != null) {
                        //下载媒体文件
                        int snapWay = (Integer) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", Integer.valueOf(1));
                        // The SP_SNAP preference defaults to 1, and media files are downloaded
                        // only when it is 2. The name is <record id>_<now millis> plus a suffix:
                        // type 3 gives ".mp3", type 2 ".mp4", anything else ".jpg". A successful
                        // download sets the local path and marks the media applied. A failed one
                        // still saves the media row below without a local file.
                        if (snapWay == 2) {
                            if (!TextUtils.isEmpty(media.getServerpath())) {
                                String dir = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + media.getGalleryOrDailyTaskId();
                                int type = media.getType();
                                String suffix;
                                if (type == 3)
                                    suffix = ".mp3";
                                else if (type == 2)
                                    suffix = ".mp4";
                                else
                                    suffix = ".jpg";
                                String name = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                                if (mApp.getSurveyLogic().downloadFile(media.getServerpath(), name, dir, error)) {
                                    media.setLocalPath(dir + File.separator + name);
                                    media.setApplied(true);
                                }
                            }
                        }
                        if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, null, false, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                    }
                    return true;
            }
        }
        return true;
    }

    private void synIncrement2(String token) {
        List<OperRecord> allOperRecords = new ArrayList<>();
        // Pulls the server changes for this record since token (the last sync time) and applies
        // them in time order. When every change is counted, uploadSync sends the local changes.
        // Local operation records are read first, because the conflict rules in
        // synDownIncrementGallery compare against them.
        if (!GalleryDbManager.getInstance(mContext).getOperRecordsByGalleryIdFromDb(this.gallery.getId(), allOperRecords, error)) {
            synFailed("同步失败：" + error);
            return;
        }
        List<String> handledOperRecordIds = new ArrayList<>();
        // One-element arrays let the anonymous consumers below change these counters.
        int[] handledOperRecordNum = new int[]{0};
        int[] toBeHandleMediaNum = new int[]{0};

        Disposable subscribe = OkhttpUtils.getInstance()
                .getGallerySyncOne(mApp.getSurveyLogic().getUrlPrefix(), token, gallery.getId(), false)
                .map(new Function<String, OperRecordListNetBean>() {
                    @Override
                    public OperRecordListNetBean apply(String s) throws Exception {
                        Log.i("haha", "map: " + s);
                        return JSON.parseObject(s, OperRecordListNetBean.class);
                    }
                })
                .concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordListNetBean.OperRecordNetBean>>() {
                    @Override
                    public ObservableSource<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean operRecordListNetBean) throws Exception {
                        Log.i("haha", "concatMap: ");
                        // Sorting by operation time puts later changes last: times 300, 100, 200
                        // are applied as 100, 200, 300.
                        List<OperRecordListNetBean.OperRecordNetBean> nets = operRecordListNetBean.getData();
                        //按照操作时间从小到大排序，确保后操作的数据在后
                        Collections.sort(nets, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                long a = StringUtil.getLong(o1.getOpttime());
                                long b = StringUtil.getLong(o2.getOpttime());
                                if (a > b) return 1;
                                else if (a < b) return -1;
                                return 0;
                            }
                        });
                        // With no changes, one empty bean is still emitted. The subscriber then
                        // sets progress to 50, and since 0 handled equals 0 expected, it starts
                        // uploadSync.
                        toBeHandleMediaNum[0] = nets.size();
                        if (toBeHandleMediaNum[0] == 0)
                            return Observable.just(new OperRecordListNetBean.OperRecordNetBean());
                        else
                            return Observable.fromIterable(nets);
                    }
                })
                .doOnNext(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                        Log.i("haha", "doOnNext: " + operRecordNetBean.getId());
                        synDownIncrementGallery(operRecordNetBean, allOperRecords);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                        Log.i("haha", "subscribe accept: " + operRecordNetBean.getId());
                        if (toBeHandleMediaNum[0] == 0) {
                            uploadDialog.updateProgress(50, 100);
                        } else {
                            handledOperRecordNum[0]++;
                            // Progress moves from 10 to 50 across the server changes. For example,
                            // 2 of 4 gives (0.2 + 0.1) * 100 = 30.
                            uploadDialog.updateProgress((int) ((handledOperRecordNum[0] * 0.4F / toBeHandleMediaNum[0] + 0.1F) * 100.0F), 100);
                            // Ids of the handled server records are collected for
                            // afterHandleLocalRecords; an empty id is skipped.
                            if (!TextUtils.isEmpty(StringUtil.getString(operRecordNetBean.getId(), "")))
                                handledOperRecordIds.add(StringUtil.getString(operRecordNetBean.getId(), ""));
                        }
                        if (handledOperRecordNum[0] == toBeHandleMediaNum[0]) {
                            //全部处理完后上传同步
                            uploadSync(handledOperRecordIds);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "subscribe accept: " + throwable.getMessage());
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
        // Cancelling disposes both the fetch stream and the final upload, closes the dialog, and
        // reloads the record from the database through refreshGallery.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscribe != null && !subscribe.isDisposed()) {
                    subscribe.dispose();
                }
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if (uploadDialog != null)
                    uploadDialog.dismiss();
                refreshGallery();
            }
        });
    }

    private void synFailed(CharSequence error) {
        if (uploadDialog != null)
            uploadDialog.dismiss();
        // Shared failure exit for sync and submit: it closes the progress dialog, when there is
        // one, and shows the message as a short toast.
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 从网络服务下载同步
     *
     * @param cloudId
     * @param missionId 任务id
     * @throws Exception
     */
    private void synGalleryCloud(String cloudId, String missionId) throws Exception {
        // Fetches one cloud result from the server and imports it, unless the id is empty or
        // already stored locally. The result is stored with type 2, state 0 and the given mission
        // id, then its database file is downloaded and imported. A failed store throws; download
        // and import problems are only logged.
        if (!TextUtils.isEmpty(cloudId)) {
            //判断本地是否有该云查询数据，有则不处理
            if (!CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error)) {
                CloudService cloudResult = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
                if (cloudResult != null) {
                    //更新到数据库
                    cloudResult.type = 2;
                    cloudResult.state = 0;
                    cloudResult.missionId = missionId;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudResult, error)) {
                        Log.e("haha", "synGalleryCloud: " + error);
                        throw new Exception("云查询写入失败：" + error);
                    }
                    //下载
                    if (!TextUtils.isEmpty(cloudResult.url) && !"null".equals(cloudResult.url)
                            || !TextUtils.isEmpty(cloudResult.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudResult.requestId, cloudResult.tag, strErr))) {
                        // Reached when url is set and not the text "null", or, failing that, when
                        // getCloudServiceDbUrl returns a non-empty url. The assignment inside the
                        // condition stores that url in cloudResult.url.
                        if (!mApp.getSurveyLogic().downloadCloudResult(cloudResult.id, cloudResult.url, error)) {
                            Log.e("haha", "synGalleryCloud: " + error);
                        } else {
                            //判断文件是否存在
                            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db")) {//下载失败
                                Log.e("haha", "synGalleryCloud: " + "数据下载失败" + error);
                                return;
                            }
                            // A zero-byte download sets the stored query to state 3 and skips the
                            // import.
                            try {
                                Long fileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db");
                                if (fileSize == 0) {
                                    cloudResult.state = 3;
                                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudResult, error)) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    return;
                                }
                            } catch (IOException e) {
                                Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                                return;
                            }

                            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db", error)) {
                                Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + error);
                            }
                        }
                    }
                } else {
                    // A null result throws only when error text has been collected. A null result
                    // with an empty buffer is skipped without error.
                    if (error.length() > 0)
                        throw new Exception("获取云查询信息失败：" + error);
                }
            }
        }
    }

    /**
     * 从网络服务下载同步
     *
     * @param requestId
     * @param missionId 任务id
     * @throws Exception
     */
    private void synGalleryCloudByRequestId(String requestId, String missionId) throws Exception {
        // Looks up every cloud service of the request group on the server and syncs each one into
        // this mission. An empty id, a failed lookup or an empty list returns without doing
        // anything.
        if (TextUtils.isEmpty(requestId)) return;
        List<CloudService> list = new ArrayList<>();
        if (!mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, list, error)) {
            return;
        }
        if (CollectionUtil.isEmpty(list))
            return;
        for (CloudService cloudService : list) {
            synGalleryCloud(cloudService.id, missionId);
        }
    }

    //图集基本信息同步
    private Observable synServiceBasic() {
        // Returns null when offline, or when there is nothing to push (the record's drawing flag
        // is set, or the situation fragment reports no change). Otherwise it copies the fragment's
        // data into the record, shows mProgress and returns the basic-information update call. The
        // caller subscribes to it and dismisses the dialog.
        if (!mApp.isOnlineLogin()) {//离线不做网络请求
            return null;
        }

        if (!gallery.isDrawShape() && situationFragment.checkChange()) {
            situationFragment.save(gallery);
            if (mProgress == null) mProgress = new ProgressDialog(mContext);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setTitle("请稍后...");
            mProgress.show();

            //网络同步
            return OkhttpUtils.getInstance().updateGalleryBasic(mApp.getSurveyLogic().getUrlPrefix(), gallery.getId(), gallery.getGalleryName(), gallery.getType(), gallery.getDesc())
                    .compose(RxJavaUtil.transformerToMain());
        }
        return null;
    }

    /**
     * Two-way sync for this record. First, pending edits are written locally, as in backBtnClick.
     * Then, with a login and a network, the progress dialog opens and synIncrement2 starts with
     * the stored last sync time.
     */
    private void sync() {

        if (isNeedSave) {
            // A record that has never been saved and has no changes is refused in the else branch
            // below, because it does not exist on the server to sync with.
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                situationFragment.save(gallery);
                boolean res;
                if (GalleryDbManager.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    // An existing record is rewritten only for non-audio changes or a new shape.
                    // The recorder callback already stored new audio in the database.
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        int executeOk = 1;
                        // For gallery type 908 the task state is set to 1 and the second argument
                        // becomes false; every other type passes true.
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(executeOk);
                            executeOk = 0;
                        }
                        res = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(
                                gallery, executeOk == 1, error);
                    } else {
                        res = true;
                    }
                } else {
                    int executeOk = 1;
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(executeOk);
                        executeOk = 0;
                    }
                    res = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(
                            gallery, executeOk == 1, error);
                }
                if (!res) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    res = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                            gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                    if (!res) {
                        Log.e("haha", "backBtnClick: " + error);
                    }
                }
                // The fragments take the saved state as their new baseline even when the save
                // failed, and the applied flag is cleared.
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                //更改相册关联操作状态，是否已提交
                res = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(),
                        false, error);
                if (!res) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                if (!GalleryDbManager.getInstance(mContext.getApplicationContext())
                        .isGalleryExistInDb(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增随手拍请修改信息后同步");
                    return;
                }
            }
        }


        // The online checks come after the local save, so edits are kept even when the sync cannot
        // start.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        if (uploadDialog == null) {
            uploadDialog = new UploadDialog(mContext);
        }
        uploadDialog.isShowSize(false);
        uploadDialog.isShowUpload(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setProgressMax(1000);
        uploadDialog.setProgressDf(new DecimalFormat("#0.0"));
        uploadDialog.show();
        uploadDialog.setUploadDesc("数据同步中...");
        uploadDialog.updateProgress(0, 100);

        // The stored last sync time is the token for the incremental fetch; without it the sync
        // fails before any request.
        StringBuffer lastSynTime = new StringBuffer();
        if (GalleryDbManager.getInstance(mContext).getLastSynTimeByGalleryIdFromDb(lastSynTime,
                gallery.getId(), error)) {
            synIncrement2(lastSynTime.toString());
        } else {
            Log.e("haha", "sync: " + error);
            synFailed("同步失败：" + error);
        }
    }

    private void upload() {
        // Submit path. Pending edits are saved with the same rules as in sync, the online checks
        // are repeated, a cancellable progress dialog opens, and uploadMediaList starts the chain
        // that ends in uploadGallery.
        if (isNeedSave)
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                situationFragment.save(gallery);
                boolean res;
                if (GalleryDbManager.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        int executeOk = 1;
                        if (gallery.getGalleryType() == 908) {
                            gallery.setTaskState(executeOk);
                            executeOk = 0;
                        }
                        res = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(
                                gallery, executeOk == 1, error);
                    } else {
                        res = true;
                    }
                } else {
                    int executeOk = 1;
                    if (gallery.getGalleryType() == 908) {
                        gallery.setTaskState(executeOk);
                        executeOk = 0;
                    }
                    res = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(
                            gallery, executeOk == 1, error);
                }
                if (!res) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    res = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                            gallery.getId(), String.valueOf(System.currentTimeMillis()), error);
                    if (!res) {
                        Log.e("haha", "backBtnClick: " + error);
                    }
                }
                situationFragment.setOrginGallery(gallery);
                photoFragment.resetChange();
                situationFragment.saveOk();
                //更改相册关联操作状态，是否已提交
                res = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(),
                        false, error);
                if (!res) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                if (!GalleryDbManager.getInstance(mContext.getApplicationContext())
                        .isGalleryExistInDb(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增随手拍请修改信息后提交");
                    return;
                }
            }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (uploadDialog == null) {
            uploadDialog = new UploadDialog(mContext);
        }
        uploadDialog.isShowSize(false);
        uploadDialog.isShowUpload(true);
        uploadDialog.setCancelable(false);
        uploadDialog.setCanceledOnTouchOutside(false);
        uploadDialog.setProgressMax(1000);
        uploadDialog.setProgressDf(new DecimalFormat("#0.0"));
        uploadDialog.show();
        uploadDialog.setUploadDesc("正在提交...");
        uploadDialog.updateProgress(0,100);
        // Cancel disposes whichever of the media and record uploads is still running and closes
        // the dialog. Media uploaded before cancelling stay marked as applied.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaUploadDisposable != null && !mediaUploadDisposable.isDisposed()) {
                    mediaUploadDisposable.dispose();
                }
                if (galleryUploadDisposable != null && !galleryUploadDisposable.isDisposed()) {
                    galleryUploadDisposable.dispose();
                }
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            }
        });
        uploadMediaList();
    }

    private void uploadConfirm() {
        // Asks for confirmation before submitting; upload runs only on confirm.
        showComfrimDlg("是否立即提交？", new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                dialog.dismiss();
                upload();
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
    }

    private void uploadGallery() {
        List<Gallery> galleryList = new ArrayList<>();
        galleryList.add(gallery);

        //开始导入
        boolean res = UptmpDbManager.getInstance(mContext)
                .importGalleryListToUptmpDb(strErr, null, galleryList, null);

        // UptmpDbManager writes the record into Gallery_UPTMP.db, and that file is the upload
        // body. A failed write or a missing file ends in synFailed without a request.
        if (res) {
            File file = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator +
                    "Gallery_UPTMP.db");
            if (file.exists()) {
                galleryUploadDisposable = OkhttpUtils.getInstance()
                        .uploadScPublicGalleryFile(mApp.getSurveyLogic()
                                .getUrlPrefix(), "Gallery_UPTMP.db", file)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsgInCenterShort(mContext, "提交成功");

                                afterUploadGallery();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("haha", "accept: " + throwable.getMessage());
                                synFailed("上传失败：" + throwable.getMessage());
                            }
                        });
            } else {
                synFailed("提交失败: 未找到本地文件");
            }
        } else {
            synFailed("提交失败，本地创建文件失败");
        }
    }

    private void uploadMediaList() {
        List<Media> mediaList = new ArrayList<>();
        //获取多媒体数据
        boolean res = GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, strErr);
        // Only media not yet applied are uploaded. Each local file is checked and sent on the io
        // thread. On the main thread the media is then marked applied and progress moves from 50
        // to 90; for example, 1 of 4 gives (0.1 + 0.5) * 100 = 60. When all are done,
        // uploadGallery starts.
        List<Media> uploadMediaList = new ArrayList<>();
        if (res) {
            for (Media media : mediaList) {
                if (!media.isApplied()) {
                    uploadMediaList.add(media);
                }
            }
            if (CollectionUtil.isNotEmpty(uploadMediaList)) {
                uploadedNum = 0;
                // A missing file or an empty path throws, which ends the stream in synFailed.
                // Media sent before that point keep their applied flag.
                mediaUploadDisposable = Observable.fromIterable(uploadMediaList)
                        .doOnNext(new Consumer<Media>() {
                            @Override
                            public void accept(Media n) throws Exception {
                                //上传多媒体数据
                                if (!TextUtils.isEmpty(n.getLocalPath())) {
                                    File mediaFile = new File(n.getLocalPath());
                                    if (mediaFile.exists()) {
                                        UptmpDbManager.getInstance(mContext).uploadMediaFileToOss(mApp, n, null);
                                    } else {
                                        throw new Exception("多媒体文件不存在");
                                    }
                                } else {
                                    throw new Exception("文件路径为空");
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Media>() {
                            @Override
                            public void accept(Media media) throws Exception {
                                GalleryDbManager.getInstance(mContext).updateIsApplyByID(media.getId(), true, strErr);
                                uploadedNum++;
                                uploadDialog.updateProgress((int) ((((float) uploadedNum * 0.4f / uploadMediaList.size()) + 0.5f) * 100), 100);
                                if (uploadMediaList.size() == uploadedNum) {
                                    uploadGallery();
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                synFailed("提交失败，" + throwable.getMessage());
                            }
                        });
            } else {
                // With no pending media, progress jumps to 90 and the record upload starts at
                // once.
                uploadDialog.updateProgress(90, 100);
                uploadGallery();
            }
        } else {
            synFailed("提交失败，获取本地照片数据错误：" + strErr.toString());
        }
    }

    private void uploadSync(List<String> idList) throws Exception {
        //成功上传多媒体的id集合add(syntick_id)
        StringBuffer sbHandledNetRecordIds = new StringBuffer();
        // Handled server record ids are joined with commas: ["a","b"] becomes "a,b". An empty list
        // gives "".
        if (CollectionUtil.isNotEmpty(idList)) {
            for (String recordId : idList) {
                if (sbHandledNetRecordIds.length() > 0) {
                    sbHandledNetRecordIds.append(",");
                }
                sbHandledNetRecordIds.append(recordId);
            }
        }

        List<OperRecord> operRecords = new ArrayList<>();
        //获取激活相册中本地操作记录
        boolean res = GalleryDbManager.getInstance(mContext).getOperRecordsByGalleryIdFromDb(gallery.getId(),
                operRecords, error);
        // Local operation records of this record are read, and each one's media is looked up. A
        // failed lookup or read throws, which reaches the subscriber's error consumer in
        // synIncrement2.
        if (res) {
            if (operRecords.size() != 0) {
                Iterator<OperRecord> goi = operRecords.iterator();
                while (goi.hasNext()) {
                    OperRecord operRecord = goi.next();
                    Media media = new Media();
                    //获取记录对应照片的具体数据
                    res = GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(),
                            operRecord.getParentObjId(), media, error);
                    if (!res) {
                        Log.e("haha", "uploadSync: " + error);
                        throw new Exception(error.toString());
                    }

                    //去掉拍检查有关的操作
                    if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                        // Records whose media is 2D-flight or 3D-title are removed from the upload
                        // list. The count is taken from the list size afterwards.
                        totalLocalRecordNum--;
                        goi.remove();
                    }
                }
            }

            // The counters are reset after filtering, so afterHandleLocalRecords compares against
            // the filtered size.
            handledLocalRecordNum = 0;
            totalLocalRecordNum = operRecords.size();
            // With nothing local to send, progress jumps to 90 and the final upload starts at
            // once.
            if (totalLocalRecordNum == 0) {
                uploadDialog.updateProgress(90, 100);
                afterHandleLocalRecords(sbHandledNetRecordIds, operRecords);
            } else {
                final JFunBoxEntity jFunBoxEntity = new JFunBoxEntity();
                final boolean[] isJFLogin = {false};
                Observable.fromIterable(operRecords)
                        .doOnNext(new Consumer<OperRecord>() {
                            @Override
                            public void accept(OperRecord operRecord) throws Exception {
                                Log.i("haha", "uploadSync doOnNext: " + operRecord.getId());
                                //处理添加存储起来的多媒体文件（该对象类型为3，且已执行操作为1的记录代表着一条新增的多媒体记录尚未上传）
                                // 与该operRecord相关的多媒体的上传操作
                                if (operRecord.getObjType() == 3 && operRecord.getOperType() == 1) {
                                    // Only media-add records (object type 3, operation 1) upload a
                                    // file here. Other records are just counted in the subscriber.
                                    Media media = new Media();
                                    boolean res = GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(),
                                            operRecord.getParentObjId(), media, error);
                                    if (!res) {
                                        Log.e("haha", "uploadSync: " + error);
                                        throw new Exception(error.toString());
                                    } else {
                                        if (!TextUtils.isEmpty(media.getId())) {
                                            //上传多媒体数据
                                            if (!TextUtils.isEmpty(media.getLocalPath())) {
                                                File mediaFile = new File(media.getLocalPath());
                                                if (mediaFile.exists()) {
                                                    UptmpDbManager.getInstance(mContext).uploadMediaFileToOss(mApp, media, operRecord);
                                                } else {
                                                    throw new Exception("多媒体文件不存在");
                                                }
                                            } else {
                                                throw new Exception("文件路径为空");
                                            }
                                        }
                                    }
                                }
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<OperRecord>() {
                            @Override
                            public void accept(OperRecord operRecord) throws Exception {
                                Log.i("haha", "uploadSync subscribe: " + operRecord.getId());

                                if (totalLocalRecordNum == 0) {
                                    uploadDialog.updateProgress(90, 100);
                                } else {
                                    handledLocalRecordNum++;
                                    // Progress moves from 50 to 90 across the local records. For
                                    // example, 3 of 4 gives (0.3 + 0.5) * 100 = 80.
                                    uploadDialog.updateProgress((int) ((((float) handledLocalRecordNum * 0.4f / totalLocalRecordNum) + 0.5f) * 100), 100);
                                }

                                if (handledLocalRecordNum == totalLocalRecordNum) {
                                    afterHandleLocalRecords(sbHandledNetRecordIds, operRecords);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("haha", "uploadSync subscribe: " + throwable.getMessage());
                                synFailed("同步失败：" + throwable.getMessage());
                            }
                        });
            }
        } else {
            Log.e("haha", "uploadSync: " + error);
            throw new Exception(error.toString());
        }
    }

    private void zoomToBound(ArrayList<GeoPoint> temp) {
        // In GCJ-02 mode a converted copy of the list is fitted, and the caller's list is left
        // unchanged.
        if (mApp.is_gcj02) {
            ArrayList<GeoPoint> temp2 = new ArrayList<>();
            for (GeoPoint geoPoint : temp) {
                temp2.add(GCJ02Util.gps84ToGcj02Geo(geoPoint));
            }
            temp = temp2;
        }

        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, temp);
        ScreenPos topleft = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The target area runs from below the status bar down to the screen height minus the
        // panel's max offset minus 90 dp. For a 2200 px screen with maxOffset 1162 at density 3,
        // the bottom is 2200 - 1162 - 270 = 768.
        ScreenPos downright = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil
                .getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        ScreenBounds mScreenBounds = new ScreenBounds(topleft, downright);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, mScreenBounds, false,
                0.5f);
    }

    /**
     * 居中
     *
     * @param geoPoint
     * @param zoom
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoom) {

        // Centres geoP at the given zoom in the area above the panel. The zoom is set at once, the
        // visible span at that zoom is measured, and a box of that size is built around the point;
        // zoomToBound then fits it. A null point is ignored.
        if (geoPoint == null) return;
        //地图居中偏上
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
        //先获取地图左上角看到的经纬度位置

        ScreenPos lefttop = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        ScreenPos rightbottom = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));

        MapPos topLeftMapPos = ((MainActivity) mContext).getMapView().screenToMap(lefttop);
        MapPos rightBottomMapPos = ((MainActivity) mContext).getMapView().screenToMap(rightbottom);

        GeoPoint topleft = PubDef.getGeoPointFromPosOnMap(m_proj, topLeftMapPos);
        GeoPoint bottomRight = PubDef.getGeoPointFromPosOnMap(m_proj, rightBottomMapPos);

        // Example: a measured span of 20000 latitude and 10000 longitude E6 units gives corners
        // 10000 north and 5000 west, and 10000 south and 5000 east, of the point.
        GeoPoint lefttopAdjust = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(bottomRight.getLatitudeE6() - topleft.getLatitudeE6()) / 2, geoPoint.getLongitudeE6() - Math.abs(bottomRight.getLongitudeE6() - topleft.getLongitudeE6()) / 2);
        GeoPoint rightBottomAdjust = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(bottomRight.getLatitudeE6() - topleft.getLatitudeE6()) / 2, geoPoint.getLongitudeE6() + Math.abs(bottomRight.getLongitudeE6() - topleft.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> lis = new ArrayList<>();
        lis.add(lefttopAdjust);
        lis.add(rightBottomAdjust);
        zoomToBound(lis);
    }

    @Override
    protected void addLayout() {
        // The root view is added once. On later calls it is only made visible again. Each call
        // hides the activity's map controls, precise-location button and measure tool.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {

            if (snapDetailLayout == null){
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, params);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
        ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
        ((MainActivity) mContext).setMeasureVisible(View.GONE);
    }

    @Override
    protected boolean isVisible() {
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void backBtnClick() {
        ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
        ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);

        // The keyboard is hidden first, so no input is left open over the screen that comes back.
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        // A record deleted elsewhere is removed locally with its operation records instead of
        // being saved.
        if (mIsDeleted) {
            if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error)) {
                Log.e("haha", "snap detail : " + error);
            }

            if (fromPhoto) {
                ((MainActivity) mContext).showMap();
            }
        } else {
            if (isNeedSave) {

                // This check also includes the basic-information fragment, which sync, upload and
                // beforeSnapToTaskSave do not check.
                if (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {

                    situationFragment.save(gallery);

                    boolean flag = true;

                    // The same write rules as in sync: an existing record is rewritten only for
                    // non-audio changes or a new shape, and gallery type 908 gets task state 1
                    // with the re-upload flag false.
                    if (GalleryDbManager.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                        if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                            //重新上传数据
                            boolean isNeedReupload = true;
                            if (gallery.getGalleryType() == 908) {
                                isNeedReupload = false;
                                gallery.setTaskState(1);
                            }

                            flag = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, isNeedReupload, error);
                        }
                    } else {
                        boolean isNeedReupload = true;
                        if (gallery.getGalleryType() == 908) {
                            isNeedReupload = false;
                            gallery.setTaskState(1);
                        }
                        flag = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, isNeedReupload, error);
                    }

                    if (!flag) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                                gallery.getId(),String.valueOf(System.currentTimeMillis()), error)) {
                            Log.e("haha", "backBtnClick: " + error);
                        }
                    }

                    jbxxFragment.setOriginGallery(gallery);
                    situationFragment.setOrginGallery(gallery);
                    photoFragment.resetChange();

                    if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                    refreshListDatas();

                    if (fromPhoto) {
                        ((MainActivity) mContext).showMap();
                        ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
                        ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
                    }
                } else {
                    if (fromPhoto) {
                        ((MainActivity) mContext).showMap();
                        ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
                        ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
                    }
                }
            } else {
                if (fromPhoto) {
                    ((MainActivity) mContext).showMap();
                    ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
                    ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
                }
            }
        }
        // Teardown runs before the superclass back handling and the map restore below.
        destroyLayout();
        super.backBtnClick();

        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();
        // When no manager is left, the map controls come back and map state 6 is set. When the top
        // manager is a cloud-detail or task-detail screen, the controls stay hidden for it.
        if (mUiMgr.getUIMgrList().size() == 0) {
            ((MainActivity) mContext).showMap();
            ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
            ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else if (mUiMgr.getUIMgrList().size() != 0) {
            List<BaseUIMgr> baseUIMgrList = mUiMgr.getUIMgrList();
            BaseUIMgr ui = baseUIMgrList.get(baseUIMgrList.size() - 1);
            if (ui instanceof CloudServiceDetailMgr || ui instanceof CloudVipDetailNewMgr || ui instanceof DailyTaskPrjTbDetailMgr) {
                //返回到云服务，隐藏相应的控件
                ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
                ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
                ((MainActivity) mContext).setMeasureVisible(View.GONE);
            }
        }
    }

    public void beforeSnapToTaskSave() {
        // Saves pending edits before the record is added to a task, with the same rules as sync.
        // Unlike sync, an unsaved new record only gets a toast and no return value reports it.
        if (isNeedSave) {
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                situationFragment.save(gallery);

                boolean flag = true;

                if (GalleryDbManager.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        //重新上传数据
                        boolean isNeedReupload = true;
                        if (gallery.getGalleryType() == 908) {
                            isNeedReupload = false;
                            gallery.setTaskState(1);
                        }

                        flag = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, isNeedReupload, error);
                    }
                } else {
                    boolean isNeedReupload = true;
                    if (gallery.getGalleryType() == 908) {
                        isNeedReupload = false;
                        gallery.setTaskState(1);
                    }
                    flag = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, isNeedReupload, error);
                }

                if (!flag) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                            gallery.getId(),String.valueOf(System.currentTimeMillis()), error)) {
                        Log.e("haha", "backBtnClick: " + error);
                    }
                    situationFragment.setOrginGallery(gallery);
                    photoFragment.resetChange();
                    situationFragment.saveOk();
                }

                if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).isGalleryExistInDb(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增随手拍请修改信息后同步");
                }
            }
        }
    }

    /**
     * The annotation asks for RECORD_AUDIO with request code 12. The body only marks the record
     * button as allowed.
     */
    @Permission(requestCode = 12,
            value = "android.permission.RECORD_AUDIO")
    public void checkAudioRecordPermission(){
        if(!audioRecordBt.isHasRecordPromission()){
            audioRecordBt.setHasRecordPromission(true);
        }
    }

    @Override
    public void destroyLayout() {
        // Teardown: the layout and map elements are dropped, the GPS listeners removed, the
        // receivers unregistered, and media playback released.
        mIsDeleted = false;
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            // Clearing the data source needs initLayer to have run, which the non-null layout
            // implies.
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        //移除内部GPS使用
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }

        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }

        // Receivers are unregistered only if they were registered, and the fields are nulled so
        // the next showLayout() registers them again.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        // Errors from releasing the media player are swallowed, so teardown finishes.
        try {
            MediaManager.release();
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * 自动定位到此图斑的box
     */
    public void focusAndZoomToGallery() {
        // Public entry for fitting the map to the shape plus photos; it does nothing when no
        // record is set.
        if (gallery != null) {
            focusAndZoomToGalleryShape(gallery);
        }
    }

    /**
     * 获取GalleryId
     * **/
    public String getGalleryId() {
        if (gallery != null) {
            return gallery.getId();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Click dispatcher for every view button bound in bindClick.
        switch (view.getId()) {

            case R.id.dikuai_img:
                // Gallery type 908 cannot have a drawn area. Other records hide this screen, keep
                // it in the stack, and hand the record to the plot-area screen.
                if (gallery.getGalleryType() == 908) {
                    Toast.makeText(mContext,"任务不支持绘制地块范围！",Toast.LENGTH_SHORT).show();
                    return;
                }
                hiddenLayout();
                isDrawShap = false;
                mUiMgr.getPlotAreaMgr().showLayout();
                mUiMgr.getPlotAreaMgr().setData(gallery);
                break;
            case R.id.snap_detail_iv_nav:
                // A selected icon means refreshNavIcon found no destination. The warning uses a
                // snackbar when the app has a content view and a centred toast otherwise.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0)
                                .setMinHeight(0, DensityUtil.dip2px(mContext, 50)).setPromptThemBackground(Prompt.WARNING).show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }
                break;
            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_focus:
                if (gallery.getShape() != null && !gallery.getShape().equals("")) {
                    focusAndZoomToGalleryShape(gallery);
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.snap_detail_iv_cloud:
                // Cloud button. Preview records are refused. Without a shape, the user is sent to
                // draw one. Without a request id, a new query starts. Otherwise the stored request
                // group decides the action.
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext,"接收下载后，才能支持云查询！");
                }
                else {
                    if (gallery.getShape() != null && !gallery.getShape().equals("")) {
                        if (TextUtils.isEmpty(gallery.getRequestId())) {
                            sendNewCloudQuery(gallery);
                        } else {
                            CloudServiceRoot mCloudServiceRoot = new CloudServiceRoot();
                            mCloudServiceRoot.setRequestId(gallery.getRequestId());

                            // The lookup fills mCloudServiceRoot in place. When it returns false,
                            // the error text is shown to the user.
                            if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr)) {
                                // Tags are grouped by state 1, 3 and -1. Services in any other
                                // state fall into no group, so neither of the full-count checks
                                // below can match while such a service exists.
                                List<String> successTag = new ArrayList<>();
                                List<String> cloudQueryingTag = new ArrayList<>();
                                List<String> faildTag = new ArrayList<>();

                                // Group the service tags by their state (1, 3, -1)
                                for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                                    if (service.state == 1) {
                                        successTag.add(service.tag);
                                    } else if (service.state == 3) {
                                        cloudQueryingTag.add(service.tag);
                                    } else if (service.state == -1) {
                                        faildTag.add(service.tag);
                                    }
                                }

                                // When every service has succeeded or failed, the map is cleared
                                // and this screen hidden. A result screen then opens for the first
                                // matching successful tag, checked in the order basic, advanced,
                                // temporal.
                                if (successTag.size() + faildTag.size() == mCloudServiceRoot.getCloudServices().size()) {
                                    m_vdsPolygon.clear();
                                    arrowMarkers.clear();
                                    hiddenLayout();

                                    if (successTag.contains("省级基础")) {
                                        for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                                            if (successTag.contains(service.tag) && service.tag.contains("省级基础")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                    String tempTaskName = "";
                                                    if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                        tempTaskName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                                    }
                                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, CloudMod.Gallery, tempTaskName, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }

                                            }
                                        }

                                    } else if (successTag.contains("省级高级")) {
                                        for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                                            if (successTag.contains(service.tag) && service.tag.contains("省级高级")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                                    String tempTaskName = "";
                                                    if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                        tempTaskName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                                    }
                                                    List<CloudQueryItem> queryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                                    if (CollectionUtil.isNotEmpty(queryItems)) {
                                                        boolean isMY = false;
                                                        for (CloudQueryItem item : queryItems) {
                                                            // A query item whose display name contains the fixed
                                                            // multi-year text opens the VIP detail screen
                                                            // instead of the regular one.
                                                            if (item.getDisplayname().contains("多年")) {
                                                                isMY = true;
                                                                break;
                                                            }
                                                        }
                                                        if (isMY) {
                                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, cloudService, CloudMod.Gallery, tempTaskName, false, false, null,null );
                                                            return;
                                                        }
                                                    }

                                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, CloudMod.Gallery, tempTaskName, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }

                                    } else if (successTag.contains("省级时序")) {
                                        for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                                            if (successTag.contains(service.tag) && service.tag.contains("省级时序")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                                    String tempTaskName = "";
                                                    if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                        tempTaskName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                                    }
                                                    List<CloudQueryItem> queryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                                    if (CollectionUtil.isNotEmpty(queryItems)) {
                                                        boolean isMY = false;
                                                        for (CloudQueryItem item : queryItems) {
                                                            if (item.getDisplayname().contains("多年")) {
                                                                isMY = true;
                                                                break;
                                                            }
                                                        }
                                                        if (isMY) {
                                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, cloudService, CloudMod.Gallery, tempTaskName, false, false, null,null);
                                                            return;
                                                        }
                                                    }

                                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, CloudMod.Gallery, tempTaskName, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }
                                    }

                                    return;
                                } else if (cloudQueryingTag.size() + faildTag.size() == mCloudServiceRoot.getCloudServices().size()) {
                                    sendNewCloudQuery(gallery);
                                } else {
                                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                            }
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "请绘制地块后查询");
                        // Simulates a click on the plot button, which opens the drawing screen
                        // unless the record is gallery type 908.
                        dikuaiImg.callOnClick();
                    }
                }
                break;
            case R.id.wy_snap_detail:
                showSituationFG(false);
                // Switching tabs also triggers the back-from-photo action, so any photo view state
                // in the photo fragment is closed.
                backPhotoReal.callOnClick();
                break;
            case R.id.snap_detail_save:
                // A drawn shape or a fragment change makes the record be written. Gallery type 908
                // gets task state 1, and the re-upload flag is true for every type here.
                if (isDrawShap || situationFragment.checkChange()||photoFragment.checkChange()) {
                    situationFragment.save(gallery);
                    if (gallery.getGalleryType() == 908){
                        gallery.setTaskState(1);
                    }

                    if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery,true, error)) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        isDrawShap = false;
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                        // After a successful save, isNeedSave is set again, and the applied flag
                        // is cleared so the record counts as changed since its last submit.
                        isNeedSave = true;
                        situationFragment.setOrginGallery(gallery);
                        photoFragment.resetChange();
                        situationFragment.saveOk();
                        if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        }
                        if (!fromPhoto){
                            refreshListDatas();
                        }
                    }
                } else {
                    // Without changes, the toast text depends on whether the detail was opened
                    // from a photo.
                    if (fromPhoto){
                        Toast.makeText(mContext, "信息已保存！", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(mContext, "信息未更改，无需保存！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;
            case R.id.back_photo_real:
                if (photoFragment!=null){
                    photoFragment.onBackPhotoClick();
                    // Leaving the photo view also takes the playing-video marker off the map.
                    if (playingVideoMaker!=null){
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.save_photo_real:
                if (photoFragment!=null){
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.del_photo_real:
                if (photoFragment!=null){
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.wy_jbxx_detail:
                showWyJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            // The back arrow goes through the activity's back press rather than calling
            // backBtnClick directly.
            case R.id.back_snap_detail:
                ((Activity)mContext).onBackPressed();
                break;
            case R.id.snap_detail_back:
                snapBackBtnClick();
                break;
            case R.id.iv_task_detail_upload:
                uploadConfirm();
                break;
            case R.id.iv_task_detail_sync:
                sync();
                break;
            case R.id.snap_to_task:
                snapToTask();
                break;
            case R.id.snap_detail_del:
                // After confirmation the record and its operation records are deleted. isNeedSave
                // is cleared before backBtnClick, so the back path does not write the deleted
                // record again.
                final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除吗？", 2);
                logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dialog) {
                        logoffDlg.dismiss();
                        if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error)) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                            isNeedSave = false;
                            backBtnClick();
                            if (!fromPhoto) {
                                refreshListDatas();
                            }
                        }
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dialog.dismiss();
                    }
                });
                logoffDlg.show();
                logoffDlg.setWH(0.85, 0.22);
                break;
        }
    }

    @Override
    public void onContentLayoutHeightChange(int height) {
        super.onContentLayoutHeightChange(height);
        // After the content height changes, the stored offsets are applied again, and the panel
        // and widgets are placed for the current status.
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        // Runs when the permission request with code 12 is cancelled. The record button is marked
        // as not allowed, so later presses warn instead of recording.
        if (audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(false);
        }
        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    @PermissionDenied
    public void permissionDenied() {
    }

    public void refreshLayerDatas(String shape) {
        // Takes a new shape in WKT. Both the drawing flag and the shape-change flag are set, so
        // the save paths write the record. The map and marker index are cleared, and the polygon
        // drawn. Area and centre are updated, the photo markers redrawn and the map fitted. A
        // default name for the new centre is then looked up on a worker thread.
        isDrawShap = true;
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        plotAreaChange = true;
        gallery.setShape(shape);
        // A null shape skips drawing, area and centre. The photo markers, fit and name lookup
        // still run with the previous latitude and longitude.
        if (shape != null) {
            byte[] geomBytes = GeometryUtil.getWkbFromWkt(shape);
            WKBReader wkbReader = new WKBReader();
            Geometry geometry;
            try {
                geometry = wkbReader.read(geomBytes);
            } catch (Exception err) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + err.toString());
                return;
            }

            // Area to one decimal: 1333.32 / 666.66 gives "2.0", and 1000 / 666.66 gives "1.5".
            NumberFormat fmt = new DecimalFormat("##0.0");
            gallery.setMj(fmt.format(MapUtil.getArea(geometry) / 666.66));
            List<Polygon> polygons;
            if (mApp.is_gcj02) {
                polygons = MapUtil.getGcj02PolygonListFromGeom(m_proj, geometry, null, 0x00FF0000, 0xFFFF0000);
            } else {
                polygons = MapUtil.getPolygonListFromGeom(m_proj, geometry, null, 0x00FF0000, 0xFFFF0000);
            }
            if (null != polygons && polygons.size() > 0) {
                for (Polygon polygon : polygons) {
                    m_vdsPolygon.add(polygon);
                }
            }

            //初始化多边形中心点
            ArrayList<GeoPoint> listGeoPoint = MapUtil.getGeoPointList(geometry);
            long x = 0, y = 0;
            if (null != listGeoPoint && listGeoPoint.size() != 0) {
                for (GeoPoint pnt : listGeoPoint) {
                    x += pnt.mLat;
                    y += pnt.mLon;
                }
                // The long E6 sum is divided by the count as integers before scaling. For example,
                // 90000002 over 3 points gives 30000000, that is 30.0.
                gallery.setLat(x / listGeoPoint.size() / 1E6);
                gallery.setLon(y / listGeoPoint.size() / 1E6);
            }
        }
        //做标
        for (Media m : medias) {
            // Only photo markers are redrawn here; video and flight markers are not, since the
            // data source was cleared above.
            if (m.getType() == Media.TYPE_PHOTO) {
                showMediaLayer(m);
            }
        }
        //重新定位
        focusAndZoomToGalleryShape(gallery);
        //更新默认名称
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("请稍后...");
        mProgress.show();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                StringBuffer nameBuffer = new StringBuffer();
                if (GalleryDbManager.getInstance(mContext).getGalleryName(mApp, gallery.getLon(), gallery.getLat(), nameBuffer, error)) {
                    emitter.onNext(nameBuffer.toString());
                    emitter.onComplete();
                } else {
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable("获取默认名称失败！" + error.toString()));
                    }
                }
            }
        }).compose(RxJavaUtil.<String>transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String name) throws Exception {
                if (mProgress != null && mProgress.isShowing()) {
                    mProgress.dismiss();
                }
                // A null name becomes "". The name is pushed into the situation fragment and into
                // the basic-information fragment's baseline.
                gallery.setName(name == null ? "" : name);/*名称*/
                if (situationFragment != null)
                    situationFragment.setPlaceName(gallery.getName());
                if (jbxxFragment != null)
                    jbxxFragment.setOriginGallery(gallery);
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

    public void refreshLayerDatas(boolean isNeedLocate) {
        // Redraws the shape. Outside preview it also reloads the media from the database and
        // redraws their markers, then locates the device when asked to. In preview only the shape
        // is redrawn, and the online media list is kept.
        if (m_vdsPolygon != null)
            m_vdsPolygon.clear();
        if (arrowMarkers != null)
            arrowMarkers.clear();
        showGalleryShapeLayer();
        if (!mIsOnlinePreview) {
            medias.clear();
            if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error)) {
                for (Media m : medias) {
                    if (m.getType() == Media.TYPE_PHOTO || m.getType() == Media.TYPE_VIDEO || m.getType() == Media.TYPE_2DFLY || m.getType() == Media.TYPE_PLANE_VEDIO) {
                        showMediaLayer(m);
                    }
                }
                if (isNeedLocate) {
                    locate(false);
                }
            }
        }
    }

    /**
     * 根据是否存在位置点设置导航图标状态
     */
    public void refreshNavIcon() {
        boolean flag = false;
        // Clears the icon's selected state when the record has shape points, or when some photo
        // has non-zero latitude and longitude, from medias in preview or from the database
        // otherwise. Any other case marks it selected, which onClick reads as no destination.
        if (MapUtil.getGeoPointList(gallery) == null) {//多边形点为空
            if (mIsOnlinePreview) {
                for (Media media : medias) {
                    if (media.getType() == Media.TYPE_PHOTO && media.getLat() != 0.0 && media.getLon() != 0.0) {

                        flag = true;
                        break;
                    }
                }
            } else {
                List<Media> mediaList = new ArrayList<>();
                if (GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), mediaList, error)) {
                    for (Media media : mediaList) {
                        if (media.getType() == Media.TYPE_PHOTO && media.getLat() != 0.0 && media.getLon() != 0.0) {
                            flag = true;
                            break;
                        }
                    }
                }
            }
        } else {
            flag = true;
        }
        if (flag) {
            snapDetailIvNav.setSelected(false);
        } else {

            snapDetailIvNav.setSelected(true);
        }
    }

    @Override
    public void removeLayout() {
        // Same cleanup as destroyLayout, done after the superclass removal.
        super.removeLayout();
        mIsDeleted = false;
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
        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }
        try {
            MediaManager.release();
        } catch (Exception e) {

        }
    }

    public void resetCloudIcon() {
        // Preview records and records without a request id get the plain cloud icon. Otherwise the
        // icon reflects the stored request group.
        if (mIsOnlinePreview || TextUtils.isEmpty(gallery.getRequestId())) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            return;
        }
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(gallery.getRequestId());
        if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
            List<String> listWaiting = new ArrayList<String>();// 查询未完成
            List<String> listError = new ArrayList<String>();// 已响应，但出错
            List<String> listReceived = new ArrayList<String>();// 已响应且正确返回
            for (CloudService cs : root.getCloudServices()) {
                String nTag = cs.tag;
                int iState = cs.state;
                if (iState == 1)// 查询完成
                {
                    listReceived.add(nTag);
                } else if (iState == 3)// 查询未完成
                {
                    listWaiting.add(nTag);
                } else if (iState == -1)// 错误
                {
                    listError.add(nTag);
                }
            }
            // Examples: states 1, 1, -1 give the result icon; 3, 3, -1 give the plain icon; 1 and
            // 3 together give the in-progress icon. A state outside 1, 3 and -1 also leads to the
            // in-progress icon. An empty group gives the result icon, and a failed lookup leaves
            // the icon unchanged.
            if (listReceived.size() + listError.size() == root.getCloudServices().size()) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
            } else if (listWaiting.size() + listError.size() == root.getCloudServices().size()) {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
            } else {
                snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
            }
        }
    }

    public void setArrowMSEL(String strID) {
        // Selects the marker whose media id equals strID, moves the map to it and shows the
        // footprint for 2D-flight media. Any playing marker and footprint are removed first. With
        // an empty strID, all markers go back to their normal style and are shown; otherwise every
        // other marker is hidden.
        if (playingVideoMaker != null) {
            m_vdsPolygon.remove(playingVideoMaker);
            playingVideoMaker = null;
        }
        if (playingPolygon != null) {
            m_vdsPolygon.remove(playingPolygon);
            playingPolygon = null;
        }

        for (String strKey : arrowMarkers.keySet()) {
            if (strKey.equals(strID)) {
                for (Media m : medias) {
                    if (m.getId().equals(strKey)) {
                        MapPos mapPos = null;
                        // Photo and video markers use the selected arrow style, and flight media
                        // use the selected photopoint picture. A video is centred on the first
                        // point of its track.
                        if (m.getType() == Media.TYPE_PHOTO) {
                            arrowMarkers.get(strKey).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(strKey).setVisible(true);
                            mapPos = new MapPos(m.getLon(), m.getLat());
                        } else if (m.getType() == Media.TYPE_VIDEO) {
                            arrowMarkers.get(strKey).setStyle(getSelMSB().buildStyle());
                            arrowMarkers.get(strKey).setVisible(true);
                            if (m.getVideoLocation().itemsList != null && m.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(m.getVideoLocation().itemsList.get(0).x, m.getVideoLocation().itemsList.get(0).y);
                            } else {
                                mapPos = null;
                            }
                        } else if (m.getType() == Media.TYPE_2DFLY) {
                            arrowMarkers.get(strKey).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(strKey).setVisible(true);
                            if (m.getLon() == 0.0d || m.getLat() == 0.0d) {
                                mapPos = null;
                            } else {
                                mapPos = new MapPos(m.getLon(), m.getLat());
                            }
                            double azimuth = 0.0;
                            // A negative azimuth is moved into 0 to 360: -30 becomes 330. The
                            // footprint is then added to the map when one is computed.
                            if (Double.valueOf(m.getAzimuth()) < 0) {
                                azimuth = Double.valueOf(m.getAzimuth()) + 360.0f;
                            } else {
                                azimuth = Double.valueOf(m.getAzimuth());
                            }
                            new MapPosVectorVector();
                            PolygonStyleBuilder builder = new PolygonStyleBuilder();
                            builder.setColor(new Color(0x33FF0000));
                            LineStyleBuilder lsb = new LineStyleBuilder();
                            lsb.setColor(new Color(0xFF0000FF));
                            lsb.setWidth(2);
                            builder.setLineStyle(lsb.buildStyle());
                            playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj, m.getAltitude(), azimuth, m.getYuntai(), 77.0, m.getLon(), m.getLat(), builder.buildStyle());
                            if (playingPolygon != null) {
                                m_vdsPolygon.add(playingPolygon);
                            }
                        } else if (m.getType() == Media.TYPE_PLANE_VEDIO) {
                            arrowMarkers.get(strKey).setStyle(getPlaneMSB(R.drawable.icon_photopoint_sel).buildStyle());
                            arrowMarkers.get(strKey).setVisible(true);
                            if (m.getVideoLocation() != null && m.getVideoLocation().itemsList != null && m.getVideoLocation().itemsList.size() > 0) {
                                mapPos = new MapPos(m.getVideoLocation().itemsList.get(0).x, m.getVideoLocation().itemsList.get(0).y);
                            } else {
                                mapPos = null;
                            }
                        }
                        // With no usable position, the marker is still restyled but the map does
                        // not move.
                        if (mapPos != null) {
                            moveToCenter(PubDef.MapPos84ToGeoPoint(mapPos));
                        }
                        break;
                    }
                }

            } else {
                if (strID.equals("")) {
                    for (Media m : medias) {
                        if (m.getId().equals(strKey)) {
                            if (m.getType() == Media.TYPE_2DFLY || m.getType() == Media.TYPE_PLANE_VEDIO)
                                arrowMarkers.get(strKey).setStyle(getPlaneMSB(R.drawable.icon_photopoint_normal).buildStyle());
                            else
                                arrowMarkers.get(strKey).setStyle(getNomalMSB().buildStyle());
                        }
                    }
                    arrowMarkers.get(strKey).setVisible(true);
                } else {
                    arrowMarkers.get(strKey).setVisible(false);
                }
            }
        }
    }

    public void setBottomActionVisiable(boolean isSelectMode, boolean isShowDel) {
        // The delete button follows isSelectMode and the save button follows isShowDel; a null
        // view is skipped.
        if (delPhotoReal != null)
            delPhotoReal.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        if (savePhotoReal != null)
            savePhotoReal.setVisibility(isShowDel ? View.VISIBLE : View.GONE);
    }

    public void setSnapSaveBtVisiable(boolean bVisiable) {
        // true shows the bds layout and hides the outer action bar. false hides the bds layout and
        // shows the action bar only in normal edit mode; in preview or with a cancellable share,
        // the action bar stays hidden.
        if (bVisiable) {
            bdsActionLayout.setVisibility(View.VISIBLE);
        } else {
            bdsActionLayout.setVisibility(View.GONE);
            if (!mIsOnlinePreview) {
                if (!mCanCancel) {
                    bottomActionLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        bottomActionLayout.setVisibility(View.GONE);
    }

    /**
     * Listens for "new.cloud.result" broadcasts carrying a list of ids. It refreshes the cloud
     * icon when an id is the record's cloud id, or, with no cloud id, when an id belongs to a
     * service of the record's request group.
     */
    class CloudResultReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && gallery != null){
                ArrayList<String> cloudIds = intent.getStringArrayListExtra("ids");
                if(CollectionUtil.isEmpty(cloudIds)){
                    return;
                }
                if(!TextUtils.isEmpty(gallery.getCloudId())){
                    for(String id : cloudIds){
                        if(gallery.getCloudId().equals(id)){
                            resetCloudIcon();
                            break;
                        }
                    }
                }else if(!TextUtils.isEmpty(gallery.getRequestId())){
                    CloudServiceRoot root = new CloudServiceRoot();
                    root.setRequestId(gallery.getRequestId());
                    boolean isHave = CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr);
                    if(isHave && CollectionUtil.isNotEmpty(root.getCloudServices())){
                        // The break leaves only the inner loop, so resetCloudIcon runs once for
                        // each service of the group that matches.
                        for(BaseCloudService bcs : root.getCloudServices()){
                            for(String id : cloudIds){
                                if(bcs.id.equals(id)){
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

    @Override
    public void showBaord(final boolean show) {
        // Keyboard shown: the panel is closed and its dragging disabled, and the bottom buttons of
        // the current mode are hidden. Keyboard hidden: dragging is enabled again and, unless the
        // panel is in EXIT, the buttons are restored for whichever fragment the flags say is
        // shown. Nothing is restored for the photo fragment.
        if (scrollLayout != null && scrollLayout.getVisibility() == View.VISIBLE) {
            if (show) {
                scrollLayout.setToClosed();
                scrollLayout.setEnable(false);
                if (!mIsOnlinePreview && bottomAction.getVisibility() == View.VISIBLE) {
                    bottomAction.setVisibility(View.GONE);
                }
                if (!mIsOnlinePreview && dikuaiImg.getVisibility() == View.VISIBLE) {
                    dikuaiImg.setVisibility(View.GONE);
                }
                if (mIsOnlinePreview && bottomSaveShareBtn.getVisibility() == View.VISIBLE) {
                    bottomSaveShareBtn.setVisibility(View.GONE);
                }
                if (mCanCancel && bottomCancelShareBtn.getVisibility() == View.VISIBLE) {
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }

            } else {
                scrollLayout.setEnable(true);
                if(scrollLayout.getCurrentStatus() == ScrollLayout.Status.EXIT){
                    return;
                }
                //判断并打开底部fragment-----底部态势fragment
                if(situationFragment != null && isShowSituatFG){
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
                        }
                    }
                }
                //判断并打开底部fragment-----底部基本信息fragment
                else if(jbxxFragment != null && isShowJbxxFG){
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
                            bottomAction.setVisibility(View.GONE);
                            dikuaiImg.setVisibility(View.VISIBLE);
                            bottomSaveShareBtn.setVisibility(View.GONE);
                            bottomCancelShareBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void showLayout() {
        super.showLayout();

        // 注册联网结果接收器
        if (cloudResultReciver == null) {
            // The receivers are registered once per session. The null checks keep a repeated
            // showLayout() from registering twice, and teardown nulls them for the next session.
            cloudResultReciver = new CloudResultReciver();
            mContext.registerReceiver(cloudResultReciver, new IntentFilter("new.cloud.result"));
        }
        if (mGalleryDelReceiver == null) {
            mGalleryDelReceiver = new GalleryDelReceiver();
            mContext.registerReceiver(mGalleryDelReceiver, new IntentFilter("task.change"));
        }
        // 添加卫星数量监听事件
        if (mGpsUtils != null) {
            mGpsUtils.addSatelliteListener();
        }

        addLayout();

        // The fragments are created on every call with the current record and scroll layout. They
        // need gallery to be set and addLayout to have run first, both of which hold here.
        jbxxFragment = new GalleryJbxxFragment(gallery);
        situationFragment = new ExternalSituationFragment(scrollLayout, gallery, mIsOnlinePreview);
        photoFragment = new RealPhotoFragment(mApp, scrollLayout, gallery, mIsOnlinePreview, PhotoFragFromTag.FROM_SNAP);
        situationFragment.setOnKeyBoardLister(this);
        jbxxFragment.setOnKeyBoardLister(this);
        // The three fragments go into the same frame. The show method below hides two of them.
        supportFragmentManager
                .beginTransaction()
                .add(com.garralin.cloudquery_leader.R.id.frame, photoFragment)
                .add(com.garralin.cloudquery_leader.R.id.frame, situationFragment)
                .add(com.garralin.cloudquery_leader.R.id.frame, jbxxFragment)
                .commit();
        // A newly added record opens on the situation fragment; any other opens on the photos.
        if(isNewAdd){
            showSituationFG(true);
        }else{
            showPhotoFG(true);
        }
        isNeedSave = true;
        ((MainActivity)mContext).hideSobotBtn();
    }

    public void showLayout(Gallery gallery) {
        showLayout(gallery, false, false, false, false, null, null, null);
    }

    /**
     * Opens the detail for a record, with flags for opening from a photo, new record, online
     * preview and cancellable share, plus the share id, target user and chat message id. The
     * fields must be set before showLayout(), whose fragments and buttons read them.
     */
    public void showLayout(Gallery gallery,
                           boolean isFromPhoto, boolean isNewAdd, boolean isOnLinePreview,
                           boolean canCancel, String shareId, String target, String chatMsgId) {
        this.gallery = gallery;
        this.fromPhoto = isFromPhoto;
        this.isNewAdd = isNewAdd;
        this.mIsOnlinePreview = isOnLinePreview;
        this.mChatMsgId = chatMsgId;
        this.mCanCancel = canCancel;
        this.mShareId = shareId;
        this.mUserTarget = target;
        // 隐藏地图界面,将地图放在后面,不显示
        List<BaseUIMgr> uiMgrs = mUiMgr.getUIMgrList();
        // The manager currently on top is hidden, so this screen replaces it visually.
        if (uiMgrs.size() > 0) {
            uiMgrs.get(uiMgrs.size() - 1).hiddenLayout();
        }
        // Two DOUBLE columns for media are added to the table if missing, before any media is read
        // below.
        if (!GalleryDbManager.getInstance(mContext).isFieldExist("f_altitude", new StringBuffer())) {
            GalleryDbManager.getInstance(mContext).addFieldtoTable("f_altitude", "DOUBLE", new StringBuffer());
        }
        if (!GalleryDbManager.getInstance(mContext).isFieldExist("f_yuntai", new StringBuffer())) {
            GalleryDbManager.getInstance(mContext).addFieldtoTable("f_yuntai", "DOUBLE", new StringBuffer());
        }
        // medias is cleared first, so a record opened after another does not carry over the
        // previous media.
        medias.clear();
        // 加载快拍的媒体记录
        if (mIsOnlinePreview) {
            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                medias.addAll(gallery.getOnlineMediaList());
            }
        } else {
            GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);
        }
        showLayout();
        // 图层显示快拍详情
        plotAreaChange = false;
        // Drawing runs after showLayout(), whose initUI created the fresh data source this draws
        // into.
        showLayerData();
        // 当前快拍是否联网
        resetCloudIcon();
        // 刷新北方向图标
        refreshNavIcon();
        //刷新地块页
        refreshDikuaiView();
        // 定位到快拍图形或媒体，失败时定位当前位置
        if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
            // When there is neither shape nor photo to fit, the map centres on the device position
            // without a warning toast.
            locate(false);
        }

        // Preview hides photo delete and save, and sync. Submit is hidden here in every mode.
        if (mIsOnlinePreview) {
            delPhotoReal.setVisibility(View.GONE);
            savePhotoReal.setVisibility(View.GONE);
        }

        // 线上快拍预览时隐藏同步按钮
        if (!mIsOnlinePreview) {
            iv_sync.setVisibility(View.VISIBLE);
        } else {
            iv_sync.setVisibility(View.GONE);
        }

        // 隐藏上报按钮
        iv_upload.setVisibility(View.GONE);
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        // 刷新位置
        if (scrollLayout != null) {
            // Coming back from the stack re-adds the view, applies the stored offsets again, and
            // places the panel and widgets for their current status.
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
        ((MainActivity)mContext).hideSobotBtn();
    }

    public void showMediaLayer(Media media) {
        // 将选中的媒体标志去掉
        if (arrowMarkers != null && arrowMarkers.containsKey(media.getId())) {
            // Any earlier marker for the same media is removed first, so redrawing a media leaves
            // one marker.
            Marker arrow =  arrowMarkers.get(media.getId());
            m_vdsPolygon.remove(arrow);
            arrowMarkers.remove(media.getId());
        }

        Marker marker = null;
        MapPos pos = null;
        if (media.getType() == Media.TYPE_PHOTO) {
            if(mApp.is_gcj02){
                pos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
            }else{
                pos = new MapPos(media.getLon(), media.getLat());
            }

            marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getNomalMSB().buildStyle());
            // The rotation is 360 minus the azimuth, modulo 360: 90 gives 270, and 0 gives 0. A
            // missing azimuth is read with the fallback value 0 passed to getFloat.
            float ori = 360 - StringUtil.getFloat(media.getAzimuth(), 0);
            marker.setRotation(ori % 360);
        }
        if (media.getType() == Media.TYPE_2DFLY) {
            // A 2D-flight media gets a marker only when its azimuth is non-empty and not the text
            // "null".
            if (!TextUtils.isEmpty(media.getAzimuth()) && !"null".equals(media.getAzimuth())) {

                if(mApp.is_gcj02){
                    pos = GCJ02Util.gps84ToGcj02(media.getLat(), media.getLon());
                }else{
                    pos = new MapPos(media.getLon(), media.getLat());
                }
                marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getPlaneMSB(com.garralin.cloudquery_leader.R.drawable.icon_photopoint_normal).buildStyle());
                float ori = 360 - StringUtil.getFloat(media.getAzimuth(), 0);
                marker.setRotation(ori % 360);
            }
        } else if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
            VideoLocation location = null;
            try {
                // The track JSON accepts either starttime or startime, and either x/y or lon/lat
                // per item. Altitude and yuntai are optional. The parsed track is stored on the
                // media, where setArrowMSEL and updateVideoMSEL read it. A parse error gives no
                // marker.
                JSONObject object = new JSONObject(media.getVideorecord());
                location = new VideoLocation();
                if (object.has("starttime")) {
                    location.starttime = object.getDouble("starttime");
                } else {
                    location.starttime = object.getDouble("startime");
                }
                location.endtime = object.getDouble("endtime");
                location.timeinterval = object.getInt("timeinterval");
                JSONArray array = object.getJSONArray("items");
                location.itemsList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = (JSONObject) array.get(i);
                    VideoLocation.Item videoItem = location.new Item();
                    videoItem.position = item.getInt("position");
                    if (item.has("x")) {
                        videoItem.x = item.getDouble("x");
                    } else {
                        videoItem.x = item.getDouble("lon");
                    }
                    if (item.has("y")) {
                        videoItem.y = item.getDouble("y");
                    } else {
                        videoItem.y = item.getDouble("lat");
                    }
                    videoItem.angel = item.getDouble("angel");
                    if (item.has("altitude")) {
                        videoItem.altitude = item.getDouble("altitude");
                    }
                    if (item.has("yuntai")) {
                        videoItem.yuntai = item.getDouble("yuntai");
                    }
                    location.itemsList.add(videoItem);
                }
                media.setVideoLocation(location);
            } catch (JSONException e) {
                e.printStackTrace();
                location = null;
            }
            if (location != null && location.itemsList != null) {
                if (location.itemsList.size() > 0) {
                    if(mApp.is_gcj02){
                        // gps84ToGcj02 takes latitude first, so the item's y is passed before its
                        // x.
                        pos = GCJ02Util.gps84ToGcj02(location.itemsList.get(0).y, location.itemsList.get(0).x);
                    }else{
                        pos = new MapPos(location.itemsList.get(0).x, location.itemsList.get(0).y);
                    }
                    if (media.getType() == Media.TYPE_PLANE_VEDIO) {
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getPlaneMSB(com.garralin.cloudquery_leader.R.drawable.icon_photopoint_normal).buildStyle());
                    } else {
                        marker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getNomalMSB().buildStyle());
                    }

                    // The marker points along the first track item: an angle of 45 gives 315.
                    float rotation = (float) (360 - location.itemsList.get(0).angel) % 360;
                    marker.setRotation(rotation);
                }
            }
        }
        if (marker != null) {
            m_vdsPolygon.add(marker);
            arrowMarkers.put(media.getId(), marker);
        }
    }

    public void snapBackBtnClick() {
        backBtnClick();
    }

    public void updateVideoMSEL(String mediaId, int index) {
        // Shows the position of a playing video at track index index. All markers are hidden and
        // any previous playing marker or footprint removed. If the index falls inside the media's
        // track, a marker is drawn there, plus a footprint polygon for plane video. An index out
        // of range leaves every marker hidden with nothing drawn.
        for (Media m : medias) {
            if (mediaId.equals(m.getId())) {
                for (String key : arrowMarkers.keySet()) {
                    Marker marker = arrowMarkers.get(key);
                    marker.setVisible(false);
                }
                if (playingVideoMaker != null) {
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }
                if (playingPolygon != null) {
                    m_vdsPolygon.remove(playingPolygon);
                    playingPolygon = null;
                }
                if (m.getVideoLocation() != null && m.getVideoLocation().itemsList != null
                        && m.getVideoLocation().itemsList.size() > 0
                        && index < m.getVideoLocation().itemsList.size()) {

                    MapPos pos = null;
                    if(mApp.is_gcj02){
                        pos = GCJ02Util.gps84ToGcj02(m.getVideoLocation().itemsList.get(index).y, m.getVideoLocation().itemsList.get(index).x);
                    }else{
                        pos = new MapPos(m.getVideoLocation().itemsList.get(index).x, m.getVideoLocation().itemsList.get(index).y);
                    }

                    // 创建标注
                    if (m.getType() == Media.TYPE_PLANE_VEDIO) {
                        // A negative angle is moved into 0 to 360 for the footprint: -30 becomes
                        // 330.
                        double angel = m.getVideoLocation().itemsList.get(index).angel < 0 ?
                                m.getVideoLocation().itemsList.get(index).angel + 360 : m.getVideoLocation().itemsList.get(index).angel;
                        MapPosVectorVector posV = new MapPosVectorVector();
                        //绘制polygon 内部面
                        PolygonStyleBuilder psb = new PolygonStyleBuilder();
                        psb.setColor(new Color(0x33ff0000));
                        LineStyleBuilder lsb = new LineStyleBuilder();
                        lsb.setColor(new Color(0xff0000ff));
                        lsb.setWidth(2);
                        psb.setLineStyle(lsb.buildStyle());

                        playingPolygon = PhotoRangeCalculate.getPhotoRangePolygon(mContext, m_proj,
                                m.getVideoLocation().itemsList.get(index).altitude, angel, m.getVideoLocation().itemsList.get(index).yuntai, 77, m.getVideoLocation().itemsList.get(index).x, m.getVideoLocation().itemsList.get(index).y,psb.buildStyle());
                        m_vdsPolygon.add(playingPolygon);

                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getPlaneMSB(com.garralin.cloudquery_leader.R.drawable.icon_photopoint_sel).buildStyle());
                    } else {
                        playingVideoMaker = new Marker(PubDef.getPosOnMapFrom84(m_proj, pos), getSelMSB().buildStyle());
                    }
                    // Example: an angle of 45 gives 315, and an angle of -30 gives 390 % 360, that
                    // is 30.
                    playingVideoMaker.setRotation((float) (360 - m.getVideoLocation().itemsList.get(index).angel) % 360);
                    m_vdsPolygon.add(playingVideoMaker);
                }
                break;
            }
        }
    }
}
