/*
 * Fills a grid of analysis-type labels from a list of CloudAnalyseEntity objects, one cell per
 * entry. getView inflates a new item_cloud_detail_type_grid cell or reuses an old one. It keeps
 * the cell's TextView and the text's first colors in a ViewHolder stored as the view tag. On each
 * bind, a leading 多年度 is split onto its own line. Selected entries get a red, selected label, and
 * unselected entries get their first colors back. The list is held by reference, so flipping isSel
 * on an entry shows the next time the grid binds that cell.
 */
package com.garralin.cloudquery_leader.cloud.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;

import java.util.List;

public class CloudTypeOpenAdapter extends BaseAdapter {

    /**
     * Shared with the caller, not copied. It may be null, which getCount treats as an empty grid.
     */
    private List<CloudAnalyseEntity> analyseTypes;

    public CloudTypeOpenAdapter(List<CloudAnalyseEntity> analyseTypes){
        this.analyseTypes = analyseTypes;
    }

    private int matchAnalysePic(String type) {
        switch (type) {
            case "最新影像":
                return R.drawable.cloud_analyzename_remote_normal;
            case "多年影像":
                return R.drawable.cloud_analyzename_multiremote_normal;
            case "保护区(国情)":
                return R.drawable.cloud_analyzename_gqzrbhq_normal;
            case "自然保护地":
                return R.drawable.cloud_analyzename_zrbhq_normal;
            case "耕地等别":
                return R.drawable.cloud_analyzename_jbntbh_normal;
            case "多年现状":
                return R.drawable.cloud_analyzename_multiland_normal;
            case "土地分类":
                return R.drawable.cloud_analysename_xianzhuangfenxi;
            case "土地权属":
                return R.drawable.cloud_analysename_tudiquanshu;
            case "多年土地规划":
                return R.drawable.cloud_analyzename_plan;
            case "多年基本农田":
                return R.drawable.cloud_analyzename_farm;
            case "土地规划":
                return R.drawable.cloud_analysename_tudiguihua;
            case "基本农田":
                return R.drawable.cloud_analysename_jibennongtian;
            case "审批备案":
                return R.drawable.cloud_analyzename_spba_normal;
            case "综合分析":
                return R.drawable.cloud_analyzename_zhfx_normal;
            case "违法用地分析":
                return R.drawable.cloud_analyzename_wfyd_normal;
            default:
                return 0;
        }
    }

    private int matchSelectPic(String type) {
        switch (type) {
            case "最新影像":
                return R.drawable.cloud_analyzename_remote_sel;
            case "多年影像":
                return R.drawable.cloud_analyzename_multiremote_sel;
            case "保护区(国情)":
                return R.drawable.cloud_analyzename_gqzrbhq_sel;
            case "自然保护地":
                return R.drawable.cloud_analyzename_zrbhq_sel;
            case "耕地等别":
                return R.drawable.cloud_analyzename_jbntbh_sel;
            case "多年现状":
                return R.drawable.cloud_analyzename_multiland_sel;
            case "土地分类":
                return R.drawable.cloud_analysename_xianzhuangfenxi_sel;
            case "土地权属":
                return R.drawable.cloud_analysename_tudiquanshu_sel;
            case "多年土地规划":
                return R.drawable.cloud_analyzename_plan_sel;
            case "多年基本农田":
                return R.drawable.cloud_analyzename_farm_sel;
            case "土地规划":
                return R.drawable.cloud_analysename_tudiguihua_sel;
            case "基本农田":
                return R.drawable.cloud_analysename_jibennongtian_sel;
            case "审批备案":
                return R.drawable.cloud_analyzename_spba_sel;
            case "综合分析":
                return R.drawable.cloud_analyzename_zhfx_sel;
            case "违法用地分析":
                return R.drawable.cloud_analyzename_wfyd_sel;
            default:
                return 0;
        }
    }

    @Override
    public int getCount() {
        return analyseTypes == null ? 0 : analyseTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches the cell's label and the color list it had when first inflated, so recycled cells
     * need no repeat lookups.
     */
    class ViewHolder {
        TextView tvType;
        ColorStateList normalColors;

        public ViewHolder(View convertView) {
            tvType = convertView.findViewById(R.id.tv_cloud_type);
            // Read right after inflation, before any bind can turn the text red, so it holds the
            // layout's own colors. The unselected branch in getView restores these.
            normalColors = tvType.getTextColors();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no cell to reuse. The new cell is inflated with
        // parent's layout params but not added to it, and it is tagged with its holder. Otherwise
        // the tag set here is read back.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_detail_type_grid, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // showAnalyseName must be non-null here, because startsWith is called on it directly.
        String analyzeType = analyseTypes.get(position).showAnalyseName;
        // The prefix 多年度 has three characters, so substring(3) keeps the rest. For example, 多年度现状
        // is shown as 多年度, a line break, then 现状.
        if(analyzeType.startsWith("多年度")){
            String firstType = "多年度\n";
            viewHolder.tvType.setText(firstType + analyzeType.substring(3));
        }else {
            viewHolder.tvType.setText(analyzeType);
        }

        // Both the selected state and the color are set in each branch because cells are reused.
        // Without the else branch, a recycled cell from a selected entry would stay red and
        // selected.
        if (analyseTypes.get(position).isSel) {
            viewHolder.tvType.setSelected(true);
            // The selected flag lets state-based drawables in the layout react, while the text
            // color is forced to red directly.
            viewHolder.tvType.setTextColor(Color.parseColor("#FF0000"));
        } else {
            viewHolder.tvType.setSelected(false);
            viewHolder.tvType.setTextColor(viewHolder.normalColors);
        }
        return convertView;
    }
}
