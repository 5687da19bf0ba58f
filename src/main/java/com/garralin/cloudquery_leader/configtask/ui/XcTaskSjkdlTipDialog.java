/*
 * Dialog that compares a feature's 2020 and 2021 database land class codes and areas, lists only
 * the values that differ, and shows the 2021 wording in bold black. The constructor removes the
 * title bar, and onCreate inflates dlg_xc_task_sjkdl_tip, makes the window background transparent,
 * and then binds the views and the OK click. setData writes into tvContent, which is only assigned
 * in onCreate, so it has to be called after the dialog has been created, for example after show().
 * Pressing OK calls the optional listener and then dismisses the dialog.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;

import java.math.BigDecimal;

public class XcTaskSjkdlTipDialog extends Dialog {

    private final Context mContext;

    private TextView tvContent;   // 提示
    private View okView;
    /**
     * May stay null; the OK handler checks it and still dismisses.
     */
    private OnXcTaskSjkdlClickListener onXcTaskSjkdlClickListener;

    public XcTaskSjkdlTipDialog(Context context) {
        super(context);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setOnXcTaskSjkdlClickListener(OnXcTaskSjkdlClickListener onXcTaskSjkdlClickListener) {
        this.onXcTaskSjkdlClickListener = onXcTaskSjkdlClickListener;
    }

    private void initView() {
        tvContent = findViewById(R.id.tv_content);
        okView = findViewById(R.id.tv_ok);
        TextView tvTip = findViewById(R.id.tv_tip);
        String strTip = tvTip.getText().toString();
        SpannableString spannableString = new SpannableString(strTip);
        // The 8 in the span end is the character length of the searched phrase; if the layout text
        // lacks the phrase, the tip is left unstyled.
        int nIdx21 = strTip.indexOf("21年基础库地类");
        if (nIdx21 >= 0) {
            ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
            spannableString.setSpan(span, nIdx21, nIdx21+8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, nIdx21, nIdx21 + 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tvTip.setText(spannableString);
        }

    }

    private void initClick() {
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onXcTaskSjkdlClickListener!=null){
                    onXcTaskSjkdlClickListener.onOkClicked();
                }
                XcTaskSjkdlTipDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_xc_task_sjkdl_tip);
        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows
        // around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
        initClick();
    }

    /**
     * code20 must not be null because equals is called on it. The areas are compared through
     * BigDecimal.valueOf, which builds each value from the double's string form, so they count as
     * changed exactly when the two doubles differ. If neither value changed, the text is only the
     * leading indent.
     */
    public void setData(String code20, double area20,String code21, double area21){
        boolean changedCode = !code20.equals(code21);
        boolean changeArea = !BigDecimal.valueOf(area20).equals(BigDecimal.valueOf(area21));
        StringBuilder stringBuilder = new StringBuilder();
        // Two full-width spaces indent the first line of the paragraph.
        stringBuilder.append("　　");
        String strChangeCode = null;
        String strChangeArea = null;
        if(changedCode){
            //设置数据库地类
            String strName20 = code20;
            // The code is looked up in the enum dictionary numbered 10146 and shown as
            // "name-code"; when no entry matches, the raw code is shown instead.
            EnumDomain data20 = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.parseInt("10146"), code20);
            if(null!=data20){
                strName20 = data20.f_name +"-" +data20.f_code;
            }
            stringBuilder.append("2020年数据库地类为");
            stringBuilder.append(strName20);

            String strName21 = code21;
            EnumDomain data21 = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.parseInt("10146"), code21);
            if(null!=data21){
                strName21 = data21.f_name +"-" +data21.f_code;
            }
            strChangeCode = "2021年数据库地类为"+strName21;
            stringBuilder.append("，");
            stringBuilder.append(strChangeCode);
        }
        if(changeArea){
            // A full-width semicolon separates the two sentences only when both the code and the
            // area changed.
            if(changedCode){
                stringBuilder.append("；");
            }
            strChangeArea = "2021年图斑面积为"+area21+"亩";
            // Example with equal codes, area20 1.5 and area21 2.0: the text becomes the indent
            // followed by 2020年图斑面积为1.5亩，2021年图斑面积为2.0亩。 and only the 2021 clause is bolded.
            stringBuilder.append("2020年图斑面积为");
            stringBuilder.append(area20);
            stringBuilder.append("亩");
            stringBuilder.append("，");
            stringBuilder.append(strChangeArea);
            stringBuilder.append("。");
        }
        SpannableString spannableString = new SpannableString(stringBuilder.toString());
        if(changedCode){
            // The span covers the first occurrence of the 2021 wording; it starts with 2021年, so
            // it does not match the 2020 text placed before it.
            int nStartIdx = stringBuilder.indexOf(strChangeCode);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
            spannableString.setSpan(span, nStartIdx, nStartIdx+strChangeCode.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, nStartIdx, nStartIdx+strChangeCode.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if(changeArea){
            int nStartIdx = stringBuilder.indexOf(strChangeArea);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
            spannableString.setSpan(span, nStartIdx, nStartIdx+strChangeArea.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(styleSpan, nStartIdx, nStartIdx+strChangeArea.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        tvContent.setText(spannableString);
    }

    /**
     * 点击确定按钮监听器
     */
    public interface OnXcTaskSjkdlClickListener{
        public void onOkClicked();
    }

}
