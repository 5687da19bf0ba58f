/*
 * Reads the string at json[pagerKey][key], e.g. {"p":{"k":"v"}} with ("p","k") gives "v"; returns
 * null for empty json or a missing key, while malformed JSON or a non-object under pagerKey throws
 * JSONException.
 */
package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseUtil {

    public static String getConfig2PagerValue(String pagerKey, String key, String json) throws JSONException {
        if (TextUtils.isEmpty(json)){
            return null;
        }
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has(pagerKey)){
            JSONObject obj = jsonObject.getJSONObject(pagerKey);
            if (obj != null ){
               if (obj.has(key)){
                   return obj.getString(key);
               }
            }
        }
        return null;
    }
}
