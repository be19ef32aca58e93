package com.dalvolix.device;

import java.util.List;

/**
 * Scan events, delivered on the main thread.
 */
public abstract class ScanListener {
	/**
	 * A found device that is not saved yet.
	 */
	public abstract void onPairRequest(PairRequest pair);

	/**
	 * Every DeviceInfo the scan found, when it ends.
	 */
	public abstract void onDevicesFound(List list);

	public abstract void onScanCompleted();
}
