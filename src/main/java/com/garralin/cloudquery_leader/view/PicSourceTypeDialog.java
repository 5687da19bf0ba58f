/*
 * Shows a small untitled dialog with two tappable text items, one to take a picture and one to
 * choose one, and reports the tap to a caller-supplied listener. The three integers given at
 * construction are passed back unchanged with either callback, so the caller can tell which
 * request the choice belongs to.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

public class PicSourceTypeDialog extends Dialog {
	private int mediaType;
	private int subType;
	private int index;
	private Context context;
	private OnPicSourceClickListener onDialogListener;

	public PicSourceTypeDialog(Context context, int mediaType, int subType, int index) {
		super(context);

		// Title removal has to be requested before content is added, so it is done here, before
		// onCreate calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
		this.mediaType = mediaType;
		this.subType = subType;
		this.index = index;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_pic_source_type);

		TextView dlg_pic_take_btn = (TextView) findViewById(R.id.dlg_pic_take_btn);
		TextView dlg_pic_choose_btn = (TextView) findViewById(R.id.dlg_pic_choose_btn);

		// The listener is read when the tap happens, not when the dialog is built, so it can be
		// set any time before the user taps. The dialog closes whether or not a listener is set.
		dlg_pic_take_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onDialogListener)
					onDialogListener.takepic(mediaType, subType, index);
				dismiss();
			}
		});

		dlg_pic_choose_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != onDialogListener)
					onDialogListener.choose(mediaType, subType, index);
				dismiss();
			}
		});
	}

	/**
	 * Callbacks for the two choices. Each gets back the mediaType, subType and index values the
	 * dialog was built with.
	 */
	public interface OnPicSourceClickListener {
		public void takepic(int mediaType, int subType, int index);

		public void choose(int mediaType, int subType, int index);
	}

	public void setOnPicSourceDialogListener(OnPicSourceClickListener listener) {
		this.onDialogListener = listener;

	}

}
