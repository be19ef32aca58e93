/*
 * Sends opcode (byte) 255, which is -1, with no payload. When the return code is 0, it reads a
 * fixed 10-byte reply and passes that array to the handler.
 */
package com.dalvolix.device.protocol.command.control;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

import java.io.IOException;
import java.io.InputStream;

public class ReadTenBytes extends CommandSender {

	public ReadTenBytes() {
		super((byte) 255);
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) throws IOException {
		InputStream in = reader.getInputStream();
		boolean result = true;

		if (returnCode == 0) {
			byte check[] = new byte[10];
			// A short or failed read (negative result from readFully) returns false and the
			// handler is not called.
			result = readFully(in, check, 10) < 0 ? false : handler.onResult(check);
		} else {
			// On a non-zero return code nothing is read and the handler receives null.
			result = handler.onResult(null);
		}
		return result;
	}

}
