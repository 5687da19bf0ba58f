/*
 * Drives the app upgrade flow. needUpdate compares the server version held by SurveyApp with the
 * local one, and processVersion shows a prompt. Confirming starts download, which runs
 * DownloadManager on a background thread and mirrors progress into one shared ProgressDialog on
 * the UI thread. finishDownload then either opens the package installer through a FileProvider URI
 * or shows an error and notifies the listener. Static volatile flags record whether a prompt or
 * download is active.
 */
package com.garralin.cloudquery_leader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.app.SurveyLogic;
import com.garralin.cloudquery_leader.net.download.DownloadListener;
import com.garralin.cloudquery_leader.net.download.DownloadManager;

import java.io.File;

/**
 * 应用升级：比较服务器版本、提示更新、下载安装包并安装
 */
public class UpdateApkUtil {
    /**
     * getUriForFile throws unless a FileProvider with exactly this authority is declared for the
     * app.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.garralin.jxgty.fileprovider";

    /**
     * Only one listener is held; setting a new one replaces the previous one.
     */
    private static OnUpdateApkListener onUpdateApkListener;
    //升级提示或下载进行中
    private static volatile boolean handlingUpdate = false;
    /**
     * downloading keeps a second download from starting; downloadProgress keeps the last
     * percentage so a re-created dialog starts at the current value.
     */
    private static volatile boolean downloading = false;
    private static volatile int downloadProgress = 0;
    /**
     * Only one progress dialog is tracked at a time; the download callbacks update it through the
     * UI thread.
     */
    private static ProgressDialog progressDialog;

    public interface OnUpdateApkListener {
        //升级提示关闭（用户选择以后再说）
        void dismiss();
    }

    public static void setOnUpdateApkListener(OnUpdateApkListener listener) {
        onUpdateApkListener = listener;
    }

    public static boolean isHandlingUpdate() {
        return handlingUpdate;
    }

    public static boolean isDownloading() {
        return downloading;
    }

    public static String getVersionName(Context context) {
        return SurveyApp.getLocalVersion(context);
    }

    //服务器版本号是否比本机新，版本号按数值比较
    public static boolean needUpdate(Context context, SurveyApp app) {
        PubDef.ApkInfo apkInfo = app.getApkInfo();
        if (apkInfo == null || TextUtils.isEmpty(apkInfo.version) || TextUtils.isEmpty(apkInfo.path)) {
            return false;
        }
        // Versions are compared as doubles, so server 2.1 against local 2.0 needs an update; text
        // such as 1.2.3 does not parse and counts as 0.
        return StringUtil.getDouble(apkInfo.version, 0) > StringUtil.getDouble(getVersionName(context), 0);
    }

    /**
     * 有新版本时提示更新：确定后下载并安装；非强制更新时可选以后再说
     */
    public static void processVersion(final Activity activity, final SurveyApp app) {
        // With nothing to update, the listener is told at once so the caller can go on.
        if (!needUpdate(activity, app)) {
            notifyDismiss();
            return;
        }
        final PubDef.ApkInfo apkInfo = app.getApkInfo();
        // isForce of "1" or "true" in any case removes the later option, and setCancelable(false)
        // blocks dismissal by back press, so updating is the only choice.
        final boolean force = "1".equals(apkInfo.isForce) || "true".equalsIgnoreCase(apkInfo.isForce);
        handlingUpdate = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + StringUtil.getString(apkInfo.vname, apkInfo.version))
                .setMessage(StringUtil.getString(apkInfo.log, ""))
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // handlingUpdate stays true here; download sets it again and
                        // finishDownload clears it.
                        download(activity, apkInfo);
                    }
                });
        if (!force) {
            builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // This is the only path that clears handlingUpdate without a download.
                    handlingUpdate = false;
                    notifyDismiss();
                }
            });
        }
        builder.show();
    }

    //下载并安装其他安装包
    public static void downOtherFile(PubDef.ApkInfo apkInfo, Context context) {
        // Unlike processVersion there is no version comparison; a missing path only shows a toast.
        if (apkInfo == null || TextUtils.isEmpty(apkInfo.path)) {
            ToastUtil.showMsg(context, "安装包地址为空");
            return;
        }
        download(context, apkInfo);
    }

    //下载进行中时显示进度框
    public static void showDownloadingBar(Context context) {
        if (!downloading) {
            return;
        }
        // Any earlier dialog is dismissed first, so at most one is shown, for example when this is
        // called again from another Activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载安装包");
        progressDialog.setMax(100);
        progressDialog.setProgress(downloadProgress);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private static void download(final Context context, final PubDef.ApkInfo apkInfo) {
        // A repeat request during a download reopens the progress dialog instead of starting
        // another download.
        if (downloading) {
            showDownloadingBar(context);
            return;
        }
        // The flags are set before the background task starts, so isDownloading returns true at
        // once.
        downloading = true;
        handlingUpdate = true;
        downloadProgress = 0;
        showDownloadingBar(context);
        final Context appContext = context.getApplicationContext();
        // App-specific external storage is preferred, with the internal files directory used when
        // external storage is unavailable.
        final File dir = appContext.getExternalFilesDir(null) != null ? appContext.getExternalFilesDir(null) : appContext.getFilesDir();
        // The file name from the path is kept only when it ends with .apk; otherwise update.apk is
        // used.
        final String fileName = FileUtil.getFileNameByFileSep(apkInfo.path).endsWith(".apk")
                ? FileUtil.getFileNameByFileSep(apkInfo.path) : "update.apk";
        // A path starting with / is treated as relative to the server and gets
        // SurveyLogic.getUrlPrefix() in front; any other path is used as a full URL.
        final String url = apkInfo.path.startsWith("/") ? SurveyLogic.getUrlPrefix() + apkInfo.path : apkInfo.path;
        ThreadUtil.runOnSubThreadC(new Runnable() {
            @Override
            public void run() {
                DownloadManager.getInstance(appContext).download(url, dir.getAbsolutePath(), fileName, new DownloadListener() {
                    @Override
                    public void onProgress(final int progress, long current, long total) {
                        // The value is stored before posting, so a dialog opened later by
                        // showDownloadingBar starts at the same percentage.
                        downloadProgress = progress;
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.setProgress(progress);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        // Success, failure and cancel all pass through finishDownload, which
                        // resets the flags on the UI thread.
                        finishDownload(context, null, new File(dir, fileName));
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        finishDownload(context, "下载安装包失败：" + throwable.getMessage(), null);
                    }

                    @Override
                    public void onCancel() {
                        finishDownload(context, "下载已取消", null);
                    }
                });
            }
        });
    }

    private static void finishDownload(final Context context, final String error, final File apk) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flags are cleared before the install or the error toast, so a new update can
                // start afterwards.
                downloading = false;
                handlingUpdate = false;
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                progressDialog = null;
                // A null apk marks failure, and error then holds the message to show.
                if (apk == null) {
                    ToastUtil.showMsg(context, error);
                    notifyDismiss();
                    return;
                }
                install(context, apk);
            }
        });
    }

    private static void install(Context context, File apk) {
        // A content URI is used because Android 7.0 and later reject file URIs passed to another
        // app.
        Uri uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // READ_URI_PERMISSION lets the installer open the file; NEW_TASK lets startActivity work
        // when context is not an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void notifyDismiss() {
        if (onUpdateApkListener != null) {
            onUpdateApkListener.dismiss();
        }
    }
}
