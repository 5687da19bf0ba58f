/*
 * Shows a caller-supplied list of approval records in a dialog as a vertical RecyclerView list,
 * ordered by step index. The constructor only stores the context and list. onCreate inflates the
 * layout, finds the RecyclerView and then calls initDatas, which attaches the adapter, sorts the
 * list in place and hands it to the adapter. The inner adapter fills one row per record with its
 * time, step name and remark. setWidth can resize the window to a fraction of the screen width
 * once the dialog has a window.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.base.BaseSimpleAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.base.GwHolder;
import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApproveRecordDetailDialog extends Dialog {

    private Context mContext;

    /**
     * The caller's list object itself is held, so sortRecordBeans reorders the caller's list as
     * well.
     */
    private List<ApproveRecordBean> recordBeans;
    private RecyclerView recordRecyclerView;
    private ApproveAdapter approveAdapter;

    public ApproveRecordDetailDialog(Context context, List<ApproveRecordBean> recordBeans) {
        super(context);
        this.mContext = context;
        this.recordBeans = recordBeans;
    }

    private void initDatas() {
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        approveAdapter = new ApproveAdapter();
        recordRecyclerView.setAdapter(approveAdapter);
        // Sorting happens before setDatas so rows are bound in step order from the first layout.
        sortRecordBeans();
        approveAdapter.setDatas(recordBeans);
    }

    private void sortRecordBeans() {
        if (CollectionUtil.isNotEmpty(recordBeans)) {
            Collections.sort(recordBeans, new Comparator<ApproveRecordBean>() {
                @Override
                public int compare(ApproveRecordBean o1, ApproveRecordBean o2) {
                    // Ascending by step index, e.g. records with steps 3, 1, 2 end up as 1, 2, 3.
                    return o1.getStepindex() - o2.getStepindex();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.approve_record_dialog_layout);

        recordRecyclerView = (RecyclerView) findViewById(R.id.record_recycler);

        // Must run after findViewById, because initDatas uses recordRecyclerView.
        initDatas();
    }

    /**
     * Only the width changes. For example, a 1080 px wide screen with widthRatio 0.8 gives
     * (int)(1080 * 0.8) = 864 px.
     */
    public void setWidth(Double widthRatio) {
        Window window = ApproveRecordDetailDialog.this.getWindow();
        int screenWidth = DensityUtil.getScreenWidth(mContext);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = (int) (screenWidth * widthRatio);
        window.setAttributes(attributes);
    }

    private class ApproveAdapter extends BaseSimpleAdapter<ApproveRecordBean> {

        @Override
        protected int getLayout(int position) {
            return R.layout.dialog_approve_detail;
        }

        @Override
        protected void bindData(GwHolder holder, ApproveRecordBean data, int position) {
            TextView rejectTxt = (TextView) holder.getView(R.id.tv_rejectTime);
            TextView title = (TextView) holder.getView(R.id.title);
            TextView stepNameTxt = (TextView) holder.getView(R.id.tv_step_name);
            TextView remarkTxt = (TextView) holder.getView(R.id.tv_remark);
            View okView = holder.getView(R.id.view_ok);
            // The title and the ok marker in the row layout are hidden for every record.
            title.setVisibility(View.GONE);
            okView.setVisibility(View.GONE);
            // When the approve time is empty, this method does not set the time text.
            if (!TextUtils.isEmpty(data.getApproveTime())) {
            	// A purely numeric approve time is treated as a timestamp and formatted by
            	// TimeUtil.stampToDate. Any other text is shown unchanged.
            	rejectTxt.setText(StringUtil.isNumeric(data.getApproveTime())?TimeUtil.stampToDate(data.getApproveTime()):data.getApproveTime());
            }
            stepNameTxt.setText(data.getStepname());
            remarkTxt.setText(data.getRemark());
        }
    }
}
