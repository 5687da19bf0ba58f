/*
 * Lets a user appeal one or more account-block reasons, then logs them out once the appeal is
 * sent. Each reason passed in through start() becomes an AppealBean holding a description, a
 * true/false choice and up to nine attached media, edited in a nested RecyclerView. On submit, the
 * media from all reasons are gathered into totalMedias; any not yet in the cloud are uploaded one
 * at a time on a background thread, and then a JSON array is posted. Background steps report back
 * through mHandler, which closes the progress dialog and shows errors or the success dialog.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import app.media.PickerActivity;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.LoginActivity;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.OSSAndOBS;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.view.EditTextWithScrollView;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import com.garralin.cloudquery_leader.workmate.bean.AppealBean;
import com.garralin.cloudquery_leader.workmate.bean.DicBean;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import app.recycler.CommonAdapter;
import app.recycler.MultiTypeAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonAppealActivity extends BaseActivity {

    /**
     * Block reasons received from the launching screen; each one is paired with exactly one
     * AppealBean in appealBeans, in the same order.
     */
    private List<DicBean> dicBeans;
    private RecyclerView recycler_view;
    private Button btn_commit;
    private List<AppealBean> appealBeans = new ArrayList<>();
    private CommonAdapter commonAdapter;
    /**
     * A single placeholder tile shared by every reason's media list, always kept at index 0. It is
     * told apart from real media by equals(), and excluded from counts, uploads and previews.
     */
    private Media addMedia = new Media();
    /**
     * The reason whose add tile opened the picker, so onActivityResult knows which media list gets
     * the picked files.
     */
    private AppealBean chosenBean;
    private static final int MAX_MEDIA_NUM = 9;
    /********************************上传oss**********************************************/
    private static final int UPLOAD_SUCCESS = 22;
    private static final int UPLOAD_FAIL = 23;
    private OSSAndOBS ossAndOBS;
    private static final int GET_OSS_FAIL = 21;
    /**
     * Index into totalMedias of the file being uploaded; the upload callbacks advance it one step
     * at a time.
     */
    private int ossFileNumber;
    /**
     * All reasons' media lists flattened for one submit, holding the same Media references.
     * Setting isCloud or rewriting serverpath here therefore changes the beans that reportToServer
     * reads.
     */
    private List<Media> totalMedias = new ArrayList<>();
    /**
     * Scratch copy of the media about to be uploaded; putFile reads its paths and type.
     */
    private Media m_media = new Media();
    /**
     * Error text shared by the background steps and shown in the failure toasts; submitAppeal
     * empties it before each attempt.
     */
    private StringBuffer strErr = new StringBuffer();
    private static final int POST_SUCCESS = 24;
    private static final int POST_FAIL = 25;
    private static final int PHOTO_CODE=113;
    /**
     * Created on the main thread with the activity, so background steps post message codes here to
     * touch the UI. The progress dialog stays open from submitAppeal until a failure code or
     * POST_SUCCESS.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case GET_OSS_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "获取云盘信息失败：" + strErr.toString());
                    break;
                case UPLOAD_SUCCESS:
                    // After the last upload, the JSON post is moved back onto a worker thread,
                    // because reportToServer makes a blocking server call.
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            reportToServer();
                        }
                    });
                    break;
                case UPLOAD_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "上传附件到云盘失败：" + strErr.toString());
                    break;
                case POST_SUCCESS:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    submitSuccess();
                    break;
                case POST_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.showMsgInCenterLong(mContext, "发送申请失败：" + strErr.toString());
                    break;
            }
        }
    };

    public static void start(Context context,List<DicBean> dicBeans) {
        Intent intent = new Intent(context, PersonAppealActivity.class);
        Bundle bundle = new Bundle();
        // The list is stored as a Serializable extra under "dicBeans", which is the key initData
        // reads back.
        bundle.putSerializable("dicBeans", (Serializable) dicBeans);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_appeal);
        setTitle("解封申请");
        // initView must run first, because initClick attaches listeners to btn_commit and
        // initData's initRecycler sets the adapter on recycler_view.
        initView();
        initClick();
        initData();
    }

    private void initData() {
        Intent intent =  getIntent();
        Bundle bundle = intent.getExtras();
        dicBeans = (List<DicBean>) bundle.getSerializable("dicBeans");
        // When no reasons arrive, no beans are built and no adapter is set, so the list stays
        // blank.
        if (CollectionUtil.isNotEmpty(dicBeans)){
            for (DicBean dicBean : dicBeans) {
                AppealBean appealBean = new AppealBean();
                appealBean.setDicBean(dicBean);
                appealBeans.add(appealBean);
            }
            initRecycler();
        }
    }

    private void initClick() {
        m_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput()) {
                    submitAppeal();
                }
            }
        });

    }

    /**
     * Every reason must have a description; the first empty one shows a toast and blocks
     * submission. The true/false choice and the media are not checked.
     */
    private boolean checkInput(){
        for (AppealBean appealBean : appealBeans) {
            if (TextUtils.isEmpty(appealBean.getDesc())){
                ToastUtil.showMsgInCenterLong(mContext,"请填写解封申诉");
                return false;
            }
        }

        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
        return true;
    }

    private void initView() {
        recycler_view = findViewById(R.id.recycler_view);
        recycler_view.setLayoutManager(new LinearLayoutManager(mContext));
         btn_commit = findViewById(R.id.btn_commit);
    }

    private void initRecycler() {
        (commonAdapter = new CommonAdapter<AppealBean>(mContext,AppealBean.class, R.layout.item_appeal_layout) {
            @Override
            protected void convert(CommonViewHolder holder, AppealBean appealBean, int position) {
                TextView tv_order = holder.getView(R.id.tv_order);
                TextView tv_reason  = holder.getView(R.id.tv_reason);
                ImageView iv_true = holder.getView(R.id.iv_true);
                ImageView iv_false  = holder.getView(R.id.iv_false);
                TextView tv_pic_num  = holder.getView(R.id.tv_pic_num);
                EditTextWithScrollView ets_desc = holder.getView(R.id.ets_desc);
                RecyclerView recycler_pic  = holder.getView(R.id.recycler_pic);
                View view_true = holder.getView(R.id.view_true);
                View view_false = holder.getView(R.id.view_false);
                // Four columns, which matches the thumbnails sized to a quarter of the screen
                // width below.
                recycler_pic.setLayoutManager(new GridLayoutManager(mContext,4));
                tv_pic_num.setText("0/9张");
                // Recycled holders still carry the watcher of the bean they showed before. It is
                // removed before setText; otherwise setText would fire it and copy this text into
                // the old bean.
                Object oldWatcher = ets_desc.getTag(R.id.ets_desc);
                if (oldWatcher instanceof TextWatcher) {
                    ets_desc.removeTextChangedListener((TextWatcher) oldWatcher);
                }
                ets_desc.setText(appealBean.getDesc());
                TextWatcher descWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        appealBean.setDesc(s.toString());
                        // The toast fires only when the length reaches exactly 200 characters, on
                        // every edit that lands on that length.
                        if (s.length() == 200) {
                            ToastUtil.showMsg(mContext, "最多输入200字");
                        }
                    }
                };
                // Adding the watcher after setText keeps the initial fill from writing back or
                // triggering the 200-character toast. The tag lets the next bind find it and
                // remove it.
                ets_desc.addTextChangedListener(descWatcher);
                ets_desc.setTag(R.id.ets_desc, descWatcher);
                // Selection is kept in the bean, so a recycled card shows the right choice again
                // through the setSelected calls further down.
                view_true.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_true.setSelected(true);
                        iv_false.setSelected(false);
                        appealBean.setTrue(true);
                    }
                });
                view_false.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_false.setSelected(true);
                        iv_true.setSelected(false);
                        appealBean.setTrue(false);
                    }
                });

                // The numbered heading is set only when there are several reasons; with one reason
                // the layout's own text stays.
                if (appealBeans.size() > 1){
                    tv_order.setText("查封原因" + (position + 1) +"：");
                }
                tv_reason.setText(appealBean.getDicBean().getText());
                iv_true.setSelected(appealBean.isTrue());
                iv_false.setSelected(!appealBean.isTrue());
                List<Media> medias = appealBean.getMedias();
                MultiTypeAdapter mediaAdapter = new CommonAdapter<Media>(mContext, Media.class, R.layout.item_media_layout) {
                    @Override
                    protected void convert(CommonViewHolder mediaHolder, Media media, int position) {
                        mediaHolder.itemView.setLayoutParams(
                                new RelativeLayout.LayoutParams(DensityUtil.getScreenWidth(mContext)/4,DensityUtil.getScreenWidth(mContext)/4));

                        ImageView item_img = mediaHolder.getView(R.id.item_img);
                        ImageView iv_del = mediaHolder.getView(R.id.iv_del);
                        // The add tile gets no delete button; every real media item does.
                        iv_del.setVisibility(addMedia.equals(media) ? View.GONE : View.VISIBLE);
                        if (media.equals(addMedia)){
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(R.drawable.add_new_pic_gray)
                                    .apply(new RequestOptions().centerCrop())
                                    .into(item_img);
                        }else {
                            String path = "";
                            if (!TextUtils.isEmpty(media.getLocalPath())) {
                                path = media.getLocalPath();
                            } else {
                                path = media.getServerpath();
                                if (media.getType() == Media.TYPE_PHOTO) {
                                    // Only photo server paths containing "obs" get a resize query
                                    // for a 100-pixel-high thumbnail; other server paths load
                                    // unchanged.
                                    if (path.contains("obs")) {
                                        path = path + "?x-image-process=image/resize,m_fixed,h_100";
                                    }
                                }
                            }
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(path)
                                    .apply(new RequestOptions()
                                            .centerCrop()
                                            .placeholder(R.drawable.default_pic)
                                            .error(R.drawable.error_pic)).into(item_img);

                        }
                        iv_del.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes from the bean's list itself. The count subtracts one for
                                // the add tile, so two photos plus the tile show "2/9张".
                                medias.remove(media);
                                notifyDataSetChanged();
                                String pic_num = (medias.size() - 1) + "/9张";
                                tv_pic_num.setText(pic_num);
                            }
                        });
                        item_img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (media.equals(addMedia)) {
                                    // Remember which reason opened the picker, because the result
                                    // comes back through the activity and not through this
                                    // adapter.
                                    chosenBean = appealBean;
                                    //跳转到选取图片，选取视频界面
                                    Intent intent = new Intent(mContext, PickerActivity.class);
                                    intent.putExtra("select_mode", 100);
                                    intent.putExtra("max_select_size", 188743680L);


                                    // The list includes the add tile, so three photos give size 4
                                    // and allow 9 - 4 + 1 = 6 more picks.
                                    intent.putExtra("max_select_count",MAX_MEDIA_NUM-medias.size()+1);
                                    startActivityForResult(intent, PHOTO_CODE);

                                } else {
                                    //先把本地和服务器上的图片路径取出来
                                    List<QuestionAnswerPic> pics = new ArrayList<>();
                                    // Builds the preview list without the add tile, keeping both
                                    // the local and server path for each item.
                                    for (Media media1 : medias) {
                                        if (!addMedia.equals(media1)) {
                                            QuestionAnswerPic qp = new QuestionAnswerPic();
                                            qp.setPicPath(media1.getLocalPath());
                                            qp.setUrlPath(media1.getServerpath());
                                            pics.add(qp);
                                        }
                                    }
                                    Intent intent = new Intent(mContext, PicShowActivity.class);
                                    intent.putExtra("tag", 2);
                                    // The add tile sits at position 0 and is left out of pics, so
                                    // tapping grid position 2 opens preview index 1.
                                    intent.putExtra("pos", position - 1);
                                    ((SurveyApp)getApplication()).setPicList(pics);
                                    startActivity(intent);
                                }
                            }
                        });
                    }
                };

                // Puts the shared add tile first in this reason's list on the first bind; the
                // contains check stops later binds from adding it again.
                if (!medias.contains(addMedia)) {
                    medias.add(0, addMedia);
                }
                tv_pic_num.setText((medias.size() - 1) + "/9张");

                mediaAdapter.setItems(medias);

                recycler_pic.setAdapter(mediaAdapter);
            }
        }).setItems(appealBeans);

        recycler_view.setAdapter(commonAdapter);
    }

    private void submitAppeal() {
        // Offline logins and a missing network connection both stop here, before the dialog opens.
        if (!app.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        if (progressDialog == null) {
            progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
        }
        progressDialog.show();
        strErr.setLength(0);
        totalMedias.clear();
        // Each bound reason's list also holds the shared add tile, so totalMedias can hold that
        // tile several times; the upload steps skip it.
        for (AppealBean appealBean : appealBeans) {
            if (CollectionUtil.isNotEmpty(appealBean.getMedias())) {
                this.totalMedias.addAll(appealBean.getMedias());
            }
        }

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean needUploadOSS = false;
                // Uploads start only if some real item is not yet in the cloud. Otherwise the post
                // goes out at once, for example on a retry after the uploads went through and only
                // the post failed.
                for (Media m : totalMedias) {
                    if (!m.isCloud() && !m.equals(addMedia)) {
                        needUploadOSS = true;
                        break;
                    }
                }
                if (needUploadOSS) {
                    getOssAndUpload();
                } else {
                    reportToServer();
                }
            }
        });
    }
    private void getOssAndUpload(){
        // Gets upload credentials into the application's ApplyOss object, creating it the first
        // time. A failure leaves its reason in strErr.
        if (app.getApplyOss() == null) {
            app.setApplyOss(new PubDef.ApplyOss());
        }
        if (!app.getSurveyLogic().getapplyOSS(app.getApplyOss(), strErr)) {
            mHandler.sendEmptyMessage(GET_OSS_FAIL);
            return;
        }
        ossAndOBS = new OSSAndOBS(mContext, app.getApplyOss());
        ossAndOBS.setOnOSSAndOBSListener(new OSSAndOBS.OnOSSAndOBSListener() {
            @Override
            public void onSuccess() {
                // Marks the item that was just uploaded, which is only correct because
                // ossFileNumber is not moved until the upload finishes. Then the next item is
                // uploaded, or the chain ends.
                totalMedias.get(ossFileNumber).setCloud(true);
                ossFileNumber++;
                if (ossFileNumber < totalMedias.size()) {
                    upLoadMediaToOss();
                } else {
                    mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
                }
            }

            @Override
            public void onFailure(String err) {
                // A single failed upload stops the chain. Items already marked cloud stay marked,
                // so the next submit does not upload them again.
                strErr.append("云端—").append(err);
                mHandler.sendEmptyMessage(UPLOAD_FAIL);
            }
        });
        // Starting at 0 with needUploadOSS true means the skip loop in upLoadMediaToOss always
        // finds at least one file to upload.
        ossFileNumber = 0;
        upLoadMediaToOss();
    }
    // 上传多媒体到oos
    private void upLoadMediaToOss() {
        // Moves ossFileNumber past items that are already in the cloud and past add tiles. If only
        // such items are left, the uploads count as finished.
        while (true) {
            if (totalMedias.get(ossFileNumber).isCloud() || totalMedias.get(ossFileNumber).equals(addMedia)) {
                ++ossFileNumber;
                if (ossFileNumber >= totalMedias.size()) {
                    mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
                    return;
                }
                continue;
            }
            break;
        }
        m_media.setId(totalMedias.get(ossFileNumber).getId());
        m_media.setType(totalMedias.get(ossFileNumber).getType());
        m_media.setServerpath(totalMedias.get(ossFileNumber).getServerpath());
        m_media.setLocalPath(totalMedias.get(ossFileNumber).getLocalPath());
        m_media.setMediaSize(totalMedias.get(ossFileNumber).getMediaSize());

        // A local file that no longer exists is skipped and never marked cloud, so reportToServer
        // leaves it out of the images string.
        File file = new File(m_media.getLocalPath());
        if (file.exists()) {
            ossAndOBS.putFile(m_media.getLocalPath(), m_media.getServerpath(), m_media.getType());
        } else {
            ++ossFileNumber;
            if (ossFileNumber < totalMedias.size()) {
                upLoadMediaToOss();
            }else{
                mHandler.sendEmptyMessage(UPLOAD_SUCCESS);
            }
        }
    }

    private void reportToServer() {

        if (CollectionUtil.isNotEmpty(totalMedias)) {
            for (Media m : totalMedias) {
                if (!TextUtils.isEmpty(m.getServerpath()) && !m.getServerpath().startsWith("http")) {
                    if (app.getApplyOss() != null) {
                        if (!TextUtils.isEmpty(app.getApplyOss().bucket) && !TextUtils.isEmpty(app.getApplyOss().endpoint)) {
                            String httpPath = String.format(Locale.getDefault(), "http://%s.%s/%s", app.getApplyOss().bucket, app.getApplyOss().endpoint.replaceFirst("^http://", ""), m.getServerpath());
                            m.setServerpath(httpPath);
                        }
                    }
                }
            }
        }
        JSONArray paramsArray = new JSONArray();

        try {
            for (AppealBean appealBean : appealBeans) {
                JSONObject params = new JSONObject();
                // One JSON object per reason, in the order of appealBeans: reason id, 1 or 0 for
                // the chosen state, media and remark.
                params.put("type", appealBean.getDicBean().getId());
                params.put("state", appealBean.isTrue() ? 1 : 0);
                if (CollectionUtil.isNotEmpty(appealBean.getMedias())) {
                    StringBuilder sb = new StringBuilder();
                    List<Media> m_medias = appealBean.getMedias();
                    for (Media media : m_medias) {
                        // Only uploaded media are sent, joined by commas with the trailing comma
                        // removed, for example "u1,u2". A reason whose list is empty sends no
                        // "images" key.
                        if (media.isCloud()){
                            sb.append(media.getServerpath());
                            sb.append(",");
                        }
                    }
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    params.put("images", sb.toString());
                }
                params.put("remark", appealBean.getDesc());
                paramsArray.put(params);
            }

            // The server call fills strErr when it fails, and POST_FAIL shows that text to the
            // user.
            if (!app.getSurveyLogic().submitAppealApply(paramsArray.toString(), strErr)) {
                mHandler.sendEmptyMessage(POST_FAIL);
                return;
            }
            mHandler.sendEmptyMessage(POST_SUCCESS);
            return;
        }catch (JSONException e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(POST_FAIL);
            return;
        }
    }
    private void submitSuccess() {
        // The success dialog signs the user out completely, because per its message they have to
        // wait for review before logging in again.
        final LogoffDialog2 exit_dialog = new LogoffDialog2(mContext, null, " 已发送解封申请，请等待审核后登录", 2);
        exit_dialog.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog2 logoffDialog) {
                logoffDialog.dismiss();

                SharedPreferences sharedPre = mContext.getSharedPreferences("user",
                        mContext.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPre.edit();

                // Blanks the saved password and token and the task layer record. This has to
                // happen before the login screen opens, so that screen cannot sign in with the old
                // credentials.
                editor.putString("password", "");// 清空密码
                editor.putString("login_token", "");
                editor.apply();
                //清空任务下载信息
                SharedPrefrencesUtil.saveData(mContext, "task_layer_filename", "task_layer_key", "");
                AllConfigTaskInfoHelper.clear();
                // Closes every tracked activity, this one included, before the local database and
                // server sessions are cleared. Then the login screen is started from this context.
                ActivityCollector.finishAll();


                SurveyApp app = (SurveyApp) PersonAppealActivity.this.getApplication();
                // 销毁sqlite数据库
                app.clearDbManager();

                app.getSurveyLogic().clearSessions();

                // Stops further requests from the app and marks the push alias to be bound again
                // at the next login.
                app.setCanContinueSendRequest(false);

                // 跳转回登录界面，并解除注册getui注册
                app.unBindGetuiAlias(app.getUserID());
                app.setNeedBindAlias(true);

                // 退出聊天服务器
                AuthService authService = NIMClient.getService(AuthService.class);
                authService.logout();
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);

            }

            @Override
            public void setcancel(LogoffDialog2 logoffDialog) {
                logoffDialog.dismiss();
            }
        });
        exit_dialog.setOperateStr(null, "知道了");
        exit_dialog.show();
        // The width is set after show().
        exit_dialog.setWidth(0.90);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's own result code is accepted; any other result, such as a cancel, falls
        // through to the superclass without changes.
        if (requestCode == PHOTO_CODE && resultCode == 19901026) {
            if (data == null) {
                ToastUtil.showMsg(mContext, "抱歉，文件丢失，请重新选择！");
                return;
            }
           List<  Media> medias = chosenBean.getMedias();
            ArrayList<app.media.Media>  selectList  = data.getParcelableArrayListExtra("select_result");
            for (app.media.Media media : selectList) {
                // The limit counts the add tile, so a list stops growing at 10 entries, which is
                // nine real media; any extra picks are silently dropped.
                if (medias.size()<MAX_MEDIA_NUM+1){
                    Media media1 = new Media();
                    // Each pick gets a fresh UUID and timestamp. These build the object key as
                    // media/user/reason/time/type/id.jpg, so keys do not clash between reasons or
                    // between submits.
                    media1.setId(UUID.randomUUID().toString());
                    media1.setTime(String.valueOf(System.currentTimeMillis()));
                    media1.setLocalPath(media.path);//设置本地路径
                    String path = String.format(Locale.getDefault(), "media/%s/%s/%s/%s/%s.%s",
                            app.getUserID(), chosenBean.getDicBean().getId(), media1.getTime(),
                            media1.getType(), media1.getId(), "jpg");
                    media1.setServerpath(path);//设置服务器路径
                    // New items start as not uploaded, which makes the next submit push them to
                    // the cloud before posting.
                    media1.setCloud(false);//默认都是为false,只有成功后才为true
                    medias.add(media1);
                    // Refreshing the outer adapter rebinds the cards, which rebuilds each grid and
                    // its "n/9张" count from the updated list.
                    commonAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
