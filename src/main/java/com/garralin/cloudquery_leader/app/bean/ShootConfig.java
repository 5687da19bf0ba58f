/*
 * Holds a distance, -1 until set, and a shooting type that defaults to tip-only; the two type
 * constants are its known values.
 */
package com.garralin.cloudquery_leader.app.bean;

public class ShootConfig {

    /**
     * 不可拍摄
     */
    public static final int TYPE_UNABLE_SHOOT = 0;

    /**
     * 仅显示提示
     */
    public static final int TYPE_SHOW_TIP_ONLY = 1;

    /**
     * 距离
     */
    public double dist = -1;

    /**
     * 具体类型
     */
    public int type = TYPE_SHOW_TIP_ONLY;
}
