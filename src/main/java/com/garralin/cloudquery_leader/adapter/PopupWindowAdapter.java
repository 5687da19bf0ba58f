/*
 * Backs a list of string options for a popup, drawing each option in an item_popup row. The option
 * equal to selName shows blue2 text and its check icon, and the rest show gray text with no icon.
 * updateData replaces both the options and the selection, while updateNme changes only the
 * selection; both trigger a redraw.
 */
package com.garralin.cloudquery_leader.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;

/**
 * 筛选弹窗的选项列表，与当前选中名称相同的一项高亮并打勾
 */
public class PopupWindowAdapter extends BaseAdapter {
    /**
     * Starts as an empty array so getCount and getView work before updateData is called.
     */
    private String[] names = new String[0];
    private String selName;

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled, and the ViewHolder is kept in the view tag to avoid repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv_name.setText(names[position]);
        // Matching uses string equality, so a null selName highlights nothing and duplicate names
        // equal to it are all highlighted.
        if (names[position].equals(selName)) {
            // Both branches set the color and the icon because a recycled row keeps the look from
            // its previous position.
            viewHolder.tv_name.setTextColor(parent.getContext().getResources().getColor(R.color.blue2));
            viewHolder.iv_sel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_name.setTextColor(parent.getContext().getResources().getColor(R.color.color_gray_666666));
            viewHolder.iv_sel.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 更换选项和当前选中名称
     */
    public void updateData(String[] names, String selName) {
        // A null array becomes empty, so getCount returns 0 instead of failing.
        this.names = names == null ? new String[0] : names;
        this.selName = selName;
        notifyDataSetChanged();
    }

    /**
     * 只更换当前选中名称
     */
    public void updateNme(String selName) {
        this.selName = selName;
        notifyDataSetChanged();
    }

    /**
     * Holds the two child views looked up once when a row is inflated.
     */
    class ViewHolder {
        TextView tv_name;
        ImageView iv_sel;

        private ViewHolder(View view) {
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            iv_sel = (ImageView) view.findViewById(R.id.iv_choice);
        }
    }
}
