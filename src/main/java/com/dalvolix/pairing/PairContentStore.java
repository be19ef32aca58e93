package com.dalvolix.pairing;

import com.dalvolix.service.ContentSlot;
import com.dalvolix.service.PairContentService;
import com.dalvolix.service.ServiceType;
import com.dalvolix.service.StreamCipher;
import com.dalvolix.util.FileUtil;
import com.dalvolix.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each pairing is a directory under rootDir. Its name is the pairing info with ':' replaced by
 * '.'.
 */
public class PairContentStore implements PairContentService {

	private String tag = this.getClass().getSimpleName();
	private final File rootDir;
	private final StreamCipher recordFactory;
	private boolean debug = false;

	/**
	 * Throws a message-less IOException for a null cipher, for a root that cannot be created, or
	 * for a root that exists but is not a directory.
	 */
	public PairContentStore(String rootDir, StreamCipher recordFactory)  throws IOException {
		if (recordFactory == null) throw new IOException();
		this.recordFactory = recordFactory;
		this.rootDir = new File(rootDir);
		if (!this.rootDir.exists()) {
			if (!this.rootDir.mkdirs())
				throw new IOException();
		}
		else {
			if (!this.rootDir.isDirectory())
				throw new IOException();			
			
		}
	}
	
	@Override
	public ServiceType getServiceType() {
		return ServiceType.PAIRCONTENT_SERVICE;
	}

	@Override
	public void release() {

	}

	// will replace all '.' to ':'
	// please note display name does not equal to dir in file system.
	private Object toDisplayName(String dirName) {
		return dirName.replace('.', ':');
	}

	// find and return java File instance of  
	// target directory (in filesystem) for.
	private synchronized File  getExistingDir(Object pairingInfo) {
		String dirName = toStorageName(pairingInfo);
		File dir = new File(rootDir, dirName);
		return  (dir.exists()) ? dir : null;
	}

	/**
	 * A plain file with the same name is deleted and replaced by a directory. Returns null if
	 * mkdirs fails.
	 */
	private synchronized File getOrCreateDir(Object pairingInfo) {
		String dirName = toStorageName(pairingInfo);
		File dir = new File(rootDir, dirName);
		if (dir.exists()) {
			if (dir.isDirectory())
				return dir;
			dir.delete();
		}
		if (dir.mkdirs())
			return dir;
		return null;
	}
	

	/**
	 * "x:1" is stored as "x.1". Dots that were in the original name also come back as ':' in
	 * list().
	 */
	private String toStorageName(Object displayName) {
		return displayName.toString().replace(':', '.');
	}

	@Override
	public boolean create(Object pairingInfo) {
		return (getOrCreateDir(pairingInfo) != null);
	}

	@Override
	public ContentSlot open(Object pairingInfo) {
		// Null when the directory is absent, or when FileContentSlot throws FileNotFoundException.
		File dir = getExistingDir(pairingInfo);
		if (dir != null) {
			try {
				return new FileContentSlot(dir, recordFactory);
			} catch (FileNotFoundException e) {
			}
		}
		return null;
	}

	@Override
	public boolean exists(Object pairingInfo) {
		return (getExistingDir(pairingInfo) != null);
	}

	@Override
	public void delete(Object pairingInfo) {
		// A missing directory is ignored. The outcome of deleteTree is only logged, and only when
		// debug is set.
		final File delDir = getExistingDir(pairingInfo);
		if (delDir != null) {
			if (FileUtil.deleteTree(delDir)) {
				if (debug)
					Log
							.debug(tag, "*** path " + delDir.getAbsolutePath()
									+ " deleted! *** " + delDir.exists());
			} else {
				if (debug)
					Log.debug(tag, "*** path " + delDir.getAbsolutePath()
							+ " delete failed! *** " + delDir.exists());
			}
		}
	}

	@Override
	public List list(String pattern) {
		List al = new ArrayList();

		if (rootDir.exists()) {
			File[] fa = rootDir.listFiles();
			for (int i = 0; i < fa.length; i++) {
				String name = fa[i].getName();
				if (name.startsWith(".") || name.endsWith("."))
					continue;
				if (!fa[i].isDirectory()
						|| pattern.equals("")
						|| (!pattern.equals("*") && !name.startsWith(pattern)))
					continue;
				al.add(toDisplayName(name));
			}
		}
		return al;
	}
}
