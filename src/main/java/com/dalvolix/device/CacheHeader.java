/*
 * Parses and builds a fixed 4096-byte header block: a signature int, a page-count int and a
 * modified-UTF-8 name, zero-padded to the full size. fromBytes accepts only buffers of exactly
 * that size. A wrong signature or a read failure gives an empty header with freshly built bytes
 * rather than an exception.
 */
package com.dalvolix.device;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class CacheHeader {
	private static final int SIGNATURE = 688134456;
	private static final int SIZE = 4096;
	public int pageCount = 0;
	public String name = "";
	public byte[] data;

	
	public static CacheHeader fromBytes(byte[] data) throws IOException {
		CacheHeader header;
		// Null or any length other than 4096 throws an IOException with no message.
		if (data != null && data.length == SIZE) {
			header = new CacheHeader();
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
			try {
				if (stream.readInt() == SIGNATURE) {
					header.pageCount = stream.readInt();
					header.name = normalizeName(stream.readUTF());
					// Keeps the caller's own array, not a copy.
					header.data = data;
					return header;
				}
			} catch (Exception e) {
			}
            // Unknown or unreadable header: fall back to an empty one
            header.name = "";
            header.pageCount = 0;
            // Rebuilds the bytes so they match the reset fields.
            header.data = serialize(header.name, header.pageCount);
			return header;
		} else {
			throw new IOException();
		}
	}

	public boolean hasNoName() {
		return name.equals("");
	}

	private static String normalizeName(String name) { return name; }

	private static String encodeName(String value) {
		return value;
	}

	private static byte[] serialize(String name, int pageCount)
			throws IOException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream(SIZE);
		DataOutputStream dataStream = new DataOutputStream(stream);
		dataStream.writeInt(SIGNATURE);
		dataStream.writeInt(pageCount);
		dataStream.writeUTF(encodeName(name));
		dataStream.close();
		// copyOf zero-pads the shorter written content up to SIZE bytes.
		return Arrays.copyOf(stream.toByteArray(), SIZE);
	}

	protected CacheHeader() { }



}
