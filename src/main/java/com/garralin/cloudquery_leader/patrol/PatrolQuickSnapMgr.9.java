/*
 * Runs a patrol quick-snap screen as a full-screen view inside the shared UI container. addLayout
 * builds the view and registers its broadcast receiver only when no view exists yet, and otherwise
 * re-attaches or reshows it. hiddenLayout only hides the view, while destroyLayout detaches it,
 * resets state, disposes subscriptions and unregisters. The showDel flag is shared with
 * backBtnClick, which leaves manage mode before it tears the screen down.
 */
package com.garralin.cloudquery_leader.patrol;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.gallery.camera.SelfCameraActivity;
import com.garralin.cloudquery_leader.patrol.bean.PatrolTaskNetBean;
import com.garralin.cloudquery_leader.permission.annotation.Permission;
import com.garralin.cloudquery_leader.util.ViewUtil;

import java.io.File;

public class PatrolQuickSnapMgr extends BaseUIMgr implements View.OnClickListener {
    private PatrolTaskNetBean patrolTaskNetBean;
    private ViewGroup quickSnapLayout;
    private TextView titleRightTv;
    private TextView titleTvBack;
    private LinearLayout newUpLayout, delLayout;
    private View viewBottom, viewPatrolSign;
    private TextView tvPatrolSign, tvPatrolPhoto;
    private d5.a_2 loadMoreAdapter;
    private boolean showDel;
    private int count;
    private int CURRENT_TYPE = 1009;
    private r5.a_2 compositeDisposable;

    @Override
    protected boolean isVisible() {
        // A null layout, meaning never built or already destroyed, counts as not visible.
        return quickSnapLayout != null && quickSnapLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void hiddenLayout() {
        if (quickSnapLayout != null)
            quickSnapLayout.setVisibility(View.GONE);
    }

    @Override
    protected void addLayout() {
        // Because initUI and initBroadcast run only while quickSnapLayout is null, a rebuild
        // happens only after destroyLayout, so the receiver is not registered twice.
        if (!ViewUtil.checkViewAdded(mUiContainer, quickSnapLayout)) {
            if (quickSnapLayout == null) {
                initUI();
                initBroadcast();
            }
            // -1 for both sizes is MATCH_PARENT, so the screen fills the container.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
            mUiContainer.addView(quickSnapLayout, layoutParams);
        } else {
            quickSnapLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void destroyLayout() {
        // The reset runs only when a view exists, but count is cleared and the receiver
        // unregistered on every call.
        if (quickSnapLayout != null) {
            // CURRENT_TYPE goes back to its field initializer so the next build starts from the
            // same value.
            CURRENT_TYPE = 1009;
            mUiContainer.removeView(quickSnapLayout);
            quickSnapLayout = null;
            if (compositeDisposable != null && !compositeDisposable.isDisposed())
                compositeDisposable.dispose();
        }
        count = 0;
        unregistBroadcast();
    }

    @Override
    public void backBtnClick() {
        // In manage mode, back only restores the title labels and bottom layouts and refreshes the
        // adapter, leaving the screen open.
        if (showDel) {
            showDel = false;
            titleRightTv.setText("管理");
            titleTvBack.setText("返回");
            delLayout.setVisibility(View.GONE);
            newUpLayout.setVisibility(View.VISIBLE);
            if (loadMoreAdapter != null)
                loadMoreAdapter.notifyDataSetChanged();
        } else {
            // mContext must be a MainActivity or these casts throw ClassCastException.
            super.backBtnClick();
            destroyLayout();
            ((MainActivity) mContext).showMap();
        }
    }

    @Permission(requestCode = 12, value = "android.permission.RECORD_AUDIO")
    public void getAudioPermission() {
        Intent intent = new Intent(mContext, SelfCameraActivity.class);
        intent.putExtra("gallery_dir", SurveyApp.USER_PATH + File.separator + "gallery");
        intent.putExtra("isRecordMode", false);
        intent.putExtra("from_tag", 1);
        intent.putExtra("map_type", ((MainActivity) mContext).getCurMapType());
        // Request code 71 goes both into the extras and to startActivityForResult, so the result
        // handling must match it.
        intent.putExtra("request_code", 71);
        ((Activity) mContext).startActivityForResult(intent, 71);
    }

    // Tab 0 highlights the photo tab; any other value highlights the sign tab.
    public void initTab(int tab) {
        if (tab == 0) {
            tvPatrolPhoto.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
            tvPatrolSign.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            viewPatrolSign.setVisibility(View.GONE);
            // The bottom view shows only when getZeroReport is zero or less; a value of 1 falls
            // through to the hide below, and the sign tab always hides it.
            if (patrolTaskNetBean.getZeroReport() <= 0) {
                viewBottom.setVisibility(View.VISIBLE);
                return;
            }
        } else {
            tvPatrolSign.setTextColor(mContext.getResources().getColor(R.color.color_blue_3a9efb));
            tvPatrolPhoto.setTextColor(mContext.getResources().getColor(R.color.color_black_333333));
            viewPatrolSign.setVisibility(View.VISIBLE);
        }
        viewBottom.setVisibility(View.GONE);
    }
}
