/*
 * Dialog that shows a tip string given by the caller together with a "don't show again" box.
 * Tapping the box flips its selected state; tapping OK saves true under "show_xc_tip_once" in the
 * "user" preference file when the box is selected, then dismisses. The views exist only after
 * onCreate has inflated dlg_xc_zxsjkdl_tip.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

public class XcZxsjkdlTipDialog extends Dialog {

    private final Context mContext;

    private final String strTip;
    private TextView tvTip;       // 提示
    private View checkView;         // 不再提示选框
    private View okView;            // 确定

    public XcZxsjkdlTipDialog(Context context, String strTip) {
        super(context);
        this.mContext = context;
        this.strTip = strTip;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void initView() {
        tvTip = findViewById(R.id.tv_xc_zxsjkdl_tip);
        checkView = findViewById(R.id.view_check);
        okView = findViewById(R.id.tv_ok);
        tvTip.setText(strTip);
    }

    private void initClick() {
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state is read only when OK is pressed, so tapping the box twice
                // leaves nothing saved.
                checkView.setSelected(!checkView.isSelected());
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkView.isSelected()){
                    // Nothing is written when the box is unselected, so a true value saved earlier
                    // stays in place.
                    SharedPrefrencesUtil.saveData(mContext, "user", "show_xc_tip_once", true);
                }
                XcZxsjkdlTipDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_xc_zxsjkdl_tip);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        initView();
        initClick();
    }
}
