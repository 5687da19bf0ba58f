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

import o5.i_2;

import q5.a_2;

import u5.f_2;

public class MissionDetailMgr extends BaseUIMgr {


    /**
     * 任务源被删除时的广播
     */
    private class TaskSourceDelBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String taskCode = intent.getStringExtra("taskcode");
            // The flag is set even while the panel is hidden, so the deleted task stays recorded
            // for later. Only when visible does the panel return at once and clear the flag.
            if(mMission!=null && mMission.taskCode!=null && taskCode!=null && mMission.taskCode.equals(taskCode)){
                mIsCurTaskSourceDel = true;
                if(isVisible()){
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
            Log.i(TAG, "onReceive: mission source del");
            List<String> missionIds = intent.getStringArrayListExtra("missionIds");
            // This works like the task case. A null id list, mission or mission id means the
            // broadcast is ignored.
            if(missionIds!=null && mMission!=null && mMission.id!=null && missionIds.contains(mMission.id)){
                mIsCurMissionSourceDel = true;
                if(isVisible()){
                    Log.i(TAG, "onReceive: mission source del handle");
                    backBtnClick();
                    mIsCurMissionSourceDel = false;
                }
            }
        }
    }



    private class GpsStatusBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While hidden, the GPS view is not refreshed and the flag stays set. When visible,
            // the satellite view is refreshed now and the flag is cleared.
            mGpsStatusChange = true;
            if(isVisible()){
                GpsUtils.refreshSatellite(gps_status_iv, gps_status_tv);
                mGpsStatusChange = false;
            }
        }
    }

    private static final String TAG = "MissionDetailMgr";

    private static final DetailType DETAIL_TYPE_DEFAULT = DetailType.BASIC;
    private static final int MEDIA_TYPE_DEFAULT = 1;

    /**
     * These are the three detail pages: basic info, jz info and attachments. BASIC is the default.
     */
    private enum DetailType{
        BASIC,
        JZ,
        ATTACH
    }

    //头部导航-----start
    private View widget_locate;
    private ViewGroup bottom_nav;
    private ViewGroup head_basic;
    private ViewGroup head_jz;
    private ViewGroup head_attach;
    private View widget_focus;
    private ImageView iv_pull;
    private ImageView iv_back;
    private ImageView widget_cloud;
    private ImageView gps_status_iv;
    private TextView gps_status_tv;
    //头部导航-----end


    //底部导航-----start
    private ViewGroup bottom_clear;
    private ViewGroup bottom_save;
    private ViewGroup bottom_del;
    //底部导航-----end

    private ScrollLayout scrollLayout;

    private ViewGroup mWidgetsLayout;
    private ViewGroup mAttachLayout;
    private ViewGroup mBasicLayout;
    private ViewGroup mJzLayout;
    private ViewGroup mMissionDetailLayout;
    private ContentScrollView contentScrollView;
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
    private ImageView iv_info_tbjt;
    //基本信息-----end



    private LinearLayout ll_info_gdlx_y;
    private LinearLayout ll_info_gdlx_n;
    private EditText et_info_qsdwmc;//权属单位名称
    private EditText et_info_wybz;
    private EditText et_info_wylx;
    private EditText et_info_wyjl;
    private EditText et_info_jzsm;
    private EditText et_info_xxtbkd;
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
    private TextView tv_info_wjzlx;
    private TextView tv_info_wyrddl;
    private TextView tv_info_gdxhbz;
    private TextView tv_info_nydldm;//农用地地类代码
    private TextView tv_info_qsxz;//权属性质
    private TextView tv_info_dcbz;
    private TextView tv_info_tblx;//图斑类型
    private TextView tv_info_gzqlxdm;
    private TextView tv_info_tbbj;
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
    private View info_dcjz_top;
    private ImageView iv_info_dcjz_top;




    //附件信息-----start
    private View attach_photoView;
    private View attach_scanView;
    private View attach_videoView;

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

    private List<MissionMedia> farPhotoMedias = new ArrayList<>();
    private AttachRecyclerAdapter farPhotoAdapter;
    private List<MissionMedia> nearPhotoMedias = new ArrayList<>();
    private AttachRecyclerAdapter nearPhotoAdapter;
    private List<MissionMedia> featurePhotoMedias = new ArrayList<>();
    private AttachRecyclerAdapter featurePhotoAdapter;
    private List<MissionMedia> scanMedias = new ArrayList<>();
    private AttachRecyclerAdapter scanAdapter;
    private List<MissionMedia> videoMedias = new ArrayList<>();
    private AttachRecyclerAdapter videoAdapter;
    //附件信息-----end
    private float mPicArrowSize = 18;
    private List<MissionMedia> mMissionMediaList = new ArrayList<>();
    private MapPos mCenterPos;
    private float mZoomLevel;
    private Projection mProj = null;

    //vector overlay
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsText = null;
    private LocalVectorDataSource m_vdsMarker = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerText = null;
    public VectorLayer m_layerMarker = null;

    private DetailType mSelDetailType = DETAIL_TYPE_DEFAULT;
    private int mSelMediaType = MEDIA_TYPE_DEFAULT;
    private int m_selMapType;//地图模式

    private Mission mMission = null;
    private Mission mSaveMission = null;
    private MissionMedia preSelMissionMedia = null;
    private MissionMedia previewMissionMedia = null;

    private boolean mIsMissionDel = false;
    private boolean isTakePicture = false;
    private boolean isChangeMission = false;
    private boolean clearStateChange = false;
    private String mCityPath;
    private String mChooseSplitStr = "/";
    private StringBuffer m_AppKey = new StringBuffer();

    private ProgressDialog mProgressDialog;
    private ShowTextDialog dialog;
    private NewCloudResultBroadcast mNewCloudResultBroadcast;
    private boolean mIsCurMissionSourceDel = false;
    private boolean mIsCurTaskSourceDel = false;
    private boolean mHasCloudResult = false;
    private boolean mIsForceReturn = false;
    private MissionSourceDelBroadcast mMissionSourceDelBroadcast;
    private TaskSourceDelBroadcast mTaskSourceDelBroadcast;
    private GpsStatusBroadcast mGpsStatusBroadcast;
    private boolean mGpsStatusChange = false;

    private boolean m_bResult = true;
    private StringBuffer mStrErr = new StringBuffer();

    private int mInitState;
    private MyLocationOverlay myLocationOverlay;

    private ScrollLayout.Status mStatus;
    private PolygonFillStyle mPolygonFillStyle;
    private int mInitLayoutMaxOffset;
    private int mInitLayoutExitOffset;

    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status status) {
            // OPENED and EXIT both show the pull-up arrow; only CLOSED shows pull-down.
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

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 3: //保存
                    // Every case closes the progress dialog first. m_bResult and mStrErr must be
                    // set by the work that posted this message.
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        isTakePicture = false;
                        isChangeMission = false;
                        // The map overlay is only redrawn when the saved state differs from the
                        // shown one.
                        if (mMission.state != mSaveMission.state) {
                            mMission.state = mSaveMission.state;
                            refreshMissionOverlay();
                        }
                        mSaveMission.isApply = false;
                        // After a successful save, the saved copy's jz info is copied into
                        // mMission, so both hold the same values.
                        mMission.getJzinfoFromAnother(mSaveMission);
                        ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u6210\u529f\uff01");
                    } else {
                        ToastUtil.showMsg(mContext, "\u4fdd\u5b58\u5931\u8d25\uff1a" + String.valueOf(mStrErr));
                        LogManager.saveErrLog(mContext, "\u4fdd\u5b58\u5931\u8d25\uff1a" + mStrErr);
                    }
                    break;
                case 4: //清除
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        isTakePicture = false;
                        // A clear copies in the other direction, from mMission into mSaveMission,
                        // and then all three pages are redrawn from mMission.
                        mSaveMission.getJzinfoFromAnother(mMission);
                        ToastUtil.showMsg(mContext, "\u6e05\u9664\u6210\u529f\uff01");
                        setMissionBasicInfo(mMission);
                        setMissionJzInfo(mMission);
                        setMissionAttachInfo(mMission);
                        // clearStateChange is reset only after the overlay is redrawn. A failed
                        // clear leaves it set.
                        if (clearStateChange) {
                            refreshMissionOverlay();
                            clearStateChange = false;
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "\u6e05\u9664\u5931\u8d25\uff01");
                        LogManager.saveErrLog(mContext, "\u6e05\u9664\u5931\u8d25\uff1a" + mStrErr);
                    }
                    break;
                case 5: //云查询请求
                    mProgressDialog.dismiss();
                    if (m_bResult) {
                        final SuccessDialog successDialog = new SuccessDialog(mContext);
                        // The dialog cannot be closed by back or by touching outside, so only the
                        // timer below closes it.
                        successDialog.setCancelable(false);
                        successDialog.setCanceledOnTouchOutside(false);
                        successDialog.show();
                        // 3秒后自动关闭
                        i_2.G(3000L, TimeUnit.MILLISECONDS).y(a_2.a()).B(new f_2<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                successDialog.dismiss();
                            }
                        });
                        CloudService cloudService = (CloudService) message.obj;
                        // The record is stored with state 0, and the cloud state view is drawn
                        // from that same 0.
                        cloudService.state = 0;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, mStrErr)) {
                            ToastUtil.showMsg(mContext,
                                    "\u5c06\u4e91\u67e5\u8be2\u8bb0\u5f55\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff1a"
                                    + String.valueOf(mStrErr));
                        }
                        // The cloud service is attached to the mission even when the database
                        // write above failed.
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

    public MissionDetailMgr(Context context, ViewGroup group, UIManager manager) {
        super(context, group, manager);
        // The context must be a MainActivity, otherwise this cast throws a ClassCastException.
        mProj = ((MainActivity) context).getProjection();
        // The panel's open height is 45% of the real screen height plus 45dp. The exit height is
        // 48dp plus 45dp. On a 2000px screen at density 2, that is 900 + 90 = 990px open and 96 +
        // 90 = 186px at exit.
        mInitLayoutMaxOffset = (int) (DensityUtil.getRealHeight(mContext) * 0.45) + DensityUtil.dip2px(mContext, 45);
        mInitLayoutExitOffset = DensityUtil.dip2px(mContext, 48) + DensityUtil.dip2px(mContext, 45);
        Log.i(TAG, "MissionDetailMgr: " + mInitLayoutMaxOffset);
        mProgressDialog = new ProgressDialog(mContext);
        Common.SetProgressDialog(mProgressDialog, 0);
    }

    /**
     * 按附件类型、子类型把附件加入对应列表
     */
    private void addMedia(int type, int subType, MissionMedia media) {
        // Each list has its own cap: far photos 6, near photos 9, feature photos 5, scans 9 and
        // videos 9. An unknown type or photo subtype is ignored without error.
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

    private void addMissionMedia(AttachRecyclerAdapter adapter, List<MissionMedia> medias, MissionMedia media, int maxCount) {
        medias.add(media);
        // Media indexes are 1-based, so a media's slot in the adapter is at index - 1. For
        // example, a near photo with index 4 refreshes item 3.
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
        for (int i = 0; i < medias.size(); i++) {
            MissionMedia media = medias.get(i);
            // Only photos (type 1) get a direction marker; scans and videos are skipped.
            // m_vdsMarker must already exist before this runs.
            if (media.type == 1) {
                MarkerStyleBuilder builder = new MarkerStyleBuilder();
                builder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
                builder.setScaleWithDPI(true);
                builder.setSize(mPicArrowSize);
                media.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mProj,
                        new MapPos(media.pos.dLon, media.pos.dLat)), builder.buildStyle());
                // The marker turns opposite to the stored angle. An angle of 90 gives a rotation
                // of 270, and an angle of 0 gives 0 instead of 360 because of the modulo.
                media.markerOverlay.setRotation((360.0f - media.angle) % 360.0f);
                media.markerOverlay.setMetaDataElement("marker",
                        new Variant(media.type + "," + media.subType + "," + media.index));
                m_vdsMarker.add(media.markerOverlay);
            }
        }
    }

    /**
     * The polygon is added before focusing, so the zoom acts on a mission already on the map.
     */
    private void addMissionOverlay(Mission mission, PolygonFillStyle style) {
        addSingleJctb(mission, style);
        focusAndZoomToMission(mission);
    }
}
