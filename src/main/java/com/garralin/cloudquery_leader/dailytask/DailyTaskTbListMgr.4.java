/*
 * Builds and manages a task list screen: it binds each row of a list of task beans, deletes rows
 * through a swipe menu after confirmation, switches the time sort order, and generates an archive
 * PDF on a background thread. Row binding reads from taskJflzBeans, which also backs
 * loadMoreAdapter, so a delete removes the bean and then tells the adapter to rebind. Database
 * calls all go through GalleryDbManager with the shared strErr buffer collecting error text. The
 * archive flow records its inputs in the archive fields on the UI thread, then reports its outcome
 * to shareHandler with message 1 or 2, or hands that handler to the media upload.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.ProgressDialog;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.recycler.CommonViewHolder;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SortType;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.dailytask.bean.TaskBiz;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzBean;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.gallery.bean.FilterBean;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.gallery.db.UptmpDbManager;
import com.garralin.cloudquery_leader.gallery.record.FileUtils;
import com.garralin.cloudquery_leader.listener.DoubleClickListener;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.cehua.SwipeMenuLayout;
import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;

import loadmore.LoadMoreAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps per-screen state (list data, sort order, filter, progress dialog and the current archive
 * job) that the methods below read and change on the UI thread, except downloadGalleryPdf's
 * background task, which writes mediaList, canShareDirect and strErr.
 */
public class DailyTaskTbListMgr extends BaseUIMgr implements View.OnClickListener {
    private TextView tv_dczf_num_all;
    private TextView tv_dczf_num_my;
    /**
     * Row positions index straight into this list, so adapterConvertJflz's delete path removes by
     * position before calling notifyDataSetChanged.
     */
    private List<TaskJflzBean> taskJflzBeans = new ArrayList<>();
    private LoadMoreAdapter loadMoreAdapter;

    /**
     * Only changeTimeSortType changes this, flipping it between Desc and Asc in step with
     * mFilterBean's sort.
     */
    private SortType timeSortType = DailyTaskTbListMgr.DEF_TIME_SORTTYPE;

    private FilterBean mFilterBean;
    /**
     * Every database call here appends failures to this one buffer, and the delete path shows its
     * whole text in a toast when deletion fails.
     */
    StringBuffer strErr = new StringBuffer();
    private ProgressDialog mProgress;
    /**
     * True when the background archive task reports through shareHandler itself; false when media
     * exist and the report is left to uploadMediaFilesToOss, which receives the same handler.
     */
    private boolean canShareDirect = true;
    /**
     * Filled by the background task in downloadGalleryPdf and cleared at the start of each run.
     */
    private List<Media> mediaList = new ArrayList<>();
    /**
     * Together with archivePrj, archiveFile and archiveTemplateId, set by downloadGalleryPdf
     * before its background work starts, so they describe the most recent archive request.
     */
    private Gallery archiveTb;
    private TaskPrj archivePrj;
    private File archiveFile;
    private String archiveTemplateId;
    private boolean isArchiveSharing = false;
    private TaskBiz mTaskBiz;

