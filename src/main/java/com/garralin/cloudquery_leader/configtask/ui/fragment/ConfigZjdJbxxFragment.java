/*
 * Shows and edits the base-information fields of one tuban (a list of TaskField values). A few
 * fields get dedicated widgets: zdwz is a text box, zdlx is a picker, sfydjzl is a yes/no pair and
 * jzdzb opens a coordinate dialog. Other base fields go to a RecyclerView adapter. onCreateView
 * runs initView, initData and initClick in that order. Edits live in the after* fields and in the
 * adapter's contents map. save() writes them back into the TaskField objects, and checkChange()
 * compares them with the origin* values read at load time. Each refreash* method calls save(null),
 * sets one field and reloads through initData. getBhByZdlx fetches a code on a worker thread and
 * feeds refreashTbbh and refreashZdsxh.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskJbxxAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.ActionSheetDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Overrides checkChange, save, setOnKeyBoardLister and setOriginPrj from BaseJbxxFragment.
 */
public class ConfigZjdJbxxFragment extends BaseJbxxFragment {
    private View rootView;
    private ConfigTaskJbxxAdapter jbxxAdapter;
    private RecyclerView configTaskRecycler;

    private TextView tv_jzdzb;
    private View view_jzdzb;
    private TextView need_jzdzb;

    /**
     * The origin* values are read from the tuban's fields in initData and serve only as the
     * baseline for checkChange.
     */
    private String originZdwz;
    /**
     * Shared error buffer: the worker thread in getBhByZdlx passes it to getTbbhByLocation and
     * appends to it, then the UI thread shows its whole text in the failure toast.
     */
    private StringBuffer strErr = new StringBuffer();
    private String originZdlx;
    private String originSfydjzl;
    private String originJzdzb;
    private View view_zdlx_jc;
    private ImageView iv_zdlx_jc;
    private View view_zdlx_jb;
    private ImageView iv_zdlx_jb;
    private TextView tv_zdlx;
    private View tv_need_zdwz;
    private TextView tv_zdwz_field_name;
    private ImageView iv_sfydjzl_yes;
    private ImageView iv_sfydjzl_no;
    private View view_zdlx;
    private TextView tv_zdlx_field_name;
    private View view_sfydjzl;
    private TextView tv_sfydjzl_field_name;
    private View view_sfydjzl_no;
    private View view_sfydjzl_yes;
    private EditText tv_zdwz;
    private View view_zdwz;
    private View tv_need_zdlx;
    private View tv_need_sfydjzl;
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;
    private ActionSheetDialog2 dialog;
    /**
     * Current edit values for the dedicated widgets; save() copies each one into its TaskField,
     * even when it is null.
     */
    private String afterZdwz;
    private String afterZdlx;
    private String afterSfydjzl;
    private String afterJzdzb;
    /**
     * Starts at 1 and is replaced by the f_ismycreate value in the two-argument constructor;
     * initView passes it to the adapter constructor.
     */
    private int isMyCreate = 1;

    private ConfigTaskInfo taskInfo;
    private ConfigTaskTuban tuban;

    private String tubanId;

    private changeZsListener changeZsListener;

    /**
     * Options for the zdlx action sheet, each pairing a code ("JC", "JB", "GB") with its label;
     * the id is passed back to getBhByZdlx.
     */
    private List<SelectBean> zdlxSelectList = new ArrayList<>();

    /**
     * Set only by refreashTbbh; once true, checkChange returns true without comparing any fields.
     */
    private boolean isChange;

