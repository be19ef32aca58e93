/*
 * Sends opcode 53 with take-over enabled. In process, the return code is ignored. In processReply,
 * one byte is read and only its low five bits are reported as an Integer.
 */
package com.dalvolix.device.protocol.command.read;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;

import java.io.IOException;

public final class ReadFlagCommand extends CommandSender {

	public ReadFlagCommand() {
		super((byte) 53);
		setTakeOver(true);
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) {
		return true;
	}

	@Override
    protected boolean processReply(ResultHandler handler, Connection reader) throws IOException {
		boolean result = true;
		int status = reader.getInputStream().read();
		// Masking with 0x1f keeps bits 0 to 4, so a reply of 0xE3 is reported as 3. End of stream
		// returns false without calling the handler.
		result = status == -1 ? false : handler.onResult(Integer.valueOf(status & 0x1f));
		return result;
	}

}
