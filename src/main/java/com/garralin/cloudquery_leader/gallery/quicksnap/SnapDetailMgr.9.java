/*
 * Runs a detail screen for one gallery record laid over the map: it attaches or reshows its
 * layout, frames the map around a point, and writes edits back through GalleryDbManager. Leaving
 * the screen either deletes the record, when a broadcast has flagged it as deleted, or saves it
 * when saving is enabled and a fragment or the plot area reports a change. After a save it stamps
 * the modify time, clears the apply flag and resets the fragments' baselines. beforeSnapToTaskSave
 * runs the same save without leaving. destroyLayout detaches the views, clears markers and media,
 * and drops the GPS listeners and broadcast receivers it holds.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.cloud.CloudServiceDetailMgr;
import com.garralin.cloudquery_leader.cloud.CloudVipDetailNewMgr;
import com.garralin.cloudquery_leader.dailytask.DailyTaskPrjTbDetailMgr;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.ExternalSituationFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.GalleryJbxxFragment;
import com.garralin.cloudquery_leader.gallery.quicksnap.fragment.RealPhotoFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.mobile.core.MapPos;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.projections.Projection;
import com.garralin.mobile.vectorelements.Marker;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SnapDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister{
    private ViewGroup snapDetailLayout;
    private ExternalSituationFragment situationFragment;
    /**
     * Media items for the current record; emptied in destroyLayout together with the map overlays.
     */
    private List<Media> medias = new ArrayList<>();
    private Marker playingVideoMaker;

    private AudioRecordButton audioRecordBt;

    private GalleryJbxxFragment jbxxFragment;
    private RealPhotoFragment photoFragment;

    private Gallery gallery;

    /**
     * Vector source for the record's shape overlay; destroyLayout clears it whenever the layout
     * exists, so it has to be set by then.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<String, Marker>();

    /**
     * When true, every exit path in backBtnClick re-shows the map before teardown.
     */
    private boolean fromPhoto;

    private Projection m_proj;

    /**
     * Shared buffer that receives error text from each GalleryDbManager call; nothing here clears
     * it, so later messages append to earlier ones.
     */
    private StringBuffer error = new StringBuffer();

    /**
     * Gates both save paths; when false, backBtnClick only navigates and beforeSnapToTaskSave does
     * nothing.
     */
    private boolean isNeedSave;

    /**
     * A plot area edit counts as a change even if no fragment reports one, and it forces an
     * existing record to be rewritten.
     */
    private boolean plotAreaChange;

    private GpsUtils mGpsUtils;

    private GpsUtils.OnSatelliteListener mOnSatelliteListener;

    /**
     * Set by GalleryDelReceiver, read by backBtnClick to choose delete over save, and reset in
     * destroyLayout.
     */
    private boolean mIsDeleted = false;

    private CloudResultReciver cloudResultReciver;

    private GalleryDelReceiver mGalleryDelReceiver;

    /**
     * Pixel height that, less 44dp, is taken off the bottom of the screen when zoomToCenter
     * measures the visible map area.
     */
    private int maxOffset;

    /**
     * 删除
     */
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "isAdd" extra defaults to true, so only broadcasts that explicitly mark a
            // removal are acted on.
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            if (!isAdd) {
                List<String> ids = intent.getStringArrayListExtra("taskIds");
                // Flags the open record only when its id is in the removed list; a null list,
                // gallery or id leaves the flag unchanged.
                if (ids != null && gallery != null && gallery.getId() != null && ids.contains(gallery.getId())) {
                    mIsDeleted = true;
                }
            }
        }
    }

    /**
     * 居中
     *
     * @param geoPoint
     * @param zoom
     */
    private void zoomToCenter(GeoPoint geoPoint, float zoom) {

        // With no point there is nothing to frame, so the map is left as it is.
        if (geoPoint == null) return;
        //地图居中偏上
        ((MainActivity) mContext).getMapView().setZoom(zoom, 0);
        //先获取地图左上角看到的经纬度位置

        ScreenPos lefttop = new ScreenPos(0, DensityUtil.getStatusBarHeight(mContext));
        // The visible area starts below the status bar, and its bottom is raised by maxOffset
        // minus 44dp. For example, a 2000px screen with maxOffset 800 and 44dp = 132px gives a
        // bottom edge of 2000 - 668 = 1332.
        ScreenPos rightbottom = new ScreenPos(DensityUtil.getScreenWidth(mContext), DensityUtil.getScreenHeight(mContext) - (maxOffset - DensityUtil.dip2px(mContext, 44)));

        MapPos topLeftMapPos = ((MainActivity) mContext).getMapView().screenToMap(lefttop);
        MapPos rightBottomMapPos = ((MainActivity) mContext).getMapView().screenToMap(rightbottom);

        GeoPoint topleft = PubDef.getGeoPointFromPosOnMap(m_proj, topLeftMapPos);
        GeoPoint bottomRight = PubDef.getGeoPointFromPosOnMap(m_proj, rightBottomMapPos);

        // Builds a box with the same latitude and longitude span as the visible area, centred on
        // geoPoint. A latitude span of 20000 (E6 units) puts the top edge at lat + 10000 and the
        // bottom edge at lat - 10000.
        GeoPoint lefttopAdjust = new GeoPoint(geoPoint.getLatitudeE6() + Math.abs(bottomRight.getLatitudeE6() - topleft.getLatitudeE6()) / 2, geoPoint.getLongitudeE6() - Math.abs(bottomRight.getLongitudeE6() - topleft.getLongitudeE6()) / 2);
        GeoPoint rightBottomAdjust = new GeoPoint(geoPoint.getLatitudeE6() - Math.abs(bottomRight.getLatitudeE6() - topleft.getLatitudeE6()) / 2, geoPoint.getLongitudeE6() + Math.abs(bottomRight.getLongitudeE6() - topleft.getLongitudeE6()) / 2);

        ArrayList<GeoPoint> lis = new ArrayList<>();
        lis.add(lefttopAdjust);
        lis.add(rightBottomAdjust);
        // Hands the two adjusted corners to zoomToBound so the map frames the box.
        zoomToBound(lis);
    }

    @Override
    protected void addLayout() {
        // The layout is built lazily, on first use or after destroyLayout has nulled it, and then
        // attached full size. A layout that is already attached is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, snapDetailLayout)) {

            if (snapDetailLayout == null){
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(snapDetailLayout, params);
        } else {
            snapDetailLayout.setVisibility(View.VISIBLE);
        }
        ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
        ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
        ((MainActivity) mContext).setMeasureVisible(View.GONE);
    }

    @Override
    protected boolean isVisible() {
        // False both when the layout was never built and after destroyLayout has released it.
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        if (snapDetailLayout != null) {
            // Hides the layout without detaching it, so addLayout's visible branch can restore it
            // later.
            snapDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void backBtnClick() {
        ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
        ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);

        // Closes the soft keyboard before the views are torn down.
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);

        if (mIsDeleted) {
            // Removes the record and its operation records; a failure is only logged, and leaving
            // continues.
            if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(gallery.getId(), error)) {
                Log.e("haha", "snap detail : " + error);
            }

            if (fromPhoto) {
                ((MainActivity) mContext).showMap();
            }
        } else {
            if (isNeedSave) {

                // Any change in the three fragments or the plot area triggers a save; otherwise
                // only the map is restored.
                if (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {

                    // The situation fragment writes its fields into gallery before it is
                    // persisted.
                    situationFragment.save(gallery);

                    boolean flag = true;

                    // An existing record is rewritten only when situation data other than audio,
                    // or the plot area, changed. An audio-only change keeps flag true and skips
                    // the write.
                    if (GalleryDbManager.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                        if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                            //重新上传数据
                            boolean isNeedReupload = true;
                            // Gallery type 908 is saved without the re-upload flag, and its task
                            // state is set to 1.
                            if (gallery.getGalleryType() == 908) {
                                isNeedReupload = false;
                                gallery.setTaskState(1);
                            }

                            flag = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, isNeedReupload, error);
                        }
                    } else {
                        // A record not yet in the database is always written, with the same type
                        // 908 rule.
                        boolean isNeedReupload = true;
                        if (gallery.getGalleryType() == 908) {
                            isNeedReupload = false;
                            gallery.setTaskState(1);
                        }
                        flag = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, isNeedReupload, error);
                    }

                    // A failed save shows the error text; a successful one stamps the current time
                    // in milliseconds as last-modify time, keyed by bizid and id.
                    if (!flag) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                                gallery.getId(),String.valueOf(System.currentTimeMillis()), error)) {
                            Log.e("haha", "backBtnClick: " + error);
                        }
                    }

                    // Baselines are reset even if the save failed, so later change checks compare
                    // against this gallery state.
                    jbxxFragment.setOriginGallery(gallery);
                    situationFragment.setOrginGallery(gallery);
                    photoFragment.resetChange();

                    // The apply flag is cleared whether or not the save succeeded.
                    if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                    refreshListDatas();

                    if (fromPhoto) {
                        ((MainActivity) mContext).showMap();
                        ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
                        ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
                    }
                } else {
                    if (fromPhoto) {
                        ((MainActivity) mContext).showMap();
                        ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
                        ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
                    }
                }
            } else {
                if (fromPhoto) {
                    ((MainActivity) mContext).showMap();
                    ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
                    ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
                }
            }
        }
        // Teardown runs before the base class pops this manager, so the size check below sees the
        // remaining stack.
        destroyLayout();
        super.backBtnClick();

        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).hideMap();
        // With no managers left the full map returns in state 6. If the new top is a cloud
        // service, VIP or daily task detail, the map controls stay hidden.
        if (mUiMgr.getUIMgrList().size() == 0) {
            ((MainActivity) mContext).showMap();
            ((MainActivity) mContext).setMapPreciseLocation(View.VISIBLE);
            ((MainActivity) mContext).setMeasureVisible(View.VISIBLE);
            ((MainActivity) mContext).getMapMgr().setStateShow(6);
        } else if (mUiMgr.getUIMgrList().size() != 0) {
            List<BaseUIMgr> baseUIMgrList = mUiMgr.getUIMgrList();
            BaseUIMgr ui = baseUIMgrList.get(baseUIMgrList.size() - 1);
            if (ui instanceof CloudServiceDetailMgr || ui instanceof CloudVipDetailNewMgr || ui instanceof DailyTaskPrjTbDetailMgr) {
                //返回到云服务，隐藏相应的控件
                ((MainActivity) mContext).showMap(false, false, false, false, false, false, false, false, false, false);
                ((MainActivity) mContext).setMapPreciseLocation(View.GONE);
                ((MainActivity) mContext).setMeasureVisible(View.GONE);
            }
        }
    }

    /**
     * Same save path as backBtnClick, except that the first fragment's changes are not checked and
     * nothing navigates away.
     */
    public void beforeSnapToTaskSave() {
        if (isNeedSave) {
            if (photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange) {
                situationFragment.save(gallery);

                boolean flag = true;

                if (GalleryDbManager.getInstance(mContext).hasGalleryInDb(gallery.getId(), error)) {
                    if (situationFragment.checkChangeWithoutAudio() || plotAreaChange) {
                        //重新上传数据
                        boolean isNeedReupload = true;
                        if (gallery.getGalleryType() == 908) {
                            isNeedReupload = false;
                            gallery.setTaskState(1);
                        }

                        flag = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, isNeedReupload, error);
                    }
                } else {
                    boolean isNeedReupload = true;
                    if (gallery.getGalleryType() == 908) {
                        isNeedReupload = false;
                        gallery.setTaskState(1);
                    }
                    flag = GalleryDbManager.getInstance(mContext).saveAndUpdateGalleryFromDb(gallery, isNeedReupload, error);
                }

                if (!flag) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                } else {
                    if (!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),
                            gallery.getId(),String.valueOf(System.currentTimeMillis()), error)) {
                        Log.e("haha", "backBtnClick: " + error);
                    }
                }

                // Baselines are reset and saveOk is called only when the write succeeded, so a
                // failed save still reports as changed next time.
                if (flag) {
                    situationFragment.setOrginGallery(gallery);
                    photoFragment.resetChange();
                    situationFragment.saveOk();
                }
                if (!GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false, error)) {
                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                // With no changes and no stored record, a centred toast prompts the user to edit
                // before syncing.
                if (!GalleryDbManager.getInstance(mContext.getApplicationContext()).isGalleryExistInDb(gallery.getId(), error)) {
                    ToastUtil.showMsgInCenterLong(mContext, "新增随手拍请修改信息后同步");
                }
            }
        }
    }

    @Permission(requestCode = 12,
            value = "android.permission.RECORD_AUDIO")
    public void checkAudioRecordPermission(){
        // The body only marks the record button as permitted, and only if it was not already.
        if(!audioRecordBt.isHasRecordPromission()){
            audioRecordBt.setHasRecordPromission(true);
        }
    }

    @Override
    public void destroyLayout() {
        // Clears the deletion flag first so the next record opened does not inherit it.
        mIsDeleted = false;
        // View-related state is released only if the layout exists, which makes a second call a
        // no-op for this part.
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        //移除内部GPS使用
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            // Detaches this screen's satellite listener before the general satellite listener
            // removal below.
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }

        if (mGpsUtils != null) {
            mGpsUtils.removeSatelliteListener();
        }

        // Each receiver is unregistered and nulled, so repeated calls do not unregister it twice.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        // Any exception from releasing media playback is swallowed so the rest of teardown is not
        // interrupted.
        try {
            MediaManager.release();
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * 自动定位到此图斑的box
     */
    public void focusAndZoomToGallery() {
        // Does nothing when no record is loaded.
        if (gallery != null) {
            focusAndZoomToGalleryShape(gallery);
        }
    }

    /**
     * 获取GalleryId
     * **/
    public String getGalleryId() {
        // Returns null when no record is loaded.
        if (gallery != null) {
            return gallery.getId();
        }
        return null;
    }
}
