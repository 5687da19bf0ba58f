/*
 * Handles the answer to the lost-photo prompt. "No" closes the prompt and the manager's upload
 * dialog, which stops the submission. "Yes" keeps the media whose local file is still valid,
 * deletes the database record of each one that is not, and then continues the upload on a
 * background thread with the kept list.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import com.garralin.cloudquery_leader.gallery.bean.Media;
import com.garralin.cloudquery_leader.iquery.db.IQueryDbManager;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.ImgLoseTipDialog;

import java.util.ArrayList;
import java.util.List;

class ImgLoseTipClickListener implements ImgLoseTipDialog.OnClickListener {

    final ImgLoseTipRunnable outer;
    final ImgLoseTipDialog dialog;

    ImgLoseTipClickListener(ImgLoseTipRunnable outer, ImgLoseTipDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public void onNo() {
        dialog.dismiss();
        outer.mgr.uploadDialog.dismiss();
    }

    @Override
    public void onOk() {
        dialog.dismiss();
        List list = new ArrayList();
        // The database deletes run on the thread that delivers the click, before the background
        // upload starts.
        for (Media media : (List<Media>) outer.needUploadMediaList) {
            if (media.isLocalMediaValid()) {
                list.add(media);
            } else {
                // 照片丢失,删除记录
                IQueryDbManager.getInstance().deleteMedia("f_id=?", new String[]{media.getId()});
            }
        }
        ThreadUtil.runOnSubThreadS(new ImgLoseUploadRunnable(this, list));
    }

}
