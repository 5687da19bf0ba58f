/*
 * Shows a help question stored on the application object together with the answers saved for it in
 * the local help database. onCreate registers the activity with ActivityCollector, loads the
 * question's answers into answers and keeps the first one. initView then binds the views and the
 * back button, and initData fills them. Whether the answer list or the no-answer placeholder is
 * shown depends only on whether that first answer exists. onDestroy removes the activity from
 * ActivityCollector again.
 */
package com.garralin.cloudquery_leader.help;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.entity.AnswerName;
import com.garralin.cloudquery_leader.help.adapter.AskQuestionPicAdapter;
import com.garralin.cloudquery_leader.help.adapter.QuestionAnswerAdapter;
import com.garralin.cloudquery_leader.help.bean.Answer;
import com.garralin.cloudquery_leader.help.bean.HelpQuestion;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HelpAnswerActivity extends Activity {

    /**
     * The question being shown, read from the application in onCreate. When it is null the
     * question fields stay unfilled, and only the avatar and the answer area are set.
     */
    private HelpQuestion helpQuestion;

    // 问题提问者头像
    private ImageView questionDetailAskerIv;
    // 问题提问者名称
    private TextView questionDetailAskerName;
    // 问题提问时间
    private TextView questionDetailAskTime;
    // 问题描述
    private TextView questionDetailAskDesc;
    // 问题描述里的图片的容器
    private RecyclerView questionDetailAskRecyclerview;
    private AskQuestionPicAdapter askQuestionPicAdapter;
    // 问题类型
    private TextView questionDetailAskType;

    private TextView phoneModel;    //手机型号
    private TextView androidVersion;    //android版本
    private TextView serious;   //严重程度

    // 回答列表展示区域的的容器
    private LinearLayout questionDetailAnswerView;
    // 回答列表展示区域的回答的数量
    private TextView questionDetailAnswerNum;
    // 回答列表展示区域的排序选项
    private LinearLayout questionDetailAnswerSort;
    // 回答列表展示区域的排序选项的文字
    private TextView questionDetailAnswerSortTv;
    // 回答列表展示区域的排序选项的向下的向量图
    private ImageView questionDetailAnswerSortIv;
    // 回答列表展示区域的回答列表
    private RecyclerView questionDetailAnswersRecyclerview;
    /**
     * Filled by HelpDbManager.getAnswersFromDb in onCreate; the adapter receives a copy of it, not
     * this list.
     */
    private List<Answer> answers = new ArrayList<>();
    private QuestionAnswerAdapter answerAdapter = null;
    // 没有回答时的显示区域
    private TextView questionDetailAnswerNone;

    private SurveyApp mApp;
    /**
     * The first loaded answer, or null when there is no question, the lookup fails or it returns
     * no rows. initData uses it only to choose between the list and the placeholder.
     */
    private Answer answer;

    // 页面标题
    private TextView bluetitleTv;
    // 标题的返回按钮
    private View bluetitleBack;

    /**
     * The pattern puts two spaces between date and time in the displayed ask time.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
    private HelpDbManager helpDbManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this);
        setContentView(R.layout.question_answer_detail_help_layout);
        helpDbManager = HelpDbManager.getInstance(this);
        mApp = (SurveyApp)getApplication();
        helpQuestion = mApp.getHelpQuestion();
        // Cleared before loading so the list holds only rows for this question.
        answers.clear();
        StringBuffer tips = new StringBuffer();
        // The null check comes first, so the database is not queried when there is no question. A
        // false result or an empty list leaves answer null.
        if (helpQuestion != null && helpDbManager.getAnswersFromDb(helpQuestion.getId(), answers, tips) && answers.size() != 0) {
            answer = answers.get(0);
            answer.setTime(answer.getTime());
        }
        // initView must run before initData, which writes into the views it binds.
        initView();
        initData();
    }

    private void initData() {
        int defImgId;
        // The expert avatar is used only when the boolean "man" entry in "type" is true.
        // Otherwise, including when it was never stored, the user picture is used.
        boolean boolean_expert = (boolean) SharedPrefrencesUtil.getData(this, "type", "man", false);
        if (boolean_expert) {
            defImgId = R.drawable.expert_head_img;
        } else {
            defImgId = R.drawable.user_pic;
        }
        Glide.with(this)
                .load(defImgId)
                .into(questionDetailAskerIv);
        if (helpQuestion != null) {
            // The asker name is the current app user's name, not a field of the question.
            questionDetailAskerName.setText(mApp.getUserName());
            // The question id is read as a creation time in epoch milliseconds. An id that is not
            // a decimal long makes parseLong throw NumberFormatException.
            questionDetailAskTime.setText(sdf.format(new Date(Long.parseLong(helpQuestion.getId()))));
            questionDetailAskDesc.setText(helpQuestion.getDesc());
            // Model and release are taken from the device running the app through Build, not from
            // the stored question.
            phoneModel.setText("来自"+Build.MODEL+"手机");
            androidVersion.setText("Android"+Build.VERSION.RELEASE);
            serious.setText(helpQuestion.getSerious());
            // Question pictures are shown three per row.
            questionDetailAskRecyclerview.setLayoutManager(new GridLayoutManager(this, 3));
            askQuestionPicAdapter = new AskQuestionPicAdapter(helpQuestion.getPics());
            questionDetailAskRecyclerview.setAdapter(askQuestionPicAdapter);
            askQuestionPicAdapter.setOnItemClickListener(new AskQuestionPicAdapter.OnItemClickListener() {
                @Override
                public void select(int pos) {

                }

                @Override
                public void preview(int pos) {
                    Intent intent = new Intent(HelpAnswerActivity.this, PicShowActivity.class);
                    intent.putExtra("tag",2);
                    intent.putExtra("pos",pos);
                    ((SurveyApp)getApplication()).setPicList(helpQuestion.getPics());
                    startActivity(intent);

                }

                @Override
                public void takepic(int pos) {

                }
            });
            // Every question on this screen shows the same fixed type label.
            questionDetailAskType.setText("问题反馈");
        }
        if (answer != null) {
            // The list shows every loaded answer; answer is used only as the signal that there is
            // at least one.
            questionDetailAnswerView.setVisibility(View.VISIBLE);
            questionDetailAnswerNone.setVisibility(View.GONE);
            questionDetailAnswersRecyclerview.setLayoutManager(new LinearLayoutManager(this));
            List<Answer> answerList = new ArrayList<>();
            // The adapter receives its own copy, so later changes to the answers field do not
            // reach the displayed list.
            answerList.addAll(answers);
            answerAdapter = new QuestionAnswerAdapter(mApp, mApp.getUserID(), false, answerList, AnswerName.helpQuestion);
            questionDetailAnswersRecyclerview.setHasFixedSize(true);
            questionDetailAnswersRecyclerview.setNestedScrollingEnabled(false);
            questionDetailAnswersRecyclerview.setAdapter(answerAdapter);
        } else {
            questionDetailAnswerNone.setVisibility(View.VISIBLE);
            questionDetailAnswerView.setVisibility(View.GONE);
        }
    }

    private void initView() {

        bluetitleBack = findViewById(R.id.title_back);
        bluetitleTv = (TextView) findViewById(R.id.title_tv);
        bluetitleTv.setText("详情");
        // 问题提问者头像
        questionDetailAskerIv = (ImageView) findViewById(R.id.question_detail_asker_iv);
        // 问题提问者名称
        questionDetailAskerName = (TextView) findViewById(R.id.question_detail_asker_name);
        // 问题提问时间
        questionDetailAskTime = (TextView) findViewById(R.id.question_detail_ask_time);
        // 问题描述
        questionDetailAskDesc = (TextView) findViewById(R.id.question_detail_ask_desc);
        // 问题描述里的图片的容器
        questionDetailAskRecyclerview = (RecyclerView) findViewById(R.id.question_detail_ask_recyclerview);
        // 问题类型
        questionDetailAskType = (TextView) findViewById(R.id.question_detail_ask_type);
        //手机型号，Android版本，严重程度
        findViewById(R.id.phone_info_parent).setVisibility(View.VISIBLE);
        phoneModel = (TextView) findViewById(R.id.phone_model);
        androidVersion = (TextView) findViewById(R.id.android_version);
        serious = (TextView) findViewById(R.id.serious);
        // 回答列表展示区域的的容器
        questionDetailAnswerView = (LinearLayout) findViewById(R.id.question_detail_answer_view);
        // 回答列表展示区域的问题回复个数
        findViewById(R.id.question_detail_rv_numparent).setVisibility(View.GONE);
        questionDetailAnswerNum = (TextView) findViewById(R.id.question_detail_answer_num);
        // 回答列表展示区域的排序选项
        questionDetailAnswerSort = (LinearLayout) findViewById(R.id.question_detail_answer_sort);
        // 回答列表展示区域的排序选项的文字
        questionDetailAnswerSortTv = (TextView) findViewById(R.id.question_detail_answer_sort_tv);
        // 回答列表展示区域的排序选项的向下的向量图
        questionDetailAnswerSortIv = (ImageView) findViewById(R.id.question_detail_answer_sort_iv);
        // 回答列表展示区域的回答列表
        questionDetailAnswersRecyclerview = (RecyclerView) findViewById(R.id.question_detail_answers_recyclerview);
        // 没有回答时的显示区域
        questionDetailAnswerNone = (TextView) findViewById(R.id.question_detail_answer_none);
        // The placeholder starts hidden, and initData then shows either it or the answer view.
        questionDetailAnswerNone.setVisibility(View.GONE);

        // The title's back button just finishes this activity.
        bluetitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpAnswerActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the addActivity call made in onCreate.
        ActivityCollector.removeActivity(this);
    }
}
