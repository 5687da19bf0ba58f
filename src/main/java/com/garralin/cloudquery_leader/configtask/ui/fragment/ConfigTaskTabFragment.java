/*
 * Builds and edits one tab of a configurable data-entry task from the field definitions and group
 * infos in a TabTaskInfo. Each visible field goes either to a RecyclerView adapter for plain entry
 * or to a hand-built radio, choice or signature widget added to a LinearLayout. Both sets appear
 * in field order. Group connections let one field's value change another field's visibility, its
 * editable flag f_code and its value. Pickers and the signature broadcast write straight into
 * TaskField values, while typed adapter text reaches the fields only through save. checkChange
 * compares that text with the current values.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.RadioAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.TabRecyclerAdapter;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.ConfigTaskGroupFactory;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskField;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TabTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupConnection;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.AutoUICommom;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.RadioBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectGroupBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.configtask.util.ConfigCompareUtil;
import com.garralin.cloudquery_leader.dailytask.fragment.base.ConfigTaskFragment;
import com.garralin.cloudquery_leader.dialog.ConfigOneLevelSelectPop;
import com.garralin.cloudquery_leader.dialog.ConfigTwoLevelSelectPop;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.DatePickDialogUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;
import com.garralin.cloudquery_leader.widget.config.GwChoseGroup;
import com.garralin.cloudquery_leader.widget.config.GwRadioGroup;
import com.garralin.cloudquery_leader.widget.config.GwSignView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 这是一个采用自动化UI方式添加的界面
 */
@Deprecated
public class ConfigTaskTabFragment extends ConfigTaskFragment implements GwChoseGroup.OnChoseListener, RadioAdapter.OnRadioClickListener, GwSignView.OnSignListener, TabRecyclerAdapter.onMetainfoListener {
    /**
     * A broadcast with this action, carrying "sign" and "f_fieldName" extras, is how a signature
     * reaches SignResultReciver. The receiver is registered as not exported, so it only gets
     * broadcasts from this app or the system.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    private ConfigTaskInfo taskInfo;
    private LinearLayout autoUiRoot;
    private RecyclerView outworkeditRecycler;
    private RecyclerView audioRecordRecycler;
    private ViewGroup rootView;
    private TabTaskInfo tabInfo;
    private TabRecyclerAdapter tabTaskAdapter;
    /**
     * Audio records of this tab: loaded in initDatas from media of type 3 and appended by
     * addAudio. It is handed to audioAdapter in initRecycler, and the adapter is notified after
     * each change.
     */
    private List<Media> audioMedias = new ArrayList<>();
    /**
     * Snapshot of each field's value keyed by TaskField. It is taken at construction after
     * connections have run, and again in initDatas(TabTaskInfo), so map lookups depend on
     * TaskField's equals and hashCode.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    private SignResultReciver signResultReciver;
    /**
     * Holds a non-empty marker under F_AUDIO and/or F_WKT when the tab has a group with that field
     * name. initDatas loads audio only when the F_AUDIO entry is non-empty.
     */
    private Map<String, String> fieldKeyValue = new HashMap<>();
    /**
     * Widgets built by initDatas, keyed by their field. Each rebuild puts a new widget under the
     * same key, replacing the previous one. The choice and signature callbacks look up the current
     * widget here to update its shown text.
     */
    private Map<TaskField, GwRadioGroup> radioViews = new HashMap<>();
    private Map<TaskField, GwChoseGroup> choseViews = new HashMap<>();
    private Map<TaskField, GwSignView> signViews = new HashMap<>();
    /**
     * Group field names that mark the two special sections of a tab; constructor matches them
     * against tabInfo.infos.
     */
    private static final String F_WKT = "f_spot";
    private static final String F_AUDIO = "f_speak";

    /**
     * Android recreates fragments through a public no-argument constructor. Built this way,
     * taskInfo and tabInfo stay null, and onCreateView removes the fragment instead of building a
     * view.
     */
    public ConfigTaskTabFragment(){

    }

