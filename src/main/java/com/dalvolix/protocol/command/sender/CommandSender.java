package com.dalvolix.protocol.command.sender;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.handler.ResultHandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One command: a frame of opcode, 2-byte payload length and payload, then its reply. Without
 * take-over the reply starts with a return code that goes to process; with take-over
 * processReply reads the whole reply.
 */
public abstract class CommandSender {
	private final byte opcode;
	private ByteArrayOutputStream payloadBytes;
	private DataOutputStream payload;
	private byte[] frame;
	private boolean takeOver;
	private boolean retryable = true;

	protected CommandSender(byte opcode) {
		this.opcode = opcode;
		this.frame = new byte[] { opcode, 0, 0 };
	}

	protected final void beginPayload() {
		payloadBytes = new ByteArrayOutputStream();
		payload = new DataOutputStream(payloadBytes);
	}

	protected final void putByte(byte value) {
		payloadBytes.write(value);
	}

	protected final void putBoolean(boolean value) {
		payloadBytes.write(value ? 1 : 0);
	}

	protected final void putInt(int value) {
		try {
			payload.writeInt(value);
		} catch (IOException e) {
			// a ByteArrayOutputStream does not fail
		}
	}

	protected final void putBytes(byte[] data) {
		payloadBytes.write(data, 0, data.length);
	}

	protected final void endPayload() {
		byte[] body = payloadBytes.toByteArray();
		frame = new byte[body.length + 3];
		frame[0] = opcode;
		frame[1] = (byte) (body.length >> 8);
		frame[2] = (byte) body.length;
		System.arraycopy(body, 0, frame, 3, body.length);
		payloadBytes = null;
		payload = null;
	}

	protected final void setTakeOver(boolean takeOver) {
		this.takeOver = takeOver;
	}

	protected final void setRetryable(boolean retryable) {
		this.retryable = retryable;
	}

	public final boolean isRetryable() {
		return retryable;
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	/**
	 * Reads what follows the return code and reports the result to the handler. False when the
	 * reply ended before it was complete.
	 */
	protected abstract boolean process(byte returnCode, ResultHandler handler, Connection reader)
			throws IOException;

	/**
	 * Reads the whole reply of a take-over command.
	 */
	protected boolean processReply(ResultHandler handler, Connection reader) throws IOException {
		return false;
	}

	/**
	 * Sends the frame and reads the reply. False when the connection ended before the reply.
	 */
	public final boolean exchange(Connection connection, ResultHandler handler) throws IOException {
		OutputStream out = connection.getOutputStream();
		out.write(frame);
		out.flush();
		if (takeOver)
			return processReply(handler, connection);
		int returnCode = connection.getInputStream().read();
		return returnCode != -1 && process((byte) returnCode, handler, connection);
	}

	/**
	 * Reads exactly length bytes; -1 when the stream ends first.
	 */
	protected static int readFully(InputStream in, byte[] buffer, int length) throws IOException {
		int read = 0;
		while (read < length) {
			int n = in.read(buffer, read, length - read);
			if (n < 0)
				return -1;
			read += n;
		}
		return read;
	}

	/**
	 * Copies a block of a 4-byte length and that many bytes to out, taking at most timeout
	 * seconds when timeout is positive. Returns the byte count, or -1 when the stream ends or the
	 * time runs out first.
	 */
	protected static int transfer(InputStream in, OutputStream out, int timeout) throws IOException {
		long deadline = System.currentTimeMillis() + timeout * 1000L;
		int remaining;
		try {
			remaining = new DataInputStream(in).readInt();
		} catch (EOFException e) {
			return -1;
		}
		int total = remaining;
		byte[] buffer = new byte[8192];
		while (remaining > 0) {
			if (timeout > 0 && System.currentTimeMillis() > deadline)
				return -1;
			int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0)
				return -1;
			out.write(buffer, 0, n);
			remaining -= n;
		}
		out.flush();
		return total;
	}
}
