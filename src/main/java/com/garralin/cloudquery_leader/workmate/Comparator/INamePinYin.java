/*
 * Exposes the flags and pinyin strings PersonNameComparator reads to order entries.
 */
package com.garralin.cloudquery_leader.workmate.Comparator;

/***
 * 名称拼音排序接口
 * 拥有拼音排序能力实体类进状需实现此接口
 */
public interface INamePinYin {
    boolean isTitle();

    String getPinyin();

    String getFirstPinYin();

    boolean isNotEnable();
}
