/*
 * Lets the user pick a job rank. The rank list is loaded on a worker thread, and the entry
 * matching the rank passed from the previous page is marked; if none matches, the "其他" entry is
 * marked instead. The list is shown in a RecyclerView. Tapping an ordinary rank saves it at once,
 * while tapping "其他" reveals a text box whose value is saved through the title-bar button. Both
 * paths end in updateJobRank, which calls the server off the UI thread and, on success, stores the
 * rank locally and returns it to the caller as the "result_info" extra.
 */
package com.garralin.cloudquery_leader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.entity.JobRank;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import app.recycler.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class ModifyJobRankActivity extends BaseActivity {

    //上个页面选中的职级名称
    public static final String EXTRA_LAST_RANK = "last_jobrank";
    private RecyclerView recycler;//职级列表
    /**
     * Handed to the adapter through setItems. initData refills this same object in place, so the
     * adapter keeps reading the current data.
     */
    private List<JobRank> jobRankList=new ArrayList<>();
    /**
     * Written on the worker thread and read only in the UI-thread callback posted after that
     * write.
     */
    private boolean isGetData;
    private boolean isUpdate;
    private CommonAdapter<JobRank> commonAdapter;
    /**
     * Error text filled by the survey logic calls. Loading and updating share this one buffer, and
     * its content is appended to the failure toasts.
     */
    private StringBuffer strErr=new StringBuffer();
    /**
     * Rank name from the previous page. When it is null or empty, no row starts selected.
     */
    private String mLastSelName;
    private TextView titleRightTv;
    private EditText et_input_job_rank;
    private View ly_input_job_rank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_job_rank);
        mLastSelName=getIntent().getStringExtra(EXTRA_LAST_RANK);
        // initUI must run first, because initClick and initData both use the views and adapter it
        // creates.
        initUI();
        initClick();
        initData();
    }

    private void initClick() {
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so whitespace-only text counts as empty and shows the
                // prompt instead of starting an update.
                if (TextUtils.isEmpty(et_input_job_rank.getText().toString().trim()) || "".equals(et_input_job_rank.getText().toString().trim())){
                    ToastUtil.showMsgInCenterShort(mContext,"请输入职级");
                    return;
                }
                updateJobRank(et_input_job_rank.getText().toString().trim());
            }
        });
    }

    private void initData() {
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final List<JobRank> jobRanksTmp=new ArrayList<JobRank>();
                // Fills a local temporary list so that the shared list and the adapter are touched
                // only on the UI thread.
                isGetData=app.getSurveyLogic().getJobRank(jobRanksTmp,strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isGetData){
                            jobRankList.clear();
                            jobRankList.addAll(jobRanksTmp);
                            if (TextUtils.isEmpty(mLastSelName)){
                                //如果没有传递上个页面的职级，就将列表中职级选中全设置为false
                                for (JobRank jobRank:jobRankList
                                ) {
                                    jobRank.setSel(false);
                                }
                            }else {
                                // Example: with last rank "A" and list [A, B], only A is selected.
                                // With last rank "X", nothing matches, so hasLastSel stays false
                                // and the fallback below runs.
                                boolean hasLastSel=false;
                                for(JobRank jobRank:jobRankList){
                                    if (jobRank.getName().equals(mLastSelName)){
                                        jobRank.setSel(true);
                                        hasLastSel=true;
                                    }else{
                                        jobRank.setSel(false);
                                    }
                                }
                                //如果获取到的所有职级中不包含上个页面的职级，默认选中其他
                                if (!hasLastSel){
                                    // Marks only the first row named "其他". If the list has no such
                                    // row, nothing ends up selected.
                                    for(JobRank jobRank:jobRankList){
                                        if (jobRank.getName().equals("其他")){
                                            jobRank.setSel(true);
                                            break;
                                        }

                                    }
                                }
                            }
                            // Needed because the list was changed in place, and the adapter
                            // already holds this same list from initUI.
                            commonAdapter.notifyDataSetChanged();
                        }else{
                            ToastUtil.showMsgInCenterLong(mContext,"获取职级信息失败："+strErr.toString());
                        }
                    }
                });}

        });
    }



    private void initUI() {
        setTitle("职级");
        titleRightTv= (TextView) findViewById(R.id.title_right_tv);
        titleRightTv.setText("完成");
        ly_input_job_rank=findViewById(R.id.ly_input_job_rank);
        et_input_job_rank= (EditText) findViewById(R.id.et_input_job_rank);
        recycler= (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        commonAdapter=new CommonAdapter<JobRank>(this, JobRank.class,R.layout.item_job_rank_select) {
            @Override
            protected void convert(CommonViewHolder holder, final JobRank jobRank, int position) {
                LinearLayout item_layout= (LinearLayout) holder.getView(R.id.item_layout);
                TextView tv_name= (TextView) holder.getView(R.id.tv_name);
                TextView tv_num= (TextView) holder.getView(R.id.tv_num);
                tv_name.setText(jobRank.getName());
                ImageView item_job_rank_iv_sel= (ImageView) holder.getView(R.id.item_job_rank_iv_sel);
                // The selection icon's state mirrors the item's isSel flag, so changing the flags
                // and then notifying the adapter redraws the checkmarks.
                item_job_rank_iv_sel.setSelected(jobRank.isSel());
                item_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears every flag before marking the tapped item, so at most one row
                        // stays selected.
                        for(JobRank jobRank:jobRankList){
                            jobRank.setSel(false);
                        }
                        jobRank.setSel(true);
                        notifyDataSetChanged();
                        // Choosing "其他" does not save anything yet. It shows the input field and
                        // keyboard, and saving waits for the title-bar button set up in initClick.
                        if (jobRank.getName().equals("其他")){
                            titleRightTv.setVisibility(View.VISIBLE);
                            ly_input_job_rank.setVisibility(View.VISIBLE);
                            et_input_job_rank.requestFocus();
                            InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(et_input_job_rank,0);
                        }else {
                            // Hides the input and the button again in case "其他" was tapped
                            // earlier.
                            ly_input_job_rank.setVisibility(View.GONE);
                            titleRightTv.setVisibility(View.GONE);
                            updateJobRank(jobRank.getName());
                        }

                    }
                });
            }
        };
        recycler.setAdapter(commonAdapter);
        commonAdapter.setItems(jobRankList);
    }


    private void updateJobRank(final String rankName) {
        // The dialog comes from BaseActivity and is shown only when it exists. The UI callback
        // dismisses it before handling the result.
        if(progressDialog!=null){
            progressDialog.show();
        }
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Only the rank argument is supplied; every other field is passed as null.
                isUpdate=app.getSurveyLogic().updateUserInfo(null,null,null,rankName,null,null,null,strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(progressDialog!=null&&progressDialog.isShowing())
                            progressDialog.dismiss();
                        if(isUpdate){
                            // On success, the rank is written through SharedPrefrencesUtil under
                            // "user" and "zwzc" before the result is set and the activity closes.
                            SharedPrefrencesUtil.saveData(mContext,"user","zwzc",rankName);
                            Intent intent=new Intent();
                            intent.putExtra("result_info",rankName);
                            setResult(RESULT_OK,intent);
                            finish();
                        }else{
                            // On failure, the activity stays open so the user can choose again.
                            ToastUtil.showMsgInCenterLong(mContext,"修改职级失败:"+strErr.toString());
                        }
                    }
                });
            }
        });

    }
}
