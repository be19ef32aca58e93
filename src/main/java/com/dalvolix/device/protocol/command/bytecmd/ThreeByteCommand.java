/*
 * Builds a command carrying three bytes under opcode 64, written in argument order. It reports a
 * Boolean to the handler that is true only when the return code is 0.
 */
package com.dalvolix.device.protocol.command.bytecmd;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

public final class ThreeByteCommand extends CommandSender {

	public ThreeByteCommand(byte first, byte second, byte third) {
		super((byte) 64);
		beginPayload();
		putByte(first);
		putByte(second);
		putByte(third);
		endPayload();
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		return handler.onResult(Boolean.valueOf(returnCode == 0));
	}

}
