/*
 * Drives the patrol photo screen, which lists the locally stored galleries for one patrol task. It
 * pages them 20 at a time from GalleryDbManager and, when online, refreshes each page with drone
 * times and approval steps fetched from the server. The same screen creates new records after a
 * location check and a patrol sign-in, lists sign-in history by date, and exports a gallery
 * archive PDF. It also runs a two-way sync: an incremental pass built on operation records when a
 * last sync time exists, or a full pass otherwise, both reporting through a progress dialog. The
 * galleries list, filterBean, CURRENT_TYPE, the shared error buffer and the continueSyn flag carry
 * state between these flows. showLayout(PatrolTaskNetBean) has to run first so the task, its time
 * window and its sign-in data are set before anything loads.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.gallery.adapter.TaskLocAdapter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.patrol.adapter.TypeFilterAdapter;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import app.recycler.CommonAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.os.Build;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.UploadOperRecordDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import android.content.IntentFilter;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import app.recycler.MultiTypeAdapter;
import loadmore.LoadMoreAdapter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.widget.Button;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.recycler.CommonViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.patrol.bean.SignInBean;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import androidx.core.content.ContextCompat;
import java.util.concurrent.TimeUnit;
import android.view.Gravity;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import java.util.Iterator;
import android.view.WindowManager;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import java.io.IOException;
import android.os.Looper;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxEntity;
import com.garralin.cloudquery_leader.util.LogUtils;
import java.text.DecimalFormat;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import android.app.Activity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import android.Manifest;
import android.content.pm.PackageManager;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;

/**
 * Works as one screen managed through the BaseUIMgr hooks: addLayout inflates or re-shows the
 * view, hiddenLayout and destroyLayout hide or tear it down, and backBtnClick decides between
 * leaving delete mode and closing. Every header, chip and tab registered in initUI sends its
 * clicks to the single onClick switch below, which dispatches on the view id.
 */
