/*
 * Edits two measurement records, one on the zd panel and one on the fw panel, for a single
 * ConfigTaskTuban inside a full-screen PopupWindow, and writes each back as a JSON task field. The
 * constructors only inflate the layout, wire the views and fill the structure options. setInfos
 * must follow: it stores the tuban, the isHaveZs and isZd flags and the data manager, then runs
 * initDatas, which creates the adapters, fills the inputs from the stored fields and loads local
 * scans of types 202 and 203. Saving serializes each panel into a KZInfoBean, stores the JSON in
 * its task field, updates the whole tuban through ConfigTaskDataManager and then calls
 * OnPopListener.onSave. Signature capture and scan picking are handed to SignActivity and the
 * listener, and the host returns their results through setSign, setMedias and setOnlineScans.
 */
package com.garralin.cloudquery_leader.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.configtask.adapter.JzdMeasureAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.OnlineScanImgAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.ScanImgAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_leader.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.wyjz.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every header, tab, signature and add-scan view registers this instance as its click listener in
 * bindClick. onClick then routes each click by view id.
 */
public class ConfigZjdMeasurePop extends PopupWindow implements View.OnClickListener{
    private Context context;
    private ViewGroup windowView;
    private ViewGroup rootView;
    /**
     * Fields without the 1 suffix belong to the zd panel (editl1), and fields ending in 1 belong
     * to the fw panel (editl12). The two sets mirror each other throughout the class.
     */
    private RecyclerView reycler,reycler1;
    private RecyclerView scanRecycler,scanRecycler1;
    private RecyclerView onlineScanRecycler,onlineScanRecycler1;
    /**
     * Both adapters are created in initDatas, not in the constructor. They stay null until
     * setInfos has run, and saving reads rows from them.
     */
    private JzdMeasureAdapter zdAdapter,fwAdapter;
    private ScanImgAdapter zdScanAdapter,fwScanAdapter;
    private View titleBack;
    private View view_fwjg;
    private View view_cs;
    private TextView titleTv,zdtitleTv,fwtitleTv;
    private TextView titleRightTv;
    private TextView mjNameTV,jzdgsTV,mjNameTV1,jzdgsTV1;
    private TextView dwTv,dwTv1;
    private TextView scanTv,addScan;
    private TextView scanTv1,addScan1;
    private TextView qlrSignTv,dcrSignTv;
    private TextView zdszdTv,zdszxTv,zdsznTv,zdszbTv,zdczmjTv,zdqsxzTv;
    private TextView fwczmjTv,fwxzTv,fwytTv,jzxgTv;
    private TextView zsbhTv,zsbhTv1,name_cs,name_fwjg,name_szcs;
    private TextView tv_fwjg;
    private EditText zsbhEt,mjEt,gsEt,zdczmjEt,zdqsxzEt,zdszdEt,zdszxEt,zdsznEt,zdszbEt,kzsmEt;
    private EditText zsbhEt1,mjEt1,gsEt1,et_cs,et_szcs,fwczmjEt,fwytEt,fwxzEt,jzxgEt,kzsmEt1;
    private LinearLayout editl1,editl12;
    private LinearLayout zsbhl,zsbhl1,sign;
    private ImageView qlrSignIv,dcrSignIv;
    private OnPopListener popListener;
    /**
     * Only the value 1 selects the plot layout in init. The two-argument constructor leaves it at
     * 0, which selects the standard layout.
     */
    private int viewType;
    private ConfigTaskTuban tuban;
    /**
     * isHaveZs chooses between the two label sets, shows or hides the zsbh rows and edge lists,
     * and decides whether save builds default edge rows from the count. Both flags are set only by
     * setInfos.
     */
    private boolean isHaveZs;
    private boolean isZdInfo;
    /**
     * Cache of the five task field values, keyed by the F_ constants. initDatas fills it from the
     * tuban, and setSign and the two check methods update it whenever they change a field. Its
     * F_ID entry is the key for both the media queries and the database update.
     */
    private Map<String,String> fieldKeyValue = new HashMap<>();
    /**
     * These constants are the f_fieldname values that are compared against each TaskField of the
     * tuban when reading and writing.
     */
    private static final String  F_ID = "f_id";
    private final static String F_QLRSIGN = "f_qlrqm";
    private final static String F_DCRSIGN = "f_dcrqm";
    private final static String F_ZDKZXX = "f_zdkzxx";
    private final static String F_FWKZXX = "f_fwkzxx";

    /**
     * Sent to SignActivity as the REQUESTCODE extra and compared again in setSign, so the two
     * values must stay distinct.
     */
    private static int  REQUESTCODE_QLR = 111;
    private static int REQUESTCODE_DCR = 112;

    /**
     * This label and hint set is applied by initDatas when isHaveZs is true. The set with the 1
     * suffix below is applied when it is false.
     */
    private String zdmjName = "宗地面积(平方米):"; // 有证
    private String fwmjName = "房屋面积(平方米):";
    private String zdmjTip = "请录入测绘宗地信息";
    private String wfmjTip = "请录入测绘房屋信息";
    private String zdjzd = "宗地界址点(个):";
    private String fwjzd = "房屋界址点(个):";

    private String zdmjName1 = "宗地勘丈面积(平方米):"; // 无证
    private String fwmjName1 = "房屋勘丈面积(平方米):";
    private String zdmjTip1 = "请录入勘丈测绘宗地信息";
    private String wfmjTip1 = "请录入勘丈测绘房屋信息";
    private String zdjzd1 = "宗地勘丈界址点(个):";
    private String fwjzd1 = "房屋勘丈界址点(个):";

    /**
     * Id of the chosen structure option. It is set by the picker in initDatas or restored from the
     * saved fw JSON, and checkFwInfos writes it back out.
     */
    private String afterFwjg;

    /**
     * Options for the structure picker, filled by initEnum. Their isSelect flags are updated when
     * a saved record is loaded.
     */
    private List<SelectBean> fwjgBeanList = new ArrayList<>();
    private ConfigTaskDataManager dataManager;

