/*
 * Sends a single options byte under opcode 113. It reports a Boolean that is true only when the
 * return code is 0.
 */
package com.dalvolix.device.protocol.command.control;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;
import com.dalvolix.util.Log;

public class SystemOptionsControl extends CommandSender {

	private final String tag = getClass().getSimpleName();

	public SystemOptionsControl(byte options) {
		super((byte) 113);
		beginPayload();
		putByte(options);
		endPayload();
		// Retries are disabled after the payload is complete, so a failed attempt is not resent
		// with the same options.
		setRetryable(false);
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader){
		Log.debug(tag, "System Options Control");
		return handler.onResult(Boolean.valueOf(returnCode == 0));
	}

}
