/*
 * Gives page JavaScript key-value storage backed by the context's shared preferences through the
 * com.rennolia.xwebview helper functions. Most methods work on the store named "h5App", while
 * putKeyValue2App and getValueByKey2App take the store name from the caller. Reads return their
 * values directly; among the writes only clearAllKeyValue returns a result.
 */
package jsbridge

import android.content.Context
import android.webkit.JavascriptInterface
import com.rennolia.xwebview.getSharedPrefs
import com.rennolia.xwebview.getSharedPrefsEditor
import com.rennolia.xwebview.getSharedPrefsString
import com.rennolia.xwebview.putSharedPrefsString
import com.rennolia.xwebview.base.JsBaseSdk
import listener.JsResponseListener
import org.json.JSONException
import org.json.JSONObject

/**
 * 联动APP的存储
 */
class StorageSdk(private var context: Context, mJsListener: JsResponseListener) :
    JsBaseSdk(mJsListener) {

    /**
     * 清除所有KeyValue
     *
     * @return Boolean
     */
    @JavascriptInterface
    fun clearAllKeyValue(funKey: String): Boolean {
        printLog(
            message = "call clearAllKeyValue,funKey:$funKey"
        )
        // commit() writes synchronously, and its Boolean, true when the write succeeded, is what
        // the page receives; only the "h5App" store is cleared.
        return context.getSharedPrefsEditor("h5App").clear().commit()
    }

    /**
     * 根据Key删除
     *
     * @param funKey String
     * @param key String
     */
    @JavascriptInterface
    fun deleteByKey(funKey: String, key: String) {
        printLog(
            message = "call deleteByKey,funKey:$funKey,pamams:key:$key"
        )
        // Commits synchronously; removing a key that is absent leaves the store unchanged.
        context.getSharedPrefsEditor("h5App").remove(key).commit()
    }

    /**
     * 获取所有KeyValue
     *
     * @param funKey String
     * @return String
     */
    @JavascriptInterface
    @Throws(JSONException::class)
    fun getAllKeyValue(funKey: String): String {
        printLog(
            message = "call getAllKeyValue,funKey:$funKey"
        )
        // Each stored entry becomes a JSON member under its own key, e.g. {"token":"abc"}; an
        // empty store gives "{}".
        val map = context.getSharedPrefs("h5App").all
        val json = JSONObject()
        for ((key, value) in map) {
            json.put(key, value)
        }
        return json.toString()
    }

    /**
     * 根据Key获取Value
     *
     * @param funKey String
     * @param key String
     */
    @JavascriptInterface
    fun getValueByKey(funKey: String, key: String, default: String): String {
        printLog(
            message = "call getValueByKey,pamams:key:$key,default:$default"
        )
        return context.getSharedPrefsString("h5App", key, default)
    }

    /**
     * 向指定存储添加KeyValue
     *
     * @param funKey String
     * @param spName String
     * @param key String
     * @param value String
     */
    @JavascriptInterface
    fun putKeyValue2App(funKey: String, spName: String, key: String, value: String) {
        printLog(
            message = "call putKeyValueApp,funKey:$funKey,pamams:key:$key,value:$value"
        )
        // The store name is whatever the page passes, not the fixed "h5App" used by putKeyValue.
        context.putSharedPrefsString(spName, key, value)
    }

    /**
     * 根据Key获取Value
     *
     * @param funKey String
     * @param key String
     */
    @JavascriptInterface
    fun getValueByKey2App(funKey: String, spName: String, key: String, defalut: String): String {
        printLog(
            message = "call getValueByKeyApp,pamams:key:$key,default:$defalut"
        )
        return context.getSharedPrefsString(spName, key, defalut)
    }

    /**
     * 添加KeyValue
     *
     * @param funKey String
     * @param key String
     * @param value String
     */
    @JavascriptInterface
    fun putKeyValue(funKey: String, key: String, value: String) {
        printLog(
            message = "call putKeyValue,funKey:$funKey,pamams:key:$key,value:$value"
        )
        context.putSharedPrefsString("h5App", key, value)
    }

}
