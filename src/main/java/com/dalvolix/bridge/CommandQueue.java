package com.dalvolix.bridge;

import com.dalvolix.protocol.command.sender.CommandSender;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands a CommandWriter queues for one Bridge.execute, in order.
 */
public class CommandQueue {
	final List<CommandSender> commands = new ArrayList<CommandSender>();

	public void add(CommandSender command) {
		commands.add(command);
	}
}
