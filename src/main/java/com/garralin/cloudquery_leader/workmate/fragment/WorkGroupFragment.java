/*
 * Lists work groups in a vertical RecyclerView, and tapping a row opens ChatActivity for that
 * group. The list comes from the argument bundle, and updateData swaps in a new list and a new
 * adapter while reusing the stored click listener.
 */
package com.garralin.cloudquery_leader.workmate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.workmate.Chat.ChatActivity;
import com.garralin.cloudquery_leader.workmate.adapter.WorkGroupListAdapter;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.io.Serializable;
import java.util.List;

/**
 * 讨论组
 */
public class WorkGroupFragment extends Fragment {

    private static final String ARG_PARAM = "workGroupList";

    private List<WorkGroup> list;
    private Context mContext;
    private RecyclerView recyclerView;
    private WorkGroupListAdapter adapter;
    /**
     * Kept so updateData can attach the same listener to each replacement adapter.
     */
    private WorkGroupListAdapter.OnItemClickListener itemClickListener;


    public static WorkGroupFragment newInstance(List<WorkGroup> list) {
        WorkGroupFragment fragment = new WorkGroupFragment();
        Bundle args = new Bundle();
        // The list must be a Serializable implementation, or the cast throws ClassCastException.
        args.putSerializable(ARG_PARAM, (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            list = (List<WorkGroup>) getArguments().getSerializable(ARG_PARAM);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_work_group, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        adapter = new WorkGroupListAdapter(mContext, list);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(itemClickListener = new WorkGroupListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The group is looked up in the list field at tap time. After updateData this
                // indexes the new list, which is the one the new adapter shows. The call passes 2
                // and null along with the group.
                ChatActivity.start(mContext, 2, null, list.get(position));
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        return view;
    }

    /**
     * Ignored when called before onCreateView, since the adapter is still null. Otherwise the
     * reference is replaced and a new adapter showing it is attached.
     */
    public void updateData(List<WorkGroup> list) {
        if (adapter != null) {
            this.list = list;
            adapter = new WorkGroupListAdapter(mContext, list);
            // The listener reads the field that was just replaced, so positions from the new
            // adapter match the new list.
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
        }
    }
}
