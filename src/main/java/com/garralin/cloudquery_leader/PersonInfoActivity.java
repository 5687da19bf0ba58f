/*
 * Shows the signed-in user's profile and lets them change parts of it: head image, contact fields,
 * password, and a WeChat binding. onCreate binds the views, wires the click handlers, fills the
 * fields from the "user" shared preferences and the local user DB, then registers with the WeChat
 * SDK and a broadcast receiver. Most rows open a child activity for result, and onActivityResult
 * copies the returned text back into the matching TextView. A picked head image is cropped,
 * uploaded from a worker thread, reported to the server, and then reloaded with a refreshed Glide
 * option signature. The WeChat binding flow runs when the auth code arrives as a broadcast.
 */
package com.garralin.cloudquery_leader;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.util.PermissionUtils;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.AppInfoUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GlideRequestOptionUtil;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

/**
 * 个人信息
 */
public class PersonInfoActivity extends BaseActivity
{
	/**
	 * Error buffer passed to the DB and logic calls; failure toasts show whatever text those calls
	 * left in it.
	 */
	private StringBuffer strErr = new StringBuffer();
	private TextView appNameTv, usernameTv, rnameTv,  useridTv, phoneNumTv, ywlyTv, zwzcTv, qqTv, bzTv, wxTv, xqfwTv, qxdjTv,institutionTv,institutionLabelTv;

	private ImageView appIconIv, headIv, wxBtn,rnameRightIv, institutionRightIv;
	private View headView,rnameView,ywlyView,qrView,wxView, wxViewText,institutionRootView, institutionView;
	private Button modifyPwdBtn;
	private PubDef.GwLoginInfo loginInfo;
	private SurveyApp mApp;
	private ProgressDialog mProgressDialog;
	/**
	 * Request codes that tell onActivityResult which child activity is returning; REQUEST_HEAD and
	 * REQUEST_HEAD_CROP are handled as two steps of the same head-image flow.
	 */
	private static final int REQUEST_ZWZC = 1;
	private static final int REQUEST_PHONE = 2;
	private static final int REQUEST_YWLY = 3;
	private static final int REQUEST_QQ = 4;
	private static final int REQUEST_DEPT = 5;
	private static final int REQUEST_HEAD = 6;
	private static final int REQUEST_HEAD_CROP = 7;
	private static final int REQUEST_RNAME = 8;
	private static final int REQUEST_WX_NICKNAME = 9;

	private IWXAPI api;
	private WXEntryBroadcast wxEntryBroadcast;
	private static final int WX_LOGIN_SUC = 201;//微信登录成功
	private static final int WX_LOGIN_FAIL = 202;//微信登录失败
	/**
	 * Used both to register with the SDK and, together with AppSecret, to exchange the auth code
	 * in the receiver.
	 */
	private String APP_ID = "WX_APP_ID_PLACEHOLDER";
	private String AppSecret = "WX_APP_SECRET_PLACEHOLDER";
	/**
	 * Filled by getWxUser with two '#'-separated parts: the WeChat nickname, then a value that is
	 * MD5-hashed before binding.
	 */
	private StringBuffer strWxUser = new StringBuffer();
	private boolean isWxLogin = false;
	private StringBuffer strBind = new StringBuffer();
	/**
	 * Set when the crop activity is launched and read again once REQUEST_HEAD_CROP returns, so it
	 * must survive between those two results.
	 */
	private String newHeadImgPath;//新头像的本地地址
	private static final String TAG = "PersonInfoActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initUI must run before initClick and initData because both use the bound views; regToWx
		// registers the receiver that onDestroy later unregisters.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		setTitle("个人信息");

		// The title-bar edit action is hidden; each field is edited through its own row and child
		// activity.
		tv_edit.setVisibility(View.GONE);

		mApp = (SurveyApp) getApplication();

		// One dialog is shared by the phone upload and the WeChat binding flows.
		mProgressDialog = new ProgressDialog(mContext);
		Common.SetProgressDialog(mProgressDialog, ProgressDialog.STYLE_SPINNER);

