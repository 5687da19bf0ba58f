/*
 * Drives the detail screen of one quick-snap gallery record, held in the shared gallery field
 * together with its medias list. bindClick routes every tappable view to this manager and wires
 * voice recording: a finished clip becomes an audio Media that is written to the gallery database
 * and handed to the situation fragment. The share buttons pick a share-id path or a gallery-id
 * path, run the remote call off the callback chain and report back through a progress dialog and
 * toasts. After an upload it updates several database flags, and the focus and centre helpers
 * build map bounds from the gallery shape and from photo media points.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyzeMode;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import com.garralin.mobile.styles.MarkerStyleBuilder;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import androidx.core.content.ContextCompat;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import org.json.JSONException;
import org.json.JSONObject;

public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener,BaseFragment.OnKeyBoardLister {

    private AudioRecordButton audioRecordBt;
    private LinearLayout backPhotoReal;
    private ImageView backSnapDetail;
    private Button bottomCancelShareBtn;
    private Button bottomSaveShareBtn;
    private LinearLayout delPhotoReal;
    private View dikuaiImg;
    /**
     * When true, afterUploadGallery skips refreshListDatas at its end.
     */
    private boolean fromPhoto;
    private Gallery gallery;
    /**
     * Cleared by afterUploadGallery, but only when the draw-shape update succeeds; an early return
     * leaves it unchanged.
     */
    private boolean isNeedSave;


    private ExternalSituationFragment situationFragment;//外部情况


    private ImageView iv_sync;


    /**
     * Created lazily by the first finished recording and reused afterwards; touching outside does
     * not cancel it.
     */
    ProgressDialog mProgress;//进度框


    /**
     * Shared by both cancel-share paths, created lazily and set up once through
     * Common.SetProgressDialog.
     */
    private ProgressDialog mProgressDialog;


    private View iv_upload;//普通上传按键

    /**
     * In getGalleryCenter, selects the in-memory medias list (true) or a database query (false) as
     * the source of the fallback photo point.
     */
    private boolean mIsOnlinePreview;

    /**
     * Counts as set only when non-null, non-empty and not the text "null" in any letter case; then
     * save and cancel use the share-id calls, otherwise the gallery-id calls.
     */
    private String mShareId;
    /**
     * Passed to afterCancelShareGallery once a cancel succeeds.
     */
    private String mChatMsgId;
    /**
     * Passed with the gallery id to the old-gallery cancel call.
     */
    private String mUserTarget;

    private LinearLayout photoSnapDetail;
    private LinearLayout savePhotoReal;
    private ScrollLayout scrollLayout;
    private ImageView snapDetailBack;
    private ImageView snapDetailDel;
    private ImageView snapDetailIvArchive;
    private ImageView snapDetailIvCloud;
    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailSave;
    private ImageView snapToTask;
    private LinearLayout wyJbxxDetail;
    private LinearLayout wySnapDetail;
    /**
     * Items of type 1 supply the latitude and longitude used by the focus helpers and, in online
     * preview, by getGalleryCenter.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Output buffer handed to database and survey-logic calls; its text is what the failure toasts
     * show.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Separate message buffer used by the draw-shape and task-state updates in afterUploadGallery.
     */
    private StringBuffer strErr = new StringBuffer();


    /**
     * Disables the save button whether or not the update works, then marks the chat message saved
     * (flag 1) for this gallery. Only on success does it broadcast action "share.oper" with msgId
     * and shareoper=1; otherwise it toasts the error buffer.
     */
    private void afterSaveGallery(String msgId, String galleryId) {
        bottomSaveShareBtn.setEnabled(false);
        boolean isSave = ChatDbManager.getInstance(mContext).updateMessageIsSaveShareByID(
                1, galleryId, msgId, error);
        if (isSave) {
            Intent intent = new Intent("share.oper");
            intent.putExtra("msgId", msgId);
            intent.putExtra("shareoper", 1);
            mContext.sendBroadcast(intent);// 推送到聊天界面
        }else{
            ToastUtil.showMsg(mContext, "消息保存失败：" + error);
        }

    }

    /**
     * Sets the apply flag in memory before writing it to the database. Failures of the apply
     * update and the state/time update only toast and carry on, while a failed draw-shape update
     * returns early.
     */
    private void afterUploadGallery() {
        gallery.setApply(true);
        boolean updateGalleryApplySuc = GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), true, error);
        if(!updateGalleryApplySuc){
            ToastUtil.showMsgInCenterLong(mContext, error.toString());
        }

        // Writes state 2 with the current time in milliseconds and an empty first argument.
        boolean updatePublishStateSuc = GalleryDbManager.getInstance(mContext.getApplicationContext())
                .updateDroneStateAndTime("", gallery.getId(), 2,
                        System.currentTimeMillis(), error);
        if(!updatePublishStateSuc){
            ToastUtil.showMsgInCenterLong(mContext, error.toString());

        }

        // Resets the draw-shape flag to false; if this fails, the 908 task update, the isNeedSave
        // reset and the list refresh are all skipped.
        boolean updateGalleryIsDrawShapeSuc = GalleryDbManager.getInstance(mContext).updateIsDrawShapeByID(gallery.getId(), false, strErr);
        if(!updateGalleryIsDrawShapeSuc){
            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            return;
        }

        // Only galleries of type 908 also get their task state set to 1, and a failure there only
        // toasts.
        if(gallery.getGalleryType() == 908){
            boolean updateTaskStatusSuc = GalleryDbManager.getInstance(mContext).updateGalleryTaskState(
                    gallery.getId(), 1, strErr );


            if(!updateTaskStatusSuc){

                ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
            }
        }

        isNeedSave = false;//改变状态

        //更改列表状态
        if(!fromPhoto){
            refreshListDatas();
        }
    }

    /**
     * Every view given this as its listener is handled by this manager's onClick; the recorder and
     * the two share buttons get their own listeners below.
     */
    private void bindClick() {

        backSnapDetail.setOnClickListener(this);

        photoSnapDetail.setOnClickListener(this);

        wySnapDetail.setOnClickListener(this);

        wyJbxxDetail.setOnClickListener(this);

        snapDetailDel.setOnClickListener(this);

        snapDetailSave.setOnClickListener(this);

        snapDetailBack.setOnClickListener(this);

        dikuaiImg.setOnClickListener(this);


        snapDetailIvFocus.setOnClickListener(this);

        snapDetailIvLocate.setOnClickListener(this);

        snapDetailIvCloud.setOnClickListener(this);

        snapDetailIvNav.setOnClickListener(this);//导航

        snapDetailIvArchive.setOnClickListener(this);//归档

        delPhotoReal.setOnClickListener(this);//删除照片


        savePhotoReal.setOnClickListener(this);

        backPhotoReal.setOnClickListener(this);//返回

        snapToTask.setOnClickListener(this);//加入任务


        iv_sync.setOnClickListener(this);

        iv_upload.setOnClickListener(this);

        //设置audiorecordbutton的最大录音时间
        audioRecordBt.setMaxRecordTime(180);

        // Checks the recording permission once at bind time; the touch listener below checks again
        // on each press.
        checkAudioRecordPermission();

        //设置监听以检测录音权限变化
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Boolean checkAudioPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    if (checkAudioPermission) {
                        if (!audioRecordBt.isHasRecordPromission()) {
                            audioRecordBt.setHasRecordPromission(true);
                        }
                    } else {
                        if (audioRecordBt.isHasRecordPromission()) {
                            audioRecordBt.setHasRecordPromission(false);
                        }
                        Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();
                        checkAudioRecordPermission();
                    }
                }
                return false;
            }
        });

        // 启用或禁用外层区域中的拖动事件
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onActionDown() {
                scrollLayout.setEnable(false);
            }

            @Override
            public void onActionUp() {
                scrollLayout.setEnable(true);
            }
        });

        //录音监听
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(final float seconds, final String filePath) {
                if (situationFragment != null) {
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();
                    Observable.create(new ObservableOnSubscribe<Media>() {
                        @Override
                        public void subscribe(ObservableEmitter<Media> emitter) throws Exception {
                            MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(filePath));
                            if(mp != null){
                                // The duration is in milliseconds and integer division truncates
                                // it; for example 2500 ms gives 2 s, and 800 ms gives 0, which is
                                // raised to 1 so no clip has length 0.
                                int currSeconds = mp.getDuration();
                                mp.release();
                                currSeconds = currSeconds / 1000;
                                if (currSeconds == 0) {
                                    currSeconds = 1;
                                }
                                Media media = new Media();
                                media.setId(UUID.randomUUID().toString());
                                media.setLocalPath(filePath);
                                // Type 3 marks an audio item; the same 3 appears as a segment of
                                // the server path below.
                                media.setType(3);
                                media.setTime(System.currentTimeMillis() + "");
                                media.setTimeLength(currSeconds);
                                media.setGalleryOrDailyTaskId(gallery.getId());

                                File file = new File(filePath);
                                String serverPath = "media/" + mApp.getUserID() + "/" + gallery.getId() +
                                        "/" + media.getTime() + "/3/" + file.getName();
                                media.setServerpath(serverPath);

                                emitter.onNext(media);
                                emitter.onComplete();
                            }else{
                                // MediaPlayer.create gives null when the file cannot be opened,
                                // which ends the stream with this error instead of a Media.
                                emitter.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain())
                    .subscribe(new Consumer<Media>() {
                        @Override
                        public void accept(Media media) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // The check code is computed from the app key, or from an empty string
                            // when there is no key.
                            media.calAndSetCheckCode(mApp.m_AppKey == null ? "" : mApp.m_AppKey.toString());
                            // The boolean argument is true for every gallery type except 908. The
                            // clip reaches the fragment only after this save succeeds.
                            boolean isSave = GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, gallery.getGalleryType() != 908, error);
                            if (!isSave) {
                                Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                                return;

                            }
                            situationFragment.addAudio(media);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            // Shows the error message; in the null-player case that is the text
                            // passed to the Throwable above.
                            Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    });



                }
            }


        });

        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With a usable share id, the record is saved as a new gallery from that share;
                // otherwise the save is keyed by the current gallery id.
                if(mShareId!=null&&!mShareId.equals("")&&!mShareId.equalsIgnoreCase("null")){
                    saveNewGallery(mShareId);
                }else{
                    saveShareGallery(gallery.getId());
                }
            }
        });

        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same choice as the save button: a usable share id goes to the share-id cancel,
                // otherwise the gallery id and user target are used.
                if(mShareId!=null&&!mShareId.equals("")&&!mShareId.equalsIgnoreCase("null")){
                    cancelMyShareGallery(mShareId);
                }else{
                    cancelMyShareOldGallery(gallery.getId(),mUserTarget);
                }

            }
        });
    }

    /**
     * Returns before any dialog appears when the id is empty. The survey-logic call runs inside
     * the Observable, and results come through RxJavaUtil.transformerToMain. Both outcomes dismiss
     * the dialog first. Success ignores the emitted text and calls afterCancelShareGallery with
     * mChatMsgId, and failure toasts the text taken from the error buffer.
     */
    private void cancelMyShareGallery(final String shareIds) {
        if(TextUtils.isEmpty(shareIds)){
            ToastUtil.showMsg(mContext, "随手拍分享id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                boolean isSave = mApp.getSurveyLogic().cancelMyShareGallery(shareIds,error);
                if(isSave){
                    emitter.onNext("取消成功！");
                }else{
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        })
        .compose(RxJavaUtil.transformerToMain())
        .subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                afterCancelShareGallery(mChatMsgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Works the same way as cancelMyShareGallery, but keyed by gallery id plus user target and
     * calling the survey logic's old-gallery cancel.
     */
    private void cancelMyShareOldGallery(final String galleryId,final String userTaget) {
        if(TextUtils.isEmpty(galleryId)){
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                boolean isSave = mApp.getSurveyLogic().cancelMyShareOldGallery(galleryId,userTaget,error);
                if(isSave){
                    emitter.onNext("取消成功！");
                }else{
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        })
                .compose(RxJavaUtil.transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        afterCancelShareGallery(mChatMsgId);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //按照图斑和轨迹点范围聚焦
    private boolean focusAndZoomToGalleryShape(Gallery gallery) {
        // Photo points are turned into scaled integers, for example latitude 30.123456 becomes
        // 30123456.
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
        for(Media m : medias){
            if(m.getType() == 1){
                GeoPoint geoPoint = new GeoPoint((int)(m.getLat()*1000000), (int)(m.getLon()*1000000));
                if(geoPoints == null || geoPoints.size() == 0){
                    if(geoPoints == null){
                        geoPoints = new ArrayList<>();
                    }
                    geoPoints.add(geoPoint);
                }else{
                    // Each photo point is inserted before the last shape point. For shape [A,B,C],
                    // photo P gives [A,B,P,C], then photo Q gives [A,B,P,Q,C]. With an empty or
                    // null shape, the point is simply appended.
                    int index = geoPoints.size() - 1;
                    geoPoints.add(index, geoPoint);
                }
            }
        }
        // Returns false only when the shape list was null and no type-1 media exist; an empty
        // non-null list still goes to zoomToBound and returns true.
        if(geoPoints != null){
            zoomToBound(geoPoints);
            return true;
        }else{
            return false;
        }
    }


    //按照图斑范围聚焦，没有图斑时按照照片点范围聚焦
    private boolean focusAndZoomToGalleryShapeOrMedia(Gallery gallery) {
        if(gallery == null){
            return false;
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);

        if(CollectionUtil.isNotEmpty(geoPoints)){
            zoomToBound(geoPoints);
            return true;
        }
        ArrayList<GeoPoint> media_geoPoints = new ArrayList<>();
        for(Media m : medias){
            if(m.getType() == 1){
                media_geoPoints.add(new GeoPoint((int)(m.getLat()*1000000), (int)(m.getLon()*1000000)));
            }
        }

        if(CollectionUtil.isNotEmpty(media_geoPoints)){
            zoomToBound(media_geoPoints);
            return true;
        }
        return false;
    }


    /**
     * Builds a one-key JSON object whose key is the name of analyze mode 1 and whose value is
     * jsonTag. If put throws, the stack trace is printed and "{}" is returned.
     */
    private String getDistplayAnalyzeTypeJson(String jsonTag) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(CloudAnalyzeMode.getCloudAnalyzeModeName(mContext, 1), jsonTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }


    /**
     * Returns a default GwPoint for a null gallery. With shape points it prefers the GeoBound
     * centre and otherwise averages the scaled coordinates. Without shape points it takes the
     * first type-1 media, from memory or from the database, and falls back to the default point.
     */
    private PubDef.GwPoint getGalleryCenter(){
        PubDef.GwPoint gwPoint = new PubDef.GwPoint();
        if(gallery == null){
            return gwPoint;
        }
        ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(gallery);
        if(geoPoints != null){
            GeoBound bound = new GeoBound(geoPoints);
            if(bound.mGeoCenter != null){
                gwPoint = PubDef.GeoPointToGwPoint(bound.mGeoCenter);
                return gwPoint;
            }else{
                double allLatitude = 0d;
                double allLongitude = 0d;
                for (int i = 0; i < geoPoints.size(); i++) {
                    allLatitude = allLatitude +
                            (geoPoints.get(i).getLatitudeE6());
                    allLongitude = allLongitude +
                            (geoPoints.get(i).getLongitudeE6());
                }
                // The average is truncated to an integer before scaling back. For example,
                // latitudes 30000000 and 30000003 average 30000001.5, which becomes 30000001 and
                // then 30.000001.
                gwPoint.dLat = (int)(allLatitude / geoPoints.size()) / 1000000.0;
                gwPoint.dLon = (int)(allLongitude / geoPoints.size()) / 1000000.0;
                return gwPoint;
            }

        }else{
            if(mIsOnlinePreview){
                for(Media m : medias){
                    if(m.getType() == 1){
                        gwPoint.dLat = m.getLat();
                        gwPoint.dLon = m.getLon();
                        return gwPoint;
                    }
                }
            }else{
                List<Media> list = new ArrayList<>();
                boolean isGetSuc = GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(
                        gallery.getId(), list, error);
                // A failed database read skips the loop and falls through to the default point.
                if (isGetSuc) {
                    for(Media m : list){
                        if(m.getType() == 1){
                            gwPoint.dLat = m.getLat();
                            gwPoint.dLon = m.getLon();
                            return gwPoint;
                        }
                    }
                }
            }
            return gwPoint;

        }
    }

    /**
     * Marker style for an ordinary item: arrow bitmap picture_arrow_0 at size 18, scaled by screen
     * density.
     */
    private MarkerStyleBuilder getNomalMSB(){
        MarkerStyleBuilder nomalMarkerStyleBulider = new MarkerStyleBuilder();
        nomalMarkerStyleBulider.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));

        nomalMarkerStyleBulider.setScaleWithDPI(true);
        nomalMarkerStyleBulider.setSize(18);
        return nomalMarkerStyleBulider;
    }

    /**
     * Same as the normal style but with the caller's drawable at the larger size 26.
     */
    private MarkerStyleBuilder getPlaneMSB(int resId){
        MarkerStyleBuilder nomalMarkerStyleBulider = new MarkerStyleBuilder();
        nomalMarkerStyleBulider.setBitmap(PubDef.resIdToGwBitmap(mContext, resId));

        nomalMarkerStyleBulider.setScaleWithDPI(true);
        nomalMarkerStyleBulider.setSize(26);
        return nomalMarkerStyleBulider;
    }

    /**
     * Selected-state counterpart of getNomalMSB; only the bitmap differs, and the size stays 18 so
     * a marker keeps its size when selected.
     */
    private MarkerStyleBuilder getSelMSB(){
        MarkerStyleBuilder selMarkerStyleBulider = new MarkerStyleBuilder();

        selMarkerStyleBulider.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        selMarkerStyleBulider.setScaleWithDPI(true);
        selMarkerStyleBulider.setSize(18);
        return selMarkerStyleBulider;
    }
}
