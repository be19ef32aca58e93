package com.dalvolix.service;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encrypts what is written to stored records and decrypts what is read from them.
 */
public interface StreamCipher {
	OutputStream encrypt(OutputStream out);

	InputStream decrypt(InputStream in);
}
