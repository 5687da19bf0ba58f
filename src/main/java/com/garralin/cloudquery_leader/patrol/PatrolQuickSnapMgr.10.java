/*
 * Handles every click on a patrol quick-snap screen: deleting selected gallery entries, a filter
 * panel with one set of chips per tab, time and name sort toggles, and navigation to other
 * screens. CURRENT_TYPE records the active tab (1006 to 1009). It decides which chip list the
 * panel shows and which saved string list filterBean points at. Opening the panel with snap_filter
 * rebuilds chip selection from filterBean. The ok case writes the selection back into filterBean
 * and reloads through initDatas, and the reset case clears it. Sort clicks change filterBean's
 * sort field and order and then reload. The handler and hideNumView together hide the result-count
 * label after a delay.
 */
package com.garralin.cloudquery_leader.patrol;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectEnumDomain;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.adapter.TaskLocAdapter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.patrol.adapter.TypeFilterAdapter;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import loadmore.LoadMoreAdapter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One listener serves all clickable views of the screen, and onClick tells them apart by view id.
 */
public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener {
    /**
     * Tab header views. Each tab case marks only the clicked header as selected by comparing every
     * entry against it with equals.
     */
    private List<View> secondTitles = new ArrayList<>();
    private RelativeLayout snapMyRl, snapTaskShareRl, taskRl, snapTaskAllRl;
    private TextView ssp_my, ssp_share;
    private FrameLayout filterFrame;
    private TextView ok, reset;
    private LinearLayout filterAllLl, filterParentLl, filterTaskLl, filterShareLl;
    private TextView jf_tv, gm_tv, grzf_tv, dt_tv, gdbhTv, sddyTv, pw_tv, qtTv;
    private TextView tdwfxcTv, kswfxcTv, wtjTv, ytjTv, wtyz_tv, ybh_tv, ybj_tv, blz_tv, cscs_tv;
    private TextView zzxmgzTv, dzzhyhxcTv, clbzxcTv, zszl_tv, zgjf_tv, jcjdTv;
    private ImageView sortImgTime, sortImgName;
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * Passed into GalleryDbManager calls to receive error text, which the delete path shows in a
     * toast when a delete returns false.
     */
    StringBuffer error = new StringBuffer();//数据库操作出错信息

    private LinearLayout newUpLayout;
    /**
     * Used unguarded in the ok case whenever a filter is active, so it must be assigned before
     * that click.
     */
    public Handler handler;
    /**
     * Posted three seconds after a filtered ok to hide the count label; ok removes any pending
     * copy first, so repeated confirms restart the delay rather than stacking.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };
    /**
     * Only tab clicks change this value; the default 1009 matches the snap_task_all_rl tab.
     */
    private int CURRENT_TYPE = 1009;//用来标注此刻是那种类型，决定多级筛选框筛选项
    /**
     * Task names shown through taskLocAdapter on the 1007 tab. Opening the panel grows this list,
     * ok reads each isSelect flag, and reset clears the flags.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();
    /**
     * Query state shared by all tabs: filter strings, sort field and sort order, plus the field
     * entity list checked for a type selection.
     */
    private FilterBean filterBean = new FilterBean();
    private List<View> views = new ArrayList<>();//我的拍照筛选内容
    /**
     * Chip lists for the other panels; the default case toggles a clicked chip found in any of
     * these three lists.
     */
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    private RecyclerView typeFilterRecycler;
    private LinearLayout snapFavorite;
    /**
     * Confirmed filter strings kept per tab, so switching tabs hands filterBean that tab's last
     * confirmed list instead of another tab's.
     */
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();
    private Boolean isCollect = false;//是否只显示收藏
    private boolean organCollect = false;
    /**
     * Every entry is deselected on reset, whichever tab is active.
     */
    private List<SelectEnumDomain> selectEnumDomainList = new ArrayList<>();

    private TextView tv_filter;
    private TextView tv_filter_num;
    private LoadMoreAdapter loadMoreAdapter;
    private LinearLayout delLayout;
    private TaskLocAdapter taskLocAdapter;
    private boolean showDel;
    private TextView titleTvBack;
    private TextView titleRightTv;
    private PatrolTaskNetBean patrolTaskNetBean;

    private TextView nfspTv;
    private TextView phjgTv;
    /**
     * Shown in the "共筛选出…条" label with whatever value it holds when ok runs, which is after
     * initDatas.
     */
    private int count;
    private TypeFilterAdapter typeFilterAdapter;
    /**
     * Sent unchanged as extras to PatrolUploadActivity.
     */
    private long startTime;
    private long endTime;

    /**
     * Most cases only flip a view's selected state; nothing reaches filterBean until ok, a sort
     * click or a tab click.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.del_layout:
                // Selected entries are gathered first so an empty selection can show a toast
                // without opening the dialog.
                List<Gallery> delGalleries = new ArrayList<>();
                if (galleries.size() != 0) {
                    for (Gallery gallery : galleries) {
                        if (gallery.isSelected()) {
                            delGalleries.add(gallery);
                        }
                    }
                }

                if (delGalleries.size() == 0) {
                    Toast.makeText(mContext, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Nothing is deleted until the user confirms; cancel only closes the dialog.
                showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dialog) {
                        dialog.dismiss();
                        if (galleries.size() != 0) {
                            // iterator.remove avoids the ConcurrentModificationException a
                            // for-each loop would throw if entries were removed through the list
                            // during traversal.
                            for (Iterator<Gallery> iterator = galleries.iterator(); iterator.hasNext(); ) {
                                Gallery next = iterator.next();
                                if (next.isSelected()) {
                                    boolean result = GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(next.getId(), error);
                                    // A false result only shows the error text; the entry is still
                                    // removed from galleries by the next line.
                                    if (!result) {
                                        Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                    }
                                    iterator.remove();
                                }
                            }
                        }
                        // Leaves delete mode: hides the delete bar, shows the upload bar, restores
                        // the title texts and redraws the list without the removed rows.
                        showDel = false;
                        delLayout.setVisibility(View.GONE);
                        newUpLayout.setVisibility(View.VISIBLE);
                        titleTvBack.setText("返回");
                        titleRightTv.setText("管理");
                        if (loadMoreAdapter != null) {
                            loadMoreAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dialog.dismiss();
                    }
                });
                break;
            case R.id.gallery_list_tv_search:
                searchByName();
                break;
            // Chip toggles like this one change only the view; the choice is read on ok and can be
            // thrown away by closing the panel.
            case R.id.qt_tv:
                qtTv.setSelected(!qtTv.isSelected());
                break;
            case R.id.clbzxc_tv:
                clbzxcTv.setSelected(!clbzxcTv.isSelected());
                break;
            case R.id.dzzhyhxc_tv:
                dzzhyhxcTv.setSelected(!dzzhyhxcTv.isSelected());
                break;
            case R.id.zzxmgz_tv:
                zzxmgzTv.setSelected(!zzxmgzTv.isSelected());
                break;
            case R.id.cscs_tv:
                cscs_tv.setSelected(!cscs_tv.isSelected());
                break;
            case R.id.blz_tv:
                blz_tv.setSelected(!blz_tv.isSelected());
                break;
            case R.id.ybh_tv:
                ybh_tv.setSelected(!ybh_tv.isSelected());
                break;
            case R.id.ybj_tv:
                ybj_tv.setSelected(!ybj_tv.isSelected());
                break;
            case R.id.wtyz_tv:
                wtyz_tv.setSelected(!wtyz_tv.isSelected());
                break;
            case R.id.ytj_tv:
                ytjTv.setSelected(!ytjTv.isSelected());
                break;
            case R.id.wtj_tv:
                wtjTv.setSelected(!wtjTv.isSelected());
                break;
            case R.id.kswfxc_tv:
                kswfxcTv.setSelected(!kswfxcTv.isSelected());
                break;
            case R.id.tdwfxc_tv:
                tdwfxcTv.setSelected(!tdwfxcTv.isSelected());
                break;
            case R.id.gdbh_tv:
                gdbhTv.setSelected(!gdbhTv.isSelected());
                break;
            case R.id.sddy_tv:
                sddyTv.setSelected(!sddyTv.isSelected());
                break;
            case R.id.pw_tv:
                pw_tv.setSelected(!pw_tv.isSelected());
                break;
            case R.id.jf_tv:
                jf_tv.setSelected(!jf_tv.isSelected());
                break;
            case R.id.gm_tv:
                gm_tv.setSelected(!gm_tv.isSelected());
                break;
            case R.id.dt_tv:
                dt_tv.setSelected(!dt_tv.isSelected());
                break;
            case R.id.nfsp_tv:
                nfspTv.setSelected(!nfspTv.isSelected());
                break;
            case R.id.phjg_tv:
                phjgTv.setSelected(!phjgTv.isSelected());
                break;
            case R.id.grzf_tv:
                grzf_tv.setSelected(!grzf_tv.isSelected());
                break;
            case R.id.zgjf_tv:
                zgjf_tv.setSelected(!zgjf_tv.isSelected());
                break;
            case R.id.zszl_tv:
                zszl_tv.setSelected(!zszl_tv.isSelected());
                break;
            case R.id.jcjd_tv:
                jcjdTv.setSelected(!jcjdTv.isSelected());
                break;
            case R.id.ssp_my:
                ssp_my.setSelected(!ssp_my.isSelected());
                break;
            case R.id.ssp_share:
                ssp_share.setSelected(!ssp_share.isSelected());
                break;
            // Tapping the frame closes the panel without applying. Leftover chip states are
            // overwritten the next time snap_filter opens it.
            case R.id.filter_frame:
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            case R.id.snap_filter:
                // Runs only while the panel is closed, so tapping the filter button with the panel
                // open does nothing.
                if (filterFrame.getVisibility() == View.GONE) {
                    if (filterBean != null) {

                        // Every chip is cleared before the confirmed filters are reapplied, which
                        // drops toggles that were never confirmed with ok.
                        for (View filterView : views) {
                            filterView.setSelected(false);
                        }
                        for (View filterView : allFilterViews) {
                            filterView.setSelected(false);
                        }
                        for (View filterView : taskFilterViews) {
                            filterView.setSelected(false);
                        }
                        for (View filterView : shareFilterViews) {
                            filterView.setSelected(false);
                        }
                        // The favorite chip is restored from isCollect.
                        snapFavorite.setSelected(isCollect);
                        List<String> filters = filterBean.getFilters();
                        if (filters != null) {
                            for (String fil : filters) {
                                // A chip is reselected when its trimmed text equals a stored
                                // filter; break stops at the first match. With filters ["X"] on
                                // tab 1007, only the first taskFilterViews chip whose text trims
                                // to "X" is selected. Tabs 1008 and 1009 both match against views.
                                if (CURRENT_TYPE == 1008) {
                                    for (View filterView : views) {
                                        if (fil.equals(((TextView) filterView).getText().toString().trim())) {
                                            filterView.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1009) {
                                    for (View filterView : views) {
                                        if (fil.equals(((TextView) filterView).getText().toString().trim())) {
                                            filterView.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1007) {
                                    for (View filterView : taskFilterViews) {
                                        if (fil.equals(((TextView) filterView).getText().toString().trim())) {
                                            filterView.setSelected(true);
                                            break;
                                        }
                                    }
                                } else if (CURRENT_TYPE == 1006) {
                                    for (View filterView : shareFilterViews) {
                                        if (fil.equals(((TextView) filterView).getText().toString().trim())) {
                                            filterView.setSelected(true);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        notifyTypeFilterSel();
                    }

                    filterFrame.setVisibility(View.VISIBLE);
                    // Tabs 1008 and 1009 share filterParentLl; 1007 and 1006 each have their own
                    // panel.
                    if (CURRENT_TYPE == 1009) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == 1008) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.VISIBLE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.GONE);
                    } else if (CURRENT_TYPE == 1007) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.VISIBLE);
                        filterShareLl.setVisibility(View.GONE);
                        // Task names are merged from the database only when it returns more names
                        // than are held. Names not yet present are added unselected, and existing
                        // entries keep their selection. Example: held [A, B] with A selected,
                        // database [A, B, C] → C is appended unselected and A stays selected. A
                        // database list of the same length with different names adds nothing.
                        List<TaskNameBean> names = new ArrayList<>();
                        GalleryDbManager.getInstance(mContext).getAllTaskTypes(names, error);
                        if (names.size() > taskNames.size()) {

                            List<TaskNameBean> newTaskBeans = new ArrayList<>();
                            for (int i = 0; i < names.size(); i++) {
                                TaskNameBean bean = names.get(i);
                                // The flag is only set, and the inner loop keeps running to the
                                // end even after a match.
                                boolean exit = false;
                                for (int j = 0; j < taskNames.size(); j++) {
                                    if (bean.getTaskName().equals(taskNames.get(j).getTaskName())) {
                                        exit = true;
                                    }
                                }
                                if (!exit) {
                                    TaskNameBean taskNameBean = new TaskNameBean(false, bean.getTaskName());
                                    newTaskBeans.add(taskNameBean);
                                }
                            }
                            taskNames.addAll(newTaskBeans);
                        }

                        // Called unguarded on every opening of the task panel, so taskLocAdapter
                        // must already be set.
                        taskLocAdapter.notifyDataSetChanged();
                    } else if (CURRENT_TYPE == 1006) {
                        filterAllLl.setVisibility(View.GONE);
                        filterParentLl.setVisibility(View.GONE);
                        filterTaskLl.setVisibility(View.GONE);
                        filterShareLl.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.snap_my_rl:
                // Each tab click selects only its header, sets CURRENT_TYPE, gives filterBean that
                // tab's saved list and reloads.
                for (View v1 : secondTitles) {
                    v1.setSelected(v1.equals(snapMyRl));
                }
                CURRENT_TYPE = 1008;
                filterBean.setFilters(myFilterStr);
                initDatas();
                break;
            case R.id.task_rl:
                for (View v1 : secondTitles) {
                    v1.setSelected(v1.equals(taskRl));
                }
                CURRENT_TYPE = 1007;
                filterBean.setFilters(taskFilterStr);
                initDatas();
                break;
            case R.id.snap_task_all_rl:
                for (View v1 : secondTitles) {
                    v1.setSelected(v1.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = 1009;
                filterBean.setFilters(allFilterStr);
                initDatas();
                break;
            case R.id.snap_task_share_rl:
                for (View v1 : secondTitles) {
                    v1.setSelected(v1.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = 1006;
                filterBean.setFilters(shareFilterStr);
                initDatas();
                break;
            // Builds the confirmed filter list for the current tab from the selected chips. 1008
            // and 1009 both collect from views, into myFilterStr and allFilterStr respectively.
            case R.id.ok:
                if (CURRENT_TYPE == 1008) {
                    myFilterStr.clear();
                    for (View allView : views) {
                        if (allView.isSelected()) {
                            myFilterStr.add(((TextView) allView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == 1009) {
                    allFilterStr.clear();
                    for (View allView : views) {
                        if (allView.isSelected()) {
                            allFilterStr.add(((TextView) allView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(allFilterStr);
                } else if (CURRENT_TYPE == 1007) {
                    taskFilterStr.clear();
                    for (View taskView : taskFilterViews) {
                        if (taskView.isSelected()) {
                            taskFilterStr.add(((TextView) taskView).getText().toString().trim());
                        }
                    }
                    // The 1007 list holds the selected chip texts first, then the selected task
                    // names, in list order.
                    for (TaskNameBean taskNameBean : taskNames) {
                        if (taskNameBean.isSelect()) {
                            taskFilterStr.add(taskNameBean.getTaskName());
                        }
                    }
                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == 1006) {
                    shareFilterStr.clear();
                    for (View taskView : shareFilterViews) {
                        if (taskView.isSelected()) {
                            shareFilterStr.add(((TextView) taskView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                filterFrame.setVisibility(View.GONE);
                // The type filter is copied and data reloaded before isType is worked out, so the
                // count label uses the reloaded state.
                copyTypeFilterList();
                initDatas();
                boolean isType = false;
                // Only the first field entity's values are checked; any selected value among them
                // counts as a type filter.
                if (CollectionUtil.isNotEmpty(filterBean.getFieldEntityList())) {
                    List<SelectEnumDomain> values = filterBean.getFieldEntityList().get(0).getValues();
                    if (CollectionUtil.isNotEmpty(values)) {
                        for (SelectEnumDomain domain : values) {
                            if (domain.isSel()) {
                                isType = true;
                            }
                        }
                    }
                }
                // Any confirmed string or selected type turns the label orange with "有筛选" and
                // shows the count for three seconds. Example: no strings and no selected type →
                // grey "筛选" and no count label.
                if ((filterBean.getFilters() != null && filterBean.getFilters().size() > 0) || isType) {
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    tv_filter.setText("有筛选");
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3 * 1000);
                } else {
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                }
                break;
            case R.id.reset:
                // Reset clears only the active tab's chips (and, on 1008 and 1009, the favorite
                // flag). It leaves the saved string lists and filterBean as they are and does not
                // reload, so results stay filtered until ok is pressed.
                if (CURRENT_TYPE == 1008) {
                    for (View view1 : views) {
                        view1.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == 1009) {
                    for (View view1 : views) {
                        view1.setSelected(false);
                    }
                    snapFavorite.setSelected(false);
                    isCollect = false;
                } else if (CURRENT_TYPE == 1007) {
                    for (View taskView : taskFilterViews) {
                        taskView.setSelected(false);
                    }
                    for (TaskNameBean taskNameBean : taskNames) {
                        taskNameBean.setSelect(false);
                    }
                    if (taskLocAdapter != null) {
                        taskLocAdapter.notifyDataSetChanged();
                    }
                } else if (CURRENT_TYPE == 1006) {
                    for (View taskView : shareFilterViews) {
                        taskView.setSelected(false);
                    }
                }
                //筛选框重置了，所以选择的类型也需要全部清除
                for (SelectEnumDomain selectEnumDomain : selectEnumDomainList) {
                    selectEnumDomain.setSel(false);
                }
                // RecyclerView throws IllegalStateException if notified while computing layout, so
                // in that case the refresh is posted to run afterwards.
                if (typeFilterRecycler.isComputingLayout()) {
                    typeFilterRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            typeFilterAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    typeFilterAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.title_iv_platform:
                Intent intent = new Intent(mContext, PlatformActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.new_add_snap:
                addQuickSnap();
                break;
            case R.id.snap_favorite:
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect = snapFavorite.isSelected();
                break;
            // Tapping time again flips between ASC (rise icon) and DESC (drop icon). Coming from
            // the name sort or no sort, it starts at ASC, and the name icon always returns to
            // neutral. Example: f_name DESC, tap time → f_lastmodifytime ASC with the rise icon,
            // then reload.
            case R.id.snap_time:
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_lastmodifytime);
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            // Mirrors the time sort with the fields swapped: repeat taps flip the order, a switch
            // from time starts at ASC, and the time icon is reset.
            case R.id.snap_name:
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == FilterBean.SortField.f_name) {
                        if (filterBean.getSort() == FilterBean.SortInfo.ASC) {
                            filterBean.setSort(FilterBean.SortInfo.DESC);
                            sortImgName.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(FilterBean.SortInfo.ASC);
                            sortImgName.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == FilterBean.SortField.f_lastmodifytime) {
                        sortImgName.setImageResource(R.mipmap.rise);
                        filterBean.setSort(FilterBean.SortInfo.ASC);
                    }
                } else {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(FilterBean.SortInfo.ASC);
                }
                filterBean.setSortField(FilterBean.SortField.f_name);
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            // "取消" on the back title puts both title texts back to their defaults. In delete mode
            // the click only leaves that mode; otherwise it goes back through backBtnClick.
            case R.id.title_back:
                if(titleTvBack.getText().equals("取消")){
                    titleTvBack.setText("返回");
                    titleRightTv.setText("管理");
                }
                if (showDel) {
                    showDel = false;
                    delLayout.setVisibility(View.GONE);
                    newUpLayout.setVisibility(View.VISIBLE);
                    if (loadMoreAdapter != null) {
                        loadMoreAdapter.notifyDataSetChanged();
                    }
                } else {
                    backBtnClick();
                }

                break;
            case R.id.title_right_tv:
                sync();
                break;
            // Both tab labels go through initTab, with index 0 for photos and 1 for sign-ins.
            case R.id.tv_patrol_photo:
                initTab(0);
                break;
            case R.id.tv_patrol_sign:
                initTab(1);
                break;
            case R.id.up_could_snap://一键上传
                // Request code 13 is sent both as an extra and as the result code. The cast needs
                // mContext to be a MainActivity, and patrolTaskNetBean must be non-null for the
                // plan and task id extras.
                Intent intent1 = new Intent(mContext, PatrolUploadActivity.class);
                intent1.putExtra("request_code",13);
                intent1.putExtra("jhid", patrolTaskNetBean.getPlanId());
                intent1.putExtra("xsrwid", patrolTaskNetBean.getId());
                intent1.putExtra("startTime", startTime);
                intent1.putExtra("endTime", endTime);
                ((MainActivity)mContext).startActivityForResult(intent1,13);
                break;
            // Views not matched by id land here. A clicked chip found in any of the three lists by
            // equals has its selection flipped; a view in none of them is ignored.
            default:
                for (View allView : allFilterViews) {
                    if (allView.equals(v)) {
                        allView.setSelected(!allView.isSelected());
                    }
                }
                for (View taskView : taskFilterViews) {
                    if (taskView.equals(v)) {
                        taskView.setSelected(!taskView.isSelected());
                    }
                }
                for (View shareView : shareFilterViews) {
                    if (shareView.equals(v)) {
                        shareView.setSelected(!shareView.isSelected());
                    }
                }
                break;
        }
    }
}
