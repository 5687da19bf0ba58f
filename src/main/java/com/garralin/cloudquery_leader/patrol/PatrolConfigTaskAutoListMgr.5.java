/*
 * Drives a patrol task screen with two lists: task records (tuban) with a filter bar above them,
 * and sign-in records grouped by date. The record list is backed by the shared tuben list and the
 * tubanMap keyed by fid. Taps, deletes, manage mode and selection all update these and notify the
 * load-more wrapper rather than the inner adapter. The filter bar is built from filterGroupInfos,
 * matched by name to taskFields, with options from enum dictionaries. Paging, filtering and
 * deletion go through presenter, and the sign-in list pages through getSignData.
 */
package com.garralin.cloudquery_leader.patrol;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigFilterAdapter;
import com.garralin.cloudquery_leader.configtask.adapter.autoui.ConfigTuBanAutoListAdapter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInBean;
import com.garralin.cloudquery_leader.patrol.bean.SignInDateBean;
import com.garralin.cloudquery_leader.util.TimeUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import app.recycler.CommonAdapter;
import app.recycler.MultiTypeAdapter;

import loadmore.LoadMoreAdapter;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PatrolConfigTaskAutoListMgr extends BaseUIMgr {
    private ViewGroup rootView;
    /**
     * Current task; f_bizid names the snapshot folder and f_tablename names the database file
     * opened when a record is tapped.
     */
    ConfigTaskInfo taskInfo;

    /**
     * loadMoreAdapter wraps commomAdapter and signLoadMoreWrapper wraps signInAdapter; each
     * wrapper, not the inner adapter, is attached to its RecyclerView and receives notify calls.
     */
    private LoadMoreAdapter loadMoreAdapter, signLoadMoreWrapper;
    private PatrolConfigTaskAutoListPresenter presenter;

    CommonAdapter adapter;

    private TextView tv_sel_num;
    private View view_mangage_tips;
    private RecyclerView configTaskListRecycler;

    private View view_search, view_work_area;
    private GwEditText configTaskListEtKey;

    private CommonAdapter<SignInDateBean> signInAdapter;

    private ConfigFilterAdapter configFilterAdapter;

    private FilterBean mFilterBean;

    private List<TaskField> taskFields;

    private List<TaskGroupInfo> filterGroupInfos;

    private List<TaskGroupInfo> listGroupInfos;

    private RecyclerView configFilterRv, signRecycler;

    private ConfigTuBanAutoListAdapter commomAdapter;

    private PatrolTaskNetBean patrolTaskNetBean;

    /**
     * Record list in adapter order; callback positions index into it, and the same object is
     * passed to commomAdapter.setDatas and presenter.loadMoreDatas.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();

    /**
     * Records keyed by fid; selection counts read isChose from these values, and a delete removes
     * the entry by getFid.
     */
    private Map<String, ConfigTaskTuban> tubanMap = new HashMap<>();

    /**
     * One entry per date, given to signInAdapter.setItems.
     */
    private List<SignInDateBean> signInDateBeans = new ArrayList<>();


    /**
     * Each half runs only while its adapter field is still null, so later calls neither rebuild
     * adapters nor register listeners again. listGroupInfos, taskFields, filterGroupInfos, the
     * views and a non-null mFilterBean must be set before the first call.
     */
    private void initRecycler() {
        if (commomAdapter == null) {
            commomAdapter = new ConfigTuBanAutoListAdapter(listGroupInfos, false);
            loadMoreAdapter = new LoadMoreAdapter(commomAdapter);
            commomAdapter.setDatas(tuben);
            commomAdapter.setOnItemClickListener(
                    new ConfigTuBanAutoListAdapter.OnItemClickListener() {

                        @Override
                        public void onItemClick(ConfigTaskTuban data, int postion) {
                            // items are not opened while in manage mode
                            if (commomAdapter.isManager()) {
                                return;
                            }
                            // Finds the first field named f_id and casts its value to String; a
                            // value of another type throws ClassCastException.
                            String tubanId = null;
                            for (TaskField taskField : data.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_id")) {
                                    tubanId = (String) taskField.getValue();
                                    break;
                                }
                            }

                            // Without an id no folder or detail screen is opened; only a toast is
                            // shown.
                            if (tubanId == null) {
                                ToastUtil.showMsg(mContext, "\u56fe\u6591\u7684ID\u4e3aNULL!");
                                return;
                            }
                            // Snapshot folder is CONFIG_TASK_PATH/f_bizid/tubanId, created if
                            // missing; e.g. bizid b1 and id 42 give .../b1/42.
                            File pathFile = new File(SurveyApp.CONFIG_TASK_PATH);
                            String path = pathFile.getAbsolutePath()
                                    + File.separator + taskInfo.f_bizid
                                    + File.separator + tubanId;
                            File snapFile = new File(path);
                            if (!snapFile.exists()) {
                                snapFile.mkdirs();
                            }
                            // The snapshot path is set and this layout hidden before the detail
                            // screen is shown.
                            FileUtils.setSnap_Path(snapFile.getAbsolutePath());
                            hiddenLayout();
                            // Database path is CONFIG_TASK_PATH plus the task's table name and
                            // .db, e.g. table t_a gives CONFIG_TASK_PATH/t_a.db.
                            String dbPath = SurveyApp.CONFIG_TASK_PATH
                                    + File.separator + taskInfo.f_tablename
                                    + ".db";
                            // isUseNewDetail picks which detail manager opens the record; both get
                            // the same arguments.
                            if (taskInfo.isUseNewDetail()) {
                                mUiMgr.getConfigTaskTubanNewDetailMgr()
                                        .showLayout(taskInfo, data, dbPath,
                                                false, false);
                            } else {
                                mUiMgr.getConfigTaskTubanDetailMgr()
                                        .showLayout(taskInfo, data, dbPath,
                                                false, false);
                            }
                        }

                        @Override
                        public void onSettingClick(ConfigTaskTuban data,
                                                   int postion) {
                        }

                        @Override
                        public void onShareClick(ConfigTaskTuban data,
                                                 int postion) {
                            showSharePopupWindow(rootView, data);
                        }

                        @Override
                        public void onDeleteClick(ConfigTaskTuban data,
                                                  int postion) {
                            // Deletion is allowed unless some f_ismycreate field holds 0; a record
                            // without that field counts as the user's own. The value is unboxed as
                            // int, so it must be an Integer.
                            boolean isMyCreate = true;
                            for (TaskField taskField : data.getTaskFields()) {
                                if (taskField.f_fieldname.equals("f_ismycreate")) {
                                    int f_ismycreate = (int) taskField.getValue();
                                    if (f_ismycreate == 0) {
                                        isMyCreate = false;
                                    }
                                }
                            }
                            if (!isMyCreate) {
                                ToastUtil.showMsg(mContext, "\u7cfb\u7edf\u4e0b\u53d1\u56fe\u6591\u4e0d\u53ef\u81ea\u884c\u5220\u9664!");
                                return;
                            }

                            // Nothing is deleted until the user confirms; cancel only closes the
                            // dialog.
                            showComfrimDlg("\u662f\u5426\u786e\u5b9a\u5220\u9664\uff1f", new LogoffDialog.OnDialogListener() {

                                @Override
                                public void setConfirm(LogoffDialog dialog) {
                                    dialog.dismiss();
                                    // presenter fills msg with the reason when it returns false,
                                    // and the local lists are then left as they are.
                                    StringBuffer msg = new StringBuffer();
                                    if (!presenter.deleteConfigTaskTuban(data, msg)) {
                                        ToastUtil.showMsg(mContext, msg.toString());
                                        return;
                                    }
                                    // Removes by the position captured at click time and by fid
                                    // from the map; the whole list is notified because later
                                    // positions shift.
                                    tuben.remove(postion);
                                    tubanMap.remove(data.getFid());
                                    loadMoreAdapter.notifyDataSetChanged();

                                    refreshTaskNum();
                                }

                                @Override
                                public void setcancel(LogoffDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public void onSwipedExpand() {

                            // Manage mode is refused while the search bar is visible.
                            if (view_search.getVisibility() == View.VISIBLE) {
                                ToastUtil.showMsgInCenterLong(mContext,
                                        "\u8bf7\u5148\u53d6\u6d88\u641c\u7d22\u529f\u80fd");
                                return;
                            }
                            // count the selected items
                            int sizeNum = 0;
                            // Counts chosen records over the map values; e.g. three entries with
                            // two chosen shows 2.
                            Iterator<String> keys = tubanMap.keySet().iterator();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (tubanMap.get(key).isChose()) {
                                    sizeNum += 1;
                                }
                            }
                            tv_sel_num.setText("\u5df2\u9009\u62e9" + sizeNum + "\u9879");

                            // Work area is hidden and the manage tips bar shown before the adapter
                            // switches to manage mode.
                            view_work_area.setVisibility(View.GONE);
                            view_mangage_tips.setVisibility(View.VISIBLE);

                            commomAdapter.updateView(true);
                            refreshManageView(true);

                            // RecyclerView throws IllegalStateException if notified while
                            // computing layout, so the refresh is posted to run after layout in
                            // that case.
                            if (configTaskListRecycler.isComputingLayout()) {
                                configTaskListRecycler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMoreAdapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onSwipedClose() {
                        }

                        @Override
                        public void onSelectClick(ConfigTaskTuban data,
                                                  final int postion) {
                            // The flag is flipped on the tuben entry while the count reads
                            // tubanMap values, so both collections are expected to hold the same
                            // ConfigTaskTuban instances.
                            tuben.get(postion).setChose(!tuben.get(postion).isChose());
                            int sizeNum = 0;

                            Iterator<String> keys = tubanMap.keySet().iterator();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (tubanMap.get(key).isChose()) {
                                    sizeNum += 1;
                                }
                            }
                            tv_sel_num.setText("\u5df2\u9009\u62e9" + sizeNum + "\u9879");

                            // Only the toggled row is refreshed; postion is final so the posted
                            // Runnable can capture it.
                            if (configTaskListRecycler.isComputingLayout()) {
                                configTaskListRecycler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadMoreAdapter.notifyItemChanged(postion);
                                    }
                                });
                            } else {

                                loadMoreAdapter.notifyItemChanged(postion);
                            }
                        }
                    });

            // load more
            loadMoreAdapter.setLoadingLayout(R.layout.item_loading);
            // Load-more starts disabled here.
            loadMoreAdapter.setLoadMore(false);
            loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Next page uses the current search text and mFilterBean, so paging keeps the
                    // same search and filter, and tuben is passed for the page's results.
                    presenter.loadMoreDatas(taskInfo, configTaskListEtKey.getText().toString(),
                            tuben, mFilterBean);
                }
            });
            configTaskListRecycler.setAdapter(loadMoreAdapter);


        }

        // Filter bar is built once, on the first call.
        if (configFilterAdapter == null) {
            configFilterAdapter = new ConfigFilterAdapter(taskFields);
            configFilterAdapter
                    .setOnItemClickListener(new ConfigFilterAdapter.OnItemClickListener() {
                        @Override
                        public void onMoreClicked(int position) {
                            // Opens the option popup for the entity shown at that position in the
                            // filter bar.
                            showConfigFilterPopuoWindow(position,
                                    configFilterAdapter.getDatas()
                                            .get(position));
                        }
                    });
            // Cleared first so entities are not duplicated in mFilterBean.
            mFilterBean.getFieldEntityList().clear();
            if (filterGroupInfos != null && filterGroupInfos.size() > 0) {
                if (taskFields != null && taskFields.size() > 0) {
                    for (TaskGroupInfo group : filterGroupInfos) {
                        // Groups whose field is missing or has no dictionary number get no filter
                        // entry; f_dicno is parsed with Integer.valueOf, so a non-numeric value
                        // throws NumberFormatException.
                        TaskField taskField = getTaskFieldByName(group.f_filedname);
                        if (taskField != null && !TextUtils.isEmpty(taskField.f_dicno)) {
                            List<EnumDomain> fieldEnums = EnumDataManager
                                    .getInstance().getEnumDomainTrees(Integer.valueOf(taskField.f_dicno));
                            // An empty or null dictionary also gives no entry for the group.
                            if (fieldEnums != null && fieldEnums.size() != 0) {
                                int maxLevel = EnumDataManager.getInstance().getEnumMaxLevel(Integer.valueOf(taskField.f_dicno));
                                List<SelectEnumDomain> selectEnumDomains = new ArrayList<SelectEnumDomain>();
                                for (EnumDomain enumDomain : fieldEnums) {
                                    selectEnumDomains.add(enumDomain.toSelectBean());
                                }

                                // add a "more" entry depending on the field's dictionary level
                                if (taskField.f_diclevel == 0) {
                                    int size = fieldEnums.size();
                                    if (maxLevel >= 2) {
                                        if (size < 4) {
                                            selectEnumDomains.add(getMoreSelectEnumDomain());
                                        } else {
                                            selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                        }
                                    } else {
                                        if (size >= 4) {
                                            selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                        }
                                    }
                                } else if (taskField.f_diclevel == 1) {
                                    int size = fieldEnums.size();
                                    if (size >= 4) {
                                        selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                    }
                                } else {
                                    int size = fieldEnums.size();
                                    if (size < 4) {
                                        selectEnumDomains.add(getMoreSelectEnumDomain());
                                    } else {
                                        selectEnumDomains.add(3, getMoreSelectEnumDomain());
                                    }
                                }

                                // Keeps the dictionary's max level and the field's level with the
                                // options.
                                FilterFieldEntity fieldEntity = new FilterFieldEntity(group, selectEnumDomains);
                                fieldEntity.setMaxLevel(maxLevel);

                                fieldEntity.setFieldDicLevel(taskField.f_diclevel);
                                mFilterBean.getFieldEntityList().add(fieldEntity);

                            }
                        }
                    }

                }
            }

            // The filter adapter is given the list returned by copyFilterFieldEntityList, not
            // mFilterBean's own list.
            List<FilterFieldEntity> fieldEntities = copyFilterFieldEntityList(mFilterBean.getFieldEntityList());
            configFilterAdapter.setDatas(fieldEntities);
            configFilterRv.setAdapter(configFilterAdapter);
        }

    }


    /**
     * Unlike initRecycler there is no null check, so each call builds a new adapter and wrapper
     * and replaces those on signRecycler.
     */
    private void initSignRecycler() {

        signInAdapter =
                new CommonAdapter<SignInDateBean>(mContext, SignInDateBean.class, R.layout.item_sgin_in_date) {
                    @SuppressLint("SetTextI18n")
                    @Override
                    protected void convert(CommonViewHolder holder, final SignInDateBean bean, int position) {
                        TextView tv_date = (TextView) holder.getView(R.id.tv_date);
                        TextView tv_sign_num = (TextView) holder.getView(R.id.tv_sign_num);
                        TextView tv_view_track = (TextView) holder.getView(R.id.tv_view_track);
                        RecyclerView recycler_sign_in_list = (RecyclerView) holder.getView(R.id.recycler_sign_in_list);

                        tv_date.setText(bean.getDate());
                        tv_sign_num.setText("\u7b7e\u5230" + bean.getCount() + "\u6b21");

                        // Each bind sets a new layout manager and a new inner adapter, so the
                        // inner list always shows the signs of the date being bound.
                        recycler_sign_in_list.setLayoutManager(new LinearLayoutManager(PatrolConfigTaskAutoListMgr.this.mContext));
                        MultiTypeAdapter adapter = new CommonAdapter<SignInBean>(PatrolConfigTaskAutoListMgr.this.mContext, SignInBean.class, R.layout.item_sgin_in) {
                            @Override
                            protected void convert(CommonViewHolder holder, SignInBean item, int position) {
                                TextView tv_time = (TextView) holder.getView(R.id.tv_time);
                                TextView tv_loc = (TextView) holder.getView(R.id.tv_loc);

                                // Creation timestamp is formatted with TimeUtil.stampToDate, and
                                // the row also shows the address.
                                tv_time.setText(TimeUtil.stampToDate(item.getF_createtime()));
                                tv_loc.setText(item.getF_addr());

                            }
                        };
                        adapter.setItems(bean.getSigns());
                        recycler_sign_in_list.setAdapter(adapter);

                        tv_view_track.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Opens the track for the task id over the whole bound date, from
                                // D 00:00:00 to D 23:59:59. This layout is hidden first, so a
                                // ParseException only prints a stack trace and the track view does
                                // not open.
                                hiddenLayout();
                                try {
                                    mUiMgr.getTrackViewMgr().showLayout(patrolTaskNetBean.getId(), TimeUtil.dateToStamp(bean.getDate() + " 00:00:00"), TimeUtil.dateToStamp(bean.getDate() + " 23:59:59"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                            }
                        });
                    }
                };
        // Items are set on the inner adapter before it is wrapped for paging.
        signInAdapter.setItems(signInDateBeans);
        signLoadMoreWrapper = new LoadMoreAdapter(signInAdapter);

        // load more
        signLoadMoreWrapper.setLoadingLayout(R.layout.item_loading);
        // Load-more starts disabled for the sign-in list as well.
        signLoadMoreWrapper.setLoadMore(false);
        signLoadMoreWrapper.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                // Next page of sign-in dates comes from getSignData with false.
                getSignData(false);
            }
        });
        signRecycler.setAdapter(signLoadMoreWrapper);

    }
}
