package com.dalvolix.util;

import java.io.File;
import java.io.IOException;

public final class FileUtil {
	private FileUtil() {
	}

	/**
	 * A new empty file in the system temp directory, deleted when the VM exits.
	 */
	public static File createTempFile() throws IOException {
		File file = File.createTempFile("dalvolix", ".tmp");
		file.deleteOnExit();
		return file;
	}

	/**
	 * Deletes the directory with everything under it; true when nothing is left.
	 */
	public static boolean deleteTree(File root) {
		File[] children = root.listFiles();
		if (children != null) {
			for (File child : children)
				deleteTree(child);
		}
		return root.delete() || !root.exists();
	}
}
