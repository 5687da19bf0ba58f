/*
 * Runs the SDK's lifecycle and position-input calls through one singleton that forwards each
 * request to a background HandlerThread, where NativeHandler calls the matching JNICall method and
 * stores its return code in that request's NativeFlag. The calling thread posts a Message and then
 * blocks on the same flag in sdkSendMessageSync until the handler notifies it or the wait times
 * out, and then reads the flag's rescode. sdkInit must succeed first because it creates the
 * handler; before that, and after a successful sdkFinal, the other calls return -12. sdkStart and
 * sdktick also run a TickThread that keeps posting MSG_TICK while tickActive is true, and sdkStop
 * and sdkFinal clear it.
 */
package com.fenvanex.sdk.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.fenvanex.sdk.conf.SdkConf;
import com.fenvanex.sdk.utils.LogUtils;

/**
 * 外部用的方法，管理sdk 接口,抽离出来
 */

public class FenvanexSDKManagerImp implements IFenvanexSDKManager {

	private static final String TAG = "FenvanexSDKManagerImp";
	/**
	 * Message codes for NativeHandler's switch; each code pairs with one NativeFlag below.
	 */
	private static final int MSG_INIT 		= 0;
	private static final int MSG_START 	= 1;
	private static final int MSG_FINAL 	= 3;
	private static final int MSG_STOP 		= 2;
	private static final int MSG_GGA_STR 	= 4;
	private static final int MSG_GGA 		= 5;
	private static final int MSG_TICK 		= 6;
	private static final int MSG_GEO =  7;

	private HandlerThread mHandlerThread;
	private NativeHandler mNativeHandler;

	/**
	 * One lock object per message type, so a caller waits only on the flag that its own message's
	 * case notifies; the handler sets rescode inside the same synchronized block before notify.
	 */
	private final NativeFlag initFlag = new NativeFlag("c");
	private final NativeFlag startFlag = new NativeFlag("b");
	private final NativeFlag stopFlag = new NativeFlag("e");
	private final NativeFlag finalFlag = new NativeFlag("x");
	private final NativeFlag ggaStrFlag = new NativeFlag("r");
	private final NativeFlag ggaFlag = new NativeFlag("f");
	private final NativeFlag tickFlag = new NativeFlag("k");
	private final NativeFlag geoFlag = new NativeFlag("g");

	/**
	 * Volatile because caller threads write it and TickThread's loop condition reads it.
	 */
	private volatile boolean tickActive = false;    //tick线程是否继续运行
	private TickThread tickThread;

	/**
	 * INSTANCE is built when getInstance first touches this holder class, and class initialisation
	 * runs only once.
	 */
	private static class FenvanexSDKManagerImpHolder {
		private static FenvanexSDKManagerImp INSTANCE = new FenvanexSDKManagerImp();
	}

	private FenvanexSDKManagerImp() {
	}

	public static FenvanexSDKManagerImp getInstance() {
		return FenvanexSDKManagerImpHolder.INSTANCE;
	}

