/*
 * Converts the call state held in a P2PInfoRecorder into request objects for the signalling SDK
 * and the call-kit beans, and back into the public NECallInfo and NEInviteInfo models. Most
 * converters first check the recorder and the string fields they need, such as the peer accId,
 * requestId, IM channel id or RTC channel name. If any of these is empty they log an error and
 * return null, so callers must handle a null result. Custom info is sent as a JSON string built by
 * P2PCustomInfo or P2PControlInfo, and it always carries the recorder's global extra copy. The two
 * package-level toInviteParamBuilder overloads both call one private builder: one supplies only a
 * version, the other only a hangup reason and extra info.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import android.text.TextUtils;

import com.netease.nimlib.sdk.avsignalling.builder.InviteParamBuilder;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.avsignalling.model.CallExParam;
import com.netease.nimlib.sdk.avsignalling.model.JoinAndAcceptParam;
import com.netease.nimlib.sdk.avsignalling.model.SignallingPushConfig;
import com.netease.yunxin.kit.alog.ALog;
import com.netease.yunxin.kit.alog.ParameterMap;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallPushConfig;
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo;
import com.netease.yunxin.kit.call.p2p.model.NERtcInfo;
import com.netease.yunxin.kit.call.p2p.model.NESignalInfo;
import com.netease.yunxin.kit.call.p2p.model.NEUserInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.CloseParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.ControlParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.JoinParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.P2PControlInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.P2PCustomInfo;

import java.util.ArrayList;

final class TypeConvertor {
  private static final String TAG = "TypeConvertor";

  /** 转化为callEx invite 参数 */
  static CallExParam toCallExParam(P2PInfoRecorder recorder, SignallingPushConfig pushConfig) {
    String logTag = "toCallExParam";
    // Each guard below stops before any builder is created, so an invite with no requestId or no
    // RTC channel name is never built and the caller gets null.
    if (recorder == null) {
      ALog.e(TAG, logTag + ", error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      ALog.e(TAG, logTag + ", error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      ALog.e(TAG, logTag + ", error imInfo.requestId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.rtcInfo.channelName)) {
      ALog.e(TAG, logTag + ", error rtcInfo.channelName is null.");
      return null;
    }
    // The RTC channel name goes out twice: inside this JSON and again as the NERTC channel name on
    // the builder below. callType is fixed at 0 here, separately from the recorder's channel type
    // passed to the builder.
    String customInfo =
        P2PCustomInfo.instance()
            .callId(recorder.callId)
            .channelName(recorder.rtcInfo.channelName)
            .version("2.2.0")
            .extraInfo(recorder.imInfo.extraInfo)
            .callType(0)
            .globalExtra(recorder.imInfo.globalExtraCopy)
            .toJson();
    // The self uid comes from currentUserRtcUid(). requestForChannelInfo is handed to the SDK as
    // the join-room query map, so RTC channel info can be requested in the same step as the
    // invite.
    return new CallExParam.CallExParamBuilder(
            recorder.channelType(), recorder.otherUser.accId, recorder.imInfo.requestId)
        .withSelfUid(recorder.currentUserRtcUid())
        .withPushConfig(pushConfig)
        .withOfflineEnable(recorder.configInfo.enableSignalOffline)
        .withNertcChannelName(recorder.rtcInfo.channelName)
        .withCustomInfo(customInfo)
        .withChannelExt(recorder.imInfo.globalExtraCopy)
        .withNertcJoinRoomQueryParamMap(recorder.rtcInfo.requestForChannelInfo)
        .build();
  }

  /** callType 转化 channelType 如果callType无效，则channelType为audio */
  static ChannelType toChannelType(int callType) {
    ParameterMap params =
        new ParameterMap("convertCallTypeToChannelType").append("callType", callType);
    ALog.i(TAG, params.toValue());
    // When retrieveType yields null, AUDIO is used instead; an unrecognised callType therefore
    // becomes an audio call rather than a null result.
    ChannelType channelType = ChannelType.retrieveType(callType);
    if (channelType == null) {
      channelType = ChannelType.AUDIO;
    }
    return channelType;
  }

  /** 关闭im通道 */
  static CloseParam toCloseParam(P2PInfoRecorder recorder, String timeTag) {
    if (recorder == null) {
      ALog.e(TAG, "toCloseParam, error recorder is null.");
      return null;
    }
    // The guard inspects imInfo.channelId, while the id placed in CloseParam comes from
    // imChannelId(); both must refer to the same channel for the check to be meaningful.
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      ALog.e(TAG, "toCloseParam, error imInfo.channelId is null.");
      return null;
    }
    return new CloseParam(recorder.imChannelId(), timeTag, recorder.configInfo.enableSignalOffline);
  }

  /** 转化为control 参数 */
  static ControlParam toControlParam(
      P2PInfoRecorder recorder, Integer cid, ChannelType channelType, Integer switchType) {
    if (recorder == null) {
      ALog.e(TAG, "toControlParam, error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      ALog.e(TAG, "toControlParam, error imInfo.channelId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      ALog.e(TAG, "toControlParam, error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      ALog.e(TAG, "toControlParam, error imInfo.requestId is null.");
      return null;
    }
    // channelType is dereferenced through getValue(), so it must be non-null. cid and switchType
    // are boxed and are written into the JSON as given, including null.
    String customInfo =
        P2PControlInfo.instance()
            .cid(cid)
            .type(channelType.getValue())
            .state(switchType)
            .globalExtra(recorder.imInfo.globalExtraCopy)
            .toJson();
    // The control message is addressed to the peer's accId on the existing IM channel, with the
    // JSON above as its payload.
    return new ControlParam(recorder.imInfo.channelId, recorder.otherUser.accId, customInfo);
  }

  /** 转化为NEInviteInfo */
  static NEInviteInfo toInviteInfo(P2PInfoRecorder recorder) {
    ParameterMap params = new ParameterMap("toInviteInfo").append("recorder", recorder);
    ALog.d(TAG, params.toValue());
    // channelType stays 0 when the recorder has no IM channel type recorded yet.
    int channelType = 0;
    if (recorder.imInfo.channelType != null) {
      channelType = recorder.imInfo.channelType.getValue();
    }
    return new NEInviteInfo(
        recorder.otherUser.accId,
        channelType,
        recorder.imInfo.extraInfo,
        recorder.imInfo.channelId);
  }

  /** 转化为InvitedInfo */
  static InvitedInfo toInviteInfo(
      P2PInfoRecorder recorder, int callType, String groupId, String extra) {
    ParameterMap params =
        new ParameterMap("toInviteInfo")
            .append("recorder", recorder)
            .append("callType", callType)
            .append("groupId", groupId)
            .append("extra", extra);
    ALog.d(TAG, params.toValue());

    int channelType = 0;
    if (recorder.imInfo.channelType != null) {
      channelType = recorder.imInfo.channelType.getValue();
    }
    // from and to swap with the role. For the caller, from is the current user and to is the peer;
    // for the callee it is the reverse, so the two fields always describe caller to callee.
    String from = recorder.isCaller ? recorder.currentUserAccId() : recorder.otherUser.accId;
    String to = recorder.isCaller ? recorder.otherUser.accId : recorder.currentUserAccId();
    // The invitee list is passed empty, and the version string is the same fixed value used by the
    // other converters.
    return new InvitedInfo(
        from,
        to,
        recorder.imInfo.requestId,
        recorder.imInfo.channelId,
        new ArrayList<String>(),
        callType,
        groupId,
        channelType,
        extra,
        "2.2.0",
        recorder.rtcInfo.channelName);
  }

  /** 转化为InviteParamBuilder，携带版本号. */
  static InviteParamBuilder toInviteParamBuilder(P2PInfoRecorder recorder) {
    ParameterMap params = new ParameterMap("toInviteParamBuilder").append("recorder", recorder);
    ALog.d(TAG, params.toValue());

    // Only the version is supplied here; the hangup reason and extra info stay null.
    return toInviteParamBuilder(recorder, "2.2.0", null, null);
  }

  /** 转化为InviteParamBuilder，携带挂断原因. */
  static InviteParamBuilder toInviteParamBuilder(
      P2PInfoRecorder recorder, int hangupReasonCode, String extraInfo) {
    ParameterMap params =
        new ParameterMap("toInviteParamBuilder")
            .append("recorder", recorder)
            .append("reason", hangupReasonCode)
            .append("extraInfo", extraInfo);
    ALog.d(TAG, params.toValue());

    // Here the version is null, and the reason code plus extra info are what go into the custom
    // JSON.
    return toInviteParamBuilder(recorder, null, hangupReasonCode, extraInfo);
  }

  /** 转化为InviteParamBuilder */
  private static InviteParamBuilder toInviteParamBuilder(
      P2PInfoRecorder recorder, String version, Integer hangupReasonCode, String extraInfo) {
    String logTag = "toInviteParamBuilder";
    if (recorder == null) {
      ALog.e(TAG, logTag + ", error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      ALog.e(TAG, logTag + ", error imInfo.channelId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      ALog.e(TAG, logTag + ", error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      ALog.e(TAG, logTag + ", error imInfo.requestId is null.");
      return null;
    }
    // The JSON always carries the global extra, plus whichever of version or hangup reason the
    // calling overload supplied; the other fields are passed as null.
    return new InviteParamBuilder(
            recorder.imInfo.channelId, recorder.otherUser.accId, recorder.imInfo.requestId)
        .offlineEnabled(recorder.configInfo.enableSignalOffline)
        .customInfo(
            P2PCustomInfo.instance()
                .globalExtra(recorder.imInfo.globalExtraCopy)
                .version(version)
                .extraInfo(extraInfo)
                .hangupReasonCode(hangupReasonCode)
                .toJson());
  }

  /** 转化为JoinAndAcceptParam. */
  static JoinAndAcceptParam toJoinAndAcceptParam(P2PInfoRecorder recorder) {
    String logTag = "toJoinAndAcceptParam";
    if (recorder == null) {
      ALog.e(TAG, logTag + ", error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      ALog.e(TAG, logTag + ", error imInfo.channelId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      ALog.e(TAG, logTag + ", error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      ALog.e(TAG, logTag + ", error imInfo.requestId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.rtcInfo.channelName)) {
      ALog.e(TAG, logTag + ", error rtcInfo.channelName is null.");
      return null;
    }
    // Accept custom info holds only the global extra and the version, unlike the invite payload,
    // which also carries callId and channel name.
    String customInfo =
        P2PCustomInfo.instance()
            .globalExtra(recorder.imInfo.globalExtraCopy)
            .version("2.2.0")
            .toJson();
    // The channel id is taken from imChannelId(), while the guard above checked imInfo.channelId.
    return new JoinAndAcceptParam.JoinAndAcceptParamBuilder(
            recorder.imChannelId(), recorder.otherUser.accId, recorder.imInfo.requestId)
        .withNertcChannelName(recorder.rtcInfo.channelName)
        .withSelfUid(recorder.currentUserRtcUid())
        .withOfflineEnable(recorder.configInfo.enableSignalOffline)
        .withNertcJoinRoomQueryParamMap(recorder.rtcInfo.requestForChannelInfo)
        .withCustomInfo(customInfo)
        .build();
  }

  /** 转化为JoinParam. */
  static JoinParam toJoinParam(P2PInfoRecorder recorder) {
    String logTag = "toJoinParam";
    if (recorder == null) {
      ALog.e(TAG, logTag + ", error recorder is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.channelId)) {
      ALog.e(TAG, logTag + ", error imInfo.channelId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.otherUser.accId)) {
      ALog.e(TAG, logTag + ", error otherUser.accId is null.");
      return null;
    }
    if (TextUtils.isEmpty(recorder.imInfo.requestId)) {
      ALog.e(TAG, logTag + ", error imInfo.requestId is null.");
      return null;
    }
    // Unlike join-and-accept, JoinParam also receives the RTC token TTL, together with the same
    // query map for channel info.
    return new JoinParam(
        recorder.imInfo.channelId,
        recorder.currentUserRtcUid(),
        P2PCustomInfo.instance()
            .globalExtra(recorder.imInfo.globalExtraCopy)
            .version("2.2.0")
            .toJson(),
        recorder.configInfo.enableSignalOffline,
        recorder.rtcInfo.channelName,
        recorder.rtcInfo.tokenTTL,
        recorder.rtcInfo.requestForChannelInfo);
  }

  /** 转化为NECallInfo，无记录或状态为0时返回空信息 */
  static NECallInfo toNECallInfo(P2PInfoRecorder recorder) {
    String logTag = "toNECallInfo";
    // Instead of null, a placeholder with null ids, uid 0 and status 0 is returned, so callers can
    // read fields such as callStatus without a null check. The log text says the recorder is null
    // even when only the status is 0.
    if (recorder == null || recorder.currentState.getStatus() == 0) {
      ALog.e(TAG, logTag + ", error recorder is null.");
      return new NECallInfo(
          null,
          null,
          new NEUserInfo(null, 0L),
          new NEUserInfo(null, 0L),
          0,
          new NESignalInfo(null, null, null, null, null),
          new NERtcInfo(0L, null, null),
          0);
    }
    NEUserInfo caller;
    NEUserInfo callee;
    // Caller and callee are assigned by role. The current user's accId and RTC uid fill the caller
    // slot when isCaller is true and the callee slot otherwise.
    if (recorder.isCaller) {
      caller = new NEUserInfo(recorder.currentUserAccId(), recorder.currentUserRtcUid());
      callee = new NEUserInfo(recorder.otherUser.accId, recorder.otherUser.rtcUid);
    } else {
      callee = new NEUserInfo(recorder.currentUserAccId(), recorder.currentUserRtcUid());
      caller = new NEUserInfo(recorder.otherUser.accId, recorder.otherUser.rtcUid);
    }
    int channelType = 0;
    if (recorder.imInfo.channelType != null) {
      channelType = recorder.imInfo.channelType.getValue();
    }
    NESignalInfo nesignalInfo =
        new NESignalInfo(
            recorder.imChannelId(),
            recorder.imInfo.requestId,
            recorder.imInfo.channelName,
            recorder.imInfo.extraInfo,
            recorder.imInfo.globalExtraCopy);
    // The RTC info copies the long RTC channel id, the channel name and the token straight from
    // the recorder's RTC state.
    NERtcInfo rtcInfo =
        new NERtcInfo(recorder.rtcInfo.channelId, recorder.rtcInfo.channelName, recorder.rtcInfo.token);
    return new NECallInfo(
        recorder.callId,
        recorder.currentUserAccId(),
        caller,
        callee,
        channelType,
        nesignalInfo,
        rtcInfo,
        recorder.getCurrentState().getStatus());
  }

  /**
   * Returns null when no push config is given. needPush is passed to the builder's constructor,
   * and content, payload and title are passed through unchanged.
   */
  static SignallingPushConfig toPushConfig(NECallPushConfig pushConfig) {
    if (pushConfig == null) {
      ALog.e(TAG, "toPushConfig, error config is null.");
      return null;
    }
    return new SignallingPushConfig.SignallingPushConfigBuilder(pushConfig.needPush)
        .withPushContent(pushConfig.pushContent)
        .withPushPayload(pushConfig.pushPayload)
        .withPushTitle(pushConfig.pushTitle)
        .build();
  }
}
