/*
 * Shows a full-screen, dimmed popup that lists tubans in a height-capped RecyclerView. Each row is
 * labelled by the tuban's f_tbbh value and any near-tuban text. In single mode a row tap hands
 * that tuban straight to OnChoose. In multi mode taps toggle each tuban's chose flag and build
 * chosenTubanList, and the confirm button reads every chosen tuban's f_shape WKT and requires each
 * one to lie within minDiff of at least one other. Only then does it call OnMultiChoose, with a
 * buffer rounded from the largest of those minimum distances.
 */
package com.garralin.cloudquery_leader.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.recycler.CommonViewHolder;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.GeometryUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.workmate.view.MaxHeightRecyclerView;
import app.recycler.CommonAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigTubanChooseBottomPop extends PopupWindow {
    private Context context;

    private ViewGroup rootView;
    private View view_root;
    private MaxHeightRecyclerView recycler_tuban;
    private View view_confirm;
    private TextView tv_confirm;

    private OnChooseListener onChooseListener;
    /**
     * Rows shown by the adapter; its size also decides whether confirm takes the single-tuban
     * shortcut.
     */
    private List<ConfigTaskTuban> tubanList;
    /**
     * Field definitions used only to choose which f_tbbh value labels a row; when null or empty,
     * no label text is set.
     */
    private List<TaskGroupInfo> groupInfos;
    /**
     * Filled only by row taps in multi mode: a tap that turns chose on adds the tuban, and one
     * that turns it off removes it by equals. Tubans passed in with chose already true show as
     * selected but are not in this list until tapped.
     */
    private List<ConfigTaskTuban> chosenTubanList = new ArrayList<>();
    private CommonAdapter<ConfigTaskTuban> tubanAdapter;
    private boolean isMulti;//是否多选
    //子图斑之间最小的距离

    double minDiff=1.0e-9;

    /**
     * Builds the views and the adapter at once. The context must be an Activity, because
     * initRecycler casts it to reach the window's display metrics.
     */
    public ConfigTubanChooseBottomPop(Context context, List<ConfigTaskTuban> tubanList,List<TaskGroupInfo> groupInfos, boolean isMulti) {
        this.context = context;
        this.tubanList = tubanList;
        this.groupInfos=groupInfos;
        this.isMulti=isMulti;
        init();
        initRecycler();
    }

    @SuppressLint("InflateParams")
    private void init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) mLayoutInflater.inflate(R.layout.pop_config_tuban_choose_bottom, null);
        view_root = rootView.findViewById(R.id.view_root);
        recycler_tuban = rootView.findViewById(R.id.recycler_tuban);
        view_confirm=rootView.findViewById(R.id.view_confirm);
        tv_confirm=rootView.findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A list of exactly one tuban that has been chosen skips every distance check and
                // is reported with a buffer of 0.0. The listener is called directly here, so
                // setOnChooseListener must already have run.
                if(tubanList.size()==1&&chosenTubanList!=null&&chosenTubanList.size()==1)
                {
                    onChooseListener.OnMultiChoose(chosenTubanList,0.0);
                }
                else
                {
                    if(isMulti)
                    {
                        // Fewer than two chosen tubans only shows a toast; nothing is reported and
                        // the popup stays open.
                        if(chosenTubanList==null||chosenTubanList.size()<2)
                        {
                            ToastUtil.showMsgInCenterLong(context,"请至少选择两个子图斑合并");
                        }
                        //计算与哪个图斑距离最短
                        else {
                            //编号和图斑对
                            Map<String, String> dataMap = new HashMap<>();
                            // Keyed by f_tbbh, so two chosen tubans with the same number, or both
                            // lacking f_tbbh (key ""), collapse into one entry and the later WKT
                            // wins. A tuban with no f_shape field maps to null.
                            for (ConfigTaskTuban tuban : chosenTubanList) {
                                //获取里面的原始数据
                                String wkt = null;
                                String tbbh = "";
                                for (TaskField field : tuban.getTaskFields()) {
                                    if ("f_shape".equals(field.f_fieldname)) {
                                        // getValue() is used without a check, so the f_shape and
                                        // f_tbbh fields must hold values.
                                        wkt = field.getValue().toString();
                                    }
                                    else if("f_tbbh".equals(field.f_fieldname))
                                    {
                                        tbbh = field.getValue().toString();
                                    }

                                }
                                dataMap.put(tbbh, wkt);
                            }
                            double needBuffer=0.0;
                            // For each tuban, tbDis becomes its smallest JTS distance to any other
                            // chosen tuban. It starts at 9999, so if duplicates leave a single
                            // key, tbDis stays 9999 and that tuban is rejected below.
                            for(String tbbh:dataMap.keySet())
                            {
                                double tbDis=9999;
                                for(String tbbh1:dataMap.keySet())
                                {
                                    if(!tbbh.equals(tbbh1)) {
                                        //计算距离
                                        double dis = GeometryUtil.getJtsGeoFromWkt(dataMap.get(tbbh))
                                                .distance(GeometryUtil.getJtsGeoFromWkt(dataMap.get(tbbh1)));
                                        //记录与其他图斑的最小距离
                                        if (Math.abs(dis) < tbDis) {
                                            tbDis = Math.abs(dis);
                                        }
                                    }
                                }

                                String tip="";
                                // Anything farther than minDiff (1e-9) counts as not adjacent. A
                                // gap of 2e-9 shows the dialog naming that tbbh and returns
                                // without calling the listener, while 0.0 (touching) or 5e-10
                                // passes.
                                if(tbDis>minDiff)
                                {
                                    tip=tbbh+"图斑和别的图斑没有相邻，不能合并";
                                }
                                if(!TextUtils.isEmpty(tip))
                                {
                                    Log.e("minDis",""+new BigDecimal(tbDis));
                                    final LogoffDialog logoffDlg = new LogoffDialog(context, null, tip, 2);
                                    // Both callbacks only dismiss the dialog; the popup and the
                                    // current selection stay as they were, so the user can change
                                    // the choice.
                                    logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                                        @Override
                                        public void setConfirm(LogoffDialog dialog) {
                                            logoffDlg.dismiss();
                                        }

                                        @Override
                                        public void setcancel(LogoffDialog dialog) {
                                            logoffDlg.dismiss();
                                        }
                                    });
                                    logoffDlg.setOperateStr(null,"确定");
                                    logoffDlg.show();
                                    logoffDlg.setWH(0.85,0.22);
                                    return;
                                }
                                else
                                {
                                    //不弹框，直接获取下一个值
                                    Log.e("测测测"," 当前距离 "+tbDis);
                                }
                                // needBuffer keeps the largest per-tuban minimum. For minima 0.0,
                                // 3e-10 and 1e-10 it ends at 3e-10, and since every tbDis reaching
                                // here is at most minDiff, so is needBuffer.
                                if(needBuffer==0.0||needBuffer<tbDis)
                                {
                                    needBuffer=tbDis;
                                }
                            }
                            Log.e("测测测"," 当前最小距离 "+needBuffer);
                            if(onChooseListener!=null)
                            {
                                // 0.0 means every tuban touches its neighbour and is passed on
                                // unchanged. Values below 1e-12 are raised to 1e-12. Otherwise the
                                // buffer becomes ten to the power of one minus the number of
                                // decimals in its plain (non-exponent) form.
                                if(needBuffer!=0.0)
                                {
                                    if(needBuffer<1.0e-12)
                                        needBuffer=1.0e-12;
                                    else
                                    {
                                        // Example: 3.5e-10 prints plainly as 0.00000000035, whose
                                        // 11 decimals give 10^(1-11) = 1e-10. A value of 9e-13 is
                                        // raised to 1e-12, while exactly 1e-12 comes here as
                                        // 0.000000000001, 12 decimals, giving 1e-11.
                                        String[] msgs= BigDecimal.valueOf(needBuffer).stripTrailingZeros().toPlainString().split("\\.");
                                        if(msgs.length<2)
                                            needBuffer=0.0;
                                        else
                                            needBuffer=Math.pow(10,-msgs[1].length()+1);
                                    }

                                }
                                Log.e("测测测"," 当前needBuffer"+needBuffer);
                                // The field itself is passed, so later row taps change the list
                                // the listener received.
                                onChooseListener.OnMultiChoose(chosenTubanList,needBuffer);
                            }
                        }
                    }
                }
            }
        });
        // The confirm bar exists only in multi mode; single mode reports on the row tap instead.
        if(isMulti)
            view_confirm.setVisibility(View.VISIBLE);
        else
            view_confirm.setVisibility(View.GONE);
        // Tapping view_root dismisses the popup without any callback.
        view_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Full-screen, with a half-transparent black background; focusable so that the back key
        // dismisses it.
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x80000000);
        setBackgroundDrawable(dw);
    }
    private void initRecycler() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        // Caps the list at 70% of the screen height, e.g. 1400 px on a 2000 px display.
        recycler_tuban.setmMaxHeight((int) (0.7 * height));
        recycler_tuban.setLayoutManager(new LinearLayoutManager(context));
        recycler_tuban.addItemDecoration(new ItemDecorationPowerful(1,
                rootView.getResources().getColor(R.color.divider_color),
                DensityUtil.dip2px(rootView.getContext(), 1)));
        tubanAdapter = new CommonAdapter<ConfigTaskTuban>(context, ConfigTaskTuban.class, R.layout.item_text_left) {
            @Override
            protected void convert(CommonViewHolder holder,
                                   final ConfigTaskTuban tuban, int position) {
                ImageView iv_sel = (ImageView) holder.getView(R.id.iv_sel);
                TextView tv_text = (TextView) holder.getView(R.id.tv_text);
                TextView tv_near = (TextView) holder.getView(R.id.tv_near);
                // The near-tuban line is shown only when that string is non-empty, and it is
                // hidden otherwise so a recycled row does not keep old text.
                if(!TextUtils.isEmpty(tuban.getNearTubanString()))
                {
                    tv_near.setVisibility(View.VISIBLE);
                    tv_near.setText("邻近图斑："+tuban.getNearTubanString());
                }
                else
                    tv_near.setVisibility(View.GONE);
                // The icon mirrors the tuban's own chose flag and is visible only in multi mode.
                iv_sel.setSelected(tuban.isChose());
                if(isMulti)
                    iv_sel.setVisibility(View.VISIBLE);
                else
                    iv_sel.setVisibility(View.GONE);
                // For each field of the tuban, look for groupInfos entries with the same field
                // name. Only f_tbbh matched at an even index of groupInfos sets the text. The
                // first non-empty value ends the search, while an empty one is still set but lets
                // the search continue.
                fieldLoop:
                for (TaskField field : tuban.getTaskFields()) {
                    if (groupInfos != null && groupInfos.size() > 0) {
                        for (int i = 0; i < groupInfos.size(); i++)
                            if (groupInfos.get(i).f_filedname.equals(field.f_fieldname)) {
                                String fieldValue = field.getShowText();
                                if ("f_tbbh".equals(field.f_fieldname)&&i%2==0) {
                                    tv_text.setText(fieldValue);
                                    if(!TextUtils.isEmpty(fieldValue))
                                        break fieldLoop;
                                }
                            }
                    }
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rows ignore taps until a listener is set, even in multi mode, where the
                        // listener is not called here.
                        if (onChooseListener != null) {
                            if(isMulti)
                            {
                                tuban.setChose(! tuban.isChose());
                                // Redraws every row so the icon follows the flag just toggled.
                                notifyDataSetChanged();
                                if(tuban.isChose())
                                    chosenTubanList.add(tuban);
                                else
                                    chosenTubanList.remove(tuban);
                            }
                            else
                                onChooseListener.OnChoose(tuban);
                        }
                    }
                });
            }
        };
        tubanAdapter.setItems(tubanList);
        recycler_tuban.setAdapter(tubanAdapter);
    }

    public void setOnChooseListener(OnChooseListener onChooseListener) {
        this.onChooseListener = onChooseListener;
    }

    /**
     * OnChoose comes from a row tap in single mode. The two-argument OnMultiChoose comes from
     * confirm, with needMoveBuffer either 0.0 or the rounded buffer.
     */
    public interface OnChooseListener {
        void OnChoose(ConfigTaskTuban tuban);

        void OnMultiChoose(List<ConfigTaskTuban> chosenTubans);

        void OnMultiChoose(List<ConfigTaskTuban> chosenTubans,double needMoveBuffer);
    }
}
