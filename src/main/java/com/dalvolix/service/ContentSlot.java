package com.dalvolix.service;

/**
 * The stored content of one pairing.
 */
public interface ContentSlot {
	/**
	 * Null when no name was stored.
	 */
	String getName();

	boolean setName(String name);
}
