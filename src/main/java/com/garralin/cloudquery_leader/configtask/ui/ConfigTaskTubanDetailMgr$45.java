package com.garralin.cloudquery_leader.configtask.ui;

import u5.f_2;

/**
 * Error handler: the Throwable is ignored, but the dialog is still closed and the screen is left.
 */
class ConfigTaskTubanDetailMgr$45 implements f_2<Throwable> {
    final ConfigTaskTubanDetailMgr mgr;

    @Override
    public void accept(Throwable result) throws Exception {
        if (mgr.mProgress != null && mgr.mProgress.isShowing())
            mgr.mProgress.dismiss();
        mgr.backBtnClick();
    }

    ConfigTaskTubanDetailMgr$45(ConfigTaskTubanDetailMgr mgr) { this.mgr = mgr; }
}
