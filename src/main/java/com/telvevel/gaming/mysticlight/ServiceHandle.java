/*
 * Ties a LupiRockService to a DES stream cipher built with a fixed eight-byte key.
 */
package com.telvevel.gaming.mysticlight;

import com.dalvolix.lan.DesStreamCipher;

class ServiceHandle extends DesStreamCipher {

	final LupiRockService service;

	ServiceHandle(final LupiRockService service) {
		// placeholder key
		super(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
		this.service = service;
	}

}
