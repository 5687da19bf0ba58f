/*
 * A bottom-anchored dialog that shows a title and a ListView of SelectBean items. setType() stores
 * the title, the preselected string and the list; onCreate then builds the views and a
 * TypeLzgdSelectAdapter from those values. Tapping a row highlights it, reports the item through
 * ISelCallback, and cancels the dialog 200 ms later. The cancel button closes the dialog without a
 * callback.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.regist.adapter.TypeLzgdSelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部弹出的类型选择对话框
 */
public class TypeLzgdSelectDialog extends Dialog {

    private ListView lv;
    private TextView title;
    private LinearLayout dlg_typesel_operate;
    private TextView cancleBtn;
    private String selStr;
    private String strTitle;
    /**
     * Starts as an empty list so the adapter has something to show if setType is never called;
     * setType replaces the reference.
     */
    private List<SelectBean> m_Types=new ArrayList<SelectBean>();
    private TypeLzgdSelectAdapter m_Adapter;
    /**
     * Set directly or through setSelCallback; while it is null, a tap does not update the
     * adapter's selection and does not call back, but the dialog still closes.
     */
    public ISelCallback selCallback;

    public interface ISelCallback
    {
        void onSelCallback(SelectBean selBean);
    }

    public TypeLzgdSelectDialog(Context context) {
        super(context);
        init();
    }

    public TypeLzgdSelectDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    public TypeLzgdSelectDialog(Context context, boolean cancelable,
                                  DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private void initView() {
        dlg_typesel_operate = (LinearLayout) findViewById(R.id.dlg_typesel_operate);
        // The operate row from dlg_typeselect is always hidden in this dialog.
        dlg_typesel_operate.setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.dlg_typesel_title);
        lv = (ListView) findViewById(R.id.dlg_typesel_content);
        cancleBtn = (TextView) findViewById(R.id.dlg_typesel_cancel);

        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                view.setBackgroundColor(Color.parseColor("#E9E9EB"));
                if(selCallback!=null)
                {
                    // The adapter's index is updated before the callback, so the adapter already
                    // holds the choice when the callback runs.
                    m_Adapter.setSelIndex(position);
                    selCallback.onSelCallback(m_Types.get(position));
                }

                // Cancelling 200 ms later keeps the highlighted row on screen for that time. The
                // Handler is bound to the thread running the click, which is the UI thread.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        cancel();
                    }
                }, 200);
            }
        });

        // strTitle, selStr and m_Types are read only here, during the first creation, so setType
        // must be called before the dialog is first shown.
        title.setText(strTitle);
        m_Adapter=new TypeLzgdSelectAdapter(m_Types);
        m_Adapter.setSelStr(selStr);
        lv.setAdapter(m_Adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_typeselect);
        initView();
    }

    public void setSelCallback(ISelCallback selCallback)
    {
        this.selCallback=selCallback;
    }

    /**
     * Only stores the values; no view is touched, so a call after onCreate changes neither the
     * title nor the list already on screen.
     */
    public void setType(String strTitle,String selStr,List<SelectBean> m_Types)
    {
        this.strTitle=strTitle;
        this.selStr=selStr;
        this.m_Types=m_Types;
    }
}
