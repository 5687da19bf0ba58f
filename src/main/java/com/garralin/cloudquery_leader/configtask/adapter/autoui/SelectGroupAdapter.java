/*
 * Feeds an ExpandableListView with groups of options: each SelectGroupBean becomes a header row
 * and each of its SelectBeans a child row with a name and a selection marker. Rows are recycled
 * through holders kept in the view tag. Each child bind attaches a click listener to its select
 * view. With type 0 a click is handed to the registered OnSelectListener and the adapter leaves
 * the flag alone; with any other type the click flips the bean's isSelect in place, so callers
 * read choices back from the same beans they passed in.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.List;

public class SelectGroupAdapter extends BaseExpandableListAdapter{
    private Context mContext;
    private int type;//0单选，1多选
    /**
     * The caller's list reference is stored as is, so isSelect changes made here show up in the
     * caller's beans. A null list is allowed and yields zero groups.
     */
    private List<SelectGroupBean> groupBeen;
    /**
     * Consulted only for type 0; while it is null, clicks in that mode do nothing.
     */
    private OnSelectListener onSelectListener;
    public SelectGroupAdapter(Context context, int type, List<SelectGroupBean> groupBeen) {
        this.mContext = context;
        this.type = type;
        this.groupBeen = groupBeen;
    }
    @Override
    public Object getChild(final int groupPos, final int chiledPos) {
        return groupBeen.get(groupPos).getSelectBeen().get(chiledPos);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPos, final int chiledPos, boolean b, View convertView, ViewGroup viewGroup) {
        SelectHolder holder;
        if(convertView == null) {
            // Inflating with a null parent drops the root's layout params, which is why
            // SelectHolder sets the width and height itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_config_select_layout, null);
            holder = new SelectHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (SelectHolder) convertView.getTag();
        }
        final SelectBean selectBean = groupBeen.get(groupPos).getSelectBeen().get(chiledPos);
        // The state is read from the bean on every bind, because a recycled view may still show
        // another row's state.
        holder.select.setSelected(selectBean.isSelect);
        holder.name.setText(selectBean.name);
        // This replaces any listener from an earlier bind of the recycled view, so a click always
        // acts on the bean captured for this position.
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    // The adapter does not touch isSelect here; the listener decides, and it
                    // receives the child index within its group but not the group index.
                    if (onSelectListener!=null){
                        onSelectListener.onSelect(groupBeen.get(groupPos).getSelectBeen().get(chiledPos), chiledPos);
                    }
                } else {
                    // Any other type toggles only this bean's flag, and the view shows the new
                    // state at once.
                    selectBean.isSelect = !selectBean.isSelect;
                    v.setSelected(selectBean.isSelect);
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group or an empty option list gives 0 children, so that group expands to nothing
        // instead of failing on the list.
        return (groupBeen.get(groupPosition) == null || CollectionUtil.isEmpty(groupBeen.get(groupPosition).getSelectBeen()))
                ? 0: groupBeen.get(groupPosition).getSelectBeen().size();
    }

    @Override
    public Object getGroup(int i) {
        return groupBeen.get(i);
    }

    @Override
    public int getGroupCount() {
        return groupBeen==null?0:groupBeen.size();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean b, View convertView, ViewGroup viewGroup) {
        GroupHolder holder;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }
        // Both icons are hidden on every bind, so these headers never show them whatever state a
        // recycled view had.
        holder.group_iv.setVisibility(View.GONE);
        holder.selectGroupIv.setVisibility(View.GONE);
        holder.itemGroupName.setText(groupBeen.get(groupPosition).name);
        // b is the expanded flag from the list: expanded shows the collapse label with the up
        // arrow, collapsed shows the expand label with the down arrow.
        if(b){
            holder.openCloseTv.setText("收起");
            holder.arrorIv.setImageResource(R.drawable.arror_up);
        }else{
            holder.openCloseTv.setText("展开");
            holder.arrorIv.setImageResource(R.drawable.arror_down);
        }
        return convertView;
    }

    /**
     * The IDs are plain positions (the group index, and the child index within its group), which
     * the list is told to treat as stable.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * With false, the list's own child click handling is off; selection happens only through the
     * select view's listener.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private class SelectHolder{
        private View itemView;
        private ViewGroup select;
        private TextView name;
        public SelectHolder(View convertView) {
            this.itemView = convertView;
            // Each row is forced to full width and a 40dp height, converted to pixels for this
            // context.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext,40)));
            select = (ViewGroup) itemView.findViewById(R.id.select);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private class GroupHolder{
        private View itemView;
        private ImageView group_iv;
        private ImageView arrorIv;
        private TextView itemGroupName;
        private TextView openCloseTv;
        private ImageView selectGroupIv;
        public GroupHolder(View convertView) {
            this.itemView= convertView;
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext,40)));
            group_iv = (ImageView) itemView.findViewById(R.id.group_iv);
            selectGroupIv = (ImageView) itemView.findViewById(R.id.select_group_iv);
            itemGroupName = (TextView) itemView.findViewById(R.id.item_group_name);
            arrorIv = (ImageView) itemView.findViewById(R.id.arror_iv);
            openCloseTv = (TextView) itemView.findViewById(R.id.open_close_tv);
        }
    }

    /**
     * It can be set after rows are bound, because the click handlers read the field only at click
     * time.
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(SelectBean selectBean, int position);
    }
}
