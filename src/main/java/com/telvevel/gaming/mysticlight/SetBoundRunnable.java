/*
 * Sends BOUND unless the activity is finishing, so no screen change happens during exit.
 */
package com.telvevel.gaming.mysticlight;

class SetBoundRunnable implements Runnable {

	final ServiceCallback owner;

	SetBoundRunnable(ServiceCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.activity.isFinishing())
			owner.activity.dispatchEvent(UiEvent.BOUND);
	}
}
