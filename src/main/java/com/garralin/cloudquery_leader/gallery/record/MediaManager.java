/*
 * Plays audio files through one static MediaPlayer, so starting a sound releases the previous
 * player first.
 */
package com.garralin.cloudquery_leader.gallery.record;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * 播放录音，同一时间只播放一个
 */
public class MediaManager {
	private static MediaPlayer mPlayer;

	public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
		release();
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					mp.reset();
					// Returning false makes MediaPlayer also call the completion listener, so
					// callers see an end even after an error.
					return false;
				}
			});
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnCompletionListener(onCompletionListener);
			mPlayer.setDataSource(filePath);
			// prepare is synchronous and blocks the calling thread until the file is ready.
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
			// The player is saved before release clears the field, so the listener still receives
			// it, already released.
			MediaPlayer failed = mPlayer;
			release();
			if (onCompletionListener != null) {
				onCompletionListener.onCompletion(failed);
			}
		}
	}

	public static void release() {
		if (mPlayer != null) {
			try {
				mPlayer.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPlayer = null;
		}
	}
}
