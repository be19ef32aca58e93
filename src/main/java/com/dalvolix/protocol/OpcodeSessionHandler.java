package com.dalvolix.protocol;

import com.dalvolix.device.protocol.command.OpcodeReceiver;
import com.dalvolix.device.transport.SessionHandler;
import com.dalvolix.device.transport.SessionManager;
import com.dalvolix.service.PairConnection;
import com.dalvolix.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one opcode per call, hands it to its receiver, then queues itself again to read the next
 * opcode until stop() is called.
 */
public class OpcodeSessionHandler implements SessionHandler {
	private Map opcodeMap = new HashMap();
	private Dispatcher dispatcher;
	private volatile boolean running = true;
	private String tag;
	
	public final boolean isRunning() {
		return running;
	}

	public final void stop() {
		running = false;
	}

	public final Dispatcher getDispatcher() {
		return dispatcher;
	}

	private OpcodeReceiver findHandler(int opcode) {
		Log.debug(tag, "OPCODE="+opcode);
		// The map is keyed by Byte, so the 0..255 value from read() is narrowed. For example, 240
		// is looked up as (byte) -16.
		return (OpcodeReceiver) opcodeMap
				.get(Byte.valueOf((byte) opcode));
	}

	@Override
	public boolean handleSession(SessionManager manager, PairConnection connection)
			throws IOException {
		Log.debug(tag, "Start Session");
		// Blocks until a byte arrives. -1 means end of stream, and returning false ends the
		// session.
		int code = connection.getInputStream().read();
		if (code == -1) {
			Log.debug(tag, "Network EOF while waiting for an opcode");
			return false;
		} else {
			OpcodeReceiver receiver = findHandler(code);
			if (receiver != null) {
				manager.enqueue(receiver);
			} else {
				Log.debug(tag, "No Receiver " + code);
				// answer 1 when no receiver is registered for the opcode
				connection.getOutputStream().write(1);
			}
			// Queued after the receiver, so the next read is queued behind that receiver's work;
			// after stop() no next read is queued.
			if (running)
				manager.enqueue(this);
		}
		return true;
	}
}
