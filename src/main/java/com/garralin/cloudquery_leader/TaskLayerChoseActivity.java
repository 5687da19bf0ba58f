/*
 * Lets the user pick one reference layer from a list built from two sources: task records read
 * through GalleryDbManager.getBizsFromDb and offline config tasks from AllConfigTaskInfoHelper.
 * Each source entry becomes a TaskLayerConfig row, and each row's layer settings are looked up
 * through GalleryDbManager. init builds the rows, re-selects rows whose task names appear in the
 * JSON list saved in shared preferences, and hands layerConfigs to the SimpleAdapter. Tapping a
 * row makes it the only selected one and mirrors it into selectedBeen; confirming saves
 * selectedBeen back under the same preference key and broadcasts "new.msg" before closing. Saving
 * a row's settings from TaskLayerSettingDialog rebuilds layerConfigs in place, keeps the selection
 * by task name, and broadcasts "task.change".
 */
package com.garralin.cloudquery_leader;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.comparator.TaskBizComparator;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.entity.TaskLayerConfig;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.view.TaskLayerSettingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * des:图层模型选择
 */

public class TaskLayerChoseActivity extends BaseActivity {

    private RecyclerView taskLayerRecycler;
    private TextView tipsNums;
    /**
     * HTML markup rendered with Html.fromHtml into tipsNums; the count in the middle font tag is
     * display text only and is not read by the selection logic.
     */
    private String tips = "<font color=\"#4287ff\">参考图层最多可选择</font>" +
            "<font color=\"#e60012\">1</font>" +
            "<font color=\"#4287ff\">个，请选择：</font>";

    private View ok;
    private View cancel;

    private SimpleAdapter<TaskLayerConfig> simpleAdapter;

    /**
     * Rows shown by the adapter; init passes this same list to setDatas, and both rebuild methods
     * clear or append to it rather than replacing it.
     */
    private List<TaskLayerConfig> layerConfigs;

