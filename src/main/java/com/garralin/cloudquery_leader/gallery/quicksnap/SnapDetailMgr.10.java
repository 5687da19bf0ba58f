/*
 * Drives the detail screen for one Gallery record by handling its clicks and layout changes, with
 * a single onClick that dispatches on the view id. Most branches read the shared gallery field and
 * either update it through GalleryDbManager, or pass it to other managers reached through mUiMgr:
 * plot drawing, cloud service detail and cloud VIP detail. Results of cloud queries are read from
 * CloudDbManager by request id, grouped by service state, and then shown or re-requested. The
 * flags isDrawShap, isNeedSave and fromPhoto, together with the map data source and marker table,
 * are shared across branches, so gallery and both fragments must be set before their buttons are
 * used.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Implementing View.OnClickListener lets the one onClick below serve every button id listed in its
 * switch.
 */
public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private LinearLayout backPhotoReal;
    private ImageView snapToTask;
    /**
     * Marker table keyed by string; it is emptied together with m_vdsPolygon before a finished
     * cloud result is opened.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();
    /**
     * One of the three conditions that let the save button write to the database; it is reset to
     * false after a successful save and when plot drawing is opened.
     */
    private boolean isDrawShap = false;

    private View dikuaiImg;
    /**
     * Marker for the video being played; pressing back in the photo view removes it from
     * m_vdsPolygon and sets it to null.
     */
    private Marker playingVideoMaker;
    private RealPhotoFragment photoFragment;
    private ExternalSituationFragment situationFragment;
    private AudioRecordButton audioRecordBt;

    /**
     * When true, save and delete skip refreshListDatas, and the no-change save message reads as
     * already saved instead of unchanged.
     */
    private boolean fromPhoto;
    private Gallery gallery;
    private boolean isNeedSave;
    /**
     * When true, the cloud button only shows a toast that downloading is required first.
     */
    private boolean mIsOnlinePreview;
    /**
     * Starts as null, yet the cloud-result path and the photo back button call clear and remove on
     * it without a null check, so it must be assigned before those run.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Receives failure text from GalleryDbManager calls, which is then shown in a toast.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Receives failure text from CloudDbManager lookups, appended to the failed-query toast.
     */
    private StringBuffer strErr = new StringBuffer();


    @Override
    public void onClick(View view) {
        // Branches that read gallery, situationFragment or photoFragment have no null check, so
        // those must be set before their buttons are clickable.
        switch (view.getId()) {

            case R.id.dikuai_img:
                // Gallery type 908 refuses plot drawing with a toast and returns before the layout
                // is hidden.
                if (gallery.getGalleryType() == 908) {
                    Toast.makeText(mContext,"任务不支持绘制地块范围！",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hides this screen and clears the drawn flag, then shows the plot area manager
                // before handing it the same gallery.
                hiddenLayout();
                isDrawShap = false;
                mUiMgr.getPlotAreaMgr().showLayout();
                mUiMgr.getPlotAreaMgr().setData(gallery);
                break;
            case R.id.snap_detail_iv_nav:
                // The selected state of the nav icon serves as the marker that there is no
                // boundary or photo. A warning snackbar with a 50dp minimum height is used when
                // the app has a content view, and a centered toast otherwise.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0)
                                .setMinHeight(0, DensityUtil.dip2px(mContext, 50)).setPromptThemBackground(Prompt.WARNING).show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                } else {
                    navToGallery();
                }
                break;
            case R.id.snap_detail_iv_locate:
                locate(true);
                break;
            case R.id.snap_detail_iv_focus:
                // Focusing needs a non-null, non-empty shape string; otherwise a toast says no
                // range has been drawn.
                if (gallery.getShape() != null && !gallery.getShape().equals("")) {
                    focusAndZoomToGalleryShape(gallery);
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.snap_detail_iv_cloud:
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext,"接收下载后，才能支持云查询！");
                }
                else {
                    // Without a shape the user is told to draw one, and dikuaiImg is clicked in
                    // code, which runs the plot-drawing branch above (or its type 908 toast).
                    if (gallery.getShape() != null && !gallery.getShape().equals("")) {
                        // An empty request id means no query exists yet for this gallery, so a new
                        // one is sent.
                        if (TextUtils.isEmpty(gallery.getRequestId())) {
                            sendNewCloudQuery(gallery);
                        } else {
                            // The root carries only the request id; the lookup fills in the rest,
                            // including its services.
                            CloudServiceRoot mCloudServiceRoot = new CloudServiceRoot();
                            mCloudServiceRoot.setRequestId(gallery.getRequestId());

                            // The lookup fills mCloudServiceRoot in place. When it returns false,
                            // the error text is shown to the user.
                            if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(mCloudServiceRoot, strErr)) {
                                List<String> successTag = new ArrayList<>();
                                List<String> cloudQueryingTag = new ArrayList<>();
                                List<String> faildTag = new ArrayList<>();

                                // Group the service tags by their state (1, 3, -1)
                                for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                                    if (service.state == 1) {
                                        successTag.add(service.tag);
                                    } else if (service.state == 3) {
                                        cloudQueryingTag.add(service.tag);
                                    } else if (service.state == -1) {
                                        faildTag.add(service.tag);
                                    }
                                }

                                // Every service has ended in state 1 or -1. Map overlays are
                                // cleared and this layout is hidden before a result screen is
                                // chosen.
                                if (successTag.size() + faildTag.size() == mCloudServiceRoot.getCloudServices().size()) {
                                    m_vdsPolygon.clear();
                                    arrowMarkers.clear();
                                    hiddenLayout();

                                    // Tag families are tried in a fixed order, and only the first
                                    // family found among the successful tags is shown. The list
                                    // test needs an exact tag, while the loop below matches by
                                    // substring.
                                    if (successTag.contains("省级基础")) {
                                        // Each successful service whose tag contains the family
                                        // text is loaded by id and shown. With several matches,
                                        // each one calls showLayout and setData again, so the last
                                        // one stays on screen.
                                        for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                                            if (successTag.contains(service.tag) && service.tag.contains("省级基础")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                // A fresh CloudService holding only the id is filled
                                                // from the database; on failure the toast shows
                                                // strErr and the whole click returns.
                                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                    String tempTaskName = "";
                                                    // The task name comes from the situation fragment's
                                                    // place-name field, trimmed. It stays empty when the
                                                    // fragment or field is null.
                                                    if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                        tempTaskName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                                    }
                                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, CloudMod.Gallery, tempTaskName, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }

                                            }
                                        }

                                    } else if (successTag.contains("省级高级")) {
                                        for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                                            if (successTag.contains(service.tag) && service.tag.contains("省级高级")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                                    String tempTaskName = "";
                                                    if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                        tempTaskName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                                    }
                                                    // The service's analyzeType_exchange is turned into
                                                    // query items using the tag and the app's cloud node
                                                    // list. If any item's display name contains the
                                                    // multi-year text, the VIP detail manager is shown
                                                    // instead and the click returns at once.
                                                    List<CloudQueryItem> queryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                                    if (CollectionUtil.isNotEmpty(queryItems)) {
                                                        boolean isMY = false;
                                                        for (CloudQueryItem item : queryItems) {
                                                            if (item.getDisplayname().contains("多年")) {
                                                                isMY = true;
                                                                break;
                                                            }
                                                        }
                                                        if (isMY) {
                                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, cloudService, CloudMod.Gallery, tempTaskName, false, false, null,null );
                                                            return;
                                                        }
                                                    }

                                                    // No multi-year item, or an empty item list, falls
                                                    // through to the regular service detail manager.
                                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, CloudMod.Gallery, tempTaskName, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }

                                    } else if (successTag.contains("省级时序")) {
                                        // Same flow as the previous family, with the same
                                        // multi-year check deciding between the VIP and regular
                                        // detail managers.
                                        for (CloudService service : mCloudServiceRoot.getCloudServices()) {
                                            if (successTag.contains(service.tag) && service.tag.contains("省级时序")) {
                                                CloudService cloudService = new CloudService();
                                                cloudService.id = service.id;
                                                if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudService, strErr)) {
                                                    String tempTaskName = "";
                                                    if (situationFragment != null && situationFragment.getPlaceNameEdt() != null) {
                                                        tempTaskName = situationFragment.getPlaceNameEdt().getText().toString().trim();
                                                    }
                                                    List<CloudQueryItem> queryItems = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudService.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                                    if (CollectionUtil.isNotEmpty(queryItems)) {
                                                        boolean isMY = false;
                                                        for (CloudQueryItem item : queryItems) {
                                                            if (item.getDisplayname().contains("多年")) {
                                                                isMY = true;
                                                                break;
                                                            }
                                                        }
                                                        if (isMY) {
                                                            mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                            mUiMgr.getCloudVipDetailNewMgr().setData(mCloudServiceRoot, cloudService, CloudMod.Gallery, tempTaskName, false, false, null,null);
                                                            return;
                                                        }
                                                    }

                                                    mUiMgr.getCloudServiceDetailMgr().showLayout();
                                                    mUiMgr.getCloudServiceDetailMgr().setData(mCloudServiceRoot, cloudService, CloudMod.Gallery, tempTaskName, false, false, null, null);
                                                } else {
                                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                                    return;
                                                }
                                            }
                                        }
                                    }

                                    // Returns after a finished root is handled, including the case
                                    // where no family matched and nothing new is shown.
                                    return;
                                } else if (cloudQueryingTag.size() + faildTag.size() == mCloudServiceRoot.getCloudServices().size()) {
                                    sendNewCloudQuery(gallery);
                                } else {
                                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                            }
                        }
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, "请绘制地块后查询");
                        dikuaiImg.callOnClick();
                    }
                }
                break;
            case R.id.wy_snap_detail:
                // After the situation fragment is shown, the back-photo click is triggered to
                // leave photo view and drop any playing video marker.
                showSituationFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.snap_detail_save:
                // Writes only if a shape was drawn or either fragment reports a change. Both
                // fragments are used without a null check.
                if (isDrawShap || situationFragment.checkChange()||photoFragment.checkChange()) {
                    // The fragment copies its form values into gallery before the database write.
                    // Type 908 also gets task state 1.
                    situationFragment.save(gallery);
                    if (gallery.getGalleryType() == 908){
                        gallery.setTaskState(1);
                    }

                    // On failure only the error is shown and no flag is reset, so the same changes
                    // can be saved again.
                    if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery,true, error)) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        // After success the change baselines are reset in both fragments and
                        // isNeedSave is set to true. The record is marked as not applied, and the
                        // list is refreshed only when the screen was not opened from a photo.
                        isDrawShap = false;
                        Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                        isNeedSave = true;
                        situationFragment.setOrginGallery(gallery);
                        photoFragment.resetChange();
                        situationFragment.saveOk();
                        if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        }
                        if (!fromPhoto){
                            refreshListDatas();
                        }
                    }
                } else {
                    // Nothing changed, so no database call is made; only the message differs by
                    // fromPhoto.
                    if (fromPhoto){
                        Toast.makeText(mContext, "信息已保存！", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(mContext, "信息未更改，无需保存！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.photo_snap_detail:
                showPhotoFG(false);
                break;
            case R.id.back_photo_real:
                // The playing video marker is removed only when a photo fragment exists, since the
                // branch is skipped as a whole when it is null.
                if (photoFragment!=null){
                    photoFragment.onBackPhotoClick();
                    if (playingVideoMaker!=null){
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.save_photo_real:
                if (photoFragment!=null){
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.del_photo_real:
                if (photoFragment!=null){
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.wy_jbxx_detail:
                showWyJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            // Casts mContext, so this button works only when the context is an Activity.
            case R.id.back_snap_detail:
                ((Activity)mContext).onBackPressed();
                break;
            case R.id.snap_detail_back:
                snapBackBtnClick();
                break;
            case R.id.iv_task_detail_upload:
                uploadConfirm();
                break;
            case R.id.iv_task_detail_sync:
                sync();
                break;
            case R.id.snap_to_task:
                snapToTask();
                break;
            case R.id.snap_detail_del:
                // Confirmation dialog created with mode 2; the deletion runs only from its confirm
                // callback.
                final LogoffDialog logoffDlg = new LogoffDialog(mContext, null, "确定删除吗？", 2);
                logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dialog) {
                        logoffDlg.dismiss();
                        // Deletes the gallery and its operation records. On success isNeedSave
                        // becomes false before backBtnClick, and the list is refreshed unless the
                        // screen came from a photo.
                        if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error)) {
                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                            isNeedSave = false;
                            backBtnClick();
                            if (!fromPhoto) {
                                refreshListDatas();
                            }
                        }
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dialog.dismiss();
                    }
                });
                logoffDlg.show();
                // Width and height ratios are applied after show() is called.
                logoffDlg.setWH(0.85, 0.22);
                break;
        }
    }

    private ImageView snapDetailIvNav;
    private ScrollLayout scrollLayout;
    /**
     * Offsets pushed into scrollLayout again on every content height change.
     */
    private int exitOffset;
    private int maxOffset;

    @Override
    public void onContentLayoutHeightChange(int height) {
        super.onContentLayoutHeightChange(height);
        if (scrollLayout != null) {
            scrollLayout.setMaxOffset(maxOffset);
            scrollLayout.setExitOffset(exitOffset);
            invalidateScrollLayout(scrollLayout.getCurrentStatus());
            refreshWidgetLoc(scrollLayout.getCurrentStatus());
        }
    }

    /**
     * Cancelling the request with code 12 clears the audio button's record-permission flag if it
     * was set, then warns that features may not work. audioRecordBt must be non-null here.
     */
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        if (audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(false);
        }
        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    /**
     * Denial is received but deliberately handled with no action.
     */
    @PermissionDenied
    public void permissionDenied() {
    }

}
