/*
 * Keeps process-wide state for the app: the user's file and database paths, login and session
 * flags, the current task area, and the latest location fixes from several sources. setUserID must
 * run before initDbManager, because it builds every per-user path (USER_DB_PATH included) from the
 * user id, and the database managers open those paths. Location fixes come in through the AMap
 * listener, notifyBeidouLocation and notifyCmRTKLocation; they are kept in static fields and
 * passed on to LocationService objects. Instant messages from the NIM SDK are written to
 * ChatDbManager, broadcast to chat screens, counted into the launcher badge and turned into
 * notifications. Activity lifecycle counting notices when the app comes back from the background
 * and compares the saved session with the live one.
 */
package com.garralin.cloudquery_leader.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SplashActivity;
import com.garralin.cloudquery_leader.app.bean.ShootConfig;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.PhotoConfig;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.help.HelpDbManager;
import com.garralin.cloudquery_leader.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_leader.help.bean.HelpQuestion;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.location.GwLocation;
import com.garralin.cloudquery_leader.location.LocationService;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.location.precise.CmLocation;
import com.garralin.cloudquery_leader.patrol.db.TrackDbManager;
import com.garralin.cloudquery_leader.regist.activity.RegionSelectActivity;
import com.garralin.cloudquery_leader.regist.activity.RegistActivity;
import com.garralin.cloudquery_leader.task2taskorcloud.Task2TaskUtil;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GlideRequestOptionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.TransformUtil;
import com.garralin.cloudquery_leader.util.lanlanix.LanlaNixUtil;
import com.garralin.cloudquery_leader.video.online.team.VideoService;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.OnlineToOffDialog;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.Chat.ChatBasic;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.mobile.AssetCopy;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;

import io.reactivex.functions.Consumer;
import androidx.multidex.MultiDex;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * There is one instance per process. The static path and location fields can be read without it;
 * the instance fields are reached through this Application object.
 */
public class SurveyApp extends Application {

    public final static String ACTIVITY_REQUEST_CODE = "request_code";
    public final static String ACTIVITY_RESULT_CODE = "result_code";
    public final static String ACTIVITY_FOR_RESULT_ACTIION = "com.leader.activity_for_result";

    public static Context mContext;

    public static boolean haveFakeLoc = false;
    public static boolean openNewJYM = false;

    /**
     * Selects the location source. It starts at AMAP, and being static lets any class read or
     * change it without a reference to the application.
     */
    public static LocationWay nowLocationWay = LocationWay.AMAP;

    /**
     * The region files and TEMP_PATH sit directly under PubDef.APP_PATH and are fixed when the
     * class loads, unlike the per-user paths that follow.
     */
    public static String REGION_DB_PATH = PubDef.APP_PATH + File.separator + "region.db"; // 行政区划表
    public static String REGION_INFO_PATH = PubDef.APP_PATH + File.separator + "region.cr"; // 行政区划
    /**
     * This and every path field from here to OFFLINE_MBTILES_PATH stays null until setUserID gets
     * a non-empty id; each is then rebuilt under APP_PATH/<userID>. An empty id leaves the
     * previous values as they were.
     */
    public static String USER_PATH = null;
    public static String WYJZ_PATH = null;
    public static String CLOUD_PATH = null;
    public static String CLOUD_TEMP_PATH = null;
    public static String CLOUD_THUMB_PATH = null;
    public static String SHARE_PATH = null;
    public static String HELP_PATH = null;
    public static String SCREENSHOT_PATH = null;
    public static String SAVE_PIC_PATH = null;
    public static String SAVE_MEDIAS_PATH = null;
    public static String CONFIG_TASK_PATH = null;
    public static String TEMP_PATH = PubDef.APP_PATH + File.separator + "temp";

    public static String USER_DB_PATH = null;
    public static String GALLERY_DB_PATH = null;
    public static String GALLERY_LOG_DB_PATH = null;
    public static String DAILYTASK_DB_PATH = null;
    public static String WYJZ_DB_DIR_PATH = null;
    public static String CHAT_DB_PATH = null;
    public static String IMPORT_DB_PATH = null;
    public static String EXPORT_DB_PATH = null;
    public static String CLOUD_DB_DIR_PATH = null;
    public static String CLOUD_DB_PATH = null;
    public static String LEGEND_DB_PATH = null;
    public static String HELP_DB_PATH = null;
    public static String MISSION_DB_PATH = null;
    public static String UPTMP_DB_PATH = null;

    public static String GALLERY_DIR_PATH = null;
    public static String GALLERY_DB_DIR_PATH = null;
    public static String DAILYTASK_DIR_PATH = null;
    public static String DAILYTASK_DB_DIR_PATH = null;
    /**
     * setUserID fills this with a file path ending in video.db inside DAILYTASK_DB_DIR_PATH, not a
     * directory.
     */
    public static String VIDEO_DB_DIR_PATH = null;
    public static String POI_DB_PATH = null; // poi, 兴趣点
    public static String CHAT_DB_DIR_PATH=null;
    public static String INTEREST_DB_PATH = null; // 兴趣点
    public static String _3DTITLE_PATH = null;//3dtitle数据目录
    public static String OFFLINE_LAYER_PATH = null;//离线图层
    public static String OFFLINE_MBTILES_PATH = null;

    public static final String USER_MANUAL_PATH = PubDef.APP_PATH + File.separator + "用户手册";

    private PowerManager pm;
    /**
     * wakeAndUnlock fills pm and wl; each call replaces wl with a newly acquired lock.
     */
    private PowerManager.WakeLock wl;

    public static final String SOBOT_KEY = "YOUR_SOBOT_KEY";

    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_KEY = "YOUR_APP_KEY";

    public StringBuffer m_AppKey = new StringBuffer(); // appKey
    /**
     * This is the main location sink, created by initX5. Both notifyBeidouLocation and
     * notifyCmRTKLocation forward their fixes here as well as to their own service, and they skip
     * it while it is still null.
     */
    public LocationService m_LocationService = null; // 位置对象

    /**
     * onCreate sets this to true; the kick-out handler in kickOutDialog sets it to false after
     * logging out.
     */
    private boolean canContinueSendRequest = true;
    /**
     * ClientIdReceiver fills this through setGetuiClientId, which also binds the push alias when a
     * user id is already known.
     */
    private String getuiClientId;
    private ClientIdReceiver mClientIdReceiver;
    private String pushToken;
    /**
     * Set to true when an alias bind fails or after an unbind, and back to false after a
     * successful bind.
     */
    private boolean mNeedBindAlias = false;

    private boolean isVideo = false;
    private VideoService videoService = null;

    public boolean tbsEnable = false;
    public int autoLoadNum = 0;
    public int mCloudServerSource = 0; // 云查询服务器，LoginDialog.CLOUD_SERVER_PAS 为 PAS 服务器
    private PubDef.AreaEntity mCurAreaEntity;

    public boolean is_gcj02 = false;
    public AMapLocationClient mLocationClient = null;
    /**
     * Built once when the object is created. stopGaodeLocation nulls it and initGaodeLocation
     * makes a new one when it is null, so stop/start pairs can be repeated.
     */
    public AMapLocationListener mLocationListener = new GaodeLocationLintener();

    private Context m_context;
    private SurveyLogic m_SurveyLogic;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * initDbManager fills these three. clearDbManager calls clearInstance on each non-null one but
     * keeps the references.
     */
    private UserDbManager m_UserDbManager = null;
    private CloudDbManager m_cloudDbManager = null;
    private GalleryDbManager m_galleryDbManager = null;

    /**
     * onCreate resets m_DevcieId, mImei and mGuid to empty strings; of the three, only the device
     * id has a setter in this class.
     */
    private String m_DevcieId = "";
    private String mImei = "";

    private String mGuid = "";
    private PubDef.GwBytes m_QRCode = new PubDef.GwBytes(); // 二维码

    //保存所有区域
    private List<PubDef.AreaEntity> areaList = new ArrayList<>();

    private boolean isShowAl = true;

    /**
     * This is only a cached copy. isAutoBackup rereads the "user" preferences on every call, and
     * setAutoBackup writes those preferences before updating the field.
     */
    private boolean isAutoBackup = true; //是否自动备份任务
    private String userName = "";
    private String userID = "";
    private String userImgUrl = "";
    private boolean isPreview = false;
    private boolean isOnlineLogin = false;//是否在线登录
    private boolean isLogin = false;//是否登录过(不包括退出登录状态)

    private CloudErrorEntity cloudErrorEntity;//云查询提交错误信息(图片，语音，文字)

    private List<QuestionAnswerPic> pics;

    private HelpQuestion quest;
    //onlineapp当前身份id
    private String roleId;

    /**
     * markHandlingDczfMsg reads and extends this list under the application lock. The getter hands
     * out the live list and the setter replaces it, and neither takes that lock.
     */
    private List<String> handlingDczfMsgIds=new ArrayList<>();

    private PubDef.ApkInfo apkInfo;

    private PubDef.ApplyOss applyOss;

    /**
     * Glide options for the user's avatar. initGlideRequestOption gives only mapUserImgOption the
     * circle transform and the placeholder and error drawables; both sets get the saved
     * user_url_time stamp.
     */
    private RequestOptions userImgOption=new RequestOptions();
    private RequestOptions mapUserImgOption=new RequestOptions();

    private PubDef.UserManualInfo userManualInfo;

