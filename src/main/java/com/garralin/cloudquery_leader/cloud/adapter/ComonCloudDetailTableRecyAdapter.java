/*
 * Builds one ViewPager page per CloudAnalyseEntity in analyseTypes, each showing the detail table
 * of one cloud analysis result for the parcel keyed by cloudId, whose total area is cloudMj. The
 * constructors and updateData first call getValueDetails, which fills the per-category lists
 * through CloudDbManager. Later, instantiateItem picks a layout for each page: an entity whose
 * vector table has more than four fields gets a vertical page backed by a horizontal RecyclerView,
 * and every other entity gets a horizontal page whose header and ListView are set up by
 * refreshView. Tapping the area header flips the entity's mjSortType and runs refreshView again on
 * the same ViewHolder, while the vertical page's expand button hands the entity and its rows to
 * the registered OnItemClickListener.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
 * 云服务，通用的明细页面，常用叠加结果的表头展示
 */

public class ComonCloudDetailTableRecyAdapter extends PagerAdapter {

    /**
     * One page per element, in this order; getCount returns its size, or 0 when it is null. The
     * click handler in getHorizontalView writes mjSortType back into these entities, so the chosen
     * sort order lives in the caller's objects.
     */
    private List<CloudAnalyseEntity> analyseTypes;
    //地类
    private List<LandTypeEntity> landTypeEntities = new ArrayList<>();
    //权属
    private List<OwnershipEntity> ownershipEntities = new ArrayList<>();
    /**
     * Key passed to every CloudDbManager query in getValueDetails, refreshCommonTypeView and
     * getVerticalView; updateData replaces it.
     */
    private String cloudId;
    //总面积
    private double cloudMj;
    /**
     * Passed only to CloudUtil.getShowAnalyseResultStr when building page titles; the
     * four-argument constructor leaves it null.
     */
    private String tag;
    /**
     * Stays null until the first instantiateItem call copies the container's context. Both
     * constructors call getValueDetails before that point, so those queries get
     * CloudDbManager.getInstance(null).
     */
    private Context mContext;
    //规划
    private List<ValueEntity> planValues = new ArrayList<>();
    //审批备案
    private List<SpbaEntity> spbaEntities = new ArrayList<>();
    //基本农田
    private List<ValueEntity> farmValues = new ArrayList<>();
    //自然保护区
    private List<ZrbhqEntity> zrbhqValues = new ArrayList<>();
    //耕地等别
    private List<LandGradeEntity> landGradeValues = new ArrayList<>();
    //地质隐患
    private List<DzyhEntity> dzyhEntities = new ArrayList<>();
    //地质风险
    private List<DzfxEntity> dzfxEntities = new ArrayList<>();

    private List<KqspEntity> kqspEntities = new ArrayList<>();
    //生态红线
    private List<SthxEntity> sthxEntities = new ArrayList<>();
    //国家自然保护区
    private List<GjzrbhqEntity> gjzrbhqEntities = new ArrayList<>();
    //国情监测自然保护区
    private List<GqzrbhqEntity> gqzrbhqEntities = new ArrayList<>();
    //国家风景区
    private List<GjfjqEntity> gjfjqEntities = new ArrayList<>();
    //国家森林公园
    private List<GjgyEntity> gjgyEntities = new ArrayList<>();

    private List<CqJsydgyEntity> cqJsydgyEntities = new ArrayList<>();

    private List<CqJsydpzEntity> cqJsydpzEntities = new ArrayList<>();

    private List<CqtdcbEntity> cqtdcbEntities = new ArrayList<>();
    /**
     * Like tag, used only as an argument to CloudUtil.getShowAnalyseResultStr for the page titles.
     */
    private List<CloudNode> cloudNodeList;
    /**
     * Width handed to CloudVerticalTableRowAdapter for vertical pages; the four-argument
     * constructor leaves it at 0.
     */
    private int tableWidth;

    /**
     * Stores every argument and then loads the per-category detail lists at once. The load runs
     * inside the constructor, so it uses whatever context mContext holds at that moment, which is
     * still null here.
     */
    public ComonCloudDetailTableRecyAdapter(List<CloudAnalyseEntity> analyseTypes, String cloudid, double mj, String tag, List<CloudNode> cloudNodes, int tableWidth){
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudid;
        this.cloudMj = mj;
        this.tag = tag;
        this.cloudNodeList = cloudNodes;
        this.tableWidth = tableWidth;
        getValueDetails(analyseTypes, cloudid);
    }

    /**
     * Same as the six-argument constructor, except that tag stays null and tableWidth stays 0.
     * Vertical pages built from this instance therefore pass a table width of 0 to their row
     * adapter.
     */
    public ComonCloudDetailTableRecyAdapter(List<CloudAnalyseEntity> analyseTypes, String cloudid, double mj, List<CloudNode> cloudNodes){
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudid;
        this.cloudMj = mj;
        this.cloudNodeList = cloudNodes;
        getValueDetails(analyseTypes, cloudid);
    }

