/*
 * Shows an upload confirmation dialog without a title, in which a config task must be picked
 * before confirming. Tapping the chooser row opens a BizSelectDialog over the supplied list. The
 * picked LownerConfigInfo is kept in uploadToBiz, and its configTaskName is written to tvBiz. OK
 * refuses with a toast until a task is picked, then dismisses and passes the task to the
 * registered OnBizDialogListener. Cancel only dismisses. The views are bound in onCreate, and the
 * click handlers that use tvBiz are attached there.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.util.ActivityUtil;
import com.garralin.cloudquery_leader.util.PopupWindowUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import app.recycler.CommonAdapter;
import app.recycler.MultiTypeAdapter;

import java.util.List;

public class IQueryUploadTipDialog extends Dialog {
    private final Context context;
    private View cancleView;
    private View okView;
    private View chooseBizView;
    private TextView tvBiz;
    /**
     * Stays null until a task is picked; the OK handler tests exactly this null to block
     * confirmation.
     */
    private LownerConfigInfo uploadToBiz = null;
    /**
     * Held by reference as passed in; its size also decides how chooseBiz2 sizes the picker.
     */
    private final List<LownerConfigInfo> configInfoList;

    public IQueryUploadTipDialog(Context context, List<LownerConfigInfo> configInfoList) {
        super(context);
        // Android requires window features to be requested before the content view is set, so this
        // runs in the constructor, ahead of onCreate's setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.configInfoList = configInfoList;
    }

    /**
     * 弹出任务选择对话框
     */
    private void chooseBiz2() {
        // A fresh picker dialog is built on every tap, so no picker state survives between
        // openings.
        BizSelectDialog areaSelectDialog = new BizSelectDialog(context, configInfoList);
        areaSelectDialog.setOnChoiceDialogListener(new BizSelectDialog.OnChoiceDialogListener() {
            @Override
            public void choice(LownerConfigInfo configInfo) {
                // Each choice closes the picker and overwrites any earlier selection, keeping
                // uploadToBiz and the label in step.
                areaSelectDialog.dismiss();
                uploadToBiz = configInfo;
                tvBiz.setText(configInfo.configTaskName);
            }
        });
        // When the host activity is finishing, the picker is not shown, and the method returns
        // before any sizing is applied.
        if (!ActivityUtil.isActivityFinishing(context)) {
            areaSelectDialog.show();
        } else {
            return;
        }

        // Sizing is applied after show(). With more than 8 entries the height is capped at 47% of
        // the display; for example, 9 tasks on a 2000 px tall screen give 940 px. Otherwise only
        // the width is set, at 85%.
        if (configInfoList.size() > 8) {
            areaSelectDialog.setWH(0.85, 0.47);
        } else {
            areaSelectDialog.setWidth(0.85);
        }
    }

    /**
     * 下拉列表选择任务
     */
    private void chooseBiz() {
        // Alternative picker that lists the tasks in a full-width, wrap-height PopupWindow
        // anchored below chooseBizView instead of a separate dialog.
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        PopupWindow popupWindow = new PopupWindow(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        MultiTypeAdapter adapter = new CommonAdapter<LownerConfigInfo>(context, LownerConfigInfo.class, R.layout.item_areasel) {
            @Override
            protected void convert(CommonViewHolder holder, LownerConfigInfo item, int position) {
                // Each row is limited to one line with an end ellipsis, so a long task name cannot
                // grow the row height.
                TextView areaTv = (TextView) holder.getView(R.id.item_areasel_tv);
                areaTv.setMaxLines(1);
                areaTv.setEllipsize(TextUtils.TruncateAt.END);
                areaTv.setTextSize(18);
                areaTv.setText(item.configTaskName);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same effect as the dialog picker's callback: close the popup, record the
                        // item, show its name.
                        popupWindow.dismiss();
                        uploadToBiz = item;
                        tvBiz.setText(item.configTaskName);
                    }
                });
            }
        };
        adapter.setItems(configInfoList);
        recyclerView.setAdapter(adapter);
        PopupWindowUtil.showAsDropDown(popupWindow, chooseBizView);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_iquery_upload_tip);
        // A transparent window background lets the layout's own background define the visible
        // shape of the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        chooseBizView = findViewById(R.id.dlg_iquery_upload_choose_biz);
        tvBiz = findViewById(R.id.dlg_iquery_upload_biz_tv);
        cancleView = findViewById(R.id.dlg_iquery_upload_cancel);
        okView = findViewById(R.id.dlg_iquery_upload_ok);
        chooseBizView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseBiz2();
            }
        });

        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadToBiz == null) {
                    ToastUtil.showMsg(context, "请先选择任务");
                    return;
                }
                // The dialog is dismissed before the listener runs, so the callback sees it
                // already closed.
                dismiss();
                if (onDialogListener != null) {
                    onDialogListener.onChooseBiz(uploadToBiz);
                }
            }
        });
    }

    /**
     * Optional; without a listener, OK with a chosen task only dismisses the dialog.
     */
    public void setOnChoiceDialogListener(OnBizDialogListener onChoiceDialogListener) {
        this.onDialogListener = onChoiceDialogListener;
    }

    /**
     * Scales the window to fractions of the default display size, truncating to int; for example,
     * w = 0.85 on a 1080 px wide display gives 918 px. The context must be an Activity, or the
     * cast throws ClassCastException.
     */
    public void setWH(Double w, Double h) {
        Window window = getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.height = (int) (display.getHeight() * h);
        params.width = (int) (display.getWidth() * w);
        window.setAttributes(params);
    }

    /**
     * Like setWH, but only the width is changed and the height is left as the window already had
     * it.
     */
    public void setWidth(Double width) {
        Window window = getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * width);
        window.setAttributes(params);
    }

    private OnBizDialogListener onDialogListener;

    public interface OnBizDialogListener {
        void onChooseBiz(LownerConfigInfo configInfo);
    }
}
