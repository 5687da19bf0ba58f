/*
 * Abstract DialogFragment base for centred dialogs. A subclass supplies the layout id, binds its
 * controls in initView and states whether the back key and outside taps may close it.
 * onCreateDialog drops the title bar and applies those two settings. onStart makes the window
 * background transparent and centres the window.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 居中显示的对话框基类：子类给出布局并初始化其中的控件
 */
public abstract class BaseCenterDialog extends DialogFragment {

    protected abstract int getLayoutId();

    protected abstract void initView(View convertView);

    /**
     * 返回键能否关闭
     */
    public abstract boolean getCancelBack();

    /**
     * 点击外部能否关闭
     */
    public abstract boolean getCancelOutside();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature is requested on the new dialog before the fragment's view is placed
        // into it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setCancelable is called on the fragment, which passes the setting on to its dialog.
        // Outside-touch closing is set separately on the dialog on the next line.
        setCancelable(getCancelBack());
        dialog.setCanceledOnTouchOutside(getCancelOutside());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The subclass receives the inflated root so it can find and wire its own controls before
        // the view is shown.
        View convertView = inflater.inflate(getLayoutId(), container, false);
        initView(convertView);
        return convertView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so the window styling is
        // skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            // A transparent background lets the layout's own shape show without the default dialog
            // frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }
}
