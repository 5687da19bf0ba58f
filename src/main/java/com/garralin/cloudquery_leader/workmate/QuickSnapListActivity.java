/*
 * Screen for a work group's messages, launched with a serialized WorkGroup under
 * BUNDLE_LIST_GROUP. onCreate reads the group and makes sure a live CompositeDisposable exists. It
 * then runs the UI, recycler, click and data setup steps in that order. onNewIntent repeats the
 * group read and the disposable check, then reruns only the data step. All four setup methods
 * currently have empty bodies.
 */
package com.garralin.cloudquery_leader.workmate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.cloud.adapter.CloudServiceFilterAdapter;
import com.garralin.cloudquery_leader.workmate.Chat.ChatMessage;
import com.garralin.cloudquery_leader.workmate.bean.CloudFilterBean;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import app.recycler.CommonAdapter;
import loadmore.LoadMoreAdapter;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

public class QuickSnapListActivity extends BaseActivity {

    /**
     * Intent extra key shared by start, onCreate and onNewIntent. Changing it in one place without
     * the others breaks the hand-off.
     */
    public static final String BUNDLE_LIST_GROUP = "BUNDLE_LIST_GROUP";
    private WorkGroup mWorkGroup;
    private CompositeDisposable compositeDisposable;
    private CommonAdapter<ChatMessage> commonAdapter;
    private LoadMoreAdapter loadMoreWrapper2;
    private int pageNum;
    private List<String> filterList = new ArrayList<>();
    private CloudFilterBean filterBean = new CloudFilterBean();
    private CloudServiceFilterAdapter filterAdapter;
    private StringBuffer strErr = new StringBuffer();
    private List<ChatMessage> chatMessageList = new ArrayList<>();

    public static void start(Context context, WorkGroup workGroup) {
        Intent intent = new Intent(context, QuickSnapListActivity.class);
        intent.putExtra(BUNDLE_LIST_GROUP, workGroup);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_snap_list);

        mWorkGroup = (WorkGroup) getIntent().getSerializableExtra(BUNDLE_LIST_GROUP);
        // A new container is created only when none exists or the previous one was disposed, so a
        // live one is kept across calls.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        initUI();
        initRecycler();
        initClick();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the group with the one from the new intent. If that intent has no such extra,
        // the field becomes null.
        mWorkGroup = (WorkGroup) intent.getSerializableExtra(BUNDLE_LIST_GROUP);
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        // Only the data step runs again. The UI, recycler and click setup done in onCreate stay as
        // they are.
        initData();

    }

    private void initUI() {
    }

    private void initRecycler() {

    }

    private void initClick() {

    }

    private void initData() {

    }


}