    /**
     * Binds one row. Type 2 rows show a record from getTb() in the context of its project, and any
     * other type shows the project record itself. Both branches use the same colour rules: state 4
     * is blue, 1 is green, anything else red, and submit states 0, 5 and 2 map to red, grey and
     * green.
     */
    private void adapterConvertJflz(CommonViewHolder viewHolder, final TaskJflzBean jflzBean, final int position) {
        final SwipeMenuLayout smLayout = (SwipeMenuLayout) viewHolder.itemView;

        View layout = viewHolder.getView(R.id.list_item_layout);
        layout.findViewById(R.id.ly_prj_info);

        ImageView iv_item_task_prj = layout.findViewById(R.id.item_task_prj_iv);
        TextView tv_item_task_prj = layout.findViewById(R.id.item_task_prj_tv);
        iv_item_task_prj.setVisibility(View.GONE);
        tv_item_task_prj.setVisibility(View.GONE);

        ImageView iv_item_task_num = layout.findViewById(R.id.item_task_num_iv);
        TextView tv_item_task_num = layout.findViewById(R.id.item_task_num_tv);
        final TaskJflzPrj prj = jflzBean.getPrj();
        final TaskJflzFw tb = jflzBean.getTb();
        // The row number shrinks as it gets longer: positions 0 to 998 give 1 to 3 digits at size
        // 22, position 999 gives "1000" at 16, 9999 gives "10000" at 13, and six or more digits
        // fall back to 22.
        String num = String.valueOf((position + 1));
        tv_item_task_num.setTextSize(num.length() == 4 ? 16 : (num.length() == 5 ? 13 : 22));
        tv_item_task_num.setText(num);
        TextView tv_item_task_prj_name = layout.findViewById(R.id.item_task_prj_name_tv);
        TextView tv_item_task_prj_time = layout.findViewById(R.id.item_task_prj_time_tv);
        TextView tv_item_task_prj_area = layout.findViewById(R.id.item_task_prj_area_tv);
        TextView tv_item_task_prj_state = layout.findViewById(R.id.item_task_prj_state_tv);
        TextView tv_item_task_prj_dcstate = layout.findViewById(R.id.item_task_prj_dcstate_tv);
        // 侧滑菜单中的按钮
        final Button btn_delete = (Button) viewHolder.getView(R.id.btnDelete);
        final View ly_share = viewHolder.getView(R.id.ly_share);
        // The share area is hidden on every bind and its click listener below does nothing.
        ly_share.setVisibility(View.GONE);
        if (jflzBean.getType() == 2) {
            // The name falls back to the project's tbbh only when the record's own tbbh is empty
            // and the project type is exactly "FW".
            String itemName = StringUtil.getString(tb.getTbbh(), "");
            if (TextUtils.isEmpty(itemName) && "FW".equals(prj.getType())) {
                itemName = StringUtil.getString(prj.getTbbh(), "");
            }
            tv_item_task_prj_name.setText(itemName);
            tv_item_task_prj_dcstate.setVisibility(View.VISIBLE);
            // The round icon is blue when the record needs a recheck (isNeedhc) and grey
            // otherwise; non-type-2 rows are always blue.
            iv_item_task_num.setImageResource(tb.isNeedhc() ? R.drawable.icon_blue_round
                    : R.drawable.icon_gray_round);
            tv_item_task_prj_time.setText(StringUtil.getString(prj.getFwzl(), ""));
            tv_item_task_prj_area.setVisibility(View.GONE);
            tv_item_task_prj_state.setText(Gallery.getStrTjState(tb.getTjState()));
            tv_item_task_prj_dcstate.setText(Gallery.getStrDcState(tb.getTaskState()));
            switch (tb.getTaskState()) {
                case 4:
                    tv_item_task_prj_dcstate.setTextColor(0xff4287ff);//蓝色
                    break;
                case 1:
                    tv_item_task_prj_dcstate.setTextColor(0xff2aa300);//绿色
                    break;
                default:
                    tv_item_task_prj_dcstate.setTextColor(0xffff5858);//红色
                    break;
            }
            // Submit states other than 0, 5 and 2 set no colour, so the TextView keeps whatever
            // colour it already had.
            switch (tb.getTjState()) {
                case 0:
                    tv_item_task_prj_state.setTextColor(0xffff5858);//红色
                    break;
                case 5:
                    tv_item_task_prj_state.setTextColor(0xffd7d7d7);//灰色
                    break;
                case 2:
                    tv_item_task_prj_state.setTextColor(0xff2aa300);//绿色
                    break;
            }
        } else {
            tv_item_task_prj_dcstate.setVisibility(View.VISIBLE);
            iv_item_task_num.setImageResource(R.drawable.icon_blue_round);
            tv_item_task_prj_name.setText(StringUtil.getString(prj.getTbbh(), ""));
            tv_item_task_prj_time.setText(StringUtil.getString(prj.getFwzl(), ""));
            tv_item_task_prj_area.setVisibility(View.GONE);
            tv_item_task_prj_state.setText(Gallery.getStrTjState(prj.getTjState()));
            tv_item_task_prj_dcstate.setText(Gallery.getStrDcState(prj.getState()));
            switch (prj.getState()) {
                case 4:
                    tv_item_task_prj_dcstate.setTextColor(0xff4287ff);//蓝色
                    break;
                case 1:
                    tv_item_task_prj_dcstate.setTextColor(0xff2aa300);//绿色
                    break;
                default:
                    tv_item_task_prj_dcstate.setTextColor(0xffff5858);//红色
                    break;
            }
            switch (prj.getTjState()) {
                case 0:
                    tv_item_task_prj_state.setTextColor(0xffff5858);//红色
                    break;
                case 5:
                    tv_item_task_prj_state.setTextColor(0xffd7d7d7);//灰色
                    break;
                case 2:
                    tv_item_task_prj_state.setTextColor(0xff2aa300);//绿色
                    break;
            }
        }

        smLayout.setSwipeEnable(true);
        // On double tap, makes sure the gallery folder named after the project id exists and sets
        // it as the snapshot path, hides this screen, then loads the project's main record. For
        // type 2 rows it also loads the row's record by id and passes it as a third argument only
        // when that record is not the main one.
        layout.setOnClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                File filePath = new File(SurveyApp.GALLERY_DIR_PATH);
                File dir = new File(filePath.getAbsolutePath() + File.separator + prj.getId());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                FileUtils.setSnap_Path(dir.getAbsolutePath());

                hiddenLayout();
                TaskJflzFw mainTb = new TaskJflzFw();
                TaskJflzFw jnqxTb = new TaskJflzFw();
                GalleryDbManager.getInstance(DailyTaskTbListMgr.this.mContext.getApplicationContext()).getJflzFwMainByPrjIdFromDb(prj.getId(), mainTb, strErr);
                if (jflzBean.getType() == 2) {
                    GalleryDbManager.getInstance(DailyTaskTbListMgr.this.mContext.getApplicationContext()).getJflzById(tb.getId(), jnqxTb, strErr);
                    if (!jnqxTb.ismain()) {
                        mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, mainTb, jnqxTb);
                    } else {
                        mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, mainTb);
                    }
                } else {
                    mUiMgr.getDailyTaskPrjTbDetailMgr().showLayout(prj, mainTb);
                }
            }
        });

        // Closes the swipe menu first, then asks for confirmation, and deletes only when the
        // dialog's confirm callback runs.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //侧滑关闭
                smLayout.smoothClose();
                //删除前弹框提醒
                showConfirmDlg("确认删除", new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dialog) {
                        dialog.dismiss();
                        boolean delOk = false;
                        // Type 2 rows delete just their own record by id; other rows delete
                        // through delPrjAndTbById using the project id, both scoped by the
                        // project's biz id.
                        if (jflzBean.getType() == 2) {
                            delOk = GalleryDbManager.getInstance(mContext).delTbById(tb.getId(), prj.getBizId(), strErr);
                        } else {
                            delOk = GalleryDbManager.getInstance(mContext).delPrjAndTbById(prj.getId(), prj.getBizId(), strErr);
                        }
                        if (delOk) {
                            // 本地删除成功后，列表中对应数据也删除
                            taskJflzBeans.remove(position);
                            // 刷新图斑和房屋数量
                            tv_dczf_num_all.setText("图斑("
                                    + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "图斑", strErr)
                                    + ")");
                            tv_dczf_num_my.setText("房屋("
                                    + GalleryDbManager.getInstance(mContext.getApplicationContext()).getJflzTbNumFromDb(mTaskBiz, "房屋", strErr)
                                    + ")");
                        }
                        // The adapter is refreshed only on success; on failure the list is left as
                        // it was and the error text is shown.
                        if (delOk) {
                            loadMoreAdapter.notifyDataSetChanged();
                            // 删除后刷新项目列表页
                            if (mUiMgr.getDailyTaskListMgr().isLayoutInStack()) {
                                mUiMgr.getDailyTaskListMgr().refreshData();
                            }
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dialog.dismiss();
                    }
                });

            }
        });
        //不支持分享功能
        ly_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Sets DESC first and then toggles: Desc becomes Asc with ASC, Asc becomes Desc with DESC. Any
     * other value leaves timeSortType as it is and ends with DESC. The sort view is redrawn before
     * the data reload.
     */
    private void changeTimeSortType() {
        mFilterBean.setSort(FilterBean.SortInfo.DESC);
        FilterBean.SortInfo sort = FilterBean.SortInfo.DESC;
        if (timeSortType == SortType.Desc) {
            timeSortType = SortType.Asc;
            mFilterBean.setSort(FilterBean.SortInfo.ASC);
        } else if (timeSortType == SortType.Asc) {
            timeSortType = SortType.Desc;
            mFilterBean.setSort(sort);
        }
        refreshTimeSortView();
        initDatas();
    }

    /**
     * Same folder logic as the double-tap handler: GALLERY_DIR_PATH/prjId is created when missing,
     * and the snapshot path is pointed at it whether or not creation succeeded.
     */
    private void creatPrjDir(String prjId) {
        File filePath = new File(SurveyApp.GALLERY_DIR_PATH);
        File dir = new File(filePath.getAbsolutePath() + File.separator + prjId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileUtils.setSnap_Path(dir.getAbsolutePath());
    }

    /**
     * The progress dialog is created once and reused, and it cannot be dismissed by the user while
     * the archive is being built.
     */
    final void downloadGalleryPdf(final TaskPrj prj, final Gallery item, final ArchiveTemplateBean t) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
        }
        mProgress.setCancelable(false);
        mProgress.setCanceledOnTouchOutside(false);
        mProgress.setMessage("正在生成档案文件，请稍等...");
        mProgress.show();

        // Files left in archive/<item id>/ are cleared by FileUtil.deleteAllFilesOfDir, and each
        // run then writes into a new subfolder named by the current millisecond time.
        String archiveTemplatePath = SurveyApp.GALLERY_DIR_PATH + File.separator + "archive" + File.separator + item.getId() + File.separator;
        File parentFolder = new File(archiveTemplatePath);
        if (!parentFolder.exists()) {
            parentFolder.mkdirs();
        }
        FileUtil.deleteAllFilesOfDir(parentFolder, false);
        String folderPath = archiveTemplatePath + String.valueOf(new Date().getTime()) + File.separator;
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name defaults to "未命名.pdf". Only when the task biz id is "6" does it become the
        // project name plus "问题核实方案.pdf", for example a project named "A" gives "A问题核实方案.pdf".
        String tb = "未命名.pdf";
        if ("6".equals(mTaskBiz.getId())) {
            tb = String.format(Locale.getDefault(), "%s问题核实方案.pdf", StringUtil.getString(prj.getPrjName(), ""));
        }
        archiveFile = new File(folderPath + tb);
        if (archiveFile.exists()) {
            archiveFile.delete();
        }
        // These are set on the UI thread before the background task starts.
        isArchiveSharing = true;
        archiveTb = item;
        archivePrj = prj;
        archiveTemplateId = t.getId();
        //先查询附件信息
        ThreadUtil.runOnSubThreadS(new Runnable() {
            @Override
            public void run() {
                mediaList.clear();
                boolean ok = GalleryDbManager.getInstance(mContext).getPhotoListByGalleryIdFromDb(item.getId(), mediaList, strErr);
                boolean shared = false;
                // Reset on each run so an earlier run with media cannot stop this run from
                // reporting.
                canShareDirect = true;
                if (ok) {
                    // With no media, the archive is requested only for biz id "6". The request is
                    // JSON of the form {username, prj: {…, tb: {…, list: []}}}, and the casts
                    // require prj and item to be the Dczf types. Other biz ids leave shared false,
                    // which sends message 2.
                    if (CollectionUtil.isEmpty(mediaList)) {
                        canShareDirect = true;
                        try {
                            if ("6".equals(mTaskBiz.getId())) {
                                JSONObject obj = new JSONObject();
                                JSONObject prjJson = ((TaskDczfPrj) prj).getShareJson();
                                JSONObject tbJson = ((TaskDczfTb) item).getShareJson();
                                String username = mApp.getUserName();
                                tbJson.put("list", new JSONArray());
                                prjJson.put("tb", tbJson);
                                obj.put("username", StringUtil.getString(username, ""));
                                obj.put("prj", prjJson);
                                shared = mApp.getSurveyLogic().downloadTaskArchive(archiveFile, obj.toString(), t.getId(), strErr);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            strErr.append(ex.getMessage());
                        }
                    } else {
                        // Collections.sort is stable, so marked media move ahead of unmarked ones
                        // while each group keeps its database order.
                        Collections.sort(mediaList, new Comparator<Media>() {
                            @Override
                            public int compare(Media g1, Media g2) {
                                if (g1.isMark() == g2.isMark()) return 0;
                                if (g1.isMark()) return -1;
                                if (g2.isMark()) return 1;
                                return 0;
                            }
                        });
                        // With media present, this method sends no message itself, because
                        // reporting goes through the handler given to uploadMediaFilesToOss.
                        canShareDirect = false;
                        UptmpDbManager.getInstance(mContext).uploadMediaFilesToOss(
                                mApp, mediaList, item, shareHandler, strErr);
                    }
                }
                // Message 1 means the archive was downloaded and 2 means it failed. A failed photo
                // query also lands here with shared false, so it sends 2.
                if (canShareDirect) {
                    if (shared) {
                        Message message = new Message();
                        message.what = 1;
                        shareHandler.sendMessage(message);
                    } else {
                        shareHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }
}