    //刷新table显示界面
    private void refreshView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Only the four-or-more-field branch of refreshCommonTypeView makes the third column and
        // its divider visible again. Hiding them first means a redraw on a reused holder does not
        // keep a column from an earlier layout.
        viewHolder.tv_table_top_third.setVisibility(View.GONE);
        viewHolder.table_top_divider_third.setVisibility(View.GONE);
        // The first matching test wins. Some names are compared whole with equals and others only
        // as substrings with contains, so a name that contains one of the later phrases but
        // matches no earlier test still lands in that later branch. Names that match nothing fall
        // through to refreshCommonTypeView, just like most of the named branches do.
        if (type.analyseName.equals("地类分析")) {
            refreshCommonTypeView(type, viewHolder);
        } else if(type.analyseName.equals("权属分析")){
            refreshOwnershipView(type, viewHolder);
        }  else if(type.analyseName.equals("规划分析")){
            refreshCommonTypeView(type, viewHolder);
        } else if(type.analyseName.contains("审批备案分析")){
            refreshSpbaView(type, viewHolder);
        } else if(type.analyseName.equals("基本农田分析")){
            refreshPrimeFarmView(type, viewHolder);
        } else if(type.analyseName.equals("自然保护区分析")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.equals("耕地等别分析")){
            refreshLandGradeView(type, viewHolder);
        } else if(type.analyseName.contains("地灾隐患分析")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("地灾风险等级分析")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("生态红线分析")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("国家自然保护区分析")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("国情自然保护区分析")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("国家风景区分析")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("国家公园分析")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("建设用地供应")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("建设用地批准")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("土地储备分析")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("自然保护地(地方报备)分析")){
            refreshCommonTypeView(type,viewHolder);
        } else if(type.analyseName.contains("自然保护地_水(涉密)分析")){
            refreshCommonTypeView(type,viewHolder);
        } else {
            //通用处理，放在else
            refreshCommonTypeView(type, viewHolder);
        }
    }

    private void refreshCommonTypeView(final CloudAnalyseEntity type, final ViewHolder holder){
        CloudQueryItem.TableContentBean tableContentApp = type.cloudQueryItem.getTableContentApp();
        // Returns before touching the header or the list when the response has no app table or no
        // vector table, so the page keeps what the layout or an earlier call left in it.
        if (tableContentApp == null) {
            return;
        }
        CloudQueryItem.TableContentBean.VectorTableBean vectorTable = tableContentApp.getVectorTable();
        if (vectorTable == null) {
            return;
        }
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields = vectorTable.getFields();
        // The field count drives everything below: which header cells show, the weight of the
        // total label, which column is sorted and summed, and how the remainder row is built. A
        // count of 0 or 1 matches no header branch; the comparator then returns 0 for every pair
        // and the summing loops skip every row.
        int size = fields.size();
        //一个字段不处理
        if (size == 2) {
            // Two fields: the left cell and the first divider are hidden, so the label column
            // shows in the middle cell and the value column shows on the right.
            holder.tv_table_top_left.setVisibility(View.GONE);
            holder.tv_table_top_mid.setVisibility(View.VISIBLE);
            holder.table_top_right.setVisibility(View.VISIBLE);
            holder.table_top_divider_first.setVisibility(View.GONE);
            holder.table_top_divider_second.setVisibility(View.VISIBLE);
            holder.tv_table_top_mid.setText(fields.get(0).getDisplay());
            holder.tv_table_top_right.setText(fields.get(1).getDisplay());

            // The weight of the total label is set to size - 1 in each branch (1, 2 or 3 here),
            // the number of header columns to the left of the value column.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
            lp.weight = 1;
            holder.tv_table_mj_name.setLayoutParams(lp);
        } else if (size == 3) {
            // Three fields: left, middle and right cells show fields 0, 1 and 2, with both
            // dividers visible.
            holder.tv_table_top_left.setVisibility(View.VISIBLE);
            holder.tv_table_top_mid.setVisibility(View.VISIBLE);
            holder.table_top_right.setVisibility(View.VISIBLE);
            holder.table_top_divider_first.setVisibility(View.VISIBLE);
            holder.table_top_divider_second.setVisibility(View.VISIBLE);

            holder.tv_table_top_left.setText(fields.get(0).getDisplay());
            holder.tv_table_top_mid.setText(fields.get(1).getDisplay());
            holder.tv_table_top_right.setText(fields.get(2).getDisplay());
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
            lp.weight = 2;
            holder.tv_table_mj_name.setLayoutParams(lp);
        } else if (size>=4) {
            //四个字段，
            holder.tv_table_top_left.setVisibility(View.VISIBLE);
            // Four or more fields: the third header cell and its divider, hidden at the top of
            // refreshView, are shown again here, and fields 0 to 2 fill the first three cells.
            holder.tv_table_top_mid.setVisibility(View.VISIBLE);
            holder.tv_table_top_third.setVisibility(View.VISIBLE);
            holder.table_top_right.setVisibility(View.VISIBLE);
            holder.table_top_divider_first.setVisibility(View.VISIBLE);
            //第二列的分割线
            holder.table_top_divider_second.setVisibility(View.VISIBLE);
            //第三列的分割线
            holder.table_top_divider_third.setVisibility(View.VISIBLE);

            holder.tv_table_top_left.setText(fields.get(0).getDisplay());
            holder.tv_table_top_mid.setText(fields.get(1).getDisplay());
            holder.tv_table_top_third.setText(fields.get(2).getDisplay());
            //第四列优先使用名称以‘面积’开头的字段
            CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fourthFieldsBean = fields.get(3);
            // With more than four fields, the loop looks for the first field whose display text
            // starts with "面积". For example, displays [名称, 类型, 地址, 编号, 面积(亩)] give mjIndex 4, so
            // the right header shows field 4 instead of field 3.
            if (size>4){
                int mjIndex = -1;
                for (int i = 0; i < fields.size(); i++) {
                    if (fields.get(i).getDisplay().startsWith("面积")){
                        mjIndex = i;
                        break;
                    }
                }
                // Only an index past 3 replaces field 3. A match at index 0 to 3 is already shown
                // in one of the four cells, and -1 means no match, so field 3 stays in both cases.
                if (mjIndex>3){
                    fourthFieldsBean = fields.get(mjIndex);
                }
            }
            holder.tv_table_top_right.setText(fourthFieldsBean.getDisplay());
            // Weight 3 here, matching the three label columns in this layout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
            lp.weight = 3;
            holder.tv_table_mj_name.setLayoutParams(lp);
        }
        // The land-grade label list belongs only to refreshLandGradeLabel, so every other layout
        // hides it.
        holder.lv_gddb_label.setVisibility(View.GONE);
        final List<CommonValue> list = new ArrayList<>();
        final StringBuffer sb = new StringBuffer();
        // Fills list with one CommonValue per result row; sb receives the manager's message and is
        // not read afterward. The rows are loaded again on every refreshView call, including each
        // sort click.
        CloudDbManager.getInstance(mContext).getCommonValueByCloudQueryItem(cloudId, list, type.cloudQueryItem, sb);
        // Sorts by the last value column the header uses: field 2 for two fields, field 3 for
        // three, field 4 for four or more. Values are parsed as doubles. Asc sorts ascending; Desc
        // and None both sort descending.
        Collections.sort(list, new Comparator<CommonValue>() {

            @Override
            public int compare(CommonValue entity, CommonValue entity1) {
                String value1;
                String value2;
                if (size == 2) {
                    value1 = entity.getFieldValue2().getValue();
                    value2 = entity1.getFieldValue2().getValue();
                } else if (size == 3) {
                    value1 = entity.getFieldValue3().getValue();
                    value2 = entity1.getFieldValue3().getValue();
                } else if (size >= 4) {
                    value1 = entity.getFieldValue4().getValue();
                    value2 = entity1.getFieldValue4().getValue();
                } else {
                    return 0;
                }
                // If either value fails to parse, the exception is printed and the pair counts as
                // equal. For example, "12.5" against "" returns 0, so that row keeps no fixed
                // place in the order.
                try {
                    if (type.mjSortType == SortType.Asc) {
                        return Double.compare(Double.parseDouble(value1), Double.parseDouble(value2));
                    } else {
                        return Double.compare(Double.parseDouble(value2), Double.parseDouble(value1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
        });

        // The total row shows only when the vector table is flagged isSummery; otherwise it is
        // hidden below.
        if (tableContentApp.getVectorTable().isSummery()) {
            //显示总计
            holder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
            //计算总计
            boolean isSummary = false;
            // The loop only tests the field at index size-1, so the summing runs only when the
            // last field's type is exactly "int". For a float area column, the total keeps the
            // formatted cloudMj text set in getHorizontalView.
            for (int i = 0; i < fields.size(); i++) {
                if (i == size-1 && fields.get(i).getType().equals("int")) {
                    isSummary = true;
                    break;
                }
            }
            if (isSummary) {
                // Adds the last value column of every row as integers, into a long. Each value
                // goes through StringUtil.getInt(valueStr, 0). For example, rows "3", "5" and "x"
                // total 8 when the last call returns its 0 argument.
                long sum = 0;
                for (CommonValue commonValue: list) {
                    String valueStr = "0";
                    if (size == 2) {
                        valueStr = commonValue.getFieldValue2().getValue();
                    } else if (size == 3) {
                        valueStr = commonValue.getFieldValue3().getValue();
                    } else if (size >= 4) {
                        valueStr = commonValue.getFieldValue4().getValue();
                    } else {
                        continue;
                    }
                    sum = sum + StringUtil.getInt(valueStr, 0);
                }
                // Overwrites the area total with the integer count.
                holder.tvTotalAreas.setText(sum + "");
            }
        } else {
            holder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }

        //补充不在分析结果内的剩余面积
        if (!"土地现状".equalsIgnoreCase(type.showAnalyseName) && !"土地规划".equalsIgnoreCase(type.showAnalyseName)
                && !"国情监测".equalsIgnoreCase(type.showAnalyseName)) {
            // Three display names, 土地现状, 土地规划 and 国情监测, get no remainder row. For the others, the
            // last value column is summed, and only field counts 2, 3 and exactly 4 take part, so
            // a list with more fields adds nothing and the remainder equals cloudMj.
            double temMj = 0;
            if (list.size() > 0) {
                for (CommonValue commonValue: list) {
                    String valueStr;
                    if (size == 2) {
                        valueStr = commonValue.getFieldValue2().getValue();
                    } else if (size == 3) {
                        valueStr = commonValue.getFieldValue3().getValue();
                    } else if (size == 4) {
                        valueStr = commonValue.getFieldValue4().getValue();
                    } else {
                        continue;
                    }
                    // A value that does not parse as a double is skipped; the failure is caught,
                    // as in the comparator above.
                    try {
                        // Unlike the integer total above, this sum is a double.
                        temMj += Double.parseDouble(valueStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Example: cloudMj 10.5 with rows 4.2 and 3.3 gives temMj 7.5 and otherCount 3.0,
            // which adds a row labeled "非" plus showAnalyseName with value 3.0.
            double otherCount = cloudMj - temMj;
            // The 0.1 threshold keeps tiny leftovers from adding a row: 10.0 - 9.95 = 0.05 adds
            // nothing. A negative difference, where the rows exceed the total, also adds nothing.
            if (otherCount >= 0.1d) {
                // The new row reuses the FieldsBean objects from the vector table's own field list
                // and calls setValue on them, so the first and last field beans of this
                // CloudQueryItem carry the remainder label and value after this call.
                CommonValue entity = new CommonValue(size);
                CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean fieldsBean = fields.get(0);
                fieldsBean.setValue("非" + type.showAnalyseName);
                entity.setFieldValue1(fieldsBean);

                // Two fields: the label goes in field 1 and the remainder goes in field 2.
                if (size == 2) {
                    fieldsBean = fields.get(size-1);
                    fieldsBean.setValue(otherCount+"");
                    entity.setFieldValue2(fieldsBean);
                } else if (size == 3) {
                    entity.setFieldValue2(fields.get(1));
                    fieldsBean = fields.get(size-1);
                    fieldsBean.setValue(otherCount+"");
                    entity.setFieldValue3(fieldsBean);
                } else if (size == 4) {
                    entity.setFieldValue2(fields.get(1));
                    entity.setFieldValue3(fields.get(2));
                    fieldsBean = fields.get(size-1);
                    fieldsBean.setValue(otherCount+"");
                    entity.setFieldValue4(fieldsBean);
                }
                // Added after sorting, so the remainder row always comes last, whichever way the
                // rows are ordered.
                list.add(entity);
            }
        }
        // The adapter gets the final list, remainder row included; a new adapter is attached on
        // each redraw.
        CloudServiceDetailCommonAnalyzeAdapter adapter = new CloudServiceDetailCommonAnalyzeAdapter(list);

        holder.lv_table_detail.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    //地类
    private void refreshLandTypeView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Fixed two-column layout (label in the middle cell, area on the right) for
        // landTypeEntities, which getValueDetails fills.
        viewHolder.tv_table_top_mid.setText("地类名称");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.GONE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.GONE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 1;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        // Sorts the shared landTypeEntities list in place by mj. Desc sorts descending, and
        // anything else, None included, sorts ascending, unlike refreshCommonTypeView, where None
        // sorts descending.
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity type1, LandTypeEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.mj > type2.mj) {
                        return -1;
                    } else if (type1.mj < type2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.mj > type2.mj) {
                        return 1;
                    } else if (type1.mj < type2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjTotal = 0;
        for (LandTypeEntity temp : landTypeEntities) {
            mjTotal += temp.mj;
        }

        // The adapter wraps the same field list that was just sorted, so the sort order carries
        // into the rows.
        CloudServiceDetailLandAnalyzeAdapter adapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntities);
        viewHolder.lv_table_detail.setAdapter(adapter);
        // Each link of the chain is checked for null before isSummery is read; if any link is
        // missing, the total row is hidden.
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //权属
    private void refreshOwnershipView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Ownership layout: the label shows in the left cell with the middle cell hidden, and the
        // area shows on the right, with weight 1.
        viewHolder.tv_table_top_left.setText("权属单位");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.VISIBLE);
        viewHolder.tv_table_top_mid.setVisibility(View.GONE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.GONE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 1;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        // In-place sort of ownershipEntities by mj. Desc sorts descending; Asc and None sort
        // ascending.
        Collections.sort(ownershipEntities, new Comparator<OwnershipEntity>() {
            @Override
            public int compare(OwnershipEntity type1, OwnershipEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.mj > type2.mj) {
                        return -1;
                    } else if (type1.mj < type2.mj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.mj > type2.mj) {
                        return 1;
                    } else if (type1.mj < type2.mj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjTotal = 0;
        for (OwnershipEntity temp : ownershipEntities) {
            mjTotal += temp.mj;
        }

        // Rows come from ownershipEntities, which getValueDetails filled and cleared if the query
        // failed.
        CloudServiceDetailOwnerAnalyzeAdapter2 adapter = new CloudServiceDetailOwnerAnalyzeAdapter2(ownershipEntities);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //规划
    private void refreshPlanView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Plan layout, same shape as the land-type one, over planValues.
        viewHolder.tv_table_top_mid.setText("类型");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.GONE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.GONE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 1;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        double mjTotal = 0;
        for (ValueEntity temp : planValues) {
            mjTotal += temp.value;
        }

        // Sorts planValues by value; None sorts ascending, as in the other fixed-layout methods.
        Collections.sort(planValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity type1, ValueEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.value > type2.value) {
                        return -1;
                    } else if (type1.value < type2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.value > type2.value) {
                        return 1;
                    } else if (type1.value < type2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(planValues);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //基本农田
    private void refreshPrimeFarmView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Prime-farm layout over farmValues; before sorting, it makes sure both the 基本农田 row and
        // the 非基本农田 row exist.
        viewHolder.tv_table_top_mid.setText("类型");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.GONE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.GONE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 1;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        double mjTotal = 0;
        for (ValueEntity temp : farmValues) {
            mjTotal += temp.value;
        }
        //只有一类时补上另一类，没有数据时两类都补上
        if (farmValues.size() == 1) {
            // Example: cloudMj 20 with a single 基本农田 row of value 12 and persent 0.6 adds 非基本农田
            // with value 8 and persent 0.4. A name that is neither of the two falls to default and
            // nothing is added.
            String name = farmValues.get(0).name;
            switch (name) {
                case "基本农田": {
                    ValueEntity entity = new ValueEntity();
                    entity.name = "非基本农田";
                    entity.isSel = false;
                    entity.value = cloudMj - mjTotal;
                    entity.persent = 1 - farmValues.get(0).persent;
                    // When the listed rows exceed cloudMj, the added row is clamped to value 0 and
                    // persent 0 instead of showing a negative amount.
                    if (entity.value < 0) {
                        entity.value = 0;
                        entity.persent = 0;
                    }
                    farmValues.add(entity);
                    break;
                }
                case "非基本农田": {
                    // Mirror case: a lone 非基本农田 row gets a 基本农田 complement with the same
                    // arithmetic and the same clamp.
                    ValueEntity entity = new ValueEntity();
                    entity.name = "基本农田";
                    entity.isSel = false;
                    entity.value = cloudMj - mjTotal;
                    entity.persent = 1 - farmValues.get(0).persent;
                    if (entity.value < 0) {
                        entity.value = 0;
                        entity.persent = 0;
                    }
                    farmValues.add(entity);
                    break;
                }
                default:
                    break;
            }
        } else if (farmValues.size() == 0) {
            // With no rows, the whole area counts as 非基本农田 at 100%, next to a zero 基本农田 row.
            ValueEntity otherEntity = new ValueEntity();
            otherEntity.name = "非基本农田";
            otherEntity.isSel = false;
            otherEntity.value = cloudMj;
            otherEntity.persent = 1;
            farmValues.add(otherEntity);
            ValueEntity entity = new ValueEntity();
            entity.name = "基本农田";
            entity.isSel = false;
            entity.value = 0;
            entity.persent = 0;
            farmValues.add(entity);
        }

        // Sorting runs after the complement rows are added, so they take their place by value. The
        // list now has two entries, so a later call skips both fill-in branches.
        Collections.sort(farmValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity type1, ValueEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.value > type2.value) {
                        return -1;
                    } else if (type1.value < type2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.value > type2.value) {
                        return 1;
                    } else if (type1.value < type2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        // Same adapter class as the plan view; it takes a ValueEntity list.
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(farmValues);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //审批备案
    private void refreshSpbaView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Approval layout: approval time on the left, area on the right, over spbaEntities.
        viewHolder.tv_table_top_left.setText("审批时间");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.VISIBLE);
        viewHolder.tv_table_top_mid.setVisibility(View.GONE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.GONE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 1;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        // Total approved area, used by both fill-in rows below.
        double mjTotal = 0;
        for (SpbaEntity temp : spbaEntities) {
            mjTotal += temp.approvalMj;
        }
        // Written as !(mjTotal > 0), so zero, negative and NaN totals all add the 已备案 placeholder
        // row with area 0.
        if (!(mjTotal > 0)) {
            SpbaEntity entity = new SpbaEntity();
            entity.licenseNumber = "已备案";
            entity.approvalTime = "已备案";
            entity.approvalMj = 0;
            spbaEntities.add(entity);
        }
        //剩余面积作为无备案信息
        if (cloudMj - mjTotal > 0 && !Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj - mjTotal).equals("0.0")) {
            // Example: cloudMj 12.0 and approved rows totaling 9.5 add a 无备案信息 row of 2.5. The
            // remainder is skipped when it is not positive, or when DF_CLOUD_RESULT_DISPLAY
            // formats it as "0.0".
            SpbaEntity entity = new SpbaEntity();
            entity.licenseNumber = "无备案信息";
            entity.approvalTime = "无备案信息";
            entity.approvalMj = cloudMj - mjTotal;
            spbaEntities.add(entity);
        }

        // Sorted after both fill-in rows are added, so they are ordered along with the real
        // entries by approvalMj.
        Collections.sort(spbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity type1, SpbaEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.approvalMj > type2.approvalMj) {
                        return -1;
                    } else if (type1.approvalMj < type2.approvalMj) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.approvalMj > type2.approvalMj) {
                        return 1;
                    } else if (type1.approvalMj < type2.approvalMj) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(spbaEntities);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //自然保护区
    private void refreshZrbhqView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Three-column nature-reserve layout (type, name, area) with weight 2 on the total label,
        // over zrbhqValues.
        viewHolder.tv_table_top_left.setText("类型");
        viewHolder.tv_table_top_mid.setText("名称");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.VISIBLE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 2;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        double mjTotal = 0;
        for (ZrbhqEntity temp : zrbhqValues) {
            mjTotal += temp.value;
        }

        // In-place sort of zrbhqValues by value; None sorts ascending.
        Collections.sort(zrbhqValues, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity type1, ZrbhqEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.value > type2.value) {
                        return -1;
                    } else if (type1.value < type2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.value > type2.value) {
                        return 1;
                    } else if (type1.value < type2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(zrbhqValues);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //耕地等别
    private void refreshLandGradeView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Land-grade layout. Unlike the other methods, this one does not hide lv_gddb_label
        // itself, because refreshLandGradeLabel below decides its visibility.
        viewHolder.tv_table_top_left.setText("耕地等别");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.VISIBLE);
        viewHolder.tv_table_top_mid.setVisibility(View.GONE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.GONE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 1;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        double mjTotal = 0;
        for (LandGradeEntity temp : landGradeValues) {
            mjTotal += temp.value;
        }

        // Sorts the table rows by area; the label list below is built from this list but sorted by
        // grade instead.
        Collections.sort(landGradeValues, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity type1, LandGradeEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.value > type2.value) {
                        return -1;
                    } else if (type1.value < type2.value) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.value > type2.value) {
                        return 1;
                    } else if (type1.value < type2.value) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        CloudServiceDetailLandGradeAnalyzeAdapter adapter = new CloudServiceDetailLandGradeAnalyzeAdapter(landGradeValues);
        viewHolder.lv_table_detail.setAdapter(adapter);
        // Runs after the table adapter is attached and gets the same list, now in area order.
        refreshLandGradeLabel(landGradeValues, viewHolder);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //耕地等别的标签，按等别数字升序
    private void refreshLandGradeLabel(List<LandGradeEntity> landGrades, final ViewHolder viewHolder) {
        // Builds a separate list, so sorting labels by grade leaves landGradeValues in area order.
        // Rows whose landGrade equals 非耕地 are left out.
        List<LandGradeEntity> labelList = new ArrayList<>();
        for (LandGradeEntity temp : landGrades) {
            if (!temp.landGrade.equals("非耕地")) {
                labelList.add(temp);
            }
        }
        // With nothing left after filtering, for example when every row is 非耕地 or the list is
        // empty, the label list is hidden and no adapter is set.
        if (CollectionUtil.isEmpty(labelList)) {
            viewHolder.lv_gddb_label.setVisibility(View.GONE);
            return;
        }
        viewHolder.lv_gddb_label.setVisibility(View.VISIBLE);
        Collections.sort(labelList, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity type1, LandGradeEntity type2) {
                // The grade number is the text before the first "等", read with StringUtil.getInt
                // and 0 as its second argument. For example, "3等" gives 3 and "12等" gives 12, so
                // 3等 sorts before 12等. Text with no "等", or null text, gives 0 and sorts first.
                int grade1 = 0;
                String gradeStr1 = StringUtil.getString(type1.landGrade, "");
                if (!TextUtils.isEmpty(gradeStr1)) {
                    int index = gradeStr1.indexOf("等");
                    if (index >= 0) {
                        grade1 = StringUtil.getInt(gradeStr1.substring(0, index), 0);
                    }
                }
                int grade2 = 0;
                String gradeStr2 = StringUtil.getString(type2.landGrade, "");
                if (!TextUtils.isEmpty(gradeStr2)) {
                    int index = gradeStr2.indexOf("等");
                    if (index >= 0) {
                        grade2 = StringUtil.getInt(gradeStr2.substring(0, index), 0);
                    }
                }
                // Plain subtraction is enough here, because grades parsed from short strings stay
                // far from int overflow.
                return grade1 - grade2;
            }
        });
        CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(labelList);
        viewHolder.lv_gddb_label.setAdapter(adapter);
    }

    //地灾隐患
    private void refreshDzyhView(final CloudAnalyseEntity type, final ViewHolder viewHolder){
        // Hazard layout: three columns whose last one is a count (个数) rather than an area, with
        // weight 2 on the total label.
        viewHolder.tv_table_top_left.setText("名称");
        viewHolder.tv_table_top_mid.setText("灾害类型");
        viewHolder.tv_table_top_right.setText("个数");
        viewHolder.tv_table_top_left.setVisibility(View.VISIBLE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 2;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        // Sorts dzyhEntities by the integer count field; None sorts ascending.
        Collections.sort(dzyhEntities, new Comparator<DzyhEntity>() {
            @Override
            public int compare(DzyhEntity type1, DzyhEntity type2) {
                    if (type.mjSortType == SortType.Desc) {
                        int ret = type1.count;
                        int ret2 = type2.count;
                        if (ret > ret2) {
                            return -1;
                        } else if (ret < ret2) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else {
                        int ret = type1.count;
                        int ret2 = type2.count;
                        if (ret > ret2) {
                            return 1;
                        } else if (ret < ret2) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                }

        });

        //计算总值
        int allCount = 0;
        // Adds every row's count, so the total row shows a hazard count instead of the area set in
        // getHorizontalView.
        for (DzyhEntity temp : dzyhEntities) {
            allCount += temp.count;
        }
        // The total text is written even when isSummery later hides the total row.
        viewHolder.tvTotalAreas.setText(String.valueOf(allCount));
        CloudServiceDetailDzyhAdapter adapter = new CloudServiceDetailDzyhAdapter(dzyhEntities);
        viewHolder.lv_table_detail.setAdapter(adapter);

        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //地灾风险
    private void refreshdzfxView(final CloudAnalyseEntity type, final ViewHolder viewHolder){
        // Two-column risk-zone layout, label in the middle cell, over dzfxEntities.
        viewHolder.tv_table_top_mid.setText("地灾等级分区");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.GONE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.GONE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 1;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        // Compares by the sign of mj difference rather than with Double.compare. For example, 5.0
        // against 3.0 gives 2.0 > 0, which puts 5.0 first when sorting descending.
        Collections.sort(dzfxEntities, new Comparator<DzfxEntity>() {
            @Override
            public int compare(DzfxEntity type1, DzfxEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.mj - type2.mj > 0) {
                        return -1;
                    } else if (type1.mj - type2.mj < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.mj - type2.mj > 0) {
                        return 1;
                    } else if (type1.mj - type2.mj < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });
        double mjTotal = 0;
        for (DzfxEntity temp : dzfxEntities) {
            mjTotal += temp.mj;
        }
        CloudServiceDetailDzfxAdapter adapter = new CloudServiceDetailDzfxAdapter(dzfxEntities);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //生态红线
    private void refreshSthxView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Ecological red-line layout: name, type and area, with weight 2, over sthxEntities.
        viewHolder.tv_table_top_left.setText("红线命名");
        viewHolder.tv_table_top_mid.setText("红线类型");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.VISIBLE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 2;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        // Same sign-of-difference comparison on mj as the risk-zone view.
        Collections.sort(sthxEntities, new Comparator<SthxEntity>() {
            @Override
            public int compare(SthxEntity type1, SthxEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.mj - type2.mj > 0) {
                        return -1;
                    } else if (type1.mj - type2.mj < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.mj - type2.mj > 0) {
                        return 1;
                    } else if (type1.mj - type2.mj < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjTotal = 0;
        for (SthxEntity temp : sthxEntities) {
            mjTotal += temp.mj;
        }

        CloudServiceDetailSthxAdapter adapter = new CloudServiceDetailSthxAdapter(sthxEntities);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //国家自然保护区
    private void refreshGjzrbhqView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // National reserve layout: reserve name, type and area, over gjzrbhqEntities.
        viewHolder.tv_table_top_left.setText("保护区名称");
        viewHolder.tv_table_top_mid.setText("类型");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.VISIBLE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 2;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        // Sorts by mj; Desc sorts descending and anything else sorts ascending.
        Collections.sort(gjzrbhqEntities, new Comparator<GjzrbhqEntity>() {
            @Override
            public int compare(GjzrbhqEntity type1, GjzrbhqEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.mj - type2.mj > 0) {
                        return -1;
                    } else if (type1.mj - type2.mj < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.mj - type2.mj > 0) {
                        return 1;
                    } else if (type1.mj - type2.mj < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjTotal = 0;
        for (GjzrbhqEntity temp : gjzrbhqEntities) {
            mjTotal += temp.mj;
        }

        CloudServiceDetailGjzrbhqAdapter adapter = new CloudServiceDetailGjzrbhqAdapter(gjzrbhqEntities);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //国情自然保护区
    private void refreshGqzrbhqView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Survey reserve layout: type, name and area, over gqzrbhqEntities.
        viewHolder.tv_table_top_left.setText("类型");
        viewHolder.tv_table_top_mid.setText("名称");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.VISIBLE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        // Hidden here first, but the isSummery check at the end sets the final visibility, so the
        // summary flag still decides.
        viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 2;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity type1, GqzrbhqEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.mj - type2.mj > 0) {
                        return -1;
                    } else if (type1.mj - type2.mj < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.mj - type2.mj > 0) {
                        return 1;
                    } else if (type1.mj - type2.mj < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjTotal = 0;
        for (GqzrbhqEntity temp : gqzrbhqEntities) {
            mjTotal += temp.mj;
        }

        CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //国家风景区
    private void refreshGjfjqView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Scenic-area layout: name in the middle cell, area on the right, over gjfjqEntities.
        viewHolder.tv_table_top_mid.setText("景区名称");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.GONE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.GONE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 1;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        // In-place sort of gjfjqEntities by mj.
        Collections.sort(gjfjqEntities, new Comparator<GjfjqEntity>() {
            @Override
            public int compare(GjfjqEntity type1, GjfjqEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.mj - type2.mj > 0) {
                        return -1;
                    } else if (type1.mj - type2.mj < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.mj - type2.mj > 0) {
                        return 1;
                    } else if (type1.mj - type2.mj < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjTotal = 0;
        for (GjfjqEntity temp : gjfjqEntities) {
            mjTotal += temp.mj;
        }

        CloudServiceDetailGjfjqAdapter adapter = new CloudServiceDetailGjfjqAdapter(gjfjqEntities);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    //国家公园
    private void refreshGjgyView(final CloudAnalyseEntity type, final ViewHolder viewHolder) {
        // Park layout: name in the middle cell, area on the right, over gjgyEntities.
        viewHolder.tv_table_top_mid.setText("公园名称");
        viewHolder.tv_table_top_right.setText("面积(亩)");
        viewHolder.tv_table_top_left.setVisibility(View.GONE);
        viewHolder.tv_table_top_mid.setVisibility(View.VISIBLE);
        viewHolder.table_top_right.setVisibility(View.VISIBLE);
        viewHolder.table_top_divider_first.setVisibility(View.GONE);
        viewHolder.table_top_divider_second.setVisibility(View.VISIBLE);
        viewHolder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.tv_table_mj_name.getLayoutParams();
        lp.weight = 1;
        viewHolder.tv_table_mj_name.setLayoutParams(lp);

        // In-place sort of gjgyEntities by mj; None sorts ascending.
        Collections.sort(gjgyEntities, new Comparator<GjgyEntity>() {
            @Override
            public int compare(GjgyEntity type1, GjgyEntity type2) {
                if (type.mjSortType == SortType.Desc) {
                    if (type1.mj - type2.mj > 0) {
                        return -1;
                    } else if (type1.mj - type2.mj < 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    if (type1.mj - type2.mj > 0) {
                        return 1;
                    } else if (type1.mj - type2.mj < 0) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            }
        });

        double mjTotal = 0;
        for (GjgyEntity temp : gjgyEntities) {
            mjTotal += temp.mj;
        }
        CloudServiceDetailGjgyAdapter adapter = new CloudServiceDetailGjgyAdapter(gjgyEntities);
        viewHolder.lv_table_detail.setAdapter(adapter);
        if (type != null && type.cloudQueryItem != null && type.cloudQueryItem.getTableContentApp() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable() != null
                && type.cloudQueryItem.getTableContentApp().getVectorTable().isSummery()) {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ll_cloud_detail_table_total.setVisibility(View.GONE);
        }
    }

    private View getHorizontalView(ViewGroup container, final int position) {
        // Inflated with no parent and added to the container at the end, which is the view that
        // instantiateItem returns and destroyItem removes.
        final View dataLayout = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_comon_detail_table, null);
        final ViewHolder viewHolder = new ViewHolder(dataLayout);
        // The title comes from CloudUtil.getShowAnalyseResultStr, using the entity's analysis
        // name, tag and the node list.
        viewHolder.tv_table_result.setText(CloudUtil.getShowAnalyseResultStr(
                analyseTypes.get(position).analyseName, tag, cloudNodeList));
        //设置排序图标
        viewHolder.iv_table_top_right.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
        // Default total text is the whole parcel area. refreshView overwrites it only for
        // integer-summed common tables and the hazard view.
        viewHolder.tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj));
        //设置云服务详情
        refreshView(analyseTypes.get(position), viewHolder);
        // The whole right header block is the tap target, not just the sort icon.
        viewHolder.table_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the entity again by position on each tap, so the sort type is stored on
                // the shared entity, and a page rebuilt later shows the same order and icon.
                analyseTypes.get(position).mjSortType = changeMjSortType(analyseTypes.get(position).mjSortType);
                viewHolder.iv_table_top_right.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
                // Redraws on the same holder, which reloads or re-sorts the rows in the new order
                // and attaches a fresh list adapter.
                refreshView(analyseTypes.get(position), viewHolder);
            }
        });
        container.addView(dataLayout);
        return dataLayout;
    }
    //具体中间的内容
    class ViewHolder {
        /**
         * Views of one horizontal page. tvTotalAreas holds the total value, which is either the
         * area or an integer sum depending on the refresh method.
         */
        private TextView tv_table_result, tvTotalAreas;//云服务名称,总面积
        /**
         * Bound to the cloud_detail_table_total view. Its LinearLayout weight is what each refresh
         * method sets to line the total label up with the header columns.
         */
        private TextView tv_table_mj_name;
        private TextView tv_table_top_left;//名称
        private TextView tv_table_top_mid;
        private TextView tv_table_top_third;
        private TextView tv_table_top_right;//面积
        private View table_top_right;//面积右部分
        private ListView lv_table_detail;//内容
        private ListView lv_gddb_label;//耕地等别的标签
        private ImageView iv_table_top_right;
        private View expandView;//展开的按钮
        private View table_top_divider_first;
        private View table_top_divider_second;
        private View table_top_divider_third;
        /**
         * Shown by default in the constructor; each refresh method then shows or hides it
         * according to isSummery.
         */
        private final View ll_cloud_detail_table_total;

        public ViewHolder(View view) {
            // Looked up, but nothing in this class reads it again.
            expandView = view.findViewById(R.id.cloud_detail_table_expand);

            tv_table_result = (TextView) view.findViewById(R.id.cloud_detail_table_result);

            // The drawn-area and calculated-area texts in this layout are always hidden on these
            // pages.
            TextView mjDrawText = (TextView) view.findViewById(R.id.cloud_detail_table_mj_draw);
            mjDrawText.setVisibility(View.GONE);

            TextView mjCalText = (TextView) view.findViewById(R.id.cloud_detail_table_mj_cal);
            mjCalText.setVisibility(View.GONE);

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
            // The total row and the line below it start visible; the refresh methods decide the
            // total row's final state.
            ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
            view.findViewById(R.id.cloud_detail_total_below_line).setVisibility(View.VISIBLE);

            tv_table_mj_name = (TextView) view.findViewById(R.id.cloud_detail_table_total);
            tvTotalAreas = (TextView) view.findViewById(R.id.cloud_detail_table_areas);

            lv_table_detail = (ListView) view.findViewById(R.id.cloud_detail_table_content_lv);
            lv_gddb_label = (ListView) view.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        }
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added, which both page builders return as the page
        // object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null analyseTypes yields an empty pager, without throwing.
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The first page to be built supplies the context used by every later inflater and
        // database call.
        if (mContext == null) {
            mContext = container.getContext();
        }
        // More than four vector fields select the vertical layout; a missing table counts as zero
        // fields and gets the horizontal one.
        if (needVerticleStyle(analyseTypes.get(position))) {
            return getVerticalView(container, position);
        } else {
            return getHorizontalView(container, position);
        }
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Both page builders return the inflated root view as the key object, so an identity check
        // is enough.
        return arg0 == arg1;
    }

    /**
     * 排序方式
     */
    private SortType changeMjSortType(SortType sortType) {
        // Desc and Asc swap with each other, and anything else maps to None. An entity that starts
        // at None therefore stays at None when tapped, keeps the neutral icon, and keeps its
        // method's default order.
        SortType stype = SortType.None;
        switch (sortType) {
            case Desc:
                stype = SortType.Asc;
                break;
            case Asc:
                stype = SortType.Desc;
                break;
            default:
                stype = SortType.None;
                break;
        }
        return stype;
    }

    /**
     * 设置点击后，显示对应的排序图片
     */
    private int getMjSortTypeResId(SortType sortType) {
        // Desc shows drop, Asc shows rise, and None or any other value shows the neutral sort
        // icon.
        int resId;
        switch (sortType) {
            case Desc:
                resId = R.mipmap.drop;
                break;
            case Asc:
                resId = R.mipmap.rise;
                break;
            default:
                resId = R.mipmap.sort;
                break;
        }
        return resId;
    }
    //读取各分析项的明细数据，读取失败时清空对应列表
    private void getValueDetails(List<CloudAnalyseEntity> analyseTypes, String cloudId){
        // Collects the message of each failed query, one per line; a failed category's list is
        // also cleared, so its page draws with no rows.
        StringBuffer errorMsg = new StringBuffer();
        // A null or empty list loads nothing.
        if(analyseTypes != null && analyseTypes.size()>0) {
            for (CloudAnalyseEntity type : analyseTypes) {
                // A fresh buffer per entity, so each failure message is appended only once.
                StringBuffer sb = new StringBuffer();
                // These names must stay in step with refreshView. 审批备案分析 is matched as a
                // substring both here and there.
                if (type.analyseName.equals("地类分析")) {
                    // The manager adds results into the field list passed in. On success the list
                    // is kept as filled; only a false result clears it.
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudLandTypeValueDetailFromCloud(type.cloudQueryItem, cloudId, landTypeEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        landTypeEntities.clear();
                    }
                } else if (type.analyseName.equals("权属分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudOwnerValueDetailFromCloud(type.cloudQueryItem, cloudId, ownershipEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        ownershipEntities.clear();
                    }
                } else if (type.analyseName.equals("基本农田分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudFarmValueFromCloud(type.cloudQueryItem, cloudId, farmValues, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        farmValues.clear();
                    }
                } else if (type.analyseName.equals("规划分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudPlanValueFromCloud(type.cloudQueryItem, cloudId, planValues, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        planValues.clear();
                    }
                } else if (type.analyseName.contains("审批备案分析")) {
                    // Matched by substring, as in refreshView, so every approval-type entity feeds
                    // the single spbaEntities list.
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(type.cloudQueryItem, cloudId, spbaEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        spbaEntities.clear();
                    }
                } else if (type.analyseName.equals("自然保护区分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudZrbhqValueDetailFromCloud(type.cloudQueryItem, cloudId, zrbhqValues, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        zrbhqValues.clear();
                    }
                } else if (type.analyseName.equals("耕地等别分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(type.cloudQueryItem, cloudId, landGradeValues, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        landGradeValues.clear();
                    }
                } else if (type.analyseName.contains("地灾隐患分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudDzyhValueDetailFromCloud(type.cloudQueryItem, cloudId, dzyhEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        dzyhEntities.clear();
                    }
                } else if (type.analyseName.contains("地灾风险等级分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudDzfxValueDetailFromCloud(type.cloudQueryItem, cloudId, dzfxEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        dzfxEntities.clear();
                    }
                }  else if (type.analyseName.contains("生态红线分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudSthxValueDetailFromCloud(type.cloudQueryItem, cloudId, sthxEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        sthxEntities.clear();
                    }
                } else if (type.analyseName.contains("国家自然保护区分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudGjzrbhqValueDetailFromCloud(type.cloudQueryItem, cloudId, gjzrbhqEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        gjzrbhqEntities.clear();
                    }
                } else if (type.analyseName.contains("国情自然保护区分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudGqzrbhqValueDetailFromCloud(type.cloudQueryItem, cloudId, gqzrbhqEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        gqzrbhqEntities.clear();
                    }
                }  else if (type.analyseName.contains("国家风景区分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudGjfjqValueDetailFromCloud(type.cloudQueryItem, cloudId, gjfjqEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        gjfjqEntities.clear();
                    }
                } else if (type.analyseName.contains("国家公园分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudGjgyValueDetailFromCloud(type.cloudQueryItem, cloudId, gjgyEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        gjgyEntities.clear();
                    }
                } else if (type.analyseName.contains("建设用地供应")) {
                    // The three construction and reserve categories (supply, approval and reserve)
                    // each have their own list, matched by substring.
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudCqJsydgyValueDetailFromCloud(type.cloudQueryItem, cloudId, cqJsydgyEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        cqJsydgyEntities.clear();
                    }
                } else if (type.analyseName.contains("建设用地批准")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudCqJsydpzValueDetailFromCloud(type.cloudQueryItem, cloudId, cqJsydpzEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        cqJsydpzEntities.clear();
                    }
                } else if (type.analyseName.contains("土地储备分析")) {
                    boolean rs = CloudDbManager.getInstance(mContext).getCloudCqtdcbValueDetailFromCloud(type.cloudQueryItem, cloudId, cqtdcbEntities, sb);
                    if (!rs) {
                        errorMsg.append(sb);
                        errorMsg.append("\n");
                        cqtdcbEntities.clear();
                    }
                }
            }
        }
    }

    private boolean needVerticleStyle(CloudAnalyseEntity type) {
        // The same null-safe field lookup as getVectorFields, with more than four fields meaning
        // vertical.
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> vectorFields = getVectorFields(type);
        int count = vectorFields == null ? 0 : vectorFields.size();
        return count > 4;
    }
    //需要展开
    private boolean needExpand(CloudAnalyseEntity type) {
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> vectorFields = getVectorFields(type);
        if (vectorFields == null) {
            return false;
        }
        // Reaches the same field list without the null guards, which only runs after
        // getVectorFields has returned non-null, and applies the same more-than-four test.
        int count = type.cloudQueryItem.getTableContentApp().getVectorTable().getFields().size();
        return count > 4;
    }

    private List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> getVectorFields(CloudAnalyseEntity cloudAnalyseEntity) {
        // Returns null as soon as any link from the entity to the field list is missing, so
        // callers only need one null check.
        if (cloudAnalyseEntity == null) {
            return null;
        }
        if (cloudAnalyseEntity.cloudQueryItem == null) {
            return null;
        }
        if (cloudAnalyseEntity.cloudQueryItem.getTableContentApp() == null) {
            return null;
        }
        if (cloudAnalyseEntity.cloudQueryItem.getTableContentApp().getVectorTable() == null) {
            return null;
        }
        List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> fields
                = cloudAnalyseEntity.cloudQueryItem.getTableContentApp().getVectorTable().getFields();
        return fields;
    }

    private View getVerticalView(ViewGroup container, final int position) {
        // Vertical layout for wide tables; rows scroll sideways in a RecyclerView instead of a
        // fixed set of header cells.
        final View dataLayout = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_comon_detail_table_vertical, null);
        final VerticalViewHolder viewHolder = new VerticalViewHolder(dataLayout);
        //左侧结果
        viewHolder.headerTv.setText(CloudUtil.getShowAnalyseResultStr(
                analyseTypes.get(position).analyseName, tag, cloudNodeList));
        final CloudAnalyseEntity analyseEntity = analyseTypes.get(position);

        // Expand starts hidden, and is shown below only when there are rows and the table is wide.
        viewHolder.expandView.setVisibility(View.GONE);

        viewHolder.noneView.setVisibility(View.GONE);
        viewHolder.contentRecyclerView.setVisibility(View.VISIBLE);
        // Each inner list is one table row of field beans. The header row is inserted at index 0
        // below, and this same list goes to the adapter and to the expand callback.
        final List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> valueList = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        // Loads the full rows for this analysis from the database. sb collects the manager's
        // message and is not read here.
        CloudDbManager.getInstance(mContext)
                .getFullCommonValueByCloudQueryItem(cloudId, valueList, analyseEntity.cloudQueryItem, sb);
        // 数据表行和字段列表
        if (CollectionUtil.isNotEmpty(valueList)) {

            // 加上表头(字段列表)
            List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> vectorFields = getVectorFields(analyseEntity);
            // The header row is added only when the entity has field definitions; otherwise the
            // adapter gets data rows alone.
            if (CollectionUtil.isNotEmpty(vectorFields)) {
                List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean> headerRow = new ArrayList<>();
                CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean field = null;
                for (CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean vectorField : vectorFields) {
                    // setType and setValue are applied to the object returned by copy(). Setting
                    // the type to VARCHAR makes the adapter render every header cell as text, and
                    // the value becomes the field's display name.
                    field = vectorField.copy();
                    field.setType("VARCHAR");//表头都是用字符串的字体标签
                    field.setValue(vectorField.getDisplay());
                    headerRow.add(field);
                }
                // Inserted at the front after loading, so row 0 is always the header and data rows
                // start at index 1.
                valueList.add(0, headerRow);
            }
            // tableWidth comes from the six-argument constructor; with the other constructor it is
            // 0.
            final CloudVerticalTableRowAdapter verticalAdapter = new CloudVerticalTableRowAdapter(valueList, tableWidth);

            viewHolder.contentRecyclerView.setAdapter(verticalAdapter);

            // Shows the expand button when the vertical table has more than four fields.
            if (needExpand(analyseEntity)) {
                //需要展开查看
                viewHolder.expandView.setVisibility(View.VISIBLE);
            }

            // Expansion is left to the listener, which receives the entity and the row list with
            // its header row; with no listener set, a tap does nothing.
            viewHolder.expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.expand(analyseEntity, valueList);
                    }
                }
            });

        } else {
            // With no rows, neither header nor adapter is set; only the empty-state view shows,
            // and the expand button stays hidden.
            viewHolder.noneView.setVisibility(View.VISIBLE);
            viewHolder.contentRecyclerView.setVisibility(View.GONE);
        }
        container.addView(dataLayout);
        return dataLayout;
    }
    /**
     * Optional; null until setOnItemClickListener is called, and checked for null on each expand
     * tap.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * Gets the same valueList the page shows, header row at index 0 included.
         */
        void expand(CloudAnalyseEntity cloudAnalyseEntity, List<List<CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean>> valueList);
    }

    /**
     * Can be set after pages are built, because the click handler reads the field at tap time.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void updateData(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj) {
        // Replaces the entities, key and total area but keeps tag, cloudNodeList and tableWidth.
        // getValueDetails then runs against the existing category lists, which are cleared only
        // for categories whose query fails.
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        getValueDetails(analyseTypes, cloudId);
        // getItemPosition is not overridden here, so PagerAdapter's default POSITION_UNCHANGED
        // keeps pages that are already built; only pages instantiated later show the new data.
        notifyDataSetChanged();
    }

    class VerticalViewHolder {
        private View expandView;//展开的按钮
        private TextView headerTv;//标题结果
        private View noneView;//不存在查询结果

        private RecyclerView contentRecyclerView;//内容

        /**
         * Holds the views of one vertical page, all looked up once from the inflated layout.
         */
        public VerticalViewHolder(View view) {
            expandView = view.findViewById(R.id.cloud_detail_table_expand);
            headerTv = (TextView) view.findViewById(R.id.cloud_detail_table_result);
            noneView = view.findViewById(R.id.cloud_detail_table_none);

            contentRecyclerView = (RecyclerView) view.findViewById(R.id.cloud_detail_table_content_recycler);

            // A horizontal, non-reversed layout manager, so the rows built by
            // CloudVerticalTableRowAdapter lay out left to right and scroll sideways.
            contentRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }
}
