/*
 * Runs the region-code checks for a drawn plot around its WGS84 centre, then returns to the UI
 * thread to decide whether to upload. Both lookups write their results and any error text into
 * buffers on the owning ConfigGzlqPlotScreenShotMgr. The UI-thread step dismisses the progress
 * dialog and reports a failure. Otherwise it compares the centre with the plot's qualifying
 * photos: if one lies 1000 m or more away, the user must confirm or redraw; if not, the plot is
 * saved and sent.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.widget.Toast;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;

import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.util.ArrayList;
import java.util.List;

class XzqdmCheckTask implements Runnable{
    final MapPos centerWgs84;
    /**
     * Raw point list, passed unchanged to saveWKTAndSendCloud.
     */
    final ArrayList pointList;
    final ConfigGzlqPlotScreenShotMgr owner;

    XzqdmCheckTask(ConfigGzlqPlotScreenShotMgr pConfigGzlqPlotScreenShotMgr, MapPos mapPos, ArrayList arraylist) {
        owner = pConfigGzlqPlotScreenShotMgr;
        centerWgs84 = mapPos; // 定位参数
        pointList = arraylist;
    }

    /**
     * Both lookups run on the thread that executes this Runnable; only the result handling is
     * posted to the UI thread.
     */
    public void run() {
        final boolean checkXzqdmByLocation = owner.mApp.getSurveyLogic().checkXzqdmByLocation(owner.xzqdmBuf,
                owner.xzqmcBuf, owner.taskInfo.f_bizid, centerWgs84.getX(), centerWgs84.getY(), owner.strErr);
        boolean bXzqdmSys = false;
        // The village-code lookup runs only if the first check passed. If the first check fails,
        // bXzqdmSys stays false and strErr holds the first call's message.
        if (checkXzqdmByLocation)
            bXzqdmSys = owner.mApp.getSurveyLogic().getVillageCode(owner.xzqdmSysBuf, centerWgs84.getX(),
                    centerWgs84.getY(), owner.strErr);
        // Copied into a final local so the anonymous UI Runnable can capture it.
        final boolean bXzqdmSys_ = bXzqdmSys;
        ThreadUtil.runOnUiThread(new Runnable()
        {
            public void run() {// 回到主线程处理结果
                if (owner.mProgressDialog != null && owner.mProgressDialog.isShowing())
                    owner.mProgressDialog.dismiss();
                // Either failure shows whatever text the failing call left in the shared strErr
                // buffer.
                if (!checkXzqdmByLocation || !bXzqdmSys_) {
                    ToastUtil.showMsgInCenterLong(owner.mContext, owner.strErr.toString());
                } else {
                    //当经纬度距离所在要素中心点距离太远时，提醒进行重画或者继续上传。
                    List<Media> listMediasTemp = owner.dataManager.selectMediasByGalleryId(owner.tuBanKeyValue
                            .get("f_id"), owner.strErr);
                    // A null result means the media query failed: a short toast is shown, and the
                    // code still falls through to save. An empty list also goes straight to the
                    // save.
                    if (listMediasTemp != null) {
                        if (listMediasTemp.size() != 0) {
                            for (Media media : listMediasTemp) {
                                // Only media of photo type with type-type 201 take part in the
                                // distance check.
                                if (media.getType() == Media.TYPE_PHOTO && media.getTypeType() == 201) {
                                    MapPos mediaLoc = new MapPos(media.getLon(), media.getLat());
                                    float distanceMeter = Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(centerWgs84),
                                            PubDef.MapPos84ToGeoPoint(mediaLoc));
                                    // For example, a photo 1500 m from the centre opens the
                                    // dialog, and the return below skips the automatic save; a
                                    // photo 800 m away lets the loop continue. Only the first
                                    // photo that is too far is acted on.
                                    if (distanceMeter >= 1000) {
                                        owner.showDialog(new ConfigGzlqPlotScreenShotMgr.onCheckListener() {
                                            @Override
                                            public void onOk() {
                                                owner.saveWKTAndSendCloud(pointList, false);
                                            }

                                            @Override
                                            public void onReWrite() {
                                                // Redrawing reuses the clear button's own click
                                                // handler, and is skipped if that button is absent.
                                                if (owner.plotAreaIvClear != null) {
                                                    owner.plotAreaIvClear.callOnClick();
                                                }
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(owner.mContext, owner.strErr.toString(), Toast.LENGTH_SHORT).show();
                    }
                    // Reached when no qualifying photo is 1000 m or more away, or when the media
                    // query failed.
                    owner.saveWKTAndSendCloud(pointList, false);
                }
            }
        });

    }

}
