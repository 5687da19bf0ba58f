/*
 * Shows a bottom dialog for entering a survey measurement, worded for a land parcel when isZd is
 * true and for a house otherwise. The user types an area and a count of boundary points, and each
 * change of the count regenerates one distance row per side of the closed polygon in a two-column
 * grid. Save serialises the area, the count and the parsed distances into a KZInfoBean JSON string
 * with fastjson and passes it to OnSaveListener. A KZInfoBean given to the constructor pre-fills
 * all three parts once the views exist in onCreate.
 */
package com.garralin.cloudquery_leader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.JzdMeasureAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigTaskZJDMeasureDialog extends Dialog {
    private TextView titleTv;
    private TextView mjNameTV;
    private EditText mjEt;
    private TextView jzdgsTV;
    private EditText gsEt;
    private TextView dwTv;
    private RecyclerView reycler;
    private Button save;
    private OnSaveListener onSaveListener;
    /**
     * Selects the land-parcel (true) or house (false) wording, and the T or F prefix of the point
     * labels.
     */
    private boolean isZd;
    private JzdMeasureAdapter jsdAdapter;
    private String titleZd = "宗地勘丈信息";
    private String titleFW = "房屋勘丈信息";
    private String zdmjName = "宗地勘丈面积(平方米):";
    private String fwmjName = "房屋勘丈面积(平方米):";
    private String zdmjTip = "请录入勘丈测绘宗地信息";
    private String wfmjTip = "请录入勘丈测绘房屋信息";
    private String zdjzd = "宗地勘丈界址点(个):";
    private String fwjzd = "房屋勘丈界址点(个):";
    private KZInfoBean info;

    public ConfigTaskZJDMeasureDialog(@NonNull Context context) {
        super(context);
        init();
    }

    public ConfigTaskZJDMeasureDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * Only this constructor sets isZd and info; the others leave isZd false and info null, which
     * gives the house wording and an empty form.
     */
    public ConfigTaskZJDMeasureDialog(@NonNull Context context, boolean isZd, KZInfoBean info) {
        super(context);
        this.isZd = isZd;
        this.info = info;
        init();
    }

    public interface OnSaveListener {
        void onSave(String json);
    }


    /**
     * Reads the values typed into the adapter's rows, keyed by row bean, and keeps only those that
     * parse as a double. An empty or non-numeric entry is logged and dropped, so the saved list
     * may be shorter than the point count. Rows come out in the map's key iteration order.
     */
    private void checkResult() {
        Map<JZDMeasuerBean, String> map = jsdAdapter.getMetas();
        List<JZDMeasuerBean> listRes = new ArrayList<>();
        if (map != null && map.size() != 0) {
            for (JZDMeasuerBean meta : map.keySet()) {
                String dm = map.get(meta);
                try {
                    double value = Double.parseDouble(dm);
                    listRes.add(new JZDMeasuerBean(meta.getName(), value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        KZInfoBean bean = new KZInfoBean();
        // Area and count are stored as the raw text typed and are not checked as numbers.
        bean.setMj((mjEt.getText() != null ? mjEt.getText().toString() : "0"));
        bean.setGs((gsEt.getText() != null ? gsEt.getText().toString() : "0"));
        bean.setBeen(listRes);
        String json = JSON.toJSONString(bean);
        Log.i("measure-->", json);
        // The dialog is not dismissed here; closing after a save is left to whoever handles
        // onSave.
        if (!TextUtils.isEmpty(json)) {
            if (onSaveListener != null) {
                onSaveListener.onSave(json);
            }
        }
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉dialog的标题
        getWindow().setGravity(Gravity.BOTTOM);
        Window window = getWindow();    //得到dialog的window窗口，然后更改一些属性

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void initView() {
        titleTv = findViewById(R.id.titleTv);
        mjNameTV = findViewById(R.id.mjNameTV);
        mjEt = findViewById(R.id.mjEt);
        jzdgsTV = findViewById(R.id.jzdgsTV);
        gsEt = findViewById(R.id.gsEt);
        dwTv = findViewById(R.id.dwTv);
        reycler = findViewById(R.id.reycler);
        save = findViewById(R.id.save);
        if (isZd) {
            titleTv.setText(titleZd);
            mjNameTV.setText(zdmjName);
            mjEt.setHint(zdmjTip);
            jzdgsTV.setText(zdjzd);
        } else {
            titleTv.setText(titleFW);
            mjNameTV.setText(fwmjName);
            mjEt.setHint(wfmjTip);
            jzdgsTV.setText(fwjzd);
        }
        gsEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-numeric text, such as the empty string after clearing, throws and is caught,
                // and a count of zero or less is ignored. In both cases the unit label and the
                // rows keep their previous content.
                String value = s.toString();
                try {
                    int var = Integer.parseInt(value);
                    if (var > 0) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("个(");
                        int index = 0;
                        List<JZDMeasuerBean> listSelect = new ArrayList<>();
                        if (isZd) {
                            // Each point links to the next and the last closes back to the first;
                            // e.g. a count of 3 gives rows T1T2(米):, T2T3(米):, T3T1(米): and the
                            // label 个(T1T2T3).
                            while (index < var) {
                                buffer.append("T" + (index + 1));
                                if ((index + 1) == var) {
                                    listSelect.add(new JZDMeasuerBean("T" + (index + 1) + "T1(米):", 0.0));
                                } else {
                                    listSelect.add(new JZDMeasuerBean("T" + (index + 1) + "T" + (index + 2) + "(米):", 0.0));
                                }
                                index++;
                            }
                            buffer.append(")");
                            dwTv.setText(buffer.toString());
                            // Each count change hands the adapter a new list of beans whose
                            // distances start at 0.0.
                            jsdAdapter.setDatas(listSelect);
                        } else {
                            // Same as the parcel branch but with an F prefix and labels without
                            // the trailing colon; e.g. 3 gives F1F2(米), F2F3(米), F3F1(米).
                            while (index < var) {
                                buffer.append("F" + (index + 1));
                                if ((index + 1) == var) {
                                    listSelect.add(new JZDMeasuerBean("F" + (index + 1) + "F1(米)", 0.0));
                                } else {
                                    listSelect.add(new JZDMeasuerBean("F" + (index + 1) + "F" + (index + 2) + "(米)", 0.0));
                                }
                                index++;
                            }
                            buffer.append(")");
                            dwTv.setText(buffer.toString());
                            jsdAdapter.setDatas(listSelect);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Two columns, so the generated distance rows appear two per line.
        reycler.setLayoutManager(new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false));
        // Created after the watcher is added but before any text is set, so the watcher's calls to
        // jsdAdapter, including the one triggered by pre-filling gsEt, find it ready.
        jsdAdapter = new JzdMeasureAdapter();
        reycler.setAdapter(jsdAdapter);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkResult();
            }
        });
        if (info != null) {
            mjEt.setText(info.getMj());
            // Setting the count fires the watcher, which fills the grid with zero-distance rows.
            // The next line must come after it so the saved distances replace those placeholders.
            gsEt.setText(info.getGs());
            jsdAdapter.setDatas(info.getBeen());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_config_zjd_measure_layout);
        // initView runs after setContentView so every findViewById lookup sees the inflated
        // layout.
        initView();
    }

    public void setOnSaveListener(OnSaveListener onSaveListener) {
        this.onSaveListener = onSaveListener;
    }
}
