/*
 * Wraps the lanlanix positioning-device library as a process-wide singleton that finds a device,
 * connects to it and republishes its state and fixes as app-local broadcasts on the
 * "lanlanix.device" action. initUsbLanlaNix or initLanlaNix clears the per-scan device list,
 * starts a scan, and hands each newly named device to connectDevice. connectDevice makes that
 * device the single current one in mDevice, registers listeners, then connects, sets a 5 Hz rate
 * and turns the laser on. Listeners send connect, disconnect and location broadcasts, and
 * disConnect or onDisConnect release the current device. The static application context must be
 * set through getInstance before any other call.
 */
package com.garralin.cloudquery_leader.util.lanlanix;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garralin.cloudquery_leader.location.precise.GwLocDeviceType;
import com.garralin.cloudquery_leader.location.precise.GwLocListener;
import com.garralin.cloudquery_leader.util.ActivityCollector;
import com.garralin.cloudquery_leader.util.ThreadUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.view.GwContentWrapDialog;
import com.garralin.cloudquery_leader.view.LanlanixDeviceSelectDialog;
import com.lanlanix.device.Device;
import com.lanlanix.device.ScanManager;
import com.lanlanix.device.bean.DeviceInfo;
import com.lanlanix.device.bean.DeviceNtripAccount;
import com.lanlanix.device.bean.SatelliteInfo;
import com.lanlanix.device.bean.WLocation;
import com.lanlanix.device.device.DeviceInterval;
import com.lanlanix.device.listener.DeviceStatesListener;
import com.lanlanix.device.listener.SatelliteListener;
import com.lanlanix.device.listener.WLocationListener;
import com.lanlanix.device.uitl.DeviceType;

import java.util.ArrayList;
import java.util.List;

public class LanlaNixUtil {
    private static final String TAG = "LanlaNixUtil";

    /**
     * Action shared by every broadcast this class sends; receivers tell the kinds apart by the
     * EXTRA_STATE value.
     */
    public static final String BROADCAST_WON_CAN = "lanlanix.device";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";
    public static final String EXTRA_ALTITUDE = "altitude";

    public static final String EXTRA_SATELLITESNUM = "satellitesNum";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_MODEL = "Model";

    /**
     * Values carried in EXTRA_STATE: connection lost or ended, connection established, or a
     * location fix whose data is in the other extras.
     */
    public static final int CONNECT_FAIL = 0;
    public static final int CONNECT_SUC = 1;
    public static final int GET_LOC = 2;

    public static final String EXTRA_PROVIDER = "provider";
    public static final String EXTRA_FIXSTATUS = "FixStatus";
    public static final String EXTRA_ACCURACY = "accuracy";
    public static final String EXTRA_ACCURACY_VERTICAL = "accuracyVertical";

    public static final String EXTRA_SATELLITES_IN_VIEW = "satellites_in_view";

    public static final String EXTRA_LOCATION = "location";

    public static final String DEVICE_TYPE = "device_type";
    public static final String DEVICE_NAME = "device_name";
    /**
     * Lazily created single instance; mContext is static and is replaced by the application
     * context on every getInstance call, so the last caller's context wins.
     */
    private static LanlaNixUtil mInstance;
    private static Context mContext;
    /**
     * Devices reported by the current scan, kept only to skip repeat reports by name; each init
     * method clears it before scanning.
     */
    private final List<Device> deviceList = new ArrayList<>();
    /**
     * The one device this class currently drives; null means none, and isConnected reads it
     * directly.
     */
    private Device mDevice = null;

    public static LanlaNixUtil getInstance(Context context) {
        mContext = context.getApplicationContext();
        if (mInstance == null) {
            mInstance = new LanlaNixUtil();
        }
        return mInstance;
    }

    /**
     * Returns an empty string when the device or its info is null, so log lines stay safe before
     * the device has reported its info.
     */
    private static String getDeviceInfo(Device device) {
        StringBuilder sb = new StringBuilder();
        if (device != null && device.getDeviceInfo() != null) {
            sb.append("ProductName=").append(device.getDeviceInfo().getProductNameZH());
            sb.append(", model=").append(device.getDeviceInfo().getModel());
            sb.append(", deviceId=").append(device.getDeviceInfo().getDeviceID());
            sb.append(", SN=").append(device.getDeviceInfo().getSerialNumber());
            sb.append(", FirmwareVersion=").append(device.getDeviceInfo().getFirmwareVersion());
            sb.append(", HardwareVersion=").append(device.getDeviceInfo().getHardwareVersion());
        }
        return sb.toString();
    }

