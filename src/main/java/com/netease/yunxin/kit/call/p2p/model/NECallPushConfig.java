/*
 * Holds immutable push settings for a call: whether to push, a title, the content, and a payload
 * kept as a JSON string. Callers may pass the payload as a nested Map, which the private recursive
 * helpers rebuild as JSONObject and JSONArray values and then turn into a string. A null, empty or
 * failing map gives a null payload. The class is Parcelable, and the Parcel constructor reads the
 * fields in exactly the order writeToParcel writes them.
 */
package com.netease.yunxin.kit.call.p2p.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.netease.yunxin.kit.alog.ALog;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NECallPushConfig implements Parcelable {
  private static final String TAG = "NECallPushConfig";
  /** 是否需要推送 */
  @SerializedName("needPush")
  public final boolean needPush;

  /** 推送标题 */
  @SerializedName("pushTitle")
  public final String pushTitle;

  /** 推送内容 */
  @SerializedName("pushContent")
  public final String pushContent;

  /** 推送扩展字段，json string */
  @SerializedName("pushPayload")
  public final String pushPayload;

  /**
   * This form turns push on and leaves the payload null.
   */
  public NECallPushConfig(String pushTitle, String pushContent) {
    this(pushTitle, pushContent, null);
  }

  /**
   * This form sets needPush to true; the map is converted as described at getJsonStringFromMap.
   */
  public NECallPushConfig(String pushTitle, String pushContent, Map<String, Object> pushPayloadMap) {
    this(true, pushTitle, pushContent, pushPayloadMap);
  }

  public NECallPushConfig(
      boolean needPush, String pushTitle, String pushContent, String pushPayload) {
    this.needPush = needPush;
    this.pushTitle = pushTitle;
    this.pushContent = pushContent;
    this.pushPayload = pushPayload;
  }

  public NECallPushConfig(
      boolean needPush, String pushTitle, String pushContent, Map<String, Object> pushPayloadMap) {
    // The map is turned into a string here, so only the string is stored, and later changes to the
    // map do not reach this object.
    this(needPush, pushTitle, pushContent, getJsonStringFromMap(pushPayloadMap));
  }

  private static String getJsonStringFromMap(Map<?, ?> pushPayloadMap) {
    if (pushPayloadMap == null || pushPayloadMap.isEmpty()) {
      return null;
    }
    String payload = null;
    // Any exception from the conversion is logged and swallowed, leaving payload null instead of
    // failing the constructor.
    try {
      // Parsing and packaging structured data, compatible with a variety of nested situations
      JSONObject json = recursiveParseMap(pushPayloadMap);
      payload = json.toString();
    } catch (Exception e) {
      ALog.e(TAG, "getJsonStringFromMap exception =" + e.getMessage());
    }
    return payload;
  }

  /**
   * Turns a JSONArray into a List, recursing into nested arrays and objects, so the result holds
   * Lists, Maps and leaf values in the original element order.
   */
  private static List<Object> recursiveParseJsonArray(JSONArray json) throws JSONException {
    if (json == null) {
      return null;
    }
    List<Object> list = new ArrayList<>(json.length());
    Object value;
    for (int i = 0; i < json.length(); i++) {
      value = json.get(i);
      if (value instanceof JSONArray) {
        value = recursiveParseJsonArray((JSONArray) value);
      } else if (value instanceof JSONObject) {
        value = recursiveParseJsonObject((JSONObject) value);
      }
      list.add(value);
    }
    return list;
  }

  /**
   * Turns a JSONObject into a HashMap, recursing as the array version does; the key order of the
   * JSON is not kept in the map.
   */
  private static Map<String, Object> recursiveParseJsonObject(JSONObject json)
      throws JSONException {
    if (json == null) {
      return null;
    }
    String key;
    Object value;
    Map<String, Object> valueMap = new HashMap<>(json.length());
    for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
      key = iter.next();
      value = json.get(key);
      if (value instanceof JSONArray) {
        value = recursiveParseJsonArray((JSONArray) value);
      } else if (value instanceof JSONObject) {
        value = recursiveParseJsonObject((JSONObject) value);
      }
      valueMap.put(key, value);
    }
    return valueMap;
  }

  /**
   * Works in the reverse direction, List to JSONArray, recursing into nested Lists and Maps; any
   * other element is put as it is.
   */
  private static JSONArray recursiveParseList(List<?> ar) throws JSONException {
    if (ar == null) {
      return null;
    }
    JSONArray json = new JSONArray();
    Object value;
    for (Object o : ar) {
      value = o;
      if (value instanceof List<?>) {
        value = recursiveParseList((List<?>) value);
      } else if (value instanceof Map<?, ?>) {
        value = recursiveParseMap((Map<?, ?>) value);
      }
      json.put(value);
    }
    return json;
  }

  /**
   * Keys become strings through String.valueOf, so a null key becomes "null", and two keys such as
   * 1 and "1" land on the same name, with one overwriting the other.
   */
  private static JSONObject recursiveParseMap(Map<?, ?> params) throws JSONException {
    if (params == null) {
      return null;
    }
    JSONObject json = new JSONObject();
    String key;
    for (Map.Entry<?, ?> ent : params.entrySet()) {
      key = String.valueOf(ent.getKey());
      Object value = ent.getValue();
      if (value instanceof List<?>) {
        value = recursiveParseList((List<?>) value);
      } else if (value instanceof Map<?, ?>) {
        value = recursiveParseMap((Map<?, ?>) value);
      } else if (value instanceof JSONObject) {
        value = recursiveParseJsonObject((JSONObject) value);
        value = recursiveParseMap((Map<?, ?>) value);
      } else if (value instanceof JSONArray) {
        value = recursiveParseJsonArray((JSONArray) value);
        value = recursiveParseList((List<?>) value);
      }
      // In org.json, putting a null value removes the key, so map entries whose value is null do
      // not appear in the payload.
      json.put(key, value);
    }
    return json;
  }

  /**
   * needPush travels as a single byte, 1 for true and 0 for false, and any nonzero byte reads back
   * as true.
   */
  protected NECallPushConfig(Parcel in) {
    needPush = in.readByte() != 0;
    pushTitle = in.readString();
    pushContent = in.readString();
    pushPayload = in.readString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public String toString() {
    return "NECallPushConfig{"
        + "needPush="
        + needPush
        + ", pushTitle='"
        + pushTitle
        + '\''
        + ", pushContent='"
        + pushContent
        + '\''
        + ", pushPayload="
        + pushPayload
        + '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The write order must match the Parcel constructor's read order; a new field has to be added
    // at the same position on both sides.
    dest.writeByte((byte) (needPush ? 1 : 0));
    dest.writeString(pushTitle);
    dest.writeString(pushContent);
    dest.writeString(pushPayload);
  }

  public static final Creator<NECallPushConfig> CREATOR =
      new Creator<NECallPushConfig>() {
        @Override
        public NECallPushConfig createFromParcel(Parcel in) {
          return new NECallPushConfig(in);
        }

        @Override
        public NECallPushConfig[] newArray(int size) {
          return new NECallPushConfig[size];
        }
      };
}
