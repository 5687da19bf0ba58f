/*
 * System message list that shows messages stored in the local user database, newest first, and
 * refreshes from the server on a pull-down. onCreate builds the views and loads once from the
 * database. A swipe asks SurveyLogic for new messages; when any arrive it reloads the database
 * list and confirms receipt to the server with the reply id. Tapping a row clears its new flag in
 * memory and opens MessageDetailActivity for that message.
 */
package com.garralin.cloudquery_leader;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garralin.cloudquery_leader.message.adapter.MessageAdapter;
import com.garralin.cloudquery_leader.app.PubDef.GwMessage;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageActivity extends BaseActivity {

	private ListView lv;
	private ImageView noneIv;
	private SwipeRefreshLayout messageRefresh;
	private MessageAdapter adapter;
	private SurveyApp mApp;
	/**
	 * Filled by UserDbManager.getTextMessage and sorted in place; the adapter and the click
	 * listener both index this same list, so row positions stay aligned with it.
	 */
	private List<GwMessage> dbMessages = new ArrayList<>();

	private StringBuffer strErr = new StringBuffer();
	private StringBuffer strReceive = new StringBuffer();
	private ArrayList<String> messageDataList = new ArrayList<>();
	/**
	 * Out-parameters for getMessageFromServer: replyId, strReceive and messageDataList are filled
	 * by the call, and a non-empty replyId is taken as the sign that new messages arrived.
	 */
	private StringBuffer replyId = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		mApp = (SurveyApp)getApplication();
		setTitle(getResources().getText(R.string.message_system));
		initView();
		initdata();
	}

	private void initView(){
		lv = (ListView)this.findViewById(R.id.activity_message_lv);
		noneIv = (ImageView) this.findViewById(R.id.activity_message_none);
		messageRefresh = (SwipeRefreshLayout)this.findViewById(R.id.activity_message_refresh);
		messageRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if(mApp.getSurveyLogic().getMessageFromServer(replyId,strReceive,
						messageDataList,strErr)){
					if(replyId.toString().length() > 0){
						//如果有消息返回，刷新界面
						initdata();
						//给服务器返回消息修正信息
						mApp.getSurveyLogic().confirmMessage(replyId.toString(),strErr);
					}
				}else {
					ToastUtil.showMsg(m_Activity,"从服务器获取消息失败！----" + strErr);
				}
				// Stops the refresh spinner on success and failure alike.
				messageRefresh.setRefreshing(false);
			}
		});
	}

	private void initdata(){
		// On a database error the list and the empty-state image keep whatever they showed before.
		if(!UserDbManager.getInstance(m_Activity).getTextMessage(dbMessages,strErr)){
			ToastUtil.showMsg(m_Activity,"从数据库中获取消息失败！----" + strErr);
			return;
		}

		if(dbMessages != null) {
			Comparator c = new MyComparator();
			Collections.sort(dbMessages, c);
			// The adapter and its click listener are created on the first load only; later loads
			// hand the re-sorted list over through updateData.
			if(adapter == null) {
				adapter = new MessageAdapter(dbMessages);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// isNew is cleared only in memory here; the detail screen writes the read
						// status to the database.
						if (dbMessages.get(position).isNew) {
							dbMessages.get(position).isNew = false;
							adapter.notifyDataSetChanged();
						}
						MessageDetailActivity.activityStart(m_Activity, dbMessages.get(position));
					}
				});
			}else {
				adapter.updateData(dbMessages);
			}
		}

		// Shows the placeholder image when there are no messages to list.
		if(CollectionUtil.isEmpty(dbMessages)) {
			noneIv.setVisibility(View.VISIBLE);
		}else {
			noneIv.setVisibility(View.GONE);
		}
	}

	/**
	 * Orders newest first: '-', ' ' and ':' are stripped and m2 is compared with m1, reversing
	 * natural string order. This matches time order only when every time string has the same
	 * fixed-width digit layout, e.g. yyyy-MM-dd HH:mm:ss becoming yyyyMMddHHmmss.
	 */
	class MyComparator implements Comparator<GwMessage> {
		public int compare(GwMessage _m1, GwMessage _m2) {
			String m1Time = _m1.time.replace("-", "").replace(" ", "").replace(":", "");
			String m2Time = _m2.time.replace("-", "").replace(" ", "").replace(":", "");
			return m2Time.compareTo(m1Time);
		}
	}

}
