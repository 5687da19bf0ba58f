/*
 * Dialog callback that starts an approval of the given type for the owner's detail screen. On
 * confirm it reads the record from the detail fragment and sets its sjlx to 1 for level-1 users.
 * It then shows the owner's progress dialog, creating it on first use, and runs SubmitApproveTask
 * on a background thread. ShowResultTask later dismisses that dialog.
 */
package com.garralin.cloudquery_leader.check;

import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.util.ProgressDilogUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.view.LogoffDialog;

class TubanApproveListener implements LogoffDialog.OnDialogListener {
    CheckTubanDetailMgr owner;
    int type;

    TubanApproveListener(CheckTubanDetailMgr owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void setConfirm(LogoffDialog dialog) {
        dialog.dismiss();
        if (owner.detailCheckFragment != null) {
            ApproveRecordBean data = owner.detailCheckFragment.getData();
            // With no fragment or no data nothing is submitted and no progress dialog is shown.
            if (data == null) return;
            if (owner.userApproveLevel == 1)
                data.setSjlx(1);
            if (owner.mProgress == null) {
                owner.mProgress = ProgressDilogUtil.getProgressDialog(owner.mContext);
            }
            owner.mProgress.setTitle("处理中，请稍等");
            owner.mProgress.show();
            ThreadUtil.runOnSubThreadC(new SubmitApproveTask(this,data));
        }
    }

    @Override
    public void setcancel(LogoffDialog dialog) {
        dialog.dismiss();
    }


}
