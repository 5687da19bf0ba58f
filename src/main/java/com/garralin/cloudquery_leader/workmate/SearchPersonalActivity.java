/*
 * Lets a user who is logged in online find a person, either by typing search text or by scanning a
 * code, and join a work group by scanning a code that starts with "workGroup:". The screen has two
 * panels: a main panel with back, search and scan buttons, and an edit panel with the text box and
 * a result row. isFinishActivity records which panel is showing, so the back key returns to the
 * main panel instead of closing the screen. Each lookup runs on a worker thread through
 * ThreadUtil, fills the shared personal and strErr fields, and then moves to the UI thread to open
 * PersonalDetailActivity or show a toast. Scan results come back through onActivityResult.
 */
package com.garralin.cloudquery_leader.workmate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.zxing.android.CaptureActivity;
import com.garralin.zxing.bean.ZxingConfig;

import io.reactivex.Flowable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import org.reactivestreams.Publisher;

public class SearchPersonalActivity extends FragmentActivity{
	/**
	 * Variables
	 */
	private Context mContext;
	private GwEditText et_search;
	private LinearLayout ll_search_main, ll_search_edit,ll_search_main_back,ll_search_main_personal,ll_search_main_scan,ll_search_edit_back,ll_search_edit_personal;
	private TextView ll_search_edit_personal_name,ll_search_edit_personal_no_name;
	private ProgressDialog mProgressDialog;
	/**
	 * Passed to every server call so it can write error text, which is then appended to the
	 * failure toasts and used as the error message when a join fails.
	 */
	StringBuffer strErr=new StringBuffer();
	/**
	 * True while the main panel is showing and false while the edit panel is showing; onKeyDown
	 * reads it to decide what the back key does.
	 */
	private boolean isFinishActivity = true;

	private SurveyApp app;
	/**
	 * Replaced with a new instance before each search, which searchWorkGroupInfoToServer then
	 * fills; the UI-thread callback reads it afterward.
	 */
	private Personal personal=new Personal();

	/**
	 * Created in onCreate and holds the join-group subscription; it is disposed and set to null
	 * before the screen finishes or is destroyed.
	 */
	private CompositeDisposable compositeDisposable;
  private TextView searchtitleTvConfirm;
	
	/**
	 * 初始化
	 */
	private void initUI(){
		ll_search_main = findViewById(R.id.ll_search_main);
		ll_search_main_back = findViewById(R.id.ll_search_main_back);
		ll_search_main_personal = findViewById(R.id.ll_search_main_personal);
		ll_search_main_scan = findViewById(R.id.ll_search_main_scan);
		ll_search_edit = findViewById(R.id.ll_search_edit);
		ll_search_edit_back = findViewById(R.id.ll_search_edit_back);
		et_search = findViewById(R.id.et_search);
		searchtitleTvConfirm = findViewById(R.id.tv_search_confirm);

		ll_search_edit_personal = findViewById(R.id.ll_search_edit_personal);
		ll_search_edit_personal_name = findViewById(R.id.ll_search_edit_personal_name);
		ll_search_edit_personal_no_name = findViewById(R.id.ll_search_edit_personal_no_name);

		// The screen opens on the main panel, which matches the starting value of
		// isFinishActivity.
		ll_search_main.setVisibility(View.VISIBLE);
		ll_search_edit.setVisibility(View.GONE);

		// Clearing the box hides both the result row and the not-found row, so no result from a
		// previous search stays visible.
		et_search.setOnClearListener(new GwEditText.OnClearListener() {
			@Override
			public void OnClear() {
				ll_search_edit_personal_no_name.setVisibility(View.GONE);
				ll_search_edit_personal.setVisibility(View.GONE);
			}
		});
	}
	
