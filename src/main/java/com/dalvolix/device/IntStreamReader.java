/*
 * Loads a whole file into memory once and decodes big-endian 32-bit ints from it, either in
 * sequence from a cursor or at an absolute position. PageStore uses the sequential form to build
 * its index and the positional form to replay page lists later.
 */
package com.dalvolix.device;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class IntStreamReader {
	private byte[] buffer;
	private int offset;
	private int remaining;

	final PageStore store;

	IntStreamReader(PageStore store, File file) throws IOException {
		int avail;
		this.store = store;
		// A reported length of 0 falls back to available(), with a floor of 4096 bytes. For
		// example, 0 and 0 give a 4096-byte buffer.
		avail = (int) file.length();
		FileInputStream stream = new FileInputStream(file);
		try {
			if (avail == 0) {
				avail = stream.available();
				if (avail < 4096) {
					avail = 4096;
				}
			}
			this.buffer = new byte[avail];
			this.remaining = 0;
			this.offset = 0;
			// Loops because a single read may return fewer bytes than asked.
			while (this.remaining < this.buffer.length) {
				int count = stream.read(this.buffer, this.remaining,
						this.buffer.length - this.remaining);
				if (count == -1) {
					break;
				} else {
					this.remaining = count + this.remaining;
				}
			}
		} finally {
			stream.close();
		}
	}

	int readInt() throws IOException {
		// The cursor moves before the bounds check. Bytes past the data actually read but inside
		// the buffer decode as zeros.
		this.remaining -= 4;
		this.offset += 4;
		if (this.offset > this.buffer.length) {
			throw new IOException();
		}
		// Big-endian: bytes 00 00 01 02 give 258.
		return ((this.buffer[this.offset - 4] & 255) << 24)
				+ ((this.buffer[this.offset - 3] & 255) << 16)
				+ ((this.buffer[this.offset - 2] & 255) << 8)
				+ (this.buffer[this.offset - 1] & 255);
	}

	int readIntAt(int pos) throws IOException {
		if (pos < 0 || pos + 4 > this.buffer.length) {
			throw new IOException();
		}
		return ((this.buffer[pos] & 255) << 24)
				+ ((this.buffer[pos + 1] & 255) << 16)
				+ ((this.buffer[pos + 2] & 255) << 8)
				+ (this.buffer[pos + 3] & 255);
	}

	int getOffset() {
		return this.offset;
	}
}
