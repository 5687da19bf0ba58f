/*
 * Wires up the detail screen for one configured-task tuban record: its click and touch handlers,
 * recording audio into Media rows, overlaying a newest image on the map, detecting unsaved tab
 * edits and cancelling a share on the server. Slow work (probing audio files, server calls) runs
 * off the main thread through RxJava or ThreadUtil. Results are posted back to the main thread,
 * where the progress dialog is dismissed before the UI is updated or a toast is shown. The
 * handlers share several fields: the tab fragment map and the name of the tab that receives audio,
 * the "f_id" entry of tuBanKeyValue, the error buffers and two progress dialogs that are created
 * on first use.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import maputil.StringMapUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amazonaws.util.Base64;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.ui.fragment.ConfigTaskTab3Fragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.MapVec;
import com.garralin.mobile.layers.RasterTileLayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.functions.Consumer;

public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Shared by the newest-image request and share cancellation; each one resets its message
     * before showing it, because the same instance is reused.
     */
    ProgressDialog mProgressDialog;
    /**
     * Used only while a finished recording is being probed and stored.
     */
    ProgressDialog mProgress;

    /**
     * Out-parameter that receives failure text from insertMedia and cancelMyShareTask; its
     * contents are shown to the user after a failed call.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Error out-parameter used only by the newest-image request.
     */
    private StringBuffer strErr = new StringBuffer();

    ConfigTaskDataManager dataManager;
    ConfigTaskInfo taskInfo;
    /**
     * Its "f_id" value becomes both the owning id of each recorded Media and a segment of that
     * Media's server path.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();
    /**
     * Key into tabFragments naming the tab that receives new recordings; while it is empty,
     * finished recordings are ignored.
     */
    private String showAudioTabName = "";
    /**
     * Non-null while a newest-image overlay is on the map; the newest-image button uses this to
     * decide whether to remove the overlay or load one.
     */
    private RasterTileLayer bitmapLayer = null;

    private LinearLayout photoSnapDetail, wySnapDetail, wjbsJbxxDetail, tab2, tabChid, tabScreenshot, tabCloudServices;
    /**
     * Tab fragments keyed by tab name; showAudioTabName looks up entries here, and
     * checkTabFrgsChange scans every entry.
     */
    private Map<String, ConfigTaskTab3Fragment> tabFragments = new Hashtable<String, ConfigTaskTab3Fragment>();

    private LinearLayout backPhotoReal, locationPhotoReal,
            savePhotoReal, delPhotoReal;
    private ImageView snapDetailIvFocus, // 专注
            snapDetailIvLocate, // 定位
            snapDetailIvCloud, // 云服务
            snapDetailIvNav, // 导航
            ivSync;

    private ImageView backSnapDetail; // 顶部返回
    private Button bottomSaveShareBtn,bottomCancelShareBtn;
    private AudioRecordButton audioRecordBt;
    ConfigTaskTuban configTaskTuban;

    private ScrollLayout scrollLayout;

    private View splitView, dikuaiImg;
    private View viewSave;
    private LinearLayout task_detail_video_ll, task_2_task;

    /**
     * Passed to afterCancelShareGallery once the server has accepted a share cancellation.
     */
    private String mChatMsgId;

    private ImageView btnNewestImage;
    private View view_draw;
    /**
     * Share id used by both bottom buttons, save-share and cancel-share.
     */
    private String mShareId;

    /**
     * Every view field is dereferenced here, so the views must be assigned before this runs or a
     * NullPointerException follows. Views registered with `this` are handled by the class's
     * onClick; the rest get inline listeners.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);

        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tabChid.setOnClickListener(this);
        tabScreenshot.setOnClickListener(this);
        tabCloudServices.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);

        this.splitView.setOnClickListener(this);
        view_draw.setOnClickListener(this);

        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);

        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard and drops focus from any focused EditText before the
                // sync tip is shown.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(),
                        0);
                if (((Activity) mContext).getCurrentFocus() != null) {
                    if (((Activity) mContext).getCurrentFocus() instanceof EditText)
                        ((Activity) mContext).getCurrentFocus().clearFocus();
                }
                showSyncTip(v);
            }
        });

        viewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTemp();
                ToastUtil.showMsgInCenterLong(mContext, "保存成功！");
            }
        });// 本地保存点击事件

        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        locationPhotoReal.setOnClickListener(this);
        task_detail_video_ll.setOnClickListener(this);
        audioRecordBt.setMaxRecordTime(180);
        // Asks for the recording permission up front so that it is usually granted before the
        // first press.
        checkAudioRecordPermission();
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Permission is checked again on every touch, because the user can revoke it at
                // runtime. The button's own flag is kept in step so that it records only when
                // access is held.
                boolean hac = ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                if(hac){
                    if(!audioRecordBt.isHasRecordPromission()){
                        audioRecordBt.setHasRecordPromission(true);
                    }
                }else{
                    if(audioRecordBt.isHasRecordPromission()){
                        audioRecordBt.setHasRecordPromission(false);
                    }
                    Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT).show();

                    // 请求录音权限
                    checkAudioRecordPermission();
                }
                // Returning false leaves the event unconsumed, so AudioRecordButton's own touch
                // handling still runs.
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onActionDown() {
                // Scrolling of the panel is disabled from press to release so the gesture stays
                // with the record button; onActionUp turns it back on.
                scrollLayout.setEnable(false);
            }

            @Override
            public void onActionUp() {
                scrollLayout.setEnable(true);
            }
        });
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, final String filePath) {
                // With no audio tab selected, or no fragment under that name, the recording is not
                // stored.
                if (TextUtils.isEmpty(showAudioTabName)) {
                    return;
                }
                final ConfigTaskTab3Fragment tabAudioFrg = tabFragments.get(showAudioTabName);
                if (tabAudioFrg == null) {
                    return;
                }

                // Created once, then reused; touching outside the dialog does not dismiss it.
                if (mProgress == null) {
                    mProgress = new ProgressDialog(mContext);
                    mProgress.setCanceledOnTouchOutside(false);
                }
                mProgress.setMessage("loading...");
                mProgress.show();

                Observable.create(new ObservableOnSubscribe<Media>() {
                    @Override
                    public void subscribe(ObservableEmitter<Media> emitter) throws Exception {
                        // MediaPlayer.create returns null when the file cannot be opened, which
                        // leads to the error branch below.
                        MediaPlayer player = MediaPlayer.create(mContext, Uri.parse(filePath));
                        if (player != null) {
                            int duration = player.getDuration();
                            player.release();
                            // Milliseconds are turned into whole seconds by truncation, with a
                            // floor of 1. For example, 2900 ms gives 2, and 400 ms gives 0, which
                            // is raised to 1.
                            int timeLength = duration / 1000;
                            timeLength = timeLength == 0 ? 1 : timeLength;

                            Media audio = new Media();
                            audio.setId(UUID.randomUUID().toString());
                            audio.setLocalPath(filePath);
                            // The same type value 3 also appears as a path segment in the server
                            // path built below.
                            audio.setType(3);
                            audio.setTime(System.currentTimeMillis() + "");
                            audio.setTimeLength(timeLength);
                            audio.setGalleryOrDailyTaskId(tuBanKeyValue.get("f_id"));

                            File file = new File(filePath);
                            // Path layout is media/user/f_id/time/3/file name. With user "u1",
                            // f_id "A", time "123" and file rec.amr it yields
                            // "media/u1/A/123/3/rec.amr".
                            String serverPath = "media/" + mApp.getUserID() + "/" + tuBanKeyValue.get("f_id")
                                    + "/" + audio.getTime() + "/3/" + file.getName();
                            audio.setServerpath(serverPath);

                            emitter.onNext(audio);
                            emitter.onComplete();
                        } else {
                            emitter.onError(new Throwable("录音文件获取失败！"));
                        }
                    }

                }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<Media>() {
                    @Override
                    public void accept(Media media) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        // The check code is computed before insertion so the stored row carries
                        // it; an empty string is used when no app key is set.
                        media.calAndSetCheckCode(mApp.m_AppKey == null ? "" : mApp.m_AppKey.toString());
                        // The fragment gets the audio only after the database insert succeeds, so
                        // the tab never lists a recording that was not stored.
                        if(!dataManager.insertMedia(media, error)){
                            Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }else{
                            tabAudioFrg.addAudio(media);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Both outcomes dismiss the dialog first, so it never stays open after
                        // processing ends.
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveShareTask(mShareId);
            }
        });

        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelMyShareTask(mShareId);
            }
        });

        task_2_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This panel is hidden before the snap-to-task manager opens with the current task
                // and tuban.
                hiddenLayout();

                mUiMgr.getSnapToTaskMgr().showLayout(taskInfo,configTaskTuban);
            }
        });

        btnNewestImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("","最新影像按钮点击事件");

                // The button is a toggle: when an overlay is already on the map, a tap removes it
                // and makes no request.
                if(ConfigTaskTubanNewDetailMgr.this.bitmapLayer != null){//移除
                    ConfigTaskTubanNewDetailMgr.this.clearBitMapLayer();
                    return;
                }
                //图片加载到地图上
                if(mProgressDialog == null){
                    mProgressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(mProgressDialog,0);
                }
                // The message is set on every show, because cancelMyShareTask uses the same dialog
                // with a different text.
                mProgressDialog.setMessage("正在加载最新影像...");
                mProgressDialog.show();


                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Task and tuban ids are read on the worker thread at the moment the
                        // request starts.
                        String taskId = taskInfo.f_bizid;
                        String tubanId = configTaskTuban.getFid();
                        Map<String,Object> dataMap = new HashMap<>();

                        // The result flag is captured as final so the main-thread runnable can
                        // branch on it, and dataMap is read only after the call returns.
                        final boolean flag = mApp.getSurveyLogic().getNewestImageData(taskId,tubanId,dataMap,strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                if(!flag) {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取最新影像失败：" + strErr.toString());
                                }else{
                                    // Any failure in decoding, JSON parsing or adding the layer is
                                    // caught here and reported in one toast, and the map is left
                                    // without an overlay.
                                    try {
                                        String imjBase64 = StringMapUtil.getString(dataMap,"image","");
                                        byte[] m_BitmapData = Base64.decode(imjBase64);
                                        Bitmap m_FullSizeBitmap = ImageUtil.decodeByteArray(m_BitmapData);
                                        if (m_FullSizeBitmap == null)
                                        {
                                            throw new RuntimeException("图片解码失败");
                                        }
                                        // location: [[minx, miny], [maxx, maxy]]
                                        String pointStr = StringMapUtil.getString(dataMap,"location","");
                                        JSONArray array = JSON.parseArray(pointStr);
                                        JSONArray leftBottom = array.getJSONArray(0);
                                        JSONArray rightTop = array.getJSONArray(1);
                                        double minx = leftBottom.getDoubleValue(0);
                                        double miny = leftBottom.getDoubleValue(1);
                                        double maxx = rightTop.getDoubleValue(0);
                                        double maxy = rightTop.getDoubleValue(1);

                                        // Corners are built clockwise from top-left out of the
                                        // two-point box. For example, location [[1,2],[3,4]] gives
                                        // (1,4), (3,4), (3,2), (1,2).
                                        List<MapPos> list = new ArrayList<MapPos>();
                                        list.add(new MapPos(minx, maxy));// left top
                                        list.add(new MapPos(maxx, maxy));// right top
                                        list.add(new MapPos(maxx, miny));// right bottom
                                        list.add(new MapPos(minx, miny));// left bottom

                                        addBitmapOnMap(m_FullSizeBitmap, list);
                                        // 微移地图以刷新显示
                                        ((MainActivity) mContext).getMapView().pan(new MapVec(0.000000001, 0, 0), .001f);

                                    }catch (Exception e){
                                        Log.e("error",e.getMessage());
                                        ToastUtil.showMsgInCenterLong(mContext, "最新影像上图失败：" + e.getMessage());
                                    }

                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns true as soon as any tab fragment reports a change, and false for an empty map or
     * when none has changed. Iteration order over the Hashtable does not affect the result.
     */
    private boolean checkTabFrgsChange() {
        if (tabFragments.size() == 0) {
            return false;
        }

        Iterator<String> keys = tabFragments.keySet().iterator();
        while (keys.hasNext()) {
            String key = keys.next();
            ConfigTaskTab3Fragment fragment = tabFragments.get(key);
            if (fragment.checkChange()) {
                return true;
            }
        }
        return false;
    }


    /**
     * 删除分享任务通知服务器
     * @param shareId
     */
    private void cancelMyShareTask(final String shareId){
        // A null or empty id stops the call before any dialog or request.
        if(TextUtils.isEmpty(shareId)){
            ToastUtil.showMsg(mContext, "任务分享id为空");
            return;
        }
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog,0);
        }
        // The shared dialog is given this operation's message before it is shown.
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> observableEmitter) throws Exception {

                // The server call runs off the main thread; on failure, the text the logic wrote
                // into error becomes the Throwable message shown in the error consumer.
                if(!mApp.getSurveyLogic().cancelMyShareTask(shareId,error)){
                    observableEmitter.onError(new Throwable(error.toString()));
                    return;
                }
                observableEmitter.onNext("取消成功！");
            }
        }).compose(RxJavaUtil.transformerToMain()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Follow-up work uses the chat message id, not the share id that was cancelled.
                afterCancelShareGallery(mChatMsgId);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // Failure shows the server-side error text in a short toast, and no local
                // follow-up runs.
                Toast.makeText(mContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
