/*
 * Runs the detail panel for one mission polygon. setMission fills three tabs (basic info, the jz
 * form, attachments), draws the polygon, its label and photo arrows on three map layers, and keeps
 * mSaveMission as the working copy that form widgets and choose screens edit. Media returned
 * through onActivityResult goes straight into WyjzDbManager copy tables, and saveTuban later moves
 * it to the media tables and saves the copy. Save, clear and cloud query run on worker threads and
 * report to mHandler through the shared m_bResult and mStrErr. Broadcast receivers set flags that
 * are acted on once the panel is visible, and backBtnClick guards unsaved edits before tearing
 * everything down.
 */
package com.garralin.cloudquery_leader.wyjz;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dialog.ShowTextDialog;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.adapter.AttachRecyclerAdapter;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.bean.PolygonFillStyle;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.Variant;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;



import android.app.Activity;
import android.text.TextUtils;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.wyjz.bean.MediaTypeDef;
import com.garralin.cloudquery_leader.wyjz.bean.PhotoTypeDef;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.mobile.graphics.Color;
import com.garralin.mobile.styles.TextStyleBuilder;
import com.garralin.mobile.vectorelements.Polygon;
import com.garralin.mobile.vectorelements.Text;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;
import java.io.File;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.Toast;
import com.garralin.cloudquery_leader.util.DencryptUtil;
import com.garralin.cloudquery_leader.util.Md5Util;
import garralin.tdtlibrary.util.GeoPoint;
import org.json.JSONObject;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import org.json.JSONException;
import android.text.Editable;
import android.text.TextWatcher;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.util.AssetUtil;
import com.garralin.cloudquery_leader.util.EditTextUtil;
import com.garralin.cloudquery_leader.wyjz.util.KeyUtil;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import android.net.Uri;
import android.os.Bundle;
import com.garralin.cloudquery_leader.PicViewActivity;
import com.garralin.cloudquery_leader.VideoViewActivity;
import com.garralin.cloudquery_leader.camera.CameraActivity;
import com.garralin.cloudquery_leader.comparator.MediaIndexAscComparator;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.styles.LineStyleBuilder;
import com.garralin.mobile.styles.PolygonStyleBuilder;
import java.util.Collections;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.GridSpacingItemDecoration;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import java.math.BigDecimal;
import java.util.UUID;
import android.view.WindowManager;
import com.garralin.cloudquery_leader.camera.TakePicActivity;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import java.io.UnsupportedEncodingException;
import com.garralin.cloudquery_leader.util.ViewUtil;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Most methods read mMission and mSaveMission directly, so setMission has to run before any
 * handler, button or activity result reaches them. The panel lives between addLayout, which builds
 * the UI, layers and receivers when none exist, and destroyLayout, which removes them all.
 * hiddenLayout and showLayoutFromStack only hide and restore it while another screen sits on top.
 */
public class MissionDetailMgr extends BaseUIMgr {


