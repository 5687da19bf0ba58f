/*
 * Drives the interest-point panel inside a ViewGroup that the caller supplies. The constructor
 * first finds the child views in that group and then wires them up. Wiring means loading every
 * interest from InterestDbManager into an InterestPointExAdapter for the expandable list and
 * setting three click handlers. One handler opens InterestMainActivity. The other two reach
 * MainActivity's uiMgr to show the add-point layout or the add-group layout. refreshDatas queries
 * the database again and hands the new list to the same adapter.
 */
package com.garralin.cloudquery_leader.interestpoint;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.interestpoint.adapter.InterestPointExAdapter;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import com.garralin.cloudquery_leader.interestpoint.dialog.AddNewGroupDialog;
import com.garralin.cloudquery_leader.interestpoint.mgr.AddNewGroupMgr;

import java.util.List;

public class InterestPointMapMgr {
    private Context mContext;

    private ViewGroup mapIntPointLayout;
    private LinearLayout mainDetail;
    private ExpandableListView expandList;
    private LinearLayout addNewInterestPoint;
    private LinearLayout addNewInterestPointGroup;

    private InterestPointExAdapter exadapter;
    private AddNewGroupDialog addNewGroupDialog;
    /**
     * Passed to getAllInterest to collect failure text. The text is shown in a toast whenever that
     * call returns null.
     */
    private StringBuffer error = new StringBuffer();



    public InterestPointMapMgr(Context context, ViewGroup mapIntPointLayout) {
        this.mContext = context;
        this.mapIntPointLayout = mapIntPointLayout;
        // initView must come first, because initData attaches listeners and the adapter to the
        // views it finds.
        this.initView();
        this.initData();
    }

    private void initData() {
        this.mainDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, InterestMainActivity.class);
                mContext.startActivity(intent);
            }
        });
        List<InterestBean> interestBeen = InterestDbManager.getInstance(mContext).getAllInterest(error);
        // When the query fails, the toast shows the error and the adapter below is still built,
        // with a null list.
        if (interestBeen == null) Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();

        this.exadapter = new InterestPointExAdapter(mContext,interestBeen);
        this.expandList.setAdapter(exadapter);
        this.expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {

            }
        });

        // The add handlers cast mContext to MainActivity, so the panel must be created with a
        // MainActivity as its context. Otherwise a click throws ClassCastException.
        this.addNewInterestPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).uiMgr.getNewInterestPointMgr().showLayout();
            }
        });
        this.addNewInterestPointGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) mContext).uiMgr.getAddNewGroupMgr()
                        .showLayout(AddNewGroupMgr.FROM_GROUP_NAME,null);
            }
        });
    }

    private void initView() {

        this.mainDetail = (LinearLayout) this.mapIntPointLayout.findViewById(R.id.main_detail);
        this.expandList = (ExpandableListView) this.mapIntPointLayout.findViewById(R.id.expand_list);
        this.addNewInterestPoint = (LinearLayout) this.mapIntPointLayout.findViewById(R.id.add_new_interest_point);
        this.addNewInterestPointGroup= (LinearLayout) this.mapIntPointLayout.findViewById(R.id.add_new_interest_point_group);
    }

    /**
     * Reuses the adapter created in initData rather than replacing it, so the list view keeps its
     * adapter. A failed query passes null to setInterestBeen after showing the error toast.
     */
    public void refreshDatas() {
        List<InterestBean> interestBeen = InterestDbManager.getInstance(mContext).getAllInterest(error);
        if (interestBeen == null) Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
        if (this.exadapter != null) {
            this.exadapter.setInterestBeen(interestBeen);
        }
    }
}
