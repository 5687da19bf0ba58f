/*
 * Manages a screen that lists grid inspection records for the signed-in account's region.
 * showLayout adds the view (inflating it on first use), hides the map, builds a CommonAdapter over
 * mGridInspectionBeanList, and then starts getData. getData queries the survey logic on a worker
 * thread, returns to the UI thread, and there refills the list in place and notifies the adapter.
 * The back button tears down the view, adapter and data before showing the map again.
 * showLayoutFromStack only re-adds the view, without rebuilding or reloading.
 */
package com.garralin.cloudquery_leader.mgr;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.entity.GridInspectionBean;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class GridInspectionListMgr extends BaseUIMgr {

    private ViewGroup view;
    private View title_back;
    private RecyclerView recycler;//recyclerView
    private app.recycler.CommonAdapter<GridInspectionBean> commonAdapter;

    /**
     * Passed to the lookup to collect an error text, which is read only when the lookup returns
     * null.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * The same instance is handed to the adapter. getData and destroyLayout change its contents
     * rather than reassigning it.
     */
    private List<GridInspectionBean> mGridInspectionBeanList = new ArrayList<>();


    public GridInspectionListMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    //后台请求数据
    private void getData() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // This call runs off the UI thread. The results and any error are applied on the
                // UI thread, because the list and adapter are touched there.
                final List<GridInspectionBean> gridInspectionBeans = mApp.getSurveyLogic().findGridInspectionByCode(mApp.getMyAccount().regionCode, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (gridInspectionBeans == null) {
                            // A null result with an empty error buffer fails without showing any
                            // message.
                            if (strErr.length() > 0) {
                                ToastUtil.showMsgInCenterLong(mContext, "获取数据失败：" + strErr.toString());
                            }
                        } else {
                            mGridInspectionBeanList.clear();
                            mGridInspectionBeanList.addAll(gridInspectionBeans);
                            // The adapter is null if destroyLayout ran before the result arrived.
                            // In that case only the list is refilled.
                            if (commonAdapter != null) {
                                commonAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
    }

    private void initRecycler() {
        commonAdapter = new CommonAdapter<GridInspectionBean>(mContext, GridInspectionBean.class, R.layout.item_grid_inspection_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final GridInspectionBean item, final int position) {
                TextView tv_name = (TextView) holder.getView(R.id.tv_rname);
                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                TextView tv_role = (TextView) holder.getView(R.id.tv_role);
                TextView tv_zone = (TextView) holder.getView(R.id.tv_zone);
                tv_name.setText(item.getRname());
                tv_time.setText(TimeUtil.stampToDate(item.getCreatetime()));
                tv_role.setText(item.getRolename());
                tv_zone.setText(item.getRegionName());
            }
        };
        commonAdapter.setItems(mGridInspectionBeanList);
        // recycler exists only after addLayout has run initUI, so this method must be called after
        // addLayout.
        recycler.setAdapter(commonAdapter);
    }

    private void initUI() {
        // Inflated without a parent, so addLayout supplies the match-parent layout params when
        // adding it.
        view = (ViewGroup) mInflater.inflate(R.layout.layout_grid_inspection_list, null);
        title_back = view.findViewById(R.id.title_back);
        //recyclerView
        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        //设置布局管理器
        recycler.setLayoutManager(new LinearLayoutManager(mContext));

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    @Override
    protected void addLayout() {
        // If the view is not in the container, it is inflated when missing and added to fill the
        // container. Otherwise a view hidden by hiddenLayout is made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, view)) {
            if (null == view)
                initUI();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(view, params);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Teardown runs before the map is shown with state 6 and before the base back handling.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (null != view) {
            mUiContainer.removeView(view);
            // Nulling the view makes the next addLayout inflate a fresh layout.
            view = null;
        }
        // The adapter is dropped and the records are emptied, so the next showLayout rebuilds both
        // and fetches again.
        commonAdapter = null;
        mGridInspectionBeanList.clear();
    }

    @Override
    public void hiddenLayout() {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    @Override
    protected boolean isVisible() {
        // A view that was never added or was destroyed counts as not visible.
        return (view != null) && (view.getVisibility() == View.VISIBLE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // The order matters: addLayout creates recycler, initRecycler attaches the new adapter to
        // it, and getData runs last so its notify reaches that adapter.
        addLayout();
        ((MainActivity) mContext).hideMap();
        initRecycler();
        getData();
    }

    @Override
    public void showLayoutFromStack() {
        // Restores only the view. The adapter and records stay as they were, and nothing is
        // fetched.
        addLayout();
    }

}
