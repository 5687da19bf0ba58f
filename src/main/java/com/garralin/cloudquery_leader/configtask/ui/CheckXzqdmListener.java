/*
 * Handles the choice in the far-photo dialog shown by CheckXzqdmUiTask: onOk saves the drawn
 * points anyway, and onReWrite fires the clear button's click handler if that view exists.
 */
package com.garralin.cloudquery_leader.configtask.ui;

class CheckXzqdmListener implements ConfigZjdPlotAreaMgr.onCheckListener {

    final CheckXzqdmUiTask uiTask;

    CheckXzqdmListener(CheckXzqdmUiTask uiTask) {
        this.uiTask = uiTask;
    }

    @Override
    public void onOk() {
        // 确认则保存
        ConfigZjdPlotAreaMgr.saveWKTAndSendCloudFor(uiTask.task.mgr, uiTask.task.pointList);
    }

    @Override
    public void onReWrite() {
        // 重新绘制按钮
        if (uiTask.task.mgr.plotAreaIvClear != null) {
            uiTask.task.mgr.plotAreaIvClear.callOnClick();
        }
    }
}
