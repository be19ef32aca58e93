/*
 * Wraps streams as a StreamCipher, so bytes written are DES-encrypted and bytes read are
 * decrypted, all with one fixed key.
 */
package com.dalvolix.lan;

import com.dalvolix.service.StreamCipher;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES (ECB, PKCS5 padding) with an 8-byte key.
 */
public class DesStreamCipher implements StreamCipher {
	private final SecretKeySpec key;

	public DesStreamCipher(byte[] key) {
		this.key = new SecretKeySpec(key, "DES");
	}

	private Cipher cipher(int mode) {
		// Each stream gets a new Cipher, so no two streams share cipher state. A key of a length
		// DES rejects shows up here as IllegalStateException, when a stream is opened rather than
		// at construction.
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(mode, key);
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public OutputStream encrypt(OutputStream out) {
		return new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE));
	}

	@Override
	public InputStream decrypt(InputStream in) {
		return new CipherInputStream(in, cipher(Cipher.DECRYPT_MODE));
	}
}
