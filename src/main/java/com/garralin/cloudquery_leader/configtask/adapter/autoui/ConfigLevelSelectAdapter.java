/*
 * Binds a tree of SelectBean items, where each open item hosts a nested ConfigLevelSelectAdapter
 * for its sonSelectBeans with the same type, level and isSupport. An item is selectable only when
 * its selection icon is visible: when isSupport is true, or when the item's level equals the
 * configured level. With type 0, a tap selects one item among its siblings and reports it; child
 * adapters forward their reports upward, so the top listener hears taps from any depth.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.CollectionUtil;

public class ConfigLevelSelectAdapter extends CommomAdapter<SelectBean> {

    private int type;
    private int level;
    private boolean isSupport;

    public ConfigLevelSelectAdapter(int type,int level,boolean isSupport){
        this.type=type;
        this.level = level;
        this.isSupport = isSupport;
    }



    @Override
    public void bindData(final SelectBean data, SimpleHolder holder, final int position) {
        final LinearLayout select=(LinearLayout) holder.getView(R.id.select);
        final ImageView ivSelect = (ImageView) holder.getView(R.id.iv_select);
        TextView name=(TextView)holder.getView(R.id.tv_name);

        select.setSelected(data.isSelect);
        name.setText(data.name);
        // This icon's visibility is the selectability flag that the click handler reads; the level
        // check below can turn it on even when isSupport is false.
        ivSelect.setVisibility(isSupport?View.VISIBLE:View.GONE);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ivSelect.getVisibility()!=View.VISIBLE)
                    return;
                // type 0: single selection
                if(type==0){
                    // Clears and sets isSelect only in this adapter's own list, so a selection in
                    // one branch does not unselect items in other branches or levels.
                    for(SelectBean bean:datas){
                        select.setSelected(bean==data);
                        bean.isSelect=(bean==data);
                    }
                    notifyDataSetChanged();
                    if(selectListener!=null){
                        selectListener.onSelect(data,position);
                    }
                }else{
                    // Any type other than 0 toggles the item on its own and does not notify the
                    // listener.
                    data.isSelect=!data.isSelect;
                    notifyDataSetChanged();
                }


            }
        });
        if (level == data.level) ivSelect.setVisibility(View.VISIBLE);
        RecyclerView sonRecyclerView=(RecyclerView) holder.getView(R.id.sonRecyler);
        sonRecyclerView.setVisibility(data.isOpen?View.VISIBLE:View.GONE);
        // The child adapter is created only for open items, so nesting grows only as far as the
        // user expands.
        if(data.isOpen){
            sonRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(),RecyclerView.VERTICAL,false));
            ConfigLevelSelectAdapter adapter=new ConfigLevelSelectAdapter(this.type,this.level, this.isSupport);
            sonRecyclerView.setAdapter(adapter);
            adapter.setDatas(data.sonSelectBeans);
            adapter.setSelectListener(new OnSelectListener() {
                @Override
                public void onSelect(SelectBean data, int position) {
                    if(selectListener!=null){
                        selectListener.onSelect(data,position);
                    }
                }
            });
        }

        TextView open=(TextView)holder.getView(R.id.open);
        // The expand toggle is hidden for items without children.
        open.setVisibility(CollectionUtil.isEmpty(data.sonSelectBeans) ? View.GONE : View.VISIBLE);
        open.setText(data.isOpen?"收起":"展开");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping isOpen and rebinding this row builds or hides the child list and
                // switches the label.
                data.isOpen=!data.isOpen;
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_config_level_select_layout;
    }

    private OnSelectListener selectListener;

    public void setSelectListener(OnSelectListener listener){
        this.selectListener=listener;
    }

    public interface OnSelectListener{
        void onSelect(SelectBean data, int position);
    }
}
