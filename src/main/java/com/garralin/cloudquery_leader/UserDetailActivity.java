/*
 * Shows a read-only profile of the UserDetail passed as the intent extra "user". onCreate binds
 * the views in findViews and then fills them in initDatas. That step picks the user type label,
 * the head image, and which of the role, business type and province rows are visible, working from
 * the user's tags and role names. When the extra is absent no user data is written and the views
 * keep their layout defaults.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.entity.UserDetail;
import com.garralin.cloudquery_leader.regist.Tool;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.StringUtil;

public class UserDetailActivity extends Activity {

	private View userBack;
	private ImageView userHeadImg;
	private TextView userUsername;
	private TextView usernameTv;
	private TextView usertypeTv; // 用户类型
	/**业务类型*/
	private TextView ywlxTv;
	/** 工作单位 */
	private TextView institutionTv;
	/**用户类别*/
	private TextView yhlbTv, provinceTv;
	/** 任务区域 */
	private LinearLayout provinceView, provinceDivider , ywlxView , ywlxDivider;

	/**
	 * Read once in onCreate; initDatas does nothing when it is null.
	 */
	private UserDetail user;
	private View yhlbView,yhlbDividerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		setContentView(R.layout.activity_user_detail);
		user = (UserDetail) getIntent().getSerializableExtra("user");
		findViews();
		initDatas();
	}

	private void findViews() {
		userBack = findViewById(R.id.user_back);
		userBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userHeadImg = (ImageView) findViewById(R.id.user_head_img);
		userUsername = (TextView) findViewById(R.id.user_username);
		usernameTv = (TextView) findViewById(R.id.activity_personinfo_username);
		usertypeTv = (TextView) findViewById(R.id.activity_personinfo_usertype);
		yhlbTv = (TextView) findViewById(R.id.activity_personinfo_yhlb);
		yhlbView = findViewById(R.id.activity_user_detail_yhlb);
		yhlbDividerView = findViewById(R.id.activity_user_detail_yhlb_divider);
		provinceView = (LinearLayout) findViewById(R.id.activity_personinfo_province);
		provinceTv = (TextView) findViewById(R.id.activity_personinfo_province_tv);
		provinceDivider = (LinearLayout) findViewById(R.id.activity_personinfo_province_divider);
		ywlxView = (LinearLayout) findViewById(R.id.activity_personinfo_ywlx);
		ywlxTv = (TextView) findViewById(R.id.activity_personinfo_ywlx_tv);
		ywlxDivider = (LinearLayout) findViewById(R.id.activity_personinfo_ywlx_divider);
		institutionTv = (TextView) findViewById(R.id.activity_personinfo_institution);
	}

	private void initDatas() {
		if (user != null) {
			usernameTv.setText(user.getName());
			userUsername.setText(user.getName());
			institutionTv.setText(user.getGzdw());

			// Province names are resolved from the comma-separated codes up front, but written
			// only at the end, for the branches that keep the province row.
			String provinceName = Tool.getProvinceNameFromCodes(user.getSjsf(), ",");
			String ywlx  =  StringUtil.getString(user.getProblemTypeNames(), "null", "");
			String userType = StringUtil.getString(user.getTags(), "null", "");
			String yhlb = StringUtil.getString(user.getRoleNames(), "null", "");
			// With neither tags nor role names the user is labelled a web admin and the role row
			// is hidden.
			if (TextUtils.isEmpty(userType) && TextUtils.isEmpty(yhlb)) {
				usertypeTv.setText("web端管理员");
				yhlbView.setVisibility(View.GONE);
				yhlbDividerView.setVisibility(View.GONE);
			} else {
				usertypeTv.setText(userType);
				yhlbTv.setText(yhlb);
				yhlbView.setVisibility(View.VISIBLE);
				yhlbDividerView.setVisibility(View.VISIBLE);
			}


			// Tags are compared with the labels for user type codes 1 and 2, and each branch picks
			// a head image and row visibility. Any other tag hides the province and business type
			// rows and returns before the province text is set.
			if(userType.equals(PubDef.UserType.getStrFromCode(1))){//普通用户
				Glide.with(this).load(R.drawable.user_pic).into(userHeadImg);
				provinceView.setVisibility(View.VISIBLE);
				provinceDivider.setVisibility(View.VISIBLE);
				ywlxView.setVisibility(View.GONE);
				ywlxDivider.setVisibility(View.GONE);

			}else if(userType.equals(PubDef.UserType.getStrFromCode(2))){//专家

				Glide.with(this).load(R.drawable.expert_head_img).into(userHeadImg);
				ywlxView.setVisibility(View.VISIBLE);
				ywlxDivider.setVisibility(View.VISIBLE);
				ywlxTv.setText(ywlx);

				// Experts whose role names contain 国家 hide the province row and return early, so
				// provinceTv stays unset.
				if(yhlb.contains("国家")){
					provinceView.setVisibility(View.GONE);
					provinceDivider.setVisibility(View.GONE);
					return;
				}else{
					provinceView.setVisibility(View.VISIBLE);
					provinceDivider.setVisibility(View.VISIBLE);
				}
			}else{
				provinceView.setVisibility(View.GONE);
				provinceDivider.setVisibility(View.GONE);
				ywlxView.setVisibility(View.GONE);
				ywlxDivider.setVisibility(View.GONE);
				return;
			}

			// Reached only by the code-1 branch and by experts without 国家 in their role names.
			provinceTv.setText(provinceName);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
	}
}
