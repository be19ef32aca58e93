package com.dalvolix.device;

/**
 * A found device waiting for the user's answer; only the first answer counts.
 */
public class PairRequest {
	private final DeviceManager manager;
	private final DeviceInfo info;
	private boolean answered;

	PairRequest(DeviceManager manager, DeviceInfo info) {
		this.manager = manager;
		this.info = info;
	}

	public DeviceInfo getDeviceInfo() {
		return info;
	}

	/**
	 * Saves the pairing and adds the device to the list.
	 */
	public synchronized void accept() {
		if (!answered)
			manager.pair(info);
		answered = true;
	}

	/**
	 * Nothing is saved.
	 */
	public synchronized void reject() {
		answered = true;
	}
}
