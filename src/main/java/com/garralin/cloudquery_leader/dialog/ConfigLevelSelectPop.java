/*
 * Shows a full-screen popup listing a tree of SelectBean options for one TaskField, for either a
 * single pick or, with type 1, several ticks. A ConfigLevelSelectAdapter draws the list; in single
 * mode its pick closes the popup and goes to OnSelectListener with the field. In multi mode,
 * confirm collects every bean flagged isSelect across the tree for OnMultiSelectListener. The
 * cancel text closes the popup and reports null to the listener that matches the type.
 */
package com.garralin.cloudquery_leader.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigLevelSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级联动选择
 */
public class ConfigLevelSelectPop extends PopupWindow {

    private ViewGroup rootView;
    private Context mContext;
    private View backView;
    private TextView titleTv;
    private TextView titleRightTv,titleRightCancelTv;
    private RecyclerView recycler;
    private List<SelectBean> been;
    private int level;
    private ConfigLevelSelectAdapter selectAdapter;

    private OnSelectListener onSelectListener;
    private OnMultiSelectListener onMultiSelectListener;

    private TaskField field;

    /**
     * 1 shows the confirm button and routes cancel to the multi listener, and 0 routes cancel to
     * the single listener; any other value does neither. init reads it once, while the click
     * handlers read it when tapped.
     */
    private int type = 0;

    private boolean isSupport;

    /**
     * This leaves type 0, no beans, level 0 and isSupport false, and every callback from such an
     * instance carries a null field.
     */
    public ConfigLevelSelectPop(Context context) {
        super(context);
        mContext = context;
        init();
        initRecycler();
    }

    /**
     * Assigns type, field and beans before init, because init reads type for the confirm button.
     * field must not be null, since its f_diclevel and f_ischopredic are read here.
     */
    public ConfigLevelSelectPop(Context context, TaskField field, int selectType, List<SelectBean> beans) {
        mContext = context;
        type = selectType;
        this.field = field;
        this.been = beans;
        level = field.f_diclevel;
        isSupport = field.f_ischopredic == 1;
        init();
        initRecycler();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup)inflater.inflate(R.layout.config_onlevel_layout,
                null);
        backView = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        titleRightTv = rootView.findViewById(R.id.title_right_tv);
        titleRightTv.setText("确定");
        titleRightCancelTv = rootView.findViewById(R.id.title_right_cancel_tv);
        titleRightCancelTv.setVisibility(View.VISIBLE);
        titleTv.setVisibility(View.GONE);

        recycler = (RecyclerView) rootView.findViewById(R.id.recycler);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        if (type == 1) {
            titleRightTv.setVisibility(View.VISIBLE);
        } else {
            titleRightTv.setVisibility(View.GONE);
        }

        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the beans field at tap time, so beans given through setBeen are used. With
                // no beans the tap does nothing and the popup stays open.
                if (CollectionUtil.isNotEmpty(been)) {
                    List<SelectBean> selectBeans = getSelectBean(been);
                    if (CollectionUtil.isEmpty(selectBeans)) {
                        Toast.makeText(mContext, "未选择数据!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (onMultiSelectListener != null) {
                        onMultiSelectListener.OnMultiSelect(field, selectBeans);
                    }
                    dismiss();
                }
                return;
            }
        });
        titleRightCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes first, then reports a null result to the listener that matches the
                // current type. Other type values only close the popup.
                dismiss();
                if (type == 1) {
                    if (onMultiSelectListener != null) {
                        onMultiSelectListener.OnMultiSelect(field, null);
                    }
                } else if(type == 0){
                    if (onSelectListener != null) {
                        onSelectListener.OnSelect(field, null);
                    }
                }
            }
        });

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(Integer.MIN_VALUE);
        setBackgroundDrawable(dw);

    }

    /**
     * Walks the tree depth-first, adding each ticked bean before its descendants, so a ticked
     * parent and its ticked children are both kept. For example, ticked A with a ticked child B
     * and an unticked child C gives [A, B].
     */
    private List<SelectBean> getSelectBean(List<SelectBean> been) {
        List<SelectBean> beans = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(been)) {
            for (SelectBean selectBean : been) {
                if (selectBean.isSelect) {
                    beans.add(selectBean);
                }
                if (CollectionUtil.isNotEmpty(selectBean.sonSelectBeans)) {
                    beans.addAll(getSelectBean(selectBean.sonSelectBeans));
                }
            }
        }
        return beans;
    }

    /**
     * Builds a new adapter on each call from the current type, with the level and isSupport fixed
     * at construction. The adapter's single-pick callback closes the popup and forwards the bean
     * with this popup's field.
     */
    private void initRecycler() {
        if (recycler != null) {
            LinearLayoutManager linear = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(linear);
            selectAdapter = new ConfigLevelSelectAdapter(type, level, isSupport);
            recycler.setAdapter(selectAdapter);
            selectAdapter.setSelectListener(new ConfigLevelSelectAdapter.OnSelectListener(){

                @Override
                public void onSelect(SelectBean bean, int type) {
                    dismiss();
                    if (onSelectListener != null) {
                        onSelectListener.OnSelect(field, bean);
                    }
                }
            });
        }
        if (been != null) {
            selectAdapter.setDatas(been);
        }
    }

    /**
     * The list and adapter are rebuilt, and the confirm button's visibility follows the new type.
     */
    public void setBeen(int type,List<SelectBean> beans) {
        this.type = type;
        this.been = beans;
        titleRightTv.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        // The rebuilt adapter keeps level and isSupport from the constructor; only the type and
        // beans change.
        initRecycler();
    }

    public void setOnMultiSelectListener(OnMultiSelectListener onMultiSelectListener) {
        this.onMultiSelectListener = onMultiSelectListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * Receives the ticked beans on confirm, or null when the cancel text is tapped in multi mode.
     */
    public interface OnMultiSelectListener {
        void OnMultiSelect(TaskField field, List<SelectBean> beans);
    }

    /**
     * Receives the picked bean, or null when the cancel text is tapped in single mode.
     */
    public interface OnSelectListener {
        void OnSelect(TaskField field, SelectBean bean);
    }
}
