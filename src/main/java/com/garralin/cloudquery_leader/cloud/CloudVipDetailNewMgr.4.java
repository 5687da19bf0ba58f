/*
 * Builds and drives a cloud-spot detail screen: initUI inflates one layout, binds its views into
 * fields, hides a few of them, and wires list adapters, swipe navigation between analysis types
 * and a layout listener on the photo frame before handing off to initClick and initLayer. Swiping
 * keeps selAnalyzeTypeIndex, each entry's isSel flag and the horizontal type row in step, and
 * refreshes the detail for the new index. locate moves the map to the current position unless the
 * locate call reports failure. queryMore checks login and network, shows a progress dialog,
 * fetches two temporal lists on a worker thread and reports back through mHandler with message
 * code 1.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipDetailAnalyseRecyclerAdapter;
import com.garralin.cloudquery_leader.cloud.adapter.CloudVipImageAdapter;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.ImageEntity;
import com.garralin.cloudquery_leader.cloud.view.SwitchPagerRelativeLayout;
import com.garralin.cloudquery_leader.location.LocUtil;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.github.chrisbanes.photoview.PhotoView;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen manager built on BaseUIMgr; its state is the view fields below, the analysis selection
 * indices, and the result fields that queryMore fills from a background thread.
 */
public class CloudVipDetailNewMgr extends BaseUIMgr {
	private ViewGroup cloudVipDetailLayout;
	private View screenshotView;
	private SegmentControl map_cloud_detail_prof_segcontrol,
			map_cloud_detail_aggr_segcontrol;
	private Button btn_share_oper;// 分享按钮
	// 我的图斑、分析
	private View map_cloud_detail_pic_content;
	private View photo_frame;
	private PhotoView photoview_layer;
	private LinearLayout view_yellow_icon;// 无数据文字背景
	private TextView cloud_detail_empty_text;

	// 图片信息
	private ScrollView imagesLayout;
	private RecyclerView recyclerView_images;
	private CloudVipImageAdapter imageAdapter;
	private View tips_cloud_vip_image_none, tips_cloud_vip_image_long;

	// 分析
	private View secondAnalyzeView;// 二级分析布局
	private RecyclerView hrv;//分析类型集合
	private CloudVipDetailAnalyseRecyclerAdapter analyzeRecyclerAdapter;
	private SwitchPagerRelativeLayout rl_swith_pager;

	// 标题
	private ViewGroup titleView;// 标题布局
	private View backView;// 返回按钮
	private TextView tv_cloud_num;// 图斑编号
	private TextView tv_cloud_type;// 图斑类型
	// 表格
	private ViewGroup tableView;
	private TextView tv_table_result;//表格结果
	private TextView tv_table_mj_draw;//提取面积
	private TextView tv_table_mj_cal;//计算面积
	private View line_table_total;
	private View view_table_total;
	private TextView tv_table_mj_name;//汇总类ID（一般为监测地点名）
	private TextView tv_table_mj;//汇总面积
	private ListView lv_table_detail;//表格内容
	private View table_top_right;
	private TextView tv_table_top_right;
	private ImageView iv_table_top_right;
	private TextView tv_table_top_mid;
	private TextView tv_table_top_left;
	private View table_top_divider_second;
	private View table_top_divider_first;
	private ListView lv_gddb_label;//更多标注
	private TextView tv_gddb_label_source;//更多标注-数据来源
	private Button btn_query;//标注治理历程按钮

	// 聚焦查询
	private ImageView iv_focus;// 我的图斑聚焦按钮，聚焦用于分析
	private View queryView;
	private View chooseView;
	private ImageView openView;
	// 重新定位
	private ImageView iv_locate;
	private View shareView;// 分享按钮
	private MyLocationOverlay myLocationOverlay;

	/**
	 * Both lists are cleared and passed to their adapters in initUI, so they must already be
	 * non-null when initUI runs.
	 */
	private List<ImageEntity> imageList;
	private List<CloudAnalyseEntity> analyzeList;
	private List<AnalyzeTypeTemporal> remoteTemporals,landTemporals;
	private int selAnalyzeTypeIndex;//选中的分析类型索引
	private int selAnalyzeModelIndex;//选中的模板索引
	/**
	 * Model index that a swipe restores: each change of analysis type by fling sets
	 * selAnalyzeModelIndex back to this value.
	 */
	private int initAnalyzeModelIndex;//初始化的模板索引
	/**
	 * Last photo frame height seen by the layout listener; setPhotoFrame runs only when a new
	 * height differs from it.
	 */
	private int mPrePhotoFrameHeight;
	/**
	 * Written on the worker thread in queryMore: true only if both temporal fetches succeed, since
	 * the second runs only after the first returns true.
	 */
	private boolean m_bResult;
	/**
	 * Passed to both getCloudAnalyzeTemporal calls as the error sink.
	 */
	StringBuffer mStrErr;
	private ProgressDialog mProgressDialog;
	/**
	 * Receives the what=1 message from queryMore's worker once fetching ends, whether it succeeded
	 * or not, so the receiver has to read m_bResult to tell the outcome.
	 */
	private Handler mHandler;

