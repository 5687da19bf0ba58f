/*
 * Handles taps on a daily-task detail screen, switching its fragments, photo actions, plot
 * drawing, cloud-query results, map focus, navigation and video requests. onClick switches on the
 * tapped view's id, and most branches then branch again on taskPrj.getBizId(): "-7" routes to
 * lzgdWyxxFzFragment and lzgdTbList, "7" to jflzWyxxFzFragment and jflzFwList. Photo buttons go to
 * the info fragment while view_fg_fz is visible and to photoFragment otherwise. The cloud-query
 * branch loads the stored query tree for gallery's request id, groups its services by state, and
 * hands one of them to a detail manager obtained from mUiMgr. All branches share taskPrj, gallery,
 * the map data source m_vdsPolygon and the error buffers, so these must be set before any tap
 * arrives.
 */
package com.garralin.cloudquery_leader.dailytask;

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
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.video.db.VideoDbManager;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Serves as the click listener for the detail screen's buttons and also implements BaseFragment's
 * keyboard callback interface; most click branches read taskPrj and gallery without a null check,
 * so both must be assigned first.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Spots searched one by one for focusing when bizId is "-7" and gallery has no shape of its
     * own.
     */
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    /**
     * Ranges searched one by one for focusing when bizId is "7" and neither the project nor
     * gallery can be focused directly.
     */
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();

    /**
     * Task shown on this screen; its bizId picks the fragment and list a branch uses, and its
     * concrete subclass picks the bh value written back during cloud queries.
     */
    private TaskPrj taskPrj;
    /**
     * Record whose shape, shape1, request id, type and apply flag gate the drawing, cloud-query,
     * focus and video branches.
     */
    private Gallery gallery;
    /**
     * When true the cloud-query button only shows a toast and returns before gallery is read.
     */
    private boolean mIsOnlinePreview;

    private ImageView snapDetailIvNav;

    private TextView tv_fz_sdzp;
    private TextView tv_fz_sxxx;

    private LinearLayout backPhotoReal;
    private LinearLayout task_detail_video_ll;
    /**
     * Map data source holding drawn markers; the playing-video marker is removed from it on photo
     * back, and it is cleared together with arrowMarkers before a cloud-query detail opens.
     */
    private LocalVectorDataSource m_vdsPolygon = null;

    //用于绘制箭头
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();

    /**
     * Receives error text from updateCloud; its contents are never read in onClick.
     */
    private StringBuffer error = new StringBuffer();

    private View view_fz_back;
    private View view_fz_del;
    private View view_fg_fz;
    private View view_draw_zd;
    private BasePhotoFragment photoFragment;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;

    /**
     * Marker removed from m_vdsPolygon and reset to null when the photo fragment's back button is
     * used, so a second back does not remove it again.
     */
    private Marker playingVideoMaker;

    /**
     * Reset to false every time the plot-area manager is opened from the draw button.
     */
    private boolean isDrawShap = false;
    /**
     * Passed to each cloud database read; its text is appended to the "获取云查询失败！" toast when a read
     * returns false.
     */
    private StringBuffer strErr = new StringBuffer();

    /**
     * One switch on the view id; branches that end with return skip the trailing break, and ids
     * not listed fall to the empty default.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_snap_detail://关闭当前页面
                ((Activity) mContext).onBackPressed();
                break;
            case R.id.view_fz_del://案由--删除
                // Any bizId other than "-7" or "7" makes the delete button do nothing.
                if ("-7".equals(taskPrj.getBizId())) {
                    deleteLzgdFzDialog();
                } else if ("7".equals(taskPrj.getBizId())) {
                    deleteJflzFzDialog();
                }
                break;
            case R.id.tv_fz_sdzp://案由--实地照片
                // Photo tab: hides the info part of the active fragment, hides view_draw_zd and
                // colours this tab blue4 and the other black4; the info tab below does the
                // reverse.
                if ("-7".equals(taskPrj.getBizId())) {
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(false);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (jflzWyxxFzFragment != null) {
                        jflzWyxxFzFragment.setInfoVisible(false);
                    }
                }
                // Runs even when the fragment is null, so tab colours and view_draw_zd stay in
                // step with the tapped tab.
                view_draw_zd.setVisibility(View.GONE);
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
            case R.id.tv_fz_sxxx://案由--显示信息
                if ("-7".equals(taskPrj.getBizId())) {
                    if (lzgdWyxxFzFragment != null) {
                        lzgdWyxxFzFragment.setInfoVisible(true);
                    }
                } else if ("7".equals(taskPrj.getBizId())) {
                    if (jflzWyxxFzFragment != null) {
                        jflzWyxxFzFragment.setInfoVisible(true);
                    }

                }

                view_draw_zd.setVisibility(View.VISIBLE);
                tv_fz_sxxx.setTextColor(mContext.getResources().getColor(R.color.blue4));
                tv_fz_sdzp.setTextColor(mContext.getResources().getColor(R.color.black4));
                break;
            case R.id.view_fz_back://退出当前fragment
                // Passes false to the hide method for the fragment matching the bizId; other
                // bizIds leave the fragment shown.
                if ("-7".equals(taskPrj.getBizId())) {
                    hideLzgdFzFG(false);
                } else if ("7".equals(taskPrj.getBizId())) {
                    hideJflzFzFG(false);
                }
                break;
            case R.id.del_photo_real://照片--删除
                // view_fg_fz visibility decides the target: visible sends the action to the
                // bizId's info fragment, otherwise to photoFragment, whose absence ends onClick at
                // once.
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onDelPhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onDelPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment == null) {
                        return;
                    }
                    photoFragment.onDelPhotoClick();
                }
                break;
            case R.id.save_photo_real://照片--保存
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onSavePhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onSavePhotoClick();
                        }
                    }
                } else {
                    if (photoFragment == null) {
                        return;
                    }
                    photoFragment.onSavePhotoClick();
                }
                break;
            case R.id.back_photo_real://照片--返回
                if (view_fg_fz.getVisibility() == View.VISIBLE) {
                    if ("-7".equals(taskPrj.getBizId())) {
                        if (lzgdWyxxFzFragment != null) {
                            lzgdWyxxFzFragment.onBackPhotoClick();
                        }
                    } else if ("7".equals(taskPrj.getBizId())) {
                        if (jflzWyxxFzFragment != null) {
                            jflzWyxxFzFragment.onBackPhotoClick();
                        }
                    }
                } else {
                    if (photoFragment == null) {
                        return;
                    }
                    photoFragment.onBackPhotoClick();
                    // Only in the photoFragment path is the playing-video marker cleared; the
                    // info-fragment path leaves it on the map.
                    if (playingVideoMaker != null) {
                        m_vdsPolygon.remove(playingVideoMaker);
                        playingVideoMaker = null;
                    }
                }
                break;
            case R.id.photo_snap_detail://照片
                showPhotoFG(false);
                break;
            case R.id.wy_snap_detail://情况介绍
                showSituationFG(false);
                // Fires the click listener attached to backPhotoReal after the switch, so whatever
                // it does for the photo back button also runs here.
                backPhotoReal.callOnClick();
                break;
            case R.id.wjbs_jbxx_detail://外业任务--基本信息
                showWjbsJbxxFG(false);
                backPhotoReal.callOnClick();
                break;
            case R.id.dikuai_img://地块信息--绘制地块
                // Galleries of type 908 get a toast and no drawing screen.
                if (gallery.getGalleryType() == 908) {
                    Toast.makeText(mContext, "任务不支持绘制地块范围！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // With both shape and shape1 empty the plot-area manager opens straight away; with
                // either set, the same steps run only after the user confirms in the dialog. The
                // third setData argument is true only for bizId "-7" or "7".
                if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                    hiddenLayout();
                    isDrawShap = false;
                    mUiMgr.getPlotAreaMgr().showLayout();
                    mUiMgr.getPlotAreaMgr().setData(gallery, true, "-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId()), false);
                } else {
                    LogoffDialog dlg = new LogoffDialog(mContext, null, "当前项目区已有图形存在，是否确认重新调整项目区位置范围？", 2);
                    dlg.setOperateStr("取消", "确认调整");
                    dlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            // Same steps as the empty-shape branch, after closing the dialog.
                            dlg.dismiss();
                            hiddenLayout();
                            isDrawShap = false;
                            mUiMgr.getPlotAreaMgr().showLayout();
                            mUiMgr.getPlotAreaMgr().setData(gallery, true, "-7".equals(taskPrj.getBizId()) || "7".equals(taskPrj.getBizId()), false);
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            dlg.dismiss();
                        }
                    });
                    dlg.show();
                    // Size is set as fractions after show() has been called.
                    dlg.setWH(0.91, 0.24);
                }
                break;
            case R.id.snap_detail_iv_cloud://云查询
                if (mIsOnlinePreview) {
                    ToastUtil.showMsg(mContext, "接收下载后，才能支持云查询！");
                    return;
                }
                // shape1 wins over shape: shape1 empty and shape "A" gives "A"; both set gives
                // shape1.
                String polygonStr = TextUtils.isEmpty(gallery.getShape1()) ? gallery.getShape() : gallery.getShape1();
                if (TextUtils.isEmpty(polygonStr)) {
                    //没有地块
                    Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                    return;
                }
                //有地块
                if (TextUtils.isEmpty(gallery.getRequestId())) {
                    //没有配置信息或没有执行过 发起云查询
                    sendNewCloudQuery(gallery);
                    return;
                }
                //有云查询配置项
                CloudServiceRoot cloudServiceRoot = new CloudServiceRoot();
                cloudServiceRoot.setRequestId(gallery.getRequestId());
                // Fills cloudServiceRoot from the database by request id; if that read returns
                // false the branch ends with no message.
                if (CloudDbManager.getInstance(mContext).getRootCloudQueryFromDbByRequestId(cloudServiceRoot, strErr)) {
                    List<String> doingTags = new ArrayList<>();
                    List<String> faileTags = new ArrayList<>();
                    for (CloudService service : cloudServiceRoot.getCloudServices()) {
                        // Services in state 1 go to doingTags and those in state 3 to faileTags;
                        // any other state lands in neither list.
                        if (service.state == 1) {
                            doingTags.add(service.tag);
                        } else if (service.state == 3) {
                            faileTags.add(service.tag);
                        }
                    }

                    // At least one state-1 service opens a detail screen; otherwise the failed
                    // count decides between resending and a wait toast.
                    if (doingTags.size() > 0) {
                        //进行云查询页面，并展示详情！
                        m_vdsPolygon.clear();//清掉之前的所有标记
                        arrowMarkers.clear();
                        hiddenLayout();
                        // Only the first tag in the order 基础查询, 专题, 高级查询, 时序查询 is handled. The
                        // outer test needs a state-1 tag equal to the word, but the inner loop
                        // takes every service whose tag contains it, whatever its state.
                        if (doingTags.contains("基础查询")) {
                            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                                if (cloudService.tag.contains("基础查询")) {
                                    CloudService cloudQuery = new CloudService();
                                    cloudQuery.id = cloudService.id;
                                    // Loads the full query by id into cloudQuery; a failed read
                                    // shows a toast and returns, skipping any later matching
                                    // services.
                                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {

                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        //更新数据库-bh
                                        String bh = "";
                                        // bh comes from the task type: code for TaskXfjbPrj,
                                        // address for TaskDczfPrj, project name otherwise. bizId
                                        // "1" then replaces it with gallery's tbbh, so a
                                        // TaskXfjbPrj with bizId "1" stores tbbh.
                                        if (taskPrj instanceof TaskXfjbPrj) {
                                            bh = ((TaskXfjbPrj) taskPrj).getCode();
                                        } else if (taskPrj instanceof TaskDczfPrj) {
                                            bh = ((TaskDczfPrj) taskPrj).getAddress();
                                        } else {
                                            bh = taskPrj.getPrjName();
                                        }
                                        if ("1".equals(taskPrj.getBizId())) {
                                            bh = gallery.getTbbh();
                                        }
                                        cloudQuery.bh = bh;
                                        // Writes bh back before the detail is shown; the result is
                                        // not checked, and errors go only to the error buffer.
                                        CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudQuery, error);
                                        // Basic-query results always go to the service detail
                                        // manager with a null name, unlike the advanced and
                                        // time-series branches, which pass the root's name.
                                        mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, null, false, false, null,null);
                                    } else {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                }
                            }
                        } else if (doingTags.contains("专题")) {
                            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                                if (cloudService.tag.contains("专题")) {
                                    CloudService cloudQuery = new CloudService();
                                    cloudQuery.id = cloudService.id;
                                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {

                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        //更新数据库-bh
                                        String bh = "";
                                        if (taskPrj instanceof TaskXfjbPrj) {
                                            bh = ((TaskXfjbPrj) taskPrj).getCode();
                                        } else if (taskPrj instanceof TaskDczfPrj) {
                                            bh = ((TaskDczfPrj) taskPrj).getAddress();
                                        } else {
                                            bh = taskPrj.getPrjName();
                                        }
                                        if ("1".equals(taskPrj.getBizId())) {
                                            bh = gallery.getTbbh();
                                        }
                                        cloudQuery.bh = bh;
                                        CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudQuery, error);
                                        mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, null, false, false, null,null);
                                    } else {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                }
                            }
                        } else if (doingTags.contains("高级查询")) {
                            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                                if (cloudService.tag.contains("高级查询")) {
                                    CloudService cloudQuery = new CloudService();
                                    cloudQuery.id = cloudService.id;
                                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                        // The VIP detail layout is shown before the analysis items
                                        // are checked, and the service detail layout may be shown
                                        // over it afterwards.
                                        mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                        //更新数据库-bh
                                        String bh = "";
                                        if (taskPrj instanceof TaskXfjbPrj) {
                                            bh = ((TaskXfjbPrj) taskPrj).getCode();
                                        } else if (taskPrj instanceof TaskDczfPrj) {
                                            bh = ((TaskDczfPrj) taskPrj).getAddress();
                                        } else {
                                            bh = taskPrj.getPrjName();
                                        }
                                        if ("1".equals(taskPrj.getBizId())) {
                                            bh = gallery.getTbbh();
                                        }
                                        cloudQuery.bh = bh;
                                        CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudQuery, error);
                                        /**
                                         * 含多年分析项时展示高级查询详情，否则展示云查询详情
                                         */
                                        List<CloudQueryItem> cloudQueryItem_exchange = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudQuery.analyzeType_exchange, cloudService.tag, mApp.getCloudNodeList());
                                        // Analysis items are built from analyzeType_exchange, the
                                        // service tag and the app's cloud node list. If any
                                        // display name contains "多年", the VIP detail gets the data
                                        // and onClick returns; otherwise the service detail gets
                                        // it. E.g. items ["多年变化", "坡度"] pick VIP, ["坡度"] picks
                                        // service detail.
                                        if (CollectionUtil.isNotEmpty(cloudQueryItem_exchange)){
                                            for (CloudQueryItem cloudQueryItem : cloudQueryItem_exchange) {
                                                if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                    mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                    mUiMgr.getCloudVipDetailNewMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                                    // Returning here ends onClick, so further services
                                                    // whose tag contains this word are not processed.
                                                    return;
                                                }
                                            }
                                        }
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);

                                    } else {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                }
                            }
                        } else if (doingTags.contains("时序查询")) {
                            for (CloudService cloudService : cloudServiceRoot.getCloudServices()) {
                                if (cloudService.tag.contains("时序查询")) {
                                    CloudService cloudQuery = new CloudService();
                                    cloudQuery.id = cloudService.id;
                                    if (CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                        // Same flow as the 高级查询 branch, but selects services whose
                                        // tag contains 时序查询.
                                        mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                        //更新数据库-bh
                                        String bh = "";
                                        if (taskPrj instanceof TaskXfjbPrj) {
                                            bh = ((TaskXfjbPrj) taskPrj).getCode();
                                        } else if (taskPrj instanceof TaskDczfPrj) {
                                            bh = ((TaskDczfPrj) taskPrj).getAddress();
                                        } else {
                                            bh = taskPrj.getPrjName();
                                        }
                                        if ("1".equals(taskPrj.getBizId())) {
                                            bh = gallery.getTbbh();
                                        }
                                        cloudQuery.bh = bh;
                                        CloudDbManager.getInstance(mContext.getApplicationContext()).updateCloud(cloudQuery, error);
                                        /**
                                         * 含多年分析项时展示高级查询详情，否则展示云查询详情
                                         */
                                        List<CloudQueryItem> cloudQueryItem_exchange = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(cloudQuery.analyzeType_exchange, cloudService.tag, mApp.getCloudNodeList());
                                        if (CollectionUtil.isNotEmpty(cloudQueryItem_exchange)){
                                            for (CloudQueryItem cloudQueryItem : cloudQueryItem_exchange) {
                                                if (cloudQueryItem.getDisplayname().contains("多年")) {
                                                    mUiMgr.getCloudVipDetailNewMgr().showLayout();
                                                    mUiMgr.getCloudVipDetailNewMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);
                                                    return;
                                                }
                                            }
                                        }
                                        mUiMgr.getCloudServiceDetailMgr().showLayout();
                                        mUiMgr.getCloudServiceDetailMgr().setData(cloudServiceRoot, cloudQuery, CloudMod.Gallery, cloudServiceRoot.getName(), false, false, null,null);

                                    } else {
                                        ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                        return;
                                    }
                                }
                            }
                        }

                    } else {
                        // Reached with no state-1 service. If every service failed the query is
                        // sent again, otherwise a wait toast appears. Three services all in state
                        // 3 resend; two of three show the toast. An empty service list gives 0 ==
                        // 0 and also resends.
                        if (faileTags.size() == cloudServiceRoot.getCloudServices().size()) {
                            //全部失败，重新发起云查询
                            sendNewCloudQuery(gallery);
                        } else {
                            ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                        }
                    }
                }
                break;
            case R.id.snap_detail_iv_focus:
                // For bizId "7" with a TaskJflzPrj, the project's own focus is tried first. If
                // that fails and gallery has no shape, each range in jflzFwList is tried in order
                // and the first success returns. If gallery does have a shape, control drops to
                // the gallery focus below.
                if ("7".equals(taskPrj.getBizId()) && (taskPrj instanceof TaskJflzPrj)) {
                    if (focusAndZoomToJflzPrj((TaskJflzPrj) taskPrj)) {
                        return;
                    }
                    if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                        for (TaskJflzFw fw : jflzFwList) {
                            if (focusAndZoomToGalleryShapeWithoutMedia(fw)) {
                                return;
                            }
                        }
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    // For other tasks a missing shape falls back to lzgdTbList only when bizId is
                    // "-7"; every other bizId gets the "not drawn" toast straight away.
                    if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
                        if ("-7".equals(taskPrj.getBizId())) {
                            for (TaskLzgdTb tb : lzgdTbList) {
                                if (focusAndZoomToGalleryShapeWithoutMedia(tb)) {
                                    return;
                                }
                            }
                        }
                        Toast.makeText(mContext, "您还未勾绘地块范围", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Reached only when gallery has shape or shape1.
                focusAndZoomToGalleryShape(gallery);
                break;
            case R.id.snap_detail_iv_nav://导航
                // A selected nav icon blocks navigation. The warning goes in a top snackbar when
                // the app has a content view, else in a centred toast.
                if (snapDetailIvNav.isSelected()) {
                    if (mApp.getContentView() != null) {
                        TSnackbar.make(mApp.getContentView(),
                                "无地块边界或照片，无法设置目的地！", 0, 0)
                                .setMinHeight(0, DensityUtil.dip2px(mContext, 50)) // 设置SnackBar距离顶部的距离
                                .setPromptThemBackground(Prompt.WARNING) //显示不同颜色，根据提示类型
                                .show();
                    } else {
                        ToastUtil.showMsgInCenterShort(mContext, "无地块边界或照片，无法设置目的地！");
                    }
                    return;
                }
                navToGallery();
                break;
            case R.id.snap_detail_iv_locate://定位
                // Passes true to locate.
                locate(true);
                break;
            case R.id.task_detail_video_ll:

                if (gallery.isApply()) {
                    if (!gallery.isApply()) {

                        ToastUtil.showMsg(mContext, "新增任务未提交，无法发送视频请求！");
                        return;
                    }
                }

                // An applied gallery is treated as already requested and stops here.
                if (gallery.isApply()) {
                    ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");
                    return;
                }

                // Also stops when the video database records a request for this bizId and gallery
                // id, so sendVideo runs only when neither check finds a prior request.
                if (Boolean.valueOf(VideoDbManager.getInstance(mContext).isRequestVideo(taskPrj.getBizId(), gallery.getId()))) {
                    ToastUtil.showMsg(mContext, "已发送视频请求，无需重复发送！");

                    return;
                }
                sendVideo();
                break;
            default:
                break;
        }
    }
}
