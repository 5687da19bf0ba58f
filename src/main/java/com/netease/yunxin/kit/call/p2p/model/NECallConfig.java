/*
 * Holds three immutable call switches, read back as public final fields and mapped to JSON keys
 * through Gson's SerializedName. Instances come from the constructor directly or from the nested
 * Builder, whose defaults turn signal offline on and leave both confirm prompts off.
 */
package com.netease.yunxin.kit.call.p2p.model;

import com.google.gson.annotations.SerializedName;

public class NECallConfig {

  /** 音频切换视频是否显示确认框 */
  @SerializedName("enableSwitchVideoConfirm")
  public final boolean enableSwitchVideoConfirm;

  /** 视频切换音频是否显示确认框 */
  @SerializedName("enableSwitchAudioConfirm")
  public final boolean enableSwitchAudioConfirm;

  /** 是否开启信令离线通知 */
  @SerializedName("enableOffline")
  public final boolean enableOffline;

  /**
   * The parameter order is offline first, then video confirm, then audio confirm, which is not the
   * field declaration order; build() passes its values in this same order.
   */
  public NECallConfig(
      boolean enableOffline,
      boolean enableSwitchVideoConfirm,
      boolean enableSwitchAudioConfirm) {
    this.enableOffline = enableOffline;
    this.enableSwitchVideoConfirm = enableSwitchVideoConfirm;
    this.enableSwitchAudioConfirm = enableSwitchAudioConfirm;
  }

  @Override
  public String toString() {
    return "NECallConfig{"
        + "enableOffline="
        + enableOffline
        + ", enableSwitchVideoConfirm="
        + enableSwitchVideoConfirm
        + ", enableSwitchAudioConfirm="
        + enableSwitchAudioConfirm
        + '}';
  }

  public static class Builder {

    /**
     * A build() with no setter calls yields enableOffline true and both confirm flags false.
     */
    private boolean enableOffline = true;
    private boolean enableSwitchVideoConfirm = false;
    private boolean enableSwitchAudioConfirm = false;

    public Builder() {}

    /**
     * This setter is named for signal offline but writes enableOffline; like the other setters it
     * returns this so calls can be chained.
     */
    public Builder enableSignalOffline(boolean enableOffline) {
      this.enableOffline = enableOffline;
      return this;
    }

    public Builder enableSwitchVideoConfirm(boolean enableSwitchVideoConfirm) {
      this.enableSwitchVideoConfirm = enableSwitchVideoConfirm;
      return this;
    }

    public Builder enableSwitchAudioConfirm(boolean enableSwitchAudioConfirm) {
      this.enableSwitchAudioConfirm = enableSwitchAudioConfirm;
      return this;
    }

    public NECallConfig build() {
      return new NECallConfig(enableOffline, enableSwitchVideoConfirm, enableSwitchAudioConfirm);
    }
  }
}
