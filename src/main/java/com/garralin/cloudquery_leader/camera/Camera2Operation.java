package com.garralin.cloudquery_leader.camera;

import android.graphics.Bitmap;
import android.hardware.camera2.CameraCaptureSession;

import com.garralin.cloudquery_leader.camera.view.Camera2View;
import com.garralin.cloudquery_leader.camera.view.CameraContainer;
import com.garralin.cloudquery_leader.camera.view.CameraView;
import com.garralin.cloudquery_leader.camera.view.OnCalculateRestCallback;

/**
 * Camera2 相机的操作
 */
public interface Camera2Operation {
	/**
	 * 拍照
	 */
	void takePicture(Camera2View.ImageReaderCallback callback,
			CameraContainer.TakePictureListener listener, String name);

	/**
	 * 开始录像
	 */
	boolean startRecord(String folder, String name);

	/**
	 * 结束录像
	 */
	Bitmap stopRecord();

	/**
	 * 设置闪光灯模式
	 */
	void setFlashMode(CameraView.FlashMode flashMode);

	/**
	 * 获取闪光灯模式
	 */
	CameraView.FlashMode getFlashMode();

	/**
	 * 设置缩放因子
	 */
	void setZoom(int zoom, CameraCaptureSession.CaptureCallback callback,
			OnCalculateRestCallback restCallback);

	/**
	 * 获取最大缩放值
	 */
	int getMaxZoom();

	/**
	 * 获取当前缩放值
	 */
	int getZoom();

	/**
	 * 获取焦距
	 */
	int getFocus();

	/**
	 * 切换前置后置摄像头
	 */
	void switchCamera();
}
