/*
 * Drives a task-item detail screen: it launches external map navigation to the item's center,
 * builds and stores a child cloud query, updates the boundary button, repositions a floating
 * widget panel, and imports a task shared through chat. Network and database work runs on worker
 * threads via ThreadUtil, and results come back either through runOnUiThread or as a message to
 * mHandler. The worker threads and the UI thread share the error and strErr buffers, m_bResult,
 * mNeedQueryTime and the single reused progress dialog. Calls that refresh other screens only
 * reach managers whose layouts are currently in the stack.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.MapUtil;
import com.garralin.cloudquery_leader.util.PhoneUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;
import com.garralin.cloudquery_leader.workmate.db.ChatDbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    /**
     * Survey-logic and database calls append failure text here from several threads, and that text
     * is then shown in toasts or logs; nothing in the shown code resets it between operations.
     */
    private StringBuffer error = new StringBuffer();
    private StringBuffer strErr = new StringBuffer();
    private ProgressDialog mProgressDialog;
    /**
     * Written on the worker thread in newAddAdvCloudInfo, it holds the outcome of the most recent
     * step of the cloud-query chain, including the final database insert.
     */
    private boolean m_bResult = false;
    /**
     * Running sum of CloudUtil.getQueryTime terms added by newAddAdvCloudInfo; each call adds to
     * the previous total rather than replacing it.
     */
    private int mNeedQueryTime = 0;//需要云查询的总时间

    private RelativeLayout snapDetailWidgets;
    private Gallery gallery;
    private View dikuaiImg;
    private TextView tvDikuai;
    private String mChatMsgId;
    private TaskPrj taskPrj;

    /**
     * Each check returns early with a toast, in order: online login, network, a non-zero center,
     * then at least one installed map app. A center with either coordinate exactly 0 is rejected,
     * so lat 30.5 with lon 0 still shows the no-destination toast.
     */
    private void navToGallery() {
        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }
        //判断网络是否畅通
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        PubDef.GwPoint centerPt = getGalleryCenter();
        if (centerPt.dLat == 0 || centerPt.dLon == 0) {
            ToastUtil.showMsg(mContext, "无地块边界或照片，无法设置目的地！");
            return;
        }

        // With both apps installed the user picks one in a dialog; otherwise code 1 goes to the
        // first package and code 2 to the second.
        if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")
                && MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            showGuideDialog(centerPt);
        } else if (MapUtil.isInstalled(mContext, "com.baidu.BaiduMap")) {
            intoGuideMap(1, centerPt);
        } else if (MapUtil.isInstalled(mContext, "com.autonavi.minimap")) {
            intoGuideMap(2, centerPt);
        } else {
            ToastUtil.showMsg(mContext, "没有安装百度地图或高德地图");
            LogManager.saveErrLog(mContext, "没有安装百度地图或高德地图");
        }
    }

    /**
     * Builds a new query record with a fresh UUID and parentId set to the given service's id,
     * copying its mission, type, area, radius, shape, WKT, center and region, so the new query is
     * tied to the existing one.
     */
    private void newAddAdvCloudInfo(final CloudService cloudService) {
        final CloudService info = new CloudService();

        //平板使用更大的底图和报告图尺寸
        if (PhoneUtil.isPad(mContext)) {
            info.picWidth = 530;
            info.picHeight = 426;
        }
        info.isCoorTrans = 1;

        info.id = UUID.randomUUID().toString();
        info.missionId = cloudService.missionId;
        info.parentId = cloudService.id;
        info.type = cloudService.type;
        info.mj = cloudService.mj;
        info.radius = cloudService.radius;
        info.shape = cloudService.shape;
        info.wkt = cloudService.wkt;
        info.centerLat = cloudService.centerLat;
        info.centerLon = cloudService.centerLon;
        info.regionCode = cloudService.regionCode;
        info.regionName = cloudService.regionName;

        //在子线程获取各分析类型的时相并提交云查询
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                List<AnalyzeTypeTemporal> fxTypeSjList = new ArrayList<>();
                List<AnalyzeTypeTemporal> fxTypeDlList = new ArrayList<>();
                List<AnalyzeTypeTemporal> fxTypeJbList = new ArrayList<>();
                List<AnalyzeTypeTemporal> fxTypeGhList = new ArrayList<>();

                m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("遥感影像分析", fxTypeSjList, error);

                if (m_bResult) {
                    m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("地类分析", fxTypeDlList, error);
                    if (m_bResult) {
                        m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("基本农田分析", fxTypeJbList, error);
                        if (m_bResult) {
                            m_bResult = mApp.getSurveyLogic().getCloudAnalyzeTemporal("规划分析", fxTypeGhList, error);
                            if (m_bResult) {
                                // fxSb holds the four fixed analysis names, fxSb1 the temporal
                                // analyses built from the lookups, and fxSb2 the layer triple for
                                // the farmland survey.
                                StringBuilder fxSb = new StringBuilder();
                                StringBuilder fxSb1 = new StringBuilder();
                                StringBuilder fxSb2 = new StringBuilder();

                                fxSb.append("审批备案分析");
                                fxSb.append("、");
                                fxSb.append("耕地等别分析");
                                fxSb.append("、");
                                fxSb.append("自然保护区分析");
                                fxSb.append("、");
                                fxSb.append("遥感影像分析");

                                //设置需要查询的总时间
                                int gallerySize = 4;
                                // The four fixed analyses each cost getQueryTime(2), so this adds
                                // 4 × getQueryTime(2).
                                mNeedQueryTime = mNeedQueryTime + CloudUtil.getQueryTime(2) * gallerySize;

                                String sjStr = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", fxTypeSjList);
                                String djStr = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", fxTypeDlList);
                                String jbStr = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", fxTypeJbList);
                                String ghStr = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", fxTypeGhList);
                                // fxSb1 always lists land-type, imagery, basic-farmland and
                                // planning in that order, skipping any empty part. Each part is
                                // followed by "、" and the last one is removed, so with only djStr
                                // "A" and ghStr "B" the result is "A、B".
                                if (!TextUtils.isEmpty(djStr)) {
                                    fxSb1.append(djStr);
                                    fxSb1.append("、");
                                }
                                if (!TextUtils.isEmpty(sjStr)) {
                                    fxSb1.append(sjStr);
                                    fxSb1.append("、");
                                }
                                if (!TextUtils.isEmpty(jbStr)) {
                                    fxSb1.append(jbStr);
                                    fxSb1.append("、");
                                }
                                if (!TextUtils.isEmpty(ghStr)) {
                                    fxSb1.append(ghStr);
                                    fxSb1.append("、");
                                }
                                // The guard prevents deleteCharAt(-1) when all four strings are
                                // empty.
                                if (fxSb1.length() > 0) {
                                    fxSb1.deleteCharAt(fxSb1.length() - 1);
                                }

                                //设置需要查询的总时间
                                int conservationSize = fxTypeSjList.size() + fxTypeDlList.size();
                                mNeedQueryTime += conservationSize * CloudUtil.getQueryTime(3);

                                // The three names are joined with "|" into one entry, and that
                                // entry adds a single getQueryTime(4).
                                String jbdcFxLayers = String.format(Locale.getDefault(), "%s|%s|%s", "基本农田保护", "基本农田分析", "地类分析");
                                fxSb2.append(jbdcFxLayers);
                                mNeedQueryTime += CloudUtil.getQueryTime(4);

                                // The same three strings feed both the display JSON and the
                                // exchange form, so the two fields describe the same selection.
                                String displayFx = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, fxSb.toString(), fxSb1.toString(), fxSb2.toString());
                                info.analyzeType_choose = displayFx;
                                String exchangeFx = CloudUtil.getExchangeAnalyzeType(null, fxSb.toString(), fxSb1.toString(), fxSb2.toString(), new StringBuilder());
                                info.analyzeType_exchange = exchangeFx;
                                info.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                                info.mod = CloudMod.Gallery.getValue();

                                // Serialization happens only after the analyze types, request time
                                // and mod are set, so arcParam carries them.
                                String arcParam = CloudUtil.changeNotArrayDateToJson(info);
                                //组装数据并插入数据库
                                m_bResult = mApp.getSurveyLogic().addNewCloudQuery(info.id, info.bh, arcParam, info.centerLon, info.centerLat, info.parentId,
                                        CloudMod.valueOf(info.mod), true, new StringBuffer(), new StringBuffer(), error);
                            }
                        }
                    }
                }
                // The message is sent on every path, including failures, with what = 2 and the
                // record as obj; m_bResult and error tell whether the chain got as far as the
                // insert.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = info;
                mHandler.sendMessage(msg);
            }
        });

    }

    private void refreshDikuaiView() {
        // The selected state is on only when the gallery type equals 908.
        dikuaiImg.setSelected(gallery.getGalleryType() == 908);

        //根据边界是否为空及业务类型设置文字
        if (TextUtils.isEmpty(gallery.getShape()) && TextUtils.isEmpty(gallery.getShape1())) {
            if (gallery.getBizid().equals("2")) {
                tvDikuai.setText("勾绘违建别墅边界");
            } else if ("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())) {
                tvDikuai.setText("确定/调整房屋范围");
            } else {
                tvDikuai.setText("确定（调整）地块边界");
            }
        } else {
            if (gallery.getBizid().equals("2")) {
                tvDikuai.setText("调整违建别墅边界");
            } else if ("-7".equals(gallery.getBizid()) || "7".equals(gallery.getBizid())) {
                tvDikuai.setText("确定/调整房屋范围");
            } else {
                tvDikuai.setText("确定（调整）地块边界");
            }
        }
    }


    /**
     * Each related list or map screen is refreshed only when its layout is already in the stack,
     * so closed screens are not touched.
     */
    private void refreshListDatas() {
        if (mUiMgr.getDailyTaskTbListMgr().isLayoutInStack()) { //图斑列表页可能打开着
            mUiMgr.getDailyTaskTbListMgr().refreshDatas();
        }

        if (mUiMgr.getDailyTaskTbMapMgr().isLayoutInStack()) { //图斑地图页可能打开着
            mUiMgr.getDailyTaskTbMapMgr().refreshDatas();
        }

        if (mUiMgr.getDailyTaskPrjListMgr().isLayoutInStack()) { //任务页可能打开着
            mUiMgr.getDailyTaskPrjListMgr().refreshData();
        }

        if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) { //任务管理页可能打开着
            mUiMgr.getDailyTaskListMgr().refreshData();
        }
    }

    private void refreshWidgetLoc(ScrollLayout.Status status) {

        final FrameLayout.LayoutParams ids = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();

        //计算CurrentScreenHeight*0.5
        switch (status) {
            case OPENED:
                // When opened, the bottom margin is half the real screen height plus 4dp; a 2000px
                // screen at density 2 gives 1000 + 8 = 1008px.
                int offset = (int) (DensityUtil.getRealHeight(mContext) * 0.5)
                        + DensityUtil.dip2px(mContext, 4);
                ids.bottomMargin = offset;
                break;
            case EXIT:
                // On exit the panel sits 54dp above the bottom; for any other status the margin is
                // left as it was, but the params are still reapplied.
                int offsetExit = DensityUtil.dip2px(mContext, 54);
                ids.bottomMargin = offsetExit;
                break;
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(ids);
    }

    /**
     * shareId identifies the shared task on the server, and taskId is the local source id whose
     * old copies are deleted before the new ones are saved. The first call creates the progress
     * dialog, and later calls reuse it.
     */
    private void saveShareTask(final String taskId, final String shareId) {

        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
            Common.SetProgressDialog(mProgressDialog, 0);
        }
        mProgressDialog.setMessage("数据获取中...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Both beans are empty shells that the accept call fills as output parameters.
                final TaskDczfPrj mTaskPrj = new TaskDczfPrj();
                final TaskDczfTb mTbGallery = new TaskDczfTb();
                boolean result;
                //群聊和个人聊天服务器接口不一样
                if (ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer()) == 2) {
                    result = mApp.getSurveyLogic().acceptShareTaskInWorkgroup(shareId, mTaskPrj, mTbGallery, error);
                } else {
                    result = mApp.getSurveyLogic().acceptShareTask(shareId, mTaskPrj, mTbGallery, error);
                }

                if (!result) {
                    ThreadUtil.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // On failure the dialog is closed and the accumulated error text is
                            // shown, and no deletion or saving happens.
                            mProgressDialog.dismiss();//关闭dialog
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    });
                    return;
                }

                //删除该来源已有的任务和图斑
                if (!GalleryDbManager.getInstance(mContext).delPrjAndTbByFromId(taskId, "6", strErr)) {
                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                }

                final Runnable run;
                //如果没有媒体直接保存图斑
                if (CollectionUtil.isEmpty(mTbGallery.getOnlineMediaList())) {
                    run = new Runnable() {

                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if (GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(mTaskPrj, false, strErr)) {
                                if (GalleryDbManager.getInstance(mContext).insertDczfTbToDb(mTbGallery, false, strErr)) {

                                    // A failed time update is only logged, and the save is still
                                    // reported as successful.
                                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(mTbGallery.getBizid(), mTbGallery.getId(), mTbGallery.getLastModifyTime(), error)) {
                                        Log.e("haha", "run: " + error);
                                    }

                                    ToastUtil.showMsg(mContext, "保存成功");
                                    afterSaveGallery(mChatMsgId, mTaskPrj.getId());
                                } else {
                                    ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                            }
                        }
                    };

                } else {

                    //有媒体的话就先下载之后在保存数据库
                    for (Media media : mTbGallery.getOnlineMediaList()) {

                        if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {

                            //获取下载文件的文件名
                            String downloadUrl = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                            String localPath = SurveyApp.GALLERY_DIR_PATH + File.separator + mTbGallery.getId();
                            boolean isDownload = mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), downloadUrl, localPath, error);
                            if (!isDownload) {
                                continue;
                            }
                            //下载成功后更新媒体的本地路径
                            media.setLocalPath(localPath + File.separator + downloadUrl);
                        }
                    }

                    run = new Runnable() {

                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            if (GalleryDbManager.getInstance(mContext).insertDczfPrjToDb(mTaskPrj, false, strErr)) {
                                if (GalleryDbManager.getInstance(mContext).insertDczfTbToDb(mTbGallery, false, strErr)) {
                                    // One failed media insert marks the import partial, but the
                                    // project and item rows stay saved and afterSaveGallery still
                                    // runs.
                                    boolean isAllSuc = true;//是否所有媒体都保存成功
                                    if (CollectionUtil.isNotEmpty(mTbGallery.getOnlineMediaList())) {
                                        for (Media media : mTbGallery.getOnlineMediaList()) {
                                            if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, mTbGallery, false, error)) {
                                                isAllSuc = false;
                                            }
                                        }
                                    }

                                    ToastUtil.showMsg(mContext, isAllSuc ? "保存成功" : "任务部分保存成功：" + error);
                                    afterSaveGallery(mChatMsgId, mTaskPrj.getId());
                                } else {
                                    ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                                }
                            } else {
                                ToastUtil.showMsg(mContext, "保存任务失败：" + strErr);
                            }
                        }
                    };
                }
                // Inserts, toasts and afterSaveGallery all run on the UI thread after every
                // download has finished.
                ThreadUtil.runOnUiThread(run);
            }
        });

    }
}
