/*
 * Authorization notice whose body text has one keyword colored blue. Tapping the check area
 * toggles an image's selected state. Confirming while it is selected saves the current time under
 * "ignore_auth_start_time" in the "user" preferences, then dismisses. setWidth sizes the window as
 * a fraction of the screen width on a transparent background.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

/**
 * 用户授权提示对话框
 */

public class UserAuthDialog extends Dialog{
	public UserAuthDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = context;
	}
	/**
	 * Used for resources, preferences and setWidth, which casts it to Activity.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_user_auth);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		TextView ok = (TextView) findViewById(R.id.btn_ok);
		View check_view = findViewById(R.id.view_check);
		ImageView iv_check = (ImageView) findViewById(R.id.iv_check);

		String content = context.getResources().getString(R.string.user_auth_line3);
		String key = context.getResources().getString(R.string.user_auth_address);
		SpannableString spannableString = new SpannableString(content);

		// Only the first occurrence of the key is colored, from its start index up to just past
		// its last character.
		if (content.contains(key)) {
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.blue)),
					content.indexOf(key), content.indexOf(key)+key.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		tv_content.setText(spannableString);

		ok.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An unchecked confirmation only dismisses and leaves any saved time unchanged.
				if (iv_check.isSelected()) {
					SharedPrefrencesUtil.saveData(context,"user","ignore_auth_start_time", System.currentTimeMillis());
				}
				dismiss();
			}
		});

		check_view.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iv_check.setSelected(!iv_check.isSelected());
			}
		});

	}

	/***
	 * 重新设置dialog的宽度
	 * @param widthPercent
	 */
	public void setWidth(Double widthPercent) {
		Window window = getWindow();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// Width is truncated, e.g. 1080 at 0.8 gives 864 pixels; a null argument throws
		// NullPointerException on unboxing.
		layoutParams.width = (int) (display.getWidth()*widthPercent);
		window.setAttributes(layoutParams);
		window.setBackgroundDrawableResource(R.color.trans);
	}
}
