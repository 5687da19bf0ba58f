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
import com.github.chrisbanes.photoview.PhotoView;
import com.wenld.multitypeadapter.a_2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class CloudServiceDetailMgr extends BaseUIMgr {
    /**
     * Create_Success and Create_Fail equal the handler's message codes 1 and 2.
     */
    private static final int Create_Success = 1;
    private static final int Create_Fail = 2;
    /**
     * Equals handler message code 4.
     */
    private static final int REQUEST_ADV_CLOUD_NEW = 4;//开启的请求新的综合查询数据的线程标识
    /**
     * Equals handler message code 3.
     */
    private static final int SERVER_GET_TEMPORAL = 3;//获取高级查询期数
    private static final int TAKE_MEDIO=10003;
    private static final SortType DEFAULT_SORT_TYPE = SortType.Desc;
    // 定位点符号大小
    private final float mPointSize = 18;
    public static final int ANALYZE_MODEL_JT_INDEX = 0;
    public static final int ANALYZE_MODEL_THEMATIC_MAP_INDEX = 1;
    public static final int ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;
    /**
     * Negative, so it stays outside the public model indices 0 to 2.
     */
    private static final int ANALYZE_MODEL_IMG_INDEX = -2;
    // 初始化分析模型选择下标
    private static final int INIT_ANALYZETYPE_SELINDEX = 0;
    a_2 adapter;
    private CompositeDisposable compositeDisposable;
    // 布局父view。
    private ViewGroup tableView, cloudServiceDetailLayout, titleView;
    private PhotoView photoview_layer;
    private View photo_frame;
    private View map_cloud_detail_pic_content;
    // Photoview
    private PhotoView photoview_image;
    private LinearLayout view_empty, view_long;
    private RelativeLayout captureView;
    private LinearLayout ll_cloud_detail_table_total;
    private View renameView, shareView, view_analyze_type, popView;
    private ComonCloudDetailTableRecyAdapter tableAdapter;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;
    private CloudServiceDetailAnalyseRecyclerAdapter analyseAdapter;
    // 返回按钮View。
    private View backView;
    // 底部操作栏。
    private View bottom_oper_view;
    private View cloud_detail_total_below_line;
    private View ll_base_querystate;
    private View ll_special_querystate;
    private View ll_temporal_querystate;
    private LinearLayout ll_vip_querystate;
    private LinearLayout ll_vip_twobtn;
    private TextView cloud_detail_empty_text, cloud_detail_long_text;
    private LinearLayout ll_vip_queryother;
    private String mShareId;
    private String mChatMsgId;
    private String mGalleryName;
    private boolean mCanAccept = false;
    private boolean mCanCancel = false;
    private MapPos mCenterPos;
    // 当前地图级别
    private float mZoomLevel;
    // 编辑。
    private ImageView iv_edit;
    // 定位。
    private ImageView iv_locate;
    // 导航。
    private ImageView iv_nav;
    // 聚焦。
    private ImageView iv_focus;
    // 分析
    private ImageView iv_cloud_analyse;
    private ImageView iv_gallery;
    // 基础查询
    private ImageView iv_base_query;
    private TextView tv_base_query_two;
    private ImageView iv_special_query;
    private TextView tv_special_query_two;
    private ImageView iv_temporal_query;
    private TextView tv_temporal_query_two;
    // 高级查询
    private ImageView iv_high_query;
    private LinearLayout ll_base_query_btn;
    private LinearLayout ll_special_query_btn;
    private LinearLayout ll_temporal_query_btn;
    private LinearLayout ll_adv_query_btn;
    private TextView tv_high_query_two;
    private TextView title_cloud_detail_switch_tv;
    private TextView tv_source, tv_cloud_num;
    private TextView tv_cloud_type, tv_cloud_type_choose;
    private ImageView task_2_task;
    private ImageView iv_cloud_type_open;
    private View title_cloud_detail_switch;
    private ImageView iv_table_top_right;
    private RecyclerView recycleView_analyze_type;
    // 表格头文字标识控件。
    private TextView tv_table_top_left, tv_table_top_right, tv_table_result, tv_table_mj_cal, tv_table_mj_draw, tv_table_top_mid;
    private View table_top_right;
    // 表格上方分割线View。
    private View table_top_divider_first, table_top_divider_second;
    // 表格详情VIEW。
    private ListView lv_table_detail;
    private ViewPager detailViewPager;
    private CloudService mBasicCloudService;
    private CloudMod mCloudMod;
    private CloudServiceRoot mCloudServiceRoot;
    private AnalyzeTypeChangeBroadcastReceiver mAnalyzeTypeChangeBroadcastReceiver;
    private NewCloudResultBroadcast mNewCloudResultBroadcast;
    private NewVipCloudQueryBroadcastReceiver mNewVipCloudQueryBroadcastReceiver;
    private int selAnalyzeTypeIndex;
    private int initAnalyzeModelIndex = 0;
    private int selAnalyzeModelIndex = ANALYZE_MODEL_JT_INDEX;
    /**
     * -1 is outside every valid model index, so the first real selection always counts as a
     * change.
     */
    private int preAnalyzeModelIndex = -1;
    //初始化图片模块的index
    private int selPicIndex = 0;
    private boolean hasLayerPic = false, hasImagePic = false;
    private List<byte[]> picBytes = new ArrayList<>();
    private List<CloudAnalyseEntity> analyzeTypeList = new ArrayList<>();
    protected String dataid_xc, unique_xc, img_Location_xc, img_localpath_xc;
    private SegmentControl map_cloud_detail_segcontrol;
    private ProgressDialog mProgressDialog;
    PopupWindow popupShareWindow;
    private PopupWindow popupWindow, popupWindowRename, popupWindowChoose;
    private EditText et_edit;
    private TextView tvTotalAreas;
    private Button btn_share_oper, btn_tochart;//分享功能按钮
    /**
     * Starts at 0, so the first measured non-zero height counts as a change.
     */
    private int mPrePhotoFrameHeight = 0;
    private boolean mIsShowSj = false;
    private MyLocationOverlay myLocationOverlay;
    private Projection mProj = null;
    private LocalVectorDataSource m_vdsPolygon = null;
    private LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPolygon = null;
    public VectorLayer m_layerPoint = null;
    private boolean mIsNeedVipQuery = true;
    private boolean mIsAnalyzeTypeChange = false;
    //是否有vipquery的新查询
    private boolean mHasNewVipQuery = false;
    private boolean mIsVipStateChange = false;

    private class NewVipCloudQueryBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before the visibility check. If the screen is hidden, it stays true
            // to record that a new query arrived. If visible, the refresh happens at once and the
            // flag is cleared.
            mHasNewVipQuery = true;
            if(isVisible()){
                refreshHighQuery();
                mHasNewVipQuery = false;
            }
        }
    }

    private int mNeedQueryTime = 0;
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> farmTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> planTemporals = new ArrayList<>();
    private boolean mNeedAdvJbntbh = true;

    /**
     * Shared error text. The timeout check and handler messages 2, 3 and 4 all read it or append
     * to it.
     */
    StringBuffer strErr = new StringBuffer();
    private StringBuffer strHtml = new StringBuffer();

    private boolean m_bResult = false;
    private StringBuffer cloudErr = new StringBuffer();

    /**
     * Fires on every layout pass, but acts only when the screen is visible and the photo frame
     * height has really changed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            int currentPhotoFrameHeight = photo_frame.getHeight();
            Log.i("haha", "onGlobalLayout: " + currentPhotoFrameHeight + ", " + mPrePhotoFrameHeight);
            if (isVisible() && currentPhotoFrameHeight != mPrePhotoFrameHeight) {
                Log.i("haha", "height changed ");
                // The new height is stored before setPhotoFrame, so any layout that call triggers
                // sees no change and does not repeat the work.
                mPrePhotoFrameHeight = currentPhotoFrameHeight;
                setPhotoFrame();
            }
        }
    };

    /**
     * Must be set just before timeout_Runnable is first posted. At 0, the elapsed time would
     * already exceed 10000 ms, so the first check would report a timeout.
     */
    private long startTime = 0L;

    // 生成链接超过10秒即判定为超时，否则每秒检查一次
    Runnable timeout_Runnable = new Runnable() {
        @Override
        public void run() {
            // Runs once a second until 10000 ms have passed since startTime. It then appends the
            // timeout text to strErr, posts message 2 and stops rescheduling itself. For example,
            // with startTime at 1000 ms, the check at 11001 ms ends the polling.
            if (System.currentTimeMillis() - startTime > 10000L) {
                strErr.append("\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u751f\u6210\uff01");
                mHandler.sendEmptyMessage(2);
                return;
            }
            mHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * The message codes match the constants above: 1 and 2 end link generation (success or
     * failure), 3 returns the temporal query result, and 4 returns the new advanced cloud query
     * result.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 1) {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                // Stops the once-a-second timeout check, so a late timeout cannot post message 2
                // after a successful link.
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                String text = "\u6211\u53d1\u8d77\u4e86\u4e00\u6b21\u667a\u80fd\u4e91\u67e5\u8be2\uff0c\u56fe\u8868\u6e05\u6670\uff0c\u8fd8\u6709\u622a\u56fe\uff01\u590d\u5236\u6574\u6bb5\u4fe1\u606f\uff0c\u6253\u5f00\u3010\u667a\u80fd\u7ba1\u7406\u3011\u770b\u7ed3\u679c\u3002\u8fd8\u6ca1\u5b89\u88c5\u667a\u80fd\u7ba1\u7406\uff1f\u70b9\u6b64\u67e5\u770b\u622a\u56fe\u6216\u4e0b\u8f7dApp\uff0c"
                        + strHtml.toString();
                shareLink(text);
            } else if (what == 2) {
                map_cloud_detail_segcontrol.setVisibility(View.VISIBLE);
                // Also cancels the pending check when the failure comes from elsewhere, so the
                // failure is reported only once.
                mHandler.removeCallbacks(timeout_Runnable);
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "\u94fe\u63a5\u751f\u6210\u5931\u8d25\uff01--" + strErr.toString());
            } else if (what == 3) {
                mProgressDialog.dismiss();
                // m_bResult picks the branch. On success, this screen closes and the advanced
                // query screen opens with the loaded temporals. The return skips the failure
                // toast.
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
                    // The dialog cannot be dismissed by the user. Only the timer below closes it.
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
                    // On this success path, msg.obj must hold the CloudService that was sent. A
                    // different type would throw a ClassCastException here.
                    CloudService cloudService = (CloudService) msg.obj;
                    // The state is reset to 0 before the record is written to the database.
                    cloudService.state = 0;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr)) {
                        ToastUtil.showMsg(mContext, "\u5c06\u65b0\u589e\u4e91\u67e5\u8be2\u5199\u5165\u6570\u636e\u5e93\u5931\u8d25\uff01---" + String.valueOf(strErr));
                    }
                    // Sent even when the database write failed, so listeners are notified in both
                    // cases.
                    mContext.sendBroadcast(new Intent("vip.cloud.add"));
                    return;
                }
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "\u53d1\u9001\u8bf7\u6c42\u5931\u8d25\uff1a" + String.valueOf(strErr), 4000L);
            }
        }
    };

    List<ArchiveTemplateBean> beanList = new ArrayList<>();

    /**
     * Only passes its arguments to BaseUIMgr. No views or receivers are set up here.
     */
    public CloudServiceDetailMgr(Context context, ViewGroup parent,
                                 UIManager uiManager) {
        super(context, parent, uiManager);
    }

}
