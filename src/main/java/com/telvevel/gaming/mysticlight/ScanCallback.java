/*
 * Relays scan events from the device manager to the activity. Scan completion becomes SCANSTOP,
 * leaving the scan screen for the list, and each pair request goes to handleFoundDevice for a
 * protocol check and a dialog; found-device lists are ignored.
 */
package com.telvevel.gaming.mysticlight;

import com.dalvolix.device.PairRequest;
import com.dalvolix.device.ScanListener;
import com.dalvolix.util.Log;

import java.util.List;

class ScanCallback extends ScanListener {

	final MysticLightActivity activity;

	ScanCallback(MysticLightActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onScanCompleted() {
		if (MysticLightActivity.DEBUG)
			Log.debug(MysticLightActivity.TAG, "scan completed.");
		this.activity.dispatchEvent(UiEvent.SCANSTOP);
	}

	@Override
	public void onPairRequest(PairRequest pair) {
		this.activity.handleFoundDevice(pair);
	}

	@Override
	public void onDevicesFound(List list) {
	}
}
