/*
 * Chart screen for one analysis item of a cloud query. setData stores the query, the item index
 * and the sort order, and discards any built layout. The next addLayout inflates the UI and calls
 * loadData, which rebuilds the sorted analysis-item list and reads that item's values on a worker
 * thread. Back on the UI thread the values are sorted, coloured and drawn as a pie or bar chart.
 * The legend list and both charts share valueEntities, and a click on either side marks the same
 * entry as selected.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceChartDetailAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.view.chart.BarChartView;
import com.garralin.cloudquery_leader.view.chart.PieChartView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 云查询结果的图表页：把详情页当前分析项的结果画成饼图或柱状图，下方为图例列表，
 * 点图例与点图形互相选中
 */
public class CloudServiceDetailChartMgr extends BaseUIMgr {
    //图例颜色，依次循环使用
    private static final int[] CHART_COLORS = {0xFF4F81BD, 0xFFC0504D, 0xFF9BBB59, 0xFF8064A2, 0xFF4BACC6,
            0xFFF79646, 0xFF2C4D75, 0xFF772C2A, 0xFF5F7530, 0xFF4D3B62, 0xFF276A7C, 0xFFB65708};

    private ViewGroup chartLayout;
    private TextView tvTitle;
    private TextView tvSwitch;
    private TextView tvEmpty;
    private PieChartView pieChartView;
    private BarChartView barChartView;
    private ListView lvLegend;
    private CloudServiceChartDetailAdapter legendAdapter;

    private CloudService mCloudService;
    /**
     * Index into the analysis items after they are sorted by getOrder, not into the raw
     * analyzeType_exchange text.
     */
    private int mAnalyzeTypeIndex;
    private SortType mSortType = SortType.Desc;
    private CloudAnalyseEntity mAnalyseEntity;
    //当前分析项的结果
    private List<ValueEntity> valueEntities = new ArrayList<>();
    private boolean mIsPie = true;
    /**
     * Record whether each chart has been given the current values, so switching back to an already
     * drawn chart does not call execute again. Both are reset when the layout is rebuilt or new
     * values arrive.
     */
    private boolean mPieDrawn, mBarDrawn;

    public CloudServiceDetailChartMgr(Context context, ViewGroup container, UIManager uiMgr) {
        super(context, container, uiMgr);
    }

    /**
     * @param cloudService      云查询
     * @param analyzeTypeIndex  详情页中选中的分析项序号（分析项按序号排序）
     * @param sortType          面积排序方式
     */
    public void setData(CloudService cloudService, int analyzeTypeIndex, SortType sortType) {
        mCloudService = cloudService;
        mAnalyzeTypeIndex = analyzeTypeIndex;
        mSortType = sortType;
        // Each new data set starts on the pie chart.
        mIsPie = true;
        //换数据时重建界面
        if (chartLayout != null) {
            // Removing and nulling the layout makes the next addLayout inflate a fresh UI and
            // reload for the new data.
            destroyLayout();
        }
    }

