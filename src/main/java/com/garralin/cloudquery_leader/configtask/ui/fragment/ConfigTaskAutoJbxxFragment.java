/*
 * Builds a configurable basic-information form from the TaskFields of a ConfigTaskTuban and writes
 * user input back into those same field objects. initData sorts the visible base fields into three
 * groups: plain input fields shown through ConfigTaskJbxxAdapter in a RecyclerView, radio groups
 * built from enum domains, and popup chooser rows whose picks come from one- or two-level
 * selection popups. Field metadata triggers link fields together. When a field's value changes,
 * its trigger conditions are tested and target fields gain or lose visibility, editability and
 * values, and then the form is rebuilt. A rebuild clears the adapter's typed text, so the trigger
 * and refresh paths call save first to copy pending input into the fields.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.configtask.adapter.ConfigTaskJbxxAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.MetaInfoBean;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.util.ConfigCompareUtil;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dialog.ConfigOneLevelSelectPop;
import com.garralin.cloudquery_leader.dialog.ConfigTwoLevelSelectPop;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.config.GwChoseGroup;
import com.garralin.cloudquery_leader.widget.config.GwRadioGroup;
import com.garralin.cloudquery_leader.widget.scroll.ContentScrollView;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc
 * auto_ui直接生成的部分
 */
public class ConfigTaskAutoJbxxFragment extends BaseJbxxFragment implements GwChoseGroup.OnChoseListener, RadioAdapter.OnRadioClickListener, ConfigTaskJbxxAdapter.onMetainfoListener {

    /**
     * The field model this fragment edits. save, trigger effects and selection callbacks write
     * values into its TaskFields, and initData rebuilds the form from it.
     */
    private ConfigTaskTuban tuban;
    /**
     * Receives keyboard show/hide notices from the global layout listener. While it is null those
     * notices are dropped.
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    private RecyclerView configTaskRecycler;
    private ContentScrollView scroll_view;
    private LinearLayout autoUiRoot;

    private View rootView;
    private ConfigTaskInfo taskInfo;
    /**
     * Read from the f_ismycreate field's value in the constructor and handed to the adapter in
     * initView. It stays 0 when no such field exists or the no-argument constructor is used.
     */
    private int isMyCreate;
    private static final String F_ISMYCREATE = "f_ismycreate";
    /**
     * Receives this fragment's scroll view each time the fragment becomes visible again.
     */
    private ScrollLayout scrollLayout;
    /**
     * Only ever set to true in this class and never reset, so once a change is seen checkChange
     * keeps reporting one.
     */
    private boolean isChange;
    private StringBuffer strErr = new StringBuffer();
    //动态生成的组件
    private Map<TaskField, GwRadioGroup> radioViews = new HashMap<>();
    //动态生成的组件
    private Map<TaskField, GwChoseGroup> choseViews = new HashMap<>();
    //已添加到autoUiRoot的动态组件
    private List<View> autoViews = new ArrayList<>();
    /**
     * Kept in a field so onDestroyView can unregister exactly the instance registered in initView.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyBoardLayoutListener;

    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskAutoJbxxFragment(ScrollLayout scrollLayout, ConfigTaskInfo taskInfo, ConfigTaskTuban tuban) {
        super();
        this.scrollLayout = scrollLayout;
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        for (TaskField field : tuban.getTaskFields()) {
            checkMetainfo(field);
            if (field.f_fieldname.equals(F_ISMYCREATE)) {//是否是我创建的
                isMyCreate = (int) field.getValue();
                break;
            }
        }
    }

    /**
     * Leaves tuban, taskInfo and scrollLayout null; initData then finds no fields and shows an
     * empty form.
     */
    public ConfigTaskAutoJbxxFragment() {
    }

