/*
 * Static logger shared by the whole library; every call funnels into print, which checks the
 * enabled flag, writes to standard output and then forwards the same text to the current listener.
 */
package com.dalvolix.util;

/**
 * Library log. Messages go to standard output and to the listener, only while enabled.
 */
public final class Log {
	private static volatile boolean enabled = true;
	private static volatile LogListener listener;

	private Log() {
	}

	public static void setEnabled(boolean enabled) {
		Log.enabled = enabled;
	}

	public static void setListener(LogListener listener) {
		Log.listener = listener;
	}

	public static void print(String tag, Object message) {
		if (!enabled)
			return;
		String text = String.valueOf(message);
		System.out.println(tag + ": " + text);
		// Read the volatile field once into a local, so a concurrent setListener(null) between the
		// null check and the call cannot turn into a call on null.
		LogListener l = listener;
		if (l != null)
			l.onLog(tag, text);
	}

	/**
	 * Has no level of its own; it prints exactly as print does.
	 */
	public static void debug(String tag, Object message) {
		print(tag, message);
	}

	/**
	 * The message is the throwable's toString, so no stack trace is printed.
	 */
	public static void error(String tag, Throwable error) {
		print(tag, error);
	}
}
