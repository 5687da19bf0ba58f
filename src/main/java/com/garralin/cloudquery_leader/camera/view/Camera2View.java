/*
 * A TextureView that runs a Camera2 preview, still capture, tap focus, digital zoom and video
 * recording. The listener in callback drives the lifecycle: when the surface becomes available it
 * starts the orientation listener, picks sizes, sets the view transform, creates the JPEG
 * ImageReader and opens the camera. onOpened then starts the preview, and the session's
 * onConfigured issues the repeating request. Zoom, focus and flash all edit the single
 * mPreviewCaptureRequest builder and reissue it on mCameraCaptureSession. Recording swaps in a
 * texture-plus-MediaRecorder session and samples location and azimuth into videoExtras. Destroying
 * the surface calls release, which tears all of it down.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.camera.BeanVideoExtra;
import com.garralin.cloudquery_leader.camera.Camera2Operation;
import com.garralin.cloudquery_leader.location.DeviceSensor;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SizeUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.AutoFitTextureView2;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;

import androidx.core.math.MathUtils;

/**
 * The view is its own preview surface, and setAspectRatio, inherited from AutoFitTextureView2, is
 * fed the chosen preview size in initSize.
 */
public class Camera2View extends AutoFitTextureView2 implements Camera2Operation {
    public static final String TAG = "Camera2View";
    /**
     * Max preview width
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;

    /**
     * Max preview height
     */
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    private static final int ZOOM_MAX = 10;
    /**
     * Upper bound on the step count in setZoom2. Each step crops one twentieth of the zoomable
     * margin, so 10 steps reach the full maximum digital zoom.
     */
    private static final int ZOOM_OFFSET = 10;

    private CameraManager mCameraManager;
    private ImageReader mImageReader;

    private CameraDevice mCameraDevice;
    /**
     * Camera id set by selectCamera. It keeps its previous value when no camera matches the
     * requested facing.
     */
    private String mCurrentSelectCamera;
    /**
     * Serves as both the preview buffer size and the ImageReader JPEG size. configureTransform and
     * startPreview do nothing while it is null.
     */
    private Size mCurrentSelectSize;

    /**
     * A single builder shared by preview, focus, zoom and flash. startPreview and startRecord
     * replace it, so crop and regions set earlier are lost whenever the session is rebuilt.
     */
    private CaptureRequest.Builder mPreviewCaptureRequest;
    /**
     * Null between stopPreview and the next onConfigured, and after a disconnect or error. The
     * zoom and focus methods check for this and call onClear.
     */
    private CameraCaptureSession mCameraCaptureSession;
    private CameraDevice.StateCallback mCameraDeviceStateCallback;

    /**
     * Camera device, session and ImageReader callbacks all run on this handler's thread, which is
     * created once in init and quit in release.
     */
    private Handler mChildHandler;
    private HandlerThread mBackgroundThread;
    private boolean mIsFrontCamera;

    /**
     * One permit. openCamera takes it and a device state callback gives it back, so release, which
     * also acquires it, waits for an open in progress to finish.
     */
    private Semaphore mCameraOpenCloseLock = new Semaphore(1);

    //手机方向变化监听事件
    private OrientationEventListener mOrEventListener;
    /**
     * Set by selectCamera from FLASH_INFO_AVAILABLE. While false, setCapTrueFlashMode leaves
     * requests untouched.
     */
    private boolean mFlashSupported; //是否支持闪光灯
    private CameraView.FlashMode mFlashMode = CameraView.FlashMode.OFF;//闪光灯状态
    /**
     * setZoom stores it in getMaxZoom units, setZoom2 stores it as a step count from 0 to
     * ZOOM_OFFSET, and resetZoom sets it to 0.
     */
    private int mZoom = 0; //当前zoom值
    /**
     * Always 0, 90, 180 or 270, bucketed by the orientation listener. It feeds the JPEG
     * orientation and the recorder's orientation hint.
     */
    private int mOrientation = 0;    //当前角度
    private int mSensorOrientation;
    /**
     * Set by takePicture and read by the ImageReader listener when the JPEG arrives.
     */
    private ImageReaderCallback imageReaderCalback;
    /**
     * Reported by isRecording(). It becomes true only once the recording session is configured and
     * false at the start of stopRecord.
     */
    private boolean mIsRecordingVideo;
    /**
     * Chosen in initSize. It sets both the MediaRecorder video size and the texture buffer size
     * while recording.
     */
    private Size mVideoSize;
    private MediaRecorder mMediaRecorder;
    /**
     * Set by setUpMediaRecorder, then read and cleared by saveThumbnail.
     */
    private String mRecordPath = null;
    /**
     * Gates each timer tick that samples location. It is cleared in stopRecord and release before
     * the timer is disposed.
     */
    private boolean isRecording = false;
    private SurveyApp mApp;

    /**
     * Holds what RxJavaUtil.rxTimer returns. Element 0 is disposed when recording stops or the
     * view is released.
     */
    Disposable[] infoTimer = null;
    /**
     * Guarded by synchronizing on the list itself, because timer ticks append to it while
     * getVideoExtras serializes it and startRecord clears it.
     */
    ArrayList<BeanVideoExtra> videoExtras = new ArrayList<>();


    /**
     * Both constructors run the same init, so the handler thread and camera choice exist before
     * the surface is ready.
     */
    public Camera2View(Context context) {
        super(context);
        init();
    }

