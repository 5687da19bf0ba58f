package com.netease.yunxin.kit.call.p2p.model;

import e4.c_2;

/**
 * Signalling channel details of a call. All fields are Strings and may be null, and toString
 * prints a null as 'null'. channelId here is not the numeric RTC channelId.
 */
public class NESignalInfo {

  @c_2("channelId")
  public final String channelId;

  @c_2("requestId")
  public final String requestId;

  @c_2("channelName")
  public final String channelName;

  @c_2("extraInfo")
  public final String extraInfo;

  @c_2("globalExtraCopy")
  public final String globalExtraCopy;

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
