/*
 * Offers two map choices and a close button in an untitled dialog. Picking a map dismisses the
 * dialog and then reports 1 for the first icon or 2 for the second to the listener. The close icon
 * only dismisses and reports nothing.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.garralin.cloudquery_leader.R;

public class GuideDialog extends Dialog {
	private Context context;

	public GuideDialog(Context context) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}

	private OnChoiceMapDialogListener onChoiceMapDialogListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_guide);
		ImageView iv_baidu = findViewById(R.id.iv_baidu);
		ImageView iv_gaode = findViewById(R.id.iv_gaode);
		ImageView iv_close = findViewById(R.id.iv_close);
		iv_baidu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismiss runs before the callback, so the listener sees a closing dialog. A
				// listener must be set through setOnChoiceMapDialogListener before either map icon
				// is tapped, because it is called directly.
				dismiss();
				onChoiceMapDialogListener.choiceMap(1);
			}
		});
		iv_gaode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				onChoiceMapDialogListener.choiceMap(2);
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	public void setOnChoiceMapDialogListener(OnChoiceMapDialogListener onChoiceMapDialogListener) {
		this.onChoiceMapDialogListener = onChoiceMapDialogListener;
	}

	/**
	 * Receives 1 for the first map icon and 2 for the second.
	 */
	public interface OnChoiceMapDialogListener {
		void choiceMap(int type);
	}
}
