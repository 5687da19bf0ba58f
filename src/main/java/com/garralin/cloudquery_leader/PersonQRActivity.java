/*
 * Shows the user's QR business card, with name, ID and avatar, a QR image fetched from the server
 * and an option to save the card to the gallery. onCreate sets up the views, fills in the name and
 * ID from the launch extras and saved user preferences, then calls getQr. getQr's worker thread
 * fills bytes, m_bResult and strErr and posts SERVER_QR to mHandler. mHandler loads the image into
 * iv_qr and only then shows the save button, so saveQr can run only after an image is present.
 */
package com.garralin.cloudquery_leader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ScreenShotUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GlideCircleTransform;

import java.io.File;

public class PersonQRActivity extends BaseActivity {

    private TextView tv_username,tv_userid,tv_save;
    private ImageView iv_qr,iv_icon;

    private String userName;
    private String userid;

    /**
     * Filled with the QR image data by getPersonalCode; mHandler loads its buf.
     */
    private PubDef.GwBytes bytes = new PubDef.GwBytes();
    private StringBuffer strErr = new StringBuffer();
    private ProgressDialog mProgressDialog;

    /**
     * Written on the worker thread and read by mHandler after SERVER_QR.
     */
    private boolean m_bResult = false;
    private static final int SERVER_QR= 1;
    private RelativeLayout ly_qr;  //保存图片用的

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_qr);
        setTitle("二维码名片");

        mProgressDialog = new ProgressDialog(this,2);
        Common.SetProgressDialog(mProgressDialog, 0);
        mProgressDialog.setMessage("正在生成二维码...");
        mProgressDialog.setTitle("");

        initView();
        initUserInfo();
        getQr();
    }

    private void getQr() {
        // With no ID, no request is made, the dialog is never shown and the save button stays
        // hidden.
        if (TextUtils.isEmpty(userid)){
            return;
        }
        mProgressDialog.show();
        // The request runs on a worker thread started from a Runnable posted on mHandler after
        // 500 ms. Its outcome comes back as SERVER_QR.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        m_bResult = app.getSurveyLogic().getPersonalCode(bytes,userid,strErr);
                        mHandler.sendEmptyMessage(SERVER_QR);
                    }
                }).start();
            }
        },500);

    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(SERVER_QR == msg.what){
                mProgressDialog.dismiss();
                if(!m_bResult){
                    ToastUtil.showMsg(mContext,"获取二维码失败："+strErr);
                    return;
                }
                // A successful call can still leave no image data. Both failure cases return
                // without showing the save button.
                if (bytes==null || bytes.buf== null || bytes.buf.length==0){
                    ToastUtil.showMsg(mContext,"获取二维码失败！");
                    return;
                }
                // Glide decodes the byte array into a bitmap and sets it on iv_qr.
                Glide.with(mContext).asBitmap().load(bytes.buf).into(iv_qr);

                tv_save.setVisibility(View.VISIBLE);
            }
        }
    };

    private void initUserInfo() {
        Intent intent = getIntent();
        // Each value comes from StringUtil.getString, given the launch extra and the matching
        // value saved in the "user" preferences.
        userName = StringUtil.getString(intent.getStringExtra("name"),(String) SharedPrefrencesUtil.getData(mContext,"user","username",""));
        userid = intent.getStringExtra("id");
        userid = StringUtil.getString(intent.getStringExtra("id"),(String) SharedPrefrencesUtil.getData(mContext,"user","userId",""));

        // The avatar uses the app's image URL, not the extras. It is cropped to a circle, with the
        // default person icon shown while loading or on error.
        Glide.with(mContext).load(app.getUserImgUrl()).apply(new RequestOptions().transform(new GlideCircleTransform()).placeholder(R.drawable.icon_person_def)
                .error(R.drawable.icon_person_def)).into(iv_icon);

        tv_username.setText(userName);
        tv_userid.setText("ID："+userid);
    }

    private void initView() {

        ly_qr = findViewById(R.id.ly_qr);
        iv_icon = findViewById(R.id.iv_icon);
        tv_username = findViewById(R.id.activity_qr_username);
        tv_userid = findViewById(R.id.activity_qr_userid);
        iv_qr = findViewById(R.id.activity_qr_iv);
        tv_save = findViewById(R.id.activity_qr_save);


        // tv_save stays hidden until mHandler shows it after an image loads.
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               saveQr();
            }
        });
    }


    /**
     * 保存二维码图像到相册
     */
    private void saveQr() {

        // A millisecond timestamp gives each save a new file name.
        String fileName = System.currentTimeMillis()+".jpg";
        String savePath = SurveyApp.TEMP_PATH +File.separator+ fileName;
        // Creates the temp directory when it is missing, so saveBitmap has somewhere to write.
        File tempPath = new File(SurveyApp.TEMP_PATH);
        if(!tempPath.exists()){
            tempPath.mkdirs();
        }
        File f = new File(SurveyApp.TEMP_PATH,fileName);

        //截屏
        ly_qr.invalidate();
        // Captures the whole ly_qr layout, including avatar, name, ID and code, not only the QR
        // image.
        Bitmap bitmap = ScreenShotUtil.getViewBitmap(ly_qr);
        /**
         * 保存到临时目录
         */
        boolean isSuccess = ScreenShotUtil.saveBitmap(bitmap,savePath);
        // Execution continues after this toast; the f.exists() check below decides what happens
        // next.
        if(!isSuccess){
            ToastUtil.showMsgInCenterShort(mContext,"保存失败！");
        }

        //保存到相册多媒体
        if(f.exists()){
            StringBuffer strErr = new StringBuffer();
            // Copies the file to SAVE_MEDIAS_PATH under the same name. Any failure reason goes
            // into this local strErr, which shadows the field.
            boolean copyResult = FileUtil.copyFile(f.getParent(),f.getName(),SurveyApp.SAVE_MEDIAS_PATH,f.getName(),null,strErr);
            if(copyResult){
                //刷新相册
                PersonQRActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(SurveyApp.SAVE_MEDIAS_PATH,f.getName()))));
                ToastUtil.showMsg(mContext,"保存成功！");
                //删除临时目录
                f.delete();
            }else {
                ToastUtil.showMsg(mContext,"保存失败："+strErr);
            }
        }else {
            ToastUtil.showMsg(mContext,"保存失败：文件不存在！");
        }
    }


    /**
     * Puts name and id into the extras that initUserInfo reads.
     */
    public static void start(Context context, String name, String id){
        Intent intent = new Intent(context,PersonQRActivity.class);
        intent.putExtra("name",name);
        intent.putExtra("id",id);
        context.startActivity(intent);
    }

}
