/*
 * Starts the upload on a background thread when the user confirms the comparison dialog.
 */
package com.garralin.cloudquery_leader.iquery.ui;

import com.garralin.cloudquery_leader.configtask.ui.XcTaskSjkdlTipDialog;
import com.garralin.cloudquery_leader.util.ThreadUtil;

class SjkdlTipClickListener implements XcTaskSjkdlTipDialog.OnXcTaskSjkdlClickListener {

    final SjkdlTipRunnable outer;

    SjkdlTipClickListener(SjkdlTipRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void onOkClicked() {
        ThreadUtil.runOnSubThreadS(new SjkdlUploadRunnable(this));
    }

}
