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
import com.wenld.multitypeadapter.a_2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    private static final int GALLERY_ARCHIVE_FAIL = 2;
    private static final int GALLERY_ARCHIVE_SUCCESS = 1;

    private TextView titleTv;
    private TextView titleTvBack;
    private ImageView titleRightIv;
    private TextView titleRightTv;
    private LinearLayout titleBack;

    //我的作品
    private RelativeLayout snapMyRl;
    private TextView gm_tv;
    private TextView blz_tv;
    private TextView cscs_tv;
    private TextView jf_tv;
    private TextView pw_tv;
    private FrameLayout filterFrame;
    private LinearLayout filterParentLl;
    private ImageView filterImg;
    private LinearLayout filterAllLl;
    private LinearLayout filterTaskLl;
    private LinearLayout filterShareLl;
    private Boolean isCollect = false;
    private boolean organCollect = false;
    private ImageView collectZtImg;
    private LinearLayout collectStatuLl;
    private LinearLayout updateStatuLl;
    private LinearLayout updateStatuLlAll;
    private LinearLayout updateStatuLlTask;
    private LinearLayout updateStatuLlShare;
    private TextView wtjTv;
    private TextView ytjTv;
    private TextView wtjTvAll;
    private TextView ytjTvAll;
    private TextView wtjTvTask;
    private TextView ytjTvTask;
    private TextView wtjTvShare;
    private TextView ytjTvShare;
    private ImageView levelZkImg;
    private ImageView levelKtImgAll;
    private ImageView levelKtImgTask;
    private ImageView levelKtImgShare;

    private PopupWindow popupWindow;
    private RecyclerView typeFilterRecycler;
    private TypeFilterAdapter typeFilterAdapter;
    private View popView;
    private a_2 popAdapter;
    private ImageView collect_img;
    private ImageView tjzt_img;
    private ImageView kplx_img;

    private LinearLayout delLayout;
    private boolean showDel;
    private ViewGroup quickSnapLayout;
    private LinearLayout newAddSnap;
    private LinearLayout upCouldSnap;
    private ImageView snapCheck;
    private TextView newAddName;
    private TextView upCouldName;
    public final static int TYPE_SHARE = 1006;
    public final static int TYPE_TASK = 1007;
    public final static int TYPE_MY = 1008;
    public final static int TYPE_ALL = 1009;
    /**
     * The list starts in the all-items mode. It holds one of the TYPE_ constants, 1006 to 1009.
     */
    private int CURRENT_TYPE = TYPE_ALL;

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
     * SimpleDateFormat keeps mutable state, so this shared static instance should be used from one
     * thread at a time. It uses the default locale.
     */
    public final static SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm");

    private LinearLayout snapTime;
    private TextView snapTimeTv;
    private LinearLayout snapKplxP;
    private LinearLayout snapFavorite;
    private LinearLayout snapFilter;
    private LinearLayout snapName;
    private LinearLayout snapTjztPAll;
    private LinearLayout snapTjztPTask;
    private LinearLayout snapTjztPShare;
    private LinearLayout snapTypeLl;
    private RelativeLayout snapTaskAllRl;
    private RelativeLayout snapTaskShareRl;
    private RelativeLayout taskRl;

    private static class SortFilterBean{
        public String name;
        public boolean isSelected;

        public SortFilterBean(String name, boolean select) {
            this.name = name;
            isSelected = select;
        }
    }
    private List<SortFilterBean> sortBeans = new ArrayList<>();

    private TextView zgjf_tv;
    private TextView zszl_tv;
    private TextView wtyz_tv;
    private TextView ybh_tv;
    private TextView ybj_tv;
    private TextView tdwfxcTv;
    private TextView kswfxcTv;
    private TextView dzzhyhxcTv;
    private TextView phjgTv;
    private TextView jcjdTv;
    private TextView zzxmgzTv;
    private TextView qtTv;
    private TextView gdbhTv;
    private TextView clbzxcTv;
    private TextView nfspTv;
    private TextView sddyTv;
    private TextView dt_tv;
    private TextView grzf_tv;
    private TextView ssp_my;
    private TextView ssp_share;


    private LinearLayout bottomLayout;
    private View viewBottom;


    private List<View> secondTitles = new ArrayList<>();
    private RecyclerView snapRecycler;
    private ProgressDialog mProgress;
    private UploadDialog uploadDialog;
    private LinearLayout kplx;

    private RecyclerView loc_recylcer_task;


    /**
     * These counters feed the upload progress in message 13. currentNum counts finished items out
     * of totalSize.
     */
    private int totalSize;//总个数
    private int count;//参与同步的个数
    private int currentNum;//当前同步的个数

    private int totalLocalRecordNum;//总条数
    private int handledLocalRecordNum;//已处理的条数

    /**
     * One buffer collects failure text from the archive download and from the gallery database
     * calls. The handler shows whatever it holds when the message is handled.
     */
    StringBuffer error = new StringBuffer();


    private View offline_tips;


    private List<Gallery> galleries = new ArrayList<>();

    private TaskLocAdapter taskLocAdapter;

    a_2 adapter;

    private List<TaskNameBean> taskNames = new ArrayList<>();
    private PatrolTaskNetBean patrolTaskNetBean;
    private a_2 snapAdapter;

    /**
     * This is the number of entries requested per page when loading more.
     */
    private static final int PAGE_SIZE = 20;

    private long startTime;

    private long endTime;

    private View signViewRefresh;
    private TextView tvPatrolSign;
    private TextView tvPatrolPhoto;
    private View viewPatrolSign;

    private d5.a_2 signLoadMoreWrapper;
    private a_2<SignInDateBean> signInAdapter;
    private RecyclerView signRecycler;


    private d5.a_2 loadMoreAdapter;

    private r5.a_2 compositeDisposable;
    private r5.b_2 synDisposable;

    private TaskChangeBroadcastReceiver mTaskChangeBroadcastReceiver;

    class TaskChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set on every broadcast. It is cleared only after the data has been
            // reloaded while visible, so a change that arrives while the view is hidden stays
            // recorded.
            mIsTaskChange = true;
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

    private List<View> views = new ArrayList<>();
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();

    private FilterBean filterBean = new FilterBean();

    /**
     * The four shares add up to 1.0 of SYN_PROCESS_MAX. They give 10, 40, 40 and 10 points for
     * fetching from the network, handling network data, handling local records and uploading local
     * records.
     */
    private static final int SYN_PROCESS_MAX = 100;
    private static final float PERCENT_SYN_GET_NET = 0.1f;
    private static final float PERCENT_SYN_HANDLE_NET = 0.4f;
    private static final float PERCENT_SYN_HANDLE_LOCAL = 0.4f;
    private static final float PERCENT_SYN_UPLOAD_LOCAL = 0.1f;

    private SwipeRefreshLayout swipeRefreshLayout;

    private Gallery archiveGallery;
    private boolean continueSyn = true;

    private boolean canShareDirect = true;

    private List<Media> mediaList = new ArrayList<>();
    private File archiveFile;
    private String archiveTemplateId;
    /**
     * This flag chooses how messages 11 and 12 are read. When it is true they belong to the
     * archive share, and when it is false they belong to the gallery upload.
     */
    private boolean isArchiveSharing = false;

    private List<SignInDateBean> signInDateBeans = new ArrayList<>();

    private List<SelectEnumDomain> selectEnumDomainList = new ArrayList<>();

    /**
     * This hides the filter count label. It touches a view, so it must run on the main thread.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    public PatrolQuickSnapMgr(Context context, ViewGroup parent, UIManager uiManager) {
        super(context, parent, uiManager);
        // Two sort choices exist, and the second one starts selected.
        sortBeans.add(new SortFilterBean("\u65f6\u95f4\u4ece\u8fdc\u5230\u8fd1", false));
        sortBeans.add(new SortFilterBean("\u65f6\u95f4\u4ece\u8fd1\u5230\u8fdc", true));
    }

    private boolean mIsTaskChange = false;

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates it.
     * This manager must therefore be constructed on the main thread, because every case below
     * touches dialogs, toasts or views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    // File.length() also returns 0 when the file does not exist, so a missing
                    // download and an empty one give the same toast.
                    if (archiveFile.length() == 0) {
                        ToastUtil.showMsgInCenterLong(mContext, "\u4e0b\u8f7d\u6587\u4ef6\u4e3a\u7a7a");
                    } else {
                        FileShareDialog fileShareDialog = new FileShareDialog(mContext, archiveFile.getPath());
                        fileShareDialog.show();
                    }
                    return;
                case 2:
                    if (mProgress != null && mProgress.isShowing()) {
                        mProgress.dismiss();
                    }
                    isArchiveSharing = false;
                    ToastUtil.showMsgInCenterLong(mContext, "\u4e0b\u8f7d\u5931\u8d25\uff01" + error.toString());
                    return;
                case 11:
                    if (isArchiveSharing) {
                        // The archive request runs off the main thread. Its outcome comes back to
                        // this handler as message 1 or 2, which matches GALLERY_ARCHIVE_SUCCESS
                        // and GALLERY_ARCHIVE_FAIL.
                        ThreadUtil.runOnSubThreadC(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The list is rebuilt from mediaList on each share, and only
                                    // media of type 1 go into it.
                                    JSONObject shareJson = archiveGallery.getShareJson();
                                    shareJson.put("username", mApp.getUserName());
                                    JSONArray array = new JSONArray();
                                    for (Media media : mediaList) {
                                        if (media.getType() == 1) {
                                            if (!TextUtils.isEmpty(media.getServerpath())) {
                                                if (!media.getServerpath().startsWith("http") && mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint)) {
                                                    media.setServerpath(String.format(Locale.getDefault(), "http://%s.%s/%s", mApp.getApplyOss().bucket, mApp.getApplyOss().endpoint, media.getServerpath()));
                                                }
                                            }
                                            array.put(media.getShareJson());
                                        }
                                    }
                                    shareJson.put("list", array);
                                    Log.i("haha", "run: " + shareJson.toString());

                                    // The shared error buffer receives any failure text here.
                                    // Message 2 then appends that text to its toast.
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
                        // Returning here skips continueSyn = true. That flag is set only after the
                        // upload branches of 11 and 12 finish.
                        return;
                    } else {
                        // For each uploaded gallery, the apply flag is set first and the
                        // draw-shape flag cleared second. If either update fails, the loop stops
                        // and continueSyn stays unchanged. A failed upload record only shows a
                        // toast and the loop goes on.
                        for (int i = 0; i < uploadgalleries.size(); i++) {
                            Toast.makeText(mContext, uploadgalleries.get(i).getName() + "\u4e0a\u4f20\u6210\u529f" + error.toString() ,Toast.LENGTH_SHORT).show();
                            if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(uploadgalleries.get(i).getId(), true, error)) {
                                Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + error.toString(),Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if (!GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(uploadgalleries.get(i).getId(), false, error)) {
                                Toast.makeText(mContext, "\u4e0a\u4f20\u5931\u8d25" + error.toString(),Toast.LENGTH_SHORT).show();
                                return;
                            }
                            UploadRecordBean recordBean = new UploadRecordBean(uploadgalleries.get(i).getId(), 1, System.currentTimeMillis() + "", uploadgalleries.get(i).getId());
                            if (!GalleryDbManager.getInstance(mContext).addUploadGalleryRecord(recordBean, error)) {
                                Toast.makeText(mContext, error.toString(),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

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

                case 13:
                    // Progress is shown only for uploads, not for archive sharing. arg1 is the
                    // progress of the current item and arg2 is that item's total.
                    if (!isArchiveSharing) {
                        int progress1 = msg.arg1;
                        int total1 = msg.arg2;
                        Log.i("test", "upload handleMessage: " + currentNum + ", " + totalSize + ", " + progress1 + ", " + total1);
                        // Finished items count as whole units of total1. For example, currentNum
                        // 2, totalSize 5, progress1 40 and total1 100 give 240 of 500, which is
                        // 48%.
                        uploadDialog.updateProgress(currentNum * total1 + progress1, totalSize * total1);
                    }
                    return;

                default:
                    return;
            }

            // Only the non-sharing paths of messages 11 and 12 reach this line. Every other case
            // returns first.
            continueSyn = true;
        }
    };
    List<ArchiveTemplateBean> beanList = new ArrayList<>();
    boolean hasCloud = false;
    boolean hasShape = false;
    /**
     * These are the galleries whose success or failure messages 11 and 12 report one by one.
     */
    List<Gallery> uploadgalleries = new ArrayList<>();

}
