/*
 * Drives the detail screen for one cloud analysis request. A horizontal strip lists the request's
 * analysis items, and below it the selected item shows its PDF report, a waiting note or a
 * re-request button. `setData` loads a `CloudServiceRoot`. Binding the selected strip row reads
 * that item's database record and shows its report, through `SuperFileView` or a `PdfRenderer`
 * pager. The bottom panel can re-request failed items, request analysis types not yet present,
 * share finished reports or turn the query into a task; a share opened from chat instead shows an
 * accept or a cancel button. Two broadcast receivers, registered while the layout exists, reload
 * the data when results arrive.
 */
package com.garralin.cloudquery_leader.cloud;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.adapter.CloudAnalyseTypeOpenAdapter;
import com.garralin.cloudquery_leader.cloud.bean.BaseCloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.repository.SuperFileView;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.FileShareDialog;
import com.garralin.cloudquery_leader.view.VerticalViewPager;
import com.garralin.cloudquery_leader.workmate.ShareActivity;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import app.recycler.CommonAdapter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Consumer;

import uk.co.senab.photoview.PhotoView;

/**
 * Screen manager kept in the `UIManager` stack. `showLayout` rebuilds the views, and `setData`
 * then fills them, so `setData` must come after `showLayout`.
 */
public class CloudAnalyseDetailMgr extends BaseUIMgr {

    /**
     * Root of the inflated layout. It is null before `initUI` and after `destroyLayout`, and
     * `isVisible` and `addLayout` test it to tell whether the screen exists.
     */
    private ViewGroup cloudAnalyseDetailLayout;
    private View backView;
    private View shareView;
    private ImageView openView;
    private TextView tv_cloud_num;
    private TextView tv_cloud_type;
    /**
     * Header row whose height, added to the open button's height, sets the height of the
     * transparent strip at the top of the type grid popup.
     */
    private ViewGroup titleView;
    private View chooseView;
    private PopupWindow popupWindow;
    private RecyclerView hrv;
    /**
     * Adapter of the share chooser list. `showSharePopupWindow` replaces it each time the chooser
     * has more than one report, and the chooser rows refresh through this field.
     */
    private CommonAdapter adapter;
    /**
     * Adapter of the horizontal item strip. Its `convert` does more than draw a row: binding the
     * selected item also swaps the content area to that item's report or status.
     */
    private CommonAdapter analyzeRecyclerAdapter;
    /**
     * Request currently shown. Its services list is shared with the strip adapter and with the
     * grid popup adapter, so selection flags set on one show in the others.
     */
    private CloudServiceRoot mCloudServiceRoot;
    /**
     * True while the type grid popup is open; the popup's dismiss listener sets it back to false.
     */
    private boolean mIsOpen;
    /**
     * Records whether the last attempt to show a PDF succeeded; `destroyLayout` clears it.
     */
    private boolean mIsShowPdf;
    /**
     * Set by `refreshNewAnalyseResult` when a broadcast id matches one of the shown services. It
     * stays set until a reload runs while the screen is visible.
     */
    private boolean mIsStateChange;
    private RelativeLayout view_pdf;
    private LinearLayout tbsPdfView;
    private TextView tv_wait_tips;
    private Button btn_request;
    /**
     * Error buffer shared by the database and network helpers of every method here. Each helper
     * writes its message into it, so a message read after a call belongs to the latest call that
     * wrote it.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Collects one message per failed service while a share is accepted. If it is not empty after
     * the loop, the accepted data is not shown.
     */
    private StringBuffer cloudErr = new StringBuffer();
    private VerticalViewPager vpPdf;
    private Button more_analyse;
    private Button trans_task;

    /**
     * Renderer and file descriptor of the open PDF. `openRender` sets them and `closeRenderer`
     * releases them. While the pager shows pages, both must stay open.
     */
    private PdfRenderer mRenderer;
    private ParcelFileDescriptor mDescriptor;
    /**
     * Size of the PDF area, measured when the file is opened. Every page is scaled to fit inside
     * this box.
     */
    private int pdfWidth;
    private int pdfHeight;
    private NewAnalyseResultBroadcast mNewAnalyseResultBroadcast;
    private NoAnalyseResultBroadcast mNoAnalyseResultBroadcast;
    private PopupWindow popupShareWindow;
    private View popView;
    private String filePath;
    private Button btn_accept;
    private Button btn_cancel;
    /**
     * Index, in the services list, of the highlighted strip item. `refreshCloudServiceRoot` resets
     * it to 0 when a reload makes the list shorter.
     */
    private int selectedIndex;
    private String shareId;
    /**
     * Share mode flags set by `setData`. When either is true, the bottom panel and the share icon
     * are replaced by the accept or cancel button, and the accept or cancel handlers clear both
     * flags.
     */
    private boolean canAccept;
    private boolean canCancel;
    /**
     * Id of the chat message the shared analysis came from. It decides whether the share is
     * accepted as a work group share, and it identifies the message that is updated afterwards.
     */
    private String chatMsgId;
    private View bottom_operate_panel;
    private SuperFileView mSuperFileView;
    private RelativeLayout cloud_analyse_type_sec;
    private ImageView iv_edit;
    private ProgressDialog mProgressDialog;
    private PopupWindow popupWindowChoose;

    public CloudAnalyseDetailMgr(Context context, ViewGroup uiContainer, UIManager mgr) {
        super(context, uiContainer, mgr);
    }

    /**
     * Accepts a share in the background. The server returns the shared services, each one is
     * stored locally and its result is downloaded: a PDF when `typeMark` is 1, otherwise a result
     * database that is imported. Only if every service succeeds is the chat message marked as
     * saved.
     */
    private void acceptCloudAnalyse(String shareId, String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云分析分享id为空");
            return;
        }
        // The checks for empty id, offline login and no network each stop with a toast before any
        // dialog is shown.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // The progress dialog is created once and reused by the accept, cancel and re-request
        // flows. It is not shown when the activity is finishing, and in that case the work is not
        // started either.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        // Cleared so that the failure toast shows only this attempt's message.
        strErr.setLength(0);
        List<CloudService> cloudServices = new ArrayList<>();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean isAccepted;
                // type 2: the share message came from a work group chat
                if (ChatDbManager.getInstance(mContext).getChatTypeByMsgId(chatMsgId, new StringBuffer()) == 2) {
                    isAccepted = mApp.getSurveyLogic().acceptShareCloudInWorkGroup(shareId, cloudServices, strErr);
                } else {
                    isAccepted = mApp.getSurveyLogic().acceptShareCloud(shareId, cloudServices, strErr);
                }
                // A single returned service with no id or no request id makes the whole share
                // count as failed, even if the server call succeeded.
                boolean hasInvalid = false;
                for (CloudService cs : cloudServices) {
                    if (TextUtils.isEmpty(cs.id) || TextUtils.isEmpty(cs.requestId)) {
                        hasInvalid = true;
                    }
                }

