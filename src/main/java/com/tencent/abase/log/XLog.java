/*
 * Routes log text to a native logger along with a numeric priority, and the two-argument overloads
 * put the tag in square brackets in front of the message.
 */
package com.tencent.abase.log;

public class XLog {

	private static native void nativeXLog(int priority, String message);

	/**
	 * 打印日志支持的优先级常量
	 */
	class ALogPriority {
		public final static int DEBUG = 0;
		public final static int INFO = 1;
		public final static int WARNING = 2;
		public final static int EVENT = 3;
		public final static int ERROR = 4;
		public final static int NONE = 5;
	}

	public static void d(String text) {
		nativeXLog(ALogPriority.DEBUG, text);
	}

	public static void i(String text) {
		nativeXLog(ALogPriority.INFO, text);
	}

	public static void w(String text) {
		nativeXLog(ALogPriority.WARNING, text);
	}

	public static void e(String text) {
		nativeXLog(ALogPriority.ERROR, text);
	}

	public static void d(String tag, String text) {
		// With tag "net" and text "ok" the native call receives "[net]ok", with no space between
		// the bracket and the text.
		nativeXLog(ALogPriority.DEBUG, "[" + tag + "]" + text);
	}

	public static void i(String tag, String text) {
		nativeXLog(ALogPriority.INFO, "[" + tag + "]" + text);
	}

	public static void w(String tag, String text) {
		nativeXLog(ALogPriority.WARNING, "[" + tag + "]" + text);
	}

	public static void e(String tag, String text) {
		nativeXLog(ALogPriority.ERROR, "[" + tag + "]" + text);
	}

}
