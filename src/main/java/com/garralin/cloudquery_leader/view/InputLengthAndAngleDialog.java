/*
 * Shows a dialog that asks for a side length and an angle, prefilled from earlier values, and
 * passes both to an InputCallback once they pass validation. The prefill values from setOldLength,
 * setOldAngle or setOldValue are read only in onCreate, so they must be set before the dialog is
 * first shown. Confirm rejects empty fields, a negative length and an angle outside 0 to 360, and
 * each rejection puts focus on the bad field and keeps the dialog open. setWH and setWidth size
 * the window against the screen and need an Activity as the context.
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
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.text.DecimalFormat;

public class InputLengthAndAngleDialog extends Dialog {
    private TextView tv_cancel;
    private TextView tv_confirm;
    private GwEditText et_length;
    private GwEditText et_angle;
    private Context context;
    private InputCallback inputCallback;
    /**
     * Two decimals and at least one integer digit: 5 shows as "5.00" and 0.5 as "0.50".
     */
    private DecimalFormat df = new DecimalFormat("##0.00");
    /**
     * -1 means no earlier value; any negative value leaves its field empty.
     */
    private double oldLength = -1;
    private double oldAngle = -1;

    public InputLengthAndAngleDialog(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_length_angle_layout);
        et_length = (GwEditText) findViewById(R.id.et_length);
        et_angle = (GwEditText) findViewById(R.id.et_angle);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        if (oldLength >= 0) {
            et_length.setText(df.format(oldLength) + "");
        } else {
            et_length.setText("");
        }
        if (oldAngle >= 0) {
            et_angle.setText(df.format(oldAngle) + "");
        } else {
            et_angle.setText("");
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et_length.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "边长不能为空！");
                    et_length.requestFocus();
                } else if (TextUtils.isEmpty(et_angle.getText().toString().trim())) {
                    ToastUtil.showMsg(context, "角度不能为空！");
                    et_angle.requestFocus();
                } else {
                    // Both fields are read with -1 as the second argument of getFloat. Both are
                    // range-checked, so -1 fails the checks below.
                    float length = StringUtil.getFloat(et_length.getText().toString().trim(), -1);
                    float angle = StringUtil.getFloat(et_angle.getText().toString().trim(), -1);
                    // A length of 0 is accepted; only negative values are refused.
                    if (length < 0) {
                        ToastUtil.showMsg(context, "边长不能小于0！");
                        et_length.requestFocus();
                        return;
                    }
                    // Both ends are inclusive, so 0 and 360 pass while 360.5 is refused.
                    if (angle > 360 || angle < 0) {
                        ToastUtil.showMsg(context, "角度值范围为0°~360°");
                        et_angle.requestFocus();
                        return;
                    } else {
                        if (inputCallback != null) {
                            // The callback gets the parsed floats, not the text; with no callback
                            // set, the dialog still closes.
                            inputCallback.getValue(length, angle);
                        }
                        dismiss();
                    }
                }
            }
        });
    }

    public void setOldAngle(double oldAngle) {
        this.oldAngle = oldAngle;
    }


    public void setOldLength(double oldLength) {
        this.oldLength = oldLength;
    }
    public void  setOldValue(double oldLength, double oldAngle) {
        this.oldLength = oldLength;
        this.oldAngle = oldAngle;
    }


    public void setInputCallback(InputCallback inputCallback) {
        this.inputCallback = inputCallback;
    }

    /**
     * The confirm button calls getValue with the length first and the angle second.
     */
    public interface InputCallback {
        void getValue(float l, float h);
    }

    /**
     * 设置宽高
     */
    public void setWH(Double w, Double h) {
        Window window = getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The int cast truncates, so h = 0.333 on a 1920-pixel-tall display gives 639.
        attributes.height = (int) (display.getHeight() * h);
        attributes.width = (int) (display.getWidth() * w);
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }

    /**
     * Same as setWH, but the height is left as the window already has it.
     */
    public void setWidth(Double w) {
        Window window = getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (display.getWidth() * w);
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
    }
}
