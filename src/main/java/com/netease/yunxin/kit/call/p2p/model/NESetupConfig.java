/*
 * Holds immutable setup settings: app key, the current user's account id and RTC uid, an RTC
 * option object, two join switches, an RTC init mode and a call extension. The nested Builder
 * takes the app key and account id up front, fills the rest through chained setters, and build()
 * passes every value to the constructor. toReportParamMap flattens the same values into a map for
 * reporting and turns the two object fields into text.
 */
package com.netease.yunxin.kit.call.p2p.model;

import com.netease.lava.nertc.sdk.NERtcOption;
import com.netease.yunxin.nertc.nertcvideocall.model.CallExtension;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

public class NESetupConfig {

  @SerializedName("appKey")
  public final String appKey;

  @SerializedName("currentUserAccId")
  public final String currentUserAccId;

  /** 音视频使用的uid */
  @SerializedName("currentUserRtcUid")
  public final long currentUserRtcUid;

  @SerializedName("rtcConfig")
  public final NERtcOption rtcConfig;

  @SerializedName("enableAutoJoinSignalChannel")
  public final boolean enableAutoJoinSignalChannel;

  @SerializedName("enableJoinRtcWhenCall")
  public final boolean enableJoinRtcWhenCall;

  /**
   * The field carries the NECallInitRtcMode annotation, as do the Builder field and setter that
   * feed it.
   */
  @NECallInitRtcMode
  @SerializedName("initRtcMode")
  public final int initRtcMode;

  @SerializedName("rtcCallExtension")
  public final CallExtension rtcCallExtension;

  public NESetupConfig(
      String appKey,
      String currentUserAccId,
      long currentUserRtcUid,
      NERtcOption rtcConfig,
      boolean enableAutoJoinSignalChannel,
      boolean enableJoinRtcWhenCall,
      int initRtcMode,
      CallExtension rtcCallExtension) {
    this.appKey = appKey;
    this.currentUserAccId = currentUserAccId;
    this.currentUserRtcUid = currentUserRtcUid;
    this.rtcConfig = rtcConfig;
    this.enableAutoJoinSignalChannel = enableAutoJoinSignalChannel;
    this.enableJoinRtcWhenCall = enableJoinRtcWhenCall;
    this.initRtcMode = initRtcMode;
    this.rtcCallExtension = rtcCallExtension;
  }

  /**
   * Builds a new HashMap on each call. rtcConfig and rtcCallExtension go through String.valueOf,
   * so a null becomes the text "null" and other objects appear as their toString. The remaining
   * values are stored as they are, with the uid and mode boxed.
   */
  public Map<String, Object> toReportParamMap() {
    Map<String, Object> map = new HashMap<>();
    map.put("appKey", appKey);
    map.put("currentUserAccId", currentUserAccId);
    map.put("currentUserRtcUid", currentUserRtcUid);
    map.put("rtcConfig", String.valueOf(rtcConfig));
    map.put("enableAutoJoinSignalChannel", enableAutoJoinSignalChannel);
    map.put("enableJoinRtcWhenCall", enableJoinRtcWhenCall);
    map.put("initRtcMode", initRtcMode);
    map.put("rtcCallExtension", String.valueOf(rtcCallExtension));
    return map;
  }

  @Override
  public String toString() {
    return "NESetupConfig{"
        + "appKey='"
        + appKey
        + '\''
        + ", currentUserAccId='"
        + currentUserAccId
        + '\''
        + ", currentUserRtcUid="
        + currentUserRtcUid
        + ", rtcConfig="
        + rtcConfig
        + ", enableAutoJoinSignalChannel="
        + enableAutoJoinSignalChannel
        + ", enableJoinRtcWhenCall="
        + enableJoinRtcWhenCall
        + ", initRtcMode="
        + initRtcMode
        + ", rtcCallExtension="
        + rtcCallExtension
        + '}';
  }

  public static class Builder {

    /**
     * The app key and account id are final and set only by the Builder constructor. The other
     * fields start at Java defaults (0, null, false), except initRtcMode.
     */
    private final String appKey;
    private final String currentUserAccId;
    private long currentUserRtcUid;
    private NERtcOption rtcOption;
    private boolean enableAutoJoinSignalChannel;
    private boolean enableJoinRtcWhenCall;
    /**
     * The init mode is 1 if initRtcMode is never called.
     */
    private @NECallInitRtcMode int initRtcMode = 1;
    private CallExtension callExtension;

    public Builder(String appKey, String currentUserAccId) {
      this.appKey = appKey;
      this.currentUserAccId = currentUserAccId;
    }

    public Builder currentUserRtcUid(long currentUserRtcUid) {
      this.currentUserRtcUid = currentUserRtcUid;
      return this;
    }

    public Builder rtcOption(NERtcOption rtcOption) {
      this.rtcOption = rtcOption;
      return this;
    }

    public Builder enableAutoJoinSignalChannel(boolean enableAutoJoinSignalChannel) {
      this.enableAutoJoinSignalChannel = enableAutoJoinSignalChannel;
      return this;
    }

    public Builder enableJoinRtcWhenCall(boolean enableJoinRtcWhenCall) {
      this.enableJoinRtcWhenCall = enableJoinRtcWhenCall;
      return this;
    }

    public Builder initRtcMode(@NECallInitRtcMode int initRtcMode) {
      this.initRtcMode = initRtcMode;
      return this;
    }

    /**
     * This setter is named rtcCallExtension but writes the Builder's callExtension field, which
     * build() passes on as NESetupConfig.rtcCallExtension.
     */
    public Builder rtcCallExtension(CallExtension callExtension) {
      this.callExtension = callExtension;
      return this;
    }

    /**
     * Nothing is checked here, so a null app key or account id and any unset fields pass into the
     * config unchanged.
     */
    public NESetupConfig build() {
      return new NESetupConfig(
          appKey,
          currentUserAccId,
          currentUserRtcUid,
          rtcOption,
          enableAutoJoinSignalChannel,
          enableJoinRtcWhenCall,
          initRtcMode,
          callExtension);
    }
  }
}
