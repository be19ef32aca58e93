package com.dalvolix.pairing;

/**
 * Where a LAN device answered its scan: the host and the TCP port of its session.
 */
class PairSession {
	final String host;
	final int port;

	PairSession(String host, int port) {
		this.host = host;
		this.port = port;
	}
}