	/**
	 *
	 * @return 0 成功   非0 失败
	 */
	@Override
	public int sdkInit(final SdkConf sdkConf) {
		if(sdkConf == null){
			throw new RuntimeException("SDK config can not be null!");
		}
		// A non-null handler means init already succeeded, so a second call returns -11 without
		// touching the native side.
		if (mNativeHandler == null) {
			// c runs on the caller's thread; on a non-zero result nothing is started and
			// mNativeHandler stays null, so init can be called again.
			initFlag.rescode = JNICall.c(sdkConf);
			if (initFlag.rescode != 0) {
				return initFlag.rescode;
			}
			mHandlerThread = new HandlerThread("native_handler");
			mHandlerThread.start();
			mNativeHandler = new NativeHandler(mHandlerThread.getLooper());
			// MSG_INIT does no native work and only notifies initFlag, so the value returned is
			// the 0 that c already stored.
			return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_INIT, initFlag.rescode), initFlag);
		} else {
			return  -11;
		}
	}

	/*
     * 定义main线程与handleThread同步, 最多等待500ms
         * @param message
         * @return 0 sucess  non 0 failed
         */
	private int sdkSendMessageSync(Message msg, NativeFlag initFlag) {
		int rescode;
		// The message is sent while this thread holds the flag's lock, so the handler thread
		// cannot enter its synchronized block and notify until wait releases the lock.
		synchronized (initFlag) {
			mNativeHandler.sendMessage(msg);
			try {
				// On timeout or interrupt, rescode still holds whatever was last stored in this
				// flag.
				initFlag.wait(500);
			} catch (InterruptedException e) {
				LogUtils.e("Error on wait init :" + e);
			}
			rescode = initFlag.rescode;

		}
		return  rescode;
	}

	@Override
	public String sdkGetVer() {
		return "1.1.3";
	}

	@Override
	public int sdkStart() {
		if (mNativeHandler == null) {
			return -12;
		}

		// When the tick loop is off, a thread is created if there is none, a live thread still
		// finishing its last pass is kept running, and a terminated one is replaced.
		if(!tickActive){
			if(tickThread == null ){
				tickThread = new TickThread("tickThread");
				tickThread.start();
				tickActive = true;
			}else if(tickThread.isAlive()){
				tickActive = true;
			}else if(tickThread.getState() == Thread.State.TERMINATED){
				tickThread = null;
				tickThread = new TickThread("tickThread");			//终止的线程不能重复start
				tickThread.start();
				tickActive = true;
			}
		}
		return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_START), startFlag);
	}

	@Override
	public int sdkStop() {
		if (mNativeHandler == null) {
			return -12;
		}

		// Clearing the flag lets TickThread leave its loop after the current sleep; the thread is
		// not interrupted here.
		if (tickActive) {
			tickActive = false;
		}
		return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_STOP), stopFlag);
	}

	@Override
	public int sdkFinal() {
		if (mNativeHandler == null) {
			return -12;
		}

		// The interrupt wakes the thread from its 80 ms sleep, and with tickActive already false
		// its loop then ends; the reference is dropped either way.
		if (tickThread != null) {
			if (tickThread.isAlive()) {
				if (tickActive) {
					tickActive = false;
				}
				tickThread.interrupt();
			}
			tickThread = null;
		}

		int rc = sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_FINAL), finalFlag);
		// The handler thread is torn down only on success, so after a failure sdkFinal can be
		// called again; removeCallbacksAndMessages(null) first drops any queued ticks or requests.
		if (rc == 0) {
			mNativeHandler.removeCallbacksAndMessages(null);
			mHandlerThread.quit();
			mNativeHandler = null;
			mHandlerThread = null;
		}
		return rc;
	}

	@Override
	public int sdkSendGeo(double lat, double lon, int speed) {
		if (mNativeHandler == null) {
			return -12;
		}
		// Latitude and longitude travel in obj as an array and speed in arg1; the MSG_GEO case
		// unpacks them in that order.
		double[] data = {lat,lon};
		Message msg = mNativeHandler.obtainMessage(MSG_GEO);
		msg.arg1 = speed;
		msg.obj = data;

		return sdkSendMessageSync(msg, geoFlag);
	}

	@Override
	public int sdkSendGGA(double lat, double lon, double hei) {
		if (mNativeHandler == null) {
			return -12;
		}
		// The MSG_GGA case reads indices 0, 1 and 2 back as the three arguments of f.
		double[] data = {lat,lon,hei};
		return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_GGA, data), ggaFlag);
	}

	@Override
	public int sdkSendGGAStr(String gga) {
		if (mNativeHandler == null) {
			return -12;
		}
		return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_GGA_STR, gga), ggaStrFlag);
	}

	public int sdktick() {
		if (mNativeHandler == null) {
			return -12;
		}
		// Unlike sdkStart, any thread that is not alive is replaced here, and tickActive is set in
		// every branch.
		if (!tickActive) {
			if (tickThread == null || !tickThread.isAlive()) {
				tickThread = new TickThread("tickThread");
				tickThread.start();
			}
			tickActive = true;
		}
		// This call waits for its own tick, while ticks posted by TickThread are not waited for
		// but write to the same tickFlag.
		return sdkSendMessageSync(mNativeHandler.obtainMessage(MSG_TICK), tickFlag);
	}

	private class NativeHandler extends Handler {
		public NativeHandler(Looper loop) {
			super(loop);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_INIT:
					synchronized (initFlag) {
						initFlag.notify();
					}
					break;
				case MSG_START:
					synchronized (startFlag) {
						startFlag.rescode = JNICall.b();
						startFlag.notify();
					}
					break;
				case MSG_STOP:
					synchronized (stopFlag){
						stopFlag.rescode = JNICall.e();
						stopFlag.notify();
					}
					break;
				case MSG_FINAL:
					synchronized (finalFlag){
						finalFlag.rescode = JNICall.x();
						finalFlag.notify();
					}
					break;
				case MSG_GGA_STR:
					String str = (String) msg.obj;
					synchronized (ggaStrFlag){
						ggaStrFlag.rescode = JNICall.r(str);
						ggaStrFlag.notify();
					}
					break;
				case MSG_TICK:
					// k()'s return value is stored in tickFlag, so a tick reports its result.
					synchronized (tickFlag){
						tickFlag.rescode = JNICall.k();
						tickFlag.notify();
					}
					break;
				case MSG_GGA:
					double[] dataGga = (double[]) msg.obj;
					synchronized (ggaFlag){
						ggaFlag.rescode = JNICall.f(dataGga[0],dataGga[1],dataGga[2]);
						ggaFlag.notify();
					}
					break;
				case MSG_GEO:
					int speed = msg.arg1;
					double[] data = (double[]) msg.obj;
					synchronized (geoFlag){
						geoFlag.rescode = JNICall.g(data[0],data[1],speed);
						geoFlag.notify();
					}
					break;
			}
		}
	}

	public class TickThread extends Thread{
		TickThread(String name){
			super(name);
		}
		public void run(){
			// The do-while posts one tick before tickActive is first checked, and it checks only
			// after each 80 ms sleep, so a stop takes effect within about one interval.
			do{
				try{
					if(mNativeHandler != null){
						Message msgTick = mNativeHandler.obtainMessage(MSG_TICK);
						mNativeHandler.sendMessage(msgTick);
					}
					sleep(80);
				} catch (InterruptedException e) {
					// An interrupt is only logged; whether the loop continues still depends on
					// tickActive.
					LogUtils.ii(TAG,"tickThread is interrupt");
				}
			}while (tickActive);
		}
	}
}
