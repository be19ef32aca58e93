package com.dalvolix.libandroid.manager;

/**
 * What the device list asks of its activity. Items are named by their pairing info.
 */
public interface DeviceListListener {
	void toggleConnection(String name);

	boolean startScan();

	void editItem(String pairInfo);
}
