/*
 * Evaluates one trigger condition against a field value: the condition's type selects numeric or
 * text handling, and its judge operator selects the test. Both overloads share the operator and
 * type constants and return false for any type or operator they do not handle. The overload for
 * the older bean treats only TEXT, not varchar, as a string type.
 */
package com.garralin.cloudquery_leader.configtask.util;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupConnection;
import com.garralin.cloudquery_leader.configtask.db.bean.MetaInfoBean;

/**
 * 功能: 判断是否符合trigger条件的方法
 */
public class ConfigCompareUtil {
    /**
     * Operator strings are matched with equalsIgnoreCase, so "null" or "notnull" also match; > and
     * < are handled only for numbers, NULL and NOTNULL only for text.
     */
    public static String JUDGE_MORE = ">";
    public static String JUDGE_EQUAL = "=";
    public static String JUDGE_UNEQUAL = "!=";
    public static String JUDGE_LESS = "<";
    public static String JUDGE_NULL = "NULL";
    public static String JUDGE_NOTNULL = "NOTNULL";

    /**
     * Type names are also compared case-insensitively; varchar is handled like TEXT only by the
     * TaskGroupConnection overload.
     */
    public static String TEXT_TYPE = "TEXT";
    public static String NUMBER_TYPE = "NUMBER";
    public static String VARCHAR_TYPE = "varchar";

    /**
     * Numbers need both the value and the condition value to be Double, and text needs both to be
     * String. Example: type "number", judge ">", value 5.0, condition value 3.0 gives true; judge
     * "<" with the same values gives false.
     */
    public static boolean compare(Object value, TaskGroupConnection.ConditionBean condition) {
        if (condition.getType().equalsIgnoreCase(NUMBER_TYPE)) {
            if (condition.getJudge().equalsIgnoreCase(JUDGE_EQUAL)) {
                // doubleValue() forces a numeric comparison, because == on two Double objects
                // would compare references.
                return ((Double) value).doubleValue() == ((Double) condition.getValue()).doubleValue();
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_LESS)) {
                // The relational operators unbox automatically, so no doubleValue() call is needed
                // here.
                return (Double) value < (Double) condition.getValue();
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_MORE)) {
                return (Double) value > (Double) condition.getValue();
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                return ((Double) value).doubleValue() != ((Double) condition.getValue()).doubleValue();
            }
        } else if (condition.getType().equalsIgnoreCase(TEXT_TYPE) || condition.getType().equalsIgnoreCase(VARCHAR_TYPE)) {
            if (condition.getJudge().equalsIgnoreCase(JUDGE_NULL)) {
                // TextUtils.isEmpty treats null and "" alike, so both count as NULL.
                return TextUtils.isEmpty((String) value);
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_NOTNULL)) {
                return !TextUtils.isEmpty((String) value);
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_EQUAL)) {
                // A null value fails both = and !=, so != is not simply the negation of = here.
                if (value == null) {
                    return false;
                }
                // The match ignores case: "Abc" equals "ABC".
                return ((String) value).equalsIgnoreCase((String) condition.getValue());
            } else if (condition.getJudge().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                if (value == null) {
                    return false;
                }
                return !((String) value).equalsIgnoreCase((String) condition.getValue());
            }
        }
        // Reached for an unknown type, or for an operator not handled for the type, such as NULL
        // on a NUMBER condition or > on TEXT.
        return false;
    }

    @Deprecated
    public static boolean compare(Object value, MetaInfoBean.TriggersBean.ConditionBean condition) {
        if (condition.getType().equalsIgnoreCase(NUMBER_TYPE)) {
            if (condition.getJugde().equalsIgnoreCase(JUDGE_EQUAL)) {
                return ((Double) value).doubleValue() == ((Double) condition.getValue()).doubleValue();
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_LESS)) {
                return (Double) value < (Double) condition.getValue();
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_MORE)) {
                return (Double) value > (Double) condition.getValue();
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                return ((Double) value).doubleValue() != ((Double) condition.getValue()).doubleValue();
            }
        } else if (condition.getType().equalsIgnoreCase(TEXT_TYPE)) {
            if (condition.getJugde().equalsIgnoreCase(JUDGE_NULL)) {
                return TextUtils.isEmpty((String) value);
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_NOTNULL)) {
                return !TextUtils.isEmpty((String) value);
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_EQUAL)) {
                if (value == null) {
                    return false;
                }
                return ((String) value).equalsIgnoreCase((String) condition.getValue());
            } else if (condition.getJugde().equalsIgnoreCase(JUDGE_UNEQUAL)) {
                if (value == null) {
                    return false;
                }
                return !((String) value).equalsIgnoreCase((String) condition.getValue());
            }
        }
        return false;
    }

}
