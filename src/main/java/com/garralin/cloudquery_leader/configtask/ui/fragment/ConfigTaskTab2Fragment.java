/*
 * Shows one tab of a configured task as a form and keeps the tab's TaskField values in step with
 * what the user enters. Each field is paired with its TaskGroupInfo row, which sets its
 * visibility, editability (f_code), order and control type, and the visible pairs are sorted and
 * handed to TabRecyclerAdapter. Radio choices, dictionary pickers, date pickers, the signature
 * screen and typed text all write back into TaskField values. After most of these, the field's
 * linkage rules (connections with a condition and effects) run again and can show, hide, lock or
 * fill other fields before the list is rebuilt. save and checkChange compare or copy the adapter's
 * text into the fields, and the tab's audio recordings are read from the task database. The
 * two-argument constructor must run first, and list rebuilding needs the adapter that onCreateView
 * creates.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.Sign2Activity;
import com.garralin.cloudquery_leader.app.ItemDecorationPowerful;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A tab page that the adapter calls back into through both listener interfaces it implements. It
 * reads several members it does not declare, such as isChange, dataManager, mIsOnlinePreview,
 * audioAdapter and error, so they come from ConfigTaskFragment or its ancestors.
 */
@Deprecated
public class ConfigTaskTab2Fragment extends ConfigTaskFragment implements TabRecyclerAdapter.onMetainfoListener, TabRecyclerAdapter.OnUiActionListener {
    /**
     * Created in initRecycler and null before onCreateView. save, checkChange and
     * checkChangeWithoutAudio guard against null, but the private initDatas calls setDatas on it
     * without a check.
     */
    private TabRecyclerAdapter tabTaskAdapter;
    private android.view.ViewGroup rootView;
    private RecyclerView audioRecordRecycler;
    /**
     * Holds the form list. onCheckMetainfo asks it whether a layout pass is running before it
     * changes any data.
     */
    private RecyclerView outworkeditRecycler;
    /**
     * This same list object is handed to the audio adapter in initRecycler and again in initDatas.
     * initDatas clears and refills it in place rather than replacing it.
     */
    private List<Media> audioMedias = new ArrayList<>();

    /**
     * Group field names whose presence in tabInfo.infos the constructor records in fieldKeyValue.
     * initDatas reads only the F_AUDIO entry, to decide whether to load recordings.
     */
    private static final String F_AUDIO ="f_speak";//音频
    private static final String F_WKT="f_spot";//空位置数据
    /**
     * Action that SignResultReciver is registered for. It is public so that a sender of the
     * signature result can use the same string.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";//签名广播

    /**
     * Set to true by initDatas when a visible field uses the signature control, and onCreateView
     * then registers the receiver. Nothing in this class sets it back to false.
     */
    private boolean needRegisterReciver;
    private SignResultReciver signResultReciver;
    /**
     * The field most recently sent to Sign2Activity. A second sign click replaces it, so only the
     * last one can receive a result.
     */
    private TaskField currentSignField;
    private ConfigTaskInfo taskInfo;
    private TabTaskInfo tabInfo;
    /**
     * Leaves taskInfo, tabInfo and the inherited data manager unset.
     */
    public ConfigTaskTab2Fragment(){}

    public TabTaskInfo getTabInfo() {
        return tabInfo;
    }

    /**
     * Snapshot of each field's value, keyed by the TaskField objects. It is filled by the
     * constructor and rebuilt by initDatas(TabTaskInfo).
     */
    private Map<TaskField,Object> orginValues = new HashMap<TaskField, Object>();

    //标记该页签包含的特殊字段
    private Map<String,String> fieldKeyValue=new HashMap<>();

