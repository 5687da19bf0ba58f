/*
 * Shows each ConfigTaskTuban row as a swipeable list item with a row number, a title, survey and
 * submission status, an area and either a creation time or a location. bindData reads the task's
 * f_configinfo JSON to find a configured title field, then makes one pass over the row's TaskField
 * list, mapping fixed field names onto the text views and collecting title candidates. After the
 * pass it chooses the title. mViewType, fixed at construction, picks the layout, decides whether
 * time or location is shown and hides sharing for type 2. isManager, changed only through
 * updateView (which rebinds every row), switches between selection mode and swipe-to-delete mode,
 * and every click or swipe is passed to the optional OnItemClickListener.
 */
package com.garralin.cloudquery_leader.configtask.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfigTuBanListAdapter extends CommomAdapter<ConfigTaskTuban> {

    /**
     * 1 selects the three-line layout, shows location instead of creation time and shows a trimmed
     * f_tbbh as the title; 2 hides the share view; 0 and other values use the default layout.
     */
    private int mViewType;
    /**
     * Defaults to false; only updateView changes it.
     */
    private boolean isManager;
    /**
     * Formats epoch milliseconds to minute precision; a stored 0 is shown as blank instead of
     * being passed here.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Always gives two decimals and at least one integer digit, so 12.3 becomes "12.30" and 0.5
     * becomes "0.50".
     */
    private DecimalFormat areaFormat = new DecimalFormat("#0.00");

    /**
     * Keys compared with TaskField.f_fieldname in bindData.
     */
    private final static String STATUS = "f_status";
    private final static String TBMJ = "f_tbmj";
    private final static String SHAPE = "f_shape";
    private final static String YWBH = "f_ywbh";
    private final static String CREATETIME = "f_createtime";
    private final static String TBMC = "f_tbmc";
    private final static String TBBH = "f_tbbh";
    private final static String ZDWZ = "f_zdwz";
    /**
     * Source of the f_configinfo JSON; it is null after the no-argument constructor, and then no
     * configured title field applies.
     */
    private ConfigTaskInfo taskInfo;

    /**
     * Leaves mViewType at 0 and taskInfo null, so titles come only from the fixed fields.
     */
    public ConfigTuBanListAdapter() {
    }

    public ConfigTuBanListAdapter(int viewType, ConfigTaskInfo taskInfo) {
        mViewType = viewType;
        this.taskInfo = taskInfo;
    }

    @Override
    public void bindData(final ConfigTaskTuban data, SimpleHolder holder, final int position) {
        // Every layout returned by getLayout must have a SwipeMenuLayout as its root, or this cast
        // fails.
        SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
        View itemLayout = holder.getView(R.id.list_item_layout);
        ImageView dhImageView = holder.getView(R.id.item_task_prj_iv);
        TextView dhTextView = holder.getView(R.id.item_task_prj_tv);
        // The navigation icon and label are hidden on every bind, whatever their visibility in the
        // layout.
        dhImageView.setVisibility(View.GONE);
        dhTextView.setVisibility(View.GONE);

        ImageView numIV = holder.getView(R.id.item_task_num_iv);
        TextView numTV = holder.getView(R.id.item_task_num_tv);
        // Positions are zero-based but shown one-based, and the text shrinks as digits grow: 1000
        // gives 4 digits and size 16, 10000 gives size 13, and 1 to 3 digits (or 6 and more) get
        // 22.
        String number = String.valueOf(position + 1);
        if (number.length() == 4) {
            numTV.setTextSize(16);
        } else if (number.length() == 5) {
            numTV.setTextSize(13);
        } else {
            numTV.setTextSize(22);
        }

        numTV.setText(number);
        TextView dkNameTV = holder.getView(R.id.item_task_prj_name_tv);
        TextView creatTimeTV = holder.getView(R.id.item_task_prj_time_tv);
        TextView areaTV = holder.getView(R.id.item_task_prj_area_tv);
        TextView statusTV = holder.getView(R.id.item_task_prj_state_tv);
        TextView dcStatusTV = holder.getView(R.id.item_task_prj_dcstate_tv);
        Button btnDelete = holder.getView(R.id.btnDelete);
        View shareView = holder.getView(R.id.ly_share);
        // Hidden early for type 2; the final share visibility is set again after the manager check
        // below.
        if (mViewType == 2) {
            shareView.setVisibility(View.GONE);
        }

        // Forced visible because recycled rows keep whatever visibility they had before.
        dcStatusTV.setVisibility(View.VISIBLE);

        ImageView switchImv = holder.getView(R.id.iv_sel);
        switchImv.setVisibility(View.GONE);

        // These gather values during the loop and are only used after it, because the order of
        // fields in the list is not fixed.
        String dkName = "";
        String tbmc = "";

        String id = "";

        String configName = "";
        //默认配置
        String defaultFieldName = null;
        // The config is parsed again on every bind. On a parse failure the trace is printed and
        // defaultFieldName stays null, so the title falls back to f_tbmc or f_tbbh.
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

        // Each field can match at most one fixed key in the chain, and separately it can also
        // match the configured title field checked at the end of the body.
        for (TaskField info : data.getTaskFields()) {
            String fieldName = info.f_fieldname;
            if (fieldName.equals(STATUS)) {//地块状态
                // The value must be an Integer. Codes 3 to 6 have their own labels, only 4 counts
                // as submitted, and any other code shows not surveyed and not submitted.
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
            } else if (info.f_fieldname.equals(TBMC)) {
                tbmc = String.valueOf(info.getValue());
            } else if (info.f_fieldname.equals(TBBH)) {
                id = String.valueOf(info.getValue());
            } else if (info.f_fieldname.equals(YWBH)) {
                dkName = String.valueOf(info.getValue());
            } else if (info.f_fieldname.equals(TBMJ)) {
                // The unit comes from the alias text, not from a conversion: an alias containing
                // the square-metre label gives "12.30平方米", and any other alias gives "12.30亩" for
                // the same value. The value's text goes through StringUtil.getDouble with 0 as the
                // second argument.
                boolean isSquareMeter = info.f_alias.contains("平方米");
                double area = StringUtil.getDouble(String.valueOf(info.getValue()), 0);
                areaTV.setText(areaFormat.format(area) + (isSquareMeter ? "平方米" : "亩"));
            } else if (info.f_fieldname.equals(CREATETIME)) {
                // Type 1 uses this same text view for the location, so the creation time is
                // skipped there; otherwise the last matching field would win, depending on field
                // order.
                if (mViewType != 1) {
                    long createTime = StringUtil.getLong(String.valueOf(info.getValue()), 0);
                    if (createTime == 0) {
                        creatTimeTV.setText("");
                    } else {
                        Date date = new Date(createTime);
                        String dateStr = sdf.format(date);
                        creatTimeTV.setText(dateStr);
                    }
                }
            } else if (info.f_fieldname.equals(ZDWZ)) {
                if (mViewType == 1) {
                    String location = String.valueOf(info.getValue());
                    creatTimeTV.setText(location);
                }
            }
            // This is checked after the chain, so the configured field may also be one of the
            // fixed keys, such as f_tbbh.
            if (!TextUtils.isEmpty(defaultFieldName)) {
                if (info.f_fieldname.equals(defaultFieldName)) {
                    configName = String.valueOf(info.getValue());
                }
            }

        }

        // A non-empty value from the configured field takes priority over f_tbmc and f_tbbh.
        if (!TextUtils.isEmpty(configName)) {
            String name = TextUtils.isEmpty(configName) ? StringUtil.getString(tbmc, "") : configName;
            dkNameTV.setText(name);
            // In type 1 with f_tbbh configured, the title becomes f_tbbh with its first 12
            // characters removed: a 15-character number keeps its last 3 characters, and one of 12
            // or fewer characters is kept whole. If the result is empty, f_ywbh is used, or ""
            // when that is missing.
            if (mViewType == 1) {
                if (defaultFieldName.equals("f_tbbh")) {
                    if (id != null && id.length() > 12)
                        id = id.substring(12);

                    if (TextUtils.isEmpty(id)) {
                        id = StringUtil.getString(dkName, "");
                    }
                    dkNameTV.setText(id);
                }
            }
        } else {
            // With no configured value, other types prefer f_tbmc and fall back to f_tbbh.
            if (mViewType != 1) {
                String name = TextUtils.isEmpty(tbmc) ? StringUtil.getString(id, "") : tbmc;
                dkNameTV.setText(name);
            } else {
                // The same trimming and f_ywbh fallback as the configured f_tbbh case above.
                if (id != null && id.length() > 12)
                    id = id.substring(12);

                if (TextUtils.isEmpty(id)) {
                    id = StringUtil.getString(dkName, "");
                }
                dkNameTV.setText(id);
            }
        }

        //列表项目点击事件
        itemLayout.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(data, position);
                }
            }
        });
        btnDelete.setBackgroundColor(Color.parseColor("#ff4a57"));
        btnDelete.setText("");
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed before the delete is reported, so the row is back in
                // its closed state whatever the listener does next.
                swipeMenuLayout.smoothClose();
                if (onItemClickListener != null) {
                    onItemClickListener.onDeleteClick(data, position);
                }
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onShareClick(data, position);
                }
            }
        });

        // Manager mode hides sharing, shows the selection icon and turns off swiping, so the
        // delete button cannot be reached. Normal mode restores swiping and shows sharing except
        // in type 2.
        if (isManager) {
            shareView.setVisibility(View.GONE);
            switchImv.setVisibility(View.VISIBLE);
            swipeMenuLayout.setSwipeEnable(false);
        } else {
            if (mViewType == 2) {
                shareView.setVisibility(View.GONE);
            } else {
                shareView.setVisibility(View.VISIBLE);
            }
            swipeMenuLayout.setSwipeEnable(true);
        }

        // The icon only mirrors isChose; the adapter never toggles it itself, so the listener must
        // update the flag and rebind.
        switchImv.setSelected(data.isChose());
        switchImv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onSelectClick(data, position);
                }
            }
        });

        //滑动操作监听
        swipeMenuLayout.setOnSwipedListener(new SwipeMenuLayout.OnSwipedListener() {
            @Override
            public void onSwipedClose() {
                if (onItemClickListener != null) {
                    onItemClickListener.onSwipedClose();
                }
            }

            // An expanded menu is closed at once with quickClose before the listener hears of the
            // expansion.
            @Override
            public void onSwipedExpand() {
                swipeMenuLayout.quickClose();
                if (onItemClickListener != null) {
                    onItemClickListener.onSwipedExpand();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The row type comes from the data's getType, but getLayout ignores its argument and picks
        // the layout from mViewType alone.
        return getDatas() == null ? 0 : getDatas().get(position).getType();
    }

    @Override
    public int getLayout(int viewType) {
        // Types 0, 2 and any other value except 1 share the default layout.
        if (mViewType == 0) {
            return R.layout.item_del_task_prj_layout;
        } else if (mViewType == 1) {
            return R.layout.item_del_task_three_line_layout;
        } else {
            return R.layout.item_del_task_prj_layout;
        }
    }

    /**
     * Callbacks for row, delete, share and selection taps, which get the row and its position, and
     * for swipe state changes.
     */
    public interface OnItemClickListener {
        void onItemClick(ConfigTaskTuban info, int position);

        void onDeleteClick(ConfigTaskTuban info, int position);

        void onShareClick(ConfigTaskTuban info, int position);

        void onSwipedExpand();

        void onSwipedClose();

        void onSelectClick(ConfigTaskTuban info, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isManager() {
        return isManager;
    }

    /**
     * Rebinds every row so that selection icons, share visibility and swipe enabling follow the
     * new mode.
     */
    public void updateView(boolean manager) {
        isManager = manager;
        notifyDataSetChanged();
    }
}
