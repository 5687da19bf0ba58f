/*
 * Feeds a ViewPager with one table page per analysis of a land parcel. Each page lists rows with
 * areas, or counts, that can be re-sorted by tapping the area column header. The constructors and
 * updateData run getValueDetails, which asks CloudDbManager for every analysis's rows and stores
 * them in one list per analysis type. instantiateItem later inflates a page, fills its ViewHolder
 * and calls refreshView, which picks the refresh method matching the analysis name. Each refresh
 * method sets the header columns, sorts its list in place by the entity's mjSortType and gives the
 * page's ListView a new row adapter, so the lists are state shared between the query step and
 * every page drawn from them.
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
import com.garralin.cloudquery_leader.cloud.bean.Constant;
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
 * Pages are keyed by their position in analyseTypes. instantiateItem returns the inflated view
 * itself as the page object, and both isViewFromObject and destroyItem rely on that.
 */
public class CloudDetailTableAdapter extends PagerAdapter {
    private String cloudId;
    /**
     * Ordered analyses, one page each, and getCount is its size. Each entry's mjSortType is
     * changed in place when the area header on its page is tapped, so the chosen order is stored
     * on the entity rather than on the page view.
     */
    private List<CloudAnalyseEntity> analyseTypes;
    /**
     * Area of the whole parcel. It is shown in each page's total row and is used by
     * refreshPrimeFarmView to derive the missing 基本农田 or 非基本农田 row as a remainder.
     */
    private double cloudMj;
    /**
     * Passed, together with the analysis name, to CloudUtil.getShowAnalyseResultStr to build each
     * page's result text. updateData leaves it as the constructor set it.
     */
    private List<CloudNode> cloudNodeList;
    /**
     * Stays null until the first instantiateItem call, which takes it from the ViewPager
     * container.
     */
    private Context mContext;
    private String tag;

