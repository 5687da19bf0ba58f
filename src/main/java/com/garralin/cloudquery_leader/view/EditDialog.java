/*
 * Shows a modal text-entry dialog with an optional title, an EditText and up to two buttons, and
 * reports button taps to an OnDialogListener. The setters store values in fields that onCreate
 * reads when the dialog is first shown. setContent, setContentHint and setInputType also write
 * straight into the EditText once it exists. Gravity, weights, button labels and highlight strings
 * take effect only if set before the dialog is shown. The colorType passed to the constructor
 * picks how the title is coloured, and setWH sizes the window from the display of the Activity
 * given as context.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class EditDialog extends Dialog {
    /**
     * Button labels: left is the cancel button and right the confirm button; null hides that
     * button, and both null also hides the divider above them.
     */
    private String leftStr;
    private String rightStr;
    /**
     * -1 means "not set", so onCreate keeps the input type declared in the layout.
     */
    private int inputType;
    private Context context;
    private CharSequence mContent;
    private CharSequence mHint;
    /**
     * Only the value -1 is acted on, by giving the row or title a fixed 49dp height and zero
     * weight; any other value leaves the inflated layout params unchanged.
     */
    private float mOperWeight;
    private float mTitleWeight;
    private OnDialogListener onDialogListener;
    /**
     * Strings painted red inside the title, used only when the colour type is 4.
     */
    private List<String> mHighlightStrList;
    private EditText et_content;
    private String title;
    /**
     * 1 paints the title in a fixed accent colour, 3 keeps the layout's colour, 4 highlights the
     * strings in mHighlightStrList, and any other value uses a fixed dark text colour.
     */
    private int m_colorType;

    //功能：去掉文本内容的行间距
    public void clearContentLineSpace(){
        // The EditText exists only after onCreate, so calling this before show does nothing and is
        // not remembered.
        if(et_content!=null) {
            et_content.setLineSpacing(0, 1.0f);
        }
    }
    /**
     * Neither button dismisses the dialog on its own, so the dialog stays open unless the listener
     * closes it.
     */
    public interface OnDialogListener {
        public void setcancel(EditDialog dialog);

        public void setConfirm(EditDialog dialog, String content);
    }

    public EditDialog(Context context, String title,int colorType) {
        super(context);
        this.mHighlightStrList = null;
        this.mTitleWeight = 0f;
        this.mOperWeight = 0f;
        // -1 means no gravity override; onCreate skips setGravity in that case.
        this.mContentGravity = -1;
        this.rightStr = "确定";
        this.leftStr = "取消";
        this.inputType = -1;
        // The no-title feature has to be requested before setContentView runs in onCreate, so it
        // is set here in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.title = title;
        this.m_colorType = colorType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_edit);
        View ll_operate = findViewById(R.id.dlg_edit_operate);
        TextView btn_ok = (TextView) findViewById(R.id.dlg_edit_btn_ok);
        TextView btn_cancel = (TextView) findViewById(R.id.dlg_edit_btn_cancel);
        View bar = findViewById(R.id.dlg_edit_operate_divider);
        TextView tv_title=(TextView) findViewById(R.id.tv_title);
        View title_divider=findViewById(R.id.title_divider);
        et_content = (EditText) findViewById(R.id.et_content);
        LinearLayout ll_content = (LinearLayout) findViewById(R.id.ll_content);
        // Starts as the plain title and becomes a SpannableString only in the highlight branch.
        CharSequence strTitle=title;

        if(m_colorType==1){
            tv_title.setTextColor(Color.parseColor("#FF6A4D"));
        }
        else if(m_colorType==3){
        }else if(m_colorType==4 && title!=null){
            strTitle = new SpannableString(title);
            if(mHighlightStrList!=null) {
                for (String strHighlight : mHighlightStrList) {
                    // indexOf finds only the first occurrence, so a string that appears twice in
                    // the title is coloured once. Example: title "abcab" with highlight "ab"
                    // colours characters 0 to 2 only.
                    if (title.indexOf(strHighlight) != -1) {
                        ((SpannableString) strTitle).setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), title.indexOf(strHighlight), title.indexOf(strHighlight) + strHighlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        else{
            tv_title.setTextColor(Color.parseColor("#ff222222"));
        }
        tv_title.setText(strTitle);

        // A null title hides both the title and its divider, whatever colour type was chosen.
        if (title == null) {
            tv_title.setVisibility(View.GONE);
            title_divider.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            title_divider.setVisibility(View.VISIBLE);
            if (mTitleWeight == -1) {
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) tv_title.getLayoutParams();
                para.height = DensityUtil.dip2px(context, 49);
                para.weight = 0;
                tv_title.setLayoutParams(para);
            }
        }
        if (mContentGravity != -1) {
            et_content.setGravity(mContentGravity);
        }
        if (mHint != null) {
            et_content.setHint(mHint);
        }
        if (mContent != null) {
            et_content.setText(mContent);
            // Puts the cursor after the preset text so typing continues at the end.
            et_content.setSelection(mContent.length());
        }
        // Only the divider bar is hidden here; the button row itself keeps its layout.
        if ((rightStr == null) && (leftStr == null)) {
            bar.setVisibility(View.GONE);
        } else {
            bar.setVisibility(View.VISIBLE);
            if (mOperWeight == -1) {
                LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) ll_operate.getLayoutParams();
                para.height = DensityUtil.dip2px(context, 49);
                para.weight = 0;
                ll_operate.setLayoutParams(para);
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
        // Applied after setText, so preset content is entered before the input type restricts it.
        if (inputType != -1) et_content.setInputType(inputType);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDialogListener != null) {
                    // The listener receives the trimmed text, so leading and trailing spaces never
                    // reach it, and input made only of spaces arrives as an empty string.
                    onDialogListener.setConfirm(EditDialog.this, et_content.getText().toString().trim());
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onDialogListener != null) {
                    onDialogListener.setcancel(EditDialog.this);
                }
            }
        });
    }

    /**
     * Works before or after show: before onCreate the value is only stored, and onCreate applies
     * it later.
     */
    public void setContent(CharSequence content) {
        this.mContent = content;
        if (et_content != null) {
            et_content.setText(this.mContent);
            if (mContent != null) et_content.setSelection(this.mContent.length());
        }
    }

    private int mContentGravity;

    /**
     * Read only in onCreate, so it must be called before the dialog is shown.
     */
    public void setContentGravity(int gravity) {
        this.mContentGravity = gravity;
    }

    public void setContentHint(CharSequence hint) {
        this.mHint = hint;
        if (et_content != null) {
            et_content.setHint(this.mHint);
        }
    }

    /**
     * An empty or null string returns early and leaves any earlier list in place. Otherwise it
     * replaces the list with a new one holding just this string.
     */
    public void setHighlightStr(String str){
        if(TextUtils.isEmpty(str)){
            return;
        }
        mHighlightStrList=new ArrayList<>();
        mHighlightStrList.add(str);
    }
    /**
     * The list is stored by reference and read during onCreate, so it must be set before show.
     */
    public void setHighlightStr(List<String> highlightStrList){
        this.mHighlightStrList = highlightStrList;
    }

    /**
     * Unlike the gravity and weight setters, this also changes a live EditText right away.
     */
    public void setInputType(int type) {
        this.inputType = type;
        if (et_content != null) {
            et_content.setInputType(type);
        }
    }

    public void setOnDialogListener(OnDialogListener dialogListener) {
        this.onDialogListener = dialogListener;
    }

    //mOperWeight赋值为-1表示不占比重，根据界面情况占固定比重
    public void setOperWeight(float operWeight) {
        this.mOperWeight = operWeight;
    }

    /**
     * Passing null for either side hides that button; the values are read only in onCreate.
     */
    public void setOperateStr(String left, String right) {
        this.leftStr = left;
        this.rightStr = right;
    }

    //mTitleWeight赋值为-1表示不占比重，根据界面情况占固定比重
    public void setTitleWeight(float titleWeight) {
        this.mTitleWeight = titleWeight;
    }

    /**
     * width and height are fractions of the display size, and the context must be an Activity
     * because of the cast below. Unboxing a null Double throws.
     */
    public void setWH(Double width, Double height) {
        Window dialogWindow = this.getWindow();
        Activity activity = (Activity) context;
        Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框窗体的参数
        //在pad上大小是原来的0.6倍，在phone上保持原样
        if(PhoneUtil.isPad(context)){
            // Example: a 1080x1920 display with width 0.8 and height 0.5 gives 864x960 on a phone,
            // and on a pad the extra 0.6 factor gives 518x576 after the int casts truncate.
            lp.height = (int) (d.getHeight() * height * 0.6); // 重新设置高度
            lp.width = (int) (d.getWidth() * width * 0.6); // 重新设置宽度
        }
        else{
            lp.height = (int) (d.getHeight() * height); // 重新设置高度
            lp.width = (int) (d.getWidth() * width); // 重新设置宽度
        }
        dialogWindow.setAttributes(lp);
    }

}
