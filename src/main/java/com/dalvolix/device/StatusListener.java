/*
 * Callbacks for a DeviceSession being attached, detached or changed.
 */
package com.dalvolix.device;

public interface StatusListener {
	void onAttach(DeviceSession session);
	void onDetach(DeviceSession session);
	void onChange(DeviceSession session);
}
