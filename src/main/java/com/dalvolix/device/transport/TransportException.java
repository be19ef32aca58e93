package com.dalvolix.device.transport;

/**
 * The connection was missing, ended or failed while a command was under way.
 */
public class TransportException extends Exception {
	public TransportException(String message) {
		super(message);
	}
}
