/*
 * Shows a dialog that collects two side lengths, or one in single-input mode, and passes them to
 * an InputCallback. The mode comes from the constructor and is applied to the layout in onCreate.
 * setSingleInput can switch it later, but it works on the views directly, so onCreate must have
 * run first. In single mode the one value is reported as both lengths, and only the cancel button
 * calls onCancel.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

public class InputTwoLengthDialog extends Dialog {
	private TextView tv_cancel;
	private TextView tv_confirm;
	private GwEditText et_length1;
	private GwEditText et_length2;
	private TextView tv_length1;
	private TextView tv_length2;
	private LinearLayout ll_line2;

	private Context context;

	/**
	 * Read again on every confirm click, so a later setSingleInput changes how the next confirm
	 * validates.
	 */
	private boolean onlyInputOne = false;//仅录入一个边长

	private InputCallback inputCallback;

	public InputTwoLengthDialog(Context context) {
		this(context,false);
	}

	public InputTwoLengthDialog(Context context,boolean onlyInputOne) {
		super(context);
		this.context = context;
		this.onlyInputOne = onlyInputOne;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_two_length_layout);
		tv_length1 = (TextView) findViewById(R.id.tv_length1);
		et_length1 = (GwEditText) findViewById(R.id.et_length1);
		ll_line2 = (LinearLayout) findViewById(R.id.ll_line2);
		tv_length2 = (TextView) findViewById(R.id.tv_lenght2);
		et_length2 = (GwEditText) findViewById(R.id.et_length2);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);

		if(onlyInputOne){//仅录入一个边长
			// Single mode hides the whole second row, not just its field.
			ll_line2.setVisibility(View.GONE);
			tv_length1.setText("边长（m）");
			et_length1.setHint("请输入边长");
		}else {
			ll_line2.setVisibility(View.VISIBLE);
			tv_length1.setText("边长1（m）");
			et_length1.setHint("请输入边长1");
		}

		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only this button reports onCancel; closing the dialog any other way dismisses it
				// without calling it.
				dismiss();
				if(inputCallback != null){
					inputCallback.onCancel();
				}
			}
		});

		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float length1;
				float length2;
				if(onlyInputOne){//仅录入一个边长
					if(TextUtils.isEmpty(et_length1.getText().toString().trim())){
						ToastUtil.showMsg(context, "边长不能为空！");
						et_length1.requestFocus();
						return;
					}else {
						length1 = StringUtil.getFloat(et_length1.getText().toString().trim(), -1);
						// The one length is copied into both values, so an input of 5 reaches the
						// callback as 5.0 and 5.0, and the second field is ignored.
						length2 = length1;
					}
				}else {
					if(TextUtils.isEmpty(et_length1.getText().toString().trim())){
						ToastUtil.showMsg(context, "边长1不能为空！");
						et_length1.requestFocus();
						return;
					}else if(TextUtils.isEmpty(et_length2.getText().toString().trim())){
						ToastUtil.showMsg(context, "边长2不能为空！");
						et_length2.requestFocus();
						return;
					}else {
						// Both fields are read with -1 as the second argument of getFloat, so a
						// value that does not parse fails the checks below.
						length1 = StringUtil.getFloat(et_length1.getText().toString().trim(), -1);
						length2 = StringUtil.getFloat(et_length2.getText().toString().trim(), -1);
					}
				}

				// Zero passes, and only negative results are refused; single mode also reads with
				// a -1 default. Since length2 equals length1 there, this first check is the one
				// that fires.
				if (length1 < 0) {
					ToastUtil.showMsg(context, "边长不能小于0！");
					et_length1.requestFocus();
					return;
				}
				if (length2 < 0) {
					ToastUtil.showMsg(context, "边长不能小于0！");
					et_length2.requestFocus();
					return;
				}

				if (inputCallback != null) {
					// Called with length1 then length2, only after both checks pass; the dialog
					// then closes.
					inputCallback.getValue(length1, length2);
				}
				dismiss();
			}
		});
	}




	public void setInputCallback(InputCallback inputCallback) {
		this.inputCallback = inputCallback;
	}

	public interface InputCallback {
		void getValue(float l, float h);
		void onCancel();
	}

	/**
	 * 设置宽高
	 */
	public void setWH(Double w,Double h) {
		Window window = getWindow();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.height = (int) (display.getHeight() * h);
		attributes.width = (int) (display.getWidth() * w);
		attributes.gravity = Gravity.BOTTOM;
		window.setAttributes(attributes);
	}
	/**
	 * Like setWH, but only the width changes.
	 */
	public void setWidth(Double w) {
		Window window = getWindow();
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.width = (int) (display.getWidth() * w);
		attributes.gravity = Gravity.BOTTOM;
		window.setAttributes(attributes);
	}

	/**
	 * The views used here are found in onCreate and are null before it runs. Turning single mode
	 * on hides the second label and field but leaves their row visible; turning it off makes the
	 * row and both views visible again.
	 */
	public void setSingleInput(boolean onlyInputOne) {
		this.onlyInputOne = onlyInputOne;
		if(onlyInputOne){//仅录入一个边长
			tv_length2.setVisibility(View.GONE);
			et_length2.setVisibility(View.GONE);
			tv_length1.setText("边长（m）");
			et_length1.setHint("请输入边长");
		}else {
			ll_line2.setVisibility(View.VISIBLE);
			tv_length2.setVisibility(View.VISIBLE);
			et_length2.setVisibility(View.VISIBLE);
			tv_length1.setText("边长1（m）");
			et_length1.setHint("请输入边长1");
		}
	}
}
