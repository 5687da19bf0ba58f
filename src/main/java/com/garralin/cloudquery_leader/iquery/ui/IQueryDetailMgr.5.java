/*
 * Drives the detail screen for one IQueryBean record. It edits the record through a base-info
 * fragment and a photo fragment, saves changes to IQueryDbManager and broadcasts them, and moves
 * the floating widgets and bottom bars as the scroll panel opens or closes. It can also start
 * navigation in an installed map app, open the stored results of the record's cloud query, or send
 * a new query. Two copies of the record are kept: bean is the saved record and tempBean is a
 * working copy. mIsEditable decides which touches reach the panels.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceRoot;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudSendUtil;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryBaseInfoFragment;
import com.garralin.cloudquery_leader.iquery.fragment.IQueryPhotoFragment;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.OnInterceptFramLayout;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import java.util.ArrayList;
import java.util.List;

import broadcast.BroadcastSender;

/**
 * Extends BaseUIMgr, so it shares mContext, mApp and mUiMgr with the other managers. mContext is
 * cast to Activity and MainActivity throughout.
 */
public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {


    /**
     * The saved record. save and sendNewCloudQuery write it to IQueryDbManager, and realBack uses
     * its xcId to drop unsubmitted media.
     */
    private IQueryBean bean;
    /**
     * Working copy made by bean.copy(). saveTemp writes edits here, so bean stays as it was until
     * save runs.
     */
    private IQueryBean tempBean;
    /**
     * Read only by refreshEditable. Each of the three flags it sets is the negation of this value.
     */
    private boolean mIsEditable;

    private ScrollLayout scrollLayout;
    private RelativeLayout snapDetailWidgets;

    private LinearLayout bottomAction;
    private LinearLayout bottomActionLayout;
    /**
     * Consulted only while the photo fragment is visible, to pick which of the two bottom bars is
     * shown.
     */
    private boolean showBottomAction = false;

    private ImageView snapDetailIvCloud;
    private IQueryBaseInfoFragment jbxxFragment;

    private IQueryPhotoFragment photoFragment;
    private OnInterceptFramLayout frame;

    /**
     * Set to true by save once either fragment reports a change. Nothing in this class sets it
     * back to false.
     */
    boolean isChanged = false;
    /**
     * Created lazily by registBroadcast, so repeated calls do not register a second receiver.
     */
    private CloudResultReciver cloudResultReciver;

    /**
     * 使用已安装的地图应用导航到图斑中心
     */
    private void navToGallery() {
        //判断网络连接
        if (!mApp.isOnlineLogin()) {
            // The online-login check runs before the network check. An offline login therefore
            // gets this message even when a network is available.
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        PubDef.GwPoint gwPoint = getGalleryCenter();
        // A point is rejected when either coordinate is exactly zero, not only when both are.
        if (gwPoint.dLat == 0 || gwPoint.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }
        // If both map packages are installed, the user chooses through showGuideDialog. Otherwise
        // the single installed package picks code 1 or 2 for intoGuideMap, in the order these
        // checks run.
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap") && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            showGuideDialog(gwPoint);
            return;
        }
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1, gwPoint);
            return;
        }
        if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2, gwPoint);
            return;
        }
        // Neither package is installed, so the user is told and an error log entry is saved.
        ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
        LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
    }

    private void realBack() {
        // 清除此详情未提交的图片记录
        if (bean != null) {
            // Deletes this record's media rows whose f_isApply is 0. It runs before destroyLayout
            // while bean is still available.
            IQueryDbManager.getInstance().deleteMedia("f_isApply = 0 and f_galleryid = ?", new String[]{bean.xcId});
        }
        destroyLayout();
        // Uses the decor view's window token, so the keyboard is hidden whichever view has focus.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();
        ((MainActivity) mContext).hideMainBottom();
        // Only when no other manager remains in mUiMgr's list are the map and main bottom bar
        // restored and the map state set to 6. Otherwise the map stays hidden under the next
        // manager.
        if (mUiMgr.getUIMgrList().size() == 0) {
            ((MainActivity) mContext).showMap();
            ((MainActivity) mContext).showMainBottom();
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        }
        // The parent back handling runs last, after the media cleanup and the layout teardown.
        super.backBtnClick();
    }

    private void refreshBottomVisibility(ScrollLayout.Status status) {
        // EXIT hides both bottom bars whichever fragment is showing.
        if (status.equals(ScrollLayout.Status.EXIT)) {
            if (bottomAction != null && bottomAction.getVisibility() == View.VISIBLE) {
                bottomAction.setVisibility(View.GONE);
            }
            bottomActionLayout.setVisibility(View.GONE);
            return;
        }
        if (jbxxFragment.isVisible() && bottomAction.getVisibility() == View.GONE) {
            bottomAction.setVisibility(View.VISIBLE);
        }
        // From here only the photo fragment matters. When showBottomAction is false, bottomAction
        // is shown; when it is true, bottomActionLayout is shown. The two are never visible
        // together in this branch.
        if (photoFragment == null || !photoFragment.isVisible()) {
            return;
        }
        if (!showBottomAction) {
            bottomActionLayout.setVisibility(View.GONE);
            bottomAction.setVisibility(View.VISIBLE);
        } else {
            bottomActionLayout.setVisibility(View.VISIBLE);
            bottomAction.setVisibility(View.GONE);
        }
    }

    private void refreshEditable() {
        // While editing, touches pass through the frame and the scroll panel, and bottomAction is
        // disabled.
        frame.setIntercept(!mIsEditable);
        bottomAction.setEnabled(!mIsEditable);
        scrollLayout.needIntercepted = !mIsEditable;
    }

    private void refreshWidgetLoc(ScrollLayout.Status status) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();

        switch (status) {
            // 展开：部件移到面板上方
            case OPENED:
                // Example: a real height of 2000 px gives 1000 px. At a density of 3, 4 dp adds 12
                // px, so bottomMargin becomes 1012 px.
                int initScrollHeight = (int) (DensityUtil.getRealHeight(mContext) * 0.5);
                layoutParams.bottomMargin = initScrollHeight + DensityUtil.dip2px(mContext, 4.0F);
                break;
            // 收起：部件移到底部栏上方
            case EXIT:
                // At a density of 2, 54 dp is 108 px. Statuses other than OPENED and EXIT keep the
                // old margin, which is still reapplied below.
                layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 54.0F);
                break;
        }
        snapDetailWidgets.setLayoutParams(layoutParams);
    }

    private void registBroadcast() {
        if (cloudResultReciver == null) {
            cloudResultReciver = new CloudResultReciver();
            // Listens for the "new.cloud.result" action through BroadcastSender with the
            // application context, not through the system receiver API.
            IntentFilter filter = new IntentFilter("new.cloud.result");
            BroadcastSender.getInstance(mContext.getApplicationContext()).registerReceiver(cloudResultReciver, filter);
        }
    }

    private void resetTempToOrigin() {
        // Throws away working edits by copying bean again, so bean must be non-null here. The
        // fragment is then reset to the fresh copy.
        tempBean = bean.copy();
        if (jbxxFragment != null) {
            jbxxFragment.setOriginGallery(tempBean, false);
        }
    }

    private void save() {
        // Returns early when neither fragment reports a change. A change to the photos alone still
        // sets isChanged and sends the broadcast, but it does not rewrite the record.
        if (!jbxxFragment.checkChange() && !photoFragment.checkChange()) {
            return;
        }
        isChanged = true;
        if (jbxxFragment.checkChange()) {
            jbxxFragment.save(bean);
            // Base-info edits are copied into bean and then persisted. Edits held in tempBean are
            // not used here.
            IQueryDbManager.getInstance().addIQuery(bean);
        }
        Intent intent = new Intent("iquery.detail.change");
        // The broadcast carries the record's xcId under "xcid", so receivers can tell which record
        // changed.
        intent.putExtra("xcid", bean.xcId);
        BroadcastSender.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);
    }

    private void saveTemp() {
        if (jbxxFragment.checkChange()) {
            // After copying the edits into tempBean, the fragment's origin becomes tempBean, so
            // the next checkChange compares against these saved edits.
            jbxxFragment.save(tempBean);
            jbxxFragment.setOriginGallery(tempBean, false);
        }
    }

    private void seeCloudDetail(CloudServiceRoot cloudRoot, CloudService obj) {
        if (obj == null) {
            return;
        }

        // Query items are built from the service's analyzeType_exchange and tag, together with the
        // app's cloud node list.
        List<CloudQueryItem> items = CloudUtil.getCloudQueryItemsFromAnalyzeTypes(obj.analyzeType_exchange, obj.tag, mApp.getCloudNodeList());
        hiddenLayout();
        // Stops at the first repeated display name. Example: with the names A, B, A, the third
        // item sets hasRepeat to true.
        boolean hasRepeat = false;
        if (CollectionUtil.isNotEmpty(items)) {
            List<String> nameList = new ArrayList<>();
            for (CloudQueryItem item : items) {
                String displayname = item.getDisplayname();
                if (nameList.contains(displayname)) {
                    hasRepeat = true;
                    break;
                } else {
                    nameList.add(displayname);
                }
            }
        }
        //设置云查询图斑面积
        if (!(obj.mj > 0)) {
            // Any area or centre coordinate that is not greater than zero is filled from the
            // record. Example: obj.mj of 0 becomes bean.tbmj.
            obj.mj = bean.tbmj;
        }
        if (!(obj.centerLon > 0)) {
            obj.centerLon = bean.queryLon;
        }
        if (!(obj.centerLat > 0)) {
            obj.centerLat = bean.queryLat;
        }
        //设置边界
        if (TextUtils.isEmpty(obj.wkt)) {
            // The boundary comes from the record's image shape if that is non-empty, and from
            // getImgLocWkt otherwise.
            obj.wkt = !TextUtils.isEmpty(bean.getImageShape()) ? bean.getImageShape() : bean.getImgLocWkt();
        }

        // Repeated names send the user to CloudVipDetailNewMgr. Otherwise CloudServiceDetailMgr is
        // shown, and it also receives the record's dataid, theone, location and imageLocal before
        // setData.
        if (hasRepeat) {
            mUiMgr.getCloudVipDetailNewMgr().showLayout();
            mUiMgr.getCloudVipDetailNewMgr().setData(cloudRoot, obj, CloudMod.Gallery, null, false, false, null, null);

        } else {
            mUiMgr.getCloudServiceDetailMgr().showLayout();
            mUiMgr.getCloudServiceDetailMgr().setXcUnique(bean.dataid, bean.theone);
            mUiMgr.getCloudServiceDetailMgr().setXcLocAndImg(bean.location, bean.imageLocal);

            mUiMgr.getCloudServiceDetailMgr().setData(cloudRoot, obj, CloudMod.Gallery, null, false, false, null, null);
        }

    }

    /**
     * Error text buffer passed to each CloudDbManager lookup. Its contents are appended to the
     * failure toasts.
     */
    private final StringBuffer strErr = new StringBuffer();

    private void seeCloudDetail(String requestId) {
        if (TextUtils.isEmpty(requestId)) {
            return;
        }
        // Only the request id is set before the lookup fills the root and its service list.
        CloudServiceRoot root = new CloudServiceRoot();
        root.setRequestId(requestId);
        if (CloudDbManager.getInstance(mContext).getNationRootCloudQueryFromDbByRequestId(root, strErr)) {
            List<String> finishCloudNames = new ArrayList<>();
            List<String> ingCloudNames = new ArrayList<>();
            for (CloudService obj : root.getCloudServices()) {
                // Services are split by state: tags with state 1 go into one list and tags with
                // state 3 into the other. Any other state is ignored.
                if (obj.state == 1) {
                    finishCloudNames.add(obj.tag);
                } else if (obj.state == 3) {
                    ingCloudNames.add(obj.tag);
                }
            }
            // Opens services in this order of preference: "基础查询", then "专题", "高级查询" and "时序查询".
            // The list test needs an exact tag, but each loop opens every service whose tag
            // contains the phrase, each reloaded by its id.
            if (finishCloudNames.size() > 0) {
                hiddenLayout();
                if (finishCloudNames.contains("基础查询")) {
                    for (CloudService obj : root.getCloudServices()) {
                        if (obj.tag.contains("基础查询")) {
                            CloudService cloudQuery = new CloudService();
                            cloudQuery.id = obj.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                // A failed load shows a toast and returns, so any matching
                                // services after it are not opened.
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(root, cloudQuery);
                        }
                    }

                } else if (finishCloudNames.contains("专题")) {

                    for (CloudService obj : root.getCloudServices()) {
                        if (obj.tag.contains("专题")) {
                            CloudService cloudQuery = new CloudService();
                            cloudQuery.id = obj.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(root, cloudQuery);
                        }
                    }
                } else if (finishCloudNames.contains("高级查询")) {
                    for (CloudService obj : root.getCloudServices()) {
                        if (obj.tag.contains("高级查询")) {
                            CloudService cloudQuery = new CloudService();
                            cloudQuery.id = obj.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(root, cloudQuery);
                        }
                    }
                } else if (finishCloudNames.contains("时序查询")) {
                    for (CloudService obj : root.getCloudServices()) {
                        if (obj.tag.contains("时序查询")) {
                            CloudService cloudQuery = new CloudService();
                            cloudQuery.id = obj.id;
                            if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                return;
                            }
                            seeCloudDetail(root, cloudQuery);
                        }

                    }
                } else {
                    // When no preferred phrase matches, every service whose tag equals a state-1
                    // tag is opened.
                    for (String planName : finishCloudNames) {
                        for (CloudService obj : root.getCloudServices()) {
                            if (obj.tag.equals(planName)) {
                                CloudService cloudQuery = new CloudService();
                                cloudQuery.id = obj.id;
                                if (!CloudDbManager.getInstance(mContext).getCloudQuerysFromDbById(cloudQuery, strErr)) {
                                    ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
                                    return;
                                }
                                seeCloudDetail(root, cloudQuery);
                            }
                        }
                    }
                }

            } else {
                // With no state-1 services, a new query is sent only if every service is in state
                // 3. An empty service list also gives 0 == 0 and sends a new query.
                if (ingCloudNames.size() == root.getCloudServices().size()) {
                    sendNewCloudQuery();
                } else {
                    ToastUtil.showMsg(mContext, "正在分析中，请等待……");
                }
            }

        } else {
            // The root lookup itself failed, so the buffer's error text is shown.
            ToastUtil.showMsg(mContext, "获取云查询失败！" + strErr.toString());
        }
    }

    private void sendNewCloudQuery() {
        String geo=bean.getImageShape();
        // Sending is refused only when the shape is empty and either dataid or theone is empty. A
        // shape alone, or both identifiers, is enough.
        if(TextUtils.isEmpty(geo)&&(TextUtils.isEmpty(bean.dataid)||TextUtils.isEmpty(bean.theone))){
            ToastUtil.showMsg(mContext, "边界为空");
            return;
        }
        // noNetOrOffline and afterFail have empty bodies, so those outcomes produce no reaction
        // from this class.
        CloudSendUtil.sendCloudQuery((Activity) mContext,geo,bean.dataid,bean.theone,bean.tbmj,bean.queryLon,bean.queryLat, true, new CloudSendUtil.OnSendCloudListener() {
            @Override
            public void noNetOrOffline() {

            }

            @Override
            public void showSendingView() {
                // The dialog is created once and reused. The message is set before the finishing
                // check, so a finishing activity never shows the dialog.
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(mContext);
                }
                mProgressDialog.setMessage("查询中，请稍后...");
                if (ActivityUtil.isActivityFinishing(mContext)) {
                    return;
                }
                mProgressDialog.show();
            }

            @Override
            public void hideSendingView() {
                // Depends on showSendingView having run first, because that is where
                // mProgressDialog is created.
                mProgressDialog.dismiss();
            }

            @Override
            public void afterFail(boolean needRetry) {

            }

            @Override
            public void afterSendSuccess(String requestId_normal) {
                // The returned request id is stored on the record and persisted, then the cloud
                // icon switches to its in-progress image.
                bean.requestId_normal=requestId_normal;
                IQueryDbManager.getInstance().addIQuery(bean);
                if (snapDetailIvCloud != null) {
                    snapDetailIvCloud.setImageResource(R.drawable.new_cloud_ing_icon_translucent);
                }
            }

        });
    }

    /**
     * Shared by the sending callbacks and kept between queries so the same dialog is reused.
     */
    private ProgressDialog mProgressDialog;
}
