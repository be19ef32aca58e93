/*
 * Describes a receive command under opcode 10. When the deprecated path runs, the same area
 * address and timeout are re-sent as a version-4 ReceiveDataCommand and handed to forward. The
 * target decides which ReceiveDataCommand constructor is used, and so whether the data ends up in
 * a temp file or in the caller's stream.
 */
package com.dalvolix.device.protocol.command.control;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.InvalidCommandException;
import com.dalvolix.protocol.command.sender.DeprecatedReceiveCommand;
import com.dalvolix.device.protocol.command.file.ReceiveDataCommand;
import com.dalvolix.protocol.handler.ResultHandler;
import com.dalvolix.util.Log;

import java.io.OutputStream;

public final class GetAreaDataDeprecated extends DeprecatedReceiveCommand {

	public GetAreaDataDeprecated(int areaAddress, int timeout, OutputStream output) throws InvalidCommandException {
		super(areaAddress, timeout, output, (byte) 10);
	}

	@Override
    protected boolean processDeprecated(ResultHandler handler, Connection reader) {
		boolean result = true;
		ReceiveDataCommand rec;
		Log.debug(logTag, "onDeprecated, call GetAreaData 4 instead.");
		// For a file target, the three-argument constructor is used, so ReceiveDataCommand saves
		// the data to a temp file.
		if (isFileTarget()) {
			rec = new ReceiveDataCommand((byte) 4,
					getAreaAddress(), getTimeout());
		} else {
			try {
				rec = new ReceiveDataCommand(
						(byte) 4,
						getAreaAddress(), getTimeout(), getOutput());
			} catch (InvalidCommandException e) {
				result = false;
				return result;
			}
		}
		// The handler is passed through unchanged, so it receives whatever result the forwarded
		// command reports.
		result = forward(rec, handler);
		return result;
	}

}
