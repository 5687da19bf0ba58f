/*
 * Lists the members of one work group, which start passes in whole and onCreate reads back, in a
 * vertical list showing an avatar, a name and a role badge. Tapping a member opens that member's
 * detail screen. Nothing is loaded here; the rows are taken directly from the group's
 * getPersonals.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import app.recycler.CommonAdapter;

/**
 * @description 群成员列表页面
 */
public class PeopleListActivity extends BaseActivity {

	private CommonAdapter<Personal> commonAdapter;
	private RecyclerView recyclerView;
	public static final String BUNDLE_LIST_KEY = "BUNDLE_LIST_KEY";
	private WorkGroup workGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_list);
		// Uses the same key that start writes; if the extra is absent, workGroup is null and
		// initUI throws when it calls getName.
		workGroup = (WorkGroup) getIntent().getSerializableExtra(BUNDLE_LIST_KEY);
		initUI();
	}

	private void initUI() {
		setTitle(workGroup.getName());
		recyclerView = (RecyclerView) findViewById(R.id.recycler_people_all);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);//设置为垂直布局，这也是默认的
		recyclerView.setLayoutManager(layoutManager);
		(commonAdapter = new CommonAdapter<Personal>(mContext, Personal.class, R.layout.item_contacts_child) {
			@Override
			protected void convert(CommonViewHolder viewHolder, final Personal personal, int position) {

				View convertView = viewHolder.getConvertView();
				ImageView ivAvatar = (ImageView) viewHolder.getView(R.id.iv);
				// A member whose accid is empty or is the literal text "null" gets the fixed
				// not-enabled icon. Other members load their icon URL, cropped by
				// GlideCircleTransform, and show the enabled icon while loading or on error.
				if (TextUtils.isEmpty(personal.getAccid()) || "null".equals(personal.getAccid())) {
					Glide.with(mContext).load(Integer.valueOf(R.mipmap.icon_person_not_enabled)).into(ivAvatar);
				} else {
					//头像增加误判空字符串“null”
					Glide.with(mContext).load(personal.getIconUrl())
							.apply(new RequestOptions().transform(new GlideCircleTransform())
									.placeholder(R.mipmap.icon_person_enabled).error(R.mipmap.icon_person_enabled))
							.into(ivAvatar);
				}
				TextView tv_name = (TextView) viewHolder.getView(R.id.tv_name);
				tv_name.setText(personal.getName());
				TextView tvIsLiaison = (TextView) viewHolder.getView(R.id.tv_is_liaison);
				// If both flags are true, the badge reads "管理员" because that text is set last; for
				// example, a liaison who is also an admin shows "管理员".
				if (!personal.isLiaison() && !personal.isAdmin()) { //普通成员
					tvIsLiaison.setVisibility(View.GONE);
				} else { //联络员或管理员
					tvIsLiaison.setVisibility(View.VISIBLE);
					if (personal.isLiaison()) {
						tvIsLiaison.setText("联络员");
					}
					if (personal.isAdmin()) {
						tvIsLiaison.setText("管理员");
					}
				}
				// The click is set on the whole row view and opens the detail screen with this
				// member and the fixed arguments 2 and 1.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonalDetailActivity.start(mContext, personal, 2, 1);
					}
				});

			}
		}).setItems(workGroup.getPersonals());
		recyclerView.setAdapter(commonAdapter);

	}

	public static void start(Context context, WorkGroup workGroup) {
		Intent intent = new Intent(context, PeopleListActivity.class);
		intent.putExtra(BUNDLE_LIST_KEY, workGroup);
		context.startActivity(intent);
	}


}
