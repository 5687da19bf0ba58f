/*
 * Adds no fields or logic; the constructor forwards the context, frame and UIManager to
 * CloudVipDetailNewMgr, so only the class type differs.
 */
package com.garralin.cloudquery_leader.cloud;

import android.content.Context;
import android.view.ViewGroup;

import com.garralin.cloudquery_leader.UIManager;

/**
 * 从云查询详情（CloudBaseDetailMgr 系列）进入的高级分析详情。界面与数据处理同 CloudVipDetailNewMgr，
 * 另起一个实例，不与原详情页共用界面栈中的位置
 */
public class CloudVipDetailNewMgr2 extends CloudVipDetailNewMgr {

    public CloudVipDetailNewMgr2(Context context, ViewGroup frame, UIManager model) {
        super(context, frame, model);
    }
}
