package com.dalvolix.libandroid.manager.fragment;

import com.dalvolix.device.DeviceManager;

/**
 * Shown while the manager scans. Back stops the scan; the manager's scan end then brings the
 * activity back to its list.
 */
public class ScanFragment extends DefaultWaitFragment {

	@Override
	protected String getWaitingText() {
		return "Scanning...";
	}

	@Override
	public boolean onBackPressed() {
		DeviceManager manager = (DeviceManager) getServiceManager();
		if (manager != null)
			manager.stopScan();

		return true;
	}
}
