/*
 * Keeps the reporting policy for one app key and decides, per event, whether it may be reported.
 * The policy starts as an all-default Strategy, so nothing passes until ensureStrategyReady or
 * setStrategy supplies one with enabled set. ensureStrategyReady fetches the policy over HTTP at
 * most once per instance, retrying with growing delays. It keeps the old policy if every attempt
 * fails.
 */
package com.netease.yunxin.kit.corekit.report

import com.google.gson.Gson
import com.netease.yunxin.kit.alog.ALog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 获取埋点策略配置
 */
class ReportStrategy(val appKey: String) {

    private var strategy: Strategy = DEFAULT

    private val initialized: AtomicBoolean = AtomicBoolean(false)

    fun setStrategy(strategy: Strategy) {
        this.strategy = strategy
    }

    suspend fun ensureStrategyReady() {
        // Only the first caller fetches; later or concurrent callers return at once without
        // waiting, and since the flag is never reset, a failed fetch is not tried again.
        if (!initialized.compareAndSet(false, true)) {
            return
        }
        val client = OkHttpClient.Builder().build()
        val request =
            Request.Builder().url(ONLINE_URL).get().apply {
                addHeader("appKey", appKey)
                addHeader("platform", "Android")
            }.build()
        var i = 1
        var data: Strategy? = null
        // Makes up to MAX_RETRY attempts; if all fail, it waits 2000 ms after the first and 4000
        // ms after the second, with no wait after the last.
        while (data == null && i < MAX_RETRY + 1) {
            data = runCatching {
                withContext(Dispatchers.IO) {
                    val remoteResponse = client.newCall(request).execute()
                    val code = remoteResponse.code()
                    val backResponse = remoteResponse.body()?.string()
                    ALog.d(
                        "XKitReporter",
                        "Get report strategy: appKey=$appKey, code=$code, data=$backResponse"
                    )
                    // A non-200 code or an empty body gives null, which leads to another attempt;
                    // network and parse exceptions also become null through runCatching.
                    if (code != 200 || backResponse.isNullOrEmpty()) null else Gson().fromJson(
                        backResponse,
                        Strategy::class.java
                    )
                }
            }.getOrNull()
            if (data == null && i < MAX_RETRY) {
                delay(i * 2000L)
            }
            i++
        }
        // keep the current strategy when every attempt failed
        data?.let { setStrategy(it) }

        ALog.d("XKitReporter", "Use report strategy: appKey=$appKey, strategy=$strategy")
    }

    fun shouldReportEvent(appKey: String, component: String, priority: EventPriority): Boolean {
        // Read once so that every check below uses the same snapshot even if setStrategy runs
        // meanwhile.
        val strategy = strategy
        if (!(strategy.enabled && this.appKey == appKey)) {
            return false
        }
        if (!(priority == EventPriority.LOW && strategy.lowPriorityEnabled || priority == EventPriority.NORMAL && strategy.normalPriorityEnabled || priority == EventPriority.HIGH && strategy.highPriorityEnabled)
        ) {
            return false
        }
        if (strategy.inBlacklist(component)) {
            return false
        }
        return strategy.inWhitelist(component)
    }

    companion object {

        private const val MAX_RETRY = 3

        private const val ONLINE_URL = "https://config.example/report_conf"
        private const val TEST_URL = "https://config-qa.example/report_conf"

        private val DEFAULT = Strategy()
    }
}
