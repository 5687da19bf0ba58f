/*
 * Lets the user pick one of two precise positioning device kinds and reports the choice as TYPE_CM
 * or TYPE_BEIDOU through an optional listener. Views are looked up and wired in onCreate, so they
 * exist only once the dialog is created or shown. The two rows act as a radio pair through their
 * selected states. Confirming with neither selected shows a toast and keeps the dialog open.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.ToastUtil;

public class ChoosePreciseDeviceDialog extends Dialog {

    private ViewGroup llDeviceCm;
    private ViewGroup llDeviceBeidou;
    private View okView;
    private final Context context;
    private OnChooseListener onChooseListener;
    public static final int TYPE_CM = 1;
    public static final int TYPE_BEIDOU = 2;

    public interface OnChooseListener {
        void onPreciseDeviceChoosed(int type);
    }


    public ChoosePreciseDeviceDialog(Context context) {
        super(context);
        this.context = context;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_choose_precise_device);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        llDeviceBeidou = findViewById(R.id.ll_choose_precise_beidou);
        llDeviceCm = findViewById(R.id.ll_choose_precise_cm);
        okView = findViewById(R.id.dlg_btn_ok);
        llDeviceCm.setSelected(false);
        llDeviceBeidou.setSelected(false);
        // Selecting one row clears the other, so at most one is selected when OK is pressed.
        llDeviceCm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llDeviceCm.setSelected(true);
                llDeviceBeidou.setSelected(false);
            }
        });
        llDeviceBeidou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llDeviceBeidou.setSelected(true);
                llDeviceCm.setSelected(false);
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!llDeviceCm.isSelected() && !llDeviceBeidou.isSelected()) {
                    ToastUtil.showMsg(context, "请先进行选择");
                    return;
                }
                if (onChooseListener != null) {
                    // Beidou is reported only when its row is selected; otherwise the earlier
                    // check ensures the CM row is selected.
                    onChooseListener.onPreciseDeviceChoosed(llDeviceBeidou.isSelected() ? TYPE_BEIDOU : TYPE_CM);
                }
                // The dialog closes after a valid choice even when no listener is set.
                dismiss();
            }
        });
    }

    public void setOnChooseListener(OnChooseListener listener) {
        this.onChooseListener = listener;
    }

    /**
     * Sets the dialog width as a fraction of the screen width, e.g. 0.8 on a 1080-pixel-wide
     * display gives 864 pixels; the context must be an Activity or the cast throws.
     */
    public void setWidth(Double percent) {
        Window window = this.getWindow();
        Activity activity = (Activity) context;
        Display d = activity.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * percent);    //宽度按屏幕宽度的比例设置
        window.setAttributes(p);     //设置生效
    }

}
