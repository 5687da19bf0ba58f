/*
 * Wires the click handlers of a daily-task list screen, and most of them branch on the string id
 * of the current business held in mTaskBiz. The three segment buttons edit the shared filter
 * strings in mFilterBean and then reload with initDatas. The filter button either opens a popup or
 * shows a chip panel whose chips are reselected from those same strings. The new button builds a
 * fresh project and its first record for the current business, creates the project directory and
 * hands both to the detail manager; business "5" first looks up a default name asynchronously.
 * Other buttons switch to the map manager, rerun the name search or start the upload activity, so
 * mTaskBiz must be set before any listener registered by initClick fires.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.dailytask.bean.DczfLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.LzgdLevelDef;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskWjbsTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXcJgTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbTb;
import com.garralin.cloudquery_leader.dailytask.upload.TaskUploadActivity;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.RxJavaUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwEditText;

import garralin.tdtlibrary.util.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import io.reactivex.functions.Consumer;

/**
 * List-screen manager; navigation goes through mUiMgr, and every hand-off to another manager calls
 * hiddenLayout before the target manager's showLayout.
 */
public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener
{

    private View backView;
    /**
     * Holds the subscription of the default-name lookup started by the new button, so that pending
     * work can be disposed as a group instead of left running.
     */
    private CompositeDisposable compositeDisposable;
    private View view_title_right;
    private TextView tv_search;
    private GwEditText et_searchkey;
    private View view_sort_time;
    private View view_dczf_all;
    private View view_dczf_xf;
    private View view_dczf_my;
    private View view_new;
    private View view_upload;
    private View view_filter;
    /**
     * Shared filter state: a list of filter strings written by the segment buttons and read back
     * when the chip panel opens; it may be null, and the segment handlers create it when needed.
     */
    private FilterBean mFilterBean;
    /**
     * Created on the first default-name lookup and reused after that; it is dismissed in both the
     * success callback and the error callback.
     */
    private ProgressDialog mProgress;
    /**
     * Its id string picks the branch in nearly every handler; the handlers call getId without a
     * null check, so this must be assigned before any click is delivered.
     */
    private TaskBiz mTaskBiz;
    /**
     * Passed on, together with mTaskBiz, when switching to the map view.
     */
    private TaskPrj mTaskPrj;
    /**
     * Container of the chip panel; the filter button opens it only while its visibility is GONE.
     */
    private FrameLayout filterFrame;
    /**
     * Status row, shown for biz ids "2" to "5" and hidden for the group formed by "6", "-7" and
     * "7".
     */
    private View ly_filter_status;
    private View ly_filter_wjbs;
    private View ly_filter_rcxc;
    private View ly_filter_dczf;
    private View ly_filter_xmjg;
    private View ly_filter_xfjb;
    /**
     * Chip lists, one per business group. Each entry is cast to TextView when chips are
     * reselected, so only TextView chips may be added. A chip counts as matching when its trimmed
     * text equals a filter string.
     */
    private List<View> wjbsFilterViews = new ArrayList<>();
    private List<View> rcxcFilterViews = new ArrayList<>();
    private List<View> xmjgFilterViews = new ArrayList<>();
    private List<View> xfjbFilterViews = new ArrayList<>();
    private List<View> dczfFilterViews = new ArrayList<>();
    /**
     * Error buffer passed into the GalleryDbManager count and name calls; its text is appended to
     * the toasts shown when one of those lookups fails.
     */
    StringBuffer strErr = new StringBuffer();


    /**
     * Registers one anonymous listener per control; every view field must already be bound,
     * because each registration dereferences it.
     */
    private void initClick()
    {
        backView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                backBtnClick();
            }
        });

        view_title_right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //切换到地图
                hiddenLayout();
                // This list is hidden first; the map manager is then shown and only afterwards
                // receives the current business and project through setData.
                mUiMgr.getDailyTaskTbMapMgr().showLayout();
                mUiMgr.getDailyTaskTbMapMgr().setData(mTaskBiz, mTaskPrj);
            }
        });

        // Tapping search and clearing the edit text both call searchByName, so clearing the key
        // starts a new search immediately.
        tv_search.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                searchByName();
            }
        });

        et_searchkey.setOnClearListener(new GwEditText.OnClearListener()
        {
            @Override
            public void OnClear()
            {
                searchByName();
            }
        });

        view_sort_time.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                changeTimeSortType();
            }
        });

        // The three segment buttons behave as a radio group: a handler does nothing when its
        // button is already selected; otherwise it selects that button, deselects the other two,
        // edits mFilterBean and reloads.
        view_dczf_all.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!view_dczf_all.isSelected())
                {
                    view_dczf_all.setSelected(true);
                    view_dczf_xf.setSelected(false);
                    view_dczf_my.setSelected(false);

                    //全部查询时，要是有"我的"删除，不要"房屋"

                    if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("我的"))
                    {
                        // The all view drops the personal "我的" restriction; List.remove(Object)
                        // deletes only the first equal entry.
                        mFilterBean.getFilters().remove("我的");
                    }

                    // For biz id "7" the all view also swaps "房屋" for "图斑". Example: filters [我的,
                    // 房屋] become [房屋] and then [图斑]. An existing "内业web端下发" entry is left
                    // untouched by this handler.
                    if ("7".equals(mTaskBiz.getId()) && mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("房屋"))
                    {
                        mFilterBean.getFilters().remove("房屋");
                        //图斑添加
                        mFilterBean.getFilters().add("图斑");
                    }


                    // Reload happens only after the selection has changed and the filter list has
                    // been edited.
                    initDatas();
                }
            }
        });

        view_dczf_xf.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!view_dczf_xf.isSelected())
                {
                    view_dczf_xf.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_my.setSelected(false);

                    //不要我的
                    if (mFilterBean == null)
                    {
                        // A new bean gets its own ArrayList, so later add and remove calls work on
                        // a mutable list.
                        mFilterBean = new FilterBean();
                        List<String> filters = new ArrayList<>();
                        filters.add("内业web端下发");
                        mFilterBean.setFilters(filters);

                    } else
                    {
                        if (CollectionUtil.isEmpty(mFilterBean.getFilters()))//没有
                        {
                            List<String> filters = new ArrayList<>();
                            filters.add("内业web端下发");
                            mFilterBean.setFilters(filters);

                        } else//有就判断删除保存就行
                        {
                            // If "内业web端下发" is already present, nothing changes, including any
                            // "我的". "我的" is removed only in the same step that adds the string.
                            // Example: [我的] becomes [我的, 内业web端下发] and then [内业web端下发].
                            if (!mFilterBean.getFilters().contains("内业web端下发"))
                            {
                                mFilterBean.getFilters().add("内业web端下发");
                                if (mFilterBean.getFilters().contains("我的"))
                                {
                                    mFilterBean.getFilters().remove("我的");
                                }
                            }

                        }

                    }

                    initDatas();
                }
            }
        });

        view_dczf_my.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (!view_dczf_my.isSelected())
                {
                    view_dczf_my.setSelected(true);
                    view_dczf_all.setSelected(false);
                    view_dczf_xf.setSelected(false);

                    //要我的
                    if ("7".equals(mTaskBiz.getId()))
                    {
                        // For biz id "7" the personal view swaps "图斑" for "房屋" instead of adding
                        // "我的". If the bean, the list or "图斑" is missing, the list is left exactly
                        // as it was.
                        if (mFilterBean != null && mFilterBean.getFilters() != null && mFilterBean.getFilters().contains("图斑"))
                        {
                            mFilterBean.getFilters().remove("图斑");
                            //房屋添加
                            mFilterBean.getFilters().add("房屋");
                        }
                    } else
                    {
                        // Other businesses mirror the handler above with the roles swapped: "我的"
                        // is ensured, and "内业web端下发" is removed only when "我的" was added in this
                        // call. Example: [内业web端下发] becomes [我的].
                        if (mFilterBean == null)
                        {
                            mFilterBean = new FilterBean();
                            List<String> filters = new ArrayList<>();
                            filters.add("我的");
                            mFilterBean.setFilters(filters);
                        } else
                        {
                            if (CollectionUtil.isEmpty(mFilterBean.getFilters()))//没有
                            {
                                List<String> filters = new ArrayList<>();
                                filters.add("我的");
                                mFilterBean.setFilters(filters);
                            } else//有就判断删除保存就行
                            {
                                if (!mFilterBean.getFilters().contains("我的"))
                                {
                                    mFilterBean.getFilters().add("我的");
                                    if (mFilterBean.getFilters().contains("内业web端下发"))
                                    {
                                        mFilterBean.getFilters().remove("内业web端下发");
                                    }
                                }
                            }
                        }
                    }
                    initDatas();
                }
            }
        });

        view_filter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Biz id "1" uses a popup anchored on the filter button. Every other id uses the
                // inline chip panel, and a tap while that panel is not GONE does nothing.
                if ("1".equals(mTaskBiz.getId()))
                {
                    showFilterPopWindow(view_filter);
                } else
                {
                    // The chips are reset and reselected only when a filter bean exists. The frame
                    // is made visible either way, and initBatchRecycler below still runs.
                    if (filterFrame.getVisibility() == View.GONE)
                    {
                        //赋值
                        if (mFilterBean != null)
                        {
                            //先全部初始化
                            for (View wjbsView : wjbsFilterViews)
                            {
                                // All five chip groups are cleared, not only the current
                                // business's, so a chip selected for another business never stays
                                // lit.
                                wjbsView.setSelected(false);
                            }
                            for (View rcxcView : rcxcFilterViews)
                            {
                                rcxcView.setSelected(false);
                            }
                            for (View xmjgView : xmjgFilterViews)
                            {
                                xmjgView.setSelected(false);
                            }
                            for (View xfjbView : xfjbFilterViews)
                            {
                                xfjbView.setSelected(false);
                            }
                            for (View dczfView : dczfFilterViews)
                            {
                                dczfView.setSelected(false);
                            }

                            //再根据筛选条件选中
                            List<String> filters = mFilterBean.getFilters();
                            // Each filter string selects at most one chip: the first chip in the
                            // current group whose trimmed text equals it. Strings with no matching
                            // chip are skipped.
                            if (filters != null && filters.size() > 0)
                            {
                                for (String filterStr : filters)
                                {
                                    // The id test runs again for every filter string; an id that
                                    // matches none of these branches selects no chip.
                                    if ("2".equals(mTaskBiz.getId()))
                                    {
                                        for (View wjbsView : wjbsFilterViews)
                                        {
                                            if (filterStr.equals(((TextView) wjbsView).getText().toString().trim()))
                                            {
                                                wjbsView.setSelected(true);
                                                break;
                                            }
                                        }

                                    } else if ("3".equals(mTaskBiz.getId()))
                                    {
                                        for (View rcxcView : rcxcFilterViews)
                                        {
                                            if (filterStr.equals(((TextView) rcxcView).getText().toString().trim()))
                                            {
                                                rcxcView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if ("4".equals(mTaskBiz.getId()))
                                    {
                                        for (View xmjgView : xmjgFilterViews)
                                        {
                                            if (filterStr.equals(((TextView) xmjgView).getText().toString().trim()))
                                            {
                                                xmjgView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if ("5".equals(mTaskBiz.getId()))
                                    {
                                        for (View xfjbView : xfjbFilterViews)
                                        {
                                            if (filterStr.equals(((TextView) xfjbView).getText().toString().trim()))
                                            {
                                                xfjbView.setSelected(true);
                                                break;
                                            }
                                        }
                                    } else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId()))
                                    {
                                        // Ids "6", "-7" and "7" share the dczf chip group.
                                        for (View dczfView : dczfFilterViews)
                                        {
                                            if (filterStr.equals(((TextView) dczfView).getText().toString().trim()))
                                            {
                                                dczfView.setSelected(true);
                                                break;
                                            }
                                        }
                                    }
                                }

                            }
                        }

                            filterFrame.setVisibility(View.VISIBLE);

                            // Exactly one chip-group row is shown for each listed business. For
                            // any other id the frame opens with its rows left as they were.
                            if ("2".equals(mTaskBiz.getId()))//违建别墅
                            {
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.VISIBLE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.GONE);

                            } else if ("3".equals(mTaskBiz.getId()))//日常巡查
                            {
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.VISIBLE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.GONE);
                            } else if ("4".equals(mTaskBiz.getId()))//项目监管
                            {
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.VISIBLE);
                                ly_filter_xfjb.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.GONE);

                            } else if ("5".equals(mTaskBiz.getId()))//信访举报
                            {
                                ly_filter_status.setVisibility(View.VISIBLE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.VISIBLE);
                                ly_filter_dczf.setVisibility(View.GONE);

                            } else if ("6".equals(mTaskBiz.getId()) || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId()))
                            {
                                ly_filter_status.setVisibility(View.GONE);
                                ly_filter_wjbs.setVisibility(View.GONE);
                                ly_filter_rcxc.setVisibility(View.GONE);
                                ly_filter_xmjg.setVisibility(View.GONE);
                                ly_filter_xfjb.setVisibility(View.GONE);
                                ly_filter_dczf.setVisibility(View.VISIBLE);
                            }
                        initBatchRecycler();

                    }

                }

            }
        });

        view_new.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both stay null in branch "5", which builds its own effectively final objects so
                // the asynchronous callbacks can capture them.
                Gallery gallery = null;
                TaskPrj prj = null;
                if ("2".equals(mTaskBiz.getId()))//违建别墅
                {
                    //prj
                    prj = new TaskWjbsPrj();
                    // The project id names the directory created next, so it has to be set before
                    // creatPrjDir is called.
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("2");

                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));
                    prj.setUserid(mApp.getUserID());

                    //编号和name
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getWjbsPrjSize(strErr);
                    // A count of -1 marks a failed lookup: a toast shows strErr, and the detail
                    // still opens with the project name and number unset.
                    if (size == -1)
                    {
                        ToastUtil.showMsgInCenterLong(mContext, "getWjbsPrjSize获取违建别墅项目数目出错：" + strErr);
                    } else
                    {
                        // The number is padded to two digits by hand. Size 3 gives "04" and "04号",
                        // size 9 gives "10", and from size 99 on the number simply grows longer,
                        // for example "100".
                        if (size < 9)
                        {
                            prj.setPrjName("0" + (size + 1) + "号");
                            prj.setPrjNum("0" + (size + 1));
                        } else
                        {
                            prj.setPrjName("" + (size + 1) + "号");
                            prj.setPrjNum("" + (size + 1));
                        }
                    }

                    //gallery
                    gallery = new TaskWjbsTb();
                    gallery.setId(UUID.randomUUID().toString());
                    // The record points to its project through prjid and reuses the project's
                    // creation time, so both carry the same millisecond timestamp.
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("2");
                    gallery.setCreatTime(String.valueOf(createTime));
                    gallery.setMyCreate(true);

                    //切换
                    hiddenLayout();
                    // Every branch opens the detail with the same argument pattern: the new
                    // project and record, true as the third argument, the other flags false and
                    // the remaining references null.
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);

                } else if ("3".equals(mTaskBiz.getId()))//日常巡查
                {
                    //prj
                    prj = new TaskXcJgPrj();
                    // Businesses "3" and "4" both use TaskXcJgPrj and TaskXcJgTb and differ only
                    // in the biz id and in the count call used for numbering; here userid is set
                    // before the directory is created.
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("3");
                    prj.setUserid(mApp.getUserID());
                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));

                    //编号和name
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getRcxcPrjSize(strErr);
                    // Numbered from the rcxc count, with the same -1 check and padding as business
                    // "2".
                    if (size == -1)
                    {
                        ToastUtil.showMsgInCenterLong(mContext, "获取日常巡查项目数目出错：" + strErr);
                    } else
                    {
                        if (size < 9)
                        {
                            prj.setPrjName("0" + (size + 1) + "号");
                            prj.setPrjNum("0" + (size + 1));
                        } else
                        {
                            prj.setPrjName("" + (size + 1) + "号");
                            prj.setPrjNum("" + (size + 1));
                        }
                    }


                    //gallery
                    gallery = new TaskXcJgTb();
                    gallery.setId(UUID.randomUUID().toString());
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("3");
                    gallery.setCreatTime(String.valueOf(createTime));
                    gallery.setMyCreate(true);

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);
                } else if ("4".equals(mTaskBiz.getId()))//项目监管
                {
                    //prj
                    prj = new TaskXcJgPrj();
                    // Same steps as business "3", but both objects are tagged "4" and numbering
                    // comes from getXmjgPrjSize.
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("4");
                    prj.setUserid(mApp.getUserID());

                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));

                    //编号和name
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXmjgPrjSize(strErr);
                    if (size == -1)
                    {
                        ToastUtil.showMsgInCenterLong(mContext, "获取项目监管项目数目出错：" + strErr);
                    } else
                    {
                        if (size < 9)
                        {
                            prj.setPrjName("0" + (size + 1) + "号");
                            prj.setPrjNum("0" + (size + 1));
                        } else
                        {
                            prj.setPrjName("" + (size + 1) + "号");
                            prj.setPrjNum("" + (size + 1));
                        }
                    }

                    //gallery
                    gallery = new TaskXcJgTb();
                    gallery.setId(UUID.randomUUID().toString());
                    gallery.setPrjid(prj.getId());
                    gallery.setBizid("4");
                    gallery.setCreatTime(String.valueOf(createTime));
                    gallery.setMyCreate(true);

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);
                } else if ("5".equals(mTaskBiz.getId()))//信访举报
                {
                    // The project name for business "5" is built from a location-based name lookup
                    // plus a number derived from a count, so the detail opens only inside the
                    // success callback.
                    TaskXfjbPrj taskXfjbPrj = new TaskXfjbPrj();
                    taskXfjbPrj.setId(UUID.randomUUID().toString());
                    taskXfjbPrj.setBizId("5");

                    //创建项目目录
                    creatPrjDir(taskXfjbPrj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    taskXfjbPrj.setCreateTime(String.valueOf(createTime));
                    taskXfjbPrj.setUserid(mApp.getUserID());


                    // Unlike branches "2" to "4", the project itself is also flagged with
                    // setMyCreate here, and the record also carries the user id.
                    taskXfjbPrj.setMyCreate(true);
                    //gallery
                    TaskXfjbTb taskXfjbTb = new TaskXfjbTb();
                    taskXfjbTb.setId(UUID.randomUUID().toString());
                    taskXfjbTb.setPrjid(taskXfjbPrj.getId());
                    taskXfjbTb.setBizid("5");
                    taskXfjbTb.setCreatTime(String.valueOf(createTime));
                    taskXfjbTb.setMyCreate(true);
                    taskXfjbTb.setUserid(mApp.getUserID());

                    //默认名称
                    GeoPoint myLoc = mApp.getMyLocationOverlay().getMyLocation();
                    // Without a current location the handler stops after a toast. By then the
                    // objects exist and creatPrjDir has already run, but no dialog or detail is
                    // shown.
                    if (myLoc == null)
                    {
                        ToastUtil.showMsgInCenterLong(mContext, "未获取到当前位置");
                        return;
                    }
                    // GeoPoint stores coordinates as integer millionths of a degree; dividing by
                    // 1e6 gives degrees, so 116400000 becomes 116.4.
                    final double dblLon = myLoc.getLongitudeE6() / 1e6;
                    final double dblLat = myLoc.getLatitudeE6() / 1e6;

                    // The dialog is reused across taps and made non-cancelable, so the user cannot
                    // close it while the lookup runs; only the two callbacks below dismiss it.
                    if (mProgress == null)
                    {
                        mProgress = new ProgressDialog(mContext);
                    }
                    mProgress.setCancelable(false);
                    mProgress.setCanceledOnTouchOutside(false);
                    mProgress.setMessage("请稍后...");
                    mProgress.show();
                    // getGalleryName fills buffer with the default name and reports success as a
                    // boolean. On success one name is emitted and the stream completes; on failure
                    // an error carrying strErr is raised.
                    Disposable disposable = Observable.create(new ObservableOnSubscribe<String>()
                    {
                        @Override
                        public void subscribe(ObservableEmitter<String> e) throws Exception
                        {
                            StringBuffer buffer = new StringBuffer();
                            boolean result = GalleryDbManager.getInstance(mContext).getGalleryName(mApp, dblLon, dblLat, buffer, strErr);
                            if (result)
                            {
                                e.onNext(buffer.toString());
                                e.onComplete();
                            } else
                            {
                                // onError is skipped once the downstream has disposed, so a
                                // dropped subscription receives no late error.
                                if (!e.isDisposed())
                                    e.onError(new Throwable("获取默认名称失败！" + strErr.toString()));
                            }
                        }
                    }).compose(RxJavaUtil.transformerToMain()).subscribe(
                            new Consumer<String>()
                            {
                                @Override
                                public void accept(String name) throws Exception
                                {
                                    // The dialog is closed first, so the early return on a failed
                                    // count does not leave it on screen.
                                    if (mProgress != null && mProgress.isShowing())
                                    {
                                        mProgress.dismiss();
                                    }
                                    //编号和name
                                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfjbPrjSize(strErr);
                                    String size_numName = "";
                                    // Here a -1 count aborts after the toast, and the detail is
                                    // not opened at all.
                                    if (size == -1)
                                    {
                                        ToastUtil.showMsgInCenterLong(mContext, "获取信访举报项目数目出错：" + strErr);
                                        return;
                                    } else
                                    {
                                        // Same two-digit padding as the other branches. Example:
                                        // name N and size 4 give "N05号" as the project name.
                                        if (size < 9)
                                        {
                                            size_numName = "0" + (size + 1);
                                        } else
                                        {
                                            size_numName = "" + (size + 1);
                                        }
                                    }

                                    String finalName = name;
                                    taskXfjbPrj.setPrjName(finalName + size_numName + "号");

                                    //切换
                                    hiddenLayout();
                                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(taskXfjbPrj, taskXfjbTb, true, false, false, null, null,
                                            null, null, null, false);
                                }
                            }, new Consumer<Throwable>()
                            {
                                @Override
                                public void accept(Throwable throwable) throws Exception
                                {
                                    if (mProgress != null && mProgress.isShowing())
                                    {
                                        mProgress.dismiss();
                                    }
                                    // Shows the throwable's message; for a failed name lookup this
                                    // is the text built in subscribe, including strErr.
                                    Toast.makeText(mContext, throwable.getMessage().toString(), Toast.LENGTH_SHORT).show();
                                }
                            });
                    // Adding the subscription to compositeDisposable ties its lifetime to that
                    // container, so disposing the container stops a callback that is still
                    // pending.
                    compositeDisposable.add(disposable);
                } else if ("6".equals(mTaskBiz.getId()))
                {
                    //prj
                    prj = new TaskDczfPrj();
                    // A business "6" project gets source type 1, a default level derived from the
                    // role ids stored under "user" in shared preferences, and setMyTask(true). No
                    // name or sequence number is assigned.
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("6");
                    prj.setUserid(mApp.getUserID());
                    ((TaskDczfPrj) prj).setSourceType(1);
                    ((TaskDczfPrj) prj).setLevel(DczfLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));//给默认级别

                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));

                    ((TaskDczfPrj) prj).setMyTask(true);

                    //gallery
                    TaskDczfTb gallery_dczf = new TaskDczfTb();
                    gallery_dczf.setId(UUID.randomUUID().toString());
                    gallery_dczf.setPrjid(prj.getId());
                    gallery_dczf.setBizid("6");
                    gallery_dczf.setCreatTime(String.valueOf(createTime));
                    gallery_dczf.setMyCreate(true);
                    gallery_dczf.setUserid(mApp.getUserID());

                    gallery = gallery_dczf;

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);
                } else if ("-7".equals(mTaskBiz.getId()))
                {
                    //prj
                    prj = new TaskLzgdPrj();
                    // A business "-7" project starts as type "FW" with mpjg 1, sffz 2 and state 0.
                    // Its level comes from the stored role ids and its administrative code from
                    // the stored "provinces" value.
                    prj.setId(UUID.randomUUID().toString());
                    prj.setBizId("-7");
                    ((TaskLzgdPrj) prj).setType("FW");
                    ((TaskLzgdPrj) prj).setMpjg(1);
                    ((TaskLzgdPrj) prj).setSffz(2);
                    ((TaskLzgdPrj) prj).setYhlevel(LzgdLevelDef.getFromRoleIds((String) SharedPrefrencesUtil.getData(mContext, "user", "roleids", "")));//给默认级别
                    ((TaskLzgdPrj) prj).setYhxzqdm((String) SharedPrefrencesUtil.getData(mContext, "user", "provinces", ""));//默认行政区划为登录用户所在行政区划

                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));

                    ((TaskLzgdPrj) prj).setIsmycreate(true);
                    prj.setState(0);

                    //编号
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr);
                    // tbbh is "FW" followed by the count plus one, padded to four digits; for
                    // example size 12 gives "FW0013". When the count is -1, tbbh is left unset and
                    // no toast is shown.
                    if (size != -1)
                    {
                        ((TaskLzgdPrj) prj).setTbbh("FW" + String.format(Locale.getDefault(), "%04d", (size + 1)));
                    }

                    //gallery
                    TaskLzgdTb gallery_lzgd = new TaskLzgdTb();
                    // The main record reuses the project's id as its own id as well as its prjid,
                    // is flagged as main, and starts with three status flags set to true.
                    gallery_lzgd.setId(prj.getId());
                    gallery_lzgd.setPrjid(prj.getId());
                    gallery_lzgd.setBizid("-7");
                    gallery_lzgd.setCreatTime(String.valueOf(createTime));
                    gallery_lzgd.setIsmain(true);
                    gallery_lzgd.setMyCreate(true);
                    gallery_lzgd.setJszt_syzt_sfyz(true);
                    gallery_lzgd.setSyzt_bccm(true);
                    gallery_lzgd.setJszt_sfbccm(true);
                    gallery = gallery_lzgd;

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);


                } else if ("7".equals(mTaskBiz.getId()))
                {
                    //prj
                    prj = new TaskJflzPrj();
                    // Business "7" uses two separate UUIDs, one for the project id and one for
                    // sjbh; the record copies sjbh, so both carry the same value.
                    prj.setId(UUID.randomUUID().toString());
                    ((TaskJflzPrj) prj).setSjbh(UUID.randomUUID().toString());
                    prj.setBizId("7");
                    ((TaskJflzPrj) prj).setType("FW");
                    ((TaskJflzPrj) prj).setMpjg(1);
                    ((TaskJflzPrj) prj).setSffz(2);

                    //创建项目目录
                    creatPrjDir(prj.getId());

                    //createTime信息
                    long createTime = System.currentTimeMillis();
                    prj.setCreateTime(String.valueOf(createTime));

                    ((TaskJflzPrj) prj).setIsmycreate(true);
                    prj.setState(0);

                    //编号
                    int size = GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzFwSize(strErr);
                    // Numbered from getJflzFwSize, with the same FW format and -1 handling as
                    // business "-7".
                    if (size != -1)
                    {
                        ((TaskJflzPrj) prj).setTbbh("FW" + String.format(Locale.getDefault(), "%04d", (size + 1)));
                    }

                    //gallery
                    TaskJflzFw gallery_jflzfw = new TaskJflzFw();
                    // As in "-7", the record id equals the project id. Here jszt_sfbccm is set to
                    // the int 1 rather than a boolean.
                    gallery_jflzfw.setId(prj.getId());
                    gallery_jflzfw.setSjbh(((TaskJflzPrj) prj).getSjbh());
                    gallery_jflzfw.setPrjid(prj.getId());
                    gallery_jflzfw.setBizid("7");
                    gallery_jflzfw.setCreatTime(String.valueOf(createTime));
                    gallery_jflzfw.setIsmain(true);
                    gallery_jflzfw.setMyCreate(true);
                    gallery_jflzfw.setJszt_sfbccm(1);
                    gallery = gallery_jflzfw;

                    //切换
                    hiddenLayout();
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, gallery, true, false, false, null, null, null,
                            null, null, false);


                } else
                {
                    // Ids without a branch, including "1", create nothing.
                    return;
                }
            }
        });

        view_upload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Request code 14 is sent both as an extra and as the startActivityForResult code,
                // together with the current biz id. mContext must be a MainActivity or the cast
                // fails, and the result returns to that activity's onActivityResult with code 14.
                Intent intent = new Intent(mContext, TaskUploadActivity.class);
                intent.putExtra("request_code", 14);
                intent.putExtra("bizId", mTaskBiz.getId());
                ((MainActivity) mContext).startActivityForResult(intent, 14);
            }
        });
    }

}
