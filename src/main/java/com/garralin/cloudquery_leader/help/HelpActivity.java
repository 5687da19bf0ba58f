/*
 * Runs a three-tab help screen: a form that uploads a feedback question with up to six pictures, a
 * filterable list of past feedback questions, and a filterable, time-sortable list of cloud error
 * reports. onCreate builds the views, then loads questions from the server and error reports on a
 * worker thread. Questions fall back to the local HelpDbManager store when offline or on error.
 * Each result lands in a master list, and a filter method copies it into the list the adapter
 * shows. Filter state lives in the text of the header label TextViews, which the shared drop-down
 * popup rewrites before re-filtering, and network subscriptions gather in mDisposables until
 * onDestroy clears them.
 */
package com.garralin.cloudquery_leader.help;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.PicShowActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.adapter.PopupWindowAdapter;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.entity.FeedBackNet;
import com.garralin.cloudquery_leader.help.adapter.AskQuestionPicAdapter;
import com.garralin.cloudquery_leader.help.adapter.CloudErrorAdapter;
import com.garralin.cloudquery_leader.help.adapter.HelpAdapter;
import com.garralin.cloudquery_leader.help.bean.Answer;
import com.garralin.cloudquery_leader.help.bean.CloudErrorEntity;
import com.garralin.cloudquery_leader.help.bean.HelpQuestion;
import com.garralin.cloudquery_leader.help.bean.QuestionAnswerPic;
import com.garralin.cloudquery_leader.net.OkhttpUtils;
import com.garralin.cloudquery_leader.photopicker.PhotoPickerActivity;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ImgCompressUtil;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.PhoneNumUtil;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SegmentControl;
import com.garralin.cloudquery_leader.view.TypeSelectDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 帮助类
 */
public class HelpActivity extends Activity implements View.OnClickListener, AskQuestionPicAdapter.OnItemClickListener, AskQuestionPicAdapter.OnItemLongClick {
    /**
     * Request code for the multi-picture picker started in select; the camera intent uses the
     * literal 31 instead, and onActivityResult tells the two results apart by these values.
     */
    private static final int PHOTO_CODE = 111;

    /**
     * Tab indices in the order the SegmentControl reports them; mSelTabIndex holds one of these
     * and decides which panel is visible and which label array the filter popup uses.
     */
    private static final int TAB_INDEX_FEEDBACK = 0;//问题反馈
    private static final int TAB_INDEX_PROBLEM_RECORD = 1;//问题记录
    private static final int TAB_INDEX_CLOUD_RECORD = 2;//在线报错

    /**
     * Error-type labels, also listed in cloudErrorTypes; filterCloudData compares each entity's
     * getErrorType against them, and CLOUD_ERROR_OTHER matches any type that equals neither of the
     * first two.
     */
    private static final String CLOUD_ERROR_NONE = "未返回查询结果";
    private static final String CLOUD_ERROR_WRONG = "查询结果有误";
    private static final String CLOUD_ERROR_OTHER = "其他";

    private Context mContext;
    private SurveyApp mApp;

    private SegmentControl segmentControl;
    private TextView tv_problem;
    private TextView tv_record;
    private ViewGroup ll_problem;
    private View ll_problem_record;
    private View ll_cloud_record;
    private AskQuestionPicAdapter photoAdapter;
    /**
     * Pictures for the feedback form. Picked or captured photos are inserted at index 0, so
     * takePhotos, the add-picture tile, stays last, and onActivityResult caps the list at six
     * entries.
     */
    private List<QuestionAnswerPic> imgs = new ArrayList<>();
    /**
     * Entry with no picture that stands for the add tile. It is appended once in
     * initProblemSendView, dropped when the six-entry cap is reached, and re-added on form reset
     * or by ImgBordcast; sendFeedback and select leave it out of photo counts.
     */
    private QuestionAnswerPic takePhotos = new QuestionAnswerPic();

    /**
     * File the camera app writes into; set in takepic and read back in onActivityResult for
     * request code 31.
     */
    private File tmpPicFile;

    private EditText et_problem_content;
    private TextView tv_problem_severity;
    private EditText et_problem_phone_number;
    private LinearLayout ll_problem_solve;
    private TextView tv_solve;
    private ImageView iv_solve;
    private LinearLayout ll_problem_degree;
    private TextView tv_degree;
    private ImageView iv_degree;
    private RecyclerView photeRecycler;

    /**
     * 添加图片的广播接收器
     */
    private ImgBordcast imgBordcast;
    /**
     * Question being sent; built by sendFeedback and read again by its upload callback when the
     * server answers.
     */
    private HelpQuestion helpQuestion;

    private ProgressDialog progressDialog;

    /**
     * helpQuestions is the master list of feedback questions; screenList is the filtered copy
     * handed to helpAdapter, rebuilt by filterProblemData.
     */
    private List<HelpQuestion> helpQuestions = new ArrayList<>();
    private List<HelpQuestion> screenList = new ArrayList<>();

    private HelpAdapter helpAdapter;
    private RecyclerView mRecyclerView;
    private PopupWindow filterPopupWindow;
    private PopupWindowAdapter filterPopupWindowAdapter;
    private SwipeRefreshLayout isurveySfl;

    /**
     * Option arrays shown in the filter popup; index 0, "所有", restores the header's placeholder
     * text instead of becoming a filter value.
     */
    private String[] solveName = {"所有", "已解决", "未解决"};
    private String[] degreeName = {"所有", "一般", "中等", "严重"};
    private String[] cloudErrorTypes = {"所有", CLOUD_ERROR_NONE, CLOUD_ERROR_WRONG, CLOUD_ERROR_OTHER};

    private View cloudSolveView;
    private TextView tv_cloud_solve;
    private ImageView iv_cloud_solve;

    private View cloudErrorTypeView;
    private TextView tv_cloud_errortype;
    private ImageView iv_cloud_errortype;

    private View cloudTimeView;
    private ImageView iv_cloud_time;

