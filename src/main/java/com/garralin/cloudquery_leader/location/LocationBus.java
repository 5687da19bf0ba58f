/*
 * Static fan-out of the current position. Callers register Observers, and init stores a Context.
 * emit then posts work to that Activity's UI thread, which hands each observer a freshly built
 * BeanLocation and stamps the app's MyLocationOverlay with the current time. init must come first
 * and must receive an Activity, because emit casts the stored Context.
 */
package com.garralin.cloudquery_leader.location;

import android.app.Activity;
import android.content.Context;

import com.garralin.cloudquery_leader.app.SurveyApp;
import com.garralin.cloudquery_leader.util.GpsUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationBus {
	private static List<Observer> observers = new ArrayList<Observer>();
	private static Context mContext;

	public interface Observer {
		void observer(BeanLocation location);
	}

	/***
	 * 横滚角、俯仰角
	 */
	public static double henggunjiao, fuyangjiao;

	public static void init(Context con) {
		mContext = con;
	}

	public static void observer(Observer observer) {
		observers.add(observer);
	}

	public static void unObserver(Observer observer) {
		observers.remove(observer);
	}

	public static void emit() {
		// Before init, emit does nothing.
		if(mContext == null) {
			return;
		}
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Iterates over a copy, so an observer may register or unregister during its
				// callback without a ConcurrentModificationException; each observer gets its own
				// getNowLocation result.
				for (Observer observer : new ArrayList<Observer>(observers)) {
					observer.observer(getNowLocation());
				}
				
				MyLocationOverlay lo = ((SurveyApp) mContext.getApplicationContext()).getMyLocationOverlay();
				if(lo != null){
					lo.setLastLocationTime(System.currentTimeMillis());
				}
			}
		});
	}

	public static BeanLocation getNowLocation() {
		BeanLocation bl = null;
		if (SurveyApp.nowLocationWay == SurveyApp.LocationWay.GPS) {
			bl = GpsUtils.getInstance(mContext).getBeanLocation();
		} else {
			bl = new BeanLocation();
		}
		// A reading whose time is more than 30000 ms before now is swapped for a new BeanLocation,
		// so a stale GPS fix is not passed on.
		if ((System.currentTimeMillis() - bl.getTime()) > 30*1000)// 如果30秒内没得到新的GPS消息，则初始化。时间是从1970年开始的。
		{
			bl = new BeanLocation();
		}
		return bl;
	}
}
