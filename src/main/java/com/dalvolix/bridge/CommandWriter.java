/*
 * Callback that fills a CommandQueue; Bridge.execute then sends each queued command in order.
 */
package com.dalvolix.bridge;

public interface CommandWriter {
	void write(CommandQueue output);
}
