/*
 * Lets the user apply for work areas under a task. The user first picks a task in
 * ApplyDetailAreaActivity, then one or more regions in RegionMultiSelectActivity, and OK submits
 * the task id and the comma-joined region ids through regTaskZyq on a worker thread.
 * onActivityResult stores the chosen task (a TaskBiz or LownerConfigInfo), its level and the
 * region ids, which registZyq later reads. The task must come first because the region picker
 * needs its level and id. A progress dialog covers the request, the outcome is shown as a toast,
 * and success closes the screen.
 */
package com.garralin.cloudquery_leader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.regist.RegionBean;
import com.garralin.cloudquery_leader.regist.activity.RegionMultiSelectActivity;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.List;

public class ApplyAreaActivity extends Activity {
    /**
     * REQUEST_RWMC starts the task picker; a REQUEST_ZYQ result sets a single region, while the
     * multi-select picker uses the literal code 223.
     */
    public static final int REQUEST_RWMC = 1001;
    public static final int REQUEST_ZYQ = 1002;

    private SurveyApp app;
    private View back;
    private TextView tvTitle;
    private TextView chooseRwmcTv;
    private TextView chooseZyqTv;
    private View ok;
    private BizRoot bizRoot;
    /**
     * Arrives as a String with the task result and is parsed with Integer.parseInt when the region
     * picker opens; a null or non-numeric value throws NumberFormatException there.
     */
    private String taskLevel;
    /**
     * Passed to regTaskZyq and appended to the result toast; nothing in this activity empties it
     * between submissions.
     */
    private StringBuffer strErr = new StringBuffer();
    private ProgressDialog progressDialog;
    /**
     * Comma-joined region ids from the multi-select result, e.g. "1,2"; null when the list came
     * back empty.
     */
    private String zyqIds;
    private RegionBean zyqBean;

    /**
     * Checks the labels on screen, task before area, so only the first missing choice is reported.
     */
    private boolean checkParams(){
        boolean result = true;
        String msg = null;
        if(TextUtils.isEmpty(chooseRwmcTv.getText())){
            result = false;
            msg = "请选择任务名称!";
        }else if(TextUtils.isEmpty(chooseZyqTv.getText())){
            result = false;
            msg = "请选择作业区!";
        }
        if(!result){
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    private void initView(){
        back = findViewById(R.id.bluetitle_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvTitle = (TextView) findViewById(R.id.bluetitle_tv);
        tvTitle.setText("申请作业区");

        findViewById(R.id.choose_rwmc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(ApplyAreaActivity.this, ApplyDetailAreaActivity.class);
                ApplyAreaActivity.this.startActivityForResult(intent,REQUEST_RWMC);
            }
        });

        chooseRwmcTv = (TextView) findViewById(R.id.tv_choose_rwmc);
        findViewById(R.id.choose_zyq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task label is filled only by a task result, which also sets the taskLevel
                // parsed below.
                if(TextUtils.isEmpty(chooseRwmcTv.getText())){
                    Toast.makeText(ApplyAreaActivity.this,"请先选择任务名称!",Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent(ApplyAreaActivity.this, RegionMultiSelectActivity.class);
                    RegionBean startRegion = new RegionBean();
                    startRegion.setId(Common.AREACODE);
                    intent.putExtra("maxLevel", Integer.parseInt(taskLevel));
                    String bizId = null;
                    // Each task kind keeps its id in a different field; any other BizRoot leaves
                    // bizId null.
                    if (bizRoot instanceof TaskBiz) {
                        bizId = ((TaskBiz) bizRoot).getId();
                    } else if (bizRoot instanceof LownerConfigInfo) {
                        bizId = ((LownerConfigInfo) bizRoot).lowerId;
                    }
                    intent.putExtra("bizId", bizId);
                    ApplyAreaActivity.this.startActivityForResult(intent, 223);
                }
            }
        });

        chooseZyqTv = (TextView) findViewById(R.id.tv_choose_zyq);
        ok = findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkParams()){
                    registZyq();
                }
            }
        });

    }

    /**
     * Checks the stored task and ids that the request actually uses, on top of the labels checked
     * in checkParams.
     */
    private void registZyq(){
        if(bizRoot == null) {
            Toast.makeText(this, "请选择任务名称!", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(zyqIds)) {
            Toast.makeText(this,"请选择作业区!",Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is created when needed and dropped after each request, so each submission
        // gets a fresh one.
        if(progressDialog == null){
            progressDialog = ProgressDilogUtil.getProgressDialog(this);
        }
        progressDialog.setTitle("请稍候");
        progressDialog.show();
        // regTaskZyq runs on a worker thread; its result is posted back to the UI thread before
        // any view or dialog is touched.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                String bizId = null;
                if (bizRoot instanceof TaskBiz) {
                    bizId = ((TaskBiz) bizRoot).getId();
                } else if (bizRoot instanceof LownerConfigInfo) {
                    bizId = ((LownerConfigInfo) bizRoot).lowerId;
                }
                // Reads bizId the same way as the region picker; strErr is passed in and its text
                // is appended to whichever toast follows.
                final boolean isSeccess = app.getSurveyLogic().regTaskZyq(bizId,zyqIds, strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if(isSeccess) {
                            ToastUtil.showMsgInCenterLong(ApplyAreaActivity.this, "申请作业区成功，请等待审核！" + strErr);
                            finish();
                        }else{
                            ToastUtil.showMsgInCenterLong(ApplyAreaActivity.this,"注册任务区失败!"+ strErr);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing.
        if(resultCode == RESULT_OK) {
            String str = null;
            if (requestCode == REQUEST_RWMC) {
                // A new task replaces bizRoot and taskLevel but leaves earlier picked regions and
                // zyqIds as they were.
                bizRoot = (BizRoot) data.getSerializableExtra("bizRoot");
                taskLevel = data.getStringExtra("taskLevel");
                if(bizRoot instanceof TaskBiz){
                    str = ((TaskBiz) bizRoot).getName();
                    chooseRwmcTv.setText(str);
                }else if(bizRoot instanceof LownerConfigInfo){
                    str = ((LownerConfigInfo) bizRoot).configTaskName;//调查方案名称
                    chooseRwmcTv.setText(str);
                }
            } else if(requestCode == REQUEST_ZYQ) {
                zyqBean = (RegionBean) data.getSerializableExtra("region");
                chooseZyqTv.setText(zyqBean.getName());
            }else if (requestCode == 223) {//多选地区信息
                // Names and ids are joined in list order, e.g. A (id 1) and B (id 2) show "A,B"
                // and store "1,2"; a null or empty list clears both.
                List<RegionBean> regionList = (List<RegionBean>) data.getExtras().getSerializable("regionList");
                if (regionList != null && regionList.size() > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    StringBuilder stringBuilder2 = new StringBuilder();
                    for (RegionBean region : regionList) {
                        stringBuilder.append(region.getName()).append(",");
                        stringBuilder2.append(region.getId()).append(",");
                    }
                    // 删除末尾,号
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    stringBuilder2.deleteCharAt(stringBuilder2.length() - 1);
                    chooseZyqTv.setText(stringBuilder);
                    zyqIds = stringBuilder2.toString();
                } else {
                    zyqIds = null;
                    chooseZyqTv.setText("");
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_area);
        // registZyq reaches regTaskZyq through this app object.
        app = (SurveyApp) getApplication();
        initView();
    }
}
