/*
 * Shows one system message with its time, text and a type icon, then marks it read in the user
 * database on a background thread.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.app.PubDef.GwMessage;
import com.garralin.cloudquery_leader.app.UserDbManager;

public class MessageDetailActivity extends BaseActivity {

	private GwMessage message;
	private TextView tv_time, tv_content;
	private ImageView iv_flag;
	private StringBuffer strErr = new StringBuffer();

	/**
	 * Puts the message in a Bundle as a Serializable under the key message, which onCreate reads
	 * back; onCreate needs this extra to be present.
	 */
	public static void activityStart(Context context, GwMessage message) {
		Intent intent = new Intent(context, MessageDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("message", message);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		message = (GwMessage) getIntent().getExtras().getSerializable("message");
		setTitle(message.title);
		tv_time = (TextView)this.findViewById(R.id.activity_message_detail_tv_time);
		iv_flag = (ImageView)this.findViewById(R.id.activity_message_detail_iv);
		tv_content = (TextView)this.findViewById(R.id.activity_message_detail_tv_content);
		// Lets long message text scroll inside the TextView.
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_time.setText(message.time);
		// Type 1 gets the mass-message icon and type 4 the single-message icon; any other type
		// keeps the layout's default image.
		switch (message.type) {
		case 1:
			iv_flag.setImageResource(R.drawable.icon_message_mass);
			break;
		case 4:
			iv_flag.setImageResource(R.drawable.icon_message_single);
			break;
		}
		tv_content.setText(message.content);

		// The status write runs off the main thread; setting isNew to false saves what
		// MessageActivity changed only in memory when the row was tapped.
		new Thread() {
			@Override
			public void run() {
				UserDbManager userDbManager = UserDbManager.getInstance(m_Activity);
				boolean isNew = false;
				userDbManager.setMessageStatus(message.id, isNew, strErr);
			}
		}.start();
	}
}
