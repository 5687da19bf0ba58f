/*
 * Shows a selectable list of tasks or map patches for one business type, lets the user share the
 * checked entries, and filters the list by task state. setData fills the title, search hint and
 * filter tabs from the chosen business and project, and may add a default filter. shareTasks reads
 * checked rows from the list that matches mBizRoot, stores them in the share fields and starts
 * sending on a background thread behind a progress dialog. showFilterPopWindow marks one state as
 * selected, calls initDatas to reload, and when the popup closes updates the filter label and
 * shows count for three seconds.
 */
package com.garralin.cloudquery_leader.workmate;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTuBanSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.adapter.TaskPrjStateAdapter;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskState;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import app.recycler.CommonAdapter;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for choosing entries. Every method here touches views, so it must run on the main thread
 * after the views are bound.
 */
public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Business that is open. Its id picks the search hint and filter tabs, and its type picks
     * where the title comes from.
     */
    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;
    private BizRoot mBizRoot;
    private TextView tv_filter,tv_filter_num,tv_title;
    private ImageView iv_filter;
    private GwEditText et_searchkey;

    private ConfigTuBanSelectAdapter configTubanAdapter;
    private CommonAdapter commonAdapter;
    private View view_sort_time,view_dczf_all,view_dczf_xf,view_dczf_my,view_dczf_divider;
    private FilterBean mFilterBean;
    /**
     * Number of rows the current filter returned. It is shown in the popup's dismiss message, so
     * it must be up to date before the popup closes.
     */
    private int count;

    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private List<TaskState> stateList = new ArrayList<>();
    /**
     * State that the user last picked in the filter popup, set just before initDatas runs.
     */
    private TaskState currentState;
    /**
     * Created when the activity is built, so posts from worker threads and delayed hides run on
     * the main looper.
     */
    private Handler handler = new Handler();

    /**
     * Collects error text from the database read on a worker thread. It is cleared at the start of
     * each share so old messages do not show up again.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * shareNum is the number of checked items in the current batch, and shareSuccessNum indexes
     * the item being sent, starting at 0.
     */
    private int shareNum;
    private int shareSuccessNum;
    /**
     * Snapshots of the checked rows. Only one of these lists is filled per share, depending on the
     * class of the first row.
     */
    private List<ConfigTaskTuban> shareConfigList = new ArrayList<>();
    private List<TaskDczfPrj> shareDczfList = new ArrayList<>();
    /**
     * Hides the count label. It is removed before each re-post so that only one pending hide
     * exists and the three-second timer restarts.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };

    /**
     * Must be called after the views are found, because it writes to tv_title, et_searchkey and
     * the tab views.
     */
    private void setData(TaskBiz mTaskBiz, TaskPrj mTaskPrj, FilterBean mFilterBean) {
        this.mTaskBiz = mTaskBiz;
        this.mTaskPrj = mTaskPrj;
        this.mFilterBean = mFilterBean;
        // Type 0 takes the title from the business, and any other type takes it from the project,
        // so mTaskPrj must not be null then.
        if (mTaskBiz.getType() == 0) {
            tv_title.setText(StringUtil.getString(this.mTaskBiz.getName(),""));
        } else {
            tv_title.setText(StringUtil.getString(this.mTaskPrj.getPrjName(),""));
        }
        // The search hint depends on the business id: ids "5", "6" and "1" have their own hints,
        // and every other id gets the generic one.
        if ("5".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("6".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入项目名称或项目位置");
        } else if ("1".equals(mTaskBiz.getId())) {
            et_searchkey.setHint("请输入图斑编号");
        } else {
            et_searchkey.setHint("请输入名称");
        }

        // Business "6" hides time sorting and shows two filter tabs. Exactly one of them is
        // selected, based on the strings already in the filter.
        if ("6".equals(mTaskBiz.getId())) {
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.VISIBLE);
            view_dczf_my.setVisibility(View.VISIBLE);
            if(mFilterBean != null && !CollectionUtil.isEmpty(mFilterBean.getFilters())) {
                // The "my" tab wins if both strings are present. If neither string is present, the
                // selection is left unchanged.
                if(mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                } else if(mFilterBean.getFilters().contains("内业web端下发")) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            } else {
                // With no filters given, the web-issued filter string is added. For a null bean, a
                // null list or an empty list, the result is one filter and the xf tab selected.
                if(this.mFilterBean == null) {
                    this.mFilterBean = new FilterBean();
                }
                if(this.mFilterBean.getFilters() == null) {
                    List<String> filters = new ArrayList<>();
                    filters.add("内业web端下发");
                    this.mFilterBean.setFilters(filters);
                }
                if(this.mFilterBean.getFilters().size() == 0) {
                    this.mFilterBean.getFilters().add("内业web端下发");
                }
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            }
        } else {
            // Other businesses show time sorting and hide all three tabs and their divider.
            view_sort_time.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the login mode first and then the network. Either failure shows a toast and stops
     * before any list is read.
     */
    private void shareTasks(){
        //离线登录，提示
        if(!app.isOnlineLogin()){
            ToastUtil.showMsg(mContext,"离线登录状态，不支持使用该功能!");
            return;
        }
        //判断网路，无网络，提示
        if(!ConnectUtil.isNetworkConnected(mContext)){
            ToastUtil.showMsg(mContext,"当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        List list = null;
        // A TaskBiz root shares the rows of commonAdapter with share type 5. A LownerConfigInfo
        // root shares tuben with type 7. Any other root leaves list null, which then counts as
        // empty.
        if (mBizRoot instanceof TaskBiz){
            if(commonAdapter == null){
                return;
            }
            list = commonAdapter.getItems();
            mShareType = 5;
        }else if(mBizRoot instanceof LownerConfigInfo){
            if(configTubanAdapter == null){
                return;
            }
            list = tuben;
            mShareType = 7;
        }

        if(CollectionUtil.isEmpty(list)){
            Toast.makeText(mContext, "无数据可分享", Toast.LENGTH_SHORT).show();
            return;
        }

        // Resets the error text and both snapshot lists so nothing from an earlier share carries
        // over.
        strErr.setLength(0);
        shareConfigList.clear();
        shareDczfList.clear();
        if(CollectionUtil.isNotEmpty(list)){
            // The first row's class decides how the whole list is cast. This assumes the list
            // holds only one kind of row.
            Object object = list.get(0);
            if(object instanceof ConfigTaskTuban){
                for(ConfigTaskTuban item : (List<ConfigTaskTuban>)list){
                    // Only rows marked as chosen are copied. For example, 10 rows with 3 chosen
                    // give shareNum 3.
                    if(item.isChose()){
                        shareConfigList.add(item);
                    }
                }

                if(shareConfigList.size()==0){
                    Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    return;
                }

                shareNum = shareConfigList.size();
                shareSuccessNum = 0;
                // The dialog is created once and then reused on later shares.
                if(progressDialog == null){
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();

                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        // Sends the entry at index shareSuccessNum, which is 0 right after the
                        // reset.
                        sendSingleShare(shareConfigList.get(shareSuccessNum));
                    }
                });
            }else if(object instanceof TaskDczfPrj){
                // Project rows use isSelect instead of isChose to decide what is shared.
                for(TaskDczfPrj item : (List<TaskDczfPrj>)list){
                    if(item.isSelect()){
                        shareDczfList.add(item);
                    }
                }

                if(shareDczfList.size() == 0){
                    Toast.makeText(mContext, "请选择要分享的条目", Toast.LENGTH_SHORT).show();
                    return;
                }

                shareNum = shareDczfList.size();
                shareSuccessNum = 0;
                if(progressDialog == null){
                    progressDialog = ProgressDilogUtil.getProgressDialog(mContext);
                    progressDialog.setTitle("请稍等");
                }
                progressDialog.show();

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Before a project can be sent, its patch data is loaded from the local
                        // database into tb, off the main thread.
                        TaskDczfPrj prj = shareDczfList.get(shareSuccessNum);
                        TaskDczfTb tb = new TaskDczfTb();

                        // If the read fails, strErr is filled, and the failure branch shows that
                        // text.
                        boolean suc = GalleryDbManager.getInstance(mContext.getApplicationContext()).
                                getDczfTbsByPrjIdFromDb(prj.getId(),tb,strErr);
                        if(suc){
                            sendSingleShare(prj,tb);
                        }else{
                            // Failures are sent back to the main thread because the dialog and
                            // toast have to run there.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    ToastUtil.showMsg(mContext, strErr.toString());
                                }
                            });
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Shows stateList in a full-size focusable popup placed below view.
     */
    private void showFilterPopWindow(View view) {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.task_filter_state_layout, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.task_filter_state_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        final TaskPrjStateAdapter adapter = new TaskPrjStateAdapter(stateList);
        adapter.setOnItemClickListener(new TaskPrjStateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping the state that is already selected does not reload. The popup still
                // closes.
                if(!stateList.get(position).isSel()){
                    for (TaskState taskState : stateList) {
                        taskState.setSel(false);
                    }
                    stateList.get(position).setSel(true);
                    adapter.notifyDataSetChanged();

                    // The selection is changed before initDatas runs, so the reload uses the new
                    // currentState.
                    currentState = stateList.get(position);
                    initDatas();
                }
                // The dismiss waits 50 ms, probably so the row can redraw as selected before the
                // popup closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                }, 50L);
            }
        });
        recyclerView.setAdapter(adapter);
        // A tap on the area outside the list closes the popup.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Sets a background drawable together with focusable, so touches outside and the back key
        // close the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        PopupWindowUtil.showAsDropDown(popupWindow,view);
        // On dismiss the label first returns to its plain state. If any state is selected, it
        // shows the highlighted label and the count instead.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                iv_filter.setSelected(false);
                tv_filter.setText("筛选");
                tv_filter.setTextColor(Color.parseColor("#333333"));
                tv_filter_num.setVisibility(View.GONE);
                for (TaskState taskState : stateList) {
                    if(taskState.isSel()){
                        tv_filter.setText("有筛选");
                        tv_filter.setTextColor(Color.parseColor("#DD590F"));
                        // Cancels any pending hide before posting a new one, so the count stays
                        // visible for a full 3000 ms.
                        handler.removeCallbacks(hideNumView);
                        tv_filter_num.setText("共筛选出" + count + "条");
                        tv_filter_num.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideNumView, 3000L);
                        break;
                    }
                }
            }
        });
    }

    /**
     * Set by shareTasks before sending. It is 5 for TaskBiz lists and 7 for LownerConfigInfo
     * lists.
     */
    private int mShareType = 5;
}
