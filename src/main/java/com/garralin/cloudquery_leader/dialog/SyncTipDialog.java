/*
 * An untitled prompt offers two sync choices, everything or media only, and reports the choice
 * through OnSyncClickListener. The buttons are wired in onCreate. Each click calls the matching
 * listener method if one is set and then dismisses the dialog.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.garralin.cloudquery_leader.R;

/**
 * 同步提示框
 */
public class SyncTipDialog extends Dialog {



	/**
	 * Read when a button is clicked, so it can be set before or after show().
	 */
	private OnSyncClickListener onSyncClickListener;


	
	public SyncTipDialog(Context context) {
		
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dlg_sync_tip);

		Button btn_sync_all = findViewById(R.id.btn_sync_all);// 同步全部
		Button btn_sync_media = findViewById(R.id.btn_sync_media); // 只同步多媒体

		btn_sync_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSyncClickListener != null) {
					onSyncClickListener.onSyncAll();
				}
				dismiss();
			}
		});

		btn_sync_media.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSyncClickListener != null) {
					onSyncClickListener.onSyncMediaOnly();
				}
				dismiss();
			}
		});


	}
	
	private Context context;

	public void setOnSyncClickListener(OnSyncClickListener onSyncClickListener) {
		this.onSyncClickListener = onSyncClickListener;
	}

	/**
	 * onSyncAll answers the sync-all button, and onSyncMediaOnly answers the media-only button.
	 */
	public interface OnSyncClickListener{
		void onSyncAll();
		void onSyncMediaOnly();
	}


	
}