    @Override
    protected void addLayout() {
        if (!ViewUtil.checkViewAdded(mUiContainer, chartLayout)) {
            // Only a newly created layout is loaded; a layout that exists but is not in the
            // container is re-added with its current contents.
            if (chartLayout == null) {
                initUI();
                loadData();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(chartLayout, params);
        } else {
            chartLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLayout() {
        super.showLayout();
        // Adds the layout, then hides the map; the cast requires mContext to be a MainActivity,
        // otherwise a ClassCastException is thrown.
        addLayout();
        ((MainActivity) mContext).hideMap();
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        // Destroying instead of hiding means a later visit rebuilds the screen and reloads the
        // values.
        destroyLayout();
    }

    @Override
    protected boolean isVisible() {
        return chartLayout != null && chartLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        if (chartLayout != null) {
            // Hiding keeps the views and loaded values, so a later addLayout only makes the layout
            // visible again.
            chartLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void destroyLayout() {
        if (chartLayout != null) {
            mUiContainer.removeView(chartLayout);
            chartLayout = null;
        }
    }

    private void initUI() {
        chartLayout = (ViewGroup) mInflater.inflate(R.layout.cloud_service_detail_chart, null);
        // A freshly inflated layout has no chart drawn yet.
        mPieDrawn = false;
        mBarDrawn = false;
        tvTitle = chartLayout.findViewById(R.id.title_tv);
        tvSwitch = chartLayout.findViewById(R.id.cloud_detail_chart_switch);
        tvEmpty = chartLayout.findViewById(R.id.cloud_detail_chart_empty);
        pieChartView = chartLayout.findViewById(R.id.cloud_detail_chart_pie);
        barChartView = chartLayout.findViewById(R.id.cloud_detail_chart_bar);
        lvLegend = chartLayout.findViewById(R.id.cloud_detail_chart_lv);
        // The adapter holds this same list instance, so loadData must fill it in place and not
        // replace it.
        legendAdapter = new CloudServiceChartDetailAdapter(valueEntities);
        lvLegend.setAdapter(legendAdapter);

        chartLayout.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        //饼图、柱状图切换
        tvSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the chart type; refreshChart draws the newly shown chart only if it has
                // not yet been drawn for these values.
                mIsPie = !mIsPie;
                refreshChart();
            }
        });
        lvLegend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ValueEntity entity = valueEntities.get(position);
                selectEntity(entity);
                if (mIsPie) {
                    // Pie slices are addressed by getPieKey, bars by name and value.
                    pieChartView.setItemClick(getPieKey(entity));
                } else {
                    barChartView.setItemClick(entity.name, entity.value);
                }
            }
        });
        pieChartView.setOnClikePieCallBack(new PieChartView.onClickPieCallBack() {
            @Override
            public void picClick(String key) {
                // Maps a slice key back to the first entry with that key; if several entries share
                // a key, only the first is selected.
                for (ValueEntity entity : valueEntities) {
                    if (getPieKey(entity).equals(key)) {
                        selectEntity(entity);
                        break;
                    }
                }
            }
        });
        barChartView.setonBarClickCallBack(new BarChartView.OnBarClickCallBack() {
            @Override
            public void barClick(String key, double value) {
                for (ValueEntity entity : valueEntities) {
                    // Bar labels may be shortened with "……". Removing it and matching the rest as
                    // a name prefix, together with an exact value, finds the entry: key "Forest……"
                    // with value 3.5 matches an entry named "Forest land" worth 3.5.
                    if (entity.value == value && !TextUtils.isEmpty(entity.name)
                            && entity.name.startsWith(key.replace("……", ""))) {
                        selectEntity(entity);
                        break;
                    }
                }
            }
        });
    }

    /*饼图中保护区按 id 区分，其余按名称*/
    private String getPieKey(ValueEntity entity) {
        if (entity instanceof ZrbhqEntity) {
            return ((ZrbhqEntity) entity).id;
        }
        return entity.name;
    }

    private void selectEntity(ValueEntity selEntity) {
        for (ValueEntity entity : valueEntities) {
            // Compares references, so exactly the chosen object is marked and every other entry is
            // cleared.
            entity.isSel = entity == selEntity;
        }
        legendAdapter.notifyDataSetChanged();
        // Scrolls the legend so the selected row comes into view.
        lvLegend.smoothScrollToPosition(valueEntities.indexOf(selEntity));
    }

    /**
     * 按详情页的方式重建分析项列表（按序号排序），取选中的一项，在子线程读出结果后刷新图表
     */
    private void loadData() {
        // Cleared first, so a missing query or an out-of-range index leaves a blank title and an
        // empty chart.
        mAnalyseEntity = null;
        if (mCloudService != null) {
            List<CloudAnalyseEntity> analyseList = new ArrayList<>();
            // Names are split on "、". Empty pieces from leading, trailing or doubled separators
            // are skipped, and names with no matching CloudQueryItem are dropped before sorting.
            String[] types = StringUtil.getString(mCloudService.analyzeType_exchange, "").split("、");
            for (String type : types) {
                if (TextUtils.isEmpty(type))
                    continue;
                CloudQueryItem item = CloudUtil.getCloudQueryItemFromAnalyzeType(type, mApp.getCloudNodeList());
                if (item != null) {
                    analyseList.add(new CloudAnalyseEntity(item));
                }
            }
            Collections.sort(analyseList, new Comparator<CloudAnalyseEntity>() {
                @Override
                public int compare(CloudAnalyseEntity o1, CloudAnalyseEntity o2) {
                    // Ascending by getOrder, so index 0 is the item with the smallest order.
                    return o1.cloudQueryItem.getOrder() - o2.cloudQueryItem.getOrder();
                }
            });
            if (mAnalyzeTypeIndex >= 0 && mAnalyzeTypeIndex < analyseList.size()) {
                mAnalyseEntity = analyseList.get(mAnalyzeTypeIndex);
            }
        }
        tvTitle.setText(mAnalyseEntity != null ? mAnalyseEntity.showAnalyseName : "");
        // Clearing before the background read leaves the legend empty while loading.
        valueEntities.clear();
        if (mAnalyseEntity == null) {
            // With no item selected, the empty hint is shown and no thread is started.
            refreshChart();
            return;
        }
        // Copied into finals so the worker reads a fixed item and id even if setData runs in the
        // meantime.
        final CloudAnalyseEntity analyse = mAnalyseEntity;
        final String cloudId = mCloudService.id;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final List<ValueEntity> values = new ArrayList<>();
                final StringBuffer err = new StringBuffer();
                final boolean ok = readValues(analyse, cloudId, values, err);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results are dropped if the layout was destroyed or a later loadData
                        // replaced mAnalyseEntity. Each loadData creates new CloudAnalyseEntity
                        // objects, so this reference check catches any reload.
                        if (chartLayout == null || analyse != mAnalyseEntity)
                            return;
                        if (!ok) {
                            // On failure the error is shown, but any values already read are still
                            // displayed.
                            ToastUtil.showMsg(mContext, "获取" + analyse.showAnalyseName + "结果失败：" + err);
                        }
                        valueEntities.clear();
                        valueEntities.addAll(values);
                        // New values invalidate both charts, so each is redrawn when next shown.
                        mPieDrawn = false;
                        mBarDrawn = false;
                        sortAndColor();
                        refreshChart();
                    }
                });
            }
        });
    }

    /*按分析类型读出图表数据*/
    private boolean readValues(CloudAnalyseEntity analyse, String cloudId, List<ValueEntity> values, StringBuffer err) {
        CloudDbManager db = CloudDbManager.getInstance(mContext);
        String name = analyse.analyseName;
        // Four analysis names are matched exactly and a fifth by substring. Each database method
        // fills values and err and returns whether the read succeeded.
        if ("权属分析".equals(name)) {
            return db.getCloudOwnerValueFromCloud(cloudId, values, err);
        } else if ("基本农田分析".equals(name)) {
            return db.getCloudFarmValueFromCloud(analyse.cloudQueryItem, cloudId, values, err);
        } else if ("规划分析".equals(name)) {
            return db.getCloudPlanValueFromCloud(analyse.cloudQueryItem, cloudId, values, err);
        } else if ("自然保护区分析".equals(name)) {
            return db.getCloudZrbhqValueFromCloud(cloudId, values, err);
        } else if (name.contains("审批备案分析")) {
            return db.getCloudSpbaValueFromCloud(cloudId, values, err);
        }
        //其它分析（含地类分析，详情页同样按配置字段列表显示）：取表格的名称列（无则首列）为名称、末列为数值
        List<CommonValue> commonValues = new ArrayList<>();
        if (!db.getCommonValueByCloudQueryItem(cloudId, commonValues, analyse.cloudQueryItem, err)) {
            return false;
        }
        for (CommonValue commonValue : commonValues) {
            // The name column is field 2 when its display text contains "名称", otherwise field 1.
            // Example: a row with fields 1 to 3 where field 2 displays "地类名称" takes its name from
            // field 2 and its value from field 3.
            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean first = commonValue.getFieldValue2() != null
                    && StringUtil.getString(commonValue.getFieldValue2().getDisplay(), "").contains("名称")
                    ? commonValue.getFieldValue2() : commonValue.getFieldValue1();
            // The value column is the first non-null of fields 4, 3 and 2, checked in that order.
            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean last = commonValue.getFieldValue4() != null ? commonValue.getFieldValue4()
                    : commonValue.getFieldValue3() != null ? commonValue.getFieldValue3() : commonValue.getFieldValue2();
            // A row missing either column is skipped, and the rest of the read still succeeds.
            if (first == null || last == null)
                continue;
            ValueEntity entity = new ValueEntity();
            entity.name = StringUtil.getString(first.getValue(), "");
            // The value text is parsed as a double, with 0 passed as the fallback.
            entity.value = StringUtil.getDouble(last.getValue(), 0);
            values.add(entity);
        }
        return true;
    }

    private void sortAndColor() {
        Collections.sort(valueEntities, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                int result = Double.compare(o1.value, o2.value);
                // Any order other than Asc negates the comparison, so larger values come first.
                return mSortType == SortType.Asc ? result : -result;
            }
        });
        for (int i = 0; i < valueEntities.size(); i++) {
            // Colours repeat every twelve entries: the thirteenth entry (index 12) reuses the
            // first colour.
            valueEntities.get(i).colorResId = CHART_COLORS[i % CHART_COLORS.length];
            // Selection is cleared because sorting has moved the entries.
            valueEntities.get(i).isSel = false;
        }
    }

    private void refreshChart() {
        // The legend is refreshed first so it matches valueEntities even when the list is empty.
        legendAdapter.notifyDataSetChanged();
        boolean isEmpty = valueEntities.isEmpty();
        tvEmpty.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // The switch label names the chart that a tap switches to.
        tvSwitch.setText(mIsPie ? "柱状图" : "饼图");
        pieChartView.setVisibility(!isEmpty && mIsPie ? View.VISIBLE : View.GONE);
        barChartView.setVisibility(!isEmpty && !mIsPie ? View.VISIBLE : View.GONE);
        if (isEmpty)
            return;
        // Only the chart being shown is executed; the other is drawn the first time the user
        // switches to it.
        if (mIsPie && !mPieDrawn) {
            pieChartView.execute(valueEntities);
            mPieDrawn = true;
        } else if (!mIsPie && !mBarDrawn) {
            barChartView.execute(valueEntities);
            mBarDrawn = true;
        }
    }
}
