package com.dalvolix.dispatch;

import com.dalvolix.protocol.command.sender.CommandSender;

/**
 * Where a task's commands go.
 */
public interface CommandSink {
	void send(CommandSender command);
}
