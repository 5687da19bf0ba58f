package com.garralin.cloudquery_leader;

import android.app.ProgressDialog;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.dao.ConfigTaskDao;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.configtask.db.helper.ConfigTaskHelper;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.patrol.db.TrackDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import app.recycler.MultiTypeAdapter;

import java.io.File;
import java.util.List;

import app.recycler.CommonViewHolder;

/**
 * 工具箱
 */
public class ToolsActivity extends BaseActivity {

    private View viewTools;
    private View viewUploadTrack;
    private View viewRebackMedias;//找回多媒体数据

    /**
     * viewTools and viewReBack are shown one at a time: showTaskList hides the tools panel and
     * shows the task list, and onBackPressed reverses that.
     */
    private View viewReBack;
    private RecyclerView recyclerTask;

    /**
     * Error text shared by the background jobs and their UI callbacks; StringBuffer's synchronized
     * methods let the worker thread append while the UI thread later reads it. copyUploadTrackDb
     * clears it at its start, while rebackMediasFile passes it to every query and insert without
     * clearing it.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Created lazily by whichever job runs first and then reused; each job sets its own message
     * before showing it and dismisses it from the UI thread when done.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        setTitle("工具箱");
        initView();

        //屏蔽此入口
        viewUploadTrack.setVisibility(View.GONE);
    }

    private void initView() {
        viewTools = findViewById(R.id.view_tools);
        viewUploadTrack = findViewById(R.id.view_upload_track);
        viewRebackMedias = findViewById(R.id.view_reback_medias);

        viewReBack = findViewById(R.id.view_reback);
        recyclerTask = findViewById(R.id.recycler_task);
        recyclerTask.setLayoutManager(new LinearLayoutManager(mContext));

        viewUploadTrack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadTrack();
            }
        });
        viewRebackMedias.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTaskList();
            }
        });
    }

    //找回多媒体数据(图片的exif信息从本地文件中恢复)
    private void rebackMedias(LownerConfigInfo configTask) {
        // Only the first ConfigTaskInfo in the task database is used: its table name selects the
        // field list and the data manager, so a database holding several tasks recovers media for
        // the first one only.
        String dbPath = configTask.locaDbpath;
        ConfigTaskDao configTaskHelper = new ConfigTaskHelper(dbPath);
        List<ConfigTaskInfo> taskList = configTaskHelper.getConfigTaskInfos(ConfigTaskInfo.class);
        if (taskList == null || taskList.size() <= 0) {
            ToastUtil.showMsgInCenterLong(mContext, "未找到本地任务数据");
            return;
        }
        ConfigTaskInfo taskInfo = taskList.get(0);
        List<TaskField> fieldList = configTaskHelper.getTaskFieldsByTableName(TaskField.class, taskInfo.f_tablename);
        // rebackMediasFile handles a null manager with the same not-found toast as an empty task
        // list.
        ConfigTaskDataManager dataManager = ConfigTaskDataManagerFactory.getConfigTaskDataManager(mContext, configTask.locaDbpath, taskInfo.f_tablename, fieldList);
        rebackMediasFile(dataManager);
    }

    //根据本地任务id文件夹来找图片文件
    private void rebackMediasFile(ConfigTaskDataManager dataManager) {
        if (dataManager == null) {
            ToastUtil.showMsgInCenterLong(mContext, "未找到本地任务数据");
            return;
        }
        String rootPath = SurveyApp.CONFIG_TASK_PATH + File.separator + "media";
        File root = new File(rootPath);
        if (!root.exists() || !root.isDirectory()) {
            ToastUtil.showMsgInCenterLong(mContext, "本地没有待处理文件");
            return;
        }
        // File.list() returns null on an I/O error, which is handled the same as an empty folder.
        String[] paths = root.list();
        if (paths == null || paths.length == 0) {
            ToastUtil.showMsgInCenterLong(mContext, "本地没有待处理文件");
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setMessage("正在找回数据，请稍候");
        mProgressDialog.show();


        //找到本地所有数据id
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                // Exceptions for a single file are caught inside the inner loop, so one bad photo
                // does not stop the rest; the completion toast appears only after every folder has
                // been visited.
                for (String path : paths) {
                    String taskPath = rootPath + File.separator + path;
                    File taskFile = new File(taskPath);
                    if (!taskFile.exists() || !taskFile.isDirectory()) {
                        continue;
                    }
                    String[] medias = taskFile.list();
                    if (medias == null || medias.length == 0) {
                        continue;
                    }
                    //判断当前任务ID有没有数据
                    if (dataManager == null || CollectionUtil.isEmpty(dataManager.selectDatas(" f_id = ? ", new String[]{path}, null, null, strErr))) {
                        continue;
                    }
                    for (String media : medias) {
                        //查询多媒体表中是否有图片记录
                        List<Media> medias2 = dataManager.selectMedias("f_localpath like ?", new String[]{"%" + File.separator + path + File.separator + media}, null, null, strErr);
                        if(!CollectionUtil.isEmpty(medias2)){
                            //找到了，就不重复找回了
                            continue;
                        }
                        //多媒体表里没有记录，尝试去图片的exif里面获取数据
                        try{
                            String picturePath = rootPath + File.separator + path + File.separator + media;
                            // A file that cannot be read as EXIF, or whose comment is not valid
                            // Media JSON, throws here or in parsing and is caught below, skipping
                            // only that file.
                            ExifInterface exif = new ExifInterface(picturePath);
                            String userComment = exif.getAttribute(ExifInterface.TAG_USER_COMMENT);
                            Log.d("bzh", "ExifInterface: " + userComment);
                            // The user comment is parsed as a Media object serialized as JSON and
                            // inserted as it stands.
                            Media image = JSON.parseObject(userComment,Media.class);
                            dataManager.insertMedia(image,strErr);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // The dialog and toast must be touched on the UI thread, so control hops back
                // there once the loop ends.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        ToastUtil.showMsgInCenterLong(mContext, "处理完成");
                    }
                });
            }
        });
    }

    private void showTaskList() {
        // The adapter is rebuilt on each call, and each row's reback button runs rebackMedias for
        // that row's config task.
        List<LownerConfigInfo> configTasks = AllConfigTaskInfoHelper.getHelper().getAllLowerConfigTask();
        if (CollectionUtil.isEmpty(configTasks)) {
            ToastUtil.showMsgInCenterLong(mContext, "本地没有下载任务");
            return;
        }

        viewTools.setVisibility(View.GONE);
        viewReBack.setVisibility(View.VISIBLE);
        MultiTypeAdapter adapter = new app.recycler.CommonAdapter<LownerConfigInfo>(mContext, LownerConfigInfo.class, R.layout.item_task_reback) {
            @Override
            protected void convert(CommonViewHolder holder, final LownerConfigInfo item, int position) {
                TextView tvTaskname = (TextView) holder.getView(R.id.tv_task_name);
                tvTaskname.setText(item.configTaskName);

                TextView tv_reback = (TextView) holder.getView(R.id.tv_reback);
                tv_reback.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rebackMedias(item);
                    }
                });
            }
        };
        adapter.setItems(configTasks);
        recyclerTask.setAdapter(adapter);
    }

    //单独的上传轨迹功能
    private void uploadTrack() {
        // The copy and upload run on a worker thread; an exception from copyUploadTrackDb leaves
        // bResult false and adds its message to strErr, so the toast shows it.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(mContext);
        }
        mProgressDialog.setMessage("正在上传...");
        mProgressDialog.show();
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                boolean bResult = false;
                try {
                    bResult = copyUploadTrackDb(strErr);
                } catch (Exception e) {
                    strErr.append(e.getMessage());
                }
                // Copied to a final local so the UI runnable can read it.
                final boolean finalBResult = bResult;
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (finalBResult) {
                            // Track records are marked uploaded only after a successful upload,
                            // guarded against getInstance returning null.
                            if (TrackDbManager.getInstance() != null) {
                                TrackDbManager.getInstance().updateAllUploaded();
                            }
                            ToastUtil.showMsgInCenterLong(mContext, "上传成功");
                        } else {
                            ToastUtil.showMsgInCenterLong(mContext, strErr.toString());
                        }
                    }
                });
            }
        });
    }

    /**
     * 本地创建上传db,准备上传数据
     *
     * @param strErr 异常
     * @return true流程成功执行
     * @throws Exception
     */
    private boolean copyUploadTrackDb(StringBuffer strErr) throws Exception {
        // Cleared first so the toast shows only this run's messages; uploadTrackDbAll receives the
        // same buffer, so anything it appends comes before the stage message.
        strErr.setLength(0);
        // Built before the null check; with a null USER_PATH the concatenation gives a path
        // beginning with "null", which the check below catches before it is used.
        String uploadPath = SurveyApp.USER_PATH + File.separator + "uploadTrackAll.db";//创建上传dbPath
        String strError = null;
        if (SurveyApp.USER_PATH == null) {
            strError = "上传失败：路径为空";
        } else {
            File uploadFile = new File(uploadPath);
            // A leftover upload copy from an earlier run is removed first; if deletion fails the
            // upload stops here.
            if (uploadFile.exists() && !uploadFile.delete()) {
                strError = "上传失败：删除失败";
            } else {
                //先把轨迹实例关闭，然后拷贝数据库文件
                TrackDbManager.getInstance().clearInstance();
                String localPath = SurveyApp.USER_PATH + File.separator + "track.db";//本地数据库
                File localTrackDb = new File(localPath);
                // The checks form one chain: the first failing step sets strError and later steps
                // are skipped, e.g. a failed copy never reaches the server call.
                if (!localTrackDb.exists()) {
                    strError = "上传失败：本地轨迹db不存在";
                } else if (!uploadFile.createNewFile()) {
                    strError = "上传失败：创建上传db失败";
                } else if (!FileUtil.copyFile(localPath, uploadPath)) {//拷贝db文件到上传区
                    strError = "上传失败：拷贝db失败";
                } else if (!uploadFile.exists()) {
                    strError = "上传失败：上传db不存在";
                } else if (!app.getSurveyLogic().uploadTrackDbAll(uploadFile, strErr)) {
                    strError = "上传失败：提交给后台失败";
                }
            }
        }
        // Each failure returns false with its stage message appended to strErr; true means every
        // step passed, including the server call.
        if (strError != null) {
            strErr.append(strError);
            return false;
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // While the task list is showing, back returns to the tools panel instead of closing the
        // screen.
        if (viewTools.getVisibility() == View.GONE) {
            viewTools.setVisibility(View.VISIBLE);
            viewReBack.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