    /**
     * Created in initView. It holds the plain input fields, and its contents map holds the text
     * typed for them, keyed by field name.
     */
    private ConfigTaskJbxxAdapter jbxxAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_auto_jbxx, container, false);
        // initView must run before initData, because initData fills jbxxAdapter and autoUiRoot,
        // which initView creates and looks up.
        initView();
        initData();
        initClick();
        return rootView;
    }

    private void initClick() {
    }

    private void initView() {
        scroll_view = rootView.findViewById(R.id.scroll_view);
        autoUiRoot = rootView.findViewById(R.id.auto_ui);
        configTaskRecycler = rootView.findViewById(R.id.config_task_recycler);
        configTaskRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        configTaskRecycler.addItemDecoration(new ItemDecorationPowerful(1, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1f)));

        // Built with isMyCreate, so the constructor must have read that flag before onCreateView
        // runs.
        jbxxAdapter = new ConfigTaskJbxxAdapter(isMyCreate);
        jbxxAdapter.setOnMetainfoListener(this);
        configTaskRecycler.setAdapter(jbxxAdapter);

        // Treats the keyboard as open when the part of the root view hidden below the visible
        // window frame is more than a third of its height.
        keyBoardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();
                int keyHeight = screenHeight - r.bottom;
                // Example: a root view 1920 pixels high whose visible frame ends at 1100 gives
                // keyHeight 820, which is above 640, so the keyboard counts as shown.
                boolean isKeyboardShown = keyHeight > screenHeight / 3;
                if (onKeyBoardLister != null) {
                    onKeyBoardLister.showBaord(isKeyboardShown);
                }
            }
        };
        configTaskRecycler.getViewTreeObserver().addOnGlobalLayoutListener(keyBoardLayoutListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (configTaskRecycler != null && keyBoardLayoutListener != null) {
            // Removes the listener registered in initView so it no longer runs for a destroyed
            // view.
            configTaskRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(keyBoardLayoutListener);
        }
    }

    /**
     * Rebuilds the whole form from tuban and may run many times. Only fields with f_isbase 1 and
     * isVisible true are shown. The radio display type goes to radio groups, the four popup types
     * go to chooser rows, and any other type goes to the adapter.
     */
    private void initData() {
        //自动生成的部分
        List<TaskField> normalData = new ArrayList<>();//输入框选择
        List<TaskField> radioFields = new ArrayList<>();//单选
        List<TaskField> choseFields = new ArrayList<>();//弹窗选择

        // A null tuban gives an empty form rather than an error.
        List<TaskField> taskFields = tuban != null ? tuban.getTaskFields() : null;
        if (taskFields != null) {
            for (TaskField field : taskFields) {
                if (1 == field.f_isbase) {//是基本属性
                    int displayType = field.f_displaytype;
                    if (displayType == AutoUICommom.RADIO_TYPE) {
                        //单选
                        if (field.isVisible) {
                            radioFields.add(field);
                        }
                    } else if (displayType == AutoUICommom.MULTI_ONE_LEVEL ||//复选的
                            displayType == AutoUICommom.SING_ONE_LEVEL ||//单选的
                            displayType == AutoUICommom.SING_TWO_LEVEL||
                            displayType == AutoUICommom.MULTI_TWO_LEVEL

                    ) {
                        //弹窗选择
                        if (field.isVisible) {
                            choseFields.add(field);
                        }
                    } else {//输入框选择
                        if (field.isVisible) {
                            normalData.add(field);
                        }
                    }
                }
            }
        }

        //基本属性
        if (jbxxAdapter != null) {
            // Clearing contents drops any text not yet copied by save, which is why the trigger
            // and refresh paths call save before rebuilding.
            jbxxAdapter.contents.clear();
            jbxxAdapter.setDatas(normalData);
        }
        // Removes only the views this method added on an earlier run, leaving any other children
        // of autoUiRoot in place. It then clears both lookup maps so they match only the views
        // built below.
        for (View view : autoViews) {
            autoUiRoot.removeView(view);
        }
        autoViews.clear();
        radioViews.clear();
        choseViews.clear();
        //单选
        if (radioFields.size() != 0) {
            for (TaskField field : radioFields) {
                // A radio field needs an f_dicno that parses as an int and a non-empty enum list.
                // Otherwise no view is added for it.
                if (!TextUtils.isEmpty(field.f_dicno)) {
                    List<EnumDomain> list = EnumDataManager.getInstance().getEnumDomains(Integer.parseInt(field.f_dicno));
                    if (CollectionUtil.isNotEmpty(list)) {
                        // Maps each domain id, as text, to its display name for the radio group.
                        Map<String, String> maps = new HashMap<>();
                        for (EnumDomain domain : list) {
                            maps.put(String.valueOf(domain.f_id), domain.f_name);
                        }
                        GwRadioGroup gwRadioGroup = new GwRadioGroup(getActivity(), field, maps);
                        View radioGroup = gwRadioGroup.getView();
                        radioViews.put(field, gwRadioGroup);
                        gwRadioGroup.setOnRadioClickListener(this);
                        autoUiRoot.addView(radioGroup);
                        autoViews.add(radioGroup);
                    }
                }
            }
        }
        //弹窗选择
        if (choseFields.size() != 0) {
            for (TaskField field : choseFields) {
                // A chooser row is added for each popup field without checking f_dicno; the
                // dictionary is only read when the row is tapped.
                GwChoseGroup gwChoseGroup = new GwChoseGroup(getActivity(), field);
                View chose = gwChoseGroup.getView();
                choseViews.put(field, gwChoseGroup);
                gwChoseGroup.setOnChoseListener(this);
                autoUiRoot.addView(chose);
                autoViews.add(chose);
            }
        }
    }

    /**
     * Runs the triggers of a field whose value just changed and then rebuilds the form. Nothing
     * happens, not even a rebuild, when the field has no metadata or no triggers.
     */
    public void checkAndRefreshMetainfo(TaskField field) {
        if (field.getMetaInfo() != null) {
            List<MetaInfoBean.TriggersBean> triggers = field.getMetaInfo().getTriggers();
            if (CollectionUtil.isNotEmpty(triggers)) {
                // Copies typed text into the fields first, since initData at the end clears the
                // adapter's text.
                save(null);
                for (MetaInfoBean.TriggersBean triggersBean : triggers) {
                    MetaInfoBean.TriggersBean.ConditionBean conditionBean = triggersBean.getCondition();
                    // Each trigger is decided on its own. When several triggers touch the same
                    // target, the later one in the list wins.
                    boolean flag = ConfigCompareUtil.compare(field.getValue(), conditionBean);
                    List<MetaInfoBean.TriggersBean.EffectsBean> effects = triggersBean.getEffects();
                    if (flag) {//刷新
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (MetaInfoBean.TriggersBean.EffectsBean effectsBean : effects) {
                                String targetFiled = effectsBean.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiled)) {
                                    // Every field whose name equals the target is changed, since
                                    // this loop does not stop at the first match.
                                    List<TaskField> fields = tuban.getTaskFields();
                                    for (TaskField taskField : fields) {
                                        if (taskField.f_fieldname.equals(targetFiled)) {
                                            // The target is visible unless the effect's flag is
                                            // -1. Its edit flag becomes 1 for editable 1 and 0 for
                                            // -1, and is left as it is for any other value.
                                            boolean isVisibily = effectsBean.getVisiable() != -1;
                                            taskField.isVisible = isVisibily;
                                            int isEdit = effectsBean.getEditable();
                                            if (isEdit == 1) {
                                                taskField.f_isedit = 1;
                                            } else if (isEdit == -1) {
                                                taskField.f_isedit = 0;
                                            }
                                            String value = effectsBean.getValue();
                                            if (value != null) {
                                                taskField.setValue(value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {//还原
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (MetaInfoBean.TriggersBean.EffectsBean effectsBean : effects) {
                                String targetFiled = effectsBean.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiled)) {
                                    List<TaskField> fields = tuban.getTaskFields();
                                    for (TaskField taskField : fields) {
                                        if (taskField.f_fieldname.equals(targetFiled)) {
                                            // The revert path flips visibility, so the target is
                                            // visible only when the flag is -1. It leaves f_isedit
                                            // untouched and clears a value the effect gives.
                                            boolean isVisibily = effectsBean.getVisiable() == -1;
                                            taskField.isVisible = isVisibily;
                                            String value = effectsBean.getValue();
                                            if (value != null) {
                                                taskField.setValue(null);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The rebuild runs once after all triggers are applied, so every effect shows up
                // in a single pass.
                initData();
            }
        }
    }

    /**
     * Applies only the matching half of a field's triggers. Unlike checkAndRefreshMetainfo it
     * never reverts unmatched effects, saves or rebuilds, so it can run from the constructor
     * before any view exists.
     */
    public void checkMetainfo(TaskField field) {
        if (field.getMetaInfo() != null) {
            List<MetaInfoBean.TriggersBean> triggers = field.getMetaInfo().getTriggers();
            if (CollectionUtil.isNotEmpty(triggers)) {
                for (MetaInfoBean.TriggersBean triggersBean : triggers) {
                    MetaInfoBean.TriggersBean.ConditionBean conditionBean = triggersBean.getCondition();
                    boolean flag = ConfigCompareUtil.compare(field.getValue(), conditionBean);
                    if (flag) {
                        List<MetaInfoBean.TriggersBean.EffectsBean> effects = triggersBean.getEffects();
                        if (CollectionUtil.isNotEmpty(effects)) {
                            for (MetaInfoBean.TriggersBean.EffectsBean effectsBean : effects) {
                                String targetFiled = effectsBean.getTargetFiled();
                                if (!TextUtils.isEmpty(targetFiled)) {
                                    List<TaskField> fields = tuban.getTaskFields();
                                    for (TaskField taskField : fields) {
                                        if (taskField.f_fieldname.equals(targetFiled)) {
                                            boolean isVisibily = effectsBean.getVisiable() != -1;
                                            taskField.isVisible = isVisibily;
                                            int isEdit = effectsBean.getEditable();
                                            if (isEdit == 1) {
                                                taskField.f_isedit = 1;
                                            } else if (isEdit == -1) {
                                                taskField.f_isedit = 0;
                                            }
                                            String value = effectsBean.getValue();
                                            if (value != null) {
                                                taskField.setValue(value);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty; the passed project is ignored.
     */
    @Override
    public void setOriginPrj(TaskPrj originPrj) {

    }

    /**
     * Copies the adapter's typed text into the TaskFields with the same name, converting it by
     * f_fieldtype; the taskPrj argument is not used. Example: "12.5" for a double field is stored
     * as 12.5, and "7" for an int field as 7, with 0 passed to StringUtil as the fallback. Types
     * not listed keep the string as it is. Keys with no matching field are skipped.
     */
    @Override
    public void save(TaskPrj taskPrj) {
        //基本属性
        if (jbxxAdapter != null) {
            HashMap<String, String> base = jbxxAdapter.contents;
            for (String key : base.keySet()) {
                List<TaskField> data = tuban.getTaskFields();
                for (TaskField taskField : data) {
                    if (taskField.f_fieldname.equals(key)) {
                        String type = taskField.f_fieldtype;
                        Object value = base.get(key);
                        switch (type) {
                            case "varchar":
                            case "text":
                                break;
                            case "int":
                            case "int4":
                                value = StringUtil.getInt((String) value, 0);
                                break;
                            case "double":
                            case "decimal":
                                value = StringUtil.getDouble((String) value, 0d);
                                break;
                        }
                        taskField.setValue(value);
                        // Stops at the first field with this name.
                        break;
                    }
                }

            }
        }
    }

    /**
     * 坐落位置
     */
    public void refreashZlwz(String zlwz) {
        save(null);
        List<TaskField> taskFields = tuban.getTaskFields();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_zlwz")) {
                taskField.setValue(zlwz);
                break;
            }
        }
        initData();
    }

    /**
     * 行政区代码
     */
    public void refreashXzqdm(String xzqdm) {
        save(null);
        List<TaskField> taskFields = tuban.getTaskFields();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_xzqdm")) {
                taskField.setValue(xzqdm);
                break;
            }
        }
        initData();
    }

    /**
     * 行政区名称
     */
    public void refreashXzqmc(String xzqmc) {
        save(null);
        List<TaskField> taskFields = tuban.getTaskFields();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_xzqmc")) {
                taskField.setValue(xzqmc);
                break;
            }
        }
        initData();
    }

    /**
     * 图斑面积
     */
    public void refreashTbmj(double tbmj) {
        save(null);
        List<TaskField> taskFields = tuban.getTaskFields();
        for (TaskField taskField : taskFields) {
            if (taskField.f_fieldname.equals("f_tbmj")) {
                taskField.setValue(tbmj);
                break;
            }
        }
        initData();
    }

    /**
     * Swaps in a new tuban and rebuilds without saving, so text typed against the old tuban is
     * discarded. It should run after onCreateView, because initData adds views to autoUiRoot.
     */
    public void initDatas(ConfigTaskTuban tuban) {
        this.tuban = tuban;
        initData();
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister) {
        this.onKeyBoardLister = onKeyBoardLister;
    }

    @Override
    public boolean checkChange() {
        // isChange is set by radio clicks and popup selections that change a value.
        if (isChange)
            return true;
        //基本信息
        if (jbxxAdapter != null) {
            HashMap<String, String> base = jbxxAdapter.contents;
            for (String key : base.keySet()) {
                List<TaskField> data = tuban.getTaskFields();
                for (TaskField taskField : data) {
                    if (taskField.f_fieldname.equals(key)) {
                        String value = base.get(key);
                        Object dataV = taskField.getValue();
                        if (taskField.getValue() != null)
                            dataV = dataV.toString();
                        if (!value.equals(dataV))
                            return true;
                    }
                }

            }
        }
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown, the scroll layout is pointed at this fragment's scroll
        // view.
        if (!hidden)
            scrollLayout.setAssociatedScrollView(scroll_view);
    }

    @Override
    public void onCheckMetainfo(TaskField field) {
        if (!configTaskRecycler.isComputingLayout()) {
            save(null);
            checkAndRefreshMetainfo(field);
        }
    }

    @Override
    public void onClick(TaskField field, RadioBean bean, int selectId) {
        String cur = String.valueOf(field.getValue());
        if (!cur.equals(bean.name)) {
            isChange = true;
        }
        field.setValue(bean.name);
        checkAndRefreshMetainfo(field);
    }


    @Override
    public void onChoseClick(TaskField taskField) {
        int type = taskField.f_displaytype;
        if (type == AutoUICommom.SING_ONE_LEVEL) {//弹出单选输入框
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                List<EnumDomain> list = EnumDataManager.getInstance().getEnumDomains(Integer.parseInt(taskField.f_dicno));
                List<SelectBean> selectBeen = domainsToSelectBeen(list, taskField);
                ConfigOneLevelSelectPop twoLevelSelectPop = new ConfigOneLevelSelectPop(getActivity(), taskField, 0, selectBeen);
                twoLevelSelectPop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
                    @Override
                    public void OnSelect(TaskField field, SelectBean newBean) {
                        // The popup returns domain ids. Each id is mapped back to its domain so
                        // that the f_code, not the id, is stored.
                        EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(newBean.id));
                        if (!String.valueOf(field.getValue()).equals(domain.f_code)) isChange = true;
                        field.setValue(domain.f_code);
                        // choseViews is keyed by the tapped field, so the lookup uses taskField
                        // from the enclosing call. It runs before checkAndRefreshMetainfo rebuilds
                        // the map.
                        GwChoseGroup choseGroup = choseViews.get(taskField);
                        choseGroup.setValueText(newBean.name);
                        checkAndRefreshMetainfo(field);
                    }
                });
                twoLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            } else {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            }
        } else if (type == AutoUICommom.MULTI_ONE_LEVEL) {
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                List<EnumDomain> list = EnumDataManager.getInstance().getEnumDomains(Integer.parseInt(taskField.f_dicno));
                List<SelectBean> selectBeen = domainsToSelectBeen(list, taskField);
                ConfigOneLevelSelectPop twoLevelSelectPop = new ConfigOneLevelSelectPop(getActivity(), taskField, 1, selectBeen);
                twoLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                twoLevelSelectPop.setOnMultiSelectListener(new ConfigOneLevelSelectPop.OnMultiSelectListener() {
                    @Override
                    public void OnMultiSelect(TaskField field, List<SelectBean> newBeans) {
                        // Example: picking domains with codes 01 and 03 builds "01&03&", and the
                        // trailing "&" is cut to give "01&03". An empty pick stores the empty
                        // string.
                        String values = "";
                        String names = "";
                        if (CollectionUtil.isNotEmpty(newBeans)) {
                            for (SelectBean bean : newBeans) {
                                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(bean.id));
                                values += domain.f_code + "&";
                                names += domain.f_name + "&";
                            }
                        }
                        if (values.endsWith("&")) {
                            values = values.substring(0, values.length() - 1);
                        }
                        if (!String.valueOf(field.getValue()).equals(values)) isChange = true;
                        field.setValue(values);
                        GwChoseGroup choseGroup = choseViews.get(taskField);
                        choseGroup.setValueText(names);
                        checkAndRefreshMetainfo(field);
                    }
                });
            } else {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            }
        }else if (type == AutoUICommom.MULTI_TWO_LEVEL) {
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                List<EnumDomain> list = EnumDataManager.getInstance().getEnumDomains(Integer.parseInt(taskField.f_dicno));
                List<SelectGroupBean> selectBeen = domainsToSelectGroupBeen(list, taskField);
                // Mode 1 is paired here with the multi-select listener, as mode 0 is paired with
                // the single-select listener in the branch below.
                ConfigTwoLevelSelectPop twoLevelSelectPop = new ConfigTwoLevelSelectPop(getActivity(),1, selectBeen);
                twoLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                twoLevelSelectPop.setOnMultiSelectListener(new ConfigTwoLevelSelectPop.OnMultiSelectListener() {
                    @Override
                    public void onMultiSelect(TaskField field, List<SelectBean> newBeans) {
                        String values = "";
                        String names = "";
                        if (CollectionUtil.isNotEmpty(newBeans)) {
                            for (SelectBean bean : newBeans) {
                                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(bean.id));
                                values += domain.f_code + "&";
                                names += domain.f_name + "&";
                            }
                        }
                        if (values.endsWith("&")) {
                            values = values.substring(0, values.length() - 1);
                        }
                        if (!String.valueOf(field.getValue()).equals(values)) isChange = true;
                        field.setValue(values);
                        GwChoseGroup choseGroup = choseViews.get(taskField);
                        choseGroup.setValueText(names);
                        checkAndRefreshMetainfo(field);
                    }
                });
            } else {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            }
        }else if (type == AutoUICommom.SING_TWO_LEVEL) {
            if (!TextUtils.isEmpty(taskField.f_dicno)) {
                List<EnumDomain> list = EnumDataManager.getInstance().getEnumDomains(Integer.parseInt(taskField.f_dicno));
                List<SelectGroupBean> selectBeen = domainsToSelectGroupBeen(list, taskField);
                ConfigTwoLevelSelectPop twoLevelSelectPop = new ConfigTwoLevelSelectPop(getActivity(),0, selectBeen);
                twoLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                twoLevelSelectPop.setOnSelectListener(new ConfigTwoLevelSelectPop.OnSelectListener() {
                    @Override
                    public void onSelect(TaskField field, SelectBean newBean) {
                        EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(newBean.id));
                        if (!String.valueOf(field.getValue()).equals(domain.f_code)) isChange = true;
                        field.setValue(domain.f_code);
                        GwChoseGroup choseGroup = choseViews.get(taskField);
                        choseGroup.setValueText(newBean.name);
                        checkAndRefreshMetainfo(field);
                    }
                });
            } else {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one SelectBean per domain and marks those already chosen. It returns null for a null
     * or empty list.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> list, TaskField field) {
        if (CollectionUtil.isNotEmpty(list)) {
            List<SelectBean> beans = new ArrayList<>();
            String v = String.valueOf(field.getValue());
            String[] values = null;
            // A value containing "&" is split into codes, so "01&03" marks the domains with codes
            // 01 and 03. Without "&", values stays null and the whole value must equal the code,
            // which also covers a multi-choice value holding one code.
            if (v.contains("&")) {
                values = v.split("&");
            }
            for (EnumDomain domain : list) {
                SelectBean bean = null;
                if (values != null) {//多选的
                    boolean bool = false;
                    for (String value : values) {
                        if (value.equals(domain.f_code)) {
                            bool = true;
                            break;
                        }
                    }
                    bean = new SelectBean(String.valueOf(domain.f_id), domain.f_name, bool);
                } else {//单选
                    bean = new SelectBean(String.valueOf(domain.f_id), domain.f_name, String.valueOf(field.getValue()).equals(domain.f_code));
                }
                beans.add(bean);
            }
            return beans;
        }
        return null;
    }

    /**
     * Builds a two-level tree. Domains with f_pid -1 become groups, and domains whose f_pid equals
     * a group id become that group's children. Example: ids 1 (pid -1), 5 and 6 (both pid 1) give
     * group 1 with children 5 and 6. Domains whose parent is not a root are not shown. It returns
     * null for a null or empty list.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> list, TaskField field) {
        if (CollectionUtil.isNotEmpty(list)) {
            List<SelectGroupBean> beans = new ArrayList<>();
            for (EnumDomain domain : list) {
                if(domain.f_pid == -1){
                    beans.add(new SelectGroupBean(String.valueOf(domain.f_id), domain.f_name));
                }
            }
            if(CollectionUtil.isNotEmpty(beans)){
                for(SelectGroupBean groupBean : beans){
                    for (EnumDomain domain : list){
                        // Group ids were built with String.valueOf(f_id), so parseInt gives back
                        // the number to compare with f_pid.
                        if(domain.f_pid == Integer.parseInt(groupBean.id)){
                            // The child list is created when the first child is found, so a group
                            // with no children keeps whatever list it was built with.
                            List<SelectBean> selectBeanList = groupBean.getSelectBeen();
                            if(selectBeanList == null){
                                selectBeanList = new ArrayList<>();
                                groupBean.setSelectBeen(selectBeanList);
                            }
                            // A child is marked selected when its code equals one of the
                            // "&"-separated parts of the stored value.
                            selectBeanList.add(new SelectBean(String.valueOf(domain.f_id), domain.f_name, Arrays.asList(String.valueOf(field.getValue()).split("&")).contains(domain.f_code)));
                        }
                    }
                }
            }
            return beans;
        }
        return null;
    }
}
