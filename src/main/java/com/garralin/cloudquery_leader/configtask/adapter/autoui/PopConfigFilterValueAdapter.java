/*
 * Renders a tree of SelectEnumDomain values as nested lists: a row that has children and sits
 * above fieldDicLevel hosts a fresh PopConfigFilterValueAdapter for those children inside its own
 * RecyclerView. fieldDicLevel 0 lets every level be selected; any other value allows selection
 * only at that level and stops expansion there. When a child row's selection changes, the nested
 * adapter's listener checks whether every sibling is selected, updates the parent's flag when it
 * differs, and passes the change on to the next level up.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

public class PopConfigFilterValueAdapter extends CommomAdapter<SelectEnumDomain> {

    /**
     * Target dictionary level; 0 means no level limit.
     */
    private int fieldDicLevel;

    public PopConfigFilterValueAdapter(int fieldDicLevel) {
        this.fieldDicLevel = fieldDicLevel;
    }

    private OnItemClickListener onItemClickListener;
    @Override
    public void bindData(final SelectEnumDomain data, SimpleHolder holder, int position) {
        Context context = holder.itemView.getContext();
        View select = holder.getView(R.id.select);
        ImageView ivSelect = (ImageView)holder.getView(R.id.iv_select);
        TextView tvName = (TextView)holder.getView(R.id.tv_name);
        TextView open_close_tv = (TextView)holder.getView(R.id.open_close_tv);
        View item_pop_filter_child = holder.getView(R.id.item_pop_filter_child);
        RecyclerView itemPopFilterRv = (RecyclerView)holder.getView(R.id.item_pop_filter_rv);
        itemPopFilterRv.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));


        tvName.setText(data.getEnumDomain().f_name);
        // The checkbox shows only at the selectable level, e.g. with fieldDicLevel 2 a level-1 row
        // has none and a level-2 row has one.
        if (fieldDicLevel==0||fieldDicLevel == data.getEnumDomain().f_level) {
            ivSelect.setVisibility(View.VISIBLE);
            ivSelect.setSelected(data.isSel());
        }else {
            ivSelect.setVisibility(View.GONE);
        }
        // A row is treated as a leaf when it has reached fieldDicLevel or has no children, e.g.
        // with fieldDicLevel 2 a level-2 row with children still gets no expander.
        if ((fieldDicLevel != 0 && data.getEnumDomain().f_level >= fieldDicLevel) || data.getChildEnumDomains() == null || data.getChildEnumDomains().size() <= 0){
            open_close_tv.setVisibility(View.GONE);
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.setTreeSel(!data.isSel());
                    notifyItemChanged(position);
                    // Level-1 rows do not report upward; deeper rows tell the enclosing adapter so
                    // it can update their parent.
                    if (data.getEnumDomain().f_level > 1 && onItemClickListener != null){
                        onItemClickListener.onItemSel(position);
                    }
                }
            });
        }else{
            open_close_tv.setVisibility(View.VISIBLE);
            // A new child adapter is built on every bind, which carries the current fieldDicLevel
            // and this row's parent-update listener.
            PopConfigFilterValueAdapter adapter = new PopConfigFilterValueAdapter(fieldDicLevel);
            adapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onMoreClicked() {

                }
                @Override
                public void onItemSel(int cp) {
                    // Becomes true only if every child is selected; a single unselected child
                    // makes it false.
                    boolean isSelect = true;
                    for (SelectEnumDomain sd : data.getChildEnumDomains()){
                        if (!sd.isSel()){
                            isSelect = false;
                            break;
                        }
                    }
                    // Acts only when the parent's flag disagrees with its children, and uses
                    // setSel rather than setTreeSel so the children are not changed again.
                    if ((isSelect && !data.isSel()) || (!isSelect && data.isSel())){
                        data.setSel(isSelect);
                        notifyItemChanged(position);
                        if (data.getEnumDomain().f_level > 1 && PopConfigFilterValueAdapter.this.onItemClickListener != null){
                            PopConfigFilterValueAdapter.this.onItemClickListener.onItemSel(position);
                        }
                    }
                }
            });
            adapter.setDatas(data.getChildEnumDomains());
            itemPopFilterRv.setAdapter(adapter);
            if (data.isExpand()){
                open_close_tv.setText("收起");
                item_pop_filter_child.setVisibility(View.VISIBLE);
            }else {
                open_close_tv.setText("展开");
                item_pop_filter_child.setVisibility(View.GONE);
            }
            // For a non-leaf row, tapping the row toggles expansion, while selection moves to the
            // checkbox listener below.
            select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.setExpand(!data.isExpand());
                    notifyItemChanged(position);
                }
            });
            ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.setTreeSel(!data.isSel());
                    notifyItemChanged(position);
                    if (data.getEnumDomain().f_level > 1 && onItemClickListener != null){
                        onItemClickListener.onItemSel(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero rows.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public int getLayout(int type) {
        return R.layout.item_pop_config_filter_layout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Package-private, so only adapters in this package can receive it; the nested listener leaves
     * onMoreClicked empty.
     */
    interface OnItemClickListener{
        void onMoreClicked();

        void onItemSel(int curSelP);
    }
}
