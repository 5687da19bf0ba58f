/*
 * Confirmation dialog without a title bar whose two buttons only forward to a listener. Neither
 * button closes the dialog itself, so setConfirm or setcancel must dismiss it when needed. setWH
 * sizes the window as fractions of the screen.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

public class UnFinishedDialog extends Dialog{
	/**
	 * Kept for setWH, which casts it to Activity; any other Context type throws ClassCastException
	 * there.
	 */
	private Context context;
	private OnUnFinishedDialogListener onUnFinishedDialogListener;

	public UnFinishedDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.un_finished_dialog);
		TextView ok = (TextView) findViewById(R.id.dlg_logoff_btn_ok);
		TextView cancel = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no listener set, a tap on either button does nothing.
				if(onUnFinishedDialogListener!=null)
					onUnFinishedDialogListener.setConfirm();
			}
		});
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onUnFinishedDialogListener!=null)
					onUnFinishedDialogListener.setcancel();
			}
		});

	}
	public void setOnUnFinishedDialogListene(OnUnFinishedDialogListener onUnFinishedDialogListener) {
		this.onUnFinishedDialogListener = onUnFinishedDialogListener;
	}

	public interface OnUnFinishedDialogListener{
		public void setConfirm();
		public void setcancel();
	}

	/***
	 * 重新设置dialog的大小
	 * @param widthPercent
	 * @param heightPercent
	 */
	public void setWH(Double widthPercent, Double heightPercent) {
		Window window = getWindow();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams windowLayoutParams = window.getAttributes();
		// Fractions of the display size, truncated: a height of 1920 at 0.5 gives 960 pixels. A
		// null argument throws NullPointerException on unboxing.
		windowLayoutParams.height = (int) (display.getHeight()*heightPercent);
		windowLayoutParams.width = (int) (display.getWidth()*widthPercent);
		window.setAttributes(windowLayoutParams);
	}


}
