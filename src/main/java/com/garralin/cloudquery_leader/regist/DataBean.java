/*
 * Selectable option with a name, a code and a public isChose flag; getFirstPinYin gives the index
 * letter that PinYinComparator sorts by.
 */
package com.garralin.cloudquery_leader.regist;

import android.text.TextUtils;

/**
 * 省份、业务类型等可选项
 */
public class DataBean {

    private String name;    //名称
    private String code;    //编码
    public boolean isChose; //是否选中

    public DataBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    //名称拼音首字母，非字母时为#
    public String getFirstPinYin() {
        String pinyin = Tool.getPinYin(name);
        if (TextUtils.isEmpty(pinyin)) {
            return "#";
        }
        // For example "广东" becomes "guangdong" and yields "G", while a name starting with a digit
        // yields "#".
        String first = pinyin.substring(0, 1).toUpperCase();
        return first.matches("[A-Z]") ? first : "#";
    }
}
