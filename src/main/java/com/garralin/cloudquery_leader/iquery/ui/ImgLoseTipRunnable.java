/*
 * Holds everything needed to resume an upload and, when run, shows a prompt saying that photos are
 * missing. Its fields are read later by ImgLoseTipClickListener and ImgLoseUploadRunnable through
 * their outer references, so they are the shared state for the whole lost-photo path. It creates
 * and shows a dialog, so it has to run on a thread that can show UI.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import com.garralin.cloudquery_leader.iquery.bean.IQueryBean;
import com.garralin.cloudquery_leader.view.ImgLoseTipDialog;

import java.util.List;

import io.reactivex.ObservableEmitter;

class ImgLoseTipRunnable implements Runnable {

    final IQueryDetailMgr mgr;
    final List needUploadMediaList;
    final IQueryBean iQueryBean;
    final boolean isToBiz;
    final boolean seeXcTbDetail;
    final ObservableEmitter<Void> callback;

    ImgLoseTipRunnable(IQueryDetailMgr mgr, List needUploadMediaList, IQueryBean iQueryBean, boolean isToBiz,
                       boolean seeXcTbDetail, ObservableEmitter<Void> callback) {
        this.mgr = mgr;
        this.needUploadMediaList = needUploadMediaList;
        this.iQueryBean = iQueryBean;
        this.isToBiz = isToBiz;
        this.seeXcTbDetail = seeXcTbDetail;
        this.callback = callback;
    }

    @Override
    public void run() {
        ImgLoseTipDialog dialog = new ImgLoseTipDialog(mgr.mContext);
        // Neither the back key nor a tap outside closes the prompt, so the user has to answer yes
        // or no.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The text says that "yes" deletes the records of lost photos so the submission can go
        // ahead, and "no" ends the submission.
        dialog.setContent("是: 系统将遗失照片的记录删除,保障正常提交!\n否: 终止提交!");
        dialog.setOnClickListener(new ImgLoseTipClickListener(this, dialog));
    }
}
