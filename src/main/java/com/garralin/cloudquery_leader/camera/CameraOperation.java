package com.garralin.cloudquery_leader.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

import com.garralin.cloudquery_leader.camera.view.CameraContainer;
import com.garralin.cloudquery_leader.camera.view.CameraView;

/**
 * Camera controls provided by the camera view layer. startRecord returns whether recording
 * actually began. Its angle is the 0/90/180/270 value passed by the activity.
 */
public interface CameraOperation {
	/**
	 * 拍照
	 * 
	 * @param listener
	 */
	void takePicture(final Camera.PictureCallback pc,
			final CameraContainer.TakePictureListener listener,
			final String saveRoot);

	/**
	 * 开始录像
	 * 
	 * @return
	 */
	boolean startRecord(String mVideoDir, String videoName, int angel);

	/**
	 * 结束录像
	 * 
	 * @return
	 */
	Bitmap stopRecord();

	/**
	 * 设置闪光灯模式
	 * 
	 * @param flashMode
	 */
	void setFlashMode(CameraView.FlashMode flashMode);
	
	/**
	 * 获取闪光灯模式
	 * @return
	 */
	CameraView.FlashMode getFlashMode();

	/**
	 * 设置缩放因子
	 * 
	 * @param zoom
	 */
	void setZoom(int zoom);

	/**
	 * 获取最大缩放值
	 * 
	 * @return
	 */
	int getMaxZoom();
	
	/**
	 * 获取当前缩放值
	 * @return
	 */
	int getZoom();
	
	/**
	 * 切换前置后置摄像头
	 */
	void switchCamera();
}
