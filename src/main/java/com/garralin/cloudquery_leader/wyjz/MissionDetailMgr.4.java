/*
 * Handles capture results for the current mission. Each echo method reads the capture details from
 * an Intent. For photos it makes a full-size JPEG and a half-scale JPEG; for videos it encrypts
 * the file and makes a small thumbnail. It then updates the matching MissionMedia in one of the
 * per-kind lists, or creates and adds a new one, and marks it as the selected item. For type 1
 * photos it places a rotated arrow marker on the map. Finally it writes the media and a change
 * flag through WyjzDbManager. mMission, the lists, preSelMissionMedia, the marker data source and
 * mStrErr are shared by both methods, and focusAndZoomToMission frames a mission on the map.
 */
package com.garralin.cloudquery_leader.wyjz;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.DencryptUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.Md5Util;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Keeps the captured media of one mission in memory, grouped by kind, and keeps that memory, the
 * map arrows and the database copy in step after each capture.
 */
public class MissionDetailMgr extends BaseUIMgr {
	/**
	 * Receives results with media_type 1 and pic_type 1.
	 */
	private List<MissionMedia> farPhotoMedias = new ArrayList<MissionMedia>(); // 远景拍照
	/**
	 * Receives results with media_type 1 and pic_type 2.
	 */
	private List<MissionMedia> nearPhotoMedias = new ArrayList<MissionMedia>(); // 近景拍照
	/**
	 * Receives results with media_type 1 and pic_type 3.
	 */
	private List<MissionMedia> featurePhotoMedias = new ArrayList<MissionMedia>(); // 地物拍照
	/**
	 * Receives every photo result with media_type 2, whatever its pic_type.
	 */
	private List<MissionMedia> scanMedias = new ArrayList<MissionMedia>();
	/**
	 * Searched for every video result, whatever its type and subtype values.
	 */
	private List<MissionMedia> videoMedias = new ArrayList<MissionMedia>();

	/**
	 * Supplies areaCode, jcbh and jctbid for new items, and the region code and name that form the
	 * video folder, so it must be set before either echo method runs.
	 */
	private Mission mMission = null;
	/**
	 * refreshPreSelMissionMedia is called just before this is overwritten, so it still sees the
	 * previously selected item.
	 */
	private MissionMedia preSelMissionMedia = null;
	
	/**
	 * Set to true as soon as either echo method starts, even when it later returns early.
	 */
	private boolean isTakePicture = false;

	/**
	 * One buffer is passed to every call that can fail, and its text is what the failure toasts
	 * and logs show.
	 */
	private StringBuffer mStrErr = new StringBuffer();
	

