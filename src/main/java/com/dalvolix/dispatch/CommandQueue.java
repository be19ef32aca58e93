package com.dalvolix.dispatch;

/**
 * Runs posted tasks in the order they were posted.
 */
public interface CommandQueue {
	void post(CommandTask task);
}