	/**
	 * Inflates the detail layout with no parent and looks up each view from it; initClick and
	 * initLayer are called last, after every field here is assigned.
	 */
	private void initUI() {
		cloudVipDetailLayout = (ViewGroup) LayoutInflater.from(mContext)
				.inflate(R.layout.cloud_service_vip_detail_layout2, null);
		shareView = cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_pic_share);
		titleView = cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_table_title);
		backView = cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_pic_back);
		tv_cloud_num = (TextView) cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_pic_num);
		tv_cloud_type = (TextView) cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_pic_type);
		screenshotView = cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_screenshot);
		queryView = cloudVipDetailLayout
				.findViewById(R.id.title_cloud_detail_more);
		// The more/query title button starts hidden.
		queryView.setVisibility(View.GONE);
		// 聚焦、分析
		map_cloud_detail_prof_segcontrol = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_map_prof_segcontrol);
		map_cloud_detail_aggr_segcontrol = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_map_aggr_segcontrol);

		map_cloud_detail_pic_content = cloudVipDetailLayout
				.findViewById(R.id.cloudservice_detail_pic_content);
		photo_frame = cloudVipDetailLayout
				.findViewById(R.id.cloudservice_detail_photo_frame);
		photoview_layer = cloudVipDetailLayout
				.findViewById(R.id.activity_cloudservice_detail_layer_pic);
		view_yellow_icon = cloudVipDetailLayout
				.findViewById(R.id.activity_cloudservice_detail_empty_pic);
		cloud_detail_empty_text = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_empty_text);
		// This image view is only hidden here and is not kept in a field.
		cloudVipDetailLayout
		.findViewById(R.id.activity_cloudservice_detail_image_pic).setVisibility(View.GONE);

		secondAnalyzeView = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_table_analyze_sec);
		hrv = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_table_hrv);
		// Analysis types sit in one horizontal row, which the fling handlers keep in view via
		// scrollToPosition.
		hrv.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL, false));

		openView = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_type_open);
		chooseView = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_analysetype_choose_tv);
		tableView = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_table_layout);
		tv_table_result = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_result);
		tv_table_mj_draw = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_mj_draw);
		tv_table_mj_cal = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_mj_cal);
		tv_table_top_left = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_top_left);
		tv_table_top_mid = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_top_mid);
		table_top_right = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_top_right);
		tv_table_top_right = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_top_right_tv);
		iv_table_top_right = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_top_right_iv);
		table_top_divider_first = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_first);
		table_top_divider_second = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_top_divider_second);
		lv_table_detail = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_content_lv);
		view_table_total = cloudVipDetailLayout
				.findViewById(R.id.ll_cloud_detail_table_total);
		line_table_total = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_total_below_line);
		tv_table_mj_name = cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_total);
		tv_table_mj= cloudVipDetailLayout
				.findViewById(R.id.cloud_detail_table_areas);

		iv_table_top_right.setVisibility(View.GONE);
		tv_table_result.setVisibility(View.GONE);

		lv_gddb_label = cloudVipDetailLayout.findViewById(R.id.cloud_detail_table_content_gddb_lv);
		tv_gddb_label_source=cloudVipDetailLayout.findViewById(R.id.cloud_detail_gddb_source_tv);

		btn_query=cloudVipDetailLayout.findViewById(R.id.vipcloud_detail_query_btn);

		iv_focus = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_iv_focus);
		iv_locate = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_iv_locate);

		imagesLayout = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_images_layout);
		recyclerView_images = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_images_recyclerview);

		tips_cloud_vip_image_none = cloudVipDetailLayout
				.findViewById(R.id.cloud_vip_image_none);
		tips_cloud_vip_image_long = cloudVipDetailLayout
				.findViewById(R.id.cloud_vip_image_long);
		rl_swith_pager = cloudVipDetailLayout
				.findViewById(R.id.vipcloud_detail_capture);
		btn_share_oper = cloudVipDetailLayout.findViewById(R.id.cloud_detail_oper_share_btn);

		// Swipes step the selected analysis type one place; each step clears isSel on the old
		// entry, sets it on the new one, resets the model index, redraws the row, refreshes the
		// detail and scrolls the row so the new type shows.
		rl_swith_pager.setOnFlingListener(new SwitchPagerRelativeLayout.OnFlingListener() {
			@Override
			public void toLeft() {
				// Left swipe stops at the first type: with three types, index 0 stays put and
				// index 2 moves to 1. The size check also covers an empty list.
				if(analyzeList.size()>0 && selAnalyzeTypeIndex>0){
					analyzeList.get(selAnalyzeTypeIndex).isSel=false;
					selAnalyzeTypeIndex-=1;

					analyzeList.get(selAnalyzeTypeIndex).isSel=true;
					selAnalyzeModelIndex=initAnalyzeModelIndex;
					analyzeRecyclerAdapter.notifyDataSetChanged();

					refreshDetail(selAnalyzeTypeIndex);
					hrv.scrollToPosition(selAnalyzeTypeIndex);
				}
			}

			@Override
			public void toRight() {
				// Right swipe stops at the last type: with three types the bound is size-1 = 2, so
				// a swipe at index 2 does nothing.
				if(analyzeList.size()>0 && selAnalyzeTypeIndex<analyzeList.size()-1){
					analyzeList.get(selAnalyzeTypeIndex).isSel=false;
					selAnalyzeTypeIndex+=1;

					analyzeList.get(selAnalyzeTypeIndex).isSel=true;
					selAnalyzeModelIndex=initAnalyzeModelIndex;
					analyzeRecyclerAdapter.notifyDataSetChanged();

					refreshDetail(selAnalyzeTypeIndex);
					hrv.scrollToPosition(selAnalyzeTypeIndex);
				}
			}
		});

		// The list is cleared before the adapter is built, so the type row starts empty until data
		// is loaded into it.
		analyzeList.clear();
		analyzeRecyclerAdapter=new CloudVipDetailAnalyseRecyclerAdapter(analyzeList,mContext);
		hrv.setAdapter(analyzeRecyclerAdapter);
		imageList.clear();
		imageAdapter = new CloudVipImageAdapter(mApp, "", imageList,"");
		// Vertical scrolling is disabled in the layout manager and nested scrolling is turned off,
		// so this list does not scroll on its own.
		recyclerView_images.setLayoutManager(new LinearLayoutManager(mContext,
				LinearLayoutManager.VERTICAL, false) {
			// 禁止图片列表的RecyclerView滑动
			public boolean canScrollVertically() {
				return false;
			}
		});
		recyclerView_images.setNestedScrollingEnabled(false);
		recyclerView_images.setHasFixedSize(true);
		recyclerView_images.setAdapter(imageAdapter);

		// 获取图片框的高度信息
		photo_frame.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// Runs on every layout pass of the tree; it returns early while
						// isVisible() is false or the height is unchanged, so setPhotoFrame runs
						// once per real height change, e.g. 0 then 640 triggers it once and a
						// later pass still at 640 does not.
						int height = photo_frame.getHeight();
						if (!isVisible()) {
							return;
						}
						if (height == mPrePhotoFrameHeight) {
							return;
						} else {
							mPrePhotoFrameHeight = height;
							setPhotoFrame();
						}
					}
				});

		// Called last, after all views and adapters above are set up.
		initClick();
		initLayer();
	}

	// 重新定位
	private boolean locate(boolean isTip) {
		// The overlay is fetched from the app once and cached in the field for later calls.
		if (myLocationOverlay == null) {
			myLocationOverlay = mApp.getMyLocationOverlay();
		}
		// LocUtil.locate reports a warning code through this holder; the code is read after the
		// call returns.
		AtomicInteger locWarnType = new AtomicInteger();
		LocUtil.locate(myLocationOverlay, Common.IS_LOCATE_BY_CELL,
				mApp.getGaodeLocation(),
				60000L,
				mApp.getGaodedLocationTime(),
				200, locWarnType);
		Log.i("setLocate", "locWarnType:" + locWarnType);
		// Code 3 is the failure case: an optional toast is shown, the map is left unmoved and
		// false is returned.
		if (locWarnType.get() == 3)
		// 定位失败
		{
			if (isTip)
				ToastUtil.showMsg(
						mContext,
						"暂未定位到您的位置");
			return false;
		}
		// Code 1 only warns that no fresh position was obtained; the method still zooms and
		// returns true. isTip controls only whether toasts appear.
		if (locWarnType.get() == 1) {
			if (isTip)
				ToastUtil.showMsg(
						mContext,
						"未获取到最新位置，请在开阔处重新定位！");
		}

		// Centres the map on the overlay's position at zoom level 16.
		zoomToCenter(myLocationOverlay.getMyLocation(), 16f);

		return true;
	}

	/**
	 * Fetches temporal lists for two analysis types in the background; when logged in offline or
	 * without a network it returns early with a toast, showing no dialog and sending no message.
	 */
	private void queryMore() {
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}
		//检测是否联网
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}
		// The dialog is created and set up once, then reused by later calls.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			Common.SetProgressDialog(mProgressDialog,
					0);
		}
		mProgressDialog.setTitle("请稍后...");
		mProgressDialog.show();
		Runnable run=new Runnable() {
			@Override
			public void run() {
				//遥感影像分析类型
				String remoteAnalyzeTypeName="遥感影像分析";
				// remoteTemporals is passed in to be filled by the fetch; if this call fails, the
				// land fetch is skipped and m_bResult stays false.
				m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal(remoteAnalyzeTypeName,remoteTemporals,mStrErr);
				if(m_bResult) {
					//地类分析类型
					String landAnalyzeTypeName="地类分析";
					m_bResult=mApp.getSurveyLogic().getCloudAnalyzeTemporal(landAnalyzeTypeName,landTemporals,mStrErr);
				}
				// The message is sent in both outcomes and carries no data, so the handler relies
				// on m_bResult and the lists written above.
				Message hMessage = new Message();
				hMessage.what = 1;
				mHandler.sendMessage(hMessage);
			}
		};
		// Runs the fetch off the calling thread; queryMore returns right after, with the dialog
		// still showing.
		ThreadUtil.runOnSubThreadS(run);

	}
}
