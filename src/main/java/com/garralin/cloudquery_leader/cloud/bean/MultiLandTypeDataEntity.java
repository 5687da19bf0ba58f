/*
 * Per-period view state for a multi-period land type analysis: query item, image, raw rows, chart
 * values, table visibility and the area sort order, which starts descending.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import com.garralin.cloudquery_leader.app.SortType;

import java.util.ArrayList;
import java.util.List;

/**
 * 多时相地类分析中一个年份的数据
 */
public class MultiLandTypeDataEntity {
    public String analyzeName = "";
    public String showtext = "";
    public CloudQueryItem cloudQueryItem;
    public ImageEntity imageEntity;
    public boolean isShowTable;
    public SortType mjSortType = SortType.Desc;
    public List<LandTypeEntity> landTypeEntities = new ArrayList<>();
    public List<CommonValue> commonValueList = new ArrayList<>();
}
