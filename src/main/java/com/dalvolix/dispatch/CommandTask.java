/*
 * Unit of work posted to a CommandQueue; it sends its commands into the given sink.
 */
package com.dalvolix.dispatch;

public interface CommandTask {
	void execute(CommandSink sink);
}