    /**
     * 任务源被删除时的广播
     */
    private class TaskSourceDelBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String taskcode = intent.getStringExtra("taskcode");
            // Acts only when the broadcast's taskcode equals the shown mission's task code. A
            // missing code on either side, or a different task, is ignored.
            if (mMission != null && mMission.taskCode != null && taskcode != null
                    && mMission.taskCode.equals(taskcode)) {
                // The flag is set before the visibility check. When the panel is hidden under
                // another screen, showLayoutFromStack finds it and closes the panel with the
                // unsaved check skipped. When visible, backBtnClick runs at once, still going
                // through its unsaved-changes check, and the flag is cleared.
                mIsCurTaskSourceDel = true;
                if (isVisible()) {
                    backBtnClick();
                    mIsCurTaskSourceDel = false;
                }
            }
        }
    }


    /**
     * 图斑源被删除时的广播
     */
    private class MissionSourceDelBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MissionDetailMgr", "onReceive: mission source del");

            // The extra lists every mission id whose source was deleted; only a match with the
            // shown mission's id matters here.
            List<String> ids = intent.getStringArrayListExtra("missionIds");

            if (ids != null && mMission != null && mMission.id != null && ids.contains(mMission.id)) {
                // Same deferral as the task receiver: the flag waits for showLayoutFromStack when
                // the panel is hidden, and is cleared at once when backBtnClick runs now.
                mIsCurMissionSourceDel = true;

                if (isVisible()) {
                    Log.i("MissionDetailMgr", "onReceive: mission source del handle");
                    backBtnClick();
                    mIsCurMissionSourceDel = false;
                }
            }
        }
    }



    private class GpsStatusBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marks the satellite display as stale. When the panel is hidden the refresh waits,
            // and showLayoutFromStack applies it and clears the flag.
            mGpsStatusChange = true;
            if(isVisible()){
                GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }

    private static final String TAG = "MissionDetailMgr";

    /**
     * initHeaderLayout resets mSelDetailType to this each time the UI is built, so a rebuilt panel
     * always opens on the basic tab.
     */
    private static final DetailType DETAIL_TYPE_DEFAULT = DetailType.BASIC;
    /**
     * Code 1 is the photo group in the media type codes used throughout: 1 photo, 2 scan, 3 video.
     */
    private static final int MEDIA_TYPE_DEFAULT = 1;

    /**
     * One value per tab; refreshHeaderView shows the layout that matches the value and hides the
     * other two.
     */
    private enum DetailType{
        BASIC,
        JZ,
        ATTACH
    }

    //头部导航-----start
    private View widget_locate;
    private ViewGroup bottom_nav;
	private ViewGroup head_basic, head_jz, head_attach;
    private View widget_focus;
    private ImageView iv_pull;
    private ImageView iv_back;
    /**
     * Cloud icon: its image follows the mission's cloud state through refreshCloudStateView, and
     * its click handler in initWidget starts or opens a cloud query.
     */
    private ImageView widget_cloud;
    /**
     * Satellite icon and text, redrawn by GpsUtils.refreshSatellite on the gps.count broadcast or
     * on return from the stack.
     */
    private ImageView gps_status_iv;
    private TextView gps_status_tv;
    //头部导航-----end


    //底部导航-----start
    private ViewGroup bottom_clear;
    private ViewGroup bottom_save;
    private ViewGroup bottom_del;
    //底部导航-----end

    private ScrollLayout scrollLayout;

    // - widget
    private ViewGroup mWidgetsLayout;
    private ViewGroup mAttachLayout;
	private ViewGroup mBasicLayout;
    // - 界址
    private ViewGroup mJzLayout;
    // view
    private ViewGroup mMissionDetailLayout;
    private ContentScrollView contentScrollView;
    /**
     * Panel offsets in pixels. addLayout copies them from the values computed in the constructor,
     * and they feed the ScrollLayout offsets, refreshWidgetLoc and the visible map rectangle in
     * zoomToBound and zoomToCenter.
     */
    private int mLayoutExitOffset;
	private int mLayoutMaxOffset;

    //基本信息-----start
    private View info_jbxx_top;
    private View info_jbxx_top_divider;
    private ImageView iv_info_jbxx_top;
    private TextView btn_info_modifyBj;
    private EditText et_info_mianji;//面积
    private EditText et_info_new_bianhao;//编号（新）
    private TextView tv_info_xzqmc;//行政区名称
    private TextView tv_info_xzqdm;//行政区代码
    private TextView tv_info_tz;
    private TextView tv_info_xzb;//x坐标
    private TextView tv_info_yzb;//y坐标
    private EditText tv_info_bianhao;//图斑编号
    private TextView tv_info_bzsm_look;
    //================简单信息===============================
    private ImageView iv_info_tbjt;
    //基本信息-----end



    private LinearLayout ll_info_gdlx_y;
    private LinearLayout ll_info_gdlx_n;
    private EditText et_info_qsdwmc;//权属单位名称
    //属性栏布局
    private EditText et_info_wybz;
    private EditText et_info_wylx, et_info_wyjl, et_info_xxtbkd;
    // - 调查界址
    private EditText et_info_jzsm;
    private TextView tv_info_sfba;
    private TextView tv_info_bzsm;
    private TextView btn_info_tbbj_draw;
    private TextView btn_info_tbjt_load;

    private TextView tv_info_mianji;//面积
    private TextView tv_info_villagecode;
    private TextView tv_info_villagename;
    private TextView tv_info_sx;
    private TextView tv_info_taskName;//任务
    private TextView tv_info_czcbs;
    private TextView tv_info_sfzyjbnt;
    private TextView tv_info_wjzlx,
            tv_info_tbbj,
            tv_info_gdxhbz,
            tv_info_wyrddl;
    private TextView tv_info_nydldm;//农用地地类代码
    //========调查信息==============================================
    private TextView tv_info_qsxz;//权属性质
    private TextView tv_info_dcbz;
    private TextView tv_info_tblx;//图斑类型
    private TextView tv_info_gzqlxdm;
    private TextView tv_info_bianhao_name;//编号名称

    private View info_wyjg_view;
    private View info_wyjg_divider;
    private View ll_info_wyjg_n;
    private View ll_info_wyjg_y;
    private View info_wjzlx_view;
    private View info_wjzlx_divider;
    private View info_sfjz_view;
    private View info_sfjz_divider;
    private LinearLayout ll_info_sfjz_n;
    private LinearLayout ll_info_sfjz_y;
    private View info_wybz_view;
    private View info_wybz_divider;


    private LinearLayout ll_info_dlyxz_y;
    private LinearLayout ll_info_dlyxz_n;

    private View ll_info_xzqmc;
    private View ll_info_xzqdm;
    private View info_xzqmc_divider;
    private View info_xzqdm_divider;
    private LinearLayout ll_info_new_bianhao;
    private View v_info_new_bianhao_divider;



    private View info_jbxx_detail;
    private View info_gdxx_detail_view;
    private ImageView iv_info_gdxx_top;
    private View info_others_detail_view;
    private ImageView iv_info_others_top;
    private View info_glxx_detail_view;
    private View info_glxx_top_view;
    private ImageView iv_info_glxx_top;
    private View info_dcjz_detail;
    // - 外业检查
    private View info_dcjz_top;
    private ImageView iv_info_dcjz_top;




	private View attach_photoView, attach_videoView, attach_scanView;

	private RelativeLayout rl_attach_pic;
    private TextView tv_attach_photo_far_num;//远景照片数量
    private RecyclerView recyclerView_attach_photo_far;//远景照片列表
    private TextView tv_attach_photo_near_num;//近景照片数量
    private RecyclerView recyclerView_attach_photo_near;//近景照片列表
    private TextView tv_attach_photo_feature_num;//特征点照片数量
    private RecyclerView recyclerView_attach_photo_feature;//特征点照片列表

    private RelativeLayout rl_attach_scan;
    private RecyclerView recyclerView_attach_scan;//扫描件列表

    private RelativeLayout rl_attach_video;
    private RecyclerView recyclerView_attach_video;//视频列表

	/**
	 * Each list backs one AttachRecyclerAdapter and is filled by setMissionAttachInfo from the
	 * copy tables. A media with index n is drawn at adapter position n - 1, which every notify
	 * call here relies on.
	 */
	private List<MissionMedia> farPhotoMedias = new ArrayList<MissionMedia>();
	/**
	 * Created on demand in setMissionAttachInfo over the matching list. deleteCopyMedias nulls the
	 * three photo adapters and destroyLayout all five; refreshMissionMedia skips a null adapter.
	 */
	private AttachRecyclerAdapter farPhotoAdapter, nearPhotoAdapter, featurePhotoAdapter, scanAdapter, videoAdapter;
	private List<MissionMedia> nearPhotoMedias = new ArrayList<MissionMedia>();
	private List<MissionMedia> featurePhotoMedias = new ArrayList<MissionMedia>();
	private List<MissionMedia> scanMedias= new ArrayList<MissionMedia>();
	private List<MissionMedia> videoMedias = new ArrayList<MissionMedia>();
	/**
	 * Size given to MarkerStyleBuilder.setSize with DPI scaling on, used for every photo arrow so
	 * normal and selected arrows match.
	 */
	private float mPicArrowSize = 18.0f;
    /**
     * Scratch list that merges the three photo lists, rebuilt in setMissionAttachInfo only to add
     * their arrows to the map.
     */
    private List<MissionMedia> mMissionMediaList = new ArrayList<>();
    /**
     * Map focus and zoom saved by hiddenLayout and put back by showLayoutFromStack.
     */
    private MapPos mCenterPos;
    private float mZoomLevel;
    private Projection mProj = null;

    /**
     * Three sources, each owned by one VectorLayer from initLayer: polygons, labels, photo arrows.
     * destroyLayout removes the layers and nulls all six references, so anything that adds to them
     * must run between initLayer and destroyLayout.
     */
    private LocalVectorDataSource m_vdsPolygon = null, m_vdsText = null, m_vdsMarker = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerText = null;
    public VectorLayer m_layerMarker = null;

    /**
     * switchDetailType and switchMediaType return early when the value is unchanged, so these must
     * always match what is on screen.
     */
    private DetailType mSelDetailType = MissionDetailMgr.DETAIL_TYPE_DEFAULT;
    private int mSelMediaType = 1;
    /**
     * Map mode forwarded to TakePicActivity; mode 4 also forwards mCityPath when it is not empty.
     */
    private int m_selMapType;//地图模式

	private Mission mMission = null;
    private Mission mSaveMission = null;
	/**
	 * preSelMissionMedia is the media drawn as selected (list item and arrow); previewMissionMedia
	 * is the one last opened in a preview screen. onActivityResult moves the selection from the
	 * first to the second when the preview closes.
	 */
	private MissionMedia preSelMissionMedia = null, previewMissionMedia = null;

    /**
     * Set by delMission so backBtnClick skips the unsaved check for a mission that no longer
     * exists; destroyLayout resets it.
     */
    private boolean mIsMissionDel = false;
    /**
     * Marks any media added, replaced or deleted since the last save or clear. hasUnSavedInfo and
     * saveTuban treat it as a change even when the form fields match.
     */
    private boolean isTakePicture = false;
    /**
     * Sticky form-change flag: once hasUnSavedInfo, saveTuban or a pending copy marker sets it, it
     * stays true until a successful save, a confirmed discard or the next setMission.
     */
    private boolean isChangeMission = false;
    /**
     * Set by clearMission when the cleared mission had state 1, telling the clear handler to
     * restyle the polygon for its new state.
     */
    private boolean clearStateChange = false;
    //离线Map包路径（存储每一个市）
    private String mCityPath;
    private String mChooseSplitStr = "/";
    /**
     * Filled by initKey from the bundled certificate. An empty buffer means the key has not been
     * read yet, so takePhotoMedia reads it before the first photo.
     */
    private StringBuffer m_AppKey = new StringBuffer();

    /**
     * One progress dialog shared by save, clear and cloud query; each gets its own title and is
     * dismissed in mHandler.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Built in setMissionBasicInfo only when the bzsm text is long, and shown by the look link
     * that is visible only in that case.
     */
    private ShowTextDialog dialog;
    private NewCloudResultBroadcast mNewCloudResultBroadcast;
    /**
     * Set by the source-deleted receivers while the panel is hidden; showLayoutFromStack then
     * closes the panel instead of showing it.
     */
    private boolean mIsCurMissionSourceDel = false;
    private boolean mIsCurTaskSourceDel = false;
    /**
     * Set when a cloud result for this mission arrives while the panel is hidden;
     * showLayoutFromStack then calls showCloudResult.
     */
    private boolean mHasCloudResult = false;
    /**
     * Set just before backBtnClick to skip the unsaved-changes check; backBtnClick clears it
     * again.
     */
    private boolean mIsForceReturn = false;
    private MissionSourceDelBroadcast mMissionSourceDelBroadcast;
    private TaskSourceDelBroadcast mTaskSourceDelBroadcast;
    private GpsStatusBroadcast mGpsStatusBroadcast;
    /**
     * Set when a GPS broadcast arrives while the panel is hidden, so the satellite view is
     * refreshed on return.
     */
    private boolean mGpsStatusChange = false;

    /**
     * Result and error text shared between worker threads and mHandler: a worker sets m_bResult,
     * with mStrErr filled by the manager calls, just before posting its message, and the handler
     * reads both on the main thread.
     */
    private boolean m_bResult = true;
    private StringBuffer mStrErr = new StringBuffer();

    /**
     * mission.state when setMission ran; destroyLayout broadcasts a state change only when the
     * current state differs.
     */
    private int mInitState;
    /**
     * Taken from the app on the first locate call and reused afterwards.
     */
    private MyLocationOverlay myLocationOverlay;

    /**
     * Scroll status saved by hiddenLayout and reapplied by showLayoutFromStack through
     * invalidateScrollLayout.
     */
    private ScrollLayout.Status mStatus;
    /**
     * Fill style from setMission, reused by refreshMissionOverlay whenever the state changes.
     */
    private PolygonFillStyle mPolygonFillStyle;
    private int mInitLayoutMaxOffset;
    private int mInitLayoutExitOffset;

    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            // OPENED and EXIT share the pull-up icon and CLOSED gets pull-down. The floating
            // widgets are then moved to sit on the panel's edge for the new status.
            switch (status) {
                case OPENED:
                case EXIT:
                    iv_pull.setImageResource(R.drawable.pull_up);
                    break;
                case CLOSED:
                    iv_pull.setImageResource(R.drawable.pull_down);
                    break;
                default:
                    break;
            }
            refreshWidgetLoc(status);
            Log.i(TAG, "onScrollFinished: " + status.name());
        }

        @Override
        public void onScrollProgressChanged(float currentProgress) {
        }
    };

    /**
     * Handles worker results on the thread that created this manager. what 3 ends a save, 4 a
     * clear and 5 a cloud query request. Each case first dismisses the progress dialog and then
     * reads m_bResult and mStrErr, set by the worker just before sending.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 3: //保存
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        isTakePicture = false;
                        isChangeMission = false;
                        // On success the copy becomes the new baseline: the state goes back into
                        // mMission, with the polygon restyled only if it changed, isApply is
                        // cleared and the jz fields are copied into mMission, so
                        // contrastJzinfoWithAnother reports no difference afterwards.
                        if (mMission.state != mSaveMission.state) {
                            mMission.state = mSaveMission.state;
                            refreshMissionOverlay();
                        }
                        mSaveMission.isApply = false;
                        mMission.getJzinfoFromAnother(mSaveMission);
                        ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u6210\u529f\uff01");
                    } else {
                        // On failure mStrErr is shown and logged, while mSaveMission and both
                        // change flags are left as they were.
                        ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u5931\u8d25\uff1a" + String.valueOf(mStrErr));
                        LogManager.saveErrLog(mContext, "\u4fdd\u5b58\u5931\u8d25\uff1a" + mStrErr);
                    }
                    break;
                case 4: //清除
                    mProgressDialog.dismiss();
                    // After a clear the copy is reset from the cleared mMission and all three tabs
                    // are refilled from it; setMissionAttachInfo reloads the now-empty media
                    // lists.
                    if (m_bResult) {
                        isTakePicture = false;
                        mSaveMission.getJzinfoFromAnother(mMission);
                        ToastUtil.showMsg(mContext, "\u6e05\u9664\u6210\u529f\uff01");
                        setMissionBasicInfo(mMission);
                        setMissionJzInfo(mMission);
                        setMissionAttachInfo(mMission);
                        if (clearStateChange) {
                            refreshMissionOverlay();
                            clearStateChange = false;
                        }
                    } else {
                        // A failed clear leaves the tabs showing their previous contents; only
                        // mStrErr is logged.
                        ToastUtil.showMsg(mContext, "\u6e05\u9664\u5931\u8d25\uff01");
                        LogManager.saveErrLog(mContext, "\u6e05\u9664\u5931\u8d25\uff1a" + mStrErr);
                    }
                    break;
                case 5: //云查询请求
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        // The success dialog cannot be cancelled by the user; an RxJava timer
                        // observed on the main thread closes it 3000 ms later.
                        final SuccessDialog successDialog = new SuccessDialog(mContext);
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        // 3秒后自动关闭
                        Observable.timer(3000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                successDialog.dismiss();
                            }
                        });
                        // The CloudService built by sendCloudQuery comes back in message.obj. Its
                        // state is set to 0, which refreshCloudStateView draws as in progress and
                        // the cloud click answers with a toast. A failed database insert only
                        // toasts, and the record is still attached to mMission.
                        CloudService cloudService = (CloudService) message.obj;
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, mStrErr)) {
                            ToastUtil.showMsg(mContext,
                                    "\u5c06\u4e91\u67e5\u8be2\u8bb0\u5f55\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff1a"
                                    + String.valueOf(mStrErr));
                        }
                        mMission.cloudService = cloudService;
                        refreshCloudStateView(mMission.cloudService.state);
                    } else {
                        mProgressDialog.dismiss();
                        ToastUtil.showMsg(mContext, "\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a" + String.valueOf(mStrErr));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requires the Context to be MainActivity, whose projection converts every coordinate here.
     * Offsets: max is 45% of the real screen height plus 45 dp, exit is 48 dp plus 45 dp. Example:
     * a 2000 px screen at density 3 gives 900 + 135 = 1035 px and 144 + 135 = 279 px.
     */
    public MissionDetailMgr(Context context, ViewGroup group, UIManager manager) {
        super(context, group, manager);
        mProj = ((MainActivity) context).getProjection();
        mInitLayoutMaxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.45) + DensityUtil.dip2px(mContext, 45);
        mInitLayoutExitOffset = DensityUtil.dip2px(mContext, 48) + DensityUtil.dip2px(mContext, 45);
        Log.i(TAG, "MissionDetailMgr: " + mInitLayoutMaxOffset);
        mProgressDialog = new ProgressDialog(mContext);
        // Configured once here; save, clear and cloud query only change its title before showing
        // it.
        Common.SetProgressDialog(mProgressDialog, 0);
    }

    /**
     * 按附件类型、子类型把附件加入对应列表
     */
    private void addMedia(int type, int subType, MissionMedia media) {
        // Caps per list are 6 far, 9 near, 5 feature, 9 scan and 9 video, passed to
        // addMissionMedia so the row stops growing at that many slots. Unknown type or subtype
        // codes are dropped without being added.
        if (type == 1) {
            if (subType == 1) {
                addMissionMedia(farPhotoAdapter, farPhotoMedias, media, 6);
            } else if (subType == 2) {
                addMissionMedia(nearPhotoAdapter, nearPhotoMedias, media, 9);
            } else if (subType == 3) {
                addMissionMedia(featurePhotoAdapter, featurePhotoMedias, media, 5);
            }
        } else if (type == 2) {
            addMissionMedia(scanAdapter, scanMedias, media, 9);
        } else if (type == 3) {
            addMissionMedia(videoAdapter, videoMedias, media, 9);
        }
    }

    /**
     * Appends the media and redraws its slot at index - 1. If it now holds the highest index
     * WyjzUtil.getMaxIndex reports and that index is below maxCount, one more position is inserted
     * after it. Example with far photos (cap 6): adding index 4 redraws position 3 and inserts
     * position 4; adding index 6 redraws position 5 and inserts nothing.
     */
    private void addMissionMedia(AttachRecyclerAdapter adapter, List<MissionMedia> medias, MissionMedia media, int maxCount) {
        medias.add(media);
        adapter.notifyItemChanged(media.index - 1);
        int maxIndex = WyjzUtil.getMaxIndex(medias);
        // 未达到最大数量时在末尾插入新项
        if (media.index == maxIndex && maxIndex < maxCount) {
            adapter.notifyItemInserted(maxIndex);
        }
    }

    /**
     * 为照片附件添加方向箭头标注
     */
    private void addMissionMediaMarksOverlay(List<MissionMedia> medias) {
        // Only type 1 media get arrows, placed at the media's lon/lat converted through mProj.
        // This adds new markers without removing older ones, so it is meant for freshly loaded
        // lists.
        for (int i = 0; i < medias.size(); i++) {
            MissionMedia media = medias.get(i);
            if (media.type == 1) {
                MarkerStyleBuilder builder = new MarkerStyleBuilder();
                builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
                builder.setScaleWithDPI(true);
                builder.setSize(mPicArrowSize);
                media.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mProj,
                        new MapPos(media.pos.dLon, media.pos.dLat)), builder.buildStyle());
                // Rotation is (360 - angle) % 360: angle 90 gives 270 and angle 0 gives 0, since
                // 360 % 360 is 0.
                media.markerOverlay.setRotation((360.0f - media.angle) % 360.0f);
                // Metadata text is type, subtype and index joined by commas, for example 1,2,3 for
                // the third near photo.
                media.markerOverlay.setMetaDataElement("marker",
                        new Variant(media.type + "," + media.subType + "," + media.index));
                m_vdsMarker.add(media.markerOverlay);
            }
        }
    }

    /**
     * Draws the polygon and label, then fits the map to the mission; setMission calls this last,
     * once the layers from initLayer exist.
     */
    private void addMissionOverlay(Mission mission, PolygonFillStyle style) {
        addSingleJctb(mission, style);
        focusAndZoomToMission(mission);
    }
    /**
     * 添加多边形相关要素
     *
     * @param mission
     */
    private void addPolygonOverlay(Mission mission, int fillColor, int strokeColor) {
        // A null shape or WKT that fails to parse shows a toast and draws nothing, leaving
        // polygonOverlay as it was.
        if (mission.shape == null) {
            ToastUtil.showMsg(mContext, "\u56fe\u6591\u6570\u636e\u4e3a\u7a7a");
            return;
        }

        WKTReader reader = new WKTReader();
        Geometry geom = null;
        try {
            geom = reader.read(mission.shape);
        } catch (Exception e) {
            ToastUtil.showMsg(mContext, "\u52a0\u8f7d\u591a\u8fb9\u5f62\u5931\u8d25\uff01" + e.toString());
            return;
        }

        // The geometry can yield several polygons; all go into the source, but only the first is
        // kept as polygonOverlay and tagged with the mission id, so refreshMissionOverlay restyles
        // only that one.
        List<Polygon> polygons = MapUtil.getPolygonListFromGeom(mProj, geom, mission, fillColor, strokeColor);
        if (polygons != null && polygons.size() > 0) {
            for (Polygon polygon : polygons) {
                m_vdsPolygon.add(polygon);
            }

            mission.polygonOverlay = polygons.get(0);
            mission.polygonOverlay.setMetaDataElement("polygon", new Variant(mission.id));
        }

        // Removes any element event listener from the polygon layer, so taps on the drawn polygon
        // trigger no callback from it.
        m_layerPolygon.setVectorElementEventListener(null);
    }

    private void addSingleJctb(Mission mission, PolygonFillStyle fillStyle) {

        // Fill colour depends on the state and the chosen fill style, stroke colour on the state
        // alone; refreshMissionOverlay uses the matching Color helpers when the state changes.
        addPolygonOverlay(mission, WyjzUtil.getPolygonFillColorInt(mission.state, fillStyle), WyjzUtil.getPolygonStrokeColorInt(mission.state));

        //添加图说
        addTextOverlay(mission);
    }

    /**
     * 地图上添加图斑文字图说
     */
    private void addTextOverlay(Mission mission) {
        //添加图斑编号文字覆盖物
        TextStyleBuilder txt_stylebuilder = new TextStyleBuilder();
        txt_stylebuilder.setStrokeColor(new Color(0xFF01FDFD));
        txt_stylebuilder.setColor(new Color(0xFF01FDFD));
        // Screens above 320 dpi get a 4 dp font with a 0.2 dp stroke; others get 8 dp with 0.6 dp.
        if (DensityUtil.getScreenDPI(mContext) > 320) {
            txt_stylebuilder.setFontSize(DensityUtil.dip2px(mContext, 4));//字体大小
            txt_stylebuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.2f));//设置画笔粗细
        } else {
            txt_stylebuilder.setFontSize(DensityUtil.dip2px(mContext, 8));//字体大小
            txt_stylebuilder.setStrokeWidth(DensityUtil.dip2px(mContext, 0.6f));//设置画笔粗细
        }

        // correctXY recomputes the label point from the stored center; a null result skips the
        // label and leaves textOverlay unchanged.
        PubDef.GwPoint gwPoint = PubDef.correctXY(mission.center, null, mission);//重新计算center点
        if (gwPoint == null) {
            return;
        }
        //添加文字覆盖物 外业编号
        Text text = new Text(PubDef.getPosOnMapFrom84(mProj, new MapPos(gwPoint.dLon, gwPoint.dLat)), txt_stylebuilder.buildStyle(), "");
        text.autoNotifyElementChanged(true);
        // The label shows getMissionShowBh, the same text the cloud click copies into the cloud
        // record's bh.
        String tbbh = WyjzUtil.getMissionShowBh(mission);
        text.setText(tbbh);

        mission.textOverlay = text;

        m_vdsText.add(text);
    }

    /**
     * 根据媒体类型更新列表项
     *
     * @param type  媒体类型
     * @param subtype 媒体子类型
     * @param media  媒体
     */
    private void changeMedia(int type, int subtype, MissionMedia media) {
        // Unlike addMedia this only redraws an existing row and adds nothing to any list, so it
        // suits a slot whose media object was updated in place. Unknown codes return without
        // touching any adapter.
        RecyclerView.Adapter adapter = null;

        if (type == 1) {
            if (subtype == 1) {
                adapter = farPhotoAdapter;
            } else if (subtype == 2) {
                adapter = nearPhotoAdapter;
            } else if (subtype == 3) {
                adapter = featurePhotoAdapter;
            } else {
                return;
            }
        } else if (type == 2) {
            adapter = scanAdapter;
        } else if (type == 3) {
            adapter = videoAdapter;
        } else {
            return;
        }

        // 数组索引从0开始，序号从1开始
        adapter.notifyItemChanged(media.index - 1);
    }

    /**
     * 检查所有的媒体类型的数量是否符合要求
     *
     * @return
     */
    private boolean checkMedia() {
        // Only the photo group is checked: for type 1 each of the three subtypes must hold at
        // least one item not marked deleted. Scans and videos are never counted here.
        for (int i = 1; i <= 3; ++i) {
            if (i == 1) {
                for (int j = 1; j <= 3; ++j) {
                    if (!checkPhotoMedia(i, j)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * 检查图斑是否填报完整
     *
     * @param mission
     * @return
     */
    private boolean checkMission(Mission mission) {

        // isMyCreate is read from mMission and the other fields from the argument, which saveTuban
        // passes as mSaveMission. wyjg must be chosen (not -1) on missions not created by the
        // user, wylx must be non-empty, and media counts are checked only for user-created
        // missions or wyjg 0. Example: an imported mission with wyjg 1 and wylx filled passes
        // without any photo.
        if (!mMission.isMyCreate && mission.wyjg == -1) {
            ToastUtil.showMsg(mContext, "\u8bf7\u9009\u62e9\u5916\u4e1a\u7ed3\u679c\u7684\u6b63\u786e\u6027");
            return false;
        }

        if (TextUtils.isEmpty(mission.wylx)) {
            ToastUtil.showMsg(mContext, "\u8bf7\u586b\u5199\u5916\u4e1a\u7c7b\u578b");
            return false;
        }

        // 非本人新增且外业结果不为0的图斑不需要检查媒体
        if (!mMission.isMyCreate && mission.wyjg != 0) {
            return true;
        } else {
            if (!checkMedia()) {
                return false;
            }
        }

        return true;
    }

    /**
     * 检查照片/扫描件 数量
     * type 数据类型
     * subtype 子类型
     *
     * @return
     */
    private boolean checkPhotoMedia(int type, int subtype) {
        // Each photo subtype requires one live item; any other type or subtype requires 0 and
        // passes at once.
        List<MissionMedia> medias;
        int count = 0;// 实际有效的数量
        int requiredCount = 0;// 需要的数量
        if (type == 1) {
            if (subtype == 1) {
                medias = farPhotoMedias;
                requiredCount = 1;
            } else if (subtype == 2) {
                medias = nearPhotoMedias;
                requiredCount = 1;
            } else if (subtype == 3) {
                medias = featurePhotoMedias;
                requiredCount = 1;
            } else {
                requiredCount = 0;
                medias = null;
            }
        } else {
            medias = null;
            requiredCount = 0;
        }

        if (requiredCount == 0) {
            return true;
        }

        // Counting stops as soon as the required number is reached, so only the first live item
        // matters when the requirement is 1.
        for (MissionMedia media : medias) {
            // 已删除的不计数
            if (media.operateState == 3) {
                continue;
            }

            ++count;
            if (count >= requiredCount) {
                return true;
            }
        }

        // The toast names the photo subtype from PhotoTypeDef, when type is 1, followed by the
        // media type from MediaTypeDef.
        if (count < requiredCount) {
            String mediaName = "";
            if (type == 1) {
                mediaName = PhotoTypeDef.photoTypeCodeToStr(subtype);
            }

            mediaName += MediaTypeDef.mediaTypeCodeToStr(type);

            ToastUtil.showMsg(mContext, mediaName + "\u7684\u6570\u91cf\u4e0d\u7b26\u5408\u8981\u6c42\uff01");
            return false;
        }

        return true;
    }

    /**
     * Each choose method hides this panel and opens the shared choose screen with a field code (3
     * to 9), the current value from mSaveMission and the separator "/". The picked value returns
     * through setChooseResult with the same code. hiddenLayout only hides the panel, so its state
     * survives until showLayoutFromStack.
     */
    private void chooseCzcbs() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(8, mSaveMission.czcbz, mChooseSplitStr);
    }

    private void chooseDcbz() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(7, mSaveMission.dcbz, mChooseSplitStr);
    }

    private void chooseGdxhbz() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(5, mSaveMission.gdxhbz, mChooseSplitStr);
    }

    /**
     * 拍照
     */
    private void choosePhotoMedia(final List<MissionMedia> medias, int type, int subtype, int count) {
        // Opens the album picker for a scan slot with request code 25; the result lands in
        // echoDetailAttachAlbumPic. The type extra is mSelMediaType, the subtype and index come
        // from the last two arguments, and the picker is told to hide its camera entry.
        Intent intent1 = new Intent(mContext, PhotoPickerActivity.class);
        intent1.putExtra("type", mSelMediaType);
        intent1.putExtra("subtype", subtype);
        intent1.putExtra("index", count);
        intent1.putExtra("is_show_camera", false);
        intent1.putExtra("select_mode", 0);
        intent1.putExtra("request_code", 25);
        ((Activity) mContext).startActivityForResult(intent1, 25);
    }

    private void chooseQsxz() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(9, mSaveMission.bghqsxz, mChooseSplitStr);
    }

    private void chooseTbbj() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(4, mSaveMission.tbbj, mChooseSplitStr);
    }

    private void chooseWjzlx() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(3, mSaveMission.wjzlx, mChooseSplitStr);
    }

    private void chooseWyrddl() {
        hiddenLayout();
        mUiMgr.getChooseTypeMgr().showLayout();
        mUiMgr.getChooseTypeMgr().set(6, mSaveMission.wyrddl, mChooseSplitStr);
    }

    /**
     * 清空多媒体
     *
     * @param mission
     * @return
     */
    private boolean clearMedia(Mission mission) {
        // 先将图斑上的在地图上的图标删除
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearPhotoInMap();
            }
        });
        // Called from the clear worker and from delMission on the main thread; runOnUiThread posts
        // the block from a worker and runs it at once on the main thread. Arrows are removed
        // first, while the lists still reach them, then media rows, copy rows and stored videos
        // are deleted, and the lists are emptied last. A failed copy delete is only logged; a
        // failed delMissionMedias returns false.
        if (WyjzDbManager.getInstance(mContext) != null
                && WyjzDbManager.getInstance(mContext).delMissionMedias(mission.id, mStrErr)) {
            // 删除压缩的照片等等
            if (WyjzDbManager.getInstance(mContext) == null
                    || !WyjzDbManager.getInstance(mContext).deleteMediasFromCopy(mission.id, mStrErr)) {
                Log.e("MissionDetailMgr", mStrErr.toString());
                LogManager.saveErrLog(mContext, "clearMedia " + mStrErr);
            }
            // 删除存储空间的视频
            clearMediaInStorage(mission);

            // 清空列表
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    farPhotoMedias.clear();
                    nearPhotoMedias.clear();
                    featurePhotoMedias.clear();
                    scanMedias.clear();
                    videoMedias.clear();
                }
            });
            return true;
        }

        LogManager.saveErrLog(mContext, "clearMedia " + mStrErr);
        return false;
    }

    /**
     * 清除在存储空间的视频
     *
     * @param mission
     */
    private void clearMediaInStorage(Mission mission) {
        // Returns at once when the mission has no bh.
        if (mission == null || TextUtils.isEmpty(WyjzUtil.getMissionBh(mission))) {
            return;
        }
        String filePath = SurveyApp.WYJZ_PATH + File.separator + mission.xzqdm
                + "_" + mission.xzqmc + File.separator + "video";
        File file = new File(filePath);
        // Videos live in WYJZ_PATH/xzqdm_xzqmc/video; a missing folder means nothing to delete.
        if (!file.exists() || !file.isDirectory()) {
            return;
        }
        File[] listF = file.listFiles();
        if (listF != null && listF.length > 0) {
            for (int i = 0; i < listF.length; i++) {
                // The bh sits between the first and last underscore. Example: JCTB_123_2.mp4 gives
                // start 4, end 8 and the text 123; a name with one underscore has start equal to
                // end and is skipped.
                int start = listF[i].getName().indexOf("_");
                int end = listF[i].getName().lastIndexOf("_");
                if (start == -1 || end == -1 || start >= end) {
                    continue;
                }
                String tbbh = listF[i].getName().substring(start + 1, end);
                if (!TextUtils.isEmpty(tbbh) && tbbh.equals(WyjzUtil.getMissionBh(mission))) {
                    listF[i].delete();
                }
            }
        }
    }

    /**
     * 清除图斑上的数据
     *
     * @param mission
     * @return
     */
    private boolean clearMission(Mission mission) {

        // Resets wyjg to -1, the unselected value, and empties wylx and wyjl.
        mission.wyjg = -1;
        mission.wylx = "";
        mission.wyjl = "";
        // Only user-created missions lose their tbbh, because that number was entered by the user.
        if (mission.isMyCreate) {
            mission.tbbh = "";//图斑编号
        }
        // clearStateChange is set only for an old state of 1, and reset for 2. States 2 and 3 are
        // kept, any other state becomes 0, and both branches make the same missionClearJZDb call.
        if (mission.state == 1) {
            clearStateChange = true;
        }

        if (mission.state == 2) {
            clearStateChange = false;
            mission.state = 2;
            if (WyjzDbManager.getInstance(mContext) == null
                    || !WyjzDbManager.getInstance(mContext).missionClearJZDb(mission, mStrErr)) {
                return false;
            }
        } else {
            if (mission.state == 3) {
                mission.state = 3;
            } else {
                mission.state = 0;
            }

            if (WyjzDbManager.getInstance(mContext) == null
                    || !WyjzDbManager.getInstance(mContext).missionClearJZDb(mission, mStrErr)) {
                return false;
            }
        }

        return true;
    }

    /**
     * 移除图斑图层上的点要素
     */
    private void clearPhotoInMap() {
        // Removes and forgets the arrows of all three photo lists while leaving the lists intact.
        // Must run before the lists are emptied, since the arrows are reachable only through the
        // media objects.
        List<MissionMedia> photoList = new ArrayList<>();
        photoList.addAll(farPhotoMedias);
        photoList.addAll(nearPhotoMedias);
        photoList.addAll(featurePhotoMedias);
        for (MissionMedia media : photoList) {
            if (media.type != 1) {
                continue;
            }

            if (media.markerOverlay != null) {
                m_vdsMarker.remove(media.markerOverlay);
                media.markerOverlay = null;
            }
        }
    }

    /**
     * 清空图斑
     */
    private boolean clearTuban() {
        // Runs on the worker started by showClearDialog. Field reset and database clear come
        // first, and media are removed only when that succeeded.
        if (!clearMission(mMission)) {
            return false;
        }

        // 删除该图斑上的多媒体
        if (!clearMedia(mMission)) {
            return false;
        }

        return true;
    }

    /**
     * The server-side cloud record is deleted on a background thread and its result only logged,
     * while local deletes run here. Order: mission row and media rows, where any failure toasts
     * and stops; then clearMedia for copies and stored videos; then map overlays; then the local
     * cloud row. Finally mission.del is broadcast with task and area codes and mIsMissionDel lets
     * backBtnClick close without the unsaved check.
     */
    private void delMission() {

        BaseCloudService cloudService = mMission.cloudService;
        if (cloudService != null && !TextUtils.isEmpty(cloudService.id)) {
            // 请求服务器删除该图斑的云查询
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    // Reads mMission.cloudService when the thread runs, which can be after the
                    // panel has started closing.
                    if (!mApp.getSurveyLogic().delCloudServiceFromServer(mMission.cloudService.id, mStrErr)) {
                        Log.e("MissionDetailMgr", "\u5220\u9664\u56fe\u6591\u7684\u4e91\u67e5\u8be2\u5931\u8d25: " + mStrErr);
                    }
                }
            });
        }


        // 从mission表中删除
        if ((WyjzDbManager.getInstance(mContext) == null
                || !WyjzDbManager.getInstance(mContext).deleteMissionBasic(mMission.id, mStrErr))
                || !WyjzDbManager.getInstance(mContext).delMissionMedias(mMission.id, mStrErr)) {
            ToastUtil.showMsg(mContext, "\u5220\u9664\u5931\u8d25\uff01" + mStrErr.toString());
            LogManager.saveErrLog(mContext, "\u5220\u9664\u65b0\u589e\u56fe\u6591\u5931\u8d25: " + mStrErr);
            return;
        }

        // 清空多媒体，包括照片/视频
        clearMedia(mMission);

        // 从图斑地图图层中去除
        if (mMission.polygonOverlay != null) {
            m_vdsPolygon.remove(mMission.polygonOverlay);
            mMission.polygonOverlay = null;
        }
        if (mMission.textOverlay != null) {
            m_vdsText.remove(mMission.textOverlay);
            mMission.textOverlay = null;
        }

        // A failed local cloud delete is only logged and does not stop the rest of the deletion.
        if (mMission.cloudService != null) {
            if (CloudDbManager.getInstance(mContext) == null
                    || !CloudDbManager.getInstance(mContext).delCloudServiceByMissionIdFromDb(mMission.id, mStrErr)) {
                Log.e("MissionDetailMgr", "delMission: " + mStrErr);
            }
        }

        ToastUtil.showMsg(mContext, "\u5220\u9664\u6210\u529f\uff01");
        // 发送删除事件通告
        Intent intent = new Intent("mission.del");
        // Receivers of mission.del get the task and area codes, not the mission id.
        intent.putExtra("taskcode", mMission.taskCode);
        intent.putExtra("areacode", mMission.xzqdm);
        mContext.sendBroadcast(intent);

        // Set before backBtnClick so the mission's state-0, user-created check does not block
        // leaving.
        mIsMissionDel = true;

        backBtnClick();
    }

    private void drawTbbj() {
    }

	/**
	 * Handles a picked album image (request 25). Reads EXIF time and orientation, decodes a
	 * downsampled copy, rotates it and keeps it as JPEG quality 50 plus an 80x80 thumbnail at
	 * quality 100. The image either replaces the scan media with the same type, subtype and index
	 * or becomes a new one; both paths save to the copy table and flag the mission's copy media as
	 * changed. Position and angle are always 0.
	 */
	private void echoDetailAttachAlbumPic(Intent data)
	{

		isTakePicture=true;
		// The extras come back from PhotoPickerActivity as choosePhotoMedia sent them; -1 stands
		// for a missing extra.
		int type= data.getIntExtra("type", -1);
		int subtype= data.getIntExtra("subtype", -1);
		int index= data.getIntExtra("index", -1);
		ArrayList<String> pick_result= data.getStringArrayListExtra("picker_result");

		Bitmap bmpUpload= null;
		ByteArrayOutputStream baos = null;
		String updateTime= "";

		// Without a picked path these stay empty and 0, and the decode below yields null, so the
		// method ends with the first failure toast.
		String absPathOfImage = "";
		int orientation = 0;
		if(pick_result != null && pick_result.size() > 0)
		{
			absPathOfImage= pick_result.get(0);
			try {
				ExifInterface exif= new ExifInterface(absPathOfImage);
				// If EXIF reading or parsing throws, updateTime falls back to the current time
				// and orientation may stay 0.
				updateTime= exif.getAttribute("DateTime");
				// EXIF DateTime separates date parts with colons (yyyy:MM:dd), so it is parsed
				// with that pattern and reformatted with dashes; a missing value falls back to the
				// current time.
				orientation=
						exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				SimpleDateFormat f= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				if(!TextUtils.isEmpty(updateTime))		//拍照
				{
					SimpleDateFormat f2= new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
					updateTime= f.format(f2.parse(updateTime));
				}
				else
				{
					updateTime= f.format(new Date());
				}
			}catch(Exception e){
				e.printStackTrace();
				updateTime= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
			}
		}

		int scale= 1;
		try {

			// inSampleSize is sqrt(bytes / 307200) rounded. Example: 1,228,800 bytes gives sqrt(4)
			// + 0.5 = 2.5, cast to 2, halving each side; 100,000 bytes gives 1. If the size cannot
			// be read, scale stays 1; a result of 0 is treated like 1 by BitmapFactory.
			scale = (int) (Math.sqrt((float) FileUtil.getFileSize(absPathOfImage) / 307200) + .5);
		} catch (IOException e) {
			e.printStackTrace();
			LogManager.saveErrLog(mContext,"获取文件"+absPathOfImage+"大小失败："+e.toString());
		}

		int degree= 0;
		// The EXIF rotation is applied only when the device's default orientation is portrait;
		// otherwise degree stays 0 and the image is kept as stored.
		if(PhoneUtil.getDefaultOrientation((Activity)mContext)==Configuration.ORIENTATION_PORTRAIT )
		{
			//按照片的EXIF方向调整角度
			if(orientation==ExifInterface.ORIENTATION_ROTATE_90){
				degree=90;
			}else if(orientation==ExifInterface.ORIENTATION_ROTATE_180){
				degree=180;
			}else if(orientation==ExifInterface.ORIENTATION_ROTATE_270){
				degree=270;
			}

		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize= scale;	//缩放比
		// A null bitmap from decodeFile leads to the outer else, which logs and asks the user to
		// pick again.
		bmpUpload= BitmapFactory.decodeFile(absPathOfImage, options);
		//2、旋转拍照方向
		bmpUpload= ImageUtil.rotateImageView(degree,bmpUpload);

		baos= new ByteArrayOutputStream();

		if(bmpUpload != null)
		{
			bmpUpload.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			bmpUpload.recycle();
			// The thumbnail is made from the original file, not the downsampled bitmap, and is
			// rotated by the same degree.
			Bitmap bmpMini= ImageUtil.getThumbBitmap(absPathOfImage,80,80);
			bmpMini= ImageUtil.rotateImageView(degree,bmpMini);
			ByteArrayOutputStream baosMini= new ByteArrayOutputStream();
			if(bmpMini != null)
			{
				bmpMini.compress(Bitmap.CompressFormat.JPEG,100,baosMini);
				bmpMini.recycle();

				// Only scanMedias is searched, so album images always land in the scan list.
				boolean scan= false;
				for(MissionMedia m: scanMedias)
				{
					if(m.type == type && m.subType == subtype && m.index==index) {

						// Album images carry no location, so position and angle are reset to 0;
						// operateState becomes 1 when the slot has no id yet, else 2.
						m.pos.dLat = 0;
						m.pos.dLon = 0;
						m.data = baos.toByteArray();
						m.dataMini=baosMini.toByteArray();
						m.updateTime = updateTime;
						m.angle=0;
						// 1：新增，2：修改
						if (TextUtils.isEmpty(m.id))
							m.operateState = 1;
						else
							m.operateState = 2;

						// 1：图片
						if(m.type==1)
						{
							MarkerStyleBuilder mb = new MarkerStyleBuilder();
							mb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
							mb.setScaleWithDPI(true);
							mb.setSize(mPicArrowSize);

							// The previous arrow is removed from the source before the replacement
							// is added, so a slot never shows two arrows.
							if(m.markerOverlay!=null)
								m_vdsMarker.remove(m.markerOverlay);
							m.markerOverlay=new Marker(
										PubDef.getPosOnMapFrom84(mProj,new MapPos(m.pos.dLon, m.pos.dLat)),
										mb.buildStyle());
							m.markerOverlay.setRotation((360- m.angle) % 360);
							m_vdsMarker.add(m.markerOverlay);
						}


						// The updated item becomes the selection: the old selection is unselected
						// and redrawn first, then preSelMissionMedia points here.
						m.isSel=true;
						refreshPreSelMissionMedia();
						preSelMissionMedia=m;

						changeMedia(type, subtype, m);
						// Marks the slot as found so no new item is created; the two database
						// writes below run for this item only, and each failure toasts and logs
						// without stopping the other.
						scan = true;

						//保存任务多媒体文件到数据库
						if(WyjzDbManager.getInstance(mContext)==null ||
								!WyjzDbManager.getInstance(mContext).saveMissionMediaToCopy(
										m,
										PubDef.getMD5(Common.getKey()),new StringBuffer(),mStrErr))
						{
							ToastUtil.showMsg(mContext,"保存图片失败："+mStrErr);
							LogManager.saveErrLog(mContext,"保存图片失败："+mStrErr);
							Log.e("MissionDetailMgr", mStrErr.toString());
						}

						//保存任务多媒体状态
						if(WyjzDbManager.getInstance(mContext)==null ||
								!WyjzDbManager.getInstance(mContext).copyMediaChange(m.jctbid,
										m.jcbh,
										true,m.areaCode,mStrErr))
						{
							ToastUtil.showMsg(mContext,"更新图斑状态失败："+mStrErr);
							LogManager.saveErrLog(mContext,"更新图斑状态失败："+mStrErr);
							Log.e("MissionDetailMgr", mStrErr.toString());
						}

						break;
					}
				}

				// No matching slot: a new MissionMedia is built from mMission's id, area code and
				// bh, with operateState 1, and addMedia files it by type and subtype.
				if(!scan)
				{
					MissionMedia m= new MissionMedia();
					m.areaCode= mMission.xzqdm;
					m.jcbh= WyjzUtil.getMissionBh(mMission);
					m.jctbid= mMission.id;
					m.type= type;
					m.subType= subtype;
					m.index= index;
					m.pos.dLon= 0;
					m.pos.dLat= 0;
					m.updateTime= updateTime;
					m.data= baos.toByteArray();
					m.dataMini = baosMini.toByteArray();
					m.operateState= 1;
					m.angle=0;
					m.isSel=true;
					refreshPreSelMissionMedia();
					preSelMissionMedia=m;
					// Added to its list and redrawn before the database writes, so it shows even
					// when saving fails.
					addMedia(m.type,m.subType,m);
					//保存任务多媒体文件到数据库
					if(WyjzDbManager.getInstance(mContext)==null ||
							!WyjzDbManager.getInstance(mContext).saveMissionMediaToCopy(
									m,
									PubDef.getMD5(Common.getKey()),new StringBuffer(),mStrErr))
					{
						ToastUtil.showMsg(mContext,"保存图片失败："+mStrErr);
						LogManager.saveErrLog(mContext,"保存图片失败："+mStrErr);
						Log.e("MissionDetailMgr", mStrErr.toString());
					}

					//保存任务多媒体状态
					if(WyjzDbManager.getInstance(mContext)==null ||
							!WyjzDbManager.getInstance(mContext).copyMediaChange(m.jctbid,
									m.jcbh,
									true,m.areaCode,mStrErr))
					{
						ToastUtil.showMsg(mContext,"更新图斑状态失败："+mStrErr);
						LogManager.saveErrLog(mContext,"更新图斑状态失败："+mStrErr);
						Log.e("MissionDetailMgr", mStrErr.toString());
					}
					// Only photo media (type 1) get an arrow; this path sets position 0, so the
					// arrow sits at the map point converted from lon 0, lat 0.
					if(m.type==1) {
						MarkerStyleBuilder mb = new MarkerStyleBuilder();
						mb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
						mb.setScaleWithDPI(true);
						mb.setSize(mPicArrowSize);

						if (m.markerOverlay == null)
							m.markerOverlay = new Marker(
									PubDef.getPosOnMapFrom84(mProj, new MapPos(m.pos.dLon, m.pos.dLat)),
									mb.buildStyle());
						m.markerOverlay.setRotation((360 - m.angle) % 360);
						m_vdsMarker.add(m.markerOverlay);
					}
				}
			}
			else
			{
				// A null thumbnail leaves the media lists and the database untouched.
				ToastUtil.showMsg(mContext,"抱歉，图片t处理失败，请重新选择！");
				LogManager.saveErrLog(mContext,"echoDetailAttachAlbumPic thumbBitmap is null");
			}

		}
		else
		{
			ToastUtil.showMsg(mContext,"抱歉，图片s处理失败，请重新选择！");
			LogManager.saveErrLog(mContext,"echoDetailAttachAlbumPic bmpUpload is null");
		}
	}

	/**
	 * Handles a camera result (request 21) from TakePicActivity. Decodes the full image and a
	 * half-size thumbnail, keeps both as JPEG quality 100 and deletes the temporary file, then
	 * updates the matching slot in place or adds a new media. Photos also take the azimuth as
	 * angle and get a selected arrow. Each failure before the delete logs, toasts and returns,
	 * recycling any bitmap already decoded.
	 */
	private void echoDetailAttachPic(Intent intent) {
		isTakePicture = true;

		int type = intent.getIntExtra("media_type", -1);
		int subtype = intent.getIntExtra("pic_type", -1);
		int index = intent.getIntExtra("pic_index", -1);

		String path = intent.getStringExtra("pic_path");
		String picTime = intent.getStringExtra("pic_time");
		double dLon = intent.getDoubleExtra("pic_lon", -1f);
		double dLat = intent.getDoubleExtra("pic_lat", -1f);
		// Stays -1 for scans and is copied into a media only for type 1.
		double angle = -1f;
		if (type == 1) {
			angle = intent.getDoubleExtra("pic_azimuth", -1f);
		}
		
		// 文件是否存在
		File tmpFile = new File(path);
		if (!tmpFile.exists()) {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic 拍照图片不存在");
			ToastUtil.showMsg(mContext, "抱歉，图片保存失败，请重新拍照！");
			return;
		}

		// Bitmap数据
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Full size for the upload copy; the thumbnail below reuses these options with
		// inSampleSize 2, halving each side.
		opt.inSampleSize = 1;
		Bitmap bmpUpload = null;
		// Error is caught as well as Exception, so an out-of-memory error on a large image is
		// reported instead of ending the app.
		try {
			bmpUpload = BitmapFactory.decodeFile(path, opt);
		} catch (Error e) {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic decodeFile失败："
					+ e.toString());
			ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！" + e.toString());
			return;
		} catch (Exception e) {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic decodeFile失败："
					+ e.toString());
			ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！" + e.toString());
			return;
		}
		// Both streams are read again in the found branch or the new-item branch below.
		ByteArrayOutputStream baUpload = new ByteArrayOutputStream();
		ByteArrayOutputStream baThumb = new ByteArrayOutputStream();
		if (bmpUpload != null) {
			bmpUpload.compress(Bitmap.CompressFormat.JPEG, 100, baUpload);
		} else {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic bmpUpload is null");
			ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！");
			return;
		}

		// 生成缩略图
		opt.inSampleSize = 2;
		// The thumbnail is decoded from the same file, which still exists because the delete comes
		// later.
		Bitmap bmpThumb = null;
		try {
			bmpThumb = BitmapFactory.decodeFile(path, opt);
		} catch (Error e) {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic thumb decodeFile失败："
					+ e.toString());
			ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！" + e.toString());
			bmpUpload.recycle();
			return;
		} catch (Exception e) {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic thumb decodeFile失败："
					+ e.toString());
			ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！" + e.toString());
			bmpUpload.recycle();
			return;
		}
		if (bmpThumb != null) {
			bmpThumb.compress(Bitmap.CompressFormat.JPEG, 100, baThumb);
		} else {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic thumbBitmap is null");
			ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！");
			bmpUpload.recycle();
			return;
		}

		// 删除文件
		FileUtil.deleteFile(path);
		bmpUpload.recycle();
		bmpThumb.recycle();

		// 替换已有的数据
		boolean isFind = false;
		List<MissionMedia> list = null;
		// Photos pick their list by subtype; type 2 uses the scan list.
		if(type == 1){ //远景照片
			if(subtype == 1){
				list = farPhotoMedias;
			}else if(subtype == 2){ //近景照片
				list = nearPhotoMedias;
			}else if(subtype == 3){ //地物特征照片
				list = featurePhotoMedias;
			} 
		}else if(type == 2){
			list = scanMedias;
		}
		
		// A slot is identified by type, subtype and index together; the first match is overwritten
		// in place.
		for (MissionMedia item : list) {
			if (item.type == type && item.subType == subtype
					&& item.index == index) {
				item.pos.dLon = dLon;
				item.pos.dLat = dLat;
				// Replaces both image blobs and the capture time; the location always comes from
				// the camera extras.
				item.data = baUpload.toByteArray();
				item.dataMini = baThumb.toByteArray();
				item.updateTime = picTime;
				if(item.type == 1){ 
					item.angle = (float) angle;
				}
				
				if (TextUtils.isEmpty(item.id)) {
					item.operateState = 1;
				} else {
					item.operateState = 2;
				}

				// The updated item becomes the selection, and the previous one is unselected
				// before the pointer moves.
				item.isSel = true;
				refreshPreSelMissionMedia();
				preSelMissionMedia = item;
				
				//显示到界面上
				changeMedia(type, subtype, item);
				
				//更新箭头marker
				if(item.type == 1){
					// isSel was just set, so the selected arrow bitmap is chosen. The old marker
					// is removed before a new one is built at the new position and rotation.
					MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
					
					com.garralin.mobile.graphics.Bitmap bitmapMarker = null;
					if(item.isSel){
						bitmapMarker = PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel);
					}
					else{
						bitmapMarker = PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal);
					}
					markerStyleBuilder.setBitmap(bitmapMarker);
					markerStyleBuilder.setScaleWithDPI(true);
					markerStyleBuilder.setSize(mPicArrowSize);
					
					if(item.markerOverlay != null){
						m_vdsMarker.remove(item.markerOverlay);
						item.markerOverlay = null;
					}
					if(item.markerOverlay == null) {
						item.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mProj, new MapPos(item.pos.dLon, item.pos.dLat)),markerStyleBuilder.buildStyle()); 
					}
					// Same rotation rule as elsewhere: azimuth 90 gives 270.
					item.markerOverlay.setRotation((360 - item.angle)%360);
					
					m_vdsMarker.add(item.markerOverlay);
				}

				isFind = true;

				// 保存到数据库
				StringBuffer sbId = new StringBuffer();
				if(item.type == 1){
					JSONObject geoTag = new JSONObject();
					try {
						geoTag.put("longitude", 
								String.format("%.6f", item.pos.dLon));
						
						geoTag.put("latitude", 
								String.format("%.6f", item.pos.dLat));
						
						geoTag.put("azimuth", String.format("%.2f", item.angle));
						geoTag.put("username", mApp.getUserName());
						geoTag.put("datetime", picTime);
					} catch (Exception e) {
						Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
						return;
					}
				}
				// Saves the item to the copy table with the MD5 of Common.getKey(); a failure
				// toasts and logs, and the copy-change write below still runs.
				if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
								.getInstance(mContext)
								.saveMissionMediaToCopy(item,
										PubDef.getMD5(Common.getKey()),
										sbId,
										mStrErr)) {
					ToastUtil.showMsg(mContext, "保存图片失败：" + mStrErr);
					LogManager.saveErrLog(mContext, "保存图片失败：" + mStrErr);
					Log.e("MissionDetailMgr",mStrErr.toString());
				}
				
				// Marks the mission's copy media as changed in the database, so the change is
				// tracked outside this panel too.
				if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
								.getInstance(mContext)
								.copyMediaChange(item.jctbid,
										item.jcbh, true, item.areaCode, mStrErr)) {
					ToastUtil.showMsg(mContext, "更新图斑状态失败：" + mStrErr);
					LogManager.saveErrLog(mContext, "更新图斑状态失败：" + mStrErr);
					Log.e("MissionDetailMgr",mStrErr.toString());
				}

				// Cleared once the found slot has used them; the new-item branch runs only when no
				// slot matched, so it never sees null here.
				baUpload = null;
				baThumb = null;
				break;
			}
		}

		// 需要增加数据
		if (!isFind) {
			MissionMedia item = new MissionMedia();
			item.areaCode = this.mMission.xzqdm;
			item.jcbh = WyjzUtil.getMissionBh(this.mMission);
			item.jctbid = this.mMission.id;

			item.type = type;
			item.subType = subtype;
			item.index = index;
			item.pos.dLon = dLon;
			item.pos.dLat = dLat;
			item.updateTime = picTime;
			// Reached only when no slot matched, so both streams still hold the encoded images.
			item.data = baUpload.toByteArray();
			item.dataMini = baThumb.toByteArray();
			item.operateState = 1;
			if(type == 1){
				item.angle = (float) angle;
			}
			
			item.isSel = true;
			refreshPreSelMissionMedia();
			preSelMissionMedia = item;

			// 添加到链表中
			addMedia(item.type, item.subType, item);

			// 保存到数据库
			StringBuffer sbId = new StringBuffer();
			if(item.type == 1){
				JSONObject geoTag = new JSONObject();
				try {
					geoTag.put("longitude", 
							String.format("%.6f", item.pos.dLon));
					
					geoTag.put("latitude", 
							String.format("%.6f", item.pos.dLat));
					
					geoTag.put("azimuth", String.format("%.2f", item.angle));
					geoTag.put("username", mApp.getUserName());
					geoTag.put("datetime", picTime);
				} catch (Exception e) {
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager.getInstance(mContext)
						.saveMissionMediaToCopy(item,
										PubDef.getMD5(Common.getKey()),
										sbId,
										mStrErr)) {
				ToastUtil.showMsg(mContext, "保存图片失败：" + mStrErr);
				LogManager.saveErrLog(mContext, "保存图片失败：" + mStrErr);
				Log.e("MissionDetailMgr",mStrErr.toString());
			}
			
			if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
									.getInstance(mContext)
									.copyMediaChange(item.jctbid,
											item.jcbh, true,
											item.areaCode, mStrErr)) {
				ToastUtil.showMsg(mContext, "更新图斑状态失败：" + mStrErr);
				LogManager.saveErrLog(mContext, "更新图斑状态失败：" + mStrErr);
				Log.e("MissionDetailMgr",mStrErr.toString());
			}
			
			//更新箭头marker
			if(item.type == 1){
				// The new item was just selected, so it starts with the selected arrow.
				MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
				
				com.garralin.mobile.graphics.Bitmap bitmapMarker = null;
				if(item.isSel){
					bitmapMarker = PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel);
				}
				else{
					bitmapMarker = PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal);
				}
				markerStyleBuilder.setBitmap(bitmapMarker); 
				markerStyleBuilder.setScaleWithDPI(true);
				markerStyleBuilder.setSize(mPicArrowSize);
				item.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mProj, new MapPos(item.pos.dLon, item.pos.dLat)),markerStyleBuilder.buildStyle());
				item.markerOverlay.setRotation((360 - item.angle)%360);
				
				m_vdsMarker.add(item.markerOverlay);
			}
		}
	}

	/**
	 * Handles a recorded video (request 22). The file is encrypted into
	 * WYJZ_PATH/xzqdm_xzqmc/video under its own name with the MD5 of Common.getKey(), a micro
	 * thumbnail is made, and videoPath plus the MD5 of the encrypted file (videoFlag) are stored
	 * on the media. Encryption failure returns before any media change; otherwise the source file
	 * is deleted at the end.
	 */
	private void echoDetailAttachVideo(Intent intent){
		isTakePicture = true;
		int type = intent.getIntExtra("pic_type", -1);
		int subtype = intent.getIntExtra("subType", -1);
		int index = intent.getIntExtra("pic_index", -1);

		String path = intent.getStringExtra("video_path");
		String videoTime = intent.getStringExtra("pic_time");
		String videoInfo = intent.getStringExtra("videoInfo");
		double dLon = intent.getDoubleExtra("pic_lon", -1f);
		double dLat = intent.getDoubleExtra("pic_lat", -1f);
		// 加密视频文件
		if (!DencryptUtil.encryptFile(path, SurveyApp.WYJZ_PATH + File.separator + this.mMission.xzqdm
				+ "_" + this.mMission.xzqmc + File.separator
				+ "video", FileUtil.getFileName(path), PubDef.getMD5(Common
				.getKey()), mStrErr)) {
			// Returning here leaves the recorded file on disk and the lists unchanged.
			LogManager.saveErrLog(mContext, "加密视频文件失败: " + mStrErr);
			ToastUtil.showMsg(mContext, "加密视频文件失败: " + mStrErr);
			return;
		}
		
		//生成缩略图
		Bitmap bmpThumb = ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Video.Thumbnails.MICRO_KIND);
		ByteArrayOutputStream baThumb = new ByteArrayOutputStream();
		if (bmpThumb != null) {
			bmpThumb.compress(Bitmap.CompressFormat.JPEG, 100, baThumb);
			bmpThumb.recycle();
		}
		
		// 替换已有的数据
		boolean isFind = false;
		List<MissionMedia> list = null;
		// Only videoMedias is searched; videos get no map arrow in either branch.
		list = videoMedias;
		for (MissionMedia item : list) {
			if (item.type == type && item.subType == subtype
					&& item.index == index) {
				item.videoPath = SurveyApp.WYJZ_PATH + File.separator + this.mMission.xzqdm 
						+ "_" + this.mMission.xzqmc + File.separator
						+ "video" + File.separator
						+ FileUtil.getFileName(path);
				
				// The MD5 is taken from the encrypted copy at videoPath, not from the recorded
				// file.
				item.videoFlag = Md5Util.getFileMD5Byte(item.videoPath);
				item.dataMini = baThumb.toByteArray();
				item.updateTime = videoTime;
				item.videoInfo = videoInfo;
				item.pos.dLon = dLon;
				item.pos.dLat = dLat;
				
				if (TextUtils.isEmpty(item.id)) {
					item.operateState = 1;
				} else {
					item.operateState = 2;
				}

				// The updated video becomes the selection, like the photo paths.
				item.isSel = true;
				refreshPreSelMissionMedia();
				preSelMissionMedia = item;
				
				//显示到界面上
				changeMedia(type, subtype, item);

				isFind = true;

				// 保存到数据库
				StringBuffer sbId = new StringBuffer();
				if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
								.getInstance(mContext)
								.saveMissionMediaToCopy(item,
										PubDef.getMD5(Common.getKey()),
										sbId,
										mStrErr)) {
					ToastUtil.showMsg(mContext, "保存视频失败：" + mStrErr);
					LogManager.saveErrLog(mContext, "保存视频失败：" + mStrErr);
					Log.e("MissionDetailMgr",mStrErr.toString());
				}
				
				if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
								.getInstance(mContext)
								.copyMediaChange(item.jctbid,
										item.jcbh, true, item.areaCode, mStrErr)) {
					ToastUtil.showMsg(mContext, "更新图斑状态失败：" + mStrErr);
					LogManager.saveErrLog(mContext, "更新图斑状态失败：" + mStrErr);
					Log.e("MissionDetailMgr",mStrErr.toString());
				}

				break;
			}
		}

		// 需要增加数据
		if (!isFind) {
			// New video slot, built from mMission like a new photo and filed through addMedia
			// before saving.
			MissionMedia item = new MissionMedia();
			item.areaCode = this.mMission.xzqdm;
			item.jcbh = WyjzUtil.getMissionBh(this.mMission);
			item.jctbid = this.mMission.id;

			item.type = type;
			item.subType = subtype;
			item.index = index;
			item.pos.dLon = dLon;
			item.pos.dLat = dLat;
			item.updateTime = videoTime;
			item.videoInfo = videoInfo;
			item.dataMini = baThumb.toByteArray();
			item.videoPath = SurveyApp.WYJZ_PATH + File.separator + this.mMission.xzqdm 
					+ "_" + this.mMission.xzqmc + File.separator
					+ "video" + File.separator
					+ FileUtil.getFileName(path);
			
			item.videoFlag = Md5Util.getFileMD5Byte(item.videoPath);
			item.operateState = 1;
			
			item.isSel = true;
			refreshPreSelMissionMedia();
			preSelMissionMedia = item;

			// 添加到链表中
			addMedia(item.type, item.subType, item);

			// 保存到数据库
			StringBuffer sbId = new StringBuffer();
			
			if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
						.getInstance(mContext)
						.saveMissionMediaToCopy(item,
										PubDef.getMD5(Common.getKey()),
										sbId,
										mStrErr)) {
				ToastUtil.showMsg(mContext, "保存视频失败：" + mStrErr);
				LogManager.saveErrLog(mContext, "保存视频失败：" + mStrErr);
				Log.e("MissionDetailMgr",mStrErr.toString());
			}
			
			if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
									.getInstance(mContext)
									.copyMediaChange(item.jctbid,
											item.jcbh, true,
											item.areaCode, mStrErr)) {
				ToastUtil.showMsg(mContext, "更新图斑状态失败：" + mStrErr);
				LogManager.saveErrLog(mContext, "更新图斑状态失败：" + mStrErr);
				Log.e("MissionDetailMgr",mStrErr.toString());
			}
		}

		// 删除文件
		FileUtil.deleteFile(path);
	}

	/** 
	 * 功能：居中缩放至任务图斑
	 */
	private void focusAndZoomToMission(Mission mission){
		ArrayList<GeoPoint> arrGeo = MapUtil.getGeoPointList(mission);
		// When MapUtil returns points, the map fits them into the area above the panel; otherwise
		// it centres on the stored center without changing zoom, and does nothing if that is null
		// too.
		if (arrGeo != null) {
			zoomToBound(arrGeo);
		} else {
			if (mission.center != null) {
				((MainActivity) mContext).getMapView().setFocusPos(
						PubDef.getPosOnMapFrom84(
								mProj, 
								PubDef.GwPointToMapPos84(mission.center)), 
						0);
			}
		}
	}

    private void getAndRefreshCloudView() {
        CloudService cloudService = new CloudService();
        CloudDbManager cloudDbManager = CloudDbManager.getInstance(mContext);
        // When no record is found, the mission keeps whatever cloudService it already had.
        if (cloudDbManager.getBasicMissionCloudQueryFromDb(mMission.id, cloudService, mStrErr)) {
            mMission.cloudService = cloudService;
        }

        BaseCloudService baseCloudService = mMission.cloudService;
        if (baseCloudService != null) {
            refreshCloudStateView(baseCloudService.state);
        } else {
            widget_cloud.setImageResource(R.drawable.cloud_no_query);
        }
    }

    private void initBroadcast() {
        mMissionSourceDelBroadcast = new MissionSourceDelBroadcast();
        // Four receivers keyed by action; unregisterReceiver in destroyLayout removes all four.
        // addLayout calls this only when it has just built the UI, so receivers and UI share one
        // lifetime.
        mContext.registerReceiver(mMissionSourceDelBroadcast, new IntentFilter("source.mission.del"));
        mTaskSourceDelBroadcast = new TaskSourceDelBroadcast();
        mContext.registerReceiver(mTaskSourceDelBroadcast, new IntentFilter("source.task.del"));
        mNewCloudResultBroadcast = new NewCloudResultBroadcast();
        mContext.registerReceiver(mNewCloudResultBroadcast, new IntentFilter("new.cloud.result"));
        mGpsStatusBroadcast = new GpsStatusBroadcast();
        mContext.registerReceiver(mGpsStatusBroadcast, new IntentFilter("gps.count"));
    }

    private String getDistplayAnalyzeTypeJson(String distplayAnalyzeType) {
        JSONObject jo = new JSONObject();

        // The whole analyze-type string becomes the value of one key, the name of analyze mode 1;
        // a JSON failure only prints the stack trace and returns what was built so far.
        String name = CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1);

        try {
            jo.put(name, distplayAnalyzeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo.toString();
    }

    private boolean hasUnSavedInfo() {
        // A user-created mission in state 0 always counts as unsaved, because it has never been
        // saved.
        if (mMission.isMyCreate && mMission.state == 0) {
            return true;
        }

        // Media changes count next, before any field comparison.
        if (isTakePicture) {
            return isTakePicture;
        }

        // The two free-text fields are pulled into the copy first, since they are read from the
        // widgets only here and in saveTuban; the copy is then compared with mMission and the
        // result ORed into the sticky flag.
        if (mMission != null && mSaveMission != null) {
            mSaveMission.wylx = et_info_wylx.getText().toString().trim();
            mSaveMission.wyjl = et_info_wyjl.getText().toString().trim();

            isChangeMission = isChangeMission || !mMission.contrastJzinfoWithAnother(mSaveMission);
        }

        return isChangeMission;
    }

    /**
     * 初始化附件
     */
    private void initAttachLayout() {
        // Looks up the attachment tab views and wires the three group tabs to switchMediaType with
        // codes 1 photo, 2 scan and 3 video.
        mAttachLayout = mMissionDetailLayout.findViewById(R.id.sv_attach);
        rl_attach_pic = mAttachLayout.findViewById(R.id.tb_attachInfo_pic);
        rl_attach_scan = mAttachLayout.findViewById(R.id.tb_attachInfo_scan);
        rl_attach_video = mAttachLayout.findViewById(R.id.tb_attachInfo_video);
        //近景远景特写View
        attach_photoView = mAttachLayout.findViewById(R.id.photo_content);
        tv_attach_photo_far_num = mAttachLayout.findViewById(R.id.tv_photo_far_number);//远景
        tv_attach_photo_near_num = mAttachLayout.findViewById(R.id.tv_photo_near_number);//近景
        tv_attach_photo_feature_num = mAttachLayout.findViewById(R.id.tv_photo_feature_number);//特写

        recyclerView_attach_photo_far = mAttachLayout.findViewById(R.id.photo_far_recyclerview);
        recyclerView_attach_photo_near = mAttachLayout.findViewById(R.id.photo_near_recyclerview);
        recyclerView_attach_photo_feature = mAttachLayout.findViewById(R.id.photo_feature_recyclerview);

        attach_scanView = mAttachLayout.findViewById(R.id.scan_content);
        recyclerView_attach_scan = mAttachLayout.findViewById(R.id.scan_recyclerview);

        //视频View
        attach_videoView = mAttachLayout.findViewById(R.id.video_content);
        recyclerView_attach_video = mAttachLayout.findViewById(R.id.video_recyclerview);

        // Photos are shown first; refreshAttachView marks the photo tab selected and disabled.
        mSelMediaType = 1;//默认拍照选中
        refreshAttachView(1);

        rl_attach_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMediaType(1);
            }
        });
        rl_attach_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMediaType(2);
            }
        });
        rl_attach_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchMediaType(3);
            }
        });

        // The suggested ranges match the caps used in addMedia: 6 far, 9 near, 5 feature.
        tv_attach_photo_far_num.setText("（建议1-6张）");
        tv_attach_photo_near_num.setText("（建议1-9张）");
        tv_attach_photo_feature_num.setText("（建议1-5张）");
        refreshAttachView(mSelMediaType);
    }

    /**
     * 初始化基本信息界面
     */
    private void initBasicLayout() {
        // Binds the basic-info widgets and fixes which rows appear: the header row, tz, sfzyjbnt,
        // sfba, gzqlxdm, the area editor and the modify button are hidden, while region code and
        // name stay visible. Section headers toggle their detail views and swap the arrow icon.
        mBasicLayout = mMissionDetailLayout.findViewById(R.id.sv_info);

        //第一个top布局
        info_jbxx_top = mBasicLayout.findViewById(R.id.ll_info_jbxx_top);//头视图
        iv_info_jbxx_top = mBasicLayout.findViewById(R.id.iv_info_jbxx_top);//图标
        info_jbxx_top_divider = mBasicLayout.findViewById(R.id.info_jbxx_top_divider);//分割线
        //第一个detail布局
        info_jbxx_detail = mBasicLayout.findViewById(R.id.ll_info_jbxx_detail);//详情

        tv_info_taskName = mBasicLayout.findViewById(R.id.tv_info_taskName);//任务名称
        tv_info_tblx = mBasicLayout.findViewById(R.id.tv_info_tblx);
        tv_info_bzsm = mBasicLayout.findViewById(R.id.tv_info_bzsm);
        tv_info_bzsm_look = mBasicLayout.findViewById(R.id.tv_info_bzsm_look);//查看
        tv_info_bianhao_name = mBasicLayout.findViewById(R.id.tv_info_bianhao_name);
        tv_info_bianhao = mBasicLayout.findViewById(R.id.tv_info_bianhao);

        ll_info_new_bianhao = mBasicLayout.findViewById(R.id.ll_info_new_bianhao);
        v_info_new_bianhao_divider = mBasicLayout.findViewById(R.id.ll_info_new_view);
        et_info_new_bianhao = mBasicLayout.findViewById(R.id.tv_info_new_bianhao);

        ll_info_xzqdm = mBasicLayout.findViewById(R.id.ll_info_xzqdm);
        tv_info_xzqdm = mBasicLayout.findViewById(R.id.tv_info_xzqdm);//行政区代码
        info_xzqdm_divider = mBasicLayout.findViewById(R.id.info_xzqdm_divider);
        ll_info_xzqmc = mBasicLayout.findViewById(R.id.ll_info_xzqmc);
        tv_info_xzqmc = mBasicLayout.findViewById(R.id.tv_info_xzqmc);//行政区名称
        info_xzqmc_divider = mBasicLayout.findViewById(R.id.info_xzqmc_divider);

        tv_info_mianji = mBasicLayout.findViewById(R.id.tv_info_mianji);//面积
        et_info_mianji = mBasicLayout.findViewById(R.id.et_info_mianji);

        btn_info_modifyBj = mBasicLayout.findViewById(R.id.tv_info_mianji_modify);

        tv_info_tz = mBasicLayout.findViewById(R.id.tv_info_tz);
        tv_info_nydldm = mBasicLayout.findViewById(R.id.tv_info_nyypdl);
        tv_info_sx = mBasicLayout.findViewById(R.id.tv_info_sx);

        tv_info_xzb = mBasicLayout.findViewById(R.id.tv_info_xzb);
        tv_info_yzb = mBasicLayout.findViewById(R.id.tv_info_yzb);

        info_jbxx_top.setVisibility(View.GONE);//头部视图隐藏
        info_jbxx_top_divider.setVisibility(View.GONE);
        ll_info_xzqdm.setVisibility(View.VISIBLE);//行政区代码显示
        info_xzqdm_divider.setVisibility(View.VISIBLE);
        ll_info_xzqmc.setVisibility(View.VISIBLE);//行政区名称显示
        info_xzqmc_divider.setVisibility(View.VISIBLE);
        info_glxx_top_view = mBasicLayout.findViewById(R.id.ll_info_glxx_top);
        iv_info_glxx_top = mBasicLayout.findViewById(R.id.iv_info_glxx_top);//图标
        info_glxx_detail_view = mBasicLayout.findViewById(R.id.ll_info_glxx_detail);
        tv_info_villagecode = mBasicLayout.findViewById(R.id.tv_info_villagecode);
        tv_info_villagename = mBasicLayout.findViewById(R.id.tv_info_villagename);
        tv_info_sfzyjbnt = mBasicLayout.findViewById(R.id.tv_info_sfzyjbnt);
        tv_info_sfba = mBasicLayout.findViewById(R.id.tv_info_sfba);
        tv_info_gzqlxdm = mBasicLayout.findViewById(R.id.tv_info_gzqlxdm);

        ViewGroup ll_info_tz = mBasicLayout.findViewById(R.id.ll_info_tz);
        View info_tz_divider = mBasicLayout.findViewById(R.id.info_tz_divider);
        ViewGroup ll_info_sfzyjbnt = mBasicLayout.findViewById(R.id.ll_info_sfzyjbnt);
        View info_sfzyjbnt_divider = mBasicLayout.findViewById(R.id.info_sfzyjbnt_divider);
        ViewGroup ll_info_sfba = mBasicLayout.findViewById(R.id.ll_info_sfba);
        View info_sfba_divider = mBasicLayout.findViewById(R.id.info_sfba_divider);
        ViewGroup ll_info_gzqlxdm = mBasicLayout.findViewById(R.id.ll_info_gzqlxdm);
        View info_gzqlxdm_divider = mBasicLayout.findViewById(R.id.info_gzqlxdm_divider);

        ll_info_tz.setVisibility(View.GONE);
        info_tz_divider.setVisibility(View.GONE);
        ll_info_sfzyjbnt.setVisibility(View.GONE);
        info_sfzyjbnt_divider.setVisibility(View.GONE);
        ll_info_sfba.setVisibility(View.GONE);
        info_sfba_divider.setVisibility(View.GONE);
        ll_info_gzqlxdm.setVisibility(View.GONE);
        info_gzqlxdm_divider.setVisibility(View.GONE);
        //图斑截图
        iv_info_tbjt = mBasicLayout.findViewById(R.id.iv_info_tbjt);//显示图片
        btn_info_tbjt_load = mBasicLayout.findViewById(R.id.tv_info_tbjt_load);//加载按钮
        et_info_mianji.setVisibility(View.GONE);
        btn_info_modifyBj.setVisibility(View.GONE);

        info_jbxx_top.setOnClickListener(new View.OnClickListener() {//第一个头布局的点击事件
            @Override
            public void onClick(View v) {
                if (info_jbxx_detail.getVisibility() == View.VISIBLE) {
                    iv_info_jbxx_top.setImageResource(R.drawable.v_arrow_down);
                    info_jbxx_detail.setVisibility(View.GONE);
                } else {
                    iv_info_jbxx_top.setImageResource(R.drawable.v_arrow_up_blue);
                    info_jbxx_detail.setVisibility(View.VISIBLE);
                }
            }
        });
        info_glxx_top_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info_glxx_detail_view.getVisibility() == View.VISIBLE) {
                    iv_info_glxx_top.setImageResource(R.drawable.v_arrow_down);
                    info_glxx_detail_view.setVisibility(View.GONE);
                } else {
                    iv_info_glxx_top.setImageResource(R.drawable.v_arrow_up_blue);
                    info_glxx_detail_view.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_info_tbjt_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Focusing or tapping this editor collapses the panel to CLOSED, as the wylx and wyjl
        // editors do. addLayout sets SOFT_INPUT_ADJUST_NOTHING, so the window is not resized when
        // the keyboard opens.
        et_info_new_bianhao.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scrollLayout.setToClosed();
                }
            }
        });

        et_info_new_bianhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToClosed();
            }
        });

        // dialog exists only when setMissionBasicInfo found the text long enough to make this link
        // visible.
        tv_info_bzsm_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });


    }

    /**
     * 初始化底部操作布局
     */
    private void initBottomLayout() {
        // Wires delete, navigate, clear and save; setMission then shows either delete or navigate,
        // depending on isMyCreate.
        bottom_del = mMissionDetailLayout.findViewById(R.id.ll_info_del);
        bottom_nav = mMissionDetailLayout.findViewById(R.id.ll_info_guide);
        bottom_clear = mMissionDetailLayout.findViewById(R.id.ll_info_clean);
        bottom_save = mMissionDetailLayout.findViewById(R.id.ll_info_keep);

        bottom_del.setOnClickListener(new View.OnClickListener() {//删除点击事件
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        bottom_nav.setOnClickListener(new View.OnClickListener() {//导航点击事件
            @Override
            public void onClick(View v) {
                navToMission();
            }
        });
        bottom_clear.setOnClickListener(new View.OnClickListener() {//清除所有点击事件
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        bottom_save.setOnClickListener(new View.OnClickListener() {//保存点击事件
            @Override
            public void onClick(View v) {
                saveTuban();
            }
        });
    }

    /**
     * 初始化头布局
     */
    private void initHeaderLayout() {
        iv_pull = mMissionDetailLayout.findViewById(R.id.map_iv_pull);

        // All three tab layouts must already be bound, because refreshHeaderView below changes
        // their visibility.
        head_basic = mMissionDetailLayout.findViewById(R.id.tb_detail_header_info);//基本信息头布局
        head_jz = mMissionDetailLayout.findViewById(R.id.tb_detail_header_juzheng);//举证头布局
        head_attach = mMissionDetailLayout.findViewById(R.id.tb_detail_header_attach);//附件头布局

        //默认显示基本信息布局
        mSelDetailType = DETAIL_TYPE_DEFAULT;
        refreshHeaderView(mSelDetailType);
        // Only OPENED and CLOSED toggle; in EXIT a tap does nothing.
        iv_pull.setOnClickListener(new View.OnClickListener() {//切换image样式
            @Override
            public void onClick(View v) {
                switch (scrollLayout.getCurrentStatus()) {
                    case OPENED:
                        scrollLayout.setToClosed();
                        iv_pull.setImageResource(R.drawable.pull_down);
                        break;
                    case CLOSED:
                        scrollLayout.setToOpen();
                        iv_pull.setImageResource(R.drawable.pull_up);
                        break;
                }
            }
        });
        head_basic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDetailType(DetailType.BASIC);
            }
        });
        head_jz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDetailType(DetailType.JZ);
            }
        });
        head_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDetailType(DetailType.ATTACH);
            }
        });
    }

    /**
     * Order matters: offsets must already be set (addLayout does this), the scroll layout comes
     * before initWidget because it reads its status, the three tabs come before initHeaderLayout
     * because refreshHeaderView touches all of them, and the layers come last.
     */
    private void initUI() {
        mMissionDetailLayout = (ViewGroup) mInflater.inflate(R.layout.mission_detail_layout, null);
        // back
        iv_back = (ImageView) mMissionDetailLayout.findViewById(R.id.mission_detail_iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        gps_status_tv = (TextView) mMissionDetailLayout.findViewById(R.id.gps_status_tv);
        gps_status_iv = (ImageView) mMissionDetailLayout.findViewById(R.id.gps_status_iv);
        // scroll
        scrollLayout = (ScrollLayout) mMissionDetailLayout.findViewById(R.id.mission_detail_content_scrolllayout);
        // Min offset 0, with max and exit taken from the current offsets; exit is enabled and
        // horizontal scrolling disabled.
        scrollLayout.setMinOffset(0);
        scrollLayout.setMaxOffset(mLayoutMaxOffset);
        scrollLayout.setExitOffset(mLayoutExitOffset);
        Log.i("MissionDetailMgr", "initUI: " + mLayoutExitOffset);
        scrollLayout.setIsSupportExit(true);
        scrollLayout.setAllowHorizontalScroll(false);
        scrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        scrollLayout.setToOpen();
        // widgets
        initWidget();
        // basic
        initBasicLayout();
        // jz
        initJzLayout();
        // attach
        initAttachLayout();
        // header & bottom
        initHeaderLayout();
        initBottomLayout();

        initLayer();
    }

    /**
     * One KD-tree indexed local source per layer. The layers are added in polygon, text, marker
     * order, the same order showLayoutFromStack restores after hiddenLayout removes them.
     */
    private void initLayer() {
        // init data source
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsText = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsMarker = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        // init layer
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerText = new VectorLayer(m_vdsText);
        m_layerMarker = new VectorLayer(m_vdsMarker);
        // and add to layer
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerText);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerMarker);
    }

    private void initWidget() {
        mWidgetsLayout = (ViewGroup) mMissionDetailLayout.findViewById(R.id.mission_detail_widgets);
        widget_focus = mWidgetsLayout.findViewById(R.id.mission_detail_iv_focus);
        widget_locate = mWidgetsLayout.findViewById(R.id.mission_detail_iv_locate);
        widget_cloud = (ImageView) mWidgetsLayout.findViewById(R.id.mission_detail_iv_cloud);

        // Places the widgets for the scroll layout's starting status.
        refreshWidgetLoc(scrollLayout.getCurrentStatus());

        widget_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate(true);
            }
        });
        widget_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refits the map to the loaded mission; before setMission there is nothing to
                // focus on.
                if (mMission != null)
                    focusAndZoomToMission(mMission);
            }
        });
        widget_cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No cloud record, or state 3 or 4, starts a new query. State 0 means analysis is
                // still running. State 1 opens the result. Any other state does nothing. Nothing
                // happens when no mission is loaded.
                if (mMission == null)
                    return;
                if (mMission.cloudService == null || mMission.cloudService.state == 4 || mMission.cloudService.state == 3) {
                    sendCloudQuery(mMission);
                } else if (mMission.cloudService.state == 0) {
                    ToastUtil.showMsg(mContext, "正在分析中，请稍后……");
                } else if (mMission.cloudService.state == 1) {
                    // The displayed bh is copied onto the cloud record before the result screen
                    // opens with the Wy mode.
                    mMission.cloudService.bh = WyjzUtil.getMissionShowBh(mMission);
                    hiddenLayout();
                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                    mUiMgr.getCloudServiceDetailMgr().setData(mMission.cloudService, CloudMod.Wy, null, false, false, null, null);
                }
            }
        });
    }

    /**
     * Binds the jz form. The wyjg, sfjz and gdlx yes/no pairs write straight into mSaveMission and
     * mirror the choice with setSelected; the dlyxz pair has empty handlers, so it only displays
     * tbyzx. Multi-value rows open the choose screen, and section headers toggle their detail
     * views.
     */
    private void initJzLayout() {
        mJzLayout = (ViewGroup) mMissionDetailLayout.findViewById(R.id.sv_juz);

        // - top
        info_dcjz_top = mJzLayout.findViewById(R.id.ll_info_dcjz_top);
        iv_info_dcjz_top = (ImageView) mJzLayout.findViewById(R.id.iv_info_dcjz_top);
        info_dcjz_detail = mJzLayout.findViewById(R.id.ll_info_dcjz_detail);
        // - info_wyjg
        info_wyjg_view = mJzLayout.findViewById(R.id.ll_info_wyjg);
        ll_info_wyjg_y = mJzLayout.findViewById(R.id.ll_info_wyjg_y);
        ll_info_wyjg_n = mJzLayout.findViewById(R.id.ll_info_wyjg_n);
        info_wyjg_divider = mJzLayout.findViewById(R.id.info_wyjg_divider);
        et_info_wylx = (EditText) mJzLayout.findViewById(R.id.et_info_wylx);
        et_info_wyjl = (EditText) mJzLayout.findViewById(R.id.et_info_wyjl);
        LinearLayout ll_info_wyrddl = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_wyrddl);
        tv_info_wyrddl = (TextView) mJzLayout.findViewById(R.id.tv_info_wyrddl);
        // - info_dlyx
        ll_info_dlyxz_y = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_dlyxz_y);
        ll_info_dlyxz_n = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_dlyzx_n);
        // - info_sfjz
        ll_info_sfjz_y = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_sfjz_y);
        ll_info_sfjz_n = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_sfjz_n);
        info_sfjz_view = mJzLayout.findViewById(R.id.ll_info_sfjz);
        info_sfjz_divider = mJzLayout.findViewById(R.id.info_sfjz_divider);
        // - info_wjzlx
        tv_info_wjzlx = (TextView) mJzLayout.findViewById(R.id.tv_info_wjzlx);
        info_wjzlx_view = mJzLayout.findViewById(R.id.ll_info_wjzlx);
        info_wjzlx_divider = mJzLayout.findViewById(R.id.info_wjzlx_divider);
        // - info_wybz
        et_info_wybz = (EditText) mJzLayout.findViewById(R.id.et_info_wybz);
        info_wybz_view = mJzLayout.findViewById(R.id.ll_info_wybz);
        info_wybz_divider = mJzLayout.findViewById(R.id.info_wybz_divider);
        // - info_jzsm
        et_info_jzsm = (EditText) mJzLayout.findViewById(R.id.et_info_jzsm);
        // - 调查界址
        LinearLayout ll_info_dcbz = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_dcbz);
        tv_info_dcbz = (TextView) mJzLayout.findViewById(R.id.tv_info_dcbz);
        et_info_qsdwmc = (EditText) mJzLayout.findViewById(R.id.et_info_qsdwmc);
        LinearLayout ll_info_qsxz = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_qsxz);
        tv_info_qsxz = (TextView) mJzLayout.findViewById(R.id.tv_info_qsxz);
        LinearLayout ll_info_tbbj = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_tbbj);
        tv_info_tbbj = (TextView) mJzLayout.findViewById(R.id.tv_info_tbbj);
        btn_info_tbbj_draw = (TextView) mJzLayout.findViewById(R.id.tv_info_tbbj_draw);
        // - 共点信息
        LinearLayout ll_info_gdxx_top = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_gdxx_top);
        iv_info_gdxx_top = (ImageView) mJzLayout.findViewById(R.id.iv_info_gdxx_top);
        info_gdxx_detail_view = mJzLayout.findViewById(R.id.ll_info_gdxx_detail);
        ll_info_gdlx_y = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_gdlx_y);
        ll_info_gdlx_n = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_gdlx_n);
        LinearLayout ll_info_gdxhbz = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_gdxhbz);
        tv_info_gdxhbz = (TextView) mJzLayout.findViewById(R.id.tv_info_gdxhbz);
        // - 其他信息
        LinearLayout ll_info_others_top = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_others_top);
        iv_info_others_top = (ImageView) mJzLayout.findViewById(R.id.iv_info_others_top);
        info_others_detail_view = mJzLayout.findViewById(R.id.ll_info_others_detail);
        LinearLayout ll_info_czcbz = (LinearLayout) mJzLayout.findViewById(R.id.ll_info_czcbz);
        tv_info_czcbs = (TextView) mJzLayout.findViewById(R.id.tv_info_czcbz);
        et_info_xxtbkd = (EditText) mJzLayout.findViewById(R.id.et_info_xxtbkd);
        et_info_xxtbkd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //保留一位小数
                String content = s.toString();
                // Keeps one digit after the first dot; no dot (-1) or a leading dot (0) leaves the
                // text alone. Example: typing 1.23 gives a length after the dot of 2, so delete(3,
                // 4) leaves 1.2; the delete fires this watcher again, which then sees one digit
                // and stops. Pasting 1.234 goes through 1.24 to 1.2 the same way.
                int i = content.indexOf(".");
                if (i <= 0)
                    return;
                if (content.length() - i - 1 > 1) {
                    s.delete(i + 2, i + 3);
                }

            }
        });

        EditTextUtil.setHintTextSize(et_info_jzsm, 13);
        EditTextUtil.setHintTextSize(et_info_wybz, 13);
        EditTextUtil.setHintTextSize(et_info_qsdwmc, 13);
        EditTextUtil.setHintTextSize(et_info_xxtbkd, 13);

        // wyjg is 1 for the yes row and 0 for the no row; -1 remains until one is tapped, and
        // checkMission rejects it for missions not created by the user.
        ll_info_wyjg_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveMission.wyjg = 1;
                ll_info_wyjg_y.setSelected(true);
                ll_info_wyjg_n.setSelected(false);
            }
        });
        ll_info_wyjg_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveMission.wyjg = 0;
                ll_info_wyjg_n.setSelected(true);
                ll_info_wyjg_y.setSelected(false);
            }
        });


        // - 点击 调查界址
        info_dcjz_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info_dcjz_detail.getVisibility() == View.VISIBLE) {
                    iv_info_dcjz_top.setImageResource(R.drawable.v_arrow_down);
                    info_dcjz_detail.setVisibility(View.GONE);
                } else {
                    iv_info_dcjz_top.setImageResource(R.drawable.v_arrow_up_blue);
                    info_dcjz_detail.setVisibility(View.VISIBLE);
                }
            }
        });


        // - info_wyjg_view
        ll_info_wyrddl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWyrddl();
            }
        });
        // The dlyxz rows keep the selection set in setMissionJzInfo; taps change neither the rows
        // nor mSaveMission.
        ll_info_dlyxz_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ll_info_dlyxz_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // sfjz and gdlx are booleans written into the copy, so saveTuban needs no read-back for
        // them.
        ll_info_sfjz_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveMission.sfjz = true;
                ll_info_sfjz_y.setSelected(true);
                ll_info_sfjz_n.setSelected(false);
            }
        });
        ll_info_sfjz_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveMission.sfjz = false;
                ll_info_sfjz_y.setSelected(false);
                ll_info_sfjz_n.setSelected(true);
            }
        });
        info_wjzlx_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWjzlx();
            }
        });

        // - info_dcjz
        ll_info_dcbz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDcbz();
            }
        });
        ll_info_qsxz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseQsxz();
            }
        });
        ll_info_tbbj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTbbj();
            }
        });
        btn_info_tbbj_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawTbbj();
            }
        });

        // - info_gdxx
        ll_info_gdxx_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info_gdxx_detail_view.getVisibility() == View.VISIBLE) {
                    iv_info_gdxx_top.setImageResource(R.drawable.v_arrow_down);
                    info_gdxx_detail_view.setVisibility(View.GONE);
                } else {
                    iv_info_gdxx_top.setImageResource(R.drawable.v_arrow_up_blue);
                    info_gdxx_detail_view.setVisibility(View.VISIBLE);
                }
            }
        });

        ll_info_gdlx_y.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveMission.gdlx = true;
                ll_info_gdlx_y.setSelected(true);
                ll_info_gdlx_n.setSelected(false);
            }
        });
        ll_info_gdlx_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveMission.gdlx = false;
                ll_info_gdlx_y.setSelected(false);
                ll_info_gdlx_n.setSelected(true);
            }
        });
        ll_info_gdxhbz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseGdxhbz();
            }
        });
        // - info_others

        ll_info_others_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info_others_detail_view.getVisibility() == View.VISIBLE) {
                    iv_info_others_top.setImageResource(R.drawable.v_arrow_down);
                    info_others_detail_view.setVisibility(View.GONE);
                } else {
                    iv_info_others_top.setImageResource(R.drawable.v_arrow_up_blue);
                    info_others_detail_view.setVisibility(View.VISIBLE);
                }
            }
        });
        ll_info_czcbz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCzcbs();
            }
        });
        // Same collapse-on-focus rule as the new-bh editor, for both wylx and wyjl.
        et_info_wylx.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    scrollLayout.setToClosed();
            }
        });

        et_info_wylx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToClosed();
            }
        });
        et_info_wyjl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    scrollLayout.setToClosed();
            }
        });
        et_info_wyjl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollLayout.setToClosed();
            }
        });
    }

    /**
     * 检查Key
     */
    private boolean initKey() {
        // Reads the bundled certificate and extracts the app key into m_AppKey. Returns true only
        // when a non-empty key came out; each failure shows its own toast and returns false, which
        // stops takePhotoMedia.
        String keyCert = AssetUtil.readAssetsCert(this.mContext);
        if (!TextUtils.isEmpty(keyCert)) {

            if (KeyUtil.getKeyFromCert(keyCert, m_AppKey, mStrErr)) {
                if (!TextUtils.isEmpty(m_AppKey.toString())) {
                    return true;
                }
                ToastUtil.showMsg(mContext, "key不合法");
            } else {
                ToastUtil.showMsg(mContext, "证书验证失败--" + mStrErr);
            }
        } else {
            ToastUtil.showMsg(mContext, "未获取到证书！");
        }
        return false;
    }

	/**
	 * 导航
	 * @param mapType 1：百度地图，其他：高德地图
	 */
	private void intoGuideMap(int mapType) {
		// Navigates to the corrected mission center from correctXY, failing with a toast when it
		// is null. The point passes through getBaiDu or getGaoDe, whose result decides whether to
		// go on, and is then written into that app's URI; startActivity runs only after that call
		// succeeds.
		Intent intent = new Intent();
		PubDef.GwPoint geoPoint = new PubDef.GwPoint();
		PubDef.GwPoint ll = PubDef.correctXY(mMission.center, null, mMission);
		if (ll == null) {
			ToastUtil.showMsg(mContext, "导航失败");
			return;
		}
		geoPoint.dLat = ll.dLat;
		geoPoint.dLon = ll.dLon;
		if (mapType == 1) {
			if (!mApp.getSurveyLogic().getBaiDu(geoPoint, mStrErr)) {
				ToastUtil.showMsg(mContext, "导航失败" + mStrErr.toString());
				LogManager.saveErrLog(mContext, "百度导航失败" + mStrErr.toString());
				return;
			}
			intent.setData(Uri.parse("baidumap://map/navi?location=" + geoPoint.dLat + "," + geoPoint.dLon));
		}
		else {
			if (!mApp.getSurveyLogic().getGaoDe(geoPoint, mStrErr)) {
				ToastUtil.showMsg(mContext, "导航失败" + mStrErr.toString());
				LogManager.saveErrLog(mContext, "高德导航失败" + mStrErr.toString());
				return;
			}
			intent.setData(Uri.parse(
					"androidamap://route?sourceApplication=softname&dlat="
							+ geoPoint.dLat + "&dlon="
							+ geoPoint.dLon + "&dname=目的地&dev=0&m=0&t=2&showType=1"));
		}
		mContext.startActivity(intent);
	}

	/**
	 * Snaps the panel to a saved status, used after offsets change and on return from the stack.
	 */
	private void invalidateScrollLayout(ScrollLayout.Status status) {
		switch (status) {
		case OPENED:
			scrollLayout.setToOpen();
			break;
		case CLOSED:
			scrollLayout.setToClosed();
			break;
		case EXIT:
			scrollLayout.setToExit();
			break;
		}
	}

	/**
	 * 定位
	 */
	private boolean locate(boolean showTimeoutToast) {
		// A fix counts only when both E6 coordinates are non-zero. A fix older than 60000 ms still
		// centres the map, with a toast when requested. Without a fix the map centres on
		// Common.bjMapPos_Mercator and false is returned, which stops takePhotoMedia. Both paths
		// zoom to 16.
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		if (myLocationOverlay.getMyLocation() != null && myLocationOverlay.getMyLocation().getLatitudeE6() != 0 && myLocationOverlay.getMyLocation().getLongitudeE6() != 0) {
			if (System.currentTimeMillis() - myLocationOverlay.getLastLocationTime() > 60000L && showTimeoutToast) {
				ToastUtil.showMsg(mContext, "未获取到最新位置，请在开阔处重新定位！");
			}
	    
			zoomToCenter(myLocationOverlay.getMyLocation(), 16.0F);
			return true;
		} 
		else {
			ToastUtil.showMsg(mContext, "暂未定位到您的位置");
			zoomToCenter(PubDef.MapPosMecToGeoPoint(Common.bjMapPos_Mercator), 16.0F);
			return false;
		}
    }

	private void navToMission() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		// Installed navigation apps are detected by package name: with both a GuideDialog asks
		// which to use, with one it is opened directly as 1 or 2, and with none only a toast and a
		// log entry follow.
		final boolean isInstalledBaiduMap = MapUtil.isInstalled(mContext, "com.baidu.BaiduMap");
		final boolean isInstalledGDMap = MapUtil.isInstalled(mContext, "com.autonavi.minimap");
	    if (isInstalledBaiduMap && isInstalledGDMap) {
	    	showGuideDialog();
	    } 
	    else if (isInstalledBaiduMap) {
	    	this.intoGuideMap(1);
	    } 
	    else if (isInstalledGDMap){
	    	this.intoGuideMap(2);
	    } 
	    else {
	    	ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
	    	LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
	    }
	}

	/**
	 * Collects the media of one type and subtype, sorted by index, into Common for PicViewActivity
	 * (request 23). The media with the given index becomes previewMissionMedia, so the selection
	 * can move to it when the viewer returns; if none matches, the earlier value stays.
	 */
	private void previewPhotoMedia(List<MissionMedia> medias, int type, int subType, int index) {
		// 找到类型为type、子类型为subType的所有照片
		List<MissionMedia> prevPhotoMedias = new ArrayList<MissionMedia>();
		for (MissionMedia media : medias) {
			if (media.type == type && media.subType == subType) {
				prevPhotoMedias.add(media);
				if (media.index == index) {
					previewMissionMedia = media;
				}
			}
		}
		
		Collections.sort(prevPhotoMedias, new MediaIndexAscComparator());
		Common.setPrevMissionMedias(prevPhotoMedias);
		PicViewActivity.activityStart((Activity)mContext, index, false, 23);
	}

	/**
	 * Matches on type 3 rather than the type argument; the found media, or null, goes to
	 * VideoViewActivity through Common with request 24.
	 */
	private void previewVideoMedia(List<MissionMedia> medias, int type, int subType, int index) {
		// 找到该index的视频
		MissionMedia videoMedia = null;
		for (MissionMedia media : medias) {
			if (media.type == 3 && media.subType == subType && media.index == index) {
				previewMissionMedia = media;
				videoMedia = media;
				break;
			}
		}
		Common.setMissionMedia(videoMedia);
		VideoViewActivity.activityStart((Activity)mContext, 24);
	}

	/**
	 * Opens CameraActivity with request 22, passing mSelMediaType, the slot, the bh, the mission
	 * id and three folders under WYJZ_PATH/xzqdm_xzqmc; the result lands in echoDetailAttachVideo.
	 */
	private void recordVideoMedia(List<MissionMedia> medias, int type, int subType, int index) {
		Intent intent = new Intent(mContext, CameraActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("mediaType", mSelMediaType);
    	bundle.putInt("subType", subType);
    	bundle.putInt("index", index);
    	bundle.putString("bh", WyjzUtil.getMissionBh(mMission));
    	bundle.putString("missionId", mMission.id);
    	bundle.putString("pic_dir", SurveyApp.WYJZ_PATH + File.separator + mMission.xzqdm + "_" + mMission.xzqmc + File.separator + "pic");
    	bundle.putString("video_dir", SurveyApp.WYJZ_PATH + File.separator + mMission.xzqdm + "_" + mMission.xzqmc + File.separator + "scan");
    	bundle.putString("temp_dir", SurveyApp.WYJZ_PATH + File.separator + mMission.xzqdm + "_" + mMission.xzqmc + File.separator + "temp");
    	intent.putExtras(bundle);
    	intent.putExtra("request_code", 22);
		((Activity)mContext).startActivityForResult(intent, 22);
	}

	private void refreshAttachView(int type) {
		switch (type) {
		case 1:
			setAttachView(rl_attach_pic);
			// The other groups become INVISIBLE rather than GONE, so they keep their layout space;
			// codes other than 1 to 3 change nothing.
			attach_photoView.setVisibility(View.VISIBLE);
			attach_videoView.setVisibility(View.INVISIBLE);
			attach_scanView.setVisibility(View.INVISIBLE);
			break;
		case 3:
			setAttachView(rl_attach_video);
			attach_photoView.setVisibility(View.INVISIBLE);
			attach_videoView.setVisibility(View.VISIBLE);
			attach_scanView.setVisibility(View.INVISIBLE);
			break;
		case 2:
			setAttachView(rl_attach_scan);
			attach_photoView.setVisibility(View.INVISIBLE);
			attach_videoView.setVisibility(View.INVISIBLE);
			attach_scanView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 0 draws the in-progress icon, 1 the result icon, and any other value, including 3 and 4, the
	 * no-query icon.
	 */
	private void refreshCloudStateView(int queryResult) {
		switch (queryResult) {
		case 0:
			widget_cloud.setImageResource(R.drawable.cloud_in_query);
			break;
		case 1:
			widget_cloud.setImageResource(R.drawable.cloud_query);
			break;
		default:
			widget_cloud.setImageResource(R.drawable.cloud_no_query);
			break;
		}
	}

	/**
	 * 刷新头部布局UI
	 */
	private void refreshHeaderView(DetailType type) {
		switch (type) {
		case BASIC:
			setDetailHeaderSelView(head_basic);
			mBasicLayout.setVisibility(View.VISIBLE);
			mJzLayout.setVisibility(View.GONE);
			mAttachLayout.setVisibility(View.GONE);
			break;
		case JZ:
			setDetailHeaderSelView(head_jz);
			mBasicLayout.setVisibility(View.GONE);
			mJzLayout.setVisibility(View.VISIBLE);
			mAttachLayout.setVisibility(View.GONE);
			break;
		case ATTACH:
			setDetailHeaderSelView(head_attach);
			mBasicLayout.setVisibility(View.GONE);
			mJzLayout.setVisibility(View.GONE);
			mAttachLayout.setVisibility(View.VISIBLE);
			// The attachment tab also redraws its group buttons so they match mSelMediaType.
			refreshAttachView(mSelMediaType);
			break;
		}
	}

	private void refreshMissionMedia(MissionMedia media) {
		if (media == null) {
			return;
		}

		// Redraws one row at index - 1 so a changed isSel shows; a null adapter, before
		// setMissionAttachInfo or after teardown, is skipped.
		switch (media.type) {
		case 1:
			switch (media.subType) {
			case 1:
				if (farPhotoAdapter != null) {
					farPhotoAdapter.notifyItemChanged(media.index - 1);
				}
				break;
			case 2:
				if (nearPhotoAdapter != null) {
					nearPhotoAdapter.notifyItemChanged(media.index - 1);
				}
				break;
			case 3:
				if (featurePhotoAdapter != null) {
					featurePhotoAdapter.notifyItemChanged(media.index - 1);
				}
				break;
			}
			
			break;
			
		case 3:
			if (videoAdapter == null) {
				return;
			}
			videoAdapter.notifyItemChanged(media.index - 1);
			break;
		case 2:
			if (scanAdapter == null) {
				return;
			}
			scanAdapter.notifyItemChanged(media.index - 1);
			break;
		}
	}

	private void refreshMissionMediaArrow(MissionMedia media, boolean isAddToMap) {
		if (media == null || media.type != 1) {
			return;
		}
		
		if (media.markerOverlay != null) {
			MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
			// Only photos that already have an arrow are touched. With isAddToMap the marker is
			// rebuilt at the media's position; otherwise only its style switches between the
			// selected and normal bitmaps.
			markerStyleBuilder.setBitmap(media.isSel ? PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel) : PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
			markerStyleBuilder.setScaleWithDPI(true);
			markerStyleBuilder.setSize(mPicArrowSize);
			if (isAddToMap) {
				if (media.markerOverlay != null) {
					m_vdsMarker.remove(media.markerOverlay);
					media.markerOverlay = null;
				}
				media.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mProj, new MapPos(media.pos.dLon, media.pos.dLat)), markerStyleBuilder.buildStyle());
				media.markerOverlay.setRotation((360.0F - media.angle) % 360.0F);
				m_vdsMarker.add(media.markerOverlay);
			}
			else {
				media.markerOverlay.setStyle(markerStyleBuilder.buildStyle());
				media.markerOverlay.autoNotifyElementChanged(true);
			}
		}
	}

	/**
	 * 刷新图斑多边形图层
	 */
	private void refreshMissionOverlay() {
		PolygonStyleBuilder polygonStyle = new PolygonStyleBuilder();
		LineStyleBuilder lineStyleBuilder = new LineStyleBuilder();
		lineStyleBuilder.setWidth(2);
		// Restyles only the first polygon, kept as polygonOverlay, using the current state and
		// fill style with an outline width of 2.
		final Color color = WyjzUtil.getPolygonFillColor(mMission.state, mPolygonFillStyle);
		polygonStyle.setColor(color);
		lineStyleBuilder.setColor(WyjzUtil.getPolygonStrokeColor(mMission.state));
		polygonStyle.setLineStyle(lineStyleBuilder.buildStyle());
		
		if (mMission.polygonOverlay != null) {
			mMission.polygonOverlay.setStyle(polygonStyle.buildStyle());
			m_vdsPolygon.notifyElementChanged(mMission.polygonOverlay);
		}
		
		// 微小平移地图以触发重绘
		final double MOVE_BOUND = 0.000001;
		((MainActivity)mContext).getMapView().pan(new MapVec(MOVE_BOUND, MOVE_BOUND), 0.1f);
	}

	private void refreshPreSelMissionMedia() {
		if (preSelMissionMedia == null) {
			return;
		}
		
		// Unselects the previous selection and redraws its row and arrow style; preSelMissionMedia
		// is left pointing at it, so callers assign the new selection right after.
		preSelMissionMedia.isSel = false;
		refreshMissionMedia(preSelMissionMedia);
		refreshMissionMediaArrow(preSelMissionMedia, false);
	}

	private void refreshPreviewMissionMedia() {
		if (previewMissionMedia == null) {
			return;
		}
		
		// Marks the previewed media selected and rebuilds its arrow at its stored position.
		previewMissionMedia.isSel = true;
		refreshMissionMedia(previewMissionMedia);
		refreshMissionMediaArrow(previewMissionMedia, true);
	}

	/**
	 * 根据滑动布局状态调整控件位置
	 */
	private void refreshWidgetLoc(ScrollLayout.Status status) {
		android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)mWidgetsLayout.getLayoutParams();
		switch (status) {
		case OPENED:
			// The bottom margin puts the widgets at the panel edge minus the back button's height.
			// Example: max offset 1035 px and a 132 px button give 903 px. CLOSED leaves the
			// margin unchanged.
			layoutParams.bottomMargin = mLayoutMaxOffset - DensityUtil.getViewHeight(iv_back);
			break;
			
		case EXIT:
			layoutParams.bottomMargin = mLayoutExitOffset  - DensityUtil.getViewHeight(iv_back);
			break;
		}
		mWidgetsLayout.setLayoutParams(layoutParams);
	}

	/**
	 * 从列表中移除多媒体
	 * @param selType
	 * @param type
	 * @param media
	 */
	private void removeMedia(int selType, int type, MissionMedia media) {
		// selType is the media type and type the subtype, as onActivityResult passes them.
		// List.remove uses equals, and the whole adapter is reloaded because later positions
		// shift.
		AttachRecyclerAdapter adapter = null;
		if (selType == 1) {
			switch (type) {
			case 1:
				farPhotoMedias.remove(media);
				adapter = farPhotoAdapter;
				break;
			case 2:
				nearPhotoMedias.remove(media);
				adapter = nearPhotoAdapter;
				break;
			case 3:
				featurePhotoMedias.remove(media);
				adapter = featurePhotoAdapter;
				break;
			default:
				return;
			}
		}
		else if (selType == 2) {
			scanMedias.remove(media);
			adapter = scanAdapter;
		}
		else if (selType == 3) {
			videoMedias.remove(media);
			adapter = videoAdapter;
		}
		else {
			return;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 新提示退出框
	 */
	private void saveDialog() {
		// Confirming discards the working copy and both change flags, then leaves through
		// backBtnClick with mIsForceReturn set so the unsaved check is skipped; cancelling only
		// closes the dialog.
		LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "该图斑信息未保存，是否退出？", 1);
		logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
			@Override
			public void setcancel(LogoffDialog dialog) {
				dialog.dismiss();
			}
			
			@Override
			public void setConfirm(LogoffDialog dialog) {
				logoffDlg.dismiss();
				isTakePicture = false;
				isChangeMission = false;
				mSaveMission = null;
				
				mIsForceReturn = true;
				backBtnClick();
			}
		});
				
		logoffDlg.show();
		logoffDlg.setWH(0.85, 0.22);
	}

	/**
	 * 直接保存信息
	 */
	private boolean saveMission() {
		// Runs on the save worker. The copy is stamped with state 1 and mMission's id, isMyTask
		// and taskCode, so missionSaveJZDb writes the right row.
		mSaveMission.state = 1;
		mSaveMission.id = this.mMission.id;
		mSaveMission.isMyTask = this.mMission.isMyTask;
		mSaveMission.taskCode = this.mMission.taskCode;
		if (mMission.isMyCreate) {
			mSaveMission.wyjg = 0;
			// User-created missions store wyjg 0 and the bh from the new-bh editor before the main
			// save.
			WyjzDbManager.getInstance(mContext).updateZZBGTbbh(et_info_new_bianhao.getText().toString().trim(), mSaveMission.id, mStrErr);
		}
		
		// Returns false when no WyjzDbManager instance exists.
		return WyjzDbManager.getInstance(mContext) == null ? false : WyjzDbManager.getInstance(mContext).missionSaveJZDb(mSaveMission, mStrErr);
	}

    /**
     * Pulls the free-text widgets into mSaveMission; choose rows and yes/no pairs were written as
     * they changed.
     */
    private void saveTuban() {
        mSaveMission.wylx = et_info_wylx.getText().toString().trim();
        mSaveMission.wyjl = et_info_wyjl.getText().toString().trim();
        mSaveMission.jzsm = et_info_jzsm.getText().toString().trim();
        mSaveMission.wybz = et_info_wybz.getText().toString().trim();
        mSaveMission.bghqsdwmc = et_info_qsdwmc.getText().toString().trim();
        mSaveMission.xxtbkd = et_info_xxtbkd.getText().toString().trim();
        //自建图斑的图斑编号由用户输入
        if (mMission.isMyCreate){
            // User-created missions take their tbbh from the new-bh editor, filled by
            // setMissionBasicInfo.
            mSaveMission.tbbh = et_info_new_bianhao.getText().toString().trim();
        }

        //任务状态为1且未拍照时，举证信息未变更则无需保存
        if(mMission.state == 1) {
            // A mission already in state 1 with no media change and no field difference stops here
            // with a toast; any other state always goes on to validation.
            if (!isTakePicture) {
                isChangeMission = isChangeMission || !mMission.contrastJzinfoWithAnother(mSaveMission);
                if (!isChangeMission) {
                    ToastUtil.showMsg(mContext, "举证信息未更改，无需保存！");
                    return;
                }
            }
        }


        // Validation failures show their own toast and leave the dialog closed.
        if (!checkMission(mSaveMission)) {
            return;
        }

        //数据保存
        mProgressDialog.setTitle("保存中");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Copy media move to the media tables first; the && chain skips saveMission when
                // that fails or the manager is missing. Message 3 goes to mHandler either way.
                m_bResult = WyjzDbManager.getInstance(mContext) != null
                        && WyjzDbManager.getInstance(mContext).saveMediaFromCopyToMedia(mMission.id, mMission.tbbh, mMission.xzqdm, mStrErr)
                        && saveMission();

                Message message = new Message();
                message.what = 3;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * 发起云查询
     */
    private void sendCloudQuery(final Mission mission) {

        //1.离线登录时，不支持该功能
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //2.判断网络是否连接正常
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        WKTReader reader = new WKTReader();
        WKBWriter writer = new WKBWriter();
        Geometry geo;
        byte[] geobuffer;
        try {
            geo = reader.read(mission.shape);
            geobuffer = writer.write(geo);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }

        // Parse failures were handled in the catch above; this only guards a null result from the
        // reader.
        if (geo == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }

        final CloudService cloudService = new CloudService();
        //3.1 基本信息
        cloudService.missionId = mission.id;
        cloudService.id = UUID.randomUUID().toString();
        //3.2 中心坐标
        PubDef.GwPoint mCenter = mission.center;
        cloudService.centerLat = mCenter.dLat;
        cloudService.centerLon = mCenter.dLon;
        //3.3 分析类型
        String analyzeType = mApp.getAnalyzeTypes();
        // With no analyze types set, a default list is stored in the app and used for this
        // request.
        if (TextUtils.isEmpty(analyzeType)) {
            mApp.setAnalyzeTypes("地类分析、权属分析、基本农田分析、规划分析");
            analyzeType = "地类分析、权属分析、基本农田分析、规划分析";
        }
        cloudService.analyzeType_choose = this.getDistplayAnalyzeTypeJson(analyzeType);
        cloudService.analyzeType_exchange = analyzeType;
        //3.4 请求时间
        cloudService.requestTime = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss").format(new Date());
        //3.5 多边形信息
        cloudService.wkt = geo.toText();
        cloudService.shape = geobuffer;
        //3.6 类型
        cloudService.type = 2;
        //3.7 面积
        double mj = MapUtil.getArea(mission);
        // Area from MapUtil.getArea is divided by 666.66 and rounded half-up to two decimals.
        // Example: 1000 gives 1.500015, stored as 1.5.
        mj = mj / 666.66;
        cloudService.mj = new BigDecimal(mj).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        ArrayList<GeoPoint> points = MapUtil.getGeoPointList(mission);
        GeoBound gb = new GeoBound(points);
        Spatialcalculate.toMeters(new GeoPoint(gb.getTop(), gb.getLeft()),
                new GeoPoint(gb.getTop(),gb.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(gb.getTop(), gb.getLeft()),
                new GeoPoint(gb.getBottom(),gb.getLeft()));
        //3.9 区划信息
        cloudService.regionCode = mission.xzqdm;
        cloudService.regionName = mission.xzqmc;
        //3.10模式
        cloudService.mod = CloudMod.Wy.getValue();

        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // The record is turned into JSON before the thread starts, so the request sends this
        // snapshot.
        final String finalJson = CloudUtil.changeNotArrayDateToJson(cloudService);
        new Thread(new Runnable() {
            @Override
            public void run() {
                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, finalJson,
                        cloudService.centerLon, cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod), false,
                        new StringBuffer(), new StringBuffer(), mStrErr);
                Message message = new Message();
                message.what = 5;
                message.obj = cloudService;
                mHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * The chosen tab is selected and disabled, so tapping it again fires nothing; the other two
     * are cleared and re-enabled.
     */
    private void setAttachView(View view){
        rl_attach_pic.setSelected(false);
        rl_attach_scan.setSelected(false);
        rl_attach_video.setSelected(false);

        rl_attach_pic.setEnabled(true);
        rl_attach_scan.setEnabled(true);
        rl_attach_video.setEnabled(true);

        view.setSelected(true);
        view.setEnabled(false);

    }

    /**
     * Same pattern as setAttachView, for the three detail tab headers.
     */
    private void setDetailHeaderSelView(View view){
        head_basic.setSelected(false);
        head_jz.setSelected(false);
        head_attach.setSelected(false);

        head_basic.setEnabled(true);
        head_jz.setEnabled(true);
        head_attach.setEnabled(true);

        view.setSelected(true);
        view.setEnabled(false);
    }

    /*
    设置图斑附件相关信息
     */
    private void setMissionAttachInfo(final Mission _mission) {
        //附件相关信息查询
        MissionMedia _copy = new MissionMedia();
        _copy.jctbid = _mission.id;
        if(WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getCopyMissionMediaChange(_copy, mStrErr)) {
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo " + mStrErr);
        } else {
            if(_copy.type == -2) {
                isChangeMission = true;
            }
        }
        if (WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getMissionMediaByMissionIdFromCopy(_mission.id, 1, 1, farPhotoMedias, PubDef.getMD5(Common.getKey()), mStrErr)){
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo 远景 " + mStrErr);
            farPhotoMedias.clear();
        }
        if (WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getMissionMediaByMissionIdFromCopy(_mission.id, 1, 2, nearPhotoMedias, PubDef.getMD5(Common.getKey()), mStrErr)){
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo 近景" + mStrErr);
            nearPhotoMedias.clear();
        }
        if (WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getMissionMediaByMissionIdFromCopy(_mission.id, 1, 3, featurePhotoMedias, PubDef.getMD5(Common.getKey()), mStrErr)){
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo 特征" + mStrErr);
            featurePhotoMedias.clear();
        }
        if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager.getInstance(mContext).getMissionMediaByMissionIdFromCopy(_mission.id, 2, 1, scanMedias, PubDef.getMD5(Common.getKey()), mStrErr)){
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo 扫描件 " + mStrErr);
            scanMedias.clear();
        }
        if (WyjzDbManager.getInstance(mContext) == null ||
                !WyjzDbManager.getInstance(mContext).getMissionMediaByMissionIdFromCopy(_mission.id, 3, 1, videoMedias, PubDef.getMD5(Common.getKey()), mStrErr)){
            LogManager.saveErrLog(mContext, "updateJctbAttachInfo 视频 " + mStrErr);
            videoMedias.clear();
        }
        // Only the three photo lists go to the map; scans and videos have no arrows.
        mMissionMediaList.clear();
        if (null != farPhotoMedias) {
            mMissionMediaList.addAll(farPhotoMedias);
        }
        if (null != nearPhotoMedias) {
            mMissionMediaList.addAll(nearPhotoMedias);
        }
        if (null != featurePhotoMedias) {
            mMissionMediaList.addAll(featurePhotoMedias);
        }

        addMissionMediaMarksOverlay(mMissionMediaList);

        refreshAttachView(mSelMediaType);
        // Adapters wrap the field lists themselves, so notifyDataSetChanged shows the reload. The
        // photo adapters are nulled by deleteCopyMedias and all five by destroyLayout, after which
        // the next call builds new ones with fresh listeners.
        if(null == farPhotoAdapter) {
            farPhotoAdapter = new AttachRecyclerAdapter(farPhotoMedias, 1, 1);
            farPhotoAdapter.setOnItemClickListener(new AttachRecyclerAdapter.OnItemClickListener() {
                // The adapter reports type, subtype and index under its own parameter names; they
                // are forwarded in that order.
                @Override
                public void TakePhoto(int type, int fxg, int fdqkind) {
                    takePhotoMedia(farPhotoMedias, type, fxg, fdqkind);
                }

                @Override
                public void choosePhoto(int type, int viewpos, int fdqkind) {
                }

                @Override
                public void RecordVideo(int type, int position, int ldj) {

                }

                @Override
                public void previewPhoto(int type, int viewpos, int fdqkind) {
                    previewPhotoMedia(farPhotoMedias, type, viewpos, fdqkind);
                }

                @Override
                public void previewVideo(int type, int position, int ldj) {
                }
            });
            recyclerView_attach_photo_far.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView_attach_photo_far.setAdapter(farPhotoAdapter);
        } else {
            farPhotoAdapter.notifyDataSetChanged();
        }


        if(null == nearPhotoAdapter) {
            nearPhotoAdapter = new AttachRecyclerAdapter(nearPhotoMedias, 1, 2);
            nearPhotoAdapter.setOnItemClickListener(new AttachRecyclerAdapter.OnItemClickListener() {
                @Override
                public void TakePhoto(int type, int fxg, int fdqkind) {
                    takePhotoMedia(nearPhotoMedias, type, fxg, fdqkind);
                }

                @Override
                public void choosePhoto(int type, int viewpos, int fdqkind) {
                }

                @Override
                public void RecordVideo(int type, int position, int ldj) {

                }

                @Override
                public void previewPhoto(int type, int viewpos, int fdqkind) {
                    previewPhotoMedia(nearPhotoMedias, type, viewpos, fdqkind);
                }

                @Override
                public void previewVideo(int type, int position, int ldj) {
                }
            });
            recyclerView_attach_photo_near.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView_attach_photo_near.setAdapter(nearPhotoAdapter);
        } else {
            nearPhotoAdapter.notifyDataSetChanged();
        }


        if(null == featurePhotoAdapter) {
            featurePhotoAdapter = new AttachRecyclerAdapter(featurePhotoMedias, 1, 3);
            featurePhotoAdapter.setOnItemClickListener(new AttachRecyclerAdapter.OnItemClickListener() {
                @Override
                public void TakePhoto(int type, int fxg, int fdqkind) {
                    takePhotoMedia(featurePhotoMedias, type, fxg, fdqkind);
                }

                @Override
                public void choosePhoto(int type, int viewpos, int fdqkind) {
                }

                @Override
                public void RecordVideo(int type, int position, int ldj) {

                }

                @Override
                public void previewPhoto(int type, int viewpos, int fdqkind) {
                    previewPhotoMedia(featurePhotoMedias, type, viewpos, fdqkind);
                }

                @Override
                public void previewVideo(int type, int position, int ldj) {
                }
            });
            recyclerView_attach_photo_feature.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recyclerView_attach_photo_feature.setAdapter(featurePhotoAdapter);
        } else {
            featurePhotoAdapter.notifyDataSetChanged();
        }


        if(null == scanAdapter) {
            scanAdapter = new AttachRecyclerAdapter(scanMedias, 2, 1);
            scanAdapter.setOnItemClickListener(new AttachRecyclerAdapter.OnItemClickListener() {
                @Override
                public void TakePhoto(int type, int fxg, int fdqkind) {
                    takePhotoMedia(scanMedias, type, fxg, fdqkind);
                }

                @Override
                public void choosePhoto(int type, int viewpos, int fdqkind) {
                    // Only the scan list can pick from the album; the other lists leave
                    // choosePhoto empty.
                    choosePhotoMedia(scanMedias, type, viewpos, fdqkind);
                }

                @Override
                public void RecordVideo(int type, int position, int ldj) {

                }

                @Override
                public void previewPhoto(int type, int viewpos, int fdqkind) {
                    previewPhotoMedia(scanMedias, type, viewpos, fdqkind);
                }

                @Override
                public void previewVideo(int type, int position, int ldj) {
                }
            });
            recyclerView_attach_scan.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
            int spanCount = 3; // 3 columns
            // Spacing is screen width minus three item widths and both side paddings, split over
            // the two gaps. Example: 1080 - 900 - 60 = 120, so 60 px between columns, with
            // includeEdge false.
            int spacing = DensityUtil.getScreenPixel((Activity) mContext).x - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_width) * spanCount - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_paddingLeft) * 2;
            int dividerCount = 2;
            spacing /= dividerCount;
            boolean includeEdge = false;
            recyclerView_attach_scan.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
            recyclerView_attach_scan.setAdapter(scanAdapter);
        } else {
            scanAdapter.notifyDataSetChanged();
        }

        if(null == videoAdapter) {
            videoAdapter = new AttachRecyclerAdapter(videoMedias, 3, 1);
            videoAdapter.setOnItemClickListener(new AttachRecyclerAdapter.OnItemClickListener() {
                @Override
                public void TakePhoto(int type, int fxg, int fdqkind) {

                }

                @Override
                public void choosePhoto(int type, int viewpos, int fdqkind) {
                }

                @Override
                public void RecordVideo(int type, int position, int ldj) {
                    // Videos are recorded through CameraActivity and previewed in
                    // VideoViewActivity; the photo callbacks stay empty here.
                    recordVideoMedia(videoMedias, type, position, ldj);
                }

                @Override
                public void previewPhoto(int type, int viewpos, int fdqkind) {
                }

                @Override
                public void previewVideo(int type, int position, int ldj) {
                    previewVideoMedia(videoMedias, type, position, ldj);
                }
            });
            recyclerView_attach_video.setLayoutManager(new GridLayoutManager(mContext, 3, GridLayoutManager.VERTICAL, false));
            int spanCount = 3; // 3 columns
            int spacing = DensityUtil.getScreenPixel((Activity) mContext).x - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_width) * spanCount - mContext.getResources().getDimensionPixelOffset(R.dimen.grid_item_paddingLeft) * 2;
            int dividerCount = 2;
            spacing /= dividerCount;
            boolean includeEdge = false;
            recyclerView_attach_video.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
            recyclerView_attach_video.setAdapter(videoAdapter);
        } else {
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置每个任务下基础信息
     */
    private void setMissionBasicInfo(Mission mission) {

        // Opens the first section and collapses the second each time a mission is shown.
        info_jbxx_detail.setVisibility(View.VISIBLE);
        iv_info_jbxx_top.setImageResource(R.drawable.v_arrow_up_blue);
        info_glxx_detail_view.setVisibility(View.GONE);
        iv_info_glxx_top.setImageResource(R.drawable.v_arrow_down);
        tv_info_taskName.setText(WyjzUtil.getLayerTypeNameByCode(mContext, mission.taskCode));
        tv_info_tblx.setText(StringUtil.getString(mission.tblx, ""));

        String text = StringUtil.getString(mission.bzsm, "");
        tv_info_bzsm.setText(text);
        String iso = null;
        // Re-encoding as GB2312 and reading back as ISO-8859-1 turns each byte into one char, so
        // length counts bytes and each Chinese character counts 2. Example: 14 such characters are
        // 28 > 26 and show the look link; 13 are 26 and do not, nor do 26 ASCII characters.
        try {
            iso = new String(text.getBytes("GB2312"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            iso = text;
        }
        if (iso.length() > 26) {
            tv_info_bzsm_look.setVisibility(View.VISIBLE);
            dialog = new ShowTextDialog(mContext);
            dialog.setTitle("备注说明");
            dialog.setInfo(text);
        } else {
            tv_info_bzsm_look.setVisibility(View.GONE);
        }

        tv_info_xzqdm.setText(StringUtil.getString(mission.xzqdm, ""));
        tv_info_xzqmc.setText(StringUtil.getString(mission.xzqmc, ""));
        tv_info_mianji.setText(String.valueOf(Common.df.format(mission.tbmj)));
        tv_info_tz.setText(StringUtil.getString(mission.tz, ""));
        tv_info_nydldm.setText(StringUtil.getString(mission.nydlbm, ""));
        tv_info_sx.setText(StringUtil.getString(mission.sx, ""));


        tv_info_villagename.setText(StringUtil.getString(mission.cjxzqmc, ""));
        tv_info_villagecode.setText(StringUtil.getString(mission.cjxzqdm, ""));
        tv_info_sfzyjbnt.setText(PubDef.Sfzyjbnt.getStrFromCode(mission.sfzyjbnt));
        tv_info_sfba.setText(PubDef.Sfba.getStrFromCode(mission.sfba));
        tv_info_gzqlxdm.setText(StringUtil.getString(mission.gzqlxdm, ""));

        //任务中心点坐标
        if (mission.center != null) {
            // Shows the raw stored center, not the corrected point used for the label and
            // navigation.
            tv_info_xzb.setText(String.valueOf(mission.center.dLon));
            tv_info_yzb.setText(String.valueOf(mission.center.dLat));
        } else {
            tv_info_xzb.setText("");
            tv_info_yzb.setText("");
        }

        iv_info_tbjt.setVisibility(View.GONE);

        // Both branches show the display bh and hide the new-bh row; only user-created missions
        // also preload tbbh into its editor, which saveTuban and saveMission read back.
        if (mission.isMyCreate) {
            tv_info_bianhao_name.setText("图斑编号：");
            tv_info_bianhao.setText(StringUtil.getString(WyjzUtil.getMissionShowBh(mission), ""));
            ll_info_new_bianhao.setVisibility(View.GONE);
            v_info_new_bianhao_divider.setVisibility(View.GONE);
            et_info_new_bianhao.setText(StringUtil.getString(mission.tbbh, ""));
        } else {
            tv_info_bianhao_name.setText("图斑编号：");
            tv_info_bianhao.setText(StringUtil.getString(WyjzUtil.getMissionShowBh(mission), ""));
            ll_info_new_bianhao.setVisibility(View.GONE);
            v_info_new_bianhao_divider.setVisibility(View.GONE);
        }

    }

    /**
     * 设置任务下调查信息
     */
    private void setMissionJzInfo(Mission mission) {
        // Collapses the three jz sections each time a mission is shown.
        info_dcjz_detail.setVisibility(View.GONE);
        iv_info_dcjz_top.setImageResource(R.drawable.v_arrow_down);
        info_gdxx_detail_view.setVisibility(View.GONE);
        iv_info_gdxx_top.setImageResource(R.drawable.v_arrow_down);
        info_others_detail_view.setVisibility(View.GONE);
        iv_info_others_top.setImageResource(R.drawable.v_arrow_down);

        // The wyjg, sfjz, wjzlx and wybz rows appear only for missions not created by the user.
        if (mission.isMyCreate) {
            info_wyjg_view.setVisibility(View.GONE);
            info_wyjg_divider.setVisibility(View.GONE);
            info_sfjz_view.setVisibility(View.GONE);
            info_sfjz_divider.setVisibility(View.GONE);
            info_wjzlx_view.setVisibility(View.GONE);
            info_wjzlx_divider.setVisibility(View.GONE);
            info_wybz_view.setVisibility(View.GONE);
            info_wybz_divider.setVisibility(View.GONE);
        } else {
            info_wyjg_view.setVisibility(View.VISIBLE);
            info_wyjg_divider.setVisibility(View.VISIBLE);
            info_sfjz_view.setVisibility(View.VISIBLE);
            info_sfjz_divider.setVisibility(View.VISIBLE);
            info_wjzlx_view.setVisibility(View.VISIBLE);
            info_wjzlx_divider.setVisibility(View.VISIBLE);
            info_wybz_view.setVisibility(View.VISIBLE);
            info_wybz_divider.setVisibility(View.VISIBLE);
        }

        // wyjg: -1 未选，0 否，1 是
        if (mission.wyjg == -1) {
            ll_info_wyjg_y.setSelected(false);
            ll_info_wyjg_n.setSelected(false);
        } else if (mission.wyjg == 0) {
            ll_info_wyjg_n.setSelected(true);
            ll_info_wyjg_y.setSelected(false);
        } else if (mission.wyjg == 1) {
            ll_info_wyjg_y.setSelected(true);
            ll_info_wyjg_n.setSelected(false);
        }
        et_info_wylx.setText(StringUtil.getString(mission.wylx, ""));
        et_info_wyjl.setText(StringUtil.getString(mission.wyjl, ""));
        tv_info_wyrddl.setText(StringUtil.getString(mission.wyrddl, ""));

        // Boolean pairs are drawn from the mission; false selects the no row.
        if (mission.tbyzx) {
            ll_info_dlyxz_y.setSelected(true);
            ll_info_dlyxz_n.setSelected(false);
        } else {
            ll_info_dlyxz_y.setSelected(false);
            ll_info_dlyxz_n.setSelected(true);
        }
        if (mission.sfjz) {
            ll_info_sfjz_y.setSelected(true);
            ll_info_sfjz_n.setSelected(false);
        } else {
            ll_info_sfjz_y.setSelected(false);
            ll_info_sfjz_n.setSelected(true);
        }
        et_info_jzsm.setText(StringUtil.getString(mission.jzsm, ""));
        tv_info_wjzlx.setText(StringUtil.getString(mission.wjzlx, ""));
        et_info_wybz.setText(StringUtil.getString(mission.wybz, ""));
        tv_info_dcbz.setText(StringUtil.getString(mission.dcbz, ""));
        et_info_qsdwmc.setText(StringUtil.getString(mission.bghqsdwmc, ""));
        tv_info_qsxz.setText(StringUtil.getString(mission.bghqsxz, ""));
        tv_info_tbbj.setText(StringUtil.getString(mission.tbbj, ""));
        // wjzlx 为 LXJZ 时显示备注项，反之则隐藏
        if (mission.wjzlx != null && mission.wjzlx.equals("LXJZ")) {
            info_wybz_view.setVisibility(View.VISIBLE);
            info_wybz_divider.setVisibility(View.VISIBLE);
        } else {
            info_wybz_view.setVisibility(View.GONE);
            info_wybz_divider.setVisibility(View.GONE);
        }
        if (mission.gdlx) {
            ll_info_gdlx_y.setSelected(true);
            ll_info_gdlx_n.setSelected(false);
        } else {
            ll_info_gdlx_y.setSelected(false);
            ll_info_gdlx_n.setSelected(true);
        }
        tv_info_gdxhbz.setText(StringUtil.getString(mission.gdxhbz, ""));
        tv_info_czcbs.setText(StringUtil.getString(mission.czcbz, ""));
        et_info_xxtbkd.setText(StringUtil.getString(mission.xxtbkd, ""));

        EditTextUtil.setSelection(et_info_jzsm);
        EditTextUtil.setSelection(et_info_wybz);
        EditTextUtil.setSelection(et_info_qsdwmc);
        EditTextUtil.setSelection(et_info_xxtbkd);

    }

    private void showClearDialog() {
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定清除图斑的调查信息和照片？", 2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                logoffDlg.dismiss();

                // Confirming resets the copy to a blank Mission; the clear handler then copies the
                // cleared mMission into it.
                mSaveMission = new Mission();

                mProgressDialog.setTitle("清除中");
                mProgressDialog.show();

                // clearTuban runs on a worker thread and its result returns as message 4.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        m_bResult = clearTuban();
                        Message msg = new Message();
                        msg.what = 4;
                        mHandler.sendMessage(msg);
                    }

                });
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        logoffDlg.show();
        logoffDlg.setWH(0.85, 0.22);
    }

    private void showDeleteDialog() {
        final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除新增图斑？", 1);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                // delMission runs on the main thread and can already close the panel through
                // backBtnClick before the dialog is dismissed.
                delMission();
                logoffDlg.dismiss();
            }

            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        logoffDlg.show();
        logoffDlg.setWH(0.85, 0.22);
    }

    private void showGuideDialog() {
        GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int i) {
                intoGuideMap(i);
            }
        });
        dialog.show();
        // The width is set to 85% of the display after show, once the window exists.
        WindowManager.LayoutParams lp = dialog.getWindow()
                .getAttributes();
        lp.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay()
                .getWidth() * 0.85);
        dialog.getWindow().setAttributes(lp);
    }

    private void switchDetailType(DetailType type) {
        if (mSelDetailType == type) {
            return;
        }

        mSelDetailType = type;

        /** 刷新顶部标题视图 */
        refreshHeaderView(mSelDetailType);
    }

    private void switchMediaType(int mediaType) {
        if (mSelMediaType == mediaType) {
            return;
        }

        mSelMediaType = mediaType;

        /** 刷新附件视图 */
        refreshAttachView(mSelMediaType);
    }

    /**
     * 跳转到拍照界面，picType 为 1 时先检查定位和照片数量
     */
    private void takePhotoMedia(List<MissionMedia> mediaList, int picType, int mediaType, int requestId) {
        if (picType == 1) {
            if (TextUtils.isEmpty(m_AppKey.toString())) {
                if (!initKey()) {
                    return;
                }
            }

            //判断定位是否可用
            if (!locate(false))
                return;

            int count = 0;
            for (MissionMedia m : mediaList) {
                if (m.type == 1 && m.operateState != 3) {
                    count++;
                }
            }
            // Counts type 1 items not marked deleted (operateState 3) in this one list only; at 20
            // or more the camera is not opened.
            if (count >= 20) {
                ToastUtil.showMsg(mContext, "照片总数不能超过20张！");
                return;
            }
        }
        Intent intent = new Intent(mContext, TakePicActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("picType", picType);
        bundle.putInt("subType", mediaType);
        bundle.putInt("index", requestId);
        bundle.putInt("mapType", m_selMapType);
        // The offline map path goes along only for map mode 4 with a non-empty path.
        if (m_selMapType == 4 && !TextUtils.isEmpty(mCityPath))
            bundle.putString("offline_map_path", mCityPath);
        String saveDir = null;
        if (picType == 1) {
            //照片存储路径
            saveDir = SurveyApp.WYJZ_PATH + File.separator + mMission.xzqdm + "_" + mMission.xzqmc + File.separator + "pic";
            FileUtil.mkDirs(saveDir);
            if (mMission != null)
                bundle.putString("shape", mMission.shape);
        } else {
            //扫描件存储路径
            saveDir = SurveyApp.WYJZ_PATH + File.separator + mMission.xzqdm + "_" + mMission.xzqmc + File.separator + "scan";
            FileUtil.mkDirs(saveDir);
        }
        bundle.putString("savedir", saveDir);
        bundle.putBoolean("isMyCreate", mMission.isMyCreate);
        bundle.putString("bh", WyjzUtil.getMissionBh(mMission));
        bundle.putString("missionId", mMission.id);
        bundle.putString("taskcode", mMission.taskCode);
        // The corrected center is added only when correctXY succeeds; otherwise those extras are
        // absent.
        PubDef.GwPoint correctedCenter = PubDef.correctXY(mMission.center, null, mMission);
        if (correctedCenter != null) {
            bundle.putDouble("corrected_mission_lat", correctedCenter.dLat);
            bundle.putDouble("corrected_mission_lon", correctedCenter.dLon);
        }
        intent.putExtras(bundle);
        intent.putExtra("request_code", 21);
        ((Activity) mContext).startActivityForResult(intent, 21);

    }

    /**
     * Each receiver is nulled after unregistering, so a second call skips it; initBroadcast
     * creates fresh ones.
     */
    private void unregisterReceiver() {
        if (mMissionSourceDelBroadcast != null) {
            mContext.unregisterReceiver(mMissionSourceDelBroadcast);
            mMissionSourceDelBroadcast = null;
        }
        if (mTaskSourceDelBroadcast != null) {
            mContext.unregisterReceiver(mTaskSourceDelBroadcast);
            mTaskSourceDelBroadcast = null;
        }
        if (mNewCloudResultBroadcast != null) {
            mContext.unregisterReceiver(mNewCloudResultBroadcast);
            mNewCloudResultBroadcast = null;
        }
        if (mGpsStatusBroadcast != null) {
            mContext.unregisterReceiver(mGpsStatusBroadcast);
            mGpsStatusBroadcast = null;
        }
    }

    private void zoomToBound(ArrayList<GeoPoint> pointsList) {
        MapBounds bounds1 = MapUtil.getMapBounds(mProj, pointsList);
        ScreenPos p1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The target rectangle runs from below the status bar to the top of the open panel, so the
        // bounds are fitted into the map area left visible above the panel, without animation.
        ScreenPos p2 = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - mLayoutMaxOffset);
        ScreenBounds bounds = new ScreenBounds(p1, p2);
        ((MainActivity) mContext).getMapView().moveToFitBounds(bounds1, bounds, false, 0);
    }

    /**
     * Receives the value picked on the choose screen. type is the code the choose method sent: 3
     * wjzlx, 4 tbbj, 5 gdxhbz, 6 wyrddl, 7 dcbz, 8 czcbz, 9 bghqsxz. Each case writes mSaveMission
     * and its text view.
     */
    public void setChooseResult(String wjzlx, int type) {
        switch (type){
            case 3:
                mSaveMission.wjzlx = wjzlx;
                tv_info_wjzlx.setText(StringUtil.getString(wjzlx,""));
                // Only LXJZ shows the wybz row; any other value hides it and empties its editor,
                // so no stale wybz is saved.
                if (wjzlx.equals("LXJZ")) {
                    info_wybz_view.setVisibility(View.VISIBLE);
                    info_wybz_divider.setVisibility(View.VISIBLE);
                } else {
                    info_wybz_view.setVisibility(View.GONE);
                    info_wybz_divider.setVisibility(View.GONE);
                    et_info_wybz.setText("");
                }
                break;
            case 4:
                mSaveMission.tbbj = wjzlx;
                tv_info_tbbj.setText(StringUtil.getString(wjzlx,""));
                break;

            case 5:
                mSaveMission.gdxhbz = wjzlx;
                tv_info_gdxhbz.setText(StringUtil.getString(wjzlx,""));
                break;
            case 6:
                mSaveMission.wyrddl = wjzlx;
                tv_info_wyrddl.setText(StringUtil.getString(wjzlx,""));
                break;
            case 7:
                mSaveMission.dcbz = wjzlx;
                tv_info_dcbz.setText(StringUtil.getString(wjzlx,""));
                break;
            case 8:
                mSaveMission.czcbz = wjzlx;
                tv_info_czcbs.setText(StringUtil.getString(wjzlx,""));
                break;
            case 9:
                mSaveMission.bghqsxz = wjzlx;
                tv_info_qsxz.setText(StringUtil.getString(wjzlx,""));
                break;
        }
    }

    /**
     * Order matters: the cloud icon and two tabs are filled first; isChangeMission is cleared
     * before setMissionAttachInfo so a pending copy marker can set it; the copy is built from the
     * mission's jz info only afterwards; drawing comes last and needs the layers from initLayer.
     */
    public void setMission(Mission mission, PolygonFillStyle polygonFillStyle, int selMapType, String cityPath) {
        this.mMission = mission;
        mInitState = mission.state;
        mPolygonFillStyle = polygonFillStyle;
        m_selMapType = selMapType;
        mCityPath = cityPath;
        getAndRefreshCloudView();
        setMissionBasicInfo(mMission);
        setMissionJzInfo(mMission);
        mSelMediaType = 1;
        // The change flag starts clear for each mission; a pending attachment change sets it.
        isChangeMission = false;
        setMissionAttachInfo(mMission);
        //自己新增的图斑显示删除栏，否则显示导航栏
        if (mMission.isMyCreate){
            // User-created missions can be deleted; the others get navigation instead.
            bottom_del.setVisibility(View.VISIBLE);
            bottom_nav.setVisibility(View.GONE);
        }else{
            bottom_del.setVisibility(View.GONE);
            bottom_nav.setVisibility(View.VISIBLE);
        }
        mSaveMission = new Mission();
        mission.copyJzinfoToAnother(mSaveMission);
        // Adds the polygon, label and fit; the photo arrows were already added by
        // setMissionAttachInfo.
        addMissionOverlay(mMission, mPolygonFillStyle);
    }

    /**
     * Refreshes the cloud view, shows the toast for the result state and clears mHasCloudResult.
     */
    private void showCloudResult() {
        getAndRefreshCloudView();
        // Reads mMission.cloudService after the reload; states 1 and 3 get toasts, other states
        // only the icon.
        if (mMission.cloudService.state == 1){
            ToastUtil.showMsg(mContext,"云查询分析已完成，可进行查看");
        }
        if (mMission.cloudService.state == 3){
            //云查询分析结果为空
            ToastUtil.showMsg(mContext,"该区域没有云查询结果");
        }
        mHasCloudResult = false;
    }

    private class NewCloudResultBroadcast extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> missionIds = intent.getStringArrayListExtra("ids");
            if (missionIds != null){
                //是否正好有该图斑
                if (mMission != null && mMission.cloudService != null
                        && mMission.cloudService.id != null){
                    // ids holds cloud service ids and is compared with the record's id, not the
                    // mission id. When hidden, mHasCloudResult makes showLayoutFromStack show the
                    // result on return.
                    boolean isHas = missionIds.contains(mMission.cloudService.id);
                    if (isHas){
                        mHasCloudResult = true;
                        if (isVisible()){
                            showCloudResult();
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the zoom, measures the visible map area (status bar to panel top) in E6 degrees and
     * builds a box of that size centred on the point, so zoomToBound keeps about this zoom while
     * placing the point in the middle of the area above the panel.
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoom){
        ((MainActivity) mContext).getMapView().setZoom(zoom,0);

        //可视区域左上角和右下角在地图上的位置
        ScreenPos screenPosMin = new ScreenPos(0,
                DensityUtil.getStatusBarHeight(mContext));
        ScreenPos screenPosMax = new ScreenPos(DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) - mLayoutMaxOffset);

        MapPos mapPosMin = ((MainActivity) mContext).getMapView().screenToMap(screenPosMin);
        MapPos mapPosMax = ((MainActivity) mContext).getMapView().screenToMap(screenPosMax);

        GeoPoint gPosMin = PubDef.getGeoPointFromPosOnMap(mProj, mapPosMin);
        GeoPoint gPosMax = PubDef.getGeoPointFromPosOnMap(mProj, mapPosMax);

        // Example: spans of 20000 (lat) by 10000 (lon) around 30000000, 120000000 give corners
        // 30010000, 119995000 and 29990000, 120005000.
        GeoPoint gPosCenter = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(gPosMax.getLatitudeE6() - gPosMin.getLatitudeE6()) / 2,
                geoPoint.getLongitudeE6() - Math.abs(gPosMax.getLongitudeE6() - gPosMin.getLongitudeE6()) / 2);

        GeoPoint gPosCenter2 = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(gPosMax.getLatitudeE6() - gPosMin.getLatitudeE6()) / 2,
                geoPoint.getLongitudeE6() + Math.abs(gPosMax.getLongitudeE6() - gPosMin.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> gPosArray = new ArrayList<>();
        gPosArray.add(gPosCenter);
        gPosArray.add(gPosCenter2);
        zoomToBound(gPosArray);
    }

    @Override
    protected void addLayout() {
        Log.i("MissionDetailMgr", "addLayout: " + DensityUtil.getRealHeight(mContext)
                + ", " + DensityUtil.getShowScreenHeight(mContext));
        //开启窗口时设置键盘不会影响滑动布局的滑动
        mLayoutMaxOffset = mInitLayoutMaxOffset;
        mLayoutExitOffset = mInitLayoutExitOffset;
        // The UI and receivers are built only when mMissionDetailLayout is null, on the first show
        // or after destroyLayout. A layout not in the container is added again; one already there
        // is only made visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, mMissionDetailLayout)){
            if (mMissionDetailLayout == null){
                initUI();
                initBroadcast();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(mMissionDetailLayout, params);
        }else{
            mMissionDetailLayout.setVisibility(View.VISIBLE);
        }

        ((MainActivity) mContext).showMap(false, false, false,
                false, false, false, false, false, false, false);

        ((Activity) mContext).getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();

        ((MainActivity) mContext).showMap(false, false, false,
                false, false, false, false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        // Unless the mission was just deleted or the exit is forced, unsaved info blocks leaving:
        // a user-created mission in state 0 gets a toast asking to save or delete, any other
        // mission gets saveDialog.
        if (!mIsMissionDel){
            if (!mIsForceReturn && hasUnSavedInfo()){
                if (mMission.isMyCreate && mMission.state == 0){
                    ToastUtil.showMsg(mContext,"请保存或删除新增图斑后退出！");
                }else{
                    saveDialog();
                }
                return;
            }
        }

        mIsForceReturn = false;

        //清除数据库中copy的数据
        if (mMission != null){
            // Copy-table media are always dropped on leaving, so unsaved photos and videos do not
            // survive the panel.
            deleteCopyMedias(mMission.id);
        }

        // Tears down the layout, layers and receivers before the map is restored and the keyboard
        // mode goes back to resize.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();

        ((Activity) mContext).getWindow().
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //返回
        super.backBtnClick();
    }

    /**
     * Removes the arrows, empties all five lists and forgets the three photo adapters before
     * deleting the mission's copy rows; a failed delete is only logged.
     */
    public void deleteCopyMedias(String missionId){
        clearPhotoInMap();

        farPhotoMedias.clear();
        nearPhotoMedias.clear();
        featurePhotoMedias.clear();
        scanMedias.clear();
        videoMedias.clear();

        farPhotoAdapter = null;
        nearPhotoAdapter = null;
        featurePhotoAdapter = null;

        if (WyjzDbManager.getInstance(mContext) == null
                || !WyjzDbManager.getInstance(mContext).deleteMediasFromCopy(missionId,mStrErr)){
            LogManager.saveErrLog(mContext, "deleteCopyMedias "+ mStrErr);
            Log.e("MissionDetailMgr",mStrErr.toString());
        }
    }

    @Override
    public void destroyLayout() {
        // Needs a mission, since it compares the current state with the one at setMission.
        if (mMission.state != mInitState){
            Intent intent = new Intent("mission.state.change");
            intent.putExtra("taskcode",mMission.taskCode);
            intent.putExtra("areacode",mMission.xzqdm);
            mContext.sendBroadcast(intent);
        }


        // Removing the view and nulling it and the adapters lets the next addLayout rebuild the
        // whole panel.
        if (mMissionDetailLayout != null){
            mUiContainer.removeView(mMissionDetailLayout);
            mMissionDetailLayout = null;
            farPhotoAdapter = null;
            nearPhotoAdapter = null;
            featurePhotoAdapter = null;
            scanAdapter = null;
            videoAdapter = null;
            mIsMissionDel = false;
        }

        // Each layer is removed from the map and both it and its source are nulled, so later
        // overlay calls need a new initLayer.
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }

        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerText);
            m_layerText = null;
            m_vdsText = null;
        }

        if (m_layerMarker != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerMarker);
            m_layerMarker = null;
            m_vdsMarker = null;
        }
        // Receivers go with the layout; addLayout registers new ones together with the rebuilt UI.
        unregisterReceiver();
    }

    @Override
    public void hiddenLayout() {
        if (mMissionDetailLayout != null){
            mMissionDetailLayout.setVisibility(View.GONE);
        }
        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerText);
        }
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerMarker != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerMarker);
        }
        // Hides the panel and takes the three layers off the map without discarding them, saving
        // focus, zoom and scroll status for showLayoutFromStack, which is how a choose or cloud
        // screen comes back here.
        mCenterPos = ((MainActivity) mContext).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) mContext).getMapView().getZoom();

        mStatus = scrollLayout.getCurrentStatus();
    }

    @Override
    protected boolean isVisible() {
        return mMissionDetailLayout != null &&
                mMissionDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayoutFromStack() {
        // A source deleted while hidden closes the panel with the unsaved check skipped, and
        // nothing else is restored.
        if (mIsCurTaskSourceDel || mIsCurMissionSourceDel){
            //被删除的要销毁
            Log.i("MissionDetailMgr", "showLayoutFromStack: mission source del handle");
            mIsForceReturn = true;
            backBtnClick();
            mIsCurTaskSourceDel = false;
            mIsCurMissionSourceDel = false;
            return;
        }
        // A cloud result that arrived while hidden is shown before the panel returns.
        if (mHasCloudResult){
            showCloudResult();
        }

        addLayout();

        // Each layer is removed first and then added, so it appears once even if a layer was still
        // attached; the order puts polygons first, then text, then markers.
        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerText);
        }
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerPolygon);
        }
        if (m_layerMarker != null) {
            ((MainActivity)mContext).getMapView().getLayers().remove(m_layerMarker);
        }
        if (m_layerPolygon != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerPolygon);
        }
        if (m_layerText != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerText);
        }
        if (m_layerMarker != null) {
            ((MainActivity)mContext).getMapView().getLayers().add(m_layerMarker);
        }
        // Restores the focus and zoom saved by hiddenLayout.
        if (mCenterPos != null){
            ((MainActivity)mContext).getMapView().setFocusPos(mCenterPos,0);
            ((MainActivity)mContext).getMapView().setZoom(mZoomLevel,0);
        }
        // Reapplies the scroll status saved by hiddenLayout.
        if (scrollLayout != null){
            invalidateScrollLayout(mStatus);
        }

        if (mGpsStatusChange){
            //refresh satellite
            GpsUtils.refreshSatellite(gps_status_iv,gps_status_tv);
            mGpsStatusChange = false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("MissionDetailMgr", "onActivityResult: ");
        // Results are ignored unless this panel is in the UI stack.
        if (!isLayoutInStack()) return;

        if (resultCode == Activity.RESULT_OK){
            if (requestCode == 21) {
                echoDetailAttachPic(data);
                return;
            }else if (requestCode == 22){
                echoDetailAttachVideo(data);
                return;
            } else if (requestCode == 23 ||
                    requestCode == 24) {
                // With isDel the previewed media is removed: its arrow from the map, its video
                // file for type 3, its list row and its copy row, and the mission's copy media are
                // flagged as changed.
                boolean isDel = data.getBooleanExtra("isDel",false);
                if (isDel) {//删除图斑照片
                    isTakePicture = true;
                    MissionMedia missionMedia = Common.getDelMedia();
                    if (missionMedia.type == 1){
                        if (missionMedia.markerOverlay != null){
                            m_vdsMarker.remove(missionMedia.markerOverlay);
                        }

                    }
                    //删除
                    if (missionMedia.type == 3) {
                        // The name built here, JCTB_jcbh_index.mp4, follows the pattern
                        // clearMediaInStorage parses.
                        FileUtil.deleteFile(SurveyApp.WYJZ_PATH+ File.separator
                                + mMission.xzqdm + "_" + mMission.xzqmc + File.separator+"video"+File.separator
                                + "JCTB_"
                                +missionMedia.jcbh+"_"
                                +missionMedia.index+".mp4");
                    }
                    // media.type and subType are passed as removeMedia's selType and type.
                    removeMedia(missionMedia.type,missionMedia.subType,missionMedia);

                    //数据库更新
                    if (WyjzDbManager.getInstance(mContext) == null
                            || !WyjzDbManager.getInstance(mContext)
                                .deleteMediaFromCopy(mMission.id, missionMedia.type
                                        , missionMedia.subType
                                        , missionMedia.index,mStrErr)){
                        Log.e("MissionDetailMgr",mStrErr.toString());
                    }

                    if (WyjzDbManager.getInstance(mContext) == null
                            || !WyjzDbManager.getInstance(mContext)
                                .copyMediaChange(missionMedia.jctbid
                                        ,missionMedia.jcbh,true,
                                        missionMedia.areaCode,mStrErr)){
                        Log.e("MissionDetailMgr","onActivityResult: " + mStrErr);
                    }

                    return;
                }
            } else if (requestCode == 25){
                echoDetailAttachAlbumPic(data);
                return;
            } else {
                return;
            }
        }else if (resultCode == Activity.RESULT_CANCELED){
            // A cancelled result falls through only for the two preview codes; any other cancelled
            // request ends here.
            if (requestCode != 23 &&
                    requestCode != 24){
                return;
            }
        }else{
            return;
        }

        //判断正在拍摄的图片和选中的图片是否是同一张
        if (preSelMissionMedia != null && previewMissionMedia != null){
            if (preSelMissionMedia == previewMissionMedia){
                return;
            }
        }
        refreshPreSelMissionMedia();
        refreshPreviewMissionMedia();
        preSelMissionMedia = previewMissionMedia;
    }

    @Override
    public void onContentLayoutHeightChange(int curHeight) {
        Log.i("haha", "onContentLayoutHeightChange: " +
                DensityUtil.getShowScreenHeight(mContext) + ", "
                + DensityUtil.getRealHeight(mContext));

        // Reapplies the current offsets, moves the widgets and snaps the panel to its current
        // status whenever the content height changes.
        scrollLayout.setMaxOffset(mLayoutMaxOffset);
        scrollLayout.setExitOffset(mLayoutExitOffset);

        refreshWidgetLoc(scrollLayout.getCurrentStatus());
        invalidateScrollLayout(scrollLayout.getCurrentStatus());//刷新滑动部件
    }
}
