/*
 * Stores a pairing's name as one record file called name inside the pairing's directory, passing
 * every read and write through the stream cipher. The constructor rejects a path that is not a
 * directory. Both methods are synchronized on the slot, so a read never overlaps a write of the
 * same record.
 */
package com.dalvolix.pairing;

import com.dalvolix.service.ContentSlot;
import com.dalvolix.service.StreamCipher;
import com.dalvolix.util.IoUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A pairing's directory. Each record is a file in it, written and read through the cipher.
 */
class FileContentSlot implements ContentSlot {
	private final File nameRecord;
	private final StreamCipher cipher;

	FileContentSlot(File dir, StreamCipher cipher) throws FileNotFoundException {
		if (!dir.isDirectory())
			throw new FileNotFoundException(dir.getPath());
		this.nameRecord = new File(dir, "name");
		this.cipher = cipher;
	}

	@Override
	public synchronized String getName() {
		if (!nameRecord.exists())
			return null;
		DataInputStream in = null;
		try {
			in = new DataInputStream(cipher.decrypt(new FileInputStream(nameRecord)));
			return in.readUTF();
		} catch (IOException e) {
			return null;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	@Override
	public synchronized boolean setName(String name) {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(cipher.encrypt(new FileOutputStream(nameRecord)));
			out.writeUTF(name);
			// Closed inside the try so that a failure while flushing the cipher stream makes
			// setName return false.
			out.close();
			return true;
		} catch (IOException e) {
			IoUtils.closeQuietly(out);
			return false;
		}
	}
}
