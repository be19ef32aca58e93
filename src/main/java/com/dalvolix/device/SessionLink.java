package com.dalvolix.device;

import com.dalvolix.device.transport.ResponseFuture;
import com.dalvolix.protocol.StreamingDeviceApi;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.service.PairConnection;

/**
 * A connected device: its pair connection and the client session that runs commands over it.
 */
public class SessionLink {
	private final PairConnection connection;
	private final ClientSession session;

	public SessionLink(PairConnection connection) {
		this.connection = connection;
		this.session = new ClientSession(this);
		session.open(connection);
	}

	public StreamingDeviceApi getApi() {
		return session.getApi();
	}

	/**
	 * Queues one command; null when the session is closed.
	 */
	public ResponseFuture send(CommandSender command) {
		return session.send(command);
	}

	public boolean isAlive() {
		return session.isOpen() && connection.isAlive();
	}

	public void close() {
		session.shutdown();
		connection.close();
	}
}
