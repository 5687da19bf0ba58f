// Stand-in for the NetEase call kit JSON helper.
package com.netease.yunxin.nertc.nertcvideocall.utils;

import com.alibaba.fastjson.JSON;

public class GsonUtils {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }
}
