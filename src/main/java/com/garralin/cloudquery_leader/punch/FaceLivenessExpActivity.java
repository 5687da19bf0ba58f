/*
 * Captures a face photo with the system camera, shows it, and on confirm checks it for liveness
 * through SurveyLogic, optionally registering it as the user's face. onCreate starts the camera
 * writing into a FileProvider file, and that Uri is kept across recreation. onActivityResult
 * decodes the file into mCropBitmap and reveals the confirm panel. Confirming moves to a
 * background thread that shrinks the bitmap, writes it to the caller's filePath, runs liveCheck
 * and, when isFirst is set, uploadRegisterPhoto. It then returns to the UI thread to show the
 * registration panel or finish. Every result set carries the current isFirst in the "result"
 * extra.
 */
package com.garralin.cloudquery_leader.punch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FaceLivenessExpActivity extends Activity implements View.OnClickListener {
    private static final String TAG = FaceLivenessExpActivity.class.getSimpleName();

    private RelativeLayout mRelativeCollectSuccess;
    private CircleImageView mCircleHead;
    private TextView tips;
    private Button mBtnCollectConfirm;

    private RelativeLayout mRelativeRegisterSuccess;
    private CircleImageView mCircleRegSucHead;

    private ProgressDialog mProgress;

    private Context mContext;
    private SurveyLogic surveyLogic;
    private SurveyApp mApp;

    /**
     * True when the caller asks for a first-time registration; it enables the upload step and the
     * tips text, and becomes false after a successful upload.
     */
    private boolean isFirst;
    /**
     * Destination the checked JPEG is written to before liveCheck reads it; it comes from the
     * starting Intent.
     */
    private String filePath;

    private TextView register_result;
    /**
     * Matched in onActivityResult to recognise the camera's reply.
     */
    private static final int REQUEST_TAKE_PHOTO_CODE=11;
    /**
     * Must match a FileProvider declared for this app, or FileProvider.getUriForFile throws
     * IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.garralin.jxgty.fileprovider";


    /**
     * Holds the decoded camera photo. The worker replaces it with the compressed version, the
     * registration panel shows it, and onDestroy recycles it.
     */
    private Bitmap mCropBitmap;
    private float[] mPointXY = new float[4];
    private byte[] mFeatures = new byte[512];

    /**
     * Re-encodes as JPEG, dropping quality in steps of 10 until the output is at most 100 KB or
     * quality reaches 10, then decodes the result into a new Bitmap. For example, output of 350 KB
     * at quality 100 is retried at 90, 80 and so on until it fits.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // Integer division means the loop runs while the output is at least 101 × 1024 = 103424
        // bytes. The check after each compress makes quality 10 the last attempt, even if the
        // output is still larger.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            options = options - 10;
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            if (options<=10)
                break;
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        return BitmapFactory.decodeStream(isBm, null, null);
    }

    /**
     * Encodes once to learn the size, first halving the JPEG quality when that is over 1 MB. It
     * then decodes the bounds only, picks a sample size from the longer side against 512, decodes
     * again at that size, and hands the result to compressImage for the quality pass.
     */
    public static Bitmap compressScale(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode returns no pixels; it only fills outWidth and
        // outHeight.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        Log.i(TAG, w + "---------------" + h);
        //缩放比
        int be = 1;
        float maxSize = 512;
        // For example, 2000×1500 gives be = (int)(2000 / 512) = 3. A square image matches neither
        // branch and keeps be = 1, so it is not sampled down here.
        if (w > h && w > maxSize) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / maxSize);
        } else if (w < h && h > maxSize) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / maxSize);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置采样率
        // A fresh stream is needed because the bounds pass consumed the first one.
        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, newOpts);
        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mProgress = new ProgressDialog(this);
        Common.SetProgressDialog(mProgress, 0);

        isFirst = getIntent().getBooleanExtra("isFirst", false);
        filePath=getIntent().getStringExtra("filePath");
        mApp = (SurveyApp) getApplication();
        surveyLogic = mApp.getSurveyLogic();
        setContentView(R.layout.activity_new_registerlibrary);
        initView();
        // Only a fresh start opens the camera, so recreation while the camera is showing does not
        // launch a second capture.
        if (savedInstanceState == null)
            takePhoto();
        else {
            // A photo already taken is shown again; while the camera is still open the file is
            // empty and nothing is shown until its result arrives.
            mImageUri = savedInstanceState.getParcelable("imageUri");
            if (mImageUri != null)
                showPhoto();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without the saved Uri, a camera result that arrives after recreation would leave
        // showPhoto with nothing to read.
        outState.putParcelable("imageUri", mImageUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Recycled here because the bitmap can be large and is owned only by this activity.
        if (this.mCropBitmap != null) {
            if (!this.mCropBitmap.isRecycled()) {
                this.mCropBitmap.recycle();
            }
            this.mCropBitmap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "start camera");
    }

    private void initView() {
        mRelativeCollectSuccess = findViewById(R.id.relative_collect_success);

        mCircleHead = findViewById(R.id.circle_head);
        mCircleHead.setBorderWidth(DensityUtil.dip2px(this, 3));
        mCircleHead.setBorderColor(Color.parseColor("#0D9EFF"));
        tips=findViewById(R.id.text_collect);
        mBtnCollectConfirm = findViewById(R.id.btn_collect_confirm);
        mBtnCollectConfirm.setOnClickListener(this);

        mRelativeRegisterSuccess = findViewById(R.id.relative_register_success);
        register_result=findViewById(R.id.register_result);
        mCircleRegSucHead = findViewById(R.id.circle_reg_suc_head);
        findViewById(R.id.btn_return_home).setOnClickListener(this);
        findViewById(R.id.btn_continue_reg).setOnClickListener(this);

        ImageView image_register_back=findViewById(R.id.image_register_back);
        image_register_back.setOnClickListener(this);

        mBtnCollectConfirm.setTextColor(Color.WHITE);
        mBtnCollectConfirm.setBackgroundResource(R.drawable.button_selector);
        // The tips text appears only for first-time registration.
        if(!isFirst)
            tips.setVisibility(View.GONE);
    }

    /**
     * Set by takePhoto before the camera starts and read by showPhoto; the camera writes the photo
     * into this Uri.
     */
    Uri mImageUri = null;
    private void takePhoto() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app, or when the file cannot be created, nothing is launched and no photo
        // is ever shown.
        if (i.resolveActivity(this.getPackageManager()) != null) {
            File imageFile = createImageFile();
            // 如果传递null，则会抛异常:Caused by: java.lang.IllegalArgumentException: Couldn't find a valid ContentProvider for null
            if (imageFile != null) {//使用FileProvider
                mImageUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, imageFile);
                i.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
                startActivityForResult(i, REQUEST_TAKE_PHOTO_CODE);
            }
        }
    }

    private File createImageFile() {
        // The timestamp plus the random part added by File.createTempFile keeps names distinct. An
        // IOException returns null, which takePhoto treats as "do not start".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File dir= getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile=null;
        try {
            imageFile = File.createTempFile(imageFileName,".jpg",dir);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return imageFile;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful capture shows the photo and cancelling closes the screen; any other result
        // code does nothing.
        if (requestCode == REQUEST_TAKE_PHOTO_CODE && resultCode == Activity.RESULT_OK) {
            showPhoto();
        }
        if (requestCode == REQUEST_TAKE_PHOTO_CODE && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
    }


    /**
     * Decodes the full-size file. If decoding yields null, for example on an empty file,
     * mCropBitmap stays unchanged and the confirm panel stays hidden.
     */
    private void showPhoto() {
        ContentResolver cr = this.getContentResolver();
        try (InputStream in = cr.openInputStream(mImageUri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            //圖片顯示
            if (bitmap != null) {
                mCropBitmap=bitmap;
                mCircleHead.setImageBitmap(bitmap);
                mRelativeCollectSuccess.setVisibility(View.VISIBLE);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // After a successful first registration, isFirst is already false, so this returns
            // RESULT_OK with result false.
            case R.id.btn_return_home:
            {
                Intent intent = new Intent();
                intent.putExtra("result", isFirst);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
            break;
            case R.id.image_register_back:
                finish();
                break;
            case R.id.btn_collect_confirm:
                // The dialog is shown before the worker starts and dismissed on every path it
                // posts back to the UI thread.
                mProgress.setTitle("人脸活体检测中…");
                mProgress.show();

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    private boolean comparisonPhotos;

                    @Override
                    public void run() {
                        // The full camera photo is replaced by its scaled, quality-reduced copy,
                        // and that copy is what gets written and later shown.
                        mCropBitmap=compressScale(mCropBitmap);

                        File tempFace=new File(FaceLivenessExpActivity.this.filePath);
                        try {
                            // The JPEG is written at quality 100 because compressScale already
                            // reduced it. A write failure ends the screen with result code 101.
                            BufferedOutputStream stream=new BufferedOutputStream(new FileOutputStream(tempFace));
                            mCropBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            stream.flush();
                            stream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.dismiss();
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("result", isFirst);
                                    setResult(101, intent);
                                    finish();
                                }
                            });
                            return;
                        }

                        StringBuffer isLiveness = new StringBuffer();
                        StringBuffer strError = new StringBuffer();
                        // liveCheck reports through its return value and fills the two buffers.
                        comparisonPhotos = surveyLogic.liveCheck(tempFace, isLiveness, strError);
                        // Passing needs all three: liveCheck returns true, isLiveness holds "1",
                        // and strError holds "OK".
                        final boolean passed = comparisonPhotos
                                && "1".equals(isLiveness.toString()) && "OK".equals(strError.toString());
                        StringBuffer error = new StringBuffer();
                        // Short-circuit evaluation means the upload runs only for a passed check
                        // on first registration; otherwise uploaded is false.
                        final boolean uploaded = passed && isFirst
                                && surveyLogic.uploadRegisterPhoto(tempFace, new StringBuffer(), error);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }

                                // There are three outcomes. A passed first registration stays open
                                // on the registration panel, while a passed later check finishes
                                // with RESULT_OK. A failed check finishes with result code 101.
                                if (passed) {
                                    //第一次打卡，需要同步生物信息及头像到服务器
                                    if(isFirst)
                                    {
                                        if(uploaded)
                                        {
                                            mRelativeCollectSuccess.setVisibility(View.GONE);
                                            mRelativeRegisterSuccess.setVisibility(View.VISIBLE);

                                            mCircleRegSucHead.setImageBitmap(mCropBitmap);
                                            register_result.setText("人脸注册成功");
                                            // Clearing isFirst means a later return-home reports
                                            // false.
                                            isFirst=false;
                                        }
                                        else
                                        {
                                            mRelativeCollectSuccess.setVisibility(View.GONE);
                                            mRelativeRegisterSuccess.setVisibility(View.VISIBLE);

                                            mCircleRegSucHead.setImageBitmap(mCropBitmap);
                                            register_result.setText("人脸注册失败");
                                        }
                                        // Returning here skips finish, so the user stays on the
                                        // panel and leaves through the return-home or back button.
                                        return;
                                    }
                                    else {
                                        Intent intent = new Intent();
                                        intent.putExtra("result", isFirst);
                                        setResult(Activity.RESULT_OK, intent);
                                    }
                                } else {
                                    Intent intent = new Intent();
                                    intent.putExtra("result", isFirst);
                                    setResult(101, intent);
                                }
                                finish();
                            }
                        });
                    }

                });

                break;
        }
    }
}
