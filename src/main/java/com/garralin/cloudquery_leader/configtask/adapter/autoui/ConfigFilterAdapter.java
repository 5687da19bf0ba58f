/*
 * Binds each filter group as a header row with a collapsible grid of its values, nested as a
 * ConfigFilterValueAdapter in a two-column RecyclerView. The TaskField list given to the
 * constructor is searched by the group's f_filedname to get f_diclevel, which is handed to each
 * value adapter to decide how a tap marks a value. Tapping the header flips the group's expand
 * flag and rebinds the row, which redraws the arrow and the grid's visibility. A "more" tap inside
 * the value grid is forwarded to this adapter's listener with the group position.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class ConfigFilterAdapter extends CommomAdapter<FilterFieldEntity> {
    private OnItemClickListener onItemClickListener;

    /**
     * Field definitions used only to look up a group's dictionary level by field name; the list is
     * iterated whenever a group has a non-empty field name.
     */
    private List<TaskField> taskFields;

    public ConfigFilterAdapter(List<TaskField> taskFields) {
        this.taskFields = taskFields;
    }

    @Override
    public void bindData(final FilterFieldEntity data, SimpleHolder holder, final int position) {
        Context context = holder.itemView.getContext();
        View ly_title = holder.getView(R.id.ly_title_filter);
        TextView title = (TextView) holder.getView(R.id.tv_title_filter);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_title_filter);
        RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.item_config_filter_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        try {
            // Rows are recycled and each bind adds one decoration below, so existing ones are
            // cleared first; otherwise the spacing would stack up on every rebind.
            while (recyclerView.getItemDecorationCount() > 0) {
                recyclerView.removeItemDecorationAt(0);
            }
        }catch (Exception e){
            Log.e("",e.getLocalizedMessage());
        }
        recyclerView.addItemDecoration(new ItemDecorationPowerful(2,context.getResources().getColor(R.color.transparent), DensityUtil.dip2px(context,8f)));

        title.setText(data.getGroupInfo().f_alias);

        int visibility;
        if (data.isExpand()) {
            imageView.setImageResource(R.drawable.arror_up);
            visibility = View.VISIBLE;
        } else {
            imageView.setImageResource(R.drawable.arror_down);
            visibility = View.GONE;
        }
        recyclerView.setVisibility(visibility);

        // A group whose field name is empty or has no matching TaskField gets level 0.
        int fieldDicLevel = getFieldDicLevel(data.getGroupInfo().f_filedname);
        ConfigFilterValueAdapter adapter = new ConfigFilterValueAdapter(fieldDicLevel);
        adapter.setOnItemClickListener(new ConfigFilterValueAdapter.OnItemClickListener() {
            @Override
            public void onMoreClicked() {
                if(onItemClickListener!=null){
                    onItemClickListener.onMoreClicked(position);
                }
            }
        });
        adapter.setDatas(data.getValues());
        recyclerView.setAdapter(adapter);

        ly_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling the model and notifying only this position makes the next bind pick the
                // up or down arrow and show or hide the grid.
                data.setExpand(!data.isExpand());
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_filter_layout;
    }

    private int getFieldDicLevel(String fieldName){
        TaskField field = getTaskFieldByName(fieldName);
        if(field==null){
            return 0;
        }else{
            return field.f_diclevel;
        }
    }

    /**
     * Linear scan returning the first TaskField whose f_fieldname equals the name, or null for an
     * empty name or no match.
     */
    private TaskField getTaskFieldByName(String fieldName){
        if(TextUtils.isEmpty(fieldName)){
            return null;
        }
        for (TaskField taskField : taskFields) {
            if(fieldName.equals(taskField.f_fieldname)){
                return taskField;
            }
        }
        return null;
    }

    /**
     * 设置监听
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.onItemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void onMoreClicked(int position);
    }
}
