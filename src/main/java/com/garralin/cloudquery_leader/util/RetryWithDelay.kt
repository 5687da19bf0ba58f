package com.garralin.cloudquery_leader.util

import e7.l_2

import java.util.concurrent.TimeUnit

import o5.i_2

import u5.g_2

/**
 * @description 按条件延迟重试
 */
class RetryWithDelay(
    private val maxRetries: Int,
    private val retryDelayMillis: Int,
    var handle: l_2<Throwable, Boolean>
) : g_2<i_2<out Throwable>, i_2<*>> {
    /**
     * Kept per instance and never reset, so one instance counts failures across everything it is
     * applied to.
     */
    private var retryCount = 0
    override fun apply(attempts: i_2<out Throwable>): i_2<*> {
        return attempts.o({ attempt ->
            if (attempt != null) {
                val throwable: Throwable = attempt
                // 检查异常是否为需要重试的异常
                if (handle.invoke(throwable)) {
                    // Counted before the check. With maxRetries = 3, only the first two matching
                    // failures take the i_2.G branch, and the third goes to i_2.l.
                    retryCount++
                    if (retryCount < maxRetries) {
                        return@o i_2.G(
                            retryDelayMillis.toLong(), TimeUnit.MILLISECONDS)
                    }
                }
                // 其他异常直接抛出
                return@o i_2.l<Any>(throwable)
            }
            null
        })
    }

}
