/*
 * Backs up the mission database and the "video" folders under the app directory into a named
 * backup folder, lists the kept backups, and restores or deletes them. A backup runs in stages:
 * backup() shows a spinner and starts a size-counting thread, which fills mBackupFiles and
 * mBackupDirs and totals mSourceSize. The handler then checks free space and starts the copy
 * thread, whose FileUtil copy calls post progress messages that the handler adds into copiedSize
 * until it reaches the total. Restore copies the live data aside, deletes it, copies the chosen
 * backup in, and copies the set-aside data back if that fails. Worker threads and the handler
 * share the file lists, the two sizes, m_bResult and strErr.
 */
package com.garralin.cloudquery_leader.wyjz.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.comparator.DirComparator;
import com.garralin.cloudquery_leader.log.LogManager;
import com.garralin.cloudquery_leader.log.bean.BackupLogEntity;
import com.garralin.cloudquery_leader.util.DensityUtil;
import com.garralin.cloudquery_leader.util.FileUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;
import com.garralin.cloudquery_leader.view.UploadDialog;
import com.garralin.cloudquery_leader.wyjz.adapter.BackupAdapter;
import com.garralin.cloudquery_leader.wyjz.db.WyjzDbManager;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * @TODO 数据备份与还原
 */
public class BackupActivity extends BaseActivity {
    /**
     * Suffix of the folder that holds the pre-restore copy of live data; initData leaves folders
     * whose names contain it out of the list.
     */
    private static final String RECOVER_SUFFIX = "_rec_old";
    /**
     * Message codes for the handler below; code 99 is a separate code, read as copy progress.
     */
    private static final int FILE_NOT_EXIST = 1;
    private static final int FILE_SIZE = 2;
    private static final int BACKUP_FAIL = 3;
    private static final int RECOVERY_FAIL = 4;
    private static final int RECOVERY_SUCCESS = 5;
    private View backupDataView;
    private TextView tv_dirname;
    private ListView lv;
    private Button btn_backup;
    private BackupAdapter adapter;
    private TextView tv_savespace,tv_space,tv_recovery;

    /**
     * One row per backup folder, rebuilt by initData and held by the adapter; initData keeps at
     * most three.
     */
    private List<PubDef.BackupEntity> backupList = new ArrayList<>();

