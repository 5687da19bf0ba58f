/*
 * Looks up province names from a fixed table of "name#code" strings and turns Chinese text into
 * toneless pinyin through ICU. Province matching uses only the first two characters of a code, and
 * the pinyin converter is created once and shared behind a class-wide lock.
 */
package com.garralin.cloudquery_leader.regist;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * 省份名称编码与汉字转拼音
 */
public class Tool {

    //省份 名称#编码
    private static final String[] PROVINCES = {
            "北京市#110000", "天津市#120000", "河北省#130000", "山西省#140000", "内蒙古自治区#150000",
            "辽宁省#210000", "吉林省#220000", "黑龙江省#230000", "上海市#310000", "江苏省#320000",
            "浙江省#330000", "安徽省#340000", "福建省#350000", "江西省#360000", "山东省#370000",
            "河南省#410000", "湖北省#420000", "湖南省#430000", "广东省#440000", "广西壮族自治区#450000",
            "海南省#460000", "重庆市#500000", "四川省#510000", "贵州省#520000", "云南省#530000",
            "西藏自治区#540000", "陕西省#610000", "甘肃省#620000", "青海省#630000", "宁夏回族自治区#640000",
            "新疆维吾尔自治区#650000", "台湾省#710000", "香港特别行政区#810000", "澳门特别行政区#820000"};

    private static Transliterator transliterator;

    //第 index 个省份，格式为 名称#编码
    public static String getProvinceNameCode(int index) {
        // Valid indexes are 0 to 33; others throw ArrayIndexOutOfBoundsException.
        return PROVINCES[index];
    }

    //按行政区编码的前两位找省份名称，找不到时为空串
    public static String getProvinceNameFromCode(String code) {
        if (TextUtils.isEmpty(code) || code.length() < 2) {
            return "";
        }
        for (String province : PROVINCES) {
            String[] nameCode = province.split("#");
            // For example "440305" is reduced to "44" and matches the "440000" entry, giving
            // "广东省"; the first matching entry wins.
            if (nameCode[1].startsWith(code.substring(0, 2))) {
                return nameCode[0];
            }
        }
        return "";
    }

    //多个编码对应的省份名称，用同一分隔符连接
    public static String getProvinceNameFromCodes(String codes, String separator) {
        if (TextUtils.isEmpty(codes)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The separator goes to String.split as a regular expression but is appended as plain
        // text; unknown codes are dropped, so "110000,999999" with "," gives "北京市".
        for (String code : codes.split(separator)) {
            String name = getProvinceNameFromCode(code.trim());
            if (!TextUtils.isEmpty(name)) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(name);
            }
        }
        return sb.toString();
    }

    //汉字转拼音，各字拼音相连，如 "张三" 为 "zhangsan"；非汉字原样保留
    public static String getPinYin(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        synchronized (Tool.class) {
            if (transliterator == null) {
                // Han-Latin produces pinyin with tone marks and Latin-ASCII strips them to plain
                // letters; both creation and use stay inside the lock.
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return transliterator.transliterate(str).replace(" ", "");
        }
    }
}
