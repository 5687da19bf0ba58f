/*
 * Shows the spots of one configured survey task, stored as rows of a per-task SQLite table, in
 * four tabs chosen by f_status. The user can upload checked rows to cloud storage, submit them for
 * approval, or pull updated task data from a downloaded archive. onCreate reads the task from the
 * intent, opens the data manager, loads all four lists and draws the current tab through setData.
 * An upload passes through attachment and photo checks, a confirmation dialog and online checks,
 * then runs on a worker thread inside ConfigTaskUploadManager; results come back to the shared
 * handler by message code, which writes new field values to the database and reloads the lists.
 * Three tabs page SINGLE_LENGTH rows at a time, using the current list size as the query offset,
 * and the shared strErr buffer carries error text from database and network calls to toasts.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.UploadGroupConfigTuban;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.configtask.upload.adapter.ConfigTaskUploadAdapter;
import com.garralin.cloudquery_leader.configtask.upload.adapter.ConfigTaskUploadWeiExAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.XfjbBackEntitiy;
import com.garralin.cloudquery_leader.download.DownLoadTask;
import com.garralin.cloudquery_leader.download.OnProgressListener;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.ImgLoseTipDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 成果提交界面
 */
public class ConfigTaskUploadActivity extends BaseActivity implements OnClickListener {

	/**
	 * Message.what codes posted by ScrollListener3 and ScrollListener2 when a further page has
	 * been read; they share the handler's switch with the literal codes 111 to 291, so a new code
	 * must not reuse any of those values.
	 */
	public static final int SUBMITTED_LIST_SCROLL = 1929;
	public static final int UNSUBMIT_LIST_SCROLL = 1110;

	private View filterView;
	private ImageView upload_select_gray_iv;
	private ImageView upload_select_blue_iv;
	private LinearLayout upload_selectall;
	private TextView uploadNumTv;
	private TextView uploadTv;
	private View rl_submit_btn;
	private TextView submitNumTv;
	private TextView submitTv;
	private LinearLayout filterTitleLl; //“筛选”关联ll
	private TextView ytjTv;
	private TextView wtjTv;
	private LinearLayout snapKplxP; //快拍类型关联ll
	private TextView sddyTv;
	private TextView jcjdTv;
	private TextView nfspTv;
	private TextView phjgTv;
	private TextView gdbhTv;
	private TextView zzxmgzTv;
	private TextView tdwfxcTv;
	private TextView kswfxcTv;
	private TextView dzzhyhxcTv;
	private TextView clbzxcTv;
	private TextView qtTv;
	private TextView reset;
	private TextView ok;
	/**
	 * Sort settings for the time-sort button; onClick flips its direction, sortData reads it, and
	 * every tab switch replaces it with a fresh instance so a sort does not carry over to another
	 * tab.
	 */
	private FilterBean filterBean = new FilterBean();
	/**
	 * Collects the filter chip views found in initView; initClick gives each one a listener that
	 * only toggles its own selected state.
	 */
	private List<View> filterViews = new ArrayList<>();
	private FrameLayout filterFrame; //筛选

	private ConfigTaskUploadAdapter yiUploadAdapter; //已上传界面
	private ConfigTaskUploadWeiExAdapter uploadWeiExAdapter; //待提交数据列表界面
	private ListView data_yi_upload_lv; //已上传列表
	private ListView data_wei_upload_lv; //待提交列表
	private ExpandableListView expandWeiUploadExlist; //待提交列表（更多状态）
	private ListView data_wei_submit_lv; //未提报列表
	private ListView data_yi_submit_lv; //已提报列表

	private RelativeLayout uploadWarringRl; //提示
	private TextView uploadInfoContent; //内容
	private TextView comformTv; //我知道了

	private View uploadMyView;
	private View uploadOrganView;

	private ConfigTaskDataManager dataManager;
	private LinearLayout activity_data_upload_none; //未找到信息提示
	private TextView tv_data_upload_none_name; //提示内容
	private TextView tv_ybrw_bizname; //业务名
	private TextView tipView;
	private TextView emptyTipView;

	/**
	 * True only when the account has a non-empty institution; it decides whether initView enables
	 * the organ upload button and whether the organ confirmation dialog shows the institution
	 * line.
	 */
	private boolean isHaveOrgan;

	/**
	 * Extra SQL text appended verbatim after the status condition of every list query, the paging
	 * queries included; taken from the intent and set to "" when absent, so a missing extra adds
	 * nothing to the SQL.
	 */
	private String filterSql;  //筛选条件
	private View tab_dczf_msg; //消息tab
	private ImageView iv_tab_dczf_msg; //消息图标（有新消息红色，否则灰色）
	private View divider_dczf_msg;

	private View frame_dczf_msg;
	private View frame_tj;
	private TextView tv_dczf_msg_top; //待同步消息（顶部文字）
	private ImageView iv_dczf_msg; //待同步消息图片
	private View view_dczf_msg_bottom; //待同步消息底部视图

	private TextView tv_wei_upload;
	private TextView tv_yi_upload;
	private TextView tv_wei_submit;
	private TextView tv_yi_submit;
	private LinearLayout rl_upload_btn; //待提交下的上传按钮组
	private ConfigTaskTuban taskTuban;
	private ConfigTaskInfo taskInfo;
	private List<ConfigTaskTuban> allWtjGalleryList = new ArrayList<ConfigTaskTuban>(); //待提交数据源（地块、图斑）
	private List<ConfigTaskTuban> allYtjGalleryList = new ArrayList<ConfigTaskTuban>(); //已提交数据源
	/**
	 * Its size is the LIMIT offset for the next page, so rows should only be appended between
	 * loads; removing one would make the next query return a row already shown. Example: after two
	 * pages the size is 40 and the next query reads "limit 40,20".
	 */
	private List<ConfigTaskTuban> allShowYtjGalleryList = new ArrayList<ConfigTaskTuban>(); //已提交数据（分页展示）
	private List<ConfigTaskTuban> unSubmitTubanList = new ArrayList<ConfigTaskTuban>(); //待提报数据源
	private List<ConfigTaskTuban> submittedTubanList = new ArrayList<ConfigTaskTuban>(); //已提报数据源
	
	/**
	 * True while no page load is in flight for the submitted list; a scroll trigger clears it and
	 * handler case 291 sets it again. loadFinishFlag2 and loadFinishFlag3 play the same part for
	 * the unsubmitted and approved lists with their own handler codes.
	 */
	private volatile boolean loadFinishFlag = true;
	private boolean loadFinishFlag2 = true;
	private boolean loadFinishFlag3 = true;
	private ConfigTaskUploadAdapter unSubmitAdapter; //未提报列表
	private ConfigTaskUploadAdapter submittedAdapter; //已提报列表


	/**
	 * Set after a successful upload; backHandle then broadcasts "task.change" as the screen is
	 * left.
	 */
	private boolean isUpload = false;

	/**
	 * Toggled by the select-all control; it only decides which of the two select icons
	 * refreshSelAllView shows and changes no row's checked state.
	 */
	private boolean mIsSelAll = true;
	/**
	 * Tab ids; mUploadType holds one of them, and the same value is handed to
	 * ConfigTaskUploadAdapter as its display mode.
	 */
	public static int WEI_UPLOAD = 1;// 待上传
	public static int YI_UPLOAD = 2;// 已上传
	public static int WEI_SUBMIT = 3;//待提报
	public static int YI_SUBMIT = 4;//已提报
	/**
	 * Currently shown tab, read by setData and by the handler cases that redraw the screen after
	 * an upload, a pre-check or an approval.
	 */
	private int mUploadType = WEI_UPLOAD;
	/**
	 * HTML text rendered with Html.fromHtml by checkWarn in the first-use notice panel.
	 */
	private String upload_warring = " <font color=\"#333333\">【成果提交】默认提交到您的</font><font color=\"#4287FF\">单位云盘</font><font color=\"#333333\">，如果是通过工作组下发的任务则会提交到对应的</font><font color=\"#4287FF\">工作组云盘</font><font color=\"#333333\">，您可随时登录web端查看。</font>";
	private List<PubDef.GwMessage> messageList = new ArrayList<>();

	private int needImportNum = 99999999;
	private int importedNum = 0;
	private List<Gallery> galleryList = new ArrayList<>();
	/**
	 * Error sink shared by the database and network calls in this class, on the UI thread and on
	 * worker threads; callers read it with toString after a call reports failure.
	 */
	StringBuffer strErr = new StringBuffer();

	/**
	 * Page size for the three paged lists; every paging query ends with "limit <current list
	 * size>,20".
	 */
	private static int SINGLE_LENGTH = 20; //单页显示数量

	private boolean hasDczfMsg = false;
	private boolean isFirstIn = true;
	private UploadDialog uploadDialog;
	UploadDialog synDialog;
	private UploadDialog dialog;
	private ImageView iv_title_task_syn;
	private View titleTaskSyn;
	private TextView tv_title_task_syn;
	private long lastServerDczfMsgTime;
	/**
	 * Filled by synConfigTask with unread type-3 messages that carry data and are not yet handled;
	 * only the first entry is loaded.
	 */
	List<PubDef.GwMessage> needSynMegs = new ArrayList<>();
	private View ybrw_group;
	private View ybrw_biz_divider;
	private TextView tv_ybrw_cloud_open;
	private ImageView iv_ybrw_sel;

	/**
	 * Created and registered for "new.msg.config" by initBroadcast and unregistered in onDestroy.
	 */
	private DczfMsgBroadcastReceiver mDczfMsgBroadcastReceiver;

	private ImgLoseTipDialog loseTipDialog;

	/**
	 * Filled by checkUploadImgs, checkUpGroupImgs or checkTubanImgs, each of which clears it
	 * first; a row lands here after its media records were deleted and its f_status set to 2.
	 */
	private List<ConfigTaskTuban> noImgsTuban = new ArrayList<>(); //完全无照片的图斑列表
	private List<ConfigTaskTuban> havePartImgsTuban = new ArrayList<>(); //照片部分丢失的图斑
	/**
	 * Filled by checkUploadImgs2 after clearing it; each row is added at most once per check, and
	 * its f_status 2 is already saved to the database by then.
	 */
	private List<ConfigTaskTuban> lackImgsTuban = new ArrayList<>(); //照片丢失的图斑
	private ArrayList<TaskGroupInfo> listGroupInfos;
	/**
	 * Taken from the "request_code" intent extra, -1 when absent.
	 */
	private int requestCode;
	private ProgressDialog mProgressDialog;
	/**
	 * Result of the last task-data sync, written on the sync worker thread.
	 */
	boolean bResult;

	/**
	 * Item count of the list when its last page load started; a load starts only when the count
	 * has changed, so scrolling to the bottom again after an empty page does not query again.
	 * Example: 20 rows, a load starts at count 20; the page returns nothing, the footer is
	 * removed, the count is back to 20 and no new load follows. The 2 and 3 variants serve the
	 * unsubmitted and approved lists.
	 */
	int lastTotalCount = 0; // 防止在同一状态下 重复获取数据
	int lastTotalCount2 = 0;
	int lastTotalCount3 = 0;

