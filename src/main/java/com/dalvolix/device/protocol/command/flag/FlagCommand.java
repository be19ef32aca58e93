/*
 * Sends one int of flags under opcode 0. It reports a Boolean that is true only for return code 0.
 */
package com.dalvolix.device.protocol.command.flag;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

public final class FlagCommand extends CommandSender {

	public FlagCommand(int flags) {
		super((byte) 0);
		beginPayload();
		putInt(flags);
		endPayload();
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		return handler.onResult(Boolean.valueOf(returnCode == 0));
	}

}