    /**
     * init must run before bindClick, because bindClick sets listeners on the views that init
     * looks up. viewType keeps its default of 0 here.
     */
    public ConfigZjdMeasurePop(Context context, ViewGroup windowView) {
        super(context);
        this.context = context;
        this.windowView = windowView;
        init();
        bindClick();
        initEnum();
    }

    /**
     * viewType is assigned before init because init reads it to choose which layout to inflate.
     */
    public ConfigZjdMeasurePop(Context context, ViewGroup windowView,int viewType) {
        super(context);
        this.context = context;
        this.viewType = viewType;
        this.windowView = windowView;
        init();
        bindClick();
        initEnum();
    }

    /**
     * Also turns the right-hand title view into the visible save button.
     */
    private void bindClick(){
        titleBack.setOnClickListener(this);
        zdtitleTv.setOnClickListener(this);
        fwtitleTv.setOnClickListener(this);
        qlrSignTv.setOnClickListener(this);
        dcrSignTv.setOnClickListener(this);
        dcrSignIv.setOnClickListener(this);
        qlrSignIv.setOnClickListener(this);
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setText("保存");
        titleRightTv.setOnClickListener(this);
        addScan.setOnClickListener(this);
        addScan1.setOnClickListener(this);
    }

    /**
     * Inflates the layout and looks up every view by id. This method creates no adapters and loads
     * no data.
     */
    private void init(){
        rootView = (ViewGroup) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(viewType == 1 ? R.layout.pop_config_zjd_plot_measure_layout : R.layout.pop_config_zjd_measure_layout,null);
        // 宗地
        titleBack = rootView.findViewById(R.id.title_back);
        titleTv = rootView.findViewById(R.id.title_tv);
        titleRightTv = rootView.findViewById(R.id.title_right_tv);
        zdtitleTv = rootView.findViewById(R.id.zdtitleTv);
        fwtitleTv = rootView.findViewById(R.id.fwtitleTv);
        editl1 = rootView.findViewById(R.id.editl1);
        zsbhl = rootView.findViewById(R.id.zsbhl);
        zsbhTv = rootView.findViewById(R.id.zsbhTv);
        zsbhEt = rootView.findViewById(R.id.zsbhEt);
        mjNameTV = rootView.findViewById(R.id.mjNameTV);
        mjEt = rootView.findViewById(R.id.mjEt);
        zdczmjEt = rootView.findViewById(R.id.zdczmjEt);
        zdqsxzEt = rootView.findViewById(R.id.zdqsxzEt);
        zdszdEt = rootView.findViewById(R.id.zdszdEt);
        zdszxEt = rootView.findViewById(R.id.zdszxEt);
        zdsznEt = rootView.findViewById(R.id.zdsznEt);
        zdszbEt = rootView.findViewById(R.id.zdszbEt);
        kzsmEt = rootView.findViewById(R.id.kzsmEt);
        jzdgsTV = rootView.findViewById(R.id.jzdgsTV);
        gsEt = rootView.findViewById(R.id.gsEt);
        dwTv = rootView.findViewById(R.id.dwTv);
        reycler = rootView.findViewById(R.id.reycler);
        scanTv = rootView.findViewById(R.id.scanTv);
        addScan = rootView.findViewById(R.id.addScan);
        scanRecycler = rootView.findViewById(R.id.scanRecycler);
        // 房屋
        editl12 = rootView.findViewById(R.id.editl12);
        zsbhl1 = rootView.findViewById(R.id.zsbhl1);
        zsbhTv1 = rootView.findViewById(R.id.zsbhTv1);
        zsbhEt1 = rootView.findViewById(R.id.zsbhEt1);
        mjNameTV1 = rootView.findViewById(R.id.mjNameTV1);
        mjEt1 = rootView.findViewById(R.id.mjEt1);
        jzdgsTV1 = rootView.findViewById(R.id.jzdgsTV1);
        gsEt1 = rootView.findViewById(R.id.gsEt1);
        dwTv1 = rootView.findViewById(R.id.dwTv1);
        reycler1 = rootView.findViewById(R.id.reycler1);
        scanTv1 = rootView.findViewById(R.id.scanTv1);
        addScan1 = rootView.findViewById(R.id.addScan1);
        scanRecycler1 = rootView.findViewById(R.id.scanRecycler1);
        view_fwjg = rootView.findViewById(R.id.view_fwjg);
        name_fwjg = rootView.findViewById(R.id.name_fwjg);
        tv_fwjg = rootView.findViewById(R.id.tv_fwjg);

        view_cs = rootView.findViewById(R.id.view_cs);
        name_cs = rootView.findViewById(R.id.name_cs);
        name_szcs = rootView.findViewById(R.id.name_szcs);

        et_szcs = rootView.findViewById(R.id.et_szcs);
        et_cs = rootView.findViewById(R.id.et_cs);

        fwczmjEt = rootView.findViewById(R.id.fwczmjEt);
        fwytEt = rootView.findViewById(R.id.fwytEt);
        fwxzEt = rootView.findViewById(R.id.fwxzEt);
        jzxgEt = rootView.findViewById(R.id.jzxgEt);
        kzsmEt1 = rootView.findViewById(R.id.kzsmEt1);
        onlineScanRecycler = rootView.findViewById(R.id.onlinescan);
        onlineScanRecycler1 = rootView.findViewById(R.id.onlinescan1);
        //公共
        sign = rootView.findViewById(R.id.sign);
        qlrSignTv = rootView.findViewById(R.id.qlrSignTv);
        qlrSignIv = rootView.findViewById(R.id.qlrSignIv);
        dcrSignTv = rootView.findViewById(R.id.dcrSignTv);
        dcrSignIv = rootView.findViewById(R.id.dcrSignIv);

        // The window fills the screen. Being focusable lets its EditTexts take keyboard input. The
        // background is black at half alpha.
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /**
     * Must run after setInfos has set tuban, isHaveZs, isZdInfo and dataManager. The order is:
     * labels, input watchers, adapters, stored values, scans, scan listeners, and finally the
     * starting tab.
     */
    private void initDatas() {
        if (isHaveZs) {
            zsbhl.setVisibility(View.VISIBLE);
            zsbhl1.setVisibility(View.VISIBLE);
            titleTv.setText("登记资料填写（证书信息）");
            zdtitleTv.setText("宗地登记资料");
            fwtitleTv.setText("房屋登记资料");

            mjNameTV.setText(zdmjName);
            mjEt.setHint(zdmjTip);
            jzdgsTV.setText(zdjzd);

            mjNameTV1.setText(fwmjName);
            mjEt1.setHint(wfmjTip);
            jzdgsTV1.setText(fwjzd);

            // 有证时不显示界址点边长列表
            reycler.setVisibility(View.GONE);
            reycler1.setVisibility(View.GONE);
        } else {
            zsbhl.setVisibility(View.GONE);
            zsbhl1.setVisibility(View.GONE);
            titleTv.setText("勘丈信息填写");
            zdtitleTv.setText("宗地勘丈信息");
            fwtitleTv.setText("房屋勘丈信息");

            mjNameTV.setText(zdmjName1);
            mjEt.setHint(zdmjTip1);
            jzdgsTV.setText(zdjzd1);

            mjNameTV1.setText(fwmjName1);
            mjEt1.setHint(wfmjTip1);
            jzdgsTV1.setText(fwjzd1);

            reycler.setVisibility(View.VISIBLE);
            reycler1.setVisibility(View.VISIBLE);
        }
        // 面积最多保留两位小数
        mjEt.addTextChangedListener(new MoneyTextWatcher(mjEt));
        mjEt1.addTextChangedListener(new MoneyTextWatcher(mjEt1));
        zdczmjEt.addTextChangedListener(new MoneyTextWatcher(zdczmjEt));
        fwczmjEt.addTextChangedListener(new MoneyTextWatcher(fwczmjEt));

        // Rebuilds the zd edge rows whenever the count parses above 2. Each row joins point k to
        // k+1 and the last wraps back to T1. For example, 4 gives T1T2, T2T3, T3T4 and T4T1, with
        // the label "(T1-T4)". Every rebuild replaces any lengths already typed with 0.0. Empty or
        // non-numeric text makes parseInt throw, and that is caught, so the list is left as it
        // was. Counts of 0 to 2 also leave it unchanged.
        gsEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String gs = s.toString();
                try {
                    int gsInt = Integer.parseInt(gs);
                    if (gsInt > 2) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("(T1");
                        buffer.append("-");
                        buffer.append("T" + gsInt);
                        List<JZDMeasuerBean> been = new ArrayList<>();
                        for (int k = 0; k < gsInt; k++) {
                            if (k + 1 == gsInt) {
                                JZDMeasuerBean bean = new JZDMeasuerBean("T"  + (k + 1) + "T" + 1+ "(米):",0.0);
                                been.add(bean);
                            } else {
                                JZDMeasuerBean bean = new JZDMeasuerBean("T" + (k + 1) + "T" + (k + 2) + "(米):",0.0);
                                been.add(bean);
                            }
                        }
                        buffer.append(")");
                        dwTv.setText(buffer.toString());
                        zdAdapter.setDatas(been);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // When focus leaves, a count below 3 is rejected: the text is cleared, a toast is shown,
        // the unit label is reset and the rows are emptied. The 0 fallback given to
        // StringUtil.getInt also sends unparseable text down this path. Clearing the text fires
        // the watcher above with an empty string, and that fails to parse, so nothing is rebuilt.
        gsEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(gsEt.getText() != null && !TextUtils.isEmpty(gsEt.getText().toString())) {
                        int gsInt = StringUtil.getInt(gsEt.getText().toString(), 0);
                        if (gsInt < 3) {
                            gsEt.setText("");
                            ToastUtil.showMsgInCenterLong(context, "界址点个数不能小于3");
                            dwTv.setText("(个)");
                            List<JZDMeasuerBean> been = new ArrayList<>();
                            zdAdapter.setDatas(been);
                        }
                    }
                }
            }
        });
        // Same as the zd count watcher but for the fw panel. It uses the F prefix, and its row
        // names end without the trailing colon. For example, 3 gives F1F2, F2F3 and F3F1, with the
        // label "(F1-F3)".
        gsEt1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String gs = s.toString();
                try {
                    int gsInt = Integer.parseInt(gs);
                    if (gsInt > 2) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("(F1");
                        buffer.append("-");
                        buffer.append("F" + gsInt);
                        List<JZDMeasuerBean> been = new ArrayList<>();
                        for (int k = 0; k < gsInt; k++) {
                            if (k + 1 == gsInt) {
                                JZDMeasuerBean bean = new JZDMeasuerBean("F"  + (k + 1) + "F" + 1+ "(米)",0.0);
                                been.add(bean);
                            } else {
                                JZDMeasuerBean bean = new JZDMeasuerBean("F" + (k + 1) + "F" + (k + 2) + "(米)",0.0);
                                been.add(bean);
                            }
                        }
                        buffer.append(")");
                        dwTv1.setText(buffer.toString());
                        fwAdapter.setDatas(been);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Same rule as the zd count: a count below 3 clears the input, resets the label and
        // empties the rows when focus leaves.
        gsEt1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    if(gsEt1.getText() != null && !TextUtils.isEmpty(gsEt1.getText().toString())) {
                        int gsInt = StringUtil.getInt(gsEt1.getText().toString(), 0);
                        if (gsInt < 3) {
                            gsEt1.setText("");
                            ToastUtil.showMsgInCenterLong(context, "界址点个数不能小于3");
                            dwTv1.setText("(个)");

                            List<JZDMeasuerBean> been = new ArrayList<>();
                            fwAdapter.setDatas(been);
                        }
                    }
                }
            }
        });

        // Opens the single-level picker over fwjgBeanList. A selection stores the option id for
        // saving and shows its name.
        view_fwjg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigOneLevelSelectPop pop = new ConfigOneLevelSelectPop(context, null, 0, fwjgBeanList);
                pop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
                    @Override
                    public void OnSelect(TaskField field, SelectBean selectBean) {
                        afterFwjg = selectBean.id;
                        tv_fwjg.setText(selectBean.name);
                    }
                });
                pop.showAtLocation(windowView, Gravity.BOTTOM, 0, 0);
            }
        });

        // The adapters are created after the count watchers are registered but before the saved
        // count is set below. The watchers that this load triggers therefore already find a
        // non-null adapter.
        reycler.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        zdAdapter = new JzdMeasureAdapter();
        reycler.setAdapter(zdAdapter);

        reycler1.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        fwAdapter = new JzdMeasureAdapter();
        reycler1.setAdapter(fwAdapter);
        // Without a tuban nothing is restored, and fieldKeyValue has no F_ID entry for the media
        // queries further down.
        if (tuban != null) {
            // Each matching field value must be a String or null, or the cast throws
            // ClassCastException.
            for (TaskField fd : tuban.getTaskFields()) {
                if (fd.f_fieldname.equals(F_ID)) {
                    fieldKeyValue.put(F_ID, (String) fd.getValue());
                } else if (fd.f_fieldname.equals(F_QLRSIGN)) {
                    fieldKeyValue.put(F_QLRSIGN, (String) fd.getValue());
                } else if (fd.f_fieldname.equals(F_DCRSIGN)) {
                    fieldKeyValue.put(F_DCRSIGN, (String) fd.getValue());
                } else if (fd.f_fieldname.equals(F_ZDKZXX)) {
                    fieldKeyValue.put(F_ZDKZXX, (String) fd.getValue());
                } else if (fd.f_fieldname.equals(F_FWKZXX)) {
                    fieldKeyValue.put(F_FWKZXX, (String) fd.getValue());
                }
            }
            // The stored text is Base64-decoded and handed to BitmapFactory. decodeByteArray
            // returns null for bytes it cannot decode, which leaves the image view empty while the
            // prompt text stays hidden.
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_DCRSIGN)) && dcrSignIv != null) {
                String str = fieldKeyValue.get(F_DCRSIGN);
                dcrSignTv.setVisibility(View.GONE);
                dcrSignIv.setVisibility(View.VISIBLE);
                dcrSignIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(str), 0, Base64.decode(str).length));
            }
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_QLRSIGN)) && qlrSignIv != null) {
                String str = fieldKeyValue.get(F_QLRSIGN);
                qlrSignTv.setVisibility(View.GONE);
                qlrSignIv.setVisibility(View.VISIBLE);
                qlrSignIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(str), 0, Base64.decode(str).length));
            }
            // Setting gsEt fires the count watcher, which fills zero-length rows first. The stored
            // rows are set afterwards, so the saved lengths are what stay in the adapter. A parse
            // failure shows the exception message in a toast and leaves the remaining inputs as
            // they were.
            if(!TextUtils.isEmpty(fieldKeyValue.get(F_ZDKZXX))){
                String zdjson = fieldKeyValue.get(F_ZDKZXX);
                try {
                    KZInfoBean infoBean = JSON.parseObject(zdjson, KZInfoBean.class);
                    if (infoBean != null) {
                        // The zsbh value is restored only in isHaveZs mode, the only mode in which
                        // its row is visible.
                        if (isHaveZs) {
                            zsbhEt.setText(infoBean.getZsbh());
                        }
                        mjEt.setText(infoBean.getMj());
                        gsEt.setText(infoBean.getGs());
                        zdczmjEt.setText(infoBean.getCzmj());
                        zdqsxzEt.setText(infoBean.getZdqsxz());
                        zdszdEt.setText(infoBean.getZdszd());
                        zdszxEt.setText(infoBean.getZdszx());
                        zdsznEt.setText(infoBean.getZdszn());
                        zdszbEt.setText(infoBean.getZdszb());
                        kzsmEt.setText(infoBean.getKzsm());

                        // Rows are sorted by point number before display, so T2 comes before T10,
                        // for example.
                        List<JZDMeasuerBean> been = infoBean.getBeen();
                        if (been != null) {
                            Collections.sort(been, new MeasuerInfoCompare());
                        }
                        zdAdapter.setDatas(been);
                    }
                }catch (Exception e){
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
            if(!TextUtils.isEmpty(fieldKeyValue.get(F_FWKZXX))){
                String zdjson = fieldKeyValue.get(F_FWKZXX);
                try {
                    KZInfoBean infoBean = JSON.parseObject(zdjson, KZInfoBean.class);
                    if (infoBean != null) {
                        if (isHaveZs) {
                            zsbhEt1.setText(infoBean.getZsbh());
                        }
                        mjEt1.setText(infoBean.getMj());
                        // As on the zd side, the watcher built from the saved count is overwritten
                        // by the stored rows set further below.
                        gsEt1.setText(infoBean.getGs());

                        afterFwjg = infoBean.getFwjg();
                        // Marks only the option whose id equals the saved id and shows its name.
                        // The option ids are never null, so a null saved id just clears every flag
                        // and leaves the label unchanged.
                        for (SelectBean s : fwjgBeanList){
                            if(s.id.equals(afterFwjg)){
                                s.isSelect = true;
                                tv_fwjg.setText(s.name);
                            }else {
                                s.isSelect = false;
                            }
                        }


                        et_cs.setText(infoBean.getCs());
                        et_szcs.setText(infoBean.getSzcs());

                        fwczmjEt.setText(infoBean.getCzmj());
                        fwytEt.setText(infoBean.getFwyt());
                        fwxzEt.setText(infoBean.getFwxz());
                        jzxgEt.setText(infoBean.getJzxg());
                        kzsmEt1.setText(infoBean.getKzsm());
                        List<JZDMeasuerBean> been = infoBean.getBeen();
                        if (been != null) {
                            Collections.sort(been, new MeasuerInfoCompare());
                        }
                        fwAdapter.setDatas(been);
                    }
                }catch (Exception e){
                    Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        }

        scanRecycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        zdScanAdapter = new ScanImgAdapter(false);
        scanRecycler.setAdapter(zdScanAdapter);

        scanRecycler1.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false));
        fwScanAdapter = new ScanImgAdapter(false);
        scanRecycler1.setAdapter(fwScanAdapter);

        // Without a data manager no local scans are loaded, and both scan labels keep the text
        // from the layout.
        if(dataManager != null) {
            // 202: 宗地图, 203: 房屋图
            String[] args = {fieldKeyValue.get(F_ID), String.valueOf(202)};
            List<Media> medias = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args, "order by f_time desc", null, new StringBuffer());
            String scanName = null;
            if(isHaveZs){
                scanName = "宗地图扫描件(张):";
            }else {
                scanName = "宗地草图照片(张):";
            }
            if (CollectionUtil.isNotEmpty(medias)) {
                scanTv.setText(scanName + medias.size());
                zdScanAdapter.setDatas(medias);
            } else {
                scanTv.setText(scanName);
            }

            // The same query with type 203 feeds the fw scan row.
            String[] args1 = {fieldKeyValue.get(F_ID), String.valueOf(203)};
            List<Media> medias1 = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args1, "order by f_time desc", null, new StringBuffer());
            String scanName1 = null;
            if(isHaveZs){
                scanName1 = "房屋图扫描件(张):";
            }else {
                scanName1 = "房屋草图照片(张):";
            }
            if (CollectionUtil.isNotEmpty(medias1)) {
                scanTv1.setText(scanName1 + medias1.size());
                fwScanAdapter.setDatas(medias1);
            } else {
                scanTv1.setText(scanName1);
            }
        }

        // Scan events go to the host with doorType 0 for zd and 1 for fw. isOnLine is false
        // because these rows hold local media.
        zdScanAdapter.setChoseScanListener(new ScanImgAdapter.ChoseScanListener() {
            @Override
            public void onChoseScan() {
                if (popListener != null) {
                    popListener.onSelectScan(0);
                }
            }

            @Override
            public void onShowImg(List<Media> medias, int position) {
                if (popListener != null) {
                    popListener.onShowImgs(medias,position,0,false);
                }
            }
        });
        fwScanAdapter.setChoseScanListener(new ScanImgAdapter.ChoseScanListener() {
            @Override
            public void onChoseScan() {
                if (popListener != null) {
                    popListener.onSelectScan(1);
                }
            }

            @Override
            public void onShowImg(List<Media> medias, int position) {
                if (popListener != null) {
                    popListener.onShowImgs(medias,position,1,false);
                }
            }
        });

        // Chooses the starting tab. The two panels are exclusive: exactly one is visible, and the
        // matching title is selected.
        if (isZdInfo) {
            // 默认 宗地
            editl1.setVisibility(View.VISIBLE);
            editl12.setVisibility(View.GONE);
            zdtitleTv.setSelected(true);
            fwtitleTv.setSelected(false);
        }else {
            editl1.setVisibility(View.GONE);
            editl12.setVisibility(View.VISIBLE);
            zdtitleTv.setSelected(false);
            fwtitleTv.setSelected(true);
        }


    }

    /**
     * Clearing first keeps the list at nine options even if this method runs again. Ids "1" to "9"
     * are the values saved as the structure.
     */
    private void initEnum() {
        fwjgBeanList.clear();
        fwjgBeanList.add(new SelectBean("1", "钢筋混凝土  ",false));
        fwjgBeanList.add(new SelectBean("2", "混合",false));
        fwjgBeanList.add(new SelectBean("3", "砖木",false));
        fwjgBeanList.add(new SelectBean("4", "砖混",false));
        fwjgBeanList.add(new SelectBean("5", "土木",false));
        fwjgBeanList.add(new SelectBean("6", "土石",false));
        fwjgBeanList.add(new SelectBean("7", "砖",false));
        fwjgBeanList.add(new SelectBean("8", "土",false));
        fwjgBeanList.add(new SelectBean("9", "其他",false));

    }



    /**
     * type 0 updates the zd scan row and any other value updates the fw row. medias must not be
     * null, because its size goes into the label. The adapters exist only after setInfos.
     */
    public void setMedias(int type, List<Media> medias) {
        if(type == 0) {
            zdScanAdapter.setDatas(medias);
            String scanName = null;
            if(isHaveZs){
                scanName = "宗地图扫描件(张):";
            }else {
                scanName = "宗地草图照片(张):";
            }
            scanTv.setText(scanName + medias.size());
        }else {
            fwScanAdapter.setDatas(medias);
            String scanName = null;
            if(isHaveZs){
                scanName = "房屋图扫描件(张):";
            }else {
                scanName = "房屋草图照片(张):";
            }
            scanTv1.setText(scanName + medias.size());
        }
    }

    /**
     * Empty input is ignored, as is any code other than the two request codes. The value is
     * written into the first task field with the matching name and into the cache. With no tuban,
     * the method returns before anything is shown. If no field matches, the cache is not updated
     * but the image is still shown.
     */
    public void setSign(int code,String base64Str) {
        if(!TextUtils.isEmpty(base64Str)) {
            if (code == REQUESTCODE_DCR) {
                if (tuban == null)
                    return;
                for (TaskField fd : tuban.getTaskFields()) {
                    if (fd.f_fieldname.equals(F_DCRSIGN)) {
                        fd.setValue(base64Str);
                        fieldKeyValue.put(F_DCRSIGN, base64Str);
                        break;
                    }
                }
                if (dcrSignIv == null)
                    return;
                dcrSignIv.setVisibility(View.VISIBLE);
                dcrSignTv.setVisibility(View.GONE);
                dcrSignIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(base64Str), 0, Base64.decode(base64Str).length));
            } else if (code == REQUESTCODE_QLR) {
                if (tuban == null)
                    return;
                for (TaskField fd : tuban.getTaskFields()) {
                    if (fd.f_fieldname.equals(F_QLRSIGN)) {
                        fd.setValue(base64Str);
                        fieldKeyValue.put(F_QLRSIGN, base64Str);
                        break;
                    }
                }
                if (qlrSignIv == null)
                    return;
                qlrSignIv.setVisibility(View.VISIBLE);
                qlrSignTv.setVisibility(View.GONE);
                qlrSignIv.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(base64Str), 0, Base64.decode(base64Str).length));
            }
        }
    }

    public void setPopListener(OnPopListener listener){
        this.popListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                dismiss();
                break;
            case R.id.zdtitleTv:
                if(zdtitleTv.isSelected())
                    return;
                zdtitleTv.setSelected(true);
                fwtitleTv.setSelected(false);
                editl1.setVisibility(View.VISIBLE);
                editl12.setVisibility(View.GONE);
                break;
            case R.id.fwtitleTv:
                if(fwtitleTv.isSelected())
                    return;
                zdtitleTv.setSelected(false);
                fwtitleTv.setSelected(true);
                editl1.setVisibility(View.GONE);
                editl12.setVisibility(View.VISIBLE);
                break;
            case R.id.dcrSignTv:
            case R.id.dcrSignIv:
                // The signature screen is started with a plain startActivity, so its result
                // reaches this class only when the host calls setSign with the same request code.
                Intent intent1 = new Intent(context, SignActivity.class);
                intent1.putExtra("REQUESTCODE", REQUESTCODE_DCR);
                context.startActivity(intent1);
                break;
            case R.id.qlrSignTv:
            case R.id.qlrSignIv:
                Intent intent = new Intent(context, SignActivity.class);
                intent.putExtra("REQUESTCODE", REQUESTCODE_QLR);
                context.startActivity(intent);
                break;
            case R.id.title_right_tv:
                // checkInfos writes both records and returns true, so onSave follows every save
                // click whenever a listener is set.
                if(checkInfos()) {
                    if (popListener != null) {
                        popListener.onSave();
                    }
                }
                break;
            case R.id.addScan:
                if (popListener != null) {
                    popListener.onSelectScan(0);
                }
                break;
            case R.id.addScan1:
                if (popListener != null) {
                    popListener.onSelectScan(1);
                }
                break;

        }
    }

    /**
     * The zd record is written before the fw record. Each one updates the database separately.
     */
    private boolean checkInfos(){
        checkZdInfos();
        checkFwInfos();
        return true;
    }

    /**
     * Rows come from the lengths typed into the adapter. If none were typed, they fall back to the
     * rows in the stored zd JSON. A missing or unparseable stored value throws inside the try, and
     * the list stays empty.
     */
    private void checkZdInfos() {
        Map<JZDMeasuerBean, String> metas = zdAdapter.getMetas();
        List<JZDMeasuerBean> been = new ArrayList<>();
        if (metas == null || metas.size() == 0) {
            try {
                KZInfoBean kzInfoBean = JSON.parseObject(fieldKeyValue.get(F_ZDKZXX), KZInfoBean.class);
                been = kzInfoBean.getBeen();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            // Unparseable lengths are dropped. The map's iteration order does not matter, because
            // the list is sorted by point number before it is stored.
            for (JZDMeasuerBean bean : metas.keySet()) {
                String value = metas.get(bean);
                try {
                    double v = Double.parseDouble(value);
                    JZDMeasuerBean info = new JZDMeasuerBean(bean.getName(), v);
                    been.add(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        KZInfoBean kzInfoBean = new KZInfoBean();
        // In isHaveZs mode, when no rows exist, zero-length rows are built from the count with the
        // wrap-around naming; for example, 3 gives T1T2, T2T3 and T3T1. Integer.parseInt here is
        // not inside a try.
        if(isHaveZs) {
            String zsbh = zsbhEt.getText() == null ? null : zsbhEt.getText().toString();
            kzInfoBean.setZsbh(zsbh);
            if (!TextUtils.isEmpty(gsEt.getText())) {
                int gs = Integer.parseInt(gsEt.getText().toString());
                if (gs > 0 && been.size() == 0) {
                    for (int i = 0; i < gs; i++) {
                        if (i + 1 == gs) {
                            JZDMeasuerBean kzbean = new JZDMeasuerBean("T"  + (i + 1) + "T" + 1+ "(米)",0.0);
                            been.add(kzbean);
                        } else {
                            JZDMeasuerBean kzbean = new JZDMeasuerBean("T" + (i + 1) + "T" + (i + 2) + "(米)",0.0);
                            been.add(kzbean);
                        }
                    }
                }
            }
        }
        // Inputs are copied as raw text. The ternaries guard only a null Editable, so an empty
        // input is stored as an empty string, not as "0".
        String mj = mjEt.getText() == null ? "0" : mjEt.getText().toString();
        kzInfoBean.setMj(mj);
        String gs = gsEt.getText() == null ? "0" : gsEt.getText().toString();
        kzInfoBean.setGs(gs);
        String czmj = zdczmjEt.getText() == null ? "0" : zdczmjEt.getText().toString();
        kzInfoBean.setCzmj(czmj);
        String szqx = zdqsxzEt.getText() == null ? "" : zdqsxzEt.getText().toString();
        kzInfoBean.setZdqsxz(szqx);
        String szd = zdszdEt.getText() == null ? "" : zdszdEt.getText().toString();
        kzInfoBean.setZdszd(szd);
        String szx = zdszxEt.getText() == null ? "" : zdszxEt.getText().toString();
        kzInfoBean.setZdszx(szx);
        String szn = zdsznEt.getText() == null ? "" : zdsznEt.getText().toString();
        kzInfoBean.setZdszn(szn);
        String szb = zdszbEt.getText() == null ? "" : zdszbEt.getText().toString();
        kzInfoBean.setZdszb(szb);
        String kzsm = kzsmEt.getText() == null ? "" : kzsmEt.getText().toString();
        kzInfoBean.setKzsm(kzsm);
        if (CollectionUtil.isNotEmpty(been)) {
            Collections.sort(been, new MeasuerInfoCompare());
        }
        kzInfoBean.setBeen(been);
        // The record is serialized with fastjson and stored in the F_ZDKZXX field and the cache.
        // The whole tuban is then updated in the database where f_id equals the cached F_ID.
        // Without a tuban, nothing is stored.
        String kzxxJson = JSON.toJSONString(kzInfoBean);
        Log.i("ZjdMeasure-->", kzxxJson);
        if (!TextUtils.isEmpty(kzxxJson)) {
            if (tuban != null) {
                for (TaskField fd : tuban.getTaskFields()) {
                    if (fd.f_fieldname.equals(F_ZDKZXX)) {
                        fd.setValue(kzxxJson);
                        fieldKeyValue.put(F_ZDKZXX, (String) fd.getValue());
                        break;
                    }
                }
                dataManager.updateData(tuban,"f_id=?",new String[]{fieldKeyValue.get(F_ID)});
            }
        }
    }

    /**
     * Builds the fw record the same way as checkZdInfos, from typed lengths or the stored F_FWKZXX
     * rows. It adds the cs, szcs and structure values and uses the F row naming.
     */
    private void checkFwInfos() {
        Map<JZDMeasuerBean, String> metas = fwAdapter.getMetas();
        List<JZDMeasuerBean> been = new ArrayList<>();
        if (metas == null || metas.size() == 0) {
            try {
                KZInfoBean kzInfoBean = JSON.parseObject(fieldKeyValue.get(F_FWKZXX), KZInfoBean.class);
                been = kzInfoBean.getBeen();
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            for (JZDMeasuerBean kznfoBean : metas.keySet()) {
                String value = metas.get(kznfoBean);
                try {
                    double v = Double.parseDouble(value);
                    JZDMeasuerBean info = new JZDMeasuerBean(kznfoBean.getName(), v);
                    been.add(info);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        KZInfoBean kzInfoBean = new KZInfoBean();
        if(isHaveZs) {
            String zsbh = zsbhEt1.getText() == null ? null : zsbhEt1.getText().toString();
            kzInfoBean.setZsbh(zsbh);

            if (!TextUtils.isEmpty(gsEt1.getText())) {
                int gs = Integer.parseInt(gsEt1.getText().toString());
                if (gs > 0 && been.size() == 0) {
                    for (int i = 0; i < gs; i++) {
                        if (i + 1 == gs) {
                            JZDMeasuerBean kzbean = new JZDMeasuerBean("F"  + (i + 1) + "F" + 1+ "(米)",0.0);
                            been.add(kzbean);
                        } else {
                            JZDMeasuerBean kzbean = new JZDMeasuerBean("F" + (i + 1) + "F" + (i + 2) + "(米)",0.0);
                            been.add(kzbean);
                        }
                    }
                }
            }
        }
        String mj = mjEt1.getText() == null ? "0" : mjEt1.getText().toString();
        kzInfoBean.setMj(mj);

        String gs = gsEt1.getText() == null ? "0" : gsEt1.getText().toString();
        kzInfoBean.setGs(gs);

        String cs = et_cs.getText() == null ? "0" : et_cs.getText().toString();
        kzInfoBean.setCs(cs);
        String szcs = et_szcs.getText() == null ? "0" : et_szcs.getText().toString();
        kzInfoBean.setSzcs(szcs);

        String czmj = fwczmjEt.getText() == null ? "0" : fwczmjEt.getText().toString();
        kzInfoBean.setCzmj(czmj);

        String fwyt = fwytEt.getText() == null ? "" : fwytEt.getText().toString();
        kzInfoBean.setFwyt(fwyt);
        String fwxz = fwxzEt.getText() == null ? "" : fwxzEt.getText().toString();
        kzInfoBean.setFwxz(fwxz);
        String jzxg = jzxgEt.getText() == null ? "0" : jzxgEt.getText().toString();
        kzInfoBean.setJzxg(jzxg);
        String kzsm = kzsmEt1.getText() == null ? "0" : kzsmEt1.getText().toString();
        kzInfoBean.setKzsm(kzsm);
        // The structure value is the option id chosen in the picker, or the one restored on load.
        kzInfoBean.setFwjg(StringUtil.getStringIgnoreCase(afterFwjg,"null",""));

        if (CollectionUtil.isNotEmpty(been)) {
            Collections.sort(been, new MeasuerInfoCompare());
        }
        kzInfoBean.setBeen(been);
        // Stored in the F_FWKZXX field and the cache, then the whole tuban is updated by its
        // cached F_ID, just as the zd record is.
        String kzxxJson = JSON.toJSONString(kzInfoBean);
        Log.i("ZjdMeasure-->", kzxxJson);
        if (!TextUtils.isEmpty(kzxxJson)) {
            if (tuban != null) {
                for (TaskField fd : tuban.getTaskFields()) {
                    if (fd.f_fieldname.equals(F_FWKZXX)) {
                        fd.setValue(kzxxJson);
                        fieldKeyValue.put(F_FWKZXX, (String) fd.getValue());
                        break;
                    }
                }
                dataManager.updateData(tuban,"f_id=?",new String[]{fieldKeyValue.get(F_ID)});
            }
        }
    }

    /**
     * Required before the popup is used. This is the only place that runs initDatas, and initDatas
     * creates the list and scan adapters that saving and setMedias use.
     */
    public void setInfos(ConfigTaskTuban item, boolean isHaveZs, boolean isZd,ConfigTaskDataManager dataManager) {
        this.tuban = item;
        this.isHaveZs = isHaveZs;
        this.isZdInfo = isZd;
        this.dataManager = dataManager;
        initDatas();
    }

    /**
     * doorType is 0 for the zd panel and 1 for the fw panel. isOnLine is true only for the rows
     * that setOnlineScans builds.
     */
    public interface OnPopListener {
        void onSelectScan(int doorType);

        void onShowImgs(List<Media> medias, int index,int doorType,boolean isOnLine);

        void onSave();
    }

    /**
     * Orders rows by the number after the leading letter of the name, for example "T1" against
     * "T10". Names of two characters or fewer compare equal. Ties keep their existing order
     * because Collections.sort is stable.
     */
    private class MeasuerInfoCompare implements Comparator<JZDMeasuerBean> {
        @Override
        public int compare(JZDMeasuerBean o1, JZDMeasuerBean o2) {
            if (o1.getName().equals(o2.getName()))
                return 0;
            String s1 = o1.getName();
            String s2 = o2.getName();
            if(s1.length() > 2 && s2.length() > 2){
                return Integer.compare(firstIndex(s1), firstIndex(s2));
            }
            return 0;
        }

        /**
         * Reads the digits that follow the first character and stops at the first non-digit. For
         * example, "T12T1(米)" gives 12, and "F3F4(米)" gives 3.
         */
        private int firstIndex(String s) {
            int n = 0;
            for (int i = 1; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
                n = n * 10 + (s.charAt(i) - '0');
            }
            return n;
        }
    }

    /**
     * Limits a numeric input to a set number of decimals by rewriting the text inside
     * onTextChanged. Each setText call re-enters this watcher, but the rewritten text passes every
     * check, so the recursion stops after one level.
     */
    private class MoneyTextWatcher implements TextWatcher {

        /**
         * Allowed digits after the decimal point. setDigits can change it; every watcher in this
         * class keeps the default of 2.
         */
        private int digits = 2;
        private EditText editText;

        public MoneyTextWatcher(EditText editText){
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Cuts extra decimals and puts the caret at the end. For example, "12.345" becomes
            // "12.34".
            if (s.toString().contains(".")) {
                if (s.length() - 1 - s.toString().indexOf(".") > digits) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + digits + 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                }
            }
            // A leading point gets a zero in front, and the caret goes after "0.". For example,
            // ".5" becomes "0.5".
            if (s.toString().trim().startsWith(".")) {
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            // A leading zero not followed by a point is cut back to "0". For example, "05" becomes
            // "0", which keeps the value from starting with a zero.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                    return;
                }
            }


        }
        @Override
        public void afterTextChanged(Editable s) {

        }

        public ConfigZjdMeasurePop.MoneyTextWatcher setDigits(int d) {
            digits = d;
            return this;
        }

    }


    /**
     * Shows only the server media that are not yet stored locally. Each type-202 or type-203 item
     * is dropped if a local item of the same type has the same id, and items of any other type are
     * dropped. An empty or null list leaves the online rows untouched. Without a data manager
     * nothing is filtered out.
     */
    public void setOnlineScans(List<Media> medias) {
        List<Media> zdScan = null;
        List<Media> fwScan = null;
        if(dataManager != null) {
            String[] args = {fieldKeyValue.get( F_ID), String.valueOf(202)};

            zdScan = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args, "order by f_time desc", null, new StringBuffer());
            String[] args1 = {fieldKeyValue.get( F_ID), String.valueOf(203)};
            fwScan = dataManager.selectMedias("f_galleryid=? and f_typetype = ? ", args1, "order by f_time desc", null, new StringBuffer());
        }

        if(CollectionUtil.isNotEmpty(medias)){
            List<Media> zdss = new ArrayList<>();
            List<Media> fwss = new ArrayList<>();
            for(Media media : medias){
                if(media.getTypeType() == 202){
                    boolean isHave = false;
                    if(CollectionUtil.isNotEmpty(zdScan)) {
                        for (Media media1 : zdScan) {
                            if (media1.getId().equals(media.getId()))
                                isHave = true;
                        }
                    }
                    if(!isHave){
                        zdss.add(media);
                    }
                }else if(media.getTypeType() == 203){
                    boolean isHave = false;
                    if(CollectionUtil.isNotEmpty(fwScan)) {
                        for (Media media1 : fwScan) {
                            if (media1.getId().equals(media.getId()))
                                isHave = true;
                        }
                    }
                    if(!isHave){
                        fwss.add(media);
                    }
                }
            }

            // Each call creates a new adapter and listener for the online row. Tapping an image
            // reports doorType 0 and isOnLine true.
            if(onlineScanRecycler != null) {
                onlineScanRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                OnlineScanImgAdapter zdOnlineAdapter = new OnlineScanImgAdapter();
                onlineScanRecycler.setAdapter(zdOnlineAdapter);
                zdOnlineAdapter.setDatas(zdss);
                zdOnlineAdapter.setChoseScanListener(new OnlineScanImgAdapter.ChoseScanListener() {
                    @Override
                    public void onChoseScan() {

                    }

                    @Override
                    public void onShowImg(List<Media> medias, int position) {
                        popListener.onShowImgs(medias,position,0,true);
                    }
                });
            }
            // Same as the zd online row, but fed with the type-203 items and reporting doorType 1.
            if(onlineScanRecycler1 != null) {
                onlineScanRecycler1.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                OnlineScanImgAdapter fwOnlineAdapter = new OnlineScanImgAdapter();
                onlineScanRecycler1.setAdapter(fwOnlineAdapter);
                fwOnlineAdapter.setDatas(fwss);
                fwOnlineAdapter.setChoseScanListener(new OnlineScanImgAdapter.ChoseScanListener() {
                    @Override
                    public void onChoseScan() {

                    }

                    @Override
                    public void onShowImg(List<Media> medias, int position) {
                        popListener.onShowImgs(medias,position,1,true);
                    }
                });
            }
        }
    }

}
