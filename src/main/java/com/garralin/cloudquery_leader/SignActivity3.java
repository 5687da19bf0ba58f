/*
 * Shows a signature pad whose OK button encodes the drawing as a quality-100 JPEG in Base64, hands
 * the string to RxBus under the name "endSign", and then closes. Unlike the two size-limited sign
 * screens, there is no shrinking step, so the string is as large as the full-quality JPEG makes
 * it. Errors during encoding or sending clear the pad through the reset button's handler and show
 * a toast, leaving the activity open.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.configtask.databus.RxBus;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SignView;
import com.garralin.cloudquery_leader.wyjz.util.Base64;

import java.io.ByteArrayOutputStream;

    public class SignActivity3 extends Activity{


    private SignView signView;
    private TextView okView;
    private TextView reset;
    private LinearLayout titleBack;
    private TextView titleTv;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_layout);
        // Added here and removed in onDestroy, keeping the collector's entry tied to this
        // instance's lifetime.
        ActivityCollector.addActivity(SignActivity3.this);
        signView= (SignView) findViewById(R.id.sign_view);
        okView=(TextView) findViewById(R.id.ok);
        reset=(TextView) findViewById(R.id.reset);
        imageView= (ImageView) findViewById(R.id.img);
        titleBack= (LinearLayout) findViewById(R.id.title_back);
        titleTv= (TextView) findViewById(R.id.title_tv);
        titleTv.setText("签名");
        bindClick();
    }
    private void bindClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without sending anything on RxBus.
                finish();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取签名图片
                Bitmap bitmap=signView.getImage();
                // OK does nothing if getImage returns null.
                if(bitmap!=null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    //压缩
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // The bytes are copied out before the bitmap is recycled below, so freeing the
                    // bitmap cannot change what gets encoded.
                    byte[] buffer = baos.toByteArray();
                    try {
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        String signStr = Base64.encode(buffer);
                        // finish runs only if encoding and sending raise no exception.
                        RxBus.getInstance().sendDataActoin(signStr, "endSign");
                        finish();
                    } catch (Exception e) {
                        // Reuses the reset listener to clear the pad and hide the image before the
                        // toast.
                        reset.callOnClick();
                        ToastUtil.showMsgInCenterLong(SignActivity3.this, "签名失败，请稍后再试");
                    }

                }

            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signView.clearPath();
                imageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Lifecycle callbacks only log under the tag "haha". The message text says "SignActivity",
        // while toString names this class.
        Log.i("haha", "SignActivity onDestroy  "+this.toString());
        super.onDestroy();
        ActivityCollector.removeActivity(SignActivity3.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("haha", "SignActivity onPause: "+this.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("haha", "SignActivity onResume: "+this.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("haha", "SignActivity onStart: "+this.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("haha", "SignActivity onStop: "+this.toString());
    }
}
