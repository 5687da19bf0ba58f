/*
 * Writes plain-text log files for operations, errors, database activity, tasks and network
 * messages, one file per day named with a yyyyMMdd stamp and the .cr suffix. Each public saver
 * formats one record into a StringBuffer and passes it to saveLog. saveLog creates the directory
 * and file when missing and appends the bytes at the end. Operation and error files are keyed by
 * the userId stored in the user shared preferences. getErrorDetail turns a Throwable into
 * stack-trace text that includes causes and suppressed exceptions.
 */
package com.garralin.cloudquery_leader.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.log.bean.BackupLogEntity;
import com.garralin.cloudquery_leader.log.bean.BaseLogEntity;
import com.garralin.cloudquery_leader.log.bean.LoginLogEntity;
import com.garralin.cloudquery_leader.log.bean.NewAreaLogEntity;
import com.garralin.cloudquery_leader.util.LogUtils;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * log管理器
 */
public class LogManager {
    private static final String LOG_FILE_SUFFIX = ".cr";

    //log类别
    public static final int LOG_TYPE_ERROR = 1;             //错误日志
    public static final int LOG_TYPE_OPERATE = 2;           //操作日志

    private static final String SEPERATOR_BETWEEN_ATTR = ", ";  //属性之间的分隔符
    private static final String SEPERATOR_IN_ATTR = ":";        //名称和值的分隔符

    /**
     * 保存操作日志
     */
    public static void saveOperLog(Context context, BaseLogEntity entity) {
        // A missing userId falls back to empty, which gives a file name that starts with an
        // underscore, followed by the date and .cr.
        String userid = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", "");
        String fileName = userid + "_" + (new SimpleDateFormat("yyyyMMdd")).format(new Date()) + LOG_FILE_SUFFIX;
        saveOperLog(context, com.garralin.cloudquery_leader.app.PubDef.OPERATE_LOG_DIR, fileName, entity);
    }

    /**
     * 保存操作日志
     */
    public static void saveOperLog(Context context, String dir, String fileName, BaseLogEntity entity) {
        // Example: type login, time T, success true for an online LoginLogEntity gives {Operate
        // type:login, time:T, isSuccess:true, isOnline:true} followed by a newline.
        StringBuffer buff = new StringBuffer("{Operate");
        buff.append("  type" + SEPERATOR_IN_ATTR + StringUtil.getString(entity.getOperateType(), ""));
        buff.append(SEPERATOR_BETWEEN_ATTR + "time" + SEPERATOR_IN_ATTR + StringUtil.getString(entity.getOperateTime(), ""));
        buff.append(SEPERATOR_BETWEEN_ATTR + "isSuccess" + SEPERATOR_IN_ATTR + String.valueOf(entity.isOperSuccess()));

        // Subclass attributes follow the instanceof order. Area code and folder name are omitted
        // when empty, while isOnline is written for every login entity.
        if (entity instanceof NewAreaLogEntity) {
            NewAreaLogEntity areaEntity = (NewAreaLogEntity) entity;
            if (!TextUtils.isEmpty(areaEntity.getAreacode())) {
                buff.append(SEPERATOR_BETWEEN_ATTR + "areacode" + SEPERATOR_IN_ATTR + areaEntity.getAreacode());
            }
        } else if (entity instanceof BackupLogEntity) {
            BackupLogEntity backupEntity = (BackupLogEntity) entity;
            if (!TextUtils.isEmpty(backupEntity.getBackupFolderName())) {
                buff.append(SEPERATOR_BETWEEN_ATTR + "folderName" + SEPERATOR_IN_ATTR + backupEntity.getBackupFolderName());
            }
        } else if (entity instanceof LoginLogEntity) {
            LoginLogEntity loginLogEntity = (LoginLogEntity) entity;
            buff.append(SEPERATOR_BETWEEN_ATTR + "isOnline" + SEPERATOR_IN_ATTR + String.valueOf(loginLogEntity.isOnline()));
        }

        buff.append("}\n");
        saveLog(context, dir, fileName, buff, false);
    }

    /**
     * 获取原始错误信息
     */
    public static String getErrorDetail(Throwable ex) {
        // Prints the trace to standard error on every call, including each recursive call made for
        // causes and suppressed exceptions.
        ex.printStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append(ex).append("\n");

        // Each cause is rendered recursively before this exception's own frames. The Suppressed
        // header is written even when there are no suppressed exceptions, so nested causes repeat
        // it at every level.
        Throwable cause = ex.getCause();
        if (null != cause) {
            sb.append("Caused by: ");
            sb.append(getErrorDetail(cause)).append("\n");
        }
        //错误堆栈
        StackTraceElement[] traceElements = ex.getStackTrace();
        for (StackTraceElement element : traceElements) {
            sb.append("\tat ");
            sb.append(element.toString()).append("\n");
        }

        //增加要抑制的异常
        sb.append("Suppressed: ").append("\n");
        Throwable[] throwables = ex.getSuppressed();
        for (Throwable throwable : throwables) {
            sb.append(getErrorDetail(throwable)).append("\n");
        }
        return sb.toString();
    }

    /**
     * 记录数据库日志
     */
    public static void saveDbLog(SQLiteDatabase db, String oper) {
        // With a null database only the operation text is logged; otherwise the database path and
        // four tabs precede it.
        StringBuilder sb = new StringBuilder();
        if (db != null) {
            sb.append(db.getPath()).append("\t\t\t\t");
        }
        saveDbLog(sb.append(oper).toString());
    }

