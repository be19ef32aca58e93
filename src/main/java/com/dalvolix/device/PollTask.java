/*
 * Timer task that StatusPoller runs on each tick. If the session is closed it disables the poller.
 * Otherwise it reads button status at most once for keys starting "BUTTON" or "ACT", and the
 * counter at most once for "COUNTER" keys. It dispatches an AudioEvent of type 2 for a positive
 * button value and type 3 for a positive counter value. Transfer errors are skipped silently;
 * decode errors are logged.
 */
package com.dalvolix.device;

import com.dalvolix.protocol.DecodeException;
import com.dalvolix.protocol.link.TransferException;
import com.dalvolix.util.Log;

import java.util.TimerTask;

public class PollTask extends TimerTask {

	final StatusPoller owner;

	public PollTask(StatusPoller parent) {
		this.owner = parent;
	}

	@Override
	public void run() {
		int buttonEvent = 0;
		// The counter is held as a byte, so a reading of 200 becomes -56 and is not dispatched.
		byte counterEvent = 0;
		if (!owner.source.isSessionOpen()) {
			owner.setEnabled(false);
		} else {
			// Copies the keys under the poller's lock, so the loop is unaffected by later key
			// changes. Null means no key is active.
			String keys[] = owner.snapshotKeys();
			if (keys != null) {
				boolean buttonPolled = false;
				boolean counterPolled = false;
				for (int i = 0; i < keys.length; i++) {
					String key = keys[i];
					if (key.startsWith("BUTTON") || key.startsWith("ACT")) {
						if (!buttonPolled) {
							try {
								buttonEvent = owner.source.getDevice().readButtonStatus();
								if (buttonEvent != 0) {
									Log.debug(owner.logTag, "We got btn status = " + buttonEvent);
								}
								// Set only on success, so a failed read is retried for the next
								// matching key in this same run.
								buttonPolled = true;
							} catch (TransferException e) {
							} catch (DecodeException e) {
								Log.error(owner.logTag, e);
							}
						}
					} else if (key.startsWith("COUNTER") && !counterPolled) {
						try {
							counterEvent = (byte) owner.source.getDevice().readCounter(
									(byte) 0, (byte) 1);
							counterPolled = true;
						} catch (TransferException e) {
						} catch (DecodeException e) {
							Log.error(owner.logTag, e);
						}
					}
				}

				if (buttonEvent > 0) {
					AudioEvent audioEvent = new AudioEvent(2,
							owner.source.config.handler, buttonEvent);
					owner.dispatch(audioEvent);
				}
				if (counterEvent > 0) {
					AudioEvent event = new AudioEvent(3, owner.source.config.handler,
							counterEvent);
					owner.dispatch(event);
				}
			}
		}
	}
}
