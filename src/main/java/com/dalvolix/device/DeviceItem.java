package com.dalvolix.device;

import com.dalvolix.service.ContentSlot;
import com.dalvolix.service.PairConnection;
import com.dalvolix.service.PairingService;
import com.dalvolix.service.ServiceType;
import com.dalvolix.util.Log;

import java.io.IOException;

/**
 * A saved device and its connection. States: 1 disconnected, 2 connecting, 3 connected, 4
 * disconnecting, 5 failed (could not be reached).
 */
public class DeviceItem {
	public static final int DISCONNECTED = 1;
	public static final int CONNECTING = 2;
	public static final int CONNECTED = 3;
	public static final int DISCONNECTING = 4;
	public static final int FAILED = 5;

	private final String tag = getClass().getSimpleName();
	private final DeviceManager manager;
	private final String pairingInfo;
	private volatile int state = DISCONNECTED;
	private volatile SessionLink link;

	DeviceItem(DeviceManager manager, String pairingInfo) {
		this.manager = manager;
		this.pairingInfo = pairingInfo;
	}

	public String getPairingInfo() {
		return pairingInfo;
	}

	public String getAddress() {
		return pairingInfo.substring(pairingInfo.indexOf('@') + 1);
	}

	/**
	 * The stored name, or the address when none is stored.
	 */
	public String getName() {
		ContentSlot slot = manager.contentService().open(pairingInfo);
		String name = slot == null ? null : slot.getName();
		return name != null ? name : getAddress();
	}

	public boolean setName(String name) {
		ContentSlot slot = manager.contentService().open(pairingInfo);
		boolean saved = slot != null && slot.setName(name);
		manager.itemsChanged();
		return saved;
	}

	public int getState() {
		return state;
	}

	private void setState(int state) {
		this.state = state;
		manager.itemsChanged();
	}

	/**
	 * The link of a connected device, else null.
	 */
	public SessionLink getLink() {
		return state == CONNECTED ? link : null;
	}

	/**
	 * From 1 or 5: 2, then 3 once the device answers the handshake, or 5. Runs on its own thread
	 * unless wait is set.
	 */
	public void connect(boolean wait) {
		synchronized (this) {
			if (state != DISCONNECTED && state != FAILED)
				return;
			setState(CONNECTING);
		}
		run(new Runnable() {
			@Override
			public void run() {
				try {
					PairingService pairing = (PairingService) manager.locator
							.getService(ServiceType.PAIRCONNECTION_SERVICE);
					PairConnection connection = pairing.connect(pairingInfo, 0);
					if (connection == null)
						throw new IOException("handshake failed");
					link = new SessionLink(connection);
					setState(CONNECTED);
				} catch (IOException e) {
					Log.debug(tag, pairingInfo + ": " + e.getMessage());
					setState(FAILED);
				}
			}
		}, wait);
	}

	/**
	 * From 3: 4, then 1 once the link is closed.
	 */
	public void disconnect(boolean wait) {
		synchronized (this) {
			if (state != CONNECTED)
				return;
			setState(DISCONNECTING);
		}
		run(new Runnable() {
			@Override
			public void run() {
				link.close();
				link = null;
				setState(DISCONNECTED);
			}
		}, wait);
	}

	private static void run(Runnable task, boolean wait) {
		if (wait)
			task.run();
		else
			new Thread(task, "DeviceItem").start();
	}
}
