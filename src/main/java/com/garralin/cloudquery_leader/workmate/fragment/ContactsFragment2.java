/*
 * Shows the user's institution with two sections: people who belong to no department, and a list
 * of first-level departments. The group list comes from the argument bundle, and onCreate sorts
 * each group's people. onCreateView binds the views and calls initData. initData puts the group
 * named "无部门" into a single no-department group and every other group into a department list, then
 * fills two RecyclerViews through CommonAdapter. Person rows open PersonalDetailActivity, and
 * department rows and the "more" entry open PeopleListActivity. updateData changes only the data,
 * and the screen shows it the next time onCreateView runs initData.
 */
package com.garralin.cloudquery_leader.workmate.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.workmate.Comparator.PersonNameComparator;
import com.garralin.cloudquery_leader.workmate.PeopleListActivity;
import com.garralin.cloudquery_leader.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.view.MaxHeightRecyclerView;
import app.recycler.CommonAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联络人
 */
public class ContactsFragment2 extends Fragment {

    /**
     * Bundle key shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM = "list";

    private List<WorkGroup> list;
    private Context mContext;

    private View view;
    private View view_unit;
    private TextView tv_unit_name;

    private View view_people_no_dep;
    private MaxHeightRecyclerView recycler_people_no_dep;
    private View view_more_people;
    private View view_people_has_dep;
    private TextView tv_dep_num;
    private RecyclerView recycler_dep;

    /**
     * Holds the no-department people under the institution's name. It is kept across initData
     * calls and reused rather than recreated.
     */
    private WorkGroup workGroupNoDep;

    public ContactsFragment2() {

    }

