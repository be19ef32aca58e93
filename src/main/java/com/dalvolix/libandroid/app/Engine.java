package com.dalvolix.libandroid.app;

import com.dalvolix.device.ServiceManager;

/**
 * What a BaseService runs; its ServiceManager is handed to the bound screens.
 */
public interface Engine {
	ServiceManager getServiceManager();

	void release();
}
