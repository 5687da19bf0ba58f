/*
 * Shows the details of one patrol plan on a full-screen page with the map hidden. A caller passes
 * a plan id to showLayout(String), which attaches the page and starts getData. getData fetches the
 * plan on a worker thread and, back on the UI thread, stores it in patrolPlanDescNetBean and calls
 * initData to fill the text views. The stored result and planId are kept between loading and
 * display, so a page restored from the stack can redraw without a new request.
 */
package com.garralin.cloudquery_leader.patrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.patrol.bean.PatrolPlanDescNetBean;
import com.garralin.cloudquery_leader.patrol.bean.PatrolRegionScopeNetBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PatrolPlanDescMgr extends BaseUIMgr {	//巡查计划详情
	private ViewGroup rootView;
    private LinearLayout titleBack;
    private TextView titleTv;

    /**
     * Id of the plan last requested; getData's reply compares its own id against this to drop
     * results for an earlier plan.
     */
    private String planId;	//计划id

    /**
     * Loading view, shown while a request runs; showLayoutFromStack reads its visibility to tell
     * whether a fetch is already under way.
     */
    private View ly_refresh;

    /**
     * Shared static formatter. It is only used inside initData, which is only called on the UI
     * thread.
     */
    private static final SimpleDateFormat daySdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public PatrolPlanDescMgr(Context context, ViewGroup ui_container, UIManager uiManager) {
        super(context, ui_container, uiManager);
    }

    /**
     * Last loaded details. getData clears them first, and only a reply whose plan id still matches
     * sets them, so they are null while loading, after a failure, or when getData returned early.
     */
    private PatrolPlanDescNetBean patrolPlanDescNetBean;

    /**
     * Needs initUI to have run, since it sets ly_refresh visible; showLayout(String) makes sure of
     * this by attaching the page first. An empty planId, an offline login or no network returns
     * before the loading view is shown, leaving the details null.
     */
    private void getData() {
        patrolPlanDescNetBean = null;
        if (TextUtils.isEmpty(planId)) {
            return;
        }

        if (!mApp.isOnlineLogin()) {
            ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            return;
        }

        //判断网络情况
        if (!ConnectUtil.isNetworkConnected(mContext)) {
            ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        ly_refresh.setVisibility(View.VISIBLE);
        // Captures the plan id and an error buffer for this request, so the worker uses its own
        // values even if showLayout(String) changes planId before the reply arrives.
        final String reqPlanId = planId;
        final StringBuffer reqErr = new StringBuffer();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // The result is kept locally on the worker thread and copied to the field on the
                // UI thread only if it still belongs to the current planId.
                final PatrolPlanDescNetBean result = mApp.getSurveyLogic().getPlanDetails(reqPlanId, reqErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A newer showLayout(String) call changed planId, so this reply is dropped
                        // and the newer request keeps its loading view.
                        if(!reqPlanId.equals(planId)){
                            return;
                        }
                        patrolPlanDescNetBean = result;
                        ly_refresh.setVisibility(View.GONE);
                        // If the page was hidden or removed while loading, the result is kept and
                        // shown when the page comes back from the stack.
                        if(!isVisible()){
                            return;
                        }
                        // A null result hides the loading view and shows the error message; the
                        // fields keep whatever text they already had.
                        if(patrolPlanDescNetBean != null){
                            initData();
                        } else {
                            ToastUtil.showMsg(mContext, TextUtils.isEmpty(reqErr) ? "获取计划详情失败" : reqErr.toString());
                        }
                    }
                });
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void initData() {
        if(patrolPlanDescNetBean == null){
            return;
        }

        if(patrolPlanDescNetBean.getPatrolPlan() != null){
            titleTv.setText(patrolPlanDescNetBean.getPatrolPlan().getName());

            //时间
            String time = TimeUtil.stampToDate(patrolPlanDescNetBean.getPatrolPlan().getStarttime(), daySdf) + "至" +
                    TimeUtil.stampToDate(patrolPlanDescNetBean.getPatrolPlan().getEndtime(), daySdf);
            tv_date.setText(time);
            //巡查频率
            String rate = "";
            if("1".equals(patrolPlanDescNetBean.getPatrolPlan().getRate())){
                rate = "每日";
            }else if("2".equals(patrolPlanDescNetBean.getPatrolPlan().getRate())){
                rate = "每周";
            }else if("3".equals(patrolPlanDescNetBean.getPatrolPlan().getRate())){
                rate = "每月";
            }else if("4".equals(patrolPlanDescNetBean.getPatrolPlan().getRate())){
                rate = "每年";
            }
            tv_rate.setText(rate);
        }

        //所属方案
        if(patrolPlanDescNetBean.getPatrolProgram() != null){
            tv_program.setText(patrolPlanDescNetBean.getPatrolProgram().getName());
        }

        //巡查范围
        if(CollectionUtil.isNotEmpty(patrolPlanDescNetBean.getPatrolPlanScopes())){
            StringBuilder builder = new StringBuilder();
            // Several scopes are numbered and each ends with a semicolon, so scopes A and B give
            // "1是A;2是B;"; a single scope is shown bare as "A".
            if(patrolPlanDescNetBean.getPatrolPlanScopes().size() > 1){
                for (int i = 0; i < patrolPlanDescNetBean.getPatrolPlanScopes().size(); i++) {
                    builder.append(i + 1).append("是").append(patrolPlanDescNetBean.getPatrolPlanScopes().get(i).getScope()).append(";");
                }
            }else if(patrolPlanDescNetBean.getPatrolPlanScopes().size() == 1){
                builder.append(patrolPlanDescNetBean.getPatrolPlanScopes().get(0).getScope());
            }
            tv_scope.setText(builder.toString());
        }

        //巡查内容
        if(CollectionUtil.isNotEmpty(patrolPlanDescNetBean.getPatrolPlanContents())){
            StringBuilder builder = new StringBuilder();
            // Contents follow the same numbering rule as the scopes.
            if(patrolPlanDescNetBean.getPatrolPlanContents().size() > 1){
                for (int i = 0; i < patrolPlanDescNetBean.getPatrolPlanContents().size(); i++) {
                    builder.append(i + 1).append("是").append(patrolPlanDescNetBean.getPatrolPlanContents().get(i).getContent()).append(";");
                }
            }else if(patrolPlanDescNetBean.getPatrolPlanContents().size() == 1){
                builder.append(patrolPlanDescNetBean.getPatrolPlanContents().get(0).getContent());
            }

            tv_content.setText(builder.toString());
        }

        //所在区域
        if(CollectionUtil.isNotEmpty(patrolPlanDescNetBean.getRegionScopes())){
            StringBuilder builder = new StringBuilder();
            // Names are joined with commas and the trailing comma is removed, so regions A and B
            // give "A,B".
            for (PatrolRegionScopeNetBean regionScopeNetBean : patrolPlanDescNetBean.getRegionScopes()) {
               builder.append(regionScopeNetBean.getRegionname()).append(",");
            }
            // Any non-empty name makes the length at least 2; a lone empty name leaves just ","
            // and the field keeps its old text.
            if(builder.length() > 1){
                builder.deleteCharAt(builder.length() - 1);
                tv_region.setText(builder.toString());
            }
        }
    }

    @SuppressLint("InflateParams")
    private void initUI() {
        rootView = (ViewGroup) mInflater.inflate(R.layout.layout_patrol_plan_desc, null);
        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        ly_refresh = rootView.findViewById(R.id.ly_refresh);

        tv_program = rootView.findViewById(R.id.tv_program);
        tv_date = rootView.findViewById(R.id.tv_date);
        tv_rate = rootView.findViewById(R.id.tv_rate);

        tv_scope = rootView.findViewById(R.id.tv_scope);
        tv_content = rootView.findViewById(R.id.tv_content);
        tv_region = rootView.findViewById(R.id.tv_region);


        // The title stays blank until initData sets the plan name.
        titleTv.setText("");
        initClick();
    }

    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    private TextView tv_program;
    private TextView tv_date;
    private TextView tv_rate;

    private TextView tv_scope;
    private TextView tv_content;
    private TextView tv_region;

    @Override
    protected void addLayout() {
        // Builds the page if needed and attaches it the first time or after destroyLayout; if it
        // is already in the container, it is only made visible again.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, params);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        // Removes the page before the map is restored and the base class handles the back step;
        // the loaded details stay in patrolPlanDescNetBean.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        // Nulling rootView makes the next addLayout build fresh views and makes isVisible report
        // false for any reply still on its way.
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
    }

    @Override
    public void hiddenLayout() {
        // Hides without detaching, so the views and their text remain for showLayoutFromStack.
        if (rootView != null) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // getData uses this to keep, without showing, results that arrive after the page was hidden
        // or destroyed.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
    }

    /**
     * Attaches the page before setting planId and calling getData, because getData reads planId
     * and needs the loading view to exist.
     */
    public void showLayout(String planId) {
        showLayout();
        this.planId = planId;
        getData();
    }

    @Override
    public void showLayoutFromStack() {
        // Re-attaches and shows the loaded details; fetches again only if nothing was loaded and
        // no request is running.
        addLayout();
        // A failed fetch leaves the details null and the loading view hidden, so coming back here
        // retries it.
        if (patrolPlanDescNetBean != null) {
            initData();
        } else if (ly_refresh.getVisibility() != View.VISIBLE) {
            getData();
        }
    }
}
