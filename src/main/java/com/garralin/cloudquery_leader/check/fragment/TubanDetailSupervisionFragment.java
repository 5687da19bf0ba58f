/*
 * Shows one checked item's supervision detail: the approval history, a pass / not passed / doubt
 * choice with a remark, and a grid of photos and videos that can be opened in a full-size pager,
 * captured with the camera, saved or deleted. Submitting checks that a choice and a remark exist
 * and confirms in a dialog. It then uploads the media captured in this session on a worker thread.
 * The upload manager reports back through mHandler, whose success message leads to
 * appSubmitRecord, a list refresh and a return. Grid, pager and arrow buttons share medias,
 * noTakePicMedias and showMedia. onCreateView must build the views before the adapters, and the
 * adapters before the data.
 */
package com.garralin.cloudquery_leader.check.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.check.bean.CheckApprovePermissionBean;
import com.garralin.cloudquery_leader.check.bean.CheckTaskBean;
import com.garralin.cloudquery_leader.check.bean.CheckedItemBean;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.upload.ConfigTaskUploadManager;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.nicevideoplayer.NiceVideoPlayer;
import com.garralin.cloudquery_leader.nicevideoplayer.TxVideoPlayerController;
import com.garralin.cloudquery_leader.nicevideoplayer.VideoPlayProgressListener;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.EditAfterTextChangedListenter;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog3;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.view.ViewPagerFix;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.wyjz.bean.PhotoTypeDef;
import uk.co.senab.photoview.PhotoView;
import app.recycler.CommonAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Receives its item, task, history, permission step, scroll container, existing media and UI
 * manager through the long constructor. The detail manager reached through MainActivity is told
 * which media is selected and which bottom actions to show.
 */
public class TubanDetailSupervisionFragment extends BaseFragment {

    private ScrollLayout scrollLayout;
    private Context mContext;
    private TextView tvRecord;
    private View rootView;
    private RecyclerView recycler;
    private TextView tvPass;
    private TextView tvNotPassed;
    private TextView tvDoubt;
    private EditText etContent;
    private Button btnSubmit;
    /**
     * Adapter for the approval history list. It is created once in initData and reattached if the
     * view is built again.
     */
    private CommonAdapter<ApproveRecordBean> commonAdapter;
    private SurveyApp mApp;
    /**
     * Checked item whose f_id and f_taskid key every submit, upload and refresh call; f_id is also
     * stamped on each captured media.
     */
    private CheckedItemBean mCheckItemBean;
    /**
     * Approval step that supplies the step name and step index for thread_submit.
     */
    private CheckApprovePermissionBean mPermissionBean;
    private CheckTaskBean mCheckTaskBean;
    /**
     * Backing list of the grid: the add tile first, then photos and videos. It is cleared and
     * refilled in place so the grid adapter keeps seeing the same list.
     */
    private List<Media> medias = new ArrayList<>();
    private RecyclerView mediasRecycler;
    private RelativeLayout showLayout;
    private PhotoView showImg;
    private CommonAdapter mediaAdapter;
    /**
     * Shared by appSubmitRecord, thread_submit and refreshStepBeans; created on first need and
     * reused with a new message each time.
     */
    private ProgressDialog mProgressDialog;
    private ViewPagerFix viewImgVp;
    /**
     * Same photos and videos as medias but without the add tile, so its indexes match pager
     * positions; the arrows and onPageSelected index into it.
     */
    private List<Media> noTakePicMedias = new ArrayList<>();
    private ImageView leftImg;
    private PhotoPagerAdapter photoAdapter;
    /**
     * Media currently shown in the full view. The arrows, delete and save all act on it, and a
     * successful delete sets it back to null.
     */
    private Media showMedia;
    private OnKeyBoardLister onKeyBoardLister;
    /**
     * Request code for the camera screen; its result is handled in onActivityResult.
     */
    private static final int TAKE_MEDIO = 10003;
    /**
     * Request code whose result, when it carries isDel true, starts the delete flow.
     */
    private static final int SHOW_VIDEO = 10004;
    /**
     * Error text buffer reused by every save download and appended to the result toast.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Placeholder media that stands for the add tile. It is recognised by equals, never goes into
     * noTakePicMedias or localMediaList, and so is never uploaded.
     */
    private Media takeMedia = new Media();
    /**
     * Media passed in by the constructor, led by takeMedia at index 0.
     */
    private List<Media> onlineMediaList = new ArrayList<>();
    /**
     * Media captured in this fragment. Only these are uploaded and handed to appSubmitRecord, and
     * a successful delete removes from it.
     */
    private List<Media> localMediaList = new ArrayList<>();
    /**
     * Approval history shown in the recycler. The constructor copies the caller's entries into it
     * and refreshStepBeans reloads it.
     */
    private List<ApproveRecordBean> mStepBeans = new ArrayList<>();
    /**
     * Gallery id fixed from the creation time in milliseconds, so every capture from one fragment
     * instance shares it.
     */
    private String customizeGalleryId = "" + System.currentTimeMillis();
    /**
     * Set to true when a capture is added or a media is deleted.
     */
    private boolean haveChange;
    private UIManager mUiMgr;

    public TubanDetailSupervisionFragment() {
    }

    /**
     * Chosen opinion: 0 none, 1 pass, 2 not passed, 3 doubt, matching the labels in the history
     * adapter. Submit refuses 0.
     */
    private int option = 0;

    /**
     * Created fresh by each uploadData call. It is dismissed by mHandler, or by upload when there
     * is nothing to upload.
     */
    private UploadDialog uploadDialog;

