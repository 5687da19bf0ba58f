/*
 * Dispatches every click on a task-plot detail screen by view id: photo viewing and position
 * adjustment, video requests, tab switching, drawing a plot boundary, map focus, cloud queries,
 * navigation and splitting a plot into pieces. Most branches read the plot's fields from
 * tuBanKeyValue, which holds values such as f_status, f_shape, f_shape1, f_requestid and
 * f_sfydjzl. The visibility of view_move works as the adjust-mode flag: while it is visible, most
 * photo and tab actions are refused. Screen changes go through mUiMgr, which hides this layout and
 * shows and fills another manager's layout.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.checkcodealgorithm.SM3Utils;
import com.garralin.cloudquery_leader.video.db.VideoDbManager;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.LogoffDialog2;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for its views and as the fragment keyboard listener. Every action is
 * routed through the single onClick method below.
 */
public class ConfigTaskTubanNewDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    ConfigTaskDataManager dataManager;
    ConfigTaskInfo taskInfo;
    ConfigTaskTuban configTaskTuban;
    /**
     * Map layer that holds the playing-video marker. The cloud-query branch clears it before
     * opening the cloud detail screen.
     */
    LocalVectorDataSource m_vdsPolygon = null;
    /**
     * Marker that is removed from m_vdsPolygon and set to null when the photo viewer is closed
     * through back_photo_real.
     */
    private Marker playingVideoMaker;
    private boolean mIsOnlinePreview;
    /**
     * Photo chosen for position adjustment. Its lon, lat and azimuth are the reset point, and it
     * is saved when adjust mode closes.
     */
    private Media moveMedia;
    private LinearLayout backPhotoReal;
    /**
     * The four dis* offsets and the two roate* offsets are checked when adjust mode closes. If all
     * of them are zero, nothing is saved. After a save they are set back to zero.
     */
    private int disBOTTOM;
    private int disLEFT;
    private int disRIGHT;
    private int disTOP;
    private BasePhotoFragment photoFragment;
    /**
     * Position and azimuth saved as the photo enters adjust mode. They are used by moveReset.
     */
    private double resetRoate;
    private double resetX;
    private double resetY;
    private int roateLEFT;
    private int roateRIGHT;
    private ImageView snapDetailIvNav;
    private TextView tab1Tv;
    private TextView tab2Tv;
    private LinearLayout task_detail_video_ll;
    private View view_move;
    private TextView wyTitle;

    /**
     * Arrow markers keyed by string. They are cleared together with m_vdsPolygon before the cloud
     * detail screen opens.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * Error buffer passed to updateCloud. strErr is used for the reads and query errors.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Set to false whenever the plot-drawing screen is opened from here.
     */
    private boolean isDrawShap = false;
    private StringBuffer strErr = new StringBuffer();
    /**
     * Field name to value map for the current plot, read by most click branches.
     */
    Map<String, String> tuBanKeyValue = new HashMap<>();

    @Override
    public void onClick(View v) {
        // Each branch is picked by view id. Many branches start with the same adjust-mode guard,
        // so a pending photo adjustment must be closed before doing anything else.
        int id = v.getId();
        if (id == R.id.photo_snap_detail) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            showPhotoFG(false);
        } else if (id == R.id.del_photo_real) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            if (photoFragment != null) {
                photoFragment.onDelPhotoClick();
            }
        } else if (id == R.id.save_photo_real) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            if (photoFragment != null) {
                photoFragment.onSavePhotoClick();
            }
        } else if (id == R.id.back_photo_real) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            if (photoFragment != null) {
                photoFragment.onBackPhotoClick();
                // The video marker is removed only when a photo fragment exists to receive the
                // back action.
                if (this.playingVideoMaker != null) {
                    m_vdsPolygon.remove(this.playingVideoMaker);
                    this.playingVideoMaker = null;
                }
            }
        } else if (id == R.id.task_detail_video_ll) {
            // An f_status of "1" marks a task that has not been submitted, so no video request can
            // be sent for it yet.
            if (tuBanKeyValue.get("f_status").equals("1")) {
                ToastUtil.showMsg(mContext, "任务未提交，无法发送视频请求！");
                return;
            }
            // The request is keyed by the task's f_bizid plus the plot's f_id, which stops
            // duplicate requests for the same plot.
            if (Boolean.valueOf(VideoDbManager.getInstance(mContext).isRequestVideo(taskInfo.f_bizid, tuBanKeyValue.get("f_id")))) {
                ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                return;
            }
            sendVideo();
        } else if (id == R.id.back_config_task_detail) {
            ((Activity) mContext).onBackPressed();
        } else if (id == R.id.tab_child) {
            // These three tabs skip the adjust-mode guard. The callOnClick that follows runs the
            // listener set on backPhotoReal, which closes any open photo view.
            showChildFG();
            backPhotoReal.callOnClick();
        } else if (id == R.id.tab_cloudservices) {
            showCloudServicesTabFragment();
            backPhotoReal.callOnClick();
        } else if (id == R.id.tab_screenshot) {
            showScreenshotFragment();
            backPhotoReal.callOnClick();
        } else if (id == R.id.wjbs_jbxx_detail) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            // The tab title text is passed as the key for showTabFragment, so the same method
            // serves all three titled tabs.
            showTabFragment(tab1Tv.getText().toString());
            backPhotoReal.callOnClick();
        } else if (id == R.id.tab_2) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsgInCenterShort(mContext, "请先退出调整模式");
                return;
            }
            showTabFragment(tab2Tv.getText().toString());
            backPhotoReal.callOnClick();
        } else if (id == R.id.wy_snap_detail) {
            if (view_move.getVisibility() == View.VISIBLE) {
                ToastUtil.showMsg(mContext, "请先退出调整模式");
                return;
            }
            showTabFragment(wyTitle.getText().toString());
            backPhotoReal.callOnClick();
        } else if (id == R.id.dikuai_img) {
            // For "gzlq" tasks, the right type (f_qllx) and whether registration material exists
            // (f_sfydjzl) must be set before drawing starts.
            if ("gzlq".equals(taskInfo.f_remark)) {
                // String.valueOf turns a null field into the text "null". That is why the next
                // line checks for that literal as well as for empty.
                String changeAddress = String.valueOf(getTabField("f_qllx"));
                if (TextUtils.isEmpty(changeAddress) || "null".equals(changeAddress)) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先选择权利类型");
                    return;
                }
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_sfydjzl"))) {
                    ToastUtil.showMsgInCenterLong(mContext, "请先选择是否有登记资料");
                    return;
                }
            }
            // Tasks that allow offline work skip both checks. Other tasks need both an online
            // login and a live network connection.
            if (!taskInfo.allowOfflineWork()) {
                if (!mApp.isOnlineLogin()) {
                    ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
                    return;
                } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
            }
            // Drawing is allowed when the task allows editing (f_allownedit == 1) or when this
            // user created the plot (f_ismycreate "1").
            if (taskInfo.f_allownedit == 1 || "1".equals(tuBanKeyValue.get("f_ismycreate"))) {
                // With no shape in either f_shape or f_shape1, the drawing screen opens at once.
                // Otherwise the user must first confirm redrawing over the existing shape.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                    hiddenLayout();
                    isDrawShap = false;
                    if ("gzlq".equals(taskInfo.f_remark)) {
                        mUiMgr.getConfigGzlqPlotScreenShotMgr().showLayout();
                        // The last argument is true only when f_sfydjzl is "1" or "2". Any other
                        // value, including empty, passes false.
                        mUiMgr.getConfigGzlqPlotScreenShotMgr().setData(taskInfo, configTaskTuban, false, 1, 3, "1".equals(tuBanKeyValue.get("f_sfydjzl")) || "2".equals(tuBanKeyValue.get("f_sfydjzl")));
                    } else {
                        mUiMgr.getConfigTaskPlotMultiMgr().showLayout();
                        mUiMgr.getConfigTaskPlotMultiMgr().setData(taskInfo, configTaskTuban, false, 0);
                    }
                } else {
                    final LogoffDialog dlg = new LogoffDialog(mContext, null, "当前项目区已有图形存在，是否确认重新调整项目区位置范围？", 2);
                    dlg.setOperateStr("取消", "确认调整");
                    dlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dlg.dismiss();
                            hiddenLayout();
                            isDrawShap = false;
                            if ("gzlq".equals(taskInfo.f_remark)) {
                                mUiMgr.getConfigGzlqPlotScreenShotMgr().showLayout();
                                mUiMgr.getConfigGzlqPlotScreenShotMgr().setData(taskInfo, configTaskTuban, false, 1, 3, "1".equals(tuBanKeyValue.get("f_sfydjzl")) || "2".equals(tuBanKeyValue.get("f_sfydjzl")));
                            } else {
                                mUiMgr.getConfigTaskPlotMultiMgr().showLayout();
                                mUiMgr.getConfigTaskPlotMultiMgr().setData(taskInfo, configTaskTuban, false, 0);
                            }
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                    // The size is set after show(). The values are passed as fractions, 0.91 and
                    // 0.24.
                    dlg.setWH(0.91, 0.24);
                }
            } else {
                Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.snap_detail_iv_locate) {
            // 定位
            locate(true);
        } else if (id == R.id.snap_detail_iv_focus) {
            //重新定位到图斑或标记。
            if (TextUtils.isEmpty(tuBanKeyValue.get("f_shape")) && TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                // With no shape, the plot can still be focused from its point.
                // StringUtil.getDouble falls back to 0 for missing or unparsable values, so a
                // missing, zero or negative lon or lat counts as having no location.
                if (StringUtil.getDouble(tuBanKeyValue.get("f_lon"), 0) > 0
                        && StringUtil.getDouble(tuBanKeyValue.get("f_lat"), 0) > 0) {
                    focusAndZoomToShapeWithoutMedia();
                } else {
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                }
            } else {
                focusAndZoomToShapeWithoutMedia();
            }
        } else if (id == R.id.snap_detail_iv_cloud) {

            // Online-preview plots have not been downloaded, so cloud query is refused for them.
            if (mIsOnlinePreview) {
                ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                return;
            }
            String strWkt = null;
            // f_shape1 takes priority over f_shape as the geometry. The split branch below uses
            // the same rule.
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                strWkt = tuBanKeyValue.get("f_shape1");
            } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                strWkt = tuBanKeyValue.get("f_shape");
            }
            if (!TextUtils.isEmpty(strWkt)) {
                // With no stored f_requestid, a new query is sent. Otherwise the stored query is
                // loaded and its services are sorted by state.
                if (TextUtils.isEmpty(tuBanKeyValue.get("f_requestid"))) {
                    sendNewCloudQuery(configTaskTuban);
                } else {
                    CloudServiceRoot root = new CloudServiceRoot();
                    root.setRequestId(tuBanKeyValue.get("f_requestid"));
                    if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(root, strErr)) {
                        // Services in state 1 are collected in state_1 and services in state 3 in
                        // state_3. Services in other states are only counted through the total
                        // size.
                        List<String> state_1 = new ArrayList<String>();
                        List<String> state_3 = new ArrayList<String>();
                        for (CloudService service : root.getCloudServices()) {
                            if (service.state == 1) {
                                state_1.add(service.tag);
                            } else if (service.state == 3) {
                                state_3.add(service.tag);
                            }
                        }
                        if (state_1.size() > 0) {
                            // The first sort ranks each tag by the last entry of tags it contains,
                            // or 0 if it contains none. For example, "高级查询" ranks 2 and "省级基础"
                            // ranks 3.
                            final String[] tags = {"基础查询", "专题", "高级查询", "省级基础", "省级高级", "时序查询", "省级时序"};
                            Collections.sort(state_1, new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    int pos1 = 0;
                                    int pos2 = 0;
                                    for (int i = 0; i < tags.length; i++) {
                                        if (s1.contains(tags[i])) {
                                            pos1 = i;
                                        }
                                        if (s2.contains(tags[i])) {
                                            pos2 = i;
                                        }
                                    }
                                    return pos1 - pos2;
                                }
                            });
                            // List.sort is stable, so this pass only moves the exact tag "省级基础" to
                            // the front and keeps the first sort's order for the rest. For
                            // example, [高级查询, 省级基础, 基础查询] becomes [基础查询, 高级查询, 省级基础] after the
                            // first sort, then [省级基础, 基础查询, 高级查询] after this one.
                            state_1.sort(new Comparator<String>() {
                                @Override
                                public int compare(String s1, String s2) {
                                    if (s1.equals("省级基础") && !s2.equals("省级基础")) {
                                        return -1;
                                    } else if (!s1.equals("省级基础") && s2.equals("省级基础")) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            //跳转
                            for (CloudService service : root.getCloudServices()) {
                                // Only the first service whose tag contains the top-ranked state-1
                                // tag is opened. The break below stops the loop after that
                                // service.
                                if (service.tag.contains(state_1.get(0))) {
                                    CloudService tmp = new CloudService();
                                    tmp.id = service.id;
                                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(tmp, strErr)) {
                                        String bh = "";
                                        // The plot's f_tbmc value is copied into the query's bh
                                        // and saved before the detail screen opens. If there is no
                                        // f_tbmc field, bh stays "".
                                        for (TaskField taskField : configTaskTuban.getTaskFields()) {
                                            if (taskField.f_fieldname.equals("f_tbmc")) {
                                                bh = (String) taskField.getValue();
                                                break;
                                            }
                                        }
                                        tmp.bh = bh;
                                        CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(tmp, error);

                                        CloudUtil.getCloudQueryItemsFromAnalyzeTypes(tmp.analyzeType_exchange, service.tag, mApp.getCloudNodeList());
                                        // The map layer and arrow markers are cleared before
                                        // switching to the cloud detail screen.
                                        m_vdsPolygon.clear();
                                        arrowMarkers.clear();

                                        hiddenLayout();
                                        mUiMgr.getCloudServiceDetailMgr2().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr2().setData(root, tmp, CloudMod.Gallery, null, false, false, null, null);
                                    } else {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    }
                                    break;
                                }
                            }
                        } else {
                            // With no state-1 service, the query is resent only when every service
                            // is in state 3. A root with zero services also passes this test,
                            // because both sizes are zero. In every other case the query is still
                            // being analysed.
                            if (state_3.size() == root.getCloudServices().size()) {
                                //全部失败
                                sendNewCloudQuery(configTaskTuban);
                            }else {
                                ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                            }
                        }
                    } else {
                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                    }
                }
            } else {
                Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.snap_detail_iv_nav) {
            // The nav button being selected means there is no boundary or photo to use as a
            // destination. The warning uses a snackbar when a content view exists and a toast
            // otherwise.
            if (snapDetailIvNav.isSelected()) {
                if (mApp.getContentView() != null) {
                    TSnackbar.make(mApp.getContentView(), "无地块边界或照片，无法设置目的地！", 0, 0)
                            .setMinHeight(0, DensityUtil.dip2px(mContext, 50))
                            .setPromptThemBackground(Prompt.WARNING).show();
                } else {
                    ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                }
                return;
            }
            navToGallery();
        } else if (id == R.id.iv_move_close) {
            view_move.setVisibility(View.INVISIBLE);
            // If no arrow moved or rotated the photo, closing adjust mode saves nothing.
            if (disTOP == 0 && disBOTTOM == 0 && disLEFT == 0 && disRIGHT == 0 && roateRIGHT == 0 && roateLEFT == 0) {
                return;
            }
            // The adjustment counter rises above 0 here. The location_photo_real branch refuses to
            // adjust any photo whose counter is non-zero, so each photo can be adjusted only once.
            moveMedia.setAdjustment(moveMedia.getAdjustment() + 1);
            // The EXIF write comes before the hash, so the SM3 value is taken from the file after
            // that call. If hashing throws, the hash is stored as "".
            moveMedia.writeIntoExif(mContext, Long.parseLong(moveMedia.getTime()));
            try {
                moveMedia.setF_sm3(SM3Utils.getFileSM3(moveMedia.getLocalPath()));
            } catch (Exception e) {
                moveMedia.setF_sm3("");
            }
            // The check code is recomputed after the new hash is set. The media row is then
            // updated by its f_id.
            moveMedia.calAndSetCheckCode(mContext);
            if (dataManager.updateMedia(moveMedia, " f_id = ? ", new String[]{
                    moveMedia.getId()
            })) {
                ToastUtil.showMsg(mContext, "调整成功！");
            } else {
                ToastUtil.showMsg(mContext, "调整失败！");
            }
            // The counters are cleared only after a save attempt. The early return above leaves
            // them already at zero.
            disTOP = 0;
            disBOTTOM = 0;
            disLEFT = 0;
            disRIGHT = 0;
            roateRIGHT = 0;
            roateLEFT = 0;
        } else if (id == R.id.iv_move_left) {
            // 1 上, 2 下, 3 左, 4 右, 5 右旋, 6 左旋
            moveArrowPoint(3);
        } else if (id == R.id.iv_move_right) {
            moveArrowPoint(4);
        } else if (id == R.id.iv_move_bottom) {
            moveArrowPoint(2);
        } else if (id == R.id.iv_move_top) {
            moveArrowPoint(1);
        } else if (id == R.id.iv_roate_left) {
            moveArrowPoint(6);
        } else if (id == R.id.iv_roate_right) {
            moveArrowPoint(5);
        } else if (id == R.id.tv_move_reset) {
            moveReset();
        } else if (id == R.id.location_photo_real) {
            // Adjustment is refused for photos that are already submitted, already adjusted once,
            // or synced from the cloud. Nothing happens when no photo is selected.
            if (moveMedia != null) {
                if (moveMedia.isApplied()) {
                    ToastUtil.showMsg(mContext, "该照片已经提交，无法进行调整！", 3000);
                    return;
                }
                if (moveMedia.getAdjustment() != 0) {
                    ToastUtil.showMsg(mContext, "该照片已经调整，无法再次调整！", 3000);
                    return;
                }
                if (moveMedia.isCloud()){
                    ToastUtil.showMsg(mContext, "同步的照片无法调整！", 3000);
                    return;
                }
                // Entering adjust mode records the photo's current lon, lat and azimuth as the
                // reset point. The azimuth defaults to 0 if it can't be parsed.
                view_move.setVisibility(View.VISIBLE);
                if (moveMedia != null) {
                    resetX = moveMedia.getLon();
                    resetY = moveMedia.getLat();
                    resetRoate = StringUtil.getDouble(moveMedia.getAzimuth(), 0);
                }
            }
        } else if (id == R.id.view_split) {
            String strWkt = null;
            if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape1"))) {
                strWkt = tuBanKeyValue.get("f_shape1");
            } else if (!TextUtils.isEmpty(tuBanKeyValue.get("f_shape"))) {
                strWkt = tuBanKeyValue.get("f_shape");
            }
            if (TextUtils.isEmpty(strWkt)) {
                ToastUtil.showMsgInCenterLong(mContext, "没有图斑可以分割");
                return;
            }
            // Split fields come from the task configuration. The first one supplies the tag used
            // to find earlier split pieces.
            String[] splitFields = taskInfo.getSplitFields();
            if (splitFields == null || splitFields.length == 0) {
                ToastUtil.showMsgInCenterLong(mContext, "未配置分割字段，不可以分割");
                return;
            }
            String tag = null;
            // Each configured split field found among the plot's fields must have a non-empty
            // value. A configured name that has no matching field is skipped without error.
            for (int i = 0; i < splitFields.length; i++) {
                //按内容匹配
                for (TaskField field : configTaskTuban.getTaskFields()) {
                    if (splitFields[i].equals(field.f_fieldname)) {
                        if (i == 0) {
                            // The tag is taken only from the first split field, and only when that
                            // field is present with a non-null value.
                            tag = field.value == null ? null : String.valueOf(field.value);
                        }
                        if (field.value == null || TextUtils.isEmpty(String.valueOf(field.value))) {
                            ToastUtil.showMsgInCenterLong(mContext, "分割字段没有值，不可以分割");
                            return;
                        }
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(tag)) {
                ToastUtil.showMsgInCenterLong(mContext, "分割字段值为空，不可以分割");
                return;
            }
            // Finds earlier split pieces: rows whose first split field contains the tag followed
            // by an underscore. Wildcard characters are escaped and single quotes are doubled for
            // the SQL literal. For example, tag "A1" matches "A1_1" but not "A12" or "A1" itself.
            String sql = "select * from " + taskInfo.f_tablename +" where "+splitFields[0]+" like '%" + tag.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("'", "''") + "\\_%' escape '\\'";
            List<ConfigTaskTuban> configTaskTubans = dataManager.selectDatas(sql, strErr);
            // If no earlier pieces exist, the splitter opens directly. Otherwise earlier pieces
            // block re-splitting unless each one allows it.
            if (CollectionUtil.isEmpty(configTaskTubans)) {
                showSplitMgr(strWkt);
            } else {
                boolean canReSplit = true;
                AAA:
                for (ConfigTaskTuban configTaskTuban : configTaskTubans) {
                    for (TaskField field : configTaskTuban.getTaskFields()) {
                        if ("f_status".equals(field.f_fieldname)) {
                            int status = Integer.parseInt(String.valueOf(field.value));
                            if (status == 2 || status == 7) {
                                continue AAA;
                            } else {
                                canReSplit = false;
                                break AAA;
                            }
                        }
                    }
                }
                String content = "";
                if (canReSplit) {
                    content = "再次分割会删除您之前分割的图斑，是否继续？";
                } else {
                    content = "您之前分割的图斑已提交，不可再次分割";
                }
                // With canReSplit false, the dialog gets only the "知道了" label and no second label.
                // The confirm handler below deletes pieces only when it runs.
                LogoffDialog2 dialog = new LogoffDialog2(mContext, content, null, 2);
                if (canReSplit) {
                    dialog.setOperateStr("否", "是");
                } else {
                    dialog.setOperateStr("知道了", null);
                }
                // The WKT is copied into this variable because strWkt is reassigned and so can't
                // be captured by the anonymous listener.
                String finalStrWkt = strWkt;
                dialog.setOnDialogListener(new LogoffDialog2.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog2 dialog) {
                        dialog.dismiss();
                        // On confirm, each earlier piece is deleted by its f_id with
                        // deleteDataCascadeById before the splitter opens on the current shape.
                        // Pieces whose f_id is empty are skipped.
                        for (ConfigTaskTuban configTask : configTaskTubans) {
                            for (TaskField field : configTask.getTaskFields()) {
                                if ("f_id".equals(field.f_fieldname)) {
                                    String id = String.valueOf(field.value);
                                    if (!TextUtils.isEmpty(id)) {
                                        dataManager.deleteDataCascadeById(id, false);
                                    }
                                    break;
                                }
                            }
                        }
                        showSplitMgr(finalStrWkt);
                    }

                    @Override
                    public void setcancel(LogoffDialog2 dialog) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                // The width is set after show() and passed as a fraction, 0.95.
                dialog.setWidth(0.95);
            }
        }
    }

}
