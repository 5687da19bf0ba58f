/*
 * A centred, untitled Dialog version of the group picker that lists groups as "添加至<name>" rows and
 * reports the tapped group and its position to one listener. The RecyclerView and its adapter are
 * built in onCreate, so setDatas takes effect only once the dialog has been created, which
 * normally happens on show. Before that the adapter is null and the list passed in is dropped.
 */
package com.garralin.cloudquery_leader.interestpoint.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.util.DensityUtil;
import app.recycler.CommonAdapter;
import app.recycler.MultiTypeAdapter;

import java.util.List;

public class ChoseGroupInterestDialog extends Dialog {


    private RecyclerView groupRecycler;
    private LinearLayout noGroupLayout;

    private CommonAdapter<InterestBean> commonAdapter;
    private OnItemClickLisenter  onItemClickLisenter;



    public ChoseGroupInterestDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public ChoseGroupInterestDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }


    /**
     * Runs from the constructors, before any content is set; the width is fixed at 180 dp
     * converted to pixels, and the height wraps the content.
     */
    private void init(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setGravity(Gravity.CENTER);
        Window dialogWindow = getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = DensityUtil.dip2px(getContext(),180);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    private void initView(){
        groupRecycler = findViewById(R.id.group_recycler);
        noGroupLayout = findViewById(R.id.no_group_layout);

        groupRecycler.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,false));
        // A row tap only notifies the listener; nothing here closes the dialog, so closing is left
        // to the caller.
        commonAdapter = new CommonAdapter<InterestBean>(getContext(), InterestBean.class, R.layout.item_chose_group_dialog_layout) {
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

        groupRecycler.setAdapter(commonAdapter);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chose_group_dialog_layout);
        initView();
    }

    /**
     * The adapter is held through its MultiTypeAdapter type, which the assignment shows
     * CommonAdapter extends; notifyDataSetChanged then redraws every row.
     */
    public void setDatas(List list){
        MultiTypeAdapter commonAdapter = this.commonAdapter;
        // Null until onCreate has run, so a call made before the dialog is shown does nothing.
        if (commonAdapter != null){
            commonAdapter.setItems(list);
            this.commonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Read at click time, so a replacement takes effect on the next tap.
     */
    public void setOnItemClickLisenter(OnItemClickLisenter onItemClickLisenter) {
        this.onItemClickLisenter = onItemClickLisenter;
    }

    public interface OnItemClickLisenter{
        void onClick(InterestBean bean,int position);
    }
}
