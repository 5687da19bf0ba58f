/*
 * Drives the snap detail screen for one gallery and brings that gallery's local copy in line with
 * the server. showWyJbxxFG switches which of three fragments is visible and which bottom buttons
 * appear, based on the online-preview and can-cancel flags. synIncrement2 loads the local
 * operation records, fetches the server's records, and sorts them by time. It applies each one on
 * an IO thread through synDownIncrementGallery, which may pull linked cloud query results through
 * synGalleryCloud. Progress is reported on the main thread, and uploadSync runs once every record
 * is handled. The error buffer is shared by all these helpers and collects failure text for logs,
 * exceptions and toasts.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.bean.OperRecord;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.netbean.OperRecordListNetBean;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * Acts as the screen's click listener and keyboard listener. All work runs against the single
 * gallery held in the gallery field.
 */
public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ScrollLayout scrollLayout;
    private RealPhotoFragment photoFragment;
    private GalleryJbxxFragment jbxxFragment;
    private ExternalSituationFragment situationFragment;
    private LinearLayout photoSnapDetail;
    private LinearLayout wySnapDetail;
    private LinearLayout wyJbxxDetail;
    /**
     * Field initializers run after the BaseUIMgr constructor, so mContext must already hold a
     * MainActivity by then, or this cast throws at construction.
     */
    private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();
    /**
     * These two flags record which fragment is in front. showWyJbxxFG clears the situation flag
     * and sets the jbxx flag.
     */
    private boolean isShowSituatFG = false;
    private boolean isShowJbxxFG;
    private UploadDialog uploadDialog;
    /**
     * This buffer is passed as the error output of every database and network helper below. Its
     * text ends up in log lines, exception messages and the failure toast.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * This buffer is used only for the cloud URL lookup, so messages from that lookup are kept out
     * of error.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Created on first use in synServiceBasic and reused after that. It is shown there but not
     * dismissed there.
     */
    ProgressDialog mProgress;

    private Gallery gallery;//编辑的图集实体
    private ImageView snapToTask;
    private View dikuaiImg;
    private LinearLayout bottomAction;
    private Button bottomSaveShareBtn;
    private Button bottomCancelShareBtn;

    /**
     * When this is true, the jbxx view shows only the save-share button.
     */
    private boolean mIsOnlinePreview = false; // 是否为分享在线预览模式
    /**
     * Checked only when not in online preview. When true, only the cancel-share button is shown.
     */
    private boolean mCanCancel = false; // 是否可取消分享

    /**
     * Disposed together with the sync subscription when the upload dialog is cancelled.
     */
    private Disposable synDisposable;

    private void showWyJbxxFG(boolean isInitJbxx) {
        // A plain commit throws IllegalStateException if the activity state is already saved. The
        // initial call uses commit, and later switches use commitAllowingStateLoss so they cannot
        // crash in that case.
        if (isInitJbxx) {
            supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).commit();
        } else {
            supportFragmentManager.beginTransaction().hide(photoFragment).show(jbxxFragment).hide(situationFragment).commitAllowingStateLoss();
        }
        // Only the jbxx tab is marked selected, so the tab highlight matches the fragment shown.
        photoSnapDetail.setSelected(false);
        wySnapDetail.setSelected(false);
        wyJbxxDetail.setSelected(true);
        isShowSituatFG = false;
        isShowJbxxFG = true;
        //底部按钮
        if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
            // bottomAction is hidden in all three cases. Online preview shows only save-share, a
            // cancellable share shows only cancel-share, and anything else shows only the dikuai
            // image.
            if (mIsOnlinePreview) {
                bottomAction.setVisibility(View.GONE);
                dikuaiImg.setVisibility(View.GONE);
                bottomCancelShareBtn.setVisibility(View.GONE);
                bottomSaveShareBtn.setVisibility(View.VISIBLE);
            } else {
                if (mCanCancel) {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.GONE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.VISIBLE);
                } else {
                    bottomAction.setVisibility(View.GONE);
                    dikuaiImg.setVisibility(View.VISIBLE);
                    bottomSaveShareBtn.setVisibility(View.GONE);
                    bottomCancelShareBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    private void snapToTask() {
        // This layout is hidden first, then the snap-to-task manager is shown with the same
        // gallery.
        hiddenLayout();
        mUiMgr.getSnapToTaskMgr().showLayout(gallery);
    }

    /**
     * Applies one server operation record to the local database. Object type 1 (gallery) supports
     * delete, add and modify, and type 3 (media) supports delete and add. Every path that does not
     * throw returns true. A database failure throws an Exception carrying the error text, which
     * ends the whole sync stream. Other combinations of type and operation fall through and are
     * ignored.
     */
    private boolean synDownIncrementGallery(OperRecordListNetBean.OperRecordNetBean operRecordNetBean, List<OperRecord> allOperRecords) throws Exception {
        if (operRecordNetBean.getObjtype() == 1) {//图集
            switch (operRecordNetBean.getOpttype()) {
                case 3://删除
                    if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(operRecordNetBean.getObjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    return true;
                case 1://添加;
                    if (!GalleryDbManager.getInstance(mContext).insertGalleryToDbByOperRecord(operRecordNetBean, error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }

                    // After the insert, linked cloud queries are pulled. If only a requestId is
                    // present, with both cloudId and webCloudId empty, they are resolved through
                    // the request. Otherwise cloudId and vipCloudId are synced, and webCloudId
                    // only when both of those are empty. For example, cloudId "a", empty
                    // vipCloudId and webCloudId "w" syncs only "a".
                    Gallery gallery = operRecordNetBean.getGallery();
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
                    return true;
                case 2://修改
                    // With no local records at all, the server version is applied unconditionally.
                    // The null argument means no local record id is tied to the change.
                    if (!CollectionUtil.isNotEmpty(allOperRecords)) {//没有本地操作操作记录，则更新最新图集
                        if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                        Gallery gallery2 = operRecordNetBean.getGallery();
                        if (gallery2 != null) {
                            if (!TextUtils.isEmpty(gallery2.getRequestId()) && TextUtils.isEmpty(gallery2.getCloudId()) && TextUtils.isEmpty(gallery2.getWebCloudId())) {
                                synGalleryCloudByRequestId(gallery2.getRequestId(), gallery2.getId());
                            } else {
                                synGalleryCloud(gallery2.getCloudId(), gallery2.getId());
                                synGalleryCloud(gallery2.getVipCloudId(), gallery2.getId());
                                if (TextUtils.isEmpty(gallery2.getCloudId()) && TextUtils.isEmpty(gallery2.getVipCloudId())) {
                                    synGalleryCloud(gallery2.getWebCloudId(), gallery2.getId());
                                }
                            }
                        }
                        return true;
                    }
                    // The first local record with the same gallery id and a delete or modify type
                    // decides the outcome, and the method returns right there. A matching record
                    // of any other type only sets the flag, and the scan continues.
                    boolean hasOtherLocalRecord = false;
                    for (OperRecord record : allOperRecords) {
                        if (record.getObjType() == 1 && record.getObjId().equals(operRecordNetBean.getObjid())) {
                            //本地记录操作
                            if (record.getOperType() == 3) {//本地有删除该图集——不处理
                                return true;
                            } else if (record.getOperType() == 2) {//本地有更新该图集
                                // Times are compared as longs. For example, local 2000 against
                                // server 1500 keeps the local edit. Equal times apply the server
                                // change, because only a strictly greater local time skips it.
                                if (StringUtil.getLong(record.getOperTime()) > StringUtil.getLong(operRecordNetBean.getOpttime())) {//本地较新——不处理
                                    return true;
                                } else {//更新本地
                                    // The matching local record's id is passed so the database
                                    // manager can tie this server change to that local record.
                                    if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, record.getId(), error)) {
                                        Log.e("haha", "synIncrement: " + error);
                                        throw new Exception(error.toString());
                                    }
                                    Gallery gallery3 = operRecordNetBean.getGallery();
                                    if (gallery3 != null) {
                                        if (!TextUtils.isEmpty(gallery3.getRequestId()) && TextUtils.isEmpty(gallery3.getCloudId()) && TextUtils.isEmpty(gallery3.getWebCloudId())) {
                                            synGalleryCloudByRequestId(gallery3.getRequestId(), gallery3.getId());
                                        } else {
                                            synGalleryCloud(gallery3.getCloudId(), gallery3.getId());
                                            synGalleryCloud(gallery3.getVipCloudId(), gallery3.getId());
                                            if (TextUtils.isEmpty(gallery3.getCloudId()) && TextUtils.isEmpty(gallery3.getVipCloudId())) {
                                                synGalleryCloud(gallery3.getWebCloudId(), gallery3.getId());
                                            }
                                        }
                                    }
                                    return true;
                                }
                            } else {
                                hasOtherLocalRecord = true;
                            }
                        }
                    }
                    //本地有该图集的其他操作记录——不处理
                    if (!hasOtherLocalRecord) {
                        if (!GalleryDbManager.getInstance(mContext).modifyGalleryByOperRecord(operRecordNetBean, null, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                        Gallery gallery4 = operRecordNetBean.getGallery();
                        if (gallery4 != null) {
                            if (!TextUtils.isEmpty(gallery4.getRequestId()) && TextUtils.isEmpty(gallery4.getCloudId()) && TextUtils.isEmpty(gallery4.getWebCloudId())) {
                                synGalleryCloudByRequestId(gallery4.getRequestId(), gallery4.getId());
                            } else {
                                synGalleryCloud(gallery4.getCloudId(), gallery4.getId());
                                synGalleryCloud(gallery4.getVipCloudId(), gallery4.getId());
                                if (TextUtils.isEmpty(gallery4.getCloudId()) && TextUtils.isEmpty(gallery4.getVipCloudId())) {
                                    synGalleryCloud(gallery4.getWebCloudId(), gallery4.getId());
                                }
                            }
                        }
                    }
                    // Returns true whether the change was applied or skipped.
                    return true;
            }
        } else if (operRecordNetBean.getObjtype() == 3) {//图片
            switch (operRecordNetBean.getOpttype()) {
                case 3://删除
                    // Media deletion needs both the media id and its parent object id.
                    if (!GalleryDbManager.getInstance(mContext).deleteMediaAndOperRecord(operRecordNetBean.getObjid(), operRecordNetBean.getParentobjid(), error)) {
                        Log.e("haha", "synIncrement: " + error);
                        throw new Exception(error.toString());
                    }
                    return true;
                case 1://添加;
                    // A null media object is skipped without error.
                    Media media = operRecordNetBean.getMedia();
                    if (media != null) {
                        //下载媒体文件
                        int snapWay = (Integer) SharedPrefrencesUtil.getData(mContext, "user", "SP_SNAP", Integer.valueOf(1));
                        if (snapWay == 2) {
                            if (!TextUtils.isEmpty(media.getServerpath())) {
                                // Files go into a per-gallery folder named after
                                // getGalleryOrDailyTaskId.
                                String dir = SurveyApp.USER_PATH + File.separator + "gallery" + File.separator + "media" + File.separator + media.getGalleryOrDailyTaskId();
                                int type = media.getType();
                                String suffix;
                                // Type 3 maps to .mp3, type 2 to .mp4, and any other type to .jpg.
                                // For example, type 2 for id "g1" gives "g1_<current millis>.mp4"
                                // in .../gallery/media/g1.
                                if (type == 3)
                                    suffix = ".mp3";
                                else if (type == 2)
                                    suffix = ".mp4";
                                else
                                    suffix = ".jpg";
                                String name = media.getGalleryOrDailyTaskId() + "_" + System.currentTimeMillis() + suffix;
                                if (mApp.getSurveyLogic().downloadFile(media.getServerpath(), name, dir, error)) {
                                    media.setLocalPath(dir + File.separator + name);
                                    media.setApplied(true);
                                }
                            }
                        }
                        if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, null, false, error)) {
                            Log.e("haha", "synIncrement: " + error);
                            throw new Exception(error.toString());
                        }
                    }
                    return true;
            }
        }
        // Object types other than 1 and 3 are ignored.
        return true;
    }

    /**
     * Local records must load first, because every server record is checked against them for
     * conflicts. A load failure ends with a toast before any network call is made.
     */
    private void synIncrement2(String token) {
        List<OperRecord> allOperRecords = new ArrayList<>();
        if (!GalleryDbManager.getInstance(mContext).getOperRecordsByGalleryIdFromDb(this.gallery.getId(), allOperRecords, error)) {
            synFailed("同步失败：" + error);
            return;
        }
        List<String> handledOperRecordIds = new ArrayList<>();
        // Single-element arrays let the anonymous callbacks update these counters, since captured
        // locals must be effectively final.
        int[] handledOperRecordNum = new int[]{0};
        int[] toBeHandleMediaNum = new int[]{0};

        Disposable subscribe = OkhttpUtils.getInstance()
                .getGallerySyncOne(mApp.getSurveyLogic().getUrlPrefix(), token, gallery.getId(), false)
                .map(new Function<String, OperRecordListNetBean>() {
                    @Override
                    public OperRecordListNetBean apply(String s) throws Exception {
                        Log.i("haha", "map: " + s);
                        return JSON.parseObject(s, OperRecordListNetBean.class);
                    }
                })
                .concatMap(new Function<OperRecordListNetBean, ObservableSource<OperRecordListNetBean.OperRecordNetBean>>() {
                    @Override
                    public ObservableSource<OperRecordListNetBean.OperRecordNetBean> apply(OperRecordListNetBean operRecordListNetBean) throws Exception {
                        Log.i("haha", "concatMap: ");
                        List<OperRecordListNetBean.OperRecordNetBean> nets = operRecordListNetBean.getData();
                        //按照操作时间从小到大排序，确保后操作的数据在后
                        Collections.sort(nets, new Comparator<OperRecordListNetBean.OperRecordNetBean>() {
                            @Override
                            public int compare(OperRecordListNetBean.OperRecordNetBean o1, OperRecordListNetBean.OperRecordNetBean o2) {
                                long a = StringUtil.getLong(o1.getOpttime());
                                long b = StringUtil.getLong(o2.getOpttime());
                                if (a > b) return 1;
                                else if (a < b) return -1;
                                return 0;
                            }
                        });
                        // An empty list emits one placeholder record so the subscriber still runs
                        // once. With a total of 0, progress jumps to 50 and uploadSync is called
                        // with an empty id list.
                        toBeHandleMediaNum[0] = nets.size();
                        if (toBeHandleMediaNum[0] == 0)
                            return Observable.just(new OperRecordListNetBean.OperRecordNetBean());
                        else
                            return Observable.fromIterable(nets);
                    }
                })
                .doOnNext(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                        Log.i("haha", "doOnNext: " + operRecordNetBean.getId());
                        // Runs on the IO scheduler, before observeOn moves to the main thread. An
                        // exception here goes to the error consumer, and the records after it are
                        // not applied.
                        synDownIncrementGallery(operRecordNetBean, allOperRecords);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OperRecordListNetBean.OperRecordNetBean>() {
                    @Override
                    public void accept(OperRecordListNetBean.OperRecordNetBean operRecordNetBean) throws Exception {
                        Log.i("haha", "subscribe accept: " + operRecordNetBean.getId());
                        if (toBeHandleMediaNum[0] == 0) {
                            uploadDialog.updateProgress(50, 100);
                        } else {
                            handledOperRecordNum[0]++;
                            // Progress runs from 10% to 50% across the records. For example, with
                            // 4 records, after the second one it is (2*0.4/4+0.1)*100 = 30.
                            uploadDialog.updateProgress((int) ((handledOperRecordNum[0] * 0.4F / toBeHandleMediaNum[0] + 0.1F) * 100.0F), 100);
                            // A record with a blank id still counts toward progress but is not
                            // added to the list passed to uploadSync.
                            if (!TextUtils.isEmpty(StringUtil.getString(operRecordNetBean.getId(), "")))
                                handledOperRecordIds.add(StringUtil.getString(operRecordNetBean.getId(), ""));
                        }
                        // Since records arrive in order on the main thread, this equality is
                        // reached exactly once, after the last record.
                        if (handledOperRecordNum[0] == toBeHandleMediaNum[0]) {
                            //全部处理完后上传同步
                            uploadSync(handledOperRecordIds);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("haha", "subscribe accept: " + throwable.getMessage());
                        synFailed("同步失败：" + throwable.getMessage());
                    }
                });
        // Cancelling disposes both streams, dismisses the dialog and reloads the gallery. Records
        // already written to the database stay written.
        uploadDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subscribe != null && !subscribe.isDisposed()) {
                    subscribe.dispose();
                }
                if (synDisposable != null && !synDisposable.isDisposed()) {
                    synDisposable.dispose();
                }
                if (uploadDialog != null)
                    uploadDialog.dismiss();
                refreshGallery();
            }
        });
    }

    private void synFailed(CharSequence error) {
        // The null check allows this to run even when no dialog was created.
        if (uploadDialog != null)
            uploadDialog.dismiss();
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * 从网络服务下载同步
     *
     * @param cloudId
     * @param missionId 任务id
     * @throws Exception
     */
    private void synGalleryCloud(String cloudId, String missionId) throws Exception {
        if (!TextUtils.isEmpty(cloudId)) {
            //判断本地是否有该云查询数据，有则不处理
            if (!CloudDbManager.getInstance(mContext).isExistCloudId(cloudId, error)) {
                CloudService cloudResult = mApp.getSurveyLogic().getCloudResultById(cloudId, error);
                if (cloudResult != null) {
                    //更新到数据库
                    cloudResult.type = 2;
                    cloudResult.state = 0;
                    cloudResult.missionId = missionId;
                    if (!CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudResult, error)) {
                        Log.e("haha", "synGalleryCloud: " + error);
                        throw new Exception("云查询写入失败：" + error);
                    }
                    //下载
                    if (!TextUtils.isEmpty(cloudResult.url) && !"null".equals(cloudResult.url)
                            || !TextUtils.isEmpty(cloudResult.url = mApp.getSurveyLogic().getCloudServiceDbUrl(cloudResult.requestId, cloudResult.tag, strErr))) {
                        if (!mApp.getSurveyLogic().downloadCloudResult(cloudResult.id, cloudResult.url, error)) {
                            Log.e("haha", "synGalleryCloud: " + error);
                        } else {
                            //判断文件是否存在
                            if (!FileUtil.isFileExist(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db")) {//下载失败
                                Log.e("haha", "synGalleryCloud: " + "数据下载失败" + error);
                                return;
                            }
                            try {
                                Long fileSize = FileUtil.getFileSize(SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db");
                                // A zero-length file marks the result with state 3 and stops
                                // without importing.
                                if (fileSize == 0) {
                                    cloudResult.state = 3;
                                    if (!CloudDbManager.getInstance(mContext).updateCloudAnalyzeState(cloudResult, error)) {
                                        Log.e("haha", "run: " + error);
                                    }
                                    return;
                                }
                            } catch (IOException e) {
                                Log.e("haha", "synGalleryCloud: 获取文件大小失败：" + e.getMessage());
                                return;
                            }

                            // The import reads the downloaded database file against the app's
                            // cloud node list.
                            if (!CloudDbManager.getInstance(mContext).importCloudFromDownload(mApp.getCloudNodeList(), SurveyApp.CLOUD_TEMP_PATH + File.separator + cloudResult.id + ".db", error)) {
                                Log.e("haha", "synGalleryCloud: 云查询数据导入失败：" + error);
                            }
                        }
                    }
                } else {
                    // A null result with an empty error buffer is skipped silently rather than
                    // thrown.
                    if (error.length() > 0)
                        throw new Exception("获取云查询信息失败：" + error);
                }
            }
        }
    }

    /**
     * 从网络服务下载同步
     *
     * @param requestId
     * @param missionId 任务id
     * @throws Exception
     */
    private void synGalleryCloudByRequestId(String requestId, String missionId) throws Exception {
        // A failed lookup or an empty result list returns without error. Each resolved id is
        // synced under the same mission id, and an exception from any one of them stops the loop.
        if (TextUtils.isEmpty(requestId)) return;
        List<CloudService> list = new ArrayList<>();
        if (!mApp.getSurveyLogic().getCloudServicesByRequestId(requestId, list, error)) {
            return;
        }
        if (CollectionUtil.isEmpty(list))
            return;
        for (CloudService cloudService : list) {
            synGalleryCloud(cloudService.id, missionId);
        }
    }

    //图集基本信息同步
    private Observable synServiceBasic() {
        // Returns null when offline, when the gallery is a drawn shape, or when the situation
        // fragment reports no change. Otherwise it returns the update request, delivered on the
        // main thread, and the caller must subscribe to it.
        if (!mApp.isOnlineLogin()) {//离线不做网络请求
            return null;
        }

        if (!gallery.isDrawShape() && situationFragment.checkChange()) {
            // The fragment's edits are saved into the gallery first, so the request below reads
            // the gallery name, type and description after any values this save writes.
            situationFragment.save(gallery);
            if (mProgress == null) mProgress = new ProgressDialog(mContext);
            // The dialog cannot be dismissed by back press or outside touch while the update runs.
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setTitle("请稍后...");
            mProgress.show();

            //网络同步
            return OkhttpUtils.getInstance().updateGalleryBasic(mApp.getSurveyLogic().getUrlPrefix(), gallery.getId(), gallery.getGalleryName(), gallery.getType(), gallery.getDesc())
                    .compose(RxJavaUtil.transformerToMain());
        }
        return null;
    }
}
