/*
 * Shows the detail screen of one cloud query result. It draws the query's shape on the map, builds
 * a row of analysis tabs from results stored by CloudDbManager, and fills a table, a picture area
 * or an image list for the selected tab. Either setData overload loads and groups the analysis
 * entities into analyzeList, selects the first tab and calls refreshDetail, which dispatches on
 * showAnalyseName to the refresh methods. Tab clicks, flings, the popup grid and the two segment
 * controls call the same methods and share selAnalyzeTypeIndex, selAnalyzeModelIndex and
 * selAggrAnalyzeModelIndex. showLayout must run before setData, because addLayout builds the views
 * and map layers that setData writes to. Share accept and cancel, archive download, the temporal
 * lookup and screenshot saving run off the UI thread and report back through runOnUiThread, an Rx
 * subscription or mHandler.
 */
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
import uk.co.senab.photoview.PhotoView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import android.graphics.Color;
import android.widget.Toast;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTReader;
import garralin.tdtlibrary.util.GeoPoint;
import android.widget.RelativeLayout;
import com.garralin.mobile.datasources.LocalSpatialIndexType;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.garralin.cloudquery_leader.location.LocUtil;
import java.util.concurrent.atomic.AtomicInteger;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.cloud.adapter.CloudAggregateDetailAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailCommonAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailGqzrbhqAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailLandGradeLabelAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AggregateEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import java.util.Collections;
import java.util.Comparator;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailLandGradeAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import java.util.Iterator;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailSpbaAnalyzeAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceDetailZrbhqAnalyzeAdapter;
import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ScreenShotUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.renderers.RendererCaptureListener;
import com.garralin.cloudquery_leader.configtask.ui.ConfigTaskTubanDetailMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.gallery.quicksnap.SnapDetailMgr;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

public class CloudVipDetailNewMgr extends BaseUIMgr  {


    /**
     * Message code for a finished screenshot save. The worker threads in screenShotLong post
     * what=3 with "isSuccess" and "path" in the bundle, and mHandler reads both.
     */
    private static final int SAVE_BITMAP_FINISH	=	3;
    public static final int AGGR_ANALYZE_MODEL_JT1_INDEX = 0;         // 高级统计分析模型精调1
    public static final int AGGR_ANALYZE_MODEL_JT2_INDEX = 1;         // 高级统计分析模型精调2
    public static final int AGGR_ANALYZE_MODEL_ONLINE_MAP_INDEX = 2;  // 高级单版本图斑


    /**
     * Analysis-type grid popup, rebuilt on every showPopupWindow call. Its dismiss listener resets
     * mIsOpen and the arrow icon.
     */
    private PopupWindow popupWindow;
    /**
     * Share popup built by showSharePopupWindow. The gallery option and a tap on its background
     * both dismiss it.
     */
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

    /**
     * Root of the inflated layout; null means the UI is not built. addLayout calls initUI in that
     * case, destroyLayout sets it back to null, and isVisible reads its visibility.
     */
    private ViewGroup cloudVipDetailLayout;
    private RecyclerView recyclerView_images;
    app.recycler.CommonAdapter adapter;
//无记录
    private ImageView openView;
    private View chooseView;
    private View queryView;
	private Button btn_query;
	// 图片信息
	private ScrollView imagesLayout;

    private CloudVipImageAdapter imageAdapter;
    private CloudTypeOpenAdapter cloudTypeOpenAdapter;

    /**
     * The query being shown, set by either setData overload. Its id, requestId, bh, mj,
     * isLongPolygon, type and shape feed the map overlay, the table footers and the share and
     * archive actions.
     */
    private CloudService mBasicCloudService;
    /**
     * Chooses how setData fills the header: Normal, Wy or Gallery each show bh differently.
     */
    private CloudMod mCloudMod;

    private CloudServiceRoot mCloudServiceRoot;

    private static final SortType DEF_SORT_TYPE = SortType.Desc;



    /**
     * Share id and chat message id from the eight-argument setData. The share button passes both
     * to acceptCloud or cancelMyShareCloud, and whether both are empty decides if the share icon
     * shows.
     */
    private String mShareId;
    private String mChatMsgId;

    //分析模块图片

    protected String img_localpath_xc;
    /**
     * Stored by setXcLocAndImg and setXcUnique.
     */
    protected String img_Location_xc;
    protected String dataid_xc;
    protected String unique_xc;
    /**
     * Last seen height of photo_frame. The global layout listener rebuilds the frame background
     * only when the height changes, and destroyLayout resets this to 0 so the next build redraws
     * it.
     */
    private int mPrePhotoFrameHeight;


    /**
     * One progress dialog shared by every background action and created lazily by the first action
     * that needs it. Most dismiss paths check isShowing because several actions reuse it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Outcome of queryMore's two temporal requests. It is written on the worker thread and read by
     * mHandler after the message arrives.
     */
    private boolean m_bResult = false;

    /**
     * Screenshot assembled top to bottom by screenShotLong, possibly across the UI and worker
     * threads. mHandler drops the reference once the save result arrives.
     */
    private Bitmap resultBitmap;

    /**
     * Swipe area under the tabs; its fling callbacks move the selection one tab left or right.
     */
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
    public VectorLayer m_layerPolygon,m_layerPoint;                      // 面矢量层
    /**
     * Camera zoom and focus, saved by hiddenLayout and restored by showLayoutFromStack when the
     * screen comes back from the stack.
     */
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

    /**
     * Tab candidates built by setData by analysis mode: mode 2 entries go to the first list, mode
     * 3 to the second and mode 4 to the third.
     */
    private List<CloudAnalyseEntity> professionAnalyzeEntityList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalAnalyzeEntityList = new ArrayList<>();
    private List<CloudAnalyseEntity> aggregateAnalyzeEntityList = new ArrayList<>();

    /*多时相分析Entity*/
    private List<CloudAnalyseEntity> multiTemporalRemoteAnalyseList = new ArrayList<>();
    /**
     * Multi-year entities split by showAnalyseName. Only the first entry of each list becomes a
     * tab; the matching refresh method receives the whole list so every year is shown.
     */
    private List<CloudAnalyseEntity> multiTemporalLandAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalFarmAnalyseList = new ArrayList<>();
    private List<CloudAnalyseEntity> multiTemporalPlanAnalyseList = new ArrayList<>();

	private TextView tv_gddb_label_source;//标记来源

    /**
     * Rows for the "审批备案" tab. refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq fills them from the
     * database, and they go to refreshSpbaTable again when the header sort is toggled.
     */
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    /**
     * Rows for the "耕地等别" tab. They may gain a synthetic "非耕地" row for the part of mj not covered
     * by any grade, and they are sorted in place.
     */
    private List<LandGradeEntity> landGrades = new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqValues = new ArrayList<>();
    /**
     * The tab list, passed to the tab adapter and the popup grid adapter. setData and the
     * selection handlers keep one entry with isSel true, at selAnalyzeTypeIndex.
     */
    private List<CloudAnalyseEntity> analyzeList  = new ArrayList<>();
    private List<ImageEntity> imageList = new ArrayList<>();

    /**
     * Per-year cards for the multi-year land, plan and farm views. They are cleared and refilled
     * on each refresh and cleared by destroyLayout.
     */
    private List<MultiLandTypeDataEntity> multiLandTypeDataList = new ArrayList<>();
    private List<MultiPlanFarmDataEntity> multiPlanFarmDataList = new ArrayList<>();

    private LinearLayout view_yellow_icon; //黄色分页icon

	/**
	 * The value that selAnalyzeModelIndex and selAggrAnalyzeModelIndex return to whenever the tab
	 * changes.
	 */
	private int initAnalyzeModelIndex;
    /**
     * Selected position of the profession segment control. Positions 0 and 1 pick the image type
     * shown in the picture area; 2 hides the picture area.
     */
    private int selAnalyzeModelIndex;
	/**
	 * Aggregate-segment counterparts. refreshAggregateImage matches by image type for index 0,
	 * takes the second stored image for index 1, and hides the picture for index 2.
	 */
	private int initAggrAnalyzeModelIndex;
	private int selAggrAnalyzeModelIndex;
    /**
     * Index of the selected tab in analyzeList; the table comparators read its mjSortType.
     */
    private int selAnalyzeTypeIndex;
    private int scrollHeight = 0;

    /**
     * Filled by queryMore on a worker thread and passed to the advanced query manager when both
     * requests succeed.
     */
    private List<AnalyzeTypeTemporal> remoteTemporals = new ArrayList<>();
    private List<AnalyzeTypeTemporal> landTemporals = new ArrayList<>();

    //相册等相关
    private View photo_frame;
	// 我的图斑、分析
	private View map_cloud_detail_pic_content;
	//影像展示
	private PhotoView photoview_layer;
    private View tips_cloud_vip_image_long;
	private View tips_cloud_vip_image_none;

    private Button btn_share_oper; //共享（从工作队列进来）圆行按钮（接收/取消共享）
    List<ArchiveTemplateBean> beanList=new ArrayList<>();
	private RecyclerView hrv;
	//表格
	private View line_table_total;

    /**
     * Whether the analysis-type grid popup is open. It drives the arrow icon and which of hrv and
     * chooseView is visible.
     */
    private boolean mIsOpen;
    /**
     * Gates whether mode 4 entities are added in both setData overloads; destroyLayout sets it
     * back to true.
     */
    private boolean mNeedAdvJbntbh = true;
    /**
     * True when the share button should accept a received share rather than cancel this user's own
     * share.
     */
    private boolean mCanAccept;
    //是否可撤销
    private boolean mCanCancel;


