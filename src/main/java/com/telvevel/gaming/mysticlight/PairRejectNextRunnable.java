/*
 * Removes the next waiting pair request from the head of the queue and shows its dialog.
 */
package com.telvevel.gaming.mysticlight;

import com.dalvolix.device.PairRequest;

class PairRejectNextRunnable implements Runnable {

	final PairRejectListener owner;

	PairRejectNextRunnable(PairRejectListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.showPairDialog((PairRequest) owner.activity.pendingPairs
				.remove());
	}
}
