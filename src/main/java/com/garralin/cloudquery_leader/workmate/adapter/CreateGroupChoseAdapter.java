/*
 * Feeds an ExpandableListView for picking people when creating a group: WorkGroup entries are
 * headers and their personals are child rows. Child rows are either pinyin section titles or
 * person rows with an avatar, a name and a check icon whose state follows each person's isChosen
 * flag. Nothing in this class changes that flag; the adapter only reflects it when rows are bound.
 * The multi-select flag decides whether the check icon is visible.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.util.List;

/**
 * 创建群时选择好友列表适配器
 */
public class CreateGroupChoseAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<WorkGroup> workGroupList;
    /**
     * Left false by the two-argument constructor, which hides the check icon on every person row.
     */
    private boolean isMultiSelect;

    public CreateGroupChoseAdapter(Context context, List<WorkGroup> workGroupList) {
        this.mContext = context;
        this.workGroupList = workGroupList;
    }

    public CreateGroupChoseAdapter(Context context, List<WorkGroup> workGroupList, boolean isMultiSelect) {
        this.mContext = context;
        this.workGroupList = workGroupList;
        this.isMultiSelect = isMultiSelect;
    }

    @Override
    public int getGroupCount() {
        //一级条目的个数
        return workGroupList.size();
    }

    /**
     * A null personals list counts as zero children for that group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        //二级条目的个数
        if (workGroupList.get(groupPosition).getPersonals() != null){
            return workGroupList.get(groupPosition).getPersonals().size();
        }else{
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        //获取一级条目的数据
        return workGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        //获取二级条目的数据
        return workGroupList.get(groupPosition).getPersonals().get(childPosition);
    }

    /**
     * Ids come from hashCode and are declared unstable by hasStableIds below.
     */
    @Override
    public long getGroupId(int groupPosition) {
        //获取一级条目的id
        return workGroupList.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        //获取二级条目的id 要求id唯一
        return workGroupList.get(groupPosition).getPersonals().get(childPosition).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        //如果底层实现的逻辑改变了每一个对象的id就返回true
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //具体的渲染一级条目的方法
        GroupHolder holder;
        // A non-null convertView is taken to carry a GroupHolder in its tag; this adapter's
        // getGroupView only returns inflated header views that have one set.
        if (convertView != null) {
            holder = (GroupHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_contacts_group, null);
            holder = new GroupHolder();
            holder.iv = convertView.findViewById(R.id.iv);
            holder.tvName = convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        }
        //当一级条目展开的时候的展开图片
        if (isExpanded){
            Glide.with(mContext).load(R.drawable.v_arrow_down).into(holder.iv);
        }else{//当一级条目关闭的时候的展开图片
            Glide.with(mContext).load(R.mipmap.icon_open).into(holder.iv);
        }
        holder.tvName.setText(StringUtil.getString(workGroupList.get(groupPosition).getName(),"null","未命名分组"));
        return convertView;
    }

    static class GroupHolder {
        ImageView iv;
        TextView tvName;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //具体的渲染二级条目的方法
        if(workGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle() != null){
            View childTitleView = View.inflate(parent.getContext(), R.layout.layout_contact_item_gap, null);
            TextView title = childTitleView.findViewById(R.id.tv_py_title);
            title.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getPyTitle());
            return childTitleView;
        }else {
            View childView = View.inflate(parent.getContext(), R.layout.item_create_group_chose_child, null);
            View layoutParent = childView.findViewById(R.id.ly_parent);
            ImageView ivHead = childView.findViewById(R.id.iv);
            TextView tvName = childView.findViewById(R.id.tv_name);
            ImageView tvChosen = childView.findViewById(R.id.iv_chose);
                // The avatar loads from the icon URL through GlideCircleTransform, showing the
                // enabled-person icon while loading and when loading fails.
                Glide.with(mContext)
                        .load(workGroupList.get(groupPosition).getPersonals().get(childPosition).getIconUrl())
                        .apply(new RequestOptions()
                                .transform(new GlideCircleTransform())
                                .placeholder(R.mipmap.icon_person_enabled)
                                .error(R.mipmap.icon_person_enabled))
                        .into(ivHead);

            tvName.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getName());
            tvName.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getName());
            // isChosen drives three things together: the row container's selected state, the check
            // icon's selected state, and whether the blue or the gray tick drawable is loaded into
            // the icon.
            if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isChosen()){
                layoutParent.setSelected(true);
                tvChosen.setSelected(true);
                Glide.with(mContext).load(R.drawable.icon_check_round_tick_blue).into(tvChosen);
            }else{
                layoutParent.setSelected(false);
                tvChosen.setSelected(false);
                Glide.with(mContext).load(R.drawable.icon_check_round_tick_gray).into(tvChosen);
            }

            // In single-select mode the icon is only hidden; its selected state and drawable are
            // still set above, and the row container still reflects isChosen.
            if (!isMultiSelect){
                tvChosen.setVisibility(View.GONE);
            }


            return childView;
        }


    }

    static class ChildHolder {
        ImageView iv;
        TextView tvName;
        ImageView tvChosen;
    }

    /**
     * Clicks are delivered for every child, divider rows included, so a handler that treats
     * children as people must skip rows that have a pyTitle.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        //二级条目是否可以被选中
        return true;
    }
}
