package com.dalvolix.protocol;

/**
 * Server-side counterpart of DeviceApiProxy. The app only runs client endpoints, so it holds its
 * owner and nothing else.
 */
class DeviceApiServer {
	final DeviceEndpoint owner;

	DeviceApiServer(DeviceEndpoint owner) {
		this.owner = owner;
	}

	/**
	 * Nothing to release. This is called from the owner's shutdown.
	 */
	protected void stop() {
	}
}
