/*
 * Feeds an ExpandableListView with groups of workmates, where each WorkGroup is a header row and
 * its personals are the child rows. A group header with no name becomes a zero-height view, so it
 * takes no space on screen. Child rows are either pinyin section titles or person rows showing an
 * avatar, a name and a role badge. The adapter keeps the caller's list by reference rather than a
 * copy, and every lookup indexes into it by position.
 */
package com.garralin.cloudquery_leader.workmate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.util.List;

/**
 * 通讯录
 * 分组列表界面适配器
 */
public class ContactsExpandAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * The list must not be null, because getGroupCount calls size on it directly.
     */
    private List<WorkGroup> workGroupList;

    public ContactsExpandAdapter(Context context, List<WorkGroup> workGroupList) {
        this.mContext = context;
        this.workGroupList = workGroupList;
    }

    @Override
    public int getGroupCount() {
        //一级条目的个数
        return workGroupList.size();
    }

    /**
     * A null personals list reports zero children, so the list view asks for no child rows in that
     * group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        //二级条目的个数
        if (workGroupList.get(groupPosition).getPersonals() != null){
            return workGroupList.get(groupPosition).getPersonals().size();
        }else {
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
     * Group and child ids are hashCode values; since hasStableIds returns false, the list view
     * does not rely on them staying the same after data changes.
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
        if(workGroupList.get(groupPosition).getName() == null || "".equals(workGroupList.get(groupPosition).getName())){
            View groupView = new View(mContext);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0);
            groupView.setLayoutParams(layoutParams);
            return groupView;
        }else{
            GroupHolder holder;
            //未命名分组返回的空View没有holder，不能复用
            if (convertView != null && convertView.getTag() instanceof GroupHolder) {
                holder = (GroupHolder) convertView.getTag();
            } else {
                convertView = View.inflate(parent.getContext(), R.layout.item_contacts_group, null);
                holder = new GroupHolder();
                holder.iv = convertView.findViewById(R.id.iv);
                holder.tvName = convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            }
            // Glide loads the arrow image on every bind, recycled or not, so the icon always
            // matches the current expanded state.
            if (isExpanded){
//              当一级条目展开的时候的展开图片
                Glide.with(mContext).load(R.drawable.v_arrow_down).into(holder.iv);
            }else{
//              当一级条目关闭的时候的展开图片
                Glide.with(mContext).load(R.mipmap.icon_open).into(holder.iv);
            }
            holder.tvName.setText(workGroupList.get(groupPosition).getName());
            return convertView;
        }


    }

    /**
     * Stores the header's arrow image and name text in the view's tag, so a recycled header skips
     * findViewById.
     */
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
            View childView = View.inflate(parent.getContext(), R.layout.item_contacts_child, null);
            ImageView ivHead = childView.findViewById(R.id.iv);
            // An accid that is empty or is the literal text "null" shows the not-enabled icon.
            // Otherwise the icon URL loads through GlideCircleTransform, with the enabled icon
            // used while loading and on error.
            if (TextUtils.isEmpty(workGroupList.get(groupPosition).getPersonals().get(childPosition).getAccid()) ||
                    "null".equals(workGroupList.get(groupPosition).getPersonals().get(childPosition).getAccid())){
                Glide.with(mContext)
                        .load(R.mipmap.icon_person_not_enabled)
                        .into(ivHead);
            }else{
                Glide.with(mContext)
                        .load(workGroupList.get(groupPosition).getPersonals().get(childPosition).getIconUrl())
                        .apply(new RequestOptions()
                                .transform(new GlideCircleTransform())
                                .placeholder(R.mipmap.icon_person_enabled)
                                .error(R.mipmap.icon_person_enabled))
                        .into(ivHead);
            }
            TextView tvName = childView.findViewById(R.id.tv_name);

            tvName.setText(workGroupList.get(groupPosition).getPersonals().get(childPosition).getName());
            TextView tvIsLiaison = childView.findViewById(R.id.tv_is_liaison);
            // The badge appears for a liaison or an admin. The admin check runs second, so a
            // person who is both ends up labeled 管理员.
            if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isLiaison() || workGroupList.get(groupPosition).getPersonals().get(childPosition).isAdmin()){
                tvIsLiaison.setVisibility(View.VISIBLE);
                if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isLiaison()){
                    //联络员
                    tvIsLiaison.setText("联络员");
                }
                if (workGroupList.get(groupPosition).getPersonals().get(childPosition).isAdmin()){
                    //管理员
                    tvIsLiaison.setText("管理员");
                }
            }else {
                tvIsLiaison.setVisibility(View.GONE);
            }

            return childView;
        }


    }

    static class ChildHolder {
        ImageView iv;
        TextView tvName;
    }

    /**
     * Returning true delivers clicks for every child, including pinyin divider rows, so a click
     * handler that treats children as people has to skip rows that have a pyTitle.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        //二级条目是否可以被选中
        return true;
    }
}
