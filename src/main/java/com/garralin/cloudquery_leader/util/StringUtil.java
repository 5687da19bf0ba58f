/*
 * Converts loosely typed values to strings and numbers, falling back to a caller default on null
 * or unparsable input. It also checks for digits, counts substrings, extracts brace placeholders
 * and strips an SRID prefix from geometry text. All methods are static and keep no state apart
 * from one precompiled pattern.
 */
package com.garralin.cloudquery_leader.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串取值与转换：空值给缺省值，数字解析失败给缺省值。
 */
public class StringUtil {
    /**
     * Captures the text inside a pair of braces that contains no nested braces; group 1 is that
     * text without the braces.
     */
    private static final Pattern BRACE_PATTERN = Pattern.compile("\\{([^{}]*)\\}");

    //为 null 时返回缺省值
    public static String getString(Object obj, String defValue) {
        return obj == null ? defValue : obj.toString();
    }

    //为 null 或等于 nullStr 时返回缺省值
    public static String getString(Object obj, String nullStr, String defValue) {
        if (obj == null) {
            return defValue;
        }
        String str = obj.toString();
        // Matching is exact: with nullStr "null", the string "null" returns defValue, but "NULL"
        // is returned as is.
        return str.equals(nullStr) ? defValue : str;
    }

    //为 null 或等于 nullStr（不分大小写）时返回缺省值
    public static String getStringIgnoreCase(Object obj, String nullStr, String defValue) {
        if (obj == null) {
            return defValue;
        }
        String str = obj.toString();
        return str.equalsIgnoreCase(nullStr) ? defValue : str;
    }

    public static int getInt(Object obj, int defValue) {
        try {
            // Catching Exception also covers a null obj (NullPointerException), so null yields
            // defValue; trim lets " 42 " parse as 42.
            return Integer.parseInt(obj.toString().trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static long getLong(Object obj) {
        return getLong(obj, 0L);
    }

    public static long getLong(Object obj, long defValue) {
        try {
            return Long.parseLong(obj.toString().trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static float getFloat(Object obj, float defValue) {
        try {
            // Float.parseFloat accepts forms such as "1e3" and "NaN", which are returned rather
            // than replaced by the default.
            return Float.parseFloat(obj.toString().trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    public static double getDouble(Object obj, double defValue) {
        try {
            return Double.parseDouble(obj.toString().trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    //是否全为数字
    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only ASCII 0 to 9 count; a sign, decimal point or space makes the result false, so
            // "-1" and "1.5" are not numeric.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    //两个字符串是否相同，null 与空串视为相同
    public static boolean isStringEqual(String str1, String str2) {
        // Both sides map null to "", so null and "" compare equal.
        return getString(str1, "").equals(getString(str2, ""));
    }

    //key 在 str 中出现的次数
    public static int getKeyTime(String str, String key) {
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(key)) {
            return 0;
        }
        int count = 0;
        int index = str.indexOf(key);
        while (index != -1) {
            count++;
            // Searching resumes after the whole match, so occurrences do not overlap: "aaaa" with
            // key "aa" gives 2.
            index = str.indexOf(key, index + key.length());
        }
        return count;
    }

    //去掉转义符
    public static String delZy(String str) {
        if (str == null) {
            return null;
        }
        // Replaces each backslash-quote pair with a plain quote and leaves other escapes
        // untouched.
        return str.replace("\\\"", "\"");
    }

    //取出所有花括号内的字段，如 a{token}b{wkt} 得到 token、wkt
    public static List<String> getStrsBetweenBrace(String str) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(str)) {
            return list;
        }
        Matcher matcher = BRACE_PATTERN.matcher(str);
        // For "{a{b}}" only "b" matches, because the pattern excludes nested braces.
        while (matcher.find()) {
            list.add(matcher.group(1));
        }
        return list;
    }

    //去掉 4490 坐标系前缀，如 SRID=4490;POLYGON(...) 得到 POLYGON(...)
    public static String getStringDisposeOf4490(Object obj) {
        if (obj == null) {
            return null;
        }
        String str = obj.toString().trim();
        int index = str.indexOf(';');
        // The prefix check is case-insensitive and looks only at the text before the first ';', so
        // "srid=4490;POINT(1 2)" gives "POINT(1 2)". Any SRID value is stripped, not just 4490,
        // and text without such a prefix is returned trimmed.
        if (index != -1 && str.substring(0, index).toUpperCase().startsWith("SRID=")) {
            return str.substring(index + 1);
        }
        return str;
    }
}
