/*
 * Lists the child parcels of a parent parcel. initDatas opens the parent task's database file and
 * walks every task info whose f_parentobjid equals the parent's f_tableid. It queries each of
 * those child tables for rows that share the parent's f_xmid. The matches fill two parallel lists
 * that the inline adapter reads by the same position, and a tap is passed to the registered
 * OnChildTubanClickListener. The list is built when the view is created and rebuilt whenever the
 * fragment is shown again after being hidden.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.BaseField;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 父图斑详情中的子图斑页：列出同一项目（f_xmid）下各子任务的图斑，点击打开子图斑
 */
public class ConfigChildTaskTubenFragment extends BaseFragment {
    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban configTaskTuban;
    /**
     * Child tables are queried only when this is true; otherwise initDatas leaves both lists empty
     * and the "none" text shows.
     */
    private boolean isParent;

    private View rootView;
    private RecyclerView recyclerView;
    private TextView tvNone;
    /**
     * Kept index-aligned with childTubans: each matching row appends one entry to both lists, so
     * position i in either list refers to the same child.
     */
    private final List<ConfigTaskInfo> childInfos = new ArrayList<>();
    private final List<ConfigTaskTuban> childTubans = new ArrayList<>();
    private OnChildTubanClickListener onChildTubanClickListener;
    private OnKeyBoardLister onKeyBoardLister;
    /**
     * 打开过的子图斑有修改
     */
    private boolean checkChange = false;
    private StringBuffer error = new StringBuffer();

    /**
     * The no-argument form leaves taskInfo and configTaskTuban null and isParent false, so
     * initDatas always shows an empty list for it.
     */
    public ConfigChildTaskTubenFragment() {
    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigChildTaskTubenFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban configTaskTuban, boolean isParent) {
        this.taskInfo = taskInfo;
        this.configTaskTuban = configTaskTuban;
        this.isParent = isParent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_config_child_tuban, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.child_tuban_recyclerview);
        tvNone = (TextView) rootView.findViewById(R.id.tv_child_tuban_none);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter must be set before initDatas runs, because initDatas calls
        // notifyDataSetChanged on recyclerView.getAdapter().
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_config_child_tuban, parent, false);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final ConfigTaskInfo info = childInfos.get(position);
                final ConfigTaskTuban tuban = childTubans.get(position);
                TextView tvName = (TextView) holder.itemView.findViewById(R.id.tv_child_tuban_name);
                TextView tvTask = (TextView) holder.itemView.findViewById(R.id.tv_child_tuban_task);
                // The label prefers f_tbbh and falls back to f_tbmc when f_tbbh is empty or is the
                // literal text "null".
                String name = tuban.getFieldValue("f_tbbh");
                if (TextUtils.isEmpty(name) || "null".equals(name)) {
                    name = tuban.getFieldValue("f_tbmc");
                }
                tvName.setText(StringUtil.getString(name, "null", ""));
                tvTask.setText(StringUtil.getString(info.f_bizname, "null", ""));
                // The listener field is read at click time, so a listener registered after binding
                // still receives taps.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onChildTubanClickListener != null) {
                            onChildTubanClickListener.onTubanClick(info, tuban);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return childTubans.size();
            }
        });
        initDatas();
        return rootView;
    }

    private void initDatas() {
        childInfos.clear();
        childTubans.clear();
        // Every condition must hold before anything is loaded; an empty f_tableid is excluded
        // because each child is matched by comparing its f_parentobjid with it.
        if (isParent && taskInfo != null && configTaskTuban != null && !TextUtils.isEmpty(taskInfo.f_tableid)) {
            String xmid = configTaskTuban.getFieldValue(BaseField.fxmid);
            // Built from CONFIG_TASK_PATH and the parent's table name; for example, table "abc"
            // gives CONFIG_TASK_PATH/abc.db. Child tables are read from this same file.
            String dbPath = SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db";
            if (!TextUtils.isEmpty(xmid) && new File(dbPath).exists()) {
                ConfigTaskDao dao = new ConfigTaskHelper(dbPath);
                // Only entries whose f_parentobjid equals the parent's f_tableid count as
                // children; the parent's own entry and unrelated tasks are skipped.
                for (ConfigTaskInfo info : dao.getAllConfigTaskInfos(ConfigTaskInfo.class)) {
                    if (!taskInfo.f_tableid.equals(info.f_parentobjid)) {
                        continue;
                    }
                    List<TaskField> fields = dao.getTaskFieldsByTableName(TaskField.class, info.f_tablename);
                    // Each child table gets its own data manager, built with that table's field
                    // list.
                    ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), dbPath, info.f_tablename, fields);
                    // Selects the child rows whose f_xmid matches the parent's value; a null
                    // result adds nothing.
                    List<ConfigTaskTuban> tubans = dataManager.selectDatas(BaseField.fxmid + " = ?", new String[]{xmid}, null, null, error);
                    if (tubans != null) {
                        for (ConfigTaskTuban tuban : tubans) {
                            // The same info is added once per row. For example, a child task with
                            // three matching rows contributes three entries to each list.
                            childInfos.add(info);
                            childTubans.add(tuban);
                        }
                    }
                }
            }
        }
        recyclerView.getAdapter().notifyDataSetChanged();
        tvNone.setVisibility(childTubans.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The rootView check covers calls that arrive before onCreateView; at that point
        // recyclerView and tvNone are still null.
        if (!hidden && rootView != null) {
            initDatas();
        }
    }

    @Override
    public void setOnKeyBoardLister(OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public boolean checkChange() {
        return checkChange;
    }

    public void setCheckChange(boolean checkChange) {
        this.checkChange = checkChange;
    }

    /**
     * Receives the child's task info together with the row that was tapped, taken from the same
     * position in both lists.
     */
    public interface OnChildTubanClickListener {
        void onTubanClick(ConfigTaskInfo childTaskInfo, ConfigTaskTuban childTuban);
    }

    public void setOnChildTubanClickListener(OnChildTubanClickListener onChildTubanClickListener) {
        this.onChildTubanClickListener = onChildTubanClickListener;
    }
}