    /**
     * Row lists, one per analysis type. getValueDetails fills them and empties a list when its
     * query reports failure; the matching refresh method then sorts that list in place and wraps
     * it in a row adapter. Two pages with the same analysis type therefore show, and re-sort, the
     * very same list.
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

    /**
     * Stores the inputs and queries every analysis's rows at once, so the row lists are already
     * filled before the first page is built.
     */
    public CloudDetailTableAdapter(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj, List<CloudNode> cloudNodeList) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        this.cloudNodeList = cloudNodeList;
        // A list stays empty if its analysis is not in analyseTypes or if its query fails.
        getValueDetails(analyseTypes, cloudId);
    }

    /**
     * Same as the other constructor, but it also keeps tag.
     */
    public CloudDetailTableAdapter(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj, String tag, List<CloudNode> cloudNodes) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        this.tag = tag;
        this.cloudNodeList = cloudNodes;
        getValueDetails(analyseTypes, cloudId);
    }

    /**
     * Gives the next order for a tap: Desc becomes Asc and Asc becomes Desc. None, and any other
     * value, maps to None, so a page whose entity starts at None keeps the same order and icon
     * when tapped.
     */
    private SortType changeMjSortType(SortType sortType) {
        switch (sortType) {
            case Desc:
                return SortType.Asc;
            case Asc:
                return SortType.Desc;
            default:
                return SortType.None;
        }
    }

    /**
     * Header icon for a sort state: drop for Desc, rise for Asc, the neutral sort icon for
     * anything else. It is used when a page is built and again after each tap.
     */
    private int getMjSortTypeResId(SortType sortType) {
        switch (sortType) {
            case Desc:
                return R.mipmap.drop;
            case Asc:
                return R.mipmap.rise;
            default:
                return R.mipmap.sort;
        }
    }


    /**
     * 查询图斑数据的面积特殊值明细，查询失败时清空对应列表
     */
    private void getValueDetails(List<CloudAnalyseEntity> analyseTypes, final String cloudId) {
        // Gathers the error text of every failed query, one line per failure.
        StringBuffer strResult = new StringBuffer();
        // A null or empty list runs no query and leaves every row list with the contents it
        // already has.
        if (analyseTypes != null && analyseTypes.size() > 0) {
            for (CloudAnalyseEntity entity : analyseTypes) {
                // A fresh buffer for each analysis, so only this query's error text is appended to
                // the combined result.
                StringBuffer strResultTmp = new StringBuffer();
                // The first seven names, 审批备案分析 aside, must match exactly; the rest match by
                // substring, as in refreshView. Because 自然保护区分析 uses equals, a name such as
                // 国家自然保护区分析 skips that branch and reaches its
                // own branch further down. Each entity enters at most one branch, and a name that
                // matches none fills no list.
                if (entity.analyseName.equals("地类分析")) {
                    // A false return counts as failure: the error text is kept and the list is
                    // emptied, so the page for this analysis shows no rows rather than partial
                    // ones. The thirteen branches below follow the same pattern, each on its own
                    // list.
                    if (!CloudDbManager.getInstance(mContext).getCloudLandTypeValueDetailFromCloud(entity.cloudQueryItem, cloudId, landTypeEntities, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        landTypeEntities.clear();
                    }
                } else if (entity.analyseName.equals("权属分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudOwnerValueDetailFromCloud(entity.cloudQueryItem, cloudId, ownershipEntities, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        ownershipEntities.clear();
                    }
                } else if (entity.analyseName.equals("基本农田分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudFarmValueFromCloud(entity.cloudQueryItem, cloudId, farmValues, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        farmValues.clear();
                    }
                } else if (entity.analyseName.equals("规划分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudPlanValueFromCloud(entity.cloudQueryItem, cloudId, planValues, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        planValues.clear();
                    }
                } else if (entity.analyseName.contains("审批备案分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudSpbaValueDetailFromCloud(entity.cloudQueryItem, cloudId, spbaEntities, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        spbaEntities.clear();
                    }
                } else if (entity.analyseName.equals("自然保护区分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudZrbhqValueDetailFromCloud(entity.cloudQueryItem, cloudId, zrbhqValues, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        zrbhqValues.clear();
                    }
                } else if (entity.analyseName.equals("耕地等别分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudLandGradeValueDetailFromCloud(entity.cloudQueryItem, cloudId, landGradeValues, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        landGradeValues.clear();
                    }
                } else if (entity.analyseName.contains("地灾隐患分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudDzyhValueDetailFromCloud(entity.cloudQueryItem, cloudId, dzyhEntities, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        dzyhEntities.clear();
                    }
                } else if (entity.analyseName.contains("地灾风险等级分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudDzfxValueDetailFromCloud(entity.cloudQueryItem, cloudId, dzfxEntities, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        dzfxEntities.clear();
                    }
                } else if (entity.analyseName.contains("生态红线分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudSthxValueDetailFromCloud(entity.cloudQueryItem, cloudId, sthxEntities, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        sthxEntities.clear();
                    }
                } else if (entity.analyseName.contains("国家自然保护区分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudGjzrbhqValueDetailFromCloud(entity.cloudQueryItem, cloudId, gjzrbhqEntities, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        gjzrbhqEntities.clear();
                    }
                } else if (entity.analyseName.contains("国情自然保护区分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudGqzrbhqValueDetailFromCloud(entity.cloudQueryItem, cloudId, gqzrbhqEntities, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        gqzrbhqEntities.clear();
                    }
                } else if (entity.analyseName.contains("国家风景区分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudGjfjqValueDetailFromCloud(entity.cloudQueryItem, cloudId, gjfjqEntities, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        gjfjqEntities.clear();
                    }
                } else if (entity.analyseName.contains("国家公园分析")) {
                    if (!CloudDbManager.getInstance(mContext).getCloudGjgyValueDetailFromCloud(entity.cloudQueryItem, cloudId, gjgyEntities, strResultTmp)) {
                        strResult.append(strResultTmp);
                        strResult.append("\n");
                        gjgyEntities.clear();
                    }
                }
            }
        }
    }

    /**
     * Draws the hazard table with three header columns, name, hazard type and count, and rows
     * ordered by count instead of by area.
     */
    private void refreshDzyhView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_left.setText("名称");
        holder.tv_table_top_mid.setText("灾害类型");
        holder.tv_table_top_right.setText("个数");
        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        // table_top_right is the tappable header cell holding the area text and the sort icon. It
        // is made visible in every table because it carries the click that changes the order.
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.VISIBLE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        // The total-row label gets weight 2 whenever both the left and middle headers are visible
        // and weight 1 when only one of them is, which keeps it aligned with the header columns
        // above it. Every refresh method sets the weight itself because the number of visible
        // columns differs by analysis.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 2;
        holder.tv_table_mj_name.setLayoutParams(params);
        // Desc sorts from high to low; Asc and None both sort from low to high. Equal values
        // return 0, and since Collections.sort is stable, ties keep their earlier relative order.
        // Every refresh method repeats this two-branch comparator on its own field.
        Collections.sort(dzyhEntities, new Comparator<DzyhEntity>() {
            @Override
            public int compare(DzyhEntity o1, DzyhEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.count > o2.count)
                        return -1;
                    else if (o1.count < o2.count)
                        return 1;
                    else
                        return 0;
                }
                if (o1.count > o2.count)
                    return 1;
                else if (o1.count < o2.count)
                    return -1;
                else
                    return 0;
            }
        });

        // Sum of the counts; rows with counts 3 and 2 give 5.
        int areaDzyh = 0;
        for (DzyhEntity entity : dzyhEntities) {
            areaDzyh += entity.count;
        }
        // Replaces the parcel area that instantiateItem put in the total row, so on this page the
        // total is a count of hazards rather than an area.
        holder.tvTotalAreas.setText(String.valueOf(areaDzyh));
        // A new adapter on every call, so the order after a tap shows up without notifying the
        // previous adapter.
        CloudServiceDetailDzyhAdapter adapter = new CloudServiceDetailDzyhAdapter(dzyhEntities);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Two-column table: the left header is hidden and the scenic-area name takes the middle
     * column, with rows sorted by mj.
     */
    private void refreshGjfjqView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_mid.setText("景区名称");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        // The first divider separates the left and middle headers, so it is hidden whenever only
        // one of them shows; the second divider, before the area column, is shown on every table.
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(params);
        Collections.sort(gjfjqEntities, new Comparator<GjfjqEntity>() {
            @Override
            public int compare(GjfjqEntity o1, GjfjqEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj)
                        return -1;
                    else if (o1.mj < o2.mj)
                        return 1;
                    else
                        return 0;
                }
                if (o1.mj > o2.mj)
                    return 1;
                else if (o1.mj < o2.mj)
                    return -1;
                else
                    return 0;
            }
        });

        double areaGjfjq = 0;
        for (GjfjqEntity entity : gjfjqEntities) {
            areaGjfjq += entity.mj;
        }
        CloudServiceDetailGjfjqAdapter adapter = new CloudServiceDetailGjfjqAdapter(gjfjqEntities);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Same two-column layout as refreshGjfjqView, with park names in the middle column and rows
     * sorted by mj.
     */
    private void refreshGjgyView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_mid.setText("公园名称");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(params);
        Collections.sort(gjgyEntities, new Comparator<GjgyEntity>() {
            @Override
            public int compare(GjgyEntity o1, GjgyEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj)
                        return -1;
                    else if (o1.mj < o2.mj)
                        return 1;
                    else
                        return 0;
                }
                if (o1.mj > o2.mj)
                    return 1;
                else if (o1.mj < o2.mj)
                    return -1;
                else
                    return 0;
            }
        });

        double areaGjgy = 0;
        for (GjgyEntity entity : gjgyEntities) {
            areaGjgy += entity.mj;
        }
        CloudServiceDetailGjgyAdapter adapter = new CloudServiceDetailGjgyAdapter(gjgyEntities);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Three-column table of reserve name, type and area, with rows sorted by mj.
     */
    private void refreshGjzrbhqView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_left.setText("保护区名称");
        holder.tv_table_top_mid.setText("类型");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.VISIBLE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 2;
        holder.tv_table_mj_name.setLayoutParams(params);
        Collections.sort(gjzrbhqEntities, new Comparator<GjzrbhqEntity>() {
            @Override
            public int compare(GjzrbhqEntity o1, GjzrbhqEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj)
                        return -1;
                    else if (o1.mj < o2.mj)
                        return 1;
                    else
                        return 0;
                }
                if (o1.mj > o2.mj)
                    return 1;
                else if (o1.mj < o2.mj)
                    return -1;
                else
                    return 0;
            }
        });

        double areaGjzrbhq = 0;
        for (GjzrbhqEntity entity : gjzrbhqEntities) {
            areaGjzrbhq += entity.mj;
        }
        CloudServiceDetailGjzrbhqAdapter adapter = new CloudServiceDetailGjzrbhqAdapter(gjzrbhqEntities);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Three-column table with the type on the left and the name in the middle, the reverse of
     * refreshGjzrbhqView's column order; rows sorted by mj.
     */
    private void refreshGqzrbhqView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_left.setText("类型");
        holder.tv_table_top_mid.setText("名称");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.VISIBLE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 2;
        holder.tv_table_mj_name.setLayoutParams(params);
        Collections.sort(gqzrbhqEntities, new Comparator<GqzrbhqEntity>() {
            @Override
            public int compare(GqzrbhqEntity o1, GqzrbhqEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj)
                        return -1;
                    else if (o1.mj < o2.mj)
                        return 1;
                    else
                        return 0;
                }
                if (o1.mj > o2.mj)
                    return 1;
                else if (o1.mj < o2.mj)
                    return -1;
                else
                    return 0;
            }
        });

        double areaGqzrbhq = 0;
        for (GqzrbhqEntity entity : gqzrbhqEntities) {
            areaGqzrbhq += entity.mj;
        }
        CloudServiceDetailGqzrbhqAdapter adapter = new CloudServiceDetailGqzrbhqAdapter(gqzrbhqEntities);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Builds the grade label list shown under the land-grade table. It works on a copy of the
     * rows, so its own ordering never disturbs the order of the rows in the main list.
     */
    private void refreshLandGradeLabel(List<LandGradeEntity> _gradeList, ViewHolder holder) {
        final List<LandGradeEntity> gradeList = new ArrayList<>();
        // Rows named 非耕地 get no label.
        for (LandGradeEntity grade : _gradeList) {
            if (!grade.landGrade.equals("非耕地"))
                gradeList.add(grade);
        }


        // If only 非耕地 rows, or none at all, were passed in, the label list is hidden and nothing
        // more is done.
        if (CollectionUtil.isEmpty(gradeList)) {
            holder.lv_gddb_label.setVisibility(View.GONE);
            return;
        }
        // Only this method makes the label list visible; the other table types hide it in their
        // own refresh methods.
        holder.lv_gddb_label.setVisibility(View.VISIBLE);
        // Labels always sort by grade number in ascending order, whatever the entity's mjSortType
        // says.
        Collections.sort(gradeList, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity grade1, LandGradeEntity grade2) {
                String o1 = StringUtil.getString(grade1.landGrade, "");
                String o2 = StringUtil.getString(grade2.landGrade, "");
                int iLevel1 = 0;
                int iLevel2 = 0;
                if (!TextUtils.isEmpty(o1)) {
                    // The grade number is the text before the first 等, read with StringUtil.getInt
                    // and 0 as its default. "3等" gives 3 and "12等" gives 12, so 3 comes first
                    // where a plain string sort would put "12等" first. A name without 等, or an
                    // empty one, keeps level 0 and therefore sorts ahead of any positive grade.
                    int index = o1.indexOf("等");
                    if (index >= 0) {
                        iLevel1 = StringUtil.getInt(o1.substring(0, index), 0);
                    }
                }
                if (!TextUtils.isEmpty(o2)) {
                    int index = o2.indexOf("等");
                    if (index >= 0) {
                        iLevel2 = StringUtil.getInt(o2.substring(0, index), 0);
                    }
                }
                if (iLevel1 > iLevel2)
                    return 1;
                else if (iLevel1 < iLevel2)
                    return -1;
                else
                    return 0;
            }
        });
        CloudServiceDetailLandGradeLabelAdapter adapter = new CloudServiceDetailLandGradeLabelAdapter(gradeList);
        holder.lv_gddb_label.setAdapter(adapter);
    }

    /**
     * Two-column table with the grade in the left column and rows sorted by value. The label
     * list's visibility is not set here but left to refreshLandGradeLabel at the end.
     */
    private void refreshLandGradeView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_left.setText("耕地等别");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.GONE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(params);
        double area = 0;
        for (LandGradeEntity entity : landGradeValues) {
            area += entity.value;
        }
        // Sorts the shared list by value for the main table; refreshLandGradeLabel copies the
        // sorted list before it reorders anything for the labels.
        Collections.sort(landGradeValues, new Comparator<LandGradeEntity>() {
            @Override
            public int compare(LandGradeEntity o1, LandGradeEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value)
                        return -1;
                    else if (o1.value < o2.value)
                        return 1;
                    else
                        return 0;
                }
                if (o1.value > o2.value)
                    return 1;
                else if (o1.value < o2.value)
                    return -1;
                else
                    return 0;
            }
        });
        CloudServiceDetailLandGradeAnalyzeAdapter adapter = new CloudServiceDetailLandGradeAnalyzeAdapter(landGradeValues);
        holder.lv_table_detail.setAdapter(adapter);
        // Runs after the main adapter is set, reading the freshly sorted rows and hiding or
        // showing the label list.
        refreshLandGradeLabel(landGradeValues, holder);
    }

    /**
     * Two-column table with the land type in the middle column and rows sorted by mj.
     */
    private void refreshLandTypeView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_mid.setText("地类名称");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(params);
        Collections.sort(landTypeEntities, new Comparator<LandTypeEntity>() {
            @Override
            public int compare(LandTypeEntity o1, LandTypeEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj)
                        return -1;
                    else if (o1.mj < o2.mj)
                        return 1;
                    else
                        return 0;
                }
                if (o1.mj > o2.mj)
                    return 1;
                else if (o1.mj < o2.mj)
                    return -1;
                else
                    return 0;
            }
        });

        double areaLandType = 0;
        for (LandTypeEntity landTypeEntity : landTypeEntities) {
            areaLandType += landTypeEntity.mj;
        }
        CloudServiceDetailLandAnalyzeAdapter adapter = new CloudServiceDetailLandAnalyzeAdapter(landTypeEntities);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Two-column table with the owner in the left column and rows sorted by mj.
     */
    private void refreshOwnershipView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_left.setText("权属单位");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.GONE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(params);
        Collections.sort(ownershipEntities, new Comparator<OwnershipEntity>() {
            @Override
            public int compare(OwnershipEntity o1, OwnershipEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj)
                        return -1;
                    else if (o1.mj < o2.mj)
                        return 1;
                    else
                        return 0;
                }
                if (o1.mj > o2.mj)
                    return 1;
                else if (o1.mj < o2.mj)
                    return -1;
                else
                    return 0;
            }
        });

        double areaOwner = 0;
        for (OwnershipEntity ownershipEntity : ownershipEntities) {
            areaOwner += ownershipEntity.mj;
        }
        CloudServiceDetailOwnerAnalyzeAdapter2 adapter = new CloudServiceDetailOwnerAnalyzeAdapter2(ownershipEntities);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Two-column table of plan types in the middle column, built from planValues and sorted by
     * value.
     */
    private void refreshPlanView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_mid.setText("类型");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(params);
        double areaPlan = 0;
        for (ValueEntity entity : planValues) {
            areaPlan += entity.value;
        }
        Collections.sort(planValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value)
                        return -1;
                    else if (o1.value < o2.value)
                        return 1;
                    else
                        return 0;
                }
                if (o1.value > o2.value)
                    return 1;
                else if (o1.value < o2.value)
                    return -1;
                else
                    return 0;
            }
        });
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(planValues);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Two-row table of 基本农田 and 非基本农田. Missing rows are added to farmValues before sorting and
     * stay there, so a later tap finds two rows and adds nothing more.
     */
    private void refreshPrimeFarmView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_mid.setText("类型");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(params);

        double areaPrimeFarm = 0;
        for (ValueEntity entity : farmValues) {
            areaPrimeFarm += entity.value;
        }

        // 补全基本农田/非基本农田的另一项
        if (farmValues.size() == 1) {
            // With one row, the other row is the rest of the parcel. With cloudMj 10 and a 基本农田
            // row of value 4 and persent 0.4, a 非基本农田 row of value 6 and persent 0.6 is added.
            // persent is one minus the existing row's share, not recomputed from value. A single
            // row with any other name matches no case and gets no partner.
            switch (farmValues.get(0).name) {
                case "基本农田":
                    ValueEntity entity = new ValueEntity();
                    entity.name = "非基本农田";
                    entity.isSel = false;
                    entity.value = cloudMj - areaPrimeFarm;
                    entity.persent = 1 - farmValues.get(0).persent;
                    // If the existing row is larger than the parcel, e.g. 12 against a cloudMj of
                    // 10, the remainder would be -2, so both value and persent are set to 0
                    // instead.
                    if (entity.value < 0) {
                        entity.value = 0;
                        entity.persent = 0;
                    }
                    farmValues.add(entity);
                    break;
                case "非基本农田":
                    entity = new ValueEntity();
                    entity.name = "基本农田";
                    entity.isSel = false;
                    entity.value = cloudMj - areaPrimeFarm;
                    entity.persent = 1 - farmValues.get(0).persent;
                    if (entity.value < 0) {
                        entity.value = 0;
                        entity.persent = 0;
                    }
                    farmValues.add(entity);
                    break;
            }
        } else if (farmValues.size() == 0) {
            ValueEntity entity = new ValueEntity();
            entity.name = "非基本农田";
            entity.isSel = false;
            entity.value = cloudMj;
            entity.persent = 1d;
            farmValues.add(entity);
            entity = new ValueEntity();
            entity.name = "基本农田";
            entity.isSel = false;
            entity.value = 0d;
            entity.persent = 0d;
            farmValues.add(entity);
        }

        // Sorting comes after completion so that any added rows take part in the order.
        Collections.sort(farmValues, new Comparator<ValueEntity>() {
            @Override
            public int compare(ValueEntity o1, ValueEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value)
                        return -1;
                    else if (o1.value < o2.value)
                        return 1;
                    else
                        return 0;
                }
                if (o1.value > o2.value)
                    return 1;
                else if (o1.value < o2.value)
                    return -1;
                else
                    return 0;
            }
        });
        CloudServiceDetailPlanFarmAnalyzeAdapter adapter = new CloudServiceDetailPlanFarmAnalyzeAdapter(farmValues);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Two-column table keyed by approval number in the left column. It sums and sorts by
     * approvalMj rather than mj.
     */
    private void refreshSpbaView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_left.setText("批准文号");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.GONE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(params);
        double area = 0;
        for (SpbaEntity entity : spbaEntities) {
            area += entity.approvalMj;
        }
        Collections.sort(spbaEntities, new Comparator<SpbaEntity>() {
            @Override
            public int compare(SpbaEntity o1, SpbaEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.approvalMj > o2.approvalMj)
                        return -1;
                    else if (o1.approvalMj < o2.approvalMj)
                        return 1;
                    else
                        return 0;
                }
                if (o1.approvalMj > o2.approvalMj)
                    return 1;
                else if (o1.approvalMj < o2.approvalMj)
                    return -1;
                else
                    return 0;
            }
        });
        CloudServiceDetailSpbaAnalyzeAdapter adapter = new CloudServiceDetailSpbaAnalyzeAdapter(spbaEntities);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Three-column table of red-line name, red-line type and area, with rows sorted by mj.
     */
    private void refreshSthxView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_left.setText("红线命名");
        holder.tv_table_top_mid.setText("红线类型");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.VISIBLE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 2;
        holder.tv_table_mj_name.setLayoutParams(params);
        Collections.sort(sthxEntities, new Comparator<SthxEntity>() {
            @Override
            public int compare(SthxEntity o1, SthxEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj)
                        return -1;
                    else if (o1.mj < o2.mj)
                        return 1;
                    else
                        return 0;
                }
                if (o1.mj > o2.mj)
                    return 1;
                else if (o1.mj < o2.mj)
                    return -1;
                else
                    return 0;
            }
        });

        double areaSthx = 0;
        for (SthxEntity entity : sthxEntities) {
            areaSthx += entity.mj;
        }
        CloudServiceDetailSthxAdapter adapter = new CloudServiceDetailSthxAdapter(sthxEntities);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Sends a page to its refresh method by analysis name, using the same equals and contains
     * tests as getValueDetails, so each table draws the list that query filled. A name matching
     * none of the tests leaves the page's header and rows untouched.
     */
    private void refreshView(CloudAnalyseEntity analyses, ViewHolder holder) {
        if (analyses.analyseName.equals("地类分析")) {
            refreshLandTypeView(analyses, holder);
        } else if (analyses.analyseName.equals("权属分析")) {
            refreshOwnershipView(analyses, holder);
        } else if (analyses.analyseName.equals("规划分析")) {
            refreshPlanView(analyses, holder);
        } else if (analyses.analyseName.contains("审批备案分析")) {
            refreshSpbaView(analyses, holder);
        } else if (analyses.analyseName.equals("基本农田分析")) {
            refreshPrimeFarmView(analyses, holder);
        } else if (analyses.analyseName.equals("自然保护区分析")) {
            refreshZrbhqView(analyses, holder);
        } else if (analyses.analyseName.equals("耕地等别分析")) {
            refreshLandGradeView(analyses, holder);
        } else if (analyses.analyseName.contains("地灾隐患分析")) {
            refreshDzyhView(analyses, holder);
        } else if (analyses.analyseName.contains("地灾风险等级分析")) {
            refreshdzfxView(analyses, holder);
        } else if (analyses.analyseName.contains("生态红线分析")) {
            refreshSthxView(analyses, holder);
        } else if (analyses.analyseName.contains("国家自然保护区分析")) {
            refreshGjzrbhqView(analyses, holder);
        } else if (analyses.analyseName.contains("国情自然保护区分析")) {
            refreshGqzrbhqView(analyses, holder);
        } else if (analyses.analyseName.contains("国家风景区分析")) {
            refreshGjfjqView(analyses, holder);
        } else if (analyses.analyseName.contains("国家公园分析")) {
            refreshGjgyView(analyses, holder);
        }
    }

    /**
     * Three-column table of name, functional zone and area, with rows sorted by value.
     */
    private void refreshZrbhqView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_left.setText("名称");
        holder.tv_table_top_mid.setText("功能分区");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.VISIBLE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.VISIBLE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 2;
        holder.tv_table_mj_name.setLayoutParams(params);

        double area = 0;
        for (ZrbhqEntity entity : zrbhqValues) {
            area += entity.value;
        }
        Collections.sort(zrbhqValues, new Comparator<ZrbhqEntity>() {
            @Override
            public int compare(ZrbhqEntity o1, ZrbhqEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.value > o2.value)
                        return -1;
                    else if (o1.value < o2.value)
                        return 1;
                    else
                        return 0;
                }
                if (o1.value > o2.value)
                    return 1;
                else if (o1.value < o2.value)
                    return -1;
                else
                    return 0;
            }
        });
        CloudServiceDetailZrbhqAnalyzeAdapter adapter = new CloudServiceDetailZrbhqAnalyzeAdapter(zrbhqValues);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * Two-column table with the hazard risk zone in the middle column and rows sorted by mj.
     */
    private void refreshdzfxView(final CloudAnalyseEntity analyseEntity, ViewHolder holder) {
        holder.tv_table_top_mid.setText("地灾等级分区");
        holder.tv_table_top_right.setText("面积(亩)");
        holder.tv_table_top_left.setVisibility(View.GONE);
        holder.tv_table_top_mid.setVisibility(View.VISIBLE);
        holder.table_top_right.setVisibility(View.VISIBLE);
        holder.table_top_divider_first.setVisibility(View.GONE);
        holder.table_top_divider_second.setVisibility(View.VISIBLE);
        holder.lv_gddb_label.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_table_mj_name.getLayoutParams();
        params.weight = 1;
        holder.tv_table_mj_name.setLayoutParams(params);
        Collections.sort(dzfxEntities, new Comparator<DzfxEntity>() {
            @Override
            public int compare(DzfxEntity o1, DzfxEntity o2) {
                if (analyseEntity.mjSortType == SortType.Desc) {
                    if (o1.mj > o2.mj)
                        return -1;
                    else if (o1.mj < o2.mj)
                        return 1;
                    else
                        return 0;
                }
                if (o1.mj > o2.mj)
                    return 1;
                else if (o1.mj < o2.mj)
                    return -1;
                else
                    return 0;
            }
        });

        double areaDZFX = 0;
        for (DzfxEntity entity : dzfxEntities) {
            areaDZFX += entity.mj;
        }
        CloudServiceDetailDzfxAdapter adapter = new CloudServiceDetailDzfxAdapter(dzfxEntities);
        holder.lv_table_detail.setAdapter(adapter);
    }

    /**
     * The page object is the view that instantiateItem returned, so it can be removed from the
     * container directly.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * One page per analysis; a null list gives an empty pager.
     */
    @Override
    public int getCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    /**
     * Builds one page. It takes the context on first use, inflates the table layout, fills the
     * result text, sort icon and total, draws the table through refreshView and then wires the
     * header tap.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Once set, the context is kept for the adapter's lifetime and every later page reuses it.
        if (mContext == null) {
            mContext = container.getContext();
        }
        // Inflated without a parent and then added to the container by hand below, because
        // instantiateItem must add its own view to the container before returning it.
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.cloud_service_detail_table, null);
        final ViewHolder holder = new ViewHolder(contentView);

        holder.tv_table_result.setText(CloudUtil.getShowAnalyseResultStr(analyseTypes.get(position).analyseName, cloudNodeList));
        // The icon reflects the order stored on the entity, so a page built again after being
        // swiped away shows the order chosen earlier, and refreshView sorts to match.
        holder.iv_table_top_right.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));
        // Set before refreshView so the hazard table can replace it with its count total; every
        // other table keeps the formatted parcel area.
        holder.tvTotalAreas.setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(cloudMj));
        refreshView(analyseTypes.get(position), holder);

        // The listener captures position and holder, so a tap affects only this page: it moves the
        // entity's mjSortType to the next order, updates the icon and redraws.
        holder.table_top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyseTypes.get(position).mjSortType = changeMjSortType(analyseTypes.get(position).mjSortType);
                holder.iv_table_top_right.setImageResource(getMjSortTypeResId(analyseTypes.get(position).mjSortType));

                // The redraw runs the whole refresh again, including header texts and the label
                // weight, then re-sorts the shared list and sets a new row adapter.
                refreshView(analyseTypes.get(position), holder);

            }
        });
        // The view itself is returned as the page object that isViewFromObject compares by
        // identity.
        container.addView(contentView);
        return contentView;
    }

    /**
     * Identity check against the view that instantiateItem returned as the page object.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Swaps in new analyses and a new parcel area, queries every row list again and asks the pager
     * to refresh. cloudNodeList and tag keep the values the constructor gave them.
     */
    public void updateData(List<CloudAnalyseEntity> analyseTypes, String cloudId, double cloudMj) {
        this.analyseTypes = analyseTypes;
        this.cloudId = cloudId;
        this.cloudMj = cloudMj;
        getValueDetails(analyseTypes, cloudId);
        // getItemPosition is not overridden, so PagerAdapter's default reports every existing page
        // as unchanged and views already built are kept as they are.
        notifyDataSetChanged();
    }

    /**
     * Holds one page's views. It is built once per page in instantiateItem and passed to every
     * later refresh of that page, including those after a tap.
     */
    class ViewHolder {
        private TextView tv_table_result;
        private TextView tv_table_top_left;
        private TextView tv_table_top_mid;
        private TextView tv_table_top_right;
        private View table_top_right;
        private ImageView iv_table_top_right;
        private View table_top_divider_first;
        private View table_top_divider_second;
        private TextView tv_table_mj_name;
        private TextView tvTotalAreas;
        private ListView lv_table_detail;
        private ListView lv_gddb_label;

        public ViewHolder(View view) {
            tv_table_result = (TextView) view.findViewById(R.id.cloud_detail_table_result);
            // The drawn-area and calculated-area fields of the layout are always hidden here,
            // while the total row and the line below it are always shown.
            TextView tv_table_mj_draw = (TextView) view.findViewById(R.id.cloud_detail_table_mj_draw);
            tv_table_mj_draw.setVisibility(View.GONE);
            TextView tv_table_mj_cal = (TextView) view.findViewById(R.id.cloud_detail_table_mj_cal);
            tv_table_mj_cal.setVisibility(View.GONE);
            tv_table_top_left = (TextView) view.findViewById(R.id.cloud_detail_table_top_left);
            tv_table_top_mid = (TextView) view.findViewById(R.id.cloud_detail_table_top_mid);
            tv_table_top_right = (TextView) view.findViewById(R.id.cloud_detail_table_top_right_tv);
            table_top_right = view.findViewById(R.id.cloud_detail_table_top_right);
            iv_table_top_right = (ImageView) view.findViewById(R.id.cloud_detail_table_top_right_iv);
            table_top_divider_first = view.findViewById(R.id.cloud_detail_table_top_divider_first);
            table_top_divider_second = view.findViewById(R.id.cloud_detail_table_top_divider_second);
            View ll_cloud_detail_table_total = view.findViewById(R.id.ll_cloud_detail_table_total);
            ll_cloud_detail_table_total.setVisibility(View.VISIBLE);
            View cloud_detail_total_below_line = view.findViewById(R.id.cloud_detail_total_below_line);
            cloud_detail_total_below_line.setVisibility(View.VISIBLE);
            // Label of the total row, whose layout weight each refresh method adjusts;
            // tvTotalAreas holds the total's value beside it.
            tv_table_mj_name = (TextView) view.findViewById(R.id.cloud_detail_table_total);
            tvTotalAreas = (TextView) view.findViewById(R.id.cloud_detail_table_areas);
            lv_table_detail = (ListView) view.findViewById(R.id.cloud_detail_table_content_lv);
            lv_gddb_label = (ListView) view.findViewById(R.id.cloud_detail_table_content_gddb_lv);
        }
    }
}
