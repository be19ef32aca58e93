package com.dalvolix.protocol.hid.feature.led;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

/**
 * Opcode 48 with no payload: turns the LEDs off before the next colour or pattern. The handler
 * gets true only on return code 0.
 */
public final class ClearCommand extends CommandSender {

	public ClearCommand() {
		super((byte) 48);
	}

	@Override
	protected boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		return handler.onResult(Boolean.valueOf(returnCode == 0));
	}
}
