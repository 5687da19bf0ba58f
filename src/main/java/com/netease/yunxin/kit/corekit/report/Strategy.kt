/*
 * Reporting policy that ReportStrategy parses from JSON with Gson; by default it disables every
 * priority and leaves both lists empty.
 */
package com.netease.yunxin.kit.corekit.report

import androidx.annotation.Keep

/**
 * 埋点策略
 */
@Keep
data class Strategy(
    val enabled: Boolean = false,
    val lowPriorityEnabled: Boolean = false,
    val normalPriorityEnabled: Boolean = false,
    val highPriorityEnabled: Boolean = false,
    val blacklist: List<String> = emptyList(),
    val whitelist: List<String> = emptyList()
) {
    fun inBlacklist(component: String): Boolean {
        if (blacklist.isEmpty()) {
            return false
        }
        return blacklist.contains(component)
    }

    /**
     * An empty whitelist admits every component, and a non-empty one admits only those listed.
     */
    fun inWhitelist(component: String): Boolean {
        if (whitelist.isEmpty()) {
            return true
        }
        return whitelist.contains(component)
    }
}
