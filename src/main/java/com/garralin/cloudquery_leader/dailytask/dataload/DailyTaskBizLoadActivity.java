/*
 * Shows one business item, found by the id passed in the launching intent, with a segment control,
 * a list and a select-all toggle. onCreate inflates the layout and reads the id. It then binds the
 * views and sets their starting state, attaches listeners, and finally sets the title from the
 * database record. Segment index 0 labels the load button "加载" and any other index labels it
 * "重新加载". The select-all view's selected state mirrors mIsSelAll.
 */
package com.garralin.cloudquery_leader.dailytask.dataload;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.view.SegmentControl;

public class DailyTaskBizLoadActivity extends BaseActivity {

    /**
     * Intent key written by activityStart and read in onCreate, so both must use the same string.
     */
    private static final String EXTRA_BIZID = "bizid";
    private String mBizId;

    private SegmentControl segmentControl;
    private RecyclerView recyclerView;
    private View selAllView;
    private Button btn_load;

    /**
     * Index of the current segment. It starts at 0, so the button first reads "加载".
     */
    private int mSelIndex = 0;
    private boolean mIsSelAll = false;//是否全选为否

    //错误信息
    private StringBuffer strErr = new StringBuffer();

    /**
     * 外部跳转get方式
     *
     * @param activity
     * @param bizId
     */
    public static void activityStart(Activity activity, String bizId) {
        Intent intent = new Intent(activity, DailyTaskBizLoadActivity.class);
        intent.putExtra(EXTRA_BIZID, bizId);
        activity.startActivity(intent);
    }

    private void initClick() {
        segmentControl.setOnSegmentControlClickListener(new SegmentControl.OnSegmentControlClickListener() {
            @Override
            public void onSegmentControlClick(int index) {
                // Clicking the segment that is already current changes nothing, so the label
                // refresh is skipped.
                if (index == mSelIndex)
                    return;
                mSelIndex = index;
                refreshLoadBtn();
                //todo recyclerview显示对应的内容
            }
        });
        selAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsSelAll = !mIsSelAll;
                refreshSelAllView();
            }
        });
        btn_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initData() {
        TaskBiz bizBean = GalleryDbManager.getInstance(mContext).getBizByBizId(mBizId, strErr);
        // Falls back to an empty title when the lookup returns null or the record has no name.
        setTitle((bizBean != null && bizBean.getName() != null) ? bizBean.getName() : "");

        //todo dataload内设置title
        //todo 设置recyclerview显示内容
    }

    private void initView() {
        segmentControl = findViewById(R.id.activity_taskload_biz_segcontrol);
        recyclerView = findViewById(R.id.activity_taskload_biz_recyclerview);
        selAllView = findViewById(R.id.activity_taskload_biz_selall);
        btn_load = findViewById(R.id.activity_taskload_biz_load_btn);

        // The views must be bound here before initClick attaches listeners; otherwise the listener
        // calls would hit null fields.
        segmentControl.setSelectedIndex(mSelIndex);
        mIsSelAll = false;
        refreshSelAllView();
        refreshLoadBtn();
    }

    private void refreshLoadBtn() {
        btn_load.setText(mSelIndex == 0 ? "加载" : "重新加载");
    }

    private void refreshSelAllView() {
        selAllView.setSelected(mIsSelAll);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task_biz_load);

        mBizId = getIntent().getStringExtra(EXTRA_BIZID);

        initView();
        initClick();
        initData();
    }
}