	/**
	 * Shared back path for onBackPressed and the m_back click: an open filter panel is closed
	 * first and the screen stays; otherwise "task.change" is broadcast when an upload has
	 * happened, then the activity handles back as usual.
	 */
	private void backHandle(){
		if(filterFrame.getVisibility()==View.VISIBLE){
			filterFrame.setVisibility(View.GONE);
			return;
		}
		if(isUpload){
			Intent intent = new Intent("task.change");
			mContext.sendBroadcast(intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		backHandle();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_upload);
		setTitle("成果提交");
		// isHaveOrgan has to be set before initView, which enables or disables the organ button
		// from it.
		if(app.getMyAccount() != null && app.getMyAccount().institution != null && !app.getMyAccount().institution.equals("")){
			isHaveOrgan = true;
		}else{
			isHaveOrgan = false;
		}

		// Null becomes "" because the value is concatenated into every list query.
		filterSql =getIntent().getStringExtra("filterSql");
		if(filterSql ==null){
			filterSql = "";
		}

		// taskInfo and taskTuban are dereferenced below without checks, so the launching intent
		// must carry both extras; listGroupInfos may be absent and is then null, in which case the
		// setters pick adapter constructors without group data.
		taskInfo = (ConfigTaskInfo)getIntent().getSerializableExtra("taskInfo"); //业务信息
		taskTuban = (ConfigTaskTuban)getIntent().getSerializableExtra("taskTuban");
		listGroupInfos = (ArrayList) getIntent().getExtras().getSerializable("listGroupInfos");
		// The task's database file is <CONFIG_TASK_PATH>/<f_tablename>.db and the table inside has
		// the same name; taskTuban's field list tells the manager which columns a row carries.
		// uploadData and the sync listener build the same path again.
		dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(
				ConfigTaskUploadActivity.this,
				SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",
				taskInfo.f_tablename, taskTuban.getTaskFields());
		requestCode = getIntent().getIntExtra("request_code",-1);
		// initView must run before initClick and the refresh calls, which use the views it looks
		// up; all four lists are loaded before setData draws the starting tab, the pending one.
		initView();
		initClick();
		refreshSelAllView(); //刷新全选按钮状态
		refreshUploadTypeView(); //刷新顶部栏（待上传、已上传、待提报、已提报）
		initWeiTaskData(); //待提交数据源
		initYiTaskData();//已提交数据源（起始20条）
		initUnSubmitTaskData(); //待提报数据源（起始20条）
		initSubmittedTaskData(); //已提报数据源（起始20条）
		setData(mUploadType);

		tv_title_task_syn.setVisibility(View.VISIBLE);
		iv_title_task_syn.setVisibility(View.VISIBLE);
		// checkWarn uses uploadWarringRl and uploadInfoContent, which initClick looks up, so it
		// has to run after initClick.
		checkWarn();   //底部提示：“成果提交”默认提交到您的【单位云盘】...”
	}

	private void initView() {
		// Built once and made non-cancelable, so the photo-loss prompt can only be closed through
		// its yes or no callbacks.
		if (loseTipDialog == null) {
			loseTipDialog = new ImgLoseTipDialog(m_Activity);
			loseTipDialog.setCanceledOnTouchOutside(false);
			loseTipDialog.setCancelable(false);
		}
		titleTaskSyn = findViewById(R.id.title_right); //任务同步按钮
		titleTaskSyn.setVisibility(View.GONE);
		iv_title_task_syn = (ImageView)findViewById(R.id.title_iv_task_syn);
		tv_title_task_syn = (TextView)findViewById(R.id.title_tv_task_syn);
		tab_dczf_msg = findViewById(R.id.dczf_msg);
		iv_tab_dczf_msg = (ImageView) findViewById(R.id.iv_dczf_msg);
		divider_dczf_msg = findViewById(R.id.dczf_msg_divider);
		tab_dczf_msg.setVisibility(View.GONE); //隐藏消息选项卡
		divider_dczf_msg.setVisibility(View.GONE);
		frame_dczf_msg = findViewById(R.id.dczf_msf_frame); //待同步消息frame
		frame_tj = findViewById(R.id.activity_upload_tj);//地块数据frame
		frame_dczf_msg.setVisibility(View.GONE); //默认显示地块提交
		frame_tj.setVisibility(View.VISIBLE);

		tv_dczf_msg_top =  (TextView) findViewById(R.id.dczf_upload_msg_tv_top); //顶部文字信息
		iv_dczf_msg = (ImageView) findViewById(R.id.dczf_upload_msg_iv);
		view_dczf_msg_bottom = findViewById(R.id.dczf_upload_msg_tv_bottom);

		tv_wei_upload = (TextView) findViewById(R.id.tv_wei_upload); //待提交
		tv_yi_upload = (TextView) findViewById(R.id.tv_yi_upload); //已提交
		tv_wei_submit = (TextView) findViewById(R.id.tv_wei_submit); //待提报
		tv_yi_submit = (TextView) findViewById(R.id.tv_yi_submit); //已提报

		//显示提报
		if(taskInfo.canSubmitApprove()){
			// The two approval tabs appear only for tasks whose canSubmitApprove() is true;
			// otherwise they stay gone and their listeners cannot be reached.
			tv_wei_submit.setVisibility(View.VISIBLE);
			tv_yi_submit.setVisibility(View.VISIBLE);
		} else{
			tv_wei_submit.setVisibility(View.GONE);
			tv_yi_submit.setVisibility(View.GONE);
		}

		activity_data_upload_none = (LinearLayout) findViewById(R.id.activity_data_upload_none);
		tv_data_upload_none_name = (TextView) findViewById(R.id.tv_data_upload_name);
		data_yi_upload_lv = (ListView) findViewById(R.id.data_yi_upload_lv); //已提交列表
		data_wei_upload_lv = (ListView) findViewById(R.id.data_wei_upload_lv); //待提交列表
		expandWeiUploadExlist = (ExpandableListView) findViewById(R.id.expand_wei_upload_exlist); //待提交列表(更多)
		data_wei_submit_lv = (ListView) findViewById(R.id.data_wei_submit_lv); //未提报列表
		data_yi_submit_lv = (ListView) findViewById(R.id.data_yi_submit_lv); //已提报列表

		ybrw_group = findViewById(R.id.actiivty_upload_ybrw_group);
		ybrw_biz_divider = findViewById(R.id.activity_upload_ybrw_divider);
		tv_ybrw_bizname = (TextView) findViewById(R.id.activity_upload_ybrw_bizname);
		tv_ybrw_cloud_open = (TextView) findViewById(R.id.activity_upload_ybrw_open_close_tv);
		iv_ybrw_sel = (ImageView) findViewById(R.id.activity_upload_ybrw_select_iv);
		tv_ybrw_cloud_open.setVisibility(View.GONE);

		rl_upload_btn = (LinearLayout) findViewById(R.id.rl_upload_btn);//待提交下的上传按钮组
		uploadMyView = findViewById(R.id.activity_data_upload_my); //上传个人云盘
		uploadOrganView = findViewById(R.id.activity_data_upload_organ); //上传单位云盘
		tipView = (TextView) findViewById(R.id.activity_upload_tip);
		tipView.setVisibility(View.GONE);
		emptyTipView = (TextView) findViewById(R.id.tv_upload_tip);

		// Enabled state follows isHaveOrgan, computed in onCreate before initView runs.
		if (!isHaveOrgan) {
			uploadOrganView.setEnabled(false); //没有单位时上传单位按键不可用
		} else {
			uploadOrganView.setEnabled(true);
		}

		//---操作类按钮组
		upload_selectall = (LinearLayout) findViewById(R.id.upload_select); //全选按钮组
		upload_select_gray_iv = (ImageView)findViewById(R.id.upload_gray_iv);
		upload_select_blue_iv = (ImageView)findViewById(R.id.upload_blue_iv);

		uploadNumTv = (TextView)findViewById(R.id.upload_num_tv); //选择-上传按钮组
		uploadTv = (TextView)findViewById(R.id.upload_tv);

		rl_submit_btn = findViewById(R.id.rl_submit_btn); //选择-提报按钮组
		submitNumTv = (TextView)findViewById(R.id.submit_num_tv);
		submitTv = (TextView)findViewById(R.id.submit_tv);

		//---筛选组
		filterTitleLl = (LinearLayout)findViewById(R.id.filter_title_ll); //筛选组
		sortTimeView = findViewById(R.id.activity_upload_time); //时间排序按钮组
		timeTv = (TextView)findViewById(R.id.time_tv); //时间显示
		sortImgTime =(ImageView)findViewById(R.id.sort_img_time); //时间图标
		filterView = findViewById(R.id.activity_upload_filter); //筛选按钮
		filterFrame = (FrameLayout)findViewById(R.id.filter_frame); //筛选
		filterParentLl = (LinearLayout)findViewById(R.id.filter_parent_ll); //筛选组全组
		filterKplxTop = findViewById(R.id.activity_upload_filter_kplx_top); //快拍类型左边组
		filterKplxIv = (ImageView) findViewById(R.id.activity_upload_filter_kplx_iv); //右边图标
		ytjTv = (TextView)findViewById(R.id.ytj_tv); //已提交
		filterViews.add(ytjTv);
		wtjTv = (TextView)findViewById(R.id.wtj_tv); //未提交
		filterViews.add(wtjTv);
		snapKplxP = (LinearLayout)findViewById(R.id.snap_kplx_p); //快拍类型复合控件
		sddyTv = (TextView)findViewById(R.id.sddy_tv);
		filterViews.add(sddyTv);
		jcjdTv = (TextView)findViewById(R.id.jcjd_tv);
		filterViews.add(jcjdTv);
		nfspTv = (TextView)findViewById(R.id.nfsp_tv);
		filterViews.add(nfspTv);
		phjgTv = (TextView)findViewById(R.id.phjg_tv); //破坏监管
		filterViews.add(phjgTv);
		gdbhTv = (TextView)findViewById(R.id.gdbh_tv); //耕地保护
		filterViews.add(gdbhTv);
		zzxmgzTv = (TextView)findViewById(R.id.zzxmgz_tv);
		filterViews.add(zzxmgzTv);
		tdwfxcTv = (TextView)findViewById(R.id.tdwfxc_tv); //土地违法巡查
		filterViews.add(tdwfxcTv);
		kswfxcTv = (TextView)findViewById(R.id.kswfxc_tv);//矿山违法巡查
		filterViews.add(kswfxcTv);
		dzzhyhxcTv = (TextView)findViewById(R.id.dzzhyhxc_tv);//地质灾害隐患巡查
		filterViews.add(dzzhyhxcTv);
		clbzxcTv = (TextView)findViewById(R.id.clbzxc_tv);
		filterViews.add(clbzxcTv);
		qtTv = (TextView)findViewById(R.id.qt_tv); //其他
		filterViews.add(qtTv);
		reset = (TextView)findViewById(R.id.reset); //重置
		ok = (TextView)findViewById(R.id.ok); //确定
	}

	/**
	 * 初始化待提交任务数据
	 */
	private void initWeiTaskData() {
		// The list is cleared first, so a failed query leaves the pending tab empty and only the
		// toast shows the error text.
		allWtjGalleryList.clear();
		String sql2;

		//允许拆分图斑时，按拆分关系合并查询
		if(taskInfo.allowSplitSpot()){
			//状态为2的拆分来源
			String sql = "select f_splitedid from "+taskInfo.f_tablename+" where f_status = 2  and f_splitedid<>'' group by f_splitedid ";
			//状态为3、5且不在上述来源中的拆分来源
			sql2 = "select f_splitedid from "+taskInfo.f_tablename+" where f_status in (3,5) and f_splitedid not in ( "+sql+" ) and f_splitedid <> '' " + filterSql+" group by f_splitedid ";
			//拆分来源及其拆分出的图斑
			String sql4 = "select b.* from ("+sql2+") a left join "+taskInfo.f_tablename+" b on b.f_splitedid=a.f_splitedid or a.f_splitedid = b.f_id ";
			//加上未拆分的图斑
			String sql5 = sql4+" union select * from "+taskInfo.f_tablename+" where f_status in (3, 5) and (f_splitedid = '' or f_splitedid is null) and f_issplitted = 0 ";

			// With spot splitting allowed, the query lists whole split families: it takes split
			// sources that have a child in status 3 or 5, skips any source with a child in status
			// 2, joins back to fetch the source row (matched by f_id) and all its children
			// (matched by f_splitedid), and unions unsplit rows in status 3 or 5 with f_issplitted
			// 0. Example: source S with children A in status 3 and B in status 2 is left out
			// entirely; with A and B both in status 3, S, A and B are listed. filterSql narrows
			// only the family part, not the union.
			sql2 = " select * from ("+sql5+") order by f_tbbh";
		}else{
			// Without splitting, the pending tab lists rows in status 3 or 5.
			sql2 = "select * from " + taskInfo.f_tablename
					+ " where f_status = 3 or f_status = 5 "
					+ filterSql;
		}

		// selectDatas returns null on failure and leaves the reason in strErr.
		List<ConfigTaskTuban> results2 = dataManager.selectDatas(sql2, strErr);
		if(results2!=null){
			allWtjGalleryList.addAll(results2);
		}else{
			ToastUtil.showMsg(mContext,strErr.toString());
		}

	}

	/**
	 * 初始化已提交数据
	 */
	private void initYiTaskData() {
		allShowYtjGalleryList.clear();
		// allShowYtjGalleryList was just cleared, so the offset is 0 and this reads the first
		// page, "limit 0,20"; later pages come from loadMoreYtjData. The status test is
		// parenthesised so an appended filterSql applies to both statuses.
		String sql2 = "select * from " + taskInfo.f_tablename
				+ " where (f_status = 4 or f_status = 8) " + filterSql + " limit "+allShowYtjGalleryList.size()+","+SINGLE_LENGTH;
		List<ConfigTaskTuban> results2 = dataManager.selectDatas(sql2, strErr);
		if(results2!=null){
			allShowYtjGalleryList.addAll(results2);
		}else{
			ToastUtil.showMsg(mContext,strErr.toString());
		}
	}

	/**
	 * 初始化待提报任务数据
	 */
	private void initUnSubmitTaskData(){
		unSubmitTubanList.clear();
		// Same first-page read for the unsubmitted list: rows in status 4 at offset 0;
		// ScrollListener2 appends the rest.
		String sql2 = "select * from " + taskInfo.f_tablename
				+ " where f_status = 4 " + filterSql +" limit "+ unSubmitTubanList.size() + "," + SINGLE_LENGTH; //查询
		List<ConfigTaskTuban> results2 = dataManager.selectDatas(sql2, strErr);
		if(results2!=null){
			unSubmitTubanList.addAll(results2);
		}else{
			ToastUtil.showMsg(mContext,strErr.toString());
		}
	}

	/**
	 * 初始化已提报数据
	 */
	private void initSubmittedTaskData(){
		submittedTubanList.clear();
		// First page of rows in status 8; ScrollListener3 appends the rest.
		String sql3 = "select * from " + taskInfo.f_tablename
				+ " where f_status = 8 " + filterSql + " limit "+ submittedTubanList.size() + "," + SINGLE_LENGTH;
		List<ConfigTaskTuban> results3 = dataManager.selectDatas(sql3, strErr);
		if(results3!=null){
			submittedTubanList.addAll(results3);
		}else{
			ToastUtil.showMsg(mContext, strErr.toString());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the superclass tears the activity down;
		// unregistBroadcast does nothing when none was registered.
		unregistBroadcast();
		super.onDestroy();
	}

	private void initClick() {
		// m_back uses the same backHandle as the back key, so both close the filter panel before
		// leaving.
		m_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backHandle();
			}
		});