    /**
     * Leaves taskInfo and tuban null; initData skips field loading in that case, but the other
     * methods read tuban directly.
     */
    public ConfigZjdJbxxFragment() {

    }

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigZjdJbxxFragment(ConfigTaskInfo task, ConfigTaskTuban tuban) {
        this.taskInfo = task;
        this.tuban = tuban;
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals(F_ISMYCREATE)) {
                isMyCreate = (int) f.getValue();
                break;
            }
        }
        // Insertion order is the order the options appear in the action sheet.
        zdlxSelectList.add(new SelectBean("JC", "宅基地", false));
        zdlxSelectList.add(new SelectBean("JB", "集体建设用地", false));
        zdlxSelectList.add(new SelectBean("GB", "国有建设用地", false));

    }

    /**
     * Attaches listeners to views bound in initView, so it must run after initView.
     */
    private void initClick() {
        tv_jzdzb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                InputJzdzbFragment inputJzdzbFragment = new InputJzdzbFragment();
                inputJzdzbFragment.setContext(getActivity());
                // Existing coordinates are handed to the dialog only when non-empty, so a blank
                // field opens a blank dialog.
                if (!TextUtils.isEmpty(afterJzdzb)) {
                    inputJzdzbFragment.setCoot(afterJzdzb);
                }
                inputJzdzbFragment.show(supportFragmentManager, "");
                inputJzdzbFragment.setOnDrawClickListener(new InputJzdzbFragment.OnDrawClickListener() {
                    @Override
                    public void onDrawClicked(String cot) {
                        // Only afterJzdzb changes here; the TaskField is updated later by save().
                        // The label text is set when coordinates exist and cleared otherwise.
                        afterJzdzb = cot;
                        tv_jzdzb.setText(!TextUtils.isEmpty(afterJzdzb) ? "查看坐标" : "");
                        inputJzdzbFragment.dismiss();
                    }
                });
            }
        });

        // The JC and JB tiles skip the sheet and request the code directly, the same path a sheet
        // item takes.
        view_zdlx_jc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBhByZdlx("JC");
            }
        });
        view_zdlx_jb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBhByZdlx("JB");
            }
        });
        // The sheet is rebuilt on every click, with one item per zdlxSelectList entry; the chosen
        // item's id goes to getBhByZdlx.
        view_zdlx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 设置底部弹出框
                 */
                dialog = new ActionSheetDialog2(getActivity()).builder()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true);
                dialog.setTitle("选择宗地类型");
                //添加选项
                for (int i = 0; i < zdlxSelectList.size(); i++) {
                    dialog.addSheetItem(zdlxSelectList.get(i).name, zdlxSelectList.get(i).id, ActionSheetDialog2.SheetItemColor.Blue, new ActionSheetDialog2.OnSheetItemClickListener() {
                        @Override
                        public void onClick(ActionSheetDialog2.SheetItem sheetItem) {
                            getBhByZdlx(sheetItem.id);
                        }
                    });
                }
                dialog.show();
            }
        });
        view_sfydjzl_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code "1" stands for yes and "2" for no, and refreshDjzlView maps them onto the
                // two image states.
                afterSfydjzl = "1";
                refreshDjzlView();
            }
        });
        view_sfydjzl_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                afterSfydjzl = "2";
                refreshDjzlView();
            }
        });
    }

    /**
     * Hides the four dedicated rows first, then shows only those whose field exists in the tuban.
     * It runs from onCreateView, from initDatas and from every refreash* method, so it must
     * rebuild the adapter list from scratch each time.
     */
    private void initData() {
        view_zdwz.setVisibility(View.GONE);
        view_zdlx.setVisibility(View.GONE);
        view_sfydjzl.setVisibility(View.GONE);
        view_jzdzb.setVisibility(View.GONE);
        List<TaskField> ntbField = new ArrayList<>();
        if (tuban != null) {
            List<TaskField> taskFields = tuban.getTaskFields();
            if (taskFields != null) {
                //判断图斑编号是否为空
                boolean tbbhFlag = false;
                for (TaskField f : taskFields) {
                    if (F_TBBH.equals(f.f_fieldname)) {
                        // Each dedicated value is read as String.valueOf(value) and passed through
                        // StringUtil.getString with "null" and "", so a null value becomes the
                        // text "null" before that call.
                        String tbbh = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                        if (!TextUtils.isEmpty(tbbh)) {
                            tbbhFlag = true;
                        }
                        break;
                    }
                }
                for (TaskField f : taskFields) {
                    if (F_ID.equals(f.f_fieldname)) {
                        tubanId = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                    } else if (F_ZDWZ.equals(f.f_fieldname)) {
                        if (tbbhFlag) {
                            view_zdwz.setVisibility(View.VISIBLE);
                        } else {
                            view_zdwz.setVisibility(View.GONE);
                        }
                        tv_zdwz_field_name.setText(f.f_alias + ":");
                        originZdwz = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                        tv_zdwz.setText(originZdwz);
                    } else if (F_ZDLX.equals(f.f_fieldname)) {
                        view_zdlx.setVisibility(View.VISIBLE);
                        tv_zdlx_field_name.setText(f.f_alias + ":");
                        originZdlx = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                        // afterZdlx is reset to the stored value on every reload; refreash*
                        // callers run save(null) first, so the stored value already holds the
                        // latest pick.
                        afterZdlx = originZdlx;
                        refreshZdlxView();
                    } else if (F_SFYDJZL.equals(f.f_fieldname)) {
                        view_sfydjzl.setVisibility(View.VISIBLE);
                        tv_sfydjzl_field_name.setText(f.f_alias + ":");
                        originSfydjzl = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                        afterSfydjzl = originSfydjzl;
                        refreshDjzlView();
                    } else if (F_JZDZB.equals(f.f_fieldname)) {
                        view_jzdzb.setVisibility(View.VISIBLE);
                        originJzdzb = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
                        afterJzdzb = originJzdzb;
                        tv_jzdzb.setText(!TextUtils.isEmpty(originJzdzb) ? "查看坐标" : "");
                    } else if (!"f_xzqdm".equals(f.f_fieldname) && !"f_dzwdwdm".equals(f.f_fieldname) && !"f_bdcdydm".equals(f.f_fieldname) && 1 == f.f_isbase) {
                        if (tbbhFlag || "f_ywbh".equals(f.f_fieldname)) {
                            ntbField.add(f);
                        }
                    }
                }
            }
        }
        // Pending adapter text has already been written into the fields by save() in the refreash*
        // callers, so clearing it keeps stale keys out of later save and checkChange passes.
        if (jbxxAdapter != null)
            jbxxAdapter.contents.clear();
        jbxxAdapter.setDatas(ntbField);
    }

    /**
     * Binds every widget, then builds the list and adapter; the adapter takes isMyCreate, so the
     * constructor must already have set it.
     */
    private void initView() {
        view_zdwz = rootView.findViewById(R.id.view_zdwz);
        tv_need_zdwz = rootView.findViewById(R.id.tv_need_zdwz);
        tv_zdwz_field_name = (TextView) rootView.findViewById(R.id.tv_zdwz_field_name);
        tv_zdwz = (EditText) rootView.findViewById(R.id.tv_zdwz);
        view_zdlx = rootView.findViewById(R.id.view_zdlx);
        tv_need_zdlx = rootView.findViewById(R.id.tv_need_zdlx);
        tv_zdlx_field_name = (TextView) rootView.findViewById(R.id.tv_zdlx_field_name);
        tv_zdlx = (TextView) rootView.findViewById(R.id.tv_zdlx);
        view_zdlx_jc = rootView.findViewById(R.id.view_zdlx_jc);
        iv_zdlx_jc = (ImageView) rootView.findViewById(R.id.iv_zdlx_jc);
        view_zdlx_jb = rootView.findViewById(R.id.view_zdlx_jb);
        iv_zdlx_jb = (ImageView) rootView.findViewById(R.id.iv_zdlx_jb);
        view_sfydjzl = rootView.findViewById(R.id.view_sfydjzl);
        tv_need_sfydjzl = rootView.findViewById(R.id.tv_need_sfydjzl);
        tv_sfydjzl_field_name = (TextView) rootView.findViewById(R.id.tv_sfydjzl_field_name);
        view_sfydjzl_yes = rootView.findViewById(R.id.view_sfydjzl_yes);
        iv_sfydjzl_yes = (ImageView) rootView.findViewById(R.id.iv_sfydjzl_yes);
        view_sfydjzl_no = rootView.findViewById(R.id.view_sfydjzl_no);
        iv_sfydjzl_no = (ImageView) rootView.findViewById(R.id.iv_sfydjzl_no);
        view_jzdzb = rootView.findViewById(R.id.view_jzdzb);
        need_jzdzb = (TextView) rootView.findViewById(R.id.need_jzdzb);
        tv_jzdzb = (TextView) rootView.findViewById(R.id.tv_jzdzb);

        configTaskRecycler = (RecyclerView) rootView.findViewById(R.id.config_task_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        configTaskRecycler.setLayoutManager(layoutManager);
        // Draws a divider one dp high in the divider colour between rows.
        configTaskRecycler.addItemDecoration(new ItemDecorationPowerful(1, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1)));
        jbxxAdapter = new ConfigTaskJbxxAdapter(isMyCreate, true);
        jbxxAdapter.setUnit("平方米");
        configTaskRecycler.setAdapter(jbxxAdapter);

        // Treats the keyboard as open when more than a third of the root height lies below the
        // visible frame. Example: a root height of 1920 and rect.bottom of 1100 leave 820 hidden,
        // and 820 > 640, so it reports true; rect.bottom of 1800 leaves 120, so it reports false.
        keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                boolean isKeyboardShown = screenHeight - rect.bottom > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isKeyboardShown);
                }
            }
        };
        // Registered on the list's view tree observer; onDestroyView removes it again.
        configTaskRecycler.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);

    }

    /**
     * "1" selects yes and calls onChangeZs(true); "2" selects no and calls onChangeZs(false). Any
     * other value, including null or empty, clears both and calls onChose. The listener is told on
     * every refresh, including the first load in initData.
     */
    private void refreshDjzlView() {
        if ("1".equals(afterSfydjzl)) {
            iv_sfydjzl_yes.setSelected(true);
            iv_sfydjzl_no.setSelected(false);
            if (changeZsListener != null) {
                changeZsListener.onChangeZs(true);
            }
        } else if ("2".equals(afterSfydjzl)) {
            iv_sfydjzl_no.setSelected(true);
            iv_sfydjzl_yes.setSelected(false);
            if (changeZsListener != null) {
                changeZsListener.onChangeZs(false);
            }
        } else {
            iv_sfydjzl_yes.setSelected(false);
            iv_sfydjzl_no.setSelected(false);
            if (changeZsListener != null) {
                changeZsListener.onChose();
            }
        }
    }

    /**
     * Maps the code to its label, and "" clears the label; any other code leaves the previous
     * text. A switch on a String needs afterZdlx to be non-null.
     */
    private void refreshZdlxView() {
        switch (afterZdlx) {
            case "JB":
                tv_zdlx.setText("集体建设用地");
                break;
            case "GB":
                tv_zdlx.setText("国有建设用地");
                break;
            case "JC":
                tv_zdlx.setText("宅基地");
                break;
            case "":
                tv_zdlx.setText("");
                break;
        }
    }

    /**
     * Returns true at the first difference. The checks run in this order: the isChange flag,
     * adapter text against stored field values, jzdzb, zdwz text, zdlx, sfydjzl.
     */
    @Override
    public boolean checkChange() {
        if (isChange) {
            return true;
        }
        if (jbxxAdapter != null) {
            HashMap<String, String> contents = jbxxAdapter.contents;
            // 拿到所有的value遍历比较
            Iterator iterator = contents.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                List<TaskField> ff = tuban.getTaskFields();
                for (TaskField f : ff) {
                    if (f.f_fieldname.equals(key)) {
                        String value = contents.get(key);
                        //判断更改后和更改前是否相等
                        if (f.getValue() != null) {
                            if (!value.equals(f.getValue().toString())) {
                                return true;
                            }
                        } else {
                            if (!value.equals(f.getValue())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        if (!StringUtil.getString(afterJzdzb, "null", "").equals(StringUtil.getString(originJzdzb, "null", ""))) {
            return true;
        }
        // zdwz is compared through the live EditText text rather than a stored after value,
        // because typing does not update any field.
        if (tv_zdwz.getText() != null) {
            if (!StringUtil.getString(originZdwz, "null", "").equals(tv_zdwz.getText().toString())) {
                return true;
            }
        }
        if (!StringUtil.getString(afterZdlx, "null", "").equals(StringUtil.getString(originZdlx, "null", ""))) {
            return true;
        }
        if (!StringUtil.getString(afterSfydjzl, "null", "").equals(StringUtil.getString(originSfydjzl, "null", ""))) {
            return true;
        }
        return false;
    }

    /**
     * Needs an online login and a network connection, and shows a toast and returns otherwise. The
     * chosen zdlx is shown at once and reset to "" if the lookup fails.
     */
    public void getBhByZdlx(String zdlx) {
        SurveyApp application = (SurveyApp) getActivity().getApplication();
        if (!application.isOnlineLogin()) {
            ToastUtil.showMsg(getActivity(), "离线登录状态，不支持使用该功能!");
            return;
        }
        if (!ConnectUtil.isNetworkConnected(getActivity())) {
            ToastUtil.showMsg(getActivity(), "当前网络连接不可用，请打开网络后再重试！");
            return;
        }
        afterZdlx = zdlx;
        refreshZdlxView();
        String tbbh = "";
        double lon = 0;
        double lat = 0;
        //获取taskFields
        for (TaskField f : tuban.getTaskFields()) {
            //如果是图斑经度
            if (f.f_fieldname.equals("f_lon")) {
                lon = StringUtil.getDouble(String.valueOf(f.getValue()), 0);
            } else if (f.f_fieldname.equals("f_lat")) {
                lat = StringUtil.getDouble(String.valueOf(f.getValue()), 0);
            }
            if ("f_tbbh".equals(f.f_fieldname)) {
                tbbh = StringUtil.getString(String.valueOf(f.getValue()), "null", "");
            }
        }
        // A zero longitude or latitude is taken to mean no parcel has been drawn yet, so no
        // request is made and the user is told to draw one first.
        if (lon != 0 && lat != 0) {
            // The coordinates are boxed into final Object locals so the anonymous Runnable can
            // capture them, then cast back to Double for the call.
            Object finalLon = lon;
            Object finalLat = lat;
            String finalTbbh = tbbh;
            // The lookup runs off the UI thread; its result is posted back with runOnUiThread
            // before any view or field is touched.
            ThreadUtil.runOnSubThreadC(new Runnable() {
                @Override
                public void run() {
                    //判断是否获取图斑编号
                    boolean bTbbh = true;
                    StringBuffer tbbhBuf = new StringBuffer();
                    bTbbh = ((SurveyApp) getActivity().getApplication()).getSurveyLogic().getTbbhByLocation(tbbhBuf, taskInfo.f_bizid, (Double) finalLon, (Double) finalLat, zdlx, finalTbbh, strErr);
                    // An empty buffer is treated as failure even if getTbbhByLocation returned
                    // true, and a message is added to strErr.
                    if (tbbhBuf.length() == 0) {
                        bTbbh = false;
                        strErr.append("没有获取到宗地代码");
                    }
                    boolean finalBTbbh = bTbbh;
                    ThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (finalBTbbh) {
                                // refreashTbbh runs before refreashZdsxh; both call save(null) and
                                // reload, so the zdsxh update sees the new tbbh already stored.
                                refreashTbbh(tbbhBuf.toString());
                                // Characters from index 14 on become zdsxh. Example: a
                                // 19-character code gives its last 5 characters, while a code of
                                // 14 or fewer characters leaves zdsxh unchanged.
                                if (tbbhBuf.toString().length() > 14) {
                                    String zdsxh = tbbhBuf.substring(14);
                                    refreashZdsxh(zdsxh);
                                }
                            } else {
                                afterZdlx = "";
                                refreshZdlxView();
                                ToastUtil.showMsgInCenterLong(getActivity(), strErr.toString());
                            }
                        }
                    });
                }
            });
        } else {
            ToastUtil.showMsgInCenterLong(getActivity(), "勾绘宗地地块后返回宗地代码");
        }
    }

    /**
     * Returns the current pick, "1", "2" or the loaded value, before save() stores it.
     */
    public String getSfydjzl() {
        return afterSfydjzl;
    }

    /**
     * Reads the adapter's pending text for fieldName, which is null when contents has no such key.
     */
    public String getValue(String fieldName) {
        return jbxxAdapter.contents.get(fieldName);
    }

    public String getZdlx() {
        return afterZdlx;
    }

    /**
     * Returns the text box content directly, which may differ from the stored f_zdwz until save()
     * runs.
     */
    public String getZdwz() {
        return tv_zdwz.getText() != null ? tv_zdwz.getText().toString() : "";
    }

    /**
     * Replaces the tuban and reloads; initData touches the views without checks, so the view must
     * already exist.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        initData();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must come first because initData and initClick use the views and adapter it
        // creates.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_zjd_jbxx, container, false);
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the listener stops keyboard callbacks, which call getActivity(), once the view
        // is gone.
        if (configTaskRecycler != null && keyBoardLayoutListener != null) {
            configTaskRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardLayoutListener);
        }
    }

    public void refreashQsdw(String qsdw) {
        // save(null) writes pending widget and adapter edits into the fields first, because
        // initData rebuilds everything from the fields and would otherwise drop them. The null
        // check on view_jzdzb skips the reload when the view has not been created.
        save(null);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals("f_qsdw")) {
                f.setValue(qsdw);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }

    public void refreashTbbh(String tbbh) {
        // Besides setting f_tbbh, this derives two related codes through saveDydm and sets
        // isChange, so checkChange reports a change even though the origin values are not
        // reloaded.
        save(null);
        saveDydm(tbbh);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals("f_tbbh")) {
                f.setValue(tbbh);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
        isChange = true;
    }

    /**
     * Sets f_bdcdydm to tbbh with "F99990001" appended, and f_dzwdwdm to "F99990001" alone. The
     * loop stops once both have been set (num == 2).
     */
    private void saveDydm(String tbbh) {
        int num = 0;
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals("f_bdcdydm")) {
                f.setValue(tbbh + "F99990001");
                num++;
            } else if (f.f_fieldname.equals("f_dzwdwdm")) {
                f.setValue("F99990001");
                num++;
            }
            if (num == 2) {
                break;
            }
        }
    }

    public void refreashTbmj(double tbmjDouble) {
        save(null);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals("f_tbmj")) {
                // Stored as a boxed Double, unlike the string values set by the other refreash*
                // methods.
                f.setValue(tbmjDouble);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }

    public void refreashXzqdm(String xzqdm) {
        save(null);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals("f_xzqdm")) {
                f.setValue(xzqdm);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }

    public void refreashZdsxh(String zdsxh) {
        save(null);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals("f_zdsxh")) {
                f.setValue(zdsxh);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }

    public void refreashZdwz(String zdwz) {
        save(null);
        for (TaskField f : tuban.getTaskFields()) {
            if (f.f_fieldname.equals("f_zdwz")) {
                f.setValue(zdwz);
                break;
            }
        }
        if (view_jzdzb != null) {
            initData();
        }
    }

    @Override
    public void save(TaskPrj prj) {
        if (jbxxAdapter != null) {
            HashMap<String, String> contents = jbxxAdapter.contents;
            // 按字段类型转换后写回字段
            Iterator iterator = contents.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                List<TaskField> ff = tuban.getTaskFields();
                for (TaskField f : ff) {
                    if (f.f_fieldname.equals(key)) {
                        Object value = contents.get(key);
                        switch (f.f_fieldtype) {
                            case "double":
                            case "decimal":
                                value = StringUtil.getDouble((String) value, 0);
                                break;
                            case "int":
                            case "int4":
                                value = StringUtil.getInt((String) value, 0);
                                break;
                            case "varchar":
                            case "text":
                                break;
                        }
                        f.setValue(value);
                        break;
                    }
                }
            }
        }
        // The dedicated values are written without a break, so every field with a matching name
        // gets the value, including null.
        List<TaskField> ff = tuban.getTaskFields();
        for (TaskField f : ff) {
            if (F_JZDZB.equals(f.f_fieldname)) {
                f.setValue(afterJzdzb);
            }
        }
        for (TaskField f : ff) {
            // The null check on tv_zdwz allows save() to run before the view exists, in which case
            // f_zdwz is left as it is.
            if (F_ZDWZ.equals(f.f_fieldname) && tv_zdwz != null) {
                f.setValue(tv_zdwz.getText() != null ? tv_zdwz.getText().toString() : "");
            }
        }
        for (TaskField f : ff) {
            if (F_ZDLX.equals(f.f_fieldname)) {
                f.setValue(afterZdlx);
            }
        }
        for (TaskField f : ff) {
            if (F_SFYDJZL.equals(f.f_fieldname)) {
                f.setValue(afterSfydjzl);
            }
        }

    }

    /**
     * The listener is called from refreshDjzlView whenever the sfydjzl selection is redrawn.
     */
    public void setChangeZsListener(changeZsListener changeZsListener) {
        this.changeZsListener = changeZsListener;
    }

    /**
     * onChangeZs reports a "1" or "2" pick as true or false; onChose is called for any other
     * value.
     */
    public interface changeZsListener {
        void onChangeZs(boolean isZs);

        void onChose();
    }


    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister k) {
        this.onKeyBoardLister = k;
    }

    @Override
    public void setOriginPrj(TaskPrj prj) {

    }

    /******************* 字段名称*******************/
    public static final String F_XZQDM = "f_xzqdm";
    /**
     * Field-name keys are compared against TaskField.f_fieldname; some methods use the same names
     * as string literals instead.
     */
    public static final String F_ZDWZ = "f_zdwz";
    public static final String F_ZDLX = "f_zdlx";
    public static final String F_TBBH = "f_tbbh";
    public static final String F_ZDMJ = "f_zdmj";
    public static final String F_ID = "f_id";
    public static final String F_JZDZB = "f_jzdzb";
    public static final String F_ISMYCREATE = "f_ismycreate";
    /**
     * 是否已登记资料
     */
    public static final String F_SFYDJZL = "f_sfydjzl";

}
