package com.dalvolix.core;

/**
 * The engine cannot run with the services it was given.
 */
public class EngineException extends Exception {
	public EngineException(String message) {
		super(message);
	}
}
