package com.netease.yunxin.kit.call.p2p.model;

import e4.c_2;

/**
 * Pairs a user's accId with the uid used for audio and video.
 */
public class NEUserInfo {

  @c_2("accId")
  public final String accId;

  @c_2("uid")
  public final long uid;

  public NEUserInfo(String accId, long uid) {
    this.accId = accId;
    this.uid = uid;
  }

  @Override
  public String toString() {
    return "NEUserInfo{" + "accId='" + accId + '\'' + ", uid=" + uid + '}';
  }
}
