/*
 * Lets the user pick a time range and a delete option for one business item, then returns them to
 * the caller as an activity result. onCreate reads the id, then initView binds views and builds
 * timeViewList, initClick attaches listeners, and initData loads the item's name and last load
 * record. With a previous record, "上次到现在" is shown and preselected. Without one, only "全部" is
 * preselected and the other options are greyed, with their listeners replaced by a hint toast.
 * Pressing OK validates with checkInfo, turns the chosen option into start and end times in
 * milliseconds, and finishes with RESULT_OK.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLoadRecord;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailyTaskChooseTimeActivity extends BaseActivity {
    /**
     * Key read in onCreate; note that the result intent puts the id under a different key,
     * "bizId".
     */
    public static final String EXTRA_BIZID = "bizid";
    private String mBizId;
    /**
     * Most recent load record for this item, or null. Its end time becomes the start of the
     * "上次到现在" range.
     */
    private TaskLoadRecord bizLoadRecord;
    //加载日期选择试图
    private TextView tv_lasttime;
    private View view_toNow;
    private View view_all;
    private View view_currentDay;
    private View view_sevenDays;
    private View view_oneMonth;
    private View view_custom;
    /**
     * The six time options, in the order added in initView. The click logic keeps at most one of
     * them selected.
     */
    private List<View> timeViewList;

    private View view_chooseTime;
    private View view_chooseTime_start;
    private TextView tv_chooseTime_start;
    private View view_chooseTime_end;
    private TextView tv_chooseTime_end;
    /**
     * Shared by the date pickers, checkInfo and the OK handler, so picked text parses back to the
     * same minute. Seconds are never captured.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    private View view_delTip;
    private View view_del_direct;
    private View view_del_to_mycreate;
    /**
     * true selects direct deletion and false the other option. The value is sent back as the
     * "delDirect" extra.
     */
    private boolean delDirect = true;

    private Button btn_ok;

    //错误信息
    private StringBuffer strErr = new StringBuffer();

    /**
     * 外部跳转get方式
     *
     * @param activity
     * @param bizId
     * @param requestCode
     */
    public static void activityStartForResult(Activity activity, String bizId, int requestCode) {
        Intent intent = new Intent(activity, DailyTaskChooseTimeActivity.class);
        intent.putExtra(EXTRA_BIZID, bizId);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true only when a time option is selected and, for the custom option, both times are
     * filled in and the start is not after the end. Otherwise it toasts the collected messages and
     * returns false. For example, a start of 10:30 and an end of 10:15 adds "截止时间需大于起始时间" and
     * fails.
     */
    private boolean checkInfo() {
        StringBuilder stringBuilder = new StringBuilder();

        //判断是否选择了加载时间
        boolean flag1 = false;
        // flag1 becomes true as soon as any option in the list is selected.
        for (View view : timeViewList) {
            if (view.isSelected()) {
                flag1 = true;
                if (view.equals(view_custom))
                    break;
                else
                    flag1 = true;
            }
        }
        if (!flag1)
            stringBuilder.append("请先选择时间");

        //判断自定义时间若选择，则是否合理
        boolean flag2 = false;
        // Options other than custom need no further check, so flag2 is set right away.
        if (flag1) {
            if (!view_custom.isSelected())
                flag2 = true;
            else {
                String chooseTime_start = tv_chooseTime_start.getText().toString().trim();
                String chooseTime_end = tv_chooseTime_end.getText().toString().trim();
                if (!TextUtils.isEmpty(chooseTime_start) && !TextUtils.isEmpty(chooseTime_end)) {
                    try {
                        Date startDate = sdf.parse(chooseTime_start);
                        Date endDate = sdf.parse(chooseTime_end);
                        // Equal times pass, because the OK handler later widens the end by almost
                        // a minute.
                        if (startDate.getTime() <= endDate.getTime()) {
                            flag2 = true;
                        } else {
                            stringBuilder.append("截止时间需大于起始时间");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        flag2 = true;
                    }
                } else
                    stringBuilder.append("起始时间或截止时间不能为空");
            }
        }

        boolean flag = flag1 && flag2;
        if (!flag)
            ToastUtil.showMsg(mContext, stringBuilder.toString());
        return flag;
    }

    private void initClick() {
        //选择加载数据时间逻辑
        if (timeViewList != null) {
            for (View timeView : timeViewList) {
                timeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the clicked option, and selecting it clears every other option.
                        // Clicking an already selected option leaves none selected, which
                        // checkInfo then rejects.
                        v.setSelected(!v.isSelected());
                        if (v.isSelected()) {
                            for (View vtemp : timeViewList) {
                                if (!timeView.equals(vtemp)) {
                                    vtemp.setSelected(false);
                                }
                            }
                        }
                        // The start and end pickers are visible only while the custom option is
                        // selected.
                        if (v.equals(view_custom) && v.isSelected())
                            view_chooseTime.setVisibility(View.VISIBLE);
                        else
                            view_chooseTime.setVisibility(View.GONE);
                    }
                });
            }
        }
        view_chooseTime_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(m_Activity, "");
                // The picker caps the choice at the current time and writes the formatted text
                // straight into the matching TextView, which checkInfo and the OK handler read
                // back.
                datePickDialogUtil.setMaxDate(System.currentTimeMillis());
                datePickDialogUtil.setShowTime(true);
                datePickDialogUtil.setSimpleDateFormat(sdf);
                datePickDialogUtil.dateTimePicKDialog(tv_chooseTime_start);
            }
        });
        view_chooseTime_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(m_Activity, "");
                datePickDialogUtil.setMaxDate(System.currentTimeMillis());
                datePickDialogUtil.setShowTime(true);
                datePickDialogUtil.setSimpleDateFormat(sdf);
                datePickDialogUtil.dateTimePicKDialog(tv_chooseTime_end);
            }
        });
        //删除选项逻辑
        view_del_direct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDirect = true;
                refreshDelView(delDirect);
            }
        });
        view_del_to_mycreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delDirect = false;
                refreshDelView(delDirect);
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInfo()) {
                    // A start of zero is kept for "全部", and for "上次到现在" when there is no usable
                    // record, meaning no lower bound.
                    long startTime = 0;//起始时间
                    long endTime = 0;//结束时间
                    if (view_custom.isSelected()) {
                        //自定义选择
                        String chooseTime_start = tv_chooseTime_start.getText().toString().trim();
                        String chooseTime_end = tv_chooseTime_end.getText().toString().trim();
                        try {
                            startTime = sdf.parse(chooseTime_start).getTime();
                            // Adds 59,999 ms so the whole end minute is included: an end of 10:30
                            // becomes 10:30:59.999.
                            endTime = sdf.parse(chooseTime_end).getTime() + (60 * 1000 - 1);//包括截止开始整分钟
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else if (view_all.isSelected()) {
                        //全部(没有限制开始，只有结束时间为当前系统时间)
                        endTime = System.currentTimeMillis();
                    } else if (view_currentDay.isSelected()) {
                        //当天
                        startTime = TimeUtil.getStartTimeOfDay(System.currentTimeMillis(), "");
                        endTime = System.currentTimeMillis();
                    } else if (view_sevenDays.isSelected()) {
                        //近7天
                        endTime = System.currentTimeMillis();
                        // 7 days is 604,800,000 ms, which still fits in an int.
                        startTime = endTime - 7 * 24 * 60 * 60 * 1000;
                    } else if (view_oneMonth.isSelected()) {
                        //一个月 以30天算
                        endTime = System.currentTimeMillis();
                        // 30 days is 2,592,000,000 ms, above the int limit of 2,147,483,647, so
                        // the 30L keeps the product in long arithmetic.
                        startTime = endTime - 30L * 24 * 60 * 60 * 1000;
                    } else if (view_toNow.isSelected()) {
                        //上次到现在
                        endTime = System.currentTimeMillis();
                        if (bizLoadRecord != null && bizLoadRecord.getEndTime() > 0) {
                            startTime = bizLoadRecord.getEndTime();//上次时间
                        }
                    }


                    Log.i("haha", "choosetime onClick: " + startTime + ", " + endTime);
                    // The launching intent is reused as the result, so it still carries the
                    // "bizid" extra alongside the new keys.
                    Intent intent = getIntent();
                    intent.putExtra("bizId", mBizId);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    intent.putExtra("delDirect", delDirect);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    private void initData() {
        TaskBiz bizBean = GalleryDbManager.getInstance(mContext).getBizByBizId(mBizId, strErr);
        if (bizBean != null && bizBean.getName() != null) {
            setTitle(bizBean.getName() + "数据更新");
        } else {
            setTitle("数据更新");
        }

        //上次更新时间 通过记录数据库查询
        bizLoadRecord = GalleryDbManager.getInstance(mContext).getBizLastLoadRecord(mBizId, strErr);
        String lastTime = "";
        // A record counts as a previous load only when it has a non-empty bizId.
        if (bizLoadRecord != null && !TextUtils.isEmpty(bizLoadRecord.getBizId())) {
            String strLoadStartTime = "";
            String strLoadEndTime = "";
            // A zero start or end time leaves that side of the displayed range blank.
            if (bizLoadRecord.getStartTime() != 0)
                strLoadStartTime = sdf.format(new Date(bizLoadRecord.getStartTime()));
            if (bizLoadRecord.getEndTime() != 0)
                strLoadEndTime = sdf.format(new Date(bizLoadRecord.getEndTime()));
            lastTime = strLoadStartTime + "——" + strLoadEndTime;

            tv_lasttime.setVisibility(View.VISIBLE);
            tv_lasttime.setText("上次更新时段为：" + lastTime);
            //"上次到现在"可用
            view_toNow.setVisibility(View.VISIBLE);
            //恢复加载时间模块
            for (View view : timeViewList) {
                // Every option is reset to the normal background and enabled, with only "上次到现在"
                // selected.
                view.setBackgroundResource(R.drawable.task_choose_time_selector);
                view.setEnabled(true);
                if (view.equals(view_toNow))
                    view.setSelected(true);
                else
                    view.setSelected(false);
            }
        }
        //首次更新
        else {
            tv_lasttime.setVisibility(View.GONE);
            //失能所有时间段 除了全部
            view_toNow.setVisibility(View.GONE);
            for (View view : timeViewList) {
                view.setEnabled(true);
                if (view.equals(view_all)) {
                    view.setSelected(true);
                    view.setBackgroundResource(R.drawable.task_choose_time_selector);
                } else {
                    view.setSelected(false);
                    view.setBackgroundResource(R.drawable.task_choose_time_unenable);
                    // Replaces the selection listener set in initClick, so these options can't be
                    // chosen and only show a hint.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtil.showMsg(mContext, "首次更新请选择【全部】");
                        }
                    });
                }
            }
        }
    }

    private void initView() {
        tv_lasttime = findViewById(R.id.activity_task_choosetime_lasttime_tv);
        view_toNow = findViewById(R.id.activity_task_choosetime_tonow_tv);
        view_all = findViewById(R.id.activity_task_choosetime_all_tv);
        view_currentDay = findViewById(R.id.activity_task_choosetime_currentday_tv);
        view_sevenDays = findViewById(R.id.activity_task_choosetime_sevendays_tv);
        view_oneMonth = findViewById(R.id.activity_task_choosetime_onemonth_tv);
        view_custom = findViewById(R.id.activity_task_choosetime_custom_tv);

        view_chooseTime = findViewById(R.id.activity_task_choosetime_choose);
        view_chooseTime_start = findViewById(R.id.activity_task_choosetime_start);
        tv_chooseTime_start = findViewById(R.id.activity_task_choosetime_start_tv);
        view_chooseTime_end = findViewById(R.id.activity_task_choosetime_end);
        tv_chooseTime_end = findViewById(R.id.activity_task_choosetime_end_tv);

        // The custom time pickers stay hidden until the custom option is selected.
        view_chooseTime.setVisibility(View.GONE);

        view_delTip = findViewById(R.id.activity_task_choosetime_deltip);
        view_del_direct = findViewById(R.id.activity_task_choosetime_del_direct);
        view_del_to_mycreate = findViewById(R.id.activity_task_choosetime_del_to_mycreate);

        // Draws the default delete choice, direct deletion, before any click.
        refreshDelView(delDirect);

        btn_ok = findViewById(R.id.activity_task_choosetime_btn);

        // This order is also the order in which checkInfo scans the options.
        timeViewList = new ArrayList<>();
        timeViewList.add(view_toNow);
        timeViewList.add(view_all);
        timeViewList.add(view_currentDay);
        timeViewList.add(view_sevenDays);
        timeViewList.add(view_oneMonth);
        timeViewList.add(view_custom);
    }

    private void refreshDelView(boolean isDelDirect) {
        // Keeps exactly one of the two delete options selected.
        if (isDelDirect) {
            view_del_direct.setSelected(true);
            view_del_to_mycreate.setSelected(false);
        } else {
            view_del_direct.setSelected(false);
            view_del_to_mycreate.setSelected(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task_choose_time);

        //bizId
        mBizId = getIntent().getStringExtra(EXTRA_BIZID);

        // Order matters: initView binds the views the other steps use, and initData must follow
        // initClick so its first-load listeners override the normal ones.
        initView();
        initClick();
        initData();
    }

}