	/**
	 * Turns a finished photo into stored bytes and assigns it to a slot identified by media type,
	 * photo type and index.
	 */
	private void echoDetailAttachPic(Intent intent) {
		isTakePicture = true;

		// Missing extras default to -1, which matches none of the list routes below.
		int type = intent.getIntExtra("media_type", -1);
		int subtype = intent.getIntExtra("pic_type", -1);
		int index = intent.getIntExtra("pic_index", -1);

		String path = intent.getStringExtra("pic_path");
		String picTime = intent.getStringExtra("pic_time");
		double dLon = intent.getDoubleExtra("pic_lon", -1f);
		double dLat = intent.getDoubleExtra("pic_lat", -1f);
		// Stays -1 unless media_type is 1, and is only copied onto items of type 1.
		double angle = -1f;
		if (type == 1) {
			angle = intent.getDoubleExtra("pic_azimuth", -1f);
		}
		
		// 文件是否存在
		File tmpFile = new File(path);
		// If the file is missing, the method returns before any list, marker or database is
		// touched.
		if (!tmpFile.exists()) {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic 拍照图片不存在");
			ToastUtil.showMsg(mContext, "抱歉，图片保存失败，请重新拍照！");
			return;
		}

		// Bitmap数据
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution for the upload bytes.
		opt.inSampleSize = 1;
		Bitmap bmpUpload = null;
		// Catching Error as well as Exception also covers an OutOfMemoryError while decoding a
		// large photo.
		try {
			bmpUpload = BitmapFactory.decodeFile(path, opt);
		} catch (Error e) {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic decodeFile失败："
					+ e.toString());
			ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！" + e.toString());
			return;
		} catch (Exception e) {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic decodeFile失败："
					+ e.toString());
			ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！" + e.toString());
			return;
		}
		ByteArrayOutputStream baUpload = new ByteArrayOutputStream();
		ByteArrayOutputStream baThumb = new ByteArrayOutputStream();
		if (bmpUpload != null) {
			bmpUpload.compress(Bitmap.CompressFormat.JPEG, 100, baUpload);
		} else {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic bmpUpload is null");
			ToastUtil.showMsg(mContext, "抱歉，图片s处理失败，请重新拍照！");
			return;
		}

		// 生成缩略图
		opt.inSampleSize = 2;
		Bitmap bmpThumb = null;
		try {
			bmpThumb = BitmapFactory.decodeFile(path, opt);
		} catch (Error e) {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic thumb decodeFile失败："
					+ e.toString());
			ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！" + e.toString());
			// The full bitmap is recycled on this path because its bytes are already in baUpload.
			bmpUpload.recycle();
			return;
		} catch (Exception e) {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic thumb decodeFile失败："
					+ e.toString());
			ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！" + e.toString());
			bmpUpload.recycle();
			return;
		}
		if (bmpThumb != null) {
			bmpThumb.compress(Bitmap.CompressFormat.JPEG, 100, baThumb);
		} else {
			LogManager.saveErrLog(mContext, "echoDetailAttachPic thumbBitmap is null");
			ToastUtil.showMsg(mContext, "抱歉，图片t处理失败，请重新拍照！");
			bmpUpload.recycle();
			return;
		}

		// 删除文件
		FileUtil.deleteFile(path);
		bmpUpload.recycle();
		bmpThumb.recycle();

		// 替换已有的数据
		boolean isFind = false;
		List<MissionMedia> list = null;
		// Routes by type and subtype; for example, type 1 with subtype 2 goes to nearPhotoMedias.
		if(type == 1){ //远景照片
			if(subtype == 1){
				list = farPhotoMedias;
			}else if(subtype == 2){ //近景照片
				list = nearPhotoMedias;
			}else if(subtype == 3){ //地物特征照片
				list = featurePhotoMedias;
			} 
		}else if(type == 2){
			list = scanMedias;
		}
		
		// A slot is matched on type, subtype and index together, so retaking the same slot
		// replaces its data in place.
		for (MissionMedia item : list) {
			if (item.type == type && item.subType == subtype
					&& item.index == index) {
				item.pos.dLon = dLon;
				item.pos.dLat = dLat;
				item.data = baUpload.toByteArray();
				item.dataMini = baThumb.toByteArray();
				item.updateTime = picTime;
				if(item.type == 1){ 
					item.angle = (float) angle;
				}
				
				// Set to 1 when the item has no id yet and to 2 when it has one; a newly created
				// item below always gets 1.
				if (TextUtils.isEmpty(item.id)) {
					item.operateState = 1;
				} else {
					item.operateState = 2;
				}

				item.isSel = true;
				refreshPreSelMissionMedia();
				preSelMissionMedia = item;
				
				//显示到界面上
				changeMedia(type, subtype, item);
				
				//更新箭头marker
				if(item.type == 1){
					MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
					
					com.garralin.mobile.graphics.Bitmap bitmapMarker = null;
					// isSel was just set to true, so the selected arrow drawable is chosen here.
					if(item.isSel){
						bitmapMarker = PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel);
					}
					else{
						bitmapMarker = PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal);
					}
					markerStyleBuilder.setBitmap(bitmapMarker);
					markerStyleBuilder.setScaleWithDPI(true);
					markerStyleBuilder.setSize(mPicArrowSize);
					
					// The old marker is removed from the data source first, so a retaken slot
					// shows a single arrow.
					if(item.markerOverlay != null){
						m_vdsMarker.remove(item.markerOverlay);
						item.markerOverlay = null;
					}
					if(item.markerOverlay == null) {
						item.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mProj, new MapPos(item.pos.dLon, item.pos.dLat)),markerStyleBuilder.buildStyle()); 
					}
					// For example, an azimuth of 90 gives a rotation of 270, and an azimuth of 0
					// gives 360 % 360 = 0.
					item.markerOverlay.setRotation((360 - item.angle)%360);
					
					m_vdsMarker.add(item.markerOverlay);
				}

				isFind = true;

				// 保存到数据库
				StringBuffer sbId = new StringBuffer();
				if(item.type == 1){
					// Longitude and latitude are formatted to 6 decimals and azimuth to 2; if
					// building this object throws, a toast is shown and the method returns before
					// any database write.
					JSONObject geoTag = new JSONObject();
					try {
						geoTag.put("longitude", 
								String.format("%.6f", item.pos.dLon));
						
						geoTag.put("latitude", 
								String.format("%.6f", item.pos.dLat));
						
						geoTag.put("azimuth", String.format("%.2f", item.angle));
						geoTag.put("username", mApp.getUserName());
						geoTag.put("datetime", picTime);
					} catch (Exception e) {
						Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
						return;
					}
				}
				// A null manager or a false result only shows a toast and logs the error; the
				// method goes on to the status update.
				if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
								.getInstance(mContext)
								.saveMissionMediaToCopy(item,
										PubDef.getMD5(Common.getKey()),
										sbId,
										mStrErr)) {
					ToastUtil.showMsg(mContext, "保存图片失败：" + mStrErr);
					LogManager.saveErrLog(mContext, "保存图片失败：" + mStrErr);
					Log.e("MissionDetailMgr",mStrErr.toString());
				}
				
				// Runs after the media save and flags the mission identified by jctbid, jcbh and
				// areaCode as having changed media.
				if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
								.getInstance(mContext)
								.copyMediaChange(item.jctbid,
										item.jcbh, true, item.areaCode, mStrErr)) {
					ToastUtil.showMsg(mContext, "更新图斑状态失败：" + mStrErr);
					LogManager.saveErrLog(mContext, "更新图斑状态失败：" + mStrErr);
					Log.e("MissionDetailMgr",mStrErr.toString());
				}

				// break stops the search at the first matching slot.
				baUpload = null;
				baThumb = null;
				break;
			}
		}

		// 需要增加数据
		if (!isFind) {
			MissionMedia item = new MissionMedia();
			item.areaCode = this.mMission.xzqdm;
			item.jcbh = WyjzUtil.getMissionBh(this.mMission);
			item.jctbid = this.mMission.id;

			item.type = type;
			item.subType = subtype;
			item.index = index;
			item.pos.dLon = dLon;
			item.pos.dLat = dLat;
			item.updateTime = picTime;
			item.data = baUpload.toByteArray();
			item.dataMini = baThumb.toByteArray();
			item.operateState = 1;
			if(type == 1){
				item.angle = (float) angle;
			}
			
			item.isSel = true;
			refreshPreSelMissionMedia();
			preSelMissionMedia = item;

			// 添加到链表中
			addMedia(item.type, item.subType, item);

			// 保存到数据库
			StringBuffer sbId = new StringBuffer();
			if(item.type == 1){
				JSONObject geoTag = new JSONObject();
				try {
					geoTag.put("longitude", 
							String.format("%.6f", item.pos.dLon));
					
					geoTag.put("latitude", 
							String.format("%.6f", item.pos.dLat));
					
					geoTag.put("azimuth", String.format("%.2f", item.angle));
					geoTag.put("username", mApp.getUserName());
					geoTag.put("datetime", picTime);
				} catch (Exception e) {
					Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
					return;
				}
			}
			if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager.getInstance(mContext)
						.saveMissionMediaToCopy(item,
										PubDef.getMD5(Common.getKey()),
										sbId,
										mStrErr)) {
				ToastUtil.showMsg(mContext, "保存图片失败：" + mStrErr);
				LogManager.saveErrLog(mContext, "保存图片失败：" + mStrErr);
				Log.e("MissionDetailMgr",mStrErr.toString());
			}
			
			if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
									.getInstance(mContext)
									.copyMediaChange(item.jctbid,
											item.jcbh, true,
											item.areaCode, mStrErr)) {
				ToastUtil.showMsg(mContext, "更新图斑状态失败：" + mStrErr);
				LogManager.saveErrLog(mContext, "更新图斑状态失败：" + mStrErr);
				Log.e("MissionDetailMgr",mStrErr.toString());
			}
			
			//更新箭头marker
			if(item.type == 1){
				MarkerStyleBuilder markerStyleBuilder = new MarkerStyleBuilder();
				
				com.garralin.mobile.graphics.Bitmap bitmapMarker = null;
				if(item.isSel){
					bitmapMarker = PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_sel);
				}
				else{
					bitmapMarker = PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal);
				}
				markerStyleBuilder.setBitmap(bitmapMarker); 
				markerStyleBuilder.setScaleWithDPI(true);
				markerStyleBuilder.setSize(mPicArrowSize);
				item.markerOverlay = new Marker(PubDef.getPosOnMapFrom84(mProj, new MapPos(item.pos.dLon, item.pos.dLat)),markerStyleBuilder.buildStyle());
				item.markerOverlay.setRotation((360 - item.angle)%360);
				
				m_vdsMarker.add(item.markerOverlay);
			}
		}
	}
	
	/**
	 * Unlike the photo method, this reads the type from pic_type and the subtype from the subType
	 * extra.
	 */
	private void echoDetailAttachVideo(Intent intent){
		isTakePicture = true;
		int type = intent.getIntExtra("pic_type", -1);
		int subtype = intent.getIntExtra("subType", -1);
		int index = intent.getIntExtra("pic_index", -1);

		String path = intent.getStringExtra("video_path");
		String videoTime = intent.getStringExtra("pic_time");
		String videoInfo = intent.getStringExtra("videoInfo");
		double dLon = intent.getDoubleExtra("pic_lon", -1f);
		double dLat = intent.getDoubleExtra("pic_lat", -1f);
		// 加密视频文件
		if (!DencryptUtil.encryptFile(path, SurveyApp.WYJZ_PATH + File.separator + this.mMission.xzqdm
				+ "_" + this.mMission.xzqmc + File.separator
				+ "video", FileUtil.getFileName(path), PubDef.getMD5(Common
				.getKey()), mStrErr)) {
			LogManager.saveErrLog(mContext, "加密视频文件失败: " + mStrErr);
			ToastUtil.showMsg(mContext, "加密视频文件失败: " + mStrErr);
			return;
		}
		
		//生成缩略图
		Bitmap bmpThumb = ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Video.Thumbnails.MICRO_KIND);
		ByteArrayOutputStream baThumb = new ByteArrayOutputStream();
		if (bmpThumb != null) {
			bmpThumb.compress(Bitmap.CompressFormat.JPEG, 100, baThumb);
			bmpThumb.recycle();
		}
		
		// 替换已有的数据
		boolean isFind = false;
		List<MissionMedia> list = null;
		list = videoMedias;
		for (MissionMedia item : list) {
			if (item.type == type && item.subType == subtype
					&& item.index == index) {
				// This is the same target path that encryptFile wrote to above.
				item.videoPath = SurveyApp.WYJZ_PATH + File.separator + this.mMission.xzqdm 
						+ "_" + this.mMission.xzqmc + File.separator
						+ "video" + File.separator
						+ FileUtil.getFileName(path);
				
				// The fingerprint is taken from the encrypted copy, not from the source file.
				item.videoFlag = Md5Util.getFileMD5Byte(item.videoPath);
				item.dataMini = baThumb.toByteArray();
				item.updateTime = videoTime;
				item.videoInfo = videoInfo;
				item.pos.dLon = dLon;
				item.pos.dLat = dLat;
				
				if (TextUtils.isEmpty(item.id)) {
					item.operateState = 1;
				} else {
					item.operateState = 2;
				}

				item.isSel = true;
				refreshPreSelMissionMedia();
				preSelMissionMedia = item;
				
				//显示到界面上
				changeMedia(type, subtype, item);

				isFind = true;

				// 保存到数据库
				StringBuffer sbId = new StringBuffer();
				if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
								.getInstance(mContext)
								.saveMissionMediaToCopy(item,
										PubDef.getMD5(Common.getKey()),
										sbId,
										mStrErr)) {
					ToastUtil.showMsg(mContext, "保存视频失败：" + mStrErr);
					LogManager.saveErrLog(mContext, "保存视频失败：" + mStrErr);
					Log.e("MissionDetailMgr",mStrErr.toString());
				}
				
				if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
								.getInstance(mContext)
								.copyMediaChange(item.jctbid,
										item.jcbh, true, item.areaCode, mStrErr)) {
					ToastUtil.showMsg(mContext, "更新图斑状态失败：" + mStrErr);
					LogManager.saveErrLog(mContext, "更新图斑状态失败：" + mStrErr);
					Log.e("MissionDetailMgr",mStrErr.toString());
				}

				break;
			}
		}

		// 需要增加数据
		if (!isFind) {
			// A new video item gets operateState 1 and the same encrypted path and fingerprint as
			// the update branch.
			MissionMedia item = new MissionMedia();
			item.areaCode = this.mMission.xzqdm;
			item.jcbh = WyjzUtil.getMissionBh(this.mMission);
			item.jctbid = this.mMission.id;

			item.type = type;
			item.subType = subtype;
			item.index = index;
			item.pos.dLon = dLon;
			item.pos.dLat = dLat;
			item.updateTime = videoTime;
			item.videoInfo = videoInfo;
			item.dataMini = baThumb.toByteArray();
			item.videoPath = SurveyApp.WYJZ_PATH + File.separator + this.mMission.xzqdm 
					+ "_" + this.mMission.xzqmc + File.separator
					+ "video" + File.separator
					+ FileUtil.getFileName(path);
			
			item.videoFlag = Md5Util.getFileMD5Byte(item.videoPath);
			item.operateState = 1;
			
			item.isSel = true;
			refreshPreSelMissionMedia();
			preSelMissionMedia = item;

			// 添加到链表中
			addMedia(item.type, item.subType, item);

			// 保存到数据库
			StringBuffer sbId = new StringBuffer();
			
			if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
						.getInstance(mContext)
						.saveMissionMediaToCopy(item,
										PubDef.getMD5(Common.getKey()),
										sbId,
										mStrErr)) {
				ToastUtil.showMsg(mContext, "保存视频失败：" + mStrErr);
				LogManager.saveErrLog(mContext, "保存视频失败：" + mStrErr);
				Log.e("MissionDetailMgr",mStrErr.toString());
			}
			
			if (WyjzDbManager.getInstance(mContext) == null || !WyjzDbManager
									.getInstance(mContext)
									.copyMediaChange(item.jctbid,
											item.jcbh, true,
											item.areaCode, mStrErr)) {
				ToastUtil.showMsg(mContext, "更新图斑状态失败：" + mStrErr);
				LogManager.saveErrLog(mContext, "更新图斑状态失败：" + mStrErr);
				Log.e("MissionDetailMgr",mStrErr.toString());
			}
		}

		// 删除文件
		FileUtil.deleteFile(path);
	}

	/**
	 * A marker size that is scaled by screen density, because every arrow style sets
	 * setScaleWithDPI(true).
	 */
	private float mPicArrowSize = 18.0f;
	
	/**
	 * Converts the WGS84 longitude and latitude of media and missions into map positions.
	 */
	private Projection mProj = null;
	/**
	 * Holds the arrow markers of type 1 photos; markers are added to and removed from this source.
	 */
	private LocalVectorDataSource m_vdsMarker = null;
	
	/** 
	 * 功能：居中缩放至任务图斑
	 */
	private void focusAndZoomToMission(Mission mission){
		ArrayList<GeoPoint> arrGeo = MapUtil.getGeoPointList(mission);
		if (arrGeo != null) {
			zoomToBound(arrGeo);
		} else {
			if (mission.center != null) {
				((MainActivity) mContext).getMapView().setFocusPos(
						PubDef.getPosOnMapFrom84(
								mProj, 
								PubDef.GwPointToMapPos84(mission.center)), 
						0);
			}
		}
	}

}
