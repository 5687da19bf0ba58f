/*
 * Wraps one android.hardware.Camera whose life follows the surface: surfaceCreated opens it and
 * starts preview, surfaceChanged restarts preview, and surfaceDestroyed releases it after ending
 * any recording. Flash mode and zoom are kept in fields and reapplied by applyParameters on every
 * preview start, so they survive a reopen or a camera switch. Recording unlocks the camera for
 * MediaRecorder, and releaseRecorder locks it again. A null mCamera means closed, and most public
 * methods return early in that case.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garralin.cloudquery_leader.camera.CameraOperation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机预览（android.hardware.Camera）：预览、拍照、录像、闪光灯、变焦、对焦和前后摄像头切换
 */
public class CameraView extends SurfaceView implements CameraOperation, SurfaceHolder.Callback {
    public static final String TAG = "CameraView";

    /**
     * 闪光灯模式
     */
    public enum FlashMode {
        /**
         * Each mode maps to a Camera.Parameters flash string in setFlashParameter. A mode the
         * device does not support leaves the current setting unchanged.
         */
        ON, OFF, AUTO, TORCH
    }

    protected Camera mCamera;
    /**
     * switchCamera flips between the values of CAMERA_FACING_BACK and CAMERA_FACING_FRONT (0 and
     * 1), and this value is passed to Camera.open as the camera index.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private FlashMode mFlashMode = FlashMode.OFF;
    /**
     * The requested zoom level. It outlives the Camera object and is clamped to the device maximum
     * whenever it is applied.
     */
    private int mZoom = 0;
    /**
     * Set between surfaceCreated and surfaceDestroyed. startPreview attaches the holder only while
     * it is true.
     */
    private boolean mSurfaceReady;
    private MediaRecorder mMediaRecorder;
    private String mRecordPath;
    private boolean mIsRecording;

    public CameraView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Restarting preview reapplies display orientation and parameters after a size or format
        // change.
        if (mCamera != null) {
            mCamera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The flag is cleared first, and the camera is released so it is free while the surface is
        // gone.
        mSurfaceReady = false;
        releaseCamera();
    }

