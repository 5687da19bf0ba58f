/*
 * Records chat media from one capture button: a release before LONG_PRESS_TIME takes a photo, and
 * a hold that reaches it tries to start a video that stops on release. The touch listener posts
 * startRecordRunnable on press and cancels it on release, so isRecording and mResultPath are set
 * only by the branch that actually ran. CameraContainer reports back through the
 * TakePictureListener callbacks, and finishWithResult returns the mode and path to the caller.
 * Files go to a chat/media folder under the user path, or under the external cache dir when that
 * path is null.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.view.CameraContainer;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.File;
import java.math.BigDecimal;

/**
 * 聊天用的相机：轻点拍照，长按录像、松开结束。
 * 返回 CODE_MODE（0照片 1视频）和 CODE_RESULT_PATH（文件路径）。
 */
public class WxCameraActivity extends Activity implements CameraContainer.TakePictureListener {
    public static final String CODE_MODE = "CODE_MODE";
    public static final String CODE_RESULT_PATH = "CODE_RESULT_PATH";
    /**
     * Hold threshold in milliseconds, shared by the delayed recording start and the tap check on
     * release. A release at 499 ms takes a photo; a hold of 500 ms or more tries to record, and if
     * that start fails the release does nothing.
     */
    private static final long LONG_PRESS_TIME = 500;

    private CameraContainer mContainer;
    private TextView tvTip;
    private String mSaveDir;
    private String mResultPath;
    private boolean isRecording = false;
    private long mDownTime;

    /**
     * Runs only when the press lasts LONG_PRESS_TIME. The file name is the current millisecond
     * time plus .mp4, and isRecording and mResultPath are set only when startRecord reports
     * success, so a failed start leaves isRecording false.
     */
    private final Runnable startRecordRunnable = new Runnable() {
        @Override
        public void run() {
            String name = System.currentTimeMillis() + ".mp4";
            if (mContainer.startRecord(mSaveDir, name, 0)) {
                isRecording = true;
                mResultPath = mSaveDir + File.separator + name;
                tvTip.setText("松开结束录像");
            } else {
                ToastUtil.showMsg(WxCameraActivity.this, "录像失败");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_camera);
        mContainer = (CameraContainer) findViewById(R.id.wx_camera_container);
        tvTip = (TextView) findViewById(R.id.wx_camera_tip);
        // The container's root path is given with a trailing separator, while mResultPath is built
        // by adding one, so both name files in the same folder; mkdirs creates that folder before
        // any capture.
        mSaveDir = (SurveyApp.USER_PATH == null ? getExternalCacheDir().getAbsolutePath() : SurveyApp.USER_PATH)
                + File.separator + "chat" + File.separator + "media";
        new File(mSaveDir).mkdirs();
        mContainer.setRootPath(mSaveDir + File.separator);
        tvTip.setText("轻触拍照，长按摄像");
        findViewById(R.id.wx_camera_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.wx_camera_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContainer.switchCamera();
            }
        });
        findViewById(R.id.wx_camera_capture).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownTime = System.currentTimeMillis();
                        // Posting on the button's own queue lets removeCallbacks on release cancel
                        // a recording that has not started yet.
                        v.postDelayed(startRecordRunnable, LONG_PRESS_TIME);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Cancelling first keeps a pending start from firing after the finger is
                        // already up.
                        v.removeCallbacks(startRecordRunnable);
                        // If recording started, the release ends it, and the result arrives
                        // through this activity's callbacks. Otherwise only a short tap takes a
                        // photo; a long hold whose recording start failed takes nothing.
                        if (isRecording) {
                            isRecording = false;
                            mContainer.stopRecord(WxCameraActivity.this);
                        } else if (System.currentTimeMillis() - mDownTime < LONG_PRESS_TIME) {
                            // The photo name uses the release time, and mResultPath is set before
                            // takePicture so it is ready when the callback arrives.
                            String name = System.currentTimeMillis() + ".jpg";
                            mResultPath = mSaveDir + File.separator + name;
                            mContainer.takePicture(WxCameraActivity.this, name);
                        }
                        break;
                }
                // Consuming the whole stream keeps this view receiving UP and CANCEL for the same
                // press.
                return true;
            }
        });
    }

    /**
     * Puts the mode (0 photo, 1 video) and the current mResultPath into the result intent with
     * RESULT_OK, then closes the activity.
     */
    private void finishWithResult(int mode) {
        Intent intent = new Intent();
        intent.putExtra(CODE_MODE, mode);
        intent.putExtra(CODE_RESULT_PATH, mResultPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onTakePictureEnd(Bitmap bitmap, byte[] data, BigDecimal focal, int rotation) {
        if (bitmap == null) {
            ToastUtil.showMsg(this, "拍照失败");
            return;
        }
        finishWithResult(0);
    }

    @Override
    public void onAnimtionEnd(Bitmap bitmap, boolean isVideo, BigDecimal focal, int rotation, String extras) {
        if (isVideo) {
            finishWithResult(1);
        }
    }
}
