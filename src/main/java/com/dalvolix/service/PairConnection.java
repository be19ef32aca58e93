/*
 * A Connection to a paired device that the caller can close and check for liveness.
 */
package com.dalvolix.service;

import com.dalvolix.io.Connection;

public interface PairConnection extends Connection {
	void close();

	boolean isAlive();
}
