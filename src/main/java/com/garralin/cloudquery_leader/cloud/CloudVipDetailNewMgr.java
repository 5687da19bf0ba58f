package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiLandAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipMultiPlanFarmAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiLandTypeDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.MultiPlanFarmDataEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.view.SwitchPagerRelativeLayout;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.layers.VectorLayer;
import com.garralin.mobile.projections.Projection;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CloudVipDetailNewMgr extends BaseUIMgr  {


    /**
     * This shares mHandler with SERVER_GET_TEMPORAL, so the two "what" codes must stay distinct.
     */
    private static final int SAVE_BITMAP_FINISH	=	3;
    /**
     * These are fixed positions 0 to 2 of the advanced statistics model choices, compared against
     * the index fields below.
     */
    public static final int AGGR_ANALYZE_MODEL_JT1_INDEX = 0;         // 高级统计分析模型精调1
    public static final int AGGR_ANALYZE_MODEL_JT2_INDEX = 1;         // 高级统计分析模型精调2
    public static final int AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;  // 高级单版本图斑


    private PopupWindow popupWindow;
    PopupWindow popupShareWindow;
    private View popView;
    private View backView;
    private View shareView;
    private View screenshotView; //截图按钮
    private View secondAnalyzeView;
    private ImageView iv_locate; //定位ImageView
    private ImageView iv_focus;

    private TextView tv_cloud_type;
    private TextView tv_cloud_num;

    private ViewGroup cloudVipDetailLayout;
    private RecyclerView recyclerView_images;
    com.wenld.multitypeadapter.a_2 adapter;
    private ImageView openView;
    private View chooseView;
    private View queryView;
    private Button btn_query;
    private ScrollView imagesLayout;

    private CloudVipImageAdapter imageAdapter;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;

    private CloudService mBasicCloudService;
    private CloudMod mCloudMod;

    private CloudServiceRoot mCloudServiceRoot;

    private static final SortType DEF_SORT_TYPE = SortType.Desc;



    private String mShareId;
    private String mChatMsgId;

    //分析模块图片

    protected String img_localpath_xc;
    protected String img_Location_xc;
    protected String dataid_xc;
    protected String unique_xc;
    private int mPrePhotoFrameHeight = 0;


    private ProgressDialog mProgressDialog;
    private boolean m_bResult = false;

    private Bitmap resultBitmap;

    private SwitchPagerRelativeLayout rl_swith_pager;
    private CloudVipMultiLandAdapter multiLandAdapter;
    private CloudVipMultiPlanFarmAdapter multiPlanFarmAdapter;
    private SegmentControl map_cloud_detail_aggr_segcontrol;
    private SegmentControl map_cloud_detail_prof_segcontrol;
    private TextView cloud_detail_empty_text;


    /*地图部分*/
    private MyLocationOverlay myLocationOverlay;
    private final float mPointSize = 18f;          // 长期：小点宽高，应按dp配置，否则在不同分辨率尤其是480分辨率设备上显示可能不佳
    private Projection mProj = null;                                    // 地球坐标投影
    private LocalVectorDataSource m_vdsPolygon = null;                  // 面数据源
    private LocalVectorDataSource m_vdsPoint = null;
    public VectorLayer m_layerPolygon = null;                      // 面矢量层
    public VectorLayer m_layerPoint = null;
    private float mZoomLevel;
    private MapPos mCenterPos;
    private ViewGroup titleView; // 上方标题部分

    /*调查表部分*/
    private ViewGroup tableView; //调查表
    private TextView tv_table_result;//查询结果
    private View view_table_total;//表格上部统计
    private TextView tv_table_mj,tv_table_mj_draw, tv_table_mj_cal, tv_table_mj_name;//查询面积
    private View table_top_divider_first,table_top_divider_second;//上部分割线
    private ListView lv_table_detail;//查询属性
    private ListView lv_gddb_label;//高德标记属性
    private TextView tv_table_top_left,tv_table_top_mid,tv_table_top_right;// 表格上部
    private ImageView iv_table_top_right;
    private View table_top_right;
    private String mGalleryName;
    private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;

    /*专题分析Entity结果*/
    private List<CloudAnalyseEntity> professionAnalyzeEntityList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList = new ArrayList<>();
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList = new ArrayList<>();

    /*多时相分析Entity*/
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList = new ArrayList<>();

    private TextView tv_gddb_label_source;//标记来源

    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    private List<LandGradeEntity> landGrades = new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqValues = new ArrayList<>();
    private List<CloudAnalyseEntity> analyzeList  = new ArrayList<>();
    private List<ImageEntity> imageList = new ArrayList<>();

    private List<MultiLandTypeDataEntity> multiLandTypeDataList = new ArrayList<>();
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList = new ArrayList<>();

    private LinearLayout view_yellow_icon; //黄色分页icon

    private int initAnalyzeModelIndex = 0;
    private int selAnalyzeModelIndex = 0;
    private int initAggrAnalyzeModelIndex = 0;
    private int selAggrAnalyzeModelIndex = 0;
    private int selAnalyzeTypeIndex = 0;
    private int scrollHeight = 0;

    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();

    private View photo_frame;
    private View map_cloud_detail_pic_content;
    private PhotoView photoview_layer;
    private View tips_cloud_vip_image_long;
    private View tips_cloud_vip_image_none;

    private Button btn_share_oper; //共享（从工作队列进来）圆行按钮（接收/取消共享）
    List<ArchiveTemplateBean> beanList=new ArrayList<>();
    private RecyclerView hrv;
    private View line_table_total;

    private boolean mIsOpen = false;
    private boolean mNeedAdvJbntbh = true;
    private boolean mCanAccept = false;
    private boolean mCanCancel = false;


    StringBuffer mStrErr = new StringBuffer();
    StringBuffer cloudErr = new StringBuffer();
    private final static int SERVER_GET_TEMPORAL = 1;
    /**
     * Created without an explicit Looper, so it binds to the thread that builds this manager. That
     * must be the UI thread, because both branches touch dialogs, toasts and layouts.
     */
    private Handler mHandler = new Handler(){
        @Override

        public void handleMessage(Message msg) {
            // When temporal loading succeeds, this view hides and the advanced query view opens
            // with the loaded remote and land temporals. When it fails, the view stays and the
            // accumulated error text is shown.
            if(msg.what == SERVER_GET_TEMPORAL){
                mProgressDialog.dismiss();
                if (!m_bResult)
                {
                    ToastUtil.showMsg(mContext, "数据初始化失败："+mStrErr);
                }
                else {
                    hiddenLayout();

                    mUiMgr.getCloudAdvQueryMgr().showLayout(); // 默认采用原来的高级分析界面
                    mUiMgr.getCloudAdvQueryMgr().setData(mBasicCloudService,mCloudMod,remoteTemporals,landTemporals);


                }
            }

            if (msg.what == SAVE_BITMAP_FINISH) {
                BaseBundle bundle = msg.getData();
                // A message without the "isSuccess" flag counts as a failure. "path" is read only
                // on success.
                boolean isSuccess = bundle.getBoolean("isSuccess",false);
                String path = bundle.getString("path");

                // Drops the screenshot bitmap reference whether or not saving worked.
                resultBitmap = null;

                if(mProgressDialog!=null&&mProgressDialog.isShowing()){     //如果进度对话框在显示中，关闭之
                    mProgressDialog.dismiss();
                }

                if(isSuccess){
                    //添加图片到相册

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The media scanner broadcast makes the saved file show up in the gallery.
                    Uri uri = Uri.fromFile(new File(path));
                    intent.setData(uri);
                    mContext.sendBroadcast(intent);

                    ToastUtil.showMsg(mContext,"截图成功，已储存到本地！");

                }else {
                    ToastUtil.showMsg(mContext,"截图失败！");
                }


            }
        }
    };

    public CloudVipDetailNewMgr(Context context, ViewGroup frame, UIManager model) {
        super(context, frame, model);

        // The context must be a MainActivity, or this cast throws. The projection is taken once,
        // here.
        mProj = ((MainActivity)mContext).getProjection();
    }


    private void acceptCloud(final String shareId,final String msgId){
        // Checks run in order: share id, online login, then network. Each check returns before the
        // progress dialog is shown.
        if(TextUtils.isEmpty(shareId)){
            ToastUtil.showMsg(mContext,"云查询分享id为空");
            return;
        }

        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }

        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // The dialog is created once and reused by later calls and by the handler.
        if(mProgressDialog==null){
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // This is filled by the accept call on the worker thread and read later in the UI
        // callbacks.
        final List<CloudService> cloudServices = new ArrayList<>();


        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isSuc;
                //先判断会话类型来判断是接受普通分享还是工作组分享
                int type = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                // Chat type 2 marks a work-group conversation, which needs the work-group accept
                // call. Every other type uses the ordinary share accept.
                if(type==2) {
                    isSuc = mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, cloudServices, mStrErr);
                }else{
                    isSuc = mApp.getSurveyLogic().acceptShareCloud(shareId, cloudServices, mStrErr);
                }

                boolean bIsHasNullRes =false;
                // A single service missing its id or requestId rejects the whole batch. So does an
                // empty list, checked below.
                for(BaseCloudService baseCloudService : cloudServices){
                    if(TextUtils.isEmpty(baseCloudService.id)||
                            TextUtils.isEmpty(baseCloudService.requestId)){
                        bIsHasNullRes = true;
                    }
                }
                if (isSuc && cloudServices.size()!=0&&!bIsHasNullRes){

                    // Cleared per batch. Any text appended below means at least one service
                    // failed, and afterAcceptShare is then skipped.
                    cloudErr.setLength(0);
                    for (CloudService cloudService : cloudServices) {
                        // Each shared result is stored as type 2, state 0 and not a preview before
                        // its file is fetched. So a row exists even if the download later fails.
                        cloudService.type = 2;
                        cloudService.state = 0;
                        cloudService.isPreview = false;
                        // 添加一条数据，状态为0

                        if (CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService,mStrErr)) {
                            //先获得云查询结果包的下载路径
                            if(TextUtils.isEmpty(cloudService.url)||"null".equals(cloudService.url)) {
                                // An empty url, or the literal text "null", means the download
                                // address must be requested by requestId and tag.
                                cloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, mStrErr);
                            }
                            //下载数据
                            if (!TextUtils.isEmpty(cloudService.url)
                                    && mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, mStrErr)) {
                                //下载数据成功的话
                                if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {

                                    try {
                                        // The downloaded file lives at CLOUD_TEMP_PATH/<id>.db. A
                                        // zero-byte file means the analysis failed, so the row is
                                        // moved to state 3.
                                        if(FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")==0){
                                            cloudService.state = 3;
                                            if(!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService,mStrErr)){
                                                Log.e("haha", "run: "+mStrErr );
                                            }

                                            cloudErr.append("云查询分析失败：");
                                            // Skips the mStrErr append at the end of the loop, so
                                            // only the label is recorded for this service.
                                            continue;
                                        }
                                    } catch (IOException e) {
                                        cloudErr.append("数据读取失败：");
                                        // A size check that throws is also recorded as a label
                                        // only, and the next service is tried.
                                        continue;
                                    }
                                    if (CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                            SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", mStrErr)) {
                                        // Success path: continue bypasses the error append, so
                                        // cloudErr stays empty for this service.
                                        continue;
                                    } else {
                                        cloudErr.append("数据获取失败：");
                                    }

                                } else {
                                    cloudErr.append("数据下载失败：");
                                }

                            } else {
                                cloudErr.append("数据加载失败：");
                            }

                        } else { // 数据加载失败
                            cloudErr.append("数据加载失败：");
                        }
                        // Every non-continue failure branch ends here, so the reason text follows
                        // its label. Example: "数据下载失败：" followed by the mStrErr content.
                        cloudErr.append(mStrErr);
                    }

                    // Always posted. It closes the dialog and shows any collected errors even when
                    // other services succeeded.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            if (cloudErr.length() > 0) {
                                // 提示
                                ToastUtil.showMsgInCenterLong(mContext, cloudErr.toString());
                            }
                        }
                    });

                    // Read on the worker thread after the loop, where nothing appends to cloudErr
                    // any more.
                    if(cloudErr.length() > 0){
                        //有错误
                        return;
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            // Only the first service's requestId is passed on, even when the share
                            // contained several services.
                            afterAcceptShare(msgId,cloudServices.get(0).requestId);
                        }
                    });

                }else {
                    //接收分享失败
                    ThreadUtil.runOnUiThread(new Runnable() {
                        // Reached when the accept call failed, returned nothing, or returned an
                        // entry without an id or requestId.
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            // If the server reports the share as already cancelled, the action bar
                            // is switched to the cancelled state through afterCancelShare.
                            ToastUtil.showMsg(mContext,"接收分享失败："+mStrErr.toString());
                            //判断是否含有取消分享信息
                            if(mStrErr.toString().contains("分享已被取消")){
                                //更新操作栏
                                afterCancelShare(msgId);
                            }
                        }
                    });

                }
            }
        });
    }

}
