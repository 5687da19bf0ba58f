/*
 * Hosts a Camera2 preview and routes still capture, video recording, pinch zoom and tap-to-focus
 * to the embedded camera view. Touches and zoom changes set a shared busy flag, and camera capture
 * callbacks clear it on the handler thread; while it is set, new gestures are dropped. A captured
 * JPEG goes through the inner data handler, which decodes it, re-encodes it under a size limit and
 * writes it to the root path under the name given to takePicture. The listener is then handed the
 * bitmap, the raw bytes and a rounded focal value. Recording shows a half-second elapsed-time
 * ticker that asks the record listener to stop once the time limit is passed.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.camera.Camera2Operation;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.LogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Camera2Container extends RelativeLayout implements
		Camera2Operation {
	/**
	 * Also used as the tag for the compression size logs.
	 */
	public final static String TAG = "Camera2Container";

	private Camera2View mCameraView;
	private TempImageView mTempImageView;
	private FocusImageView mFocusImageView;
	/**
	 * Built lazily on the first delivered image, so it picks up whatever root path is set at that
	 * moment.
	 */
	private DataHandler mDataHandler;
	private OnVideoRecordListener mOnVideoRecordListener;
	private SeekBar mZoomSeekBar;
	private TextView mRecordingInfoTextView;
	private ImageView mWaterMarkImageView;
	private String wordWaterMark1;
	private String wordWaterMark2;
	private Handler mHandler;
	private long mRecordStartTime;
	private SimpleDateFormat mTimeFormat;
	/**
	 * Busy flag: true from the start of a zoom or focus request until one of the capture or reset
	 * callbacks clears it; onTouch ignores every event while it is true.
	 */
	private boolean isViewCalculating;
	private String mPlaceType;
	/**
	 * Set when a capture starts and cleared only in imageReaderCallback, so a second takePicture
	 * before the image arrives is ignored.
	 */
	private boolean isProcess;
	private String nameNew="";		//照片保存的文件名
	private String nameId="";

	private String mSavePath;
	private int mMaxPicSize = 200;//照片大小上限，单位KB

	/**
	 * Shared by the photo and video paths; the latest takePicture or stopRecord overload that
	 * receives a listener replaces it.
	 */
	private CameraContainer.TakePictureListener mListener;

