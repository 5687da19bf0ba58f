/*
 * Shows a full-size overlay inside a container supplied by the caller, with groups listed as
 * "添加至<name>" rows plus a separate no-group row, and forwards the chosen row to a listener.
 * showLayout stores the list and the listener; addLayout then either inflates and adds the overlay
 * or, if it is already in the container, only makes it visible again. A click that reaches the
 * overlay root removes it and drops the view, so the next show inflates a fresh one. hiddenLayout
 * only sets it GONE and leaves it attached.
 */
package com.garralin.cloudquery_leader.interestpoint.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.util.ViewUtil;
import app.recycler.CommonAdapter;

import java.util.List;

/**
 * 选择分组的 枚举列表
 */
public class ChoseGroupDialog {

    private Context mContext;
    private ViewGroup mUiContainer;

    private RecyclerView groupRecycler;
    private LinearLayout noGroupLayout;

    private ViewGroup choseGroupLayout;

    private CommonAdapter<InterestBean> commonAdapter;
    private OnItemClickLisenter  onItemClickLisenter;


    /**
     * Read only in initUI, so it reaches the adapter only when the overlay is built.
     */
    private List datas;



    public ChoseGroupDialog(Context mContext, ViewGroup mUiContainer) {
        this.mContext = mContext;
        this.mUiContainer = mUiContainer;
    }

    /**
     * 初始化view
     */
    private void initUI(){
        // Inflated with a null parent, so its match-parent size comes from the params applied in
        // addLayout.
        if (choseGroupLayout == null){
            choseGroupLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.chose_group_dialog_layout,null);
        }

         groupRecycler = choseGroupLayout.findViewById(R.id.group_recycler);
         noGroupLayout = choseGroupLayout.findViewById(R.id.no_group_layout);



        groupRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL,false));
        commonAdapter = new CommonAdapter<InterestBean>(mContext, InterestBean.class, R.layout.item_chose_group_dialog_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final InterestBean bean, final int i) {
                TextView name = (TextView) holder.getView(R.id.name);
                name.setText("添加至" + bean.getGroupName());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickLisenter != null){
                            onItemClickLisenter.onClick(bean,i);
                        }
                    }
                });
            }
        };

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


        // A click on the root removes the overlay completely rather than hiding it.
        choseGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroyLayout();
            }
        });
    }

    /**
     * 将页面view 添加到布局中
     */
    protected void addLayout() {
        // When the check reports that the view is not in the container, a null layout (first use,
        // or after destroyLayout) is built first. Example: show, tap the background (destroy),
        // then show again, and a new layout is inflated and added.
        if (!ViewUtil.checkViewAdded(mUiContainer, choseGroupLayout)) {

            if (null == choseGroupLayout) {
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(choseGroupLayout, params);
        } else {
            choseGroupLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 删除uiview
     */
    public void destroyLayout() {
        if (choseGroupLayout != null) {
            mUiContainer.removeView(choseGroupLayout);
            // Setting the field to null makes isVisible return false and makes the next addLayout
            // rebuild the view.
            choseGroupLayout = null;
        }
    }

    /**
     * 隐藏页面
     */
    public void hiddenLayout(){
        if (choseGroupLayout != null) {
            choseGroupLayout.setVisibility(View.GONE);
        }

    }

    public boolean isVisible(){
        return choseGroupLayout != null && choseGroupLayout.getVisibility() == View.VISIBLE;
    }


    //显示该布局
    public void showLayout(List  datas,OnItemClickLisenter onItemClickLisenter){
        this.datas = datas;
        this.onItemClickLisenter = onItemClickLisenter;
        addLayout();
    }

    public interface OnItemClickLisenter{
        void onNoGroupClick();
        void onClick(InterestBean bean,int position);
    }
}
