/*
 * Sends opcode 39 and turns the single reply byte into a result for the handler. In process, the
 * return code is ignored and the method returns true. In processReply, one status byte is read and
 * mapped to one of three outcomes.
 */
package com.dalvolix.device.protocol.command.control;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.BadCommandResult;
import com.dalvolix.protocol.command.sender.CleanerRequest;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;
import com.dalvolix.util.Log;

import java.io.IOException;

public class BusyCheckSender extends CommandSender {

	public BusyCheckSender() {
		super((byte) 39);
		setTakeOver(true);
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		return true;
	}

	@Override
    protected boolean processReply(ResultHandler handler, Connection reader) throws IOException {
		boolean result = false;
		int status = reader.getInputStream().read();
		// The int from read is cast to byte before comparing, so a reply of 254 matches -2 and a
		// reply of 253 matches -3. End of stream (-1) leaves the result false and skips the
		// handler.
		if (status != -1)
			if ((byte) status == -2)
				result = handler.onResult(Boolean.valueOf(true));
			else if ((byte) status == -3) {
				Log.debug("UD_CheckBusySender", "Bad Command");
				Log.debug("UD_CheckBusySender", "@@@@@@@@@@@@@@@ Enabling Cleaner @@@@@@@@@@@@@@@");
				// For status -3 the handler receives two results in this order: a CleanerRequest,
				// then a BadCommandResult. Only the second call's return value is used as the
				// result.
				handler.onResult(new CleanerRequest());
				result = handler.onResult(new BadCommandResult());
			} else {
				result = handler.onResult(Boolean.valueOf(false));
			}
		return result;
	}

}
