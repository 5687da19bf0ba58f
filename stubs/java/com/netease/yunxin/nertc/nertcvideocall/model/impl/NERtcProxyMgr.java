// Stand-in for the NetEase call kit observer list: callbacks added here get every event.
package com.netease.yunxin.nertc.nertcvideocall.model.impl;

import java.util.concurrent.CopyOnWriteArrayList;

public class NERtcProxyMgr<T> {

    public interface Action<T> {
        void run(T callback);
    }

    private final CopyOnWriteArrayList<T> callbacks = new CopyOnWriteArrayList<>();
    private T inner;

    protected void initInnerCallback(T inner) {
        this.inner = inner;
    }

    public void addCallback(T callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(T callback) {
        callbacks.remove(callback);
    }

    /** 管理器自己也是回调，供事件源调用 */
    public T getInnerCallback() {
        return inner;
    }

    protected void iterateCallback(Action<T> action) {
        for (T callback : callbacks) {
            action.run(callback);
        }
    }
}
