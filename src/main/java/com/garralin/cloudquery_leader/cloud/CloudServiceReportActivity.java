/*
 * Runs the screen for reporting a problem against the cloud services passed in the intent: the
 * user picks an error type, types a description and attaches up to six photos from the camera or a
 * picker. Photos live in imgs, which the grid adapter also reads, with the takePhotos placeholder
 * kept last as the add tile while room remains. Camera and picker results are compressed into a
 * cache folder and inserted at the front of imgs. On commit, the service ids, user data, app
 * version, phone number, error text and picture files go to OkhttpUtils' upload observable, whose
 * Disposable lets the progress dialog, an error or onDestroy stop it.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceReportAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceReportBean;
import com.garralin.cloudquery_leader.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_leader.help.adapter.AskQuestionPicAdapter;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.TypeSelectDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

/**
 * 云查询--问题上报
 */

public class CloudServiceReportActivity extends Activity {
    /**
     * Set to this activity in onCreate and later cast back to Activity when sizing the success
     * dialog, so it must stay an Activity.
     */
    private Context mContext;

    private RecyclerView cloudservicesRecycler;//上报的服务名称
    private CloudServiceReportAdapter cloudServiceAdapter;//上报服务适配器


    //问题上报图片部分定义的参数
    private RecyclerView photeRecycler;
    private AskQuestionPicAdapter photoAdapter;
    /**
     * Shared with photoAdapter: picked pictures sit at the front and the takePhotos placeholder,
     * when present, at the end, so counts of real pictures subtract one while it is in the list.
     */
    private List<QuestionAnswerPic> imgs = new ArrayList<QuestionAnswerPic>();
    /**
     * Placeholder item that stands for the add tile; preview skips it by a reference check, and it
     * is dropped once the list reaches six entries.
     */
    private QuestionAnswerPic takePhotos = new QuestionAnswerPic();
    /**
     * Request code for the photo picker; the camera uses the literal 31 instead, and
     * onActivityResult tells the two apart by these values.
     */
    private static final int PHOTO_CODE = 112;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the two must stay paired.
     */
    private ImgBordcast imgBordcast;
    /**
     * Camera output file created just before launching the camera and read back when the result
     * with code 31 arrives.
     */
    private File tmpPicFile;
    private SurveyApp app;
    private ProgressDialog progressDialog;
    /**
     * Filled in by onSubscribe of the upload; disposed on cancel, error, completion and destroy,
     * each time guarded by a null and isDisposed check.
     */
    private Disposable disposable;

    private View lyErrorType;
    private ImageView ivErrorType;
    private TextView tvErrorType;
    private EditTextWithScrollView etProblemContent;
    private View backView;
    private Button commitLayout;