    private CloudErrorAdapter cloudAdapter;
    private SwipeRefreshLayout srf_cloud;
    private RecyclerView mCloudRecyclerView;

    private int solveType = 1;
    private int degreeType = 2;

    private HelpDbManager helpDbManager;

    /**
     * mCloudErrorList holds the last successful fetch; mFilterCloudErrorList is the filtered and
     * sorted list that cloudAdapter is bound to, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<CloudErrorEntity> mCloudErrorList = new ArrayList<CloudErrorEntity>();
    private List<CloudErrorEntity> mFilterCloudErrorList = new ArrayList<CloudErrorEntity>();
    /**
     * Only the segment control listener changes this; it starts at the feedback tab.
     */
    private int mSelTabIndex = 0;
    /**
     * Cloud list sort order, toggled by the time header and starting newest first.
     */
    private SortType mCloudTimeSortType = SortType.Desc;
    /**
     * Error text passed to getCloudErrorList and shown in the failure toast.
     */
    private StringBuffer mStrErr = new StringBuffer();
    /**
     * Holds the disposables of the network subscriptions so onDestroy can cancel them.
     */
    private CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Receives the "pic.xx" broadcast registered in onCreate, puts the add tile back at the end of
     * imgs if it is missing and redraws the grid; the contains check prevents a second tile.
     */
    private class ImgBordcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (photoAdapter != null) {
                if (!imgs.contains(takePhotos))
                    imgs.add(takePhotos);
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 根据查询条件实现过滤
     */
    private void filterCloudData() {
        // The selection is read from the two header texts, where the placeholders "解决情况" and
        // "错误类型" mean no filter on that field. Example: with "已解决" and "其他" chosen, the last
        // branch keeps entries whose solve status is 1 and whose error type is neither of the two
        // named types.
        mFilterCloudErrorList.clear();
        if (tv_cloud_solve.getText().toString().equals("解决情况") && tv_cloud_errortype.getText().toString().equals("错误类型")) {
            mFilterCloudErrorList.addAll(mCloudErrorList);
        } else if (tv_cloud_solve.getText().toString().equals("解决情况")) {
            // 只设置了错误类型
            for (CloudErrorEntity ce : mCloudErrorList) {
                boolean selMatch = false;
                // "其他" is a catch-all, so it is tested by exclusion rather than equality.
                if (tv_cloud_errortype.getText().toString().equals(CLOUD_ERROR_OTHER)) {
                    selMatch = !ce.getErrorType().equals(CLOUD_ERROR_NONE) && !ce.getErrorType().equals(CLOUD_ERROR_WRONG);
                }
                else {
                    selMatch = ce.getErrorType().equals(tv_cloud_errortype.getText().toString());
                }

                if (selMatch) {
                    mFilterCloudErrorList.add(ce);
                }
            }
        } else if (tv_cloud_errortype.getText().toString().equals("错误类型")) {
            // 只设置了解决情况
            int solve = (tv_cloud_solve.getText().toString().equals("已解决")) ? 1 : 0;
            // The only other solve label that can reach this branch is "未解决", which maps to status
            // 0 and is compared with getSolveStatus.
            for (CloudErrorEntity ce : mCloudErrorList) {
                if (solve == ce.getSolveStatus()) {
                    mFilterCloudErrorList.add(ce);
                }
            }
        } else {
            // 解决情况和错误类型都设置了
            int solve = (tv_cloud_solve.getText().toString().equals("已解决")) ? 1 : 0;
            // Both filters apply: the error-type test runs only for entries whose solve status
            // already matched.
            for (CloudErrorEntity ce : mCloudErrorList) {
                boolean selMatch = (solve == ce.getSolveStatus());
                if (selMatch) {
                    if (tv_cloud_errortype.getText().toString().equals(CLOUD_ERROR_OTHER)) {
                        selMatch = !ce.getErrorType().equals(CLOUD_ERROR_NONE) && !ce.getErrorType().equals(CLOUD_ERROR_WRONG);
                    }
                    else {
                        selMatch = ce.getErrorType().equals(tv_cloud_errortype.getText().toString());
                    }
                }
                if (selMatch) {
                    mFilterCloudErrorList.add(ce);
                }
            }
        }

        // Sort before notifying so the adapter sees the final order; the null branch runs only if
        // no adapter exists yet, and initCloudRecordView normally creates one up front.
        sortCloudData();
        if (cloudAdapter == null) {
            cloudAdapter = new CloudErrorAdapter(mFilterCloudErrorList);
            mCloudRecyclerView.setAdapter(cloudAdapter);
        } else {
            cloudAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 根据查询条件实现过滤
     */
    private void filterProblemData() {
        // Same scheme as filterCloudData but over helpQuestions: the placeholders "严重程度" and
        // "解决情况" mean no filter, and any other label text must equal getSerious or getSolveCase
        // exactly. The result goes out through helpAdapter.setHelpList, so helpAdapter must exist
        // before this is called.
        screenList.clear();
        if ("严重程度".equals(tv_degree.getText().toString()) && "解决情况".equals(tv_solve.getText().toString())) {
            screenList.addAll(helpQuestions);
        } else {
            for (int i = 0; i < helpQuestions.size(); i++) {
                if ("严重程度".equals(tv_degree.getText().toString())) {
                    if (tv_solve.getText().toString().equals(helpQuestions.get(i).getSolveCase()))
                        screenList.add(helpQuestions.get(i));
                } else if ("解决情况".equals(tv_solve.getText().toString())) {
                    if (tv_degree.getText().toString().equals(helpQuestions.get(i).getSerious()))
                        screenList.add(helpQuestions.get(i));
                } else {
                    // Degree is tested first; the solve case is compared only when the degree
                    // matched.
                    if (tv_degree.getText().toString().equals(helpQuestions.get(i).getSerious()))
                        if (helpQuestions.get(i).getSolveCase().equals(tv_solve.getText().toString()))
                            screenList.add(helpQuestions.get(i));
                }
            }
        }
        helpAdapter.setHelpList(screenList);
    }


    /**
     * Turns a severity label into the level number sent to the server: "严重" gives 2, "中等" gives 1,
     * and anything else, including "一般", gives 0. This reverses the level switch in
     * initProblemData.
     */
    private int getLevel(String str) {
        int level = 0;
        if (str.equals("严重")) {
            level = 2;
        } else if (str.equals("中等")) {
            level = 1;
        } else {
            level = 0;
        }
        return level;
    }

    /**
     * 获取本机存储的在线报错数据
     */
    private void getLocalCloudData() {
    }

    /**
     * 获取本机存储的反馈问题数据
     */
    private void getLocalProblemData() {
        // Offline fallback that reloads questions from the local database. A read failure is shown
        // in a toast, but the method still labels and shows whatever the list holds; error is
        // shared by every lookup below.
        StringBuffer msg = new StringBuffer();
        StringBuffer error = new StringBuffer();
        helpQuestions.clear();
        if (!helpDbManager.getQuestionsFromDb(helpQuestions, error)) {
            msg.append("获取所有的帮助问题：" + error + "\n");
            ToastUtil.showMsg(HelpActivity.this, msg.toString());
        }

        // Stops the pull-to-refresh spinner that initProblemRecordView starts.
        if (null != isurveySfl) {
            isurveySfl.setRefreshing(false);
        }

        /**
         * 有回复的问题即为已解决
         */
        for (int i = 0; i < helpQuestions.size(); i++) {
            // Solve state is derived locally: a question with at least one stored answer is "已解决",
            // while no answers or a failed lookup give "未解决".
            HelpQuestion question = helpQuestions.get(i);
            List<Answer> answers = new ArrayList<>();
            if (helpDbManager.getAnswersFromDb(question.getId(), answers, error)) {
                if (answers.size() > 0) {
                    question.setSolveCase("已解决");
                } else {
                    question.setSolveCase("未解决");
                }
            } else {
                question.setSolveCase("未解决");
            }
        }

        // helpAdapter is created only in setData, which onCreate calls after initProblemData; on
        // the offline path taken straight from onCreate this block is skipped, and setData binds
        // the adapter to the unsorted helpQuestions.
        if (null != helpAdapter) {
            // 排序
            Collections.sort(helpQuestions, new Comparator<HelpQuestion>() {
                @Override
                public int compare(HelpQuestion o1, HelpQuestion o2) {
                    // Newest first, because o2's createTime string is compared with o1's. The
                    // order is lexical, so it follows time order only when all values share one
                    // fixed-width format.
                    return StringUtil.getString(o2.getCreateTime(), "").compareTo(StringUtil.getString(o1.getCreateTime(), ""));
                }
            });

            filterProblemData();
        }
    }

    private void initView() {
        // Wires the title bar, the three-tab segment control and the two text tabs, then builds
        // each panel; the panels must exist before onCreate starts the loaders, because the
        // loaders touch their views.
        findViewById(R.id.title_back).setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.title_tv);
        tv.setText("问题反馈");
        segmentControl = (SegmentControl) findViewById(R.id.activity_help_segcontrol);
        segmentControl.setSelectedIndex(mSelTabIndex);
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Clicking the current tab does nothing; otherwise exactly one of the three panels
                // becomes visible.
                if (mSelTabIndex != index) {
                    mSelTabIndex = index;

                    if (mSelTabIndex == TAB_INDEX_FEEDBACK) {
                        ll_problem.setVisibility(View.VISIBLE);
                        ll_problem_record.setVisibility(View.GONE);
                        ll_cloud_record.setVisibility(View.GONE);
                    } else if (mSelTabIndex == TAB_INDEX_PROBLEM_RECORD) {
                        ll_problem.setVisibility(View.GONE);
                        ll_problem_record.setVisibility(View.VISIBLE);
                        ll_cloud_record.setVisibility(View.GONE);
                    } else if (mSelTabIndex == TAB_INDEX_CLOUD_RECORD) {
                        ll_problem.setVisibility(View.GONE);
                        ll_problem_record.setVisibility(View.GONE);
                        ll_cloud_record.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // tv_problem and tv_record act as a second two-way switch handled in onClick; they swap
        // panels but leave mSelTabIndex unchanged.
        tv_problem = (TextView) findViewById(R.id.tv_problem);
        tv_record = (TextView) findViewById(R.id.tv_record);
        tv_problem.setOnClickListener(this);
        tv_record.setOnClickListener(this);

        initProblemSendView();
        initProblemRecordView();
        initCloudRecordView();
    }

    /**
     * 正式反馈问题页面
     */
    private void initProblemSendView() {
        ll_problem = (ViewGroup) findViewById(R.id.ll_problem);
        et_problem_content = (EditText) findViewById(R.id.et_problem_content);
        et_problem_content.setHint("请描述问题，字数限制在500字以内");
        ImageView iv_problem_photo = (ImageView) findViewById(R.id.iv_problem_photo);

        photeRecycler = (RecyclerView) findViewById(R.id.phote_recycler);
        iv_problem_photo.setOnClickListener(this);
        TextView tv_problem_phone = (TextView) findViewById(R.id.tv_problem_phone);
        // Device model and OS version are shown read-only; sendFeedback reads the same Build
        // fields again when it builds the question.
        String phone_model = android.os.Build.MODEL;
        tv_problem_phone.setText("手机型号:  " + phone_model);
        TextView tv_problem_android = (TextView) findViewById(R.id.tv_problem_android);
        tv_problem_android.setText("安卓版本:  " + Build.VERSION.RELEASE);
        LinearLayout ll_problem_severity = (LinearLayout) findViewById(R.id.ll_problem_severity);
        ll_problem_severity.setOnClickListener(this);
        tv_problem_severity = (TextView) findViewById(R.id.tv_problem_severity);
        et_problem_phone_number = (EditText) findViewById(R.id.et_problem_phone_number);
        Button bt_problem_send = (Button) findViewById(R.id.bt_problem_send);
        bt_problem_send.setOnClickListener(this);

        // Three-column grid seeded with only the add tile; the adapter reports taps back through
        // preview, select and takepic, and long presses through onLongClick.
        photeRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        imgs.add(takePhotos);
        photoAdapter = new AskQuestionPicAdapter(imgs);
        photeRecycler.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener(this);
        photoAdapter.setOnItemLongClickListener(this);
    }

    /**
     * 问题记录页面
     */
    private void initProblemRecordView() {
        // The record panel starts INVISIBLE with its spinner running; the server load or the local
        // load stops the spinner, whichever finishes.
        ll_problem_record = findViewById(R.id.ll_problem_record);

        ll_problem_record.setVisibility(View.INVISIBLE);

        ll_problem_solve = (LinearLayout) findViewById(R.id.ll_solve);
        ll_problem_solve.setOnClickListener(this);
        tv_solve = (TextView) findViewById(R.id.tv_solve);
        iv_solve = (ImageView) findViewById(R.id.iv_solve);
        ll_problem_degree = (LinearLayout) findViewById(R.id.ll_degree);
        ll_problem_degree.setOnClickListener(this);
        tv_degree = (TextView) findViewById(R.id.tv_degree);
        iv_degree = (ImageView) findViewById(R.id.iv_degree);
        isurveySfl = (SwipeRefreshLayout) findViewById(R.id.sfl_help_problem);
        isurveySfl.setRefreshing(true);
        isurveySfl.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.RED);
        // Pull-to-refresh repeats the full server load with its local fallback.
        isurveySfl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               initProblemData();
            }
        });
    }

