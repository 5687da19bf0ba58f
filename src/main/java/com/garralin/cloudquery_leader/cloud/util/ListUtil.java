/*
 * Joins each element's toString() with a comma after every element, the last one included; a null
 * or empty list gives an empty string.
 */
package com.garralin.cloudquery_leader.cloud.util;

import java.util.List;
import java.util.function.Consumer;

public class ListUtil {

    public static String list2String(List list) {
        StringBuilder resultStr = new StringBuilder();
        if (list != null && list.size() > 0) {
            list.forEach(new Consumer() {
                @Override
                public void accept(Object o) { //o 是list获取的每一项
                    // A null element throws NullPointerException here.
                    resultStr.append(o.toString());
                    resultStr.append(",");
                }
            });
        }
        return resultStr.toString();
    }
}
