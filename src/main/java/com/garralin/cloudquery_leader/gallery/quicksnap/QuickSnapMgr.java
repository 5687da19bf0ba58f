/*
 * Runs the quick snap list screen. It loads galleries from the local database 20 rows per page
 * and, when online, marks rows whose server drone time is newer. Users can filter, sort, delete,
 * share, archive and create entries. sync() runs an incremental pass through synIncrement2 and
 * uploadSync when a last sync time is stored, and a full pass through synFullVolume2 and
 * synGallerys otherwise. Worker threads and RxJava chains report back through the shared handler,
 * the shared error buffer and the flags continueSyn and isArchiveSharing. addLayout builds the
 * layout once per visit; destroyLayout tears it down, disposes subscriptions and unregisters the
 * task change receiver.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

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
import com.garralin.cloudquery_leader.gallery.adapter.TaskLocAdapter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.bean.UploadRecordBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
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

import android.app.Activity;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.view.inputmethod.InputMethodManager;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.CloudServicesMgr;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.UploadOperRecordDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.RnameAndPhoneDialog;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.Button;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.recycler.CommonViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.WebH5Activity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import loadmore.LoadMoreAdapter;
import java.util.UUID;
import androidx.recyclerview.widget.GridLayoutManager;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import java.util.concurrent.TimeUnit;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.permission.util.PermissionUtils;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import java.util.Iterator;
import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.gallery.bean.SynGalleryNetBean;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import java.io.IOException;
import android.os.Looper;
import com.garralin.cloudquery_leader.util.LogUtils;
import android.Manifest;
import com.garralin.cloudquery_leader.jfunboxUtils.JFunBoxEntity;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import java.text.DecimalFormat;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean.SortField;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean.SortInfo;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import garralin.tdtlibrary.util.GeoPoint;
import android.text.Html;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Acts as the click listener for most widgets in the layout. onClick dispatches on the view id,
 * and chips whose ids are not named in its switch fall through to its default branch, which
 * toggles them by identity.
 */
