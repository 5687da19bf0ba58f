/*
 * Backs a ViewPager that shows one results table per cloud-query analysis, so the page count
 * equals the number of analyses. At construction and in updateData, getValueDetails asks
 * CloudDbManager for each analysis's rows and keeps them in one list field per analysis kind; the
 * pages later read, sort and bind those same lists. instantiateItem inflates a table page and
 * fills its result line, sort arrow and total area. refreshView then picks a layout routine by
 * analysis name: each routine sets the column headers and the total-label weight, sorts the rows
 * by area or count in the order stored on the analysis entity, binds a row adapter and decides
 * whether the total row shows. Tapping the top-right header flips that stored order and runs the
 * same refresh again on the same page holder.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudNode;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.CommonValue;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqJsydpzEntity;
import com.garralin.cloudquery_leader.cloud.bean.CqtdcbEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzfxEntity;
import com.garralin.cloudquery_leader.cloud.bean.DzyhEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjfjqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjgyEntity;
import com.garralin.cloudquery_leader.cloud.bean.GjzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.GqzrbhqEntity;
import com.garralin.cloudquery_leader.cloud.bean.KqspEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandGradeEntity;
import com.garralin.cloudquery_leader.cloud.bean.LandTypeEntity;
import com.garralin.cloudquery_leader.cloud.bean.OwnershipEntity;
import com.garralin.cloudquery_leader.cloud.bean.SpbaEntity;
import com.garralin.cloudquery_leader.cloud.bean.SthxEntity;
import com.garralin.cloudquery_leader.cloud.bean.ValueEntity;
import com.garralin.cloudquery_leader.cloud.bean.ZrbhqEntity;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 云查询服务 结果页面 表格显示 适配器
 */
public class ComonCloudDetailTableAdapter extends PagerAdapter {

    /**
     * Taken lazily from the first page container in instantiateItem, so it is still unset while
     * the constructors run getValueDetails; later database calls made from refresh routines see
     * the container's context.
     */
    private Context mContext;
    //分析后得到的分析类型
    private List<CloudAnalyseEntity> analyseTypes;
    /**
     * Query id passed to every CloudDbManager lookup, both in getValueDetails and in the
     * per-refresh query of the generic table; updateData replaces it.
     */
    private String cloudId;

    /**
     * Total area of the queried shape. It is shown formatted in each page's total cell, and the
     * filing and prime-farmland tables treat it as the whole from which they derive a remainder
     * row.
     */
    private double cloudMj;

    /**
     * Passed unchanged to CloudUtil.getShowAnalyseResultStr for each page's result line. Only the
     * five-argument constructor sets it; the four-argument one leaves it null, and updateData
     * keeps whatever it already holds.
     */
    private String tag;


    /**
     * One row list per analysis kind. getValueDetails appends into them through CloudDbManager and
     * clears a list whose load fails; the refresh routines sort them in place and hand them to row
     * adapters, so an order chosen on one page stays in the list until its next refresh.
     */
    private List<LandTypeEntity> landTypeEntities = new ArrayList<>();
    private List<OwnershipEntity> ownershipEntities = new ArrayList<>();
    private List<ValueEntity> planValues = new ArrayList<>();
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    private List<ValueEntity> farmValues = new ArrayList<>();
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    private List<LandGradeEntity> landGradeValues = new ArrayList<>();
    private List<DzyhEntity> dzyhEntities = new ArrayList<>();
    private List<DzfxEntity> dzfxEntities = new ArrayList<>();
    private List<KqspEntity> kqspEntities = new ArrayList<>();
    private List<SthxEntity> sthxEntities = new ArrayList<>();
    private List<GjzrbhqEntity> gjzrbhqEntities = new ArrayList<>();
    private List<GqzrbhqEntity> gqzrbhqEntities = new ArrayList<>();
    private List<GjfjqEntity> gjfjqEntities = new ArrayList<>();
    private List<GjgyEntity> gjgyEntities = new ArrayList<>();
    private List<CqJsydgyEntity> cqJsydgyEntities = new ArrayList<>();
    private List<CqJsydpzEntity> cqJsydpzEntities = new ArrayList<>();
    private List<CqtdcbEntity> cqtdcbEntities = new ArrayList<>();
    /**
     * Passed with the analysis name and tag to CloudUtil.getShowAnalyseResultStr to build each
     * page's result text.
     */
    private List<CloudNode> cloudNodeList;


    /**
     * @param types
     * @param cloudId
     * @param mj
     * @param tag
     * @param cloudNodeList
     */
    public ComonCloudDetailTableAdapter(List<CloudAnalyseEntity> types,
                                        String cloudId,
                                        double mj,
                                        String tag,
                                        List<CloudNode> cloudNodeList) {
        // The caller's list is stored by reference, so the sort flags flipped by header taps are
        // written into the caller's own entities; the detail rows for all analyses are requested
        // before the constructor returns.
        this.analyseTypes = types;
        this.cloudId = cloudId;
        this.cloudMj = mj;

        this.tag = tag;
        this.cloudNodeList = cloudNodeList;
        getValueDetails(types, cloudId);
    }

    /**
     * Same as the five-argument constructor except that tag stays null, which is then what every
     * page's result line receives.
     */
    public ComonCloudDetailTableAdapter(List<CloudAnalyseEntity> types, String cloudId, double mj, List<CloudNode> cloudNodeList) {
        this.analyseTypes = types;
        this.cloudId = cloudId;
        this.cloudMj = mj;
        this.cloudNodeList = cloudNodeList;
        getValueDetails(types, cloudId);
    }

