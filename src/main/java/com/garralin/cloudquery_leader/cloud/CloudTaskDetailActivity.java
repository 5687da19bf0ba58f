/*
 * Shows the detail of one cloud query. It reads every basic query record through CloudDbManager,
 * picks the one whose bh equals the "cloudbh" extra, and fills six text views from it. A failed
 * read only shows a toast and continues with whatever list came back. An unmatched number shows a
 * toast and a placeholder record that carries only that number.
 */
package com.garralin.cloudquery_leader.cloud;

import android.os.Bundle;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.bean.CloudService;
import com.garralin.cloudquery_leader.cloud.bean.CloudServiceState;
import com.garralin.cloudquery_leader.cloud.bean.Constant;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 云查询任务详情：按 Intent 中的编号 "cloudbh" 从本地云查询记录中找到该任务，显示编号、
 * 请求时间、分析内容、位置、面积与分析状态
 */
public class CloudTaskDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_task_detail);
        setTitle("云查询详情");

        // String.valueOf turns a missing extra into the text "null", so the lookup below still
        // runs and reports that number as not found.
        String cloudBh = String.valueOf(getIntent().getStringExtra("cloudbh"));
        List<CloudService> services = new ArrayList<>();
        StringBuffer err = new StringBuffer();
        if (!CloudDbManager.getInstance(this).getBasicCloudQuerysFromDb(services, err)) {
            ToastUtil.showMsg(this, "获取云查询失败！" + err);
        }
        CloudService service = null;
        for (CloudService item : services) {
            if (cloudBh.equals(item.bh)) {
                service = item;
                break;
            }
        }
        if (service == null) {
            ToastUtil.showMsg(this, "未找到编号为" + cloudBh + "的云查询");
            // The placeholder lets the view filling below run without null checks; its other
            // fields keep the CloudService defaults.
            service = new CloudService();
            service.bh = cloudBh;
        }
        ((TextView) findViewById(R.id.cloud_task_bh)).setText(service.bh);
        ((TextView) findViewById(R.id.cloud_task_time)).setText(StringUtil.getString(service.requestTime, ""));
        ((TextView) findViewById(R.id.cloud_task_type)).setText(StringUtil.getString(service.analyzeType_choose, ""));
        ((TextView) findViewById(R.id.cloud_task_location)).setText(StringUtil.getString(service.regionName, "")
                + StringUtil.getString(service.locationName, ""));
        ((TextView) findViewById(R.id.cloud_task_area)).setText(Constant.DF_CLOUD_RESULT_DISPLAY.format(service.mj) + "亩");
        ((TextView) findViewById(R.id.cloud_task_state)).setText(getStateName(service.state));
    }

    /**
     * Maps the four listed state constants to display text; any other value shows "无记录".
     */
    private String getStateName(int state) {
        switch (state) {
            case CloudServiceState.Analysing:
                return "分析中";
            case CloudServiceState.Analyse_Done:
                return "分析完成";
            case CloudServiceState.Analyse_Fail:
                return "分析失败";
            case CloudServiceState.Analyse_NoSend:
                return "未发送";
            default:
                return "无记录";
        }
    }
}
