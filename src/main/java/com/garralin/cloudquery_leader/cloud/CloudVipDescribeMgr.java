/*
 * Full-screen form titled "描述查询" with four text fields and a send button, shown in the shared
 * container while the map is hidden. addLayout inflates it on first use and keeps it until
 * destroyLayout. hiddenLayout only sets it GONE, so typed text survives a hide but not a destroy.
 * Only the back view gets a click listener here.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.util.ViewUtil;

public class CloudVipDescribeMgr extends BaseUIMgr {
	private ViewGroup queryVipDescribeLayout;
	private View backView;
	private Button btnSend;
	private EditText etQueryName;
	private EditText etQueryImage;
	private EditText etQueryYearInfo;
	private EditText etQueryDescribeInfo;
	private TextView tvTittle;

	public CloudVipDescribeMgr(Context context, ViewGroup container,
			UIManager uiMgr) {
		super(context, container, uiMgr);
	}

	@Override
	protected void addLayout() {
		// Inflates and adds the view at full size when it is not in the container. Otherwise it
		// only becomes visible again.
		if (!ViewUtil.checkViewAdded(mUiContainer, queryVipDescribeLayout)) {
			if (queryVipDescribeLayout == null) {
				initUI();
			}
			ViewGroup.LayoutParams overparam = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(queryVipDescribeLayout, overparam);
		} else {
			queryVipDescribeLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void backBtnClick() {
		// The base back handling runs before the view is removed, the reverse of the map manager's
		// order.
		super.backBtnClick();
		destroyLayout();
	}

	private void initUI() {
		queryVipDescribeLayout = (ViewGroup) mInflater
				.inflate(R.layout.cloud_query_describe, null);
		backView = queryVipDescribeLayout
				.findViewById(R.id.title_back);
		tvTittle = (TextView) queryVipDescribeLayout
				.findViewById(R.id.title_tv);
		tvTittle.setText("描述查询");
		etQueryName = (EditText) queryVipDescribeLayout
				.findViewById(R.id.et_query_name);
		etQueryImage = (EditText)queryVipDescribeLayout
				.findViewById(R.id.et_query_image);
		etQueryYearInfo = (EditText)queryVipDescribeLayout
				.findViewById(R.id.et_query_year_info);
		etQueryDescribeInfo = (EditText)queryVipDescribeLayout
				.findViewById(R.id.et_query_describe_info);
		btnSend = (Button) queryVipDescribeLayout
				.findViewById(R.id.btn_query_describe);
		initClick();
	}

	private void initClick() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backBtnClick();
			}
		});
	}

	@Override
	public void removeLayout() {
		super.removeLayout();
	}

	@Override
	public boolean isLayoutInStack() {
		return super.isLayoutInStack();
	}

	@Override
	public void showLayout() {
		super.showLayout();
		addLayout();
		((MainActivity) mContext).hideMap();
	}

	/**
	 * Hides the view without removing it. The next addLayout makes it visible again,
	 * and isVisible returns false until then.
	 */
	@Override
	public void hiddenLayout() {
		if (queryVipDescribeLayout != null) {
			queryVipDescribeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLayoutFromStack() {
		// Re-shows the form without hiding the map, unlike showLayout.
		addLayout();
	}

	@Override
	public void destroyLayout() {
		// Nulling the view makes the next addLayout inflate a fresh form, so any entered text is
		// lost.
		if (queryVipDescribeLayout != null) {
			mUiContainer.removeView(queryVipDescribeLayout);
			queryVipDescribeLayout = null;
		}
	}

	@Override
	protected boolean isVisible() {
		if (queryVipDescribeLayout != null
				&& queryVipDescribeLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}
}
