/*
 * Orders pinyin-named entries in a fixed cascade: disabled entries sort after enabled ones, then a
 * title precedes non-titles sharing its first letter, then a "#" first letter sorts last, and
 * finally the full pinyin strings compare ignoring case.
 */
package com.garralin.cloudquery_leader.workmate.Comparator;

import java.util.Comparator;

public class PersonNameComparator implements Comparator<INamePinYin> {

    @Override
    public int compare(INamePinYin o1, INamePinYin o2) {
        //不可用联系人永远排在最后
        if (o1.isNotEnable() && !o2.isNotEnable()) {
            return 1;
        } else if (!o1.isNotEnable() && o2.isNotEnable()) {
            return -1;
        } else if (o1.isNotEnable() && o2.isNotEnable()) {
            if (o1.isTitle() && !o2.isTitle()) {
                return -1;
            } else if (o2.isTitle() && !o1.isTitle()) {
                return 1;
            }
        }

        //首字母相同时标题排在前面
        if (o1.getFirstPinYin().equals(o2.getFirstPinYin())) {
            if (o1.isTitle() && !o2.isTitle()) {
                return -1;
            } else if (o2.isTitle() && !o1.isTitle()) {
                return 1;
            }
        }
        //首字母为#的排在最后
        if (o1.getFirstPinYin().equals("#") && !o2.getFirstPinYin().equals("#")) {
            return 1;
        } else if (!o1.getFirstPinYin().equals("#") && o2.getFirstPinYin().equals("#")) {
            return -1;
        }
        return o1.getPinyin().compareToIgnoreCase(o2.getPinyin());

    }
}
