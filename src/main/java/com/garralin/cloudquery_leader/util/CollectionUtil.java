/*
 * Collection checks and in-place reversal that accept null.
 */
package com.garralin.cloudquery_leader.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class CollectionUtil {
    //集合为 null 或没有元素
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * The negation of isEmpty, so a null collection counts as empty here too.
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    //原地倒序
    public static void reverse(List<?> list) {
        // A null list is ignored instead of throwing.
        if (list != null) {
            Collections.reverse(list);
        }
    }
}
