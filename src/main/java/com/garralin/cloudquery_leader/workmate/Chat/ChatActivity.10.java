/*
 * Turns an item shared in a chat (a config task record, a photo entry or a survey task) into an
 * Intent that opens MainActivity offline, with a personal-detail lookup that runs on the server.
 * Each see* method checks its id, loads the item from a local database through helper or manager
 * calls, and stops with a toast or snackbar at the first lookup that fails. The methods share the
 * strErr buffer for error text, and they attach the same chat context (chat type, person, work
 * group) to every Intent. The share methods also pass either a share id or a target user so
 * MainActivity can offer to cancel the share.
 */
package com.garralin.cloudquery_leader.workmate.Chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfTb;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.workmate.PersonalDetailActivity;
import com.garralin.cloudquery_leader.workmate.bean.Personal;
import com.garralin.cloudquery_leader.workmate.bean.WorkGroup;
import com.trycatch.mysnackbar.Prompt;
import com.trycatch.mysnackbar.TSnackbar;
import java.util.List;

public class ChatActivity extends BaseActivity implements View.OnClickListener{
    /**
     * When set, "not found" warnings show as a top snackbar on this view; when null, they fall
     * back to a centred short toast.
     */
    private ViewGroup viewGroup;
    private SurveyApp mApp;
    private ProgressDialog mProgressDialog;
    /**
     * Written on the worker thread in seePersonalDetails and read in the UI-thread callback that
     * the worker posts afterwards.
     */
    private boolean m_bResult;
    /**
     * Error out-parameter shared by every database and server call in this class and appended to
     * failure toasts; it is never cleared here, so text from earlier failures stays in it.
     */
    StringBuffer strErr = new StringBuffer();
    private int m_ChatType;
    /**
     * Chat context forwarded to MainActivity in every Intent; the defaults are empty objects, not
     * null.
     */
    private Personal m_personal = new Personal();
    private WorkGroup m_workGroup = new WorkGroup();

    /**
     * 查看我共享的配置任务
     */
    private void seeMyShareConfigTask(String tableName, String id, int type, String userTarget,
                                      String msgId,String shareId) {

        // Both the config table name and the record id are required, because the id selects the
        // row within the task's own data table.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(tableName)) {
            ToastUtil.showMsgInCenterLong(mContext, "任务id为空");
            return;
        }

        // Steps from here form a chain: config info, local DB path, task definition, data table
        // name, field list, then the row. Any empty step ends with the same "deleted" toast.
        LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper().getLowerConfigTask(tableName);
        if(info == null || TextUtils.isEmpty(info.locaDbpath)){
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            return;
        }
        ConfigTaskDao configTaskDao = new ConfigTaskHelper(info.locaDbpath);
        List<ConfigTaskInfo> configTaskInfos = configTaskDao.getConfigTaskInfos(ConfigTaskInfo.class);
        if(CollectionUtil.isEmpty(configTaskInfos)){
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            return;
        }
        // Only the first task definition in the local database is used.
        ConfigTaskInfo configTaskInfo = configTaskInfos.get(0);
        String f_tablename = configTaskInfo.f_tablename;
        if(TextUtils.isEmpty(f_tablename)){
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            return;
        }

