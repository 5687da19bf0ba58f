/*
 * Static password checks: a length range test, a tip string, and regex or character scans for
 * required character mixes, with isPswLegally using the strictest rule.
 */
package com.garralin.cloudquery_leader.util;

/**
 * 描述：密码合法性校验工具类
 */
public class CheckPasswordUtil {

    /**
     * 密码长度校验
     *
     * @param length
     * @return TRUE 长度不合法，反之
     */
    public static boolean checkPswLength(int length) {
        // The result is inverted: true means out of range, so 7 and 17 give true while 8 and 16
        // give false.
        if (length < 8 || length > 16) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 密码提示
     */
    public static String getPwdTips() {
        return "密码请设置8-16位的数字和大小写字母和特殊字符组合！";
    }

    /**
     * 判断密码是否同时包含数字和字母，且只由数字和字母组成
     *
     * @param str
     */
    public static boolean isContainNumAndLetter(String str) {

        boolean isDigit = false;
        boolean isLetter = false;
        for (int i = 0; i < str.length(); i++) {
            if (Character.isDigit(str.charAt(i))) {
                isDigit = true;
            } else if (Character.isLetter(str.charAt(i))) {
                isLetter = true;
            }
        }

        // Character.isLetter also accepts non-ASCII letters, but the regex then rejects them, so
        // only ASCII digits and letters pass, with at least one of each.
        if (isDigit && isLetter && str.matches("^[a-zA-Z0-9]+$")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * 密码需要包含数字、大小写字母、特殊符号，长度8-16位
     */
    public static boolean isContainNumAndLetterAndSymbol(String str) {
        // The lookaheads demand a digit, an upper and a lower case letter and one of !#@*&.,,
        // while other characters may fill the 8 to 16 length.
        return str.matches("^(?=.*[0-9].*)(?=.*[A-Z].*)(?=.*[a-z].*)(?=.*[!#@*&.,\\.]).{8,16}$");
    }

    /**
     * 密码需要包含数字和英文字母，长度8-18位
     *
     * @param str
     */
    public static boolean isContainNumAndLetterAndSymbolByJxgty(String str) {
        return str.matches("^(?=.*\\d)(?=.*[a-zA-Z]).{8,18}$");
    }


    public static boolean isPswLegally(String pwdStr) {
        return CheckPasswordUtil.isContainNumAndLetterAndSymbol(pwdStr);
    }
}
