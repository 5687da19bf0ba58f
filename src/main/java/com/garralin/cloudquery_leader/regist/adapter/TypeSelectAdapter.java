/*
 * Single-choice list of plain strings. selIndex marks the chosen row, shown with blue text and a
 * tick, and -1 means no row is chosen. setSelIndex sets the choice by position and setSelStr sets
 * it by text, and both refresh the list. Every row but the last shows a divider.
 */
package com.garralin.cloudquery_leader.regist.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectAdapter extends BaseAdapter {
    private List<String> strList = new ArrayList<>();
    /**
     * Starts at -1, which matches no position, so nothing is highlighted at first.
     */
    private int selIndex = -1;

    public TypeSelectAdapter(List<String> strList) {
        this.strList = strList;
    }

    @Override
    public int getCount() {
        return strList.size();
    }

    @Override
    public Object getItem(int position) {
        return strList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_typeselect, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The white background is applied on every bind, so recycled rows look the same as new
        // ones.
        convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        viewHolder.tv_str.setText(strList.get(position));
        // Both branches set both the color and the tick, since a recycled view still shows what
        // its previous row set.
        if (selIndex == position) {
            viewHolder.tv_str.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
            viewHolder.iv_tick.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_str.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
            viewHolder.iv_tick.setVisibility(View.GONE);
        }

        // With 3 strings, the dividers show under rows 0 and 1 and are hidden under row 2.
        if (position != strList.size() - 1) {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        private TextView tv_str;
        private ImageView iv_tick;
        private View dividerView;

        public ViewHolder(View itemView) {
            tv_str = itemView.findViewById(R.id.item_typesel_tv);
            iv_tick = itemView.findViewById(R.id.item_typesel_tick);
            dividerView = itemView.findViewById(R.id.item_typesel_divider);
        }
    }

    /**
     * The index is taken as given; a value such as 5 in a 3-item list highlights no row.
     */
    public void setSelIndex(int index) {
        selIndex = index;
        this.notifyDataSetChanged();
    }

    /**
     * Stops at the first equal string, so ["x", "y", "y"] with "y" selects 1. A null or missing
     * string keeps the old selIndex, yet the list is still redrawn.
     */
    public void setSelStr(String selStr) {
        for (int i = 0; i < strList.size(); i++) {
            if (selStr != null && selStr.equals(strList.get(i))) {
                selIndex = i;
                break;
            }
        }
        this.notifyDataSetChanged();
    }
}
