/*
 * Does the same two-step region lookup as CheckXzqdmTask, but for ConfigZjdCompPlotAreaMgr. The
 * village-level code is requested only after the administrative code is found, and both results go
 * to a CompCheckXzqdmUiTask via ThreadUtil.runOnUiThread. Both calls write into the manager's
 * buffers and its shared strErr.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;

import java.util.ArrayList;

class CompCheckXzqdmTask implements Runnable {

    final ConfigZjdCompPlotAreaMgr mgr;
    final MapPos cenWgs84;
    final ArrayList pointList;

    CompCheckXzqdmTask(ConfigZjdCompPlotAreaMgr mgr, MapPos cenWgs84, ArrayList pointList) {
        this.mgr = mgr;
        this.cenWgs84 = cenWgs84;
        this.pointList = pointList;
    }

    @Override
    public void run() {
        // 根据中心点经纬度查询到当前行政区区划代码
        boolean bXzqdm = mgr.mApp.getSurveyLogic().checkXzqdmByLocation(
                mgr.xzqdmBuf, mgr.xzqmcBuf, mgr.taskInfo.f_bizid,
                cenWgs84.getX(), cenWgs84.getY(), mgr.strErr);
        // False by default, so a failed first lookup sends the UI task straight to its error
        // toast.
        boolean bXzqdmSys = false;
        if (bXzqdm) {
            // 查询到乡级以下的区划代码
            bXzqdmSys = mgr.mApp.getSurveyLogic().getVillageCode(
                    mgr.xzqdmSysBuf, cenWgs84.getX(), cenWgs84.getY(), mgr.strErr);
        }
        final boolean finalXzqdm = bXzqdm;
        final boolean finalXzqdmSys = bXzqdmSys;
        ThreadUtil.runOnUiThread(new CompCheckXzqdmUiTask(this, finalXzqdm, finalXzqdmSys));
    }
}