    public Camera2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 根据手指的点击的位置，跟进相机坐标系坐标计算来实现
     *
     * @param point           用户点击的位置
     * @param cameraCharacter 该相机坐标系参数
     * @param radis           从参数盒中拿区域半径
     * @return 返回需要的聚焦矩形
     */
    private MeteringRectangle calcTapAreaForCamera(@NonNull Point point, CameraCharacteristics cameraCharacter, int radis, int weight) {
        // Maps the tap to sensor coordinates in proportion. For example, with a 1080x1920 view, a
        // tap at (540,960) and an active array reaching right=4000 and bottom=3000, the point
        // becomes (2000,1500). A radius of 300 then gives the rect 1700,1200,2300,1800.
        Rect cameraActivityArea = cameraCharacter.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        Log.d(TAG, "active Rect:" + cameraActivityArea.toString());
        Log.d(TAG, "point X:" + point.x + " point Y: " + point.y);
        //第一步转换，距离比例转化
        float widthPercent = point.x * 1.f / getWidth();
        float heightPercent = point.y * 1.f / getHeight();
        Log.d(TAG, "viewWidth: " + getWidth() * 1.f + " viewHeight: " + getHeight() * 1.f);

        //第二步转换，放大到相机坐标系的参数
        int cameraPointX = (int) (widthPercent * cameraActivityArea.right);
        int cameraPointY = (int) (heightPercent * cameraActivityArea.bottom);

        //第三步转换，获得聚焦区域的四个点
        int left = MathUtils.clamp(cameraPointX - radis, 0, cameraActivityArea.right);
        int top = MathUtils.clamp(cameraPointY - radis, 0, cameraActivityArea.bottom);
        int right = MathUtils.clamp(cameraPointX + radis, cameraPointX, cameraActivityArea.right);
        int bottom = MathUtils.clamp(cameraPointY + radis, cameraPointY, cameraActivityArea.bottom);

        // A null return makes onFocus call onClear instead of sending a focus request.
        if (left < 0 || top < 0 || right < 0 || bottom < 0 || left > right || top > bottom) {
            return null;
        }

        Rect focusRect = new Rect(left, top, right, bottom);
        Log.d(TAG, focusRect.toString());
        // onFocus passes METERING_WEIGHT_MAX - 1 as the weight, applied to both AE and AF regions.
        return new MeteringRectangle(focusRect, weight);
    }


    /**
     * 计算得到最适合的size
     * 首先按照面积由大到小进行排列，然后找出长边和短边都不超过限制尺寸的最大size
     *
     * @param choices     预览窗口所有的size
     * @param previewSize 预览窗口本身屏幕size
     * @param maxPixels   预览像素最大值限制
     * @return 最适合的size
     */
    private static Size chooseOptimalMaxSize(Size[] choices, final Size previewSize, final Size maxPixels) {
        // 由大到小排列
        Arrays.sort(choices, (lhs, rhs) -> rhs.getWidth() * rhs.getHeight() - lhs.getWidth() * lhs.getHeight());

        // 根据最小的一边进行选择
        boolean isPreviewSmaller = SizeUtil.getLong(previewSize) < SizeUtil.getLong(maxPixels) &&
                SizeUtil.getShort(previewSize) < SizeUtil.getShort(maxPixels);
        // The screen size is the limit only when both its long and short sides are strictly under
        // the cap. For example, a 1080x2400 screen exceeds 1920 on the long side, so the 1920x1080
        // cap is used, while a 720x1280 screen limits the choice to 1280x720.
        Size maxSize = isPreviewSmaller ? previewSize : maxPixels;
        // Choices were just sorted by descending area, so the first size that fits both sides is
        // the largest-area one that fits. Comparing getLong and getShort values makes portrait and
        // landscape sizes compare alike.
        for (Size option : choices) {
            if (SizeUtil.getLong(option) <= SizeUtil.getLong(maxSize) &&
                    SizeUtil.getShort(option) <= SizeUtil.getShort(maxSize)) {
                return option;
            }
        }

        // When nothing fits, the largest-area size is returned. The sort above reorders the
        // caller's array in place.
        return choices[0];
    }

