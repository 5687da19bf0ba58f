/*
 * Callbacks that report the start, byte progress, success or failure of an unzip.
 */
package com.garralin.cloudquery_leader.util;

/**
 * 解压进度回调，长度单位为字节
 */
public interface IUnZipProgress {
    void onStart(long totalSize);

    void onProgress(long currentSize, long totalSize);

    void onSuccess();

    void onFail(Exception e);
}