    /**
     * Both arguments must be non-null, since tabInfo.fields, tabInfo.infos and
     * taskInfo.f_tablename are read at once. checkMetainfo runs per field in list order before
     * that field's value is recorded. So a value set by an earlier field's connection already
     * counts as the original value of the later target field. The task database path is
     * CONFIG_TASK_PATH/<f_tablename>.db; the enum dictionary comes from EUMN.DB under APP_PATH.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskTabFragment(ConfigTaskInfo taskInfo, TabTaskInfo tabInfo, boolean isOnlinePreview){
        this.taskInfo = taskInfo;
        this.tabInfo = tabInfo;
        for (TaskField taskField : tabInfo.fields) {
            checkMetainfo(taskField);
            orginValues.put(taskField, taskField.getValue());
        }
        for (TaskGroupInfo taskGroupInfo : tabInfo.infos) {
            if(taskGroupInfo.f_filedname.equals(F_AUDIO)) {
                fieldKeyValue.put(F_AUDIO,"有");
            }else if(taskGroupInfo.f_filedname.equals(F_WKT)) {
                fieldKeyValue.put(F_WKT,"有");
            }                                      
        }
        mIsOnlinePreview = isOnlinePreview;
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(),SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",taskInfo.f_tablename,tabInfo.fields);
        EnumDataManager.getInstance().init(getActivity(),PubDef.APP_PATH + File.separator + "EUMN.DB");
    }

    /**
     * Turns enum domains into single-level select items whose id is the domain's f_id and label
     * its f_name, marking an item selected when its f_code matches the stored value. Returns null
     * for a null or empty domain list. The popups later send the f_id back, and callers map it to
     * f_code through getEnumDomainByFid.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains, TaskField taskField){
        if(CollectionUtil.isNotEmpty(domains)){
            List<SelectBean> selectBeens = new ArrayList<>();
            // String.valueOf turns a null value into the text "null", so a field with no value
            // preselects nothing unless a code is literally "null".
            String fieldValues = String.valueOf(taskField.getValue());
            String [] fvalues = null;
            // Splitting happens only when "&" is present. With "01&03" both codes 01 and 03 are
            // marked. With "02" the whole value is compared, so only code 02 is marked.
            if(fieldValues.contains("&")){
                fvalues = fieldValues.split("&");
            }
            for (EnumDomain enumDomain : domains) {
                SelectBean bean = null;
                if(fvalues != null){
                    boolean isSelect = false;
                    for (String fvalue : fvalues) {
                        if(fvalue.equals(enumDomain.f_code)){
                            isSelect = true;
                            break;
                        }
                    }
                    bean = new SelectBean(String.valueOf(enumDomain.f_id),enumDomain.f_name,isSelect);
                }else{
                    bean = new SelectBean(String.valueOf(enumDomain.f_id),enumDomain.f_name,String.valueOf(taskField.getValue()).equals(enumDomain.f_code));
                }
                selectBeens.add(bean);
            }
            return selectBeens;
        }
        return null;
    }

    /**
     * Builds two-level groups in two passes. The first keeps domains with f_pid == -1 as groups;
     * the second attaches each domain whose f_pid equals a group's id as its child. Deeper levels
     * are dropped: with ids 5 (pid -1), 7 (pid 5) and 9 (pid 7), group 5 holds 7 and 9 appears
     * nowhere. Returns an empty list when there is no top-level domain, and null when domains is
     * null or empty.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> domains,TaskField taskField){
        if(CollectionUtil.isNotEmpty(domains)){
            List<SelectGroupBean> selectGroupBeans = new ArrayList<>();
            for (EnumDomain enumDomain : domains) {
                if(enumDomain.f_pid == -1){
                    SelectGroupBean selectGroupBean = new SelectGroupBean(String.valueOf(enumDomain.f_id),enumDomain.f_name);
                    selectGroupBeans.add(selectGroupBean);
                }
            }
            if(CollectionUtil.isNotEmpty(selectGroupBeans)){
                for (SelectGroupBean selectGroupBean : selectGroupBeans) {
                    for (EnumDomain enumDomain : domains) {
                        // The group id is the f_id written as text in the first pass, so it is
                        // parsed back to compare with the child's parent id.
                        if(enumDomain.f_pid == Integer.valueOf(selectGroupBean.id)){
                            List<SelectBean> selectBeens = selectGroupBean.getSelectBeen();
                            if(selectBeens == null){
                                selectBeens = new ArrayList<>();
                                selectGroupBean.setSelectBeen(selectBeens);
                            }
                            // A code is selected when it equals one of the "&"-separated parts of the
                            // stored value, so a value of "01&03" marks both code 01 and code 03.
                            selectBeens.add(new SelectBean(String.valueOf(enumDomain.f_id),enumDomain.f_name,Arrays.asList(String.valueOf(taskField.getValue()).split("&")).contains(enumDomain.f_code)));
                        }
                    }
                }
            }
            return selectGroupBeans;
        }
        return null;
    }

    /**
     * Linear search of tabInfo.infos by f_filedname; the first match wins and null means the field
     * has no group. fieldName must not be null, since equals is called on it.
     */
    private TaskGroupInfo getGroupInfo(String fieldName){
        if(CollectionUtil.isNotEmpty(tabInfo.infos)){
            for (TaskGroupInfo info : tabInfo.infos) {
                if((fieldName.equals(info.f_filedname))){
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds the whole tab UI from current values and group infos. It must run after initView
     * and initRecycler, because it uses autoUiRoot and tabTaskAdapter. It clears the custom
     * widgets, reloads audio, splits the visible fields by kind, feeds the adapter and then adds
     * the widgets in field order.
     */
    private void initDatas(){
        if(tabInfo != null){
            if(autoUiRoot != null){
                autoUiRoot.removeAllViews();
            }
            // Audio is read from the task database only when the tab has an F_AUDIO group and this
            // is not an online preview. It takes media of type 3 whose gallery id is this tab's
            // f_id, oldest first. In preview the list is left empty.
            if(!TextUtils.isEmpty(fieldKeyValue.get(F_AUDIO))) {
                audioMedias.clear();
                if(!mIsOnlinePreview) {
                    String[] args = {tabInfo.f_id, String.valueOf(3)};
                    List<Media> medias = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", args," order by f_time asc", null, error);
                    audioMedias.addAll(medias);
                    if (audioAdapter != null) {
                        audioAdapter.setItems(audioMedias);
                        audioAdapter.notifyDataSetChanged();
                    }
                }  
            }
            
            List<TabTaskField> tabTaskFields = new ArrayList<>();
            List<TaskField> radios = new ArrayList<>();
            List<TaskField> choses = new ArrayList<>();
            List<TaskField> signs = new ArrayList<>();

            List<TabTaskField> radioTabFields = new ArrayList<>();
            List<TabTaskField> choseTabFields = new ArrayList<>();
            List<TabTaskField> signTabFields = new ArrayList<>();
            // A field is skipped when it has no group info or its group's f_visible is not 1.
            // Connections that change f_visible therefore show or hide the field on the next
            // rebuild. The kinds are tested in the order radio, choose, sign, and any other group
            // goes to the adapter.
            for (TaskField taskField : tabInfo.fields) {
                TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
                if(groupInfo != null){
                    if(groupInfo.isRadioType()){
                        if(groupInfo.f_visible == 1) {
                            radios.add(taskField);

                            TabTaskField tabTaskField = new TabTaskField();
                            tabTaskField.taskField = taskField;
                            tabTaskField.groupInfo = groupInfo;
                            radioTabFields.add(tabTaskField);
                        }
                    }else if(groupInfo.isChooseType()){
                        if(groupInfo.f_visible == 1) {
                            choses.add(taskField);

                            TabTaskField tabTaskField = new TabTaskField();
                            tabTaskField.taskField = taskField;
                            tabTaskField.groupInfo = groupInfo;
                            choseTabFields.add(tabTaskField);
                        }
                    }else if(groupInfo.isSignType()){
                        if(groupInfo.f_visible == 1) {
                            signs.add(taskField);

                            TabTaskField tabTaskField = new TabTaskField();
                            tabTaskField.taskField = taskField;
                            tabTaskField.groupInfo = groupInfo;
                            signTabFields.add(tabTaskField);
                        }
                    }
                    else{
                        if(groupInfo.f_visible == 1) {
                            TabTaskField tabTaskField = new TabTaskField();
                            tabTaskField.taskField = taskField;
                            tabTaskField.groupInfo = groupInfo;
                            tabTaskFields.add(tabTaskField);
                        }
                    }
                }
            }
            // The adapter list is sorted ascending by f_fieldorder; Collections.sort is stable, so
            // equal orders keep the field list order.
            if(CollectionUtil.isNotEmpty(tabTaskFields)){
                sortTabTaskFiles(tabTaskFields);
            }
            tabTaskAdapter.setDatas(tabTaskFields);
            // Radio, choice and sign fields are merged and sorted together, so the custom widgets
            // follow one combined f_fieldorder in autoUiRoot, apart from the adapter rows. Each
            // entry was put into exactly one of the three sublists, and contains finds which one.
            List<TabTaskField> allTaskFields = new ArrayList<>();
            allTaskFields.addAll(radioTabFields);
            allTaskFields.addAll(choseTabFields);
            allTaskFields.addAll(signTabFields);
            if(CollectionUtil.isNotEmpty(allTaskFields)){
                sortTabTaskFiles(allTaskFields);
                for (TabTaskField allField : allTaskFields) {
                    View childView = null;
                    if(radioTabFields.contains(allField)){
                        TaskField taskField = allField.taskField;
                        // A radio field with no dictionary number or no enum domains gets no
                        // widget at all, with no message.
                        if(TextUtils.isEmpty(taskField.f_dicno)){
                            continue;
                        }
                        List<EnumDomain> domains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                        if(!CollectionUtil.isNotEmpty(domains)){
                            continue;
                        }
                        // Options map the domain id as text to its name. A HashMap holds no order
                        // of its own.
                        Map<String,String> values = new HashMap<>();
                        for (EnumDomain domain : domains) {
                            values.put(String.valueOf(domain.f_id),domain.f_name);
                        }
                        GwRadioGroup gwRadioGroup = new GwRadioGroup(getActivity(),taskField,values);
                        childView = gwRadioGroup.getView();
                        radioViews.put(taskField,gwRadioGroup);
                        gwRadioGroup.setOnRadioClickListener(this);
                    }else if(choseTabFields.contains(allField)){
                        TaskField taskField = allField.taskField;
                        GwChoseGroup gwChoseGroup = new GwChoseGroup(getActivity(),taskField);
                        childView = gwChoseGroup.getView();
                        choseViews.put(taskField,gwChoseGroup);
                        gwChoseGroup.setOnChoseListener(this);
                    }else if(signTabFields.contains(allField)){
                        TaskField taskField = allField.taskField;
                        GwSignView gwSignView = new GwSignView(getActivity(),taskField);
                        childView = gwSignView.getView();
                        signViews.put(taskField,gwSignView);
                        gwSignView.setOnSignListener(this);
                    }else {
                        continue;
                    }
                    autoUiRoot.addView(childView);
                }
            }
        }
    }

    /**
     * Both lists get vertical layout managers with scrolling turned off, so they do not scroll by
     * themselves. The audio adapter is bound to this tab's id and up to 50 item views are cached.
     * tabTaskAdapter is created here, so initDatas must not run earlier.
     */
    private void initRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                //禁用recyclerView滚动
                return false;
            }

        };
        audioRecordRecycler.setLayoutManager(linearLayoutManager);
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new AudioAdapter(getActivity(), tabInfo.f_id, Media.class, R.layout.item_audio_record_layout);
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);


        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                //禁用recyclerView滚动
                return false;
            }
        });
        // Adds a 1dp divider drawn in divider_color between the adapter rows.
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(1, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(), 1.0f)));
        tabTaskAdapter = new TabRecyclerAdapter();
        outworkeditRecycler.setAdapter(tabTaskAdapter);

        tabTaskAdapter.setOnMetainfoListener(this);
    }

    /**
     * Must run after rootView is inflated; all three containers come from the tab layout.
     */
    private void initView(){
        autoUiRoot = rootView.findViewById(R.id.auto_ui);
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        outworkeditRecycler = rootView.findViewById(R.id.outwork_edit_infos_recycler);
    }
    @Override
    public void addAudio(Media media) {
        audioMedias.add(media);
        isChange = true;
        if(audioAdapter != null){
            for (Media audioMedia : audioMedias) {
                audioMedia.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 查询需要联动的组件控制字段是否需要修改，是否需要设置默认值
     * @param taskField
     */
    public void checkAndRefreshMetainfo(TaskField taskField){
        // For each connection of the field, the value is tested against its condition. When the
        // condition is met, each effect sets the target's f_visible, sets f_code to "1" or "0" for
        // editable 1 or 0 (any other value leaves it), and writes a non-null effect value. When it
        // is not met, the target's visibility is read back from the group row in the task
        // database. Its f_code becomes "1" when checkIsMyCreate holds for this tab, and the stored
        // code otherwise; a target whose effect carries a value is cleared to null. Later
        // connections overwrite earlier ones on the same target. The view is rebuilt once at the
        // end, and only when the field has connections.
        TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if(groupInfo != null){
            List<TaskGroupConnection> connections = groupInfo.getConnection();
            if(CollectionUtil.isNotEmpty(connections)){
                for (TaskGroupConnection connection : connections) {
                    TaskGroupConnection.ConditionBean conditionBean = connection.getCondition();
                    boolean isOk = ConfigCompareUtil.compare(taskField.getValue(),conditionBean);
                    List<TaskGroupConnection.EffectsBean> effectsBeans = connection.getEffects();
                    if(isOk){
                        if(CollectionUtil.isNotEmpty(effectsBeans)){
                            for (TaskGroupConnection.EffectsBean effectsBean : effectsBeans) {
                                String targetField = effectsBean.getTargetFiled();
                                TaskGroupInfo targetGroupInfo = getGroupInfo(targetField);
                                if(!TextUtils.isEmpty(targetField) && targetGroupInfo != null){
                                    for (TaskField taskField1 : tabInfo.fields) {
                                        // When the condition is met, only the first field with the
                                        // target name is changed, because of the break below.
                                        if(taskField1.f_fieldname.equals(targetField)){
                                            targetGroupInfo.f_visible = effectsBean.getVisiable();
                                            int editable = effectsBean.getEditable();
                                            if(editable == 1){
                                                targetGroupInfo.f_code = "1";
                                            }else if(editable == 0){
                                                targetGroupInfo.f_code = "0";
                                            }

                                            String value = effectsBean.getValue();
                                            if(value != null){
                                                taskField1.setValue(value);
                                            }
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                    }else{
                        if(CollectionUtil.isNotEmpty(effectsBeans)){
                            for (TaskGroupConnection.EffectsBean effectsBean : effectsBeans) {
                                String targetField = effectsBean.getTargetFiled();
                                TaskGroupInfo targetGroupInfo = getGroupInfo(targetField);
                                if(!TextUtils.isEmpty(targetField) && targetGroupInfo != null){
                                    // The stored group definition is fetched by the target's fid
                                    // each time an unmet effect is handled.
                                    TaskGroupInfo sqlGroupInfo = ConfigTaskGroupFactory.getFactory().getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH + File.separator + taskInfo.f_tablename + ".db",taskInfo.f_tablename).getGroupInfoById(targetGroupInfo.fid);
                                    for (TaskField taskField1 : tabInfo.fields) {
                                        if(taskField1.f_fieldname.equals(targetField)){
                                            targetGroupInfo.f_visible = sqlGroupInfo.f_visible;
                                            if(dataManager.checkIsMyCreate(tabInfo.f_id)){
                                                targetGroupInfo.f_code = "1";
                                            }else{
                                                targetGroupInfo.f_code = sqlGroupInfo.f_code;
                                            }

                                            //条件不满足时清空联动所赋的值
                                            String value = effectsBean.getValue();
                                            if(value != null){
                                                taskField1.setValue(null);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }

                }
                // Runs once after all connections, so the rebuilt view reflects every effect
                // together.
                initDatas();
            }
        }
    }

    @Override
    public boolean checkChange() {
        if(isChange){
            return isChange;
        }
        if(tabTaskAdapter != null){
            HashMap<String, String> contents = tabTaskAdapter.contents;
            for (String fieldName : contents.keySet()) {
                for (TaskField taskField : tabInfo.fields) {
                    if(taskField.f_fieldname.equals(fieldName)){
                        String s = contents.get(fieldName);
                        Object value = taskField.getValue();
                        Object formatValue = taskField.getValue();
                        if(value != null){
                            formatValue = formatValue.toString();
                        }
                        if(!(s.equals(formatValue))){
                            return true;
                        }
                    }
                }
            }
        }
        return isChange;
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        if(tabTaskAdapter != null){
            HashMap<String, String> contents = tabTaskAdapter.contents;
            for (String fieldName : contents.keySet()) {
                for (TaskField taskField : tabInfo.fields) {
                    if(taskField.f_fieldname.equals(fieldName)){
                        String s = contents.get(fieldName);
                        Object value = taskField.getValue();
                        if(!(s.equals(value == null ? null : value.toString()))){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Applies only the met-condition effects of one field's connections, and does not rebuild the
     * view. Unlike checkAndRefreshMetainfo, it does not revert unmet effects and it changes every
     * field with the target name. This is how the constructor sets up links before any view
     * exists.
     */
    public void checkMetainfo(TaskField taskField){
        TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if(groupInfo != null){
            List<TaskGroupConnection> connections = groupInfo.getConnection();
            if(CollectionUtil.isNotEmpty(connections)){
                for (TaskGroupConnection connection : connections) {
                    TaskGroupConnection.ConditionBean conditionBean = connection.getCondition();
                    boolean isOk = ConfigCompareUtil.compare(taskField.getValue(),conditionBean);
                    List<TaskGroupConnection.EffectsBean> effectsBeans = connection.getEffects();
                    if(isOk){
                        if(CollectionUtil.isNotEmpty(effectsBeans)){
                            for (TaskGroupConnection.EffectsBean effectsBean : effectsBeans) {
                                String targetField = effectsBean.getTargetFiled();
                                TaskGroupInfo targetGroupInfo = getGroupInfo(targetField);
                                if(!TextUtils.isEmpty(targetField) && targetGroupInfo != null){
                                    for (TaskField taskField1 : tabInfo.fields) {
                                        if(taskField1.f_fieldname.equals(targetField)){
                                            targetGroupInfo.f_visible = effectsBean.getVisiable();
                                            int editable = effectsBean.getEditable();
                                            if(editable == 1){
                                                targetGroupInfo.f_code = "1";
                                            }else if(editable == 0){
                                                targetGroupInfo.f_code = "0";
                                            }

                                            String value = effectsBean.getValue();
                                            if(value != null){
                                                taskField1.setValue(value);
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

    public TabTaskInfo getTabInfo() {
        return tabInfo;
    }

    /**
     * Replaces the tab, clears the change flag and retakes the value snapshot, then rebuilds.
     * Connections are not evaluated again here. The view must already exist, because initDatas()
     * uses tabTaskAdapter.
     */
    public void initDatas(TabTaskInfo tabInfo){
        isChange = false;
        this.tabInfo = tabInfo;
        orginValues.clear();
        for (TaskField taskField : tabInfo.fields) {
            orginValues.put(taskField,taskField.getValue());
        }
        initDatas();
    }

    @Override
    public void onCheckMetainfo(TaskField taskField) {
        if(!outworkeditRecycler.isComputingLayout()) {
            save(null);
            checkAndRefreshMetainfo(taskField);
        }
    }

    @Override
    public void onChoseClick(final TaskField taskField) {
        TaskGroupInfo groupInfo = getGroupInfo(taskField.f_fieldname);
        if(groupInfo.f_controltype == AutoUICommom.SING_ONE_LEVEL){
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectBean> selectBeens = domainsToSelectBeen(enumDomains,taskField);
                // Created with 0 and given a single-select listener; the multi-select one-level
                // branch passes 1 with a multi-select listener.
                ConfigOneLevelSelectPop popWindow = new ConfigOneLevelSelectPop(getActivity(), taskField, 0,selectBeens);
                popWindow.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
                    @Override
                    public void OnSelect(TaskField field,SelectBean bean) {
                        EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(bean.id));
                        isChange = true;
                        field.setValue(domain.f_code);
                        // The widget is found by the clicked field captured from onChoseClick, not
                        // by the field the popup returns.
                        GwChoseGroup gwChoseGroup = choseViews.get(taskField);
                        gwChoseGroup.setValueText(bean.name);
                        checkAndRefreshMetainfo(field);
                    }
                });
                popWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                return;
            }

        }else if(groupInfo.f_controltype == AutoUICommom.BOTTOM_DIGLOG_TYPE && taskField.f_diclevel <= 1){
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                // This lookup also passes the field's f_diclevel, unlike the other branches.
                List<EnumDomain> enumDomainsd = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno),taskField.f_diclevel);
                List<SelectBean> selectBeens = domainsToSelectBeen(enumDomainsd,taskField);
                GwBottomChoseDialog<SelectBean> gwBottomChoseDialog = new GwBottomChoseDialog<>(getActivity(),taskField);
                gwBottomChoseDialog.show();
                gwBottomChoseDialog.setTitle("请选择");
                gwBottomChoseDialog.setDatas(selectBeens);
                gwBottomChoseDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
                    @Override
                    public void onChose(final TaskField field,SelectBean selectBean) {
                        EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                        taskField.setValue(domain.f_code);
                        isChange = true;
                        GwChoseGroup gwChoseGroup = choseViews.get(taskField);
                        gwChoseGroup.setValueText(selectBean.name);
                        checkAndRefreshMetainfo(field);
                    }
                });
                return;
            }
        }else if(groupInfo.f_controltype == AutoUICommom.SING_TWO_LEVEL || (taskField.f_diclevel == 2 && groupInfo.f_controltype != AutoUICommom.MULTI_ONE_LEVEL && groupInfo.f_controltype != AutoUICommom.MULTI_TWO_LEVEL
                && groupInfo.f_controltype != AutoUICommom.MULTI_CHECK_BOX_LEVEL && groupInfo.f_controltype != AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE)){
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomainsd = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectGroupBean> selectGroupBeans = domainsToSelectGroupBeen(enumDomainsd,taskField);

                // The two-level popup is not given the field, so the selection is written to the
                // captured taskField.
                ConfigTwoLevelSelectPop popWindow = new ConfigTwoLevelSelectPop(getActivity(),0,selectGroupBeans);
                popWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                popWindow.setOnSelectListener(new ConfigTwoLevelSelectPop.OnSelectListener() {
                    @Override
                    public void onSelect(final TaskField field,SelectBean selectBean) {
                        EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                        taskField.setValue(domain.f_code);
                        isChange = true;
                        GwChoseGroup gwChoseGroup = choseViews.get(taskField);
                        gwChoseGroup.setValueText(selectBean.name);
                        checkAndRefreshMetainfo(taskField);
                    }
                });
                return;
            }
        }else if(groupInfo.f_controltype == AutoUICommom.MULTI_ONE_LEVEL || groupInfo.f_controltype == AutoUICommom.MULTI_CHECK_BOX_LEVEL
                || groupInfo.f_controltype == AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE){
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectBean> selectBeens = domainsToSelectBeen(enumDomains,taskField);
                ConfigOneLevelSelectPop popWindow = new ConfigOneLevelSelectPop(getActivity(), taskField, 1,selectBeens);
                popWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                popWindow.setOnMultiSelectListener(new ConfigOneLevelSelectPop.OnMultiSelectListener() {
                    @Override
                    public void OnMultiSelect(TaskField field,List<SelectBean> selectBeans) {
                        // Codes and names are joined with "&" and the trailing "&" is cut. Codes
                        // 01 and 03 named A and C give the value "01&03" and the text "A&C". An
                        // empty selection stores "" and shows "". The select-bean builders split
                        // on this same separator to preselect items.
                        String value = "";
                        String valueText = "";
                        if(CollectionUtil.isNotEmpty(selectBeans)){
                            for (SelectBean selectBean : selectBeans) {
                                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                                value += (domain.f_code + "&");
                                valueText += (domain.f_name + "&");
                            }
                        }
                        if(value.endsWith("&")){
                            value = value.substring(0, value.length() - 1);
                        }
                        if(valueText.endsWith("&")){
                            valueText = valueText.substring(0, valueText.length() - 1);
                        }
                        field.setValue(value);
                        isChange = true;
                        GwChoseGroup gwChoseGroup = choseViews.get(taskField);
                        gwChoseGroup.setValueText(valueText);
                        checkAndRefreshMetainfo(field);

                    }
                });
                return;
            }
        }else if(groupInfo.f_controltype == AutoUICommom.MULTI_TWO_LEVEL){
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomainsd = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                List<SelectGroupBean> selectGroupBeans = domainsToSelectGroupBeen(enumDomainsd,taskField);

                ConfigTwoLevelSelectPop popWindow = new ConfigTwoLevelSelectPop(getActivity(),1,selectGroupBeans);
                popWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                popWindow.setOnMultiSelectListener(new ConfigTwoLevelSelectPop.OnMultiSelectListener() {
                    @Override
                    public void onMultiSelect(TaskField field,List<SelectBean> selectBeans) {
                        String value = "";
                        String valueText = "";
                        if(CollectionUtil.isNotEmpty(selectBeans)){
                            for (SelectBean selectBean : selectBeans) {
                                EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                                value += (domain.f_code + "&");
                                valueText += (domain.f_name + "&");
                            }
                        }
                        if(value.endsWith("&")){
                            value = value.substring(0, value.length() - 1);
                        }
                        if(valueText.endsWith("&")){
                            valueText = valueText.substring(0, valueText.length() - 1);
                        }
                        field.setValue(value);
                        isChange = true;
                        GwChoseGroup gwChoseGroup = choseViews.get(taskField);
                        gwChoseGroup.setValueText(valueText);
                        checkAndRefreshMetainfo(field);
                    }
                });
                return;
            }
        }else if(groupInfo.f_controltype == AutoUICommom.TIME_TYPE || groupInfo.f_controltype == AutoUICommom.DATE_TYPE){
            // Date and time fields need no dictionary. The latest pickable moment is now, the time
            // part shows only for TIME_TYPE, and the result is stored as the formatted string.
            // Cancelling leaves the field unchanged.
            DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(getActivity(),"");
            datePickDialogUtil.setMaxDate(System.currentTimeMillis());
            datePickDialogUtil.setShowTime(groupInfo.f_controltype == AutoUICommom.TIME_TYPE);
            datePickDialogUtil.setSimpleDateFormat(PubDef.VideoAppointment.sdf);
            datePickDialogUtil.dateTimePicKDialog();
            datePickDialogUtil.setOnPickerListener(new DatePickDialogUtil.OnPickerListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOk(String date) {
                    taskField.setValue(date);
                    isChange = true;
                    GwChoseGroup gwChoseGroup = choseViews.get(taskField);
                    gwChoseGroup.setValueText(date);
                    checkAndRefreshMetainfo(taskField);
                }
            });
            return;
        }else{
            // Control types not handled above return with no message.
            return;
        }
        // Reached only when a matched branch found an empty f_dicno.
        Toast.makeText(getActivity(),"没有配置选择的字段!",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(TaskField taskField,RadioBean radioBean, int position) {
        if(!(String.valueOf(taskField.getValue()).equals(radioBean.name))){
            isChange = true;
        }
        taskField.setValue(radioBean.name);
        checkAndRefreshMetainfo(taskField);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system without its tab: it builds no view and takes itself out.
        if(tabInfo == null){
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return null;
        }
        // Registers the receiver, finds the containers, creates the adapters and binds the data,
        // in that order. isChange is reset afterwards, so building the view never counts as an
        // edit.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_task_tab_layout,container,false);
        registReciver();
        initView();
        initRecycler();
        initDatas();
        isChange = false;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(signResultReciver != null){
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    @Override
    public void onSendSign(TaskField taskField) {
        Intent intent = new Intent(getActivity(), SignActivity.class);
        intent.putExtra("f_fieldName",taskField.f_fieldname);
        startActivity(intent);
    }

    /**
     * Applies a signature broadcast to this tab only. It searches tabInfo.fields for the first
     * field named by "f_fieldName" and stores the "sign" extra as its value, then marks the tab
     * changed and updates that field's widget if one was built. A missing name or a tab-less
     * fragment is ignored.
     */
    class SignResultReciver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                String base64 = intent.getStringExtra("sign");
                String fieldName = intent.getStringExtra("f_fieldName");
                if(tabInfo != null && !TextUtils.isEmpty(fieldName)){
                    for (TaskField taskField : tabInfo.fields) {
                        if(taskField.f_fieldname.equals(fieldName)){
                            taskField.setValue(base64);
                            isChange = true;
                            GwSignView gwSignView = signViews.get(taskField);
                            if(gwSignView != null){
                                gwSignView.setSignResult(base64);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Registered as not exported, so the receiver gets only broadcasts from inside the app.
     */
    private void registReciver() {
        signResultReciver = new SignResultReciver();
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public boolean save(Gallery gallery) {
        if(tabTaskAdapter == null)return true;
        HashMap<String, String> contents = tabTaskAdapter.contents;
        for (String fieldName : contents.keySet()) {
            for (TaskField taskField : tabInfo.fields) {
                if(taskField.f_fieldname.equals(fieldName)){
                    Object value = null;
                    if(taskField.isTextInDb()){
                        value = contents.get(fieldName);
                    }else{
                        if(taskField.isDecimal()){
                            value = StringUtil.getDouble(contents.get(fieldName),0.0);
                        }else if(taskField.isInt()){
                            value = StringUtil.getInt(contents.get(fieldName),0);
                        }else{
                            value = contents.get(fieldName);
                        }
                    }
                    taskField.setValue(value);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Orders ascending by the group's f_fieldorder; every entry must have a groupInfo, which
     * initDatas always sets.
     */
    private void sortTabTaskFiles(List<TabTaskField> tabTaskFields){
        if(CollectionUtil.isNotEmpty(tabTaskFields)){
            Collections.sort(tabTaskFields, new Comparator<TabTaskField>() {
                @Override
                public int compare(TabTaskField tabTaskField, TabTaskField t1) {
                    return tabTaskField.groupInfo.f_fieldorder-t1.groupInfo.f_fieldorder;
                }
            });
        }
    }

    /**
     * Sets the first field with this name and rebuilds through initDatas(TabTaskInfo). That also
     * clears isChange and retakes the snapshot, so the value becomes the new baseline rather than
     * an edit. Connections are not evaluated. An empty name or a null tab does nothing.
     */
    public void setFieldValueAndRefresh(String fieldName,Object content){
        if(TextUtils.isEmpty(fieldName)){
            return;
        }
        if(tabInfo != null){
            for (TaskField taskField : tabInfo.fields) {
                if(taskField.f_fieldname.equals(fieldName)){
                    taskField.setValue(content);
                    initDatas(this.tabInfo);
                    break;
                }
            }
        }
    }
}
