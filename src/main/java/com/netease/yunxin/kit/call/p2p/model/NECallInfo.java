/*
 * Holds an immutable snapshot of one two-party call: its ids, the caller and callee user records,
 * type and status codes, and the signalling and RTC channel details, all mapped by Gson. The
 * helper methods compare currentAccId or an RTC uid against callerInfo and calleeInfo. From that
 * they work out which side the current user is on and translate between account ids and RTC uids.
 * Every helper reads callerInfo, so it must be set before any helper is called.
 */
package com.netease.yunxin.kit.call.p2p.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class NECallInfo {

  @SerializedName("callId")
  public final String callId;

  @SerializedName("currentAccId")
  public final String currentAccId;

  /** 主叫方信息 */
  @SerializedName("callerInfo")
  public final NEUserInfo callerInfo;

  /** 被叫方信息 */
  @SerializedName("calleeInfo")
  public final NEUserInfo calleeInfo;

  @SerializedName("callType")
  public final int callType;

  @SerializedName("signalInfo")
  public final NESignalInfo signalInfo;

  @SerializedName("rtcInfo")
  public final NERtcInfo rtcInfo;

  @SerializedName("callStatus")
  public final int callStatus;

  public NECallInfo(
      String callId,
      String currentAccId,
      NEUserInfo callerInfo,
      NEUserInfo calleeInfo,
      int callType,
      NESignalInfo signalInfo,
      NERtcInfo rtcInfo,
      int callStatus) {
    this.callId = callId;
    this.currentAccId = currentAccId;
    this.callerInfo = callerInfo;
    this.calleeInfo = calleeInfo;
    this.callType = callType;
    this.signalInfo = signalInfo;
    this.rtcInfo = rtcInfo;
    this.callStatus = callStatus;
  }

  /** 获取当前用户的RtcUid */
  public long currentUserUid() {
    // Any currentAccId that differs from the caller's falls through to the callee's uid without
    // being checked against the callee; TextUtils.equals treats two nulls as equal.
    if (TextUtils.equals(currentAccId, callerInfo.accId)) {
      return callerInfo.uid;
    }
    return calleeInfo.uid;
  }

  /** 根据RtcUid获取对应通话用户的AccId，未匹配时返回 null */
  public String getAccIdByUid(long targetUid) {
    // The caller is checked first, so if both users share a uid the caller's accId wins. For
    // example, with caller uid 10 and callee uid 20, a target of 20 returns the callee's accId.
    if (targetUid == callerInfo.uid) {
      return callerInfo.accId;
    }
    if (targetUid == calleeInfo.uid) {
      return calleeInfo.accId;
    }
    return null;
  }

  /** 根据AccId获取对应通话用户的RtcUid，未匹配时返回 0 */
  public long getUidByAccId(String targetAccId) {
    if (TextUtils.equals(callerInfo.accId, targetAccId)) {
      return callerInfo.uid;
    }
    if (TextUtils.equals(calleeInfo.accId, targetAccId)) {
      return calleeInfo.uid;
    }
    // 0 is the not-found value, so a user whose uid is really 0 looks the same as no match.
    return 0;
  }

  /** 是否为呼叫方 */
  public boolean isCaller() {
    // Uses Objects.equals where the other helpers use TextUtils.equals; for Strings both give the
    // same answer, including true when both are null.
    return Objects.equals(currentAccId, callerInfo.accId);
  }

  /** 获取呼叫对方的用户信息 */
  public NEUserInfo otherUserInfo() {
    if (TextUtils.equals(currentAccId, callerInfo.accId)) {
      return calleeInfo;
    }
    return callerInfo;
  }

  @Override
  public String toString() {
    return "NECallInfo{"
        + "callId='"
        + callId
        + '\''
        + ", currentAccId='"
        + currentAccId
        + '\''
        + ", callerInfo="
        + callerInfo
        + ", calleeInfo="
        + calleeInfo
        + ", callType="
        + callType
        + ", signalInfo="
        + signalInfo
        + ", rtcInfo="
        + rtcInfo
        + ", callStatus="
        + callStatus
        + '}';
  }
}
