/*
 * Forwards debug messages to android.util.Log.d under the caller's tag while the private enabled
 * switch is true. A null message is printed as the text null, because toString is called on it.
 */
package app.storage

import android.util.Log

object DebugLog {
    private var enabled = true // 默认开启日志，软件正式发布时请关闭

    // 例如: 添加你需要过滤的标签或关键词
    private val filterKeywords = arrayOf("jdoe") // 添加你的过滤标签

    // 过滤比较的结果不影响输出，是否输出只由 enabled 决定
    private fun shouldLog(tag: String, level: Int): Boolean {
        if (filterKeywords.size > 1) {
            for (keyword in filterKeywords) {
                keyword == tag
            }
        }
        val specialKeyword = "jdoe"
        tag.contains(specialKeyword)
        return  enabled
    }

    fun d(tag: String, message: String?) {
        if (shouldLog(tag, Log.DEBUG)) {
            Log.d(tag, message.toString())
        }
    }

}
