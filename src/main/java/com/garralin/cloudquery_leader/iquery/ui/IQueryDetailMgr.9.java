/*
 * Drives the detail screen for one inspection patch (bean): map markers built from its stored
 * media, map focus, locate and navigation controls, the cloud-query icon and the save and upload
 * buttons. onClick dispatches on view id to the photo fragment (photoFragment), the basic-info
 * fragment (jbxxFragment), map actions or the save/upload flows. Save and upload both copy the
 * fragments' edits into tempBean via saveTemp, check them, and pass tempBean to uploadData;
 * rejected uploads call resetTempToOrigin. refreshLayerDatas reloads medias from IQueryDbManager
 * and redraws them. refreshNavIcon and resetCloudIcon derive icon states from posList, medias and
 * the stored cloud-query records.
 */
package com.garralin.cloudquery_leader.iquery.ui;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryBaseInfoFragment;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryPhotoFragment;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import reactive.Observable;

import disposables.CompositeDisposable;

import disposables.Disposable;

import functions.ConsumerCallback;

import schedulers.SchedulerHelper;

//图斑详细页面
public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Its image is switched by resetCloudIcon to show whether this patch's cloud query is absent,
     * running or has results.
     */
    private ImageView snapDetailIvCloud;                     //云查询
    /**
     * Selected state means no destination is available: refreshNavIcon selects it, and the nav
     * click then warns instead of navigating.
     */
    private ImageView snapDetailIvNav;
    private IQueryPhotoFragment photoFragment;               //照片详情
    private IQueryBaseInfoFragment jbxxFragment;             //基础信息
    private ConfigTaskInfo taskInfo;                               //配置任务

    private ScrollLayout scrollLayout;                       // 控件可滚动移动
    private LinearLayout backPhotoReal;
    /**
     * Reapplied to scrollLayout with exitOffset on every content-height change, so both must
     * already hold the intended pixel values.
     */
    private int maxOffset;                                   // 最大控制范围大小
    private int exitOffset;                                  // 关闭布局最小值
    private AudioRecordButton audioRecordBt;

    /**
     * Task choices handed to IqueryUploadTipSelectDialog when there is no configured taskInfo.
     */
    private List<LownerConfigInfo> xcTaskList;
    /**
     * Target task for the current upload: null for a plain save, a new LownerConfigInfo carrying
     * taskInfo.f_bizid for a configured task, or the entry the user picked in the selector.
     */
    LownerConfigInfo uploadToBiz;

    /**
     * Vector source holding this screen's markers; refreshLayerDatas clears it, and the
     * playing-video marker is removed from it when the enlarged media view closes.
     */
    private LocalVectorDataSource m_vdsPolygon = null;       // 符号标注界面矢量数据
    /**
     * Emptied together with m_vdsPolygon and medias in refreshLayerDatas, so it never outlives the
     * markers it refers to.
     */
    private final Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    /**
     * Media rows for bean.xcId, reloaded by refreshLayerDatas; refreshNavIcon scans it for photos
     * that have coordinates.
     */
    private final List<Media> medias = new ArrayList<Media>();
    /**
     * Patch boundary points; focus and navigation both depend on it being non-empty.
     */
    private final List<MapPos> posList = new ArrayList<MapPos>();
    /**
     * Shared error buffer passed to the database calls in refreshLayerDatas and resetCloudIcon.
     */
    private final StringBuffer strErr = new StringBuffer();
    /**
     * Holds the save and upload timer subscriptions; when it is null they are not tracked.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Marker for a video being played; non-null only while an enlarged media view may be open.
     */
    private Marker playingVideoMaker;
    private IQueryBean bean;                                        //巡查图斑
    /**
     * Working copy filled by saveTemp and passed to uploadData; resetTempToOrigin restores it
     * whenever an upload is refused.
     */
    private IQueryBean tempBean;

    private boolean needFinishMgr = false;

    @Override
    public void onClick(View v) {
        // Each id maps to one branch; ids not listed here are ignored.
        if (v.getId() == R.id.back_snap_detail) {            //返回
            ((MainActivity) mContext).onBackPressed();

        } else if (v.getId() == R.id.photo_snap_detail) {             //照片
            showPhotoFG();

        } else if (v.getId() == R.id.wy_jbxx_detail) {
            showWyJbxxFG();

            // Simulates the back button of the enlarged photo view, so switching to basic info
            // also closes any open big media and drops the playing-video marker.
            backPhotoReal.callOnClick();

        } else if (v.getId() == R.id.del_photo_real) {
            if (photoFragment != null) {
                photoFragment.onDelPhotoClick();
            }
        } else if (v.getId() == R.id.save_photo_real) {
            if (photoFragment != null) {
                photoFragment.onSavePhotoClick();
            }
        } else if (v.getId() == R.id.back_photo_real) {
            // Back only acts while the photo fragment is showing an enlarged media item; otherwise
            // the click has no effect.
            if (photoFragment != null && photoFragment.isShowingBigMedia()) {
                photoFragment.onBackPhotoClick();

                if (playingVideoMaker != null) {
                    // The playing marker is removed from the vector source and the reference
                    // cleared, so a later back click cannot remove it twice.
                    m_vdsPolygon.remove(playingVideoMaker);
                    playingVideoMaker = null;
                }
            }
        } else if (v.getId() == R.id.snap_detail_iv_focus) {//图斑聚焦
            // Focus needs boundary points; with an empty posList the user gets a toast that there
            // is no coordinate range.
            if (CollectionUtil.isNotEmpty(posList)) {
                focusAndZoomToBitmap(posList, false);

            } else {
                Toast.makeText(mContext, "没有坐标范围", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.snap_detail_iv_locate) {//定位
            locate(true);

        } else if (v.getId() == R.id.snap_detail_iv_nav) {
            // A selected icon means refreshNavIcon found neither boundary points nor a located
            // photo. The warning goes to a snackbar on the app content view, or to a centred toast
            // when there is none.
            if (snapDetailIvNav.isSelected()) {
                if (mApp.getContentView() != null) {
                    TSnackbar snackbar = TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0);
                    snackbar.setMinHeight(0, DensityUtil.dip2px(mContext, 50));
                    snackbar.setPromptThemBackground(Prompt.WARNING).show();
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                }
            } else {
                navToGallery();
            }
        } else if (v.getId() == R.id.snap_detail_iv_cloud) {//云查询
            // A cloud query requires the patch boundary WKT. Without a stored requestId_normal a
            // new query is sent; with one, the existing query's details are opened.
            if (TextUtils.isEmpty(bean.getImgLocWkt())) {
                ToastUtil.showMsg(mContext, "边界为空");
                return;
            }
            if (TextUtils.isEmpty(bean.requestId_normal)) {
                sendNewCloudQuery();
            } else {
                seeCloudDetail(bean.requestId_normal);
            }
        } else if (v.getId() == R.id.bottom_save) {
            Log.i("iquery", "onClick save: " + bean.sdqk);
            //调查对象与变化地类
            if (jbxxFragment != null) {
                // Focus is cleared first so the fragment's input loses focus before the checks,
                // which run in a later main-thread callback after the timer.
                jbxxFragment.clearFocus();
            }
            // The timer length is 100 microseconds, not milliseconds; its only job is to move the
            // checks onto a later main-thread pass.
            Disposable disposable = Observable.timer(100, TimeUnit.MICROSECONDS)
                    .observeOn(SchedulerHelper.mainThread())
                    .subscribe(new ConsumerCallback<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // Three gates in order: the area value must be valid (no message is
                            // shown here when it is not), something must have changed in either
                            // fragment, and the change type and area must be filled in. Only then
                            // is tempBean saved without upload.
                            if (jbxxFragment.isMjValueValid()) {
                                if (jbxxFragment.checkChange() || photoFragment.checkChange()) {
                                    if (jbxxFragment.isSuccessChanged()) {
                                        // Clearing uploadToBiz marks this as a local save that is
                                        // not tied to any task.
                                        needFinishMgr = false;
                                        uploadToBiz = null;
                                        saveTemp();
                                        //正常保存
                                        uploadData(tempBean, false, false);
                                    } else {
                                        ToastUtil.showShortMsgInUI(mContext, "您尚未选择变化地类和变化地类面积，请先填写完整");
                                    }
                                } else {
                                    ToastUtil.showShortMsgInUI(mContext, "系统检测到信息未变化，如需保存请先修改");
                                }
                            }
                        }
                    });

            // Tracked so the pending callback can be disposed together with the screen's other
            // subscriptions.
            if (compositeDisposable != null) {
                compositeDisposable.add(disposable);
            }
        } else if (v.getId() == R.id.bottom_upload) {
            Log.i("iquery", "onClick save: " + bean.sdqk);
            //调查对象与变化地类
            if (jbxxFragment != null) {
                jbxxFragment.clearFocus();
            }
            Disposable disposable = Observable.timer(100, TimeUnit.MICROSECONDS)
                    .observeOn(SchedulerHelper.mainThread())
                    .subscribe(new ConsumerCallback<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // Upload copies the edits into tempBean before any check, so every
                            // refusal path below calls resetTempToOrigin to undo that copy.
                            if (jbxxFragment.isMjValueValid()) {
                                saveTemp();
                                if (taskInfo != null) {
                                    // For a configured task flagged isGdjcph, the patch's
                                    // land-class change must match mApp's Gdjc configs, or a
                                    // one-button notice is shown and nothing is uploaded.
                                    if (taskInfo.isGdjcph() && !tempBean.isDlMatchGdjcph(mApp.getGdjcConfigs())) {
                                        resetTempToOrigin();
                                        final GwContentWrapDialog tipDlg = new GwContentWrapDialog(mContext, null,
                                                "根据工作要求，只有涉及到耕地流出至其他农用地和耕地流入的变化的才允许提交到该任务。请确认巡查结果");
                                        tipDlg.show();
                                        // A null left text with only a right "OK" button makes
                                        // this a notice dialog; the left callback stays empty.
                                        tipDlg.setLeftButtonText(null);
                                        tipDlg.setRightButtonText("确定");
                                        tipDlg.setContentGravity(Gravity.LEFT);
                                        tipDlg.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                            @Override
                                            public void onLeftButtonClick() {

                                            }

                                            @Override
                                            public void onRightButtonClick() {
                                                tipDlg.dismiss();
                                            }
                                        });
                                        return;
                                    }

                                    // The configured task becomes the upload target by copying its
                                    // f_bizid into a new LownerConfigInfo; the upload is not
                                    // treated as single.
                                    uploadToBiz = new LownerConfigInfo();
                                    uploadToBiz.lowerId = taskInfo.f_bizid;
                                    //正常保存
                                    needFinishMgr = false;
                                    uploadData(tempBean, true, false);
                                } else {
                                    //单独任务，根据属性少判断项，弹窗选择
                                    if (!tempBean.canUpload()) {
                                        resetTempToOrigin();
                                        if (TextUtils.isEmpty(tempBean.imageUrl)) {
                                            ToastUtil.showMsg(mContext, "已过期");
                                        } else {
                                            if (TextUtils.isEmpty(tempBean.sdqk)) {
                                                ToastUtil.showMsg(mContext, "提交任务需选择实地地类变化情况");
                                            } else {
                                                ToastUtil.showMsg(mContext, "提交任务需填写变化地类、面积");
                                            }
                                        }
                                        return;
                                    }

                                    // With no photo the user must confirm having visited the site
                                    // before the task selector opens; with photos the selector
                                    // opens directly.
                                    if (!tempBean.hasPhoto()) {
                                        GwContentWrapDialog dialog = new GwContentWrapDialog(mContext, "提示", "请确认是否去过现场，建议实地调查后再进行提交");
                                        // The check runs after the dialog is built but before
                                        // show, so a finishing activity never receives a dialog
                                        // window.
                                        if (ActivityUtil.isActivityFinishing(mContext)) {
                                            return;
                                        }
                                        dialog.show();
                                        dialog.setContentGravity(Gravity.LEFT);
                                        dialog.setLeftButtonText("确认提交");
                                        dialog.setRightButtonText("稍后提交");
                                        dialog.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                            @Override
                                            public void onLeftButtonClick() {
                                                dialog.dismiss();

                                                // The selector lists xcTaskList. The chosen task and
                                                // its isSingle flag become uploadToBiz and the third
                                                // uploadData argument.
                                                IqueryUploadTipSelectDialog uploadTipDialog =
                                                        new IqueryUploadTipSelectDialog(mContext, xcTaskList, true);
                                                uploadTipDialog.setOnChoiceDialogListener(new IqueryUploadTipSelectDialog.OnBizDialogListener() {
                                                    @Override
                                                    public void onChooseBiz(LownerConfigInfo configInfo, boolean isSingle) {
                                                        // Tasks flagged isGdjcph use canUploadToGdjc here,
                                                        // unlike the configured-task path, which uses
                                                        // isDlMatchGdjcph. A refusal restores tempBean and
                                                        // keeps nothing selected.
                                                        if (configInfo.isGdjcph() && !tempBean.canUploadToGdjc(mApp.getGdjcConfigs())) {
                                                            resetTempToOrigin();

                                                            final GwContentWrapDialog tipDlg = new GwContentWrapDialog(mContext, null,
                                                                    "根据工作要求，只有涉及到耕地流出至其他农用地和耕地流入的变化的才允许提交到该任务。请确认巡查结果，或选择其他任务提交。");
                                                            tipDlg.show();
                                                            tipDlg.setLeftButtonText(null);
                                                            tipDlg.setRightButtonText("确定");
                                                            tipDlg.setContentGravity(Gravity.LEFT);
                                                            tipDlg.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                                                @Override
                                                                public void onLeftButtonClick() {

                                                                }

                                                                @Override
                                                                public void onRightButtonClick() {
                                                                    tipDlg.dismiss();
                                                                }
                                                            });
                                                            return;
                                                        }

                                                        uploadToBiz = configInfo;
                                                        //正常保存
                                                        needFinishMgr = false;
                                                        uploadData(tempBean, true, isSingle);
                                                    }
                                                });
                                                uploadTipDialog.show();
                                                uploadTipDialog.setWidth(0.85);
                                            }

                                            @Override
                                            public void onRightButtonClick() {
                                                // Choosing "submit later" closes the prompt and
                                                // restores tempBean, so the earlier saveTemp copy is
                                                // discarded.
                                                dialog.dismiss();
                                                resetTempToOrigin();
                                            }
                                        });
                                    } else {
                                        // Same selection and Gdjc check as the no-photo path,
                                        // reached directly when the bean already has a photo.
                                        IqueryUploadTipSelectDialog uploadTipDialog =
                                                new IqueryUploadTipSelectDialog(mContext, xcTaskList, true);
                                        uploadTipDialog.setOnChoiceDialogListener(new IqueryUploadTipSelectDialog.OnBizDialogListener() {
                                            @Override
                                            public void onChooseBiz(LownerConfigInfo configInfo, boolean isSingle) {
                                                // On refusal tempBean is restored before the notice,
                                                // so a later attempt starts from the original values
                                                // again.
                                                if (configInfo.isGdjcph() && !tempBean.canUploadToGdjc(mApp.getGdjcConfigs())) {
                                                    resetTempToOrigin();

                                                    final GwContentWrapDialog tipDlg = new GwContentWrapDialog(mContext, null,
                                                            "根据工作要求，只有涉及到耕地流出至其他农用地和耕地流入的变化的才允许提交到该任务。请确认巡查结果，或选择其他任务提交。");
                                                    tipDlg.show();
                                                    tipDlg.setLeftButtonText(null);
                                                    tipDlg.setRightButtonText("确定");
                                                    tipDlg.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
                                                        @Override
                                                        public void onLeftButtonClick() {

                                                        }

                                                        @Override
                                                        public void onRightButtonClick() {
                                                            tipDlg.dismiss();
                                                        }
                                                    });
                                                    return;
                                                }

                                                uploadToBiz = configInfo;
                                                //正常保存
                                                needFinishMgr = false;
                                                uploadData(tempBean, true, isSingle);
                                            }
                                        });
                                        uploadTipDialog.show();
                                        uploadTipDialog.setWidth(0.85);
                                    }

                                }
                            }
                        }
                    });

            if (compositeDisposable != null) {
                compositeDisposable.add(disposable);
            }
        }
    }

    @Override
    public void onContentLayoutHeightChange(int diff) {
        // After the base class handles the height change, the offsets are pushed again and the
        // layout and widget positions are recomputed for the scroll layout's current status.
        super.onContentLayoutHeightChange(diff);

        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);

            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    /**
     * Runs when the permission request with code 13 is cancelled. The record button's flag is
     * cleared and the warning shown only if the button still believed it had permission, so
     * repeated cancels warn once.
     */
    @PermissionCancel(rquestCode = 13)
    public void permissionCancel() {
        if (audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(false);
            ToastUtil.showMsg(mContext, "录音权限拒绝后,将导致录音功能无法正常使用!");
        }
    }

    @Override
    public void removeLayout() {
        // The base removal runs before destroyLayout, which then releases this screen's own
        // resources.
        super.removeLayout();

        destroyLayout();
    }

    /**
     * Rebuilds the map layer from the database. Source, arrow markers and medias are emptied
     * first, so a failed or empty query leaves a blank layer and skips the locate step.
     */
    public void refreshLayerDatas(boolean locate) {
        m_vdsPolygon.clear();
        arrowMarkers.clear();
        medias.clear();

        // Errors from the query are written into strErr rather than thrown, and a null or empty
        // result is handled the same way.
        List<Media> selectMedias = IQueryDbManager.getInstance().
                selectMediasByIQueryId(bean.xcId, strErr);

        if (CollectionUtil.isNotEmpty(selectMedias)) {
            medias.addAll(selectMedias);

            showMediaLayers(medias);

            // Locating here passes false, unlike the locate button, which passes true.
            if (locate) {
                locate(false);
            }
        }
    }

    /**
     * A media counts as a destination only if its type is 1 and both latitude and longitude are
     * non-zero. Example: no boundary and one type-1 photo at lat 0 gives isShow false, so the icon
     * is selected.
     */
    public void refreshNavIcon() {
        // 导航目的地：地块边界点或带坐标的照片；都没有时图标置为选中（不可导航）
        List<Object> geoPoints = new ArrayList<Object>();
        if (CollectionUtil.isNotEmpty(posList)) {
            for (MapPos mapPos : posList) {
                Object geoPoint = PubDef.MapPos84ToGeoPoint(mapPos);
                geoPoints.add(geoPoint);
            }
        }

        // Boundary points win outright; media are scanned only when no boundary point was
        // converted.
        boolean isShow = CollectionUtil.isNotEmpty(geoPoints);
        if (!CollectionUtil.isNotEmpty(geoPoints)) {
            for (Media media : medias) {
                if (media.getType() == 1 && media.getLat() != 0 && media.getLon() != 0) {
                    isShow = true;
                    break;
                }
            }
        }
        // Selected is the inverse of isShow, matching the nav click branch, which treats selected
        // as unavailable.
        snapDetailIvNav.setSelected(!isShow);
    }

    /**
     * Chooses among three icons from the stored query record. If the database lookup returns
     * false, the icon is left as it was.
     */
    public void resetCloudIcon() {
        if (TextUtils.isEmpty(bean.requestId_normal)) {
            snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
        } else {
            CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
            cloudServiceRoot.setRequestId(bean.requestId_normal);
            if (CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)) {

                List<String> completeTypes = new ArrayList<>();
                List<String> runTypes = new ArrayList<>();

                List<CloudService> cloudServiceList = cloudServiceRoot.getCloudServices();
                // Each service's tag is collected by state: 1 into completeTypes and 3 into
                // runTypes. Other states are counted in neither list.
                for (CloudService baseCloudService : cloudServiceList) {
                    if (baseCloudService.state == 1) {
                        completeTypes.add(baseCloudService.tag);
                    } else if (baseCloudService.state == 3) {
                        runTypes.add(baseCloudService.tag);
                    }
                }

                // Any state-1 service shows the results icon, whatever the others are doing.
                if (completeTypes.size() > 0) {//有未查看的查询结果
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_result_icon_translucent);
                } else {
                    // Example: three services in states 3, 3 and 2 give runTypes size 2 against 3,
                    // so the in-progress icon is shown; if all three are in state 3, or the list
                    // is empty, the plain icon is shown.
                    if (runTypes.size() == cloudServiceRoot.getCloudServices().size()) {
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_icon_translucent);
                    } else {//查询中
                        snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                    }
                }
            }
        }
    }
}
