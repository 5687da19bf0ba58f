package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.TabUiAdapter;
import com.garralin.cloudquery_leader.configtask.databus.RegisterRxBus;
import com.garralin.cloudquery_leader.configtask.databus.RxBus;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.NewConnection;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.helper.ConfigTaskGroupHelper;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.ControlTaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskFieldTypeEnum;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.fragment.base.ConfigTaskFragment;
import com.garralin.cloudquery_leader.dialog.ConfigLevelSelectPop;
import com.garralin.cloudquery_leader.dialog.ConfigTwoLevelSelectPop;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.JEXLUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.SignDialog;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Registered as the TabUiAdapter's action listener in initRecycler and again after every row swap
 * in initDatas, so the callback methods below are where row interactions arrive.
 */
public class ConfigTaskTab3Fragment extends ConfigTaskFragment implements TabUiAdapter.OnUIActionListener {
    public ViewGroup rootView;
    /**
     * Group field names that the constructor searches for in tabInfo.infos; only whether a group
     * with that name exists is recorded, never a field value.
     */
    private static final String F_AUDIO = "f_speak";//录音
    private static final String F_WKT = "f_spot";//定位
    /**
     * Snapshot of each field's value keyed by the TaskField object, taken in the constructor and
     * retaken in initDatas(TabTaskInfo) before the rows are rebuilt.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    /**
     * Holds an entry for F_AUDIO and/or F_WKT when the tab has a group of that name. An F_AUDIO
     * entry enables loading recordings in initDatas, and a non-empty map makes initMarginBottom
     * reserve space at the bottom of the layout.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();
    protected RecyclerView uiRecycler;
    private TabUiAdapter tabUiAdapter;
    protected RecyclerView audioRecycler;
    private RelativeLayout view_parent;
    private RelativeLayout view_parent2;
    /**
     * Recordings shown by audioAdapter; initDatas clears and refills this list from the database,
     * and addAudio appends to it.
     */
    private List<Media> audioMedias = new ArrayList<>();
    private ClickListener clickListener;//监听发证时的下载逻辑
    private boolean needRegisterReciver = false;
    private ConfigClickListener configClickListener;//监听控制字段的修改并设置俩按钮的显示隐藏
    private ScrollView scroll;

    public ConfigTaskTab3Fragment() {
    }

    private ConfigTaskInfo taskInfo;
    private TabTaskInfo tabInfo;
    private  ConfigTaskTuban tb;
    /**
     * Passed to TabUiAdapter. When true, checkAndRefreshMetainfo also forces a target back to
     * editable ("1") whenever it resets that target because no condition matched.
     */
    private boolean isMyCreate;
    /**
     * Swipe container whose enabled state follows the inner ScrollView: it is enabled at scrollY 0
     * and disabled at any other offset.
     */
    private ScrollLayout scrollLayout;
    /**
     * Looks up a group's stored definition by id; checkAndRefreshMetainfo uses it to restore a
     * target's flags when no rule condition holds.
     */
    private ConfigTaskGroupHelper groupHelper;


    /**
     * Stores the tab and tb, snapshots values and scans groups, then creates dataManager from
     * tabInfo.fields, so those fields must already be present on the passed tabInfo. A null
     * tabInfo, or a null fields or infos list, throws a NullPointerException in the loops below.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskTab3Fragment(String taskId, ConfigTaskInfo taskInfo, TabTaskInfo tabInfo, ConfigTaskTuban tb,
                                  boolean isMyCreate, ScrollLayout scrollLayout, boolean isOnlinePreview) {
        this.taskInfo = taskInfo;
        this.tabInfo = tabInfo;
        this.tb = tb;
        this.isMyCreate = isMyCreate;


        this.scrollLayout = scrollLayout;
        for (TaskField field : tabInfo.fields) {
            orginValues.put(field, field.getValue());
        }

        // A tab that lists both an F_AUDIO and an F_WKT group gets two entries; any other group
        // name leaves the map untouched.
        for (TaskGroupInfo info : tabInfo.infos) {
            if (info.f_filedname.equals(F_AUDIO)) {
                fieldKeyValue.put(F_AUDIO, "有");
            } else if (info.f_filedname.equals(F_WKT)) {
                fieldKeyValue.put(F_WKT, "有");
            }
        }
        mIsOnlinePreview = isOnlinePreview;
        // dataManager is bound to this task id, the task's table name and the tab's current field
        // list; initDatas later uses it to read this tab's recordings.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), taskId, taskInfo.f_tablename, tabInfo.fields);
        groupHelper = new ConfigTaskGroupHelper(taskId, taskInfo.f_tablename);
        // The enum store is opened from a file under PubDef.APP_PATH; the chooser and radio
        // handlers below resolve codes through this singleton.
        EnumDataManager.getInstance().init(getActivity(), PubDef.APP_PATH + File.separator + "EUMN.DB");


        // Created in the constructor so that it exists before onCreateView calls initDatas, which
        // needs getControlFields.
        mPresenter = new TabPresenter();

        // Registration lets RxBus deliver the refreshAdapter event; the matching unRegister
        // happens in onDestroy.
        RxBus.getInstance().register(this);
    }

    //过滤枚举
    private List<EnumDomain> filterEnumDomain(List<EnumDomain> noIntercept, TaskGroupInfo taskGroupInfo) {
        // Narrows an enum list in place to the codes listed in the group's comma-separated domain
        // and returns that same list; callers ignore the return value and rely on the mutation. An
        // empty list, a null group or an empty domain leaves the list untouched, meaning no
        // restriction applies.
        if (CollectionUtil.isEmpty(noIntercept) || taskGroupInfo == null || TextUtils.isEmpty(taskGroupInfo.domain)) {
            return noIntercept;
        }

        // For example, a domain "A,C" applied to codes A, B and C keeps A and C and removes B.
        // Codes are compared whole, so a space next to a comma leaves that code unmatched.
        String[] domains = taskGroupInfo.domain.split(",");
        // Removal goes through the iterator because removing from the list inside a for-each would
        // throw ConcurrentModificationException; the list must therefore support remove.
        for (Iterator<EnumDomain> iterator = noIntercept.iterator(); iterator.hasNext(); ) {
            EnumDomain next = iterator.next();
            boolean isContain = false;
            for (String domain : domains) {
                if (domain.equals(next.f_code)) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                iterator.remove();
            }
        }
        return noIntercept;
    }

    //图斑tab字段 × 分组字段  交集  考虑到多选 需要重新赋值
    private void fixTbFields() {
        // Rebuilds tabInfo.fields as the intersection of the tab's groups and the fields of tb, in
        // group order. The existing list is replaced or cleared first, so a tb with no fields
        // leaves the tab empty and keeps its previous f_id.
        if (CollectionUtil.isEmpty(tabInfo.fields)) {
            tabInfo.fields = new ArrayList<>();
        }

        tabInfo.fields.clear();//清空一遍
        if (CollectionUtil.isEmpty(tb.getTaskFields())) {
            return;
        }

        // The tab takes its id from tb.getFid() only when tb has fields; the recording query in
        // initDatas relies on this id.
        tabInfo.f_id = tb.getFid();

        // Each group takes the first tb field with the same name, and groups without one are
        // skipped. With groups f_a, f_b and tb fields f_b, f_c, f_a the result is [f_a, f_b]. The
        // entries are the same TaskField objects as in tb, so later writes through tabInfo.fields
        // are also seen through tb.
        for (TaskGroupInfo groupInfo : tabInfo.infos) {
            for (TaskField taskField : tb.getTaskFields()) {
                if (groupInfo.f_filedname.equals(taskField.f_fieldname)) {
                    tabInfo.fields.add(taskField);
                    break;
                }
            }
        }
    }

    private TaskGroupInfo getGroupInfo(String f_filedname) {
        if (CollectionUtil.isNotEmpty(tabInfo.infos)) {
            for (TaskGroupInfo info : tabInfo.infos) {
                if (f_filedname.equals(info.f_filedname)) {
                    return info;
                }
            }
        }
        return null;
    }


    /**
     * Reloads everything shown from the current tabInfo and tb. It needs tabUiAdapter to exist, so
     * it can only run after initRecycler; it is also the final refresh step of
     * checkAndRefreshMetainfo when isSave is true.
     */
    private void initDatas() {
        if (tabInfo != null) {
            // Must run before the audio query, which reads tabInfo.f_id, and before
            // getControlFields, which builds rows from tabInfo.fields.
            fixTbFields();

            // Recordings are loaded only when an F_AUDIO group exists and the fragment is not an
            // online preview. In preview mode the list is still cleared, so no recordings are
            // shown.
            if (!TextUtils.isEmpty(fieldKeyValue.get(F_AUDIO))) {
                audioMedias.clear();
                if (!mIsOnlinePreview) {
                    // Selects media whose f_galleryid equals the tab id and whose f_type is 3,
                    // oldest f_time first; the inherited error object is passed along to the data
                    // manager.
                    audioMedias.addAll(dataManager.selectMedias("where f_galleryid=? and f_type = ? ",
                            new String[]{tabInfo.f_id, String.valueOf(3)},
                            " order by f_time asc", null, error));
                    if (audioAdapter != null) {
                        audioAdapter.setItems(audioMedias);
                        audioAdapter.notifyDataSetChanged();
                    }
                }

            }

            // When getControlFields yields no rows, the adapter's data is left as it was.
            List<ControlTaskField> all = mPresenter.getControlFields(tabInfo);
            if (CollectionUtil.isNotEmpty(all)) {
                // The listener is taken off before setDatas and put back afterwards, so any action
                // callbacks raised while the rows are replaced do not reach this fragment.
                tabUiAdapter.removeListenter();
                tabUiAdapter.setDatas(all);
                tabUiAdapter.setOnUIActionListener(this);
            }
        }
    }

