/*
 * Shows a dialog that lists config tasks with radio-style check icons and confirms the one
 * selected. onCreate fills the list with one preset entry already flagged selected, so uploadToBiz
 * starts non-null and OK works without any tap. A row tap goes from MyAdapter's row listener to
 * the dialog's OnItemClickListener, which moves the selected flag and refreshes the icons. OK
 * passes the task, plus a flag combining showXcTbJump with the detail row's toggle state, to
 * OnBizDialogListener; cancel only dismisses.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;
import com.garralin.cloudquery_leader.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class IqueryUploadTipSelectDialog extends Dialog {
    private final Context context;
    private View cancleView;
    private View okView;
    private RecyclerView recyclerView;
    private MyAdapter adapter;
    /**
     * ANDed with the detail row's selected state in the OK handler; nothing in this class sets it
     * to true.
     */
    private boolean showXcTbJump=false;
    /**
     * Used as a checkbox: its selected state is the toggle, flipped on each click.
     */
    private View llSeeTbDetail;
    /**
     * Set from the preset default in onCreate and replaced on each row tap; null would make OK
     * show a toast instead of confirming.
     */
    private LownerConfigInfo uploadToBiz = null;
    private List<LownerConfigInfo> configInfoList;

    public IqueryUploadTipSelectDialog(Context context, List<LownerConfigInfo> configInfoList, boolean showXcTbJump) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
        this.configInfoList = configInfoList;
        this.showXcTbJump = false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_iquer_tip_select);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        cancleView = findViewById(R.id.dlg_iquery_upload_cancel);
        okView = findViewById(R.id.dlg_iquery_upload_ok);
        llSeeTbDetail=findViewById(R.id.ll_see_tbdetail);
        // Starts unselected and hidden, so its state can only change by clicks after the row is
        // made visible.
        llSeeTbDetail.setSelected(false);
        llSeeTbDetail.setVisibility(View.GONE);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MyAdapter();
        // 列表固定为单个预设任务
        configInfoList=new ArrayList<>();
        LownerConfigInfo configInfo=new LownerConfigInfo();
        configInfo.id = "33b07232-af5e-4900-bfdf-1b7e2e28cd0f";
        configInfo.configTaskName = "2024年江西省日常变更调查任务";
        // Flagging the entry selected is what lets the default lookup below adopt it and draws it
        // with the blue icon.
        configInfo.selected = true;

        configInfoList.add(configInfo);
        // Collects the entries flagged selected and takes the first as the default; with the
        // single preset entry, uploadToBiz becomes that entry.
        List<LownerConfigInfo> defultSelected = configInfoList.stream().filter(x -> x.selected).collect(Collectors.toList());
        if (defultSelected != null && defultSelected.size() > 0) {
            uploadToBiz = defultSelected.get(0);
        }
        // The item listener is attached after setAdapter, which still works because each row reads
        // onItemClickListener at click time, not at bind time.
        adapter.setDatas(configInfoList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, LownerConfigInfo item) {
                // Tapping the already-selected row only re-records it with no redraw. Tapping
                // another row clears every flag, sets the tapped one and refreshes the list; for
                // example, with A selected, tapping B turns A's icon gray and B's blue.
                if (adapter.getDatas().get(position).selected) {
                    uploadToBiz = adapter.getDatas().get(position);
                } else {
                    for (int i = 0; i < adapter.getDatas().size(); i++) {
                        adapter.getDatas().get(i).selected = false;
                    }
                    adapter.getDatas().get(position).selected = true;
                    uploadToBiz = adapter.getDatas().get(position);
                    adapter.notifyDataSetChanged();
                }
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
                dismiss();
                if (onDialogListener != null) {
                    // The second argument is true only when showXcTbJump is true and the detail
                    // row is toggled on.
                    onDialogListener.onChooseBiz(uploadToBiz,showXcTbJump&&llSeeTbDetail.isSelected());
                }
            }
        });
        llSeeTbDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llSeeTbDetail.setSelected(!llSeeTbDetail.isSelected());
            }
        });
    }

    /**
     * Binds every row to one layout, showing the task name and a check icon chosen by the item's
     * selected flag, and forwards row clicks with the bound position.
     */
    class MyAdapter extends CommomAdapter<LownerConfigInfo> {
        private OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public int getLayout(int position) {
            return R.layout.iquery_tip_item_select;
        }

        @Override
        public void bindData(LownerConfigInfo data, SimpleHolder holder, int position) {
            ImageView img = holder.itemView.findViewById(R.id.img);
            TextView text = holder.itemView.findViewById(R.id.text);
            text.setText(data.configTaskName);
            // The icon mirrors the data flag, so changing selected requires a rebind, as
            // notifyDataSetChanged does in onCreate's listener, before the row's icon updates.
            img.setImageResource(data.selected ? R.drawable.icon_check_round_tick_blue : R.drawable.icon_check_round_tick_gray);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener attached, row taps do nothing.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position, data);
                    }
                }
            });
        }
    }

    public void setOnChoiceDialogListener(OnBizDialogListener onChoiceDialogListener) {
        this.onDialogListener = onChoiceDialogListener;
    }

    /**
     * Sets the window to w and h fractions of the default display, truncated to int. The context
     * must be an Activity, or the cast throws ClassCastException.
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
     * Changes only the width, as a fraction of the display width, and keeps the current height.
     */
    public void setWidth(Double width) {
        Window window = getWindow();
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) (display.getWidth() * width);
        window.setAttributes(params);
    }

    private OnBizDialogListener onDialogListener;

    /**
     * openTbDetail carries the result of showXcTbJump && llSeeTbDetail.isSelected() at the moment
     * OK is pressed.
     */
    public interface OnBizDialogListener {
        void onChooseBiz(LownerConfigInfo configInfo,boolean openTbDetail);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, LownerConfigInfo item);
    }
}