    /**
     * 在线报错页面
     */
    private void initCloudRecordView() {
        ll_cloud_record = findViewById(R.id.ll_cloud_record);

        cloudSolveView = findViewById(R.id.ll_cloud_solve);
        tv_cloud_solve = (TextView) findViewById(R.id.tv_cloud_solve);
        iv_cloud_solve = (ImageView) findViewById(R.id.iv_cloud_solve);

        cloudErrorTypeView = findViewById(R.id.ll_cloud_errortype);
        tv_cloud_errortype = (TextView) findViewById(R.id.tv_cloud_errortype);
        iv_cloud_errortype = (ImageView) findViewById(R.id.iv_cloud_errortype);

        cloudTimeView = findViewById(R.id.ll_cloud_time);
        iv_cloud_time = (ImageView) findViewById(R.id.iv_cloud_time);

        srf_cloud = (SwipeRefreshLayout) findViewById(R.id.sfl_help_cloud);
        mCloudRecyclerView = (RecyclerView) findViewById(R.id.cloud_recyclerview);
        mCloudRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));


        // The adapter is bound to mFilterCloudErrorList once here, so later filtering only has to
        // change that list and notify.
        mFilterCloudErrorList.clear();
        if (cloudAdapter == null) {
            cloudAdapter = new CloudErrorAdapter(mFilterCloudErrorList);
            mCloudRecyclerView.setAdapter(cloudAdapter);

            cloudAdapter.setOnItemClickListener(new CloudErrorAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The tapped entry is handed over through SurveyApp rather than the intent;
                    // position indexes the filtered list the adapter shows.
                    mApp.setCloudErrorEntity(mFilterCloudErrorList.get(position));

                    Intent intent = new Intent(mContext, CloudErrorDetailActivity.class);
                    startActivity(intent);
                }
            });
        }

        cloudSolveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlight the header while the popup is open; the popup's dismiss listener
                // restores the grey text and down arrow. updateData must follow showPopupWindow
                // because that call creates a new filterPopupWindowAdapter.
                tv_cloud_solve.setTextColor(getResources().getColor(R.color.blue2));
                iv_cloud_solve.setImageResource(R.drawable.v_arrow_up_blue);
                showPopupWindow(v);
                filterPopupWindowAdapter.updateData(solveName, tv_cloud_solve.getText().toString().trim());
            }
        });

        cloudErrorTypeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_cloud_errortype.setTextColor(getResources().getColor(R.color.blue2));
                iv_cloud_errortype.setImageResource(R.drawable.v_arrow_up_blue);
                showPopupWindow(v);
                filterPopupWindowAdapter.updateData(cloudErrorTypes, tv_cloud_errortype.getText().toString().trim());
            }
        });

        cloudTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip between Desc and Asc, update the arrow icon, then re-sort the current
                // filtered list in place without filtering again.
                if (mCloudTimeSortType == SortType.Desc) {
                    mCloudTimeSortType = SortType.Asc;
                } else if (mCloudTimeSortType == SortType.Asc) {
                    mCloudTimeSortType = SortType.Desc;
                }
                refreshCloudSortView();

                sortCloudData();
                cloudAdapter.notifyDataSetChanged();
            }
        });

        // Refetches on a worker thread; the spinner is stopped in the UI-thread callback.
        srf_cloud.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initCloudData();
            }
        });
    }

    /**
     * rise marks ascending order and drop marks descending.
     */
    private void refreshCloudSortView() {
        if (mCloudTimeSortType == SortType.Asc) {
            iv_cloud_time.setImageResource(R.drawable.rise);
        } else if (mCloudTimeSortType == SortType.Desc) {
            iv_cloud_time.setImageResource(R.drawable.drop);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera result. When imgs already holds six entries its last one is removed first: with
        // five photos plus the trailing tile this drops the tile, so the grid ends with six photos
        // and no add button.
        if (requestCode == 31)
            if (resultCode == RESULT_OK) {
                if (imgs.size() == 6)
                    imgs.remove(imgs.size() - 1);
                QuestionAnswerPic pic = new QuestionAnswerPic();
                // The compressed copy is named after the captured file inside the imgCasch cache
                // folder and reused if it already exists; the bytes kept on the picture are a
                // further JPEG encode of that copy at quality 40.
                File file = new File(tmpPicFile.getAbsolutePath());
                String imgCascheDir = SurveyApp.TEMP_PATH + File.separator + "imgCasch";
                String newFilePath = imgCascheDir + File.separator + file.getName();
                if (!new File(newFilePath).exists())
                    ImgCompressUtil.compressImage(tmpPicFile.getAbsolutePath(), newFilePath, 30);
                Bitmap bitmap = BitmapFactory.decodeFile(newFilePath);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                byte[] datas = out.toByteArray();
                pic.setPicPath(newFilePath);
                pic.setPicBytes(datas);
                // New pictures go in at the front so the add tile keeps the last slot.
                imgs.add(0, pic);
                photoAdapter.notifyDataSetChanged();
            }

        if (requestCode == PHOTO_CODE) {
            if (resultCode == RESULT_OK) {
                // The picker returns file paths under "picker_result"; each path gets the same
                // cap, compress and insert steps as the camera branch, and the grid is redrawn
                // once after the loop.
                ArrayList<String> paths = data.getStringArrayListExtra("picker_result");
                if (paths != null) {
                    for (String path : paths) {
                        if (imgs.size() == 6)
                            imgs.remove(imgs.size() - 1);
                        QuestionAnswerPic pic = new QuestionAnswerPic();
                        File file = new File(path);
                        String imgCascheDir = SurveyApp.TEMP_PATH + File.separator + "imgCasch";
                        // The hash of the source path is added as a sub-folder so two picked files
                        // with the same name in different folders get separate cached copies; for
                        // example /a/x.jpg and /b/x.jpg land under two different hash folders,
                        // each as x.jpg.
                        String newFilePath = imgCascheDir + File.separator + file.getAbsolutePath().hashCode() + File.separator + file.getName();
                        if (!new File(newFilePath).exists())
                            ImgCompressUtil.compressImage(path, newFilePath, 30);
                        Bitmap bitmap = BitmapFactory.decodeFile(newFilePath);
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, out);
                        byte[] datas = out.toByteArray();
                        pic.setPicPath(newFilePath);
                        pic.setPicBytes(datas);
                        imgs.add(0, pic);
                    }
                    photoAdapter.notifyDataSetChanged();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Handles the views that registered this activity as listener; the cloud filter headers
        // and the time header use their own listeners set in initCloudRecordView.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.tv_problem:
                // The selected text tab is disabled so it cannot be clicked again, and its colours
                // and background are swapped with the other tab.
                tv_problem.setEnabled(false);
                tv_record.setEnabled(true);
                tv_record.setTextColor(Color.parseColor("#2F86FA"));
                tv_problem.setTextColor(Color.parseColor("#FFFFFF"));
                tv_problem.setBackgroundResource(R.drawable.left_1);
                tv_record.setBackgroundResource(R.drawable.right_2);

                ll_problem.setVisibility(View.VISIBLE);
                ll_problem_record.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_record:
                tv_record.setEnabled(false);
                tv_problem.setEnabled(true);
                tv_record.setTextColor(Color.parseColor("#FFFFFF"));
                tv_problem.setTextColor(Color.parseColor("#2F86FA"));
                tv_problem.setBackgroundResource(R.drawable.left_2);
                tv_record.setBackgroundResource(R.drawable.right_1);

                ll_problem.setVisibility(View.GONE);
                ll_problem_record.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_problem_severity:
                setSeverity();
                break;
            case R.id.ll_solve:
                // Opens the filter popup under the tapped header, listing solveName with the
                // current label as the selection; the degree case does the same with degreeName.
                tv_solve.setTextColor(getResources().getColor(R.color.blue2));
                iv_solve.setImageResource(R.drawable.v_arrow_up_blue);
                showPopupWindow(v);
                filterPopupWindowAdapter.updateData(solveName, tv_solve.getText().toString().trim());
                break;
            case R.id.ll_degree:
                tv_degree.setTextColor(getResources().getColor(R.color.blue2));
                iv_degree.setImageResource(R.drawable.v_arrow_up_blue);
                showPopupWindow(v);
                filterPopupWindowAdapter.updateData(degreeName, tv_degree.getText().toString().trim());
                break;
            case R.id.bt_problem_send:
                sendFeedback();
                break;
        }
    }

    /**
     * Creates helpAdapter over helpQuestions and binds it with divider lines; filterProblemData
     * later hands it screenList through setHelpList.
     */
    private void setData() {
        mRecyclerView = (RecyclerView) findViewById(R.id.problem_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        helpAdapter = new HelpAdapter(this, helpQuestions);
        helpAdapter.setOnItemClickLitener(new HelpAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads from getHelpList so position maps into the list currently shown; the
                // question travels through SurveyApp, and the "helpquestion" extra is sent empty.
                mApp.setHelpQuestion(helpAdapter.getHelpList().get(position));
                Intent intent = new Intent(HelpActivity.this, HelpAnswerActivity.class);
                intent.putExtra("helpquestion", "");
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(helpAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    private void setSeverity() {
        // Severity picker. setType gets type 4 and the current label, and the chosen value is
        // written into tv_problem_severity, which sendFeedback requires to be non-empty.
        TypeSelectDialog dlgSel = new TypeSelectDialog(this, R.style.ActionSheetDialogStyle);
        dlgSel.setType(4, tv_problem_severity.getText().toString().trim());
        dlgSel.setSelCallback(new TypeSelectDialog.ISelCallback() {
            @Override
            public void onSelCallback(int selType, String selValue) {
                tv_problem_severity.setText(selValue);
            }
        });
        dlgSel.show();
    }

    /**
     * Builds a new ListView, PopupWindow and PopupWindowAdapter on every call and anchors the
     * popup 2 px below popView. Because filterPopupWindowAdapter is replaced here, callers fill it
     * only after this returns. mSelTabIndex and a comparison of popView with the header views
     * decide which label array and TextView a pick applies to.
     */
    private void showPopupWindow(final View popView) {
        ListView listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // First mark the picked row, indexing the same array the caller passed to
                // updateData.
                if (mSelTabIndex == TAB_INDEX_PROBLEM_RECORD) {
                    if (popView == ll_problem_solve) {
                        filterPopupWindowAdapter.updateNme(solveName[i]);
                    } else {
                        filterPopupWindowAdapter.updateNme(degreeName[i]);
                    }
                } else if (mSelTabIndex == TAB_INDEX_CLOUD_RECORD) {
                    if (popView == cloudSolveView) {
                        filterPopupWindowAdapter.updateNme(solveName[i]);
                    } else {
                        filterPopupWindowAdapter.updateNme(cloudErrorTypes[i]);
                    }
                }

                // Wait 50 ms before closing so the marked row is seen. Then write the choice into
                // the header label, with "所有" restoring the placeholder text, and rerun the
                // matching filter.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterPopupWindow.dismiss();
                        if (mSelTabIndex == TAB_INDEX_PROBLEM_RECORD) {
                            if (popView == ll_problem_solve) {
                                if ("所有".equals(solveName[i]))
                                    tv_solve.setText("解决情况");
                                else
                                    tv_solve.setText(solveName[i]);
                            } else {
                                if ("所有".equals(degreeName[i]))
                                    tv_degree.setText("严重程度");
                                else
                                    tv_degree.setText(degreeName[i]);
                            }

                            filterProblemData();
                        } else if (mSelTabIndex == TAB_INDEX_CLOUD_RECORD) {
                            if (popView == cloudSolveView) {
                                if ("所有".equals(solveName[i]))
                                    tv_cloud_solve.setText("解决情况");
                                else
                                    tv_cloud_solve.setText(solveName[i]);
                            } else {
                                if ("所有".equals(cloudErrorTypes[i]))
                                    tv_cloud_errortype.setText("错误类型");
                                else
                                    tv_cloud_errortype.setText(cloudErrorTypes[i]);
                            }

                            filterCloudData();
                        }
                    }
                }, 50);
            }
        });
        // A focusable popup with a background drawable is dismissed by a touch outside it, which
        // also fires the dismiss listener below.
        filterPopupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        filterPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        filterPopupWindow.setFocusable(true);
        filterPopupWindow.showAsDropDown(popView, 0, 2);
        listView.setDividerHeight(0);
        filterPopupWindowAdapter = new PopupWindowAdapter();
        listView.setAdapter(filterPopupWindowAdapter);
        filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undo the highlight set when the popup opened, for whichever header it belonged
                // to.
                if (mSelTabIndex == TAB_INDEX_PROBLEM_RECORD) {
                    if (popView == ll_problem_solve) {
                        tv_solve.setTextColor(Color.parseColor("#323232"));
                        iv_solve.setImageResource(R.drawable.v_arrow_down);
                    } else {
                        tv_degree.setTextColor(Color.parseColor("#323232"));
                        iv_degree.setImageResource(R.drawable.v_arrow_down);
                    }
                } else if (mSelTabIndex == TAB_INDEX_CLOUD_RECORD) {
                    if (popView == cloudSolveView) {
                        tv_cloud_solve.setTextColor(Color.parseColor("#323232"));
                        iv_cloud_solve.setImageResource(R.drawable.v_arrow_down);
                    } else {
                        tv_cloud_errortype.setTextColor(Color.parseColor("#323232"));
                        iv_cloud_errortype.setImageResource(R.drawable.v_arrow_down);
                    }
                }
            }
        });
    }

    /**
     * Builds a HelpQuestion from the form and validates the description, phone, severity and
     * network in that order. It then uploads the question with its picture files on the io
     * scheduler and handles the result on the main thread. The id is the current time in
     * milliseconds as a string and is also stamped on each picture as parentId.
     */
    private void sendFeedback() {
        helpQuestion = new HelpQuestion();
        helpQuestion.setId(System.currentTimeMillis() + "");
        List<QuestionAnswerPic> list = new ArrayList<>();
        List<File> files = new ArrayList<>();
        // The loop bound leaves out the add tile, which sits last; for example two photos plus the
        // tile give size 3 and a bound of 2.
        for (int i = 0; i < (imgs.contains(takePhotos) ? imgs.size() - 1 : imgs.size()); i++) {
            imgs.get(i).setParentId(helpQuestion.getId());
            list.add(imgs.get(i));
            files.add(new File(imgs.get(i).getPicPath()));
        }
        helpQuestion.setPics(list);
        if (et_problem_content.getText().toString() == null || et_problem_content.getText().toString().equals("")) {
            Toast.makeText(this, "请输入需要咨询的问题", Toast.LENGTH_SHORT).show();
            et_problem_content.requestFocus();
            return;
        }
        helpQuestion.setDesc(et_problem_content.getText().toString());
        if (android.os.Build.MODEL == null) {
            helpQuestion.setPhone_model("");
        } else {
            helpQuestion.setPhone_model(android.os.Build.MODEL);
        }
        if (Build.VERSION.RELEASE == null) {
            helpQuestion.setAndroid_version("");
        } else {
            helpQuestion.setAndroid_version(Build.VERSION.RELEASE);
        }
        // The phone number is optional: an empty field is sent as "", otherwise it must be at most
        // 11 characters and pass isMobileNO.
        String phoneNum = et_problem_phone_number.getText().toString().trim();
        if (TextUtils.isEmpty(phoneNum)) {
            helpQuestion.setPhone_num("");
        } else {
            if (phoneNum.length() > 11) {
                Toast.makeText(this, "联系电话不能超过11位", Toast.LENGTH_SHORT).show();
                return;
            } else if (!PhoneNumUtil.isMobileNO(phoneNum)) {
                Toast.makeText(this, "联系电话不合法", Toast.LENGTH_SHORT).show();
                et_problem_phone_number.requestFocus();
                et_problem_phone_number.setSelection(phoneNum.length());
                return;
            } else {
                helpQuestion.setPhone_num(et_problem_phone_number.getText().toString());
            }
        }
        if (tv_problem_severity.getText().toString() == null || tv_problem_severity.getText().toString().equals("")) {
            Toast.makeText(this, "请设置问题严重程度", Toast.LENGTH_SHORT).show();
            return;
        }
        helpQuestion.setSerious(tv_problem_severity.getText().toString());

        if (helpQuestion.getDesc() == null || helpQuestion.getDesc().equals("")) {
            return;
        }
        if (!ConnectUtil.isNetworkConnected(mApp)) {
            ToastUtil.showMsg(mApp, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        progressDialog = ProgressDilogUtil.getProgressDialog(this);
        progressDialog.setTitle("请稍后...");
        progressDialog.show();
        // getLevel turns the severity label into the level number sent as a string, so "中等" is
        // sent as "1".
        OkhttpUtils.getInstance().sendFeedBack(mApp, helpQuestion.getId(), ((SurveyApp) getApplication()).getUserName(),
                helpQuestion.getDesc(), getLevel(helpQuestion.getSerious()) + "", helpQuestion.getPhone_num(), files).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Kept so onDestroy can cancel the upload.
                mDisposables.add(d);
            }

            @Override
            public void onNext(String value) {
                // On success the question is saved locally, prepended to helpQuestions and
                // filtered into the record list, and the form is reset to empty fields and the add
                // tile alone. A database failure shows its error text and leaves the form as it
                // was.
                progressDialog.dismiss();
                StringBuffer error = new StringBuffer();
                if (helpDbManager.addQuestionToDb(helpQuestion, error)) {
                    Toast.makeText(HelpActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    List<Answer> answers = new ArrayList<>();
                    StringBuffer answerError = new StringBuffer();
                    if (helpDbManager.getAnswersFromDb(helpQuestion.getId(), answers, answerError)) {
                        helpQuestion.setSolveCase("已解决");
                    } else {
                        helpQuestion.setSolveCase("未解决");
                    }
                    helpQuestions.add(0, helpQuestion);
                    filterProblemData();
                    et_problem_content.setText(null);
                    tv_problem_severity.setText(null);
                    et_problem_phone_number.setText(null);
                    imgs.clear();
                    imgs.add(takePhotos);
                    photoAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(HelpActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // An upload failure keeps the form content so the user can send it again.
                progressDialog.dismiss();
                Toast.makeText(HelpActivity.this, "上传失败 : " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView creates the photo grid and cloud list adapters, both loaders
        // start next, and setData creates helpAdapter last, which is why the problem loaders check
        // it for null before filtering.
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_help);

        mApp = (SurveyApp) getApplication();
        mContext = HelpActivity.this;

        helpDbManager = HelpDbManager.getInstance(this);
        imgBordcast = new ImgBordcast();
        // Listens for the "pic.xx" action so ImgBordcast can restore the add tile; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("pic.xx");
        registerReceiver(imgBordcast, filter);
        initView();
        initProblemData();
        initCloudData();
        setData();
    }

    @Override
    protected void onDestroy() {
        // mDisposables.clear disposes the pending subscriptions, so their callbacks are not
        // delivered after the activity is destroyed.
        if (imgBordcast != null)
            unregisterReceiver(imgBordcast);
        mDisposables.clear();
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * Loads the feedback list from the server through refreshFeedInfo and falls back to
     * getLocalProblemData when there is no network or the request fails. A response replaces
     * helpQuestions entirely.
     */
    private void initProblemData() {
        if (!ConnectUtil.isNetworkConnected(this)) {
            ToastUtil.showMsg(HelpActivity.this, "当前网络连接不可用，请打开网络后再重试！");
            getLocalProblemData();
            return;
        }

        OkhttpUtils.getInstance().refreshFeedInfo(mApp, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mDisposables.add(d);
                    }

                    @Override
                    public void onNext(String value) {
                        // helpQuestions is cleared and the spinner stopped before the parse result
                        // is checked.
                        FeedBackNet feedBackNet = JSON.parseObject(value, FeedBackNet.class);
                        LogUtils.i("feedBackNet", value);
                        helpQuestions.clear();
                        if (null != isurveySfl) {
                            isurveySfl.setRefreshing(false);
                        }
                        if (feedBackNet != null) {
                            List<FeedBackNet.DataBean> list = feedBackNet.getData();
                            if (list != null && list.size() != 0) {
                                for (int i = 0; i < list.size(); i++) {
                                    FeedBackNet.DataBean dataBean = list.get(i);
                                    HelpQuestion helpQuestion = new HelpQuestion();
                                    helpQuestion.setDesc(dataBean.getContent());
                                    helpQuestion.setCreateTime(StringUtil.getString(dataBean.getCreatetime(),""));
                                    // Server level 0, 1, 2 maps to "一般", "中等", "严重", and status 0,
                                    // 1 maps to "未解决", "已解决"; other values leave the field unset.
                                    switch (dataBean.getLevel()) {
                                        case 0:
                                            helpQuestion.setSerious("一般");
                                            break;
                                        case 1:
                                            helpQuestion.setSerious("中等");
                                            break;
                                        case 2:
                                            helpQuestion.setSerious("严重");
                                            break;
                                    }
                                    switch (dataBean.getStatus()) {
                                        case 0:
                                            helpQuestion.setSolveCase("未解决");
                                            break;
                                        case 1:
                                            helpQuestion.setSolveCase("已解决");
                                            break;
                                    }
                                    helpQuestion.setId(dataBean.getId());
                                    helpQuestion.setPhone_num(dataBean.getPhone());

                                    // Only attachments with attach type 1 are kept, with their URL
                                    // as the picture path.
                                    List<QuestionAnswerPic> picList = new ArrayList<>();
                                    List<FeedBackNet.DataBean.AttachListBean> attachLists = dataBean.getAttachList();
                                    if (attachLists != null && attachLists.size() > 0) {
                                        for (int index = 0; index < attachLists.size(); index++) {
                                            QuestionAnswerPic picture = new QuestionAnswerPic();
                                            if (attachLists.get(index).getAttachType() == 1) {
                                                picture.setPicPath(attachLists.get(index).getAttachUrl());
                                                picList.add(picture);
                                            }
                                        }
                                    }
                                    helpQuestion.setPics(picList);
                                    helpQuestion.setAnswer(dataBean.getAnswer());

                                    // A non-empty answer marks the question solved whatever its
                                    // status. The answer is stored locally as an Answer with id
                                    // "xxx" and name "HelpDesk", which lets getLocalProblemData
                                    // count the question as solved; errors from that insert are
                                    // discarded.
                                    if (dataBean.getAnswer() != null && !dataBean.getAnswer().equals("")) {
                                        helpQuestion.setSolveCase("已解决");
                                        Answer answer = new Answer();
                                        answer.setContent(dataBean.getAnswer()); // 设置反馈内容
                                        answer.setQuestionId(helpQuestion.getId());
                                        answer.setId("xxx");
                                        answer.setTime(dataBean.getReplytime());
                                        answer.setName("HelpDesk");
                                        helpDbManager.addAnswerToDb(answer, new StringBuffer());
                                    }

                                    // Inserting at 0 reverses the server order, but the createTime
                                    // sort below sets the final order.
                                    helpQuestions.add(0, helpQuestion);
                                }
                            }

                            if (null != helpAdapter) {
                                // 排序
                                Collections.sort(helpQuestions, new Comparator<HelpQuestion>() {
                                    @Override
                                    public int compare(HelpQuestion o1, HelpQuestion o2) {
                                        return StringUtil.getString(o2.getCreateTime(), "").compareTo(StringUtil.getString(o1.getCreateTime(), ""));
                                    }
                                });

                                filterProblemData();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parse failure falls back to the local database.
                        ToastUtil.showMsg(HelpActivity.this, "获取失败：" + e.getMessage());
                        getLocalProblemData();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Loads cloud error reports; when offline it shows a toast and calls getLocalCloudData instead
     * of fetching.
     */
    private void initCloudData() {
        if (!ConnectUtil.isNetworkConnected(this)) {
            ToastUtil.showMsg(HelpActivity.this, "当前网络连接不可用，请打开网络后再重试！");
            getLocalCloudData();
            return;
        }

        // The list is fetched into a local list on a worker thread. mCloudErrorList, filtering
        // and adapter updates are changed only back on the UI thread.
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                final List<CloudErrorEntity> fetchedList = new ArrayList<CloudErrorEntity>();
                // getCloudErrorList fills fetchedList and writes errors into mStrErr; its boolean
                // result decides between replacing mCloudErrorList and the local fallback.
                final boolean bResult = mApp.getSurveyLogic().getCloudErrorList(1, fetchedList, mStrErr);

                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        srf_cloud.setRefreshing(false);
                        if (!bResult) {
                            ToastUtil.showMsg(mContext, "在线获取报错记录失败：" + mStrErr);
                            getLocalCloudData();
                            return;
                        }

                        // Replace the master list, then rebuild the filtered list with the current
                        // header labels and sort order.
                        mCloudErrorList.clear();
                        mCloudErrorList.addAll(fetchedList);
                        filterCloudData();
                    }
                });
            }
        });
    }


    /**
     * Opens the full-screen viewer for a tapped photo; tapping the add tile does nothing. The
     * whole imgs list goes through SurveyApp, with "tag" 3, the position and an "isContain" flag
     * telling whether the tile is in the list.
     */
    @Override
    public void preview(int position) {
        if (imgs.get(position) == takePhotos)
            return;
        Intent intent = new Intent(this, PicShowActivity.class);
        intent.putExtra("tag", 3);
        intent.putExtra("pos", position);
        intent.putExtra("isContain", imgs.contains(takePhotos));
        ((SurveyApp) getApplication()).setPicList(imgs);
        startActivity(intent);
    }

    /**
     * Opens the picker without camera in select mode 1, limited to the free slots: max_num is 6
     * minus the photo count, so four photos plus the tile give 6 − 4 = 2.
     */
    @Override
    public void select(int position) {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", false);
        intent.putExtra("select_mode", 1);
        intent.putExtra("max_num", 6 - (imgs.contains(takePhotos) ? imgs.size() - 1 : imgs.size()));
        startActivityForResult(intent, PHOTO_CODE);
    }

    /**
     * Starts the camera app writing to a new timestamp-named file, shared through the FileProvider
     * authority with write permission. If no camera app resolves the intent a toast is shown and
     * tmpPicFile keeps its old value.
     */
    @Override
    public void takepic(int position) {
        Log.i("haha", "takepic: " + position);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 确保调用相机应用把照片保存到指定位置
        if (intent.resolveActivity(getPackageManager()) != null) {
            //创建拍照后存储文件的Uri
            tmpPicFile = FileUtil.createFile(this, System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(this, PhotoPickerActivity.FILE_PROVIDER_AUTHORITY, tmpPicFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, 31);
        } else {
            ToastUtil.showMsg(HelpActivity.this, R.string.msg_no_camera);
        }
    }

    @Override
    public void onLongClick(int position) {

    }

    /**
     * 按创建时间排序
     */
    private void sortCloudData() {
        // Sorts mFilterCloudErrorList in place by createTime strings, descending or ascending per
        // mCloudTimeSortType. Only the filtered list is sorted, so it must run again after every
        // filter.
        Collections.sort(mFilterCloudErrorList, new Comparator<CloudErrorEntity>() {
            @Override
            public int compare(CloudErrorEntity o1, CloudErrorEntity o2) {
                if (mCloudTimeSortType == SortType.Desc) {
                    return StringUtil.getString(o2.getCreateTime(), "null", "").compareTo(StringUtil.getString(o1.getCreateTime(), "null", ""));
                } else {
                    return StringUtil.getString(o1.getCreateTime(), "null", "").compareTo(StringUtil.getString(o2.getCreateTime(), "null", ""));
                }
            }
        });
    }
}
