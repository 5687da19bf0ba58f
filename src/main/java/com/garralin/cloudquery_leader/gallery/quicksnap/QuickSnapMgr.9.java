/*
 * Drives the clicks of a gallery list screen: leaving delete mode, sorting by time or name,
 * switching among four list categories, opening and applying a filter panel, deleting selected
 * entries, and creating a new entry at the device's current position. All of this works on one
 * shared FilterBean plus CURRENT_TYPE, which picks both the category and the set of filter views
 * in play. Each category keeps its own list of filter strings, and that list is handed to
 * filterBean whenever its tab is picked or its panel is confirmed. After any change to category,
 * sort or filters, the code calls initDatas to reload the list. The branches use handler,
 * taskLocAdapter, compositeDisposable and the bound views without null checks, so those must be
 * set before clicks arrive.
 */
package com.garralin.cloudquery_leader.gallery.quicksnap;

import android.app.ProgressDialog;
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
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.gallery.PlatformActivity;
import com.garralin.cloudquery_leader.gallery.adapter.TaskLocAdapter;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean.SortField;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean.SortInfo;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.TaskNameBean;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.upload.UploadActivity;
import com.garralin.cloudquery_leader.location.MyLocationOverlay;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;

import loadmore.LoadMoreAdapter;
import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import reactive.DownloadTask;
import reactive.Emitter;
import reactive.OnSubscribe;

import disposables.CompositeDisposable;
import disposables.Disposable;

import functions.ConsumerCallback;

/**
 * One click listener serves every control on the screen, and onClick dispatches on the view id;
 * views without a case of their own fall through to the default branch.
 */
public class QuickSnapMgr extends BaseUIMgr implements View.OnClickListener {
    private ImageView sortImgTime;//排序图标
    private ImageView sortImgName;//排序图标
    private TextView gdbhTv, kswfxcTv, zzxmgzTv, dzzhyhxcTv, jcjdTv, tdwfxcTv, wtjTv, sddyTv, phjgTv, clbzxcTv, ssp_my, ssp_share, nfspTv, ytjTv, qtTv;
    private TextView titleTvBack, titleRightTv;
    private LinearLayout newUpLayout, delLayout;
    private LinearLayout filterAllLl, filterParentLl, filterTaskLl, filterShareLl;
    private FrameLayout filterFrame;
    private LinearLayout snapFavorite;
    private RelativeLayout snapMyRl, snapTaskAllRl, snapTaskShareRl, taskRl;
    /**
     * True while the list is in delete mode; the back button and a confirmed delete both clear it
     * and swap delLayout back for newUpLayout.
     */
    private boolean showDel;
    /**
     * Shown in the "共筛选出…条" label after filters are applied; its value is read here and never
     * assigned here.
     */
    private int count;
    private CompositeDisposable compositeDisposable;
    private ProgressDialog mProgress;
    /**
     * The four category tabs; exactly one of them is marked selected by the tab cases in onClick.
     */
    private List<View> secondTitles = new ArrayList<>();
    private LoadMoreAdapter loadMoreAdapter;
    /**
     * The entries backing loadMoreAdapter; deletion removes selected items from this list in place
     * and then notifies the adapter.
     */
    private List<Gallery> galleries = new ArrayList<>();
    /**
     * One buffer shared by all GalleryDbManager calls here; its text becomes the toast or error
     * message whenever a call reports failure.
     */
    StringBuffer error = new StringBuffer();
    // 1009 全部, 1008 我的, 1007 任务, 1006 共享
    private int CURRENT_TYPE = 1009;
    /**
     * Task-name choices for the task filter panel. Opening that panel only ever adds names to this
     * list and never removes any, so selection flags on names already present survive a refresh.
     */
    private List<TaskNameBean> taskNames = new ArrayList<>();
    /**
     * The single query state (sort field, direction, filter strings) that initDatas reloads with;
     * starts with no sort field, so the first sort tap always begins ascending.
     */
    private FilterBean filterBean = new FilterBean();
    /**
     * Posts and cancels hideNumView; it must be assigned before filters are applied, because the
     * ok branch calls it directly.
     */
    public Handler handler;
    /**
     * Filter tag views for the "all" and "mine" categories; both categories share these views but
     * save into separate string lists.
     */
    private List<View> views = new ArrayList<>();
    /**
     * Cleared when the panel opens and toggled in the default branch, yet never read by ok or used
     * to restore a selection.
     */
    private List<View> allFilterViews = new ArrayList<>();
    private List<View> taskFilterViews = new ArrayList<>();
    private List<View> shareFilterViews = new ArrayList<>();
    /**
     * Saved filter strings, one list per category. Each holds the trimmed text of the tag views
     * selected when ok was pressed, and the matching tab passes it back to filterBean.
     */
    private List<String> allFilterStr = new ArrayList<>();
    private List<String> myFilterStr = new ArrayList<>();
    private List<String> taskFilterStr = new ArrayList<>();
    private List<String> shareFilterStr = new ArrayList<>();
    /**
     * Mirrors the favorite toggle as the user clicks it, while organCollect is what the favorite
     * view is restored from each time the panel opens.
     */
    private Boolean isCollect = false;
    private boolean organCollect = false;
    private TaskLocAdapter taskLocAdapter;
    private TextView reset, ok, tv_filter, tv_filter_num;
    /**
     * Hides the filter-count label; it lives in a field so the ok branch can cancel a pending post
     * before scheduling a new one.
     */
    private Runnable hideNumView = new Runnable() {
        @Override
        public void run() {
            tv_filter_num.setVisibility(View.GONE);
        }
    };


