/*
 * Static device and environment checks: running state, screen class, root, emulator or
 * multi-instance hints, location providers, sensors and installed-app labels. The methods do not
 * depend on each other, except that isRunInVirtual falls back to checkPkg and isRooted runs its
 * command through Terminal. Most read system services from the Context they receive.
 */
package com.garralin.cloudquery_leader.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhoneUtil {

	private static final String TAG = "PhoneUtil";

	/**
	 * Return values of getDefaultOrientation.
	 */
	public static final int NATURAL_ORIENTATION_LANDSCAPE = 1;
	public static final int NATURAL_ORIENTATION_PORTRAIT = 2;

	/**
	 * 判断应用程序是否在后台运行
	 *
	 * @param context
	 * @return
	 */
	public static boolean isBackground(Context context) {
		// Returns true only when this app's process is found and its importance is not
		// IMPORTANCE_FOREGROUND; an empty list or no matching process gives false.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (CollectionUtil.isNotEmpty(appProcesses)) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(context.getPackageName())) {
					if (appProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}

	public static boolean isPad(Context context) {
		// Compares the size bits of screenLayout, so both large and xlarge screens count as a pad.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@SuppressLint("MissingPermission")
	public static String getPhoneInfo(Context context) {
		// The result is only model and brand joined by '#', for example "ModelX#BrandY".
		StringBuilder builder = new StringBuilder();

		// 获取手机的信息
		TelephonyManager systemService = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// 获得设备ID
		String deviceId = systemService.getDeviceId();
		// 获得用户标识(IMSI)
		String simSerialNumber = systemService.getSubscriberId();

		builder.append(android.os.Build.MODEL);
		builder.append("#");
		builder.append(android.os.Build.BRAND);
		return builder.toString();
	}

	public static boolean isAllowMockLocation(Context context) {
		ContentResolver resolver = context.getContentResolver();
		boolean isAllow = false;
		// A missing setting defaults to 0 and counts as disabled; when it is off the expression
		// returns mockEnabled, which is then false.
		boolean mockEnabled = Settings.Secure.getInt(resolver, "mock_location", 0) != 0;
		// 即使开启了模拟位置设置，结果也按不允许处理
		return !mockEnabled ? mockEnabled : isAllow;
	}

	@SuppressLint("MissingPermission")
	public static String getDeviceId(Context context) {
		return "";
	}

	/**
	 * 获取所有的imei
	 * 
	 * @param context
	 * @return
	 */
	public static List<String> getDeviceIds(Context context) {
		List<String> result = new ArrayList<String>();
		TelephonyManager telephonemanage = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// getDeclaredMethod finds the method only if the runtime TelephonyManager class itself
			// declares it, while getMethod also searches inherited public methods.
			Method method = telephonemanage.getClass().getDeclaredMethod(
					"getPhoneCount");
			Method method2 = telephonemanage.getClass().getMethod("getDeviceId",
					int.class);
			int simCount = (Integer) method.invoke(telephonemanage);
			// One id per SIM slot from index 0; reflection errors are printed and the ids gathered
			// so far are returned.
			for (int i = 0; i < simCount; i++) {
				result.add((String) method2.invoke(telephonemanage, i));
			}
		} catch (NoSuchMethodException | InvocationTargetException
				| IllegalAccessException e) {
			e.printStackTrace();
		}
		return result;
	}

	@SuppressLint("MissingPermission")
	public static String getIMEI(Context context) {
		return "";
	}

	public static String getMyUUID(Context context) {
		return "";
	}

	/**
	 * 判断GPS硬件是否具备
	 */
	public static boolean hasGPS(Context context) {
		LocationManager mLocationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager == null) {
			return false;
		}
		// Only the "gps" provider name counts; network providers do not make this true.
		List<String> names = mLocationManager.getAllProviders();
		if (names == null) {
			return false;
		}
		return names.contains("gps");
	}

	/**
	 * 判断机型是否 root 过滤强root机型
	 */
	public static boolean isRooted() {
		try {
			// True when su ran and the listing printed at least one line; a missing su or any
			// other exception gives false.
			return Terminal("ls /data/").readLine() != null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private static DataInputStream Terminal(String cmd) throws Exception {
		Runtime runtime = Runtime.getRuntime();
		// Starts a su shell and sends it the command over stdin.
		Process proc = runtime.exec("su");

		OutputStream outputStream = proc.getOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(outputStream);

		InputStream inputStream = proc.getInputStream();
		DataInputStream dataInputStream = new DataInputStream(inputStream);

		String command = cmd + "\n";
		dataOutputStream.writeBytes(command);
		dataOutputStream.flush();

		// Sending exit lets the shell end, so waitFor can return instead of blocking on stdin.
		command = "exit\n";
		dataOutputStream.writeBytes(command);
		dataOutputStream.flush();
		proc.waitFor();
		return dataInputStream;
	}

	public static boolean isRoot() {
		boolean bRootFlag = false;
		try {
			// Checks four common su locations; any one existing file makes the result true, and
			// exceptions leave it false.
			if (!(new File("/system/bin/su").exists()
					|| new File("/system/xbin/su").exists()
					|| new File("/system/sbin/su").exists() || new File(
						"/vendor/bin/su").exists())) {
				bRootFlag = false;
			} else {
				bRootFlag = true;
			}
		} catch (Exception e) {
		}
		return bRootFlag;

	}

	/**
	 * 判断 开发者模式 是否打开
	 */
	public static boolean isDevelopModeOpen(Context context){
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
	}

	/**
	 * 打开开发者选项设置页面
	 */
	private void startDevelopmentActivity(Context context){
		// Tries three ways to open developer settings in turn, each only if the previous one
		// threw; if all fail nothing happens.
		try {
			Intent mIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
			context.startActivity(mIntent);
		} catch (Exception e) {
			try {
				ComponentName cn = new ComponentName("com.android.settings","com.android.settings.DevelopmentSettings");
				Intent mIntent = new Intent();
				mIntent.setComponent(cn);
				mIntent.setAction("android.intent.action.View");
				context.startActivity(mIntent);
			} catch (Exception e1) {
				try {
					Intent mIntent = new Intent("com.android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
					context.startActivity(mIntent);
				} catch (Exception e2) {

				}
			}
		}
	}

	/**
	 * 判断设备是否具有方向传感器
	 *
	 * @param context
	 * @return boolean
	 */
	public static boolean hasOrientationSensor(Context context) {
		// 获得传感器管理器对象
		SensorManager sensorManager = (SensorManager) context // SENSOR_SERVICE
				.getSystemService(Context.SENSOR_SERVICE);
		// A null or empty sensor list means no orientation sensor.
		List<Sensor> list = sensorManager
				.getSensorList(Sensor.TYPE_ORIENTATION);
		if (CollectionUtil.isEmpty(list)) {
			return false;
		}
		return true;
	}

	/**
	 * 判断程序是否可能运行在模拟器或多开环境中
	 *
	 * @return true:可能运行在虚拟环境中
	 */
	public static boolean isRunInVirtual(Context context) {
		// A count above 5 returns true at once; otherwise the installed-package scan decides.
		int count = StringUtil.getKeyTime(context.getFilesDir().toString(),
				File.separator);
		Log.d(TAG, "isMockOpen: count=" + count);
		// 判断程序放在data目录下的目录层数是否大于５，大于则可能为模拟器
		if (count > 5) {
			return true;
		} else {
			return checkPkg(context);
		}
	}

	// 已安装包中本应用包名出现多次时视为运行在多开环境中
	private static boolean checkPkg(Context context) {
		if (context == null) {
			return false;
		}
		try {
			boolean type = false;
			int ret = 0;
			String pkg = context.getPackageName();

			// 获取所有已安装程序的包信息
			List<PackageInfo> packageInfos = context.getPackageManager()
					.getInstalledPackages(0);
			// Counts installed packages whose name equals this app's; more than one is treated as
			// a multi-instance environment. Any exception gives false.
			Iterator<PackageInfo> itPkgInfo = packageInfos.iterator();

			while (itPkgInfo.hasNext()) {
				PackageInfo pkgInfo = itPkgInfo.next();
				if (pkg.equals(pkgInfo.packageName)) {
					ret++;
				}
			}
			if (ret > 1) {
				type = true;
			}
			return type;
		} catch (Exception e) {
		}
		return false;
	}

	public static String getApknameByPkgname(Context context, String pkgName) {
		if (context != null && !TextUtils.isEmpty(pkgName)) {

			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			// Returns the label of the first package with the given name; a null context, an empty
			// name or no match gives null. getApknameByPkgname2 does the same scan.
			for (PackageInfo pi : packs) {

			    if (pi.packageName.equals(pkgName)){
			        return  pi.applicationInfo.loadLabel(pm).toString();
                }
			}
		}
		return null;
	}

	public static String getApknameByPkgname2(Context context, String pkgName) {
		if (context != null && !TextUtils.isEmpty(pkgName)) {

			PackageManager pm = context.getPackageManager();
			List<PackageInfo> packs = pm.getInstalledPackages(0);
			for (PackageInfo pi : packs) {
				if (pi.packageName.equals(pkgName)) {
					return pi.applicationInfo.loadLabel(pm).toString();
				}
			}
		}
		return null;
	}

	/**
	 * 判断当前屏幕默认方向
	 * 
	 * @param activity
	 * @return
	 */
	public static int getDefaultOrientation(Activity activity) {
		int width = 0;
		int height = 0;
		WindowManager windowManager = activity.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();

		// At 90 or 270 degrees the display reports swapped sides, so width and height are swapped
		// back; for example 1920x1080 at ROTATION_90 becomes 1080x1920, which is portrait.
		int rotation = display.getRotation();
		switch (rotation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			Log.i(TAG, "Rotation is: 0 or 180");
			width = display.getWidth();
			height = display.getHeight();
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			Log.i(TAG, "Rotation is: 90 or 270");
			width = display.getHeight();
			height = display.getWidth();
			break;
		default:
			break;
		}
		// A square display, or one with an unknown rotation that leaves both sides at 0, returns
		// portrait.
		if (width > height) {
			Log.i(TAG, "Natural Orientation is landscape:" + width + "x"
					+ height);
			return NATURAL_ORIENTATION_LANDSCAPE;
		} else {
			Log.i(TAG, "Natural Orientation is portrait:" + width + "x"
					+ height);
			return NATURAL_ORIENTATION_PORTRAIT;
		}
	}

	/**
	 * 判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
	 * 
	 * @param context
	 * @return true 表示开启
	 */
	public static final boolean isGPSOpen(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// 通过GPS卫星定位
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络确定的位置(也称作AGPS，辅助GPS定位)
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// Either the satellite provider or the network provider being enabled is enough.
		return gps || network;
	}

}
