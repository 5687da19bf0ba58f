/*
 * Holds an immutable signalling-channel record: channel id and name, request id, extra info and a
 * global extra copy, all Strings mapped by Gson under their field names. toString prints every
 * field inside single quotes, so a null shows as 'null'.
 */
package com.netease.yunxin.kit.call.p2p.model;

import com.google.gson.annotations.SerializedName;

public class NESignalInfo {

  @SerializedName("channelId")
  public final String channelId;

  @SerializedName("requestId")
  public final String requestId;

  @SerializedName("channelName")
  public final String channelName;

  @SerializedName("extraInfo")
  public final String extraInfo;

  @SerializedName("globalExtraCopy")
  public final String globalExtraCopy;

  /**
   * The arguments follow field declaration order and are stored without any checks.
   */
  public NESignalInfo(
      String channelId,
      String requestId,
      String channelName,
      String extraInfo,
      String globalExtraCopy) {
    this.channelId = channelId;
    this.requestId = requestId;
    this.channelName = channelName;
    this.extraInfo = extraInfo;
    this.globalExtraCopy = globalExtraCopy;
  }

  @Override
  public String toString() {
    return "NESignalInfo{"
        + "channelId='"
        + channelId
        + '\''
        + ", requestId='"
        + requestId
        + '\''
        + ", channelName='"
        + channelName
        + '\''
        + ", extraInfo='"
        + extraInfo
        + '\''
        + ", globalExtraCopy='"
        + globalExtraCopy
        + '\''
        + '}';
  }
}
