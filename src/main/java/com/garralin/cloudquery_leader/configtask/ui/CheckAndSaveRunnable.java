/*
 * Checks that region codes can be resolved for a newly drawn shape's centre point, then hands the
 * outcome to CheckAndSaveUiRunnable on the UI thread. When logged in online with a network, the
 * region code and name come from the survey logic or server, with the local region database as a
 * fallback. The village-level code then comes from getVillageCode. When offline work is allowed,
 * both come from the local database, and the point must also lie inside a configured work area.
 * Every result and error text is written into text buffers on the shared manager, and the UI step
 * reads them from there.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.ConnectUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.mobile.core.MapPos;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class CheckAndSaveRunnable implements Runnable {
    /**
     * Shared owner of the region buffers, error text, task info and save methods; both runnables
     * read and write its state.
     */
    final ConfigTaskPlotMultiMgr manager;
    /**
     * Centre of the drawn shape; its x/y feed every region lookup, and the UI step measures media
     * distances from it and saves it as the point geometry.
     */
    final MapPos finalCenwgs8;
    /**
     * Vertex list handed unchanged to saveWKTAndSendCloud when manager.mType is 3.
     */
    final ArrayList finalPointList;

    CheckAndSaveRunnable(ConfigTaskPlotMultiMgr manager, MapPos mapPos, ArrayList arrayList) {
        this.manager = manager;
        this.finalCenwgs8 = mapPos;
        this.finalPointList = arrayList;
    }

    @Override
    public void run() {
        List<RegionEntity> workAreaList;
        boolean bXzqdmSys;
        boolean bXzqdm;
        // Online login plus a live network takes the server path; otherwise the task must allow
        // offline work, or the check fails with a message.
        if (manager.mApp.isOnlineLogin() && ConnectUtil.isNetworkConnected(manager.mContext)) {
            // For tasks that configure a work area and have a remark other than "dcwy",
            // checkXzqdmByLocation alone decides bXzqdm, given the region buffers, the task's
            // f_bizid and the point.
            if (!"dcwy".equals(manager.taskInfo.f_remark) && manager.taskInfo.configWorkArea()) {
                bXzqdm = manager.mApp.getSurveyLogic().checkXzqdmByLocation(manager.xzqdmBuf, manager.xzqmcBuf, manager.taskInfo.f_bizid, this.finalCenwgs8.getX(), this.finalCenwgs8.getY(), manager.strErr);
            } else {
                // A server region counts only with both a name and a code; otherwise the local
                // database region at level 3 is tried with the same test.
                RegionEntity region = manager.mApp.getSurveyLogic().getRegionFromServer(this.finalCenwgs8.getX(), this.finalCenwgs8.getY(), manager.strErr);
                if (region == null || TextUtils.isEmpty(region.getName()) || TextUtils.isEmpty(region.getCode())) {
                    region = RegionDbManager.getInstance(manager.mContext).getRegionByLevel(this.finalCenwgs8.getX(), this.finalCenwgs8.getY(), 3, manager.strErr);
                    if (region == null || TextUtils.isEmpty(region.getCode()) || TextUtils.isEmpty(region.getName())) {
                        bXzqdm = false;
                    } else {
                        bXzqdm = true;
                    }
                } else {
                    bXzqdm = true;
                }
                // The buffers are cleared before appending so the previous region's text is not
                // joined to the new one; region is non-null here because bXzqdm is only true after
                // a complete region was found.
                if (bXzqdm) {
                    manager.xzqdmBuf.setLength(0);
                    manager.xzqmcBuf.setLength(0);
                    manager.xzqdmBuf.append(region.getCode());
                    manager.xzqmcBuf.append(region.getName());
                }
            }
            // The village code is fetched only after the region step succeeded; otherwise
            // bXzqdmSys stays false.
            boolean bXzqdmSys3 = false;
            if (bXzqdm) {
                bXzqdmSys3 = manager.mApp.getSurveyLogic().getVillageCode(manager.xzqdmSysBuf, this.finalCenwgs8.getX(), this.finalCenwgs8.getY(), manager.strErr);
            }
            bXzqdmSys = bXzqdmSys3;
        } else if (manager.taskInfo.allowOfflineWork()) {
            // Offline, the level-5 region at the point drives both results: its full code goes
            // into xzqdmSysBuf, and its first six characters look up the parent region.
            RegionEntity region2 = RegionDbManager.getInstance(manager.mContext).getRegionByLevel(this.finalCenwgs8.getX(), this.finalCenwgs8.getY(), 5, manager.strErr);
            boolean bXzqdmSys2;
            if (region2 == null || TextUtils.isEmpty(region2.getCode())) {
                manager.strErr.setLength(0);
                manager.strErr.append("未获取到村级行政区数据，无法新增");
                bXzqdmSys2 = false;
                bXzqdmSys = false;
            } else {
                manager.xzqdmSysBuf.setLength(0);
                manager.xzqdmSysBuf.append(region2.getCode());
                // Example: a code "4201020010" (10 characters) looks up "420102" and copies that
                // region's code and name into the buffers; a code of six characters or fewer
                // leaves bXzqdmSys2 false while bXzqdmSys becomes true, with no message written
                // here.
                if (region2.getCode().length() > 6) {
                    RegionEntity region3 = RegionDbManager.getInstance(manager.mContext).getRegionByCode(region2.getCode().substring(0, 6), manager.strErr);
                    if (region3 == null || TextUtils.isEmpty(region3.getCode()) || TextUtils.isEmpty(region3.getName())) {
                        bXzqdmSys2 = false;
                        manager.strErr.setLength(0);
                        manager.strErr.append("未获取到县级行政区数据，无法新增");
                    } else {
                        manager.xzqdmBuf.setLength(0);
                        manager.xzqmcBuf.setLength(0);
                        manager.xzqdmBuf.append(region3.getCode());
                        manager.xzqmcBuf.append(region3.getName());
                        bXzqdmSys2 = true;
                    }
                } else {
                    bXzqdmSys2 = false;
                }
                bXzqdmSys = true;
            }
            // Starts as true so the work-area test only limits the result when both codes resolved
            // and the task configures a work area.
            boolean inWorkAreaRegion = true;
            if (bXzqdmSys2 && bXzqdmSys && manager.taskInfo.configWorkArea()) {
                // Work areas come from whichever tuban detail manager the task uses.
                if (manager.taskInfo.isUseNewDetail()) {
                    workAreaList = manager.mUiMgr.getConfigTaskTubanNewDetailMgr().getWorkAreaList();
                } else {
                    workAreaList = manager.mUiMgr.getConfigTaskTubanDetailMgr().getWorkAreaList();
                }
                inWorkAreaRegion = false;
                // The region is inside when its code starts with any work-area code, e.g.
                // "420102001" matches area "420102"; a null or empty list leaves inWorkAreaRegion
                // false, so the add is refused.
                if (CollectionUtil.isNotEmpty(workAreaList)) {
                    Iterator<RegionEntity> it = workAreaList.iterator();
                    while (true) {
                        if (!it.hasNext()) {
                            break;
                        } else if (region2.getCode().startsWith(it.next().getCode())) {
                            inWorkAreaRegion = true;
                            break;
                        }
                    }
                }
                if (!inWorkAreaRegion) {
                    manager.strErr.setLength(0);
                    manager.strErr.append("只允许新增作业区内的图斑");
                }
            }
            // bXzqdm combines the parent-region lookup with the work-area test, while bXzqdmSys
            // only reports that a village-level code was found.
            bXzqdm = bXzqdmSys2 && inWorkAreaRegion;
        } else {
            // Appended without clearing, so this text follows anything already in strErr.
            manager.strErr.append("离线登录状态，不支持使用该功能!");
            bXzqdm = false;
            bXzqdmSys = false;
        }
        // The UI runnable saves only when both flags are true and otherwise shows strErr.
        ThreadUtil.runOnUiThread(new CheckAndSaveUiRunnable(this, bXzqdm, bXzqdmSys));
    }
}
