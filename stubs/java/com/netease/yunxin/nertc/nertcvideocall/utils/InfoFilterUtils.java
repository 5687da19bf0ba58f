// Stand-in for the NetEase call kit log filter: a secret shows only its first characters.
package com.netease.yunxin.nertc.nertcvideocall.utils;

public class InfoFilterUtils {

    public static String subInfo(String info) {
        if (info == null) {
            return null;
        }
        return info.length() <= 4 ? "***" : info.substring(0, 4) + "***";
    }
}
