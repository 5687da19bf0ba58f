/*
 * Drives the patrol quick-snap screen. showLayout() clears every filter list and flag, re-adds the
 * layout, loads data, makes sure a DisposableGroup exists and then fetches sign data. The task
 * overload stores the task and its time range before delegating, then shows the sign-in day count.
 * A task-change broadcast and showLayoutFromStack() share mIsTaskChange, so a change made while
 * the screen is hidden is reloaded on return. toSnapCamera() checks location, then camera, before
 * asking for audio permission.
 */
package com.garralin.cloudquery_leader.patrol;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;
import rx.DisposableGroup;

public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    private View viewBottom;
    private TextView tvPatrolSign;
    private FilterBean filterBean = new FilterBean();
    private List<View> views = new ArrayList<View>();
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();
    private Boolean isCollect = false;//是否只看收藏点位
    private PatrolTaskNetBean patrolTaskNetBean;
    private long startTime, endTime;
    private boolean organCollect = false;//共享点位
    private View offline_tips;

    /**
     * Created again only when null or already disposed, so repeated showLayout() calls reuse a
     * live group.
     */
    private DisposableGroup compositeDisposable;

    /**
     * 任务选择界面是否改变了正在执行的任务id
     * 如果改变了并且当前该界面显示就刷新数据，如果不显示，那么在界面从栈中恢复时刷新
     */
    private boolean mIsTaskChange = false;

    /**
     * Reloads data only; unlike showLayout(), it keeps the current filters and collect flags.
     */
    public void refrashDatas() {
        initDatas();
    }

    public void refreshOfflineTips() {
        // Hidden only when the network is connected and the login is online. A connected device
        // with an offline login still shows the tips.
        offline_tips.setVisibility(ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()?View.GONE:View.VISIBLE);
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // Fresh state on every open, so filters chosen earlier never carry over to the next
        // showing.
        filterBean = new FilterBean();
        isCollect = false;//是否只看收藏点位
        organCollect = false;//组织点位数据
        views.clear();
        allFilterStr.clear();
        myFilterStr.clear();
        taskFilterStr.clear();
        shareFilterStr.clear();
        addLayout();
        initDatas();

        if (null == compositeDisposable || compositeDisposable.isDisposed()) {
            compositeDisposable = new DisposableGroup();
        }
        getSignData(true);

    }

    @SuppressLint("SetTextI18n")
    public void showLayout(PatrolTaskNetBean taskNetBean) {
        // Assigned before delegating, so the loading done inside showLayout() already has this
        // task and its time range.
        patrolTaskNetBean = taskNetBean;
        startTime = taskNetBean.getStarttime();
        endTime = taskNetBean.getEndtime();
        this.showLayout();
        // Set after showLayout() so the label reflects this task. For example, signNum 3 gives the
        // text with 3 inside the brackets.
        tvPatrolSign.setText("签到记录(" + taskNetBean.getSignNum() + "天)");
        // Any zero-report count above 0 hides the bottom view, and nothing here makes it visible
        // again.
        if (taskNetBean.getZeroReport() > 0) {
            viewBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from the stack keeps the existing filters and only reloads when the task
        // changed.
        addLayout();
        // 界面不可见期间任务发生了变化，重新初始化数据
        if (mIsTaskChange) {
            initDatas();
            refreshTaskNames();
            mIsTaskChange = false;
        }
    }

    /**
     * Request code 122 matches the one on toSnapCamera(), so this runs when that camera request is
     * cancelled.
     */
    @PermissionCancel(rquestCode = 122)
    public void testCancel() {
        Toast.makeText(mContext,
                "权限被拒绝,无法使用该功能", Toast.LENGTH_SHORT).show();
    }

    @PermissionDenied
    public void testDenied() {
        Toast.makeText(mContext,
                "权限被拒绝（用户勾选了，不再提醒）", Toast.LENGTH_SHORT).show();
    }

    @Permission(value = {Manifest.permission.CAMERA}, requestCode = 122)
    public void toSnapCamera() {
        // A missing location permission does not stop the flow. It only asks MainActivity to start
        // location, so mContext must be a MainActivity.
        boolean isFineLocationPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!isFineLocationPermission) {
            ((MainActivity) mContext).initLocation();
        }

        // 获取拍照权限
        boolean isCameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        // Returns early without asking for audio when the camera is still not granted.
        if (!isCameraPermission) {
            ToastUtil.showMsg(mContext, "请在设置中打开拍照权限，否则该功能无法使用！");
            return;
        }

        getAudioPermission();
    }

    /**
     * Shows the recording hint when the request with code 12 is cancelled.
     */
    @PermissionCancel(rquestCode = 12)
    public void videoCancel() {
        ToastUtil.showMsg(mContext, "请打开该权限,否则无法进行录制视频!");
    }

    /**
     * Pairs a sort option's label with whether it is selected.
     */
    private static class SortFilterBean {
        public String name;
        public boolean isSelected;

        public SortFilterBean(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }
    }

    // 接收任务变化广播
    class TaskChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set first, so if the screen is hidden, showLayoutFromStack() performs
            // the refresh later.
            mIsTaskChange = true;

            // 界面当前可见时直接刷新，否则在 showLayoutFromStack 中刷新
            if (PatrolQuickSnapMgr.this.isVisible()) {
                initDatas();
                refreshTaskNames();
                // Cleared only after a refresh, so the stack return does not reload a second time.
                mIsTaskChange = false;
            }
        }
    }

}
