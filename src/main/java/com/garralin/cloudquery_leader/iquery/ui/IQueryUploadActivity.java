/*
 * Lists locally stored inspection records that can be submitted, loads them from IQueryDbManager
 * 20 at a time into a RecyclerView, and lets the user tick records and pick a task in a dialog.
 * Submitting runs in two phases inside one Rx pipeline. First the media files of the ticked
 * records are uploaded, each followed by an optional block-chain call and a media update; then
 * each record's details are pushed to the chosen task. An UploadDialog shows 0–50 for the media
 * phase and 50–100 for the record phase. Counters, an error buffer and a success flag held in
 * fields are reset for each run and shared by both sets of callbacks, which decide when the run
 * ends and which toast it shows.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.net.interf.CommonInterface;
import com.garralin.cloudquery_leader.app.net.interf.MediaInterface;
import com.garralin.cloudquery_leader.app.net.interf.XcInterface;
import com.garralin.cloudquery_leader.configtask.adapter.base.LoadMoreWrapper2;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.IQueryUploadManager;
import com.garralin.cloudquery_leader.iquery.UploadCallback;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

import app.recycler.CommonAdapter;

/**
 * 提交
 */
public class IQueryUploadActivity extends BaseActivity {


    private SurveyApp mApp;
    private static final String TAG = "IQueryUploadActivity";
    /**
     * Inner adapter for the record rows; it is wrapped by loadMoreAdapter, which is the one
     * actually set on the RecyclerView.
     */
    private CommonAdapter iqueryAdapter;
    /**
     * Backing list for every loaded page; paging, selection counting and upload selection all read
     * the isSel flags of the beans in this list.
     */
    private final List<IQueryBean> iQueryList = new ArrayList<IQueryBean>();

    private LinearLayout upload_none;
    private LoadMoreWrapper2 loadMoreAdapter;

