/*
 * Captures uncaught exceptions for the whole process, writes their details to a timestamped file
 * and to the error log, and then passes them to whichever handler was installed before. The single
 * instance must be set up with init, which saves the previous default handler and registers
 * itself, and with setLogDir. Without a log directory no crash file is written, and without a
 * context the error log is skipped. Chaining to the saved handler keeps the platform's normal
 * crash behaviour after logging.
 */
package com.garralin.cloudquery_leader.app;

import android.content.Context;
import android.util.Log;

import com.garralin.cloudquery_leader.log.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 崩溃处理: 未捕获的异常写入日志目录下的 crash_时间.log 和错误日志, 再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private SurveyLogic mSurveyLogic;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String mLogDir;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * The current default is read before it is replaced, which is what lets uncaughtException hand
     * the exception on afterwards.
     */
    public void init(Context context, SurveyLogic surveyLogic) {
        mContext = context;
        mSurveyLogic = surveyLogic;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setLogDir(String logDir) {
        mLogDir = logDir;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Logging runs first because the chained default handler normally ends the process.
        saveCrashInfoToFile(ex);
        if (mContext != null) {
            LogManager.saveErrLog(mContext, LogManager.getErrorDetail(ex));
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 异常详情写入日志目录, 返回文件路径; 失败时返回null
     */
    public String saveCrashInfoToFile(Throwable ex) {
        if (ex == null || mLogDir == null) {
            return null;
        }
        // If mkdirs fails, the FileOutputStream constructor throws, and the catch turns that into
        // a null return.
        File dir = new File(mLogDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "crash_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".log");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(LogManager.getErrorDetail(ex).getBytes("UTF-8"));
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "saveCrashInfoToFile: " + e.getMessage());
            return null;
        }
    }
}
