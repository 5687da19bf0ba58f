/*
 * Shows a signature pad whose OK button shrinks the drawn signature to a JPEG of at most 30*1024
 * bytes, Base64-encodes it, and hands the string back to the starting activity through setResult
 * under the extra "sign", then closes. The caller must have started it for a result, and it reads
 * no extras from the starting intent. Shrinking first lowers JPEG quality and then downsamples. If
 * the bytes or the encoded string still exceed their limits, the pad is cleared through the reset
 * button's handler and a toast asks the user to try again.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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

public class SignActivity2 extends Activity{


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
        // Paired with removeActivity in onDestroy, so the collector lists this instance only while
        // it exists.
        ActivityCollector.addActivity(SignActivity2.this);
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
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED
                // and no "sign" extra.
                finish();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取签名图片
                Bitmap bitmap=signView.getImage();
                // A null image from getImage makes OK a no-op.
                if(bitmap!=null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // Quality falls by 10 from 90 down to 10, then by 1 down to 1, and each pass
                    // recompresses the original bitmap. The loop ends once the output fits or
                    // after the pass at quality 1.
                    int options = 90;
                    //这一次压缩是为了将图片<=30k
                    while (baos.toByteArray().length > 30*1024) {
                        baos.reset();//重置baos即清空baos
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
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
                        // The factor is ceil(sqrt(bytes / 30720)) with integer division inside.
                        // For 200000 bytes the quotient is 6, sqrt 6 ≈ 2.45, and ceil gives
                        // inSampleSize 3. Anything at or below 2 becomes 2, so width and height
                        // are at least halved on each pass.
                        o.inSampleSize =(size>2)? (int)size:2;
                        //缩略图
                        Bitmap thumbnail = BitmapFactory.decodeByteArray(baos.toByteArray(), 0,baos.toByteArray().length,o);
                        // The thumbnail already holds the decoded pixels, so the stream can be
                        // emptied and refilled with its quality-50 JPEG, which the loop condition
                        // then re-measures.
                        baos.reset();
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                        if (!thumbnail.isRecycled())
                        {
                            // Freed right after writing, because each pass decodes a fresh
                            // thumbnail.
                            thumbnail.recycle();
                        }
                    }
                    //<=30k图片字节码进行base64
                    byte []buffer=baos.toByteArray();
                    if(buffer.length>30*1024){
                        reset.callOnClick();
                        ToastUtil.showMsgInCenterLong(SignActivity2.this,"签名失败，请稍后再试");
                        return;
                    }
                    String encodeStr= Base64.encode(buffer);
                    // This limit is on the encoded text. In standard Base64, 30*1024 input bytes
                    // come to 4*ceil(30720/3) = 40960 characters, which is exactly 40*1024.
                    if(encodeStr.getBytes().length>40*1024){
                        // Clears the pad via the reset listener so the user signs again from
                        // scratch.
                        reset.callOnClick();
                        ToastUtil.showMsgInCenterLong(SignActivity2.this,"签名失败，请稍后再试");
                        return;
                    }
                    try {
                        if (bitmap != null && !bitmap.isRecycled())
                        {
                            // Recycled before the result is set, since only the encoded string
                            // leaves this activity.
                            bitmap.recycle();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("sign", encodeStr);
                        // RESULT_OK with the string goes to onActivityResult of the activity that
                        // started this one for a result.
                        setResult(RESULT_OK, intent);
                        finish();
                    }catch (Exception e)
                    {
                        // On any exception the activity stays open, the pad is cleared and a toast
                        // is shown.
                        reset.callOnClick();
                        ToastUtil.showMsgInCenterLong(SignActivity2.this,"签名失败，请稍后再试");
                    }

                }

            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also run through callOnClick on the failure paths, so the user always redraws on
                // an empty pad.
                signView.clearPath();
                imageView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The log text says "SignActivity" here too, so the toString part, which includes this
        // class name, tells the instances apart.
        Log.i("haha", "SignActivity onDestroy  "+this.toString());
        super.onDestroy();
        ActivityCollector.removeActivity(SignActivity2.this);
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
