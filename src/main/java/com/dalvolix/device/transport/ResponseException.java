package com.dalvolix.device.transport;

/**
 * The device did not answer in time, or called the command bad.
 */
public class ResponseException extends Exception {
	public ResponseException(String message) {
		super(message);
	}
}
