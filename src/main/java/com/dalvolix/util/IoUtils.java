package com.dalvolix.util;

import java.io.Closeable;
import java.io.File;

public final class IoUtils {
	private IoUtils() {
	}

	/**
	 * Null is ignored, and so is any error on close.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * True when the directory exists afterwards.
	 */
	public static boolean mkdirs(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}
}
