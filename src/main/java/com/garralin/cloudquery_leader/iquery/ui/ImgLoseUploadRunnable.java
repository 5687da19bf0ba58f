/*
 * Continues the submission after lost-photo records have been removed. If any valid media is left,
 * it uploads the data together with that media and reports through the stored emitter. Otherwise
 * it uploads only the basic record, through the manager's uploadIQueryCallback instead of the
 * emitter.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import com.garralin.cloudquery_leader.util.CollectionUtil;

import java.util.List;

class ImgLoseUploadRunnable implements Runnable {

    final ImgLoseTipClickListener outer;
    final List mediaList;

    ImgLoseUploadRunnable(ImgLoseTipClickListener outer, List mediaList) {
        this.outer = outer;
        this.mediaList = mediaList;
    }

    @Override
    public void run() {
        if (CollectionUtil.isNotEmpty(mediaList)) {
            outer.outer.mgr.uploadDataWithMedia(outer.outer.iQueryBean, outer.outer.isToBiz,
                    outer.outer.seeXcTbDetail, outer.outer.callback, mediaList);
        } else {
            // Passes the target's lowerId only when the upload goes to a business target;
            // otherwise it passes null.
            outer.outer.mgr.uploadIQueryBasic(outer.outer.isToBiz ? outer.outer.mgr.uploadToBiz.lowerId : null,
                    outer.outer.iQueryBean, outer.outer.mgr.uploadIQueryCallback);
        }
    }
}
