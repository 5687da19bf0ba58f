/*
 * Sorts regions by ascending level number, so a province (1) comes before a city (2) and a county
 * (3).
 */
package com.garralin.cloudquery_leader.regist;

import java.util.Comparator;

/**
 * 行政区按级别从高到低排序（省、市、县…）
 */
public class RegionLevelComparator implements Comparator<RegionBean> {

    @Override
    public int compare(RegionBean o1, RegionBean o2) {
        return o1.getLevel() - o2.getLevel();
    }
}
