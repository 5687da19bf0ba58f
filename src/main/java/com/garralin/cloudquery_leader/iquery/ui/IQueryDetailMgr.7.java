/*
 * Runs a detail screen for one query record: it hosts a base-info fragment and a photo fragment in
 * a panel over the map, zooms the map to given points, and handles the back button by checking for
 * unsaved changes. Uploading starts in the three-argument uploadData, which shows a progress
 * dialog and opens an Observable. The Observable calls the four-argument uploadData. When the
 * record has media, uploadDataWithMedia sends each file, checks it by MD5, can anchor it on a
 * chain, updates it on the server and saves it locally. Only after every file has finished does
 * uploadIQueryBasic send the record itself. Failures reach the Observable's error handler, which
 * closes the dialog, shows a toast and can leave the screen. The upload counters, the error
 * buffers, verifyFalseCount and uploadToCurBizAlready are shared by these steps.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.Manifest;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Constant_SharedPreference;
import com.garralin.cloudquery_leader.app.GwJSONObject;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.net.interf.CommonInterface;
import com.garralin.cloudquery_leader.app.net.interf.MediaInterface;
import com.garralin.cloudquery_leader.app.net.interf.XcInterface;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.iquery.IQueryUploadManager;
import com.garralin.cloudquery_leader.iquery.UploadCallback;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryBaseInfoFragment;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryPhotoFragment;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;
import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private AudioRecordButton audioRecordBt;
    private CloudResultReciver cloudResultReciver;
    /**
     * Holds the Rx subscriptions created by uploads and by back handling, so they can be disposed
     * together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Sets the bottom edge of the visible area in zoomToCenter; zoomToBound reads
     * scrollLayout.maxOffset instead.
     */
    private int maxOffset;
    private ViewGroup rootLayout;
    private ScrollLayout scrollLayout;
    private Projection m_proj;

    private IQueryBaseInfoFragment jbxxFragment;
    private IQueryPhotoFragment photoFragment;
    private ConfigTaskInfo taskInfo;
    private IQueryBean bean;

    /**
     * Shared error buffer filled by the local database calls in syncMedias and by the MD5, chain
     * and media-update calls in uploadDataWithMedia; uploadIQueryBasic uses its own local buffer
     * instead.
     */
    private final StringBuffer strErr = new StringBuffer();

    UploadDialog uploadDialog;
    /**
     * Set from the caller's argument at the start of each upload made through the three-argument
     * uploadData.
     */
    private boolean seeXcTbDetailAfterUpload = false;
    private final StringBuffer uploadStrErr = new StringBuffer();
    /**
     * Reset by the three-argument uploadData, which uploads one record per call, so the total is
     * fixed at 1.
     */
    private int uploadedIQueryCount = 0, totalNeedUploadCount = 0;
    /**
     * Starts true for each upload and becomes false as soon as any media file reports uploadFail;
     * an MD5 mismatch does not change it.
     */
    private boolean isAllUploadSuccess = true;
    /**
     * When true, the null-bean path and the error path of uploadData also leave the screen through
     * realBack.
     */
    private boolean needFinishMgr = false;

    /**
     * Decides between updating and pushing anew in uploadIQueryBasic; it becomes true only after a
     * first successful push made while taskInfo is set.
     */
    private boolean uploadToCurBizAlready = false;//是否已经上传到当前业务中
    /**
     * Supplies lowerId whenever needAddLocalTb is true, so it must be non-null on those paths.
     */
    LownerConfigInfo uploadToBiz;

    /**
     * Asks on the UI thread whether the field results in retObj should replace the record's land
     * class and area. Either answer continues into the four-argument uploadData with the same
     * emitter, so the Observable stays open while the dialog is showing.
     */
    private void showXcTaskTip(String retObj, IQueryBean bean, boolean needAddLocalTb, boolean seeXcTbDetailAfterUpload, ObservableEmitter<Void> subscriber) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "所在图斑地类或面积与外业结果有变化，是否以外业结果为标准?");
                // The dialog is built before this check, but it is shown only while the activity
                // is still alive; otherwise no upload starts from here.
                if (ActivityUtil.isActivityFinishing(mContext)) {
                    return;
                }
                dialog.show();
                dialog.setLeftButtonText("是");
                dialog.setRightButtonText("否");
                dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                    @Override
                    public void onLeftButtonClick() {
                        dialog.dismiss();
                        double tbmj = 0;
                        String tbdl = "";
                        // The values are read only when f_shape is null. Otherwise tbmj stays 0
                        // and tbdl stays empty, and those defaults are still written into the
                        // bean. A parse error returns without uploading.
                        try {
                            GwJSONObject obj = new GwJSONObject(new JSONObject(retObj.toString()));
                            if (obj.isNull("f_shape")) {
                                tbmj = obj.getDouble("f_tbmj");
                                tbdl = obj.getString("f_tbdl_n1");
                            }
                        } catch (Exception e) {
                            return;
                        }

                        bean.tbdl = tbdl;
                        bean.tbmj = tbmj;

                        // needAddLocalTb is passed as true, so the upload is pushed to the
                        // business identified by uploadToBiz.
                        uploadData(bean, true, seeXcTbDetailAfterUpload, subscriber);
                    }

                    @Override
                    public void onRightButtonClick() {
                        dialog.dismiss();
                        // Answering no keeps the bean's own land class and area and uploads them
                        // unchanged.
                        uploadData(bean, true, seeXcTbDetailAfterUpload, subscriber);
                    }
                });
            }
        });
    }

    /**
     * Collects the media of all given records, keyed by id. An id that appears more than once is
     * taken from its first occurrence, and media with an empty id are skipped. Each collected item
     * is then inserted into the local database, or merged into the rows already there.
     */
    private void syncMedias(List<IQueryBean> beans) {
        List<String> existIds = new ArrayList<>();
        List<Media> existsMedias = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(beans)) {
            for (IQueryBean bean : beans) {
                if (!CollectionUtil.isNotEmpty(bean.mediaList)) {
                    continue;
                }
                for (Media media : bean.mediaList) {
                    if (!TextUtils.isEmpty(media.getId()) && !existIds.contains(media.getId())) {
                        existIds.add(media.getId());
                        existsMedias.add(media);
                    }
                }
            }
        }

        if (CollectionUtil.isNotEmpty(existsMedias)) {
            for (Media m : existsMedias) {
                // The lookup matches on the media id alone, so every existing row for that id is
                // found, not only rows of this record.
                String where = "f_id=" + m.getId();
                List<Media> listMedia = IQueryDbManager.getInstance().selectMedias(where, null, null, null, strErr);
                if (CollectionUtil.isEmpty(listMedia)) {
                    //数据库里不存在，新增
                    m.setGalleryOrDailyTaskId(bean.xcId);
                    m.setApplied(true);
                    if (!IQueryDbManager.getInstance().addMedia(m)) {
                        Log.e("iquery", "history media insert fail: " + strErr);
                    }
                    continue;
                }
                // Existing rows keep their local data and take only the server path from the
                // in-memory media; they are also marked as applied.
                for (Media tmp : listMedia) {
                    //数据表已经存在，更新
                    tmp.setGalleryOrDailyTaskId(bean.xcId);
                    tmp.setServerpath(m.getServerpath());
                    tmp.setApplied(true);
                    if (!IQueryDbManager.getInstance().addMedia(tmp)) {
                        Log.e("iquery", "history media insert fail: " + strErr);
                    }
                }
            }
        }
    }

    private void unregistBroadcast() {
        // Setting the field to null after unregistering makes a second call do nothing.
        if (cloudResultReciver != null) {
            LocalBroadcastManager.getInstance(mContext.getApplicationContext()).unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }
    }

    private void uploadData(IQueryBean bean, boolean needAddLocalTb, boolean _seeXcTbDetailAfterUpload) {
        // A null bean ends the upload with a toast before any counters or dialogs are touched.
        if (bean == null) {
            ToastUtil.showMsg(mContext, "待提交的数据为null");

            if (needFinishMgr) {
                realBack();
            }

            return;
        }

        seeXcTbDetailAfterUpload = _seeXcTbDetailAfterUpload;

        // Per-upload state is reset here, before the activity check below, so a finishing activity
        // still leaves these fields cleared.
        uploadedIQueryCount = 0;
        totalNeedUploadCount = 1;
        isAllUploadSuccess = true;
        uploadStrErr.setLength(0);

        //进度
        if (uploadDialog == null) {
            uploadDialog = new UploadDialog(mContext);
            uploadDialog.isShowSize(false);
            uploadDialog.isShowUpload(true);
            uploadDialog.setCancelable(false);
        }
        // If the activity is finishing, the method returns before showing the dialog or
        // subscribing, so nothing is uploaded.
        if (ActivityUtil.isActivityFinishing(mContext)) {
            return;
        }
        uploadDialog.show();
        uploadDialog.setCancelTvVisible(false);

        Disposable disposable = Observable.create(new ObservableOnSubscribe<Void>() {
            @Override
            public void subscribe(ObservableEmitter<Void> subscriber) throws Exception {
                // Only when the record goes to a business is a field result compared with the
                // drawn patch; otherwise the upload goes straight on without a business id.
                if (needAddLocalTb) {
                    StringBuilder retObj = new StringBuilder();
                    boolean needShowTip = false;
                    try {
                        if (!TextUtils.isEmpty(retObj)) {
                            GwJSONObject obj = new GwJSONObject(new JSONObject(retObj.toString()));
                            if (obj.isNull("f_shape")) {
                                //画的这个图斑的地类和面积跟返回的地类和面积作比较，如果不同，就提示用户
                                double tbmj_compare = obj.getDouble("f_tbmj");
                                String tbdl_n1_compare = obj.getString("f_tbdl_n1");
                                // BigDecimal.valueOf goes through Double.toString, so two equal
                                // doubles compare equal. For example, 1.5 against 1.5 is the same,
                                // while 1.5 against 1.50000001 sets needShowTip. A null bean.tbdl
                                // throws here and is reported through the catch as onError.
                                if (!bean.tbdl.equals(tbdl_n1_compare) ||
                                        !BigDecimal.valueOf(bean.tbmj).equals(BigDecimal.valueOf(tbmj_compare))) {
                                    needShowTip = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(new Throwable("获取地类信息失败：" + e.getMessage()));
                        return;
                    }

                    // A difference defers the upload to the user's choice in showXcTaskTip;
                    // otherwise the upload continues at once with the business id.
                    if (needShowTip) {
                        showXcTaskTip(retObj.toString(), bean, true, _seeXcTbDetailAfterUpload, subscriber);
                    } else {
                        uploadData(bean, true, _seeXcTbDetailAfterUpload, subscriber);
                    }

                } else {
                    uploadData(bean, false, _seeXcTbDetailAfterUpload, subscriber);
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Void>() {
            @Override
            public void accept(Void objectResponseObject) throws Exception {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Reached through onError, either from the land-class parse above or from
                // getOssFail during the media upload.
                uploadDialog.dismiss();
                ToastUtil.showMsg(mContext, "提交失败：" + throwable.getMessage());

                if (needFinishMgr) {
                    realBack();
                }
            }
        });

        compositeDisposable.add(disposable);
    }

    /**
     * Counts media for which the server media update reported status 2; it is reset at the start
     * of every four-argument uploadData.
     */
    AtomicInteger verifyFalseCount = new AtomicInteger(0);

    /**
     * Chooses the upload path. If any pending media file is no longer valid locally, the upload
     * stops with an explanation. If there are pending files, they go first. If there are none,
     * only the record is sent, with a business id when needAddLocalTb is set.
     */
    final void uploadData(IQueryBean bean, boolean needAddLocalTb, boolean _seeXcTbDetailAfterUpload, ObservableEmitter<Void> subscriber) {
        verifyFalseCount.set(0);//初始化校验置虚的个数
        List<Media> needUploads = getNeedUploadMediaList(bean);
        if (CollectionUtil.isNotEmpty(needUploads)) {
            boolean isMediaHasDel = false;
            // The scan stops at the first invalid file, because one missing file is enough to
            // abort the whole upload.
            for (Media media : needUploads) {
                if (!media.isLocalMediaValid()) {
                    isMediaHasDel = true;
                    break;
                }
            }
            if (isMediaHasDel) {
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is closed first so the explanation dialog is not
                        // hidden behind it.
                        uploadDialog.dismiss();
                        GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "\u5982\u679c\u4f60\u5728\u4e0a\u4e00\u6b21\u4fdd\u5b58\u9700\u8981\u4e0a\u4f20\u7684\u56fe\u7247\u4e4b\u540e\u6682\u65f6\u72b6\u6001\u4e0b\u91cd\u65b0\u5b89\u88c5\u4e86\u65b0\u7684apk\u6216\u8005\u91cd\u542f\u4e86\u624b\u673a\uff0c\u5219\u6682\u65f6\u72b6\u6001\u4e0b\u7684\u56fe\u7247\u4f1a\u4e22\u5931\n"
                                + "\n\u60c5\u51b5\u4e00:\u70b9\u51fb\u7684\u63d0\u4ea4\u6309\u94ae\u7684\u624b\u52a8\u4e0a\u4f20\uff0c\u5219\u9700\u8981\u4f60\u91cd\u65b0\u6dfb\u52a0\u4e4b\u524d\u8fd8\u672a\u4e0a\u4f20\u7684\u7167\u7247\u7136\u540e\u518d\u91cd\u65b0\u4fdd\u5b58\u518d\u6838\u5bf9\u4e0b\u518d\u70b9\u51fb\u624b\u52a8\u4e0a\u4f20\n"
                                + "\n\u60c5\u51b5\u4e8c:\u70b9\u51fb\u7684\u662f\u4e0a\u4f20\u6309\u94ae\u7684\u624b\u52a8\u4e0a\u4f20\u6216\u81ea\u52a8\u4e0a\u4f20\uff0c\u5219\u4f60\u8fdc\u7a0b\u8054\u7cfb\u540e\u53f0\u8fd0\u7ef4\u4eba\u5458\u4ece\u670d\u52a1\u5668\u7aef\u5220\u9664\u8fd9\u6bb5\u6570\u636e\u6216\u76f4\u63a5\u5220\u9664\u7167\u7247\u7684\u4e0a\u4f20\u72b6\u6001\uff0c\u56e0\u6b64\u5efa\u8bae\u4f7f\u7528\u4e0a\u4f20\u6309\u94ae\u7684\u624b\u52a8\u4e0a\u4f20");
                        dialog.setTextSize(11f);
                        if (ActivityUtil.isActivityFinishing(mContext)) {
                            return;
                        }
                        dialog.show();
                        dialog.setLeftButtonText("我知道了");
                        dialog.setRightButtonGone();
                        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                            @Override
                            public void onLeftButtonClick() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightButtonClick() {

                            }
                        });
                    }
                });
                // Completing rather than erroring means no failure toast and no realBack; the user
                // sees only the explanation dialog, and nothing is uploaded.
                subscriber.onComplete();
                return;
            }

            //先上传多媒体
            uploadDataWithMedia(bean, needAddLocalTb, _seeXcTbDetailAfterUpload, subscriber, needUploads);
        } else {
            // Without media the record is sent directly, and the result goes to
            // uploadIQueryCallback.
            String toUploadBizId = null;
            if (needAddLocalTb) {
                toUploadBizId = uploadToBiz.lowerId;
            }

            uploadIQueryBasic(toUploadBizId, bean, uploadIQueryCallback);
        }
    }

    /**
     * Uploads every pending file through IQueryUploadManager. Each callback, whether a success or
     * a failure, counts one file as finished. When the count reaches the list size, the record is
     * sent through uploadIQueryBasic, even if some files failed. Failures are collected in
     * uploadStrErr and isAllUploadSuccess. Only getOssFail ends the Observable with an error.
     */
    final void uploadDataWithMedia(IQueryBean bean, boolean needAddLocalTb, boolean _seeXcTbDetailAfterUpload, ObservableEmitter<Void> subscriber, List<Media> needUploads) {
        // A one-element array lets the anonymous callback change the count, because a captured
        // local variable must be effectively final.
        final int[] finishedCount = {0};
        IQueryUploadManager.getInstance().uploadMediaFiles(mContext, mApp, needUploads, new UploadCallback<Media>() {
            @Override
            public void uploadSuc(Media media, PubDef.GwMessage ret) {
                finishedCount[0]++;

                // md5校验
                boolean isMd5CheckSuccess = true;
                // The MD5 check runs only for a 32-character hash. If fetching the server-side MD5
                // fails, the check counts as passed; only a fetched MD5 that differs fails it.
                if (!TextUtils.isEmpty(media.getHash()) && media.getHash().length() == 32) {
                    StringBuffer obsMd5 = new StringBuffer();

                    if (CommonInterface.getInstance(mContext).getObsUrlMd5(media.getServerpath(), obsMd5, strErr)) {
                        Log.d("obs", "uploadSuc md5: " + obsMd5 + ", " + media.getHash());

                        if (!media.getHash().equals(obsMd5.toString())) {
                            isMd5CheckSuccess = false;
                        }
                    }
                }

                Log.d("obs", "uploadSuc isMd5CheckSuccess: " + media.getId() + ", " + isMd5CheckSuccess);

                // On a mismatch, chaining, the server update and the local save are all skipped.
                // The file still counts as finished below, so the record upload goes ahead.
                if (isMd5CheckSuccess) {
                    StringBuilder qkldm = new StringBuilder();
                    String certcode;
                    if (!TextUtils.isEmpty(media.getZsdm())) {
                        certcode = media.getZsdm();
                    } else {
                        // The certificate code comes from the media when it has one, and otherwise
                        // from the user preferences, defaulting to an empty string.
                        certcode = (String) SharedPrefrencesUtil.getData(mContext, "user", "certcode", "");
                    }
                    // The chain upload happens only when the preference requires it. Its result is
                    // stored only if it is non-empty, and a failure here does not stop the server
                    // update below.
                    if (Constant_SharedPreference.mediaNeedToChain(mContext) && CommonInterface.getInstance(mContext).uploadBlockChain(media.getHash_sm3(), certcode, media.getCheckCode(), qkldm, strErr)) {
                        if (!TextUtils.isEmpty(qkldm.toString())) {
                            media.setQkldm(qkldm.toString());
                        }
                    }

                    // Filled by updateMedia; the file is marked applied and saved locally only
                    // when that call succeeds.
                    AtomicInteger verificationStatus = new AtomicInteger(0);
                    if (MediaInterface.getInstance(mContext).updateMedia(media, verificationStatus, strErr)) {
                        if (2 == verificationStatus.intValue()) {
                            verifyFalseCount.set(verifyFalseCount.intValue() + 1);
                        }

                        media.setApplied(true);
                        IQueryDbManager.getInstance().addMedia(media);
                    }
                }

                //刷新进度
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Media uploads fill only the first half of the 100-step bar, using
                        // integer division. With 3 files the bar reads 16, 33 and then 50.
                        uploadDialog.updateProgress(
                                finishedCount[0] * 50 / needUploads.size(),
                                100);
                    }
                });

                // Reaching the total starts the record upload once, because each file increments
                // the count exactly once, in either uploadSuc or uploadFail.
                if (finishedCount[0] == needUploads.size()) {
                    String toUploadBizId = null;
                    if (needAddLocalTb) {
                        toUploadBizId = uploadToBiz.lowerId;
                    }

                    uploadIQueryBasic(toUploadBizId, bean, uploadIQueryCallback);
                }
            }

            @Override
            public void uploadSuccess(Media obj, StringBuffer retObj) {

            }

            @Override
            public void uploadFail(String obj) {
                // The error is kept for later reporting and the failed file still counts as
                // finished, so one failure does not block the record upload.
                isAllUploadSuccess = false;
                uploadStrErr.append(obj).append("\n");

                finishedCount[0]++;

                //刷新进度
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadDialog.updateProgress(
                                finishedCount[0] * 50 / needUploads.size(),
                                100);
                    }
                });

                if (finishedCount[0] == needUploads.size()) {
                    String toUploadBizId = null;
                    if (needAddLocalTb) {
                        toUploadBizId = uploadToBiz.lowerId;
                    }

                    uploadIQueryBasic(toUploadBizId, bean, uploadIQueryCallback);
                }
            }

            @Override
            public void getOssFail(String errMsg) {
                // An OSS failure does not advance finishedCount; it ends the Observable with an
                // error, which closes the dialog and shows a toast.
                subscriber.onError(new Throwable(errMsg));
            }
        });
    }

    /**
     * Sends the record synchronously, then reports the result to the callback. A null bean returns
     * without calling the callback at all.
     */
    final void uploadIQueryBasic(String toUploadBizId, IQueryBean bean, UploadCallback<IQueryBean> callback) {
        if (bean == null) {
            return;
        }

        // This local buffer shadows the field, so the error passed to uploadFail contains only
        // this call's error.
        StringBuffer strErr = new StringBuffer();
        StringBuffer detailUploadRet = new StringBuffer();
        boolean upRet;

        // With a task and a business id, the first successful push sets uploadToCurBizAlready, and
        // later uploads to that business update the record instead of pushing it again.
        if (taskInfo != null && !TextUtils.isEmpty(toUploadBizId)) {
            if (uploadToCurBizAlready) {//已推送到当前业务，则更新
                upRet = XcInterface.getInstance(mContext).updateIQueryDetailInBiz(bean, toUploadBizId, null, strErr);
            } else {//首次推送
                upRet = XcInterface.getInstance(mContext).pushIQueryDetailNew(bean, toUploadBizId, detailUploadRet, strErr);
                if (upRet) {
                    uploadToCurBizAlready = true;
                }
            }
        } else if (!TextUtils.isEmpty(toUploadBizId)) {
            // Without taskInfo the record is always pushed anew, and uploadToCurBizAlready is
            // neither read nor set.
            upRet = XcInterface.getInstance(mContext).pushIQueryDetailNew(bean, toUploadBizId, detailUploadRet, strErr);
        } else {//不推送到业务，只更新属性
            // Without a business id only the record's properties are updated, and detailUploadRet
            // stays empty for the callback.
            upRet = XcInterface.getInstance(mContext).updateXcProperties(bean, null, null, strErr);
        }

        if (callback != null) {
            if (upRet) {
                callback.uploadSuccess(bean, detailUploadRet);
            } else {
                callback.uploadFail(strErr.toString());
            }
        }
    }

    //调整地图级别和中心点
    private void zoomToBound(ArrayList<GeoPoint> pList) {
        // When the map uses GCJ-02, each WGS-84 point is converted first, so the bounds match the
        // map's coordinates.
        if (mApp.is_gcj02)//GCJ02坐标系时转换坐标
        {
            ArrayList<GeoPoint> pFixList = new ArrayList<GeoPoint>();
            for (GeoPoint p : pList) {
                pFixList.add(GCJ02Util.gps84ToGcj02Geo(p));
            }
            pList = pFixList;
        }
        MapBounds mapBounds = MapUtil.getMapBounds(m_proj, pList);
        ScreenPos minPos = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The fitting area starts below the status bar and ends above the panel. For example, with
        // a 1920 px screen, scrollLayout.maxOffset of 800 and 90 dp equal to 270 px, the bottom
        // edge is at 850.
        ScreenPos maxScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90));
        Log.i("haha", "zoomToBound maxScreenPos: " + maxScreenPos);
        ScreenBounds screenBounds = new ScreenBounds(minPos, maxScreenPos);
        ((MainActivity) mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
    }

    //以该点为中心，按屏幕可见区域的经纬度跨度缩放
    private void zoomToCenter(GeoPoint point, float zoom) {
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0.0f);
        // Sets the zoom, then measures how many E6 degrees the visible area spans at that zoom. It
        // builds a box of that size centred on the point and fits the map to the box through
        // zoomToBound.
        ScreenPos minPos = new ScreenPos(0.0f, DensityUtil.getStatusBarHeight(mContext));
        // The bottom edge here is the screen height minus (maxOffset - 44 dp), which differs from
        // the bottom margin used in zoomToBound.
        ScreenPos maxScreenPos = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44.0f)));
        MapPos minMapPos = ((MainActivity) mContext).getMapView().screenToMap(minPos);
        MapPos maxMapPos = ((MainActivity) mContext).getMapView().screenToMap(maxScreenPos);
        GeoPoint minGeoPoint = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, minMapPos);
        GeoPoint maxGeoPoint = com.garralin.cloudquery_leader.app.PubDef.getGeoPointFromPosOnMap(m_proj, maxMapPos);
        // Half spans use integer division. For example, with a latitude span of 20000 and a
        // longitude span of 30000 around (30000000, 120000000), leftTop is (30010000, 119985000)
        // and rightBottom is (29990000, 120015000).
        GeoPoint leftTop = new GeoPoint(point.getLatitudeE6() + Math.abs(maxGeoPoint.getLatitudeE6() - minGeoPoint.getLatitudeE6()) / 2,
                point.getLongitudeE6() - Math.abs(maxGeoPoint.getLongitudeE6() - minGeoPoint.getLongitudeE6()) / 2);
        GeoPoint rightBottom = new GeoPoint(point.getLatitudeE6() - Math.abs(maxGeoPoint.getLatitudeE6() - minGeoPoint.getLatitudeE6()) / 2,
                point.getLongitudeE6() + Math.abs(maxGeoPoint.getLongitudeE6() - minGeoPoint.getLongitudeE6()) / 2);
        ArrayList<GeoPoint> pList = new ArrayList<>();
        pList.add(leftTop);
        pList.add(rightBottom);
        zoomToBound(pList);
    }

    @Override
    protected void addLayout() {
        // The UI is built only the first time, when rootLayout is null. Later calls either add the
        // existing view again or just make it visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootLayout)) {
            if (rootLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootLayout, layoutParams);
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    public void addMedia(Media media) {
        // Media arriving before the photo fragment exists is dropped.
        if (photoFragment != null) {
            photoFragment.addMedia(media);
        }
    }

    @Override
    public void backBtnClick() {
        // Offline, or when not logged in online, the screen is left at once without any change
        // checks.
        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
            if (jbxxFragment != null) {
                jbxxFragment.clearFocus();
            }
            // Focus is cleared first and the state is read 100 ms later on the main thread, so
            // anything the fragment does on losing focus has run before the checks.
            Disposable disposable = Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(Long integer) throws Exception {
                    // If the area value is not valid, nothing happens and the user stays on the
                    // screen.
                    if (jbxxFragment.isMjValueValid()) {
                        // A change in either fragment leads to a prompt; with no change the screen
                        // is left directly.
                        if (jbxxFragment.checkChange() || photoFragment.checkChange()) {
                            if (!jbxxFragment.isSuccessChanged()) {
                                // The changes are incomplete, so the user must confirm: yes leaves
                                // without saving, and no stays on the screen.
                                GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "您尚未选择变化地类和变化地类面积，是否返回？");
                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                    return;
                                }
                                dialog.show();
                                dialog.setLeftButtonText("是");
                                dialog.setRightButtonText("否");
                                dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                    @Override
                                    public void onLeftButtonClick() {
                                        dialog.dismiss();
                                        realBack();
                                    }

                                    @Override
                                    public void onRightButtonClick() {
                                        dialog.dismiss();
                                    }
                                });
                                return;
                            }
                            // The changes are complete, so the save prompt takes over from here.
                            showSaveTipDlg();
                        } else {
                            realBack();
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                    Log.e("iquery", "accept: ", throwable);
                }
            });
            if (compositeDisposable != null) {
                compositeDisposable.add(disposable);
            }
        } else {
            realBack();
        }
    }

    @Permission(requestCode = 13, value = Manifest.permission.RECORD_AUDIO)
    public void checkAudioRecordPermission() {
        // Only sets the record button's permission flag when it is not yet set; audioRecordBt must
        // already exist when this runs.
        if (!audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(true);
        }
    }

}
