/*
 * Holds part of a quick-snap detail screen's logic. It builds a derived cloud-analysis query from
 * an existing one on a worker thread and reports back through the handler. It reloads the shown
 * gallery from the local database, or leaves the screen when the record is gone, and moves the
 * floating widget panel as the scroll sheet changes state. It also imports a gallery shared
 * through a chat message: shared records are fetched and media downloaded off the UI thread, then
 * everything is persisted on the UI thread. Worker threads and the UI thread share the error
 * buffer, result flag and query-time counter below.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.cloud.bean.AnalyzeTypeTemporal;
import com.garralin.cloudquery_leader.cloud.bean.CloudMod;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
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

public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * Its selected state mirrors whether the gallery type is 908; see refreshDikuaiView.
     */
    private View dikuaiImg;
    private ImageView snapDetailIvLocate;
    private RealPhotoFragment photoFragment;
    private ExternalSituationFragment situationFragment;
    /**
     * Cleared by refreshGallery after the fragments are reset from freshly loaded data.
     */
    private boolean plotAreaChange;

    private RelativeLayout snapDetailWidgets;

    private Gallery gallery;
    /**
     * Filled from the database by refreshGallery for the current gallery id.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * When true, refreshGallery skips refreshing the task and quick-snap lists.
     */
    private boolean fromPhoto;
    /**
     * Used both to look up the chat type that chooses the accept call and as the key passed to
     * afterSaveGallery.
     */
    private String mChatMsgId;
    private ProgressDialog mProgressDialog;

    /**
     * Shared by database and network calls on both worker and UI threads; its text is what the
     * toasts show after a failure.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Outcome of the last chained step in newAddAdvCloudInfo, written on the worker thread.
     */
    private boolean m_bResult = false;
    /**
     * Only ever added to, so it grows with each query built rather than being reset per call.
     */
    private int mNeedQueryTime = 0;

    /**
     * Copies identity, geometry and region fields from the origin into a new query with a fresh
     * UUID and parentId set to the origin's id. The analysis types are then fetched and the query
     * is stored on a worker thread. On pads the picture size is fixed at 530 by 426; otherwise the
     * CloudService defaults stay.
     */
    private void newAddAdvCloudInfo(final CloudService originCloud){

        final CloudService newCloud = new CloudService();

        if(PhoneUtil.isPad(mContext)){
            newCloud.picWidth = 530;
            newCloud.picHeight = 426;
        }

        newCloud.isCoorTrans = 1;
        newCloud.id = UUID.randomUUID().toString();
        newCloud.missionId = originCloud.missionId;
        newCloud.parentId = originCloud.id;

        newCloud.type = originCloud.type;
        newCloud.mj = originCloud.mj;
        newCloud.radius = originCloud.radius;
        newCloud.shape = originCloud.shape;

        newCloud.wkt = originCloud.wkt;
        newCloud.centerLat = originCloud.centerLat;
        newCloud.centerLon = originCloud.centerLon;
        newCloud.regionCode = originCloud.regionCode;
        newCloud.regionName = originCloud.regionName;

        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {

                List<AnalyzeTypeTemporal> yingXiangFenXi = new ArrayList<>();
                List<AnalyzeTypeTemporal> diLeiFenXi = new ArrayList<>();
                List<AnalyzeTypeTemporal> jiBenNongTian = new ArrayList<>();
                List<AnalyzeTypeTemporal> guiHua = new ArrayList<>();

                SurveyLogic surveyLogic = mApp.getSurveyLogic();
                // The four temporal fetches are chained so that each runs only if the one before
                // succeeded, leaving the first failure's message in error.
                m_bResult = surveyLogic.getCloudAnalyzeTemporal("遥感影像分析", yingXiangFenXi, error);
                if (m_bResult) {
                    m_bResult = surveyLogic.getCloudAnalyzeTemporal("地类分析", diLeiFenXi, error);
                }

                if (m_bResult) {
                    m_bResult = surveyLogic.getCloudAnalyzeTemporal("基本农田分析", jiBenNongTian, error);
                }

                if (m_bResult) {
                    m_bResult = surveyLogic.getCloudAnalyzeTemporal("规划分析", guiHua, error);
                }

                if (m_bResult) {

                    StringBuilder yingXiangTypes = new StringBuilder();
                    StringBuilder diLeiTypes = new StringBuilder();
                    StringBuilder jiBenNongTianTypes = new StringBuilder();

                    yingXiangTypes.append("审批备案分析")
                            .append("、")
                            .append("耕地等别分析")
                            .append("、")
                            .append("自然保护区分析")
                            .append("、")
                            .append("遥感影像分析");

                    // Estimated time grows by four units of query-time kind 2, one for each of the
                    // four type names joined just above.
                    mNeedQueryTime += CloudUtil.getQueryTime(2) * 4;

                    String zrbhq_yingxiang = CloudUtil.getAnalyzeTypeTemporalStr("遥感影像分析", yingXiangFenXi);
                    String dixing_yingxiang = CloudUtil.getAnalyzeTypeTemporalStr("地类分析", diLeiFenXi);
                    String jiben_nongtian_yingxiang = CloudUtil.getAnalyzeTypeTemporalStr("基本农田分析", jiBenNongTian);
                    String guihua_yingxiang = CloudUtil.getAnalyzeTypeTemporalStr("规划分析", guiHua);

                    // Each non-empty string is added with a trailing separator in this order:
                    // land-class, remote-sensing, basic-farmland, planning. Note this order
                    // differs from the order the lists were fetched.
                    if (!TextUtils.isEmpty(dixing_yingxiang)) {
                        diLeiTypes.append(dixing_yingxiang).append("、");
                    }

                    if (!TextUtils.isEmpty(zrbhq_yingxiang)) {
                        diLeiTypes.append(zrbhq_yingxiang).append("、");
                    }

                    if (!TextUtils.isEmpty(jiben_nongtian_yingxiang)) {
                        diLeiTypes.append(jiben_nongtian_yingxiang).append("、");
                    }

                    if (!TextUtils.isEmpty(guihua_yingxiang)) {
                        diLeiTypes.append(guihua_yingxiang).append("、");
                    }

                    // Drops the final separator, so "A、B、" becomes "A、B"; when all four strings
                    // are empty the builder stays empty.
                    if (diLeiTypes.length() > 0) {
                        diLeiTypes.deleteCharAt(diLeiTypes.length() - 1);
                    }

                    // Only the first two lists' sizes count here; for example, 2 remote-sensing
                    // and 3 land-class entries add 5 times getQueryTime(3).
                    mNeedQueryTime += (yingXiangFenXi.size() + diLeiFenXi.size()) * CloudUtil.getQueryTime(3);

                    // Three fixed names are joined with '|' into one entry, which adds a single
                    // kind-4 query time.
                    jiBenNongTianTypes.append(String.format(Locale.getDefault(), "%s|%s|%s"
                            , "基本农田保护"
                            , "基本农田分析", "地类分析"));
                    mNeedQueryTime += CloudUtil.getQueryTime(4);

                    newCloud.analyzeType_choose = CloudUtil.getDisplayAnalyzeTypeJson(mContext, null, yingXiangTypes.toString(), diLeiTypes.toString(), jiBenNongTianTypes.toString());

                    StringBuilder sSelectedTypes = new StringBuilder();
                    // sSelectedTypes is passed as an output buffer but is not read afterwards.
                    newCloud.analyzeType_exchange = CloudUtil.getExchangeAnalyzeType(null, yingXiangTypes.toString(), diLeiTypes.toString(), jiBenNongTianTypes.toString(), sSelectedTypes);

                    newCloud.requestTime = Constant.SDF_REQUESTTIME_DB.format(new Date());
                    newCloud.mod = CloudMod.Gallery.getValue();

                    String json = CloudUtil.changeNotArrayDateToJson(newCloud);
                    // Storing the query overwrites m_bResult, so that flag reflects the save when
                    // the fetches succeeded.
                    m_bResult = mApp.getSurveyLogic().addNewCloudQuery(newCloud.id, newCloud.bh, json, newCloud.centerLon, newCloud.centerLat, newCloud.parentId, CloudMod.valueOf(newCloud.mod), true, new StringBuffer(), new StringBuffer(), error);
                }

                // The message (what = 2, obj = the new query) is sent whether or not the steps
                // above succeeded; m_bResult and error carry the outcome.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = newCloud;
                mHandler.sendMessage(msg);
            }
        });
    }

    private void refreshDikuaiView() {
        // Selected exactly when the gallery type is 908, unselected for any other type.
        dikuaiImg.setSelected(gallery.getGalleryType()==908);
    }

    private void refreshGallery() {
        // If the record no longer exists locally, the screen closes instead of reloading. The
        // lists are refreshed first, unless opened from a photo, and the layout is torn down
        // before going back.
        if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).isGalleryExistInDb(gallery.getId(), error)) {
            ToastUtil.showMsgInCenterLong(mContext, "随手拍已被web端删除！");
            if(!fromPhoto){
                refreshListDatas();
            }
            destroyLayout();
            super.backBtnClick();
            return;
        }
        // Fills the existing gallery object in place, so the fragments below see the reloaded
        // fields.
        if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).getGalleryByIDFromDb(gallery, error)) {
            ToastUtil.showMsgInCenterLong(mContext, error.toString());
            return;
        }
        GalleryDbManager.getInstance(mContext).getMediaListByGalleryIdFromDb(gallery.getId(), medias, error);
        photoFragment.refreshData();
        photoFragment.resetChange();
        situationFragment.setOrginGallery(gallery);
        situationFragment.saveOk();
        plotAreaChange=false;
        showLayerData();
        resetCloudIcon();
        refreshNavIcon();
        refreshDikuaiView();
        // Focusing waits 500 ms. If the shape or media focus reports failure, it falls back to
        // locate(false); it does nothing if the locate view is null by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (snapDetailIvLocate != null) {
                    if (!focusAndZoomToGalleryShapeOrMedia(gallery)) {
                        locate(false);
                    }
                }
            }
        }, 500);
        // Marking the record applied and updating its drone state to 2 with the current time
        // happen after the UI refresh. Failures here only toast and do not stop the remaining
        // steps.
        if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), true, error)) {
            ToastUtil.showMsgInCenterLong(mContext, error.toString());
        }
        if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime("", gallery.getId(), 2, System.currentTimeMillis(), error)) {
            ToastUtil.showMsgInCenterLong(mContext, error.toString());
        }
        if (!fromPhoto) {
            refreshListDatas();
        }
    }

    /**
     * Type 908 galleries refresh the daily task list. Any other type refreshes the quick-snap list
     * only when that layout is in the stack; a null gallery refreshes nothing.
     */
    private void refreshListDatas() {
        if(gallery!=null){
            if(gallery.getGalleryType()==908){
                mUiMgr.getDailyTaskTbListMgr().refreshDatas();
            }else if(mUiMgr.getQuickSnapMgr().isLayoutInStack()){
                mUiMgr.getQuickSnapMgr().refrashDatas();
            }
        }
    }

    /**
     * OPENED puts the panel above the half-opened sheet: on a 1920 px real height the margin is
     * 960 px plus 4dp converted to px. EXIT uses 54dp, and other states leave the margin as it
     * was.
     */
    private void refreshWidgetLoc(ScrollLayout.Status currentStatus) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snapDetailWidgets.getLayoutParams();
        switch (currentStatus) {
            case OPENED:
                layoutParams.bottomMargin = ((int) (DensityUtil.getRealHeight(mContext) * 0.5)) + DensityUtil.dip2px(mContext, 4.0F);
                break;
            case EXIT:
                layoutParams.bottomMargin = DensityUtil.dip2px(mContext, 54.0F);
                break;
            default:
                break;
        }
        snapDetailWidgets.setLayoutParams(layoutParams);
    }

    /**
     * Rejects an empty share id up front, before any dialog is shown. The progress dialog is
     * created once and reused on later calls.
     */
    private void saveNewGallery(final String shareId) {
        if (TextUtils.isEmpty(shareId)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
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
                // This local gallery is separate from the screen's gallery field, which this
                // import does not change.
                final Gallery gallery = new Gallery();
                int chatType = ChatDbManager.getInstance(mContext).getChatTypeByMsgId(mChatMsgId, new StringBuffer());
                // chat type 2 is a workgroup chat
                if (chatType == 2) {
                    // Every failure path dismisses the dialog and toasts on the UI thread before
                    // the worker returns, so the dialog never stays open.
                    if (!mApp.getSurveyLogic().acceptSharedGalleryInWorkgroup(shareId, gallery, error)) {
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                ToastUtil.showMsg(mContext, error.toString());
                            }
                        });
                        return;
                    }
                } else if (!mApp.getSurveyLogic().acceptSharedNewGallery(shareId, gallery, error)) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(mContext, error.toString());
                        }
                    });
                    return;
                }
                // With no online media, the gallery gets type 907 and is saved on the UI thread. A
                // failed last-modify-time update is only logged and still reports success.
                if (CollectionUtil.isEmpty(gallery.getOnlineMediaList())) {
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            gallery.setGalleryType(907);
                            if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error)) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + error);
                                return;
                            }
                            if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), gallery.getLastModifyTime(), error)) {
                                Log.e("haha", "run: " + error);
                            }
                            ToastUtil.showMsg(mContext, "保存成功");
                            afterSaveGallery(mChatMsgId, gallery.getId());
                        }
                    });
                } else {
                    // Downloads run one by one on the worker thread; null media or media without a
                    // URL are skipped.
                    for (Media media : gallery.getOnlineMediaList()) {
                        if (media != null && !TextUtils.isEmpty(media.getDownloadUrl())) {
                            // The file name is the URL text after the last '/', and the suffix is
                            // chosen by media type. For example, type 2 with a name "clip" becomes
                            // "clip.mp4", while "clip.mp4" is kept as is.
                            String fileName = media.getDownloadUrl().substring(media.getDownloadUrl().lastIndexOf("/") + 1);
                            String suffix;
                            switch (media.getType()) {
                                case 2:
                                    suffix = ".mp4";
                                    break;
                                case 3:
                                    suffix = ".mp3";
                                    break;
                                default:
                                    suffix = ".jpg";
                                    break;
                            }
                            if (!fileName.endsWith(suffix)) {
                                fileName += suffix;
                            }
                            // Files go under GALLERY_DIR_PATH/media/<gallery id>, one folder per
                            // gallery.
                            String savePath = SurveyApp.GALLERY_DIR_PATH +
                                    File.separator +
                                    "media" +
                                    File.separator +
                                    gallery.getId();
                            // A failed download skips only that media: its local path stays unset,
                            // and it is still passed to saveMediaToDb later.
                            if (!mApp.getSurveyLogic().downloadFile(media.getDownloadUrl(), fileName, savePath, error)) {
                                continue;
                            }
                            media.setLocalPath(savePath + File.separator + fileName);
                        }
                    }
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            gallery.setGalleryType(907);
                            // If saving the gallery record fails, the media rows are not written
                            // and afterSaveGallery is not called.
                            if (!GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, true, error)) {
                                ToastUtil.showMsg(mContext, "保存随手拍失败：" + error);
                                return;
                            }
                            // allSuccess tracks only the media database writes; a media whose
                            // download failed does not clear it. Any failure gives the
                            // partial-success message with the error text.
                            boolean allSuccess = true;
                            if (CollectionUtil.isNotEmpty(gallery.getOnlineMediaList())) {
                                for (Media media : gallery.getOnlineMediaList()) {
                                    if (!GalleryDbManager.getInstance(mContext).saveMediaToDb(media, gallery, true, error)) {
                                        allSuccess = false;
                                    }
                                }
                            }
                            ToastUtil.showMsg(mContext, allSuccess ? "保存成功" : ("随手拍部分保存成功：" + error));
                            afterSaveGallery(mChatMsgId, gallery.getId());
                        }
                    });
                }
            }
        });
    }
}
