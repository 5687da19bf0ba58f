/*
 * Shows a dialog listing candidate plots by id so the user can pick one. Tapping a row dismisses
 * the dialog and passes that id to the OnChoiceDialogListener. The adapter builds each row's label
 * from the plot's task fields. It uses a value found through the task's LIST group configuration,
 * a field named in the task's JSON config, or fallbacks to f_tbmc, f_tbbh and f_ywbh. Tasks whose
 * remark is "zjd" follow a separate rule. setWH and setWidth size the window as fractions of the
 * screen and need the context to be an Activity.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.dao.GroupCode;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ListShowConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ConfigTaskTbClickSelectDialog extends Dialog {

    /**
     * Receives the id from idList at the tapped position.
     */
    public interface OnChoiceDialogListener {
        void choice(String id);
    }

    private OnChoiceDialogListener onDialogListener;
    private Context context;

    /**
     * Row order and ids; getView reads without checks, so each id is expected to key an entry in
     * tubanMap with a non-null task field list.
     */
    private List<String> idList;
    private Map<String, ConfigTaskTuban> tubanMap;
    /**
     * May be null, in which case rows fall back to the f_tbmc/f_tbbh labels only.
     */
    private ConfigTaskInfo taskInfo;

    public ConfigTaskTbClickSelectDialog(Context context, List<String> idList, Map tubanMap, ConfigTaskInfo taskInfo) {
        super(context);
        // Must run before any content is set, because Android rejects window feature requests once
        // content is added; doing it in the constructor keeps it ahead of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示标题
        this.context = context;
        this.idList = idList;
        this.tubanMap = tubanMap;
        this.taskInfo = taskInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_overlay);
        // The view with this id serves as the dialog title here.
        TextView titleTv = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
        titleTv.setText("请选择");

        ListView mListView = (ListView) findViewById(R.id.lv);
        mListView.setAdapter(new MyAdapter());

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onDialogListener must be set through setOnChoiceDialogListener before a row is
                // tapped; it is called after dismiss with that row's id.
                dismiss();
                onDialogListener.choice(idList.get(position));
            }
        });

    }

    /**
     * 自定义回调接口
     */
    public void setOnChoiceDialogListener(OnChoiceDialogListener onDialogListener) {
        this.onDialogListener = onDialogListener;
    }


    /**
     * Sizes the window to fractions of the default display, e.g. wp 0.8 on a 1080-pixel-wide
     * screen gives 864; the int cast truncates, and the cast of context requires an Activity.
     */
    public void setWH(Double wp, Double hp) {
        Window window = this.getWindow();
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = (int) (display.getHeight() * hp); // 高度按屏幕比例设置
        lp.width = (int) (display.getWidth() * wp); // 宽度按屏幕比例设置
        window.setAttributes(lp);
    }

    /**
     * Like setWH but keeps the window's current height.
     */
    public void setWidth(Double wp) {
        Window window = this.getWindow();
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (display.getWidth() * wp); // 宽度按屏幕比例设置
        window.setAttributes(lp);
    }

    /**
     * Builds one row per id in idList, labelled from that plot's task fields.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null idList shows an empty list instead of failing.
            if (idList == null) {
                return 0;
            }
            return idList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, ignoring convertView, so the setup below
            // always starts from a new view.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
            TextView titleTv = (TextView) itemView.findViewById(R.id.item_areasel_tv);
            titleTv.setMaxLines(1);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            titleTv.setTextSize(18f);
            titleTv.setText("");

            String id = idList.get(position);
            ConfigTaskTuban tuban = tubanMap.get(id);
            List<TaskField> taskFields = tuban.getTaskFields();

            String defaultFieldName = null;
            String defaultValue = "";
            boolean findFlag = false;
            if (taskInfo != null) {

                // The group helper is fetched for each row from the task's own database at
                // CONFIG_TASK_PATH/<f_tablename>.db.
                ConfigTaskGroupHelper helper = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db", taskInfo.f_tablename);
                if (helper != null && helper.checkGroupExist()) {

                    List<TaskGroupInfo> groupInfos = helper.getTaskGroupInfosByGroupCodeWithOrderAsc(GroupCode.LIST);
                    if (CollectionUtil.isNotEmpty(groupInfos)) {


                        // First pass checks LIST entries at even indices 0, 2, 4, and so on; for
                        // each one, the first task field with the same name sets defaultValue, and
                        // the pass stops at the first non-empty show text. A matching field with
                        // empty text still overwrites defaultValue.
                        for (int i = 0; i < groupInfos.size(); i += 2) {

                            TaskGroupInfo groupInfo = groupInfos.get(i);

                            for (TaskField taskField : taskFields) {
                                if (taskField.f_fieldname.equals(groupInfo.f_filedname)) {
                                    defaultValue = taskField.getShowText();
                                    if (!TextUtils.isEmpty(defaultValue)) {
                                        findFlag = true;
                                    }
                                    break;
                                }
                            }

                            if (findFlag) {
                                break;
                            }

                        }

                        // Second pass covers odd indices 1, 3, 5, and so on, and runs only when
                        // the even ones gave nothing; e.g. with five entries, 0, 2 and 4 are tried
                        // before 1 and 3.
                        if (TextUtils.isEmpty(defaultValue) && groupInfos.size() > 1) {
                            for (int i = 1; i < groupInfos.size(); i += 2) {
                                TaskGroupInfo groupInfo = groupInfos.get(i);

                                for (TaskField taskField : taskFields) {
                                    if (taskField.f_fieldname.equals(groupInfo.f_filedname)) {
                                        defaultValue = taskField.getShowText();
                                        if (!TextUtils.isEmpty(defaultValue)) {
                                            findFlag = true;
                                        }
                                        break;
                                    }
                                }

                                if (findFlag) {
                                    break;
                                }
                            }
                        }

                    }


                }
            }


            // A field named in the task's JSON config overrides the group-derived label; a parse
            // failure is logged and leaves defaultFieldName null, so the group label stands.
            if (taskInfo != null && !TextUtils.isEmpty(taskInfo.f_configinfo)) {
                try {
                    ListShowConfigInfo listShowConfigInfo = JSON.parseObject(taskInfo.f_configinfo, ListShowConfigInfo.class);
                    if (listShowConfigInfo != null && listShowConfigInfo.getList() != null) {
                        defaultFieldName = listShowConfigInfo.getList().getFieldname();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String f_tbbh = null;
            String f_tbmc = null;

            String f_ywbh = null;

            // One pass over the fields collects the three fallback values, cast to String, and
            // applies the configured field override.
            for (TaskField taskField : taskFields) {

                if (taskField.f_fieldname.equals("f_tbmc")) {
                    if (taskField.getValue() == null) {
                        f_tbmc = null;
                    } else {
                        f_tbmc = (String) taskField.getValue();
                    }
                } else if (taskField.f_fieldname.equals("f_tbbh")) {
                    if (taskField.getValue() == null) {
                        f_tbbh = null;
                    } else {
                        f_tbbh = (String) taskField.getValue();
                    }
                } else if (taskField.f_fieldname.equals("f_ywbh")) {
                    if (taskField.getValue() == null) {
                        f_ywbh = null;
                    } else {
                        f_ywbh = (String) taskField.getValue();
                    }
                }

                if (!TextUtils.isEmpty(defaultFieldName) && taskField.f_fieldname.equals(defaultFieldName)) {
                    // A null value gives an empty label, so the f_tbmc/f_tbbh fallback below
                    // is used.
                    defaultValue = taskField.getValue() == null ? "" : String.valueOf(taskField.getValue());
                }
            }


            // For "zjd" tasks the label ignores defaultValue. It shows f_tbbh without its first 12
            // characters when f_tbbh is longer than 12, so a 16-character number shows its last 4,
            // and the whole f_tbbh otherwise. If that is empty it shows f_ywbh, and if both are
            // empty the row stays blank.
            if (taskInfo != null  && "zjd".equals(taskInfo.f_remark)) {
                String showZjdBh = f_tbbh;
                if (f_tbbh != null && f_tbbh.length() > 12) {
                    showZjdBh = f_tbbh.substring(12);
                }
                if (!TextUtils.isEmpty(showZjdBh)) {
                    titleTv.setText(showZjdBh);
                } else if (!TextUtils.isEmpty(f_ywbh)) {
                    titleTv.setText(f_ywbh);
                }
            } else {
                // Other tasks use defaultValue, then f_tbmc, then f_tbbh, and leave the row blank
                // when all are empty.
                if (!TextUtils.isEmpty(defaultValue)) {
                    titleTv.setText(defaultValue);
                } else {
                    if (TextUtils.isEmpty(f_tbmc)) {
                        defaultValue = f_tbbh;
                    } else {
                        defaultValue = f_tbmc;
                    }
                    if (!TextUtils.isEmpty(defaultValue)) {
                        titleTv.setText(defaultValue);
                    }
                }
            }


            return itemView;
        }

    }

}
