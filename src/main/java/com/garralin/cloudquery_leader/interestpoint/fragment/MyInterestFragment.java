/*
 * Shows the user's saved interest groups as a vertical list, with a synthetic default group for
 * points that belong to no group placed first. onCreateView registers a broadcast receiver and
 * builds the adapter once, then loads rows from InterestDbManager. When a data-change broadcast
 * arrives, refreashDatas reloads the same rows and pushes them into the existing adapter. Tapping
 * a row opens InterestGroupDetailActivity with that group as the "data" extra.
 */
package com.garralin.cloudquery_leader.interestpoint.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.interestpoint.InterestGroupDetailActivity;
import com.garralin.cloudquery_leader.interestpoint.bean.InterestBean;
import com.garralin.cloudquery_leader.interestpoint.db.InterestDbManager;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyInterestFragment extends Fragment {
    private View rootView;
    private RecyclerView myInterestRecycler;
    private CommonAdapter simpleAdapter;

    /**
     * A single buffer passed to every database call to carry the failure message that is shown in
     * a toast when a call returns null.
     */
    private StringBuffer error = new StringBuffer();
    private InterestReceiver interestReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_interest,container,false);

        // The null check keeps a recreated view from registering a second receiver while the
        // fragment lives; onDestroy is the only place it is unregistered.
        if (interestReceiver==null){
            interestReceiver = new InterestReceiver();
            getActivity().registerReceiver(interestReceiver,new IntentFilter("com.interest.data_change"));
        }

        initView();
        initRecycler();
        return rootView;
    }

    private void initView(){
        myInterestRecycler = rootView.findViewById(R.id.my_interest_recycler);
    }


    private void initRecycler() {
        myInterestRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is built only once, so a recreated view reuses the existing instance.
        if (simpleAdapter==null){
            simpleAdapter = new CommonAdapter<InterestBean>(getActivity(),InterestBean.class,R.layout.item_recycler_my_interest_group_layout){

                @Override
                protected void convert(CommonViewHolder holder, final InterestBean bean, int position) {
                    TextView groupNameTv = (TextView)holder.getView(R.id.group_name_tv);
                    TextView numIpsTv = (TextView)holder.getView(R.id.num_ips_tv);
                    if (bean!=null){
                        groupNameTv.setText(bean.getGroupName());
                        // A group with a null point list shows 0 rather than failing on size().
                        numIpsTv.setText("共收藏了"+(bean.getIntPoints()==null?"0":bean.getIntPoints().size())+"个点");
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), InterestGroupDetailActivity.class);
                            // Passes the whole bean, so InterestBean must be Serializable or
                            // Parcelable for this putExtra overload to compile.
                            intent.putExtra("data",bean);
                            startActivity(intent);
                        }
                    });
                }
            };
        }

        // A null result means the load failed; the message is toasted, but the default group can
        // still be shown if the next query succeeds.
        List<InterestBean> interestBeans = InterestDbManager.getInstance(getActivity()).getAllInterest(error);
        if (interestBeans ==null){
            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
        }

        //获取不属于任何一个收藏夹的收藏点
        List<InterestBean.InterestPointBean> noGroupIps = InterestDbManager.getInstance(getActivity()).getNoGroupInterestPoints(error);
        // If the grouped query failed but this one succeeded, a fresh list is created so the
        // default group appears alone; if this query fails, no default group is added.
        if (noGroupIps == null){
            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
        }else {
            if (interestBeans == null){
                interestBeans = new ArrayList<>();
            }

            InterestBean bean = new InterestBean();
            bean.setGroupName("默认组");
            bean.setIntPoints(noGroupIps);
            // Inserting at index 0 makes the default group the first row, ahead of every named
            // group.
            interestBeans.add(0,bean);
        }
        // May pass null when both queries fail.
        simpleAdapter.setItems(interestBeans);
        myInterestRecycler.setAdapter(simpleAdapter);
    }

    @Override
    public void onDestroy() {
        // Skipped when no receiver was created.
        if (interestReceiver!=null){
            getActivity().unregisterReceiver(interestReceiver);
        }
        super.onDestroy();
    }

    class InterestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the registered action triggers a full reload from the
            // database.
            refreashDatas();
        }
    }

    private void refreashDatas() {
        List<InterestBean> interestBeans = InterestDbManager.getInstance(getActivity()).getAllInterest(error);
        if (interestBeans ==null){
            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
        }

        //获取不属于任何一个收藏夹的收藏点
        List<InterestBean.InterestPointBean> noGroupIps = InterestDbManager.getInstance(getActivity()).getNoGroupInterestPoints(error);
        if (noGroupIps == null){
            Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
        }else {
            if (interestBeans == null){
                interestBeans = new ArrayList<>();
            }

            InterestBean bean = new InterestBean();
            bean.setGroupName("默认组");
            bean.setIntPoints(noGroupIps);
            interestBeans.add(0,bean);
        }
        // The adapter is checked for null because a broadcast can in principle arrive before
        // initRecycler has created it.
        if (simpleAdapter!=null){
            simpleAdapter.setItems(interestBeans);
            simpleAdapter.notifyDataSetChanged();
        }

    }
}
