/*
 * Drives a patrol photo list screen. It loads gallery records from the local database one page at
 * a time. When the user is online, it then fetches server drone times and step indexes on a worker
 * thread and writes newer values back to the database before refreshing the adapters. It also
 * builds a PDF archive for one gallery, either requesting it directly or handing its photos to an
 * upload routine that reports through handler, and it pages patrol sign-in records. The error
 * buffer, progress dialog and mediaList are shared by these paths.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;
import app.recycler.MultiTypeAdapter;

import loadmore.LoadMoreAdapter;
import o5.i_2;
import o5.k_2;
import u5.f_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps list, filter and archive state in fields because the database loads, network calls and
 * broadcast refreshes all read and write the same lists.
 */
public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener {
    private TextView tvPatrolPhoto;

    private GwEditText et_searchkey;
    /**
     * Holds the page loaded by initDatas; the same list instance is passed to snapAdapter, so
     * changes to its items show after the next notify.
     */
    private List<Gallery> galleries = new ArrayList<>();
    private MultiTypeAdapter snapAdapter;
    private LoadMoreAdapter loadMoreAdapter;
    private ProgressDialog mProgress;
    /**
     * Collects error text from the database and network calls; callers read it with toString for
     * toasts and for the sign-in error.
     */
    StringBuffer error = new StringBuffer();
    private int count;
    /**
     * Gallery type passed as the first argument of both list queries in initDatas.
     */
    private int CURRENT_TYPE = 1009;
    private FilterBean filterBean = new FilterBean();
    public Handler handler;
    /**
     * True when the worker requests the PDF itself and must post the result message; false when
     * the upload path was taken instead.
     */
    private boolean canShareDirect = true;
    private r5.a_2 compositeDisposable;
    private Boolean isCollect = false;
    private View signViewRefresh;
    private PatrolTaskNetBean patrolTaskNetBean;
    private long startTime;
    private long endTime;
    private TaskChangeBroadcastReceiver mTaskChangeBroadcastReceiver;
    /**
     * Copy of isCollect taken after each initDatas query, recording which collect filter the shown
     * list came from.
     */
    private boolean organCollect = false;
    /**
     * Photos of the gallery being archived; cleared, refilled and sorted on the worker thread.
     */
    private List<Media> mediaList = new ArrayList<>();
    /**
     * The archive file, gallery and template id, together with isArchiveSharing, are stored in
     * fields before the worker starts, so they outlive the downloadGalleryPdf call.
     */
    private File archiveFile;
    private Gallery archiveGallery;
    private String archiveTemplateId;
    private boolean isArchiveSharing = false;
    /**
     * Sign-in records gathered across pages; its size decides which page getSignData requests
     * next.
     */
    private List<SignInDateBean> signInDateBeans = new ArrayList<>();

    /**
     * If the screen is visible, it reloads right away and clears mIsTaskChange; otherwise the flag
     * stays true to record the pending change.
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
     * Shows a dialog, so it needs the UI thread. It empties the gallery's archive folder and then
     * creates a fresh sub-folder named by the current milliseconds, so each run writes to a new
     * path such as archive/<id>/<millis>/.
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
        // The timestamp folder is created after the clean-up, so only the newest archive remains
        // under this gallery's folder.
        String path = parentDir + new Date().getTime() + File.separator;
        File desDir = new File(path);
        if (!desDir.exists()) {
            desDir.mkdirs();
        }
        String pdfName = "";
        // Type 908 builds the name from getTbbh and getTaskType; other types use the gallery name.
        // StringUtil.getString substitutes an empty string for missing values.
        if (gallery.getGalleryType() == 908) {
            // 以图斑编号和任务类型作为pdf名字
            pdfName = String.format(Locale.getDefault(), "%s-%s\u968f\u624b\u62cd\u6863\u6848.pdf", StringUtil.getString(gallery.getTbbh(), ""), StringUtil.getString(gallery.getTaskType(), ""));
        } else {
            pdfName = String.format(Locale.getDefault(), "%s\u968f\u624b\u62cd\u6863\u6848.pdf", StringUtil.getString(gallery.getGalleryName(), ""));
        }
        archiveFile = new File(path + pdfName);
        // A leftover file with the same name is deleted so the download writes a new one.
        if (archiveFile.exists()) {
            archiveFile.delete();
        }

        isArchiveSharing = true;
        archiveGallery = gallery;
        archiveTemplateId = templateBean.getId();

        // The photo query and then either the direct download or the upload run on a worker
        // thread; results return to the UI only through handler.
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                // 查询照片列表
                mediaList.clear();
                boolean result = false;
                canShareDirect = true;
                // If the photo query fails, canShareDirect stays true and result stays false, so
                // message 2 is sent.
                if (GalleryDbManager.getInstance(mContext).getPhotoListByGalleryIdFromDb(gallery.getId(), mediaList, error)) {
                    // With no photos, the share JSON gets the user name and an empty list, and the
                    // archive is requested at once.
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
                        // Puts marked photos before unmarked ones. Equal flags compare as 0 and
                        // Collections.sort is stable, so each group keeps its database order; for
                        // example, [A unmarked, B marked, C marked] becomes [B, C, A].
                        Collections.sort(mediaList, new Comparator<Media>() {
                            @Override
                            public int compare(Media o1, Media o2) {
                                return o1.isMark() == o2.isMark() ? 0 : (o1.isMark() ? -1 : 1);
                            }
                        });
                        // The upload routine receives handler, so this worker posts no message on
                        // this branch.
                        canShareDirect = false;
                        UptmpDbManager.getInstance(mContext).uploadMediaFilesToOss(mApp, mediaList, gallery, handler, error);
                    }
                }
                // 无需上传照片时直接通知下载结果
                if (canShareDirect) {
                    // The what values 2 and 1 tell the handler whether the direct download failed
                    // or succeeded.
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
     * Returns the WKT of a small square around the point, or null when either coordinate is not
     * positive or parsing fails. The corners lie at 45, 135, 225 and 315 degrees at a fixed
     * radius. For example, i = 0 gives r = 0.125 * 2π = π/4, so both offsets are about 0.7071
     * times the radius, putting that corner up and to the right.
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
            // Repeating the first corner closes the ring, which createLinearRing requires.
            coordinates[4] = coordinates[0];

            LinearRing ring = factory.createLinearRing(coordinates);
            Polygon polygon = factory.createPolygon(ring, null);
            // The polygon is written as text, read back and written again, so the result is the
            // reader's WKT form.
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
     * Appends one page of 20 sign-in records for the current patrol task; reset clears earlier
     * pages and shows the refresh view first. It returns silently when the login is offline or
     * there is no network. It needs patrolTaskNetBean, signViewRefresh and compositeDisposable to
     * be set.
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
        r5.b_2 subscription = i_2.f((k_2<List<SignInDateBean>>) subscribeEmitter -> {
            List<SignInDateBean> signInDateBeans = new ArrayList<>();
            // The page number comes from the count already held: 0 records gives page 1 and 40
            // gives page 3. Results fill a local list, so the field changes only in the success
            // callback.
            boolean result = mApp.getSurveyLogic().getPatrolSignInList(signInDateBeans, patrolTaskNetBean.getId(), this.signInDateBeans.size() / 20 + 1, 20, error);
            if (result) {
                subscribeEmitter.onNext(signInDateBeans);
                subscribeEmitter.onComplete();
            } else {
                subscribeEmitter.onError(new Throwable(error.toString()));
            }
        }).F(p6.a_2.b()).y(q5.a_2.a()).C(new f_2<List<SignInDateBean>>() {
            @Override
            public void accept(List<SignInDateBean> signInDateBeans) throws Exception {
                signViewRefresh.setVisibility(View.GONE);
                if (CollectionUtil.isNotEmpty(signInDateBeans)) {
                    PatrolQuickSnapMgr.this.signInDateBeans.addAll(signInDateBeans);
                    // A page of 20 or more passes true as notifyRecycler's second argument; a
                    // shorter page passes false.
                    notifyRecycler(true, signInDateBeans.size() >= 20);
                } else {
                    notifyRecycler(false, false);
                }
            }
        }, new f_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // On error the refresh view is hidden and the error text, taken from the error
                // buffer when the request failed, is shown in a toast.
                signViewRefresh.setVisibility(View.GONE);
                notifyRecycler(false, false);
                ToastUtil.showMsgInCenterLong(mContext, throwable.getMessage());
            }
        });
        compositeDisposable.c(subscription);
    }

    /**
     * Registers for the task.change action on mContext and keeps the receiver in a field, so the
     * same instance is available for unregistering.
     */
    private void initBroadcast() {
        mTaskChangeBroadcastReceiver = new TaskChangeBroadcastReceiver();
        IntentFilter filter = new IntentFilter("task.change");
        mContext.registerReceiver(mTaskChangeBroadcastReceiver, filter);
    }

    /**
     * Reloads the first page from the database. It applies the time range only when both bounds
     * are positive, and it uses the trimmed search text, the filter and the collect flag. Offline,
     * without network, or with no results, it shows the local list as it is; otherwise it syncs
     * drone times and steps first.
     */
    private void initDatas() {
        if (startTime > 0 && endTime > 0) {
            count = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, galleries, startTime, endTime, filterBean, et_searchkey.getText().toString().trim(), isCollect.booleanValue(), 0, error);
        } else {
            count = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, galleries, filterBean, et_searchkey.getText().toString().trim(), isCollect.booleanValue(), 0, error);
        }
        organCollect = isCollect;

        // A count of -1 marks a failed query; then the title shows 0 and the error text is
        // toasted.
        if (count != -1) {
            tvPatrolPhoto.setText("\u5de1\u67e5\u62cd\u7167(" + count + ")");
            if (galleries.size() == 0 || !mApp.isOnlineLogin() || !ConnectUtil.isNetworkConnected(mContext)) {
                if (loadMoreAdapter != null) {
                    // Load-more is offered only when exactly a full page came back: 20 enables it,
                    // 13 disables it.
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
            // Both id lists are joined with commas and the trailing comma is removed. For example,
            // galleries a, b and c with only b applied give ids "a,b,c" and applyIds "b".
            StringBuilder ids = new StringBuilder();
            StringBuilder applyIds = new StringBuilder();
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
            // Network calls run on a worker thread; gallery and database updates run back on the
            // UI thread after the dialog closes.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    boolean bResult = mApp.getSurveyLogic().getDroneTime(ids.toString(), hashMap, error);
                    boolean stepResult = true;
                    // Step indexes are requested only when some gallery is applied; otherwise
                    // stepResult stays true.
                    if (applyIds.length() > 0) {
                        stepResult = mApp.getSurveyLogic().getSnapStepsByIds(applyIds.toString(), stepMap, error);
                    }
                    // stepResult is reassigned, so the inner Runnable needs a final copy.
                    boolean finalStepResult = stepResult;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // If either call fails, all updates and the list refresh are skipped
                            // and only the error text is shown.
                            if (bResult && finalStepResult) {
                                for (Gallery gallery : galleries) {
                                    // A gallery is updated only when the server time, turned into
                                    // text and parsed with fallback 0L, is newer than the stored
                                    // one. Then the drone state becomes 1 and the new time is
                                    // saved. The apply flag is cleared in memory only if the
                                    // database write succeeds, and the last-modify time is set to
                                    // now.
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
                                    // Step indexes are applied separately from the drone time
                                    // check, for each gallery the server returned a step for.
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
}
