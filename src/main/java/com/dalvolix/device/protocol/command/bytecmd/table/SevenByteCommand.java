/*
 * Builds a command carrying seven bytes, written in argument order under opcode -8. It reports a
 * Boolean to the handler that is true only for return code 0.
 */
package com.dalvolix.device.protocol.command.bytecmd.table;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

public final class SevenByteCommand extends CommandSender {

	public SevenByteCommand(byte first, byte second, byte third, byte fourth, byte fifth, byte sixth, byte seventh) {
		// The opcode is negative, so it goes out as byte value 0xF8.
		super((byte) -8);
		beginPayload();
		putByte(first);
		putByte(second);
		putByte(third);
		putByte(fourth);
		putByte(fifth);
		putByte(sixth);
		putByte(seventh);
		endPayload();
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		return handler.onResult(Boolean.valueOf(returnCode == 0));
	}

}
