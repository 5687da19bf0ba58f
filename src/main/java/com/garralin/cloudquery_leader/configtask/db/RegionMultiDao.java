package com.garralin.cloudquery_leader.configtask.db;

import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;

import java.util.List;

/**
 * Region lookups by xzqdm or pcode. Each call reports its failure text through the caller's
 * errorInfo buffer.
 */
public interface RegionMultiDao {
    /**
     * 根据xzqdm获取xzqmc
     *
     * @param xzqdm 行政区划代码
     * @param errorInfo 错误信息
     */
    String getRegionNameByCode(String xzqdm, StringBuffer errorInfo);
    /**
     * 根据xzqdm获取RegionEntity
     *
     * @param xzqdm 行政区划代码
     * @param errorInfo 错误信息
     */
    RegionEntity getRegionByCode(String xzqdm, StringBuffer errorInfo);
    /**
     * 根据xzqdm获取pcode
     *
     * @param xzqdm 行政区划代码
     * @param errorInfo 错误信息
     */
    String getPCode(String xzqdm, StringBuffer errorInfo);
    /**
     * 根据PCode获取List<RegionEntity>
     *
     * @param pcode 父级行政区划代码
     * @param errorInfo 错误信息
     */
    List<RegionEntity> getRegionListByPCode(String pcode, StringBuffer errorInfo);
}
