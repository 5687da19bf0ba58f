package com.garralin.cloudquery_leader.util

import java.util.concurrent.TimeUnit

import io.reactivex.Observable

import io.reactivex.functions.Function

/**
 * @description 按条件延迟重试
 */
class RetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Int,
    var handle: Function1<Throwable, Boolean>
) : Function<Observable<out Throwable>, Observable<*>> {
    /**
     * Kept per instance and never reset, so one instance counts failures across everything it is
     * applied to.
     */
    private var retryCount = 0
    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        return attempts.flatMap({ attempt ->
            if (attempt != null) {
                val throwable: Throwable = attempt
                // 检查异常是否为需要重试的异常
                if (handle.invoke(throwable)) {
                    // Counted before the check. With maxRetries = 3, only the first two matching
                    // failures take the Observable.timer branch, and the third goes to Observable.error.
                    retryCount++
                    if (retryCount < maxRetries) {
                        return@flatMap Observable.timer(
                            retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                    }
                }
                // 其他异常直接抛出
                return@flatMap Observable.error<Any>(throwable)
            }
            null
        })
    }

}