	private void initClick(){
		ll_search_main_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispose any pending join request before finishing so its callbacks do not run
				// against a closed screen.
				if(compositeDisposable!=null){
					compositeDisposable.dispose();
					compositeDisposable =null;
				}
				finish();
			}
		});
		
		ll_search_main_personal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Search needs both an online login and a working network; either check failing
				// shows a toast and leaves the panel unchanged.
				if(!app.isOnlineLogin()){
					ToastUtil.showMsg(SearchPersonalActivity.this,"离线登录状态，不支持使用该功能!");
					return;
				}
				if (!ConnectUtil.isNetworkConnected(SearchPersonalActivity.this)) {
					ToastUtil.showMsg(SearchPersonalActivity.this,"当前网络连接不可用，请打开网络后再重试！");
					return;
				}

				// Set false so that the back key returns to the main panel instead of finishing.
				isFinishActivity = false;
				ll_search_main.setVisibility(View.GONE);
				ll_search_edit.setVisibility(View.VISIBLE);
				// Setting empty text triggers afterTextChanged, which hides the result row because
				// the trimmed text is empty.
				et_search.setText("");
				showSoftInputFromWindow(et_search);
			}
		});
		
		ll_search_main_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if(!app.isOnlineLogin()){
					ToastUtil.showMsg(SearchPersonalActivity.this,"离线登录状态，不支持使用该功能!");
					return;
				}
				if (!ConnectUtil.isNetworkConnected(SearchPersonalActivity.this)) {
					ToastUtil.showMsg(SearchPersonalActivity.this,"当前网络连接不可用，请打开网络后再重试！");
					return;
				}
				// Opens the scanner with request code 15; onActivityResult matches on this same
				// code.
				Intent intent = new Intent(mContext, CaptureActivity.class);
				//ZxingConfig是扫码配置类
				ZxingConfig zxingConfig = new ZxingConfig();
				 zxingConfig.setPlayBeep(false);//是否播放扫描声音
				 zxingConfig.setShake(true);//是否震动
				 zxingConfig.setDecodeBarCode(true);//是否扫描条形码

				 zxingConfig.setReactColor(R.color.blue);//设置扫描框四个角的颜色
				 zxingConfig.setFrameLineColor(R.color.blue);//设置扫描框边框颜色
				 zxingConfig.setScanLineColor(R.color.blue);//设置扫描线的颜色
				zxingConfig.setFullScreenScan(false);//是否全屏扫描
				intent.putExtra("zxingConfig", zxingConfig);
				startActivityForResult(intent, 15);
			}
		});
		
		ll_search_edit_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				isFinishActivity = true;
				ll_search_main.setVisibility(View.VISIBLE);
				ll_search_edit.setVisibility(View.GONE);
			}
		});
		
		// The result row starts the search with the trimmed box text and shows the progress dialog
		// until the worker thread reports back.
		ll_search_edit_personal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mProgressDialog.setTitle("用户搜索中…");
				mProgressDialog.show();
				// Each search writes into a new object, so fields from an earlier result cannot
				// carry over into this one.
				personal=new Personal();
				ThreadUtil.runOnSubThreadC(new Runnable() {
					
					@Override
					public void run() {
						// Blocking server call, so it runs off the UI thread; it returns whether
						// the request succeeded, fills personal, and writes error text into
						// strErr.
						final boolean succ=app.getSurveyLogic().searchWorkGroupInfoToServer(et_search.getText().toString().trim(),personal, strErr);
						
						ThreadUtil.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
								// Success with an empty id means the request worked but no user
								// matched, so the not-found row is shown in place of the result
								// row.
								if(succ){
									mProgressDialog.dismiss();
									//判断是否存在
									if(TextUtils.isEmpty(personal.getId())){
										ll_search_edit_personal_no_name.setVisibility(View.VISIBLE);
										ll_search_edit_personal.setVisibility(View.GONE);
									}else{
										{
											//当前登录用户本人或好友
											if(personal.getId().equals(app.getUserID()) || personal.isMyFriend()){
												PersonalDetailActivity.start(SearchPersonalActivity.this, personal,2,2);
											}//其他用户
											else{
												PersonalDetailActivity.start(SearchPersonalActivity.this, personal,1,2);
											}
										}
									}
								}else{
									mProgressDialog.dismiss();
									ToastUtil.showMsg(SearchPersonalActivity.this,"用户搜索失败！"+strErr.toString());
								}
							}
						});
					}
				});
			}
		});
		
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any non-blank input shows the result row with the untrimmed text; typing " li "
				// shows " li " in the row, but the search sends "li".
				if (s.toString().trim().length() > 0) {
					ll_search_edit_personal_no_name.setVisibility(View.GONE);
					ll_search_edit_personal.setVisibility(View.VISIBLE);
					ll_search_edit_personal_name.setText(et_search.getText().toString());
				} else {
					ll_search_edit_personal.setVisibility(View.GONE);
				}
			}
		});
		searchtitleTvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input shows a toast; otherwise the search reuses the
				// result row's click handler through callOnClick.
				if(et_search.getText().toString().trim()==null||et_search.getText().toString().trim().equals("")){
					Toast.makeText(mContext,"请输入搜索内容",Toast.LENGTH_SHORT).show();
				}else{
					ll_search_edit_personal.callOnClick();
				}
			}
		});
	}
	
	
	/**
	 * onCreate、onDestroy、onKeyDown
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initUI looks up views, and compositeDisposable must exist
		// before any join request can add to it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_personal);
		ActivityCollector.addActivity(this);
		this.mContext = this;
		app=(SurveyApp) getApplication();
		compositeDisposable=new CompositeDisposable();
		initUI();
		initClick();
		// The progress dialog is created after the listeners are set, which works because it is
		// only used inside click callbacks.
		mProgressDialog = new ProgressDialog(mContext);
		Common.SetProgressDialog(mProgressDialog,0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityCollector.removeActivity(this);
		// Dispose the pending join so its callbacks cannot run after destruction.
		if(compositeDisposable!=null) {
			compositeDisposable.dispose();
			compositeDisposable =null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// On the edit panel, back returns to the main panel, hides the keyboard and consumes the
		// event. On the main panel, back disposes pending work, finishes, and still passes the
		// event to super.
		if(!isFinishActivity){
			if(keyCode== KeyEvent.KEYCODE_BACK){
				isFinishActivity = true;
				ll_search_main.setVisibility(View.VISIBLE);
				ll_search_edit.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
				return true;
			}
		}else if(keyCode== KeyEvent.KEYCODE_BACK){
			if(compositeDisposable!=null) {
				compositeDisposable.dispose();
				compositeDisposable =null;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	// EditText获取焦点并显示软键盘  
	public void showSoftInputFromWindow(EditText editText) {  
	    // Makes the box focusable, focuses it, and then asks the input method to show the keyboard
	    // for it.
	    editText.setFocusable(true);  
	    editText.setFocusableInTouchMode(true);  
	    editText.requestFocus();  
	    InputMethodManager inputManager =(InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
	    inputManager.showSoftInput(editText, 0);
	}  
	
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only a successful scan from request code 15 that carries data is handled; anything
			// else goes straight to super.
			if (resultCode == Activity.RESULT_OK && requestCode == 15 && data != null) {
				{
                    //扫码结果类型为workGroup:code
                    final String content = data.getStringExtra("codedContent");
					// A code with the work-group prefix asks the user to confirm before joining.
					// The full scanned string, prefix included, is sent to applyWorkGroupByQRCode.
					if(content.startsWith("workGroup:")) {
						new AlertDialog.Builder(mContext, R.style.Theme_AppCompat_DayNight_Dialog_Alert).setCancelable(false)
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, int which) {

										// The join runs inside an RxJava chain that is stored in
										// compositeDisposable so back and onDestroy can cancel it.
										// A false result from the call becomes an error whose
										// message is strErr, and that message reaches the error
										// consumer.
										compositeDisposable.add(Flowable.just(content)
												.flatMap(new Function<String, Publisher<Boolean>>() {
													@Override
													public Publisher<Boolean> apply(String workGroupCode) throws Exception {
														boolean succ = app.getSurveyLogic().applyWorkGroupByQRCode(workGroupCode, strErr);
														if(succ) {
															return Flowable.just(succ);
														}
														return Flowable.error(new Throwable(strErr.toString()));
													}
												})
												.compose(RxJavaUtil.flowableTransformerToMain())
												.subscribe(new Consumer<Boolean>() {
													@Override
													public void accept(Boolean success) throws Exception {
														dialog.dismiss();
														if (success) {
															ToastUtil.showMsgInCenterLong(mContext, "加入成功!");
															Intent intent = new Intent();
															// After a successful join, an intent with the action
															// BROADCAST_NEW_GROUP is broadcast so that receivers
															// of that action are told about the new group.
															intent.setAction("BROADCAST_NEW_GROUP");
															mContext.sendBroadcast(intent);
														} else {
															ToastUtil.showMsgInCenterLong(mContext, "加入失败!");
														}
													}
												}, new Consumer<Throwable>() {
													@Override
													public void accept(Throwable throwable) throws Exception {
														dialog.dismiss();
														ToastUtil.showMsgInCenterLong(mContext, "加入失败：" + throwable.getMessage());
													}
												}));
									}
								})
								.setTitle("确认加入?").create()
								.show();
					}
					else{
						// Any other scanned content is used as search text, following the same
						// steps as a typed search, except that a user who is not found produces a
						// toast instead of the not-found row.
						mProgressDialog.setTitle("用户搜索中…");
						mProgressDialog.show();
						personal=new Personal();
						ThreadUtil.runOnSubThreadC(new Runnable() {

							@Override
							public void run() {
								final boolean succ=app.getSurveyLogic().searchWorkGroupInfoToServer(content,personal, strErr);

								ThreadUtil.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
										if(succ){
											mProgressDialog.dismiss();
											//判断是否存在
											if(TextUtils.isEmpty(personal.getId())){
												ToastUtil.showMsg(SearchPersonalActivity.this,"用户不存在！"+strErr.toString());
											}else{
												{
													//当前登录用户本人或好友
													if(personal.getId().equals(app.getUserID()) || personal.isMyFriend()){
														PersonalDetailActivity.start(SearchPersonalActivity.this, personal,2,2);
													}//其他用户
													else{
														PersonalDetailActivity.start(SearchPersonalActivity.this, personal,1,2);
													}
												}
											}
										}else{
											mProgressDialog.dismiss();
											ToastUtil.showMsg(SearchPersonalActivity.this,"用户搜索失败！"+strErr.toString());
										}
									}
								});
							}
						});
					}
				}
			}
			// Called for every result, handled or not.
			super.onActivityResult(requestCode, resultCode, data);
		}
}
