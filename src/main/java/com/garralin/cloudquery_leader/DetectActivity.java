/*
 * Runs a device check screen that tests for root, GPS and an orientation sensor, then either moves
 * on to the login screen or shows an exit button. The three results are read once in initView.
 * Each check gets a spinning icon and a delayed message, and the handler reveals its result when
 * the message arrives at 500, 1000 or 1500 ms. Across messages the handler shares the num counter
 * and the failure styling of btnOperate, and after the third message it uses the button's
 * visibility to choose between going to login and staying on the failure view.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.PhoneUtil;

public class DetectActivity extends Activity {

    /**
     * Message codes the handler switches on, one per check.
     */
    private static final int ANIM_ROOT = 1;
    private static final int ANIM_GPS = 2;
    private static final int ANIM_ORIENTATION = 3;

    /**
     * Delays in milliseconds from initView until each result is shown; TIME_ORIENTATION is also
     * used as the duration of every spin.
     */
    private static final int TIME_ROOT = 500;
    private static final int TIME_GPS = 1000;
    private static final int TIME_ORIENTATION = 1500;

    private TextView tvQuit;

    private ImageView ivDetect;

    private ImageView ivRootDetect;
    private TextView tvRootDetect;

    private ImageView ivGpsDetect;
    private TextView tvGpsDetect;

    private ImageView ivOrientationDetect;
    private TextView tvOrientationDetect;


    private TextView btnOperate;

    private RotateAnimation rootRotate;
    private RotateAnimation gpsRotate;
    private RotateAnimation orientationRotate;

    /**
     * Number of result messages handled so far; the final decision runs when it reaches 3, which
     * is on the orientation message because that one has the longest delay.
     */
    private int num = 0;

    //设备root情况
    private boolean isRoot;
    //设备GPS情况
    private boolean hasGps;
    //设备方向传感器情况
    private boolean hasOrientation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so the collector holds this activity only
        // while it is alive.
        ActivityCollector.addActivity(this);

        setContentView(R.layout.activity_detect);

        initView();

    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed runnables and messages, so no result is handled after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        ActivityCollector.removeActivity(this);
    }

    private void initView() {

        tvQuit = (TextView) findViewById(R.id.activity_detect_quit);
        ivDetect = (ImageView) findViewById(R.id.activity_detect_iv);
        ivRootDetect = (ImageView) findViewById(R.id.activity_detect_root_iv);
        tvRootDetect = (TextView) findViewById(R.id.activity_detect_root_tv);
        ivGpsDetect = (ImageView) findViewById(R.id.activity_detect_gps_iv);
        tvGpsDetect = (TextView) findViewById(R.id.activity_detect_gps_tv);
        ivOrientationDetect = (ImageView) findViewById(R.id.activity_detect_orientation_iv);
        tvOrientationDetect = (TextView) findViewById(R.id.activity_detect_orientation_tv);

        btnOperate = (TextView) findViewById(R.id.activity_detect_operate);


        tvQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a button reading 开始使用 opens the login screen. Any other label, including
                // the 退出 the handler sets on failure, just closes this screen.
                if (btnOperate.getText().toString().equals("开始使用")) {
                    startActivity(new Intent(DetectActivity.this, LoginActivity.class));
                }
                finish();
            }
        });

        // Results are read before any message is posted, so the handler always sees their final
        // values.
        isRoot = PhoneUtil.isRoot();
        hasGps = PhoneUtil.hasGPS(this);
        hasOrientation = PhoneUtil.hasOrientationSensor(this);

        // Call order does not set the display order; each check's own delay does.
        rootAnim();
        gpsAnim();
        orientationAnim();

    }

    private void orientationAnim() {
        // One full turn about the view's centre at constant speed, taking 1500 ms and repeated
        // once. The handler cancels it when this check's message arrives, so it normally stops
        // well before its 3000 ms end.
        orientationRotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lir = new LinearInterpolator();
        orientationRotate.setInterpolator(lir);
        orientationRotate.setDuration(TIME_ORIENTATION);//设置动画持续周期
        orientationRotate.setRepeatCount(1);
        orientationRotate.setFillAfter(true);
        orientationRotate.setStartOffset(10);//执行前的等待时间
        ivOrientationDetect.setAnimation(orientationRotate);

        // The result appears after TIME_ORIENTATION, the last of the three delays, so this message
        // is the one that brings num to 3.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mHandler.sendEmptyMessage(ANIM_ORIENTATION);
            }
        }, TIME_ORIENTATION);

    }

    private void rootAnim() {
        rootRotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lir = new LinearInterpolator();
        rootRotate.setInterpolator(lir);
        // Unlike the other two spins, this one has no start offset.
        rootRotate.setDuration(TIME_ORIENTATION);//设置动画持续周期
        rootRotate.setRepeatCount(1);
        rootRotate.setFillAfter(true);
        ivRootDetect.setAnimation(rootRotate);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                mHandler.sendEmptyMessage(ANIM_ROOT);
            }
        }, TIME_ROOT);
    }

    private void gpsAnim() {

        gpsRotate = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lir = new LinearInterpolator();
        gpsRotate.setInterpolator(lir);
        gpsRotate.setDuration(TIME_ORIENTATION);//设置动画持续周期
        gpsRotate.setRepeatCount(1);
        gpsRotate.setFillAfter(true);
        gpsRotate.setStartOffset(10);//执行前的等待时间
        ivGpsDetect.setAnimation(gpsRotate);

        mHandler.postDelayed(new Runnable() {
            public void run() {
                mHandler.sendEmptyMessage(ANIM_GPS);
            }
        }, TIME_GPS);


    }


    /**
     * The field initializer runs when the activity is constructed, before onCreate, so the handler
     * exists by the time initView posts to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Marks a failure in the current message only; earlier failures persist through
            // btnOperate's visibility.
            boolean fail = false;

            switch (msg.what) {
                case ANIM_ROOT:
                    num++;
                    rootRotate.cancel();
                    // A rooted device fails at once and stops the other two spins early. Their
                    // messages still arrive later, show their own results and advance num.
                    if (isRoot) {
                        ivRootDetect.setImageResource(R.drawable.icon_fail);
                        tvRootDetect.setText("设备已ROOT");
                        gpsRotate.cancel();
                        orientationRotate.cancel();
                        fail = true;
                    } else {
                        ivRootDetect.setImageResource(R.drawable.icon_success);
                        tvRootDetect.setText("设备未ROOT");
                    }
                    break;

                case ANIM_GPS:
                    num++;
                    gpsRotate.cancel();
                    if (hasGps) {
                        ivGpsDetect.setImageResource(R.drawable.icon_success);
                        tvGpsDetect.setText("具备GPS定位功能");
                    } else {
                        ivGpsDetect.setImageResource(R.drawable.icon_fail);
                        tvGpsDetect.setText("不具备GPS定位功能");
                        // Missing GPS stops the orientation spin early; its message still arrives
                        // at 1500 ms and shows its result.
                        orientationRotate.cancel();
                        fail = true;
                    }
                    break;

                case ANIM_ORIENTATION:
                    num++;
                    orientationRotate.cancel();
                    if (hasOrientation) {
                        tvOrientationDetect.setText("具备方向传感器");
                        ivOrientationDetect.setImageResource(R.drawable.icon_success);
                    } else {
                        tvOrientationDetect.setText("不具备方向传感器");
                        ivOrientationDetect.setImageResource(R.drawable.icon_fail);
                        fail = true;
                    }
                    break;
            }

            // Any single failure switches the button to an exit button and shows the failure
            // image, and nothing in this class hides the button again.
            if (fail) {
                btnOperate.setVisibility(View.VISIBLE);
                btnOperate.setText("退出");
                btnOperate.setBackgroundResource(R.drawable.bg_yellow_r2_selector);
                ivDetect.setImageResource(R.drawable.detect_fail);
            }

            // Example: no root, GPS present, no orientation sensor. At 500 and 1000 ms success
            // icons show and the button is left alone. At 1500 ms fail makes the button visible
            // with 退出, so num reaches 3 with a visible button and the failure image stays.
            if (num == 3) {
                // Only a failure makes the button visible here, so a button that is still GONE
                // means all three checks passed and the screen moves to login without a tap.
                if (btnOperate.getVisibility() == View.GONE) {
                    ivDetect.setImageResource(R.drawable.detect_success);
                    startActivity(new Intent(DetectActivity.this, LoginActivity.class));
                    finish();
                } else {
                    ivDetect.setImageResource(R.drawable.detect_fail);
                }
            }


        }
    };

}
