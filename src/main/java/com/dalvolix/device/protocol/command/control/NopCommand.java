/*
 * Defines a command under opcode (byte) 254, which is -2, with take-over enabled. Both of its
 * processing methods report a null result to the handler and pass on the handler's return value.
 */
package com.dalvolix.device.protocol.command.control;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;
import com.dalvolix.util.Log;

public class NopCommand extends CommandSender {

	private final String tag = getClass().getSimpleName();

	public NopCommand() {
		super((byte) 254);
		setTakeOver(true);
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		// This path only logs the return code; it still reports null, just as processReply does.
		Log.debug(tag, "Error, should not be here..." + returnCode);
		return handler.onResult(null);
	}

	@Override
    protected boolean processReply(ResultHandler handler, Connection reader) {
		Log.debug(tag, "Take over , nop ...");
		return handler.onResult(null);
	}

}
