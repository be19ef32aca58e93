package com.dalvolix.protocol.handler;

public interface ResultHandler {
	/**
	 * Takes one result of a command; false when it was not taken.
	 */
	boolean onResult(Object result);
}
