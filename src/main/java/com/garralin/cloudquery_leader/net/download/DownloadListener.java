package com.garralin.cloudquery_leader.net.download;

/**
 * DownloadManager.download 的回调，在调用 download 的线程上执行
 */
public interface DownloadListener {
    /**
     * @param progress 百分比 0-100
     * @param current  已下载字节数
     * @param total    文件总字节数，未知时为 -1
     */
    void onProgress(int progress, long current, long total);

    void onSuccess();

    void onFail(Throwable throwable);

    //下载被 cancelCall 取消
    void onCancel();
}
