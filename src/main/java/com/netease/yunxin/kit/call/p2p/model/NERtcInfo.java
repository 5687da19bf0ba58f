package com.netease.yunxin.kit.call.p2p.model;

import com.netease.yunxin.nertc.nertcvideocall.utils.InfoFilterUtils;

import e4.c_2;

/**
 * RTC channel of a call. Here channelId is a long, unlike the String channelId in NESignalInfo.
 */
public class NERtcInfo {

  @c_2("channelId")
  public final long channelId;

  @c_2("channelName")
  public final String channelName;

  @c_2("token")
  public final String token;

  public NERtcInfo(long channelId, String channelName, String token) {
    this.channelId = channelId;
    this.channelName = channelName;
    this.token = token;
  }

  @Override
  public String toString() {
    return "NERtcInfo{"
        + "channelId="
        + channelId
        + ", channelName='"
        + channelName
        + '\''
        + ", token='"
        + InfoFilterUtils.subInfo(token)
        + '\''
        + '}';
  }
}