public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Has the same value as the failure branch of the handler (case 2); that switch tests the
     * literal numbers, not these constants.
     */
    private static final int GALLERY_ARCHIVE_FAIL = 2;
    /**
     * Has the same value as the handler's success branch (case 1), which opens the share dialog
     * for the downloaded archive file.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;

    private TextView titleTv;
    private TextView titleTvBack;
    private ImageView titleRightIv;
    private TextView titleRightTv;
    private LinearLayout titleBack;

    /**
     * The four tab headers. initUI adds them to secondTitles so onClick can select exactly one and
     * set CURRENT_TYPE to match.
     */
    private RelativeLayout snapMyRl, snapTaskShareRl, taskRl, snapTaskAllRl;
    private TextView gm_tv, grzf_tv;
    private TextView blz_tv;
    private TextView cscs_tv;
    private TextView jf_tv, dt_tv, gdbhTv, sddyTv, pw_tv, qtTv;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private ImageView filterImg;
    private LinearLayout filterAllLl, filterTaskLl, filterShareLl;
    /**
     * When true, initDatas and loadMoreDatas ask the database for collected galleries only. The
     * collect toggle in each row also uses it to drop an item that has just been uncollected. The
     * snap_favorite chip sets it, and reset and showLayout clear it.
     */
    private Boolean isCollect = false;
    private ImageView collectZtImg;
    private LinearLayout collectStatuLl;
    private LinearLayout updateStatuLl;
    private LinearLayout updateStatuLlAll, updateStatuLlTask, updateStatuLlShare;
    private TextView wtjTv;
    private TextView ytjTv, ybh_tv, ybj_tv, ssp_my, ssp_share;
    private TextView wtjTvAll;
    private TextView ytjTvAll, ytjTvTask, wtjTvTask, ytjTvShare, wtjTvShare;
    private ImageView levelZkImg;
    private ImageView levelKtImgAll, levelKtImgTask, levelKtImgShare;

    private PopupWindow popupWindow;
    private RecyclerView typeFilterRecycler;
    private TypeFilterAdapter typeFilterAdapter;
    private View popView;
    private CommonAdapter popAdapter;
    private ImageView collect_img;
    private ImageView tjzt_img, kplx_img;

    private LinearLayout delLayout;
    /**
     * Delete-selection mode. While it is true, each row shows its select icon, and the del_layout
     * button deletes every gallery whose selected flag is set. backBtnClick and title_back clear
     * it without leaving the screen.
     */
    private boolean showDel;
    private ViewGroup quickSnapLayout;
    private LinearLayout newAddSnap;
    private LinearLayout upCouldSnap;
    private ImageView snapCheck;
    private TextView newAddName, upCouldName;
    /**
     * Gallery list type codes passed to getGalleryListFromDb. The tab handlers in onClick assign
     * the same numbers as literals: share tab 1006, task tab 1007, own tab 1008, all tab 1009.
     */
    public final static int TYPE_SHARE = 1006;
    public final static int TYPE_TASK = 1007;
    public final static int TYPE_MY = 1008;
    public final static int TYPE_ALL = 1009;
    /**
     * Starts at 1009, the TYPE_ALL value, which matches the all tab that initUI marks selected.
     * destroyLayout sets it back to 1009 so a re-inflated screen and its highlighted tab agree.
     */
    private int CURRENT_TYPE = 1009;

    private LinearLayout newUpLayout;
    private LinearLayout tjzt;
    private ImageView sortImgName;
    private View mainLayout;

    //查询控件
    private TextView reset;
    private TextView ok;
    private GwEditText et_searchkey;
    private TextView tv_search;
    private TextView tv_filter;
    private TextView tv_filter_num;
    private ImageView sortImgTime;


    PopupWindow popupShareWindow;


    /**
     * Formats each row's last-modified time, stored as epoch milliseconds in a string, to minute
     * precision for display.
     */
    public final static SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    private LinearLayout snapTime;
    private TextView snapTimeTv;
    private LinearLayout snapKplxP;
    private LinearLayout snapFavorite;
    private LinearLayout snapFilter;
    private LinearLayout snapName;
    private LinearLayout snapTjztPAll, snapTjztPTask, snapTjztPShare;
    private LinearLayout snapTypeLl;

    /**
     * One row of the time-sort popup: its label and whether it is the chosen option. The popup
     * keeps exactly one entry selected.
     */
    private static class SortFilterBean{
        public String name;
        public boolean isSelected;

        public SortFilterBean(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }
    }
    /**
     * Holds the two sort options added in the constructor. The dismiss listener in showPopupWindow
     * reads whichever entry is selected and turns it into an ascending or descending sort.
     */
    private List<SortFilterBean> sortBeans = new ArrayList<>();

    private TextView zgjf_tv, zszl_tv, wtyz_tv;
    private TextView tdwfxcTv, kswfxcTv;
    private TextView dzzhyhxcTv;
    private TextView phjgTv;
    private TextView jcjdTv;
    private TextView zzxmgzTv, clbzxcTv;
    private TextView nfspTv;


    private LinearLayout bottomLayout;
    private View viewBottom, viewPatrolSign;


    /**
     * Tab headers in the order all, own, task, share. Each tab click walks this list so that only
     * the clicked header stays selected.
     */
    private List<View> secondTitles = new ArrayList<>();
    private RecyclerView snapRecycler, signRecycler;
    private ProgressDialog mProgress;
    private UploadDialog uploadDialog;
    private LinearLayout kplx;

    private RecyclerView loc_recylcer_task;


    /**
     * Number of server rows in a full sync. With currentNum it drives the progress dialog in
     * synGallerys and scales the per-file progress in handler case 13.
     */
    private int totalSize;//总个数
    /**
     * Despite its name, holds the match count returned by the latest getGalleryListFromDb call in
     * initDatas, where -1 means failure. The ok filter case shows it as the filtered total, and
     * destroyLayout resets it to 0.
     */
    private int count;//参与同步的个数
    /**
     * Rows finished so far in synGallerys. When it equals totalSize, the sync is complete.
     */
    private int currentNum;//当前同步的个数

    /**
     * Local operation records left to push in uploadSync after 2D-fly and 3D-title media records
     * are dropped. afterHandleLocalRecords runs only when handledLocalRecordNum reaches this
     * value.
     */
    private int totalLocalRecordNum;//总条数
    private int handledLocalRecordNum = 0;//已处理的条数

    /**
     * One buffer shared by nearly every database and network call in this class as the
     * out-parameter for error text. Toasts and exceptions show its whole accumulated content, so a
     * message can include text from earlier calls.
     */
    StringBuffer error = new StringBuffer();


    private View offline_tips;


    /**
     * The rows currently shown. initDatas fills the first page, loadMoreDatas appends later pages,
     * and row and bulk deletes remove entries in place before loadMoreAdapter is notified.
     */
    private List<Gallery> galleries = new ArrayList<>();

    private TaskLocAdapter taskLocAdapter;

    CommonAdapter adapter;

    /**
     * Task names shown as selectable chips on the task tab's filter panel. refreshTaskNames and
     * the snap_filter case merge them with the database by task name, so beans already present
     * keep their selected state.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();
    /**
     * The patrol task this screen serves, set by showLayout(PatrolTaskNetBean). Sign-in, sign-in
     * history, track viewing and the upload activity all read its plan id and task id.
     */
    private PatrolTaskNetBean patrolTaskNetBean;
    private MultiTypeAdapter snapAdapter;

    /**
     * Page size for the gallery list. The paging code compares sizes with the literal 20, which
     * has the same value.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * The task's time window. When both are positive, the database queries are limited to it;
     * otherwise the queries without a range are used.
     */
    private long startTime, endTime;

    private View signViewRefresh;
    private TextView tvPatrolSign, tvPatrolPhoto;

    private CommonAdapter<SignInDateBean> signInAdapter;


    /**
     * Footer wrappers that add a loading row and fire onLoadMoreRequested, one for the gallery
     * list and one for the sign-in list.
     */
    private LoadMoreAdapter loadMoreAdapter, signLoadMoreWrapper;

    /**
     * Collects the subscriptions from quick snap, sign-in, paging and refresh so destroyLayout can
     * dispose them together. showLayout creates a new one if it is missing or already disposed,
     * because a disposed CompositeDisposable immediately disposes anything added to it.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * The current sync step's subscription, either the full-sync row pipeline or the final upload
     * call. Both cancel listeners dispose it.
     */
    private Disposable synDisposable;
    /**
     * The local-record upload pipeline started by uploadSync, disposed by the incremental sync's
     * cancel listener.
     */
    private Disposable uploadDisposable;

    private TaskChangeBroadcastReceiver mTaskChangeBroadcastReceiver;

    /**
     * Listens for the "task.change" broadcast registered in initBroadcast.
     */
    class TaskChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Set first and cleared only after an immediate refresh, so a change that arrives
            // while the screen is hidden is remembered and handled by showLayoutFromStack.
            mIsTaskChange = true;

            // 界面当前可见时直接刷新，否则在 showLayoutFromStack 中刷新
            if (PatrolQuickSnapMgr.this.isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

    /**
     * Filter chips shared by the all and own tabs, gathered in initUI. The ok case turns the
     * selected chips into filter strings by their trimmed text, and snap_filter reselects them by
     * the same text.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Chips for the all filter panel. These are not in the onClick switch, so the default branch
     * toggles them.
     */
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    /**
     * Confirmed filter strings kept per tab. A tab click passes the matching list to filterBean,
     * so each tab restores its own last confirmed filters, and showLayout clears all four.
     */
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();

    /**
     * Holds the active query settings (filter strings, type field entities, sort field and
     * direction) and is passed to every gallery list query. showLayout replaces it with a new
     * instance.
     */
    private FilterBean filterBean = new FilterBean();

    /**
     * Progress budget for incremental sync: 10% fetching server records, 40% applying them, 40%
     * pushing local records and 10% for the final upload, adding up to SYN_PROCESS_MAX.
     * synIncrement2 and uploadSync write the same shares as literals (0.1f, 0.4f, 0.5f, 90).
     */
    private static final int SYN_PROCESS_MAX = 100;
    private static final float PERCENT_SYN_GET_NET = 0.1f;
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * The gallery being exported, kept so handler case 11 can build its share JSON after the
     * photos are uploaded.
     */
    private Gallery archiveGallery;
    /**
     * A one-at-a-time gate for full-sync uploads. synGallerys sets it to false before each upload
     * and spins until it is true again. It turns true again after the handler's switch only when
     * case 11 or 12 ends with break (that is, outside an archive share), or when the import or
     * upload step throws.
     */
    private boolean continueSyn  =true;

    /**
     * Tells downloadGalleryPdf whether the archive result is reported from its own thread. It is
     * false only when photos have to be uploaded first, so the handler reports the result instead.
     */
    private boolean canShareDirect = true;

    /**
     * Photos of archiveGallery, loaded by downloadGalleryPdf with marked photos sorted first, and
     * read again in handler case 11 to build the share list.
     */
    private List<Media> mediaList = new ArrayList<>();
    private File archiveFile;
    private String archiveTemplateId;
    /**
     * True while an archive export is running. Handler cases 11, 12 and 13 check it to tell
     * archive upload messages apart from sync upload messages. Cases 1, 2 and 12 clear it when the
     * export ends.
     */
    private boolean isArchiveSharing = false;

    /**
     * Sign-in history accumulated page by page. getSignData derives the next page number from its
     * size, and signInAdapter displays this same list.
     */
    private List<SignInDateBean> signInDateBeans = new ArrayList<>();

    /**
     * Type filter choices loaded by initTypeFilterData. Their isSel flags are the live chip state;
     * copyTypeFilterList snapshots the selected ones into filterBean and notifyTypeFilterSel
     * restores them.
     */
    private List<SelectEnumDomain> selectEnumDomainList = new ArrayList<>();

    /**
     * Hides the "filtered count" badge. The ok case posts it with a 3 second delay after removing
     * any earlier pending copy, so the badge always stays up a full 3 seconds after the latest
     * confirm.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    /**
     * Seeds the time-sort popup with two options, the second selected, so the popup opens with
     * that one highlighted.
     */
    public PatrolQuickSnapMgr(Context context, ViewGroup parent, UIManager uiManager) {
        super(context, parent, uiManager);
        sortBeans.add(new SortFilterBean("\u65f6\u95f4\u4ece\u8fdc\u5230\u8fd1", false));
        sortBeans.add(new SortFilterBean("\u65f6\u95f4\u4ece\u8fd1\u5230\u8fdc", true));
    }

    /**
     * 任务选择界面是否改变了正在执行的任务id
     * 如果改变了并且当前该界面显示就刷新数据，如果不显示，那么在界面从栈中恢复时刷新
     */
    private boolean mIsTaskChange = false;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs this
     * object. The same instance is passed into downloads and uploads, which report through these
     * message codes. Cases that return skip the continueSyn reset after the switch; only cases 11
     * and 12 can break out to it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The archive file has finished downloading; the progress dialog is closed and the
                // share state is cleared.
                case 1:
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    // A zero-length file means the download produced nothing, so a message is
                    // shown instead of opening the share dialog on an empty file.
                    if (archiveFile.length() == 0) {
                        ToastUtil.showMsgInCenterLong(mContext, "\u4e0b\u8f7d\u6587\u4ef6\u4e3a\u7a7a");
                    } else {
                        FileShareDialog fileShareDialog = new FileShareDialog(mContext, archiveFile.getPath());
                        fileShareDialog.show();
                    }
                    return;
                // The archive download failed. The toast appends the shared error buffer, which
                // may contain text from earlier calls.
                case 2:
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "\u4e0b\u8f7d\u5931\u8d25\uff01" + error.toString());
                    return;
                // Upload success. During an archive share it means the photos are uploaded, so the
                // archive download now starts on a worker thread. Otherwise it finishes a
                // full-sync gallery upload, and the break leads to continueSyn being reset.
                case 11:
                    if (isArchiveSharing) {
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The share payload is the gallery's own share JSON plus the
                                    // user name and a "list" array of photo entries.
                                    JSONObject shareJson = archiveGallery.getShareJson();
                                    shareJson.put("username", mApp.getUserName());
                                    JSONArray array = new JSONArray();
                                    for (Media media : mediaList) {
                                        if (media.getType() == Media.TYPE_PHOTO) {
                                            if (!TextUtils.isEmpty(media.getServerpath())) {
                                                if (!media.getServerpath().startsWith("http") && mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                                    media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint.replaceFirst("^http://", ""), media.getServerpath()));
                                                }
                                            }
                                            // Every photo is added whether or not its path was
                                            // rewritten. Video and audio entries are left out of
                                            // the list.
                                            array.put(media.getShareJson());
                                        }
                                    }
                                    shareJson.put("list", array);
                                    Log.i("haha", "run: " + shareJson.toString());

                                    // Runs the blocking download on the worker thread. The outcome
                                    // goes back to the handler as 1 or 2, so the dialog and toasts
                                    // are handled on the handler's thread.
                                    if (mApp.getSurveyLogic().downloadGalleryArchive(archiveFile, shareJson.toString(), archiveTemplateId, error)) {
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    } else {
                                        handler.sendEmptyMessage(2);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    handler.sendEmptyMessage(2);
                                }
                            }
                        });
                        return;
                    } else {
                        // For each uploaded gallery, the apply flag is set first and the
                        // draw-shape flag cleared second. If either update fails, the loop stops
                        // and continueSyn is still set below. A failed upload record only shows a
                        // toast and the loop goes on.
                        for (int i = 0; i < uploadgalleries.size(); i++) {
                            Toast.makeText(mContext, uploadgalleries.get(i).getName() + "\u4e0a\u4f20\u6210\u529f" + error.toString() ,Toast.LENGTH_SHORT).show();
                            if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(uploadgalleries.get(i).getId(), true, error)) {
                                Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + error.toString(),Toast.LENGTH_SHORT).show();
                                break;
                            }
                            if (!GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(uploadgalleries.get(i).getId(), false, error)) {
                                Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + error.toString(),Toast.LENGTH_SHORT).show();
                                break;
                            }
                            // Logs the successful upload with the gallery id in the first and last
                            // positions, the value 1, and the current time in milliseconds as
                            // text.
                            UploadRecordBean recordBean = new UploadRecordBean(uploadgalleries.get(i).getId(), 1, System.currentTimeMillis() + "", uploadgalleries.get(i).getId());
                            if (!GalleryDbManager.getInstance(mContext).addUploadGalleryRecord(recordBean, error)) {
                                Toast.makeText(mContext, error.toString(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                // Upload failure. During an archive share it ends the export with the error text.
                // In sync mode it only shows one toast per gallery, and the break still resets
                // continueSyn so the next row can proceed.
                case 12:
                    if (isArchiveSharing) {
                        if(mProgress != null && mProgress.isShowing()){
                            mProgress.dismiss();
                        }
                        isArchiveSharing = false;
                        ToastUtil.showMsgInCenterLong(mContext, "\u5206\u4eab\u5931\u8d25\uff1a"+error.toString());
                        return;
                    } else {
                        for (int i = 0; i < uploadgalleries.size(); i++) {
                            Toast.makeText(mContext, uploadgalleries.get(i).getName() + "\u4e0a\u4f20\u5931\u8d25" + error.toString() ,Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                // Per-file upload progress in arg1 out of arg2. It is scaled into the full-sync
                // total: with currentNum 2, totalSize 5, arg1 30 and arg2 100, the dialog gets
                // 2*100+30 = 230 of 5*100 = 500, which is 46%. Archive uploads skip this.
                case 13:
                    if (!isArchiveSharing) {
                        int progress1 = msg.arg1;
                        int total1 = msg.arg2;
                        Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + progress1 + ", " + total1);
                        uploadDialog.updateProgress(currentNum * total1 + progress1, totalSize * total1);
                    }
                    return;

                default:
                    return;
            }

            // Reached only when case 11 or 12 breaks in sync mode. Releases the wait loop in
            // synGallerys so the next gallery upload can start.
            continueSyn = true;
        }
    };
    /**
     * Archive template choices; nothing in this class fills it.
     */
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    /**
     * Set by showSharePopupWindow: hasShape when the gallery has a drawn shape, and hasCloud when
     * its request id has a cloud service with state 1. Turning on archive export requires both.
     */
    boolean hasCloud = false;
    boolean hasShape = false;
    /**
     * The single gallery currently being uploaded in a full sync. The handler reads it in cases 11
     * and 12 to name that gallery in its toasts and database updates.
     */
    List<Gallery> uploadgalleries = new ArrayList<>();

    //添加快速拍摄照片
    private void addQuickSnap() {
        // Creates a new patrol photo record at the current location. The background step gets a
        // default name from the database and signs in to the patrol task if this user has not yet
        // signed in. The UI step then records the sign-in, starts the track service, assigns a
        // group label and opens the detail screen for the unsaved gallery. Without a location fix
        // nothing is created.
        final GeoPoint point = mApp.getMyLocationOverlay().getMyLocation();
        if (point == null) {
            Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
        } else {
            final Gallery galleryNew = new Gallery();
            galleryNew.setId(UUID.randomUUID().toString());
            // Location coordinates are stored as integer microdegrees, so dividing by 1e6 gives
            // decimal degrees; for example 116397000 becomes 116.397.
            galleryNew.setLon(point.getLongitudeE6() / 1e6);
            galleryNew.setLat(point.getLatitudeE6() / 1e6);
            //创建照片、视频的文件夹
            creatSnapDir(galleryNew.getId());
            long times = System.currentTimeMillis();
            galleryNew.setCreatTime(String.valueOf(times));    // 创建时间
            galleryNew.setLastModifyTime(String.valueOf(times));
            // The dialog is created once and reused by every long operation in this class, each of
            // which sets its own message and cancel flags.
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("请稍候...");
            mProgress.show();
            // Runs on the scheduler that RxJavaUtil.transformerToMain configures, with results
            // delivered to the UI. The emitted map carries two values at once: the default name as
            // its only key and the sign-in result as that key's value.
            Disposable syncDisposable =
                    Observable.create(new ObservableOnSubscribe<Map<String, Integer>>() {
                        @Override
                        public void subscribe(ObservableEmitter<Map<String, Integer>> emitter) throws Exception {
                            StringBuffer galleryName = new StringBuffer();
                            //获取图斑默认名称
                            boolean succ = GalleryDbManager.getInstance(mContext).getGalleryName(
                                    mApp, galleryNew.getLon(), galleryNew.getLat(), galleryName, error);
                            //签到
                            int id = 0;
                            // Sign-in is skipped when the per-user "is_sign_in" preference is
                            // already set; id is then forced to 1 so the positive-id check below
                            // passes. A failed name lookup leaves id at 0.
                            if (succ) {
                                boolean is_sign_in = (boolean) SharedPrefrencesUtil.getData(mContext, "user", mApp.getUserID() + "is_sign_in", false);
                                if (!is_sign_in) {//未进行巡查任务签到
                                    double lon = point.getLongitudeE6() / 1e6;
                                    double lat = point.getLatitudeE6() / 1e6;
                                    id = mApp.getSurveyLogic().patrolSignIn(patrolTaskNetBean.getPlanId(), patrolTaskNetBean.getId(), lon, lat, error);
                                } else {
                                    id = 1;
                                }
                            }
                            // The name failure is reported first. After that, a non-positive
                            // sign-in id is treated as a sign-in failure, and either error reaches
                            // the second consumer as a toast. The isDisposed checks stop errors
                            // being emitted after the screen has disposed the subscription.
                            if (!succ) {
                                if (emitter.isDisposed()) return;
                                emitter.onError(new Throwable("获取默认名称失败！" + error.toString()));
                            } else if (id > 0) {
                                Map<String,Integer> mapNameAndId = new HashMap<>();
                                mapNameAndId.put(galleryName.toString(), id);
                                emitter.onNext(mapNameAndId);
                                emitter.onComplete();
                            } else {
                                if (emitter.isDisposed()) return;
                                emitter.onError(new Throwable("签到失败：" + error.toString()));
                            }

                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Map<String, Integer>>() {
                        @Override
                        public void accept(Map<String, Integer> nameAndout) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            String defaultName = "";
                            int localNum = 0;
                            // The map has exactly one entry, so the loop reads its key and value
                            // and stops.
                            for (String s_k : nameAndout.keySet()) {
                                defaultName = s_k;
                                localNum = nameAndout.get(s_k);
                                break;
                            }
                            // The first successful sign-in for this user saves the flag, plan id
                            // and task id, and then starts PatrolTrackService. On Android 8.0 (API
                            // 26) and later, startForegroundService is needed to start a service
                            // while the app may be in the background.
                            boolean is_sign_in = (boolean) SharedPrefrencesUtil.getData(mContext, "user", mApp.getUserID() + "is_sign_in", false);
                            if (!is_sign_in){
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "is_sign_in", true);
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "jhid", patrolTaskNetBean.getPlanId());
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "xsrwid", patrolTaskNetBean.getId());
                                Intent intent = new Intent(mContext, PatrolTrackService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    mContext.startForegroundService(intent);//8.0及以上使用这种方法启动服务
                                } else {
                                    mContext.startService(intent);
                                }
                                ToastUtil.showMsgInCenterLong(mContext,"已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束】可结束本次巡查轨迹记录!");
                            }
                            //名称
                            galleryNew.setName(defaultName);
                            //根据拍照获取组名
                            int size = GalleryDbManager.getInstance(mContext).getGallerySize(error);
                            if (size == -1) {
                                ToastUtil.showMsgInCenterLong(mContext, "getGallerySize获取随手拍数目出错：" + error);
                            } else {
                                String group = "";
                                if (size < 9) {
                                    group = "0" + (size + 1) + "号";
                                } else {
                                    group = (size + 1) + "号";
                                }
                                galleryNew.setGalleryName(group);
                            }
                            // The new gallery exists only in memory at this point; it is handed to
                            // the detail screen, and the flags passed there control how that
                            // screen treats it.
                            hiddenLayout();
                            mUiMgr.getSnapDetailMgr().showLayout(galleryNew, false, true, false, false, null, null, null);

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();

                            }
                            Toast.makeText(mContext,
                                    throwable.getMessage().toString(), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
            // Registered so destroyLayout can dispose it if the screen closes before the lookup
            // finishes.
            compositeDisposable.add(syncDisposable);

        }
    }

    /**
     * The last step of incremental sync, run once every local operation record has been handled.
     * The failedIds argument is the comma-joined list of server record ids applied in this sync.
     * With no local records left, it calls the sync endpoint directly. Otherwise it exports the
     * records to a separate database file and uploads that file. Either path clears the local
     * operation records and stores the new sync time on success.
     */
    private void afterHandleLocalRecords(StringBuffer failedIds, List<OperRecord> noElecRecords) {
        // uploadSync calls this both after the last record and when there are none; the equality
        // test keeps it from running before the last record is done.
        if (handledLocalRecordNum == totalLocalRecordNum) {
            if (CollectionUtil.isEmpty(noElecRecords)) {
                // The server answers with JSON whose "data" field is the new sync time. It is
                // stored together with clearing the operation records, so the next sync starts
                // from this point. Exceptions thrown in this consumer are passed by RxJava to the
                // error consumer, which reports the failure.
                synDisposable = OkhttpUtils.getInstance().uploadGallerySync(mApp.getSurveyLogic().getUrlPrefix(), failedIds.toString(), null, null)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                GwJSONObject gwJSONObject = new GwJSONObject(new JSONObject(s));
                                String syncTime = gwJSONObject.getString("data", "");
                                boolean res = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(syncTime, error);
                                if (!res) {
                                    Log.e("haha", "run: " + error);
                                }
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "同步成功");
                                // Polling for new cloud results was switched off when the sync
                                // started and is switched back on at every exit, whether success,
                                // failure or cancel.
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("haha", "accept: " + throwable.getMessage());
                                synFailed("上传失败：" + throwable.getMessage());
                            }
                        });
            } else {//上传上次同步的文件
                // The remaining records are written into the Gallery_OperRecord.db file that is
                // checked and uploaded below; if the import fails, nothing is uploaded.
                boolean res = UploadOperRecordDbManager.getInstance(mContext).importOperRecordToDb(noElecRecords, error);
                if (!res) {
                    synFailed("数据导入db失败：" + error);
                    return;
                }
                File dbFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
                if (dbFile.exists()) {
                    //上传db文件
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer strSyntime = new StringBuffer();
                            // A blocking upload on a worker thread that sends the database file
                            // and the handled server ids, and receives the new sync time in
                            // strSyntime. The result is then applied on the UI thread.
                            boolean result = mApp.getSurveyLogic().uploadGallerySyn(null, failedIds.toString(), dbFile, null, strSyntime, error);
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!result) {
                                        Log.e("haha", "run: " + error);
                                        synFailed("上传失败：" + error);
                                    } else {
                                        //将需要同步的galleryId 置为已同步
                                        List<String> galleryIds = new ArrayList<>();
                                        // Works out which gallery ids the uploaded records
                                        // touched. Those galleries are marked as applied with no
                                        // pending shape; a failed update is only logged and does
                                        // not stop the loop.
                                        UploadOperRecordDbManager.getGalleryIdsByOperRecords(noElecRecords, galleryIds, error);//此处的galleryIds是已经同步至服务器的基础数据
                                        // 已同步，更新本地数据库状态
                                        for (String id : galleryIds) {
                                            boolean res = GalleryDbManager.getInstance(mContext).updateIsApplyByID(id, true, error);
                                            if (!res) {
                                                Log.e("haha", "run: " + error);
                                            }
                                            res = GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(id, false, error);
                                            if (!res) {
                                                Log.e("haha", "run: " + error);
                                            }
                                        }
                                        //清空上传成功的操作记录并更新同步时间
                                        boolean res = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(strSyntime.toString(), error);
                                        if (!res) {
                                            Log.e("haha", "run: " + error);
                                        }
                                        if (uploadDialog != null) {
                                            uploadDialog.dismiss();
                                        }
                                        ToastUtil.showMsg(mContext, "同步成功");
                                        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                        initDatas();
                                    }
                                }
                            });
                        }
                    });
                } else {
                    Log.e("haha", "uploadSync: db文件不存在");
                    synFailed("uploadSync: db文件不存在");
                }
            }
        }

    }

    //打开相机前先系统签到一下
    private void checkLocBeforeCamera() {
        // Signs in to the patrol task at the current location before opening the camera. Unlike
        // addQuickSnap, it calls patrolSignIn every time, whatever the stored flag says. The
        // stored flag only decides whether this is the first sign-in, in which case the track
        // service is started. The camera opens only after a positive sign-in id.
        final GeoPoint point = mApp.getMyLocationOverlay().getMyLocation();
        if (point == null) {
            Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
        } else {
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setMessage("请稍候...");
            mProgress.show();

            Disposable syncDisposable =
                    Observable.create(new ObservableOnSubscribe<Integer>() {
                        @Override
                        public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                            final double lon = point.getLongitudeE6() / 1e6;
                            final double lat = point.getLatitudeE6() / 1e6;
                            // Runs on the worker side before sign-in. Any error text it appends
                            // stays in the shared buffer and becomes part of a later sign-in
                            // failure message.
                            mApp.getSurveyLogic()
                                    .checkZoneByLoc(lon, lat, error);
                            //巡查任务签到
                            int id = mApp.getSurveyLogic().patrolSignIn(patrolTaskNetBean.getPlanId(), patrolTaskNetBean.getId(),
                                    lon, lat, error);
                            if (id > 0) {
                                emitter.onNext(id);
                            } else {
                                emitter.onError(new Throwable("签到失败：" + error.toString()));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Integer>() {
                        @Override
                        public void accept(Integer integer) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            boolean is_sign_in = (boolean) SharedPrefrencesUtil.getData(mContext, "user", mApp.getUserID() + "is_sign_in", false);
                            if (!is_sign_in) { //未签到
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "is_sign_in", true);
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "jhid", patrolTaskNetBean.getPlanId());
                                SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "xsrwid", patrolTaskNetBean.getId());
                                Intent intent = new Intent(mContext, PatrolTrackService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    mContext.startForegroundService(intent);//8.0及以上使用这种方法启动服务
                                } else {
                                    mContext.startService(intent);
                                }
                                ToastUtil.showMsgInCenterLong(mContext,"已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束】可结束本次巡查轨迹记录!");
                            }
                            // Reached only after a successful sign-in; toSnapCamera still checks
                            // the location and camera permissions itself.
                            toSnapCamera();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
                        }
                    });
            compositeDisposable.add(syncDisposable);

        }
    }

    /**
     * Copies the checked type choices into filterBean as a single FilterFieldEntity with a null
     * first argument. Each choice is copied, so later chip changes do not alter the confirmed
     * filter. notifyTypeFilterSel reads this entity back at index 0.
     */
    private void copyTypeFilterList() {
        List<SelectEnumDomain> selectEnumDomainList_new = new ArrayList<>();
        for (SelectEnumDomain sel : selectEnumDomainList) {
            if (sel.isSel()) {
                selectEnumDomainList_new.add(sel.copy());
            }
        }
        FilterFieldEntity temp = new FilterFieldEntity(null, selectEnumDomainList_new);
        List<FilterFieldEntity> filterFieldEntityList = new ArrayList<>();
        filterFieldEntityList.add(temp);
        filterBean.setFieldEntityList(filterFieldEntityList);
    }

    //创建存放照片的文件夹
    private void creatSnapDir(String id) {
        // Media for a gallery lives under GALLERY_DIR_PATH/media/<gallery id>. mkdirs creates any
        // missing parents, and the call is skipped when the folder already exists. Setting the
        // global snap path makes the camera and detail screens write into this folder.
        File dest = new File(SurveyApp.GALLERY_DIR_PATH);
        File picture = new File(dest.getAbsolutePath() + File.separator + "media" + File.separator + id);
        if (!picture.exists()) {
            picture.mkdirs();
        }
        FileUtils.setSnap_Path(picture.getAbsolutePath());
    }

    /**
     * Exports a gallery archive PDF using the chosen template. It prepares a fresh output path and
     * then branches on the gallery's photos. With no photos, the archive is requested immediately.
     * With photos, they are sorted with marked ones first and uploaded to OSS, and handler case 11
     * then requests the archive. Either way, handler case 1 or 2 closes the dialog and reports the
     * result.
     */
    final void downloadGalleryPdf(Gallery gallery, ArchiveTemplateBean templateBean) {
        // 下载pdf
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("\u6b63\u5728\u751f\u6210\u6863\u6848\u6587\u4ef6\uff0c\u8bf7\u7a0d\u7b49...");
        mProgress.show();
        // 获取生成pdf到本地路径
        String parentDir = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + gallery.getId() + File.separator;
        File file = new File(parentDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 删除文件夹下的所有文件
        FileUtil.deleteAllFilesOfDir(file, false);
        String path = parentDir + new Date().getTime() + File.separator;
        File desDir = new File(path);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        String pdfName = "";
        // Type 908 galleries are named by tbbh and task type joined with "-"; for example tbbh
        // "T1" and type "X" give "T1-X" followed by the fixed suffix and ".pdf". Other types use
        // the group name. StringUtil.getString supplies "" for missing parts.
        if (gallery.getGalleryType() == 908) {
            // 以图斑编号和任务类型作为pdf名字
            pdfName = String.format(Locale.getDefault(), "%s-%s\u968f\u624b\u62cd\u6863\u6848.pdf", StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            pdfName = String.format(Locale.getDefault(), "%s\u968f\u624b\u62cd\u6863\u6848.pdf", StringUtil.getString(gallery.getGalleryName(), ""));
        }
        archiveFile = new File(path + pdfName);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }

        // These fields must be set before the worker starts, because handler cases 11 to 13 read
        // them to recognise archive messages and to build the request.
        isArchiveSharing = true;
        archiveGallery = gallery;
        archiveTemplateId = templateBean.getId();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // 查询照片列表
                mediaList.clear();
                canShareDirect = true;
                boolean result = false;
                // If the photo query fails, result stays false and canShareDirect stays true, so
                // the block below sends failure message 2.
                if (GalleryDbManager.getInstance(mContext).getPhotoListByGalleryIdFromDb(gallery.getId(), mediaList, error)) {
                    if (CollectionUtil.isEmpty(mediaList)) {
                        // 直接下载pdf
                        canShareDirect = true;
                        try {
                            JSONObject json = gallery.getShareJson();
                            json.put("username", StringUtil.getString(mApp.getUserName(), ""));
                            JSONArray list = new JSONArray();
                            json.put("list", list);
                            result = mApp.getSurveyLogic().downloadGalleryArchive(archiveFile, json.toString(), templateBean.getId(), error);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error.append(e.getMessage());
                        }
                    } else {
                        Collections.sort(mediaList, new Comparator<Media>() {
                            @Override
                            public int compare(Media o1, Media o2) {
                                // Marked photos sort before unmarked ones, and equal pairs compare
                                // as 0. Collections.sort is stable, so [unmarked A, marked B,
                                // unmarked C] becomes [B, A, C].
                                return o1.isMark() == o2.isMark() ? 0 : (o1.isMark() ? -1 : 1);
                            }
                        });
                        canShareDirect = false;
                        // Hands the handler to the upload. From here on, the result comes back
                        // through cases 11 to 13 instead of the block below.
                        UptmpDbManager.getInstance(mContext).uploadMediaFilesToOss(mApp, mediaList, gallery, handler, error);
                    }
                }
                // 无需上传照片时直接通知下载结果
                if (canShareDirect) {
                    if (!result){
                        handler.sendEmptyMessage(2);
                    }else {
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
    }

    /**
     * Builds a small square polygon around a point and returns it as WKT. The angle (i/4 +
     * 0.125)·2π puts the four vertices at 45°, 135°, 225° and 315°, each the fixed radius from the
     * center. Vertex 0, for example, is offset by radius·cos45° ≈ 3.18e-5 in both longitude and
     * latitude. The fifth coordinate repeats the first because a JTS LinearRing has to be closed.
     * The method returns null unless both coordinates are positive or if WKT parsing fails.
     */
    private String getShapeByLoc(double longitude, double latitude) {
        if (longitude > 0 && latitude > 0) {
            GeometryFactory factory = new GeometryFactory();
            Coordinate[] coordinates = new Coordinate[5];
            for (int i = 0; i < 4; i++) {
                double r = ((i / 4.0) + 0.125) * Math.PI * 2.0;
                double deltaLongitude = Math.cos(r) * 4.496605206422906e-05;
                double deltaLatitude = Math.sin(r) * 4.496605206422906e-05;
                coordinates[i] = new Coordinate(deltaLongitude + longitude, deltaLatitude + latitude);
            }
            coordinates[4] = coordinates[0];

            LinearRing ring = factory.createLinearRing(coordinates);
            Polygon polygon = factory.createPolygon(ring, null);
            WKTReader wktReader = new WKTReader();
            try {
                return wktReader.read(polygon.toString()).toText();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Loads one page of 20 sign-in dates for the patrol task and appends it to signInDateBeans.
     * reset clears the list first and shows the loading view. The next page number is size/20 + 1:
     * an empty list asks for page 1, 20 items for page 2, and 25 items for page 2 again. The
     * load-more footer stays enabled only when a full page of 20 arrives. Offline use returns
     * without touching the list.
     */
    private void getSignData(boolean reset) {
        if (!mApp.isOnlineLogin()) {
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            return;
        }
        if (reset) {
            signInDateBeans.clear();
            signViewRefresh.setVisibility(View.VISIBLE);
        }
        // The lambda's local list shadows the field; the field, reached through this, only
        // supplies the current size for the page number.
        Disposable subscription = Observable.create((ObservableOnSubscribe<List<SignInDateBean>>) subscribeEmitter -> {
            List<SignInDateBean> signInDateBeans = new ArrayList<>();
            boolean result = mApp.getSurveyLogic().getPatrolSignInList(signInDateBeans, patrolTaskNetBean.getId(), this.signInDateBeans.size() / 20 + 1, 20, error);
            if (result) {
                subscribeEmitter.onNext(signInDateBeans);
                subscribeEmitter.onComplete();
            } else {
                subscribeEmitter.onError(new Throwable(error.toString()));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<SignInDateBean>>() {
            @Override
            public void accept(List<SignInDateBean> signInDateBeans) throws Exception {
                // Runs after both success and failure so the loading view never stays visible.
                // notifyRecycler then closes the footer's loading state.
                signViewRefresh.setVisibility(View.GONE);
                if (CollectionUtil.isNotEmpty(signInDateBeans)) {
                    PatrolQuickSnapMgr.this.signInDateBeans.addAll(signInDateBeans);
                    notifyRecycler(true, signInDateBeans.size() >= 20);
                } else {
                    notifyRecycler(false, false);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                signViewRefresh.setVisibility(View.GONE);
                notifyRecycler(false, false);
                ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
            }
        });
        compositeDisposable.add(subscription);
    }

    /**
     * Registers for the "task.change" action on the context. addLayout calls this once per
     * inflation, and destroyLayout removes the receiver through unregistBroadcast.
     */
    private void initBroadcast() {
        mTaskChangeBroadcastReceiver = new TaskChangeBroadcastReceiver();
        IntentFilter filter = new IntentFilter("task.change");
        mContext.registerReceiver(mTaskChangeBroadcastReceiver, filter);
    }

    /**
     * Reloads the first page (page 0) of galleries for the current tab, filters, search text,
     * collect flag and time window. count receives the total, where -1 means failure. When online,
     * it then asks the server for drone times of every listed gallery and approval steps of the
     * applied ones, and writes any changes to both the rows and the database before the list is
     * redrawn. With an empty list or when offline, the rows are shown straight from the database.
     */
    private void initDatas() {
        if (startTime > 0 && endTime > 0) {
            count = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, galleries, startTime, endTime, filterBean, et_searchkey.getText().toString().trim(), isCollect.booleanValue(), 0, error);
        } else {
            count = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, galleries, filterBean, et_searchkey.getText().toString().trim(), isCollect.booleanValue(), 0, error);
        }

        if (count != -1) {
            tvPatrolPhoto.setText("\u5de1\u67e5\u62cd\u7167(" + count + ")");
            // An empty page or an offline state skips the server round trip. The page is still
            // displayed, and a toast explains the offline case.
            if (galleries.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                if (loadMoreAdapter != null) {
                    // Exactly 20 rows means the page was full, so more may exist and the footer is
                    // enabled; any other size disables it.
                    if (galleries.size() == 20) {
                        loadMoreAdapter.loadingComplete();
                        loadMoreAdapter.setLoadMore(true);
                    } else {
                        loadMoreAdapter.setLoadMore(false);
                    }
                    snapAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
                }
                return;
            }

            HashMap<String, Long> hashMap = new HashMap<>();
            HashMap<String, Integer> stepMap = new HashMap<>();
            StringBuilder ids = new StringBuilder();
            StringBuilder applyIds = new StringBuilder();
            // Builds comma-separated id lists. For example, g1 (applied) and g2 give ids "g1,g2"
            // and applyIds "g1"; the trailing comma is removed below.
            for (Gallery gallery : galleries) {
                ids.append(gallery.getId());
                ids.append(",");
                // 检查是否需要同步步骤
                if (gallery.isApply()) {
                    applyIds.append(gallery.getId());
                    applyIds.append(",");
                }
            }

            if (ids.length() > 0) {
                ids.deleteCharAt(ids.length() - 1);
            }
            if (applyIds.length() > 0) {
                applyIds.deleteCharAt(applyIds.length() - 1);
            }
            if (mProgress == null) {
                mProgress = new ProgressDialog(mContext);
            }
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setMessage("\u8bf7\u7a0d\u540e...");
            mProgress.show();
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    boolean bResult = mApp.getSurveyLogic().getDroneTime(ids.toString(), hashMap, error);
                    boolean stepResult = true;
                    // Steps are requested only for applied galleries. With none applied, the step
                    // call is skipped and counts as success.
                    if (applyIds.length() > 0) {
                        stepResult = mApp.getSurveyLogic().getSnapStepsByIds(applyIds.toString(), stepMap, error);
                    }
                    boolean finalStepResult = stepResult;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // Both lookups must succeed; if either fails, only the error text is
                            // shown and the list is not refreshed.
                            if (bResult && finalStepResult) {
                                for (Gallery gallery : galleries) {
                                    // A server drone time later than the local one means there is
                                    // new drone output. The gallery's drone state becomes 1, its
                                    // time is updated, it is marked not applied, and its modify
                                    // time is set to now, with each change saved. A missing map
                                    // entry is passed to StringUtil.getLong as the text "null"
                                    // with default 0.
                                    if (gallery.getDroneTime() < StringUtil.getLong(hashMap.get(gallery.getId()) + "", 0L)) {
                                        gallery.setDroneState(1);
                                        gallery.setDroneTime(StringUtil.getLong(hashMap.get(gallery.getId()) + "", 0L));
                                        GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), error);
                                        // 更新 apply 的数值
                                        if (GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                                            gallery.setApply(false);
                                        }
                                        if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                                            Log.e("haha", "backBtnClick: " + error);
                                        }
                                    }
                                    if (stepMap.containsKey(gallery.getId())) {
                                        // 更新步骤
                                        gallery.setStepIndex(stepMap.get(gallery.getId()));
                                        GalleryDbManager.getInstance(mContext).updateStepIndexByID(gallery.getId(), gallery.getStepIndex(), error);
                                    }
                                }
                                if (loadMoreAdapter != null) {
                                    if (galleries.size() == 20) {
                                        loadMoreAdapter.loadingComplete();
                                        loadMoreAdapter.setLoadMore(true);
                                    } else {
                                        loadMoreAdapter.setLoadMore(false);
                                    }
                                    snapAdapter.setItems(galleries);
                                    loadMoreAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                            }
                        }
                    });
                }
            });
        } else {
            tvPatrolPhoto.setText("\u5de1\u67e5\u62cd\u7167(0)");
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up the gallery list, whose rows show type, photo, name, time and approval status, with
     * swipe-to-delete and double-tap to open. The adapter is wrapped in loadMoreAdapter, which
     * calls loadMoreDatas for later pages. The footer starts disabled and initDatas turns it on
     * after a full first page.
     */
    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        snapAdapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_del_quick_snap_list_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final Gallery gallery, int index) {
                final SwipeMenuLayout itemView = ((SwipeMenuLayout) holder.itemView);
                View listItemLayout = holder.getView(R.id.list_item_layout);
                ImageView typeIv = holder.getView(R.id.type_iv);
                // 909 rows with an empty fromId get the own-photo icon, and those with a fromId
                // get the shared icon. 907 also gets the shared icon, and 908 the daily-task icon.
                // Any other type keeps whatever icon the recycled view already had.
                if (gallery.getGalleryType() == 909) {
                    //fromId为空时为自己的照片
                    if (gallery.getFromId() == null || gallery.getFromId().equals("")) {
                        typeIv.setImageResource(R.drawable.my_snap_icon_s);
                    } else {
                        typeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    }
                } else if (gallery.getGalleryType() == 907) {
                    typeIv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                } else if (gallery.getGalleryType() == 908) {  //日常任务
                    typeIv.setImageResource(R.drawable.daily_task_icon_s);
                }

                ImageView picIv = holder.getView(R.id.img);
                TextView galleryNameTv = holder.getView(R.id.gallery_name);
                final TextView keyTv = holder.getView(R.id.name_key_tv);
                TextView nameTv = holder.getView(R.id.name);
                TextView timeTv = holder.getView(R.id.time);
                TextView applyTv = holder.getView(R.id.is_apply);
                View shareLayout = holder.getView(R.id.ly_share);
                ImageView shareIv = holder.getView(R.id.iv_share);
                TextView shareTv = holder.getView(R.id.tv_share);
                final ImageView collectIv = holder.getView(R.id.collect_iv);
                final ImageView selectIv = holder.getView(R.id.select_iv);
                final Button deleteBtn = holder.getView(R.id.btnDelete);

                if (showDel) {
                    selectIv.setVisibility(View.VISIBLE);
                    collectIv.setVisibility(View.GONE);
                } else {
                    collectIv.setVisibility(View.VISIBLE);
                    selectIv.setVisibility(View.GONE);
                }
                collectIv.setVisibility(View.GONE);
                View statusLayout = holder.getView(R.id.ly_step);
                ImageView statusIcon = holder.getView(R.id.iv_step);
                TextView statusTv = holder.getView(R.id.tv_step);
                galleryNameTv.setVisibility(View.VISIBLE);
                statusLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                nameTv.setTextColor(Color.parseColor("#222222"));
                timeTv.setTextColor(Color.parseColor("#222222"));

                // Applied rows show the approval step: 1 is returned, 2 is finished, and any other
                // value is in progress. Rows not yet applied show the not-submitted state.
                if (gallery.isApply()) {
                    if (gallery.getStepIndex() == 1) {
                        statusTv.setText("已驳回");
                        statusIcon.setImageResource(R.mipmap.red_warning);
                    } else if (gallery.getStepIndex() == 2) {
                        statusTv.setText("已办结");
                        statusIcon.setImageResource(R.mipmap.green_finish);
                    } else {
                        statusTv.setText("办理中");
                        statusIcon.setImageResource(R.mipmap.blue_loadinbg);
                    }

                } else {
                    statusTv.setText("未提交");
                    statusIcon.setImageResource(R.mipmap.blue_waitting);
                }

                shareIv.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.share_snap_or_task_icon_green).into(shareIv);
                shareTv.setTextColor(Color.parseColor("#3DCD5B"));

                if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                    picIv.setImageResource(R.drawable.default_pic);
                } else {
                    Glide.with(mContext).load(gallery.getLastPicPath()).apply(new RequestOptions().centerCrop().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(picIv);
                }
                galleryNameTv.setText(gallery.getGalleryName());
                nameTv.setText(gallery.getName());

                // The last-modify time is epoch milliseconds stored as text; a missing or
                // non-numeric value leaves the time blank instead of failing the row.
                try {
                    Date date = new Date(Long.parseLong(gallery.getLastModifyTime()));
                    timeTv.setText(formatter.format(date));
                } catch (Exception e) {
                    e.printStackTrace();
                    timeTv.setText("");
                }

                // Type 908 rows cannot be swiped, so they cannot be deleted from the list. They
                // also replace the name fields with tbbh and task type. Other rows swipe from the
                // left.
                if (gallery.getGalleryType() == 908) {
                    itemView.setSwipeEnable(false);
                    keyTv.setText("任务名称：");
                    galleryNameTv.setText(gallery.getTbbh());
                    nameTv.setText(gallery.getTaskType());
                } else {
                    keyTv.setText("地点：");
                    itemView.setSwipeEnable(true);
                    itemView.setLeftSwipe(true);
                }
                boolean isApply = gallery.isApply();
                applyTv.setVisibility(View.GONE);
                if (isApply) {
                    applyTv.setTextColor(mContext.getResources().getColor(R.color.blue));
                    applyTv.setText("已提交");
                } else {
                    applyTv.setTextColor(Color.RED);
                    applyTv.setText("未提交");
                }

                if (gallery.isCollect()) {
                    collectIv.setSelected(true);
                } else {
                    collectIv.setSelected(false);

                }
                if (gallery.isSelected()) {
                    selectIv.setSelected(true);
                } else {
                    selectIv.setSelected(false);
                }

                statusLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mUiMgr.getPatrolApproveRecordListMgr().showLayout(gallery.getId(), gallery.isApply());

                    }
                });
                shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSharePopupWindow(quickSnapLayout, gallery);
                    }
                });
                collectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the row and the model first, then writes to the database, and
                        // flips both back if the write fails. When the list is showing collected
                        // items only, a row that has just been uncollected is removed.
                        collectIv.setSelected(!collectIv.isSelected());
                        gallery.setCollect(!gallery.isCollect());
                        boolean result = GalleryDbManager.getInstance(mContext).updateIsCollectByID(gallery.getId(), gallery.isCollect(), error);
                        if (!result) {
                            collectIv.setSelected(!collectIv.isSelected());
                            gallery.setCollect(!gallery.isCollect());
                            Toast.makeText(mContext, "error:" + error, Toast.LENGTH_SHORT).show();
                        } else {
                            if (isCollect && !gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (loadMoreAdapter != null)
                                loadMoreAdapter.notifyDataSetChanged();

                        }
                    }
                });
                selectIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectIv.setSelected(!selectIv.isSelected());
                        gallery.setSelected(!gallery.isSelected());
                    }
                });

                deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The swipe menu is closed before the confirm dialog opens, so the row
                        // does not stay open behind it.
                        SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
                        itemView.smoothClose();
                        showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog alertDialog) {
                                alertDialog.dismiss();

                                // Online deletes go to the server first, and fly results are also
                                // removed when the gallery has drone data. The local row is
                                // deleted only if every server call succeeds.
                                if (mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)) {
                                    if (mProgress == null)
                                        mProgress = new ProgressDialog(mContext);
                                    Common.SetProgressDialog(mProgress, 0);
                                    mProgress.show();

                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean bResult = mApp.getSurveyLogic().delGalleryFromServer(gallery.getId(), error);
                                            if (bResult)//删除作业
                                            {
                                                //如果为无人机类型的作业则需要同时删除飞行成果
                                                if (GalleryDbManager.getInstance(mContext).checkHaveDrone(gallery.getId(), error)) {
                                                    bResult = mApp.getSurveyLogic().deleteFlyResults(gallery.getId(), error);
                                                }
                                            }
                                            final boolean finalBResult = bResult;
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                    public void run() {
                                                    mProgress.dismiss();
                                                    if (finalBResult) {
                                                        boolean result = GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error);
                                                        if (!result) {
                                                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            galleries.remove(gallery);
                                                            if (loadMoreAdapter != null)
                                                                loadMoreAdapter.notifyDataSetChanged();
                                                        }
                                                    } else {
                                                        ToastUtil.showMsg(mContext, "删除失败：" + error.toString());
                                                    }
                                                }
                                            });


                                        }
                                    });

                                } else {
                                    // An offline delete removes the row locally and stores an
                                    // operation record: object type 1, origin 1, operation 3, with
                                    // the current user and time. uploadSync sends that record at
                                    // the next sync so the server learns of the delete.
                                    boolean result = GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error);
                                    if (!result) {
                                        ToastUtil.showMsgInCenterLong(mContext, "删除失败：" + error.toString());
                                    } else {
                                        galleries.remove(gallery);
                                        if (loadMoreAdapter != null)
                                            loadMoreAdapter.notifyDataSetChanged();
                                        OperRecord record = new OperRecord();
                                        record.setId(UUID.randomUUID().toString());
                                        record.setObjType(1);//作业
                                        record.setObjId(gallery.getId());
                                        record.setOperTime(String.valueOf(System.currentTimeMillis()));
                                        record.setOperUserid((String) SharedPrefrencesUtil.getData(mContext, "user", "userId", ""));
                                        record.setOperOri(1);//安卓
                                        record.setOperType(3);//删除
                                        GalleryDbManager.getInstance(mContext.getApplicationContext()).insertOperRecordToDb(record, error);
                                    }
                                }
                            }

                            @Override
                            public void setcancel(LogoffDialog alertDialog) {
                                alertDialog.dismiss();

                            }
                        });

                    }
                });
                listItemLayout.setOnClickListener(new DoubleClickListener() {
                    @Override
                    public void onDoubleClick(View view) {
                        // Makes sure the gallery's media folder exists and sets it as the snap
                        // path before opening the detail screen, as creatSnapDir does for new
                        // records.
                        File galleryCacheFloader = new File(SurveyApp.GALLERY_DIR_PATH);
                        File gallFolder = new File(galleryCacheFloader.getAbsolutePath() + File.separator + "media" + File.separator + gallery.getId());
                        if (!gallFolder.exists()) {
                            gallFolder.mkdirs();
                        }
                        FileUtils.setSnap_Path(gallFolder.getAbsolutePath());
                        hiddenLayout();
                        mUiMgr.getSnapDetailMgr().showLayout(gallery);
                    }
                });
            }
        };
        loadMoreAdapter = new LoadMoreAdapter(snapAdapter);
        snapAdapter.setItems(galleries);
        loadMoreAdapter.setLoadMoreLayout(R.layout.item_loading);
        snapRecycler.setAdapter(loadMoreAdapter);
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });
    }

    /**
     * Sets up the sign-in history list, one row per date. Each row contains a nested list of that
     * day's sign-ins and a link to the track view. The load-more footer pulls further pages
     * through getSignData(false).
     */
    private void initSignRecycler() {
        signInAdapter = new CommonAdapter<SignInDateBean>(mContext, SignInDateBean.class, R.layout.item_sgin_in_date) {
            @SuppressLint("SetTextI18n")
            @Override
            protected void convert(CommonViewHolder holder, final SignInDateBean signInDateBean, int position) {
                TextView tvDate = holder.getView(R.id.tv_date);
                TextView tvSignIn = holder.getView(R.id.tv_sign_num);
                TextView tvViewTrack = holder.getView(R.id.tv_view_track);
                RecyclerView rvSignList = holder.getView(R.id.recycler_sign_in_list);

                tvDate.setText(signInDateBean.getDate());
                tvSignIn.setText("签到" + signInDateBean.getCount() + "次");
                rvSignList.setLayoutManager(new LinearLayoutManager(mContext));
                // A new inner adapter is built every time a date row is bound, because the nested
                // list's data belongs to that row.
                MultiTypeAdapter itemSignAdapter = new CommonAdapter<SignInBean>(mContext, SignInBean.class, R.layout.item_sgin_in) {
                    @Override
                    protected void convert(CommonViewHolder holder, SignInBean signInBean, int position) {
                        TextView tvTime = holder.getView(R.id.tv_time);
                        TextView tvLoc = holder.getView(R.id.tv_loc);
                        tvTime.setText(TimeUtil.stampToDate(signInBean.getF_createtime()));
                        tvLoc.setText(signInBean.getF_addr());
                    }
                };
                itemSignAdapter.setItems(signInDateBean.getSigns());
                rvSignList.setAdapter(itemSignAdapter);
                tvViewTrack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hiddenLayout();
                        try {
                            // Shows the track for the whole sign-in day: the date string joined
                            // with 00:00:00 and 23:59:59 and turned into timestamps. A date that
                            // fails to parse is only logged, and the screen stays hidden.
                            mUiMgr.getTrackViewMgr().showLayout(patrolTaskNetBean.getId(),
                                    TimeUtil.dateToStamp(signInDateBean.getDate() + " 00:00:00"),
                                    TimeUtil.dateToStamp(signInDateBean.getDate() + " 23:59:59"));
                        } catch (java.text.ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        signInAdapter.setItems(signInDateBeans);
        signLoadMoreWrapper = new LoadMoreAdapter(signInAdapter);
        signLoadMoreWrapper.setLoadMoreLayout(R.layout.item_loading);
        signLoadMoreWrapper.setLoadMore(false);
        signLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getSignData(false);
            }
        });
        signRecycler.setAdapter(signLoadMoreWrapper);
    }

    /**
     * Rebuilds the type filter choices from the enum database, with every choice starting
     * unselected. EnumDataManager is initialised with the EUMN.DB path first because getInstance
     * is used right after. No domains leaves the list empty.
     */
    private void initTypeFilterData() {
        selectEnumDomainList.clear();
        EnumDataManager.init(mContext, PubDef.APP_PATH + File.separator + "EUMN.DB");
        List<EnumDomain> des = EnumDataManager.getInstance().getEnumDomains(100028, 2);
        if (CollectionUtil.isNotEmpty(des)) {
            for (EnumDomain enumDomain : des) {
                SelectEnumDomain selectEnumDomain = new SelectEnumDomain(enumDomain);
                selectEnumDomainList.add(selectEnumDomain);
            }
        }
    }

    /**
     * Shows the type filter choices in a two-column grid with 8 dp transparent gaps. The adapter
     * is given selectEnumDomainList itself, so clearing or flipping its isSel flags changes what
     * the grid shows once the adapter is notified.
     */
    private void initTypeFilterRecycler() {
        typeFilterRecycler.setLayoutManager(new GridLayoutManager(mContext, 2));
        typeFilterRecycler.addItemDecoration(new ItemDecorationPowerful(2, mContext.getResources().getColor(R.color.transparent), DensityUtil.dip2px(mContext, 8)));
        typeFilterAdapter = new TypeFilterAdapter();
        typeFilterAdapter.setDatas(selectEnumDomainList);
        typeFilterRecycler.setAdapter(typeFilterAdapter);
    }

    /**
     * Inflates the screen once, finds every view, and groups the tab headers and filter chips into
     * lists. It then wires the click handlers, the refresh and the search clear, and sets up the
     * three recycler views. The view lists are cleared before being filled because the fields
     * outlive a destroyLayout and re-inflation would otherwise leave stale views in them.
     */
    private void initUI() {
        if (quickSnapLayout == null) {
            quickSnapLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.patrol_quick_snap_layout, null);
        }

        mainLayout = quickSnapLayout.findViewById(R.id.quick_snap_main);

        titleBack = quickSnapLayout.findViewById(R.id.title_back);
        titleTvBack = quickSnapLayout.findViewById(R.id.title_tv_back);
        titleTv = quickSnapLayout.findViewById(R.id.title_tv);
        titleRightIv = quickSnapLayout.findViewById(R.id.title_personal_iv);
        titleRightTv = quickSnapLayout.findViewById(R.id.title_right_tv);

        et_searchkey = quickSnapLayout.findViewById(R.id.gallery_list_et_key);
        tv_search = quickSnapLayout.findViewById(R.id.gallery_list_tv_search);

        secondTitles.clear();
        snapTaskAllRl = quickSnapLayout.findViewById(R.id.snap_task_all_rl);
        secondTitles.add(snapTaskAllRl);
        snapMyRl = quickSnapLayout.findViewById(R.id.snap_my_rl);
        secondTitles.add(snapMyRl);
        taskRl = quickSnapLayout.findViewById(R.id.task_rl);
        secondTitles.add(taskRl);
        snapTaskShareRl = quickSnapLayout.findViewById(R.id.snap_task_share_rl);
        secondTitles.add(snapTaskShareRl);

        // Only the all tab starts selected, which matches CURRENT_TYPE's starting value of 1009.
        for (View title : secondTitles) {
            title.setOnClickListener(this);

            if (title.equals(snapTaskAllRl)) {
                title.setSelected(true);
            }
        }

        snapName = quickSnapLayout.findViewById(R.id.snap_name);
        sortImgName = quickSnapLayout.findViewById(R.id.sort_img_name);
        snapTime = quickSnapLayout.findViewById(R.id.snap_time);
        snapTimeTv = quickSnapLayout.findViewById(R.id.time_tv);
        sortImgTime = quickSnapLayout.findViewById(R.id.sort_img_time);
        snapFilter = quickSnapLayout.findViewById(R.id.snap_filter);
        filterImg = quickSnapLayout.findViewById(R.id.filter_img);
        tv_filter = quickSnapLayout.findViewById(R.id.tv_filter);
        tv_filter_num = quickSnapLayout.findViewById(R.id.tv_filter_num);

        swipeRefreshLayout = quickSnapLayout.findViewById(R.id.swipeRefreshLayout);
        snapRecycler = quickSnapLayout.findViewById(R.id.snap_recycler);

        newUpLayout = quickSnapLayout.findViewById(R.id.new_up_layout);
        newAddSnap = quickSnapLayout.findViewById(R.id.new_add_snap);
        newAddName = quickSnapLayout.findViewById(R.id.tv_new_add_name);
        upCouldSnap = quickSnapLayout.findViewById(R.id.up_could_snap);
        upCouldName = quickSnapLayout.findViewById(R.id.tv_up_cloud_name);
        delLayout = quickSnapLayout.findViewById(R.id.del_layout);

        offline_tips = quickSnapLayout.findViewById(R.id.offline_tips);
        refreshOfflineTips();

        filterFrame = quickSnapLayout.findViewById(R.id.filter_frame);
        filterParentLl = quickSnapLayout.findViewById(R.id.filter_parent_ll);

        levelZkImg = quickSnapLayout.findViewById(R.id.level_zk_img);
        updateStatuLl = quickSnapLayout.findViewById(R.id.update_statu_ll);
        tjzt = quickSnapLayout.findViewById(R.id.snap_tjzt_p);

        tjzt_img = quickSnapLayout.findViewById(R.id.level_kt_img);
        kplx_img = quickSnapLayout.findViewById(R.id.level_zk_img);
        collect_img = quickSnapLayout.findViewById(R.id.collect_zt_img);

        snapTypeLl = quickSnapLayout.findViewById(R.id.snap_type_ll);
        kplx = quickSnapLayout.findViewById(R.id.patrol_kplx_p);

        collectStatuLl = quickSnapLayout.findViewById(R.id.collect_statu_ll);

        filterAllLl = quickSnapLayout.findViewById(R.id.filter_all_ll);
        updateStatuLlAll = quickSnapLayout.findViewById(R.id.update_statu_ll_all);
        levelKtImgAll = quickSnapLayout.findViewById(R.id.level_kt_img_all);
        snapTjztPAll = quickSnapLayout.findViewById(R.id.snap_tjzt_p_all);

        allFilterViews.clear();
        ytjTvAll = quickSnapLayout.findViewById(R.id.ytj_tv_all);
        allFilterViews.add(ytjTvAll);
        wtjTvAll = quickSnapLayout.findViewById(R.id.wtj_tv_all);
        allFilterViews.add(wtjTvAll);

        filterTaskLl = quickSnapLayout.findViewById(R.id.filter_task_ll);
        updateStatuLlTask = quickSnapLayout.findViewById(R.id.update_statu_ll_task);
        levelKtImgTask = quickSnapLayout.findViewById(R.id.level_kt_img_task);
        snapTjztPTask = quickSnapLayout.findViewById(R.id.snap_tjzt_p_task);
        loc_recylcer_task = quickSnapLayout.findViewById(R.id.loc_recylcer_task);
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext, 2));
        // Loads the task names once at inflation. refreshTaskNames and the snap_filter case later
        // merge in changes by name.
        GalleryDbManager.getInstance(mContext).getAllTaskTypes(taskNames,error);
        taskLocAdapter = new TaskLocAdapter(mContext,taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);

        taskFilterViews.clear();
        ytjTvTask = quickSnapLayout.findViewById(R.id.ytj_tv_task);
        taskFilterViews.add(ytjTvTask);
        wtjTvTask = quickSnapLayout.findViewById(R.id.wtj_tv_task);
        taskFilterViews.add(wtjTvTask);

        filterShareLl = quickSnapLayout.findViewById(R.id.filter_share_ll);
        updateStatuLlShare = quickSnapLayout.findViewById(R.id.update_statu_ll_share);
        levelKtImgShare = quickSnapLayout.findViewById(R.id.level_kt_img_share);
        snapTjztPShare = quickSnapLayout.findViewById(R.id.snap_tjzt_p_share);

        shareFilterViews.clear();
        ytjTvShare = quickSnapLayout.findViewById(R.id.ytj_tv_share);
        shareFilterViews.add(ytjTvShare);
        wtjTvShare = quickSnapLayout.findViewById(R.id.wtj_tv_share);
        shareFilterViews.add(wtjTvShare);

        //巡查签到部分
        bottomLayout = quickSnapLayout.findViewById(R.id.bottom_layout);
        tvPatrolPhoto = quickSnapLayout.findViewById(R.id.tv_patrol_photo);
        tvPatrolPhoto.setOnClickListener(this);
        tvPatrolSign = quickSnapLayout.findViewById(R.id.tv_patrol_sign);
        tvPatrolSign.setOnClickListener(this);
        viewPatrolSign = quickSnapLayout.findViewById(R.id.view_patrol_sign);
        signViewRefresh = quickSnapLayout.findViewById(R.id.ly_refresh_sign);
        signRecycler = quickSnapLayout.findViewById(R.id.recycler_sign);
        signRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        signRecycler.addItemDecoration(new ItemDecorationPowerful(1, ContextCompat.getColor(mContext, R.color.trans), DensityUtil.dip2px(mContext, 10)));

        //快拍上传部分
        viewBottom = quickSnapLayout.findViewById(R.id.bottom_quick_layout);

        // These three headers fold and unfold their sections of the filter panel and switch the
        // arrow icon to match.
        updateStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tjzt.getVisibility() == View.VISIBLE) {
                    tjzt.setVisibility(View.GONE);
                    tjzt_img.setImageResource(R.drawable.arror_down);
                } else {
                    tjzt.setVisibility(View.VISIBLE);
                    tjzt_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        snapTypeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kplx.getVisibility() == View.VISIBLE) {
                    kplx.setVisibility(View.GONE);
                    kplx_img.setImageResource(R.drawable.arror_down);
                } else {
                    kplx.setVisibility(View.VISIBLE);
                    kplx_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        collectStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snapFavorite.getVisibility() == View.VISIBLE) {
                    snapFavorite.setVisibility(View.GONE);
                    collect_img.setImageResource(R.drawable.arror_down);
                } else {
                    snapFavorite.setVisibility(View.VISIBLE);
                    collect_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        views.clear();
        ytjTv = quickSnapLayout.findViewById(R.id.ytj_tv);
        views.add(ytjTv);
        wtjTv = quickSnapLayout.findViewById(R.id.wtj_tv);
        views.add(wtjTv);
        blz_tv = quickSnapLayout.findViewById(R.id.blz_tv);
        views.add(blz_tv);
        ybh_tv = quickSnapLayout.findViewById(R.id.ybh_tv);
        views.add(ybh_tv);
        ybj_tv = quickSnapLayout.findViewById(R.id.ybj_tv);
        views.add(ybj_tv);

        ssp_my = quickSnapLayout.findViewById(R.id.ssp_my);
        views.add(ssp_my);
        ssp_share = quickSnapLayout.findViewById(R.id.ssp_share);
        views.add(ssp_share);

        snapKplxP = quickSnapLayout.findViewById(R.id.snap_kplx_p);
        sddyTv = quickSnapLayout.findViewById(R.id.sddy_tv);
        views.add(sddyTv);
        jcjdTv = quickSnapLayout.findViewById(R.id.jcjd_tv);
        views.add(jcjdTv);
        nfspTv = quickSnapLayout.findViewById(R.id.nfsp_tv);
        views.add(nfspTv);
        phjgTv = quickSnapLayout.findViewById(R.id.phjg_tv);
        views.add(phjgTv);
        gdbhTv = quickSnapLayout.findViewById(R.id.gdbh_tv);
        views.add(gdbhTv);
        zzxmgzTv = quickSnapLayout.findViewById(R.id.zzxmgz_tv);
        views.add(zzxmgzTv);
        tdwfxcTv = quickSnapLayout.findViewById(R.id.tdwfxc_tv);
        views.add(tdwfxcTv);
        kswfxcTv = quickSnapLayout.findViewById(R.id.kswfxc_tv);
        views.add(kswfxcTv);
        dzzhyhxcTv = quickSnapLayout.findViewById(R.id.dzzhyhxc_tv);
        views.add(dzzhyhxcTv);
        clbzxcTv = quickSnapLayout.findViewById(R.id.clbzxc_tv);
        views.add(clbzxcTv);
        qtTv = quickSnapLayout.findViewById(R.id.qt_tv);
        views.add(qtTv);

        zgjf_tv = quickSnapLayout.findViewById(R.id.zgjf_tv);
        views.add(zgjf_tv);
        gm_tv = quickSnapLayout.findViewById(R.id.gm_tv);
        views.add(gm_tv);
        grzf_tv = quickSnapLayout.findViewById(R.id.grzf_tv);
        views.add(grzf_tv);
        zszl_tv = quickSnapLayout.findViewById(R.id.zszl_tv);
        views.add(zszl_tv);
        wtyz_tv = quickSnapLayout.findViewById(R.id.wtyz_tv);
        views.add(wtyz_tv);
        jf_tv = quickSnapLayout.findViewById(R.id.jf_tv);
        views.add(jf_tv);
        dt_tv = quickSnapLayout.findViewById(R.id.dt_tv);
        views.add(dt_tv);
        cscs_tv = quickSnapLayout.findViewById(R.id.cscs_tv);
        views.add(cscs_tv);
        pw_tv = quickSnapLayout.findViewById(R.id.pw_tv);
        views.add(pw_tv);

        collectZtImg = quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapFavorite = quickSnapLayout.findViewById(R.id.snap_favorite);
        snapCheck = quickSnapLayout.findViewById(R.id.snap_check);

        reset = quickSnapLayout.findViewById(R.id.reset);
        ok = quickSnapLayout.findViewById(R.id.ok);

        //筛选部分
        typeFilterRecycler = quickSnapLayout.findViewById(R.id.recycler_filter_type);

        //设置Ui信息
        titleTv.setText("巡查拍照");
        newAddName.setText("新增巡查拍照");
        upCouldName.setText("提交成果");

        titleRightIv.setVisibility(View.VISIBLE);
        titleRightIv.setImageResource(R.drawable.icon_sync_all_blue);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("同步云盘");

        titleRightIv.setVisibility(View.GONE);
        titleRightTv.setVisibility(View.GONE);

        titleBack.setOnClickListener(this);
        titleRightTv.setOnClickListener(this);
        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        snapFilter.setOnClickListener(this);
        newAddSnap.setOnClickListener(this);
        upCouldSnap.setOnClickListener(this);
        delLayout.setOnClickListener(this);

        filterFrame.setOnClickListener(this);
        // Consumes every touch on the panel content so taps inside it never reach filterFrame,
        // whose click closes the filter.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ytjTv.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
        blz_tv.setOnClickListener(this);
        ybh_tv.setOnClickListener(this);
        ybj_tv.setOnClickListener(this);
        ssp_my.setOnClickListener(this);
        ssp_share.setOnClickListener(this);
        sddyTv.setOnClickListener(this);
        jcjdTv.setOnClickListener(this);
        nfspTv.setOnClickListener(this);
        phjgTv.setOnClickListener(this);
        gdbhTv.setOnClickListener(this);
        zzxmgzTv.setOnClickListener(this);
        tdwfxcTv.setOnClickListener(this);
        kswfxcTv.setOnClickListener(this);
        dzzhyhxcTv.setOnClickListener(this);
        clbzxcTv.setOnClickListener(this);
        qtTv.setOnClickListener(this);

        zgjf_tv.setOnClickListener(this);
        gm_tv.setOnClickListener(this);
        grzf_tv.setOnClickListener(this);
        zszl_tv.setOnClickListener(this);
        wtyz_tv.setOnClickListener(this);
        jf_tv.setOnClickListener(this);
        dt_tv.setOnClickListener(this);
        cscs_tv.setOnClickListener(this);
        pw_tv.setOnClickListener(this);

        snapFavorite.setOnClickListener(this);

        for (View tv : allFilterViews) {
            tv.setOnClickListener(this);
        }
        for (View tv : taskFilterViews) {
            tv.setOnClickListener(this);
        }
        for (View tv : shareFilterViews) {
            tv.setOnClickListener(this);
        }

        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        // Waits one second before reloading and stopping the refresh animation. The timer is added
        // to compositeDisposable, so it is cancelled if the screen is destroyed first.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // reload the data after one second, then stop the refresh animation
                compositeDisposable.add(Observable.timer(1L, TimeUnit.SECONDS)
                        .compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long o) throws Exception {
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }));
            }
        });
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));

        // Clearing the search box reloads the list straight away with the empty key.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {

            @Override
            public void OnClear() {
                searchByName();
            }
        });
        tv_search.setOnClickListener(this);

        initRecycler();
        initSignRecycler();
        initTypeFilterData();
        initTypeFilterRecycler();
    }

    /**
     * Loads the next page and appends it. The page index is galleries.size()/20, so 20 rows ask
     * for page 1 and 40 rows ask for page 2; page 0 is loaded by initDatas. When online, the new
     * rows get the same drone-time and step refresh as initDatas before they are appended. A
     * failed refresh appends nothing and only closes the footer.
     */
    private void loadMoreDatas(){
        int pager = galleries.size() / 20;
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Gallery>> emitter) throws Exception {
                List<Gallery> moreGalls = new ArrayList<>();
                int result = -1;
                // Same query as initDatas except for the page index, so the filters and search key
                // must not change between pages.
                if (startTime > 0 && endTime > 0){
                    int result_ = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, moreGalls,startTime,endTime,
                            filterBean, et_searchkey.getText().toString().trim(), isCollect, pager, error);
                    result = result_;
                }else{
                    int result_ = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, moreGalls,
                            filterBean, et_searchkey.getText().toString().trim(), isCollect, pager, error);
                    result = result_;
                }

                if(result != -1){
                    emitter.onNext(moreGalls);
                    emitter.onComplete();
                }else{
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<Gallery>>() {
            @Override
            public void accept(List<Gallery> moreGalls) throws Exception {
                if(galleries.size() != 0 && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
                    final HashMap<String,Long> hashMap = new HashMap<>();
                    final HashMap<String,Integer> stepMap = new HashMap<>();
                    StringBuilder ids = new StringBuilder();
                    StringBuilder applyIds = new StringBuilder();
                    for (Gallery gallery:moreGalls) {
                        ids.append(gallery.getId());
                        ids.append(",");
                        if(gallery.isApply()){
                            applyIds.append(gallery.getId());
                            applyIds.append(",");
                        }
                    }
                    if(ids.length()>0) {
                        ids.deleteCharAt(ids.length() - 1);
                    }
                    if(applyIds.length()>0){
                        applyIds.deleteCharAt(applyIds.length() - 1);
                    }
                    if(mProgress==null){
                        mProgress= new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("请稍后...");
                    mProgress.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            boolean bResult = mApp.getSurveyLogic().getDroneTime(ids.toString(), hashMap, error);
                            boolean bStep = true;
                            if(applyIds.length()>0) {
                                 bStep = mApp.getSurveyLogic().getSnapStepsByIds(applyIds.toString(), stepMap,error);
                            }
                            final boolean finalBStep = bStep;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgress!=null){
                                        if(mProgress.isShowing()){
                                            mProgress.dismiss();
                                        }
                                    }
                                    if(bResult && finalBStep){
                                        //遍历 更新状态 本地快拍 小于 服务器快拍
                                        for (Gallery gallery:moreGalls) {
                                            if(gallery.getDroneTime()<StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())),0)){
                                                gallery.setDroneState(1);
                                                gallery.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())),0));
                                                GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, gallery.getId(), gallery.getDroneState(),gallery.getDroneTime(),error);
                                                if(GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false,error)){
                                                    gallery.setApply(false);
                                                }
                                                if(!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(), String.valueOf(System.currentTimeMillis()),error)){
                                                    Log.e("haha", "backBtnClick: "+ String.valueOf(error));
                                                }
                                            }
                                            if(stepMap.containsKey(gallery.getId())){
                                                gallery.setStepIndex(stepMap.get(gallery.getId()));
                                                GalleryDbManager.getInstance(mContext).updateStepIndexByID(gallery.getId(), gallery.getStepIndex(),error);
                                            }
                                        }
                                        loadMoreAdapter.loadingComplete();
                                        //更新
                                        if (moreGalls.size() != 20) {
                                            loadMoreAdapter.setLoadMore(false);
                                        } else {
                                            loadMoreAdapter.setLoadMore(true);
                                        }
                                        galleries.addAll(moreGalls);
                                        snapAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }else{
                                        loadMoreAdapter.loadingComplete();
                                        ToastUtil.showMsgInCenterLong(mContext,error.toString());
                                    }
                                }
                            });
                        }
                    });
                }else{
                    // With an empty list or when offline, the page is appended without the server
                    // refresh, and the reason is shown as a toast.
                    loadMoreAdapter.loadingComplete();
                    if (moreGalls.size() != 20) {
                        loadMoreAdapter.setLoadMore(false);
                    } else {
                        loadMoreAdapter.setLoadMore(true);
                    }
                    galleries.addAll(moreGalls);
                    snapAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                    if(!mApp.isOnlineLogin()){
                        ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    }else
                    if(!ConnectUtil.isNetworkConnected(mContext)){
                        ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loadMoreAdapter.loadingComplete();
                Toast.makeText(mContext, throwable.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        compositeDisposable.add(disposable);
    }

    /**
     * Ends a sign-in page load. isNotify redraws the list and isMore keeps or turns off the
     * footer. RecyclerView throws IllegalStateException if notified while computing a layout, so
     * in that case the update is posted to run afterwards.
     */
    private void notifyRecycler(boolean isNotify,boolean isMore){
        if (signInAdapter != null && signLoadMoreWrapper != null) {
            if (signRecycler.isComputingLayout()) {
                signRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isNotify){
                            signLoadMoreWrapper.notifyDataSetChanged();
                        }
                        signLoadMoreWrapper.loadingComplete();
                        signLoadMoreWrapper.setLoadMore(isMore);
                    }
                });
            } else {
                if (isNotify){
                    signLoadMoreWrapper.notifyDataSetChanged();
                }
                signLoadMoreWrapper.loadingComplete();
                signLoadMoreWrapper.setLoadMore(isMore);
            }
        }
    }

    /**
     * The reverse of copyTypeFilterList. It clears every choice and then re-checks those whose
     * enum f_id appears in filterBean's first field entity with isSel set. This way, opening the
     * panel shows the last confirmed choices rather than unconfirmed clicks. The adapter notify is
     * posted when the grid is mid-layout.
     */
    private void notifyTypeFilterSel(){
        List<SelectEnumDomain> selectEnumDomains = null;
        if (filterBean != null){
            if (CollectionUtil.isNotEmpty(filterBean.getFieldEntityList())){
                selectEnumDomains = filterBean.getFieldEntityList().get(0).getValues();
            }
        }
        for (SelectEnumDomain domain:selectEnumDomainList) {
            domain.setSel(false);
        }
        if (CollectionUtil.isNotEmpty(selectEnumDomains)){
            for (SelectEnumDomain domain:selectEnumDomains) {
                for (SelectEnumDomain domain_:selectEnumDomainList) {
                    if (domain.getEnumDomain().f_id == domain_.getEnumDomain().f_id){
                        domain_.setSel(domain.isSel());
                        break;
                    }
                }
            }
        }
        if (typeFilterRecycler.isComputingLayout()){
            typeFilterRecycler.post(new Runnable() {
                @Override
                public void run() {
                    typeFilterAdapter.notifyDataSetChanged();
                }
            });
        }else{
            typeFilterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新任务名
     */
    private void refreshTaskNames(){
        // Merges the task names from the database into taskNames by name, in two passes. The first
        // adds names that are new, and the second removes names the database no longer has. For
        // example, the list [A, B] with database names [B, C] becomes [B, C] while keeping the
        // original B bean and its selection. The adapter is updated only when something changed,
        // and a failed query leaves the list as it is.
        List<TaskNameBean> taskNames1 = new ArrayList<>();
        if (GalleryDbManager.getInstance(mContext).getAllTaskTypes(taskNames1,error)){
            boolean isChange = false;
            for (TaskNameBean taskNameBean:taskNames1) {
                boolean isAdd = false;
                for (TaskNameBean taskNameBean1:taskNames) {
                    if (taskNameBean1.getTaskName().equals(taskNameBean.getTaskName())){
                        isAdd = true;
                        break;
                    }
                }
                if (!isAdd){
                    taskNames.add(taskNameBean);
                    isChange = true;
                }
            }
            //数据库中已没有的任务名，移除
            Iterator<TaskNameBean> iterator = taskNames.iterator();
            while (iterator.hasNext()) {
                TaskNameBean taskNameBean = iterator.next();
                boolean isRemove = true;
                for (TaskNameBean taskNameBean1:taskNames1) {
                    if (taskNameBean.getTaskName().equals(taskNameBean1.getTaskName())){
                        isRemove = false;
                        break;
                    }
                }
                if (isRemove){
                    iterator.remove();
                    isChange = true;
                }
            }
            if (isChange){
                taskLocAdapter.updateData(taskNames);
            }
        }
    }

    /**
     * 根据名称搜索图斑
     */
    private void searchByName(){
        // The search key is read inside initDatas, so searching is a first-page reload with the
        // current filters.
        initDatas();
    }

    /**
     * Shows a yes/no confirmation dialog. The caller's listener handles both buttons and must
     * dismiss the dialog itself. setWH is called after show with 0.85 and 0.22.
     */
    private void showComfrimDlg(String content, LogoffDialog.OnDialogListener l){
        LogoffDialog content1 = new LogoffDialog(mContext, null, content,2);
        content1.setOnDialogListener(l);
        content1.setOperateStr("否", "是");
        content1.show();
        content1.setWH(0.85, 0.22);
    }

    /**
     * Shows the time-sort choices as a full-screen popup anchored under v. Tapping a choice
     * selects only that entry and closes the popup 200 ms later. The dismiss listener then applies
     * the selected choice: ASC when its name equals the literal checked there, DESC for any other
     * name. The list is then reloaded, and dismissing without a change re-applies the current
     * choice.
     */
    private void showPopupWindow(View v){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout,null);
        RecyclerView recyclerView = contentView.findViewById(R.id.pop_recycler);
        LinearLayout dismissLl = contentView.findViewById(R.id.ll_dis_pop);
        dismissLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new CommonAdapter<SortFilterBean>(mContext,SortFilterBean.class,R.layout.item_pop_layout) {
            @Override
            protected void convert(CommonViewHolder holder, SortFilterBean t, int position) {
                View item_layout = holder.getView(R.id.item_layout);
                TextView name_tv = holder.getView(R.id.name_tv);
                item_layout.setSelected(t.isSelected);
                name_tv.setText(t.name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (SortFilterBean sortFilterBean:sortBeans) {
                            sortFilterBean.isSelected = sortFilterBean.name.equals(t.name);
                        }
                        popAdapter.notifyDataSetChanged();
                        Observable.timer(200L, TimeUnit.MILLISECONDS).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
            }
        };
        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        recyclerView.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow,v,0,2, Gravity.BOTTOM);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortBeans == null)return;
                for (SortFilterBean sortFilterBean:sortBeans) {
                    if (sortFilterBean.isSelected){
                        snapTimeTv.setText(sortFilterBean.name);
                        sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                        if (sortFilterBean.name.equals("时间从远到近")){
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                        }else{
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                        }
                        initDatas();
                        return;
                    }
                }
            }
        });
    }

    /**
     * Shows the share options for one gallery. The gallery option opens ShareActivity straight
     * away. The archive option reveals the template area, but only if the gallery has a drawn
     * shape and a completed cloud result. Tapping outside the content closes the popup.
     */
    private void showSharePopupWindow(View parentView, final Gallery gallery)
    {
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView ivShareArchive = popView.findViewById(R.id.iv_share_archive);
        View lyArchive = popView.findViewById(R.id.ly_share_archive);
        ImageView ivShareGallery = popView.findViewById(R.id.iv_share_gallery);
        View lyGallery = popView.findViewById(R.id.ly_share_gallery);
        View lyRefresh = popView.findViewById(R.id.ly_refresh);
        View lyTemplate = popView.findViewById(R.id.ly_template);
        RecyclerView recyclerView = popView.findViewById(R.id.recycler_view_share);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btnConfirm = popView.findViewById(R.id.btn_confirm);

        hasCloud = false;
        hasShape = false;
        if (gallery.getShape() != null && !gallery.getShape().equals("")) {
            hasShape = true;
            if (!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot root = new CloudServiceRoot();
                root.setRequestId(gallery.getRequestId());
                // hasCloud needs a stored cloud query for the gallery's request id with at least
                // one service in state 1.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, error)
                        && CollectionUtil.isNotEmpty(root.getCloudServices())) {
                    for (CloudService cloudService : root.getCloudServices()) {
                        if (cloudService.state == 1) {
                            hasCloud = true;
                            break;
                        }
                    }
                }
            }
        }

        lyArchive.setSelected(false);
        lyArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shape and cloud checks apply only when switching the archive option on;
                // switching it off is always allowed.
                if (!lyArchive.isSelected() && !hasShape) {
                    Toast.makeText(mContext, "未在地图上提取数据，不支持该方式导出", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!lyArchive.isSelected() && !hasCloud) {
                    Toast.makeText(mContext, "未提取云数据，不支持该方式导出", Toast.LENGTH_SHORT).show();
                    return;
                }

                lyArchive.setSelected(!lyArchive.isSelected());
                boolean archived = lyArchive.isSelected();

                if (archived) {
                    lyRefresh.setVisibility(View.VISIBLE);
                    lyTemplate.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.VISIBLE);
                    return;
                }

                lyRefresh.setVisibility(View.GONE);
                lyTemplate.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                btnConfirm.setVisibility(View.GONE);
            }
        });

        lyGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                ShareActivity.start(mContext, 1, gallery);
            }
        });

        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
            }
        });

        popupShareWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(parentView, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Applies one server operation record to the local database, checking object type and
     * operation type (1 add, 2 modify, 3 delete). Object type 3 is media and 1 is a gallery. A
     * database failure throws, which ends the sync pipeline with an error. Gallery adds and
     * accepted modifies then fetch the gallery's cloud results. Records with other object types or
     * operation types change nothing, and the method returns true.
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean operRecordNetBean, List<OperRecord> newOperRecords)throws Exception
    {
        if (operRecordNetBean.getObjtype() == 3) {
            //表示为Media
            if (operRecordNetBean.getOpttype() == 1) {//新增
                Media media = operRecordNetBean.getMedia();
                if (media == null) {
                    return true;
                }

                // When the SP_SNAP preference is 2, a new photo, video or audio file is downloaded
                // at once into the media folder of its gallery or daily task. The file name is the
                // parent id, "_", the current millis and a suffix chosen by media type. A failed
                // download still saves the media record, just without a local path.
                int snapType = (int) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", 1);
                if (snapType == 2&&!TextUtils.isEmpty(media.getServerpath())) {
                    String folder = SurveyApp.USER_PATH +  File.separator +"gallery"+ File.separator+"media" + File.separator + media.getGalleryOrDailyTaskId();
                    String suffix = ".jpg";
                    switch (media.getType()) {
                        case Media.TYPE_PHOTO:
                            suffix = ".jpg";
                            break;
                        case Media.TYPE_VIDEO:
                            suffix = ".mp4";
                            break;
                        case Media.TYPE_AUDIO:
                            suffix = ".mp3";
                            break;
                    }
                    String fileName = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                    if(mApp.getSurveyLogic().downloadFile(media.getServerpath() ,fileName,folder, error)){
                        media.setLocalPath(folder + File.separator+fileName);
                        media.setApplied(true);
                    }
                }
                if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, null, false, error)) {
                    Log.e("haha", "synIncrement: " + error);
                    throw new Exception(error.toString());
                }
            } else if (operRecordNetBean.getOpttype() == 3) {//删除
                if (!GalleryDbManager.getInstance(mContext).deleteMediaAndOperRecord(operRecordNetBean.getObjid(), operRecordNetBean.getParentobjid(), error)) {
                    Log.e("haha", "synIncrement: " + error);
                    throw new Exception(error.toString());
                }
            }
        } else if (operRecordNetBean.getObjtype() == 1) {//表示为Gallery
            if (operRecordNetBean.getOpttype() == 1) {//新增
                if (!GalleryDbManager.getInstance(mContext).insertGalleryToDbByOperRecord(operRecordNetBean, error)) {
                    Log.e("haha", "synIncrement: " + error);
                    throw new Exception(error.toString());
                }
                Gallery t_gallery = operRecordNetBean.getGallery();
                if (t_gallery != null) {
                    // Cloud results are looked up by request id only when the gallery has a
                    // request id and no cloud id or web cloud id. Otherwise the cloud id and VIP
                    // cloud id are fetched, and the web cloud id is used only when both of those
                    // are empty.
                    if(!TextUtils.isEmpty(t_gallery.getRequestId()) && (TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getWebCloudId()))  ) {
                        this.synGalleryCloudByRequestId(t_gallery.getRequestId(),t_gallery.getId());
                    } else {
                        this.synGalleryCloud(t_gallery.getCloudId(),t_gallery.getId());
                        this.synGalleryCloud(t_gallery.getVipCloudId(),t_gallery.getId());
                        if(TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getVipCloudId())) {
                            this.synGalleryCloud(t_gallery.getWebCloudId(),t_gallery.getId());
                        }


                    }
                }
            } else if (operRecordNetBean.getOpttype() == 3) {//删除
                if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(operRecordNetBean.getObjid(), error)) {
                    Log.e("haha", "synIncrement: " + error);
                    throw new Exception(error.toString());
                }
            } else if (operRecordNetBean.getOpttype() == 2) {//修改
                //检查本地有没有未上传的删除操作
                if (CollectionUtil.isNotEmpty(newOperRecords)) {
                    int upTag = 0;
                    for (OperRecord newOperRecord : newOperRecords) {
                        if (newOperRecord.getObjType() == 1 && newOperRecord.getObjId().equals(operRecordNetBean.getObjid())) {
                            if (newOperRecord.getOperType() == 3) {
                                upTag = 2;
                                break;
                            } else if (newOperRecord.getOperType() == 2) {
                                if (StringUtil.getLong(newOperRecord.getOperTime()) > StringUtil.getLong(operRecordNetBean.getOpttime())) {
                                    upTag = 2;
                                    break;
                                }
                                // An older local modify is overwritten by the server version. Its
                                // record id is passed along, and then the loop stops.
                                if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, newOperRecord.getId(), error)) {
                                    Log.e("haha", "synIncrement: " + error);
                                    throw new Exception(error.toString());
                                }
                                Gallery t_gallery = operRecordNetBean.getGallery();
                                if (t_gallery != null) {
                                    if(!TextUtils.isEmpty(t_gallery.getRequestId()) && (TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getWebCloudId()))  ) {
                                        this.synGalleryCloudByRequestId(t_gallery.getRequestId(),t_gallery.getId());
                                    } else {
                                        this.synGalleryCloud(t_gallery.getCloudId(),t_gallery.getId());
                                        this.synGalleryCloud(t_gallery.getVipCloudId(),t_gallery.getId());
                                        if(TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getVipCloudId())) {
                                            this.synGalleryCloud(t_gallery.getWebCloudId(),t_gallery.getId());
                                        }


                                    }
                                }

                                upTag = 2;
                                break;
                            } else {
                                upTag = 1;
                            }
                        }
                    }

                    if (upTag == 0) {
                        if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                        Gallery t_gallery = operRecordNetBean.getGallery();
                        if (t_gallery != null) {
                            if(!TextUtils.isEmpty(t_gallery.getRequestId()) && (TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getWebCloudId()))  ) {
                                this.synGalleryCloudByRequestId(t_gallery.getRequestId(),t_gallery.getId());
                            } else {
                                this.synGalleryCloud(t_gallery.getCloudId(),t_gallery.getId());
                                this.synGalleryCloud(t_gallery.getVipCloudId(),t_gallery.getId());
                                if(TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getVipCloudId())) {
                                    this.synGalleryCloud(t_gallery.getWebCloudId(),t_gallery.getId());
                                }


                            }
                        }

                    }
                } else {
                    // With no pending local records at all, the server change is applied directly.
                    if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, null, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    Gallery t_gallery = operRecordNetBean.getGallery();
                    if (t_gallery != null) {
                        if(!TextUtils.isEmpty(t_gallery.getRequestId()) && (TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getWebCloudId()))  ) {
                            this.synGalleryCloudByRequestId(t_gallery.getRequestId(),t_gallery.getId());
                        } else {
                            this.synGalleryCloud(t_gallery.getCloudId(),t_gallery.getId());
                            this.synGalleryCloud(t_gallery.getVipCloudId(),t_gallery.getId());
                            if(TextUtils.isEmpty(t_gallery.getCloudId()) && TextUtils.isEmpty(t_gallery.getVipCloudId())) {
                                this.synGalleryCloud(t_gallery.getWebCloudId(),t_gallery.getId());
                            }


                        }
                    }

                }

            }
        }
        return true;
    }

    /**
     * The common exit for a failed sync. It closes the progress dialog, shows the message, and
     * switches cloud-result polling back on, since sync turned it off.
     */
    private void synFailed(CharSequence msg) {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();

        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
    }

    /**
     * Full sync, used when no last sync time is stored. It fetches up to 30000 server rows in one
     * page and adds the rows that getNewGalleryFromDb derives from the local database. synGallerys
     * then processes the combined list. A parse failure, a status other than "OK", or a local read
     * failure is thrown inside the consumer, and RxJava routes it to the error consumer and
     * synFailed.
     */
    private void synFullVolume2() {
        final Disposable disposable = OkhttpUtils.getInstance().synMySnap(SurveyLogic.getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000")
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String json) throws Exception {
                        SynGalleryNetBean netBean = JSON.parseObject(json, SynGalleryNetBean.class);

                        if (netBean == null) {
                            throw new Exception("解析json失败：" + json);
                        } else {
                            if (netBean.getStatus().equalsIgnoreCase("OK")) {
                                List<SynGalleryNetBean.RowsBean> jctbs = netBean.getRows();
                                if (jctbs == null) {
                                    jctbs = new ArrayList<>();
                                }

                                List<SynGalleryNetBean.RowsBean> addGallerys = new ArrayList<>();
                                if (!GalleryDbManager.getInstance(mContext).getNewGalleryFromDb(addGallerys, jctbs, error)) {
                                    throw new Exception("获取本地信息失败：" + error);
                                }

                                jctbs.addAll(addGallerys);

                                // Resets the dialog to 0 of the combined row count, which
                                // synGallerys uses as totalSize.
                                uploadDialog.updateProgress(0, jctbs.size());
                                synGallerys(jctbs);
                            } else {
                                throw new Exception("获取信息失败：" + netBean.getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synFailed(throwable.getMessage());
                    }
                });

        // Cancel stops both the server fetch and the row pipeline, switches polling back on, and
        // reloads the list so rows already synced appear.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }

                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }

                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }

                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }

    /**
     * Brings one cloud result into the local database. It skips empty ids and ids already stored.
     * The service is fetched, stamped with type 2, state 0 and the gallery as mission, and written
     * to the database before anything else. Then its result database is downloaded and imported.
     * An empty downloaded file sets state 3 and stops. Most download and import failures are
     * logged and return quietly; only a failed fetch with error text, or a failed first write,
     * throws.
     */
    private void synGalleryCloud(String cloudId, String galleryId) throws Exception {
        //检查本地有没有
        if (TextUtils.isEmpty(cloudId)) {
            return;
        }

        if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error)) {
            return;
        }

        CloudService newCloudService = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
        if (newCloudService != null) {
            newCloudService.type = 2;
            newCloudService.state = 0;
            newCloudService.missionId = galleryId;

             //先写入数据库
            if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(newCloudService, error)) {
                Log.e("haha", "synGalleryCloud : " + error);
                throw new Exception("云查询写入失败：" + error);
            }

            // The literal text "null" is treated like an empty URL, so the address is requested by
            // request id and tag; if none is returned, the service stays stored without data.
            if (TextUtils.isEmpty(newCloudService.url) || "null".equals(newCloudService.url)) {
                newCloudService.url = mApp.getSurveyLogic().getCloudServiceDbUrl(newCloudService.requestId, newCloudService.tag, error);
                if (TextUtils.isEmpty(newCloudService.url)) {//获取url失败
                    return;
                }
            }

            //去下载服务
            if (!mApp.getSurveyLogic().downloadCloudResult(newCloudService.id, newCloudService.url, error)) {
                Log.e("haha", "synGalleryCloud downloadCloudResult: " + error);
                return;
            }

            //去拼接数据库地址
            String localDbFilePath = SurveyApp.CLOUD_TEMP_PATH + File.separator + newCloudService.id + ".db";
            if(!FileUtil.isFileExist(localDbFilePath)) {
                Log.e("haha", "synGalleryCloud: "+ "数据下载失败" + error);
                return;
            }


            try {
                long size = FileUtil.getFileSize(localDbFilePath);
                if (size == 0) {
                    newCloudService.state = 3;
                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(newCloudService, error)) {
                        Log.e("haha", "run: " + error);
                        return;
                    }

                    return;
                }
            } catch (IOException e) {
                Log.e("haha", "synGalleryCloud: " + "获取文件大小失败：" + e.getMessage());
                return;
            }


            //倒入数据
            String dbPath = SurveyApp.CLOUD_TEMP_PATH + File.separator + newCloudService.id + ".db";
            // The downloaded file is CLOUD_TEMP_PATH/<service id>.db, the same path whose
            // existence and size were checked above.
            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), dbPath, error)) {
                Log.e("haha", "synGalleryCloud: " + "云查询数据导入失败：" + error);
                return;
            }

            return;
        } else {
            if (error.length() > 0) {
                throw new Exception("获取云查询信息失败：" + error);
            }
        }
    }

    /**
     * Fetches every cloud service under a request id and runs synGalleryCloud for each one with
     * the same gallery id. A failed or empty lookup returns without error, while a failure inside
     * synGalleryCloud propagates.
     */
    private void synGalleryCloudByRequestId(String requestId, String galleryId)throws Exception {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        List<CloudService> cloudServices = new ArrayList<>();
        boolean isSuc = mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, cloudServices, error);
        if(!isSuc) {
            return;
        }
        if (CollectionUtil.isEmpty(cloudServices)) {
            return;
        }

            for(CloudService newCloudService:cloudServices){
                this.synGalleryCloud(newCloudService.id,galleryId);
            }


    }

    /**
     * Clearing the field after unregistering prevents a second unregisterReceiver call, which
     * would throw IllegalArgumentException.
     */
    private void unregistBroadcast() {
        if (mTaskChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(mTaskChangeBroadcastReceiver);
            mTaskChangeBroadcastReceiver = null;
        }
    }

    /**
     * Starts a sync after checking the online state and network. The progress dialog is prepared
     * first because both sync paths update it right away. Cloud-result polling is switched off
     * while sync runs, and every exit path switches it back on. A stored last sync time selects
     * the incremental path; an empty one selects the full path.
     */
    private void sync() {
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
        // The bar's maximum is 1000 with one decimal in the displayed format, while callers pass
        // value and total pairs such as (0, 100).
        uploadDialog.setProgressMax(1000);
        uploadDialog.setProgressDf(new DecimalFormat("#0.0"));
        uploadDialog.show();
        uploadDialog.setUploadDesc("数据同步中...");
        uploadDialog.updateProgress(0, 100);

        StringBuffer sLastSynTime = new StringBuffer();//上一次同步的时间
        HashMap<String, String> synTimeMap = new HashMap<>();

        if (!GalleryDbManager.getInstance(mContext).getLastSynTimeFromDb(sLastSynTime, synTimeMap, error)) {
            Log.e("haha", "sync: " + error);
            synFailed("同步失败：" + error);
            return;
        }
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = false;
        if (sLastSynTime.length() > 0) {
            synIncrement2(sLastSynTime.toString(), synTimeMap);
        } else {
            synFullVolume2();
        }
    }

    /**
     * Incremental sync. It fetches the server operation records since synTime and drops the ones
     * already covered locally. The rest are sorted by opttime and applied one by one on the io
     * scheduler, and the progress moves from 10% to 50%. After the last one, uploadSync pushes the
     * local operation records. operRecords is read once at the start so that
     * synDownIncrementGallery can weigh pending local changes against each server record.
     */
    private void synIncrement2(String synTime, HashMap<String, String> synTimeMap) {
        //先获取本地离线操作记录列表
        List<OperRecord> operRecords = new ArrayList<>();
        if (!GalleryDbManager.getInstance(mContext).getOperRecordsFromDb(operRecords, error)) {
            synFailed("同步失败：" + error);
            return;
        }

        List<String> recordIds = new ArrayList<>();

        // One-element arrays give the anonymous classes below a counter and a total they can
        // change, since captured locals have to be effectively final.
        int[] netRecordIndex = new int[] {0};
        int[] netRecordSize = new int[] {0};

        Disposable getDisposable =
                OkhttpUtils.getInstance().getGallerySync(mApp.getSurveyLogic().getUrlPrefix(), synTime, false).
                        map(new Function<String, OperRecordListNetBean>() {
                            @Override
                            public OperRecordListNetBean apply(String t) throws Exception {
                                Log.i("haha", "map: " +t);
                                return JSON.parseObject(t, OperRecordListNetBean.class);
                            }
                        }).
                        //a.计算网络获取的同步数据与当前版本时间的差值，得到最新的一批数据
                        //b.同时针对网络获取的数据，在本地数据表中创建或更新
                        concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordListNetBean.OperRecordNetBean>>() {
                            @Override
                            public ObservableSource<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean operRecordListNetBean) throws Exception {
                                Log.i("haha", "concatMap: ");
                                List<OperRecordListNetBean.OperRecordNetBean> netRecords = operRecordListNetBean.getData();
                                // Each record is compared with the stored sync time of its own
                                // object, or else of its parent object. Records at or before that
                                // time are already applied locally; with a local time of 150,
                                // opttime 150 is dropped and 151 is kept. i-- runs after remove so
                                // the element that shifts into slot i is checked too.
                                for (int i = 0; i < netRecords.size(); i++) {
                                    long localTime = 0;
                                    if (synTimeMap.containsKey(netRecords.get(i).getObjid())) {//如果有实体本身的记录，则取实体本身的同步时间
                                        localTime = StringUtil.getLong(synTimeMap.get(netRecords.get(i).getObjid()));
                                    } else {
                                        if (synTimeMap.containsKey(netRecords.get(i).getParentobjid())) {//实体本身无记录，取父实体的同步时间
                                            localTime = StringUtil.getLong(synTimeMap.get(netRecords.get(i).getParentobjid()));
                                        }
                                    }

                                    if (StringUtil.getLong(netRecords.get(i).getOpttime()) <= localTime) {
                                        netRecords.remove(i);//如果netSyntime<=localTime，该实体本地已有且已是最新数据，就无需处理
                                        i--;
                                    }
                                }

                                //按操作时间对网络给出的数据进行排序
                                Collections.sort(netRecords, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {

                                    @Override
                                    public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                        long opttime1 = StringUtil.getLong(o1.getOpttime());
                                        long opttime2 = StringUtil.getLong(o2.getOpttime());
                                        if (opttime1 > opttime2) {
                                            return 1;
                                        } else if (opttime1 < opttime2) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });


                                netRecordSize[0] = netRecords.size();
                                // With nothing to apply, one empty bean is emitted so the
                                // subscriber still runs once and moves on to uploadSync.
                                if (netRecordSize[0] == 0) {
                                    return Observable.just(new OperRecordListNetBean.OperRecordNetBean());
                                } else {
                                    return Observable.fromIterable(netRecords);
                                }
                            }
                        }).
                        doOnNext(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                                Log.i("haha", "doOnNext: " + operRecordNetBean.getId());
                                // Runs on the io scheduler, so database writes and downloads stay
                                // off the UI thread; an exception here ends the stream and goes to
                                // synFailed.
                                synDownIncrementGallery(operRecordNetBean, operRecords);
                            }
                        }).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                                Log.i("haha", "subscribe accept: " + operRecordNetBean.getId());
                                if (netRecordSize[0] == 0) {
                                    uploadDialog.updateProgress(50, 100);
                                } else {
                                    netRecordIndex[0]++;
                                    // Applying records covers 10% to 50%: with 4 records, the
                                    // first gives 0.1 + 0.1 = 0.2 (20) and the fourth gives 0.5
                                    // (50). Only records with a non-empty id are reported back as
                                    // handled.
                                    float process = netRecordIndex[0] * 0.4f / netRecordSize[0] + 0.1f;
                                    uploadDialog.updateProgress((int)(process * 100), 100);
                                    if (!TextUtils.isEmpty(StringUtil.getString(operRecordNetBean.getId(), ""))) {
                                        recordIds.add(StringUtil.getString(operRecordNetBean.getId(), ""));
                                    }
                                }
                                // For the empty case, both counters are 0, so the upload starts
                                // right away. uploadSync can throw; RxJava then calls the error
                                // consumer, and the sync ends through synFailed.
                                if (netRecordIndex[0] == netRecordSize[0]) {
                                    uploadSync(recordIds);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e("haha", "subscribe accept: " + throwable.getMessage());
                                synFailed("同步失败：" + throwable.getMessage());
                            }
                        });


        //上传取消监听
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getDisposable != null && !getDisposable.isDisposed()) {
                    getDisposable.dispose();
                }
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if (uploadDisposable != null && !uploadDisposable.isDisposed()) {
                    uploadDisposable.dispose();
                }
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                initDatas();
            }
        });
    }

    /**
     * Processes the full-sync rows in order. The map step uploads every row that needs it, one
     * gallery at a time. The flatMap step writes rows that need no upload into the local database
     * and fetches their cloud results. The subscriber counts finished rows, and after the last one
     * it clears the operation records, stores now as the sync time and reloads. An empty list ends
     * at once with a message and polling switched back on.
     */
    private void synGallerys(List<SynGalleryNetBean.RowsBean> rows) {
        if (CollectionUtil.isEmpty(rows)) {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
            Toast.makeText(mContext, "个人云盘没有上传数据！", Toast.LENGTH_SHORT).show();
            //打开轮询
            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
        } else {
            totalSize = rows.size();
            currentNum = 0;

            synDisposable = Observable.fromIterable(rows).map(new Function<SynGalleryNetBean.RowsBean, SynGalleryNetBean.RowsBean>() {
                @Override
                public SynGalleryNetBean.RowsBean apply(SynGalleryNetBean.RowsBean t) throws Exception {
                    Log.i("haha", "syn map: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));

                    long netSyntime = t.getTime();
                    String galleryID = t.getId();

                    // Whether a row needs uploading is decided by the local state against the
                    // server time, or by the row's own flag. Any text in the shared error buffer
                    // afterwards is treated as a failure.
                    boolean gallery_need_upload = GalleryDbManager.getInstance(mContext).checkNeedUpload(galleryID, netSyntime + "", error);
                    if (error.length() > 0) {
                        throw new Exception("检测上传失败：" + error);
                    }
                    if (gallery_need_upload || t.isNeedUpload()) {

                        t.setNeedUpload(true);
                        Gallery gallery = new Gallery();
                        gallery.setId(galleryID);
                        if (!GalleryDbManager.getInstance(mContext).getGalleryByIDFromDb(gallery, error)) {
                            throw new Exception("获取随手拍信息失败：" + error);
                        }

                        // 等待上一次上传结束后再上传当前随手拍
                        for (boolean isContinue = true; isContinue; ) {
                            if (continueSyn) {
                                uploadgalleries.clear();
                                uploadgalleries.add(gallery);
                                continueSyn = false;

                                if (!UptmpDbManager.getInstance(mContext).importGalleryListToUptmpDb(error, null, uploadgalleries, null)) {
                                    continueSyn = true;
                                    throw new Exception(error.toString());
                                }
                                try {
                                    UptmpDbManager.getInstance(mContext).uploadGallery(mApp, null, 1,
                                            false, uploadgalleries, null, handler, error);
                                    isContinue = false;

                                    // Keeps whatever error text the upload left in the buffer with
                                    // the row.
                                    t.setUploadStr(error.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continueSyn = true;
                                    throw new Exception("同步失败：" + e.getMessage());
                                }

                            }
                        }
                    }
                    return t;
                }
            }).flatMap(new Function<SynGalleryNetBean.RowsBean, ObservableSource<SynGalleryNetBean.RowsBean>>() {
                @Override
                public ObservableSource<SynGalleryNetBean.RowsBean> apply(SynGalleryNetBean.RowsBean t) throws Exception {
                    Log.i("haha", "syn flatMap: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Rows flagged for upload skip this step, because their local copy is the
                        // source and is not overwritten from the server row.
                        if (!t.isNeedUpload()) {
                            Gallery gallery = new Gallery();
                            if (!GalleryDbManager.getInstance(mContext).synGalleryByRowBean(t, gallery, error)) {
                                LogUtils.e("syn", error.toString());
                                throw new Exception(error.toString());
                            } else {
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
                        }
                    return Observable.just(t);
                }
            }).
                    compose(RxJavaUtil.<SynGalleryNetBean.RowsBean>transformerToMain()).
                    subscribe(
                            new Consumer<SynGalleryNetBean.RowsBean>() {
                                @Override
                                public void accept(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                                    Log.i("haha", "syn subscribe: " + currentNum + ", " +
                                            (Looper.getMainLooper() == Looper.myLooper()));
                                    // Counted in order on the UI side. When currentNum reaches
                                    // totalSize, every row has been processed, and only then are
                                    // the records cleared and the sync time stored.
                                    currentNum++;
                                    if (uploadDialog != null) {
                                        uploadDialog.updateProgress(currentNum,
                                                totalSize);
                                        if (currentNum == totalSize) {
                                            if (!GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(System.currentTimeMillis() + "", error)) {
                                                Log.e("haha", "run: " + error);
                                            }
                                            uploadDialog.dismiss();
                                            Toast.makeText(mContext, "同步完成！",
                                                    Toast.LENGTH_SHORT).show();
                                            //打开轮询
                                            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                            initDatas();
                                        }
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    synFailed("同步失败：" + throwable.getMessage());
                                }
                            }
                    );
        }
    }

    /**
     * Pushes local operation records after the server records are applied. ids are joined with
     * commas, so [a, b, c] becomes "a,b,c". 2D-fly and 3D-title media records are dropped. The
     * media files of remaining media adds are uploaded to OSS on the io scheduler while progress
     * moves from 50% to 90%. Once the last record is counted, afterHandleLocalRecords makes the
     * final call. Failures throw, either to the caller or into the pipeline's error consumer.
     */
    private void uploadSync(List<String> ids) throws Exception {
        StringBuffer sbHandledNetRecordIds = new StringBuffer();
        if (CollectionUtil.isNotEmpty(ids)) {
            for (int i = 0; i < ids.size(); i++) {
                if (sbHandledNetRecordIds.length() > 0) {
                    sbHandledNetRecordIds.append(",");
                }
                sbHandledNetRecordIds.append(ids.get(i));
            }
        }
        List<OperRecord> operRecords = new ArrayList<>();
        if (!GalleryDbManager.getInstance(mContext).getOperRecordsFromDb(operRecords, error)) {
            Log.e("haha", "uploadSync: " + error);
            throw new Exception(error.toString());
        } else {
            if (operRecords.size() != 0) {
                Iterator<OperRecord> it = operRecords.iterator();
                while (it.hasNext()) {
                    OperRecord operRecord = it.next();
                    Media media = new Media();
                    // Every record is looked up as media by object id and parent id, and a lookup
                    // failure aborts the sync. Records whose media type is 2D-fly or 3D-title are
                    // removed and not uploaded.
                    if (!GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(), operRecord.getParentObjId(), media, error)) {
                        Log.e("haha", "uploadSync: " + error);
                        throw new Exception(error.toString());
                    } else {
                        if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                            totalLocalRecordNum--;
                            it.remove();
                        }
                    }
                }

            }

            // The count is reset from the filtered list, so the decrements above have no lasting
            // effect. With nothing to push, the bar jumps to 90% and the final step runs at once.
            handledLocalRecordNum = 0;
            totalLocalRecordNum = operRecords.size();
            if (totalLocalRecordNum == 0) {
                uploadDialog.updateProgress(90, 100);
                afterHandleLocalRecords(sbHandledNetRecordIds, operRecords);
                return;
            }
            final JFunBoxEntity jFunBoxEntity = new JFunBoxEntity();
            boolean[] isJFLogin = {false};
            uploadDisposable = Observable.fromIterable(operRecords).doOnNext(new Consumer<OperRecord>() {
                @Override
                public void accept(OperRecord operRecord) throws Exception {
                    Log.i("haha", "uploadSync doOnNext: " + operRecord.getId());
                    // Only media adds (object type 3, operation 1) carry a file. A media record
                    // with an id but no path, or with a path to a missing file, aborts the sync;
                    // an empty media id is passed through.
                    if (operRecord.getObjType() == 3 && operRecord.getOperType() == 1) {
                        Media media = new Media();
                        if (!GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(), operRecord.getParentObjId(), media, error)) {
                            Log.e("haha", "uploadSync: " + error);
                            throw new Exception(error.toString());
                        } else {
                            if (!TextUtils.isEmpty(media.getId())) {
                                if (TextUtils.isEmpty(media.getLocalPath())) {
                                    throw new Exception("文件路径为空");
                                }
                                if (!new File(media.getLocalPath()).exists()) {
                                    throw new Exception("多媒体文件不存在");
                                }
                                UptmpDbManager.getInstance(mContext).uploadMediaFileToOss(mApp, media, operRecord);
                            }
                        }
                    }
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperRecord>() {
                @Override
                public void accept(OperRecord operRecord) throws Exception {
                    Log.i("haha", "uploadSync subscribe: " + operRecord.getId());
                    if (totalLocalRecordNum == 0) {
                        uploadDialog.updateProgress(90, 100);
                    } else {
                        handledLocalRecordNum++;
                        // Pushing records covers 50% to 90%: with 4 records, the first gives 0.5 +
                        // 0.1 = 0.6 (60) and the fourth gives 0.9 (90).
                        float process = handledLocalRecordNum * 0.4f / totalLocalRecordNum + 0.5f;
                        uploadDialog.updateProgress((int) (process * 100), 100);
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
    }

    /**
     * Visible means inflated and set to VISIBLE; the task-change receiver uses this to choose
     * between an immediate refresh and one deferred until return.
     */
    @Override
    protected boolean isVisible() {
        return quickSnapLayout != null && quickSnapLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Only hides the view; its data, receiver and subscriptions remain.
     */
    @Override
    public void hiddenLayout() {
        if (quickSnapLayout != null)
            quickSnapLayout.setVisibility(View.GONE);
    }

    /**
     * Attaches the screen to the container. The first time, or after destroyLayout, the view is
     * inflated and the receiver registered. Later calls only make it visible again. The view is
     * added with MATCH_PARENT in both directions.
     */
    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, quickSnapLayout)) {
            if (quickSnapLayout == null) {
                initUI();
                initBroadcast();
            }
            // MATCH_PARENT, so the panel fills the container both ways.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(quickSnapLayout, layoutParams);
        } else {
            quickSnapLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes and releases the view. Clearing quickSnapLayout makes the next addLayout inflate
     * afresh and register a new receiver. Disposing compositeDisposable cancels pending loads, and
     * showLayout later replaces it because a disposed composite cannot be reused.
     * unregistBroadcast runs whether or not the view existed; it skips the work itself when no
     * receiver is held.
     */
    @Override
    public void destroyLayout() {
        if (quickSnapLayout != null) {
            CURRENT_TYPE = 1009;
            mUiContainer.removeView(quickSnapLayout);
            quickSnapLayout = null;
            if (compositeDisposable != null && !compositeDisposable.isDisposed())
                compositeDisposable.dispose();
        }
        count = 0;
        unregistBroadcast();
    }

    /**
     * Back first leaves delete mode and restores the title texts and bottom bar. A second back
     * destroys the screen and returns MainActivity to the map.
     */
    @Override
    public void backBtnClick() {
        if (showDel) {
            showDel = false;
            titleRightTv.setText("管理");
            titleTvBack.setText("返回");
            delLayout.setVisibility(View.GONE);
            newUpLayout.setVisibility(View.VISIBLE);
            if (loadMoreAdapter != null)
                loadMoreAdapter.notifyDataSetChanged();
        } else {
            super.backBtnClick();
            destroyLayout();
            ((MainActivity) mContext).showMap();
        }
    }

    /**
     * Opens SelfCameraActivity in photo mode with the gallery folder, source tag 1, the current
     * map type and request code 71. The result arrives through startActivityForResult on the
     * hosting activity. The annotation names the audio permission with request code 12, the same
     * code as videoCancel.
     */
    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void getAudioPermission() {
        Intent intent = new Intent(mContext, SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("isRecordMode", false);
        intent.putExtra("from_tag", 1);
        intent.putExtra("map_type", ((MainActivity) mContext).getCurMapType());
        intent.putExtra("request_code", 71);
        ((Activity) mContext).startActivityForResult(intent, 71);
    }

    // Tab 0 highlights the photo tab; any other value highlights the sign tab.
    public void initTab(int tab) {
        if (tab == 0) {
            tvPatrolPhoto.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
            tvPatrolSign.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            viewPatrolSign.setVisibility(View.GONE);
            // The bottom action bar appears on the photo tab only when the task's zero report
            // value is 0 or less; otherwise it is hidden, as on the sign tab.
            if (patrolTaskNetBean.getZeroReport() <= 0) {
                viewBottom.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            tvPatrolSign.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
            tvPatrolPhoto.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            viewPatrolSign.setVisibility(View.VISIBLE);
        }
        viewBottom.setVisibility(View.GONE);
    }

    /**
     * One dispatcher for all registered views, switching on the view id. Chips toggle their
     * selected state only, and nothing is queried until ok confirms. Tab headers change
     * CURRENT_TYPE and reload. The remaining cases handle delete, sort, filter panel, sync, tabs
     * and upload. Views without a case, which are the per-tab filter chips, fall to the default
     * branch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_layout:
                // Deletes are local only: each selected row is removed from the database together
                // with its operation records. A row leaves the list only when its delete
                // succeeded, and delete mode ends afterwards either way.
                List<Gallery> delGalleries = new ArrayList<>();
                if (galleries.size() != 0) {
                    for (Gallery gallery : galleries) {
                        if (gallery.isSelected()) {
                            delGalleries.add(gallery);
                        }
                    }
                }

                if (delGalleries.size() == 0) {
                    Toast.makeText(mContext, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dialog) {
                        dialog.dismiss();
                        if (galleries.size() != 0) {
                            // Removing through the iterator allows entries to be dropped while the
                            // loop is walking the same list.
                            for (Iterator<Gallery> iterator = galleries.iterator(); iterator.hasNext(); ) {
                                Gallery next = iterator.next();
                                if (next.isSelected()) {
                                    boolean result = GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(next.getId(), error);
                                    if (!result) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The item stays in the list when the database delete
                                        // failed; the failure shows the error text in a toast.
                                        iterator.remove();
                                    }
                                }
                            }
                        }
                        showDel = false;
                        delLayout.setVisibility(View.GONE);
                        newUpLayout.setVisibility(View.VISIBLE);
                        titleTvBack.setText("返回");
                        titleRightTv.setText("管理");
                        if (loadMoreAdapter != null) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.gallery_list_tv_search:
                searchByName();
                break;
            case R.id.qt_tv:
                qtTv.setSelected(!qtTv.isSelected());
                break;
            case R.id.clbzxc_tv:
                clbzxcTv.setSelected(!clbzxcTv.isSelected());
                break;
            case R.id.dzzhyhxc_tv:
                dzzhyhxcTv.setSelected(!dzzhyhxcTv.isSelected());
                break;
            case R.id.zzxmgz_tv:
                zzxmgzTv.setSelected(!zzxmgzTv.isSelected());
                break;
            case R.id.cscs_tv:
                cscs_tv.setSelected(!cscs_tv.isSelected());
                break;
            case R.id.blz_tv:
                blz_tv.setSelected(!blz_tv.isSelected());
                break;
            case R.id.ybh_tv:
                ybh_tv.setSelected(!ybh_tv.isSelected());
                break;
            case R.id.ybj_tv:
                ybj_tv.setSelected(!ybj_tv.isSelected());
                break;
            case R.id.wtyz_tv:
                wtyz_tv.setSelected(!wtyz_tv.isSelected());
                break;
            case R.id.ytj_tv:
                ytjTv.setSelected(!ytjTv.isSelected());
                break;
            case R.id.wtj_tv:
                wtjTv.setSelected(!wtjTv.isSelected());
                break;
            case R.id.kswfxc_tv:
                kswfxcTv.setSelected(!kswfxcTv.isSelected());
                break;
            case R.id.tdwfxc_tv:
                tdwfxcTv.setSelected(!tdwfxcTv.isSelected());
                break;
            case R.id.gdbh_tv:
                gdbhTv.setSelected(!gdbhTv.isSelected());
                break;
            case R.id.sddy_tv:
                sddyTv.setSelected(!sddyTv.isSelected());
                break;
            case R.id.pw_tv:
                pw_tv.setSelected(!pw_tv.isSelected());
                break;
            case R.id.jf_tv:
                jf_tv.setSelected(!jf_tv.isSelected());
                break;
            case R.id.gm_tv:
                gm_tv.setSelected(!gm_tv.isSelected());
                break;
            case R.id.dt_tv:
                dt_tv.setSelected(!dt_tv.isSelected());
                break;
            case R.id.nfsp_tv:
                nfspTv.setSelected(!nfspTv.isSelected());
                break;
            case R.id.phjg_tv:
                phjgTv.setSelected(!phjgTv.isSelected());
                break;
            case R.id.grzf_tv:
                grzf_tv.setSelected(!grzf_tv.isSelected());
                break;
            case R.id.zgjf_tv:
                zgjf_tv.setSelected(!zgjf_tv.isSelected());
                break;
            case R.id.zszl_tv:
                zszl_tv.setSelected(!zszl_tv.isSelected());
                break;
            case R.id.jcjd_tv:
                jcjdTv.setSelected(!jcjdTv.isSelected());
                break;
            case R.id.ssp_my:
                ssp_my.setSelected(!ssp_my.isSelected());
                break;
            case R.id.ssp_share:
                ssp_share.setSelected(!ssp_share.isSelected());
                break;
            // A tap on the dimmed frame outside the panel closes it without applying changes; taps
            // on the panel itself are consumed by its touch listener.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            // Opening the panel first clears every chip, then reselects the chips whose text
            // matches the current tab's confirmed filter strings. The own and all tabs search the
            // shared views list, and the task and share tabs search their own chips. The type grid
            // is restored from filterBean too, so changes from an unconfirmed visit are discarded.
            case R.id.snap_filter:
                if (filterFrame.getVisibility() == View.GONE) {
                    if (filterBean != null) {

                        for (View filterView : views) {
                            filterView.setSelected(false);
                        }
                        for (View filterView : allFilterViews) {
                            filterView.setSelected(false);
                        }
                        for (View filterView : taskFilterViews) {
                            filterView.setSelected(false);
                        }
                        for (View filterView : shareFilterViews) {
                            filterView.setSelected(false);
                        }
                        // The favorite chip is restored from isCollect.
                        snapFavorite.setSelected(isCollect);
                        List<String> filters = filterBean.getFilters();
                        if (filters != null) {
                            for (String fil : filters) {
                                if (CURRENT_TYPE == 1008) {
                                    for (View filterView : views) {
                                        if (fil.equals(((TextView) filterView).getText().toString().trim())) {
                                            filterView.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1009) {
                                    for (View filterView : views) {
                                        if (fil.equals(((TextView) filterView).getText().toString().trim())) {
                                            filterView.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1007) {
                                    for (View filterView : taskFilterViews) {
                                        if (fil.equals(((TextView) filterView).getText().toString().trim())) {
                                            filterView.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1006) {
                                    for (View filterView : shareFilterViews) {
                                        if (fil.equals(((TextView) filterView).getText().toString().trim())) {
                                            filterView.setSelected(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        notifyTypeFilterSel();
                    }

                    filterFrame.setVisibility(View.VISIBLE);
                    if (CURRENT_TYPE == 1009) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == 1008) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == 1007) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.VISIBLE);
                        filterShareLl.setVisibility(View.GONE);
                        // Picks up task names added to the database since the last refresh, but
                        // only when the database now has more names than the list. New names start
                        // unselected, and names that were removed stay until refreshTaskNames
                        // runs.
                        List<TaskNameBean> names = new ArrayList<>();
                        GalleryDbManager.getInstance(mContext).getAllTaskTypes(names, error);
                        if (names.size() > taskNames.size()) {

                            List<TaskNameBean> newTaskBeans = new ArrayList<>();
                            for (int i = 0; i < names.size(); i++) {
                                TaskNameBean bean = names.get(i);
                                boolean exit = false;
                                for (int j = 0; j < taskNames.size(); j++) {
                                    if (bean.getTaskName().equals(taskNames.get(j).getTaskName())) {
                                        exit = true;
                                    }
                                }
                                if (!exit) {
                                    TaskNameBean taskNameBean = new TaskNameBean(false, bean.getTaskName());
                                    newTaskBeans.add(taskNameBean);
                                }
                            }
                            taskNames.addAll(newTaskBeans);
                        }

                        taskLocAdapter.notifyDataSetChanged();
                    } else if (CURRENT_TYPE == 1006) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.VISIBLE);
                    }
                }

                break;
            // Each tab selects only its own header, sets CURRENT_TYPE, gives filterBean that tab's
            // confirmed filter list, and reloads the first page.
            case R.id.snap_my_rl:
                for (View v1 : secondTitles) {
                    v1.setSelected(v1.equals(snapMyRl));
                }
                CURRENT_TYPE = 1008;
                filterBean.setFilters(myFilterStr);
                initDatas();
                break;
            case R.id.task_rl:
                for (View v1 : secondTitles) {
                    v1.setSelected(v1.equals(taskRl));
                }
                CURRENT_TYPE = 1007;
                filterBean.setFilters(taskFilterStr);
                initDatas();
                break;
            case R.id.snap_task_all_rl:
                for (View v1 : secondTitles) {
                    v1.setSelected(v1.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = 1009;
                filterBean.setFilters(allFilterStr);
                initDatas();
                break;
            case R.id.snap_task_share_rl:
                for (View v1 : secondTitles) {
                    v1.setSelected(v1.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = 1006;
                filterBean.setFilters(shareFilterStr);
                initDatas();
                break;
            // Builds the confirmed filter list for the current tab from the selected chips. 1008
            // collects from views into myFilterStr and 1009 into allFilterStr.
            case R.id.ok:
                if (CURRENT_TYPE == 1008) {
                    myFilterStr.clear();
                    for (View allView : views) {
                        if (allView.isSelected()) {
                            myFilterStr.add(((TextView) allView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == 1009) {
                    allFilterStr.clear();
                    for (View allView : views) {
                        if (allView.isSelected()) {
                            allFilterStr.add(((TextView) allView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(allFilterStr);
                } else if (CURRENT_TYPE == 1007) {
                    taskFilterStr.clear();
                    for (View taskView : taskFilterViews) {
                        if (taskView.isSelected()) {
                            taskFilterStr.add(((TextView) taskView).getText().toString().trim());
                        }
                    }
                    for (TaskNameBean taskNameBean : taskNames) {
                        if (taskNameBean.isSelect()) {
                            taskFilterStr.add(taskNameBean.getTaskName());
                        }
                    }
                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == 1006) {
                    shareFilterStr.clear();
                    for (View taskView : shareFilterViews) {
                        if (taskView.isSelected()) {
                            shareFilterStr.add(((TextView) taskView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                // The type choices are snapshotted before initDatas so the query uses them. count
                // is then the new total and is shown in the badge.
                filterFrame.setVisibility(View.GONE);
                copyTypeFilterList();
                initDatas();
                boolean isType = false;
                if (CollectionUtil.isNotEmpty(filterBean.getFieldEntityList())) {
                    List<SelectEnumDomain> values = filterBean.getFieldEntityList().get(0).getValues();
                    if (CollectionUtil.isNotEmpty(values)) {
                        for (SelectEnumDomain domain : values) {
                            if (domain.isSel()) {
                                isType = true;
                            }
                        }
                    }
                }
                // The filter label is highlighted when any filter string or any type choice is
                // active. The "filtered count" badge shows count and hides itself after 3000 ms.
                if ((filterBean.getFilters() != null && filterBean.getFilters().size() > 0) || isType) {
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    tv_filter.setText("有筛选");
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3 * 1000);
                } else {
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                }
                break;
            // Clears the current tab's chips; the own and all tabs also clear the favorite chip
            // and isCollect. All type choices are unchecked as well. Nothing is reloaded until ok
            // confirms.
            case R.id.reset:
                if (CURRENT_TYPE == 1008) {
                    for (View view1 : views) {
                        view1.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == 1009) {
                    for (View view1 : views) {
                        view1.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == 1007) {
                    for (View taskView : taskFilterViews) {
                        taskView.setSelected(false);
                    }
                    for (TaskNameBean taskNameBean : taskNames) {
                        taskNameBean.setSelect(false);
                    }
                    if (taskLocAdapter != null) {
                        taskLocAdapter.notifyDataSetChanged();
                    }
                } else if (CURRENT_TYPE == 1006) {
                    for (View taskView : shareFilterViews) {
                        taskView.setSelected(false);
                    }
                }
                //筛选框重置了，所以选择的类型也需要全部清除
                for (SelectEnumDomain selectEnumDomain : selectEnumDomainList) {
                    selectEnumDomain.setSel(false);
                }
                if (typeFilterRecycler.isComputingLayout()) {
                    typeFilterRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            typeFilterAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    typeFilterAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.title_iv_platform:
                Intent intent = new Intent(mContext, PlatformActivity.class);
                mContext.startActivity(intent);
                break;
            // Starts the new record flow, which needs a location fix and a successful name lookup
            // before the detail screen opens.
            case R.id.new_add_snap:
                addQuickSnap();
                break;
            case R.id.snap_favorite:
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect = snapFavorite.isSelected();
                break;
            // Sorting by time: a second tap on time flips between ascending and descending. Coming
            // from the name sort, or from no sort, starts at ascending. For example, time
            // ascending becomes time descending with the drop icon. The name sort icon is reset,
            // and the list reloads.
            case R.id.snap_time:
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            // The mirror of the time case for the name sort field: repeated taps flip the
            // direction, and a switch from time or from no sort starts ascending.
            case R.id.snap_name:
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgName.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgName.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        sortImgName.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_name);
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.title_back:
                // In delete mode, back first restores the title texts and bottom bar without
                // leaving the screen; otherwise it calls backBtnClick.
                if(titleTvBack.getText().equals("取消")){
                    titleTvBack.setText("返回");
                    titleRightTv.setText("管理");
                }
                if (showDel) {
                    showDel = false;
                    delLayout.setVisibility(View.GONE);
                    newUpLayout.setVisibility(View.VISIBLE);
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else {
                    backBtnClick();
                }

                break;
            case R.id.title_right_tv:
                sync();
                break;
            case R.id.tv_patrol_photo:
                initTab(0);
                break;
            case R.id.tv_patrol_sign:
                initTab(1);
                break;
            case R.id.up_could_snap://一键上传
                // Opens the upload screen for the patrol task with its plan id, task id and time
                // window, using request code 13 for the result.
                Intent intent1 = new Intent(mContext, PatrolUploadActivity.class);
                intent1.putExtra("request_code",13);
                intent1.putExtra("jhid", patrolTaskNetBean.getPlanId());
                intent1.putExtra("xsrwid", patrolTaskNetBean.getId());
                intent1.putExtra("startTime", startTime);
                intent1.putExtra("endTime", endTime);
                ((MainActivity)mContext).startActivityForResult(intent1,13);
                break;
            default:
                // Handles the per-tab status chips, which have no case of their own: the chip that
                // matches v flips its selected state.
                for (View allView : allFilterViews) {
                    if (allView.equals(v)) {
                        allView.setSelected(!allView.isSelected());
                    }
                }
                for (View taskView : taskFilterViews) {
                    if (taskView.equals(v)) {
                        taskView.setSelected(!taskView.isSelected());
                    }
                }
                for (View shareView : shareFilterViews) {
                    if (shareView.equals(v)) {
                        shareView.setSelected(!shareView.isSelected());
                    }
                }
                break;
        }
    }

    /**
     * Lets other screens reload the first page with the current filters.
     */
    public void refrashDatas() {
        initDatas();
    }

    /**
     * The offline banner shows when there is no network or the login is offline, and hides only
     * when both checks pass.
     */
    public void refreshOfflineTips() {
        offline_tips.setVisibility(ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()?View.GONE:View.VISIBLE);
    }

    /**
     * Each show starts with empty filters, no collect restriction, and the time sort state in a
     * new FilterBean, then loads the first page. compositeDisposable is recreated before
     * getSignData because getSignData adds to it, and a disposed composite would cancel the
     * request straight away.
     */
    @Override
    public void showLayout() {
        super.showLayout();
        filterBean = new FilterBean();
        isCollect = false;//是否只看收藏点位
        allFilterStr.clear();
        myFilterStr.clear();
        taskFilterStr.clear();
        shareFilterStr.clear();
        addLayout();
        initDatas();

        if (null == compositeDisposable || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        getSignData(true);

    }

    /**
     * The entry point for a patrol task. The task and its time window are stored before showLayout
     * because initDatas and getSignData read them. The sign tab label shows the task's sign-in day
     * count, and a positive zero report value hides the bottom bar.
     */
    @SuppressLint("SetTextI18n")
    public void showLayout(PatrolTaskNetBean taskNetBean) {
        patrolTaskNetBean = taskNetBean;
        startTime = taskNetBean.getStarttime();
        endTime = taskNetBean.getEndtime();
        this.showLayout();
        tvPatrolSign.setText("签到记录(" + taskNetBean.getSignNum() + "天)");
        if (taskNetBean.getZeroReport() > 0) {
            viewBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Returning to the screen reuses its data and filters. It reloads only when a task-change
     * broadcast arrived while the screen was hidden, and clears the flag afterwards.
     */
    @Override
    public void showLayoutFromStack() {
        addLayout();
        // 界面不可见期间任务发生了变化，重新初始化数据
        if (mIsTaskChange) {
            initDatas();
            refreshTaskNames();
            mIsTaskChange = false;
        }
    }

    /**
     * Shows a toast when the camera permission request with code 122 is cancelled.
     */
    @PermissionCancel(rquestCode = 122)
    public void testCancel() {
        Toast.makeText(mContext,
                "权限被拒绝,无法使用该功能", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a toast when the permission was denied with "don't ask again" checked.
     */
    @PermissionDenied
    public void testDenied() {
        Toast.makeText(mContext,
                "权限被拒绝（用户勾选了，不再提醒）", Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks permissions before the camera opens. A missing fine-location permission asks
     * MainActivity to set up location, and the method continues regardless. A missing camera
     * permission stops with a toast. Otherwise it calls getAudioPermission, which opens the camera
     * screen.
     */
    @Permission(value = {Manifest.permission.CAMERA}, requestCode = 122)
    public void toSnapCamera() {
        boolean isFineLocationPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!isFineLocationPermission) {
            ((MainActivity) mContext).initLocation();
        }

        // 获取拍照权限
        boolean isCameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        if (!isCameraPermission) {
            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
            return;
        }

        getAudioPermission();
    }

    /**
     * Shows a toast when the request with code 12, the audio permission on getAudioPermission, is
     * cancelled.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }
}
