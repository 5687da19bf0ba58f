/*
 * Shows the about screen: the app icon and name, a version row that opens VersionActivity, a web
 * address copied to the clipboard on tap, and coconstruction views shown only when
 * Common.isJilinUser says so. A receiver for the "region.change" broadcast refreshes that
 * visibility at once while the screen is visible, or sets mIsRegionChange so onResume refreshes it
 * later. The receiver is registered in onCreate and removed in onDestroy.
 */
package com.garralin.cloudquery_leader;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.app.Common;
import com.garralin.cloudquery_leader.util.AppInfoUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity {
    private ImageView iv_app;
    private TextView tv_app;
    private TextView tv_support;
    private View versionView;
    private RegionChangeBroadcast mRegionChangeBroadcast;
    /**
     * True between onResume and onPause; the receiver reads it to decide whether to update the
     * views now.
     */
    private boolean mIsVisible = false;
    /**
     * Remembers a region change that arrived while the screen was hidden, until onResume applies
     * it.
     */
    private boolean mIsRegionChange = false;
    private TextView tv_copyright;
    private TextView tv_weburl;
    private TextView tv_coconstruction;
    private View divider_coconstruction;


    private void initBroadcast() {
        mRegionChangeBroadcast = new RegionChangeBroadcast();
        mContext.registerReceiver(mRegionChangeBroadcast, new IntentFilter("region.change"));
    }

    private void initUI() {
        iv_app = (ImageView) findViewById(R.id.activity_about_app_iv);
        tv_app = (TextView) findViewById(R.id.activity_about_app_name);
        tv_copyright = (TextView) findViewById(R.id.activity_about_copyright_tv);

        tv_coconstruction = findViewById(R.id.activity_about_coconstruction_tv);
        divider_coconstruction = findViewById(R.id.activity_about_coconstruction_divider);

        tv_support = (TextView) findViewById(R.id.activity_about_support_tv);
        versionView = findViewById(R.id.activity_about_version);
        tv_weburl = (TextView) findViewById(R.id.activity_about_weburl_tv);
        // If the icon lookup throws, the bundled launcher icon is shown; a failing name lookup
        // below leaves the name blank.
        try {
            Drawable icon = AppInfoUtil.getAppIcon(this);
            iv_app.setImageDrawable(icon);
        } catch (Exception e) {
            iv_app.setImageResource(R.drawable.ic_launcher);
        }

        try {
            String name = AppInfoUtil.getAppName(this);
            tv_app.setText(name);
        } catch (Exception e) {
            tv_app.setText("");
        }


        // Sets the first visibility; later changes arrive through the receiver.
        refreshCoConstruction();


        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, VersionActivity.class));
            }
        });

        tv_weburl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever text the web address view currently shows, with no clip label.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, tv_weburl.getText()));
                ToastUtil.showMsg(mContext, "已将地址复制到粘贴板");
            }
        });
    }


    private void refreshCoConstruction() {
        // The label and its divider always share one visibility, so they appear or vanish
        // together.
        int visibility = Common.isJilinUser(mContext) ? View.VISIBLE : View.GONE;
        tv_coconstruction.setVisibility(visibility);
        divider_coconstruction.setVisibility(visibility);
    }

    /**
     * Calls the framework's one-argument unregisterReceiver; the null check and reset make any
     * second call do nothing.
     */
    private void unregisterReceiver() {
        if (mRegionChangeBroadcast != null) {
            unregisterReceiver(mRegionChangeBroadcast);
            mRegionChangeBroadcast = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(getResources().getText(R.string.str_about));
        initUI();
        initBroadcast();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;

        // Applies a change received while paused, then clears the flag so it is not applied twice.
        if (mIsRegionChange) {
            refreshCoConstruction();
            mIsRegionChange = false;
        }
    }

    private class RegionChangeBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before checking visibility, so a change seen while hidden stays
            // pending for the next onResume.
            mIsRegionChange = true;
            if (mIsVisible) {
                refreshCoConstruction();
                mIsRegionChange = false;
            }
        }
    }
}
