/*
 * Shows and saves the detail view of one task plot (the gallery) and its parent project (taskPrj).
 * Edits come from the basic-info, photo and situation fragments. beforeSnapToTaskSave checks them
 * for changes, then writes the project and after it the plot into GalleryDbManager, using the
 * insert method that matches their runtime types, and broadcasts "task.change". GalleryDelReceiver
 * sets mIsDeleted when a deletion broadcast names the shown plot, and that turns the save into a
 * no-op. destroyLayout removes the layout, listeners, receivers and fragment references and resets
 * the flags, so the next showing starts from a clean state.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFzFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.gallery.record.MediaManager;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GpsUtils;
import com.garralin.mobile.core.ScreenPos;
import com.garralin.mobile.datasources.LocalVectorDataSource;
import com.garralin.mobile.vectorelements.Marker;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DailyTaskPrjTbDetailMgr extends BaseUIMgr
        implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    private ViewGroup snapDetailLayout;
    private BasePhotoFragment photoFragment;
    private BaseWithAudioFragment situationFragment;
    private TaskPrj taskPrj;
    private Gallery gallery;
    /**
     * Counts as a change in beforeSnapToTaskSave even when none of the three fragments reports
     * one.
     */
    private boolean plotAreaChange;
    private boolean isLzgdFwChange;
    /**
     * Passed to the task-state check during a save; destroyLayout clears it.
     */
    private List<Media> medias = new ArrayList<>();
    private GpsUtils.OnSatelliteListener mOnSatelliteListener;
    private GpsUtils mGpsUtils;
    private TaskJflzFw showJflzFw;
    private JFLZWyxxFzFragment jflzWyxxFzFragment;
    private LZGDWyxxFzFragment lzgdWyxxFzFragment;
    private TaskLzgdTb showLzgdTb;
    private BaseJbxxFragment jbxxFragment;
    private GalleryDelReceiver mGalleryDelReceiver;

    //当前图斑已在别处被删除
    private boolean mIsDeleted = false;

    /**
     * Reads "isAdd" with a default of true, so a broadcast that lacks the extra is treated as an
     * addition and ignored. The receiver only ever sets mIsDeleted; destroyLayout is what clears
     * it. Example: taskIds ["a","b"] with a shown plot id of "b" marks the plot deleted.
     */
    class GalleryDelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isAdd = intent.getBooleanExtra("isAdd", true);
            //如果是删除
            if (!isAdd) {
                List<String> taskIds = intent.getStringArrayListExtra("taskIds");
                // With no id list or no shown plot there is nothing to match, so the flag stays as
                // it was.
                if (taskIds != null && gallery != null && gallery.getId() != null) {
                    if (taskIds.contains(gallery.getId())) {
                        mIsDeleted = true;
                    }
                }
            }
        }
    }

    /**
     * Must run while the fragments are set, because destroyLayout sets them to null. Basic info
     * goes into the project, which is written first. The situation text goes into the plot, then
     * the state check runs, then the plot is written.
     */
    public void beforeSnapToTaskSave() {
        // Once another screen has deleted the plot, nothing is written or broadcast.
        if (mIsDeleted) {
            return;
        }
        // A change reported by any one fragment, or plotAreaChange, triggers the full save of both
        // the project and the plot.
        if (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange()
                || plotAreaChange) {

            // Copies the edited basic-info fields into taskPrj so the insert below stores the new
            // values.
            jbxxFragment.save(taskPrj);
            //空间、属性保存

            if (taskPrj instanceof TaskXcJgPrj) {
                if (taskPrj.getBizId().equals("3")) {
                    if (!GalleryDbManager.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj, error)) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj.getBizId().equals("4")) {
                    if (!GalleryDbManager.getInstance(mContext).insertXmjgPrjToDb((TaskXcJgPrj) taskPrj, error)) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (taskPrj instanceof TaskWjbsPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertWjbsPrjToDb((TaskWjbsPrj) taskPrj, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskXfjbPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertXfjbPrjToDb((TaskXfjbPrj) taskPrj, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskDczfPrj) {
                // Marked as the user's own task before the insert so the stored record carries the
                // flag.
                taskPrj.setMyTask(true);
                if (!GalleryDbManager.getInstance(mContext).insertDczfPrjToDb((TaskDczfPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskLzgdPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertLzgdPrjToDb((TaskLzgdPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (taskPrj instanceof TaskJflzPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            // Gives the saved project back to the fragment as its origin, whether or not the
            // insert succeeded.
            jbxxFragment.setOriginPrj(taskPrj);


            // Writes the situation fragment's content into gallery before the state check and the
            // insert read it.
            situationFragment.save(gallery);
            //情況說明保存


            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);

            // Stays true only when no insert runs. Example: a TaskXcJgTb with bizId "5" matches
            // neither branch, so nothing is inserted, yet the timestamp update and broadcast below
            // still run. Any plot type not listed falls to insertYbrwTbToDb.
            boolean chuanfaResult = true;
            if (gallery instanceof TaskXcJgTb) {
                if (taskPrj.getBizId().equals("3")) {
                    chuanfaResult = GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                } else if (taskPrj.getBizId().equals("4")) {
                    chuanfaResult = GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb) gallery, error);
                }
            } else if (gallery instanceof TaskWjbsTb) {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb) gallery, error);
            } else if (gallery instanceof TaskXfjbTb) {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb) gallery, error);
            } else if (gallery instanceof TaskDczfTb) {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery, true, error);
            } else if (gallery instanceof TaskLzgdTb) {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb) gallery, true, error);
            } else if (gallery instanceof TaskJflzFw) {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, error);
            } else {
                chuanfaResult = GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, error);
            }

            // When the plot insert fails, the error text is shown and the timestamp, state change
            // and broadcast are all skipped.
            if (!chuanfaResult) {
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            } else {
                // The last-modified time is stored as an epoch-milliseconds string, and a failure
                // here is only logged.
                boolean updateResult = GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId()
                        , String.valueOf(System.currentTimeMillis()), error);
                if (!updateResult) {
                    Log.e("haha", "backBtnClick: " + error);
                }

                // The in-memory state changes from 2 to 3 only after the database change succeeds,
                // so the object and its row stay in step.
                if (gallery.getTaskState() == 2) {//如果为已提交则需切换为待提交
                    updateResult = GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error);
                    if (!updateResult) {
                        Log.e("haha", "修改图斑调查状态失败: " + error);
                    } else {
                        gallery.setTaskState(3);
                    }
                }
                //广播通知更新任务列表界面
                Intent intent = new Intent("task.change");
                // Holds one entry: the business name, or an empty string when the lookup returns
                // null.
                ArrayList<String> changeTypesArr = new ArrayList<>();


                // The broadcast goes out after the plot and its state are stored.
                TaskBiz bizByBizId = GalleryDbManager.getInstance(mContext).getBizByBizId(taskPrj.getBizId(), error);
                changeTypesArr.add(bizByBizId == null ? "" : bizByBizId.getName());
                intent.putStringArrayListExtra("taskTypes", changeTypesArr);
                mContext.sendBroadcast(intent);
            }


            // Both baselines are reset even when the plot insert failed, so later change checks
            // start from the values just saved.
            situationFragment.setOrginGallery(gallery);
            photoFragment.resetChange();
        }
    }

    /**
     * Permission request code 12; the body only sets the button's flag when it is not already set.
     * audioRecordBt must be non-null here.
     */
    @Permission(value = Manifest.permission.RECORD_AUDIO,
            requestCode = 12)
    public void checkAudioRecordPermission() {
        //已授予录音权限
        if (!audioRecordBt.isHasRecordPromission()) {
            audioRecordBt.setHasRecordPromission(true);
        }
    }

    /**
     * Cleared in destroyLayout whenever a layout exists, so it must be assigned before the layout
     * is shown.
     */
    private LocalVectorDataSource m_vdsPolygon = null;
    private AudioRecordButton audioRecordBt;
    private Marker playingVideoMaker;
    /**
     * Being a Hashtable, it accepts no null keys or values.
     */
    private Hashtable<String, Marker> arrowMarkers = new Hashtable<>();
    /**
     * A shared buffer that every database call in the save fills with its error text.
     */
    private StringBuffer error = new StringBuffer();

    private CloudResultReciver cloudResultReciver;

    /**
     * Reset to false by destroyLayout.
     */
    private boolean showBottomAction = false;

    @Override
    public boolean isVisible() {
        // True only while the layout exists and is VISIBLE; INVISIBLE counts as not visible.
        return snapDetailLayout != null && snapDetailLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        // Hides the view but keeps it, its fragments and its receivers, unlike destroyLayout.
        if (snapDetailLayout != null)
            snapDetailLayout.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no plot is shown.
     */
    public void focusAndZoomToGallery() {
        if (gallery != null) {
            focusAndZoomToGalleryShape(gallery);
        }
    }

    /**
     * Returns null when no plot is shown.
     */
    public String getGalleryId() {
        if (gallery != null) {
            return gallery.getId();
        }
        return null;
    }

    @Override
    public void destroyLayout() {
        // Flags are reset first, so a reused manager does not carry over a deletion or the
        // bottom-action state.
        mIsDeleted = false;
        showBottomAction = false;
        // Cleanup of the view and the map happens only when a layout exists.
        if (snapDetailLayout != null) {
            mUiContainer.removeView(snapDetailLayout);
            snapDetailLayout = null;
            m_vdsPolygon.clear();
            arrowMarkers.clear();
            playingVideoMaker = null;
            medias.clear();
        }

        // The specific satellite listener is removed before the general satellite removal call.
        if (mGpsUtils != null && mOnSatelliteListener != null) {
            mGpsUtils.removeOnSatelliteListener(mOnSatelliteListener);
        }

        if (mGpsUtils != null)
            mGpsUtils.removeSatelliteListener();


        // Each receiver is unregistered once and then set to null, so a second destroyLayout does
        // not call unregisterReceiver for it again, which would throw IllegalArgumentException.
        if (cloudResultReciver != null) {
            mContext.unregisterReceiver(cloudResultReciver);
            cloudResultReciver = null;
        }

        if (mGalleryDelReceiver != null) {
            mContext.unregisterReceiver(mGalleryDelReceiver);
            mGalleryDelReceiver = null;
        }

        // The media list is cleared even when no layout existed.
        medias.clear();
        // Any exception from the release is swallowed so the rest of the teardown still runs.
        try {
            MediaManager.release();
        } catch (Exception e) {

        }

        showLzgdTb = null;
        isLzgdFwChange = false;
        showJflzFw = null;

        // After this, beforeSnapToTaskSave cannot run until the fragments are set again.
        jbxxFragment = null;
        situationFragment = null;
        photoFragment = null;
        jflzWyxxFzFragment = null;
        lzgdWyxxFzFragment = null;

        ((MainActivity) mContext).getMapView().getOptions().setScaleBarPadding(new ScreenPos(DensityUtil.dip2px(mContext, 10)
                , DensityUtil.dip2px(mContext, 60)));
    }

}
