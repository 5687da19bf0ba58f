/*
 * Works out offline-map download states for single cities and whole provinces, and turns those
 * integer states into icons, labels and colors. A city's maps list says which map types it has:
 * type 1 is image and type 2 is vector. getMapInfo prefers the download record that OfflineMapUtil
 * holds for the city name and type, and falls back to the list entry otherwise. City and province
 * states are built by merging the per-type states, with -1 meaning there is no state. The
 * resulting codes go to getStatusResId, getStrStatus and getStrStatusColor for display.
 */
package com.garralin.cloudquery_leader.offline;

import android.util.Log;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.util.OfflineMapUtil;

import garralin.tdtlibrary.offline.SelfCity;
import garralin.tdtlibrary.offline.SelfMapAdminSet;
import garralin.tdtlibrary.offline.TOfflineMapInfo;
import garralin.tdtlibrary.offline.TOfflineMapManager;
import garralin.tdtlibrary.util.CollectionUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CityMapUtil {
    public static boolean cityHasImgMap(TOfflineMapManager.City c) {
        return cityHasMap(c, 1);
    }

    /**
     * Scans the list in order and returns true at the first entry whose type matches; a list that
     * CollectionUtil reports as empty gives false.
     */
    private static boolean cityHasMap(TOfflineMapManager.City c, int type) {
        ArrayList<TOfflineMapInfo> maps = c.getMaps();

        if (CollectionUtil.isNotEmpty(maps)) {
            for (int i = 0; i < maps.size(); i++) {
                TOfflineMapInfo map = maps.get(i);
                if (map.getType() == type)
                    return true;
            }
        }
        return false;
    }

    public static boolean cityHasVectorMap(TOfflineMapManager.City c) {
        return cityHasMap(c, 2);
    }

    /**
     * Gives -1 when the city has neither type and returns the single type's state unchanged when
     * it has one. With both types, the two states are merged through getDownloadState, so vector 3
     * with image 1 gives 1.
     */
    public static int getCityDownloadState(TOfflineMapManager.City c, OfflineMapUtil mapUtil) {
        boolean has_vec = cityHasVectorMap(c);
        boolean has_img = cityHasImgMap(c);
        if (has_vec && has_img) {
            // Neither call can return null here, because the has checks already found a matching
            // entry, and getMapInfo then returns either the stored record or that entry.
            int vec_state = getVecMapInfo(c, mapUtil).getState();
            int img_state = getImgMapInfo(c, mapUtil).getState();
            Log.i("haha", c.getName() + "...矢量：" + vec_state + "...影像：" + img_state);
            return getDownloadState(vec_state, img_state);
        } else if (!has_vec && !has_img) {
            return -1;
        } else if (!has_vec) {
            TOfflineMapInfo img = getImgMapInfo(c, mapUtil);
            return img.getState();
        } else if (!has_img) {
            TOfflineMapInfo img = getVecMapInfo(c, mapUtil);
            return img.getState();
        }
        return -1;
    }

    // Combines the vector and image map states into one state
    private static int getDownloadState(int vec_state, int img_state) {
        // The checks run in a fixed order: both 3 gives 3, both 0 gives 0, and a 3 on one side
        // gives the other side's state. After that, 1 beats 2 and 2 beats 4, so vector 0 with
        // image 2 gives 2, and 2 with 4 gives 2. Pairs that reach none of these, such as 0 with 5,
        // give -1.
        if (vec_state == 3 && img_state == 3)
            return 3;
        if (vec_state == 0 && img_state == 0)
            return 0;
        if (vec_state == 3) {
            return img_state;
        }
        if (img_state == 3)
            return vec_state;

        if ((vec_state == 1 || img_state == 1)) {
            return 1;
        } else if ((vec_state == 2 || img_state == 2)) {
            return 2;
        } else if ((vec_state == 4 || img_state == 4)) {
            return 4;
        }
        return -1;
    }

    public static TOfflineMapInfo getImgMapInfo(TOfflineMapManager.City c, OfflineMapUtil mapUtil) {
        return getMapInfo(c, 1, mapUtil);
    }

    /**
     * CHECKED and NOTCHECK each get their own icon; every other status falls to the not-enabled
     * icon.
     */
    public static int getImgResIdByCheck(TOfflineMapInfo.CheckStatus checkStatus) {
        int resId;
        switch (checkStatus) {
            case CHECKED:
                resId = R.drawable.icon_select_yes;
                break;
            case NOTCHECK:
                resId = R.drawable.icon_select_no;
                break;
            default:
                resId = R.drawable.icon_select_notenable;
        }
        return resId;
    }

    /**
     * Returns null when the list is empty or has no entry of the type. Only the first matching
     * entry counts, and the record from mapUtil wins over it whenever that record is non-null.
     */
    public static TOfflineMapInfo getMapInfo(TOfflineMapManager.City c, int type, OfflineMapUtil mapUtil) {
        ArrayList<TOfflineMapInfo> maps = c.getMaps();
        TOfflineMapInfo v = null;
        if (CollectionUtil.isNotEmpty(maps)) {
            for (int i = 0; i < maps.size(); i++) {
                TOfflineMapInfo map = maps.get(i);
                if (map.getType() == type) {
                    TOfflineMapInfo info = mapUtil.getCityDownloadInfo(c.getName(), type);
                    if (info != null) {
                        v = info;
                    } else {
                        v = map;
                    }
                    break;
                }
            }
        }
        return v;
    }

    /**
     * Merges two states that were already computed, where -1 means absent. When both are present
     * they go through getDownloadState; otherwise the present one is returned, so (-1, 2) gives 2.
     */
    public static int getProvDownloadState(int v1, int v2) {
        if (v1 != -1 && v2 != -1) {
            return getDownloadState(v1, v2);
        } else if (v1 == -1 && v2 == -1) {
            return -1;
        } else if (v1 == -1) {
            return v2;
        } else {
            return v1;
        }
    }

    /**
     * Tallies how many cities in the set are in each state for the given type. num counts only the
     * cities that have that type, so cities without it cannot keep the province from being
     * complete. No cities, or a type other than 1 or 2, gives -1.
     */
    public static int getProvinceMapState(SelfMapAdminSet set, int type, OfflineMapUtil mapUtil) {
        ArrayList<SelfCity> citys = set.getSelfCities();
        if (CollectionUtil.isEmpty(citys))
            return -1;

        if (type != 2 && type != 1) {
            return -1;
        }

        int num = 0;
        HashMap<Integer, Integer> nums = new HashMap<>();
        for (int i = 0; i < citys.size(); i++) {
            SelfCity selfCity = citys.get(i);
            TOfflineMapInfo info = getMapInfo(selfCity.getCity(), type, mapUtil);
            if (info != null) {
                num++;
                Integer state = info.getState();
                if (nums.containsKey(state))
                    nums.put(state, nums.get(state) + 1);
                else
                    nums.put(state, 1);
            }
        }

        return getProvinceMapState(nums, num);
    }

    /**
     * Gives 3 only when every counted city is at 3; otherwise any 1 gives 1, then any 2 gives 2,
     * and all else gives 0, including state 4. For example, counts {3:2, 2:1} with a total of 3
     * give 2.
     */
    private static int getProvinceMapState(HashMap<Integer, Integer> stateNums, int totalNum) {
        if (stateNums.isEmpty())
            return -1;

        Integer complete = stateNums.get(3);
        Integer pause = stateNums.get(2);
        Integer running = stateNums.get(1);

        if (complete != null && complete == totalNum)
            return 3;
        if (running != null && running > 0)
            return 1;
        if (pause != null && pause > 0)
            return 2;
        return 0;
    }

    /**
     * Any value other than 1, 2 or 3, including 0, 4 and -1, gets the gray circle.
     */
    public static int getStatusResId(int v) {
        int id;
        switch (v) {
            case 1:
                id = R.drawable.miniicon_offlinemap_downloading;
                break;
            case 2:
                id = R.drawable.miniicon_offlinemap_pause;
                break;
            case 3:
                id = R.drawable.circle_green;
                break;
            default:
                id = R.drawable.circle_gray;
                break;
        }
        return id;
    }

    /**
     * State 4 shares state 2's label, and values that match no case return the empty string.
     */
    public static String getStrStatus(int v) {
        String ret = "";
        switch (v) {
            case 1:
                ret = "下载中";
                break;
            case 2:
                ret = "已暂停";
                break;
            case 3:
                ret = "已下载";
                break;
            case 4:
                ret = "已暂停";
        }
        return ret;
    }

    /**
     * Unmatched values return -1, and state 4 shares state 2's color.
     */
    public static int getStrStatusColor(int v) {
        int ret = -1;
        switch (v) {
            case 1:
                ret = 0xff3186fd;
                break;
            case 2:
                ret = 0xffff727b;
                break;
            case 3:
                ret = 0xff999999;
                break;
            case 4:
                ret = 0xffff727b;
        }
        return ret;
    }

    /**
     * The vector counterpart of getImgMapInfo; it returns null when the city has no vector entry.
     */
    public static TOfflineMapInfo getVecMapInfo(TOfflineMapManager.City c, OfflineMapUtil mapUtil) {
        return getMapInfo(c, 2, mapUtil);
    }
}
