// Stand-in for the NetEase NERtc network quality observer.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;

public interface NERtcNetworkObserver {
    void onNetworkQuality(NERtcNetworkQualityInfo[] infos);
}
