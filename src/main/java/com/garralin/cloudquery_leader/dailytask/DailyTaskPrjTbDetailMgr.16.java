/*
 * Keeps a scroll layout's offset limits in step with content height changes, and handles a
 * cancelled permission request for the record button. On each resize, the stored maximum and exit
 * offsets are pushed to the scroll layout before the layout and widget positions are refreshed for
 * its current status.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.view.View;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.gallery.record.AudioRecordButton;
import com.garralin.cloudquery_leader.permission.annotation.PermissionCancel;
import com.garralin.cloudquery_leader.permission.annotation.PermissionDenied;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.scroll.ScrollLayout;

public class DailyTaskPrjTbDetailMgr extends BaseUIMgr implements View.OnClickListener, BaseFragment.OnKeyBoardLister {
    private int exitOffset;
    private int maxOffset;
    private AudioRecordButton audioRecordBt;
    private ScrollLayout scrollLayout;

    @Override
    public void onContentLayoutHeightChange(int height) {
        super.onContentLayoutHeightChange(height);
        // When no scroll layout is set, only the base class handles the height change.
        if (this.scrollLayout != null) {
            this.scrollLayout.setMaxOffset(maxOffset);
            this.scrollLayout.setExitOffset(exitOffset);

            // Runs after the offsets are set, so the refresh uses the new limits.
            invalidateScrollLayout(this.scrollLayout.getCurrentStatus());
            refreshWidgetLoc(this.scrollLayout.getCurrentStatus());
        }
    }


    /**
     * Clears the button's record-permission flag, then shows a warning toast.
     */
    @PermissionCancel(rquestCode = 12)
    public void permissionCancel() {
        if(audioRecordBt.isHasRecordPromission()){
            audioRecordBt.setHasRecordPromission(false);
        }
        ToastUtil.showMsg(mContext, "权限拒绝后,可能导致功能无法正常使用!");
    }

    /**
     * A denial here does nothing.
     */
    @PermissionDenied
    public void permissionDenied() {
    }
}
