/*
 * Stacks child views in add order and routes work to the CameraView at the bottom. Taps and
 * pinches from TouchListener become focus and zoom calls. takePicture hands CameraView a JPEG
 * callback that runs savePicture (decode, rotate, optional watermark, compress, write), restarts
 * preview, then notifies the listener. recordRunnable reposts itself on mHandler every 500 ms with
 * mRecordingInfoTextView as its token, so stopRecord can cancel it; mZoomSeekBar is the token for
 * the delayed seek-bar hide. setRootPath must be called before takePicture, and isProcess drops
 * new capture requests until the current one is saved.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 相机界面容器（android.hardware.Camera）：预览、对焦框、变焦条、录像计时和文字水印。
 * 单指点击对焦，双指缩放变焦；拍照后照片压缩到 mMaxPicSize KB 以内保存
 */
public class CameraContainer extends FrameLayout {
    public final static String TAG = "CameraContainer";

    private CameraView mCameraView;
    private TempImageView mTempImageView;
    private FocusImageView mFocusImageView;
    private SeekBar mZoomSeekBar;
    private TextView mRecordingInfoTextView;
    private OnVideoRecordListener mOnVideoRecordListener;
    private TakePictureListener mListener;
    /**
     * Created in the constructor on that thread's looper. Posted work is grouped by token (the
     * text view or the seek bar), so removeCallbacksAndMessages cancels one group without touching
     * the other.
     */
    private Handler mHandler;
    /**
     * SystemClock.uptimeMillis at the moment recording began; it is the base for the on-screen
     * timer, the max-length check and the duration passed on in stopRecord.
     */
    private long mRecordStartTime;
    private SimpleDateFormat mTimeFormat;

    private String mSavePath;
    private String mPlaceType;
    private boolean isWaterMark;
    private String wordWaterMark1;
    private String wordWaterMark2;
    /**
     * Set in takePicture and cleared in the picture callback, so a second takePicture in between
     * returns without doing anything.
     */
    private boolean isProcess;
    /**
     * The compress loop compares whole kilobytes (length / 1024), so a 200.9 KB file counts as 200
     * and passes a 200 KB cap.
     */
    private int mMaxPicSize = 200;//照片大小上限，单位KB
    // 默认录像持续时间最长为15.5秒
    private long mMaxTimeLenght = 15500;

