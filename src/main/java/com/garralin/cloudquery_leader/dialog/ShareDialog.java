/*
 * An untitled dialog offers two share choices: a link or a summary sheet. The buttons are wired in
 * onCreate. Each click calls the matching OnShareClickListener method if one is set and then
 * dismisses the dialog, so the listener can be set at any time before the click.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

public class ShareDialog extends Dialog {

    private Context context;

    public ShareDialog(Context context) {

        super(context);
        // The title feature is removed here in the constructor, which comes before the content is
        // set in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dlg_share_type);
        TextView link_btn = findViewById(R.id.dlg_link_btn);// 链接
        TextView word_btn = findViewById(R.id.dlg_word_btn); // 汇总表

        link_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareClickListener != null) {
                    onShareClickListener.link();
                }
                dismiss();
            }
        });
        word_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onShareClickListener != null) {
                    onShareClickListener.word();
                }
                dismiss();;
            }
        });
    }

    /**
     * This field is read when a button is clicked, not when the buttons are wired.
     */
    private OnShareClickListener onShareClickListener;

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    /**
     * link() answers the link button, and word() answers the summary-sheet button.
     */
    public interface OnShareClickListener {
        void link();

        void word();
    }
}
