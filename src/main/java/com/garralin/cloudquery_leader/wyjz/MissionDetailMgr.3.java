/*
 * Handles an image picked from the album for a mission detail: the first picked path supplies the
 * capture time and orientation from EXIF, then a downsampled, rotated JPEG and an 80x80 thumbnail
 * JPEG. The media in scanMedias with the same type, subtype and index is updated, or a new one is
 * built from mMission and passed to addMedia. The result becomes the selected media and is saved
 * to the database along with its change flag. Type 1 media also get an arrow marker in
 * m_vdsMarker, placed through mProj.
 */
package com.garralin.cloudquery_leader.wyjz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MissionDetailMgr extends BaseUIMgr {


	/**
	 * Searched by type, subtype and index when a picture comes back; only the first match is
	 * updated.
	 */
	private List<MissionMedia> scanMedias= new ArrayList<MissionMedia>();  //单次扫描的结果


	/**
	 * Marker size given to setSize, with DPI scaling turned on.
	 */
	private float mPicArrowSize=18;

	private Projection mProj=null;

	private LocalVectorDataSource m_vdsMarker = null;

	private Mission mMission=null;

	/**
	 * Last selected media; refreshPreSelMissionMedia runs while this still holds the old one, and
	 * only then is it replaced.
	 */
	private MissionMedia preSelMissionMedia=null;

	private boolean isTakePicture=false;


	/**
	 * One buffer shared by both database calls and shown in their failure toasts and logs.
	 */
	private StringBuffer mStrErr=new StringBuffer();




	/**
	 * Reads "type", "subtype" and "index" from the intent (each -1 if absent) and uses only the
	 * first path in "picker_result".
	 */
	private void echoDetailAttachAlbumPic(Intent data)
	{

		isTakePicture=true;
		int type= data.getIntExtra("type", -1);
		int subtype= data.getIntExtra("subtype", -1);
		int index= data.getIntExtra("index", -1);
		ArrayList<String> pick_result= data.getStringArrayListExtra("picker_result");

		Bitmap bmpUpload= null;
		ByteArrayOutputStream baos = null;
		String updateTime= "";

		String absPathOfImage = "";
		int orientation = 0;
		if(pick_result != null && pick_result.size() > 0)
		{
			absPathOfImage= pick_result.get(0);
			try {
				ExifInterface exif= new ExifInterface(absPathOfImage);
				// If EXIF reading or parsing throws, updateTime falls back to the current time
				// and orientation may stay 0.
				updateTime= exif.getAttribute("DateTime");
				orientation=
						exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				SimpleDateFormat f= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				if(!TextUtils.isEmpty(updateTime))		//拍照
				{
					// EXIF stores dates with colons between the date parts; this parses that form
					// and rewrites it with dashes.
					SimpleDateFormat f2= new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());
					updateTime= f.format(f2.parse(updateTime));
				}
				else
				{
					updateTime= f.format(new Date());
				}
			}catch(Exception e){
				e.printStackTrace();
				updateTime= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
			}
		}

		int scale= 1;
		try {

			// Sample size grows with the square root of the file size, rounded: 1,228,800 bytes
			// gives sqrt(4) + 0.5, which is cast to 2, so the image decodes at half width and
			// height. Files under 76,800 bytes give 0, which BitmapFactory treats as 1. If the
			// size can't be read, scale stays 1.
			scale = (int) (Math.sqrt((float) FileUtil.getFileSize(absPathOfImage) / 307200) + .5);
		} catch (IOException e) {
			e.printStackTrace();
			LogManager.saveErrLog(mContext,"获取文件"+absPathOfImage+"大小失败："+e.toString());
		}

		int degree= 0;
		// EXIF rotation is applied only when the device's default orientation is portrait;
		// otherwise degree stays 0.
		if(PhoneUtil.getDefaultOrientation((Activity)mContext)==Configuration.ORIENTATION_PORTRAIT )
		{
			//按照片的EXIF方向调整角度
			if(orientation==ExifInterface.ORIENTATION_ROTATE_90){
				degree=90;
			}else if(orientation==ExifInterface.ORIENTATION_ROTATE_180){
				degree=180;
			}else if(orientation==ExifInterface.ORIENTATION_ROTATE_270){
				degree=270;
			}

		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize= scale;	//缩放比
		bmpUpload= BitmapFactory.decodeFile(absPathOfImage, options);
		//2、旋转拍照方向
		bmpUpload= ImageUtil.rotateImageView(degree,bmpUpload);

		baos= new ByteArrayOutputStream();

		// If decoding fails, nothing is saved and the user is asked to pick again.
		if(bmpUpload != null)
		{
			bmpUpload.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			bmpUpload.recycle();
			// The thumbnail is read again from the original file, so it needs the same rotation as
			// the main image.
			Bitmap bmpMini= ImageUtil.getThumbBitmap(absPathOfImage,80,80);
			bmpMini= ImageUtil.rotateImageView(degree,bmpMini);
			ByteArrayOutputStream baosMini= new ByteArrayOutputStream();
			if(bmpMini != null)
			{
				bmpMini.compress(Bitmap.CompressFormat.JPEG,100,baosMini);
				bmpMini.recycle();

				boolean scan= false;
				for(MissionMedia m: scanMedias)
				{
					if(m.type == type && m.subType == subtype && m.index==index) {

						// Position and angle are reset to 0, so the marker sits at projected (0,
						// 0) and its rotation works out to (360 - 0) % 360 = 0.
						m.pos.dLat = 0;
						m.pos.dLon = 0;
						m.data = baos.toByteArray();
						m.dataMini=baosMini.toByteArray();
						m.updateTime = updateTime;
						m.angle=0;
						// 1：新增，2：修改
						if (TextUtils.isEmpty(m.id))
							m.operateState = 1;
						else
							m.operateState = 2;

						// 1：图片
						if(m.type==1)
						{
							MarkerStyleBuilder mb = new MarkerStyleBuilder();
							mb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
							mb.setScaleWithDPI(true);
							mb.setSize(mPicArrowSize);

							// The old marker is removed before the new one is added, so the data
							// source keeps one arrow per media. m_vdsMarker and mProj must be
							// non-null here.
							if(m.markerOverlay!=null)
								m_vdsMarker.remove(m.markerOverlay);
							m.markerOverlay=new Marker(
										PubDef.getPosOnMapFrom84(mProj,new MapPos(m.pos.dLon, m.pos.dLat)),
										mb.buildStyle());
							m.markerOverlay.setRotation((360- m.angle) % 360);
							m_vdsMarker.add(m.markerOverlay);
						}


						m.isSel=true;
						refreshPreSelMissionMedia();
						preSelMissionMedia=m;

						// An existing record goes through changeMedia; a new one goes through
						// addMedia below.
						changeMedia(type, subtype, m);
						scan = true;

						//保存任务多媒体文件到数据库
						if(WyjzDbManager.getInstance(mContext)==null ||
								!WyjzDbManager.getInstance(mContext).saveMissionMediaToCopy(
										m,
										PubDef.getMD5(Common.getKey()),new StringBuffer(),mStrErr))
						{
							ToastUtil.showMsg(mContext,"保存图片失败："+mStrErr);
							LogManager.saveErrLog(mContext,"保存图片失败："+mStrErr);
							Log.e("MissionDetailMgr", mStrErr.toString());
						}

						//保存任务多媒体状态
						if(WyjzDbManager.getInstance(mContext)==null ||
								!WyjzDbManager.getInstance(mContext).copyMediaChange(m.jctbid,
										m.jcbh,
										true,m.areaCode,mStrErr))
						{
							ToastUtil.showMsg(mContext,"更新图斑状态失败："+mStrErr);
							LogManager.saveErrLog(mContext,"更新图斑状态失败："+mStrErr);
							Log.e("MissionDetailMgr", mStrErr.toString());
						}

						// Stops after the first match, so duplicate keys further down the list are
						// left untouched.
						break;
					}
				}

				// No media with this type, subtype and index was found, so a new one is made,
				// keyed to the current mission.
				if(!scan)
				{
					MissionMedia m= new MissionMedia();
					m.areaCode= mMission.xzqdm;
					m.jcbh= WyjzUtil.getMissionBh(mMission);
					m.jctbid= mMission.id;
					m.type= type;
					m.subType= subtype;
					m.index= index;
					m.pos.dLon= 0;
					m.pos.dLat= 0;
					m.updateTime= updateTime;
					m.data= baos.toByteArray();
					m.dataMini = baosMini.toByteArray();
					// A new record has no id yet, so it is always marked as an addition.
					m.operateState= 1;
					m.angle=0;
					m.isSel=true;
					refreshPreSelMissionMedia();
					preSelMissionMedia=m;
					addMedia(m.type,m.subType,m);
					//保存任务多媒体文件到数据库
					if(WyjzDbManager.getInstance(mContext)==null ||
							!WyjzDbManager.getInstance(mContext).saveMissionMediaToCopy(
									m,
									PubDef.getMD5(Common.getKey()),new StringBuffer(),mStrErr))
					{
						ToastUtil.showMsg(mContext,"保存图片失败："+mStrErr);
						LogManager.saveErrLog(mContext,"保存图片失败："+mStrErr);
						Log.e("MissionDetailMgr", mStrErr.toString());
					}

					//保存任务多媒体状态
					if(WyjzDbManager.getInstance(mContext)==null ||
							!WyjzDbManager.getInstance(mContext).copyMediaChange(m.jctbid,
									m.jcbh,
									true,m.areaCode,mStrErr))
					{
						ToastUtil.showMsg(mContext,"更新图斑状态失败："+mStrErr);
						LogManager.saveErrLog(mContext,"更新图斑状态失败："+mStrErr);
						Log.e("MissionDetailMgr", mStrErr.toString());
					}
					if(m.type==1) {
						MarkerStyleBuilder mb = new MarkerStyleBuilder();
						mb.setBitmap(PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_normal));
						mb.setScaleWithDPI(true);
						mb.setSize(mPicArrowSize);

						// A freshly built media has no marker yet, so one is always created here
						// before it is rotated and added.
						if (m.markerOverlay == null)
							m.markerOverlay = new Marker(
									PubDef.getPosOnMapFrom84(mProj, new MapPos(m.pos.dLon, m.pos.dLat)),
									mb.buildStyle());
						m.markerOverlay.setRotation((360 - m.angle) % 360);
						m_vdsMarker.add(m.markerOverlay);
					}
				}
			}
			else
			{
				ToastUtil.showMsg(mContext,"抱歉，图片t处理失败，请重新选择！");
				LogManager.saveErrLog(mContext,"echoDetailAttachAlbumPic thumbBitmap is null");
			}

		}
		else
		{
			// Reached when the full-size bitmap can't be decoded or rotated; the thumbnail is
			// never attempted.
			ToastUtil.showMsg(mContext,"抱歉，图片s处理失败，请重新选择！");
			LogManager.saveErrLog(mContext,"echoDetailAttachAlbumPic bmpUpload is null");
		}
	}
}
