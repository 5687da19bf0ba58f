/*
 * Handles the two network actions of the snap detail screen: importing a shared gallery entry with
 * its media, and sending a gallery's shape as a new cloud query. saveShareGallery fetches the
 * entry and downloads its media on a worker thread. It then posts a runnable to the UI thread that
 * writes the gallery and media to the local database and calls afterSaveGallery. sendCloudQuery
 * checks login and network, builds a CloudService from the gallery's WKT shape and submits it
 * through an RxJava Observable. On success it stores the query record, links it to the gallery and
 * refreshes the list. Both paths share the error buffer and the progress dialog, which is created
 * on first use.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.Spatialcalculate;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

/**
 * 随手拍详情
 */
public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Shared error buffer passed to each logic and database call in both methods; toasts and logs
     * read their failure text from it, and the same instance is written on the worker thread and
     * read on the UI thread.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Chat message id handed to afterSaveGallery, together with the saved gallery's id, once an
     * import finishes.
     */
    private String mChatMsgId;
    private Gallery gallery;
    /**
     * Created by whichever method needs it first and reused afterwards; every path that shows it
     * dismisses it, on success and on failure.
     */
    private ProgressDialog mProgressDialog;

    /**
     * When set, this icon switches to the in-progress drawable after a successful submit; when
     * null, that step is skipped.
     */
    private ImageView snapDetailIvCloud;

    /*** 获取并保存分享的随手拍 ***/
    private void saveShareGallery(final String galleryId) {
        // An empty id stops here with a toast, before any dialog is shown or any thread is
        // started.
        if (TextUtils.isEmpty(galleryId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("数据获取中");
        mProgressDialog.show();
        // The fetch and the downloads run off the UI thread; every database write and UI update is
        // posted back through runOnUiThread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // This local gallery shadows the field of the same name; acceptSharedGallery fills
                // this fresh instance, which the posted runnables then save.
                final Gallery gallery = new Gallery();
                if (!mApp.getSurveyLogic().acceptSharedGallery(galleryId, gallery, error)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, "获取随手拍失败：" + String.valueOf(error));
                        }
                    });
                    return;
                }
                Runnable myRunnable = null;
                // With no online media there is nothing to download, so the runnable only saves
                // the gallery and its last-modify time.
                if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
                    myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            // Imported entries are stored with gallery type 907 in both branches.
                            gallery.setGalleryType(907);
                            boolean saveGallery = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error);
                            if (!saveGallery) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + String.valueOf(error));
                                return;
                            }
                            // A failed timestamp update is only logged, and the import still
                            // reports success.
                            boolean isUpdateLastTime = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);
                            if (!isUpdateLastTime) {
                                Log.e("haha", "run: " + String.valueOf(error));
                            }
                            ToastUtil.showMsg(mContext, "保存成功");
                            afterSaveGallery(mChatMsgId, gallery.getId());
                        }
                    };
                } else {
                    // Downloads run one after another on the worker thread. Null entries, entries
                    // without a URL and failed downloads are skipped; a skipped media gets no
                    // local path but stays in the list.
                    for (Media media : gallery.getOnlineMediaList()) {
                        if (media == null || TextUtils.isEmpty(media.getDownloadUrl())) {
                            continue;
                        }
                        // The name is the URL text after the last slash. For example,
                        // ".../abc/photo" with type 2 becomes "photo.mp4", while "x.jpg" with any
                        // type other than 2 or 3 stays "x.jpg".
                        String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                        String temp = ".jpg";
                        switch (media.getType()) {
                            case 2:
                                temp = ".mp4";
                                break;
                            case 3:
                                temp = ".mp3";
                                break;
                            default:
                                break;
                        }
                        if (!fileName.endsWith(temp)) {
                            fileName = fileName + temp;
                        }
                        // All media of one import go into a folder named after the gallery id,
                        // under the gallery media directory.
                        String localPath = SurveyApp.GALLERY_DIR_PATH + File.separator + "media" + File.separator + galleryId;
                        //下载多媒体
                        if (!mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, localPath, error)) {
                            continue;
                        }
                        // The stored path is the folder plus the adjusted file name, which matches
                        // where downloadFile was asked to write.
                        media.setLocalPath(localPath + File.separator + fileName);
                    }
                    //这里判断随手拍是否保存成功，成功则保存多媒体
                    myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            gallery.setGalleryType(907);
                            // The gallery is saved first; if that fails, no media rows are
                            // written.
                            boolean saveGallery = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error);
                            if (!saveGallery) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + String.valueOf(error));
                                return;
                            }
                            boolean isMediaSaveSuccess = true;
                            // Each media in the list is saved, including those whose download was
                            // skipped. Any single failure turns the message into a partial-success
                            // toast, but the loop goes on and afterSaveGallery still runs.
                            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                                for (Media media : gallery.getOnlineMediaList()) {
                                    boolean isSave = GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, true, error);
                                    if (!isSave) {
                                        isMediaSaveSuccess = false;
                                    }
                                }
                            }
                            ToastUtil.showMsg(mContext, isMediaSaveSuccess ? "保存成功" : ("随手拍部分保存成功：" + String.valueOf(error)));
                            afterSaveGallery(mChatMsgId, gallery.getId());
                        }
                    };
                }
                ThreadUtil.runOnUiThread(myRunnable);
            }
        });
    }

    /**
     * 发送云查询
     */
    private void sendCloudQuery(Gallery gallery) {
        // An offline login or a missing network ends with a toast before any parsing starts or any
        // dialog is shown.
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        /** 拼接数据 **/
        WKTReader wktR = new WKTReader();
        Geometry geom = null;
        WKBWriter wkbw = new WKBWriter();
        byte[] wkb = null;
        // The WKT shape is parsed once and reused, as WKB for the shape field and as text for the
        // wkt field; a parse error shows its message and aborts.
        try {
            geom = wktR.read(gallery.getShape());
            wkb = wkbw.write(geom);
        } catch (ParseException e) {
            e.printStackTrace();
            ToastUtil.showMsg(mContext, "获取多边形信息失败：" + e.getMessage());
            return;
        }
        if (geom == null) {
            ToastUtil.showMsg(mContext, "获取多边形失败");
            return;
        }
        CloudService bulletinCloud = new CloudService();
        // missionId ties the query to this gallery, while the query's own id is a fresh random
        // UUID that is later stored on the gallery as its cloud id.
        bulletinCloud.missionId = gallery.getId();
        bulletinCloud.id = UUID.randomUUID().toString();
        //根据图形获取图斑中心点
        ArrayList<GeoPoint> polygonPointArray = MapUtil.getGeoPointList(geom);
        // The sums are integers and the division by the point count truncates before the result is
        // scaled by 1E6. For example, mLat values 30000000 and 30000003 give 60000003 / 2 =
        // 30000001, which becomes 30.000001. With no points, the center fields keep their
        // defaults.
        if (polygonPointArray != null && polygonPointArray.size() != 0) {
            //这里求中心点的方式是直接求和平均
            long lonSum = 0;
            long latSum = 0;
            for (GeoPoint geoPoint : polygonPointArray) {
                latSum += geoPoint.mLat;
                lonSum += geoPoint.mLon;
            }
            bulletinCloud.centerLat = ((latSum / polygonPointArray.size()) / 1E6);
            bulletinCloud.centerLon = ((lonSum / polygonPointArray.size()) / 1E6);
        }
        //分析类型
        String analyzeTypeDisplay = mApp.getAnalyzeTypes();
        // When no analysis types are stored, the four default types are used and saved back to the
        // app, so later queries start from them.
        if (TextUtils.isEmpty(analyzeTypeDisplay)) {
            analyzeTypeDisplay = "地类分析、权属分析、基本农田分析、规划分析";
            mApp.setAnalyzeTypes(analyzeTypeDisplay);
        }
        // The same display string feeds both the JSON selection, through
        // getDistplayAnalyzeTypeJson, and the exchange field.
        bulletinCloud.analyzeType_choose = getDistplayAnalyzeTypeJson(analyzeTypeDisplay);
        bulletinCloud.analyzeType_exchange = analyzeTypeDisplay;
        //请求时间
        long time = System.currentTimeMillis();
        bulletinCloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date(time));
        bulletinCloud.wkt = geom.toText();
        bulletinCloud.shape = wkb;
        bulletinCloud.type = 2;
        // The area from the WKT is divided by 666.66 and rounded half-up to two decimals; for
        // example, 1000.0 gives 1.500015, which becomes 1.50.
        bulletinCloud.mj = new BigDecimal(MapUtil.getArea(gallery.getShape()) / 666.66).setScale(2, RoundingMode.HALF_UP).doubleValue();
        //获取云查询图斑范围
        ArrayList<GeoPoint> mPointList = MapUtil.getGeoPointList(gallery);
        GeoBound bound = new GeoBound(mPointList);
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(),
                bound.getLeft()), new GeoPoint(bound.getTop(), bound.getRight()));
        Spatialcalculate.toMeters(new GeoPoint(bound.getTop(),
                bound.getLeft()), new GeoPoint(bound.getBottom(), bound.getLeft()));
        //进度框
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setTitle("请稍后...");
        mProgressDialog.show();
        // mod is set before serialization so the JSON carries the Gallery mode; the same value is
        // turned back into a CloudMod for the submit call.
        bulletinCloud.mod = CloudMod.Gallery.getValue();
        // The JSON is built on the calling thread before subscribing, so it reflects the fields
        // set above; later changes such as state do not reach it.
        final String finalJson = CloudUtil.changeNotArrayDateToJson(bulletinCloud);
        final CloudService cloudService = bulletinCloud;
        Observable.create(new ObservableOnSubscribe<CloudService>() {
            @Override
            public void subscribe(ObservableEmitter<CloudService> emitter) throws Exception {
                boolean isSucc = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.bh, finalJson,
                        cloudService.centerLon, cloudService.centerLat, cloudService.id, CloudMod.valueOf(cloudService.mod),
                        false, new StringBuffer(), new StringBuffer(), error);
                // A failed submit becomes an onError carrying the error text, which the second
                // Consumer shows in a toast.
                if (!isSucc) {
                    emitter.onError(new Throwable(error.toString()));
                } else {
                    emitter.onNext(cloudService);
                    emitter.onComplete();
                }
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<CloudService>() {

            @Override
            public void accept(final CloudService cloudService) throws Exception {
                // Runs after a successful submit: a non-cancellable success dialog is shown and a
                // 3 second timer dismisses it on the main thread, while the query is recorded
                // locally.
                mProgressDialog.dismiss();
                SuccessDialog successDialog = new SuccessDialog(mContext);
                successDialog.setCancelable(false);
                successDialog.setCanceledOnTouchOutside(false);
                successDialog.show();
                // 定时3秒
                Observable.timer(3000, TimeUnit.MILLISECONDS)
                        // 返回主线程处理
                        .observeOn(AndroidSchedulers.mainThread())
                        // 订阅 事件监听
                        .subscribe(new Consumer<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                //这里3秒后隐藏对话框
                                successDialog.dismiss();
                            }
                        });
                // State 0 is set on the record before it is added to the cloud database; a failed
                // insert only shows a toast, and the gallery is still updated.
                cloudService.state = 0;
                boolean isSaveSuc = CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, error);
                if (!isSaveSuc) {
                    ToastUtil.showMsg(mContext, "将云查询记录写入数据库失败：" + String.valueOf(error));
                }
                gallery.setCloudId(cloudService.id);
                // Only galleries of type 908 get task state 1 when a query is attached.
                if (gallery.getGalleryType() == 908) {
                    gallery.setTaskState(1);
                }
                isSaveSuc = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error);
                if (!isSaveSuc) {
                    Log.e("haha", "accept: " + String.valueOf(error));
                }
                if(snapDetailIvCloud!=null){
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
                //这里需要刷新一下列表
                boolean isUpdateSucc = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error);
                if (!isUpdateSucc) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    refreshListDatas();
                }
                // The gallery's last-modify time becomes the request time in milliseconds, written
                // through updateLastModifyTimeByID; a failure is only logged.
                gallery.setLastModifyTime(String.valueOf(time));
                isSaveSuc = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error);
                if (!isSaveSuc) {
                    Log.e("haha", "accept: " + String.valueOf(error));
                }

                // Called last, after all local writes, with the submitted record.
                newAddAdvCloudInfo(cloudService);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Dismisses the dialog and shows the Throwable's message, which for a failed
                // submit is the error buffer text.
                mProgressDialog.dismiss();
                ToastUtil.showMsg(mContext, "云查询请求失败：" + throwable.getMessage());
            }
        });
    }
}
