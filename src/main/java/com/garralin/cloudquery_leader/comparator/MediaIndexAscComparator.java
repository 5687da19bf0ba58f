/*
 * Orders MissionMedia items by their index field from smallest to largest, returning -1, 0 or 1
 * from a direct comparison.
 */
package com.garralin.cloudquery_leader.comparator;

import com.garralin.cloudquery_leader.wyjz.bean.MissionMedia;

import java.util.Comparator;

/**
 * 按序号升序
 *
 */
public class MediaIndexAscComparator implements Comparator<MissionMedia> {

    @Override
    public int compare(MissionMedia a, MissionMedia b) {
        if (a.index > b.index) {
            return 1;
        } else if (a.index == b.index) {
            return 0;
        } else {
            return -1;
        }
    }
}