		initUI();
		initClick();
		initData();
		initCameraPermission();
		regToWx();
	}
	@Override
	protected void onDestroy() {
		// Balances the registerReceiver call made in initWxBroadcast via regToWx.
		unregisterReceiver(wxEntryBroadcast);
		super.onDestroy();
	}
	private void initUI()
	{
		appIconIv = (ImageView) findViewById(R.id.activity_personinfo_iv);
		appNameTv = (TextView) findViewById(R.id.activity_personinfo_app_name);
		headView = findViewById(R.id.activity_personinfo_head);
		headIv = (ImageView) findViewById(R.id.activity_personinfo_head_iv);
		usernameTv = (TextView) findViewById(R.id.activity_personinfo_username);
		useridTv = (TextView) findViewById(R.id.activity_personinfo_id);
		rnameTv = (TextView) findViewById(R.id.activity_personinfo_rname);
		rnameView = findViewById(R.id.activity_personinfo_rname_parent);
		rnameRightIv = (ImageView) findViewById(R.id.activity_personinfo_rname_right);
		institutionLabelTv = (TextView) findViewById(R.id.activity_personinfo_institution_label);
		institutionTv = (TextView) findViewById(R.id.activity_personinfo_institution);
		institutionRootView = findViewById(R.id.activity_personinfo_institution_root);
		institutionView = findViewById(R.id.activity_personinfo_institution_parent);
		institutionRightIv = (ImageView) findViewById(R.id.activity_personinfo_institution_right);
		//roleId 为 10007 时标签显示为所属单位，其余显示为工作单位
		Object roleId = SharedPrefrencesUtil.getData(mContext, "user", "roleId", "");
		if ("10007".equals(roleId)){
			institutionLabelTv.setText("所属单位：");
		}else {
			institutionLabelTv.setText("工作单位：");
		}

		zwzcView = findViewById(R.id.activity_personinfo_zwzc);
		zwzcTv = (TextView) findViewById(R.id.activity_personinfo_zwzc_tv);
		ywlyView = findViewById(R.id.activity_personinfo_ywly);
		ywlyTv = (TextView) findViewById(R.id.activity_personinfo_ywly_tv);
		phoneNumView = findViewById(R.id.activity_personinfo_phonenum);
		phoneNumTv = (TextView) findViewById(R.id.activity_personinfo_phonenum_tv);
		qqView = findViewById(R.id.activity_personinfo_qq);
		qqTv = (TextView) findViewById(R.id.activity_personinfo_qq_tv);
		bzTv = (TextView) findViewById(R.id.activity_personinfo_bz_tv);
		qrView = findViewById(R.id.activity_personinfo_qr);
		wxView = findViewById(R.id.activity_personinfo_wx);
		wxViewText = findViewById(R.id.activity_personinfo_wx_text);
		wxTv = (TextView) findViewById(R.id.activity_personinfo_wx_tv);
		modifyPwdBtn = (Button) findViewById(R.id.activity_personinfo_btn_modify);
		
		xqfwTv = (TextView) findViewById(R.id.activity_personinfo_xqfw);
		qxdjTv = (TextView) findViewById(R.id.activity_personinfo_qxdj);

		// If the icon lookup throws, the bundled logo is shown instead.
		try
		{
			appIconIv.setImageDrawable(AppInfoUtil.getAppIcon(this));
		} catch (Exception e)
		{
			appIconIv.setImageResource(R.drawable.log_logo);
		}
	}

	/**
	 * These row views are declared here but bound in initUI, before initClick attaches their
	 * listeners.
	 */
	private View zwzcView;
	private View phoneNumView;
	private View qqView;

	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		// 将应用的appId注册到微信
		api.registerApp(APP_ID);
		// The receiver is registered right after the API so the auth result broadcast has a
		// handler.
		initWxBroadcast();
	}

	private void initData()
	{
		// A failed name lookup falls back to a fixed display name.
		try
		{
			appNameTv.setText(AppInfoUtil.getAppName(this));
		} catch (Exception e)
		{
			e.printStackTrace();
			appNameTv.setText("智能管理");
		}
		// With no URL, headIv keeps its layout default; the shared option is used so later
		// signature updates affect this load too.
		if (!TextUtils.isEmpty(mApp.getUserImgUrl()))
		{
			//使用头像的请求选项加载，便于头像更新后刷新
			Glide.with(mContext.getApplicationContext()).load(mApp.getUserImgUrl())
					.apply(mApp.getUserImgOption())
					.into(headIv);
		}

		usernameTv.setText((String) SharedPrefrencesUtil.getData(mContext, "user", "username", ""));
		useridTv.setText((String) SharedPrefrencesUtil.getData(mContext, "user", "userId", ""));

		qqTv.setText((String) SharedPrefrencesUtil.getData(mContext, "user", "qq", ""));
		bzTv.setText((String) SharedPrefrencesUtil.getData(mContext, "user", "bz", ""));
		xqfwTv.setText((String) SharedPrefrencesUtil.getData(mContext, "user", "xqfw", ""));
		// Stored as an Integer; the default 0 maps to an empty label in getQxdfFromUserLevel.
		int level = (Integer) SharedPrefrencesUtil.getData(mContext, "user", "userLevel", 0);
		qxdjTv.setText(getQxdfFromUserLevel(level));

		// The institution is shown only when getUserInfo returns true for the app's account
		// object; otherwise the field is cleared.
		if(UserDbManager.getInstance(this).getUserInfo(mApp.getMyAccount(),strErr)){
			institutionTv.setText(StringUtil.getString(mApp.getMyAccount().institution,""));
		}else{
			institutionTv.setText("");
		}

		String phoneNum = (String) SharedPrefrencesUtil.getData(mContext, "user", "phone_num", "");
		phoneNumTv.setText(phoneNum);

		String zwzc = (String) SharedPrefrencesUtil.getData(mContext, "user", "zwzc", "");
		zwzcTv.setText(zwzc);

		String ywly = (String) SharedPrefrencesUtil.getData(mContext, "user", "ywly", "");
		ywlyTv.setText(ywly);

		rnameTv.setText((String) SharedPrefrencesUtil.getData(mContext, "user", "rname", ""));

		wxTv.setText((String) SharedPrefrencesUtil.getData(mContext, "user", "wx", ""));
	}
	
	/**
	 * Maps a user level to its administrative tier label, e.g. 3 gives "市级"; anything outside
	 * 1..6, including the default 0, gives "".
	 */
	public  String getQxdfFromUserLevel(int pUserLevel)
	{
		switch (pUserLevel) 
		{
		case 1:
			return "国家级";
		case 2:
			return "省级";
		case 3:
			return "市级";
		case 4:
			return "县级";
		case 5:
			return "乡镇级";
		case 6:
			return "村级";
		default:
			return "";
		}		
	}

	private void initClick()
	{
		// Validates the phone number, then uploads only that field; the other updateUserInfo
		// arguments are passed as null.
		tv_edit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Empty input is rejected first, then the number must pass
				// PhoneNumUtil.isMobileNO.
				if (TextUtils.isEmpty(phoneNumTv.getText().toString().trim()))
				{
					ToastUtil.showMsg(PersonInfoActivity.this, "手机号码不能为空！");
					return;
				}
				if (!PhoneNumUtil.isMobileNO(phoneNumTv.getText().toString().trim()))
				{
					ToastUtil.showMsg(PersonInfoActivity.this, "手机号码不合法！");
					return;
				}
				mProgressDialog.setTitle("数据上传中…");
				mProgressDialog.show();
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						// Runs on a plain thread because updateUserInfo talks to the server; both
						// outcomes post their dialog and toast work back to the UI thread.
						if (!mApp.getSurveyLogic().updateUserInfo(phoneNumTv.getText().toString(), null, null, null, null, null, null, strErr))
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									mProgressDialog.dismiss();
									ToastUtil.showMsg(PersonInfoActivity.this, "编辑失败！" + strErr.toString());
								}
							});

						} else
						{
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									ToastUtil.showMsg(PersonInfoActivity.this, "修改成功！");
									mProgressDialog.dismiss();
									tv_edit.setText("编辑");
									// On success the number is committed under the "tel" key of
									// the user preferences.
									SharedPreferences sp = mContext.getSharedPreferences("user", MODE_PRIVATE);
									SharedPreferences.Editor edit = sp.edit();
									edit.putString("tel", phoneNumTv.getText().toString());
									edit.commit();
								}
							});
						}
					}
				}).start();
			}
		});
		modifyPwdBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Password change needs both an online login and a live network connection; either
				// failure shows a toast and stops here.
				if (!mApp.isOnlineLogin()) {
					ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
					return;
				}
				if (!ConnectUtil.isNetworkConnected(m_Activity))
				{
					ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
					return;
				}
				modifyPwd();
			}
		});
		headView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If the camera permission is missing, a grant dialog is shown and the picker is
				// not opened.
				if(isSetCameraPermission()){
					return;
				}
				choseHead();
			}
		});
		zwzcView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Each row passes its current text to the editor; the edited value comes back as
				// result_info and is applied in onActivityResult.
				Intent intent = new Intent(mContext, ModifyJobRankActivity.class);
				intent.putExtra("last_jobrank", zwzcTv.getText().toString());
				startActivityForResult(intent, REQUEST_ZWZC);
			}
		});
		phoneNumView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
				intent.putExtra("extra_info", phoneNumTv.getText().toString().trim());
				// extra_info_type selects which field the shared editor handles: 1 phone, 4 QQ, 3
				// ywly, 7 real name.
				intent.putExtra("extra_info_type", 1);
				startActivityForResult(intent, REQUEST_PHONE);
			}
		});
		qqView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
				intent.putExtra("extra_info", qqTv.getText().toString().trim());
				intent.putExtra("extra_info_type", 4);
				startActivityForResult(intent, REQUEST_QQ);
			}
		});
		ywlyView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
				intent.putExtra("extra_info", ywlyTv.getText().toString().trim());
				intent.putExtra("extra_info_type", 3);
				startActivityForResult(intent, REQUEST_YWLY);
			}
		});
		rnameView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mContext, ModifyPersonInfoActivity.class);
				intent.putExtra("extra_info", rnameTv.getText().toString().trim());
				intent.putExtra("extra_info_type", 7);
				startActivityForResult(intent, REQUEST_RNAME);
			}
		});
		
		qrView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//启动二维码
				Intent intent = new Intent(mContext,PersonQRActivity.class);
				mContext.startActivity(intent);
			}
		});

		// A non-empty WeChat nickname means an account is bound, so the row opens the unbind
		// screen; otherwise it starts a new authorization request.
		wxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(wxTv.getText().toString().trim())){
					if (!ConnectUtil.isNetworkConnected(mContext))
					{
						ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
						return;
					}
					Intent intent1 = new Intent(mContext, CancelWxAccountActivity.class);
					startActivityForResult(intent1,REQUEST_WX_NICKNAME);
				}else{
					if (ConnectUtil.isNetworkConnected(mContext))
					{
						SendAuth.Req req = new SendAuth.Req();
						// snsapi_userinfo asks for user-info scope; the auth code is then handled
						// by WXEntryBroadcast, which listens for BROADCAST_WX.
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						api.sendReq(req);
					}else {
						ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
					}
				}
			}
		});
	}

	private void modifyPwd() {
		Intent intent = new Intent(this, ModifyPwdActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Cancelled or failed child results are ignored completely.
		if (resultCode == RESULT_OK)
		{

			// Returns early because the nickname result does not use the shared result_info path
			// at the end.
			if (requestCode == REQUEST_WX_NICKNAME){//微信账号页面返回的昵称
				String wxNick = data.getStringExtra("wxNick");
				wxTv.setText(wxNick);
				return;
			}

			// Text rows set modified and targetTv here; the TextView itself is updated once, at
			// the end of the method.
			String modified = "";
			TextView targetTv = null;
			if (requestCode == REQUEST_ZWZC)
			{
				modified = data.getStringExtra("result_info");
				targetTv = zwzcTv;
			} else if (requestCode == REQUEST_PHONE)
			{
				modified = data.getStringExtra("result_info");
				targetTv = phoneNumTv;
			} else if (requestCode == REQUEST_YWLY)
			{
				modified = data.getStringExtra("result_info");
				targetTv = ywlyTv;
			}  else if (requestCode == REQUEST_QQ)
			{
				modified = data.getStringExtra("result_info");
				targetTv = qqTv;
			} else if (requestCode == REQUEST_DEPT){
				modified = data.getStringExtra("result_info");
				targetTv = institutionTv;
			} else if (requestCode == REQUEST_RNAME)
			{
				modified = data.getStringExtra("result_info");
				targetTv = rnameTv;
			}
			else if (requestCode == REQUEST_HEAD)
			{
				// The picker returns a list of paths; only the first is used, and nothing happens
				// if the list is empty or that file no longer exists.
				List<String> photos = data.getStringArrayListExtra("picker_result");
				if (CollectionUtil.isNotEmpty(photos))
				{// 单选，只需要一个就可以了
					File file = new File(photos.get(0));
					if(file.exists()){
						File picFolder = new File(SurveyApp.TEMP_PATH);
						if (!picFolder.exists())
						{
							picFolder.mkdirs();
						}
						// The crop output gets a unique name from the current time, e.g.
						// TEMP_PATH/<millis>.jpg, and the folder is created first if it is
						// missing.
						newHeadImgPath = SurveyApp.TEMP_PATH + File.separator + System.currentTimeMillis() + ".jpg";
						// Crops to a 1:1 square scaled to 200x200; the result comes back as
						// REQUEST_HEAD_CROP.
						cropImageUri(m_Activity, Uri.fromFile(new File(photos.get(0))), Uri.fromFile(new File(newHeadImgPath)), 1, 1, 200, 200, REQUEST_HEAD_CROP);
					}
				}
				// Returns so the text-row update below is skipped; the upload happens only after
				// cropping.
				return;
			}else if(requestCode == REQUEST_HEAD_CROP){//裁剪完成后在子线程上传头像
				// Upload chain on a worker thread: fetch storage credentials, put the cropped
				// file, report the server path, then refresh the cached image on the UI thread.
				ThreadUtil.runOnSubThreadC(new Runnable() {
					@Override
					public void run() {
						// Creates the ApplyOss holder once so getapplyOSS has an object to fill;
						// later uploads reuse it.
						if (mApp.getApplyOss() == null){
							mApp.setApplyOss(new PubDef.ApplyOss());
						}
						if(mApp.getSurveyLogic().getapplyOSS(mApp.getApplyOss(),strErr)){
							final OSSAndOBS ossAndOBS = new OSSAndOBS(mContext, mApp.getApplyOss());
							//服务器的照片名称规则头像：headImg/{userid}/{userid}.jpg
							final String serverPath = String.format("%s/%s/%s.jpg","headImg",mApp.getUserID(),mApp.getUserID());
							ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
								@Override
								public void onFailure(String str) {
									ToastUtil.showMsg(mContext,"头像设置失败："+str);
								}

								@Override
								public void onSuccess() {
									// The server call runs inside the upload callback itself; only
									// its boolean result is carried to the UI thread.
									final boolean result = mApp.getSurveyLogic().uploadHeadImgUrl(serverPath,strErr);
									ThreadUtil.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(result){
												//将头像路径存储到本地，以备后面显示头像时使用
												final String headImgPath = "http://"+mApp.getApplyOss().bucket+"." + String.valueOf(mApp.getApplyOss().endpoint).replaceFirst("^http://", "")+ File.separator + serverPath;
												Log.i("haha","img url: "+headImgPath);
												// The relative server path is kept under
												// user_imgurl; the full URL is saved under
												// full_user_imgurl only when bucket, endpoint and
												// path are all non-empty.
												SharedPrefrencesUtil.saveData(mContext, "user", "user_imgurl", serverPath);

												if (mApp.getApplyOss() != null && !TextUtils.isEmpty(mApp.getApplyOss().bucket) && !TextUtils.isEmpty(mApp.getApplyOss().endpoint) && !TextUtils.isEmpty(serverPath)){
													mApp.setUserImgUrl(headImgPath);
													SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl", headImgPath);
												}else{
													mApp.setUserImgUrl("");
													SharedPrefrencesUtil.saveData(mContext, "user", "full_user_imgurl", "");
												}

												//先保存更新时间，再更改glide options的签名值
												final long urlSaveTime = System.currentTimeMillis();
												SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
												SharedPreferences.Editor edit = sp.edit();
												edit.putLong("user_url_time",urlSaveTime);
												edit.commit();
												// Clears Glide's memory cache here on the UI thread
												// before the reload.
												Glide.get(mContext).clearMemory();
												GlideRequestOptionUtil.updateOptions(mApp.getUserImgOption(),urlSaveTime);
												//更新mapUserImgOption
												GlideRequestOptionUtil.updateOptions(mApp.getMapUserImgOption(),urlSaveTime);

												//加载新头像
												Glide.with(mContext).asBitmap()
														.load(headImgPath)
														.apply(mApp.getUserImgOption())
														.listener(new RequestListener<Bitmap>() {
															@Override
															public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
																e.printStackTrace();
																Log.e("haha","img onLoadFailed: "+e.getMessage());
																return false;
															}

															@Override
															public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
																Log.i("haha","img onResourceReady: ");
																return false;
															}
														})
														.into(headIv);
												// Broadcasts user.img.update so other screens
												// holding the head image can reload it.
												Intent intent_im = new Intent("user.img.update");
												sendBroadcast(intent_im);
											}else{
												ToastUtil.showMsg(mContext,"头像设置失败："+String.valueOf(strErr));
											}
										}
									});
								}
							});

							//判断文件是否存在
							if(new File(newHeadImgPath).exists()){
								ossAndOBS.putFile(newHeadImgPath, serverPath, 1);
							}
						}else{
							// Credential fetch failed; the error text is shown on the UI thread.
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showMsg(mContext,"头像设置失败："+String.valueOf(strErr));
								}
							});
						}
					}
				});
			}
			// Only the text rows reach this point with a non-null target; the head-image branches
			// either return or leave it null.
			if(targetTv != null)
				targetTv.setText(modified);
		}
	}
	/**
	 * Opens the photo picker for one image with the camera option shown, but only for an online
	 * login with network.
	 */
	public void choseHead(){
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(m_Activity))
		{
			ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		Intent intent = new Intent(mContext, PhotoPickerActivity.class);
		intent.putExtra("is_show_camera", true);
		intent.putExtra("select_mode", 0);
		intent.putExtra("str_title", "");//不带标题
		startActivityForResult(intent, REQUEST_HEAD);
	}

	/** 微信广播 */
	private class WXEntryBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(null != intent){
				final String code = intent.getStringExtra("CODE_WX");
				// An empty or missing code is treated as a refused authorization.
				if (TextUtils.isEmpty(code)) {
					ToastUtil.showMsg(mContext, "已拒绝授权！");
					return;
				}else {
					mProgressDialog.show();
					mProgressDialog.setTitle("请稍后…");
					new Thread(new Runnable() {
						@Override
						public void run() {
							final PubDef.WeChatBind bind = new PubDef.WeChatBind();
							StringBuffer str = new StringBuffer();
							// The token call returns "token#openid" in str; fewer than two '#'
							// parts is handled like a failure and shows strErr.
							if (mApp.getSurveyLogic().getWxAccessToken(APP_ID, AppSecret, code, str, strErr) && str.toString().split("#").length >= 2) {
								bind.wx_access_token = str.toString().split("#")[0];
								bind.openid = str.toString().split("#")[1];
								if (mApp.getSurveyLogic().getWxUser(str.toString().split("#")[0], str.toString().split("#")[1], strWxUser, strErr) && strWxUser.toString().split("#").length >= 2) {
									bind.wxuser = strWxUser.toString().split("#")[0];
									// The second user part is stored as its MD5 hash, and md5 =
									// true marks bind.wxcode as already hashed.
									bind.wxcode = PubDef.getMD5(strWxUser.toString().split("#")[1]);
									bind.md5 = true;
									// The bind call gets its own local buffer, which shadows the
									// field strErr for the rest of this block.
									final StringBuffer strErr = new StringBuffer();
									final boolean result  = mApp.getSurveyLogic().bindWeChat(bind,strBind,strErr);
									mProgressDialog.dismiss();
									// Toasts and view updates are posted to the UI thread.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(result){
												Toast.makeText(mContext,"微信绑定成功！",Toast.LENGTH_SHORT).show();
												// Saving the nickname lets initData show it later
												// and switches the row to the unbind path.
												SharedPrefrencesUtil.saveData(mContext, "user", "wx", bind.wxuser);
												wxTv.setText(bind.wxuser);
											}else{
												Toast.makeText(mContext,"微信绑定失败！",Toast.LENGTH_SHORT).show();
											}
										}
									});
								}else {
									mProgressDialog.dismiss();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(mContext,strErr.toString(),Toast.LENGTH_SHORT).show();
										}
									});
								}
							}else {
								mProgressDialog.dismiss();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(mContext,strErr.toString(),Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					}).start();
				}
			}
		}
	}
	/** 初始化微信广播 */
	private void initWxBroadcast() {
		wxEntryBroadcast = new WXEntryBroadcast();
		IntentFilter intentFilter = new IntentFilter(
				"BROADCAST_WX");
		// From API 33 the receiver is registered with the not-exported flag; older versions use
		// the two-argument call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(wxEntryBroadcast, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(wxEntryBroadcast, intentFilter);
		}
	}
	//启动 剪切照片
	public static void cropImageUri(Activity m_Activity, Uri uri, Uri outputUri, int aspectX, int aspectY, int width, int height, int requestCode) {
		// Builds a crop request; return-data false and EXTRA_OUTPUT make the cropper write the
		// image to outputUri instead of returning a bitmap.
		Intent i = new Intent("com.android.camera.action.CROP");
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setDataAndType(uri, "image/*");
		i.putExtra("crop", "true");
		i.putExtra("aspectX", aspectX);
		i.putExtra("aspectY", aspectY);
		i.putExtra("outputX", width);
		i.putExtra("outputY", height);
		i.putExtra("scale", true);
		i.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		i.putExtra("return-data", false);
		i.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		i.putExtra("noFaceDetection", true); // no face detection
		m_Activity.startActivityForResult(i, requestCode);
	}
	/**
	 * 申请相机权限
	 * */
	@Permission(value = {Manifest.permission.CAMERA},requestCode = 122) 
	private void initCameraPermission(){
	}
	/**
	 * Matches code 122 from the Permission annotation on initCameraPermission and explains how to
	 * enable the camera permission.
	 */
	@PermissionCancel(rquestCode = 122) //就是上面的 requestCode
	public void onTakeMediaPermissionCancel() {
		ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
	}
	/**
	 * 相机权限未开启时弹出授权提示并返回 true
	 * */
	private boolean isSetCameraPermission() {
		// Returns true, after showing a dialog that can open system settings, when the camera
		// permission is not granted; callers stop on true.
		boolean isAllow = (PermissionChecker.checkSelfPermission(m_Activity, Manifest.permission.CAMERA) ==
				PackageManager.PERMISSION_GRANTED);
		if (!isAllow) {
			final LogoffDialog logoffDialog = new LogoffDialog(
					m_Activity, null, "App需要您的手机相机权限来进行拍照\n否则无法正常运行,是否授权？", 2);
			logoffDialog.setOperateStr("退出", "去授权");
			logoffDialog
					.setOnDialogListener(new LogoffDialog.OnDialogListener() {
						@Override
						public void setConfirm(LogoffDialog logoffDialog) {
							logoffDialog.dismiss();
							PermissionUtils.startAndroidSettings(m_Activity);
						}

						@Override
						public void setcancel(LogoffDialog logoffDialog) {
							logoffDialog.dismiss();
						}
					});
			logoffDialog.setCanceledOnTouchOutside(false);
			logoffDialog.show();
			// The dialog size is set after show, as 90% width and 23% height fractions.
			logoffDialog.setWH(0.9d, 0.23d);
			return true;
		}
		return false;
	}
}