    /**
     * Dispatches by view id. Several branches end by calling initDatas after changing filterBean
     * or CURRENT_TYPE, which is how the list picks up the change.
     */
    @Override
    public void onClick(View v) {
        // Ids checked below are layout resource ids, so each case matches one specific control;
        // ids with no case go to the default branch.
        int clickId = v.getId();
        switch (clickId) {
            case R.id.title_back:
                // Resets the title texts from their delete-mode labels back to "返回" and "管理"
                // before deciding whether this tap leaves delete mode or leaves the screen.
                if (titleTvBack.getText().equals("取消")) {
                    titleTvBack.setText("返回");
                    titleRightTv.setText("管理");
                }
                // In delete mode, back only leaves the mode and redraws the list, hiding the
                // selection marks; otherwise it goes through backBtnClick.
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

            case R.id.cloudservices_right_tv:
                sync();
                break;
            case R.id.gallery_list_tv_search:
                searchByName();
                break;
            case R.id.cloudservice_time:
                // Tapping time sort has three outcomes. If the list is already sorted by time, the
                // direction flips (ASC becomes DESC with the drop icon, anything else becomes
                // ASC). If it was sorted by name or had no sort, it starts ascending.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == SortField.f_lastmodifytime) {
                        if (filterBean.getSort() == SortInfo.ASC)
                        {
                            filterBean.setSort(SortInfo.DESC);
                            sortImgTime.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(SortInfo.ASC);
                            sortImgTime.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == SortField.f_name) {
                        sortImgTime.setImageResource(R.mipmap.rise);
                        filterBean.setSort(SortInfo.ASC);
                    }
                } else {
                    sortImgTime.setImageResource(R.mipmap.rise);
                    filterBean.setSort(SortInfo.ASC);
                }
                // The field is set after the direction is picked, because the checks above need
                // the previous field. The name icon then goes back to the neutral sort image, so
                // only one column shows a direction.
                filterBean.setSortField(SortField.f_lastmodifytime);
                sortImgName.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.snap_filter:
            case R.id.del_layout:
                // snap_filter and del_layout share one case label, and this id check splits them
                // into the delete path and the filter-panel path.
                if (v.getId() == R.id.del_layout) {
                    List<Gallery> selectGalleries = new ArrayList<>();
                    // Collects the checked entries only to see whether any exist; an empty result
                    // shows a toast and returns without opening the dialog.
                    if (galleries.size() != 0) {
                        for (Gallery galleriesBean : galleries) {
                            if (galleriesBean.isSelected()) {
                                selectGalleries.add(galleriesBean);
                            }
                        }
                    }
                    if (selectGalleries.size() == 0) {
                        Toast.makeText(mContext, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The delete runs only from setConfirm; cancel just closes the dialog and
                    // leaves both the selection and delete mode as they are.
                    showComfrimDlg("是否确定删除？", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();
                            if (galleries.size() != 0) {
                                // An explicit Iterator is used so entries can be removed while the
                                // list is being walked; calling galleries.remove inside a for-each
                                // would throw ConcurrentModificationException.
                                Iterator<Gallery> iterator = galleries.iterator();
                                while (iterator.hasNext()) {
                                    Gallery galleriesBean = iterator.next();
                                    if (galleriesBean.isSelected()) {
                                        // Deletes the entry and its related records by id. On a
                                        // false result, the shared error buffer's text is shown as
                                        // a toast.
                                        if (!GalleryDbManager.getInstance(mContext).deleteGalleryAndOperRecord(galleriesBean.getId(), error)) {
                                            Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
                                        }
                                        // The entry leaves the in-memory list after the delete
                                        // call whatever that call returned.
                                        iterator.remove();
                                    }
                                }
                            }
                            // After a confirmed delete the screen leaves delete mode and resets
                            // the title texts, then the adapter redraws from the trimmed list.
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
                } else if (v.getId() == R.id.snap_filter) {
                    // The panel is rebuilt only when it is hidden; a tap while it is showing
                    // changes nothing. The panel closes through ok or a tap on filter_frame.
                    if (filterFrame.getVisibility() == View.GONE) {
                        if (filterBean != null) {
                            // Every tag view is unselected first, so that only the strings saved
                            // in filterBean end up selected. Unapplied toggles from an earlier
                            // visit are discarded this way.
                            for (View statusView : views) {
                                statusView.setSelected(false);
                            }
                            for (View statusView : allFilterViews) {
                                statusView.setSelected(false);
                            }
                            for (View statusView : taskFilterViews) {
                                statusView.setSelected(false);
                            }
                            for (View statusView : shareFilterViews) {
                                statusView.setSelected(false);
                            }
                            // The favorite view is restored from organCollect, not from isCollect.
                            snapFavorite.setSelected(organCollect);
                            // Selection is restored by matching each saved string against the
                            // trimmed text of the current category's tag views. This works because
                            // ok saves exactly that trimmed text, and the first match wins.
                            List<String> filters = filterBean.getFilters();
                            if (filters != null) {
                                for (String str : filters) {
                                    if (CURRENT_TYPE == 1006) {
                                        for (View statusView : shareFilterViews) {
                                            if (str.equals(((TextView) statusView).getText().toString().trim())) {
                                                statusView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if (CURRENT_TYPE == 1009) {
                                        // The 1009 and 1008 categories both match against views,
                                        // since they share one set of tag views.
                                        for (View statusView : views) {
                                            if (str.equals(((TextView) statusView).getText().toString().trim())) {
                                                statusView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if (CURRENT_TYPE == 1007) {
                                        for (View statusView : taskFilterViews) {
                                            if (str.equals(((TextView) statusView).getText().toString().trim())) {
                                                statusView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if (CURRENT_TYPE == 1008) {
                                        for (View statusView : views) {
                                            if (str.equals(((TextView) statusView).getText().toString().trim())) {
                                                statusView.setSelected(true);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        filterFrame.setVisibility(View.VISIBLE);
                        // Shows the one filter layout that fits the category; filterAllLl stays
                        // hidden in every branch here.
                        if (CURRENT_TYPE == 1009 || CURRENT_TYPE == 1008) {
                            filterAllLl.setVisibility(View.GONE);
                            filterParentLl.setVisibility(View.VISIBLE);
                            filterTaskLl.setVisibility(View.GONE);
                            filterShareLl.setVisibility(View.GONE);
                        } else if (CURRENT_TYPE == 1007) {
                            filterAllLl.setVisibility(View.GONE);
                            filterParentLl.setVisibility(View.GONE);
                            filterTaskLl.setVisibility(View.VISIBLE);
                            filterShareLl.setVisibility(View.GONE);
                            // Reads task names from the database into a temporary list and merges
                            // any new ones into taskNames, so names already present keep their
                            // checked state.
                            List<TaskNameBean> taskNamesTemp = new ArrayList<>();
                            GalleryDbManager.getInstance(mContext).getAllTaskTypes(taskNamesTemp, error);
                            // The merge runs only when the database returns more names than are
                            // held. For example, 3 stored against 2 held adds the one missing
                            // name, unchecked; equal counts skip the merge even if the names
                            // differ.
                            if (taskNamesTemp.size() > taskNames.size()) {
                                List<TaskNameBean> addTaskNames = new ArrayList<>();
                                for (int i = 0; i < taskNamesTemp.size(); i++) {
                                    TaskNameBean taskNameBean = taskNamesTemp.get(i);
                                    boolean isContain = false;
                                    // Comparison is by task name; the scan goes on after a match,
                                    // which only affects the work done, not the result.
                                    for (int j = 0; j < taskNames.size(); j++) {
                                        if (taskNameBean.getTaskName().equals(taskNames.get(j).getTaskName())) {
                                            isContain = true;
                                        }
                                    }
                                    if (!isContain) {
                                        addTaskNames.add(new TaskNameBean(false, taskNameBean.getTaskName()));
                                    }
                                }
                                taskNames.addAll(addTaskNames);
                            }
                            // taskLocAdapter is used here without the null check that the reset
                            // branch applies.
                            taskLocAdapter.notifyDataSetChanged();
                        } else if (CURRENT_TYPE == 1006) {
                            filterAllLl.setVisibility(View.GONE);
                            filterParentLl.setVisibility(View.GONE);
                            filterTaskLl.setVisibility(View.GONE);
                            filterShareLl.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case R.id.snap_favorite:
                // The favorite toggle updates isCollect at once, but the list is only reloaded
                // through other actions.
                snapFavorite.setSelected(!snapFavorite.isSelected());
                isCollect = snapFavorite.isSelected();
                break;
            case R.id.sddy_tv:
                // Each tag view flips its own selected state; the selection is only read back when
                // ok scans the view lists for the current category.
                sddyTv.setSelected(!sddyTv.isSelected());
                break;
            case R.id.zzxmgz_tv:
                zzxmgzTv.setSelected(!zzxmgzTv.isSelected());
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
            case R.id.phjg_tv:
                phjgTv.setSelected(!phjgTv.isSelected());
                break;
            case R.id.qt_tv:
                qtTv.setSelected(!qtTv.isSelected());
                break;
            case R.id.gdbh_tv:
                gdbhTv.setSelected(!gdbhTv.isSelected());
                break;
            case R.id.kswfxc_tv:
                kswfxcTv.setSelected(!kswfxcTv.isSelected());
                break;
            case R.id.dzzhyhxc_tv:
                dzzhyhxcTv.setSelected(!dzzhyhxcTv.isSelected());
                break;
            case R.id.clbzxc_tv:
                clbzxcTv.setSelected(!clbzxcTv.isSelected());
                break;
            case R.id.tdwfxc_tv:
                tdwfxcTv.setSelected(!tdwfxcTv.isSelected());
                break;
            case R.id.wtj_tv:
                wtjTv.setSelected(!wtjTv.isSelected());
                break;
            case R.id.ytj_tv:
                ytjTv.setSelected(!ytjTv.isSelected());
                break;
            case R.id.nfsp_tv:
                nfspTv.setSelected(!nfspTv.isSelected());
                break;
            case R.id.snap_my_rl:
                // Marks only the tapped tab as selected, since equals on views is identity. It
                // then swaps in that category's saved filter list and reloads.
                for (View secondTitle : secondTitles) {
                    secondTitle.setSelected(secondTitle.equals(snapMyRl));
                }
                CURRENT_TYPE = 1008;
                // Handing over the category's own list means switching tabs back restores the
                // filters last applied to that category.
                filterBean.setFilters(myFilterStr);
                initDatas();
                break;
            case R.id.snap_task_share_rl:
                for (View secondTitle : secondTitles) {
                    secondTitle.setSelected(secondTitle.equals(snapTaskShareRl));
                }
                CURRENT_TYPE = 1006;
                filterBean.setFilters(shareFilterStr);
                initDatas();
                break;
            case R.id.snap_task_all_rl:
                for (View secondTitle : secondTitles) {
                    secondTitle.setSelected(secondTitle.equals(snapTaskAllRl));
                }
                CURRENT_TYPE = 1009;
                filterBean.setFilters(allFilterStr);
                initDatas();
                break;
            case R.id.task_rl:
                for (View secondTitle : secondTitles) {
                    secondTitle.setSelected(secondTitle.equals(taskRl));
                }
                CURRENT_TYPE = 1007;
                filterBean.setFilters(taskFilterStr);
                initDatas();
                break;
            case R.id.snap_name:
                // Mirror of the time-sort case: a repeat tap flips the direction, and a switch
                // from time sort or no sort starts ascending.
                if (filterBean.getSortField() != null) {
                    if (filterBean.getSortField() == SortField.f_name) {
                        if (filterBean.getSort() == SortInfo.ASC) {
                            filterBean.setSort(SortInfo.DESC);
                            sortImgName.setImageResource(R.mipmap.drop);
                        } else {
                            filterBean.setSort(SortInfo.ASC);
                            sortImgName.setImageResource(R.mipmap.rise);
                        }
                    } else if (filterBean.getSortField() == SortField.f_lastmodifytime) {
                        sortImgName.setImageResource(R.mipmap.rise);
                        filterBean.setSort(SortInfo.ASC);
                    }
                } else {
                    sortImgName.setImageResource(R.mipmap.rise);
                    filterBean.setSort(SortInfo.ASC);
                }
                // The time icon is reset to neutral so only the name column shows a direction.
                filterBean.setSortField(SortField.f_name);
                sortImgTime.setImageResource(R.mipmap.sort);
                initDatas();
                break;
            case R.id.up_could_snap:
                //上传
                Intent intent = new Intent(mContext, UploadActivity.class);
                // The request code 13 goes both into the extra and into startActivityForResult;
                // mContext must be a MainActivity, otherwise the cast throws ClassCastException.
                // The result is delivered to MainActivity.
                intent.putExtra("request_code", 13);
                ((MainActivity)mContext).startActivityForResult(intent, 13);
                break;
            case R.id.new_add_snap:
                // A true result from the permission check ends handling here, before any position
                // is read.
                if (isSetLocatePermission()) return;
                // Both the overlay and its position can be missing, and each case shows the same
                // "未获取到当前位置" toast.
                MyLocationOverlay myLocationOverlay = mApp.getMyLocationOverlay();
                if (myLocationOverlay != null) {
                    GeoPoint myLocation = mApp.getMyLocationOverlay().getMyLocation();
                    if (myLocation != null) {
                        final Gallery galleryNew = new Gallery();
                        galleryNew.setId(UUID.randomUUID().toString());
                        // GeoPoint holds degrees times one million as integers, and dividing by
                        // 1000000.0 forces double division; for example 116397128 becomes
                        // 116.397128.
                        galleryNew.setLon(myLocation.getLongitudeE6() / 1000000.0);
                        galleryNew.setLat(myLocation.getLatitudeE6() / 1000000.0);
                        //生成存储目录
                        String snapDirStr = galleryNew.getId();
                        creatSnapDir(snapDirStr);
                        long currentTimeMillis = System.currentTimeMillis();

                        // Creation and modification times start equal, both as the current epoch
                        // milliseconds in string form.
                        galleryNew.setCreatTime(String.valueOf(currentTimeMillis));
                        galleryNew.setLastModifyTime(String.valueOf(currentTimeMillis));

                        // One dialog is created lazily and reused; it is made non-cancelable so
                        // the user cannot dismiss it before the name lookup reports back.
                        if (mProgress == null)
                            mProgress = new ProgressDialog(mContext);
                        mProgress.setCancelable(false);
                        mProgress.setCanceledOnTouchOutside(false);
                        mProgress.setMessage("请稍后...");
                        mProgress.show();
                        // The name lookup runs inside subscribe. On success it emits the name once
                        // and completes; on failure it signals an error that carries the shared
                        // error text.
                        Disposable disposable = DownloadTask.create(new OnSubscribe<String>() {
                            @Override
                            public void subscribe(Emitter<String> emitter) throws Exception {
                                StringBuffer sb = new StringBuffer();
                                if (GalleryDbManager.getInstance(mContext).getGalleryName(mApp, galleryNew.getLon(), galleryNew.getLat(), sb, error)) {
                                    emitter.onNext(sb.toString());
                                    emitter.onComplete();
                                } else {
                                    // The error is signalled only while the subscription is still
                                    // live, so a disposed subscription is not notified.
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(new Throwable("获取默认名称失败！" + error.toString()));
                                    }
                                }
                            }
                        }).compose(RxJavaUtil.transformerToMain()).subscribe(new ConsumerCallback<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                galleryNew.setName(s);
                                // A result of -1 from getGallerySize means failure: the message is
                                // shown and the number label is skipped, but the entry still
                                // opens.
                                int size = GalleryDbManager.getInstance(mContext).getGallerySize(error);
                                if (size == -1) {
                                    ToastUtil.showMsgInCenterLong(mContext, "getGallerySize获取随手拍数目出错：" + error);
                                } else {
                                    String galleryName;
                                    // The label is the next number after the current count,
                                    // zero-padded below ten. A count of 3 gives "04号", 8 gives
                                    // "09号", and 9 gives "10号".
                                    if (size < 9) {
                                        galleryName = "0" + (++size) + "号";
                                    } else {
                                        galleryName = (++size) + "号";
                                    }
                                    galleryNew.setGalleryName(galleryName);
                                }
                                // This screen is hidden before the detail manager shows the new,
                                // unsaved entry.
                                hiddenLayout();
                                mUiMgr.getSnapDetailMgr().showLayout(galleryNew, false, true, false, false, null, null, null);
                            }
                        }, new ConsumerCallback<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.dismiss();
                                }
                                // On failure only the dialog is dismissed and the message shown;
                                // the directory made earlier for this entry stays in place.
                                Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Registered in compositeDisposable so this pending lookup can be disposed
                        // along with the others the container holds.
                        compositeDisposable.add(disposable);
                    } else {
                        Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "未获取到当前位置", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.title_iv_platform:
                Intent platformIntent = new Intent(mContext, PlatformActivity.class);
                mContext.startActivity(platformIntent);
                break;
            case R.id.reset:
                // Reset only clears the on-screen selection; nothing is saved to filterBean or
                // reloaded until ok is pressed.
                if (CURRENT_TYPE == 1009) {
                    for (View statusView : views) {
                        statusView.setSelected(false);
                    }
                } else if (CURRENT_TYPE == 1008) {
                    for (View statusView : views) {
                        statusView.setSelected(false);
                    }
                } else if (CURRENT_TYPE == 1007) {
                    for (View taskFilterView : taskFilterViews) {
                        taskFilterView.setSelected(false);
                    }
                    for (TaskNameBean taskName : taskNames) {
                        taskName.setSelect(false);
                    }
                    if (taskLocAdapter != null) {
                        taskLocAdapter.notifyDataSetChanged();
                    }
                    // The task and share categories return early, so the favorite toggle and
                    // isCollect are cleared only for the 1009 and 1008 categories.
                    return;
                } else if (CURRENT_TYPE == 1006) {
                    for (View taskFilterView : shareFilterViews) {
                        taskFilterView.setSelected(false);
                    }
                    return;
                } else {
                    return;
                }
                snapFavorite.setSelected(false);
                isCollect = false;
                break;
            case R.id.ok:
                // Rebuilds the current category's saved list from the tag views selected right
                // now, then hands it to filterBean. Its earlier contents are cleared first so
                // deselected tags drop out.
                if (CURRENT_TYPE == 1009) {
                    allFilterStr.clear();
                    for (View adapter : views) {
                        if (adapter.isSelected()) {
                            allFilterStr.add(((TextView)adapter).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(allFilterStr);
                } else if (CURRENT_TYPE == 1008) {
                    myFilterStr.clear();
                    for (View adapter : views) {
                        if (adapter.isSelected()) {
                            myFilterStr.add(((TextView)adapter).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(myFilterStr);
                } else if (CURRENT_TYPE == 1007) {
                    taskFilterStr.clear();
                    for (View taskFilterView : taskFilterViews) {
                        if (taskFilterView.isSelected()) {
                            taskFilterStr.add(((TextView)taskFilterView).getText().toString().trim());
                        }
                    }
                    // Checked task names are added after the selected tag texts, so the task
                    // filter mixes both kinds of string in one list.
                    for (TaskNameBean taskName : taskNames) {
                        if (taskName.isSelect()) {
                            taskFilterStr.add(taskName.getTaskName());
                        }
                    }
                    filterBean.setFilters(taskFilterStr);
                } else if (CURRENT_TYPE == 1006) {
                    shareFilterStr.clear();
                    for (View taskFilterView : shareFilterViews) {
                        if (taskFilterView.isSelected()) {
                            shareFilterStr.add(((TextView)taskFilterView).getText().toString().trim());
                        }
                    }
                    filterBean.setFilters(shareFilterStr);
                }
                // The panel is hidden before initDatas reloads the list with the new filters.
                filterFrame.setVisibility(View.GONE);
                initDatas();
                // The label shows "有筛选" in orange while any filter string is active and goes back
                // to the plain grey "筛选" otherwise.
                if(filterBean.getFilters() != null && filterBean.getFilters().size() > 0) {
                    tv_filter.setTextColor(Color.parseColor("#DD590F"));
                    tv_filter.setText("有筛选");
                    // Removing the pending hide before posting a new one makes repeated applies
                    // restart the 3000 ms timer, instead of an earlier post hiding the label too
                    // soon.
                    handler.removeCallbacks(hideNumView);
                    tv_filter_num.setText("共筛选出" + count + "条");
                    tv_filter_num.setVisibility(View.VISIBLE);
                    handler.postDelayed(hideNumView, 3000);

                } else {
                    tv_filter.setText("筛选");
                    tv_filter.setTextColor(Color.parseColor("#333333"));
                    tv_filter_num.setVisibility(View.GONE);
                }
                break;
            case R.id.filter_frame:
                // A tap on the panel's background closes it without applying; the next opening
                // restores the selection from filterBean.
                if (filterFrame.getVisibility() == View.VISIBLE) {
                    filterFrame.setVisibility(View.GONE);
                }
                break;
            default:
                // Tag views that have no case of their own are found by identity in the three
                // lists, and the clicked one has its selected state flipped.
                for (View statusView : allFilterViews) {
                    if (statusView.equals(v)) {
                        statusView.setSelected(!statusView.isSelected());
                    }
                }
                for (View taskFilterView : taskFilterViews) {
                    if (taskFilterView.equals(v)) {
                        taskFilterView.setSelected(!taskFilterView.isSelected());
                    }
                }
                for (View shareFilterView : shareFilterViews) {
                    if (shareFilterView.equals(v)) {
                        shareFilterView.setSelected(!shareFilterView.isSelected());
                    }
                }
                break;
        }
    }

}
