/*
 * Posted by requestExit to finish the activity and then unbind its service.
 */
package com.telvevel.gaming.mysticlight;

class ExitRunnable implements Runnable {

	final MysticLightActivity activity;

	ExitRunnable(MysticLightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
		activity.unbindFromService();
	}
}
