package com.netease.yunxin.kit.call.p2p;

import android.content.Context;

import com.netease.lava.nertc.sdk.video.NERtcVideoView;
import com.netease.yunxin.kit.call.NEResultObserver;
import com.netease.yunxin.kit.call.p2p.internal.NECallEngineImpl;
import com.netease.yunxin.kit.call.p2p.model.NECallConfig;
import com.netease.yunxin.kit.call.p2p.model.NECallEngineDelegate;
import com.netease.yunxin.kit.call.p2p.model.NECallInfo;
import com.netease.yunxin.kit.call.p2p.model.NERecordProvider;
import com.netease.yunxin.kit.call.p2p.model.NESetupConfig;
import com.netease.yunxin.kit.call.p2p.param.NECallParam;
import com.netease.yunxin.kit.call.p2p.param.NEHangupParam;
import com.netease.yunxin.kit.call.p2p.param.NESwitchParam;
import com.netease.yunxin.nertc.nertcvideocall.bean.CommonResult;

/**
 * 通话接口
 */
public abstract class NECallEngine {

    /**
     * Protected so that only subclasses can be created. Callers get the engine through
     * sharedInstance.
     */
    protected NECallEngine() {

    }

    /**
     * The holder class is initialized on the first sharedInstance call, so NECallEngineImpl is
     * built lazily and only once.
     */
    private static final class Holder {
        private static final NECallEngine INSTANCE = new NECallEngineImpl();
    }

    /**
     * 获取sdk版本号
     * @return sdk版本号
     */
    public static String getVersion() {
        // Keep this in step with the "groupCallVer" header value in BaseRequest, which is also
        // "2.2.0".
        return "2.2.0";
    }

    /**
     * 获取单例引擎
     *
     * @return 引擎单例
     */
    public static synchronized NECallEngine sharedInstance() {
        // This always returns the same final instance. destroy cannot replace it, so callers get
        // the same object after destroy and must call setup again before use.
        return Holder.INSTANCE;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param config  配置
     */
    public abstract void setup(Context context, NESetupConfig config);

    /**
     * 配置音视频模式等
     * @param config 配置
     */
    public abstract void setCallConfig(NECallConfig config);

    /**
     * 获取音视频配置
     * @return 音视频配置
     */
    public abstract NECallConfig getCallConfig();

    /**
     * 是否开启本地视频
     * @param enabled 是否开启
     * @return 调用结果
     */
    public abstract int enableLocalVideo(boolean enabled);

    /**
     * 本地音频静音
     *
     * @return 调用结果
     */
    public abstract int muteLocalAudio(boolean mute);

    /**
     * 本地视频静默
     *
     * @return 调用结果
     */
    public abstract int muteLocalVideo(boolean mute);

    /**
     * 设置本地视频
     * @return 调用结果
     */
    public abstract int setupLocalView(NERtcVideoView view);

    /**
     * 设置对方视频
     */
    public abstract int setupRemoteView(NERtcVideoView view);

    /**
     * 前置，后置摄像头来回切换
     */
    public abstract void switchCamera();

    /**
     * 设置超时
     *
     * @param timeout 超时时间
     */
    public abstract void setTimeout(long timeout);

    /**
     * 呼叫
     *
     * @param param    呼叫参数
     * @param callback 结果回调
     */
    public abstract void call(NECallParam param, NEResultObserver<CommonResult<NECallInfo>> callback);

    /**
     * 接听
     *
     * @param callback 结果回调
     */
    public abstract void accept(NEResultObserver<CommonResult<NECallInfo>> callback);

    /**
     * 挂断
     *
     * @param param    挂断参数
     * @param callback 结果回调
     */
    public abstract void hangup(NEHangupParam param, NEResultObserver<CommonResult<Void>> callback);

    /**
     * 更改呼叫类型
     *
     * @param param    更改参数
     * @param callback 结果回调
     */
    public abstract void switchCallType(NESwitchParam param, NEResultObserver<CommonResult<Void>> callback);

    /**
     * 添加回调
     *
     * @param callback 回调实例
     */
    public abstract void addCallDelegate(NECallEngineDelegate callback);

    /**
     * 删除回调
     *
     * @param callback 回调实例
     */
    public abstract void removeCallDelegate(NECallEngineDelegate callback);

    /**
     * 获取当前通话信息
     *
     * @return 当前通话信息
     */
    public abstract NECallInfo getCallInfo();

    /**
     * 设置通话记录提供者
     * @param provider 回调实例
     */
    public abstract void setCallRecordProvider(NERecordProvider provider);

    /**
     * 销毁当前引擎
     */
    public abstract void destroy();
}
