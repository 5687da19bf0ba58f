/*
 * Saves a task detail screen when the user goes back. The screen edits one project (taskPrj) and
 * one of its spots or scopes (gallery) through three fragments: basic info, photos and situation.
 * On back it first hides the keyboard and closes the overlay panel if it is showing. Otherwise, if
 * saving is enabled and something changed, it copies the fragment edits into the project and
 * recomputes task states by business id. It then writes the project and spot through
 * GalleryDbManager using the insert method for each concrete type, broadcasts "task.change",
 * resets the fragment baselines and leaves the screen, sometimes after a submit prompt.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.garralin.cloudquery_leader.BaseUIMgr;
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
import com.garralin.cloudquery_leader.dailytask.fragment.JFLZWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.LZGDWyxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BasePhotoFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseWithAudioFragment;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import java.util.ArrayList;
import java.util.List;

/**
 * Only the back handling is shown here; mContext, viewBack, refreshListDatas and uploadData are
 * used but not declared in this class body.
 */
public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {

    /**
     * The spot being edited. It receives the situation fragment's data and carries the computed
     * task and submit states that are written to the database.
     */
    private Gallery gallery;
    private TaskPrj taskPrj;
    private BaseJbxxFragment jbxxFragment;
    private BasePhotoFragment photoFragment;
    private BaseWithAudioFragment situationFragment;
    /**
     * Spots whose stored media counts are summed for business id "-7" when medias is empty.
     */
    private List<TaskLzgdTb> lzgdTbList = new ArrayList<>();
    /**
     * Scopes checked one by one to derive the project state for business id "7" when sffz is 1.
     */
    private List<TaskJflzFw> jflzFwList = new ArrayList<>();
    /**
     * In-memory media. When non-empty, task state is computed from this list instead of from
     * database counts.
     */
    private List<Media> medias = new ArrayList<>();
    /**
     * Master switch for saving. When false, back always just leaves the screen.
     */
    private boolean isNeedSave;
    /**
     * Out-parameter passed to each database call to collect the failure text shown in toasts or
     * logs.
     */
    private StringBuffer error = new StringBuffer();
    /**
     * Collects errors from media count lookups only. Its contents are never shown.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Together with plotAreaChange, forces a save even when no fragment reports a change.
     */
    private boolean isLzgdFwChange;
    private boolean plotAreaChange;
    /**
     * When view_fg_fz is visible, back is routed to view_fz_back's click handler instead of
     * saving.
     */
    private View view_fz_back;
    private View view_fg_fz;

    //返回时保存已修改的项目和图斑信息
    @Override
    public void backBtnClick() {
        // Uses the decor view's window token so the keyboard hides no matter which field had
        // focus.
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm. hideSoftInputFromWindow(((Activity) mContext).getWindow().getDecorView().getWindowToken(), 0);
        // With the overlay open, back only closes it; nothing is saved and the screen stays.
        if(view_fg_fz.getVisibility() == View.VISIBLE){
            view_fz_back.callOnClick();
            return;
        }
        if(isNeedSave && (jbxxFragment.checkChange() || photoFragment.checkChange() || situationFragment.checkChange() || plotAreaChange
                || isLzgdFwChange)) {
            // Basic info is copied into taskPrj before any state is computed, so the state logic
            // below sees the edited values.
            jbxxFragment.save(taskPrj);
            // Business "-7": copy the situation result if the types match, then compute state. It
            // uses medias when present; otherwise it sums stored counts, for example spots holding
            // 2, 0 and 1 media give size 3.
            if("-7".equals(taskPrj.getBizId())){
                if(taskPrj instanceof TaskLzgdPrj && situationFragment instanceof LZGDWyxxFragment) {
                    ((TaskLzgdPrj) taskPrj).setResult(String.valueOf(((LZGDWyxxFragment) situationFragment).getResult()));
                }
                if(medias.size() > 0){
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                }else{
                    int size = 0;
                    for (TaskLzgdTb t : lzgdTbList) {
                        size += GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(t.getId(), strErr);
                    }
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, size);
                }
            }else if("7".equals(taskPrj.getBizId())){
                if(taskPrj instanceof TaskJflzPrj && situationFragment instanceof JFLZWyxxFragment){
                    ((TaskJflzPrj) taskPrj).setResult(String.valueOf(((JFLZWyxxFragment) situationFragment).getResult()));
                }
                // With sffz 1, the project state is derived from its scopes. It starts at 1, and
                // an empty scope list resets both state and submit state to 0.
                if(((TaskJflzPrj) taskPrj).getSffz() == 1){
                    taskPrj.setState(1);
                    if(CollectionUtil.isEmpty(jflzFwList)){
                        taskPrj.setState(0);
                        taskPrj.setTjState(0);
                    }else{
                        // Counts scopes in state 0, 2 and 5 after recomputing each from its stored
                        // media count. After each scope, precedence is 0 over 2 over 5. For
                        // example, states [2, 5] give y=1 and e=1, so the project ends at 2. If no
                        // scope matches, the project stays 1.
                        int n=0,y=0,e=0;
                        for(TaskJflzFw f : jflzFwList){
                            int size = GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(f.getId(), strErr);
                            com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(f, taskPrj, size);
                            if(f.getTaskState() ==0 ){
                                taskPrj.setState(0);
                            }
                            if(f.getTaskState() ==0 ){
                                n++;
                            }else if(f.getTaskState() ==2 ){
                                y++;
                            }else if(f.getTaskState() == 5){
                                e++;
                            }
                            if (n > 0) {
                                taskPrj.setState(0);
                            } else if (y > 0) {
                                taskPrj.setState(2);
                            }else if(e>0){
                                taskPrj.setState(5);
                            }
                        }
                    }
                }else{
                    // Without sffz, the spot's own state decides: situation data is saved into
                    // gallery, its state is recomputed from medias, and the result is copied onto
                    // the project.
                    situationFragment.save(gallery);
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                    taskPrj.setState(gallery.getTaskState());
                    taskPrj.setTjState(gallery.getTjState());
                }
            }

            // The project is written with the insert matching its concrete type. For TaskXcJgPrj,
            // business id "3" and "4" pick different tables, and any other id writes nothing. A
            // failure only shows a toast; the flow continues to the spot save.
            if(taskPrj instanceof TaskXcJgPrj) {
                if (taskPrj.getBizId().equals("3")) {
                    if (!GalleryDbManager.getInstance(mContext).insertRcxcPrjToDb((TaskXcJgPrj) taskPrj, error)) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else if (taskPrj.getBizId().equals("4")) {
                    if (!GalleryDbManager.getInstance(mContext).insertXmjgPrjToDb((TaskXcJgPrj) taskPrj, error)) {
                        Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }else if(taskPrj instanceof TaskWjbsPrj){
                if (!GalleryDbManager.getInstance(mContext).insertWjbsPrjToDb((TaskWjbsPrj) taskPrj, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }else if(taskPrj instanceof TaskXfjbPrj){
                if (!GalleryDbManager.getInstance(mContext).insertXfjbPrjToDb((TaskXfjbPrj) taskPrj, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }else if(taskPrj instanceof TaskDczfPrj) {
                // Survey projects are flagged as the user's own task before insert, so that flag
                // is stored with them.
                taskPrj.setMyTask(true);
                if (!GalleryDbManager.getInstance(mContext).insertDczfPrjToDb((TaskDczfPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }else if(taskPrj instanceof TaskLzgdPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertLzgdPrjToDb((TaskLzgdPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }else if(taskPrj instanceof TaskJflzPrj) {
                if (!GalleryDbManager.getInstance(mContext).insertJflzPrjToDb((TaskJflzPrj) taskPrj, true, error)) {
                    Toast.makeText(mContext, "基本信息保存失败：" + error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
            // The saved project becomes the basic-info fragment's original for later comparisons.
            jbxxFragment.setOriginPrj(taskPrj);
            situationFragment.save(gallery);
            // The spot state is recomputed after the situation save, with the same "-7" rule as
            // above. Every other business id uses medias.
            if("-7".equals(taskPrj.getBizId())){
                if(medias.size() > 0){
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
                }else{
                    int size = 0;
                    for (TaskLzgdTb t : lzgdTbList) {
                        size += GalleryDbManager.getInstance(mContext).getMediaSizeByGalleryIdFromDb(t.getId(), strErr);
                    }
                    com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, size);
                }
            }else{
                com.garralin.cloudquery_leader.dailytask.bean.Constant.checkTaskTbStateAfterInfoChange(gallery, taskPrj, medias);
            }
            // XcJg spots with business ids other than "3" or "4" count as saved without a write.
            // Types not listed fall back to insertYbrwTbToDb.
            boolean tbSaved;
            if(gallery instanceof TaskXcJgTb) {
                if (taskPrj.getBizId().equals("3")) {
                    tbSaved = GalleryDbManager.getInstance(mContext).insertRcxcTbToDb((TaskXcJgTb) gallery, error);
                } else if (taskPrj.getBizId().equals("4")) {
                    tbSaved = GalleryDbManager.getInstance(mContext).insertXmjgTbToDb((TaskXcJgTb) gallery, error);
                } else {
                    tbSaved = true;
                }
            }else if(gallery instanceof TaskWjbsTb){
                tbSaved = GalleryDbManager.getInstance(mContext).insertWjbsTbToDb((TaskWjbsTb) gallery, error);
            }else if(gallery instanceof TaskXfjbTb){
                tbSaved = GalleryDbManager.getInstance(mContext).insertXfjbTbToDb((TaskXfjbTb) gallery, error);
            }else if(gallery instanceof TaskDczfTb){
                tbSaved = GalleryDbManager.getInstance(mContext).insertDczfTbToDb((TaskDczfTb) gallery, true, error);
            }else if(gallery instanceof TaskLzgdTb){
                tbSaved = GalleryDbManager.getInstance(mContext).insertLzgdTbToDb((TaskLzgdTb) gallery, true, error);
            }else if(gallery instanceof TaskJflzFw){
                tbSaved = GalleryDbManager.getInstance(mContext).insertJflzTbToDb((TaskJflzFw) gallery, true, error);
            }else{
                tbSaved = GalleryDbManager.getInstance(mContext).insertYbrwTbToDb(gallery, error);
            }
            // If the spot failed to save, the modify time, the state change and the broadcast are
            // all skipped.
            if(!tbSaved) {
                Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
            }else{
                // A failure to stamp the modify time is only logged and does not block the rest.
                if(!GalleryDbManager.getInstance(mContext).updateLastModifyTimeByID(gallery.getBizid(), gallery.getId(), String.valueOf(System.currentTimeMillis()), error)) {
                    Log.e("haha", "backBtnClick: " + error);
                }
                //修改图斑调查状态
                if(gallery.getTaskState() == 2){
                    // The in-memory state moves from 2 to 3 only after the database change
                    // succeeds, keeping memory and storage in step.
                    if(!GalleryDbManager.getInstance(mContext).changeTaskTbStateFromAppliedToBcdtj(gallery.getId(), gallery.getBizid(), error)){
                        Log.e("haha", "修改图斑调查状态失败: " + error);
                    }else{
                        gallery.setTaskState(3);
                    }
                }
                // Listeners receive a one-element list with the business name, or an empty string
                // when the business id is not found.
                Intent intent = new Intent("task.change");
                ArrayList<String> bizNmes = new ArrayList<>();
                TaskBiz biz = GalleryDbManager.getInstance(mContext).getBizByBizId(taskPrj.getBizId(), error);
                bizNmes.add(biz == null ? "" : biz.getName());
                intent.putStringArrayListExtra("taskTypes", bizNmes);
                mContext.sendBroadcast(intent);
            }
            // Baselines are reset and lists refreshed even when the spot save failed.
            situationFragment.setOrginGallery(gallery);
            photoFragment.resetChange();
            refreshListDatas();

            // A survey spot in state 1 or 4 triggers a prompt. Confirming calls uploadData(2,
            // false), and cancelling leaves the screen. In every other case the screen closes at
            // once.
            if(gallery instanceof TaskDczfTb && (gallery.getTaskState() == 1 || gallery.getTaskState() == 4)) {
                LogoffDialog dlg = new LogoffDialog(mContext, null,
                        "该图斑已调查完毕，是否马上提交？", 2);
                dlg.setOperateStr("稍后提交", "马上提交");
                dlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                    @Override
                    public void setConfirm(LogoffDialog dialog) {
                        dlg.dismiss();
                        uploadData(2, false);
                    }

                    @Override
                    public void setcancel(LogoffDialog dialog) {
                        dlg.dismiss();
                        viewBack();
                    }
                });
                dlg.show();
                // The size is applied after show().
                dlg.setWH(0.91, 0.24);
            }else{
                viewBack();
            }
        }else{
            // With saving disabled or nothing changed, nothing is written.
            viewBack();
        }
    }
}
