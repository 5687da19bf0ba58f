package com.garralin.cloudquery_leader.widget.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 单选类字段的一行：字段名和一排单选项，当前值与选项名相同的项为选中
 */
public class GwRadioGroup {
    private View rootView;
    private RadioAdapter adapter;

    /**
     * @param values 选项 id -> 选项名
     */
    public GwRadioGroup(Context context, TaskField taskField, Map<String, String> values) {
        rootView = LayoutInflater.from(context).inflate(R.layout.gw_radiogroup, null);
        TextView need_edit = rootView.findViewById(R.id.need_edit);
        TextView name = rootView.findViewById(R.id.name);
        RecyclerView radio_item = rootView.findViewById(R.id.radio_item);
        name.setText(taskField.f_alias + ":");
        need_edit.setVisibility(taskField.canBeNull() ? View.GONE : View.VISIBLE);

        //选项按 id 排序，id 为数字时按数值
        List<String> ids = new ArrayList<>(values.keySet());
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                try {
                    return Long.compare(Long.parseLong(a), Long.parseLong(b));
                } catch (NumberFormatException e) {
                    return a.compareTo(b);
                }
            }
        });
        String value = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
        List<RadioBean> radioBeans = new ArrayList<>();
        for (String id : ids) {
            String radioName = values.get(id);
            radioBeans.add(new RadioBean(id, radioName, radioName != null && radioName.equals(value)));
        }
        radio_item.setLayoutManager(new GridLayoutManager(context, Math.max(radioBeans.size(), 1)));
        adapter = new RadioAdapter(taskField);
        adapter.setDatas(radioBeans);
        radio_item.setAdapter(adapter);
    }

    public View getView() {
        return rootView;
    }

    public void setOnRadioClickListener(RadioAdapter.OnRadioClickListener listener) {
        adapter.setOnRadioClickListener(listener);
    }
}
