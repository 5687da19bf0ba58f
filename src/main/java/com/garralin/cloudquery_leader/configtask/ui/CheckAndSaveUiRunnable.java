/*
 * Finishes the region check on the UI thread by closing the progress dialog, then either showing
 * the collected error text or saving the drawn shape. Before saving, it looks up the media
 * attached to the current plot. If a type-1 media item lies 1000 or more from the shape's centre,
 * manager.showDialog asks the user whether to save anyway or redraw. manager.mType picks which
 * save method runs.
 */
package com.garralin.cloudquery_leader.configtask.ui;

import android.widget.Toast;

import com.garralin.cloudquery_leader.app.PubDef;
import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.mobile.core.MapPos;

import com.garralin.cloudquery_leader.app.Spatialcalculate;

import java.util.List;

class CheckAndSaveUiRunnable implements Runnable {
    /**
     * Source of the manager, centre point and vertex list captured by the background check.
     */
    final CheckAndSaveRunnable checkTask;
    final boolean finalBXzqdm;
    final boolean finalBXzqdmSys;

    CheckAndSaveUiRunnable(CheckAndSaveRunnable checkAndSaveRunnable, boolean bXzqdm, boolean bXzqdmSys) {
        this.checkTask = checkAndSaveRunnable;
        this.finalBXzqdm = bXzqdm;
        this.finalBXzqdmSys = bXzqdmSys;
    }

    @Override
    public void run() {
        // Dismissed before any outcome so the progress dialog does not stay over a toast or the
        // confirmation.
        if (this.checkTask.manager.mProgressDialog != null && this.checkTask.manager.mProgressDialog.isShowing()) {
            this.checkTask.manager.mProgressDialog.dismiss();
        }
        if (this.finalBXzqdm && this.finalBXzqdmSys) {
            // Media are looked up by the plot's "f_id" value in tuBanKeyValue.
            List<Media> list = this.checkTask.manager.dataManager.selectMediasByGalleryId(this.checkTask.manager.tuBanKeyValue.get("f_id"), this.checkTask.manager.strErr);
            if (list != null) {
                if (list.size() != 0) {
                    for (Media media : list) {
                        // Only type-1 media are measured; the first one at 1000.0 or more by
                        // Spatialcalculate.toMeters hands saving to the dialog, and the return
                        // below skips the direct save.
                        if (media.getType() == 1) {
                            MapPos mapPos = new MapPos(media.getLon(), media.getLat());
                            if (Spatialcalculate.toMeters(PubDef.MapPos84ToGeoPoint(this.checkTask.finalCenwgs8), PubDef.MapPos84ToGeoPoint(mapPos)) >= 1000.0f) {
                                this.checkTask.manager.showDialog(new ConfigTaskPlotMultiMgr.onCheckListener() {
                                    @Override
                                    public void onOk() {
                                        // Same dispatch as the direct save below: 3 saves
                                        // finalPointList, 2 saves the manager's m_pointList as a
                                        // line, 1 saves the centre point; any other mType saves
                                        // nothing.
                                        if (checkTask.manager.mType == 3) {
                                            checkTask.manager.saveWKTAndSendCloud(checkTask.finalPointList);
                                        } else if (checkTask.manager.mType == 2) {
                                            checkTask.manager.saveWktLine(checkTask.manager.m_pointList);
                                        } else if (checkTask.manager.mType == 1) {
                                            checkTask.manager.saveWktPoint(checkTask.finalCenwgs8);
                                        }
                                    }

                                    @Override
                                    public void onReWrite() {
                                        // Redrawing is started by clicking the clear button, when
                                        // it exists.
                                        if (checkTask.manager.plotAreaIvClear != null) {
                                            checkTask.manager.plotAreaIvClear.callOnClick();
                                        }
                                    }
                                });
                                return;
                            }
                        }
                    }
                }
            } else {
                // A failed media lookup only shows strErr, and the shape is still saved below;
                // duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.checkTask.manager.mContext, this.checkTask.manager.strErr.toString(), 0).show();
            }
            // Reached when no type-1 media item is far enough away, the list is empty, or the
            // lookup failed.
            if (this.checkTask.manager.mType == 3) {
                this.checkTask.manager.saveWKTAndSendCloud(this.checkTask.finalPointList);
            } else if (this.checkTask.manager.mType == 2) {
                this.checkTask.manager.saveWktLine(this.checkTask.manager.m_pointList);
            } else if (this.checkTask.manager.mType == 1) {
                this.checkTask.manager.saveWktPoint(this.checkTask.finalCenwgs8);
            }
        } else {
            // A failed check shows the message accumulated in strErr by the background step.
            ToastUtil.showMsgInCenterLong(this.checkTask.manager.mContext, this.checkTask.manager.strErr.toString());
        }
    }
}