    /**
     * Gives null for a null location, which string concatenation in the log call prints as "null".
     */
    public static String getLocDes(WLocation location) {
        if (location == null) {
            return null;
        }
        return "lon=" + location.getLongitude() +
                ", lat=" + location.getLatitude() +
                ", Altitude=" + location.getAltitude() +
                ", Provider=" + location.getProvider() +
                ", Accuracy=" + location.getAccuracy() +
                ", FixStatus=" + location.getFixStatus() +
                ", NSatsInUse=" + location.getNSatsInUse();
    }

    /**
     * Does nothing when no activity is on top; otherwise lets the user pick one of the devices,
     * and the choice goes straight to connectDevice with the same listener.
     */
    private void showMultiDeviceTip(List<Device> devices, GwLocListener listener) {
        Log.d(TAG, "showMultiDeviceTip: " + devices.size() + ", " + (ThreadUtil.isMainThread()));
        if (ActivityCollector.getTopActivity() == null) {
            return;
        }
        LanlanixDeviceSelectDialog dialog = new LanlanixDeviceSelectDialog(ActivityCollector.getTopActivity(),
                devices);
        dialog.show();
        dialog.setTitle("系统检测到多个北斗探针设备，请选择要连接的设备");
        dialog.setOnChoiceDialogListener(new LanlanixDeviceSelectDialog.OnChooseDialogListener() {
            @Override
            public void onChoose(Device device) {
                connectDevice(device, listener);
            }
        });
    }

    /**
     * USB devices are described without a name and others with their name; Cancel only dismisses,
     * while Connect dismisses first and then calls connectDevice.
     */
    private void showOneDeviceTip(Device device, GwLocListener listener) {
        Log.d(TAG, "showOneDeviceTip: " + (ThreadUtil.isMainThread()) + ", " + (ActivityCollector.getTopActivity() == null));

        if (ActivityCollector.getTopActivity() == null) {
            return;
        }
        StringBuilder msg = new StringBuilder("系统检测到");
        if (device.getDeviceType() == DeviceType.USB) {
            msg.append("北斗探针USB设备");
        } else {
            msg.append("北斗探针蓝牙设备").append(device.getName());
        }
        msg.append("， 是否确认连接？");

        GwContentWrapDialog dlg = new GwContentWrapDialog(ActivityCollector.getTopActivity(),
                "设备连接提示", msg);
        dlg.show();
        dlg.setLeftButtonText("取消");
        dlg.setRightButtonText("连接");
        dlg.setOnGWDialogListener(new GwContentWrapDialog.OnGWDialogClickListener() {
            @Override
            public void onLeftButtonClick() {
                dlg.dismiss();
            }

            @Override
            public void onRightButtonClick() {
                dlg.dismiss();
                connectDevice(device, listener);
            }
        });
    }

    /**
     * Maps the app's device type to the library's; null gives null, and any constant without a
     * case also stays null.
     */
    public static DeviceType toDeviceType(GwLocDeviceType type) {
        if (type == null) {
            return null;
        }
        DeviceType deviceType = null;
        switch (type) {
            case Ble:
                deviceType = DeviceType.BLE;
                break;
            case Bluetooth:
                deviceType = DeviceType.BLUETOOTH;
                break;
            case Usb:
                deviceType = DeviceType.USB;
                break;
        }
        return deviceType;
    }

    /**
     * Inverse of toDeviceType, with the same null handling.
     */
    public static GwLocDeviceType toGwLocDeviceType(DeviceType type) {
        if (type == null) {
            return null;
        }
        GwLocDeviceType deviceType = null;
        switch (type) {
            case BLE:
                deviceType = GwLocDeviceType.Ble;
                break;
            case BLUETOOTH:
                deviceType = GwLocDeviceType.Bluetooth;
                break;
            case USB:
                deviceType = GwLocDeviceType.Usb;
                break;
        }
        return deviceType;
    }

