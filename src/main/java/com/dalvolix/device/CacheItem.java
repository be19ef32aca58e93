/*
 * Holds a fixed index and value, plus a file that starts unset and can be assigned later.
 */
package com.dalvolix.device;

import java.io.File;

public class CacheItem {
	public final int index;
	public final Object value;
	public File file;

	public CacheItem(int index, Object value) {
		this.file = null;
		this.index = index;
		this.value = value;
	}
}
