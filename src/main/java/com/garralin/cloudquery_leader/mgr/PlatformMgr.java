/*
 * Shows a full-screen work platform page with back, cancel, friend circle and share controls. The
 * page is inflated lazily in addLayout, and showLayout hides the map behind it. Back and cancel
 * both run backBtnClick, which removes the page, shows the map, sets map manager state 6 and then
 * defers to the base class. The share button sends a fixed text through the system share chooser.
 */
package com.garralin.cloudquery_leader.mgr;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.MainActivity;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.util.ViewUtil;
import com.garralin.cloudquery_leader.workmate.ShareActivity;

public class PlatformMgr extends BaseUIMgr {
    private ViewGroup view;
    private View title_back;
    private TextView btn_share;
    private ImageView iv_friend_circle;
    private TextView tv_cancel;

    /**
     * No views exist until addLayout first calls initUI.
     */
    public PlatformMgr(Context context, ViewGroup uiContainer, UIManager uiMgr) {
        super(context, uiContainer, uiMgr);
    }

    private void initUI() {
        view = (ViewGroup) mInflater.inflate(R.layout.work_platform, null);
        title_back = view.findViewById(R.id.title_back);
        btn_share = view.findViewById(R.id.btn_share);
        iv_friend_circle = view.findViewById(R.id.iv_friend_circle);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and cancel share one path, so both tear the page down the same way.
                backBtnClick();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backBtnClick();
            }
        });
        iv_friend_circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts ShareActivity with the arguments 4 and null as they stand.
                ShareActivity.start(mContext, 4, null);
            }
        });

        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message text is fixed and is sent unchanged as the shared body.
                String shareLink = "国土调查云外网工作平台：http://platform.example";
                shareLink(shareLink);
            }
        });

    }

    /**
     * Builds a plain-text ACTION_SEND intent carrying a subject and the given text, then wraps it
     * in a chooser so the user picks the target app on each share.
     */
    private void shareLink(String result) {
        /* 建立分享Intent */
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_SUBJECT, "f分享");

        /* 设置要发送的内容 */
        intent.putExtra(Intent.EXTRA_TEXT, result);

        /* 调用系统的分享引擎 */
        intent = Intent.createChooser(intent, "分享");
        mContext.startActivity(intent);
    }

    @Override
    protected void addLayout() {
        // The page is inflated only when the view is null, that is on the first show or after
        // destroyLayout; otherwise the existing view is made visible.
        if (!ViewUtil.checkViewAdded(mUiContainer, view)) {
            if (view == null) {
                initUI();
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(view, params);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected boolean isVisible() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        // The map is hidden only on a fresh show; showLayoutFromStack re-adds the page without
        // hiding it.
        super.showLayout();
        addLayout();
        ((MainActivity) mContext).hideMap();
    }

    @Override
    public void showLayoutFromStack() {
        addLayout();
    }

    @Override
    public void hiddenLayout() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void backBtnClick() {
        // The view is removed before the map is restored and its state set, and the base class
        // runs last.
        destroyLayout();
        ((MainActivity) mContext).showMap();
        ((MainActivity) mContext).getMapMgr().setStateShow(6);
        super.backBtnClick();
    }

    @Override
    public void destroyLayout() {
        if (view != null) {
            mUiContainer.removeView(view);
            // Nulling the view makes the next addLayout inflate and wire a new page.
            view = null;
        }
    }


}