    /**
     * Only one device is driven at a time: a different current device is disconnected before the
     * new one replaces it, while calling again with the same device skips the disconnect and just
     * registers fresh listeners.
     */
    public void connectDevice(final Device device, GwLocListener listener) {
        if (mDevice != null && mDevice != device) {
            mDevice.disconnect();
        }
        // Set before connect so that isConnected reports true and the identity check in the state
        // callback matches as soon as connection starts.
        mDevice = device;

        device.registerSatesListener(new DeviceStatesListener() {
            @Override
            public void onConnectionStateChange(boolean isConnect) {
                Log.d(TAG, "onConnectionStateChange: isConnect=" + isConnect + ", isMain=" + (ThreadUtil.isMainThread()));
                Runnable runnable = null;
                if (!isConnect) {
                    // The identity check stops a stale callback from clearing a newer device:
                    // after A is connected, connectDevice(B) calls A.disconnect(), and when A then
                    // reports false mDevice is already B, so it is left alone.
                    if (mDevice == device) {
                        mDevice = null;
                    }
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(BROADCAST_WON_CAN);
                            // Limiting the broadcast to this app's package keeps other apps from
                            // receiving it.
                            intent.setPackage(mContext.getPackageName());
                            intent.putExtra(EXTRA_STATE, CONNECT_FAIL);
                            intent.putExtra(DEVICE_TYPE, device.getDeviceType());
                            intent.putExtra(DEVICE_NAME, device.getName());
                            mContext.sendBroadcast(intent);
                        }
                    };
                } else {
                    Log.d(TAG, "onConnectionStateChange name: " + device.getName() + ", info: "
                            + getDeviceInfo(device) + ", type: " + device.getDeviceType() + ", coor: " + device.getCoordinateSystem());
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showMsg(mContext, "北斗探针设备已连接！");

                            Intent intent = new Intent(BROADCAST_WON_CAN);
                            intent.setPackage(mContext.getPackageName());
                            intent.putExtra(EXTRA_STATE, CONNECT_SUC);
                            intent.putExtra(DEVICE_TYPE, device.getDeviceType());
                            intent.putExtra(DEVICE_NAME, device.getName());
                            mContext.sendBroadcast(intent);

                        }
                    };
                }
                // Both the toast and the state broadcast run on the UI thread whatever thread the
                // library uses for this callback.
                ThreadUtil.runOnUiThread(runnable);
            }

            @Override
            public void onDeviceAccountChange(DeviceNtripAccount account) {

            }

            @Override
            public void onDeviceInfoChange(DeviceInfo info) {

            }

            @Override
            public void onLaserStateChange(boolean isOn) {

            }
        });
        device.registerLocationListener(new WLocationListener() {
            @Override
            public void onError(int errCode, String msg) {
                Log.d(TAG, "获取外置定位信息失败_errCode: " + errCode + "   msg:" + msg);
            }

            @Override
            public void onReceiveLocation(WLocation location) {
                Log.d(TAG, "onReceiveLocation: " + getLocDes(location));
                // Stays empty when the device has not yet reported its info, so the extra is never
                // left unset.
                String Model = "";
                final DeviceInfo deviceInfo = device.getDeviceInfo();
                if (deviceInfo != null) {
                    Model = deviceInfo.getModel();
                }

                // Unlike the connection broadcasts, this one is sent directly from the library's
                // callback thread with no hop to the UI thread.
                Intent intent = new Intent(BROADCAST_WON_CAN);
                intent.setPackage(mContext.getPackageName());
                intent.putExtra(EXTRA_MODEL, Model);
                intent.putExtra(EXTRA_STATE, GET_LOC);
                //定位提供者
                intent.putExtra(EXTRA_PROVIDER, location.getProvider());
                //位置纬度
                intent.putExtra(EXTRA_LATITUDE, location.getLatitude());
                //位置经度
                intent.putExtra(EXTRA_LONGITUDE, location.getLongitude());
                //海拔
                intent.putExtra(EXTRA_ALTITUDE, location.getAltitude());
                //定位状态
                intent.putExtra(EXTRA_FIXSTATUS, location.getFixStatus());
                //水平精度
                intent.putExtra(EXTRA_ACCURACY, location.getAccuracy());
                //垂直精度
                intent.putExtra(EXTRA_ACCURACY_VERTICAL, location.getVerticalAccuracyMeters());
                //解决方案中的卫星数
                intent.putExtra(EXTRA_SATELLITESNUM, location.getNSatsInUse());
                //可见卫星数
                intent.putExtra(EXTRA_SATELLITES_IN_VIEW, location.getNSatsInView());
                mContext.sendBroadcast(intent);

            }
        });
        device.registerSatelliteListener(new SatelliteListener() {
            @Override
            public void onReceiveSatellite(List<SatelliteInfo> infoList) {

            }
        });
        // 监听注册后再连接：已有USB权限时连接在connect()中同步完成
        device.connect(mContext);
        // Rate and laser are set only after connect has been issued.
        device.setInterval(DeviceInterval.HZ_5);
        device.setLaserState(true);
    }

    /**
     * A null type matches any current device, and a non-null type must equal the current device's
     * type; when nothing matches, no disconnect or broadcast happens.
     */
    public void disConnect(GwLocDeviceType type) {
        DeviceType tp = toDeviceType(type);
        if (mDevice != null && (tp == null || tp == mDevice.getDeviceType())) {
            mDevice.disconnect();
            // The CONNECT_FAIL broadcast is sent right away instead of waiting for the library's
            // state callback.
            Intent intent = new Intent(BROADCAST_WON_CAN);
            intent.setPackage(mContext.getPackageName());
            intent.putExtra(EXTRA_STATE, CONNECT_FAIL);
            intent.putExtra(DEVICE_TYPE, mDevice.getDeviceType());
            intent.putExtra(DEVICE_NAME, mDevice.getName());
            mContext.sendBroadcast(intent);
            // Cleared only after the broadcast, because its type and name extras are read from
            // mDevice.
            mDevice = null;
        }
    }

    /**
     * Returns at once while any device is current, so a second call cannot start a scan that
     * replaces a live connection.
     */
    public void initUsbLanlaNix(final GwLocListener listener) {
        if (mDevice != null) {
            return;
        }
        // Kept only to log how many milliseconds after the scan started each device was reported.
        final long startTime = System.currentTimeMillis();
        // Clearing here limits name matching to this scan, so a device seen in an earlier scan can
        // be connected again.
        deviceList.clear();
        Log.d(TAG, "initUsbLanlaNix: ");
        ScanManager.scanSerialDevice(mContext, device -> {
            Log.d(TAG, "initUsbLanlaNix: name=" + device.getName()
                    + ", devicetype=" + device.getDeviceType().name()
                    + ", info=" + getDeviceInfo(device)
                    + ", time=" + (System.currentTimeMillis() - startTime));

            boolean isExist = false;
            for (Device existing : deviceList) {
                // A device whose name is null never matches, so each such report counts as new and
                // is connected again.
                if (device.getName() != null && device.getName().equals(existing.getName())) {
                    isExist = true;
                    break;
                }
            }
            // Every new device the serial scan reports is connected at once and becomes mDevice;
            // devices already in deviceList are skipped.
            if (!isExist) {
                deviceList.add(device);
                Log.d(TAG, "initLanlaNix: " + deviceList.size());
                connectDevice(device, listener);
            }
        });


    }

    /**
     * Unlike the USB variant, this does not return while a device is current, so a newly found
     * device replaces it via connectDevice.
     */
    public void initLanlaNix(final GwLocListener listener) {
        boolean bleSupported = BluetoothAdapter.getDefaultAdapter() != null
                && BluetoothAdapter.getDefaultAdapter().isEnabled();
        // With no adapter or Bluetooth off, the user only gets a long toast; the scan below still
        // starts.
        if (!bleSupported) {
            ToastUtil.showMsgLongTime(mContext, "如果使用北斗蓝牙探针，请打开蓝牙!");
        }

        final long startTime = System.currentTimeMillis();
        deviceList.clear();
        Log.d(TAG, "initLanlaNix: ");
        ScanManager.scanDevice(mContext, device -> {

            Log.d(TAG, "initLanlaNix: name=" + device.getName()
                    + ", devicetype=" + device.getDeviceType().name()
                    + ", info=" + getDeviceInfo(device)
                    + ", time=" + (System.currentTimeMillis() - startTime));
            // Same name rule as the USB scan: a null name never matches an existing entry.
            boolean isExist = false;
            for (Device existing : deviceList) {
                if (device.getName() != null && device.getName().equals(existing.getName())) {
                    isExist = true;
                    break;
                }
            }
            // Discovery is stopped on the first reported device, which is then connected without
            // asking the user; devices already in deviceList are skipped.
            ScanManager.cancelDiscovery(mContext);
            if (!isExist) {
                deviceList.add(device);
                Log.d(TAG, "initLanlaNix: " + deviceList.size());
                connectDevice(device, listener);
            }

        });
    }

    /**
     * True from the moment connectDevice stores the device, before the connection callback
     * confirms it, and false after a disconnect callback clears it for that same device.
     */
    public boolean isConnected() {
        return mDevice != null;
    }

    /**
     * 连接断开
     */
    public void onDisConnect(GwLocDeviceType type) {
        // Same type match as disConnect, but this variant sends no broadcast and only disconnects
        // and forgets the device.
        DeviceType tp = toDeviceType(type);
        if (mDevice != null && (tp == null || mDevice.getDeviceType() == tp)) {
            mDevice.disconnect();
            mDevice = null;
        }
    }
}
