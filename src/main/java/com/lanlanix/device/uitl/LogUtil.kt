/*
 * Logging is disabled: isShowLog returns false and both methods ignore their messages.
 */
package com.lanlanix.device.uitl

/**
 * 功能：日志工具类（日志输出已关闭）
 *
 */
object LogUtil {
    fun isShowLog(): Boolean {
        return false
    }

    fun i(message: String) {
    }

    fun e(message: String) {
    }
}
