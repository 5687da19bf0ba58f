/*
 * Shows ConfigTaskTuban rows as a list in which tapping a row toggles its isChose flag and updates
 * its check image; the rows also show the same survey and submission status labels as the task
 * list. It has two display modes. With a non-empty TaskGroupInfo list, group fields fill the title
 * (first group) and the second text (other groups) in a group layout. Otherwise mViewType and the
 * configured title field from the task's f_configinfo JSON choose between f_tbmc, f_tbbh, creation
 * time and location, as in the swipeable list. After each toggle notifyDataSetChanged rebinds the
 * rows, and then the optional listener is told.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConfigTuBanSelectAdapter extends CommomAdapter<ConfigTaskTuban> {

    /**
     * 0 gives the two-line layout with creation time; 1 gives the three-line layout with location.
     * It only matters when there are no groups, and it is set by a constructor or by setViewType.
     */
    private int mViewType;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Only the group constructor sets this. When it is non-empty it overrides both the layout and
     * the title logic.
     */
    private List<TaskGroupInfo> listGroupInfos;
    private ConfigTaskInfo taskInfo;

    public ConfigTuBanSelectAdapter() {
    }

    public ConfigTuBanSelectAdapter(ConfigTaskInfo taskInfo, int viewType) {
        mViewType = viewType;
        this.taskInfo = taskInfo;
    }

    /**
     * Leaves mViewType at 0, which has no effect on layout or title while the group list is
     * non-empty.
     */
    public ConfigTuBanSelectAdapter(ConfigTaskInfo taskInfo, List<TaskGroupInfo> listGroups) {
        this.listGroupInfos = listGroups;
        this.taskInfo = taskInfo;
    }

    @Override
    public void bindData(final ConfigTaskTuban data, SimpleHolder holder, final int position) {
        View dkLayoutView = holder.getView(R.id.list_item_layout);
        ImageView dhImageView = holder.getView(R.id.item_task_prj_iv);
        TextView dhTextView = holder.getView(R.id.item_task_prj_tv);
        dhImageView.setVisibility(View.GONE);
        dhTextView.setVisibility(View.GONE);

        ImageView numIV = holder.getView(R.id.item_task_num_iv);
        TextView numTV = holder.getView(R.id.item_task_num_tv);
        // One-based row number whose text size shrinks at 4 and 5 digits, e.g. 1000 gives size 16.
        String number = String.valueOf(position + 1);
        if (number.length() == 4) {
            numTV.setTextSize(16);
        } else if (number.length() == 5) {
            numTV.setTextSize(13);
        } else {
            numTV.setTextSize(22);
        }
        numTV.setText(number);
        final ImageView selectImageView = holder.getView(R.id.select_iv_left);
        // The check image follows isChose on every bind, so the state survives recycling.
        selectImageView.setImageResource(data.isChose() ? R.drawable.snap_select__s : R.drawable.snap_select);
        TextView dkNameTV = holder.getView(R.id.item_task_prj_name_tv);
        TextView creatTimeTV = holder.getView(R.id.item_task_prj_time_tv);
        TextView areaTV = holder.getView(R.id.item_task_prj_area_tv);
        TextView statusTV = holder.getView(R.id.item_task_prj_state_tv);
        TextView dcStatusTV = holder.getView(R.id.item_task_prj_dcstate_tv);
        dcStatusTV.setVisibility(View.VISIBLE);
        // With one group only the title is filled, so the area text is hidden; with more groups it
        // shows the later groups' values. A null or empty list leaves the visibility unchanged.
        if (listGroupInfos != null && listGroupInfos.size() > 0) {
            if (listGroupInfos.size() == 1) {
                areaTV.setVisibility(View.GONE);
            } else {
                areaTV.setVisibility(View.VISIBLE);
            }
        }
        String dkName = "";
        String id = "";
        String configName = "";
        //默认配置
        String defaultFieldName = null;
        // Parse failures are printed and leave no configured title field, so the f_tbmc and f_tbbh
        // fallbacks apply.
        if (taskInfo != null) {
            if (!TextUtils.isEmpty(taskInfo.f_configinfo)) {
                try {
                    ListShowConfigInfo config = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                    if (config != null && config.getList() != null) {
                        defaultFieldName = config.getList().getFieldname();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        for (TaskField info : data.getTaskFields()) {
            String fieldName = info.f_fieldname;
            if (fieldName.equals("f_status")) {//地块状态
                // The value must be an Integer; the mapping matches the task list: only 4 counts
                // as submitted, and codes outside 3 to 6 show not surveyed.
                Integer status = (Integer) info.getValue();
                if (status == 3) {
                    dcStatusTV.setTextColor(0xff2AA300);
                    dcStatusTV.setText("已调查");
                    statusTV.setText("未提交");
                    statusTV.setTextColor(0xffFF5858);
                } else if (status == 4) {
                    dcStatusTV.setTextColor(0xff2AA300);
                    dcStatusTV.setText("已调查");
                    statusTV.setText("已提交");
                    statusTV.setTextColor(0xff2AA300);
                } else if (status == 5) {
                    dcStatusTV.setText("补充调查");
                    dcStatusTV.setTextColor(0xff4287FF);
                    statusTV.setText("未提交");
                    statusTV.setTextColor(0xffFF5858);
                } else if (status == 6) {
                    dcStatusTV.setText("未完成");
                    dcStatusTV.setTextColor(0xffFF5858);
                    statusTV.setText("未提交");
                    statusTV.setTextColor(0xffFF5858);
                } else {
                    dcStatusTV.setText("未调查");
                    dcStatusTV.setTextColor(0xffFF5858);
                    statusTV.setText("未提交");
                    statusTV.setTextColor(0xffFF5858);
                }
            } else if (info.f_fieldname.equals("f_createtime")) {
                if (mViewType != 1) {
                    // The value's text must parse as a long, or parseLong throws; 0 is shown as
                    // blank instead of the 1970 epoch.
                    long createTime = Long.parseLong(String.valueOf(info.getValue()));
                    if (createTime == 0) {
                        creatTimeTV.setText("");
                    } else {
                        Date date = new Date(createTime);
                        String dateStr = sdf.format(date);
                        creatTimeTV.setText(dateStr);
                    }
                }
            } else if (listGroupInfos != null && listGroupInfos.size() > 0) {
                // A field matching group 0 sets the title and one matching any later group sets
                // the area text, so with several later groups the last matching field in list
                // order wins. The text is the value plus its unit: 12.5 with unit "亩" gives
                // "12.5亩", and a null unit adds nothing.
                for (int i = 0; i < listGroupInfos.size(); i++) {
                    if (listGroupInfos.get(i).f_filedname.equals(info.f_fieldname)) {
                        String text = info.getValue() + (info.f_unit == null ? "" : info.f_unit);
                        if (i == 0) {
                            dkNameTV.setText(text);
                        } else {
                            areaTV.setText(text);
                        }
                    }
                }
            } else if (info.f_fieldname.equals("f_tbmc")) {
                dkName = String.valueOf(info.getValue());
            } else if (info.f_fieldname.equals("f_tbbh")) {
                id = String.valueOf(info.getValue());
            } else if (info.f_fieldname.equals("f_tbmj")) {
                // The value must be a Double. Exactly 0.0 shows the not-drawn label; other values
                // are appended unformatted, so 3.5 gives "3.5亩".
                areaTV.setText(0.0 == (double) info.getValue() ? "未勾绘" : info.getValue() + "亩");
            } else if (info.f_fieldname.equals("f_zdwz")) {
                if (mViewType == 1) {
                    String location = String.valueOf(info.getValue());
                    creatTimeTV.setText(location);
                }
            } else if (info.f_fieldname.equals("f_ismycreate")) {
                int type = (int) info.getValue();
            }
            // Runs for every field, including ones consumed by a branch above.
            if (!TextUtils.isEmpty(defaultFieldName)) {
                if (info.f_fieldname.equals(defaultFieldName)) {
                    configName = String.valueOf(info.getValue());
                }
            }
        }

        // In group mode the title was already set inside the loop, so these fallbacks apply only
        // without groups.
        if ((listGroupInfos == null || listGroupInfos.size() == 0)) {
            if (!TextUtils.isEmpty(configName)) {
                String name = TextUtils.isEmpty(configName) ? StringUtil.getString(dkName, "") : configName;
                dkNameTV.setText(name);
                if (mViewType == 1) {
                    // Unlike the swipeable list, f_tbbh is shown whole here, without the
                    // 12-character trim.
                    if (defaultFieldName.equals("f_tbbh")) {
                        if (TextUtils.isEmpty(id)) {
                            id = StringUtil.getString(dkName, "");
                        }
                        dkNameTV.setText(id);
                    }
                }
            } else {
                if (mViewType != 1) {
                    String name = TextUtils.isEmpty(dkName) ? StringUtil.getString(id, "") : dkName;
                    dkNameTV.setText(name);
                } else {
                    if (TextUtils.isEmpty(id)) {
                        id = StringUtil.getString(dkName, "");
                    }
                    dkNameTV.setText(id);
                }
            }
        }

        // Toggles the flag and the image at once, then rebinds all rows and reports the tap with
        // its position.
        dkLayoutView.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                data.setChose(!data.isChose());
                selectImageView.setImageResource(data.isChose() ? R.drawable.snap_select__s : R.drawable.snap_select);
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data, position);
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        return getDatas() == null ? 0 : getDatas().get(position).getType();
    }

    @Override
    public int getLayout(int viewType) {

        // Group mode takes precedence over mViewType.
        if (listGroupInfos != null && listGroupInfos.size() > 0) {
            return R.layout.item_share_select_config_task_three_line_layout;
        }

        if (mViewType == 0) {
            return R.layout.item_share_select_task_prj_layout;
        } else if (mViewType == 1) {
            return R.layout.item_share_select_task_three_line_layout;
        } else {
            return 0;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ConfigTaskTuban info, int position);

    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Does not rebind; the caller must refresh the list for the new layout and fields to apply.
     */
    public void setViewType(int type) {
        mViewType = type;
    }
}
