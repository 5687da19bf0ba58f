package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 已安装的多个应用中选择一个，列出应用名，点击回调其包名
 */
public class ApkSelectDialog extends Dialog {

    private Context mContext;
    private List<String> mPkgNames;
    private OnChoiceDialogListener mListener;

    public ApkSelectDialog(Context context, List<String> pkgNames) {
        super(context);
        mContext = context;
        mPkgNames = pkgNames;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(createContentView());
    }

    private View createContentView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int height = dp2px(48);
        TextView title = createTextView("请选择应用", Color.parseColor("#8F8F8F"));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        PackageManager pm = mContext.getPackageManager();
        for (final String pkgName : mPkgNames) {
            String label = pkgName;
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
                label = String.valueOf(pm.getApplicationLabel(info));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            TextView item = createTextView(label, Color.BLACK);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.choice(pkgName);
                    }
                }
            });
            root.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        return root;
    }

    private TextView createTextView(String text, int color) {
        TextView tv = new TextView(mContext);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    /**
     * 宽度设为屏幕宽度的 widthRatio 倍，show() 之后调用
     */
    public void setWidth(double widthRatio) {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * widthRatio);
        window.setAttributes(attributes);
    }

    public void setOnChoiceDialogListener(OnChoiceDialogListener listener) {
        mListener = listener;
    }

    public interface OnChoiceDialogListener {
        void choice(String packageName);
    }
}
