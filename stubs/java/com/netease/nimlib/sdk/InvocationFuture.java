// Stand-in for the NetEase IM SDK call result: the outcome is handed to the callback on the main
// thread once it is known, whether the callback was set before or after.
package com.netease.nimlib.sdk;

import android.os.Handler;
import android.os.Looper;

public class InvocationFuture<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RequestCallback<T> callback;
    private boolean done;
    private int code;
    private T result;
    private Throwable exception;

    public synchronized void setCallback(RequestCallback<T> callback) {
        this.callback = callback;
        if (done) {
            post();
        }
    }

    /** code 200 为成功 */
    public synchronized void finish(int code, T result, Throwable exception) {
        this.done = true;
        this.code = code;
        this.result = result;
        this.exception = exception;
        if (callback != null) {
            post();
        }
    }

    private void post() {
        final RequestCallback<T> cb = callback;
        callback = null;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    cb.onException(exception);
                } else if (code == 200) {
                    cb.onSuccess(result);
                } else {
                    cb.onFailed(code);
                }
            }
        });
    }
}
