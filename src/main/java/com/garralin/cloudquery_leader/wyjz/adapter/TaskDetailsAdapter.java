/*
 * Fills a list with one row per Mission. Each row shows an identifier text, a formatted area
 * value, an icon and two state labels. isMyCreate chooses the icon and the identifier's text size.
 * The numeric state chooses the action label, its background and colors, and the status text. Row
 * views are recycled through a ViewHolder kept in the view's tag, and updateData swaps the list
 * and redraws.
 */
package com.garralin.cloudquery_leader.wyjz.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.wyjz.bean.Mission;
import com.garralin.cloudquery_leader.wyjz.util.WyjzUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务详单
 */
public class TaskDetailsAdapter extends BaseAdapter {

    /**
     * The empty default is replaced by whatever the constructor receives.
     */
    private List<Mission> missionList = new ArrayList<>();

    public TaskDetailsAdapter(List<Mission> missionList) {
        this.missionList = missionList;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, since size is called directly.
        return missionList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_details, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // StringUtil.getString is given an empty string as its fallback for the text built by
        // WyjzUtil.getMissionShowBh.
        viewHolder.tbbh.setText(StringUtil.getString(WyjzUtil.getMissionShowBh(missionList.get(position)),""));
        // A user-created mission always gets new_tan at size 15. Any other mission gets
        // icon_tb_my, at size 14 when the raw tbbh field is longer than 8 characters and 15
        // otherwise; so 9 characters gives 14 and 8 gives 15. The length test uses the raw field,
        // not the displayed string.
        if (missionList.get(position).isMyCreate){
            viewHolder.tuban_type.setImageResource(R.drawable.new_tan);
            viewHolder.tbbh.setTextSize(15);
        }
        else {
                viewHolder.tuban_type.setImageResource(R.drawable.icon_tb_my);
                if (missionList.get(position).tbbh.length()>8){
                    viewHolder.tbbh.setTextSize(14);
                }else {
                    viewHolder.tbbh.setTextSize(15);
                }
        }
        // The value goes through Common.df, and String.valueOf leaves the resulting string
        // unchanged.
        viewHolder.tbmj.setText(String.valueOf(Common.df.format(missionList.get(position).tbmj)));
        viewHolder.tb_state.setVisibility(View.VISIBLE);
        // State 0 shows 调查 and 未调查 in red; state 1 shows 编辑 and 已调查 in amber; state 2 shows 已查收
        // twice in gray; any other value, including negatives, shows 重新调查. Every branch sets the
        // text, background, color and size, so a recycled row keeps nothing from its previous
        // mission.
        if (missionList.get(position).state == 0) {
            viewHolder.state.setText("调查");
            viewHolder.state.setBackgroundResource(R.drawable.setweijuz_bg);
            viewHolder.state.setTextColor(Color.parseColor("#ff0000"));
            viewHolder.state.setTextSize(13);
            viewHolder.tb_state.setText("未调查");
            viewHolder.tb_state.setTextColor(Color.parseColor("#ff0000"));
        } else if (missionList.get(position).state == 1) {
            viewHolder.state.setText("编辑");
            viewHolder.state.setBackgroundResource(R.drawable.setjuz_bg);
            viewHolder.state.setTextColor(Color.parseColor("#ffcc00"));
            viewHolder.state.setTextSize(13);
            viewHolder.tb_state.setText("已调查");
            viewHolder.tb_state.setTextColor(Color.parseColor("#ffcc00"));
        } else if (missionList.get(position).state == 2) {
            viewHolder.state.setText("已查收");
            viewHolder.state.setBackgroundResource(R.drawable.setcxiao_bg);
            viewHolder.state.setTextColor(Color.parseColor("#5B5B5B"));
            viewHolder.state.setTextSize(12);
            viewHolder.tb_state.setText("已查收");
            viewHolder.tb_state.setTextColor(Color.parseColor("#5B5B5B"));
        } else {
            viewHolder.state.setText("重新调查");
            viewHolder.state.setBackgroundResource(R.drawable.set_zxjuz_bg);
            viewHolder.state.setTextColor(Color.parseColor("#ffffff"));
            viewHolder.state.setTextSize(12);
            viewHolder.tb_state.setText("重新调查");
            viewHolder.tb_state.setTextColor(Color.parseColor("#ff0000"));
        }
        return convertView;
    }

    /**
     * Returns the adapter's own list reference, not a copy.
     */
    public List<Mission> getMissionList() {
        return missionList;
    }

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void updateData(List<Mission> missionList) {
        this.missionList = missionList;
        notifyDataSetChanged();
    }

    class ViewHolder {
        private TextView tbbh, tbmj, state, tb_state;
        private ImageView tuban_type;

        public ViewHolder(View view) {
            tbbh = view.findViewById(R.id.tbbh);
            tbmj = view.findViewById(R.id.tbmj);
            state = view.findViewById(R.id.state);
            tb_state = view.findViewById(R.id.tb_state);
            tuban_type = view.findViewById(R.id.tuban_type);
        }
    }
}
