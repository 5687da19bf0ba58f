/*
 * Binds ValueEntity items to detail rows, each with a swatch, a name and a value. A gnfq line is
 * added for ZrbhqEntity items, and rows are separated by dividers. The selected item gets a
 * highlighted background. The list may be null, which gives zero rows, and updateData replaces it.
 * Recycled rows keep their ViewHolder in the view tag, and every bind sets each visibility and
 * background explicitly, so state from an earlier item does not carry over.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudServiceDetailAdapter extends BaseAdapter {
    /**
     * The constructor overwrites this empty list with its argument, which may be null.
     */
    private List<ValueEntity> entities = new ArrayList<>();

    public CloudServiceDetailAdapter(List<ValueEntity> entities) {
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;

        // Inflation and the view lookups happen only for fresh rows. Recycled rows take their
        // holder from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cloudservice_detail, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ValueEntity valueEntity = entities.get(i);

        // ColorDrawable uses the int directly as an ARGB colour, so colorResId is treated as a
        // colour value here.
        holder.iv.setImageDrawable(new ColorDrawable(entities.get(i).colorResId));
        holder.nameTv.setText(entities.get(i).name);
        // The value is turned into text through the shared display format.
        String value = String.valueOf(Constant.DF_CLOUD_RESULT_DISPLAY.format(entities.get(i).value));
        holder.valueTv.setText(value);

        // Visibility is set for every row, so a reused row that once showed a ZrbhqEntity hides
        // the line for other entity types.
        if (valueEntity instanceof ZrbhqEntity) {
            holder.gnfqTv.setVisibility(View.VISIBLE);
        } else {
            holder.gnfqTv.setVisibility(View.GONE);
        }

        ZrbhqEntity zrbhqEntity;
        if (valueEntity instanceof ZrbhqEntity) {
            zrbhqEntity = (ZrbhqEntity) valueEntity;
            // Text is set only for ZrbhqEntity rows. Other rows keep whatever text was there, but
            // the view is hidden.
            String nature = StringUtil.getString(zrbhqEntity.gnfq, "");
            holder.gnfqTv.setText(nature);
        }

        // The trend lines are hidden for all rows.
        holder.qsfxLine1.setVisibility(View.GONE);
        holder.qsfxLine2.setVisibility(View.GONE);
        int m = entities.size() - 1;
        // A divider appears below every row except the last. For 4 entities m is 3, so rows 0 to 2
        // show it and row 3 hides it.
        holder.dividerView.setVisibility(i < m ? View.VISIBLE : View.GONE);

        //如果选中
        if (entities.get(i).isSel) {
            // A selected row gets a fixed background colour. An unselected row gets the selector
            // drawable back, so a reused row loses any earlier highlight.
            convertView.setBackgroundColor(0xffc6daff);
        } else {
            convertView.setBackgroundResource(R.drawable.bg_lightblue_trans_selector);
        }

        return convertView;
    }

    /**
     * Caches the views of one row, looked up once at inflation.
     */
    class ViewHolder {
        ImageView iv;
        TextView nameTv;
        TextView gnfqTv;
        TextView valueTv;
        View qsfxLine1;
        TextView firstValueTv;
        TextView secondValueTv;
        TextView thirdValueTv;
        TextView fourthValueTv;
        View qsfxLine2;
        View dividerView;

        public ViewHolder(View view) {
            iv = view.findViewById(R.id.item_cloudservice_detail_iv);
            nameTv = view.findViewById(R.id.item_cloudservice_detail_name_tv);
            gnfqTv = view.findViewById(R.id.item_cloudservice_detail_gnfq_tv);
            valueTv = view.findViewById(R.id.item_cloudservice_detail_value_tv);
            qsfxLine1 = view.findViewById(R.id.item_cloudservice_detail_qsfx_line1);
            qsfxLine2 = view.findViewById(R.id.item_cloudservice_detail_qsfx_line2);
            firstValueTv = view.findViewById(R.id.item_cloudservice_detail_qsfx_first_tv);
            secondValueTv = view.findViewById(R.id.item_cloudservice_detail_qsfx_second_tv);
            thirdValueTv = view.findViewById(R.id.item_cloudservice_detail_qsfx_third_tv);
            fourthValueTv = view.findViewById(R.id.item_cloudservice_detail_qsfx_fourth_tv);
            dividerView = view.findViewById(R.id.item_cloudservice_detail_divider);
        }
    }

    public void updateData(List<ValueEntity> entities) {
        // Null is accepted and shows an empty list.
        this.entities = entities;
        notifyDataSetChanged();
    }
}