    /**
     * Comes from the intent extra "list" and may be null; commit treats null and empty alike and
     * sends nothing.
     */
    private List<CloudServiceReportBean> cloudServiceList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);

        setContentView(R.layout.cloud_service_report);

        mContext = CloudServiceReportActivity.this;
        app = (SurveyApp) getApplication();
        Intent i = getIntent();

        // Unchecked cast of the serializable extra; a missing extra gives null, which the adapter
        // receives as is.
        cloudServiceList = (List<CloudServiceReportBean>) i.getSerializableExtra("list");

        backView = findViewById(R.id.cloud_service_back);
        commitLayout = findViewById(R.id.ly_commit);

        lyErrorType = findViewById(R.id.ly_error_type);
        ivErrorType = findViewById(R.id.iv_error_type);
        tvErrorType = findViewById(R.id.tv_error_type);

        etProblemContent = findViewById(R.id.ets_problem_content);

        //上报云服务名称
        cloudservicesRecycler = findViewById(R.id.recycler_cloudservices);
        cloudservicesRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        cloudServiceAdapter = new CloudServiceReportAdapter(mContext, cloudServiceList);
        cloudservicesRecycler.setAdapter(cloudServiceAdapter);

        //问题上报图片部分
        photeRecycler =  findViewById(R.id.phote_recycler);
        //设置3列的网格布局管理图片
        photeRecycler.setLayoutManager(new GridLayoutManager(this,3));
        // The grid starts with only the add tile, so a new report has no pictures.
        imgs.add(takePhotos);
        photoAdapter = new AskQuestionPicAdapter(imgs);
        photeRecycler.setAdapter(photoAdapter);
        imgBordcast = new ImgBordcast();
        // Listens for the "pic.xx" action; the receiver re-adds the placeholder and refreshes the
        // grid.
        registerReceiver(imgBordcast, new IntentFilter("pic.xx"));//注册图片更新广播
        // Must run after photoAdapter is created, because it sets the adapter's click listener.
        initClick();
    }

    private void initClick() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lyErrorType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setErrorTypeDialog();
            }
        });

        /**
         * 文本输入监听事件
         */
        etProblemContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // Fires only when the length is exactly 500, so the hint shows each time an edit
                // leaves the text at that length, not above or below it.
                if (edt.length() == 500) {
                    ToastUtil.showMsg(mContext, "最多输入500字");
                }
            }
        });

        /**
         * 问题上报图片点击接口
         */
        photoAdapter.setOnItemClickListener(new AskQuestionPicAdapter.OnItemClickListener() {
            @Override
            public void takepic(int pos) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 隐式意图启动
                if (intent.resolveActivity(mContext.getPackageManager()) != null) {
                    // The file name is the current time in milliseconds plus .jpg, so each shot
                    // gets a new file.
                    tmpPicFile = FileUtil.createFile(mContext, System.currentTimeMillis() + ".jpg");
                    // The camera app receives a content Uri from the FileProvider rather than a
                    // file path, and the write-permission flag below lets it save into that file.
                    Uri uri = FileProvider.getUriForFile(mContext, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, tmpPicFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 指定照片保存路径，每次拍照后，系统都会把照片内容保存到这个文件中
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // Result code 31 is handled in onActivityResult, which compresses tmpPicFile
                    // and adds it to imgs.
                    startActivityForResult(intent, 31); // 跳转到拍照界面
                } else {
                    ToastUtil.showMsg(mContext, R.string.msg_no_camera);
                }
            }

            @Override
            public void select(int pos) {
                Intent intent = new Intent(mContext, PhotoPickerActivity.class);
                intent.putExtra("is_show_camera", false); // 是否显示拍摄图片
                intent.putExtra("select_mode", 1);
                int maxNum = 6;

                // Remaining slots, e.g. two pictures plus the placeholder gives size 3, so 6 - (3
                // - 1) = 4 more may be picked; without the placeholder, six pictures give 0.
                int num = maxNum - (imgs.contains(takePhotos) ? imgs.size()-1 : imgs.size());
                intent.putExtra("max_num", num); // 还可选择的图片数
                startActivityForResult(intent, PHOTO_CODE);
            }

            /**
             * 预览事件
             * @param pos
             */
            @Override
            public void preview(int pos) {
                // Tapping the add tile opens no preview.
                if (imgs.get(pos) != takePhotos) {
                    Intent intent = new Intent(mContext, PicShowActivity.class);
                    intent.putExtra("tag", 3);
                    intent.putExtra("pos", pos);
                    intent.putExtra("isContain", imgs.contains(takePhotos));
                    ((SurveyApp) getApplication()).setPicList(imgs);
                    startActivity(intent);
                }
            }
        });

        /**
         * 提交事件
         */
        commitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: online login, then network, then a non-empty service list;
                // each failure shows a toast and returns before any dialog or request.
                if(!app.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                }
                if(!ConnectUtil.isNetworkConnected(mContext)){
                    ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                // With no services there is nothing to send, so the toast is shown and no request
                // is made.
                if(cloudServiceList == null || cloudServiceList.size()==0){
                    ToastUtil.showMsgInCenterLong(mContext,"错误信息已上传");
                    return;
                } else{
                    progressDialog = new ProgressDialog(mContext);
                    progressDialog.setTitle("请稍后...");
                    progressDialog.show();
                    // Cancelling the dialog disposes the running upload, so no result callbacks
                    // arrive afterwards, and tells the user it was cancelled.
                    progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            if (disposable != null && !disposable.isDisposed()) {
                                disposable.dispose();
                                ToastUtil.showMsgInCenterLong(mContext, "上传已取消");
                            }
                        }
                    });

                    // Joins the service ids with commas, e.g. ids 3 and 7 give "3,7"; the list is
                    // non-empty in this branch, so there is always a trailing comma for
                    // deleteCharAt to remove.
                    String serviceIds = "";
                    StringBuilder sb = new StringBuilder();
                    for(CloudServiceReportBean item : cloudServiceList){
                        sb.append(item.id);
                        sb.append(",");
                    }
                    sb.deleteCharAt(sb.length()-1);
                    serviceIds = sb.toString();

                    //用户id和名称
                    SurveyApp app = (SurveyApp) mContext.getApplicationContext();
                    String userID = app.getUserID();
                    String userName = app.getUserName();

                    //获取版本号
                    String appVersion = "";
                    // The version name stays an empty string if the package lookup fails.
                    try {
                        PackageManager pm = mContext.getPackageManager();
                        PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
                        appVersion = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    //图片list
                    List<File> picList = new ArrayList<>();
                    // Takes every real picture and leaves out the last item when the placeholder
                    // is present; this relies on pictures being inserted at index 0 so the
                    // placeholder stays last, e.g. size 4 with placeholder sends indexes 0 to 2.
                    for(int i =0;i<(imgs.contains(takePhotos) ? imgs.size()-1 : imgs.size());i++){
                        File f = new File(imgs.get(i).getPicPath());
                        picList.add(f);
                    }

                    //获取错误类型和内容
                    String errorType = tvErrorType.getText().toString();
                    String errorContent = etProblemContent.getText().toString();

                    //获取电话号码
                    String phoneNum = (String) SharedPrefrencesUtil.getData(mContext,"user","phone_num","");

                    // The request runs on an io thread and its callbacks on the main thread, where
                    // the dialogs and toasts are touched.
                    OkhttpUtils.getInstance().sendCloudServiceReport(app,serviceIds,userID,userName,appVersion,phoneNum,errorType,errorContent,picList)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<String>() {
                                @Override
                                public void onError(Throwable e) {
                                    // On failure the progress dialog closes and the error message
                                    // is shown; the activity stays open so the user can retry.
                                    if(progressDialog !=null && progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }
                                    Toast.makeText(mContext, "上传失败 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
                                    if (disposable != null && !disposable.isDisposed()) {
                                        disposable.dispose();
                                    }
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Stored so that cancel, onComplete and onDestroy can stop
                                    // this subscription.
                                    disposable = d;
                                }

                                @Override
                                public void onComplete() {
                                    if (disposable != null && !disposable.isDisposed()) {
                                        disposable.dispose();
                                    }
                                }

                                @Override
                                public void onNext(String s) {
                                    // On success the progress dialog closes and a confirmation
                                    // dialog shows, whose right button finishes the activity.
                                    if(progressDialog !=null && progressDialog.isShowing()){
                                        progressDialog.dismiss();
                                    }

                                    GwContentWrapDialog dialogSure = new GwContentWrapDialog(mContext,"","提交成功！ 谢谢您的报错！\n(相关记录及回复请到【问题反馈】查看)");
                                    dialogSure.show();
                                    dialogSure.setLeftButtonText("");
                                    dialogSure.setRightButtonText("确定");
                                    dialogSure.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                        @Override
                                        public void onLeftButtonClick() {

                                        }

                                        @Override
                                        public void onRightButtonClick() {
                                            finish();
                                        }
                                    });
                                    //设置dialog宽度
                                    WindowManager.LayoutParams lp = dialogSure.getWindow().getAttributes(); // 获取对话框当前的参数值
                                    lp.width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth(); // 设置宽度;
                                    dialogSure.getWindow().setAttributes(lp);
                                }
                            });
                }
            }
        });
    }

    //选择错误类型的dialog
    private void setErrorTypeDialog(){
        TypeSelectDialog typeDialog = new TypeSelectDialog(this, R.style.ActionSheetDialogStyle);
        // Type 7 selects the option set for this dialog, and the current text is passed so the
        // dialog can mark the present choice.
        typeDialog.setType(7, tvErrorType.getText().toString().trim());
        typeDialog.setSelCallback(new TypeSelectDialog.ISelCallback() {
            @Override
            public void onSelCallback(int idx, String value) {
                // The chosen value is written into tvErrorType, which commit reads as the error
                // type.
                tvErrorType.setText(value);
            }
        });
        typeDialog.show();
    }

    /**
     *  拍照获取照片或者选择照一照/照片 返回重写activity
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // 拍照
        if (requestCode == 31 && resultCode == RESULT_OK) {
            // Without the output file there is nothing to load, so the user is asked to shoot
            // again.
            if (tmpPicFile == null) {
                ToastUtil.showMsg(mContext, "抱歉，拍照失败，请重新拍照！");
                return;
            }
            // At six entries the last one is removed before inserting, e.g. five pictures plus
            // placeholder drops the placeholder, while six pictures drops the oldest picture.
            if (imgs.size() == 6)
                imgs.remove(imgs.size() - 1);
            QuestionAnswerPic bean = new QuestionAnswerPic();
            File file = new File(tmpPicFile.getAbsolutePath());
            String picName = file.getName();
            // Compressed copies go to TEMP_PATH/imgCasch under the original file name; an existing
            // copy is reused without compressing again.
            String compressFile = SurveyApp.TEMP_PATH + File.separator + "imgCasch" + File.separator + picName;// 压缩后的图片名称
            File cFile = new File(compressFile);
            if (!cFile.exists()) {
                ImgCompressUtil.compressImage(tmpPicFile.getAbsolutePath(), compressFile, 30);
            }
            // The compressed file is decoded and re-encoded as JPEG at quality 40, and those bytes
            // are kept on the item along with the compressed path that commit uploads.
            Bitmap bit = BitmapFactory.decodeFile(compressFile);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bit.compress(Bitmap.CompressFormat.JPEG, 40, stream);
            byte[] bytes = stream.toByteArray();
            bean.setPicPath(compressFile);
            bean.setPicBytes(bytes);
            // Inserting at the front keeps the placeholder at the end of the list.
            imgs.add(0, bean);
            photoAdapter.notifyDataSetChanged();
        }

        //选择图片
        if (requestCode == PHOTO_CODE && resultCode == RESULT_OK) {
            if (intent != null) {
                // 获取选择的图片list
                ArrayList<String> list = intent.getStringArrayListExtra("picker_result");
                if (list != null) {
                    for (String obj : list) {
                        // Checked for each picked picture, so the six-item cap holds as the loop
                        // adds one picture after another.
                        if (imgs.size() == 6)
                            imgs.remove(imgs.size() - 1);
                        QuestionAnswerPic bean = new QuestionAnswerPic();
                        File file = new File(obj);
                        // The hash of the full source path becomes a subfolder, so two files with
                        // the same name in different folders map to different cache paths.
                        String picName = file.getAbsolutePath().hashCode() + File.separator + file.getName();
                        String compressFile = SurveyApp.TEMP_PATH + File.separator + "imgCasch" + File.separator + picName;// 压缩后的图片名称
                        File cFile = new File(compressFile);
                        if (!cFile.exists()) {
                            ImgCompressUtil.compressImage(obj, compressFile, 30);
                        }

                        Bitmap bit = BitmapFactory.decodeFile(compressFile);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bit.compress(Bitmap.CompressFormat.JPEG, 40, stream);
                        byte[] bytes = stream.toByteArray();
                        bean.setPicPath(compressFile);
                        bean.setPicBytes(bytes);
                        imgs.add(0, bean);
                    }
                    // The grid is refreshed once after the whole batch has been added.
                    photoAdapter.notifyDataSetChanged();
                }
            } else {
                // A picker result without an intent is treated as a failed pick, and the method
                // returns before the super call.
                ToastUtil.showMsg(mContext, "抱歉，选择照片失败，请重新选择！");
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onDestroy() {
        // Stops a running upload so its callbacks do not touch dialogs of a finished activity.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (imgBordcast != null) {
            unregisterReceiver(imgBordcast);//销毁receiver
        }
        super.onDestroy();
        // Removed from the collector after super.onDestroy, mirroring the add at the start of
        // onCreate.
        ActivityCollector.removeActivity(this);
    }

    /**
     * 广播更新照片状态
     *
     */
    private class ImgBordcast extends BroadcastReceiver {
        /**
         * Puts the placeholder back at the end if it is missing and refreshes the grid; it does
         * nothing before photoAdapter exists.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (photoAdapter != null) {
                if(!imgs.contains(takePhotos)) {
                    imgs.add(takePhotos);
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }
}
