/*
 * Shows a full-screen, dimmed popup titled with a fixed label, holding an expandable list of
 * option groups built by SelectGroupAdapter1, single-select by default or multi-select when type
 * is 1. A single pick reaches onSelect through the adapter, which closes the popup and forwards
 * the option. In multi mode the right title button collects every option flagged isSelect in all
 * groups and hands them to OnMultiSelectListener. Groups come from the three-argument constructor
 * or from setBeen, which rebuilds the adapter, and both listeners always receive a null TaskField.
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
import com.garralin.cloudquery_leader.configtask.adapter.autoui.SelectGroupAdapter1;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfigTwoLevelSelectPop1 extends PopupWindow implements SelectGroupAdapter.OnSelectListener{
    private ViewGroup rootView;
    private View backView;
    private TextView titleTv;
    private TextView titleRightTv;
    private ExpandableListView expandableListView;
    private final Context mContext;
    private int type;//默认只能单选  1 为多选
    private SelectGroupAdapter1 selectGroupAdapter;
    /**
     * Groups shown in the list; confirm reads each option's isSelect directly from these objects.
     */
    private List<SelectGroupBean> been;
    private ConfigTwoLevelSelectPop1.OnSelectListener onSelectListener;
    private ConfigTwoLevelSelectPop1.OnMultiSelectListener onMultiSelectListener;
    /**
     * Leaves type at 0 and no groups, so the list stays empty until setBeen provides them.
     */
    public ConfigTwoLevelSelectPop1(Context context) {
        super(context);
        this.mContext = context;
        init();
        initExpandList();
    }

    public ConfigTwoLevelSelectPop1(Context context,int type,List<SelectGroupBean> been) {
        this.mContext = context;
        this.type=type;
        this.been=been;
        init();
        initExpandList();
    }

    private void init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) mLayoutInflater.inflate(R.layout.config_two_level_layout, null);
        backView=rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        titleRightTv=rootView.findViewById(R.id.title_right_tv);
        titleTv.setVisibility(View.VISIBLE);
        titleTv.setText("实地地类");
        expandableListView=rootView.findViewById(R.id.expand_list);
        // Removes the default expand/collapse arrow from the group rows.
        expandableListView.setGroupIndicator(null);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Visibility follows the constructor type; a later setBeen updates it for the new type.
        titleRightTv.setVisibility(type==1? View.VISIBLE:View.GONE);
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens unless a multi listener is set and groups exist.
                if (onMultiSelectListener != null&& CollectionUtil.isNotEmpty(been)) {
                    List<SelectBean> beens=new ArrayList<>();
                    // The loop variable shadows the field been: within the loop it is one group.
                    for (SelectGroupBean been:been){
                        List<SelectBean> selectBeens= been.getSelectBeen();
                        if(CollectionUtil.isNotEmpty(selectBeens)){
                            for (SelectBean bean:selectBeens){
                                if(bean.isSelect){
                                    beens.add(bean);
                                }
                            }
                        }
                    }
                    // No selected option shows a toast. Otherwise the options are reported, and
                    // the popup stays open for the listener to dismiss.
                    if(CollectionUtil.isEmpty(beens)){
                        Toast.makeText(mContext,"请选择选项!",Toast.LENGTH_SHORT).show();
                    }else{
                        //多选返回
                        onMultiSelectListener.onMultiSelect(null,beens);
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
        // A null or empty list keeps whatever adapter was attached before. The listener is
        // registered before the adapter is attached, so picks are forwarded from the start.
        if(expandableListView!=null&& CollectionUtil.isNotEmpty(been)){
             selectGroupAdapter = new SelectGroupAdapter1(mContext, type, been);
        selectGroupAdapter.setOnSelectListener(this);
            expandableListView.setAdapter(selectGroupAdapter);
        }
    }

    @Override
    public void onSelect(SelectBean bean,int groupPostion) {
        // Closes the popup first, then forwards the chosen option with a null field.
        dismiss();
        if (onSelectListener != null) {
            onSelectListener.onSelect(null, bean);
        }
    }

    /**
     * Each call with groups replaces the adapter and applies the new type; the right button's
     * visibility follows the new type even when the groups are empty.
     */
    public void setBeen(int type,List<SelectGroupBean> been) {
        this.type=type;
        this.been = been;
        titleRightTv.setVisibility(type==1? View.VISIBLE:View.GONE);
        initExpandList();
    }
    public void setOnMultiSelectListener(ConfigTwoLevelSelectPop1.OnMultiSelectListener onMultiSelectListener) {
        this.onMultiSelectListener = onMultiSelectListener;
    }
    public void setOnSelectListener(ConfigTwoLevelSelectPop1.OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public interface OnSelectListener {
        void onSelect(TaskField field, SelectBean select);
    }
    public interface OnMultiSelectListener {
        void onMultiSelect(TaskField field, List<SelectBean> beens);
    }
}