public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    /**
     * Category codes for the list query. The same values appear as literals in CURRENT_TYPE and in
     * onClick. 1009 is the default that destroyLayout restores, which matches the tab initUI marks
     * selected.
     */
    public static final int TYPE_ALL = 1009;
    public static final int TYPE_MY = 1008;
    public static final int TYPE_SHARE = 1006;
    public static final int TYPE_TASK = 1007;
    /**
     * One formatter shared by every row binding to render lastModifyTime millis. SimpleDateFormat
     * keeps internal state between calls, and here it is only used while binding adapter rows.
     */
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    CommonAdapter adapter;
    private File archiveFile;
    private Gallery archiveGallery;
    private String archiveTemplateId;
    private LinearLayout bottomLayout;
    // 底部button
    private View bottom_map, map_bottom_cloud, map_bottom_task, map_bottom_workcircle;
    private View bottom_news;
    private ImageView bottom_news_img, map_bottom_cloud_img, titleRightIv;
    private TextView bottom_news_text, map_bottom_cloud_name;
    private TextView clbzxcTv;
    private TextView cloudServicesTitle;
    private LinearLayout collectStatuLl;
    private ImageView collectZtImg;
    private ImageView collect_img;
    private TextView comformTv;
    /**
     * Row count returned by the last first-page query, or -1 after a failed query. The filter
     * confirm handler shows it in the "n results" banner right after initDatas sets it.
     */
    private int count = 0;
    private LinearLayout delLayout;
    private TextView dzzhyhxcTv;
    private GwEditText et_searchkey;
    private LinearLayout filterAllLl, filterParentLl, filterTaskLl, filterShareLl;
    private FrameLayout filterFrame;
    private ImageView filterImg;
    private TextView gdbhTv, kswfxcTv, zzxmgzTv, jcjdTv, tdwfxcTv, wtjTv, sddyTv, phjgTv, ssp_my, ssp_share, nfspTv, ytjTv, qtTv;
    private TextView iqueryTitle;
    private LinearLayout kplx;
    private ImageView kplx_img;
    private ImageView levelKtImgAll;
    private ImageView levelKtImgShare;
    private ImageView levelKtImgTask;
    private ImageView levelZkImg;
    private LoadMoreAdapter loadMoreAdapter;
    private RecyclerView loc_recylcer_task;
    private ProgressDialog mProgress;
    private View mainLayout;
    private TextView map_tv_bottom_task;
    private TextView newAddName, upCouldName;
    private LinearLayout newAddSnap;
    private LinearLayout newUpLayout;
    private View offline_tips;
    private TextView ok;
    private CommonAdapter popAdapter;
    private View popView;
    PopupWindow popupShareWindow;
    private PopupWindow popupWindow;
    private ViewGroup quickSnapLayout;
    private TextView reset, tv_filter, tv_filter_num;
    /**
     * True while the list is in manage mode, where rows show a selection box and the delete bar
     * replaces the add/upload bar. backBtnClick and the title back button leave the mode before
     * they do any navigation.
     */
    private boolean showDel;
    private CommonAdapter snapAdapter;
    private ImageView snapCheck;
    private LinearLayout snapFavorite;
    private LinearLayout snapFilter;
    private LinearLayout snapKplxP;
    private LinearLayout snapName;
    private RecyclerView snapRecycler;
    private RelativeLayout snapTaskAllRl, snapMyRl, taskRl, snapTaskShareRl;
    private LinearLayout snapTime;
    private TextView snapTimeTv;
    private LinearLayout snapTjztPAll, snapTjztPTask, snapTjztPShare;
    private LinearLayout snapTypeLl;
    private ImageView sortImgName;
    private ImageView sortImgTime;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TaskLocAdapter taskLocAdapter;
    private View timeSortView;
    private LinearLayout titleBack;
    private TextView titleRightTv;
    private TextView titleTv;
    private TextView titleTvBack;
    private LinearLayout tjzt;
    private ImageView tjzt_img;
    private TextView tv_search;
    private LinearLayout upCouldSnap;
    private LinearLayout updateStatuLl;
    private LinearLayout updateStatuLlAll, updateStatuLlTask, updateStatuLlShare;
    private TextView uploadInfoContent, synStartTv;
    private View viewTab;
    /**
     * Rows currently on screen. initDatas refills it from page 0, loadMoreDatas appends later
     * pages, and deletes remove items in place. Its size sets the next page number and the drone
     * time lookups.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Buffer shared by every database and network helper in this class as an error out-parameter.
     * Toasts, logs and thrown exceptions read its text after a failure.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Task-name chips for the task tab filter. Refreshes keep the same bean objects in the list so
     * their select flags survive, and the confirm handler reads those flags into the task filter.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();
    /**
     * Sort field, sort order and filter strings passed to every list query. showLayout replaces it
     * with a fresh instance, and switching tabs hands it that tab's own filter list.
     */
    private FilterBean filterBean = new FilterBean();
    /**
     * Chips of the filter panel used by both the all tab (1009) and the mine tab (1008). Selection
     * is restored from the saved filter strings each time the panel opens.
     */
    private List<View> views = new ArrayList<>();
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    /**
     * Saved filter strings, one list per tab: all, mine, task and share. The confirm handler
     * rebuilds the current tab's list, and tab switching passes that list to filterBean, so each
     * tab keeps its own selection.
     */
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();
    /**
     * Favourites-only switch sent with every list query. While it is on, un-collecting a row also
     * removes it from the visible list.
     */
    private Boolean isCollect = Boolean.FALSE;
    private String syn_warring = " <font color=\"#333333\">点击【同步云盘】即可自动将本地随手拍和云端(</font><font color=\"#4287FF\">个人云盘</font><font color=\"#333333\">)同步，您可随时登录web端查看。</font>";
    private int mPreMainHeight = 0;
    /**
     * Gate between synGallerys and the handler. Before each upload the worker spins until this is
     * true, then sets it false. Handler messages 11 and 12, or a staging or upload error, set it
     * back to true so the next row can start.
     */
    private boolean continueSyn = true;
    /**
     * Photo list of the gallery being archived. downloadGalleryPdf fills it on a worker thread,
     * and handler case 11 reads it again once the OSS upload finishes.
     */
    private List<Media> mediaList = new ArrayList<>();
    /**
     * Set by the task change receiver when a broadcast arrives while the screen is hidden.
     * showLayoutFromStack reloads and clears it when the screen comes back from the stack.
     */
    private boolean mIsTaskChange = false;
    public boolean isInitFileData = false;
    /**
     * Holds the single gallery being uploaded during a full sync. Handler cases 11 and 12 walk it
     * to mark results and show per-gallery toasts.
     */
    List<Gallery> uploadgalleries = new ArrayList<>();
    /**
     * Public so upload helpers can receive it. Every worker thread in this class posts results and
     * progress here instead of touching views itself.
     */
    public Handler handler;

    private TextView ytjTvAll, wtjTvAll, ytjTvTask, wtjTvTask, ytjTvShare, wtjTvShare;

    private TaskChangeBroadcastReceiver mTaskChangeBroadcastReceiver;

    private UploadDialog uploadDialog;

    private CompositeDisposable compositeDisposable;

    private Disposable synDisposable;
    private Disposable uploadDisposable;

    private RelativeLayout synWarringRl;

    // 1009 全部, 1008 我的, 1007 任务, 1006 共享
    private int CURRENT_TYPE = 1009;

    private static final int SYN_PROCESS_MAX = 100;
    private static final float PERCENT_SYN_GET_NET = 0.1f;
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;

    /**
     * Becomes false once photos are handed to the OSS upload. The archive worker then skips its
     * own success or failure message, and the upload's handler messages finish the job instead.
     */
    private boolean canShareDirect = true;

    /**
     * Steers handler messages 11, 12 and 13. While it is true, these belong to an archive share
     * rather than a gallery sync. downloadGalleryPdf sets it, and every archive success or failure
     * branch clears it.
     */
    private boolean isArchiveSharing = false;

    /**
     * downloadGalleryPdf sends the literal what values 1 and 2, which equal these two constants,
     * so those messages land in the same cases.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    public QuickSnapMgr(Context context, ViewGroup group, UIManager manager) {
        super(context, group, manager);

        // Field initializers, including sortBeans declared further down, run before this
        // constructor body, so the list already exists here. The second entry starts as the
        // selected sort.
        sortBeans.add(new SortFilterBean("时间从远到近", false));
        sortBeans.add(new SortFilterBean("时间从近到远", true));

        // Created without a Looper argument, so it binds to the thread that runs the constructor.
        // Worker threads in this class post to it, and its cases run on that thread, where views
        // and dialogs may be touched.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 11: upload succeeded or archive download can start, 12: upload or share failed,
                // 13: upload progress
                switch (msg.what) {
                    // During an archive share, message 11 means the photos reached OSS. A worker
                    // thread then builds the share JSON from the photo entries of mediaList and
                    // downloads the generated archive into archiveFile.
                    case 11:
                        if (isArchiveSharing) {
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject shareJson = archiveGallery.getShareJson();
                                        shareJson.put("username", mApp.getUserName());
                                        JSONArray array = new JSONArray();
                                        // Only photo media go into the archive list. Video, audio
                                        // and other media types are left out.
                                        for (Media media : mediaList) {
                                            if (media.getType() != Media.TYPE_PHOTO) {
                                                continue;
                                            }
                                            // relative server paths are turned into full OSS urls
                                            if (!TextUtils.isEmpty(media.getServerpath())
                                                    && !media.getServerpath().startsWith("http")
                                                    && mApp.getApplyOss() != null
                                                    && !TextUtils.isEmpty(mApp.getApplyOss().bucket)
                                                    && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                                media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s",
                                                        mApp.getApplyOss().bucket,
                                                        mApp.getApplyOss().endpoint.replaceFirst("^http://", ""),
                                                        media.getServerpath()));
                                            }
                                            array.put(media.getShareJson());
                                        }
                                        shareJson.put("list", array);
                                        Log.i("haha", "run: " + shareJson.toString());
                                        // The blocking download runs on this worker thread. Its
                                        // outcome goes back as GALLERY_ARCHIVE_SUCCESS or
                                        // GALLERY_ARCHIVE_FAIL, so the dialog and toasts are
                                        // handled on the handler's thread.
                                        if (mApp.getSurveyLogic().downloadGalleryArchive(archiveFile,
                                                shareJson.toString(), archiveTemplateId, error)) {
                                            Message message = new Message();
                                            message.what = GALLERY_ARCHIVE_SUCCESS;
                                            handler.sendMessage(message);
                                        } else {
                                            handler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        handler.sendEmptyMessage(GALLERY_ARCHIVE_FAIL);
                                    }
                                }
                            });
                            // Returning here keeps an archive upload out of the gallery-sync
                            // bookkeeping below, which would otherwise walk uploadgalleries.
                            return;
                        }
                        // Each uploaded gallery is marked applied, its draw-shape flag is cleared,
                        // and an upload record is written. If either of the first two updates
                        // fails, continueSyn is reset and the method returns at once, skipping the
                        // remaining galleries.
                        for (int i = 0; i < uploadgalleries.size(); i++) {
                            Gallery gallery = uploadgalleries.get(i);
                            Toast.makeText(mContext, gallery.getName() + "上传成功" + error.toString(),
                                    Toast.LENGTH_SHORT).show();
                            if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), true, error)) {
                                Toast.makeText(mContext, "上传失败" + error.toString(), Toast.LENGTH_SHORT).show();
                                continueSyn = true;
                                return;
                            }
                            if (!GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(gallery.getId(), false, error)) {
                                Toast.makeText(mContext, "上传失败" + error.toString(), Toast.LENGTH_SHORT).show();
                                continueSyn = true;
                                return;
                            }
                            // A failed upload-record write only shows a toast. Unlike the two
                            // updates above, it does not end the loop or skip later galleries.
                            UploadRecordBean bean = new UploadRecordBean(gallery.getId(), 1,
                                    "" + System.currentTimeMillis(), gallery.getId());
                            if (!GalleryDbManager.getInstance(mContext).addUploadGalleryRecord(bean, error)) {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Reopens the gate so synGallerys can start uploading its next row.
                        continueSyn = true;
                        break;
                    // For an archive share, failure closes the progress dialog, clears the flag
                    // and shows the buffered error. For a sync, each gallery in the batch gets a
                    // failure toast and the gate reopens.
                    case 12:
                        if (isArchiveSharing) {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            isArchiveSharing = false;
                            ToastUtil.showMsgInCenterLong(mContext, "分享失败：" + error.toString());
                            return;
                        }
                        for (int i = 0; i < uploadgalleries.size(); i++) {
                            Toast.makeText(mContext, uploadgalleries.get(i).getName() + "上传失败" + error.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }
                        // Without reopening the gate here, the sync worker's wait loop would keep
                        // spinning on the next row that needs an upload.
                        continueSyn = true;
                        break;
                    case 13:
                        if (!isArchiveSharing) {
                            int arg1 = msg.arg1;
                            int arg2 = msg.arg2;
                            Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + arg1 + ", " + arg2);
                            // arg1 out of arg2 is the progress within the current gallery, scaled
                            // onto all galleries. Example: currentNum 2, totalSize 5, arg1 30 and
                            // arg2 100 give 230 of 500. Archive uploads skip this update.
                            uploadDialog.updateProgress(currentNum * arg2 + arg1, totalSize * arg2);
                        }
                        break;
                    case GALLERY_ARCHIVE_FAIL:
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        isArchiveSharing = false;
                        ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                        break;
                    case GALLERY_ARCHIVE_SUCCESS:
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        isArchiveSharing = false;
                        // A zero-length file counts as a failed download even when the server call
                        // reported success. The share dialog opens only for a file with content.
                        if (archiveFile.length() == 0L) {
                            ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                            return;
                        }
                        new FileShareDialog(mContext, archiveFile.getPath()).show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Row model for the sort popup: a label and whether this entry is the chosen one. After any
     * click in the popup, exactly one entry is selected.
     */
    private static class SortFilterBean {
        public String name;
        public boolean isSelected;

        public SortFilterBean(String name, boolean isSelected){
            this.name = name;
            this.isSelected = isSelected;
        }
    }
    //排序显示
    private List<SortFilterBean> sortBeans = new ArrayList<>();

    /**
     * Counters for uploadSync. The total is the number of local records left after fly media are
     * dropped, and the handled count grows by one per processed record. afterHandleLocalRecords
     * proceeds only when the two are equal.
     */
    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    boolean hasCloud;
    boolean hasShape = false;

    /**
     * Hides the result-count banner. The filter confirm posts it with a 3 s delay and removes any
     * earlier post first, so a second confirm restarts the timer.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    /**
     * synGallerys resets both counters. The sync subscriber and handler case 13 use them to scale
     * progress.
     */
    private int currentNum;// 当前图片位置
    private int totalSize;// 图片总数

    /**
     * Receives the "task.change" broadcast. When the screen is visible it reloads the list and
     * task names at once; otherwise it leaves mIsTaskChange set for showLayoutFromStack.
     */
    class TaskChangeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mIsTaskChange = true;
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }

    }

    /**
     * The four tab headers. Selecting one deselects the other three.
     */
    private List<View> secondTitles = new ArrayList<>();

    /**
     * Called from addLayout only when the layout is built, and undone by unregistBroadcast in
     * destroyLayout. A non-null receiver field marks the receiver as registered.
     */
    private void initBroadcast() {
        // 初始化广播接收者
        mTaskChangeBroadcastReceiver = new TaskChangeBroadcastReceiver();
        // 注册广播
        mContext.registerReceiver(mTaskChangeBroadcastReceiver, new IntentFilter("task.change"));
    }

    /**
     * Final step of an incremental sync, entered only once every local record is handled.
     * strBuffer holds the comma-joined ids of server records already applied. With no local
     * operation records it calls the sync endpoint directly. Otherwise it exports the records to
     * Gallery_OperRecord.db and uploads that file on a worker thread. Then, on the UI thread, it
     * marks the touched galleries applied and stores the new sync time.
     */
    private void afterHandleLocalRecords(StringBuffer strBuffer, List<OperRecord> operRecordList) {
        // 是否已经处理了所有本地数据
        if (handledLocalRecordNum == totalLocalRecordNum) {
            // 操作记录为空时，直接调用同步接口
            if (CollectionUtil.isEmpty(operRecordList)) {
                // The server returns the new sync time in "data". Storing it while clearing local
                // operation records makes the next sync start from that time. A failed store only
                // logs, and the sync is still reported as successful.
                synDisposable = OkhttpUtils.getInstance().uploadGallerySync(mApp.getSurveyLogic().getUrlPrefix(), strBuffer.toString(), null, null)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String result) throws Exception {
                                JSONObject jsonObject = new JSONObject(result);
                                GwJSONObject gwJSONObject = new GwJSONObject(jsonObject);
                                String newSyncTime = gwJSONObject.getString("data", "");
                                if (GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(newSyncTime,error)) {
                                } else {
                                    Log.e("haha", "run: "+String.valueOf(error));
                                }
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                ToastUtil.showMsg(mContext, "同步成功");
                                // The cloud-result flag is switched back on here after sync()
                                // turned it off at the start.
                                CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                                initDatas();
                            }
                        },
                                new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable e) throws Exception {
                                        Log.e("haha", "accept: "+e.getMessage());
                                        synFailed("上传失败：" + e.getMessage());
                                    }
                                });
                return;
            }
            // 把所有的操作记录导入到OperRecord.db
            if (UploadOperRecordDbManager.getInstance(mContext).importOperRecordToDb(operRecordList, error)) {
            } else {
                synFailed("数据导入db失败：" + error);
                return;
            }
            // 读取操作记录
            File operRecordFile = new File(SurveyApp.GALLERY_DB_DIR_PATH + File.separator + "Gallery_OperRecord.db");
            if (!operRecordFile.exists()) {
                Log.e("haha", "uploadSync: db文件不存在");
                synFailed("uploadSync: db文件不存在");
                return;
            }
            // 开始上传
            ThreadUtil.runOnSubThreadC(new Runnable() {//此处开启一个线程调用上传方法
                @Override
                public void run() {
                    StringBuffer strSyntime = new StringBuffer();
                    // The blocking upload runs off the UI thread. strSyntime receives the server's
                    // new sync time, and error receives any failure text.
                    boolean result = mApp.getSurveyLogic().uploadGallerySyn(null, strBuffer.toString(), operRecordFile, null, strSyntime, error);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!result) {
                                Log.e("haha", "run: "+String.valueOf(error));
                                synFailed("上传失败：" + String.valueOf(error));
                            } else {

                                // The galleries touched by the uploaded records are looked up.
                                // Each is marked applied and has its draw-shape flag cleared.
                                // Failures here only log, so the sync still ends in success.
                                List<String> galleryIds = new ArrayList<>();
                                // 根据操作记录获取相关的gallery_id
                                UploadOperRecordDbManager.getGalleryIdsByOperRecords(operRecordList, galleryIds, error);
                                for (String gallery_id : galleryIds) {
                                    boolean bResult = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery_id, true,error);
                                    if (!bResult) {
                                        Log.e("haha", "run: "+String.valueOf(error));
                                    }
                                    bResult = GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(gallery_id, false,error);
                                    if (!bResult) {
                                        Log.e("haha", "run: "+String.valueOf(error));
                                    }
                                }

                                // The stored sync time comes from the upload response. Clearing
                                // the operation records at the same moment keeps the uploaded
                                // changes out of the next sync.
                                boolean bResult = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(strSyntime.toString(), error);
                                if (!bResult) {
                                    Log.e("haha", "run: "+String.valueOf(error));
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
        }

    }

    /**
     * 姓名或手机号缺失时显示输入弹窗
     *
     * @return 弹窗已显示时为true
     */
    private boolean checkRnameAndPhone() {
        // When a wx value is stored, the check is skipped and no dialog appears.
        if (!TextUtils.isEmpty((String) SharedPrefrencesUtil.getData(mContext, "user", "wx", ""))) {
            return false;
        }
        String rname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
        String phoneNo = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
        // Trimmed values decide whether to prompt, but the flags passed to the dialog test the raw
        // strings. A name made only of spaces therefore opens the dialog with its name flag false.
        if (TextUtils.isEmpty(rname.trim()) || TextUtils.isEmpty(phoneNo.trim())) {

            RnameAndPhoneDialog dialog = new RnameAndPhoneDialog(mContext, mApp,
                    TextUtils.isEmpty(rname) ? true : false, TextUtils.isEmpty(phoneNo) ? true : false);
            // Hides the soft keyboard against the activity window when the dialog closes. The cast
            // requires mContext to be an Activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    //输入法的隐藏
                    ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            ((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                }
            });
            dialog.setWidth(0.85);
            dialog.show();
            return true;
        }
        return false;
    }

    /**
     * Makes GALLERY_DIR_PATH/media/<id> when it is missing and registers it with FileUtils as the
     * current snap path. The new-snap flow calls it before opening the detail screen.
     */
    private void creatSnapDir(String id) {
        File mediaFile = new File(SurveyApp.GALLERY_DIR_PATH);

        File cacheFile = new File(mediaFile.getAbsolutePath() + File.separator + "media" + File.separator + id);
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        FileUtils.setSnap_Path(cacheFile.getAbsolutePath());

    }

    /**
     * Builds an archive PDF for one gallery from a template. It shows a blocking dialog, clears
     * the gallery's archive folder and targets a new timestamped subfolder. A worker thread loads
     * the gallery's photos: with none, it downloads the archive at once; with some, it uploads
     * them to OSS first and lets handler case 11 finish. isArchiveSharing routes the handler
     * messages until a success or failure message clears it.
     */
    final void downloadGalleryPdf(final Gallery gallery, final ArchiveTemplateBean template) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        final String archiveFileDir = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + gallery.getId()+ File.separator;
        File gdir = new File(archiveFileDir);
        if(!gdir.exists()) gdir.mkdirs();
        // Earlier archive files for this gallery are cleared before the new one is made.
        FileUtil.deleteAllFilesOfDir(gdir, false);

        // A millisecond timestamp folder gives each run its own path under the gallery's archive
        // folder.
        String dirTemp = archiveFileDir + String.valueOf(new Date().getTime()) + File.separator;
        File pdfDir = new File(dirTemp);
        if (!pdfDir.exists()) {
            pdfDir.mkdirs();
        }

        String pdfName ;
        // Type 908 names the file from Tbbh and TaskType joined by a dash; other types use the
        // gallery name. Each part falls back to an empty string. Example: Tbbh A1 and TaskType T
        // give A1-T随手拍档案.pdf.
        if(gallery.getGalleryType() == 908) {
            pdfName = String.format(Locale.getDefault(), "%s-%s%s.pdf", StringUtil.getString(gallery.getTbbh(), ""),
                    StringUtil.getString(gallery.getTaskType(), ""), "随手拍档案");
        }else{
            pdfName = String.format(Locale.getDefault(), "%s%s.pdf", StringUtil.getString(gallery.getGalleryName(), ""),
                    "随手拍档案");
        }
        archiveFile = new File(dirTemp + pdfName);
        if (archiveFile.exists())
            archiveFile.delete();
        // These fields carry the request into handler case 11, which runs after the OSS upload and
        // no longer has this method's arguments.
        isArchiveSharing = true;
        archiveGallery = gallery;
        archiveTemplateId = template.getId();

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                // mediaList is shared with the handler. It is cleared and refilled here, on the
                // worker thread, before the upload begins.
                mediaList.clear();
                canShareDirect = true;

                boolean qresult =  GalleryDbManager.getInstance(mContext).getPhotoListByGalleryIdFromDb(gallery.getId(), mediaList, error);
                // If the photo query fails, result stays false and canShareDirect stays true, so
                // failure message 2 is sent below.
                if(qresult) {
                    if (CollectionUtil.isEmpty(mediaList)) {
                        canShareDirect = true;

                        // With no photos, the archive JSON gets an empty list and is downloaded
                        // immediately on this worker thread. Handler case 11 is not involved.
                        try {
                            JSONObject jsonObject = gallery.getShareJson();
                            jsonObject.put("username", StringUtil.getString(mApp.getUserName(), ""));
                            jsonObject.put("list", new JSONArray());

                            result = mApp.getSurveyLogic().
                                    downloadGalleryArchive(archiveFile, jsonObject.toString(), template.getId(), error);

                        }catch (Exception ex){
                            ex.printStackTrace();
                            error.append(ex.getMessage());
                        }
                    } else {
                        //根据标注排序
                        Collections.sort(mediaList, new Comparator<Media>() {
                            @Override
                            public int compare(Media o1, Media o2) {
                                if (o1.isMark() && !o2.isMark()) {
                                    return -1;
                                }
                                if (o2.isMark() && !o1.isMark())
                                    return 1;
                                return 0;
                            }
                        });
                        canShareDirect = false;
                        // The upload receives the handler. Its cases 11 and 12 hold the archive
                        // branches that finish this path, because canShareDirect is now false.
                        UptmpDbManager.getInstance(mContext).uploadMediaFilesToOss(mApp, mediaList, gallery, handler, error);
                    }
                }
                // Only the direct path reaches here. The literal what values 1 and 2 equal
                // GALLERY_ARCHIVE_SUCCESS and GALLERY_ARCHIVE_FAIL.
                if (canShareDirect) {
                    if (result) {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    } else {
                        handler.sendEmptyMessage(2);
                    }
                }

            }
        });
    }

    /**
     * Fetches a server-generated PDF by URL without uploading any media first. Example: an empty
     * server id, local id g1 and template t1 give the query id=g1&templateId=t1 on
     * /export/pdf.action. The file replaces any same-named file in the gallery's archive folder
     * and is offered through FileShareDialog unless it is empty.
     */
    private void downloadPdf(final Gallery gallery, final ArchiveTemplateBean template) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();
        // A non-empty server id takes precedence over the local id in the request.
        String ids = !TextUtils.isEmpty(gallery.getServerId()) ? gallery.getServerId() : gallery.getId();
        final String url = mApp.getSurveyLogic().getUrlPrefix()
                + "/export/pdf.action?id=" + ids + "&templateId=" + template.getId();
        final String pdfName ;
        if(gallery.getGalleryType() == 908) {
            pdfName = String.format(Locale.getDefault(), "%s-%s%s.pdf", StringUtil.getString(gallery.getTbbh(), ""),
                    StringUtil.getString(gallery.getTaskType(), ""), "随手拍档案");
        }else{
            pdfName = String.format(Locale.getDefault(), "%s%s.pdf", StringUtil.getString(gallery.getGalleryName(), ""),
                    "随手拍档案");
        }

        final String dir = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + gallery.getId()+ File.separator;
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        final File pdfFile = new File(dir + pdfName);
        if (pdfFile.exists()) {
            pdfFile.delete();
        }
        // The download blocks, so it runs on a worker thread. The dialog and toasts are handled
        // back on the UI thread.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                final boolean result = mApp.getSurveyLogic()
                        .downloadSamllFile(pdfFile, error, url);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (result) {
                            if (pdfFile.length() == 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "下载文件为空");
                                return;
                            }
                            new FileShareDialog(mContext, dir + pdfName)
                                    .show();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                        }
                    }
                });
            }
        });

    }

    /**
     * Reloads the first page for the current tab, filter, search text and favourites switch. The
     * local query runs on the calling thread and sets count, so a caller can read count right
     * after the call. When online with rows, it then fetches drone times on a worker thread under
     * a blocking dialog and refreshes the adapter once they arrive; otherwise it refreshes at
     * once.
     */
    private void initDatas() {
        count = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, galleries, filterBean,
                et_searchkey.getText().toString().trim(), isCollect, 0, error);
        // -1 means the query failed. The list and adapter are left as they were.
        if (count == -1) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        // 无数据、离线登录或无网络时只刷新列表
        if (galleries.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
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
            if (!mApp.isOnlineLogin()) {
                ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            }
            return;
        }

        final HashMap droneTimeMap = new HashMap<>();
        // Example: galleries g1 and g2 build "g1,g2," and the trailing comma is then dropped,
        // leaving "g1,g2" for the server request.
        final StringBuilder ids = new StringBuilder();
        StringBuilder applyIds = new StringBuilder();
        for (Gallery gallery : galleries) {
            ids.append(gallery.getId());
            ids.append(",");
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
        mProgress.setMessage("请稍后...");
        mProgress.show();

        // 查询服务端的无人机核查时间
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // droneTimeMap receives gallery id to server drone time. The call blocks, which is
                // why it runs on this worker thread.
                final boolean bResult = mApp.getSurveyLogic().getDroneTime(ids.toString(), droneTimeMap, error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        if (bResult) {
                            // A server drone time newer than the stored one sets drone state 1 and
                            // saves the new time. It also clears the applied flag and touches the
                            // last modify time, so the gallery counts as changed and not applied.
                            for (Gallery gallery : galleries) {
                                long serverTime = StringUtil.getLong(String.valueOf(droneTimeMap.get(gallery.getId())), 0L);
                                if (gallery.getDroneTime() < serverTime) {
                                    gallery.setDroneState(1);
                                    gallery.setDroneTime(StringUtil.getLong(String.valueOf(droneTimeMap.get(gallery.getId())), 0L));
                                    GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null,
                                            gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), error);
                                    // The in-memory applied flag follows the database only when
                                    // the update succeeds.
                                    if (GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                                        gallery.setApply(false);
                                    }
                                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                                            gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                                        Log.e("haha", "backBtnClick: " + String.valueOf(error));
                                    }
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
    }

    /**
     * Builds the row adapter and wraps it in LoadMoreAdapter. The wrapper's load-more callback
     * pages in further rows through loadMoreDatas.
     */
    private void initRecycler() {
        snapRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        snapAdapter = new CommonAdapter<Gallery>(mContext, Gallery.class, R.layout.item_del_quick_snap_list_layout) {
            @Override
            protected void convert(CommonViewHolder common_holder, Gallery gallery, int itemLayoutPos) {
                final CommonViewHolder holder = common_holder;

                SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
                View layout = holder.getView(R.id.list_item_layout);

                ImageView type_iv = (ImageView) holder.getView(R.id.type_iv);
                // Type 909 rows with a fromId get the shared icon, and those without get the
                // own-snap icon. 907 gets the shared icon and 908 its own. Other types set no icon
                // here.
                if (gallery.getGalleryType() == 909) {
                    if (gallery.getFromId() != null && !gallery.getFromId().equals("")) {
                        type_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                    } else {
                        type_iv.setImageResource(R.drawable.my_snap_icon_s);
                    }
                } else if (gallery.getGalleryType() == 907) {
                    type_iv.setImageResource(R.drawable.share_snap_or_task_icon_s);
                } else if (gallery.getGalleryType() == 908) {
                    type_iv.setImageResource(R.drawable.daily_task_icon_s);
                }

                ImageView iv_headPic = (ImageView) holder.getView(R.id.img);
                TextView tv_name = (TextView) holder.getView(R.id.gallery_name);//---名称
                TextView tv_nameKey = (TextView) holder.getView(R.id.name_key_tv);//---名称
                TextView tv_desc = (TextView) holder.getView(R.id.name);
                TextView tv_time = (TextView) holder.getView(R.id.time);
                TextView tv_isApply = (TextView) holder.getView(R.id.is_apply);

                View ly_share = holder.getView(R.id.ly_share);
                ImageView iv_share = (ImageView) holder.getView(R.id.iv_share);
                TextView tv_share = (TextView) holder.getView(R.id.tv_share);

                ImageView collect_iv = (ImageView) holder.getView(R.id.collect_iv);//---收藏
                ImageView select_iv = (ImageView) holder.getView(R.id.select_iv);//---选择

                // 操作层
                Button btn_del = (Button) holder.getView(R.id.btnDelete);

                // In manage mode the selection box replaces the collect icon. The hide call below
                // then hides the collect icon in both modes.
                if (showDel) {
                    select_iv.setVisibility(View.VISIBLE);
                    collect_iv.setVisibility(View.GONE);
                } else {
                    collect_iv.setVisibility(View.VISIBLE);
                    select_iv.setVisibility(View.GONE);
                }

                //隐藏收藏按钮
                collect_iv.setVisibility(View.GONE);


                //比对
                View ly_step = holder.getView(R.id.ly_step);
                ImageView iv_step = (ImageView) holder.getView(R.id.iv_step);
                TextView tv_step = (TextView) holder.getView(R.id.tv_step);

                tv_name.setVisibility(View.VISIBLE);
                ly_step.setVisibility(View.GONE);
                ly_share.setVisibility(View.VISIBLE);
                tv_desc.setTextColor(Color.parseColor("#8A8A8A"));
                tv_time.setTextColor(Color.parseColor("#8A8A8A"));


                iv_share.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.share_snap_or_task_icon_green).into(iv_share);
                tv_share.setTextColor(Color.parseColor("#3DCD5B"));

                // Rows without a last picture show the default image. Otherwise Glide loads the
                // path with the default image as placeholder and the error image on failure.
                if (TextUtils.isEmpty(gallery.getLastPicPath())) {
                    iv_headPic.setImageResource(R.drawable.default_pic);
                } else {
                    RequestOptions ro = new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic);

                    Glide.with(mContext)
                            .load(gallery.getLastPicPath())
                            .apply(ro)
                            .into(iv_headPic);
                }
                tv_name.setText(gallery.getGalleryName());//名称
                tv_desc.setText(gallery.getName());
                // lastModifyTime holds epoch millis as text. A value that does not parse leaves
                // the time blank instead of breaking the row.
                try {
                    tv_time.setText(formatter.format(new Date(Long.parseLong(gallery.getLastModifyTime()))));
                } catch (Exception e) {
                    e.printStackTrace();
                    tv_time.setText("");
                }
                // Type 908 rows cannot swipe, so their delete button stays out of reach. They show
                // Tbbh and TaskType under a task-name label. All other rows can swipe and show a
                // place label.
                if (gallery.getGalleryType() == 908) {
                    itemView.setSwipeEnable(false);
                    tv_nameKey.setText("任务名称：");
                    tv_name.setText(gallery.getTbbh());//名称
                    tv_desc.setText(gallery.getTaskType());
                } else {
                    tv_nameKey.setText("地点：");
                    itemView.setSwipeEnable(true);
                    itemView.setLeftSwipe(true);
                }

                boolean bApply = gallery.isApply();
                // The applied label is filled in but kept hidden.
                tv_isApply.setVisibility(View.GONE);
                String str;
                if (bApply) {
                    tv_isApply.setTextColor(mContext.getResources().getColor(R.color.blue));
                    str = "已提交";
                } else {
                    tv_isApply.setTextColor(Color.RED);
                    str = "未提交";
                }
                tv_isApply.setText(str);

                if (gallery.isCollect()) {
                    collect_iv.setSelected(true);
                } else {
                    collect_iv.setSelected(false);
                }

                if (gallery.isSelected()) {
                    select_iv.setSelected(true);
                } else {
                    select_iv.setSelected(false);
                }

                //分享
                ly_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSharePopupWindow(quickSnapLayout, gallery);
                    }
                });
                collect_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // View and model are flipped before the database write, and both are
                        // flipped back if the write fails.
                        collect_iv.setSelected(!collect_iv.isSelected());
                        gallery.setCollect(!gallery.isCollect());
                        GalleryDbManager instance = GalleryDbManager.getInstance(mContext);
                        boolean result = instance.updateIsCollectByID(gallery.getId(), gallery.isCollect(), error);
                        if (!result) {
                            collect_iv.setSelected(!collect_iv.isSelected());
                            gallery.setCollect(!gallery.isCollect());
                            Toast.makeText(mContext, "error:" + error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            // With the favourites filter on, a row that is no longer a favourite
                            // leaves the visible list at once.
                            if (isCollect && !gallery.isCollect()) {
                                galleries.remove(gallery);
                            }
                            if (loadMoreAdapter != null) {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });


                //选择
                select_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the view and the model flip here. The delete bar in manage mode
                        // later collects every row whose model is selected.
                        select_iv.setSelected(!select_iv.isSelected());
                        gallery.setSelected(!gallery.isSelected());
                    }
                });


                //删除
                btn_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((SwipeMenuLayout) holder.itemView).smoothClose();
                        // Online with network, the gallery is deleted on the server first, and
                        // local rows are deleted only after that succeeds. Otherwise it is deleted
                        // locally, and a delete operation record is queued for the next sync.
                        showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                //是否联网+在线按钮是否登陆
                                dialog.dismiss();
                                boolean onlineLogin = mApp.isOnlineLogin();

                                if (onlineLogin && ConnectUtil.isNetworkConnected(mContext)) {
                                    //联网删除
                                    if (mProgress == null) {
                                        mProgress = new ProgressDialog(mContext);
                                    }
                                    Common.SetProgressDialog(mProgress, 0);
                                    mProgress.show();
                                    ThreadUtil.runOnSubThreadC(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean bResult = mApp.getSurveyLogic().delGalleryFromServer(gallery.getId(), error);
                                            if (bResult) {
                                                // Fly results are deleted on the server only when
                                                // the local database reports drone data for the
                                                // gallery. That call's result then decides the
                                                // overall outcome.
                                                boolean checkHaveDrone = GalleryDbManager.getInstance(mContext).checkHaveDrone(gallery.getId(), error);
                                                if (checkHaveDrone) {
                                                    bResult = mApp.getSurveyLogic().deleteFlyResults(gallery.getId(), error);
                                                }
                                            }
                                            final boolean finalBResult = bResult;
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mProgress.dismiss();
                                                    if (finalBResult) {
                                                        // The local delete waits for the server result. A
                                                        // server failure leaves both the database and the
                                                        // list untouched.
                                                        boolean b = GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error);
                                                        if (!b) {
                                                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                                        } else {
                                                            galleries.remove(gallery);
                                                            if (loadMoreAdapter != null) {
                                                                loadMoreAdapter.notifyDataSetChanged();
                                                            }
                                                        }

                                                    } else {
                                                        ToastUtil.showMsg(mContext,"删除失败："+ error.toString());
                                                    }
                                                }
                                            });

                                        }
                                    });

                                } else {
                                    //未联网或未在线登录，则本地删除即可
                                    boolean b = GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error);
                                    if (!b) {
                                        ToastUtil.showMsgInCenterLong(mContext,"删除失败：" + error.toString());
                                    } else {
                                        galleries.remove(gallery);
                                        if (loadMoreAdapter != null) {
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        //添加到操作日志表
                                        OperRecord record = new OperRecord();
                                        record.setId(UUID.randomUUID().toString());
                                        record.setObjType(1);
                                        record.setObjId(gallery.getId());
                                        record.setOperTime(System.currentTimeMillis() + "");// 操作时间
                                        String user = (String) SharedPrefrencesUtil.getData(mContext, "user", "userId", "");
                                        record.setOperUserid(user);// 操作人ID
                                        record.setOperOri(1);// 操作来源：本地
                                        record.setOperType(3);// 操作类型：删除

                                        GalleryDbManager.getInstance(mContext.getApplicationContext()).insertOperRecordToDb(record, error);
                                    }
                                }
                            }

                            @Override
                            public void setcancel(LogoffDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                    }
                });

                //打开详情
                layout.setOnClickListener(new DoubleClickListener() {
                    @Override
                    public void onDoubleClick(View v) {
                        // The gallery's media folder is made and set as the snap path before the
                        // detail screen opens, the same steps creatSnapDir takes. A double click
                        // is required, so single taps do nothing.
                        File dir_snap = new File(SurveyApp.GALLERY_DIR_PATH);
                        File file = new File(dir_snap.getAbsolutePath() + File.separator + "media" + File.separator + gallery.getId());
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        FileUtils.setSnap_Path(file.getAbsolutePath());
                        hiddenLayout();
                        mUiMgr.getSnapDetailMgr().showLayout(gallery);
                    }
                });
            }
        };
        // The load-more footer starts off. initDatas turns it on only when a full page of 20 rows
        // arrives.
        loadMoreAdapter = new LoadMoreAdapter(snapAdapter);
        snapAdapter.setItems(galleries);

        loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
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
     * Shows a small menu over the tapped bottom tab with three web entries. Each entry closes the
     * menu before opening its page in WebH5Activity.
     */
    private void initPopWindow(View mapBottom) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.infomation_popup, null, true);
        //点击事件
        View btn_tudifenlei = view.findViewById(R.id.btn_tudifenlei);
        View btn_diaochatongji = view.findViewById(R.id.btn_diaochatongji);
        View bthxinwen = view.findViewById(R.id.btn_xinwen);
        //显示PopupWindow
        final PopupWindow popWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        // Any touch while the menu is open restores the cloud tab highlight. Returning false lets
        // the touch be handled normally, so taps outside still dismiss the menu.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //在此处进行改图标
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi);
                bottom_news_text.setTextColor(0xff666666);
                map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan_selected);
                map_bottom_cloud_name.setTextColor(0xff1C84FF);
                return false;
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popWindow.showAsDropDown(mapBottom, DensityUtil.dip2px(mContext, 15), DensityUtil.dip2px(mContext, -190));//显示在 mapBottom 上方190dp处

        btn_tudifenlei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TUDIFENLEI");
            }
        });
        btn_diaochatongji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "TONGJIDIAOCHA");
            }
        });
        bthxinwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                WebH5Activity.startActivity(mContext, "NEWSHOME");
            }
        });
    }

    // Inflates the quick snap layout and wires its views and listeners.
    private void initUI() {
        // The layout is inflated only when it is missing. destroyLayout nulls it, so each rebuild
        // comes through here and looks up every view again.
        if (quickSnapLayout == null) {
            quickSnapLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.quick_snap_layout, null);
        }

        mainLayout = quickSnapLayout.findViewById(R.id.quick_snap_main);

        bottom_news = quickSnapLayout.findViewById(R.id.bottom_news);
        bottom_map = quickSnapLayout.findViewById(R.id.bottom_map);
        map_bottom_cloud = quickSnapLayout.findViewById(R.id.bottom_cloud);
        map_bottom_task = quickSnapLayout.findViewById(R.id.bottom_task);
        map_bottom_workcircle = quickSnapLayout.findViewById(R.id.bottom_workcircle);

        map_bottom_cloud_name = quickSnapLayout.findViewById(R.id.bottom_cloud_name);
        map_bottom_cloud_img = quickSnapLayout.findViewById(R.id.bottom_cloud_img);
        map_tv_bottom_task = quickSnapLayout.findViewById(R.id.tv_bottom_task);
        bottom_news_img = quickSnapLayout.findViewById(R.id.bottom_news_iv);
        bottom_news_text = quickSnapLayout.findViewById(R.id.bottom_news_text);

        map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan_selected);
        map_bottom_cloud_name.setTextColor(0xFF1C84FF);
        map_bottom_workcircle.setVisibility(View.GONE);

        // Role 10007 gives the task tab one label; other roles get another label and also rename
        // the cloud tab.
        if ("10007".equals(mApp.getRoleId())) {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText(("辅助决策"));

        } else {
            map_bottom_task.setVisibility(View.VISIBLE);
            map_tv_bottom_task.setText("任务中心");
            map_bottom_cloud_name.setText(("云档案"));
        }


        bottom_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottom_news_img.setImageResource(R.drawable.nav_icon_xinxi_selected);
                bottom_news_text.setTextColor(0xFF1C84FF);


                map_bottom_cloud_img.setImageResource(R.drawable.nav_icon_yun_dangan);
                map_bottom_cloud_name.setTextColor(0xFF666666);


                initPopWindow(view);
            }
        });

        bottom_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToMap();

            }
        });

        // Both tabs enter the permission chain that ends in isSetCameraPermission, where 8 and 7
        // pick the branch.
        map_bottom_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSetLocatePermission(8, null, false);
            }
        });

        map_bottom_workcircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSetLocatePermission(7, null, false);
            }
        });
        titleBack = quickSnapLayout.findViewById(R.id.title_back);
        titleTvBack = quickSnapLayout.findViewById(R.id.title_tv_back);
        titleTv = quickSnapLayout.findViewById(R.id.title_tv);
        cloudServicesTitle = quickSnapLayout.findViewById(R.id.cloudservices_title_cloud);
        iqueryTitle = quickSnapLayout.findViewById(R.id.cycle_result_iquery);
        viewTab = quickSnapLayout.findViewWithTag("view_tab");

        titleRightIv = quickSnapLayout.findViewById(R.id.cloudservices_right_iv);
        titleRightTv = quickSnapLayout.findViewById(R.id.cloudservices_right_tv);
        et_searchkey = quickSnapLayout.findViewById(R.id.gallery_list_et_key);
        tv_search = quickSnapLayout.findViewById(R.id.gallery_list_tv_search);

        // The tab list and filter lists are cleared before refilling because initUI runs again
        // after each destroyLayout on the same manager object.
        secondTitles.clear();
        secondTitles.add(snapTaskAllRl = quickSnapLayout.findViewById(R.id.snap_task_all_rl));
        secondTitles.add(snapMyRl = quickSnapLayout.findViewById(R.id.snap_my_rl));
        secondTitles.add(taskRl = quickSnapLayout.findViewById(R.id.task_rl));
        secondTitles.add(snapTaskShareRl = quickSnapLayout.findViewById(R.id.snap_task_share_rl));

        // The all tab starts selected, matching CURRENT_TYPE 1009.
        for (View textView : secondTitles) {
            textView.setOnClickListener(this);
            if (textView.equals(snapTaskAllRl)) {
                textView.setSelected(true);
            }
        }

        snapName = quickSnapLayout.findViewById(R.id.snap_name);
        sortImgName = quickSnapLayout.findViewById(R.id.sort_img_name);
        snapTime = quickSnapLayout.findViewById(R.id.snap_time);
        snapTimeTv = quickSnapLayout.findViewById(R.id.time_tv);
        timeSortView = quickSnapLayout.findViewById(R.id.cloudservice_time);
        sortImgTime = quickSnapLayout.findViewById(R.id.sort_img_time);
        snapFilter = quickSnapLayout.findViewById(R.id.snap_filter);
        snapFilter.setVisibility(View.VISIBLE);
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
        kplx = quickSnapLayout.findViewById(R.id.snap_kplx_p);
        collectStatuLl = quickSnapLayout.findViewById(R.id.collect_statu_ll);

        filterAllLl = quickSnapLayout.findViewById(R.id.filter_all_ll);
        updateStatuLlAll = quickSnapLayout.findViewById(R.id.update_statu_ll_all);
        levelKtImgAll = quickSnapLayout.findViewById(R.id.level_kt_img_all);
        snapTjztPAll = quickSnapLayout.findViewById(R.id.snap_tjzt_p_all);

        allFilterViews.clear();
        allFilterViews.add(ytjTvAll = quickSnapLayout.findViewById(R.id.ytj_tv_all));
        allFilterViews.add(wtjTvAll = quickSnapLayout.findViewById(R.id.wtj_tv_all));

        filterTaskLl = quickSnapLayout.findViewById(R.id.filter_task_ll);
        updateStatuLlTask = quickSnapLayout.findViewById(R.id.update_statu_ll_task);
        levelKtImgTask = quickSnapLayout.findViewById(R.id.level_kt_img_task);
        snapTjztPTask = quickSnapLayout.findViewById(R.id.snap_tjzt_p_task);

        loc_recylcer_task = quickSnapLayout.findViewById(R.id.loc_recylcer_task);
        loc_recylcer_task.setLayoutManager(new GridLayoutManager(mContext, 2));

        // Task names are loaded once here. refreshTaskNames and opening the filter on the task tab
        // keep them current later.
        GalleryDbManager.getInstance(mContext).getAllTaskTypes(taskNames, error);
        taskLocAdapter = new TaskLocAdapter(mContext, taskNames);
        loc_recylcer_task.setAdapter(taskLocAdapter);

        taskFilterViews.clear();
        taskFilterViews.add(ytjTvTask = quickSnapLayout.findViewById(R.id.ytj_tv_task));
        taskFilterViews.add(wtjTvTask = quickSnapLayout.findViewById(R.id.wtj_tv_task));


        filterShareLl = quickSnapLayout.findViewById(R.id.filter_share_ll);
        updateStatuLlShare = quickSnapLayout.findViewById(R.id.update_statu_ll_share);
        levelKtImgShare = quickSnapLayout.findViewById(R.id.level_kt_img_share);
        snapTjztPShare = quickSnapLayout.findViewById(R.id.snap_tjzt_p_share);

        shareFilterViews.clear();
        shareFilterViews.add(ytjTvShare = quickSnapLayout.findViewById(R.id.ytj_tv_share));
        shareFilterViews.add(wtjTvShare = quickSnapLayout.findViewById(R.id.wtj_tv_share));

        bottomLayout = quickSnapLayout.findViewById(R.id.bottom_layout);
        // Each section header shows or hides its chip area and flips its arrow between up and
        // down.
        updateStatuLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
            public void onClick(View view) {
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
            public void onClick(View view) {
                if (snapFavorite.getVisibility() == View.VISIBLE) {
                    snapFavorite.setVisibility(View.GONE);
                    collect_img.setImageResource(R.drawable.arror_down);
                } else {
                    snapFavorite.setVisibility(View.VISIBLE);
                    collect_img.setImageResource(R.drawable.arror_up);
                }
            }
        });

        // Chips shared by the all and mine tabs. The confirm handler turns their trimmed texts
        // into filter strings, and opening the panel selects chips whose text matches a saved
        // string.
        views.clear();
        views.add(ytjTv = quickSnapLayout.findViewById(R.id.ytj_tv));
        views.add((wtjTv = quickSnapLayout.findViewById(R.id.wtj_tv)));
        views.add((ssp_my = quickSnapLayout.findViewById(R.id.ssp_my)));
        views.add((ssp_share = quickSnapLayout.findViewById(R.id.ssp_share)));
        snapKplxP = quickSnapLayout.findViewById(R.id.snap_kplx_p);
        views.add((sddyTv = quickSnapLayout.findViewById(R.id.sddy_tv)));
        views.add((jcjdTv = quickSnapLayout.findViewById(R.id.jcjd_tv)));
        views.add((nfspTv = quickSnapLayout.findViewById(R.id.nfsp_tv)));
        views.add((phjgTv = quickSnapLayout.findViewById(R.id.phjg_tv)));
        views.add((gdbhTv = quickSnapLayout.findViewById(R.id.gdbh_tv)));
        views.add((zzxmgzTv = quickSnapLayout.findViewById(R.id.zzxmgz_tv)));
        views.add((tdwfxcTv = quickSnapLayout.findViewById(R.id.tdwfxc_tv)));
        views.add((kswfxcTv = quickSnapLayout.findViewById(R.id.kswfxc_tv)));
        views.add(dzzhyhxcTv = quickSnapLayout.findViewById(R.id.dzzhyhxc_tv));
        views.add(clbzxcTv = quickSnapLayout.findViewById(R.id.clbzxc_tv));
        views.add((qtTv = quickSnapLayout.findViewById(R.id.qt_tv)));

        collectZtImg = quickSnapLayout.findViewById(R.id.collect_zt_img);
        snapFavorite = quickSnapLayout.findViewById(R.id.snap_favorite);
        snapCheck = quickSnapLayout.findViewById(R.id.snap_check);

        reset = quickSnapLayout.findViewById(R.id.reset);
        ok = quickSnapLayout.findViewById(R.id.ok);

        if (!"10007".equals(mApp.getRoleId())) {
            titleTv.setText("随手拍");
        } else {
            titleTv.setText("随手拍结果");
        }
        newAddName.setText("新增随手拍");
        upCouldName.setText("提交至云盘");

        titleRightIv.setVisibility(View.VISIBLE);
        titleRightIv.setImageResource(R.drawable.icon_sync_all_blue);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("同步云盘");

        titleBack.setOnClickListener(this);
        titleRightTv.setOnClickListener(this);
        snapName.setOnClickListener(this);
        snapTime.setOnClickListener(this);
        timeSortView.setOnClickListener(this);
        snapFilter.setOnClickListener(this);
        newAddSnap.setOnClickListener(this);
        upCouldSnap.setOnClickListener(this);
        delLayout.setOnClickListener(this);
        filterFrame.setOnClickListener(this);
        // Consumes touches on the panel so they never reach filterFrame, whose click closes the
        // panel.
        filterParentLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        ytjTv.setOnClickListener(this);
        wtjTv.setOnClickListener(this);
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
        snapFavorite.setOnClickListener(this);

        for (View view : allFilterViews) {
            view.setOnClickListener(this);
        }
        for (View view : taskFilterViews) {
            view.setOnClickListener(this);
        }
        for (View view : shareFilterViews) {
            view.setOnClickListener(this);
        }

        reset.setOnClickListener(this);
        ok.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits one second, then initDatas runs and the refresh spinner stops.
                Observable.timer(1L, TimeUnit.SECONDS)
                        .compose(RxJavaUtil.transformerToMain())
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                initDatas();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });

            }
        });
        swipeRefreshLayout.setColorSchemeColors(
                mContext.getResources().getColor(R.color.blue),
                mContext.getResources().getColor(R.color.camera_progress_three),
                mContext.getResources().getColor(R.color.red));
        initRecycler();

        synWarringRl = quickSnapLayout.findViewById(R.id.syn_warring_rl);
        uploadInfoContent = quickSnapLayout.findViewById(R.id.upload_info_content);
        comformTv = quickSnapLayout.findViewById(R.id.comform_tv);
        synStartTv = quickSnapLayout.findViewById(R.id.syn_start_tv);

        // Either button hides the first-sync hint for good by saving fristSyn as false. The start
        // button then triggers the title action, whose click runs sync().
        comformTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristSyn", false);
            }
        });

        synStartTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                synWarringRl.setVisibility(View.GONE);
                SharedPrefrencesUtil.saveData(mContext, "FRISTACTION", "fristSyn", false);
                if (titleRightTv != null) {
                    titleRightTv.callOnClick();
                }
            }
        });

        // Clearing the search box reloads the list with an empty keyword.
        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                searchByName();
            }
        });
        tv_search.setOnClickListener(this);

        // Roles other than 10007 get the cloud services and query title tabs. Each hides this
        // screen before showing its own.
        if (!"10007".equals(mApp.getRoleId())) {
            cloudServicesTitle.setVisibility(View.VISIBLE);
            viewTab.setVisibility(View.VISIBLE);
            cloudServicesTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenLayout();
                    ((MainActivity) mContext).hideMap();
                    mUiMgr.getCloudServicesMgr().showLayout();
                }
            });
        }

        if (!"10007".equals(mApp.getRoleId())) {
            iqueryTitle.setVisibility(View.VISIBLE);
            viewTab.setVisibility(View.VISIBLE);
            iqueryTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hiddenLayout();
                    mUiMgr.getiQueryListMgr().showLayout();
                }
            });
        }


    }

    /**
     * Returns true when fine location is not granted and a dialog offering the app settings screen
     * was shown. The caller then stops. This method does not request the permission itself.
     */
    private boolean isSetLocatePermission(){
        boolean hasLogoffDisplay = false;
        boolean isLocatePermission = ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if(!isLocatePermission) {
            LogoffDialog logoffDialog = new LogoffDialog(mContext, null, "App需要您的手机定位权限来进行定位\n否则无法正常运行,是否授权？", 2);
            logoffDialog.setOperateStr("退出","去授权");
            logoffDialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                @Override
                public void setConfirm(LogoffDialog dialog) {
                    dialog.dismiss();
                    PermissionUtils.startAndroidSettings(mContext);
                }
                @Override
                public void setcancel(LogoffDialog dialog) {
                    dialog.dismiss();
                }
            });
            logoffDialog.setCanceledOnTouchOutside(false);
            logoffDialog.show();
            logoffDialog.setWH(0.95,0.23);
            hasLogoffDisplay=true;
        }
        return hasLogoffDisplay;
    }

    /**
     * Appends the next page of 20 rows. The page index is the shown row count divided by 20, so 40
     * rows give page 2. The query runs inside Observable.create. Results then follow the same
     * online/offline split as initDatas, with drone times fetched only for the new rows.
     */
    private void loadMoreDatas(){
        int pager = galleries.size() / 20;
        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<Gallery>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Gallery>> emitter) throws Exception {
                List<Gallery> moreGalls = new ArrayList<>();
                int result = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, moreGalls, filterBean,
                        et_searchkey.getText().toString().trim(), isCollect, pager, error);
                if (result != -1) {
                    emitter.onNext(moreGalls);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<List<Gallery>>() {

            @Override
            public void accept(List<Gallery> moreGalls) throws Exception {
                //根据在线登录状态、网络是否可用，判断是否获取无人机时间
                if (galleries.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)){//如果使用离线登录或者网络不可用则直接展示图集数据
                    loadMoreAdapter.loadingComplete();
                    // A page shorter than 20 rows ends paging. A full page keeps the footer active
                    // for another request.
                    if (moreGalls.size() != 20) {
                        loadMoreAdapter.setLoadMore(false);
                    } else {
                        loadMoreAdapter.setLoadMore(true);
                    }
                    galleries.addAll(moreGalls);
                    snapAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                    Log.i("haha", "accept: " + galleries.size() + ", " + moreGalls.size());
                    //提示用户离线登录状态
                    if(!mApp.isOnlineLogin()){//离线登录
                        ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    }else{//网络不可用
                        if(!ConnectUtil.isNetworkConnected(mContext)){//在线登录并判断网络不可用
                            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                        }
                    }
                }else{//如果使用在线登录并且网络可用，则获取无人机时间;
                    HashMap<String, Long> hashMap = new HashMap<>();
                    HashMap<String, String> stepMap = new HashMap<>();
                    final StringBuilder finalIds = new StringBuilder();
                    final StringBuilder finalApplyIds = new StringBuilder();
                    // Only the new page's ids go into the drone time request, joined with commas
                    // and with the trailing comma dropped.
                    for (Gallery gallery : moreGalls) {
                        finalIds.append(gallery.getId());
                        finalIds.append(",");
                        if (gallery.isApply()) {
                            finalApplyIds.append(gallery.getId());
                            finalApplyIds.append(",");
                        }
                    }
                    if (finalIds.length() > 0) {
                        finalIds.deleteCharAt(finalIds.length() - 1);
                    }
                    if (finalApplyIds.length() > 0) {
                        finalApplyIds.deleteCharAt(finalApplyIds.length() - 1);
                    }
                    if (mProgress == null){
                        mProgress= new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("请稍后...");
                    mProgress.show();
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    boolean bResult = mApp.getSurveyLogic().getDroneTime(finalIds.toString(), hashMap, error);
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mProgress != null && mProgress.isShowing()){
                                                mProgress.dismiss();
                                            }
                                            if (bResult && true) {
                                                for (Gallery gallery : moreGalls) {
                                                    // Same rule as initDatas: a newer server drone time
                                                    // sets state 1 and saves the time, then clears the
                                                    // applied flag and touches the last modify time.
                                                    if (gallery.getDroneTime() < StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0L)) {
                                                        gallery.setDroneState(1);//更新无人机状态为有更新
                                                        gallery.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())), 0L));
                                                        GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, gallery.getId(), gallery.getDroneState(), gallery.getDroneTime(), error);
                                                        //更新后，将无人机时间更新、设置为未申请
                                                        if (GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                                                            gallery.setApply(false);
                                                        }
                                                        //将本地图集中变化时间变更；并修改日期
                                                        if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                                                            Log.e("haha", "backBtnClick: " + String.valueOf(error));
                                                        }
                                                    }
                                                }
                                                loadMoreAdapter.loadingComplete();
                                                if (moreGalls.size() != 20) {
                                                    loadMoreAdapter.setLoadMore(false);
                                                } else {
                                                    loadMoreAdapter.setLoadMore(true);
                                                }
                                                galleries.addAll(moreGalls);
                                                snapAdapter.setItems(galleries);
                                                loadMoreAdapter.notifyDataSetChanged();
                                            } else {
                                                // On failure the new page is not added, and the
                                                // buffered error is shown.
                                                loadMoreAdapter.loadingComplete();
                                                ToastUtil.showMsgInCenterLong(mContext, error.toString());
                                            }
                                        }
                                    });
                                }
                            });
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                loadMoreAdapter.loadingComplete();
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Added to compositeDisposable, which destroyLayout disposes. showLayout creates a new
        // container when the old one is disposed.
        compositeDisposable.add(disposable);
    }

    /**
     * Merges the database task names into taskNames by name. New names are appended and missing
     * names removed, while existing bean objects stay so their select flags survive. The adapter
     * is updated only when something changed, and a failed query leaves the list alone.
     */
    private void refreshTaskNames() {
        List<TaskNameBean> newNames = new ArrayList<>();
        if(GalleryDbManager.getInstance(mContext).getAllTaskTypes(newNames,error)){
            boolean isChanged = false;
            for(TaskNameBean newName : newNames){
                boolean isExist = false;
                for(TaskNameBean oldName : taskNames){
                    if(oldName.getTaskName().equals(newName.getTaskName())){
                        isExist = true;
                        break;
                    }
                }
                //图集库中包含有传入的任务名,新增
                if(!isExist){
                    taskNames.add(newName);
                    isChanged = true;
                }
            }

            // Iterator.remove is used because the list is being changed while it is walked.
            Iterator<TaskNameBean> oldIterator = taskNames.iterator();
            while(oldIterator.hasNext()){
                TaskNameBean oldName = oldIterator.next();
                boolean isExist = false;
                for(TaskNameBean newName : newNames){
                    if(oldName.getTaskName().equals(newName.getTaskName())){
                        isExist = true;
                        break;
                    }
                }
                //图集库中不包含传入的任务名,删除
                if(!isExist){
                    oldIterator.remove();
                    isChanged = true;
                }
            }

            if(isChanged) {
                taskLocAdapter.updateData(taskNames);
            }
        }
    }

    private void searchByName(){
        // A search is a full first-page reload. initDatas reads the keyword straight from the
        // search box.
        initDatas();
    }

    private void sharePdf(String pdfPath){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        File pdf =  new File(pdfPath);
        // A content Uri of the app's file provider: a plain file Uri may not leave the app on
        // Android 7 and later.
        Uri uri = FileProvider.getUriForFile(mContext, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, pdf);


        // The read grant lets the receiving app open the content Uri. FLAG_ACTIVITY_NEW_TASK
        // allows starting an activity from a context that may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri); // uri为要分享的文件的Uri

        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));

        intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        // The chooser wraps the send intent and is started from mContext.
        Intent chooser = Intent.createChooser(intent, "分享");
        mContext.startActivity(chooser);
    }

    /**
     * Two-button confirm dialog with the labels 否 and 是. Callers' listeners must dismiss it
     * themselves, as every listener in this class does.
     */
    private void showComfrimDlg(String content, LogoffDialog.OnDialogListener listener){
        LogoffDialog logoffDialog = new LogoffDialog(mContext, null, content, 2);
        logoffDialog.setOnDialogListener(listener);
        logoffDialog.setOperateStr("否","是");
        logoffDialog.show();
        logoffDialog.setWH(0.85,0.22);
    }

    /**
     * Full-screen sort popup listing sortBeans under the anchor view. A choice is applied when the
     * popup closes, not when it is tapped.
     */
    private void showPopupWindow(View parent){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout, null);
        RecyclerView rv = contentView.findViewById(R.id.pop_recycler);
        LinearLayout linearDispoop = contentView.findViewById(R.id.ll_dis_pop);
        linearDispoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rv.setLayoutManager(new LinearLayoutManager(mContext));
        popAdapter = new CommonAdapter<SortFilterBean>(mContext,SortFilterBean.class,R.layout.item_pop_layout) {
            @Override
            protected void convert(CommonViewHolder holder, SortFilterBean bean, int position) {
                View item_layout = holder.getView(R.id.item_layout);
                TextView name_tv = (TextView) holder.getView(R.id.name_tv);
                item_layout.setSelected(bean.isSelected);
                name_tv.setText(bean.name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Single selection: only the entry whose name matches the tapped one stays
                        // selected.
                        for(SortFilterBean b : sortBeans){
                            b.isSelected = b.name.equals(bean.name);
                        }
                        popAdapter.notifyDataSetChanged();
                        // A 200 ms delay lets the new highlight show before the popup closes.
                        Observable.timer(200, TimeUnit.MILLISECONDS).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
            }
        };
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        rv.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        // 设置点击窗口外边窗口消失
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow,parent, 0,2, Gravity.BOTTOM);
        // Applies the selected entry when the popup closes. 时间从远到近 sorts ascending and any other
        // selection sorts descending; then the list reloads. Any dismissal with a selected entry
        // triggers the reload, even without a change.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if(sortBeans != null) {
                    for (SortFilterBean sortBean : sortBeans) {
                        if (sortBean.isSelected) {
                            snapTimeTv.setText(sortBean.name);
                            sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                            if(sortBean.name.equals("时间从远到近")){
                                filterBean.setSort(FilterBean.SortInfo.ASC);
                            }else {
                                filterBean.setSort(FilterBean.SortInfo.DESC);
                            }
                            initDatas();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Full-screen share chooser for one gallery. Before showing, it records whether the gallery
     * has a shape (hasShape). When it also has a request id, it records whether any stored cloud
     * service for that request has state 1 (hasCloud). ShareArchiveClickListener receives this
     * manager and can read those fields. Tapping the background closes the popup.
     */
    private void showSharePopupWindow(View view, final Gallery gallery){
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        ImageView share_pdf_select = popView.findViewById(R.id.iv_share_archive);
        View share_pdf_select_layout = popView.findViewById(R.id.ly_share_archive);
        ImageView share_gallery_select = popView.findViewById(R.id.iv_share_gallery);
        View share_gallery_layout = popView.findViewById(R.id.ly_share_gallery);
        View share_refresh_select_layout = popView.findViewById(R.id.ly_refresh);
        View share_template_select_layout = popView.findViewById(R.id.ly_template);
        //recyclerView
        RecyclerView recyclerViewShare = popView.findViewById(R.id.recycler_view_share);
        recyclerViewShare.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        Button mComfirmBtn = popView.findViewById(R.id.btn_confirm);

        // Reset for each popup so a previous gallery's values are not carried into this one.
        hasCloud = false;
        hasShape = false;
        if(gallery.getShape() != null && !gallery.getShape().equals("")){
            hasShape = true;
            if(!TextUtils.isEmpty(gallery.getRequestId())) {
                CloudServiceRoot mCloudServiceRoot = new CloudServiceRoot();
                mCloudServiceRoot.setRequestId(gallery.getRequestId());
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot,error)){
                    if (CollectionUtil.isNotEmpty(mCloudServiceRoot.getCloudServices())) {
                        for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                            if (cs.state == 1) {
                                hasCloud = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        share_pdf_select_layout.setSelected(false);

        share_pdf_select_layout.setOnClickListener(new ShareArchiveClickListener(this, share_pdf_select_layout, share_refresh_select_layout,
                share_template_select_layout, gallery, recyclerViewShare, mComfirmBtn));

        share_gallery_layout.setOnClickListener(new View.OnClickListener() {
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

        popupShareWindow = new PopupWindow(popView,
                       ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        popupShareWindow.setFocusable(true);
        popupShareWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupShareWindow.showAtLocation(view, Gravity.START|Gravity.TOP,0,0);
    }

    /**
     * Applies one server operation record to the local database during an incremental sync. Every
     * path returns true, and failures are thrown instead, so the RxJava chain calling it stops and
     * reports through synFailed. Local operation records decide conflicts for gallery changes.
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean mOperRecordNetBean, List<OperRecord> operRecordList) throws Exception {
        boolean isRepeat = false;

        //1：图斑；3：媒体
        int objType = mOperRecordNetBean.getObjtype();
        if (objType == 1) {
            // 1:新增，
            // 2:修改
            // 3:删除，
            int mOperType = mOperRecordNetBean.getOpttype();
            if (mOperType == 1) {
                if (!GalleryDbManager.getInstance(mContext).insertGalleryToDbByOperRecord(mOperRecordNetBean, error)) {
                    String err = "synIncrement: " + error;
                    Log.e("haha", err);
                    throw new Exception(error.toString());
                }

                // Cloud results follow one rule throughout this class. A request id with neither a
                // cloud id nor a web cloud id fetches every result of that request. Otherwise the
                // cloud id and the vip cloud id are fetched, and the web cloud id only when both
                // are empty. Empty ids are skipped by synGalleryCloud.
                Gallery gal = mOperRecordNetBean.getGallery();
                if (gal != null) {
                    if (!TextUtils.isEmpty(gal.getRequestId()) && TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getWebCloudId())) {
                        synGalleryCloudByRequestId(gal.getRequestId(), gal.getId());
                    } else {
                        synGalleryCloud(gal.getCloudId(), gal.getId());
                        synGalleryCloud(gal.getVipCloudId(), gal.getId());

                        if (TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getVipCloudId())) {
                            synGalleryCloud(gal.getWebCloudId(), gal.getId());
                        }
                    }
                }

                return true;
            } else if (mOperType == 2) {
                // With no local operation records, the server change is applied as it is.
                if (!CollectionUtil.isNotEmpty(operRecordList)) {
                    if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(mOperRecordNetBean, null, error)) {
                        String err = "synIncrement: " + error;
                        Log.e("haha", err);
                        throw new Exception(error.toString());
                    }

                    Gallery gal = mOperRecordNetBean.getGallery();
                    if (gal != null) {
                        if (!TextUtils.isEmpty(gal.getRequestId()) && TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getWebCloudId())) {
                            synGalleryCloudByRequestId(gal.getRequestId(), gal.getId());
                        } else {
                            synGalleryCloud(gal.getCloudId(), gal.getId());
                            synGalleryCloud(gal.getVipCloudId(), gal.getId());

                            if (TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getVipCloudId())) {
                                synGalleryCloud(gal.getWebCloudId(), gal.getId());
                            }
                        }
                    }

                    return true;
                }

                // A local record for the same gallery decides the conflict. A local delete wins
                // and the server change is dropped. A local edit newer than the server's also
                // wins; otherwise the server change is applied and linked to the local record id.
                // Example: local time 2000 against server 1500 keeps the local edit, and equal
                // times apply the server's.
                for (OperRecord mOper : operRecordList) {
                    if (mOper.getObjType() == 1 && mOper.getObjId().equals(mOperRecordNetBean.getObjid())) {
                        if (mOper.getOperType() == 3) {
                            return true;
                        }
                        if (mOper.getOperType() == 2) {
                            long localTime = StringUtil.getLong(mOper.getOperTime());
                            long netTime = StringUtil.getLong(mOperRecordNetBean.getOpttime());
                            if (localTime > netTime) {
                                return true;
                            }

                            if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(mOperRecordNetBean, mOper.getId(), error)) {
                                String err = "synIncrement: " + error;
                                Log.e("haha", err);
                                throw new Exception(error.toString());
                            }

                            Gallery gal = mOperRecordNetBean.getGallery();
                            if (gal != null) {
                                if (!TextUtils.isEmpty(gal.getRequestId()) && TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getWebCloudId())) {
                                    synGalleryCloudByRequestId(gal.getRequestId(), gal.getId());
                                } else {
                                    synGalleryCloud(gal.getCloudId(), gal.getId());
                                    synGalleryCloud(gal.getVipCloudId(), gal.getId());

                                    if (TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getVipCloudId())) {
                                        synGalleryCloud(gal.getWebCloudId(), gal.getId());
                                    }
                                }
                            }

                            return true;
                        }

                        // A matching local record of any other operation type sets isRepeat, and
                        // then the server change is not applied.
                        isRepeat = true;
                    }
                }

                if (!isRepeat) {
                    if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(mOperRecordNetBean, null, error)) {
                        String err = "synIncrement: " + error;
                        Log.e("haha", err);
                        throw new Exception(error.toString());
                    }

                    Gallery gal = mOperRecordNetBean.getGallery();
                    if (gal != null) {
                        if (!TextUtils.isEmpty(gal.getRequestId()) && TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getWebCloudId())) {
                            synGalleryCloudByRequestId(gal.getRequestId(), gal.getId());
                        } else {
                            synGalleryCloud(gal.getCloudId(), gal.getId());
                            synGalleryCloud(gal.getVipCloudId(), gal.getId());

                            if (TextUtils.isEmpty(gal.getCloudId()) && TextUtils.isEmpty(gal.getVipCloudId())) {
                                synGalleryCloud(gal.getWebCloudId(), gal.getId());
                            }
                        }
                    }

                    return true;
                }
            } else if (mOperType == 3) {
                // A server delete removes the gallery and its operation records without checking
                // local changes.
                if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(mOperRecordNetBean.getObjid(), error)) {
                    String err = "synIncrement: " + error;
                    Log.e("haha", err);
                    throw new Exception(error.toString());
                }

                return true;
            }
        } else if (mOperRecordNetBean.getObjtype() == 3) {
            int mOperType = mOperRecordNetBean.getOpttype();
            if (mOperType == 1) {
                Media media = mOperRecordNetBean.getMedia();
                if (media == null) {
                    return true;
                }
                // Media files are downloaded only when the SP_SNAP preference is 2. Otherwise just
                // the record is saved, with its server path unchanged.
                if ((Integer) SharedPrefrencesUtil.getData(mContext, "user",
                        "SP_SNAP", 1) == 2) {
                    if (!TextUtils.isEmpty(media.getServerpath())) {
                        String targetPath = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + media.getGalleryOrDailyTaskId();

                        String suffix;
                        int mediaType = media.getType();
                        // Media type 2 maps to .mp4 and 3 to .mp3; type 1 and any other value map
                        // to .jpg.
                        switch (mediaType) {
                            case 2:
                                suffix = ".mp4";
                                break;
                            case 3:
                                suffix = ".mp3";
                                break;
                            case 1:
                            default:
                                suffix = ".jpg";
                                break;
                        }

                        // Example: gallery id g1 with a video gives g1_<current millis>.mp4 in the
                        // gallery's media folder. A failed download still saves the record, just
                        // without setting a local path.
                        String targetFileName = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;

                        boolean result = mApp.getSurveyLogic().downloadFile(media.getServerpath(), targetFileName, targetPath, error);
                        if (result) {
                            media.setLocalPath(targetPath + File.separator + targetFileName);
                            media.setApplied(true);
                        }
                    }
                }

                if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, null, false, error)) {
                    String err = "synIncrement: " + error;
                    Log.e("haha", err);
                    throw new Exception(error.toString());
                }

                return true;
            } else if (mOperType == 3) {
                if (!GalleryDbManager.getInstance(mContext).deleteMediaAndOperRecord(mOperRecordNetBean.getObjid(), mOperRecordNetBean.getParentobjid(), error)) {
                    String err = "synIncrement: " + error;
                    Log.e("haha", err);
                    throw new Exception(error.toString());
                }

                return true;
            }
        }
        return true;
    }

    /**
     * Common failure exit for the sync paths. It closes the progress dialog, shows the message,
     * and switches the cloud-result flag back on after sync() turned it off.
     */
    private void synFailed(CharSequence err) {
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
        Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
        //快拍
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;

    }

    // 全量同步
    private void synFullVolume() {
        // Full-sync variant that asks for up to 30000 rows from page 1. A non-OK status shows the
        // server message in a toast, and a null parse result does nothing. Unlike synFullVolume2,
        // it does not go through synFailed.
        Disposable disposable = OkhttpUtils.getInstance().synMySnap(mApp.getSurveyLogic().getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000")
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        SynGalleryNetBean result = JSON.parseObject(str, SynGalleryNetBean.class);
                        if (result != null) {
                            if (result.getStatus().equalsIgnoreCase("OK")) {
                                List<SynGalleryNetBean.RowsBean> rows = result.getRows();
                                if (rows == null) {
                                    rows = new ArrayList<>();
                                }
                                // 找出本地新增的
                                List<SynGalleryNetBean.RowsBean> currentList = new ArrayList<>();
                                // Galleries found only locally are appended after the server rows,
                                // so synGallerys handles them too.
                                if (GalleryDbManager.getInstance(mContext).getNewGalleryFromDb(currentList, rows, error)) {
                                    rows.addAll(currentList);
                                }

                                // Progress restarts at 0 out of the combined row count.
                                uploadDialog.updateProgress(0, rows.size());

                                synGallerys(rows);
                            } else {
                                if (uploadDialog != null) {
                                    uploadDialog.dismiss();
                                }
                                Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel acts while the row fetch started above or synDisposable is active.
                Disposable running = disposable != null && !disposable.isDisposed() ? disposable : synDisposable;
                if (running != null && !running.isDisposed()) {
                    running.dispose();
                    if (uploadDialog != null) {
                        uploadDialog.dismiss();
                    }

                    // The list reloads after a cancel so rows synced before the cancel are shown.
                    initDatas();
                }
            }
        });
    }

    /**
     * Full sync used by sync() when no last sync time is stored. It fetches up to 30000 server
     * rows in one page, adds galleries found only locally, and hands the combined list to
     * synGallerys. Problems are thrown inside the consumer, and RxJava passes them to the error
     * consumer, which calls synFailed.
     */
    private void synFullVolume2() {
        Disposable disposable = OkhttpUtils.getInstance().synMySnap(mApp.getSurveyLogic().getUrlPrefix(), "/jctb/getBasicListForApp.action?page=1&rows=30000")
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        SynGalleryNetBean result = JSON.parseObject(str, SynGalleryNetBean.class);
                        if (result == null) {
                            throw new Exception("解析json失败：" + str);
                        }

                        // The status check ignores case, so "ok" and "OK" both pass.
                        if (!result.getStatus().equalsIgnoreCase("OK")) {
                            throw new Exception("获取信息失败：" + result.getMessage());
                        }

                        List<SynGalleryNetBean.RowsBean> rows = result.getRows();
                        if (rows == null) {
                            rows = new ArrayList<>();
                        }

                        // 找出本地新增的
                        List<SynGalleryNetBean.RowsBean> currentList = new ArrayList<>();
                        // A failed local lookup ends the sync here, instead of syncing only the
                        // server rows.
                        if (!GalleryDbManager.getInstance(mContext).getNewGalleryFromDb(currentList, rows, error)) {
                            throw new Exception("获取本地信息失败：" + error);
                        }

                        rows.addAll(currentList);

                        uploadDialog.updateProgress(0, rows.size());

                        synGallerys(rows);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        synFailed(throwable.getMessage());
                    }
                });

        // Cancel disposes both the row fetch and the per-row chain, closes the dialog, switches
        // the cloud flag back on and reloads whatever was synced so far.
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
     * Stores one cloud query result for a gallery when it is not already in the cloud database. It
     * fetches the result, saves it with type 2, state 0 and the gallery as mission, then downloads
     * and imports its data file. A fetch failure with error text throws; later download and import
     * problems only log, so the gallery sync carries on.
     */
    private void synGalleryCloud(String cloudResultId, String galleryId) throws Exception {
        if (TextUtils.isEmpty(cloudResultId)) {
            return;
        }

        boolean hasCloud = CloudDbManager.getInstance(mContext).isExistCloudId(cloudResultId, error);

        if (!hasCloud) {
            CloudService cloudResult = mApp.getSurveyLogic().getCloudResultById(cloudResultId, error);
            // A null result with an empty error buffer is skipped quietly, while one with error
            // text stops the sync.
            if (cloudResult == null) {
                if (error.length() > 0) {
                    throw new Exception("获取云查询信息失败：" + error);
                }
            } else {
                cloudResult.type = 2;
                cloudResult.state = 0;
                cloudResult.missionId = galleryId;

                if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudResult, error)) {
                    String err2 = "synGalleryCloud : " + error;
                    Log.e("haha", err2);
                    throw new Exception("云查询写入失败：" + error);
                }

                // A stored "null" string counts as no url. If no url can be fetched, the cloud
                // entry stays saved but nothing is downloaded.
                if (TextUtils.isEmpty(cloudResult.url) || "null".equals(cloudResult.url)) {
                    cloudResult.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudResult.requestId, cloudResult.tag, error);
                    if (TextUtils.isEmpty(cloudResult.url)) {
                        return;
                    }
                }

                boolean result = mApp.getSurveyLogic().downloadCloudResult(cloudResult.id, cloudResult.url, error);
                if (!result) {
                    String err2 = "synGalleryCloud downloadCloudResult: " + error;
                    Log.e("haha", err2);
                } else {
                    // The downloaded data lands at CLOUD_TEMP_PATH/<cloud id>.db, and only that
                    // file is imported.
                    if (FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db")) {
                        long size = 0;
                        try {
                            size = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db");
                        } catch (IOException e) {
                            String err2 = "synGalleryCloud: 获取文件大小失败：" + e.getMessage();
                            Log.e("haha", err2);
                            return;
                        }

                        // 数据量为0的
                        if (size == 0) {
                            // An empty data file marks the entry with state 3 and stops before any
                            // import.
                            cloudResult.state = 3;
                            if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudResult, error)) {
                                Log.e("haha", "run: " + error);
                            }
                            return;
                        }

                        if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db", error)) {
                            String err2 = "synGalleryCloud: 云查询数据导入失败：" + error;
                            Log.e("haha", err2);
                        }
                    } else {
                        String err2 = "synGalleryCloud: 数据下载失败";
                        Log.e("haha", err2);
                    }
                }

            }
        }
    }

    /**
     * Fetches every cloud result the server knows for a request id and stores each through
     * synGalleryCloud. A failed or empty lookup stores nothing, and a throw from any single result
     * stops the rest.
     */
    private void synGalleryCloudByRequestId(String requestId, String galleryId) throws Exception {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }

        List<CloudService> cloudResultList = new ArrayList<>();
        boolean hasCloud = mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, cloudResultList, error);

        if (hasCloud) {
            if (CollectionUtil.isEmpty(cloudResultList)) {
                return;
            }

            for (CloudService cloudResult : cloudResultList) {
                synGalleryCloud(cloudResult.id, galleryId);
            }
        }
    }

    /**
     * @描述 同步列表
     */
    private void synGallerys(List<SynGalleryNetBean.RowsBean> rows) {
        // Processes each row of a full sync in order. Rows that need an upload are uploaded one at
        // a time through UptmpDbManager, gated by continueSyn. The other rows are pulled into the
        // local database with their cloud results. After the last row, operation records are
        // cleared and the sync time is set to now.
        if (CollectionUtil.isEmpty(rows)) {
            if (uploadDialog != null) {
                uploadDialog.dismiss();
            }
            Toast.makeText(mContext, "个人云盘没有上传数据！", Toast.LENGTH_SHORT).show();
            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
            return;
        }

        // The counters feed both the per-row progress here and the within-row progress of handler
        // case 13.
        totalSize = rows.size();
        currentNum = 0;
        synDisposable = Observable.fromIterable(rows)
                .map(new Function<SynGalleryNetBean.RowsBean, SynGalleryNetBean.RowsBean>() {
                    @Override
                    public SynGalleryNetBean.RowsBean apply(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn map: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        //检测上传
                        long time = rowsBean.getTime();
                        String id = rowsBean.getId();
                        // checkNeedUpload receives the row id and the server time as text. A
                        // non-empty error buffer after the call is treated as a failure and stops
                        // the sync.
                        boolean needUpload = GalleryDbManager.getInstance(mContext).checkNeedUpload(id, time + "", error);
                        if (error.length() > 0) {
                            throw new Exception("检测上传失败：" + error);
                        }
                        if (needUpload || rowsBean.isNeedUpload()) {
                            rowsBean.setNeedUpload(true); //需要重新上传
                            Gallery data = new Gallery();
                            data.setId(id);
                            if (!GalleryDbManager.getInstance(mContext).getGalleryByIDFromDb(data, error))
                                throw new Exception("获取随手拍信息失败：" + error);
                            // Spins until the previous upload has reported through the handler,
                            // then claims the gate by setting continueSyn false. The loop ends
                            // only after an upload has been started for this row.
                            boolean waited = true;
                            while (waited) {
                                if (continueSyn) {
                                    uploadgalleries.clear();
                                    uploadgalleries.add(data);
                                    continueSyn = false;
                                    // The gallery is staged into the upload temp database before
                                    // uploadGallery runs. A staging failure reopens the gate so no
                                    // later row waits on it.
                                    if (!UptmpDbManager.getInstance(mContext).importGalleryListToUptmpDb(error, null, uploadgalleries, null)) {
                                        continueSyn = true;
                                        throw new Exception(error.toString());
                                    }
                                    try {
                                        // uploadGallery receives the handler; its case 11 or 12
                                        // reopens the gate. Any text left in the error buffer is
                                        // kept on the row.
                                        UptmpDbManager.getInstance(mContext).uploadGallery(mApp, null, 1, false, uploadgalleries, null, handler, error);
                                        rowsBean.setUploadStr(error.toString());
                                        waited = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continueSyn = true;
                                        throw new Exception("同步失败：" + e.getMessage());
                                    }
                                }
                            }
                        }
                        return rowsBean;
                    }
                })
                .flatMap((Function<SynGalleryNetBean.RowsBean, ObservableSource<SynGalleryNetBean.RowsBean>>) rowsBean -> {
                    Log.i("haha", "syn flatMap: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                    //同步
                    if (!rowsBean.isNeedUpload()) {
                        Gallery data = new Gallery();
                        if (GalleryDbManager.getInstance(mContext).synGalleryByRowBean(rowsBean, data, error)) {//成功
                            //云端同步
                            if (!TextUtils.isEmpty(data.getRequestId()) && TextUtils.isEmpty(data.getCloudId()) && TextUtils.isEmpty(data.getWebCloudId())) {
                                synGalleryCloudByRequestId(data.getRequestId(), data.getId());
                            } else {
                                synGalleryCloud(data.getCloudId(), data.getId());
                                synGalleryCloud(data.getVipCloudId(), data.getId());
                                if (TextUtils.isEmpty(data.getCloudId()) && TextUtils.isEmpty(data.getVipCloudId())) {
                                    synGalleryCloud(data.getWebCloudId(), data.getId());
                                }
                            }
                        } else {
                            LogUtils.e("syn", error.toString());
                            throw new Exception(error.toString());
                        }
                    }
                    return Observable.just(rowsBean);
                })
                .compose(RxJavaUtil.<SynGalleryNetBean.RowsBean>transformerToMain()).subscribe(new Consumer<SynGalleryNetBean.RowsBean>() {
                    @Override
                    public void accept(SynGalleryNetBean.RowsBean rowsBean) throws Exception {
                        Log.i("haha", "syn subscribe: " + currentNum + ", " + (Looper.getMainLooper() == Looper.myLooper()));
                        // Example: 3 of 8 rows done shows 3 of 8. A missing dialog returns before
                        // the completion check, so the final clean-up does not run.
                        currentNum++;
                        if (uploadDialog != null) {
                            uploadDialog.updateProgress(currentNum, totalSize);
                        } else {
                            return;
                        }
                        if (currentNum == totalSize) {
                            // The sync time is set to the current millis, so the next sync() finds
                            // a stored time and takes the incremental path.
                            boolean result = GalleryDbManager.getInstance(mContext).clearOperRecordAndUpdateSyntime(System.currentTimeMillis() + "", error);
                            if (!result) {
                                Log.e("haha", "run: " + error);
                            }
                            uploadDialog.dismiss();
                            Toast.makeText(mContext, "同步完成！", Toast.LENGTH_SHORT).show();
                            CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = true;
                            initDatas();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        final String msg = "同步失败：" + throwable.getMessage();
                        synFailed(msg);
                    }
                });
    }

    /**
     * @描述 请求增量同步
     */
    private void synIncrement(final String reqStr) {
        // Incremental pass that fetches server operation records since reqStr, applies them in
        // time order against local records, and calls uploadSync only when every record was
        // handled. Partly handled batches end with a toast and nothing is uploaded.
        OkhttpUtils.getInstance().getGallerySync(mApp.getSurveyLogic().getUrlPrefix(), reqStr, false)
                .compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String jsonStr) throws Exception {
                        Log.i("haha", "synIncrement: " + (Looper.getMainLooper() == Looper.myLooper()) + ", " + jsonStr);
                        final OperRecordListNetBean bean = JSON.parseObject(jsonStr, OperRecordListNetBean.class);
                        if (bean != null) {
                            List<OperRecordListNetBean.OperRecordNetBean> operRecordNetBeans = bean.getData();
                            List<OperRecord> localRecords = new ArrayList<>();
                            // If local records cannot be read, the error is logged and the sync
                            // stops, so no server change is applied without them.
                            if (!GalleryDbManager.getInstance(mContext).getOperRecordsFromDb(localRecords, error)) {
                                Log.e("haha", "synIncrement: " + error);
                                synFailed("同步失败：" + error);
                                return;
                            }
                            if (CollectionUtil.isNotEmpty(operRecordNetBeans)) {
                                //按时间升序
                                Collections.sort(operRecordNetBeans, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                                    @Override
                                    public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                        long time1 = StringUtil.getLong(o1.getOpttime());
                                        long time2 = StringUtil.getLong(o2.getOpttime());
                                        if (time1 > time2) {
                                            return 1;
                                        } else if (time1 < time2) {
                                            return -1;
                                        } else {
                                            return 0;
                                        }
                                    }
                                });
                                // Ids of server records that were applied or deliberately skipped.
                                // Their count is compared with the batch size below.
                                List<String> succIds = new ArrayList<>();
                                for (OperRecordListNetBean.OperRecordNetBean operRecord : operRecordNetBeans) {
                                    if (operRecord.getObjtype() == 1) {//随手拍
                                        if (operRecord.getOpttype() == 1) {//新增
                                            if (GalleryDbManager.getInstance(mContext).insertGalleryToDbByOperRecord(operRecord, error)) {
                                                succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                                //云端同步
                                                Gallery gallery = operRecord.getGallery();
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
                                            } else {
                                                Log.e("haha", "synIncrement: " + error);
                                            }
                                        } else if (operRecord.getOpttype() == 2) {//修改
                                            // For an edit, a matching local gallery record
                                            // decides. A local delete counts as handled without
                                            // applying. A local edit not newer than the server's
                                            // (<=) lets the server edit apply. A newer local edit
                                            // counts as handled while the server edit is skipped.
                                            boolean isPhotoOper = false;
                                            if (CollectionUtil.isNotEmpty(localRecords)) {
                                                for (OperRecord localRecord : localRecords) {
                                                    if (localRecord.getObjType() == 1 && localRecord.getObjId().equals(operRecord.getObjid())) {
                                                        if (localRecord.getOperType() == 3) {//删除了
                                                            succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                                        } else if (localRecord.getOperType() == 2) {
                                                            if (StringUtil.getLong(localRecord.getOperTime()) <= StringUtil.getLong(operRecord.getOpttime())) {
                                                                if (GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecord, localRecord.getId(), error)) {
                                                                    succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                                                    //云端同步
                                                                    Gallery gallery = operRecord.getGallery();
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
                                                                } else {
                                                                    Log.e("haha", "synIncrement: " + error);
                                                                }
                                                            } else {
                                                                succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                                            }
                                                        }
                                                        isPhotoOper = true;
                                                    }
                                                }
                                            }
                                            // With no matching local record, the server edit is
                                            // applied directly.
                                            if (!isPhotoOper) {
                                                if (GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecord, null, error)) {
                                                    succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                                    //云端同步
                                                    Gallery gallery = operRecord.getGallery();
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
                                                } else {
                                                    Log.e("haha", "synIncrement: " + error);
                                                }
                                            }
                                        } else if (operRecord.getOpttype() == 3) {//删除
                                            if (GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(operRecord.getObjid(), error)) {
                                                succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                            } else {
                                                Log.e("haha", "synIncrement: " + error);
                                            }
                                        }
                                    } else if (operRecord.getObjtype() == 3) {//随手拍媒体
                                        if (operRecord.getOpttype() == 1) {//新增
                                            if (GalleryDbManager.getInstance(mContext).insertMediaToDbByOperRecord(operRecord, error)) {
                                                succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                            } else {
                                                Log.e("haha", "synIncrement: " + error);
                                            }
                                        } else if (operRecord.getOpttype() == 3) {//删除
                                            if (GalleryDbManager.getInstance(mContext).deleteMediaAndOperRecord(operRecord.getObjid(), operRecord.getParentobjid(), error)) {
                                                succIds.add(StringUtil.getString(operRecord.getId(), ""));
                                            } else {
                                                Log.e("haha", "synIncrement: " + error);
                                            }
                                        }
                                    }
                                }
                                // Example: 5 server records with 4 handled leaves the sync
                                // unfinished, and no local changes are uploaded.
                                if (succIds.size() == operRecordNetBeans.size()) {//全部处理完了才能同步
                                    uploadSync(succIds);
                                } else {
                                    ToastUtil.showMsg(mContext, "同步失败：部分未处理！");
                                }
                            } else {
                                uploadSync(null);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (uploadDialog != null) {
                            uploadDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Incremental pass used by sync(). It reads local operation records first. Server records
     * since syntime are filtered against the per-object last operation times in map, sorted by
     * time, and applied one by one on an io thread by synDownIncrementGallery. Progress runs from
     * 10 to 50 percent, and after the last record uploadSync receives the ids of the applied
     * records.
     */
    private void synIncrement2(String syntime, HashMap<String, String> map) {
        List<OperRecord> operRecords = new ArrayList<>();
        if (!GalleryDbManager.getInstance(mContext).getOperRecordsFromDb(operRecords, error)) {
            synFailed("同步失败：" + error);
            return;
        }

        List<String> id = new ArrayList<>();
        int[] num = {0};
        int[] totalnum = {0};

        Disposable play = OkhttpUtils.getInstance()
                .getGallerySync(mApp.getSurveyLogic().getUrlPrefix(), syntime, false)
                .map(new Function<String, OperRecordListNetBean>() {
                    @Override
                    public OperRecordListNetBean apply(String s) throws Exception {
                        Log.i("haha", "map: " + s);
                        return JSON.parseObject(s, OperRecordListNetBean.class);
                    }
                }).concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordListNetBean.OperRecordNetBean>>() {
                    @Override
                    public ObservableSource<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean operRecordListNetBean) throws Exception {
                        Log.i("haha", "concatMap: ");
                        List<OperRecordListNetBean.OperRecordNetBean> operRecordNetBeans = operRecordListNetBean.getData();
                        for (int i = 0; i < operRecordNetBeans.size(); i++) {
                            long lastopttime = 0;
                            // A server record is dropped when its time is not after the local last
                            // operation time of its object, or else of its parent object. Example:
                            // map has g1 → 1000; a record for g1 at 900 is dropped and one at 1200
                            // is kept.
                            if (!TextUtils.isEmpty(operRecordNetBeans.get(i).getObjid()) && map.containsKey(operRecordNetBeans.get(i).getObjid())) {
                                lastopttime = StringUtil.getLong(map.get(operRecordNetBeans.get(i).getObjid()));
                            } else if (!TextUtils.isEmpty(operRecordNetBeans.get(i).getParentobjid()) && map.containsKey(operRecordNetBeans.get(i).getParentobjid())) {
                                lastopttime = StringUtil.getLong(map.get(operRecordNetBeans.get(i).getParentobjid()));
                            }
                            if (StringUtil.getLong(operRecordNetBeans.get(i).getOpttime()) <= lastopttime) {
                                // i-- keeps the index on the element that moved into the removed
                                // slot, so no record is skipped.
                                operRecordNetBeans.remove(i);
                                i--;
                            }
                        }
                        Collections.sort(operRecordNetBeans, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                long t1 = StringUtil.getLong(o1.getOpttime());
                                long t2 = StringUtil.getLong(o2.getOpttime());
                                if (t1 > t2) {
                                    return 1;
                                }
                                if (t1 < t2) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                        totalnum[0] = operRecordNetBeans.size();
                        // With nothing left, one empty record is emitted so the subscriber still
                        // runs once and reaches uploadSync with an empty id list.
                        if (totalnum[0] == 0) {
                            OperRecordListNetBean.OperRecordNetBean operRecordNetBean2 = new OperRecordListNetBean.OperRecordNetBean();
                            return Observable.just(operRecordNetBean2);
                        }
                        return Observable.fromIterable(operRecordNetBeans);
                    }
                })
                .doOnNext(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                        Log.i("haha", "doOnNext: " + operRecordNetBean.getId());
                        // Runs on the io thread. A thrown exception ends the chain and reaches
                        // synFailed.
                        synDownIncrementGallery(operRecordNetBean, operRecords);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                        Log.i("haha", "subscribe accept: " + operRecordNetBean.getId());
                        //同步数据进度0.1-0.5
                        if (totalnum[0] == 0) {
                            uploadDialog.updateProgress(50, 100);
                        } else {
                            num[0]++;
                            // Applied records fill 10 to 50 percent. Example: the 3rd of 10 gives
                            // 3 × 0.4 / 10 = 0.12, plus 0.1, so progress is 22.
                            float hadSyned = num[0] * 0.4f / totalnum[0];
                            int progress = (int) ((hadSyned + 0.1f) * 100);
                            uploadDialog.updateProgress(progress, 100);
                            if (!TextUtils.isEmpty(StringUtil.getString(operRecordNetBean.getId(), ""))) {
                                id.add(StringUtil.getString(operRecordNetBean.getId(), ""));
                            }
                        }
                        // uploadSync may throw. An exception thrown from this consumer goes to the
                        // error consumer below, which calls synFailed.
                        if (num[0] == totalnum[0]) {
                            uploadSync(id);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "subscribe accept: " + throwable.getMessage());
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
        // Cancel disposes the fetch, the full-sync chain and the upload chain, whichever is
        // active. It then closes the dialog, switches the cloud flag back on and reloads.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (play != null && !play.isDisposed()) {
                    play.dispose();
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

    //同步
    private void sync() {
        // Sync needs an online login and a network connection. Either missing only shows a toast.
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
        // The dialog is reused across syncs and reset each time: not cancelable and starting at 0
        // of 100.
        uploadDialog.setProgressMax(1000);
        uploadDialog.setProgressDf(new DecimalFormat("#0.0"));
        uploadDialog.show();

        uploadDialog.setUploadDesc("数据同步中...");
        uploadDialog.updateProgress(0, 100);

        StringBuffer syntime = new StringBuffer();
        HashMap<String, String> id_opttimes = new HashMap<>();
        // syntime receives the last sync time, and id_opttimes receives each object's last local
        // operation time. The incremental pass filters server records with both.
        if (!GalleryDbManager.getInstance(mContext).getLastSynTimeFromDb(syntime, id_opttimes, error)) {
            Log.e("haha", "sync: " + error);
            synFailed("同步失败：" + error);
            return;
        }
        // Switched off for the length of the sync. The success, failure and cancel paths switch it
        // back on.
        CloudServicesMgr.NEED_LOOP_NEW_CLOUD_RESULT = false;
        if (syntime.length() > 0) {
            synIncrement2(syntime.toString(), id_opttimes);
        } else {
            synFullVolume2();
        }
    }

    /**
     * Uploads local operation records after the server records have been applied. delids are the
     * server record ids already handled, joined with commas for afterHandleLocalRecords. Records
     * for fly media are dropped, and media adds are uploaded to OSS one by one on an io thread.
     * Progress runs from 50 to 90 percent, and afterHandleLocalRecords runs when all are handled.
     */
    private void uploadSync(List<String> delids) throws Exception {
        StringBuffer delnetids = new StringBuffer();
        // Example: ids a, b and c become "a,b,c", with a comma only between ids.
        if (CollectionUtil.isNotEmpty(delids)) {
            for (String s : delids) {
                if (delnetids.length() > 0) {
                    delnetids.append(",");
                }
                delnetids.append(s);
            }
        }

        List<OperRecord> operRecords = new ArrayList<>();
        if (!GalleryDbManager.getInstance(mContext).getOperRecordsFromDb(operRecords, error)) {
            Log.e("haha", "uploadSync: " + error);
            throw new Exception(error.toString());
        }

        if (operRecords.size() != 0) {
            Iterator<OperRecord> iterator = operRecords.iterator();
            Media media;
            while (iterator.hasNext()) {
                OperRecord operRecord = iterator.next();
                media = new Media();
                if (!GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(), operRecord.getParentObjId(), media, error)) {
                    Log.e("haha", "uploadSync: " + error);
                    throw new Exception(error.toString());
                }
                // Records whose media has type TYPE_2DFLY or TYPE_3DTITLE are removed from the
                // batch and never uploaded.
                if (media.getType() == Media.TYPE_2DFLY || media.getType() == Media.TYPE_3DTITLE) {
                    totalLocalRecordNum--;
                    iterator.remove();
                }
            }
        }

        handledLocalRecordNum = 0;
        totalLocalRecordNum = operRecords.size();
        // With nothing left to upload, progress jumps to 90 and the final step runs at once.
        if (totalLocalRecordNum == 0) {
            uploadDialog.updateProgress(90, 100);
            afterHandleLocalRecords(delnetids, operRecords);
            return;
        }
        JFunBoxEntity JFunBoxEntity = new JFunBoxEntity();
        boolean[] isjfunLogin = {false};

        uploadDisposable = Observable.fromIterable(operRecords).doOnNext(new Consumer<OperRecord>() {
            @Override
            public void accept(OperRecord operRecord) throws Exception {
                Log.i("haha", "uploadSync doOnNext: " + operRecord.getId());
                // Only media adds carry a file to upload; other records just count toward
                // progress. A media row with no id is skipped, while a missing path or missing
                // file stops the whole sync.
                if (operRecord.getObjType() == 3 && operRecord.getOperType() == 1) {//上传文件
                    Media media = new Media();
                    if (!GalleryDbManager.getInstance(mContext).getMediaByIdFromDb(operRecord.getObjId(),
                            operRecord.getParentObjId(), media, error)) {
                        Log.e("haha", "uploadSync: " + error);
                        throw new Exception(error.toString());
                    }
                    if (TextUtils.isEmpty(media.getId())) {
                        return;
                    }
                    if (TextUtils.isEmpty(media.getLocalPath())) {
                        throw new Exception("文件路径为空");
                    }
                    if (!new File(media.getLocalPath()).exists()) {
                        throw new Exception("多媒体文件不存在");
                    }
                    UptmpDbManager.getInstance(mContext).uploadMediaFileToOss(mApp, media, operRecord);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<OperRecord>() {
            @Override
            public void accept(OperRecord operRecord) throws Exception {
                Log.i("haha", "uploadSync subscribe: " + operRecord.getId());
                //每成功上传一个文件，进度 0.5-0.9
                if (totalLocalRecordNum == 0) {
                    uploadDialog.updateProgress(90, 100);
                } else {
                    handledLocalRecordNum++;
                    // Uploaded records fill 50 to 90 percent. Example: the 1st of 4 gives 1 × 0.4
                    // / 4 = 0.1, plus 0.5, so 60; the 4th gives 90.
                    float hadUploaded = handledLocalRecordNum * 0.4f / totalLocalRecordNum;
                    int progress = (int) ((hadUploaded + 0.5f) * 100);
                    uploadDialog.updateProgress(progress, 100);
                }
                if (handledLocalRecordNum == totalLocalRecordNum) {
                    afterHandleLocalRecords(delnetids, operRecords);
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

    @Override
    protected boolean isVisible() {
        // Visible means the layout exists and is not hidden. The task change receiver uses this to
        // decide whether to reload at once.
        return quickSnapLayout != null && quickSnapLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void addLayout() {
        // The layout is built and the receiver registered only when the layout is missing. A
        // layout that is already attached is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, quickSnapLayout)) {
            if (quickSnapLayout == null) {
                //初始化
                initUI();
                //注册广播
                initBroadcast();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(quickSnapLayout, params);
        } else {
            quickSnapLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // In manage mode, back only leaves the mode. Otherwise it pops cloud services when
        // stacked, performs the base back step, destroys this layout and shows the map unless
        // cloud services are still stacked.
        if (showDel) {
            showDel = false;
            titleRightTv.setText("管理");
            titleTvBack.setText("返回");
            delLayout.setVisibility(View.GONE);
            newUpLayout.setVisibility(View.VISIBLE);
            if (loadMoreAdapter != null) {
                loadMoreAdapter.notifyDataSetChanged();
            }
        } else {
            if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
                mUiMgr.getCloudServicesMgr().backBtnClick();
            }
            super.backBtnClick();
            destroyLayout();
            if (!mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
                ((MainActivity) mContext).showMap();
                ((MainActivity) mContext).showMapHelpDoc(0);
            }
        }
    }

    public void backToMap() {
        // Like the back path, but the map is shown unconditionally and manage mode is not checked.
        if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
            mUiMgr.getCloudServicesMgr().backToMap();
        }
        super.backBtnClick();
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).showMapHelpDoc(0);
    }

    @Override
    public void destroyLayout() {
        // CURRENT_TYPE returns to 1009, matching the all tab that initUI selects on the next
        // build. Nulling the layout makes addLayout rebuild it. The disposable container is
        // disposed, and showLayout makes a new one.
        if (quickSnapLayout != null) {
            CURRENT_TYPE = 1009;
            mUiContainer.removeView(quickSnapLayout);
            quickSnapLayout = null;

            if (compositeDisposable != null) {
                compositeDisposable.dispose();
            }
        }
        mPreMainHeight = 0;

        count = 0;

        unregistBroadcast();
    }

    private void unregistBroadcast() {
        // Nulling the field after unregistering makes a second call do nothing.
        if (null != mTaskChangeBroadcastReceiver) {
            mContext.unregisterReceiver(mTaskChangeBroadcastReceiver);
            mTaskChangeBroadcastReceiver = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Only hides the layout. State, subscriptions and the receiver stay, unlike in
        // destroyLayout.
        if (quickSnapLayout != null) {
            quickSnapLayout.setVisibility(View.GONE);
        }
    }

    @Permission(value = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode = 301)
    public void isSetStoragePermission(final int backOrTitle, final View v, final boolean management) {
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        // First link of the chain started by isSetLocatePermission: location, then storage, then
        // camera, each method calling the next.
        isSetCameraPermission(backOrTitle, v, management);
    }

    @Permission(value = {Manifest.permission.ACCESS_FINE_LOCATION}, requestCode = 302)
    public void isSetLocatePermission(final int backOrTitle, final View v, final boolean management) {
        // A missing location overlay asks the activity to refresh location before the chain
        // continues.
        if (mApp.getMyLocationOverlay() == null) {
            ((MainActivity) mContext).refreshLocation();
        }
        isSetStoragePermission(backOrTitle, v, management);
    }

    @Permission(value = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, requestCode = 303)
    public void isSetCameraPermission(final int backOrTitle, final View v, final boolean management) {
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
        ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO);
        // Cloud services and this manager are both popped before switching screens.
        if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
            mUiMgr.getCloudServicesMgr().superBackBtnClick();
        }
        super.backBtnClick();
        // Codes 8 and 7 both run initFileData once per manager and stop when the name and phone
        // dialog opens. 8 destroys this layout and calls hideCloudShowTask on the activity; 7
        // destroys it and opens ContactsActivity with FLAG_LAYOUT 111. Other codes only perform
        // the base back step.
        switch (backOrTitle) {
            case 8:
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                if (checkRnameAndPhone())
                    return;
                destroyLayout();
                //我的任务图标隐藏
                ((MainActivity) mContext).hideCloudShowTask();
                break;
            case 7:
                if (!isInitFileData) {
                    ((MainActivity) mContext).initFileData();
                    isInitFileData = true;
                }
                if (checkRnameAndPhone())
                    return;
                destroyLayout();
                Intent intent = new Intent(mContext, ContactsActivity.class);
                intent.putExtra("FLAG_LAYOUT", 111);
                mContext.startActivity(intent);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        switch (clickId) {
            case R.id.title_back:
                // Restores the back and right title texts when they show the cancel state, then
                // leaves manage mode or goes back.
                if (titleTvBack.getText().equals("取消")) {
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

            case R.id.cloudservices_right_tv:
                sync();
                break;
            case R.id.gallery_list_tv_search:
                searchByName();
                break;
            case R.id.cloudservice_time:
                // Tapping time while already sorting by time flips the order, for example ASC to
                // DESC with the drop icon. Coming from a name sort, or from no sort, starts
                // ascending. The name sort icon is reset either way.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == SortInfo.ASC)
                        {
                            filterBean.setSort(SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(SortInfo.ASC);
                }
                filterBean.setSortField(SortField.f_lastmodifytime);
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.snap_filter:
            case R.id.del_layout:
                if (v.getId() == R.id.del_layout) {
                    // Rows selected in manage mode are collected first. With none selected, only a
                    // toast shows and no dialog opens.
                    List<Gallery> selectGalleries = new ArrayList<>();
                    if (galleries.size() != 0) {
                        for (Gallery galleriesBean : galleries) {
                            if (galleriesBean.isSelected()) {
                                selectGalleries.add(galleriesBean);
                            }
                        }
                    }
                    if (selectGalleries.size() == 0) {
                        Toast.makeText(mContext, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            if (galleries.size() != 0) {
                                Iterator<Gallery> iterator = galleries.iterator();
                                while (iterator.hasNext()) {
                                    Gallery galleriesBean = iterator.next();
                                    if (galleriesBean.isSelected()) {
                                        // A failed database delete only shows the error text, and
                                        // the entry stays in the in-memory list.
                                        if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(galleriesBean.getId(), error)) {
                                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                        } else {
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
                } else if (v.getId() == R.id.snap_filter) {
                    // Opening the panel clears every chip, then selects each chip whose trimmed
                    // text matches a saved filter of the current tab. Tabs 1009 and 1008 share the
                    // same chips, and the favourites chip mirrors isCollect.
                    if (filterFrame.getVisibility() == View.GONE) {
                        if (filterBean != null) {
                            for (View statusView : views) {
                                statusView.setSelected(false);
                            }
                            for (View statusView : allFilterViews) {
                                statusView.setSelected(false);
                            }
                            for (View statusView : taskFilterViews) {
                                statusView.setSelected(false);
                            }
                            for (View statusView : shareFilterViews) {
                                statusView.setSelected(false);
                            }
                            snapFavorite.setSelected(isCollect);
                            List<String> filters = filterBean.getFilters();
                            if (filters != null) {
                                for (String str : filters) {
                                    if (CURRENT_TYPE == 1006) {
                                        for (View statusView : shareFilterViews) {
                                            if (str.equals(((TextView) statusView).getText().toString().trim())) {
                                                statusView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if (CURRENT_TYPE == 1009) {
                                        for (View statusView : views) {
                                            if (str.equals(((TextView) statusView).getText().toString().trim())) {
                                                statusView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if (CURRENT_TYPE == 1007) {
                                        for (View statusView : taskFilterViews) {
                                            if (str.equals(((TextView) statusView).getText().toString().trim())) {
                                                statusView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if (CURRENT_TYPE == 1008) {
                                        for (View statusView : views) {
                                            if (str.equals(((TextView) statusView).getText().toString().trim())) {
                                                statusView.setSelected(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        filterFrame.setVisibility(View.VISIBLE);
                        // Each tab shows its own filter area. The task tab also picks up task
                        // names added since the grid was built.
                        if (CURRENT_TYPE == 1009 || CURRENT_TYPE == 1008) {
                            filterAllLl.setVisibility(View.GONE);
                            filterParentLl.setVisibility(View.VISIBLE);
                            filterTaskLl.setVisibility(View.GONE);
                            filterShareLl.setVisibility(View.GONE);
                        } else if (CURRENT_TYPE == 1007) {
                            filterAllLl.setVisibility(View.GONE);
                            filterParentLl.setVisibility(View.GONE);
                            filterTaskLl.setVisibility(View.VISIBLE);
                            filterShareLl.setVisibility(View.GONE);
                            List<TaskNameBean> taskNamesTemp = new ArrayList<>();
                            GalleryDbManager.getInstance(mContext).getAllTaskTypes(taskNamesTemp, error);
                            // Only new names are added, as unselected beans, and existing names
                            // keep their selection. Nothing is added unless the database now
                            // returns more names than the list holds.
                            if (taskNamesTemp.size() > taskNames.size()) {
                                List<TaskNameBean> addTaskNames = new ArrayList<>();
                                for (int i = 0; i < taskNamesTemp.size(); i++) {
                                    TaskNameBean taskNameBean = taskNamesTemp.get(i);
                                    boolean isContain = false;
                                    for (int j = 0; j < taskNames.size(); j++) {
                                        if (taskNameBean.getTaskName().equals(taskNames.get(j).getTaskName())) {
                                            isContain = true;
                                        }
                                    }
                                    if (!isContain) {
                                        addTaskNames.add(new TaskNameBean(false, taskNameBean.getTaskName()));
                                    }
                                }
                                taskNames.addAll(addTaskNames);
                            }
                            taskLocAdapter.notifyDataSetChanged();
                        } else if (CURRENT_TYPE == 1006) {
                            filterAllLl.setVisibility(View.GONE);
                            filterParentLl.setVisibility(View.GONE);
                            filterTaskLl.setVisibility(View.GONE);
                            filterShareLl.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.snap_favorite:
                // The favourites switch is applied on the next query, which runs when the filter
                // is confirmed.
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect = snapFavorite.isSelected();
                break;
            case R.id.sddy_tv:
                sddyTv.setSelected(!sddyTv.isSelected());
                break;
            case R.id.zzxmgz_tv:
                zzxmgzTv.setSelected(!zzxmgzTv.isSelected());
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
            case R.id.phjg_tv:
                phjgTv.setSelected(!phjgTv.isSelected());
                break;
            case R.id.qt_tv:
                qtTv.setSelected(!qtTv.isSelected());
                break;
            case R.id.gdbh_tv:
                gdbhTv.setSelected(!gdbhTv.isSelected());
                break;
            case R.id.kswfxc_tv:
                kswfxcTv.setSelected(!kswfxcTv.isSelected());
                break;
            case R.id.dzzhyhxc_tv:
                dzzhyhxcTv.setSelected(!dzzhyhxcTv.isSelected());
                break;
            case R.id.clbzxc_tv:
                clbzxcTv.setSelected(!clbzxcTv.isSelected());
                break;
            case R.id.tdwfxc_tv:
                tdwfxcTv.setSelected(!tdwfxcTv.isSelected());
                break;
            case R.id.wtj_tv:
                wtjTv.setSelected(!wtjTv.isSelected());
                break;
            case R.id.ytj_tv:
                ytjTv.setSelected(!ytjTv.isSelected());
                break;
            case R.id.nfsp_tv:
                nfspTv.setSelected(!nfspTv.isSelected());
                break;
            case R.id.snap_my_rl:
                // Each tab marks itself selected, sets CURRENT_TYPE and restores its own saved
                // filter list before reloading.
                for (View secondTitle : secondTitles) {
                    secondTitle.setSelected(secondTitle.equals(snapMyRl));
                }
                CURRENT_TYPE = 1008;
                filterBean.setFilters(myFilterStr);
                initDatas();
                break;
            case R.id.snap_task_share_rl:
                for (View secondTitle : secondTitles) {
                    secondTitle.setSelected(secondTitle.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = 1006;
                filterBean.setFilters(shareFilterStr);
                initDatas();
                break;
            case R.id.snap_task_all_rl:
                for (View secondTitle : secondTitles) {
                    secondTitle.setSelected(secondTitle.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = 1009;
                filterBean.setFilters(allFilterStr);
                initDatas();
                break;
            case R.id.task_rl:
                for (View secondTitle : secondTitles) {
                    secondTitle.setSelected(secondTitle.equals(taskRl));
                }
                CURRENT_TYPE = 1007;
                filterBean.setFilters(taskFilterStr);
                initDatas();
                break;
            case R.id.snap_name:
                // Same toggle as the time sort: tapping name again flips the order, and switching
                // from time or no sort starts ascending.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == SortField.f_name) {
                        if (filterBean.getSort() == SortInfo.ASC) {
                            filterBean.setSort(SortInfo.DESC);
                            sortImgName.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(SortInfo.ASC);
                            sortImgName.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == SortField.f_lastmodifytime) {
                        sortImgName.setImageResource(R.mipmap.rise);
                        filterBean.setSort(SortInfo.ASC);
                    }
                } else {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(SortInfo.ASC);
                }
                filterBean.setSortField(SortField.f_name);
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.up_could_snap:
                //上传
                Intent intent = new Intent(mContext, UploadActivity.class);
                intent.putExtra("request_code", 13);
                ((MainActivity)mContext).startActivityForResult(intent, 13);
                break;
            case R.id.new_add_snap:
                // A missing location permission shows the settings dialog and stops here.
                if (isSetLocatePermission()) return;
                MyLocationOverlay myLocationOverlay = mApp.getMyLocationOverlay();
                if (myLocationOverlay != null) {
                    GeoPoint myLocation = mApp.getMyLocationOverlay().getMyLocation();
                    if (myLocation != null) {
                        final Gallery galleryNew = new Gallery();
                        galleryNew.setId(UUID.randomUUID().toString());
                        // GeoPoint stores micro-degrees. Example: 116500000 becomes 116.5.
                        galleryNew.setLon(myLocation.getLongitudeE6() / 1000000.0);
                        galleryNew.setLat(myLocation.getLatitudeE6() / 1000000.0);
                        //生成存储目录
                        String snapDirStr = galleryNew.getId();
                        creatSnapDir(snapDirStr);
                        long currentTimeMillis = System.currentTimeMillis();

                        galleryNew.setCreatTime(String.valueOf(currentTimeMillis));
                        galleryNew.setLastModifyTime(String.valueOf(currentTimeMillis));

                        if (mProgress == null)
                            mProgress = new ProgressDialog(mContext);
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setMessage("请稍后...");
                        mProgress.show();
                        // The default name is looked up inside Observable. The dialog and views
                        // are only touched in the callbacks composed through transformerToMain.
                        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                StringBuffer sb = new StringBuffer();
                                if (GalleryDbManager.getInstance(mContext).getGalleryName(mApp, galleryNew.getLon(), galleryNew.getLat(), sb, error)) {
                                    emitter.onNext(sb.toString());
                                    emitter.onComplete();
                                } else {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(new Throwable("获取默认名称失败！" + error.toString()));
                                    }
                                }
                            }
                        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                galleryNew.setName(s);
                                // The number name follows the stored gallery count plus one,
                                // padded with a leading 0 below 10. Example: count 3 gives 04号 and
                                // count 9 gives 10号. A failed count leaves the number name unset
                                // but still opens the detail screen.
                                int size = GalleryDbManager.getInstance(mContext).getGallerySize(error);
                                if (size == -1) {
                                    ToastUtil.showMsgInCenterLong(mContext, "getGallerySize获取随手拍数目出错：" + error);
                                } else {
                                    String galleryName;
                                    if (size < 9) {
                                        galleryName = "0" + (++size) + "号";
                                    } else {
                                        galleryName = (++size) + "号";
                                    }
                                    galleryNew.setGalleryName(galleryName);
                                }
                                hiddenLayout();
                                // The new gallery is not yet in the database; it is handed to the
                                // detail screen to finish.
                                mUiMgr.getSnapDetailMgr().showLayout(galleryNew, false, true, false, false, null, null, null);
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
                        compositeDisposable.add(disposable);
                    } else {
                        Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.title_iv_platform:
                Intent platformIntent = new Intent(mContext, PlatformActivity.class);
                mContext.startActivity(platformIntent);
                break;
            case R.id.reset:
                // For the all and mine tabs, reset clears the chips and the favourites switch. The
                // task and share tabs return early, so favourites stays as it was. Nothing is
                // applied until ok.
                if (CURRENT_TYPE == 1009) {
                    for (View statusView : views) {
                        statusView.setSelected(false);
                    }
                } else if (CURRENT_TYPE == 1008) {
                    for (View statusView : views) {
                        statusView.setSelected(false);
                    }
                } else if (CURRENT_TYPE == 1007) {
                    for (View taskFilterView : taskFilterViews) {
                        taskFilterView.setSelected(false);
                    }
                    for (TaskNameBean taskName : taskNames) {
                        taskName.setSelect(false);
                    }
                    if (taskLocAdapter != null) {
                        taskLocAdapter.notifyDataSetChanged();
                    }
                    return;
                } else if (CURRENT_TYPE == 1006) {
                    for (View taskFilterView : shareFilterViews) {
                        taskFilterView.setSelected(false);
                    }
                    return;
                } else {
                    return;
                }
                snapFavorite.setSelected(false);
                isCollect = false;
                break;
            case R.id.ok:
                // Rebuilds the current tab's filter list from its selected chips; the task tab
                // also adds the selected task names. The panel then closes and the list reloads.
                if (CURRENT_TYPE == 1009) {
                    allFilterStr.clear();
                    for (View adapter : views) {
                        if (adapter.isSelected()) {
                            allFilterStr.add(((TextView)adapter).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(allFilterStr);
                } else if (CURRENT_TYPE == 1008) {
                    myFilterStr.clear();
                    for (View adapter : views) {
                        if (adapter.isSelected()) {
                            myFilterStr.add(((TextView)adapter).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == 1007) {
                    taskFilterStr.clear();
                    for (View taskFilterView : taskFilterViews) {
                        if (taskFilterView.isSelected()) {
                            taskFilterStr.add(((TextView)taskFilterView).getText().toString().trim());
                        }
                    }
                    for (TaskNameBean taskName : taskNames) {
                        if (taskName.isSelect()) {
                            taskFilterStr.add(taskName.getTaskName());
                        }
                    }
                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == 1006) {
                    shareFilterStr.clear();
                    for (View taskFilterView : shareFilterViews) {
                        if (taskFilterView.isSelected()) {
                            shareFilterStr.add(((TextView)taskFilterView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                filterFrame.setVisibility(View.GONE);
                initDatas();
                // count was set by the initDatas call just above. Example: 12 rows show 共筛选出12条
                // for 3 s.
                if(filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    tv_filter.setText("有筛选");
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);

                } else {
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                }
                break;
            case R.id.filter_frame:
                // A tap on the dim area outside the panel closes it without applying changes.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            default:
                // Chips of the all, task and share filter areas have no case of their own and are
                // toggled here by identity.
                for (View statusView : allFilterViews) {
                    if (statusView.equals(v)) {
                        statusView.setSelected(!statusView.isSelected());
                    }
                }
                for (View taskFilterView : taskFilterViews) {
                    if (taskFilterView.equals(v)) {
                        taskFilterView.setSelected(!taskFilterView.isSelected());
                    }
                }
                for (View shareFilterView : shareFilterViews) {
                    if (shareFilterView.equals(v)) {
                        shareFilterView.setSelected(!shareFilterView.isSelected());
                    }
                }
                break;
        }
    }

    /**
     * 刷新相册数据
     */
    public void refrashDatas() {
        // Public reload hook; it runs the same first-page reload as initDatas.
        initDatas();
    }

    public void refreshOfflineTips() {
        // The offline banner shows unless there is both a network connection and an online login.
        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
            offline_tips.setVisibility(View.GONE);
        } else {
            offline_tips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();

        // Each fresh show rebuilds the filter and clears every filter list before addLayout and
        // initDatas run, so no selection carries over from an earlier visit. The chip list, views,
        // is cleared and refilled by initUI whenever addLayout rebuilds the layout.
        filterBean = new FilterBean();

        isCollect = false;
        allFilterStr.clear();
        myFilterStr.clear();
        taskFilterStr.clear();
        shareFilterStr.clear();
        addLayout();
        initDatas();
        String roleId = mApp.getRoleId();
        if (!"10007".equals(roleId)) {
            // The first-sync hint shows until one of its buttons saves fristSyn as false, and only
            // for roles other than 10007.
            boolean fristSyn = (Boolean) SharedPrefrencesUtil.getData(mContext, "FRISTACTION", "fristSyn", Boolean.TRUE);
            if (fristSyn) {
                // 拦截触摸事件，避免提示层下方的界面被点击
                synWarringRl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                synWarringRl.setVisibility(View.VISIBLE);
                uploadInfoContent.setText(Html.fromHtml(syn_warring));
            }
        }
        // The disposable container is recreated when destroyLayout has disposed it, so later
        // subscriptions can be added.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        // The list and task names reload only if a task change arrived while the screen was
        // hidden; otherwise the retained state is shown as it was.
        if (mIsTaskChange) {//任务切换后刷新相册数据
            initDatas();
            refreshTaskNames();
            mIsTaskChange = false;
        }
    }
}
