/*
 * Shows read-only details of one IQueryBean in an untitled dialog with a transparent window
 * background: its tbbh, a land-class label and zlwz, plus a back button that dismisses. A label
 * containing "-" is shown as given. Otherwise the code is looked up through EnumDataManager and
 * rewritten as name-code, and a positive tbmj area is appended. setWH and setWidth size the window
 * as fractions of the display and need an Activity context.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.DecimalFormat;

public class IQueryInfoDialog extends Dialog {
    private final Context context;
    private final IQueryBean iQueryBean;
    private TextView tvTbdl;
    private TextView tvTbbh;
    private TextView tvZlwz;
    private TextView tvBack;
    /**
     * "0.##" keeps at most two decimals and drops trailing zeros: 3.456 becomes "3.46" and 2.0
     * becomes "2".
     */
    private final DecimalFormat df = new DecimalFormat("0.##");

    public IQueryInfoDialog(Context context, IQueryBean iQueryBean) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.iQueryBean = iQueryBean;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_iquery_info);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tvTbbh = findViewById(R.id.tv_tbbh);
        tvTbdl = findViewById(R.id.tv_tbdl);
        tvZlwz = findViewById(R.id.tv_zlwz);
        tvBack = findViewById(R.id.tv_back);
        tvTbbh.setText(iQueryBean.tbbh);
        String tbdl = StringUtil.getString(iQueryBean.tbdl, "");
        if (!TextUtils.isEmpty(tbdl)) {
            // A value containing "-" is taken to be in display form already. Otherwise the code is
            // resolved in dictionary 10146 and, if found, replaced by "name-code". An unmatched
            // code stays as it is.
            if (!tbdl.contains("-")) {
                EnumDomain enumDomin = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(StringUtil.getLong("10146"), iQueryBean.tbdl);
                if (enumDomin != null) {
                    tbdl = enumDomin.f_name + "-" + enumDomin.f_code;
                }
            }
        }
        // For example, a label "name-code" with tbmj 1.5 becomes "name-code(1.5亩)". With an empty
        // label, only "(1.5亩)" is shown.
        if (iQueryBean.tbmj > 0) {
            tbdl = tbdl + "(" + df.format(iQueryBean.tbmj) + "亩)";
        }

        tvTbdl.setText(tbdl);
        tvZlwz.setText(iQueryBean.zlwz);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void setWH(Double wd, Double hd) {
        Window dialogWindow = this.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        p.height = (int) (d.getHeight() * hd); // 高度设置为屏幕高度的hd倍
        p.width = (int) (d.getWidth() * wd); // 宽度设置为屏幕宽度的wd倍

        dialogWindow.setAttributes(p);
    }

    /**
     * Works like setWH but leaves the window height unchanged.
     */
    public void setWidth(Double wd) {
        Window dialogWindow = this.getWindow();
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值

        p.width = (int) (d.getWidth() * wd); // 宽度设置为屏幕宽度的wd倍

        dialogWindow.setAttributes(p);
    }
}
