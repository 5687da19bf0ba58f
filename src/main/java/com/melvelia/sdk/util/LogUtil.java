/*
 * Wraps android.util.Log with a default tag and an optional caller-location prefix. The w, v, d
 * and i levels log only after setDebugable(true) has been called, while e, wtf and the stack-trace
 * printers always log. Every level funnels into its three-argument form, which can prepend
 * printLineNum's "[File:line]" and always appends a newline.
 */
package com.melvelia.sdk.util;

import android.util.Log;

/**
 * 自定义log输出
 */
public class LogUtil {

	public static final String TAG = "qxwz-sdk";
	private static boolean isDebug = false;


	/**设置是否是调试模式
	 * @param debugable true为是调设模式, false为生用模式*/
	public static void setDebugable(boolean debugable) {
		// The OR makes debug mode sticky: once enabled, passing false leaves it on for the rest of
		// the process.
		isDebug = debugable || isDebug;
	}

	/**判断是否是调试模式
	 * @return true为是调设模式, false为生用模式*/
	private static boolean isDebug() {
		return isDebug;
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void w(String tag, String msg) {
		w(tag, msg, false);
	}

	public static void w(String tag, String msg, boolean showFlowNumber) {
		if (!isDebug()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (showFlowNumber)
			sb.append(printLineNum());
		Log.w(tag, sb.append(msg).append("\n").toString());
	}

	public static void w(String msg, boolean showFlowNumber) {
		w(TAG, msg, showFlowNumber);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		e(tag, msg, false);
	}

	/**
	 * There is no isDebug check here, so errors are logged with debug mode off too.
	 */
	public static void e(String tag, String msg, boolean showFlowNumber) {
		StringBuilder sb = new StringBuilder();
		if (showFlowNumber)
			sb.append(printLineNum());
		Log.e(tag, sb.append(msg).append("\n").toString());
	}

	public static void e(String msg, boolean showFlowNumber) {
		e(TAG, msg, showFlowNumber);
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		v(tag, msg, false);
	}

	public static void v(String tag, String msg, boolean showFlowNumber) {
		if (!isDebug()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (showFlowNumber)
			sb.append(printLineNum());
		Log.v(tag, sb.append(msg).append("\n").toString());
	}

	public static void v(String msg, boolean showFlowNumber) {
		v(TAG, msg, showFlowNumber);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void d(String tag, String msg) {
		d(tag, msg, false);
	}

	public static void d(String tag, String msg, boolean showFlowNumber) {
		if (!isDebug()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (showFlowNumber)
			sb.append(printLineNum());
		Log.d(tag, sb.append(msg).append("\n").toString());
	}

	public static void d(String msg, boolean showFlowNumber) {
		d(TAG, msg, showFlowNumber);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		i(tag, msg, false);
	}

	public static void i(String tag, String msg, boolean showFlowNumber) {
		if (!isDebug()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		if (showFlowNumber)
			sb.append(printLineNum());
		Log.i(tag, sb.append(msg).append("\n").toString());
	}

	public static void i(String msg, boolean showFlowNumber) {
		i(TAG, msg, showFlowNumber);
	}

	public static void wtf(String msg) {
		wtf(TAG, msg);
	}

	public static void wtf(String tag, String msg) {
		wtf(tag, msg, false);
	}

	/**
	 * Like e, this logs whether or not debug mode is on.
	 */
	public static void wtf(String tag, String msg, boolean showFlowNumber) {
		StringBuilder sb = new StringBuilder();
		if (showFlowNumber)
			sb.append(printLineNum());
		Log.wtf(tag, sb.append(msg).append("\n").toString());
	}

	public static void wtf(String msg, boolean showFlowNumber) {
		wtf(TAG, msg, showFlowNumber);
	}

	
	/**
	 * 调用这个函数打印当前的函数调用堆栈到log中
	 */
	public static void printCallStacks() {
		printCallStacks(TAG);
	}
	
	/**
	 * The parameter named TAG hides the class constant, so the given tag is used.
	 */
	public static void printCallStacks(String TAG) {
		// A new Throwable captures the current stack, so the trace starts here and lists every
		// caller.
		Log.w(TAG, Log.getStackTraceString(new Throwable()));
	}
	
	
	/**
	 * 打印异常堆栈
	 * 
	 * @param e
	 */
	public static void printExcepitonCallstacks(Exception e) {
		// Always logged at warn level under the default tag, whatever the debug setting.
		Log.w(TAG, Log.getStackTraceString(e));
	}

	private static String printLineNum() {
		StringBuilder sb = new StringBuilder();

		Exception exception = new Exception();
		StackTraceElement[] stacks = exception.getStackTrace();
		for (StackTraceElement stackTraceElement : stacks) {
			if (stackTraceElement.getFileName().contains(
					LogUtil.class.getSimpleName())) {
				continue;
			}
			sb.append("[");
			sb.append(stackTraceElement.getFileName());
			sb.append(":");
			sb.append(stackTraceElement.getLineNumber());
			sb.append("]");
			break;
		}
		// If every frame is skipped, the empty string is returned and the message gets no prefix.
		return sb.toString();

	}

}
