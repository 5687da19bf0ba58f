/*
 * Adapts NECallEngine's delegate callbacks, together with raw RTC and network events, to the older
 * NERTCCallingDelegate interface. It maps call-end reason codes, invites and per-uid events onto
 * the legacy methods, which are keyed by accId. init registers three observers (RTC callbacks,
 * network stats and local actions), and destroy must later remove them. A cached NECallInfo
 * snapshot, tempCallInfo, takes priority over the engine's live info, so callbacks that arrive
 * after the engine has moved on can still name the peer. The snapshot is set on connect, on invite
 * and on local action type 1, and cleared after a forwarded disconnect, on destroy and on every
 * call end except reason 10.
 */
package com.netease.yunxin.kit.call.p2p.internal;

import com.netease.lava.nertc.sdk.stats.NERtcNetworkQualityInfo;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.util.Entry;
import com.netease.yunxin.kit.alog.ALog;
import com.netease.yunxin.kit.alog.ParameterMap;
import com.netease.yunxin.kit.call.p2p.NECallEngine;
import com.netease.yunxin.kit.call.p2p.extra.NECallLocalActionMgr;
import com.netease.yunxin.kit.call.p2p.extra.NECallLocalActionObserver;
import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallTypeChangeInfo;
import com.netease.yunxin.kit.call.p2p.model.NEInviteInfo;
import com.netease.yunxin.nertc.nertcvideocall.bean.InvitedInfo;
import com.netease.yunxin.nertc.nertcvideocall.model.NERTCCallingDelegate;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackExTemp;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcCallbackProxyMgr;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcNetworkObserver;
import com.netease.yunxin.nertc.nertcvideocall.model.impl.NERtcStatsObserverProxyMgr;

import java.util.ArrayList;
import java.util.Collections;

class WrapperCallKitDelegate implements NECallEngineDelegate {
  private static final String TAG = "WrapperCallKitDelegate";
  private final NERTCCallingDelegate delegate;
  private NECallInfo tempCallInfo;

  WrapperCallKitDelegate(NERTCCallingDelegate delegate) {
    this.delegate = delegate;
  }

  private NECallInfo getCallInfo() {
    // Falls back to the engine's live call info only while no snapshot is cached.
    return tempCallInfo == null ? NECallEngine.sharedInstance().getCallInfo() : tempCallInfo;
  }

  private final NERtcCallbackExTemp neRtcCallbackExTemp =
      new NERtcCallbackExTemp() {

        @Override
        public void onDisconnect(int reason) {
          final NECallInfo callInfo = getCallInfo();
          // Nothing is forwarded while the call status is 0. The snapshot is cleared only after a
          // disconnect has actually been forwarded.
          if (delegate != null && !(callInfo.callStatus == 0)) {
            delegate.onDisconnect(reason);
            tempCallInfo = null;
          }
        }

        @Override
        public void onFirstVideoFrameDecoded(long uid, int width, int height) {
          final NECallInfo callInfo = getCallInfo();
          if (delegate != null && !(callInfo.callStatus == 0)) {
            // The callback's uid is ignored; the frame is reported under the peer's accId from the
            // call info.
            delegate.onFirstVideoFrameDecoded(callInfo.otherUserInfo().accId, width, height);
          }
        }

        @Override
        public void onJoinChannel(int result, long channelId, long elapsed, long uid) {
          final NECallInfo callInfo = getCallInfo();
          if (delegate != null && !(callInfo.callStatus == 0)) {
            // The accId and channel name come from the call info, while the uid and numeric
            // channel id come from the RTC callback.
            delegate.onJoinChannel(callInfo.currentAccId, uid, callInfo.rtcInfo.channelName, channelId);
          }
        }

        @Override
        public void onUserAudioStart(long uid) {
          final NECallInfo callInfo = getCallInfo();
          if (delegate != null && !(callInfo.callStatus == 0)) {
            delegate.onAudioAvailable(callInfo.otherUserInfo().accId, true);
          }
        }

        @Override
        public void onUserAudioStop(long uid) {
          final NECallInfo callInfo = getCallInfo();
          if (delegate != null && !(callInfo.callStatus == 0)) {
            delegate.onAudioAvailable(callInfo.otherUserInfo().accId, false);
          }
        }
      };

  private final NERtcNetworkObserver neRtcNetworkObserver =
      new NERtcNetworkObserver() {
        @Override
        public void onNetworkQuality(NERtcNetworkQualityInfo[] infos) {
          final NECallInfo callInfo = getCallInfo();
          if (delegate != null && !(callInfo.callStatus == 0)) {
            // One entry is built per quality info, pairing the accId looked up from its uid with
            // its upstream status. A uid not found in the call info yields whatever getAccIdByUid
            // returns for it.
            Entry<String, Integer>[] uidNetworkQualities = new Entry[infos.length];
            for (int index = 0; index < infos.length; index++) {
              uidNetworkQualities[index] =
                  new Entry<>(
                      callInfo.getAccIdByUid(infos[index].userId), infos[index].upStatus);
            }
            delegate.onUserNetworkQuality(uidNetworkQualities);
          }
        }
      };

