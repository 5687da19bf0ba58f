/*
 * Shows a full-screen panel that lists interest points by group, read from the interest database.
 * Points with no group are put first, as a made-up group of their own. showLayout registers a
 * receiver for "com.interest.data_change", attaches the layout (inflating it on first use), then
 * loads the data and sets the click listeners. When that broadcast arrives, the receiver refills
 * the list the adapter shares. hiddenLayout only hides the panel, while destroyLayout detaches it
 * and unregisters the receiver. Tapping a point hands it to the show-map manager and hides this
 * panel, and tapping the panel background acts as back.
 */
package com.garralin.cloudquery_leader.interestpoint;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.interestpoint.adapter.InterestPointExAdapter;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.interestpoint.dialog.AddNewGroupDialog;
import com.garralin.cloudquery_leader.interestpoint.mgr.AddNewGroupMgr;
import com.garralin.cloudquery_leader.util.ViewUtil;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class MapInterestPointMgr extends BaseUIMgr {
    private AddNewGroupDialog addNewGroupDialog;
    /**
     * Each database query writes into this buffer, and its text is shown in a toast whenever a
     * query returns null.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * This same list object is handed to the expandable adapter, so clearing and refilling it
     * changes what the adapter shows.
     */
    private List<InterestBean> interestBeanList = new ArrayList<>();

    private ExpandableListView expandList;
    private LinearLayout addNewInterestPoint;
    private LinearLayout addNewInterestPointGroup;
    private RecyclerView interestPointNoGroupRecycler;
    private LinearLayout mainDetail;

    private InterestPointExAdapter exadapter;
    private CommonAdapter<InterestBean.InterestPointBean> noGroupAdapter;

    private ViewGroup mapIntPointLayout;

    private InterestReceiver interestReceiver;

    public MapInterestPointMgr(Context context, ViewGroup uigroup, UIManager uiMgr) {
        super(context, uigroup, uiMgr);
    }

    /**
     * Nulling the layout makes the next addLayout inflate it again. Unregistering and nulling the
     * receiver lets a later showLayout register a fresh one.
     */
    @Override
    public void destroyLayout() {
        if(this.mapIntPointLayout != null){
            this.mUiContainer.removeView(this.mapIntPointLayout);
            this.mapIntPointLayout = null;
        }
        if (this.interestReceiver != null) {
            mContext.unregisterReceiver(interestReceiver);
            interestReceiver = null;
        }
    }

    /**
     * Only hides the panel. The view stays in the container, so addLayout's else branch can show
     * it again without inflating.
     */
    @Override
    public void hiddenLayout() {
        if(this.mapIntPointLayout != null){
            this.mapIntPointLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    /**
     * Has three cases: the view is not attached and is null, so it is inflated and then added; it
     * is not attached but kept, so the existing view is added; or it is attached, so it is only
     * made visible.
     */
    @Override
    protected void addLayout() {
        if(!ViewUtil.checkViewAdded(this.mUiContainer,this.mapIntPointLayout)){
            if(this.mapIntPointLayout == null){
                initView();
            }
            ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            this.mUiContainer.addView(this.mapIntPointLayout,layoutparams);
        } else {
            this.mapIntPointLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        return mapIntPointLayout != null && mapIntPointLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Destroys first, so the receiver is unregistered and the view removed before the base class
     * handles back.
     */
    @Override
    public void backBtnClick() {
        destroyLayout();
        super.backBtnClick();
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // This guard keeps repeated showLayout calls from registering a second receiver.
        if (interestReceiver == null) {
            interestReceiver = new InterestReceiver();
            mContext.registerReceiver(interestReceiver, new IntentFilter("com.interest.data_change"));
        }
        addLayout();
        // Must come after addLayout, because initData uses the views that initView finds.
        initData();
    }

    /**
     * Rebuilds the group list, makes a new adapter on every call, and wires the click listeners.
     */
    private void initData() {
        mainDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, InterestMainActivity.class);
                mContext.startActivity(intent);
            }
        });

        // Clearing first stops repeated showLayout calls from adding the same groups again.
        interestBeanList.clear();
        List<InterestBean> gInterests = InterestDbManager.getInstance(mContext).getAllInterest(error);
        // A null result means the grouped query failed. Code goes on, and the ungrouped points can
        // still show on their own.
        if (gInterests == null)
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();

        // 查询默认组
        List<InterestBean.InterestPointBean> interests = InterestDbManager.getInstance(mContext).getNoGroupInterestPoints(error);
        if (interests != null) {
            if (gInterests == null) {
                gInterests = new ArrayList<>();
            }
            InterestBean interestBean = new InterestBean();
            interestBean.setGroupName("默认组");
            interestBean.setIntPoints(interests);
            // Index 0 puts the ungrouped points first. For example, database groups [A, B] plus 3
            // ungrouped points become [default(3), A, B]. If the grouped query failed, a new list
            // holds only the default group.
            gInterests.add(0, interestBean);
        }
        else {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }

        // If both queries fail, the list stays empty and the adapter shows zero groups.
        if (gInterests != null)
            interestBeanList.addAll(gInterests);
        exadapter = new InterestPointExAdapter(mContext, interestBeanList);
        expandList.setAdapter(exadapter);
        expandList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // groupPosition indexes interestBeanList directly, made-up group included, so
                // position 0 always means the ungrouped points.
                InterestBean.InterestPointBean interestPointBean = interestBeanList.get(groupPosition).getIntPoints().get(childPosition);
                mUiMgr.getInterestPointShowMap().showLayout(interestPointBean);
                // The panel is only hidden here, so the receiver stays registered and the list can
                // still be refreshed.
                hiddenLayout();
                return false;
            }
        });
        addNewInterestPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This panel is hidden before the new-point screen is shown over the same
                // container.
                hiddenLayout();
                ((MainActivity)mContext).uiMgr.getNewInterestPointMgr().showLayout();
            }
        });

        // Opens the add-group screen in its FROM_GROUP_NAME mode, with no extra argument.
        addNewInterestPointGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)mContext).uiMgr.getAddNewGroupMgr().showLayout(AddNewGroupMgr.FROM_GROUP_NAME,null);
            }
        });
    }

    private void initRecycler() {
        interestPointNoGroupRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        if (null == noGroupAdapter) {
            noGroupAdapter = new CommonAdapter<InterestBean.InterestPointBean>(mContext, InterestBean.InterestPointBean.class, R.layout.item_interest_point_map_child_layout) {
                @Override
                protected void convert(CommonViewHolder holder, InterestBean.InterestPointBean item, int position) {
                    TextView childNameTv = (TextView) holder.getView(R.id.child_name_tv);
                    childNameTv.setText(item.getName());
                }
            };
        }

        List<InterestBean.InterestPointBean> interests = InterestDbManager.getInstance(mContext).getNoGroupInterestPoints(error);
        if (interests == null) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }

        noGroupAdapter.setItems(interests);
        interestPointNoGroupRecycler.setAdapter(noGroupAdapter);
    }

    /**
     * Inflates only when no layout is kept. It then looks up the child views again, because
     * initData and the listeners depend on them.
     */
    private void initView() {
        if(this.mapIntPointLayout == null){
            this.mapIntPointLayout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.map_interset_point_layout, null);
        }
        mainDetail = (LinearLayout) this.mapIntPointLayout.findViewById(R.id.main_detail);
        expandList = (ExpandableListView) this.mapIntPointLayout.findViewById(R.id.expand_list);
        interestPointNoGroupRecycler = (RecyclerView) this.mapIntPointLayout.findViewById(R.id.interest_point_no_group_recycler);
        addNewInterestPoint = (LinearLayout)this.mapIntPointLayout.findViewById(R.id.add_new_interest_point);
        addNewInterestPointGroup = (LinearLayout)this.mapIntPointLayout.findViewById(R.id.add_new_interest_point_group);
        // A tap on the panel background goes through backBtnClick, which destroys the layout and
        // unregisters the receiver.
        this.mapIntPointLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    /**
     * Registered only while the panel is shown. Each broadcast it receives reloads the groups from
     * the database.
     */
    class InterestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDatas();
        }
    }

    /**
     * Builds the list the same way initData does, but keeps the existing adapter. If initData has
     * not yet run, exadapter is null, so the list is refilled but no view is told to redraw.
     */
    public void refreshDatas() {
        interestBeanList.clear();
        List<InterestBean> gInterests = InterestDbManager.getInstance(mContext).getAllInterest(error);
        if (gInterests == null)
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();

        // 查询默认组
        List<InterestBean.InterestPointBean> interests = InterestDbManager.getInstance(mContext).getNoGroupInterestPoints(error);
        if (interests != null) {
            if (gInterests == null) {
                gInterests = new ArrayList<>();
            }
            InterestBean interestBean = new InterestBean();
            interestBean.setGroupName("默认组");
            interestBean.setIntPoints(interests);
            gInterests.add(0, interestBean);
        }
        else {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }

        if (gInterests != null)
            interestBeanList.addAll(gInterests);
        if (exadapter != null) {
            // The same list object is passed back, and the adapter's notifyDataSetChanged makes
            // the expandable list draw the refilled groups.
            exadapter.setInterestBeen(interestBeanList);
        }
    }
}
