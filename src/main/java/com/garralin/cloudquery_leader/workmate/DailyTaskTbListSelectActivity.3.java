/*
 * A selection screen that lists task projects, tracks which rows the user has picked, and turns a
 * title-bar send control on or off from those picks. adapterConvert binds each project row and
 * installs tap handlers; each toggle calls checkSendBt, which reads the shared mBizRoot,
 * commonAdapter and tuben state. getBizsFromDb builds the business list from the gallery database
 * and local config tasks, then picks the first by stored order as mBizRoot. Changing the sort
 * order and broadcasts for the current business id both reload the list through initDatas.
 */
package com.garralin.cloudquery_leader.workmate;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.BizRoot;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import app.recycler.CommonAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DailyTaskTbListSelectActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Turns epoch milliseconds into row timestamps; both the creation-time and assign-time
     * branches below share this one formatter.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private TaskBiz mTaskBiz;
    private FilterBean mFilterBean;
    private TaskAddBroadcastReceiver mAddBroadcastReceiver;
    private BizRoot mBizRoot;
    private List<BizRoot> bizList = new ArrayList<>();
    private CommonAdapter commonAdapter;
    /**
     * The chosen flags (isChose) on these entries decide the send state when mBizRoot is a
     * LownerConfigInfo, not the adapter items.
     */
    private List<ConfigTaskTuban> tuben = new ArrayList<>();
    private TaskUploadBroadcastReceiver mUploadBroadcastReceiver;
    /**
     * A single buffer that every GalleryDbManager call here is given for its error text, so
     * messages from separate calls collect in one place.
     */
    private StringBuffer strErr = new StringBuffer();
    private TextView titleRightTv;
    /**
     * Flipped between Asc and Desc by changeTimeSortType; it mirrors the sort set on mFilterBean.
     */
    private SortType timeSortType = DEF_TIME_SORTTYPE;

    /**
     * Called for each bound row, so every visible view is refilled from this prj and its listeners
     * are set again to act on this prj, not on whatever the view showed before.
     */
    private void adapterConvert(final CommonViewHolder holder, final TaskPrj prj, int position) {
        View itemLayout = holder.getView(R.id.list_item_layout);
        final ImageView prjIv = (ImageView) itemLayout.findViewById(R.id.item_task_prj_iv);
        TextView prjTv = (TextView) itemLayout.findViewById(R.id.item_task_prj_tv);
        prjIv.setVisibility(View.GONE);
        prjTv.setVisibility(View.GONE);
        ImageView itemTaskNumIv = (ImageView) itemLayout.findViewById(R.id.item_task_num_iv);
        TextView itemTaskNumTv = (TextView) itemLayout.findViewById(R.id.item_task_num_tv);
        // The position is zero-based but shown one-based, and the text shrinks as digits grow:
        // position 999 shows "1000" (4 chars) at 16, "10000" gets 13, and 1 to 3 digits keep 22.
        String str = String.valueOf(position + 1);
        float size = 22;
        if (str.length() == 4)
            size = 16;
        else if (str.length() == 5)
            size = 13;
        itemTaskNumTv.setTextSize(size);
        itemTaskNumTv.setText(str);
        final ImageView selectIv = (ImageView) holder.getView(R.id.select_iv_left);
        TextView tvTitle = (TextView) itemLayout.findViewById(R.id.item_task_prj_name_tv);
        TextView tvTime = (TextView) itemLayout.findViewById(R.id.item_task_prj_time_tv);
        TextView tvArea = (TextView) itemLayout.findViewById(R.id.item_task_prj_area_tv);
        TextView tvState = (TextView) itemLayout.findViewById(R.id.item_task_prj_state_tv);
        TextView tvDcTaskState = (TextView) itemLayout.findViewById(R.id.item_task_prj_dcstate_tv);
        // The general state label: state 1 and state 2 get their own colors, every other value
        // shares the default color.
        tvState.setText(Gallery.getStrState(prj.getState()));
        switch (prj.getState()) {
            case 1:
                tvState.setTextColor(0xff4287ff);
                break;
            case 2:
                tvState.setTextColor(0xff2aa300);
                break;
            default:
                tvState.setTextColor(0xffff5858);
                break;
        }
        String title = "";
        // The title depends on the business id: "5" casts to TaskXfjbPrj and shows its code or a
        // placeholder, "6" shows the project name or else the TaskDczfPrj address, and any other
        // id shows the name or "". The casts require the items for those ids to be those
        // subclasses.
        if ("5".equals(mTaskBiz.getId())) {
            title = StringUtil.getString(((TaskXfjbPrj) prj).getCode(), "编号（提交后生成）");
        } else if ("6".equals(mTaskBiz.getId())) {
            if (!TextUtils.isEmpty(prj.getPrjName())) {
                title = prj.getPrjName();
            } else {
                TaskDczfPrj taskDczf = (TaskDczfPrj) prj;
                title = StringUtil.getString(taskDczf.getAddress(), "");
            }
        } else {
            title = prj.getPrjName();
            title = StringUtil.getString(title, "");
        }
        tvTitle.setText(title);
        // The icon and selected flag are always reset from prj, so a reused view never shows the
        // previous row's selection.
        if (prj.isSelect()) {
            selectIv.setImageResource(R.drawable.snap_select__s);
            selectIv.setSelected(true);
        } else {
            selectIv.setImageResource(R.drawable.snap_select);
            selectIv.setSelected(false);
        }
        // A missing or unparsable creation time becomes 0, which the branches below show as an
        // empty time.
        long createTime = StringUtil.getLong(prj.getCreateTime(), 0);
        // For id "6", source type 1 shows the creation time; other sources prefer a positive
        // assign time, then a positive creation time, else blank. When prj is not a TaskDczfPrj
        // this block leaves tvTime as it was.
        if ("6".equals(mTaskBiz.getId())) {
            if (prj instanceof TaskDczfPrj) {
                TaskDczfPrj dczf = (TaskDczfPrj) prj;
                long assignTime = StringUtil.getLong(prj.getAssignTime(), 0);
                if (1 == dczf.getSourceType()) {
                    if (createTime == 0)
                        tvTime.setText("");
                    else
                        tvTime.setText(sdf.format(new Date(createTime)));
                } else {
                    if (assignTime > 0) {
                        tvTime.setText(sdf.format(new Date(assignTime)));
                    } else if (createTime > 0) {
                        tvTime.setText(sdf.format(new Date(createTime)));
                    } else {
                        tvTime.setText("");
                    }
                }
            }
            // For id "6" the first label is rewritten with the tj state, where 0 takes the default
            // color and any other value the second color. The extra label shows the state through
            // getStrDcState, colored separately for 1, 4 and the rest.
            tvDcTaskState.setVisibility(View.VISIBLE);
            tvState.setText(Gallery.getStrTjState(prj.getTjState()));
            tvDcTaskState.setText(Gallery.getStrDcState(prj.getState()));
            switch (prj.getState()) {
                case 1:
                    tvDcTaskState.setTextColor(0xff2aa300);
                    break;
                case 4:
                    tvDcTaskState.setTextColor(0xff4287ff);
                    break;
                default:
                    tvDcTaskState.setTextColor(0xffff5858);
                    break;
            }
            if (prj.getTjState() == 0) {
                tvState.setTextColor(0xffff5858);
            } else {
                tvState.setTextColor(0xff2aa300);
            }
        } else {
            if (createTime == 0)
                tvTime.setText("");
            else
                tvTime.setText(sdf.format(new Date(createTime)));
            // Other businesses show only the creation time and keep the second state label hidden.
            tvDcTaskState.setVisibility(View.GONE);
        }
        // A database lookup runs on every bind to fill lastGallery with the project's newest
        // picture path for its biz id.
        Gallery lastGallery = new Gallery();
        GalleryDbManager.getInstance(mContext.getApplicationContext()).getTaskLastPicFromDb(prj.getId(), prj.getBizId(), lastGallery, strErr);
        // With no path the default drawable is set directly; otherwise Glide loads the file
        // center-cropped, showing the default while loading and the error drawable if loading
        // fails.
        if (TextUtils.isEmpty(lastGallery.getLastPicPath())) {
            prjIv.setImageResource(R.drawable.default_pic);
        } else {
            Glide.with(mContext)
                    .load(lastGallery.getLastPicPath())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(R.drawable.default_pic)
                            .error(R.drawable.error_pic))
                    .into(prjIv);
        }
        // An empty area shows a red "not drawn" style label; otherwise the value gets the area
        // unit appended, with "0" used when StringUtil finds it blank.
        if (TextUtils.isEmpty(prj.getArea())) {
            tvArea.setText("未勾绘");
            tvArea.setTextColor(0xffff5858);
        } else {
            String areaStr = StringUtil.getString(prj.getArea(), "0") + "亩";
            tvArea.setText(areaStr);
            tvArea.setTextColor(0xff999999);
        }
        //双击
        itemLayout.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                prj.setSelect(!prj.isSelect());
                if (prj.isSelect()) {
                    selectIv.setImageResource(R.drawable.snap_select__s);
                } else {
                    selectIv.setImageResource(R.drawable.snap_select);
                }
                checkSendBt();
            }
        });
        //单击
        selectIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prj.setSelect(!prj.isSelect());
                if (prj.isSelect()) {
                    selectIv.setImageResource(R.drawable.snap_select__s);
                } else {
                    selectIv.setImageResource(R.drawable.snap_select);
                }
                checkSendBt();
            }
        });
    }

    /**
     * The filter is first set to DESC, so if timeSortType is neither Asc nor Desc the list reloads
     * descending and the field stays unchanged. Otherwise Desc becomes Asc and Asc becomes Desc
     * before the view is redrawn and the data reloaded.
     */
    private void changeTimeSortType() {
        //默认状态降序排序
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(FilterBean.SortInfo.DESC);
        }
        refreshTimeSortView();
        initDatas();
    }

    /**
     * 发送按钮
     */
    private void checkSendBt() {
        // canSend starts false and stays false when mBizRoot or the adapter is null or the list is
        // empty. It becomes true at the first selected item found.
        boolean canSend = false;
        if (mBizRoot != null) {
            if (mBizRoot instanceof TaskBiz) {
                if (commonAdapter != null) {
                    List items = commonAdapter.getItems();
                    if (CollectionUtil.isNotEmpty(items)) {
                        // Only the first item's type is checked to choose between Gallery and
                        // TaskPrj, so the code requires every item in the list to be of that same
                        // type.
                        Object o = items.get(0);
                        if (o instanceof Gallery) {
                            for (Object gallery : items) {
                                if (((Gallery) gallery).isSelected()) {
                                    canSend = true;
                                    break;
                                }
                            }
                        } else if (o instanceof TaskPrj) {
                            for (Object gallery : items) {
                                if (((TaskPrj) gallery).isSelect()) {
                                    canSend = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (mBizRoot instanceof LownerConfigInfo) {
                if (CollectionUtil.isNotEmpty(tuben)) {
                    for (ConfigTaskTuban gallery : tuben) {
                        if (gallery.isChose()) {
                            canSend = true;
                            break;
                        }
                    }
                }
            }
        }
        // The result is shown only through the selected state of the title-bar text view.
        if (canSend) {
            titleRightTv.setSelected(true);
        } else {
            titleRightTv.setSelected(false);
        }
    }

    /**
     * 获取本地业务类型列表
     */
    private void getBizsFromDb() {
        // Clearing first keeps repeated calls from piling up duplicate entries.
        bizList.clear();
        BizRoot dczf = GalleryDbManager.getInstance(getApplicationContext()).getBizByBizId("6", strErr);
        if (dczf != null) {
            // The order comes from the "SP_BIZ_SETTING" preferences keyed by business id,
            // defaulting to 999, and the cast requires the stored value to be an Integer. A
            // negative stored order is replaced with 999.
            dczf.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", "6", 999));
            if (dczf.getOrder() < 0) dczf.setOrder(999);
            bizList.add(dczf);
        }
        List<LownerConfigInfo> lowerList = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if (CollectionUtil.isNotEmpty(lowerList)) {
            for (LownerConfigInfo lowerConfigInfo : lowerList) {
                // A local config task is listed only when its database path is set and that file
                // exists on disk.
                if (!TextUtils.isEmpty(lowerConfigInfo.locaDbpath)) {
                    File dbFile = new File(lowerConfigInfo.locaDbpath);
                    if (dbFile.exists()) {
                        lowerConfigInfo.setOrder((Integer) SharedPrefrencesUtil.getData(mContext, "SP_BIZ_SETTING", lowerConfigInfo.lowerId, 999));
                        if (lowerConfigInfo.getOrder() < 0) lowerConfigInfo.setOrder(999);
                        bizList.add(lowerConfigInfo);
                    }
                }
            }
        }
        //排序
        Collections.sort(bizList, new Comparator<BizRoot>() {
            @Override
            public int compare(BizRoot o1, BizRoot o2) {
                // All orders are non-negative at this point, so the subtraction cannot overflow.
                // Lower values sort first: stored 2 comes before default 999, and Collections.sort
                // is stable, so equal orders keep the order they were added.
                return o1.getOrder() - o2.getOrder();
            }
        });
        // On an empty list mBizRoot is left at its previous value.
        if (bizList.size() > 0) {
            mBizRoot = bizList.get(0);
        }
    }

    /**
     * 搜索提示语获取
     */
    private String getSearchHint(List<TaskGroupInfo> groupList) {
        // Aliases that are not empty are joined with "或" and prefixed: aliases "A", "", "B" give
        // "请输入A或B". A null or empty list, or one with only empty aliases, returns null.
        if (groupList == null || groupList.size() == 0)
            return null;
        String hint = "";
        for (TaskGroupInfo groupInfo : groupList) {
            if (!TextUtils.isEmpty(groupInfo.f_alias)) {
                if (!TextUtils.isEmpty(hint)) {
                    hint += "或";
                }
                hint += groupInfo.f_alias;
            }
        }
        if (!TextUtils.isEmpty(hint)) {
            hint = "请输入" + hint;
            return hint;
        }
        return null;
    }

    /**
     * 广播
     */
    private void initBroadcast() {
        // The null checks mean each receiver is created and registered once, however often this
        // method runs.
        if (mUploadBroadcastReceiver == null) {
            mUploadBroadcastReceiver = new TaskUploadBroadcastReceiver();
            IntentFilter uploadFilter = new IntentFilter("task.uploaded");
            mContext.registerReceiver(mUploadBroadcastReceiver, uploadFilter);
        }
        if (mAddBroadcastReceiver == null) {
            mAddBroadcastReceiver = new TaskAddBroadcastReceiver();
            IntentFilter filter = new IntentFilter("task.change");
            mContext.registerReceiver(mAddBroadcastReceiver, filter);
        }
    }

    /**
     * The list reloads only when the "bizid" extra matches the current task business id; a missing
     * extra, no task business or another id is ignored.
     */
    class TaskAddBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                    initDatas();
                }
            }
        }
    }

    /**
     * Same match rule as the add receiver, but it listens for the upload action, so either event
     * refreshes the current business's list.
     */
    class TaskUploadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bizid = intent.getStringExtra("bizid");
            if (bizid != null) {
                if (mTaskBiz != null && mTaskBiz.getId() != null && mTaskBiz.getId().equals(bizid)) {
                    initDatas();
                }
            }
        }
    }
}
