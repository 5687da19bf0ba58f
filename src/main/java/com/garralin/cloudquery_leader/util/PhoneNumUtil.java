package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;

public class PhoneNumUtil {

    /**
     * 判断字符串是否是手机号
     *
     * @param tel 需要判断字符串
     * @return true:手机号; false:不是手机号
     */
    public static boolean isMobileNO(String tel) {
        if (TextUtils.isEmpty(tel)){
            return false;
        }
        // matches() tests the whole string: exactly 11 digits, the first one 1. A "+" or spaces
        // fail.
        return tel.matches( "[1]\\d{10}");
    }

}
