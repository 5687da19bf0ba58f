/*
 * Builds and manages a full-screen page that lists three precise-location devices, shows which
 * ones are connected, and offers a Bluetooth scan button for two of them. addLayout inflates the
 * page lazily and binds the click handlers once per inflated root. The connection setters store
 * two flags and call refreshConnectedView. That method defers redrawing while the page is hidden
 * by setting isRefreshPending, and addLayout applies the redraw when it shows the page again.
 * Clicks go to an OnClickListener supplied through showLayout(OnClickListener), and destroyLayout
 * drops the view and resets both flags.
 */
package com.garralin.cloudquery_leader.location.precise;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.BaseUIMgr;
import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.UIManager;
import com.garralin.cloudquery_leader.location.GwAdditionLocUtils;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.util.ViewUtil;

//精准定位设备列表管理
public class PreciseDeviceListMgr extends BaseUIMgr {
    /**
     * Root of the inflated page. It is null until the first addLayout, and destroyLayout sets it
     * back to null, which makes the next addLayout rebuild every view and rebind the clicks.
     */
    private ViewGroup rootView;
    private LinearLayout titleBack; //标题栏返回按钮
    //设备列表，中国移动
    private View deviceCmView;
    private TextView tvCmGuide; //使用指南
    private TextView tvCmConnected; //已连接
    private View rlCmBluetoothScan; //蓝牙扫描
    private TextView tvCmBluetoothScan; //蓝牙扫描
    private ImageView ivCmScanning; //蓝牙扫描图标
    //设备列表，北斗小精灵
    private View deviceBeidouFive;
    private TextView tvBeidouFiveGuide; //使用指南
    private TextView tvBeidouFiveConnected; //已连接
    private View rlBeidouBluetoothScan; //蓝牙扫描
    private TextView tvBeidouBluetoothScan; //蓝牙扫描
    private ImageView ivBeidouScanning; //蓝牙扫描图标
    //设备列表，北斗小精灵3代
    private View deviceBeidouThree;
    //连接状态
    private boolean isCmConnected = false;
    /**
     * Together with isCmConnected, this flag drives the connected labels, the selected state of
     * both scan areas and whether scan clicks are refused; the setters change it and destroyLayout
     * resets it.
     */
    private boolean isBeidouConnected = false;
    //隐藏期间状态变化，重新显示时需要刷新
    private boolean isRefreshPending = false;

    public PreciseDeviceListMgr(Context mContext, ViewGroup mUiContainer, UIManager mUiMgr) {
        super(mContext, mUiContainer, mUiMgr);
    }

