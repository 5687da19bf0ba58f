package com.garralin.cloudquery_leader.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {
    /**
     * view 是否已添加到 container 中
     */
    public static boolean checkViewAdded(ViewGroup container, View view) {
        if (container == null || view == null) {
            return false;
        }
        return container.indexOfChild(view) != -1;
    }
}