		// The sync control loads the first pending type-3 message through synConfigTask.
		titleTaskSyn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				synConfigTask();
			}
		});

		iv_ybrw_sel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		upload_selectall.setOnClickListener(new OnClickListener() { //全选、全不选按钮（两个中一个处于显示状态）

			@Override
			public void onClick(View v) {
				// Flips only the icon state; no row's checked flag is changed here.
				mIsSelAll = !mIsSelAll;
				refreshSelAllView();
			}
		});

		// Switches to the message frame and chooses its content from the task's local record:
		// isNewMsg 1 shows the pending-sync view, any other value or a missing record the
		// no-update view.
		tab_dczf_msg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tab_dczf_msg.setSelected(true);
				frame_dczf_msg.setVisibility(View.VISIBLE);
				frame_tj.setVisibility(View.GONE);
				tv_wei_upload.setEnabled(true);
				tv_yi_upload.setEnabled(true);

				LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);

				if (lownerConfigInfo!=null && lownerConfigInfo.isNewMsg == 1){
					refreshDczfMsgFrameView(true);
				}else{
					refreshDczfMsgFrameView(false);
				}
			}
		});


		// Each tab listener follows the same order: hide the message frame, store the new tab,
		// restyle the tab bar, drop the sort settings, uncheck every row of that tab's list, then
		// redraw through setData.
		tv_wei_upload.setOnClickListener(new OnClickListener() { //待提交

			@Override
			public void onClick(View v) {
				tab_dczf_msg.setSelected(false);
				frame_dczf_msg.setVisibility(View.GONE);
				frame_tj.setVisibility(View.VISIBLE);

				mUploadType = WEI_UPLOAD;
				refreshUploadTypeView();

				//切换页签清除筛选
				filterBean = new FilterBean();
				refreshSortTimeIv();

				//更新adapter
				for(ConfigTaskTuban item: allWtjGalleryList){
					// getUploadGalleryList reads these flags, so clearing them here means a later
					// upload counts only rows checked after returning to this tab.
					item.setChose(false);
				}

				setData(mUploadType);
			}
		});

		tv_yi_upload.setOnClickListener(new OnClickListener() { //已提交

			@Override
			public void onClick(View v) {
				tab_dczf_msg.setSelected(false);
				frame_dczf_msg.setVisibility(View.GONE);
				frame_tj.setVisibility(View.VISIBLE);

				mUploadType = YI_UPLOAD;
				refreshUploadTypeView();
				//切换页签清除筛选
				filterBean = new FilterBean();
				refreshSortTimeIv();

				//更新adapter
				for (ConfigTaskTuban item : allShowYtjGalleryList) {
					item.setChose(false);
				}

				setData(mUploadType);


			}
		});

		tv_wei_submit.setOnClickListener(new OnClickListener() { //待提报

			@Override
			public void onClick(View v) {
				tab_dczf_msg.setSelected(false);
				frame_dczf_msg.setVisibility(View.GONE);
				frame_tj.setVisibility(View.VISIBLE);

				mUploadType = WEI_SUBMIT;
				refreshUploadTypeView();
				//切换页签清除筛选
				filterBean = new FilterBean();
				refreshSortTimeIv();

				//更新adapter
				for(ConfigTaskTuban item: unSubmitTubanList){
					item.setChose(false);
				}

				setData(mUploadType);
			}
		});

		tv_yi_submit.setOnClickListener(new OnClickListener() { //已提报

			@Override
			public void onClick(View v) {
				tab_dczf_msg.setSelected(false);
				frame_dczf_msg.setVisibility(View.GONE);
				frame_tj.setVisibility(View.VISIBLE);

				mUploadType = YI_SUBMIT;
				refreshUploadTypeView();
				//切换页签清除筛选
				filterBean = new FilterBean();
				refreshSortTimeIv();

				//更新adapter
				for(ConfigTaskTuban item: submittedTubanList){
					item.setChose(false);
				}

				setData(mUploadType);
			}
		});


		// The personal target is storeType 1 and the organ target storeType 2; both confirm first
		// and then go through upload.
		uploadMyView.setOnClickListener(new OnClickListener() { //上传到个人区域
			
			@Override
			public void onClick(View v) {
				uploadToMyWithoutSyn();
			}
		});
		
		uploadOrganView.setOnClickListener(new OnClickListener() { //上传到单位区域
			
			@Override
			public void onClick(View v) {
				uploadToOrganWithoutSyn();
			}
		});

		sortTimeView.setOnClickListener(this);
		filterView.setOnClickListener(this);
		filterFrame.setOnClickListener(this);
		// The panel consumes every touch so taps inside it do not reach filterFrame behind it,
		// whose own click is routed to this activity's onClick.
		filterParentLl.setOnTouchListener(new OnTouchListener() { //吞噬点击事件
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Expands or collapses the snapshot type group and flips the arrow icon to match.
		filterKplxTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(snapKplxP.getVisibility()== View.VISIBLE){
					snapKplxP.setVisibility(View.GONE);
					filterKplxIv.setImageResource(R.drawable.arror_down);
				}else{
					snapKplxP.setVisibility(View.VISIBLE);
					filterKplxIv.setImageResource(R.drawable.arror_up);
				}
			}
		});

		for(final View filterItem: filterViews){
			filterItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					filterItem.setSelected(!filterItem.isSelected());
				}
			});
		}

		reset.setOnClickListener(this);
		ok.setOnClickListener(this);

		// The upload button goes through uploadToCould2, which runs the attachment and photo
		// checks before any confirmation dialog.
		uploadTv.setOnClickListener(new OnClickListener() {  //上传到服务器按钮
			@Override
			public void onClick(View v) {
				uploadToCould2();
			}
		});

		// Approval runs at once on a worker thread, with no confirmation, for the rows checked in
		// the unsubmitted list.
		submitTv.setOnClickListener(new OnClickListener() { //提报按钮
			@Override
			public void onClick(View v) {
				submitApprove();
			}
		});


		uploadWarringRl = (RelativeLayout) findViewById(R.id.upload_warring_rl);//底部提示：“成果提交”默认提交到您的【单位云盘】...”
		uploadInfoContent = (TextView) findViewById(R.id.upload_info_content);
		comformTv = (TextView) findViewById(R.id.comform_tv);
		// Storing fristUpload as false makes checkWarn skip the notice on later visits.
		comformTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadWarringRl.setVisibility(View.GONE);
				SharedPrefrencesUtil.saveData(mContext, 
						"FRISTACTION", "fristUpload", false);
			}
		});

	}

	/**
	 * 刷新 全选、全不选 按钮
	 * */
	private void refreshSelAllView() {
		if(mIsSelAll){
			upload_select_blue_iv.setVisibility(View.VISIBLE);
			upload_select_gray_iv.setVisibility(View.GONE);
		}else{
			upload_select_blue_iv.setVisibility(View.GONE);
			upload_select_gray_iv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Restyles the four tab buttons and shows the lists and button groups for mUploadType. The
	 * selected tab gets white text and a *_1 background and is disabled so it cannot be tapped
	 * again; the others get #2F86FA text and *_2 backgrounds. A branch may leave one more view in
	 * bottomView for the shared tail to hide: the divider for WEI_UPLOAD, the expandable list for
	 * YI_UPLOAD and the approved list for WEI_SUBMIT; the YI_SUBMIT branch hides its views itself.
	 */
	private void refreshUploadTypeView(){
		View bottomView = null;
		if(mUploadType==WEI_UPLOAD){//待提交
			tv_yi_upload.setTextColor(Color.parseColor("#2F86FA"));
			tv_wei_upload.setTextColor(Color.parseColor("#FFFFFF"));
			tv_wei_upload.setBackgroundResource(R.drawable.left_1);
			tv_yi_upload.setBackgroundResource(R.drawable.right_2);
			tv_wei_submit.setTextColor(Color.parseColor("#2F86FA"));
			tv_yi_submit.setTextColor(Color.parseColor("#2F86FA"));
			tv_wei_submit.setBackgroundResource(R.drawable.left_2);
			tv_yi_submit.setBackgroundResource(R.drawable.right_2);
			tv_wei_upload.setEnabled(false);
			tv_yi_upload.setEnabled(true);
			tv_wei_submit.setEnabled(true);
			tv_yi_submit.setEnabled(true);
			rl_upload_btn.setVisibility(View.VISIBLE); //上传到（个人、单位）
			rl_submit_btn.setVisibility(View.GONE);
			// The empty-list hint depends on f_remark: "zjd" and "gzlq" tasks get their own
			// strings, any other value the general one.
			emptyTipView.setVisibility(View.VISIBLE);
			//按任务类型设置空数据提示
			if (taskInfo!=null && "zjd".equals(taskInfo.f_remark)){
				emptyTipView.setText(mContext.getString(R.string.tips_zjd_task_upload_empty));
			}else if(taskInfo!=null && "gzlq".equals(taskInfo.f_remark)){
				emptyTipView.setText(mContext.getString(R.string.tips_gzlq_task_upload_empty));
			}else{
				emptyTipView.setText(mContext.getString(R.string.tips_task_upload_empty));
			}
			data_yi_upload_lv.setVisibility(View.GONE);
			data_wei_upload_lv.setVisibility(View.GONE);
			upload_selectall.setVisibility(View.INVISIBLE);
			// The pending tab is drawn by the expandable list; data_wei_upload_lv stays hidden in
			// every tab.
			expandWeiUploadExlist.setVisibility(View.VISIBLE);

			filterTitleLl.setVisibility(View.GONE); //筛选组隐藏
			data_wei_submit_lv.setVisibility(View.GONE);
			data_yi_submit_lv.setVisibility(View.GONE);
			ybrw_group.setVisibility(View.GONE);
			bottomView = ybrw_biz_divider;
		}else if(mUploadType==YI_UPLOAD){ //已提交
			tv_yi_upload.setTextColor(Color.parseColor("#FFFFFF"));
			tv_wei_upload.setTextColor(Color.parseColor("#2F86FA"));
			tv_wei_upload.setBackgroundResource(R.drawable.left_2);
			tv_yi_upload.setBackgroundResource(R.drawable.right_1);
			tv_wei_submit.setTextColor(Color.parseColor("#2F86FA"));
			tv_yi_submit.setTextColor(Color.parseColor("#2F86FA"));
			tv_wei_submit.setBackgroundResource(R.drawable.left_2);
			tv_yi_submit.setBackgroundResource(R.drawable.right_2);
			tv_wei_upload.setEnabled(true);
			tv_yi_upload.setEnabled(false);
			tv_wei_submit.setEnabled(true);
			tv_yi_submit.setEnabled(true);
			rl_upload_btn.setVisibility(View.GONE); //上传到（个人、单位）
			rl_submit_btn.setVisibility(View.GONE);
			emptyTipView.setVisibility(View.GONE);
			upload_selectall.setVisibility(View.INVISIBLE);
			filterTitleLl.setVisibility(View.GONE); //筛选组隐藏
			ybrw_group.setVisibility(View.VISIBLE);
			ybrw_biz_divider.setVisibility(View.VISIBLE);
			this.tv_ybrw_cloud_open.setVisibility(View.GONE);
			iv_ybrw_sel.setVisibility(View.GONE);
			data_wei_submit_lv.setVisibility(View.GONE);
			data_yi_submit_lv.setVisibility(View.GONE);
			data_yi_upload_lv.setVisibility(View.VISIBLE);
			data_wei_upload_lv.setVisibility(View.GONE);
			bottomView = expandWeiUploadExlist;
 		}else if(mUploadType==WEI_SUBMIT){ //待提报
			tv_wei_upload.setTextColor(Color.parseColor("#2F86FA"));
			tv_yi_upload.setTextColor(Color.parseColor("#2F86FA"));
			tv_wei_upload.setBackgroundResource(R.drawable.left_2);
			tv_yi_upload.setBackgroundResource(R.drawable.right_2);
			tv_wei_submit.setTextColor(Color.parseColor("#FFFFFF"));
			tv_yi_submit.setTextColor(Color.parseColor("#2F86FA"));
			tv_wei_submit.setBackgroundResource(R.drawable.left_1);
			tv_yi_submit.setBackgroundResource(R.drawable.right_2);
			tv_wei_upload.setEnabled(true);
			tv_yi_upload.setEnabled(true);
			tv_wei_submit.setEnabled(false);
			tv_yi_submit.setEnabled(true);
			rl_upload_btn.setVisibility(View.GONE); //上传到（个人、单位）
			rl_submit_btn.setVisibility(View.VISIBLE);
			emptyTipView.setVisibility(View.GONE);
			upload_selectall.setVisibility(View.INVISIBLE);
			filterTitleLl.setVisibility(View.GONE); //筛选组隐藏
			ybrw_group.setVisibility(View.VISIBLE);
			ybrw_biz_divider.setVisibility(View.VISIBLE);
			this.tv_ybrw_cloud_open.setVisibility(View.GONE);
			iv_ybrw_sel.setVisibility(View.GONE);
			data_yi_upload_lv.setVisibility(View.GONE);
			data_wei_upload_lv.setVisibility(View.GONE);
			expandWeiUploadExlist.setVisibility(View.GONE);
			data_wei_submit_lv.setVisibility(View.VISIBLE);
			bottomView = data_yi_submit_lv;
		}else if(mUploadType == YI_SUBMIT){ //已提报
			tv_wei_upload.setTextColor(Color.parseColor("#2F86FA"));
			tv_yi_upload.setTextColor(Color.parseColor("#2F86FA"));
			tv_wei_upload.setBackgroundResource(R.drawable.left_2);
			tv_yi_upload.setBackgroundResource(R.drawable.right_2);
			tv_wei_submit.setTextColor(Color.parseColor("#2F86FA"));
			tv_yi_submit.setTextColor(Color.parseColor("#FFFFFF"));
			tv_wei_submit.setBackgroundResource(R.drawable.left_2);
			tv_yi_submit.setBackgroundResource(R.drawable.right_1);
			tv_wei_upload.setEnabled(true);
			tv_yi_upload.setEnabled(true);
			tv_wei_submit.setEnabled(true);
			tv_yi_submit.setEnabled(false);
			rl_upload_btn.setVisibility(View.GONE); //上传到（个人、单位）
			rl_submit_btn.setVisibility(View.GONE);
			emptyTipView.setVisibility(View.GONE);
			upload_selectall.setVisibility(View.INVISIBLE);
			filterTitleLl.setVisibility(View.GONE); //筛选组隐藏
			ybrw_group.setVisibility(View.VISIBLE);
			ybrw_biz_divider.setVisibility(View.VISIBLE);
			this.tv_ybrw_cloud_open.setVisibility(View.GONE);
			iv_ybrw_sel.setVisibility(View.GONE);
			data_yi_upload_lv.setVisibility(View.GONE);
			data_wei_upload_lv.setVisibility(View.GONE);
			expandWeiUploadExlist.setVisibility(View.GONE);
			data_wei_submit_lv.setVisibility(View.GONE);
			data_yi_submit_lv.setVisibility(View.VISIBLE);
		}
		if(bottomView != null){
			bottomView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the empty-state panel first; each setter shows it again only when its own list is
	 * empty.
	 */
	private void setData(int uploadType) {
		activity_data_upload_none.setVisibility(View.GONE);
		if(uploadType == WEI_UPLOAD){
			setWeiData();
		}else if(uploadType == YI_UPLOAD){
			setYiData();
		}else if(uploadType == WEI_SUBMIT){
			setUnSubmitData();
		}else if(uploadType == YI_SUBMIT){
			setSubmittedData();
		}
	}

	/**
	 * Draws the approved list. The adapter is built once, with group data when listGroupInfos is
	 * non-empty, and later calls only hand it the reloaded list; this adapter gets no item click
	 * listener, so rows here cannot be checked.
	 */
	private void setSubmittedData(){
		rl_upload_btn.setVisibility(View.GONE);
		rl_submit_btn.setVisibility(View.GONE);
		tv_ybrw_bizname.setText(StringUtil
				.getString(taskInfo.f_bizname, "配置任务"));
		if (CollectionUtil.isNotEmpty(submittedTubanList)) {
			ybrw_group.setVisibility(View.VISIBLE);
			ybrw_biz_divider.setVisibility(View.VISIBLE);
			data_yi_submit_lv.setVisibility(View.VISIBLE);
			if (submittedAdapter == null) {
				if (listGroupInfos !=null && listGroupInfos.size()>0){ //有分组信息时一并传入
					submittedAdapter = new ConfigTaskUploadAdapter( submittedTubanList, YI_SUBMIT, taskInfo.f_configinfo,listGroupInfos);
				}else{
					submittedAdapter = new ConfigTaskUploadAdapter( submittedTubanList, YI_SUBMIT, taskInfo.f_configinfo);
				}
			}else{
				submittedAdapter.setPrjList( submittedTubanList, YI_SUBMIT, taskInfo.f_configinfo);
			}
			data_yi_submit_lv.setAdapter(submittedAdapter);

			// footer3 is inflated once; ScrollListener3 attaches it while a page loads and handler
			// code SUBMITTED_LIST_SCROLL removes it. A new scroll listener replaces the old one on
			// each redraw, while lastTotalCount3 and loadFinishFlag3 live on the activity and keep
			// their values.
			if(footer3==null){
				footer3 = getLayoutInflater().inflate(R.layout.footer, null);
			}

			// 滑动加载更多
			data_yi_submit_lv.setOnScrollListener(new ScrollListener3());
		} else {
			activity_data_upload_none.setVisibility(View.VISIBLE);
			data_yi_submit_lv.setVisibility(View.GONE);
			ybrw_group.setVisibility(View.GONE);
			ybrw_biz_divider.setVisibility(View.GONE);
			tv_data_upload_none_name.setText("您暂时没有已提报数据");
		}
	}


	/**
	 * Draws the unsubmitted list and the approval button group; tapping a row toggles its checked
	 * flag and refreshes the count shown on the approval button.
	 */
	private void setUnSubmitData(){
		rl_upload_btn.setVisibility(View.GONE);
		tv_ybrw_bizname.setText(StringUtil.getString(taskInfo.f_bizname, "配置任务"));
		if (CollectionUtil.isNotEmpty(unSubmitTubanList)) {
			rl_submit_btn.setVisibility(View.VISIBLE);
			ybrw_group.setVisibility(View.VISIBLE);
			ybrw_biz_divider.setVisibility(View.VISIBLE);
			data_wei_submit_lv.setVisibility(View.VISIBLE);
			if (unSubmitAdapter == null) {
				if (listGroupInfos !=null && listGroupInfos.size()>0){ //有分组信息时一并传入
					unSubmitAdapter = new ConfigTaskUploadAdapter( unSubmitTubanList, WEI_SUBMIT, taskInfo.f_configinfo,listGroupInfos);
				}else{
					unSubmitAdapter = new ConfigTaskUploadAdapter( unSubmitTubanList, WEI_SUBMIT, taskInfo.f_configinfo);
				}
				unSubmitAdapter.setOnItemClickLitener(new ConfigTaskUploadAdapter.OnItemClickLitener() {
					@Override
					public void onItemClick(int position) {
						// The position is used as an index into unSubmitTubanList, the list handed
						// to the adapter.
						unSubmitTubanList.get(position).setChose(!unSubmitTubanList.get(position).isChose());
						ConfigTaskUploadActivity.this.unSubmitAdapter.notifyDataSetChanged();
						refreshChooseSubmitNum();

					}
				});
			}else{
				unSubmitAdapter.setPrjList( unSubmitTubanList, WEI_SUBMIT, taskInfo.f_configinfo);
			}
			data_wei_submit_lv.setAdapter(unSubmitAdapter);

			if(footer2==null){
				footer2 = getLayoutInflater().inflate(R.layout.footer, null);
			}

			// 滑动加载更多
			data_wei_submit_lv.setOnScrollListener(new ScrollListener2());
		} else {
			activity_data_upload_none.setVisibility(View.VISIBLE);
			data_wei_submit_lv.setVisibility(View.GONE);
			ybrw_group.setVisibility(View.GONE);
			ybrw_biz_divider.setVisibility(View.GONE);
			tv_data_upload_none_name.setText("您暂时没有可提报数据");
			rl_submit_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * Wraps the whole pending list into one UploadGroupConfigTuban named after the business, so
	 * the expandable list shows a single group; "zjd" tasks use the adapter's mode-1 constructor,
	 * others pass group data when listGroupInfos is non-empty.
	 */
	private void setWeiData(){
		rl_submit_btn.setVisibility(View.GONE);

		if (CollectionUtil.isNotEmpty(allWtjGalleryList) ) {
			rl_upload_btn.setVisibility(View.VISIBLE);
			expandWeiUploadExlist.setVisibility(View.VISIBLE);
			if(uploadWeiExAdapter == null){
				UploadGroupConfigTuban tuban = new UploadGroupConfigTuban();
				tuban.setName(taskInfo.f_bizname);
				tuban.setTuben(allWtjGalleryList);
				tuban.setConfigInfo(taskInfo.f_configinfo);
				List<UploadGroupConfigTuban> tabuns = new ArrayList<>();
				tabuns.add(tuban);
				if ("zjd".equals(taskInfo.f_remark)){
					uploadWeiExAdapter = new ConfigTaskUploadWeiExAdapter(mContext, tabuns,1);
				}else {
					if (listGroupInfos !=null && listGroupInfos.size()>0){ //有分组信息时一并传入
						uploadWeiExAdapter = new ConfigTaskUploadWeiExAdapter(mContext, tabuns,listGroupInfos);
					}else{
						uploadWeiExAdapter = new ConfigTaskUploadWeiExAdapter(mContext, tabuns);
					}
				}
			}else{
				// A fresh group object is built on every redraw so the adapter receives the list
				// reloaded by initWeiTaskData.
				UploadGroupConfigTuban tuban = new UploadGroupConfigTuban();
				tuban.setTuben(allWtjGalleryList);
				tuban.setName(taskInfo.f_bizname);
				tuban.setConfigInfo(taskInfo.f_configinfo);
				List<UploadGroupConfigTuban> tabuns = new ArrayList<>();
				tabuns.add(tuban);
				uploadWeiExAdapter.setGroupPrjs(tabuns);

			}
			expandWeiUploadExlist.setAdapter(uploadWeiExAdapter);
			// 设置默认全部展开
			int groupCount = uploadWeiExAdapter.getGroupCount();
			// Groups are expanded one by one after setAdapter so every group opens with its rows
			// visible.
			for (int i = 0; i < groupCount; i++) {
				expandWeiUploadExlist.expandGroup(i);
			}
		} else {
			rl_upload_btn.setVisibility(View.GONE);
			expandWeiUploadExlist.setVisibility(View.GONE);
			ybrw_group.setVisibility(View.GONE);
			activity_data_upload_none.setVisibility(View.VISIBLE);
			tv_data_upload_none_name.setText("您暂时没有待提交数据");
		}
	}


	/**
	 * Draws the submitted list; as in the pending tab, "zjd" tasks use the mode-1 adapter
	 * constructor and other tasks get group data when it is present.
	 */
	private void setYiData(){
		rl_upload_btn.setVisibility(View.GONE);
		rl_submit_btn.setVisibility(View.GONE);
		tv_ybrw_bizname.setText(StringUtil
				.getString(taskInfo.f_bizname, "配置任务"));
		if (CollectionUtil.isNotEmpty(allShowYtjGalleryList)) {
			ybrw_group.setVisibility(View.VISIBLE);
			ybrw_biz_divider.setVisibility(View.VISIBLE);
			data_yi_upload_lv.setVisibility(View.VISIBLE);
			if (yiUploadAdapter == null) {

				if ("zjd".equals(taskInfo.f_remark)){
					yiUploadAdapter = new ConfigTaskUploadAdapter( allShowYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo,1);
				}else{
					if (listGroupInfos !=null && listGroupInfos.size()>0){ //有分组信息时一并传入
						yiUploadAdapter = new ConfigTaskUploadAdapter( allShowYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo,listGroupInfos);
					}else{
						yiUploadAdapter = new ConfigTaskUploadAdapter( allShowYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo);
					}
				}
			}else{
				yiUploadAdapter.setPrjList( allShowYtjGalleryList, YI_UPLOAD, taskInfo.f_configinfo);
			}
			data_yi_upload_lv.setAdapter(yiUploadAdapter);

			if(footer==null){
				footer = getLayoutInflater().inflate(R.layout.footer, null);
			}
			// The footer is attached and detached again here, leaving the list without it;
			// ScrollListener adds it back only while a page is loading.
			data_yi_upload_lv.addFooterView(footer);
			// 滑动加载更多
			data_yi_upload_lv.setOnScrollListener(new ScrollListener());
			data_yi_upload_lv.removeFooterView(footer);
		} else {
			activity_data_upload_none.setVisibility(View.VISIBLE);
			data_yi_upload_lv.setVisibility(View.GONE);
			expandWeiUploadExlist.setVisibility(View.GONE);
			ybrw_group.setVisibility(View.GONE);
			ybrw_biz_divider.setVisibility(View.GONE);
			tv_data_upload_none_name.setText("您暂时没有已提交数据");
		}
	}

	/**
	 * Public counterpart of refreshChooseNum that shows a count supplied by the caller; the null
	 * check covers calls made before initView.
	 */
	public void setUploadNum(int uploadNum) {

		if(uploadNumTv != null)
			uploadNumTv.setText("选择：" + uploadNum);
	}

	/**
	 * 刷新已选数量
	 */
	private void refreshChooseNum(){
		// Counts checked rows in the pending list for the upload button text. Example: 3 of 10
		// rows checked shows "选择：3".
		int uploadNum = 0;
		if(CollectionUtil.isNotEmpty(allWtjGalleryList)){
			for(ConfigTaskTuban configTaskTuban : allWtjGalleryList){
				if(configTaskTuban.isChose()){
					uploadNum = uploadNum +1;
				}
			}
		}
		if(uploadNumTv != null)
			uploadNumTv.setText("选择：" + uploadNum);
	}

	/**
	 * 刷新已选数量
	 */
	private void refreshChooseSubmitNum(){
		// Same count over the unsubmitted list, shown on the approval button; called after each
		// row tap and after an approval.
		int num = 0;
		if(CollectionUtil.isNotEmpty(unSubmitTubanList)){
			for(ConfigTaskTuban configTaskTuban : unSubmitTubanList){
				if(configTaskTuban.isChose()){
					num = num +1;
				}
			}
		}
		if(submitNumTv != null)
			submitNumTv.setText("选择：" + num);
	}

	/**
	 * Guards run in order: online login, network, then a non-empty selection; only when all pass
	 * does uploadData start. storeType comes from the confirming dialog, 1 for personal and 2 for
	 * organ or cloud, and every caller here passes isShare false.
	 */
	private void upload(int storeType,boolean isShare){
		if (!app.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		List<ConfigTaskTuban> uploadGalleryList = getUploadGalleryList();
		if(uploadGalleryList.size() == 0){
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}
		uploadData(storeType,isShare);
	}

	/**
	 * 上传地块数据
	 */
	private void uploadData(final int storeType,final boolean isShare) {
		// Shows a non-cancelable progress dialog, then does all work on a new thread. Failures and
		// early exits are posted to handler, whose cases dismiss the dialog on the UI thread; the
		// final upload call receives handler so progress and the result can be posted back.
		uploadDialog = new UploadDialog(mContext);
		String title = " <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">"+"云端"+"</font>";
		uploadDialog.setTitle(Html.fromHtml(title));
		uploadDialog.isShowSize(true);
		uploadDialog.setCancelable(false);
		uploadDialog.show();
		uploadDialog.setCancelTvVisible(false);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Tasks needing approval, apart from one hard-coded business id, first ask the
				// server which checked rows are already submitted for approval. Those rows are
				// marked locally through updateYtbStatus and unchecked, so every later
				// getUploadGalleryList call leaves them out.
				if(taskInfo.f_isapprove == 1&& !"c4d62b7b-06e4-4bef-9f91-f11b043d3af6".equals(taskInfo.f_bizid)){ //需审批的任务先做预提交校验
					List<ConfigTaskTuban> uploadGalleryList = getUploadGalleryList();  //需要上传的列表

					// Joins the checked rows' f_id values with commas; the trailing comma is
					// dropped after the loop. Example: ids a and b give "a,b". A row whose f_id is
					// null adds nothing.
					StringBuilder sb = new StringBuilder();
					for (ConfigTaskTuban configTaskTuban :uploadGalleryList){
						List<TaskField> taskFields = configTaskTuban.getTaskFields();
						for (TaskField taskField : taskFields) {
							if (taskField.f_fieldname.equals("f_id")) {
								if (taskField.getValue() != null) {
									sb.append((String) taskField.getValue());
									sb.append(",");
								}
								break;
							}
						}
					}


					if (sb.length() > 0) {
						sb.deleteCharAt(sb.length() - 1);
					}

					List<String> preUploadId = new ArrayList<>(); //预提交返回的已提报地块ID
					// preUploadId receives the ids the server reports as already submitted; on
					// failure strErr holds the reason, which goes to handler code 220.
					boolean isSuccess = app.getSurveyLogic().preUploadConfig(taskInfo.f_bizid, sb.toString(), preUploadId, strErr);
					if (isSuccess) {
						//修改已提报地块状态，并移出待提交列表
						if(preUploadId.size()>0){
							for(String id: preUploadId){
								dataManager.updateYtbStatus(id, taskInfo.f_tablename);
								for(Iterator<ConfigTaskTuban> it = allWtjGalleryList.iterator(); it.hasNext();){
									ConfigTaskTuban tuban = it.next();
									for (TaskField taskField : tuban.getTaskFields()) {
										if (taskField.f_fieldname.equals("f_id")) {
											String taskId = "";
											if(taskField.getValue()!=null){
												taskId = (String) taskField.getValue();
											}
											if(id.equals(taskId)){
												// Only unchecked here: the adapter shows this list, so the row leaves it
												// when the list is next reloaded from the database.
												tuban.setChose(false);
											}
											break;
										}
									}

								}

							}
						}

						//判断队列是否为空。若为空，刷新数据，终止流程
						if(getUploadGalleryList().size()==0){
							// When the pre-check unchecked every row, code 221 reloads all four
							// lists and asks the user to choose again, and no upload is made.
							Message message = new Message();
							message.what = 221;
							handler.sendMessage(message);
							return;
						}

					} else {
						Message message = new Message();
						message.what = 220;
						message.obj = strErr.toString();
						handler.sendMessage(message);
						return;
					}
				}


				// Same database path as onCreate; initUploadDb prepares the upload database from
				// it, and a failure here or in the next two steps goes to handler code 112 with
				// strErr's text.
				String dbPath = SurveyApp.CONFIG_TASK_PATH
						+ File.separator + taskInfo.f_tablename
						+ ".db";//  拼接 得到 task.db

				//初始化上传数据库
				boolean bSuccess = ConfigTaskUploadManager.getInstance(ConfigTaskUploadActivity.this).initUploadDb(dbPath, SurveyApp.CONFIG_TASK_PATH, strErr);
				if (!bSuccess) {

					Message message = new Message();
					message.what = 112;
					message.obj = strErr.toString();
					handler.sendMessage(message);
					return;
				}
				// 清空初始化字段
				if(taskInfo.isGdzldj()) {
					// Only isGdzldj tasks clear their initial field values before the rows are
					// copied.
					boolean bOK = ConfigTaskUploadManager.getInstance(mContext).removeGdzldjInitValue(getUploadGalleryList(), strErr);
					if (!bOK) {
						Message message = new Message();
						message.what = 112;
						message.obj = strErr.toString();
						handler.sendMessage(message);
						return;
					}
				}
				// Copies the still-checked rows into the upload database.
				if(!ConfigTaskUploadManager.getInstance(mContext).initUploadDbDatas(getUploadGalleryList(), strErr)){
					Message message = new Message();
					message.what = 112;
					message.obj = strErr.toString();
					handler.sendMessage(message);
					return;
				}

				// The selection is read again here, after any rows were unchecked by the
				// pre-check; handler and strErr are handed over for progress and result reporting.
				ConfigTaskUploadManager.getInstance(ConfigTaskUploadActivity.this).uploadGallery(app, taskInfo.f_bizid, storeType, isShare, getUploadGalleryList(), handler, strErr);
			}
		}).start();

	}

	/**
	 * Receives worker results on the UI thread; it is created with the activity and so bound to
	 * the main looper. Codes 111, 112 and 113 belong to the upload, 220 and 221 to the approval
	 * pre-check, 228 and 229 to submitApprove, and 291, UNSUBMIT_LIST_SCROLL and
	 * SUBMITTED_LIST_SCROLL to paging.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 111:
				// Upload succeeded: each checked row gets f_status 4 and f_changeshape 0 and its
				// f_id is read. A row without f_id ends the whole case with a failure toast; rows
				// handled before it keep their database updates and the lists are not reloaded.
				List<ConfigTaskTuban> list = getUploadGalleryList();
				for(int i = 0;i<list.size();i++){
					ConfigTaskTuban configTaskTuban = list.get(i);
					List<TaskField> taskFields = configTaskTuban.getTaskFields();
					String id = null;
					int temp = 0;
					for(TaskField taskField: taskFields ){
						if(taskField.f_fieldname.equals("f_status")){
							taskField.setValue(4);
							temp=temp+1;
						}else if(taskField.f_fieldname.equals("f_id")){
							id = (String)taskField.getValue();
							temp=temp+1;
						}else if(taskField.f_fieldname.equals("f_changeshape")){
							taskField.setValue(0);
							temp=temp+1;
						}
						// temp counts the three wanted fields found so the scan can stop early; a
						// row missing one of them is scanned to the end.
						if(temp == 3){
							break;
						}
					}
					if(id == null){
						uploadDialog.dismiss();
						Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
						return;
					}
					List<XfjbBackEntitiy> xfjbBackEntitiys = null;
					//gzlq任务：按回传编号更新字段
					if("gzlq".equals(taskInfo.f_remark)){
						 // Returned entries are matched to the row by id and need a non-empty main
						 // code; code, code2 and code3 go into f_djid, f_zddm and f_fff, each only
						 // when non-empty.
						 xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
						 if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
							 for (XfjbBackEntitiy entitiy : xfjbBackEntitiys){
								 if(id.equals(entitiy.getId()) && !TextUtils.isEmpty(entitiy.getCode())){
									 int temp3 = 0;
									 for (TaskField taskField : taskFields) {
										 if ("f_djid".equals(taskField.f_fieldname)) {
											 if (!TextUtils.isEmpty(entitiy.getCode())) {
												 taskField.setValue(entitiy.getCode());
											 }
											 temp3++;
										 } else if ("f_zddm".equals(taskField.f_fieldname)) {
											 if (!TextUtils.isEmpty(entitiy.getCode2())) {
												 taskField.setValue(entitiy.getCode2());
											 }
											 temp3++;
										 } else if ("f_fff".equals(taskField.f_fieldname)) {
											 if (!TextUtils.isEmpty(entitiy.getCode3())) {
												 taskField.setValue(entitiy.getCode3());
											 }
											 temp3++;
										 }
										 if (temp3 == 3) {
											 break;
										 }
									 }
									 break;
								 }
							 }
						 }
					}

					//dcwy任务：按回传编号更新图斑编号
					if("dcwy".equals(taskInfo.f_remark)){
						// dcwy rows take the returned main code as their f_tbbh.
						xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
						if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
							for (XfjbBackEntitiy entitiy : xfjbBackEntitiys){
								if(id.equals(entitiy.getId()) && !TextUtils.isEmpty(entitiy.getCode())){
									for (TaskField taskField : taskFields) {
										if ("f_tbbh".equals(taskField.f_fieldname)) {
											taskField.setValue(entitiy.getCode());
											break;
										}
									}
									break;
								}
							}
						}
					}

					//zjd任务：按回传编号更新字段
					if("zjd".equals(taskInfo.f_remark)){
						// zjd rows take the code as f_tbbh, the code plus a fixed suffix as
						// f_bdcdydm, and the code from its 15th character on as f_zdsxh. Example:
						// a 19-character code gives its last 5 characters; a code of 14 characters
						// or fewer leaves f_zdsxh unchanged.
						xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
						if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
							for (XfjbBackEntitiy entitiy : xfjbBackEntitiys){
								if(id.equals(entitiy.getId()) && !TextUtils.isEmpty(entitiy.getCode())){
									int temp2 =0;
									for (TaskField taskField : taskFields) {
										if ("f_tbbh".equals(taskField.f_fieldname)) {
											taskField.setValue(entitiy.getCode());
											temp2++;
										}else if ("f_bdcdydm".equals(taskField.f_fieldname)) {
											taskField.setValue(entitiy.getCode()+"F99990001");
											temp2++;
										}else if ("f_zdsxh".equals(taskField.f_fieldname)) {
											if(entitiy.getCode().length()>14){
												String oldBh = entitiy.getCode().substring(14);
												taskField.setValue(oldBh);
											}
											temp2++;
										}
										if (temp2 == 3) {
											break;
										}
									}
									break;
								}
							}
						}
					}

					//根据编号给图斑 目标坐标X，Y
					 xfjbBackEntitiys = ConfigTaskUploadManager.getInstance(mContext.getApplicationContext()).getXfjbBackEntitiys();
					// For every task type, a returned entry with the row's id updates f_tbbh,
					// f_xzb and f_yzb from code, code2 and code3, each only when non-empty; here
					// the id alone decides the match, so for gzlq rows code2 and code3 also reach
					// the coordinate fields.
					if(CollectionUtil.isNotEmpty(xfjbBackEntitiys)){
						for (XfjbBackEntitiy entitiy : xfjbBackEntitiys){
							if(id.equals(entitiy.getId()) ){
								int temp3 = 0;
								for (TaskField taskField : taskFields) {
									if("f_tbbh".equals(taskField.f_fieldname)){
										if(!TextUtils.isEmpty(entitiy.getCode())) {
											taskField.setValue(entitiy.getCode());
										}
										temp3++;
									}else if ("f_xzb".equals(taskField.f_fieldname)){
										if(!TextUtils.isEmpty(entitiy.getCode2())) {
											taskField.setValue(entitiy.getCode2());
										}
										temp3++;
									}else if ("f_yzb".equals(taskField.f_fieldname)){
										if(!TextUtils.isEmpty(entitiy.getCode3())) {
											taskField.setValue(entitiy.getCode3());
										}
										temp3++;
									}
									if(temp3==3){
										break;
									}
								}
								break;
							}
						}
					}


					// The row is written back by f_id; only when that succeeds are its media of
					// types 1, 2 and 3 marked uploaded. A media failure only shows a toast, while
					// a row failure ends the case with an upload failure.
					boolean bUpdate = dataManager.updateData(configTaskTuban, "f_id =? ", new String[]{id});
					if(bUpdate){
						boolean bFlag = dataManager.updateMediaStatus(true," f_galleryid = ? and ( f_type = ? or f_type =? or f_type =? )", new String[]{id,String.valueOf(1),String.valueOf(2),String.valueOf(3)});
						if (!bFlag) {
							ToastUtil.showMsg(mContext, "更新媒体信息错误!");
						}
					}else{
						uploadDialog.dismiss();
						Toast.makeText(getApplicationContext(), "上传失败" + strErr.toString(), Toast.LENGTH_SHORT).show();
						return;
					}

				}

				// Reloads the pending, submitted and unsubmitted lists, redraws the current tab
				// and recounts; isUpload makes backHandle broadcast on leaving, and
				// "task.uploaded" carries the business id right away.
				initWeiTaskData();
				initYiTaskData();
				initUnSubmitTaskData();
				setData(mUploadType);
				refreshChooseNum();
				uploadDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
				isUpload = true;
				Intent intent = new Intent("task.uploaded");
				intent.putExtra("bizid",taskInfo.f_bizid);
				mContext.sendBroadcast(intent);
				break;
			// Upload failure from any step; obj holds the error text.
			case 112:
				String errorMsg = (String) msg.obj;
				uploadDialog.dismiss();
				Toast.makeText(getApplicationContext(), "上传失败："+errorMsg, Toast.LENGTH_SHORT).show();
				break;
			// Progress: arg1 is the total length and arg2 the length sent so far.
			case 113:
				int fileLen = msg.arg1;
				int haveUpLoadLen = msg.arg2;
				uploadDialog.updateProgress(fileLen, haveUpLoadLen);
				break;
			// The approval pre-check failed; obj carries strErr's text, shown as a long centred
			// toast.
			case 220:
				String str = String.valueOf(msg.obj);
				uploadDialog.dismiss();
				ToastUtil.showMsgInCenterLong(getApplicationContext(), str);
				break;
			case 221:
				// Every checked row was already submitted for approval and marked so locally,
				// which is why all four lists, the approved one included, are reloaded.
				initWeiTaskData();
				initYiTaskData();
				initUnSubmitTaskData();
				initSubmittedTaskData();
				setData(mUploadType);
				refreshChooseNum();
				uploadDialog.dismiss();
				ToastUtil.showMsgInCenterLong(getApplicationContext(), "勾选数据全部已提报，请重新选择");
				// intent is the variable declared in case 111; all cases share one block scope in
				// a Java switch, so later cases assign it without declaring it again.
				intent = new Intent("task.uploaded");
				intent.putExtra("bizid",taskInfo.f_bizid);
				mContext.sendBroadcast(intent);
				break;
			case 228:
				// Approval succeeded: only the unsubmitted and approved lists change, so only they
				// are reloaded before the redraw and the selection recount.
				initUnSubmitTaskData();
				initSubmittedTaskData();
				setData(mUploadType);
				refreshChooseSubmitNum();
				ToastUtil.showMsgInCenterLong(getApplicationContext(), "提报成功");
				intent = new Intent("task.uploaded");
				intent.putExtra("bizid",taskInfo.f_bizid);
				mContext.sendBroadcast(intent);
				break;
			case 229:
				// strErr is read here on the UI thread after submitApprove wrote it on its worker
				// thread.
				ToastUtil.showMsgInCenterLong(getApplicationContext(), "提报失败："+strErr.toString());
				break;
			case 291:
				// A page for the submitted list: a null page, from a failed query, adds nothing
				// but still removes the footer and re-enables loading; since the item count is
				// then unchanged, scrolling does not query again until it changes.
				List<ConfigTaskTuban> weiTasks2 = (ArrayList<ConfigTaskTuban>)msg.obj;
				if(weiTasks2 != null)
					allShowYtjGalleryList.addAll(weiTasks2);
				yiUploadAdapter.notifyDataSetChanged();
				data_yi_upload_lv.removeFooterView(footer);
				loadFinishFlag = true;
				break;

			case UNSUBMIT_LIST_SCROLL:
				List<ConfigTaskTuban> unSubmits = (ArrayList<ConfigTaskTuban>)msg.obj;
				if(unSubmits != null)
					unSubmitTubanList.addAll(unSubmits);
				unSubmitAdapter.notifyDataSetChanged();
				data_wei_submit_lv.removeFooterView(footer2);
				loadFinishFlag2 = true;
				break;
			case SUBMITTED_LIST_SCROLL:
				List<ConfigTaskTuban> submitted = (ArrayList<ConfigTaskTuban>) msg.obj;
				if(submitted != null)
					submittedTubanList.addAll(submitted);
				submittedAdapter.notifyDataSetChanged();
				data_yi_submit_lv.removeFooterView(footer3);
				loadFinishFlag3 = true;
				break;
			}
		}
	};

	/**
	 * Pages the submitted list. When the last visible position is the final item, the count
	 * differs from the one at the last load and no load is running, it adds the footer, waits one
	 * second on a new thread, reads the next page and posts it as code 291. Example: 20 rows
	 * shown, last visible index 19, totalItemCount 20: a load starts at offset 20.
	 */
	public final class ScrollListener implements OnScrollListener{
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState){
			Log.i("加载状态", "---->"+scrollState);
		}

		/**
		 * 滑到最后一项时加载下一页
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, final int totalItemCount){
			if(data_yi_upload_lv.getLastVisiblePosition()+1 == totalItemCount
					&& lastTotalCount != totalItemCount && loadFinishFlag){
				// The count is recorded and the flag cleared before the thread starts, so the many
				// onScroll calls during the load, including those caused by the added footer,
				// return without starting another.
				lastTotalCount = totalItemCount;
				loadFinishFlag = false;
				data_yi_upload_lv.addFooterView(footer);

				new Thread(){
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						 List<ConfigTaskTuban> fujinweiTasks = loadMoreYtjData();
						 android.os.Message msg = handler.obtainMessage(291, fujinweiTasks);
						 msg.sendToTarget();
					}
				}.start();
			}
        }
	}

	/**
	 * Footer rows, one per paged list, each inflated once and attached only while that list loads
	 * a page.
	 */
	private View footer;
	private View footer2;
	private View footer3;

	/**
	 * Same paging for the unsubmitted list, posting UNSUBMIT_LIST_SCROLL with offsets from
	 * unSubmitTubanList.
	 */
	public final class ScrollListener2 implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("加载状态", "---->" + scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, final int totalItemCount) {
			if (data_wei_submit_lv.getLastVisiblePosition() + 1 == totalItemCount
					&& lastTotalCount2 != totalItemCount && loadFinishFlag2) {
				lastTotalCount2 = totalItemCount;
				loadFinishFlag2 = false;
				data_wei_submit_lv.addFooterView(footer2);

				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						List<ConfigTaskTuban> unSubmitTubans = loadMoreUnSubmitData();
						android.os.Message msg = handler.obtainMessage(
								UNSUBMIT_LIST_SCROLL, unSubmitTubans);
						msg.sendToTarget();
					}
				}.start();
			}
		}
	}

	/**
	 * Same paging for the approved list, posting SUBMITTED_LIST_SCROLL with offsets from
	 * submittedTubanList.
	 */
	public final class ScrollListener3 implements OnScrollListener {


		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			Log.i("加载状态", "---->" + scrollState);
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, final int totalItemCount) {
			if (data_yi_submit_lv.getLastVisiblePosition() + 1 == totalItemCount
					&& lastTotalCount3 != totalItemCount && loadFinishFlag3) {
				lastTotalCount3 = totalItemCount;
				loadFinishFlag3 = false;
				data_yi_submit_lv.addFooterView(footer3);

				new Thread() {
					@Override
					public void run() {
						super.run();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						List<ConfigTaskTuban> weiTasks2 = loadMoreSubmittedData();
						android.os.Message msg = handler.obtainMessage(
								SUBMITTED_LIST_SCROLL, weiTasks2);
						msg.sendToTarget();
					}
				}.start();
			}
		}
	}

	/**
	 * Runs on the paging thread; the offset is the list size when the query is built, and the
	 * handler appends the result so the next call continues after it. Example: size 40 reads
	 * "limit 40,20". On failure the error toast is sent to the UI thread and null is returned.
	 */
	private List<ConfigTaskTuban> loadMoreYtjData() {
		String sql2 = "select * from " + taskInfo.f_tablename
				+ " where (f_status = 4 or f_status = 8)" + filterSql
				+ " limit "+allShowYtjGalleryList.size()+","+ SINGLE_LENGTH;
		List<ConfigTaskTuban> results2 = dataManager.selectDatas(sql2,strErr);
		if(results2 == null){
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMsg(mContext, strErr.toString());
				}
			});
			results2 = null;
		}
		return results2;
	}

	private List<ConfigTaskTuban> loadMoreUnSubmitData() {
		// Same page read for rows in status 4, offset from unSubmitTubanList.
		String sql2 = "select * from " + taskInfo.f_tablename
				+ " where f_status = 4 " + filterSql
				+ " limit "+ unSubmitTubanList.size()+","+ SINGLE_LENGTH;
		List<ConfigTaskTuban> results2 = dataManager.selectDatas(sql2,strErr);
		if(results2 == null){
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMsg(mContext, strErr.toString());
				}
			});
			results2 = null;
		}
		return results2;
	}

	private List<ConfigTaskTuban> loadMoreSubmittedData() {
		// Same page read for rows in status 8, offset from submittedTubanList.
		String sql2 = "select * from " + taskInfo.f_tablename
				+ " where f_status = 8 " + filterSql
				+ " limit "+ submittedTubanList.size()+","+ SINGLE_LENGTH;
		List<ConfigTaskTuban> results2 = dataManager.selectDatas(sql2,strErr);
		if(results2 == null){
			ThreadUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ToastUtil.showMsg(mContext, strErr.toString());
				}
			});
			results2 = null;
		}
		return results2;
	}

	/**
	 * 前端数据排序
	 * @param storeType 待提交、已提交
	 */
	private void sortData(int storeType){
		// WEI_UPLOAD sorts the pending list; every other tab value sorts the submitted list.
		if(storeType==WEI_UPLOAD){
			sortData(allWtjGalleryList,filterBean);
		}else{
			sortData(allShowYtjGalleryList,filterBean);
		}
	}

	/**
	 * Sorts in place only when the sort field is f_lastmodifytime, comparing the rows' toString()
	 * text, ascending for ASC and with the arguments swapped for DESC; any other field or
	 * direction leaves the order unchanged.
	 */
	private void sortData(List<ConfigTaskTuban> copyList,FilterBean filterBean){
		if(filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime){
			if(filterBean.getSort() == FilterBean.SortInfo.ASC){
				Collections.sort(copyList, new Comparator<ConfigTaskTuban>() {
					@Override
					public int compare(ConfigTaskTuban configTaskTuban1, ConfigTaskTuban configTaskTuban2) {
						return configTaskTuban1.toString().compareTo(configTaskTuban2.toString());
					}
				});
			}else if(filterBean.getSort() == FilterBean.SortInfo.DESC){
				Collections.sort(copyList, new Comparator<ConfigTaskTuban>() {
					@Override
					public int compare(ConfigTaskTuban configTaskTuban1, ConfigTaskTuban configTaskTuban2) {
						return configTaskTuban2.toString().compareTo(configTaskTuban1.toString());
					}
				});
			}
		}
	}

	/**
	 * 获取待提交地块列表
	 * @return
	 */
	private List<ConfigTaskTuban> getUploadGalleryList(){
		// Builds a new list on each call from the pending rows whose checked flag is set; it is
		// empty, not null, when none is checked, and reflects any flag changed since the previous
		// call.
		return getOtherUploadGalleryList();
	}


	private List<ConfigTaskTuban> getOtherUploadGalleryList(){
		List<ConfigTaskTuban> list = new ArrayList<>();
		for(ConfigTaskTuban unit : allWtjGalleryList){
			if(unit.isChose()){
				list.add(unit);
			}
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		// Time-sort button: with no sort yet the direction becomes ASC; on a time sort ASC turns
		// to DESC and anything else to ASC; after a name sort it becomes ASC. The field is then
		// set to time and the current tab's list sorted and redrawn. Example: three taps give ASC,
		// DESC, ASC with the rise, drop, rise icons.
		if(v.getId() == R.id.activity_upload_time){
			if(filterBean.getSortField()!=null) {
				//已经排序如果是时间
				if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
					//已经排序的如果是顺序
					if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
						filterBean.setSort(FilterBean.SortInfo.DESC);
						sortImgTime.setImageResource(R.mipmap.drop);
					} else {
						filterBean.setSort(FilterBean.SortInfo.ASC);
						sortImgTime.setImageResource(R.mipmap.rise);
					}
				} else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
					sortImgTime.setImageResource(R.mipmap.rise);
					filterBean.setSort(FilterBean.SortInfo.ASC);
				}
			}else{
				sortImgTime.setImageResource(R.mipmap.rise);
				filterBean.setSort(FilterBean.SortInfo.ASC);
			}
			filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
			sortData(mUploadType);
			setData(mUploadType);
		}
	}

	private View sortTimeView;
	private TextView timeTv;
	private ImageView sortImgTime;
	private View filterKplxTop;
	private ImageView filterKplxIv;


	/**
	 * 刷新 排序按键 顺序
	 * */
	private void refreshSortTimeIv() {

		// Called on every tab switch together with the new FilterBean, putting the icon back to
		// its starting image.
		sortImgTime.setImageResource(R.mipmap.drop);

	}
	/**
	 * Cloud upload path built on checkUploadImgs, which already deletes media and resets f_status
	 * to 2 for rows with no readable photos before any dialog appears. Depending on which of the
	 * two lost-photo lists are non-empty, a yes/no prompt decides whether to drop those rows or
	 * their lost records and go on to the confirmation dialog.
	 */
	private void uploadToCould(){
		if(getUploadGalleryList().size() == 0){
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}

		List<ConfigTaskTuban> uploadGalleryList = getUploadGalleryList();

		//照片缺失校验
		checkUploadImgs(uploadGalleryList);

		// Nothing lost: go straight to the confirmation dialog.
		if(havePartImgsTuban.size()==0 && noImgsTuban.size()==0){ //不缺失
			uploadToWorkSpaceSyn();

		}else if(noImgsTuban.size()!=0&&havePartImgsTuban.size()!=0){  //两种缺失都有
			if (loseTipDialog == null) {
				return;
			}
			loseTipDialog.show();
			StringBuffer sb = new StringBuffer();

			sb.append("是: " + "系统将遗失照片的记录删除,保障正常提交!\n");
			sb.append("否: " + "终止提交!");
			loseTipDialog.setContent(sb.toString());

			loseTipDialog.setOnClickListener(new ImgLoseTipDialog.OnClickListener() {
				@Override
				public void onNo() {
					loseTipDialog.dismiss();
					// On no, the pending list is reloaded, so rows reset to status 2 drop out, and
					// those rows are pruned from the local selection copy; checked flags are not
					// restored here as they are in onOk.
					initWeiTaskData();
					//移除待提交
					for(ConfigTaskTuban taskTuban :noImgsTuban){
						for(Iterator<ConfigTaskTuban> it = uploadGalleryList.iterator(); it.hasNext();) {
							ConfigTaskTuban tubanItem = it.next();
							if(tubanItem.equals(taskTuban)){
								it.remove();
								break;
							}
						}
					}
					uploadWeiExAdapter.notifyDataSetChanged();
				}

				@Override
				public void onOk() {
					loseTipDialog.dismiss();
					// On yes, rows with no photos leave the selection copy, lost records of partly
					// affected rows are deleted, and the pending list is reloaded. The reload
					// refills allWtjGalleryList from the database, so rows whose f_id matches an
					// entry of the selection copy are checked again before uploadToWorkSpaceSyn
					// reads the selection.
					boolean bSucc = true;
					for(ConfigTaskTuban taskTuban :noImgsTuban){
						//移除待提交
						for(Iterator<ConfigTaskTuban> it = uploadGalleryList.iterator(); it.hasNext();) {
							ConfigTaskTuban tubanItem = it.next();
							if(tubanItem.equals(taskTuban)){
								it.remove();
								break;
							}
						}
					}

					for(ConfigTaskTuban taskTuban : havePartImgsTuban){
						if(!dealPartImgsTuban(taskTuban)){
							bSucc = false;
						}
					}

					initWeiTaskData();

					// 同步复选框描述
					if(CollectionUtil.isNotEmpty(uploadGalleryList) && CollectionUtil.isNotEmpty(allWtjGalleryList)) {
						for(ConfigTaskTuban taskTubanItem :allWtjGalleryList){
							for(ConfigTaskTuban selectItem :uploadGalleryList){
								if(compareConfigTuban(taskTubanItem,selectItem)){
									taskTubanItem.setChose(true);
								}
							}
						}
					}

					uploadWeiExAdapter.notifyDataSetChanged();
					// The upload goes on only when every partly affected row had records deleted;
					// otherwise a toast reports the problem and nothing is uploaded.
					if(bSucc) {
						uploadToWorkSpaceSyn();
					}else{
						ToastUtil.showMsg(mContext,"处理记录异常!");
					}

				}
			});

		}else if(havePartImgsTuban.size()!=0&&noImgsTuban.size()==0){ //只有部分缺失
			if (loseTipDialog == null) {
				return;
			}
			loseTipDialog.show();
			StringBuffer sb = new StringBuffer();

			sb.append("是: " + "系统将遗失照片的记录删除,保障正常提交!\n");
			sb.append("否: " + "终止提交!");
			loseTipDialog.setContent(sb.toString());

			loseTipDialog.setOnClickListener(new ImgLoseTipDialog.OnClickListener() {
				@Override
				public void onNo() {
					// Declining here changes nothing in the database, since partly affected rows
					// keep their records; only the list view is refreshed.
					loseTipDialog.dismiss();
					uploadWeiExAdapter.notifyDataSetChanged();
				}

				@Override
				public void onOk() {
					loseTipDialog.dismiss();
					boolean bSucc = true;
					for(ConfigTaskTuban taskTuban : havePartImgsTuban){
						if(!dealPartImgsTuban(taskTuban)){
							bSucc = false;
						}
					}

					initWeiTaskData();

					// 同步复选框描述
					if(CollectionUtil.isNotEmpty(uploadGalleryList) && CollectionUtil.isNotEmpty(allWtjGalleryList)) {
						for(ConfigTaskTuban taskTubanItem :allWtjGalleryList){
							for(ConfigTaskTuban selectItem :uploadGalleryList){
								if(compareConfigTuban(taskTubanItem,selectItem)){
									taskTubanItem.setChose(true);
								}
							}
						}
					}

					uploadWeiExAdapter.notifyDataSetChanged();
					if(bSucc) {
						uploadToWorkSpaceSyn();
					}else{
						ToastUtil.showMsg(mContext,"处理记录异常!");
					}
				}
			});

		}else if(noImgsTuban.size()!=0&&havePartImgsTuban.size()==0) { //只有完全缺失

			if (loseTipDialog == null) {
				return;
			}
			loseTipDialog.show();
			StringBuffer sb = new StringBuffer();
			sb.append("是: " + "系统将遗失照片的记录删除,保障正常提交!\n");
			sb.append("否: " + "终止提交!");
			loseTipDialog.setContent(sb.toString());

			loseTipDialog.setOnClickListener(new ImgLoseTipDialog.OnClickListener() {
				@Override
				public void onNo() {
					loseTipDialog.dismiss();
					initWeiTaskData();
					uploadWeiExAdapter.notifyDataSetChanged();
				}

				@Override
				public void onOk() {
					// Rows with no photos were already reset and lost their media in
					// checkUploadImgs; here they are only removed from the selection copy before
					// the list is reloaded and re-checked.
					loseTipDialog.dismiss();

					//移除待提交
					for(ConfigTaskTuban taskTuban :noImgsTuban){
						for(Iterator<ConfigTaskTuban> it = uploadGalleryList.iterator(); it.hasNext();) {
							ConfigTaskTuban tubanItem = it.next();
							if(tubanItem.equals(taskTuban)){
								it.remove();
								break;
							}
						}
					}

					initWeiTaskData();

					// 同步复选框描述
					if(CollectionUtil.isNotEmpty(uploadGalleryList) && CollectionUtil.isNotEmpty(allWtjGalleryList)) {
						for(ConfigTaskTuban taskTubanItem :allWtjGalleryList){
							for(ConfigTaskTuban selectItem :uploadGalleryList){
								if(compareConfigTuban(taskTubanItem,selectItem)){
									taskTubanItem.setChose(true);
								}
							}
						}
					}
					uploadWeiExAdapter.notifyDataSetChanged();
					uploadToWorkSpaceSyn();
				}
			});
		}
	}

	/**
	 * Upload button path. A checked row marked split (f_issplitted "1") with an empty f_splitedid
	 * that owns media records is reported by its f_tbbh, and the upload stops with a notice.
	 * Otherwise checkUploadImgs2 looks for unsent photos whose local file is gone, and the rows
	 * found decide whether to prompt or go straight to the confirmation dialog.
	 */
	private void uploadToCould2(){
		if (getUploadGalleryList().size() == 0) {
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}
		List<ConfigTaskTuban> uploadGalleryList = getUploadGalleryList();
		//先判断图斑是否存在未挂接的，并且对应的图斑中有附件
		StringBuilder sb = new StringBuilder();
		for (ConfigTaskTuban configTaskTuban :uploadGalleryList){
			boolean had = false ;
			boolean hadNo = false ;
			String tbbh = "" ;
			List<TaskField> taskFields = configTaskTuban.getTaskFields();
			for (TaskField taskField : taskFields) {
				// Fields with a null value are skipped, so a null f_splitedid does not count as
				// empty.
				if(taskField!=null && taskField.getValue()!=null){
					if (taskField.f_fieldname.equals("f_splitedid")) {
						if(TextUtils.isEmpty(taskField.getValue().toString())){
							had = true ;
						}
					} else if (taskField.f_fieldname.equals("f_issplitted")) {
						if(taskField.getValue().toString().equals("1")){
							hadNo = true ;
						}
					}else if(taskField.f_fieldname.equals("f_tbbh")) {
						if(taskField.getValue() != null && !TextUtils.isEmpty(taskField.getValue().toString())){
							tbbh = taskField.getValue().toString();
						}
					}
				}
			}
			if(had && hadNo){
				// Media are counted by the row's getFid() value. Example: rows with f_tbbh T1 and
				// T3 qualifying give the notice "T1,T3有未挂接的附件，请先前往操作".
				if (dataManager.countQuery(String.format("f_galleryid = '%s'", configTaskTuban.getFid()), "media") >0) {
					// 有文件
					sb.append(tbbh);
					sb.append(",");
				}
			}

		}

		if (!TextUtils.isEmpty(sb)) {
			// The trailing comma is cut off before the notice text is appended.
			String tbbh = sb.substring(0, sb.length() - 1) + "有未挂接的附件，请先前往操作";
			String title = null ;
			final LogoffDialog logoffDlg = new LogoffDialog(mContext,
					title, tbbh, 2);
			logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
				@Override
				public void setConfirm(LogoffDialog logoffDialog) {
					logoffDlg.dismiss();
				}

				@Override
				public void setcancel(LogoffDialog logoffDialog) {
					logoffDlg.dismiss();
				}
			});
			// Both dialog callbacks only dismiss the notice; no row state changes on this path.
			logoffDlg.setOperateStr(null, "确定");
			logoffDlg.show();
			logoffDlg.setWH(0.85, 0.22);

		} else {
			//成果缺失校验
			checkUploadImgs2(uploadGalleryList);
			// Rows in lackImgsTuban already have f_status 2 stored in the database when this
			// prompt appears.
			if(CollectionUtil.isNotEmpty(lackImgsTuban)){
				if (loseTipDialog == null) {
					return;
				}
				loseTipDialog.show();
				// When some checked rows are unaffected the prompt offers to go on without the
				// affected ones; when all are affected it only tells the user to handle them in
				// the spot details. Example: 5 checked with 2 affected gives the first prompt; 2
				// checked with 2 affected the second.
				if(uploadGalleryList.size()>lackImgsTuban.size()){
					loseTipDialog.setTitle("检测到图斑图片异常,\n是否忽略继续提交?");
					loseTipDialog.setContent("是: " + "系统将忽略照片记录有问题的图斑,保障正常提交!\n否: " + "终止提交!");
				}else{
					loseTipDialog.setTitle("所选图斑的照片已被清理,请在图斑详情内处理后再次提交");
					loseTipDialog.setContent("");
				}


				loseTipDialog.setOnClickListener(new ImgLoseTipDialog.OnClickListener() {
					@Override
					public void onNo() {
						loseTipDialog.dismiss();
						initWeiTaskData();
						uploadWeiExAdapter.notifyDataSetChanged();
						// The broadcast reports the status changes checkUploadImgs2 already
						// stored, even though nothing was uploaded.
						Intent intent = new Intent("task.uploaded");
						intent.putExtra("bizid",taskInfo.f_bizid);
						mContext.sendBroadcast(intent);
					}

					@Override
					public void onOk() {
						loseTipDialog.dismiss();

						// The same size test as above picks between continuing without the
						// affected rows and only reloading.
						if(uploadGalleryList.size()>lackImgsTuban.size()){

							//移除待提交
							for(ConfigTaskTuban taskTuban :lackImgsTuban){
								for(Iterator<ConfigTaskTuban> it = uploadGalleryList.iterator(); it.hasNext();) {
									ConfigTaskTuban tubanItem = it.next();
									if(tubanItem.equals(taskTuban)){
										it.remove();
										break;
									}
								}
							}

							// The reload refills allWtjGalleryList, so the remaining selection is
							// restored by matching f_id before the confirmation dialog reads it.
							initWeiTaskData();

							// 同步复选框描述
							if(CollectionUtil.isNotEmpty(uploadGalleryList) && CollectionUtil.isNotEmpty(allWtjGalleryList)) {
								for(ConfigTaskTuban taskTubanItem :allWtjGalleryList){
									for(ConfigTaskTuban selectItem :uploadGalleryList){
										if(compareConfigTuban(taskTubanItem,selectItem)){
											taskTubanItem.setChose(true);
										}
									}
								}
							}
							uploadWeiExAdapter.notifyDataSetChanged();
							uploadToWorkSpaceSyn();
						}else{
							initWeiTaskData();
							uploadWeiExAdapter.notifyDataSetChanged();
							Intent intent = new Intent("task.uploaded");
							intent.putExtra("bizid",taskInfo.f_bizid);
							mContext.sendBroadcast(intent);
						}

					}
				});

			}else{
				uploadToWorkSpaceSyn();
			}

		}

	}

	/**
	 * Deletes the media records of one row whose local path is empty or whose file is missing, but
	 * only when some, not all, of its records are affected, and then returns true. It returns
	 * false without deleting when the row has no f_id, when nothing is lost or when every record
	 * is lost. Example: 4 records with 1 missing file deletes 1 and returns true; 4 of 4 missing
	 * returns false.
	 */
	private boolean dealPartImgsTuban(ConfigTaskTuban taskTuban){
		List<TaskField> temps = taskTuban.getTaskFields();
		String fid= null ;
		for (TaskField tempField : temps) {
			if (tempField.f_fieldname.equals("f_id")) {
				fid =  (String) tempField.getValue();
				break ;
			}
		}
		if(fid == null){
			return false;
		}
		List<Media> mediaList = dataManager.selectMedias("f_galleryid =? ",new String[]{fid},null,null,strErr);
		List<Media> freeList = new ArrayList<>();
		for(Media med :mediaList){
			if(TextUtils.isEmpty(med.getLocalPath()) || !new File(med.getLocalPath()).exists())
				freeList.add(med);
		}
		if(freeList.size() == 0){
			return false;
		}else if(freeList.size() == mediaList.size()){
			return false;
		}else if(freeList.size() != 0 && freeList.size()!=mediaList.size()){
			for(Media med :freeList){
				dataManager.deleteMedia("f_id = ?", new String[]{med.getId()});
			}
			return true;
		}
		return false;
	}

	/**
	 * 检查单个图斑照片缺失
	 * 全部缺失时删除照片记录并重置状态
	 */
	private boolean checkTubanImgs(ConfigTaskTuban taskTuban){
		// Classifies one row; both lost-photo lists are cleared first, so afterwards they hold at
		// most this row. All photos lost deletes every media record, sets f_status 2 in memory and
		// database and adds the row to noImgsTuban; some lost adds it to havePartImgsTuban.
		// Returns true when anything was lost.
		havePartImgsTuban.clear();
		noImgsTuban.clear();
		List<TaskField> temps = taskTuban.getTaskFields();
		String fid= null ;
		for (TaskField tempField : temps) {
			if (tempField.f_fieldname.equals("f_id")) {
				fid =  (String) tempField.getValue();
				break ;
			}
		}
		if(fid == null){
			return false;
		}
		List<Media> mediaList = dataManager.selectMedias("f_galleryid =? ",new String[]{fid},null,null,strErr);
		List<Media> freeList = new ArrayList<>();
		for(Media med :mediaList){
			if(TextUtils.isEmpty(med.getLocalPath()) || !new File(med.getLocalPath()).exists())
				freeList.add(med);
		}
		if(freeList.size() == 0){
			return false;
		}
		if(freeList.size() == mediaList.size()){
			dataManager.deleteMedia("f_galleryid = ?", new String[]{fid});
			for (TaskField temp : temps) {
				if (temp.f_fieldname.equals("f_status")) {
					temp.setValue(2);
					break ;
				}
			}
			dataManager.updateData(taskTuban, " f_id =? ", new String[]{fid});
			noImgsTuban.add(taskTuban);
		}else{
			havePartImgsTuban.add(taskTuban);
		}
		return true;
	}

	/**
	 * 检查分组内图斑照片缺失
	 */
	private void checkUpGroupImgs(UploadGroupConfigTuban groupTuban){
		// Same classification as checkTubanImgs over every row of a group, without the early
		// return for a missing f_id; rows with no lost photos are skipped.
		noImgsTuban.clear();
		havePartImgsTuban.clear();
		for(ConfigTaskTuban taskTubanTemp1 : groupTuban.getTuben()){
			List<TaskField> temps = taskTubanTemp1.getTaskFields();
			String fid= null ;
			for (TaskField tempField : temps) {
				if (tempField.f_fieldname.equals("f_id")) {
					fid =  (String) tempField.getValue();
					break ;
				}
			}
			List<Media> mediaList = dataManager.selectMedias("f_galleryid =? ",new String[]{fid},null,null,strErr);
			List<Media> freeList = new ArrayList<>();
			for(Media med :mediaList){
				if(TextUtils.isEmpty(med.getLocalPath()) || !new File(med.getLocalPath()).exists())
					freeList.add(med);
			}
			if(freeList.size() == 0){
				continue;
			}else if(freeList.size() == mediaList.size()){
				noImgsTuban.add(taskTubanTemp1);
				dataManager.deleteMedia("f_galleryid = ?", new String[]{fid});
				for (TaskField temp : temps) {
					if (temp.f_fieldname.equals("f_status")) {
						temp.setValue(2);
						break ;
					}
				}
				dataManager.updateData(taskTubanTemp1, " f_id =? ", new String[]{fid});
			}else{
				havePartImgsTuban.add(taskTubanTemp1);
			}
		}
	}

	/**
	 * 根据照片缺失情况弹出提示
	 * @return 是否弹出了提示
	 */
	private boolean dealImgs(){
		// Shows the lost-photo prompt for whichever of the two lists are non-empty, naming each
		// row by f_tbmc. It returns true whenever a list is non-empty, even when loseTipDialog is
		// null and nothing was shown. A yes here only deletes lost records and reloads; no upload
		// starts from these callbacks.
		if(noImgsTuban.size()!=0 && havePartImgsTuban.size()!=0){
			if(loseTipDialog != null){
				loseTipDialog.show();
				StringBuffer sb = new StringBuffer();
				for(ConfigTaskTuban taskTuban : noImgsTuban){
					// Rows listed as fully lost were reset by the check that filled noImgsTuban,
					// as the message line states.
					sb.append(getTubanMc(taskTuban) + " 图斑照片全部缺失 (已经重置成未调查)\n");
				}
				for(ConfigTaskTuban taskTuban : havePartImgsTuban){
					sb.append(getTubanMc(taskTuban) + " 图斑照片部分缺失 \n");
				}
				sb.append("是: " + "系统将遗失照片的记录删除,保障正常提交!\n");
				sb.append("否: " + "终止提交!");
				loseTipDialog.setContent(sb.toString());
				loseTipDialog.setOnClickListener(new ImgLoseTipDialog.OnClickListener() {
					@Override
					public void onNo() {
						loseTipDialog.dismiss();
						initWeiTaskData();
						uploadWeiExAdapter.notifyDataSetChanged();
					}

					@Override
					public void onOk() {
						loseTipDialog.dismiss();
						for(ConfigTaskTuban taskTuban : havePartImgsTuban){
							dealPartImgsTuban(taskTuban);
						}
						initWeiTaskData();
					}
				});
			}
			return true;
		}
		if(havePartImgsTuban.size()!=0 && noImgsTuban.size()==0){
			if(loseTipDialog != null){
				loseTipDialog.show();
				StringBuffer sb = new StringBuffer();
				for(ConfigTaskTuban taskTuban : havePartImgsTuban){
					sb.append(getTubanMc(taskTuban) + " 图斑照片部分缺失 \n");
				}
				sb.append("是: " + "系统将遗失照片的记录删除,保障正常提交!\n");
				sb.append("否: " + "终止提交!");
				loseTipDialog.setContent(sb.toString());
				loseTipDialog.setOnClickListener(new ImgLoseTipDialog.OnClickListener() {
					@Override
					public void onNo() {
						loseTipDialog.dismiss();
						uploadWeiExAdapter.notifyDataSetChanged();
					}

					@Override
					public void onOk() {
						for(ConfigTaskTuban taskTuban : havePartImgsTuban){
							dealPartImgsTuban(taskTuban);
						}
						loseTipDialog.dismiss();
						initWeiTaskData();
						uploadWeiExAdapter.notifyDataSetChanged();
					}
				});
			}
			return true;
		}
		if(havePartImgsTuban.size()==0 && noImgsTuban.size()!=0){
			if(loseTipDialog != null){
				loseTipDialog.show();
				StringBuffer sb = new StringBuffer();
				for(ConfigTaskTuban taskTuban : noImgsTuban){
					sb.append(getTubanMc(taskTuban) + " 图斑照片全部缺失 (已经重置成未调查)\n");
				}
				sb.append("是: " + "系统将遗失照片的记录删除,保障正常提交!\n");
				sb.append("否: " + "终止提交!");
				loseTipDialog.setContent(sb.toString());
				loseTipDialog.setOnClickListener(new ImgLoseTipDialog.OnClickListener() {
					@Override
					public void onNo() {
						loseTipDialog.dismiss();
						initWeiTaskData();
						uploadWeiExAdapter.notifyDataSetChanged();
					}

					@Override
					public void onOk() {
						// Rows with no photos were already reset, so yes and no both just reload
						// the list.
						loseTipDialog.dismiss();
						initWeiTaskData();
						uploadWeiExAdapter.notifyDataSetChanged();
					}
				});
			}
			return true;
		}
		return false;
	}

	/**
	 * 上传到云端
	 */
	private void uploadToWorkSpaceSyn() {
		// Confirmation before a cloud upload from the photo-check paths; confirming calls upload
		// with storeType 2, the same target as the organ button.
		if (getUploadGalleryList().size() == 0) {
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}
		final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext,
				"提交外业成果", "是否将任务上传到云端？");

		dialog.show();
		// Stretches the dialog window to the full screen width.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);

		dialog.setLeftButtonText("取消");

		dialog.setRightButtonText("确定");
		dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
			@Override
			public void onLeftButtonClick() {
				dialog.dismiss();
			}

			@Override
			public void onRightButtonClick() {
				dialog.dismiss();
				upload(2,false);
			}
		});
	}

	/**
	 * 上传到个人云盘
	 */
	private void uploadToMyWithoutSyn() {
		// Confirmation for the personal button; confirming calls upload with storeType 1.
		if (getUploadGalleryList().size() == 0) {
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}
		final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext,
				"工作组", "工作组可查看提交的任务！");

		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);

		dialog.setLeftButtonText("取消");

		dialog.setRightButtonText("确定");
		dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
			@Override
			public void onLeftButtonClick() {
				dialog.dismiss();
			}

			@Override
			public void onRightButtonClick() {
				dialog.dismiss();
				upload(1,false);
			}
		});
	}

	/**
	 * 上传到单位云盘
	 */
	private void uploadToOrganWithoutSyn() {
		if (getUploadGalleryList().size() == 0) {
			ToastUtil.showMsg(mContext, "请先选择要上传的数据！");
			return;
		}

		// The institution line is added only when the account has one; Html.fromHtml renders the
		// colour tags and the line break.
		String msg = " <font color=\"#333333\">是否将地块/图斑上传到单位云盘？</font>";
		
		if(isHaveOrgan){
			msg = msg + "<br>" + "<font color=\"#fa5148\">(单位："+app.getMyAccount().institution+")"+"</font>";
		}

		final GwContentWrapDialog dialog = new GwContentWrapDialog(mContext,
				"单位云",
				Html.fromHtml(msg));

		dialog.show();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		dialog.getWindow().setAttributes(params);

		dialog.setLeftButtonText("取消");

		dialog.setRightButtonText("确定");
		dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
			@Override
			public void onLeftButtonClick() {
				dialog.dismiss();
			}

			@Override
			public void onRightButtonClick() {
				dialog.dismiss();
				// Organ uploads use storeType 2.
				upload(2,false);
			}
		});
	}


	/**
	 * True when both rows carry the same f_id value; a null row gives false. The second row needs
	 * an f_id value, since equals is called on it.
	 */
	private boolean compareConfigTuban(ConfigTaskTuban taskTubanTemp1,ConfigTaskTuban taskTubanTemp2){
		if( taskTubanTemp1 == null || taskTubanTemp2 == null){
			return false;
		}else{
			List<TaskField> temps1 = taskTubanTemp1.getTaskFields();
			List<TaskField> temps2 = taskTubanTemp2.getTaskFields();
			String fid1= null ;
			String fid2 = null;
			for (TaskField tempField : temps1) {
				if (tempField.f_fieldname.equals("f_id")) {
					fid1 =  (String) tempField.getValue();
					break ;
				}
			}
			for (TaskField tempField : temps2) {
				if (tempField.f_fieldname.equals("f_id")) {
					fid2 =  (String) tempField.getValue();
					break ;
				}
			}
			return fid2.equals(fid1);
		}
	}

	/**
	 * Returns the row's f_tbmc, or "" when it is missing or empty, so prompt lines for unnamed
	 * rows start with a space.
	 */
	private String getTubanMc(ConfigTaskTuban taskTuban){
		List<TaskField> temps = taskTuban.getTaskFields();
		String fid= null ;
		for (TaskField tempField : temps) {
			if (tempField.f_fieldname.equals("f_tbmc")) {
				fid =  (String) tempField.getValue();
				break ;
			}
		}
		if(TextUtils.isEmpty(fid)){
			return "";
		}
		return fid;
	}

	/**
	 * 检查成果提交缺失
	 * 直接更新state
	 * @param uploadGalleryList
	 */
	private void checkUploadImgs(List<ConfigTaskTuban> uploadGalleryList){
		// Classifies the checked rows before upload. Media already applied, or kept only on the
		// server (no local path but a server path), are ignored; of the rest, a row whose records
		// all lack a readable local file goes to noImgsTuban and a row with only some lacking to
		// havePartImgsTuban. Example: 1 applied record plus 2 local records with missing files
		// puts the row in noImgsTuban.
		noImgsTuban.clear();
		havePartImgsTuban.clear();

		if (CollectionUtil.isEmpty(uploadGalleryList)) {
			return;
		}

		for(ConfigTaskTuban taskTubanTemp1:uploadGalleryList){
			List<TaskField> temps = taskTubanTemp1.getTaskFields();
			String fid= null ;
			for (TaskField tempField : temps) {
				if (tempField.f_fieldname.equals("f_id")) {
					fid =  (String) tempField.getValue();
					break ;
				}
			}
			List<Media> mediaList = dataManager.selectMedias("f_galleryid =? ",new String[]{fid},null,null,strErr);

			//去掉已提交或仅有服务端照片的记录
			if(CollectionUtil.isNotEmpty(mediaList)){
				Iterator<Media> iterator = mediaList.iterator();
				while (iterator.hasNext()){
					Media m = iterator.next();
					if(m.isApplied() || (TextUtils.isEmpty(m.getLocalPath()) && !TextUtils.isEmpty(m.getServerpath())))
						iterator.remove();
				}
			}

			List<Media> freeList = new ArrayList<>();
			for(Media med :mediaList){
				if(TextUtils.isEmpty(med.getLocalPath()) || !new File(med.getLocalPath()).exists())
					freeList.add(med);
			}
			// A row with no remaining records gives an empty freeList and is skipped like a row
			// with nothing lost.
			if(freeList.size() == 0){
				continue;
			}else if(freeList.size() == mediaList.size()){
				// The delete below uses f_galleryid, so it removes every media record of the row,
				// the applied and server-only ones left out of the check included; f_status 2 is
				// then written to the row in memory and in the database.
				noImgsTuban.add(taskTubanTemp1);

				//更新本地的图斑的状态
				dataManager.deleteMedia("f_galleryid = ?", new String[]{fid});
				for (TaskField temp : temps) {
					if (temp.f_fieldname.equals("f_status")) {
						temp.setValue(2);
						break ;
					}
				}
				dataManager.updateData(taskTubanTemp1, " f_id =? ", new String[]{fid});

			}else if(freeList.size() != 0 && freeList.size()!=mediaList.size()){
				havePartImgsTuban.add(taskTubanTemp1);
			}
		}
	}

	/**
	 * 检查未提交照片的本地文件是否缺失
	 * @param uploadGalleryList
	 */
	private void checkUploadImgs2(List<ConfigTaskTuban> uploadGalleryList){
		// Marks each checked row that has an unapplied photo whose local path is empty or whose
		// file is gone. The first such record is enough: the row is added to lackImgsTuban once,
		// its f_status set to 2 and saved, and its remaining records are not checked. Applied
		// photos are ignored even when their file is missing.
		lackImgsTuban.clear();

		if (CollectionUtil.isEmpty(uploadGalleryList)) {
			return;
		}

		for(ConfigTaskTuban taskTubanTemp1:uploadGalleryList){
			List<TaskField> temps = taskTubanTemp1.getTaskFields();
			String fid= null ;
			for (TaskField tempField : temps) {
				if (tempField.f_fieldname.equals("f_id")) {
					fid =  (String) tempField.getValue();
					break ;
				}
			}
			List<Media> mediaList = dataManager.selectMedias("f_galleryid =? ",new String[]{fid},null,null,strErr);

			if(CollectionUtil.isNotEmpty(mediaList)){
				Iterator<Media> iterator = mediaList.iterator();

				while (iterator.hasNext()){
					Media m = iterator.next();

					if(!m.isApplied() && (TextUtils.isEmpty(m.getLocalPath()) || !new File(m.getLocalPath()).exists())){
						//记录照片缺失的图斑
						lackImgsTuban.add(taskTubanTemp1);

						//更新本地的图斑的状态
						for (TaskField temp : temps) {
							if (temp.f_fieldname.equals("f_status")) {
								temp.setValue(2);
								break ;
							}
						}

						dataManager.updateData(taskTubanTemp1, " f_id =? ", new String[]{fid});
						break;
					}

				}

			}

		}
	}




	/**
	 * Shows the first-use notice until the user confirms it; the panel swallows touches so the
	 * screen behind cannot be used while it is visible. The stored flag defaults to true, so the
	 * notice shows whenever it was never saved.
	 */
	private void checkWarn(){
		//第一次使用上传
		boolean bFirst = (boolean) SharedPrefrencesUtil.getData(this, 
				"FRISTACTION", "fristUpload", true);
		if (bFirst) {
			uploadWarringRl.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			uploadWarringRl.setVisibility(View.VISIBLE);
			uploadInfoContent.setText(Html.fromHtml(upload_warring));
		}
	}


	// ====================配置任务同步====================

	private void unregistBroadcast() {
		// Unregisters only when a receiver exists and clears the field, so a second call does
		// nothing.
		if(mDczfMsgBroadcastReceiver != null) {
			this.mContext.unregisterReceiver(mDczfMsgBroadcastReceiver);
			mDczfMsgBroadcastReceiver = null;
		}
	}

	/**
	 * Registers at most one receiver for "new.msg.config"; a repeat call while one exists does
	 * nothing.
	 */
	private void initBroadcast(){
		if(mDczfMsgBroadcastReceiver == null){
			mDczfMsgBroadcastReceiver = new DczfMsgBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter("new.msg.config");
			mContext.registerReceiver(mDczfMsgBroadcastReceiver, intentFilter);
		}

	}

	private LinearLayout filterParentLl;


	/**
	 * 	配置任务，检查是否有消息
	 */
	final void refreshConfigMsgView() {
		// Reads the task's local record; isNewMsg 1 gives the red tab icon and the pending-sync
		// frame, any other value or a missing record the gray icon and the no-update frame.
		LownerConfigInfo lownerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);
		if (lownerConfigTask!=null && lownerConfigTask.isNewMsg == 1) {
			iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_red);
		} else {
			iv_tab_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_gray);
		}

		if (lownerConfigTask !=null && (lownerConfigTask.isNewMsg == 1)) {
			refreshDczfMsgFrameView(true);
		} else {
			refreshDczfMsgFrameView(false);
		}
	}


	/**
	 * The no-update text highlights characters 8 to 10, the two characters "暂无", in blue and bold.
	 */
	private void refreshDczfMsgFrameView( boolean hasDczfMsg ) {
		if( hasDczfMsg ) {
			tv_dczf_msg_top.setText("您有新的任务待同步！");
			iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_big);
			view_dczf_msg_bottom.setVisibility(View.VISIBLE);
		} else {
			SpannableString spannableString = new SpannableString("当前外网web端暂无数据更新！");
			spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue2)), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new StyleSpan(Typeface.BOLD), 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_dczf_msg_top.setText(spannableString);
			iv_dczf_msg.setImageResource(R.drawable.icon_dczf_msg_none);
			view_dczf_msg_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * Any "new.msg.config" broadcast redraws the message views from the stored record; the
	 * intent's contents are not read.
	 */
	class DczfMsgBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			refreshConfigMsgView();
		}
	}

	/**
	 * 同步消息点击
	 */
	private void synConfigTask() {

		// Loads unread messages for this business, keeps those of type 3 that carry a data path
		// and are not handled, and downloads only the first. A null result means the query failed
		// and strErr holds why; an empty result or no matching message shows "暂无数据更新!".
		needSynMegs.clear();
		if (this.taskInfo == null) {
			ToastUtil.showMsg(mContext, "获取业务ID失败!");
			return;
		}
		List<PubDef.GwMessage> allMessages = UserDbManager.getInstance(mContext)
				.getUnreadMessageByBizId(this.taskInfo.f_bizid, strErr);
		if (allMessages == null) {
			ToastUtil.showMsg(mContext, strErr.toString());
			return;
		}
		if (CollectionUtil.isEmpty(allMessages)) {
			ToastUtil.showMsg(mContext, "暂无数据更新!");
			return;
		}

		for (PubDef.GwMessage gwMessage : allMessages) {
			if (gwMessage.type == 3
					&& !TextUtils.isEmpty(gwMessage.data)
					&& !gwMessage.isHandled) {

				needSynMegs.add(gwMessage);
			}
		}

		if (CollectionUtil.isNotEmpty(needSynMegs)) {
			PubDef.GwMessage w = needSynMegs.get(0);
			loadConfigData(w);
		} else {
			ToastUtil.showMsg(mContext, "暂无数据更新!");
		}
	}

	/**
	 * Runs on a worker thread: joins the f_id values of checked unsubmitted rows with commas, asks
	 * the server to submit them for approval and, on success, marks the same ids as submitted
	 * locally through updateYtbStatus. The result goes to handler as 228 or 229. Example: checked
	 * rows x and y send "x,y".
	 */
	private void submitApprove(){ //提报
		ThreadUtil.runOnSubThreadC(new Runnable() {
			@Override
			public void run() {

				Message message = new Message();
				//拼接勾选的图斑ID
				StringBuilder sb = new StringBuilder();
				for (ConfigTaskTuban configTaskTuban :unSubmitTubanList){
					if(configTaskTuban.isChose()){
						List<TaskField> taskFields = configTaskTuban.getTaskFields();
						for (TaskField taskField : taskFields) {
							// Every field named BaseField.fid is appended with a comma; the last
							// comma is removed after the loop.
							if (BaseField.fid.equals(taskField.f_fieldname)) {
								sb.append(String.valueOf(taskField.getValue()));
								sb.append( ",");
							}
						}
					}

				}

				if(sb.length()>0){
					sb.deleteCharAt(sb.length()-1);
				}

				boolean flag = app.getSurveyLogic().taskSubmitApprove(taskInfo.f_bizid, sb.toString(), strErr);  //调用接口
				if (flag) {
					//修改提交地块状态为已提报
					dataManager.updateYtbStatus(sb.toString(),taskInfo.f_tablename);
					message.what = 228;
				} else {
					message.what = 229;
				}
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 加载方案数据 前置条件 ： 有网
	 */
	final void loadConfigData(PubDef.GwMessage w) {
		// Checks login and network, taking down the sync dialog on either failure, then downloads
		// the message's archive to TEMP_PATH under the file name after the last separator of its
		// data path. Example: data "a/b/pkg.zip" gives "pkg.zip"; a path with no separator gives
		// no name and an error toast.
		if (!app.isOnlineLogin()) {
			ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
			if (synDialog!=null && synDialog.isShowing()) {
				synDialog.dismiss();
			}
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			if (synDialog!=null && synDialog.isShowing()) {
				synDialog.dismiss();
			}
			return;
		}
		// 下载数据文件
		String path = SurveyApp.TEMP_PATH;
		String df = null;
		if (!TextUtils.isEmpty(w.data)) {
			int nLastIndex = w.data.lastIndexOf(File.separator);
			if (nLastIndex != -1) {
				df  = w.data.substring(nLastIndex + File.separator.length());
			}
		}

		if (TextUtils.isEmpty(df)) {
			ToastUtil.showMsg(mContext, "数据文件路径错误："+w.data);
			if (synDialog!=null && synDialog.isShowing()) {
				synDialog.dismiss();
			}
			return;
		}

		// Any earlier copy of the archive is deleted, so the file existing in onFinished means
		// this download wrote it.
		FileUtil.mkDirs(path);
		final File file = new File(path, df);
		if (file.exists())
			file.delete();

		// The dialog is created and shown only when none exists yet; the early returns above and
		// both listener outcomes dismiss it.
		if (synDialog == null) {
			synDialog = new UploadDialog(mContext);
			synDialog.setDescr("任务数据同步中...");
			synDialog.setTitle("任务加载");
			synDialog.setCancelable(false);
			synDialog.show();
		}

		// The download URL comes from getObsUrl for the message's data path; the listener gets the
		// message and the target file.
		new DownLoadTask(app.getSurveyLogic().getObsUrl(w.data, strErr), path,
				df, new DownLoadTaskDownLoadListener(w, file))
				.start();

	}

	/**
	 * Receives download callbacks for one message and its target file. On success it unzips the
	 * archive into CONFIG_TASK_PATH on a new thread, pulls the updated spots into the task
	 * database, clears the new-message flag in the local record and reloads the pending and
	 * submitted lists.
	 */
	class DownLoadTaskDownLoadListener implements OnProgressListener {
		private PubDef.GwMessage w;
		private File file;


		public DownLoadTaskDownLoadListener( PubDef.GwMessage w,  File file) {
			super();
			this.w = w;
			this.file = file;
		}


		@Override
		public void onError(String msg) {
			if (synDialog!=null && synDialog.isShowing()) {
				synDialog.dismiss();
			}
			ToastUtil.showMsg(mContext, "下载数据文件错误："+msg);
		}

		@Override
		public void onFinished() {
			if(file.exists()){
				new Thread(new Runnable() {

					@Override
					public void run() {
						//下载成功后解压文件，再更新图斑
						File dir = new File(SurveyApp.CONFIG_TASK_PATH);
						if(FileUtil.unZip(file,dir,strErr)){

							String bizid = w.bizId ;
							LownerConfigInfo lownerConfigTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizid);
							// The sync stops quietly when the task has no local record or the
							// record no longer flags a new message, as after a completed sync
							// cleared it.
							if(lownerConfigTask == null){
								return;
							}else if( lownerConfigTask.isNewMsg == LownerConfigInfo.NO_NEW_MSG ){
								return;
							}

							String dbPath = SurveyApp.CONFIG_TASK_PATH
									+ File.separator + taskInfo.f_tablename
									+ ".db";//  拼接 得到 task.db
							// Uses the field list of the spot passed in the intent to map the
							// downloaded rows; bResult keeps the outcome.
							boolean synConfigTaskSucc = app.getSurveyLogic().downloadConfigTaskTuban2(dbPath,bizid,  ConfigTaskUploadActivity.this.taskTuban.getTaskFields(),strErr); //下载更新图斑
							bResult=synConfigTaskSucc;

							if(!bResult){
								ThreadUtil.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtil.showMsg(mContext,strErr.toString());
									}
								});
								return;
							}

							// The record is read again and stores the message's remark as server
							// version and its creation time, and the flag is cleared so the task
							// is no longer marked for sync.
							LownerConfigInfo lownerConfigInfo = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(bizid);
							lownerConfigInfo.serverVersion = w.remark;
							lownerConfigInfo.lastupdateTime = w.createTime;
							lownerConfigInfo.isNewMsg = LownerConfigInfo.NO_NEW_MSG;
							AllConfigTaskInfoHelper.getHelper().updateLowerConfigTask(lownerConfigInfo);

							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showMsg(mContext, "配置任务同步成功");
									 // Only the pending and submitted lists are reloaded after a
									 // sync.
									 initWeiTaskData();
									 initYiTaskData();
									 setData(mUploadType);
								}
							});


						}else{
							ThreadUtil.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									ToastUtil.showMsg(mContext,strErr.toString());
								}
							});
						}
					}
				}).start();

			}else{
				ToastUtil.showMsg(mContext,"下载数据压缩包失败。");
			}
			// The dialog is dismissed as soon as the worker thread starts, before unzipping and
			// the database update finish; their outcome is reported only by toasts.
			if (synDialog!=null && synDialog.isShowing()) {
				synDialog.dismiss();
			}
		}

		@Override
		public void updateProgress(int update, long fileSize,
				long haveDownLoadedFileSize) {

		}

	}


}
