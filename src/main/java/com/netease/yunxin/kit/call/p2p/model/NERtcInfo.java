/*
 * Holds an immutable RTC channel id, name and token, mapped by Gson. toString passes only the
 * token through InfoFilterUtils.subInfo, and prints the other fields as they are.
 */
package com.netease.yunxin.kit.call.p2p.model;

import com.netease.yunxin.nertc.nertcvideocall.utils.InfoFilterUtils;

import com.google.gson.annotations.SerializedName;

public class NERtcInfo {

  @SerializedName("channelId")
  public final long channelId;

  @SerializedName("channelName")
  public final String channelName;

  @SerializedName("token")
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
