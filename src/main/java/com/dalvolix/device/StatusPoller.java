/*
 * Polls device status on a java.util.Timer every 50 ms while enabled and at least one key is
 * active, and hands results to registered DeviceListeners through dispatch. The first key added
 * starts polling and removing the last stops it. The constructor enables polling when the session
 * is open, and PollTask disables it once the session closes. Public state changes hold the object
 * lock.
 */
package com.dalvolix.device;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;

public class StatusPoller {

	final String logTag = getClass().getSimpleName();
	DeviceSession source;
	private List listeners;
	private Set activeKeys;
	private Timer timer;
	private PollTask pollTask;
	private long intervalMs;
	private boolean enabled;

	public StatusPoller(DeviceSession source) {
		this.listeners = new ArrayList();
		this.activeKeys = new HashSet();
		this.timer = null;
		this.pollTask = null;
		this.intervalMs = 50;
		this.enabled = false;
		this.source = source;
		if (source.isSessionOpen()) {
			setEnabled(true);
		}
	}

	private void startPolling() {
		// A null pollTask marks that no timer runs, so repeated calls never start a second timer.
		if (this.enabled && this.pollTask == null) {
			this.timer = new Timer();
			this.pollTask = new PollTask(this);
			this.timer.schedule(this.pollTask, this.intervalMs,
					this.intervalMs);
		}
	}

	synchronized void dispatch(AudioEvent audioEvent) {
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			DeviceListener listener = (DeviceListener) iterator.next();
			if (listener != null) {
				listener.onAdded(audioEvent);
			}
		}
	}

	private synchronized void setKeyActive(String key, boolean active) {
		if (active) {
			// Checked before adding, so only the first key triggers a start, and only if enabled.
			if (activeKeys.size() == 0) {
				startPolling();
			}
			activeKeys.add(key);
		} else {
			activeKeys.remove(key);
			if (activeKeys.size() == 0) {
				stopPolling();
			}
		}
	}

	private void stopPolling() {
		if (pollTask != null) {
			// A cancelled Timer cannot be reused, so startPolling creates a new one each time.
			timer.cancel();
			timer.purge();
			pollTask = null;
		}
	}

	final synchronized String[] snapshotKeys() {
		String keys[] = null;
		if (activeKeys.size() > 0) {
			keys = new String[activeKeys.size()];
			activeKeys.toArray(keys);
		}
		return keys;
	}

	public synchronized void addListener(DeviceListener listener) {
		// ArrayList.add always returns true, so the same listener can be registered twice and then
		// gets each event twice.
		if (listeners.add(listener)) {
			if (activeKeys.size() > 0) {
				startPolling();
			}
		}
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (this.enabled) {
			if (activeKeys.size() > 0) {
				startPolling();
			}
		} else {
			stopPolling();
		}
	}

	public synchronized void removeListener(DeviceListener listener) {
		if (listeners.remove(listener)) {
			// Removes only the first occurrence and notifies the listener with an event of code 0.
			listener.onRemoved(new AudioEvent(source.config.handler, 0));
			if (listeners.size() == 0) {
				// Polling also stops once no listeners remain; adding a listener restarts it if
				// keys are still active.
				stopPolling();
			}
		}
	}

	public synchronized void setActMonitored(boolean monitored) {
		setKeyActive("ACT", monitored);
	}

}
