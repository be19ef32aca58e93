/*
 * Links the service connection to the activity. On bind it stores the DeviceManager in the
 * activity, registers a ScanCallback, and posts SetBoundRunnable to send BOUND. On unbind it
 * removes that listener and clears the device, and a failed service shows a toast and requests
 * exit.
 */
package com.telvevel.gaming.mysticlight;

import android.widget.Toast;

import com.dalvolix.device.DeviceManager;
import com.dalvolix.device.ServiceManager;
import com.dalvolix.libandroid.manager.ServiceConnector;
import com.dalvolix.libandroid.manager.ServiceHost;

class ServiceCallback extends ServiceConnector {

	private ScanCallback scanCallback;
	final MysticLightActivity activity;

	ServiceCallback(MysticLightActivity activity, ServiceHost callback) {
		super(callback);
		this.activity = activity;
	}

	@Override
	protected void onServiceUnbound() {
		if (activity.device != null && scanCallback != null)
			activity.device.removeScanListener(scanCallback);

		scanCallback = null;
		activity.device = null;
	}

	protected void onDeviceAttached(DeviceManager device) {
		activity.device = device;
		scanCallback = new ScanCallback(activity);
		activity.device.addScanListener(scanCallback);

		// The 1000 ms delay keeps the wait screen up for a second before the state machine moves
		// on.
		activity.handler.postDelayed(new SetBoundRunnable(this), 1000);
	}

	@Override
	protected void onServiceBound(ServiceManager service) {
		onDeviceAttached((DeviceManager) service);
	}

	@Override
	protected void onServiceFailed() {
		Toast.makeText(activity, "Service failed.", Toast.LENGTH_LONG)
				.show();
		activity.requestExit();
	}
}
