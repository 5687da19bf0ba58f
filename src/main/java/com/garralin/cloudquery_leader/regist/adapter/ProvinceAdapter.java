/*
 * Backs a ListView of DataBean rows, each showing a name, a gray or blue icon for the bean's
 * isChose flag, and a letter header on the first row of each pinyin-initial group. getView reuses
 * row views through a holder kept in the view's tag. Clicking a row flips that bean's isChose and
 * calls notifyDataSetChanged so every visible row is redrawn. The header check relies on
 * getPositionForSection scanning from the top, so headers mark groups properly only when beans
 * with the same initial sit next to each other in the list.
 */
package com.garralin.cloudquery_leader.regist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.regist.DataBean;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DataBean> list;

    public ProvinceAdapter(Context context, List<DataBean> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Scans linearly and returns the first index whose initial equals c, ignoring case, or -1 when
     * none matches. For initials [a, a, b] and c "B" it returns 2. Because getView calls it for
     * every bound row, each bind costs time proportional to the list length.
     */
    private int getPositionForSection(String c) {
        for (int i = 0; i < getCount(); i++) {
            // 根据输入的字符首字母 含有相同字母的项即认为他就是我们想要的位置
            if (c.equalsIgnoreCase(list.get(i).getFirstPinYin())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler holder;
        // A null convertView means a fresh row, so the layout is inflated and its child views are
        // cached in the holder. Storing the holder as the tag lets recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_province, null);

            holder.index = (TextView) convertView.findViewById(R.id.item_index);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.item_type = (LinearLayout) convertView.findViewById(R.id.item_type);
            holder.item_gray_iv = (ImageView) convertView.findViewById(R.id.item_gray_iv);
            holder.item_blue_iv = (ImageView) convertView.findViewById(R.id.item_blue_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        holder.name.setText(list.get(position).getName());
        // Both icons are set in each branch because a recycled row keeps the visibility left by
        // the item it showed before.
        if (list.get(position).isChose) {
            holder.item_gray_iv.setVisibility(View.GONE);
            holder.item_blue_iv.setVisibility(View.VISIBLE);
        } else {
            holder.item_blue_iv.setVisibility(View.GONE);
            holder.item_gray_iv.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind so it holds this row's position. It toggles the
        // bean in the list, and the full redraw swaps the icons to match.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.get(position).isChose = !list.get(position).isChose;
                notifyDataSetChanged();
            }
        });
        // 首字母分组的第一项显示索引
        int myposition = getPositionForSection(list.get(position).getFirstPinYin());
        // Only the first row of a group shows the uppercased initial. For initials [a, a, b], row
        // 1 finds 0 and hides its header, while row 2 finds 2 and shows "B".
        if (position == myposition) {
            holder.index.setVisibility(View.VISIBLE);
            holder.index.setText(list.get(position).getFirstPinYin().toUpperCase());
        } else {
            holder.index.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Keeps the given list itself as the backing data, not a copy, and redraws. Later clicks
     * toggle beans in this new list.
     */
    public void updateListView(List<DataBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHodler {
        TextView index;
        TextView name;
        LinearLayout item_type;
        ImageView item_gray_iv;
        ImageView item_blue_iv;
    }

}
