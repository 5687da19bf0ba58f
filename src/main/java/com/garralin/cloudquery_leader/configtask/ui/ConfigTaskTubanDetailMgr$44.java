package com.garralin.cloudquery_leader.configtask.ui;

import com.garralin.cloudquery_leader.util.LogUtils;

import u5.f_2;

/**
 * Success handler: logs the result, closes the progress dialog if it is showing, then leaves
 * through backBtnClick.
 */
class ConfigTaskTubanDetailMgr$44 implements f_2<String> {
    final ConfigTaskTubanDetailMgr mgr;

    @Override
    public void accept(String result) throws Exception {
        LogUtils.i("syn", result);
        if (mgr.mProgress != null && mgr.mProgress.isShowing())
            mgr.mProgress.dismiss();
        mgr.backBtnClick();
    }

    ConfigTaskTubanDetailMgr$44(ConfigTaskTubanDetailMgr mgr) { this.mgr = mgr; }
}
