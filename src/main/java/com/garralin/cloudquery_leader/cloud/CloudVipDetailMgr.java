/*
 * Same screen and behaviour as CloudVipDetailNewMgr under a separate class; the constructor only
 * passes its arguments to the parent.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.UIManager;

/**
 * 高级分析详情，界面与数据处理同 CloudVipDetailNewMgr
 */
public class CloudVipDetailMgr extends CloudVipDetailNewMgr {

    public CloudVipDetailMgr(Context context, ViewGroup frame, UIManager model) {
        super(context, frame, model);
    }
}
