package com.garralin.cloudquery_leader.widget.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

/**
 * 弹窗选择类字段的一行：显示字段名和当前值，点击后由监听者弹出选择框
 */
public class GwChoseGroup {
    private TaskField taskField;
    private View rootView;
    private TextView tv_value;
    private OnChoseListener onChoseListener;

    public GwChoseGroup(Context context, TaskField taskField) {
        this.taskField = taskField;
        rootView = LayoutInflater.from(context).inflate(R.layout.gw_auto_ui_chose_layout, null);
        TextView need_edit = rootView.findViewById(R.id.need_edit);
        TextView name = rootView.findViewById(R.id.name);
        tv_value = rootView.findViewById(R.id.tip);
        name.setText(taskField.f_alias + ":");
        //不可为空的字段显示必填标记
        need_edit.setVisibility(taskField.canBeNull() ? View.GONE : View.VISIBLE);
        tv_value.setText(taskField.getShowText());
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChoseListener != null) {
                    onChoseListener.onChoseClick(GwChoseGroup.this.taskField);
                }
            }
        });
    }

    public View getView() {
        return rootView;
    }

    /**
     * 显示选择结果
     */
    public void setValueText(String text) {
        tv_value.setText(text);
    }

    public void setOnChoseListener(OnChoseListener onChoseListener) {
        this.onChoseListener = onChoseListener;
    }

    public interface OnChoseListener {
        void onChoseClick(TaskField taskField);
    }
}