        // The field list describes the data table's columns for the data manager, so an empty list
        // means the row cannot be read.
        List<TaskField> taskFields = configTaskDao.getTaskFieldsByTableName(TaskField.class , f_tablename);
        if(CollectionUtil.isEmpty(taskFields)){
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            return;
        }
        // Single quotes in the id are doubled to keep it inside the SQL string literal, so an id
        // of a'b becomes 'a''b'. The table name is inserted as is.
        List<ConfigTaskTuban> configTaskTubans = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext
                , info.locaDbpath, f_tablename, taskFields).selectDatas("select * from " + configTaskInfo.f_tablename + " where f_id  =  \'" + id.replace("'", "''") + "\'", strErr);
        if(CollectionUtil.isEmpty(configTaskTubans)){
            ToastUtil.showMsgInCenterLong(mContext, "该任务不存在，可能被删除");
            return;
        }
        // Only the first matching row is opened.
        ConfigTaskTuban configTaskTuban = configTaskTubans.get(0);
        Intent toMainActivityIntent = new Intent(mContext, MainActivity.class);
        toMainActivityIntent.putExtra("taskTaskInfo",configTaskInfo);
        toMainActivityIntent.putExtra("taskTaskTuban",configTaskTuban);
        toMainActivityIntent.putExtra("isOnline",false);

        if(type == 2){
            //已取消共享，不显示共享取消标记按钮
            toMainActivityIntent.putExtra("canCancel",false);
        }else{
            //显示取消共享按钮
            toMainActivityIntent.putExtra("canCancel",true);
            toMainActivityIntent.putExtra("msgId",msgId);
            // A shareId of null, "" or the text "null" in any case (for example "NULL") counts as
            // missing, and the target user is sent instead; MainActivity receives one or the
            // other, never both.
            if(shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null")){
                toMainActivityIntent.putExtra("userTarget",userTarget);
            }
            else{
                toMainActivityIntent.putExtra("shareId",shareId);
            }
        }
        // These three extras are added on every path, whether or not the share was cancelled.
        toMainActivityIntent.putExtra("chatType",m_ChatType);
        toMainActivityIntent.putExtra("personal",m_personal);
        toMainActivityIntent.putExtra("workGroup",m_workGroup);
        mContext.startActivity(toMainActivityIntent);
    }

    /**
     * @description 查看我共享的随手拍
     * @param userTarget 要共享的目标用户名
    */
    private void seeMyShareGallery(String id, int type, String userTarget,String msgId,String shareId) {
        if (TextUtils.isEmpty(id)) {
            ToastUtil.showMsg(mContext, "随手拍id为空");
            return;
        }
        // The lookup first treats id as the share id; if that fails, id is mapped as a server id
        // to a local id and the check is run again.
        Gallery gallery = new Gallery();
        gallery.setFromId(id);
        if(!GalleryDbManager.getInstance(mContext).checkGalleryByShareIdInDb(gallery,strErr)) {
            boolean isExistInDB = false;
            String idByServerId = GalleryDbManager.getInstance(mContext).getGalleryIdByServerId(id, strErr);
            if(!TextUtils.isEmpty(idByServerId)){
                gallery.setFromId(idByServerId);
                // fromId now holds the mapped local id, and the later load and the Intent both use
                // this changed value.
                isExistInDB = GalleryDbManager.getInstance(mContext).checkGalleryByShareIdInDb(gallery, strErr);
            }
            if(!isExistInDB){
                if(this.viewGroup != null){
                    TSnackbar.make(this.viewGroup, "该随手拍不存在，可能被删除！", 0, 0).setMinHeight(0, DensityUtil.dip2px(mContext, 50)).setPromptThemBackground(Prompt.WARNING).show();
                }else{
                    ToastUtil.showMsgInCenterShort(mContext, "该随手拍不存在，可能被删除！");
                }
                return;
            }
        }
        // Runs only after an existence check has passed; a failure here means the load itself
        // failed, so strErr is shown.
        if (!GalleryDbManager.getInstance(mContext).getGalleryByShareIdInDb(gallery, strErr)) {
            ToastUtil.showMsg(mContext, "获取随手拍信息失败：" + strErr);
            return;
        }
        // 进入随手拍
        Intent toMainActivityIntent = new Intent(mContext, MainActivity.class);
        toMainActivityIntent.putExtra("gallery", gallery);
        toMainActivityIntent.putExtra("isOnline", false);

        if(type == 2){
            //已取消共享，不显示共享取消标记按钮
            toMainActivityIntent.putExtra("canCancel",false);
        }else{
            //显示取消共享按钮
            toMainActivityIntent.putExtra("canCancel",true);
            toMainActivityIntent.putExtra("msgId",msgId);
            // Same rule as for config tasks: a missing shareId sends userTarget, otherwise shareId
            // is sent.
            if(shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null")){
                toMainActivityIntent.putExtra("userTarget",userTarget);
            }
            else{
                toMainActivityIntent.putExtra("shareId",shareId);
            }
        }
        toMainActivityIntent.putExtra("chatType",m_ChatType);
        toMainActivityIntent.putExtra("personal",m_personal);
        toMainActivityIntent.putExtra("workGroup",m_workGroup);
        mContext.startActivity(toMainActivityIntent);

    }

    /**
     * 查看我共享的任务，从消息界面跳转到对应任务界面
     * @param fromid  任务id
     */
    private void seeMyShareTask(String fromid, int type, String userTarget,String msgId,String shareId) {
        // The same fromid is used for the existence check, the project lookup and the area lookup.
        if (TextUtils.isEmpty(fromid)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        // 组装对象
        TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
        taskDczfPrj.setFromId(fromid);
        TaskDczfTb taskDczfTb = new TaskDczfTb();

        // 获取本地数据库数据
        //判断数据库中是否有要读取的
        if (!GalleryDbManager.getInstance(mContext).checkDczfTaskByShareIdInDb(taskDczfPrj, strErr)) {
            //数据库中没有这条数据
            if(this.viewGroup != null){
                TSnackbar.make(this.viewGroup, "该任务不存在，可能被删除！", 0, 0).setMinHeight(0, DensityUtil.dip2px(mContext, 50)).setPromptThemBackground(Prompt.WARNING).show();
            }else{
                ToastUtil.showMsgInCenterShort(mContext, "该任务不存在，可能被删除！");
            }
            return;
        }

        // The project id is set to fromid before the project lookup, so this path assumes the
        // shared id is also the local project id.
        taskDczfPrj.setId(fromid);
        // task对象
        if (!GalleryDbManager.getInstance(mContext).getDczfPrjByPrjid(fromid, taskDczfPrj, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
            return;
        }
        // 区域信息
        if (!GalleryDbManager.getInstance(mContext).getDczfTbsByPrjIdFromDb(fromid, taskDczfTb, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
            return;
        }
        // 跳转Activity
        Intent toMainActivityIntent = new Intent(mContext, MainActivity.class);
        toMainActivityIntent.putExtra("taskDczfPrj", taskDczfPrj);
        toMainActivityIntent.putExtra("taskDczfTb", taskDczfTb);
        toMainActivityIntent.putExtra("isOnline", false);

        if(type == 2){
            //已取消共享，不显示共享取消标记按钮
            toMainActivityIntent.putExtra("canCancel",false);
        }else{
            //显示取消共享按钮
            toMainActivityIntent.putExtra("canCancel",true);
            toMainActivityIntent.putExtra("msgId",msgId);
            if(shareId == null || shareId.equals("") || shareId.equalsIgnoreCase("null")){
                toMainActivityIntent.putExtra("userTarget",userTarget);
            }
            else{
                toMainActivityIntent.putExtra("shareId",shareId);
            }
        }
        toMainActivityIntent.putExtra("chatType",m_ChatType);
        toMainActivityIntent.putExtra("personal",m_personal);
        toMainActivityIntent.putExtra("workGroup",m_workGroup);
        mContext.startActivity(toMainActivityIntent);
    }

    /**
     * @description 跳转到个人详情
     */
    private void seePersonalDetails(final String userId) {

        // Offline logins and missing network are rejected before the progress dialog opens, so the
        // dialog is never left showing on these paths.
        if(!mApp.isOnlineLogin()){
            ToastUtil.showMsg(m_Activity, "离线登录状态，不支持使用该功能!");
            return;
        }

        if(!ConnectUtil.isNetworkConnected(m_Activity))
        {
            ToastUtil.showMsg(m_Activity, "当前网络连接不可用，请打开网络后再重试！");
            return;
        }

        // mProgressDialog must already exist, because it is used here without a null check.
        mProgressDialog.setTitle("用户信息获取中…");
        mProgressDialog.show();

        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run () {
                try
                {
                    // An interrupt during this short delay is only logged, and the server request
                    // still runs.
                    Thread.sleep(200);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                final Personal personalDetails = new Personal();
                // The server fills personalDetails and reports success. The result goes into a
                // field so the posted UI Runnable can read it.
                m_bResult = mApp.getSurveyLogic().searchWorkGroupInfoToServer(userId , personalDetails , strErr);
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The dialog is dismissed on both branches before the detail screen or the
                        // failure toast is shown.
                        if (m_bResult)
                        {
                            mProgressDialog.dismiss();
                            PersonalDetailActivity.startFromChat(ChatActivity.this , personalDetails);

                        }else{

                            mProgressDialog.dismiss();
                            ToastUtil.showMsg(ChatActivity.this, "查看用户信息失败！" + strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * @description 查看我的任务
     */
    private void seeTask(String fromid,String gzzNo,String userId){
// 出错返回
        if (TextUtils.isEmpty(fromid)) {
            ToastUtil.showMsg(mContext, "任务id为空");
            return;
        }
        // 组装对象
        TaskDczfPrj taskDczfPrj = new TaskDczfPrj();
        taskDczfPrj.setFromId(fromid);
        TaskDczfTb taskDczfTb = new TaskDczfTb();
        // 获取本地数据库数据
        if (!GalleryDbManager.getInstance(mContext).getDczfPrjByPrjFromid(fromid, taskDczfPrj, strErr)) {
            ToastUtil.showMsg(mContext, "获取任务信息失败：" + strErr);
            return;
        }
        // A failure to load areas is reported as a deleted task, not as a read error, and strErr
        // is not shown.
        if (!GalleryDbManager.getInstance(mContext).getDczfTbsByPrjIdFromDb(taskDczfPrj.getId(), taskDczfTb, strErr)) {
            ToastUtil.showMsg(mContext, "该任务已删除!");
            return;
        }
        // 跳转Activity
        Intent toMainActivityIntent = new Intent(mContext, MainActivity.class);
        toMainActivityIntent.putExtra("taskDczfPrj", taskDczfPrj);
        toMainActivityIntent.putExtra("taskDczfTb", taskDczfTb);
        toMainActivityIntent.putExtra("isOnline", false);
        toMainActivityIntent.putExtra("chatType",m_ChatType);
        toMainActivityIntent.putExtra("personal",m_personal);
        toMainActivityIntent.putExtra("workGroup",m_workGroup);
        mContext.startActivity(toMainActivityIntent);
    }
}