                // An accepted share that returns no services also takes the failure branch.
                if (isAccepted && cloudServices.size() != 0 && !hasInvalid) {
                    cloudErr.setLength(0);
                    for (CloudService cs : cloudServices) {
                        // Each service is stored as type 2, state 0 (waiting) and not a preview. A
                        // failed insert skips that service's download.
                        cs.type = 2;
                        cs.state = 0;
                        cs.isPreview = false;
                        if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cs, strErr)) {
                            cloudErr.append("数据加载失败：").append(strErr);
                            continue;
                        }
                        if (cs.typeMark == 1) {
                            // The PDF is kept at `USER_PATH/cloud/pdf/<requestId>/<id>/`, one
                            // folder per service.
                            String pdfDir = SurveyApp.USER_PATH + File.separator + "cloud" + File.separator + "pdf"
                                    + File.separator + cs.requestId + File.separator + cs.id + File.separator;
                            String bh = cs.bh;
                            // A numeric number below the last analysis number plus 2 gets a "NO."
                            // prefix. For example, with a last number of 15, "16" gives 16 < 17
                            // and the name "NO.16" + tag + "p.pdf", while "17" stays unprefixed.
                            if (StringUtil.isNumeric(bh) && Integer.valueOf(cs.bh) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr) + 2) {
                                bh = "NO." + cs.bh;
                            }
                            String pdfName = bh + cs.tag + "p.pdf";
                            boolean isDownload = mApp.getSurveyLogic().downloadCloudAnalysePdf(pdfDir, pdfName, 1,
                                    cs.requestId, cs.tag, strErr);
                            if (isDownload) {
                                cs.pdfPath = pdfDir + pdfName;
                            }
                            // Counts as a failure when the download reports an error or when no
                            // file is found at the expected path.
                            if (!isDownload || !FileUtil.isFileExist(cs.pdfPath)) {
                                cloudErr.append("数据下载失败：").append(strErr);
                                continue;
                            }
                            long fileSize;
                            try {
                                fileSize = FileUtil.getFileSize(cs.pdfPath);
                            } catch (IOException e) {
                                cloudErr.append("数据读取失败：").append(strErr);
                                continue;
                            }
                            // An empty PDF marks the service as failed (state 3) in the database.
                            if (fileSize == 0) {
                                cs.state = 3;
                                Log.e("haha", " 获取到的pdf文件大小为0");
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cs, strErr)) {
                                    Log.e("haha", "run: " + strErr);
                                }
                                cloudErr.append("云分析失败：").append(strErr);
                                continue;
                            }
                            // A usable path marks the service done (state 1) and writes the full
                            // record, path included. `continue` then skips the failure steps
                            // below.
                            if (!TextUtils.isEmpty(StringUtil.getString(cs.pdfPath, "null", ""))) {
                                cs.state = 1;
                                if (!CloudDbManager.getInstance(mContext).updateCloudAnalyze(cs, strErr)) {
                                    Log.e("haha", "run: " + strErr);
                                }
                                continue;
                            }
                            cs.state = 3;
                            if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cs, strErr)) {
                                Log.e("haha", "run: " + strErr);
                            }
                            cloudErr.append("云分析失败：").append(strErr);
                        } else {
                            // A missing url, or the literal text "null", is first looked up from
                            // the server by request id and tag.
                            if (TextUtils.isEmpty(cs.url) || "null".equals(cs.url)) {
                                cs.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cs.requestId, cs.tag, strErr);
                            }
                            if (TextUtils.isEmpty(cs.url)
                                    || !mApp.getSurveyLogic().downloadCloudResult(cs.id, cs.url, strErr)) {
                                cloudErr.append("数据加载失败：").append(strErr);
                                continue;
                            }
                            // The downloaded result database is expected at
                            // `CLOUD_TEMP_PATH/<id>.db`. It is then imported against the app's
                            // cloud node list.
                            String dbPath = SurveyApp.CLOUD_TEMP_PATH + File.separator + cs.id + ".db";
                            if (!FileUtil.isFileExist(dbPath)) {
                                cloudErr.append("数据下载失败：").append(strErr);
                                continue;
                            }
                            try {
                                // An empty database file marks the service failed, like an empty
                                // PDF.
                                if (FileUtil.getFileSize(dbPath) == 0) {
                                    cs.state = 3;
                                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cs, strErr)) {
                                        Log.e("haha", "run: " + strErr);
                                    }
                                    cloudErr.append("云查询分析失败：");
                                    continue;
                                }
                            } catch (IOException e) {
                                cloudErr.append("数据读取失败：");
                                continue;
                            }
                            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(),
                                    dbPath, strErr)) {
                                cloudErr.append("数据获取失败：").append(strErr);
                            }
                        }
                    }

                    // This post always dismisses the dialog and shows any collected errors. The
                    // check that follows runs on the worker thread, so with errors the method
                    // stops here and the second post never runs.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            if (cloudErr.length() > 0) {
                                ToastUtil.showMsgInCenterLong(mContext, cloudErr.toString());
                            }
                        }
                    });
                    if (cloudErr.length() > 0) {
                        return;
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // The chat message is linked to the first service's request id, since
                            // all services of one share belong to one request.
                            afterAcceptShare(msgId, cloudServices.get(0).requestId);
                        }
                    });
                } else {
                    // Server rejection or invalid data. When the server text says the share was
                    // cancelled, the message is also updated as cancelled so the chat shows the
                    // same state.
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "接收分享失败：" + strErr.toString());
                            if (strErr.toString().contains("分享已被取消")) {
                                afterCancelShare(msgId);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Clearing both share flags returns the bottom panel to its normal buttons. The "share.oper"
     * broadcast with `shareoper` 1 tells other screens that the message was accepted, and the
     * reload then shows the stored results.
     */
    private void afterAcceptShare(String msgId, String acceptedId) {
        canAccept = false;
        canCancel = false;
        btn_accept.setEnabled(false);
        // Writes save state 1 and the accepted request id into the chat message. A failed write
        // shows a toast and sends no broadcast, but the screen still reloads.
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(1, acceptedId, msgId, strErr)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            intent.putExtra("shareAcceptedId", acceptedId);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息保存失败：" + strErr);
        }
        refreshCloudServiceRoot();
    }

    /**
     * Same steps as an accept, with save state 2 and no accepted id. Only the panels are
     * refreshed, because no local data changed.
     */
    private void afterCancelShare(String msgId) {
        canAccept = false;
        canCancel = false;
        btn_cancel.setEnabled(false);
        if (ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(2, null, msgId, strErr)) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 2);
            mContext.sendBroadcast(intent);
        } else {
            ToastUtil.showMsg(mContext, "消息取消失败：" + strErr);
        }
        refreshTopAndBottomView();
    }

    /**
     * Withdraws the user's own share on the server. The call runs inside an RxJava `Observable`
     * composed through `RxJavaUtil.transformerToMain`. Success runs `afterCancelShare`, and a
     * failure shows the `strErr` text carried by the error.
     */
    private void cancelMyShareCloudAnalyse(String shareId, String msgId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "云分析分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                if (mApp.getSurveyLogic().cancelShareCloud(shareId, strErr)) {
                    emitter.onNext("取消成功！");
                } else {
                    emitter.onError(new Throwable(strErr.toString()));
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                afterCancelShare(msgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Closes the renderer before the descriptor it reads from. Both fields are then nulled so
     * later `mRenderer != null` checks skip them. If a close throws, the fields are left set and
     * the callers null them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closeRenderer() throws IOException {
        mRenderer.close();
        mDescriptor.close();
        mRenderer = null;
        mDescriptor = null;
    }

    /**
     * Each receiver is registered only while its field is null, so calling this twice does not
     * register it twice. `unregisterBroadcast` in `destroyLayout` is the matching release.
     */
    private void initBroadcast() {
        if (mNewAnalyseResultBroadcast == null) {
            mNewAnalyseResultBroadcast = new NewAnalyseResultBroadcast();
            mContext.registerReceiver(mNewAnalyseResultBroadcast,
                    new IntentFilter("new.cloud.result"));
        }

        if (mNoAnalyseResultBroadcast == null) {
            mNoAnalyseResultBroadcast = new NoAnalyseResultBroadcast();
            mContext.registerReceiver(mNoAnalyseResultBroadcast,
                    new IntentFilter("cloud.result.none"));
        }
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).onBackPressed();
            }
        });

        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when going from closed to open. Closing happens through the
                // popup's own dismiss listener, which also resets `mIsOpen`.
                if (!mIsOpen) {
                    View parent = (View) titleView.getParent();
                    showPopupWindow((RelativeLayout) parent);
                }
                mIsOpen = !mIsOpen;
                refreshOpenView();
            }
        });

        btn_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first selected service is examined, and it is re-requested only when it
                // failed (state 3). The loop stops at that service whatever its state.
                for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                    if (cloudService.isSelected) {
                        if (cloudService.state == 3) {
                            List<String> mSelectTagList = new ArrayList<>();
                            mSelectTagList.add(cloudService.tag);
                            reQuery(mCloudServiceRoot, mSelectTagList);
                        }
                        break;
                    }
                }
            }
        });

        more_analyse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the analysis types, taken from the analysis node list, whose tag no
                // current service has. For example, node tags A, B and C with services A and C
                // leave B as the only extra type.
                List<CloudTag> allcloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
                List<CloudTag> moretags = new ArrayList<>();
                if (allcloudTags != null && allcloudTags.size() > 0) {
                    for (int i = 0; i < allcloudTags.size(); i++) {
                        boolean isEqual = false;
                        for (int j = 0; j < mCloudServiceRoot.getCloudServices().size(); j++) {
                            if (allcloudTags.get(i).getTag().equals(mCloudServiceRoot.getCloudServices().get(j).tag)) {
                                isEqual = true;
                                break;
                            }
                        }
                        if (!isEqual)
                            moretags.add(allcloudTags.get(i));
                    }
                }
                if (moretags.size() > 0)

                    showAnalysePopupWindow(moretags, cloudAnalyseDetailLayout);
                else
                    ToastUtil.showMsgInCenterLong(mContext, "没有更多的云分析项");


            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Sharing needs at least one finished service (state 1) that has a PDF path.
                if (mCloudServiceRoot.getCloudServices().size() > 0) {
                    for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                        //有一个条件满足就往下进行分享操作
                        if (cloudService.state == 1 && !TextUtils.isEmpty(cloudService.pdfPath)) {
                            showSharePopupWindow(cloudAnalyseDetailLayout);
                            return;
                        }
                    }
                }
                ToastUtil.showMsgInCenterLong(mContext, "没有完成的云分析报告可以分享");
            }
        });
        trans_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isV = false;
                // Conversion uses the first service only. Its database record supplies the shape,
                // which is turned from WKB to WKT before the whole request is passed to the
                // snap-to-task screen.
                if (!(mCloudServiceRoot == null || mCloudServiceRoot.getCloudServices() == null || mCloudServiceRoot.getCloudServices().size() <= 0)) {
                    CloudService cloudService = mCloudServiceRoot.getCloudServices().get(0);

                    isV = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);

                    if (isV) {
                        if (cloudService.shape != null) {
                            cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                            mUiMgr.getSnapToTaskMgr().showLayout(mCloudServiceRoot);
                        } else {
                            ToastUtil.showMsg(mContext, "获取云查询SHAPE图形失败！" + strErr.toString());
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                    }

                } else {
                    ToastUtil.showMsg(mContext, "云查询内容为空,不可转换任务！" + strErr.toString());
                }

            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptCloudAnalyse(shareId, chatMsgId);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMyShareCloudAnalyse(shareId, chatMsgId);
            }
        });


    }

    /**
     * Builds the view tree once per layout lifetime. It ends by wiring the click handlers and
     * registering the receivers, so those exist exactly as long as this layout.
     */
    private void initUI() {
        cloudAnalyseDetailLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_analyse_detail_layout, null);
        titleView = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_table_title);
        backView = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_back);
        shareView = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_share);

        tv_cloud_num = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_num);
        tv_cloud_type = cloudAnalyseDetailLayout.findViewById(R.id.title_cloud_detail_pic_type);
        // For role id 10007 the title always reads "用地选址"; `setData` applies the same rule again
        // for each new request.
        if ("10007".equals(mApp.getRoleId())) {
            tv_cloud_type.setText("用地选址");
        } else {
            tv_cloud_type.setText("云分析");
        }
        iv_edit = cloudAnalyseDetailLayout.findViewById(R.id.iv_edit);
        shareView.setVisibility(View.VISIBLE);
        cloud_analyse_type_sec = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_type_sec);
        hrv = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_table_hrv);
        hrv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));

        openView = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_type_open);
        chooseView = cloudAnalyseDetailLayout.findViewById(R.id.cloud_analyse_analysetype_choose_tv);
        view_pdf = cloudAnalyseDetailLayout.findViewById(R.id.view_pdf);

        tbsPdfView = cloudAnalyseDetailLayout.findViewById(R.id.view_tbs_pdf);

        tv_wait_tips = cloudAnalyseDetailLayout.findViewById(R.id.tv_wait_tips);
        btn_request = cloudAnalyseDetailLayout.findViewById(R.id.btn_request);
        bottom_operate_panel = cloudAnalyseDetailLayout.findViewById(R.id.bottom_operate_panel);
        more_analyse = cloudAnalyseDetailLayout.findViewById(R.id.more_analyse);
        trans_task = cloudAnalyseDetailLayout.findViewById(R.id.trans_task);
        btn_accept = cloudAnalyseDetailLayout.findViewById(R.id.btn_accept);
        btn_cancel = cloudAnalyseDetailLayout.findViewById(R.id.btn_cancel);

        vpPdf = cloudAnalyseDetailLayout.findViewById(R.id.vp_pdf);

        initClick();
        initBroadcast();
    }

    /**
     * Opens the PDF for paging. The size of `view_pdf` is read here, so it must already be laid
     * out, or the measured size is 0 and pages render at 0 pixels.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openRender(File file) throws IOException {
        pdfWidth = view_pdf.getMeasuredWidth();
        pdfHeight = view_pdf.getMeasuredHeight();

        // If the renderer cannot parse the file, the pager is emptied, the descriptor closed and
        // nulled, and the error rethrown. The caller then records that no PDF is shown.
        if ((mDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)) != null) {
            try {
                mRenderer = new PdfRenderer(mDescriptor);
            } catch (IOException e) {
                vpPdf.setAdapter(null);
                mDescriptor.close();
                mDescriptor = null;
                throw e;
            }
        }
        MyAdapter myAdapter = new MyAdapter();
        vpPdf.setAdapter(myAdapter);
        // Going to page 0 is delayed by 200 ms on the calling thread's looper, giving the new
        // adapter a chance to attach first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                vpPdf.setCurrentItem(0);
            }
        }, 200);

    }

    /**
     * Pager over the open PDF, one view per page. Page count and rendering read `mRenderer`
     * directly, so the renderer must stay open while this adapter is set.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mRenderer.getPageCount();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Renders the page into a bitmap as large as fits inside the measured area while keeping
         * its aspect ratio. The view is added to the container only for a valid position.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = mInflater.inflate(R.layout.item_pdf, null);
            PhotoView ivPdf = view.findViewById(R.id.iv_pdf);
            if (getCount() > position) {
                PdfRenderer.Page page = mRenderer.openPage(position);

                double scale1 = pdfWidth / (double) page.getWidth();
                double scale2 = pdfHeight / (double) page.getHeight();

                // The smaller of the two ratios wins. For example, a 1080 by 1600 area and a 595
                // by 842 page give 1.815 and 1.900, so the scale is 1.815 and the bitmap is 1080
                // by 1528.
                double scale = scale1;
                if (!(scale1 < scale2)) {
                    scale = scale2;
                }

                int width = Double.valueOf(page.getWidth() * scale).intValue();
                int height = Double.valueOf(page.getHeight() * scale).intValue();

                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                ivPdf.setImageBitmap(bitmap);
                // The page is closed before returning because `PdfRenderer` allows only one open
                // page at a time, and the next `instantiateItem` opens another.
                page.close();

                container.addView(view);
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Turns tags into services to re-request. A tag that matches a current service reuses that
     * service, refreshed from the database. A new tag gets a new service copied from the first
     * service's stored record, with a fresh random id and the current request time.
     */
    private void reQuery(CloudServiceRoot cloudServiceRoot, List<String> selectTagList) {
        if (cloudServiceRoot == null || CollectionUtil.isEmpty(selectTagList) || CollectionUtil.isEmpty(cloudServiceRoot.getCloudServices())) {
            ToastUtil.showMsg(mContext, "无法重新请求！");

        } else {
            List<CloudService> selectCloudService = new ArrayList<>();
            for (String tag : selectTagList) {
                CloudService cloudService = null;
                for (CloudService cs : cloudServiceRoot.getCloudServices()) {
                    // Matching is by exact tag. An existing service whose tag equals the
                    // requested tag is reused.
                    if (tag.equals(cs.tag)) {
                        cloudService = cs;
                        break;
                    }
                }

                if (cloudService == null) {
                    CloudService baseService = new CloudService();
                    // New services inherit request id, number, shape, mode and the other query
                    // parameters of the first service, so all items stay on the same area.
                    baseService.id = cloudServiceRoot.getCloudServices().get(0).id;
                    boolean isV = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(baseService, strErr);
                    if (isV) {

                        CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                        cloudService = CloudUtil.getCloudServiceFromTag(cloudTag);

                        if (cloudService == null) {
                            // A failed lookup stops the whole loop, not just this tag. Services
                            // already collected are still requested, and an empty collection ends
                            // in the failure toast below.
                            break;
                        }

                        cloudService.id = UUID.randomUUID().toString();
                        cloudService.requestId = baseService.requestId;
                        cloudService.bh = baseService.bh;
                        // On a pad the picture size is set to 530 by 426; otherwise the defaults
                        // from `getCloudServiceFromTag` stay.
                        if (PhoneUtil.isPad(mContext)) {
                            cloudService.picWidth = 530;
                            cloudService.picHeight = 426;
                        }
                        cloudService.type = baseService.type;
                        cloudService.isCoorTrans = baseService.isCoorTrans;
                        cloudService.shape = baseService.shape;
                        cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                        cloudService.fromId = baseService.fromId;
                        cloudService.shareId = baseService.shareId;
                        cloudService.isFavorite = baseService.isFavorite;
                        cloudService.typeMark = baseService.typeMark;
                        cloudService.mj = baseService.mj;
                        cloudService.radius = baseService.radius;
                        cloudService.centerLat = baseService.centerLat;
                        cloudService.centerLon = baseService.centerLon;
                        cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                        cloudService.mod = baseService.mod;
                    } else {
                        break;
                    }
                } else {
                    boolean isV = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                    if (isV) {
                        CloudTag cloudTag = CloudUtil.getCloudTagFromNodes(tag, mApp.getAnalyseNodeList());
                        // For an existing service the tag and the exchange type string are
                        // refreshed from the current node definitions before the request is sent.
                        cloudService.tag = cloudTag.getTag();
                        cloudService.analyzeType_exchange = CloudUtil.getCloudAnalyzeTypeStrFromTag(cloudTag);
                    } else {
                        break;
                    }
                }
                selectCloudService.add(cloudService);

            }

            if (selectCloudService.size() > 0) {
                reQuery(selectCloudService);
            } else {
                ToastUtil.showMsg(mContext, "无法重新请求：" + strErr);
            }

        }
    }

    /**
     * Sends the services to the server again. Each one first needs a WKT area, loaded from its
     * stored shape when absent. Services still without an area are dropped, and the list passed in
     * is modified in place.
     */
    private void reQuery(List<CloudService> mSelectList) {
        if (CollectionUtil.isEmpty(mSelectList)) {
            ToastUtil.showMsg(mContext, "无法重新请求！");
            return;
        }

        for (int i = 0; i < mSelectList.size(); i++) {
            if (TextUtils.isEmpty(mSelectList.get(i).wkt)) {
                boolean isV = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(mSelectList.get(i), strErr);
                if (isV) {
                    mSelectList.get(i).wkt = GeometryUtil.getWktFromWkb(mSelectList.get(i).shape);
                }

                if (TextUtils.isEmpty(mSelectList.get(i).wkt)) {
                    // Stepping the index back after the removal keeps the next element, which has
                    // shifted into slot `i`, from being skipped.
                    mSelectList.remove(i);
                    i--;
                }

            }
        }

        if (CollectionUtil.isEmpty(mSelectList)) {
            ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
            return;
        }

        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        mProgressDialog.show();

        // The server calls run off the UI thread, and database writes and screen updates are
        // posted back to it.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                StringBuffer areaCode = new StringBuffer();
                StringBuffer areaName = new StringBuffer();
                StringBuffer dbFullPath = new StringBuffer();
                List<CloudService> requestedList = new ArrayList<>();
                for (CloudService cs : mSelectList) {
                    String shapeText = CloudUtil.changeNotArrayDateToJson(cs);
                    // Besides the success flag, each request fills the area code, area name and
                    // `dbFullPath` buffers. Those fill the service's region fields and its new id.
                    boolean isV = mApp.getSurveyLogic().addNewCloudQuery(cs.id, cs.nodeId, cs.requestId,
                            cs.tag, cs.typeMark, cs.bh, shapeText,
                            cs.centerLon, cs.centerLat, CloudMod.valueOf(cs.mod), areaCode, areaName, dbFullPath, strErr);
                    if (isV) {
                        PubDef.CountyInfo countyInfo = new PubDef.CountyInfo();
                        isV = UserDbManager.getInstance(mContext).getCountyNameByCode(areaCode.toString(), countyInfo, strErr);
                        if (isV) {
                            cs.regionName = countyInfo.name;
                        }

                        cs.regionCode = areaCode.toString();
                        cs.locationName = areaName.toString();

                        // The old record is deleted under the old id, which `dbFullPath` then
                        // replaces. The post below stores the service again under the new id.
                        boolean isExistCloudId = CloudDbManager.getInstance(mContext).isExistCloudId(cs.id, strErr);
                        if (isExistCloudId) {
                            CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cs.id, strErr);
                        }
                        cs.id = dbFullPath.toString();
                        requestedList.add(cs);
                    } else {
                        // The first failed request shows its error for 4 seconds and stops the
                        // loop. Services requested before it are still saved by the post below.
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, "重新请求失败：" + strErr, 4000L);
                            }
                        });
                        break;
                    }
                }

                if (requestedList.isEmpty()) {
                    return;
                }
                // Every service that was requested successfully is reset to state 0 (waiting) and
                // stamped with the current time. It is then written back, "basic.cloud.add" is
                // broadcast, and the screen is reloaded from the database.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        for (CloudService cs : requestedList) {
                            cs.state = 0;
                            cs.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                            cs.resultTime = "";
                            cs.analyzeType_choose = "";

                            CloudDbManager.getInstance(mContext).addNewCloudToDb(cs, strErr);
                        }

                        mContext.sendBroadcast(new Intent("basic.cloud.add"));

                        refreshCloudServiceRoot();
                    }
                });
            }
        });

    }

    /**
     * Reloads the shown request from the database into the same root object, by request id, and
     * restores the highlight. A request that comes back with no services leaves the strip and
     * panels untouched.
     */
    private void refreshCloudServiceRoot() {
        CloudDbManager.getInstance(mContext).getRootCloudAnalyseFromDbByRequestId(mCloudServiceRoot, strErr);
        if (mCloudServiceRoot == null || CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            return;
        }
        if (selectedIndex >= mCloudServiceRoot.getCloudServices().size()) {
            selectedIndex = 0;
        }
        mCloudServiceRoot.getCloudServices().get(selectedIndex).isSelected = true;
        // RecyclerView rejects data-change notices while it computes a layout, so the notice is
        // posted to run after the current pass.
        if (hrv.isComputingLayout()) {
            hrv.post(new Runnable() {
                @Override
                public void run() {
                    analyzeRecyclerAdapter.notifyDataSetChanged();
                }
            });
        } else {
            analyzeRecyclerAdapter.notifyDataSetChanged();
        }
        refreshTopAndBottomView();
    }

    private void refreshOpenView() {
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
     * Recomputes header and bottom panel from the service count, the role and the share flags.
     * With more than one service the type row is 40dp tall and shows the open button. With one
     * service it shrinks to 1dp and the button is hidden.
     */
    private void refreshTopAndBottomView() {
        if (mCloudServiceRoot.getCloudServices().size() > 1) {
            ViewGroup.LayoutParams layoutParams = cloud_analyse_type_sec.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(mContext, 40);
            cloud_analyse_type_sec.setLayoutParams(layoutParams);
            openView.setVisibility(View.VISIBLE);
        } else {
            ViewGroup.LayoutParams layoutParams = cloud_analyse_type_sec.getLayoutParams();
            layoutParams.height = DensityUtil.dip2px(mContext, 1);
            cloud_analyse_type_sec.setLayoutParams(layoutParams);
            openView.setVisibility(View.GONE);
        }
        if ("10007".equals(mApp.getRoleId())) {
            bottom_operate_panel.setVisibility(View.GONE);
        } else {
            // Normal mode, with no pending accept or cancel. The "more analysis" button background
            // shows whether any analysis type is still missing, using the same tag comparison as
            // its click handler.
            if (!canAccept && !canCancel) {
                bottom_operate_panel.setVisibility(View.VISIBLE);
                shareView.setVisibility(View.VISIBLE);
                btn_accept.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);

                List<CloudTag> allcloudTags = CloudUtil.getCloudTagsFromNodes(mApp.getAnalyseNodeList());
                List<CloudTag> moretags = new ArrayList<>();
                if (allcloudTags != null && allcloudTags.size() > 0) {
                    for (int i = 0; i < allcloudTags.size(); i++) {
                        boolean isEqual = false;
                        for (int j = 0; j < mCloudServiceRoot.getCloudServices().size(); j++) {
                            if (allcloudTags.get(i).getTag().equals(mCloudServiceRoot.getCloudServices().get(j).tag)) {
                                isEqual = true;
                                break;
                            }
                        }
                        if (!isEqual)
                            moretags.add(allcloudTags.get(i));
                    }
                }
                if (moretags.size() > 0) {
                    more_analyse.setBackgroundResource(R.drawable.button_blue_gray_bg);
                } else {
                    more_analyse.setBackgroundResource(R.drawable.button_gray2_bg);
                }

            } else {
                // `INVISIBLE` keeps the bottom panel's space while the accept or cancel button is
                // shown. If both flags were true, cancel wins because it is checked last.
                bottom_operate_panel.setVisibility(View.INVISIBLE);
                shareView.setVisibility(View.INVISIBLE);
                if (canAccept) {
                    btn_accept.setVisibility(View.VISIBLE);
                    btn_cancel.setVisibility(View.GONE);
                }
                if (canCancel) {
                    btn_accept.setVisibility(View.GONE);
                    btn_cancel.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Entry point for showing a request, with its share state from chat. Call it after
     * `showLayout`, because `destroyLayout` clears these fields and `initUI` creates the views
     * used here.
     */
    public void setData(CloudServiceRoot data, boolean canAccept, boolean canCancel, String shareId, String chatMsgId) {
        this.canAccept = canAccept;
        this.canCancel = canCancel;
        this.shareId = shareId;
        this.chatMsgId = chatMsgId;
        setData(data);
    }

    /**
     * The first finished service (state 1) becomes selected. When none is finished, nothing is
     * marked and `selectedIndex` keeps its old value.
     */
    private void setData(CloudServiceRoot data) {
        mCloudServiceRoot = data;

        refreshTopAndBottomView();

        for (int i = 0; i < mCloudServiceRoot.getCloudServices().size(); i++) {
            if (mCloudServiceRoot.getCloudServices().get(i).state == 1) {
                mCloudServiceRoot.getCloudServices().get(i).isSelected = true;
                selectedIndex = i;

                break;
            }
        }
        if ("10007".equals(mApp.getRoleId())) {
            tv_cloud_type.setText("用地选址");
        } else {
            if (TextUtils.isEmpty(mCloudServiceRoot.getName())) {
                tv_cloud_num.setText("");
                tv_cloud_type.setVisibility(View.VISIBLE);
                tv_cloud_type.setText("云分析");
            } else {
                // The same "NO." rule as accepted PDFs. For example, a name of "12" with last
                // number 20 shows "NO.12" plus the "云分析" label, while a non-numeric name is shown
                // alone and the label is hidden.
                if (StringUtil.isNumeric(mCloudServiceRoot.getName()) && Integer.valueOf(mCloudServiceRoot.getName()) < CloudDbManager.getInstance(mContext.getApplicationContext()).getLastAnalyseBh(strErr) + 2) {
                    tv_cloud_num.setText("NO." + mCloudServiceRoot.getName());
                    tv_cloud_type.setVisibility(View.VISIBLE);
                    tv_cloud_type.setText("云分析");
                } else {
                    tv_cloud_num.setText(mCloudServiceRoot.getName());
                    tv_cloud_type.setVisibility(View.GONE);
                }
            }

        }

        analyzeRecyclerAdapter = new CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloudservice_detail_analyse) {
            @Override
            protected void convert(CommonViewHolder holder, CloudService cloudservice, int position) {
                View layout = holder.getView(R.id.list_item_layout);
                TextView tv = (TextView) holder.getView(R.id.item_cloudservice_detail_analyse_tv);
                tv.setText(cloudservice.tag + "");
                // Binding the selected row loads the service's database record and switches the
                // content area by state. State 1 shows the PDF, state 0 the waiting note and state
                // 3 the re-request button. A failed load shows a toast and leaves the area
                // unchanged.
                if (cloudservice.isSelected) {
                    tv.setSelected(true);

                    boolean isV = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudservice, strErr);
                    if (!isV) {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                        return;
                    }
                    if (cloudservice.state == 1) {
                        tbsPdfView.setVisibility(View.VISIBLE);
                        tv_wait_tips.setVisibility(View.GONE);
                        btn_request.setVisibility(View.GONE);
                        vpPdf.setVisibility(View.GONE);
                        filePath = StringUtil.getString(cloudservice.pdfPath, "null", "");
                        if (!TextUtils.isEmpty(filePath) && FileUtil.isFileExist(filePath)) {
                            // With `tbsEnable`, a new `SuperFileView` replaces any old one. The
                            // old view is stopped and removed first, and the file is displayed
                            // once the view reports that it is ready.
                            if (mApp.tbsEnable) {
                                if (mSuperFileView != null) {
                                    tbsPdfView.removeAllViews();
                                    mSuperFileView.onStopDisplay();
                                    mSuperFileView = null;
                                }
                                mSuperFileView = new SuperFileView(mContext);
                                mSuperFileView.setOnGetFilePathListener(new SuperFileView.OnGetFilePathListener() {
                                    @Override
                                    public void onGetFilePath(SuperFileView mSuperFileView) {
                                        mSuperFileView.displayFile(filePath);
                                    }
                                });

                                //动态指定要添加的内容的属性 fill_parent:填充父组件
                                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); //设置Layout为“填充父容器”
                                //向LinearLayout容器中添加内容
                                mSuperFileView.setLayoutParams(params);

                                tbsPdfView.addView(mSuperFileView);
                                mSuperFileView.show();
                                mIsShowPdf = true;
                            } else {
                                tbsPdfView.setVisibility(View.GONE);
                                vpPdf.setVisibility(View.VISIBLE);

                                try {
                                    // Otherwise the built-in renderer is used. The previous
                                    // renderer is closed first, and a failed close nulls the
                                    // fields anyway so that `openRender` starts clean.
                                    if (mRenderer != null) {
                                        try {
                                            closeRenderer();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            mRenderer = null;
                                            mDescriptor = null;
                                        }
                                    }

                                    openRender(new File(filePath));
                                    mIsShowPdf = true;
                                } catch (IOException e) {
                                    mIsShowPdf = false;
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            tbsPdfView.setVisibility(View.GONE);
                            ToastUtil.showMsgInCenterLong(mContext, "pdf文件不存在，请重新请求");
                            // A finished service whose PDF is gone is marked failed (state 3) and
                            // stored. The services list screen is refreshed if it is in the stack,
                            // so it shows the same state.
                            cloudservice.state = 3;
                            boolean isUpdate = CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudservice, strErr);
                            if (!isUpdate) {
                                Log.e("haha", "run: " + strErr);
                            }
                            tbsPdfView.setVisibility(View.GONE);
                            tv_wait_tips.setVisibility(View.GONE);
                            vpPdf.setVisibility(View.GONE);
                            btn_request.setVisibility(View.VISIBLE);
                            if (mUiMgr.getCloudServicesMgr().isLayoutInStack()) {
                                mUiMgr.getCloudServicesMgr().refreshData();
                            }
                        }
                    } else if (cloudservice.state == 0) {
                        tbsPdfView.setVisibility(View.GONE);
                        tv_wait_tips.setVisibility(View.VISIBLE);
                        btn_request.setVisibility(View.GONE);
                        vpPdf.setVisibility(View.GONE);
                    } else if (cloudservice.state == 3) {
                        tbsPdfView.setVisibility(View.GONE);
                        tv_wait_tips.setVisibility(View.GONE);
                        btn_request.setVisibility(View.VISIBLE);
                        vpPdf.setVisibility(View.GONE);
                    }

                } else {
                    tv.setSelected(false);
                }

                // Selecting another row clears every other flag and redraws the strip. The redraw
                // rebinds the newly selected row, which shows its report. `position` is the one
                // captured when the row was bound.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!cloudservice.isSelected) {
                            for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                                cs.isSelected = false;
                            }
                            cloudservice.isSelected = true;
                            selectedIndex = position;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        };
        analyzeRecyclerAdapter.setItems(mCloudServiceRoot.getCloudServices());
        hrv.setAdapter(analyzeRecyclerAdapter);
    }

    /**
     * Opens a full-screen overlay with all items in a three-column grid. A transparent band over
     * the header and a dimmed area below both close it. Grid positions index the same services
     * list as the strip.
     */
    private void showPopupWindow(View parent) {
        GridView gridView = new GridView(mContext);
        gridView.setNumColumns(3);
        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mCloudServiceRoot.getCloudServices().get(position).isSelected) {
                    for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                        cs.isSelected = false;
                    }
                    mCloudServiceRoot.getCloudServices().get(position).isSelected = true;
                    selectedIndex = position;
                    // Picking a grid item selects it exactly as a strip tap does, then scrolls the
                    // strip to it.
                    if (hrv.isComputingLayout()) {
                        hrv.post(new Runnable() {
                            @Override
                            public void run() {
                                analyzeRecyclerAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        analyzeRecyclerAdapter.notifyDataSetChanged();
                    }
                    hrv.scrollToPosition(position);
                }

                popupWindow.dismiss();
            }
        });

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        View topPopView = new View(mContext);
        // The transparent band is as tall as the header plus the open button, so the grid appears
        // just below them.
        ViewGroup.LayoutParams topPopParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                titleView.getHeight() + openView.getHeight());

        topPopView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        topPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        linearLayout.addView(topPopView, topPopParams);
        linearLayout.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ViewGroup.LayoutParams bottomPopParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        View bottomPopView = new View(mContext);
        bottomPopView.setBackgroundColor(Color.parseColor("#88000000"));
        bottomPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        linearLayout.addView(bottomPopView, bottomPopParams);

        popupWindow = new PopupWindow(linearLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setFocusable(true);
        CloudAnalyseTypeOpenAdapter adapter = new CloudAnalyseTypeOpenAdapter(mCloudServiceRoot.getCloudServices());
        // Any dismissal, by item, band or back key, resets `mIsOpen` and restores the strip and
        // the arrow.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mIsOpen = false;
                refreshOpenView();
            }
        });
        gridView.setAdapter(adapter);
        popupWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * 分享云分析页面
     *
     * @param parent
     */
    private void showSharePopupWindow(View parent) {
        // Offers two ways to share: sending report files, or sharing the request into the app's
        // own share screen. `popupShareWindow` is assigned at the end, before any of these
        // handlers can be clicked.
        popView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout_share, null);
        View ly_share_archive = popView.findViewById(R.id.ly_share_archive);
        TextView tv_share_archive_name = popView.findViewById(R.id.tv_share_archive_name);
        tv_share_archive_name.setText("云分析报告");

        View ly_share_gallery = popView.findViewById(R.id.ly_share_gallery);
        popView.findViewById(R.id.ly_refresh);
        View ly_template = popView.findViewById(R.id.ly_template);
        TextView ty_template_title = popView.findViewById(R.id.ty_template_title);
        ty_template_title.setText("云分析");
        ly_template.setVisibility(View.GONE);
        RecyclerView recycler_view_share = popView.findViewById(R.id.recycler_view_share);
        recycler_view_share.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        Button btn_confirm = popView.findViewById(R.id.btn_confirm);

        ly_share_archive.setSelected(false);
        ly_share_archive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly_share_archive.setSelected(true);
                // The network check runs before the login check, so without a network only the
                // network message appears.
                if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                } else if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                } else {
                    // True when any of the listed package names is installed; otherwise a toast
                    // says the file cannot be shared.
                    if (FileShareDialog.isInstallApp(mContext, "com.tencent.mobileqq") ||
                            FileShareDialog.isInstallApp(mContext, "com.tencent.mobileqq") ||
                            FileShareDialog.isInstallApp(mContext, "com.tencent.mm") ||
                            FileShareDialog.isInstallApp(mContext, "com.tencent.minihd.qq")) {

                        List<CloudService> cloudServices = new ArrayList<>();
                        for (CloudService cs : mCloudServiceRoot.getCloudServices()) {
                            if (cs.state == 1 && !TextUtils.isEmpty(cs.pdfPath)) {
                                cloudServices.add(cs);
                            }
                        }
                        // With several finished reports a chooser is shown, starting from the
                        // service highlighted on the detail screen. With exactly one, it is shared
                        // directly, and with none a toast appears.
                        if (cloudServices.size() > 1) {
                            ly_template.setVisibility(View.VISIBLE);
                            List<CloudService> shareChosen = new ArrayList<>();
                            for (CloudService cs : cloudServices) {
                                if (cs.isSelected) {
                                    shareChosen.add(cs);
                                }
                            }
                            // The chooser keeps its own selection apart from the detail strip,
                            // and allows only one to be selected at a time.
                            adapter = new CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_archive_template_layout) {


                                @Override
                                protected void convert(CommonViewHolder holder, CloudService cloudservice, int position) {
                                    TextView tv_template_name = (TextView) holder.getView(R.id.tv_template_name);
                                    ImageView iv_template_select = (ImageView) holder.getView(R.id.iv_template_select);
                                    tv_template_name.setText(cloudservice.tag);
                                    iv_template_select.setSelected(shareChosen.contains(cloudservice));
                                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!shareChosen.contains(cloudservice)) {
                                                shareChosen.clear();
                                                shareChosen.add(cloudservice);
                                                CloudAnalyseDetailMgr.this.adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            };
                            adapter.setItems(cloudServices);
                            recycler_view_share.setAdapter(adapter);
                            btn_confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    List<String> pdfUrlList = new ArrayList<>();
                                    for (CloudService cs : shareChosen) {
                                        if (!TextUtils.isEmpty(cs.pdfPath)) {
                                            pdfUrlList.add(cs.pdfPath);
                                        }
                                    }
                                    // Confirming needs at least one chosen report with a path. The
                                    // share popup is closed before the file share dialog opens.
                                    if (pdfUrlList.size() > 0) {
                                        popupShareWindow.dismiss();
                                        new FileShareDialog(mContext, pdfUrlList).show();
                                    } else {
                                        ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析报告");
                                    }
                                }
                            });
                        } else {
                            if (cloudServices.size() == 1) {
                                Dialog dialog = new FileShareDialog(mContext, cloudServices.get(0).pdfPath);
                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                    return;
                                }
                                dialog.show();
                            } else {
                                ToastUtil.showMsgInCenterLong(mContext, "没有可以分享的文件");
                            }
                            popupShareWindow.dismiss();
                        }
                        // A successful path returns here, so the archive option stays highlighted.
                        // Every path that showed a toast falls through and clears the highlight.
                        return;
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "未安装QQ或者微信，无法分享");
                    }
                }
                ly_share_archive.setSelected(false);
            }
        });
        ly_share_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupShareWindow.dismiss();
                // Opens the app's share screen with the request id, time and name; the values 2
                // and 1 are passed through as they are.
                ShareActivity.start(mContext, 2, mCloudServiceRoot.getRequestId(), 1, mCloudServiceRoot.getTime(), mCloudServiceRoot.getName());
            }
        });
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
        popupShareWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     *  云分析对应的二级一级更多选项框
     * @param cloudTags
     * @param parent
     */
    private void showAnalysePopupWindow(List<CloudTag> cloudTags, View parent) {

        // Asks which missing analysis types to request. Types that yield no service are dropped. A
        // single type is requested at once without a dialog; several open a checklist whose
        // confirm button requests the checked ones.
        List<CloudService> mSelectList = new ArrayList<>();
        for (CloudTag cloudTag : cloudTags) {
            CloudService mService = CloudUtil.getCloudServiceFromTag(cloudTag);
            if (mService != null) {
                mSelectList.add(mService);
            }
        }
        if (CollectionUtil.isEmpty(mSelectList)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }
        if (mSelectList.size() == 1) {
            List<String> mSelectTagList = new ArrayList<>();
            mSelectTagList.add(mSelectList.get(0).tag);
            reQuery(mCloudServiceRoot, mSelectTagList);
            return;
        }
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_analyse_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        View cancel_tv = contentView.findViewById(R.id.dialog_back);

        ImageView selectAll = contentView.findViewById(R.id.iv_choose_analyse_type_all);
        TextView tv_sure = contentView.findViewById(R.id.tv_analyse_type_send);

        CommonAdapter commonAdapter = new CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {

            @Override
            protected void convert(CommonViewHolder holder, CloudService item, int position) {
                View list_item_layout = holder.getView(R.id.list_item_layout);
                ImageView select = (ImageView) holder.getView(R.id.iv_select);
                TextView name = (TextView) holder.getView(R.id.tv_name);

                if (item.isSelected) {
                    select.setImageResource(R.drawable.icon_select_yes);
                } else {
                    select.setImageResource(R.drawable.icon_select_no);
                }
                name.setText(item.tag + "");
                list_item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggling a row updates the select-all icon. It shows "yes" only when
                        // every row in the list is checked.
                        item.isSelected = !item.isSelected;
                        notifyDataSetChanged();

                        selectAll.setImageResource(R.drawable.icon_select_yes);
                        for (CloudService cloudService : mSelectList) {
                            if (!cloudService.isSelected) {
                                selectAll.setImageResource(R.drawable.icon_select_no);
                            }
                        }
                    }
                });
            }
        };
        commonAdapter.setItems(mSelectList);
        recyclerView.setAdapter(commonAdapter);

        // Select-all only checks all rows; tapping it again does not clear them.
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CloudService cloudService : mSelectList) {
                    cloudService.isSelected = true;
                }
                selectAll.setImageResource(R.drawable.icon_select_yes);
                commonAdapter.notifyDataSetChanged();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CloudService> mCloudChoose = new ArrayList<>();
                for (CloudService cloudService : mSelectList) {
                    if (cloudService.isSelected) {
                        mCloudChoose.add(cloudService);
                    }
                }
                if (mCloudChoose.size() > 0) {
                    List<String> mSelectTagList = new ArrayList<>();
                    for (CloudService cloudService : mCloudChoose) {
                        mSelectTagList.add(cloudService.tag);
                    }

                    reQuery(mCloudServiceRoot, mSelectTagList);
                    popupWindowChoose.dismiss();
                } else {
                    ToastUtil.showMsgInCenterLong(mContext, "至少选择一个云分析项");
                }
            }
        });

        cancel_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindowChoose.dismiss();
            }
        });

        popupWindowChoose = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupWindowChoose.setFocusable(true);
        popupWindowChoose.setOutsideTouchable(true);
        popupWindowChoose.showAtLocation(parent, Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Both receivers pass the broadcast's "ids" list to `refreshNewAnalyseResult`.
     */
    private class NewAnalyseResultBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            refreshNewAnalyseResult(ids);
        }
    }

    private class NoAnalyseResultBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> ids = intent.getStringArrayListExtra("ids");
            refreshNewAnalyseResult(ids);
        }
    }

    /**
     * Reloads when any broadcast id matches a shown service, but only while the screen is visible.
     * A match while hidden leaves `mIsStateChange` set, and the next broadcast that arrives while
     * the screen is visible reloads, even without a match. `ids` must not be null when services
     * are shown.
     */
    public void refreshNewAnalyseResult(ArrayList<String> ids) {
        if (mCloudServiceRoot != null && !CollectionUtil.isEmpty(mCloudServiceRoot.getCloudServices())) {
            for (BaseCloudService baseCloudService : mCloudServiceRoot.getCloudServices()) {
                for (String id : ids) {
                    if (baseCloudService.id != null && id != null && baseCloudService.id.equals(id)) {
                        mIsStateChange = true;
                    }
                }
            }
            if (isVisible()) {
                if (mIsStateChange) {
                    refreshCloudServiceRoot();
                    mIsStateChange = false;
                }
            }
        }
    }

    @Override
    protected void addLayout() {
        // Builds the view tree only when it is not yet in the container and does not exist yet. An
        // existing, attached layout is just made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, cloudAnalyseDetailLayout)) {
            if (cloudAnalyseDetailLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(cloudAnalyseDetailLayout, params);
        } else {
            cloudAnalyseDetailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The layout is torn down before the base class handles back navigation, so receivers and
        // the open PDF are released first.
        destroyLayout();
        super.backBtnClick();
    }


    /**
     * Resets all screen state, unregisters the receivers and removes the layout. The file viewer
     * is stopped only when a layout existed; the PDF renderer is closed in any case.
     */
    @Override
    public void destroyLayout() {
        mIsOpen = false;
        mIsShowPdf = false;
        filePath = null;
        mCloudServiceRoot = null;
        canAccept = false;
        canCancel = false;
        shareId = null;
        chatMsgId = null;
        unregisterBroadcast();
        if (cloudAnalyseDetailLayout != null) {
            mUiContainer.removeView(cloudAnalyseDetailLayout);
            cloudAnalyseDetailLayout = null;

            if (mSuperFileView != null) {
                mSuperFileView.onStopDisplay();
                mSuperFileView = null;
            }
        }

        if (mRenderer != null) {
            try {
                closeRenderer();
            } catch (IOException e) {
                e.printStackTrace();
                mRenderer = null;
                mDescriptor = null;
            }
        }
    }

    /**
     * Each receiver is unregistered only when registered, and its field is nulled so a second call
     * does nothing.
     */
    private void unregisterBroadcast() {
        if (mNewAnalyseResultBroadcast != null) {
            mContext.unregisterReceiver(mNewAnalyseResultBroadcast);
            mNewAnalyseResultBroadcast = null;
        }
        if (mNoAnalyseResultBroadcast != null) {
            mContext.unregisterReceiver(mNoAnalyseResultBroadcast);
            mNoAnalyseResultBroadcast = null;
        }
    }


    @Override
    public void hiddenLayout() {
        if (cloudAnalyseDetailLayout != null) {
            cloudAnalyseDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Visible means the layout exists and is `VISIBLE`; a layout hidden by `hiddenLayout`
        // counts as not visible, so broadcast reloads wait.
        return cloudAnalyseDetailLayout != null && cloudAnalyseDetailLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the screen on top of the stack, then rebuilds this screen from scratch, so data from
     * an earlier visit is cleared before `setData` runs.
     */
    @Override
    public void showLayout() {
        List<BaseUIMgr> uiMgrs = mUiMgr.getUIMgrList();
        if (uiMgrs.size() > 0) {
            uiMgrs.get(uiMgrs.size() - 1).hiddenLayout();
        }

        super.showLayout();

        if (cloudAnalyseDetailLayout != null) {
            destroyLayout();
        }

        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }


}
