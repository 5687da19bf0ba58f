/*
 * Shows a titleless pop-up that lists task configurations by name under the heading "已提交任务"
 * (submitted tasks). The list comes in through the constructor and is only displayed: tapping any
 * row closes the dialog and passes nothing on. Callers can size the window as fractions of the
 * screen with setWH or setWidth.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;

import java.util.List;

/**
 * Keeps the Context so the width and height helpers can cast it to Activity, and the adapter can
 * inflate row layouts.
 */
public class BizNODialog extends Dialog {
    private final Context context;
    private final List<LownerConfigInfo> taskList;
    private BizSelectDialog.OnChoiceDialogListener onDialogListener;

    public interface OnChoiceDialogListener{
        void choice(LownerConfigInfo area);
    }

    public BizNODialog(Context context, List<LownerConfigInfo> taskList) {
        super(context);
        // The no-title feature has to be requested before any content view is set, so it is done
        // here and not in onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.taskList = taskList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_overlay);
        // A transparent window background lets only the layout's own drawing show, without the
        // default dialog frame behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Reuses the text view from the shared overlay layout as the dialog's heading.
        TextView tv = findViewById(R.id.dlg_logoff_btn_cancel);
        tv.setText("已提交任务");

        ListView lv=this.findViewById(R.id.lv);
        MyAdapter ad=new MyAdapter();
        lv.setAdapter(ad);
        // A tap on any row only dismisses the dialog; the tapped item is not reported to anyone.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BizNODialog.this.dismiss();
            }
        });
    }


    /**
     * 自定义listenter回调
     * @param listener
     */
    public void setOnChoiceDialogListener(BizSelectDialog.OnChoiceDialogListener listener){
        this.onDialogListener=listener;
    }


    /**
     * Both arguments are fractions of the default display, for example w = 0.8 on a
     * 1080-pixel-wide screen gives 864 pixels. The context must be an Activity or the cast throws,
     * and a null Double throws when it is unboxed.
     */
    public void setWH(Double w, Double h) {
        //通过window获得布局参数，设置高度
        Window window =this.getWindow();  //得到对话框的窗口
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.height = (int) (d.getHeight() * h);
        p.width = (int) (d.getWidth() * w);
        window.setAttributes(p);
    }

    /**
     * Same as setWH but leaves the window's current height unchanged.
     */
    public void setWidth(Double w) {
        Window window =this.getWindow();  //得到对话框的窗口
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * w);
        window.setAttributes(p);
    }

    private class MyAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A null list counts as empty, so the ListView shows no rows instead of throwing.
            return taskList==null?0:taskList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row layout. The single-line, end-ellipsized 18sp text
            // below keeps long task names from wrapping.
            View v = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView tv = v.findViewById(R.id.item_areasel_tv);
            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setTextSize(18);
            tv.setText(taskList.get(position).configTaskName);
            return v;
        }
    }
}