    /**
     * Bytes reported copied so far in the running backup, summed from the handler's progress
     * messages.
     */
    private long copiedSize;
    /**
     * Total bytes to back up: the database file length plus the measured size of each listed video
     * folder.
     */
    private long mSourceSize;
    private UploadDialog backupDlg;
    private ProgressDialog mProgressDlg;
    private boolean m_bResult = true;
    /**
     * Error text handed to every FileUtil copy call; its contents are appended to the failure
     * toasts and error logs.
     */
    private StringBuffer strErr = new StringBuffer();
    /**
     * Filled by calBackupSizeRun or by copyFile; recoveryDir reads the lists left by its first
     * copyFile call to know which live files to delete.
     */
    private List<File> mBackupFiles = new ArrayList<>();
    private List<File> mBackupDirs = new ArrayList<>();
    /**
     * Set by backupRun as username + "_backup_" + time catalog + separator, so it ends with a
     * separator; the handler logs it and backFail resolves the folder from it.
     */
    private String backupDirName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        setTitle("数据备份");
        initView();
        initData();
    }

    private void initView() {
        backupDataView = findViewById(R.id.activity_backup_recovery_layout);
        tv_dirname = (TextView)findViewById(R.id.activity_backup_dirname_tv);
        lv = (ListView)findViewById(R.id.activity_backup_lv);
        btn_backup = (Button)findViewById(R.id.activity_backup_backup_btn);
        tv_savespace = (TextView)findViewById(R.id.activity_backup_savespace_tv);
        tv_space = (TextView)findViewById(R.id.activity_backup_space_tv);
        tv_recovery = (TextView) findViewById(R.id.activity_backup_recovery_tv);
        tv_dirname.setText("智能调查备份数据2018");
        btn_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backup();
            }
        });
        // Fills tv_space with the free-space line; tv_savespace keeps the text from the layout.
        refreshAvailableSize();
        String len = tv_savespace.getText().toString();
        SpannableString sp = new SpannableString(len);
        // The red, 16dp span covers the characters after "最近" up to "次" in the layout's own text,
        // so that text must contain both markers in that order.
        int s = len.indexOf("最近") + 2;
        int e = len.indexOf("次");
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), s, e, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this, 16)), s, e, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_savespace.setText(sp);

        String len1 = tv_recovery.getText().toString();
        SpannableString sp1 = new SpannableString(len1);
        // Everything from "将" to the end of the layout text is colored red.
        int s1 = len1.indexOf("将");
        sp1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), s1, len1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_recovery.setText(sp1);
    }

    private void initData() {
        // Rebuilds the list from the subfolders of BACKUP_PATH on every call, so calling it after
        // a backup or failure picks up disk changes.
        backupList.clear();
        File backupFile = new File(PubDef.BACKUP_PATH);
        if(backupFile.exists()) {
            File[] files = backupFile.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null && files[i].isDirectory()) {
                        // Folders with "失败" in the name are leftovers that backFail renamed; they
                        // are deleted from disk here instead of being listed.
                        if (files[i].getName().contains("失败")) {
                            FileUtil.deleteAllFilesOfDir(files[i], true);
                        } else if (files[i].getName().contains(RECOVER_SUFFIX)) {
                            continue;
                        } else {
                            PubDef.BackupEntity backupEntity = new PubDef.BackupEntity();
                            backupEntity.fileName = files[i].getName();
                            try {
                                // When the size can't be read, the entry is still listed with its
                                // default size.
                                backupEntity.fileSize = FileUtil.getDirSize(files[i]);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            backupList.add(backupEntity);
                        }
                    }
                }
            }
        }
        // With no backups the whole backup-list section is hidden instead of showing an empty
        // list.
        if (backupList == null||backupList.size() == 0) {
            backupDataView.setVisibility(View.INVISIBLE);
        }else {
            backupDataView.setVisibility(View.VISIBLE);
            Collections.sort(backupList, new DirComparator());
            // Only the first three entries in DirComparator order are kept; the rest are deleted
            // from disk. With five entries, indices 4 then 3 are removed, walking from the end so
            // each remove leaves the indices still to visit unchanged.
            if (backupList.size() > 3) {
                for (int i = backupList.size() - 1; i >= 3; i--) {
                    File toBeDeleteDir = new File(PubDef.BACKUP_PATH + File.separator + backupList.get(i).fileName);
                    FileUtil.deleteAllFilesOfDir(toBeDeleteDir, true);
                    backupList.remove(i);
                }
            }

            // The adapter and its delete and restore callbacks are set up once; later calls only
            // hand it the rebuilt list.
            if (adapter == null) {
                adapter = new BackupAdapter(backupList);
                adapter.setOnBackupClickListener(new BackupAdapter.OnBackupClickListener() {
                    @Override
                    public void delete(final PubDef.BackupEntity backupEntity) {
                        LogoffDialog logoffDlg = new LogoffDialog(BackupActivity.this, null, "确定删除？", 1);
                        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dlg) {
                                dlg.dismiss();
                                // Deletion happens only after the user confirms in the dialog.
                                deleteDir(backupEntity);
                            }

                            @Override
                            public void setcancel(LogoffDialog dlg) {
                                dlg.dismiss();
                            }
                        });
                        logoffDlg.show();
                        logoffDlg.setWH(0.85,0.22);
                    }

                    @Override
                    public void recovery(final PubDef.BackupEntity backupEntity) {
                        LogoffDialog logoffDlg = new LogoffDialog(BackupActivity.this, null, "本地数据将还原到备份时间点\n确定还原？", 4);
                        logoffDlg.setHighlightStr("本地数据将还原到备份时间点");
                        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dlg) {
                                dlg.dismiss();
                                // Restore likewise waits for confirmation, since it replaces the
                                // local data.
                                recoveryDir(backupEntity);
                            }

                            @Override
                            public void setcancel(LogoffDialog dlg) {
                                dlg.dismiss();
                            }
                        });
                        logoffDlg.show();
                        logoffDlg.setWH(0.85,0.22);
                    }
                });
                lv.setAdapter(adapter);
            } else {
                adapter.updateData(backupList);
            }
        }
    }

    /**
     * 删除备份
     */
    private void deleteDir(PubDef.BackupEntity entity) {
        byte[] buf = new byte[10];
        String line = new String(buf);
        // Removes the backup folder and its contents, then drops the same entity object from the
        // list the adapter shows.
        FileUtil.deleteAllFilesOfDir(new File(PubDef.BACKUP_PATH + File.separator + entity.fileName), true);
        backupList.remove(entity);
        // When the last entry goes, the section is hidden rather than refreshed.
        if(backupList.size()>0){
            adapter.notifyDataSetChanged();
        }else{
            backupDataView.setVisibility(View.INVISIBLE);
        }
        // Free space changes after a delete, so the space line is redrawn.
        refreshAvailableSize();
        //放入日志
        BackupLogEntity logEntity = new BackupLogEntity();
        logEntity.setOperateType("data_backup_del");
        logEntity.setOperateTime(new Date());
        logEntity.setOperSuccess(true);
        logEntity.setBackupFolderName(entity.fileName);
        LogManager.saveOperLog(m_Activity, logEntity);
    }

    /**
     * 再次计算文件大小用于判断是否可用存储空间足够
     */
    Runnable calBackupSizeRun = new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //先找到要备份的wyjz.db文件，放入mBackupFiles
            File db = new File(SurveyApp.MISSION_DB_PATH);
            // A missing database aborts the whole backup before anything is listed or counted.
            if (!db.exists()) {
                LogManager.saveErrLog(m_Activity, "待备份文件wyjz.db不存在");
                handler.sendEmptyMessage(FILE_NOT_EXIST);
                return;
            }
            mBackupFiles.add(db);
            // The database length starts the total; each video folder adds its size below.
            mSourceSize = mSourceSize + db.length();
            //找到要备份的目录，放入mBackupDirs
            File appFile = new File(PubDef.APP_PATH);
            if (appFile.exists() && appFile.isDirectory()) {
                File[] appDirFiles = appFile.listFiles();
                if (appDirFiles != null && appDirFiles.length > 0) {
                    for (File appDirFile : appDirFiles) {
                        if (!appDirFile.exists() || appDirFile.isFile()) {
                            continue;
                        }
                        // Top-level folders named database, cloud and 日志 are skipped; the database
                        // file was already taken directly.
                        if (appDirFile.getName().equals("database")||appDirFile.getName().equals("cloud")||appDirFile.getName().equals("日志")) {
                            continue;
                        }
                        File[] image_audio_dirs = appDirFile.listFiles();
                        if (image_audio_dirs == null || image_audio_dirs.length == 0) {
                            continue;
                        }
                        for (File imaidir : image_audio_dirs) {
                            if (!imaidir.exists() || !imaidir.isDirectory()) {
                                continue;
                            }
                            // Only second-level folders named "video", in any letter case, are
                            // backed up, e.g. APP_PATH/<folder>/video.
                            if (imaidir.getName().equalsIgnoreCase("video")) {
                                try {
                                    mBackupDirs.add(imaidir);
                                    // If measuring fails, the folder is already in mBackupDirs and
                                    // still gets copied, but adds nothing to mSourceSize.
                                    mSourceSize = mSourceSize + FileUtil.getDirSize(imaidir);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    LogManager.saveErrLog(m_Activity, "获取备份文件" + imaidir.getAbsolutePath() + "大小失败: " + e.getMessage());
                                }
                            }
                        }
                    }
                }
            }
            // Hands control back to the UI thread, where the free-space check happens before any
            // copy starts.
            handler.sendEmptyMessage(FILE_SIZE);
        }
    };

    /**
     * @TODO 数据备份
     */
    private void backup() {
        // Clears the shared totals and lists so a repeated backup doesn't add onto the previous
        // run's values.
        copiedSize = 0;
        mSourceSize = 0;
        mBackupFiles.clear();
        mBackupDirs.clear();
        // The spinner dialog is created once and reused by recoveryDir.
        if (mProgressDlg == null) {
            Common.SetProgressDialog(mProgressDlg = new ProgressDialog(this), ProgressDialog.STYLE_SPINNER);
        }
        mProgressDlg.setTitle("备份文件大小计算中…");
        mProgressDlg.show();
        new Thread(calBackupSizeRun).start();
    }

    Runnable backupRun = new Runnable() {
        @Override
        public void run() {
            copiedSize = 0;
            SharedPreferences sharedPreferences = BackupActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
            // An empty string is used when no username is stored, so the folder name then starts
            // with "_backup_".
            backupDirName = sharedPreferences.getString("username", "") + "_backup_" + Common.getTimeCatalog() + File.separator;
            if (mBackupFiles != null && mBackupFiles.size() > 0) {
                for (File mBackupFile : mBackupFiles) {
                    if (mBackupFile != null && mBackupFile.exists() && mBackupFile.isFile()) {
                        String filePath = mBackupFile.getPath();
                        String appPath = PubDef.APP_PATH + File.separator;
                        // Strips APP_PATH plus a separator from the front, so each listed file
                        // must lie under APP_PATH.
                        String targetStr = filePath.substring(appPath.length());
                        String fileName = mBackupFile.getName();
                        // The relative folder in front of the file name; a file at
                        // APP_PATH/database/wyjz.db gives "database/", reproduced under the backup
                        // folder.
                        String childDir = targetStr.substring(0, targetStr.indexOf(fileName));
                        String sourcePath = mBackupFile.getParent();
                        // Passing the handler lets FileUtil post progress messages that drive the
                        // dialog and completion.
                        m_bResult = FileUtil.copyFile(sourcePath, fileName, PubDef.BACKUP_PATH + File.separator + backupDirName + childDir, fileName, handler, strErr);
                        if (!m_bResult) {
                            Message message = new Message();
                            message.what = BACKUP_FAIL;
                            message.obj = childDir + fileName;
                            handler.sendMessage(message);
                            // The first failed copy stops the run; the handler then logs the
                            // failure and removes the partial folder.
                            return;
                        }
                    }
                }
            }

            if (mBackupDirs != null && mBackupDirs.size() > 0) {
                for (File mBackupDir : mBackupDirs) {
                    if (mBackupDir != null && mBackupDir.exists() && mBackupDir.isDirectory()) {
                        String filePath = mBackupDir.getPath();
                        String appPath = PubDef.APP_PATH + File.separator;
                        String sameStr = filePath.substring(appPath.length());
                        // Each video folder keeps its path relative to APP_PATH, e.g.
                        // APP_PATH/x/video goes to BACKUP_PATH/<name>/x/video.
                        m_bResult = FileUtil.copyDir(mBackupDir.getPath(), PubDef.BACKUP_PATH + File.separator + backupDirName + sameStr, handler, strErr);
                        if (!m_bResult) {
                            Message message = new Message();
                            message.what = BACKUP_FAIL;
                            message.obj = sameStr;
                            handler.sendMessage(message);
                            return;
                        }
                    }
                }
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch dialogs and views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILE_NOT_EXIST:
                    mProgressDlg.dismiss();
                    ToastUtil.showMsg(m_Activity, "备份数据库文件不存在！");
                    break;
                case FILE_SIZE:
                    mProgressDlg.dismiss();
                    // The total is compared with free space on the mounted external storage, or
                    // internal storage when none is mounted.
                    if (mSourceSize > getAvailableSize()) {
                        ToastUtil.showMsg(app, "可用存储空间不足！");
                        LogManager.saveErrLog(m_Activity, "数据备份失败：可用存储空间不足");
                        return;
                    }
                    backupDlg = new UploadDialog(m_Activity);
                    backupDlg.setTitle("数据备份");
                    backupDlg.setDescr("数据备份中……");
                    backupDlg.setCancelable(false);
                    // Byte counts are shown only when the total fits in an int, matching the KB
                    // mode of updateBackupProgress.
                    backupDlg.isShowSize(mSourceSize <= Integer.MAX_VALUE);
                    backupDlg.show();
                    Thread thread = new Thread(backupRun);
                    thread.start();
                    // Draws the dialog at zero before the first progress message arrives.
                    updateBackupProgress();
                    break;
                case 99:
                    // 文件拷贝进度，obj 为本次拷贝的字节数
                    copiedSize += (int) msg.obj;
                    updateBackupProgress();
                    // Completion is detected only here, when the summed counts reach the total;
                    // backupRun sends no success message.
                    if (copiedSize >= mSourceSize) {
                        backupDlg.dismiss();

                        BackupLogEntity backupLog = new BackupLogEntity();
                        backupLog.setOperateType("data_backup");
                        backupLog.setOperateTime(new Date());
                        backupLog.setOperSuccess(true);
                        backupLog.setBackupFolderName(backupDirName);
                        LogManager.saveOperLog(m_Activity, backupLog);

                        // Reloading the list shows the new folder and may delete older backups
                        // beyond the third.
                        initData();
                        refreshAvailableSize();
                        LogoffDialog logoffDlg = new LogoffDialog(m_Activity, getResources().getString
                                (R.string.backup_tip), "备份成功", 5);
                        List<String> highlightStr = new ArrayList<>();
                        highlightStr.add("警告");
                        highlightStr.add("切勿");
                        logoffDlg.setHighlightStr(highlightStr);
                        logoffDlg.setOperateStr(null, "知道了");
                        logoffDlg.setTitleWeight(-1);
                        logoffDlg.setOperWeight(-1);
                        logoffDlg.setContentGravity(Gravity.LEFT);
                        logoffDlg.setOnDialogListener(new LogoffDialog.OnDialogListener() {
                            @Override
                            public void setConfirm(LogoffDialog dlg) {
                                dlg.dismiss();
                            }

                            @Override
                            public void setcancel(LogoffDialog dlg) {
                                dlg.dismiss();
                            }
                        });
                        logoffDlg.show();
                        logoffDlg.setWH(0.95,0.55);
                    }
                    break;
                case BACKUP_FAIL: {
                    backupDlg.dismiss();
                    String ss = (String) msg.obj;
                    // The partial folder is cleaned up only when the failing path is named.
                    if (!TextUtils.isEmpty(ss)) {
                        backFail();
                    }

                    BackupLogEntity backupLog = new BackupLogEntity();
                    backupLog.setOperateType("data_backup");
                    backupLog.setOperateTime(new Date());
                    backupLog.setOperSuccess(false);
                    backupLog.setBackupFolderName(backupDirName);
                    LogManager.saveOperLog(m_Activity, backupLog);

                    // The list is reloaded so entries renamed by backFail are deleted and the rest
                    // shown again.
                    initData();
                    refreshAvailableSize();

                    ToastUtil.showMsg(m_Activity, "数据备份失败！" + strErr.toString());
                    LogManager.saveErrLog(m_Activity, "数据备份失败：" + ss + ", " + strErr);
                }
                break;
                case RECOVERY_FAIL:
                    mProgressDlg.dismiss();
                    ToastUtil.showMsg(m_Activity, "数据还原失败！" + strErr.toString());
                    break;
                case RECOVERY_SUCCESS:
                    mProgressDlg.dismiss();
                    ToastUtil.showMsg(m_Activity, "数据还原成功！");
                    // Runs after the database file under APP_PATH has been replaced by the
                    // restored one.
                    WyjzDbManager.getInstance(BackupActivity.this).clearInstance();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The dialog takes sizes as int byte counts. A larger backup is passed in KB instead, with the
     * size text hidden, so only the bar and the percentage show.
     */
    private void updateBackupProgress() {
        if (mSourceSize > Integer.MAX_VALUE) {
            // A source of 3221225472 bytes (3 GB) exceeds Integer.MAX_VALUE and is passed as
            // 3145728 KB.
            backupDlg.updateProgress((int) (copiedSize / 1024), (int) (mSourceSize / 1024));
        } else {
            // Capping the copied count at the total keeps the bar from going past full.
            backupDlg.updateProgress((int) Math.min(copiedSize, mSourceSize), (int) mSourceSize);
        }
    }

    /**
     * 由于备份失败，删除残留的备份文件，删除不掉时将名称修改为xxx(失败)
     */
    private boolean backFail() {
        // The current backup directory is resolved under BACKUP_PATH. File.delete removes only
        // files and empty directories, and when it fails the leftover is renamed with a (失败)
        // suffix. Returns false only when that rename also fails.
        File file = new File(PubDef.BACKUP_PATH + File.separator + backupDirName);
        if (file.exists()) {
            if (!file.delete()) {
                return file.renameTo(new File(file.getPath() + "(失败)"));
            }
        }
        return true;
    }

    /**
     * @TODO将要处理的数据库和目录放入集合，并复制到目标路径
     */
    private boolean copyFile(String sourcePath, String targetPath) {
        // Gathers the same selection as calBackupSizeRun, but relative to sourcePath and with the
        // database at sourcePath/database/wyjz.db; a missing database is skipped instead of
        // aborting.
        mBackupFiles.clear();
        mBackupDirs.clear();
        //先找到要备份的wyjz.db文件，放入mBackupFiles
        File db = new File(sourcePath + File.separator + "database" + File.separator + "wyjz.db");
        if (db.exists()) {
            mBackupFiles.add(db);
        }
        //找到要备份的目录，放入mBackupDirs
        File appFile = new File(sourcePath);
        if (appFile.exists() && appFile.isDirectory()) {
            File[] appDirFiles = appFile.listFiles();
            if (appDirFiles != null && appDirFiles.length > 0) {
                for (File appDirFile : appDirFiles) {
                    if (!appDirFile.exists()) {
                        continue;
                    }
                    if (appDirFile.isFile()) {
                        continue;
                    }
                    if (appDirFile.getName().equals("database")||appDirFile.getName().equals("cloud")||appDirFile.getName().equals("日志")) {
                        continue;
                    }
                    File[] image_audio_dirs = appDirFile.listFiles();
                    if (image_audio_dirs == null || image_audio_dirs.length == 0) {
                        continue;
                    }
                    for (File imaidir : image_audio_dirs) {
                        if (!imaidir.exists()) {
                            continue;
                        }
                        if (!imaidir.isDirectory()) {
                            continue;
                        }
                        if (imaidir.getName().equalsIgnoreCase("video")) {
                            mBackupDirs.add(imaidir);
                        }
                    }
                }
            }
        }
        if (mBackupFiles != null && mBackupFiles.size() > 0) {
            for (File mBackupFile : mBackupFiles) {
                if (mBackupFile != null && mBackupFile.exists() && mBackupFile.isFile()) {
                    String fileName = mBackupFile.getName();
                    // targetPath must end with a separator because "database" is appended
                    // directly; a null handler means no progress messages are posted.
                    m_bResult = FileUtil.copyFile(mBackupFile.getParent(), fileName, targetPath + "database", fileName, null, strErr);
                    if (!m_bResult) {
                        Message message = new Message();
                        message.what = RECOVERY_FAIL;
                        // Failure is reported to the UI thread and returned, so the caller can
                        // stop.
                        handler.sendMessage(message);
                        return false;
                    }
                }
            }
        }
        if (mBackupDirs != null && mBackupDirs.size() > 0) {
            for (File mBackupDir : mBackupDirs) {
                if (mBackupDir != null && mBackupDir.exists() && mBackupDir.isDirectory()) {
                    String filePath = mBackupDir.getPath();
                    // new File(...).getPath() drops a trailing separator, so the relative path is
                    // computed the same whether or not sourcePath ends with one.
                    String appPath = new File(sourcePath).getPath() + File.separator;
                    String sameStr = filePath.substring(appPath.length());
                    m_bResult = FileUtil.copyDir(mBackupDir.getPath(), targetPath + sameStr, null, strErr);
                    if (!m_bResult) {
                        Message message = new Message();
                        message.what = RECOVERY_FAIL;
                        handler.sendMessage(message);
                        return false;
                    }
                }
            }
            // Returns true both when every copy succeeded and when nothing was found to copy.
            return true;
        } else {
            return true;
        }
    }

    private void recoveryDir(final PubDef.BackupEntity backupEntity) {
        // Shares the spinner dialog with backup(); it can't be cancelled while files are being
        // replaced.
        if (mProgressDlg == null) {
            Common.SetProgressDialog(mProgressDlg = new ProgressDialog(this), ProgressDialog.STYLE_SPINNER);
        }
        mProgressDlg.setTitle("还原中…");
        mProgressDlg.setCancelable(false);
        mProgressDlg.show();
        new Thread((new Runnable() {
            @Override
            public void run() {
                // 先把当前数据复制到 _rec_old 目录，再删除当前数据，最后从备份还原
                if(copyFile(PubDef.APP_PATH,PubDef.BACKUP_PATH+File.separator+backupEntity.fileName+RECOVER_SUFFIX+File.separator)) {
                    // The lists still hold the live APP_PATH entries from the first copyFile call,
                    // so these loops delete exactly the data just copied aside.
                    for (File mBackupFile : mBackupFiles) {
                        if (mBackupFile != null && mBackupFile.exists() && mBackupFile.isFile()) {
                            mBackupFile.delete();
                        }
                    }
                    for (File mBackupDir : mBackupDirs) {
                        if (mBackupDir != null && mBackupDir.exists() && mBackupDir.isDirectory()) {
                            FileUtil.deleteAllFilesOfDir(mBackupDir, true);
                        }
                    }
                    // This call clears the lists and refills them from the backup folder, then
                    // copies the database into APP_PATH/database and each video folder to its
                    // relative place.
                    boolean flag = copyFile(PubDef.BACKUP_PATH + File.separator + backupEntity.fileName, PubDef.APP_PATH + File.separator);
                    if (flag) {
                        Message message = new Message();
                        message.what = RECOVERY_SUCCESS;
                        handler.sendMessage(message);
                    } else {
                        // 还原失败时从 _rec_old 目录恢复原数据
                        copyFile(PubDef.BACKUP_PATH + File.separator + backupEntity.fileName + RECOVER_SUFFIX, PubDef.APP_PATH + File.separator);
                    }
                }else {
                    // copyFile has already sent RECOVERY_FAIL.
                }
            }
        })).start();
    }

    private void recoveryFail(final String backupDirName, final StringBuffer strerr){
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDlg.dismiss();
                //删除还原目录
                FileUtil.deleteAllFilesOfDir(PubDef.APP_PATH_NEW,true);
                ToastUtil.showMsg(m_Activity, "还原失败！" + String.valueOf(strerr));
                LogManager.saveErrLog(m_Activity, "还原失败！" + String.valueOf(strerr));

                BackupLogEntity entity = new BackupLogEntity();
                entity.setOperateType("data_backup_recovery");
                entity.setOperateTime(new Date());
                entity.setOperSuccess(false);
                entity.setBackupFolderName(backupDirName);
                LogManager.saveOperLog(m_Activity, entity);
            }
        });
    }

    /**
     * @TODO 获取外部存储空间剩余大小/自身内存空间剩余大小
     */
    private long getAvailableSize() {
        String sState = Environment.getExternalStorageState();
        // Chooses between the two FileUtil free-space queries by whether external storage is
        // mounted.
        return sState.equals(Environment.MEDIA_MOUNTED) ? FileUtil.getSDAvailableSize() : FileUtil.getRomAvailableSize();
    }

    /**
     * @TODO 转化文件单位
     */
    private String formatSize(long size) {
        // Sizes under 1 MB are shown in KB, so 512 bytes gives "0.50KB" and 1536 gives "1.50KB";
        // 5242880 gives "5.00MB".
        String sizeStr = "0B";
        DecimalFormat nf = new DecimalFormat("#0.00");
        if (size == 0) {
            return sizeStr;
        } else if (size < 1024 * 1024) {
            sizeStr = nf.format(size * 1.0 / 1024) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            sizeStr = nf.format(size * 1.0 / 1024 / 1024) + "MB";
        } else {
            sizeStr = nf.format(size * 1.0 / 1024 / 1024 / 1024) + "GB";
        }
        return sizeStr;
    }

    /**
     * @TODO 刷新可用存储空间
     */
    private void refreshAvailableSize(){
        String s = formatSize(getAvailableSize());
        // The storage name follows the same mounted check as getAvailableSize, so the label
        // matches the number shown.
        String len = "3、空间提示：" + (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? "SD卡" : "内部存储")+"剩余空间"+s;
        SpannableString sp = new SpannableString(len);
        // The first occurrence of the size text starts the span, which runs to the end in red at
        // 16dp.
        int start = len.indexOf(s);
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)), start, len.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(DensityUtil.dip2px(this, 16)), start, len.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_space.setText(sp);
    }
}
