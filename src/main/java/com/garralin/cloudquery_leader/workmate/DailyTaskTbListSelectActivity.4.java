/*
 * Wires the click handling for a task list selection screen. The title and its arrow open a popup,
 * the right title text shares tasks, the back view closes the screen, and the search views show
 * the keyboard or run a name search. Three scope options edit the tag list held in mFilterBean and
 * then call initDatas, so that list is the state they share with the filter panel. The filter
 * button rebuilds the panel's marks from the same list before it shows only the dczf section.
 * initClick must run after the view fields are assigned, since every listener is set on them.
 */
package com.garralin.cloudquery_leader.workmate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.List;

public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private ImageView title_iv_arror;

    private TextView titleRightTv;

    private View view_sort_time;
    private View view_filter;
//    筛选项的控件根布局
    private FrameLayout filterFrame;
    private View view_dczf_all;
    private View view_dczf_xf;
    private View view_dczf_my;

    private View ly_filter_status;
    private View ly_filter_wjbs;
    private View ly_filter_rcxc;
    private View ly_filter_xmjg;
    private View ly_filter_xfjb;
    private View ly_filter_dczf;
    /**
     * Option views of each filter section. The filter button clears the selection in all five
     * lists but restores marks only in dczfFilterViews.
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();

    private View backView;
    private View searchView;
    private TextView tv_search;
    private GwEditText et_searchkey;
    private CommonAdapter commonAdapter;
    private ConfigTuBanSelectAdapter configTubanAdapter;
    /**
     * Decides which adapter sharing needs: a TaskBiz needs commonAdapter and a LownerConfigInfo
     * needs configTubanAdapter.
     */
    private BizRoot mBizRoot;
    /**
     * Holds the active filter tags as plain strings. The scope handlers create it when it is null,
     * and while it is null the filter button does nothing.
     */
    private FilterBean mFilterBean;

    /**
     * Only registers listeners and loads nothing; every handler reads the fields at click time, so
     * later changes to mBizRoot or the adapters are seen.
     */
    private void initClick() {
        // 标题
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the arrow up before showPopupWindow gets the root view, so the arrow shows
                // the open state while the popup is up.
                title_iv_arror.setImageResource(R.drawable.arror_up);
                showPopupWindow(tv_title.getRootView());
            }
        });

        // 标题右箭头
        title_iv_arror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the arrow tap through the title's listener, so both views share one
                // behavior.
                tv_title.callOnClick();
            }
        });

        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && binds tighter than ||, so this reads as (TaskBiz and commonAdapter) or
                // (LownerConfigInfo and configTubanAdapter); any other pairing shows the toast.
                if (mBizRoot instanceof TaskBiz && commonAdapter != null
                        || mBizRoot instanceof LownerConfigInfo && configTubanAdapter != null) {
                    shareTasks();
                } else {
                    Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
                }
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only brings up the keyboard for the search field; no search runs until tv_search
                // is tapped.
                showSoftInputFromWindow(et_searchkey);
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchByName();
            }
        });


        et_searchkey.setOnClearListener(new GwEditText.OnClearListener() {
            @Override
            public void OnClear() {
                // Clearing the field reruns the same name search, now with the emptied text.
                searchByName();
            }
        });

        view_sort_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTimeSortType();
            }
        });

        view_dczf_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option that is already selected does nothing, which avoids a
                // needless initDatas call.
                if(!view_dczf_all.isSelected()){
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                    // Choosing "all" drops the "我的" and "内业web端下发" tags before reloading.
                    if(mFilterBean!=null && mFilterBean.getFilters() !=null && mFilterBean.getFilters().contains("我的")){
                        mFilterBean.getFilters().remove("我的");
                    }
                    if(mFilterBean!=null && mFilterBean.getFilters() !=null && mFilterBean.getFilters().contains("内业web端下发")){
                        mFilterBean.getFilters().remove("内业web端下发");
                    }
                    initDatas();
                }
            }
        });

        view_dczf_xf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!view_dczf_xf.isSelected()){
                    view_dczf_xf.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_my.setSelected(false);
                    // With no bean yet, one is created whose only tag is "内业web端下发".
                    if(mFilterBean==null){
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("内业web端下发");
                        mFilterBean.setFilters(filters);
                    }else{
                        if(!CollectionUtil.isEmpty(mFilterBean.getFilters())){
                            // The list changes only when the tag is missing; then "我的" is swapped
                            // out. For example ["我的","X"] becomes ["X","内业web端下发"], while
                            // ["内业web端下发"] stays as it is.
                            if(!mFilterBean.getFilters().contains("内业web端下发")){
                                mFilterBean.getFilters().add("内业web端下发");
                                if(mFilterBean.getFilters().contains("我的")){
                                    mFilterBean.getFilters().remove("我的");
                                }
                            }

                        }else{
                            // An empty list is replaced by a fresh one-element list instead of
                            // being added to.
                            List<String> filters = new ArrayList<>();
                            filters.add("内业web端下发");
                            mFilterBean.setFilters(filters);
                        }
                    }
                    initDatas();
                }
            }
        });

        view_dczf_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the previous handler with the two tags swapped.
                if(!view_dczf_my.isSelected()){
                    view_dczf_my.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    if(mFilterBean==null){
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("我的");
                        mFilterBean.setFilters(filters);
                    }else{
                        if(!CollectionUtil.isEmpty(mFilterBean.getFilters())){
                            // For example ["内业web端下发","X"] becomes ["X","我的"]; a list that already
                            // holds "我的" is left untouched.
                            if(!mFilterBean.getFilters().contains("我的")){
                                mFilterBean.getFilters().add("我的");
                                if(mFilterBean.getFilters().contains("内业web端下发")){
                                    mFilterBean.getFilters().remove("内业web端下发");
                                }
                            }

                        }else{
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        }
                    }
                    initDatas();
                }
            }
        });
        /** 筛选 * */
        view_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the panel is hidden and a bean exists, so a second tap does not
                // reset marks the user has changed.
                if (filterFrame.getVisibility() == View.GONE && mFilterBean != null) {
                    for (View view : wjbsFilterViews) {
                        view.setSelected(false);
                    }
                    for (View view : rcxcFilterViews) {
                        view.setSelected(false);
                    }
                    for (View view : xmjgFilterViews) {
                        view.setSelected(false);
                    }
                    for (View view : xfjbFilterViews) {
                        view.setSelected(false);
                    }for (View view : dczfFilterViews) {
                        view.setSelected(false);
                    }
                    List<String> filters = mFilterBean.getFilters();
                    // Each dczf option view must be a TextView for this cast. Its trimmed text is
                    // compared with every tag, so a view reading " 我的 " is marked when the list
                    // holds "我的".
                    if(filters!=null && filters.size()>0){
                        for (String filtersItem : filters) {
                            for (View view : dczfFilterViews) {
                                String viewTv = ((TextView) view).getText().toString().trim();
                                if (filtersItem.equals(viewTv)) {
                                    view.setSelected(true);
                                    // Stops after the first view that matches the current tag; a
                                    // second view with the same text stays unmarked.
                                    break;
                                }
                            }
                        }
                    }

                    // Shows the panel with only the dczf section visible and the five other
                    // sections hidden.
                    filterFrame.setVisibility(View.VISIBLE);
                    ly_filter_status.setVisibility(View.GONE);
                    ly_filter_wjbs.setVisibility(View.GONE);
                    ly_filter_rcxc.setVisibility(View.GONE);
                    ly_filter_xmjg.setVisibility(View.GONE);
                    ly_filter_xfjb.setVisibility(View.GONE);
                    ly_filter_dczf.setVisibility(View.VISIBLE);

                }
            }
        });
    }

}
