/*
 * Screen logic for one cloud-service detail page, built on BaseUIMgr and its context. It saves
 * bitmaps as JPEG files, sets the quick-snap media folder, shares links and files through the
 * system chooser, and shows a guide-map dialog and an HD image view. Its main flow resends every
 * item of mCloudServiceRoot whose state is -1. Each item is sent one at a time on a worker thread,
 * and the item states are written back on the UI thread. A popup lets the user pick which analysis
 * tags to add. The worker and UI runnables share the fields strErr, m_bResult and mProgressDialog,
 * and the popup's buttons reach their window through popupWindowChoose.
 */
package com.garralin.cloudquery_leader.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.UserDbManager;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.bean.CloudTag;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dialog.SuccessDialog;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.util.BitmapUtils;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.ImageUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GuideDialog;
import com.github.chrisbanes.photoview.PhotoView;
import app.recycler.CommonAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import task.DownloadTask;

import callback.ConsumerCallback;

import scheduler.SchedulerProvider;

public class CloudServiceDetailMgr extends BaseUIMgr {
    private ImageView iv_cloud_analyse;
    /**
     * Root whose item list is scanned by sendGJCloudQuery; that method reads this field, not its
     * own root argument.
     */
    private CloudServiceRoot mCloudServiceRoot;//通过云服务根节点cloudservicegroup获取所有的项
    private CloudService mBasicCloudService;
    private View map_cloud_detail_pic_content;
    private PhotoView photoview_image;
    private PhotoView photoview_layer;
    private LinearLayout view_empty;
    private LinearLayout view_long;
    private PopupWindow popupWindowChoose;


    /**
     * 保存某个View的截屏
     *
     * @param bitmap   需要保存为文件的图片
     * @param fullName 路径和文件名 需自行添加.jpg后缀
     * @param strErr   错误信息
     * @return 是否保存成功
     */
    private boolean saveScreenBitmap(Bitmap bitmap, String fullName, StringBuffer strErr) {
        // Kept outside the try so the finally block can flush and close whatever stream was
        // opened.
        FileOutputStream out = null;
        try {
            // The buffer is cleared first, so after a failure it holds only this call's error
            // text.
            if (strErr != null)
                strErr.setLength(0);
            if (null == bitmap || TextUtils.isEmpty(fullName)) {
                return false;
            }
            File bitmapFile = new File(fullName);
            // Any existing file at the path is deleted before a new stream opens on it.
            if (bitmapFile.exists()) {
                bitmapFile.delete();
            }
            out = new FileOutputStream(bitmapFile);
            /**
             * 第二参数Quality是数据压缩的质量，0-100。0 代表高度压缩(文件小到最小),100 表示不压缩(文件最大)
             */
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        } catch (Exception e) {
            e.printStackTrace();
            if (strErr != null)
                strErr.append(e.toString());
            // Example: if the stream cannot be opened, out stays null, finally skips the close,
            // and the method returns false with the exception text in strErr.
            return false;
        } finally {
            try {
                if (null != out) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                if (strErr != null)
                    strErr.append(e.toString());
                // A return inside finally replaces the pending return value, so a close failure
                // turns an otherwise successful save into false.
                return false;
            }
        }
        return true;
    }

    //启动快拍相机
    private void seeQuickSnap(Gallery gallery) {
        File mediaDir = new File(SurveyApp.GALLERY_DIR_PATH);
        //存放媒体的目录
        File dir = new File(mediaDir.getAbsolutePath() + File.separator + "media" + File.separator + gallery.getId());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        //配置快拍路径
        FileUtils.setSnap_Path(dir.getAbsolutePath());
        takeMedia(gallery);
    }

    /**
     * One error buffer shared by the worker loop and the UI-thread runnables it posts; each
     * database and network call below writes its message here.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Holds the result of the most recent addNewCloudQuery call, which is set on the worker
     * thread.
     */
    private boolean m_bResult;

    /**
     * 国家云服务上传
     */
    private ProgressDialog mProgressDialog;//进度条

