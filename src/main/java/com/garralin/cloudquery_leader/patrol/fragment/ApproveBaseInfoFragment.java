/*
 * Shows a read-only list of name/value pairs in a vertical RecyclerView, one row per
 * ApproveBaseFieldBean. The fragment keeps its own fieldList, filled from the constructor or from
 * setData, and hands that list to the adapter. onCreateView inflates the layout, initView prepares
 * the list view, and initData builds or refreshes the adapter. setData clears and refills the same
 * list, then reruns initData so the rows follow the new data. checkChange always reports no
 * change.
 */
package com.garralin.cloudquery_leader.patrol.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.patrol.bean.ApproveBaseFieldBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 审核 - 基本信息
 */
public class ApproveBaseInfoFragment extends BaseFragment {

    /**
     * Root of the inflated layout, set in onCreateView; initView looks up child views from it, so
     * it must be assigned first.
     */
    private View rootView;

    private BaseFragment.OnKeyBoardLister onKeyBoardLister;

    private RecyclerView recyclerView;
    private CommonAdapter<ApproveBaseFieldBean> commonAdapter;
    /**
     * The class only ever clears and refills this instance and never replaces it, and it copies
     * callers' elements in rather than keeping their list.
     */
    private List<ApproveBaseFieldBean> fieldList = new ArrayList<>();

    public ApproveBaseInfoFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ApproveBaseInfoFragment(List<ApproveBaseFieldBean> fieldList) {
        // Only a list that CollectionUtil.isNotEmpty accepts is copied; otherwise the fragment
        // starts with no rows.
        if(CollectionUtil.isNotEmpty(fieldList)){
            this.fieldList.addAll(fieldList);
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public boolean checkChange() {
        // Always false; this page has no inputs whose change it tracks.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_approve_base_info, container, false);
        // initView must come first, because the first initData call sets the adapter on
        // recyclerView.
        initView();
        initData();
        return rootView;
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * The first call builds the adapter and needs recyclerView from initView. Later calls attach
     * the existing adapter to a recreated recyclerView, or refresh it.
     */
    private void initData() {
        if(commonAdapter == null){
            commonAdapter = new CommonAdapter<ApproveBaseFieldBean>(getActivity(), ApproveBaseFieldBean.class, R.layout.item_config_tab_ui_recycler) {
                @Override
                protected void convert(CommonViewHolder holder, ApproveBaseFieldBean item, int position) {
                    // The bean's name goes into field_aliname and its value into field_name.
                    TextView fieldAliname = (TextView) holder.getView(R.id.field_aliname);
                    TextView fieldName = (TextView) holder.getView(R.id.field_name);
                    fieldAliname.setText(item.getName());
                    fieldName.setText(item.getValue());
                }
            };
            commonAdapter.setItems(fieldList);
            recyclerView.setAdapter(commonAdapter);
        }else if(recyclerView.getAdapter() != commonAdapter){
            recyclerView.setAdapter(commonAdapter);
        }else{
            commonAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新数据
     * @param fieldList
     */
    public void setData(List<ApproveBaseFieldBean> fieldList) {
        // Clearing first means a null or empty argument empties the list; e.g. three rows followed
        // by setData(null) leaves zero rows.
        this.fieldList.clear();
        if(CollectionUtil.isNotEmpty(fieldList)){
            this.fieldList.addAll(fieldList);
        }
        // Needs onCreateView to have run, since the first branch of initData uses recyclerView.
        initData();
    }
}
