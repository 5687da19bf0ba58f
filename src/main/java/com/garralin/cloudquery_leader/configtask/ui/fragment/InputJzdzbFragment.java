/*
 * Dialog fragment with one text box and two buttons. onCreateView fills the box with any text
 * supplied through setCoot, the cancel button dismisses the dialog, and the draw button passes the
 * trimmed text to the OnDrawClickListener without closing the dialog. setCoot must be called
 * before the view is created; the listener is read at click time, so it can be set at any point.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.garralin.cloudquery_leader.R;

/**
 * 输入界址点坐标的对话框：每行一个点"X,Y"，确定后把文字交给调用方
 */
public class InputJzdzbFragment extends DialogFragment {
    private Context mContext;
    private String coot;
    private EditText etCoot;
    private OnDrawClickListener onDrawClickListener;

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 已输入过的坐标
     */
    public void setCoot(String coot) {
        this.coot = coot;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_input_jzdzb, container, false);
        etCoot = (EditText) rootView.findViewById(R.id.et_jzdzb);
        // A null coot leaves the box empty; text set after onCreateView only appears once the view
        // is created again.
        if (coot != null) {
            etCoot.setText(coot);
        }
        rootView.findViewById(R.id.tv_jzdzb_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_jzdzb_draw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDrawClickListener != null) {
                    // Passes "" when getText returns null; trim removes only the outer whitespace,
                    // so the line breaks between points are kept.
                    onDrawClickListener.onDrawClicked(etCoot.getText() == null ? "" : etCoot.getText().toString().trim());
                }
            }
        });
        return rootView;
    }

    public interface OnDrawClickListener {
        void onDrawClicked(String cot);
    }

    public void setOnDrawClickListener(OnDrawClickListener onDrawClickListener) {
        this.onDrawClickListener = onDrawClickListener;
    }
}
