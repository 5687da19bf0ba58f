/*
 * Lists saved IQuery records in swipe-menu rows, each showing an icon and the record's creation
 * time. Row taps go to onDeleteListener.onItemClick. Deletion is passed on only after a yes/no
 * LogoffDialog confirms it, and that dialog can be reached from either the delete icon or the
 * swipe menu's delete button.
 */
package com.garralin.cloudquery_leader.iquery.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.regist.adapter.SimpleAdapter;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class IQuerySimpleAdapter extends SimpleAdapter<IQueryBean> {
    /**
     * A single formatter shared by all instances, giving minute precision in the default locale.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
    private onDeleteListener onDeleteListener;
    private final Context mContext;

    public IQuerySimpleAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getLayout() {
        return R.layout.item_del_ips_layout;
    }

    @Override
    public void bindData(final IQueryBean data, SimpleHolder holder, int position) {
        final SwipeMenuLayout swipeMenuLayout = (SwipeMenuLayout) holder.itemView;
        // Swiping is turned off for every row, so the btnDelete menu is not revealed by gesture
        // here.
        swipeMenuLayout.setSwipeEnable(false);
        swipeMenuLayout.setLeftSwipe(false);
        Button deleteBtn = (Button) holder.getView(R.id.btnDelete);

        TextView tv_num = (TextView) holder.getView(R.id.tv_num);
        ImageView ivIp = (ImageView) holder.getView(R.id.iv_ip);
        // The icon replaces the row number; tv_num still receives position + 1 below but stays
        // hidden.
        ivIp.setVisibility(View.VISIBLE);
        tv_num.setVisibility(View.GONE);

        TextView tvChildName = (TextView) holder.getView(R.id.child_name_ip);
        final ImageView deleteIv = (ImageView) holder.getView(R.id.delete_iv);

        ivIp.setImageResource(R.drawable.icon_iquery_black);
        tv_num.setText(String.valueOf(position + 1));
        long createTime = data.createTime;
        // A createTime of zero or less shows empty text; otherwise it is formatted as "yyyy-MM-dd
        // HH:mm".
        tvChildName.setText(createTime > 0 ? TimeUtil.stampToDate(createTime,sdf): "");

        holder.getView(R.id.child_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDeleteListener != null){
                    onDeleteListener.onItemClick(data);
                }
            }
        });

        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs confirmation; the dialog is dismissed before deleteIQuery is
                // called, and cancelling only dismisses it.
                showConfirmDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dia) {
                        dia.dismiss();
                        if (onDeleteListener != null)
                            onDeleteListener.deleteIQuery(data);
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dialog.dismiss();
                    }
                });
            }
        });

        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeMenuLayout.smoothClose();
                // Closes the swipe menu, then runs the delete icon's own click handler so both
                // paths show the same confirmation.
                deleteIv.callOnClick();
            }
        });
    }


    /**
     * 确认提示框
     */
    private void showConfirmDlg(String title, LogoffDialog.OnDialogListener listener) {
        LogoffDialog logoffDialog = new LogoffDialog(mContext, null, title, 2);
        logoffDialog.setOnDialogListener(listener);
        // The negative button reads "否" and the positive one "是", matching setcancel and
        // setConfirm.
        logoffDialog.setOperateStr("否", "是");
        // No dialog is shown while the context's activity is finishing; the listener is then never
        // called, so the record is not deleted.
        if (ActivityUtil.isActivityFinishing(mContext)) return;
        logoffDialog.show();
        // The size is applied only after show().
        logoffDialog.setWH(0.85, 0.22);
    }

    public void setOnDeleteListener(onDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * deleteIQuery fires only after confirmation, onItemClick on a tap on the row body.
     */
    public interface onDeleteListener {
        void deleteIQuery(IQueryBean iQueryBean);
        void onItemClick(IQueryBean iQueryBean);
    }
}
