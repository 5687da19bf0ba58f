/*
 * Builds and shows a focusable drop-down menu under a title bar with task manage, task approve and
 * user manage buttons, forwarding touches and clicks to an optional callback. The user manage
 * button is shown only when one of the user's roles is in a fixed set of role ids, and whether it
 * is shown changes the vertical offset. The popup is measured before it is shown so that it can be
 * right-aligned with the bar. Each button dismisses the popup before calling its hook.
 */
package com.garralin.cloudquery_leader.manager;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.DensityUtil;

import java.util.Arrays;

public class TaskManagerPopWindowHelper {

    public static void initTaskManagerPopWindow(SurveyApp mApp, Context mContext, View mTitleBar, TaskManagerPopWindowCallback callback) {
        View popView = LayoutInflater.from(mContext).inflate(R.layout.task_manager_popup, null, true);
        View btn_task_manage = popView.findViewById(R.id.btn_task_manage);
        View btn_task_approve = popView.findViewById(R.id.btn_task_approve);
        View btn_user_manage = popView.findViewById(R.id.btn_user_manage);
        // WRAP_CONTENT for both sizes; the last argument makes the popup focusable.
        final PopupWindow popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popWindow.setAnimationStyle(R.anim.anim_pop);
        popWindow.setTouchable(true);
        // Returning false lets the touch go on to the popup's normal handling, so the callback
        // only observes it.
        popWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (callback != null) {
                    callback.onPopWindowTouch();
                }
                return false;
            }
        });
        popWindow.setBackgroundDrawable(new ColorDrawable(0));
        int xoff;
        float offY = -190.0F;
        // 角色为管理类角色时才显示用户管理入口
        boolean roleHasManager = mApp.getUserRoles().stream().anyMatch(t -> Arrays.asList(101L, 10022L, 10028L).contains(t));
        // Role ids are compared as Long values; without a match the button is removed from the
        // layout and a smaller upward offset is used, since the menu is shorter.
        if (!roleHasManager) {
            btn_user_manage.setVisibility(View.GONE);
            offY = -150.0F;
        } else {
            btn_user_manage.setVisibility(View.VISIBLE);
        }
        // Measuring with UNSPECIFIED specs gives the content width before the popup is on screen;
        // the bar must already be laid out, or its getWidth is 0.
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Right-aligns the popup with the bar, e.g. a 1080 px bar and a 400 px menu give xoff 680.
        xoff = mTitleBar.getWidth() - popView.getMeasuredWidth();
        popWindow.showAsDropDown(mTitleBar, xoff, DensityUtil.dip2px(mContext, offY));

        //初始化整体布局中的内容
        btn_task_manage.setOnClickListener(t -> {
            popWindow.dismiss();
            if (callback != null) {
                callback.onTaskManagerTouch();
            }
        });

        btn_task_approve.setOnClickListener(t -> {
            popWindow.dismiss();
            if (callback != null) {
                callback.onTaskApproveTouch();
            }
        });

        btn_user_manage.setOnClickListener(t -> {
            popWindow.dismiss();
            if (callback != null) {
                callback.onUserManageTouch();
            }
        });
    }
}
