/*
 * Builds a command carrying a single byte under opcode 65. It reports success as a Boolean that is
 * true only for return code 0.
 */
package com.dalvolix.device.protocol.command.bytecmd;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

public final class ByteCommand extends CommandSender {

	public ByteCommand(byte value) {
		super((byte) 65);
		beginPayload();
		putByte(value);
		endPayload();
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		return handler.onResult(Boolean.valueOf(returnCode == 0));
	}

}
