/*
 * Shows a tip dialog with a title, content and ok/no buttons from img_lose_dialog_layout,
 * stretched to full width with a transparent background. Views are found only in onCreate, so
 * setTitle and setContent work only after show(). The buttons forward to the OnClickListener when
 * one is set and do not dismiss the dialog.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

public class ImgLoseTipDialog extends Dialog {
    private TextView title;
    private TextView content;
    private TextView ok;
    private TextView no;
    private TextView tip;
    private ImgLoseTipDialog.OnClickListener onClickListener;

    /**
     * Overloads Dialog.setTitle(CharSequence) for a String. It must be called after show(),
     * because title is bound in initView.
     */
    public void setTitle(String title_) {
        title.setText(title_);
    }

    public void setContent(String content_) {
        content.setText(content_);
    }

    /**
     * Receives presses of the ok and no buttons.
     */
    public interface OnClickListener {
        void onOk();

        void onNo();
    }

    public ImgLoseTipDialog(Context context) {
        super(context);
    }

    public ImgLoseTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void initView() {
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        ok = findViewById(R.id.ok);
        no = findViewById(R.id.no);
        tip = findViewById(R.id.tip);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onOk();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onNo();
                }
            }
        });
    }

    protected ImgLoseTipDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature is requested here, before setContentView, as Android requires. The
        // constructors do not request it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.img_lose_dialog_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set after setContentView so that the width matches the parent and the height wraps the
        // content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    public void setOnClickListener(ImgLoseTipDialog.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
