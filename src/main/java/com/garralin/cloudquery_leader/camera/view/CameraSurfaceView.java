/*
 * Adds two thin wrappers over CameraView: turning preview on or off for the current camera, and a
 * capture call that returns the rotation computed before the shutter.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;

/**
 * 拍照用的相机预览，可开关预览，拍照时返回照片需旋转的角度
 */
public class CameraSurfaceView extends CameraView {

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true 开启预览，false 停止预览
     */
    public void setCameraPreview(boolean preview) {
        if (preview) {
            startPreview();
        } else {
            stopPreview();
        }
    }

    /**
     * 拍照，返回照片需要顺时针旋转的角度
     */
    public int takePicture(Camera.PictureCallback callback) {
        // The rotation is read before capture. CameraView.takePicture uses only the callback, so
        // the null listener and save root have no effect.
        int rotation = getPictureRotation();
        takePicture(callback, null, null);
        return rotation;
    }
}
