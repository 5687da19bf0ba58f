package com.lanlanix.device.listener;

/**
* @describe 固件升级进度回调
*/
public interface ProgressListener {

    /**
     * @param progress 进度 0 ~ 100
     */
    void onProgress(int progress);

    void onError(String message);
}
