/*
 * Wires the click, touch and recording listeners of a task-detail screen manager, mostly in
 * bindClick. Many views route to this class's own onClick, and the others get inline handlers. The
 * handlers pick their behaviour from taskPrj's bizId: "-7" works with TaskLzgdTb parcels, "7"
 * works with TaskJflzFw parcels, and "6" only affects the sync button. A finished audio recording
 * becomes a Media record that is stored under the current gallery and added to situationFragment.
 * The reset-detail button loads a reject record off the UI thread and shows it in a dialog. All
 * view fields must be assigned before bindClick runs, and taskPrj and gallery must be set before
 * any of these handlers fire.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.b_2;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.dailytask.bean.ResetDetail;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.ResetDetailDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import o5.i_2;
import o5.j_2;
import o5.k_2;

import u5.f_2;

/**
 * Serves as the shared View.OnClickListener, so every view registered with
 * setOnClickListener(this) is dispatched through this class's onClick.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private View view_draw_zd, view_fg_fz, view_add_zd, view_fz_back, view_fz_del, view_reset_detail, iv_close_reset_detail;
    private TextView tv_fz_sxxx, tv_fz_sdzp;
    private ImageView ivSync;
    private LinearLayout task_detail_video_ll;
    private LinearLayout savePhotoReal;
    private LinearLayout backPhotoReal;
    private LinearLayout delPhotoReal;
    private LinearLayout wjbsJbxxDetail;
    private Button bottomSaveShareBtn, bottomCancelShareBtn;
    /**
     * Task project whose getBizId value chooses the branch in the sync, add-parcel and draw-parcel
     * handlers.
     */
    private TaskPrj taskPrj;
    //地块
    private TaskLzgdTb taskLzgdTb;
    private TaskJflzFw taskJflzFw;
    /**
     * Parcels last handed to the plot area manager. The draw button refuses to continue while the
     * one for the current bizId is null.
     */
    private TaskLzgdTb showLzgdTb;
    private TaskJflzFw showJflzFw;
    //所有地块
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    private ScrollLayout scrollLayout;
    private View dikuaiImg;
    private LinearLayout wySnapDetail, photoSnapDetail;
    //底部功能
    private ImageView snapDetailIvLocate, snapDetailIvFocus, snapDetailIvCloud, snapDetailIvNav, snapDetailIvArchive;
    //语音
    private AudioRecordButton audioRecordBt;
    //音频
    private BaseWithAudioFragment situationFragment;
    /**
     * Receives the failure text from saveMediaToDb, which is then shown in the save-failure toast.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Error buffer shared by the JflzFw count lookup and the reject-record lookup; its text
     * appears in the reset-detail failure toast.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Its id becomes the owner id and a path segment of recorded audio, and the default id for the
     * reject-record lookup.
     */
    private Gallery gallery;
    private String mShareId;
    /**
     * Created lazily by the reset-detail button and reused on later presses.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created lazily when a recording finishes and reused for later recordings.
     */
    ProgressDialog mProgress;
    private ImageView backSnapDetail;

    /**
     * Every view field used here is dereferenced immediately, so a view that has not been bound
     * throws a NullPointerException at this point rather than later on a click.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wjbsJbxxDetail.setOnClickListener(this);
        view_fz_back.setOnClickListener(this);
        view_fz_del.setOnClickListener(this);
        tv_fz_sxxx.setOnClickListener(this);
        tv_fz_sdzp.setOnClickListener(this);
        dikuaiImg.setOnClickListener(this);
        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        snapDetailIvArchive.setOnClickListener(this);
        // Bizid "6" shows a tip anchored to the pressed view, "7" opens the Jflz sync dialog, and
        // any other id makes the press do nothing.
        ivSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("6".equals(taskPrj.getBizId())) {
                    showSyncTip(v);
                } else if ("7".equals(taskPrj.getBizId())) {
                    showJflzSyncDlg();
                }

            }
        });
        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        task_detail_video_ll.setOnClickListener(this);

        //语音录制
        audioRecordBt.setMaxRecordTime(180);
        // Permission is checked once here at bind time and checked again on every press in the
        // touch listener below.
        checkAudioRecordPermission();
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On each press the button's permission flag is brought in line with the current
                // grant result. When permission is missing, the user gets a toast and
                // checkAudioRecordPermission is called again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (b_2.b(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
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
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs after this check.
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onActionDown() {
                // Scrolling is disabled while the record button is held so that the surrounding
                // ScrollLayout cannot take over the gesture, and it is re-enabled on release.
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
                // Without situationFragment the finished recording is ignored, and no Media record
                // or progress dialog is created.
                if (situationFragment != null) {
                    if (mProgress == null) {
                        mProgress = new ProgressDialog(mContext);
                        mProgress.setCanceledOnTouchOutside(false);
                    }
                    mProgress.setMessage("loading...");
                    mProgress.show();
                    i_2.f(new k_2<Media>() {
                        @Override
                        public void subscribe(j_2<Media> e) throws Exception {
                            // The player is created only to read the duration and is released at
                            // once. A null player sends the error path the message that the
                            // recording file could not be obtained.
                            final MediaPlayer media = MediaPlayer.create(mContext, Uri.parse(filePath));
                            if (null != media) {
                                int duration = media.getDuration();
                                media.release();
                                // Duration is in milliseconds and is truncated to whole seconds
                                // with a minimum of 1. For example, 450 ms gives 0, which becomes
                                // 1, and 2700 ms gives 2.
                                int time = (duration / 1000) == 0 ? 1 : (duration / 1000);
                                Media ap = new Media();
                                ap.setId(UUID.randomUUID().toString());
                                ap.setLocalPath(filePath);
                                // Type 3 matches the "/3/" segment in the server path built below.
                                ap.setType(3);
                                ap.setTime(System.currentTimeMillis() + "");
                                ap.setTimeLength(time);
                                ap.setGalleryOrDailyTaskId(gallery.getId());
                                File localAudio = new File(filePath);
                                // Gives media/<userId>/<galleryId>/<time>/3/<fileName>, where
                                // <time> is the same millisecond string just stored on the record.
                                String path = "media/" + mApp.getUserID() + "/" + gallery.getId() + "/" + ap.getTime() + "/3/" + localAudio.getName();
                                ap.setServerpath(path);
                                e.onNext(ap);
                                e.onComplete();
                            } else {
                                e.onError(new Throwable("录音文件获取失败！"));
                            }
                        }
                    }).c(RxJavaUtil.<Media>transformerToMain()).C(new f_2<Media>() {
                        @Override
                        public void accept(Media venue) throws Exception {
                            // The dialog is dismissed before saving, in both the success and
                            // failure handlers.
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            venue.calAndSetCheckCode(mApp.m_AppKey == null ? "" : mApp.m_AppKey.toString());
                            // The third argument is true unless the gallery type is 908. The audio
                            // is added to the fragment only when the save succeeds; otherwise the
                            // accumulated error text is shown.
                            if (GalleryDbManager.getInstance(mContext)
                                    .saveMediaToDb(venue, gallery, gallery.getGalleryType() != 908, error))
                                situationFragment.addAudio(venue);
                            else
                                Toast.makeText(mContext, "保存语音失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }, new f_2<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            if (mProgress != null && mProgress.isShowing()) {
                                mProgress.dismiss();
                            }
                            Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        bottomSaveShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving the share uses the project's fromId together with mShareId; cancelling
                // uses mShareId alone.
                saveShareTask(taskPrj.getFromId(), mShareId);
            }
        });
        bottomCancelShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelMyShareTask(mShareId);
            }
        });
        //添加宗地
        view_add_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new "-7" parcel is numbered as the list size plus one, zero-padded to four
                // digits, so with 3 parcels it gets "0004". It is created as non-main and
                // self-created, with three status flags set to true.
                if ("-7".equals(taskPrj.getBizId())) {
                    taskLzgdTb = new TaskLzgdTb();
                    taskLzgdTb.setId(UUID.randomUUID().toString());
                    taskLzgdTb.setPrjid(taskPrj.getId());
                    int size = 1;
                    if (lzgdTbList != null)
                        size = lzgdTbList.size() + 1;
                    taskLzgdTb.setTbbh(String.format(Locale.getDefault(), "%04d", size));
                    taskLzgdTb.setBizid(taskPrj.getBizId());
                    taskLzgdTb.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskLzgdTb.setIsmain(false);
                    taskLzgdTb.setMyCreate(true);
                    taskLzgdTb.setJszt_syzt_sfyz(true);
                    taskLzgdTb.setSyzt_bccm(true);
                    taskLzgdTb.setJszt_sfbccm(true);
                    // The new parcel becomes the current one, so the draw button can reopen it
                    // later.
                    showLzgdTb = taskLzgdTb;
                    // This screen is hidden before the plot area manager is shown and given the
                    // parcel.
                    hiddenLayout();
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                } else if ("7".equals(taskPrj.getBizId())) {
                    // Only a TaskJflzPrj project has a shape to zoom to; for any other project
                    // type the map view is left unchanged.
                    if (taskPrj instanceof TaskJflzPrj) {
                        zoomToBound(MapUtil.getGeoPointList(((TaskJflzPrj) taskPrj).getShape()), 0f);
                    }
                    taskJflzFw = new TaskJflzFw();
                    taskJflzFw.setId(UUID.randomUUID().toString());
                    // Sjbh gets its own random UUID, separate from the record id.
                    taskJflzFw.setSjbh(UUID.randomUUID().toString());
                    taskJflzFw.setPrjid(taskPrj.getId());

                    // A count of -1 is treated as a failed lookup and gives number 1; otherwise
                    // the next number is count plus one, so 12 becomes "FW0013".
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzFwSize(strErr);
                    if (size != -1) size++;
                    else size = 1;
                    taskJflzFw.setTbbh("FW" + String.format(Locale.getDefault(), "%04d", size));
                    taskJflzFw.setBizid(taskPrj.getBizId());
                    taskJflzFw.setCreatTime(String.valueOf(System.currentTimeMillis()));
                    taskJflzFw.setIsmain(false);
                    taskJflzFw.setMyCreate(true);
                    taskJflzFw.setJszt_sfbccm(1);
                    //设置选中的图斑，便于绘制的时候位置定义
                    showJflzFw = taskJflzFw;
                    hiddenLayout();
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                } else {
                    return;
                }
            }
        });
        //绘制宗地
        view_draw_zd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("-7".equals(taskPrj.getBizId())) {
                    // Drawing needs a current parcel, which is set by the add button; without one
                    // the user is told to go back and re-enter.
                    if (showLzgdTb == null) {
                        ToastUtil.showMsgInCenterLong(mContext, "请返回后再重新进入");
                        return;
                    }
                    // If either shape field already holds data, the user must confirm before
                    // redrawing. Confirming takes the same path as a parcel that has no shape yet.
                    if (!TextUtils.isEmpty(showLzgdTb.getShape()) || !TextUtils.isEmpty(showLzgdTb.getShape1())) {
                        LogoffDialog dialog = new LogoffDialog(mContext, null, "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                        final LogoffDialog dlg = dialog;
                        dlg.setOperateStr("取消", "确认调整");
                        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dlg.dismiss();
                                hiddenLayout();
                                mUiMgr.getPlotAreaMgr().showLayout();
                                mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                            }

                            @Override
                            public void setcancel(LogoffDialog dialog) {
                                dlg.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.setWH(0.91, 0.24d);
                    } else {
                        hiddenLayout();
                        mUiMgr.getPlotAreaMgr().showLayout();
                        mUiMgr.getPlotAreaMgr().setData(showLzgdTb, true, true, true);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    // Same flow as the "-7" branch, applied to the current TaskJflzFw parcel.
                    if (showJflzFw == null) {
                        ToastUtil.showMsgInCenterLong(mContext, "请返回后再重新进入");
                        return;
                    }
                    if (!TextUtils.isEmpty(showJflzFw.getShape()) || !TextUtils.isEmpty(showJflzFw.getShape1())) {
                        LogoffDialog dialog = new LogoffDialog(mContext, null, "当前宗地已有图形存在，是否确认重新调整项目区位置范围？", 2);
                        final LogoffDialog dlg = dialog;
                        dlg.setOperateStr("取消", "确认调整");
                        dialog.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dialog) {
                                dlg.dismiss();
                                hiddenLayout();
                                mUiMgr.getPlotAreaMgr().showLayout();
                                mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                            }

                            @Override
                            public void setcancel(LogoffDialog dialog) {
                                dlg.dismiss();
                            }
                        });
                        dialog.show();
                        dialog.setWH(0.91, 0.24d);
                    } else {
                        hiddenLayout();
                        mUiMgr.getPlotAreaMgr().showLayout();
                        mUiMgr.getPlotAreaMgr().setData(showJflzFw, true, true, true);
                    }
                } else {
                    // Bizids other than "-7" and "7" make the draw button do nothing.
                    return;
                }
            }
        });
        view_reset_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProgressDialog == null)
                    mProgressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                // The title is set again on every press because the dialog object is reused.
                mProgressDialog.setTitle("数据获取中");
                mProgressDialog.show();
                // The lookup runs in the runnable given to runOnSubThreadC. Dismissing the
                // progress dialog and showing the result both happen in the runnable posted
                // through runOnUiThread, which also keeps them in that order.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        final ResetDetail detail = new ResetDetail();
                        String galleryId = gallery.getId();
                        // While view_fg_fz is visible the lookup uses the current JflzFw parcel's
                        // id, so showJflzFw must be non-null then; otherwise the gallery id is
                        // used.
                        if (view_fg_fz.getVisibility() == View.VISIBLE)
                            galleryId = showJflzFw.getId();
                        // The call fills detail on success and writes the failure text into
                        // strErr; its boolean result chooses between the dialog and the toast.
                        final boolean b = mApp.getSurveyLogic().getRejectRecord("", galleryId, detail, strErr);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog != null && mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                                if(b) {
                                    ResetDetailDialog dialog = new ResetDetailDialog(mContext, detail);
                                    dialog.show();
                                    // Width is set after show, at 0.9 of the available width.
                                    dialog.setWidth(0.9);
                                }else{
                                    ToastUtil.showMsgInCenterLong(mContext,"获取打回详情失败："+strErr.toString());
                                }
                            }
                        });
                    }
                });
            }
        });
        iv_close_reset_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the reset-detail view and does not touch the fetched data or
                // any open dialog.
                view_reset_detail.setVisibility(View.GONE);
            }
        });
    }

}
