/*
 * Orders DataBean items by the pinyin of their names, case-insensitively, after first putting
 * every "#"-initial item behind every letter-initial one.
 */
package com.garralin.cloudquery_leader.regist;

import java.util.Comparator;

/**
 * 按名称拼音排序，首字母为#的排在最后
 */
public class PinYinComparator implements Comparator<DataBean> {

    @Override
    public int compare(DataBean o1, DataBean o2) {
        if (o1.getFirstPinYin().equals("#") && !o2.getFirstPinYin().equals("#")) {
            return 1;
        } else if (!o1.getFirstPinYin().equals("#") && o2.getFirstPinYin().equals("#")) {
            return -1;
        }
        // Reached when both items are letter-initial or both are "#".
        return Tool.getPinYin(o1.getName()).compareToIgnoreCase(Tool.getPinYin(o2.getName()));
    }
}
