/*
 * Shows a full-screen popup for an area value and the measured values of a set of boundary points,
 * laid out two per row in a grid. setInfo fills the area field and count, sorts the caller's point
 * list in place and creates the adapter, so it must run before save is tapped. Save builds new
 * sorted beans from the adapter's edited values and hands them with the area text to
 * OnPopListener. Back closes the popup.
 */
package com.garralin.cloudquery_leader.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.JzdMeasureAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查看界址点的实测信息
 */
public class ConfigGzlqMeasurePop extends PopupWindow implements View.OnClickListener {

    private ViewGroup rootView;
    private Context context;
    private ViewGroup windowView;
    private TextView tv_back;
    private TextView tv_next;
    private EditText mjEt;
    private TextView gsTv;
    private RecyclerView reycler;
    private JzdMeasureAdapter zdAdapter;

    private OnPopListener popListener;


    private String mj;
    private List<JZDMeasuerBean> jzdBeans;
    public ConfigGzlqMeasurePop(Context context, ViewGroup windowView) {
        super(context);
        this.context = context;
        this.windowView = windowView;
        init();
        initClick();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup)inflater.inflate(R.layout.pop_config_gzlq_plot_measure_layout,
                null);

        tv_back = (TextView) rootView.findViewById(R.id.tv_back);
        tv_next = (TextView) rootView.findViewById(R.id.tv_next);
        mjEt = (EditText) rootView.findViewById(R.id.mjEt);
        gsTv = (TextView) rootView.findViewById(R.id.gsTv);
        reycler = (RecyclerView) rootView.findViewById(R.id.reycler);


        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable, so the area EditText can take keyboard input.
        setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(Integer.MIN_VALUE);
        setBackgroundDrawable(dw);

    }

    private void initClick() {
        tv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }

    private void initData() {
        mjEt.setText(mj);
        // The count is the number of beans passed in. The sort below reorders the caller's own
        // list, not a copy.
        gsTv.setText(String.valueOf(jzdBeans.size()));
        //排序处理一下数据
        Collections.sort(jzdBeans, new MeasureInfoCompare());
        GridLayoutManager grid = new GridLayoutManager(context, 2,
                GridLayoutManager.VERTICAL, false);
        reycler.setLayoutManager(grid);
        zdAdapter = new JzdMeasureAdapter();
        zdAdapter.setDatas(jzdBeans);
        reycler.setAdapter(zdAdapter);

    }
    
    /**
     * Builds new beans from the adapter's edited texts instead of changing the originals. A value
     * such as "12.5" gives a bean with that name and 12.5. A null, empty or non-numeric value
     * throws, is printed and leaves that point out. The result is never null and is sorted like
     * the display.
     */
    private List<JZDMeasuerBean> saveBean(){
        Map<JZDMeasuerBean, String>  metas = zdAdapter.getMetas();
        List<JZDMeasuerBean> beans = new ArrayList<>();
        if(metas != null && metas.size() != 0){
            Set<JZDMeasuerBean> keySet = metas.keySet();
            for(JZDMeasuerBean bean : keySet){
                String value = metas.get(bean);
                try {
                    double d = Double.parseDouble(value);
                    beans.add(new JZDMeasuerBean(bean.getName(), d));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        Collections.sort(beans,new MeasureInfoCompare());
        return beans;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                dismiss();
                break;
            case R.id.tv_next:
                if(popListener != null){
                    // Falls back to "0" only when getText returns null; an empty field is sent as
                    // an empty string.
                    String mj = ConfigGzlqMeasurePop.this.mjEt.getText() == null ? "0" : ConfigGzlqMeasurePop.this.mjEt.getText().toString();

                    // The popup is not dismissed here.
                    popListener.onSave(mj,saveBean());
                }
                break;
        }
    }

    public void setInfo(String mj, List<JZDMeasuerBean> jzdBeans) {
        this.mj = mj;
        this.jzdBeans = jzdBeans;
        initData();
    }

    public void setPopListener(OnPopListener popListener) {
        this.popListener = popListener;
    }

    public interface OnPopListener{
        void onSave(String mj, List<JZDMeasuerBean> jzdBeans);
    }

    /**
     * Orders by the number after the leading letter of the name, for example "T1T2" before
     * "T10T11". Equal-comparing names keep their input order through the stable sort.
     */
    private static class MeasureInfoCompare implements Comparator<JZDMeasuerBean> {

        @Override
        public int compare(JZDMeasuerBean bean0, JZDMeasuerBean bean1) {
            // Identical names return 0 at once. Different names with the same leading number, such
            // as "T1T2" and "T1T3", also compare equal below.
            if(bean0.getName().equals(bean1.getName())){
                return 0;
            }
            String str1 = bean0.getName();
            String str2 = bean1.getName();
            return Integer.compare(firstIndex(str1), firstIndex(str2));
        }

        /**
         * Reads the run of digits that starts at the second character; "J23A" gives 2, then 23,
         * and stops at 'A'. A name shorter than two characters, or with no digit there, gives 0
         * and sorts with the lowest.
         */
        private int firstIndex(String s) {
            int n = 0;
            for (int i = 1; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
                n = n * 10 + (s.charAt(i) - '0');
            }
            return n;
        }

    }
}
