/*
 * Sends a colour table for one line in two stages: first the command itself, then the line byte
 * and the raw table bytes. A status byte is read back after the table is sent. Which of the two
 * methods performs the exchange depends on the compression flag handed to setTakeOver. Both
 * methods write the same bytes and report a Boolean that is true only for status 0.
 */
package com.dalvolix.device.protocol.command.bytecmd.table;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;
import com.dalvolix.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LineColorTableCommand extends CommandSender {

	private static final String TAG = LineColorTableCommand.class.getSimpleName();

	/**
	 * The array is held by reference, so changes the caller makes before the command is processed
	 * are what gets sent.
	 */
	private byte[] data;
	private int line;

	/**
	 * No payload is built here; line and data are written straight to the stream later, in process
	 * or processReply.
	 */
	public LineColorTableCommand(byte line, byte data[], boolean compression) {
		super((byte) -11);
		// The compression argument is passed only to setTakeOver and is not stored anywhere else.
		setTakeOver(compression);
		this.data = data;
		this.line = line;
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) throws IOException {
		boolean flag = true;
		if (returnCode == 0) {
			// Masking keeps the low eight bits of line, so a line passed as (byte) -1 is written
			// as 255.
			reader.getOutputStream().write(line & 0xFF);
			reader.getOutputStream().write(data);
			// Flushed before the read, or the device may never see the table.
			reader.getOutputStream().flush();
			int status = reader.getInputStream().read();
			// End of stream (-1) returns false without calling the handler; otherwise the handler
			// gets true for status 0 and false for any other status.
			flag = status == -1 ? false : handler.onResult(Boolean.valueOf(status == 0));
		} else {
			// On a non-zero return code the table is never written, and the handler is simply told
			// false.
			flag = handler.onResult(Boolean.valueOf(false));
		}
		return flag;
	}

	@Override
    protected boolean processReply(ResultHandler handler, Connection reader) throws IOException {
		boolean flag = false;
		Log.debug(TAG, "take over SetLineColorSetWithTable , ...");
		InputStream is  = reader.getInputStream();
		OutputStream os = reader.getOutputStream();

		// Same line-then-table order as in process.
		os.write(0xFF & line);
		os.write(data);
		os.flush();

		// the first reply byte is skipped, the second one carries the status
		int status = is.read();
		// If the first read hits end of stream, the method returns false and the handler is never
		// called.
		if (status != -1) {
			status = is.read();
			flag = status == -1 ? false : handler.onResult(Boolean.valueOf(status == 0));
		}

		return flag;
	}

}
