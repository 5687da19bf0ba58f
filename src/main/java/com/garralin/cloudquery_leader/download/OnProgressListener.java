/*
 * Receives download progress in bytes, completion, and failure messages.
 */
package com.garralin.cloudquery_leader.download;

public interface OnProgressListener {

    void updateProgress(int update, long totalSize, long downloadSize);
    void onFinished();
    void onError(String err);
}
