/*
 * Sends two bytes under opcode 96 and, on a zero return code, reads back one unsigned byte as an
 * Integer between 0 and 255.
 */
package com.dalvolix.device.protocol.command.read;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

import java.io.IOException;
import java.io.InputStream;

public final class ByteReader extends CommandSender {

	public ByteReader(byte first, byte second) {
		super((byte) 96);
		beginPayload();
		// The bytes are written in reverse argument order: second goes out before first.
		putByte(second);
		putByte(first);
		endPayload();
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) throws IOException {
		InputStream in = reader.getInputStream();

		boolean result = true;

		if (returnCode == 0) {
			int c = in.read();
			// Masking gives an unsigned value; end of stream returns false and the handler is not
			// called.
			result = (c == -1) ? false : handler.onResult(Integer.valueOf(c & 0xFF));
		} else {
			// A non-zero return code is reported as -1, which cannot be confused with a real byte
			// value between 0 and 255.
			result = handler.onResult(Integer.valueOf(-1));
		}

		return result;
	}

}
