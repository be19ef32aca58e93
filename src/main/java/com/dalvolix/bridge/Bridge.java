package com.dalvolix.bridge;

import com.dalvolix.device.DeviceItem;
import com.dalvolix.device.DeviceManager;
import com.dalvolix.device.SessionLink;
import com.dalvolix.device.transport.ResponseFuture;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries commands to every connected device of the manager.
 */
public class Bridge {
	private final String tag = getClass().getSimpleName();
	private final DeviceManager manager;

	public Bridge(DeviceManager manager) {
		this.manager = manager;
	}

	/**
	 * Lets the writer queue its commands, then sends them in order.
	 */
	public void execute(CommandWriter writer) {
		CommandQueue queue = new CommandQueue();
		writer.write(queue);
		for (CommandSender command : queue.commands)
			send(command);
	}

	/**
	 * Sends the command to each connected device at once and waits for their replies; a device
	 * that fails is only logged.
	 */
	public void send(CommandSender command) {
		List<ResponseFuture> replies = new ArrayList<ResponseFuture>();
		for (DeviceItem item : manager.getItems()) {
			SessionLink link = item.getLink();
			ResponseFuture reply = link == null ? null : link.send(command);
			if (reply != null)
				replies.add(reply);
		}
		for (ResponseFuture reply : replies) {
			try {
				reply.await(5);
			} catch (Exception e) {
				Log.debug(tag, command.getName() + " failed: " + e);
			}
		}
	}

	/**
	 * Forgets a saved device.
	 */
	public void remove(String pairingInfo) {
		manager.remove(pairingInfo);
	}
}
