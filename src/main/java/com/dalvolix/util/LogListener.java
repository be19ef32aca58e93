package com.dalvolix.util;

/**
 * Receives every message that Log prints while logging is enabled.
 */
public interface LogListener {
	void onLog(String source, String message);
}
