/*
 * Adapts grouped options for an ExpandableListView like SelectGroupAdapter, but inflates the
 * alternate layouts and honours each SelectBean's isEnabled flag. Every child bind mirrors
 * isEnabled onto the row, its marker image and its name, and only enabled rows get a click
 * listener. With type 0 a click goes to the listener; with any other type it flips isSelect in the
 * caller's own beans. Group headers hide the expand label along with both icons, leaving the name
 * and the direction arrow.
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

public class SelectGroupAdapter1 extends BaseExpandableListAdapter{
    private final Context mContext;
    private final int type;//0单选，1多选
    /**
     * The caller's list is kept by reference, so toggles write straight into the caller's beans;
     * null means zero groups.
     */
    private final List<SelectGroupBean> groupBeen;
    /**
     * Typed with SelectGroupAdapter's interface, so one listener implementation can serve both
     * adapters.
     */
    private SelectGroupAdapter.OnSelectListener onSelectListener;
    public SelectGroupAdapter1(Context context, int type, List<SelectGroupBean> groupBeen) {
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_config_select_layout1, null);
            holder = new SelectHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (SelectHolder) convertView.getTag();
        }
        final SelectBean selectBean = groupBeen.get(groupPos).getSelectBeen().get(chiledPos);
        // The state is restored from the bean on each bind, because recycled rows carry the
        // previous item's state.
        holder.select.setSelected(selectBean.isSelect);
        // Enabled state goes onto the row, the marker and the name together, so state-dependent
        // drawables or colours in the layout can show the disabled look on all three.
        holder.itemView.setEnabled(selectBean.isEnabled);
        holder.iv_select.setEnabled(selectBean.isEnabled);
        holder.name.setEnabled(selectBean.isEnabled);
        holder.name.setText(selectBean.name);
        // A disabled row still shows its selected state but cannot be toggled.
        if (selectBean.isEnabled){
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 0) {
                        if (onSelectListener!=null){
                            // The listener decides what selection means and gets only the child
                            // index within the group, not the group index.
                            onSelectListener.onSelect(groupBeen.get(groupPos).getSelectBeen().get(chiledPos), chiledPos);
                        }
                    } else {
                        // This toggles only this bean: for example a false flag becomes true and
                        // the view is marked selected at once, with no rebind.
                        selectBean.isSelect = !selectBean.isSelect;
                        v.setSelected(selectBean.isSelect);
                    }
                }
            });
        } else {
            // a recycled view must not keep the listener of a previous, enabled item
            holder.select.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null group or an empty option list counts as 0 children, so such a group expands to
        // nothing.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_wei_group_layout1, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (GroupHolder) convertView.getTag();
        }
        // The label is hidden but its text is still set below, so the arrow alone shows whether
        // the group is open.
        holder.openCloseTv.setVisibility(View.GONE);
        holder.group_iv.setVisibility(View.GONE);
        holder.selectGroupIv.setVisibility(View.GONE);
        holder.itemGroupName.setText(groupBeen.get(groupPosition).name);
        // b is the list's expanded flag and picks the up or down arrow.
        if(b){
            holder.openCloseTv.setText("收起");
            holder.arrorIv.setImageResource(R.drawable.arror_up);
        }else{
            holder.openCloseTv.setText("展开");
            holder.arrorIv.setImageResource(R.drawable.arror_down);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // With false, child clicks are not handled by the list itself, only by the select view's
        // listener.
        return false;
    }

    private class SelectHolder{
        private final View itemView;
        private final ViewGroup select;
        private final ImageView iv_select;
        private final TextView name;
        public SelectHolder(View convertView) {
            this.itemView = convertView;
            // The inflation uses a null parent, so full width and a 40dp height are applied here;
            // without this the row would lose the size its layout asks for.
            itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(mContext,40)));
            select = (ViewGroup) itemView.findViewById(R.id.select);
            iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private class GroupHolder{
        private View itemView;
        private final ImageView group_iv;
        private final ImageView arrorIv;
        private final TextView itemGroupName;
        private final TextView openCloseTv;
        private final ImageView selectGroupIv;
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
     * Click handlers read this field when clicked, so it can be registered or replaced after
     * binding.
     */
    public void setOnSelectListener(SelectGroupAdapter.OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(SelectBean selectBean, int position);
    }
}
