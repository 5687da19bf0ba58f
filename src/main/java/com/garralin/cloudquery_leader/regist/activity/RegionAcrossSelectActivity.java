/*
 * Lets the user walk down a region hierarchy, tick one region and return it together with the
 * regions on the path above it. Each drill-down appends a title view to a vertical breadcrumb
 * chain, and the children of that region are loaded on a background thread through getRegionByPid.
 * Results come back through the handler, which swaps the recycler's data. Clicking a breadcrumb
 * title or pressing back trims the chain and reloads the matching level; the root level is loaded
 * with parent id "-1". The confirm button returns the ticked region as "region" and the chain plus
 * that region as "regionList".
 */
package com.garralin.cloudquery_leader.regist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.regist.RegionLevelComparator;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RegionAcrossSelectActivity extends Activity {
    private View titleBack;
    private TextView titleTv;
    private TextView titleRightTv;
    private RecyclerView recyclerOrganiza;
    private Map<View,RegionBean> inflatViews = new Hashtable<>();//存放添加的标题
    /**
     * Breadcrumb title views in order from the top level down. inflatViews maps the same views to
     * their regions, so the two must be changed together.
     */
    private List<View> titleViews = new ArrayList<>();
    /**
     * Filled by getRegionByPid when a lookup fails, and shown by the handler's fail case.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Data shown in the recycler. Each successful load replaces it, and a drill-down clears it
     * first.
     */
    private List<RegionBean> regionBeanList = new ArrayList<>();
    private List<RegionBean> regionBeenSelList = new ArrayList<>();//存放当前选中的以及从父标题链条中选中的行政区，最后需要传回
    /**
     * The single ticked region in the current list. It is reset to null at every level change, and
     * while it is null confirming returns no result.
     */
    private RegionBean regionBeanSelect;
    private SimpleAdapter simpleAdapter;

    private static final int GET_REGION_SUCCESS = 1;
    private static final int GET_REGION_FAIL = 2;
    /**
     * Incremented for every load. A success message whose arg1 differs from it is dropped, so only
     * the latest request updates the list.
     */
    private int requestSeq;
    private SurveyApp mApp;
    /**
     * Deepest level a user may drill into, read from the "maxLevel" extra and defaulting to 1 when
     * the extra is absent.
     */
    private int maxLevel;
    private LinearLayout organizaNameParent;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case GET_REGION_SUCCESS:{
                    // Drops stale replies. For example, if the user clicks a title (seq 4) and
                    // then presses back (seq 5), a seq 4 reply that arrives last is ignored.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    Bundle bundle = msg.getData();
                    regionBeanList =   (List<RegionBean>) bundle.getSerializable("list");
                    simpleAdapter.setDatas(regionBeanList);
                    break;
                }
                case GET_REGION_FAIL:{
                    // Failure messages carry no sequence number, so the error is shown whatever
                    // request produced it.
                    ToastUtil.showMsgInCenterLong(RegionAcrossSelectActivity.this,strErr.toString());
                    break;
                }
            }
        }
    };
    /**
     * 通过上级行政区id，获取下一级的行政区列表
     * @param pid 上级行政区id
     */
    private void getDataByPid(final String pid){
        regionBeanSelect = null;//切换层级时清除之前的选中行政区
        // Captured as final so the worker thread tags its reply with this request's number.
        final int seq = ++requestSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(!ConnectUtil.isNetworkConnected(RegionAcrossSelectActivity.this)){
                    ToastUtil.showMsg(RegionAcrossSelectActivity.this,"当前网络连接不可用，请打开网络后再重试！");
                }else {
                    ArrayList<RegionBean> list = new ArrayList<>();
                    // Runs the lookup off the main thread. getRegionByPid fills both the list and
                    // the error text, but only the list crosses back inside the message bundle.
                    boolean bRet = mApp.getSurveyLogic().getRegionByPid(pid,list,strErr);
                    if(bRet) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("list", list);
                        Message msg = new Message();
                        msg.setData(bundle);
                        msg.what = GET_REGION_SUCCESS;
                        msg.arg1 = seq;
                        handler.sendMessage(msg);
                    }else {
                        handler.sendEmptyMessage(GET_REGION_FAIL);
                    }
                }
            }
        }).start();
    }
    private void initView(){
        titleBack=findViewById(R.id.title_back);
        titleTv= (TextView) findViewById(R.id.title_tv);
        titleTv.setVisibility(View.GONE);
        titleRightTv= (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("确定");
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no ticked region the activity finishes without calling setResult, so the
                // caller receives RESULT_CANCELED.
                if(regionBeanSelect!=null){
                    //如果有选中行政区，把标题链上的行政区一并返回
                    Collection<RegionBean> values = inflatViews.values();
                    // Breadcrumb regions are read from a Hashtable, whose iteration order is not
                    // defined, hence the sort by level below.
                    for (RegionBean regionBean : values) {
                        regionBeenSelList.add(regionBean);
                    }
                    if(regionBeenSelList.size() > 0){
                        Collections.sort(regionBeenSelList,new RegionLevelComparator());
                    }
                    //排序之后再添加当前选中的行政区，使其位于最后
                    regionBeenSelList.add(regionBeanSelect);
                    //单次选择完成，传给界面
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("region",regionBeanSelect);
                    bundle.putSerializable("regionList",(Serializable) regionBeenSelList);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);
                }
                finish();//如果没选，直接返回
            }
        });
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        organizaNameParent= (LinearLayout) findViewById(R.id.organiza_name_parent);
        recyclerOrganiza= (RecyclerView) findViewById(R.id.recycler_organiza);
        recyclerOrganiza.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerOrganiza.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
        // Every row shows a name and a tick icon. The name drills down one level, and the icon
        // toggles single selection within the current list.
        simpleAdapter=new SimpleAdapter<RegionBean>(){
            @Override
            public int getLayout() {
                return R.layout.item_organiza_select_layout;
            }

            @Override
            public void bindData(final RegionBean data, SimpleHolder holder, final int position) {
                ImageView imgSelect = (ImageView) holder.getView(R.id.img_select);
                imgSelect.setVisibility(View.VISIBLE);
                TextView tvName= (TextView) holder.getView(R.id.tv_name);
                tvName.setText(data.getName());
                tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only regions below maxLevel drill down. For example, with maxLevel 3,
                        // clicking a level-2 name opens its children, while clicking a level-3
                        // name does nothing.
                        if(data.getLevel() < maxLevel) {
                            // Clearing first blanks the list while the next level loads, so rows
                            // of the old level cannot be ticked meanwhile.
                            regionBeanList.clear();
                            simpleAdapter.notifyDataSetChanged();
                            addRegionTitle(data);//添加新的标题
                            getDataByPid(data.getId());//根据上级标题id，获取下一级行政区列表
                        }
                    }
                });
                imgSelect.setSelected(data.isSelected());
                imgSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //每次点击之后必须要设置isSelected，避免产生多选状态
                        data.setSelected(!data.isSelected());
                        // Ticking one item clears every other item's flag in the current list, so
                        // at most one stays ticked. Unticking only redraws this row and leaves
                        // regionBeanSelect as it was.
                        if(data.isSelected()){
                            regionBeanSelect=data;
                            for (int i = 0; i < regionBeanList.size(); i++) {
                                if (!regionBeanList.get(i).getId().equals(data.getId())) {
                                    regionBeanList.get(i).setSelected(false);
                                }
                            }
                            notifyDataSetChanged();
                        }else {
                            notifyItemChanged(position);
                        }
                    }
                });
            }
        };
        simpleAdapter.setDatas(regionBeanList);
        recyclerOrganiza.setAdapter(simpleAdapter);
    }

    /**
     * 添加行政区标题
     * @param data 标题对应的行政区
     */
    public void addRegionTitle(final RegionBean data) {
        // Each title row gets a top line, a centre dot and a bottom line, so the chain reads as
        // one connected vertical line from the first title to the newest.
        if (organizaNameParent != null){
            final View titleView= LayoutInflater.from(this).inflate(R.layout.item_organiza_title_layout,null);
            // Each title row is a fixed 40dp high, converted to pixels for the current screen
            // density.
            titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,40.0F)));
            View topLine = titleView.findViewById(R.id.top_line);//上半段线
            ImageView imageView= (ImageView) titleView.findViewById(R.id.circle_center);//中心圆点
            View bottomLine = titleView.findViewById(R.id.bottom_line);//下半段线
            TextView nameTitle= (TextView) titleView.findViewById(R.id.name_organi_title);
            nameTitle.setText(data.getName());
            // The newest title is the end of the chain, so it starts without a lower line.
            bottomLine.setVisibility(View.INVISIBLE);
            if(inflatViews.size() == 0){
                //第一个一级标题，没有上半截线条
                topLine.setVisibility(View.INVISIBLE);
            }
            //新标题之前的标题都显示底部线条，除第一个外都显示上部线条
            if(titleViews.size()!=0){
                // Earlier titles get their bottom line back. Every title except the first also
                // shows its top line, which links it to the title above.
                for (int i = 0; i < titleViews.size(); i++) {
                    titleViews.get(i).findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                    if(i!=0) {
                        titleViews.get(i).findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                    }
                }
            }
            organizaNameParent.addView(titleView);
            inflatViews.put(titleView,data);
            titleViews.add(titleView);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked title becomes the last link, and its region's children are
                    // reloaded below.
                    RegionBean currentBean = inflatViews.get(titleView);//获取当前点击的标题
                    int currentPosition = titleViews.indexOf(titleView);//当前标题的位置，其后的标题都将被删除
                    //先删除控件和映射，再从集合中移除
                    for (int i = currentPosition+1; i < titleViews.size(); i++) {
                        if(i < titleViews.size()) {
                            organizaNameParent.removeView(titleViews.get(i));
                            inflatViews.remove(titleViews.get(i));
                        }
                    }
                    // Walks backward so that removing by index does not shift entries still to be
                    // visited.
                    for (int i = titleViews.size() - 1; i > titleViews.indexOf(titleView); i--) {
                        titleViews.remove(i);
                    }
                    // The clicked title is now the end of the chain, so its bottom line is hidden
                    // as for a newly added title.
                    titleView.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);//最后一个隐藏底下面的线条
                    if(currentBean != null){
                        getDataByPid(currentBean.getId());
                    }
                }
            });
        }
    }

    /**
     * 按下返回键时，删除最后一个标题，默认刷新列表，以父标题id为参考条件
     */
    @Override
    public void onBackPressed() {
        // Back first pops one breadcrumb level. Only with no titles left does it close the
        // activity.
        if (inflatViews.size() != 0 && titleViews.size() !=0) {
            View lastView = titleViews.get(titleViews.size() - 1);
            organizaNameParent.removeView(lastView);
            inflatViews.remove(lastView);
            titleViews.remove(lastView);
            //重新加载上一级标题下的行政区列表
            String refreshId = "-1";
            // With no title left, refreshId stays "-1" and the root level reloads. Otherwise the
            // children of the new last title are loaded.
            if(titleViews.size() > 0){
                //通过最后一个标题获取父id
                View rebackLastView = titleViews.get(titleViews.size() - 1);
                RegionBean rebackLastBean = inflatViews.get(rebackLastView);
                rebackLastView.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);//底部会默认打开线条，每次返回时需要隐藏底下部线条
                refreshId = rebackLastBean.getId();
            }
            getDataByPid(refreshId);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_organiza_select);
        // Read before initView so that drill-down clicks compare against it.
        maxLevel=getIntent().getIntExtra("maxLevel",1);
        mApp=(SurveyApp)getApplication();

        mApp = (SurveyApp)getApplication();
        initView();
        // Loads the top level, whose parent id is "-1".
        getDataByPid("-1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears both collections so no references to title views or regions are kept.
        inflatViews.clear();
        regionBeenSelList.clear();
        ActivityCollector.removeActivity(this);
    }

}