    /**
     * Copies the history entries into the fragment's own list. It builds onlineMediaList as the
     * add tile followed by mediaList. mediaList must not be null, because ArrayList.addAll rejects
     * null.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public TubanDetailSupervisionFragment(SurveyApp application, CheckTaskBean mCheckTaskBean,
                                          CheckedItemBean taskItem, List<ApproveRecordBean> stepBeans, CheckApprovePermissionBean taskStep,
                                          ScrollLayout scrollLayout,
                                          List<Media> mediaList, UIManager mUiMgr) {
        mApp = application;
        this.mCheckTaskBean = mCheckTaskBean;
        mCheckItemBean = taskItem;
        // A null or empty history leaves mStepBeans empty, which later hides the history title and
        // list.
        if (CollectionUtil.isNotEmpty(stepBeans)) {
            mStepBeans.clear();
            mStepBeans.addAll(stepBeans);
        }
        mPermissionBean = taskStep;
        this.scrollLayout = scrollLayout;
        // Inserting the tile first makes the add button the first grid cell.
        onlineMediaList.add(0, takeMedia);
        onlineMediaList.addAll(mediaList);
        this.mUiMgr = mUiMgr;
    }

    /**
     * Error buffer handed to the upload manager together with mHandler.
     */
    private StringBuffer uploadStrErr = new StringBuffer();
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Upload finished: close the upload dialog, then submit the record together with
                // the uploaded media.
                case 111:
                    uploadDialog.dismiss();
                    appSubmitRecord();
                    break;
                // Upload failed; msg.obj carries the error text.
                case 112:
                    String uploadStr = (String) msg.obj;
                    uploadDialog.dismiss();
                    // A quota error reported with the cloud prefix is reworded so the message
                    // names the object storage quota.
                    if (!TextUtils.isEmpty(uploadStr) && uploadStr.contains("云端—") && uploadStr.contains("QuotaExceeded")) {
                        uploadStr = uploadStr.replace("云端—", "对象存储配额超限—");
                    }
                    // Errors that contain NEEDSYNC close the dialog without showing a toast.
                    if (!uploadStr.contains("NEEDSYNC")) {
                        Toast.makeText(mContext, "上传失败：" + uploadStr, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 113:
                    // arg1 and arg2 are passed unchanged to the dialog's progress display.
                    uploadDialog.updateProgress(msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    /**
     * Shows a progress dialog on the UI thread. Meanwhile, on a background thread, it submits the
     * item, localMediaList, option and remark text through the survey logic. On success the check
     * list is refreshed and the detail screen closed before the success toast; on failure only a
     * toast is shown.
     */
    private void appSubmitRecord() {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created once and then reused by every later submit or refresh.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                    Common.SetProgressDialog(mProgressDialog, 0);
                }
                mProgressDialog.setTitle("");
                mProgressDialog.setMessage("提交审核中...");
                mProgressDialog.show();
            }
        });
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final boolean result = mApp.getSurveyLogic().appSubmitRecord(
                        mCheckItemBean,
                        localMediaList,
                        option,
                        etContent.getText().toString(),
                        new StringBuffer()
                );
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        if (result) {
                            mUiMgr.getCheckListMgr().refreshData();
                            mUiMgr.getCheckTubanDetailMgr().backBtnClick();
                            ToastUtil.showMsg(getActivity(), "提交成功!");
                        } else {
                            ToastUtil.showMsg(getActivity(), "提交失败!");
                        }
                    }
                });
            }
        });
    }

    /**
     * Wires the remark picker arrow, the three opinion buttons, the pager arrows and the submit
     * button. It runs after initView and initData, because it uses their views and the canned
     * list.
     */
    private void initClick() {
        etContent.addTextChangedListener(new EditAfterTextChangedListenter() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        etContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Opens the bottom picker of canned remarks built in initData.
        ivArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onChoseClick();
            }
        });
        // The three opinion buttons act as a radio group. Tapping one selects it, clears the
        // others and sets option. Tapping the selected one returns early, so an opinion can be
        // changed but not cleared. Example: pass then doubt leaves option 3.
        tvPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvPass.isSelected()) {
                    return;
                }
                tvPass.setSelected(true);
                tvNotPassed.setSelected(false);
                tvDoubt.setSelected(false);
                option = 1;
            }
        });
        // Not passed: selects only this button and stores option 2.
        tvNotPassed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvNotPassed.isSelected()) {
                    return;
                }
                tvPass.setSelected(false);
                tvNotPassed.setSelected(true);
                tvDoubt.setSelected(false);
                option = 2;
            }
        });
        // Doubt: selects only this button and stores option 3.
        tvDoubt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvDoubt.isSelected()) {
                    return;
                }
                tvPass.setSelected(false);
                tvNotPassed.setSelected(false);
                tvDoubt.setSelected(true);
                option = 3;
            }
        });
        // Steps to the previous pager page when showMedia is not the first. Example: with three
        // items and index 2 the pager moves to index 1, and onPageSelected then updates the arrows
        // and the selected id.
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = noTakePicMedias.indexOf(showMedia);
                // The selected id is cleared and the save button shown first; onPageSelected,
                // fired by setCurrentItem, then sets the new id.
                if (index != 0 && index < noTakePicMedias.size()) {
                    ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL("");
                    ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setSnapSaveBtVisiable(true);
                    showMedia = noTakePicMedias.get(index - 1);
                    int index2 = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(index2);
                }
            }
        });
        // Steps to the next page unless showMedia is the last one or is not in the list (index
        // -1).
        rightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = noTakePicMedias.indexOf(showMedia);
                if (index != noTakePicMedias.size() - 1 && index >= 0) {
                    ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL("");
                    ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setSnapSaveBtVisiable(true);
                    showMedia = noTakePicMedias.get(index + 1);
                    int index2 = noTakePicMedias.indexOf(showMedia);
                    viewImgVp.setCurrentItem(index2);
                }
            }
        });

        // Hides the soft keyboard first, so it closes even when validation stops the submit. Then
        // it requires an opinion and a non-empty remark before asking whether to upload.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
                if (option == 0) {
                    ToastUtil.showMsg(getActivity(), "请选择抽查意见!");
                    return;
                }
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtil.showMsg(getActivity(), "请输入抽查备注!");
                    return;
                }
                showUploadDialog(" \n该图斑已调查完毕，是否立即上传？\n ");
            }
        });
    }

    /**
     * Shows the upload question. Only the center callback starts the upload, with type 2 and
     * addOrg false; the left and right callbacks only close the dialog.
     */
    private void showUploadDialog(String text) {
        LogoffDialog3 logoffDlg = new LogoffDialog3(mContext, text, null, 2);
        logoffDlg.setOperateStr("稍后上传", "立即上传", null);
        logoffDlg.setOnDialogListener(new LogoffDialog3.OnDialogListener() {
            @Override
            public void setCenterClick(LogoffDialog3 dialog) {
                dialog.dismiss();
                uploadData(2, false);
            }

            @Override
            public void setLeftClick(LogoffDialog3 dialog) {
                dialog.dismiss();
            }

            @Override
            public void setRightClick(LogoffDialog3 dialog) {
                dialog.dismiss();
            }
        });
        logoffDlg.show();
        logoffDlg.setWidth(0.95);
    }

    /**
     * Canned remarks offered by the picker. Each keeps its isSelect flag from one opening of the
     * picker to the next.
     */
    private List<SelectBean> been;

    /**
     * Builds the six canned remarks, attaches the history adapter and rebuilds the media lists. It
     * calls mediaAdapter, so initRecycler must have run first. It replaces the pager adapter with
     * a new one over noTakePicMedias; the page listener added in initPagerAdapter stays on the
     * pager.
     */
    private void initData() {
        been = new ArrayList<>();
        SelectBean s = new SelectBean("属性标注错误");
        been.add(s);
        SelectBean s1 = new SelectBean("举证照片与地类认定不一致");
        been.add(s1);
        SelectBean s2 = new SelectBean("举证照片不支持所认定地类");
        been.add(s2);
        SelectBean s3 = new SelectBean("举证照片无法反映图斑整体情况，需要补充举证");
        been.add(s3);
        SelectBean s4 = new SelectBean("举证照片显示多个地类");
        been.add(s4);
        SelectBean s5 = new SelectBean("举证位置角度不够，需要补充举证");
        been.add(s5);
        // The adapter outlives a rebuilt view, so a second call only reattaches it to the new
        // recycler and refreshes it.
        if (commonAdapter == null) {
            commonAdapter = new CommonAdapter<ApproveRecordBean>(getActivity(), ApproveRecordBean.class,
                    R.layout.item_supervision_approve_handle) {
                @Override
                protected void convert(CommonViewHolder viewHolder, final ApproveRecordBean info, int position) {
                    View circle = viewHolder.getView(R.id.circle);
                    TextView tvPerson = (TextView) viewHolder.getView(R.id.tv_person);
                    TextView tvCheckTime = (TextView) viewHolder.getView(R.id.tv_check_time);
                    TextView tvDesc = (TextView) viewHolder.getView(R.id.tv_desc);
                    TextView tvRemark = (TextView) viewHolder.getView(R.id.tv_remark);
                    // The first record gets the blue dot and every later one a gray dot.
                    circle.setBackgroundResource(position == 0 ? R.drawable.circle_blue : R.drawable.circle_gray);
                    tvCheckTime.setText(TimeUtil.stampToDate(info.getApproveTime()));
                    // Maps the record's option code to its label: 1 pass, 2 not passed, 3 doubt.
                    // Any other code leaves the label empty. This local shadows the option field.
                    String option = "";
                    if (info.getOption() == 1) {
                        option = "通过";
                    } else if (info.getOption() == 2) {
                        option = "不通过";
                    } else if (info.getOption() == 3) {
                        option = "存疑";
                    }
                    tvDesc.setText(option);
                    tvPerson.setText(info.getApproveUser());
                    tvRemark.setText(info.getRemark());
                }
            };
            commonAdapter.setItems(mStepBeans);
            recycler.setAdapter(commonAdapter);
        } else {
            recycler.setAdapter(commonAdapter);
            commonAdapter.notifyDataSetChanged();
        }
        // Only photos and videos are kept, and only onlineMediaList is read here. Example: [tile,
        // photo A, audio B, video C] gives medias [tile, A, C] and noTakePicMedias [A, C].
        medias.clear();
        noTakePicMedias.clear();
        if (CollectionUtil.isNotEmpty(onlineMediaList)) {
            for (Media media : onlineMediaList) {
                if (media.equals(takeMedia)) {
                    medias.add(media);
                    continue;
                }
                if (media.getType() == Media.TYPE_PHOTO || media.getType() == Media.TYPE_VIDEO) {
                    medias.add(media);
                    noTakePicMedias.add(media);
                }
            }
        }
        mediaAdapter.notifyDataSetChanged();
        photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
        viewImgVp.setAdapter(photoAdapter);
        viewImgVp.setOffscreenPageLimit(0);
        mediasRecycler.setVisibility(View.VISIBLE);
    }

    private ImageView rightImg;

    /**
     * Looks up the views and sets the history visibility and section labels. mCheckTaskBean must
     * be non-null, because isJbntbh picks between the field-survey remark and photo titles and the
     * spot-check ones.
     */
    private void initView() {
        tvRecord = (TextView) rootView.findViewById(R.id.tv_record);
        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);
        tvPass = (TextView) rootView.findViewById(R.id.tv_pass);
        tvNotPassed = (TextView) rootView.findViewById(R.id.tv_not_passed);
        tvDoubt = (TextView) rootView.findViewById(R.id.tv_doubt);
        etContent = (EditText) rootView.findViewById(R.id.et_content);
        TextView tvContent = (TextView) rootView.findViewById(R.id.et_content_tv);
        TextView mediesRecyclerTv = (TextView) rootView.findViewById(R.id.medies_recycler_tv);

        btnSubmit = (Button) rootView.findViewById(R.id.btn_submit);
        ivArrow = (ImageView) rootView.findViewById(R.id.iv_arrow);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The history title and list are shown only when there is at least one record.
        if (CollectionUtil.isNotEmpty(mStepBeans)) {
            tvRecord.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.VISIBLE);
        } else {
            tvRecord.setVisibility(View.GONE);
            recycler.setVisibility(View.GONE);
        }
        mediasRecycler = (RecyclerView) rootView.findViewById(R.id.medies_recycler);
        showLayout = (RelativeLayout) rootView.findViewById(R.id.show_layout);
        showImg = (PhotoView) rootView.findViewById(R.id.show_img);
        showImg.setEnabled(true);
        leftImg = (ImageView) rootView.findViewById(R.id.left_img);
        rightImg = (ImageView) rootView.findViewById(R.id.right_img);
        viewImgVp = (ViewPagerFix) rootView.findViewById(R.id.view_img_vp);
        viewImgVp.setOffscreenPageLimit(0);
        viewImgVp.setSlide(false);

        String checkSnapTitle = "";
        if (mCheckTaskBean.isJbntbh()) {
            tvContent.setText("实地踏勘备注:");
            checkSnapTitle = "实地踏勘照片";
        } else {
            tvContent.setText("抽查备注:");
            checkSnapTitle = "抽查照片";
        }
        mediesRecyclerTv.setText(checkSnapTitle);
    }

    /**
     * Sets up the four-column media grid. Each cell is forced to a square a quarter of the screen
     * width, e.g. a 1080 px wide screen gives 270 × 270 px cells. A cell shows the add tile, a
     * local file or a remote image, with a video badge and a photo-type label.
     */
    private void initRecycler() {
        mediasRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mediaAdapter = new CommonAdapter<Media>(getActivity(), Media.class, R.layout.item_media_layout) {
            @Override
            protected void convert(CommonViewHolder viewHolder, final Media media, int position) {
                viewHolder.itemView.setLayoutParams(new RelativeLayout.LayoutParams
                        (DensityUtil.getScreenWidth(getActivity()) / 4, DensityUtil.getScreenWidth(getActivity()) / 4));
                ImageView mediaImg = (ImageView) viewHolder.getView(R.id.item_img);
                ImageView mediaVideo = (ImageView) viewHolder.getView(R.id.video_icon);
                ImageView mediaCloud = (ImageView) viewHolder.getView(R.id.iv_cloud);
                TextView tvRname = (TextView) viewHolder.getView(R.id.tv_rname);
                TextView tvDate = (TextView) viewHolder.getView(R.id.tv_date);
                TextView configName = (TextView) viewHolder.getView(R.id.config_name);
                // This visibility is set again below from the photo type label.
                if (media.isCloud()) {
                    configName.setVisibility(View.VISIBLE);
                } else {
                    configName.setVisibility(View.GONE);
                }
                mediaCloud.setVisibility(View.GONE);
                tvRname.setVisibility(View.GONE);
                tvDate.setVisibility(View.GONE);
                configName.setTextColor(Color.WHITE);
                configName.setBackgroundColor(getResources().getColor(R.color.blue2));
                String imageUrl;
                // The download URL is preferred; the server path is the fallback when it is empty.
                if (TextUtils.isEmpty(media.getDownloadUrl())) {
                    imageUrl = media.getServerpath();
                } else {
                    imageUrl = media.getDownloadUrl();
                }
                if (media.getType() == Media.TYPE_PHOTO && imageUrl.contains("obs")) {
                    imageUrl = imageUrl + "?x-image-process=image/resize,m_fixed,h_100";
                }
                // Image source in order: the add tile's own drawable, then the local file, then
                // the remote URL cut at the first question mark.
                if (media.equals(takeMedia)) {
                    Glide.with(mContext).asBitmap().
                            load(R.drawable.add_new_pic).into(mediaImg);
                } else if (!TextUtils.isEmpty(media.getLocalPath())) {
                    Glide.with(mContext).asBitmap().
                            load(media.getLocalPath()).
                            apply(new RequestOptions().centerCrop().
                                    placeholder(R.drawable.error_pic).error(R.drawable.error_pic)).into(mediaImg);
                } else {
                    Glide.with(mContext).asBitmap().
                            load(imageUrl.split("\\?")[0]).
                            apply(new RequestOptions().centerCrop().
                                    placeholder(R.drawable.default_pic_with_tips).error(R.drawable.error_pic)).into(mediaImg);
                }
                tvRname.setText(media.getRname());

                // The label is hidden when the media's type code maps to no label text.
                if (PhotoTypeDef.photoTypeCodeToStr(media.getTypeType()).equals("")) {
                    configName.setVisibility(View.GONE);
                } else {
                    configName.setVisibility(View.VISIBLE);
                }

                // Pins the type label to the cell's top-right corner at its natural size.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) configName.getLayoutParams();
                lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                configName.setLayoutParams(lp);
                configName.setTextSize(12);
                configName.setText(PhotoTypeDef.photoTypeCodeToStr(media.getTypeType()));

                tvDate.setText(TimeUtil.stampToDate(PubDef.VideoAppointment.sdf, StringUtil.getLong(media.getTime())));
                // Both TYPE_VIDEO and TYPE_PLANE_VEDIO show the play badge.
                if (media.getType() == Media.TYPE_VIDEO || media.getType() == Media.TYPE_PLANE_VEDIO) {
                    mediaVideo.setVisibility(View.VISIBLE);
                } else {
                    mediaVideo.setVisibility(View.GONE);
                }
                // Tapping the add tile starts the camera. Tapping any other cell swaps the grid
                // for the full view and moves the pager to that media's index in noTakePicMedias.
                mediaImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (media.equals(takeMedia)) {
                            takeMedias();
                        } else {
                            mediasRecycler.setVisibility(View.GONE);
                            showLayout.setVisibility(View.VISIBLE);
                            // index1 stays 0 when the media is not found, which then hides the
                            // left arrow.
                            int index1 = 0;
                            for (int index = 0; index < noTakePicMedias.size(); index++) {
                                if (noTakePicMedias.get(index).equals(media)) {
                                    if (viewImgVp != null) {
                                        viewImgVp.setCurrentItem(index);
                                        index1 = index;
                                    }
                                    break;
                                }
                            }
                            onScrollChange();
                            showMedia = media;
                            // Arrows are set here only at the ends. Index 0 hides the left arrow,
                            // the last index hides the right one, and a single item hides both.
                            // Middle positions keep their previous state until onPageSelected
                            // runs.
                            if (index1 == 0) {
                                leftImg.setVisibility(View.GONE);
                                rightImg.setVisibility(View.VISIBLE);
                            }
                            if (index1 == noTakePicMedias.size() - 1) {
                                leftImg.setVisibility(View.VISIBLE);
                                rightImg.setVisibility(View.GONE);
                                if (index1 == 0) {
                                    leftImg.setVisibility(View.GONE);
                                }
                            }
                            String imageUrl;
                            if (TextUtils.isEmpty(media.getDownloadUrl())) {
                                imageUrl = media.getServerpath();
                            } else {
                                imageUrl = media.getDownloadUrl();
                            }
                            if (media.getType() == Media.TYPE_PHOTO && imageUrl.contains("obs")) {
                                imageUrl = imageUrl + "?x-image-process=image/resize,m_fixed,h_200";
                            }
                            // The image is also drawn into showImg from the URL cut at the first
                            // question mark. The detail manager then gets the selected id, bottom
                            // actions are enabled only for local files, and the save button is
                            // hidden.
                            Glide.with(getActivity()).asBitmap().
                                    load(imageUrl.split("\\?")[0]).apply(new RequestOptions().
                                    placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(showImg);
                            ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL(media.getId());
                            ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setBottomActionVisiable(!TextUtils.isEmpty(media.getLocalPath()), false);
                            ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setSnapSaveBtVisiable(false);
                        }
                    }
                });
            }
        };
        // The adapter is given medias, which initData and onActivityResult later refill.
        mediaAdapter.setItems(medias);
        mediasRecycler.setAdapter(mediaAdapter);
    }

    /**
     * Creates the pager adapter and page listener once. The listener reads noTakePicMedias
     * directly, so it keeps working after initData and onActivityResult swap in new adapters over
     * the same list.
     */
    private void initPagerAdapter() {
        if (photoAdapter == null) {
            photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
            viewImgVp.setAdapter(photoAdapter);
            viewImgVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps showMedia in step with the visible page and tells the detail manager
                    // its id. Bottom actions are enabled only for media with a local file.
                    showMedia = noTakePicMedias.get(position);
                    ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL(showMedia.getId());
                    ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setBottomActionVisiable(!TextUtils.isEmpty(showMedia.getLocalPath()), false);
                    // Arrow visibility: the first page hides left, the last page hides right, and
                    // every other page shows both.
                    if (position == 0) {
                        leftImg.setVisibility(View.GONE);
                        rightImg.setVisibility(View.VISIBLE);
                    } else if (position == noTakePicMedias.size() - 1) {
                        rightImg.setVisibility(View.GONE);
                        leftImg.setVisibility(View.VISIBLE);
                    } else {
                        leftImg.setVisibility(View.VISIBLE);
                        rightImg.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Builds a fragment with the no-argument constructor and stores the item in its arguments
     * under checkItem.
     */
    public static TubanDetailSupervisionFragment newInstance(CheckedItemBean taskItem) {
        TubanDetailSupervisionFragment fragment = new TubanDetailSupervisionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("checkItem", taskItem);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the bottom picker over been. A null choice clears the remark and every flag. Choosing
     * an entry puts its text in the remark, moves the caret to the end and flags only entries with
     * the same name.
     */
    private void onChoseClick() {
        GwBottomChoseDialog<SelectBean> gwBottomChoseDialog = new GwBottomChoseDialog(getActivity());
        gwBottomChoseDialog.show();
        gwBottomChoseDialog.setTitle("请选择");
        gwBottomChoseDialog.setRightTvVisible(true);
        gwBottomChoseDialog.setDatas(been);
        gwBottomChoseDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
            @Override
            public void onChose(TaskField check, SelectBean fieldItem) {
                if (fieldItem == null) {
                    etContent.setText("");
                    for (SelectBean selectProblem : been) {
                        selectProblem.isSelect = false;
                    }
                } else {
                    etContent.setText(fieldItem.name);
                    etContent.setSelection(fieldItem.name.length());
                    for (SelectBean selectProblem : been) {
                        if (fieldItem.name.equals(selectProblem.name)) {
                            selectProblem.isSelect = true;
                        } else {
                            selectProblem.isSelect = false;
                        }
                    }
                }
            }
        });
    }

    private ImageView ivArrow;

    /**
     * Carries the camera permission annotation and delegates to getAudioPermission, which carries
     * the audio one and opens the camera.
     */
    @Permission(value = Manifest.permission.CAMERA, requestCode = 122)
    private void takeMedias() {
        getAudioPermission();
    }

    @Permission(value = Manifest.permission.RECORD_AUDIO, requestCode = 12)
    public void getAudioPermission() {
        // Opens the camera screen in photo mode with this fragment's gallery id, the activity's
        // current map type and drone_num 0. The result returns to onActivityResult under
        // TAKE_MEDIO.
        Intent intent1 = new Intent(getActivity(), SelfCameraActivity.class);
        intent1.putExtra("isRecordMode", false);
        intent1.putExtra("gallery_id", customizeGalleryId);
        intent1.putExtra("map_type", ((MainActivity) getActivity()).getCurMapType());
        intent1.putExtra("drone_num", 0);
        intent1.putExtra("request_code", TAKE_MEDIO);
        startActivityForResult(intent1, TAKE_MEDIO);
    }

    /**
     * Returns a new, empty record on each call.
     */
    public ApproveRecordBean getData() {
        return new ApproveRecordBean();
    }

    /**
     * Filters enumDomains in place, keeping only entries whose f_code appears in info.domain split
     * on commas, and returns the same list. Example: domain "01,03" with codes 01, 02 and 03 keeps
     * 01 and 03. A null or empty list, a null info or an empty domain returns the list unchanged.
     */
    private List<EnumDomain> filterEnumDomain(List<EnumDomain> enumDomains, TaskGroupInfo info) {
        if (!CollectionUtil.isEmpty(enumDomains) && (info != null) && (!TextUtils.isEmpty(info.domain))) {
            String[] codes = info.domain.split(",");
            Iterator<EnumDomain> itor = enumDomains.iterator();
            boolean bDel;
            while (itor.hasNext()) {
                EnumDomain domain = itor.next();
                bDel = true;
                // Each entry is checked against every code until one matches, so the cost grows
                // with entries times codes.
                for (String code : codes) {
                    if (code.equals(domain.f_code)) {
                        bDel = false;
                        break;
                    }
                }
                if (bDel) {
                    // Removal goes through the iterator so that iteration can continue over the
                    // rest of the list.
                    itor.remove();
                }
            }
        }

        return enumDomains;
    }

    /**
     * Depth-first search for the entry whose id equals the domain's f_pid as a string, checking
     * each entry before its children. Returns null when nothing matches or the list is empty.
     */
    private SelectBean getAddSelectBeen(List<SelectBean> selectBeans, EnumDomain domain) {
        if (CollectionUtil.isNotEmpty(selectBeans)) {
            for (SelectBean selectBean : selectBeans) {
                if (String.valueOf(domain.f_pid).equals(selectBean.id)) {
                    return selectBean;
                } else {
                    if (CollectionUtil.isNotEmpty(selectBean.sonSelectBeans)) {
                        SelectBean seBe = getAddSelectBeen(selectBean.sonSelectBeans, domain);
                        if (seBe != null) {
                            return seBe;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Turns flat enum domains into a tree of SelectBean. Sorting by f_level first puts each parent
     * before its children so getAddSelectBeen can find it; Collections.sort is stable, so order
     * within a level is kept. The input list is sorted in place, and an empty or null list returns
     * null.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, TaskField field) {
        if (CollectionUtil.isNotEmpty(enumDomains)) {
            Collections.sort(enumDomains, new Comparator<EnumDomain>() {
                @Override
                public int compare(EnumDomain o1, EnumDomain o2) {
                    return o1.f_level - o2.f_level;
                }
            });
            List<SelectBean> selectBeans = new ArrayList<>();
            List<SelectBean> cur = null;
            SelectBean obj;
            String[] codes = null;
            // A value containing & is a multi-choice, and each part is a selected code. Example:
            // "A&C" marks the entries with codes A and C. String.valueOf turns a null value into
            // the text null, which has no & and so takes the single-value path.
            String value = String.valueOf(field.value);
            if (value.contains("&")) {
                codes = value.split("&");
            }
            for (EnumDomain item : enumDomains) {
                // Level 1 entries go to the top list. Deeper entries go under their parent's
                // children list, and are dropped when the parent or its child list is missing.
                if (item.f_level == 1) {
                    cur = selectBeans;
                } else {
                    obj = getAddSelectBeen(selectBeans, item);
                    if (obj != null) {
                        cur = obj.sonSelectBeans;
                    } else {
                        cur = null;
                    }
                }
                if (codes != null) {
                    boolean select = false;
                    for (String code : codes) {
                        if (code.equals(item.f_code)) {
                            select = true;
                            break;
                        }
                    }
                    if (cur != null) {
                        cur.add(new SelectBean(String.valueOf(item.f_id), item.f_name, select, item.f_level));
                    }
                } else {
                    if (cur != null) {
                        boolean select = false;
                        // Single-value path: an entry is selected when its code equals the whole
                        // value, and a null value selects nothing.
                        if (field.value != null) {
                            select = item.f_code.equals(field.value);
                        }
                        cur.add(new SelectBean(String.valueOf(item.f_id), item.f_name, select, item.f_level));
                    }
                }
            }
            return selectBeans;
        }
        return null;
    }


    /**
     * Handles the camera and video-viewer results; super is called last for every request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHOW_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // isDel from the viewer opens the same confirm-and-delete flow as the delete
                    // button, acting on showMedia.
                    boolean isDel = data.getBooleanExtra("isDel", false);
                    if (isDel) {
                        haveChange = true;
                        onDelPhotoClick();
                    }
                }
            }
        } else if (requestCode == TAKE_MEDIO) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A returned media is tagged with the item's f_id and kept for upload even when
                // isAdd is false. Only the display rebuild depends on isAdd, which defaults to
                // true.
                Media media = (Media) data.getSerializableExtra("RESULT_MEDIA");
                if (media != null) {
                    media.setGalleryOrDailyTaskId(mCheckItemBean.f_id);
                    localMediaList.add(media);
                }
                boolean isAdd = data.getBooleanExtra("isAdd", true);
                if (isAdd) {
                    haveChange = true;
                    medias.clear();
                    noTakePicMedias.clear();
                    // Rebuilds both lists the way initData does, then appends local photos and
                    // videos. Example: online [tile, A] and local [L1, L2] give medias [tile, A,
                    // L1, L2] and noTakePicMedias [A, L1, L2].
                    if (CollectionUtil.isNotEmpty(onlineMediaList)) {
                        for (Media mediaItem : onlineMediaList) {
                            if (mediaItem.equals(takeMedia)) {
                                medias.add(mediaItem);
                                continue;
                            }
                            if (mediaItem.getType() == Media.TYPE_PHOTO || mediaItem.getType() == Media.TYPE_VIDEO) {
                                medias.add(mediaItem);
                                noTakePicMedias.add(mediaItem);
                            }
                        }
                    }
                    if (CollectionUtil.isNotEmpty(localMediaList)) {
                        for (Media mediaItem : localMediaList) {
                            if (mediaItem.getType() == Media.TYPE_PHOTO || mediaItem.getType() == Media.TYPE_VIDEO) {
                                medias.add(mediaItem);
                                noTakePicMedias.add(mediaItem);
                            }
                        }
                    }
                    mediaAdapter.notifyDataSetChanged();
                    // A new pager adapter is set so the pager rebuilds its pages from the refilled
                    // list.
                    photoAdapter = new PhotoPagerAdapter(noTakePicMedias);
                    viewImgVp.setAdapter(photoAdapter);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The order matters. initView finds the views the others use, and initRecycler creates
     * mediaAdapter, which initData notifies. initPagerAdapter adds the page listener before
     * initData swaps the adapter. mContext must be set before any of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getContext();
        rootView = inflater.inflate(R.layout.fragment_supervision_detail, container, false);
        initView();
        initRecycler();
        initPagerAdapter();
        initData();
        initClick();
        return rootView;
    }

    /**
     * Downloads the server file of showMedia into the app-named media folder. It is refused when
     * logged in offline or when there is no network, and showMedia must be non-null when it runs.
     */
    private void saveOrgImg() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        // Path building and the download run off the UI thread; the result toast is posted back to
        // it.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String mediaDir = FileUtil.getRootPath() + File.separator + getResources().getString(R.string.app_name) + "_媒体";
                String fileExname = ".jpg";
                // Extension by type: video .mp4, audio .mp3, anything else .jpg. The file name is
                // the current time in milliseconds plus that extension, e.g. 12345.mp4.
                switch (showMedia.getType()) {
                    case Media.TYPE_VIDEO:
                        fileExname = ".mp4";
                        break;
                    case Media.TYPE_AUDIO:
                        fileExname = ".mp3";
                        break;
                }
                String mediaName = System.currentTimeMillis() + fileExname;
                // Uses the server path of showMedia, not its download URL.
                boolean bDown = mApp.getSurveyLogic().downloadFile(showMedia.getServerpath(), mediaName, mediaDir, error);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // downloadFile clears error before each download, so only this attempt's
                        // text is appended to the message.
                        ToastUtil.showMsgInCenterLong(mContext, (bDown ? "已保存到文件夹 /" + getResources().getString(R.string.app_name) + "_媒体/" : "下载失败！") + error.toString());
                    }
                });
            }
        });
    }

    /**
     * Public entry for the save action, which goes straight to saveOrgImg.
     */
    public void onSavePhotoClick() {
        saveOrgImg();
    }

    /**
     * Leaves the full view for the grid and resets the detail manager's selected id and save
     * button.
     */
    public void onBackPhotoClick() {
        mediasRecycler.setVisibility(View.VISIBLE);
        showLayout.setVisibility(View.GONE);
        ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL("");
        ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setSnapSaveBtVisiable(true);
    }

    /**
     * Returns false in every state.
     */
    @Override
    public boolean checkChange() {
        return false;
    }

    /**
     * Sizes the full view to the scroll layout's travel, but only when the layout is fully closed
     * or fully opened. The height becomes exitOffset minus maxOffset, e.g. 1500 and 300 give 1200.
     * The cast requires the parent of showLayout to be a LinearLayout.
     */
    public void onScrollChange() {
        if (scrollLayout != null && showLayout != null) {
            scrollLayout.getLayoutParams();
            if (scrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED ||
                    scrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) showLayout.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = scrollLayout.exitOffset - scrollLayout.maxOffset;
                showLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Runs checks first, then asks for confirmation. TYPE_2DFLY media cannot be deleted, and cloud
     * media only when the stored user rname equals the media's rname. With no showMedia the dialog
     * still opens, but confirming does nothing.
     */
    public void onDelPhotoClick() {
        if (showMedia != null) {
            if (showMedia.getType() == Media.TYPE_2DFLY) {
                ToastUtil.showMsg(mContext, "无人机照片不支持删除!");
                return;
            }
            if (showMedia.isCloud()) {
                // The current user's rname is read from the user preferences file.
                String nowRname = (String) SharedPrefrencesUtil.getData(mContext, "user", "rname", "");
                if (!nowRname.equals(showMedia.getRname())) {
                    ToastUtil.showMsg(mContext, "不能删除其他人在云端的照片!");
                    return;
                }
            }
        }
        LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除吗？", 2);
        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
            @Override
            public void setConfirm(LogoffDialog customDialog) {
                logoffDlg.dismiss();
                if (showMedia != null) {
                    // The lists change only when deleting the local file succeeds; a failure
                    // leaves everything as shown.
                    if (!FileUtil.deleteFile(showMedia.getLocalPath())) {
                        ToastUtil.showMsg(mContext, "删除失败!");
                    } else {
                        // The media leaves the grid, the pager list and the upload list, and the
                        // view returns to the grid.
                        medias.remove(showMedia);
                        mediaAdapter.notifyDataSetChanged();
                        mediasRecycler.setVisibility(View.VISIBLE);
                        noTakePicMedias.remove(showMedia);
                        localMediaList.remove(showMedia);
                        showMedia = null;
                        if (photoAdapter != null) {
                            photoAdapter.notifyDataSetChanged();
                        }
                        showLayout.setVisibility(View.GONE);
                        haveChange = true;
                        ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setArrowMSEL("");
                        ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().setSnapSaveBtVisiable(true);
                    }
                }
            }

            @Override
            public void setcancel(LogoffDialog customDialog) {
                customDialog.dismiss();
            }
        });
        logoffDlg.show();
        logoffDlg.setWH(0.85, 0.22);
    }

    /**
     * Submits the approval step on a background thread. Option 2 calls the reject service with the
     * step name; any other option calls submit with the step index, step name, option and cxjc.
     * Both send the remark text. A failure toasts the returned error text; success refreshes the
     * list and closes the detail.
     */
    private void thread_submit(final int nOption, final int cxjc) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage("提交审核中...");
        mProgressDialog.show();
        // mApp is read again from the hosting activity's application before the worker starts.
        mApp = (SurveyApp) ((Activity) getContext()).getApplication();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuffer strErr = new StringBuffer();
                boolean bRet = false;
                if (nOption == 2) {//不通过
                    bRet = mApp.getSurveyLogic().taskRejectApproveRecord(
                            mCheckItemBean.f_taskid,
                            mCheckItemBean.f_id,
                            mPermissionBean.getStepName(),
                            etContent.getText().toString(),
                            strErr
                    );
                } else {
                    bRet = mApp.getSurveyLogic().taskSubmitApproveRecord(
                            mCheckItemBean.f_taskid,
                            mCheckItemBean.f_id,
                            mPermissionBean.getStepIndex(),
                            mPermissionBean.getStepName(),
                            nOption,
                            cxjc,
                            etContent.getText().toString(),
                            strErr
                    );

                }
                final boolean finalBRet = bRet;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed only while the activity is not
                        // finishing.
                        if (!((Activity) mContext).isFinishing()) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                        if (finalBRet) {
                            mUiMgr.getCheckListMgr().refreshData();
                            mUiMgr.getCheckTubanDetailMgr().backBtnClick();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "提交审核失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Reloads the approval history using the item's task id and id. On success it clears the
     * remark, shows or hides the history block and refreshes the adapter; otherwise it toasts the
     * error.
     */
    private void refreshStepBeans() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage("数据刷新中...");
        mProgressDialog.show();
        mApp = (SurveyApp) ((Activity) getContext()).getApplication();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                StringBuffer strErr = new StringBuffer();
                // mStepBeans itself is passed to the call to be filled; the error text comes back
                // in strErr.
                boolean bRet = mApp.getSurveyLogic().getCheckApproveRecord2(
                        mCheckItemBean.f_taskid,
                        mCheckItemBean.f_id,
                        mStepBeans,
                        6,
                        strErr
                );
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!((Activity) mContext).isFinishing()) {
                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                        if (bRet) {
                            etContent.setText("");
                            if (CollectionUtil.isNotEmpty(mStepBeans)) {
                                tvRecord.setVisibility(View.VISIBLE);
                                recycler.setVisibility(View.VISIBLE);
                            } else {
                                tvRecord.setVisibility(View.GONE);
                                recycler.setVisibility(View.GONE);
                            }
                            commonAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, "数据刷新失败：" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the worker thread started by uploadData. With local media, the upload manager takes
     * over and reports through mHandler, whose messages lead to appSubmitRecord or a failure
     * toast. With none, the dialog is closed and the record is submitted directly.
     */
    private void upload(int type, boolean addOrg) {
        if (CollectionUtil.isNotEmpty(localMediaList)) {
            ConfigTaskUploadManager.getInstance(mContext.getApplicationContext())
                    .uploadCheckGalleryNew(mApp, mCheckItemBean.f_taskid, type, addOrg, localMediaList, mHandler, uploadStrErr);
        } else {
            uploadDialog.dismiss();
            appSubmitRecord();
        }
    }

    /**
     * Checks online login and network, then shows a non-cancelable upload dialog with its cancel
     * text hidden. It then runs upload on a new thread so the UI thread is not blocked.
     */
    private void uploadData(final int type, final boolean addOrg) {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        uploadDialog = new UploadDialog(mContext);
        uploadDialog.setTitle(Html.fromHtml(" <font color=\"#333333\">打包上传至</font><font color=\"#fa5148\">云端</font>"));
        uploadDialog.isShowSize(true);
        uploadDialog.setCancelable(false);
        uploadDialog.show();
        uploadDialog.setCancelTvVisible(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(type, addOrg);
            }
        }).start();
    }

    /**
     * Pager adapter over a list it keeps by reference, so changes to noTakePicMedias show after
     * notifyDataSetChanged. Each page is either a zoomable photo or a video player.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private List<Media> photos;

        public PhotoPagerAdapter(List<Media> photos) {
            this.photos = photos;
        }

        @Override
        public int getCount() {
            // A null list counts as no pages.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so an identity check matches a view to
            // its page.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {// 销毁一个页卡
            // Removes the page view that instantiateItem added to the container.
            container.removeView((View) object);
        }

        /**
         * Photos load the local file when there is one, otherwise the remote URL cut at the first
         * question mark. The cloud badge follows isCloud, and the page's save text is hidden.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Media media = photos.get(position);
            if (media.getType() == Media.TYPE_PHOTO) {
                View view = View.inflate(mContext, R.layout.item_pager_type_photo_layout, null);
                PhotoView iv = (PhotoView) view.findViewById(R.id.photo_view);
                TextView tvSaveImg = (TextView) view.findViewById(R.id.save_img);
                ImageView ivCloud = (ImageView) view.findViewById(R.id.iv_photo_cloud);
                if (media.isCloud()) {
                    ivCloud.setVisibility(View.VISIBLE);
                } else {
                    ivCloud.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(media.getLocalPath())) {
                    String localPath = media.getLocalPath();
                    Glide.with(getActivity()).load(localPath).apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(iv);
                } else {
                    String path;
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        path = media.getServerpath();
                    } else {
                        path = media.getDownloadUrl();
                    }
                    Glide.with(getActivity()).load(path.split("\\?")[0]).apply(new RequestOptions().placeholder(R.drawable.default_pic).error(R.drawable.error_pic)).into(iv);
                }
                tvSaveImg.setVisibility(View.GONE);
                container.addView(view);
                return view;
            } else if (media.getType() == Media.TYPE_VIDEO) {
                // Videos get a player with a controller whose cover comes from the local file or
                // the cut remote URL; the player is set up with the same chosen path.
                View view = View.inflate(getActivity(), R.layout.item_video, null);
                NiceVideoPlayer videoPlayer = (NiceVideoPlayer) view.findViewById(R.id.nice_video_player);
                TxVideoPlayerController controller = new TxVideoPlayerController(getActivity());
                controller.setTitle("视频");
                controller.setLenght(media.getTimeLength());
                final String mediaId = media.getId();
                controller.setVideoPlayProgressListener(new VideoPlayProgressListener() {
                    @Override
                    public void progress(int progress) {
                        // Progress is forwarded only while the full view is visible and this page
                        // is current, so pages kept alive beside it stay silent.
                        if (showLayout.getVisibility() != View.GONE) {
                            if (viewImgVp.getCurrentItem() == position) {
                                ((MainActivity) getActivity()).uiMgr.getCheckTubanDetailMgr().updateVideoMSEL(mediaId, progress);
                            }
                        }
                    }
                });
                String path;
                if (!TextUtils.isEmpty(media.getLocalPath())) {
                    path = media.getLocalPath();
                    Glide.with(getActivity()).load(path).apply(new RequestOptions().placeholder(R.drawable.default_pic)).into(controller.imageView());
                } else {
                    if (TextUtils.isEmpty(media.getDownloadUrl())) {
                        path = media.getServerpath();
                    } else {
                        path = media.getDownloadUrl();
                    }
                    Glide.with(getActivity()).load(path.split("\\?")[0]).apply(new RequestOptions().placeholder(R.drawable.default_pic)).into(controller.imageView());
                }
                videoPlayer.setController(controller);
                videoPlayer.setUp(mApp, path, null);
                container.addView(view);
                return view;
            } else {
                // Other types get no page; the lists built in this fragment hold only photos and
                // videos.
                return null;
            }

        }
    }

    /**
     * Stores the keyboard listener handed in by the host.
     */
    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

}
