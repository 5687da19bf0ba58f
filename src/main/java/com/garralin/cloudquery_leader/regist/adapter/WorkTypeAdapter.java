/*
 * Multi-select list of DataBean names, where each row shows a gray or blue icon for the bean's
 * isChose flag. Row views are reused through a holder stored in the view's tag. Clicking a row
 * flips that bean's flag and redraws the whole list.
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

public class WorkTypeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DataBean> list;

    public WorkTypeAdapter(Context context, List<DataBean> list) {
        this.list = list;
        this.inflater = LayoutInflater.from(context);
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
        // Only a new row inflates the layout and looks up its children; recycled rows read the
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHodler();
            convertView = inflater.inflate(R.layout.item_work_type, null);

            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.item_type = (LinearLayout) convertView.findViewById(R.id.item_type);
            holder.item_gray_iv = (ImageView) convertView.findViewById(R.id.item_gray_iv);
            holder.item_blue_iv = (ImageView) convertView.findViewById(R.id.item_blue_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHodler) convertView.getTag();
        }
        holder.name.setText(list.get(position).getName());
        // Both icons are set in each branch because a reused view keeps whatever visibility its
        // last item left.
        if (list.get(position).isChose) {
            holder.item_gray_iv.setVisibility(View.GONE);
            holder.item_blue_iv.setVisibility(View.VISIBLE);
        } else {
            holder.item_blue_iv.setVisibility(View.GONE);
            holder.item_gray_iv.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind so it holds the current position. Toggling the bean
        // and calling notifyDataSetChanged makes the icons follow the flag.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                list.get(position).isChose = !list.get(position).isChose;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHodler {
        TextView name;
        LinearLayout item_type;
        ImageView item_gray_iv;
        ImageView item_blue_iv;
    }

}
