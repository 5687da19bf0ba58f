/*
 * Shows a dialog without a system title bar, with an optional title, optional body text and up to
 * three buttons (left, center, right). Each button click is passed to an OnDialogListener together
 * with the dialog itself. Text, button labels and highlight strings are held in fields and only
 * applied when onCreate builds the views, so setOperateStr and setHighlightStr must be called
 * before the dialog is first shown. The colour type given at construction decides the title colour
 * and whether the title, the body or both get highlight spans. setWidth and setWH resize the
 * window as fractions of the display size.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class LogoffDialog3 extends Dialog {
    private Context context;
    private String title;
    private String content;
    /**
     * Default button labels; setOperateStr can replace any of them, and a null label hides that
     * button when onCreate runs.
     */
    private String leftStr = "取消";
    private String centerStr = "待定";
    private String rightStr = "确定";
    private TextView tv_content;
    /**
     * Selects styling in onCreate: 1 and 6 give fixed title colours, 3 highlights both title and
     * body, 4 only the title, 5 only the body, and any other value uses the default title colour
     * with a plain body.
     */
    private int m_colorType;

    private OnDialogListener onDialogListener;
    /**
     * Null means nothing is highlighted; the list is only read in onCreate.
     */
    private List<String> mHighlightStrList = null;

    /**
     * The parameters take content before title. requestWindowFeature has to run before any content
     * view is set, which is why it is called here rather than in onCreate.
     */
    public LogoffDialog3(Context context, String content, String title, int colorType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.content = content;
        this.title = title;
        this.m_colorType = colorType;
    }

    /**
     * tv_content is only assigned in onCreate, so before the dialog is created this does nothing;
     * afterwards it removes extra line spacing and sets the spacing multiplier to 1.
     */
    public void clearContentLineSpace(){
        if(tv_content != null){
            tv_content.setLineSpacing(0f, 1f);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_logoff3);
        View operateView = findViewById(R.id.dlg_logoff_operate);
        TextView btnRight = (TextView) findViewById(R.id.dlg_logoff_btn_ok);
        TextView btnCenter = (TextView) findViewById(R.id.dlg_logoff_btn_center);
        TextView btnLeft = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
        View viewLeft = findViewById(R.id.dlg_logoff_operate_divider1);
        View viewRight = findViewById(R.id.dlg_logoff_operate_divider2);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        View view_title = findViewById(R.id.title_divider);
        tv_content = (TextView) findViewById(R.id.tv_content);
        LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_content);

        // Only null hides the title and its divider; an empty string still shows both.
        if (title == null) {
            tv_title.setVisibility(View.GONE);
            view_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            view_title.setVisibility(View.VISIBLE);
            String colorValue = "#ff222222";
            if(m_colorType == 1){
                colorValue = "#FF6A4D";
                tv_title.setTextColor(Color.parseColor(colorValue));
                tv_title.setText(title);
            }else if(m_colorType == 3 || m_colorType == 4){
                SpannableString ss = new SpannableString(title);
                if(mHighlightStrList != null){
                    for (String msg:mHighlightStrList) {
                        // Only the first occurrence of each highlight string is coloured, because
                        // indexOf returns the first match: for title "ab ab" and highlight "ab"
                        // the span covers characters 0 to 2 only.
                        if(title.indexOf(msg) != -1){
                            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
                                    title.indexOf(msg),
                                    title.indexOf(msg)+msg.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                // This branch sets no text colour, so the parts that are not highlighted keep the
                // colour from the layout.
                tv_title.setText(ss);
            }else if(m_colorType == 6){
                colorValue = "#ff2f86fa";
                tv_title.setTextColor(Color.parseColor(colorValue));
                tv_title.setText(title);
            } else {
                tv_title.setTextColor(Color.parseColor(colorValue));
                tv_title.setText(title);
            }

        }

        if (content == null) {
            ll_content.setVisibility(View.GONE);
        } else {
            SpannableString ss;
            // Types 3 and 5 highlight the body with the same first-occurrence rule as the title;
            // every other type shows the body as plain text.
            if(m_colorType == 3 || m_colorType == 5){
                ss = new SpannableString(content);
                if(mHighlightStrList != null){
                    for (String msg:mHighlightStrList) {
                        if(content.indexOf(msg) != -1){
                            ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)),
                                    content.indexOf(msg),
                                    content.indexOf(msg)+msg.length(),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
                tv_content.setText(ss);
            } else {
                tv_content.setText(content);
            }
        }

        // Each null label hides its button together with a divider, and the center button uses the
        // same divider as the left one.
        if (leftStr == null) {
            viewLeft.setVisibility(View.GONE);
            btnLeft.setVisibility(View.GONE);
        } else {
            btnLeft.setText(leftStr);
        }

        if (centerStr == null) {
            viewLeft.setVisibility(View.GONE);
            btnCenter.setVisibility(View.GONE);
        } else {
            btnCenter.setText(centerStr);
        }

        if (rightStr == null) {
            viewRight.setVisibility(View.GONE);
            btnRight.setVisibility(View.GONE);
        } else {
            btnRight.setText(rightStr);
        }

        // The buttons only report the click; nothing here dismisses the dialog, so the listener
        // has to do it if it wants to.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogListener != null) {
                    onDialogListener.setRightClick(LogoffDialog3.this);
                }
            }
        });

        btnCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogListener != null) {
                    onDialogListener.setCenterClick(LogoffDialog3.this);
                }
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogListener != null) {
                    onDialogListener.setLeftClick(LogoffDialog3.this);
                }
            }
        });
    }

    //dialog大小
    public void setWidth(Double widthRate) {
        // The cast requires the context to be an Activity. The width becomes widthRate times the
        // display width, for example 0.8 on a 1080-pixel display gives 864, and the height is left
        // unchanged.
        Window dialogWindow = getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * widthRate); // 宽度按屏幕宽度的widthRate比例设置
        dialogWindow.setAttributes(p);
    }

    public void setWH(Double widthRate, Double hightRate) {
        Window dialogWindow = getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        //pad上再按0.6缩放
        if(PhoneUtil.isPad(context)){
            p.height = (int) (d.getHeight() * hightRate * 0.6);
            p.width = (int) (d.getWidth() * widthRate * 0.6);
        }else {
            p.height = (int) (d.getHeight() * hightRate);
            p.width = (int) (d.getWidth() * widthRate);
        }
        dialogWindow.setAttributes(p);
    }

    /**
     * Each callback receives the dialog that was clicked, so the handler can dismiss or inspect
     * it.
     */
    public interface OnDialogListener {
        void setLeftClick(LogoffDialog3 dialog);

        void setCenterClick(LogoffDialog3 dialog);

        void setRightClick(LogoffDialog3 dialog);
    }

    /**
     * Pass null for any position to hide that button; the labels are applied only if this is
     * called before onCreate.
     */
    public void setOperateStr(String left, String center, String right) {
        this.leftStr = left;
        this.centerStr = center;
        this.rightStr = right;

    }

    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    /**
     * Null or empty input leaves any earlier list unchanged; otherwise the list is replaced with a
     * one-item list.
     */
    public void setHighlightStr(String highlightStr){
        if(!TextUtils.isEmpty(highlightStr)){
            mHighlightStrList = new ArrayList<>();
            mHighlightStrList.add(highlightStr);
        }
    }

    /**
     * Stores the given list reference, so changes made to it before onCreate are still seen; null
     * turns highlighting off.
     */
    public void setHighlightStr(List<String> highlightStrList){
        mHighlightStrList = highlightStrList;
    }

}
