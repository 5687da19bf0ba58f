/*
 * Filter and sort state for a list, with defaults set at construction: both lists start empty
 * rather than null, the order starts as DESC and the sort field starts as null. Setters replace a
 * list wholesale and keep the caller's list, so passing null replaces the empty default with null.
 */
package com.garralin.cloudquery_leader.gallery.bean;

import com.garralin.cloudquery_leader.configtask.db.bean.FilterFieldEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 列表的筛选条件：筛选标签、按字段筛选的值和排序
 */
public class FilterBean implements Serializable {

    /**
     * 排序方式
     */
    public enum SortInfo {
        ASC, DESC
    }

    /**
     * 排序字段
     */
    public enum SortField {
        /**
         * The constant names match the keys f_lastmodifytime and f_name that
         * Gallery.getOperJsonString writes, so name() gives that same text.
         */
        f_lastmodifytime, f_name
    }

    private List<String> filters = new ArrayList<>();
    private List<FilterFieldEntity> fieldEntityList = new ArrayList<>();
    private SortInfo sort = SortInfo.DESC;
    private SortField sortField;

    public List<String> getFilters() {
        return filters;
    }

    public void setFilters(List<String> filters) {
        this.filters = filters;
    }

    public List<FilterFieldEntity> getFieldEntityList() {
        return fieldEntityList;
    }

    public void setFieldEntityList(List<FilterFieldEntity> fieldEntityList) {
        this.fieldEntityList = fieldEntityList;
    }

    public SortInfo getSort() {
        return sort;
    }

    public void setSort(SortInfo sort) {
        this.sort = sort;
    }

    public SortField getSortField() {
        return sortField;
    }

    public void setSortField(SortField sortField) {
        this.sortField = sortField;
    }
}
