/*
 * Lets the user drill down a region tree and pick several regions at the deepest allowed level,
 * then returns them as the activity result. Region lists are fetched on a worker thread through
 * the app's survey logic and posted to a Handler, which shows a reply only if its sequence number
 * is still the latest. Each level entered adds a title row to a breadcrumb strip: titleViews keeps
 * the rows in order and inflatViews maps each row to its region. Tapping a row or pressing back
 * trims the strip and reloads that region's children.
 */
package com.garralin.cloudquery_leader.regist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class RegionMultiSelectActivity extends Activity {
    /**
     * Intent extra key for the deepest selectable level; onCreate falls back to 5 when it is
     * absent.
     */
    public static final String MAX_LEVEL = "maxLevel";
    public static final String ROOT_REGION = "rootRegion";

    private String bizId;
    private RecyclerView recyclerOrganiza;
    private SimpleAdapter simpleAdapter;
    /**
     * Maps each breadcrumb title view to its region; lookups go by view identity when a row is
     * clicked or popped.
     */
    private Map<View, RegionBean> inflatViews = new Hashtable<>();
    /**
     * 集合用来存放title布局,方便onBackPressed方法中寻找索引及删除itemView
     */
    private List<View> titleViews = new ArrayList<>();
    private LinearLayout organizaNameParent;
    private View titleBack;
    private TextView titleTv;
    private TextView titleRightTv;
    private static final int GET_REGION_SUCCESS = 1;
    private static final int GET_REGION_FAIL = 2;
    /**
     * Bumped on every fetch. Example: tapping A (seq 1) then B (seq 2) means a late reply for A
     * carries arg1 1, which no longer matches 2, so it is ignored.
     */
    private int requestSeq;
    /**
     * Passed to every region lookup, and its text is what the failure toast displays.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * The list currently shown; replaced on each accepted reply and read by the confirm button.
     */
    private List<RegionBean> regionBeanList = new ArrayList<>();
    private RegionBean rootRegion;
    private int maxLevel;
    private SurveyApp mApp;

    /**
     * Built with the creating thread's looper, the activity's main thread, so worker results are
     * applied where the adapter may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_REGION_SUCCESS:
                    // Drops replies from superseded requests so an older level's list cannot
                    // overwrite the current one.
                    if (msg.arg1 != requestSeq) {
                        break;
                    }
                    Bundle bundle = msg.getData();
                    regionBeanList = (List<RegionBean>) bundle.getSerializable("list");
                    simpleAdapter.setDatas(regionBeanList);
                    break;
                // Failures carry no sequence number, so each failed request shows a toast whatever
                // its age.
                case GET_REGION_FAIL:
                    ToastUtil.showMsgInCenterLong(RegionMultiSelectActivity.this, strErr.toString());
                    break;
            }
        }
    };

    private void getDataByPid(String pid, String bizId) {
        // The sequence is taken on the caller's thread before the worker starts, so it orders
        // requests by call time.
        final int seq = ++requestSeq;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Returns without posting a message, so the list keeps whatever it held, which is
                // empty after a name tap.
                if (!ConnectUtil.isNetworkConnected(RegionMultiSelectActivity.this)) {
                    ToastUtil.showMsg(RegionMultiSelectActivity.this, "当前网络连接不可用，请打开网络后再重试！");
                    return;
                }
                List<RegionBean> list1 = new ArrayList<RegionBean>();
                boolean result = false;
                // An empty or null bizId selects the lookup overload that takes no bizId.
                if (TextUtils.isEmpty(bizId)) {
                    result = mApp.getSurveyLogic().getRegionByPid(pid, list1, strErr);
                } else {
                    result = mApp.getSurveyLogic().getRegionByPid(pid, bizId, list1, strErr);
                }
                if (result) {
                    Bundle bundle = new Bundle();
                    // list1 is an ArrayList, so the Serializable cast holds.
                    bundle.putSerializable("list", (Serializable) list1);

                    Message msg = new Message();
                    msg.setData(bundle);
                    msg.what = GET_REGION_SUCCESS;
                    msg.arg1 = seq;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(GET_REGION_FAIL);
                }

            }
        }).start();
    }

    private void initView() {
        titleBack = findViewById(R.id.title_back);
        titleTv = findViewById(R.id.title_tv);
        titleTv.setVisibility(View.GONE);
        titleRightTv = findViewById(R.id.title_right_tv);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("确定");
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only items of the list now shown are checked for selection.
                List<RegionBean> selectList = new ArrayList<>();
                for (RegionBean bean : regionBeanList) {
                    if (bean.isSelected()) {
                        selectList.add(bean);
                    }
                }
                // With nothing selected the screen stays open and a toast asks the user to finish
                // choosing.
                if (selectList.size() > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("regionList", (Serializable) selectList);
                    intent.putExtras(bundle);
                    // The caller reads the chosen regions from the "regionList" extra.
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showMsgInCenterLong(RegionMultiSelectActivity.this, "请选择完毕后确定");
                }
            }
        });
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        organizaNameParent = findViewById(R.id.organiza_name_parent);
        recyclerOrganiza = findViewById(R.id.recycler_organiza);
        recyclerOrganiza.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerOrganiza.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        simpleAdapter = new SimpleAdapter<RegionBean>() {
            @Override
            public void bindData(final RegionBean data, SimpleHolder holder, final int position) {
                final ImageView imgSelect = ((ImageView) holder.getView(R.id.img_select));
                // The select toggle appears only on items whose level equals maxLevel.
                if (data.getLevel() == maxLevel) {
                    imgSelect.setVisibility(View.VISIBLE);
                } else {
                    imgSelect.setVisibility(View.GONE);
                }

                TextView textView = (TextView) holder.getView(R.id.tv_name);
                textView.setText(data.getName());
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Above maxLevel the list is cleared at once so the old level's items
                        // vanish while loading, a breadcrumb row is pushed, and the children are
                        // fetched; at maxLevel the tap toggles selection; deeper levels do
                        // nothing.
                        if (data.getLevel() < maxLevel) {
                            regionBeanList.clear();
                            simpleAdapter.setDatas(regionBeanList);
                            addRegionTitle(data);
                            getDataByPid(data.getId(), bizId);
                        } else if (data.getLevel() == maxLevel) {
                            imgSelect.callOnClick();
                        }
                    }
                });
                // Set on every bind because holders are recycled and may still show another item's
                // state.
                if (data.isSelected()) {
                    imgSelect.setSelected(true);
                } else {
                    imgSelect.setSelected(false);
                }

                imgSelect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Keeps rows above maxLevel from being selected even though their hidden
                        // toggle has a listener.
                        if (data.getLevel() != maxLevel) {
                            return;
                        }
                        data.setSelected(!data.isSelected());
                        imgSelect.setSelected(data.isSelected());
                        // Rebinds the row at the position captured when it was bound.
                        notifyItemChanged(position);
                    }
                });
            }

            @Override
            public int getLayout() {
                return R.layout.item_organiza_select_layout;
            }
        };
        simpleAdapter.setDatas(regionBeanList);
        recyclerOrganiza.setAdapter(simpleAdapter);
    }

    /**
     * Appends a breadcrumb row for the region and wires its click to jump back to that level.
     */
    public void addRegionTitle(RegionBean region) {
        // Guards calls made before initView has found the strip.
        if (organizaNameParent == null) {
            return;
        }
        final RegionBean regionTJD = region;
        View v = LayoutInflater.from(this).inflate(R.layout.item_organiza_title_layout, null);
        // MATCH_PARENT width; each title row is 40dp high.
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 40)));
        final View topLine = v.findViewById(R.id.top_line);
        final ImageView circleCenter = v.findViewById(R.id.circle_center);
        final View bottomLine = v.findViewById(R.id.bottom_line);
        final TextView title = v.findViewById(R.id.name_organi_title);
        title.setText(regionTJD.getName());
        // The new row is always last, so its bottom connector stays hidden; the very first row
        // also hides its top connector.
        bottomLine.setVisibility(View.INVISIBLE);
        if (inflatViews.size() == 0) {
            topLine.setVisibility(View.INVISIBLE);
        }
        // Earlier rows show both connectors, except the first keeps its top hidden, so the lines
        // join into one chain.
        if (titleViews.size() != 0) {
            for (int i = 0; i < titleViews.size(); i++) {
                titleViews.get(i).findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
                if (i != 0) {
                    titleViews.get(i).findViewById(R.id.top_line).setVisibility(View.VISIBLE);
                }
            }
        }
        organizaNameParent.addView(v);
        inflatViews.put(v, region);
        titleViews.add(v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every later row from the layout and the map, then trims titleViews to
                // match.
                RegionBean region = inflatViews.get(v);
                int position = RegionMultiSelectActivity.this.titleViews.indexOf(v);
                for (int i = position + 1; i < RegionMultiSelectActivity.this.titleViews.size(); i++) {
                    if (i < RegionMultiSelectActivity.this.titleViews.size()) {
                        organizaNameParent.removeView(RegionMultiSelectActivity.this.titleViews.get(i));
                        RegionMultiSelectActivity.this.inflatViews.remove(RegionMultiSelectActivity.this.titleViews.get(i));
                    }
                }
                // Example: rows [A,B,C,D], tapping B gives keep 2, and index 2 is removed twice,
                // leaving [A,B]. If v is missing, keep is 0 and the loop is skipped.
                int keep = RegionMultiSelectActivity.this.titleViews.indexOf(v) + 1;
                while (keep > 0 && RegionMultiSelectActivity.this.titleViews.size() > keep) {
                    RegionMultiSelectActivity.this.titleViews.remove(keep);
                }
                // The tapped row is now last, so its bottom connector is hidden.
                v.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
                if (region != null) {
                    // The list is not cleared here, so the old items stay visible until the reply
                    // arrives.
                    getDataByPid(region.getId(), bizId);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no breadcrumb rows, back behaves normally and closes the screen.
        if (inflatViews.size() == 0 || titleViews.size() == 0) {
            super.onBackPressed();
            return;
        }
        // Pops the last breadcrumb row from the layout, the map and the list.
        View view = titleViews.get(titleViews.size() - 1);
        organizaNameParent.removeView(view);
        inflatViews.remove(view);
        titleViews.remove(view);
        String pid;
        // If rows remain, the new last row's children are reloaded.
        if (titleViews.size() > 0) {
            View viewEnd = titleViews.get(titleViews.size() - 1);
            RegionBean data = inflatViews.get(viewEnd);
            viewEnd.findViewById(R.id.bottom_line).setVisibility(View.INVISIBLE);
            pid = data.getId();
        } else {
            // With every row gone, the root's children are reloaded, but only if the root has an
            // id.
            if (rootRegion == null || TextUtils.isEmpty(rootRegion.getId())) {
                return;
            }
            pid = rootRegion.getId();
        }
        getDataByPid(pid, bizId);
    }

    /**
     * 页面创建，加载根区域下的区域列表
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_organiza_select);
        Intent intent = getIntent();
        // Default depth is 5 when the caller supplies none.
        maxLevel = intent.getIntExtra(MAX_LEVEL, 5);
        bizId = intent.getStringExtra("bizId");
        rootRegion = (RegionBean) intent.getSerializableExtra(ROOT_REGION);
        mApp = (SurveyApp) getApplication();
        initView();
        String oragniazaCode;
        // A supplied root with an id gets its own breadcrumb row before its children load.
        if (rootRegion != null && !TextUtils.isEmpty(rootRegion.getId())) {
            addRegionTitle(rootRegion);
            oragniazaCode = rootRegion.getId();
        } else {
            // Either synthetic root, id "-1" or Common.AREACODE, gets no breadcrumb row, so back
            // at the top level closes the screen; both branches end in the same fetch.
            if (Common.AREACODE.equals("000001")) {
                rootRegion = new RegionBean();
                rootRegion.setId("-1");
                oragniazaCode = "-1";
                getDataByPid(oragniazaCode, bizId);
                return;
            } else {
                rootRegion = new RegionBean();
                rootRegion.setId(Common.AREACODE);
                oragniazaCode = Common.AREACODE;
            }
        }
        getDataByPid(oragniazaCode, bizId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ActivityCollector.removeActivity mirrors the addActivity call made in onCreate.
        inflatViews.clear();
        regionBeanList.clear();
        ActivityCollector.removeActivity(this);
    }
}
