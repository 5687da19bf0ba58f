// Stand-in for the NetEase call kit marker of the RTC start modes.
package com.netease.yunxin.kit.call.p2p.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NECallInitRtcMode {
}
