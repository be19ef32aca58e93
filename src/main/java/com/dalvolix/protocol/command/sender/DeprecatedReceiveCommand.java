package com.dalvolix.protocol.command.sender;

import com.dalvolix.io.Connection;
import com.dalvolix.device.protocol.command.file.ReceiveDataCommand;
import com.dalvolix.protocol.command.InvalidCommandException;
import com.dalvolix.protocol.handler.ResultHandler;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Area-data request of an older version (opcode 19, same payload as ReceiveDataCommand). A device
 * that no longer serves that version answers DEPRECATED, and processDeprecated may forward the
 * request in another form over the same connection. Any other answer is read as
 * ReceiveDataCommand reads it.
 */
public abstract class DeprecatedReceiveCommand extends CommandSender {
	public static final byte DEPRECATED = (byte) 0xFC;

	protected final String logTag = getClass().getSimpleName();
	private final int areaAddress;
	private final int timeout;
	private final OutputStream output;
	private final byte version;
	private Connection connection;

	/**
	 * A null output makes the data land in a temp file.
	 */
	protected DeprecatedReceiveCommand(int areaAddress, int timeout, OutputStream output, byte version)
			throws InvalidCommandException {
		super((byte) 19);
		this.areaAddress = areaAddress;
		this.timeout = timeout;
		this.output = output;
		this.version = version;
		beginPayload();
		putInt(688134456);
		putInt(areaAddress);
		putInt(timeout);
		putByte(version);
		endPayload();
	}

	protected abstract boolean processDeprecated(ResultHandler handler, Connection reader);

	@Override
	protected final boolean process(byte returnCode, ResultHandler handler, Connection reader)
			throws IOException {
		connection = reader;
		if (returnCode == DEPRECATED)
			return processDeprecated(handler, reader);
		CommandSender receiver;
		try {
			receiver = isFileTarget() ? new ReceiveDataCommand(version, areaAddress, timeout)
					: new ReceiveDataCommand(version, areaAddress, timeout, output);
		} catch (InvalidCommandException e) {
			return false;
		}
		return receiver.process(returnCode, handler, reader);
	}

	/**
	 * Sends the given command over the connection of this reply and reads its reply into handler.
	 */
	protected final boolean forward(CommandSender command, ResultHandler handler) {
		try {
			return command.exchange(connection, handler);
		} catch (IOException e) {
			return false;
		}
	}

	protected final boolean isFileTarget() {
		return output == null;
	}

	protected final int getAreaAddress() {
		return areaAddress;
	}

	protected final int getTimeout() {
		return timeout;
	}

	protected final OutputStream getOutput() {
		return output;
	}
}
