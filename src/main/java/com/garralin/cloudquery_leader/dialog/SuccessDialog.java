/*
 * An untitled confirmation dialog tells the user roughly how many seconds until a result reaches
 * their phone. All three constructors set the same layout. The second fills the info line from a
 * seconds value, and the third also picks the headline by mode.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

public class SuccessDialog extends Dialog {

	private TextView success_tips;

	private TextView success_dialog_info;

	/**
	 * This constructor sets only the layout, so the info line and headline keep their layout
	 * defaults.
	 */
	public SuccessDialog(Context context) {

		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.success_dialog_layout); //自定义的布局文件


	}

	public SuccessDialog(Context context,String time) {

		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.success_dialog_layout); //自定义的布局文件

		success_dialog_info = (TextView)findViewById(R.id.success_dialog_info);

		String dialogInfo = getDialogInfo(time);

		success_dialog_info.setText(dialogInfo);

	}


	public SuccessDialog(Context context,String time,int mode) {

		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.success_dialog_layout); //自定义的布局文件

		success_tips = (TextView)findViewById(R.id.yun);
		success_dialog_info = (TextView)findViewById(R.id.success_dialog_info);

		String dialogInfo = getDialogInfo(time);

		success_dialog_info.setText(dialogInfo);

		// Mode 1 selects the analysis headline, and any other value selects the query headline.
		if(mode==1){

			success_tips.setText("云分析请求发送成功");
		}else{
			success_tips.setText("云查询请求发送成功");
		}

	}


	/**
	 * A null or empty time falls back to 15 seconds. A time of "30" gives 30秒左右查询结果将发送到您的手机, with
	 * the string used exactly as passed.
	 */
	private String getDialogInfo(String _time) {
		if(_time==null||_time.equals("")){
			return "15秒左右查询结果将发送到您的手机";
		}
		return _time + "秒左右查询结果将发送到您的手机";
	}


}
