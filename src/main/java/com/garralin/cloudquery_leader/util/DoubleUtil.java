package com.garralin.cloudquery_leader.util;

public class DoubleUtil {
    // 将两个浮点数字进行精确的比较
    // 返回0 则相等 返回1 则前面的数大  返回-1 则前面的数小
    public static int compare(double num, double num1) {
        // Uses an absolute tolerance of 1e-5, e.g. compare(1.000001, 1.000009) is 0. NaN on either
        // side gives -1.
        if (Math.abs(num - num1) < 0.00001) {
            return 0;
        }
        if (num > num1) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * 获取Double A 的小数点位数
     *
     * @param a  a
     * @return 小数点位数 border:[0,]
     */
    public static int getDoubleDigit(double a) {
        // Double.toString always keeps a fraction and may use exponent form. For example, 3.0
        // gives 1, and 1.0E-5 gives 4 (from "0E-5").
        String str = String.valueOf(a);
        int radixPoint = str.indexOf(".");
        if (radixPoint < 0) {
            return 0;
        }
        String [] parts = str.split("\\.");
        if (parts == null || parts.length != 2) {
            return 0;
        }
        String b = parts[1];
        return b.length();
    }
}
