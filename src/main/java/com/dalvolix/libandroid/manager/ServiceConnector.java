/*
 * Wraps one bind of the manager's service. bind asks the host, the platform then calls
 * onServiceConnected or onServiceDisconnected, and unbind hands the connection back. The bound
 * flag they share decides whether unbind does anything.
 */
package com.dalvolix.libandroid.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dalvolix.device.ServiceManager;
import com.dalvolix.libandroid.app.BaseService;

/**
 * Binds the manager's service through its host and hands over the service's manager. A bind
 * that fails, or a service with no manager, ends in onServiceFailed.
 */
public abstract class ServiceConnector implements ServiceConnection {
	private final ServiceHost host;
	/**
	 * Set when the platform connects and cleared by unbind or a lost connection. A bind the host
	 * refused leaves it false, so unbind then does nothing, and a second unbind is also a no-op.
	 */
	private boolean bound;

	protected ServiceConnector(ServiceHost host) {
		this.host = host;
	}

	public final void bind() {
		if (!host.bindManagerService(this))
			onServiceFailed();
	}

	public final boolean isBound() {
		return bound;
	}

	public final void unbind() {
		if (bound) {
			bound = false;
			host.unbindManagerService(this);
			onServiceUnbound();
		}
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// Set before the manager check, so a connected service with no manager still counts as
		// bound, and unbind must still release it after onServiceFailed.
		bound = true;
		ServiceManager manager = service instanceof BaseService.LocalBinder
				? ((BaseService.LocalBinder) service).getServiceManager() : null;
		if (manager == null)
			onServiceFailed();
		else
			onServiceBound(manager);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		bound = false;
		onServiceUnbound();
	}

	protected abstract void onServiceBound(ServiceManager service);

	protected abstract void onServiceUnbound();

	protected abstract void onServiceFailed();
}
