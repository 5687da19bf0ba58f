/*
 * Shows a full-screen picker listing interest groups from a caller-supplied list, each row
 * labelled with a fixed prefix followed by the group name. Callers pass the list and a listener to
 * showLayout(List, listener), which stores both and then attaches or re-shows the layout through
 * addLayout. A row tap reports that row's bean and position, a tap on the no-group area reports
 * onNoGroupClick, and a tap on the root layout closes the picker through backBtnClick. The layout
 * is inflated only when its field is null and is discarded on close.
 */
package com.garralin.cloudquery_leader.interestpoint.mgr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.util.ViewUtil;
import app.recycler.CommonAdapter;

import java.util.List;

public class ChoseGroupMgr extends BaseUIMgr {

    /**
     * Root of the inflated picker; null means it is not built or has been destroyed, and addLayout
     * and isVisible use that as their state flag.
     */
    private ViewGroup choseGroupLayout;
    private RecyclerView groupRecycler;
    /**
     * Raw list from the last showLayout(List, ...) call; the adapter is typed to InterestBean, so
     * its items are expected to be InterestBean.
     */
    private List datas;
    private CommonAdapter<InterestBean> commonAdapter;
    /**
     * The click handlers read this field at tap time instead of capturing it, so a later
     * showLayout call that swaps the listener affects rows already bound.
     */
    private OnItemClickLisenter onItemClickLisenter;

    private LinearLayout noGroupLayout;


    public ChoseGroupMgr(Context c, ViewGroup useableArea,
                          UIManager uiMgr) {
        super(c, useableArea, uiMgr);
    }

    /**
     * Runs only from addLayout while the root is null; builds a vertical list, a new adapter and
     * the three click targets on the fresh views.
     */
    private void initUI(){
        if (choseGroupLayout == null) {
            choseGroupLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.chose_group_dialog_layout, null);
        }
        groupRecycler = choseGroupLayout.findViewById(R.id.group_recycler);
        noGroupLayout = choseGroupLayout.findViewById(R.id.no_group_layout);

        groupRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL,false));

        commonAdapter =new CommonAdapter<InterestBean>(mContext,InterestBean.class,R.layout.item_chose_group_dialog_layout) {
            @Override
            protected void convert(CommonViewHolder holder, InterestBean bean, int i) {
               TextView nameTv = (TextView) holder.getView(R.id.name);
               nameTv.setText("添加至" + bean.getGroupName());
                // The handler is set on every bind, so a recycled row replaces the handler from
                // the item it showed before and reports the bean and position now bound to it.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickLisenter != null){
                            onItemClickLisenter.onClick(bean, i);
                        }
                    }
                });
            }
        };
        // The list is bound when the layout is built, and rebound when an attached layout is shown
        // again. destroyLayout nulls the layout, so the next showLayout re-inflates it and picks up
        // the current datas.
        commonAdapter.setItems(datas);
        groupRecycler.setAdapter(commonAdapter);
        noGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickLisenter != null){
                    onItemClickLisenter.onNoGroupClick();
                }
            }
        });
        // Taps on the root layout itself close the picker the same way the back key does.
        choseGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });

    }

    @Override
    protected void addLayout() {
        // If the layout is already attached, the current datas are rebound and it is made visible
        // again. Otherwise it is inflated when null and attached at full size.
        if (!ViewUtil.checkViewAdded(mUiContainer, choseGroupLayout)) {
            if (choseGroupLayout == null) {
                initUI();
            }
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(choseGroupLayout, param);
        } else {
            // Rebinding here picks up a list that showLayout(List, ...) swapped in while the
            // layout stayed attached, and notifyDataSetChanged redraws the rows.
            commonAdapter.setItems(datas);
            commonAdapter.notifyDataSetChanged();
            choseGroupLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // The layout is removed and nulled first, then the base class's back handling runs.
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {


        // Does nothing if the picker is already destroyed.
        if (choseGroupLayout != null) {
            mUiContainer.removeView(choseGroupLayout);
            choseGroupLayout = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Hiding keeps the view attached and built, so the next addLayout takes its
        // rebind-and-show branch instead of inflating.
        if (choseGroupLayout != null)
            choseGroupLayout.setVisibility(View.GONE);
    }

    @Override
    protected boolean isVisible() {
        return choseGroupLayout != null && choseGroupLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    /**
     * Both fields are set before showLayout so that either a fresh inflation or the rebind branch
     * uses the new list.
     */
    public void showLayout(List datas, OnItemClickLisenter onItemClickLisenter) {
        this.datas = datas;
        this.onItemClickLisenter = onItemClickLisenter;
        showLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, the base class's showLayout is not called here; the picker is only
        // re-attached or made visible again.
        addLayout();
    }

    public interface OnItemClickLisenter{
        void onClick(InterestBean bean, int position);
        void onNoGroupClick();
    }


}