    private String m_account="";
    /**
     * These lists start empty and are swapped whole by their setters. The getters return the live
     * lists, not copies.
     */
    private List<Long> userRoles = new ArrayList<>();
    private List<RoleEntity> mRoleList=new ArrayList<>();
    private List<ImageSourceEntity> mImageSourceList=new ArrayList<>();
    private List<CloudNode> mCloudNodeList =new ArrayList<>();
    private List<CloudNode> mAnalyseNodeList =new ArrayList<>();

    public  List<PhotoConfig> getPhotoConfigs() {
        return mPhotoConfigs;
    }

    public  void setPhotoConfigs(List<PhotoConfig> photoConfigs) {
        mPhotoConfigs = photoConfigs;
    }

    private List<PhotoConfig> mPhotoConfigs =new ArrayList<>();
    private StringBuffer strErr = new StringBuffer();
    /**
     * onMessageIncoming drops outgoing messages unless this account has an accid and that accid
     * equals the message's sender account.
     */
    private PubDef.UserAccount myAccount = new PubDef.UserAccount();//my IM sdk account
    private MyLocationOverlay myLocationOverlay;

    public MyLocationOverlay getMyLocationOverlay() {
        return myLocationOverlay;
    }

    public void setMyLocationOverlay(MyLocationOverlay myLocationOverlay) {
        this.myLocationOverlay = myLocationOverlay;
    }

