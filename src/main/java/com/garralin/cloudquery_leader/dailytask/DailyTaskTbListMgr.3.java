/*
 * Binds one row of a swipeable list of daily-task projects and wires that row's click, delete and
 * share actions. adapterConvert picks the row's title, time, state and area text by
 * mTaskBiz.getId(), and loads the latest thumbnail path from GalleryDbManager into the row with
 * Glide. A double-click loads the matching detail bean for prj.getBizId() and opens the project
 * detail layout. Delete asks for confirmation, runs remote deletion on a worker thread, then
 * deletes the local records on the UI thread, removes the row from the list for that business and
 * refreshes the counters and adapter. Every database and logic call shares the strErr buffer,
 * whose text feeds the failure toasts.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.CommonViewHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.SurveyApp;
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
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;

import loadmore.LoadMoreAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {
    /**
     * Notified after a successful delete so the list redraws without the removed row.
     */
    private LoadMoreAdapter loadMoreAdapter;

    /**
     * Formats epoch-millisecond timestamps to minute precision for the time label; one instance is
     * shared by every row bound here.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * One backing list per business id. Delete removes position i from the list that matches
     * prj.getBizId(): "2" here, "3" and "4" in the next two lists (both of type TaskXcJgPrj), "5",
     * "6", "-7" and "7" in the rest.
     */
    private List<TaskWjbsPrj> taskWjbsPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskXcPrjs = new ArrayList<>();
    private List<TaskXcJgPrj> taskJgPrjs = new ArrayList<>();
    private List<TaskXfjbPrj> taskXfjbPrjs = new ArrayList<>();
    private List<TaskDczfPrj> taskDczfPrjs = new ArrayList<>();
    private List<TaskLzgdPrj> taskLzgdPrjs = new ArrayList<>();

    private List<TaskJflzPrj> taskJflzPrjs = new ArrayList<>();

    /**
     * Error text buffer passed to every GalleryDbManager and survey-logic call in this method; its
     * contents are shown in the toasts when a step fails.
     */
    StringBuffer strErr = new StringBuffer();
    /**
     * Current business; its id selects how each row is labelled and which counters are refreshed
     * after a delete.
     */
    private TaskBiz mTaskBiz;

    /**
     * Counter labels. For business "6" and "-7" they show all, verification and own counts. For
     * "7", tv_dczf_num_all and tv_dczf_num_my are reused for the 图斑 and 房屋 counts, and
     * tv_dczf_num_xf is left as it is.
     */
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_my;
    private TextView tv_dczf_num_xf;

    /**
     * Created on the first confirmed delete and reused for later ones.
     */
    private ProgressDialog mProgress;

    /**
     * Anchor view passed to showSharePopupWindow when the share area is tapped.
     */
    private ViewGroup mDailyTaskTbListLayout;

    /**
     * Fills one row for prj at adapter position i; i is also captured by the delete handler as the
     * index to remove from the backing list.
     */
    private void adapterConvert(final CommonViewHolder holder,
                                final TaskPrj prj, final int i) {
        // The row root is a SwipeMenuLayout; swipe enabling and smoothClose below act on it.
        final SwipeMenuLayout itemView = (SwipeMenuLayout) holder.itemView;
        View itemLayout = holder.getView(R.id.list_item_layout);
        itemLayout.findViewById(R.id.ly_prj_info);
        ImageView iv_pic = (ImageView) itemLayout.findViewById(R.id.item_task_prj_iv);
        TextView tv_pic = (TextView) itemLayout.findViewById(R.id.item_task_prj_tv);
        // Both picture views are reset to GONE on every bind because holders are recycled.
        iv_pic.setVisibility(View.GONE);
        tv_pic.setVisibility(View.GONE);

        ImageView iv_index_menu_pic = (ImageView) itemLayout.findViewById(R.id.item_task_num_iv);
        TextView tv_index_menu_num = (TextView) itemLayout.findViewById(R.id.item_task_num_tv);
        // The row number is i + 1, and the font shrinks for long numbers: i = 999 gives "1000" (4
        // chars, 16sp), i = 9999 gives "10000" (5 chars, 13sp), and i = 8 gives "9" (22sp).
        String numStr = String.valueOf(i + 1);
        float textSize;
        if (numStr.length() == 4) {
            textSize = 16;
        } else if (numStr.length() == 5) {
            textSize = 13;
        } else {
            textSize = 22;
        }
        tv_index_menu_num.setTextSize(textSize);
        tv_index_menu_num.setText(String.valueOf(i + 1));

        TextView prjName = (TextView) itemLayout
                .findViewById(R.id.item_task_prj_name_tv);
        TextView prjTime = (TextView) itemLayout
                .findViewById(R.id.item_task_prj_time_tv);
        TextView prjArea = (TextView) itemLayout
                .findViewById(R.id.item_task_prj_area_tv);
        TextView prjState = (TextView) itemLayout
                .findViewById(R.id.item_task_prj_state_tv);
        TextView tv_dcstate = (TextView) itemLayout
                .findViewById(R.id.item_task_prj_dcstate_tv);
        final Button btn = (Button) holder
                .getView(R.id.btnDelete);

        final View ly_share = holder.getView(R.id.ly_share);

        // Default state colours: state 1 blue, 2 green, anything else red; the branch for
        // businesses "6", "-7" and "7" replaces both text and colour further down.
        prjState.setText(Gallery.getStrState(prj.getState()));
        switch (prj.getState()) {
            case 1:
                prjState.setTextColor(0xFF4287FF);
                break;
            case 2:
                prjState.setTextColor(0xFF2AA300);
                break;
            default:
                prjState.setTextColor(0xFFFF5858);
                break;
        }

        // The title source depends on the business. "5" uses the record code, with a placeholder
        // passed as the fallback. "6" prefers the project name and otherwise the address. "-7" and
        // "7" use the tbbh field. All other businesses use the project name.
        if ("5".equals(mTaskBiz.getId())) {
            prjName.setText(StringUtil.getString(((TaskXfjbPrj) prj).getCode(), "编号（提交后生成）"));
        } else if ("6".equals(mTaskBiz.getId())) {//展示地址
            if (!TextUtils.isEmpty(prj.getPrjName())) {
                prjName.setText(prj.getPrjName());
            } else {
                prjName.setText(StringUtil.getString(((TaskDczfPrj) prj).getAddress(), ""));
            }
        } else if ("-7".equals(mTaskBiz.getId())) {
            // The instanceof guards cast only when prj has the expected subtype; otherwise the
            // title text is not set on this bind.
            if (prj instanceof TaskLzgdPrj) {
                prjName.setText(StringUtil.getString(((TaskLzgdPrj) prj).getTbbh(), ""));
            }
        } else if ("7".equals(mTaskBiz.getId())) {
            if (prj instanceof TaskJflzPrj) {
                prjName.setText(StringUtil.getString(((TaskJflzPrj) prj).getTbbh(), ""));
            }
        } else {
            prjName.setText(StringUtil.getString(prj.getPrjName(), ""));
        }
        long nCreateTime = 0;
        // createTime is parsed to a long, with 0 as the fallback, and reused by both time branches
        // below.
        nCreateTime = StringUtil.getLong(prj.getCreateTime(), 0);
        // These three businesses show submission state plus a separate state label, and use their
        // own time or location text.
        if ("6".equals(mTaskBiz.getId())
                || "-7".equals(mTaskBiz.getId())
                || "7".equals(mTaskBiz.getId())) {
            String scene = "";
            if (prj instanceof TaskDczfPrj) {
                TaskDczfPrj _prj = (TaskDczfPrj) prj;
                long lAssignTime = StringUtil.getLong(prj.getAssignTime(), 0);
                // For source type 1, only the creation time is shown. For other sources, the
                // assign time wins when positive, otherwise the creation time: assignTime 0 with
                // createTime 1700000000000 shows the formatted createTime, and no positive value
                // leaves the label empty.
                if (1 == _prj.getSourceType()) {
                    if (nCreateTime != 0) {
                        scene = sdf.format(new Date(nCreateTime));
                    }
                } else {
                    if (lAssignTime > 0) {
                        scene = sdf.format(new Date(lAssignTime));
                    } else if (nCreateTime > 0) {
                        scene = sdf.format(new Date(nCreateTime));
                    }
                }
                prjTime.setText(scene);
            } else if (prj instanceof TaskLzgdPrj) {
                // For TaskLzgdPrj the time label shows the fwzl text instead of a date; for
                // TaskJflzPrj it is not set here.
                scene = StringUtil.getString(((TaskLzgdPrj) prj).getFwzl(), "");
                prjTime.setText(scene);
            }
            // prjState now carries the submit state from tjState, and tv_dcstate carries
            // prj.getState() with its own colours: 1 green, 4 blue, anything else red.
            tv_dcstate.setVisibility(View.VISIBLE);
            prjState.setText(Gallery.getStrTjState(prj.getTjState()));
            tv_dcstate.setText(Gallery.getStrDcState(prj.getState()));
            switch (prj.getState()) {
                case 1:
                    tv_dcstate.setTextColor(0xFF2AA300);
                    break;
                case 4:
                    tv_dcstate.setTextColor(0xFF4287FF);
                    break;
                default:
                    tv_dcstate.setTextColor(0xFFFF5858);
                    break;
            }

            // tjState 0 is red and any other value is green, overriding the colour chosen in the
            // first switch.
            if (prj.getTjState() == 0) {//未提交
                prjState.setTextColor(0xFFFF5858);
            } else {
                prjState.setTextColor(0xFF2AA300);
            }
            // Only business "6" shows the share area; its click handler below also acts only for
            // "6".
            if ("6".equals(mTaskBiz.getId())) {
                ly_share.setVisibility(View.VISIBLE);
            } else {
                ly_share.setVisibility(View.GONE);
            }
        } else {
            // Other businesses show the creation time, or an empty label when it parsed to 0, and
            // hide both the extra state label and the share area.
            prjTime.setText(nCreateTime != 0 ? sdf.format(new Date(
                    nCreateTime)) : "");
            tv_dcstate.setVisibility(View.GONE);
            ly_share.setVisibility(View.GONE);
        }
        // gObj is an out-parameter filled by the lookup below; only its last picture path is read.
        Gallery gObj = new Gallery();

        // 读取最新缩略图
        GalleryDbManager.getInstance(mContext.getApplicationContext()).getTaskLastPicFromDb(prj.getId(), prj.getBizId(), gObj, strErr);

        // An empty path gets the default drawable. Otherwise Glide loads the file centre-cropped,
        // with placeholder and error drawables shown while loading and on failure.
        if (TextUtils.isEmpty(gObj.getLastPicPath())) {
            iv_pic.setImageResource(com.garralin.cloudquery_leader.R.drawable.default_pic);
        } else {
            Glide.with(mContext)
                    .load(gObj.getLastPicPath())
                    .apply(new RequestOptions()
                            .centerCrop()
                            .placeholder(com.garralin.cloudquery_leader.R.drawable.default_pic)
                            .error(com.garralin.cloudquery_leader.R.drawable.error_pic)
                    ).into(iv_pic);
        }

        // An empty area is flagged in red with the "未勾绘" label. Otherwise the area is shown in
        // grey with its unit: 亩 by default, 平方米 for "-7" and "7".
        if (TextUtils.isEmpty(prj.getArea())) {
            prjArea.setTextColor(0xFFFF5858);
            prjArea.setText("未勾绘");
        } else {
            prjArea.setTextColor(0xff999999);
            String area = "亩";
            if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {//面积单位为平方米
                area = "平方米";
            }
            prjArea.setText(StringUtil.getString(prj.getArea(), "0") + area);
        }
        // For "-7" and "7" the area label is hidden whatever text it was given above.
        if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
            prjArea.setVisibility(View.GONE);
        }

        // Swiping to the delete button follows prj.canDelete(), but "-7" and "7" rows can always
        // swipe; the delete handler applies the same rule.
        boolean bCanDelete = prj.canDelete();
        itemView.setSwipeEnable(bCanDelete); // 是否可以侧滑
        if ("-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
            itemView.setSwipeEnable(true); // 是否可以侧滑
        }
        // A double-click opens the detail layout for this project.
        itemLayout.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                // Makes sure a folder named by the project id exists under the gallery directory,
                // and passes it to FileUtils.setSnap_Path before the detail layout opens.
                File dir = new File(SurveyApp.GALLERY_DIR_PATH);
                File subDir = new File(dir.getAbsolutePath() + File.separator
                        + prj.getId());
                if (!subDir.exists()) {
                    subDir.mkdirs();
                }
                FileUtils.setSnap_Path(subDir.getAbsolutePath());
                // Hides this list layout before the detail layout is shown.
                hiddenLayout();
                Gallery tb = null;
                // Dispatch uses prj.getBizId(), not mTaskBiz: each id creates its own detail bean
                // type, fills it from the database by project id, and passes project and bean to
                // the detail manager.
                if ("2".equals(prj.getBizId())) {
                    tb = new TaskWjbsTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getWjbsTbsByPrjIdFromDb(prj.getId(), (TaskWjbsTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("3".equals(prj.getBizId())) {
                    tb = new TaskXcJgTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getRcxcTbsByPrjIdFromDb(prj.getId(), (TaskXcJgTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("4".equals(prj.getBizId())) {
                    tb = new TaskXcJgTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getXmjgTbsByPrjIdFromDb(prj.getId(), (TaskXcJgTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("5".equals(prj.getBizId())) {
                    tb = new TaskXfjbTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getXfjbTbsByPrjIdFromDb(prj.getId(), (TaskXfjbTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("6".equals(prj.getBizId())) {
                    tb = new TaskDczfTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getDczfTbsByPrjIdFromDb(prj.getId(), (TaskDczfTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("-7".equals(prj.getBizId())) {
                    tb = new TaskLzgdTb();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getLzgdTbMainByPrjIdFromDb(prj.getId(), (TaskLzgdTb) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                } else if ("7".equals(prj.getBizId())) {
                    tb = new TaskJflzFw();
                    GalleryDbManager.getInstance(mContext.getApplicationContext())
                            .getJflzFwMainByPrjIdFromDb(prj.getId(), (TaskJflzFw) tb, strErr);
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, tb);
                }



            }
        });
        // The delete button sits in the swipe menu of this row.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The swipe menu is closed before the dialog opens, so the row is shown closed
                // whatever the user then chooses.
                itemView.smoothClose();
                // The confirm dialog appears only if canDelete is true or the business is -7 or 7,
                // matching the rows that can swipe open to the delete button.
                if (prj.canDelete() || "-7".equals(mTaskBiz.getId()) || "7".equals(mTaskBiz.getId())) {
                    showConfirmDlg("确认删除", new LogoffDialog.OnDialogListener() {
                        @Override
                        public void setConfirm(LogoffDialog dialog) {
                            dialog.dismiss();

                            // The progress dialog is created once and reused.
                            if (mProgress == null) {
                                mProgress = new ProgressDialog(mContext);
                            }
                            Common.SetProgressDialog(mProgress, 0);
                            mProgress.show();

                            // Remote deletion runs off the UI thread. Drone results are removed
                            // only when checkHaveDrone reports some, and the shared record is
                            // removed only if that step succeeded or was skipped; both are keyed
                            // by prj.getGalleryId().
                            ThreadUtil.runOnSubThreadC(new Runnable() {
                                @Override
                                public void run() {
                                    boolean bResult = true;
                                    if (GalleryDbManager.getInstance(mContext).checkHaveDrone(prj.getGalleryId(), strErr)) {
                                        bResult = mApp.getSurveyLogic().deleteFlyResults(prj.getGalleryId(), strErr);
                                    }
                                    if (bResult) {
                                        bResult = mApp.getSurveyLogic().delDczfSharedFromServer(prj.getGalleryId(), strErr);
                                    }
                                    // Copied into a final local so the inner Runnable can read it.
                                    final boolean finalBResult = bResult;
                                    // Back on the UI thread because the dialog, the counters and
                                    // the adapter are touched below.
                                    ThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mProgress.dismiss();
                                            if (finalBResult) {
                                                // Local records are deleted only after the remote
                                                // steps succeeded; each business then removes
                                                // position i from its own list.
                                                boolean result = false;
                                                if ("2".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskWjbsPrjs.remove(i);
                                                    }
                                                } else if ("3".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskXcPrjs.remove(i);
                                                    }
                                                } else if ("4".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskJgPrjs.remove(i);
                                                    }
                                                } else if ("5".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskXfjbPrjs.remove(i);
                                                    }
                                                } else if ("6".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskDczfPrjs.remove(i);
                                                        // After the row is removed, all three "6" counters
                                                        // are queried again from the database rather than
                                                        // decremented.
                                                        tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfPrjSize(strErr) + ")");
                                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfDczfPrjSize(strErr) + ")");
                                                        tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyDczfPrjSize(strErr) + ")");
                                                    }

                                                } else if ("-7".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        taskLzgdPrjs.remove(i);
                                                        tv_dczf_num_all.setText("全部(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getLzgdPrjSize(strErr) + ")");
                                                        tv_dczf_num_xf.setText("核实任务(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getXfLzgdPrjSize(strErr) + ")");
                                                        tv_dczf_num_my.setText("我的(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getMyLzgdPrjSize(strErr) + ")");
                                                    }
                                                } else if ("7".equals(prj.getBizId())) {
                                                    result = GalleryDbManager.getInstance(mContext)
                                                            .delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                                                    if (result) {
                                                        // For "7", the 图斑 and 房屋 counts are queried again
                                                        // from the database by category name.
                                                        taskJflzPrjs.remove(i);
                                                        //更新指标
                                                        tv_dczf_num_all.setText("图斑(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "图斑", strErr) + ")");
                                                        tv_dczf_num_my.setText("房屋(" + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "房屋", strErr) + ")");

                                                    }
                                                }

                                                // When the local delete succeeded, the adapter is
                                                // redrawn, and the daily-task list manager refreshes
                                                // its data if its layout is in the stack.
                                                if (result) {
                                                    loadMoreAdapter.notifyDataSetChanged();
                                                    if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                                                        mUiMgr.getDailyTaskListMgr().refreshData();//更新
                                                    }
                                                } else {
                                                    // The local delete failed, or bizId matched no
                                                    // branch (result stays false); the toast shows
                                                    // strErr.
                                                    ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                                                }
                                            } else {
                                                // A remote step failed, so local records and the
                                                // list are left unchanged.
                                                ToastUtil.showMsg(mContext, "删除失败：" + strErr.toString());
                                            }
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void setcancel(LogoffDialog dialog) {
                            // Cancel only closes the dialog; nothing is deleted.
                            dialog.dismiss();
                        }
                    });
                }

            }
        });
        // Share loads the project's TaskDczfTb from the database and shows the share popup
        // anchored on the list layout; if the load fails, strErr is shown instead.
        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分享
                if ("6".equals(mTaskBiz.getId())) {
                    TaskDczfTb tb = new TaskDczfTb();
                    boolean rel = GalleryDbManager.getInstance(mContext.getApplicationContext()).getDczfTbsByPrjIdFromDb(prj.getId(), tb, strErr);
                    if (rel) {
                        showSharePopupWindow(mDailyTaskTbListLayout, prj, tb);
                    } else {
                        ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                    }
                }
            }
        });
    }
}
