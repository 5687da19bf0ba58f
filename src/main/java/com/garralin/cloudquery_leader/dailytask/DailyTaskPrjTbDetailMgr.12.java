/*
 * Drives a task-detail screen laid over the map in MainActivity. It adds its root layout to the
 * shared UI container, switches which detail fragment is visible and sets the bottom buttons to
 * match, and moves the map so a set of points fits the screen area above the sliding panel. The
 * sync popup and the upload both check login and network first, and the popup also refuses in
 * preview and for any bizId but "6". The popup is built once and reused, and its confirm handler
 * reads the two toggle states to decide what to sync. Uploads run on a worker thread and report
 * back only through mHandler and the shared strErr buffer.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.OverseeRealPhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GCJ02Util;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapBounds;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenBounds;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.projections.Projection;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;

import o5.i_2;

/**
 * 界面管理类
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements
        View.OnClickListener, BaseFragment.OnKeyBoardLister {
	private LinearLayout bottomAction;
	private Button bottomCancelShareBtn;
	private Button bottomSaveShareBtn;
	private Gallery gallery;
	/**
	 * Created on the first change-sending call to synServiceBasic and reused by later calls.
	 */
	ProgressDialog mProgress;
	private TaskPrj taskPrj;
	private TaskXfjbPrj taskXfjbPrj;
	private TaskXfjbTb taskXfjbTb;
	private UploadDialog uploadDialog;
	/**
	 * Projection used to turn geo points into map bounds and to turn map positions back into geo
	 * points.
	 */
	private Projection m_proj;
	/**
	 * Starts empty rather than null; uploadData appends it only when bizId is "-7" and the list is
	 * non-empty.
	 */
	private List<TaskLzgdTb> lzgdTbList = new ArrayList<TaskLzgdTb>();
	//切换fragment的管理者
	private FragmentManager supportFragmentManager = (
			(MainActivity)mContext).getSupportFragmentManager();
	//存放错误字符串的字符串buffer
	private StringBuffer strErr = new StringBuffer();
	/**
	 * Root view of this screen; null means initUI has not yet run, which addLayout checks.
	 */
	private ViewGroup snapDetailLayout;
	private LinearLayout wjbsJbxxDetail;
	private LinearLayout photoSnapDetail;
	private LinearLayout wySnapDetail;
	private View dikuaiImg;
	private ScrollLayout scrollLayout;
	/**
	 * zoomToCenter reads this field, while both zoomToBound overloads read scrollLayout.maxOffset
	 * instead.
	 */
	private int maxOffset;
	private BaseWithAudioFragment situationFragment;
	private BasePhotoFragment photoFragment;
	private BaseJbxxFragment jbxxFragment;
	private View view_bg;

	private JFLZWyxxFzFragment jflzWyxxFzFragment;
	/**
	 * Built on the first showSyncTip call and then reused, so its listeners are attached only
	 * once.
	 */
	private PopupWindow synPopupWindow;
	private View popView;
	//判断是否需要保存
	private boolean isNeedSave;
	//判断是否显示基本信息View
	private boolean isShowJbxxFG;
	private boolean isShowSituatFG;
	//是否在线预览
	private boolean mIsOnlinePreview;
	/**
	 * When set, the basic-info view shows only the cancel button.
	 */
	private boolean mCanCancel;

	/**
	 * These popup views stay null until the popup is first built; the toggles keep their selected
	 * state between openings because the same views are reused.
	 */
	private ImageView iv_syn_task;
	private ImageView iv_syn_media;
	private TextView tv_syn_cancel;
	private TextView tv_syn_confirm;


	/**
	 * 显示同步选项弹窗
	 */
	private void showSyncTip(View anchorView) {
		// Checks run in order: login, network, preview, bizId. The first check that fails ends the
		// call, and no popup opens.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		if (mIsOnlinePreview) {
			ToastUtil.showMsgInCenterLong(mContext, "预览时不可同步");
			return;
		}

		//仅bizId为6时弹出同步选项
		if (!"6".equals(taskPrj.getBizId())) {
			// Any other bizId, including null, returns without a message, since "6".equals(null)
			// is false.
			return;
		}

		if (synPopupWindow == null) {
			popView    = LayoutInflater.from(mContext).
					inflate(R.layout.pop_layout_syn_task, null);
			view_bg    = popView.findViewById(R.id.view_bg);
			iv_syn_task  = popView.findViewById(R.id.iv_syn_task);
			iv_syn_media = popView.findViewById(R.id.iv_syn_media);


			tv_syn_cancel   = popView.findViewById(R.id.tv_syn_cancel);
			tv_syn_confirm  = popView.findViewById(R.id.tv_syn_confirm);

			iv_syn_task.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each toggle only flips its own selected state; the confirm handler reads
					// both states later.
					iv_syn_task.setSelected(!iv_syn_task.isSelected());
				}
			});

			iv_syn_media.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					iv_syn_media.setSelected(!iv_syn_media.isSelected());
				}
			});
			tv_syn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					synPopupWindow.dismiss();
				}
			});
			tv_syn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed first. Both branches can then run, with the task sync
					// before the media sync.
					synPopupWindow.dismiss();

					if (iv_syn_task.isSelected()) {
						// Pending edits are saved before getCloudTaskInfo, so local changes are
						// stored before cloud data is requested.
						if (isNeedSave) {
							saveTemp();
						}
						getCloudTaskInfo();
					}

					// The cast requires photoFragment to be an OverseeRealPhotoFragment whenever
					// media sync is selected; any other type throws ClassCastException.
					if (iv_syn_media.isSelected()) {
						((OverseeRealPhotoFragment)photoFragment).zoomCloudMedia(true);
					}
				}
			});
			// view_bg fills the full-screen popup, so tapping it acts as an outside tap that
			// closes the popup.
			view_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					synPopupWindow.dismiss();
				}
			});

			synPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.
					MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			//设置可以获取焦点
			synPopupWindow.setFocusable(true);
			synPopupWindow.setSoftInputMode(WindowManager.LayoutParams.
					SOFT_INPUT_ADJUST_RESIZE);
		}

		// The anchor view only supplies the window; the popup is placed at that window's top-left
		// corner.
		synPopupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.START, 0, 0);
	}

	/**
	 * 显示基本信息界面的Fragment
	 */
	private void showWjbsJbxxFG(boolean isHidePhoto) {
		// Both branches build the same fragment transaction and differ only in the call that
		// finishes it, chosen by isHidePhoto.
		if (isHidePhoto)
			supportFragmentManager.m().o(photoFragment).u(
					jbxxFragment).o(
					situationFragment).o(jflzWyxxFzFragment).i();
		else
			supportFragmentManager.m().o(photoFragment).u(
					jbxxFragment).o(
					situationFragment).o(jflzWyxxFzFragment).h();
		// Only the basic-info tab stays selected.
		photoSnapDetail.setSelected(false);
		wySnapDetail.setSelected(false);
		wjbsJbxxDetail.setSelected(true);
		//更改记录
		isShowSituatFG = false;
		isShowJbxxFG = true;
		//ScrollLayout是收起状态，不显示底部
		if (scrollLayout != null && scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT) {
			// Branch priority: preview comes before mCanCancel, which comes before the default. In
			// preview, only the save/share button is visible.
			if (mIsOnlinePreview) {
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.VISIBLE);
			} else if (mCanCancel) {
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.GONE);
				bottomCancelShareBtn.setVisibility(View.VISIBLE);
				// Returning here skips the final line, which would otherwise hide the cancel
				// button just shown.
				return;
			} else {
				bottomAction.setVisibility(View.GONE);
				// The dikuai image hides for a TaskLzgdPrj or TaskJflzPrj whose sffz is not 2. For
				// example, sffz 1 hides it, sffz 2 shows it, and any other TaskPrj type shows it.
				if (taskPrj instanceof TaskLzgdPrj && ((TaskLzgdPrj) taskPrj).getSffz() != 2) {
					dikuaiImg.setVisibility(View.GONE);
				} else if (taskPrj instanceof TaskJflzPrj && ((TaskJflzPrj) taskPrj).getSffz() != 2) {
					dikuaiImg.setVisibility(View.GONE);
				} else {
					dikuaiImg.setVisibility(View.VISIBLE);
				}
				bottomSaveShareBtn.setVisibility(View.GONE);
			}
			// Only the preview and default branches reach this line.
			bottomCancelShareBtn.setVisibility(View.GONE);
		}
	}

	private i_2 synServiceBasic() {
		// Returns null when offline, while a shape is being drawn, or when the situation data has
		// not changed, so callers must handle null.
		if (!mApp.isOnlineLogin() || gallery.isDrawShape()) {
			return null;
		}

		// The edits are saved into gallery before its fields are read, so the request carries the
		// edited values.
		if (situationFragment.checkChange()) {
			situationFragment.save(gallery);

			if (mProgress == null) {
				mProgress = new ProgressDialog(mContext);
			}

			// The dialog is made non-cancellable, so neither back nor an outside tap closes it
			// while the request runs.
			mProgress.setCancelable(false);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setTitle("请稍后...");
			mProgress.show();

			String id = gallery.getId();
			String name = gallery.getGalleryName();
			String type = gallery.getType();
			String desc = gallery.getDesc();

			// The request is built from the survey logic's URL prefix and the four gallery fields,
			// then passed through RxJavaUtil.transformerToMain() before being returned.
			return OkhttpUtils.getInstance().
					updateGalleryBasic(mApp.getSurveyLogic().getUrlPrefix(), id, name, type, desc).
					c(RxJavaUtil.transformerToMain());
		} else {
			return null;
		}
	}

	private void syncAll() {
	}

	private void syncMediaOnly() {
	}

	private void uploadData(final int type, final boolean addOrg) {
		// Uses the same login and network checks as showSyncTip, without the preview or bizId
		// checks.
		if (!mApp.isOnlineLogin()) {
			ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
			return;
		}

		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
			return;
		}

		// A new dialog is made on each call. It cannot be cancelled and its cancel text is hidden,
		// so the upload cannot be stopped from the dialog.
		uploadDialog = new UploadDialog(mContext);
		// The title uses HTML font tags to give the two words different colours.
		String uploadDes =
				" " + "<font color=\"#333333\">" + "打包上传至" + "</font>" +
						"<font color=\"#fa5148\">" + "云端" + "</font>";
		uploadDialog.setTitle(Html.fromHtml(uploadDes));
		uploadDialog.isShowSize(true);
		uploadDialog.setCancelable(false);
		uploadDialog.show();
		uploadDialog.setCancelTvVisible(false);

		// The database import and upload run off the UI thread; results reach the UI only through
		// mHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The current gallery always comes first. The TaskLzgdTb items can be added
				// because they are Gallery subtypes.
				List<Gallery> galleryList = new ArrayList<Gallery>();
				galleryList.add(gallery);
				if ("-7".equals(taskPrj.getBizId())) {
					if (CollectionUtil.isNotEmpty(lzgdTbList)) {
						galleryList.addAll(lzgdTbList);
					}
				}
				List<TaskPrj> taskPrjList = new ArrayList<TaskPrj>();
				taskPrjList.add(taskPrj);
				// The import must succeed before any upload starts. On failure, the accumulated
				// strErr text goes to mHandler as message 12.
				if (!UptmpDbManager.getInstance(mContext).
						importGalleryListToUptmpDb(strErr, gallery.getBizid(), galleryList, taskPrjList)) {
					Message message = new Message();
					message.what = 12;
					message.obj = strErr.toString();
					mHandler.sendMessage(message);
				} else { // 导入成功，直接进行上传操作
					// Upload gets the same gallery list with the caller's type and addOrg;
					// progress and errors go through mHandler and strErr.
					UptmpDbManager.getInstance(mContext).
							uploadGallery(mApp, gallery.getBizid(), type, addOrg,
									galleryList, null, mHandler, strErr);
				}
			}
		}).start();
	}

	/**
	 * 返回函数
	 */
	private void viewBack() {
		// The order is: tear down this layout, call showMap then hideMap on the activity, then run
		// the base back handling.
		destroyLayout();
		((MainActivity)mContext).showMap();
		((MainActivity)mContext).hideMap();
		super.backBtnClick();

		// When both the xfjb project and tb are set, the detail manager from mUiMgr is shown again
		// for them, after the top UI manager is hidden.
		if (taskXfjbPrj != null && taskXfjbTb != null) {
			((MainActivity)mContext).showMap(false, false, false,
					false, false, false,
					false, false, false, false);
			// The size check avoids get(-1) when no UI manager is on the list.
			if (mUiMgr.getUIMgrList().size() != 0) {// 如果有界面，隐藏最后一个，使切换后的新布局生效
				List<BaseUIMgr> mUIMgr = mUiMgr.getUIMgrList();
				mUIMgr.get(mUIMgr.size() - 1).hiddenLayout();
			}
			mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(taskXfjbPrj, taskXfjbTb, false, false, false, null, null, null, null, null, true);
		}
	}

	/**
	 * 缩放至地图范围
	 */
	private void zoomToBound(ArrayList<GeoPoint> points) {
		// With is_gcj02 set, each point is converted from WGS84 to GCJ-02 into a new list, so the
		// caller's list is left unchanged.
		if (mApp.is_gcj02) {
			ArrayList<GeoPoint> newPoints = new ArrayList<>();
			for (GeoPoint eachGeo : points) {
				newPoints.add(GCJ02Util.gps84ToGcj02Geo(eachGeo));
			}
			points = newPoints;
		}

		MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);

		// The target rectangle spans the full width, from below the status bar down to maxOffset
		// plus 90dp above the screen bottom. For example, a 1920 px screen with maxOffset 600,
		// where dip2px gives 270, ends at 1050.
		ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext) -
						scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90f));

		// The bounds are fitted into this rectangle with a fixed 0.5f as the last argument.
		ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);

		((MainActivity)mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, 0.5f);
	}

	/**
	 * 缩放至地图范围
	 */
	private void zoomToBound(ArrayList<GeoPoint> points, float margin) {
		// Uses the same conversion and screen rectangle as the one-argument overload; only the
		// last moveToFitBounds argument differs, taken from margin.
		if (mApp.is_gcj02) {
			ArrayList<GeoPoint> newPoints = new ArrayList<>();
			for (GeoPoint eachGeo : points) {
				newPoints.add(GCJ02Util.gps84ToGcj02Geo(eachGeo));
			}
			points = newPoints;
		}

		MapBounds mapBounds = MapUtil.getMapBounds(m_proj, points);

		ScreenPos screenPos1 = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos screenPos2 = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext) -
						scrollLayout.maxOffset - DensityUtil.dip2px(mContext, 90f));

		ScreenBounds screenBounds = new ScreenBounds(screenPos1, screenPos2);

		((MainActivity)mContext).getMapView().moveToFitBounds(mapBounds, screenBounds, false, margin);
	}

	/**
	 * 缩放至地图中心点
	 */
	private void zoomToCenter(GeoPoint point, float zoom) {
		((MainActivity)mContext).getMapView().setZoom(zoom, 0f);
		
		// After the zoom is set, the visible area is measured. Its bottom is the screen height
		// minus (maxOffset − 44dp), using the maxOffset field.
		ScreenPos pointTL = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
		ScreenPos pointBR = new ScreenPos(DensityUtil.getScreenWidth(mContext),
				DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44f)));

		// The two screen corners are mapped to geo points, giving the current view span in E6
		// units.
		MapPos mapPosTl = ((MainActivity)mContext).getMapView().screenToMap(pointTL);
		MapPos mapPosBr = ((MainActivity)mContext).getMapView().screenToMap(pointBR);

		GeoPoint geoTl = PubDef.getGeoPointFromPosOnMap(m_proj, mapPosTl);
		GeoPoint geoBr = PubDef.getGeoPointFromPosOnMap(m_proj, mapPosBr);

		// Each new point lies half the span from point: latitude plus half with longitude minus
		// half, and the reverse. Math.abs makes corner order irrelevant. For example, a 2,000,000
		// latitude span around 30,000,000 gives 31,000,000 and 29,000,000.
		GeoPoint geoEast = new GeoPoint(point.getLatitudeE6() + Math.abs((geoBr.getLatitudeE6() - geoTl.getLatitudeE6())) / 2,
				point.getLongitudeE6() - Math.abs((geoBr.getLongitudeE6() - geoTl.getLongitudeE6())) / 2);

		GeoPoint geoWest = new GeoPoint(point.getLatitudeE6() - Math.abs((geoBr.getLatitudeE6() - geoTl.getLatitudeE6())) / 2,
				point.getLongitudeE6() + Math.abs((geoBr.getLongitudeE6() - geoTl.getLongitudeE6())) / 2);

		ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
		geoPoints.add(geoEast);
		geoPoints.add(geoWest);
		// Fitting these two points centres the view on point with about the measured span.
		zoomToBound(geoPoints);
	}

	@Override
	protected void addLayout() {
		// A layout already in the container is only made visible again, which avoids adding a view
		// that already has a parent (addView would throw). Otherwise it is built on first use and
		// added full size. Both paths then call showMap with all ten flags false.
		if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {
			if (snapDetailLayout == null) {
				initUI();
			}

			ViewGroup.LayoutParams headParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mUiContainer.addView(snapDetailLayout, headParams);
		} else {
			snapDetailLayout.setVisibility(View.VISIBLE);
		}


		((MainActivity)mContext).showMap(false,  false,  false,
				false,  false,  false,
				false,  false,  false,  false);
	}
}
