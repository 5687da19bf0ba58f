/*
 * Sets up the chat screen's views and listeners for either a one-to-one chat or a work-group chat,
 * chosen by m_ChatType (1 or 2). Pulling the list down loads older messages from the local chat
 * database one page at a time and puts them in front of chatList, which the adapter then shows.
 * Window layout changes are watched to tell when the soft keyboard opens or closes. The input bar
 * switches among text entry, voice recording and a panel of extra actions that start other
 * screens, some of them for a result. Tapping the work-group title fetches the group details on a
 * worker thread, then returns to the UI thread to open the detail screen.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.b_2;

import com.dmcbig.mediapicker.PickerActivity;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.CloudServiceSelectActivity;
import com.garralin.cloudquery_leader.workmate.ContactsActivity;
import com.garralin.cloudquery_leader.workmate.DailyTaskTbListSelectActivity;
import com.garralin.cloudquery_leader.workmate.QuickSnapSelectActivity;
import com.garralin.cloudquery_leader.workmate.WorkGroupDetailActivity;
import com.garralin.cloudquery_leader.workmate.WxCameraActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;
import java.util.ArrayList;
import java.util.List;

public  class ChatActivity extends BaseActivity implements View.OnClickListener {

    private PullListView chatHistoryLv;//消息内容
    private TextView tv_top_notice_title;
    private ChatAdapter chatAdapter;
    /**
     * Messages in display order; each page pulled from history is inserted at the front, so
     * earlier pages end up at the top.
     */
    private List<ChatMessage> chatList = new ArrayList<>();

    // UI
    private EditText et_send;//消息输入框
    private ImageView iv_audio_switch;//语音图标
    private AudioRecordButton audioRecordBt;//语音按钮
    private ImageView iv_add;//加号图标
    private View ly_add_share,ly_task,iv_quick_snap,iv_cloud_query;
    private View ly_album,ly_take_photo;
    private Button bt_send;//发送按钮

    // 软键盘弹出前记录的窗口高度
    private int firstHeight;

    /**
     * Incremented before each pull-down query, so the first pull asks the database for page 1.
     */
    private int page = 0;//当前页默认从加载的页数

    /**
     * Shared error buffer handed to the database and server calls, and appended to their failure
     * toasts; the worker-thread group lookup writes into it as well.
     */
    StringBuffer strErr= new StringBuffer();

    private Personal m_personal= new Personal();
    private WorkGroup m_workGroup= new WorkGroup();

    /**
     * 1 means a personal chat backed by m_personal, 2 a work-group chat backed by m_workGroup; it
     * picks which accid keys the history query and which title icon responds to clicks.
     */
    private int m_ChatType;
    private SurveyApp mApp;

    private View view_top_notice;
    //当前顶置消息
    private ChatMessage topNotice;
    //当前顶置消息需要的id
    private String topNoticeId;

    /**
     * Every view is looked up by id, so the layout must already be set before this runs.
     */
    private void initView(){
        view_top_notice = findViewById(R.id.view_top_notice);
        tv_top_notice_title = (TextView)findViewById(R.id.tv_top_notice_title);
        et_send = (EditText) findViewById(R.id.et_send);
        et_send.clearFocus();
        iv_audio_switch = (ImageView) findViewById(R.id.iv_audio_switch);
        audioRecordBt = (AudioRecordButton) findViewById(R.id.audioRecord_bt);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        ly_add_share = findViewById(R.id.ly_add_share);
        ly_task = findViewById(R.id.ly_task);
        iv_quick_snap = findViewById(R.id.iv_quick_snap);
        iv_cloud_query = findViewById(R.id.iv_cloud_query);
        ly_album = findViewById(R.id.ly_album);
        ly_take_photo = findViewById(R.id.ly_take_photo);
        bt_send = (Button) findViewById(R.id.bt_send);
        // When the app's role id equals "10007", the task, quick-snap and cloud-query entries in
        // the add panel are hidden; any other role shows all three.
        if("10007".equals(app.getRoleId())){
            ly_task.setVisibility(View.GONE);
            iv_quick_snap.setVisibility(View.GONE);
            iv_cloud_query.setVisibility(View.GONE);
        }else{
            ly_task.setVisibility(View.VISIBLE);
            iv_quick_snap.setVisibility(View.VISIBLE);
            iv_cloud_query.setVisibility(View.VISIBLE);
        }

        chatHistoryLv = (PullListView)findViewById(R.id.chatting_history_lv);
        chatHistoryLv.setOnPullListener(new PullListView.OnPullListener(){
            @Override
            public void loadHeaderData() {
                page++;
                List<ChatMessage> resultList = new ArrayList<>();
				// Stays empty if m_ChatType is neither 1 nor 2, and the query then runs with an
				// empty accid.
				String pushIdString = "";
				if (m_ChatType == 1)
					pushIdString = m_personal.getAccid();
				else if (m_ChatType == 2)
					pushIdString = m_workGroup.getAccid();
                // Fills resultList with this page for the chosen accid; on failure the pull header
                // is still hidden before the toast so the spinner does not hang.
                if (!ChatDbManager.getInstance(ChatActivity.this).getMessageListFromDb(resultList, pushIdString,page, strErr)){
                    chatHistoryLv.hideHeaderView();
                    ToastUtil.showMsg(ChatActivity.this,"获取消息记录失败！" + strErr.toString());
                    return;
                }
                chatHistoryLv.hideHeaderView();
                // Reverses the page before inserting it: a result of [m3, m2, m1] goes in at index
                // 0 as [m1, m2, m3].
                List<ChatMessage> reserveList = new ArrayList<>();
                if (resultList.size()>0) {
                    for (int i=resultList.size()-1; i>-1; i--)
                        reserveList.add(resultList.get(i));
                }
                chatList.addAll(0,reserveList);
                chatAdapter.setChatList(chatList);
                // Selecting index reserveList.size() keeps the message that was at the top before
                // the load in view, e.g. after 3 rows are inserted it sits at position 3.
                chatHistoryLv.setSelection(reserveList.size());
            }
        });

        // Any touch on the list hides the keyboard and the add panel; returning false lets the
        // list still scroll and handle the pull.
        chatHistoryLv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);

                ly_add_share.setVisibility(View.GONE);
                return false;
            }
        });

        // 文本输入框内容监听
        et_send.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty after trim, so "  " leaves the send button
                // disabled with no click listener.
                String content = s.toString().trim();
                if(content.length()>0){
                    bt_send.setEnabled(true);
                    bt_send.setBackgroundResource(R.drawable.set_chat_bg_b);
                    bt_send.setOnClickListener(ChatActivity.this);
                }else{
                    bt_send.setEnabled(false);
                    bt_send.setBackgroundResource(R.drawable.set_chat_bg_g);
                    bt_send.setOnClickListener(null);
                }
            }
        });

        et_send.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // The first layout pass records the full root view height as the baseline.
                if (firstHeight == 0) {
                    firstHeight = getWindow().getDecorView().getRootView().getHeight();
                }
                // Example: baseline 1920 and the keyboard opens to r.bottom 1100, so the
                // difference 820 exceeds 640 and show is true; when it closes, r.bottom 1920
                // against the new baseline 1100 gives 820 > 366, so big is true and show is false.
                boolean big = Math.abs(firstHeight - r.bottom) > firstHeight / 3;//差值大于屏幕高度的1/3判断为输入状态
                boolean show = firstHeight - r.bottom > 0;
                if (big) {
                    if (show) {
                        scrollMyListViewToBottom();
                        // The baseline moves to the current visible bottom, so the next change is
                        // measured against this state rather than the original height.
                        firstHeight = r.bottom;
                        ly_add_share.setVisibility(View.GONE);
                    } else {
                        firstHeight = r.bottom;
                    }
                }
            }
        });

        et_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the input closes the add panel, since the keyboard will be taking that
                // space.
                ly_add_share.setVisibility(View.GONE);
            }
        });

        iv_personal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Only a personal chat opens person details; in a group chat this icon does
				// nothing.
				if (m_ChatType==1)
				{
					seePersonalDetails(m_personal.getId());
				}
            }
        });

        title_group_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// In a group chat the details are fetched only when logged in online and the
				// network is up; otherwise a toast explains why and nothing is fetched.
				if (m_ChatType==2)
				{
					//#region 判断当前的登录状态,如果是离线登录，不允许用户访问云服务功能
					if (!mApp.isOnlineLogin()) {
						ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
						return;
					}
					//#endregion

					//#region 判断当前网络是否可以
					if (!ConnectUtil.isNetworkConnected(m_Activity)) {
						ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
						return;
					}
					//#endregion

					if (progressDialog == null)
						progressDialog =  ProgressDilogUtil.getProgressDialog(mContext);
					progressDialog.setTitle("请稍等");
					progressDialog.show();

					// The server call runs off the UI thread; the dialog and any navigation are
					// handled back on the UI thread.
					ThreadUtil.runOnSubThreadC(new Runnable(){
						@Override
						public void run() {
							// Passes m_workGroup and its work id, and on success opens the detail
							// screen with that same object.
							final boolean result=mApp.getSurveyLogic().getWorkGroupById(m_workGroup,m_workGroup.getWorkId(),strErr);

							ThreadUtil.runOnUiThread(new Runnable(){
								@Override
								public void run() {
									//关闭进度条
									if(progressDialog!=null && progressDialog.isShowing())
										progressDialog.dismiss();

									if (result)
										WorkGroupDetailActivity.start(mContext,m_workGroup);
									else {
										ToastUtil.showMsgInCenterLong(mContext, "获取工作组详情失败：" + strErr.toString());
									}
								}
							});
						}
					});
				}
            }
        });

        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back hides the keyboard, opens the contacts screen and then finishes this one,
                // so returning there does not come back here.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                mContext.startActivity(new Intent(mContext,ContactsActivity.class));
                finish();
            }
        });

        // 加号图标监听器
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the add panel; the keyboard is hidden first so the two are not shown
                // together, and the list scrolls to the latest message.
                if (ly_add_share.getVisibility() == View.GONE) {
                    // 隐藏输入法
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                    ly_add_share.setVisibility(View.VISIBLE);
                    scrollMyListViewToBottom();
                } else {
                    ly_add_share.setVisibility(View.GONE);
                }
            }
        });

        ly_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task, quick-snap and cloud-query pickers all receive the chat type plus both
                // the person and the group objects, whichever one is in use.
                DailyTaskTbListSelectActivity.start(mContext,m_ChatType,m_personal,m_workGroup);
            }
        });
        iv_quick_snap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuickSnapSelectActivity.start(mContext,m_ChatType,m_personal,m_workGroup);
            }
        });
        iv_cloud_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudServiceSelectActivity.start(mContext,m_ChatType,m_personal,m_workGroup);
            }
        });

        ly_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the media picker for a result with request code 113, with at most 6 items
                // selected.
                Intent intent = new Intent(mContext, PickerActivity.class);
                intent.putExtra("select_mode", 101);
                intent.putExtra("max_select_size", 188743680L);
                intent.putExtra("max_select_count", 6);
                startActivityForResult(intent, 113);
            }
        });

        ly_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the camera screen for a result with request code 114.
                Intent intent = new Intent(mContext, WxCameraActivity.class);
                startActivityForResult(intent, 114);
            }
        });


        // 语音监听器
        iv_audio_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected state of the icon is the mode flag: selected shows the record
                // button and hides the text input, send button and keyboard; unselected reverses
                // this.
                iv_audio_switch.setSelected(!iv_audio_switch.isSelected());
                if (iv_audio_switch.isSelected()) {
                    et_send.setVisibility(View.GONE);
                    bt_send.setVisibility(View.GONE);
                    audioRecordBt.setVisibility(View.VISIBLE);
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(et_send.getWindowToken(), 0);
                } else {
                    et_send.setVisibility(View.VISIBLE);
                    bt_send.setVisibility(View.VISIBLE);
                    audioRecordBt.setVisibility(View.GONE);
                }
            }
        });
        audioRecordBt.setMaxRecordTime(180);
        // The record button's permission flag is set once here from the current RECORD_AUDIO
        // status.
        Boolean isPromession = b_2.b(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        if (isPromession){
            audioRecordBt.setHasRecordPromission(true);
        } else {
            audioRecordBt.setHasRecordPromission(false);
        }
        audioRecordBt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The permission is checked again on each press, so a grant or revoke made after
                // setup updates the button's flag; without permission a toast is shown.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Boolean isPromession = b_2.b(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                    if (isPromession) {
                        if (!audioRecordBt.isHasRecordPromission())
                            audioRecordBt.setHasRecordPromission(true);
                    } else {
                        if (audioRecordBt.isHasRecordPromission()) {
                            audioRecordBt.setHasRecordPromission(false);
                        }
                        Toast toast = Toast.makeText(mContext, "请打开录音权限，录音功能无法使用！", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
                // Returning false lets the record button go on handling the touch itself.
                return false;
            }
        });
        audioRecordBt.setOnAudioTouchListener(new AudioRecordButton.OnAudioTouchListener() {
            @Override
            public void onActionDown() {

            }

            @Override
            public void onActionUp() {

            }
        });
        audioRecordBt.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener() {
            @Override
            public void onFinished(float seconds, String filePath) {
                // Only the recorded file path is passed on; the duration in seconds is not used
                // here.
                sendAudioMsg(filePath);
            }
        });

        view_top_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice detail is opened with the stored topNoticeId together with the id of
                // the current topNotice.
                viewNoticeDetail(topNoticeId,topNotice.getId());
            }
        });
    }
}
