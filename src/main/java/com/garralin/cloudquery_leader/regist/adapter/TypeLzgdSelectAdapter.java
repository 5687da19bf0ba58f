/*
 * Single-choice list of SelectBean names. selIndex marks the chosen row, drawn with blue text and
 * a tick, while all other rows use the normal text color and no tick. setSelIndex picks a row by
 * position and setSelStr picks one by matching name, and both redraw the list. Each row shows a
 * divider below it except the last.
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
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;

import java.util.ArrayList;
import java.util.List;

public class TypeLzgdSelectAdapter extends BaseAdapter {
    private List<SelectBean> strList = new ArrayList<>();
    /**
     * The value -1 never equals a row position, so no row is highlighted until a selection is set.
     */
    private int selIndex = -1;

    public TypeLzgdSelectAdapter(List<SelectBean> strList) {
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
        // The background is reset to white on every bind, whether the row view is new or recycled.
        convertView.setBackgroundColor(Color.parseColor("#ffffff"));
        viewHolder.tv_str.setText(strList.get(position).name);
        // The text color and tick are set in both branches because recycled views keep the state
        // of their previous row.
        if (selIndex == position) {
            viewHolder.tv_str.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
            viewHolder.iv_tick.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_str.setTextColor(parent.getContext().getResources().getColor(R.color.normal_text_color));
            viewHolder.iv_tick.setVisibility(View.GONE);
        }

        // For a list of 3 items, rows 0 and 1 show the divider and row 2 hides it.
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
     * The index is not range-checked; a value outside the list matches no row, so nothing is
     * highlighted.
     */
    public void setSelIndex(int index) {
        selIndex = index;
        this.notifyDataSetChanged();
    }

    /**
     * The first matching name wins, so names [A, B, B] with "B" give selIndex 1. A null or
     * unmatched string leaves the previous selection in place, but the list is still redrawn.
     */
    public void setSelStr(String selStr) {
        for (int i = 0; i < strList.size(); i++) {
            if (selStr != null && selStr.equals(strList.get(i).name)) {
                selIndex = i;
                break;
            }
        }
        this.notifyDataSetChanged();
    }
}