  private final NECallLocalActionObserver localActionObserver =
      new NECallLocalActionObserver() {
        @Override
        public void onLocalAction(int actionType, int actionCode, Object extra) {
          // 本地动作类型为1时缓存当前通话信息
          if (1 == actionType) {
            // The snapshot is captured here, so later callbacks keep seeing this call's info even
            // after the engine's own info changes.
            tempCallInfo = NECallEngine.sharedInstance().getCallInfo();
          }
        }
      };

  /**
   * Registrations here have matching removals in destroy, and calling init twice without destroy
   * would add the same observers twice.
   */
  public void init() {
    NERtcCallbackProxyMgr.getInstance().addCallback(neRtcCallbackExTemp);
    NERtcStatsObserverProxyMgr.getInstance().addNetworkObserver(neRtcNetworkObserver);
    NECallLocalActionMgr.getInstance().addCallback(localActionObserver);
  }

  public void destroy() {
    NERtcCallbackProxyMgr.getInstance().removeCallback(neRtcCallbackExTemp);
    NERtcStatsObserverProxyMgr.getInstance().removeNetworkObserver(neRtcNetworkObserver);
    NECallLocalActionMgr.getInstance().removeCallback(localActionObserver);
    tempCallInfo = null;
  }

  @Override
  public void onAudioMuted(String accId, boolean isAudioMuted) {
    if (delegate == null) return;
    delegate.onAudioMuted(accId, isAudioMuted);
  }

  @Override
  public void onCallConnected(NECallInfo callInfo) {
    // The connected info is stored as the snapshot that later RTC callbacks use.
    tempCallInfo = callInfo;
    if (delegate != null) {
      delegate.onUserEnter(callInfo.otherUserInfo().accId);
    }
  }

  @Override
  public void onCallEnd(NECallEndInfo callEndInfo) {
    if (delegate == null) {
      return;
    }
    final NECallInfo callInfo = getCallInfo();
    ParameterMap params =
        new ParameterMap("onCallEnd")
            .append("callInfo", callInfo)
            .append("info", callEndInfo)
            .append("this", this);
    ALog.d(TAG, params.toValue());

    // Each listed code maps to one legacy callback. Code 2 becomes timeOut for the caller but a
    // cancel for the callee, and codes 17 and 18 become onError with 2002 and 2001. Unlisted codes
    // forward nothing.
    switch (callEndInfo.reasonCode) {
      case 0:
      case 1:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 16:
        delegate.onCallEnd(callInfo.otherUserInfo().accId);
        break;
      case 2:
        if (callInfo.isCaller()) {
          delegate.timeOut();
        } else {
          delegate.onCancelByUserId(callInfo.otherUserInfo().accId);
        }
        break;
      case 3:
        delegate.onUserBusy(callInfo.otherUserInfo().accId);
        break;
      case 12:
        delegate.onCancelByUserId(callInfo.otherUserInfo().accId);
        break;
      case 14:
        delegate.onRejectByUserId(callInfo.otherUserInfo().accId);
        break;
      case 17:
        // 另一端拒接
        delegate.onError(2002, "other client had rejected.", true);
        break;
      case 18:
        // 另一端已经接听
        delegate.onError(2001, "other client had accepted.", true);
        break;
      case 19:
        delegate.onUserDisconnect(callInfo.otherUserInfo().accId);
        break;
      case 20:
        delegate.onUserLeave(callInfo.otherUserInfo().accId);
        break;
      default:
        break;
    }

    // With reason 10 the snapshot is kept, so callbacks that follow still resolve this call's
    // peer.
    if (callEndInfo.reasonCode != 10) {
      tempCallInfo = null;
    }
  }

  @Override
  public void onCallTypeChange(NECallTypeChangeInfo typeChangeInfo) {
    if (delegate == null) return;
    // The int call type is converted with retrieveType and passed on unchanged, including null for
    // an unrecognised value.
    delegate.onCallTypeChange(
        ChannelType.retrieveType(typeChangeInfo.callType), typeChangeInfo.state);
  }

  @Override
  public void onReceiveInvited(NEInviteInfo inviteInfo) {
    // The snapshot is refreshed before reading, so getCallInfo returns this fresh info unless the
    // engine gave null.
    tempCallInfo = NECallEngine.sharedInstance().getCallInfo();
    final NECallInfo callInfo = getCallInfo();
    if (delegate != null && !(callInfo.callStatus == 0)) {
      // Builds the legacy invite with the current user as the only invitee, a fixed 0 and a null
      // group id. Its channel type is taken from callInfo.callType.
      delegate.onInvited(
          new InvitedInfo(
              inviteInfo.callerAccId,
              callInfo.currentAccId,
              callInfo.signalInfo.requestId,
              callInfo.signalInfo.channelId,
              new ArrayList<String>(Collections.singletonList(callInfo.currentAccId)),
              0,
              null,
              callInfo.callType,
              callInfo.signalInfo.extraInfo,
              "2.2.0",
              callInfo.rtcInfo.channelName));
    }
  }

  @Override
  public void onVideoAvailable(String accId, boolean isVideoOn) {
    if (delegate == null) return;
    delegate.onCameraAvailable(accId, isVideoOn);
  }

  @Override
  public void onVideoMuted(String accId, boolean isVideoMuted) {
    if (delegate == null) return;
    delegate.onVideoMuted(accId, isVideoMuted);
  }
}
