package com.dalvolix.protocol;

import java.io.OutputStream;

public interface StreamingDeviceApi extends DeviceApi {

	/**
	 * Writes count bytes starting at offset into out. The proxy waits for this with
	 * infiniteTimeout.
	 */
	boolean transferRange(int offset, int count, OutputStream out) throws DeviceCommandException;

}
