/*
 * Builds an untitled dialog with a transparent window background, an optional title, optional
 * content and up to two buttons, laid out from dlg_content_wrap. onCreate applies the
 * constructor's title and content, and an empty value hides its view. Some setters store state
 * that onCreate reads (text size, operation area). Others write straight to views, so they only
 * work once the dialog has been shown. Button clicks are only forwarded to the listener; the
 * dialog does not dismiss itself.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

public class GwContentWrapDialog extends Dialog {
    private Context context;
    private TextView tv_title;
    private View titleDividerView;
    private LinearLayout ll_content;
    private TextView tv_content;
    private TextView btn_left;
    private TextView btn_right;
    private View operHorizontalDiv;
    private View operDividerView;
    private View operView;
    private String title;
    private CharSequence content;
    /**
     * When false, onCreate hides both the operation bar and its horizontal divider.
     */
    private boolean needOperView = true;
    /**
     * 内容字号（sp），0 表示用布局中的字号
     */
    private float contentTextSize;
    private OnGWDialogClickListener onDialogListener;


    public GwContentWrapDialog(Context context, String title, CharSequence content) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.content = content;
    }

    /**
     * Uses tv_content without a check, so onCreate must already have run, that is, the dialog must
     * have been shown.
     */
    public void setContentTextGravityLeft() {
        tv_content.setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * 设置内容的对齐方式
     */
    public void setContentGravity(int gravity) {
        if (tv_content != null) {
            tv_content.setGravity(gravity);
        }
    }

    /**
     * Does nothing before onCreate. Afterwards it replaces any content and shows the content area,
     * even if the constructor's content was empty.
     */
    public void setContextHtmlStr(String html) {
        if (tv_content != null) {
            ll_content.setVisibility(View.VISIBLE);
            tv_content.setText(Html.fromHtml(html));

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_content_wrap);
        Window window = getWindow();
        //去掉该窗口默认的背景
        window.setBackgroundDrawable(new ColorDrawable(0));
        tv_title = findViewById(R.id.dlg_tv_title);
        titleDividerView = findViewById(R.id.dlg_title_divider);
        ll_content = findViewById(R.id.dlg_ll_content);
        tv_content = findViewById(R.id.dlg_tv_content);
        operHorizontalDiv = findViewById(R.id.dlg_oper_divider_horizontal);
        operView = findViewById(R.id.dlg_oper);
        btn_left = findViewById(R.id.dlg_btn_left);
        btn_right = findViewById(R.id.dlg_btn_right);
        operDividerView = findViewById(R.id.dlg_operate_divider);

        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
            titleDividerView.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            titleDividerView.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        if (TextUtils.isEmpty(content)) {
            ll_content.setVisibility(View.GONE);
        } else {
            ll_content.setVisibility(View.VISIBLE);
            tv_content.setText(content);
        }
        if (contentTextSize > 0) {
            tv_content.setTextSize(contentTextSize);
        }

        // Overrides the divider visibility set above: the divider between title and content
        // appears only when both are non-empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            titleDividerView.setVisibility(View.GONE);
        } else {
            titleDividerView.setVisibility(View.VISIBLE);
        }

        // 操作按钮区
        operHorizontalDiv.setVisibility(needOperView ? View.VISIBLE : View.GONE);
        operView.setVisibility(needOperView ? View.VISIBLE : View.GONE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onDialogListener) {
                    onDialogListener.onLeftButtonClick();
                }
            }
        });
        btn_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != onDialogListener) {
                    onDialogListener.onRightButtonClick();
                }
            }
        });
    }

    /**
     * Call after show(). An empty text hides the left button and the middle divider, but a
     * non-empty text does not bring that divider back.
     */
    public void setLeftButtonText(String text) {
        if (TextUtils.isEmpty(text)) {
            btn_left.setVisibility(View.GONE);
            operDividerView.setVisibility(View.GONE);
        } else {
            btn_left.setVisibility(View.VISIBLE);
            btn_left.setText(text);
        }
    }

    /**
     * 设置左侧按钮字体粗细
     */
    public void setLeftTextStyle(boolean fakeBold) {
        btn_left.getPaint().setFakeBoldText(fakeBold); // 设置加粗
    }

    /**
     * Same rules as the left button: call after show(), and an empty text also hides the shared
     * middle divider.
     */
    public void setRightButtonText(String text) {
        if (TextUtils.isEmpty(text)) {
            btn_right.setVisibility(View.GONE);
            operDividerView.setVisibility(View.GONE);
        } else {
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setText(text);
        }
    }

    /**
     * 设置右侧按钮字体粗细
     */
    public void setRightTextStyle(boolean fakeBold) {
        btn_right.getPaint().setFakeBoldText(fakeBold); // 设置加粗
    }


    private void setLeftButtonTextColor(int color) {
        btn_left.setTextColor(color);
    }

    private void setRightButtonTextColor(int color) {
        btn_right.setTextColor(color);
    }

    /**
     * 设置内容字号，show() 前后调用均可
     */
    public void setTextSize(float size) {
        // Stored so that onCreate can apply it when this is called before show(). A value of 0 or
        // less leaves the layout's size in place.
        this.contentTextSize = size;
        if (tv_content != null) {
            tv_content.setTextSize(size);
        }
    }

    public void setNeedOper(boolean need) {
        this.needOperView = need;
        // A null operView means onCreate has not run yet, and the stored flag will be applied
        // there instead.
        if (operView != null) {
            operHorizontalDiv.setVisibility(needOperView ? View.VISIBLE : View.GONE);
            operView.setVisibility(needOperView ? View.VISIBLE : View.GONE);
        }
    }

    public void setOnGWDialogListener(OnGWDialogClickListener listener) {
        this.onDialogListener = listener;
    }

    /**
     * Callbacks for the two buttons; neither callback closes the dialog.
     */
    public interface OnGWDialogClickListener {
        void onLeftButtonClick();

        void onRightButtonClick();
    }
}
