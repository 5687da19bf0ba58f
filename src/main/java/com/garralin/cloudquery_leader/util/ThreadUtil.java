/*
 * Moves work between the main thread and three shared background executors. One pool runs tasks
 * concurrently, one single thread runs them in submission order, and a second single thread is
 * used so a newer cancelable task can replace the older one. All of them live in static fields for
 * the life of the process.
 */
package com.garralin.cloudquery_leader.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 线程切换：子线程执行耗时任务，主线程更新界面。
 */
public class ThreadUtil {
    /**
     * Bound to the main looper, so posted runnables run on the UI thread no matter which thread
     * posts them.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    //可缓存线程池，任务并发执行
    private static final ExecutorService sCachedExecutor = Executors.newCachedThreadPool();
    //单线程池，任务按提交顺序逐个执行
    private static final ExecutorService sSingleExecutor = Executors.newSingleThreadExecutor();
    //可取消的单线程池，新任务提交时取消上一个未完成的任务
    private static final ExecutorService sCancelableExecutor = Executors.newSingleThreadExecutor();
    private static Future<?> sLastCancelable;

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    //在主线程执行
    public static void runOnUiThread(Runnable runnable) {
        // This always posts, even when called on the main thread, so the runnable runs later,
        // after the current message.
        sHandler.post(runnable);
    }

    public static void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    //在子线程并发执行
    public static void runOnSubThreadC(Runnable runnable) {
        sCachedExecutor.execute(runnable);
    }

    //在子线程顺序执行
    public static void runOnSubThreadS(Runnable runnable) {
        sSingleExecutor.execute(runnable);
    }

    //在子线程执行，取消上一个还没执行完的任务
    public static synchronized void runOnThreadCancelable(Runnable runnable) {
        if (sLastCancelable != null && !sLastCancelable.isDone()) {
            // cancel(true) interrupts a running task, which keeps running if it ignores
            // interrupts; a task still queued never starts. synchronized keeps the check and the
            // replacement of sLastCancelable together across callers.
            sLastCancelable.cancel(true);
        }
        sLastCancelable = sCancelableExecutor.submit(runnable);
    }
}
