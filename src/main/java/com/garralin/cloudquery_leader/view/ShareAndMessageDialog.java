/*
 * A general-purpose dialog with a styled title, an editable content field and up to two buttons.
 * Its setters only store values in fields, and onCreate reads them once while the dialog is first
 * created, so they must be called before that. The colour type chosen in the constructor decides
 * how the title is drawn. Type 4 colours the chosen substrings red. Neither button closes the
 * dialog itself: OK passes the dialog and the content text to OnDialogListener.setConfirm, Cancel
 * passes the dialog to setcancel, and the listener decides whether to dismiss.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareAndMessageDialog extends Dialog {
    private TextView tv_title;
    private TextView btn_ok, btn_cancel;
    private EditText et_content;


    private OnDialogListener onDialogListener;

    private String title;
    /**
     * Default labels; a null label hides that button, and setting both to null hides the whole
     * button row and its divider.
     */
    private String rightStr = "确定";
    private String leftStr = "取消";
    /**
     * Only read when the colour type is 4; each entry is looked for in the title text.
     */
    private List<String> mHighlightStrList = null; //需要标红的部分


    /**
     * Only -1 has an effect: it fixes the title at 49 dp with weight 0. Every other value,
     * including this default, keeps the layout's own sizing.
     */
    private float mTitleWeight = 0f; //标题所占权重
    /**
     * Same rule as mTitleWeight, applied to the button row.
     */
    private float mOperWeight = 0f; //操作（确定、取消）所占权重

    /**
     * -1 means the content keeps the gravity set in the layout.
     */
    private int mContentGravity = -1; //内容显示对齐方式


    private Context context;
    /**
     * 1 and 6 each set a fixed title colour; 3 keeps the layout's colour; 4 adds red highlight
     * spans; any other value falls back to a default colour.
     */
    private int m_colorType;//标题颜色

    public ShareAndMessageDialog(Context context, String title, int colorType) {
        super(context);
        // Android requires this before the content view is set, so it runs here in the
        // constructor, ahead of onCreate's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.m_colorType = colorType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_share_and_message);
        View dlg_logoff_operate = findViewById(R.id.dlg_logoff_operate);
        btn_ok = (TextView) findViewById(R.id.dlg_logoff_btn_ok);
        btn_cancel = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
        View dlg_logoff_operate_divider = findViewById(R.id.dlg_logoff_operate_divider);
        tv_title = (TextView) findViewById(R.id.tv_title);
        View title_divider = findViewById(R.id.title_divider);
        et_content = (EditText) findViewById(R.id.et_content);
        LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_content);

        //标题颜色设置
        switch (m_colorType) {
            case 1:
                tv_title.setTextColor(Color.parseColor("#FF6A4D"));
                tv_title.setText(title);
                break;
            case 3:
                tv_title.setText(title);
                break;
            case 4:
                // A null title is hidden below, so it is not styled.
                if (title == null) break;
                SpannableString spanStr = new SpannableString(title);

                if (mHighlightStrList != null){
                    for (String highlightStr : mHighlightStrList) {
                        // indexOf finds only the first match, so later repeats stay uncoloured.
                        // For example, with the title "Delete 3 items" and the substring "3", red
                        // covers indexes 7 to 8.
                        if (title.indexOf(highlightStr) != -1) {
                            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.red));
                            spanStr.setSpan(span, title.indexOf(highlightStr), title.indexOf(highlightStr) + highlightStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                    }

                }

                tv_title.setText(spanStr);
                break;
            case 6:
                tv_title.setTextColor(Color.parseColor("#ff2f86fa"));
                tv_title.setText(title);
                break;
            default:
                tv_title.setTextColor(Color.parseColor("#ff222222"));
                tv_title.setText(title);
                break;
        }


        // Only null hides the title; an empty string still shows the title bar and its divider.
        if (title == null) {
            tv_title.setVisibility(View.GONE);
            title_divider.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            title_divider.setVisibility(View.VISIBLE);

            if (mTitleWeight == -1f) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
                // dip2px turns 49 dp into pixels for the current screen density, and weight 0
                // makes that fixed height apply.
                layoutParams.height = DensityUtil.dip2px(context, 49);
                layoutParams.weight = 0;
                tv_title.setLayoutParams(layoutParams);
            }
        }


        // Only a gravity set through setContentGravity overrides the layout.
        if (mContentGravity != -1) et_content.setGravity(mContentGravity);


        if (rightStr == null && leftStr == null) {
            dlg_logoff_operate_divider.setVisibility(View.GONE);
            btn_ok.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        } else {
            dlg_logoff_operate_divider.setVisibility(View.VISIBLE);
            if (mOperWeight == -1f) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dlg_logoff_operate.getLayoutParams();
                layoutParams.height = DensityUtil.dip2px(context, 49);
                layoutParams.weight = 0;
                dlg_logoff_operate.setLayoutParams(layoutParams);
            }

            if (rightStr == null) {
                btn_ok.setVisibility(View.GONE);
            } else {
                btn_ok.setVisibility(View.VISIBLE);
                btn_ok.setText(rightStr);
            }

            if (leftStr == null) {
                btn_cancel.setVisibility(View.GONE);
            } else {
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setText(leftStr);
            }
        }


        // 点确定
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the text exactly as typed, untrimmed; the dialog stays open until the
                // listener dismisses it.
                if (onDialogListener != null) {
                    onDialogListener.setConfirm(ShareAndMessageDialog.this, et_content.getText().toString());
                }
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDialogListener != null) {
                    onDialogListener.setcancel(ShareAndMessageDialog.this);
                }
            }
        });
    }


    public void setContentGravity(int mContentGravity) {
        this.mContentGravity = mContentGravity;
    }

    /**
     * A null or empty string is ignored and keeps any list set before; otherwise the list is
     * replaced with a single entry.
     */
    public void setHighlightStr(String highlightStr){
        if (TextUtils.isEmpty(highlightStr)) return;
        mHighlightStrList = new ArrayList<>();
        mHighlightStrList.add(highlightStr);
    }

    public void setHighlightStr(List<String> highlightStrList){
        // Stored as given, so null clears the highlighting.
        this.mHighlightStrList = highlightStrList;
    }

    /**
     * 设置监听对话框的回调
     */
    public interface OnDialogListener {
        /**
         * 监听确定按钮的回调函数
         */
        void setConfirm(ShareAndMessageDialog dlg, String note);

        /**
         * 监听取消按钮的回调函数
         */
        void setcancel(ShareAndMessageDialog dlg);
    }

    /**
     * 设置按钮的回调对象
     */
    public void setOnDialogListener(OnDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }

    /**
     * 设置对话框的长高
     *
     * @param widthDouble  长宽占屏幕的比例  0~1.0
     */
    public void setWH(Double widthDouble, Double hightDouble) {
        Window window = getWindow();
        // The context must be an Activity for this cast.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();// 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        if (PhoneUtil.isPad(this.context)) {
            //设置Pad界面
            p.height = (int) (d.getHeight() * hightDouble * 0.6);
            p.width = (int) (d.getWidth() * widthDouble * 0.6);

        } else {
            //设置手机显示界面
            p.height = (int) (d.getHeight() * hightDouble);
            p.width = (int) (d.getWidth() * widthDouble);
        }

        window.setAttributes(p);
    }


    /**
     * The left label belongs to the cancel button and the right label to the OK button; pass null
     * to hide one.
     */
    public void setOperateStr(String leftOperStr, String rightOperStr) {
        this.leftStr = leftOperStr;
        this.rightStr = rightOperStr;
    }

    public void setTitleWeight(float titleWeight) {
        this.mTitleWeight = titleWeight;
    }


    public void setOperWeight(float operWeight) {
        this.mOperWeight = operWeight;
    }


}
