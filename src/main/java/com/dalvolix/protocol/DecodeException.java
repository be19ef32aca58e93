package com.dalvolix.protocol;

/**
 * A reply that could not be turned into the command's result.
 */
public class DecodeException extends RuntimeException {
	public DecodeException(String message) {
		super(message);
	}
}
