/*
 * Shows colleagues grouped by work group in an expandable list, with a letter side bar that jumps
 * to a matching row. Groups arrive through the argument bundle built by newInstance. Both onCreate
 * and updateData add header entries to each group's personals and then sort them with
 * PersonNameComparator, so the headers sit among the people. Any Personal whose pyTitle is set is
 * a header, and the child click listener uses that to tell headers from real people. The adapter,
 * click listener and side bar callback all read the list field, so replacing it in updateData
 * keeps them in step with the new adapter.
 */
package com.garralin.cloudquery_leader.workmate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.regist.SideBar;
import com.garralin.cloudquery_leader.workmate.Comparator.PersonNameComparator;
import com.garralin.cloudquery_leader.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_leader.workmate.adapter.ContactsExpandAdapter;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 联络人
 */
public class ContactsFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and onCreate reads; both must use the same key.
     */
    private static final String ARG_PARAM = "list";

    /**
     * Work groups on screen; their personals lists are changed in place when headers are added and
     * when they are sorted.
     */
    private List<WorkGroup> list;
    private Context mContext;
    private ContactsExpandAdapter adapter;
    private ExpandableListView expandableListView;
    private SideBar sideBar;

    public ContactsFragment() {

    }

    /**
     * The list is cast to Serializable, so the caller must pass a Serializable implementation such
     * as ArrayList, or the cast throws ClassCastException.
     */
    public static ContactsFragment newInstance(List<WorkGroup> list) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM, (Serializable) list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            list = (List<WorkGroup>) getArguments().getSerializable(ARG_PARAM);

            // For each person without a pyTitle, makes sure the group holds one header for that
            // person's first pinyin letter, or a single "未启用" header if the person is not enabled.
            // The loop re-reads size, so headers appended here are also visited, but they are
            // skipped because their pyTitle is set. Example: two enabled members whose first
            // pinyin is "Z" and one disabled member give one "Z" header, added on the first
            // member's turn and found on the second's, plus one "未启用" header.
            for (int i = 0; i < list.size(); i++) {
                for (int j = 0; j < list.get(i).getPersonals().size(); j++) {
                    if (list.get(i).getPersonals().get(j).getPyTitle() == null) {

                        if (!list.get(i).getPersonals().get(j).isNotEnable()) {
                            boolean flag = false;
                            String name = list.get(i).getPersonals().get(j).getFirstPinYin();
                            final Personal sideBarPersonal = new Personal();
                            sideBarPersonal.setName(name);
                            sideBarPersonal.setPyTitle(name);
                            // Header rows carry accid "-1", which sets them apart from real
                            // people.
                            sideBarPersonal.setAccid("-1");
                            // Linear scan for an existing header with the same title, so each
                            // letter appears once per group.
                            for (int k = 0; k < list.get(i).getPersonals().size(); k++) {
                                if (name.equals(list.get(i).getPersonals().get(k).getPyTitle())) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                list.get(i).getPersonals().add(sideBarPersonal);
                            }
                        } else {
                            boolean flag = false;
                            final Personal sideBarPersonal = new Personal();
                            // All disabled members of a group share this one header, which has no
                            // accid set.
                            sideBarPersonal.setName("未启用");
                            sideBarPersonal.setPyTitle("未启用");
                            for (int k = 0; k < list.get(i).getPersonals().size(); k++) {
                                if ("未启用".equals(list.get(i).getPersonals().get(k).getPyTitle())) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                list.get(i).getPersonals().add(sideBarPersonal);
                            }
                        }
                    }
                }
            }

            // Sorting runs after all headers are added. Each header's position among the members
            // then depends on PersonNameComparator; without the sort, headers would stay at the
            // end of the group.
            for (int i=0; i<list.size(); i++) {
                Collections.sort(list.get(i).getPersonals(), new PersonNameComparator());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity();
                View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        expandableListView = (ExpandableListView) view.findViewById(R.id.elw);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        // Removes the default expand and collapse indicator from the group rows.
        expandableListView.setGroupIndicator(null);
        adapter = new ContactsExpandAdapter(mContext, list);
        expandableListView.setAdapter(adapter);

        // Every group is expanded at start, and the side bar search only looks inside expanded
        // groups.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName() != null) {
                if ("".equals(list.get(i).getName())) ;
            }
            expandableListView.expandGroup(i);
        }

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Header rows have a pyTitle. Returning false leaves the click unhandled, so
                // tapping a header opens nothing.
                if (list.get(groupPosition).getPersonals().get(childPosition).getPyTitle() != null) {
                    return false;
                }

                Personal p = list.get(groupPosition).getPersonals().get(childPosition);
                // Opens the tapped person's details, passing 2 and the group's type.
                PersonalDetailActivity.start(mContext, p, 2, list.get(groupPosition).getType());
                return true;
            }
        });

        sideBar.setOnStrSelectCallBack(new SideBar.ISideBarSelectCallBack() {
            @Override
            public void onSelectStr(int index, String selectStr) {

                if (list == null) {
                    return;
                }
                // Scans the expanded groups in order and selects the first child whose first
                // pinyin equals the chosen letter, ignoring case, so "z" matches "Z". The packed
                // group and child position is turned into a flat position because setSelection
                // counts flat rows. If nothing matches, the list stays where it is.
                for (int i = 0; i < list.size(); i++) {
                    if (expandableListView.isGroupExpanded(i)) {
                        for (int j = 0; j < list.get(i).getPersonals().size(); j++) {
                            if (selectStr.equalsIgnoreCase(list.get(i).getPersonals().get(j).getFirstPinYin())) {
                                long pos = ExpandableListView.getPackedPositionForChild(i,j);
                                int flatPos = expandableListView.getFlatListPosition(pos);
                                expandableListView.setSelection(flatPos);
                                return;
                            }
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Does nothing until onCreateView has created the adapter. After that it replaces the list,
     * runs the same header insertion and sorting as onCreate on the new data, and attaches a new
     * adapter.
     */
    public void updateData(List<WorkGroup> list) {
        if (adapter != null) {
            this.list = list;
            for (int i = 0; i < this.list.size(); i++) {
                for (int j = 0; j < this.list.get(i).getPersonals().size(); j++) {
                    if (this.list.get(i).getPersonals().get(j).getPyTitle() == null) {

                        if (!this.list.get(i).getPersonals().get(j).isNotEnable()) {
                            boolean flag = false;
                            String name = this.list.get(i).getPersonals().get(j).getFirstPinYin();
                            final Personal sideBarPersonal = new Personal();
                            sideBarPersonal.setName(name);
                            sideBarPersonal.setPyTitle(name);
                            sideBarPersonal.setAccid("-1");
                            for (int k = 0; k < this.list.get(i).getPersonals().size(); k++) {
                                if (name.equals(this.list.get(i).getPersonals().get(k).getPyTitle())) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                this.list.get(i).getPersonals().add(sideBarPersonal);
                            }
                        } else {
                            boolean flag = false;
                            final Personal sideBarPersonal = new Personal();
                            sideBarPersonal.setName("未启用");
                            sideBarPersonal.setPyTitle("未启用");
                            for (int k = 0; k < this.list.get(i).getPersonals().size(); k++) {
                                if ("未启用".equals(this.list.get(i).getPersonals().get(k).getPyTitle())) {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                this.list.get(i).getPersonals().add(sideBarPersonal);
                            }
                        }
                    }
                }
            }

            for (int i=0; i<this.list.size(); i++) {
                Collections.sort(this.list.get(i).getPersonals(), new PersonNameComparator());
            }

            adapter = new ContactsExpandAdapter(mContext, this.list);
            expandableListView.setAdapter(adapter);

            // Collapsing and then expanding each group after the new adapter is set leaves every
            // group open, which the side bar search needs.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                expandableListView.collapseGroup(i);
                expandableListView.expandGroup(i);
            }
        }
    }
}
