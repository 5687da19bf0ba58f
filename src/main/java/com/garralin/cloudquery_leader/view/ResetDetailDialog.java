/*
 * Shows the reject time, description and remark of a ResetDetail in a dialog that closes from a
 * single OK view. The detail is stored by the constructor and only read in onCreate, so it must be
 * non-null by the time the dialog is first shown. setWidth sizes the window as a fraction of the
 * screen width.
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
import com.garralin.cloudquery_leader.dailytask.bean.ResetDetail;

public class ResetDetailDialog extends Dialog {
	private Context context;
	private ResetDetail detail;
	
	private TextView tv_rejectTime, tv_description, tv_remark;
	private View view_ok;

	public ResetDetailDialog(Context context, ResetDetail detail) {
		super(context);
		this.context = context;
		this.detail = detail;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_reset_detail);
		
		tv_rejectTime = (TextView) findViewById(R.id.tv_rejectTime);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		view_ok = findViewById(R.id.view_ok);
		
		// The three values are shown as returned, with no formatting or fallback text.
		tv_rejectTime.setText(detail.getRejectTime());
		tv_description.setText(detail.getDescription());
		tv_remark.setText(detail.getRemark());
		view_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The stored context must be an Activity, or the cast throws ClassCastException. A null ratio
	 * throws NullPointerException on unboxing. For example, a 720 px display with ratio 0.9 gives
	 * a width of 648.
	 */
	public void setWidth(Double ratio) {
		Window dialogWindow = this.getWindow();
		Activity act = (Activity) this.context;
		Display d = act.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.width = (int) (d.getWidth() * ratio); // 宽度为屏幕宽度的0.x
		dialogWindow.setAttributes(lp);
	}

}
