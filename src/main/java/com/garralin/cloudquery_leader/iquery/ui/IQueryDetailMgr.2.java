/*
 * Drives a detail screen for one IQueryBean record. It wires the screen's clicks to this class,
 * builds marker styles, loads the record's media from IQueryDbManager into medias and draws them,
 * and centers or zooms the map from posList and the type-1 media. It also downloads the record's
 * image on a worker thread and saves its local path. After an upload it either goes back or opens
 * the matching task tuban detail. bean, posList, medias and strErr are shared by these steps, and
 * bean must be set before the media, center and download methods run.
 */
package com.garralin.cloudquery_leader.iquery.ui;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.DatabaseIntegrityException;
import com.garralin.cloudquery_leader.app.GeoBound;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.enumconstant.Constant;
import com.garralin.cloudquery_leader.configtask.util.XcTaskUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.net.download.DownloadManager;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.styles.MarkerStyleBuilder;
import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that every view registered in bindClick routes its taps to
 * this one object's onClick.
 */
public class IQueryDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private LinearLayout wySnapDetail;
    private LinearLayout photoSnapDetail;
    private ImageView backSnapDetail;
    private LinearLayout wyJbxxDetail;

    private ImageView snapDetailIvFocus;
    private ImageView snapDetailIvLocate;
    private ImageView snapDetailIvNav;
    private ImageView snapDetailIvCloud;

    private View bottomSave;
    private View bottomUpload;
    private ProgressDialog mProgressDialog;

    private ConfigTaskInfo taskInfo;

    private IQueryBean bean;
    /**
     * Map positions of the record, converted with MapPos84ToGeoPoint; getGalleryCenter prefers
     * them over media points when any exist.
     */
    private final List<MapPos> posList = new ArrayList<>();

    /**
     * Media rows of the current bean, refilled by getAndShowMediaLayers and read by
     * getGalleryCenter and focusAndZoomToBitmap.
     */
    private final List<Media> medias = new ArrayList<>();

    /**
     * One error buffer passed to the database and download calls, so their messages collect in the
     * same StringBuffer that the download failure log prints.
     */
    private final StringBuffer strErr = new StringBuffer();

    private LinearLayout delPhotoReal, savePhotoReal, backPhotoReal;
    /**
     * When true, a successful upload in the non-taskInfo branch goes on to open the uploaded
     * tuban's detail screen; when false that branch stops after findTaskInfoFun.
     */
    private boolean seeXcTbDetailAfterUpload = false;
    /**
     * Both lookup branches of afterUploadSuccess run only while this is true.
     */
    private boolean isAllUploadSuccess = true;
    /**
     * When true, afterUploadSuccess only calls realBack and skips every task lookup.
     */
    private boolean needFinishMgr = false;


    /**
     * All views must already be assigned before this runs, since a null view here throws a
     * NullPointerException.
     */
    private void bindClick() {
        backSnapDetail.setOnClickListener(this);
        photoSnapDetail.setOnClickListener(this);
        wySnapDetail.setOnClickListener(this);
        wyJbxxDetail.setOnClickListener(this);

        snapDetailIvFocus.setOnClickListener(this);
        snapDetailIvLocate.setOnClickListener(this);
        snapDetailIvNav.setOnClickListener(this);
        snapDetailIvCloud.setOnClickListener(this);
        delPhotoReal.setOnClickListener(this);
        savePhotoReal.setOnClickListener(this);
        backPhotoReal.setOnClickListener(this);
        bottomSave.setOnClickListener(this);
        bottomUpload.setOnClickListener(this);
    }

    /**
     * Uses the caller's drawable at size 26, larger than the size 18 of the normal and selected
     * arrow styles below; setScaleWithDPI makes the size follow screen density.
     */
    private MarkerStyleBuilder getPlaneMSB(int drawableId) {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(com.garralin.cloudquery_leader.app.PubDef.resIdToGwBitmap(mContext, drawableId));
        builder.setScaleWithDPI(true);
        builder.setSize(26);
        return builder;
    }

    /**
     * Unselected arrow marker; it differs from getSelMSB only in the bitmap.
     */
    private MarkerStyleBuilder getNomalMSB() {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(com.garralin.cloudquery_leader.app.PubDef.resIdToGwBitmap(mContext, R.drawable.picture_arrow_0));
        builder.setScaleWithDPI(true);
        builder.setSize(18);
        return builder;
    }

    private MarkerStyleBuilder getSelMSB() {
        MarkerStyleBuilder builder = new MarkerStyleBuilder();
        builder.setBitmap(com.garralin.cloudquery_leader.app.PubDef.resIdToGwBitmap(mContext, R.drawable.sel_picture_arrow_0));
        builder.setScaleWithDPI(true);
        builder.setSize(18);
        return builder;
    }

    /**
     * Clearing first keeps a reload from adding the same rows twice; showMediaLayers is called
     * only when the query returns at least one row.
     */
    private void getAndShowMediaLayers(){
        medias.clear();
        List<Media> ms = IQueryDbManager.getInstance().selectMediasByIQueryId(bean.xcId, strErr);
        // A null result is logged as size 0.
        Log.d("iquery", "getAndShowMediaLayers xcId: " + bean.xcId + ", size: " + (ms == null ? 0 : ms.size()));
        if(CollectionUtil.isNotEmpty(ms)){
            medias.addAll(ms);
            showMediaLayers(medias);
        }
    }

    /**
     * Picks a center in order: a default GwPoint when bean is null, then the posList bounds, then
     * the first type-1 media, and finally the default GwPoint again when none of these exist.
     */
    private com.garralin.cloudquery_leader.app.PubDef.GwPoint getGalleryCenter(){
        com.garralin.cloudquery_leader.app.PubDef.GwPoint point = new com.garralin.cloudquery_leader.app.PubDef.GwPoint();
        if(bean == null)
            return point;

        ArrayList<GeoPoint> listGeo = new ArrayList<>();
        if(CollectionUtil.isNotEmpty(posList)){
            for(MapPos pos : posList){
                listGeo.add(com.garralin.cloudquery_leader.app.PubDef.MapPos84ToGeoPoint(pos));
            }
        }

        if(CollectionUtil.isNotEmpty(listGeo)){
            GeoBound bound = new GeoBound(listGeo);
            // GeoBound's own center is used when it has one; the average below is only the
            // fallback.
            if(bound.mGeoCenter != null)
                return com.garralin.cloudquery_leader.app.PubDef.GeoPointToGwPoint(bound.mGeoCenter);

            // Averages in microdegrees and casts the quotient to int before dividing by 1e6. For
            // example, latitudes 30000000 and 30000010 give 60000010 / 2 = 30000005, which yields
            // 30.000005.
            double totalLat = 0, totalLon = 0;
            for(int i = 0; i < listGeo.size(); i ++){
                totalLat += listGeo.get(i).getLatitudeE6();
                totalLon += listGeo.get(i).getLongitudeE6();
            }

            point.dLat = (int) (totalLat / listGeo.size()) / 1e6;
            point.dLon = (int) (totalLon / listGeo.size()) / 1e6;
            return point;
        }

        // Only the first media of type 1 is used, because of the break.
        for(Media media : medias){
            if(media.getType() == 1){
                point.dLat = media.getLat();
                point.dLon = media.getLon();
                break;
            }
        }

        return point;
    }

    /**
     * 合并缩放
     * @param hasImagePoint 是否包含图片标注点
     */
    private boolean focusAndZoomToBitmap(List<MapPos> posList, boolean hasImagePoint) {
        // The posList parameter hides the field of the same name, so callers choose which
        // positions to fit.
        ArrayList<GeoPoint> listGeo = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(posList)) {
            for (MapPos bean : posList) {
                listGeo.add(com.garralin.cloudquery_leader.app.PubDef.MapPos84ToGeoPoint(bean));
            }
        }

        // Each type-1 media point is inserted just before the current last element, so the last
        // position stays last. For example, [A, B] with media M1 and M2 becomes [A, M1, M2, B].
        // With an empty list the first media is simply appended.
        if (hasImagePoint) {
            GeoPoint center;
            for (Media media : medias) {
                if (media.getType() == 1) {
                    // Degrees are scaled by 1e6 and truncated to int to match GeoPoint's
                    // microdegree constructor.
                    center = new GeoPoint((int) (media.getLat() * 1e6), (int) (media.getLon() * 1e6));
                    if (listGeo.size() > 0) {
                        listGeo.add(listGeo.size() - 1, center);
                    } else {
                        listGeo.add(center);
                    }
                }
            }
        }

        zoomToBound(listGeo);

        // The result is always true.
        return true;
    }

    /**
     * Called by findTaskInfoFun once the task lookup is done; afterUploadSuccess uses it to decide
     * what screen comes next.
     */
    interface FindTaskInfoListener{
        void success();
    }

    /**
     * The image is stored as USER_PATH/iquery/pic/<tbbh>.jpg. The network and file work runs on a
     * worker thread, and only the polygon redraw returns to the UI thread.
     */
    private void downloadImage(){
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                String picDir = SurveyApp.USER_PATH + File.separator + "iquery" + File.separator + "pic", fileName = bean.tbbh + ".jpg";
                // An existing file of the same name is deleted first, so the download writes a new
                // copy.
                if (new File(picDir, fileName).exists()) {
                    FileUtil.deleteFile(picDir + File.separator + fileName);
                }

                // On failure the reason in strErr is logged; nothing else changes.
                if (!DownloadManager.getInstance(mContext).downloadTransObs(bean.imageUrl, picDir, fileName, strErr)) {
                    Log.e("iquery", "download iquery  download fail: " + strErr);
                } else {
                    // If bean is null once the download finishes, the database update and the
                    // redraw are skipped.
                    if(bean == null)
                        return;

                    Log.i("iquery", "card download iquery  download success " + bean.xcId);
                    // The local path is kept on the bean and saved in the imageLocal column of the
                    // row keyed by xcId, so later reads find the file.
                    bean.imageLocal = picDir + File.separator + fileName;
                    ContentValues values = new ContentValues();
                    values.put("imageLocal", bean.imageLocal);
                    IQueryDbManager.getInstance().updateIQuery(values, bean.xcId);

                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showIQueryPolygon();
                        }
                    });
                }
            }
        });
    }

    /**
     * Supplies lowerId for the second branch of afterUploadSuccess, so it must be set before that
     * branch runs.
     */
    LownerConfigInfo uploadToBiz;
    /**
     * Has three outcomes: go back at once, look up the task by taskInfo and then close the card
     * screen and go back, or look up the task of uploadToBiz and optionally open the uploaded
     * tuban's detail.
     */
    private void afterUploadSuccess(boolean mClearMgrStack, StringBuffer tbbhs){
        if(needFinishMgr){
            realBack();
            return;
        }
        if (taskInfo != null && isAllUploadSuccess) {
            // This branch reads tbbhs.toString() below, so tbbhs must be non-null here as well.
            LownerConfigInfo localTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(taskInfo.f_bizid);

            findTaskInfoFun(taskInfo, tbbhs.toString(), localTask.locaDbpath, new FindTaskInfoListener() {
                @Override
                public void success() {
                    if (mUiMgr.getiQueryCardMgr().isLayoutInStack()) {
                        mUiMgr.getiQueryCardMgr().destroyLayout();
                        mUiMgr.getiQueryCardMgr().removeLayout();
                    }
                    realBack();
                }
            });
        } else if(isAllUploadSuccess && tbbhs != null && !TextUtils.isEmpty(tbbhs.toString())){
            LownerConfigInfo localTask = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(uploadToBiz.lowerId);
            try {
                // A DatabaseIntegrityException thrown here or by findTaskInfoFun is caught at the
                // outer catch below.
                ConfigTaskInfo configTaskInfo = Constant.getConfigTaskInfo(localTask.locaDbpath);
                findTaskInfoFun(configTaskInfo, tbbhs.toString(), localTask.locaDbpath, new FindTaskInfoListener() {
                    @Override
                    public void success() {
                        if (seeXcTbDetailAfterUpload) {
                            try {
                                XcTaskUtil.toXcTbDetailOne(mContext, localTask.locaDbpath, tbbhs.toString(), new XcTaskUtil.OnGetXcTbCallback() {
                                    @Override
                                    public void getXcTb(ConfigTaskInfo config, ConfigTaskTuban data) {
                                        // Scans the fields for f_id and f_xcid and stops once two
                                        // matches are counted. A field name seen twice also
                                        // counts, so the scan can end before the other one is
                                        // found.
                                        List<TaskField> taskFields = data.getTaskFields();
                                        String fidInfo;
                                        String xcId = null;
                                        String fid = null;
                                        int tmpCount = 0;
                                        for (TaskField field : taskFields) {
                                            if ("f_id".equals(field.f_fieldname)) {
                                                tmpCount++;
                                                fid = field.getStrValue();
                                            } else if ("f_xcid".equals(field.f_fieldname)) {
                                                tmpCount++;
                                                xcId = field.getStrValue();
                                            }

                                            if (tmpCount == 2) {
                                                break;
                                            }
                                        }

                                        // Without an fid or a config the detail cannot be opened,
                                        // so the dialog is dismissed and an error toast is shown
                                        // on the UI thread.
                                        if (TextUtils.isEmpty(fid) || config == null) {
                                            mProgressDialog.dismiss();
                                            ThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ActivityUtil.isActivityFinishing(mContext)) {
                                                        return;
                                                    }
                                                    mProgressDialog.dismiss();
                                                    ToastUtil.showShortMsgInUI(mContext, "数据加载出错，请重试!");
                                                }
                                            });
                                            return;
                                        }

                                        data.setFid(fid);

                                        // When the config allows new queries, f_tblx is set to "1"
                                        // if the tuban has no xcId and "0" if it has one. fidInfo
                                        // is the fid in both branches.
                                        if (config != null && config.allowNewQuery()) {
                                            fidInfo = fid;
                                            for (TaskField field : taskFields) {
                                                if ("f_tblx".equals(field.f_fieldname)) {
                                                    field.setValue(TextUtils.isEmpty(xcId) ? "1" : "0");
                                                    break;
                                                }
                                            }
                                        } else {
                                            fidInfo = fid;
                                        }

                                        // Photo captures for this tuban are pointed at
                                        // CONFIG_TASK_PATH/media/<f_bizid>/<fid>, and the folders
                                        // are created when missing.
                                        File voiceDir = new File(SurveyApp.CONFIG_TASK_PATH);
                                        StringBuilder disDir = new StringBuilder();
                                        disDir.append(voiceDir.getAbsolutePath())
                                                .append(File.separator)
                                                .append("media")
                                                .append(File.separator)
                                                .append(config.f_bizid)
                                                .append(File.separator)
                                                .append(fidInfo);

                                        File targetFile = new File(disDir.toString());
                                        if (!targetFile.exists()) {
                                            targetFile.mkdirs();
                                        }
                                        FileUtils.setSnap_Path(targetFile.getAbsolutePath());

                                        // The UI thread dismisses the dialog, hides this layout
                                        // and shows the detail screen chosen by isUseNewDetail;
                                        // both branches of the child-list check open the same
                                        // screen.
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                                    return;
                                                }
                                                mProgressDialog.dismiss();

                                                hiddenLayout();
                                                if (CollectionUtil.isNotEmpty(data.getChildTaskTubanList())) {
                                                    mUiMgr.getConfigTaskTubanDetailMgr(config.isUseNewDetail()).showLayout();
                                                } else {
                                                    mUiMgr.getConfigTaskTubanDetailMgr(config.isUseNewDetail()).showLayout();
                                                }
                                            }
                                        });
                                    }

                                    // Shows the lookup's message in a toast unless the activity is
                                    // finishing.
                                    @Override
                                    public void onError(String msg) {
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (ActivityUtil.isActivityFinishing(mContext)) {
                                                    return;
                                                }
                                                mProgressDialog.dismiss();
                                                ToastUtil.showShortMsgInUI(mContext, "获取对应的任务图斑信息失败：" + msg);
                                            }
                                        });
                                    }
                                });
                            } catch (DatabaseIntegrityException | SQLiteDatabaseCorruptException e) {
                                e.printStackTrace();
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ActivityUtil.isActivityFinishing(mContext)) {
                                            return;
                                        }
                                        mProgressDialog.dismiss();
                                        ToastUtil.showMsgInCenterLong(mContext, "系统检测到该任务db损坏了，请从【工作台】点击该任务进行修复");
                                    }
                                });
                            }
                        }
                    }
                });
            } catch (DatabaseIntegrityException e) {
                if (ActivityUtil.isActivityFinishing(mContext)) {
                    return;
                }
                mProgressDialog.dismiss();
                ToastUtil.showMsgInCenterLong(mContext, "系统检测到该任务db损坏了，请从【工作台】点击该任务进行修复");
            } catch (Exception e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
                ToastUtil.showMsgInCenterLong(mContext, "请从【工作台】点击该任务去查看详情");
            }
        }
    }

    /**
     * Copies the rows into a new list, so the caller always gets a non-null list, which is empty
     * when the query returns null or nothing. The local medias here hides the field of the same
     * name.
     */
    private List<Media> getNeedUploadMediaList(IQueryBean bean) {
        List<Media> needMedias = new ArrayList<>();
        List<Media> medias = IQueryDbManager.getInstance().getNeedUploadMedias(bean.xcId, strErr);
        if (CollectionUtil.isNotEmpty(medias)) {
            for (Media media : medias) {
                needMedias.add(media);
            }
        }

        LogUtils.i("iquery", "upload media size: " + needMedias.size());
        return needMedias;
    }

}
