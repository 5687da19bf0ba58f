/*
 * Feature switches for plotting frames: which template shapes are offered and which length,
 * direction, multi-frame, redraw and adjustment inputs are enabled. All are public static and not
 * final, so any code can change them at run time, and the change is seen by every reader for the
 * rest of the process.
 */
package com.garralin.cloudquery_leader.app;

public class PlotConfig {
    //地图标绘框格式设置，多模板功能配置
    public static boolean need_mould = true;//是否需要多模板
    public static boolean need_mould_square = true;//是否需要正方形模板
    public static boolean need_mould_corner = false;//是否需要切角正方形模板
    public static boolean need_mould_rectangle = true;//是否需要长方形模板
    public static boolean need_mould_convex = false;//是否需要凸字形模板
    public static boolean need_mould_spill = false;//是否需要泼洒型模板
    public static boolean need_input_square_length = true;//是否要录入正方形边长
    public static boolean need_input_rectangle_length = true;//是否要录入长方形长、宽边长
    public static boolean need_length_and_angle = false;// 是否需要边长和方向角度
    public static boolean need_two_length_and_orientation = true; // 是否需要两个边长和方向
    public static boolean need_multi = false;//是否需要多框
    public static boolean need_redraw = true;//是否需要重画
    public static boolean need_adjust_length = false;// 是否可以调整边长
    public static boolean need_adjust_angle = false;// 是否可以调整角度
    public static boolean need_turn_direction = true;//是否需要调转方向

}
