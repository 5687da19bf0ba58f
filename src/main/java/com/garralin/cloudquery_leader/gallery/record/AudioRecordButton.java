/*
 * Turns a press on the button into an audio recording made by AudioManager. Touch down calls
 * startRecord, which prepares the recorder, but recording counts as started only when AudioManager
 * calls wellPrepared, which sets isRecording, the start time and a timeout. Release then finishes
 * or cancels, or the timeout finishes on its own; both paths remove the pending timeout and reset
 * the label.
 */
package com.garralin.cloudquery_leader.gallery.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 按住录音的按钮：按下开始录音，松开结束；上滑松开取消；录满最长时间自动结束。
 * 录音文件保存在 FileUtils 设置的目录。
 */
public class AudioRecordButton extends AppCompatButton implements AudioManager.AudioStageListener {
	/**
	 * In pixels: getY is relative to the button's top edge, so the finger must go more than 50 px
	 * above it to mark a cancel.
	 */
	private static final int CANCEL_DISTANCE_Y = 50;

	/**
	 * 按下、松开时的回调
	 */
	public interface OnAudioTouchListener {
		void onActionDown();

		void onActionUp();
	}

	/**
	 * 录音完成的回调，seconds为录音秒数
	 */
	public interface AudioFinishRecorderListener {
		void onFinished(float seconds, String filePath);
	}

	private OnAudioTouchListener mOnAudioTouchListener;
	private AudioFinishRecorderListener mListener;
	private AudioManager mAudioManager;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private boolean hasRecordPromission = true;
	private boolean isRecording = false;
	private boolean isCancel = false;
	private long mStartTime;
	private int maxRecordTime = 60;

	private Runnable mTimeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if (isRecording) {
				finishRecord();
			}
		}
	};

	public AudioRecordButton(Context context) {
		this(context, null);
	}

	public AudioRecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("按住 说话");
	}

	/**
	 * Read in wellPrepared, so a change applies from the next recording; 30 seconds gives a 30000
	 * ms timeout.
	 */
	public void setMaxRecordTime(int seconds) {
		maxRecordTime = seconds;
	}

	public boolean isHasRecordPromission() {
		return hasRecordPromission;
	}

	public void setHasRecordPromission(boolean hasRecordPromission) {
		this.hasRecordPromission = hasRecordPromission;
	}

	public void setOnAudioTouchListener(OnAudioTouchListener listener) {
		mOnAudioTouchListener = listener;
	}

	public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
		mListener = listener;
	}

	@Override
	public void wellPrepared() {
		isRecording = true;
		mStartTime = SystemClock.elapsedRealtime();
		mHandler.postDelayed(mTimeOutRunnable, maxRecordTime * 1000L);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mOnAudioTouchListener != null) {
					mOnAudioTouchListener.onActionDown();
				}
				if (hasRecordPromission) {
					startRecord();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isRecording) {
					// Checked on every move, so sliding back down clears the cancel state before
					// release.
					isCancel = event.getY() < -CANCEL_DISTANCE_Y;
					setText(isCancel ? "松开手指 取消发送" : "松开 结束");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mOnAudioTouchListener != null) {
					mOnAudioTouchListener.onActionUp();
				}
				if (isRecording) {
					// A system ACTION_CANCEL discards the recording in every case, whatever the
					// finger position.
					if (isCancel || event.getAction() == MotionEvent.ACTION_CANCEL) {
						cancelRecord();
					} else {
						finishRecord();
					}
				}
				break;
		}
		// Consuming every event, ACTION_DOWN included, keeps the later MOVE and UP events coming
		// to this view.
		return true;
	}

	private void startRecord() {
		isCancel = false;
		String dir = FileUtils.getSnap_Path();
		// Falls back to the app cache directory when FileUtils has no path set.
		if (dir == null) {
			dir = getContext().getCacheDir().getAbsolutePath();
		}
		mAudioManager = AudioManager.getInstance(dir);
		mAudioManager.setDirString(dir);
		mAudioManager.setOnAudioStageListener(this);
		// On failure only a toast shows and isRecording stays false, so release does nothing
		// unless wellPrepared is called later.
		if (mAudioManager.prepareAudio()) {
			setText("松开 结束");
		} else {
			ToastUtil.showMsg(getContext(), "录音失败，请检查录音权限");
		}
	}

	private void finishRecord() {
		mHandler.removeCallbacks(mTimeOutRunnable);
		isRecording = false;
		setText("按住 说话");
		float seconds = (SystemClock.elapsedRealtime() - mStartTime) / 1000f;
		// Under one second the file is cancelled and the listener is not called; 2500 ms gives 2.5
		// seconds and passes.
		if (seconds < 1) {
			mAudioManager.cancel();
			ToastUtil.showMsg(getContext(), "录音时间太短");
			return;
		}
		// The recorder is released before its file path is handed to the listener.
		mAudioManager.release();
		if (mListener != null) {
			mListener.onFinished(seconds, mAudioManager.getCurrentFilePath());
		}
	}

	private void cancelRecord() {
		mHandler.removeCallbacks(mTimeOutRunnable);
		isRecording = false;
		setText("按住 说话");
		mAudioManager.cancel();
	}
}