    /**
     * Switches the fragment to another tab description: it clears isChange, retakes the value
     * snapshot, rebuilds the rows and recomputes the margins. It touches views, so it can only be
     * called after onCreateView.
     */
    public void initDatas(TabTaskInfo tabInfo) {
        this.isChange = false;
        this.tabInfo = tabInfo;

        orginValues.clear();
        for (TaskField field : tabInfo.fields) {
            orginValues.put(field, field.getValue());
        }

        initDatas();
        initMarginBottom();
    }

    /**
     * Gives the two containers and the ScrollView bottom margins of 43, 48 and 48 dp when an audio
     * or location group exists, and zero otherwise. The casts require view_parent and view_parent2
     * to sit in a FrameLayout and scroll to sit in a RelativeLayout; otherwise a
     * ClassCastException is thrown.
     */
    private void initMarginBottom() {
        FrameLayout.LayoutParams mLayoutParams_parent = (FrameLayout.LayoutParams) view_parent.getLayoutParams();
        FrameLayout.LayoutParams mLayoutParams_parent2 = (FrameLayout.LayoutParams) view_parent2.getLayoutParams();
        RelativeLayout.LayoutParams mLayoutParams_parent3 = (RelativeLayout.LayoutParams) scroll.getLayoutParams();
        if (fieldKeyValue.isEmpty()) {
            if (mLayoutParams_parent != null) {
                mLayoutParams_parent.bottomMargin = 0;
                view_parent.setLayoutParams(mLayoutParams_parent);
            }

            if (mLayoutParams_parent2 != null) {
                mLayoutParams_parent2.bottomMargin = 0;
                view_parent2.setLayoutParams(mLayoutParams_parent2);
            }
            if (mLayoutParams_parent3 != null) {
                mLayoutParams_parent3.bottomMargin = 0;
                scroll.setLayoutParams(mLayoutParams_parent3);
            }


        } else {
            if (mLayoutParams_parent != null) {
                mLayoutParams_parent.bottomMargin = DensityUtil.dip2px(getActivity(), 43);
                view_parent.setLayoutParams(mLayoutParams_parent);
            }

            if (mLayoutParams_parent2 != null) {
                mLayoutParams_parent2.bottomMargin = DensityUtil.dip2px(getActivity(), 48);
                view_parent2.setLayoutParams(mLayoutParams_parent2);
            }
            if (mLayoutParams_parent3 != null) {
                mLayoutParams_parent3.bottomMargin = DensityUtil.dip2px(getActivity(), 48);
                scroll.setLayoutParams(mLayoutParams_parent3);
            }


        }

    }

