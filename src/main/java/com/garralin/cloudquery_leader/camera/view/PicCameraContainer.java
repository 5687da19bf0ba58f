/*
 * Hosts a camera preview surface, a focus indicator and a zoom seek bar inflated from one layout,
 * and forwards preview, flash and capture calls to the surface view. A touch listener on the whole
 * container turns a single-finger tap into a focus request at the tap point. The autofocus
 * callback then passes the result to the focus indicator. A two-finger pinch becomes zoom steps
 * that update both the camera and the seek bar, and dragging the bar also sets the zoom. Both
 * paths share one Handler and use the seek bar as the token of a delayed message that hides the
 * bar two seconds after zooming stops.
 */
package com.garralin.cloudquery_leader.camera.view;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.garralin.cloudquery_leader.R;

public class PicCameraContainer extends RelativeLayout {

    private CameraSurfaceView cameraSurfaceView;
    private FocusImageView focusImageView;
    private SeekBar zoomSeekBar;

    /**
     * Delayed hide messages are posted here with zoomSeekBar as their token, so new zoom activity
     * can cancel a pending hide by that token.
     */
    private Handler mHandler;

    public PicCameraContainer(Context context) {
        super(context);
        initView(context);
    }

    public PicCameraContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PicCameraContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * 初始化视图
     * 设置照相后返回的接口
     * 添加触摸事件
     *
     * @param context
     */
    private void initView(Context context) {
        // Inflating into this container must come first, or the findViewById lookups below would
        // not find the child views.
        View.inflate(context, R.layout.piccameracontainer, this);
        mHandler = new Handler();
        cameraSurfaceView = (CameraSurfaceView) findViewById(R.id.piccamera_cameraSurfaceView);
        focusImageView = (FocusImageView) findViewById(R.id.piccamera_focusImageView);
        zoomSeekBar = (SeekBar) findViewById(R.id.piccamera_zoomSeekBar);

        //为布局设置触摸事件（***焦点移动位置点***放大缩小）
        setOnTouchListener(new TouchListener());

        // The seek bar listener is attached only when the surface reports a positive maximum zoom.
        // With zero, the bar keeps its default maximum and dragging it never reaches the camera.
        // Otherwise the bar's range 0..max matches the range the pinch handler clamps to.
        int max = cameraSurfaceView.getMaxZoom();
        if (max > 0) {
            zoomSeekBar.setMax(max);
            zoomSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        }
    }

    /**
     * 返回闪光灯的模式
     * @return
     */
    public CameraView.FlashMode getFlashMode(){
        return cameraSurfaceView.getFlashMode();
    }

    /**
     * 预览暂停拍摄时调用释放
     */
    public void release(){
        // Each link of the chain is checked, so the call does nothing when the view, holder or
        // surface is missing.
        if (cameraSurfaceView != null && cameraSurfaceView.getHolder() != null && cameraSurfaceView.getHolder().getSurface() != null){
            cameraSurfaceView.getHolder().getSurface().release();
        }
    }

    /**
     * 当surface玩意儿被销毁时，停止预览
     * @param isDestroyed
     */
    public void setCameraPreview(boolean isDestroyed) {
        if (cameraSurfaceView != null) {
            cameraSurfaceView.setCameraPreview(isDestroyed);
        }
    }

    /**
     * 设置开灯模式
     * @param flashMode
     */
    public void setFlashMode(CameraView.FlashMode flashMode) {
        cameraSurfaceView.setFlashMode(flashMode);
    }

    /**
     * 开启预览
     */
    public void startPreview() {
        //重新启动预览
        if (cameraSurfaceView != null && cameraSurfaceView.getCamera() != null) {
            // The guard makes this a no-op before a camera is attached instead of a null
            // dereference.
            cameraSurfaceView.getCamera().startPreview();
        }
    }

    /**
     * 停止预览
     */
    public void stopPreview() {
        //停止相机的预览
        if (cameraSurfaceView != null && cameraSurfaceView.getCamera() != null) {
            cameraSurfaceView.getCamera().stopPreview();
        }
    }

    /**
     * 拍照
     *
     * @param callback
     */
    public int takePicture(Camera.PictureCallback callback) {
        return cameraSurfaceView.takePicture(callback);
    }

