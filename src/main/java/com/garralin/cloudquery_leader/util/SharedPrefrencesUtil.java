/*
 * Stores and reads single values in a named private SharedPreferences file, choosing the typed put
 * or get call from the runtime type of the value or of the default. Values of any other type,
 * including objects serialized to JSON by saveBeen, are stored as strings, so getData and
 * getJsonBeen read them back as strings.
 */
package com.garralin.cloudquery_leader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

/**
 * SharedPreferences 读写，按值的类型存取
 */
public class SharedPrefrencesUtil {
    /**
     * 保存数据，value 为 null 时删除该项
     */
    public static void saveData(Context context, String fileName, String key, Object value) {
        // Each call opens the named file and edits one key; apply writes the change
        // asynchronously.
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Any other type falls through to toString, so a Double 1.5 is stored and later read
            // back as the String "1.5", not as a number.
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * 读取数据，类型由缺省值决定
     */
    public static Object getData(Context context, String fileName, String key, Object defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The default's type picks the getter; if the key was stored with a different type,
        // SharedPreferences throws ClassCastException.
        if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        }
        // A null or non-primitive default reads the key as a String.
        return sp.getString(key, defValue == null ? null : defValue.toString());
    }

    //对象转成 json 保存
    public static void saveBeen(Context context, String fileName, String key, Object been) {
        saveData(context, fileName, key, JSON.toJSONString(been));
    }

    //读取保存的 json
    public static String getJsonBeen(Context context, String fileName, String key, String defValue) {
        // Reads the same String that saveBeen stored; parsing it back into an object is left to
        // the caller.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
