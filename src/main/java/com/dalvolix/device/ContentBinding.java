/*
 * Binds a target object to a slot of the pair-content service, found through the ServiceLocator,
 * and pairs the target first if it is not already paired. Every operation delegates to that slot.
 * When no slot was obtained, each returns a neutral result ("default", false or null), so the
 * object stays usable without the service. The write methods choose the ROM or SYS storage
 * location, and readRom reads from ROM.
 */
package com.dalvolix.device;

import com.dalvolix.service.PairContentService;
import com.dalvolix.service.ContentSlot;
import com.dalvolix.service.ServiceLocator;
import com.dalvolix.service.ServiceType;
import com.dalvolix.service.StorageLocation;

import java.io.File;

public class ContentBinding {
	protected final Object target;
	private PairContentService service;
	private ContentSlot pairing;

	/**
	 * If the locator, the service or pairing is unavailable, pairing stays null for the object's
	 * life and is never retried.
	 */
	public ContentBinding(Object target) {
		this.target = target;
		ServiceLocator serviceLocator = ServiceLocator.getInstance();
		if (serviceLocator != null) {
			this.service = (PairContentService) serviceLocator
					.getService(ServiceType.PAIRCONTENT_SERVICE);
			if (this.service != null) {
				if (this.service.isPaired(target)) {
					this.pairing = this.service.getSlot(target);
				} else if (this.service.pair(target)) {
					this.pairing = this.service.getSlot(target);
				}
			}
		}
	}

	public synchronized String getName() {
		return this.pairing != null ? this.pairing.getName() : "default";
	}

	/**
	 * Silently does nothing when no slot was obtained.
	 */
	public void setStorageFile(File file) {
		if (this.pairing != null) {
			this.pairing.setStorageFile(file);
		}
	}

	public synchronized boolean writeRom(int pages) {
		if (this.pairing != null) {
			return this.pairing.write(pages, StorageLocation.ROM);
		}
		return false;
	}

	public synchronized boolean writeRomFrom(int pages, File file) {
		if (this.pairing != null) {
			return this.pairing.write(pages, file, StorageLocation.ROM);
		}
		return false;
	}

	public synchronized boolean writeSys(int data) {
		if (this.pairing != null) {
			return this.pairing.write(data, StorageLocation.SYS);
		}
		return false;
	}

	public synchronized boolean writeSysFrom(int data, File name) {
		if (this.pairing != null) {
			return this.pairing.write(data, name, StorageLocation.SYS);
		}
		return false;
	}

	public synchronized File readRom(int data) {
		if (this.pairing != null) {
			return this.pairing.read(data, StorageLocation.ROM);
		}
		return null;
	}
}
