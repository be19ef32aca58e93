package com.dalvolix.service;

import java.util.List;

/**
 * Stored content of each pairing, keyed by its pairing info.
 */
public interface PairContentService extends Service {
	boolean create(Object pairingInfo);

	ContentSlot open(Object pairingInfo);

	boolean exists(Object pairingInfo);

	void delete(Object pairingInfo);

	/**
	 * The pairing infos whose names start with pattern; "*" gives all of them.
	 */
	List list(String pattern);
}
