package com.dalvolix.pairing;

import com.dalvolix.lan.UdpDeviceScanner;

import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Scans the device's own address and caches the session of the device with the given MAC under
 * key; finished is set and notified when the scan ends.
 */
class PairSessionScanner extends UdpDeviceScanner {
	private final PairConnectionProvider owner;
	private final String mac;
	private final String key;
	private final AtomicBoolean finished;

	PairSessionScanner(PairConnectionProvider owner, String ip, String mac, String key,
			AtomicBoolean finished) throws UnknownHostException {
		super(ip);
		this.owner = owner;
		this.mac = mac;
		this.key = key;
		this.finished = finished;
	}

	@Override
	protected void onDeviceFound(String protocol, String name, String mac, String host, int port) {
		if (this.mac.equalsIgnoreCase(mac)) {
			synchronized (owner.sessions) {
				owner.sessions.put(key, new PairSession(host, port));
			}
			stop();
		}
	}

	@Override
	protected void onScanFinished() {
		synchronized (finished) {
			finished.set(true);
			finished.notifyAll();
		}
	}
}