    /**
     * The list must be a Serializable implementation, or the cast throws ClassCastException.
     */
    public static ContactsFragment2 newInstance(List<WorkGroup> list) {
        ContactsFragment2 fragment = new ContactsFragment2();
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

            // Sorting is skipped when the list is empty.
            if (CollectionUtil.isNotEmpty(list)) {
                for (int i=0; i<list.size(); i++) {
                    Collections.sort(list.get(i).getPersonals(), new PersonNameComparator());
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity();

        view = inflater.inflate(R.layout.fragment_contacts2, container, false);
        view_unit = view.findViewById(R.id.view_unit);
        tv_unit_name = view.findViewById(R.id.tv_unit_name);
        view_people_no_dep = view.findViewById(R.id.view_people_no_dep);
        recycler_people_no_dep = view.findViewById(R.id.recycler_people_no_dep);
        view_more_people = view.findViewById(R.id.view_more_people);
        view_people_has_dep = view.findViewById(R.id.view_people_has_dep);
        tv_dep_num = view.findViewById(R.id.tv_dep_num);
        recycler_dep = view.findViewById(R.id.recycler_dep);

        // The activity's Application must be SurveyApp, or this cast fails; the header shows the
        // account's institution.
        tv_unit_name.setText(((SurveyApp)getActivity().getApplication()).getMyAccount().institution);

        initData();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Group name that marks people who belong to no department.
     */
    private static final String STR_NO_DEP = "无部门";
    private CommonAdapter peopleNoDepAdapter;
    private CommonAdapter depAdapter;

    private void initData() {

        // An empty list hides the unit view and returns early, so neither section is filled.
        if (list.isEmpty()) {
            view_unit.setVisibility(View.GONE);
            return;
        } else {
            view_unit.setVisibility(View.VISIBLE);
        }

        List<WorkGroup> listDep = new ArrayList<>();

        for (int i=0; i<list.size(); i++) {
            // A group with this name is merged into workGroupNoDep; every other group goes into
            // listDep in its original order. If several groups have the name, only the last one's
            // people remain, because each match replaces the personals.
            if (STR_NO_DEP.equals(list.get(i).getName())) {
                if (workGroupNoDep == null) {
                    workGroupNoDep = new WorkGroup();
                }
                // The group takes the institution's name, and PeopleListActivity receives that
                // name when "more" is tapped.
                workGroupNoDep.setName(((SurveyApp)getActivity().getApplication()).getMyAccount().institution);
                if (CollectionUtil.isNotEmpty(workGroupNoDep.getPersonals())) {
                    // Empties the people left from an earlier initData call before the new copy is
                    // set.
                    workGroupNoDep.getPersonals().clear();
                }
                // The people are copied into a new list instead of sharing the source group's
                // list.
                List<Personal> personals = new ArrayList<>();
                personals.addAll(list.get(i).getPersonals());
                workGroupNoDep.setPersonals(personals);
            } else {
                listDep.add(list.get(i));
            }
        }

        if (workGroupNoDep != null && workGroupNoDep.getPersonals() != null
                && workGroupNoDep.getPersonals().size() > 0) {
            view_people_no_dep.setVisibility(View.VISIBLE);

            recycler_people_no_dep.setLayoutManager(
                    new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            (peopleNoDepAdapter = new CommonAdapter<Personal>(mContext, Personal.class, R.layout.item_contacts_person) {
                @Override
                protected void convert(CommonViewHolder holder, final Personal personal, int position) {
                    View view = holder.getConvertView();

                    ImageView iv = (ImageView) holder.getView(R.id.iv);
                    // A person counts as enabled when accid is non-empty and is not the literal
                    // string "null". Enabled people get their icon URL cropped to a circle, with
                    // the enabled icon shown while loading and on error. Everyone else gets the
                    // not-enabled icon.
                    if(!TextUtils.isEmpty(personal.getAccid()) && !"null".equals(personal.getAccid())){
                        Glide.with(mContext)
                                .load(personal.getIconUrl())
                                .apply(new RequestOptions().transform(new GlideCircleTransform()).placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
                                .into(iv);
                    }else{//未启用
                        Glide.with(mContext)
                                .load(R.mipmap.icon_person_not_enabled)
                                .into(iv);
                    }
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    tv_name.setText(personal.getName());

                    TextView tv_is_liaison = (TextView) holder.getView(R.id.tv_is_liaison);
                    // If a person is both liaison and admin, the admin label is set second and is
                    // the one shown.
                    if (personal.isLiaison() || personal.isAdmin()) {
                        tv_is_liaison.setVisibility(View.VISIBLE);
                        if (personal.isLiaison()) {
                            tv_is_liaison.setText("联络员");
                        }
                        if (personal.isAdmin()) {
                            tv_is_liaison.setText("管理员");
                        }
                    } else {
                        tv_is_liaison.setVisibility(View.GONE);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the person's details with the fixed arguments 2 and 1.
                            PersonalDetailActivity.start(mContext, personal, 2, 1);
                        }
                    });
                }
            }).setItems(workGroupNoDep.getPersonals());
            recycler_people_no_dep.setAdapter(peopleNoDepAdapter);

            // With more than two people, a "more" entry opens the whole no-department group in
            // PeopleListActivity. With two or fewer, it is hidden.
            if (workGroupNoDep.getPersonals().size() > 2) {
                view_more_people.setVisibility(View.VISIBLE);

                view_more_people.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PeopleListActivity.start(mContext, workGroupNoDep);
                    }
                });
            } else {
                view_more_people.setVisibility(View.GONE);
            }
        } else {
            view_people_no_dep.setVisibility(View.GONE);
        }

        if (listDep.size() > 0) {
            view_people_has_dep.setVisibility(View.VISIBLE);
            // The title shows the department count, so three departments give "下属一级部门（3）".
            tv_dep_num.setText("下属一级部门（" + listDep.size() + "）");

            recycler_dep.setLayoutManager(
                    new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            (depAdapter = new CommonAdapter<WorkGroup>(mContext, WorkGroup.class, R.layout.item_contacts_dep) {
                @Override
                protected void convert(CommonViewHolder holder, final WorkGroup workGroup, int position) {
                    View view = holder.getConvertView();
                    TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                    tv_name.setText(workGroup.getName());

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a department row opens that department's group in
                            // PeopleListActivity.
                            PeopleListActivity.start(mContext, workGroup);
                        }
                    });
                }
            }).setItems(listDep);
            recycler_dep.setAdapter(depAdapter);
        } else {
            view_people_has_dep.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the list if it is missing, or else clears the existing one and copies the new groups
     * into it. It then sorts each group's people as onCreate does. No view is updated here.
     */
    public void updateData(List<WorkGroup> list) {

        if (this.list == null) {
            this.list = new ArrayList<>();
        } else {
            this.list.clear();
        }

        this.list.addAll(list);

        if (CollectionUtil.isNotEmpty(this.list)) {
            for (int i=0; i<this.list.size(); i++) {
                Collections.sort(this.list.get(i).getPersonals(), new PersonNameComparator());
            }
        }
    }
}
