/*
 * Requests a block of area data under opcode 19 and moves the bytes that follow a zero return code
 * to a destination. The constructor that was used decides the destination. With no stream, the
 * data goes to a new temp file and the handler receives the File, or null. With a caller stream,
 * the data is copied into it and the handler receives TRUE or FALSE. In both cases, a failed
 * transfer first sends a CleanerRequest to the handler.
 */
package com.dalvolix.device.protocol.command.file;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.InvalidCommandException;
import com.dalvolix.protocol.command.sender.CleanerRequest;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;
import com.dalvolix.util.FileUtil;
import com.dalvolix.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReceiveDataCommand extends CommandSender {

	private final String tag = getClass().getSimpleName();

	/**
	 * Null only when the three-argument constructor was used, because the four-argument
	 * constructor rejects null. This field alone selects the path taken in process.
	 */
	private final OutputStream output;
	private final int timeout;

	public ReceiveDataCommand(byte version, int areaAddress, int timeout) {
		super((byte) 19);
		beginPayload();
		// Both constructors write the same payload layout: a fixed int, the area address, the
		// timeout and the version byte. The timeout is also kept as a field so it can bound the
		// transfer.
		putInt(688134456);
		putInt(areaAddress);
		putInt(timeout);
		putByte(version);
		endPayload();
		output = null;
		this.timeout = timeout;
	}

	public ReceiveDataCommand(byte version, int areaAddress, int timeout, OutputStream output) throws InvalidCommandException {
		super((byte) 19);
		if (output == null) {
			throw new InvalidCommandException();
		}
		this.output = output;
		this.timeout = timeout;
		beginPayload();
		putInt(688134456);
		putInt(areaAddress);
		putInt(timeout);
		putByte(version);
		endPayload();
	}

	private boolean saveToFile(byte returnCode, ResultHandler handler, InputStream in, OutputStream out) throws IOException {
		boolean flag = true;
		if (returnCode == 0) {
			File temp = FileUtil.createTempFile();
			// The file stream is wrapped in an 8192-byte buffer. It is closed on both the success
			// and failure branches, so buffered bytes reach the file before the File is handed
			// out.
			BufferedOutputStream buffered = new BufferedOutputStream(new FileOutputStream(temp), 8192);
			if (transfer(in, buffered, timeout) < 0) {
				buffered.close();
				Log.debug(tag, getName() + "Return Code =" + returnCode + ", receiving data timeout or disconnected");
				Log.debug(tag, "@@@@@@@@@@@@@@@ Enabling Cleaner @@@@@@@@@@@@@@@");
				// On failure, the handler receives the CleanerRequest first and then null. Only
				// the second call's return value is kept.
				handler.onResult(new CleanerRequest());
				flag = handler.onResult(null);
			} else {
				buffered.close();
				flag = handler.onResult(temp);
			}
		} else {
			Log.debug(tag, getName() + "Return Code =" + returnCode);
			flag = handler.onResult(null);
		}
		return flag;
	}

	private boolean streamToOutput(byte returnCode, ResultHandler handler, InputStream in, OutputStream out) throws IOException {
		boolean flag = true;
		if (returnCode == 0) {
			// The caller's stream is written to, not closed, so the caller remains its owner.
			if (transfer(in, output, timeout) < 0) {
				Log.debug(tag, "@@@@@@@@@@@@@@@ Enabling Cleaner @@@@@@@@@@@@@@@");
				handler.onResult(new CleanerRequest());
				flag = handler.onResult(Boolean.FALSE);
			} else {
				flag = handler.onResult(Boolean.TRUE);
			}
		} else {
			Log.debug(tag, getName() + "Return Code =" + returnCode);
			flag = handler.onResult(Boolean.FALSE);
		}
		return flag;
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) throws IOException {
		InputStream in = reader.getInputStream();
		OutputStream out = reader.getOutputStream();
		// Both helpers also receive the connection's output stream, although data moves only from
		// in to the chosen destination.
		return (output == null) ? saveToFile(returnCode, handler, in, out) : streamToOutput(returnCode, handler, in, out);
	}

}
