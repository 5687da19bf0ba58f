/*
 * Runs on the UI thread once an approval submission has finished. It dismisses the owner's
 * progress dialog if it is showing, then shows a long centred toast for success, submit failure or
 * push failure, with the failure toasts adding the owner's shared strErr text.
 */
package com.garralin.cloudquery_leader.check;

import com.garralin.cloudquery_leader.util.ToastUtil;

class ShowResultTask implements Runnable{
    boolean bResult;
    boolean bResult2;
    SubmitApproveTask task;
    ShowResultTask(SubmitApproveTask task,boolean bResult,boolean bResult2){
        this.task = task;
        this.bResult = bResult;
        this.bResult2 = bResult2;
    }
    @Override
    public void run() {
        CheckTubanDetailMgr owner = task.listener.owner;
        if (owner.mProgress != null && owner.mProgress.isShowing()) {
            owner.mProgress.dismiss();
        }

        if (bResult && bResult2) {
            ToastUtil.showMsgInCenterLong(owner.mContext, "处理完成！");
        } else {
            // The submit result is checked first, so when both flags are false only the submit
            // error is shown.
            if (!bResult) {
                ToastUtil.showMsgInCenterLong(owner.mContext,
                        "处理失败：" + owner.strErr.toString());
            } else {
                if (!bResult2) {
                    ToastUtil.showMsgInCenterLong(owner.mContext,
                            "推送失败：" + owner.strErr.toString());
                }
            }
        }
        // Refreshing the approve list and going back happen on every outcome, failures included.
        owner.mUiMgr.getPatrolApproveListMgr().refreshData();
        owner.backBtnClick();
    }
}
