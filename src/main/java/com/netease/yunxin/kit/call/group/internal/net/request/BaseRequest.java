/*
 * Builds the data for one passthrough proxy request out of overridable hooks. toProxyData collects
 * zone, path, method code, header and body from these hooks, and subclasses override the ones they
 * need. Header and body are built as maps and turned into JSON by GsonUtils; when a map is null,
 * that part is null. The default header reads the static currentUserAccId field, so that field has
 * to be set before requests are built.
 */
package com.netease.yunxin.kit.call.group.internal.net.request;

import com.netease.lava.nertc.sdk.NERtc;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.passthrough.model.PassthroughProxyData;
import com.netease.yunxin.nertc.nertcvideocall.utils.GsonUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BaseRequest {

    public static String appKey;
    public static String currentUserAccId;

    /**
     * Joins language and country with an underscore, giving for example en_US; a locale with no
     * country gives en_.
     */
    private String getLanguageCode() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public int prepareForMethod() {
        return 2;
    }

    public String prepareForZone() {
        return null;
    }

    public String prepareForPath() {
        return null;
    }

    public String prepareForHeader() {
        Map<String, String> headerMap = prepareForHeaderWithMap();
        if (headerMap != null) {
            return GsonUtils.toJson(headerMap);
        }
        return null;
    }

    public Map<String, String> prepareForHeaderWithMap() {
        Map<String, String> headerMap = new HashMap<>();
        // The field is read each time a header is built, so a new currentUserAccId applies to
        // every request built after the change.
        headerMap.put("user", currentUserAccId);
        headerMap.put("clientType", "aos");
        headerMap.put("rtcVer", NERtc.version().versionName);
        headerMap.put("imVer", NIMClient.getSDKVersion());
        headerMap.put("Accept-Language", getLanguageCode());
        headerMap.put("groupCallVer", "2.2.0");
        headerMap.put("Content-Type", "application/json;charset=utf-8");
        return headerMap;
    }

    public String prepareForBody() {
        Map<String, Object> bodyMap = prepareForBodyWithMap();
        if (bodyMap != null) {
            return GsonUtils.toJson(bodyMap);
        }
        return null;
    }

    /**
     * By default there is no body, so prepareForBody returns null unless a subclass overrides this
     * method.
     */
    public Map<String, Object> prepareForBodyWithMap() {
        return null;
    }

    /**
     * Each call runs all the hooks again, so the header picks up the current locale and user at
     * that moment.
     */
    public PassthroughProxyData toProxyData() {
        return new PassthroughProxyData(prepareForZone(), prepareForPath(), prepareForMethod(),
            prepareForHeader(), prepareForBody());
    }

}
