/*
 * Shows a full-screen popup listing SelectBean options for one TaskField, in single-select or
 * multi-select mode chosen by type. Both constructors inflate the layout in init and then build
 * the list in initRecycler. Type must be set before init, because init reads it to show or hide
 * the confirm button. In single mode a tap in the adapter dismisses the popup and reports that
 * bean through OnSelectListener. With type 1 the confirm button gathers every bean flagged
 * isSelect and reports them through OnMultiSelectListener, and setBeen swaps type and data later
 * and rebuilds the list.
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
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigSelectAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ConfigOneLevelSelectPop extends PopupWindow {
    private Context mContext;
    private List<SelectBean> been;
    private RecyclerView recycler;
    private View backView;
    private TextView titleTv;
    private ViewGroup rootView;
    private TextView titleRightTv;
    private int type;
    private ConfigSelectAdapter selectAdapter;
    private OnMultiSelectListener onMultiSelectListener;
    private OnSelectListener onSelectListener;
    private TaskField field;

    public interface OnSelectListener{
        void OnSelect(TaskField field,SelectBean bean);
    }
    public interface OnMultiSelectListener{
        void OnMultiSelect(TaskField field,List<SelectBean> beens);
    }
    /**
     * Leaves type at 0 and field and been null, so the confirm button is hidden and the list
     * starts empty until setBeen supplies data.
     */
    public ConfigOneLevelSelectPop(Context mContext) {
        super(mContext);
        this.mContext=mContext;
        init();
        initRecycler();
    }

    /**
     * Assigns type, field and been before init and initRecycler because both read them: init for
     * the confirm button's visibility, initRecycler for the adapter mode and the initial rows.
     */
    public ConfigOneLevelSelectPop(Context mContext, TaskField field,int type,List<SelectBean> been) {
        this.mContext = mContext;
        this.type = type;
        this.field=field;
        this.been=been;
        init();
        initRecycler();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the MATCH_PARENT size set on the popup below governs its
        // layout.
        rootView =(ViewGroup) inflater.inflate(R.layout.config_onlevel_layout, null);
        backView = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        titleRightTv = rootView.findViewById(R.id.title_right_tv);
        titleRightTv.setText("确定");
        titleTv.setVisibility(View.GONE);
        recycler = rootView.findViewById(R.id.recycler);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // the confirm button is only shown for multi-select (type 1)
        titleRightTv.setVisibility(type== 1?View.VISIBLE:View.GONE);
        titleRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty list the click does nothing and the popup stays open.
                if(CollectionUtil.isNotEmpty(been)){
                    List<SelectBean> result=new ArrayList<>();
                    // Collects beans whose isSelect flag is set, in list order; e.g. three beans
                    // with the second and third flagged give a two-item result.
                    for (SelectBean bean:
                            been) {
                        if(bean.isSelect){
                            result.add(bean);
                        }
                    }
                    // With nothing flagged a short toast is shown and the popup stays open, so the
                    // user can still choose.
                    if(CollectionUtil.isEmpty(result)){
                        Toast.makeText(mContext, "未选择数据!", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if(onMultiSelectListener!=null){
                            onMultiSelectListener.OnMultiSelect(field,result);
                        }
                        // The popup is dismissed even when no multi-select listener is registered.
                        dismiss();
                    }
                }

            }
        });
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // ARGB 0x80000000 is half-transparent black, which dims what lies behind the full-screen
        // popup.
        this.setBackgroundDrawable(new ColorDrawable(0x80000000));

    }

    private void initRecycler(){
        if(recycler!=null){
            recycler.setLayoutManager(new LinearLayoutManager(mContext,RecyclerView.VERTICAL,false));
            // The adapter receives the same type that controls the confirm button, so its
            // selection mode and the button stay in step.
            selectAdapter=new ConfigSelectAdapter(type);
            recycler.setAdapter(selectAdapter);
            selectAdapter.setSelectListener(new ConfigSelectAdapter.OnSelectListener() {
                @Override
                public void onSelect(SelectBean data, int position) {
                    // Dismisses before notifying, then passes the popup's field along with the
                    // tapped bean so the listener knows which field the choice belongs to.
                    dismiss();
                    if(onSelectListener!=null){
                        onSelectListener.OnSelect(field,data);
                    }
                }
            });
        }
        // A null list leaves the new adapter empty.
        if(been!=null){
            selectAdapter.setDatas(been);
        }
    }

    /**
     * The list is rebuilt here and the confirm button's visibility follows the new type.
     */
    public void setBeen(int type,List<SelectBean> been) {
        this.type=type;
        this.been = been;
        titleRightTv.setVisibility(type== 1?View.VISIBLE:View.GONE);
        // Each call builds a fresh adapter and registers the tap listener again, replacing the
        // previous adapter on the RecyclerView.
        initRecycler();
    }

    public void setOnMultiSelectListener(OnMultiSelectListener onMultiSelectListener) {
        this.onMultiSelectListener = onMultiSelectListener;
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
