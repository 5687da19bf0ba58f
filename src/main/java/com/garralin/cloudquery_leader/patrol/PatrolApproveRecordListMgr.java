/*
 * Screen manager that shows a gallery's processing history as two lists: approval steps and
 * feedback results, each in its own RecyclerView. showLayout(galleryId, isApply) stores the
 * parameters, then addLayout inflates the view on first show. Inflating runs initUI, which binds
 * the views and calls getData. getData fetches both lists on a worker thread and builds the
 * adapters on the UI thread. destroyLayout detaches the view and clears the lists, so the next
 * show inflates and loads again.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.patrol.bean.ApproveResultBean;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class PatrolApproveRecordListMgr extends BaseUIMgr {
    private ViewGroup rootView;
    private LinearLayout titleBack;
    private TextView titleTv;
    private CommonAdapter<ApproveRecordBean> commonAdapter;
    private View ly_refresh;
    private RecyclerView recyclerView;
    private CommonAdapter<ApproveResultBean> resultAdapter;
    private RecyclerView resultRecyclerView;
    /**
     * Adapters are bound to these exact list instances, so they are refilled in place rather than
     * reassigned.
     */
    private List<ApproveRecordBean> stepBeans = new ArrayList<>();
    private List<ApproveResultBean> resultBeans = new ArrayList<>();
    /**
     * Set by the showLayout overload before addLayout runs, and read by getData on the worker
     * thread.
     */
    private String galleryId;
    private boolean isApply;

    public PatrolApproveRecordListMgr(Context mContext, ViewGroup mUiContainer, UIManager manager) {
        super(mContext, mUiContainer,manager);
    }

    /**
     * Loads only when isApply is true; otherwise both lists stay empty and no adapters are
     * attached. An offline login or a missing network only shows a toast and skips the request.
     */
    private void getData() {
        if(isApply){
            if (!mApp.isOnlineLogin()) {
                ToastUtil.showMsg(mContext, "离线登录状态，不支持使用该功能!");
            } else if (!ConnectUtil.isNetworkConnected(mContext)) {
                ToastUtil.showMsg(mContext, "当前网络连接不可用，请打开网络后再重试！");
            } else {

                ly_refresh.setVisibility(View.VISIBLE);
                // Both requests run one after the other on a worker thread and fill local lists,
                // which are copied into stepBeans and resultBeans for the adapters below.
                ThreadUtil.runOnSubThreadC(new Runnable() {
                    @Override
                    public void run() {
                        String businessType = "db900b51-276b-4bbe-98b4-2cb1a6e13e4e";
                        final List<ApproveRecordBean> steps = new ArrayList<>();
                        final List<ApproveResultBean> results = new ArrayList<>();
                        // Separate buffers let each failure toast report its own request's error.
                        final StringBuffer err1 = new StringBuffer();
                        final StringBuffer err2 = new StringBuffer();
                        boolean bResult1 = mApp.getSurveyLogic().getApproveRecord2(businessType,galleryId, steps, err1);
                        boolean bResult2 = mApp.getSurveyLogic().getApproveResultList(businessType,galleryId, results, err2);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ly_refresh.setVisibility(View.GONE);
                                // The shared lists are changed only here on the UI thread; the
                                // worker thread fills its own local lists.
                                stepBeans.clear();
                                stepBeans.addAll(steps);
                                resultBeans.clear();
                                resultBeans.addAll(results);
                                // Adapters are built if either request succeeded, so partial data
                                // still shows and the failed list is simply empty. If both fail,
                                // neither RecyclerView gets an adapter.
                                if(bResult1 || bResult2) {
                                    initRecycler();
                                }
                                if(!bResult1) {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取审核进度失败："+err1.toString());
                                }
                                if(!bResult2) {
                                    ToastUtil.showMsgInCenterLong(mContext, "获取执法系统反馈记录失败："+err2.toString());
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    private void initClick() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
    }

    /**
     * Creates fresh adapters on every call, bound to stepBeans and resultBeans.
     */
    private void initRecycler() {
        commonAdapter = new CommonAdapter<ApproveRecordBean>(mContext,ApproveRecordBean.class, R.layout.item_approve_hendle) {
            @Override
            protected void convert(CommonViewHolder viewHolder, ApproveRecordBean item, int position) {
                View view_circle = viewHolder.getView(R.id.circle);
                TextView tv_result = (TextView) viewHolder.getView(R.id.tv_result);
                View view_type = viewHolder.getView(R.id.view_type);
                TextView tv_type = (TextView) viewHolder.getView(R.id.tv_type);
                TextView tv_person = (TextView) viewHolder.getView(R.id.tv_person);
                TextView tv_desc = (TextView) viewHolder.getView(R.id.tv_desc);
                // The first row gets a blue circle and every other row a gray one.
                view_circle.setBackgroundResource(position == 0 ? R.drawable.circle_blue : R.drawable.circle_gray);
                view_type.setVisibility(View.GONE);
                String s = "";
                // Option codes 1 to 3 map to result labels, and any other value leaves the text
                // empty. view_type is made visible only for option 1; otherwise it stays GONE even
                // though tv_type is still filled.
                if(item.getOption() == 1){
                    view_type.setVisibility(View.VISIBLE);
                    s = "违法";
                }else if(item.getOption() == 2){
                    s = "不违法";
                }else  if(item.getOption() == 3){
                    s = "证据不足";
                }
                tv_result.setText(s);
                String s1 = "";
                // Codes 0 to 2 map to handling labels, and any other value gives an empty label.
                if(item.getSjlx()==0){
                    s1 = "推送执法系统";
                }else if(item.getSjlx() == 1) {
                    s1 = "流转一级副田长";
                }else if(item.getSjlx() == 2) {
                    s1 = "已制止";
                }
                tv_type.setText(s1);

                tv_person.setText(item.getApproveUser());
                tv_desc.setText(item.getRemark());

            }
        };
        commonAdapter.setItems(stepBeans);
        recyclerView.setAdapter(commonAdapter);

        resultAdapter = new CommonAdapter<ApproveResultBean>(mContext,ApproveResultBean.class, R.layout.item_approve_result) {
            @Override
            protected void convert(CommonViewHolder viewHolder, ApproveResultBean item, int position) {
                View view_circle = viewHolder.getView(R.id.circle);
                TextView tv_state = (TextView) viewHolder.getView(R.id.tv_states);
                TextView tv_person = (TextView) viewHolder.getView(R.id.tv_person);
                TextView tv_time = (TextView) viewHolder.getView(R.id.tv_time);
                view_circle.setBackgroundResource(position == 0 ? R.drawable.circle_blue : R.drawable.circle_gray);
                tv_state.setText(item.getStatus());
                tv_person.setText(item.getHandler());
                // A handle time of zero or less shows an empty string instead of a formatted
                // stamp.
                tv_time.setText(item.getHandleTime()>0 ? TimeUtil.stampToDate(item.getHandleTime()):"");
            }
        };
        resultAdapter.setItems(resultBeans);
        resultRecyclerView.setAdapter(resultAdapter);
    }

    private void initUI(){
        // Inflates only when no view exists yet; the view is created with no parent because
        // addLayout attaches it.
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_patrol_apptove_record_list, null);
        }
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        titleTv = (TextView) rootView.findViewById(R.id.title_tv);
        titleTv.setText("处理记录");
        ly_refresh = rootView.findViewById(R.id.ly_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Layout managers are set here, before any adapter can be attached by initRecycler.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        resultRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_result);
        resultRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        initClick();
        // Loading starts at the end, after the refresh indicator and recycler views are bound,
        // because the callbacks use them.
        getData();
    }

    @Override
    protected void addLayout() {
        // If the view is not attached, it is created when missing and added at full size. If it is
        // already attached, it was only hidden, so it is just made visible again without
        // reloading.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            if (rootView == null) {
                initUI();
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, layoutParams);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        // Runs after the base handling and tears the screen down fully instead of hiding it.
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        if(rootView != null){
            mUiContainer.removeView(rootView);
            // Clearing rootView forces inflation and a fresh data load on the next show.
            rootView=null;
        }

        if(stepBeans!=null){
            stepBeans.clear();
        }

        if(resultBeans!=null){
            resultBeans.clear();
        }
    }

    @Override
    public void hiddenLayout() {
        if(rootView != null){
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        // Runs the base show first, then attaches or reveals the view.
        super.showLayout();
        addLayout();
    }

    /**
     * Use this overload to change the gallery; the plain showLayout reuses the previous galleryId
     * and isApply.
     */
    public void showLayout(String galleryId,boolean isApply) {
        this.galleryId = galleryId;
        this.isApply = isApply;
        showLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Restoring from the stack skips the base showLayout and only re-attaches or reveals the
        // view.
        addLayout();
    }
}
