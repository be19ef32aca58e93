package com.dalvolix.service;

import java.io.IOException;

/**
 * Opens connections to paired devices.
 */
public interface PairingService extends Service {
	void setTimeout(long timeout);

	PairConnection connect(Object pairingInfo, long timeout) throws IOException;
}