    /**
     * Error buffer shared by most database and network calls. acceptCloud clears it first; the
     * other callers read it right after a failed call to build their toast.
     */
    StringBuffer mStrErr = new StringBuffer();
    /**
     * Collects one labelled message per failed service during acceptCloud. Any content here stops
     * the success path.
     */
    StringBuffer cloudErr = new StringBuffer();
    /**
     * Message code for the temporal lookup started by queryMore.
     */
    private final static int SERVER_GET_TEMPORAL = 1;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * messages posted from worker threads are handled there. Both message types end with a dialog
     * dismiss and a toast.
     */
    private Handler mHandler = new Handler(){
        @Override

        public void handleMessage(Message msg) {
            if(msg.what == SERVER_GET_TEMPORAL){
                // queryMore always creates and shows the dialog before posting this message.
                mProgressDialog.dismiss();
                if (!m_bResult)
                {
                    ToastUtil.showMsg(mContext, "数据初始化失败："+mStrErr);
                }
                else {
                    // On success this screen hides and the advanced query screen takes over with
                    // the query, the mode and both temporal lists.
                    hiddenLayout();

                    mUiMgr.getCloudAdvQueryMgr().showLayout(); // 默认采用原来的高级分析界面
                    mUiMgr.getCloudAdvQueryMgr().setData(mBasicCloudService,mCloudMod,remoteTemporals,landTemporals);


                }
            }

            if (msg.what == SAVE_BITMAP_FINISH) {
                BaseBundle bundle = msg.getData();
                boolean isSuccess = bundle.getBoolean("isSuccess",false);
                String path = bundle.getString("path");

                // The merged bitmap can be large, so the reference is released whatever the
                // outcome.
                resultBitmap = null;

                // The dialog was shown by screenShotLong before any capture started.
                if(mProgressDialog!=null&&mProgressDialog.isShowing()){     //如果进度对话框在显示中，关闭之
                    mProgressDialog.dismiss();
                }

                if(isSuccess){
                    //添加图片到相册

                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The media scan broadcast makes the saved PNG visible to gallery apps.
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

    /**
     * The projection is cached here and fetched again by initLayer.
     */
    public CloudVipDetailNewMgr(Context context, ViewGroup frame, UIManager model) {
        super(context, frame, model);

        mProj = ((MainActivity)mContext).getProjection();
    }


    /**
     * Receives a shared query. It checks the share id, online login and network, then on a worker
     * thread accepts the share, stores each returned service, downloads its result database and
     * imports it. On full success afterAcceptShare marks the chat message. On a refused share the
     * error is toasted, and an error text containing "分享已被取消" triggers afterCancelShare.
     */
    private void acceptCloud(final String shareId,final String msgId){
        if(TextUtils.isEmpty(shareId)){
            ToastUtil.showMsg(mContext,"云查询分享id为空");
            return;
        }

        // Accepting needs an online login and a network connection. Each check toasts and stops
        // before the dialog opens.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }

        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // Created lazily and reused by the other actions; Common.SetProgressDialog configures it
        // once, at creation.
        if(mProgressDialog==null){
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        // Cleared so that errors from earlier calls are not reported with this attempt.
        mStrErr.setLength(0);
        // Filled by the accept call with the services of the share; each one is stored and
        // downloaded below.
        final List<CloudService> cloudServices = new ArrayList<>();


        // Network, database and file work all run on this worker thread; UI changes go back
        // through runOnUiThread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isSuc;
                //先判断会话类型来判断是接受普通分享还是工作组分享
                int type = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                // The chat type of mChatMsgId picks the API: type 2 uses the work-group accept
                // call and any other value uses the normal one.
                if(type==2) {
                    isSuc = mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, cloudServices, mStrErr);
                }else{
                    isSuc = mApp.getSurveyLogic().acceptShareCloud(shareId, cloudServices, mStrErr);
                }

                // A returned service without an id or requestId makes the whole accept count as
                // failed, even when the call itself succeeded.
                boolean bIsHasNullRes =false;
                for(BaseCloudService baseCloudService : cloudServices){
                    if(TextUtils.isEmpty(baseCloudService.id)||
                            TextUtils.isEmpty(baseCloudService.requestId)){
                        bIsHasNullRes = true;
                    }
                }
                // Success needs the call to succeed, at least one service, and an id and requestId
                // on every service.
                if (isSuc && cloudServices.size()!=0&&!bIsHasNullRes){

                    // Cleared once per accept; each failed service below appends a label followed
                    // by mStrErr.
                    cloudErr.setLength(0);
                    for (CloudService cloudService : cloudServices) {
                        // Each received service is stored as type 2 with state 0 and isPreview
                        // false before its result is fetched. State 3 is written later if the
                        // downloaded database is empty.
                        cloudService.type = 2;
                        cloudService.state = 0;
                        cloudService.isPreview = false;
                        // 添加一条数据，状态为0

                        if (CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService,mStrErr)) {
                            //先获得云查询结果包的下载路径
                            if(TextUtils.isEmpty(cloudService.url)||"null".equals(cloudService.url)) {
                                // A missing URL, or the literal text "null", is looked up on the
                                // server by requestId and tag before downloading.
                                cloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudService.requestId, cloudService.tag, mStrErr);
                            }
                            //下载数据
                            if (!TextUtils.isEmpty(cloudService.url)
                                    && mApp.getSurveyLogic().downloadCloudResult(cloudService.id, cloudService.url, mStrErr)) {
                                //下载数据成功的话
                                if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")) {

                                    // The result database is expected at CLOUD_TEMP_PATH/<id>.db;
                                    // for id "abc" that is CLOUD_TEMP_PATH/abc.db.
                                    try {
                                        // An empty download writes state 3 for the service,
                                        // records "云查询分析失败：" and moves to the next service without
                                        // importing. The continue skips the mStrErr append, so
                                        // only the label is shown.
                                        if(FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db")==0){
                                            cloudService.state = 3;
                                            if(!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudService,mStrErr)){
                                                Log.e("haha", "run: "+mStrErr );
                                            }

                                            cloudErr.append("云查询分析失败：");
                                            continue;
                                        }
                                    } catch (IOException e) {
                                        cloudErr.append("数据读取失败：");
                                        continue;
                                    }
                                    // A successful import goes straight to the next service, so
                                    // mStrErr is appended only after a failure label.
                                    if (CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                            SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudService.id + ".db", mStrErr)) {
                                        continue;
                                    } else {
                                        cloudErr.append("数据获取失败：");
                                    }

                                } else {
                                    cloudErr.append("数据下载失败：");
                                }

                            } else {
                                // No URL after the lookup, or a failed download, gives "数据加载失败：";
                                // a failed database insert gives the same label.
                                cloudErr.append("数据加载失败：");
                            }

                        } else { // 数据加载失败
                            cloudErr.append("数据加载失败：");
                        }
                        // Every failure branch that reaches this point falls through to it, so
                        // each message reads as a label followed by the error text, e.g. "数据下载失败："
                        // plus the reason.
                        cloudErr.append(mStrErr);
                    }

                    // The dialog closes and any collected errors are shown before the method
                    // decides whether to finish the accept.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            // Errors from all services are shown together in one long, centred
                            // toast.
                            if (cloudErr.length() > 0) {
                                // 提示
                                ToastUtil.showMsgInCenterLong(mContext, cloudErr.toString());
                            }
                        }
                    });

                    // A single failed service is enough to skip afterAcceptShare, even when the
                    // other services imported.
                    if(cloudErr.length() > 0){
                        //有错误
                        return;
                    }

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                            // cloudServices cannot be empty here because this branch requires
                            // size() != 0; the first service supplies the accepted id.
                            afterAcceptShare(msgId,cloudServices.get(0).requestId);
                        }
                    });

                }else {
                    //接收分享失败
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            // The server's error text decides whether the share had already been
                            // cancelled; only then is the message updated as cancelled.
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

    /**
     * Type 1 queries get a point marker plus a polygon; type 2 queries get a polygon outlined in
     * Color.RED; other types draw nothing. The fill value 0x00FF0000 has a zero alpha byte.
     */
    private void addCloudOverlay() {
        //添加标记
        if (mBasicCloudService.type == 1) {
            addPointOverlay(mBasicCloudService);
            addPolygonOverlay(mBasicCloudService, 0x00FF0000, -23296);
        } else if (mBasicCloudService.type == 2) { //red
            addPolygonOverlay(mBasicCloudService, 0x00FF0000, Color.RED);
        }
    }

    /**
     * 加载点覆盖物
     */
    private void addPointOverlay(CloudService cloudService) {
        // GeoPoint takes microdegrees, so latitude 30.5 becomes 30500000; the int cast drops any
        // finer fraction.
        GeoPoint geoPoint = new GeoPoint((int) (cloudService.centerLat * 1E6), (int) (cloudService.centerLon * 1E6));
        MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
        markerStyleBuilder.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.icon_tb_my_point));
        markerStyleBuilder.setScaleWithDPI(true);
        markerStyleBuilder.setSize(18);
        MapPos mapPos = PubDef.getPosOnMapFromGeoPoint(mProj, geoPoint);
        Marker elementMarker = new Marker(mapPos, markerStyleBuilder.buildStyle());
        // The marker carries the service id under the "cloud" metadata key.
        m_vdsPoint.add(elementMarker);
        elementMarker.setMetaDataElement("cloud", new com.garralin.mobile.core.Variant(cloudService.id));
    }

    /**
     * 加载面覆盖物
     */
    private void addPolygonOverlay(CloudService cloudService, int fillColor, int lineColor) {
        // Draws the query area into m_vdsPolygon. Type 2 and untransformed type 1 use the WKB
        // shape; transformed type 1 uses a circle built around the centre. The first polygon
        // produced is stored as cloudService.overlay.
        List<Polygon> polygonList = null;

        // This null check applies only to the branches that read shape; the circle branch does not.
        if (cloudService.shape == null && !(cloudService.type == 1 && cloudService.isCoorTrans == 1)) {
            ToastUtil.showMsg(mContext, "图斑数据为空");
            return;
        }
        // The shape bytes are parsed as WKB; a parse error is toasted and nothing is drawn.
        if (cloudService.type == 2 || (cloudService.type == 1 && cloudService.isCoorTrans == 0)) {
            Geometry geomShape = null;
            WKBReader wkbReader = new WKBReader();
            try {
                geomShape = wkbReader.read(cloudService.shape);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            // One geometry may yield several map polygons; each one is added and tagged with the
            // service id.
            polygonList = MapUtil.getPolygonListFromGeom(mProj, geomShape, null, fillColor, lineColor);

            if (polygonList == null || polygonList.size() <= 0) {
                return;
            }
            for (Polygon polygon : polygonList) {
                m_vdsPolygon.add(polygon);
                polygon.setMetaDataElement("cloud", new com.garralin.mobile.core.Variant(cloudService.id));
            }
        } else if (cloudService.type == 1 && cloudService.isCoorTrans == 1) {
            //传送坐标生成 wkt-》polygon
            GeoPoint geoPoint = new GeoPoint((int) (cloudService.centerLat * 1E6), (int) (cloudService.centerLon * 1E6));
            // The circle is built in Mercator units around the centre. The 200 passes through
            // Spatialcalculate.getDistOnMap for this point, and vertices are placed every pi/20
            // radians, about 40 of them.
            MapPos mapPos = PubDef.GeoPointToMapPosMec(geoPoint);
            float radius = 200;
            radius = Spatialcalculate.getDistOnMap(geoPoint, radius);
            ArrayList<MapPos> polygonCoords = new ArrayList<MapPos>();
            MapPos polygonPoint = null;
            // Using sin for x and cos for y puts the first vertex just clockwise of north. Each
            // vertex is converted back to WGS84 before the JTS polygon is built.
            for (double i = Math.PI / 20; i <= 2 * Math.PI; i += Math.PI / 20) {
                polygonPoint = new MapPos(mapPos.getX() + Math.sin(i) * radius
                        , mapPos.getY() + Math.cos(i) * radius);
                polygonCoords.add(PubDef.MapPosMecToPos84(polygonPoint));
            }
            // The extra slot closes the ring, because a JTS LinearRing must end on its first
            // coordinate.
            Coordinate coords[] = new Coordinate[polygonCoords.size() + 1];
            for (int j = 0; j < polygonCoords.size(); j++) {
                coords[j] = new Coordinate(polygonCoords.get(j).getX(), polygonCoords.get(j).getY());

            }
            coords[polygonCoords.size()] = coords[0];

            GeometryFactory factory = new GeometryFactory();
            com.vividsolutions.jts.geom.Polygon polygon = factory.createPolygon(factory.createLinearRing(coords), null);
            // The polygon is written as WKT and read back into a Geometry, which then goes through
            // the same MapUtil conversion as the WKB branch.
            String wkt = polygon.toText();

            Geometry geometry = null;
            WKTReader wktReader = new WKTReader();
            try {
                geometry = wktReader.read(wkt);
            } catch (Exception e) {
                ToastUtil.showMsg(mContext, "加载多边形失败！" + e.toString());
                return;
            }

            polygonList = MapUtil.getPolygonListFromGeom(mProj, geometry, null, fillColor, lineColor);
            if (polygonList == null || polygonList.size() <= 0) {
                return;
            }
            for (Polygon polygon2 : polygonList) {
                m_vdsPolygon.add(polygon2);
                polygon2.setMetaDataElement("cloud", new com.garralin.mobile.core.Variant(cloudService.id));
            }
        } else {
            return;
        }
        // Only reached after a branch has added at least one polygon, so get(0) has an element.
        cloudService.overlay = polygonList.get(0);
    }

    /**
     * 接收之后
     */
    private void afterAcceptShare(String queryResultMsgId, String acceptedId) {


        // Disabled first, so further taps do nothing while the message is updated.
        btn_share_oper.setEnabled(false);

        // Marks the chat message as saved (state 1) with the accepted request id, then broadcasts
        // "share.oper" with msgId, shareoper 1 and shareAcceptedId.
        boolean isSuccess = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, acceptedId, queryResultMsgId, mStrErr);
        if (isSuccess) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", queryResultMsgId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", acceptedId);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + mStrErr);
        }

    }

    /**
     * 取消之后
     */
    private void afterCancelShare(String queryResultMsgId) {

        // Works like afterAcceptShare but writes state 2 with no accepted id and broadcasts
        // shareoper 2.
        btn_share_oper.setEnabled(false);

        boolean isSuccess = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, queryResultMsgId, mStrErr);
        if (isSuccess) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", queryResultMsgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + mStrErr);
        }
    }

    /**
     * 取消分享云查询
     */
    private void cancelMyShareCloud(String shareCloudId, String queryResultMsgId) {
        // Cancels this user's own share. The server call runs inside the Observable; success calls
        // afterCancelShare and failure toasts the server message.
        if (TextUtils.isEmpty(shareCloudId)) {
            ToastUtil.showMsg(mContext, "云查询分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        // onNext carries the success text and onError the server error; each consumer closes the
        // dialog before acting.
        Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        if (mApp.getSurveyLogic()
                                .cancelShareCloud(shareCloudId, mStrErr))
                            emitter.onNext("取消成功！");
                        else {
                            emitter.onError(new Throwable(mStrErr.toString()));
                        }
                    }
                })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {

                        if (null != mProgressDialog && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        afterCancelShare(queryResultMsgId);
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

    /**
     * 下载该云查询生成的档案
     */
    final void downloadCloudPdf(final ArchiveTemplateBean bean) {
        // Downloads the archive PDF built from the chosen template for this query and offers it
        // through FileShareDialog.
        if (mProgressDialog == null)
            mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage("正在生成档案文件，请稍等...");
        mProgressDialog.show();
        // File name rule: a numeric bh below getLastCloudBh + 2 gets a fixed name, and anything
        // else uses bh. With a last bh of 10, "11" gets the fixed name, while "12" gives "12.pdf"
        // and "A7" gives "A7.pdf".
        String baseName = mBasicCloudService.bh;
        if (StringUtil.isNumeric(mBasicCloudService.bh) && Integer.valueOf(mBasicCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2) {
            baseName = "国土调查云云查询结果";
        }
        final String fileName = baseName + ".pdf";
        // Archives go to CLOUD_PATH/archive/<requestId>/. The folder is created if needed, and an
        // older file with the same name is deleted so the length check below sees only the new
        // download.
        final String dirName = SurveyApp.CLOUD_PATH + File.separator + "archive"
                + File.separator + mBasicCloudService.requestId + File.separator;
        File dirFile = new File(dirName);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        final File file = new File(dirName + fileName);
        if (file.exists()) {
            file.delete();
        }

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean success = mApp.getSurveyLogic().downloadCloudArchiveByRequestId(file
                        , mBasicCloudService.requestId, bean.getId(), mStrErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing())
                            mProgressDialog.dismiss();
                        if (success) {
                            // A reported success with a zero-length file still counts as an empty
                            // download.
                            if (file.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                            } else {
                                FileShareDialog fileShareDialog = new FileShareDialog(mContext, dirName + fileName);
                                fileShareDialog.show();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + mStrErr.toString());
                        }
                    }
                });

            }
        });
    }

    /**
     * 设置聚焦并缩放到图斑所在范围（新）
     */
    private void focusAndZoomToCloud() {
        // With a boundary the camera fits the whole shape; without one it only moves to the stored
        // centre and leaves the zoom unchanged.
        ArrayList<GeoPoint> geoPointList = com.garralin.cloudquery_leader.util.MapUtil.getGeoPointList(mBasicCloudService);
        if (geoPointList != null) {
            zoomToBound(geoPointList);
        } else if (mBasicCloudService != null) {
            //无图斑信息，直接聚焦中心点
            PubDef.GwPoint p = new PubDef.GwPoint();
            p.dLat = mBasicCloudService.centerLat;
            p.dLon = mBasicCloudService.centerLon;

            MapPos pos84 = PubDef.GwPointToMapPos84(p);
            ((MainActivity) mContext).getMapView().setFocusPos(
                    PubDef.getPosOnMapFrom84(mProj, pos84),
                    0f);
        }

    }

    /**
     * 点击事件
     */
    private void initClick() {

        // 标题，返回键
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow runs the full back path, which destroys this screen and restores
                // the previous one.
                backBtnClick();
            }
        });

        // 截屏
        screenshotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screenShotLong();
            }
        });

        // 分享
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopupWindow(cloudVipDetailLayout);
            }
        });

        // 查询更多
        queryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMore();
            }
        });


        //--------------------------------------------------------------------------------------------
        // 右侧分析类型列表
        analyzeRecyclerAdapter.setOnItemClickListener(new CloudVipDetailAnalyseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                // Tapping the tab that is already selected does nothing, so its view is not
                // rebuilt.
                if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                    return;
                }
                selAnalyzeTypeIndex = i;
                // Changing tab resets the profession segment to its initial index.
                selAnalyzeModelIndex = initAnalyzeModelIndex;
                //设置状态
                for (int j = 0; j < analyzeRecyclerAdapter.getData().size(); j++) {
                    CloudAnalyseEntity cloudAnalyseEntity = analyzeRecyclerAdapter.getData().get(j);
                    if (j == i) {
                        cloudAnalyseEntity.isSel = true;
                    } else {
                        cloudAnalyseEntity.isSel = false;
                    }
                }
                analyzeRecyclerAdapter.notifyDataSetChanged();
                CloudAnalyseEntity entity = analyzeRecyclerAdapter.getData().get(i);
                // The four table-and-picture types also sync the segment control. Only index 0 or
                // 1 triggers a refresh, with the image type equal to the index.
                if (entity.showAnalyseName.equals("审批备案") || entity.showAnalyseName.equals("自然保护地") || entity.showAnalyseName.equals("耕地等别") || entity.showAnalyseName.equals("保护区(国情)")) {
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0) {
                        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity, 0);
                    } else if (selAnalyzeModelIndex == 1) {
                        refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(entity, 1);
                    }
                } else if (entity.showAnalyseName.equals("最新影像")) {
                    refreshRemoteWithoutHlv(entity);
                } else if (entity.showAnalyseName.equals("多年影像")) {
                    refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
                } else if (entity.showAnalyseName.equals("多年现状")) {
                    refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
                } else if (entity.showAnalyseName.equals("多年土地规划")) {
                    refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
                } else if (entity.showAnalyseName.equals("多年基本农田")) {
                    refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
                } else {
                    selAnalyzeModelIndex = initAnalyzeModelIndex;
                    map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
                    if (selAnalyzeModelIndex == 0) {
                        refreshAggregateWithoutHlv(entity, 0);
                    } else if (selAnalyzeModelIndex == 1) {
                        refreshAggregateWithoutHlv(entity, 1);
                    }
                }
            }
        });


        // 打开详单按钮
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shown only when opening; its dismiss listener resets mIsOpen when
                // it closes.
                if (!mIsOpen) {
                    showPopupWindow((RelativeLayout) titleView.getParent());
                }
                mIsOpen = !mIsOpen;
                refreshOpenView();
            }
        });

        // 查询按钮
        btn_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryMore();
            }
        });

        //--------------------------------------------------------------------------------------------
        // 定位
        iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to focus on until a query is loaded.
                if (mBasicCloudService == null) {
                    return;
                }
                focusAndZoomToCloud();
            }
        });

        iv_locate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Centres on the user's position, with a toast when the position cannot be found.
                locate(true);
            }
        });

        //--------------------------------------------------------------------------------------------
        //  专题分析模式切换
        map_cloud_detail_prof_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Tapping the current segment is ignored.
                if (selAnalyzeModelIndex == index) {
                    return;
                }
                selAnalyzeModelIndex = index;
                if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
                    // The tab type is read from analyzeList at selAnalyzeTypeIndex; the entity to
                    // refresh is the first one flagged isSel in the adapter data.
                    String analyzeType = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                    // "最新影像" passes this test but not the inner one, so switching the segment on
                    // that tab changes nothing on screen.
                    if (analyzeType.equals("审批备案") || analyzeType.equals("自然保护地") || analyzeType.equals("最新影像")
                            || analyzeType.equals("耕地等别") || analyzeType.equals("保护区(国情)")){
                        // 得到当前选择的分析实体
                        CloudAnalyseEntity analyseEntity = null;
                        for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                            if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if (analyseEntity == null) {
                            return;
                        }
                        // 审批备案、自然保护地、耕地等别刷新图片
                        if (analyseEntity.showAnalyseName.equals("审批备案") || analyseEntity.showAnalyseName.equals("自然保护地") || analyseEntity.showAnalyseName.equals("耕地等别") || analyseEntity.showAnalyseName.equals("保护区(国情)")) {
                            if (selAnalyzeModelIndex == 0) {
                                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(analyseEntity, 0);
                            } else if (selAnalyzeModelIndex == 1) {
                                refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(analyseEntity, 1);
                            }
                        }
                    }else if (analyzeType.equals("综合分析") || analyzeType.equals("违法用地分析")){
                        // 得到当前选择的分析实体
                        CloudAnalyseEntity analyseEntity = null;
                        for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                            if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }
                        if (analyseEntity == null) {
                            return;
                        }
                        // 综合分析、违法用地分析刷新图片
                        if (selAnalyzeModelIndex == 0) {
                            refreshAggregateImage(analyseEntity, 0);
                        } else if (selAnalyzeModelIndex == 1) {
                            refreshAggregateImage(analyseEntity, 1);
                        }
                    }
                } else if (selAnalyzeModelIndex == 2) {
                    // Index 2 hides the picture area so the map behind it shows.
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }
            }
        });
        //--------------------------------------------------------------------------------------------
        //  聚合分析
        map_cloud_detail_aggr_segcontrol.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Only the aggregate tabs react to this control. Layer 0 is passed because
                // refreshAggregateImage reads selAggrAnalyzeModelIndex to choose between a type
                // match and the second image.
                if (selAggrAnalyzeModelIndex == index) {
                    return;
                }
                selAggrAnalyzeModelIndex = index;
                if (selAggrAnalyzeModelIndex == 0 || selAggrAnalyzeModelIndex == 1) {
                    String analyzeType = analyzeList.get(selAnalyzeTypeIndex).showAnalyseName;
                    if (analyzeType.equals("综合分析") || analyzeType.equals("违法用地分析")) {
                        // 得到当前选择的分析实体
                        CloudAnalyseEntity analyseEntity = null;
                        for (int i = 0; i < analyzeRecyclerAdapter.getData().size(); i++) {
                            if (analyzeRecyclerAdapter.getData().get(i).isSel) {
                                analyseEntity = analyzeRecyclerAdapter.getData().get(i);
                                break;
                            }
                        }

                        if (analyseEntity == null) {
                            return;
                        }

                        // 综合分析、违法用地分析刷新图片
                        refreshAggregateImage(analyseEntity, 0);
                    }
                } else if (selAggrAnalyzeModelIndex == 2)

                {
                    map_cloud_detail_pic_content.setVisibility(View.GONE);
                }
            }
        });

        //--------------------------------------------------------------------------------------------
        // 表头排序按钮
        table_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the area sort of the selected tab and its arrow icon, then redraws that
                // tab's table in the new order.
                if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
                    analyzeList.get(selAnalyzeTypeIndex).mjSortType = SortType.Asc;
                    iv_table_top_right.setImageResource(R.mipmap.rise);
                } else {
                    analyzeList.get(selAnalyzeTypeIndex).mjSortType = SortType.Desc;
                    iv_table_top_right.setImageResource(R.mipmap.drop);
                }
                // Only the selected tab is redrawn, and only the four table types listed react;
                // other tabs keep their table.
                for (int i = 0; i < analyzeList.size(); i++) {
                    if (!analyzeList.get(i).isSel) {
                        continue;
                    }
                    // 排序
                    if (analyzeList.get(i).showAnalyseName.equals("审批备案")) {
                        refreshSpbaTable(spbaEntities);
                    }
                    if (analyzeList.get(i).showAnalyseName.equals("自然保护地")) {
                        refreshCommonTypeView(analyzeList.get(i));
                    }
                    if (analyzeList.get(i).showAnalyseName.equals("耕地等别")) {
                        refreshLandGradeTable(landGrades);
                    }
                    if (analyzeList.get(i).showAnalyseName.equals("保护区(国情)")) {
                        refreshCommonTypeView(analyzeList.get(i));
                    }
                    break;
                }
            }
        });


        // 接受或取消分享
        btn_share_oper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mCanAccept decides the action; both actions get the same share id and message
                // id.
                if (mCanAccept) {
                    acceptCloud(mShareId, mChatMsgId);
                } else {
                    cancelMyShareCloud(mShareId, mChatMsgId);
                }
            }


        });
    }

    /**
     * 初始化地图数据图层
     */
    private void initLayer() {
        //实例化 mProj
        mProj = ((MainActivity) mContext).getProjection();

        // Both sources use a KD-tree spatial index. hiddenLayout removes their layers from the map
        // without nulling them, showLayoutFromStack adds them back, and destroyLayout removes and
        // nulls them.
        m_vdsPolygon = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_vdsPoint = new LocalVectorDataSource(mProj, LocalSpatialIndexType.LOCAL_SPATIAL_INDEX_TYPE_KDTREE);
        m_layerPolygon = new VectorLayer(m_vdsPolygon);
        m_layerPoint = new VectorLayer(m_vdsPoint);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
    }

	/**
	 * Builds the screen once per layout lifetime. It inflates the layout, looks up the views, sets
	 * the default adapters and listeners, then calls initClick and initLayer. addLayout calls it
	 * only while cloudVipDetailLayout is null.
	 */
	private void initUI() {
		cloudVipDetailLayout = (ViewGroup) LayoutInflater.from(mContext)
				.inflate(R.layout.cloud_service_vip_detail_layout2, null);
		shareView = cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_pic_share);
		titleView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_title);
		backView = cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_pic_back);
		tv_cloud_num = (TextView) cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_pic_num);
		tv_cloud_type = (TextView) cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_pic_type);
		screenshotView = cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_screenshot);
		queryView = cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_more);
		// The title's "more" entry stays hidden; the query button at the bottom opens the same
		// queryMore.
		queryView.setVisibility(View.GONE);
		// 聚焦、分析
		map_cloud_detail_prof_segcontrol = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_map_prof_segcontrol);
		map_cloud_detail_aggr_segcontrol = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_map_aggr_segcontrol);

		map_cloud_detail_pic_content = cloudVipDetailLayout
				.findViewById(R.id.cloudservice_detail_pic_content);
		photo_frame = cloudVipDetailLayout
				.findViewById(R.id.cloudservice_detail_photo_frame);
		photoview_layer = cloudVipDetailLayout
				.findViewById(R.id.activity_cloudservice_detail_layer_pic);
		view_yellow_icon = cloudVipDetailLayout
				.findViewById(R.id.activity_cloudservice_detail_empty_pic);
		cloud_detail_empty_text = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_empty_text);
		cloudVipDetailLayout
		.findViewById(R.id.activity_cloudservice_detail_image_pic).setVisibility(View.GONE);

		secondAnalyzeView = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_table_analyze_sec);
		hrv = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_table_hrv);
		// Tabs scroll horizontally; flings and the popup grid call scrollToPosition to keep the
		// selected tab in view.
		hrv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL, false));

		openView = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_type_open);
		chooseView = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_analysetype_choose_tv);
		tableView = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_table_layout);
		tv_table_result = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_result);
		tv_table_mj_draw = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_mj_draw);
		tv_table_mj_cal = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_mj_cal);
		tv_table_top_left = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_top_left);
		tv_table_top_mid = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_top_mid);
		table_top_right = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_top_right);
		tv_table_top_right = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_top_right_tv);
		iv_table_top_right = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_top_right_iv);
		table_top_divider_first = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
		table_top_divider_second = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);
		lv_table_detail = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_content_lv);
		view_table_total = cloudVipDetailLayout
				.findViewById(R.id.ll_cloud_detail_table_total);
		line_table_total = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_total_below_line);
		tv_table_mj_name = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_total);
		tv_table_mj= cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_areas);

		iv_table_top_right.setVisibility(View.GONE);
		tv_table_result.setVisibility(View.GONE);

		lv_gddb_label = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_content_gddb_lv);
		tv_gddb_label_source=cloudVipDetailLayout.findViewById(R.id.cloud_detail_gddb_source_tv);

		btn_query=cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_query_btn);

		iv_focus = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_iv_focus);
		iv_locate = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_iv_locate);

		imagesLayout = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_images_layout);
		recyclerView_images = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_images_recyclerview);

		tips_cloud_vip_image_none = cloudVipDetailLayout
				.findViewById(R.id.cloud_vip_image_none);
		tips_cloud_vip_image_long = cloudVipDetailLayout
				.findViewById(R.id.cloud_vip_image_long);
		rl_swith_pager = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_capture);
		btn_share_oper = cloudVipDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);

		rl_swith_pager.setOnFlingListener(new SwitchPagerRelativeLayout.OnFlingListener() {
			@Override
			public void toLeft() {
				// A fling left selects the previous tab and a fling right the next one; nothing
				// happens at either end. With 3 tabs at index 2 a right fling is ignored; at index
				// 1 it selects index 2 and resets the segment index.
				if(analyzeList.size()>0 && selAnalyzeTypeIndex>0){
					analyzeList.get(selAnalyzeTypeIndex).isSel=false;
					selAnalyzeTypeIndex-=1;

					analyzeList.get(selAnalyzeTypeIndex).isSel=true;
					selAnalyzeModelIndex=initAnalyzeModelIndex;
					analyzeRecyclerAdapter.notifyDataSetChanged();

					refreshDetail(selAnalyzeTypeIndex);
					hrv.scrollToPosition(selAnalyzeTypeIndex);
				}
			}

			@Override
			public void toRight() {
				if(analyzeList.size()>0 && selAnalyzeTypeIndex<analyzeList.size()-1){
					analyzeList.get(selAnalyzeTypeIndex).isSel=false;
					selAnalyzeTypeIndex+=1;

					analyzeList.get(selAnalyzeTypeIndex).isSel=true;
					selAnalyzeModelIndex=initAnalyzeModelIndex;
					analyzeRecyclerAdapter.notifyDataSetChanged();

					refreshDetail(selAnalyzeTypeIndex);
					hrv.scrollToPosition(selAnalyzeTypeIndex);
				}
			}
		});

		// analyzeList is reused across builds, so it is cleared before the adapter wraps it.
		analyzeList.clear();
		analyzeRecyclerAdapter=new CloudVipDetailAnalyseRecyclerAdapter(analyzeList,mContext);
		hrv.setAdapter(analyzeRecyclerAdapter);
		imageList.clear();
		// Default image adapter for the latest-image view. The multi-year refreshes swap in their
		// own adapters, and the remote-image refreshes set this one back.
		imageAdapter = new CloudVipImageAdapter(mApp, "", imageList,"");
		// This layout manager turns off the list's own vertical scrolling.
		recyclerView_images.setLayoutManager(new LinearLayoutManager(mContext,
				LinearLayoutManager.VERTICAL, false) {
			// 禁止图片列表的RecyclerView滑动
			public boolean canScrollVertically() {
				return false;
			}
		});
		recyclerView_images.setNestedScrollingEnabled(false);
		recyclerView_images.setHasFixedSize(true);
		recyclerView_images.setAdapter(imageAdapter);

		// 获取图片框的高度信息
		photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The frame background is recomputed only while the screen is visible and
						// only when the frame height has changed since the last layout pass.
						int height = photo_frame.getHeight();
						if (!isVisible()) {
							return;
						}
						if (height == mPrePhotoFrameHeight) {
							return;
						} else {
							mPrePhotoFrameHeight = height;
							setPhotoFrame();
						}
					}
				});

		// initClick uses analyzeRecyclerAdapter and the views found above, so it must run after
		// them. initLayer creates the data sources that showOverlay fills.
		initClick();
		initLayer();
	}

	// 重新定位
	private boolean locate(boolean isTip) {
		// Reuses the app's location overlay. locWarnType is an out value: 3 means no position and
		// the method returns false; 1 means a position that is used with a warning. Otherwise the
		// camera centres on it at zoom 16.
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		AtomicInteger locWarnType = new AtomicInteger();
		LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
				mApp.getGaodeLocation(),
				60000L,
				mApp.getGaodedLocationTime(),
				200, locWarnType);
		Log.i("setLocate", "locWarnType:" + locWarnType);
		if (locWarnType.get() == 3)
		// 定位失败
		{
			if (isTip)
				ToastUtil.showMsg(
						mContext,
						"暂未定位到您的位置");
			return false;
		}
		if (locWarnType.get() == 1) {
			if (isTip)
				ToastUtil.showMsg(
						mContext,
						"未获取到最新位置，请在开阔处重新定位！");
		}

		// The position is framed inside the visible map band through zoomToCenter rather than
		// centred on the whole screen.
		zoomToCenter(myLocationOverlay.getMyLocation(), 16f);

		return true;
	}

	/**
	 * Needs an online login and a network connection. On a worker thread it fetches the
	 * remote-image temporals and, only if that worked, the land temporals; mHandler then gets the
	 * result as message 1.
	 */
	private void queryMore() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		//检测是否联网
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog,
					0);
		}
		mProgressDialog.setTitle("请稍后...");
		mProgressDialog.show();
		Runnable run=new Runnable() {
			@Override
			public void run() {
				//遥感影像分析类型
				String remoteAnalyzeTypeName="遥感影像分析";
				// "遥感影像分析" and "地类分析" are the analysis type names sent with the two requests; the
				// results fill remoteTemporals and landTemporals.
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(remoteAnalyzeTypeName,remoteTemporals,mStrErr);
				if(m_bResult) {
					//地类分析类型
					String landAnalyzeTypeName="地类分析";
					m_bResult=mApp.getSurveyLogic().getCloudAnalyzeTemporal(landAnalyzeTypeName,landTemporals,mStrErr);
				}
				Message hMessage = new Message();
				// 1 equals SERVER_GET_TEMPORAL, the code mHandler checks.
				hMessage.what = 1;
				mHandler.sendMessage(hMessage);
			}
		};
		ThreadUtil.runOnSubThreadS(run);

	}

	/**
	 * Shows the aggregate result image, fetching the images into the entity when it has none. With
	 * segment 0 it takes the image whose imageType equals layerIndex; with segment 1 it takes the
	 * second stored image. Bytes are decoded directly and a path is loaded with Glide. When
	 * nothing usable is found, the yellow placeholder shows.
	 */
	private void refreshAggregateImage(CloudAnalyseEntity cloudAnalyseEntity, int layerIndex){
		map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
		if(selAggrAnalyzeModelIndex == 2){
			map_cloud_detail_pic_content.setVisibility(View.GONE);
			return;
		}
		if (cloudAnalyseEntity.imageList.size() == 0) {
			// The layer key is the part of analyseName before the first "|" ("A|B" gives "A").
			// Images are fetched only while imageList is empty.
			if (!CloudDbManager.getInstance(mContext)
					.getCloudAggregateImageFromCloud(cloudAnalyseEntity.cloudId,
							cloudAnalyseEntity.analyseName.split("\\|") != null
									&& cloudAnalyseEntity.analyseName.split("\\|").length > 0 ? cloudAnalyseEntity.analyseName.split("\\|")[0] : cloudAnalyseEntity.showAnalyseName,
							cloudAnalyseEntity.imageList, mStrErr)) {
				ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果截图失败：" + mStrErr);
			}
		}
		if (cloudAnalyseEntity.imageList != null
				&& cloudAnalyseEntity.imageList.size() > 0) {
			photoview_layer.setVisibility(View.VISIBLE);
			view_yellow_icon.setVisibility(View.GONE);
			if(this.selAggrAnalyzeModelIndex == 0){
				ImageEntity imageResource = null;
				for (ImageEntity iter : cloudAnalyseEntity.imageList) {
					if (iter.imageType == layerIndex) {
						imageResource = iter;
						break;
					}
				}
				if (imageResource != null) {
					// Bytes win over a path. An image that has neither returns early and leaves
					// the previous picture in place.
					if (imageResource.layerPic != null && imageResource.layerPic.length > 0) {
						Bitmap bitmap = ImageUtil.decodeByteArray(imageResource.layerPic);
						photoview_layer.setImageBitmap(bitmap);
					} else {
						if (TextUtils.isEmpty(imageResource.imgPath)) {
							return;
						} else {
							Glide.with(mContext).asBitmap().load(imageResource.imgPath).into(photoview_layer);
						}
					}
					return;
				}
			}else if(this.selAggrAnalyzeModelIndex == 1){
				// Segment 1 needs at least two stored images and shows the second; with fewer, the
				// placeholder appears.
				if(cloudAnalyseEntity.imageList.size() >= 2){
					map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
					ImageEntity imageResource = cloudAnalyseEntity.imageList.get(1);
					if (imageResource.layerPic != null) {
						Bitmap bitmap = ImageUtil.decodeByteArray(imageResource.layerPic);
						photoview_layer.setImageBitmap(bitmap);
					} else {
						if (TextUtils.isEmpty(imageResource.imgPath)) {
							return;
						} else {
							Glide.with(mContext).asBitmap().load(imageResource.imgPath).into(photoview_layer);
						}
					}
					return;
				}
			} else {
				return;
			}
		}
		photoview_layer.setVisibility(View.GONE);
		view_yellow_icon.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows an aggregate tab. It hides the image list, sort arrow, summary row and grade labels,
	 * resets both segment indexes, loads the picture, sets a two-column "类型"/"面积(亩)" header and
	 * fills the table from the database in descending order.
	 */
	private void refreshAggregateWithoutHlv(CloudAnalyseEntity cloudAnalyseEntity, final int layerIndex) {
		imagesLayout.setVisibility(View.GONE);
		iv_table_top_right.setVisibility(View.GONE);
		view_table_total.setVisibility(View.GONE);
		lv_gddb_label.setVisibility(View.GONE);
		tv_gddb_label_source.setVisibility(View.GONE);
		// The header sort is off here because the rows are requested already sorted with
		// SortType.Desc.
		table_top_right.setClickable(false);
		
		selAggrAnalyzeModelIndex = initAggrAnalyzeModelIndex;
		selAnalyzeModelIndex = initAnalyzeModelIndex;

		refreshAggregateImage(cloudAnalyseEntity, layerIndex);

		tv_table_top_left.setText("类型");
		tv_table_top_right.setText("面积(亩)");

		tv_table_top_left.setVisibility(View.VISIBLE);
		tv_table_top_mid.setVisibility(View.GONE);
		table_top_right.setVisibility(View.VISIBLE);
		table_top_divider_first.setVisibility(View.GONE);
		table_top_divider_second.setVisibility(View.VISIBLE);

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_table_top_left
				.getLayoutParams();
		// Weight 2 widens the type column and the footer label to suit the two-column layout.
		params.weight = 2;
		tv_table_top_left.setLayoutParams(params);
		params = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
		params.weight = 2;
		tv_table_mj_name.setLayoutParams(params);

		final AggregateEntity aggregateEntity = new AggregateEntity();
		// On failure the toast appears and the table shows whatever the new AggregateEntity holds.
		if (!CloudDbManager.getInstance(mContext).getCloudAggregateFromCloud(
				cloudAnalyseEntity.cloudId,
				cloudAnalyseEntity.analyseName.split("\\|") != null
						&& cloudAnalyseEntity.analyseName.split("\\|").length > 0 ? cloudAnalyseEntity.analyseName.split("\\|")[0] : cloudAnalyseEntity.showAnalyseName,
				aggregateEntity,
				SortType.Desc, mStrErr)) {
			ToastUtil.showMsg(mContext, "获取" + cloudAnalyseEntity.showAnalyseName + "结果失败：" + mStrErr);
		}
		CloudAggregateDetailAdapter adapter = new CloudAggregateDetailAdapter(
				aggregateEntity.contentDetails);
		lv_table_detail.setAdapter(adapter);

		// The footer shows mBasicCloudService.mj, not a sum of the rows.
		tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
	}

	/**
	 * Shows a table described by the vector table fields of the query item. The header comes from
	 * the field display names, the rows come from the database sorted by the last column, and an
	 * integer total is shown when the table is marked as summed.
	 */
	private void refreshCommonTypeView(final CloudAnalyseEntity analyseEntity) {
		CloudQueryItem.TableContentBean cloudQueryItem = analyseEntity.cloudQueryItem
				.getTableContentApp();
		if (cloudQueryItem == null) {
			return;
		}
		if (cloudQueryItem.getVectorTable() == null)
			return;
		List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fieldsList = cloudQueryItem
				.getVectorTable().getFields();
		// Two fields fill the middle and right header cells and three fill all three; any other
		// count leaves the header as the previous tab set it.
		if (fieldsList.size() == 2) {
			tv_table_top_left.setVisibility(View.GONE);
			tv_table_top_mid.setVisibility(View.VISIBLE);
			table_top_right.setVisibility(View.VISIBLE);
			table_top_divider_first.setVisibility(View.GONE);
			table_top_divider_second.setVisibility(View.VISIBLE);
			tv_table_top_mid.setText(fieldsList.get(0).getDisplay());
			tv_table_top_right.setText(fieldsList.get(1).getDisplay());

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_table_mj_name
					.getLayoutParams();
			params.weight = 1;
			tv_table_mj_name.setLayoutParams(params);
		} else if (fieldsList.size() == 3) {
			tv_table_top_left.setVisibility(View.VISIBLE);
			tv_table_top_mid.setVisibility(View.VISIBLE);
			table_top_right.setVisibility(View.VISIBLE);
			table_top_divider_first.setVisibility(View.VISIBLE);
			table_top_divider_second.setVisibility(View.VISIBLE);
			tv_table_top_left.setText(fieldsList.get(0).getDisplay());
			tv_table_top_mid.setText(fieldsList.get(1).getDisplay());
			tv_table_top_right.setText(fieldsList.get(2).getDisplay());

			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tv_table_mj_name
					.getLayoutParams();
			params.weight = 2;
			tv_table_mj_name.setLayoutParams(params);
		}
		lv_gddb_label.setVisibility(View.GONE);

		// Filled from the database with one CommonValue per table row.
		final List<CommonValue> commonList = new ArrayList<CommonValue>();

		// On failure a toast is shown; commonList may stay empty and the table shows no rows.
		StringBuffer mStrError3 = new StringBuffer();
		if (!CloudDbManager.getInstance(mContext)
				.getCommonValueByCloudQueryItem(analyseEntity.cloudId, commonList,
						analyseEntity.cloudQueryItem, mStrError3)) {
			ToastUtil.showMsg(mContext, "获取" + analyseEntity.showAnalyseName + "结果失败：" + mStrError3);
		}

		final int size = fieldsList.size();
		// Sorts rows by the last column, numerically when both values parse as doubles and as text
		// otherwise. Numeric ties return 0.
		Collections.sort(commonList, new Comparator<CommonValue>() {
			@Override
			public int compare(CommonValue lhs, CommonValue rhs) {
				if (size == 2) {
					if (analyseEntity.mjSortType == SortType.Asc) {
						String left = lhs.getFieldValue2().getValue();
						String right = rhs.getFieldValue2().getValue();
						try {
							// Example: "12.5" against "3" gives 9.5, so ascending order puts "3"
							// first. "abc" against "3" fails to parse and falls back to text
							// order.
							double de = Double.parseDouble(left)
									- Double.parseDouble(right);
							return de > 0 ? 1 : (de < 0 ? -1 : 0);
						} catch (Exception e) {
							e.printStackTrace();
							return lhs.getFieldValue2().getValue()
									.compareTo(rhs.getFieldValue2().getValue());
						}
					} else {
						String left = lhs.getFieldValue2().getValue();
						String right = rhs.getFieldValue2().getValue();
						try {
							double de = Double.parseDouble(left)
									- Double.parseDouble(right);
							return de > 0 ? -1 : (de < 0 ? 1 : 0);
						} catch (Exception e) {
							e.printStackTrace();
							return rhs.getFieldValue2().getValue()
									.compareTo(lhs.getFieldValue2().getValue());
						}
					}
				} else if (size == 3) {
					if (analyseEntity.mjSortType == SortType.Asc) {
						String left = lhs.getFieldValue3().getValue();
						String right = rhs.getFieldValue3().getValue();
						try {
							double de = Double.parseDouble(left)
									- Double.parseDouble(right);
							return de > 0 ? 1 : (de < 0 ? -1 : 0);
						} catch (Exception e) {
							e.printStackTrace();
							return lhs.getFieldValue3().getValue()
									.compareTo(rhs.getFieldValue3().getValue());
						}
					} else {
						String left = lhs.getFieldValue3().getValue();
						String right = rhs.getFieldValue3().getValue();
						try {
							double de = Double.parseDouble(left)
									- Double.parseDouble(right);
							return de > 0 ? -1 : (de < 0 ? 1 : 0);
						} catch (Exception e) {
							e.printStackTrace();
							return rhs.getFieldValue3().getValue()
									.compareTo(lhs.getFieldValue3().getValue());
						}
					}
				}
				return 0;
			}
		});

		boolean hasIntNum = false;
		// A total is computed only when the last field has type "int"; the loop only acts on index
		// size - 1.
		if (cloudQueryItem.getVectorTable().isSummery()) {
			view_table_total.setVisibility(View.VISIBLE);
			line_table_total.setVisibility(View.VISIBLE);

			for (int i = 0; i < fieldsList.size(); i++) {
				if (i == (size - 1) && fieldsList.get(i).getType().equals("int")) {
					hasIntNum = true;
					break;
				}
			}

			if (hasIntNum) {
				long total = 0;
				for (CommonValue value : commonList) {
					if (size == 2) {
						// Each last-column value is parsed as an int, so rows "3" and "5" give a
						// total of 8. When this method runs from
						// refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq, that caller then sets
						// tv_table_mj to mBasicCloudService.mj.
						total += Integer.parseInt(value.getFieldValue2().getValue());
					} else if (size == 3) {
						total += Integer.parseInt(value.getFieldValue3().getValue());
					}
				}
				tv_table_mj.setText("" + total);
			}
		} else {
			view_table_total.setVisibility(View.GONE);
			line_table_total.setVisibility(View.GONE);
		}

		// A new adapter is set on every call, so the list always matches commonList.
		CloudServiceDetailCommonAnalyzeAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(
				commonList);
		lv_table_detail.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Redraws the tab at index by its display name, resetting the profession segment for table and
	 * aggregate types. It mirrors the tab click handler, so flings and the popup grid behave the
	 * same way.
	 */
	private void refreshDetail(int index) {
		String spbaLabel = "审批备案";
		String zrbhdLabel = "自然保护地";
		String landGradeLabel = "耕地等别";
		String gqzrbhqLabel = "保护区(国情)";
		String zxImageLabel = "最新影像";
		String gnyMultiImageLabel = "多年影像";
		String duonianxianzhuang = "多年现状";
		String duonianbaseFarmLabel = "多年基本农田";
		String duonianghdLabel = "多年土地规划";
		// The name alone decides the view; a name that matches none of the labels is drawn as an
		// aggregate result.
		String displayName = analyzeList.get(index).showAnalyseName;
		if (displayName.equals(spbaLabel) || displayName.equals(zrbhdLabel) || displayName.equals(landGradeLabel) || displayName.equals(gqzrbhqLabel)) {// 审批备案或自然保护地或耕地等别或保护区(国情)
			selAnalyzeModelIndex = initAnalyzeModelIndex;
			map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
			if(selAnalyzeModelIndex == 0){
				refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(index), 0);
			}else if(selAnalyzeModelIndex == 1){
				refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(analyzeList.get(index), 1);
			}
		} else {
			// These five names have their own views and do not read the segment index.
			if (displayName.equals(zxImageLabel)) {// 最新影像
				refreshRemoteWithoutHlv(analyzeList.get(index));
			} else if (displayName.equals(gnyMultiImageLabel)) {// 多年影像
				refreshMultiTemporalRemoteWithoutHlv(multiTemporalRemoteAnalyseList);
			} else if (displayName.equals(duonianxianzhuang)) {// 多年现状
				refreshMultiTemporalLandWithoutHlv(multiTemporalLandAnalyseList);
			} else if (displayName.equals(duonianghdLabel)) {// 多年土地规划
				refreshMultiTemporalPlanWithoutHlv(multiTemporalPlanAnalyseList);
			} else if (displayName.equals(duonianbaseFarmLabel)) {// 多年基本农田
				refreshMultiTemporalFarmWithoutHlv(multiTemporalFarmAnalyseList);
			} else {
				selAnalyzeModelIndex = initAnalyzeModelIndex;
				map_cloud_detail_prof_segcontrol.setSelectedIndex(selAnalyzeModelIndex);
				if (selAnalyzeModelIndex == 0) {
					refreshAggregateWithoutHlv(analyzeList.get(index), 0);
				} else if (selAnalyzeModelIndex == 1) {
					refreshAggregateWithoutHlv(analyzeList.get(index), 1);
				}
			}
		}
	}

	/**
	 * Sorts these rows by mj in the selected tab's direction and shows them in the detail table.
	 * Equal values keep their order because Collections.sort is stable.
	 */
	private void refreshGqzrbhqTable(List<GqzrbhqEntity> list){
		table_top_right.setClickable(true);
		Collections.sort(list, new Comparator<GqzrbhqEntity>() {
			@Override
			public int compare(GqzrbhqEntity lhs, GqzrbhqEntity rhs) {
				if(analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc){
					if(lhs.mj > rhs.mj)
						return -1;
					else if(lhs.mj < rhs.mj)
						return 1;
					return 0;
				}else{
					if(lhs.mj > rhs.mj)
						return 1;
					else if(lhs.mj < rhs.mj)
						return -1;
					return 0;
				}
			}
		});
		CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(list);
		lv_table_detail.setAdapter(adapter);
	}

	private void refreshLandGradeLabel(List<LandGradeEntity> list) {
		// The label list is built from graded rows only, without the synthetic "非耕地" row; when
		// none are left, the label list is hidden.
		List<LandGradeEntity> filterList = new ArrayList<>();
		for (LandGradeEntity iter : list) {
			if(iter.landGrade.equals("非耕地")){
				continue;
			}
			filterList.add(iter);
		}
		if(CollectionUtil.isEmpty(filterList)){
			lv_gddb_label.setVisibility(View.GONE);
			return;
		}
		lv_gddb_label.setVisibility(View.VISIBLE);
		Collections.sort(filterList, new Comparator<LandGradeEntity>() {
			@Override
			public int compare(LandGradeEntity lhs, LandGradeEntity rhs) {
				// Order is by the integer before "等" in the grade text, so "2等" sorts ahead of
				// "10等" even though text order would put "10等" first. Text without "等" counts as
				// 0.
				String left = StringUtil.getString(lhs.landGrade, "");
				int l = 0;
				if (!TextUtils.isEmpty(left)) {
					int idx = left.indexOf("等");
					if (idx >= 0) {
						left = left.substring(0, idx);
						l = StringUtil.getInt(left, 0);
					}
				}

				String right = StringUtil.getString(rhs.landGrade, "");
				int r = 0;
				if (!TextUtils.isEmpty(right)) {
					int idx = right.indexOf("等");
					if (idx >= 0) {
						right = right.substring(0, idx);
						r = StringUtil.getInt(right, 0);
					}
				}
				return l - r;
			}
		});
		CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(
				filterList);
		lv_gddb_label.setAdapter(adapter);
	}

	/**
	 * Sorts the grade table by value in the tab's direction and keeps "非耕地" at the bottom.
	 */
	private void refreshLandGradeTable(List<LandGradeEntity> hightList) {
		table_top_right.setClickable(true);
		Collections.sort(hightList, new Comparator<LandGradeEntity>() {
			@Override
			public int compare(LandGradeEntity o1, LandGradeEntity o2) {
				if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
					// Whichever side is "非耕地" is treated as greater in both directions, so that
					// row ends up last.
					if (o1.landGrade.equals("非耕地")) {
						return 1;
					}
					if (o2.landGrade.equals("非耕地")) {
						return -1;
					}
					if (o1.value > o2.value) {
						return -1;
					} else if (o1.value < o2.value) {
						return 1;
					} else {
						return 0;
					}
				} else {
					if (o1.landGrade.equals("非耕地")) {
						return 1;
					}
					if (o2.landGrade.equals("非耕地")) {
						return -1;
					}
					if (o1.value > o2.value) {
						return 1;
					} else if (o1.value < o2.value) {
						return -1;
					} else {
						return 0;
					}
				}
			}
		});
		CloudServiceDetailLandGradeAnalyzeAdapter hightAdapter = new CloudServiceDetailLandGradeAnalyzeAdapter(hightList);
		lv_table_detail.setAdapter(hightAdapter);
	}

	/**
	 * Builds one card per year for the multi-year farmland tab. The year comes from analyseName;
	 * the image and the table rows come from the database. Cards are sorted newest first into the
	 * image list.
	 */
	private void refreshMultiTemporalFarmWithoutHlv(List<CloudAnalyseEntity> list) {
		imagesLayout.setVisibility(View.VISIBLE);
		if (list == null || list.size() == 0) {
			return;
		}
		multiPlanFarmDataList.clear();
		String showAnalyseName = "";

		for (CloudAnalyseEntity analyse : list) {
			final String year;
			// The year is the second "_"-separated part of analyseName: "X_2020" gives "2020", and
			// a name without "_" gives "".
			String[] arrayStr = analyse.analyseName.split("_");
			if (arrayStr == null || arrayStr.length < 2) {
				year = "";
			} else {
				year = arrayStr[1];
			}
			MultiPlanFarmDataEntity data = new MultiPlanFarmDataEntity();
			data.mjSortType = SortType.Desc;
			data.isShowTable = false;
			// dataType 1 marks a farmland card; the plan view uses 0 with the same entity class.
			data.dataType = 1;
			data.analyzeName = analyse.analyseName;
			data.showtext = CloudUtil.getShowAnalyseResultStr(data.analyzeName, mApp.getCloudNodeList());

			//图片
			if (!CloudDbManager.getInstance(mContext).getCloudMultiFarmFromCloud(
					analyse.cloudId, false, analyse.analyseName, analyse.imageList, mStrErr)) {
				Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
				analyse.imageList.clear();
			}
			// Without a stored image, a blank ImageEntity still carries the year, so sorting and
			// the card header work.
			if (analyse.imageList.size() > 0) {
				data.imageEntity = analyse.imageList.get(0);
			} else {
				data.imageEntity = new ImageEntity();
				data.imageEntity.date = year;
			}
			//表格
			if (!CloudDbManager.getInstance(mContext).getMultiTemporalFarmTableDataFromCloud(
					analyse.cloudId, year, data.planFarmEntities, mStrErr)) {
				data.planFarmEntities.clear();
			}

			// A card is kept only if its image has bytes or a path, unless the query is a long
			// polygon, in which case every card is kept.
			if (data.imageEntity.layerPic != null || !TextUtils.isEmpty(data.imageEntity.imgPath)
					|| mBasicCloudService.isLongPolygon) {
				multiPlanFarmDataList.add(data);
			}
			if (!TextUtils.isEmpty(analyse.showAnalyseName)) {
				showAnalyseName = analyse.showAnalyseName;
			}
		}
		// Newest first: each date is parsed as an int, so 2021 sorts ahead of 2019. Entries with
		// an empty date are placed last.
		Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
			@Override
			public int compare(MultiPlanFarmDataEntity o1, MultiPlanFarmDataEntity o2) {
				return compareDateDesc(o1.imageEntity.date, o2.imageEntity.date);
			}
		});
		multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mBasicCloudService.mj, showAnalyseName, mBasicCloudService.isLongPolygon, true);
		recyclerView_images.setAdapter(multiPlanFarmAdapter);

		// With no cards the list hides and one of two tips shows: the long-polygon tip when
		// isLongPolygon is set, otherwise the no-image tip.
		if (multiPlanFarmDataList.size() == 0) {
			recyclerView_images.setVisibility(View.GONE);
			if (!mBasicCloudService.isLongPolygon) {
				tips_cloud_vip_image_long.setVisibility(View.GONE);
				tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
			} else {
				tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
				tips_cloud_vip_image_none.setVisibility(View.GONE);
			}
		} else {
			recyclerView_images.setVisibility(View.VISIBLE);
			tips_cloud_vip_image_none.setVisibility(View.GONE);
			tips_cloud_vip_image_long.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds one card per date for the multi-year land status tab. Date and display text come from
	 * the query item; images, header values and table rows come from the database. Cards are
	 * sorted newest first.
	 */
	private void refreshMultiTemporalLandWithoutHlv(List<CloudAnalyseEntity> list) {
		imagesLayout.setVisibility(View.VISIBLE);
		if (list == null || list.size() == 0) {
			return;
		}
		multiLandTypeDataList.clear();
		String showAnalyseName = "";

		for (CloudAnalyseEntity analyse : list) {
			final String date;
			CloudQueryItem item = analyse.cloudQueryItem;
			// A missing query item or missing formatted time gives an empty date. Such entries
			// are placed after the dated ones by the sort below.
			if (item == null||item.getFormatedTime()==null) {
				date = "";
			} else {
				date = item.getFormatedTime();
			}
			// Each card starts in descending order with its table collapsed.
			MultiLandTypeDataEntity data = new MultiLandTypeDataEntity();
			data.mjSortType = SortType.Desc;
			data.isShowTable = false;
			data.analyzeName = analyse.analyseName;
			if (item==null){
				data.showtext ="";
			}else {
				data.showtext = StringUtil.getString(item.getDisplaytext(),"");
			}

			//图片
			if (!CloudDbManager.getInstance(mContext).getCloudMultiLandFromCloud(mApp.getCloudNodeList(),
					analyse.cloudId, false, analyse.analyseName, analyse.imageList, mStrErr)) {
				Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
				analyse.imageList.clear();
			}
			if (analyse.imageList.size() > 0) {
				data.imageEntity = analyse.imageList.get(0);
			} else {
				data.imageEntity = new ImageEntity();
				data.imageEntity.date = date;
			}
			// The query item is kept on the card next to the header values loaded below.
			data.cloudQueryItem=analyse.cloudQueryItem;
            //表头
            if (!(CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyse.cloudId, data.commonValueList, analyse.cloudQueryItem, mStrErr))) {
                data.commonValueList.clear();
            }
            //表格
			if (!CloudDbManager.getInstance(mContext).getMultiTemporalLandTableDataFromCloud(
					analyse.cloudId, date, data.landTypeEntities, mStrErr)) {
				data.landTypeEntities.clear();
			}

			// Same keep rule as the farm view: an image with bytes or a path, or a long polygon.
			if (data.imageEntity.layerPic != null || !TextUtils.isEmpty(data.imageEntity.imgPath)
					|| mBasicCloudService.isLongPolygon) {
				multiLandTypeDataList.add(data);
			}
			if (!TextUtils.isEmpty(analyse.showAnalyseName)) {
				showAnalyseName = analyse.showAnalyseName;
			}
		}
		Collections.sort(multiLandTypeDataList, new Comparator<MultiLandTypeDataEntity>() {
			@Override
			public int compare(MultiLandTypeDataEntity o1, MultiLandTypeDataEntity o2) {
				return compareDateDesc(o1.imageEntity.date, o2.imageEntity.date);
			}
		});
		multiLandAdapter = new CloudVipMultiLandAdapter(multiLandTypeDataList, mBasicCloudService.mj, showAnalyseName, mBasicCloudService.isLongPolygon);
		recyclerView_images.setAdapter(multiLandAdapter);

		if (multiLandTypeDataList.size() == 0) {
			recyclerView_images.setVisibility(View.GONE);
			if (!mBasicCloudService.isLongPolygon) {
				tips_cloud_vip_image_long.setVisibility(View.GONE);
				tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
			} else {
				tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
				tips_cloud_vip_image_none.setVisibility(View.GONE);
			}
		} else {
			recyclerView_images.setVisibility(View.VISIBLE);
			tips_cloud_vip_image_none.setVisibility(View.GONE);
			tips_cloud_vip_image_long.setVisibility(View.GONE);
		}
	}

	/**
	 * Same flow as the farm view but for land planning: dataType 0, plan images and plan table
	 * rows, plus header values from the query item.
	 */
	private void refreshMultiTemporalPlanWithoutHlv(List<CloudAnalyseEntity> list) {
		imagesLayout.setVisibility(View.VISIBLE);
		if (list == null || list.size() == 0) {
			return;
		}
		multiPlanFarmDataList.clear();
		String showAnalyseName = "";

		for (CloudAnalyseEntity analyse : list) {
			final String year;
			String[] arrayStr = analyse.analyseName.split("_");
			if (arrayStr == null || arrayStr.length < 2) {
				year = "";
			} else {
				year = arrayStr[1];
			}
			MultiPlanFarmDataEntity data = new MultiPlanFarmDataEntity();
			data.mjSortType = SortType.Desc;
			data.isShowTable = false;
			data.dataType  = 0;
			data.analyzeName = analyse.analyseName;
			data.showtext = CloudUtil.getShowAnalyseResultStr(data.analyzeName, mApp.getCloudNodeList());

			//图片
			if (!CloudDbManager.getInstance(mContext).getCloudMultiPlanFromCloud(
					analyse.cloudId, false, analyse.analyseName, analyse.imageList, mStrErr)) {
				Log.e("haha", "refreshMultiTemporalLandWithoutHlv: " + mStrErr);
				analyse.imageList.clear();
			}
			if (analyse.imageList.size() > 0) {
				data.imageEntity = analyse.imageList.get(0);
			} else {
				data.imageEntity = new ImageEntity();
				data.imageEntity.date = year;
			}
			data.cloudQueryItem=analyse.cloudQueryItem;
			//表头
			if (!(CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(analyse.cloudId, data.commonValueList, analyse.cloudQueryItem, mStrErr))) {
				data.commonValueList.clear();
			}
			//表格
			if (!CloudDbManager.getInstance(mContext).getMultiTemporalPlanTableDataFromCloud(
					analyse.cloudId, year, data.planFarmEntities, mStrErr)) {
				data.planFarmEntities.clear();
			}

			if (data.imageEntity.layerPic != null || !TextUtils.isEmpty(data.imageEntity.imgPath)
					|| mBasicCloudService.isLongPolygon) {
				multiPlanFarmDataList.add(data);
			}
			if (!TextUtils.isEmpty(analyse.showAnalyseName)) {
				showAnalyseName = analyse.showAnalyseName;
			}
		}
		Collections.sort(multiPlanFarmDataList, new Comparator<MultiPlanFarmDataEntity>() {
			@Override
			public int compare(MultiPlanFarmDataEntity o1, MultiPlanFarmDataEntity o2) {
				return compareDateDesc(o1.imageEntity.date, o2.imageEntity.date);
			}
		});
		multiPlanFarmAdapter = new CloudVipMultiPlanFarmAdapter(multiPlanFarmDataList, mBasicCloudService.mj, showAnalyseName, mBasicCloudService.isLongPolygon);
		recyclerView_images.setAdapter(multiPlanFarmAdapter);

		if (multiPlanFarmDataList.size() == 0) {
			recyclerView_images.setVisibility(View.GONE);
			if (!mBasicCloudService.isLongPolygon) {
				tips_cloud_vip_image_long.setVisibility(View.GONE);
				tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
			} else {
				tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
				tips_cloud_vip_image_none.setVisibility(View.GONE);
			}
		} else {
			recyclerView_images.setVisibility(View.VISIBLE);
			tips_cloud_vip_image_none.setVisibility(View.GONE);
			tips_cloud_vip_image_long.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the images of every multi-year image entity into one list, newest first. Images
	 * with neither bytes nor a path are dropped, as are byte images shorter than 12288 bytes;
	 * images that only have a path are kept.
	 */
	private void refreshMultiTemporalRemoteWithoutHlv(List<CloudAnalyseEntity> list) {
		imagesLayout.setVisibility(View.VISIBLE);
		if (list == null || list.size() == 0) {
			return;
		}
		List<ImageEntity> allImageList = new ArrayList<>();
		String showAnalyseName = "";
		for (CloudAnalyseEntity analyse : list) {
			if (!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(
					analyse.cloudId, false, analyse.analyseName, analyse.imageList, mStrErr)) {
				Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
				analyse.imageList.clear();
			}
			// Removal goes through the iterator so entries can be dropped during the loop.
			if (analyse.imageList.size() != 0) {
				Iterator<ImageEntity> iterator = analyse.imageList.iterator();
				while (iterator.hasNext()) {
					ImageEntity imageEntity = iterator.next();
					if (imageEntity.layerPic != null || !TextUtils.isEmpty(imageEntity.imgPath)) {
						if (imageEntity.layerPic != null && imageEntity.layerPic.length < 12288) {    //过小的图片不显示
							iterator.remove();
						}
						continue;
					}
					iterator.remove();
				}
			}
			allImageList.addAll(analyse.imageList);
			// Takes the display name of the last entity in the list, even when it is empty.
			showAnalyseName = analyse.showAnalyseName;
		}
		// Every kept image needs a numeric date string, because each date is parsed as an int;
		// "2021" sorts before "2019".
		Collections.sort(allImageList, new Comparator<ImageEntity>() {
			@Override
			public int compare(ImageEntity o1, ImageEntity o2) {
				return Integer.compare(Integer.parseInt(o2.date), Integer.parseInt(o1.date));
			}
		});

		// The shared image adapter is set back, because the other multi-year views may have
		// replaced it.
		recyclerView_images.setAdapter(imageAdapter);
		imageAdapter.updateData("最新影像", allImageList, showAnalyseName);

		if (allImageList.size() == 0) {
			recyclerView_images.setVisibility(View.GONE);
			if (!mBasicCloudService.isLongPolygon) {
				tips_cloud_vip_image_long.setVisibility(View.GONE);
				tips_cloud_vip_image_none.setVisibility(View.VISIBLE);
			} else {
				tips_cloud_vip_image_long.setVisibility(View.VISIBLE);
				tips_cloud_vip_image_none.setVisibility(View.GONE);
			}
		} else {
			recyclerView_images.setVisibility(View.VISIBLE);
			tips_cloud_vip_image_none.setVisibility(View.GONE);
			tips_cloud_vip_image_long.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads every remote image of a "多年影像" or "多年现状" entity into the shared image adapter. On
	 * failure the list is cleared and a toast shown.
	 */
	private void refreshMultiTemporalWithoutHlv(CloudAnalyseEntity analyse) {
		imagesLayout.setVisibility(View.VISIBLE);
		if ((analyse.showAnalyseName.equals("多年影像") || analyse.showAnalyseName.equals("多年现状"))) {
			if (!CloudDbManager.getInstance(mContext).getAllCloudRemoteImageFromCloud(
					analyse.cloudId, analyse.analyseName, analyse.imageList, mStrErr)) {
				Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
				ToastUtil.showMsg(mContext, "未获取到遥感影像数据：" + mStrErr);
				analyse.imageList.clear();
				imageAdapter.clearData();
				return;
			}
			imageAdapter.updateData("最新影像", analyse.imageList, analyse.showAnalyseName);
		}
	}

	private void refreshOpenView() {
		// When open, the tab strip hides and chooseView shows, with the arrow pointing up.
		if (mIsOpen) {
			hrv.setVisibility(View.GONE);
			chooseView.setVisibility(View.VISIBLE);
			openView.setImageResource(R.drawable.v_arrow_round_up);
		} else {
			hrv.setVisibility(View.VISIBLE);
			chooseView.setVisibility(View.GONE);
			openView.setImageResource(R.drawable.v_arrow_round_more);
		}
	}

	/**
	 * Newest-first comparison of numeric date strings. An empty date sorts after a non-empty one,
	 * and two empty dates are equal.
	 */
	private static int compareDateDesc(String d1, String d2) {
		boolean e1 = TextUtils.isEmpty(d1);
		boolean e2 = TextUtils.isEmpty(d2);
		if (e1 || e2) {
			// ("", "2020") returns 1, so the empty date goes after; ("", "") returns 0.
			return e1 == e2 ? 0 : (e1 ? 1 : -1);
		}
		// ("2019", "2021") compares 2021 with 2019 and returns a positive value, so "2021" comes
		// first.
		return Integer.compare(Integer.parseInt(d2), Integer.parseInt(d1));
	}

	private void refreshRemoteWithoutHlv(CloudAnalyseEntity analyseEntity) {
		// Only the "最新影像" tab is handled here.
		if (!analyseEntity.showAnalyseName.equals("最新影像")){
			return;
		}

		imagesLayout.setVisibility(View.VISIBLE);

		if (!CloudDbManager.getInstance(mContext).getCloudRemoteImageFromCloud(analyseEntity.cloudId,false,
				analyseEntity.analyseName,analyseEntity.imageList,mStrErr)){
			Log.e("haha", "refreshRemoteWithoutHlv: " + mStrErr);
			ToastUtil.showMsg(mContext,"未获取到遥感影像数据：" + mStrErr);
			analyseEntity.imageList.clear();
			imageAdapter.clearData();
			return;
		}

		// The adapter is updated and then set back on the list, since a multi-year view may have
		// put another adapter there.
		imageAdapter.updateData("最新影像",analyseEntity.imageList,analyseEntity.showAnalyseName);
		recyclerView_images.setAdapter(imageAdapter);
	}

	/**
	 * Shows one of the four table-and-picture tabs. It sets the sort arrow, the picture, the
	 * header weights and the data source line first, then the table for the given type, and last
	 * the footer with mBasicCloudService.mj.
	 */
	private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhq(CloudAnalyseEntity analyseEntity,int imageType) {
		imagesLayout.setVisibility(View.GONE);
		view_table_total.setVisibility(View.VISIBLE);

		// The arrow shows the sort direction stored on the entity, which persists between visits
		// to the tab.
		if (analyseEntity.mjSortType == SortType.Desc) {
			iv_table_top_right.setImageResource(R.mipmap.drop);
		} else {
			iv_table_top_right.setImageResource(R.mipmap.rise);
		}

		//截图
		refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(analyseEntity,imageType);

		//topLayout
		LinearLayout.LayoutParams layoutParamsTopLeft = (LinearLayout.LayoutParams) tv_table_top_left.getLayoutParams();
		layoutParamsTopLeft.weight = 1.0f;
		tv_table_top_left.setLayoutParams(layoutParamsTopLeft);

		// The data source line shows only when the query item has a non-empty source.
		String dataSource = "";
		
		if (analyseEntity.cloudQueryItem != null) {
			dataSource = analyseEntity.cloudQueryItem.getDatasource();
		}
		
		if (TextUtils.isEmpty(dataSource)) {
			tv_gddb_label_source.setVisibility(View.GONE);
		} else {
			tv_gddb_label_source.setVisibility(View.VISIBLE);
			tv_gddb_label_source.setText("数据来源：" + dataSource);
		}

		// "审批备案" uses the fixed header "备案情况"/"面积(亩)", shows the sort arrow and builds its table
		// with refreshSpbaTable.
		if (analyseEntity.showAnalyseName.equals("审批备案")) {
			//1、表格展示
			//审批备案
			view_table_total.setVisibility(View.VISIBLE);
			line_table_total.setVisibility(View.VISIBLE);

			lv_gddb_label.setVisibility(View.GONE);

			iv_table_top_right.setVisibility(View.VISIBLE);

			//名字固定
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
			layoutParams.weight = 1.0f;
			tv_table_mj_name.setLayoutParams(layoutParams);

			tv_table_top_left.setText("备案情况");
			tv_table_top_right.setText("面积(亩)");
			tv_table_top_left.setVisibility(View.VISIBLE);
			tv_table_top_mid.setVisibility(View.GONE);
			table_top_right.setVisibility(View.VISIBLE);

			table_top_divider_first.setVisibility(View.GONE);
			table_top_divider_second.setVisibility(View.VISIBLE);


			// On failure the rows are cleared, and refreshSpbaTable then builds its synthetic rows
			// from mj alone.
			if (!CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(analyseEntity.cloudQueryItem,analyseEntity.cloudId,spbaEntities,mStrErr)) {
				ToastUtil.showMsg(mContext,"从数据库中获取审批备案分析结果失败！" + "\n" + mStrErr);
				spbaEntities.clear();
			}

			refreshSpbaTable(spbaEntities);
		} else if (analyseEntity.showAnalyseName.equals("自然保护地")) {
			// "自然保护地" and "保护区(国情)" use the header and rows described by their query item.
			refreshCommonTypeView(analyseEntity);
		} else if (analyseEntity.showAnalyseName.equals("耕地等别")) {
			//1、表格展示
			//耕地等别
			view_table_total.setVisibility(View.VISIBLE);
			line_table_total.setVisibility(View.VISIBLE);

			iv_table_top_right.setVisibility(View.VISIBLE);

			//名字固定
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_table_mj_name.getLayoutParams();
			layoutParams.weight = 1.0f;
			tv_table_mj_name.setLayoutParams(layoutParams);

			tv_table_top_left.setText("耕地等别");
			tv_table_top_right.setText("面积(亩)");
			tv_table_top_left.setVisibility(View.VISIBLE);
			tv_table_top_mid.setVisibility(View.GONE);
			table_top_right.setVisibility(View.VISIBLE);

			table_top_divider_first.setVisibility(View.GONE);
			table_top_divider_second.setVisibility(View.VISIBLE);

			// On failure the grade rows are cleared, so only the "非耕地" remainder below can appear.
			if (!CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(analyseEntity.cloudQueryItem,analyseEntity.cloudId,landGrades,mStrErr)) {
				ToastUtil.showMsg(mContext,"从数据库中获取耕地等别分析结果失败！" + "\n" + mStrErr);
				landGrades.clear();
			}

			// Sums the graded values. When mj is larger and the difference does not display as
			// "0.0", a "非耕地" row holds the remainder: mj 10 with grades summing to 9.5 adds a row
			// of 0.5.
			double landGradeTotalMj = 0;

			for (LandGradeEntity gradeEntity : landGrades) {
				landGradeTotalMj += gradeEntity.value;
			}

			//如果有差额且不为0，新增非耕地
			if (mBasicCloudService.mj - landGradeTotalMj > 0 &&
					!Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj - landGradeTotalMj).equals("0.0")) {
				LandGradeEntity emptyLandCrade = new LandGradeEntity();
				emptyLandCrade.landGrade = "非耕地";
				emptyLandCrade.value = mBasicCloudService.mj - landGradeTotalMj;

				landGrades.add(emptyLandCrade);
			}

			refreshLandGradeTable(landGrades);

			// The label list is built after the table sort from its own filtered copy.
			refreshLandGradeLabel(landGrades);
		} else if (analyseEntity.showAnalyseName.equals("保护区(国情)")) {
			refreshCommonTypeView(analyseEntity);
		}

		// The footer shows mBasicCloudService.mj for all four types.
		tv_table_mj.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj));
	}

	//左图右系列的，影像展示与否需要重新bind数据
	private void refreshSpbaOrZrbhqOrLandGradeOrGqzrbhqImage(CloudAnalyseEntity analyseEntity,int imageType) {
		// Shows the picture for a table tab. With segment 2 the area is hidden. Otherwise images
		// are fetched when the entity has none, and the one whose imageType equals imageType is
		// shown from bytes or through Glide. Without a matching image, the placeholder text says
		// nothing was found.
		map_cloud_detail_pic_content.setVisibility(View.VISIBLE);

		if (selAnalyzeModelIndex == 2) {
			//空间分析时不显示图片
			map_cloud_detail_pic_content.setVisibility(View.GONE);
			return;
		}


		// The layer name comes from the image table of the query item and stays "" when any part
		// of that chain is missing.
		if (analyseEntity.imageList.size() == 0) {
			//如果没获取到截图，从网络端取
			String layerName = "";
			if (analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null &&
					analyseEntity.cloudQueryItem.getTableContentApp().getImageTable() != null && analyseEntity.cloudQueryItem.getTableContentApp().getImageTable().getName() != null) {
				layerName = analyseEntity.cloudQueryItem.getTableContentApp().getImageTable().getName();
			}

			// A failed fetch shows a toast; the empty-list placeholder below then takes over.
			if (!CloudDbManager.getInstance(mContext).getCloudImageFromCloud(analyseEntity.cloudId,layerName,analyseEntity.imageList,mStrErr)) {
				ToastUtil.showMsg(mContext,"获取" + analyseEntity.showAnalyseName + "结果截图失败：" + mStrErr);
			}
		}

		if (analyseEntity.imageList != null && analyseEntity.imageList.size() > 0) {
			photoview_layer.setVisibility(View.VISIBLE);
			view_yellow_icon.setVisibility(View.GONE);

			// Segment 2 has already returned, so only 0 and 1 reach this point.
			if (selAnalyzeModelIndex == 0 || selAnalyzeModelIndex == 1) {
				//图斑分析、周边分析显示
				ImageEntity imageResult = null;
				for (ImageEntity imageEntity : analyseEntity.imageList) {
					if (imageEntity.imageType == imageType) {
						imageResult = imageEntity;
						break;
					}
				}
				// An image with neither bytes nor a path leaves the previous picture in place.
				if (imageResult != null) {
					if (imageResult.layerPic != null && imageResult.layerPic.length > 0) {
						Bitmap bitmap = ImageUtil.decodeByteArray(imageResult.layerPic);
						photoview_layer.setImageBitmap(bitmap);
					} else if (!TextUtils.isEmpty(imageResult.imgPath)) {
						Glide.with(mContext).asBitmap().load(imageResult.imgPath).into(photoview_layer);
					}

				} else {
					photoview_layer.setVisibility(View.GONE);
					view_yellow_icon.setVisibility(View.VISIBLE);

					if (TextUtils.isEmpty(analyseEntity.showAnalyseName)) {
						cloud_detail_empty_text.setText("无");
					} else {
						// "自然保护地" uses the "不涉及" wording; every other name uses "无 … 信息".
						if (analyseEntity.showAnalyseName.equals("自然保护地")){
							cloud_detail_empty_text.setText("查询范围内不涉及" + analyseEntity.showAnalyseName);
						}else {
							cloud_detail_empty_text.setText("查询范围内无" + analyseEntity.showAnalyseName + "信息");
						}
					}
				}
			}
		} else {
			// No images at all: the placeholder shows with the same wording as the no-match case.
			photoview_layer.setVisibility(View.GONE);
			view_yellow_icon.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(analyseEntity.showAnalyseName)) {
				cloud_detail_empty_text.setText("无");
			} else {
				if (analyseEntity.showAnalyseName.equals("自然保护地")){
					cloud_detail_empty_text.setText("查询范围内不涉及" + analyseEntity.showAnalyseName);
				}else {
					cloud_detail_empty_text.setText("查询范围内无" + analyseEntity.showAnalyseName + "信息");
				}
			}
		}
	}

	/**
	 * Fills the approval table from list, adds synthetic rows, then sorts by approvalMj in the
	 * tab's direction.
	 */
	private void refreshSpbaTable(List<SpbaEntity> list) {
		table_top_right.setClickable(true);

		double have = 0.0;

		for (SpbaEntity spbaEntity : list) {
			have += spbaEntity.approvalMj;
		}

		// When the approved sum is not above 0, a zero "已备案" row is added.
		if (!(have > 0)) {
			SpbaEntity spbaEntity = new SpbaEntity();
			spbaEntity.licenseNumber = "已备案";
			spbaEntity.approvalMj = 0;

			list.add(spbaEntity);
		}

		//如果有差额且不为0，新增无备案信息
		if (mBasicCloudService.mj - have > 0 &&
				!Constant.DF_CLOUD_RESULT_DISPLAY.format(mBasicCloudService.mj - have).equals("0.0")) {
			// The unapproved remainder becomes a "无备案信息" row: mj 8 with 5 approved adds a row of
			// 3, unless the remainder displays as "0.0".
			SpbaEntity emptyZrbhq = new SpbaEntity();
			emptyZrbhq.licenseNumber = "无备案信息";
			emptyZrbhq.approvalMj = mBasicCloudService.mj - have;

			list.add(emptyZrbhq);
		}

		// Sorting runs after the synthetic rows are added, so they take their place by value.
		Collections.sort(list, new Comparator<SpbaEntity>() {
			@Override
			public int compare(SpbaEntity o1, SpbaEntity o2) {
				if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
					return (o1.approvalMj > o2.approvalMj) ? -1 : ((o1.approvalMj < o2.approvalMj) ? 1 : 0);
				} else {
					return (o1.approvalMj > o2.approvalMj) ? 1 : ((o1.approvalMj < o2.approvalMj) ? -1 : 0);
				}
			}
		});

		CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(list);
		lv_table_detail.setAdapter(adapter);
	}

	/**
	 * Sorts these rows by value in the tab's direction and shows them in the detail table.
	 */
	private void refreshZrbhqTable(List<ZrbhqEntity> zrbhqEntities) {
		table_top_right.setClickable(true);

		Collections.sort(zrbhqEntities, new Comparator<ZrbhqEntity>() {
			@Override
			public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {
				if (analyzeList.get(selAnalyzeTypeIndex).mjSortType == SortType.Desc) {
					return (o1.value > o2.value) ? -1 : ((o1.value < o2.value) ? 1 : 0);
				} else {
					return (o1.value > o2.value) ? 1 : ((o1.value < o2.value) ? -1 : 0);
				}
			}
		});

		CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(zrbhqEntities);
		lv_table_detail.setAdapter(adapter);
	}

    /**
     * Saves a tall PNG of the screen. The title and analysis strip come first, then either the
     * scrolled image list, a crop of the rendered map plus the table, or the picture area plus the
     * table. Views are drawn to bitmaps on the UI thread, while merging and saving run on a worker
     * thread that posts what=3 to mHandler.
     */
    @SuppressLint("ResourceAsColor")
    private void screenShotLong() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }

        mProgressDialog.setTitle("截图中...");

        mProgressDialog.show();


        // The screenshot folder is created on first use.
        File dir = new File(SurveyApp.SCREENSHOT_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the current time in milliseconds, so each capture writes a new file.
        final String path = SurveyApp.SCREENSHOT_PATH + File.separator
                + System.currentTimeMillis() + ".png";


        resultBitmap = ScreenShotUtil.getViewBitmap(titleView);
        secondAnalyzeView.invalidate();
        // The title and analysis strip are stacked first; each branch below appends beneath them.
        resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,  ScreenShotUtil.getViewBitmap(secondAnalyzeView),true);

        //没打开相册开关，没打开地图开关
        if (imagesLayout.getVisibility() == View.VISIBLE){
            imagesLayout.invalidate();
            // The image list is drawn from imagesLayout under the current header bitmap, using the
            // system background colour.
            final Bitmap bitmap = ScreenShotUtil.getScrollViewBitmapWithMarge(resultBitmap, imagesLayout,
                    mContext.getResources().getColor(R.color.system_bg));

            // Only the file write runs on the worker thread; the bitmap was already built above.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    resultBitmap = bitmap;
                    boolean succ = false;
                    if (resultBitmap != null) {
                        succ = ScreenShotUtil.saveBitmap(resultBitmap, path);
                        succ = succ && new File(path).exists();
                    }
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle data = new Bundle();
                    data.putBoolean("isSuccess", succ);
                    data.putString("path", path);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            });
            // The image-list case ends here; the two branches below cover the map and the picture
            // area.
            return;
        }
        //打开了地图开关
        else if ((map_cloud_detail_aggr_segcontrol.getVisibility()  == View.VISIBLE && selAggrAnalyzeModelIndex == 2)
            || (map_cloud_detail_prof_segcontrol.getVisibility() == View.VISIBLE && selAnalyzeModelIndex == 2)
        ) {
            // Map mode means a visible segment control at index 2; the map is captured from its
            // renderer instead of from the view tree.
            MainActivity mainActivity = (MainActivity) mContext;
            // The render callback hops to the UI thread to read view sizes and draw the table,
            // then to a worker thread to merge and save.
            mainActivity.getMapView().getMapRenderer().captureRendering(new RendererCaptureListener() {
                @Override
                public void onMapRendered(com.garralin.mobile.graphics.Bitmap bitmap) {
                    super.onMapRendered(bitmap);
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The crop band starts below the title and analysis strip and ends
                            // above the table and query button. A 1920 screen with a 60 status
                            // bar, a 600 table, a 120 button and a 200 title gives a 940-pixel
                            // band starting at y = 200.
                            int titleHeight = titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height;
                            int mapHeight = DensityUtil.getScreenHeight(mContext) -DensityUtil.getStatusBarHeight(mContext)
                                    - tableView.getLayoutParams().height
                                    - btn_query.getLayoutParams().height
                                    - titleHeight;
                            int mapWidth= DensityUtil.getScreenWidth(mContext);
                            // The rendered map is turned into an Android bitmap and cut to
                            // mapWidth by mapHeight at y = titleHeight.
                            Bitmap mapBitmap =Bitmap.createBitmap(com.garralin.mobile.utils.BitmapUtils.createAndroidBitmapFromBitmap(bitmap),0,titleHeight,mapWidth,mapHeight);

                            // The table is drawn on the UI thread before the hand-off, since
                            // Android views are accessed on that thread.
                            tableView.invalidate();
                            Bitmap tableViewBitmap = ScreenShotUtil.getViewBitmap(tableView);
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    // Merge order, top to bottom: header, map, table.
                                    resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,mapBitmap,true);

                                    resultBitmap  = BitmapUtils.mergeBitmap_TB(resultBitmap,tableViewBitmap,true);

                                    boolean succ = false;
                                    if (resultBitmap != null) {
                                        succ = ScreenShotUtil.saveBitmap(resultBitmap, path);
                                        succ = succ && new File(path).exists();
                                    }
                                    Message msg = new Message();
                                    msg.what = 3;
                                    Bundle data = new Bundle();
                                    data.putBoolean("isSuccess", succ);
                                    data.putString("path", path);
                                    msg.setData(data);
                                    mHandler.sendMessage(msg);
                                }
                            });

                        }
                    });
                }
            },false);

        }
        //没打开地图开关
        else {
            map_cloud_detail_pic_content.invalidate();
            // Without the map, the picture area takes its place between the header and the table.
            Bitmap picBitmap = ScreenShotUtil.getViewBitmap(map_cloud_detail_pic_content);
            tableView.invalidate();
            final Bitmap bitmap = ScreenShotUtil.getViewBitmap(tableView);
            // Both bitmaps were captured above on the UI thread; the worker only merges and saves
            // them.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    resultBitmap = BitmapUtils.mergeBitmap_TB(resultBitmap,picBitmap,true);
                    resultBitmap  = BitmapUtils.mergeBitmap_TB(resultBitmap,bitmap,true);
                    boolean succ = false;
                    if (resultBitmap != null) {
                        succ = ScreenShotUtil.saveBitmap(resultBitmap, path);
                        succ = succ && new File(path).exists();
                    }
                    Message msg = new Message();
                    msg.what = 3;
                    Bundle data = new Bundle();
                    data.putBoolean("isSuccess", succ);
                    data.putString("path", path);
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * 设置相框背景
     */
    private void setPhotoFrame() {
        // The frame background spans the screen width and the last frame height recorded by the
        // global layout listener.
        int w = DensityUtil.getScreenWidth(mContext);
        int h = mPrePhotoFrameHeight;


        // BitmapUtils.combinateFrame builds the frame from the two album drawables at that size.
        Bitmap bg = BitmapUtils.combinateFrame(mContext, w, h, R.drawable.bg_album_left_top, R.drawable.bg_album_left);

        photo_frame.setBackground(new BitmapDrawable(bg));
    }

    /**
     * Opens a full-screen popup listing the tab names in a three-column grid. A transparent strip
     * over the title and arrow, and a dimmed area below the grid, both close it. Picking a
     * different tab moves the selection and redraws it; any pick scrolls the tab strip and closes
     * the popup.
     */
    private void showPopupWindow(View anchorView) {
        GridView grid = new GridView(mContext);
        grid.setNumColumns(3);
        grid.setBackgroundColor(Color.parseColor("#ffffff"));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the current tab only scrolls and closes.
                if (position != selAnalyzeTypeIndex){
                    analyzeList.get(selAnalyzeTypeIndex).isSel =false;
                    analyzeList.get(position).isSel =true;
                    selAnalyzeTypeIndex = position;
                    selAnalyzeModelIndex = initAnalyzeModelIndex;

                    //RecyclerView
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                    refreshDetail(selAnalyzeTypeIndex);
                }
                hrv.scrollToPosition(position);
                popupWindow.dismiss();
            }
        });

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        LinearLayout mPopupLayout = new LinearLayout(mContext);
        mPopupLayout.setLayoutParams(lp);
        mPopupLayout.setOrientation(LinearLayout.VERTICAL);
        // The transparent strip is as tall as the title plus the arrow, so those stay visible
        // above the grid.
        View v = new View(mContext);
        ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                titleView.getHeight()+openView.getHeight());
        v.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        mPopupLayout.addView(v, vlp);
        ViewGroup.LayoutParams gllp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        mPopupLayout.addView(grid, gllp);
        ViewGroup.LayoutParams llp2 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        // The dimmed area fills the rest of the screen beneath the grid.
        View v2 = new View(mContext);
        v2.setBackgroundColor(Color.parseColor("#88000000"));
        v2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                popupWindow.dismiss();
            }
        });
        mPopupLayout.addView(v2, llp2);


        // A focusable MATCH_PARENT popup, shown at the top-left of the anchor, covers the screen,
        // so outside taps land on its own views.
        popupWindow = new PopupWindow(mPopupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setFocusable(true);
        cloudTypeOpenAdapter = new CloudTypeOpenAdapter(analyzeList);
        // Any way of closing resets mIsOpen and the arrow icon.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsOpen = false;
                //监听窗口关闭事件
                refreshOpenView();
            }
        });
        grid.setAdapter(cloudTypeOpenAdapter);


        //设置菜单位置
        popupWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, 0);


    }

    private void showSharePopupWindow(View anchorView) {
        // Share sheet with two options. Archive toggles the template choices and the confirm
        // button; gallery closes the sheet and starts ShareActivity with the query's requestId,
        // requestTime and bh.
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);

        final ImageView iv_share_archive = (ImageView) popView.findViewById(R.id.iv_share_archive);
        final View  ly_share_archive = popView.findViewById(R.id.ly_share_archive);

        final ImageView iv_share_gallery = (ImageView) popView.findViewById(R.id.iv_share_gallery);
        final View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        View ly_change_qualben = popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);

        RecyclerView recycler_view_share = (RecyclerView) popView.findViewById(R.id.recycler_view_share);
        //创建默认的线性LayoutManager
        recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        Button btn_confirm = (Button) popView.findViewById(R.id.btn_confirm);

        // The archive choices start hidden; each tap flips the selected state and shows or hides
        // them together.
        ly_share_archive.setSelected(false);
        // 切换归档分享选项的显示
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_share_archive.setSelected(!ly_share_archive.isSelected());
                int visibility = ly_share_archive.isSelected() ? View.VISIBLE : View.GONE;
                ly_change_qualben.setVisibility(visibility);
                ly_template.setVisibility(visibility);
                recycler_view_share.setVisibility(visibility);
                btn_confirm.setVisibility(visibility);
            }
        });

        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // ShareActivity receives 2 and 0 along with the query's requestId, requestTime and
                // bh.
                ShareActivity.start(mContext,2, mBasicCloudService.requestId, 0, mBasicCloudService.requestTime, mBasicCloudService.bh);
            }
        });

        // Tapping the sheet's background closes it.
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupShareWindow.setFocusable(true);

        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //设置菜单位置
        popupShareWindow.showAtLocation(anchorView, Gravity.START | Gravity.TOP, 0, 0);
    }

    private void zoomToBound(ArrayList<GeoPoint> geoBoundaryPts) {
        // Fits the bounds of the points into the screen band between the title strip and the table
        // and button. The bounds first grow by a tenth of their size on each side, so 1000 map
        // units wide becomes 1200.
        MapBounds mBoundMapPos = MapUtil.getMapBounds(mProj, geoBoundaryPts);
        MapPos mEquipBoundPos = new MapPos(mBoundMapPos.getMin().getX(), mBoundMapPos.getMin().getY());
        MapPos mEquipBoundPos2 = new MapPos(mBoundMapPos.getMax().getX(), mBoundMapPos.getMax().getY());
        double expandw = (mBoundMapPos.getMax().getX() - mBoundMapPos.getMin().getX()) / 10;
        double expandh = (mBoundMapPos.getMax().getY() - mBoundMapPos.getMin().getY()) / 10;
        mEquipBoundPos = new MapPos(mEquipBoundPos.getX()-expandw, mEquipBoundPos.getY()-expandh);
        mEquipBoundPos2 = new MapPos(mEquipBoundPos2.getX()+expandw, mEquipBoundPos2.getY()+expandh);

        MapBounds mBoundMapPosDelExtent = new MapBounds(mEquipBoundPos, mEquipBoundPos2);
        // The top of the band is the title height plus the analysis strip height, taken from
        // layout params.
        ScreenPos mEquipBoundPos3 = new ScreenPos(0, titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height);
        ScreenPos mEquipBoundPos4 = new ScreenPos( DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) -DensityUtil.getStatusBarHeight(mContext)
                        - tableView.getLayoutParams().height
                        - btn_query.getLayoutParams().height);
        // The map moves so the enlarged bounds fill that screen band rather than the whole screen.
        ScreenBounds mEquipScreenBoundPos = new ScreenBounds(mEquipBoundPos3, mEquipBoundPos4);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mBoundMapPosDelExtent, mEquipScreenBoundPos, false, 0);


    }

    /**
     * Sets the zoom, measures the geographic span visible in the map band, builds a box of that
     * span centred on the point and fits it with zoomToBound. Its 10% margin makes the final view
     * a little wider than the zoom alone would give.
     */
    private void zoomToCenter(GeoPoint centerPoint,float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom,0);
        ScreenPos mEquipBoundPos3 = new ScreenPos(0, titleView.getLayoutParams().height + secondAnalyzeView.getLayoutParams().height);
        ScreenPos mEquipBoundPos4 = new ScreenPos( DensityUtil.getScreenWidth(mContext),
                DensityUtil.getScreenHeight(mContext) -DensityUtil.getStatusBarHeight(mContext)
                        - tableView.getLayoutParams().height
                        - btn_query.getLayoutParams().height);

        // The band's screen corners are turned into map positions and then into microdegree
        // GeoPoints.
        MapPos leftUp = ((MainActivity) mContext).getMapView().screenToMap(mEquipBoundPos3);
        MapPos rightDown = ((MainActivity) mContext).getMapView().screenToMap(mEquipBoundPos4);

        GeoPoint leftUpGeoPos=PubDef.getGeoPointFromPosOnMap(mProj, leftUp);
        GeoPoint rightDownGeoPos=PubDef.getGeoPointFromPosOnMap(mProj, rightDown);
        // Half the span goes on each side: a visible span of 20000 microdegrees in latitude puts
        // the corners 10000 above and below the centre, with integer division.
        GeoPoint leftUpPos = new GeoPoint(centerPoint.getLatitudeE6()+Math.abs(rightDownGeoPos.getLatitudeE6()-leftUpGeoPos.getLatitudeE6())/2,
                centerPoint.getLongitudeE6()-Math.abs(rightDownGeoPos.getLongitudeE6()-leftUpGeoPos.getLongitudeE6())/2);
        GeoPoint rightDownPos = new GeoPoint(centerPoint.getLatitudeE6()-Math.abs(rightDownGeoPos.getLatitudeE6()-leftUpGeoPos.getLatitudeE6())/2,
                centerPoint.getLongitudeE6()+Math.abs(rightDownGeoPos.getLongitudeE6()-leftUpGeoPos.getLongitudeE6())/2);

        ArrayList<GeoPoint> geoBoundaryPts=new ArrayList<>();
        geoBoundaryPts.add(leftUpPos);
        geoBoundaryPts.add(rightDownPos);

        // Two opposite corners are enough for zoomToBound to derive the bounds.
        zoomToBound(geoBoundaryPts);
    }

    @Override
    protected void addLayout() {
        // On first show, or after destroyLayout, the UI is built and added to the container; a
        // layout that is already added is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudVipDetailLayout)) {
            if (cloudVipDetailLayout == null) {
                initUI();
            }

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            mUiContainer.addView(cloudVipDetailLayout, lp);

        } else {
            cloudVipDetailLayout.setVisibility(View.VISIBLE);

        }

        // Calls showMap with all ten flags false whenever this screen appears.
        MainActivity activity = (MainActivity) (mContext);
        activity.showMap(false, false, false, false, false, false
                , false, false, false, false);
    }

    @Override
    public void backBtnClick() {
        // Destroys this screen before the base back handling, so its layers are off the map first.
        destroyLayout();
        ((MainActivity)(mContext)).showMap();
        ((MainActivity)(mContext)).hideMap();

        super.backBtnClick();
        // With no managers left, the map is shown and given state 6. Otherwise the manager now
        // last in the list refreshes its map layers, and the detail screen types also get showMap
        // with all flags false.
        if(mUiMgr.getUIMgrList().size()==0)
        {
            ((MainActivity)(mContext)).showMap();
            ((MainActivity)(mContext)).getMapMgr().setStateShow(6);
        }
        else {
            if(mUiMgr.getUIMgrList().size()!=0)
            {
                List<BaseUIMgr> list =  mUiMgr.getUIMgrList();
                BaseUIMgr curUiMgr = list.get(list.size() - 1);
                if(curUiMgr instanceof SnapDetailMgr||curUiMgr instanceof CloudVipDetailNewMgr||curUiMgr instanceof DailyTaskPrjTbDetailMgr) {
                    ((MainActivity) (mContext)).showMap(false,false,false,false,false,false,false,false,false,false);
                }
                if( curUiMgr instanceof SnapDetailMgr)
                {
                    mUiMgr.getSnapDetailMgr().refreshLayerDatas(false);
                }
                else if(curUiMgr instanceof DailyTaskPrjTbDetailMgr)
                {
                    mUiMgr.getDailyTaskPrjTbDetailMgr().refreshLayerDatas(false);
                }
                else if(curUiMgr instanceof ConfigTaskTubanDetailMgr)
                {
                    mUiMgr.getConfigTaskTubanDetailMgr().refreshLayerDatas(false);
                }
            }
        }
    }

    @Override
    public void destroyLayout() {
        // Only a built layout has UI state to reset; the layers below are checked separately.
        if (cloudVipDetailLayout != null) {
            mUiContainer.removeView(cloudVipDetailLayout);
            cloudVipDetailLayout = null;
            // Reset so the next build redraws the photo frame background.
            mPrePhotoFrameHeight = 0;
            analyzeList.clear();
            analyzeRecyclerAdapter = null;
            imageAdapter = null;
            multiLandAdapter = null;
            mNeedAdvJbntbh = true;
            mIsOpen = false;
            if (analyzeList != null) {
                analyzeList.clear();
            }
            if (imageList != null) {
                imageList.clear();
            }
            if (multiLandTypeDataList != null) {
                multiLandTypeDataList.clear();
            }
            if (multiPlanFarmDataList != null) {
                multiPlanFarmDataList.clear();
            }
        }
        // Layers are removed from the map and nulled with their sources, so the next initLayer
        // creates new ones.
        if(m_layerPolygon!=null)
        {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPolygon);
            m_layerPolygon = null;
            m_vdsPolygon = null;
        }
        if(m_layerPoint!=null)
        {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPoint);
            m_layerPoint = null;
            m_vdsPoint = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Hides the screen and takes its layers off the map while keeping them. It also saves the
        // camera so showLayoutFromStack can restore both.
        if (cloudVipDetailLayout != null) {
            cloudVipDetailLayout.setVisibility(View.GONE);
        }
        if(m_layerPoint!=null)
        {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPoint);
        }
        if(m_layerPolygon!=null)
        {
            ((MainActivity) (mContext)).getMapView().getLayers().remove(m_layerPolygon);
        }
        mCenterPos = ((MainActivity) (mContext)).getMapView().getFocusPos();
        mZoomLevel = ((MainActivity) (mContext)).getMapView().getZoom();
    }

    @Override
    protected boolean isVisible() {
        if (cloudVipDetailLayout != null && cloudVipDetailLayout.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Loads a query for display. It fills the header by mCloudMod, draws the overlay, then
     * collects the analysis entities of the VIP sub-queries, groups them into tabs, selects the
     * first and shows it. With no tabs it toasts "无内容" and goes back.
     */
    public void setData(CloudService cloudService, CloudMod cloudMod, String galleryName) {
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;

        // "高级查询" anywhere in the tag shortens the type label to that text; a null tag gives an
        // empty label.
        String tag = mBasicCloudService != null ? mBasicCloudService.tag : null;
        tv_cloud_type.setText(tag != null && tag.contains("高级查询")?"高级查询":StringUtil.getString(tag,""));
        if(mBasicCloudService!=null){
            if(mCloudMod == CloudMod.Normal){
                tv_cloud_type.setVisibility(View.VISIBLE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else if (StringUtil.isNumeric(mBasicCloudService.bh)
                        && Integer.valueOf(mBasicCloudService.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2) {
                    // Same bh rule as the archive name: a numeric bh below getLastCloudBh + 2
                    // shows as "NO." + bh, and any other bh shows bare with the type label hidden.
                    tv_cloud_num.setText("NO."+mBasicCloudService.bh);
                } else {
                    tv_cloud_type.setVisibility(View.GONE);
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }else if(mCloudMod == CloudMod.Wy){
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setVisibility(View.VISIBLE);
                tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            }else if(mCloudMod == CloudMod.Gallery){
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);
                tv_cloud_num.setText(TextUtils.isEmpty(mBasicCloudService.bh) ? StringUtil.getString(mGalleryName, "") : mBasicCloudService.bh);
            }
            showOverlay();
        }

        // The sub-query list is emptied or created, so each call starts from scratch.
        if (mBasicCloudService.vipCloudServiceList == null) {
            mBasicCloudService.vipCloudServiceList = new ArrayList<>();
        } else {
            mBasicCloudService.vipCloudServiceList.clear();
        }

        // All tab candidates are rebuilt from scratch on every call.
        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();
        boolean b;
        // A query not requested from this app gets one synthetic sub-query that keeps only the
        // exchanged analysis types whose query item has the query's tag. Otherwise the sub-queries
        // are read from the database.
        if(!mBasicCloudService.isRequestFromApp(mContext)) {
            BaseCloudService cs = new BaseCloudService();
            cs.id = mBasicCloudService.id;
            cs.parentId = mBasicCloudService.id;
            cs.state = mBasicCloudService.state;
            StringBuilder localeType = new StringBuilder();
            String[] analyzeTypeArr;
            String allAnalyzeType = mBasicCloudService.analyzeType_exchange;
            if (allAnalyzeType != null) {
                // Types are separated by "、": "A、B" where only A's query item matches the tag
                // leaves "A".
                analyzeTypeArr = allAnalyzeType.split("、");
                if (analyzeTypeArr.length > 0) {
                    for (int i = 0; i < analyzeTypeArr.length; i++) {
                        String analyzeType = analyzeTypeArr[i];
                        CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(analyzeType, mApp.getCloudNodeList());
                        if (item != null && item.getTag().equals(mBasicCloudService.tag)) {
                            if (localeType.length() > 0) localeType.append("、");
                            localeType.append(analyzeType);
                        }
                    }
                }
            }
            cs.analyzeType_exchange = localeType.toString();
            // The display types are derived from the filtered exchange string, so both stay
            // consistent.
            cs.analyzeType_choose = CloudDbManager.getInstance(mContext).getDisplayAnalyzeTypeFromExchange(cs.analyzeType_exchange);
            cs.resultTime = mBasicCloudService.resultTime;
            cs.requestTime = mBasicCloudService.requestTime;
            mBasicCloudService.vipCloudServiceList.add(cs);
            b = true;
        }else {
            b = CloudDbManager.getInstance(mContext).getVipCloudQuerysFromDb(mBasicCloudService.id, mBasicCloudService.vipCloudServiceList, mStrErr);
        }
        // A failure is only logged; the lists stay empty and the method ends with "无内容".
        if (!b) {
            Log.e("haha", "getVipCloudQuerysFromDb error: " + mStrErr);
        } else {
            if (mBasicCloudService.vipCloudServiceList != null && mBasicCloudService.vipCloudServiceList.size() > 0) {
                for (int i = 0; i < mBasicCloudService.vipCloudServiceList.size(); i++) {
                    BaseCloudService cs = mBasicCloudService.vipCloudServiceList.get(i);
	            // Each sub-query's entities are loaded separately; a failed load skips only that
	            // sub-query.
	            b= CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(cs.id, cs.state,
                            cs.analyzeType_choose, cs.analyseEntityList, mApp.getCloudNodeList(), mStrErr);
                    if (!b) {
                        Log.e("haha", "setData: " + mStrErr);
                        continue;
                    }
                    if (cs.analyseEntityList != null && cs.analyseEntityList.size() > 0) {
                        int size = cs.analyseEntityList.size();
                        for (int j = 0; j < size; j++) {
                            CloudAnalyseEntity cae = cs.analyseEntityList.get(j);
                            // Mode 2 entries, except "最新影像", become profession tabs when their
                            // state is 1 or 2.
                            if (cae.mode == 2) {    //专项分析
                                if (cae.showAnalyseName.equals("最新影像")) {        //去掉最新影像
                                    continue;
                                }
                                if (cae.state == 1 || cae.state == 2) {     //只显示状态为1或2的分析
                                    professionAnalyzeEntityList.add(cae);
                                }
                            } else if (cae.mode == 3) {     //多年分析
                                if (cae.state == 1 || cae.state == 2) {     //只显示状态为1或2的分析
                                    //先找有没有相同的，有相同的就替换
                                    CloudAnalyseEntity same = null;
                                    // A mode 3 entry replaces any earlier one with the same
                                    // analyseName, so each multi-year analysis appears once, as
                                    // the last one read.
                                    for (CloudAnalyseEntity analyseEntity : multiTemporalAnalyzeEntityList) {
                                        if (analyseEntity.analyseName != null && cae.analyseName != null && analyseEntity.analyseName.equals(cae.analyseName)) {
                                            same = analyseEntity;
                                        }
                                    }
                                    if (same != null) {
                                        multiTemporalAnalyzeEntityList.remove(same);
                                    }
                                    multiTemporalAnalyzeEntityList.add(cae);
                                }
                            } else if (cae.mode == 4) {     //综合分析
                                if (cae.state == 1 || cae.state == 2) {     //只显示状态为1或2的分析
                                    // Mode 4 entries whose name contains "违法用地分析" never become
                                    // tabs; the others do only while mNeedAdvJbntbh is true.
                                    if (!cae.analyseName.contains("违法用地分析") && mNeedAdvJbntbh) {
                                        aggregateAnalyzeEntityList.add(cae);
                                    }
                                }
                            }
                        }
                        if (multiTemporalAnalyzeEntityList != null) {        //剔除状态为3的多年分析
                            // Walking backwards keeps the remaining indexes valid while entries
                            // are removed.
                            for (int j = multiTemporalAnalyzeEntityList.size() - 1; j >= 0; j--) {
                                if (multiTemporalAnalyzeEntityList.get(j).state == 3) {
                                    multiTemporalAnalyzeEntityList.remove(j);
                                }
                            }
                        }
                    }
                }
            }
        }

        //整理多年数据
        multiTemporalRemoteAnalyseList.clear();
        // Multi-year entities are split into four lists by display name; other names do not become
        // tabs.
        multiTemporalLandAnalyseList.clear();
        multiTemporalFarmAnalyseList.clear();
        multiTemporalPlanAnalyseList.clear();
        for (CloudAnalyseEntity cae : multiTemporalAnalyzeEntityList) {
            if (cae.showAnalyseName.equals("多年影像")) {
                multiTemporalRemoteAnalyseList.add(cae);
            } else if (cae.showAnalyseName.equals("多年现状")) {
                multiTemporalLandAnalyseList.add(cae);
            } else if (cae.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(cae);
            } else if (cae.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(cae);
            }
        }

        // Tab order: the first entry of each multi-year list (image, land, farmland, planning),
        // then profession tabs, then aggregate tabs.
        analyzeList.clear();
        if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }
        if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if (multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if (multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }
        analyzeList.addAll(professionAnalyzeEntityList);
        analyzeList.addAll(aggregateAnalyzeEntityList);

        // The first tab is selected and every other flag is cleared, so only one entry is
        // selected.
        selAnalyzeTypeIndex = 0;
        //设置默认选中
        for (int i = 0; i < analyzeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                analyzeList.get(i).isSel = true;
            } else {
                analyzeList.get(i).isSel = false;
            }
        }

        // refreshDetail needs at least one tab; with none, the screen closes.
        if (analyzeList.size() > 0) {
            refreshDetail(selAnalyzeTypeIndex);
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }
    }

    /**
     * Loads a query, possibly from a chat share, for display. The header and overlay match the
     * other overload, but entities come from the query itself and are kept only if their query
     * item has the query's tag. Tabs are then sorted by the order of their query items, and the
     * share button is set from canAccept and canCancel.
     */
    public void setData(CloudServiceRoot cloudServiceRoot,
                        CloudService cloudService,
                        CloudMod cloudMod,
                        String galleryName,
                        boolean canAccept,
                        boolean canCancel,
                        String shareId,
                        String chatMsgId) {
        mCloudServiceRoot = cloudServiceRoot;
        mBasicCloudService = cloudService;
        mCloudMod = cloudMod;
        mGalleryName = galleryName;
        mCanAccept = canAccept;
        mCanCancel = canCancel;
        mShareId = shareId;
        mChatMsgId = chatMsgId;
        if (mBasicCloudService != null) {
            if (mCloudMod == CloudMod.Normal){
                tv_cloud_type.setText(mBasicCloudService.tag != null && mBasicCloudService.tag.contains("高级查询") ? "高级查询" : StringUtil.getString(mBasicCloudService.tag, ""));
                tv_cloud_type.setVisibility(View.VISIBLE);
                tv_cloud_num.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText("");
                } else {
                    // Same bh rule as the other overload, written as its negation: a non-numeric
                    // bh, or one at least getLastCloudBh + 2, shows bare and hides the type label.
                    if (!StringUtil.isNumeric(mBasicCloudService.bh) ||
                            Integer.valueOf(mBasicCloudService.bh) >= (CloudDbManager.getInstance(mContext.getApplicationContext()).getLastCloudBh(mStrErr) + 2)) {
                        tv_cloud_num.setText(mBasicCloudService.bh);
                        tv_cloud_type.setVisibility(View.GONE);
                    } else {
                        tv_cloud_num.setText("NO." + mBasicCloudService.bh);
                    }
                }
            } else if (mCloudMod == CloudMod.Wy) {
                tv_cloud_num.setVisibility(View.GONE);
                tv_cloud_type.setVisibility(View.VISIBLE);
                tv_cloud_type.setText("编号：" + mBasicCloudService.bh);
            } else if (mCloudMod == CloudMod.Gallery) {
                tv_cloud_type.setVisibility(View.GONE);
                tv_cloud_num.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(mBasicCloudService.bh)) {
                    tv_cloud_num.setText(StringUtil.getString(mGalleryName,""));
                } else {
                    tv_cloud_num.setText(mBasicCloudService.bh);
                }
            }
            showOverlay();
        }

        professionAnalyzeEntityList.clear();
        multiTemporalAnalyzeEntityList.clear();
        aggregateAnalyzeEntityList.clear();

        if (mBasicCloudService != null) {
            // Entities are loaded only when the query's tag has items in the app's node list.
            CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(mBasicCloudService.tag, mApp.getCloudNodeList());
            if (cloudTag != null && CollectionUtil.isNotEmpty(cloudTag.getItems())) {
                boolean isSuccess = CloudDbManager.getInstance(mContext).getCloudAnalyzeStateFromDb(mBasicCloudService.id, mBasicCloudService.state, mBasicCloudService.analyzeType_choose, mBasicCloudService.analyseEntityList, mApp.getCloudNodeList(), mStrErr);
                if (!isSuccess) {
                    Log.e("haha", "setData: " + mStrErr);
                } else {
                    if (CollectionUtil.isNotEmpty(mBasicCloudService.analyseEntityList)) {
                        for (CloudAnalyseEntity analyseEntity : mBasicCloudService.analyseEntityList) {
                            // Each entity's query item is found by its analyseName; entities
                            // without one are skipped.
                            CloudQueryItem currentQueryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(analyseEntity.analyseName, mApp.getCloudNodeList());
                            if (currentQueryItem != null) {
                                if (cloudTag.getTag().equals(currentQueryItem.getTag())) {
                                    CloudAnalyseEntity toRemoveEntity = null;
                                    // Unlike the other overload, mode 2 entries are kept whatever
                                    // their state.
                                    if (analyseEntity.mode == 2) {//2: 跳过“最新影像”
                                        if (analyseEntity.showAnalyseName.equals("最新影像")) {
                                            continue;
                                        } else {
                                            professionAnalyzeEntityList.add(analyseEntity);
                                        }
                                    } else if (analyseEntity.mode == 3) {
                                        if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                            for (CloudAnalyseEntity entity : multiTemporalAnalyzeEntityList) {
                                                if (entity.analyseName != null && analyseEntity.analyseName != null && entity.analyseName.equals(analyseEntity.analyseName)){
                                                    toRemoveEntity = entity;
                                                }
                                            }
                                            if (toRemoveEntity != null){
                                                multiTemporalAnalyzeEntityList.remove(toRemoveEntity);
                                            }
                                            multiTemporalAnalyzeEntityList.add(analyseEntity);
                                        } else{
                                            continue;
                                        }
                                    } else if (analyseEntity.mode == 4) {
                                        if (analyseEntity.state == 1 || analyseEntity.state == 2) {
                                            // Mode 4 entries with "违法用地分析" in the name are
                                            // skipped, and the rest are added only while
                                            // mNeedAdvJbntbh is true.
                                            if (analyseEntity.analyseName.contains("违法用地分析")) {
                                                continue;
                                            }
                                            if (mNeedAdvJbntbh) {
                                                aggregateAnalyzeEntityList.add(analyseEntity);
                                            }
                                        } else {
                                            continue;
                                        }
                                    }
                                }
                            }
                        }

                        // Reverse walk, so removals do not shift entries still to be checked.
                        if (multiTemporalAnalyzeEntityList != null) {
                            for (int i = multiTemporalAnalyzeEntityList.size() - 1; i >= 0; i--) {
                                CloudAnalyseEntity entity = multiTemporalAnalyzeEntityList.get(i);
                                if (entity.state == 3) {
                                    multiTemporalAnalyzeEntityList.remove(i);
                                }
                            }
                        }
                    }
                }
            }
        }
        Collections.sort(multiTemporalAnalyzeEntityList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity entity1, CloudAnalyseEntity entity2) {
                // Sorts by the query item's order, using 99 when there is no item: order 3 against
                // a missing item gives 3 - 99 = -96, so the entry with an item comes first.
                return (entity1.cloudQueryItem!=null?entity1.cloudQueryItem.getOrder():99)-
                        (entity2.cloudQueryItem!=null?entity2.cloudQueryItem.getOrder():99);
            }
        });
        multiTemporalRemoteAnalyseList.clear();
        multiTemporalLandAnalyseList.clear();
        multiTemporalFarmAnalyseList.clear();
        multiTemporalPlanAnalyseList.clear();
        // The sorted multi-year entities are split by display name as in the other overload, so
        // each per-type list is in item order.
        for (CloudAnalyseEntity cloudAnalyseEntty : multiTemporalAnalyzeEntityList) {
            if (cloudAnalyseEntty.showAnalyseName.equals("多年影像")) {
                multiTemporalRemoteAnalyseList.add(cloudAnalyseEntty);
            } else if (cloudAnalyseEntty.showAnalyseName.equals("多年现状")) {
                multiTemporalLandAnalyseList.add(cloudAnalyseEntty);
            } else if (cloudAnalyseEntty.showAnalyseName.equals("多年基本农田")) {
                multiTemporalFarmAnalyseList.add(cloudAnalyseEntty);
            } else if (cloudAnalyseEntty.showAnalyseName.equals("多年土地规划")) {
                multiTemporalPlanAnalyseList.add(cloudAnalyseEntty);
            }
        }

        // The tabs start in the same order as in the other overload before the sort below.
        analyzeList.clear();
        if (multiTemporalRemoteAnalyseList != null && multiTemporalRemoteAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalRemoteAnalyseList.get(0));
        }
        if (multiTemporalLandAnalyseList != null && multiTemporalLandAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalLandAnalyseList.get(0));
        }
        if (multiTemporalFarmAnalyseList != null && multiTemporalFarmAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalFarmAnalyseList.get(0));
        }
        if (multiTemporalPlanAnalyseList != null && multiTemporalPlanAnalyseList.size() > 0) {
            analyzeList.add(multiTemporalPlanAnalyseList.get(0));
        }
        analyzeList.addAll(professionAnalyzeEntityList);
        analyzeList.addAll(aggregateAnalyzeEntityList);

        // The tabs are re-sorted by the same key, so the multi-year-first order above holds only
        // for equal orders; Collections.sort is stable, so ties keep their insertion order.
        Collections.sort(analyzeList, new Comparator<CloudAnalyseEntity>() {
            @Override
            public int compare(CloudAnalyseEntity entity1, CloudAnalyseEntity entity2) {
                return (entity1.cloudQueryItem!=null?entity1.cloudQueryItem.getOrder():99)
                        -(entity2.cloudQueryItem!=null?entity2.cloudQueryItem.getOrder():99);
            }
        });

        // Select the first tab after sorting and clear the flag on every other one.
        selAnalyzeTypeIndex = 0;
        for (int i = 0; i < analyzeList.size(); i++) {
            if (i == selAnalyzeTypeIndex) {
                analyzeList.get(i).isSel = true;
            } else {
                analyzeList.get(i).isSel = false;
            }
        }

        if (analyzeList.size() > 0) {
            refreshDetail(selAnalyzeTypeIndex);
        } else {
            ToastUtil.showMsg(mContext, "无内容");
            backBtnClick();
        }

        // Without accept or cancel rights, the share icon shows only when no share id and no chat
        // message id were given. With either right, the icon hides and the button is labelled
        // accept or cancel.
        if (!mCanCancel && !mCanAccept) {
            if (TextUtils.isEmpty(mShareId) && TextUtils.isEmpty(mChatMsgId)) {
                shareView.setVisibility(View.VISIBLE);
            } else {
                shareView.setVisibility(View.INVISIBLE);
            }
            btn_share_oper.setVisibility(View.GONE);
        } else {
            shareView.setVisibility(View.INVISIBLE);
            btn_share_oper.setVisibility(View.VISIBLE);
            if (mCanAccept) {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_accept_oper));
            } else {
                btn_share_oper.setText(mContext.getResources().getText(R.string.share_cloud_cancel_oper));
            }
        }
    }

    /**
     * 设置协查任务的现场位置、照片路径
     */
    public void setXcLocAndImg(String imgLocation, String imgLocalPath) {
        // Stored and logged under the "iquery" tag.
        this.img_localpath_xc = imgLocalPath;
        this.img_Location_xc = imgLocation;
        Log.d("iquery", "setXcLocAndImg: xclocation: " + imgLocation + ", imgLocalPath: " + imgLocalPath);
    }

    /**
     * 设置现场的dataid和unique
     */
    public void setXcUnique(String dataId, String unique) {
        // Stored and logged under the "iquery" tag, like the location and photo path.
        this.dataid_xc = dataId;
        this.unique_xc = unique;
        Log.d("iquery", "setXcUnique: dataid: " + dataId + ", unique: " + unique);
    }

    @Override
    public void showLayout() {
        // The base class runs first, then the layout is built or shown.
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Builds the UI first if it was destroyed while on the stack.
        addLayout();

        // Layers removed by hiddenLayout are added back; after destroyLayout they are null and
        // skipped.
        if (m_layerPoint != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPoint);
        }

        if (m_layerPolygon != null) {
            ((MainActivity) mContext).getMapView().getLayers().add(m_layerPolygon);
        }

        // Restores the camera that hiddenLayout saved.
        if (mCenterPos != null) {
            ((MainActivity) mContext).getMapView().setFocusPos(mCenterPos, 0);
            ((MainActivity) mContext).getMapView().setZoom(mZoomLevel, 0);
        }
    }

    public void showOverlay() {
        // Drawing comes first, then the camera moves to the shape; both need the data sources
        // created by initLayer.
        addCloudOverlay();
        focusAndZoomToCloud();
    }
}
