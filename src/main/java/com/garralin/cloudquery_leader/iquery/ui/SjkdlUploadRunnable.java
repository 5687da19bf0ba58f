/*
 * Runs the manager's regular data upload with the bean, flags and emitter stored in the
 * SjkdlTipRunnable that showed the comparison dialog.
 */
package com.garralin.cloudquery_leader.iquery.ui;

class SjkdlUploadRunnable implements Runnable {

    final SjkdlTipClickListener outer;

    SjkdlUploadRunnable(SjkdlTipClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.outer.mgr.uploadData(outer.outer.iQueryBean, outer.outer.isToBiz, outer.outer.seeXcTbDetail, outer.outer.callback);
    }

}
