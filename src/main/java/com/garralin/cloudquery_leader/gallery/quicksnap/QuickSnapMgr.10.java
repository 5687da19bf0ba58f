/*
 * Manages a gallery screen. showLayout resets the filter bean, clears the filter lists and collect
 * flags, adds the layout, loads data and may show a first-sync warning overlay.
 * TaskChangeBroadcastReceiver sets mIsTaskChange on each task-change broadcast. If the screen is
 * visible, the receiver reloads data and task names at once; otherwise showLayoutFromStack does so
 * when the screen returns from the stack. refreshOfflineTips shows or hides the offline banner
 * based on connectivity and online login.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import java.util.ArrayList;
import java.util.List;

public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {

    private r5.a_2 compositeDisposable;


    private TextView uploadInfoContent;
    private RelativeLayout synWarringRl;

    private FilterBean filterBean = new FilterBean();

    private List<View> views = new ArrayList<>();

    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();

    private View offline_tips;

    private Boolean isCollect = false;

    private boolean organCollect = false;

    /**
     * Shared by the receiver and showLayoutFromStack, and cleared only after a reload, so a change
     * that arrives while the screen is hidden is applied on the next return.
     */
    private boolean mIsTaskChange = false;

    /**
     * 刷新相册数据
     */
    public void refrashDatas() {
        initDatas();
    }

    public void refreshOfflineTips() {
        // Both checks must pass to hide the tips; a connected device with an offline login still
        // shows them.
        if (ConnectUtil.isNetworkConnected(mContext) && mApp.isOnlineLogin()) {
            offline_tips.setVisibility(View.GONE);
        } else {
            offline_tips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();

        // A fresh bean and emptied lists keep filters from an earlier showing from leaking into
        // the reload below.
        filterBean = new FilterBean();

        isCollect = false;
        organCollect = false;
        views.clear();
        allFilterStr.clear();
        myFilterStr.clear();
        taskFilterStr.clear();
        shareFilterStr.clear();
        addLayout();
        initDatas();
        String roleId = mApp.getRoleId();
        // Role "10007" never sees the warning. Other roles see it while the stored "fristSyn"
        // value is true, which is also the default when nothing has been stored.
        if (!"10007".equals(roleId)) {
            boolean fristSyn = (Boolean) SharedPrefrencesUtil.getData(mContext, "FRISTACTION", "fristSyn", Boolean.TRUE);
            if (fristSyn) {
                // 拦截触摸事件，避免提示层下方的界面被点击
                synWarringRl.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                synWarringRl.setVisibility(View.VISIBLE);
                uploadInfoContent.setText(Html.fromHtml(syn_warring));
            }
        }
        // The existing instance is kept unless it is null or reports itself disposed.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new r5.a_2();
        }
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
        if (mIsTaskChange) {//任务切换后刷新相册数据
            initDatas();
            refreshTaskNames();
            mIsTaskChange = false;
        }
    }

    /**
     * 任务变化广播
     */
    class TaskChangeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mIsTaskChange = true;
            // When the screen is hidden, the flag stays true so showLayoutFromStack performs the
            // reload later.
            if (isVisible()) {
                initDatas();
                refreshTaskNames();
                mIsTaskChange = false;
            }
        }
    }

    /**
     * Pairs a display name with a selection flag; both fields are public and can be changed after
     * construction.
     */
    private static class SortFilterBean {
        public String name;
        public boolean isSelected;

        public SortFilterBean(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }
    }
}
