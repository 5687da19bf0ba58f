/*
 * Binds ConfigTaskTuban rows in a swipeable list, building each row from its TaskField list: the
 * status field picks two coloured badges, the create time is formatted, a split marker is toggled,
 * and up to two summary lines are filled from the fields named in groupInfos. Every row control
 * (double-click on the body, delete, share, setting, select, swipe open/close) reports to one
 * OnItemClickListener. updateView switches batch-management mode, which disables swiping, shows
 * the select icon and hides the share or setting control. mContext must be non-null before binding
 * a row that has an f_status field, because badge backgrounds are loaded through it.
 */
package com.garralin.cloudquery_leader.configtask.adapter.autoui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConfigTuBanAutoListAdapter extends CommomAdapter<ConfigTaskTuban> {

    /**
     * The single receiver for every row action; while it is null, each click and swipe callback is
     * silently ignored.
     */
    private OnItemClickListener onItemClickListener;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private DecimalFormat areaFormat = new DecimalFormat("#0.00");
    /**
     * Ordered summary fields: entries at even indexes feed the first line and entries at odd
     * indexes feed the second line.
     */
    private List<TaskGroupInfo> groupInfos;
    public Context mContext;
    /**
     * Batch-management mode, set only through updateView.
     */
    private boolean isManager; // 是否为批量操作状态
    /**
     * Chooses which control hides in management mode (the setting icon if true, share if false),
     * and keeps the setting icon hidden whenever false.
     */
    private boolean isSplitFlag;

    /**
     * Leaves mContext null, so the caller must assign the public field before rows with an
     * f_status field are bound.
     */
    public ConfigTuBanAutoListAdapter(List<TaskGroupInfo> taskInfo,boolean isSplitFlag) {
        this.groupInfos = taskInfo;
        this.isSplitFlag = isSplitFlag;
    }

    public ConfigTuBanAutoListAdapter(List<TaskGroupInfo> taskInfo,boolean isSplitFlag,Context context) {
        this.groupInfos = taskInfo;
        this.isSplitFlag = isSplitFlag;
        this.mContext = context;
    }

    public boolean isManager() {
        return isManager;
    }

    @Override
    public int getLayout(int viewType) {
        return R.layout.item_del_tuban_three_line_layout;
    }

    @Override
    public void bindData(final ConfigTaskTuban data, SimpleHolder holder, final int position) {
        final SwipeMenuLayout swipeLayout = (SwipeMenuLayout) holder.itemView;

        View item = holder.getView(R.id.list_item_layout);
        TextView num = (TextView) holder.getView(R.id.item_tuban_num_tv);
        // The number shown is 1-based, and its text size shrinks with digit count: position 999
        // gives "1000" at size 16, position 9999 gives "10000" at size 13, and 1–3 or 6+ digits
        // use 22.
        String n = String.valueOf((position+1));
        if (n.length() == 4) {
            num.setTextSize(16);
        }else if (n.length() == 5) {
            num.setTextSize(13);
        }else {
            num.setTextSize(22);
        }
        num.setText(n);
        TextView first = (TextView) holder.getView(R.id.item_tuban_first_tv);
        TextView two = (TextView) holder.getView(R.id.item_tuban_two_tv);
        TextView time = (TextView) holder.getView(R.id.item_tuban_time_tv);
        TextView state = (TextView) holder.getView(R.id.item_tuban_state_tv);
        TextView dc_state = (TextView) holder.getView(R.id.item_tuban_dcstate_tv);
        dc_state.setVisibility(View.VISIBLE);
        //已分割
        TextView sp_tv = (TextView) holder.getView(R.id.item_tuban_split_tv);
        Button btnDel = (Button)holder.getView(R.id.btnDelete);
        View btnShare = holder.getView(R.id.ly_share);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_sel);
        // Hidden by default and shown again below only in management mode, so recycled rows never
        // keep a stale select icon.
        imageView.setVisibility(View.GONE);
        ImageView am = (ImageView) holder.getView(R.id.item_tuban_iv_setting);
        // A single group field needs only the top line, so the second line is hidden; with null or
        // empty groupInfos its visibility is left as the recycled view had it.
        if(groupInfos!=null && groupInfos.size()>0){
            if (groupInfos.size()==1){
                two.setVisibility(View.GONE);
            }else {
                two.setVisibility(View.VISIBLE);
            }
        }
        List<TaskField> fields = data.getTaskFields();
        for (TaskField field : fields) {
            if (field.f_fieldname.equals("f_status")){
                // The value is cast straight to int, so the f_status field must hold an integer;
                // statuses 3, 4, 5, 8 and 9 get the green survey badge, 6 and 7 the red one, and
                // any other value falls to the last branch.
                int fix_config_f_status = (int) field.getValue();
                if (fix_config_f_status ==3) {
                    dc_state.setTextColor(0xFF18BE6A);
                    dc_state.setText("已调查");
                    dc_state.setBackground(mContext.getDrawable(R.drawable.task_green));
                    state.setText("未提交");
                    state.setTextColor(0xFFFF7D00);
                    state.setBackground(mContext.getDrawable(R.drawable.task_orange));
                }else if (fix_config_f_status == 4) {
                    dc_state.setTextColor(0xFF18BE6A);
                    dc_state.setText("已调查");
                    dc_state.setBackground(mContext.getDrawable(R.drawable.task_green));
                    state.setText("已提交");
                    state.setTextColor(0xFF18BE6A);
                    state.setBackground(mContext.getDrawable(R.drawable.task_green));
                }else if(fix_config_f_status == 5){
                    dc_state.setTextColor(0xFF18BE6A);
                    dc_state.setText("补充调查");
                    dc_state.setBackground(mContext.getDrawable(R.drawable.task_green));
                    state.setText("未提交");
                    state.setTextColor(0xFFFF7D00);
                    state.setBackground(mContext.getDrawable(R.drawable.task_orange));
                }else if(fix_config_f_status == 6){
                    dc_state.setText("未完成");
                    dc_state.setTextColor(0xFFEB4533);
                    dc_state.setBackground(mContext.getDrawable(R.drawable.task_red));
                    state.setText("未提交");
                    state.setTextColor(0xFFFF7D00);
                    state.setBackground(mContext.getDrawable(R.drawable.task_orange));
                }else if(fix_config_f_status == 7){
                    dc_state.setText("未完成");
                    dc_state.setTextColor(0xFFEB4533);
                    dc_state.setBackground(mContext.getDrawable(R.drawable.task_red));
                    state.setText("打回");
                    state.setTextColor(0xFFEB4533);
                    state.setBackground(mContext.getDrawable(R.drawable.task_red));
                }else if(fix_config_f_status == 8){
                    dc_state.setText("已调查");
                    dc_state.setTextColor(0xFF18BE6A);
                    dc_state.setBackground(mContext.getDrawable(R.drawable.task_green));
                    state.setText("已提报");
                    state.setTextColor(0xFF18BE6A);
                    state.setBackground(mContext.getDrawable(R.drawable.task_green));
                }else if(fix_config_f_status == 9){
                    dc_state.setText("已调查");
                    dc_state.setTextColor(0xFF18BE6A);
                    dc_state.setBackground(mContext.getDrawable(R.drawable.task_green));
                    state.setText("已审核");
                    state.setTextColor(0xFF18BE6A);
                    state.setBackground(mContext.getDrawable(R.drawable.task_green));
                }else{
                    dc_state.setText("未调查");
                    dc_state.setTextColor(0xFFEB4533);
                    dc_state.setBackground(mContext.getDrawable(R.drawable.task_red));
                    state.setText("未提交");
                    state.setTextColor(0xFFFF7D00);
                    state.setBackground(mContext.getDrawable(R.drawable.task_orange));
                }
            }else if (field.f_fieldname.equals("f_createtime")){
                // The value goes through its string form and StringUtil.getLong with 0 as the
                // fallback; a result of 0 blanks the time, otherwise it is read as epoch
                // milliseconds, e.g. 0 shows "" while a real timestamp shows "yyyy-MM-dd HH:mm".
                String timeStr = String.valueOf(field.getValue());
                long createtime = StringUtil.getLong(timeStr, 0);
                if(createtime==0){
                    time.setText("");
                }else {
                    time.setText(sdf.format(new Date(createtime)));
                }
            }else if ("已分割".equals(field.f_alias)){
                String splitTag = String.valueOf(field.getValue());
                if ("1".equals(splitTag) && !data.isChild()){
                    sp_tv.setVisibility(View.VISIBLE);
                }else {
                    sp_tv.setVisibility(View.GONE);
                }
            }
        }

        // Each line keeps taking text until it gets a non-empty one: with groups [A, B, C], if A's
        // text is empty, the first line is overwritten later by C. The flags flip to false once a
        // line holds text, and the outer loop ends once both lines are filled.
        if(groupInfos !=null && groupInfos.size()>0){
            boolean isOne = true,istwo = true;
            groupLoop:
            for (int i = 0; i < groupInfos.size(); i++) {
                TaskGroupInfo groupInfo = groupInfos.get(i);
                for (TaskField field : fields) {
                    if (groupInfo.f_filedname.equals(field.f_fieldname)){
                        String showText = field.getShowText();
                        // 0 2 4是顶行
                        if (i % 2==0){
                            if (isOne){
                                first.setText(showText);
                                isOne = TextUtils.isEmpty(showText);
                            }
                        }else{
                            if (istwo){
                                two.setText(showText);
                                istwo = TextUtils.isEmpty(showText);
                            }
                        }
                        if (!isOne && !istwo){
                            break groupLoop;
                        }
                        // Only the first field matching this group entry is used before moving to
                        // the next entry.
                        break;
                    }
                }
            }
        }
        // Opening a row is reported through onDoubleClick of DoubleClickListener, not through a
        // plain click.
        item.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(data, position);
                }
            }
        });
        btnDel.setBackgroundColor(Color.parseColor("#ff4a57"));
        btnDel.setText("");
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed before the delete is reported, so the row is not left
                // open.
                swipeLayout.smoothClose();
                if (onItemClickListener!=null){
                    onItemClickListener.onDeleteClick(data,position);
                }
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener!=null){
                    onItemClickListener.onShareClick(data,position);
                }
            }
        });
        am.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.onSettingClick(data, position);
                }
            }
        });
        // Management mode hides the share button or the setting icon (which one depends on
        // isSplitFlag), locks swiping and shows the select icon; normal mode shows that same
        // control again.
        boolean swipeEnable = true;
        if (isManager) {
            if (isSplitFlag){
                am.setVisibility(View.GONE);
            }else {
                btnShare.setVisibility(View.GONE);
            }
            swipeEnable = false;
            imageView.setVisibility(View.VISIBLE);
        }else {
            if (isSplitFlag){
                am.setVisibility(View.VISIBLE);
            }else {
                btnShare.setVisibility(View.VISIBLE);
            }
        }
        swipeLayout.setSwipeEnable(swipeEnable);

        // Runs after the mode branch so it wins: the setting icon stays hidden for child rows and
        // for every row when isSplitFlag is false, even in normal mode.
        if (data.isChild() || !isSplitFlag) {
            am.setVisibility(View.GONE);
        }

        // Selection is read from the item's isChose flag on each bind; onSelectClick receives the
        // click, and the row shows a new state only after that flag changes and the row is
        // rebound.
        boolean isSelected = data.isChose();
        imageView.setSelected(isSelected);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null){
                    onItemClickListener.onSelectClick(data, position);
                }
            }
        });
        swipeLayout.setOnSwipedListener(new SwipeMenuLayout.OnSwipedListener() {
            @Override
            public void onSwipedClose() {
                if (onItemClickListener != null){
                    onItemClickListener.onSwipedClose();
                }
            }

            @Override
            public void onSwipedExpand() {
                // An expanded menu is closed again at once with quickClose before the listener
                // hears of the expansion.
                swipeLayout.quickClose();
                if (onItemClickListener != null){
                    onItemClickListener.onSwipedExpand();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from each item's getType, or 0 when there is no data list.
        return getDatas() == null ? 0 : getDatas().get(position).getType();
    }

    public void updateView(boolean flag) {
        // notifyDataSetChanged rebinds every visible row so the mode change reaches swipe, select
        // and control visibility.
        isManager = flag;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Row callbacks; each item callback gets the bound item and its adapter position.
     */
    public interface OnItemClickListener{
        void onItemClick(ConfigTaskTuban tuban, int position);
        void onDeleteClick(ConfigTaskTuban tuban, int position);
        void onShareClick(ConfigTaskTuban tuban, int position);
        void onSettingClick(ConfigTaskTuban tuban, int position);
        void onSelectClick(ConfigTaskTuban tuban, int position);
        void onSwipedExpand();
        void onSwipedClose();
    }
}
