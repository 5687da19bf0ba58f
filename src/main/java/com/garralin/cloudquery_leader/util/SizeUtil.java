/*
 * Returns the longer or shorter side of an Android Size, whatever its orientation.
 */
package com.garralin.cloudquery_leader.util;

import android.util.Size;

public class SizeUtil {
    //取长边
    public static int getLong(Size size){
       return Math.max(size.getWidth(),size.getHeight());
    }
    //取短边
    public static int getShort(Size size){
        return Math.min(size.getWidth(),size.getHeight());
    }
}
