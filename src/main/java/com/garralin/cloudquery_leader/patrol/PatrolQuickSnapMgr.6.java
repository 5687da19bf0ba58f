/*
 * Shows a paged list of locally stored snap galleries with a type filter, a task-name list, a sort
 * popup and a sign-in list. loadMoreDatas reads the next page of 20 from GalleryDbManager, then,
 * when logged in online with network, asks the survey logic for server drone times and step
 * indexes and writes any newer values back to the database before appending the page.
 * notifyRecycler and notifyTypeFilterSel refresh RecyclerViews, posting the refresh when a layout
 * pass is running. The sort popup stores the chosen direction in filterBean and reloads via
 * initDatas. All the methods share the galleries list, filterBean and the error buffer.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.gallery.adapter.TaskLocAdapter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.patrol.adapter.TypeFilterAdapter;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import o5.i_2;
import o5.j_2;
import o5.k_2;
import u5.f_2;

/**
 * Screen manager that also handles its own view clicks. It keeps the filter, paging and selection
 * state that the query and refresh methods read and change.
 */
public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener{
    private GwEditText et_searchkey;

    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Shared message buffer. Database and network calls append to it on worker threads, and it is
     * shown in toasts or turned into the Throwable message.
     */
    StringBuffer error = new StringBuffer();
    /**
     * Type code passed as the first argument of every gallery query made here.
     */
    private int CURRENT_TYPE = 1009;
    private List<TaskNameBean> taskNames = new ArrayList<>();
    private FilterBean filterBean = new FilterBean();
    /**
     * Collect flag passed to the gallery query; organCollect records the value the last page load
     * used.
     */
    private Boolean isCollect = Boolean.FALSE;
    private boolean organCollect = false;
    private List<SelectEnumDomain> selectEnumDomainList = new ArrayList<>();

    private RecyclerView typeFilterRecycler;

    private CommonAdapter snapAdapter;
    private d5.a_2 loadMoreAdapter;
    private ProgressDialog mProgress;


    private TaskLocAdapter taskLocAdapter;
    private PopupWindow popupWindow;

    /**
     * Time bounds for the query. The range overload is used only when both are greater than zero,
     * so 0 in either one means no time filter.
     */
    private long startTime ;
    private long endTime ;
    private CommonAdapter popAdapter;
    private List<SortFilterBean> sortBeans = new ArrayList<>();
    private r5.a_2 compositeDisposable;
    private TypeFilterAdapter typeFilterAdapter;

    private RecyclerView signRecycler;
    private CommonAdapter<SignInDateBean> signInAdapter;
    private d5.a_2 signLoadMoreWrapper;


    private ImageView sortImgTime;
    private TextView snapTimeTv;

    /**
     * Loads the next page and appends it to galleries. The page number comes from the count
     * already loaded: 40 items gives 40 / 20 = 2. This relies on every earlier page holding
     * exactly 20 items.
     */
    private void loadMoreDatas(){
        int pager = galleries.size() / 20;
        r5.b_2 disposable = i_2.f(new k_2<List<Gallery>>() {
            @Override
            public void subscribe(j_2<List<Gallery>> emitter) throws Exception {
                List<Gallery> moreGalls = new ArrayList<>();
                // Each query overload returns -1 on failure. Any other value counts as success,
                // and the emitter then delivers moreGalls.
                int result = -1;
                // A one-sided time range (for example startTime > 0 but endTime == 0) falls
                // through to the overload without times.
                if (startTime > 0 && endTime > 0){
                    int result_ = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, moreGalls,startTime,endTime,
                            filterBean, et_searchkey.getText().toString().trim(), isCollect, pager, error);
                    result = result_;
                    organCollect = isCollect;
                }else{
                    int result_ = GalleryDbManager.getInstance(mContext).getGalleryListFromDb(CURRENT_TYPE, moreGalls,
                            filterBean, et_searchkey.getText().toString().trim(), isCollect, pager, error);
                    result = result_;
                    organCollect = isCollect;
                }

                if(result != -1){
                    emitter.onNext(moreGalls);
                    emitter.onComplete();
                }else{
                    emitter.onError(new Throwable(error.toString()));
                }
            }
        }).c(RxJavaUtil.transformerToMain()).C(new f_2<List<Gallery>>() {
            // Gets the page read from the database. The server sync runs only if earlier pages
            // exist, the login is online and the network is up. Otherwise the page is appended as
            // it is and a toast may explain why no sync happened.
            @Override
            public void accept(List<Gallery> moreGalls) throws Exception {
                if(galleries.size() != 0 && mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(mContext)){
                    final HashMap<String,Long> hashMap = new HashMap<>();
                    final HashMap<String,Integer> stepMap = new HashMap<>();
                    // Builds comma-separated id lists: every id goes in ids, and only galleries
                    // flagged as applied go in applyIds. For ids a, b, c with only b applied this
                    // gives "a,b,c" and "b" once the trailing comma is removed.
                    StringBuilder ids = new StringBuilder();
                    StringBuilder applyIds = new StringBuilder();
                    for (Gallery gallery:moreGalls) {
                        ids.append(gallery.getId());
                        ids.append(",");
                        if(gallery.isApply()){
                            applyIds.append(gallery.getId());
                            applyIds.append(",");
                        }
                    }
                    if(ids.length()>0) {
                        ids.deleteCharAt(ids.length() - 1);
                    }
                    if(applyIds.length()>0){
                        applyIds.deleteCharAt(applyIds.length() - 1);
                    }
                    // A single ProgressDialog is reused across loads. It is made non-cancelable so
                    // the user can't act on the list while the worker thread is still running.
                    if(mProgress==null){
                        mProgress= new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("请稍后...");
                    mProgress.show();
                    ThreadUtil.runOnSubThreadC(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the worker thread. getDroneTime fills hashMap with server
                            // times by id. The step query runs only when some gallery is applied,
                            // so bStep stays true when applyIds is empty.
                            boolean bResult = mApp.getSurveyLogic().getDroneTime(ids.toString(), hashMap, error);
                            boolean bStep = true;
                            if(applyIds.length()>0) {
                                 bStep = mApp.getSurveyLogic().getSnapStepsByIds(applyIds.toString(), stepMap,error);
                            }
                            // Copied into a final local so the UI-thread Runnable can read it.
                            final boolean finalBStep = bStep;
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(mProgress!=null){
                                        if(mProgress.isShowing()){
                                            mProgress.dismiss();
                                        }
                                    }
                                    // The page is appended only if both remote calls succeeded. On
                                    // failure the loading state ends and the error text is shown,
                                    // but the page is dropped.
                                    if(bResult && finalBStep){
                                        //遍历 更新状态 本地快拍 小于 服务器快拍
                                        for (Gallery gallery:moreGalls) {
                                            // An id missing from hashMap turns into the string
                                            // "null", which goes to StringUtil.getLong with 0 as
                                            // its fallback. The state changes only when the server
                                            // time is strictly greater than the local one.
                                            if(gallery.getDroneTime()<StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())),0)){
                                                // For a newer server snap, the code sets drone state
                                                // 1 and the server time and saves both. It clears
                                                // the apply flag on the object only if the database
                                                // update of that flag succeeded, then stamps the
                                                // last-modify time with the current milliseconds.
                                                gallery.setDroneState(1);
                                                gallery.setDroneTime(StringUtil.getLong(String.valueOf(hashMap.get(gallery.getId())),0));
                                                GalleryDbManager.getInstance(mContext.getApplicationContext()).updateDroneStateAndTime(null, gallery.getId(), gallery.getDroneState(),gallery.getDroneTime(),error);
                                                if(GalleryDbManager.getInstance(mContext).updateIsApplyByID(gallery.getId(), false,error)){
                                                    gallery.setApply(false);
                                                }
                                                if(!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(),gallery.getId(), String.valueOf(System.currentTimeMillis()),error)){
                                                    Log.e("haha", "backBtnClick: "+ String.valueOf(error));
                                                }
                                            }
                                            // Step indexes are overwritten only for ids that the
                                            // step query returned.
                                            if(stepMap.containsKey(gallery.getId())){
                                                gallery.setStepIndex(stepMap.get(gallery.getId()));
                                                GalleryDbManager.getInstance(mContext).updateStepIndexByID(gallery.getId(), gallery.getStepIndex(),error);
                                            }
                                        }
                                        loadMoreAdapter.loadingComplete();
                                        //更新
                                        if (moreGalls.size() != 20) {
                                            loadMoreAdapter.setLoadMore(false);
                                        } else {
                                            loadMoreAdapter.setLoadMore(true);
                                        }
                                        galleries.addAll(moreGalls);
                                        snapAdapter.setItems(galleries);
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }else{
                                        loadMoreAdapter.loadingComplete();
                                        ToastUtil.showMsgInCenterLong(mContext,error.toString());
                                    }
                                }
                            });
                        }
                    });
                }else{
                    // Path without sync: the page is appended unchanged. The offline-login toast
                    // takes priority over the no-network toast.
                    loadMoreAdapter.loadingComplete();
                    if (moreGalls.size() != 20) {
                        loadMoreAdapter.setLoadMore(false);
                    } else {
                        loadMoreAdapter.setLoadMore(true);
                    }
                    galleries.addAll(moreGalls);
                    snapAdapter.setItems(galleries);
                    loadMoreAdapter.notifyDataSetChanged();
                    if(!mApp.isOnlineLogin()){
                        ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
                    }else
                    if(!ConnectUtil.isNetworkConnected(mContext)){
                        ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
                    }
                }
            }
        }, new f_2<Throwable>() {
            // On a database failure the loading indicator stops and the Throwable message, built
            // from the error buffer, is shown briefly.
            @Override
            public void accept(Throwable throwable) throws Exception {
                loadMoreAdapter.loadingComplete();
                Toast.makeText(mContext, throwable.getMessage(),Toast.LENGTH_SHORT).show();
            }
        });
        compositeDisposable.c(disposable);
    }

    /**
     * Refreshes the sign-in list footer. isNotify decides whether the data set is redrawn, and
     * isMore sets load-more. It does nothing until both the adapter and the wrapper exist.
     */
    private void notifyRecycler(boolean isNotify,boolean isMore){
        if (signInAdapter != null && signLoadMoreWrapper != null) {
            // RecyclerView throws if it is notified during a layout pass, so in that case the same
            // steps are posted to run after the pass.
            if (signRecycler.isComputingLayout()) {
                signRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isNotify){
                            signLoadMoreWrapper.notifyDataSetChanged();
                        }
                        signLoadMoreWrapper.loadingComplete();
                        signLoadMoreWrapper.setLoadMore(isMore);
                    }
                });
            } else {
                if (isNotify){
                    signLoadMoreWrapper.notifyDataSetChanged();
                }
                signLoadMoreWrapper.loadingComplete();
                signLoadMoreWrapper.setLoadMore(isMore);
            }
        }
    }

    /**
     * Syncs checkmarks in the type filter list with filterBean. Only the values of the first field
     * entity are read. Every domain is first unchecked, then each filter value with a matching
     * f_id copies its sel flag to the first matching list entry. With no filter values, everything
     * stays unchecked.
     */
    private void notifyTypeFilterSel(){
        List<SelectEnumDomain> selectEnumDomains = null;
        if (filterBean != null){
            if (CollectionUtil.isNotEmpty(filterBean.getFieldEntityList())){
                selectEnumDomains = filterBean.getFieldEntityList().get(0).getValues();
            }
        }
        for (SelectEnumDomain domain:selectEnumDomainList) {
            domain.setSel(false);
        }
        if (CollectionUtil.isNotEmpty(selectEnumDomains)){
            for (SelectEnumDomain domain:selectEnumDomains) {
                for (SelectEnumDomain domain_:selectEnumDomainList) {
                    if (domain.getEnumDomain().f_id == domain_.getEnumDomain().f_id){
                        domain_.setSel(domain.isSel());
                        break;
                    }
                }
            }
        }
        // Posted during a layout pass for the same reason as in notifyRecycler.
        if (typeFilterRecycler.isComputingLayout()){
            typeFilterRecycler.post(new Runnable() {
                @Override
                public void run() {
                    typeFilterAdapter.notifyDataSetChanged();
                }
            });
        }else{
            typeFilterAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新任务名
     */
    private void refreshTaskNames(){
        // Merges the database task names into taskNames by name: new names are added at the end
        // and names no longer in the database are removed. The adapter is updated only if
        // something changed. If the database read fails, the list is left as it is.
        List<TaskNameBean> taskNames1 = new ArrayList<>();
        if (GalleryDbManager.getInstance(mContext).getAllTaskTypes(taskNames1,error)){
            boolean isChange = false;
            for (TaskNameBean taskNameBean:taskNames1) {
                boolean isAdd = false;
                for (TaskNameBean taskNameBean1:taskNames) {
                    if (taskNameBean1.getTaskName().equals(taskNameBean.getTaskName())){
                        isAdd = true;
                        break;
                    }
                }
                if (!isAdd){
                    taskNames.add(taskNameBean);
                    isChange = true;
                }
            }
            //数据库中已没有的任务名，移除
            Iterator<TaskNameBean> iterator = taskNames.iterator();
            while (iterator.hasNext()) {
                TaskNameBean taskNameBean = iterator.next();
                boolean isRemove = true;
                for (TaskNameBean taskNameBean1:taskNames1) {
                    if (taskNameBean.getTaskName().equals(taskNameBean1.getTaskName())){
                        isRemove = false;
                        break;
                    }
                }
                if (isRemove){
                    iterator.remove();
                    isChange = true;
                }
            }
            if (isChange){
                taskLocAdapter.updateData(taskNames);
            }
        }
    }

    /**
     * 根据名称搜索图斑
     */
    private void searchByName(){
        // Searching by name means reloading, since the query reads the search text from
        // et_searchkey itself.
        initDatas();
    }

    /**
     * Shows a LogoffDialog with its buttons set to "否" then "是" (No, Yes) and passes the answer to
     * l. setWH is called only after show().
     */
    private void showComfrimDlg(String content, LogoffDialog.OnDialogListener l){
        LogoffDialog content1 = new LogoffDialog(mContext, null, content,2);
        content1.setOnDialogListener(l);
        content1.setOperateStr("否", "是");
        content1.show();
        content1.setWH(0.85, 0.22);
    }

    /**
     * Builds a new full-screen sort popup on each call and anchors it below v. Picking an item
     * marks it as the only selected sort, and the popup closes. Closing applies the selected sort
     * and reloads.
     */
    private void showPopupWindow(View v){
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_layout,null);
        RecyclerView recyclerView = contentView.findViewById(R.id.pop_recycler);
        LinearLayout dismissLl = contentView.findViewById(R.id.ll_dis_pop);
        dismissLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The click handler compares by name, so exactly one bean ends up selected unless two
        // beans share a name.
        popAdapter = new CommonAdapter<SortFilterBean>(mContext,SortFilterBean.class,R.layout.item_pop_layout) {
            @Override
            protected void convert(CommonViewHolder holder, SortFilterBean t, int position) {
                View item_layout = holder.getView(R.id.item_layout);
                TextView name_tv = holder.getView(R.id.name_tv);
                item_layout.setSelected(t.isSelected);
                name_tv.setText(t.name);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (SortFilterBean sortFilterBean:sortBeans) {
                            sortFilterBean.isSelected = sortFilterBean.name.equals(t.name);
                        }
                        popAdapter.notifyDataSetChanged();
                        // The popup is dismissed in the callback of i_2.G with a 200 ms delay,
                        // after notifyDataSetChanged has redrawn the list with the new selection.
                        i_2.G(200L, TimeUnit.MILLISECONDS).c(RxJavaUtil.transformerToMain()).B(new f_2<Long>() {
                            @Override
                            public void accept(Long aLong) throws Exception {
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
            }
        };
        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        recyclerView.setAdapter(popAdapter);
        popAdapter.setItems(sortBeans);
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow,v,0,2, Gravity.BOTTOM);
        // Runs on every dismissal, including a tap on the outside area, so the first selected bean
        // is applied and data is reloaded even if the choice did not change. If nothing is
        // selected, there is no reload.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortBeans == null)return;
                for (SortFilterBean sortFilterBean:sortBeans) {
                    if (sortFilterBean.isSelected){
                        snapTimeTv.setText(sortFilterBean.name);
                        sortImgTime.setImageResource(R.drawable.v_arrow_task_blue_down);
                        // Only the exact label "时间从远到近" (time, oldest first) sorts ascending. Any
                        // other label sorts descending.
                        if (sortFilterBean.name.equals("时间从远到近")){
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                        }else{
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                        }
                        initDatas();
                        return;
                    }
                }
            }
        });
    }

    /**
     * A sort option in the popup. Its display name also serves as its identity for selection and
     * chooses the sort direction.
     */
    private static class SortFilterBean{
        public boolean isSelected;
        public String name;
        public SortFilterBean(String name, boolean isSelected) {
            this.name = name;
            this.isSelected = isSelected;
        }

    }
}
