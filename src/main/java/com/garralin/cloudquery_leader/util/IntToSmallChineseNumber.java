/*
 * Spells a non-negative integer of up to four digits in Chinese numerals by walking its decimal
 * digits from the highest place down, using the place units 十, 百 and 千.
 */
package com.garralin.cloudquery_leader.util;

/**
 * 0~9999 的整数转小写中文数字，如 3 转为 三，21 转为 二十一
 */
public class IntToSmallChineseNumber {
    private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
    private static final String[] UNITS = {"", "十", "百", "千"};

    public static String ToCH(int number) {
        if (number == 0) {
            return DIGITS[0];
        }
        StringBuilder sb = new StringBuilder();
        String str = String.valueOf(number);
        int len = str.length();
        boolean zero = false;
        for (int i = 0; i < len; i++) {
            int d = str.charAt(i) - '0';
            int unit = len - 1 - i;
            // A run of zeros becomes a single 零, written only if a non-zero digit follows: 1005
            // gives 一千零五, while 1000 gives 一千.
            if (d == 0) {
                zero = true;
                continue;
            }
            if (zero) {
                sb.append(DIGITS[0]);
                zero = false;
            }
            //10~19 读作 十、十一……
            if (!(d == 1 && unit == 1 && i == 0)) {
                sb.append(DIGITS[d]);
            }
            sb.append(UNITS[unit]);
        }
        return sb.toString();
    }
}
