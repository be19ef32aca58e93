/*
 * Keeps one DeviceItem per pairing saved in the PairContentService, keyed by pairing info, and
 * runs LAN scans that offer devices not yet saved as PairRequests. The Bridge and Session built
 * here share this manager, so Bridge.send reaches whichever items are listed when it runs. Changes
 * made by pair, remove and DeviceItem go through itemsChanged, and listener callbacks are posted
 * to the main looper. The items map and the scanner field are guarded by this object's lock.
 */
package com.dalvolix.device;

import android.os.Handler;
import android.os.Looper;

import com.dalvolix.bridge.Bridge;
import com.dalvolix.core.Session;
import com.dalvolix.lan.UdpDeviceScanner;
import com.dalvolix.service.PairContentService;
import com.dalvolix.service.ServiceLocator;
import com.dalvolix.service.ServiceType;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The saved devices, one DeviceItem per pairing in the PairContentService, and the scan that finds
 * new ones. Listeners hear of changes on the main thread.
 */
public class DeviceManager implements ServiceManager {
	/**
	 * Package-visible so that DeviceItem.connect can look up the pairing service.
	 */
	final ServiceLocator locator;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Keeps insertion order: the saved pairings in sorted order first, then any pairings added
	 * later by pair.
	 */
	private final Map<String, DeviceItem> items = new LinkedHashMap<String, DeviceItem>();
	private final List<ScanListener> scanListeners = new CopyOnWriteArrayList<ScanListener>();
	private final List<Runnable> listListeners = new CopyOnWriteArrayList<Runnable>();
	private final Bridge bridge = new Bridge(this);
	private final Session session = new Session(bridge);
	private UdpDeviceScanner scanner;

	public DeviceManager(ServiceLocator locator) {
		this.locator = locator;
		// The saved pairings are sorted by natural order so the list starts in a stable order;
		// each entry's toString is its key.
		List saved = new ArrayList(contentService().list("*"));
		Collections.sort(saved);
		for (Object pairingInfo : saved)
			items.put(pairingInfo.toString(), new DeviceItem(this, pairingInfo.toString()));
	}

	PairContentService contentService() {
		return (PairContentService) locator.getService(ServiceType.PAIRCONTENT_SERVICE);
	}

	@Override
	public Bridge getBridge() {
		return bridge;
	}

	@Override
	public Session getSession() {
		return session;
	}

	/**
	 * Returns a copy, so Bridge.send and LightEngine.release can iterate, connect or disconnect
	 * without holding this lock.
	 */
	public synchronized List<DeviceItem> getItems() {
		return new ArrayList<DeviceItem>(items.values());
	}

	public synchronized DeviceItem getItem(String pairingInfo) {
		return items.get(pairingInfo);
	}

	public void addListListener(Runnable listener) {
		listListeners.add(listener);
	}

	public void removeListListener(Runnable listener) {
		listListeners.remove(listener);
	}

	public void addScanListener(ScanListener listener) {
		scanListeners.add(listener);
	}

	public void removeScanListener(ScanListener listener) {
		scanListeners.remove(listener);
	}

	void itemsChanged() {
		// Listeners are posted rather than run here, so they run on the main thread even when a
		// DeviceItem worker thread reports a change.
		main.post(new Runnable() {
			@Override
			public void run() {
				for (Runnable listener : listListeners)
					listener.run();
			}
		});
	}

	/**
	 * Saves the pairing under the device's name and lists it.
	 */
	void pair(DeviceInfo info) {
		String pairingInfo = info.getPairingInfo();
		PairContentService store = contentService();
		// When create reports false, nothing is named, listed or announced.
		if (!store.create(pairingInfo))
			return;
		store.open(pairingInfo).setName(info.getName());
		synchronized (this) {
			if (!items.containsKey(pairingInfo))
				items.put(pairingInfo, new DeviceItem(this, pairingInfo));
		}
		itemsChanged();
	}

	/**
	 * Disconnects the device and forgets its pairing.
	 */
	public void remove(String pairingInfo) {
		DeviceItem item;
		synchronized (this) {
			item = items.remove(pairingInfo);
		}
		// The item is removed under the lock but disconnected outside it; disconnect(true) closes
		// the link on this thread before the stored pairing is deleted.
		if (item != null)
			item.disconnect(true);
		contentService().delete(pairingInfo);
		itemsChanged();
	}

	/**
	 * Scans for devices until the scan times out or stopScan; each found device that is not saved
	 * yet comes as a PairRequest, then onScanCompleted.
	 */
	public synchronized void startScan() {
		// Stopping first leaves only the new scanner in the field; the stopped scanner still runs
		// its finally block and delivers its own scan end.
		stopScan();
		try {
			scanner = new Scanner();
		} catch (UnknownHostException e) {
			scanner = null;
			deliverScanEnd(new ArrayList<DeviceInfo>());
			return;
		}
		new Thread(scanner, "DeviceScan").start();
	}

	public synchronized void stopScan() {
		if (scanner != null)
			scanner.stop();
		scanner = null;
	}

	private void deliverScanEnd(final List<DeviceInfo> found) {
		main.post(new Runnable() {
			@Override
			public void run() {
				for (ScanListener listener : scanListeners) {
					listener.onDevicesFound(found);
					listener.onScanCompleted();
				}
			}
		});
	}

	private class Scanner extends UdpDeviceScanner {
		private final List<DeviceInfo> found = new ArrayList<DeviceInfo>();

		Scanner() throws UnknownHostException {
		}

		@Override
		protected void onDeviceFound(String protocol, String name, String mac, String host, int port) {
			DeviceInfo info = new DeviceInfo(name, protocol, host.replace('.', ':') + ":" + port);
			found.add(info);
			// Devices that are already saved stay in the final found list but get no PairRequest.
			if (getItem(info.getPairingInfo()) != null)
				return;
			final PairRequest request = new PairRequest(DeviceManager.this, info);
			main.post(new Runnable() {
				@Override
				public void run() {
					for (ScanListener listener : scanListeners)
						listener.onPairRequest(request);
				}
			});
		}

		@Override
		protected void onScanFinished() {
			deliverScanEnd(found);
		}
	}
}
