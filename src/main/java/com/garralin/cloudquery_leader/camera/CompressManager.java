/*
 * Holds a compression listener with start, finish and fail callbacks for MissionMedia, reached
 * through getInstance.
 */
package com.garralin.cloudquery_leader.camera;

import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;

public class CompressManager {
	private static CompressManager mCompressManager;
	/**
	 * Static, so every CompressManager instance reads and replaces one shared listener.
	 */
	private static OnCompressListener mOnCompressListener;
	
	private CompressManager(){
		
	}
	
	public static CompressManager getInstance(){
		return  mCompressManager == null? new CompressManager():mCompressManager;
		
	}
	
	public interface OnCompressListener {
		void onCompressFinished(MissionMedia photo);
		void onCompressStart(MissionMedia photo);
		void onCompressFail(MissionMedia photo);
	}
	
	public OnCompressListener getOnCompressListener() {
		return mOnCompressListener;
	}
	
	public void setConCompressListener(OnCompressListener onCompressListener){
		mOnCompressListener = onCompressListener;
	}
	
}
