/*
 * Builds a command whose payload is one byte followed by a boolean flag. It reports success to the
 * handler as a Boolean that is true only when the device's return code is 0.
 */
package com.dalvolix.device.protocol.command.boolcmd;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

public final class BooleanCommand extends CommandSender {

	public BooleanCommand(byte value, boolean enabled) {
		// The cast wraps, so (byte) 128 is sent as the opcode value -128.
		super((byte) 128);
		// The payload bytes are written in constructor-argument order between beginPayload and
		// endPayload: value first, then enabled.
		beginPayload();
		putByte(value);
		putBoolean(enabled);
		endPayload();
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		return handler.onResult(Boolean.valueOf(returnCode == 0));
	}

}
