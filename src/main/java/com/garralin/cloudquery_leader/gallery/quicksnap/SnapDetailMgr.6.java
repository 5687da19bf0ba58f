/*
 * Drives a detail screen for one gallery record: it submits a cloud query for the record's
 * polygon, draws that polygon and some of its media on a map layer, and switches between three
 * fragment panels. sendNewCloudQuery checks login, network and configured nodes. It then fills
 * every CloudService with the same geometry, area and request id, submits each one inside an
 * Observable, and lets its success handler write the services and the updated gallery to the local
 * databases. Several StringBuffer fields serve as out-parameters shared by these calls. Drawing
 * needs gallery, m_proj and m_vdsPolygon set beforehand.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;
import com.garralin.mobile.vectorelements.Polygon;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import garralin.tdtlibrary.util.GeoPoint;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

/**
 * Extends BaseUIMgr, which supplies the mContext and mApp fields used throughout.
 */
public class SnapDetailMgr extends BaseUIMgr
		implements View.OnClickListener,BaseFragment.OnKeyBoardLister{
	// 实况照片布局
	private LinearLayout photoSnapDetail;
	// 外业情况布局
	private LinearLayout wySnapDetail;
	// 基本信息布局
	private LinearLayout wyJbxxDetail;
	/**
	 * May be null; both panel switchers leave the bottom bar untouched when it is null or in the
	 * EXIT status.
	 */
	private ScrollLayout scrollLayout;

	//案卷对象
	private Gallery gallery;
	//案卷目的地图面要素
	private LocalVectorDataSource m_vdsPolygon =  null;
	//多媒体要素
	private List<Media> medias = new ArrayList<>();
	//多媒体分组显示
	private Hashtable<String,Marker> arrowMarkers = new Hashtable<>();

	//案卷对应的云服务列表
	private List<CloudService> cloudServices;

	/**
	 * Out-parameter that the GalleryDbManager calls in the success handler fill with error text;
	 * it is logged or toasted when a call returns false.
	 */
	private StringBuffer error = new StringBuffer();
	/**
	 * Error out-parameter shared by the cloud database, user database and addNewCloudQuery calls;
	 * its text goes into the failure Throwable.
	 */
	private  StringBuffer strErr = new StringBuffer();
	// 区域代码
	private StringBuffer strCloudAreaCode = new StringBuffer();
	// 区域名称
	private StringBuffer strLocationName = new StringBuffer();
	// 返回结果
	private StringBuffer returnId = new StringBuffer();
	/**
	 * Outcome of the latest addNewCloudQuery call in the submit loop; false ends the loop with an
	 * error.
	 */
	private boolean m_bResult = false;


	/**
	 * Created on the first submit and reused afterwards; both result handlers dismiss it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Projection handed to MapUtil when geometries become map polygons; it must be set before the
	 * shape layer is drawn.
	 */
	private Projection m_proj;

	//实况照片Fragment
	private RealPhotoFragment photoFragment;
	//基本信息Fragment
	private GalleryJbxxFragment jbxxFragment;
	//外业情况Fragment
	private ExternalSituationFragment situationFragment;
	//fragment管理器
	private FragmentManager supportFragmentManager = ((MainActivity) mContext).getSupportFragmentManager();

	private Button bottomSaveShareBtn;
	private Button bottomCancelShareBtn;
	/**
	 * Checked first by both panel switchers: when true, only the save-share button of the bottom
	 * bar is shown.
	 */
	private boolean mIsOnlinePreview;
	/**
	 * Checked only when mIsOnlinePreview is false: when true, only the cancel-share button is
	 * shown.
	 */
	private boolean mCanCancel;
	private LinearLayout bottomAction;
	private View dikuaiImg;
	private ImageView snapDetailIvCloud;
	private boolean isShowJbxxFG;//是否显示基本信息界面
	private boolean isShowSituatFG;//是否显示外业情况界面

	/**
	 * Returns early with a toast if the login is offline, there is no network, no cloud service is
	 * configured, or the shape cannot be parsed. Otherwise it fills every service, shows the
	 * progress dialog and submits asynchronously. Results arrive in the two Consumers: success
	 * stores the services and updates the gallery, and failure shows the error text.
	 */
	private void sendNewCloudQuery(Gallery gallery){
		if (!mApp.isOnlineLogin()){
			ToastUtil.showMsg(mContext,"\u79bb\u7ebf\u767b\u5f55\u72b6\u6001\uff0c\u4e0d\u652f\u6301\u4f7f\u7528\u8be5\u529f\u80fd!");
			return;
		}
		if (!ConnectUtil.isNetworkConnected(mContext)) {
			ToastUtil.showMsg(mContext, "\u5f53\u524d\u7f51\u7edc\u8fde\u63a5\u4e0d\u53ef\u7528\uff0c\u8bf7\u6253\u5f00\u7f51\u7edc\u540e\u518d\u91cd\u8bd5\uff01");
			return;
		}

		// One CloudService per configured cloud node; each one gets the same geometry, request id
		// and request time below.
		cloudServices = CloudUtil.getCloudServicesFromNodes(mApp.getCloudNodeList());

		if(CollectionUtil.isEmpty(cloudServices)){
			ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_query_item_tips));
			return;
		}
		String strShape = gallery.getShape();


		// The WKT is parsed once and kept both as a Geometry, for its text and vertices, and as
		// WKB bytes stored on each service.
		WKTReader wktReader = new WKTReader();
		Geometry geometry = null;
		WKBWriter writer = new WKBWriter();
		byte[] bytesShape = null;
		try {
			geometry = wktReader.read(strShape);
			bytesShape = writer.write(geometry);
		} catch (ParseException e) {
			e.printStackTrace();
			ToastUtil.showMsg(mContext,"\u83b7\u53d6\u591a\u8fb9\u5f62\u4fe1\u606f\u5931\u8d25\uff1a"+e.getMessage());
			return;
		}
		if(geometry == null){
			ToastUtil.showMsg(mContext,"\u83b7\u53d6\u591a\u8fb9\u5f62\u5931\u8d25");
			return;
		}


		double xc=0;//多边形顶点平均纬度
		double yc=0;//多边形顶点平均经度
		ArrayList<GeoPoint> geoPoints = MapUtil.getGeoPointList(geometry);
		// With no vertices both averages stay 0. Each coordinate is cast to long before summing,
		// so any fractional part is dropped.
		if(geoPoints!=null&&geoPoints.size()!=0){
			long xsum =0,ysum =0;
			for(GeoPoint geoPoint:geoPoints){

				xsum=xsum+(long)geoPoint.mLat;
				ysum=ysum+(long)geoPoint.mLon;
			}
			// The long sum is divided by the count first, which truncates, and is then scaled by
			// 1e6. For example, mLat values 30123456 and 30123459 sum to 60246915, average
			// 30123457, giving 30.123457.
			xc= (double)((xsum/geoPoints.size())/1e6);
			yc=(double)((ysum/geoPoints.size())/1e6);
		}
		double dblArea = MapUtil.getArea(strShape);

		// The area from MapUtil.getArea is divided by 666.66 and rounded half-up to two places.
		// For example, 10000 gives 15.0001…, which becomes 15.00.
		BigDecimal bg = new BigDecimal(dblArea / 666.66);
		BigDecimal mj = bg.setScale(2, BigDecimal.ROUND_HALF_UP);//mj为面积（亩）
		// The request id and request time are shared by every service in this submission, while
		// each service gets its own random id in the loop.
		String requestId = UUID.randomUUID().toString();
		String strRequestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());

		for(CloudService service:cloudServices){
			service.id = UUID.randomUUID().toString();
			service.requestId = requestId;
			service.bh = "";

			// Only pads get an explicit picture size of 530 by 426; on other devices the service
			// keeps whatever size it already holds.
			if(PhoneUtil.isPad(mContext)) {
				service.picWidth = 530;
				service.picHeight = 426;
			}
			service.type = 2; //多边形
			service.isCoorTrans = 0;
			service.wkt = geometry.toText();

			service.shape = bytesShape;

			service.mj = mj.doubleValue();
			// The radius comes from the rounded mj value, not from the raw area. For mj 15.00 it
			// is sqrt(15/π) ≈ 2.185.
			service.radius = (float) Math.sqrt(Float.parseFloat(String.valueOf(mj)) / Math.PI);
			service.centerLat = xc; //默认使用中心点作为锚点
			service.centerLon = yc;
			service.requestTime = strRequestTime;
			service.mod = CloudMod.Gallery.getValue();
			service.typeMark = 0;
		}
		// Stored on the gallery before the asynchronous step, so that the later
		// saveAndUpdateGalleryFromDb call writes it.
		gallery.setRequestId(requestId);
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setTitle("\u8bf7\u7a0d\u540e...");
		mProgressDialog.show();
		//提交云查询请求
		Observable.create(new ObservableOnSubscribe<List<CloudService>>() {
			@Override
			public void subscribe(ObservableEmitter<List<CloudService>> e) throws Exception {
				// Services are handled in list order, and the first failed request stops the loop;
				// services already sent are not rolled back.
				boolean allSucceeded = true;
				for (CloudService cloud:cloudServices){
					// A node whose id equals this fixed UUID (case ignored) is not sent to the
					// server. It is saved locally with state -1, and the success handler skips it.
					if("dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloud.nodeId)){
						cloud.state=-1;
						CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud,strErr);
					}else{
						//调用接口申请云查询
						String str = CloudUtil.changeNotArrayDateToJson(cloud);
						// On success, strCloudAreaCode, strLocationName and returnId carry the
						// server's answer for this service; on failure, strErr carries the reason.
						m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloud.id, cloud.nodeId, cloud.requestId,cloud.tag,cloud.typeMark,
								cloud.bh, str, cloud.centerLon, cloud.centerLat, CloudMod.valueOf(cloud.mod),
								strCloudAreaCode,strLocationName, returnId,strErr);
						if(m_bResult){
							PubDef.CountyInfo info = new PubDef.CountyInfo();
							if(UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(),info,strErr)){
								cloud.regionName = info.name;
							}
							cloud.regionCode = strCloudAreaCode.toString();
							cloud.locationName = strLocationName.toString();

							// Any row stored under the local random id is deleted before that id
							// is replaced by the returned task id, so the later insert uses only
							// the new id.
							if(CloudDbManager.getInstance(mContext).isExistCloudId(cloud.id,strErr)){
								CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloud.id,strErr);
							}
							//获取返回的TaskID
							cloud.id = returnId.toString();
						}else{
							// The error text includes strErr, so the error handler can match on
							// the server's message.
							e.onError(new Throwable("\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a"+strErr));
							allSucceeded = false;
							break;
						}
					}
				}
				if(allSucceeded){
					e.onNext(cloudServices);
					e.onComplete();
				}else if(!e.isDisposed()){
					e.onError(new Throwable("\u65b0\u589e\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25"));
				}
			}
		}).compose(RxJavaUtil.<List<CloudService>>transformerToMain())
				.subscribe(new Consumer<List<CloudService>>() {
					@Override
					public void accept(List<CloudService> cloudServices) throws Exception {
						// Saves each service sent to the server with state 0, under the id that
						// the subscribe step replaced.
						for (CloudService cloud:cloudServices){
							if("dc155516-9f49-4857-878a-45746cb0b434".equalsIgnoreCase(cloud.nodeId)){
								continue;
							}
							cloud.state=0;
							CloudDbManager.getInstance(mContext).addNewCloudToDb(cloud,strErr);
						}
						mProgressDialog.dismiss();

						final SuccessDialog dialog = new SuccessDialog(mContext);
						dialog.setCancelable(false);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						// Closes the success dialog automatically after 3000 ms, on the main
						// thread; the user cannot dismiss it first because it is not cancelable.
						Observable.timer(3000, TimeUnit.MILLISECONDS)
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Consumer<Long>() {
									@Override
									public void accept(Long aLong) throws Exception {
										dialog.dismiss();
									}
								});
						// A failed save is only logged; the steps below still run.
						boolean result =  GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery,true, error);
						if(!result){
							Log.e("haha", "accept: "+error);
						}
						if(null!=snapDetailIvCloud){
							snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
						}
						// The list is refreshed only if the apply flag was cleared; otherwise the
						// error is toasted.
						boolean updateresult =  GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(),false,error);
						if(updateresult){
							refreshListDatas();
						}else {
							Toast.makeText(mContext,error.toString(),Toast.LENGTH_SHORT).show();
						}
						// The modification time is stored as the current epoch milliseconds in
						// text form, then written by bizid and id.
						gallery.setLastModifyTime(String.valueOf(System.currentTimeMillis()));//更新案卷修改时间
						boolean updateLastModifyTimeresult =   GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(),gallery.getLastModifyTime(),error);
						if(!updateLastModifyTimeresult){
							Log.e("haha", "accept: "+error);
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						mProgressDialog.dismiss();
						// Messages containing this phrase get a centered long toast with a fixed
						// text; any other message is shown after a fixed prefix.
						if(throwable.getMessage().contains("\u4e91\u67e5\u8be2\u6743\u9650\u8303\u56f4")){
							ToastUtil.showMsgInCenterLongLager(mContext,"\u8bf7\u5728\u60a8\u6240\u5728\u7684\u8f96\u533a\u6743\u9650\u8303\u56f4\u5185\u64cd\u4f5c",Gravity.CENTER);
						}else{
							ToastUtil.showMsgLongTime(mContext,"\u4e91\u67e5\u8be2\u8bf7\u6c42\u5931\u8d25\uff1a"+throwable.getMessage());
						}
					}
				});
	}

	/**
	 * Builds a LogoffDialog in mode 2 with the given message, attaches the caller's listener, sets
	 * both button labels, and sizes it with setWH only after show().
	 */
	private void showComfrimDlg(String msg, LogoffDialog.OnDialogListener dlgListener) {
		//提示框
		LogoffDialog mDialog = new LogoffDialog(mContext, null, msg, 2);

		mDialog.setOnDialogListener(dlgListener);
		mDialog.setOperateStr("\u5426","\u662f");
		mDialog.show();
		mDialog.setWH(0.85,0.22);
	}

	//显示案卷面要素
	private void showGalleryShapeLayer(){;
		//显示图斑
		String shape = null;
		// Set to 1 only when the shapeG text is chosen; below, it decides which polygon builder is
		// used.
		int isShapeG = 0;
		// With is_gcj02 true, shapeG is preferred and shape is the fallback (isShapeG 0), which
		// selects the GCJ-02 builder. With is_gcj02 false, shapeG is never read.
		if(mApp.is_gcj02) {
			if (!TextUtils.isEmpty(gallery.getShapeG())) {
				shape = gallery.getShapeG();
				isShapeG = 1;
			} else if (!TextUtils.isEmpty(gallery.getShape())) {
				shape = gallery.getShape();
			}
		}else{
			if (!TextUtils.isEmpty(gallery.getShape())) {
				shape = gallery.getShape();
			}
		}



		// If neither text is present, nothing is drawn and no message is shown.
		if(!TextUtils.isEmpty(shape)) {
			WKTReader wktReader = new WKTReader();
			Geometry geom = null;
			try {
				geom = wktReader.read(shape);
			}catch (Exception e) {
				// A parse failure shows the exception text and leaves the layer unchanged.
				ToastUtil.showMsg(mContext, "\u52a0\u8f7d\u591a\u8fb9\u5f62\u5931\u8d25\uff01" + e.toString());
				return;
			}
			List<Polygon> polygonList = null;
			if(mApp.is_gcj02 && isShapeG == 0){
				polygonList = MapUtil.getGcj02PolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFF7CFC00);
			}else{
				polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFF7CFC00);
			}


			// Polygons are added to m_vdsPolygon, which starts as null here and must be assigned
			// before this method runs.
			if (polygonList != null && polygonList.size() > 0) {
				for (Polygon polygon : polygonList) {
					m_vdsPolygon.add(polygon);
				}
			}
		}
	}
	/**
	 * Draws the shape by converting its WKT to WKB through GeometryUtil and reading that back. It
	 * always uses the plain polygon builder, ignoring is_gcj02 and shapeG, and passes a different
	 * second colour.
	 */
	private void showGalleryShapeLayerBeifen(){;
		//显示图斑
		if (gallery.getShape() != null && !gallery.getShape().equals("")) {
			byte[] shape = GeometryUtil.getWkbFromWkt(gallery.getShape());
			WKBReader wkbReader = new WKBReader();
			Geometry geom = null;
			try {
				geom = wkbReader.read(shape);
			}catch (Exception e) {
				ToastUtil.showMsg(mContext, "\u52a0\u8f7d\u591a\u8fb9\u5f62\u5931\u8d25\uff01" + e.toString());
				return;
			}
			List<Polygon> polygonList = MapUtil.getPolygonListFromGeom(m_proj, geom, null, 0xFF0000, 0xFFFF0000);
			if (polygonList != null && polygonList.size() > 0) {
				for (Polygon polygon : polygonList) {
					m_vdsPolygon.add(polygon);
				}
			}
		}
	}

	//选择导航地图
	private void showGuideDialog(final PubDef.GwPoint center){
		// The chosen map type is passed to intoGuideMap together with the captured center point.
		GuideDialog guideDialog = new GuideDialog(mContext);
		guideDialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
			@Override
			public void choiceMap(int type) {
				intoGuideMap(type, center);
			}
		});
		guideDialog.show();
		// Sets the width after show() to 85% of the display width; for example, a 1080-pixel
		// display gives 918.
		WindowManager.LayoutParams params = guideDialog.getWindow().getAttributes();
		params.width = (int) (((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() * 0.85);
		guideDialog.getWindow().setAttributes(params);
	}

	/**
	 * Clears the marker table and redraws: the gallery polygon first, then each media item of type
	 * 1, 2, 5 or 7 through showMediaLayer. Nothing is drawn when gallery is null.
	 */
	private void showLayerData(){
		arrowMarkers.clear();
		if(gallery != null){
			showGalleryShapeLayer();
			//多媒体(控制点)
			for (Media media : medias) {
				//情况照片和实况照片
				if ((media.getType() == 1)
						|| (media.getType() == 2)
						|| (media.getType() == 5)
						|| (media.getType() == 7)){
					showMediaLayer(media);
				}
			}
		}
	}

	/**
	 * One fragment transaction hides the basic-info and situation fragments and shows the photo
	 * fragment; the flag only picks the final call, i() or h().
	 */
	private void showPhotoFG(boolean isShowFG){
		if (isShowFG){

			supportFragmentManager.m()
					.o(jbxxFragment)//隐藏基本信息界面
					.o(situationFragment)//隐藏外业情况界面
					.u(photoFragment)//显示下载照片界面
					.i();

		}else {
			supportFragmentManager.m()
					.o(jbxxFragment)//隐藏基本信息界面
					.o(situationFragment)//隐藏外业情况界面
					.u(photoFragment)
					.h();
		}

		// The tab selection and both panel flags are reset before the scroll check, so they change
		// even when the bottom bar is left alone.
		photoSnapDetail.setSelected(true);
		wySnapDetail.setSelected(false);
		wyJbxxDetail.setSelected(false);
		isShowSituatFG=false;
		isShowJbxxFG=false;

		// Priority order: online preview shows only the save button, then mCanCancel shows only
		// the cancel button, and otherwise every bar item is hidden.
		if (scrollLayout!=null&&scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT){
			if (mIsOnlinePreview){//本班
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.VISIBLE);
			}else if (mCanCancel){
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.GONE);
				bottomCancelShareBtn.setVisibility(View.VISIBLE);
				// This return skips the later line that hides the cancel button, so the cancel
				// button stays visible.
				return;
			}else {
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.GONE);
			}
			bottomCancelShareBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Mirrors showPhotoFG with the situation fragment shown and the photo fragment hidden.
	 */
	private void showSituationFG(boolean isShowFG){
		if (isShowFG){
			supportFragmentManager.m()
					.o(jbxxFragment)//隐藏基本信息界面
					.o(photoFragment)//隐藏照片下载界面
					.u(situationFragment)//显示外业情况界面
					.i();
		}else {
			supportFragmentManager.m()
					.o(jbxxFragment)//隐藏基本信息界面
					.o(photoFragment)//隐藏照片下载界面
					.u(situationFragment)//显示外业情况界面
					.h();
		}

		photoSnapDetail.setSelected(false);
		wySnapDetail.setSelected(true);
		wyJbxxDetail.setSelected(false);

		// Same priority as in showPhotoFG, except that the default case makes bottomAction visible
		// instead of hiding it.
		if (scrollLayout!=null&&scrollLayout.getCurrentStatus() != ScrollLayout.Status.EXIT){
			if (mIsOnlinePreview){
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.VISIBLE);
				bottomCancelShareBtn.setVisibility(View.GONE);
			}else if(mCanCancel){
				bottomAction.setVisibility(View.GONE);
				dikuaiImg.setVisibility(View.GONE);
				bottomSaveShareBtn.setVisibility(View.GONE);
				bottomCancelShareBtn.setVisibility(View.VISIBLE);
			}else{
				bottomAction.setVisibility(View.VISIBLE);
				dikuaiImg.setVisibility(View.GONE);
				gallery.getGalleryType();
				bottomSaveShareBtn.setVisibility(View.GONE);
				bottomCancelShareBtn.setVisibility(View.GONE);
			}
		}
		// Set after the bottom-bar block, which has no early return, so both flags are updated in
		// every case.
		isShowSituatFG=true;
		isShowJbxxFG=false;
	}
}
