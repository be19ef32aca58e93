/*
 * Accepts the pair request when OK is pressed, then clears dialogShowing if no requests wait, or
 * posts PairAcceptNextRunnable to show the next one.
 */
package com.telvevel.gaming.mysticlight;

import android.content.DialogInterface;

import com.dalvolix.device.PairRequest;

class PairAcceptListener implements DialogInterface.OnClickListener {

	final MysticLightActivity activity;
	private final PairRequest pair;

	PairAcceptListener(MysticLightActivity activity, PairRequest pair) {
		this.activity = activity;
		this.pair = pair;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.pair.accept();

		if (activity.pendingPairs.size() == 0)
			activity.dialogShowing = false;
		else
			activity.handler.post(new PairAcceptNextRunnable(this));
	}
}
