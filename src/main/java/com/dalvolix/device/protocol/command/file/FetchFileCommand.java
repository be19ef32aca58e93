package com.dalvolix.device.protocol.command.file;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.sender.CleanerRequest;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;
import com.dalvolix.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Opcode 20 with the file id. On return code 0 the file's bytes follow as one block, and the
 * handler gets a temp file holding them; otherwise it gets null.
 */
public final class FetchFileCommand extends CommandSender {

	public FetchFileCommand(int fileId) {
		super((byte) 20);
		beginPayload();
		putInt(fileId);
		endPayload();
	}

	@Override
	protected boolean process(byte returnCode, ResultHandler handler, Connection reader) throws IOException {
		if (returnCode != 0)
			return handler.onResult(null);
		File temp = FileUtil.createTempFile();
		OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
		int count = transfer(reader.getInputStream(), out, 0);
		out.close();
		if (count < 0) {
			handler.onResult(new CleanerRequest());
			return handler.onResult(null);
		}
		return handler.onResult(temp);
	}
}