    /**
     * 打开相机（如未打开）并开始预览
     */
    protected void startPreview() {
        // openCamera runs first, so a call made before surfaceCreated still opens the camera but
        // waits for the surface before starting preview.
        if (!openCamera() || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(getHolder());
            // Display orientation and parameters are set before startPreview so the first frames
            // already use them.
            mCamera.setDisplayOrientation(getDisplayRotation());
            applyParameters();
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "开启预览失败", e);
        }
    }

    protected void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Does nothing if the camera is already open. Camera.open throws a RuntimeException when the
     * camera is busy or missing, and that is turned into a false result.
     */
    private boolean openCamera() {
        if (mCamera != null) {
            return true;
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "打开相机失败", e);
            mCamera = null;
        }
        return mCamera != null;
    }

    protected void releaseCamera() {
        // Recording is stopped first because the recorder holds the unlocked camera. Releasing the
        // camera before it would pull the camera out from under the recorder.
        if (mIsRecording) {
            stopRecord();
        }
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Applies continuous-picture focus where supported plus the stored flash and zoom. mZoom 40
     * with a maximum of 30 is applied as 30, while mZoom itself keeps 40.
     */
    private void applyParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        setFlashParameter(parameters, mFlashMode);
        if (parameters.isZoomSupported()) {
            parameters.setZoom(Math.min(mZoom, parameters.getMaxZoom()));
        }
        mCamera.setParameters(parameters);
    }

    private void setFlashParameter(Camera.Parameters parameters, FlashMode flashMode) {
        List<String> modes = parameters.getSupportedFlashModes();
        String mode;
        switch (flashMode) {
            case ON:
                mode = Camera.Parameters.FLASH_MODE_ON;
                break;
            case AUTO:
                mode = Camera.Parameters.FLASH_MODE_AUTO;
                break;
            case TORCH:
                mode = Camera.Parameters.FLASH_MODE_TORCH;
                break;
            default:
                mode = Camera.Parameters.FLASH_MODE_OFF;
                break;
        }
        // If the camera reports no flash modes (null) or lacks the mapped one, the parameters are
        // left as they were.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
        }
    }

    /**
     * 预览画面需要顺时针旋转的角度
     */
    private int getDisplayRotation() {
        // Stays 0 when the context is not an Activity, so preview is then oriented for the natural
        // display rotation.
        int degrees = 0;
        if (getContext() instanceof Activity) {
            switch (((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
                default:
                    break;
            }
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // A front camera is mirrored. With orientation 270 and display rotation 0 this gives
            // (360 − 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // For a back camera with orientation 90 and display rotation 90, this gives (90 − 90 +
        // 360) % 360 = 0.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * 拍摄的照片需要顺时针旋转的角度
     */
    public int getPictureRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int rotation = getDisplayRotation();
        // For a front camera the display rotation is negated. Display rotation 90 becomes (360 −
        // 90) % 360 = 270, while a back camera keeps the same value.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - rotation) % 360;
        }
        return rotation;
    }

    public Camera getCamera() {
        return mCamera;
    }

    /**
     * 当前相机参数，相机未打开时为 null
     */
    public Camera.Parameters getParameters() {
        // Camera.getParameters returns a new snapshot each time, so changes to it reach the camera
        // only through setParameters.
        return mCamera == null ? null : mCamera.getParameters();
    }

    @Override
    public void takePicture(Camera.PictureCallback pc, CameraContainer.TakePictureListener listener, String saveRoot) {
        if (mCamera == null) {
            Log.e(TAG, "相机未打开，无法拍照");
            return;
        }
        // Only the JPEG callback is registered, with no shutter or raw callback. Preview stops
        // after the capture, and the caller restarts it.
        mCamera.takePicture(null, null, pc);
    }

    @Override
    public boolean startRecord(String mVideoDir, String videoName, int angel) {
        // Refuses to start when the camera is closed or already recording, so a second recorder is
        // never created.
        if (mCamera == null || mIsRecording) {
            return false;
        }
        File dir = new File(mVideoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        mRecordPath = new File(dir, videoName).getAbsolutePath();
        mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder can use the camera only after it is unlocked. Its state machine also
            // needs this order: sources, profile, orientation, output, preview surface, prepare,
            // start.
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
            // The hint is the picture rotation plus angel, wrapped at 360. For example, 90 + 180
            // gives 270.
            mMediaRecorder.setOrientationHint((getPictureRotation() + angel) % 360);
            mMediaRecorder.setOutputFile(mRecordPath);
            mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            mIsRecording = true;
        } catch (Exception e) {
            Log.e(TAG, "开始录像失败", e);
            // Releasing the recorder also locks the camera again, so preview and capture work
            // after a failed start.
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * 结束录像，返回视频缩略图（失败时为 null）
     */
    @Override
    public Bitmap stopRecord() {
        if (!mIsRecording) {
            return null;
        }
        // The flag is cleared before stop, so a second call returns null at once even if stop
        // throws.
        mIsRecording = false;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, such
            // as a very short clip. That is only logged, and a thumbnail is still attempted.
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "结束录像失败", e);
        }
        releaseRecorder();
        // The thumbnail is null when the file cannot be read as video.
        return ThumbnailUtils.createVideoThumbnail(mRecordPath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            // Reset comes before release, and the camera is locked again afterwards so this app
            // regains it from the recorder.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mCamera != null) {
            try {
                mCamera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "相机加锁失败", e);
            }
        }
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    @Override
    public void setFlashMode(FlashMode flashMode) {
        // The mode is stored even while the camera is closed, so applyParameters applies it on the
        // next preview start.
        mFlashMode = flashMode;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            setFlashParameter(parameters, flashMode);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public FlashMode getFlashMode() {
        return mFlashMode;
    }

    @Override
    public void setZoom(int zoom) {
        // The raw value is stored first. It is clamped only when the camera is open and supports
        // zoom; otherwise applyParameters clamps it later.
        mZoom = zoom;
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters.isZoomSupported()) {
                mZoom = Math.max(0, Math.min(zoom, parameters.getMaxZoom()));
                parameters.setZoom(mZoom);
                mCamera.setParameters(parameters);
            }
        }
    }

    @Override
    public int getMaxZoom() {
        // This has the side effect of opening the camera if it is closed, and it returns 0 when
        // that fails or zoom is unsupported.
        if (!openCamera()) {
            return 0;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
    }

    @Override
    public int getZoom() {
        return mZoom;
    }

    @Override
    public void switchCamera() {
        // Does nothing with fewer than two cameras or while recording, since the recorder holds
        // the camera.
        if (Camera.getNumberOfCameras() < 2 || mIsRecording) {
            return;
        }
        releaseCamera();
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Reopens with the new id, and applyParameters restores the stored flash mode and zoom.
        startPreview();
    }

    /**
     * 以 point（本控件坐标）为中心对焦
     */
    public void onFocus(Point point, Camera.AutoFocusCallback callback) {
        if (mCamera == null) {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
            // 对焦区域坐标范围为 -1000 ~ 1000
            int x = point.x * 2000 / getWidth() - 1000;
            int y = point.y * 2000 / getHeight() - 1000;
            Rect rect = new Rect(Math.max(x - 100, -1000), Math.max(y - 100, -1000),
                    Math.min(x + 100, 1000), Math.min(y + 100, 1000));
            List<Camera.Area> areas = new ArrayList<>();
            areas.add(new Camera.Area(rect, 1000));
            parameters.setFocusAreas(areas);
            // One-shot AUTO mode is used for the tap. Continuous focus returns only when
            // applyParameters runs again on the next preview start.
            if (parameters.getSupportedFocusModes() != null
                    && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            mCamera.setParameters(parameters);
        }
        try {
            mCamera.autoFocus(callback);
        } catch (RuntimeException e) {
            Log.e(TAG, "对焦失败", e);
            // If autoFocus throws, the callback is called with false so the focus ring still gets
            // a result.
            callback.onAutoFocus(false, mCamera);
        }
    }
}