    public CameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        mHandler = new Handler();
        mTimeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // UTC keeps a Date built from an elapsed span from being shifted by the local offset, so
        // 65000 ms formats as 01:05.
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        setOnTouchListener(new TouchListener());
    }

    /**
     * Later children draw on top: the preview is at the bottom, then the focus ring, the result
     * image, the recording timer, and the zoom bar above them all.
     */
    private void initView(Context context) {
        mCameraView = new CameraView(context);
        addView(mCameraView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFocusImageView = new FocusImageView(context);
        addView(mFocusImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTempImageView = new TempImageView(context);
        mTempImageView.setVisibility(View.GONE);
        addView(mTempImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mRecordingInfoTextView = new TextView(context);
        mRecordingInfoTextView.setTextColor(Color.RED);
        mRecordingInfoTextView.setVisibility(View.GONE);
        LayoutParams infoLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        infoLp.topMargin = DensityUtil.dip2px(context, 10);
        addView(mRecordingInfoTextView, infoLp);
        mZoomSeekBar = new SeekBar(context);
        mZoomSeekBar.setVisibility(View.GONE);
        LayoutParams zoomLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        zoomLp.bottomMargin = DensityUtil.dip2px(context, 20);
        addView(mZoomSeekBar, zoomLp);
    }

    public CameraView.FlashMode getFlashMode() {
        return mCameraView.getFlashMode();
    }

    public void setFlashMode(CameraView.FlashMode flashMode) {
        mCameraView.setFlashMode(flashMode);
    }

    /**
     * 镜头焦距（毫米），相机未打开时为 0
     */
    public double getFocusLength() {
        // Reports 0 when the camera is closed.
        Camera.Parameters parameters = mCameraView.getParameters();
        return parameters == null ? 0 : parameters.getFocalLength();
    }

    /**
     * 等效 35mm 焦距（毫米），由水平视角换算
     */
    public int getFocusLength_35mm() {
        Camera.Parameters parameters = mCameraView.getParameters();
        if (parameters == null || parameters.getHorizontalViewAngle() <= 0) {
            return 0;
        }
        // Uses the 36 mm width of full-frame film: a 60° horizontal angle gives a 30° half-angle,
        // tan 0.577, and 36 / 1.155 ≈ 31.2, which rounds to 31.
        double halfAngle = Math.toRadians(parameters.getHorizontalViewAngle() / 2);
        return (int) Math.round(36 / (2 * Math.tan(halfAngle)));
    }

    /**
     * 感光元件的物理尺寸（毫米），由焦距和视角换算
     */
    public SizeF getCameraResolution() {
        Camera.Parameters parameters = mCameraView.getParameters();
        if (parameters == null) {
            return new SizeF(0, 0);
        }
        float focal = parameters.getFocalLength();
        // Width = 2·f·tan(h/2). For example, f = 4.0 mm and h = 65° give 2·4·0.637 ≈ 5.1 mm.
        // Height uses the vertical angle in the same way.
        float width = (float) (2 * focal * Math.tan(Math.toRadians(parameters.getHorizontalViewAngle() / 2)));
        float height = (float) (2 * focal * Math.tan(Math.toRadians(parameters.getVerticalViewAngle() / 2)));
        return new SizeF(width, height);
    }

    /**
     * 照片宽度（像素）
     */
    public int getOriginPixelWidth() {
        Camera.Parameters parameters = mCameraView.getParameters();
        // Returns 0 when the camera is closed or no picture size is reported.
        return parameters == null || parameters.getPictureSize() == null ? 0 : parameters.getPictureSize().width;
    }

    /**
     * 照片高度（像素）
     */
    public int getOriginPixelHeight() {
        Camera.Parameters parameters = mCameraView.getParameters();
        return parameters == null || parameters.getPictureSize() == null ? 0 : parameters.getPictureSize().height;
    }

    /**
     * The value is in KB and is read on every compress call, so it applies from the next photo on.
     */
    public void setMaxPicSize(int p) {
        mMaxPicSize = p;
    }

    /**
     * The value is in milliseconds and is compared with the elapsed span in recordRunnable.
     */
    public void setMaxTimeLength(long mMaxTimeLenght) {
        this.mMaxTimeLenght = mMaxTimeLenght;
    }

    public void setOnVideoRecordListener(OnVideoRecordListener listener) {
        mOnVideoRecordListener = listener;
    }

    /**
     * Sets the folder that savePicture writes into. takePicture throws if this was never called.
     */
    public void setRootPath(String path) {
        mSavePath = path;
    }

    public void setmPlaceType(String mPlaceType) {
        this.mPlaceType = mPlaceType;
    }

    /**
     * 切换是否在照片上加文字水印
     */
    public void setWaterMark() {
        // Only flips the flag. setWordWaterMark forces it on and switchMode forces it off, so a
        // toggle can be undone by either.
        isWaterMark = !isWaterMark;
    }

    /**
     * 照片右下角的两行文字水印，设置后下一张照片带水印
     */
    public void setWordWaterMark(String wordWaterMark1, String wordWaterMark2) {
        this.wordWaterMark1 = wordWaterMark1;
        this.wordWaterMark2 = wordWaterMark2;
        isWaterMark = true;
    }

    public void switchCamera() {
        mCameraView.switchCamera();
    }

    /**
     * 切换拍照（zoom 0）和录像（zoom 5）模式：设置变焦并对画面中心对焦，水印关闭
     */
    public void switchMode(int zoom) {
        // CameraView clamps the zoom only when the camera is open, while the seek bar receives the
        // raw value. The centre point is taken in the container's coordinates, which match
        // CameraView's because it fills the container.
        mCameraView.setZoom(zoom);
        mZoomSeekBar.setProgress(zoom);
        mCameraView.onFocus(new Point(getWidth() / 2, getHeight() / 2), autoFocusCallback);
        // Every mode switch turns the watermark off, so setWordWaterMark must be called again
        // before the next watermarked photo.
        isWaterMark = false;
    }

    public boolean startRecord(String folder, String name, int orientation) {
        if (mCameraView.startRecord(folder, name, orientation)) {
            mRecordStartTime = SystemClock.uptimeMillis();
            mRecordingInfoTextView.setVisibility(View.VISIBLE);
            mRecordingInfoTextView.setText("00:00");
            // The first tick runs 500 ms after start. Using the text view as the token lets
            // stopRecord cancel every pending tick.
            mHandler.postAtTime(recordRunnable, mRecordingInfoTextView, mRecordStartTime + 500);
            return true;
        }
        return false;
    }

    /**
     * 结束录像，缩略图短暂显示后回调 listener.onAnimtionEnd，附带录像时长
     */
    public Bitmap stopRecord(TakePictureListener listener) {
        mListener = listener;
        // Pending ticks are cancelled first so the timer cannot reappear or fire the max-length
        // stop once recording has ended.
        mHandler.removeCallbacksAndMessages(mRecordingInfoTextView);
        mRecordingInfoTextView.setVisibility(View.GONE);
        // The duration is measured before CameraView.stopRecord, so the time spent stopping the
        // recorder and building the thumbnail is not counted.
        String duration = mTimeFormat.format(new Date(SystemClock.uptimeMillis() - mRecordStartTime));
        Bitmap bitmap = mCameraView.stopRecord();
        if (bitmap != null) {
            mTempImageView.setListener(mListener);
            mTempImageView.isVideo(true);
            // Going through String.valueOf keeps the short decimal form: 4.2 stays 4.2 rather than
            // the long binary expansion that new BigDecimal(double) gives.
            mTempImageView.setExtraInfo(new BigDecimal(String.valueOf(getFocusLength())), duration);
            mTempImageView.setImageBitmap(bitmap);
            mTempImageView.startAnimation(R.anim.tempview_show);
        }
        return bitmap;
    }

    /**
     * 拍照并保存为 mSavePath 下的 name，完成后回调 listener.onTakePictureEnd
     */
    public void takePicture(TakePictureListener listener, String name) {
        // A capture is already in flight, and this call is dropped without calling the listener.
        if (isProcess) {
            return;
        }
        // This is checked before isProcess is set, so the exception does not leave the flag stuck
        // at true.
        if (mSavePath == null) {
            throw new RuntimeException("mSavePath is null");
        }
        isProcess = true;
        mListener = listener;
        final String fileName = name;
        // The rotation is read when the shutter is requested, so a device turned during capture
        // does not change how the photo is rotated.
        final int rotation = mCameraView.getPictureRotation();
        mCameraView.takePicture(new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Bitmap bitmap = savePicture(data, rotation, fileName);
                // The flag is cleared only after the file has been written or the save has failed,
                // so captures never overlap a save.
                isProcess = false;
                // 拍照后预览会停止，重新开启
                if (camera != null) {
                    // Preview stops after a JPEG capture and is restarted before the listener
                    // runs.
                    camera.startPreview();
                }
                if (mListener != null) {
                    // The focal length is rounded to two decimals: 4.2567 → round(425.67) = 426 →
                    // 426 / 100 = 4.26. The division by 100 is exact in BigDecimal. The listener
                    // is still called with a null bitmap when saving fails.
                    mListener.onTakePictureEnd(bitmap, data,
                            new BigDecimal(Math.round(getFocusLength() * 100)).divide(new BigDecimal(100)), rotation);
                }
            }
        }, listener, mSavePath);
    }

    /**
     * 解码、旋转、加水印后压缩保存，返回保存的图片；失败返回 null
     */
    private Bitmap savePicture(byte[] data, int rotation, String fileName) {
        // Null data and bytes that do not decode both lead to a toast and a null result.
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            Toast.makeText(getContext(), "拍照失败，请重试!", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (rotation != 0) {
            Matrix m = new Matrix();
            m.setRotate(rotation);
            // With 90 or 270 degrees the new bitmap's width and height are swapped.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        // The watermark is drawn only when the flag is on and both lines are non-empty.
        if (isWaterMark && !TextUtils.isEmpty(wordWaterMark1) && !TextUtils.isEmpty(wordWaterMark2)) {
            bitmap = addWordWaterMark(bitmap);
        }
        // The result of mkdirs is not checked. If the folder still does not exist, the
        // FileOutputStream throws and the catch below reports the failure.
        File folder = new File(mSavePath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        try {
            // The whole JPEG is built in memory first, so the file is written in a single write.
            ByteArrayOutputStream baos = compress(bitmap);
            FileOutputStream fos = new FileOutputStream(new File(folder, fileName));
            try {
                fos.write(baos.toByteArray());
                fos.flush();
            } finally {
                // The stream is closed even when the write throws. The exception then reaches the
                // outer catch.
                fos.close();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e.toString());
            Toast.makeText(getContext(), "保存照片失败", Toast.LENGTH_SHORT).show();
            return null;
        }
        // Returns the rotated and watermarked bitmap in memory, not the lower-quality JPEG that
        // was written to disk.
        return bitmap;
    }

    private Bitmap addWordWaterMark(Bitmap src) {
        // A Canvas needs a mutable bitmap, and decoded bitmaps are immutable by default, so the
        // image is drawn on a mutable ARGB_8888 copy.
        Bitmap res = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(res);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(DensityUtil.dip2px(getContext(), 12));
        int margin = DensityUtil.dip2px(getContext(), 10);
        Rect bounds2 = new Rect();
        paint.getTextBounds(wordWaterMark2, 0, wordWaterMark2.length(), bounds2);
        // The second line's baseline is margin px above the bottom, and its x puts the text's
        // right edge margin px from the right.
        canvas.drawText(wordWaterMark2, res.getWidth() - bounds2.width() - margin, res.getHeight() - margin, paint);
        Rect bounds1 = new Rect();
        paint.getTextBounds(wordWaterMark1, 0, wordWaterMark1.length(), bounds1);
        // The first line sits above the second by the second line's height plus half a margin.
        canvas.drawText(wordWaterMark1, res.getWidth() - bounds1.width() - margin,
                res.getHeight() - margin - bounds2.height() - margin / 2f, paint);
        return res;
    }

    /**
     * JPEG 压缩，质量逐步降低直到不超过 mMaxPicSize KB
     */
    private ByteArrayOutputStream compress(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality drops by 3 per pass: 100, 97, …, 4, 1. The loop stops at 1 even if the file is
        // still over the cap, and each pass re-encodes the full bitmap.
        int q = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
        while (baos.toByteArray().length / 1024 > mMaxPicSize && q > 3) {
            q -= 3;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
        }
        return baos;
    }

    /**
     * Shared by tap focus and switchMode. It turns the focus result into success or failure
     * feedback on the focus ring.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (success) {
                mFocusImageView.onFocusSuccess();
            } else {
                mFocusImageView.onFocusFailed();
            }
        }
    };

    /**
     * A small state machine: ACTION_DOWN resets to MODE_INIT and a second finger switches to
     * MODE_ZOOM. On ACTION_UP a gesture counts as a tap only if no second finger came down during
     * it.
     */
    private final class TouchListener implements OnTouchListener {
        private static final int MODE_INIT = 0;
        private static final int MODE_ZOOM = 1;

        private int mode = MODE_INIT;
        /**
         * The finger distance at the last applied zoom step. It is reset after each step, so zoom
         * changes are incremental.
         */
        private float startDis;

        /**
         * Uses pointer indices 0 and 1. Callers reach it only with at least two pointers: on
         * POINTER_DOWN, or on MOVE after the count check.
         */
        private float distance(MotionEvent event) {
            float xDis = event.getX(1) - event.getX(0);
            float yDis = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(xDis * xDis + yDis * yDis);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = MODE_INIT;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Cancels a pending seek-bar hide left over from an earlier pinch.
                    mHandler.removeCallbacksAndMessages(mZoomSeekBar);
                    mode = MODE_ZOOM;
                    startDis = distance(event);
                    // The maximum is refreshed on each pinch because it can differ after
                    // switchCamera. getMaxZoom may also open the camera.
                    mZoomSeekBar.setMax(mCameraView.getMaxZoom());
                    mZoomSeekBar.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode != MODE_ZOOM || event.getPointerCount() < 2) {
                        return true;
                    }
                    float moveDis = distance(event);
                    // 两指距离每变化 10 像素变焦一级
                    int zoomIndex = (int) ((moveDis - startDis) / 10.0F);
                    // The cast truncates toward zero, so a 25 px spread gives +2 levels and a 9 px
                    // change gives 0. Returning here keeps startDis, so small moves add up until
                    // the change reaches 10 px.
                    if (zoomIndex == 0) {
                        return true;
                    }
                    // The zoom is clamped to [0, max]. For example, zoom 28 with max 30 and a step
                    // of +5 gives 30.
                    int zoom = Math.max(0, Math.min(mCameraView.getMaxZoom(), mCameraView.getZoom() + zoomIndex));
                    mCameraView.setZoom(zoom);
                    mZoomSeekBar.setProgress(zoom);
                    startDis = moveDis;
                    break;
                case MotionEvent.ACTION_UP:
                    if (mode != MODE_ZOOM) {
                        // ACTION_UP carries the position of the finger that lifted, which is used
                        // as the focus point.
                        Point point = new Point((int) event.getX(), (int) event.getY());
                        mCameraView.onFocus(point, autoFocusCallback);
                        mFocusImageView.startFocus(point);
                    } else {
                        // The zoom bar hides 2 s after a pinch ends, with mZoomSeekBar as the
                        // token so the next pinch can cancel the hide.
                        mHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                mZoomSeekBar.setVisibility(View.GONE);
                            }
                        }, mZoomSeekBar, SystemClock.uptimeMillis() + 2000);
                    }
                    break;
                default:
                    break;
            }
            // Consuming ACTION_DOWN is what makes the later MOVE and UP events of the same gesture
            // reach this listener.
            return true;
        }
    }

    /**
     * Each tick updates the timer and reposts itself about 500 ms after the tick's own start,
     * until recording stops or span exceeds mMaxTimeLenght.
     */
    private final Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            if (mCameraView.isRecording()) {
                long time = SystemClock.uptimeMillis();
                // span is the elapsed time in ms. span/500 is even on about every other tick: 503
                // gives 1 and is skipped, 1006 gives 2 and calls setLocation.
                long span = time - mRecordStartTime;
                // 每秒记录一次位置
                if (mOnVideoRecordListener != null && ((span / 500) % 2) == 0) {
                    mOnVideoRecordListener.setLocation();
                }
                mRecordingInfoTextView.setText(mTimeFormat.format(new Date(span)));
                // Past the limit the runnable only asks the listener to stop and posts nothing
                // more. Without a listener, recording goes on but the timer stops updating.
                if (span > mMaxTimeLenght) {
                    if (mOnVideoRecordListener != null) {
                        mOnVideoRecordListener.stop();
                    }
                } else {
                    mHandler.postAtTime(this, mRecordingInfoTextView, time + 500);
                }
            } else {
                // Recording ended another way, so the timer is hidden and no further tick is
                // posted.
                mRecordingInfoTextView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * stop is called once, on the first tick past the maximum length; setLocation is called
     * roughly once a second while recording.
     */
    public interface OnVideoRecordListener {
        void stop();

        void setLocation();
    }

    /**
     * onTakePictureEnd is called from the capture callback in takePicture. The listener given to
     * stopRecord is handed to TempImageView, which drives onAnimtionEnd.
     */
    public interface TakePictureListener {
        /**
         * 拍照完成
         *
         * @param bitmap   保存的照片，失败为 null
         * @param data     相机返回的 JPEG 数据
         * @param focal    焦距（毫米）
         * @param rotation 照片相对相机画面旋转的角度
         */
        void onTakePictureEnd(Bitmap bitmap, byte[] data, BigDecimal focal, int rotation);

        /**
         * 结果图显示动画结束
         *
         * @param bitmap   照片或录像缩略图
         * @param isVideo  是否录像
         * @param focal    焦距（毫米）
         * @param rotation 旋转角度
         * @param extras   录像附加信息
         */
        void onAnimtionEnd(Bitmap bitmap, boolean isVideo, BigDecimal focal, int rotation, String extras);
    }
}