// 默认录像持续时间最长为15.5秒
	private long mMaxTimeLenght = 15500;

	public Camera2Container(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		mHandler = new Handler();
		// UTC keeps a Date built from a duration from picking up the local offset, so 65000 ms
		// prints "01:05".
		mTimeFormat = new SimpleDateFormat("mm:ss", Locale.getDefault());
		mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Handler() binds to the looper of the thread running the constructor, which is where
		// every posted camera callback result later runs.
		this.setOnTouchListener(new TouchListener());
	}

	/**
	 * Returns src itself, not a copy, when src is empty or watermark is null; otherwise draws the
	 * watermark onto a mutable copy at (x, y).
	 */
	public static Bitmap addBitmapWatermark(Bitmap src, Bitmap watermark,
			float x, float y, boolean recycle) {
		if (isEmptyBitmap(src) || watermark == null) {
			return src;
		}
		Bitmap res = src.copy(src.getConfig(), true);
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas mCanvas = new Canvas(res);
		mCanvas.drawBitmap(watermark, x, y, mPaint);
		if (recycle && !src.isRecycled()) {
			src.recycle();
		}
		return res;
	}

	/**
	 * Unlike addBitmapWatermark, returns null rather than src when src is empty or content is
	 * null; y is the text baseline.
	 */
	public static Bitmap addTextWatermark(Bitmap src, String content,
			int textSize, int color, float x, float y, boolean recycle) {
		if (isEmptyBitmap(src) || content == null) {
			return null;
		}

		Bitmap res = src.copy(src.getConfig(), true);
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Canvas mCanvas = new Canvas(res);

		mPaint.setColor(color);
		mPaint.setTextSize(textSize);
		Rect bounds = new Rect();
		mPaint.getTextBounds(content, 0, content.length(), bounds);
		mCanvas.drawText(content, x, y, mPaint);

		if (recycle && !src.isRecycled()) {
			src.recycle();
		}
		return res;
	}

	private void initView(Context context) {
		inflate(context, R.layout.camera2container, this);
		mCameraView = findViewById(R.id.cameraView);
		mTempImageView = findViewById(R.id.tempImageView);
		mFocusImageView = findViewById(R.id.focusImageView);
		mRecordingInfoTextView = findViewById(R.id.recordInfo);
		mWaterMarkImageView = findViewById(R.id.waterMark);
		mZoomSeekBar = findViewById(R.id.zoomSeekBar);

		// When the camera reports no zoom range, the seek bar keeps the maximum from the layout.
		int maxZoom = mCameraView.getMaxZoom();
		if (maxZoom > 0) {
			mZoomSeekBar.setMax(maxZoom);
		}
	}

	public static boolean isEmptyBitmap(Bitmap src) {
		return src == null || src.getWidth() == 0 || src.getHeight() == 0;
	}

	/**
	 * Quality 100 only matters for lossy formats; an IOException yields false and src is then not
	 * recycled.
	 */
	public static boolean save(Bitmap src, File file, Bitmap.CompressFormat format,
			boolean recycle) {
		if (isEmptyBitmap(src)) {
			return false;
		}

		boolean ret = false;
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
			ret = src.compress(format, 100, os);
			os.close();
			if (recycle && !src.isRecycled())
				src.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public CameraView.FlashMode getFlashMode() {
		return mCameraView.getFlashMode();
	}

	@Override
	public int getFocus() {
		return mCameraView.getFocus();
	}

	@Override
	public int getMaxZoom() {
		return mCameraView.getMaxZoom();
	}

	@Override
	public int getZoom() {
		return mCameraView.getZoom();
	}

	@Override
	public void setFlashMode(CameraView.FlashMode flashMode) {
		mCameraView.setFlashMode(flashMode);
	}

	public void setMaxPicSize(int p){
		mMaxPicSize = p;
	}

	public void setMaxTimeLength(long mMaxTimeLenght) {
		this.mMaxTimeLenght = mMaxTimeLenght;
	}

	public void setOnVideoRecordListener(OnVideoRecordListener listener) {
		mOnVideoRecordListener = listener;
	}

	public void setRootPath(String path){
		mSavePath = path;
	}

	public void setWaterMark(){
		if(mWaterMarkImageView.getVisibility() == View.VISIBLE){
			mWaterMarkImageView.setVisibility(View.GONE);
		} else {
			mWaterMarkImageView.setVisibility(View.VISIBLE);
		}
	}

	public void setWordWaterMark(String wordWaterMark1,String wordWaterMark2) {
		this.wordWaterMark1 = wordWaterMark1;
		this.wordWaterMark2 = wordWaterMark2;
	}

	/**
	 * Callers must make sure one of the passed callbacks clears the busy flag, or all later
	 * touches are ignored.
	 */
	@Override
	public void setZoom(int zoom, CameraCaptureSession.CaptureCallback callback,
			OnCalculateRestCallback restCallback) {
		isViewCalculating = true;
		mCameraView.setZoom(zoom, callback, restCallback);
	}

	public void setmPlaceType(String mPlaceType) {
		this.mPlaceType = mPlaceType;
	}

	@Override
	public boolean startRecord(String folder, String name) {
		if (mCameraView.startRecord(folder, name)) {
			mRecordStartTime = SystemClock.uptimeMillis();
			mRecordingInfoTextView.setVisibility(View.VISIBLE);
			mRecordingInfoTextView.setText("00:00");
			// The text view doubles as the token, so all pending ticks can be found by it; the
			// first tick fires half a second after start.
			mHandler.postAtTime(recordRunnable, mRecordingInfoTextView, mRecordStartTime + 500);
			return true;
		}

		return false;
	}

	@Override
	public Bitmap stopRecord() {
		mRecordingInfoTextView.setVisibility(View.GONE);
		Bitmap bitmap = mCameraView.stopRecord();
		// A null bitmap from the camera view skips the preview, leaving only the timer hidden.
		if (bitmap != null) {
			mTempImageView.setListener(mListener);
			mTempImageView.isVideo(true);
			mTempImageView.setExtraInfo(mCameraView.getFocalLength(),mCameraView.getVideoExtras());
			mTempImageView.setImageBitmap(bitmap);
			mTempImageView.startAnimation(R.anim.tempview_show);
		}

		return bitmap;
	}

	public Bitmap stopRecord(CameraContainer.TakePictureListener listener) {
		this.mListener = listener;
		return this.stopRecord();
	}

	@Override
	public void switchCamera() {
		mCameraView.switchCamera();
	}

	/**
	 * Zoom and refocus on the view centre run together and share calculateRestCallback; whichever
	 * callback arrives first clears the busy flag.
	 */
	public void switchMode(int zoom) {
		mZoomSeekBar.setProgress(zoom);
		isViewCalculating = true;
		mCameraView.setZoom(zoom, zoomCallback, calculateRestCallback);
		//每次变倍的时候取锁定地物目标中心
		mCameraView.onFocus(new Point(getWidth() / 2, getHeight() / 2), focusCallback, calculateRestCallback);
		//每次变倍都默认隐藏水印
		mWaterMarkImageView.setVisibility(View.GONE);
	}

	@Override
	public void takePicture(Camera2View.ImageReaderCallback callback,
			CameraContainer.TakePictureListener listener,String name) {
		if(!isProcess) {
			isProcess = true;
			nameNew = name;
			mCameraView.takePicture(callback, listener, name);
		}
	}

	/**
	 * Uses imageReaderCallback, the path that saves the file and resets isProcess; the
	 * three-argument overload with another callback does not reset it.
	 */
	public void takePicture(CameraContainer.TakePictureListener listener,String name) {
		this.mListener = listener;
		takePicture(imageReaderCallback,listener,name);
	}

	/**
	 * Both outcomes move to the handler thread before touching the focus indicator and the busy
	 * flag.
	 */
	private CameraCaptureSession.CaptureCallback focusCallback = new CameraCaptureSession.CaptureCallback() {

		@Override
		public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
			super.onCaptureCompleted(session, request, result);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mFocusImageView.onFocusSuccess();
					isViewCalculating = false;
					Log.w("Camera2View", "isViewCalculating end - focus success");
				}
			});
		}

		@Override
		public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
			super.onCaptureFailed(session, request, failure);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					mFocusImageView.onFocusFailed();
					isViewCalculating = false;
					Log.w("Camera2View", "isViewCalculating end - focus fail");
				}
			});
		}
	};

	private CameraCaptureSession.CaptureCallback zoomCallback = new CameraCaptureSession.CaptureCallback() {
		@Override
		public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
			super.onCaptureCompleted(session, request, result);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					isViewCalculating = false;
					// After a successful zoom the camera view's normal capture callback is
					// restored; on failure the zoom is reset instead.
					mCameraView.resetCaptureCallBack();
				}
			});
		}

		@Override
		public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
			super.onCaptureFailed(session, request, failure);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					isViewCalculating = false;
					mCameraView.resetZoom();
				}
			});
		}
	};

	/**
	 * Passed alongside the capture callbacks so the camera view can release the busy flag without
	 * a capture result; onReset also rolls the zoom back.
	 */
	private OnCalculateRestCallback calculateRestCallback = new OnCalculateRestCallback() {
		@Override
		public void onClear() {
			isViewCalculating = false;
			Log.w("Camera2View", "isViewCalculating clear");
		}

		@Override
		public void onReset() {
			isViewCalculating = false;
			mCameraView.resetZoom();
			Log.w("Camera2View", "isViewCalculating rest");
		}
	};

	/**
	 * Tracks a two-finger pinch for zoom and treats a release without a pinch as a tap-to-focus at
	 * the release point.
	 */
	private final class TouchListener implements OnTouchListener {

		private static final int MODE_INIT = 0;
		private static final int MODE_ZOOM = 1;

		private int mode;
		private float startDis;

		TouchListener() {
			this.mode = MODE_INIT;
			this.startDis = 0f;
		}

		/**
		 * Uses pointers 0 and 1, so it must only be called while at least two pointers are down.
		 */
		private float distance(MotionEvent event) {
			float xDis = event.getX(1) - event.getX(0);
			float yDis = event.getY(1) - event.getY(0);
			return (float) Math.sqrt(xDis * xDis + yDis * yDis);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (isViewCalculating) {
				Log.w("Camera2View", "onTouch: isViewCalculating true");
				return true;
			}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = MODE_INIT;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (mZoomSeekBar == null) {
					return true;
				}

				// Cancels a pending hide of the seek bar (posted with the seek bar as token) so it
				// stays visible during the new pinch.
				mHandler.removeCallbacksAndMessages(mZoomSeekBar);
				mZoomSeekBar.setVisibility(View.VISIBLE);
				mode = MODE_ZOOM;
				startDis = distance(event);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode != MODE_ZOOM) {
					return true;
				}

				if (event.getPointerCount() < 2) {
					return true;
				}

				float moveDis = distance(event);
				// Each 10 px of change in finger spread is one zoom step, truncated toward zero:
				// spreading by 37 px gives +3, pinching in by 9 px gives 0 and nothing happens.
				int zoomIndex = (int) ((moveDis - startDis) / 10.0F);
				if (zoomIndex == 0) {
					return true;
				}

				// Clamped to 0..max zoom; for example zoom 28 plus 5 steps with max 30 becomes 30.
				int zoom = mCameraView.getZoom() + zoomIndex;
				if (zoom > mCameraView.getMaxZoom()) {
					zoom = mCameraView.getMaxZoom();
				}

				if (zoom < 0) {
					zoom = 0;
				}

				Log.w("Camera2View", "onTouch: zoom start");
				isViewCalculating = true;
				mCameraView.setZoom(zoom, zoomCallback, calculateRestCallback);
				mZoomSeekBar.setProgress(zoom);
				// The baseline moves only after a step is applied, so moves under 10 px accumulate
				// until they add up to a step.
				startDis = moveDis;
				break;
			case MotionEvent.ACTION_UP:
				if (mode != MODE_ZOOM) {
					Point point = new Point((int) event.getX(), (int) event.getY());
					Log.w("Camera2View", "onTouch: focus start");
					isViewCalculating = true;
					mCameraView.onFocus(point, focusCallback, calculateRestCallback);
					mFocusImageView.startFocus(point);
					break;
				}

				// After a pinch ends the seek bar hides 2 s later unless another pinch starts
				// first and cancels it by token.
				mHandler.postAtTime(new Runnable() {
					@Override
					public void run() {
						mZoomSeekBar.setVisibility(View.GONE);
					}
				}, mZoomSeekBar, SystemClock.uptimeMillis() + 2000);
				break;
			default:
				return true;
			}

			return true;
		}

	}

	/**
	 * Reschedules itself every 500 ms while recording; once recording has stopped it only hides
	 * the timer and stops rescheduling.
	 */
	Runnable recordRunnable = new Runnable() {

		@Override
		public void run() {
			if (mCameraView.isRecording()) {
				long time = SystemClock.uptimeMillis();
				long span = time - mRecordStartTime;
				// span / 500 is even on about every other tick (1000 ms yes, 1500 ms no), so
				// location is requested about once a second.
				if (mOnVideoRecordListener != null && ((span / 500) % 2) == 0){
					mOnVideoRecordListener.setLocation();
				}
				mRecordingInfoTextView.setText(mTimeFormat.format(new Date(span)));
				// Past the limit it asks the listener to stop and does not reschedule; with no
				// listener the ticker simply stops updating.
				if (span > mMaxTimeLenght) {
					if (mOnVideoRecordListener != null) {
						mOnVideoRecordListener.stop();
					}
				} else {
					mHandler.postAtTime(this, mRecordingInfoTextView, time + 500);
				}
			} else {
				mRecordingInfoTextView.setVisibility(View.GONE);
			}
		}
	};

	public interface OnVideoRecordListener {
		void stop();

		void setLocation();
	}

	private final Camera2View.ImageReaderCallback imageReaderCallback = new Camera2View.ImageReaderCallback() {

		@Override
		public void onImageLoaded(byte[] data, float value,int og) {
			// The data handler's folder comes from mSavePath, so setRootPath must be called before
			// the first capture.
			if(mSavePath == null){
				throw new RuntimeException("mSavePath is null");
			}

			if(mDataHandler == null){
				mDataHandler = new DataHandler();
			}

			mDataHandler.setMaxSize(mMaxPicSize);
			Bitmap bitmap = mDataHandler.save(data);

			mTempImageView.setListener(mListener);
			mTempImageView.isVideo(false);
			isProcess=false;
			if(mListener != null){
				// Focal value rounded to two decimals: 4.256 becomes round(425.6) = 426, then 426
				// / 100 = 4.26.
				mListener.onTakePictureEnd(bitmap,data,new BigDecimal(Math.round((value * 100))).divide(new BigDecimal(100)),og);       //带照片焦距信息
			}
		}
	};

	/**
	 * Turns captured JPEG bytes into a saved, size-limited file under mSavePath named by nameNew,
	 * plus helpers that draw image or text watermarks.
	 */
	private final class DataHandler {
		private String mImageFolder;
		private String mThumbnailFolder;
		/**
		 * Overwritten by setMaxSize before every save, so this default only applies if that call
		 * is skipped.
		 */
		private int maxSize = 1024;

		public DataHandler() {

			// The folder is fixed at construction; a later setRootPath does not move an existing
			// handler.
			mImageFolder = mSavePath;
			File folder = new File(mImageFolder);
			if(!folder.exists()) {
				folder.mkdirs();
			}

		}

		/**
		 * Returns the input unchanged when the watermark view is hidden; otherwise recycles both
		 * the source and the watermark bitmap, so callers must use only the returned bitmap.
		 */
		private Bitmap getBitmapWithWaterMark(Bitmap srcBmp) {
			if (mWaterMarkImageView.getVisibility() != View.VISIBLE) {
				return srcBmp;
			}

			Bitmap watermark = drawableToBitmap(mWaterMarkImageView.getDrawable());
			if (watermark == null) {
				return null;
			}

			int srcWidth = srcBmp.getWidth(); //原图宽
			int srcHeight = srcBmp.getHeight(); //原图高
			int watermarkWidth = watermark.getWidth(); //水印图片宽
			int watermarkHeight = watermark.getHeight(); //水印图片高

			Bitmap bmpRet = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);//创建一个新的和SRC长度宽度一样的位图
			Canvas cv = new Canvas(bmpRet);
			cv.drawBitmap(srcBmp, 0, 0, null); //在 0，0坐标开始画入原图
			// The +5 offsets push the watermark 5 px past the right and bottom edges, so its last
			// 5 px on each side are clipped.
			cv.drawBitmap(watermark, srcWidth - watermarkWidth + 5, srcHeight - watermarkHeight + 5, null); //在src的右下角画入水印

			cv.save();
			cv.restore();

			srcBmp.recycle();
			watermark.recycle();
			return bmpRet;
		}

		private Bitmap getBitmapWithWordWaterMark(Bitmap src,float x,float y,boolean recycle) {
			if (isEmptyBitmap(src)) {
				return src;
			}
			Bitmap res = src.copy(src.getConfig(), true);
			Canvas canvas = new Canvas(res);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(getResources().getColor(R.color.grey));
			int textSize = 12;
			paint.setTextSize(DensityUtil.dip2px(getContext(), textSize));

			Rect bounds = new Rect();
			paint.getTextBounds(wordWaterMark2, 0, wordWaterMark2.length(), bounds);
			canvas.drawText(wordWaterMark2, x - bounds.width() - DensityUtil.dip2px(getContext(), 10), y - DensityUtil.dip2px(getContext(), 10), paint);

			Rect bounds1 = new Rect();
			paint.getTextBounds(wordWaterMark1, 0, wordWaterMark1.length(), bounds1);
			canvas.drawText(wordWaterMark1, x - bounds1.width() - DensityUtil.dip2px(getContext(), 10), y - DensityUtil.dip2px(getContext(), 10) - bounds.height(), paint);

			if (recycle && !src.isRecycled()) {
				src.recycle();
			}
			return res;
		}

		/**
		 * Same layout as the plain word watermark, but white text on semi-transparent black bands
		 * that run from just left of each line to the bitmap's right edge.
		 */
		private Bitmap getBitmapWithWordWaterMarkByJX(Bitmap src, float x, float y, boolean recycle) {
			if (isEmptyBitmap(src)) {
				return src;
			}

			Bitmap res = src.copy(src.getConfig(), true);
			Canvas canvas = new Canvas(res);

			Paint paintWord = new Paint(Paint.ANTI_ALIAS_FLAG);
			paintWord.setColor(Color.parseColor("#ffffffff"));
            Paint paintBack = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintBack.setColor(Color.parseColor("#88000000"));


			int textSize = 12;
			paintWord.setTextSize(DensityUtil.dip2px(getContext(), textSize));
			Typeface typefaceB = Typeface.create("Roboto", Typeface.NORMAL);
			paintWord.setTypeface(typefaceB);


			Rect bounds = new Rect();
			paintWord.getTextBounds(wordWaterMark2, 0, wordWaterMark2.length(), bounds);
            float left_t1 = x - bounds.width() - DensityUtil.dip2px(getContext(), 16);
            float top_t1 = y - DensityUtil.dip2px(getContext(), 23);
            float right_t1 = src.getWidth();
            float bottom_t1 = y - DensityUtil.dip2px(getContext(), 6);
            canvas.drawRect(left_t1, top_t1, right_t1, bottom_t1, paintBack); //画出矩形表框
			canvas.drawText(wordWaterMark2, x - bounds.width() - DensityUtil.dip2px(getContext(), 10), y - DensityUtil.dip2px(getContext(), 10), paintWord);

			Rect bounds1 = new Rect();
			paintWord.getTextBounds(wordWaterMark1, 0, wordWaterMark1.length(), bounds1);
            float left_t = x - bounds1.width() - DensityUtil.dip2px(getContext(), 16);
            float top_t = y - DensityUtil.dip2px(getContext(), 29) - bounds.height();
            float right_t = src.getWidth();
            float bottom_t = y - DensityUtil.dip2px(getContext(), 13) - bounds.height();
            canvas.drawRect(left_t, top_t, right_t, bottom_t, paintBack); //画出矩形表框
			canvas.drawText(wordWaterMark1, x - bounds1.width() - DensityUtil.dip2px(getContext(), 10), y - DensityUtil.dip2px(getContext(), 16) - bounds.height(), paintWord);

			if (recycle && !src.isRecycled()) {
				src.recycle();
			}
			return res;
		}

		/**
		 * Re-encodes at falling JPEG quality until the size in whole KB (integer division) is at
		 * most maxSize. Quality steps 100, 97, ... down to 1, then the loop stops, so the result
		 * can still exceed the limit.
		 */
		public ByteArrayOutputStream compress(Bitmap bitMap) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int q = 100;
			bitMap.compress(Bitmap.CompressFormat.JPEG, q, baos);
			while (baos.toByteArray().length / 1024 > maxSize) {
				LogUtils.i(TAG, "" + baos.toByteArray().length / 1024 + "  " + maxSize + "  " + q);
				q-=3;
				if (q<0) {
					break;
				}
				baos.reset();
				bitMap.compress(Bitmap.CompressFormat.JPEG, q, baos);
			}

			LogUtils.i(TAG, "" + baos.toByteArray().length / 1024 + "  " + q);

			return baos;
		}

		/**
		 * Needs a drawable with positive intrinsic size; non-opaque drawables get ARGB_8888 so
		 * transparency survives, opaque ones use the smaller RGB_565.
		 */
		public Bitmap drawableToBitmap(Drawable drawable) {
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth()
					, drawable.getIntrinsicHeight()
					, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth()
					, drawable.getIntrinsicHeight());

			drawable.draw(canvas);

			return bitmap;
		}

		/**
		 * Returns null on missing or undecodable data or a failed write; undecodable bytes are
		 * also written raw to the log directory as a timestamped .jpg for inspection.
		 */
		public Bitmap save(byte[] data) {
			Bitmap bitmap = null;
			if (data != null) {
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				if (bitmap == null) {
					Toast.makeText(getContext(),"拍照失败，请重试!--1，" + data.length, Toast.LENGTH_SHORT).show();

					if (data.length > 0) {
						try {
							File photo=new File(PubDef.LOGDIR
									+ File.separator + System.currentTimeMillis() + ".jpg");
							FileOutputStream fos=new FileOutputStream(photo);
							try {
								fos.write(data);
								fos.flush();
							} finally {
								fos.close();
							}
						} catch (Exception e) {
							   LogUtils.e(TAG, e.toString());
						}
					}
					
					return null;
				}
			} else {
				Toast.makeText(getContext(),"拍照失败，请重试--0", Toast.LENGTH_SHORT).show();
				return null;
			}
			Bitmap bmp = null;
			// A zero-degree rotation, so createBitmap yields a same-size copy of the decoded
			// image.
			Matrix m = new Matrix();
			m.reset();
			m.setRotate(0);
			bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), m, true);
			if (bmp == null) {
				Toast.makeText(getContext(),  "旋转照片失败--6!", Toast.LENGTH_SHORT).show();
				// Fallback re-decodes the original bytes and saves that bitmap instead.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (!saveFile(bitmap)) {
					return null;
				}
			} else if (!saveFile(bmp)) {
				return null;
			}

			if (bmp != null) {
				return bmp;
			}
			return bitmap;
		}
		
		
		/**
		 * Writes the size-limited JPEG to the root folder under nameNew exactly as given, with no
		 * extension added; any failure shows a message and returns false.
		 */
		public boolean saveFile(Bitmap bmp) {			
			String imageTitle=nameNew;
			String imageName=mImageFolder + File.separator +imageTitle;
			File photo=new File(imageName);

			try {
				ByteArrayOutputStream baos1 = compress(bmp);

				FileOutputStream fos1=new FileOutputStream(photo);
				try {
					fos1.write(baos1.toByteArray());
					fos1.flush();
				} finally {
					fos1.close();
				}
			} catch (Exception e) {
				   LogUtils.e(TAG, e.toString());
				   Toast.makeText(getContext(), "解析相机返回流失败", Toast.LENGTH_SHORT).show();
				   return false;
 			}
			return true;
		}		

		public void setMaxSize(int p){
			maxSize = p;
		}
	}	
	
}
