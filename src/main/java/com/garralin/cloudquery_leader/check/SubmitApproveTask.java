/*
 * Background job that sends one approval decision for the owner's tbId and then hands both results
 * to ShowResultTask on the UI thread. The listener's type picks the call: types 1 and 2 submit an
 * approval record built from the bean, and type 3 rejects with the bean's remark. The reviewer
 * name comes from the "user" shared preferences and the level label from the owner's
 * userApproveLevel. Every call here writes its error text into the owner's shared strErr, which
 * the result toast reads.
 */
package com.garralin.cloudquery_leader.check;

import com.garralin.cloudquery_leader.configtask.db.bean.ApproveRecordBean;
import com.garralin.cloudquery_leader.util.SharedPrefrencesUtil;
import com.garralin.cloudquery_leader.util.ThreadUtil;

class SubmitApproveTask implements Runnable{
    TubanApproveListener listener;
    ApproveRecordBean record;
    SubmitApproveTask(TubanApproveListener listener,ApproveRecordBean record){
        this.listener = listener;
        this.record = record;
    }
    @Override
    public void run() {
        String rName = (String) SharedPrefrencesUtil.getData(listener.owner.mContext, "user","rname", "");
        // An approve level other than 1 or 2 leaves the label empty.
        String szName = "";
        if (listener.owner.userApproveLevel == 1) {
            szName = "县级审核";
        } else if (listener.owner.userApproveLevel == 2) {
            szName = "乡镇审核";
        }
        // For any type other than 1, 2 or 3 neither call is made, so bResult stays false and the
        // submit-failure toast is shown.
        boolean bResult = false;
        boolean bResult2 = false;
        if(listener.type == 1||listener.type==2){//通过
            bResult = listener.owner.mApp.getSurveyLogic().submitApproveRecord(
                    "db900b51-276b-4bbe-98b4-2cb1a6e13e4e",
                    listener.owner.tbId,
                    rName,
                    record.getDescription(),
                    1,
                    record.getOption(),
                    record.getRemark(),
                    record.getSjlx(),
                    0,
                    szName,
                    listener.owner.userApproveLevel,
                    listener.owner.strErr);
        }
        else if(listener.type==3){//退回
            bResult = listener.owner.mApp.getSurveyLogic().rejectTask(
                    "db900b51-276b-4bbe-98b4-2cb1a6e13e4e",
                    listener.owner.tbId,
                    record.getRemark(),
                    rName,
                    szName,
                    listener.owner.strErr);
        }
        // The push runs only for type 1 with option 1, and only after the submit succeeded. In every
        // other case bResult2 is true, so bResult alone decides the outcome.
        if (bResult && listener.type == 1&& record.getOption()==1){
            bResult2 = listener.owner.mApp.getSurveyLogic().pushApprove("db900b51-276b-4bbe-98b4-2cb1a6e13e4e",
                    listener.owner.tbId,
                    listener.owner.strErr);
        } else {
            bResult2 = true;
        }
        // The task itself is passed because ShowResultTask reaches the owner through this task's
        // listener.
        ThreadUtil.runOnUiThread(new ShowResultTask(this,bResult,bResult2));
    }
}