    @Override
    public int getCount() {
        // A null analysis list yields zero pages rather than an exception.
        return this.analyseTypes == null ? 0 : this.analyseTypes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the inflated page view itself as the key object, so reference
        // identity is the whole test.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The context is taken from the ViewPager on first use and reused for inflation and
        // database access on later pages.
        if (mContext == null) {
            mContext = container.getContext();
        }
        // Each page gets a freshly inflated table and a new holder; no view is recycled, so every
        // page starts from the visibility defaults set in ViewHolder.
        View view = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_comon_detail_table, null);
        final ViewHolder holder = new ViewHolder(view);
        // The result line is built from the analysis name, the tag and the node list, read once at
        // page creation and not rebuilt on later sort taps.
        holder.tv_table_result.setText(CloudUtil.getShowAnalyseResultStr(analyseTypes.get(position).analyseName, tag, cloudNodeList));
        // The arrow reflects the order already stored on the entity, so a page rebuilt after
        // scrolling away shows the order last chosen.
        holder.iv_table_top_right.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
        // Starts the total cell with the overall area; refreshCommonTypeView may overwrite it with
        // an integer column sum and refreshDzyhView with a count of sites.
        holder.tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj));
        // Chooses the layout for this analysis and binds its rows; the click handler below repeats
        // exactly this call after changing the order.
        refreshView(analyseTypes.get(position), holder);

        // The new order is stored on the analysis entity, not on the view, so when ViewPager
        // destroys this page and rebuilds it, instantiateItem reads the same mjSortType and shows
        // the same arrow and order. For an entity whose type is neither Desc nor Asc,
        // changeMjSortType returns None again, so the tap keeps the neutral icon and the same
        // order.
        holder.table_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换排序顺序
                analyseTypes.get(position).mjSortType = changeMjSortType(
                        analyseTypes.get(position).mjSortType);
                //置换箭头方向
                holder.iv_table_top_right.setImageResource(getMjSortTypeResId(
                        analyseTypes.get(position).mjSortType));
                //刷新表格
                refreshView(analyseTypes.get(position), holder);
            }
        });
        // The page must be attached here; destroyItem later receives and detaches this same view
        // object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Mirrors instantiateItem: the object ViewPager hands back is the page view, so it can be
        // cast and removed directly.
        container.removeView((View) object);
    }

    /**
     * Toggles between Desc and Asc; every other value, None included, maps to None, so None is a
     * fixed point of this toggle.
     */
    private SortType changeMjSortType(SortType mjSortType) {
        switch (mjSortType) {
            case Desc:
                return SortType.Asc;
            case Asc:
                return SortType.Desc;
            default:
                return SortType.None;
        }
    }

    /**
     * Maps the order to the header arrow: drop for Desc, rise for Asc and the neutral sort icon
     * for anything else, None included.
     */
    private int getMjSortTypeResId(SortType mjSortType) {
        switch (mjSortType) {
            case Desc:
                return R.mipmap.drop;
            case Asc:
                return R.mipmap.rise;
            default:
                return R.mipmap.sort;
        }
    }

    /**
     * 获取各分析类型的详情数据
     *
     * @param analyses
     * @param cloudId
     */
    private void getValueDetails(List<CloudAnalyseEntity> analyses, String cloudId) {
        // Each analysis name selects one result list, which CloudDbManager fills in place. The
        // first seven names, 审批备案分析 aside, must match exactly; the rest match by substring and
        // are tested in the order written, so a name containing more than one key goes to the
        // first branch that matches. A name that matches no branch loads nothing here.
        boolean isSuccess;
        StringBuffer buffer = new StringBuffer();

        // A null or empty analysis list loads nothing and leaves every result list as it was.
        if (analyses != null && analyses.size() > 0) {
            for (CloudAnalyseEntity analyse : analyses) {
                // Each analysis gets its own message buffer, so the text from one lookup never
                // mixes into the next; only texts of failed lookups reach the shared buffer, each
                // followed by a newline.
                StringBuffer temp = new StringBuffer();
                if (analyse.analyseName.equals("地类分析")) {
                    // The lookup appends rows to the field list and reports success as a boolean;
                    // on false the whole list is cleared, which also drops any rows it held from
                    // an earlier load.
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudLandTypeValueDetailFromCloud(analyse.cloudQueryItem, cloudId, landTypeEntities, temp);
                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        landTypeEntities.clear();
                    }
                } else if (analyse.analyseName.equals("权属分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudOwnerValueDetailFromCloud(analyse.cloudQueryItem, cloudId, ownershipEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        ownershipEntities.clear();
                    }
                } else if (analyse.analyseName.equals("基本农田分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudFarmValueFromCloud(analyse.cloudQueryItem, cloudId, farmValues, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        farmValues.clear();
                    }
                } else if (analyse.analyseName.equals("规划分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudPlanValueFromCloud(analyse.cloudQueryItem, cloudId, planValues, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        planValues.clear();
                    }
                } else if (analyse.analyseName.contains("审批备案分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudSpbaValueDetailFromCloud(analyse.cloudQueryItem, cloudId, spbaEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        spbaEntities.clear();
                    }
                } else if (analyse.analyseName.equals("自然保护区分析")) {
                    // Because this test uses equals, a name such as 国家自然保护区分析 does not stop here
                    // and reaches its own substring branch further down.
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudZrbhqValueDetailFromCloud(analyse.cloudQueryItem, cloudId, zrbhqValues, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        zrbhqValues.clear();
                    }
                } else if (analyse.analyseName.equals("耕地等别分析")) {
                    // Grade rows loaded here feed both the area list and the grade label list of
                    // the grade page.
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudLandGradeValueDetailFromCloud(analyse.cloudQueryItem, cloudId, landGradeValues, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        landGradeValues.clear();
                    }
                } else if (analyse.analyseName.contains("地灾隐患分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudDzyhValueDetailFromCloud(analyse.cloudQueryItem, cloudId, dzyhEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        dzyhEntities.clear();
                    }
                } else if (analyse.analyseName.contains("地灾风险等级分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudDzfxValueDetailFromCloud(analyse.cloudQueryItem, cloudId, dzfxEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        dzfxEntities.clear();
                    }
                } else if (analyse.analyseName.contains("生态红线分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudSthxValueDetailFromCloud(analyse.cloudQueryItem, cloudId, sthxEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        sthxEntities.clear();
                    }
                }
                //国家自然保护区
                else if (analyse.analyseName.contains("国家自然保护区分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudGjzrbhqValueDetailFromCloud(analyse.cloudQueryItem, cloudId, gjzrbhqEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        gjzrbhqEntities.clear();
                    }
                }
                //国情自然保护区
                else if (analyse.analyseName.contains("国情自然保护区分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudGqzrbhqValueDetailFromCloud(analyse.cloudQueryItem, cloudId, gqzrbhqEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        gqzrbhqEntities.clear();
                    }
                }
                //国家风景区
                else if (analyse.analyseName.contains("国家风景区分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudGjfjqValueDetailFromCloud(analyse.cloudQueryItem, cloudId, gjfjqEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        gjfjqEntities.clear();
                    }
                }
                //国家公园
                else if (analyse.analyseName.contains("国家公园分析")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudGjgyValueDetailFromCloud(analyse.cloudQueryItem, cloudId, gjgyEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        gjgyEntities.clear();
                    }
                }
                //建设用地供应
                else if (analyse.analyseName.contains("建设用地供应")) {
                    // The supply and approval keys carry no 分析 suffix, so a name ending in either
                    // phrase matches with or without it.
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudCqJsydgyValueDetailFromCloud(analyse.cloudQueryItem, cloudId, cqJsydgyEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        cqJsydgyEntities.clear();
                    }
                }
                //建设用地批准
                else if (analyse.analyseName.contains("建设用地批准")) {
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudCqJsydpzValueDetailFromCloud(analyse.cloudQueryItem, cloudId, cqJsydpzEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        cqJsydpzEntities.clear();
                    }
                }
                //土地储备
                else if (analyse.analyseName.contains("土地储备分析")) {
                    // Last branch of the chain: a name that reaches this point without containing
                    // 土地储备分析 loads no rows at all.
                    isSuccess = CloudDbManager.getInstance(mContext)
                            .getCloudCqtdcbValueDetailFromCloud(analyse.cloudQueryItem, cloudId, cqtdcbEntities, temp);

                    if (!isSuccess) {
                        buffer.append(temp);
                        buffer.append("\n");
                        cqtdcbEntities.clear();
                    }
                }
            }
        }

    }

    /**
     * Replaces the analysis list, id and area, then loads rows into the existing lists without
     * clearing them first; tag and cloudNodeList keep their constructor values.
     */
    public void updateData(List<CloudAnalyseEntity> analyseTypes, String cloudId, double mj) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;

        this.cloudMj = mj;
        getValueDetails(analyseTypes, cloudId);
        // Tells ViewPager the page count may have changed; getItemPosition is not overridden, so
        // PagerAdapter's default reports existing pages as unchanged and they keep the views they
        // already built.
        notifyDataSetChanged();
    }

    /**
     * Looks up every cell of one inflated table page once, so the refresh routines and the sort
     * click handler reach them without repeated findViewById calls.
     */
    class ViewHolder {
        private View table_top_right;
        private View table_top_divider_first;
        private View table_top_divider_second;
        private View table_top_divider_third;
        private TextView tv_table_top_left;
        private TextView tv_table_top_mid;
        private TextView tv_table_top_third;
        private TextView tv_table_top_right;
        private TextView tv_table_result;
        private TextView tv_table_mj_name;
        private TextView tvTotalAreas;
        private ListView lv_table_detail;
        private ListView lv_gddb_label;
        private ImageView iv_table_top_right;
        private final View ll_cloud_detail_table_total;

        /**
         * Besides binding, the constructor fixes the starting state the refresh routines build on:
         * the drawn and calculated area views are hidden for good, while the total row and the
         * line below it start visible and are later shown or hidden per analysis.
         */
        public ViewHolder(View view) {
            tv_table_result = (TextView) view.findViewById(R.id.cloud_detail_table_result);
            view.findViewById(R.id.cloud_detail_table_mj_draw).setVisibility(View.GONE);
            view.findViewById(R.id.cloud_detail_table_mj_cal).setVisibility(View.GONE);
            tv_table_top_left = (TextView) view.findViewById(R.id.cloud_detail_table_top_left);
            tv_table_top_mid = (TextView) view.findViewById(R.id.cloud_detail_table_top_mid);
            tv_table_top_third = (TextView) view.findViewById(R.id.cloud_detail_table_top_third);
            tv_table_top_right = (TextView) view.findViewById(R.id.cloud_detail_table_top_right_tv);
            table_top_right = view.findViewById(R.id.cloud_detail_table_top_right);
            iv_table_top_right = (ImageView) view.findViewById(R.id.cloud_detail_table_top_right_iv);
            table_top_divider_first = view.findViewById(R.id.cloud_detail_table_top_divider_first);
            table_top_divider_second = view.findViewById(R.id.cloud_detail_table_top_divider_second);
            table_top_divider_third = view.findViewById(R.id.cloud_detail_table_top_divider_third);
            ll_cloud_detail_table_total = view.findViewById(R.id.ll_cloud_detail_table_total);
            ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
            view.findViewById(R.id.cloud_detail_total_below_line).setVisibility(View.VISIBLE);
            tv_table_mj_name = (TextView) view.findViewById(R.id.cloud_detail_table_total);
            tvTotalAreas = (TextView) view.findViewById(R.id.cloud_detail_table_areas);
            lv_table_detail = (ListView) view.findViewById(R.id.cloud_detail_table_content_lv);
            lv_gddb_label = (ListView) view.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        }
    }

    /**
     * 刷新视图
     *
     * @param holder
     */
    private void refreshView(CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        //初始化第三标题为隐藏
        holder.tv_table_top_third.setVisibility(View.GONE);
        // The third header and its divider start hidden on every refresh because only the
        // four-field generic table shows them; each layout routine then works from this known
        // state.
        holder.table_top_divider_third.setVisibility(View.GONE);

        // Four names get dedicated layouts: ownership, prime farmland and land grade need an exact
        // match, while the filing test matches by substring. Every other name, land type included,
        // falls through to the generic table driven by the server's field list.
        if (analyseEntity.analyseName.equals("权属分析")) {
            //刷新权属视图
            refreshOwnershipView(analyseEntity, holder);
            return;
        } else if (analyseEntity.analyseName.contains("审批备案分析")) {
            //刷新审批备案
            refreshSpbaView(analyseEntity, holder);
            return;
        } else if (analyseEntity.analyseName.equals("基本农田分析")) {
            //刷新基本农田视图
            refreshPrimeFarmView(analyseEntity, holder);
            return;
        } else if (analyseEntity.analyseName.equals("耕地等别分析")) {
            //刷新耕地等别视图
            refreshLandGradeView(analyseEntity, holder);
            return;
        }
        //其余类型按通用表格显示
        refreshCommonTypeView(analyseEntity, holder);
    }

    /**
     * Builds the table from the query item's field descriptions instead of fixed headers: the
     * field count picks two, three or four header columns, the last field heads the sortable area
     * column, and the rows come from a CloudDbManager query made on every refresh.
     */
    private void refreshCommonTypeView(CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        CloudQueryItem.TableContentBean tableContent = analyseEntity.cloudQueryItem.getTableContentApp();
        // Without table content or a vector table nothing on the page is touched, so headers, rows
        // and total keep whatever they held, on a new page the layout defaults.
        if (null == tableContent) {
            return;
        }
        if (null == tableContent.getVectorTable()) {
            return;
        }
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = tableContent.getVectorTable().getFields();
        // Only counts of two, three and four set headers and weight; any other count leaves them
        // unchanged and also turns off sorting and summing below.
        int size = fields.size();
        //按字段个数设置表头
        if (size == 2) {
            // With two fields the left header and first divider are hidden, so field 0 heads the
            // middle column and field 1 the sortable right column.
            holder.tv_table_top_left.setVisibility(View.GONE);
            holder.tv_table_top_mid.setVisibility(View.VISIBLE);
            holder.table_top_right.setVisibility(View.VISIBLE);
            holder.table_top_divider_first.setVisibility(View.GONE);
            holder.table_top_divider_second.setVisibility(View.VISIBLE);

            holder.tv_table_top_mid.setText(fields.get(0).getDisplay());
            holder.tv_table_top_right.setText(fields.get(1).getDisplay());

            // The total-label weight is the field count minus one: 1 for two fields here, 2 for
            // three and 3 for four, matching the number of header columns left of the area column.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
            layoutParams.weight = 1;
            holder.tv_table_mj_name.setLayoutParams(layoutParams);

        } else if (size == 3) {
            // Three fields show left, middle and right headers with both dividers; the third
            // header stays hidden as refreshView left it.
            holder.tv_table_top_left.setVisibility(View.VISIBLE);
            holder.tv_table_top_mid.setVisibility(View.VISIBLE);
            holder.table_top_right.setVisibility(View.VISIBLE);
            holder.table_top_divider_first.setVisibility(View.VISIBLE);
            holder.table_top_divider_second.setVisibility(View.VISIBLE);

            holder.tv_table_top_left.setText(fields.get(0).getDisplay());
            holder.tv_table_top_mid.setText(fields.get(1).getDisplay());
            holder.tv_table_top_right.setText(fields.get(2).getDisplay());

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
            layoutParams.weight = 2;
            holder.tv_table_mj_name.setLayoutParams(layoutParams);

        } else if (size == 4) {
            // Four fields are the only case that reveals the third header and divider hidden by
            // refreshView.
            holder.tv_table_top_left.setVisibility(View.VISIBLE);
            holder.tv_table_top_mid.setVisibility(View.VISIBLE);
            holder.tv_table_top_third.setVisibility(View.VISIBLE);
            holder.table_top_right.setVisibility(View.VISIBLE);
            holder.table_top_divider_first.setVisibility(View.VISIBLE);
            holder.table_top_divider_second.setVisibility(View.VISIBLE);
            holder.table_top_divider_third.setVisibility(View.VISIBLE);

            holder.tv_table_top_left.setText(fields.get(0).getDisplay());
            holder.tv_table_top_mid.setText(fields.get(1).getDisplay());
            holder.tv_table_top_third.setText(fields.get(2).getDisplay());
            holder.tv_table_top_right.setText(fields.get(3).getDisplay());

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
            layoutParams.weight = 3;
            holder.tv_table_mj_name.setLayoutParams(layoutParams);

        }
        // The grade label list belongs only to the land-grade layout and is hidden here.
        holder.lv_gddb_label.setVisibility(View.GONE);

        // Rows are queried afresh into a new list on each refresh, unlike the dedicated layouts,
        // which reuse the lists loaded in getValueDetails.
        final List<CommonValue> commonValueList = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cloudId, commonValueList, analyseEntity.cloudQueryItem, buffer);

        // A final copy of the field count so the anonymous comparator can read it.
        final int finalSize = size;
        Collections.sort(commonValueList, new Comparator<CommonValue>() {

            @Override
            public int compare(CommonValue o1, CommonValue o2) {
                //按最后一个字段的数值排序
                String value1;
                String value2;
                // The sort key is the value of the last field, fieldValue2, 3 or 4 according to
                // the count; with any other count every pair compares equal, and Collections.sort,
                // being stable, keeps the queried order.
                if (finalSize == 4) {
                    value1 = o1.getFieldValue4().getValue();
                    value2 = o2.getFieldValue4().getValue();
                } else if (finalSize == 3) {
                    value1 = o1.getFieldValue3().getValue();
                    value2 = o2.getFieldValue3().getValue();
                } else if (finalSize == 2) {
                    value1 = o1.getFieldValue2().getValue();
                    value2 = o2.getFieldValue2().getValue();
                } else {
                    return 0;
                }
                try {
                    // Keys are parsed as doubles, so numeric text sorts by value: in ascending
                    // order 9.5 comes before 12, where a text comparison would put 12 first.
                    double mj_val1 = Double.parseDouble(value1);
                    double mj_val2 = Double.parseDouble(value2);
                    // Only Asc sorts ascending; Desc and None both put the larger value first, so
                    // an entity whose type is None shows descending order.
                    if (analyseEntity.mjSortType == SortType.Asc) {
                        return ((mj_val1 - mj_val2) > 0) ? 1 : -1;
                    } else {
                        return ((mj_val1 - mj_val2) > 0) ? -1 : 1;
                    }
                } catch (Exception e) {
                    // A key that is not numeric, or a null value string, makes this pair compare
                    // equal once the stack trace is printed.
                    e.printStackTrace();
                }
                return 0;
            }
        });

        // The total row appears only when the vector table is marked for summary; the integer sum
        // below runs only if, in addition, the last field is typed int.
        if (tableContent.getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
            //仅当最后一个字段为int时才合计
            boolean needSumary = false;
            // Only index size-1 can set the flag, and it breaks there; earlier fields just reset
            // it to false, so the result is whether the last field's type is exactly int: text
            // then int gives true, int then text gives false, and an empty field list gives false.
            for (int i = 0; i < fields.size(); i++) {
                if (i == size - 1 && fields.get(i).getType().equals("int")) {
                    needSumary = true;
                    break;
                } else {
                    needSumary = false;
                }
            }

            if (needSumary) {
                // The sum is kept in a long and each cell is read through StringUtil.getInt with 0
                // as the fallback, so cells 12 and 30 plus one the helper cannot read add up to
                // 42.
                long areas = 0;
                for (CommonValue record : commonValueList) {
                    if (finalSize == 4) {
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean mj4 = record.getFieldValue4();
                        areas += StringUtil.getInt(mj4.getValue(), 0);

                    } else if (finalSize == 3) {
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean mj3 = record.getFieldValue3();
                        areas += StringUtil.getInt(mj3.getValue(), 0);

                    } else if (finalSize == 2) {
                        CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean mj2 = record.getFieldValue2();
                        areas += StringUtil.getInt(mj2.getValue(), 0);

                    }
                }
                // Overwrites the formatted total area set in instantiateItem with the plain
                // integer sum; when the last field is not int, the formatted area stays.
                holder.tvTotalAreas.setText(areas + "");
            }
        } else {
            // Tables not marked for summary hide the total row that ViewHolder made visible.
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }

        // A new adapter is bound on every refresh with the newly queried and sorted rows.
        CloudServiceDetailCommonAnalyzeAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(commonValueList);
        holder.lv_table_detail.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 刷新地类视图
     *
     * @param holder
     */
    private void refreshLandTypeView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        //设置标题
        holder.tv_table_top_mid.setText("地类名称");
        // Fixed two-column layout for land-type rows: name in the middle column and area in mu on
        // the right, with the left column and first divider hidden, total-label weight 1 and the
        // grade labels hidden.
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        //排序
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {
                // Desc puts the larger mj first; Asc and None sort ascending, the reverse of the
                // generic table's handling of None. Equal areas compare as 0, so the stable sort
                // keeps their loaded order.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjSum = 0.0;
        for (LandTypeEntity entity : landTypeEntities) {
            mjSum += entity.mj;
        }

        //地类分析给适配器设置的是可选的地类mjList，负责更新界面。
        CloudServiceDetailLandAnalyzeAdapter adapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntities);
        // The adapter is rebuilt on every refresh so the list follows the order just produced.
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            // Each link of the chain is checked for null, so an analysis without table metadata
            // hides the total row instead of failing; the row shows only when isSummery is true.
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新权属分析视图
     */
    private void refreshOwnershipView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        //设置标题
        holder.tv_table_top_left.setText("权属单位");
        // Ownership puts the unit in the left column and hides the middle one; the first divider
        // stays hidden, leaving only the divider before the area column.
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.GONE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        //排序
        Collections.sort(ownershipEntities, new Comparator<OwnershipEntity>() {
            @Override
            public int compare(OwnershipEntity o1, OwnershipEntity o2) {
                // Areas 3, 8 and 5 come out as 8, 5, 3 for Desc and 3, 5, 8 for any other order;
                // the list is reordered in place, so the new order persists for the next refresh.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjSum = 0.0;
        for (OwnershipEntity entity : ownershipEntities) {
            mjSum += entity.mj;
        }
        // The adapter is bound to the list only after sorting, so the first rows drawn are already
        // in the chosen order.
        CloudServiceDetailOwnerAnalyzeAdapter2 adapter = new CloudServiceDetailOwnerAnalyzeAdapter2(ownershipEntities);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            // The total row follows isSummery of the query item, as in all the dedicated layouts.
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新规划视图
     */
    private void refreshPlanView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        //设置标题
        holder.tv_table_top_mid.setText("类型");
        // Plan rows reuse the two-column arrangement under a 类型 header and are ordered by their
        // value field rather than an mj field.
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        //排序
        Collections.sort(planValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                // Larger value first for Desc, ascending otherwise; ties return 0 and keep their
                // loaded order.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value) {
                        return -1;
                    } else if (o1.value < o2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjSum = 0.0;
        for (ValueEntity entity : planValues) {
            mjSum += entity.value;
        }

        // Plan and prime-farmland tables both hold ValueEntity rows and share this adapter type.
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(planValues);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新审批备案视图
     */
    private void refreshSpbaView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        //设置标题
        holder.tv_table_top_left.setText("审批时间");
        // Filing rows show approval time on the left and area on the right; before sorting,
        // synthetic rows are appended so the listed areas add up to cloudMj.
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.GONE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        // spCount is the approved area summed over the rows currently in spbaEntities; it decides
        // both synthetic rows below.
        double spCount = 0;
        for (SpbaEntity cloudValue : spbaEntities) {
            spCount += cloudValue.approvalMj;
        }

        // The negated test adds the 已备案 row with zero area whenever spCount is zero or negative,
        // including when no filing row was loaded.
        if (!(spCount > 0d)) {
            // Synthetic rows go into spbaEntities itself and are counted by the next refresh: with
            // cloudMj 12.5 and filings of 4 and 6, the first run appends a 2.5 remainder, and the
            // next run finds spCount 12.5 and adds nothing more.
            SpbaEntity noRecord = new SpbaEntity();
            noRecord.licenseNumber = "已备案";
            noRecord.approvalTime = "已备案";
            noRecord.approvalMj = 0d;
            spbaEntities.add(noRecord);
        }

        // The remainder row is added only if cloudMj exceeds spCount and the remainder does not
        // display as 0.0 under DF_CLOUD_RESULT_DISPLAY, so a leftover too small to show gets no
        // row.
        double spRemain = this.cloudMj - spCount;
        if (spRemain > 0d
                && !Constant.DF_CLOUD_RESULT_DISPLAY.format(spRemain).equals("0.0")) {
            SpbaEntity noRecord = new SpbaEntity();
            noRecord.licenseNumber = "无备案信息";
            noRecord.approvalTime = "无备案信息";
            // The area is recomputed as cloudMj minus spCount, the same amount as spRemain.
            noRecord.approvalMj = (this.cloudMj - spCount);
            spbaEntities.add(noRecord);
        }

        //排序
        Collections.sort(spbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity o1, SpbaEntity o2) {
                // Synthetic rows are sorted with the real ones by approvalMj, so the zero-area 已备案
                // row ends up last for Desc and first otherwise.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.approvalMj > o2.approvalMj) {
                        return -1;
                    } else if (o1.approvalMj < o2.approvalMj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.approvalMj > o2.approvalMj) {
                        return 1;
                    } else if (o1.approvalMj < o2.approvalMj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // Bound after the synthetic rows and sort, so the adapter sees the completed list.
        CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(spbaEntities);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新基本农田视图
     */
    private void refreshPrimeFarmView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        //设置标题
        holder.tv_table_top_mid.setText("类型");
        // Prime-farmland table: before sorting, a missing 基本农田 or 非基本农田 row is completed from
        // cloudMj so both categories appear.
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);
        // totalValue sums the loaded row values; any complement row takes cloudMj minus this
        // total.
        double totalValue = 0;
        for (ValueEntity value : farmValues) {
            totalValue += value.value;
        }
        // With exactly one row the other category is added, but a single row with any other name
        // adds nothing; with two or more rows the list is used as loaded.
        if (farmValues.size() == 1) {
            switch (farmValues.get(0).name) {
                case "基本农田": {
                    ValueEntity newFarmValue = new ValueEntity();
                    newFarmValue.name = "非基本农田";
                    newFarmValue.isSel = false;
                    // With cloudMj 50 and a single 基本农田 row of 20 at persent 0.4, the added 非基本农田
                    // row gets 30 and persent 0.6.
                    newFarmValue.value = (this.cloudMj - totalValue);
                    newFarmValue.persent = 1D - farmValues.get(0).persent;
                    // If the loaded area exceeds cloudMj the difference is negative, so area and
                    // share are both clamped to 0: a single row of 60 against 50 gives 0 and 0.
                    if (newFarmValue.value < 0D) {
                        newFarmValue.value = 0D;
                        newFarmValue.persent = 0D;
                    }
                    farmValues.add(newFarmValue);
                }
                break;
                // Mirror case: a lone non-prime row gets a 基本农田 complement computed the same way.
                case "非基本农田": {
                    ValueEntity newFarmValue = new ValueEntity();
                    newFarmValue.name = "基本农田";
                    newFarmValue.isSel = false;
                    newFarmValue.value = (this.cloudMj - totalValue);
                    newFarmValue.persent = 1D - farmValues.get(0).persent;
                    if (newFarmValue.value < 0D) {
                        newFarmValue.value = 0D;
                        newFarmValue.persent = 0D;
                    }
                    farmValues.add(newFarmValue);
                }
                break;
                default:
                    break;
            }

        } else if (farmValues.size() == 0) {
            // No rows means the whole area is non-prime: 非基本农田 gets cloudMj with share 1 and 基本农田
            // an explicit zero row. Each completion leaves two rows, so a later refresh of the
            // same list adds nothing.
            ValueEntity newFarmValue = new ValueEntity();
            newFarmValue.name = "非基本农田";
            newFarmValue.isSel = false;
            newFarmValue.value = this.cloudMj;
            newFarmValue.persent = 1D;
            farmValues.add(newFarmValue);

            newFarmValue = new ValueEntity();
            newFarmValue.name = "基本农田";
            newFarmValue.isSel = false;
            newFarmValue.value = 0D;
            newFarmValue.persent = 0D;
            farmValues.add(newFarmValue);
        }
        //排序
        Collections.sort(farmValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                // Ordered by value, larger first only for Desc; with the zero row present it sorts
                // last for Desc and first otherwise.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value) {
                        return -1;
                    } else if (o1.value < o2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        // The completed and sorted farm list uses the same adapter type as the plan table.
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(farmValues);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新自然保护区视图
     */
    private void refreshZrbhqView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        //设置标题
        holder.tv_table_top_left.setText("类型");
        // Nature-reserve rows use three columns, type, name and area, so both dividers show and
        // the total-label weight is 2.
        holder.tv_table_top_mid.setText("名称");
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.VISIBLE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 2;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);
        double mjSum = 0.0;
        for (ZrbhqEntity entity : zrbhqValues) {
            mjSum += entity.value;
        }
        //排序
        Collections.sort(zrbhqValues, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {
                // Sorted by value, larger first only for Desc.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value) {
                        return -1;
                    } else if (o1.value < o2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // Bound after sorting, as in the other dedicated layouts.
        CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(zrbhqValues);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新耕地等别画面
     *
     * @param holder
     */
    private void refreshLandGradeView(final CloudAnalyseEntity analyseEntity, final ViewHolder holder) {
        //设置标题
        holder.tv_table_top_left.setText("耕地等别");
        // Grade table: grade on the left, area on the right; the label list's visibility is not
        // set here but left to refreshLandGradeLabel.
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.GONE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        double mjSum = 0.0;
        for (LandGradeEntity entity : landGradeValues) {
            mjSum += entity.value;
        }

        //排序
        Collections.sort(landGradeValues, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                // Area order for the main list; the label list below applies its own grade-number
                // order to a separate list.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value) {
                        return -1;
                    } else if (o1.value < o2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.value > o2.value) {
                        return 1;
                    } else if (o1.value < o2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        CloudServiceDetailLandGradeAnalyzeAdapter adapter = new CloudServiceDetailLandGradeAnalyzeAdapter(landGradeValues);

        holder.lv_table_detail.setAdapter(adapter);
        // Runs after the main list is bound and reads the same, now area-sorted, list.
        refreshLandGradeLabel(landGradeValues, holder);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            // Whether the total row shows is decided after both grade lists are bound.
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 离散数据标注显示 不是耕地的点也去掉了
     *
     * @param landGradeValues
     * @param holder
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> landGradeValues, final ViewHolder holder) {

        // A separate list, so the grade-number order below leaves the area order of
        // landGradeValues untouched.
        List<LandGradeEntity> labels = new ArrayList<>();
        for (LandGradeEntity entity : landGradeValues) {
            // Rows graded 非耕地 are left out of the labels; landGrade is dereferenced directly here,
            // so each row must carry a non-null grade.
            if (!entity.landGrade.equals("非耕地")) {
                labels.add(entity);
            }
        }

        // With no farmland rows left the label list is hidden; otherwise it is shown and bound.
        if (CollectionUtil.isEmpty(labels)) {
            holder.lv_gddb_label.setVisibility(View.GONE);
        } else {
            holder.lv_gddb_label.setVisibility(View.VISIBLE);
            Collections.sort(labels, new Comparator<LandGradeEntity>() {
                @Override
                public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                    int num1 = 0;
                    String landGrade1 = StringUtil.getString(o1.landGrade, "");
                    if (!TextUtils.isEmpty(landGrade1)) {
                        // The grade number is the text before the first 等, so 3等 gives 3; empty
                        // text, text without 等, or a prefix StringUtil.getInt cannot read keeps 0.
                        int index = landGrade1.indexOf("等");
                        if (index >= 0) {
                            num1 = StringUtil.getInt(landGrade1.substring(0, index), 0);
                        }
                    }

                    int num2 = 0;
                    String landGrade2 = StringUtil.getString(o2.landGrade, "");
                    if (!TextUtils.isEmpty(landGrade2)) {
                        int index = landGrade2.indexOf("等");
                        if (index >= 0) {
                            num2 = StringUtil.getInt(landGrade2.substring(0, index), 0);
                        }
                    }
                    // Subtraction gives ascending numeric order, so 2等 comes before 10等 (2 - 10 =
                    // -8), where a text comparison would put 10等 first; rows without a readable
                    // number count as 0 and lead.
                    return num1 - num2;
                }
            });
            // The label adapter receives the filtered, grade-sorted copy.
            CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(labels);
            holder.lv_gddb_label.setAdapter(adapter);
        }
    }

    /**
     * 刷新地灾隐患视图
     *
     * @param holder
     */
    private void refreshDzyhView(final CloudAnalyseEntity analyseEntity, final ViewHolder holder) {
        //设置标题
        holder.tv_table_top_left.setText("名称");
        // Hazard table counts sites instead of area: name, hazard type and count columns, sorted
        // by count, with the count sum written into the total cell.
        holder.tv_table_top_mid.setText("灾害类型");
        holder.tv_table_top_right.setText("个数");

        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.VISIBLE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 2;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        //排序
        Collections.sort(dzyhEntities, new Comparator<DzyhEntity>() {
            @Override
            public int compare(DzyhEntity o1, DzyhEntity o2) {
                // Ordered by count, larger first only for Desc; equal counts keep their loaded
                // order.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.count > o2.count) {
                        return -1;
                    } else if (o1.count < o2.count) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.count > o2.count) {
                        return 1;
                    } else if (o1.count < o2.count) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // Counts 2 and 3 give 5; the total is an int sum over every row.
        int total = 0;
        for (DzyhEntity entity : dzyhEntities) {
            total += entity.count;
        }

        // Replaces the formatted area that instantiateItem put in the total cell; the text is set
        // even if the total row ends up hidden.
        holder.tvTotalAreas.setText(String.valueOf(total));

        CloudServiceDetailDzyhAdapter adapter = new CloudServiceDetailDzyhAdapter(dzyhEntities);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新地灾风险等级分析视图
     *
     * @param holder
     */
    private void refreshdzfxView(final CloudAnalyseEntity analyseEntity, final ViewHolder holder) {
        //设置标题
        holder.tv_table_top_mid.setText("地灾等级分区");
        // Risk-grade rows: zone in the middle, area on the right, sorted by mj, with the left
        // column hidden and weight 1.
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        //排序
        Collections.sort(dzfxEntities, new Comparator<DzfxEntity>() {
            @Override
            public int compare(DzfxEntity o1, DzfxEntity o2) {
                // Larger mj first for Desc, ascending for Asc and None.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjSum = 0.0;
        for (DzfxEntity entity : dzfxEntities) {
            mjSum += entity.mj;
        }

        // Bound after sorting, so the list opens in the stored order.
        CloudServiceDetailDzfxAdapter adapter = new CloudServiceDetailDzfxAdapter(dzfxEntities);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新生态红线分析视图
     *
     * @param holder
     */
    private void refreshSthxView(final CloudAnalyseEntity analyseEntity, final ViewHolder holder) {
        //设置标题
        holder.tv_table_top_left.setText("红线命名");
        // Ecological red-line rows use name, type and area columns with total-label weight 2.
        holder.tv_table_top_mid.setText("红线类型");
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.VISIBLE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 2;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        //排序
        Collections.sort(sthxEntities, new Comparator<SthxEntity>() {
            @Override
            public int compare(SthxEntity o1, SthxEntity o2) {
                // Sorted by mj, larger first only for Desc.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjSum = 0.0;
        for (SthxEntity entity : sthxEntities) {
            mjSum += entity.mj;
        }

        CloudServiceDetailSthxAdapter adapter = new CloudServiceDetailSthxAdapter(sthxEntities);
        // The adapter is set fresh with the sorted red-line rows on every refresh.
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新 国家自然保护区分析
     *
     * @param holder
     */
    private void refreshGjzrbhqView(final CloudAnalyseEntity analyseEntity, final ViewHolder holder) {
        //设置标题
        holder.tv_table_top_left.setText("保护区名称");
        // National reserve rows put the reserve name left and type in the middle, the reverse of
        // the nature-reserve tables, which lead with type.
        holder.tv_table_top_mid.setText("类型");
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.VISIBLE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 2;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        //排序
        Collections.sort(gjzrbhqEntities, new Comparator<GjzrbhqEntity>() {
            @Override
            public int compare(GjzrbhqEntity o1, GjzrbhqEntity o2) {
                // Sorted by mj, larger first only for Desc.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjSum = 0.0;
        for (GjzrbhqEntity entity : gjzrbhqEntities) {
            mjSum += entity.mj;
        }

        // Bound after sorting, as in the other dedicated layouts.
        CloudServiceDetailGjzrbhqAdapter adapter = new CloudServiceDetailGjzrbhqAdapter(gjzrbhqEntities);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新 国情自然保护区分析
     *
     * @param holder
     */
    private void refreshGqzrbhqView(final CloudAnalyseEntity analyseEntity, final ViewHolder holder) {
        //设置标题
        holder.tv_table_top_left.setText("类型");
        // Same three-column arrangement as the nature-reserve table: type left, name middle, area
        // right.
        holder.tv_table_top_mid.setText("名称");
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.VISIBLE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        // Hidden up front, but the isSummery check at the end of this method sets the final
        // visibility.
        holder.ll_cloud_detail_table_total.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 2;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        //排序
        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity o1, GqzrbhqEntity o2) {
                // Sorted by mj, larger first only for Desc.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjSum = 0.0;
        for (GqzrbhqEntity entity : gqzrbhqEntities) {
            mjSum += entity.mj;
        }

        // The adapter is created after sorting, so rows appear in the chosen order.
        CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新 国家风景区分析
     *
     * @param holder
     */
    private void refreshGjfjqView(final CloudAnalyseEntity analyseEntity, final ViewHolder holder) {
        //设置标题
        holder.tv_table_top_mid.setText("景区名称");
        // Scenic-area rows: one name column in the middle and area on the right, with weight 1.
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        //排序
        Collections.sort(gjfjqEntities, new Comparator<GjfjqEntity>() {
            @Override
            public int compare(GjfjqEntity o1, GjfjqEntity o2) {
                // Sorted by mj, larger first only for Desc.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjSum = 0.0;
        for (GjfjqEntity entity : gjfjqEntities) {
            mjSum += entity.mj;
        }

        CloudServiceDetailGjfjqAdapter adapter = new CloudServiceDetailGjfjqAdapter(gjfjqEntities);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新 国家公园分析
     *
     * @param holder
     */
    private void refreshGjgyView(final CloudAnalyseEntity analyseEntity, final ViewHolder holder) {
        //设置标题
        holder.tv_table_top_mid.setText("公园名称");
        // National park rows: one name column in the middle and area on the right, with weight 1.
        holder.tv_table_top_right.setText("面积(亩)");

        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        layoutParams.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(layoutParams);

        //排序
        Collections.sort(gjgyEntities, new Comparator<GjgyEntity>() {
            @Override
            public int compare(GjgyEntity o1, GjgyEntity o2) {
                // Sorted by mj, larger first only for Desc.
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj) {
                        return -1;
                    } else if (o1.mj < o2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (o1.mj > o2.mj) {
                        return 1;
                    } else if (o1.mj < o2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjSum = 0.0;
        for (GjgyEntity entity : gjgyEntities) {
            mjSum += entity.mj;
        }

        // The sorted park list is bound to a new adapter on every refresh.
        CloudServiceDetailGjgyAdapter adapter = new CloudServiceDetailGjgyAdapter(gjgyEntities);
        holder.lv_table_detail.setAdapter(adapter);

        // 为表格添加总合计行
        if (analyseEntity != null && analyseEntity.cloudQueryItem != null && analyseEntity.cloudQueryItem.getTableContentApp() != null && analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() != null &&
                analyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }
}