    private void sendGJCloudQuery(CloudServiceRoot root) {
        // These three buffers are passed to addNewCloudQuery, and their text is read after each
        // call as the area code, location name and new id of that item.
        final StringBuffer strCloudAreaCode = new StringBuffer();
        final StringBuffer strLocationName = new StringBuffer();
        final StringBuffer returnId = new StringBuffer();
        // Items already accepted during this run; if a later send fails, the failure handler
        // persists these.
        final List<CloudService> sentServices = new ArrayList<>();
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                //遍历未上传的在线分析项
                boolean send_success = true;//是否发送成功标志
                for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                    // Only items marked -1 are sent. Others are skipped, and the write-back below
                    // touches the same -1 set.
                    if (cloudService.state == -1) {
                        if (TextUtils.isEmpty(cloudService.wkt)) {//分析项的范围是空，重新获取一波。根据id在数据库中找
                            // If the item has no WKT, its stored record is reloaded by id, and the
                            // binary shape it brings back is turned into WKT.
                            boolean result = CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr);
                            //获取到wkb后将其转换成wkt
                            if (result) {
                                cloudService.wkt = GeometryUtil.getWktFromWkb(cloudService.shape);
                            }
                            if (TextUtils.isEmpty(cloudService.wkt)) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsg(mContext, "未获取到查询范围，无法重新请求！");
                                    }
                                });
                                // Returning ends the whole worker run, so the success write-back
                                // below does not run.
                                return;
                            }
                        }
                        // The item's non-array fields are serialised to JSON and sent along with
                        // its id, tags, centre point and mode.
                        String tag = CloudUtil.changeNotArrayDateToJson(cloudService);
                        m_bResult = mApp.getSurveyLogic().addNewCloudQuery(cloudService.id, cloudService.nodeId, cloudService.requestId, cloudService.tag, cloudService.typeMark, cloudService.bh, tag, cloudService.centerLon, cloudService.centerLat, CloudMod.valueOf(cloudService.mod), strCloudAreaCode, strLocationName, returnId, strErr);
                        if (!m_bResult) {
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProgressDialog.dismiss();
                                    // The toast runs on the UI thread and shows strErr as filled
                                    // by the failed call. It is displayed for 4000 ms.
                                    ToastUtil.showMsg(mContext, "新增国家云查询请求失败：" + strErr, 4000L);
                                    // Items sent before the failure are reset to state 0 with a
                                    // fresh request time and empty result fields, then saved under
                                    // their new ids.
                                    for (CloudService sent : sentServices) {
                                        sent.state = 0;
                                        sent.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                        sent.resultTime = "";
                                        sent.analyzeType_choose = "";
                                        CloudDbManager.getInstance(mContext).addNewCloudToDb(sent, strErr);
                                    }
                                }
                            });
                            send_success = false;
                            // The first failed send stops the loop. Items handled before it
                            // already carry their new id in memory and are written to the
                            // database above. The write-back below runs only when every send succeeded.
                            break;
                        } else {
                            PubDef.CountyInfo cInfo = new PubDef.CountyInfo();
                            // The region name is set only when the county lookup succeeds, but the
                            // code and location name are always replaced with the returned values.
                            boolean result = UserDbManager.getInstance(mContext).getCountyNameByCode(strCloudAreaCode.toString(), cInfo, strErr);
                            if (result) {
                                cloudService.regionName = cInfo.name;
                            }
                            cloudService.regionCode = strCloudAreaCode.toString();
                            cloudService.locationName = strLocationName.toString();
                            //数据库中已有旧id的分析项则删除，再换用新返回的id
                            if (CloudDbManager.getInstance(mContext).isExistCloudId(cloudService.id, strErr)) {
                                CloudDbManager.getInstance(mContext).delCloudServiceFromDb(cloudService.id, strErr);//则删除数据库中的对应分析项
                            }
                            cloudService.id = returnId.toString();
                            // Example: with items A(-1), B(0), C(-1), only A and C are sent; if C
                            // fails, only A is in this list when the failure handler runs.
                            sentServices.add(cloudService);
                        }
                    }
                }
                if (send_success) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every item still marked -1 becomes state 0, with the current time as
                            // its request time and cleared result fields. It is then saved, so a
                            // second send skips it.
                            for (CloudService cloudService : mCloudServiceRoot.getCloudServices()) {
                                if (cloudService.state == -1) {
                                    cloudService.state = 0;
                                    cloudService.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                    cloudService.resultTime = "";
                                    cloudService.analyzeType_choose = "";
                                    CloudDbManager.getInstance(mContext).addNewCloudToDb(cloudService, strErr);
                                }
                            }
                            mProgressDialog.dismiss();
                            SuccessDialog dialog = new SuccessDialog(mContext, String.valueOf(15));
                            // The success dialog cannot be closed by the user; the 3500 ms timer
                            // below dismisses it.
                            dialog.setCancelable(false);
                            dialog.setCanceledOnTouchOutside(false);//设置点击屏幕Dialog不消失
                            dialog.show();
                            DownloadTask.timer(3500, TimeUnit.MILLISECONDS).subscribeOn(SchedulerProvider.provide()).subscribe(new ConsumerCallback<Long>() {
                                @Override
                                public void accept(Long aLong) throws Exception {
                                    dialog.dismiss();
                                }
                            });
                            // Other components listening for this action learn that items were
                            // added. The page then goes back.
                            mContext.sendBroadcast(new Intent("basic.cloud.add"));
                            backBtnClick();
                        }
                    });
                }
            }
        });
    }

    /**
     * Stays 0 until assigned, and setPhotoFrame does nothing while it is 0.
     */
    private int mPrePhotoFrameHeight;
    private View photo_frame;

    private void setPhotoFrame() {
        int frameWidth = DensityUtil.getScreenWidth(mContext);
        int frameHeight = mPrePhotoFrameHeight;
        // A zero or negative size would give no usable bitmap, so the background is left
        // unchanged.
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        // The frame bitmap is built at full screen width and the stored height from two drawable
        // pieces, then set as the view's background.
        Bitmap frameBitmap = BitmapUtils.combinateFrame(mContext, frameWidth, frameHeight, R.drawable.bg_album_left_top, R.drawable.bg_album_left);
        Drawable drawable = new BitmapDrawable(frameBitmap);
        photo_frame.setBackground(drawable);
    }

    /**
     * Sends the link as plain text with a fixed subject through the system chooser, so the user
     * picks the target app.
     */
    private void shareLink(String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f" + "分享");//添加分享内容标题
        intent.putExtra(Intent.EXTRA_TEXT, link);//添加分享内容
        //创建分享的Dialog
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    private void sharePdf(String pdfPath) {
        File newFile = new File(pdfPath);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);
        //指定一个url
        Uri u = FileProvider.getUriForFile(mContext, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, newFile);
        //设置START
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //设置分享内容的类型
        i.setType("*/*");
        i.putExtra(Intent.EXTRA_STREAM, u);
        i.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
        i.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
        //创建分享的Dialog
        i = Intent.createChooser(i, "分享");
        mContext.startActivity(i);
    }

    /**
     * Like shareLink, the argument is sent as the message text, not as an attached file.
     */
    private void shareWord(String file2) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "f" + "分享");//添加分享内容标题
        intent.putExtra(Intent.EXTRA_TEXT, file2);//添加分享内容
        //创建分享的Dialog
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    //显示在线分析多选框
    private void showAnalysePopupWindow(final CloudServiceRoot mCloudServiceRoot, List<CloudTag> mCloudTags, View focusView) {
        CommonAdapter<CloudService> adapter;
        //cloudtag直接转成cloudservice
        final List<CloudService> cloudServices = new ArrayList<>();
        // Tags that CloudUtil cannot turn into a service are skipped, so the list may be shorter
        // than mCloudTags.
        for (CloudTag tag : mCloudTags) {
            CloudService cloudService = CloudUtil.getCloudServiceFromTag(tag);//子项
            if (cloudService != null) {
                cloudServices.add(cloudService);
            }
        }

        if (CollectionUtil.isEmpty(cloudServices)) {
            ToastUtil.showMsg(mContext, mContext.getResources().getString(R.string.no_cloud_analyse_item_tips));
            return;
        }
        // With exactly one item there is nothing to choose, so its tag is added at once and no
        // popup is shown.
        if (cloudServices.size() == 1) {//只有一项
            List<String> addCloudAnalyseList = new ArrayList<>();
            addCloudAnalyseList.add(cloudServices.get(0).tag);
            addCloudAnalyses(mCloudServiceRoot, addCloudAnalyseList);
            return;
        }

        //其他情况正常走流程
        View choose_analysetype_dialog_layout = LayoutInflater.from(mContext).inflate(R.layout.choose_analyse_type_dialog_layout, null);
        final RecyclerView recyclerView = (RecyclerView) choose_analysetype_dialog_layout.findViewById(R.id.recycler_analyse_type);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));//纵向排列


        View btnCancel = choose_analysetype_dialog_layout.findViewById(R.id.dialog_back);
        final ImageView iv_select_all = (ImageView) choose_analysetype_dialog_layout.findViewById(R.id.iv_choose_analyse_type_all);
        //确定按钮
        TextView btnConfirm = (TextView) choose_analysetype_dialog_layout.findViewById(R.id.tv_analyse_type_send);

        // commonAdapter is a final alias of the same adapter, so the select-all listener below can
        // refresh it.
        final CommonAdapter 
        commonAdapter = adapter = new CommonAdapter<CloudService>(mContext, CloudService.class, R.layout.item_cloud_analyse_list_layout) {
            @Override
            protected void convert(CommonViewHolder holder, final CloudService cloudservice, int position) {
                View layout = holder.getView(R.id.list_item_layout);
                ImageView iv_select = (ImageView) holder.getView(R.id.iv_select);
                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                // The tick icon is redrawn from isSelected on each bind, so the flag is the only
                // selection state.
                iv_select.setImageResource(cloudservice.isSelected ? R.drawable.icon_select_yes : R.drawable.icon_select_no);
                tv_name.setText(cloudservice.tag + "");
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking a row toggles its flag and refreshes the list. The select-all
                        // icon is set to selected, then reset if any item is still unselected.
                        // Example: with three items and two selected, the icon ends as not
                        // selected.
                        cloudservice.isSelected = !cloudservice.isSelected;
                        notifyDataSetChanged();
                        iv_select_all.setImageResource(R.drawable.icon_select_yes);
                        for (CloudService service : cloudServices) {
                            if (!service.isSelected) {
                                iv_select_all.setImageResource(R.drawable.icon_select_no);
                            }
                        }
                    }
                });
            }
        };
        adapter.setItems(cloudServices);
        recyclerView.setAdapter(adapter);

