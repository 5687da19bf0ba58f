/*
 * Shows a full-screen, dimmed popup holding an expandable list of option groups built by
 * SelectGroupAdapter, single-select by default or multi-select when type is 1. A single pick
 * arrives from the adapter through onSelect, which closes the popup and forwards the option. In
 * multi mode the right title button gathers every option flagged isSelect across all groups and
 * passes them to OnMultiSelectListener. Data comes from the three-argument constructor or later
 * from setBeen, which rebuilds the adapter, and both listeners always receive a null TaskField.
 */
package com.garralin.cloudquery_leader.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.SelectGroupAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfigTwoLevelSelectPop extends PopupWindow implements SelectGroupAdapter.OnSelectListener {
    private ViewGroup rootView;
    private View backView;
    private TextView titleTv;
    private TextView titleRightTv;
    private ExpandableListView expandableListView;
    private Context mContext;
    private int type;//默认只能单选  1 为多选
    private SelectGroupAdapter selectGroupAdapter;
    /**
     * Groups shown in the list; confirm reads isSelect straight from these objects.
     */
    private List<SelectGroupBean> been;
    private ConfigTwoLevelSelectPop.OnSelectListener onSelectListener;
    private ConfigTwoLevelSelectPop.OnMultiSelectListener onMultiSelectListener;

    /**
     * Leaves type at 0 and no groups, so no adapter is attached until setBeen supplies data.
     */
    public ConfigTwoLevelSelectPop(Context context) {
        super(context);
        this.mContext = context;
        init();
        initExpandList();
    }

    public ConfigTwoLevelSelectPop(Context context, int type, List<SelectGroupBean> been) {
        this.mContext = context;
        this.type = type;
        this.been = been;
        init();
        initExpandList();
    }

    private void init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) mLayoutInflater.inflate(R.layout.config_two_level_layout, null);
        backView = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        titleRightTv = rootView.findViewById(R.id.title_right_tv);
        // The centre title is hidden in this popup.
        titleTv.setVisibility(View.GONE);
        expandableListView = rootView.findViewById(R.id.expand_list);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Visibility is set from the type given at construction; setBeen updates it when the type
        // changes later.
        titleRightTv.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm does nothing unless a multi listener is set and at least one group
                // exists.
                if (onMultiSelectListener != null && CollectionUtil.isNotEmpty(been)) {
                    List<SelectBean> beens = new ArrayList<>();
                    // The loop variable shadows the field been: inside the loop it names one
                    // group.
                    for (SelectGroupBean been : been) {
                        List<SelectBean> selectBeens = been.getSelectBeen();
                        if (CollectionUtil.isNotEmpty(selectBeens)) {
                            for (SelectBean bean : selectBeens) {
                                if (bean.isSelect) {
                                    beens.add(bean);
                                }
                            }
                        }
                    }
                    // An empty selection only shows a toast. A non-empty one is reported, but the
                    // popup is not dismissed here, so the listener must close it if needed.
                    if (CollectionUtil.isEmpty(beens)) {
                        Toast.makeText(mContext, "请选择选项!", Toast.LENGTH_SHORT).show();
                    } else {
                        //多选返回
                        onMultiSelectListener.onMultiSelect(null, beens);
                    }
                }
            }
        });

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x80000000);
        setBackgroundDrawable(dw);
    }

    private void initExpandList() {
        // A null or empty group list leaves any earlier adapter attached, so setBeen with no
        // groups keeps showing the previous ones.
        if (expandableListView != null && CollectionUtil.isNotEmpty(been)) {
            selectGroupAdapter = new SelectGroupAdapter(mContext, type, been);
            expandableListView.setAdapter(selectGroupAdapter);
            selectGroupAdapter.setOnSelectListener(this);
        }
    }

    @Override
    public void onSelect(SelectBean bean, int groupPostion) {
        // Dismisses before calling back, so the listener runs with the popup already closed.
        dismiss();
        if (onSelectListener != null) {
            onSelectListener.onSelect(null, bean);
        }
    }

    /**
     * May be called repeatedly; each call with groups builds a new adapter using the new type.
     */
    public void setBeen(int type, List<SelectGroupBean> been) {
        this.type = type;
        this.been = been;
        titleRightTv.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        initExpandList();
    }

    public void setOnMultiSelectListener(ConfigTwoLevelSelectPop.OnMultiSelectListener onMultiSelectListener) {
        this.onMultiSelectListener = onMultiSelectListener;
    }

    public void setOnSelectListener(ConfigTwoLevelSelectPop.OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(TaskField field, SelectBean select);
    }

    public interface OnMultiSelectListener {
        void onMultiSelect(TaskField field, List<SelectBean> beens);
    }
}
