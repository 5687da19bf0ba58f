// Stand-in for the NetEase call kit control info (call-type switch) as JSON; unset fields are
// left out.
package com.netease.yunxin.nertc.nertcvideocall.bean;

import com.alibaba.fastjson.JSONObject;

public class P2PControlInfo {

    private final JSONObject json = new JSONObject(true);

    public static P2PControlInfo instance() {
        return new P2PControlInfo();
    }

    private P2PControlInfo put(String key, Object value) {
        if (value != null) {
            json.put(key, value);
        }
        return this;
    }

    public P2PControlInfo cid(Integer cid) {
        return put("cid", cid);
    }

    public P2PControlInfo type(int type) {
        return put("type", type);
    }

    public P2PControlInfo state(Integer state) {
        return put("state", state);
    }

    public P2PControlInfo globalExtra(String globalExtra) {
        return put("_attachment", globalExtra);
    }

    public String toJson() {
        return json.toJSONString();
    }
}