    /**
     * Fields are handled in list order, and each field's rules run before its value is copied into
     * orginValues. So if field A at index 0 has a rule that sets field B at index 1, B's snapshot
     * already holds that effect. If B's rule sets A instead, A's snapshot was taken before the
     * change.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigTaskTab2Fragment(ConfigTaskInfo taskInfo, TabTaskInfo tabInfo,boolean isOnlinePreview) {
        this.taskInfo=taskInfo;
        this.tabInfo = tabInfo;
        for (TaskField te:tabInfo.fields){
            checkMetainfo(te);
            orginValues.put(te,te.getValue());
        }
        for (TaskGroupInfo info:tabInfo.infos){
            // The value "有" only marks that the group exists; initDatas checks only that the entry
            // is non-empty. The continue statements stop a row from being tested twice.
            if(info.f_filedname.equals(F_AUDIO)){
                fieldKeyValue.put(F_AUDIO,"有");
                continue;
            }
            if(info.f_filedname.equals(F_WKT)){
                fieldKeyValue.put(F_WKT,"有");
                continue;
            }
        }
        mIsOnlinePreview = isOnlinePreview;
        // The data manager works on a database file named after the task's table under
        // CONFIG_TASK_PATH. For example, table name t1 gives CONFIG_TASK_PATH/t1.db, and this
        // tab's field list is passed along with it.
        dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(getActivity(), SurveyApp.CONFIG_TASK_PATH+ File.separator+taskInfo.f_tablename+".db",taskInfo.f_tablename,tabInfo.fields);
        // Opens the dictionary database that onChoseClick uses to list enum domains and turn a
        // picked id back into its code.
        EnumDataManager.getInstance().init(getActivity(), PubDef.APP_PATH+File.separator+"EUMN.DB");
    }

    /**
     * Linear search that returns the first group row with this field name. It returns null when
     * none matches or infos is empty, and fieldName must not be null because equals is called on
     * it.
     */
    private TaskGroupInfo getGroupInfo(String fieldName){
        if(CollectionUtil.isNotEmpty(tabInfo.infos)){
            for(TaskGroupInfo t:tabInfo.infos){
                if(fieldName.equals(t.f_filedname)){
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Applies only the connections whose condition matches the field's current value, and does not
     * rebuild the list. Connections that do not match change nothing here. Every field with the
     * target's name is updated because there is no break. Connections and effects run in list
     * order, so a later effect on the same target overwrites an earlier one.
     */
    public void checkMetainfo(TaskField field){
        TaskGroupInfo t1 = getGroupInfo(field.f_fieldname);
        if(t1!=null){
            List<TaskGroupConnection>  connections = t1.getConnection();
            if(CollectionUtil.isNotEmpty(connections)){
                for(TaskGroupConnection c:connections){
                    TaskGroupConnection.ConditionBean con = c.getCondition();
                    boolean bo = ConfigCompareUtil.compare(field.getValue(),con);
                    if(bo){
                        List<TaskGroupConnection.EffectsBean>  effectsBeen = c.getEffects();
                        if(CollectionUtil.isNotEmpty(effectsBeen)){
                            for(TaskGroupConnection.EffectsBean th:effectsBeen){
                                String filedName = th.getTargetFiled();
                                TaskGroupInfo info = getGroupInfo(filedName);
                                // Effects that name no target, or a target without a group row,
                                // are skipped.
                                if(!TextUtils.isEmpty(filedName)&&info!=null){
                                    for (TaskField te:tabInfo.fields){
                                        if (te.f_fieldname.equals(filedName)){
                                            info.f_visible = th.getVisiable();
                                            int editabl = th.getEditable();
                                            // An editable value other than 1 or 0 leaves the
                                            // target's f_code as it was.
                                            if(editabl==1){
                                                info.f_code="1";
                                            }else if(editabl==0){
                                                info.f_code="0";
                                            }
                                            String value = th.getValue();
                                            // A null effect value means the effect changes only
                                            // visibility and editability, not the field's content.
                                            if(value!=null){
                                                te.setValue(value);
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
     * Like checkMetainfo, but a connection whose condition does not match restores each target's
     * visibility and editability from the group row in the database and clears the value its
     * effect would set. If the current user created the tab, the target is always left editable.
     * The list is rebuilt only when the field has connections, and that rebuild needs
     * tabTaskAdapter, so this runs only after onCreateView.
     */
    public void checkAndRefreshMetainfo(TaskField field){
        TaskGroupInfo t1 = getGroupInfo(field.f_fieldname);
        if(t1!=null){
            List<TaskGroupConnection>  connections = t1.getConnection();
            if(CollectionUtil.isNotEmpty(connections)){
                // Connections are applied one after another on shared rows, so order matters. If
                // connection 1 matches and shows target X, and connection 2 does not match and its
                // effect also names X, then X ends with the visibility stored in the database.
                for(TaskGroupConnection c:connections){
                    TaskGroupConnection.ConditionBean con = c.getCondition();
                    boolean bo = ConfigCompareUtil.compare(field.getValue(),con);
                    if(bo){
                        List<TaskGroupConnection.EffectsBean>  effectsBeen = c.getEffects();
                        if(CollectionUtil.isNotEmpty(effectsBeen)){
                            for(TaskGroupConnection.EffectsBean th:effectsBeen){
                                String filedName = th.getTargetFiled();
                                TaskGroupInfo info = getGroupInfo(filedName);
                                if(!TextUtils.isEmpty(filedName)&&info!=null){
                                    for (TaskField te:tabInfo.fields){
                                        if (te.f_fieldname.equals(filedName)){
                                            info.f_visible = th.getVisiable();
                                            int editabl = th.getEditable();
                                            if(editabl==1){
                                                info.f_code="1";
                                            }else if(editabl==0){
                                                info.f_code="0";
                                            }
                                            String value = th.getValue();
                                            if(value!=null){
                                                te.setValue(value);
                                            }
                                            // Only the first field with the target's name is
                                            // updated here, unlike checkMetainfo.
                                            break;
                                        }
                                    }

                                }
                            }
                        }
                    }else{
                        //移除该字段，而且该字段被回复默认值
                        List<TaskGroupConnection.EffectsBean>  effectsBeen = c.getEffects();
                        if(CollectionUtil.isNotEmpty(effectsBeen)){
                            for(TaskGroupConnection.EffectsBean th:effectsBeen){
                                String filedName = th.getTargetFiled();
                                TaskGroupInfo info = getGroupInfo(filedName);
                                // Reloads the target's group row by fid from the task database
                                // each time, so the restored visibility and editability are the
                                // stored defaults, not the changed values held in memory.
                                if(!TextUtils.isEmpty(filedName)&&info!=null){
                                    //先获取原来的默认值
                                    TaskGroupInfo oriInfo = ConfigTaskGroupFactory.getFactory()
                                            .getConfigTaskGroupHelper(SurveyApp.CONFIG_TASK_PATH+File.separator+taskInfo.f_tablename+".db",taskInfo.f_tablename).getGroupInfoById(info.fid);
                                    // A target the effect gives a value to loses that value
                                    // here, as in ConfigTaskTab3Fragment.
                                    for(TaskField tf:tabInfo.fields){
                                        if (tf.f_fieldname.equals(filedName)){
                                            info.f_visible = oriInfo.f_visible;
                                            // When the current user created this tab, the target
                                            // is unlocked by forcing f_code to "1", whatever the
                                            // stored row says.
                                            if(dataManager.checkIsMyCreate(tabInfo.f_id)){
                                                info.f_code="1";
                                            }else{
                                                info.f_code = oriInfo.f_code;
                                            }
                                            String value = th.getValue();
                                            if(value!=null){
                                                tf.setValue(null);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
                // Rebuilding calls the private initDatas. When the tab has the audio group and is
                // not an online preview, this also queries the recordings again and refreshes the
                // audio adapter.
                initDatas();
            }
        }

    }

    @Override
    public boolean save(Gallery gallery) {
        if(tabTaskAdapter!=null){
          HashMap<String,String> contents = tabTaskAdapter.contents;
          for(String key:contents.keySet()){
              for (TaskField field:tabInfo.fields){
                  if(field.f_fieldname.equals(key)){
                      Object value;
                      // Only fields not stored as text are converted. A text field keeps the raw
                      // string even if its content is numeric.
                      if(!field.isTextInDb()){
                          //非文本字段计算
                          if(field.isDecimal()){
                              value = StringUtil.getDouble(contents.get(key),0.0);
                          }else if(field.isInt()){
                              value = StringUtil.getInt(contents.get(key),0);
                          }else{
                              value = contents.get(key);
                          }
                      }else{
                          value = contents.get(key);
                      }
                    field.setValue(value);
                    break;
                  }
              }
          }
        }

        return true;
    }

    @Override
    public void addAudio(Media media) {
        // Marks the tab changed even before its view exists. Clearing the start flag on every item
        // means the list redraws with no recording marked as started.
        audioMedias.add(media);
        isChange=true;
        if(audioAdapter!=null){
            for(Media m:audioMedias){
                m.setStart(false);
            }
            audioAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean checkChange() {
        if(isChange){
            return  isChange;
        }

        if(tabTaskAdapter!=null){
            HashMap<String,String> contents = tabTaskAdapter.contents;
            for(String key:contents.keySet()){
                for (TaskField field:tabInfo.fields){
                    if(field.f_fieldname.equals(key)){
                      String currentValue = contents.get(key);
                      Object sqlValue = field.getValue();
                      Object sqlStringValue = sqlValue==null?null:sqlValue.toString();
                      if(!currentValue.equals(sqlStringValue)){
                          return true;
                      }
                    }
                }
            }
        }
        // isChange is false at this point, so the result is false.
        return isChange;
    }


    @Override
    public void onCheckMetainfo(TaskField field) {
        if(outworkeditRecycler.isComputingLayout()){
            return;
        }

        // Saving first puts the typed text into the fields, so the rules compare the new value and
        // not the old one.
        save(null);
        checkAndRefreshMetainfo(field);
    }

    @Override
    public boolean checkChangeWithoutAudio() {
        if(tabTaskAdapter!=null){
            HashMap<String,String> contents = tabTaskAdapter.contents;
            for(String key:contents.keySet()){
                for (TaskField field:tabInfo.fields){
                    if(field.f_fieldname.equals(key)){
                        String currentValue = contents.get(key);
                        Object sqlValue = field.getValue();
                        if(!currentValue.equals(sqlValue==null?null:sqlValue.toString())){
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * 重置修改状态和原始值，然后重新加载列表
     * */
    public void initDatas(TabTaskInfo tabInfo){
        this.isChange = false;
        this.tabInfo = tabInfo;
        orginValues.clear();
        for (TaskField field:tabInfo.fields) {
          orginValues.put(field,field.getValue());
       }

        initDatas();
    }

    /**
     * Rebuilds the adapter list from the current field values and group rows. Fields with no group
     * row, or whose f_visible is not 1, are left out. Recordings are read for this tab id with
     * media type 3 in ascending f_time order, but only when the tab has the audio group and is not
     * an online preview.
     */
    private void initDatas(){
        if(tabInfo!=null){
            String audioKey = fieldKeyValue.get(F_AUDIO);
            if(!TextUtils.isEmpty(audioKey)){
                audioMedias.clear();
                if (!mIsOnlinePreview) {
                    String[] selectionArgsrecord = new String[]{tabInfo.f_id, String.valueOf(3)};
                    List<Media> mediasrecord = dataManager.selectMedias("where f_galleryid=? and f_type = ? ", selectionArgsrecord, " order by f_time asc", null, error);
                    audioMedias.addAll(mediasrecord);
                    if (audioAdapter != null) {
                        audioAdapter.setItems(audioMedias);
                        audioAdapter.notifyDataSetChanged();
                    }
                }
            }

            List<TabTaskField> list  = new ArrayList<>();
            for(TaskField t:tabInfo.fields){
                TaskGroupInfo info = getGroupInfo(t.f_fieldname);
                if(info!=null){
                    if(info.f_visible==1){
                        if(info.f_controltype==AutoUICommom.SIGN_TYPE){
                            // Set while building the list so that onCreateView, which calls this
                            // first, knows whether the signature receiver is needed.
                            needRegisterReciver = true;
                        }
                        TabTaskField tab = new TabTaskField();
                        tab.taskField = t;
                        tab.groupInfo=info;
                        list.add(tab);
                    }
                }
            }

            if(CollectionUtil.isNotEmpty(list)){
                sortTabTaskFiles(list);
            }

            tabTaskAdapter.setDatas(list);
        }
    }

    /**
     * Sorts in place by ascending f_fieldorder. Collections.sort is stable, so fields with equal
     * order keep their order in tabInfo.fields. For example, orders 2, 1, 2 for fields A, B, C
     * give B, A, C.
     */
    private void sortTabTaskFiles(List<TabTaskField> list){
        if(CollectionUtil.isNotEmpty(list)){
            Collections.sort(list, new Comparator<TabTaskField>() {
                @Override
                public int compare(TabTaskField t0, TabTaskField t1) {
                    return t0.groupInfo.f_fieldorder-t1.groupInfo.f_fieldorder;
                }
            });
        }
    }


    /**
     * Must run after rootView is inflated, because both lookups search it.
     */
    private void initView() {
        audioRecordRecycler = rootView.findViewById(R.id.audio_record_recycler);
        outworkeditRecycler = rootView.findViewById(R.id.outwork_edit_infos_recycler);
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
            rootView = (ViewGroup)inflater.inflate(R.layout.fragment_config_task_tab_layout,container,false);
            initView();
            initRecycler();
            initDatas();
            if(needRegisterReciver){
                registReciver();
            }
            isChange=false;
        return rootView;
    }

    /**
     * Both layout managers turn off vertical scrolling.
     */
    private void initRecycler(){
        //录音
        LinearLayoutManager linearmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        audioRecordRecycler.setLayoutManager(linearmanager);
        // Keeps up to 50 off-screen audio item views cached instead of rebinding them.
        audioRecordRecycler.setItemViewCacheSize(50);
        audioAdapter = new AudioAdapter(getActivity(),tabInfo.f_id, Media.class, R.layout.item_audio_record_layout);
        audioAdapter.setItems(audioMedias);
        audioRecordRecycler.setAdapter(audioAdapter);
        outworkeditRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // Draws a 1 dp divider between form rows, converted to pixels for the current screen
        // density.
        outworkeditRecycler.addItemDecoration(new ItemDecorationPowerful(OrientationHelper.VERTICAL, rootView.getResources().getColor(R.color.divider_color), DensityUtil.dip2px(rootView.getContext(),1)));
        tabTaskAdapter=new TabRecyclerAdapter();
        outworkeditRecycler.setAdapter(tabTaskAdapter);
        // The adapter reports rule triggers and control clicks back to this fragment, which is the
        // only route by which those edits reach the fields.
        tabTaskAdapter.setOnMetainfoListener(this);
        tabTaskAdapter.setOnUiActionListener(this);

    }

    @Override
    public void onRadioClick(TaskField field,RadioBean radio){
        String fieldString = String.valueOf(field.getValue());
        if(!fieldString.equals(radio.name)){
            isChange = true;
        }
        field.setValue(radio.name);
        checkAndRefreshMetainfo(field);
    }

    @Override
    public void onSignClick(TaskField taskField) {
        currentSignField = taskField;
        Intent intent = new Intent(getActivity(), Sign2Activity.class);
        intent.putExtra("f_fieldName",currentSignField.f_fieldname);
        startActivity(intent);
    }

    /**
     * Returns null for an empty domain list. The value is split on "&" only if it contains "&";
     * otherwise the whole value is compared with each code. For example, value "A&C" with codes A,
     * B, C selects A and C. A null value becomes "null" and matches no code unless a code is
     * literally "null". Each bean's id is the domain's f_id.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> domains,TaskField field){
        if(CollectionUtil.isNotEmpty(domains)){
            List<SelectBean> selectBeen  = new ArrayList<>();
            String fieldValue = String.valueOf(field.getValue());
            String[] valus = null;
            if(fieldValue.contains("&")){
                valus = fieldValue.split("&");
            }
            for (EnumDomain c:domains){
                SelectBean bean;
                if(valus!=null){
                      boolean bo = false;
                      for(String str:valus){
                          if(str.equals(c.f_code)){
                              bo = true;
                              break;
                          }
                      }
                       bean = new SelectBean(String.valueOf(c.f_id), c.f_name,bo);
                }else{
                   bean = new SelectBean(String.valueOf(c.f_id), c.f_name, String.valueOf(field.getValue()).equals(c.f_code));

                }
              selectBeen.add(bean);

            }
            return selectBeen;
        }

        return null;
    }

    /**
     * Domains with f_pid -1 become groups, and domains whose f_pid equals a group's id become its
     * children. Domains under any other parent are not shown. A child is marked selected when its
     * code equals one of the "&"-separated parts of the stored value.
     */
    private List<SelectGroupBean> domainsToSelectGroupBeen(List<EnumDomain> domains,TaskField field){
        if(CollectionUtil.isNotEmpty(domains)){
            List<SelectGroupBean> groupBeen  = new ArrayList<>();
            for(EnumDomain e:domains){
                if(e.f_pid==-1){
                    groupBeen.add(new SelectGroupBean(String.valueOf(e.f_id),e.f_name));
                }
            }
            if(CollectionUtil.isNotEmpty(groupBeen)){
                for (SelectGroupBean b:groupBeen){
                   for (EnumDomain e:domains){
                       // Group ids were built from f_id, so parsing them back gives the parent id
                       // to compare. setSelectBeen is called only when a group's first child is
                       // found.
                       if(e.f_pid==Integer.valueOf(b.id)){
                           List<SelectBean> children = b.getSelectBeen();
                             if(children==null){
                                 children= new ArrayList<>();
                                 b.setSelectBeen(children);
                             }
                             children.add(new SelectBean(String.valueOf(e.f_id), e.f_name,Arrays.asList(String.valueOf(field.getValue()).split("&")).contains(e.f_code)));
                       }
                   }
                }
            }
            return groupBeen;
        }
        return null;
    }

    @Override
    public void onChoseClick(final TaskField taskField) {
        TaskGroupInfo info = getGroupInfo(taskField.f_fieldname);
        List<SelectBean> selectBeen;
        if(info.f_controltype==AutoUICommom.SING_ONE_LEVEL){
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                selectBeen = domainsToSelectBeen(enumDomains,taskField);
                ConfigOneLevelSelectPop configOneLevelSelectPop = new ConfigOneLevelSelectPop(getActivity(),taskField,0,selectBeen);
                configOneLevelSelectPop.setOnSelectListener(new ConfigOneLevelSelectPop.OnSelectListener() {
                    @Override
                    public void OnSelect(TaskField field, SelectBean selectBean) {
                        // The popup returns the domain's f_id, and this lookup turns it back into
                        // the code that is stored.
                        EnumDomain domain= EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                        isChange = true;
                        field.setValue(domain.f_code);
                        checkAndRefreshMetainfo(field);
                        if(tabTaskAdapter!=null){
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });
                configOneLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM,0,0);

                return;
            }

        }
        else if(info.f_controltype==AutoUICommom.BOTTOM_DIGLOG_TYPE&&taskField.f_diclevel<=1){
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                // Unlike the other branches, this one passes the field's dictionary level to the
                // domain query.
                List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno),taskField.f_diclevel);
                selectBeen = domainsToSelectBeen(enumDomains,taskField);
                GwBottomChoseDialog dialog = new GwBottomChoseDialog(getActivity(),taskField);
                dialog.show();
                dialog.setTitle("请选择");
                dialog.setDatas(selectBeen);
                dialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>() {
                    @Override
                    public void onChose(TaskField field, SelectBean selectBean) {
                        EnumDomain domain= EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                        taskField.setValue(domain.f_code);
                        isChange = true;
                        checkAndRefreshMetainfo(field);
                        if(tabTaskAdapter!=null){
                            tabTaskAdapter.notifyDataSetChanged();
                        }
                    }
                });
                return ;
            }
        }
        else if (info.f_controltype==AutoUICommom.SING_TWO_LEVEL||(taskField.f_diclevel==2&&info.f_controltype!=AutoUICommom.MULTI_ONE_LEVEL&&info.f_controltype!=AutoUICommom.MULTI_TWO_LEVEL
                &&info.f_controltype!=AutoUICommom.MULTI_CHECK_BOX_LEVEL&&info.f_controltype!=AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE)){
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<SelectGroupBean> groupBeen = domainsToSelectGroupBeen(EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno)),taskField);
                // Mode 0 is passed here and in the single one-level popup; the multi-select
                // branches pass 1.
                ConfigTwoLevelSelectPop configTwoLevelSelectPop = new ConfigTwoLevelSelectPop(getActivity(),0,groupBeen);
                configTwoLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM,0,0);
                configTwoLevelSelectPop.setOnSelectListener(new ConfigTwoLevelSelectPop.OnSelectListener() {
                        @Override
                        public void onSelect(TaskField field, SelectBean selectBean) {
                            EnumDomain domain= EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(selectBean.id));
                            taskField.setValue(domain.f_code);
                            isChange = true;
                            checkAndRefreshMetainfo(taskField);
                            if(tabTaskAdapter!=null){
                                tabTaskAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                return;
            }
        }else if(info.f_controltype==AutoUICommom.MULTI_ONE_LEVEL||info.f_controltype==AutoUICommom.MULTI_CHECK_BOX_LEVEL||info.f_controltype==AutoUICommom.MULTI_BOTTOM_DIGLOG_TYPE){
             if(!TextUtils.isEmpty(taskField.f_dicno)){
                 List<EnumDomain> enumDomains = EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno));
                    selectBeen = domainsToSelectBeen(enumDomains,taskField);
                 ConfigOneLevelSelectPop configOneLevelSelectPop = new ConfigOneLevelSelectPop(getActivity(),taskField,1,selectBeen);
                 configOneLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM,0,0);
                 configOneLevelSelectPop.setOnMultiSelectListener(new ConfigOneLevelSelectPop.OnMultiSelectListener() {
                     @Override
                     public void OnMultiSelect(TaskField field, List<SelectBean> selectBeen) {
                         // Joins the selected codes with "&" and drops the last separator. Codes A
                         // and C give "A&C", and an empty selection gives "". This is the format
                         // that domainsToSelectBeen and domainsToSelectGroupBeen split when
                         // marking items selected.
                         String value = "";
                         String  text = "";
                         if(CollectionUtil.isNotEmpty(selectBeen)){
                             for(SelectBean se:selectBeen){
                                 EnumDomain domain= EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(se.id));
                               value+=(domain.f_code+"&");
                               text+=domain.f_name+"&";
                             }
                         }
                         if(value.endsWith("&")){
                             value=value.substring(0,value.length()-1);
                         }
                         if(text.endsWith("&")){
                             text=text.substring(0,text.length()-1);
                         }
                         field.setValue(value);
                         isChange = true;
                         checkAndRefreshMetainfo(field);
                         if(tabTaskAdapter!=null){
                             tabTaskAdapter.notifyDataSetChanged();
                         }
                     }
                 });
                 return;
             }
        }else if(info.f_controltype==AutoUICommom.MULTI_TWO_LEVEL){
            // Both two-level branches build their groups with domainsToSelectGroupBeen, so only
            // domains under a parent with f_pid -1 can be picked.
            if(!TextUtils.isEmpty(taskField.f_dicno)){
                List<SelectGroupBean> groupBeen = domainsToSelectGroupBeen(EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno)),taskField);
                ConfigTwoLevelSelectPop configTwoLevelSelectPop = new ConfigTwoLevelSelectPop(getActivity(),1,groupBeen);
                configTwoLevelSelectPop.showAtLocation(rootView, Gravity.BOTTOM,0,0);
                configTwoLevelSelectPop.setOnMultiSelectListener(new ConfigTwoLevelSelectPop.OnMultiSelectListener() {
                    @Override
                    public void onMultiSelect(TaskField taskField, List<SelectBean> selectGroupBeen) {
                    final  List<SelectBean> children = selectGroupBeen;
                    String value = "";
                    String  text = "";
                    if(CollectionUtil.isNotEmpty(children)){
                        for(SelectBean se:children){
                            EnumDomain domain= EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(se.id));
                            value+=(domain.f_code+"&");
                            text+=domain.f_name+"&";
                            }
                        }
                    if(value.endsWith("&")){
                         value=value.substring(0,value.length()-1);
                    }
                    if(text.endsWith("&")){
                        text=text.substring(0,text.length()-1);
                    }
                        taskField.setValue(value);
                    isChange = true;
                    checkAndRefreshMetainfo(taskField);
                    if(tabTaskAdapter!=null){
                        tabTaskAdapter.notifyDataSetChanged();
                    }
                    }
                });
                return;
            }
        }else if(info.f_controltype==AutoUICommom.TIME_TYPE||info.f_controltype==AutoUICommom.DATE_TYPE){
             // The picker does not allow times after the current moment. It shows the time part
             // only for TIME_TYPE, and the picked text is stored in the
             // PubDef.VideoAppointment.sdf format.
             DatePickDialogUtil datePickDialogUtil = new DatePickDialogUtil(getActivity(),"");
             datePickDialogUtil.setMaxDate(System.currentTimeMillis());
             datePickDialogUtil.setShowTime(info.f_controltype==AutoUICommom.TIME_TYPE);
            datePickDialogUtil.setSimpleDateFormat(PubDef.VideoAppointment.sdf);
            datePickDialogUtil.dateTimePicKDialog();
            datePickDialogUtil.setOnPickerListener(new DatePickDialogUtil.OnPickerListener() {
                 @Override
                 public void onOk(String time) {
                    taskField.setValue(time);
                    isChange = true;
                    checkAndRefreshMetainfo(taskField);
                    if(tabTaskAdapter!=null){
                        tabTaskAdapter.notifyDataSetChanged();
                    }
                 }
                 @Override
                 public void onCancel() {
                 }
             });
            return;
        }else{
            return;
        }

        // Reached only when a dictionary branch matched but the field has no dictionary number.
        Toast.makeText(getActivity(),"没有配置选择的字段!",Toast.LENGTH_SHORT).show();
    }

    /**
     * An inner class, so it writes directly into the fragment's currentSignField, isChange and
     * adapter. A result is applied only when its field name equals the pending field's name. The
     * linkage rules do not run again after a signature.
     */
    class SignResultReciver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
                if(intent!=null){
                    String sign = intent.getStringExtra("sign");
                    String fieldName = intent.getStringExtra("f_fieldName");
                    if(!TextUtils.isEmpty(fieldName)&&currentSignField!=null){
                        if (fieldName.equals(currentSignField.f_fieldname)){
                            currentSignField.setValue(sign);
                            isChange=true;
                            if (tabTaskAdapter!=null){
                                tabTaskAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

        }
    }

    /**
     * Registers at most once, through LocalBroadcastManager, so only broadcasts sent within this
     * app process reach the receiver.
     */
    private void registReciver(){

        if(signResultReciver==null){
            signResultReciver=new SignResultReciver();
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(signResultReciver,new IntentFilter(ACTIVITY_SIGN_ACTIION));
        }

    }

    /**
     * Nothing in this class calls this, so the receiver stays registered until a caller does.
     * Clearing the reference lets registReciver register a new receiver later.
     */
    public void unRegister(){
        if(signResultReciver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(signResultReciver);
            signResultReciver=null;
        }
    }


    /**
     * Sets only the first field with this name and then calls initDatas(tabInfo). That makes the
     * new value part of the unchanged baseline and clears isChange, and the linkage rules do not
     * run. Names that match no field, or an unset tab, are ignored.
     */
    public void setFieldValueAndRefresh(String fieldName,Object value){
        if(TextUtils.isEmpty(fieldName)){
            return;
        }

        if(tabInfo!=null){
            for(TaskField te:tabInfo.fields){
                if (te.f_fieldname.equals(fieldName)){
                    te.setValue(value);
                    initDatas(tabInfo);
                    return;
                }
            }
        }
    }

}