    /**
     * 保存数据库日志
     */
    public static void saveDbLog(String msg) {
        // Line format: a millisecond timestamp, a tab, the message and a newline, appended to that
        // day's file in the database log directory.
        long time = System.currentTimeMillis();
        String fileName = "dblog_" + (new SimpleDateFormat("yyyyMMdd")).format(new Date()) + LOG_FILE_SUFFIX;
        StringBuffer buff = new StringBuffer();

        String resultTime = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS").format(new Date(time));
        buff.append(resultTime);
        buff.append("\t");
        buff.append(msg);
        buff.append("\n");

        // A null context is enough here, because saveLog only uses the context when
        // appendDeviceInfo is true.
        saveLog(null, PubDef.DB_LOG_DIR_PATH, fileName, buff, false);
    }

    /**
     * 保存tasklog日志
     */
    public static void saveTaskLog(String msg) {
        // Echoes the message through LogUtils under the tasklog tag, then appends it to the daily
        // task file in the same line format as database logs.
        LogUtils.d("tasklog", msg);
        long time = System.currentTimeMillis();
        String fileName = "tasklog_" + (new SimpleDateFormat("yyyyMMdd")).format(new Date()) + LOG_FILE_SUFFIX;
        StringBuffer buff = new StringBuffer();

        String resultTime = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS").format(new Date(time));
        buff.append(resultTime);
        buff.append("\t");
        buff.append(msg);
        buff.append("\n");

        saveLog(null, PubDef.TASK_LOG_DIR_PATH, fileName, buff, false);
    }

    /**
     * 保存错误日志
     */
    public static void saveErrLog(Context context, String detail) {
        String userid = context.getSharedPreferences("user", Context.MODE_PRIVATE).getString("userId", "");
        String fileName = userid + "_" + (new SimpleDateFormat("yyyyMMdd")).format(new Date()) + LOG_FILE_SUFFIX;
        DateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        StringBuffer buff = new StringBuffer("{Error  ");
        buff.append("time" + SEPERATOR_IN_ATTR + format.format(new Date()));
        buff.append(SEPERATOR_BETWEEN_ATTR + "detail" + SEPERATOR_IN_ATTR + detail);
        buff.append("}\n");
        // Only this saver passes true, so the first record in a new error file is preceded by app
        // version and Build information.
        saveLog(context, com.garralin.cloudquery_leader.app.PubDef.ERROR_LOG_DIR, fileName, buff, true);
    }

    /**
     * 保存网络日志
     */
    public static void saveNetLog(String msg, long time) {
        String fileName = "net_" + (new SimpleDateFormat("yyyyMMdd")).format(new Date()) + LOG_FILE_SUFFIX;
        StringBuffer buff = new StringBuffer();

        // The line uses the caller's time at second precision, while the file name uses the
        // current date.
        String resultTime = new SimpleDateFormat("yyyyMMdd HH:mm:ss").format(new Date(time));
        buff.append(resultTime);
        buff.append("\t");
        buff.append(msg);
        buff.append("\n");

        saveLog(null, com.garralin.cloudquery_leader.app.PubDef.NET_LOG_DIR, fileName, buff, false);
    }

    /**
     * 保存log日志，追加到文件末尾
     * @param buff              要保存的内容
     * @param appendDeviceInfo  新建文件时是否先写入设备信息
     */
    private static void saveLog(Context context, String dir, String fileName, StringBuffer buff, boolean appendDeviceInfo) {
        RandomAccessFile raf = null;
        try {
            File file = new File(dir, fileName);
            boolean isNewFile = false;
            // isNewFile is true only when this call created the file, and that is what gates the
            // device header.
            if (!file.exists()) {
                File dirPath = new File(dir);
                if (!dirPath.exists()) {
                    dirPath.mkdirs();
                }
                file.createNewFile();
                isNewFile = true;
            }
            raf = new RandomAccessFile(file, "rw");
            // Seeking to the current length makes the rw handle append rather than overwrite from
            // the start.
            raf.seek(file.length());
            if (isNewFile && appendDeviceInfo) {
                StringBuffer deviceBuff = new StringBuffer();
                collectDeviceInfo(context, deviceBuff);
                // The header is prepended into the caller's buffer so that header and record go
                // out in one write.
                buff.insert(0, deviceBuff.toString());
            }
            // getBytes uses the platform default charset. Any exception is only printed, so
            // saveLog never propagates a failure to its caller.
            raf.write(buff.toString().getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 收集设备参数信息
     */
    private static void collectDeviceInfo(Context ctx, StringBuffer sb) {
        // Clears the buffer first. The version lines are skipped if the package lookup fails, and
        // each Build field is written as name:value on its own line.
        sb.setLength(0);
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                sb.append("versionName" + SEPERATOR_IN_ATTR + (pi.versionName == null ? "not set" : pi.versionName));
                sb.append("\n");
                sb.append("versionCode" + SEPERATOR_IN_ATTR + String.valueOf(pi.versionCode));
                sb.append("\n");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("ContentValues", "Error while collect package info", e);
        }

        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                // setAccessible allows non-public fields to be read; get(null) reads static
                // fields, and any field that throws is logged and skipped.
                field.setAccessible(true);
                sb.append(field.getName() + SEPERATOR_IN_ATTR + field.get(null));
                sb.append("\n");
            } catch (Exception e) {
                Log.e("ContentValues", "Error while collect crash info", e);
            }
        }
    }
}
