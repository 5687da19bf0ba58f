/*
 * Shows a two-button dialog with an optional title and left-aligned body text, and reports button
 * taps to an OnOnlineToOfflineClickListener. Whether the title and body appear depends on whether
 * the strings given to the constructor are empty. The views are looked up in onCreate, and the
 * button text and style setters use those views, so the setters belong after the dialog has been
 * shown.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

public class OnlineToOffDialog extends Dialog {

    private TextView tv_title;
    private TextView tv_content;
    private TextView btn_left;
    private TextView btn_right;

    private String title;
    private CharSequence content;

    private View titleDividerView;
    private LinearLayout ll_content;
    private View operDividerView;

    private OnOnlineToOfflineClickListener onDialogListener;

    private Context context;

    public OnlineToOffDialog(Context context, String title, String content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_content_wrap_top);
        tv_title = (TextView)findViewById(R.id.dlg_tv_title);
        titleDividerView = findViewById(R.id.dlg_title_divider);
        ll_content = (LinearLayout)findViewById(R.id.dlg_ll_content);
        tv_content = (TextView) findViewById(R.id.dlg_tv_content);
        btn_left = (TextView) findViewById(R.id.dlg_btn_left);
        btn_right = (TextView) findViewById(R.id.dlg_btn_right);
        operDividerView = findViewById(R.id.dlg_operate_divider);

        // The title divider is hidden in every case, even when a title is shown.
        titleDividerView.setVisibility(View.GONE);
        tv_content.setGravity(Gravity.LEFT);

        // Null and empty strings both count as missing, so either one hides the title.
        if (TextUtils.isEmpty(title))
            tv_title.setVisibility(View.GONE);
        else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        // An empty or null body hides the whole content area, not just the text view.
        if (TextUtils.isEmpty(content)) {
            ll_content.setVisibility(View.GONE);
        } else {
            ll_content.setVisibility(View.VISIBLE);
            tv_content.setText(content);
        }

        // Taps only notify the listener; nothing here dismisses the dialog, so the listener has to
        // do it if wanted.
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogListener != null) {
                    onDialogListener.onLeftButtonClick();
                }
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogListener != null) {
                    onDialogListener.onRightButtonClick();
                }
            }
        });

    }
    private void setLeftButtonTextColor(int color) {
        btn_left.setTextColor(color);
    }

    private void setRightButtonTextColor(int color) {
        btn_right.setTextColor(color);
    }


    /**
     * Empty or null text hides the left button and the divider between the buttons. Setting text
     * again later makes the button visible but leaves the divider hidden.
     */
    public void setLeftButtonText(String text) {
        if (TextUtils.isEmpty(text)){
            btn_left.setVisibility(View.GONE);
            operDividerView.setVisibility(View.GONE);
        }else {
            btn_left.setVisibility(View.VISIBLE);
            btn_left.setText(text);
        }
    }

    /**
     * Uses the paint's fake bold, which thickens the strokes without needing a bold font face.
     */
    public void setLeftTextStyle(boolean isboldText){
        btn_left.getPaint().setFakeBoldText(isboldText);
    }

    /**
     * Hiding either button also hides the one divider between them, leaving a single button.
     */
    public void setRightButtonText(String text) {
        if (TextUtils.isEmpty(text)){
            btn_right.setVisibility(View.GONE);
            operDividerView.setVisibility(View.GONE);
        }else {
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setText(text);
        }
    }

    public void setRightTextStyle(boolean isboldText){
        btn_right.getPaint().setFakeBoldText(isboldText);
    }

    public interface OnOnlineToOfflineClickListener {

        void onLeftButtonClick();

        void onRightButtonClick();
    }

    public void setOnOnlineToOfflineClickListener(OnOnlineToOfflineClickListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }
}
