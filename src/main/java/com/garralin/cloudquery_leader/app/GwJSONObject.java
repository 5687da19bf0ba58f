/*
 * Wraps one org.json JSONObject. The opt-based getters return defaults for missing keys, while the
 * single-argument getInt, getLong and getDouble still throw JSONException. The getString overload
 * that takes a nullValue also maps a literal text such as "null" to the default. The wrapped
 * object is the one passed in, not a copy, so changes made through getJson() are seen by this
 * wrapper.
 */
package com.garralin.cloudquery_leader.app;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject 的包装: 取值时可给出默认值, 并把服务端的 "null" 字符串当作空值
 */
public class GwJSONObject {
    private JSONObject m_json;

    public GwJSONObject() {
        m_json = new JSONObject();
    }

    public GwJSONObject(JSONObject json) {
        m_json = json;
    }

    public JSONObject getJson() {
        return m_json;
    }

    public void setJson(JSONObject json) {
        m_json = json;
    }

    public boolean has(String key) {
        return m_json.has(key);
    }

    public boolean isNull(String key) {
        return m_json.isNull(key);
    }

    public String getString(String key) {
        // A missing key yields an empty string here, not null.
        return m_json.optString(key);
    }

    public String getString(String key, String defValue) {
        // The isNull check covers both a missing key and a JSON null and returns defValue for
        // each, before optString could turn the null into text.
        return m_json.isNull(key) ? defValue : m_json.optString(key, defValue);
    }

    /**
     * 值缺失、为null或等于 nullValue(如 "null") 时返回 defValue
     */
    public String getString(String key, String nullValue, String defValue) {
        // Example: {"name":"null"} with nullValue "null" and defValue "" returns "", while any
        // other name is returned unchanged. A null result can occur only when defValue itself is
        // null.
        String value = getString(key, defValue);
        return value == null || value.equals(nullValue) ? defValue : value;
    }

    public int getInt(String key) throws JSONException {
        return m_json.getInt(key);
    }

    public int getInt(String key, int defValue) {
        return m_json.optInt(key, defValue);
    }

    public long getLong(String key) throws JSONException {
        return m_json.getLong(key);
    }

    public double getDouble(String key) throws JSONException {
        return m_json.getDouble(key);
    }

    public double getDouble(String key, double defValue) {
        return m_json.optDouble(key, defValue);
    }

    /** 缺失时返回 null */
    public JSONObject getJSONObject(String key) {
        return m_json.optJSONObject(key);
    }

    /** 缺失时返回 null */
    public JSONArray getJSONArray(String key) {
        return m_json.optJSONArray(key);
    }

    @Override
    public String toString() {
        return m_json.toString();
    }
}