    /**
     * Beans persisted on confirm; filled from saved preferences in init and reset on each row tap.
     */
    private List<TaskNameBean> selectedBeen;
    /**
     * A single buffer is handed to every GalleryDbManager call, and its text is what the toasts
     * show when a call reports failure.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Holds the row that was selected before the last rebuild; bizToLayerConfig captures it so
     * both rebuild methods can re-select the row with the same task name.
     */
    TaskLayerConfig selectConfig = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_layer_chose);
        init();
    }

    /**
     * Rebuilds layerConfigs from bizs. It first remembers the selected row (the last one found if
     * several are selected), then clears the list and adds one row per biz in the given order,
     * re-selecting a row whose task name equals the remembered one. For example, if "Roads" was
     * selected and bizs still has a task named "Roads", its fresh row comes back selected. It must
     * run before configTaskToLayerConfig, which only appends and reads selectConfig.
     */
    private void bizToLayerConfig(List<TaskBiz> bizs) {
        if (layerConfigs != null) {
            selectConfig = null;
            for (int i = 0; i < layerConfigs.size(); i++) {
                TaskLayerConfig layerConfig = layerConfigs.get(i);
                if (layerConfig.isSelect()) {
                    selectConfig = layerConfig;
                }
            }
        }
        // Clearing only after the scan matters: the old row object leaves the list but stays in
        // selectConfig for the name comparison below.
        layerConfigs.clear();
        for (TaskBiz biz : bizs) {
            final TaskLayerConfig layerConfig = new TaskLayerConfig();
            layerConfig.setTaskName(biz.getName());
            layerConfig.setTaskId(biz.getId());
            layerConfig.setTaskType(biz.getType());
            // The return value of the settings lookup is ignored here, so the row is added
            // whatever the lookup reports.
            GalleryDbManager.getInstance(mContext).getTaskLayerConfig(layerConfig, error);
            if (selectConfig != null) {
                if (selectConfig.getTaskName().equals(layerConfig.getTaskName())) {
                    layerConfig.setSelect(true);
                }
            }
            layerConfigs.add(layerConfig);
        }
    }

    /**
     * Appends one row per offline config task after the biz rows, with task type fixed at 2 and
     * the id taken from lowerId. A task is skipped when its local database path is empty, when
     * that file is missing, or when isShow is anything but 0. The method does not clear the list,
     * and it reuses selectConfig exactly as the last bizToLayerConfig call left it.
     */
    private void configTaskToLayerConfig(List<LownerConfigInfo> allLowerConfigTask) {

        for (LownerConfigInfo lowerConfigInfo : allLowerConfigTask) {
            //判断离线包是否存在
            if (TextUtils.isEmpty(lowerConfigInfo.locaDbpath) || !(new File(lowerConfigInfo.locaDbpath)).exists()) {
                continue;
            }
            if (lowerConfigInfo.isShow != 0) {
                continue;
            }

            TaskLayerConfig layerConfig = new TaskLayerConfig();
            layerConfig.setTaskName(lowerConfigInfo.configTaskName);
            layerConfig.setTaskId(lowerConfigInfo.lowerId);
            layerConfig.setTaskType(2);
            GalleryDbManager.getInstance(mContext).getTaskLayerConfig(layerConfig, error);
            if (selectConfig != null) {
                if (selectConfig.getTaskName().equals(layerConfig.getTaskName())) {
                    layerConfig.setSelect(true);
                }
            }
            layerConfigs.add(layerConfig);
        }
    }

    /**
     * Wires the views, builds the rows, restores the saved selection and installs the confirm
     * listener, in that order; the adapter receives layerConfigs last, after all rows and
     * selection flags are in place.
     */
    private void init() {

        layerConfigs = new ArrayList<>();
        selectedBeen = new ArrayList<>();

        tipsNums = (TextView) findViewById(R.id.tips_nums);
        taskLayerRecycler = (RecyclerView) findViewById(R.id.task_layer_recycler);

        tvTitle.setText("参考图层");

        tipsNums.setText(Html.fromHtml(tips));

        // The title-bar button is hidden but still carries the confirm logic set further down; the
        // ok view triggers it through callOnClick.
        tv_right.setVisibility(View.GONE);
        tv_right.setText("确定");

        ok = findViewById(R.id.ok);
        cancel = findViewById(R.id.cancel);

        taskLayerRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        simpleAdapter = new SimpleAdapter<TaskLayerConfig>() {
            @Override
            public void bindData(final TaskLayerConfig data, SimpleHolder holder, final int position) {

                ImageView taskLayerImg = (ImageView) holder.getView(R.id.task_layer_img);
                TextView taskLayerName = (TextView) holder.getView(R.id.task_layer_name);
                LinearLayout rightSetting = (LinearLayout) holder.getView(R.id.right_setting);
                TextView taskLayerBz = (TextView) holder.getView(R.id.task_layer_bz);
                ImageView taskLayerShows = (ImageView) holder.getView(R.id.task_layer_show_ts);
                ImageView taskLayerSeting = (ImageView) holder.getView(R.id.task_layer_setting);

                // For isBz 1001 or 1002, the row shows badge text from Common.getBzStr and a Glide
                // image from Common.getXSXG, built from the row's xsxg and color, and hides the
                // setting icon. Any other value shows only the setting icon. Visibility is set in
                // both branches so a recycled holder never keeps a previous row's state.
                switch (data.getIsBz()) {
                    case 1001:
                    case 1002:
                        taskLayerSeting.setVisibility(View.GONE);
                        taskLayerBz.setVisibility(View.VISIBLE);
                        taskLayerShows.setVisibility(View.VISIBLE);
                        Glide.with(mContext).load(Common.getXSXG(data.getXsxg(), data.getColor())).into(taskLayerShows);
                        taskLayerBz.setText(Common.getBzStr(data.getIsBz()));
                        break;
                    default:
                        taskLayerSeting.setVisibility(View.VISIBLE);
                        taskLayerBz.setVisibility(View.GONE);
                        taskLayerShows.setVisibility(View.GONE);
                        break;
                }

                // The settings area opens TaskLayerSettingDialog for this row whatever its isBz
                // value. The dialog is shown, then given its listener, then given the row through
                // setTaskLayerConfig.
                rightSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final TaskLayerSettingDialog dialog = new TaskLayerSettingDialog(mContext);
                        dialog.show();

                        dialog.setOnOkListener(new TaskLayerSettingDialog.OnOkListener() {
                            @Override
                            public void onOk(final TaskLayerConfig config) {
                                // After a successful save, the dialog closes and the whole list is
                                // rebuilt from both sources with the same filter and sort as init,
                                // so every row is looked up again and the current selection is
                                // kept by task name. After a failure, the dialog stays open and
                                // error is toasted.
                                boolean flag = GalleryDbManager.getInstance(mContext).addTaskLayerConfig(config, error);
                                if (flag) {
                                    dialog.dismiss();
                                    List<TaskBiz> bizs = new ArrayList<>();
                                    List<TaskBiz> tmp = new ArrayList<>();
                                    // A failed read is only toasted; the rebuild continues with
                                    // whatever bizs holds.
                                    if (!GalleryDbManager.getInstance(mContext).getBizsFromDb(bizs, error)) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    }

                                    for (TaskBiz biz : bizs) {
                                        if ("1".equals(biz.getId()) && biz.getNumAll() == 0) {
                                            continue;
                                        }
                                        tmp.add(biz);
                                    }
                                    Collections.sort(tmp, new TaskBizComparator());
                                    // Unlike in init, bizToLayerConfig runs here even when tmp is
                                    // empty, and that call is what clears the old rows before
                                    // config tasks are appended.
                                    bizToLayerConfig(tmp);

                                    List<LownerConfigInfo> allLowerConfigTask = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
                                    if (CollectionUtil.isNotEmpty(allLowerConfigTask)) {
                                        configTaskToLayerConfig(allLowerConfigTask);
                                    }

                                    notifyDataSetChanged();

                                    // The broadcast carries the saved task's name, not its type,
                                    // in a list under the "taskTypes" extra.
                                    Intent intent = new Intent("task.change");
                                    ArrayList<String> tasks = new ArrayList<>();
                                    tasks.add(config.getTaskName());
                                    intent.putStringArrayListExtra("taskTypes", tasks);
                                    mContext.sendBroadcast(intent);
                                } else {
                                    Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        });

                        dialog.setTaskLayerConfig(data);

                    }
                });

                taskLayerImg.setSelected(data.isSelect());

                taskLayerName.setText(data.getTaskName());

                // position is the value captured when this row was bound. The loop flips this row
                // and clears every other row, so at most one row stays selected. Example: with
                // rows A, B, C and B selected, tapping C sets B false and C true; tapping C again
                // sets C false, leaving nothing selected.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < getDatas().size(); i++) {
                            if (i == position) {
                                data.setSelect(!data.isSelect());
                            } else {
                                getDatas().get(i).setSelect(false);
                            }
                        }
                        notifyDataSetChanged();

                        // selectedBeen is cleared, then holds this row only when the tap leaves it selected.
                        selectedBeen.clear();
                        if (data.isSelect()) {
                            selectedBeen.add(layerConfigToTaskBean(data));
                        }
                    }
                });

            }

            @Override
            public int getLayout() {
                return R.layout.item_task_chose_layer;
            }
        };

        // ok delegates to tv_right's listener, which init sets further down; clicks are handled
        // only after onCreate returns, so the listener is already in place.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_right.callOnClick();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        taskLayerRecycler.setAdapter(simpleAdapter);
        taskLayerRecycler.addItemDecoration(new DividerItemDecoration(mContext, LinearLayout.VERTICAL));

        // Initial load: read task records, drop the record with id "1" when its getNumAll is 0,
        // then sort with TaskBizComparator; the dialog's refresh path repeats these steps.
        List<TaskBiz> bizs = new ArrayList<>();
        if (!GalleryDbManager.getInstance(mContext).getBizsFromDb(bizs, error)) {
            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
        }

        List<TaskBiz> tmp = new ArrayList<>();
        for (TaskBiz biz : bizs) {
            // Example: id "1" with getNumAll 5 is kept and id "1" with 0 is dropped; every other
            // id is kept whatever its count.
            if ("1".equals(biz.getId()) && biz.getNumAll() == 0) {
                continue;
            }
            tmp.add(biz);
        }

        Collections.sort(tmp, new TaskBizComparator());

        // bizToLayerConfig is skipped when no records survive; layerConfigs is still empty here,
        // so nothing needs clearing and selectConfig stays null for configTaskToLayerConfig.
        if (tmp.size() != 0) {
            bizToLayerConfig(tmp);
        }

        List<LownerConfigInfo> allLowerConfigTask = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if (CollectionUtil.isNotEmpty(allLowerConfigTask)) {
            configTaskToLayerConfig(allLowerConfigTask);
        }

        // The saved selection is a JSON array of TaskNameBean written by the confirm listener; the
        // default empty string means nothing has been saved yet.
        String saveJsonBeen = SharedPrefrencesUtil.getJsonBeen(mContext,
                "task_layer_filename", "task_layer_key", "");

        if (saveJsonBeen != null && !saveJsonBeen.equals("")) {

            List<TaskNameBean> saveBeens = JSON.parseArray(saveJsonBeen, TaskNameBean.class);
            if (saveBeens != null && layerConfigs != null) {
                // Each row whose task name matches any saved bean is selected and added to
                // selectedBeen, and the inner loop stops for that row; saved names with no
                // matching row are dropped.
                for (int i = 0; i < layerConfigs.size(); i++) {
                    TaskLayerConfig config = layerConfigs.get(i);
                    for (int j = 0; j < saveBeens.size(); j++) {
                        TaskNameBean taskNameBean = saveBeens.get(j);
                        if (config.getTaskName().equals(taskNameBean.getTaskName())) {
                            config.setSelect(true);
                            selectedBeen.add(layerConfigToTaskBean(config));
                            break;
                        }
                    }
                }
            }
        }

        // Confirm needs at least one selected bean. It then saves selectedBeen under the same
        // preference file and key read above, broadcasts "new.msg" with the int extra, and closes.
        // With nothing selected it only shows a toast, so an empty selection is never saved.
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBeen != null && selectedBeen.size() != 0) {
                    SharedPrefrencesUtil.saveBeen(mContext, "task_layer_filename",
                            "task_layer_key", selectedBeen);
                    Intent intent = new Intent("new.msg");
                    intent.putExtra("TASK_LAYER_RECIVER_STR", 95271);
                    mContext.sendBroadcast(intent);
                    finish();
                } else {
                    Toast.makeText(mContext, "请选择参考图层！", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The list is handed to the adapter only after the selection flags are restored, so the
        // first bind already shows them.
        simpleAdapter.setDatas(layerConfigs);

    }

    /**
     * Copies the select flag, name, id and type into a new TaskNameBean; returns null for a null
     * config.
     */
    private TaskNameBean layerConfigToTaskBean(TaskLayerConfig config) {
        if (config != null) {
            return new TaskNameBean(config.isSelect(), config.getTaskName(), config.getTaskId(), config.getTaskType());
        }
        return null;
    }

}
