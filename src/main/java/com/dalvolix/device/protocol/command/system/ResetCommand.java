package com.dalvolix.device.protocol.command.system;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

/**
 * Opcode 16 with no payload; the handler gets true only on return code 0.
 */
public final class ResetCommand extends CommandSender {

	public ResetCommand() {
		super((byte) 16);
	}

	@Override
	protected boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		return handler.onResult(Boolean.valueOf(returnCode == 0));
	}
}
