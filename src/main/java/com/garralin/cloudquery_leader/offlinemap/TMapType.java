/*
 * Integer codes for map types, with static checks that sort a code into 2D or 3D and into
 * Mercator-projected or not.
 */
package com.garralin.cloudquery_leader.offlinemap;

public class TMapType {
    // 不支持的类型
    public static final int MAP_TYPE_UNSUPPOTED = -1;
    // 在线影像地图
    public static final int MAP_TYPE_IMG_ONLINE = 1;
    // 矢量地图
    public static final int MAP_TYPE_VEC = 2;
    // 地形地图
    public static final int MAP_TYPE_TERRAIN = 3;
    // 离线影像地图
    public static final int MAP_TYPE_IMG_OFFLINE = 4;
    // 离线自建影像地图
    public static final int MAP_TYPE_IMG_OFFLINE_SELF = 5;
    // 谷歌地图
    public static final int MAP_TYPE_GOOGLE = 6;
    // 谷歌街道地图
    public static final int MAP_TYPE_GOOGLE_STREET = 7;

    // 2d模式地图确定
    public static boolean is2dMode(int mapType) {
        // Only the terrain code counts as non-2D, so unsupported (-1) and any unknown value also
        // count as 2D; is3dMode is its exact inverse.
        if (mapType == MAP_TYPE_TERRAIN) {
            return false;
        }
        return true;
    }

    // 3d模式所加载的地图类型
    public static boolean is3dMode(int mapType) {
        return mapType == MAP_TYPE_TERRAIN;
    }

    // 地图是否为墨卡托投影
    public static boolean isMercator(int mapType)
    {
        // Codes 1 to 4 return true; the self-built offline code, both Google codes and unsupported
        // return false.
        return mapType == MAP_TYPE_IMG_ONLINE ||
                mapType == MAP_TYPE_VEC ||
                mapType == MAP_TYPE_TERRAIN ||
                mapType == MAP_TYPE_IMG_OFFLINE;
    }
}
