package com.dalvolix.protocol.hid.feature.led;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

/**
 * Opcode 49: runs the pattern with the given value at the given speed. The handler gets true only
 * on return code 0.
 */
public final class PatternCommand extends CommandSender {

	public PatternCommand(int value, byte speed) {
		super((byte) 49);
		beginPayload();
		putInt(value);
		putByte(speed);
		endPayload();
	}

	@Override
	protected boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		return handler.onResult(Boolean.valueOf(returnCode == 0));
	}
}
