/*
 * Shows an untitled confirm/cancel dialog built from dlg_logoff, with a title and optional
 * content. The constructor takes content before title. onCreate sets the title, hides the content
 * block when content is null, and applies the stored gravity only if one was set. Both buttons
 * only call the listener, which decides whether to dismiss.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

public class GwDialog extends Dialog {
    private Context context;
    private String title = null;
    private String content = null;
    /**
     * -1 means the layout's own gravity is kept.
     */
    private int contentGravity = -1;//不设置
    private OnGWDialogListener onDialogListener;

    public GwDialog(Context context, String content, String title) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    /**
     * Must be called before show(), because only onCreate reads this value.
     */
    public void setContentGravity(int contentGravity) {
        this.contentGravity = contentGravity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_logoff);
        TextView btn_confirm = findViewById(R.id.dlg_logoff_btn_ok);
        TextView btn_cancel = findViewById(R.id.dlg_logoff_btn_cancel);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_content = findViewById(R.id.tv_content);
        LinearLayout ll_content = findViewById(R.id.ll_content);
        tv_title.setText(title);
        // Only null hides the content block. An empty string keeps the block visible but blank.
        if (content == null) {
            ll_content.setVisibility(View.GONE);
        } else {
            tv_content.setText(content);
            if (contentGravity != -1){
                tv_content.setGravity(contentGravity);
            }
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onDialogListener) {
                    onDialogListener.setConfirm();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onDialogListener) {
                    onDialogListener.setcancel();
                }
            }
        });
    }

    public void setOnGWDialogListener(OnGWDialogListener listener) {
        this.onDialogListener = listener;
    }

    /**
     * context must be an Activity. The products are truncated: a 1920 px high display with hd 0.4
     * gives 768 px.
     */
    public void setWH(Double wd, Double hd) {
        Window dialogWindow = this.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        p.height = (int) (d.getHeight() * hd); // 高度设置为屏幕高度的hd倍
        p.width = (int) (d.getWidth() * wd); // 宽度设置为屏幕宽度的wd倍

        dialogWindow.setAttributes(p);

    }

    /**
     * setConfirm is called for the ok button and setcancel for the cancel button.
     */
    public interface OnGWDialogListener {
        void setConfirm();

        void setcancel();
    }
}