    /**
     * Page size for database paging; a page returning exactly this many rows keeps load-more
     * enabled.
     */
    public final static int PAGE_SIZE = 20;
    private RecyclerView recyclerView;
    private View chooseBizView;//任务选择部分布局
    private TextView bizTv;
    private TextView uploadNumTv;
    private TextView uploadTv;
    /**
     * Formats the tbmj value with at most one decimal, e.g. 12.34 becomes "12.3" and 12.0 becomes
     * "12".
     */
    private static final DecimalFormat DF_MJ = new DecimalFormat("0.#");
    private CompositeDisposable compositeDisposable;
    private final boolean isUpload = false;
    private final boolean mIsSelAll = true;//是否全选
    private final List<LownerConfigInfo> bizList = new ArrayList<LownerConfigInfo>();
    /**
     * Stays null until the task dialog reports a choice; the upload button refuses to proceed
     * while it is null.
     */
    private LownerConfigInfo selBiz = null;
    private UploadDialog uploadDialog;
    //提交采集数据
    private final StringBuffer uploadStrErr = new StringBuffer();
    /**
     * Counts records that have reported back through uploadIQueryCallback, success or failure; the
     * run finishes when it equals totalNeedUploadCount.
     */
    private int uploadedIQueryCount = 0;
    private int totalNeedUploadCount = 0;
    /**
     * Cleared by any failed media or record in the current run; it decides whether the final toast
     * is the full or the partial message.
     */
    private boolean isAllUploadSuccess = true;
    /**
     * Error sink passed to getNeedUploadMedias; it is never read or cleared in this class.
     */
    private final StringBuffer strErr = new StringBuffer();
    /**
     * Copy of the chosen task id taken when an upload starts; callbacks read this copy, so picking
     * another task mid-run doesn't change where the remaining records go.
     */
    private String uploadBizId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup order matters: views must exist before the recycler and click handlers use them,
        // and loadMoreAdapter must exist before initData reaches notifyAdapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iquery_upload);
        setTitle("提交巡查案件");
        mApp = (SurveyApp) this.getApplication();
        compositeDisposable = new CompositeDisposable();
        initView();
        initRecycler();
        initClick();
        initData();
        initBizData();
    }

    @Override
    protected void onDestroy() {
        // Disposing stops any pending task-list or upload subscription from delivering results to
        // this activity after it is gone.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        selBiz = null;
        super.onDestroy();
    }

    private void initBizData() {
        // Fetches the task list for the picker; getXcTasks fills filterList and reports failure
        // through its boolean result plus strErr.
        Disposable subscription = Observable.create(new ObservableOnSubscribe<List<LownerConfigInfo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<LownerConfigInfo>> e) throws Exception {
                List<LownerConfigInfo> filterList = new ArrayList<LownerConfigInfo>();
                StringBuffer strErr = new StringBuffer();
                if (!XcInterface.getInstance(mContext).getXcTasks(filterList, strErr)) {
                    // A failed fetch becomes an onError carrying the collected message, so the
                    // error consumer below only logs it and bizList stays as it was, empty on
                    // first load.
                    e.onError(new Throwable(strErr.toString()));
                    return;
                }

                e.onNext(filterList);
                e.onComplete();

            }
        }).compose(RxJavaUtil.<List<LownerConfigInfo>>transformerToMain()).subscribe(new Consumer<List<LownerConfigInfo>>() {
            @Override
            public void accept(List<LownerConfigInfo> configInfos) throws Exception {
                LogUtils.i("IQueryUploadActivity", "filter biz size " + configInfos.size());
                // Replaces the list in place, because the picker dialog is built from this same
                // list object.
                bizList.clear();
                bizList.addAll(configInfos);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                LogUtils.e("IQueryUploadActivity", "get biz error: " + throwable.getMessage());
            }
        });

        compositeDisposable.add(subscription);
    }

    private void initClick() {
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        chooseBizView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBiz();
            }
        });

        uploadTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order — task chosen, at least one row ticked, online
                // login, network up — and the first failing one shows its toast and stops.
                if(selBiz == null) {
                    ToastUtil.showMsg(mContext, "请先选择任务");
                    return;
                }
                boolean hasSelect = false;
                if (CollectionUtil.isNotEmpty(iQueryList)) {
                    for (IQueryBean iQueryBean : iQueryList) {
                        if (iQueryBean.isSel) {
                            hasSelect = true;
                            break;
                        }
                    }
                }
                if (!hasSelect) {
                    ToastUtil.showMsg(mContext, "请先选择要提交的数据");
                    return;
                }
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                //判断网络状态
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                uploadData();
            }
        });

    }

    private void uploadData() {
        // Snapshot of the ticked rows; later ticks or unticks during the run don't change what is
        // uploaded.
        final List<IQueryBean> needUploadIQuerys = getNeedUploadIQuerys();
        if (CollectionUtil.isEmpty(needUploadIQuerys)) {
            ToastUtil.showMsg(mContext, "待提交的数据为空");
            return;
        }
        // Resets the per-run state shared with the callbacks; without this a second run would
        // start with the previous counters and errors.
        this.uploadedIQueryCount = 0;
        this.totalNeedUploadCount = needUploadIQuerys.size();
        this.isAllUploadSuccess = true;
        this.uploadStrErr.setLength(0);
        this.uploadBizId = selBiz.lowerId;

        uploadDialog = new UploadDialog(mContext);
        uploadDialog.isShowSize(false);
        uploadDialog.isShowUpload(true);
        uploadDialog.setCancelable(false);
        // The dialog is built first, but if the activity is finishing the method returns before
        // showing it or starting any upload.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        uploadDialog.show();
        // No cancel button and not cancelable, so the dialog can only be closed by the final
        // callback or the error consumer.
        uploadDialog.setCancelTvVisible(false);

        Disposable subscription = Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> e) throws Exception {
                // One buffer for this whole subscribe call, shared by every media success callback
                // of the run.
                StringBuffer strErr = new StringBuffer();
                //1.先上传多媒体
                final List<Media> needUpLoadMedias = getNeedUploadMediaList(needUploadIQuerys);
                if(CollectionUtil.isNotEmpty(needUpLoadMedias)) {
                    // A one-element array so the anonymous callback can increment a captured
                    // variable; Java only lets inner classes capture effectively final locals.
                    final int[] finishedMediaCount = {0};
                    IQueryUploadManager.getInstance().uploadMediaFiles(mContext, mApp, needUpLoadMedias, new UploadCallback<Media>() {
                        @Override
                        public void getOssFail(String msg) {
                            // Only this path signals the emitter; it ends the pipeline through the
                            // error consumer, which closes the dialog and shows the message. No
                            // record details are pushed in this case.
                            e.onError(new Throwable(msg));
                        }

                        @Override
                        public void uploadFail(String msg) {
                            // A failed media file still counts as finished, so the count can reach
                            // the total and the record phase still starts.
                            isAllUploadSuccess = false;
                            uploadStrErr.append(msg).append("\n");
                            finishedMediaCount[0]++;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Media progress uses integer math over 0–50, e.g. 3 of 4
                                    // files gives 3*50/4 = 37.
                                    uploadDialog.updateProgress(finishedMediaCount[0] * 50 / needUpLoadMedias.size(), 100);
                                }
                            });

                            if (finishedMediaCount[0] == needUpLoadMedias.size()) {
                                // The record phase starts from whichever media callback brings the
                                // finished count to the total; with no media the else branch below
                                // starts it directly.
                                uploadIQueryBasicToBiz(uploadBizId, needUploadIQuerys, uploadIQueryCallback);
                            }
                        }

                        @Override
                        public void uploadSuccess(Media media, StringBuffer strErr) {

                        }

                        @Override
                        public void uploadSuc(Media media, PubDef.GwMessage msg) {
                            // Counted before the chain call and the update, so the progress and
                            // the completion check below include this file whatever those calls
                            // return.
                            finishedMediaCount[0]++;
                            //尝试上传区块链
                            if (Constant_SharedPreference.mediaNeedToChain(mContext)) {
                                StringBuilder qkldm = new StringBuilder();
                                // qkldm is stored only when the chain call returns true and
                                // produced non-empty text; otherwise the media keeps its current
                                // value and the upload continues.
                                if (CommonInterface.getInstance(mContext).uploadBlockChain(media.getHash_sm3(), media.getZsdm(), media.getCheckCode(), qkldm, strErr) && !TextUtils.isEmpty(qkldm.toString())) {
                                    media.setQkldm(qkldm.toString());
                                }
                            }
                            AtomicInteger totalIndex = new AtomicInteger(0);
                            // Only a successful server update marks the media as applied and saves
                            // it locally; a failure adds the buffer text to the run's errors and
                            // leaves the media unmarked.
                            if (MediaInterface.getInstance(mContext).updateMedia(media, totalIndex, strErr)) {
                                media.setApplied(true);
                                IQueryDbManager.getInstance().addMedia(media);
                            } else {
                                isAllUploadSuccess = false;
                                uploadStrErr.append(strErr.toString()).append("\n");
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadDialog.updateProgress(finishedMediaCount[0] * 50 / needUpLoadMedias.size(), 100);
                                }
                            });

                            if (finishedMediaCount[0] == needUpLoadMedias.size()) {
                                uploadIQueryBasicToBiz(uploadBizId, needUploadIQuerys, uploadIQueryCallback);
                            }
                        }
                    });
                }else {
                    // No media files exist locally for the ticked records, so the details are
                    // pushed at once and progress jumps straight into the 50–100 range.
                    uploadIQueryBasicToBiz(uploadBizId, needUploadIQuerys, uploadIQueryCallback);
                }
            }
        }).compose(RxJavaUtil.<Void>transformerToMain()).subscribe(new Consumer<Void>() {
            @Override
            public void accept(Void object) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Reached only through getOssFail or an exception thrown inside subscribe.
                uploadDialog.dismiss();
                ToastUtil.showMsg(mContext, "提交失败：" + throwable.getMessage());
            }
        });
        compositeDisposable.add(subscription);
    }


    /**
     * Receives one call per record from uploadIQueryBasicToBiz; the two handlers both advance the
     * shared counter and post UI work through runOnUiThread, so the dialog and toasts are touched
     * on the main thread whichever thread reports back.
     */
    private final UploadCallback<IQueryBean> uploadIQueryCallback = new UploadCallback<IQueryBean>() {
        @Override
        public void getOssFail(String msg) {

        }

        @Override
        public void uploadFail(String msg) {
            // A failed record is counted as done as well, so the run still finishes when the last
            // record reports.
            isAllUploadSuccess = false;
            if (!TextUtils.isEmpty(msg)) {
                uploadStrErr.append(msg).append("\n");
            }
            uploadedIQueryCount++;
            //通知进度
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadDialog != null && uploadDialog.isShowing() && totalNeedUploadCount > 0) {
                        // Record progress maps onto 50–100, e.g. 1 of 4 gives (1*0.5/4 + 0.5)*100
                        // = 62.5, cast to 62; 4 of 4 gives 100.
                        uploadDialog.updateProgress((int) ((uploadedIQueryCount * 0.5 / (totalNeedUploadCount) + 0.5) * 100), 100);
                    }
                }
            });

            //最后一条数据回调
            if (uploadedIQueryCount == totalNeedUploadCount) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.dismiss();
                        ToastUtil.showMsg(mContext, "部分提交完成: " + uploadStrErr);
                    }
                });
            }
        }

        @Override
        public void uploadSuc(IQueryBean iQueryBean, PubDef.GwMessage msg) {
            // Tags the bean with the task it was sent to and saves it back to the database.
            iQueryBean.addBizId(uploadBizId);
            IQueryDbManager.getInstance().addIQuery(iQueryBean);
            uploadedIQueryCount++;
            //通知进度
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (uploadDialog != null && uploadDialog.isShowing() && totalNeedUploadCount > 0) {
                        uploadDialog.updateProgress((int) ((uploadedIQueryCount * 0.5 / (totalNeedUploadCount) + 0.5) * 100), 100);
                    }
                }
            });

            //最后一条数据回调
            if (uploadedIQueryCount == totalNeedUploadCount) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.dismiss();
                        // The full-success text appears only if no media or record failed in this
                        // run; otherwise the accumulated errors are shown.
                        ToastUtil.showMsg(mContext, isAllUploadSuccess ? "提交完成" : ("部分提交完成：" + uploadStrErr));
                    }
                });
            }
        }

        @Override
        public void uploadSuccess(IQueryBean iQueryBean, StringBuffer strErr) {

        }
    };


    public void setUploadNum(int num) {
        if (uploadNumTv != null) {
            uploadNumTv.setText("已选择：" + num);
        }
    }

    private void refreshChooseNum() {
        // Recounts the ticked rows across every loaded page rather than tracking a running total.
        int selectNum = 0;
        if (CollectionUtil.isNotEmpty(iQueryList)) {
            for (IQueryBean tmpCaseInfo : iQueryList) {
                if (tmpCaseInfo.isSel) {
                    selectNum++;
                }
            }
        }
        setUploadNum(selectNum);
    }

    private void showComfrimDlg(String msg, String title, LogoffDialog.OnDialogListener dialogListener) {
        LogoffDialog logoffDialog = new LogoffDialog(mContext, title, msg, 1);
        logoffDialog.setOnDialogListener(dialogListener);
        // The two action texts are set to "否" and "是".
        logoffDialog.setOperateStr("否", "是");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        logoffDialog.show();
        // The dialog is sized only after show() has been called.
        logoffDialog.setWH(0.85, 0.22);
    }

    private void initView() {
        upload_none = findViewById(R.id.upload_none);
        recyclerView = findViewById(R.id.upload_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        chooseBizView = findViewById(R.id.choose_biz);
        bizTv = findViewById(R.id.tv_biz);
        uploadNumTv = findViewById(R.id.upload_num_tv);
        uploadTv = findViewById(R.id.upload_tv);
    }

    /**
     * 选择任务
     */
    private void chooseBiz() {
        final BizSelectDialog bizSelectDialog = new BizSelectDialog(mContext, bizList);
        bizSelectDialog.setOnChoiceDialogListener(new BizSelectDialog.OnChoiceDialogListener() {
            @Override
            public void choice(LownerConfigInfo info) {
                selBiz = info;
                bizTv.setText(selBiz.configTaskName);

            }
        });
        // If the activity is finishing the dialog is built but not shown, so the task choice stays
        // unchanged.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        bizSelectDialog.show();
        // More than four tasks gives a fixed height as well as width; four or fewer sets only the
        // width.
        if (bizList.size() > 4) {
            bizSelectDialog.setWH(0.85, 0.27);
        } else {
            bizSelectDialog.setWidth(0.85);
        }
    }

    private void initRecycler() {
        iqueryAdapter = new CommonAdapter<IQueryBean>(mContext, IQueryBean.class, R.layout.iquery_item_upload) {
            @Override
            protected void convert(CommonViewHolder holder, final IQueryBean iQueryBean, int position) {
                // The location, time label and both cloud icons are always hidden in this list.
                holder.getView(R.id.key_loc_tv).setVisibility(View.GONE);
                holder.getView(R.id.item_upload_time_label).setVisibility(View.GONE);
                holder.getView(R.id.cloud_my_iv).setVisibility(View.GONE);
                holder.getView(R.id.cloud_organ_iv).setVisibility(View.GONE);
                final ImageView unselectIv = (ImageView) holder.getView(R.id.item_upload_gray_iv);
                final ImageView selectedIv = (ImageView) holder.getView(R.id.item_upload_blue_iv);
                TextView galleryName = (TextView) holder.getView(R.id.item_upload_gallery_name);
                TextView timeTv = (TextView) holder.getView(R.id.item_upload_time);
                TextView nameTv = (TextView) holder.getView(R.id.item_upload_name);
                // Both icons are set on every bind, because recycled holders keep the visibility
                // left by the previous row.
                if (iQueryBean.isSel) {
                    selectedIv.setVisibility(View.VISIBLE);
                    unselectIv.setVisibility(View.GONE);
                } else {
                    selectedIv.setVisibility(View.GONE);
                    unselectIv.setVisibility(View.VISIBLE);
                }
                galleryName.setText(iQueryBean.tbbh);
                nameTv.setText(iQueryBean.tbdl);
                // A tbmj of zero or less leaves the text as it is, so a recycled holder may still
                // show the previous row's text.
                if(iQueryBean.tbmj > 0) {
                    timeTv.setText(DF_MJ.format(iQueryBean.tbmj) + "亩");
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the bean and updates the two icons directly instead of rebinding
                        // the row, then recounts the total.
                        iQueryBean.isSel = !iQueryBean.isSel;
                        if (iQueryBean.isSel) {
                            selectedIv.setVisibility(View.VISIBLE);
                            unselectIv.setVisibility(View.GONE);
                        } else {
                            selectedIv.setVisibility(View.GONE);
                            unselectIv.setVisibility(View.VISIBLE);
                        }
                        refreshChooseNum();
                    }
                });

            }
        };
        loadMoreAdapter = new LoadMoreWrapper2(iqueryAdapter);
        iqueryAdapter.setItems(iQueryList);
        loadMoreAdapter.setLoadMoreView(R.layout.item_loading);
        recyclerView.setAdapter(loadMoreAdapter);
        // Load-more starts off; notifyAdapter turns it on once a full page has been loaded.
        loadMoreAdapter.setLoadMore(false);
        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreWrapper2.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreDatas();
            }
        });
    }

    private void initData() {
        // The list is cleared first, so the page index below is always 0 and the first page is
        // loaded.
        iQueryList.clear();
        int pageSize = iQueryList.size() / PAGE_SIZE;
        List<IQueryBean> list = IQueryDbManager.getInstance().getCanUploadIQueryList(pageSize, PAGE_SIZE);
        notifyAdapter(list);
    }

    private List<IQueryBean> getNeedUploadIQuerys() {
        List<IQueryBean> needUploadIQuerys = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(iQueryList)) {
            for (IQueryBean iQueryBean : iQueryList) {
                if (iQueryBean.isSel) {
                    needUploadIQuerys.add(iQueryBean);
                }
            }
        }
        return needUploadIQuerys;
    }

    private List<Media> getNeedUploadMediaList(List<IQueryBean> needIQuerys) {
        List<Media> needUploadMedias = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(needIQuerys)) {
            for(IQueryBean iQueryBean: needIQuerys) {
                // Media are looked up per record by its xcId, one query for each ticked record.
                List<Media> needUpLoadMedias = IQueryDbManager.getInstance().getNeedUploadMedias(iQueryBean.xcId, strErr);
                LogUtils.i("iquery", "upload media " + iQueryBean.xcId + ", " + needUpLoadMedias.size());
                if(CollectionUtil.isNotEmpty(needUpLoadMedias)) {
                    for(Media cameraMedia: needUpLoadMedias) {
                        // Media with an empty path or a missing file are skipped and not counted,
                        // e.g. three media with one deleted file give two uploads.
                        if(TextUtils.isEmpty(cameraMedia.getLocalPath()) || !new File(cameraMedia.getLocalPath()).exists()) {
                            continue;
                        }
                        needUploadMedias.add(cameraMedia);
                    }
                }
            }
        }
        LogUtils.i("iquery", "upload media size: " + needUploadMedias.size());
        return needUploadMedias;
    }

    private void loadMoreDatas() {
        // The page index is derived from how many rows are already loaded, e.g. 40 rows give page
        // 2; this assumes every earlier page was full.
        int pageSize = iQueryList.size() / PAGE_SIZE;
        List<IQueryBean> list = IQueryDbManager.getInstance().getCanUploadIQueryList(pageSize, PAGE_SIZE);
        notifyAdapter(list);
    }

    private void notifyAdapter(final List<IQueryBean> list) {
        // RecyclerView forbids adapter changes while it computes a layout, so in that case the
        // same update is deferred with post; both branches do the same work.
        if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.loadingComplete();
                    if(CollectionUtil.isNotEmpty(list)) {
                        iQueryList.addAll(list);
                    }
                    // Only a full page keeps load-more on, e.g. 20 rows keep it on while 13 rows
                    // or a null result turn it off.
                    loadMoreAdapter.setLoadMore(list != null && list.size() == PAGE_SIZE);
                    loadMoreAdapter.notifyDataSetChanged();
                }
            });
        } else {
            loadMoreAdapter.loadingComplete();
            if(CollectionUtil.isNotEmpty(list)) {
                iQueryList.addAll(list);
            }
            loadMoreAdapter.setLoadMore(list != null && list.size() == PAGE_SIZE);
            loadMoreAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据任务上传详细信息
     * @param taskId 生产任务的id
     * @param needUpLoadList 需要上传的采集数据个案库
     * @param uploadCallback 回调
     */
    private void uploadIQueryBasicToBiz(String taskId, List<IQueryBean> needUpLoadList, UploadCallback<IQueryBean> uploadCallback) {
        // With an empty list or task id it returns without invoking the callback, so neither the
        // counter nor the dialog moves.
        if (CollectionUtil.isEmpty(needUpLoadList) || TextUtils.isEmpty(taskId)) {
            return;
        }

        // One buffer for the whole loop; it is not cleared between records, so the message passed
        // on a later failure still holds the text of earlier ones.
        StringBuffer strErr = new StringBuffer();
        for (IQueryBean iQueryBean : needUpLoadList) {
            //提交数据
            if (!XcInterface.getInstance(mContext).pushIQueryDetail(iQueryBean, taskId, null, strErr)) {
                if (uploadCallback != null) {
                    uploadCallback.uploadFail(strErr.toString());
                }
                continue;
            }
            if (uploadCallback != null) {
                uploadCallback.uploadSuc(iQueryBean, null);
            }
        }
    }
}
