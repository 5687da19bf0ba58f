// Stand-in for the NetEase call kit custom info carried by a call's signalling, as JSON; unset
// fields are left out.
package com.netease.yunxin.nertc.nertcvideocall.bean;

import com.alibaba.fastjson.JSONObject;

public class P2PCustomInfo {

    private final JSONObject json = new JSONObject(true);

    public static P2PCustomInfo instance() {
        return new P2PCustomInfo();
    }

    private P2PCustomInfo put(String key, Object value) {
        if (value != null) {
            json.put(key, value);
        }
        return this;
    }

    public P2PCustomInfo callId(String callId) {
        return put("callId", callId);
    }

    public P2PCustomInfo channelName(String channelName) {
        return put("channelName", channelName);
    }

    public P2PCustomInfo version(String version) {
        return put("version", version);
    }

    public P2PCustomInfo extraInfo(String extraInfo) {
        return put("extraInfo", extraInfo);
    }

    public P2PCustomInfo callType(int callType) {
        return put("callType", callType);
    }

    public P2PCustomInfo globalExtra(String globalExtra) {
        return put("_attachment", globalExtra);
    }

    public P2PCustomInfo hangupReasonCode(Integer code) {
        return put("reason", code);
    }

    public String toJson() {
        return json.toJSONString();
    }
}