    /**
     * registerObservers (through initNIM) subscribes this to incoming messages, and onAppDestory
     * removes it. Each batch of messages goes to onMessageIncoming.
     */
    Observer<List<IMMessage>> incomingMessageObserver =new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> imMessages) {
            onMessageIncoming(imMessages);
        }
    };
    /**
     * Subscribed and removed together with incomingMessageObserver. Each status change goes to
     * onStatusChange.
     */
    Observer<IMMessage> statusObserver =new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage imMessage) {
            onStatusChange(imMessage);
        }
    };

    /**
     * The launcher badge count. refreshBadger rebuilds it from the database and getReqFriNum later
     * adds pending friend requests; both cap it at 99.
     */
    private int msgNum=0;

    //------------------小程位置信息
    private Location m_locationLanlanix;
    private int m_LanlanixLocationType;
    /**
     * Last Beidou fix, null until notifyBeidouLocation first runs. m_locationBeidouTime holds the
     * wall-clock milliseconds of that call and is 0 before it.
     */
    private static GwLocation m_locationBeidou;
    private static long m_locationBeidouTime = 0;
    /**
     * This is static because GaodeLocationLintener is a static nested class and can only write
     * static fields. The listener changes this one object in place, so the Location returned by
     * getGaodeLocation keeps changing after it is handed out. Copy it if a fixed snapshot is
     * needed.
     */
    private static Location m_locationGaode = new Location("");
    private static long m_locationGaodeTime = 0;

    /**
     * getXcShootConfig treats a negative dist as "not loaded yet". The same final object is handed
     * to every caller, so changes made by one caller are seen by all.
     */
    private final ShootConfig mXcShootConfig = new ShootConfig();

    /**
     * Reads the userId from the "user" preferences, then the JSON stored under xc_shoot_config in
     * the "user_<userId>" preferences. For example, {"distance":50,"type":1} gives dist 50.0 and
     * type 1. An empty or invalid string throws; the exception is printed, dist stays negative,
     * and the next call tries again. If distance parses but type is missing, dist is already set,
     * so later calls do not try again.
     */
    public ShootConfig getXcShootConfig() {
        // 未加载时从用户配置中读取
        if (mXcShootConfig.dist < 0) {
            String userId = (String) SharedPrefrencesUtil.getData(this, "user", "userId", "");
            String config = (String) SharedPrefrencesUtil.getData(this, "user_" + userId, "xc_shoot_config", "");
            try {
                JSONObject jb = new JSONObject(config);
                mXcShootConfig.dist = jb.getDouble("distance");
                mXcShootConfig.type = jb.getInt("type");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return mXcShootConfig;
    }

    /**
     * Returns null until the first Beidou fix arrives.
     */
    public GwLocation getBeidouLocation() {
        return m_locationBeidou;
    }

    /**
     * 北斗定位回调
     * @param locBeidou
     */
    public void notifyBeidouLocation(GwLocation locBeidou) {
        // Stores the fix with the current time, then forwards it to the Beidou-only service and to
        // the main service; either service is skipped while null. There is no null check here, so
        // a null argument is stored and passed on.
        m_locationBeidou = locBeidou;
        m_locationBeidouTime = System.currentTimeMillis();
        if (m_LocationService_beidou != null) {
            m_LocationService_beidou.onLocationChanged(m_locationBeidou);
        }
        if (m_LocationService != null) {
            m_LocationService.onLocationChanged(m_locationBeidou);
        }
    }
    /**
     * An optional listener that receives only Beidou fixes. While it is null, only
     * m_LocationService gets them.
     */
    public LocationService m_LocationService_beidou = null;

    public LocationService getM_LocationService_beidou() {
        return m_LocationService_beidou;
    }

    /**
     * Never returns null: the field starts as a CmLocation with an empty provider, and
     * notifyCmRTKLocation, its only writer, rejects null.
     */
    public CmLocation getCmLocation() {
        return m_locationRtk_china_mobile;
    }
    private static CmLocation m_locationRtk_china_mobile = new CmLocation("");
    private static long m_locationRtkTime_china_mobile = 0;

    /**
     * RTK定位回调
     * @param cmLocation
     */
    public void notifyCmRTKLocation(CmLocation cmLocation) {
        // A null fix is ignored, so the last good RTK fix and its time stay in place.
        if (cmLocation == null)
            return;
        m_locationRtk_china_mobile = cmLocation;
        // Wall-clock milliseconds of the last accepted RTK fix; it is 0 until one arrives.
        m_locationRtkTime_china_mobile = System.currentTimeMillis();
        if (m_LocationService_rtk_china_mobile != null) {
            m_LocationService_rtk_china_mobile.onLocationChanged(m_locationRtk_china_mobile);
        }
        if (m_LocationService != null) {
            m_LocationService.onLocationChanged(m_locationRtk_china_mobile);
        }
    }

    /**
     * An optional listener that receives only RTK fixes. While it is null, only m_LocationService
     * gets them.
     */
    public LocationService m_LocationService_rtk_china_mobile = null;

    public LocationService getLocationService_rtk_china_mobile() {
        return m_LocationService_rtk_china_mobile;
    }

    /**
     * MultiDex.install has to run here, before onCreate and before any class from a secondary dex
     * file is loaded. Installing it later would let those classes fail to load on platforms
     * without native multidex.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * The steps run in this order: hide the hidden-API warning on API 28 and up, set the RxJava
     * error sink, load the native library, create SurveyLogic and hand it to the crash handler,
     * read the cell-location flag, set up NIM without automatic login, load the Glide options, and
     * register the lifecycle callbacks before any activity starts.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        //私有api可弹出dialog
        if (Build.VERSION.SDK_INT >= 28) {
            closeAndroidPDialog();
        }
        m_context = this;

        // Every error that reaches RxJava's global handler is swallowed here, with only a fixed
        // debug line logged. Without a handler, RxJava's default passes undeliverable errors to
        // the thread's uncaught-exception handler, which can end the process.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.d("RxJava", "throw test");
            }
        });
        // If the native library is missing, UnsatisfiedLinkError stops application start-up.
        System.loadLibrary("garralin_mobile_sdk");
        m_SurveyLogic = new SurveyLogic(getApplicationContext());
        m_DevcieId = "";
        mImei = "";
        mGuid = "";
        canContinueSendRequest = true;

        // 增加了报错处理
        CrashHandler crashHandler = CrashHandler.getInstance();
        // The crash handler gets the SurveyLogic created just above and writes its logs under
        // PubDef.LOGDIR.
        crashHandler.init(getApplicationContext(), m_SurveyLogic);
        crashHandler.setLogDir(PubDef.LOGDIR);

        // Cell-based location stays on unless the user has stored false; a missing key gives true.
        Common.IS_LOCATE_BY_CELL = (boolean) SharedPrefrencesUtil.getData(this, "user", "isLocByCell", true);

        // The "splash" flag in the "frist_workmate" preferences defaults to true. While it is
        // true, NIMClient.config only records the options and initNIM later starts the SDK through
        // initSDK; otherwise NIMClient.init starts it right away. In both cases loginInfo()
        // returns null, so no account logs in automatically.
        if ((boolean)SharedPrefrencesUtil.getData(this,
                "frist_workmate", "splash", true)) {
            NIMClient.config(this, loginInfo(), options());
        } else {
            NIMClient.init(this, loginInfo(), options());
        }

        // The SDK's own status-bar notifications are turned off; msgJump builds this app's
        // notifications itself.
        NIMClient.toggleNotification(false);

        initGlideRequestOption();

        // Registered in onCreate so that appCount counts every activity start and stop from the
        // first one.
        initBackgroundCallBack();

        ParserConfigTaskManager.initContext(this);

        Task2TaskUtil.initApp(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    /**
     * The map avatar options always get the circular transform and the fallback drawable. A
     * user_url_time greater than zero in the "user" preferences is applied to both option sets
     * through GlideRequestOptionUtil.updateOptions; a missing or zero value skips that step.
     */
    private void initGlideRequestOption(){
        mapUserImgOption.transform(new GlideCircleTransform())
                .placeholder(R.drawable.icon_friend_circle3)
                .error(R.drawable.icon_friend_circle3);

        SharedPreferences personalGlideOptionTime = getSharedPreferences("user", Context.MODE_PRIVATE);
        long option_time=personalGlideOptionTime.getLong("user_url_time",0);
        if(option_time>0){
            GlideRequestOptionUtil.updateOptions(userImgOption,option_time);
            GlideRequestOptionUtil.updateOptions(mapUserImgOption,option_time);
        }
    }

    public RequestOptions getUserImgOption() {
        return userImgOption;
    }

    public void setUserImgOption(RequestOptions userImgOption) { this.userImgOption = userImgOption; }

    public RequestOptions getMapUserImgOption() {
        return mapUserImgOption;
    }

    public void setMapUserImgOption(RequestOptions userImgOption) { this.mapUserImgOption = userImgOption; }

    /**
     * The receiver is registered for the "getui.clientId" action before the push SDK is
     * initialised. It passes the clientId extra to setGetuiClientId, and onAppDestory unregisters
     * it.
     */
    private void initPush() {
        mClientIdReceiver = new ClientIdReceiver();
        registerReceiver(mClientIdReceiver, new IntentFilter("getui.clientId"));
        PushManager.getInstance().initialize(getApplicationContext());
    }

    /**
     * Returns the cached list once it has entries, without rereading preferences. Otherwise it
     * parses the JSON in "user_<userID>" under gdjcConfigs: {"original":["a","b"],"actual":["c"]}
     * becomes [[a,b],[c]]. Both arrays are parsed before either list is added, so a missing
     * "actual" key throws and adds nothing. An empty stored string returns the empty list.
     */
    public List<List<String>> getGdjcConfigs() {
        if(CollectionUtil.isNotEmpty(mGdjcConfigs)){
            return mGdjcConfigs;
        }else{
            String str=(String)SharedPrefrencesUtil.getData(this,"user_"+getUserID(),"gdjcConfigs", "");
            if(TextUtils.isEmpty(str)){
                return mGdjcConfigs;
            }else {
                try {
                    JSONObject jb=new JSONObject(str);
                    JSONArray org=jb.getJSONArray("original");
                    List<String> org_list=new ArrayList<>();
                    if(org!=null&&org.length()>0){
                        for (int i = 0; i < org.length(); i++) {
                            org_list.add(org.getString(i));
                        }
                    }
                    JSONArray actual=jb.getJSONArray("actual");
                    List<String> actual_list=new ArrayList<>();
                    if(actual!=null&&actual.length()>0){
                        for (int i = 0; i < actual.length(); i++) {
                            actual_list.add(actual.getString(i));
                        }
                    }
                    mGdjcConfigs.add(org_list);
                    mGdjcConfigs.add(actual_list);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
        return mGdjcConfigs;
    }

    /**
     * Final and filled lazily by getGdjcConfigs: the "original" list first, then the "actual"
     * list.
     */
    private final List<List<String>> mGdjcConfigs = new ArrayList<>();

    /**
     * 云查询视频、华联远程会议-登录-->获取角色id
     * @return
     */
    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * Lets go of every per-user database singleton. back2App and the kick-out dialog call it
     * before sending the user back to the splash or login screen. UptmpDbManager is closed without
     * a null check, unlike the managers around it. ConfigTaskDataManagerFactory is cleared last.
     */
    public void clearDbManager() {
        if (m_UserDbManager != null)
            m_UserDbManager.clearInstance();
        if (m_cloudDbManager != null)
            m_cloudDbManager.clearInstance();
        if (m_galleryDbManager != null)
            m_galleryDbManager.clearInstance();
        if (WyjzDbManager.getInstance(this) != null)
            WyjzDbManager.getInstance(this).clearInstance();
        if (ChatDbManager.getInstance(this) != null)
            ChatDbManager.getInstance(this).clearInstance();
        UptmpDbManager.getInstance(this).closeUptmpDb();
        if(HelpDbManager.getInstance(this)!=null)
            HelpDbManager.getInstance(this).clearInstance();
        if(InterestDbManager.getInstance(this)!=null)
            InterestDbManager.getInstance(this).clearInstance();
        if(TrackDbManager.getInstance()!=null)
            TrackDbManager.getInstance().clearInstance();
        ConfigTaskDataManagerFactory.clear();
    }

    /**
     * setUserID also passes the user id to CrashReport, so reports can be matched to a user once
     * both have run.
     */
    public void initBugly() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        CrashReport.setDeviceModel(getApplicationContext(), android.os.Build.MODEL);
    }

    /**
     * Besides starting the X5 environment, this creates m_LocationService and starts push. Until
     * it runs, the location callbacks skip the main service and no client id can arrive. The X5
     * callbacks only log.
     */
    public void initX5() {
        m_LocationService = new LocationService(this);
        initPush();

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                Log.i("haha", " onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.i("haha", " onViewInitFinished is " + arg0);
            }
        };

        QbSdk.initX5Environment(getApplicationContext(), cb);
    }

    /**
     * USER_DB_PATH must already be set by setUserID. Each call copies the assets first, then
     * fetches the three manager singletons and clears any TrackDbManager instance. Problems are
     * appended to the caller's buffer, and false means at least one check in initData failed.
     */
    public boolean initDbManager(StringBuffer strErr) {
        copyOfflineFile();//复制离线缓存的xml到应用文件夹
        copyVideoTip();
        // 各个数据库模块
        m_UserDbManager = UserDbManager.getInstance(this);
        m_cloudDbManager = CloudDbManager.getInstance(this);
        m_galleryDbManager = GalleryDbManager.getInstance(this);
        if(TrackDbManager.getInstance()!=null)
            TrackDbManager.getInstance().clearInstance();
        // 各个数据库
        return initData(strErr);
    }

    /**
     * Undoes the start-up work: resets X5, turns push off when it is on, removes both NIM
     * observers, the client-id receiver and the lifecycle callbacks, and resets RxJavaPlugins,
     * which removes the global error handler set in onCreate. The receiver and callbacks are
     * nulled after removal, so calling this a second time skips them.
     */
    public void onAppDestory(){
        QbSdk.reset(this);

        if (PushManager.getInstance().isPushTurnedOn(this)) {
            PushManager.getInstance().turnOffPush(this);
        }

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingMessageObserver, false);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);

        if (mClientIdReceiver != null) {
            unregisterReceiver(mClientIdReceiver);
            mClientIdReceiver = null;
        }

        if(mActivityLife!=null){
            unregisterActivityLifecycleCallbacks(mActivityLife);
            mActivityLife=null;
        }
        RxJavaPlugins.reset();
    }

    /**
     * All three checks run even after one fails, so every problem is collected. For example, if
     * initDb reports "x", strErr gets "打开数据库异常: x\n" and the method returns false. The cloud and
     * gallery messages reuse strBuffer, so they repeat whatever the user database wrote into it.
     * doFlyMedias runs whenever the gallery manager exists, even if the user database failed.
     */
    private boolean initData(StringBuffer strErr) {
        StringBuffer strBuffer = new StringBuffer();
        boolean ok = true;
        // 打开主数据库
        if (m_UserDbManager.initDb(USER_DB_PATH, strBuffer) == false) {
            strErr.append("打开数据库异常: " + strBuffer + "\n");
            ok = false;
        } else {
            if (m_UserDbManager.checkDb(strBuffer) == false) {
                strErr.append("数据库检测异常：" + strBuffer + "\n");
                ok = false;
            }
        }
        if (m_cloudDbManager == null) {
            strErr.append("打开云查询数据库异常: " + strBuffer + "\n");
            ok = false;
        }
        if (m_galleryDbManager == null) {
            strErr.append("打开随手拍数据库异常: " + strBuffer + "\n");
            ok = false;
        }
        // 处理飞行相关的媒体文件
        if (m_galleryDbManager != null) {
            m_galleryDbManager.doFlyMedias();
        }

        return ok;
    }

    public UserDbManager getAreaDbManager() {
        return m_UserDbManager;
    }


    public List<PubDef.AreaEntity> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<PubDef.AreaEntity> list) {
        this.areaList = list;
    }

    public String getAccount() {
        return m_account;
    }

    public void setAccount(String account) {
        this.m_account = account;
    }

    public String getDevcieId() {
        return m_DevcieId;
    }

    public void setM_DevcieId(String m_DevcieId) {
        this.m_DevcieId = m_DevcieId;
    }

    public Location getWoncanlocation() {
        return m_locationLanlanix;
    }

    public void setWoncanlocation(Location loc) {
        m_locationLanlanix = loc;
    }

    public Location getGaodeLocation() {
        return m_locationGaode;
    }

    public long getGaodedLocationTime() {
        return m_locationGaodeTime;
    }

    public int getLanlanixLocationType() {
        return m_LanlanixLocationType;
    }

    public void setLanlanixLocationType(int type) {
        m_LanlanixLocationType = type;
    }

    public String getGuid() {
        return mGuid;
    }

    public int getColor() {
        return getResources().getColor(R.color.red);
    }

    public PubDef.GwBytes getRQCode() {
        return m_QRCode;
    }

    /**
     * Loads the areas on first use. The result is still null when no stored area has isCurrent ==
     * 1 or the query fails, and each later call then queries again.
     */
    public PubDef.AreaEntity getCurAreaEntity() {
        if(mCurAreaEntity == null)
            initAreaData();
        return mCurAreaEntity;
    }

    public void initAreaData() {
        // Fills areaList in place. On failure a toast shows the shared strErr buffer. The first
        // area with isCurrent == 1 becomes the current area.
        boolean bRet = m_UserDbManager.getPersonAreasFromDb(areaList, strErr);
        if (bRet == false) {
            Toast.makeText(this, strErr.toString(), Toast.LENGTH_SHORT).show();
        }
        if (CollectionUtil.isNotEmpty(areaList)) {
            for (int i = 0; i < areaList.size(); i++) {
                if (areaList.get(i).isCurrent == 1) {
                    mCurAreaEntity = areaList.get(i);
                    break;
                }
            }
        }
    }

    /**
     * mCurAreaEntity must already be loaded (see getCurAreaEntity), because it is dereferenced
     * without a check. A matching countyCode returns true without touching the database. Otherwise
     * the old area is set to 0, then the new one to 1. For example, with current A and target B: A
     * is stored with 0 and A.isCurrent=0, then B is stored with 1 and becomes current. If the
     * second write fails, A stays at 0 and mCurAreaEntity still points to A.
     */
    public boolean switchArea(PubDef.AreaEntity areaEntity,StringBuffer strErrsb){
        if(areaEntity.countyCode.equals(mCurAreaEntity.countyCode)){
            return true;
        }else{
            if(!m_UserDbManager.changeCurrentPersonAreaToDb(mCurAreaEntity,0,strErrsb)){
                strErrsb.append("---切换任务区失败！");
                return false;
            }else{
                mCurAreaEntity.isCurrent=0;
            }
            if(!m_UserDbManager.changeCurrentPersonAreaToDb(areaEntity,1,strErrsb)){
                strErrsb.append("---切换任务区失败！");
                return false;
            }else{
                mCurAreaEntity=areaEntity;
                mCurAreaEntity.isCurrent=1;
            }
            return true;
        }
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserID() {
        return userID;
    }

    /**
     * Builds the whole per-user path tree from a non-empty id, for example
     * APP_PATH/u1/cloud/database/cloud.db for id u1, and then binds the push alias. It must run
     * before initDbManager, which opens USER_DB_PATH.
     */
    public void setUserID(String userID) {
        this.userID = userID;
        CrashReport.setUserId(userID);

        if(!TextUtils.isEmpty(userID)) {
            USER_PATH = PubDef.APP_PATH + File.separator + userID;
            WYJZ_PATH = USER_PATH + File.separator + "wyjz";
            CLOUD_PATH = USER_PATH + File.separator + "cloud";
            CLOUD_TEMP_PATH = CLOUD_PATH + File.separator + "temp";
            CLOUD_THUMB_PATH = CLOUD_PATH + File.separator + "thumb";
            HELP_PATH=USER_PATH + File.separator + "help";
            CONFIG_TASK_PATH = USER_PATH + File.separator + "config_task";
            // Runs in the middle of the assignments because CONFIG_TASK_PATH has just been set;
            // paths assigned after this line are not yet updated when the helper is initialised.
            AllConfigTaskInfoHelper.init(this,SurveyApp.CONFIG_TASK_PATH,9);
            SHARE_PATH = USER_PATH + File.separator + "share";
            SCREENSHOT_PATH = USER_PATH + File.separator + "screenshot";
            SAVE_PIC_PATH = USER_PATH + File.separator + "savepics";
            SAVE_MEDIAS_PATH = USER_PATH + File.separator + "savemedias";
            USER_DB_PATH = USER_PATH + File.separator + "user.db";
            POI_DB_PATH = USER_PATH + File.separator + "poi.db";
            WYJZ_DB_DIR_PATH = WYJZ_PATH + File.separator + "database";
            MISSION_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "wyjz.db";
            IMPORT_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "import.db";
            EXPORT_DB_PATH = WYJZ_DB_DIR_PATH + File.separator + "export.db";
            UPTMP_DB_PATH=WYJZ_DB_DIR_PATH + File.separator + "UPTMP.db";
            CLOUD_DB_DIR_PATH = CLOUD_PATH + File.separator + "database";
            CLOUD_DB_PATH = CLOUD_DB_DIR_PATH + File.separator + "cloud.db";
            LEGEND_DB_PATH = CLOUD_DB_DIR_PATH + File.separator + "legend.db";
            GALLERY_DIR_PATH = USER_PATH + File.separator + "gallery";
            DAILYTASK_DIR_PATH = USER_PATH + File.separator + "dailytask";
            _3DTITLE_PATH = GALLERY_DIR_PATH + File.separator + "3dtitle";
            OFFLINE_LAYER_PATH = USER_PATH + File.separator + "layer";
            OFFLINE_MBTILES_PATH = USER_PATH + File.separator + "mbtiles";
            GALLERY_DB_DIR_PATH = GALLERY_DIR_PATH + File.separator + "database";
            GALLERY_DB_PATH = GALLERY_DB_DIR_PATH + File.separator + "gallery.db";
            GALLERY_LOG_DB_PATH = GALLERY_DB_DIR_PATH + File.separator + "galleryLog.db";
            DAILYTASK_DB_DIR_PATH = DAILYTASK_DIR_PATH + File.separator + "database";
            DAILYTASK_DB_PATH = DAILYTASK_DB_DIR_PATH + File.separator + "dailytask.db";
            VIDEO_DB_DIR_PATH = DAILYTASK_DB_DIR_PATH + File.separator + "video.db";
            INTEREST_DB_PATH = USER_PATH + File.separator + "interest.db";
            CHAT_DB_DIR_PATH = USER_PATH + File.separator + "chat";
            CHAT_DB_PATH = CHAT_DB_DIR_PATH + File.separator + "chat.db";
            HELP_DB_PATH=HELP_PATH + File.separator + "help.db";
        }

        // 绑定个推别名

        Log.i("getui","setUserID: "+userID+", "+PushManager.getInstance().getClientid(this));
        // With no client id, the push SDK is initialised again, and if there is still none the
        // method returns; ClientIdReceiver then binds later through setGetuiClientId. An empty
        // userID with a client id still reaches bindGetuiAlias, which turns push on and then
        // returns at its own empty-id check.
        if(TextUtils.isEmpty(userID) ||
                TextUtils.isEmpty(PushManager.getInstance().getClientid(this))){
            PushManager.getInstance().initialize(getApplicationContext());
            if(TextUtils.isEmpty(PushManager.getInstance().getClientid(this))){
                return;
            }
        }

        bindGetuiAlias(userID);
    }

    public VideoService getVideoService() {
        return videoService;
    }

    public void setVideoService(VideoService videoService) {
        this.videoService = videoService;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getUserImgUrl() {
        return userImgUrl;
    }

    public void setUserImgUrl(String userImgUrl) {
        this.userImgUrl = userImgUrl;
    }

    public void stopBeidou() {
        LanlaNixUtil.getInstance(this).disConnect(null);
    }

    /**
     * Returns true only when this process's pid appears among the running processes with a name
     * equal to the package name, which is the main process.
     */
    private boolean shouldInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the installed versionName, or null when the package lookup throws
     * NameNotFoundException.
     */
    public static String getLocalVersion(Context context) {
        String versionName = null;
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void setPushAlias(String id) {
    }

    public void setPushToken(String token) {
        pushToken = token;
        if(!TextUtils.isEmpty(userID)){
            setPushAlias(userID);
        }
    }

    public CloudErrorEntity getCloudErrorEntity() {
        return cloudErrorEntity;
    }

    public void setCloudErrorEntity(CloudErrorEntity errorEntity) {
        this.cloudErrorEntity = errorEntity;
    }

    /**
     * Rereads the preference on every call; a missing key gives true, and the result also
     * refreshes the cached field.
     */
    public boolean isAutoBackup() {
        SharedPreferences personalInfo=getSharedPreferences("user", Context.MODE_PRIVATE);
        isAutoBackup=personalInfo.getBoolean("isAutoBackup",true);
        return isAutoBackup;
    }

    /**
     * commit writes synchronously, so the value is on disk before the field changes and before the
     * method returns.
     */
    public void setAutoBackup(boolean autoBackup) {
        SharedPreferences.Editor personalEdit = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        personalEdit.putBoolean("isAutoBackup",autoBackup);
        personalEdit.commit();
        isAutoBackup=autoBackup;
    }

    public boolean isPreview() {
        return isPreview;
    }

    public void setPreview(boolean preview) {
        isPreview = preview;
    }

    public boolean isOnlineLogin() {
        return isOnlineLogin;
    }

    public void setOnlineLogin(boolean onlineLogin) {
        isOnlineLogin = onlineLogin;
    }

    public List<QuestionAnswerPic> getPics() {
        return pics;
    }

    public void setPicList(List<QuestionAnswerPic> picList) {
        this.pics=picList;
    }

    public HelpQuestion getHelpQuestion() {
        return quest;
    }

    public void setHelpQuestion(HelpQuestion question) {
        this.quest=question;
    }

    public LocationService getLocationService() {
        return m_LocationService;
    }

    public boolean isCanContinueSendRequest() {
        return canContinueSendRequest;
    }

    public void setCanContinueSendRequest(boolean canContinueSendRequest) {
        this.canContinueSendRequest = canContinueSendRequest;
    }

    public View getContentView() {
        return contentView;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    private View contentView;
    public String getImei() {
        return mImei;
    }
    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getGetuiClientId() {
        return getuiClientId;
    }

    public void setGetuiClientId(String getuiClientId) {
        this.getuiClientId = getuiClientId;
        Log.i("getui","setGetuiClientId: "+userID+", "+getuiClientId);

        if(!TextUtils.isEmpty(userID)) {
            bindGetuiAlias(userID);
        }
    }

    public PubDef.ApkInfo getApkInfo() {
        return apkInfo;
    }

    public void setApkInfo(PubDef.ApkInfo apkInfo) {
        this.apkInfo = apkInfo;
    }

    public PubDef.ApplyOss getApplyOss() {
        return applyOss;
    }

    public void setApplyOss(PubDef.ApplyOss applyOss) {
        this.applyOss = applyOss;
    }

    /**
     * Ignores a null intent and intents without a clientId extra. Any other id goes through
     * setGetuiClientId, which binds the alias once userID is set.
     */
    private class ClientIdReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null ) return;

            String id = intent.getStringExtra("clientId");
            if(id != null) {
                SurveyApp.this.setGetuiClientId(id);
            }
        }
    }

    public SurveyLogic getSurveyLogic() {
        return m_SurveyLogic;
    }

    public List<String> getHandlingDczfMsgIds() {
        return handlingDczfMsgIds;
    }

    /** Marks a message id as being downloaded or imported; false when it already is. */
    public synchronized boolean markHandlingDczfMsg(String id) {
        // The lock is the application instance, so the check and the add are atomic only against
        // other calls to this method. The null test guards only contains; the add still needs a
        // non-null list.
        if (handlingDczfMsgIds != null && handlingDczfMsgIds.contains(id)) {
            return false;
        }
        handlingDczfMsgIds.add(id);
        return true;
    }

    public void setHandlingDczfMsgIds(List<String> handlingDczfMsgIds) {
        this.handlingDczfMsgIds = handlingDczfMsgIds;
    }

    public PubDef.UserManualInfo getUserManualInfo() {
        return userManualInfo;
    }

    public void setUserManualInfo(PubDef.UserManualInfo userManualInfo) {
        this.userManualInfo = userManualInfo;
    }

    public List<Long> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(List<Long> userRoles) {
        this.userRoles = userRoles;
    }
    public List<RoleEntity> getRoleList() {
        return mRoleList;
    }

    public void setRoleList(List<RoleEntity> roleList) {
        this.mRoleList = roleList;
    }

    public List<ImageSourceEntity> getImageSourceList() {
        return mImageSourceList;
    }

    public List<CloudNode> getCloudNodeList() {
        return mCloudNodeList;
    }

    public void setCloudNodeList(List<CloudNode> cloudNodeList) {
        mCloudNodeList = cloudNodeList;
    }

    public List<CloudNode> getAnalyseNodeList() {
        return mAnalyseNodeList;
    }

    public void setAnalyseNodeList(List<CloudNode> analyseNodeList) {
        mAnalyseNodeList = analyseNodeList;
    }

    /**
     * Stored in the "user" preferences under analyzeType_exchange; getAnalyzeTypes returns an
     * empty string until this is called.
     */
    public void setAnalyzeTypes(String types){
        SharedPreferences.Editor personalEdit = getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        personalEdit.putString("analyzeType_exchange",types);
        personalEdit.commit();
    }
    public String getAnalyzeTypes(){
        SharedPreferences personalInfo=getSharedPreferences("user", Context.MODE_PRIVATE);
        return personalInfo.getString("analyzeType_exchange","");
    }

    /**
     * 获取图片资源列表对应字段
     * @return
     * @param key
     */
    public String getImageSourceValueByKey(String key){
        // Maps a code to its display name. With a list holding code "01" named "X", key "01"
        // returns "X" and key "02" returns "02" unchanged. A null key or null list returns "", and
        // a matching entry with a null name gives the StringUtil fallback "".
        if(key==null||mImageSourceList==null){
            return "";
        }
        for(ImageSourceEntity imageSourceEntity:mImageSourceList){
            if(imageSourceEntity.getCode().equals(key)) {
                key = StringUtil.getString(imageSourceEntity.getName(),"");
                break;
            }
        }

     return key;
    }

    /**
     * initSDK completes the deferred setup from onCreate. The message observers and the
     * custom-notification observer are registered only in the main process; other processes that
     * run this Application start the SDK without them.
     */
    public void initNIM() {
        //初始化网易云信
        NIMClient.initSDK();
        if (NIMUtil.isMainProcess(this)) {
            registerObservers(true);
            enableAVChat();
        }
    }

    /**
     * The same call registers with true and unregisters with false, so both observers always
     * change together.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMsgStatus(statusObserver, register);
    }

    /**
     * For each message, builds a ChatMessage and a ChatBasic (the conversation summary), saves
     * them, refreshes avatar URLs, broadcasts the message to chat screens, recounts the badge, and
     * may post a notification. Outgoing messages get userType 1 and incoming ones 0. A message
     * that yields no chat id or no conversation name is skipped completely, with no database
     * write, broadcast, badge change or notification.
     */
    private void onMessageIncoming(List<IMMessage> imMessages) {
        for (int i = 0; i < imMessages.size(); i++) {
            ChatMessage chatMessage = new ChatMessage();
            Intent intent ;
            Bundle bundle ;
            // Outgoing messages are kept only when they were sent from myAccount's accid. Others,
            // and every outgoing message while no accid is set, are skipped.
            if (imMessages.get(i).getDirect() == MsgDirectionEnum.Out) {
                if(myAccount == null || myAccount.accid == null)
                    continue;
                if (!imMessages.get(i).getFromAccount().equals(myAccount.accid))
                    continue;
                chatMessage.setUserType(1);
                chatMessage.setMsgContentType(imMessages.get(i).getMsgType().getValue());
                // The attachment is cast according to the message type. Image and video messages
                // get a fixed placeholder as content; audio also keeps its duration and local file
                // path; every other type keeps the raw content.
                if (chatMessage.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                    ImageAttachment attachments = (ImageAttachment) imMessages.get(i).getAttachment();
                    chatMessage.setImageUrl(attachments.getUrl());
                    chatMessage.setContent("[图片]");
                } else if (chatMessage.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                    VideoAttachment attachments = (VideoAttachment) imMessages.get(i).getAttachment();
                    chatMessage.setImageUrl(attachments.getUrl());
                    chatMessage.setContent("[视频]");
                } else if (chatMessage.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
                    AudioAttachment attachments = (AudioAttachment) imMessages.get(i).getAttachment();
                    chatMessage.setImageUrl(attachments.getUrl());
                    chatMessage.setTimeLength(attachments.getDuration());
                    chatMessage.setLocalPath(attachments.getPath());
                    chatMessage.setContent(MsgTypeEnum.audio.getSendMessageTip());
                } else {
                    chatMessage.setContent(imMessages.get(i).getContent());
                }
                chatMessage.setSessionId(imMessages.get(i).getSessionId());
                chatMessage.setTime(imMessages.get(i).getTime()); // 网易云信使用时间戳 毫秒
                ChatBasic chatBasic = new ChatBasic();
                chatBasic.setId(imMessages.get(i).getSessionId());
                // The summary's time is the local receipt time as a millisecond string, not the
                // message's own time.
                chatBasic.setTime(String.valueOf(System.currentTimeMillis())); // 自己变化时间
                // P2P sessions are type 1; every other session type, teams included, is type 2.
                if (imMessages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                    chatMessage.setType(1);
                    chatBasic.setType(1);
                } else {
                    chatMessage.setType(2);
                    chatBasic.setType(2);
                }
                chatMessage.setId(imMessages.get(i).getUuid());
                Map<String, Object> remoteExtension = imMessages.get(i).getRemoteExtension();
                if(remoteExtension != null){
                    // The chat id comes from userId for P2P sessions and from workId for team
                    // sessions. The other extension keys only fill fields on the ChatMessage,
                    // apart from the name keys and userIconUrl.
                    for(Map.Entry<String, Object> entry: remoteExtension.entrySet()){
                        if(entry.getKey().equals("userId")){
                            if (imMessages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                                chatBasic.setChatid(String.valueOf(entry.getValue()));
                            }
                            chatMessage.setUserid(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("name")) {
                            // 仅在群聊且尚无名称时采用
                            if (imMessages.get(i).getSessionType() != SessionTypeEnum.Team || !TextUtils.isEmpty(chatBasic.getName())) {
                                continue;
                            }
                            chatBasic.setName(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("receiverName")){
                            chatBasic.setName(String.valueOf(entry.getValue()));
                         }else if(entry.getKey().equals("userName")) {
                            chatMessage.setUsername(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("shareJson")) {
                            chatMessage.setShareJson(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("shareType")) {
                            chatMessage.setShareType(StringUtil.getInt(String.valueOf(entry.getValue()),0));
                        }else if(entry.getKey().equals("shareId")) {
                            chatMessage.setShareId(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("timeLength")) {
                            chatMessage.setTimeLength(StringUtil.getLong(String.valueOf(entry.getValue())));
                        }else if(entry.getKey().equals("fileMD5")) {
                            chatMessage.setFileMD5(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("widthHeight")) {
                            chatMessage.setWidthHeight(StringUtil.getDouble(String.valueOf(entry.getValue()),0.0d));
                        }else if(entry.getKey().equals("workId")){
                            if (imMessages.get(i).getSessionType() == SessionTypeEnum.Team) {
                                chatBasic.setChatid(String.valueOf(entry.getValue()));
                            }
                        }else if (entry.getKey().equals("userIconUrl")) {
                            chatMessage.setIconUrl(String.valueOf(entry.getValue()));
                            if (imMessages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                                chatBasic.setIconUrl(String.valueOf(entry.getValue()));
                            }
                        }
                    }
                }

                if(TextUtils.isEmpty(chatBasic.getChatid())||TextUtils.isEmpty(chatBasic.getName())){
                    continue;
                }
                chatBasic.setLastChatMessage(chatMessage);
                // A failed save is only logged; the icon update, broadcast, badge refresh and
                // notification still run.
                if (!ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr)) {
                    Log.i("test", "strErr::" + strErr.toString());
                }
                // 更新本地图片
                ChatDbManager.getInstance(getApplicationContext()).updateAllMessageIconByUserId(chatMessage.getIconUrl(), chatMessage.getUserType(), chatMessage.getUserid(), strErr);
                // intent and bundle are assigned in both branches. Every skipped message leaves
                // the loop through continue before reaching them, so they are always set at the
                // shared send below.
                intent = new Intent();
                intent.setAction(ChatActivity.BROADCAST_ACTION);
                bundle = new Bundle();
                bundle.putSerializable("ChatMessage", chatMessage);
            } else {
                // The incoming branch matches the outgoing one except for three things: userType
                // is 0, "name" sets the conversation name for every session type, and there is no
                // receiverName key.
                chatMessage.setUserType(0);
                chatMessage.setMsgContentType(imMessages.get(i).getMsgType().getValue());
                if (chatMessage.getMsgContentType() == MsgTypeEnum.image.getValue()) {
                    ImageAttachment attachments = (ImageAttachment) imMessages.get(i).getAttachment();
                    chatMessage.setImageUrl(attachments.getUrl());
                    chatMessage.setContent("[图片]");
                } else if (chatMessage.getMsgContentType() == MsgTypeEnum.video.getValue()) {
                    VideoAttachment attachments = (VideoAttachment) imMessages.get(i).getAttachment();
                    chatMessage.setImageUrl(attachments.getUrl());
                    chatMessage.setContent("[视频]");
                } else if (chatMessage.getMsgContentType() == MsgTypeEnum.audio.getValue()) {
                    AudioAttachment attachments = (AudioAttachment) imMessages.get(i).getAttachment();
                    chatMessage.setImageUrl(attachments.getUrl());
                    chatMessage.setTimeLength(attachments.getDuration());
                    chatMessage.setLocalPath(attachments.getPath());
                    chatMessage.setContent(MsgTypeEnum.audio.getSendMessageTip());
                } else {
                    chatMessage.setContent(imMessages.get(i).getContent());
                }
                chatMessage.setSessionId(imMessages.get(i).getSessionId());
                chatMessage.setTime(imMessages.get(i).getTime()); // 网易云信使用时间戳 毫秒
                ChatBasic chatBasic = new ChatBasic();
                chatBasic.setId(imMessages.get(i).getSessionId());
                chatBasic.setTime(String.valueOf(System.currentTimeMillis())); // 自己变化时间
                if (imMessages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                    chatMessage.setType(1);
                    chatBasic.setType(1);
                } else {
                    chatMessage.setType(2);
                    chatBasic.setType(2);
                }
                chatMessage.setId(imMessages.get(i).getUuid());
                Map<String, Object> remoteExtension = imMessages.get(i).getRemoteExtension();
                if(remoteExtension != null){
                    for(Map.Entry<String, Object> entry: remoteExtension.entrySet()){
                        if(entry.getKey().equals("userId")){
                            if (imMessages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                                chatBasic.setChatid(String.valueOf(entry.getValue()));
                            }
                            chatMessage.setUserid(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("name")){
                            // For incoming messages, the name is taken as sent, whatever the
                            // session type.
                            chatBasic.setName(String.valueOf(entry.getValue()));
                        } else if(entry.getKey().equals("userName")) {
                            chatMessage.setUsername(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("shareJson")) {
                            chatMessage.setShareJson(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("shareType")) {
                            chatMessage.setShareType(StringUtil.getInt(String.valueOf(entry.getValue()),0));
                        }else if(entry.getKey().equals("shareId")) {
                            chatMessage.setShareId(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("timeLength")) {
                            chatMessage.setTimeLength(StringUtil.getLong(String.valueOf(entry.getValue())));
                        }else if(entry.getKey().equals("fileMD5")) {
                            chatMessage.setFileMD5(String.valueOf(entry.getValue()));
                        }else if(entry.getKey().equals("widthHeight")) {
                            chatMessage.setWidthHeight(StringUtil.getDouble(String.valueOf(entry.getValue()),0.0d));
                        }else if(entry.getKey().equals("workId")){
                            if (imMessages.get(i).getSessionType() == SessionTypeEnum.Team) {
                                chatBasic.setChatid(String.valueOf(entry.getValue()));
                            }
                        }else if (entry.getKey().equals("userIconUrl")) {
                            chatMessage.setIconUrl(String.valueOf(entry.getValue()));
                            if (imMessages.get(i).getSessionType() == SessionTypeEnum.P2P) {
                                chatBasic.setIconUrl(String.valueOf(entry.getValue()));
                            }
                        }
                    }
                }

                if(TextUtils.isEmpty(chatBasic.getChatid())||TextUtils.isEmpty(chatBasic.getName())){
                    continue;
                }
                chatBasic.setLastChatMessage(chatMessage);
                if (!ChatDbManager.getInstance(getApplicationContext()).saveAndUpdateBasicFromDb(chatBasic, strErr)) {
                    Log.e("test", "strErr::" + strErr.toString());
                }
                // 更新本地图片
                ChatDbManager.getInstance(getApplicationContext()).updateAllMessageIconByUserId(chatMessage.getIconUrl(), chatMessage.getUserType(), chatMessage.getUserid(), strErr);
                intent = new Intent();
                intent.setAction(ChatActivity.BROADCAST_ACTION);
                bundle = new Bundle();
                bundle.putSerializable("ChatMessage", chatMessage);
            }
            // The broadcast, the badge recount (several database queries) and msgJump all run once
            // per message, not once per batch.
            intent.putExtras(bundle);
            sendBroadcast(intent);

            refreshBadger();

            msgJump(imMessages.get(i));
        }
    }

    /**
     * Only audio messages whose attachment has reached transferred are handled. The downloaded
     * file path is written to the stored message with the same uuid; every other status change is
     * ignored.
     */
    private void onStatusChange(IMMessage imMessage) {
        if(imMessage.getMsgType() == MsgTypeEnum.audio) {
            if(imMessage.getAttachStatus() == AttachStatusEnum.transferred) {
                AudioAttachment attachment = (AudioAttachment)imMessage.getAttachment();

                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setId(imMessage.getUuid());
                chatMessage.setLocalPath(attachment.getPath());
                ChatDbManager.getInstance(this).updateMessageLocalPath(chatMessage, strErr);

            }
        }
    }

    private void registerAVChatIncomingCallObserver(boolean register) {

        Observer<CustomNotification> callIncomingObserver = new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification message) {
            }
        };
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(callIncomingObserver,
                register);
    }

    private void enableAVChat() {
        registerAVChatIncomingCallObserver(true);
    }

    /**
     * Returning null makes the SDK start without an automatic login.
     */
    private LoginInfo loginInfo() {
        return null;
    }

    /**
     * preloadAttach is on, so attachment downloads begin without a request from this class;
     * onStatusChange then records finished audio files. The status-bar config enables badges.
     */
    private SDKOptions options() {
        SDKOptions options = new SDKOptions();
        options.preloadAttach=true;
        StatusBarNotificationConfig config = new StatusBarNotificationConfig();
        config.showBadge=true;
        options.statusBarNotificationConfig=config;
        return options;
    }

    /**
     * Adds unread chat messages to four new-message counts (categories 1, 2 and 3 with dczf
     * excluded for 2 and 3, and 6), caps the total at 99 and applies it. For example,
     * 40+30+20+5+10 = 105 shows 99 and skips the friend-request fetch; a total of 20 shows 20, and
     * if 3 pending requests come back later it becomes 23.
     */
    public void refreshBadger() {
        msgNum=0;
        msgNum+=ChatDbManager.getInstance(this).getAllMessageNumFromDb();
        msgNum+=UserDbManager.getInstance(this).getNewMessageNum(1,strErr);
        msgNum+=UserDbManager.getInstance(this).getNewMessageNumExceptDczf(2,strErr);
        msgNum+=UserDbManager.getInstance(this).getNewMessageNumExceptDczf(3,strErr);
        msgNum+=UserDbManager.getInstance(this).getNewMessageNum(6,strErr);
        if(msgNum>99) msgNum=99;
        ShortcutBadger.applyCount(this,msgNum);

        if(msgNum<99)
            getReqFriNum();
    }

    /**
     * Runs only while logged in online with a network connection. The fetch runs on a background
     * thread and fails silently. Back on the UI thread, entries with friendApplyStatus 0 are added
     * to the current msgNum, capped at 99, and the badge is applied again.
     */
    private void getReqFriNum() {
        if(!isOnlineLogin()){
            return;
        }

        if (!ConnectUtil.isNetworkConnected(SurveyApp.this)) {
            return;
        }

        final List<Personal> reqPersonalList=new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                if (m_SurveyLogic == null || !m_SurveyLogic.getWaitApplyFriendListFromServer(reqPersonalList, strErr)) {

                } else {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<Personal> waitApplyFriendList = new ArrayList<>();
                            for(Personal personal : reqPersonalList){
                                if(personal.getFriendApplyStatus() == 0){
                                    waitApplyFriendList.add(personal);
                                }
                            }
                            if (waitApplyFriendList != null && waitApplyFriendList.size() > 0) {

                                msgNum+=waitApplyFriendList.size();
                                if(msgNum>99) msgNum=99;
                                ShortcutBadger.applyCount(SurveyApp.this,msgNum);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Creates a new client on every call, asking for a fix every 3000 ms in battery-saving mode
     * with mock locations refused. The listener is rebuilt here when stopGaodeLocation has nulled
     * it. Stopping before starting makes the start a clean restart.
     */
    public void initGaodeLocation() {
        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(3000);
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setMockEnable(false);
        if (mLocationListener == null) {
            mLocationListener = new GaodeLocationLintener();
        }
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(option);
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    /**
     * Keeps the client object but nulls the listener, so the next initGaodeLocation attaches a new
     * one.
     */
    public void stopGaodeLocation(){
        if(mLocationClient!=null){
            mLocationClient.stopLocation();
            mLocationClient.unRegisterLocationListener(mLocationListener);
            mLocationListener = null;
        }
    }

    /**
     * Fixes with a non-zero error code are dropped. The rest are converted from GCJ-02 to WGS-84
     * through TransformUtil: p[0] is latitude and p[1] is longitude. Location type 6 is labelled
     * "Gcell" and every other type "Gwifi". The shared static Location is updated in place and
     * stamped with the current time.
     */
    static class GaodeLocationLintener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if(location == null) return;
            if(location.getErrorCode() != 0) return;

            double[] p = TransformUtil.gcj02ToGps84(location.getLatitude(), location.getLongitude());

            m_locationGaode.setLatitude(p[0]);
            m_locationGaode.setLongitude(p[1]);

            m_locationGaode.setProvider(location.getLocationType() == 6 ? "Gcell" : "Gwifi");
            m_locationGaode.setAccuracy(location.getAccuracy());
            m_locationGaodeTime = System.currentTimeMillis();
        }
    }


    public void setNeedBindAlias(boolean needBindAlias) {
        mNeedBindAlias = needBindAlias;
    }


    /**
     * mNeedBindAlias is set before the empty-id check, so the flag rises even when nothing is
     * unbound. The top activity is the context for the SDK call. Only a successful unbind writes
     * isBindAlias=false.
     */
    public void unBindGetuiAlias(String id){
        // 保存一下状态, 下次再进行绑定
        mNeedBindAlias = true;
        if(TextUtils.isEmpty(id)) return;
        boolean r = PushManager.getInstance().unBindAlias(ActivityCollector.getTopActivity(), id, false);
        if(r) {
            SharedPrefrencesUtil.saveData(this, "user", "isBindAlias", false);
        }
        Log.i("getui","unBindGetuiAlias: "+r);
    }

    //绑定别名
    private void bindGetuiAlias(String id) {
        // Push is turned on before the id check, so even an empty id switches push on. A failed
        // bind leaves mNeedBindAlias true; a successful one clears it and saves isBindAlias=true.
        if (!PushManager.getInstance().isPushTurnedOn(this)) {
            PushManager.getInstance().turnOnPush(this);
        }

        if(TextUtils.isEmpty(id)) return;
        boolean r = PushManager.getInstance().bindAlias(ActivityCollector.getTopActivity(), id);
        if(!r) {
            mNeedBindAlias = true;
        } else {
            mNeedBindAlias = false;
            SharedPrefrencesUtil.saveData(this, "user", "isBindAlias", true);
        }
        Log.i("ykgetui","bindGetuiAlias: "+r);
    }

    /**
     * The pending call payload for startVideoService, set to null once it has been handed to
     * VideoService.
     */
    CustomNotification m_message;

    //设置个推Psuh 消息的tag
    private static void setGetuiPushTag(String tag) {
        // Splits a comma-separated string into tags, so "a,b" gives two tags. The current
        // milliseconds serve as the request's serial string.
        if(TextUtils.isEmpty(tag)) return;
        Log.i("getui","setGetuiPushTag: "+tag);
        String[] tags = tag.split(",");
        Tag[] gtags = new Tag[tags.length];
        for(int i = 0; i < tags.length; i++) {
            gtags[i] = new Tag();
            gtags[i].setName(tags[i]);
        }

        int ret = PushManager.getInstance().setTag(ActivityCollector.getTopActivity(),
                gtags, ""+System.currentTimeMillis());
        Log.i("getui","setGetuiPushTag result: "+ret);
    }

    private void msgJump(IMMessage imMessage) {
        // No notification is posted while the contacts or chat screen is on top; those screens get
        // the broadcast instead.
        if (ActivityCollector.getTopActivity() instanceof ContactsActivity || ActivityCollector.getTopActivity() instanceof ChatActivity) {

        } else {
            // A conversation stored with the Mute notify type gets no notification.
            int type= ChatDbManager.getInstance(this).isIgnoreNotifyFromDb(imMessage.getSessionId(),strErr);
            if (type==TeamMessageNotifyTypeEnum.Mute.getValue()) {
                return;
            }
            int msgType = 1;
            Personal p=new Personal();
            WorkGroup workGroup = new WorkGroup();
            if (imMessage.getSessionType() == SessionTypeEnum.P2P) {
                p.setAccid(imMessage.getSessionId());
                msgType = 1;
            } else if (imMessage.getSessionType() == SessionTypeEnum.Team) {
                workGroup.setAccid(imMessage.getSessionId());
                msgType = 2;
            }
            String myName = "";
            Map<String, Object> remoteExtension = imMessage.getRemoteExtension();
            if (remoteExtension != null) {
                for (Map.Entry<String, Object> entry : remoteExtension.entrySet()) {
                    // These casts assume the extension values are Strings, unlike
                    // onMessageIncoming, which uses String.valueOf. The "name" value becomes the
                    // notification title and is empty when absent.
                    if (entry.getKey().equals("userId")) {
                        p.setId((String) entry.getValue());
                    } else if (entry.getKey().equals("name")) {
                        myName = (String) entry.getValue();
                        p.setName((String) entry.getValue());
                        workGroup.setName((String) entry.getValue());
                    } else if (entry.getKey().equals("workId")) {
                        workGroup.setWorkId((String) entry.getValue());
                    }
                }
            }

            if(isOnlineLogin()){
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                Intent intent1 = new Intent(getApplicationContext(), ContactsActivity.class);
                Intent intent2 = new Intent(getApplicationContext(), ChatActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("chatType", msgType);
                bundle.putSerializable("personal", p);
                bundle.putSerializable("workGroup", workGroup);
                intent2.putExtras(bundle);
                // The back stack is Main, Contacts, Chat, so pressing back from the chat leads
                // through the contacts list. Request code 0 with FLAG_UPDATE_CURRENT makes every
                // online notification share one PendingIntent whose extras are replaced by the
                // newest message.
                PendingIntent pendingIntent = PendingIntent.getActivities(this, 0, new Intent[]{intent, intent1, intent2}, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder1 = new NotificationCompat.Builder(this);

                builder1.setContentIntent(pendingIntent);
                // 5 is Notification.DEFAULT_SOUND (1) plus DEFAULT_LIGHTS (4), with no default
                // vibration.
                builder1.setDefaults(5);
                Notification notification =
                        builder1.setSmallIcon(R.mipmap.logo3)
                                .setContentTitle(myName)
                                .setContentText(imMessage.getContent())
                                .build();
                notification.flags=Notification.FLAG_AUTO_CANCEL;
                // The cast binds before the division: the millisecond time is narrowed to int
                // first, then divided by 1000. Notifications posted within the same 1000 ms window
                // therefore share an id, and the later one replaces the earlier.
                notificationManager.notify((int) System.currentTimeMillis()/1000, notification);
            }else{
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<IMMessage> messages=new ArrayList<>();
                messages.add(imMessage);
                // When not logged in online, the splash screen receives the message list under
                // NIM's notify-content extra key. Request code 1 keeps this PendingIntent apart
                // from the online one.
                bundle.putSerializable("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
                intent.putExtras(bundle);
                PendingIntent pendingIntent = PendingIntent.getActivities(this, 1, new Intent[]{intent}, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder1 = new NotificationCompat.Builder(this);

                builder1.setContentIntent(pendingIntent);
                builder1.setDefaults(5);
                Notification notification =
                        builder1.setSmallIcon(R.mipmap.logo3)
                                .setContentTitle(myName)
                                .setContentText(imMessage.getContent())
                                .build();
                notification.flags=Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify((int) System.currentTimeMillis()/1000, notification);
            }
        }
    }

    public PubDef.UserAccount getMyAccount() {
        return myAccount;
    }

    public void setMyAccount(PubDef.UserAccount myAccount) {
        this.myAccount = myAccount;
    }

    /**
     * offline.xml is deleted and copied from the assets on every call, so the asset version always
     * replaces the file on disk. mkdir creates only the last missing directory, and any exception
     * is swallowed.
     */
    private void copyOfflineFile() {
        try {
            String toPathString = PubDef.OFFLINE_MAPS;
            File dir = new File(PubDef.APP_PATH);
            File toPath = new File(toPathString);
            if (!dir.exists())
                dir.mkdir();
            if (!toPath.exists())
                toPath.mkdir();
            FileUtil.deleteFile(toPathString + "offline.xml");
            AssetCopy.copyAssetToSDCard(getAssets(), "offline.xml", toPathString);
        } catch (Exception e) {
        }
    }

    /**
     * 复制视频帮助视频
     */
    private void copyVideoTip() {
        // Each video asset is copied only when its file is missing, so an existing file is never
        // overwritten. A failed copy is printed and the other file is still tried.
        File dir = new File(PubDef.APP_PATH);
        if (!dir.exists())
            dir.mkdir();
        if (!new File(dir + "/multipolygon_tip2.mp4").exists()) {
            try {
                AssetCopy.copyAssetToSDCard(getAssets(), "multipolygon_tip2.mp4", PubDef.APP_PATH);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!new File(dir + "/cloud_tip_new.mp4").exists()) {
            try {
                AssetCopy.copyAssetToSDCard(getAssets(), "cloud_tip_new.mp4", PubDef.APP_PATH);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制用户手册
     */
    public boolean copyManual() {
        // Returns true when the manual already exists or was just copied, and false only when the
        // copy throws IOException.
        File dir = new File(PubDef.REPOSITORY_PATH);
        if (!dir.exists())
            dir.mkdir();
        if (!new File(dir + File.separator + "用户手册.pdf").exists()) {
            try {
                AssetCopy.copyAssetToSDCard(getAssets(), "用户手册.pdf", PubDef.REPOSITORY_PATH);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return true;
        }
    }


    /**
     * Counts started minus stopped activities. The count reaching 0 means the app left the
     * foreground; a start while in the background means it came back. For example, A starts (1), B
     * starts (2), A stops (1), B stops (0) and leaveApp runs; the next start calls back2App. The
     * other callbacks only log.
     */
    private Application.ActivityLifecycleCallbacks mActivityLife = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.i("haha", "onActivityCreated: " + activity.toString() + ", taskId: " + activity.getTaskId());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.i("haha", "onActivityDestroyed: " + activity.toString() + ", taskId: " + activity.getTaskId());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.i("haha", "onActivityPaused: " + activity.toString() + ", taskId: " + activity.getTaskId());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.i("haha", "onActivityResumed: " + activity.toString() + ", taskId: " + activity.getTaskId());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.i("haha", "onActivitySaveInstanceState: " + activity.toString() + ", taskId: " + activity.getTaskId());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.i("haha", "onActivityStarted: " + activity.toString() + ", taskId: " + activity.getTaskId());
            appCount++;
            if (isRunInBackground) {
                back2App(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.i("haha", "onActivityStopped: " + activity.toString() + ", taskId: " + activity.getTaskId());
            appCount--;
            if (appCount == 0) {
                leaveApp(activity);
            }
        }
    };

    /**
     * appCount is the number of started, not yet stopped activities. isRunInBackground is set by
     * leaveApp and cleared by back2App.
     */
    private int appCount;
    private boolean isRunInBackground;

    private void initBackgroundCallBack() {
        registerActivityLifecycleCallbacks(mActivityLife);
    }

    /**
     * The flag is cleared first, so a return from the background is handled once even when it ends
     * early. Login-flow screens and offline sessions are skipped. If the session saved by leaveApp
     * differs from the live one, or the live map has no entry for the current URL prefix,
     * everything is torn down and the splash screen opens. For example, saved "s1" and live "s2"
     * causes a restart.
     */
    private void back2App(Activity activity) {
        isRunInBackground = false;
        if (activity instanceof SplashActivity || activity instanceof RegistActivity
                || activity instanceof LoginActivity || activity instanceof RegionSelectActivity) {
            return;
        }
        if (!isOnlineLogin()) {
            return;
        }
        boolean sameSession = false;
        if (SurveyLogic.MAP_SESSION.containsKey(SurveyLogic.getUrlPrefix()) ) {
            String sessionOld = (String) SharedPrefrencesUtil.getData(getApplicationContext(), "user",
                    "session_value", "");
            String sessionCur = SurveyLogic.MAP_SESSION.get(SurveyLogic.getUrlPrefix());
            sameSession = sessionOld.equals(sessionCur);
        }
        if(!sameSession) {
            // 会话已失效, 关闭所有activity
            ActivityCollector.finishAll();
            clearDbManager();
            NIMClient.getService(AuthService.class).logout();
            // After finishAll, an activity may still be reported on top. If one is, it is used to
            // start the splash screen; otherwise the application context needs
            // FLAG_ACTIVITY_NEW_TASK to start an activity.
            Activity act = ActivityCollector.getTopActivity();
            if(act != null) {
                Intent intent=new Intent(act, SplashActivity.class);
                act.startActivity(intent);
            } else {
                Intent intent=new Intent(getApplicationContext(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    private void leaveApp(Activity activity) {
        isRunInBackground = true;
        // Saves the live session for back2App to compare against. With no entry for the current
        // prefix, the previously saved value stays.
        if (SurveyLogic.MAP_SESSION.containsKey(SurveyLogic.getUrlPrefix()) ) {
            String session = SurveyLogic.MAP_SESSION.get(SurveyLogic.getUrlPrefix());
            SharedPrefrencesUtil.saveData(getApplicationContext(), "user",
                    "session_value", session);

        }
    }

    /**
     * 监听账号在其他设备登录
     */
    private void kickOutDialog() {
        // Listens to the NIM online status. When the status says the SDK will not log in again by
        // itself, and an activity is on top, it unbinds the push alias, logs out, clears sessions,
        // stops further requests and shows a blocking dialog. The left button returns to the
        // splash screen. The right button also clears the saved layer, password and login token,
        // then opens the login screen.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(new Observer<StatusCode>() {

            @Override
            public void onEvent(StatusCode code) {
                if (code.wontAutoLogin()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
                    String mStartTime = TimeUtil.stampToDate(System.currentTimeMillis(), sdf);
                    final String message = "您的账号于" + mStartTime + "在其他设备上登录，本设备需要您重新登录！如果不是您的操作，您的密码已经泄露，请尽快修改密码!";
                    if(ActivityCollector.getTopActivity() == null) return;
                    unBindGetuiAlias( getUserID() );
                    setNeedBindAlias(true);
                    NIMClient.getService(AuthService.class).logout();
                    getSurveyLogic().clearSessions();
                    setCanContinueSendRequest(false);
                    final OnlineToOffDialog dialog=new OnlineToOffDialog(ActivityCollector.getTopActivity(), "下线通知",
                            message);
                    dialog.show();
                    //设置对话框宽度
                    WindowManager.LayoutParams lp = dialog.getWindow()
                            .getAttributes();
                    // Sets the dialog width to the display width, so it spans the whole screen.
                    lp.width = ActivityCollector.getTopActivity().getWindowManager()
                            .getDefaultDisplay().getWidth();
                    dialog.getWindow().setAttributes(lp);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setLeftButtonText("重新登录");
                    dialog.setRightButtonText("确定");

                    dialog.setOnOnlineToOfflineClickListener(new OnlineToOffDialog.OnOnlineToOfflineClickListener() {
                        @Override
                        public void onLeftButtonClick() {
                            dialog.dismiss();
                            ActivityCollector.finishAll();
                            clearDbManager();
                            Intent intent=new Intent(ActivityCollector.getTopActivity(), SplashActivity.class);
                            ActivityCollector.getTopActivity().startActivity(intent);
                        }

                        @Override
                        public void onRightButtonClick() {
                            dialog.dismiss();
                            SharedPrefrencesUtil.saveData(ActivityCollector.getTopActivity(),"task_layer_filename","task_layer_key","");//下线把图层清零
                            SharedPreferences.Editor personalEdit = ActivityCollector.getTopActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
                            personalEdit.putString("password", "");//清空密码
                            personalEdit.putString("login_token","");
                            personalEdit.commit();
                            ActivityCollector.finishAll();
                            clearDbManager();
                            Intent intent=new Intent(ActivityCollector.getTopActivity(), LoginActivity.class);
                            ActivityCollector.getTopActivity().startActivity(intent);
                        }
                    });
                }
            }
        }, true);
    }

    /**
     * 关闭安卓9.0私有api的dialog
     */
    private void closeAndroidPDialog() {
        // Uses reflection on framework classes. The second block sets ActivityThread's
        // mHiddenApiWarningShown to true, so the framework treats the hidden-API warning as
        // already shown. Each block catches its own exceptions, so a failure in the first still
        // lets the second run.
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a pending m_message. Otherwise it wakes the screen, and with overlay
     * permission it starts VideoService with the payload and clears it. Without permission it
     * shows the permission dialog and keeps m_message, so a later call can try again.
     */
    public void startVideoService(){
        if(m_message==null){
            return;
        }else{
            wakeAndUnlock();
        }
        // 开启悬浮窗服务
        if (Settings.canDrawOverlays(m_context)) {
            Intent msgIntent = new Intent(getApplicationContext(), VideoService.class);
            msgIntent.putExtra("KEY_CALL_CONFIG", m_message);
            startService(msgIntent);
            m_message=null;
        } else {
            videoPermissionDialog();
        }
    }

    private void videoPermissionDialog() {
        // The dialog needs an activity on top; without one, only a toast is shown. Confirming
        // opens the overlay-permission settings with FLAG_ACTIVITY_NEW_TASK, because it is started
        // from the application context.
        if(ActivityCollector.getTopActivity() == null){
            ToastUtil.showMsg(m_context, "视频通话异常 Activity is null " );
            return;
        }
        LogoffDialog dialog = new LogoffDialog(ActivityCollector.getTopActivity(), null,
                "你的手机没有授权悬浮窗的权限，\n无法正常视频通话，是否开启！", 2);
        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog dialog) {
                dialog.dismiss();
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            @Override
            public void setcancel(LogoffDialog dialog) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOperateStr("退出", "开启");
        dialog.show();
        dialog.setWH(0.93, 0.24);
    }

    /**
     * SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired.
     * acquire() without a timeout holds the lock until release is called on it.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void wakeAndUnlock() {
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
        wl.acquire();
    }

    /**
     * The possible values of nowLocationWay, which starts at AMAP.
     */
    public enum LocationWay {
        GPS,
        AMAP,
        WOCAN
    }

}
