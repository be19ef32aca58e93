/*
 * Holds one scan answer. getPairingInfo joins protocol and address as protocol@address, which
 * DeviceManager and the pair-content store use as the device's key.
 */
package com.dalvolix.device;

/**
 * A device that answered a scan. The address is a:b:c:d:port.
 */
public class DeviceInfo {
	private final String name;
	private final String protocol;
	private final String address;

	DeviceInfo(String name, String protocol, String address) {
		this.name = name;
		this.protocol = protocol;
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getAddress() {
		return address;
	}

	String getPairingInfo() {
		return protocol + "@" + address;
	}
}
