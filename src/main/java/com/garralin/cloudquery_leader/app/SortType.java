/*
 * Three sort states with a toggle: Desc becomes Asc, and anything else, None included, becomes
 * Desc.
 */
package com.garralin.cloudquery_leader.app;

public enum SortType {
    Asc, Desc, None;

    public static SortType changeSort(SortType sort) {
        if (SortType.Desc == sort) {
            return SortType.Asc;
        }
        return SortType.Desc;
    }
}
