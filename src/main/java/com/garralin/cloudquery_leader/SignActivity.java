/*
 * Shows a signature pad whose OK button turns the drawing into a JPEG of at most 30*1024 bytes,
 * Base64-encodes it, broadcasts it within this app, and then closes. onCreate reads three optional
 * intent extras into fields. The OK handler echoes two of them back and uses the third as the
 * broadcast action, so a receiver can tell which request and field the signature belongs to.
 * Shrinking runs in two stages: first lowering JPEG quality, then downsampling the image. Any
 * failure clears the pad through the reset button's own handler so the user can sign again.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SignView;
import com.garralin.cloudquery_leader.wyjz.util.Base64;

import java.io.ByteArrayOutputStream;

public class SignActivity extends Activity{


    private SignView signView;
    private TextView okView;
    private TextView reset;
    private LinearLayout titleBack;
    private TextView titleTv;
    private ImageView imageView;
    private String signAction;

    /**
     * -1 means the caller passed no request code; in that case the result intent carries no
     * "REQUESTCODE" extra.
     */
    private int REQUESTCODE=-1;
    /**
     * Stays null when the starting intent has no "f_fieldName"; a null or empty value is left out
     * of the result intent.
     */
    private String f_fieldName=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_layout);
        REQUESTCODE=getIntent().getIntExtra("REQUESTCODE",-1);
        f_fieldName=getIntent().getStringExtra("f_fieldName");
        signAction=getIntent().getStringExtra("sign");
        // Registered here and removed in onDestroy, so ActivityCollector holds this instance only
        // while it is alive.
        ActivityCollector.addActivity(SignActivity.this);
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
                // Closes without sending a broadcast, so listeners get no result for this request.
                finish();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取签名图片
                Bitmap bitmap=signView.getImage();
                // If getImage returns null, tapping OK does nothing and the activity stays open.
                if(bitmap!=null) {
                    Intent intent = new Intent();
                    if (REQUESTCODE != -1) {
                        intent.putExtra("REQUESTCODE", REQUESTCODE);
                    }

                    if (!TextUtils.isEmpty(f_fieldName)) {
                        intent.putExtra("f_fieldName", f_fieldName);
                    }
                    // A null or empty "sign" extra falls back to the action
                    // "com.leader.sign_result", so receivers registered for that action get the
                    // result.
                    intent.setAction(TextUtils.isEmpty(signAction)?"com.leader.sign_result":signAction);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // Quality steps through 90, 80, ... 10, then 9, 8, ... 1, recompressing the
                    // full bitmap on each pass. The loop stops once the output fits in 30*1024
                    // bytes or after the pass at quality 1.
                    int options = 90;
                    //这一次压缩是为了将图片<=30k
                    while (baos.toByteArray().length > 30*1024) {
                        baos.reset();//重置baos即清空baos
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                        // options is checked after compressing, so quality 1 is still tried once
                        // before the break.
                        if (options == 1) {
                            break;
                        } else if (options <= 10) {
                            options--;
                        } else {
                            options -= 10;//大于10时每次减少10
                        }
                    }
                    //这一次压缩是为了将base64图片<=40k
                    while(baos.toByteArray().length>30*1024) {
                        //重新压缩：宽高至少缩小为原来的1/2
                        BitmapFactory.Options o = new BitmapFactory.Options();

                        //获取采样倍数，最小为2
                        double size = Math.ceil(Math.sqrt(baos.toByteArray().length/(30*1024)));
                        // The factor comes from the current size in whole multiples of 30*1024
                        // bytes. For 400000 bytes, 400000/30720 = 13 by integer division, sqrt 13
                        // ≈ 3.6, and ceil gives inSampleSize 4. For 100000 bytes the quotient is 3
                        // and ceil(sqrt 3) = 2. Values of 2 or less become 2, so each pass decodes
                        // at most half the width and height.
                        o.inSampleSize =(size>2)? (int)size:2;
                        //缩略图
                        Bitmap thumbnail = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,baos.toByteArray().length,o);
                        // The JPEG bytes were already read for the thumbnail decode, so the stream
                        // can be cleared before writing the smaller image at quality 50; the loop
                        // condition then re-measures this new output.
                        baos.reset();
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        if (!thumbnail.isRecycled())
                        {
                            // Each thumbnail is freed once written, since a new one is decoded on
                            // every pass.
                            thumbnail.recycle();
                        }
                    }
                    //<=30k图片字节码进行base64
                    byte []buffer=baos.toByteArray();
                    if(buffer.length>30*1024){
                        // Calling the reset button's listener clears the pad and hides the image,
                        // the same cleanup the user gets by tapping it.
                        reset.callOnClick();
                        ToastUtil.showMsgInCenterLong(SignActivity.this,"签名失败，请稍后再试");
                        return;
                    }
                    try {
                        String encodeStr= Base64.encode(buffer);

                        intent.putExtra("sign", encodeStr);
                        // Limiting the broadcast to this app's package keeps receivers in other
                        // apps from getting the signature.
                        intent.setPackage(SignActivity.this.getPackageName());
                        sendBroadcast(intent);
                        if (bitmap != null && !bitmap.isRecycled())
                        {
                            // The source bitmap is recycled only on success, after the broadcast
                            // has been sent.
                            bitmap.recycle();
                        }
                        finish();
                    }catch (Exception e)
                    {
                        // Any exception from encoding or sending leaves the activity open with a
                        // cleared pad and a toast.
                        reset.callOnClick();
                        ToastUtil.showMsgInCenterLong(SignActivity.this,"签名失败，请稍后再试");
                    }

                }

            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides being the reset button's own action, this listener is run through
                // callOnClick on each failure path, so both clear the drawn path and hide the
                // image view.
                signView.clearPath();
                imageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Lifecycle callbacks only log under the tag "haha"; the toString part tells instances
        // apart.
        Log.i("haha", "SignActivity onDestroy  "+this.toString());
        super.onDestroy();
        ActivityCollector.removeActivity(SignActivity.this);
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
