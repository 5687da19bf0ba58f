/*
 * Configures a task list screen for one task business category and keeps it up to date. setData is
 * the entry point. It stores the business, project and filter objects and asks the hosting
 * MainActivity to sync messages for the business id. It then branches on that id to set the title,
 * search hint, filter view visibility and selection, and the submit and add-button texts. Finally
 * it calls refreshFilterView, initRecycler, initDatas and handleOfflineData, in that order. Two
 * inner receivers reload the list through initDatas when a broadcast carries the current business
 * id.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds task data to the title, search hint, filter views and action buttons,
 * and reacts to task broadcasts.
 */
public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {
    private TextView tv_title, tv_new, tv_submit;
    private View view_new, ly_title_lzgd_type, ly_content_lzgd_type, view_jflz_ytb,
            ly_title_jflz_reset, ly_content_jflz_reset, ly_title_dczf_tasktype, ly_content_dczf_tasktype;
    private GwEditText et_searchkey;

    private TaskBiz mTaskBiz;
    private TaskPrj mTaskPrj;

    private View view_sort_time,view_dczf_all,view_dczf_xf,view_dczf_my,
            view_dczf_divider;
    private TextView tv_lzgd_type_tb, tv_lzgd_type_fw;
    /**
     * Filter views that setData can shrink. For business id "7", the two type text views are
     * removed before refreshFilterView runs. Removing a view that is not in the list leaves the
     * list unchanged.
     */
    private List<View> dczfFilterViews = new ArrayList<>();


    /**
     * Filter state behind the filter views. When the argument is null, setData can replace it with
     * a new FilterBean. Only this field holds that new object, so the caller's reference does not
     * see it.
     */
    private FilterBean mFilterBean;

    /**
     * Every view field is used without a null check, so the views must already be bound. bean must
     * be non-null, mTaskPrj must be non-null when the business type is not 0, and mContext must be
     * a MainActivity or the cast throws ClassCastException.
     */
    public void setData(TaskBiz bean, TaskPrj mTaskPrj, FilterBean mFilterBean) {
        mTaskBiz = bean;
        this.mTaskPrj = mTaskPrj;
        this.mFilterBean = mFilterBean;

        //同步该任务业务分类下需要同步的数据
        ((MainActivity) mContext).syncMessageInTbListMgr(mTaskBiz.getId());

        // Type 0 takes the title from the business name, and any other type takes it from the
        // project name.
        tv_title.setText(StringUtil.getString(mTaskBiz.getType() == 0 ? mTaskBiz.getName() : mTaskPrj.getPrjName(), ""));

        // Each comparison puts the constant on the left, so a null id falls through to the default
        // hint instead of throwing.
        if ("5".equals(bean.getId())) {
            et_searchkey.setHint("请输入编号");
        } else if ("6".equals(bean.getId())) {
            et_searchkey.setHint("请输入项目名称或项目位置");
        } else if ("1".equals(bean.getId())) {
            et_searchkey.setHint("请输入图斑编号");
        } else if ("-7".equals(bean.getId())||"7".equals(bean.getId())){
            et_searchkey.setHint("请输入编号");
        } else {
            et_searchkey.setHint("请输入名称");
        }

        // The divider is shown first and hidden again only in the final else branch, so ids "6",
        // "-7" and "7" keep it visible.
        view_dczf_divider.setVisibility(View.VISIBLE);
        if ("6".equals(bean.getId())) {
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.VISIBLE);
            view_dczf_my.setVisibility(View.VISIBLE);
            tv_submit.setText("成果提交");
            // When filters are missing or empty, id "6" defaults to the web-issued filter string.
            // A null bean is created, a null list is replaced with a one-element list, and an
            // empty list gets the string added. The web-issued view is then selected.
            if (this.mFilterBean == null || CollectionUtil.isEmpty(this.mFilterBean.getFilters())) {
                if(this.mFilterBean == null){
                    this.mFilterBean = new FilterBean();
                }
                if(this.mFilterBean.getFilters() == null){
                    ArrayList<String> dczfFilters = new ArrayList<>();
                    dczfFilters.add("内业web端下发");
                    this.mFilterBean.setFilters(dczfFilters);
                }
                if(this.mFilterBean.getFilters().size()==0){
                    this.mFilterBean.getFilters().add("内业web端下发");
                }
                view_dczf_all.setSelected(false);
                view_dczf_xf.setSelected(true);
                view_dczf_my.setSelected(false);
            }else{
                // Existing filters decide the selection, and the "my" resource string is checked
                // before the web-issued string. If neither is present, the three views keep
                // whatever selection they had from an earlier call.
                if (this.mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }else if(this.mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        } else if ("-7".equals(bean.getId())) {
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);
            tv_submit.setText("成果提交");
            // Unlike id "6", an empty filter list stays empty here and the "all" view is selected.
            if (this.mFilterBean == null || CollectionUtil.isEmpty(this.mFilterBean.getFilters())) {
                if(this.mFilterBean == null){
                    this.mFilterBean = new FilterBean();
                }
                if(this.mFilterBean.getFilters() == null){
                    ArrayList<String> dczfFilters = new ArrayList<>();
                    this.mFilterBean.setFilters(dczfFilters);
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }else{
                if (this.mFilterBean.getFilters().contains(mContext.getResources().getString(R.string.str_dczf_filter_my))) {
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }else if(this.mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        } else if ("7".equals(bean.getId())) {
            // These removals happen before refreshFilterView, so for id "7" the two type views are
            // no longer part of the filter view list. Repeated calls are harmless because a second
            // remove finds nothing.
            dczfFilterViews.remove(tv_lzgd_type_tb);
            dczfFilterViews.remove(tv_lzgd_type_fw);
            view_sort_time.setVisibility(View.GONE);
            view_dczf_all.setVisibility(View.VISIBLE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.VISIBLE);
            tv_submit.setText("成果提交");
            if (this.mFilterBean == null || CollectionUtil.isEmpty(this.mFilterBean.getFilters())) {
                if(this.mFilterBean == null){
                    this.mFilterBean = new FilterBean();
                }
                if(this.mFilterBean.getFilters() == null){
                    ArrayList<String> dczfFilters = new ArrayList<>();
                    this.mFilterBean.setFilters(dczfFilters);
                }
                view_dczf_all.setSelected(true);
                view_dczf_xf.setSelected(false);
                view_dczf_my.setSelected(false);
            }else{
                // The checks run in order, so a list holding both "图斑" and "房屋" selects the all
                // view. A list holding only the web-issued string selects the web-issued view,
                // even though that view is hidden for this id.
                if (this.mFilterBean.getFilters().contains("图斑")) {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);
                }else if(this.mFilterBean.getFilters().contains("房屋")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(true);
                }else  if(this.mFilterBean.getFilters().contains("内业web端下发")){
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(true);
                    view_dczf_my.setSelected(false);
                }
            }
        } else {
            // Every other id shows the time sort view, hides all three filter views and the
            // divider, and uses a different submit text.
            view_sort_time.setVisibility(View.VISIBLE);
            view_dczf_all.setVisibility(View.GONE);
            view_dczf_xf.setVisibility(View.GONE);
            view_dczf_my.setVisibility(View.GONE);
            view_dczf_divider.setVisibility(View.GONE);
            tv_submit.setText("提交成果");
        }

        // The text set here is always overwritten by the block after initDatas, which sets tv_new
        // for every id. That block runs even when view_new stays hidden.
        if (bean.canAddTb()) {
            view_new.setVisibility(View.VISIBLE);
            if (bean.getId() != null && "5".equals(bean.getId())) {
                tv_new.setText("新增信访记录");
            } else {
                tv_new.setText("新增地块");
            }

        } else {
            view_new.setVisibility(View.GONE);
        }

        // These calls run after mFilterBean has been defaulted and the filter views selected, so
        // they see the final filter state.
        refreshFilterView();
        initRecycler();
        initDatas();

        // Ids "-7" and "7" both label the add button with the same text but show opposite layout
        // groups. "-7" shows the lzgd type rows, while "7" shows the jflz rows.
        if ("-7".equals(mTaskBiz.getId())) {
            ly_title_lzgd_type.setVisibility(View.VISIBLE);
            ly_content_lzgd_type.setVisibility(View.VISIBLE);
            view_jflz_ytb.setVisibility(View.GONE);
            ly_title_jflz_reset.setVisibility(View.GONE);
            ly_content_jflz_reset.setVisibility(View.GONE);
            tv_new.setText("新增房屋");
        } else if("7".equals(mTaskBiz.getId())) {
            ly_title_lzgd_type.setVisibility(View.GONE);
            ly_content_lzgd_type.setVisibility(View.GONE);
            view_jflz_ytb.setVisibility(View.VISIBLE);
            ly_title_jflz_reset.setVisibility(View.VISIBLE);
            ly_content_jflz_reset.setVisibility(View.VISIBLE);
            tv_new.setText("新增房屋");
        } else {
            ly_title_lzgd_type.setVisibility(View.GONE);
            ly_content_lzgd_type.setVisibility(View.GONE);
            view_jflz_ytb.setVisibility(View.GONE);
            ly_title_jflz_reset.setVisibility(View.GONE);
            ly_content_jflz_reset.setVisibility(View.GONE);
            tv_new.setText("5".equals(mTaskBiz.getId()) ? "新增信访记录" : "新增地块");
        }

        // Only id "7" shows the task type rows, independent of the layout groups chosen above.
        if ("7".equals(mTaskBiz.getId())) {
            ly_title_dczf_tasktype.setVisibility(View.VISIBLE);
            ly_content_dczf_tasktype.setVisibility(View.VISIBLE);
        }else{
            ly_title_dczf_tasktype.setVisibility(View.GONE);
            ly_content_dczf_tasktype.setVisibility(View.GONE);
        }

        // Runs last, after the list has been set up by initRecycler and initDatas.
        this.handleOfflineData();
    }

    @Override
    public void showLayout() {
        // Runs the base class display first, then adds this manager's layout.
        super.showLayout();

        addLayout();

    }

    @Override
    public void showLayoutFromStack() {
        // Unlike showLayout, this skips super.showLayout and only calls addLayout when the screen
        // comes back from the stack.
        addLayout();
    }

    class TaskUploadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no bizid, or one arriving before setData has set mTaskBiz, is
            // ignored. A broadcast for a different business id is ignored as well.
            String bizid = intent.getStringExtra("bizid");

            if(null == bizid){
                return;
            }

            // Comparing with equals means that, for example, a bizid of "6" reloads only while the
            // screen shows business "6".
            if(mTaskBiz == null || mTaskBiz.getId() == null || !mTaskBiz.getId().equals(bizid)){
                return;
            }

            initDatas();
        }
    }

    class TaskAddBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same filter as the upload receiver: the list is reloaded only when the
            // broadcast's bizid equals the current business id.
            String bizid = intent.getStringExtra("bizid");

            if(null == bizid){
                return;
            }

            // A null current id returns early here, so the equals call never runs on null.
            if(mTaskBiz == null || mTaskBiz.getId() == null || !mTaskBiz.getId().equals(bizid)){
                return;
            }

            initDatas();
        }
    }

    class DczfMsgBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(mTaskBiz != null && "6".equals(mTaskBiz.getId())){
            }
        }
    }
}