    /**
     * Holds the conversion from enum rows to chooser items and the rule evaluation used while
     * building rows; it reads the outer fragment's tb and groupHelper directly.
     */
    private class TabPresenter {
        /**
         * Depth-first search through nested SelectBean lists for the item whose id equals the
         * enum's parent id as text; returns null when no item at any depth matches.
         */
        private SelectBean getAddSelectBeen(List<SelectBean> selectBeens, EnumDomain enumDomain) {
            if (CollectionUtil.isNotEmpty(selectBeens)) {
                for (SelectBean selectBean : selectBeens) {
                    if (String.valueOf(enumDomain.f_pid).equals(selectBean.id)) {
                        return selectBean;
                    } else {
                        if (CollectionUtil.isNotEmpty(selectBean.sonSelectBeans)) {
                            SelectBean selectBean2 = getAddSelectBeen(selectBean.sonSelectBeans, enumDomain);
                            if (selectBean2 != null) {
                                return selectBean2;
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Builds a nested chooser tree from a flat enum list and marks the items that match the
         * field's stored value; returns null for an empty list. Sorting by f_level first puts
         * every parent in the tree before its children arrive.
         */
        public List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, TaskField taskField) {
            if (CollectionUtil.isNotEmpty(enumDomains)) {

                // The caller's list is sorted in place, so its order also changes for the caller.
                Collections.sort(enumDomains, new Comparator<EnumDomain>() {
                    @Override
                    public int compare(EnumDomain o1, EnumDomain o2) {
                        return o1.f_level - o2.f_level;
                    }
                });
                List<SelectBean> selectBeens = new ArrayList<>();
                // A null value becomes the text "null", which contains no "&" and so takes the
                // single-value path below.
                String value = String.valueOf(taskField.value);
                String[] composeNames = null;
                if (value.contains("&")) {
                    composeNames = value.split("&");
                }

                // Level-1 entries go straight into the top list; deeper entries are appended to
                // the children of the item whose id equals their f_pid. An entry whose parent is
                // not in the tree, for example because filterEnumDomain removed it, is dropped.
                for (EnumDomain enumDomain : enumDomains) {
                    List<SelectBean> son = null;
                    if (enumDomain.f_level == 1) {
                        son = selectBeens;
                    } else {
                        //查询一级 或者二级数据
                        SelectBean selectBean = getAddSelectBeen(selectBeens, enumDomain);
                        if (selectBean != null) {
                            son = selectBean.sonSelectBeans;
                        }
                    }

                    boolean isSelect = false;
                    // For a multi-value string such as "a&b", an entry is selected when its code
                    // equals one of the parts, so codes a and b are both marked.
                    if (composeNames != null) {
                        for (String composeName : composeNames) {
                            if (composeName.equals(enumDomain.f_code)) {
                                isSelect = true;
                                break;
                            }
                        }
                        if (son != null) {
                            son.add(new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, isSelect, enumDomain.f_level));
                        }
                    } else {
                        // With a single value, the code is compared with the stored object itself,
                        // so a value held as a non-String object never matches a code.
                        if (taskField.value != null) {
                            isSelect = enumDomain.f_code.equals(taskField.value);
                        } else {
                            isSelect = false;
                        }
                        if (son != null) {
                            son.add(new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, isSelect, enumDomain.f_level));
                        }
                    }
                }
                return selectBeens;
            }
            return null;
        }

        /**
         * Builds exactly two levels: every enum with f_pid -1 becomes a group, and every enum
         * whose f_pid equals a group's id becomes one of its items. Returns null for an empty
         * list; an enum that is neither top level nor a direct child of a top-level enum is left
         * out.
         */
        public List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> enumDomains, TaskField taskField) {
            if (CollectionUtil.isNotEmpty(enumDomains)) {
                List<SelectGroupBean> selectGroupBeans = new ArrayList<>();
                for (EnumDomain enumDomain : enumDomains) {
                    if (enumDomain.f_pid == -1) {
                        selectGroupBeans.add(new SelectGroupBean(String.valueOf(enumDomain.f_id), enumDomain.f_name));
                    }
                }

                if (CollectionUtil.isNotEmpty(selectGroupBeans)) {
                    for (SelectGroupBean selectGroupBean : selectGroupBeans) {
                        for (EnumDomain enumDomain : enumDomains) {//只处理两级
                            // The group id is parsed back to an int for the comparison; it always
                            // holds an enum f_id written by the loop above.
                            if (enumDomain.f_pid == Integer.valueOf(selectGroupBean.id)) {
                                List<SelectBean> selectBeans = selectGroupBean.getSelectBeen();
                                if (selectBeans == null) {
                                    selectBeans = new ArrayList<>();
                                    selectGroupBean.setSelectBeen(selectBeans);
                                }
                                // A child is selected when its code equals one of the "&"-separated
                                // parts of the stored value.
                                selectBeans.add(new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name,
                                        Arrays.asList(String.valueOf(taskField.value).split("&")).contains(enumDomain.f_code), enumDomain.f_level));
                            }
                        }
                    }
                }
                return selectGroupBeans;
            }
            return null;
        }

        /**
         * Finds the group whose f_filedname equals the given field name in the given tab; returns
         * the first match or null.
         */
        public TaskGroupInfo getGroupInfo(TabTaskInfo tabInfo, String targetFiled) {
            if (CollectionUtil.isNotEmpty(tabInfo.infos)) {
                for (TaskGroupInfo info : tabInfo.infos) {
                    if (targetFiled.equals(info.f_filedname)) {
                        return info;
                    }
                }
            }
            return null;
        }

        /**
         * Any exception from the helper is printed and turned into null, so callers treat a failed
         * lookup like a missing group.
         */
        public TaskGroupInfo getTbTaskGroupById(String id) {
            try {
                if (groupHelper != null) {
                    return groupHelper.getGroupInfoById(id);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Orders rows by their group's f_fieldorder, ascending. Collections.sort is stable, so
         * rows with equal order keep their field-list order. Every row must have a non-null
         * taskGroup.
         */
        private void sortTabTaskFiles(List<ControlTaskField> list) {
            if (CollectionUtil.isNotEmpty(list)) {
                Collections.sort(list, new Comparator<ControlTaskField>() {
                    @Override
                    public int compare(ControlTaskField o1, ControlTaskField o2) {
                        return o1.taskGroup.f_fieldorder - o2.taskGroup.f_fieldorder;
                    }
                });
            }
        }

        /**
         * Turns each field of the tab into one display row paired with its group, applies the
         * linkage rules to the fresh rows and sorts them. A tab with null fields gets an empty
         * list back.
         */
        public List<ControlTaskField> getControlFields(TabTaskInfo tabInfo) {
            List<ControlTaskField> controlTaskFields = new ArrayList<>();
            List<TaskField> taskFields = tabInfo.fields;
            if (taskFields != null) {
                for (TaskField taskField : taskFields) {
                    ControlTaskField controlTaskField = null;
                    TaskGroupInfo groupInfo = getGroupInfo(tabInfo, taskField.f_fieldname);
                    // Every field is expected to have a group of the same name in tabInfo.infos.
                    // fixTbFields copies only fields that do, so this lookup finds a group for any
                    // list it built.
                    int controltype = groupInfo.f_controltype;
                    // Every branch builds the same kind of row with the group's own control type,
                    // so each field yields exactly one row whatever its type.
                    if (controltype == AutoUICommom.RADIO_TYPE) {
                        controlTaskField = new ControlTaskField(taskField, AutoUICommom.RADIO_TYPE, groupInfo);
                        controlTaskFields.add(controlTaskField);
                    } else if (controltype == AutoUICommom.MULTI_ONE_LEVEL || controltype == AutoUICommom.SING_ONE_LEVEL ||
                            controltype == AutoUICommom.SING_TWO_LEVEL || controltype == AutoUICommom.MULTI_TWO_LEVEL
                            || controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE ||
                            controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL ||
                            controltype == AutoUICommom.DATE_TYPE || controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE||
                            controltype == AutoUICommom.TIME_TYPE) {
                        controlTaskField = new ControlTaskField(taskField, controltype, groupInfo);
                        controlTaskFields.add(controlTaskField);
                    } else if (controltype == AutoUICommom.SIGN_TYPE) {
                        controlTaskField = new ControlTaskField(taskField, AutoUICommom.SIGN_TYPE, groupInfo);
                        controlTaskFields.add(controlTaskField);
                    } else {
                        controlTaskField = new ControlTaskField(taskField, controltype, groupInfo);
                        controlTaskFields.add(controlTaskField);
                    }

                }
                // Rules are applied in field-list order before sorting, so a later row's rule can
                // overwrite an effect set by an earlier one.
                for (int i = 0; i < controlTaskFields.size(); i++) {
                    ControlTaskField field = controlTaskFields.get(i);
                    checkMetainfo(field, tabInfo);
                }
                sortTabTaskFiles(controlTaskFields);
            }

            return controlTaskFields;
        }

        /**
         * Evaluates the linkage rules owned by one row while rows are being built. For each
         * connection with a target and conditions, the first condition whose expression holds
         * supplies the effects, which are written onto the tab's target groups and fields. Unlike
         * checkAndRefreshMetainfo, it does not clear out-of-domain values, reset targets when
         * nothing matches, or follow chains to further rows.
         */
        private void checkMetainfo(ControlTaskField fild, TabTaskInfo tabInfo) {
            if (fild.taskGroup == null) {
                return;
            }
            List<NewConnection> connection = fild.taskGroup.getNewConnection();
            if (CollectionUtil.isNotEmpty(connection)) {
                for (NewConnection option : connection) {
                    final String targetFiled = option.getTargetFiled();
                    List<NewConnection.ConditionsBean> conditions = option.getConditions();
                    if (TextUtils.isEmpty(targetFiled) || CollectionUtil.isEmpty(conditions)) {
                        continue;
                    }
                    boolean isPicket = false;
                    List<NewConnection.ConditionsBean.EffectsBean> effects = null;
                    // Conditions are tried in order. Those without effects are skipped, and the
                    // first one without a fields list ends the search for this connection with no
                    // match.
                    label:
                    for (NewConnection.ConditionsBean bean : conditions) {
                        effects = bean.getEffects();
                        if (CollectionUtil.isEmpty(effects)) {
                            continue;
                        }
                        String condition = bean.getCondition();
                        String f_fileds = bean.getFields();
                        if (TextUtils.isEmpty(f_fileds)) {
                            break;
                        }

                        String[] fileds = null;
                        if (f_fileds.contains(",")) {
                            fileds = f_fileds.split(",");
                        } else {
                            fileds = new String[]{f_fileds};
                        }

                        // Variables come from tb's fields by name. A field that the condition
                        // lists but tb lacks, or one that is null and not numeric, gets no entry
                        // at all.
                        Map<String, Object> hashMap = new HashMap<>();
                        List<String> propertys = new ArrayList<>();//多选的值以 字段,值 的形式记录
                        for (String f_fild : fileds) {
                            for (TaskField taskField : tb.getTaskFields()) {
                                if (f_fild.equals(taskField.f_fieldname)) {
                                    // A null value of an int or double field type is bound as 0,
                                    // so a condition such as f_x > 5 sees 0 for an empty numeric
                                    // field.
                                    if (taskField.value == null) {//空值时 int 和 double 类型按0处理
                                        if (Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(taskField.f_fieldtype) ||
                                                Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(taskField.f_fieldtype)) {
                                            hashMap.put(f_fild, 0);
                                        }
                                    } else {

                                        try {
                                            // A multi-value "a&b" for field f_x adds "f_x,a" and
                                            // "f_x,b" to propertys, while the map keeps only the
                                            // last part, "b"; the list is how multi-value
                                            // membership reaches JEXLUtil.parseListResult.
                                            if (taskField.value.toString().contains("&")) {//多选值拆开
                                                String[] as = taskField.value.toString().split("&");
                                                for (String s : as) {
                                                    propertys.add(f_fild + "," + s);
                                                    hashMap.put(f_fild, s);
                                                }
                                            } else {
                                                hashMap.put(f_fild, taskField.value);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            hashMap.put(f_fild, taskField.value);
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        // The first condition that holds wins and stops the search; later
                        // conditions of the same connection are not evaluated.
                        if (JEXLUtil.parseListResult(condition, hashMap, propertys)) {//如果最终条件查询成立,则设置分支并跳出当前 circle如果不成立,则继续
                            isPicket = true;
                            break label;
                        }
                    }

                    // Connections whose conditions all failed leave their targets untouched here.
                    if (!isPicket) {
                        continue;
                    }
                    // Each effect must name a target that has both a group in this tab and a field
                    // in tabInfo.fields; the first field with that name receives the effect.
                    for (NewConnection.ConditionsBean.EffectsBean effect : effects) {
                        if (isPicket) {//说明走到了分支,那么修改满足的选项
                            String targetFiled1 = effect.getTargetFiled();
                            TaskGroupInfo groupInfo = mPresenter.getGroupInfo(tabInfo, targetFiled1);
                            if (!TextUtils.isEmpty(targetFiled1) && groupInfo != null) {
                                for (TaskField taskField : tabInfo.fields) {
                                    if (taskField.f_fieldname.equals(targetFiled1)) {
                                        // Visibility is copied as given. Editability sets f_code
                                        // to "1" or "0" only for 1 or 0 and leaves any other value
                                        // as it was.
                                        groupInfo.f_visible = effect.getVisiable();
                                        int i = effect.getEditable();
                                        if (i == 1) {
                                            groupInfo.f_code = "1";
                                        } else if (i == 0) {
                                            groupInfo.f_code = "0";
                                        }

                                        // The required flag maps inversely: required 1 gives
                                        // f_notnull 0, and any other value gives 1.
                                        if (effect.getRequired() == 1) {
                                            groupInfo.f_notnull = 0;
                                        } else {
                                            groupInfo.f_notnull = 1;
                                        }

                                        // A non-empty domain narrows the target's allowed codes
                                        // for filterEnumDomain; an empty one keeps the current
                                        // domain.
                                        String domains = effect.getDomain();
                                        if (!TextUtils.isEmpty(domains)) {
                                            groupInfo.domain = domains;
                                        }

                                        // A non-empty value is either stored as literal text or,
                                        // when valueFields names fields, evaluated by
                                        // JEXLUtil.calculateResult using those fields' current
                                        // values from tb. For example, value fields "f_a,f_b" bind
                                        // both names before the expression is computed.
                                        String valuess = effect.getValue();
                                        if (!TextUtils.isEmpty(valuess)) {
                                            String f_fileds1 = effect.getValueFields();
                                            if (!TextUtils.isEmpty(f_fileds1)) {
                                                String[] fileds = null;

                                                if (f_fileds1.contains(",")) {
                                                    fileds = f_fileds1.split(",");
                                                } else {
                                                    fileds = new String[]{f_fileds1};
                                                }

                                                Map<String, Object> hashMap = new HashMap<>();
                                                for (String f_fild : fileds) {
                                                    for (TaskField taskField2 : tb.getTaskFields()) {
                                                        if (f_fild.equals(taskField2.f_fieldname)) {
                                                            hashMap.put(f_fild, taskField2.value);
                                                            break;
                                                        }
                                                    }
                                                }
                                                Object result = JEXLUtil.calculateResult(valuess, hashMap);
                                                taskField.value = result;
                                            } else {
                                                taskField.value = valuess;
                                            }
                                        }
                                        break;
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
     * The steps must run in this order: initView looks up the views, initRecycler needs them and
     * creates tabUiAdapter, initDatas fills that adapter, and initMarginBottom adjusts the views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_tab3_layout, container, false);
        initView();
        initRecycler();
        initDatas();
        initMarginBottom();
        // Cleared last so that the loading above does not count as a user edit.
        isChange = false;
        return rootView;
    }


    public TabTaskInfo getTabInfo() {
        return tabInfo;
    }

    private TabPresenter mPresenter;

    /**
     * Both lists use vertical layout managers that refuse to scroll, which leaves all scrolling to
     * the enclosing ScrollView.
     */
    private void initRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        audioRecycler.setLayoutManager(layoutManager);
        // Keeps up to 50 offscreen recording views cached instead of rebinding them.
        audioRecycler.setItemViewCacheSize(50);
        //录音adapter
        audioAdapter = new AudioAdapter(getActivity(), tabInfo.f_id, Media.class, R.layout.item_audio_record_layout);
        audioAdapter.setItems(audioMedias);
        audioRecycler.setAdapter(audioAdapter);


        uiRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // The adapter is created with tb and isMyCreate and receives its rows later from
        // initDatas.
        tabUiAdapter = new TabUiAdapter(tb, isMyCreate);
        uiRecycler.setAdapter(tabUiAdapter);
        tabUiAdapter.setOnUIActionListener(this);
    }

    /**
     * Binds the views by id and ties scrollLayout's enabled state to the ScrollView's vertical
     * offset.
     */
    private void initView() {
        view_parent = rootView.findViewById(R.id.view_parent);
        view_parent2 = rootView.findViewById(R.id.view_parent2);
        uiRecycler = rootView.findViewById(R.id.ui_recycler);
        audioRecycler = rootView.findViewById(R.id.audio_recycler);
        scroll = rootView.findViewById(R.id.scroll);

        scroll.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //测滑监听 scrollLayout set
                if (scrollY == 0) {
                    scrollLayout.setEnable(true);
                } else {
                    scrollLayout.setEnable(false);
                }
            }
        });
    }

    /**
     * Appends a recording and marks the tab changed. Each recording's start flag is cleared before
     * the list is redrawn, so no item keeps its start flag after an add.
     */
    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if (audioAdapter != null) {
            for (Media am : audioMedias) {
                am.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    private void refrshDatas(int position) {
        if (tabUiAdapter != null) {
            tabUiAdapter.notifyItemChanged(position);
        }
    }

    //刷新页面
    @RegisterRxBus(method = "refreshAdapter")
    public void refreshAdapter(String s) {
        // Invoked through RxBus under the "refreshAdapter" method name registered in the
        // constructor; the string argument is ignored and every row is rebound.
        if (tabUiAdapter != null) {
            tabUiAdapter.notifyDataSetChanged();
        }
    }

    //找页面缓存
    private void tempSave() {
        // Copies the adapter's text cache into the tab's fields as raw strings, without the
        // numeric conversion that save applies. Fields without a cache entry keep their value, and
        // nothing happens before the adapter exists or while the cache is empty.
        if (tabUiAdapter == null) {
            return;
        }

        if (tabUiAdapter.contents.size() == 0) {
            return;
        }

        for (TaskField field : tabInfo.fields) {
            for (String key : tabUiAdapter.contents.keySet()) {
                if (field.f_fieldname.equals(key)) {
                    field.value = tabUiAdapter.contents.get(key);
                    break;
                }
            }
        }
    }

    @Override
    public boolean save(Gallery gallery) {
        // Returns true on every path, and the gallery argument is not read; only fields that have
        // a cached entry are written.
        if (tabUiAdapter == null) {
            return true;
        }
        HashMap<String, String> contents = tabUiAdapter.contents;

        for (String key : contents.keySet()) {
            for (TaskField field : tabInfo.fields) {

                if (field.f_fieldname.equals(key)) {
                    Object v = null;
                    // Fields stored as non-text are converted: decimals through
                    // StringUtil.getDouble and ints through StringUtil.getInt, each with 0 as the
                    // fallback argument; everything else keeps the cached string.
                    if (!field.isTextInDb()) {
                        if (field.isDecimal()) {
                            v = StringUtil.getDouble(contents.get(key), 0);
                        } else if (field.isInt()) {
                            v = StringUtil.getInt(contents.get(key), 0);
                        } else {
                            v = contents.get(key);
                        }
                    } else {
                        v = contents.get(key);
                    }
                    field.setValue(v);
                    break;
                }
            }
        }
        return true;
    }


    @Override
    public void onEditAfterTextChanged(ControlTaskField controlTaskField, String s) {
        // The typed text is written to the row's field first; tempSave may then overwrite it from
        // the adapter cache, so the cache wins when both hold the field.
        isChange = true;
        //实时改变数值
        controlTaskField.taskField.value = s;
        tempSave();

        // RecyclerView throws IllegalStateException when its adapter is notified during layout,
        // and the rule pass ends in initDatas, which replaces the adapter data. Posting defers the
        // pass until layout has finished.
        if (uiRecycler.isComputingLayout()) {
            uiRecycler.post(new Runnable() {
                @Override
                public void run() {
                    checkAndRefreshMetainfo(controlTaskField, true);
                }
            });
        } else {
            checkAndRefreshMetainfo(controlTaskField, true);
        }

    }

    /**
     * Re-evaluates the rules owned by one row after its value changed and applies them to the
     * target rows. With isSave true the whole list is rebuilt at the end; recursive calls pass
     * false, so only the outermost call rebuilds.
     */
    public void checkAndRefreshMetainfo(ControlTaskField fild, boolean isSave) {
        if (fild.taskGroup == null) {
            return;
        }
        List<NewConnection> connection = fild.taskGroup.getNewConnection();
        if (CollectionUtil.isNotEmpty(connection)) {
            for (NewConnection option : connection) {
                final String targetFiled = option.getTargetFiled();
                List<NewConnection.ConditionsBean> conditions = option.getConditions();
                if (TextUtils.isEmpty(targetFiled) || CollectionUtil.isEmpty(conditions)) {
                    continue;
                }
                Log.i("kk-->", conditions.toString());
                boolean isPicket = false;
                List<NewConnection.ConditionsBean.EffectsBean> effects = null;
                // Same selection as in checkMetainfo: conditions are tried in order, those without
                // effects are skipped, the first without fields ends the search, and the first
                // that holds is chosen.
                label:
                for (NewConnection.ConditionsBean bean : conditions) {
                    effects = bean.getEffects();
                    if (CollectionUtil.isEmpty(effects)) {
                        continue;
                    }
                    String condition = bean.getCondition();
                    String f_fileds = bean.getFields();
                    if (TextUtils.isEmpty(f_fileds)) {
                        break;
                    }

                    String[] fileds = null;

                    if (f_fileds.contains(",")) {
                        fileds = f_fileds.split(",");
                    } else {
                        fileds = new String[]{f_fileds};
                    }

                    Map<String, Object> hashMap = new HashMap<>();
                    List<String> propertys = new ArrayList<>();//多选的值以 字段,值 的形式记录
                    // Condition variables are read from tb's fields, which after fixTbFields are
                    // the same objects as tabInfo.fields, so the value just edited is visible
                    // here.
                    for (String f_fild : fileds) {
                        for (TaskField taskField : tb.getTaskFields()) {
                            if (f_fild.equals(taskField.f_fieldname)) {
                                if (taskField.value == null) {//空值时 int 和 double 类型按0处理
                                    if (Arrays.asList(TaskFieldTypeEnum.DOUBLETYPES).contains(taskField.f_fieldtype) ||
                                            Arrays.asList(TaskFieldTypeEnum.INTTYPES).contains(taskField.f_fieldtype)) {
                                        hashMap.put(f_fild, 0);
                                    }
                                } else {

                                    try {
                                        if (taskField.value.toString().contains("&")) {//多选值拆开
                                            String[] as = taskField.value.toString().split("&");
                                            for (String s : as) {
                                                propertys.add(f_fild + "," + s);
                                                hashMap.put(f_fild, s);
                                            }
                                        } else {
                                            hashMap.put(f_fild, taskField.value);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        hashMap.put(f_fild, taskField.value);
                                    }
                                }
                                break;
                            }
                        }
                    }

                    Log.i("tab3--->", "当前的字段是:" + fild.taskField.f_fieldname + "   控制字段0名称:" + targetFiled);
                    if (JEXLUtil.parseListResult(condition, hashMap, propertys)) {//如果最终条件查询成立,则设置分支并跳出当前 circle如果不成立,则继续
                        Log.i("tab3--->", "当前的字段是:" + fild.taskField.f_fieldname + "   满足了一个条件分支: Break P");
                        isPicket = true;
                        break label;
                    }
                }

                // When a condition holds, each named target that exists in this tab receives the
                // effects, and its own rules are then re-evaluated so chains of dependent fields
                // update in one pass.
                if (isPicket) {//说明走到了分支,那么修改满足的选项
                    for (NewConnection.ConditionsBean.EffectsBean effect : effects) {
                        String targetFiled1 = effect.getTargetFiled();
                        TaskGroupInfo groupInfo = mPresenter.getGroupInfo(tabInfo, targetFiled1);
                        if (!TextUtils.isEmpty(targetFiled1) && groupInfo != null) {
                            for (TaskField taskField : tabInfo.fields) {
                                if (taskField.f_fieldname.equals(targetFiled1)) {
                                    groupInfo.f_visible = effect.getVisiable();
                                    int i = effect.getEditable();
                                    if (i == 1) {
                                        groupInfo.f_code = "1";

                                    } else if (i == 0) {
                                        groupInfo.f_code = "0";

                                    }

                                    // Same inverse mapping as in checkMetainfo: required 1 gives
                                    // f_notnull 0.
                                    if (effect.getRequired() == 1) {
                                        groupInfo.f_notnull = 0;
                                    } else {
                                        groupInfo.f_notnull = 1;
                                    }

                                    // Here an empty domain clears the target's restriction instead
                                    // of keeping it.
                                    String domains = effect.getDomain();
                                    if (!TextUtils.isEmpty(domains)) {
                                        groupInfo.domain = domains;

                                        //值不在枚举范围内时置空
                                        if (taskField.value != null && !domains.contains(String.valueOf(taskField.value))) {
                                            taskField.value = null;
                                            Log.i("tab3--->", taskField.f_fieldname + "赋值0:" + taskField.value);
                                        }
                                    } else {
                                        groupInfo.domain = null;
                                    }

                                    // Value effects behave as in checkMetainfo: either literal
                                    // text or an expression over the named fields of tb.
                                    String valuess = effect.getValue();
                                    if (!TextUtils.isEmpty(valuess)) {
                                        String f_fileds1 = effect.getValueFields();
                                        if (!TextUtils.isEmpty(f_fileds1)) {
                                            String[] fileds = null;

                                            if (f_fileds1.contains(",")) {
                                                fileds = f_fileds1.split(",");
                                            } else {
                                                fileds = new String[]{f_fileds1};
                                            }

                                            Map<String, Object> hashMap = new HashMap<>();
                                            for (String f_fild : fileds) {
                                                for (TaskField taskField2 : tb.getTaskFields()) {
                                                    if (f_fild.equals(taskField2.f_fieldname)) {
                                                        hashMap.put(f_fild, taskField2.value);
                                                        break;
                                                    }
                                                }
                                            }
                                            Object result = JEXLUtil.calculateResult(valuess, hashMap);
                                            taskField.value = result;

                                            Log.i("tab3--->", taskField.f_fieldname + "赋值1:" + taskField.value);
                                        } else {
                                            taskField.value = valuess;
                                        }
                                    }
                                    // The target's own row is found by its TaskField and
                                    // re-evaluated without a rebuild, so its rules see the value
                                    // just written.
                                    if (tabUiAdapter != null) {
                                        List<ControlTaskField> data = tabUiAdapter.getData();
                                        for (ControlTaskField taskField1 : data) {
                                            if (taskField1.taskField.equals(taskField)) {
                                                Log.i("tab3--->", "字段名称:" + taskField1.taskField.f_fieldname);
                                                checkAndRefreshMetainfo(taskField1, false);
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else if (effects != null) {
                    for (NewConnection.ConditionsBean.EffectsBean effect : effects) {
                        String targetFiled1 = effect.getTargetFiled();
                        TaskGroupInfo groupInfo = mPresenter.getGroupInfo(tabInfo, targetFiled1);
                        if (!TextUtils.isEmpty(targetFiled1) && groupInfo != null) {
                            // The stored definition is fetched by the group's fid; when it is
                            // missing, the current visible, editable and required flags are kept.
                            TaskGroupInfo tbTaskGroupById = mPresenter.getTbTaskGroupById(groupInfo.fid);

                            for (TaskField taskField : tabInfo.fields) {
                                if (taskField.f_fieldname.equals(targetFiled1)) {
                                    groupInfo.f_visible = tbTaskGroupById != null ? tbTaskGroupById.f_visible : groupInfo.f_visible;
                                    // When isMyCreate is true, the reset target is made editable
                                    // regardless of the stored f_code.
                                    if (isMyCreate) {
                                        groupInfo.f_code = "1";
                                    } else {
                                        groupInfo.f_code = tbTaskGroupById != null ? tbTaskGroupById.f_code : groupInfo.f_code;
                                    }
                                    groupInfo.f_notnull = tbTaskGroupById != null ? tbTaskGroupById.f_notnull : groupInfo.f_notnull;
                                    taskField.value = null;
                                    groupInfo.domain = null;
                                    if (tabUiAdapter != null) {
                                        List<ControlTaskField> data = tabUiAdapter.getData();
                                        for (ControlTaskField taskField1 : data) {
                                            if (taskField1.taskField.equals(taskField)) {
                                                Log.i("tab3--->", "字段名称:" + taskField1.taskField.f_fieldname);
                                                checkAndRefreshMetainfo(taskField1, false);
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only the outermost call refreshes, so one edit triggers one rebuild however many targets
        // changed.
        if (isSave) {
            initDatas();//最后刷新一波 全局
        }
    }

    @Override
    public void onRadioClick(ControlTaskField controlTaskField, RadioBean radioBean) {
        // isChange is raised only when the current value's text differs from the tapped radio's
        // name; the value then stored is the enum code looked up by the radio's id.
        if (!String.valueOf(controlTaskField.taskField.value).equals(radioBean.name)) {
            isChange = true;//赋值前 判断之前数值与新值是否相等
        }
        tempSave();
        // The radio id must parse as an int and the enum must exist, since its f_code is read
        // directly.
        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.parseInt(radioBean.id));
        controlTaskField.taskField.value = enumDomain.f_code;//赋值
        checkAndRefreshMetainfo(controlTaskField, true);
        // The f_sfydjzl field also reports its new code through clickListener.onChangeZs, after
        // the rules have run.
        if (clickListener != null) {

            if ("f_sfydjzl".equals(controlTaskField.taskField.f_fieldname)) {
                clickListener.onChangeZs(String.valueOf(controlTaskField.taskField.value));
            }
        }
        if (configClickListener != null) {
            configClickListener.onValueChange(controlTaskField.taskField);//通知选择性控制按钮显示隐藏
        }
    }


    @Override
    public void onSignClick(ControlTaskField controlTaskField) {
        // The path returned by the signature dialog becomes the field value; the list is rebound,
        // but the linkage rules are not re-evaluated for signatures.
        SignDialog dialog = new SignDialog(getActivity());
        dialog.setOnSignFinishListener(new SignDialog.OnSignFinishListener() {
            @Override
            public void onSignFinished(String path) {
                controlTaskField.taskField.value = path;
                tempSave();
                if (tabUiAdapter != null) {
                    tabUiAdapter.notifyDataSetChanged();
                }
                isChange = true;
            }
        });
        dialog.show();


    }


    @Override
    public void onChoseClick(ControlTaskField controlTaskField) {
        // Opens the chooser that matches the row's control type. Each branch requires f_dicno,
        // loads that dictionary's enums and narrows them with filterEnumDomain. On selection it
        // stores the enum codes, marks the change, rebinds the rows, reruns the rules and notifies
        // configClickListener. Other control types do nothing.
        if (controlTaskField.uiCommon == AutoUICommom.SING_ONE_LEVEL) {
            if (TextUtils.isEmpty(controlTaskField.taskField.f_dicno)) {
                ToastUtil.showMsg(getActivity(), "没有配置选择的字段!");
                return;
            }
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(
                    Integer.valueOf(controlTaskField.taskField.f_dicno), String.valueOf(controlTaskField.taskField.f_diclevel));
            // The return value is ignored because filterEnumDomain removes entries from
            // enumDomains itself.
            filterEnumDomain(enumDomains, controlTaskField.taskGroup);
            List<SelectBean> selectBeens = mPresenter.domainsToSelectBeen(enumDomains, controlTaskField.taskField);//控制本地分析枚举关系
            // Mode 0 is the single-selection form, and the OnSelect listener below is the one it
            // reports through.
            ConfigLevelSelectPop old_selectView = new ConfigLevelSelectPop(getActivity(), controlTaskField.taskField, 0, selectBeens);
            old_selectView.setOnSelectListener(new ConfigLevelSelectPop.OnSelectListener() {
                @Override
                public void OnSelect(TaskField taskField, SelectBean bean) {
                    // A null selection clears the field to an empty string rather than to null.
                    if (bean == null) {
                        controlTaskField.taskField.value = "";
                    } else {
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                        controlTaskField.taskField.value = enumDomain.f_code;//赋值
                    }
                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    checkAndRefreshMetainfo(controlTaskField, true);
                    if (configClickListener != null) {
                        configClickListener.onValueChange(controlTaskField.taskField);//通知选择性控制按钮显示隐藏
                    }
                }
            });
            old_selectView.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else if (controlTaskField.uiCommon == AutoUICommom.BOTTOM_DIGLOG_TYPE &&
                controlTaskField.taskField.f_diclevel <= 1) {

            // Handles bottom dialogs for dictionaries of level 1 or below. A bottom-dialog field
            // with a deeper level matches none of the later branches, so no chooser opens for it.
            if (TextUtils.isEmpty(controlTaskField.taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }

            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(
                    Integer.valueOf(controlTaskField.taskField.f_dicno), controlTaskField.taskField.f_diclevel);
            filterEnumDomain(enumDomains, controlTaskField.taskGroup);
            List<SelectBean> selectBeens = mPresenter.domainsToSelectBeen(enumDomains, controlTaskField.taskField);

            // The dialog is shown before its title, button and data are set; a null bean from
            // onChose clears the value to an empty string.
            GwBottomChoseDialog<SelectBean> dialog = new GwBottomChoseDialog(getActivity(), controlTaskField.taskField);
            dialog.show();
            dialog.setTitle("请选择");
            dialog.setRightTvVisible(true);
            dialog.setDatas(selectBeens);
            dialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {

                @Override
                public void onChose(TaskField filed, SelectBean data) {
                    if (data == null) {
                        controlTaskField.taskField.value = "";
                    } else {
                        EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(data.id));
                        controlTaskField.taskField.value = enumDomain.f_code;//赋值
                    }

                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    checkAndRefreshMetainfo(controlTaskField, true);

                    // Only the f_qllx field reports its code through clickListener.onChangeQllx,
                    // after the rules have run.
                    if (clickListener != null) {
                        if ("f_qllx".equals(controlTaskField.taskField.f_fieldname)) {
                            clickListener.onChangeQllx(String.valueOf(controlTaskField.taskField.value));
                        }
                    }
                    if (configClickListener != null) {
                        configClickListener.onValueChange(controlTaskField.taskField);//通知选择性控制按钮显示隐藏
                    }
                }
            });


        } else if (controlTaskField.uiCommon == AutoUICommom.SING_TWO_LEVEL) {
            // Two-level dictionaries are loaded without a level filter and grouped by
            // domainsToSelectGroupBeen; the single-select callback expects a non-null bean.
            if (TextUtils.isEmpty(controlTaskField.taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }

            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlTaskField.taskField.f_dicno));
            filterEnumDomain(enumDomains, controlTaskField.taskGroup);
            List<SelectGroupBean> selectGroupBeens = mPresenter.domainsToSelectGroupBeen(enumDomains, controlTaskField.taskField);//控制本地分析枚举关系
            ConfigTwoLevelSelectPop twoLevelSelectPop = new ConfigTwoLevelSelectPop(getActivity(), 0, selectGroupBeens);
            twoLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            twoLevelSelectPop.setOnSelectListener(new ConfigTwoLevelSelectPop.OnSelectListener() {
                @Override
                public void onSelect(TaskField taskField, SelectBean bean) {
                    EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                    controlTaskField.taskField.value = enumDomain.f_code;//赋值
                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    checkAndRefreshMetainfo(controlTaskField, true);
                    if (configClickListener != null) {
                        configClickListener.onValueChange(controlTaskField.taskField);//通知选择性控制按钮显示隐藏
                    }
                }
            });
        } else if (controlTaskField.uiCommon == AutoUICommom.MULTI_ONE_LEVEL || controlTaskField.uiCommon == AutoUICommom.MULTI_CHECK_BOX_LEVEL || controlTaskField.uiCommon == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE) {
            // Multi-select codes are joined with "&", the same separator that the rules and
            // domainsToSelectBeen split on.
            if (TextUtils.isEmpty(controlTaskField.taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }
            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(
                    Integer.valueOf(controlTaskField.taskField.f_dicno), String.valueOf(controlTaskField.taskField.f_diclevel));
            filterEnumDomain(enumDomains, controlTaskField.taskGroup);
            List<SelectBean> selectBeens = mPresenter.domainsToSelectBeen(enumDomains, controlTaskField.taskField);//控制本地分析枚举关系
            ConfigLevelSelectPop old_selectView = new ConfigLevelSelectPop(getActivity(), controlTaskField.taskField, 1, selectBeens);
            old_selectView.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            old_selectView.setOnMultiSelectListener(new ConfigLevelSelectPop.OnMultiSelectListener() {
                @Override
                public void OnMultiSelect(TaskField taskField, List<SelectBean> selectBeen) {
                    // Choosing codes a and b gives "a&b". The trailing separator is cut, and a
                    // null or empty selection gives an empty string.
                    String valuess = "";
                    if (selectBeen != null) {
                        if (CollectionUtil.isNotEmpty(selectBeen)) {
                            for (SelectBean selectBean : selectBeen) {
                                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                                valuess = valuess + domain.f_code + "&";
                            }
                        }
                        if (valuess.endsWith("&")) {
                            valuess = valuess.substring(0, valuess.length() - 1);
                        }
                    }
                    // The value goes to the TaskField passed to the callback rather than being
                    // written directly to controlTaskField.taskField.
                    taskField.value = valuess;
                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    checkAndRefreshMetainfo(controlTaskField, true);
                    if (configClickListener != null) {
                        configClickListener.onValueChange(controlTaskField.taskField);//通知选择性控制按钮显示隐藏
                    }
                }
            });
        } else if (controlTaskField.uiCommon == AutoUICommom.MULTI_TWO_LEVEL) {
            // Same joining as the one-level multi-select branch, applied to picks from the
            // two-level grouping.
            if (TextUtils.isEmpty(controlTaskField.taskField.f_dicno)) {
                Toast.makeText(getActivity(), "没有配置选择的字段!", Toast.LENGTH_SHORT).show();
                return;
            }

            List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(controlTaskField.taskField.f_dicno));
            filterEnumDomain(enumDomains, controlTaskField.taskGroup);
            List<SelectGroupBean> selectBeens = mPresenter.domainsToSelectGroupBeen(enumDomains, controlTaskField.taskField);//控制本地分析枚举关系
            ConfigTwoLevelSelectPop twoLevelSelectPop = new ConfigTwoLevelSelectPop(getActivity(), 1, selectBeens);
            twoLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            twoLevelSelectPop.setOnMultiSelectListener(new ConfigTwoLevelSelectPop.OnMultiSelectListener() {
                @Override
                public void onMultiSelect(TaskField taskField, List<SelectBean> selectBeen) {
                    String valuess = "";
                    if (CollectionUtil.isNotEmpty(selectBeen)) {
                        for (SelectBean selectBean : selectBeen) {
                            EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                            valuess = valuess + domain.f_code + "&";
                        }
                    }
                    taskField.value = valuess.endsWith("&") ? valuess.substring(0, valuess.length() - 1) : valuess;
                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    checkAndRefreshMetainfo(controlTaskField, true);
                    if (configClickListener != null) {
                        configClickListener.onValueChange(controlTaskField.taskField);//通知选择性控制按钮显示隐藏
                    }
                }
            });
        } else if (controlTaskField.uiCommon == AutoUICommom.TIME_TYPE ||
                controlTaskField.uiCommon == AutoUICommom.DATE_TYPE) {

            // Date and time fields share one picker. setShowTime turns the time part on only for
            // TIME_TYPE, and the picked text is stored unchanged.
            DatePickDialogUtil dpd = new DatePickDialogUtil(getActivity(), "");

            // For tasks whose f_remark starts with the prefix checked here, the f_wcsx field gets
            // a fixed latest selectable date; if that date text fails to parse, the current time
            // becomes the limit instead.
            if (!TextUtils.isEmpty(taskInfo.f_remark) && taskInfo.f_remark.startsWith("zjgg")) {
                if (controlTaskField.taskField != null && "f_wcsx".equals(controlTaskField.taskField.f_fieldname)) {//限制最大可选日期
                    long l = 0;
                    try {
                        l = TimeUtil.dateToStamp("2021-10-31 23:59:59");
                    } catch (ParseException e) {
                        l = System.currentTimeMillis();
                    }
                    dpd.setMaxDate(l);
                }
            }
            dpd.setShowTime(controlTaskField.uiCommon == AutoUICommom.TIME_TYPE ? true : false);
            dpd.dateTimePicKDialog();
            dpd.setOnPickerListener(new DatePickDialogUtil.OnPickerListener() {
                @Override
                public void onOk(String retstr) {
                    controlTaskField.taskField.value = retstr;
                    isChange = true;
                    tempSave();
                    if (tabUiAdapter != null) {
                        tabUiAdapter.notifyDataSetChanged();
                    }
                    checkAndRefreshMetainfo(controlTaskField, true);

                    if (configClickListener != null) {
                        configClickListener.onValueChange(controlTaskField.taskField);//通知选择性控制按钮显示隐藏
                    }
                }

                @Override
                public void onCancel() {

                }
            });


        }
    }

    /**
     * Compares the adapter text with the field value as text, so a number and its printed form
     * count as equal.
     */
    @Override
    public boolean checkChangeWithoutAudio() {
        if (tabUiAdapter != null) {
            HashMap<String, String> contents = tabUiAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField field : tabInfo.fields) {
                    if (field.f_fieldname.equals(key)) {
                        String value = contents.get(key);
                        Object fieldValue = field.getValue();
                        // A null field value compares as null, so any cached text for that field
                        // counts as a change. isChange is not consulted, so an added recording
                        // alone does not count.
                        if (!value.equals(fieldValue == null ? null : fieldValue.toString())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    @Override
    public boolean checkChange() {
        // isChange, which edits, picks, signatures and added recordings raise, short-circuits the
        // comparison.
        if (isChange) {
            return isChange;
        }

        if (tabUiAdapter != null) {
            HashMap<String, String> contents = tabUiAdapter.contents;
            for (String key : contents.keySet()) {
                for (TaskField field : tabInfo.fields) {
                    if (field.f_fieldname.equals(key)) {
                        String value = contents.get(key);
                        Object fieldValue = field.getValue();
                        Object fieldValue2 = fieldValue;
                        if (fieldValue != null) {
                            fieldValue2 = fieldValue.toString();
                        }
                        // The cached text is compared with the field value's toString: a stored 12
                        // and a cached "12" are equal, while 12.0 against "12" differs.
                        if (!value.equals(fieldValue2)) {
                            return true;
                        }
                    }
                }
            }
        }
        return isChange;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in the constructor, so RxBus stops delivering refreshAdapter.
        RxBus.getInstance().unRegister(this);
    }

    //控制字段修改的监听
    public void setConfigClickListener(ConfigClickListener configClickListener) {
        // The listener is notified after radio taps and chooser picks, once the rules have run.
        this.configClickListener = configClickListener;
    }

    /**
     * Writes a value into the first field with that name. When the adapter already caches text for
     * the key, that text is replaced with String.valueOf(value), so null becomes "null"; keys not
     * yet cached are not added. The rules are not re-evaluated.
     */
    public void setFieldValueAndRefresh(String key, Object value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (tabInfo != null) {
            for (TaskField field : tabInfo.fields) {
                if (field.f_fieldname.equals(key)) {
                    field.setValue(value);
                    break;
                }
            }

            if (tabUiAdapter != null) {
                HashMap<String, String> contents = tabUiAdapter.contents;

                for (String k1 : contents.keySet()) {
                    if (key.equals(k1)) {
                        contents.put(k1, String.valueOf(value));
                        break;
                    }
                }
                tabUiAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Receives the field changed by a radio tap or chooser pick after the rules have been applied.
     */
    public interface ConfigClickListener {
        void onValueChange(TaskField taskField);
    }

    /**
     * Reads the first field with this name from tabInfo.fields; an empty key, a missing tab or no
     * match returns null.
     */
    public Object getFieldValue(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (tabInfo != null) {
            for (TaskField field : tabInfo.fields) {
                if (field.f_fieldname.equals(key)) {
                    return field.getValue();
                }
            }
        }
        return null;
    }

    //监听发证时的下载逻辑
    public void setClickListener(ClickListener clickListener) {
        // Set by the host to receive the f_qllx and f_sfydjzl change reports.
        this.clickListener = clickListener;
    }

    /**
     * onChangeQllx is called from the bottom-dialog chooser for f_qllx, and onChangeZs from a
     * radio tap on f_sfydjzl, each with the stored code as text.
     */
    public interface ClickListener {
        void onChangeQllx(String qllx);

        void onChangeZs(String s);
    }
}
