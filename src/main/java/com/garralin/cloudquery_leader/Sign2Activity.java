/*
 * Lets the user draw a signature and returns it by local broadcast, not as an activity result.
 * onCreate reads REQUESTCODE, f_fieldName and an optional action from the starting intent and
 * registers with ActivityCollector. Confirming compresses the drawn bitmap to JPEG, Base64-encodes
 * it into the "sign" extra, broadcasts it, recycles the bitmap and finishes. Reset clears the
 * drawing and hides the preview image; the other lifecycle methods only log.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.view.SignView;
import com.garralin.cloudquery_leader.wyjz.util.Base64;

import java.io.ByteArrayOutputStream;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class Sign2Activity extends Activity {
    private SignView signView;
    private  TextView okView;
    private  TextView reset;
    private ImageView imageView;
    private LinearLayout titleBack;
    private TextView titleTv;

    /**
     * -1 means no code was passed. The result intent then carries no REQUESTCODE extra, just as
     * f_fieldName is left out when empty.
     */
    private int REQUESTCODE=-1;
    private String f_fieldName = null;//签名字段
    private String signAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_layout);
        REQUESTCODE=getIntent().getIntExtra("REQUESTCODE", -1);
        //图形属性名称
        f_fieldName = getIntent().getStringExtra("f_fieldName");
        signAction = getIntent().getStringExtra("sign");
        // Paired with removeActivity in onDestroy, so ActivityCollector.finishAll can close this
        // screen too.
        ActivityCollector.addActivity(this);
        signView = (SignView) findViewById(R.id.sign_view);
        okView = (TextView) findViewById(R.id.ok);
        reset = (TextView)findViewById(R.id.reset);
        imageView = (ImageView) findViewById(R.id.img);

        titleBack=(LinearLayout)findViewById(R.id.title_back);
        titleTv=(TextView)findViewById(R.id.title_tv);
        titleTv.setText("签名");

        bindClick();
    }

    private void bindClick()
    {
        titleBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        okView.setOnClickListener(new OnClickListener() {

            @SuppressWarnings("static-access")
            @Override
            public void onClick(View v) {
                final Bitmap onview = signView.getImage();
                // A null image from SignView makes OK do nothing: no broadcast is sent and the
                // screen stays open.
                if (onview != null) {
                    Intent intent = new Intent();
                    if(REQUESTCODE != -1){
                        intent.putExtra("REQUESTCODE", REQUESTCODE);
                    }
                    if(!TextUtils.isEmpty(f_fieldName)){
                        intent.putExtra("f_fieldName",f_fieldName);
                    }
                    // Receivers must listen for the action passed as "sign" in the starting
                    // intent, or for "com.leader.sign_result" when none was given.
                    intent.setAction(!TextUtils.isEmpty(signAction)?signAction:"com.leader.sign_result");


                    ByteArrayOutputStream baos = new ByteArrayOutputStream();

                    // The first try is quality 100, and the loop runs only if that exceeds 30720
                    // bytes.
                    onview.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    int options = 90;
                    // Each pass resets the stream and recompresses at the current quality. Quality
                    // then drops by 10 while above 10 and by 1 from 10 down, giving 90, 80 … 10, 9
                    // … 1. After the pass at 1 the loop breaks, even if the data is still over
                    // 30720 bytes.
                    while (baos.toByteArray().length > 30720) {//30k
                        baos.reset();

                        onview.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        if(options==1) {
                            break;
                        }
                        if(options <= 10){
                            options--;
                        }else{
                            options = options - 10;
                        }

                    }

                    // The result is Base64 text stored under the same "sign" key that carried the
                    // action in the starting intent.
                    intent.putExtra("sign",Base64.encode(baos.toByteArray()));
                    // 发送本地广播
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    // Recycled only after the bytes have been encoded, since the broadcast carries
                    // the bytes and not the bitmap.
                    if(!onview.isRecycled()){
                        onview.recycle();
                    }
                    finish();
                }
            }
        });
        reset.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the drawn path and hides the preview ImageView; nothing is sent until OK
                // is pressed again.
                signView.clearPath();
                imageView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onDestroy() {
        Log.i("haha","SignActivity onDestroy  "+this.toString());
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("haha","SignActivity onPause: "+this.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("haha","SignActivity onResume: "+this.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("haha","SignActivity onStart: "+this.toString());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("haha","SignActivity onStop: "+this.toString());
    }


}
