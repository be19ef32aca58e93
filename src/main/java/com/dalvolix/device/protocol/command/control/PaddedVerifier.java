/*
 * Sends a 15-byte block under opcode -3, with retries turned off. It then reads a packet count
 * followed by padding bytes that must form a counting sequence. The handler receives either the
 * packet count as an Integer or -1 when the padding is wrong.
 */
package com.dalvolix.device.protocol.command.control;

import com.dalvolix.io.Connection;
import com.dalvolix.protocol.command.InvalidCommandException;
import com.dalvolix.protocol.command.sender.CleanerRequest;
import com.dalvolix.protocol.command.sender.CommandSender;
import com.dalvolix.protocol.handler.ResultHandler;
import com.dalvolix.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class PaddedVerifier extends CommandSender {

	private final String tag = getClass().getSimpleName();
	private byte[] data;

	public PaddedVerifier(byte data[]) throws InvalidCommandException {
		super((byte) -3);
		setRetryable(false);

		// Input that is null or not exactly 15 bytes long is rejected before any payload is built.
		if (data == null || data.length != 15) {
			throw new InvalidCommandException();
		} else {
			this.data = new byte[15];

			System.arraycopy(data, 0, this.data, 0, Math.min(data.length, 15));
			beginPayload();
			putBytes(this.data);
			endPayload();
		}
	}

	@Override
    protected final boolean process(byte returnCode, ResultHandler handler, Connection reader) throws IOException {
		boolean result = false;
		InputStream in = reader.getInputStream();
		// End of stream here returns false, and the handler is not called.
		int packetCount = in.read();
		if (packetCount != -1) {
			// Only the low four bits of the count set the padding length. For example, a count of
			// 3 or 19 both give 15 - 3 = 12 padding bytes, and a low nibble of 15 gives 0, which
			// skips the check entirely.
			int paddedLength = 15 - (packetCount & 0xF);
			if (paddedLength > 0) {
				byte check[] = new byte[paddedLength];
				// A negative value from readFully is treated as a failed read. The handler then
				// receives a CleanerRequest followed by -1, and the return value of the second
				// call is the one returned.
				if (readFully(in, check, paddedLength) < 0) {
					Log.debug(tag, "@@@@@@@@@@@@@@@ Enabling Cleaner @@@@@@@@@@@@@@@");
					handler.onResult(new CleanerRequest());
					return handler.onResult(-1);
				} else {
					// padding bytes must count up from the packet count
					for (int i = 0; i < check.length; i++) {
						// The expected value wraps to a byte. With a count of 3 the padding must
						// be 4, 5, … 15; with a count of 19 it must be 20 … 31. The first mismatch
						// reports -1.
						if (check[i] == (byte) (packetCount + i + 1)) {
							continue;
						}
						return handler.onResult(-1);
					}

				}
			}
			// This is reached either when the padding matched or when no padding was expected.
			result = handler.onResult(Integer.valueOf(packetCount));
		}
		return result;
	}

}
