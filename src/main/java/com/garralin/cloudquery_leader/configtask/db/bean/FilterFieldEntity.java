/*
 * Holds one filter field: a group descriptor, a list of SelectEnumDomain trees whose nodes carry
 * selection flags, a dictionary level, a maximum level and an expanded flag. getSelValues walks
 * those trees and flattens the chosen EnumDomain entries into one list. fieldDicLevel decides
 * whether whole selected branches are returned or only nodes at one level.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import android.util.Log;

import com.garralin.cloudquery_leader.configtask.db.auto.bean.TaskGroupInfo;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;

import java.util.ArrayList;
import java.util.List;

public class FilterFieldEntity {

    /**
     * Top-level tree nodes; may be null, in which case getSelValues returns null and copy keeps it
     * null.
     */
    private List<SelectEnumDomain> values;

    private TaskGroupInfo groupInfo;

    //字典树 0为层级树，非0为指定层级的字典
    private int fieldDicLevel;

    //字典层级树的最大层级
    private int maxLevel;

    private boolean isExpand = true;

    public FilterFieldEntity(TaskGroupInfo groupInfo,List<SelectEnumDomain> values){
        this.groupInfo = groupInfo;
        this.values = values;
    }

    /**
     * Builds a new entity from groupInfo.copy() and a per-node copy of values, then carries over
     * maxLevel, fieldDicLevel and isExpand; a null group or list stays null in the copy.
     */
    public FilterFieldEntity copy(){
        TaskGroupInfo copyGroupItem = groupInfo != null ? groupInfo.copy() : null;
        List<SelectEnumDomain> copyValue = null;
        if(values != null){
            copyValue = new ArrayList<>();
            for(SelectEnumDomain selectEnumDomain : values){
                copyValue.add(selectEnumDomain.copy());
            }
        }
        FilterFieldEntity copyEntity = new FilterFieldEntity(copyGroupItem,copyValue);
        copyEntity.setMaxLevel(maxLevel);
        copyEntity.setFieldDicLevel(fieldDicLevel);
        copyEntity.setExpand(isExpand);
        Log.i("haha","copy: "+copyEntity.toString());
        return copyEntity;
    }

    public int getFieldDicLevel() {
        return fieldDicLevel;
    }

    public TaskGroupInfo getGroupInfo() {
        return groupInfo;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * Returns null when values is null, otherwise a fresh list. With fieldDicLevel 0, an
     * unselected top node is skipped together with its whole subtree. With a non-zero level, a top
     * node at that level is added only if it is selected; any other top node has its selected
     * descendants scanned whether or not it is itself selected.
     */
    public List<EnumDomain> getSelValues() {
        if(values == null)
            return null;
        List<EnumDomain> selValues = new ArrayList<>();
        for(SelectEnumDomain enumDomain : values){
            if(fieldDicLevel == 0){
                if(enumDomain.isSel()){
                    selValues.add(enumDomain.getEnumDomain());
                    if(enumDomain.getSeledEnumDomains() != null)
                        selValues.addAll(enumDomain.getSeledEnumDomains());
                }
            }else {
                // Example: fieldDicLevel 2, with a top node at level 1 that is not selected, a
                // selected child at level 2 and a selected grandchild at level 3; only the child
                // is added.
                if(fieldDicLevel == enumDomain.getEnumDomain().f_level){
                    if(enumDomain.isSel()){
                        selValues.add(enumDomain.getEnumDomain());
                    }
                }else if(enumDomain.getSeledEnumDomains() != null){
                    for(EnumDomain enum2 : enumDomain.getSeledEnumDomains()){
                        if(enum2.f_level == fieldDicLevel){
                            selValues.add(enum2);
                        }
                    }
                }
            }
        }
        return selValues;
    }

    public List<SelectEnumDomain> getValues() {
        return values;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public void setFieldDicLevel(int fieldDicLevel) {
        this.fieldDicLevel = fieldDicLevel;
    }

    public void setGroupInfo(TaskGroupInfo groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setValues(List<SelectEnumDomain> values) {
        this.values = values;
    }

    @Override
    public java.lang.String toString() {
        // Concatenates each value's toString with no separator; group and level fields are left
        // out.
        StringBuilder result = new StringBuilder();
        result.append("filterFieldEntity  ");
        if(values != null){
            for(SelectEnumDomain enumDomain : values){
                result.append(enumDomain.toString());
            }
        }
        return result.toString();
    }
}
