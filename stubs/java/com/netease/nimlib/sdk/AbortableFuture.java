// Stand-in for the NetEase IM SDK abortable call result (login).
package com.netease.nimlib.sdk;

public class AbortableFuture<T> extends InvocationFuture<T> {
}
