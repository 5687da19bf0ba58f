// Stand-in for the NetEase call kit engine: a one-to-one call connected in this process. Each
// engine set up with an account is reachable under it; a call rings the callee's engine, which
// reports the invitation to its delegates, and accepting, hanging up, switching the call type,
// muting and the time-out are reported to both sides' delegates. No sound or picture flows.
package com.netease.yunxin.kit.call.p2p.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.yunxin.kit.call.NEResultObserver;
import com.netease.yunxin.kit.call.p2p.NECallEngine;
import com.netease.yunxin.kit.call.p2p.model.NECallConfig;
import com.netease.yunxin.kit.call.p2p.model.NECallEndInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NECallTypeChangeInfo;
import com.netease.yunxin.kit.call.p2p.model.NERecordProvider;
import com.netease.yunxin.kit.call.p2p.model.NESetupConfig;
import com.netease.yunxin.kit.call.p2p.param.NECallParam;
import com.netease.yunxin.kit.call.p2p.param.NEHangupParam;
import com.netease.yunxin.kit.call.p2p.param.NESwitchParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.CommonResult;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class NECallEngineImpl extends NECallEngine {

    private static final int IDLE = 0, CALLING = 1, CALLED = 2, IN_CALL = 3;
    /** 本进程里按账号找得到的引擎 */
    private static final Map<String, NECallEngineImpl> engines = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final CopyOnWriteArrayList<NECallEngineDelegate> delegates = new CopyOnWriteArrayList<>();
    private NESetupConfig setupConfig;
    private NECallConfig callConfig = new NECallConfig.Builder().build();
    private P2PInfoRecorder recorder;
    private NECallEngineImpl peer;
    private long timeout = 30000;
    private NERtcVideoView localView;
    private NERtcVideoView remoteView;
    private NERecordProvider recordProvider;

    public NECallEngineImpl() {
    }

    @Override
    public void setup(Context context, NESetupConfig config) {
        synchronized (engines) {
            if (setupConfig != null) {
                engines.remove(setupConfig.currentUserAccId);
            }
            setupConfig = config;
            engines.put(config.currentUserAccId, this);
        }
    }

    @Override
    public void setCallConfig(NECallConfig config) {
        callConfig = config;
    }

    @Override
    public NECallConfig getCallConfig() {
        return callConfig;
    }

    private int status() {
        return recorder == null ? IDLE : recorder.getCurrentState().getStatus();
    }

    /**
     * In this stub the only effect is telling the peer's delegates while a call is connected; the
     * call kit's engine starts or stops local camera capture here.
     */
    @Override
    public int enableLocalVideo(final boolean enabled) {
        notifyPeer(d -> d.onVideoAvailable(setupConfig.currentUserAccId, enabled));
        return 0;
    }

    /**
     * Only the peer's delegates hear of this in this stub, and only during a connected call; the
     * call kit's engine mutes the local audio stream itself.
     */
    @Override
    public int muteLocalAudio(final boolean mute) {
        notifyPeer(d -> d.onAudioMuted(setupConfig.currentUserAccId, mute));
        return 0;
    }

    @Override
    public int muteLocalVideo(final boolean mute) {
        notifyPeer(d -> d.onVideoMuted(setupConfig.currentUserAccId, mute));
        return 0;
    }

    /**
     * The view is only kept in this stub and nothing is ever drawn into it, unlike the call kit,
     * which renders the local video into the given view.
     */
    @Override
    public int setupLocalView(NERtcVideoView view) {
        localView = view;
        return 0;
    }

    @Override
    public int setupRemoteView(NERtcVideoView view) {
        remoteView = view;
        return 0;
    }

    /**
     * An empty body in this stub, so the camera never changes; the call kit's engine switches
     * between the front and back cameras here.
     */
    @Override
    public void switchCamera() {
    }

    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    private P2PInfoRecorder newRecord(boolean isCaller, String other, long otherUid, ChannelType type,
                                      String callId, String channelId, String requestId, String rtcChannel) {
        P2PInfoRecorder r = new P2PInfoRecorder();
        r.isCaller = isCaller;
        r.callId = callId;
        r.currentUser.accId = setupConfig.currentUserAccId;
        r.currentUser.rtcUid = setupConfig.currentUserRtcUid;
        r.otherUser.accId = other;
        r.otherUser.rtcUid = otherUid;
        r.imInfo.channelId = channelId;
        r.imInfo.channelName = channelId;
        r.imInfo.requestId = requestId;
        r.imInfo.channelType = type;
        r.rtcInfo.channelName = rtcChannel;
        r.rtcInfo.channelId = Math.abs(rtcChannel.hashCode());
        r.configInfo.enableSignalOffline = callConfig.enableOffline;
        return r;
    }

    @Override
    public void call(NECallParam param, NEResultObserver<CommonResult<NECallInfo>> callback) {
        NECallEngineImpl callee;
        synchronized (engines) {
            callee = engines.get(param.accId);
        }
        if (setupConfig == null || status() != IDLE) {
            result(callback, new CommonResult<NECallInfo>(-1, "not ready or busy", null));
            return;
        }
        if (callee == null || callee == this) {
            result(callback, new CommonResult<NECallInfo>(-2, "callee offline", null));
            return;
        }
        ChannelType type = TypeConvertor.toChannelType(param.callType);
        String callId = UUID.randomUUID().toString();
        String channelId = UUID.randomUUID().toString();
        String requestId = UUID.randomUUID().toString();
        String rtcChannel = UUID.randomUUID().toString();
        recorder = newRecord(true, param.accId, callee.setupConfig.currentUserRtcUid, type, callId, channelId, requestId, rtcChannel);
        recorder.getCurrentState().setStatus(CALLING);
        if (callee.status() != IDLE) {
            result(callback, new CommonResult<>(0, null, getCallInfo()));
            end(3, "busy");
            return;
        }
        peer = callee;
        callee.peer = this;
        callee.recorder = callee.newRecord(false, setupConfig.currentUserAccId, setupConfig.currentUserRtcUid, type,
                callId, channelId, requestId, rtcChannel);
        callee.recorder.getCurrentState().setStatus(CALLED);
        result(callback, new CommonResult<>(0, null, getCallInfo()));
        final P2PInfoRecorder calling = recorder;
        callee.notifyAll(d -> d.onReceiveInvited(TypeConvertor.toInviteInfo(callee.recorder)));
        MAIN.postDelayed(() -> {
            if (recorder == calling && status() == CALLING) {
                NECallEngineImpl other = peer;
                end(2, "timeout");
                if (other != null) {
                    other.end(2, "timeout");
                }
            }
        }, timeout);
    }

    @Override
    public void accept(NEResultObserver<CommonResult<NECallInfo>> callback) {
        if (status() != CALLED || peer == null) {
            result(callback, new CommonResult<NECallInfo>(-1, "no call to accept", null));
            return;
        }
        recorder.getCurrentState().setStatus(IN_CALL);
        peer.recorder.getCurrentState().setStatus(IN_CALL);
        final NECallEngineImpl caller = peer;
        result(callback, new CommonResult<>(0, null, getCallInfo()));
        final NECallInfo mine = getCallInfo();
        final NECallInfo theirs = caller.getCallInfo();
        notifyAll(d -> d.onCallConnected(mine));
        caller.notifyAll(d -> d.onCallConnected(theirs));
    }

    @Override
    public void hangup(NEHangupParam param, NEResultObserver<CommonResult<Void>> callback) {
        int status = status();
        if (status == IDLE) {
            result(callback, new CommonResult<Void>(-1, "no call", null));
            return;
        }
        NECallEngineImpl other = peer;
        result(callback, new CommonResult<Void>(0, null, null));
        // 主叫取消、被叫拒接、通话中挂断，两边各得其原因
        if (status == CALLING) {
            end(10, "cancel");
            if (other != null) {
                other.end(12, "canceled by caller");
            }
        } else if (status == CALLED) {
            end(13, "reject");
            if (other != null) {
                other.end(14, "rejected by callee");
            }
        } else {
            end(0, "hangup");
            if (other != null) {
                other.end(20, "other left");
            }
        }
    }

    @Override
    public void switchCallType(NESwitchParam param, NEResultObserver<CommonResult<Void>> callback) {
        if (status() != IN_CALL || peer == null) {
            result(callback, new CommonResult<Void>(-1, "not in call", null));
            return;
        }
        ChannelType type = TypeConvertor.toChannelType(param.callType);
        recorder.imInfo.channelType = type;
        peer.recorder.imInfo.channelType = type;
        result(callback, new CommonResult<Void>(0, null, null));
        final NECallTypeChangeInfo info = new NECallTypeChangeInfo(param.callType, param.state);
        notifyAll(d -> d.onCallTypeChange(info));
        notifyPeer(d -> d.onCallTypeChange(info));
    }

    @Override
    public void addCallDelegate(NECallEngineDelegate callback) {
        if (callback != null && !delegates.contains(callback)) {
            delegates.add(callback);
        }
    }

    @Override
    public void removeCallDelegate(NECallEngineDelegate callback) {
        delegates.remove(callback);
    }

    @Override
    public NECallInfo getCallInfo() {
        return TypeConvertor.toNECallInfo(recorder);
    }

    @Override
    public void setCallRecordProvider(NERecordProvider provider) {
        recordProvider = provider;
    }

    @Override
    public void destroy() {
        if (status() != IDLE) {
            hangup(new NEHangupParam(), null);
        }
        synchronized (engines) {
            if (setupConfig != null && engines.get(setupConfig.currentUserAccId) == this) {
                engines.remove(setupConfig.currentUserAccId);
            }
        }
        setupConfig = null;
        delegates.clear();
    }

    private void end(int reason, String message) {
        final NECallEndInfo info = new NECallEndInfo(reason, message);
        notifyAll(d -> d.onCallEnd(info));
        recorder = null;
        peer = null;
    }

    private interface Event {
        void send(NECallEngineDelegate delegate);
    }

    private void notifyAll(final Event event) {
        for (final NECallEngineDelegate d : delegates) {
            MAIN.post(() -> event.send(d));
        }
    }

    private void notifyPeer(Event event) {
        if (peer != null && status() == IN_CALL) {
            peer.notifyAll(event);
        }
    }

    private static <T> void result(final NEResultObserver<T> callback, final T result) {
        if (callback != null) {
            MAIN.post(() -> callback.onResult(result));
        }
    }
}
