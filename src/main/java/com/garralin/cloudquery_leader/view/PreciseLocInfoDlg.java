/*
 * Shows where a precise-positioning device stands: still searching, or located, with accuracy and
 * fix-state text. Each constructor stores exactly one of the two location kinds and sets the other
 * to null. The device type then picks both the title and which location is read in onCreate. A
 * missing location, or a Gw fix with STATUS_CANNOT_LOC, shows the searching view. setWidth sizes
 * the window against the screen.
 */
package com.garralin.cloudquery_leader.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.location.GwFixStatus;
import com.garralin.cloudquery_leader.location.GwLocation;
import com.garralin.cloudquery_leader.location.precise.CmLocation;
import com.garralin.cloudquery_leader.location.precise.PreciseDeviceType;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.DecimalFormat;

public class PreciseLocInfoDlg extends Dialog {
    private final Context mContext;
    private final GwLocation gwLocation;
    private final CmLocation cmLocation;

    private final PreciseDeviceType deviceType;
    /**
     * One decimal place. For example, an accuracy of 3.456 formats as "3.5", shown as "精度：3.5m".
     */
    private final DecimalFormat DF = new DecimalFormat("0.0");

    public PreciseLocInfoDlg(Context context, GwLocation location, PreciseDeviceType deviceType) {
        super(context);
        mContext = context;
        this.gwLocation = location;
        this.cmLocation = null;
        this.deviceType = deviceType;
    }

    public PreciseLocInfoDlg(Context context, CmLocation location, PreciseDeviceType deviceType) {
        super(context);
        mContext = context;
        this.gwLocation = null;
        this.cmLocation = location;
        this.deviceType = deviceType;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_precise_loc_info);
        // Colour 0 has zero alpha, so the window background is transparent and only the layout's
        // own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        TextView tvTitle = findViewById(R.id.tv_title);
        String title;
        // BeidouFive uses a fixed literal title, while ChineMobile and every other type take their
        // titles from string resources.
        if (deviceType == PreciseDeviceType.BeidouFive) {
            title = "北斗探针";
        } else if (deviceType == PreciseDeviceType.ChineMobile) {
            title = mContext.getString(R.string.precise_device_cm);
        } else {
            title = mContext.getString(R.string.precise_loc);
        }
        tvTitle.setText(title);

        View vgSearching = findViewById(R.id.state_searching);
        View vgLocated = findViewById(R.id.state_located);

        TextView tvAccuracy = findViewById(R.id.tv_accuracy);
        TextView tvState = findViewById(R.id.tv_loc_state);

        TextView btnOk = findViewById(R.id.tv_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreciseLocInfoDlg.this.dismiss();
            }
        });

        // For a device type that is neither branch, both state views keep the visibility set in
        // the layout, and the accuracy and state text are not filled in.
        if (deviceType == PreciseDeviceType.BeidouFive) {
            // The null check comes first, so getFixstatus is never called on a missing location.
            if (gwLocation == null || gwLocation.getFixstatus() == GwFixStatus.STATUS_CANNOT_LOC) {
                vgSearching.setVisibility(View.VISIBLE);
                vgLocated.setVisibility(View.GONE);
            } else {
                vgSearching.setVisibility(View.GONE);
                vgLocated.setVisibility(View.VISIBLE);

                tvAccuracy.setText("精度：" + DF.format(gwLocation.getAccuracy()) + "m");
                tvState.setText("定位状态：" + gwLocation.getStatusStr(gwLocation.getFixstatus()));
            }
        } else if (deviceType == PreciseDeviceType.ChineMobile) {
            if (cmLocation == null) {
                vgSearching.setVisibility(View.VISIBLE);
                vgLocated.setVisibility(View.GONE);
            } else {
                vgSearching.setVisibility(View.GONE);
                vgLocated.setVisibility(View.VISIBLE);

                // The Cm location gives no accuracy here, so a dash placeholder is shown. A fix
                // string that StringUtil.getString treats as empty falls back to "--".
                tvAccuracy.setText("精度：--");
                tvState.setText("定位状态：" + StringUtil.getString(cmLocation.getFixStr(), "--"));
            }
        }
    }

    /**
     * Sets the window width to a fraction of the display width. For example, a 1080 px display
     * with ratio 0.8 gives 864. The context must be an Activity, or the cast throws
     * ClassCastException. A null ratio throws NullPointerException on unboxing.
     */
    public void setWidth(Double ratio) {
        Window dialogWindow = this.getWindow();
        Activity act = (Activity) this.mContext;
        Display d = act.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (d.getWidth() * ratio);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(R.color.trans);
    }
}
