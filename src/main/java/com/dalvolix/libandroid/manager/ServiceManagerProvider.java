package com.dalvolix.libandroid.manager;

import com.dalvolix.device.ServiceManager;

/**
 * Hands the bound service's manager to the library screens; null while none is bound.
 */
public interface ServiceManagerProvider extends ServiceHost {
	ServiceManager getServiceManager();
}