//全选按钮
        iv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all only sets flags to true; clicking it again leaves every item
                // selected.
                for (CloudService service : cloudServices) {
                    service.isSelected = true;
                }
                iv_select_all.setImageResource(R.drawable.icon_select_yes);
                commonAdapter.notifyDataSetChanged();
            }
        });
//确定按钮
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<CloudService> checkList = new ArrayList<>();
                // Selected tags are gathered in list order; if none are selected, the popup stays
                // open and a toast asks for at least one.
                for (CloudService service : cloudServices) {
                    if (service.isSelected) {
                        checkList.add(service);
                    }
                }
                if (checkList.size() > 0) {
                    List<String> addCloudAnalyseList = new ArrayList<>();
                    for (CloudService service : checkList) {
                        addCloudAnalyseList.add(service.tag);
                    }
                    addCloudAnalyses(mCloudServiceRoot, addCloudAnalyseList);
                    // The popup is dismissed only after the tags have been passed on.
                    popupWindowChoose.dismiss();
                } else {
                    ToastUtil.showMsgInCenterLong(CloudServiceDetailMgr.this.mContext, "至少选择一个云分析项");
                }
            }
        });

//取消按钮
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listeners use the popupWindowChoose field. It is assigned below before the
                // window is shown, so the field is set before any click can arrive.
                popupWindowChoose.dismiss();
            }
        });


        // The popup fills the window and is focusable, so it takes touches and key events while
        // open.
        popupWindowChoose = new PopupWindow(choose_analysetype_dialog_layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        //PopupWindow消失监听方法
        popupWindowChoose.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        popupWindowChoose.setFocusable(true);
        popupWindowChoose.setOutsideTouchable(true);
        // Anchored at the top-left of focusView's window with no offset, so the full-size popup
        // covers it.
        popupWindowChoose.showAtLocation(focusView, Gravity.TOP | Gravity.START, 0, 0);
    }


    /**
     * 导航选择Dialog
     */
    private void showGuideDialog() {
        GuideDialog dialog = new GuideDialog(mContext);
        dialog.setOnChoiceMapDialogListener(new GuideDialog.OnChoiceMapDialogListener() {
            @Override
            public void choiceMap(int mapType) {
                // The user's map choice is passed to intoGuideMap.
                intoGuideMap(mapType);
            }
        });
        dialog.show();


        // The width is changed after show, once the dialog window exists. Example: a 1080-pixel
        // display gives a 918-pixel dialog.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        Activity activity = (Activity) mContext;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        params.width = (int) (width * 0.85);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 显示高清图
     */
    private void showHDImage() {
        // The image area and the analysis icon are always made visible, whether or not HD bytes
        // exist.
        iv_cloud_analyse.setVisibility(View.VISIBLE);
        map_cloud_detail_pic_content.setVisibility(View.VISIBLE);
        byte[] hdBytes = mBasicCloudService.imageHDByte;
        // A null or empty byte array shows the empty view, and both photo views are hidden.
        if (hdBytes != null && hdBytes.length > 0) {
            Bitmap bmp = ImageUtil.decodeByteArray(hdBytes);
            photoview_image.setImageBitmap(bmp);
            // The layer view is hidden in both branches, so only the decoded base image is shown.
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.VISIBLE);
            view_empty.setVisibility(View.INVISIBLE);
        } else {
            photoview_layer.setVisibility(View.INVISIBLE);
            photoview_image.setVisibility(View.INVISIBLE);
            view_empty.setVisibility(View.VISIBLE);
        }
        // The long-image view is hidden in every case.
        view_long.setVisibility(View.INVISIBLE);
    }

}
