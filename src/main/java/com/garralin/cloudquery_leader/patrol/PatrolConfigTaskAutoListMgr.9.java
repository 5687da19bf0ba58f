/*
 * Drives the list screen of map patches (tubans) for one configured patrol task: it builds and
 * shows the layout, reloads it when broadcasts arrive, and tears it down on back navigation.
 * Creating a new patch gets the current location and pre-fills every field template. A background
 * call then signs the patrol in (first time only) and fetches a clue number before the detail
 * screen opens. Shared state is kept in fields and reset by destroyLayout, which disposes pending
 * Rx work, unregisters receivers and releases adapters, so addLayout must rebuild everything
 * afterwards.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter0;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.DefaultValueBean;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import garralin.tdtlibrary.util.GeoPoint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {
    private PatrolConfigTaskAutoListPresenter presenter;
    ConfigTaskInfo taskInfo;
    private PatrolTaskNetBean patrolTaskNetBean;
    private ViewGroup rootView;
    /**
     * Cleared in destroyLayout together with the region lists, so nothing cached here outlives one
     * showing of the screen.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();
    private RecyclerView configTaskListRecycler;
    private d5.a_2 loadMoreAdapter;

    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    private PopupWindow areaPopupWindow;
    private PopupWindow popupWindow;
    /**
     * Single region selection; getRegionEntityList hands it out with its chosen flag set.
     */
    private RegionEntity chosenRegion;
    private View view_mangage_tips;
    private boolean showImportant;


    private ConfigTuBanAutoListAdapter commomAdapter;
    private PopupWindow filterPopupWindow;
    private ConfigFilterAdapter0 configFilterAdapter0;
    private ConfigFilterAdapter configFilterAdapter;
    private List<View> filterViews = new ArrayList<>();
    private List<String> filterStr = new ArrayList<>();
    /**
     * Filter state (hasFilter, filterStr, filterViews, mFilterBean) is all reset by destroyLayout,
     * so a rebuilt screen starts unfiltered.
     */
    private boolean hasFilter = false;

    private List<RegionEntity> regionEntityList = new ArrayList<>();
    private List<RegionEntity> regionFilterList = new ArrayList<>();
    private List<RegionEntity> workAreaList = new ArrayList<>();
    private FilterBean mFilterBean;
    /**
     * Holds the sign-in subscription from addTuban; destroyLayout disposes it and sets it to null.
     */
    private CompositeDisposable compositeDisposable;
    private ProgressDialog mProgress;
    private ConfigTaskNewMsgReceiver configTaskNewMsgReceiver;

    /**
     * Shared error sink for the SurveyLogic calls in addTuban; it is emptied at the start of each
     * subscription so messages from earlier attempts don't leak into the error toast.
     */
    StringBuffer strErr = new StringBuffer();

    /**
     * Each receiver is unregistered only when non-null and then nulled, so calling this twice does
     * not unregister a receiver the context no longer knows (which would throw
     * IllegalArgumentException).
     */
    private void unregistBroadcast() {
        if (mUploadBroadcastReceiver != null) {
            mContext.unregisterReceiver(mUploadBroadcastReceiver);
            mUploadBroadcastReceiver = null;
        }
        if (mAddBroadcastReceiver != null) {
            mContext.unregisterReceiver(mAddBroadcastReceiver);
            mAddBroadcastReceiver = null;
        }
        if (configTaskNewMsgReceiver != null) {
            mContext.unregisterReceiver(configTaskNewMsgReceiver);
            configTaskNewMsgReceiver = null;
        }
    }


    /**
     * Refreshes only for additions to the task being shown: the intent's "bizid" extra must equal
     * taskInfo.f_bizid. A missing extra or no loaded task skips the refresh.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            //只有显示当前界面才刷新
            if (isLayoutInStack()) {

                String bizid = intent.getStringExtra("bizid");
                if (bizid != null
                        && taskInfo != null
                        && taskInfo.f_bizid != null
                        && taskInfo.f_bizid.equals(bizid)) {
                    refreshData();
                }

            }
        }
    }

    /**
     * Unlike the add receiver, any upload broadcast triggers a refresh, as long as the screen is
     * in the stack.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            //只有显示当前界面才刷新
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }

    /**
     * 收到消息刷新界面
     */
    class ConfigTaskNewMsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isLayoutInStack()) {
                refreshData();
            }
        }
    }


    @Override
    protected void addLayout() {
        // Three cases: first show or after destroyLayout (rootView null) builds the UI, binds
        // clicks and registers receivers, then attaches it. A kept but detached view is attached
        // again without rebuilding. A view still attached but hidden by hiddenLayout is only made
        // visible again. Receivers are therefore registered once per build.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUi();
                bindClick();
                initBroadcast();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 添加新图斑
     */
    public void addTuban(String tubanCode) {
        // A missing location fix stops the add before any field is filled or any dialog is shown.
        final GeoPoint point = mApp.getMyLocationOverlay().getMyLocation();

        if (point == null) {
            Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
            return;
        }

        final ConfigTaskTuban tuban = new ConfigTaskTuban();

        // Templates come from the presenter with no values; an empty or null list aborts the add,
        // since a patch without fields cannot be saved.
        List<TaskField> templates = presenter.getNoValueFields();
        if (templates == null || templates.size() == 0) {
            ToastUtil.showMsg(mContext, "获取字段数据出错,无法新增数据!");
            return;
        }
        // Named fields are matched first and each ends with continue, so their fixed values win
        // over the type-based defaults below (f_lon is numeric but still gets 0d). Fields matching
        // no branch keep whatever value the template carried.
        for (TaskField co : templates) {
            if (co.f_fieldname.equals("f_id")) {
                co.setValue(UUID.randomUUID().toString());
                continue;
            }
            if (co.f_fieldname.equals("f_ismycreate")) {
                co.setValue(1);
                continue;
            }
            if (co.f_fieldname.equals("f_status")) {
                co.setValue(2);
                continue;
            }
            if (co.f_fieldname.equals("f_createtime")) {
                co.setValue(System.currentTimeMillis() + "");
                continue;
            }
            if (co.f_fieldname.equals("f_cjsj")) {
                SimpleDateFormat m = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                co.setValue(m.format(new Date(System.currentTimeMillis())));
                continue;
            }
            if (co.f_fieldname.equals("f_tbbh")) {
                co.setValue(tubanCode);
                continue;
            }
            if (co.f_fieldname.equals("f_tbmc")) {
                // Numbered after the current count: with presenter.getTubanSize() returning 4, the
                // name becomes "5号".
                int size = presenter.getTubanSize() + 1;
                co.setValue(size + "号");
                continue;
            }
            // Coordinates start at zero here; the located point is used only for the sign-in and
            // clue-number calls below.
            if (co.f_fieldname.equals("f_lon")) {
                co.setValue(0d);
                continue;
            } else if (co.f_fieldname.equals("f_lat")) {
                co.setValue(0d);
                continue;
            }

            // 巡查计划id和巡查任务id
            if (co.f_fieldname.equals("f_jhid")) {
                co.setValue(patrolTaskNetBean.getPlanId());
                continue;
            }
            if (co.f_fieldname.equals("f_xsrwid")) {
                co.setValue(patrolTaskNetBean.getId());
                continue;
            }




            // 数值型字段设置默认值
            else if (Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(co.f_fieldtype) || Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(co.f_fieldtype)) {
                // A default bean with empty getFields supplies its value directly. A bean with
                // non-empty getFields leaves the value untouched. No bean gives 0.
                DefaultValueBean bean = co.getDefaultValue();
                if (bean != null) {
                    if (TextUtils.isEmpty(bean.getFields())) {
                        co.value = bean.getValue();
                    }
                } else {
                    //默认值为null（数字型字段）
                    co.setValue(0);
                }

                continue;
            } else if (Arrays.asList(TaskFieldTypeEnum.STRINGTYPES).contains(co.f_fieldtype)) {
                DefaultValueBean bean = co.getDefaultValue();
                if (bean == null) {
//                    首先判断是否有配置默认值,若没有则为""
                    co.setValue("");
                } else {
//                    若有默认值,但部位""(任意值类)
                    if (TextUtils.isEmpty(bean.getFields())) {
                        co.value = bean.getValue();
                    }
                }
                continue;
            }
        }
        // The filled templates become the new patch's fields; f_xsbh is filled later, once the
        // clue number has arrived.
        tuban.setTaskFields(templates);

        // One dialog is reused across adds; it cannot be cancelled, so the user waits for the
        // network result.
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setTitle("正在新增");
        mProgress.setMessage("请稍候...");
        mProgress.show();

        // Runs the network steps off the main thread and delivers the result on the main thread
        // through RxJavaUtil.transformerToMain.
        Disposable disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String result;
                strErr.setLength(0);
                // E6 coordinates are micro-degrees: 116397000 / 1e6 gives 116.397.
                double longitude = point.getLongitudeE6() / 1e6;
                double latitude = point.getLatitudeE6() / 1e6;
//                签到
                boolean isSign = (boolean) SharedPrefrencesUtil.getData(mContext, "user", mApp.getUserID() + "is_sign_in", false);
                // ret starts at 1, so an already signed-in user counts as a successful sign-in and
                // only the clue-number lookup runs.
                int ret = 1;
                if (!isSign) {
//                    未签到则进行签到上传
                    ret = mApp.getSurveyLogic().patrolSignIn(patrolTaskNetBean.getPlanId(), patrolTaskNetBean.getId(), longitude, latitude, strErr);
                }
                // The clue number is fetched even when sign-in failed, but its result is then
                // discarded by the error branch; null or empty becomes "".
                result = mApp.getSurveyLogic().getClueNum(longitude, latitude, strErr);
                if (TextUtils.isEmpty(result)) {
                    result = "";
                }
                if (ret > 0) {
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    // onError is skipped once disposed, so a teardown during the request doesn't
                    // route an error to a dead subscriber.
                    if (!emitter.isDisposed()) {
                        emitter.onError(new Throwable("签到失败：" + strErr.toString()));
                    }
                }

            }
        }).compose(RxJavaUtil.<String>transformerToMain())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }

                        //            签到
                        boolean isSign = (boolean) SharedPrefrencesUtil.getData(mContext, "user", mApp.getUserID() + "is_sign_in", false);
                        if (!isSign) {
//                    未签到则保存签到状态并开始轨迹记录
                            SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "is_sign_in", true);
                            SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "jhid", patrolTaskNetBean.getPlanId());
                            SharedPrefrencesUtil.saveData(mContext, "user", mApp.getUserID() + "xsrwid", patrolTaskNetBean.getId());
                            Intent intent = new Intent(mContext, PatrolTrackService.class);
                            // From Android O a background app must use startForegroundService;
                            // older versions use startService.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                mContext.startForegroundService(intent);
                            } else {
                                mContext.startService(intent);
                            }
                            ToastUtil.showMsgInCenterLong(mContext,
                                    "已开始轨迹记录，请确保app获取位置信息为“始终允许”！点击【结束】可结束本次巡查轨迹记录!");
                        }

                        // Only the first f_xsbh field receives the clue number; a template without
                        // one leaves the result unused.
                        for (TaskField co : tuban.getTaskFields()) {
                            if (co.f_fieldname.equals("f_xsbh")) {
                                co.setValue(result);
                                break;
                            }
                        }


                        // The list is hidden rather than destroyed, so going back from the detail
                        // screen finds it again through addLayout.
                        hiddenLayout();
                        // The detail screen gets the task's own database file,
                        // CONFIG_TASK_PATH/<f_tablename>.db, and the unsaved patch.
                        String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";

                        //是否使用新的详情界面
                        if (taskInfo.isUseNewDetail()) {
                            mUiMgr.getConfigTaskTubanNewDetailMgr().showLayout(taskInfo, tuban, dbPath, true, false);
                        } else {
                            mUiMgr.getConfigTaskTubanDetailMgr().showLayout(taskInfo, tuban, dbPath, true, false);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (mProgress != null && mProgress.isShowing()) {
                            mProgress.dismiss();
                        }
                        // String.valueOf makes a Throwable with no message toast "null" rather
                        // than fail.
                        Toast.makeText(mContext, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT).show();
                    }
                });
        // Registering the subscription lets destroyLayout dispose it, so a slow sign-in cannot
        // open the detail screen after teardown.
        compositeDisposable.add(disposable);
    }

    @Override
    public void backBtnClick() {
        // Back presses are consumed in order: leave manage mode, then dismiss one open popup per
        // press, and only then close the screen.
        if (commomAdapter.isManager()) {
            view_mangage_tips.setVisibility(View.GONE);
            commomAdapter.updateView(false);
            refreshManageView(false);
            // RecyclerView rejects adapter notifications while it computes a layout, so the
            // refresh is posted to run after the current pass.
            if (configTaskListRecycler.isComputingLayout()) {
                configTaskListRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                loadMoreAdapter.notifyDataSetChanged();
            }
        } else {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                return;
            }
            //			区域弹框
            if (areaPopupWindow != null && areaPopupWindow.isShowing()) {
                areaPopupWindow.dismiss();
                return;
            }
            //			筛选弹框
            if (filterPopupWindow != null && filterPopupWindow.isShowing()) {
                filterPopupWindow.dismiss();
                return;
            }
            // The daily task list is refreshed before this screen is destroyed so it shows changes
            // made here.
            if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                // 返回时刷新日常任务列表
                mUiMgr.getDailyTaskListMgr().refreshData();
            }
            destroyLayout();
            super.backBtnClick();
        }


    }

    @Override
    public void hiddenLayout() {

        // mContext is cast to Activity to get a window token, so this manager must run in an
        // Activity context.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * Everything the screen built is released here; the nulled fields are recreated only when
     * addLayout finds rootView null and rebuilds.
     */
    @Override
    public void destroyLayout() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        // Disposing first stops a pending sign-in from reaching the callbacks, which use the
        // presenter and adapters nulled below.
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
            compositeDisposable = null;
        }
        mFilterBean = null;
        filterStr.clear();
        filterViews.clear();
        hasFilter = false;
        unregistBroadcast();
        // The presenter is cleared before its reference is dropped, so it releases its own data.
        presenter.clear();
        presenter = null;
        // Loading is marked complete before the adapter reference is dropped.
        loadMoreAdapter.loadingComplete();
        loadMoreAdapter = null;
        commomAdapter = null;
        configFilterAdapter0 = null;
        configFilterAdapter = null;
        if (tubanMap != null) {
            tubanMap.clear();
        }
        if (regionEntityList != null) {
            regionEntityList.clear();
        }
        if (regionFilterList != null) {
            regionFilterList.clear();
        }
        if (workAreaList != null) {
            workAreaList.clear();
        }
        patrolTaskNetBean = null;
        showImportant = false;

        // Removing and nulling rootView is what makes the next addLayout take the full rebuild
        // path.
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    /**
     * Null while no task is loaded.
     */
    public String getBizId() {
        return taskInfo == null ? null : taskInfo.f_bizid;
    }

    /**
     * Returns a new list holding at most the chosen region, marked as chosen; empty when nothing
     * is chosen. The mark is set on the shared object, not a copy.
     */
    public List<RegionEntity> getRegionEntityList() {
        List<RegionEntity> checkedList = new ArrayList<>();

        if (chosenRegion != null) {
            chosenRegion.setChosen(true);
            checkedList.add(chosenRegion);
        }
        return checkedList;
    }

    /**
     * Returns the live field, not a copy, so destroyLayout's clear() empties any list a caller
     * kept.
     */
    public List<RegionEntity> getRegionFilterList() {
        return regionFilterList;
    }
}
