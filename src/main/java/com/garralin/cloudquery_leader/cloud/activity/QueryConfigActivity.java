/*
 * Lets the user pick which cloud analysis types a query runs, and stores the choice on the app
 * object as one string joined by "、". onCreate must call initUI before initData, because initData
 * attaches the adapter to the RecyclerView that initUI looks up. initData builds typeList from
 * Constant.CLOUD_ANALYZE_TYPE, keeping only the types that resolve to a CloudQueryItem against the
 * app's cloud node list, and pre-selects those named in the saved string. Row taps toggle the
 * selection in place. The OK button joins the selected names back together, saves them if they
 * differ, sets a "user" preference flag and then closes.
 */
package com.garralin.cloudquery_leader.cloud.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.adapter.QueryConfigAdapter;
import com.garralin.cloudquery_leader.cloud.bean.CloudAnalyseEntity;
import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.util.CloudUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 查询配置
 */
public class QueryConfigActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private QueryConfigAdapter adapter;

    private Button btn;

    /**
     * Shared by the adapter and the OK handler; each entry's isSel flag is the only selection
     * state.
     */
    private List<CloudAnalyseEntity> typeList = new ArrayList<>();

    private void initData() {
        String types = app.getAnalyzeTypes();
        // When nothing is saved, all four default types are written back, so the app value is
        // non-empty from here on.
        if (TextUtils.isEmpty(types)) {
            types = "地类分析、权属分析、基本农田分析、规划分析";
            app.setAnalyzeTypes(types);
        }

        String[] analyse = types.split("、");

        for (int i = 0; i < Constant.CLOUD_ANALYZE_TYPE.length; i++) {
            // A type with no matching query item gets no row, so it can be neither shown nor
            // selected.
            CloudQueryItem queryItem = CloudUtil.getCloudQueryItemFromAnalyzeType(Constant.CLOUD_ANALYZE_TYPE[i], app.getCloudNodeList());
            if (queryItem != null) {
                CloudAnalyseEntity analyseEntity = new CloudAnalyseEntity(queryItem);

                if (analyse != null && analyse.length > 0) {
                    for (int j = 0; j < analyse.length; j++) {
                        // This matches the constant type name, while the OK handler writes
                        // analyseName, so the two must be equal for a saved choice to show as
                        // selected again.
                        if (Constant.CLOUD_ANALYZE_TYPE[i].equals(analyse[j])) {
                            analyseEntity.isSel = true;
                        }
                    }
                }
                typeList.add(analyseEntity);
            }
        }

        adapter = new QueryConfigAdapter(typeList);
        adapter.setOnItemClickListener(new QueryConfigAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Flips the flag on the shared entry and redraws only that row; nothing is saved
                // until OK is pressed.
                typeList.get(position).isSel = !typeList.get(position).isSel;
                adapter.notifyItemChanged(position);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void initUI() {

        recyclerView = (RecyclerView) findViewById(R.id.activity_queryconfig_recyclerview);
        btn = (Button)findViewById(R.id.activity_queryconfig_ok);

        recyclerView.setLayoutManager(new LinearLayoutManager(m_Activity, LinearLayoutManager.VERTICAL, false));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names are joined in typeList order, which is the constant array order, so
                // the comparison below treats the same set saved in a different order as a change.
                StringBuffer types = new StringBuffer();
                for (CloudAnalyseEntity type : typeList) {
                    if (type.isSel) {
                        types.append(type.analyseName);
                        types.append("、");
                    }
                }
                // An empty selection returns before finish(), so the screen stays open for another
                // try.
                if(types.length() == 0){
                    ToastUtil.showMsg(m_Activity, "请至少选择一种分析类型！");
                    return;
                } else {
                    // Removes the trailing separator, e.g. "地类分析、规划分析、" becomes "地类分析、规划分析".
                    types.deleteCharAt(types.length() - 1);
                    if(types.toString().equals(app.getAnalyzeTypes())){
                        ToastUtil.showMsg(m_Activity, "查询配置未修改！");
                    } else {
                        app.setAnalyzeTypes(types.toString());
                        ToastUtil.showMsg(m_Activity, "查询配置修改成功！");
                        // The flag is set only when the stored string actually changed.
                        SharedPrefrencesUtil.saveData(mContext, "user", "isZrbhqConfigModify", true);
                    }
                }
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_config);
        setTitle("查询配置");
        initUI();
        initData();
    }

}