    /**
     * 相机选择的流程如下:
     * 首先是从相机支持的size中选择宽长比符合给定比例且不超过最大宽高的size的集合
     * 然后从该集合中选择比预览窗口大或等于的size为候选集合
     * 最后找出其中最小的尺寸；如果没有比预览窗口大的，就返回其余集合中最大的尺寸，都没有则返回第一个
     *
     * @param choices     相机支持的所有尺寸
     * @param width       预览窗口宽度
     * @param height      预览窗口高度
     * @param aspectRatio 规定的宽长比 4 * 3 or 16 * 9等
     * @return 最适合的size
     */
    private static Size chooseOptimalSize(Size[] choices, int width, int height, int maxWidth, int maxHeight, Size aspectRatio) {
        // 存放所有能放进的size的集合
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight &&
                    option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= width && option.getHeight() >= height) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        // Prefers the smallest size that covers the requested width and height. Otherwise it takes
        // the largest size that does not, and it falls back to choices[0] when no size has the
        // ratio.
        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            return choices[0];
        }
    }

    private static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        // 存放所有能放进的size的集合
        List<Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            // Same ratio test as the overload above but with no maximum, and only sizes at least
            // as large as the request count.
            if (option.getHeight() == option.getWidth() * h / w && option.getWidth() >= width &&
                    option.getHeight() >= height) {
                bigEnough.add(option);
            }
        }

        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else {
            Log.e(TAG, "Couldn't find any suitable preview size");
            return choices[0];
        }
    }

    private static Size chooseVideoSize(Size[] choices) {
        for (Size size : choices) {
            // Takes the first 4:3 size in the order the map lists them whose width is at most
            // 1080. For example, 960x720 passes because 720*4/3 = 960, while 1440x1080 is too
            // wide.
            if (size.getWidth() == size.getHeight() * 4 / 3 && size.getWidth() <= MAX_PREVIEW_HEIGHT) {
                return size;
            }
        }
        // With no such size it falls back to the last entry of the list.
        return choices[choices.length - 1];
    }

    private void configureTransform(int width, int height) {
        // Returns without touching the transform until initSize has chosen a preview size.
        if (mCurrentSelectSize == null) {
            return;
        }

        int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        Matrix matrix = new Matrix();

        RectF viewRect = new RectF(0, 0, width, height);
        // 根据方向修复矩阵（注意，在计算的时候我们使用的是手机的实际宽长比，但是相机导回来的参数需要进行横竖交换）
        RectF bufferRect = new RectF(0, 0, mCurrentSelectSize.getHeight(), mCurrentSelectSize.getWidth());

        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();

        // Only rotations of 90 and 270 build a transform. For 0 and 180 the matrix stays identity,
        // so setTransform clears any earlier scaling or rotation.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            // 在这里旋转角度只有两个，旋转90°或者旋转270°
            // 计算以预览窗口中心为基准的bufferRect
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            // 首先创建图像拉伸的适配矩阵
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // 计算较大的突破比例
            float scale = Math.max(
                    height / (float) mCurrentSelectSize.getHeight(),
                    width / (float) mCurrentSelectSize.getWidth());
            // Scaling by the larger ratio makes the buffer cover the whole view, cropping the
            // overflow instead of letting it show bars.
            matrix.postScale(scale, scale, centerX, centerY);

            // 宽和长互换，因此这里情况特殊，进行旋转补偿一下
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        }

        setTransform(matrix);
    }

    private int getOrientation() {
        // Adds a fixed 90 degrees to the bucketed device angle, wrapping 270 to 0. The front
        // camera swaps 90 and 270, so mOrientation 0 gives 90 for the back camera and 270 for the
        // front.
        int deviceAngle = (mOrientation + 90) == 360 ? 0 : mOrientation + 90;
        if (mIsFrontCamera) {
            if (deviceAngle == 90) {
                deviceAngle = 270;
            } else if (deviceAngle == 270) {
                deviceAngle = 90;
            }
        }
        return deviceAngle;
    }

    /**
     * Picks an AE target FPS range for preview and recording. It returns null when the camera
     * lists none, none has a lower bound of at least 10, or the characteristics cannot be read.
     */
    private Range<Integer> getRange() {

        try {
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera);
            Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (ranges != null) {
                int arrayLength = ranges.length;
                Range<Integer> result = null;
                for (int i = 0; i < arrayLength; i++) {
                    Range<Integer> range = ranges[i];
                    // Ranges with a lower bound under 10 are skipped. The first qualifying range
                    // is kept, and a later one replaces it only if its lower bound is at most 15
                    // and its span is wider. For example, [15,15], [7,30], [15,30] and [30,30]
                    // give [15,15] first, skip [7,30], then switch to [15,30] for its span of 15;
                    // [30,30] is skipped because its lower bound exceeds 15.
                    if (range.getLower() >= 10) {
                        if (result == null) {
                            result = range;
                        } else {
                            if (range.getLower() <= 15) {
                                if ((range.getUpper() - range.getLower()) > (result.getUpper() - result.getLower())) {
                                    result = range;
                                }
                            }
                        }
                    }
                }

                return result;

            } else {
                return null;
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void init() {
        mIsFrontCamera = false;
        // The handler thread must exist before openCamera and initImageReader run, and the manager
        // before selectCamera, so this order matters.
        initChildHandler();
        initCameraManager();
        selectCamera();
        initCameraDeviceStateCallback();
        // Nothing else starts the camera; opening waits for the surface texture to become
        // available.
        setSurfaceTextureListener(callback);
    }

    private void initCameraDeviceStateCallback() {
        mCameraDeviceStateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(@NonNull CameraDevice cameraDevice) {
                // Every callback returns the permit taken in openCamera. onOpened then starts the
                // preview straight away on the handler thread.
                mCameraOpenCloseLock.release();
                mCameraDevice = cameraDevice;
                startPreview();
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice cameraDevice) {
                // Disconnect and error both close the device and drop the session without
                // restarting preview, so the view stays idle until the surface is recreated or
                // switchCamera runs.
                mCameraOpenCloseLock.release();
                cameraDevice.close();
                mCameraCaptureSession = null;
                mCameraDevice = null;
            }

            @Override
            public void onError(@NonNull CameraDevice cameraDevice, int i) {
                mCameraOpenCloseLock.release();
                cameraDevice.close();
                mCameraCaptureSession = null;
                mCameraDevice = null;
            }
        };
    }

    private void initCameraManager() {
        mCameraManager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
    }

    private void initChildHandler() {
        mBackgroundThread = new HandlerThread(TAG);
        mBackgroundThread.start();
        mChildHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void initImageReader() {
        // The reader takes JPEGs at the preview size. A maximum of 2 images, closed after each
        // read, lets a new capture arrive while the previous one is delivered.
        mImageReader = ImageReader.newInstance(mCurrentSelectSize.getWidth(), mCurrentSelectSize.getHeight(),
                ImageFormat.JPEG, /*maxImages*/2);

        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                //获取手机方向相对于正北方向的角度
                int azimuth = (int) (360 - DeviceSensor.getInstance(getContext()).getValue()) % 360;

                // acquireLatestImage discards older queued images. try-with-resources closes the
                // image so its slot returns to the reader.
                try (Image image = reader.acquireLatestImage()) {
                    if (image != null) {
                        if (image.getPlanes() != null && image.getPlanes().length > 0) {
                            // A JPEG image carries its data in plane 0, so those bytes are the
                            // whole encoded file, copied out before the image closes.
                            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                            if (buffer != null) {
                                byte[] buf = new byte[buffer.remaining()];
                                buffer.get(buf);
                                if (imageReaderCalback != null) {
                                    float focalLength;
                                    try {
                                        float[] values = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera).get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
                                        if (values != null && values.length > 0) {
                                            focalLength = values[0];
                                        } else {
                                            focalLength = 0f;
                                        }
                                    } catch (CameraAccessException e) {
                                        // The wrapped exception is caught by the catch below and
                                        // only printed, so the callback is not invoked for that
                                        // image.
                                        throw new RuntimeException(e);
                                    }
                                    // The copied bytes, focal length and azimuth go to the
                                    // callback on the UI thread, not the handler thread.
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageReaderCalback.onImageLoaded(buf, focalLength, azimuth);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, mChildHandler);
    }

    private void initSize(int width, int height) {
        try {
            // Sizes come from the camera's stream map and the display's real size; the width and
            // height passed in are not read.
            CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera);
            StreamConfigurationMap configurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            mVideoSize = chooseVideoSize(configurationMap.getOutputSizes(MediaRecorder.class));
            //这里给的maxPixel可以先通过其他途径（如：mmanager.getCameraCharacteristics（））获取到最大支持的尺寸，来进行赋值
            Size maxPixel = new Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
            Point point = new Point();
            getDisplay().getRealSize(point);//采用getRealSize()的方式，获得手机根本的物理分辨率
            Size screenSize = new Size(point.x, point.y);
            // The preview size is picked from SurfaceTexture output sizes so that it can be set as
            // the texture buffer size in startPreview.
            mCurrentSelectSize = chooseOptimalMaxSize(configurationMap.getOutputSizes(SurfaceTexture.class), screenSize, maxPixel);
            Log.d(TAG, "screenSize: " + screenSize.getWidth() + " , " + screenSize.getHeight());
            Log.d(TAG, "mCurrentSelectSize: " + mCurrentSelectSize.getWidth() + " , " + mCurrentSelectSize.getHeight());
            // 设置AutoFitTextureView根据图片大小自动识别长宽比
            this.setAspectRatio(mCurrentSelectSize.getWidth(), mCurrentSelectSize.getHeight());
        } catch (Exception e) {
            // Any size not yet chosen falls back to 1920x1080. mVideoSize is chosen first, so it
            // survives a failure in the preview step, and after a camera switch the old preview
            // size stays in place.
            e.printStackTrace();
            if (mVideoSize == null) {
                mVideoSize = new Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
            }
            if (mCurrentSelectSize == null) {
                mCurrentSelectSize = new Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
            }
        }

    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        try {
            // Waits at most 2.5 seconds for a close or open in progress to finish, and gives up
            // silently if it does not.
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
                return;
            // The camera permission check is suppressed, so the caller must already hold that
            // permission. The result arrives in mCameraDeviceStateCallback on the handler thread.
            mCameraManager.openCamera(mCurrentSelectCamera, mCameraDeviceStateCallback, mChildHandler);
        } catch (CameraAccessException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void resetCaptureCallBack() {
        if (this.mPreviewCaptureRequest != null && mChildHandler != null) {
            try {
                // Reissues the preview request with no capture callback, replacing any callback
                // installed by setZoom or setZoom2.
                mCameraCaptureSession.setRepeatingRequest(
                        mPreviewCaptureRequest.build(), null, mChildHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onFocus(Point point, CameraCaptureSession.CaptureCallback callback, OnCalculateRestCallback resetCallback) {
        // Every failure path calls onClear, except thrown exceptions, which also print, so callers
        // can always clear their focus indicator.
        if (mCurrentSelectSize == null || mPreviewCaptureRequest == null || mCameraManager == null || mCameraCaptureSession == null || mChildHandler == null) {
            resetCallback.onClear();
            return;
        }
        try {
            CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera);
            // The radius of 300 is in sensor active-array pixels, not view pixels.
            MeteringRectangle meteringRectangle = calcTapAreaForCamera(point, cameraCharacteristics, 300, MeteringRectangle.METERING_WEIGHT_MAX - 1);

            if (meteringRectangle == null) {
                resetCallback.onClear();
                return;
            }

            startControlAFRequest(meteringRectangle, callback);
        } catch (Exception e) {
            resetCallback.onClear();
            e.printStackTrace();
        }
    }

    private void release() {
        try {
            // Blocks until an open in progress has released the permit, so teardown never overlaps
            // onOpened.
            mCameraOpenCloseLock.acquire();
            stopPreview();
            if (null != mCameraDevice) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (null != mImageReader) {
                mImageReader.close();
                mImageReader = null;
            }
            if (null != mMediaRecorder) {
                isRecording = false;
                // The timer is disposed before the recorder is released, so no tick reaches a
                // released recorder or a null app reference.
                if (infoTimer != null && infoTimer.length > 0 && !infoTimer[0].isDisposed()) {
                    infoTimer[0].dispose();
                }
                mMediaRecorder.release();
                mMediaRecorder = null;
            }
            if (mOrEventListener != null) {
                mOrEventListener.disable();
            }
            // Quits the handler thread last, after everything that posts to it has been closed.
            stopBackgroundThread();
        } catch (CameraAccessException | InterruptedException e) {
            e.printStackTrace();
        } finally {
            // Runs even on failure, returning the permit so a later openCamera does not time out.
            mCameraOpenCloseLock.release();
        }
    }

    private Bitmap saveThumbnail() {
        if (mRecordPath != null) {
            // The micro thumbnail is taken from the file just recorded. The path is cleared so a
            // second call returns null.
            Bitmap bmp = ThumbnailUtils.createVideoThumbnail(mRecordPath, MediaStore.Video.Thumbnails.MICRO_KIND);
            mRecordPath = null;
            return bmp;
        } else {
            return null;
        }

    }

    /**
     * Compares two {@code Size}s based on their areas.
     */
    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    private void selectCamera() {
        if (mCameraManager == null) {
            Log.e(TAG, "selectCamera: CameraManager is null");
            return;
        }
        try {
            String[] cameraIds = mCameraManager.getCameraIdList();
            // An empty list is only logged; the loop below then does nothing and the previous
            // selection stands.
            if (cameraIds.length == 0) {
                Log.e(TAG, "selectCamera: cameraIdList length is 0");
            }
            HashMap<String, Integer> cameraList = new HashMap<>();
            for (String str : cameraIds) {
                CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(str);
                Integer facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null) {
                    // For the front camera the first front-facing id wins, and flash support is
                    // read immediately.
                    if (mIsFrontCamera) {
                        //选择前置摄像头
                        if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                            mCurrentSelectCamera = str;
                            Boolean available = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                            mFlashSupported = available != null ? available : false;
                            break;
                        }
                    } else {
                        //选择后置摄像头
                        if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                            StreamConfigurationMap scalarStreamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                            if (scalarStreamConfigurationMap != null) {
                                Size[] sizes = scalarStreamConfigurationMap.getOutputSizes(ImageFormat.JPEG);
                                if (sizes != null && sizes.length > 0) {
                                    Size cameraSize = sizes[0];
                                    cameraList.put(str, cameraSize.getWidth() * cameraSize.getHeight());
                                    Log.d(TAG, "cameraSize: " + cameraSize.getWidth() + " , " + cameraSize.getHeight());
                                    Log.d(TAG, "cameraId: " + str);
                                }
                            } else {
                                cameraList.put(str, 0);
                            }
                        }
                    }

                }
            }
            //选择最合适的镜头
            if (cameraList.size() > 0) {
                // With a single back camera it is chosen directly, whatever its stored area.
                if (cameraList.size() == 1) {
                    //只有一个摄像头，直接选择
                    for (String key : cameraList.keySet()) {
                        mCurrentSelectCamera = key;
                        break;
                    }
                    if (mCurrentSelectCamera == null) {
                        return;
                    }
                    Boolean available = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera)
                            .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                    mFlashSupported = available != null ? available : false;
                    return;
                }


                //多个摄像头，选择像素最高的
                int maxSize = 0;
                // The strict comparison starting from 0 means an id stored with area 0 is never
                // chosen; if all are 0, mCurrentSelectCamera keeps its previous value. Equal areas
                // are decided by HashMap iteration order.
                for (String key : cameraList.keySet()) {
                    int size = cameraList.get(key) != null ? cameraList.get(key) : 0;
                    if (size > maxSize) {
                        maxSize = size;
                        mCurrentSelectCamera = key;
                    }
                }

                Log.d(TAG, "maxSize: " + maxSize);
                Log.d(TAG, "mCurrentSelectCamera: " + mCurrentSelectCamera);
                if (mCurrentSelectCamera == null) {
                    return;
                }
                Boolean available = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera)
                        .get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                mFlashSupported = available != null ? available : false;
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no effect when the camera has no flash. AUTO changes the AE mode, and the other modes
     * set the AE mode back to ON and set FLASH_MODE.
     */
    private void setCapTrueFlashMode(CaptureRequest.Builder builder) {
        if (mFlashSupported) {
            switch (mFlashMode) {
                // AUTO sets only the AE mode, so a FLASH_MODE already on a reused builder stays as
                // it was.
                case AUTO:
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                    break;
                case ON:
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE);
                    break;
                case TORCH:
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                    break;
                case OFF:
                default:
                    builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                    break;
            }
        }
    }

    private void setUpMediaRecorder(String folderName, String fileName) throws IOException {
        // QUALITY_LOW is the fallback. 480P is tried first, then 720P, then 1080P, so the lowest
        // of these the device supports is used.
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        } else {
            // A recorder reused from an earlier session is reset to its initial state before it is
            // configured again.
            mMediaRecorder.reset();
        }
        // MediaRecorder requires sources before the output format, the format before the file,
        // size and encoders, and prepare last; reordering these calls makes it throw.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
        }
        mMediaRecorder.setOutputFormat(profile.fileFormat);
        File file = new File(folderName);
        if (!file.exists()) {
            file.mkdirs();
        }

        mRecordPath = folderName + File.separator + fileName;
        File videoFile = new File(mRecordPath);
        mMediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        // Format, bitrate, frame rate and codec come from the profile, but the frame size comes
        // from mVideoSize chosen in initSize.
        mMediaRecorder.setVideoSize(mVideoSize.getWidth(), mVideoSize.getHeight());
        mMediaRecorder.setVideoEncoder(profile.videoCodec);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // When PhoneUtil.getDefaultOrientation returns 2, the hint is turned a further 90 degrees,
        // so mOrientation 270 gives 0. Otherwise the bucketed angle is used as is.
        if (PhoneUtil.getDefaultOrientation((Activity) this.getContext()) == 2) {
            mMediaRecorder.setOrientationHint((mOrientation + 90) % 360);   //翻转90°
        } else {
            mMediaRecorder.setOrientationHint(mOrientation);
        }
        // prepare must finish before getSurface in startRecord, because the recorder surface only
        // exists after it.
        mMediaRecorder.prepare();
    }

    // 监听手机当前角度
    private void startOrientationChangeListener() {
        mOrEventListener = new OrientationEventListener(getContext()) {
            @Override
            public void onOrientationChanged(int rotation) {
                // 监听角度的变化，具体的思路是这样的，人拿着手机的姿势是比较随意的，但是只会有四种角度，上下左右
                int relativeRotation = 0;
                // Buckets the raw angle into four quadrants: 100 gives 90 and 330 gives 0. The
                // unknown value of -1 that the listener reports for a flat device matches no
                // branch and gives 0.
                if ((rotation >= 0 && rotation <= 45) || rotation > 315) {
                    relativeRotation = 0;
                } else if (rotation > 45 && rotation <= 135) {
                    relativeRotation = 90;
                } else if (rotation > 135 && rotation <= 225) {
                    relativeRotation = 180;
                } else if (rotation > 225 && rotation <= 315) {
                    relativeRotation = 270;
                }

                // 如果旋转后角度跟上次一样的话不进行处理
                if (relativeRotation == mOrientation) {
                    return;
                }

                // 将算到的角度赋值给成员属性
                mOrientation = relativeRotation;
            }
        };
        // 启用手机角度监听
        mOrEventListener.enable();
    }

    private void startPreview() {
        // isAvailable needs the surface texture, and the reader surface used below needs
        // initImageReader to have run, so this only works after onSurfaceTextureAvailable.
        if (mCameraDevice == null || (!isAvailable()) || mCurrentSelectSize == null) {
            return;
        }
        try {
            // Closes any earlier session, for example the recording one when coming back from
            // stopRecord, before a new one is created.
            stopPreview();
            SurfaceTexture surfaceTexture = getSurfaceTexture();
            // The texture buffer is set to the preview size, which configureTransform then fits to
            // the view.
            surfaceTexture.setDefaultBufferSize(
                    mCurrentSelectSize.getWidth(),
                    mCurrentSelectSize.getHeight()
            );
            Surface previewSurface = new Surface(surfaceTexture);
            mPreviewCaptureRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewCaptureRequest.set(
                    CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            Range<Integer> range = getRange();
            mPreviewCaptureRequest.set(
                    CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                    range);
            mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AE_LOCK, false);
            // AF mode is set three times and the last write wins, so the preview runs with
            // AF_MODE_AUTO, not continuous picture.
            mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_AUTO);
            mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            mPreviewCaptureRequest.addTarget(previewSurface);
            // The reader surface is in the session but not in the repeating request, so
            // takePicture can target it without reconfiguring, and preview frames never fill it.
            mCameraDevice.createCaptureSession(Arrays.asList(
                    previewSurface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            mCameraCaptureSession = session;
                            updatePreview();
                        }

                        // A failed configure leaves mCameraCaptureSession null, so the guarded
                        // zoom and focus calls just call onClear.
                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {

                        }
                    },
                    mChildHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            // quitSafely lets messages already queued run first, and join waits for the thread to
            // end. If the join is interrupted, both fields keep their values.
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mChildHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void stopPreview() throws CameraAccessException {
        if (mCameraCaptureSession != null) {
            // Stops the repeating request and aborts captures in flight before closing, and clears
            // the field so other code sees that no session exists.
            mCameraCaptureSession.stopRepeating();
            mCameraCaptureSession.abortCaptures();
            mCameraCaptureSession.close();
            mCameraCaptureSession = null;
        }
    }

    private void updatePreview() {
        if (mCameraDevice == null) {
            return;
        }
        if (mPreviewCaptureRequest == null || mCameraCaptureSession == null) {
            return;
        }
        try {
            // The preview runs in CONTROL_MODE_AUTO with no per-frame callback.
            mPreviewCaptureRequest.set(CaptureRequest.CONTROL_MODE,
                    CameraMetadata.CONTROL_MODE_AUTO);
            mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequest.build(), null, mChildHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CameraView.FlashMode getFlashMode() {
        return mFlashMode;
    }

    public BigDecimal getFocalLength() {
        float focalLength;
        try {
            float[] values = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera).get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            // Rounds the first listed focal length to two decimals: 4.755 gives round(475.5) =
            // 476, then 4.76. Dividing an integer by 100 always gives a terminating decimal, so
            // the BigDecimal divide cannot throw.
            if (values.length > 0) {
                focalLength = values[0];
            } else {
                focalLength = 0f;
            }
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
        return new BigDecimal(Math.round(focalLength * 100)).divide(new BigDecimal(100));
    }

    @Override
    public int getFocus() {
        try {
            // Returns the first listed focal length rounded to the nearest whole number, or 0 when
            // none is listed or the lookup throws.
            float[] values = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera).get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            if (values != null && values.length > 0) {
                return Math.round(values[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int getMaxZoom() {
        if (mCameraManager == null) {
            return -1;
        }
        Float maxZoomSize;
        try {
            maxZoomSize = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera).get(CameraCharacteristics
                    .SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            if (maxZoomSize == null) {
                return -1;
            }
            // Scales the maximum digital zoom by 10 and truncates, so 4.0 gives 40 and 2.55 gives
            // 25. setZoom's z uses these units, and -1 means unknown.
            return (int) (maxZoomSize * 10);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public String getVideoExtras() {
        Gson gson = new Gson();
        // Serialized under the same lock the timer uses to append, so the JSON never sees a
        // half-added sample.
        synchronized (videoExtras) {
            return gson.toJson(videoExtras);
        }
    }

    @Override
    public int getZoom() {
        return mZoom;
    }

    protected boolean isRecording() {
        return mIsRecordingVideo;
    }

    public void resetZoom() {
        // Returns quietly without a callback when preview is not running, unlike setZoom.
        if (mPreviewCaptureRequest == null || mChildHandler == null || mCameraCaptureSession == null) {
            return;
        }
        if (mCameraManager == null || mCurrentSelectCamera == null) {
            return;
        }
        try {
            mZoom = 0;
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera);
            Rect zoomRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // The full active array as the crop region means no zoom. The repeating request is
            // reissued with no callback.
            mPreviewCaptureRequest.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
            mCameraCaptureSession.stopRepeating();
            mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequest.build(), null, mChildHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setFlashMode(CameraView.FlashMode mode) {
        mFlashMode = mode;
        setCapTrueFlashMode(mPreviewCaptureRequest);
        try {
            mCameraCaptureSession.stopRepeating();
            mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequest.build(), null, mChildHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setZoom(int z, CameraCaptureSession.CaptureCallback callback, OnCalculateRestCallback resetCallback) {
        if (mCameraManager == null || mPreviewCaptureRequest == null || mCameraCaptureSession == null) {
            Log.d(TAG, "setZoom: null");
            resetCallback.onClear();
            return;
        }
        // Negative levels are raised to 0, which means no crop.
        if (z < 0) {
            z = 0;
        }
        try {
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera);
            Float maxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            if (maxZoom == null) {
                resetCallback.onClear();
                return;
            }
            // Works in the same tenths units as getMaxZoom; a level above the camera's maximum is
            // refused with onClear.
            float maxDigitalZoom = maxZoom * 10;
            Log.d(TAG, "maxDigitalZoom: " + maxDigitalZoom);
            if (maxDigitalZoom < z) {
                resetCallback.onClear();
                Log.d(TAG, "zoom < ");
                return;
            }

            Rect activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (activeRect == null) {
                resetCallback.onClear();
                return;
            }
            Log.d(TAG, "activeRect: " + activeRect.toString());
            // cropWidth is the total width removed at maximum zoom, and halfCropWidth is the
            // amount removed per side per unit. With a width of 4000 and a maximum of 4.0,
            // cropWidth is 3000 and halfCropWidth is 3000/80 = 37.5.
            float cropWidth = activeRect.width() - activeRect.width() / maxZoom;
            float halfCropWidth = cropWidth / (maxDigitalZoom * 2);
            float cropHeight = activeRect.height() - activeRect.height() / maxZoom;
            float halfCropHeight = cropHeight / (maxDigitalZoom * 2);
            // The cast truncates the per-unit amount before the multiply. In the example, 37.5
            // becomes 37, so z = 20 crops 740 from each side and leaves a width of 2520.
            int hcropW = (int) halfCropWidth * z;
            int hcropH = (int) halfCropHeight * z;
            Log.d(TAG, "handleZoom: cropW" + ": " + hcropW + ", cropH" + ": " + hcropH);
            Rect newRect = new Rect((activeRect.left + hcropW),
                    (activeRect.top + hcropH),
                    (activeRect.right - hcropW),
                    (activeRect.bottom - hcropH));
            Log.d(TAG, "newRect: " + newRect.toString());
            Log.d(TAG, "zoomLevel: " + z);
            // Rejects inverted or out-of-array crops before anything is applied, so mZoom only
            // changes on success here.
            if (newRect.left < 0 ||
                    newRect.top < 0 ||
                    newRect.right < 0 ||
                    newRect.bottom < 0 ||
                    newRect.left > newRect.right ||
                    newRect.top > newRect.bottom
            ) {
                Log.d(TAG, "incorrect rect " + " < 0 ");
                resetCallback.onClear();
                return;
            }
            if (newRect.right > activeRect.right ||
                    newRect.bottom > activeRect.bottom ||
                    newRect.left < activeRect.left ||
                    newRect.top < activeRect.top) {
                Log.d(TAG, "zoom rect > ");
                resetCallback.onClear();
                return;
            }
            mZoom = z;
            mPreviewCaptureRequest.set(CaptureRequest.SCALER_CROP_REGION, newRect);
            mCameraCaptureSession.stopRepeating();
            // The caller's callback is attached to the repeating request and fires on every
            // preview frame until it is replaced.
            mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequest.build(), callback, mChildHandler);
        } catch (Exception e) {
            // Exceptions call onReset, while validation failures call onClear.
            resetCallback.onReset();
            e.printStackTrace();
        }
    }

    public void setZoom2(int direction, CameraCaptureSession.CaptureCallback callback,
                         OnCalculateRestCallback resetCallback) {
        if (mCameraManager == null || mPreviewCaptureRequest == null || mCameraCaptureSession == null) {
            Log.d(TAG, "setZoom: null");
            resetCallback.onClear();
            return;
        }
        try {
            //获取相机参数
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(mCurrentSelectCamera);

            //更新 mZoom 效验合规性
            Float maxDigitalZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            if (maxDigitalZoom == null) {
                resetCallback.onClear();
                return;
            }
            Log.d(TAG, "maxZoom : " + maxDigitalZoom);
            // Zooming in stops at ZOOM_OFFSET steps. Any non-positive direction zooms out and
            // stops at 0.
            if (direction > 0 && mZoom >= ZOOM_OFFSET) {
                resetCallback.onClear();
                return;
            }
            if (direction > 0) {
                mZoom += 1;
            } else if (mZoom > 0) {
                mZoom -= 1;
            }
            Rect activeRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            if (activeRect == null) {
                resetCallback.onClear();
                return;
            }
            Log.d(TAG, "activeRect: " + activeRect.toString());
            // The crop per step is one twentieth of the zoomable margin. With a width of 4000 and
            // a maximum of 4.0 this is (4000-1000)/20 = 150, so 3 steps crop 450 per side, and 10
            // steps leave 1000, which is full maximum zoom.
            int cropw = (int) ((activeRect.width() - activeRect.width() / maxDigitalZoom) / 20f);
            int croph = (int) ((activeRect.height() - activeRect.height() / maxDigitalZoom) / 20f);
            int cropW = cropw * mZoom;
            int cropH = croph * mZoom;
            Log.d(TAG, "handleZoom: cropW" + ": " + cropW + ", cropH" + ": " + cropH);
            Rect newRect = new Rect(activeRect.left + cropW,
                    activeRect.top + cropH,
                    activeRect.right - cropW,
                    activeRect.bottom - cropH);
            Log.d(TAG, "newRect: " + newRect.toString());

            if (newRect.left < 0 ||
                    newRect.top < 0 ||
                    newRect.right < 0 ||
                    newRect.bottom < 0 ||
                    newRect.left > newRect.right ||
                    newRect.top > newRect.bottom
            ) {
                Log.d(TAG, "incorrect rect " + " < 0 ");
                resetCallback.onClear();
                return;
            }
            if (newRect.right > activeRect.right ||
                    newRect.bottom > activeRect.bottom ||
                    newRect.left < activeRect.left ||
                    newRect.top < activeRect.top) {
                Log.d(TAG, "zoom rect > ");
                resetCallback.onClear();
                return;
            }
            mPreviewCaptureRequest.set(CaptureRequest.SCALER_CROP_REGION, newRect);
            mCameraCaptureSession.stopRepeating();
            mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequest.build(), callback, mChildHandler);
        } catch (Exception e) {
            resetCallback.onReset();
            e.printStackTrace();
        }
    }

    public void startControlAFRequest(MeteringRectangle meteringRectangle,
                                      CameraCaptureSession.CaptureCallback callback) throws Exception {
        MeteringRectangle[] meteringRectangleArr = {meteringRectangle};
        // Regions are set and the repeating request reissued first, so the preview meters on the
        // tapped area before the trigger is sent.
        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AE_REGIONS, meteringRectangleArr);
        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_REGIONS, meteringRectangleArr);
        mCameraCaptureSession.setRepeatingRequest(mPreviewCaptureRequest.build(), null, mChildHandler);

        // The trigger goes out as a single capture carrying the caller's callback, so the callback
        // sees the focus result for that frame only.
        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
        mCameraCaptureSession.capture(mPreviewCaptureRequest.build(), callback, mChildHandler);
        // Trigger is returned to IDLE on the builder so later builds, such as zoom or flash
        // reissues, do not start focus again. Exceptions propagate to onFocus.
        mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
    }

    /**
     * Returns true when a device exists and setup does not throw. If setup throws, it is logged,
     * the preview is restarted and false is returned. The new session holds just the texture and
     * recorder surfaces.
     */
    @Override
    public boolean startRecord(String folderName, String fileName) {
        if (mCameraDevice == null) {
            return false;
        }
        // The application object is read here so the timer can query the last location fix.
        mApp = (SurveyApp) this.getContext().getApplicationContext();
        // Samples from an earlier recording are discarded.
        synchronized (videoExtras) {
            videoExtras.clear();
        }
        try {
            // The preview session must close before the recorder is prepared and a new session is
            // built with its surface.
            stopPreview();
            setUpMediaRecorder(folderName, fileName);
            SurfaceTexture texture = getSurfaceTexture();
            // While recording, the texture buffer takes the video size, not the preview size;
            // startPreview restores it afterwards.
            texture.setDefaultBufferSize(mVideoSize.getWidth(), mVideoSize.getHeight());
            Surface previewSurface = new Surface(texture);
            Surface recorderSurface = mMediaRecorder.getSurface();
            // TEMPLATE_RECORD replaces the preview builder, so zoom crop and focus regions set
            // before recording are not carried over.
            mPreviewCaptureRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            Range<Integer> range = getRange();
            mPreviewCaptureRequest.set(
                    CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                    range);
            mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AE_LOCK, false);
            mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_AUTO);
            mPreviewCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            mPreviewCaptureRequest.addTarget(previewSurface);
            mPreviewCaptureRequest.addTarget(recorderSurface);
            // The ImageReader surface is not part of this session, so takePicture cannot deliver
            // images while recording.
            mCameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorderSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    mCameraCaptureSession = session;
                    updatePreview();
                    // Recording flags are set only once the session is configured, so
                    // isRecording() reads false between this method returning true and
                    // onConfigured.
                    mIsRecordingVideo = true;
                    isRecording = true;
                    // Each tick adds one sample only while isRecording is set and a location fix
                    // exists. A sample holds the time in whole seconds, longitude and latitude,
                    // and an azimuth computed as in the ImageReader listener.
                    infoTimer = RxJavaUtil.rxTimer(1000, new RxJavaUtil.DoSomeThing() {
                        @Override
                        public void doSome() {
                            if (isRecording && mApp != null) {
                                Location location = mApp.getMyLocationOverlay().getLastFix();
                                if (location != null) {
                                    synchronized (videoExtras) {
                                    videoExtras.add(new BeanVideoExtra(System.currentTimeMillis() / 1000,
                                            new BigDecimal(location.getLongitude()
                                                    * 10000000d).divide(new BigDecimal(10000000)),
                                            new BigDecimal(location.getLatitude()
                                                    * 10000000d).divide(new BigDecimal(10000000)),
                                            (int) (360 - DeviceSensor.getInstance(getContext()).getValue()) % 360,
                                            "1.72"));
                                    }
                                }
                            }
                        }
                    });
                    // The recorder starts only after the repeating request is feeding its surface.
                    mMediaRecorder.start();
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                }
            }, mChildHandler);
        } catch (CameraAccessException | IOException e) {
            e.printStackTrace();
            // Rebuilds the normal preview session so the view does not stay blank after a failed
            // setup.
            startPreview();
            return false;
        }
        return true;
    }

    @Override
    public Bitmap stopRecord() {
        mIsRecordingVideo = false;
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                // MediaRecorder.stop throws if no valid data was recorded. The exception is caught
                // so cleanup below still runs.
                mMediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            isRecording = false;
            if (infoTimer != null && infoTimer.length > 0 && !infoTimer[0].isDisposed()) {
                infoTimer[0].dispose();
            }
            // reset before release and nulling the field make the next startRecord create a fresh
            // recorder.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            // startPreview closes the recording session and restores the preview buffer size and
            // request before the thumbnail is made.
            startPreview();
            return saveThumbnail();
        }
        return null;
    }

    @Override
    public void switchCamera() {
        // Toggling the flag before selectCamera decides which facing is chosen.
        mIsFrontCamera = !mIsFrontCamera;
        try {
            stopPreview();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // The device is closed directly, without the open/close semaphore.
        if (null != mCameraDevice) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        selectCamera();
        // initSize recomputes the video and preview sizes for the new camera. The ImageReader is
        // not recreated, so it keeps its earlier size.
        initSize(getWidth(), getHeight());
        // The preview restarts through onOpened once the new device opens.
        openCamera();

    }

    @Override
    public void takePicture(ImageReaderCallback listener,
                            CameraContainer.TakePictureListener pictureListener, String thumbPath) {
        imageReaderCalback = listener;
        try {
            // A new still-capture builder is created for each shot, so flash, crop and orientation
            // are applied fresh each time.
            CaptureRequest.Builder request = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            //设置闪光模式
            setCapTrueFlashMode(request);
            if (mPreviewCaptureRequest != null) {
                // Copying the preview crop region makes the photo match the zoom shown on screen.
                Rect cropRegion = mPreviewCaptureRequest.get(CaptureRequest.SCALER_CROP_REGION);
                if (cropRegion != null) {
                    request.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
                }
            }
            int deviceAngle = getOrientation();
            // getOrientation turns the bucketed device angle into the JPEG rotation for the
            // selected camera's facing.
            request.set(CaptureRequest.JPEG_ORIENTATION, deviceAngle);
            // Only the reader surface is targeted, so the JPEG bytes reach imageReaderCalback
            // through the ImageReader listener on the UI thread.
            request.addTarget(mImageReader.getSurface());
            CaptureRequest capture = request.build();
            if (mCameraCaptureSession != null) {
                // Without a session the shot is silently skipped, and the callback is never
                // called.
                mCameraCaptureSession.capture(capture, null, mChildHandler);
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 监听TextureView相关事件
     */
    TextureView.SurfaceTextureListener callback = new SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The order matters: sizes before the transform and the reader, and the reader before
            // openCamera, whose onOpened needs the reader surface.
            startOrientationChangeListener();
            initSize(width, height);
            configureTransform(width, height);
            initImageReader();
            openCamera();
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            release();
            // Returning true lets TextureView release the SurfaceTexture itself once release has
            // closed the camera.
            return true;
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // A size change only refits the transform; the buffer and camera sizes stay the same.
            configureTransform(width, height);
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    public interface ImageReaderCallback {
        /**
         * The bytes are a complete JPEG. focalLength is the first listed focal length or 0, and
         * orientation is the compass azimuth computed at capture time.
         */
        void onImageLoaded(byte[] bytes, float focalLength, int orientation);
    }
}
