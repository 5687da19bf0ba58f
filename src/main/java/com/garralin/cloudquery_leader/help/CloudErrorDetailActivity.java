/*
 * Shows the details of one cloud error report held on the application object. It displays the
 * stored user name, report time, phone model and Android version, description, error type, the
 * record numbers of the cloud records the report refers to, any attached pictures and at most one
 * reply. onCreate reads the entity first, then initView binds the views and sets their layout
 * managers, and then initData fills them. That order matters because initData and its helpers
 * dereference both the entity and the views without null checks.
 */
package com.garralin.cloudquery_leader.help;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.db.CloudDbManager;
import com.garralin.cloudquery_leader.entity.AnswerName;
import com.garralin.cloudquery_leader.help.adapter.AskQuestionPicAdapter;
import com.garralin.cloudquery_leader.help.adapter.QuestionAnswerAdapter;
import com.garralin.cloudquery_leader.help.bean.Answer;
import com.garralin.cloudquery_leader.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CloudErrorDetailActivity extends BaseActivity {

    private ImageView iv_asker;
    private TextView tv_asker_name;
    private TextView tv_ask_time;
    private TextView tv_phone_type;
    private TextView tv_version_android;
    private TextView tv_ask_content;
    private TextView tv_errortype;
    private TextView tv_recordnum;
    private RecyclerView askPicRecyclerView;
    private AskQuestionPicAdapter picAdapter;
    private RecyclerView answerRecyclerView;
    private View answerNoneView;
    /**
     * Backing list handed to answerAdapter; initAnswerView clears and refills it, so it holds the
     * single reply or nothing.
     */
    private List<Answer> answers = new ArrayList<>();
    private QuestionAnswerAdapter answerAdapter;

    private CloudErrorEntity mCloudErrorEntity;
    /**
     * Passed to CloudDbManager.getCloudNumsByIds as its error-message buffer.
     */
    private StringBuffer mStrErr = new StringBuffer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_error_detail);
        // The entity must already be set on the application object before this activity starts,
        // because initData and its helpers use it directly.
        mCloudErrorEntity = app.getCloudErrorEntity();
        initView();
        initData();
    }

    private void initView() {
        setTitle("详情");
        iv_asker = (ImageView) findViewById(R.id.cloud_error_detail_asker_iv);
        tv_asker_name = (TextView) findViewById(R.id.cloud_error_detail_asker_name);
        tv_ask_time = (TextView) findViewById(R.id.cloud_error_detail_ask_time);
        tv_phone_type = findViewById(R.id.phone_model);
        tv_version_android = findViewById(R.id.android_version);
        tv_ask_content = (TextView) findViewById(R.id.cloud_error_detail_ask_desc);
        tv_errortype = (TextView) findViewById(R.id.cloud_error_detail_ask_type);
        tv_recordnum = (TextView) findViewById(R.id.cloud_error_detail_record);
        askPicRecyclerView = (RecyclerView) findViewById(R.id.cloud_error_detail_ask_recyclerview);
        // Attached pictures are laid out three per row.
        askPicRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        answerRecyclerView = (RecyclerView) findViewById(R.id.cloud_error_detail_answers_recyclerview);
        answerRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        answerRecyclerView.setHasFixedSize(true);
        answerRecyclerView.setNestedScrollingEnabled(false);
        answerNoneView = findViewById(R.id.cloud_error_detail_answer_none);
    }

    private void initData() {
        // The name shown comes from the "username" entry of the "user" preferences, with an empty
        // string as the default, rather than from the entity.
        String name = (String) SharedPrefrencesUtil.getData(mContext, "user", "username", "");
        tv_asker_name.setText(name);
        iv_asker.setImageResource(R.drawable.new_user_icon);
        tv_ask_time.setText(mCloudErrorEntity.getCreateTime());
        tv_phone_type.setText("来自"+mCloudErrorEntity.getPhonetype()+"手机");
        tv_version_android.setText("Android"+mCloudErrorEntity.getVersion_android());
        // A null or empty description hides its row entirely instead of leaving a blank line.
        if (TextUtils.isEmpty(mCloudErrorEntity.getContent())) {
            tv_ask_content.setVisibility(View.GONE);
        } else {
            tv_ask_content.setVisibility(View.VISIBLE);
            tv_ask_content.setText(mCloudErrorEntity.getContent());
        }
        String error_name = mCloudErrorEntity.getErrorType();
        tv_errortype.setText(error_name);
        initCloudBhView();
        initAskPicView();
        initAnswerView();
    }

    /**
     * Turns the entity's comma-separated cloud ids into a line of record numbers. For example,
     * "12,,34" splits into "12", "" and "34". The empty piece is dropped, so only 12 and 34 are
     * looked up, and stored numbers "7" and "A3" would display as "NO.7,  A3".
     */
    private void initCloudBhView() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(mCloudErrorEntity.getCloudids())){
            String [] cloudIds = mCloudErrorEntity.getCloudids().split(",");
            if (cloudIds!=null && cloudIds.length>0){
                List<String> idList = new ArrayList<>();
                for (int i = 0; i < cloudIds.length; i++) {
                    if (!TextUtils.isEmpty(cloudIds[i])){
                        idList.add(cloudIds[i]);
                    }
                }
                List<String> cloudnums = new ArrayList<>();
                // The lookup fills cloudnums and reports success as a boolean. If it fails or
                // finds nothing, sb stays empty and the record line is cleared.
                if (CloudDbManager.getInstance(mContext).getCloudNumsByIds(idList,cloudnums, mStrErr)==true){
                    if (CollectionUtil.isNotEmpty(cloudnums)){
                        for (String num : cloudnums) {
                            // A comma is written only between entries, so the text never starts or
                            // ends with one.
                            if(sb.length() > 0) sb.append(",");
                            // Numbers that StringUtil.isNumeric accepts get a "NO." prefix, and
                            // the others get two spaces, so both kinds line up.
                            sb.append(StringUtil.isNumeric(num)?"NO.":"  ").append(num);
                        }
                    }
                }
            }
        }
        tv_recordnum.setText(sb.toString());

    }

    private void initAskPicView() {
        // With no pictures the grid is hidden and no adapter is created.
        if (CollectionUtil.isEmpty(mCloudErrorEntity.getPics())) {
            askPicRecyclerView.setVisibility(View.GONE);
        } else {
            askPicRecyclerView.setVisibility(View.VISIBLE);
            // The adapter and its click listener are attached only on the first call.
            if (picAdapter == null) {
                picAdapter = new AskQuestionPicAdapter(mCloudErrorEntity.getPics());
                askPicRecyclerView.setAdapter(picAdapter);
                picAdapter.setOnItemClickListener(new AskQuestionPicAdapter.OnItemClickListener() {
                    @Override
                    public void select(int pos) {

                    }

                    @Override
                    public void preview(int pos) {
                        Intent intent = new Intent(mContext, PicShowActivity.class);
                        intent.putExtra("tag", 2);
                        intent.putExtra("pos", pos);
                        // The picture list is put on the application object before PicShowActivity
                        // starts, so the viewer can open it at pos.
                        app.setPicList(mCloudErrorEntity.getPics());
                        startActivity(intent);
                    }

                    @Override
                    public void takepic(int pos) {

                    }
                });
            }
        }
    }

    private void initAnswerView() {
        // A null or empty reply shows the no-answer placeholder in place of the list.
        if (TextUtils.isEmpty(mCloudErrorEntity.getAnswer())) {
            answerNoneView.setVisibility(View.VISIBLE);
            answerRecyclerView.setVisibility(View.GONE);
        } else {
            answerNoneView.setVisibility(View.GONE);
            answerRecyclerView.setVisibility(View.VISIBLE);
            // The list is cleared first, so it never holds more than this one reply, even if this
            // method runs again.
            answers.clear();
            Answer answer = new Answer();
            answer.setContent(mCloudErrorEntity.getAnswer());
            answer.setTime(mCloudErrorEntity.getReplyTime());
            answers.add(answer);
            // The first call creates and attaches the adapter, and later calls only notify it that
            // answers changed.
            if (answerAdapter == null) {
                answerAdapter = new QuestionAnswerAdapter(app, app.getUserID(), false, answers, AnswerName.helpQuestion);
                answerRecyclerView.setAdapter(answerAdapter);
            } else {
                answerAdapter.notifyDataSetChanged();
            }
        }
    }
}
