/*
 * Cloud service record that adds to BaseCloudService a bh value, a mission id, favourite and
 * selection flags, a map overlay, high-definition image bytes, VIP subscription results, archive
 * templates and a VIP state.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import com.garralin.cloudquery_leader.workmate.bean.ArchiveTemplateBean;
import com.garralin.mobile.vectorelements.VectorElement;

import java.util.ArrayList;
import java.util.List;

public class CloudService extends BaseCloudService {
    public String bh = "";
    public String missionId = "";
    public boolean isFavorite = false;
    public boolean isSelected;
    public VectorElement overlay;
    public int isCoorTrans;
    public byte[] imageHDByte = null;

    //VIP用户订阅分析结果
    public List<BaseCloudService> vipCloudServiceList = new ArrayList<>();
    //档案百科模板
    public List<ArchiveTemplateBean> dalist = new ArrayList<>();
    /**
     * Starts at Analyse_None, like the inherited state.
     */
    public int vipState = CloudServiceState.Analyse_None;

}
