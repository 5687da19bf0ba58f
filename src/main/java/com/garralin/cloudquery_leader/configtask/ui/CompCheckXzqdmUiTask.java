/*
 * Decides, after the region lookups, whether the plot drawn in ConfigZjdCompPlotAreaMgr is saved.
 * It closes the progress dialog and, on two successful lookups, loads the media under the plot's
 * f_id and measures each photo of type 201 from the center point. The first one at 1000 m or more
 * opens a dialog handled by CompCheckXzqdmListener; if none does, the manager's
 * saveWKTAndSendCloud runs. Otherwise the lookup error is shown in a centered long toast.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.widget.Toast;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;

import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.util.List;

class CompCheckXzqdmUiTask implements Runnable {

    final CompCheckXzqdmTask task;
    final boolean bXzqdm;
    final boolean bXzqdmSys;

    CompCheckXzqdmUiTask(CompCheckXzqdmTask task, boolean bXzqdm, boolean bXzqdmSys) {
        this.task = task;
        this.bXzqdm = bXzqdm;
        this.bXzqdmSys = bXzqdmSys;
    }

    @Override
    public void run() {
        if (task.mgr.mProgressDialog != null
                && task.mgr.mProgressDialog.isShowing())
            task.mgr.mProgressDialog.dismiss();
        if (bXzqdm && bXzqdmSys) {
            List<Media> medias = task.mgr.dataManager.selectMediasByGalleryId(
                    task.mgr.tuBanKeyValue.get("f_id"), task.mgr.strErr);
            if (medias == null) {
                Toast.makeText(task.mgr.mContext, task.mgr.strErr.toString(),
                        Toast.LENGTH_SHORT).show();
            } else if (medias.size() != 0) { // 判断用户选择的扩展图斑照片点与中心点距离是否不小于1000米，如果是，提示用户重新绘制界线
                for (Media media : medias) {
                    if (media.getType() == Media.TYPE_PHOTO && media.getTypeType() == 201) { // 扩展图斑：201
                        MapPos p_wgs84 = new MapPos(media.getLon(), media.getLat());
                        // The comparison below is inclusive: exactly 1000 m already triggers the
                        // dialog, while 999.9 m does not.
                        float bn = Spatialcalculate.toMeters(
                                PubDef.MapPos84ToGeoPoint(task.cenWgs84),
                                PubDef.MapPos84ToGeoPoint(p_wgs84));
                        if (bn >= 1000) {
                            // Returning here skips the save below, so saving waits for the user's
                            // choice in the listener.
                            task.mgr.showDialog(new CompCheckXzqdmListener(this));
                            return;
                        }
                    }
                }
            }
            task.mgr.saveWKTAndSendCloud(task.pointList);
        } else {
            ToastUtil.showMsgInCenterLong(task.mgr.mContext, task.mgr.strErr.toString());
        }
    }
}
