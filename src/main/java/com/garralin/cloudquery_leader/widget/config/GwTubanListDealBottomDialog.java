/*
 * A bottom dialog offering actions for one ConfigTaskTuban item. onCreate loads the layout,
 * initViews shows or hides each action from the item's split flag and status, and initClick passes
 * each tap to the OnGwBottomDgListener along with that same item. The dialog shows and dismisses
 * itself only while its Activity context still passes isUseable.
 */
package com.garralin.cloudquery_leader.widget.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;

/**
 * 图斑列表条目点击结果处理页面
 */
public class GwTubanListDealBottomDialog extends Dialog {
    /**
     * Only the two-argument constructor sets this. While it is null, or is not an Activity, show
     * and dismiss do nothing.
     */
    private Context context = null;

    private ConfigTaskTuban taskTuban;
    private OnGwBottomDgListener onGwBottomDgListener;
    private View tv_del, view_mount_media, view_merge_child, tv_jz_reset, tv_cancel, rootView;

    public GwTubanListDealBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The item must be non-null, because initViews reads it when the dialog is created.
     */
    public GwTubanListDealBottomDialog(Context context, ConfigTaskTuban taskTuban) {
        super(context);
        this.context = context;
        this.taskTuban = taskTuban;
    }

    protected GwTubanListDealBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initClick() {
        GwTubanListDealBottomDialog dialog = this;
        // Only this action dismisses the dialog before notifying the listener. The delete, media,
        // merge and revoke actions leave it open for the listener to close.
        findViewById(R.id.view_recover_split).setOnClickListener(view -> {
            dialog.dismiss();
            // The listener is read at click time, so it may be set after show.
            if (onGwBottomDgListener != null) {
                onGwBottomDgListener.onRecoverSplit(taskTuban);
            }
        });
        // The window fills the screen, so a tap on the root outside the action views closes the
        // dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGwBottomDgListener != null) {
                    onGwBottomDgListener.onDelClick(taskTuban);
                }
            }
        });
        view_mount_media.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGwBottomDgListener != null) {
                    onGwBottomDgListener.onMountMediaClick(taskTuban);
                }
            }
        });
        view_merge_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGwBottomDgListener != null) {
                    onGwBottomDgListener.onMergeChildClick(taskTuban);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_jz_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGwBottomDgListener != null) {
                    onGwBottomDgListener.onRevokeAdditionalProofClick(taskTuban);
                }
            }
        });
    }

    private void initViews() {
        rootView = findViewById(R.id.tuban_list_deal_bottom_root);
        tv_del = findViewById(R.id.tv_del);
        view_mount_media = findViewById(R.id.view_mount_media);
        view_merge_child = findViewById(R.id.view_merge_child);
        tv_jz_reset = findViewById(R.id.tv_jz_reset);
        tv_cancel = findViewById(R.id.tv_cancel);

        // For example, a split item with status 5 shows the media and merge actions, while status
        // 8 hides both even when the item is split.
        if (taskTuban.isSplitted() && taskTuban.getStatus() != 8) {
            view_mount_media.setVisibility(View.VISIBLE);
            view_merge_child.setVisibility(View.VISIBLE);
        } else {
            view_mount_media.setVisibility(View.GONE);
            view_merge_child.setVisibility(View.GONE);
        }

        // Status 8 or above shows the revoke action; status 7 or below hides it.
        if (taskTuban.getStatus() > 7) {
            tv_jz_reset.setVisibility(View.VISIBLE);
        } else {
            tv_jz_reset.setVisibility(View.GONE);
        }

        // Both are hidden whatever the item is, although initClick still attaches listeners to
        // them.
        tv_del.setVisibility(View.GONE);
        findViewById(R.id.view_recover_split).setVisibility(View.GONE);
    }


    /** Whether the activity is still alive enough to show or dismiss a dialog on it. */
    public static boolean isUseable(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.isRestricted()) {
            return false;
        }
        // A failure thrown by isDestroyed, whether an Exception or an Error, is swallowed, and the
        // activity then counts as usable.
        try {
            if (activity.isDestroyed()) {
                return false;
            }
        } catch (Exception e) {

        } catch (Error e2) {

        }
        return true;
    }

    @Override
    public void dismiss() {
        if (context == null) {
            return;
        }
        // A context that is not an Activity is never dismissed through this method.
        if (context instanceof Activity) {
            if (isUseable((Activity) context)) {
                super.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content must be set before initViews looks up its views, and initViews must run
        // before initClick, which uses the fields it fills.
        setContentView(R.layout.gw_tuban_list_deal_bottom_dialog_layout);
        // The transparent background and full-screen size let the layout's own root view draw the
        // backdrop and catch outside taps.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.START);
        initViews();
        initClick();
    }

    public void setOnGwBottomDgListener(OnGwBottomDgListener itemClickListener) {
        onGwBottomDgListener = itemClickListener;
    }

    @Override
    public void show() {
        if (context == null) {
            return;
        }
        if (context instanceof Activity) {
            if (isUseable((Activity) context)) {
                super.show();
            }
        }
    }

    /**
     * Each callback receives the item that was passed to the constructor.
     */
    public interface OnGwBottomDgListener {
        public void onDelClick(ConfigTaskTuban taskTuban);

        public void onMountMediaClick(ConfigTaskTuban taskTuban);

        public void onMergeChildClick(ConfigTaskTuban taskTuban);

        public void onRevokeAdditionalProofClick(ConfigTaskTuban taskTuban);

        void onRecoverSplit(ConfigTaskTuban taskTuban);
    }
}
