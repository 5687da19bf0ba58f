/*
 * Worker-thread step of the template load. It fills the manager's bean list and error buffer in
 * place, then hands the success flag to ConfigTaskTemplateUiRunnable on the UI thread, which reads
 * both.
 */
package com.garralin.cloudquery_leader.patrol;

import com.garralin.cloudquery_leader.util.ThreadUtil;

class ConfigTaskTemplateRunnable implements Runnable {
    final ConfigTaskShareArchiveClickListener click;

    ConfigTaskTemplateRunnable(final ConfigTaskShareArchiveClickListener click) {
        this.click = click;
    }

    @Override
    public void run() {
        final boolean bGetArc = this.click.mgr.mApp.getSurveyLogic().getArchiveTemplate(3, this.click.mgr.taskInfo.f_bizid, this.click.mgr.beanList, this.click.mgr.strErr);
        ThreadUtil.runOnUiThread(new ConfigTaskTemplateUiRunnable(this, bGetArc));
    }

}