    /**
     * Inflates the layout only if no root exists yet, then looks up every child view from that
     * root and draws the current connection state.
     */
    private void initUi() {
        if (rootView == null) {
            rootView = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.precise_device_list_layout, null);
        }
        // The empty handler consumes taps on the page background so they do not reach views lying
        // beneath it in the shared container.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //防止点穿
            }
        });
        titleBack = (LinearLayout) rootView.findViewById(R.id.title_back);
        deviceCmView = rootView.findViewById(R.id.device_cm);
        tvCmGuide = (TextView) rootView.findViewById(R.id.tv_guide_device_cm);
        tvCmConnected = (TextView) rootView.findViewById(R.id.tv_cm_connected);
        rlCmBluetoothScan = rootView.findViewById(R.id.rl_cm_bluetooth_scan);
        tvCmBluetoothScan = (TextView) rootView.findViewById(R.id.tv_cm_bluetooth_scan);
        ivCmScanning = (ImageView) rootView.findViewById(R.id.iv_cm_ble_scan);
        deviceBeidouFive = rootView.findViewById(R.id.device_beidou_five);
        tvBeidouFiveGuide = (TextView) rootView.findViewById(R.id.tv_guide_device_beidou_five);
        tvBeidouFiveConnected = (TextView) rootView.findViewById(R.id.tv_beidou_five_connected);
        rlBeidouBluetoothScan = rootView.findViewById(R.id.rl_beidou_bluetooth_scan);
        tvBeidouBluetoothScan = (TextView) rootView.findViewById(R.id.tv_beidou_bluetooth_scan);
        ivBeidouScanning = (ImageView) rootView.findViewById(R.id.iv_beidou_ble_scan);
        deviceBeidouThree = rootView.findViewById(R.id.device_beidou_three);

        // Runs after all lookups so no view is null. A freshly inflated root is VISIBLE by
        // default, so isVisible passes and flags set before the page existed are drawn.
        refreshConnectedView();
    }

    /**
     * While the page is absent or hidden, this only records that a redraw is owed. Otherwise it
     * shows each connected label by its flag and returns both scan buttons to their idle text and
     * icon, stopping any scan animation.
     */
    private void refreshConnectedView() {
        if (!isVisible()) {
            isRefreshPending = true;
            return;
        }
        isRefreshPending = false;
        if (isCmConnected) {
            tvCmConnected.setVisibility(View.VISIBLE);
        } else {
            tvCmConnected.setVisibility(View.GONE);
        }
        if (isBeidouConnected) {
            tvBeidouFiveConnected.setVisibility(View.VISIBLE);
        } else {
            tvBeidouFiveConnected.setVisibility(View.GONE);
        }
        //蓝牙扫描-还原默认
        tvCmBluetoothScan.setVisibility(View.VISIBLE);
        ivCmScanning.clearAnimation();
        ivCmScanning.setImageResource(R.drawable.icon_bluetooth_enable);
        tvBeidouBluetoothScan.setVisibility(View.VISIBLE);
        ivBeidouScanning.clearAnimation();
        ivBeidouScanning.setImageResource(R.drawable.icon_bluetooth_enable);

        // Scan areas are selected only when neither device is connected. Example: Cm connected and
        // Beidou not gives both areas unselected, since one connection disables scanning for both.
        if (!isCmConnected && !isBeidouConnected) {
            //启用状态
            rlCmBluetoothScan.setSelected(true);
            rlBeidouBluetoothScan.setSelected(true);
        } else {
            //禁用状态
            rlCmBluetoothScan.setSelected(false);
            rlBeidouBluetoothScan.setSelected(false);
        }
    }

    @Override
    protected void addLayout() {
        // If the root is not yet in the container, it is built when null and added to fill the
        // container. Otherwise the existing root is made visible again and any redraw deferred
        // while it was hidden is applied.
        if (!ViewUtil.checkViewAdded(mUiContainer, rootView)) {
            //该视图未被添加，先创建视图
            if (rootView == null) {
                initUi();
                bindClick();
            }
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mUiContainer.addView(rootView, lp);
        } else {
            rootView.setVisibility(View.VISIBLE);
            // Setters called while the page was hidden only set isRefreshPending, so without this
            // step the labels and scan buttons would show stale state.
            if (isRefreshPending) {
                refreshConnectedView();
            }
        }
    }

    @Override
    public void backBtnClick() {
        super.backBtnClick();
        // Back removes the page entirely, so the next show inflates a fresh layout and rebinds its
        // clicks.
        destroyLayout();
    }

    @Override
    public void destroyLayout() {
        if (rootView != null) {
            mUiContainer.removeView(rootView);
            rootView = null;
        }
        //销毁时重置连接状态
        isCmConnected = false;
        // Because both flags are reset, a page shown again starts as not connected until a setter
        // reports otherwise.
        isBeidouConnected = false;
    }

    @Override
    public void hiddenLayout() {
        if (rootView != null) {
            // Hiding keeps the views and flags; refreshConnectedView then defers its work until
            // addLayout makes the root visible.
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isVisible() {
        // Gate for refreshConnectedView: it is false when the page was never built, has been
        // destroyed, or is hidden.
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showLayout() {
        super.showLayout();
        addLayout();
    }

    @Override
    public void showLayoutFromStack() {
        // Returning from the page stack goes straight to addLayout and skips super.showLayout.
        addLayout();
    }

    public void setCmConnected(boolean isCmConnected) {
        this.isCmConnected = isCmConnected;
        refreshConnectedView();
    }

    public void setBeidouConnected(boolean isBeidouConnected) {
        this.isBeidouConnected = isBeidouConnected;
        refreshConnectedView();
    }

    /**
     * Sets both flags before one refresh, so the scan areas are judged once against the combined
     * state.
     */
    public void setConnected(boolean isCmConnected, boolean isBeidouConnected) {
        this.isCmConnected = isCmConnected;
        this.isBeidouConnected = isBeidouConnected;
        refreshConnectedView();
    }

    /**
     * Hides the scan text and animates the scan icon. It writes to the views without the
     * visibility check, so initUi must have run first. The next refreshConnectedView restores the
     * idle look, and setBeidouScanning does the same for the Beidou row.
     */
    public void setCmScanning() {
        Log.d("bletest", "setCmScanning: ");
        tvCmBluetoothScan.setVisibility(View.GONE);
        ivCmScanning.setImageResource(R.drawable.icon_ble_scan);
        ivCmScanning.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_ble_scan));
    }

    public void setBeidouScanning() {
        Log.d("bletest", "setBeidouScanning: ");
        tvBeidouBluetoothScan.setVisibility(View.GONE);
        ivBeidouScanning.setImageResource(R.drawable.icon_ble_scan);
        ivBeidouScanning.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_ble_scan));
    }

    private OnClickListener onClickListener;

    /**
     * Host callbacks: scanBluetooth carries the source to scan for, and the two see methods open
     * the status of a connected device.
     */
    public interface OnClickListener {
        void scanBluetooth(GwLocSource deviceType);

        void seeCmLocStatus();

        void seeBeidouLocStatus();
    }

    private void bindClick() {
        titleBack.setOnClickListener(view -> backBtnClick());
        //设备列表，中国移动
        tvCmGuide.setOnClickListener(view -> mUiMgr.getPreciseDeviceInstructionMgr().showLayout(PreciseDeviceType.ChineMobile));
        deviceCmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Cm row ignores taps unless GwAdditionLocUtils.isOtherBleConnected returns
                // true, and it calls the listener only when one was supplied.
                if (!GwAdditionLocUtils.getInstance().isOtherBleConnected()) {
                    return;
                }
                if (onClickListener != null) {
                    onClickListener.seeCmLocStatus();
                }
            }
        });
        //设备列表，北斗小精灵5代
        tvBeidouFiveGuide.setOnClickListener(view -> mUiMgr.getPreciseDeviceInstructionMgr().showLayout(PreciseDeviceType.BeidouFive));
        deviceBeidouFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Beidou five row likewise ignores taps unless isLanlaNixConnected returns
                // true for this context.
                if (!GwAdditionLocUtils.getInstance().isLanlaNixConnected(mContext)) {
                    return;
                }
                if (onClickListener != null) {
                    onClickListener.seeBeidouLocStatus();
                }
            }
        });
        //设备列表，北斗小精灵3代
        deviceBeidouThree.setOnClickListener(view -> mUiMgr.getPreciseDeviceInstructionMgr().showLayout(PreciseDeviceType.BeidouThree));
        //蓝牙扫描，已连接设备时只提示
        rlCmBluetoothScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scanning is refused for either device while any device is connected, which
                // matches the unselected state set in refreshConnectedView.
                if (isCmConnected || isBeidouConnected) {
                    ToastUtil.showMsg(mContext, "已连接精准定位设备");
                    return;
                }
                if (onClickListener != null) {
                    onClickListener.scanBluetooth(GwLocSource.ChinaMobile_Device);
                }
            }
        });
        rlBeidouBluetoothScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCmConnected || isBeidouConnected) {
                    ToastUtil.showMsg(mContext, "已连接精准定位设备");
                    return;
                }
                if (onClickListener != null) {
                    onClickListener.scanBluetooth(GwLocSource.BeidouProbe);
                }
            }
        });
    }

    /**
     * Stores the listener before showing. The click handlers read this field at click time, so a
     * later call replaces the listener without rebinding.
     */
    public void showLayout(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        showLayout();
    }
}
