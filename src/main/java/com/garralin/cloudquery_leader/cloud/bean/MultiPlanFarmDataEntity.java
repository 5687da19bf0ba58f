/*
 * Per-period view state for a prime farmland or planning analysis: query item, image, raw rows,
 * chart values, table visibility, a data type flag and the area sort order, which starts
 * descending.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import com.garralin.cloudquery_leader.app.SortType;

import java.util.ArrayList;
import java.util.List;

/**
 * 多时相基本农田/规划分析中一个年份的数据。dataType 为 1 表示永久（基本）农田，小计为图形面积
 */
public class MultiPlanFarmDataEntity {
    public String analyzeName = "";
    public String showtext = "";
    public CloudQueryItem cloudQueryItem;
    public ImageEntity imageEntity;
    public boolean isShowTable;
    public SortType mjSortType = SortType.Desc;
    public int dataType;
    public List<PlanFarmEntity> planFarmEntities = new ArrayList<>();
    public List<CommonValue> commonValueList = new ArrayList<>();
}
