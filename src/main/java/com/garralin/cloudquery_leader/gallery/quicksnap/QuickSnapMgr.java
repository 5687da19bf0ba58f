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
import com.wenld.multitypeadapter.a_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r5.b_2;

public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    public static final int TYPE_ALL = 1009;
    public static final int TYPE_MY = 1008;
    public static final int TYPE_SHARE = 1006;
    public static final int TYPE_TASK = 1007;
    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    a_2 adapter;
    private File archiveFile;
    private Gallery archiveGallery;
    private String archiveTemplateId;
    private LinearLayout bottomLayout;
    private View bottom_map;
    private View bottom_news;
    private ImageView bottom_news_img;
    private TextView bottom_news_text;
    private TextView clbzxcTv;
    private TextView cloudServicesTitle;
    private LinearLayout collectStatuLl;
    private ImageView collectZtImg;
    private ImageView collect_img;
    private TextView comformTv;
    private int count;
    private LinearLayout delLayout;
    private TextView dzzhyhxcTv;
    private GwEditText et_searchkey;
    private LinearLayout filterAllLl;
    private FrameLayout filterFrame;
    private ImageView filterImg;
    private LinearLayout filterParentLl;
    private LinearLayout filterShareLl;
    private LinearLayout filterTaskLl;
    private TextView gdbhTv;
    private TextView iqueryTitle;
    private TextView jcjdTv;
    private LinearLayout kplx;
    private ImageView kplx_img;
    private TextView kswfxcTv;
    private ImageView levelKtImgAll;
    private ImageView levelKtImgShare;
    private ImageView levelKtImgTask;
    private ImageView levelZkImg;
    private d5.a_2 loadMoreAdapter;
    private RecyclerView loc_recylcer_task;
    private ProgressDialog mProgress;
    private View mainLayout;
    private View map_bottom_cloud;
    private ImageView map_bottom_cloud_img;
    private TextView map_bottom_cloud_name;
    private View map_bottom_task;
    private View map_bottom_workcircle;
    private TextView map_tv_bottom_task;
    private TextView newAddName;
    private LinearLayout newAddSnap;
    private LinearLayout newUpLayout;
    private TextView nfspTv;
    private View offline_tips;
    private TextView ok;
    private TextView phjgTv;
    private a_2 popAdapter;
    private View popView;
    PopupWindow popupShareWindow;
    private PopupWindow popupWindow;
    private TextView qtTv;
    private ViewGroup quickSnapLayout;
    private TextView reset;
    private TextView sddyTv;
    private boolean showDel;
    private a_2 snapAdapter;
    private ImageView snapCheck;
    private LinearLayout snapFavorite;
    private LinearLayout snapFilter;
    private LinearLayout snapKplxP;
    private LinearLayout snapName;
    private RecyclerView snapRecycler;
    private RelativeLayout snapTaskAllRl;
    private LinearLayout snapTime;
    private TextView snapTimeTv;
    private LinearLayout snapTjztPAll;
    private LinearLayout snapTjztPShare;
    private LinearLayout snapTjztPTask;
    private LinearLayout snapTypeLl;
    private ImageView sortImgName;
    private ImageView sortImgTime;
    private TextView ssp_my;
    private TextView ssp_share;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TaskLocAdapter taskLocAdapter;
    private TextView tdwfxcTv;
    private View timeSortView;
    private LinearLayout titleBack;
    private ImageView titleRightIv;
    private TextView titleRightTv;
    private TextView titleTv;
    private TextView titleTvBack;
    private LinearLayout tjzt;
    private ImageView tjzt_img;
    private TextView tv_filter;
    private TextView tv_filter_num;
    private TextView tv_search;
    private TextView upCouldName;
    private LinearLayout upCouldSnap;
    private LinearLayout updateStatuLl;
    private LinearLayout updateStatuLlAll;
    private TextView uploadInfoContent;
    private View viewTab;
    private TextView wtjTv;
    private TextView ytjTv;
    private TextView zzxmgzTv;
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Failing database and network calls write their reason here, and the toasts append its text.
     */
    StringBuffer error = new StringBuffer();
    private List<TaskNameBean> taskNames = new ArrayList<>();
    private FilterBean filterBean = new FilterBean();
    private List<View> views = new ArrayList<>();
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();
    private Boolean isCollect = Boolean.FALSE;
    private boolean organCollect = false;
    private String syn_warring = " <font color=\"#333333\">点击【同步云盘】即可自动将本地随手拍和云端(</font><font color=\"#4287FF\">个人云盘</font><font color=\"#333333\">)同步，您可随时登录web端查看。</font>";
    private int mPreMainHeight = 0;
    private boolean continueSyn = true;
    private List<Media> mediaList = new ArrayList<>();
    private boolean mIsTaskChange = false;
    public boolean isInitFileData = false;
    List<Gallery> uploadgalleries = new ArrayList<>();
    public Handler handler;

    private RelativeLayout snapMyRl;

    private TextView ytjTvAll;
    private TextView wtjTvAll;

    private RelativeLayout taskRl;
    private LinearLayout updateStatuLlTask;
    private TextView ytjTvTask;
    private TextView wtjTvTask;

    private RelativeLayout snapTaskShareRl;
    private LinearLayout updateStatuLlShare;
    private TextView ytjTvShare;
    private TextView wtjTvShare;

    private TaskChangeBroadcastReceiver mTaskChangeBroadcastReceiver;

    private UploadDialog uploadDialog;

    private r5.a_2 compositeDisposable;

    private b_2 synDisposable;

    private RelativeLayout synWarringRl;
    private TextView synStartTv;

    private int CURRENT_TYPE = TYPE_ALL;

    /**
     * The four weights add up to 1.0, so out of 100 the sync stages get 10, 10, 40 and 40.
     */
    private static final int SYN_PROCESS_MAX = 100;
    private static final float PERCENT_SYN_GET_NET = 0.1f;
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;

    private boolean canShareDirect = true;

    /**
     * While true, the handler reads 11 as "start the archive download", 12 as a share failure, and
     * ignores 13. While false, those codes mean upload success, upload failure and upload
     * progress.
     */
    private boolean isArchiveSharing = false;

    /**
     * These share one switch with codes 11, 12 and 13, so they must stay distinct from them.
     */
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;
    private static final int GALLERY_ARCHIVE_FAIL = 2;

    public QuickSnapMgr(Context context, ViewGroup group, UIManager manager) {
        super(context, group, manager);

        // sortBeans is declared further down, but field initializers run before the constructor
        // body, so it is already non-null here. The newest-first option starts selected.
        sortBeans.add(new SortFilterBean("时间从远到近", false));
        sortBeans.add(new SortFilterBean("时间从近到远", true));

        // The no-argument Handler binds to the looper of the thread running this constructor.
        // handleMessage shows toasts and dialogs, so the constructor must run on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 11: upload succeeded or archive download can start, 12: upload or share failed,
                // 13: upload progress
                switch (msg.what) {
                    case 11:
                        // The download is done on a worker thread. Its result comes back as
                        // GALLERY_ARCHIVE_SUCCESS or GALLERY_ARCHIVE_FAIL, so the progress dialog
                        // is only touched on the handler thread.
                        if (isArchiveSharing) {
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        JSONObject shareJson = archiveGallery.getShareJson();
                                        shareJson.put("username", mApp.getUserName());
                                        JSONArray array = new JSONArray();
                                        for (Media media : mediaList) {
                                            // Only media of type 1 go into the archive list.
                                            if (media.getType() != 1) {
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
                                                        mApp.getApplyOss().endpoint,
                                                        media.getServerpath()));
                                            }
                                            array.put(media.getShareJson());
                                        }
                                        shareJson.put("list", array);
                                        Log.i("haha", "run: " + shareJson.toString());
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
                            // The early return keeps the upload bookkeeping below from running for
                            // a share, and leaves continueSyn untouched.
                            return;
                        }
                        // Each uploaded gallery is marked applied, its draw-shape flag is cleared,
                        // and an upload record is written. If either of the first two updates
                        // fails, the method returns at once, skipping the remaining galleries and
                        // the continueSyn reset.
                        for (int i = 0; i < uploadgalleries.size(); i++) {
                            Gallery gallery = uploadgalleries.get(i);
                            Toast.makeText(mContext, gallery.getName() + "上传成功" + error.toString(),
                                    Toast.LENGTH_SHORT).show();
                            if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), true, error)) {
                                Toast.makeText(mContext, "上传失败" + error.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (!GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(gallery.getId(), false, error)) {
                                Toast.makeText(mContext, "上传失败" + error.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            UploadRecordBean bean = new UploadRecordBean(gallery.getId(), 1,
                                    "" + System.currentTimeMillis(), gallery.getId());
                            // A failed record insert only shows a toast. The loop goes on to the
                            // next gallery.
                            if (!GalleryDbManager.getInstance(mContext).addUploadGalleryRecord(bean, error)) {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                        // This is reached only after every gallery in uploadgalleries has been
                        // handled.
                        continueSyn = true;
                        break;
                    case 12:
                        // For a share, a failure closes the progress dialog and clears the sharing
                        // flag so another share can start.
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
                        continueSyn = true;
                        break;
                    case 13:
                        // Progress is drawn only for uploads. In that case uploadDialog must
                        // already exist when code 13 arrives.
                        if (!isArchiveSharing) {
                            int arg1 = msg.arg1;
                            int arg2 = msg.arg2;
                            Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + arg1 + ", " + arg2);
                            // arg1 is the progress within the current image, out of arg2. With
                            // currentNum 2, totalSize 5, arg1 30 and arg2 100, the dialog shows
                            // 230 of 500.
                            uploadDialog.updateProgress(currentNum * arg2 + arg1, totalSize * arg2);
                        }
                        break;
                    case GALLERY_ARCHIVE_FAIL:
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        // Clearing the flag here returns codes 11, 12 and 13 to their upload
                        // meaning.
                        isArchiveSharing = false;
                        ToastUtil.showMsgInCenterLong(mContext, "下载失败！" + error.toString());
                        break;
                    case GALLERY_ARCHIVE_SUCCESS:
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        isArchiveSharing = false;
                        // File.length() is also 0 when the file does not exist, so a missing
                        // download is reported here as empty too.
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

    private int handledLocalRecordNum = 0;
    private int totalLocalRecordNum = 0;

    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    boolean hasCloud = false;
    boolean hasShape = false;

    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    /**
     * currentNum counts images already uploaded. Together with totalSize it scales the per-image
     * progress in message 13.
     */
    private int currentNum;// 当前图片位置
    private int totalSize;// 图片总数

    /**
     * If the view is hidden, mIsTaskChange stays true so the pending task change is not lost. If
     * it is visible, the data is reloaded now and the flag is cleared.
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

    private List<View> secondTitles = new ArrayList<>();

}
