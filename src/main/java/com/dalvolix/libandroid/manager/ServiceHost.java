package com.dalvolix.libandroid.manager;

import android.content.ServiceConnection;

/**
 * Binds and unbinds the manager's service for a ServiceConnector.
 */
public interface ServiceHost {
	boolean bindManagerService(ServiceConnection conn);

	void unbindManagerService(ServiceConnection conn);
}