    /**
     * 聚焦回调
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The result only changes the focus indicator; nothing is retried on failure.
            if (success) {//聚焦成功
                focusImageView.onFocusSuccess();
            } else {//聚焦失败
                focusImageView.onFocusFailed();
            }
        }
    };

    /**
     * 对用户拖动变焦seekBar的监听
     */
    private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // The new progress is used directly as the zoom index. This also fires when the pinch
            // handler calls setProgress with a changed value, which sets the same zoom again and
            // restarts the hide timer.
            cameraSurfaceView.setZoom(i);
            //重置移除seekBar隐藏的回调
            mHandler.removeCallbacksAndMessages(zoomSeekBar);
            //投递延时两秒触发隐藏seekBar的消息
            mHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    zoomSeekBar.setVisibility(GONE);
                }//uptimeMillis 返回当前系统的开机时间
            }, zoomSeekBar, SystemClock.uptimeMillis() + 2000);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * 触摸事件
     *
     * 功能描述：
     * 1、单指点击 视图背景 聚焦
     * 2、双指分开 放大
     * 3、双指合并 缩小
     * 4、双指分开或合并结束并等待2s后，焦距seekBar隐藏
     * 5、双指放大或缩小过程中，单指点击 手机屏幕 聚焦不执行
     * <p>
     * 细节:
     * 1、双指接触屏幕，灵敏度比双指分开或合并作用的灵敏度低，
     * 即此时当双指移动的距离相对较小时，并不会触发放大和缩小事件，
     * 而是当放大或缩小超过指定阈值时才会触发。
     */
    final private class TouchListener implements OnTouchListener {

        private static final int MODE_INIT = 0;
        private static final int MODE_ZOOM = 1;

        /**
         * Set to MODE_ZOOM when a second finger lands and reset only by the next first-finger
         * ACTION_DOWN, so lifting after a pinch is never read as a tap.
         */
        private int mode = MODE_INIT;//初始状态
        private float startDis;//第二个点按下时，两个触点之间的距离

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Masking off the pointer index bits lets ACTION_POINTER_DOWN match one case whichever
            // finger was added.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:{
                    mode = MODE_INIT;
                }
                break;
                case MotionEvent.ACTION_UP:{
                    //点击操作
                    if (mode != MODE_ZOOM) {
                        //设置聚焦
                        Point point = new Point((int) event.getX(), (int) event.getY());
                        // Focus is requested on release rather than on press, so a touch that
                        // turns into a pinch never triggers focus.
                        cameraSurfaceView.onFocus(point, autoFocusCallback);

                        //将聚焦图片移动到点击位置
                        focusImageView.startFocus(point);
                    } else {//双指放大操作
                        //设置当手指离开屏幕2s后隐藏焦距seekBar
                        mHandler.postAtTime(new Runnable() {
                            @Override
                            public void run() {
                                zoomSeekBar.setVisibility(GONE);
                            }//uptimeMillis 返回当前系统的开机时间
                        }, zoomSeekBar, SystemClock.uptimeMillis() + 2000);
                    }
                }
                break;
                //多点触时触发
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (zoomSeekBar == null) return true;
                    //重置移除seekBar隐藏的回调
                    mHandler.removeCallbacksAndMessages(zoomSeekBar);
                    zoomSeekBar.setVisibility(VISIBLE);
                    mode = MODE_ZOOM;
                    //计算二指触点之间刚开始的原始距离
                    startDis = distance(event);
                }
                break;
                case MotionEvent.ACTION_MOVE: {
                    if (mode == MODE_INIT) return true;//非多指触时
                    // A pinch can continue after one finger lifts. With one pointer, distance()
                    // would ask for pointer index 1, which does not exist, so such moves are
                    // ignored.
                    if (event.getPointerCount() < 2) return true; //非两根手指时保持原状
                    //获取当前两指的距离 放大时 endDis > startDis
                    float endDis = distance(event);// 算出多点触点的间距
                    //由距离变化换算出焦距变化
                    int dis = (int) ((endDis - startDis) / 10F);
                    // Every 10 px of change in finger spacing is one zoom step, truncated toward
                    // zero. For example, widening from 200 to 235 gives 35 / 10 = 3.5, cast to 3.
                    // A change of 9 px gives 0, and the move returns without resetting startDis,
                    // so small moves add up until they make a whole step.
                    if (dis < 1 && dis > -1) return true;
                    //获取当前相机焦距并加上变化值dis
                    int newDis = cameraSurfaceView.getZoom() + dis;
                    //边界检查
                    if (newDis > cameraSurfaceView.getMaxZoom()) {//大于相机最大焦距
                        // Clamped to 0..getMaxZoom(): at zoom 28 with a maximum of 30, a step of
                        // +3 gives 31, which is cut to 30.
                        newDis = cameraSurfaceView.getMaxZoom();
                    }
                    if (newDis < 0) {//小于相机最小焦距
                        newDis = 0;
                    }
                    cameraSurfaceView.setZoom(newDis);//将新的相机焦距设置给相机
                    // startDis is then reset to the current spacing, so the next step is measured
                    // from here and any remainder lost to truncation is dropped.
                    zoomSeekBar.setProgress(newDis);
                    //重置startDis
                    startDis = endDis;
                }
            }

            // Consuming every event, including ACTION_DOWN, keeps the listener receiving the rest
            // of each gesture.
            return true;
        }

        /**
         * 获取两点之间的距离
         * @param mEvent
         * @return
         */
        private float distance(MotionEvent mEvent) {
            // Indexes 0 and 1 are the first two pointers currently down, whichever finger was
            // added last.
            float dx = mEvent.getX(1) - mEvent.getX(0);
            float dy = mEvent.getY(1) - mEvent.getY(0);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }
    }
}
