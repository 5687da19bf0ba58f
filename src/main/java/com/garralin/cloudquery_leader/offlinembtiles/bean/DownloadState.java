/*
 * Values skip 2, so DOWNLOAD_PAUSE has ordinal 2 but value 3; store and compare getValue, not
 * ordinal.
 */
package com.garralin.cloudquery_leader.offlinembtiles.bean;

/**
 * 离线影像的下载状态，value 存于 MbTilesInfoBean.downloadState（未设置时为 0，即未下载）
 */
public enum DownloadState {
    DOWNLOAD_NOT_START(0), DOWNLOAD_ING(1), DOWNLOAD_PAUSE(3), DOWNLOAD_FINISH(4);

    private final int value;

    DownloadState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
