/*
 * Resolves the administrative region codes for a drawn plot's center point off the UI thread, then
 * finishes on the UI thread by either saving the plot or reporting an error. The county-level code
 * and name are written into the manager's xzqdmBuf and xzqmcBuf. The village-level lookup runs
 * only after that succeeds and fills xzqdmSysBuf, and any failing step leaves its message in the
 * shared strErr. Once both lookups succeed, the plot's photos are measured against the center, and
 * a photo 1000 or more away makes the user confirm before saving.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.configtask.db.bean.RegionEntity;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.gallery.db.RegionDbManager;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;

import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.util.ArrayList;
import java.util.List;

class PlotAreaCheckRunnable implements Runnable {
    final ConfigTaskPlotAreaMgr listMgr;
    /**
     * Center point; its getX and getY are the coordinate pair for every region lookup, and it is
     * the reference point for the photo distance check.
     */
    final MapPos finalCenwgs8;
    /**
     * Passed unchanged to saveWKTAndSendCloud on every save path.
     */
    final ArrayList finalPointList;

    PlotAreaCheckRunnable(ConfigTaskPlotAreaMgr listMgr, MapPos finalCenwgs8, ArrayList finalPointList) {
        this.listMgr = listMgr;
        this.finalCenwgs8 = finalCenwgs8;
        this.finalPointList = finalPointList;
    }

    @Override
    public void run() {
        boolean checkXzqdmByLocation  = false;// 判断县级数据是否获取
        boolean getVillageCode = false;// 判断乡级数据是否获取

        //dcwy 不走平台接口校验，直接按位置获取行政区划
        boolean isBackUp = "dcwy".equals(listMgr.taskInfo.f_remark);
        //配置了工作区域时，根据配置的地址范围获取地址
        if (!isBackUp && listMgr.taskInfo.configWorkArea()) {
            // Work-area path: the platform check fills the county buffers itself, and its boolean
            // alone decides success.
            checkXzqdmByLocation = listMgr.mApp.getSurveyLogic().checkXzqdmByLocation(listMgr.xzqdmBuf, listMgr.xzqmcBuf, listMgr.taskInfo.f_bizid, finalCenwgs8.getX(), finalCenwgs8.getY(), listMgr.strErr);
        } else {
            //云查询获取地址，如果获取不到则读取行政区划数据库
            RegionEntity regionEntity = listMgr.mApp.getSurveyLogic().getRegionFromServer(finalCenwgs8.getX(), finalCenwgs8.getY(), listMgr.strErr);
            // A server result counts only if it is non-null and has both a name and a code;
            // otherwise the local region database is queried at level 3.
            if (null == regionEntity || TextUtils.isEmpty(regionEntity.getName()) || TextUtils.isEmpty(regionEntity.getCode())) {
                //去数据库 查询区县行政区划
                regionEntity = RegionDbManager.getInstance(listMgr.mContext).getRegionByLevel(finalCenwgs8.getX(), finalCenwgs8.getY(), 3, listMgr.strErr);
                // Same completeness test as for the server result; if it fails,
                // checkXzqdmByLocation stays false and the message in strErr is shown later.
                if (null != regionEntity && !TextUtils.isEmpty(regionEntity.getCode())
                        && !TextUtils.isEmpty(regionEntity.getName())) {
                    checkXzqdmByLocation = true;
                    // The buffers are cleared before appending, so values from an earlier run on
                    // the same manager are replaced rather than concatenated.
                    listMgr.xzqmcBuf.setLength(0);
                    listMgr.xzqdmBuf.setLength(0);
                    listMgr.xzqdmBuf.append(regionEntity.getCode());
                    listMgr.xzqmcBuf.append(regionEntity.getName());
                }
            } else {
                checkXzqdmByLocation = true;
                listMgr.xzqmcBuf.setLength(0);
                listMgr.xzqdmBuf.setLength(0);
                listMgr.xzqdmBuf.append(regionEntity.getCode());
                listMgr.xzqmcBuf.append(regionEntity.getName());
            }
        }
        // The village lookup needs a resolved county first; skipping it leaves getVillageCode
        // false, so the UI branch shows the error.
        if (checkXzqdmByLocation) {
            getVillageCode = listMgr.mApp.getSurveyLogic().getVillageCode(listMgr.xzqdmSysBuf, finalCenwgs8.getX(), finalCenwgs8.getY(), listMgr.strErr);
        }
        // Final copies let the anonymous UI runnable below capture the results.
        final boolean getVillageCodeFinal = getVillageCode;
        final boolean checkXzqdmByLocationFinal = checkXzqdmByLocation;

        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is dismissed on every outcome before anything else is shown.
                if (listMgr.mProgressDialog != null && listMgr.mProgressDialog.isShowing()) {
                    listMgr.mProgressDialog.dismiss();
                }
                if (checkXzqdmByLocationFinal && getVillageCodeFinal) {
                    // The photos attached to this plot are fetched by the plot's f_id value.
                    List<Media> media_list = listMgr.dataManager.selectMediasByGalleryId(listMgr.tuBanKeyValue.get("f_id"), listMgr.strErr);
                    if (media_list != null) {
                        if (media_list.size() != 0) {
                            for (Media media : media_list) {
                                // Only photos are checked; the first one whose distance from the
                                // center is 1000 or more opens the confirm dialog, and exactly
                                // 1000 also triggers it.
                                if (media.getType() == Media.TYPE_PHOTO && Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(finalCenwgs8), PubDef.MapPos84ToGeoPoint(new MapPos(media.getLon(), media.getLat()))) >= 1000) {
                                    listMgr.showDialog(new ConfigTaskPlotAreaMgr.onCheckListener() {//距离过远时弹出提示框
                                        @Override
                                        public void onOk() {
                                            // Confirming saves the same vertex list that the
                                            // normal path would save.
                                            listMgr.saveWKTAndSendCloud(finalPointList);
                                        }

                                        @Override
                                        public void onReWrite() {
                                            // Redrawing reuses the clear button's click handler
                                            // and does nothing if that view is absent.
                                            if (listMgr.plotAreaIvClear != null)
                                                listMgr.plotAreaIvClear.callOnClick();
                                        }
                                    });
                                    // Returning here skips the save at the end, so in this case
                                    // saving happens only through the dialog callback.
                                    return;
                                }
                            }
                        }
                    } else {
                        // A null media list shows the lookup error briefly but does not stop the
                        // save that follows.
                        Toast.makeText(listMgr.mContext, listMgr.strErr.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // Reached when no photo is far away, including when the list is empty.
                    listMgr.saveWKTAndSendCloud(finalPointList);
                } else {
                    // A region step failed; strErr holds the message from the lookup that ran
                    // last.
                    ToastUtil.showMsgInCenterLong(listMgr.mContext, listMgr.strErr.toString());
                }
            }
        });
    }
}
