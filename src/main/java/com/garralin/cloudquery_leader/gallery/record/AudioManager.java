/*
 * Records microphone audio into a new randomly named file under a directory, through one shared
 * instance. prepareAudio creates the directory, configures and starts a MediaRecorder, marks the
 * recording ready and notifies the listener. getVoiceLevel reads amplitude while recording,
 * release stops and frees the recorder, and cancel also deletes the file. The expected order is
 * prepareAudio, then release or cancel.
 */
package com.garralin.cloudquery_leader.gallery.record;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * 音频录制管理器
 */
public class AudioManager {
	private MediaRecorder mRecorder;
	private String mDirString;
	private String mCurrentFilePathString;

	private static AudioManager mInstance;

	private boolean isPrepared;

	/**
	 * 录音加载监听
	 */
	public interface AudioStageListener {
		public void wellPrepared();
	}

	public AudioStageListener mListener;

	public void setOnAudioStageListener(AudioStageListener listener) {
		mListener = listener;
	}

	private AudioManager(String dir) {
		mDirString = dir;
	}

	/**
	 * 生成文件名
	 * @return
	 */
	private String generalFileName() {
		return UUID.randomUUID().toString() + ".mp3";
	}

	/**
	 * 设置文件存储目录
	 * @param dirString
	 */
	public void setDirString(String dirString){
		mDirString = dirString;
	}

	/**
	 * 单例录音管理器
	 * @return
	 */
	public static AudioManager getInstance(String dir) {
		if (mInstance == null) {
			synchronized (AudioManager.class) {
				if (mInstance == null) {
					// The directory argument takes effect only on the first call; later callers
					// get the existing instance and must use setDirString to change it.
					mInstance = new AudioManager(dir);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 录音准备
	 */
	public boolean prepareAudio() {
		try {
			// Reset first so that if setup throws, getVoiceLevel keeps returning 1.
			isPrepared = false;
			File dir = new File(mDirString);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			String fileNameString = generalFileName();
			File file = new File(dir, fileNameString);

			mCurrentFilePathString = file.getAbsolutePath();
			mRecorder = new MediaRecorder();
			mRecorder.setOutputFile(file.getAbsolutePath());
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

			mRecorder.prepare();
			mRecorder.start();

			isPrepared = true;

			if (mListener != null) {
				mListener.wellPrepared();
			}
			return true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 获取音量等级
	 * @param maxLevel
	 * @return
	 */
	public int getVoiceLevel(int maxLevel) {
		if (isPrepared) {
			try {
				// Scales amplitude against 32768 into the range 1..maxLevel, e.g. maxLevel 7 and
				// amplitude 16384 give 7*16384/32768 = 3, plus 1 = 4. After release the recorder
				// is null, so the exception path returns 1.
				return (maxLevel * mRecorder.getMaxAmplitude() / 32768) + 1;
			} catch (Exception e) {
				return 1;
			}
		}
		return 1;
	}

	/**
	 * 取消
	 */
	public void cancel() {
		release();
		// Clearing the path afterwards makes getCurrentFilePath return null after a cancel.
		if (mCurrentFilePathString != null){
			File file = new File(mCurrentFilePathString);
			file.delete();
			mCurrentFilePathString = null;
		}
	}

	/**
	 * 释放资源
	 */
	public void release() {
		if (mRecorder != null){
			try {
				mRecorder.setOnErrorListener(null);
				mRecorder.setOnInfoListener(null);
				mRecorder.setPreviewDisplay(null);
				// stop can throw a RuntimeException, for example when recording ended too soon, so
				// it is caught to still reach release below.
				mRecorder.stop();
			}catch (IllegalStateException e) {
				Log.i("Exception", Log.getStackTraceString(e)+"123");
			}catch (RuntimeException e){
				Log.i("Exception", Log.getStackTraceString(e)+"123");
			}catch (Exception e){
				Log.i("Exception", Log.getStackTraceString(e)+"123");
			}
			mRecorder.release();
			mRecorder = null;
		}

	}

	/**
	 * 获取录音路径
	 * @return
	 */
	public String getCurrentFilePath(){
		return mCurrentFilePathString;
	}
}
